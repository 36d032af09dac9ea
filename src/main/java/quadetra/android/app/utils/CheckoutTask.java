package quadetra.android.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.tasks.CheckoutCreateTask;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * Makes the signed-in customer's checkout: a shop cart of the app's cart for the customer's
 * access token, kept in SDKUtility (getCart). The listener gets the cart or the shop's message.
 */
public class CheckoutTask {

    public void start(SDKUtility sdkUtility, Activity activity, ArrayList<IntegrationsModel> integrations,
                      HashMap<String, String> orderAttributes, String accessToken, OnTaskCompleteListener listener) {
        new CheckoutCreateTask(-1, null, activity, integrations, orderAttributes, accessToken, listener).start();
    }
}
