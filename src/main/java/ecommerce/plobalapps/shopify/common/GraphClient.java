package ecommerce.plobalapps.shopify.common;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import quadetra.android.app.R;

/**
 * The HTTP client of the shop backend: Storefront GraphQL queries and mutations, and the app's
 * config backend. The base URL is the string resource shop_backend_url unless the system property
 * "shop.backend.url" is set (the tests and the start command point it at the local stand-in).
 */
public class GraphClient {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client;
    private final Context context;
    private final String storefrontPath;

    public GraphClient(Context context) {
        this.context = context.getApplicationContext();
        this.storefrontPath = context.getString(R.string.shop_storefront_path);
        client = HTTP;
    }

    /** The app's context, for the data layer's stored state (Utility). */
    public Context getContext() {
        return context;
    }

    /** The one HTTP client (and connection pool) of every call: a client per call kept each idle connection open for minutes. */
    public static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** The backend's base URL, ending with "/"; read on every call, so a changed setting applies at once. */
    public static String baseUrl(Context context) {
        String override = System.getProperty("shop.backend.url");
        String url = override != null && !override.isEmpty() ? override : context.getString(R.string.shop_backend_url);
        return url.endsWith("/") ? url : url + "/";
    }

    public static String appId(Context context) {
        String override = System.getProperty("shop.app.id");
        // the store chosen on the More page, kept across its reset of the app's preferences
        String store = privaza.android.baselib.utils.PreferenceHelper.getInstance().getValue(context, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED", "");
        if (!store.isEmpty() && (override == null || override.isEmpty())) {
            override = new com.google.gson.Gson().fromJson(store, privaza.android.baselib.model.StoreModel.class).getApp_id();
        }
        return override != null && !override.isEmpty() ? override : context.getString(R.string.shop_app_id);
    }

    /**
     * Runs a Storefront query or mutation and returns its "data" object. A failed HTTP call or a
     * reply with GraphQL "errors" throws IOException with the first error's message.
     */
    public JSONObject query(String query, JSONObject variables) throws IOException {
        try {
            JSONObject body = new JSONObject();
            body.put("query", query);
            body.put("variables", variables == null ? new JSONObject() : variables);
            JSONObject reply = call(new Request.Builder()
                    .url(baseUrl(context) + storefrontPath)
                    .post(RequestBody.create(body.toString(), JSON))
                    .build());
            if (reply.has("errors") && reply.getJSONArray("errors").length() > 0) {
                throw new IOException(reply.getJSONArray("errors").getJSONObject(0).optString("message"));
            }
            return reply.getJSONObject("data");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * POSTs JSON to a scripts backend URL and returns the JSON answer. URLs on the scripts host
     * (string resource shop_scripts_url, e.g. https://scripts.example/) go to the backend base URL.
     */
    public JSONObject post(String url, JSONObject body) throws IOException {
        String scripts = context.getString(R.string.shop_scripts_url);
        String target = url.regionMatches(true, 0, scripts, 0, scripts.length())
                ? baseUrl(context) + url.substring(scripts.length()) : url;
        return call(new Request.Builder().url(target).post(RequestBody.create(body.toString(), JSON)).build());
    }

    /** GET on the config backend, e.g. "app/config?app_id=..."; a non-2xx answer throws. */
    public JSONObject get(String path) throws IOException {
        return call(new Request.Builder().url(baseUrl(context) + path).get().build());
    }

    private JSONObject call(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url().encodedPath());
            }
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
