/*
 * Flattens a ProductModel into one org.json object. Plain product fields go in directly, the
 * images as a list of URLs, the options with 1-based positions, and each variant with the first
 * value of each of its options. getInstance hands out one lazily created shared builder, and the
 * builder keeps no state between calls.
 */
package ecommerce.plobalapps.shopify.api.json;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * The product as JSON for the product page's web integrations (they get it as "pdp" and may send
 * it back, see ImageUrlResolver.parseProduct): id, handle, title, vendor, product_type,
 * description, tags, url, featured_image, images, options [{name, position, values}], variants
 * [{id, title, barcode, price, compare_at_price, available, inventory_quantity, options,
 * featured_image}].
 */
public class ProductJsonBuilder {

    private static ProductJsonBuilder instance;

    /**
     * Synchronized so that two concurrent first calls still create only one builder; the context
     * argument is not read.
     */
    public static synchronized ProductJsonBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new ProductJsonBuilder();
        }
        return instance;
    }

    public JSONObject toJson(ProductModel product) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", product.getProduct_id());
        json.put("handle", product.getProductHandle());
        json.put("title", product.getTitle());
        json.put("vendor", product.getVendor());
        json.put("product_type", product.getProduct_type());
        json.put("description", product.getDescription());
        json.put("tags", product.getTags());
        json.put("url", product.getProductURL());
        // With Android's org.json, putting null removes the key. A product without a featured
        // image therefore has no featured_image entry at all, and the same goes for any field
        // whose getter returns null.
        json.put("featured_image", product.getImageInfo() == null ? null : product.getImageInfo().getSrc());
        JSONArray images = new JSONArray();
        for (ImageInfo image : product.getImageInfoList()) {
            images.put(image.getSrc());
        }
        json.put("images", images);
        JSONArray options = new JSONArray();
        for (ProductOptions option : product.getOptionList()) {
            // options.length() is read before this entry is added, so the first option gets
            // position 1, the second position 2, and so on.
            options.put(new JSONObject().put("name", option.getName()).put("position", options.length() + 1)
                    .put("values", new JSONArray(option.getValues())));
        }
        json.put("options", options);
        JSONArray variants = new JSONArray();
        for (Variant variant : product.getVariantList()) {
            JSONArray values = new JSONArray();
            for (ProductOptions option : variant.getOptionList()) {
                // Only the first value of each variant option is kept. An option with no values
                // adds "", so the array stays index-aligned with the product's options.
                values.put(option.getValues().isEmpty() ? "" : option.getValues().get(0));
            }
            variants.put(new JSONObject()
                    .put("id", variant.getVariants_Id())
                    .put("title", variant.getTitle())
                    .put("barcode", variant.getBarcode())
                    .put("price", variant.getPrice())
                    .put("compare_at_price", variant.getOriginal_price())
                    .put("available", variant.getQuantity() > 0)
                    .put("inventory_quantity", variant.getQuantity())
                    .put("options", values)
                    .put("featured_image", variant.getImageInfoArrayList().isEmpty() ? null
                            : variant.getImageInfoArrayList().get(0).getSrc()));
        }
        json.put("variants", variants);
        return json;
    }
}
