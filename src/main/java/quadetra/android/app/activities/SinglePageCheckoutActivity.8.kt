package quadetra.android.app.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import quadetra.android.app.R
import quadetra.android.app.binding.SinglePageCheckoutBindingBase
import quadetra.android.app.utils.AppLogger
import quadetra.android.app.utils.CartRepository
import ecommerce.plobalapps.shopify.api.checkout.CheckoutApi
import ecommerce.plobalapps.shopify.api.checkout.DiscountManager
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.tasks.ApiTask
import ecommerce.plobalapps.shopify.tasks.CheckoutRefreshTask
import privaza.android.baselib.listeners.OnCartUpdateListener
import privaza.android.baselib.listeners.OnTaskCompleteListener
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.utils.BaseLibHelper
import privaza.android.baselib.utils.ErrorConstants
import privaza.android.baselib.utils.ErrorReportTask
import java.io.Serializable
import java.math.BigDecimal

/**
 * Single-page checkout: shows addresses and the shipping rate, applies the chosen shipping charge,
 * and routes results from the login, register, guest email and online payment screens.
 */
class SinglePageCheckoutActivity : BaseActivity() , CartRepository,
    OnCartUpdateListener {
    companion object

    private var isShippingPending = false
    private var isAddressSaved = false
    private var isCurrencyEnabled = false
    private var isCreditCard = false
    private var isPaymentEditable = false
    private var isFirstLoad = false
    private var isRefreshing = false
    /**
     * Request code for the guest email screen; its result sets guestEmail and the signed-in label.
     */
    private val EMAIL_REQUEST_CODE = 0
    private var guestEmail = ""
    private var isFromBuyNow = false
    private var paymentAmount = 0f
    private var lastMessage: String? = null
    private var selectedPaymentOption: PaymentOptionsModel? = null
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var isLoading = false
    private var baseLibHelper: BaseLibHelper? = null
    var binding: SinglePageCheckoutBindingBase? = null

    /**
     * Sends the chosen shipping option to the server. isFromBack marks a re-apply on back
     * navigation, which suppresses the analytics event.
     */
    private fun applyShippingCharge(selectOption: CheckoutApi.SelectedOption, isFromBack: Boolean) {
            ApiTask(
                -1,
                null,
                applicationContext,
                getString(R.string.set_shipping_charge),
                selectOption,
                object : OnTaskCompleteListener {
                    override fun onTaskCompleted(response: Any) {
                        // A successful charge marks the email as verified and clears the
                        // shipping-required flag, so the checkout no longer asks for shipping.
                        setEmailVerified(true)

                        // Only disable shipping required if it was enabled
                        if (isShippingRequired()) {
                            setShippingRequired(false) }

                        if (binding!!.confirmProgressBar.getVisibility() == View.VISIBLE) {

                        }

                        // Send analytics if not from back navigation
                        if (!isFromBack) {
                            // Analytics goes out only for a fresh selection, not when the charge
                            // is re-applied on back navigation.
                            analyticsHelper.sendSelectedShippingAnalytics(
                                applicationContext,
                                selectOption,
                                paymentAmount
                            )
                        }

                        // Update UI
                        binding!!.shippingRateProgressBar!!.setVisibility(View.GONE)
                        binding!!.shippingRateValueTextView.setVisibility(View.GONE)
                        binding!!.shippingRateTextView.setVisibility(View.GONE)
                        binding!!.shippingRateEditImage.setVisibility(View.GONE)
                        binding!!.shippingRateContainer.setVisibility(View.VISIBLE)
                        // Every step below runs under one catch. An exception in any step silently
                        // skips the later ones, including loadOffers, refreshCheckoutSummary and
                        // resetCart.
                        try {
                            binding!!.shippingRateContainer.setVisibility(View.GONE)
                            binding!!.shippingRateLayout!!.setVisibility(View.VISIBLE)
                            binding!!.shippingRateEditImage.setVisibility(View.VISIBLE)
                            binding!!.shippingRateTextView.setVisibility(View.VISIBLE)
                            binding!!.shippingRateTextView.setText(selectOption.title)
                            binding!!.shippingRateValueTextView.setVisibility(View.VISIBLE)
                            // compareTo, not equals, because BigDecimal.equals also compares
                            // scale. A price of 0.00 matches BigDecimal(0.0) by compareTo but not
                            // by equals, so equals would show it as a charge instead of free.
                            if (selectOption.price.compareTo(
                                    BigDecimal(0.0)
                                ) == 0
                            ) {
                                binding!!.shippingRateValueTextView.setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
                                binding!!.shippingRateValueTextView.setText(getString(R.string.label_free))
                            } else {
                                // A non-zero price is shown through the checkout summary rather
                                // than set on this view.
                                showCheckoutSummary()
                            }
                            updateVisibility(true)
                            loadOffers()
                            refreshCheckoutSummary()
                            resetCart()
                        } catch (e: Exception) {
                        }
                    }

                    override fun onTaskFailed(response: Any) {
                        binding!!.shippingRateContainer.setVisibility(View.GONE)
                        binding!!.shippingRateProgressBar!!.setVisibility(View.GONE)
                        binding!!.shippingRateTextView.setVisibility(View.VISIBLE)
                        // On failure the rate views are reset and the rates reloaded, so another
                        // option can be picked.
                        loadShippingRates()
                    }
                }).start()
    }

    /**
     * Builds a multi-line address. For example, company "Studio", "1 Main St", "Apt 2", city
     * "Springfield", state "IL", pincode "62701" and country "US" give "Studio\n1 Main St, Apt 2,
     * Springfield, IL - 62701, US". The text goes to the billing address views, and a null address
     * hides that section.
     */
    private fun showShippingAddress(selectedAddress: AddressModel?) {
        try {
            if (selectedAddress != null) {
                var address = ""
                if (!TextUtils.isEmpty(selectedAddress.company)) {
                    address = address + selectedAddress.company
                }
                // The line break after the company is added only when a company was written, so an
                // address with no company starts directly with address1.
                if (!TextUtils.isEmpty(address)) {
                    address = "$address\n"
                }
                address = address + selectedAddress.address1
                if (!TextUtils.isEmpty(selectedAddress.address2)) {
                    address = "$address, ${selectedAddress.address2}"
                }
                address = if (!TextUtils.isEmpty(selectedAddress.state)) {
                    address + ", " + selectedAddress.city + ", " + selectedAddress.state
                } else {
                    address + ", " + selectedAddress.city
                }
                if (!TextUtils.isEmpty(selectedAddress.pincode)) {
                    address = address + " - " + selectedAddress.pincode
                }
                address = address + ", " + selectedAddress.country
                address = if (!TextUtils.isEmpty(selectedAddress.mobile)) {
                    // trimIndent drops the leading and trailing blank lines and the five-space
                    // indent. A mobile of 555 therefore appends "\n555": one line break, no
                    // padding.
                    address + ("\n\n" + "     " + selectedAddress.mobile + "\n" + "     ").trimIndent()
                } else {
                    address
                }
                binding!!.billingAddressTextView!!.setText(address)
                binding!!.billingAddressNameTextView.setText(selectedAddress.first_name + " " + selectedAddress.last_name)
            } else {
                binding!!.billingAddress.setVisibility(View.GONE)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Same format as showShippingAddress, written to the shipping address views. A null address
     * leaves them unchanged.
     */
    private fun showBillingAddress(billing_address: AddressModel?) {
        if (billing_address != null) {
            try {
                var address = ""
                if (!TextUtils.isEmpty(billing_address.company)) {
                    address = address + billing_address.company
                }
                if (!TextUtils.isEmpty(address)) {
                    address = "$address\n"
                }
                address = address + billing_address.address1
                if (!TextUtils.isEmpty(billing_address.address2)) {
                    address = "$address, ${billing_address.address2}"
                }
                address = if (!TextUtils.isEmpty(billing_address.state)) {
                    address + ", " + billing_address.city + ", " + billing_address.state
                } else {
                    address + ", " + billing_address.city
                }
                if (!TextUtils.isEmpty(billing_address.pincode)) {
                    address = address + " - " + billing_address.pincode
                }
                address = address + ", " + billing_address.country
                address = if (!TextUtils.isEmpty(billing_address.mobile)) {
                    address + ("\n\n" + "     " + billing_address.mobile + "\n" + "     ").trimIndent()
                } else {
                    address
                }
                binding!!.shippingAddressTextView!!.setText(address)
                binding!!.shippingAddressNameTextView.setText(billing_address.first_name + " " + billing_address.last_name)
                binding!!.shippingAddressNameTextView.setVisibility(View.VISIBLE)
            } catch (e: Exception) {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            AppLogger.log("SinglePageCheckoutActivityonActivityResult-requestCode-$requestCode")
            var orderId: String? = ""
            // Handling login result
            if (requestCode == 201) {
                // data?. yields null when no Intent came back, and a missing "login" extra reads
                // as 0. Only the value 10 counts as a login; it clears the guest email and reloads
                // addresses for the account.
                if (data?.getIntExtra("login", 0) == 10) {
                    guestEmail = ""
                    updateAccountSection()
                    loadSavedAddress()
                }
            }
            // Handling register result
            else if (requestCode == 202) {
                // Same rule as login: only "register" equal to 10 switches from guest to the new
                // account.
                if (data?.getIntExtra("register", 0) == 10) {
                    guestEmail = ""
                    updateAccountSection()
                    loadSavedAddress()
                }
            }
            else if (requestCode == EMAIL_REQUEST_CODE) {

                // The guest email is replaced only by a non-empty value. A result without
                // "email_id", or with an empty one, keeps the previous guest email and label.
                if (data != null && data.hasExtra("email_id")) {
                    val emailId = data.getStringExtra("email_id")

                    if (!TextUtils.isEmpty(emailId)) {
                        guestEmail = emailId.toString()

                        binding!!.profileLoginText.text = "${getString(R.string.signed_in_as)} $emailId"
                    }
                }
            }
            // Handling online payment result
            else if(requestCode == 301 ){
                // Without result data or a network connection, the payment result is ignored and
                // the screen is left as it was.
                if (data != null && networkUtils.isConnected() ) {

                    if (data.hasExtra("orderId"))
                        orderId = data.getStringExtra("orderId")
                    // An empty orderId, or one starting with "0", counts as no order placed: the
                    // checkout is refreshed and the user stays on this page. Any other id goes
                    // straight to the confirmation screen in the else branch.
                    if(TextUtils.isEmpty(orderId) || orderId!!.startsWith("0")){
                        isLoading = false
                        // Shown while the checkout refresh runs; both refresh callbacks hide it
                        // again.
                        binding!!.billingAddressTitleLayout.setVisibility(View.VISIBLE)
                        CheckoutRefreshTask(
                            -1,
                            null,
                            applicationContext,
                            null,
                            false,
                            "",
                            object : OnTaskCompleteListener {
                                override fun onTaskCompleted(response: Any) {
                                    binding!!.billingAddressTitleLayout.setVisibility(View.GONE)
                                    setSdkUtility(SDKUtility.getInstance(applicationContext))
                                    // The shared discount is cleared only when the SDK holds no
                                    // local discount, so a discount the SDK still has survives the
                                    // refresh.
                                    if (getSdkUtility()?.getLocalDiscount() == null) {
                                        DiscountManager.reset()
                                    }
                                    // With currency enabled, payment is shown as loading and the
                                    // saved address is reloaded before the cart is reset.
                                    if (isCurrencyEnabled) {
                                        setPaymentLoading(true)
                                        loadSavedAddress()
                                        resetCart()
                                    } else {
                                        resetCart()
                                    }
                                    // When the result carries a "url" extra, the user is sent to
                                    // OnePageCheckoutActivity in webview mode with a payment model
                                    // named "Other". The return skips the spinner updates below.
                                    if (data != null && data.hasExtra("url")) {
                                        try {
                                            val ref =
                                                Intent(
                                                    applicationContext,
                                                    OnePageCheckoutActivity::class.java
                                                )
                                            ref.putExtra("payment_amount", paymentAmount)
                                            // integrations is passed only when non-empty; a null
                                            // or empty list leaves the extra absent.
                                            if (integrations != null && integrations!!.size > 0) ref.putExtra(
                                                getString(R.string.integrations),
                                                integrations as Serializable
                                            )
                                            val bundle = Bundle()
                                            bundle.putParcelable(
                                                getString(
                                                    R.string.tag_payment_model
                                                ), PaymentOptionsModel().apply {
                                                    name = "Other"
                                                    id = "other"
                                                }
                                            )
                                            bundle.putBoolean(
                                                getString(R.string.tag_is_from_buy_now),
                                                isFromBuyNow
                                            )
                                            ref.putExtra(
                                                getString(R.string.tag_is_from_buy_now),
                                                isFromBuyNow
                                            )
                                            ref.putExtra(
                                                getString(R.string.type),
                                                "checkout_type_webview"
                                            )
                                            ref.putExtra("EXTRA", bundle)
                                            startActivity(ref)
                                            overridePendingTransition(
                                                R.anim.shopify_right_in,
                                                R.anim.shopify_left_out
                                            )
                                            return
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    // Reached only without a "url" extra: the rate spinner is
                                    // shown and the page stays in its loading state.
                                    binding!!.shippingRateProgressBar.setVisibility(View.VISIBLE)
                                    binding!!.shippingRateTextView.setVisibility(View.GONE)
                                    binding!!.shippingRateValueTextView.setVisibility(View.GONE)
                                    updateLoadingState(true)
                                }

                                override fun onTaskFailed(response: Any) {
                                    val sdkUtility = SDKUtility.getInstance(applicationContext)
                                    setSdkUtility(sdkUtility)
                                    if (getSdkUtility()?.getLocalDiscount() == null) {
                                        // On failure the discount is reset only when neither the
                                        // SDK nor DiscountManager holds one, so a failed refresh
                                        // never drops an existing discount.
                                        if (DiscountManager.discount == null) DiscountManager.reset()

                                    }
                                    resetCart()
                                    binding!!.billingAddressTitleLayout.setVisibility(View.GONE)

                                    if (data != null && data.hasExtra("url")) {
                                        val bundle = Bundle()
                                        bundle.putParcelable(
                                            getString(R.string.tag_payment_model),
                                            selectedPaymentOption
                                        )
                                        bundle.putBoolean(
                                            getString(R.string.tag_is_from_buy_now),
                                            isFromBuyNow
                                        )
                                        try {
                                            val ref =
                                                Intent(
                                                    applicationContext,
                                                    OnePageCheckoutActivity::class.java
                                                )
                                            ref.putExtra("payment_amount", paymentAmount)
                                            if (integrations != null && integrations!!.size > 0) ref.putExtra(
                                                getString(R.string.integrations),
                                                integrations as Serializable
                                            )
                                            val bundle = Bundle()
                                            bundle.putParcelable(
                                                getString(
                                                    R.string.tag_payment_model
                                                ), PaymentOptionsModel().apply {
                                                    name = "Other"
                                                    id = "other"
                                                }
                                            )
                                            ref.putExtra(
                                                getString(R.string.tag_is_from_buy_now),
                                                isFromBuyNow
                                            )
                                            ref.putExtra(
                                                getString(R.string.type),
                                                "checkout_type_webview"
                                            )
                                            ref.putExtra("EXTRA", bundle)
                                            startActivity(ref)
                                            overridePendingTransition(
                                                R.anim.shopify_right_in,
                                                R.anim.shopify_left_out
                                            )
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            })
                            .start()
                    }
                    else {
                        // Confirmation extras: the payment model, the buy-now flag and the orderId
                        // go in the "EXTRA" bundle. The payment amount and the integrations go on
                        // the Intent itself.
                        val orderConfirmation = Bundle()
                        val paymentObj =
                            if (data.hasExtra(getString(R.string.tag_payment_model)))
                                // A payment model returned by the payment screen takes priority
                                // over the one selected on this page.
                                data.extras!!.getParcelable<PaymentOptionsModel>(getString(R.string.tag_payment_model)) else
                                selectedPaymentOption

                        orderConfirmation.putParcelable(
                            getString(R.string.tag_payment_model),
                            paymentObj
                        )
                        orderConfirmation.putBoolean(
                            getString(R.string.tag_is_from_buy_now),
                            isFromBuyNow
                        )
                        orderConfirmation.putString("orderId", orderId)
                        val confirmationIntent = Intent(applicationContext, OnePageCheckoutActivity::class.java)

                        confirmationIntent.putExtra("payment_amount", paymentAmount)
                        if (this.integrations != null && integrations!!.size > 0) {
                            confirmationIntent.putExtra(
                                getString(R.string.integrations),
                                integrations as Serializable
                            )
                        }
                        confirmationIntent.putExtra(
                            getString(R.string.tag_is_from_buy_now),
                            isFromBuyNow
                        )
                        confirmationIntent.putExtra(
                            getString(R.string.type),
                            "checkout_type_webview"
                        )
                        confirmationIntent.putExtra("EXTRA", orderConfirmation)
                        startActivity(confirmationIntent)
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)

                    }
                }

            }
        } catch (e: Exception) {
            // Any exception while handling a result hides the layout shown during the refresh. The
            // exception is reported instead of rethrown.
            binding!!.billingAddressTitleLayout.setVisibility(View.GONE)
            val errorReportTask = ErrorReportTask(
                applicationContext, e,
                ErrorConstants.CATEGORY,
                ErrorConstants.SUBCATEGORY, javaClass.simpleName
            )
            errorReportTask.execute()
        }
    }

}
