/*
 * Converts loosely typed JSON and URL strings into the app's model objects without keeping any
 * state between calls. parseProduct reads the product JSON top-down. It first copies the plain
 * fields. It then builds the images and featured image through resolveImageUrl, and the options,
 * whose names are kept in order. Each variant's option values are paired with those names by
 * position. Finally it sets the out-of-stock flag from the variants it kept. parseCartLineDetails
 * hands a JSON array straight to Gson.
 */
package ecommerce.plobalapps.shopify.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.services.products.ProductParser;
import privaza.android.baselib.model.CartLineDetailsModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * Reads products and images that come back from web pages and integrations: image URLs, the
 * product JSON of ProductJsonBuilder, and saved cart line discounts.
 */
public class ImageUrlResolver {

    public ImageUrlResolver(Context context) {
    }

    /** A full https URL for an image URL that may be protocol-relative ("//cdn...") or have no scheme. */
    public String resolveImageUrl(Context context, String url) {
        // Null, empty and already absolute http or https URLs come back unchanged, so calling this
        // twice on the same URL gives the same result.
        if (url == null || url.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return url.startsWith("//") ? "https:" + url : "https://" + url;
    }

    /**
     * A ProductModel from ProductJsonBuilder's JSON. variantId, when not empty, becomes the
     * selected variant; onlyAvailable keeps only the variants in stock.
     */
    public ProductModel parseProduct(JSONObject json, String variantId, boolean onlyAvailable) {
        ProductModel product = new ProductModel();
        // optString gives "" for a missing key, so absent text fields end up as empty strings
        // rather than null.
        product.setProduct_id(json.optString("id"));
        product.setProductHandle(json.optString("handle"));
        product.setTitle(json.optString("title"));
        product.setVendor(json.optString("vendor"));
        product.setProduct_type(json.optString("product_type"));
        product.setDescription(json.optString("description"));
        product.setTags(json.optString("tags"));
        product.setProductURL(json.optString("url"));
        ArrayList<ImageInfo> images = new ArrayList<>();
        JSONArray imageJson = json.optJSONArray("images");
        // The null check sits in the loop condition, so a missing images array gives an empty
        // list; each image id is its index as text.
        for (int i = 0; imageJson != null && i < imageJson.length(); i++) {
            images.add(ProductParser.image(String.valueOf(i), resolveImageUrl(null, imageJson.optString(i))));
        }
        product.setImageInfoList(images);
        // isNull is true for both a missing key and a JSON null, so the featured image is set only
        // when a value is present.
        if (!json.isNull("featured_image")) {
            product.setImageInfo(ProductParser.image("featured", resolveImageUrl(null, json.optString("featured_image"))));
        }
        ArrayList<String> optionNames = new ArrayList<>();
        ArrayList<ProductOptions> options = new ArrayList<>();
        JSONArray optionJson = json.optJSONArray("options");
        // Option positions are 1-based, and the names are collected in this order because the
        // variant values below are matched to them by index.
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
            optionNames.add(option.getName());
        }
        product.setOptionList(options);
        ArrayList<Variant> variants = new ArrayList<>();
        JSONArray variantJson = json.optJSONArray("variants");
        for (int i = 0; variantJson != null && i < variantJson.length(); i++) {
            JSONObject v = variantJson.optJSONObject(i);
            // Variants whose "available" is false or missing are skipped, but i still advances, so
            // a kept variant's position and image id follow its index in the source array.
            if (onlyAvailable && !v.optBoolean("available")) {
                continue;
            }
            ArrayList<String[]> values = new ArrayList<>();
            JSONArray valueJson = v.optJSONArray("options");
            for (int j = 0; valueJson != null && j < valueJson.length(); j++) {
                // Example: options [Size, Color] and variant values [M, Red] give the pairs {Size,
                // M} and {Color, Red}; a value beyond the known options gets an empty name.
                values.add(new String[]{j < optionNames.size() ? optionNames.get(j) : "", valueJson.optString(j)});
            }
            // A missing price is 0, and a missing compare_at_price falls back to the price, so a
            // price of 12.5 with no compare_at_price gives 12.5 for both.
            float price = (float) v.optDouble("price", 0);
            variants.add(ProductParser.variant(v.optString("id"), v.optString("title"), v.optString("barcode"), i + 1,
                    price, (float) v.optDouble("compare_at_price", price), v.optInt("inventory_quantity"), values,
                    v.isNull("featured_image") ? null : ProductParser.image("v" + i, resolveImageUrl(null, v.optString("featured_image")))));
        }
        product.setVariantList(variants);
        // The flag starts true and is ANDed with each kept variant's quantity <= 0. The product is
        // therefore in stock as soon as any variant has a positive quantity. With no variants
        // left, for example when all were filtered out, it stays out of stock.
        product.isOutOfStock = true;
        for (Variant variant : variants) {
            product.isOutOfStock &= variant.getQuantity() <= 0;
        }
        // A null or empty variantId leaves selectedVariantId as ProductModel sets it.
        if (variantId != null && !variantId.isEmpty()) {
            product.selectedVariantId = variantId;
        }
        return product;
    }

    /** The cart line discounts saved with a cart item (a JSON array of CartLineDetailsModel). */
    public ArrayList<CartLineDetailsModel> parseCartLineDetails(JSONArray json) {
        // The TypeToken lets Gson type the list elements as CartLineDetailsModel rather than
        // generic maps.
        return new Gson().fromJson(json.toString(), new TypeToken<ArrayList<CartLineDetailsModel>>() { }.getType());
    }
}
