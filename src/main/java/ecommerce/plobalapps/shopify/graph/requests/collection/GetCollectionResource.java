package ecommerce.plobalapps.shopify.graph.requests.collection;

import android.content.Context;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.services.products.ProductQueries;
import io.reactivex.Observable;
import privaza.android.baselib.model.ProductModel;

/**
 * All products of a collection by its handle (the web sections' "add the collection to the
 * cart"): withHandle(handle).build() emits ArrayList&lt;ProductModel&gt;; an unknown handle is an
 * error.
 */
public class GetCollectionResource {

    static final int MAX_PRODUCTS = 250;

    private final ProductQueries queries;
    private String handle;

    public GetCollectionResource(GraphClient client, Context context) {
        this.queries = new ProductQueries(client);
    }

    public GetCollectionResource withHandle(String handle) {
        this.handle = handle;
        return this;
    }

    public Observable<ArrayList<ProductModel>> build() {
        final String collectionHandle = handle;
        return Observable.fromCallable(() -> {
            ProductQueries.Page page = queries.collectionProducts(null, collectionHandle, MAX_PRODUCTS, null, null);
            if (page == null) {
                throw new IllegalArgumentException("No collection " + collectionHandle);
            }
            return page.products;
        });
    }
}
