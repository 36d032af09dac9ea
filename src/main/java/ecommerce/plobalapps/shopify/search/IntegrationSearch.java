package ecommerce.plobalapps.shopify.search;

import android.content.Context;

import java.util.ArrayList;

import io.reactivex.Observable;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;

/** A search integration with keyword search, filtered collection pages and its filter query. */
public abstract class IntegrationSearch {

    private final String provider;

    protected IntegrationSearch(String provider) {
        this.provider = provider;
    }

    public String buildFilterQuery(ArrayList<FilterModel> filters) {
        return SearchBackend.filterQuery(filters);
    }

    /** One page of the keyword's results (token: the page from the previous reply). */
    public Observable<ConfigModel> search(Context context, IntegrationsModel integration, String keyword, String token,
                                          String filterQuery, boolean showOutOfStock, String sourceScreen) {
        return Observable.fromCallable(() -> SearchBackend.search(context, provider, keyword, token, filterQuery, "",
                showOutOfStock));
    }

    /** One page of the category's products that match the filter query, sorted by sort. */
    public Observable<ConfigModel> fetchProducts(Context context, IntegrationsModel integration, CategoryModel category,
                                                 String token, String filterQuery, String sort, boolean showOutOfStock,
                                                 String sourceScreen) {
        return Observable.fromCallable(() -> SearchBackend.search(context, provider, "", token,
                SearchBackend.inCollection(filterQuery, category), sort, showOutOfStock));
    }
}
