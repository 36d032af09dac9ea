package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import ecommerce.plobalapps.shopify.model.discount.DiscountManager;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * Makes the checkout: a new shop cart of the app's cart lines with the order attributes, for the
 * customer of the access token (anonymous when empty), carrying the discount code applied in the
 * cart. It becomes SDKUtility.getCheckoutNew(); the listener gets the cart (CartApi, with its web
 * checkout url) or the shop's message.
 */
public class CheckoutCreateTask {

    private final Context context;
    private final HashMap<String, String> orderAttributes;
    private final String accessToken;
    private final OnTaskCompleteListener listener;

    public CheckoutCreateTask(int requestCode, Object extra, Context context, ArrayList<IntegrationsModel> integrations,
                              HashMap<String, String> orderAttributes, String accessToken, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.orderAttributes = orderAttributes;
        this.accessToken = accessToken;
        this.listener = listener;
    }

    public void start() {
        CartRequests.run(() -> {
            ArrayList<String> codes = new ArrayList<>();
            if (DiscountManager.getAppliedDiscount() != null) {
                codes.add(DiscountManager.getInstance().code);
            }
            return CartRequests.checkout(context, CartRequests.create(context, orderAttributes, accessToken, codes));
        }, listener);
    }
}
