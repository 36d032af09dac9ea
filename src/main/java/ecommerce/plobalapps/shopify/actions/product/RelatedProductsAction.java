package ecommerce.plobalapps.shopify.actions.product;

import android.content.Context;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.api.callbacks.Callbacks;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.services.products.ProductQueries;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ProductModel;

/**
 * The "metafields based" related products of the product page: the products of the collection that
 * a product metafield names (a collection gid or handle), at most limit.
 */
public class RelatedProductsAction {

    private static final int THUMBNAIL_WIDTH = 200;

    private final Context context;
    private final ProductQueries queries;
    private final int limit;

    public RelatedProductsAction(GraphClient client, Context context, SessionStore store, String sourceScreen,
                                 boolean cache, int limit) {
        this.context = context.getApplicationContext();
        this.queries = new ProductQueries(client);
        this.limit = limit;
    }

    /**
     * Calls back on the main thread with the collection's products; with a crop type their
     * featured images are asked for at thumbnail size.
     */
    public void fetchProducts(String collection, String cropType, Callbacks.ResponseCallback callback) {
        Observable.fromCallable(() -> {
            boolean byId = collection.startsWith("gid://");
            ArrayList<ProductModel> products = queries.collectionProducts(byId ? collection : null, byId ? null : collection,
                    limit, null, null).products;
            if (cropType != null && !cropType.isEmpty()) {
                for (ProductModel product : products) {
                    if (product.getImageInfo() != null) {
                        product.getImageInfo().setSrc(ImageQueryGenerator.INSTANCE.getCustomImageURL(context,
                                product.getImageInfo().getSrc(), THUMBNAIL_WIDTH));
                    }
                }
            }
            return products;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse, callback::onError);
    }
}
