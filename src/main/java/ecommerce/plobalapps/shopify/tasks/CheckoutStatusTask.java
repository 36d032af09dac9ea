/*
 * Asks the shop, with one GraphQL query on the stored checkout's cart id, whether an order exists
 * and whether its payment is ready, then records the order on the checkout and fills a result
 * JSON. A wrapping listener sorts the outcomes: a result with the title key is a success, any
 * other result goes to onTaskFailed, and failures from CartRequests.run are wrapped into a
 * JSONObject under message.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.model.CheckoutApi;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import quadetra.android.app.R;

/**
 * Whether the checkout became an order: the listener gets a JSONObject with title "Thank you" and
 * order_id (the order number) for a paid order, title tag_payment_failure when its payment failed
 * (into the given JSONObject when there is one); the checkout takes the order. No order yet, or
 * no checkout: onTaskFailed with a JSONObject whose message says so.
 */
public class CheckoutStatusTask {

    /**
     * An absent or null order in this answer is read as no order yet.
     */
    private static final String STATUS = "query CartOrder($id: ID!) { cart(id: $id) { order { id name orderNumber"
            + " payment { ready errorMessage } } } }";

    private final Context context;
    private final JSONObject result;
    private final OnTaskCompleteListener listener;

    public CheckoutStatusTask(int requestCode, Object extra, Context context, JSONObject result, boolean fromPayment,
                              String tag, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        // A null result is replaced by an empty object, so the put calls below always have a
        // target; a caller's object is filled in place and handed back.
        this.result = result == null ? new JSONObject() : result;
        this.listener = listener;
    }

    public void execute() {
        CartRequests.run(() -> {
            CheckoutApi checkout = SDKUtility.getInstance(context).getCheckoutNew();
            // With no stored checkout the query is skipped, cart stays null and the flow ends at
            // the no-order message below.
            JSONObject cart = checkout == null ? null : SDKUtility.graphClient()
                    .query(STATUS, new JSONObject().put("id", checkout.getId())).optJSONObject("cart");
            JSONObject order = cart == null ? null : cart.optJSONObject("order");
            if (order == null) {
                // This new object never has the title key, so the wrapping listener reports it
                // through onTaskFailed.
                return new JSONObject().put("message", "The checkout has no order yet");
            }
            // Reached only when the query ran, so checkout is non-null here.
            checkout.setOrder(order.getString("id"), order.getString("name"));
            JSONObject payment = order.optJSONObject("payment");
            // A missing payment object counts as paid; only an explicit ready false sets the
            // failure title, with errorMessage (an empty string when absent) under message.
            if (payment != null && !payment.getBoolean("ready")) {
                result.put(context.getString(R.string.title), context.getString(R.string.tag_payment_failure))
                        .put("message", payment.optString("errorMessage"));
            } else {
                // orderNumber is read as an int and stored as text; for example, 1042 becomes
                // "1042".
                result.put(context.getString(R.string.title), context.getString(R.string.title_thank_you))
                        .put(context.getString(R.string.order_id), String.valueOf(order.getInt("orderNumber")));
            }
            return result;
        }, new OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object response) {
                // Success is told apart by the title key alone, which only the two branches above
                // set on the result.
                if (((JSONObject) response).has(context.getString(R.string.title))) {
                    listener.onTaskCompleted(response);
                } else {
                    listener.onTaskFailed(response);
                }
            }

            @Override
            public void onTaskFailed(Object response) {
                try {
                    // If put rejects the value, an empty JSONObject is still sent, so the caller
                    // is always told of the failure.
                    listener.onTaskFailed(new JSONObject().put("message", response));
                } catch (org.json.JSONException e) {
                    listener.onTaskFailed(new JSONObject());
                }
            }
        });
    }
}
