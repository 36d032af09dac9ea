package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import ecommerce.plobalapps.shopify.data.model.CheckoutApi;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import quadetra.android.app.R;

/**
 * The checkout's shipping rates: TAG list answers the rates offered for the checkout's address
 * (List of CheckoutApi.SelectedOption); TAG set_shipping_charge chooses the rate given as data
 * and answers the updated checkout. The checkout (SDKUtility.getCheckoutNew) follows both.
 */
public class ApiTask {

    private final Context context;
    private final String tag;
    private final Object data;
    private final OnTaskCompleteListener listener;

    public ApiTask(int requestCode, Object extra, Context context, String tag, Object data, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.tag = tag;
        this.data = data;
        this.listener = listener;
    }

    public void execute() {
        CartRequests.run(() -> {
            if (tag.equals(context.getString(R.string.set_shipping_charge))) {
                return CartRequests.selectDeliveryOption(context, ((CheckoutApi.SelectedOption) data).getHandle());
            }
            return CartRequests.readDelivery(context).getAvailableShippingRates().getShippingRates();
        }, listener);
    }

    public void start() {
        execute();
    }
}
