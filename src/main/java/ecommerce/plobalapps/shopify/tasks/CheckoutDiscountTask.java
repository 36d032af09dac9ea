package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;

import privaza.android.baselib.listeners.OnTaskCompleteListener;

/**
 * Puts the discount code (bundle tag_code) on the checkout (SDKUtility.getCheckoutNew(), a shop
 * cart; see CartDiscountTask for the bundle and the answers); fails when there is none.
 */
public class CheckoutDiscountTask {

    private final Context context;
    private final OnTaskCompleteListener listener;
    private final CartDiscountTask discount;

    public CheckoutDiscountTask(int requestCode, Object extra, Context context, Bundle bundle, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.discount = new CartDiscountTask(requestCode, extra, context, bundle, listener);
    }

    public void start() {
        CartRequests.run(() -> discount.apply(CartRequests.checkoutCart(context)), listener);
    }
}
