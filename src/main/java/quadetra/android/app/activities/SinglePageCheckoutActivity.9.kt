package quadetra.android.app.activities

import android.app.AlertDialog
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Menu
import android.view.View
import quadetra.android.app.R
import quadetra.android.app.interfaces.CartRepository
import quadetra.android.app.binding.SinglePageCheckoutBindingBase
import com.google.gson.Gson
import ecommerce.plobalapps.shopify.api.model.CheckoutApi
import ecommerce.plobalapps.shopify.api.model.CheckoutError
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.tasks.ApiTask2
import org.json.JSONObject
import privaza.android.baselib.helpers.CartHelper
import privaza.android.baselib.listeners.OnCartUpdateListener
import privaza.android.baselib.listeners.OnTaskCompleteListener
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.ShoppingCartItem

/**
 * This is the single-page checkout screen. It reacts to cart updates, card details and address
 * choices, and submits the card with the chosen billing address.
 */
class SinglePageCheckoutActivity : BaseActivity(), CartRepository, OnCartUpdateListener {

    companion object {
        private const val CHECKOUT_TYPE_CREDIT_CARD_DETAILS = "credit_card_details"
        private const val STATE_SELECTED_SHIPPING_RATE = "selected_shipping_rate"
        private const val SHIPPING_ADDRESS = "shipping_address"
        private const val STATE_BILLING_ADDRESS = "billing_address"
    }

    private var integrations: ArrayList<IntegrationsModel>? = null
    private var sdkUtility: SDKUtility? = null
    private var cardDetails: JSONObject? = null
    private var hasCardDetails = false
    private var selectedAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var isCouponApplied: Boolean = false
    private var bottomSheet: com.google.android.material.bottomsheet.a_2? = null
    private var alertDialog: AlertDialog? = null
    private var cardDetails2 : com.shopify.buy3.d_2? = null
    private var email: String? = null
    private var isLoading = false
    var binding: SinglePageCheckoutBindingBase? = null
    private var isCouponApplied2: Boolean = false
    private var paymentAmount: Float = 0f

    private var isCheckoutReady = false
    private var lastMessage: String? = null

    private var apiHelper: CartHelper? = null
    private lateinit var orderItems: ArrayList<OrderDetailsItemModel>
    private var guestEmail = ""
    private var isFromBuyNow: Boolean = false
    override fun onStart() {
        super.onStart()

        this.setToolbarTitle(Html.fromHtml(getString(R.string.title_checkout)))

        // While isCouponApplied2 is set, back navigation is hidden. INVISIBLE keeps the arrow's
        // layout space.
        if (isCouponApplied2) {
            try {
                toolbar.navigationIcon = null
                backArrowImage.setImageResource(R.drawable.back_arrow)
                backArrowImage.visibility = View.INVISIBLE
            } catch (exception: Exception) {
                exception.localizedMessage
            }
        }
    }

    private var billingSameAsShipping = true

    // ================== Checkout integration ==================

    override fun onFeatureMessage(featureId: String, message: String) {
        // Only non-empty credit-card messages are handled. A message that isn't valid JSON makes
        // JSONObject throw JSONException, which this method doesn't catch.
        if (featureId == CHECKOUT_TYPE_CREDIT_CARD_DETAILS && !TextUtils.isEmpty(message)) {
            cardDetails = JSONObject(message)
            hasCardDetails = true
            if (cardDetails!!.has("number")) {
                val cardNumExt = cardDetails!!.getString("number")
                binding!!.paymentNameTextView.text = AnalyticsTracker.maskCardNumber(cardNumExt)
                binding!!.paymentCardEditImage.visibility = View.VISIBLE
                binding!!.paymentAddImage.visibility = View.GONE
                binding!!.paymentCardEditImage.setOnClickListener { showCardDetailsSheet(message) }

                binding!!.creditCardBillingSameShippingLayout.visibility = View.VISIBLE
                binding!!.creditCardBillingSameShippingLayout.setOnClickListener {
                    // When billing currently matches shipping, a click opens the billing sheet.
                    // Otherwise it resets billing to the current shipping address.
                    if (billingSameAsShipping) {
                        showAddressSheet(STATE_BILLING_ADDRESS, false)
                    } else {
                        billingSameAsShipping = true
                        binding!!.creditCardBillingSameShippingImage.setImageResource(R.drawable.selected)
                        binding!!.billingAddress.visibility = View.GONE
                        billingAddress = selectedAddress
                        // fall back to the customer's default address for shipping
                        selectedAddress = SDKUtility.getCustomer().defaultAddress
                    }
                }
                binding!!.billingAddressEditImage.setOnClickListener { showAddressSheet(STATE_BILLING_ADDRESS, false) }
            }
            // Billing defaults to the shipping address until one is chosen separately.
            if (billingAddress == null) {
                billingAddress = selectedAddress
            }
        }
    }

    override fun onCheckoutDataChanged(type: String, data: Any) {
        try {
            if (type == STATE_SELECTED_SHIPPING_RATE) {
                // A payload of the wrong type throws ClassCastException, which the catch below
                // swallows.
                val selectedOption = data as CheckoutApi.SelectedOption
                val visibility = binding!!.confirmProgressBar.visibility
                applyShippingCharge(selectedOption)
            } else if (type == SHIPPING_ADDRESS) {
                val shippingAddress = data as AddressModel
                // An address without an id counts as cleared, so shipping and billing are both
                // reset to null.
                if (shippingAddress.id != null) {
                    this.selectedAddress = shippingAddress
                    this.billingAddress = shippingAddress
                    if (shippingAddress.email != null) {
                        // The guest email comes from the address just stored. Tracking fires only
                        // when that email is non-empty.
                        this.guestEmail = selectedAddress!!.email
                        if (!TextUtils.isEmpty(this.guestEmail)) {
                            trackGuestLogin(this.guestEmail)
                        }
                    }
                } else {
                    this.selectedAddress = null
                    this.billingAddress = null
                }
                showSelectedAddress()
            } else if (type == STATE_BILLING_ADDRESS) {
                this.billingAddress = data as AddressModel?
                if (this.billingAddress != null) {
                    // This flips the same-as-shipping flag on each billing update. The id
                    // comparison below can override the result.
                    if (!this.billingSameAsShipping) {
                        this.billingSameAsShipping = true
                        binding!!.creditCardBillingSameShippingImage.setImageResource(R.drawable.selected)
                    } else {
                        this.billingSameAsShipping = false
                        binding!!.creditCardBillingSameShippingImage.setImageResource(R.drawable.select_box)
                    }
                    // This needs a shipping address. With selectedAddress null, !! throws and the
                    // outer catch skips the visibility updates. Matching ids force "same as
                    // shipping" back on, whatever the toggle above set.
                    if (!this.billingAddress!!.id.equals(this.selectedAddress!!.id)) {
                        binding!!.billingAddress.visibility = View.VISIBLE
                        binding!!.creditCardBillingSameShippingImage.setImageResource(R.drawable.select_box)
                        showShippingAddress(this.billingAddress!!)
                    } else {
                        billingSameAsShipping = true
                        binding!!.billingAddress.visibility = View.GONE
                        binding!!.creditCardBillingSameShippingImage.setImageResource(R.drawable.selected)
                    }
                } else {
                    this.billingAddress = null
                }
            }
        } catch (exception: Exception) {
            exception.localizedMessage
        }
    }

    override fun onResume() {
        super.onResume()
        // sdkUtility is fetched again on every resume.
        sdkUtility = SDKUtility.getInstance(applicationContext)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            if (menu.findItem(R.id.action_product_grid_list_view) != null && menu.findItem(R.id.action_search) != null) {
                menu.findItem(R.id.action_product_grid_list_view).isVisible = false
                menu.findItem(R.id.action_search).isVisible = false
                invalidateOptionsMenu()
            }
        }
        return true
    }


    fun updateCheckoutSummary() {
        try {
            val sdkUtility = SDKUtility.getInstance(applicationContext)
            var totalItemsCount = 0
            if (sdkUtility.checkoutNew != null) {
                val checkout = sdkUtility.checkoutNew
                // With a checkout, the total is its paymentDue, and buy-now always counts as one
                // item. Without one, paymentAmount keeps whatever value it last had.
                totalItemsCount = if (isFromBuyNow) {
                    1
                } else {
                    getCartItems().size
                }
                paymentAmount = checkout.paymentDue.toFloat()
            } else {
                if (isFromBuyNow) {
                     apiHelper!!.getBuyNowItem()
                    totalItemsCount = 1
                } else {
                    totalItemsCount = getCartItems().size
                }

            }
            val itemcount: String
            // The plural string is used only above 1, so both 0 and 1 items use the singular form.
            if (totalItemsCount > 1) {
                itemcount = String.format(
                    getString(R.string.msg_items_count_normal),
                    totalItemsCount.toString()
                )
            } else {
                itemcount = String.format(
                    getString(R.string.msg_item_count_normal),
                    totalItemsCount.toString()
                )
            }
            binding!!.statusBarItemCountText.text = itemcount
            binding!!.statusBarTotalText.text = AnalyticsTracker.formatPrice(paymentAmount.toString())
        } catch (e: Exception) {
        }
    }

    fun updateCartSummary() {
        try {

            val cartItemsList: ArrayList<ShoppingCartItem>
            if (isFromBuyNow) {
                cartItemsList = ArrayList<ShoppingCartItem>()
                cartItemsList.add(apiHelper!!.getBuyNowItem())
            } else {
                cartItemsList = apiHelper!!.getShoppingCartData()
            }

            val utility = Utility.getInstance(applicationContext)
            val totalItemsCount = cartItemsList.size
            // The total is reset before summing, so an empty list leaves it at 0. This method
            // never writes statusBarTotalText.
            paymentAmount = 0f

            if (totalItemsCount > 0) {
                var originalCartPrice = 0f
                var discountedCartPrice = 0f
                var currentCartPrice = 0f
                // These three totals are declared outside the loop, so an item that sets none of
                // them keeps the values left by the previous item. For quantity 2, price 10 and
                // original price 15, current is 20 and original is 30. With
                // line_item_discounted_amount 5, discounted is 10 and the item adds 30 - 10 = 20.
                for (i in 0 until totalItemsCount) {
                    val product = cartItemsList[i].product
                    // A null product_type means normal variant pricing. Otherwise only a non-empty
                    // hiddenProductPrice with quantity > 0 counts, and it adds to
                    // originalCartPrice instead of replacing it.
                    if (product.product_type == null) {
                        val variant = utility.getVariantByVariantId(
                            cartItemsList[i].variant_id, cartItemsList[i].product.variantList
                        )
                        val price = variant.price
                        currentCartPrice = cartItemsList[i].quantity * price

                        val originalPrice = variant.original_price
                        // The original price is used only when it is positive and above the sale
                        // price. With price 10 and original 0 or 8, original becomes price ×
                        // quantity.
                        if (originalPrice > 0 && originalPrice > price) {
                            originalCartPrice = originalPrice * cartItemsList[i].quantity
                        } else {
                            originalCartPrice = price * cartItemsList[i].quantity
                        }

                        val customAttributes = cartItemsList[i].customAttributes
                        if (customAttributes != null) {
                            try {
                                if (customAttributes.containsKey("line_item_discounted_amount")) {
                                    val line_item_discounted_amount =
                                        customAttributes["line_item_discounted_amount"]
                                    if (!TextUtils.isEmpty(line_item_discounted_amount)) {
                                        discountedCartPrice = cartItemsList[i].quantity * line_item_discounted_amount!!.toFloat()
                                    }
                                }
                            } catch (e: Exception) {
                            }

                        }
                    } else if (product.hiddenProductPrice != null
                        && cartItemsList[i].quantity > 0
                    ) {
                        val hiddenProductPrice = product.hiddenProductPrice
                        if (!TextUtils.isEmpty(hiddenProductPrice) && cartItemsList[i].quantity > 0) {
                            originalCartPrice += hiddenProductPrice.toFloat() * cartItemsList[i].quantity
                        }
                    }
                    // with a discount the original price minus the discount counts, otherwise the line price
                    paymentAmount += (if (discountedCartPrice > 0) (originalCartPrice - discountedCartPrice) else currentCartPrice)

                }
            }

            val itemcount: String
            if (totalItemsCount > 1) {
                itemcount = String.format(
                    getString(R.string.msg_items_count_normal),
                    totalItemsCount.toString()
                )
            } else {
                itemcount = String.format(
                    getString(R.string.msg_item_count_normal),
                    totalItemsCount.toString()
                )
            }
            binding!!.statusBarItemCountText.text = itemcount
        } catch (e: Exception) {
        }

    }

    /**
     * This has the same flow as updateCheckoutSummary: it uses the checkout's paymentDue when a
     * checkout exists and otherwise keeps the previous total.
     */
    fun refreshCheckoutSummary() {
        try {
            val sdkUtility = SDKUtility.getInstance(applicationContext)
            var totalItemsCount = 0
            if (sdkUtility.checkoutNew != null) {
                val checkout = sdkUtility.checkoutNew
                totalItemsCount = if (isFromBuyNow) {
                    1
                } else {
                    getCartItems().size
                }
                paymentAmount = checkout.paymentDue.toFloat()
            } else {
                if (isFromBuyNow) {
                    val cartItem = apiHelper!!.getBuyNowItem()
                    totalItemsCount = 1
                } else {
                    totalItemsCount = getCartItems().size
                }

            }
            val itemcount: String
            if (totalItemsCount > 1) {
                itemcount = String.format(
                    getString(R.string.msg_items_count_normal),
                    totalItemsCount.toString()
                )
            } else {
                itemcount = String.format(
                    getString(R.string.msg_item_count_normal),
                    totalItemsCount.toString()
                )
            }
            binding!!.statusBarItemCountText.text = itemcount
            binding!!.statusBarTotalText.text =
                    AnalyticsTracker.formatPrice(paymentAmount.toString())
        } catch (e: Exception) {
        }

    }

    fun updateAccountSection() {
        try {
            if (Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                binding!!.myProfileLogin.visibility = View.GONE
                binding!!.profileLoginText.text = getString(R.string.signed_in_as) + " " + SDKUtility.getCustomer().displayName
                binding!!.profileLoginText.visibility = View.VISIBLE
            } else {
                // Guest text changes only when the email hint contains the optional or disabled
                // string. Otherwise the existing text stays.
                if (!TextUtils.isEmpty(email)) {
                    if (email!!.contains(getString(R.string.optional))) {
                        binding!!.myProfileLogin.visibility = View.VISIBLE
                        binding!!.profileLoginText.text = getString(R.string.or) + " " + getString(R.string.title_checkout_as_guest)
                    }else if (email!!.contains(getString(R.string.disabled))) {
                        binding!!.profileLoginText.text = getString(R.string.title_checkout_as_guest)
                    }
                }

                binding!!.profileLoginText.setOnClickListener {
                    handleViewClick(it)
                }
            }
        } catch (exception: Exception) {
        }

    }

    /**
     * A null input gives null. Email isn't among the copied fields.
     */
    fun toCheckoutAddress(openAddress: AddressModel?): CheckoutApi.CheckoutAddress? {
        var address: CheckoutApi.CheckoutAddress? = null
        if (openAddress != null) {
            address = CheckoutApi.CheckoutAddress(
                openAddress.id,
                openAddress.address1,
                openAddress.address2,
                openAddress.mobile,
                openAddress.company,
                openAddress.first_name,
                openAddress.last_name,
                openAddress.pincode,
                openAddress.country,
                openAddress.city,
                openAddress.state
            )
        }
        return address
    }

    fun submitCreditCard() {
        var cardString: String? = null
        try {
            val number: String?
            var firstName: String?
            var lastName: String?
            var expireMonth: String?
            var expireYear: String?
            var verificationCode: String?
            if (cardDetails!!.has("number"))
                number = cardDetails!!.getString("number")
            else
                number = null
            if (cardDetails!!.has("firstName"))
                firstName = cardDetails!!.getString("firstName")
            else
                firstName = null
            if (cardDetails!!.has("lastName"))
                lastName = cardDetails!!.getString("lastName")
            else
                lastName = null

            if (cardDetails!!.has("expireMonth") && cardDetails!!.has("expireYear")) {
                expireMonth = cardDetails!!.getString("expireMonth")
                expireYear = cardDetails!!.getString("expireYear")
            } else {
                expireMonth = null
                expireYear = null
            }

            if (cardDetails!!.has("verificationCode"))
                verificationCode = cardDetails!!.getString("verificationCode")
            else
                verificationCode = null
            // Every card field is required. A missing key leaves a null that throws at !!, the
            // catch keeps cardString null, and the request below still runs with that null model
            // JSON.
            cardDetails2 = com.shopify.buy3.d_2(number!!, firstName!!, lastName!!, expireMonth!!, expireYear!!, verificationCode!!)
            var gson = Gson();
            cardString = gson.toJson(cardDetails2)


        } catch (ex: Exception) {

        }
        val bundle = Bundle()
        bundle.putString("TAG", getString(R.string.add))
        bundle.putString(getString(R.string.tag_model_json), cardString)
        // This flag marks a card submission in flight. The button stays hidden and the progress
        // bar stays shown until a callback changes them.
        isCouponApplied = true
        binding!!.confirmButton.visibility = View.INVISIBLE
        binding!!.confirmProgressBar.visibility = View.VISIBLE


        var billingAddress: CheckoutApi.CheckoutAddress? = null
        // checkoutNew must be non-null here because this line is outside the try. Billing defaults
        // to the checkout's shipping address and is replaced only when a separate billing address
        // was chosen.
        billingAddress = SDKUtility.getInstance(applicationContext).checkoutNew.shippingAddress

        if (!billingSameAsShipping && this.billingAddress != null) {
            billingAddress = toCheckoutAddress(this.billingAddress)
        }
        ApiTask2(
            -1,
            null,
            applicationContext,
            bundle,
            billingAddress,
            object : OnTaskCompleteListener {
                override fun onTaskCompleted(response: Any) {
                    try {
                        // The flag and button are restored before refreshCheckout, so they recover
                        // even if the refresh throws.
                        isCouponApplied = false
                        binding!!.confirmButton.visibility = View.VISIBLE
                        binding!!.confirmProgressBar.visibility = View.INVISIBLE

                        refreshCheckout()
                    } catch (exception: Exception) {
                        isCouponApplied = false
                    }
                }

                override fun onTaskFailed(response: Any) {
                    // A CheckoutError goes to handleCheckoutError, and any other failure payload
                    // goes to processData.
                    if (response is CheckoutError) {
                        handleCheckoutError(response)
                    } else {
                        processData(response)
                    }
                }
            }).execute()
    }

}
