/*
 * Builds a JSON POST for each subscription and copies every key of the headers object onto it. It
 * sends the request through the shared GraphClient.HTTP client and emits the reply body as text.
 * Network failures, non-2xx codes and header JSON errors all surface through onError.
 */
package ecommerce.plobalapps.shopify.network.requests;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs JSON (with these headers) to a web section's URL and emits the HTML it answers; a non-2xx
 * answer is an error.
 */
public class HtmlPostRequest {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String url;
    private final JSONObject body;
    private final JSONObject headers;

    public HtmlPostRequest(String url, JSONObject body, JSONObject headers) {
        this.url = url;
        this.body = body;
        this.headers = headers;
    }

    public Observable<String> getObservable() {
        return Observable.fromCallable(() -> {
            Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(body.toString(), JSON));
            // headers must not be null. addHeader appends rather than replaces, so a key given
            // here sits alongside any header of the same name. getString turns a non-string value
            // into text, so 5 becomes "5".
            for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                request.addHeader(key, headers.getString(key));
            }
            OkHttpClient client = ecommerce.plobalapps.shopify.common.GraphClient.HTTP;
            try (Response response = client.newCall(request.build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code() + " " + url);
                }
                // The whole body is read into memory before try-with-resources closes the
                // response.
                return response.body().string();
            }
        });
    }
}
