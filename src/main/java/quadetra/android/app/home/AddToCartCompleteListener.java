/*
 * Turns a finished task whose result is a ShoppingCartItem into a cart-add request for the
 * favorites screen. The item is packed into a Bundle with the add tag and the favorite feature
 * name, then sent through the fragment as service 9, whose reply reaches the fragment's
 * onAddToCartResult.
 */
package quadetra.android.app.home;

import android.os.Bundle;

import quadetra.android.app.R;

import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.ShoppingCartItem;

class AddToCartCompleteListener implements OnTaskCompleteListener {
    final WishListFragment fragment;

    AddToCartCompleteListener(WishListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onTaskCompleted(Object data)
    {
        // Any other result, null included, sends nothing.
        if(data != null && (data instanceof ShoppingCartItem))
        {
            ShoppingCartItem shoppingCartItem = (ShoppingCartItem)data;
            Bundle bundle = new Bundle();
            bundle.putString("TAG", this.fragment.getString(R.string.add));
            bundle.putString(this.fragment.getString(R.string.tag_analytics_feature_name), this.fragment.getString(R.string.tag_analytics_favorite));
            bundle.putParcelable(this.fragment.getString(R.string.cart_item), shoppingCartItem);
            this.fragment.sendServiceRequest(9, bundle);
        }
    }

    /**
     * A failed task is ignored here, so any dialog the caller opened stays as it is.
     */
    @Override
    public void onTaskFailed(Object data)
    {
    }
}
