package ecommerce.plobalapps.shopify.tasks;

import java.util.Collections;

import ecommerce.plobalapps.shopify.model.discount.DiscountManager;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import quadetra.android.app.R;

/**
 * Puts the shipping address and the buyer's email on the checkout (email "login": the signed-in
 * customer's), making the checkout from the app's cart (with the applied discount code) when there is none; the listener gets the checkout, now with the rates offered for the address.
 */
public class SubmitCheckoutTask {

    private final Context context;
    private final AddressModel address;
    private final String email;
    private final HashMap<String, String> attributes;
    private final OnTaskCompleteListener listener;

    public SubmitCheckoutTask(int requestCode, Object extra, Context context, AddressModel address, String email,
                              ArrayList<IntegrationsModel> integrations, HashMap<String, String> attributes, String token,
                              String paymentNameSubmitted, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.address = address;
        this.email = email;
        this.attributes = attributes;
        this.listener = listener;
    }

    public void start() {
        CartRequests.run(() -> {
            CustomerModel customer = SDKUtility.getCustomer();
            String buyer = context.getString(R.string.login).equals(email) ? (customer == null ? null : customer.email) : email;
            if (SDKUtility.getInstance(context).getCheckoutNew() == null) {
                // None yet (or dropped to be made again): a new checkout of the app's cart.
                CartRequests.checkout(context, CartRequests.create(context, attributes, customer == null ? null : customer.accessToken,
                        DiscountManager.getAppliedDiscount() == null ? null : Collections.singletonList(DiscountManager.getInstance().code)));
            }
            return CartRequests.setDeliveryAddress(context, address, buyer);
        }, listener);
    }
}
