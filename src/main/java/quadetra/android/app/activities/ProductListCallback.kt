/*
 * Fills in the titles of cart line items from fetched product models, then shows the items in the
 * checkout summary list. Each model is compared with every item after the Shopify product-id
 * prefix is removed from the item's productId. So an id made of that prefix followed by 123
 * matches a product_id of "123". On success or failure alike, the list is made visible with a new
 * CheckoutItemAdapter over the same items.
 */
package quadetra.android.app.activities

import android.view.View
import ecommerce.plobalapps.shopify.data.model.CartLineItem
import privaza.android.baselib.listeners.OnTaskCompleteListener
import privaza.android.baselib.model.ProductModel

class ProductListCallback(private val items: List<CartLineItem>, private val activity: SinglePageCheckoutActivity) : OnTaskCompleteListener {
    override fun onTaskCompleted(response: Any) {
        val productModels = response as ArrayList<ProductModel>
        for (model in productModels) {
            for (item in items) {
                var productId = item.productId
                if (productId.contains("gid://shopify/Product/")) productId = productId.replace("gid://shopify/Product/", "")
                // This is an exact text comparison; items with no matching model keep the title
                // they already had.
                if (model.product_id.equals(productId)) {
                    item.title = model.title
                    // Goes on past the first item with this product, so a second line item for the
                    // same product (another variant) takes the title too.
                }
            }
        }
        activity.binding!!.summaryLineItemList.visibility = View.VISIBLE
        activity.binding!!.summaryLineItemList.adapter = SinglePageCheckoutActivity.CheckoutItemAdapter(activity.applicationContext, items)
    }

    /**
     * On failure, the items are shown without any title update.
     */
    override fun onTaskFailed(response: Any) {
        activity.binding!!.summaryLineItemList.visibility = View.VISIBLE
        activity.binding!!.summaryLineItemList.adapter = SinglePageCheckoutActivity.CheckoutItemAdapter(activity.applicationContext, items)
    }
}
