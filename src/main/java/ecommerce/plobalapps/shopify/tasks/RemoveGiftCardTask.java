package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.storefront.model.CheckoutModel;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import quadetra.android.app.R;

/**
 * Takes a gift card off the checkout: bundle tag_model_json is the applied card (GiftCardInfo
 * JSON). The listener gets the updated cart, or the shop's message.
 */
public class RemoveGiftCardTask {

    private final Context context;
    private final Bundle bundle;
    private final OnTaskCompleteListener listener;

    public RemoveGiftCardTask(int requestCode, Object extra, Context context, Bundle bundle, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.bundle = bundle;
        this.listener = listener;
    }

    public void execute() {
        CartRequests.run(() -> {
            CheckoutModel.GiftCardInfo card = new Gson().fromJson(
                    bundle.getString(context.getString(R.string.tag_model_json)), CheckoutModel.GiftCardInfo.class);
            return CartRequests.removeGiftCard(context, CartRequests.checkoutCart(context).id, card.getId());
        }, listener);
    }
}
