package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import ecommerce.plobalapps.shopify.data.model.CartApi;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * Makes the checkout again on the app's current cart lines in place of an earlier one
 * (checkoutId): for the customer (the access token, or the signed-in customer when customerId is
 * theirs), with the order attributes; keepDiscount "Y" carries the earlier checkout's applied
 * discount codes. It becomes SDKUtility.getCheckoutNew(); the listener gets the new cart or the
 * shop's message.
 */
public class CreateCartCheckoutTask {

    private final Context context;
    private final String customerId;
    private final String accessToken;
    private final HashMap<String, String> orderAttributes;
    private final String checkoutId;
    private final String keepDiscount;
    private final OnTaskCompleteListener listener;

    public CreateCartCheckoutTask(int requestCode, Object extra, Context context, String customerId, String accessToken,
                                  ArrayList<IntegrationsModel> integrations, HashMap<String, String> orderAttributes,
                                  String checkoutId, String keepDiscount, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.customerId = customerId;
        this.accessToken = accessToken;
        this.orderAttributes = orderAttributes;
        this.checkoutId = checkoutId;
        this.keepDiscount = keepDiscount;
        this.listener = listener;
    }

    public void start() {
        CartRequests.run(() -> {
            SDKUtility.getInstance(context);
            CustomerModel customer = SDKUtility.getCustomer();
            String token = accessToken;
            if (TextUtils.isEmpty(token) && customer != null && TextUtils.equals(customer.id, customerId)) {
                token = customer.accessToken;
            }
            CartApi earlier = TextUtils.isEmpty(checkoutId) ? null : CartRequests.read(checkoutId);
            boolean keep = "Y".equalsIgnoreCase(keepDiscount) && earlier != null;
            List<String> codes = keep ? CartRequests.applicableCodes(earlier) : new ArrayList<>();
            return CartRequests.checkout(context, CartRequests.create(context, orderAttributes, token, codes));
        }, listener);
    }
}
