package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.data.model.CartApi;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import quadetra.android.app.R;

/**
 * Applies a gift card (bundle tag_code, TAG tag_apply) to the shop cart; the listener gets the
 * updated cart (its appliedGiftCards and totals) or the shop's message.
 */
public class OrderDetailsTask {

    private final Context context;
    private final Bundle bundle;
    private final OnTaskCompleteListener listener;

    public OrderDetailsTask(int requestCode, Object extra, Context context, Bundle bundle, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.bundle = bundle;
        this.listener = listener;
    }

    public void start() {
        CartRequests.run(() -> {
            String code = bundle.getString(context.getString(R.string.tag_code), "").trim();
            if (TextUtils.isEmpty(code)) {
                throw new IllegalArgumentException(context.getString(R.string.msg_apply_coupon_failure));
            }
            CartApi cart = CartRequests.current(context);
            return CartRequests.addGiftCard(context, cart.id, code);
        }, listener);
    }
}
