package ecommerce.plobalapps.shopify.data.model

import privaza.android.baselib.model.ImageInfo
import java.math.BigDecimal

/**
 * One line of a cart, checkout or order: the product variant bought, how many, at what price,
 * with the custom attributes the shopper gave it.
 */
class CartLineItem {
    var id: String? = null
    var productId: String = ""
    var variantId: String = ""
    var title: String = ""
    var variantTitle: String = ""
    var quantity: Int = 0
    var price: BigDecimal? = null
    var attributes: Map<String, String> = LinkedHashMap()
    var image: ImageInfo = ImageInfo()
    var discountLineItem: List<CheckoutApi.DiscountAllocation> = ArrayList()
}
