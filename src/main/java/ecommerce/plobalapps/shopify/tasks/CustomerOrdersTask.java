/*
 * Loads one page of the signed-in customer's orders with a GraphQL query keyed by their access
 * token. It maps each order node and its line-item images into Customer.Order objects and packs
 * them with the paging data into a ConfigModel. execute runs load on the io scheduler and delivers
 * the model, or the thrown exception, to the listener on the main thread. load is public and
 * static, so it can also be called directly, and then it blocks its caller. A caller pages by
 * passing object2 of one result as the cursor of the next call while object3 is true.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import ecommerce.plobalapps.shopify.services.products.ProductParser;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.ConfigModel;

/**
 * One page of the signed-in customer's orders, newest first, after the cursor (empty for the
 * first page). The listener gets a ConfigModel: object1 = ArrayList&lt;Customer.Order&gt;, object2 =
 * the next cursor, object3 = whether there are more; it fails when nobody is signed in or the
 * shop refuses the token. Called on the main thread.
 */
public class CustomerOrdersTask {

    /**
     * Sent as first, so each call returns at most this many orders.
     */
    static final int PAGE_SIZE = 10;

    /**
     * reverse: true gives newest first, and each order brings at most 50 line items, so any later
     * lines and their images are not in the list.
     */
    private static final String ORDERS = "query Orders($token: String!, $first: Int, $after: String) {"
            + " customer(customerAccessToken: $token) { orders(first: $first, after: $after, reverse: true) {"
            + " nodes { orderNumber processedAt currencyCode fulfillmentStatus financialStatus totalPrice { amount }"
            + " lineItems(first: 50) { nodes { title quantity variant { image { id url } } } } }"
            + " pageInfo { hasNextPage endCursor } } } }";

    private final Context context;
    private final String cursor;
    private final OnTaskCompleteListener listener;

    public CustomerOrdersTask(Context context, String cursor, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.cursor = cursor;
        this.listener = listener;
    }

    public void execute() {
        // fromCallable defers load until subscription; any exception thrown in load reaches
        // onTaskFailed as the Throwable itself.
        Observable.fromCallable(() -> load(context, cursor))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onTaskCompleted, listener::onTaskFailed);
    }

    public static ConfigModel load(Context context, String cursor) throws Exception {
        // The returned instance is not kept; the call is made before the static getCustomer and
        // graphClient reads.
        SDKUtility.getInstance(context);
        CustomerModel customer = SDKUtility.getCustomer();
        if (customer == null) {
            throw new IllegalStateException("Nobody is signed in");
        }
        JSONObject variables = new JSONObject().put("token", customer.accessToken).put("first", PAGE_SIZE);
        // A null or empty cursor leaves after unset, so the first page is asked for.
        if (!TextUtils.isEmpty(cursor)) {
            variables.put("after", cursor);
        }
        // A missing or null customer in the answer is treated as an unaccepted token.
        JSONObject json = SDKUtility.graphClient().query(ORDERS, variables).optJSONObject("customer");
        if (json == null) {
            throw new IllegalStateException("The shop does not know the customer's token");
        }
        JSONObject connection = json.getJSONObject("orders");
        ArrayList<Customer.Order> orders = new ArrayList<>();
        JSONArray nodes = connection.getJSONArray("nodes");
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            List<Customer.LineItem> items = new ArrayList<>();
            JSONArray lines = node.getJSONObject("lineItems").getJSONArray("nodes");
            for (int j = 0; j < lines.length(); j++) {
                // A line whose variant or image is null still gets a LineItem with a null image,
                // so the item count matches the order's lines.
                JSONObject variant = lines.getJSONObject(j).optJSONObject("variant");
                JSONObject image = variant == null ? null : variant.optJSONObject("image");
                items.add(new Customer.LineItem(image == null ? null : ProductParser.image(image.optString("id"), image.optString("url"))));
            }
            // processedAt must parse as an ISO-8601 instant, or the whole page fails. The amount
            // string becomes a BigDecimal as written, so "19.90" keeps both decimals. A JSON null
            // financialStatus becomes an empty string.
            orders.add(new Customer.Order(String.valueOf(node.getInt("orderNumber")),
                    Date.from(java.time.Instant.parse(node.getString("processedAt"))), items, node.getString("currencyCode"),
                    new BigDecimal(node.getJSONObject("totalPrice").getString("amount")),
                    node.optString("fulfillmentStatus"), node.isNull("financialStatus") ? "" : node.getString("financialStatus")));
        }
        JSONObject pageInfo = connection.getJSONObject("pageInfo");
        ConfigModel model = new ConfigModel();
        model.object1 = orders;
        // A JSON null endCursor is stored as Java null, not as JSONObject.NULL.
        model.object2 = pageInfo.isNull("endCursor") ? null : pageInfo.getString("endCursor");
        // Only hasNextPage tells whether to ask again; a full page of 10 does not by itself mean
        // more orders exist.
        model.object3 = pageInfo.getBoolean("hasNextPage");
        return model;
    }
}
