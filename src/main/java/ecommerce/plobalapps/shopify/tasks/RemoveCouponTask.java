/*
 * Reads the stored checkout's cart and keeps its applicable discount codes, except the one to
 * drop. It sends the remaining list back to the shop and then brings the app's discount state in
 * line with the returned cart.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ecommerce.plobalapps.shopify.data.model.CartApi;
import ecommerce.plobalapps.shopify.model.discount.DiscountManager;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import quadetra.android.app.R;

/**
 * Takes a discount code (bundle tag_code; every code when empty) off the checkout. The listener
 * gets the updated cart, or the failure's message.
 */
public class RemoveCouponTask {

    private final Context context;
    private final Bundle bundle;
    private final OnTaskCompleteListener listener;

    public RemoveCouponTask(int requestCode, Object extra, Context context, Bundle bundle, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.bundle = bundle;
        this.listener = listener;
    }

    public void execute() {
        CartRequests.run(() -> {
            // A missing tag_code falls back to the empty default, which removes every code.
            String code = bundle.getString(context.getString(R.string.tag_code), "");
            CartApi cart = CartRequests.checkoutCart(context);
            List<String> codes = CartRequests.applicableCodes(cart);
            // Matching ignores case, so "SAVE10" also removes "save10"; an empty code matches
            // every entry and leaves an empty list.
            codes.removeIf(applied -> code.isEmpty() || applied.equalsIgnoreCase(code));
            cart = CartRequests.setDiscountCodes(context, cart.id, codes);
            // syncDiscount runs on the cart the shop returned, not on the one read before.
            CartRequests.syncDiscount(cart);
            return cart;
        }, listener);
    }
}
