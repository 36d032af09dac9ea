/*
 * Fetches one order with a single GraphQL nodes query on the io scheduler and maps the JSON answer
 * into a Customer.Order. The order or the error is delivered on the main thread. Each line item
 * keeps only its variant's image, while the order keeps its number, processing date, currency,
 * total amount, and fulfilment and financial status.
 */
package ecommerce.plobalapps.shopify.buy.service;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ecommerce.plobalapps.shopify.api.callbacks.Callbacks;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.services.products.ProductParser;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Reads a placed order from the shop by its id; the callback answers on the main thread. */
public class OrderService {

    /**
     * nodes(ids:) answers with one entry per id. The "... on Order" fragment returns no fields for
     * a node of another type, which load detects by the missing name.
     */
    private static final String ORDER = "query Order($id: ID!) { nodes(ids: [$id]) { ... on Order {"
            + " name processedAt currencyCode fulfillmentStatus financialStatus totalPrice { amount }"
            + " lineItems(first: 50) { nodes { title quantity variant { image { id url } } } } } } }";

    private final GraphClient client;

    public OrderService(SessionStore store, GraphClient client, Context context, String analyticsTag) {
        this.client = client;
    }

    /** The order (a Customer.Order), or an error when the shop has no order of that id. */
    public void getOrderById(String orderId, Callbacks.ResponseCallback callback) {
        Observable.fromCallable(() -> load(orderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse, callback::onError);
    }

    private Customer.Order load(String orderId) throws Exception {
        // optJSONObject(0) is null when the id resolves to nothing.
        JSONObject node = client.query(ORDER, new JSONObject().put("id", orderId)).getJSONArray("nodes").optJSONObject(0);
        if (node == null || !node.has("name")) {
            throw new IllegalArgumentException("No order " + orderId);
        }
        List<Customer.LineItem> items = new ArrayList<>();
        // Only the first 50 lines are requested, so a longer order is cut at 50 items.
        JSONArray lines = node.getJSONObject("lineItems").getJSONArray("nodes");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject variant = lines.getJSONObject(i).optJSONObject("variant");
            JSONObject image = variant == null ? null : variant.optJSONObject("image");
            // A line whose variant or image is gone still gets an item, with a null image.
            items.add(new Customer.LineItem(image == null ? null : ProductParser.image(image.optString("id"), image.optString("url"))));
        }
        // processedAt is parsed as an ISO-8601 instant and the total amount string is kept exact
        // as a BigDecimal; a null financialStatus becomes "".
        return new Customer.Order(node.getString("name"), Date.from(java.time.Instant.parse(node.getString("processedAt"))),
                items, node.getString("currencyCode"), new BigDecimal(node.getJSONObject("totalPrice").getString("amount")),
                node.optString("fulfillmentStatus"), node.isNull("financialStatus") ? "" : node.getString("financialStatus"));
    }
}
