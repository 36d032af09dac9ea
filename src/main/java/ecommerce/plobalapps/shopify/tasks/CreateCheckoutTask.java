package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import ecommerce.plobalapps.shopify.model.discount.DiscountManager;
import privaza.android.baselib.listeners.OnTaskCompleteListener;

/**
 * Makes a fresh checkout (a new shop cart of the app's cart lines, for the signed-in customer)
 * after the last one was left, with the order attributes and note; the applied discount code is
 * carried only when keepDiscount is set. It becomes SDKUtility.getCheckoutNew(); the listener gets
 * the cart or the shop's message.
 */
public class CreateCheckoutTask {

    private final Context context;
    private final HashMap<String, String> orderAttributes;
    private final boolean keepDiscount;
    private final String note;
    private final OnTaskCompleteListener listener;

    public CreateCheckoutTask(int requestCode, Object extra, Context context, HashMap<String, String> orderAttributes,
                              boolean keepDiscount, String note, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.orderAttributes = orderAttributes;
        this.keepDiscount = keepDiscount;
        this.note = note;
        this.listener = listener;
    }

    public void start() {
        CartRequests.run(() -> {
            SDKUtility.getInstance(context);
            CustomerModel customer = SDKUtility.getCustomer();
            ArrayList<String> codes = new ArrayList<>();
            if (keepDiscount && DiscountManager.getAppliedDiscount() != null) {
                codes.add(DiscountManager.getInstance().code);
            }
            return CartRequests.checkout(context, CartRequests.create(context, orderAttributes, customer == null ? null : customer.accessToken, codes, note));
        }, listener);
    }
}
