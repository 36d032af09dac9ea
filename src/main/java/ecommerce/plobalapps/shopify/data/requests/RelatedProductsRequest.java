package ecommerce.plobalapps.shopify.data.requests;

import android.content.Context;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.services.products.ProductQueries;
import io.reactivex.Observable;
import privaza.android.baselib.model.ProductModel;

/** The "title based" related products of the product page: the products whose title holds the same stem. */
public class RelatedProductsRequest {

    private static final int LIMIT = 20;

    private final ProductQueries queries;

    public RelatedProductsRequest(GraphClient client, Context context) {
        this.queries = new ProductQueries(client);
    }

    /** Products whose title contains titleStem (e.g. "Canvas Tote- " finds "Canvas Tote - Blue"), at most 20. */
    public Observable<ArrayList<ProductModel>> fetchRelatedProducts(String titleStem) {
        String stem = titleStem.replace("-", " ").trim().replace("\\", "\\\\").replace("\"", "\\\"");
        return Observable.fromCallable(() -> queries.products(LIMIT, null, "title:\"" + stem + "\"", null).products);
    }
}
