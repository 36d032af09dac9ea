/*
 * Asks the "instantsearchplus" backend search for the keyword and page, and answers a new
 * ConfigModel that carries only the keyword suggestions.
 */
package ecommerce.plobalapps.shopify.search.providers;

import android.content.Context;

import ecommerce.plobalapps.shopify.search.SearchBackend;
import io.reactivex.Observable;
import privaza.android.baselib.model.ConfigModel;

/** InstantSearch+ keyword suggestions for a keyword: object4 = the keywords (no products). */
public class InstantSearchKeywords {

    private final Context context;
    private final String keyword;
    private final String token;
    private final boolean showOutOfStock;

    public InstantSearchKeywords(Context context, String url, String keyword, String token, boolean showOutOfStock) {
        this.context = context.getApplicationContext();
        this.keyword = keyword;
        this.token = token;
        this.showOutOfStock = showOutOfStock;
    }

    public Observable<ConfigModel> request() {
        return Observable.fromCallable(() -> {
            ConfigModel result = SearchBackend.search(context, "instantsearchplus", keyword, token, "", "", showOutOfStock);
            // The backend call also loads the products for the returned ids. They are dropped
            // here, and object1, object2, object3 and object5 stay as a fresh ConfigModel leaves
            // them.
            ConfigModel model = new ConfigModel();
            model.object4 = result.object4;
            return model;
        });
    }
}
