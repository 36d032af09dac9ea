/*
 * Binds one Searchanise request to a keyword, paging token and sort order. search then runs the
 * "searchanise" backend search with a filter query and always shows out-of-stock products.
 */
package ecommerce.plobalapps.shopify.search.providers;

import android.content.Context;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.search.SearchBackend;
import io.reactivex.Observable;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;

/** The Searchanise search integration for one keyword and page, reached through the backend. */
public class SearchaniseSearch {

    /**
     * Static holder that gives callers a Companion.buildFilterQuery entry point without needing an
     * instance.
     */
    public static final Companion Companion = new Companion();

    private final Context context;
    private final String keyword;
    private final String token;
    private final String sortOrder;

    public SearchaniseSearch(Context context, IntegrationsModel integration, String keyword, String token, String sortOrder,
                             String sourceScreen) {
        this.context = context.getApplicationContext();
        this.keyword = keyword;
        this.token = token;
        this.sortOrder = sortOrder;
    }

    /** The page's results restricted by the filter query ("" for none). */
    public Observable<ConfigModel> search(String filterQuery) {
        return Observable.fromCallable(() -> SearchBackend.search(context, "searchanise", keyword, token, filterQuery,
                sortOrder, true));
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Delegates to SearchBackend.filterQuery. For example, Size with S and M selected plus
         * Color with Red gives (Size:"S" OR Size:"M") AND Color:"Red", and a null list gives "".
         */
        public String buildFilterQuery(ArrayList<FilterModel> filters) {
            return SearchBackend.filterQuery(filters);
        }
    }
}
