package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.model.CartApi;
import privaza.android.baselib.listeners.OnTaskCompleteListener;

/**
 * Puts the discount code (bundle tag_code) on the checkout, i.e. the shop cart the last checkout
 * was made on (see CartDiscountTask for the bundle and the answers); fails when there is none.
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
        CartRequests.run(() -> {
            CartApi checkout = SDKUtility.getInstance(context).getCart();
            if (checkout == null || TextUtils.isEmpty(checkout.id)) {
                throw new IllegalStateException("There is no checkout");
            }
            return discount.apply(checkout);
        }, listener);
    }
}
