package ecommerce.plobalapps.shopify.api.requests;

import android.content.Context;

import com.shopify.buy3.Storefront;

import java.util.List;

import ecommerce.plobalapps.shopify.api.callbacks.Callbacks;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.services.products.ProductQueries;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

/**
 * A product with all its details (images, options, variants with prices and stock) by its handle
 * (or id), for the product details screen. An unknown product is an error.
 */
public class ProductRequest {

    private final ProductQueries queries;

    public ProductRequest(SessionStore store, GraphClient client, Context context, String sourceScreen) {
        this.queries = new ProductQueries(client);
    }

    /** configModel.object1 carries the metafield identifiers to fetch (may be null); lastPosition is the caller's. */
    public void getProduct(String handle, ConfigModel configModel, int lastPosition, Callbacks.ResponseCallback callback) {
        load(queries, null, handle, identifiers(configModel), callback);
    }

    /** The same by product id (ProductByIdQuery). */
    public void getProductById(String id, Callbacks.ResponseCallback callback) {
        getProductById(id, null, callback);
    }

    /** The same by product id with configModel.object1's metafield identifiers (configModel may be null). */
    public void getProductById(String id, ConfigModel configModel, Callbacks.ResponseCallback callback) {
        load(queries, id, null, identifiers(configModel), callback);
    }

    @SuppressWarnings("unchecked")
    private static List<Storefront.HasMetafieldsIdentifier> identifiers(ConfigModel configModel) {
        return configModel == null ? null : (List<Storefront.HasMetafieldsIdentifier>) configModel.object1;
    }

    private static void load(ProductQueries queries, String id, String handle, List<Storefront.HasMetafieldsIdentifier> identifiers,
                             Callbacks.ResponseCallback callback) {
        Observable.fromCallable(() -> {
            ProductModel product = queries.product(id, handle, identifiers);
            if (product == null) {
                throw new IllegalArgumentException("No product " + (id != null ? id : handle));
            }
            return product;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse, callback::onError);
    }
}
