package ecommerce.plobalapps.shopify.search;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;

import io.reactivex.Observable;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import quadetra.android.app.R;

/**
 * A product list page from the instant-search integrations (algolia, instantsearchplus, searchtap):
 * the products matching the filter query (which carries the collection clause), sorted, one page
 * after the token. The Bundle holds REQUEST_STATUS, the products under R.string.product_list,
 * products_end and TAG (the next page's token).
 */
public class InstantSearchRequest {

    private final Context context;
    private final String token;
    private final String sort;
    private final String filters;
    private final String provider;

    public InstantSearchRequest(Context context, JSONObject appConfig, String sourceScreen, String token, String sort,
                                String filters, CategoryModel category, IntegrationsModel integration) {
        this.context = context.getApplicationContext();
        this.token = token;
        this.sort = sort;
        this.filters = filters;
        this.provider = integration != null ? integration.getType() : "instantsearchplus";
    }

    public Observable<Bundle> fetchProducts() {
        return Observable.fromCallable(() -> {
            ConfigModel model = SearchBackend.search(context, provider, "", token, filters, sort, true);
            JSONObject result = (JSONObject) model.object2;
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", result.getBoolean("REQUEST_STATUS"));
            bundle.putParcelableArrayList(context.getString(R.string.product_list), (ArrayList<ProductModel>) model.object1);
            bundle.putBoolean("products_end", result.getBoolean("products_end"));
            bundle.putString("TAG", result.getString("TAG"));
            return bundle;
        });
    }
}
