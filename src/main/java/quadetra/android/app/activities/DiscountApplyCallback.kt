/*
 * Handles the result of applying a discount option during single-page checkout. It hides the
 * progress indicator, shows the text view and closes the activity's bottom sheet, then either
 * marks the coupon as applied or shows a combined message. The response is checked for an option
 * whose value equals the chosen option's value. A match sets couponChecked on the activity, locks
 * order editing and redraws the discount view.
 */
package quadetra.android.app.activities

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import quadetra.android.app.R
import ecommerce.plobalapps.shopify.data.model.CheckoutApi
import privaza.android.baselib.listeners.OnTaskCompleteListener
import privaza.android.baselib.customView.DotProgressBar

class DiscountApplyCallback(
        private val progressBar: DotProgressBar?,
        private val textView: TextView?,
        private val option: CheckoutApi.SelectedOption?,
        private val activity: SinglePageCheckoutActivity
) : OnTaskCompleteListener {
    /**
     * A null option never matches, and neither does an empty response list, so both end in the
     * message branch.
     */
    override fun onTaskCompleted(response: Any) {
        progressBar?.visibility = View.GONE
        textView!!.visibility = View.VISIBLE
        // The response must be a List of SelectedOption; because of generic type erasure, the cast
        // only checks that it is a List.
        val options = response as List<CheckoutApi.SelectedOption>
        var found = false
        if (options.size > 0) {
            for (i in options.indices) {
                val value = options[i].value
                if (option != null && value == option.value) {
                    activity.couponChecked = true
                    found = true
                    break
                }
            }
        }
        val bottomSheet = activity.bottomSheet
        if (bottomSheet != null) bottomSheet.dismiss()
        if (found) {
            activity.isOrderEditable = false
            activity.updateDiscountView()
        } else {

            // trimIndent drops the shared indentation and the blank first and last lines, so the
            // two strings appear on two separate lines.
            activity.showMessage("""
    ${activity.getString(R.string.msg_discount_applied)}
    ${activity.getString(R.string.shipping_updated_error)}
    """.trimIndent())
        }
    }

    override fun onTaskFailed(response: Any) {
        progressBar?.visibility = View.GONE
        textView!!.visibility = View.VISIBLE
        // On failure, a chosen option with a non-empty value shows the message. A null or empty
        // value instead locks order editing and reloads the checkout summary.
        if (option != null && !TextUtils.isEmpty(option.value)) {
            val bottomSheet = activity.bottomSheet
            if (bottomSheet != null) bottomSheet.dismiss()
            activity.showMessage("""
    ${activity.getString(R.string.msg_discount_applied)}
    ${activity.getString(R.string.shipping_updated_error)}
    """.trimIndent())
        } else {
            activity.isOrderEditable = false
            activity.refreshCheckoutSummary()
            val bottomSheet = activity.bottomSheet
            if (bottomSheet != null) bottomSheet.dismiss()
        }
    }
}
