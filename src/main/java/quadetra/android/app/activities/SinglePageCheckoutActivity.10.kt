package quadetra.android.app.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import quadetra.android.app.R
import quadetra.android.app.binding.SinglePageCheckoutBindingBase
import quadetra.android.app.utils.AnalyticsLogger
import quadetra.android.app.utils.AppConfig
import quadetra.android.app.utils.CartRepository
import com.shopify.buy3.d_2
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.data.model.CheckoutError
import ecommerce.plobalapps.shopify.tasks.CreditCardPaymentTask
import org.json.JSONArray
import privaza.android.baselib.listeners.OnCartUpdateListener
import privaza.android.baselib.listeners.OnTaskCompleteListener
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.utils.AppConfigHolder
import privaza.android.baselib.utils.CartHelper
import privaza.android.baselib.utils.ErrorConstants
import privaza.android.baselib.utils.ErrorReportTask

class SinglePageCheckoutActivity : BaseActivity(),
    CartRepository, OnCartUpdateListener {

    private var sdkUtility: SDKUtility? = null
    private var listener: CartRepository? = null

    private var selectedAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var selectedPaymentOption: PaymentOptionsModel? = null

    private var isShippingRequired = false
    private var isCouponApplied = false
    private var productLoader: AppConfig? = null
    private var cardDetails2: d_2? = null
    private var lastMessage: String? = null
    private var isLoading = false
    private var isAddressSelected = false
    private var _binding: SinglePageCheckoutBindingBase? = null
    private var isPaymentSelected = false
    private var paymentAmount = 0.0f
    private var isFromBuyNow = false
    private var apiHelper: CartHelper? = null
    private var guestEmail: String? = ""

    val binding: SinglePageCheckoutBindingBase?
        get() = _binding

    private fun submitCreditCardPayment(response: Any) {
        // Throws ClassCastException if response is not a CheckoutError.
        val checkoutError = response as CheckoutError
        val api = CreditCardPaymentTask(
            this@SinglePageCheckoutActivity,
            checkoutError.paymentData,
            getString(R.string.credit_card),
            object : OnTaskCompleteListener {
                // Both callbacks reset the coupon flag and restore the confirm button before
                // anything else. A response that is neither CheckoutError nor String only gets
                // this UI reset.
                override fun onTaskCompleted(response: Any) {
                    isCouponApplied = false
                    binding!!.confirmButton.visibility = View.VISIBLE
                    binding!!.confirmProgressBar.visibility = View.INVISIBLE
                    if (response is CheckoutError) {
                        handleCheckoutError(response)
                    } else if (response is String) {
                        handlePaymentFailure(response)
                    }
                }

                override fun onTaskFailed(response: Any) {
                    isCouponApplied = false
                    binding!!.confirmButton.visibility = View.VISIBLE
                    binding!!.confirmProgressBar.visibility = View.INVISIBLE

                    if (response is CheckoutError) {
                        handleCheckoutError(response)
                    } else if (response is String) {
                        handlePaymentFailure(response)
                    }
                }
            }
        )
        api.start()
    }

    /**
     * The dialog appears only for a non-empty message. The analytics event is always sent, with an
     * empty Message when there is no text.
     */
    private fun handlePaymentFailure(error: Any?) {

        isCouponApplied = false
        _binding!!.confirmButton.visibility = View.VISIBLE
        _binding!!.confirmProgressBar.visibility = View.INVISIBLE

        val message = if (error != null && !TextUtils.isEmpty(error.toString())) {

            showMessageDialog(error.toString())

            error.toString()

        } else ""

        val params = mutableMapOf<String, Any?>(
            "Message" to message,
            "Type" to "Shopify Validation"
        )

        analyticsConfig.trackEvent("Credit Card Payment Failed", params)
    }

    /**
     * sdkUtility must be set before this runs, or the !! throws.
     */
    private fun openWebCheckout() {

        val intent = Intent(this, OnePageCheckoutActivity::class.java)
        intent.putExtra("payment_amount", paymentAmount)
        val b = Bundle()

        // Sets a process-wide flag that stays set after this activity is gone.
        AppConfigHolder.isFromBuyNow = isFromBuyNow
        analyticsConfig.trackPaymentInfo(
            sdkUtility!!.checkoutNew.checkout,
            selectedPaymentOption
        )

        // Guest extras are added only for a non-empty email, so a signed-in checkout carries no
        // guest flags.
        if (guestEmail != null && guestEmail != "") {

            b.putBoolean(getString(R.string.is_guest_login), true)
            b.putString(getString(R.string.guest_email), guestEmail)

        }

        b.putParcelable(getString(R.string.tag_payment_model), selectedPaymentOption as Parcelable?)
        b.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)

        // isFromBuyNow goes both into the EXTRA bundle and directly onto the intent, so readers of
        // either place see it.
        intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        intent.putExtra(getString(R.string.type), "checkout_type_webview")
        intent.putExtra("EXTRA", b)

        // The card_end extra is added only when d_2.a() returns a non-empty string.
        if (cardDetails2 != null && cardDetails2!!.a().length > 0) {

            val cvvText = getString(R.string.card_end)
            intent.putExtra(cvvText, cardDetails2!!.a())
        }

        // Without a separate billing address, the shipping address is sent as billing. This may be
        // null if none was selected.
        if (billingAddress != null) {

            intent.putExtra(
                getString(R.string.billing_address),
                billingAddress as Parcelable
            )

        } else {
            intent.putExtra(
                getString(R.string.billing_address),
                selectedAddress as Parcelable?
            )

        }

        intent.putExtra("FromNativeCheckout",true)

        startActivity(intent)
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }
    /**
     * The dialog cannot be dismissed by tapping outside it or by Back; only OK closes it. Any
     * exception while building or showing it is swallowed, so no dialog appears.
     */
    fun showMessageDialog(message: String) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivityshowDialogWithMessage")

            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.dialog_update_cart_alert))
            builder.setCancelable(false)
            builder.setMessage(message)
            builder.setPositiveButton(
                getString(R.string.Ok)
            ) { dialog, _ -> dialog.dismiss() }
            builder.create().show()
        } catch (t: Exception) {
        }
    }

    /**
     * Returns the rows in this order: subtotal, an optional linked/hidden product row, discount,
     * and an optional tax row. Returns null if anything outside the per-item loop throws. With an
     * empty cart it returns only a zero subtotal and a zero discount. All sums are Float, so
     * rounding error builds up across items.
     */
    fun buildOrderSummary(isDBN: Boolean, context: Context): ArrayList<OrderDetailsItemModel>? {
        try {
            var shoppingCartItems: ArrayList<ShoppingCartItem?>? = ArrayList()
            if (isDBN) {
                // In buy-now mode the summary covers only the single buy-now item. A null from
                // getBuyNowitem makes item1!! throw inside the loop, and the per-item catch
                // handles it.
                shoppingCartItems.add(apiHelper!!.getBuyNowitem())
            } else {
                shoppingCartItems = apiHelper!!.getCartItems()
            }

            val item: OrderDetailsItemModel
            val discountItem: OrderDetailsItemModel
            val orderUtility: Utility
            var totalPrice = 0.0f
            var totalOriginalPrice = 0.0f
            var totalDiscount = 0.0f
            var totalHiddenProductPrice = 0.0f
            var taxItem: OrderDetailsItemModel
            val modelArrayList = ArrayList<OrderDetailsItemModel>()
            modelArrayList.clear()
            item = OrderDetailsItemModel()
            discountItem = OrderDetailsItemModel()
            orderUtility = Utility.getInstance(applicationContext)

            taxItem = OrderDetailsItemModel()

            item.name = context.getString(R.string.sub_total_text)
            discountItem.name = context.getString(R.string.discount)
            taxItem.name = context.getString(R.string.tax_title)

            //define Discount item
            discountItem.isAdd = false
            item.isAdd = true
            taxItem.isAdd = true //amount to be added
            if (shoppingCartItems != null && shoppingCartItems.size > 0) {

                val instance = SDKUtility.getInstance(context)
                val checkout = instance.cart

                if (checkout != null && checkout.lineItems.size > 0) {

                    // Adds the discount allocations from every line of the SDK cart before any
                    // per-item discount is added on top.
                    for (aCheckout in checkout.lineItems) {

                        val discountAllocationList = aCheckout.discountAllocations
                        if (discountAllocationList != null) {
                            for (discountAllocation in discountAllocationList) {
                                val amount = discountAllocation.amount
                                totalDiscount += amount.toFloat()
                            }
                        }
                    }
                }

                for (item1 in shoppingCartItems) {
                    // Each item has its own try. A failing item is reported and skipped, but any
                    // amounts already added to the totals for it stay.
                    try {
                        val product = item1!!.product
                        // Only items whose product_type is null are priced here. Other items can
                        // add only their hiddenProductPrice.
                        if (product.product_type == null) {
                            val variant = orderUtility.getVariantByVariantId(item1.variant_id, product.variantList)
                            var discountAmount = 0.0f
                            val linePrice = item1.quantity * variant.price
                            totalPrice += linePrice
                            val lineOriginalPrice: Float
                            // The compare-at price counts only when it is above the selling price.
                            // Example: price 8, original 10, quantity 3 gives linePrice 24 and
                            // lineOriginalPrice 30.
                            if (variant.original_price > 0 && variant.original_price > variant.price) {
                                lineOriginalPrice = variant.original_price * item1.quantity
                            } else {
                                lineOriginalPrice = variant.price * item1.quantity
                            }
                            totalOriginalPrice += lineOriginalPrice


                            val customProperties: Map<String?, String?>? = item1.customAttributes
                            if (customProperties != null) {
                                //filter custom properties for excluded props
                                val excludedList = product.excludeProperties
                                val filteredProperties: MutableMap<String?, String?> =
                                    LinkedHashMap<String?, String?>()
                                if (excludedList != null && !TextUtils.isEmpty(excludedList)
                                ) {
                                    for ((key, value) in customProperties) {
                                        // excludeProperties is treated as a single key name,
                                        // compared ignoring case. All other properties are kept.
                                        if (!key.equals(excludedList, ignoreCase = true)) {
                                            filteredProperties.put(key, value)
                                        }
                                    }
                                } else {
                                    filteredProperties.putAll(customProperties)
                                }

                                try {
                                    //calculate price of linked products
                                    if (filteredProperties.containsKey("pa_linked_products")) {
                                        val linkedProduct = filteredProperties.get("pa_linked_products")
                                        // Expects a JSON array of objects with product_id, price
                                        // and qty. Example: price "5.00" and qty "2" add 10 to the
                                        // hidden total. A malformed value or a missing qty throws
                                        // into the catch below, which also skips the
                                        // line_item_discounted_amount check for this item.
                                        val list = JSONArray(linkedProduct)
                                        val len = list.length()
                                        for (i in 0..<len) {
                                            val data = list.getJSONObject(i)
                                            if (!TextUtils.isEmpty(data.getString("product_id")) && !data.isNull("price")) {
                                                val price = data.getString("price")
                                                val quantity = data.getString("qty")
                                                if (!TextUtils.isEmpty(price)) {
                                                    totalHiddenProductPrice += price.toFloat() * quantity.toFloat()
                                                }
                                            }
                                        }
                                    }

                                    if (filteredProperties.containsKey("line_item_discounted_amount")) {
                                        val lineItemDiscPrice =
                                            filteredProperties.get("line_item_discounted_amount")
                                        if (lineItemDiscPrice != null && !TextUtils.isEmpty(
                                                lineItemDiscPrice
                                            )
                                        ) {
                                            // The property holds a per-unit discount. Example:
                                            // "1.50" with quantity 4 gives 6.
                                            discountAmount =
                                                (lineItemDiscPrice.toFloat() * item1.quantity)
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                            }
                            // a line item discount wins over the compare-at price difference
                            if (discountAmount > 0) {
                                totalDiscount += discountAmount
                            } else {
                                if (lineOriginalPrice > linePrice) {
                                    totalDiscount += lineOriginalPrice - linePrice
                                }
                            }
                        } else if (product.hiddenProductPrice != null && item1.quantity > 0) {
                            //calculate hidden product price
                            val hiddenProductPrice = product.hiddenProductPrice
                            if (!TextUtils.isEmpty(hiddenProductPrice) && item1.quantity > 0) {
                                // A non-numeric hiddenProductPrice throws NumberFormatException,
                                // which the per-item catch reports.
                                totalHiddenProductPrice += hiddenProductPrice.toFloat() * item1.quantity
                            }
                        }
                    } catch (e: Exception) {
                        val err = ErrorReportTask(
                            context,
                            e,
                            AppConfigHolder.currencySettings.app_id,
                            "",
                            javaClass.simpleName
                        )
                        err.execute()
                    }
                }

                // The subtotal shows the higher of the original and charged totals, so the
                // discount row brings it down to the charged total. Example: 30 and 24 show 30,
                // with a discount of 6.
                item.amount = if (totalOriginalPrice > totalPrice) totalOriginalPrice else totalPrice
                discountItem.amount = totalDiscount
                modelArrayList.add(item)
                if (totalHiddenProductPrice > 0.0f) {
                    val model = OrderDetailsItemModel()
                    model.name = context.getString(R.string.total_price_cart_item)
                    model.isAdd = true
                    model.amount = totalHiddenProductPrice
                    modelArrayList.add(model)
                }

                modelArrayList.add(discountItem)

                try {
                    val sdkUtility = SDKUtility.getInstance(context)
                    var taxAmount = 0.0f
                    if (sdkUtility.cart != null) {
                        val taxValue = sdkUtility.cart.totalTaxAmount
                        // Tax gets a row only when it is positive. Any failure reading it just
                        // leaves the row out.
                        if (taxValue.toFloat() > 0) taxAmount = taxValue.toFloat()
                    }
                    if (taxAmount > 0.0f) {
                        taxItem.amount = taxAmount
                        modelArrayList.add(taxItem)
                    }
                } catch (e: Exception) {
                }
            } else {
                item.amount = 0.0f
                discountItem.amount = 0.0f
                modelArrayList.add(item)
                modelArrayList.add(discountItem)
            }


            return modelArrayList
        } catch (e: Exception) {
            val err = ErrorReportTask(
                context,
                e,
                AppConfigHolder.currencySettings.app_id,
                "",
                javaClass.simpleName
            )
            err.execute()
            return null
        }
    }

    //tracking

    fun trackGuestLogin(id: String) {
        try {
            val params = mutableMapOf<String, Any?>(
                "email" to id,
                "Source" to "Addresses"
            )

            analyticsConfig.trackEvent("Guest User Login", params)

            // Only obtains the Utility instance. Any failure is reported, not thrown.
            verifyUtility(id, "Addresses")
        } catch (e: Exception) {
        }
    }

    /**
     * Neither email nor source is read here.
     */
    private fun verifyUtility(email: String?, source: String) {
        try {
            Utility.getInstance(this@SinglePageCheckoutActivity)

        } catch (e: Exception) {
            val err = ErrorReportTask(
                this@SinglePageCheckoutActivity,
                e, ErrorConstants.APP_ID,
                ErrorConstants.EXTRA_INFO,
                javaClass.simpleName
            )
            err.execute()
        }
    }

    fun addProductsToCart(productModels: ArrayList<ProductModel>) {
        // Line items are captured before the add and handed to the callback, which receives the
        // pre-add state. productLoader must be set, or the !! throws.
        val lineItems = sdkUtility!!.checkoutNew.lineItems
        productLoader!!.addToCart(
            this@SinglePageCheckoutActivity,
            productModels,
            isBuyNowFlow,
            false,
            true,
            null,
            ProductListCallback(lineItems, this@SinglePageCheckoutActivity)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sent on every destroy, including one caused by a configuration change unless the
        // activity handles that change itself.
        sendBroadcast(Intent("payment_polling_broadcast"))
    }

    companion object
}
