/*
 * When request's Observable is subscribed, runs the "instantsearchplus" backend search for the
 * stored keyword, token and stock setting, then trims the suggestions from the reply.
 */
package ecommerce.plobalapps.shopify.search.providers;

import android.content.Context;

import ecommerce.plobalapps.shopify.search.SearchBackend;
import io.reactivex.Observable;
import privaza.android.baselib.model.ConfigModel;

/** InstantSearch+ products for a keyword and page, with the category suggestions when asked for. */
public class InstantSearchProducts {

    private final Context context;
    private final String keyword;
    private final String token;
    private final boolean showOutOfStock;
    private final boolean includeCategories;

    public InstantSearchProducts(Context context, String url, String keyword, String token, boolean showOutOfStock,
                                 boolean includeCategories) {
        this.context = context.getApplicationContext();
        this.keyword = keyword;
        this.token = token;
        this.showOutOfStock = showOutOfStock;
        this.includeCategories = includeCategories;
    }

    public Observable<ConfigModel> request() {
        return Observable.fromCallable(() -> {
            ConfigModel model = SearchBackend.search(context, "instantsearchplus", keyword, token, "", "", showOutOfStock);
            // Category suggestions in object3 are kept only when includeCategories is true,
            // otherwise they are set to null like the keyword suggestions on the next line.
            // Products, paging in object2 and facets in object5 pass through unchanged.
            model.object3 = includeCategories ? model.object3 : null;
            model.object4 = null;
            return model;
        });
    }
}
