package quadetra.android.app.activities

import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import quadetra.android.app.R
import quadetra.android.app.binding.SinglePageCheckoutBindingBase
import quadetra.android.app.interfaces.CartRepository
import quadetra.android.app.view.ErrorSpan
import com.google.android.material.textfield.TextInputLayout
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.api.checkout.CheckoutApi
import ecommerce.plobalapps.shopify.api.checkout.DiscountManager
import ecommerce.plobalapps.shopify.api.checkout.LocalDiscount
import ecommerce.plobalapps.shopify.tasks.ApiTask
import ecommerce.plobalapps.shopify.tasks.CouponTask
import privaza.android.baselib.core.AppConfigHolder
import privaza.android.baselib.core.DataLoader
import privaza.android.baselib.listeners.OnCartUpdateListener
import privaza.android.baselib.listeners.OnTaskCompleteListener
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.IntegrationsModel
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

class SinglePageCheckoutActivity: BaseActivity(), CartRepository, OnCartUpdateListener {
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var behaviourMap: HashMap<String, String>? = null
    private var attributes: HashMap<String, String>? = null
    private var mLayoutInflater: LayoutInflater? = null
    private var sdkUtility: SDKUtility? = null
    private var dataLoader: DataLoader? = null
    private var selectedAddress: AddressModel? = null
    var shippingRequired = false
    /**
     * Currency JSON read by showSelectedAddress; null skips currency selection.
     */
    private var lastMessage: String? = ""
    var isAddressSaved = false
    private var isLoading = false
    private var isProcessing = false
    private var paymentAmount = 0f

    private var isCurrencyEnabled = true

    private var binding: SinglePageCheckoutBindingBase? = null

    companion object

    /**
     * Shows the selected address, picks the shipping currency for its country and creates or syncs the checkout.
     */
    private fun showSelectedAddress() {
        if (selectedAddress != null) {

            analytics.sendSelectAddressAnalytics(applicationContext, selectedAddress, paymentAmount)
            showBillingAddress(selectedAddress!!)
            val response = lastMessage
            // lastMessage is a JSON object keyed by country; each value is an array whose index 0
            // is the country code, 2 the currency code, 3 the display format (HTML-decoded), 4 the
            // decimal setting.
            if (isCurrencyEnabled && response != null) {
                // Reset so that it ends true only when an entry for the address country itself was
                // found.
                isAddressSaved = false
                val currencyObject = JSONObject(response)
                val keysItr = currencyObject.keys()
                while (keysItr.hasNext()) {
                    val key = keysItr.next()
                    val currencyArray = currencyObject[key] as JSONArray
                    if (key == selectedAddress!!.country) {
                        AppConfigHolder.currencySettings.shippingCurrency =
                            Html.fromHtml(appUtils.cleanText(currencyArray.getString(3)))
                                .toString()
                        AppConfigHolder.currencySettings.shippingCountryCode =
                            currencyArray.getString(0)
                        AppConfigHolder.currencySettings.shippingCurrencyCode =
                            currencyArray.getString(2)
                        AppConfigHolder.currencySettings.shippingCurrencyDecimal =
                            currencyArray.getString(4)
                        isAddressSaved = true
                        break
                    }
                }
                // No entry for the address country: fall back to an entry with the store currency
                if (!isAddressSaved) {
                    val keys = currencyObject.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val currencyArray = currencyObject[key] as JSONArray

                        if (currencyArray.getString(2).equals(
                                AppConfigHolder.currencySettings.currency,
                                ignoreCase = true
                            )
                        ) {
                            AppConfigHolder.currencySettings.shippingCurrency =
                                Html.fromHtml(appUtils.cleanText(currencyArray.getString(3)))
                                    .toString()
                            AppConfigHolder.currencySettings.shippingCountryCode = "invalid"
                            AppConfigHolder.currencySettings.shippingCurrencyCode =
                                currencyArray.getString(2)
                            AppConfigHolder.currencySettings.shippingCurrencyDecimal =
                                currencyArray.getString(4)
                            break
                        }
                    }
                }
            }

            // No checkout yet: create one with an empty id. Otherwise compare it with the current
            // state.
            if (sdkUtility?.checkoutNew == null) {
                submitCheckout("", "")
            } else {
                syncCheckout()
            }
            binding!!.shippingRateContainer.visibility = View.GONE
            binding!!.shippingAddressEditImage.visibility = View.VISIBLE
            binding!!.shippingAddressTextView.visibility = View.VISIBLE
            binding!!.shippingAddressNameTextView.visibility = View.VISIBLE
            binding!!.shippingAddressAddImage.visibility = View.GONE
            binding!!.shippingAddressEditImage.visibility = View.VISIBLE
        } else {
            binding!!.shippingRateLayout.visibility = View.GONE
            setButtonEnabled(false)
            binding!!.billingAddress.visibility = View.GONE
            binding!!.shippingAddressEditImage.visibility = View.GONE
            binding!!.shippingRateProgressBar.visibility = View.GONE
            binding!!.shippingAddressNameTextView.visibility = View.GONE
            binding!!.shippingAddressTextView!!.text =
                getString(R.string.no_address_added)
            binding!!.shippingAddressAddImage.visibility = View.VISIBLE
            binding!!.creditCardBillingSameShippingLayout.visibility = View.GONE

            binding!!.shippingAddressTextView!!.text = getString(R.string.no_address_added)

            // With no address the shipping currency falls back to the store format.
            if (isCurrencyEnabled) {
                AppConfigHolder.currencySettings.shippingCurrency =
                    AppConfigHolder.currencySettings.currency_format
            }
        }
    }


    /**
     * Used to handle updation of checkout.
     */
    private fun syncCheckout() {
        val hasLineItemsChanged = hasLineItemsChanged()
        val isAddressChanged = isAddressChanged(
            sdkUtility?.checkoutNew?.address,
            selectedAddress
        )
        val attributesChanged = hasMapChanged(
            sdkUtility?.checkoutNew?.attributes, attributes
        )
        val isNoteChanged = isNoteChanged()
        // Any positive first discount allocation discards the checkout and creates a fresh one,
        // whatever else changed, so an already discounted checkout is never patched in place.
        // Requires checkoutNew to be non-null, as showSelectedAddress ensures before calling.
        val discountAllocations = sdkUtility!!.checkoutNew.discountAllocations
        if (discountAllocations != null && discountAllocations.isNotEmpty()) {
            if (discountAllocations[0].amount.toFloat() > 0) {
                sdkUtility?.checkoutNew = null
                submitCheckout("", "")
                return
            }
        }
        // Two or more of line items, address and attributes changed, or the note changed together
        // with any of them: the checkout is dropped and recreated rather than updated.
        if (hasLineItemsChanged && isAddressChanged) {
            sdkUtility?.checkoutNew = null
            submitCheckout("", "")
        } else if (attributesChanged && isAddressChanged) {
            sdkUtility?.checkoutNew = null
            submitCheckout("", "")
        } else if (hasLineItemsChanged && attributesChanged) {
            sdkUtility?.checkoutNew = null
            submitCheckout("", "")
        } else if (isNoteChanged && (hasLineItemsChanged || attributesChanged || isAddressChanged)) {
            sdkUtility?.checkoutNew = null
            submitCheckout("", "")
        } else if (hasLineItemsChanged || isAddressChanged) {
            val syncLineItems = if (hasLineItemsChanged) "Y" else "N"
            sdkUtility?.checkoutNew?.let { submitCheckout(it.id, syncLineItems) }
        } else if (attributesChanged && isNoteChanged) {
            sdkUtility?.checkoutNew?.let { submitCheckout(it.id, "ON") }
        } else if (attributesChanged) {
            sdkUtility?.checkoutNew?.let { submitCheckout(it.id, "orderCustom") }
        } else if (isNoteChanged) {
            sdkUtility?.checkoutNew?.let { submitCheckout(it.id, "note") }
        } else {
            updateCheckoutUi(true)
        }
    }

    private fun isNoteChanged(): Boolean {
        var storedNote: String? = null
        if (integrations != null) {
            // The last non-empty "note" integration wins. Empty values are skipped, so a null
            // stored note against an empty checkout note counts as changed.
            for (i in integrations!!) {
                if (TextUtils.equals(i.type, "note")) {
                    if (i.value.isNotEmpty()) {
                        storedNote = i.value
                    }
                }
            }
        }
        val currentNote: String? = sdkUtility?.checkoutNew?.note
        return storedNote != currentNote
    }

    /**
     * Re-applies the stored coupon code, or removes the local discount when no code is stored.
     */
    private fun applyCoupon() {
        // A blank code with a local discount removes that discount. A blank code without one is
        // still submitted.
        var couponCode = if (DiscountManager.appliedCoupon != null) DiscountManager.appliedCoupon.code else ""
        if (couponCode.isNullOrBlank()) {
            if (sdkUtility!!.localDiscount != null) {
                removeCoupon(couponCode)
                return
            }
        }
        submitCoupon(couponCode, null, null, null, null, null)
    }

    private fun submitCoupon(
        code: String, code1: TextInputLayout?, error: android.widget.RelativeLayout?,
        textView: TextView?, textInputEditText: EditText?, progressBar: DotProgressBar?
    ) {
        val map = Bundle()
        map.putSerializable("TAG", getString(R.string.tag_apply))
        map.putString(getString(R.string.tag_code), code)
        // The coupon task runs first. On success a persisted checkout gets the discount applied
        // through the list call with the same bundle. An unpersisted one reloads offers, resets
        // the cart and closes the sheet.
        CouponTask(
            -1,
            null,
            applicationContext,
            map,
            object : OnTaskCompleteListener {
                override fun onTaskCompleted(response: Any) {
                    val sdkUtility = sdkUtility!!
                    val checkoutNew = sdkUtility.checkoutNew
                    val selectedOption = checkoutNew.selectedOption
                    if (checkoutNew.isPersisted) {
                        ApiTask(
                            -1,
                            null,
                            applicationContext,
                            getString(R.string.list),
                            map,
                            DiscountApplyCallback(
                                progressBar,
                                textView,
                                selectedOption,
                                this@SinglePageCheckoutActivity
                            )
                        )
                            .execute()
                    } else {
                        loadOffers(
                            this@SinglePageCheckoutActivity
                        )
                        resetCart(
                            this@SinglePageCheckoutActivity
                        )
                        getBottomSheet(
                            this@SinglePageCheckoutActivity
                        )?.dismiss()
                    }
                }

                override fun onTaskFailed(response: Any) {
                    var response = response
                    // A non-empty failure message is shown as an error on the input layout when
                    // one was given. An empty message just closes the sheet.
                    if (!TextUtils.isEmpty(response.toString())) {
                        response = response.toString()
                        if (!TextUtils.isEmpty(response)) {
                            val span: Spannable = SpannableString(response)
                            span.setSpan(
                                ErrorSpan(AppConfigHolder.errorColor),
                                0,
                                span.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            if (code1 != null) {
                                code1.error = span
                                code1.isErrorEnabled = true
                            }
                        }
                    } else {
                        getBottomSheet(
                            this@SinglePageCheckoutActivity
                        )?.dismiss()
                    }
                    // The progress, label and input are restored after every failure, whether or
                    // not a message was shown.
                    if (progressBar != null) progressBar.setVisibility(View.GONE)
                    if (textView != null) textView.setVisibility(View.VISIBLE)
                    if (textInputEditText != null) textInputEditText.setEnabled(true)
                }
            })
            .execute()
    }

    /**
     * Shows the shipping rate after discounts and refreshes the order summary.
     */
    private fun updateDiscountView() {
        val issue = sdkUtility!!.checkoutNew

        val selectedOption = issue.selectedOption
        val discountAllocations = issue.discountAllocations
        if (discountAllocations == null || discountAllocations.isEmpty()) {
            try {
                if (BigDecimal.ZERO.compareTo(selectedOption!!.price) == 0) {
                    binding!!.shippingRateValueTextView
                        .setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
                    binding!!.shippingRateValueTextView.text = getString(R.string.label_free)
                } else {
                    binding!!.shippingRateValueTextView
                        .setTextColor(ContextCompat.getColor(applicationContext, R.color.black))
                    binding!!.shippingRateValueTextView.text =
                        appUtils.formatPrice(selectedOption.price.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Shipping minus the first discount allocation; zero or less shows as free. Example:
            // 5.00 shipping with a 7.50 discount gives -2.5, shown as free; 10 minus 4 shows 6.
            val shipping = selectedOption!!.price.toFloat()
            val discount = discountAllocations[0].amount.toFloat()
            val shippingAmount = shipping - discount
            if (shippingAmount <= 0)
            run {
                binding!!.shippingRateValueTextView
                    .setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
                binding!!.shippingRateValueTextView.text = getString(R.string.label_free)
            } else {
                binding!!.shippingRateValueTextView.text = appUtils.formatPrice(shippingAmount.toString())
            }

            // The local discount takes the allocation amount and is marked not applied, keeping
            // its code.
            if (sdkUtility!!.localDiscount != null) {
                val discount = LocalDiscount(
                    discountAllocations[0].amount, true, sdkUtility!!.localDiscount.code
                )
                discount.isApplied = false
                sdkUtility?.localDiscount = discount
            }
        }
        populateLineItems()
        displayOrderDetails()
    }


    /**
     * Only the sets of values are compared, so keys and duplicates are ignored: {a=1, b=2} and
     * {c=2, d=1} count as unchanged. A null current map is never a change.
     */
    private fun hasMapChanged(tags: HashMap<String, String>?, tags1: HashMap<String, String>?): Boolean {
        if (tags.isNullOrEmpty() && tags1 == null) return false
        return tags1 != null && HashSet(tags?.values) != HashSet(tags1.values)
    }

    /**
     * Returns true when the cart's line items differ from the checkout's line items.
     */
    private fun hasLineItemsChanged(): Boolean {
        val lineItems = sdkUtility?.checkoutNew?.lineItems
        val lineItemsNew = SDKUtility.CartLineItemList

        // Any exception, including a checkout with no line items, counts as changed, which leads
        // to a resubmit.
        return try {
            if (lineItems!!.size != lineItemsNew.size) return true
            // Each cart item needs a checkout line with the same id and quantity. When an id
            // occurs more than once, the last matching line decides.
            for (l in lineItemsNew) {
                var quantityMatches = false
                for (i in lineItems) {
                    if (l.id.equals(i.id)) {
                        if (l.quantity == i.quantity) {
                            quantityMatches = true
                        } else {
                            quantityMatches = false
                        }
                    } else {
                        if (HashSet(l.attributes.values) !=
                            HashSet(l.attributes.values)
                        ) {
                            quantityMatches = true
                        }
                    }
                }
                if (!quantityMatches) {
                    return true
                }
            }
            false
        } catch (e: Exception) {
            true
        }
    }

    private fun isAddressChanged(
        currentAddress: CheckoutApi.CheckoutAddress?,
        publicAddress: AddressModel?
    ): Boolean {
        // Only these seven fields are compared. Two nulls count as equal, so a missing address on
        // both sides is unchanged.
        return (!(currentAddress?.address1.equals(publicAddress?.address1)
                && currentAddress?.address2.equals(publicAddress?.address2)
                && currentAddress?.mobile.equals(publicAddress?.mobile)
                && currentAddress?.pincode.equals(publicAddress?.pincode)
                && currentAddress?.country.equals(publicAddress?.country)
                && currentAddress?.state.equals(publicAddress?.state)
                && currentAddress?.city.equals(publicAddress?.city)))
    }

    private fun setButtonEnabled(enabled: Boolean) {
        if (enabled) {
            binding!!.confirmButton.isEnabled = true
            binding!!.confirmButton.background.alpha = 255
        } else {
            binding!!.confirmButton.isEnabled = false
            // 41 of 255 leaves the disabled button at about 16% opacity.
            binding!!.confirmButton.background.alpha = 41
        }
    }
}
