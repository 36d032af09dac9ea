package ecommerce.plobalapps.shopify.services.products;

import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.common.GraphClient;
import privaza.android.baselib.model.ProductModel;

/**
 * The Storefront queries of the catalogue: product pages (all products, a search, or a
 * collection's), products by ids, a product's description and the live state of variants.
 */
public class ProductQueries {

    static final String PRODUCT_FIELDS = "id handle title productType vendor descriptionHtml tags createdAt onlineStoreUrl"
            + " options { name values } images(first: 10) { nodes { id url altText } }"
            + " variants(first: 50) { nodes { id title sku barcode quantityAvailable availableForSale"
            + " price { amount currencyCode } compareAtPrice { amount } selectedOptions { name value } image { id url }"
            + " sellingPlanAllocations(first: 10) { nodes { priceAdjustments { price { amount currencyCode } }"
            + " sellingPlan { id options { name value } priceAdjustments { adjustmentValue { __typename"
            + " ... on SellingPlanFixedAmountPriceAdjustment { adjustmentAmount { amount } }"
            + " ... on SellingPlanFixedPriceAdjustment { price { amount } }"
            + " ... on SellingPlanPercentagePriceAdjustment { adjustmentPercentage } } } } } } } } requiresSellingPlan";

    private static final String PRODUCTS = "query Products($first: Int, $after: String, $query: String,"
            + " $sortKey: ProductSortKeys, $reverse: Boolean, $country: CountryCode) @inContext(country: $country) { products(first: $first, after: $after, query: $query,"
            + " sortKey: $sortKey, reverse: $reverse) { nodes { " + PRODUCT_FIELDS + " } pageInfo { hasNextPage endCursor } } }";

    private static final String COLLECTION_PRODUCTS = "query CollectionProducts($id: ID, $handle: String, $first: Int,"
            + " $after: String, $sortKey: ProductCollectionSortKeys, $reverse: Boolean, $country: CountryCode) @inContext(country: $country) { collection(id: $id, handle: $handle) {"
            + " id handle title products(first: $first, after: $after, sortKey: $sortKey, reverse: $reverse) { nodes { "
            + PRODUCT_FIELDS + " } pageInfo { hasNextPage endCursor } } } }";

    private static final String NODES = "query Nodes($ids: [ID!]!, $country: CountryCode) @inContext(country: $country) { nodes(ids: $ids) { ... on Product { "
            + PRODUCT_FIELDS + " } } }";

    private static final String PRODUCT = "query Product($id: ID, $handle: String, $country: CountryCode) @inContext(country: $country) { product(id: $id, handle: $handle) { "
            + PRODUCT_FIELDS + " } }";

    private static final String PRODUCT_WITH_METAFIELDS = "query Product($id: ID, $handle: String,"
            + " $identifiers: [HasMetafieldsIdentifier!]!, $country: CountryCode) @inContext(country: $country) { product(id: $id, handle: $handle) { " + PRODUCT_FIELDS
            + " metafields(identifiers: $identifiers) { namespace key value } } }";

    private static final String RECOMMENDATIONS = "query Recommendations($id: ID!, $country: CountryCode) @inContext(country: $country) { productRecommendations(productId: $id) { "
            + PRODUCT_FIELDS + " } }";

    private static final String DESCRIPTION = "query Description($id: ID) { product(id: $id) { id descriptionHtml } }";

    private static final String VARIANTS = "query Variants($ids: [ID!]!, $country: CountryCode) @inContext(country: $country) { nodes(ids: $ids) { ... on ProductVariant {"
            + " id quantityAvailable availableForSale price { amount } compareAtPrice { amount } } } }";

    /** One page of products; with the collection's title, id and handle for a collection page. */
    public static class Page {
        public final ArrayList<ProductModel> products;
        public final boolean hasNextPage;
        public final String endCursor;
        public final String title;
        public final String collectionId;
        public final String collectionHandle;

        Page(JSONObject connection, JSONObject collection) {
            products = ProductParser.parseList(connection.optJSONArray("nodes"));
            JSONObject pageInfo = connection.optJSONObject("pageInfo");
            hasNextPage = pageInfo != null && pageInfo.optBoolean("hasNextPage");
            endCursor = pageInfo == null || pageInfo.isNull("endCursor") ? null : pageInfo.optString("endCursor");
            title = collection == null ? null : collection.optString("title");
            collectionId = collection == null ? null : collection.optString("id");
            collectionHandle = collection == null ? null : collection.optString("handle");
        }
    }

    private final GraphClient client;

    public ProductQueries(GraphClient client) {
        this.client = client;
    }

    /**
     * All products, or those matching the search query, sorted by a list sort key (price_asc,
     * price_desc, created_desc, title_asc ...).
     */
    public Page products(int first, String after, String query, String sortOrder) throws IOException {
        JSONObject variables = variables(first, after, sortOrder, false);
        put(variables, "query", query);
        JSONObject data = query(PRODUCTS, variables);
        return new Page(data.optJSONObject("products"), null);
    }

    /** A collection's products by collection id or handle; null when there is no such collection. */
    public Page collectionProducts(String id, String handle, int first, String after, String sortOrder) throws IOException {
        JSONObject variables = variables(first, after, sortOrder, true);
        put(variables, "id", id);
        put(variables, "handle", handle);
        JSONObject collection = query(COLLECTION_PRODUCTS, variables).optJSONObject("collection");
        if (collection == null) {
            return null;
        }
        return new Page(collection.optJSONObject("products"), collection);
    }

    /** The products with these ids, in the order given (unknown ids are left out). */
    public ArrayList<ProductModel> productsByIds(List<String> ids) throws IOException {
        JSONObject variables = new JSONObject();
        put(variables, "ids", new JSONArray(ids));
        return ProductParser.parseList(query(NODES, variables).optJSONArray("nodes"));
    }

    /** A product by id or by handle, with all its details; null when there is no such product. */
    public ProductModel product(String id, String handle) throws IOException {
        return product(id, handle, null);
    }

    /** The same with the product's metafields named by identifiers (none asked when null or empty). */
    public ProductModel product(String id, String handle, List<Storefront.HasMetafieldsIdentifier> identifiers) throws IOException {
        JSONObject variables = new JSONObject();
        put(variables, "id", id);
        put(variables, "handle", handle);
        boolean metafields = identifiers != null && !identifiers.isEmpty();
        if (metafields) {
            JSONArray ids = new JSONArray();
            for (Storefront.HasMetafieldsIdentifier identifier : identifiers) {
                JSONObject one = new JSONObject();
                put(one, "namespace", identifier.getNamespace());
                put(one, "key", identifier.getKey());
                ids.put(one);
            }
            put(variables, "identifiers", ids);
        }
        JSONObject product = query(metafields ? PRODUCT_WITH_METAFIELDS : PRODUCT, variables).optJSONObject("product");
        if (product == null) {
            return null;
        }
        // the product alone, with its metafields: the screens need not fetch it again (a list's are not)
        ProductModel parsed = ProductParser.parse(product);
        parsed.setIsAllDetailsAvailable(true);
        return parsed;
    }

    /** The shop's recommendations for a product (its companions in collections). */
    public ArrayList<ProductModel> recommendations(String productId) throws IOException {
        JSONObject variables = new JSONObject();
        put(variables, "id", productId);
        return ProductParser.parseList(query(RECOMMENDATIONS, variables).optJSONArray("productRecommendations"));
    }

    /** The product's description HTML; null when there is no such product. */
    public String description(String productId) throws IOException {
        JSONObject variables = new JSONObject();
        put(variables, "id", productId);
        JSONObject product = client.query(DESCRIPTION, variables).optJSONObject("product");
        return product == null ? null : product.optString("descriptionHtml");
    }

    /** The live state of variants (id, quantityAvailable, availableForSale, price): null entries for unknown ids. */
    public JSONArray variants(List<String> ids) throws IOException {
        JSONObject variables = new JSONObject();
        put(variables, "ids", new JSONArray(ids));
        return query(VARIANTS, variables).optJSONArray("nodes");
    }

    /** Runs a catalogue query in the shopper's chosen currency: its prices are those of the currency's country. */
    private JSONObject query(String query, JSONObject variables) throws IOException {
        put(variables, "country", ecommerce.plobalapps.shopify.common.Utility.getInstance(client.getContext()).getSelectedCountry());
        return client.query(query, variables);
    }

    private static JSONObject variables(int first, String after, String sortOrder, boolean collection) {
        JSONObject variables = new JSONObject();
        put(variables, "first", first);
        put(variables, "after", after);
        // Sort orders come as the list's sort keys (price_desc, title_asc, created_desc,
        // best_selling_desc, manual_asc) or as collection sort orders (price-descending ...).
        String order = sortOrder == null ? "" : sortOrder.toLowerCase(java.util.Locale.ROOT).replace('-', '_')
                .replace("descending", "desc").replace("ascending", "asc");
        boolean reverse = order.endsWith("_desc");
        if (reverse || order.endsWith("_asc")) {
            order = order.substring(0, order.lastIndexOf('_'));
        }
        String key;
        switch (order) {
            case "price":
            case "title":
            case "best_selling":
                key = order.toUpperCase(java.util.Locale.ROOT);
                break;
            case "created":
            case "created_at":
                key = collection ? "CREATED" : "CREATED_AT";
                break;
            default:
                key = collection ? "COLLECTION_DEFAULT" : "RELEVANCE";
        }
        put(variables, "sortKey", key);
        put(variables, "reverse", reverse);
        return variables;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            if (value != null) {
                json.put(key, value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The products that hold these variants (gid ids), in the order of the ids; unknown ids are left out. */
    public ArrayList<ProductModel> productsByVariantIds(List<String> ids) throws IOException {
        JSONObject variables = new JSONObject();
        put(variables, "ids", new JSONArray(ids));
        JSONArray nodes = query("query VariantProducts($ids: [ID!]!, $country: CountryCode) @inContext(country: $country) { nodes(ids: $ids) { ... on ProductVariant {"
                + " product { " + PRODUCT_FIELDS + " } } } }", variables).optJSONArray("nodes");
        JSONArray products = new JSONArray();
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject node = nodes.optJSONObject(i);
            if (node != null && node.optJSONObject("product") != null) {
                products.put(node.optJSONObject("product"));
            }
        }
        return ProductParser.parseList(products);
    }
}
