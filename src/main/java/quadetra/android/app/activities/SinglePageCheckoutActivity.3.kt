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

    private var layoutInflater: LayoutInflater? = null
    private var sdkUtility: SDKUtility? = null
    private var dataLoader: DataLoader? = null
    private var selectedPaymentOption: PaymentOptionsModel? = null
    private var hasLoadedCart: Boolean = false
    private var orderItems: ArrayList<OrderDetailsItemModel>? = null
    private var productLoader: AppConfig? = null
    private var isOrderEditable: Boolean = false
    private var lastMessage: String? = null
    private var isLoading: Boolean = false
    private var isCurrencyEnabled: Boolean = false
    private var binding: SinglePageCheckoutBindingBase? = null
    private var isCouponApplied2: Boolean = false
    private var isCartRefreshing: Boolean = false
    private var guestEmail: String = ""
    private var isFromBuyNow: Boolean = false

    private fun showRemoveCouponWarning(couponCode: String) {
        try {
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity${"showRemoveCouponWarningPopup"}")
            androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(getString(R.string.msg_are_you_sure_coupon))
                    .setPositiveButton(android.R.string.yes) { _, _ -> removeCoupon(couponCode) }
                    .setNegativeButton(android.R.string.no) { dialog, _ -> dialog.dismiss() }
                    .show()
        } catch (e: Exception) {
        }
    }

    private fun removeCoupon(couponCode: String) {
        try {
            if (sdkUtility!!.checkoutNew != null) {
                val requestData = Bundle()
                // The order is marked editable before the request. Only the dismiss paths set it
                // back to false, so a failure that shows an error message leaves it editable.
                isOrderEditable = true
                requestData.putSerializable("TAG", getString(R.string.remove))
                requestData.putString(getString(R.string.tag_code), couponCode)
                RemoveCouponTask(-1, null, applicationContext, requestData, object : OnTaskCompleteListener {
                    override fun onTaskCompleted(response: Any) {
                        setCouponCode(this@SinglePageCheckoutActivity, "")
                        DiscountManager.clearDiscounts()
                        // The total discount row is hidden and tvTotalDiscount shown once the
                        // coupon is gone.
                        getBinding()!!.tvTotalDiscount.visibility = View.VISIBLE
                        getBinding()!!.llTotalDiscount.visibility = View.GONE
                        getBinding()!!.llLoyaltyDiscount.visibility = View.GONE
                        val sdkUtility = getSdkUtility(this@SinglePageCheckoutActivity)!!
                        val checkoutNew = sdkUtility.checkoutNew
                        // The rate is read before the list refresh starts, so the value reapplied
                        // afterwards is the one chosen before the coupon was removed, not whatever
                        // the refresh leaves on the checkout.
                        val selectedShippingRate = checkoutNew.shippingLine
                        if (checkoutNew.requiresShipping) {
                            // The same request bundle, still tagged as a removal with the coupon
                            // code, is passed to the rate refresh.
                            ApiTask(-1, null, applicationContext,
                                    getString(R.string.list), requestData,
                                    object : OnTaskCompleteListener {
                                        override fun onTaskCompleted(response: Any) {
                                            // keep the shipping rate that was chosen before the coupon was removed
                                            applyShippingCharge(selectedShippingRate)
                                        }

                                        override fun onTaskFailed(response: Any) {
                                            getListener(this@SinglePageCheckoutActivity)!!.hideProgress()
                                            getBottomSheet(this@SinglePageCheckoutActivity)?.dismiss()
                                            setOrderEditable(false)
                                        }
                                    })
                                    .execute()
                        } else {
                            // When no shipping is required there is no rate to reapply, so offers
                            // and the cart are reloaded directly.
                            loadOffers(this@SinglePageCheckoutActivity)
                            resetCart(this@SinglePageCheckoutActivity)
                            getBottomSheet(this@SinglePageCheckoutActivity)?.dismiss()
                            setOrderEditable(false)
                        }
                    }

                    override fun onTaskFailed(response: Any) {
                        getListener(this@SinglePageCheckoutActivity)!!.hideProgress()
                        // A non-empty error is shown and the bottom sheet stays open so the user
                        // can retry. An empty one closes the sheet and ends editing.
                        if (!TextUtils.isEmpty(response.toString())) {
                            val errorMessage = response.toString()
                            if (!TextUtils.isEmpty(errorMessage)) {
                                showError(errorMessage)
                            }
                        } else {
                            getBottomSheet(this@SinglePageCheckoutActivity)?.dismiss()
                            setOrderEditable(false)
                        }
                    }
                }).execute()
            } else {
                // Without a checkout, discounts are cleared locally and the summary is rebuilt
                // from the stored order items. The summary is redrawn only when at least one item
                // exists.
                DiscountManager.clearDiscounts()
                val cartItems = getOrderItems(isFromBuyNow, this)
                orderItems = cartItems
                if (cartItems != null && cartItems.size > 0) {
                    populateOrderSummary()
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun openCheckoutWebView(paymentOption: PaymentOptionsModel) {
        try {
            // The buy-now flag is copied into the shared holder before the payment web view opens,
            // so code outside this activity reads the same value.
            privaza.android.baselib.b.AppConfigHolder.isFromBuyNow = this.isFromBuyNow
            val checkoutUrl = sdkUtility!!.checkoutNew.webUrl
            this.plobalFunctions.openPaymentWebView(checkoutUrl, paymentOption)
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity${"callWebCheckOut"}")
            val webViewRequest = JSONObject()
            webViewRequest.put("feature_name", getString(R.string.title_checkout))
            webViewRequest.put("container_id", "1")
            val intent = Intent(applicationContext, MainActivityContainer::class.java)
            intent.putExtra("feature_details", webViewRequest.toString())
            intent.putExtra("payment_amount", 0)
            intent.putExtra(getString(R.string.tag_payment_model), paymentOption as Parcelable)
            intent.putExtra("orderId", "0")
            intent.putExtra(getString(R.string.tag_is_from_buy_now), this.isFromBuyNow)
            // The 3-D Secure flow uses the same request code 301, so a result keyed only on the
            // code cannot tell the two web flows apart.
            startActivityForResult(intent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (e: Exception) {
        }
    }

    private fun openThreeDSecureWebView(checkoutError: CheckoutError) {
        try {
            val webViewRequest = JSONObject()
            webViewRequest.put("feature_name", getString(R.string.title_checkout))
            webViewRequest.put("container_id", "1")
            val intent = Intent(applicationContext, MainActivityContainer::class.java)
            val webViewJson = JSONObject()
            webViewJson.put("webview_url", checkoutError.redirectUrl)
            // The redirect URL is nested under elements_json, not placed at the top level of the
            // feature details.
            webViewRequest.put("elements_json", webViewJson)
            intent.putExtra("feature_details", webViewRequest.toString())
            intent.putExtra("payment_amount", 0)
            // selectedPaymentOption may still be null here, hence the nullable cast. The plain web
            // checkout casts a non-null option.
            intent.putExtra(getString(R.string.tag_payment_model), selectedPaymentOption as Parcelable?)
            val tagBundle = Bundle()
            tagBundle.putString("TYPE", "3d-secure")
            // Any exception here, including a failed cast, is caught, and no web view is opened.
            tagBundle.putParcelable("extra_details", checkoutError as Parcelable)
            intent.putExtra("TAG", tagBundle)
            intent.putExtra("orderId", "0")
            intent.putExtra(getString(R.string.tag_is_from_buy_now), this.isFromBuyNow)
            startActivityForResult(intent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (e: Exception) {
        }
    }

    private fun showRemoveGiftCardWarning(giftCardResponse: String) {
        try {
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity${"showRemoveGiftCardWarningPopup"}")
            androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(getString(R.string.msg_are_you_sure_gift))
                    .setPositiveButton(android.R.string.yes) { dialog, _ ->
                        try {
                            val requestData = Bundle()
                            requestData.putSerializable("TAG", getString(R.string.remove))
                            requestData.putString(getString(R.string.tag_model_json), giftCardResponse)
                            RemoveGiftCardTask(-1, null, applicationContext, requestData, object : OnTaskCompleteListener {
                                override fun onTaskCompleted(response: Any) {
                                    loadOffers(this@SinglePageCheckoutActivity)
                                    resetCart(this@SinglePageCheckoutActivity)
                                    // The confirmation dialog closes on success or on a failure
                                    // with an empty message. With a message, it stays open behind
                                    // the error.
                                    dialog?.dismiss()
                                }

                                override fun onTaskFailed(response: Any) {
                                    getListener(this@SinglePageCheckoutActivity)!!.hideProgress()
                                    if (!TextUtils.isEmpty(response.toString())) {
                                        val errorMessage = response.toString()
                                        if (!TextUtils.isEmpty(errorMessage)) {
                                            showError(errorMessage)
                                        }
                                    } else {
                                        dialog?.dismiss()
                                    }
                                }
                            }).execute()
                        } catch (e: Exception) {
                        }
                    }
                    .setNegativeButton(android.R.string.no) { dialog, _ -> dialog.dismiss() }
                    .show()
        } catch (e: Exception) {
        }
    }

    /**
     * The dialog cannot be cancelled, so the only exit is OK, which always reruns
     * displayOrderDetails.
     */
    fun showAlert(message: String) {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getString(R.string.Ok)) { _, _ ->
                    if (sdkUtility!!.checkoutNew.availableShippingRates.ready
                            && sdkUtility!!.checkoutNew.availableShippingRates.shippingRates.size > 0) {
                        applyShippingCharge(
                                findSelectedShippingRate(sdkUtility!!.checkoutNew.availableShippingRates.shippingRates))
                        // Set after applyShippingCharge starts, marking that a cart refresh
                        // follows this alert.
                        isCartRefreshing = true
                    } else {
                        updateCheckoutUi()
                    }
                    displayOrderDetails()
                }.create()
                .show()
    }

    fun loadCheckout() {
        // Other members dereference sdkUtility with !!, so this must run before them.
        sdkUtility = SDKUtility.getInstance(applicationContext)
        if (sdkUtility!!.checkoutNew != null) {
            populateLineItems()
            displayOrderDetails()
            refreshCheckoutSummary()
        }
    }

    private fun populateLineItems() {
        val items = sdkUtility!!.checkoutNew.lineItems
        // The plural format is used only above one item. For example, 3 gives the plural string,
        // while 1 and 0 both use the singular one.
        if (items.size > 1) {
            binding!!.tvItemCount.text = String.format(getString(R.string.msg_items_count_normal), items.size)
        } else {
            binding!!.tvItemCount.text = String.format(getString(R.string.msg_item_count_normal), items.size)
        }

        // With the cart enabled, the item list is shown only after the product load when currency
        // is enabled. With currency disabled, this branch never makes rvItems visible.
        if (plobalFunctions.isCartEnabled()) {
            val cartProducts = ArrayList<ProductModel>()
            for (item in items) {
                val productModel = ProductModel()
                productModel.product_id = item.productId
                cartProducts.add(productModel)
            }
            if (cartProducts.size > 0) {
                addProductsToCart(cartProducts)
                if (isCurrencyEnabled) {
                    loadProductImages(cartProducts)
                }
            }
        } else {
            binding!!.rvItems.visibility = View.VISIBLE
            binding!!.rvItems.adapter = CheckoutItemAdapter(applicationContext, items)
        }
    }

    private fun loadProductImages(cartProducts: ArrayList<ProductModel>) {
        val items = sdkUtility!!.checkoutNew.lineItems
        // Success and failure both show the list with the line items captured at call time, so a
        // failed product load still displays the items.
        productLoader!!.loadProducts(this, cartProducts, "checkout", null, true, true,
                object : OnTaskCompleteListener {
                    override fun onTaskCompleted(response: Any?) {
                        getBinding()!!.rvItems.visibility = View.VISIBLE
                        getBinding()!!.rvItems.adapter = CheckoutItemAdapter(applicationContext, items)
                        getBinding()!!.rvItems.adapter!!.notifyDataSetChanged()
                    }

                    override fun onTaskFailed(errorResponse: Any?) {
                        getBinding()!!.rvItems.visibility = View.VISIBLE
                        getBinding()!!.rvItems.adapter = CheckoutItemAdapter(applicationContext, items)
                        getBinding()!!.rvItems.adapter!!.notifyDataSetChanged()
                    }
                })
    }

    companion object {

        /**
         * Static, so every view and the activity are passed in rather than read from fields.
         */
        private fun applyGiftCoupon(etGiftCoupon: EditText, tilGift: TextInputLayout,
                                     activity: SinglePageCheckoutActivity, giftLoader: DotProgressBar,
                                     btnGiftApply: TextView, dialogView: View) {
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity${"showGiftCouponDialog-tv_proceed_button"}")
            // Characters up to and including space are trimmed, so "  GIFT10\n" becomes "GIFT10".
            val offerCode = (etGiftCoupon.text.toString() as CharSequence).trim { it <= ' ' }.toString()
            // The empty check runs before the network check, so an empty field reports the
            // empty-code error even when offline. No request is sent on either error.
            if (offerCode.isEmpty()) {
                tilGift.isErrorEnabled = true
                val s = SpannableString(activity.getString(R.string.offer_empty_gift))
                s.setSpan(ErrorSpan(AppConfigHolder.errorStyle), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tilGift.error = s
            } else if (!activity.networkUtility.isNetworkAvailable()) {
                tilGift.isErrorEnabled = true
                val s = SpannableString(activity.getString(R.string.internet_unavailble))
                s.setSpan(ErrorSpan(AppConfigHolder.errorStyle), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tilGift.error = s
            } else {
                tilGift.isErrorEnabled = false
                tilGift.error = ""
                // The loader replaces the button and the field is locked while the request is
                // pending, which blocks a second submit. Only the failure path restores them.
                // Success dismisses the sheet instead.
                giftLoader.visibility = View.VISIBLE
                btnGiftApply.visibility = View.INVISIBLE
                etGiftCoupon.isEnabled = false
                val requestData = Bundle()
                requestData.putSerializable("TAG", activity.getString(R.string.tag_apply))
                requestData.putString(activity.getString(R.string.tag_code), offerCode)
                ApplyCouponTask(-1, null, activity.applicationContext, requestData, object : OnTaskCompleteListener {
                    override fun onTaskCompleted(response: Any) {
                        loadOffers(activity)
                        resetCart(activity)
                        getBottomSheet(activity)?.dismiss()
                    }

                    override fun onTaskFailed(errorResponse: Any) {
                        // A non-empty error is shown inline on the field and the sheet stays open.
                        // An empty error closes the sheet. In both cases the controls are
                        // re-enabled below.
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
                        giftLoader.visibility = View.GONE
                        btnGiftApply.visibility = View.VISIBLE
                        etGiftCoupon.isEnabled = true
                    }
                }).execute()
            }
        }
    }
}
