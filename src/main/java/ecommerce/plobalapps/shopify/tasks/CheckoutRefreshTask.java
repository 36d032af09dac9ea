/*
 * Reads the stored checkout's cart from the shop again by its id and puts the fresh copy back into
 * SDKUtility, so later readers of getCheckoutNew see the shop's current state.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.model.CheckoutApi;
import privaza.android.baselib.listeners.OnTaskCompleteListener;

/** Reads the checkout (SDKUtility.getCheckoutNew) again from the shop; the listener gets it. */
public class CheckoutRefreshTask {

    private final Context context;
    private final OnTaskCompleteListener listener;

    public CheckoutRefreshTask(int requestCode, Object extra, Context context, Object data, boolean fromPayment, String tag,
                               OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void start() {
        CartRequests.run(() -> {
            CheckoutApi checkout = CartRequests.readCheckout(CartRequests.checkoutCart(context).id);
            // It is stored before the lambda returns, so the fresh checkout has replaced the old
            // one by the time the result is handed on.
            SDKUtility.getInstance(context).setCheckoutNew(checkout);
            return checkout;
        }, listener);
    }
}
