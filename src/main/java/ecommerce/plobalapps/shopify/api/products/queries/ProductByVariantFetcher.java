package ecommerce.plobalapps.shopify.api.products.queries;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.services.products.ProductQueries;
import io.reactivex.Observable;
import privaza.android.baselib.model.ProductModel;

/** Loads the product that holds a variant (e.g. a variant that a web integration names). */
public class ProductByVariantFetcher {

    private final ProductQueries queries;

    public ProductByVariantFetcher(GraphClient client, Context context) {
        this.queries = new ProductQueries(client);
    }

    /** The product of this variant (a plain number or a gid) in a one-item list; an empty list when unknown. */
    public Observable<ArrayList<ProductModel>> fetchByVariantId(String variantId) {
        String id = variantId.startsWith("gid://") ? variantId : "gid://shopify/ProductVariant/" + variantId;
        return Observable.fromCallable(() -> queries.productsByVariantIds(Collections.singletonList(id)));
    }
}
