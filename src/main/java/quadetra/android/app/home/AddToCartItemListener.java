/*
 * Turns a finished task whose ShoppingCartItem result should be added to the cart into a service 9
 * request sent through WishListFragment. The bundle carries the add tag, the favorite feature name
 * and the item, so onAddToCartResult treats the reply as an add. A failed task dismisses the
 * fragment's loading dialog if it is showing.
 */
package quadetra.android.app.home;

import android.os.Bundle;

import quadetra.android.app.R;

import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.ShoppingCartItem;

class AddToCartItemListener implements OnTaskCompleteListener {
    final WishListFragment fragment;

    AddToCartItemListener(WishListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onTaskCompleted(Object data)
    {
        // Null or non-cart results are dropped without a request.
        if(data != null && (data instanceof ShoppingCartItem))
        {
            ShoppingCartItem shoppingCartItem = (ShoppingCartItem)data;
            Bundle bundle = new Bundle();
            bundle.putString("TAG", fragment.getString(R.string.add));
            bundle.putString(fragment.getString(R.string.tag_analytics_feature_name), fragment.getString(R.string.tag_analytics_favorite));
            bundle.putParcelable(fragment.getString(R.string.cart_item), shoppingCartItem);
            fragment.sendServiceRequest(9, bundle);
        }
    }

    @Override
    public void onTaskFailed(Object data)
    {
        // loadingDialog is null until the fragment's onCreateView has run, hence the guard.
        if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing())
            fragment.loadingDialog.dismiss();
    }
}
