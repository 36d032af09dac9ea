package ecommerce.plobalapps.shopify.helpers;

import android.content.Context;

import ecommerce.plobalapps.shopify.services.LocalStore;

/**
 * The shopper's wishlist on the device.
 */
public class WishListManager {

    private final Context context;

    public WishListManager(Context context) {
        this.context = context;
    }

    /** Empties the wishlist. */
    public void reset() {
        LocalStore.getInstance(context).clearWishList();
    }
}
