package ecommerce.plobalapps.shopify.api.loaders.products;

import android.content.Context;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.services.products.ProductQueries;
import io.reactivex.Single;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

/** The shop's own recommendations for a product ("shopify_recommendation" carousels). */
public class ShopLookLoader {

    private final ProductQueries queries;

    public ShopLookLoader(GraphClient client, Context context, String sourceScreen, boolean cache) {
        this.queries = new ProductQueries(client);
    }

    /** The recommended products of productId; configModel.object1 carries metafield identifiers, which the recommendations are not fetched with. */
    public Single<ArrayList<ProductModel>> load(String productId, ConfigModel configModel) {
        return Single.fromCallable(() -> queries.recommendations(productId));
    }
}
