package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;

import privaza.android.baselib.listeners.OnTaskCompleteListener;
import quadetra.android.app.R;

/**
 * Goes on with a card payment the checkout held back (CheckoutError.paymentData: the card as
 * JSON): the order is placed as ApiTask2 does; the listener gets the checkout, or the message.
 */
public class CreditCardPaymentTask {

    private final Context context;
    private final String paymentData;
    private final OnTaskCompleteListener listener;

    public CreditCardPaymentTask(Context context, String paymentData, String tag, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.paymentData = paymentData;
        this.listener = listener;
    }

    public void start() {
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.tag_model_json), paymentData);
        new ApiTask2(-1, null, context, bundle, null, listener).execute();
    }
}
