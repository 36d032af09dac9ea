package ecommerce.plobalapps.shopify.services.products;

import android.content.Context;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.common.ImageQueryGenerator;
import io.reactivex.Observable;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/** The images of a related product for the product page's swatch row. */
public class ProductsService {

    private static final int THUMBNAIL_WIDTH = 200;

    private final Context context;
    private final ProductQueries queries;

    public ProductsService(GraphClient client, Context context) {
        this.context = context.getApplicationContext();
        this.queries = new ProductQueries(client);
    }

    /**
     * The images of the product with this handle, at thumbnail size when a crop type is given; an
     * empty list for an unknown product, or for one with no variant in stock when showOutOfStock
     * is false.
     */
    public Observable<ArrayList<ImageInfo>> fetchImageForRelatedProduct(String handle, boolean showOutOfStock, String cropType) {
        return Observable.fromCallable(() -> {
            ArrayList<ImageInfo> images = new ArrayList<>();
            ProductModel product = queries.product(null, handle);
            if (product == null || (!showOutOfStock && !inStock(product)) || product.getImageInfoList() == null) {
                return images;
            }
            for (ImageInfo image : product.getImageInfoList()) {
                if (cropType != null && !cropType.isEmpty()) {
                    image.setSrc(ImageQueryGenerator.INSTANCE.getCustomImageURL(context, image.getSrc(), THUMBNAIL_WIDTH));
                }
                images.add(image);
            }
            return images;
        });
    }

    private static boolean inStock(ProductModel product) {
        for (Variant variant : product.getVariantList()) {
            if (!variant.isQuantityCheck() || variant.getQuantity() > 0) {
                return true;
            }
        }
        return false;
    }
}
