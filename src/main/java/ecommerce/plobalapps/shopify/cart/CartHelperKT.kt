package ecommerce.plobalapps.shopify.cart

import android.content.Context
import ecommerce.plobalapps.shopify.services.LocalStore
import privaza.android.baselib.model.ShoppingCartItem

/**
 * Finds lines of the shopper's cart (kept by the data service in LocalStore).
 */
class CartHelperKT(private val context: Context) {

    /** The cart line of this variant whose line properties equal these (none counts as empty), or null. */
    fun findCartItem(variantId: String?, properties: LinkedHashMap<String, String>?): ShoppingCartItem? {
        val wanted = properties ?: LinkedHashMap()
        return LocalStore.getInstance(context).cartItems.firstOrNull {
            it.variant_id == variantId && (it.customAttributes ?: LinkedHashMap()) == wanted
        }
    }
}
