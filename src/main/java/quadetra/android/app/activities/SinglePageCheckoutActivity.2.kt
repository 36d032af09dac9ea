package quadetra.android.app.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import quadetra.android.app.R
import quadetra.android.app.binding.SinglePageCheckoutBindingBase
import quadetra.android.app.home.ProductListItem
import quadetra.android.app.utils.AnalyticsLogger
import quadetra.android.app.utils.AppConfig
import quadetra.android.app.utils.CartRepository
import quadetra.android.app.utils.DialogHelper
import quadetra.android.app.view.ErrorSpan
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.buy3.base.BaseQuery
import ecommerce.plobalapps.shopify.buy3.executor.ShopifyClientProvider
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.query.CheckoutFetcher
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.tasks.AddressFetchTask
import org.json.JSONObject
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.helpers.AppConfigHolder
import privaza.android.baselib.helpers.CartHelper
import privaza.android.baselib.listeners.OnCartUpdateListener
import privaza.android.baselib.listeners.OnTaskCompleteListener
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ShoppingCartItem

/**
 * Checkout screen that gathers address, payment option, coupon and gift card, and then either
 * hands off to a configured container screen or pays through the native flow. It also listens for
 * cart updates.
 */
class SinglePageCheckoutActivity : BaseActivity(), CartRepository, OnCartUpdateListener {

    companion object

    private var integrations: ArrayList<IntegrationsModel>? = null
    private var behaviourMap: HashMap<String, String>? = null
    private var sdkUtility: SDKUtility? = null
    private var selectedAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var selectedPaymentOption: PaymentOptionsModel? = null
    private var cardDetails: JSONObject? = null
    private var isCardDetailsReady = false
    private var email: String? = null
    private var couponCode: String? = null
    private var bottomSheet: BottomSheetDialog? = null

    /**
     * Payment processing dialog
     */
    private var alertDialog: AlertDialog? = null
    private var isCouponApplied = false
    private var checkoutUrl: String? = null
    private var isLoading = false
    private var isCurrencyEnabled = false
    private var binding: SinglePageCheckoutBindingBase? = null
    private var isDataLoaded = false
    private var isCheckoutReady = false

    /**
     * From BuyNow
     */
    private var isFromBuyNow = false
    /**
     * Starts empty rather than null. The TextUtils.isEmpty checks treat both the same, meaning no
     * guest email.
     */
    private var guestEmail: String? = ""
    /**
     * By default the shipping address is also used for billing.
     */
    private var billingSameAsShipping = true

    /**
     * Proceed to checkout
     */
    private fun proceedToCheckout() {

        if (networkUtils.isNetworkAvailable()) {

            // Until the checkout is ready, nothing happens on proceed.
            if (isCheckoutReady) {
                // When the behaviour map holds "setCheckoutBehaviourWithAddress", that JSON drives
                // checkout in MainActivityContainer and the native address and payment checks in
                // the else branch are skipped.
                if (behaviourMap != null && behaviourMap!!.containsKey("setCheckoutBehaviourWithAddress")) {
                    try {
                        val ecommerceJson = behaviourMap!!["setCheckoutBehaviourWithAddress"]
                        val elementsJson = JSONObject(ecommerceJson)

                        val appConfig = AppConfig.getInstance()
                        val accountDetailsJson = appConfig.getAccountDetails(
                            applicationContext,
                            selectedAddress,
                            guestEmail
                        )
                        val keys = accountDetailsJson.keys()
                        while (keys.hasNext()) {
                            try {
                                val key = keys.next()
                                // Account details are copied on top of the behaviour JSON, so a
                                // key present in both takes the account value. Each key has its
                                // own try, so one failing key does not stop the remaining keys
                                // from being copied.
                                elementsJson.put(key, accountDetailsJson[key])
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Set before the container starts so that it knows whether this is a
                        // buy-now checkout or a full-cart checkout.
                        AppConfigHolder.isBuyNow = isFromBuyNow
                        plobalFunctions.setCheckoutPayment(
                            sdkUtility!!.checkoutNew.id,
                            selectedPaymentOption
                        )
                        val cartHelper = CartHelper.getInstance(applicationContext)
                        // Buy-now sends only the single buy-now item. Otherwise the whole stored
                        // cart list replaces this empty list.
                        var shoppingCartItems = ArrayList<ShoppingCartItem>()
                        if (isFromBuyNow) {
                            shoppingCartItems.add(cartHelper.buyNowItem)
                        } else {
                            shoppingCartItems = cartHelper.shoppingCartData
                        }
                        try {
                            // These keys are written after the account details, so they override
                            // any "screen" or "event" value that came from either source.
                            elementsJson.put("screen", "checkout")
                            elementsJson.put("event", "onload")

                            // Additionally put Cart items into Cart Json object
                            elementsJson.put(
                                "cart",
                                appConfig.getCartJson(
                                    applicationContext,
                                    shoppingCartItems, integrations
                                )
                            )
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        val appConfigForDetails = AppConfig()
                        val featureDetails = JSONObject()
                        featureDetails.put("feature_name", getString(R.string.title_checkout))
                        featureDetails.put("container_id", "4")
                        featureDetails.put("app_details", appConfigForDetails.getAppDetails(applicationContext))
                        val finalJson = JSONObject()
                        featureDetails.put("elements_json", elementsJson)
                        val intent = Intent(applicationContext, MainActivityContainer::class.java)
                        intent.putExtra("feature_details", featureDetails.toString())
                        // Request code 401 identifies this launch when the container returns a
                        // result.
                        startActivityForResult(intent, 401)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // Do not allow checkout if no address is added
                    if (selectedAddress != null) {

                        if (selectedPaymentOption != null) {

                            val paymentApi = sdkUtility!!.checkoutNew

                            // A positive amount due goes to card or web payment. With zero due, no
                            // payment is taken: the checkout is only fetched again and refreshed.
                            if (paymentApi.paymentDue.toDouble() > 0.0) {

                                // Matches when the option id contains the credit card string,
                                // ignoring case.
                                if (selectedPaymentOption!!.id.contains(
                                        getString(R.string.credit_card), true
                                    )
                                ) {

                                    if (isCardDetailsReady && cardDetails != null) {

                                        // The card is submitted only when the billing address is
                                        // known. That is the separate billing address, or the
                                        // shipping address when billing is the same.
                                        when {
                                            !billingSameAsShipping && billingAddress != null -> {
                                                // Allow user to proceed for payment
                                                if (!isCouponApplied) {
                                                    submitCreditCard()
                                                }
                                            }
                                            billingSameAsShipping && selectedAddress != null -> {
                                                // Allow user to proceed for payment
                                                if (!isCouponApplied) {
                                                    submitCreditCard()
                                                }
                                            }
                                        }
                                    } else {
                                        // Card details are missing or incomplete, so the card
                                        // entry sheet opens instead of submitting.
                                        showCardDetailsSheet("")
                                    }
                                } else {
                                    openCheckoutWebView(selectedPaymentOption!!)
                                }
                            } else {
                                if (!isCouponApplied) {
                                    // Set before the request so that repeated taps do not start a
                                    // second fetch. Both onResponse and onError clear it again.
                                    isCouponApplied = true
                                    // The progress dialog is built once and reused on later
                                    // attempts.
                                    if (alertDialog == null) {
                                        alertDialog = DialogHelper.createProgressDialog(
                                            this,
                                            getString(R.string.payment_under_processing),
                                            layoutInflater
                                        )
                                        // Not cancelable, so the user cannot dismiss it while
                                        // payment is processing.
                                        alertDialog!!.setCancelable(false)
                                    }
                                    alertDialog!!.show()
                                    CheckoutFetcher(
                                        ShopifyClientProvider.getInstance(), SDKUtility.graphClient()
                                    ).fetchCheckout(
                                        ID(sdkUtility!!.checkoutNew.id),
                                        object : BaseQuery.CheckoutCallback {
                                            override fun onResponse(response: Any?) {
                                                handleCheckout(response as ConfigModel?)
                                            }

                                            override fun onError(throwable: Throwable) {
                                                binding!!.confirmButton.visibility = View.VISIBLE
                                                binding!!.confirmProgressBar.visibility = View.INVISIBLE

                                                refreshCheckout()
                                                isCouponApplied = false
                                            }

                                            /**
                                             * Handle Checkout response
                                             * @param configModel: Model response
                                             */
                                            fun handleCheckout(configModel: ConfigModel?) {
                                                try {
                                                    // A null response or a missing object1 keeps the
                                                    // current checkout. The UI is refreshed either way.
                                                    if (configModel != null && configModel.object1 != null) {
                                                        val checkout =
                                                            configModel.object1 as Checkout
                                                        // The fetched checkout is stored before
                                                        // refreshCheckout() so that the refresh reads the
                                                        // new totals.
                                                        sdkUtility!!.setCheckoutNew(checkout)
                                                    }

                                                    binding!!.confirmButton.visibility = View.VISIBLE
                                                    binding!!.confirmProgressBar.visibility =
                                                        View.INVISIBLE

                                                    refreshCheckout()
                                                    isCouponApplied = false

                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }
                                            }
                                        })
                                }
                            }
                        }
                    } else {
                        // Without a shipping address checkout cannot go on, so the shipping
                        // address dialog opens.
                        showToast("${getString(R.string.add)} ${getString(R.string.address)}")
                        showAddressDialog("shipping_address")
                    }
                }
            }

        } else {
            // Offline: only the toast is shown and no checkout step runs.
            showToast(getString(R.string.check_internet))
        }
    }

    fun showAddressDialog(addressType: String) {
        // When email still holds the "required" text, the address dialog opens only for a
        // logged-in user with a loaded customer. Anyone else gets a login toast.
        if (!TextUtils.isEmpty(email) && email!!.contains(getString(R.string.required))) {
            if (Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                val addAddressDialog = ProductListItem()
                val bundle = Bundle()
                if (!TextUtils.isEmpty(guestEmail)) {
                    bundle.putString(getString(R.string.guest_email), guestEmail)
                }
                if (!TextUtils.isEmpty(addressType)) {
                    bundle.putString("address_type", addressType)
                }
                bundle.putString("source_screen", "checkout_single_page")
                addAddressDialog.arguments = bundle
                addAddressDialog.show(supportFragmentManager, addAddressDialog.tag)
            } else {
                showToast(getString(R.string.please_login_your_account))
            }
        } else {
            val addAddressDialog = ProductListItem()
            val bundle = Bundle()
            if (!TextUtils.isEmpty(guestEmail)) {
                bundle.putString(getString(R.string.guest_email), guestEmail)
            }
            // Let a guest enter an email in the address dialog
            if (!TextUtils.isEmpty(email)) {
                // The dialog asks for an email only for a guest: a real email is present, the user
                // is not logged in and there is no customer.
                if (!email!!.contains(getString(R.string.required)) && !Utility.getInstance(
                        applicationContext
                    ).IsUserLoggedIn() && SDKUtility.getCustomer() == null
                ) {
                    bundle.putBoolean("add_email", true)
                }
            }
            if (!TextUtils.isEmpty(addressType)) {
                bundle.putString("address_type", addressType)
            }
            bundle.putString("source_screen", "checkout_single_page")

            addAddressDialog.arguments = bundle
            addAddressDialog.show(supportFragmentManager, addAddressDialog.tag)
        }
    }

    /**
     * Load Saved Address
     */
    fun loadSavedAddress() {

        // A guest email takes precedence. Saved addresses are then looked up by that email, and
        // checkout data loads afterwards.
        if (!TextUtils.isEmpty(guestEmail)) {

            val addressModel = AddressModel()
            addressModel.setEmail(guestEmail)

            AddressFetchTask(
                -1,
                null,
                applicationContext,
                addressModel,
                getString(R.string.list),
                object : OnTaskCompleteListener {
                    override fun onTaskCompleted(response: Any) {
                        val savedAddressList =
                            response as ArrayList<AddressModel>
                        // An empty list keeps the current selectedAddress, and checkout data still
                        // loads.
                        if (savedAddressList.size > 0) {
                            selectedAddress = savedAddressList[0]
                        }

                        loadCheckoutData()
                    }

                    // On failure checkout data is not loaded.
                    override fun onTaskFailed(response: Any) {}
                }).start()

        } else if (SDKUtility.getCustomer() == null) {

            // With no guest email and no customer, only the current selection is shown and
            // shipping rates stay hidden.
            showSelectedAddress()
            binding!!.shippingRateLayout!!.visibility = View.GONE
        } else {

            if (Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {

                // Replace saved address with updated checkout address
                if (isLoading && isCurrencyEnabled) {
                    if (selectedAddress != null) {
                        with(selectedAddress!!) {
                            address1 = sdkUtility!!.checkoutNew.shippingAddress.address1
                            address2 = sdkUtility!!.checkoutNew.shippingAddress.address2
                            city = sdkUtility!!.checkoutNew.shippingAddress.city
                            company = sdkUtility!!.checkoutNew.shippingAddress.company
                            country = sdkUtility!!.checkoutNew.shippingAddress.country
                            first_name = sdkUtility!!.checkoutNew.shippingAddress.firstName
                            last_name = sdkUtility!!.checkoutNew.shippingAddress.lastName
                            // The checkout uses zip, province and phone, and these map to pincode,
                            // state and mobile.
                            pincode = sdkUtility!!.checkoutNew.shippingAddress.zip
                            state = sdkUtility!!.checkoutNew.shippingAddress.province
                            mobile = sdkUtility!!.checkoutNew.shippingAddress.phone
                        }
                    }
                } else {
                    // Otherwise the customer's default address replaces the selection, and that
                    // address may be null.
                    val defaultAddress = SDKUtility.getCustomer().defaultAddress
                    selectedAddress = defaultAddress
                }
            }

            showSelectedAddress()
        }
    }

    private fun showApplyCouponDialog() {
        AnalyticsLogger.log("SinglePageCheckoutActivityshowApplyCouponDialog")
        bottomSheet = BottomSheetDialog(this)
        bottomSheet!!.window!!.setWindowAnimations(R.style.bottom_dialog_animation)
        val contentView =
            layoutInflater.inflate(R.layout.dialog_offers_new, null)
        bottomSheet!!.setContentView(contentView)
        val progressbarView =
            contentView.findViewById<View>(R.id.dialog_progressbar_view) as RelativeLayout
        val progressBar = contentView.findViewById<View>(R.id.progressbar) as DotProgressBar
        val offersNewTitleTextView =
            contentView.findViewById<View>(R.id.offers_new_title_textView) as TextView
        offersNewTitleTextView.text = getString(R.string.offer_title_coupon)
        val editTxtOffer = contentView.findViewById<View>(R.id.editTxt_offer) as EditText

        // Set recent coupon code value
        if (!TextUtils.isEmpty(couponCode)) {
            editTxtOffer.setText(couponCode)
            // Places the cursor after the prefilled code.
            editTxtOffer.setSelection(editTxtOffer.text.length)
        }

        val offerTextInputLayout =
            contentView.findViewById<View>(R.id.offer_TextInputLayout) as TextInputLayout
        offerTextInputLayout.hint = getString(R.string.offer_hint_coupon)
        offerTextInputLayout.hint = getString(R.string.offer_hint_coupon)
        val tvProceedButton = contentView.findViewById<View>(R.id.btn_offer) as TextView
        tvProceedButton.text = getString(R.string.shopping_cart_coupon_code_apply_coupon)
        tvProceedButton.isAllCaps = true
        tvProceedButton.setOnClickListener {
            applyCoupon(
                editTxtOffer,
                offerTextInputLayout,
                this,
                progressBar,
                tvProceedButton,
                progressbarView,
                it
            )
        }
        bottomSheet!!.show()
    }

    // Apply Coupon
    private fun applyCoupon(
        editTxtOffer: EditText,
        offerTextInputLayout: TextInputLayout,
        mContext: SinglePageCheckoutActivity,
        progressBar: DotProgressBar,
        tvProceedButton: TextView,
        progressbarView: RelativeLayout,
        view: View?
    ) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivityshowApplyCouponDialog-tv_proceed_button")
            // The code is trimmed, so a whitespace-only entry counts as empty.
            val couponCode = editTxtOffer.text.toString().trim()
            if (couponCode.isEmpty()) {
                offerTextInputLayout.isErrorEnabled = true
                val errorSpannableString = SpannableString(getString(R.string.offer_empty_coupon))
                errorSpannableString.setSpan(
                    ErrorSpan(AppConfigHolder.errorTextColor),
                    0,
                    errorSpannableString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                offerTextInputLayout.error = errorSpannableString
            } else if (!networkUtils.isNetworkAvailable()) {
                offerTextInputLayout.isErrorEnabled = true
                val errorSpannableString =
                    SpannableString(getString(R.string.internet_unavailble))
                errorSpannableString.setSpan(
                    ErrorSpan(AppConfigHolder.errorTextColor),
                    0,
                    errorSpannableString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                offerTextInputLayout.error = errorSpannableString
            } else {
                offerTextInputLayout.error = ""
                offerTextInputLayout.isErrorEnabled = false
                // The field is locked and the button hidden while the code is submitted, so the
                // same code cannot be sent again meanwhile.
                progressBar.visibility = View.VISIBLE
                tvProceedButton.visibility = View.INVISIBLE
                editTxtOffer.isEnabled = false
                submitCoupon(
                    couponCode,
                    offerTextInputLayout,
                    progressbarView,
                    tvProceedButton,
                    editTxtOffer,
                    progressBar
                )
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Gift Coupon dialog
     */
    private fun showGiftCouponDialog() {
        AnalyticsLogger.log("SinglePageCheckoutActivityshowGiftCouponDialog")
        bottomSheet = BottomSheetDialog(this)
        bottomSheet!!.window!!.setWindowAnimations(R.style.bottom_dialog_animation)
        bottomSheet!!.setContentView(R.layout.dialog_offers_new)
        val dialogProgressbarViewGift =
            bottomSheet!!.findViewById<RelativeLayout>(R.id.dialog_progressbar_view)
        val progressbarGift = bottomSheet!!.findViewById<DotProgressBar>(R.id.progressbar)
        val offersNewTitleTextView =
            bottomSheet!!.findViewById<TextView>(R.id.offers_new_title_textView)
        offersNewTitleTextView!!.text = getString(R.string.msg_offer_title_gift)
        val editTxtOfferGift = bottomSheet!!.findViewById<EditText>(R.id.editTxt_offer)
        val tilOfferGift = bottomSheet!!.findViewById<TextInputLayout>(R.id.offer_TextInputLayout)
        tilOfferGift!!.hint = getString(R.string.add_gift_card_code)
        val btnApplyGift = bottomSheet!!.findViewById<TextView>(R.id.btn_offer)
        btnApplyGift!!.text = getString(R.string.offer_button_gift)
        btnApplyGift.setOnClickListener {
            applyGiftCoupon(
                editTxtOfferGift!!, tilOfferGift, this, progressbarGift!!,
                btnApplyGift, it
            )
        }
        bottomSheet!!.show()
    }

    // Apply Gift Coupon
    private fun applyGiftCoupon(
        editTxtOfferGift: EditText,
        tilOfferGift: TextInputLayout,
        mContext: SinglePageCheckoutActivity,
        progressbarGift: DotProgressBar,
        btnApplyGift: TextView,
        view: View?
    ) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivityshowGiftCouponDialog-tv_proceed_button")
            // Trims characters up to and including space, which covers ASCII control characters,
            // the same as Java's trim().
            val gift_card_code = editTxtOfferGift.text.toString().trim { it <= ' ' }
            if (gift_card_code.isEmpty()) {
                tilOfferGift.isErrorEnabled = true
                val gifterrorSpannableString =
                    SpannableString(getString(R.string.gift_merchant_failure))
                gifterrorSpannableString.setSpan(
                    ErrorSpan(AppConfigHolder.errorTextColor),
                    0,
                    gifterrorSpannableString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tilOfferGift.error = gifterrorSpannableString
            } else if (!networkUtils.isNetworkAvailable()) {
                tilOfferGift.isErrorEnabled = true
                val gifterrorSpannableString =
                    SpannableString(getString(R.string.internet_unavailble))
                gifterrorSpannableString.setSpan(
                    ErrorSpan(AppConfigHolder.errorTextColor),
                    0,
                    gifterrorSpannableString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tilOfferGift.error = gifterrorSpannableString
            } else {
                tilOfferGift.error = ""
                tilOfferGift.isErrorEnabled = false
                // The field is locked and the button hidden until the gift card callback answers.
                // onError restores them.
                progressbarGift.visibility = View.VISIBLE
                btnApplyGift.visibility = View.INVISIBLE
                editTxtOfferGift.isEnabled = false

                sdkUtility!!.checkoutNew.applyGiftCoupon(
                    gift_card_code,
                    object :
                        Checkout.GiftCouponCallback {
                        override fun onSuccess() {
                            AnalyticsLogger.log(
                                "SinglePageCheckoutActivityshowGiftCouponDialog-sdkUtility onSuccess-ToastUtils-getResources()"
                            )
                            showToast(getString(R.string.gift_applied))
                            bottomSheet!!.dismiss()
                            // After a gift card is applied, the address and the ready flag are
                            // cleared so that loadSavedAddress() rebuilds the checkout with the
                            // new totals. Tax stays hidden until it is shown again.
                            selectedAddress = null
                            isCheckoutReady = false
                            binding!!.taxLayout.visibility = View.GONE
                            loadSavedAddress()
                        }

                        override fun onError(error: String) {
                            // The server error text is shown as is, and the controls are restored
                            // so the user can retry.
                            tilOfferGift.error = error
                            progressbarGift.visibility = View.GONE
                            btnApplyGift.visibility = View.VISIBLE
                            editTxtOfferGift.isEnabled = true
                        }
                    }
                )
            }
        } catch (e: Exception) {
        }
    }
}
