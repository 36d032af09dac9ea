/*
 * Handles the result of updating the shipping option during single-page checkout. On success it
 * looks for the chosen option's value among the returned options. A match sets couponChecked,
 * locks order editing and reloads both the summary and the checkout; otherwise the shipping error
 * message is shown. Every path, including failure, closes the bottom sheet and clears the
 * activity's isLoading flag.
 */
package quadetra.android.app.activities

import android.text.TextUtils
import quadetra.android.app.R
import ecommerce.plobalapps.shopify.data.model.CheckoutApi
import privaza.android.baselib.listeners.OnTaskCompleteListener

class ShippingUpdateCallback(private val option: CheckoutApi.SelectedOption?, private val activity: SinglePageCheckoutActivity) : OnTaskCompleteListener {
    override fun onTaskCompleted(response: Any) {
        val options = response as List<CheckoutApi.SelectedOption>
        var found = false
        if (options.size > 0) for (i in options.indices) {
            val value = options[i].value
            // a missing option matches nothing; an empty list skips this
            // and reports the error.
            if (option != null && value == option.value) {
                activity.couponChecked = true
                found = true
                break
            }
        }
        val bottomSheet = activity.bottomSheet
        if (bottomSheet != null) bottomSheet.dismiss()
        // isLoading is cleared before either outcome runs, so a refresh or the message happens
        // with loading already off.
        activity.isLoading = false
        if (found) {
            activity.isOrderEditable = false
            activity.refreshCheckoutSummary()
            activity.refreshCheckout()
        } else {
            activity.showMessage(activity.getString(R.string.shipping_updated_error))
        }
    }

    override fun onTaskFailed(response: Any) {
        // On failure, a chosen option with a non-empty value shows the error message. A null or
        // empty value locks order editing and reloads only the summary, without calling
        // refreshCheckout.
        if (option != null && !TextUtils.isEmpty(option.value)) {
            val bottomSheet = activity.bottomSheet
            if (bottomSheet != null) bottomSheet.dismiss()
            activity.isLoading = false
            activity.showMessage(activity.getString(R.string.shipping_updated_error))
        } else {
            activity.isOrderEditable = false
            activity.refreshCheckoutSummary()
            val bottomSheet = activity.bottomSheet
            if (bottomSheet != null) bottomSheet.dismiss()
            activity.isLoading = false
        }
    }
}
