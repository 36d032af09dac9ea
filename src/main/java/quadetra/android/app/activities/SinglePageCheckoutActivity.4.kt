package quadetra.android.app.activities

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import quadetra.android.app.R
import quadetra.android.app.interfaces.CartRepository
import quadetra.android.app.binding.SinglePageCheckoutBindingBase
import com.shopify.buy3.d_2
import ecommerce.plobalapps.shopify.checkout.data.DiscountManager
import privaza.android.baselib.helpers.CartHelper
import privaza.android.baselib.helpers.DebugLogger
import privaza.android.baselib.listeners.OnCartUpdateListener
import privaza.android.baselib.model.OrderDetailsItemModel

class SinglePageCheckoutActivity : BaseActivity(), CartRepository, OnCartUpdateListener {

    private var cardDetails2: d_2? = null
    private var isCouponApplied2 = false
    private var paymentAmount = 0f
    var isFromBuyNow: Boolean = false
    private var couponCode: String = ""
    private var orderDetailsItemList: ArrayList<OrderDetailsItemModel>? = null
    private var binding: SinglePageCheckoutBindingBase? = null

    private var apiHelper: CartHelper? = null

    private fun populateItemList() {
        // Buy-now shows only the current item; otherwise the whole cart is listed
        val itemList = if (isFromBuyNow) {
            arrayListOf(apiHelper!!.currentItem())
        } else {
            apiHelper!!.cartItems()
        }
        // When the list is empty the list view keeps its current visibility and adapter.
        if (itemList.size > 0) {
            binding!!.summaryLineItemList.visibility = View.VISIBLE
            binding!!.summaryLineItemList.adapter = CartAdapter(applicationContext, itemList)
        }
        // The plural title is used only above one item, so zero and one both take the singular
        // string.
        if (itemList.size > 1) {
            binding!!.summaryLineItemTitleText.text =
                String.format(getString(R.string.msg_items_count_normal), itemList.size)
        } else {
            binding!!.summaryLineItemTitleText.text =
                String.format(getString(R.string.msg_item_count_normal), itemList.size)
        }
    }

    private fun populateOrderSummary() {
        // With no summary rows the layout, totals and coupon views are left exactly as they were.
        if (orderDetailsItemList == null || orderDetailsItemList!!.size == 0) {
            return
        }
        binding!!.orderSummaryLayout.visibility = View.VISIBLE
        // Rows and total are rebuilt from scratch, so calling this again shows no duplicate rows
        // and adds nothing twice.
        binding!!.summaryOrderItemsLayout.removeAllViews()
        paymentAmount = 0f;
        var itemCount = 0;
        while (itemCount < orderDetailsItemList!!.size) {
            val currentItem = orderDetailsItemList!![itemCount]
            val rowView =
                    layoutInflater.inflate(R.layout.order_details_item, null)
            val rowTextView = rowView.findViewById(R.id.order_details_item_name_textview) as TextView
            val valueTextView =
                    rowView.findViewById(R.id.order_details_item_value_textview) as TextView
            val itemName = currentItem.name
            val itemValue = currentItem.amount
            rowTextView.setText(itemName)
            DebugLogger.log("RowName", itemName + "..." + itemValue)
            // The name match ignores case. A zero shipping charge shows the free label instead of
            // a formatted zero.
            if (itemName.equals(getString(R.string.shipping_charges), true) && itemValue == 0f) {
                valueTextView.setText(getString(R.string.label_free))
                valueTextView.setTextColor(resources.getColor(R.color.green))
            } else {
                valueTextView.setText(
                        AnalyticsTracker.formatPrice(currentItem.amount.toString())
                )
            }
            // The sign comes from isAdd: a 50 subtotal added and a 5 discount subtracted gives a
            // total of 45.
            if (currentItem.isAdd) {
                paymentAmount += currentItem.amount
            } else {
                paymentAmount -= currentItem.amount
            }
            binding!!.summaryOrderItemsLayout.addView(rowView)
            itemCount++;
        }

        val discount = DiscountManager.discount
        // The discount block shows only when the discount is applicable, has a non-empty code and
        // is above zero. Otherwise the coupon code is cleared.
        if (discount != null &&
                discount.applicable &&
                discount.code.isNotEmpty() &&
                discount.amount.toDouble() > 0) {
            binding!!.summaryDiscountLayout!!.visibility = View.VISIBLE

            binding!!.couponCodeText.visibility = View.GONE
            binding!!.appliedCouponLayout.visibility = View.VISIBLE
            binding!!.couponSelectImage.visibility = View.VISIBLE

            couponCode = discount.code

            val prefix = mainSharedPreferences.getString(getString(R.string.tag_mobile_discount),
                    "")!!

            if (!TextUtils.isEmpty(prefix)) {

                if (couponCode.contains(prefix)) {
                    // replace removes every occurrence of the prefix, not only a leading one.
                    couponCode = couponCode.replace(prefix,
                            "")
                }
            }
            binding!!.appliedCouponCodeText.setText(
                    Html.fromHtml(
                            "<font color=\"#0099cc\">${TextUtils.htmlEncode(couponCode)}</font> " +
                                    "${getString(R.string.msg_discount_applied)}</font>"
                    )
            )
            val amount = AnalyticsTracker.formatPrice(discount.amount)
            val message = getString(R.string.msg_coupon_code_applied_message)
            // Strings with a placeholder take the amount as an argument. Others get it appended
            // after a space.
            if (message.contains('%')) {
                binding!!.appliedCouponSuccessStatusText.text = String.format(
                        getString(R.string.msg_coupon_code_applied_message,
                                amount)
                )
            } else {
                binding!!.appliedCouponSuccessStatusText.text =
                        getString(R.string.msg_coupon_code_applied_message) + " " +
                                amount
            }
            // The tag keeps the full code, including any stripped prefix.
            binding!!.couponSelectImage.tag = discount.code

        } else {
            couponCode = ""
            binding!!.summaryDiscountLayout!!.visibility = View.GONE

            binding!!.couponCodeText.visibility = View.VISIBLE
            binding!!.appliedCouponLayout.visibility = View.GONE
            binding!!.couponSelectImage.visibility = View.GONE
        }
        DebugLogger.log("OrderItemTotal", paymentAmount.toString() + "...")
        binding!!.summaryOrderTotalValueText.text =
                AnalyticsTracker.formatPrice(paymentAmount.toString())
        // The status bar shows the same total as the summary.
        binding!!.statusBarTotalText.text =
                AnalyticsTracker.formatPrice(paymentAmount.toString())
    }

    companion object

}
