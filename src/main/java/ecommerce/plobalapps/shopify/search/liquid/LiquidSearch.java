/*
 * When the Observable returned by request is subscribed, runs the "shopify_liquid" backend search
 * for the stored keyword and token, with no filters or sort.
 */
package ecommerce.plobalapps.shopify.search.liquid;

import android.content.Context;

import ecommerce.plobalapps.shopify.search.SearchBackend;
import io.reactivex.Observable;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;

/** The shop's Liquid search page for one keyword and page, reached through the backend: products only. */
public class LiquidSearch {

    private final Context context;
    private final String keyword;
    private final String token;
    private final boolean showOutOfStock;

    public LiquidSearch(Context context, IntegrationsModel integration, String keyword, String token, String logTag,
                        boolean showOutOfStock) {
        // Uses the application context, so the instance can outlive the calling screen.
        this.context = context.getApplicationContext();
        this.keyword = keyword;
        this.token = token;
        this.showOutOfStock = showOutOfStock;
    }

    public Observable<ConfigModel> request() {
        return Observable.fromCallable(() -> {
            ConfigModel model = SearchBackend.search(context, "shopify_liquid", keyword, token, "", "", showOutOfStock);
            // Clears the category and keyword suggestions, so only products, the paging status in
            // object2 and the facets in object5 reach the caller.
            model.object3 = null;
            model.object4 = null;
            return model;
        });
    }
}
