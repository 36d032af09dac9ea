/*
 * Converts Storefront product JSON into ProductModel objects. parseList filters a node array and
 * hands each product to parse, which fills the scalar fields, joins the tags, and builds images,
 * options and variants before copying metafields. Variants and their selling plans are first built
 * as Gson JsonObjects whose property names must match the app's model fields, then deserialized
 * through one shared Gson. A renamed key silently leaves its model field at the default. The
 * helpers nodes and amount turn missing connections and money objects into empty arrays and zero.
 */
package ecommerce.plobalapps.shopify.services.products;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.subscriptions.SellingPlanOptionModel;

/**
 * Turns Storefront Product JSON (the fields of ProductQueries.PRODUCT_FIELDS) into the app's
 * ProductModel with its images, options, variants and metafields.
 */
public final class ProductParser {

    /**
     * Gson instances are thread-safe, so one static instance serves every parse.
     */
    private static final Gson GSON = new Gson();

    private ProductParser() {
    }

    public static ArrayList<ProductModel> parseList(JSONArray nodes) {
        ArrayList<ProductModel> out = new ArrayList<>();
        if (nodes != null) {
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.optJSONObject(i);
                // Entries without a handle are skipped, which drops nulls and empty objects such
                // as a node that is not a Product.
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
        // Tags are joined with commas and no spaces: ["sale","new"] gives "sale,new", and no tags
        // give an empty string.
        for (int i = 0; tags != null && i < tags.length(); i++) {
            tagText.append(i == 0 ? "" : ",").append(tags.optString(i));
        }
        product.setTags(tagText.toString());

        ArrayList<ImageInfo> images = new ArrayList<>();
        // nodes() answers an empty array for a missing images connection, so the loop needs no
        // null check.
        JSONArray imageNodes = nodes(json.optJSONObject("images"));
        for (int i = 0; i < imageNodes.length(); i++) {
            images.add(image(imageNodes.optJSONObject(i)));
        }
        product.setImageInfoList(images);
        // The first image doubles as the product's main image; with no images the main image stays
        // unset.
        if (!images.isEmpty()) {
            product.setImageInfo(images.get(0));
        }

        ArrayList<ProductOptions> options = new ArrayList<>();
        JSONArray optionJson = json.optJSONArray("options");
        for (int i = 0; optionJson != null && i < optionJson.length(); i++) {
            JSONObject o = optionJson.optJSONObject(i);
            ProductOptions option = new ProductOptions();
            option.setName(o.optString("name"));
            // Positions are 1-based in array order, so the second option gets position 2.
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
        // A product is out of stock when no variant reports a quantity above 0, and that includes
        // a product with no variants at all.
        product.isOutOfStock = inStock == 0;
        // A missing requiresSellingPlan reads as false through optBoolean.
        product.setSubscriptionOnly(json.optBoolean("requiresSellingPlan"));
        // metafields(identifiers:) answers null for each one the product lacks
        JSONArray metafields = json.optJSONArray("metafields");
        for (int i = 0; metafields != null && i < metafields.length(); i++) {
            JSONObject m = metafields.optJSONObject(i);
            if (m != null) {
                MetaFieldModel metaField = new MetaFieldModel();
                metaField.namespace = m.optString("namespace");
                metaField.key = m.optString("key");
                metaField.value = m.optString("value");
                product.getMetaFieldModelArrayList().add(metaField);
            }
        }
        return product;
    }

    /** A Storefront ProductVariant (id, title, barcode, prices, quantityAvailable, selectedOptions, image). */
    public static Variant variant(JSONObject json, int position) {
        // A missing price reads as 0 through amount(). A missing compareAtPrice makes the original
        // equal to the price, so total_discount comes out 0.
        float price = amount(json.optJSONObject("price"));
        JSONObject compareAt = json.optJSONObject("compareAtPrice");
        ArrayList<String[]> options = new ArrayList<>();
        JSONArray selected = json.optJSONArray("selectedOptions");
        for (int i = 0; selected != null && i < selected.length(); i++) {
            // Each selected option becomes a {name, value} pair, such as {"Size", "M"}.
            options.add(new String[]{selected.optJSONObject(i).optString("name"), selected.optJSONObject(i).optString("value")});
        }
        Variant variant = variant(json.optString("id"), json.optString("title"), json.optString("barcode"), position, price,
                compareAt == null ? price : amount(compareAt), json.optInt("quantityAvailable"), options,
                json.optJSONObject("image") == null ? null : image(json.optJSONObject("image")));
        // Selling plans are attached only when the variant has at least one allocation.
        JSONArray allocations = nodes(json.optJSONObject("sellingPlanAllocations"));
        if (allocations.length() > 0) {
            variant.setVariantSubscriptionPlanModel(sellingPlans(allocations));
        }
        return variant;
    }

    /**
     * A variant's selling plans (its sellingPlanAllocations): the plan id, its first option's name and
     * value (e.g. "Delivery every", "2 weeks"), and the discount with the variant's price on that plan.
     */
    private static List<SellingPlanOptionModel> sellingPlans(JSONArray allocations) {
        // Each plan is built as a Gson object shaped like SellingPlanOptionModel, and the whole
        // array is converted in one fromJson call at the end.
        JsonArray out = new JsonArray();
        for (int i = 0; i < allocations.length(); i++) {
            JSONObject plan = allocations.optJSONObject(i).optJSONObject("sellingPlan");
            JSONArray planOptions = plan.optJSONArray("options");
            JsonObject frequencies = new JsonObject();
            JsonArray options = new JsonArray();
            for (int j = 0; planOptions != null && j < planOptions.length(); j++) {
                JsonObject option = new JsonObject();
                option.addProperty("name", planOptions.optJSONObject(j).optString("name"));
                options.add(option);
            }
            // Only the first plan option supplies the frequency name and the value, while the
            // options array collects every option's name; with no options both read as "".
            frequencies.addProperty("name", planOptions == null ? "" : planOptions.optJSONObject(0).optString("name"));
            frequencies.add("options", options);
            JsonObject model = new JsonObject();
            model.addProperty("id", plan.optString("id"));
            model.addProperty("value", planOptions == null ? "" : planOptions.optJSONObject(0).optString("value"));
            model.add("frequencies", frequencies);
            JSONArray adjustments = plan.optJSONArray("priceAdjustments");
            JSONArray prices = allocations.optJSONObject(i).optJSONArray("priceAdjustments");
            // The discount is added only when both the plan's adjustments and the allocation's
            // resulting prices are present, and only the first of each is read.
            if (adjustments != null && adjustments.length() > 0 && prices != null && prices.length() > 0) {
                JSONObject value = adjustments.optJSONObject(0).optJSONObject("adjustmentValue");
                String type = value.optString("__typename");
                JsonObject adjustment = new JsonObject();
                // The type is chosen by suffix, fixed price first.
                // "SellingPlanFixedAmountPriceAdjustment" does not end with
                // "FixedPriceAdjustment", so it falls through to fixedAmount, and any other type
                // is percentage.
                adjustment.addProperty("discountType", type.endsWith("FixedPriceAdjustment") ? "fixedPrice"
                        : type.endsWith("FixedAmountPriceAdjustment") ? "fixedAmount" : "percentage");
                // The value is the percentage when present, else the fixed price's amount, else
                // the fixed adjustment's amount, matching the three fragments of the query.
                adjustment.addProperty("discountValue", value.has("adjustmentPercentage") ? value.optString("adjustmentPercentage")
                        : (value.has("price") ? value.optJSONObject("price") : value.optJSONObject("adjustmentAmount")).optString("amount"));
                // price and currency are the variant's own price under this plan, taken from the
                // allocation rather than from the plan's adjustment.
                JSONObject price = prices.optJSONObject(0).optJSONObject("price");
                adjustment.addProperty("price", price.optString("amount"));
                adjustment.addProperty("currency", price.optString("currencyCode"));
                model.add("priceAdjustment", adjustment);
            }
            out.add(model);
        }
        // The TypeToken keeps the generic List type, so Gson builds SellingPlanOptionModel
        // elements rather than maps.
        return GSON.fromJson(out, new TypeToken<List<SellingPlanOptionModel>>() { }.getType());
    }

    /**
     * A variant; original is the compare-at price (the price when there is none), options are
     * {name, value} pairs, image may be null.
     */
    public static Variant variant(String id, String title, String barcode, int position, float price, float original,
                                  int quantity, List<String[]> options, ImageInfo image) {
        JsonObject v = new JsonObject();
        v.addProperty("variants_Id", id);
        v.addProperty("title", title);
        v.addProperty("barcode", barcode);
        v.addProperty("position", position);
        v.addProperty("price", price);
        v.addProperty("original_price", original);
        // The discount is a percentage of the original: original 50 and price 40 give (50 - 40) *
        // 100 / 50 = 20. It is 0 whenever the original is not above the price, which also keeps a
        // zero original out of the division.
        v.addProperty("total_discount", original > price ? (original - price) * 100 / original : 0f);
        v.addProperty("quantity", quantity);
        // Both flags are true for every variant built here, so ProductsService.inStock judges
        // these variants by quantity alone.
        v.addProperty("quantityCheck", true);
        v.addProperty("shippingRequires", true);
        JsonArray optionJson = new JsonArray();
        for (int i = 0; i < options.size(); i++) {
            JsonObject option = new JsonObject();
            // the app reads a variant's option name as the value it has (the product's options name them)
            option.addProperty("name", options.get(i)[1]);
            // Positions are 1-based in selectedOptions order, and each option carries its single
            // value.
            option.addProperty("position", i + 1);
            JsonArray values = new JsonArray();
            values.add(options.get(i)[1]);
            option.add("values", values);
            optionJson.add(option);
        }
        v.add("optionList", optionJson);
        // Gson fills Variant only from properties whose names match its fields; any other property
        // is ignored.
        Variant variant = GSON.fromJson(v, Variant.class);
        // With a null image, the variant's image list is left as Gson made it.
        if (image != null) {
            ArrayList<ImageInfo> images = new ArrayList<>();
            images.add(image);
            variant.setImageInfoArrayList(images);
        }
        return variant;
    }

    /** An image by its URL. */
    public static ImageInfo image(String id, String url) {
        // The id fills both id fields and the URL fills both source fields, so if src is later
        // replaced with a resized URL, originalSrc still holds the first one.
        ImageInfo image = new ImageInfo();
        image.setId(id);
        image.setImageId(id);
        image.setSrc(url);
        image.setOriginalSrc(url);
        return image;
    }

    private static ImageInfo image(JSONObject json) {
        return image(json.optString("id"), json.optString("url"));
    }

    private static float amount(JSONObject money) {
        // A missing money object or amount gives 0, and "19.99" gives 19.99f; a non-numeric amount
        // makes Float.parseFloat throw NumberFormatException.
        return money == null ? 0f : Float.parseFloat(money.optString("amount", "0"));
    }

    private static JSONArray nodes(JSONObject connection) {
        // Reads a GraphQL connection's nodes, answering an empty array when the connection or its
        // nodes are missing.
        JSONArray nodes = connection == null ? null : connection.optJSONArray("nodes");
        return nodes == null ? new JSONArray() : nodes;
    }
}
