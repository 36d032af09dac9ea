/*
 * Sends one JSON POST for each subscription through the shared GraphClient.HTTP client and parses
 * the reply body as a JSON object. The request is built inside the Callable, so every subscription
 * sends it again. Failures reach subscribers through onError.
 */
package ecommerce.plobalapps.shopify.network.integration;

import org.json.JSONObject;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** POSTs JSON to a merchant integration URL (hooks, custom checkout actions) and emits its JSON answer. */
public class IntegrationRequest {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String url;
    private final JSONObject body;

    public IntegrationRequest(String url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    public Observable<JSONObject> execute() {
        return Observable.fromCallable(() -> {
            Request request = new Request.Builder().url(url).post(RequestBody.create(body.toString(), JSON)).build();
            OkHttpClient client = ecommerce.plobalapps.shopify.common.GraphClient.HTTP;
            // try-with-resources closes the response and frees its connection, even when the
            // status check throws.
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code() + " " + url);
                }
                // A reply that is not a JSON object makes the constructor throw, and that too ends
                // the stream as an error.
                return new JSONObject(response.body().string());
            }
        });
    }
}
