/*
 * Fetches the text of a facets URL inside an Observable. request builds the target URL, GETs it
 * with the shared GraphClient.HTTP client and emits the body. It fails with an IOException on a
 * non-success status or a missing body.
 */
package ecommerce.plobalapps.shopify.search.filters;

import android.content.Context;

import java.io.IOException;

import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import quadetra.android.app.R;

/** GETs a custom facets URL and answers its body; URLs on the scripts host go to the backend. */
public class FacetsRequest {

    private final String url;
    private final Context context;

    public FacetsRequest(String url, Context context) {
        this.url = url;
        // Keeps the application context so the request does not hold on to the calling screen.
        this.context = context.getApplicationContext();
    }

    public Observable<String> request() {
        return Observable.fromCallable(() -> {
            String scripts = context.getString(R.string.shop_scripts_url);
            // This is a case-insensitive prefix test: for example, scripts + "filters.json"
            // becomes baseUrl + "filters.json", while any other URL is used as given.
            String target = url.regionMatches(true, 0, scripts, 0, scripts.length())
                    ? GraphClient.baseUrl(context) + url.substring(scripts.length()) : url;
            try (Response response = ecommerce.plobalapps.shopify.common.GraphClient.HTTP.newCall(new Request.Builder().url(target).get().build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code() + " " + target);
                }
                return response.body().string();
            }
        });
    }
}
