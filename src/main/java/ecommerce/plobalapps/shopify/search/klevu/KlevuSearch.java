/*
 * Wraps one Klevu results page in an Observable. The constructor keeps the keyword and paging
 * token, and request runs SearchBackend.search with the "klevu" provider, no filters or sort, and
 * out-of-stock products shown.
 */
package ecommerce.plobalapps.shopify.search.klevu;

import android.content.Context;

import ecommerce.plobalapps.shopify.search.SearchBackend;
import io.reactivex.Observable;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;

/** The Klevu search integration for one keyword and page, reached through the backend. */
public class KlevuSearch {

    private final Context context;
    private final String keyword;
    private final String token;

    public KlevuSearch(Context context, IntegrationsModel integration, String keyword, String token, String sourceScreen) {
        // The application context can outlive the screen that creates the request.
        this.context = context.getApplicationContext();
        this.keyword = keyword;
        this.token = token;
    }

    public Observable<ConfigModel> request() {
        return Observable.fromCallable(() -> SearchBackend.search(context, "klevu", keyword, token, "", "", true));
    }
}
