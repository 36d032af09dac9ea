/*
 * Runs one blocking GET through the shared GraphClient.HTTP client when subscribed and emits the
 * body text. No scheduler is set, so it runs on the subscribing thread.
 */
package ecommerce.plobalapps.shopify.api;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** GETs a home row's data source URL and emits the answer's text (a layout JSON). */
public class DataSourceApi {

    public Observable<String> fetch(String url) {
        return Observable.fromCallable(() -> {
            OkHttpClient client = ecommerce.plobalapps.shopify.common.GraphClient.HTTP;
            try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
                // A non-2xx status or a missing body ends the stream with onError instead of text.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code() + " " + url);
                }
                return response.body().string();
            }
        });
    }
}
