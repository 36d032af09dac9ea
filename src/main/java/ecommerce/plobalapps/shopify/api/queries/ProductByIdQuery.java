package ecommerce.plobalapps.shopify.api.queries;

import android.content.Context;

import ecommerce.plobalapps.shopify.api.callbacks.Callbacks;
import ecommerce.plobalapps.shopify.api.requests.ProductRequest;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.common.GraphClient;
import privaza.android.baselib.model.ConfigModel;

/**
 * A product with all its details by its id, for the product details screen. An unknown id is an
 * error.
 */
public class ProductByIdQuery {

    private final ProductRequest request;

    public ProductByIdQuery(SessionStore store, GraphClient client, Context context, String sourceScreen) {
        request = new ProductRequest(store, client, context, sourceScreen);
    }

    public void getProduct(String id, ConfigModel configModel, int lastPosition, Callbacks.ResponseCallback callback) {
        request.getProductById(id, configModel, callback);
    }
}
