package quadetra.android.app.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import quadetra.android.app.R
import quadetra.android.app.binding.SinglePageCheckoutBindingBase
import quadetra.android.app.home.AddressSelectionDialog
import quadetra.android.app.home.CardDetailsSheet
import quadetra.android.app.home.CreditCardSheet
import quadetra.android.app.interfaces.CartRepository
import ecommerce.plobalapps.shopify.api.checkout.CheckoutApi
import ecommerce.plobalapps.shopify.common.GetConfigHandler
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.tasks.ApiTask
import ecommerce.plobalapps.shopify.tasks.SubmitCheckoutTask
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import privaza.android.baselib.listeners.OnCartUpdateListener
import privaza.android.baselib.listeners.OnTaskCompleteListener
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.utils.ErrorConstants
import privaza.android.baselib.utils.ErrorReportTask
import privaza.android.baselib.utils.PreferenceHelper

class SinglePageCheckoutActivity : BaseActivity(), CartRepository, OnCartUpdateListener {
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var behaviourMap: HashMap<String, String>? = null
    private var attributes: HashMap<String, String>? = null
    private var sdkUtility: SDKUtility? = null
    private var preferenceHelper: PreferenceHelper? = null
    private var requiresShipping: Boolean = false
    private var selectedAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var email: String? = null
    private var binding: SinglePageCheckoutBindingBase? = null
    private var isCheckoutReady: Boolean = false
    private var isFromBuyNow: Boolean = false
    private var guestEmail: String? = ""
    /**
     * Both flags start false and change only when the config request returns a value.
     */
    var isAddressEditable: Boolean = false
    var isPaymentEditable: Boolean = false

    companion object

    private fun loadCheckoutConfig() {
        val applicationContext = applicationContext
        // The request runs on the IO scheduler and results are delivered on the main thread, so
        // onNext can touch views.
        GetConfigHandler(
            applicationContext, "checkout_summary_page", JSONObject()
        ).sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : DisposableObserver<ConfigModel>() {
                override fun onNext(configModel: ConfigModel) {
                    // object1 drives isPaymentEditable and the coupon layout, and object2 drives
                    // isAddressEditable and the gift card layout. The shared divider is hidden if
                    // either is false. Null values or an error leave the flags and layouts as they
                    // were.
                    if (configModel.object1 != null) {
                        isPaymentEditable = configModel.object1 as Boolean
                        if (isPaymentEditable) {
                            binding!!.couponCodeLayout.visibility = View.VISIBLE
                        } else {
                            binding!!.couponCodeLayout.visibility = View.GONE
                            binding!!.offersDivider.visibility = View.GONE
                        }
                    }
                    if (configModel.object2 != null) {
                        isAddressEditable = configModel.object2 as Boolean
                        if (isAddressEditable) {
                            binding!!.giftCardLayout.visibility = View.VISIBLE
                        } else {
                            binding!!.giftCardLayout.visibility = View.GONE
                            binding!!.offersDivider.visibility = View.GONE
                        }
                    }
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    private fun submitCheckout(token: String?, paymentNameSubmitted: String?) {
        try {
            // Only the presence of this key matters, not its value. With it, no submit task runs
            // and the checkout counts as ready at once.
            if (behaviourMap != null && behaviourMap!!.containsKey("setCheckoutBehaviourWithAddress")) {
                isCheckoutReady = true
                setButtonEnabled(true)
                binding!!.shippingLayout!!.visibility = View.GONE
                loadCheckout()
                return
            }
            val login = getString(R.string.login)
            // This local shadows the email property, so the property read by showAddressSheet is
            // left unchanged. A null or empty guest email falls back to the login string.
            val email = if (!TextUtils.isEmpty(guestEmail)) {
                guestEmail
            } else {
                login
            }
            binding!!.progressBarMain.visibility = View.VISIBLE
            binding!!.shippingMessageText.visibility = View.GONE
            binding!!.shippingRatesList.visibility = View.GONE
            binding!!.selectedShippingLayout.visibility = View.GONE
            // Readiness is cleared before submitting. It becomes true again only through the
            // refresh path, or on a later success with no shipping needed.
            isCheckoutReady = false
            SubmitCheckoutTask(
                -1,
                null,
                this,
                selectedAddress,
                email,
                integrations,
                attributes,
                token,
                paymentNameSubmitted,
                object : OnTaskCompleteListener {
                    override fun onTaskCompleted(response: Any) {
                        refreshCheckout(this@SinglePageCheckoutActivity, false)
                    }

                    override fun onTaskFailed(response: Any) {
                        isCheckoutReady = false
                        binding!!.progressBarMain.visibility = View.GONE
                        binding!!.shippingLayout!!.visibility = View.GONE
                        // Offline failures go through handleCoupon with the internet message.
                        // Other failures show the response text, if any, and update visibility.
                        if (!networkUtils.isConnected()) {
                            handleCoupon(
                                this@SinglePageCheckoutActivity,
                                getString(R.string.check_internet)
                            )
                        } else {
                            // An empty response shows no message, but visibility is still updated.
                            if (!TextUtils.isEmpty(response.toString())) {
                                showFailureMessage(response.toString())
                            }
                            updateVisibility(this@SinglePageCheckoutActivity, false)
                            isCheckoutReady = false
                        }
                    }
                }).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateCheckoutViews(shouldRefresh: Boolean) {
        if (shouldRefresh) {
            refreshCart()
        }
        binding!!.progressBarMain.visibility = View.GONE
        // The discount section is shown when either flag is true.
        if (!isAddressEditable && !isPaymentEditable) {
            binding!!.discountTitleText.visibility = View.GONE
            binding!!.discountLayout.visibility = View.GONE
        } else {
            binding!!.discountTitleText.visibility = View.VISIBLE
            binding!!.discountLayout.visibility = View.VISIBLE
        }
        // This is read again from the current checkout on every update, because the address or
        // cart may have changed it.
        requiresShipping = sdkUtility!!.checkoutNew.requiresShipping
        // When shipping is needed, readiness waits on the rate request. Without shipping, the
        // checkout is ready and the button is enabled right away.
        if (requiresShipping) {
            binding!!.shippingLayout!!.visibility = View.VISIBLE
            binding!!.shippingProgressBar!!.visibility = View.VISIBLE
            binding!!.shippingMessageText.visibility = View.GONE
            binding!!.shippingRatesList.visibility = View.GONE
            loadShippingRates()
        } else {
            binding!!.shippingLayout!!.visibility = View.GONE
            isCheckoutReady = true
            setButtonEnabled(true)
        }
        populateOrderSummary()
    }

    // Picks the rate already set on the checkout, then the first stored default title that matches, else the first rate.
    private fun getDefaultShippingRate(shippingRates: List<CheckoutApi.SelectedOption>): CheckoutApi.SelectedOption {
        val checkoutNew = sdkUtility!!.checkoutNew
        if (checkoutNew.shippingLine != null) {
            for (i in 0 until shippingRates.size) {
                // A rate already on the checkout wins over stored defaults. Handles are compared
                // ignoring case.
                if (shippingRates[i].handle.equals(checkoutNew.shippingLine!!.handle, true)) {
                    return shippingRates[i]
                }
            }
        }
        val defaultSelected = preferenceHelper!!.getPreference(
            applicationContext, packageName,
            getString(R.string.tag_default_shipping), ""
        )
        if (!TextUtils.isEmpty(defaultSelected)) {
            try {
                // Stored titles are tried in stored order and matched ignoring case. They are not
                // trimmed, so a space after a comma becomes part of the title. For example,
                // "Express,Standard" against rates [Standard, Express] returns Express.
                val titles = defaultSelected.split(",").toTypedArray()
                for (i in 0 until titles.size) {
                    val title = titles[i]
                    for (j in 0 until shippingRates.size) {
                        if (shippingRates[j].title.equals(title, true)) {
                            return shippingRates[j]
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        // The list must not be empty. loadShippingRates only calls this after checking that size >
        // 0.
        return shippingRates[0]
    }

    /**
     * applyCharge is passed unchanged to applyShippingCharge together with the default rate.
     */
    private fun loadShippingRates(applyCharge: Boolean = false) {
        if (networkUtils.isConnected()) {
            val orderDetailsFromCheckOut = sdkUtility!!.orderDetailsFromCheckOut
            ApiTask(
                -1,
                null,
                applicationContext,
                getString(R.string.list),
                orderDetailsFromCheckOut,
                object : OnTaskCompleteListener {
                    override fun onTaskCompleted(response: Any) {
                        val list = response as List<CheckoutApi.SelectedOption>
                        // An empty list is treated as "no shipping to this address" and leaves the
                        // checkout not ready.
                        if (list.size > 0) {
                            binding!!.shippingMethodLayout!!.visibility = View.VISIBLE
                            applyShippingCharge(getDefaultShippingRate(list), applyCharge)
                        } else {
                            isCheckoutReady = false
                            binding!!.shippingProgressBar!!.visibility = View.GONE
                            binding!!.shippingMessageText.visibility = View.VISIBLE
                            binding!!.selectedShippingLayout.visibility = View.GONE
                            binding!!.shippingMessageText.text =
                                getString(R.string.msg_dont_offer_shipping_to_selected_address)
                        }
                    }

                    // Any failure shows the same "no shipping" message. The extra internet notice
                    // appears only when the device is offline.
                    override fun onTaskFailed(response: Any) {
                        isCheckoutReady = false
                        binding!!.shippingMethodLayout!!.visibility = View.VISIBLE
                        binding!!.shippingProgressBar!!.visibility = View.GONE
                        binding!!.shippingMessageText.visibility = View.VISIBLE
                        binding!!.selectedShippingLayout.visibility = View.GONE
                        binding!!.shippingMessageText.text =
                            getString(R.string.msg_dont_offer_shipping_to_selected_address)
                        if (!networkUtils.isConnected()) {
                            handleCoupon(
                                this@SinglePageCheckoutActivity,
                                getString(R.string.check_internet)
                            )
                        }
                    }
                }).start()
        } else {
            // When offline before the request, nothing is sent and the retry dialog takes over.
            isCheckoutReady = false
            showErrorDialog(getString(R.string.check_internet))
        }
    }

    fun showCardDetailsSheet(details: String) {
        val cardDetailsSheet = CardDetailsSheet()
        val cardDetailsSheetArgs = Bundle()
        // The guest email is passed only when it is non-empty.
        if (!TextUtils.isEmpty(guestEmail)) {
            cardDetailsSheetArgs.putString(getString(R.string.guest_email), guestEmail)
        }
        cardDetailsSheetArgs.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        cardDetailsSheetArgs.putBoolean("single_page_checkout", true)

        if (!TextUtils.isEmpty(details)) {
            cardDetailsSheetArgs.putString("card_data", details)
        }
        cardDetailsSheet.arguments = cardDetailsSheetArgs
        cardDetailsSheet.show(
            supportFragmentManager,
            cardDetailsSheet.tag
        )
    }

    fun showAddressSheet(address_type: String, addressValidation: Boolean) {
        val addressSelectionDialogFragment = AddressSelectionDialog()
        val addressSheetModel = Bundle()

        if (!TextUtils.isEmpty(guestEmail)) {
            addressSheetModel.putString(getString(R.string.guest_email), guestEmail)
        }
        // "billing_address" prefills the sheet with the billing address. Any other type uses
        // selectedAddress. Nothing is prefilled when the chosen one is null.
        if (address_type == "billing_address") {
            if (billingAddress != null) {
                addressSheetModel.putParcelable(
                    getString(R.string.selected_address),
                    billingAddress
                )
            }
        } else {
            if (selectedAddress != null) {
                addressSheetModel.putParcelable(
                    getString(R.string.selected_address),
                    selectedAddress
                )
            }
        }

        // The email prompt is added only for a guest. The email must be non-empty and must not
        // contain the "required" text, the user must not be logged in, and no customer may be set.
        if (!TextUtils.isEmpty(email) && !(email as String).contains(getString(R.string.required))
            && !Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() == null
        ) {
            addressSheetModel.putBoolean("add_email", true)
        }
        addressSheetModel.putString("source_screen", "checkout_single_page")
        addressSheetModel.putString("address_type", address_type)
        addressSheetModel.putBoolean("address_validation", addressValidation)
        addressSheetModel.putBoolean("is_from_buy_now", isFromBuyNow)
        addressSelectionDialogFragment.arguments = addressSheetModel
        addressSelectionDialogFragment.show(
            supportFragmentManager,
            addressSelectionDialogFragment.tag
        )
    }

    fun showCreditCardSheet() {
        val creditCardSheet = CreditCardSheet()
        val creditCardSheetArgs = Bundle()
        creditCardSheetArgs.putString(
            "source_screen",
            "checkout_credit_card_page"
        )
        creditCardSheet.arguments = creditCardSheetArgs
        creditCardSheet.show(
            supportFragmentManager,
            creditCardSheet.tag
        )
    }

    private fun showErrorDialog(message: String) {
        try {
            val builder =
                AlertDialog.Builder(this@SinglePageCheckoutActivity)
            builder.setTitle(getString(R.string.dialog_update_cart_alert))
            // The dialog cannot be cancelled, so OK is the only way out, and OK always runs
            // retryAfterError.
            builder.setCancelable(false)
            builder.setMessage(message)
            builder.setPositiveButton(
                getString(R.string.Ok)
            ) { dialogInterface, i -> retryAfterError(dialogInterface, i) }
            builder.create().show()
        } catch (e: Exception) {
            // A failure to build or show the dialog is reported, not rethrown.
            ErrorReportTask(
                applicationContext,
                e,
                ErrorConstants.ERROR_TYPE,
                ErrorConstants.ERROR_SOURCE,
                javaClass.simpleName
            ).execute()
        }
    }

    /**
     * While still offline, each OK opens a new dialog. The user stays blocked until the connection
     * returns, and then the selected address is shown again.
     */
    private fun retryAfterError(dialogInterface: DialogInterface, i: Int) {
        if (networkUtils.isConnected()) {
            showSelectedAddress()
            dialogInterface.dismiss()
        } else {
            showErrorDialog(getString(R.string.check_internet))
        }
    }
}
