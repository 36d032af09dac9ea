/*
 * Builds, on subscription, a map from each variant id to that variant's gallery. Each gallery
 * holds the variant's own images in their order, followed by the product images whose src is not
 * already among them. All the work runs inside the Callable, so the product's lists are read when
 * the Observable is subscribed, not when this object is built.
 */
package ecommerce.plobalapps.shopify.images;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.Observable;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * The product page gallery per variant ("variant_image_automator"): for each variant id, its own
 * images first, then the product's other images.
 */
public class ProductImagesQuery {

    private final ProductModel product;

    public ProductImagesQuery(Context context, ProductModel product, JSONObject config) {
        this.product = product;
    }

    public Observable<HashMap<String, ArrayList<ImageInfo>>> fetch() {
        return Observable.fromCallable(() -> {
            HashMap<String, ArrayList<ImageInfo>> byVariant = new HashMap<>();
            // A product with no image list still gives each variant a gallery of its own images.
            ArrayList<ImageInfo> productImages = product.getImageInfoList() == null ? new ArrayList<>() : product.getImageInfoList();
            for (Variant variant : product.getVariantList()) {
                ArrayList<ImageInfo> images = new ArrayList<>();
                ArrayList<String> seen = new ArrayList<>();
                if (variant.getImageInfoArrayList() != null) {
                    for (ImageInfo image : variant.getImageInfoArrayList()) {
                        images.add(image);
                        seen.add(image.getSrc());
                    }
                }
                for (ImageInfo image : productImages) {
                    // Duplicates are found by src: variant images [a] and product images [a, b]
                    // give [a, b].
                    if (!seen.contains(image.getSrc())) {
                        images.add(image);
                    }
                }
                // If two variants share an id, the later one's gallery replaces the earlier one's.
                byVariant.put(variant.getVariants_Id(), images);
            }
            return byVariant;
        });
    }
}
