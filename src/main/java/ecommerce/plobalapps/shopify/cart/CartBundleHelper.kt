package ecommerce.plobalapps.shopify.cart

import android.app.Activity
import android.os.Bundle
import privaza.android.baselib.model.ShoppingCartItem
import quadetra.android.app.R

/**
 * Completes the Bundle of a cart request (data service code 9): the line's properties and the line
 * itself under the "cart_item" key.
 */
class CartBundleHelper private constructor() {

    companion object {
        private val instance = CartBundleHelper()

        @JvmStatic
        fun getInstance(): CartBundleHelper = instance
    }

    /** Sets the line properties (null keeps the item's own) and puts the item into bundle, which it returns. */
    fun buildCartBundle(activity: Activity, properties: LinkedHashMap<String, String>?, item: ShoppingCartItem, bundle: Bundle): Bundle {
        if (properties != null) {
            item.customAttributes = properties
        }
        bundle.putParcelable(activity.getString(R.string.cart_item), item)
        return bundle
    }
}
