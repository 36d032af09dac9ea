/*
 * Shows the order confirmation screen once a checkout ends, decides whether payment succeeded,
 * reports that to analytics and renders the order summary. onCreateView reads the launch arguments
 * and then starts two lookups, fetchOrder and loadCheckoutDetails. fetchOrder uses either a
 * checkout-status task or, when an order id was passed in, the order service. Both lookups write
 * paymentSuccess and orderNumber, and successReported keeps the checkout-status paths from sending
 * the success events twice. On success, loadCheckoutDetails passes the checkout held by SDKUtility
 * to showCheckout, which fills every price, address and payment row, and each success path
 * refreshes the app config through TaskConfigObserver. The static giftCards and
 * discountAllocations lists and the SDKUtility checkout data are read while rendering and cleared
 * when the fragment is destroyed.
 */
package quadetra.android.app.home

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import quadetra.android.app.MainMenuTypeSeven
import quadetra.android.app.MainMenuTypeThree
import quadetra.android.app.R
import quadetra.android.app.ResourceIds
import quadetra.android.app.activities.ContactUsActivity
import quadetra.android.app.activities.MyOrdersDetailsActivity
import quadetra.android.app.adapters.OrderItemAdapter
import quadetra.android.app.binding.FragmentOrderConfirmationBinding
import quadetra.android.app.common.AddressFormatter
import quadetra.android.app.utils.AnalyticsLogger
import quadetra.android.app.utils.AppConfig
import quadetra.android.app.utils.CartRepository
import quadetra.android.app.common.RecommendationSection
import ecommerce.plobalapps.shopify.api.callbacks.Callbacks as ApiCallbacks
import ecommerce.plobalapps.shopify.api.store.SessionStore as ServiceProvider
import ecommerce.plobalapps.shopify.data.model.CartLineItem
import ecommerce.plobalapps.shopify.data.model.CheckoutApi
import ecommerce.plobalapps.shopify.buy.model.DiscountInfo
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.buy.service.OrderService
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.config.ConfigFetcher
import ecommerce.plobalapps.shopify.tasks.CheckoutStatusTask
import java.math.BigDecimal
import org.json.JSONObject
import privaza.android.baselib.listeners.OnTaskCompleteListener
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.GiftCard
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.utils.AppConfigHolder
import privaza.android.baselib.utils.AnalyticsTracker

/**
 * The host activity must implement CartRepository: onCreateView casts the activity to it, and
 * payment-status reports and config refreshes go through that interface.
 */
class OrderConfirmationFragment : BaseFragment2() {
    private var sessionManager: AppConfig? = null
    /**
     * Created in onCreateView, handed to RecommendationSection, and disposed in onDestroyView.
     */
    private var disposables: io.reactivex.disposables.CompositeDisposable? = null
    /**
     * The host activity seen as CartRepository. reportPaymentStatus uses it to switch tabs, and
     * TaskConfigObserver uses it to ask for a refresh.
     */
    private var communicator: CartRepository? = null
    private var binding: FragmentOrderConfirmationBinding? = null
    /**
     * The SDK singleton that holds the checkout, discount, tax, shipping and address state read by
     * showCheckout. Nearly every use dereferences it with !!, so it must be set in onCreateView
     * before the lookups start.
     */
    var sdkUtility: SDKUtility? = null
        private set
    /**
     * Assigned only inside the arguments block of onCreateView. showCheckout reads it, so the
     * fragment relies on arguments being supplied, or the lateinit read throws.
     */
    lateinit var cardNo: String
    /**
     * Set by openOrderDetails from the fetched order and then sent to the details screen as a
     * Parcelable extra.
     */
    lateinit var orderItem: Customer.Order
    private var orderNumber: String? = null
    private var orderId: String? = null
    /**
     * Used only as text in the failure analytics, so 49.5f is sent as "49.5".
     */
    private var paymentAmount = 0f
    private var guestEmail: String? = null
    /**
     * Passed to ConfigFetcher on every config refresh after a successful payment.
     */
    private var isFromBuyNow = false
    /**
     * Comes from the launch arguments. readPaymentModel overwrites its name and id and returns it
     * with !!, so every success path needs this model present.
     */
    private var paymentOptions: PaymentOptionsModel? = null
    /**
     * Prefix for AnalyticsLogger events; for example, a matched thank-you title logs
     * "SuccessFailPg-title_thank_you".
     */
    private val logTag = "SuccessFailPg-"

    /**
     * Shared by every instance of the fragment. Nothing in this class adds to these lists:
     * showCheckout reads them, and clearCheckoutData empties them in onDestroy.
     */
    companion object {
        /**
         * showCheckout reads this list by the same index as cObj.appliedGiftCards, so it must hold
         * at least as many entries as there are applied gift cards.
         */
        var giftCards: ArrayList<GiftCard> = arrayListOf()
        /**
         * Its amounts are summed for the discount row only when neither the local nor the web
         * discount in SDKUtility carries an amount.
         */
        val discountAllocations: ArrayList<CheckoutApi.DiscountAllocation> = arrayListOf()
    }
    /**
     * The order matters. sdkUtility and disposables are set before fetchOrder and
     * loadCheckoutDetails start, because their callbacks and showCheckout dereference both with
     * !!. The click listeners are wired last, against the inflated binding.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_order_confirmation, container, false)
        // Throws ClassCastException when the hosting activity does not implement CartRepository.
        communicator = activity as CartRepository

        // Each value is read only when its key is present, so missing keys keep the field
        // defaults. When arguments is null, the whole block is skipped, including the cardNo
        // assignment.
        arguments?.let {
            if (it.containsKey(getString(R.string.tag_is_from_buy_now))) {
                isFromBuyNow = it.getBoolean(getString(R.string.tag_is_from_buy_now))
            }
            if (it.containsKey(getString(R.string.guest_email))) {
                guestEmail = it.getString(getString(R.string.guest_email))
            }
            if (it.containsKey("orderId")) {
                orderId = it.getString("orderId")
            }
            if (it.containsKey("payment_amount")) {
                paymentAmount = it.getFloat("payment_amount", 0f)
            }
            if (it.containsKey(getString(R.string.billing_address))) {
                selectedBillingAddress = arguments?.getParcelable(getString(R.string.billing_address))
            }

            if (it.containsKey("isWebCheckout")) {
                isWebCheckout = it.getBoolean("isWebCheckout", false)
            }
            if (it.containsKey("fromNativeCheckout")) {
                isFromNativeCheckout = it.getBoolean("fromNativeCheckout")
            }

            // A card ending from the arguments goes through cardStringStarts. An empty cardNo
            // makes showCheckout fall back to sdkUtility.cardEnd.
            if (it.containsKey(getString(R.string.card_end))) {
                cardNo = it.getString(getString(R.string.card_end), "")
                cardNo = priceFormatter.cardStringStarts(cardNo)
            } else {
                cardNo = ""
            }
            if (it.containsKey(getString(R.string.billing_address))) {
                selectedBillingAddress = it.getParcelable(getString(R.string.billing_address))
            }
            if (it.containsKey(getString(R.string.tag_payment_model))) {
                paymentOptions = it.getParcelable(getString(R.string.tag_payment_model))
            }
            // Read inside the arguments block, so it stays false whenever no arguments were
            // supplied.
            isShopifyCurrency = preferences.getBoolean(getString(R.string.tag_shopify_currency), false)
        }

        disposables = io.reactivex.disposables.CompositeDisposable()

        sessionManager = AppConfig.getInstance()
        sdkUtility = SDKUtility.getInstance(activity)

        // Both lookups are started here, one after the other. Each sets paymentSuccess from its
        // own result, so the last callback to run decides the stored value.
        fetchOrder()

        loadCheckoutDetails()
        setupHistoryToggle()
        setupClickListeners()
        return binding!!.root
    }

    /**
     * Set true in each failure callback after the payment status has been reported to the host.
     */
    private var isCheckoutDone = false

    /**
     * Guards the success analytics in the checkout-status branch of fetchOrder and in
     * sendPaymentSuccess. The order-id branch of fetchOrder does not check it.
     */
    private var successReported = false

    /**
     * When present, it takes precedence over sdkUtility.billingAddress in the billing-address row.
     */
    private var selectedBillingAddress: AddressModel? = null

    /**
     * Chooses its source from orderId. With no id, it runs CheckoutStatusTask with an empty
     * JSONObject and reads the result's title. With an id, it loads that order from OrderService
     * and treats it as paid. Each success path sends two analytics events, clears the stored
     * payment model and refreshes the config.
     */
    private fun fetchOrder() {

        // TextUtils.isEmpty is true for both null and "", so an empty orderId string also takes
        // the status-task route.
        if (TextUtils.isEmpty(orderId)) {
            CheckoutStatusTask(
                -1,
                null,
                activity.applicationContext,
                JSONObject(),
                true,
                "",
                object : OnTaskCompleteListener {
                    // The title decides the outcome. A title containing the thank-you text sets
                    // success, a title containing the failure tag clears it, and any other title
                    // leaves paymentSuccess as it was. A result with no title at all counts as
                    // success.
                    override fun onTaskCompleted(any: Any) {
                        if (any is JSONObject) {
                            try {
                                if (any.has(getString(R.string.title))) {
                                    val title = any.getString(getString(R.string.title))
                                    if (title.contains(getString(R.string.title_thank_you))) {
                                        AnalyticsLogger.log(logTag + "title_thank_you")
                                        paymentSuccess = true
                                    } else if (title.contains(getString(R.string.tag_payment_failure))) {
                                        AnalyticsLogger.log(logTag + "title_payment_failure")
                                        paymentSuccess = false
                                    }
                                } else {
                                    paymentSuccess = true
                                }
                                if (paymentSuccess) {
                                    if (any.has(getString(R.string.order_id))) {
                                        orderNumber = any.getString(getString(R.string.order_id))
                                    }
                                    // If loadCheckoutDetails has already reported success through
                                    // sendPaymentSuccess, the method stops here. The analytics,
                                    // the payment-model clear and the config refresh are then
                                    // skipped.
                                    if (successReported) return
                                    successReported = true
                                    val model = readPaymentModel()
                                    Log.d("##_task_completed", "${model.name},${model.id}")
                                    // Two events go out with the same payload and item bundles but
                                    // different action strings: one for the payment success and
                                    // one keyed by order id.
                                    AnalyticsTracker.sendPaymentSuccessAnalytics(
                                        activity.applicationContext, any,
                                        model,
                                        getString(R.string.action_payment_success),
                                        buildAnalyticsBundles()
                                    )
                                    AnalyticsTracker.sendPaymentSuccessAnalytics(
                                        activity.applicationContext, any,
                                        model,
                                        getString(R.string.payment_success_order_id),
                                        buildAnalyticsBundles()
                                    )
                                    // Runs after readPaymentModel has consumed the stored name and
                                    // id, so a later checkout starts with an empty stored model.
                                    clearPaymentModel()
                                    // The config is fetched on the io scheduler and delivered on
                                    // the main thread. TaskConfigObserver loads it and, if the
                                    // fragment is still added, asks the host to refresh.
                                    val configObservable = ConfigFetcher(activity.applicationContext, isFromBuyNow).getConfig()
                                    configObservable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .subscribe(TaskConfigObserver(this@OrderConfirmationFragment))
                                }
                            } catch (e: Exception) {
                                // An exception, such as the !! inside readPaymentModel when no
                                // payment model argument was given, is only printed. The failure
                                // check below still runs.
                                e.printStackTrace()
                            }
                        }
                        // This check also runs for a result that is not a JSONObject. Such a
                        // result leaves paymentSuccess at its earlier value, which is false unless
                        // the other lookup has already set it.
                        if (!paymentSuccess) {
                            AnalyticsTracker.sendPaymentFailAnalytics(
                                activity.applicationContext,
                                paymentAmount.toString(), paymentOptions
                            )
                        }
                    }

                    // Only JSONObject failures are handled. reportPaymentStatus uses whatever
                    // paymentSuccess currently holds, which is false unless another callback set
                    // it.
                    override fun onTaskFailed(any: Any) {
                        if (any is JSONObject) {
                            reportPaymentStatus()
                            isCheckoutDone = true
                            AnalyticsTracker.sendPaymentFailAnalytics(
                                activity.applicationContext,
                                paymentAmount.toString(), paymentOptions
                            )
                        }
                    }
                }
            ).execute()
        } else {
            val orderApi = OrderService(
                ServiceProvider.getInstance(),
                SDKUtility.graphClient(),
                activity,
                getString(R.string.tag_analytics_checkout)
            )
            // The !! holds here because this branch is taken only when orderId is neither null nor
            // empty.
            orderApi.getOrderById(orderId!!, object : ApiCallbacks.ResponseCallback {
                override fun onResponse(any: Any?) {
                    onOrderFetched(any as Customer.Order?)
                }

                // Builds a JSONObject with the order id, cart amount, message and thank-you title,
                // so the same analytics call used for status-task results can accept it. A null
                // order throws at order!! after paymentSuccess is already true, and the exception
                // is only printed.
                fun onOrderFetched(order: Customer.Order?) {
                    try {
                        paymentSuccess = true
                        val obj = JSONObject()
                        orderNumber = order!!.orderNumber
                        obj.put(getString(R.string.order_id), order.orderNumber)
                        obj.put(getString(R.string.tag_analytics_macro_cart_amount), order.totalPrice.toFloat().toDouble())
                        obj.put(getString(R.string.message), getString(R.string.payment_success))
                        obj.put(getString(R.string.title), getString(R.string.title_thank_you))
                        val model = readPaymentModel()
                        Log.d("##_fetch_order", "${model.name},${model.id}")

                        AnalyticsTracker.sendPaymentSuccessAnalytics(
                            activity.applicationContext, obj,
                            model,
                            getString(R.string.action_payment_success),
                            buildAnalyticsBundles()
                        )

                        AnalyticsTracker.sendPaymentSuccessAnalytics(
                            activity.applicationContext, obj,
                            model,
                            getString(R.string.payment_success_order_id),
                            buildAnalyticsBundles()
                        )
                        clearPaymentModel()
                        val configObservable = ConfigFetcher(activity.applicationContext, isFromBuyNow).getConfig()
                        configObservable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                           .subscribe(TaskConfigObserver(this@OrderConfirmationFragment))

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // Reports the status to the host and sends failure analytics. Any exception here
                // is swallowed.
                override fun onError(error: Throwable?) {
                    try {
                        reportPaymentStatus()
                        isCheckoutDone = true
                        AnalyticsTracker.sendPaymentFailAnalytics(
                            activity.applicationContext,
                            paymentAmount.toString(), paymentOptions
                        )
                    } catch (e: Exception) {
                    }
                }
            })
        }
    }

    //Web checkout
    private var isWebCheckout = false
    private var isFromNativeCheckout = false

    private var isShopifyCurrency: Boolean = false

    /**
     * Defaults to false. Both lookups and openOrderDetails write it, and reportPaymentStatus reads
     * it to choose the tab action.
     */
    private var paymentSuccess: Boolean = false

    /**
     * Runs the status task with a null JSON body and the opposite flag to fetchOrder. On success,
     * it renders the summary from SDKUtility's checkout and then loads product recommendations.
     */
    private fun loadCheckoutDetails() {
        CheckoutStatusTask(
            -1,
            null,
            context,
            null,
            false,
            "",
            object : OnTaskCompleteListener {
                override fun onTaskCompleted(any: Any) {
                    try {
                        // An empty result string counts as success. A non-empty result that is not
                        // a JSONObject fails the cast, and the catch below leaves the summary
                        // unrendered.
                        if (any.toString().isNotEmpty()) {
                            val obj = any as JSONObject
                            if (obj.has(getString(R.string.title))) {
                                if (obj.getString(getString(R.string.title)).contains(
                                        getString(R.string.title_thank_you)
                                    )
                                ) {
                                    paymentSuccess = true
                                } else if (obj.getString(getString(R.string.title))
                                        .contains(getString(R.string.tag_payment_failure))
                                ) {
                                    paymentSuccess = false
                                }
                                if (obj.has(getString(R.string.order_id))) {
                                    this@OrderConfirmationFragment.orderNumber =
                                        obj.getString(
                                            getString(R.string.order_id)
                                        )
                                }
                                // Reads the id from checkoutNew's order. If either is null, the
                                // exception lands in the catch below and nothing is rendered.
                                this@OrderConfirmationFragment.orderId =
                                    sdkUtility!!.checkoutNew.order.orderId.toString()

                                sendPaymentSuccess(obj)

                            } else {
                                paymentSuccess = true
                            }
                        } else {
                            paymentSuccess = true
                        }
                        if (paymentSuccess) {
                            // Prefers the new checkout and falls back to the old one. If both are
                            // null, !! throws and the summary stays unrendered.
                            val cObj =
                                sdkUtility!!.checkoutNew ?: sdkUtility!!.checkoutOld!!


                            binding!!.lnrOrderSummary.visibility = View.VISIBLE
                            showCheckout(cObj)

                            var productId = cObj.lineItems.get(0).productId
                            if (productId.contains("gid://shopify/Product/")) {
                                productId =
                                        productId.replace("gid://shopify/Product/", "")
                            }
                            // The recommendations are keyed by this page name, and they use the
                            // fragment's disposables so that their subscriptions end in
                            // onDestroyView.
                            RecommendationSection(
                                requireContext(),
                                "checkout_complete_page",
                                priceFormatter,
                               binding!!.lnrRecommendation!!,
                                layoutInflater,
                                productId,
                               disposables!!
                            ).load()
                        } else {
                            AnalyticsTracker.sendPaymentFailAnalytics(
                                activity.applicationContext,
                                paymentAmount.toString(), paymentOptions
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // Only JSONObject failures are acted on. They report the current status to the
                // host and send failure analytics.
                override fun onTaskFailed(any: Any) {
                    if (any is JSONObject) {
                        reportPaymentStatus()
                        isCheckoutDone = true
                        AnalyticsTracker.sendPaymentFailAnalytics(
                            activity.applicationContext,
                            paymentAmount.toString(), paymentOptions
                        )
                    }
                }
            }
        ).execute()
    }

    /**
     * Resolves an order id and opens the order details screen. The id comes from the arguments
     * first, then from checkoutNew's order, and last from sdkUtility.orderId. One of these must
     * yield an id, or the orderId!! below throws.
     */
    private fun openOrderDetails() {
        if (orderId == null) {
            val cObj = sdkUtility!!.checkoutNew
            // Each link in the chain is checked, and an id whose text is empty is rejected so the
            // SDK fallback is used instead.
            if (cObj != null &&
                cObj.order != null &&
                cObj.order.orderId != null &&
                cObj.order.orderId.toString().isNotEmpty()
            ) {
                orderId = cObj.order.orderId.toString()
            } else {
                orderId = sdkUtility!!.orderId
            }
        }
        val orderApi = OrderService(
            ServiceProvider.getInstance(),
            SDKUtility.graphClient(),
            activity,
            getString(R.string.tag_analytics_checkout)
        )
        orderApi.getOrderById(orderId!!, object : ApiCallbacks.ResponseCallback {
            override fun onResponse(any: Any?) {
                showOrderDetails(any as Customer.Order)
            }

            fun showOrderDetails(order: Customer.Order) {
                try {
                    paymentSuccess = true
                    // The fetched order is stored in the lateinit field before it is wrapped into
                    // the intent.
                    this@OrderConfirmationFragment.orderItem = order
                    orderNumber = order.orderNumber

                    if (orderItem != null) {
                        val intent = Intent(activity, MyOrdersDetailsActivity::class.java)
                        // The order goes across as a Parcelable extra. If Customer.Order is not
                        // Parcelable, the cast throws, and the catch only prints it.
                        intent.putExtra("extra_details", orderItem as Parcelable)
                        intent.putExtra(
                            "source_screen",
                            requireContext().getString(R.string.order_confirmation_screen)
                        )
                        startActivity(intent)
                        activity.overridePendingTransition(
                            R.anim.shopify_right_in, R.anim.shopify_left_out
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // If the order cannot be loaded, this path reports failure to the host and to
            // analytics, even after a successful payment.
            override fun onError(error: Throwable?) {
                try {
                    reportPaymentStatus()
                    isCheckoutDone = true
                    AnalyticsTracker.sendPaymentFailAnalytics(
                        activity.applicationContext,
                        paymentAmount.toString(), paymentOptions
                    )
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Called from loadCheckoutDetails when the result has a title. The successReported guard makes
     * the first caller the only one to send these events, clear the stored payment model and
     * refresh the config.
     */
    private fun sendPaymentSuccess(obj: JSONObject) {
        if (successReported) return
        successReported = true
        val model = readPaymentModel()
        AnalyticsTracker.sendPaymentSuccessAnalytics(
            activity.applicationContext, obj, model,
            getString(R.string.action_payment_success), buildAnalyticsBundles()
        )

        AnalyticsTracker.sendPaymentSuccessAnalytics(
            activity.applicationContext, obj, model,
            getString(R.string.payment_success_order_id), buildAnalyticsBundles()
        )
        clearPaymentModel()
        ConfigFetcher(activity.applicationContext, isFromBuyNow).getConfig().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribe(TaskConfigObserver(this))

    }

    /**
     * Copies the name and id from the JSON stored under checkout_payment_model onto
     * paymentOptions. For example, {"name":"Card","id":"7"} sets both fields. Parse errors are
     * ignored, and the final !! throws when no payment model argument was supplied.
     */
    private fun readPaymentModel(): PaymentOptionsModel {
        val payModel = preferences.getString("checkout_payment_model", "")
        if (!TextUtils.isEmpty(payModel)) {
            try {
                val pModel = JSONObject(payModel)
                if (pModel.has("name")) {
                    paymentOptions!!.name = pModel.getString("name")
                }
                if (pModel.has("id")) {
                    paymentOptions!!.id = pModel.getString("id")
                }
            } catch (ex: Exception) {
            }
        }
        return paymentOptions!!
    }

    private fun clearPaymentModel() {
        // Writes an empty string rather than removing the key, so readPaymentModel's isEmpty check
        // skips parsing next time.
        preferences.edit().putString("checkout_payment_model", "").apply()
    }


    /**
     * Fills the whole order summary from cObj together with SDKUtility's discount, tax, shipping,
     * card and address state. Several labels are written more than once, and the last write wins.
     * txtTotal starts as cObj.totalPrice and can be replaced by the web-discount total, then the
     * gift-card total, then a shipping-adjusted total.
     */
    fun showCheckout(cObj: CheckoutApi) {

        binding!!.lnrOrderSummary.visibility = View.VISIBLE

        binding!!.rvOrderItems.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The line items are cast to ArrayList for the adapter and shown in a horizontal list,
        // priced in the checkout currency.
        val adapter = OrderItemAdapter(cObj.lineItems as ArrayList<CartLineItem>, requireContext(), cObj.currency)
        binding!!.rvOrderItems.adapter = adapter

        binding!!.txtOrderSubtotal.text = "${cObj.currency}${cObj.totalPrice}"

        val utility = Utility.getInstance(context)
        // Adds the per-line discount allocations back onto the subtotal, with null amounts counted
        // as zero. For example, a subtotal of 90 with allocations of 5 and 5 shows an items total
        // of 100.
        var totalAmount = cObj.subtotalPrice
        // Items total before the per-line discounts
        val totalCustomAttributes = cObj.lineItems.sumOf { lineItem ->
            lineItem.discountLineItem.sumOf { allocation ->
                allocation?.amount?.toBigDecimal() ?: BigDecimal.ZERO
            }
        }
        if (totalCustomAttributes > BigDecimal.ZERO) {
            totalAmount = totalAmount + totalCustomAttributes
        }
        binding!!.txtItemsTotal.text = priceFormatter.formatPrice(totalAmount.toString(), "order.total")

        // The discount row has a fixed order of precedence: the local discount amount, then the
        // web discount amount, then the sum of discountAllocations. If none of these applies, the
        // row is hidden.
        if (sdkUtility!!.localDiscount != null &&
                sdkUtility!!.localDiscount.amount != null &&
                sdkUtility!!.localDiscount.amount.isNotEmpty()
        ) {
            val d = sdkUtility!!.localDiscount.amount
            binding!!.txtDiscount.text = "-${priceFormatter.formatPrice("$d", "order.total")}"
        } else if (sdkUtility!!.discounfFromWeb != null &&
                sdkUtility!!.discounfFromWeb.amount != null &&
                sdkUtility!!.discounfFromWeb.amount.isNotEmpty()
        ) {
            val d = sdkUtility!!.discounfFromWeb.amount
            binding!!.txtDiscount.text = "-${priceFormatter.formatPrice("$d", "order.total")}"
        } else if (discountAllocations.isNotEmpty() && discountAllocations.size > 0) {

            // The allocation amounts are summed as floats. For example, 2.50 and 1.25 give 3.75,
            // and a total of zero hides the row.
            var totalDiscount: Double = 0.0
            val list = discountAllocations
            val size = list.size
            if (size > 0) {
                var i = 0
                do {
                    val each = list[i]
                    i++

                    totalDiscount += each.amount.toFloat()
                } while (i < size)
            }
            if (totalDiscount > 0.0) {
                binding?.txtDiscount?.text = "-${priceFormatter.formatPrice("${totalDiscount}", "order.total")}"
            } else {
                binding!!.lnrDiscount.visibility = View.GONE
            }
        } else {
            binding!!.lnrDiscount.visibility = View.GONE
        }

        binding!!.txtTotal.text = priceFormatter.formatPrice("${cObj.totalPrice}", "order.total")

        val isNativeCheckout = preferences.getBoolean(getString(R.string.tag_isNativeCheckout), false)
        // A running total that starts from the SDK subtotal string. The tax, gift-card and
        // shipping branches below adjust it and print it into txtTotal. A subtotal string that is
        // not numeric throws here, before anything below runs.
        var subTotalPrice = sdkUtility!!.subtotalprice.toDouble()


        var discounfFromWeb: DiscountInfo? = null
        var formattedAmount: String = ""
        // With a web discount, tax is added only when neither the discount nor the SDK marks tax
        // as included, so 40 plus 3.20 tax gives 43.20. The total is shown at once and kept in
        // formattedAmount for the paid-amount row.
        if (sdkUtility!!.discounfFromWeb != null) {

            try {
                discounfFromWeb = sdkUtility!!.discounfFromWeb
                if (discounfFromWeb != null) {

                    if (!discounfFromWeb.taxIncluded) {
                        if (!sdkUtility!!.taxIncluded) {
                            val tax = sdkUtility!!.totalTax.toDouble()
                            subTotalPrice = sdkUtility!!.subtotalprice.toDouble()
                            subTotalPrice = subTotalPrice + tax
                        } else {
                            subTotalPrice = sdkUtility!!.subtotalprice.toDouble()
                        }
                    } else {
                        subTotalPrice = sdkUtility!!.subtotalprice.toDouble()
                    }

                    formattedAmount = priceFormatter.formatPrice(subTotalPrice.toString(), "order.total")
                    try {
                        binding!!.txtTotal.text = formattedAmount
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        } else if (sdkUtility!!.subtotalprice != "0") {
            if (!sdkUtility!!.taxIncluded) {
                val tax = sdkUtility!!.totalTax.toDouble()
                subTotalPrice = sdkUtility!!.subtotalprice.toDouble()
                subTotalPrice += tax
            } else {
                subTotalPrice = sdkUtility!!.subtotalprice.toDouble()
            }
        }

        binding!!.txtOrderSubtotal.text = priceFormatter.formatPrice("${cObj.subtotalPrice}", "order.total")
        binding!!.txtSubtotal.text = priceFormatter.formatPrice("${cObj.subtotalPrice}", "order.total")
        // When the checkout excludes taxes, any positive cObj.totalTax shows the tax row, and a
        // web discount with a positive SDK tax then overwrites it with the SDK figure. When the
        // checkout includes taxes, the row shows only if the SDK also says tax is included and its
        // tax is positive.
        if (!cObj.taxesIncluded) {
            // Any positive tax, including one below 1 (e.g. 0.75), shows the row.
            if (cObj.totalTax.toDouble() > 0) {
                binding!!.lnrTax.visibility = View.VISIBLE
                binding!!.txtTax.text = priceFormatter.formatPrice("${cObj.totalTax}", "order.total")
            } else {
                binding!!.lnrTax.visibility = View.GONE
            }
            try {
                if (sdkUtility!!.discounfFromWeb != null) {
                    if (discounfFromWeb != null) {
                        if (sdkUtility!!.totalTax.toFloat() > 0) {
                            binding!!.lnrTax.visibility = View.VISIBLE
                            binding!!.txtTax.text = priceFormatter.formatPrice("${sdkUtility!!.totalTax}", "order.total")
                        }
                    }}

            } catch (ex: Exception) {
                ex.printStackTrace()
            }


        } else {
            if (sdkUtility!!.taxIncluded) {
                if (sdkUtility!!.totalTax.toFloat() > 0) {
                    binding!!.lnrTax.visibility = View.VISIBLE
                    binding!!.txtTax.text = priceFormatter.formatPrice("${sdkUtility!!.totalTax}", "order.total")
                } else {
                    binding!!.lnrTax.visibility = View.GONE
                }
            } else {
                binding!!.lnrTax.visibility = View.GONE
            }
        }
        // A card number from the arguments wins. The single value "1" is padded to 16 digits
        // before formatting. The paid amount uses the web-discount total when one was computed,
        // and the negated checkout total otherwise.
        if (cardNo.isNotEmpty()) {
            if (cardNo == "1") {
                cardNo = "111111111111111$cardNo"
            }
            binding!!.txtCardEnding.text = "${getString(R.string.txt_ending_with)} ${priceFormatter.cardStringStarts(cardNo)}"
            if (formattedAmount.isNotEmpty()) {
                binding!!.txtPaidAmount.text = formattedAmount
            } else {
                binding!!.txtPaidAmount.text = "-${priceFormatter.formatPrice("${cObj.totalPrice}", "order.total")}"
            }
        } else {
            // The fallback uses the SDK card ending with a fixed prefix, and an ending of "1" is
            // replaced by "1111". With no ending either, all four payment rows are hidden.
            if (sdkUtility!!.cardEnd != null && sdkUtility!!.cardEnd.isNotEmpty()) {
                val cardEnd = sdkUtility!!.cardEnd
                cardNo = "fdfdfdfdfdfd${ if (cardEnd == "1") "1111" else cardEnd}"
                cardNo = priceFormatter.cardStringStarts(cardNo)
                binding!!.txtCardEnding.text = "${getString(R.string.txt_ending_with)} $cardNo"
                if (formattedAmount.isNotEmpty()) {
                    binding!!.txtPaidAmount.text = formattedAmount
                } else {
                    binding!!.txtPaidAmount.text = "-${priceFormatter.formatPrice("${cObj.totalPrice}", "order.total")}"
                }
            } else {
                binding!!.txtPaymentMethodTitle.visibility = View.GONE
                binding!!.txtCardEnding.visibility = View.GONE
                binding!!.txtPaidAmountTitle.visibility = View.GONE
                binding!!.txtPaidAmount.visibility = View.GONE
            }
        }


        // Adds one row per applied gift card and subtracts giftCards[i].amount_used from both the
        // checkout total and the running total. For example, 100 with 30 used shows 70 as both the
        // total and the paid amount. If giftCards is empty, both labels are rewritten with the
        // unchanged checkout total.
        if (cObj.appliedGiftCards.size > 0) {
            var amountFinal = cObj.totalPrice
            if (giftCards.size > 0) {
                for (i in cObj.appliedGiftCards.indices) {
                    val giftCardView = layoutInflater.inflate(R.layout.layout_gift_card, null)
                    binding!!.lnrGiftCards.addView(giftCardView)
                    amountFinal = amountFinal.subtract(BigDecimal(giftCards[i].amount_used))
                    subTotalPrice -= BigDecimal(giftCards[i].amount_used).toDouble()
                    val amount = giftCardView.findViewById<TextView>(ResourceIds.ViewIds.txtGiftCardAmount)
                    amount.text = "-${priceFormatter.formatPrice("${giftCards[i].amount_used}", "order.total")}"
                }
            }
            binding!!.txtTotal.text = priceFormatter.formatPrice("$amountFinal", "order.total")
            binding!!.txtPaidAmount.text = "-${priceFormatter.formatPrice("$amountFinal", "order.total")}"


        }
        // With no shipping line on the checkout, the SDK shipping rate drives the shipping row.
        // With no rate at all, the shipping row and the method rows are hidden.
        if (cObj.shippingLine == null) {
            if (sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.isNotEmpty()) {
                if (cObj.discountAllocationShipping != null && cObj.discountAllocationShipping.size > 0) {
                    binding!!.lnrShipping.visibility = View.VISIBLE
                    val shippingRate = BigDecimal(sdkUtility!!.shippingRate)
                    // Only the first shipping allocation is subtracted. For example, a rate of 10
                    // with an allocation of 4 shows 6.
                    val deductedShippingRate = shippingRate.subtract(BigDecimal(cObj.discountAllocationShipping[0].amount))
                    // toInt truncates, so a deducted rate of 0.50 counts as not positive and falls
                    // to the free-label branch.
                    if (deductedShippingRate.toInt() > 0) {
                        binding!!.txtShippingCharge.text = priceFormatter.formatPrice("$deductedShippingRate", "order.total")
                        if (discounfFromWeb != null) {
                            subTotalPrice += deductedShippingRate.toString().toDouble()
                            val f = priceFormatter.formatPrice("$subTotalPrice", "order.total")
                            binding!!.txtTotal.text = f
                        }

                    } else {
                        var shippingCharge = getString(R.string.txt_free)
                        if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                            // Rounds to cents by scaling with 100. For example, a running total of
                            // 43.2 plus a rate of 10 gives Math.round(5320.0) / 100.00 = 53.2.
                            val f = priceFormatter.formatPrice("${Math.round((subTotalPrice + sdkUtility!!.shippingRate.toDouble()) * 100.0) / 100.00}", "order.total")
                            binding!!.txtTotal.text = f
                            shippingCharge = priceFormatter.formatPrice("${sdkUtility!!.shippingRate}", "order.total")
                        }
                        binding!!.txtShippingCharge.text = shippingCharge

                    }

                } else {
                    // A positive subtotal and a positive rate show the rate as the charge and add
                    // it to the running total printed as the total.
                    if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                        binding!!.txtShippingCharge.text = priceFormatter.formatPrice(sdkUtility!!.shippingRate.toString(), "order.total")
                        if (discounfFromWeb != null || (sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0)) {
                            subTotalPrice += sdkUtility!!.shippingRate.toDouble()
                            val f = priceFormatter.formatPrice("${subTotalPrice}", "order.total")
                            binding!!.txtTotal.text = f
                        }
                    } else {
                        // Starts from the free label, and this branch shows it whenever the
                        // positive subtotal and rate check fails.
                        var shippingCharge = getString(R.string.txt_free)
                        if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                            val f = priceFormatter.formatPrice("${Math.round((subTotalPrice + sdkUtility!!.shippingRate.toDouble()) * 100.0) / 100.00}", "order.total")
                            binding!!.txtTotal.text = f
                            shippingCharge = priceFormatter.formatPrice("${sdkUtility!!.shippingRate}", "order.total")
                        }
                        binding!!.txtShippingCharge.text = shippingCharge
                    }
                }
                val mShippingMethod = sdkUtility!!.shippingMethod.toString()

                if (mShippingMethod.isNotEmpty()) {
                    binding!!.txtShippingMethodTitle.visibility = View.VISIBLE
                    binding!!.txtShippingMethod.visibility = View.VISIBLE
                    binding!!.txtShippingMethod.text = mShippingMethod
                }
            } else {
                binding!!.lnrShipping.visibility = View.GONE
                binding!!.txtShippingMethodTitle.visibility = View.GONE
                binding!!.txtShippingMethod.visibility = View.GONE
            }

        } else {
            binding!!.lnrShipping.visibility = View.VISIBLE
            if (cObj.shippingLine!!.title.isNotEmpty()) {
                binding!!.txtShippingMethodTitle.visibility = View.VISIBLE
                binding!!.txtShippingMethod.visibility = View.VISIBLE
                binding!!.txtShippingMethod.text = cObj.shippingLine!!.title
            } else {
                binding!!.txtShippingMethodTitle.visibility = View.GONE
                binding!!.txtShippingMethod.visibility = View.GONE
            }
            if (cObj.discountAllocationShipping != null && cObj.discountAllocationShipping.size > 0) {
                val deductedShippingRate =
                        cObj.shippingLine!!.price!!.subtract(BigDecimal(cObj.discountAllocationShipping[0].amount))
                if (deductedShippingRate.toInt() > 0) {
                    binding!!.txtShippingCharge.text = priceFormatter.formatPrice("$deductedShippingRate", "order.total")
                    if (discounfFromWeb != null) {
                        subTotalPrice -= deductedShippingRate.toString().toDouble()
                        binding!!.txtTotal.text = priceFormatter.formatPrice("$subTotalPrice", "order.total")
                    }
                } else {

                    var shippingCharge = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                        val f = priceFormatter.formatPrice(
                            "${
                                Math.round(
                                    (subTotalPrice + sdkUtility!!.shippingRate.toDouble()) * 100.0
                                ) / 100.00
                            }"
                        , "order.total")
                        binding!!.txtTotal.text = f

                        shippingCharge = priceFormatter.formatPrice("${sdkUtility!!.shippingRate}", "order.total")
                    }

                    binding!!.txtShippingCharge.text = shippingCharge

                }
            } else {
                // The price is compared after toInt, so a price of 0.99 counts as zero and takes
                // the free-label branch.
                if (cObj.shippingLine!!.price!!.toInt() > 0) {
                    val subtotal: String = cObj.shippingLine!!.price!!.toString()
                    binding!!.txtShippingCharge.text = priceFormatter.formatPrice("$subtotal", "order.total")
                    if (discounfFromWeb != null) {
                        subTotalPrice += subtotal.toDouble()
                        binding!!.txtTotal.text = priceFormatter.formatPrice("$subTotalPrice", "order.total")
                    }
                } else {

                    var shippingCharge = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                        val f = priceFormatter.formatPrice(
                            "${
                                Math.round(
                                    (subTotalPrice + sdkUtility!!.shippingRate.toDouble()) * 100.0
                                ) / 100.00
                            }"
                        , "order.total")
                        binding!!.txtTotal.text = f
                        shippingCharge = priceFormatter.formatPrice("${sdkUtility!!.shippingRate}", "order.total")
                    }

                    binding!!.txtShippingCharge.text = shippingCharge
                }
            }
        }

        // The order number comes from the checkout's order name first, then the SDK order name,
        // and last the orderNumber field set by the lookups. If none is set, the label keeps its
        // layout text.
        if (cObj.order != null && cObj.order.name != null) {
            binding!!.txtOrderNumber.text = "${getString(R.string.txt_order_number)} ${cObj.order.name}"
        } else if (sdkUtility!!.orderName != null) {
            binding!!.txtOrderNumber.text =
                    "${getString(R.string.txt_order_number)} ${sdkUtility!!.orderName}"
        } else if (!orderNumber.isNullOrEmpty()) {
            binding!!.txtOrderNumber.text =
                    "${getString(R.string.txt_order_number)} $orderNumber"
        }


        // A guest email from the arguments shows that email, hides the order-details button and
        // uses the shipping-name greeting. A logged-in customer gets the account email and a
        // full-name greeting. Anyone else gets the shipping-name greeting and the SDK guest email,
        // if it is set.
        if (!guestEmail.isNullOrEmpty()) {
            binding!!.txtEmail.text = guestEmail
            binding!!.btnViewOrderDetails.visibility = View.GONE
            showLogoutDialog()
        } else if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            binding!!.txtEmail.text = SDKUtility.getCustomer().email
            // Both name parts are trimmed, which removes the trailing space getCustomerName adds
            // to a checkout first name.
            binding!!.txtThankYou.text = "${getString(R.string.title_thank_you)} ${getCustomerName(cObj, true).trim()} ${getCustomerLastName(
                cObj
            ).trim()}!"
        } else {
            showLogoutDialog()

            //Order placed from guest checkout
            if (sdkUtility!!.guestEmail != null && sdkUtility!!.guestEmail != "") {
                binding!!.txtEmail.text = sdkUtility!!.guestEmail
                // The SDK guest email is cleared once shown, so it is not shown again on a later
                // render.
                sdkUtility!!.guestEmail = ""
                binding!!.btnViewOrderDetails.visibility = View.GONE
            }
        }

        // The shipping address is taken from the SDK first, then from the checkout, then from the
        // old checkout. If none has one, the title and text rows are hidden.
        if (sdkUtility!!.shippingAddress != null) {
            val address = sdkUtility!!.shippingAddress
            binding!!.txtShippingAddress.text = formatAddress(address?.firstName,address?.lastName,address?.address1,address?.address2,address?.city,address?.province,address?.country,address?.zip,address?.phone)
        } else if (cObj.shippingAddress != null) {
            val address = cObj.shippingAddress
            binding!!.txtShippingAddress.text = formatAddress(address?.firstName,address?.lastName,address?.address1,address?.address2,address?.city,address?.province,address?.country,address?.zip,address?.phone)
        } else if (sdkUtility!!.checkoutOld != null && sdkUtility!!.checkoutOld.shippingAddress != null) {
            val address = sdkUtility!!.checkoutOld.shippingAddress
            binding!!.txtShippingAddress.text = formatAddress(address?.firstName,address?.lastName,address?.address1,address?.address2,address?.city,address?.province,address?.country,address?.zip,address?.phone)
        } else {
            binding!!.txtShippingAddressTitle.visibility = View.GONE
            binding!!.txtShippingAddress.visibility = View.GONE
        }


        // An AddressModel from the arguments maps its state, pincode and mobile fields onto the
        // province, zip and phone slots of formatAddress.
        if (selectedBillingAddress != null) {
            binding!!.txtBillingAddress.text = formatAddress(
                selectedBillingAddress!!.first_name,
                selectedBillingAddress!!.last_name,
                selectedBillingAddress!!.address1, selectedBillingAddress!!.address2,
                selectedBillingAddress!!.city, selectedBillingAddress!!.state,
                selectedBillingAddress!!.country,
                selectedBillingAddress!!.pincode, selectedBillingAddress!!.mobile
            )
        } else if (sdkUtility!!.billingAddress != null) {
            val address = sdkUtility!!.billingAddress
            val fName = address?.getFirstName()
            val lName = address?.getLastName()
            val add1 = address?.getAddress1()
            val add2 = address?.getAddress2()
            val city = address?.getCity()
            val state = address?.getProvince()
            val country = address?.getCountry()
            val zip = address?.getZip()
            val phone = address?.getPhone()
            binding!!.txtBillingAddress.text = formatAddress(fName,lName,add1,add2,city,state,country,zip,phone)
        } else {
            //Hide billing address if it is null
            binding!!.txtBillingAddressTitle.visibility = View.GONE
            binding!!.txtBillingAddress.visibility = View.GONE
        }
    }

    /**
     * Greets the buyer by the old checkout's shipping name. Null, empty and literal "null" parts
     * are skipped, and a space is added between the two names only when both are present. For
     * example, "Ann" and "Lee" give the thank-you title followed by " Ann Lee!".
     */
    private fun showLogoutDialog() {
        // A missing checkoutOld is treated like a missing shipping address.
        if (sdkUtility!!.checkoutOld?.shippingAddress != null) {
            binding!!.lnrShippingInfo.visibility = View.VISIBLE
            val name = StringBuilder()
            if (sdkUtility!!.checkoutOld.shippingAddress.firstName != null && sdkUtility!!.checkoutOld.shippingAddress.firstName.isNotEmpty()) {
                if (sdkUtility!!.checkoutOld.shippingAddress.firstName != "null") {
                    name.append(sdkUtility!!.checkoutOld.shippingAddress.firstName.trim())
                }
            }
            if (sdkUtility!!.checkoutOld.shippingAddress.lastName != null && sdkUtility!!.checkoutOld.shippingAddress.lastName.isNotEmpty()) {
                if (sdkUtility!!.checkoutOld.shippingAddress.lastName != "null") {
                    if (name.isNotEmpty()) name.append(' ')
                    name.append(sdkUtility!!.checkoutOld.shippingAddress.lastName)
                }
            }

            binding!!.txtThankYou.text = "${getString(R.string.title_thank_you)} $name!"
        } else {
            binding!!.txtThankYou.text = "${getString(R.string.title_thank_you)}!"
            binding!!.lnrShippingInfo.visibility = View.GONE
        }
    }

    /**
     * Joins the non-empty address parts, skipping nulls, empty strings and the literal text
     * "null". The first name is followed by a space and the last name is appended directly. Every
     * later part goes through AddressFormatter.formatLine, which decides the separators between
     * lines.
     */
    private fun formatAddress(
            firstName: String?,
            lastName: String?,
            address1: String?,
            address2: String?,
            city: String?,
            province: String?,
            country: String?,
            zip: String?,
            phone: String?
    ): String {
        val stringBuilder = StringBuilder()

        if (!firstName.isNullOrEmpty()) {
            if (firstName != "null")
                stringBuilder.append("$firstName ")
        }
        if (!lastName.isNullOrEmpty()) {
            if (lastName != "null")
                stringBuilder.append("$lastName")
        }

        if (!address1.isNullOrEmpty()) {
            if (address1 != "null")
                stringBuilder.append(AddressFormatter.formatLine(address1))
        }
        if (!address2.isNullOrEmpty()) {
            if (address2 != "null")
                stringBuilder.append(AddressFormatter.formatLine(address2))
        }
        if (!city.isNullOrEmpty()) {
            if (city != "null")
                stringBuilder.append(AddressFormatter.formatLine(city))
        }
        if (!province.isNullOrEmpty()) {
            if (province != "null")
                stringBuilder.append(AddressFormatter.formatLine(province))
        }
        if (!country.isNullOrEmpty()) {
            if (country != "null")
                stringBuilder.append(AddressFormatter.formatLine(country))
        }
        if (!zip.isNullOrEmpty()) {
            if (zip != "null")
                stringBuilder.append(AddressFormatter.formatLine(zip))
        }
        if (!phone.isNullOrEmpty()) {
            if (phone != "null")
                stringBuilder.append(AddressFormatter.formatLine(phone))
        }

        return stringBuilder.toString()
    }

    /**
     * Each tap flips the history section's visibility and switches the toggle label and arrow icon
     * to match the new state.
     */
    private fun setupHistoryToggle() {
        binding!!.imgHistoryArrow.setOnClickListener {
            if (binding!!.lnrOrderHistory.visibility == View.VISIBLE) {

                binding!!.lnrOrderHistory.visibility = View.GONE
                binding!!.txtOrderHistoryToggle.text = requireContext().getString(R.string.show_oder_history)
                binding!!.imgHistoryArrow.setImageResource(R.drawable.ic_path_arrow_dwn)
            } else {
                binding!!.txtOrderHistoryToggle.text = requireContext().getString(R.string.hide_oder_history)
                binding!!.imgHistoryArrow.setImageResource(R.drawable.ic_patharr_up)

                binding!!.lnrOrderHistory.visibility = View.VISIBLE

            }
        }
    }

    private fun setupClickListeners() {
        binding!!.btnContinueShopping.setOnClickListener {
            sdkUtility?.let {
                // Resets the SDK subtotal to "0" and the shipping rate to null. A later summary
                // then skips the subtotal tax step, and with no shipping line it hides the
                // shipping rows.
                it.subtotalprice = "0"
                it.shippingRate = null
            }
            // The task is finished first, and a fresh main menu is started. The type-seven menu
            // opens only when menu_type is "7", compared ignoring case; otherwise the type-three
            // menu opens.
            activity.finishAffinity()
            var intent = Intent(activity, MainMenuTypeThree::class.java)
            if (!TextUtils.isEmpty(AppConfigHolder.appConfig.menu_type) &&
                    AppConfigHolder.appConfig.menu_type.equals("7", ignoreCase = true)
            ) {
                intent = Intent(activity, MainMenuTypeSeven::class.java)
            }
            startActivity(intent)
            activity.overridePendingTransition(
                R.anim.shopify_right_in, R.anim.shopify_left_out
            )
        }

        binding!!.txtContactUs.setOnClickListener {
            startActivity(Intent(activity, ContactUsActivity::class.java))
            requireActivity().overridePendingTransition(
                R.anim.shopify_right_in,
                R.anim.shopify_left_out
            )
        }
        binding!!.txtMyOrders.setOnClickListener {
        }

        binding!!.btnViewOrderDetails.setOnClickListener {
            // The order details are fetched only when a network connection is available; otherwise
            // a message is shown.
            if (networkUtil.isConnected()) {
                openOrderDetails()
            } else {
                showMessage(getString(R.string.check_internet))

            }

        }

    }

    /**
     * When considerPreviousLogged is set and the checkout has no first name, the logged-in
     * customer's first name is used. Otherwise a missing name falls back to the old checkout's
     * shipping first name or "". A present name is returned with a trailing space.
     */
    private fun getCustomerName(
        cObj: CheckoutApi,
        considerPreviousLogged: Boolean
    ): String {
        return if (considerPreviousLogged && (cObj.shippingAddress?.firstName == null || cObj.shippingAddress?.firstName!!.isEmpty())) {
            SDKUtility.getCustomer().firstName
        } else if (cObj.shippingAddress?.firstName == null || cObj.shippingAddress?.firstName!!.isEmpty()) {
            if (sdkUtility!!.checkoutOld.shippingAddress != null && sdkUtility!!.checkoutOld.shippingAddress.firstName != null) sdkUtility!!.checkoutOld.shippingAddress.firstName else ""
        } else {
            "${cObj.shippingAddress?.firstName} "
        }
    }

    private fun getCustomerLastName(
        cObj: CheckoutApi
    ): String {
        // A missing or empty checkout last name falls back to the old checkout's shipping last
        // name, and to "" when that is absent too.
        return if (cObj.shippingAddress?.lastName == null || cObj.shippingAddress?.lastName!!.isEmpty()) {
            if (sdkUtility!!.checkoutOld?.shippingAddress != null) {
                if (sdkUtility!!.checkoutOld.shippingAddress.lastName != null) {
                    sdkUtility!!.checkoutOld.shippingAddress.lastName
                } else {
                    ""
                }
            } else {
                ""
            }
        } else {
            cObj.shippingAddress?.lastName ?: ""
        }
    }

    /**
     * Tells the host to switch to the checkout-complete tab, with the success or failure action
     * chosen from the current paymentSuccess.
     */
    private fun reportPaymentStatus() {
        val action = if (paymentSuccess) {
            getString(R.string.action_payment_success)
        } else {
            getString(R.string.action_payment_fail)
        }
        communicator!!.switchTab("checkout_complete_page", action)
    }

    private fun buildAnalyticsBundles(): LinkedHashMap<Int, Bundle>? {
        try {
            val tempUtility: SDKUtility = SDKUtility.getInstance(activity.applicationContext)
            val analyticsItems: LinkedHashMap<Int, Bundle> = linkedMapOf()
            if (tempUtility.checkoutNew != null && tempUtility.checkoutNew!!.lineItems.size > 0) {
                val mList = (tempUtility.checkoutNew)!!.lineItems
                val size = mList.size
                if (size > 0) {
                    var i = 0
                    do {
                        val each = mList[i]
                        i++
                        val itemBundle = Bundle()
                        var productId = each.productId
                        if (productId.contains("gid://shopify/Product/")) {
                            productId = productId.replace("gid://shopify/Product/", "")
                        }
                        itemBundle.putString(getString(R.string.tag_analytics_macro_product_id), productId)
                        itemBundle.putString(getString(R.string.tag_analytics_macro_product_title), each.title)
                        itemBundle.putFloat(getString(R.string.tag_analytics_macro_product_price), each.price!!.toFloat())
                        var variantId = each.variantId
                        if (variantId.contains("gid://shopify/ProductVariant/")) {
                            variantId = variantId.replace("gid://shopify/ProductVariant/", "")
                        }
                        itemBundle.putString(getString(R.string.tag_analytics_macro_variant_id), variantId)
                        itemBundle.putString(getString(R.string.tag_analytics_macro_variant_name), each.variantTitle)
                        // The quantity is sent as text with ".0" added, so 3 becomes "3.0".
                        itemBundle.putString(getString(R.string.tag_analytics_macro_quantity), "${each.quantity}.0")
                        // i was incremented above, so i - 1 is the position of the current item.
                        analyticsItems[i - 1] = itemBundle
                    } while (i < size)
                }
                return analyticsItems
            } else {
                return null
            }
        } catch (ex: Exception) {
        }
        return null
    }

    /**
     * Once the fragment is destroyed, the SDK checkout data and the shared gift-card and discount
     * lists are reset.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearCheckoutData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the recommendation subscriptions. onCreateView creates a new CompositeDisposable
        // for the next view.
        disposables?.dispose()
    }

    /**
     * Clears both the native and the web checkout data in the SDK, then empties the static lists.
     * Any exception from the clear calls is only printed.
     */
    private fun clearCheckoutData() {
        sdkUtility!!.clearCheckOut()
        sdkUtility!!.clearWebCheckoutdata()
        try {
            giftCards.clear()
            discountAllocations.clear()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The app config fetched again once the order is paid: it is taken into AppConfigHolder and
     * the host redraws what depends on the cart and the config.
     */
    class TaskConfigObserver(private val fragment: OrderConfirmationFragment) :
        io.reactivex.observers.DisposableObserver<privaza.android.baselib.model.ConfigModel>() {
        /**
         * The config is loaded only when object1 is a JSONObject. The host is refreshed only while
         * the fragment is still added, because the fetch can finish after the fragment has left.
         */
        override fun onNext(configModel: privaza.android.baselib.model.ConfigModel) {
            if (configModel.object1 is JSONObject) {
                AppConfigHolder.load(configModel.object1 as JSONObject)
            }
            if (fragment.isAdded) {
                fragment.communicator?.onRefresh()
            }
        }

        /**
         * A failed refresh leaves the current config in place and only logs an event.
         */
        override fun onError(e: Throwable) {
            AnalyticsLogger.log(fragment.logTag + "config_refresh_failed")
        }

        override fun onComplete() {
            // The observer disposes itself once the stream completes.
            dispose()
        }
    }
}
