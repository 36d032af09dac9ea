package ecommerce.plobalapps.shopify.integrations.web;

import android.webkit.WebView;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GETs a web section's page as the section's WebView would (with its user agent) and emits the
 * HTML, to be shown later in a sheet or dialog; a non-2xx answer is an error.
 */
public class LinkFetcher {

    private final String url;
    private final String userAgent;

    public LinkFetcher(WebView webView, String url) {
        this.url = url;
        this.userAgent = webView.getSettings().getUserAgentString();
    }

    public Observable<String> fetch() {
        return Observable.fromCallable(() -> {
            Request.Builder request = new Request.Builder().url(url).get();
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            OkHttpClient client = ecommerce.plobalapps.shopify.common.GraphClient.HTTP;
            try (Response response = client.newCall(request.build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code() + " " + url);
                }
                return response.body().string();
            }
        });
    }
}
