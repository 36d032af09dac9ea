/*
 * Completes the checkout's cart with a card payment through cartCompleteWithCreditCard, off the
 * main thread through CartRequests.run. The card number comes from the bundle's JSON with its
 * spaces removed, and only its last four digits are used. The amount is the checkout's payment
 * due. When an order comes back, it is written onto the checkout and recorded in SDKUtility as the
 * placed checkout and order. When no order comes back, the run fails with the shop's first user
 * error.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.model.CheckoutApi;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import quadetra.android.app.R;

/**
 * Places the checkout's order, paid by the card in the bundle (tag_model_json: a CreditCard as
 * JSON) for what the checkout still asks. The shop records the payment (the card ending only) and
 * the checkout gets the order; the listener gets the checkout, or the shop's message.
 */
public class ApiTask2 {

    private static final String COMPLETE = "mutation CartCompleteWithCreditCard($cartId: ID!, $payment: CreditCardPaymentInput!) {"
            + " cartCompleteWithCreditCard(cartId: $cartId, payment: $payment) { order { id name }"
            + " payment { id ready errorMessage } userErrors { message } } }";

    private final Context context;
    private final Bundle bundle;
    private final OnTaskCompleteListener listener;
    /**
     * This is used only when it is a CheckoutApi.CheckoutAddress; any other object is recorded as
     * no billing address.
     */
    private final Object billingAddress;

    public ApiTask2(int requestCode, Object extra, Context context, Bundle bundle, Object billingAddress,
                    OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.bundle = bundle;
        this.billingAddress = billingAddress;
        this.listener = listener;
    }

    public void execute() {
        CartRequests.run(() -> {
            String card = bundle.getString(context.getString(R.string.tag_model_json));
            // A missing bundle entry gives an empty number, which the length check turns into a
            // failure before any request is sent.
            String number = TextUtils.isEmpty(card) ? "" : new JSONObject(card).optString("number").replace(" ", "");
            // With fewer than four digits there is no card ending to take, and the substring below
            // would throw.
            if (number.length() < 4) {
                throw new IOException("The card has no number");
            }
            SDKUtility sdkUtility = SDKUtility.getInstance(context);
            CheckoutApi checkout = sdkUtility.getCheckoutNew();
            String cardEnd = number.substring(number.length() - 4);
            JSONObject payment = new JSONObject().put("amount", checkout.getPaymentDue().toPlainString())
                    .put("idempotencyKey", UUID.randomUUID().toString()).put("vaultId", "card-" + cardEnd);
            JSONObject result = SDKUtility.graphClient().query(COMPLETE, new JSONObject().put("cartId", checkout.getId())
                    .put("payment", payment)).getJSONObject("cartCompleteWithCreditCard");
            JSONObject order = result.optJSONObject("order");
            // A payload without an order is a failure: the first user error's message is used, or
            // a fixed text when the shop sent none.
            if (order == null) {
                JSONArray errors = result.optJSONArray("userErrors");
                throw new IOException(errors != null && errors.length() > 0
                        ? errors.getJSONObject(0).optString("message") : "The shop refused the payment");
            }
            checkout.setOrder(order.getString("id"), order.getString("name"));
            sdkUtility.setPlacedCheckout(checkout, billingAddress instanceof CheckoutApi.CheckoutAddress
                    ? (CheckoutApi.CheckoutAddress) billingAddress : null);
            // The shipping price is null when the checkout has no shipping line.
            sdkUtility.setPlacedOrder(order.getString("id"), order.getString("name"), cardEnd,
                    checkout.getShippingLine() == null ? null : checkout.getShippingLine().getPrice().toPlainString());
            return checkout;
        }, listener);
    }
}
