package quadetra.android.app.activities

import android.app.AlertDialog
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import quadetra.android.app.R
import quadetra.android.app.utils.AnalyticsLogger
import quadetra.android.app.utils.CartRepository
import quadetra.android.app.binding.SinglePageCheckoutBindingBase
import quadetra.android.app.home.OrderConfirmationFragment
import com.google.gson.Gson
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.storefront.model.CheckoutModel.GiftCardInfo
import ecommerce.plobalapps.shopify.storefront.model.LocalDiscount
import org.json.JSONObject
import privaza.android.baselib.utils.DataLoader
import privaza.android.baselib.utils.DebugLogger
import privaza.android.baselib.listeners.OnCartUpdateListener
import privaza.android.baselib.customView.FlowLayout
import privaza.android.baselib.model.GiftCard
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.PaymentOptionsModel

class SinglePageCheckoutActivity : BaseActivity(), CartRepository, OnCartUpdateListener {
    companion object

    private lateinit var dataLoader: DataLoader
    private var orderId = ""
    private var isFromBuyNow = false
    private var guestEmail = ""

    private lateinit var orderItems: ArrayList<OrderDetailsItemModel>
    private lateinit var binding: SinglePageCheckoutBindingBase
    private var isCouponApplied = false
    private var couponCode: String? = null
    private var sdkUtility: SDKUtility? = null
    private var isCouponApplied2 = false
    private var behaviourMap: HashMap<String, String?>? = null
    private var lastMessage: String? = null
    private var isCheckoutActive = true
    private var paymentsOrderId = ""

    private var selectedPaymentOption: PaymentOptionsModel? = null
    private var cardDetails: JSONObject? = null
    private var isLoading: Boolean = false
    private var cardDetails2: com.shopify.buy3.d_2? = null

    private var alertDialog: AlertDialog? = null
    private var errorMessage: ArrayList<String?>? = null
    private var bottomSheet: com.google.android.material.bottomsheet.a_2? = null

    /**
     * Rebuilds the order summary rows, gift card chips and coupon state from the checkout bundle.
     * It keeps a running total that is shown only when the bundle carries no total price.
     */
    private fun displayOrderDetails() {

        updateCheckoutSummary()
        AnalyticsLogger.logEvent("SinglePageCheckoutActivitydisplayOrderDetails")

        val bundle = sdkUtility!!.orderDetailsFromCheckOut
        // A bundle without the order-details list throws here instead of showing an empty summary.
        val orderItems = bundle.getParcelableArrayList<OrderDetailsItemModel>(resources.getString(R.string.cart_order_details))!!

        val discountAllocations = sdkUtility!!.checkoutNew.discountAllocations

        // With no items, the rows, gift card chips and total from the previous call stay on
        // screen.
        if (orderItems.size != 0) {

            if(sdkUtility!!.checkoutNew != null){

                // A positive amount due needs a payment method. Zero or less counts as a free
                // order, and the credit card option then says no payment is required.
                if(sdkUtility!!.checkoutNew.paymentDue.toDouble() > 0){
                    binding.freeOrderRateLayout.visibility = View.GONE
                    if (cardDetails != null && cardDetails!!.has("number")) {
                        val cardNumber = cardDetails!!.getString("number")
                        binding.paymentNameTextView.text = AnalyticsTracker.formatCardNumber(cardNumber)
                    } else {
                        binding.paymentCardEditImage.visibility = View.GONE
                        binding.paymentAddImage.visibility = View.VISIBLE
                        binding.paymentNameTextView.text = getString(R.string.add_payment_info)

                    }
                }else if(selectedPaymentOption != null){
                    if(selectedPaymentOption!!.id.equals(getString(R.string.credit_card), ignoreCase = true)){
                        binding.creditCardBillingSameShippingLayout.visibility = View.GONE
                        binding.billingAddress.visibility = View.GONE
                        binding.paymentCardEditImage.visibility = View.GONE
                        binding.paymentAddImage.visibility = View.GONE
                        binding.paymentNameTextView.text = getString(R.string.order_free_payment_not_required)
                    }else{
                        binding.freeOrderRateLayout.visibility = View.VISIBLE
                    }
                }
            }

            // Cleared first so that calling this again after a cart change does not duplicate rows
            // or chips.
            binding.summaryOrderItemsLayout.removeAllViews()
            binding.giftCardFlowLayout.removeAllViews()
            val gson = Gson()
            var calculatedTotal = 0.0f
            var giftCardCount = 0
            // The discount found for one item stays in effect for the items after it
            var discount: LocalDiscount? = null
            for (model in orderItems) {
                DebugLogger.debugLog("OrderItemDetail", model.name)
                val entryItem = layoutInflater.inflate(R.layout.order_details_item, null)
                var giftCard: GiftCardInfo? = null
                var itemName: String? = null
                if (model.id != null) {
                    if (model.id == getString(R.string.tag_gift_card)) {
                        // For gift card rows, the name field carries the gift card as JSON rather
                        // than a display name.
                        giftCard = gson.fromJson(model.name, GiftCardInfo::class.java)
                        OrderConfirmationFragment.giftCardList.add(GiftCard(giftCard.amountUsed.toString(), giftCard.balance.toString(), giftCard.id, giftCard.lastCharacters))
                        itemName = getString(R.string.msg_offer_title_gift) + " : ****" + giftCard.lastCharacters
                    } else if (model.id.equals(getString(R.string.tag_discount_coupon), ignoreCase = true)) {
                        // Discount rows also carry their data as JSON in the name field.
                        discount = gson.fromJson(model.name, LocalDiscount::class.java)
                        itemName = getString(R.string.discount)
                    } else if (model.id.equals(getString(R.string.tag_shipping_rate), ignoreCase = true)) {
                        itemName = model.getName();
                    }

                    // Falls back to the SDK's local discount until a discount row is found. Once
                    // one is known, every later identified row adds all line-item discount
                    // allocations to the confirmation list.
                    if (discount == null && sdkUtility!!.localDiscount != null) {
                        discount = sdkUtility!!.localDiscount
                    } else if (sdkUtility!!.checkoutNew.lineItems.size > 0) {
                        val lineItemCount = sdkUtility!!.checkoutNew.lineItems.size
                        for (i in 0 until lineItemCount) {
                            OrderConfirmationFragment.discountAllocationList.addAll(sdkUtility!!.checkoutNew.lineItems[i].discountAllocations!!)
                        }
                    }

                } else { //Price tax items which does not have any identifier
                    // Rows without an id always show their own name.
                    itemName = if (TextUtils.isEmpty(null)) model.getName() else null
                }


                val title = entryItem.findViewById<TextView>(R.id.order_details_item_name_textview)
                val price = entryItem.findViewById<TextView>(R.id.order_details_item_value_textview)
                val priceValue = model.getAmount()

                var isDiscountAdded = false
                title.text  = itemName
                // A zero shipping rate is labelled as free instead of showing a zero price.
                if (model.id != null && model.id.equals(getString(R.string.tag_shipping_rate), ignoreCase = true) &&
                        priceValue == 0.0f) {
                    price.text = resources.getString(R.string.label_free)
                    price.setTextColor(resources.getColor(R.color.green))
                } else {
                    var priceV = AnalyticsTracker.formatPrice(model.getAmount().toString())
                    // Rows with isAdd false are deductions: they get a minus prefix, are shown in
                    // green and are subtracted from the total.
                    if (!model.isAdd) {
                        priceV = "- " + priceV
                        price.setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
                    }
                    price.text = priceV
                }

                // When the checkout has discount allocations, the shipping row is shown net of the
                // first allocation. For example, shipping 10.00 less 4.00 shows 6.00, while
                // shipping 10.00 less 12.00 gives -2.00 and is shown as free.
                if (discountAllocations != null && discountAllocations.size > 0) {
                    if (model.id != null && model.id == getString(R.string.tag_shipping_rate)) {
                        val shippingPrice = model.getAmount()
                        val amount = discountAllocations[0].amount
                        val totalPrice = shippingPrice - amount!!.toFloat()
                        price.text = AnalyticsTracker.formatPrice(totalPrice.toString())
                        if(totalPrice <=  0.0f){
                            price.setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
                            price.text = resources.getString(R.string.label_free)
                        }

                        // Marks the net shipping as already counted, so the gross amount is not
                        // added again below.
                        isDiscountAdded = true
                        if (model.isAdd) {
                            calculatedTotal += totalPrice
                        } else {
                            calculatedTotal -= totalPrice
                        }
                    }
                }

                // For example, a 50.00 subtotal, a 5.00 deduction and 10.00 shipping with no
                // allocations give 55.00.
                if (!isDiscountAdded) {
                    if (model.isAdd) {
                        calculatedTotal += model.getAmount()
                    } else {
                        calculatedTotal -= model.getAmount()
                    }
                }

                if (giftCard != null) {
                    binding.giftCardFlowLayout.visibility = View.VISIBLE
                    giftCardCount++
                    val giftCardItem = layoutInflater.inflate(R.layout.payment_options_gift_card_item_flow_layout, null)
                    val giftCardCodeTV = giftCardItem.findViewById<TextView>(R.id.payment_options_gift_name)
                    val closeButton = giftCardItem.findViewById<ImageView>(R.id.payment_options_gift_remove_iv)
                    closeButton.setColorFilter(ContextCompat.getColor(applicationContext, R.color.green))
                    giftCardCodeTV.text = "****" + giftCard.lastCharacters
                    val closeLayout = giftCardItem.findViewById<RelativeLayout>(R.id.payment_options_gift_remove)

                    // Removing a gift card needs a connection; offline, only a toast is shown.
                    closeLayout.setOnClickListener { v: View? ->
                        if (connectivity.isConnected) {
                            // Passes the row's name, which for gift cards is the JSON string
                            // parsed above.
                            showRemoveGiftCardWarning(model.getName())
                        } else {
                            showToast(getString(R.string.check_internet))
                        }
                    }


                    val layoutParams = FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val margin = resources.getDimension(R.dimen.top_margin_10).toInt()
                    layoutParams.rightMargin = margin
                    giftCardItem.layoutParams = layoutParams
                    binding.giftCardFlowLayout.addView(giftCardItem)
                }

                // Runs for every row, so the coupon views end in the state set for the last row. A
                // missing, empty or zero discount shows the coupon entry field instead.
                if (discount != null && discount!!.amount.length > 0 && discount!!.amount.toDouble() > 0) {
                    binding.couponCodeText.visibility = View.GONE
                    binding.appliedCouponLayout.visibility = View.VISIBLE
                    binding.couponSelectImage.visibility = View.VISIBLE
                    couponCode = discount!!.code
                    // The mobile discount tag from preferences is stripped from the displayed code
                    // only. An empty tag leaves the code as it is.
                    val mobileTag = mainSharedPreferences.getString(getString(R.string.tag_mobile_discount), "")!!
                    if (!TextUtils.isEmpty(mobileTag) && couponCode!!.contains(mobileTag)) {
                        couponCode = couponCode!!.replace(mobileTag, "")
                    }

                    val applyOrRemoveText: Spanned
                    applyOrRemoveText = Html.fromHtml("<font color=\"#0099cc\">" + couponCode + "</font> " + getString(R.string.msg_discount_applied) + "</font>")
                    binding.appliedCouponCodeText.text = applyOrRemoveText
                    val amount = AnalyticsTracker.formatPrice(discount!!.amount)
                    // The message is used as a format string only when it contains a placeholder.
                    // Otherwise, the amount is appended after a space.
                    if (getString(R.string.msg_coupon_code_applied_message).contains('%')) {
                        val message = getString(R.string.msg_coupon_code_applied_message, amount)
                        binding.appliedCouponSuccessStatusText.text = String.format(message)
                    } else {
                        binding.appliedCouponSuccessStatusText.text = getString(R.string.msg_coupon_code_applied_message) + " " + amount
                    }
                    // The tag keeps the code without the mobile tag stripped, unlike the text
                    // shown.
                    binding.couponSelectImage.tag = discount!!.code
                } else {
                    couponCode = ""
                    binding.couponCodeText.visibility = View.VISIBLE
                    binding.appliedCouponLayout.visibility = View.GONE
                    binding.couponSelectImage.visibility = View.GONE
                }


                binding.summaryOrderItemsLayout.addView(entryItem)
            }

            // The add-gift-card tile is appended only after at least one gift card chip exists.
            // With none, the whole flow layout is hidden.
            if (giftCardCount == 0) {
                binding.giftCardFlowLayout.visibility = View.GONE
            } else {
                val giftView = layoutInflater.inflate(R.layout.payment_options_gift_card_add_sing, null)
                giftView.setOnClickListener {
                    showGiftCouponDialog()
                }
                val blankLL = resources.getDimension(R.dimen.top_margin_26).toInt()
                val giftViewLP = FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, blankLL)
                giftViewLP.rightMargin = 1
                giftView.layoutParams = giftViewLP
                binding.giftCardFlowLayout.addView(giftView)
            }

            // The total from the bundle takes precedence. The locally calculated total is shown
            // only when the bundle has none.
            if (bundle.containsKey(getString(R.string.total_price))) {
                binding.summaryOrderTotalValueText.text = AnalyticsTracker.formatPrice(bundle.getString(getString(R.string.total_price)))
            } else {
                binding.summaryOrderTotalValueText.text = AnalyticsTracker.formatPrice(calculatedTotal.toString())
            }
        }
    }

}
