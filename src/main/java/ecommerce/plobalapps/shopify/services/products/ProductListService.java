/*
 * Fetches one page of a collection's products lazily and wraps it in a ConfigModel for the caller.
 * getProducts builds a fresh GraphClient and ProductQueries inside the callable, so nothing is
 * sent until an observer subscribes. The shared instance holds no per-request state.
 */
package ecommerce.plobalapps.shopify.services.products;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.Observable;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Pages of a collection's products by id (or handle when there is no id). The reply: object1 =
 * the products, object2 = JSON {REQUEST_STATUS, products_end, TAG = the next page's cursor}.
 */
public class ProductListService {

    private static ProductListService instance;

    /**
     * Creates the single instance on first use; synchronized so two threads calling at once get
     * the same object.
     */
    public static synchronized ProductListService getInstance() {
        if (instance == null) {
            instance = new ProductListService();
        }
        return instance;
    }

    public Observable<ConfigModel> getProducts(Context context, String collectionId, String handle, String sort,
                                               IntegrationsModel integration, String cursor, String sourceScreen,
                                               int pageSize) {
        // Only the application context is captured by the callable, so a subscription that
        // outlives a screen does not keep that screen's context referenced.
        Context app = context.getApplicationContext();
        return Observable.fromCallable(() -> {
            // An empty collectionId sends a null id and the handle instead, so the id wins when
            // both are given; an empty cursor becomes null, which asks for the first page.
            ProductQueries.Page page = new ProductQueries(new GraphClient(app)).collectionProducts(
                    TextUtils.isEmpty(collectionId) ? null : collectionId, TextUtils.isEmpty(collectionId) ? handle : null,
                    pageSize, TextUtils.isEmpty(cursor) ? null : cursor, sort);
            JSONObject result = new JSONObject();
            ConfigModel model = new ConfigModel();
            // REQUEST_STATUS is false only when collectionProducts finds no such collection; an
            // IOException from the query ends the Observable with onError instead.
            result.put("REQUEST_STATUS", page != null);
            if (page != null) {
                result.put("products_end", !page.hasNextPage);
                // For example, hasNextPage true with endCursor "abc" gives TAG "abc", and
                // hasNextPage false gives "".
                result.put("TAG", page.hasNextPage && page.endCursor != null ? page.endCursor : "");
                model.object1 = page.products;
            } else {
                // object1 always holds a list, empty when the collection is missing.
                model.object1 = new ArrayList<ProductModel>();
            }
            model.object2 = result;
            return model;
        });
    }
}
