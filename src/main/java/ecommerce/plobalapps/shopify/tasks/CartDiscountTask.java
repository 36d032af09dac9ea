package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ecommerce.plobalapps.shopify.data.model.CartApi;
import ecommerce.plobalapps.shopify.model.discount.DiscountManager;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.utils.AppConfigHolder;
import quadetra.android.app.R;

/**
 * Puts a discount code (bundle tag_code) on the shop cart. The listener gets the code the shop
 * applied; a code it does not apply fails, and the cart keeps its earlier codes. An empty code
 * with need_to_remove_discount takes the codes off; without it, DiscountManager just takes the
 * cart's current code (success "" or that code).
 */
public class CartDiscountTask {

    private final Context context;
    private final Bundle bundle;
    private final OnTaskCompleteListener listener;

    public CartDiscountTask(int requestCode, Object extra, Context context, Bundle bundle, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.bundle = bundle;
        this.listener = listener;
    }

    public void start() {
        CartRequests.run(() -> apply(CartRequests.current(context)), listener);
    }

    /** Applies the bundle's code to the given cart (also the checkout's, see CheckoutDiscountTask). */
    Object apply(CartApi cart) throws Exception {
        String code = bundle.getString(context.getString(R.string.tag_code), "").trim();
        if (TextUtils.isEmpty(code)) {
            if (bundle.getBoolean(context.getString(R.string.need_to_remove_discount), false)) {
                CartRequests.setDiscountCodes(context, cart.id, new ArrayList<>());
                DiscountManager.clear();
                AppConfigHolder.discountCode = "";
                return "";
            }
            CartRequests.syncDiscount(cart);
            return DiscountManager.getAppliedDiscount() == null ? "" : DiscountManager.getInstance().code;
        }
        List<String> before = CartRequests.applicableCodes(cart);
        CartApi updated = CartRequests.setDiscountCodes(context, cart.id, Collections.singletonList(code));
        if (CartRequests.applicableCodes(updated).isEmpty()) {
            CartRequests.syncDiscount(CartRequests.setDiscountCodes(context, cart.id, before));
            throw new IllegalArgumentException(context.getString(R.string.msg_apply_coupon_failure));
        }
        CartRequests.syncDiscount(updated);
        return code;
    }
}
