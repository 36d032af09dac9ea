/*
 * Validates a gift-card code typed into a dialog and submits it through ApplyCouponTask, reporting
 * problems inline on a TextInputLayout. An empty code or missing network stops early with a styled
 * error message. Otherwise the input is locked and a loader shown while the request runs. Success
 * calls loadOffers and resetCart, then dismisses whatever getBottomSheet returns. Failure shows
 * the returned message, or dismisses when it is empty, and then unlocks the controls.
 */
package quadetra.android.app.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import quadetra.android.app.R
import quadetra.android.app.b.AnalyticsLogger
import quadetra.android.app.b.AppConfig
import quadetra.android.app.b.CartRepository
import quadetra.android.app.binding.SinglePageCheckoutBindingBase
import quadetra.android.app.view.ErrorSpan
import com.google.android.material.textfield.TextInputLayout
import ecommerce.plobalapps.shopify.a.c.CheckoutError
import ecommerce.plobalapps.shopify.a.c.DiscountManager
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.e.ApiTask
import ecommerce.plobalapps.shopify.e.ApplyCouponTask
import ecommerce.plobalapps.shopify.e.RemoveCouponTask
import ecommerce.plobalapps.shopify.e.RemoveGiftCardTask
import org.json.JSONObject
import privaza.android.baselib.b.AppConfigHolder
import privaza.android.baselib.b.DataLoader
import privaza.android.baselib.c.OnCartUpdateListener
import privaza.android.baselib.c.OnTaskCompleteListener
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ProductModel
import java.util.ArrayList

class SinglePageCheckoutActivity : BaseActivity(), CartRepository, OnCartUpdateListener {
    private var dataLoader: DataLoader? = null

    companion object {

        /**
         * Every view passed in comes from the gift dialog, while the activity supplies string
         * resources and the network check, so all of them must stay alive until the task calls
         * back.
         */
        private fun applyGiftCoupon(etGiftCoupon: EditText, tilGift: TextInputLayout,
                                     activity: SinglePageCheckoutActivity, giftLoader: DotProgressBar,
                                     btnGiftApply: TextView, dialogView: View) {
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity${"showGiftCouponDialog-tv_proceed_button"}")
            // The predicate `it <= ' '` strips spaces and control characters from both ends, so "
            // GIFT1\t" becomes "GIFT1" and an all-blank entry becomes empty.
            val offerCode = (etGiftCoupon.text.toString() as CharSequence).trim { it <= ' ' }.toString()
            if (offerCode.isEmpty()) {
                tilGift.isErrorEnabled = true
                val s = SpannableString(activity.getString(R.string.offer_empty_gift))
                // The span runs from 0 to the full length, so the configured error style covers
                // the whole message.
                s.setSpan(ErrorSpan(AppConfigHolder.errorStyle), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tilGift.error = s
            } else if (!activity.networkUtility.isNetworkAvailable()) {
                // This check runs only after the code is known to be non-empty, so an empty field
                // reports the empty-code message even when offline.
                tilGift.isErrorEnabled = true
                val s = SpannableString(activity.getString(R.string.internet_unavailble))
                s.setSpan(ErrorSpan(AppConfigHolder.errorStyle), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tilGift.error = s
            } else {
                // The error is cleared and the apply button is swapped for the loader, and the
                // field is disabled so the code cannot change or be resent while the request is
                // pending.
                tilGift.isErrorEnabled = false
                tilGift.error = ""
                giftLoader.visibility = View.VISIBLE
                btnGiftApply.visibility = View.INVISIBLE
                etGiftCoupon.isEnabled = false
                val requestData = Bundle()
                // The request carries the apply tag under the literal key "TAG" and the trimmed
                // code under the key read from R.string.tag_code.
                requestData.putSerializable("TAG", activity.getString(R.string.tag_apply))
                requestData.putString(activity.getString(R.string.tag_code), offerCode)
                ApplyCouponTask(-1, null, activity.applicationContext, requestData, object : OnTaskCompleteListener {
                    override fun onTaskCompleted(response: Any) {
                        // On success the controls are never re-enabled here; the dialog is
                        // dismissed instead, after offers are reloaded and the cart is reset.
                        loadOffers(activity)
                        resetCart(activity)
                        getBottomSheet(activity)?.dismiss()
                    }

                    override fun onTaskFailed(errorResponse: Any) {
                        // A response whose text is empty skips the message and closes the sheet.
                        if (!TextUtils.isEmpty(errorResponse.toString())) {
                            val errorMsg = errorResponse.toString()
                            if (!TextUtils.isEmpty(errorMsg)) {
                                val s = SpannableString(errorMsg)
                                s.setSpan(ErrorSpan(AppConfigHolder.errorStyle), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                tilGift.error = s
                                tilGift.isErrorEnabled = true
                            }
                        } else {
                            getBottomSheet(activity)?.dismiss()
                        }
                        // Both failure branches restore the controls: the loader is hidden, the
                        // button is shown again and the field is re-enabled.
                        giftLoader.visibility = View.GONE
                        btnGiftApply.visibility = View.VISIBLE
                        etGiftCoupon.isEnabled = true
                    }
                }).execute()
            }
        }
    }
}
