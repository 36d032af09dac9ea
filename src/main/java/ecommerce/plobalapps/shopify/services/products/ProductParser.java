package ecommerce.plobalapps.shopify.services.products;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * Turns Storefront Product JSON (the fields of ProductQueries.PRODUCT_FIELDS) into the app's
 * ProductModel with its images, options and variants.
 */
public final class ProductParser {

    private static final Gson GSON = new Gson();

    private ProductParser() {
    }

    public static ArrayList<ProductModel> parseList(JSONArray nodes) {
        ArrayList<ProductModel> out = new ArrayList<>();
        if (nodes != null) {
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.optJSONObject(i);
                if (node != null && node.has("handle")) {
                    out.add(parse(node));
                }
            }
        }
        return out;
    }

    public static ProductModel parse(JSONObject json) {
        ProductModel product = new ProductModel();
        product.setProduct_id(json.optString("id"));
        product.setProductHandle(json.optString("handle"));
        product.setTitle(json.optString("title"));
        product.setProduct_type(json.optString("productType"));
        product.setVendor(json.optString("vendor"));
        product.setDescription(json.optString("descriptionHtml"));
        product.setProductURL(json.optString("onlineStoreUrl"));
        product.setCreated_at(json.optString("createdAt"));
        JSONArray tags = json.optJSONArray("tags");
        StringBuilder tagText = new StringBuilder();
        for (int i = 0; tags != null && i < tags.length(); i++) {
            tagText.append(i == 0 ? "" : ",").append(tags.optString(i));
        }
        product.setTags(tagText.toString());

        ArrayList<ImageInfo> images = new ArrayList<>();
        JSONArray imageNodes = nodes(json.optJSONObject("images"));
        for (int i = 0; i < imageNodes.length(); i++) {
            images.add(image(imageNodes.optJSONObject(i)));
        }
        product.setImageInfoList(images);
        if (!images.isEmpty()) {
            product.setImageInfo(images.get(0));
        }

        ArrayList<ProductOptions> options = new ArrayList<>();
        JSONArray optionJson = json.optJSONArray("options");
        for (int i = 0; optionJson != null && i < optionJson.length(); i++) {
            JSONObject o = optionJson.optJSONObject(i);
            ProductOptions option = new ProductOptions();
            option.setName(o.optString("name"));
            option.setPosition(i + 1);
            ArrayList<String> values = new ArrayList<>();
            JSONArray valueJson = o.optJSONArray("values");
            for (int j = 0; valueJson != null && j < valueJson.length(); j++) {
                values.add(valueJson.optString(j));
            }
            option.setValues(values);
            options.add(option);
        }
        product.setOptionList(options);

        ArrayList<Variant> variants = new ArrayList<>();
        int inStock = 0;
        JSONArray variantNodes = nodes(json.optJSONObject("variants"));
        for (int i = 0; i < variantNodes.length(); i++) {
            Variant variant = variant(variantNodes.optJSONObject(i), i + 1);
            if (variant.getQuantity() > 0) {
                inStock++;
            }
            variants.add(variant);
        }
        product.setVariantList(variants);
        product.isOutOfStock = inStock == 0;
        product.setIsAllDetailsAvailable(true);
        return product;
    }

    /** A Storefront ProductVariant (id, title, barcode, prices, quantityAvailable, selectedOptions, image). */
    public static Variant variant(JSONObject json, int position) {
        float price = amount(json.optJSONObject("price"));
        JSONObject compareAt = json.optJSONObject("compareAtPrice");
        float original = compareAt == null ? price : amount(compareAt);
        JsonObject v = new JsonObject();
        v.addProperty("variants_Id", json.optString("id"));
        v.addProperty("title", json.optString("title"));
        v.addProperty("barcode", json.optString("barcode"));
        v.addProperty("position", position);
        v.addProperty("price", price);
        v.addProperty("original_price", original);
        v.addProperty("total_discount", original > price ? (original - price) * 100 / original : 0f);
        v.addProperty("quantity", json.optInt("quantityAvailable"));
        v.addProperty("quantityCheck", true);
        v.addProperty("shippingRequires", true);
        JsonArray options = new JsonArray();
        JSONArray selected = json.optJSONArray("selectedOptions");
        for (int i = 0; selected != null && i < selected.length(); i++) {
            JsonObject option = new JsonObject();
            option.addProperty("name", selected.optJSONObject(i).optString("name"));
            option.addProperty("position", i + 1);
            JsonArray values = new JsonArray();
            values.add(selected.optJSONObject(i).optString("value"));
            option.add("values", values);
            options.add(option);
        }
        v.add("optionList", options);
        Variant variant = GSON.fromJson(v, Variant.class);
        if (json.optJSONObject("image") != null) {
            ArrayList<ImageInfo> images = new ArrayList<>();
            images.add(image(json.optJSONObject("image")));
            variant.setImageInfoArrayList(images);
        }
        return variant;
    }

    private static ImageInfo image(JSONObject json) {
        ImageInfo image = new ImageInfo();
        image.setId(json.optString("id"));
        image.setImageId(json.optString("id"));
        image.setSrc(json.optString("url"));
        image.setOriginalSrc(json.optString("url"));
        return image;
    }

    private static float amount(JSONObject money) {
        return money == null ? 0f : Float.parseFloat(money.optString("amount", "0"));
    }

    private static JSONArray nodes(JSONObject connection) {
        JSONArray nodes = connection == null ? null : connection.optJSONArray("nodes");
        return nodes == null ? new JSONArray() : nodes;
    }
}
