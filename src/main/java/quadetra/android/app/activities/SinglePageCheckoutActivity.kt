/*
 * Runs a one-screen checkout. onCreate reads the buy-now flag, payment option, hooks, attributes
 * and integrations, draws a local summary from the cart, and ends in loadSavedAddress. The address
 * it picks reaches showSelectedAddress, which creates the remote checkout or syncs it through
 * submitCheckout. A finished submit leads to refreshCheckout, which loads shipping rates and
 * applies a default; that success sets isCheckoutReady, the gate proceedToCheckout tests. The
 * checkout lives in the shared SDKUtility instance as checkoutNew, which most methods read and
 * several replace. Card payments run through ApiTask2 with 3-D Secure and resume handling, while
 * other payments open a web container that onActivityResult answers.
 */
package quadetra.android.app.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quadetra.android.app.R
import quadetra.android.app.ResourceIds
import quadetra.android.app.ResourceIds.ViewIds
import quadetra.android.app.binding.SinglePageCheckoutBindingBase
import quadetra.android.app.utils.ShareHelper
import quadetra.android.app.home.AddressSelectionDialog
import quadetra.android.app.home.CardDetailsSheet
import quadetra.android.app.home.CreditCardSheet
import quadetra.android.app.home.OrderConfirmationFragment
import quadetra.android.app.utils.AnalyticsLogger
import quadetra.android.app.utils.AppConfig
import quadetra.android.app.utils.CartRepository
import quadetra.android.app.utils.DialogUtils
import quadetra.android.app.view.ErrorSpan
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.shopify.buy3.CreditCard
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.data.model.CheckoutApi
import ecommerce.plobalapps.shopify.model.discount.DiscountManager
import ecommerce.plobalapps.shopify.data.discount.LocalDiscount
import ecommerce.plobalapps.shopify.api.callbacks.Callbacks
import ecommerce.plobalapps.shopify.api.store.SessionStore as ShopifyClientProvider
import ecommerce.plobalapps.shopify.buy3.query.CheckoutFetcher
import ecommerce.plobalapps.shopify.common.GetConfigHandler
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.data.model.CartLineItem
import ecommerce.plobalapps.shopify.data.model.CheckoutError
import ecommerce.plobalapps.shopify.tasks.RemoveCouponTask
import ecommerce.plobalapps.shopify.tasks.RemoveGiftCardTask
import ecommerce.plobalapps.shopify.storefront.model.CheckoutModel.GiftCardInfo
import ecommerce.plobalapps.shopify.tasks.AddressFetchTask
import ecommerce.plobalapps.shopify.tasks.ApiTask
import ecommerce.plobalapps.shopify.tasks.ApiTask2
import ecommerce.plobalapps.shopify.tasks.CheckoutRefreshTask
import ecommerce.plobalapps.shopify.tasks.CheckoutDiscountTask as CouponTask
import ecommerce.plobalapps.shopify.tasks.CreditCardPaymentTask
import ecommerce.plobalapps.shopify.tasks.SubmitCheckoutTask
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.customView.FlowLayout
import privaza.android.baselib.utils.AppConfigHolder
import privaza.android.baselib.utils.CartHelper
import privaza.android.baselib.listeners.OnCartUpdateListener
import privaza.android.baselib.listeners.OnTaskCompleteListener
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.GiftCard
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant
import privaza.android.baselib.utils.DebugLogger
import privaza.android.baselib.utils.ErrorConstants
import privaza.android.baselib.utils.ErrorReportTask
import privaza.android.baselib.utils.PlobalFunctions
import privaza.android.baselib.utils.AnalyticsTracker
import privaza.android.baselib.utils.PreferenceHelper
import java.io.Serializable
import java.math.BigDecimal
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import kotlin.math.roundToInt

/**
 * onProfileUpdated and onFeatureMessage accept results keyed by the strings in the companion
 * object, the same strings this screen passes to the address and card sheets. onRefresh, switchTab
 * and notifyCartChanged forward outside events to loadCheckout, onFeatureMessage and
 * updateCartSummary. All view access goes through binding!!, so no method may run before onCreate
 * assigns it.
 */
class SinglePageCheckoutActivity : BaseActivity(), CartRepository, OnCartUpdateListener, CardDetailsSheet.CardDetailsListener {
    /**
     * These are the keys compared in onProfileUpdated and onFeatureMessage. SHIPPING_ADDRESS and
     * STATE_BILLING_ADDRESS carry the same text that showAddressDialog and showAddressSheet send
     * as address_type, and showAddressSheet also compares against the literal "billing_address",
     * so changing one string without the others splits the flows.
     */
    companion object {
        private const val CHECKOUT_TYPE_CREDIT_CARD_DETAILS = "credit_card_details"
        private const val STATE_SELECTED_SHIPPING_RATE = "selected_shipping_rate"
        private const val SHIPPING_ADDRESS = "shipping_address"
        private const val STATE_BILLING_ADDRESS = "billing_address"
    }

    internal var couponChecked: Boolean = true
    /**
     * Assigned once in onCreate from the data-binding layout. Every later view access uses
     * binding!!, so a callback that arrived before that assignment would throw.
     */
    var binding: SinglePageCheckoutBindingBase? = null
        private set

    /**
     * Initialised in onCreate after the extras are read. loadProductImages and addProductsToCart
     * use it, and a call before that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var productLoader: AppConfig

    private var listener: CartRepository? = null

    /**
     * Raw JSON text read from shared preferences under tag_shopify_country_list.
     * showSelectedAddress parses it as an object whose keys are country names and whose values are
     * arrays, and skips currency selection while it is null.
     */
    private var lastMessage: String? = null
    /**
     * Card fields from the card-details message, set by onFeatureMessage. submitCreditCard reads
     * number, firstName, lastName, expireMonth, expireYear and verificationCode from it, and
     * displayOrderDetails shows the masked number.
     */
    private var cardDetails: JSONObject? = null
    private var inflater: LayoutInflater? = null

    /**
     * Source of the local cart and of the buy-now item. buildOrderSummary, populateItemList and
     * the summary counters choose between the two by isFromBuyNow.
     */
    private lateinit var apiHelper: CartHelper
    private val appUtils: PlobalFunctions by lazy { PlobalFunctions.getInstance(applicationContext) }

    /**
     * Non-empty only for a guest. It is taken from the intent bundle, from an address result that
     * carries an email, or from the email request result, and it is cleared to empty after a login
     * or register result. When non-empty, loadSavedAddress fetches saved addresses for that email
     * and submitCheckout sends it instead of the login string.
     */
    private var guestEmail: String = ""

    /**
     * Set false when a payment result starts the checkout refresh and true once that refresh
     * completes. Only together with isCurrencyEnabled does it make loadSavedAddress overwrite the
     * selected address with the checkout's shipping fields.
     */
    internal var isLoading = false

    private var isPendingUpdate = false

    private val emailRequestCode = 203

    /**
     * True only when the selected payment option id equals the credit_card string. onCreate uses
     * it once to show or hide the payment section.
     */
    private var isCreditCard = false
    private var isCheckoutNewEnabled = false

    /**
     * The shipping address; null means none is chosen. showSelectedAddress creates or syncs the
     * remote checkout from it, and proceedToCheckout refuses to pay without it.
     */
    private var selectedAddress: AddressModel? = null
    /**
     * Separate billing address. submitCreditCard sends it only when billingSameAsShipping is
     * false; otherwise the checkout's shipping address is used.
     */
    private var billingAddress: AddressModel? = null

    /**
     * Chosen before this screen and read from the payment_option_selected extra. onCreate matches
     * its id exactly against credit_card, while proceedToCheckout and displayOrderDetails compare
     * it case-insensitively.
     */
    private var selectedPaymentOption: PaymentOptionsModel? = null

    /**
     * Holds the login-requirement setting from the is_user_loged_in extra, not an address. The
     * code tests it by substring against the required, optional and disabled strings, and a null
     * or empty value skips every one of those tests.
     */
    private var email: String? = null

    /**
     * Order attributes from the order_attributes extra. syncCheckout compares their values with
     * the checkout's attributes, and submitCheckout sends them with the checkout.
     */
    private var attributes: HashMap<String, String>? = null

    /**
     * Hooks from the hooks extra. When it holds setCheckoutBehaviourWithAddress, submitCheckout
     * skips the remote submit and proceedToCheckout hands the checkout to MainActivityContainer
     * instead of paying here.
     */
    private var behaviourMap: HashMap<String, String>? = null

    /**
     * Integrations from the intent. isNoteChanged takes the last non-empty value of type note from
     * them, submitCheckout sends them, and payment-result intents forward them when the list is
     * non-empty.
     */
    private var integrations: ArrayList<IntegrationsModel>? = null

    /**
     * Used inside showSelectedAddress as a found flag. It turns true once a currency entry matches
     * the address country, which skips the fallback search.
     */
    private var isAddressSaved = false
    /**
     * Local summary rows built by buildOrderSummary. populateOrderSummary renders them and sums
     * them into paymentAmount, and it returns early when this is null or empty.
     */
    private var orderItems: ArrayList<OrderDetailsItemModel>? = null
    /**
     * Overwritten from object2 of the checkout_summary_page config. True shows the gift card row;
     * false hides it and the offers divider. Together with isPaymentEditable it decides whether
     * refreshCheckout shows the discount section.
     */
    var isAddressEditable = true
    /**
     * Overwritten from object1 of the same config. True shows the coupon row; false hides it and
     * the offers divider.
     */
    var isPaymentEditable = true
    /**
     * True while a coupon removal is in flight, and the coupon row ignores taps while it is true.
     * removeCoupon clears it on its non-shipping path and on an empty-message failure.
     */
    var isOrderEditable = false

    /**
     * The shared SDKUtility instance; its checkoutNew is the remote checkout that most methods
     * read. It is fetched again in loadCheckout, onResume and the payment-result callbacks, so a
     * checkout replaced elsewhere is seen here.
     */
    private var sdkUtility: SDKUtility? = null

    /**
     * Guards payment submission. submitCreditCard and the zero-due path set it true before their
     * request, their callbacks set it false, and proceedToCheckout skips submitting while it is
     * true, so a second tap during a request does nothing.
     */
    private var isCouponApplied = false

    /**
     * Coupon code as shown to the shopper, with the mobile discount prefix removed. Empty means no
     * coupon, and that is the only state in which the coupon row opens the apply dialog.
     */
    private var couponCode: String = ""

    /**
     * Gate for proceedToCheckout, which does nothing while this is false. It starts from the
     * is_guest_login bundle value and drops to false before each checkout submit and on failures.
     * It turns true when a shipping charge is applied, when no shipping is needed, or in the hook
     * flow.
     */
    private var isCheckoutReady = false

    /**
     * From BuyNow
     */
    private var isFromBuyNow = false
    private var isCartRefreshing = false
    private var isUpdateInProgress = false
    private var isDataLoaded = false
    /**
     * Float total written by several methods, and the last writer wins. populateOrderSummary sums
     * the local rows, updateCartSummary sums the cart, and the two checkout summary updaters copy
     * the checkout's paymentDue. It feeds analytics and the payment_amount extra of confirmation
     * intents.
     */
    private var paymentAmount = 0.0f
    /**
     * Payment processing dialog
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Read from shared preferences under tag_shopify_currency. It enables picking a shipping
     * currency by country, the image reload of checkout items, and the copy of checkout address
     * fields into the selected address.
     */
    private var isCurrencyEnabled: Boolean = false

    /**
     * The coupon or gift card sheet most recently shown. Each show replaces it, so the dismiss
     * calls in coupon callbacks close whichever sheet is current.
     */
    internal var bottomSheet: BottomSheetDialog? = null

    private var shopifyCall: com.shopify.buy3.CreditCard? = null

    private var isCardDetailsReady = false
    private var checkoutUrl: String? = null

    /**
     * True until the shopper picks a different billing address. submitCreditCard sends
     * billingAddress only while this is false.
     */
    private var billingSameAsShipping = true

    private var hasLoadedCart: Boolean = false
    /**
     * When true, onStart removes the toolbar navigation icon and hides the back icon.
     */
    private var isCouponApplied2 = false
    /**
     * Card built by submitCreditCard from cardDetails. openWebCheckout forwards its number under
     * the card_end key when the number is non-empty.
     */
    private var cardDetails2: CreditCard? = null
    private var orderDetailsItemList: ArrayList<OrderDetailsItemModel>? = null
    private var orderId = ""
    private var isCheckoutActive = true
    private var paymentsOrderId = ""
    private var errorMessage: ArrayList<String?>? = null
    private var mLayoutInflater: LayoutInflater? = null
    var shippingRequired = false
    private var isProcessing = false
    /**
     * Read by getDefaultShippingRate for the stored default shipping titles.
     */
    private var preferenceHelper: PreferenceHelper? = PreferenceHelper.getInstance()
    /**
     * Copy of checkoutNew.requiresShipping taken by refreshCheckout. True sends the page through
     * loadShippingRates before it can be ready.
     */
    private var requiresShipping: Boolean = false
    private var isShippingPending = false
    private var isFirstLoad = false
    private var isRefreshing = false
    /**
     * onActivityResult treats request code 0 as the email result and reads email_id from it.
     */
    private val EMAIL_REQUEST_CODE = 0
    /**
     * Set once card JSON arrives through onFeatureMessage. proceedToCheckout submits the card only
     * when this and cardDetails are both set; otherwise it opens the card sheet.
     */
    private var hasCardDetails = false
    /**
     * Cleared after each successful shipping charge.
     */
    private var isShippingRequired = false
    private var isAddressSelected = false
    private var isPaymentSelected = false
    private var isOrderChanged = false


    /**
     * Order matters here. binding must exist before any listener or view call, and the extras must
     * be read before the payment section and login row are shown. loadSavedAddress runs last
     * because choosing an address starts the remote checkout. populateOrderSummary runs twice over
     * the same rows and returns at once when there are none.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<SinglePageCheckoutBindingBase>(this, R.layout.activity_single_page)
        apiHelper = CartHelper.getInstance(this)
        val extras = intent
        if (extras != null) {
            // The buy-now flag picks the single buy-now item instead of the cart in every list and
            // total on this page.
            isFromBuyNow = extras.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false)
            // The data layer makes the shop checkout of the buy-now item alone, or of the cart.
            AppConfigHolder.isFromBuyNow = isFromBuyNow
            // Initial total only. updateCartSummary later in onCreate recomputes it, and
            // populateOrderSummary overwrites it again when there are summary rows.
            paymentAmount = extras.getFloatExtra("payment_amount", 0f);
            val bundle = extras.extras
            if (bundle != null) {
                // A guest arrival takes isCheckoutReady from the is_guest_login value, so
                // proceedToCheckout can act before any shipping charge is applied.
                isCheckoutReady = bundle.getBoolean(getString(R.string.is_guest_login), false);
                // A missing key gives an empty string, which every later isEmpty test treats as
                // not a guest.
                guestEmail = bundle.getString(getString(R.string.guest_email), "");
            }
            if (extras.hasExtra("hooks")) {
                // These are unchecked casts. Each extra must really be a HashMap<String, String>
                // or an ArrayList<IntegrationsModel>, because a different type throws
                // ClassCastException out of onCreate, which has no catch around them.
                behaviourMap = extras.getSerializableExtra("hooks") as HashMap<String, String>
            }
            if (extras.hasExtra("order_attributes")) {
                attributes = extras.getSerializableExtra("order_attributes") as HashMap<String, String>
            }
            if (extras.hasExtra(getString(R.string.integrations))) {
                integrations = extras.getSerializableExtra(getString(R.string.integrations)) as ArrayList<IntegrationsModel>
            }
            if (extras.hasExtra(getString(R.string.is_user_loged_in))) {
                email = extras.getStringExtra(getString(R.string.is_user_loged_in))
            }
            if (extras.hasExtra("payment_option_selected")) {
                selectedPaymentOption = extras.getParcelableExtra("payment_option_selected")
                // The extra must hold a non-null model, or the !! throws. The id must equal the
                // credit_card string exactly for the payment section to show.
                if (selectedPaymentOption!!.id.equals(getString(R.string.credit_card))) {
                    isCreditCard = true
                }
            }
            inflater = getLayoutInflater()
        }


        // Opens the login screen with request code 201. onActivityResult reacts only when the
        // result carries the int extra login equal to 10.
        binding!!.myProfileLogin.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitybtn_myprofile_login-setOnClickListener")
            val intent = Intent(getApplicationContext(), LoginActivity::class.java)
            intent.putExtra("isFromPlaceOrder", true)
            intent.putExtra(
                getApplicationContext().getString(R.string.tag_analytics_macro_source_screen),
                getString(R.string.title_checkout)
            )
            intent.putExtra("is_guest_login", false)
            startActivityForResult(intent, 201)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        }


        sdkUtility = SDKUtility.getInstance(getApplicationContext())
        productLoader = AppConfig.getInstance()


        // The card payment section and its divider exist only for the card option.
        if (isCreditCard) {
            binding!!.paymentLayout.setVisibility(View.VISIBLE)
            binding!!.paymentDivider.setVisibility(View.VISIBLE)
        } else {
            binding!!.paymentLayout.setVisibility(View.GONE)
            binding!!.paymentDivider.setVisibility(View.GONE)
        }

        // The tests run in this order and the first substring match wins. required hides the
        // helper text and shows the login button, optional shows both, and disabled hides the
        // login button; any other value leaves the layout defaults.
        if (!TextUtils.isEmpty(email)) {
            if (email!!.contains(getString(R.string.required))) {
                binding!!.profileLoginText.setVisibility(View.GONE)
                binding!!.myProfileLogin.setVisibility(View.VISIBLE)
            } else if (email!!.contains(getString(R.string.optional))) {
                binding!!.profileLoginText.setVisibility(View.VISIBLE)
                binding!!.myProfileLogin.setVisibility(View.VISIBLE)
            } else if (email!!.contains(getString(R.string.disabled))) {
                binding!!.myProfileLogin.setVisibility(View.GONE)
            }
        }

        binding!!.cardImage.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.couponCodeImage.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.offerImage.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.couponSelectImage.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.giftCardImage.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.giftCardSelectImage.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        // Both preferences are read before showSelectedAddress can run, since it needs the
        // country-currency JSON and the currency flag.
        lastMessage = sharedPreferences.getString(getString(R.string.tag_shopify_country_list), null)
        isCurrencyEnabled = sharedPreferences.getBoolean(getString(R.string.tag_shopify_currency), false)

        // The item strip scrolls sideways. setHasFixedSize tells RecyclerView that changes to the
        // adapter content do not resize the list itself.
        binding!!.summaryLineItemList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding!!.summaryLineItemList.setHasFixedSize(true)

        // Starts the checkout on press and still lets the button handle the touch itself.
        binding!!.confirmButton.setOnTouchListener { view, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                // Firing on ACTION_DOWN starts checkout as soon as a finger touches the button,
                // before any release. It also fires for a touch that later moves off and is
                // cancelled.
                proceedToCheckout()
            }
            // Passing the event on keeps the button's pressed state and click handling. When the
            // view is null, the touch is reported as consumed.
            view?.onTouchEvent(event) ?: true
        }


        // Add goes through showAddressDialog, which applies the login-required rule. Edit goes
        // through showAddressSheet, which pre-fills the current shipping address and has no login
        // check.
        binding!!.shippingAddressAddImage.setOnClickListener { showAddressDialog("shipping_address") }
        binding!!.shippingAddressEditImage.setOnClickListener { showAddressSheet("shipping_address", false) }
        // Card details are collected only once a shipping address exists; otherwise the shopper is
        // told to add one.
        binding!!.paymentAddImage.setOnClickListener { if (selectedAddress != null) {showCardDetailsSheet("") } else {
            showMessage(getString(R.string.add) + " " + getString(R.string.address))
        }
        }
        // Needs checkoutNew to be set. With no shipping rates the tap does nothing; otherwise it
        // opens CreditCardSheet.
        binding!!.shippingRateEditImage.setOnClickListener { if (sdkUtility!!.checkoutNew.availableShippingRates.shippingRates.size > 0) showCreditCardSheet() }
        // The apply dialog opens only when no coupon code is shown and no removal is running.
        binding!!.couponCodeLayout.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitylayout_coupon_code-setOnClickListener")
            if (TextUtils.isEmpty(couponCode) && !isOrderEditable) showApplyCouponDialog()
        }
        binding!!.giftCardLayout.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitylayout_gift_card-setOnClickListener")
            showGiftCouponDialog()
        }
        // The tag holds the full discount code set by populateOrderSummary or displayOrderDetails,
        // prefix included, so removal sends the code as the checkout knows it. couponCode, which
        // has the prefix stripped, is only the fallback when no tag is set.
        binding!!.couponSelectImage.setOnClickListener {
            if (networkUtil.isConnected()) {
                var couponText = couponCode
                try {
                    if (it.tag != null) {
                        couponText = it.tag.toString()
                    }
                } catch (e: Exception) {
                }
                showRemoveCouponWarning(couponText!!)
            } else {
                showMessage(getString(R.string.check_internet))
            }
        }

        // A failure while building the local summary is swallowed. orderItems then stays unchanged
        // and the local rows are not drawn.
        try {
            orderItems = buildOrderSummary(isFromBuyNow, this);
            if (orderItems != null && orderItems!!.size > 0) {
                populateOrderSummary()
            }
        } catch (e: Exception) {
        }

        // A shopper with no customer account starts with the store currency format as shipping
        // currency. showSelectedAddress may replace it once an address matches a country.
        if (SDKUtility.getCustomer() == null && isCurrencyEnabled) {
            AppConfigHolder.appConfig
                .shippingCurrency = AppConfigHolder.appConfig.currency_format
        }
        // Config comes first so the coupon and gift rows get their visibility, then the counts and
        // local totals, then the account row. loadSavedAddress is last because choosing an address
        // starts checkout creation.
        loadCheckoutConfig()
        updateCartSummary()
        populateOrderSummary()
        populateItemList()
        updateAccountSection()

        loadSavedAddress()
        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_checkout), this);
    }

    /**
     * Proceed to checkout
     */
    private fun proceedToCheckout() {

        // An offline tap shows a message and does nothing else. An online tap does nothing unless
        // isCheckoutReady is true.
        if (networkUtil.isConnected()) {

            if (isCheckoutReady) {
                // Hook flow: instead of paying here, the hook JSON is enriched with the shopper's
                // account details, payment option, screen, event and cart. It is then handed to
                // MainActivityContainer with request code 401. Any exception drops the whole
                // hand-off after printing the stack trace.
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
                        // Account detail keys overwrite hook keys of the same name. A key that
                        // fails to copy is skipped, and the rest still copy.
                        val keys = accountDetailsJson.keys()
                        while (keys.hasNext()) {
                            try {
                                val key = keys.next()
                                elementsJson.put(key, accountDetailsJson[key])
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // The buy-now flag and the chosen payment are stored globally before the
                        // container opens, so code that reads them there sees this checkout's
                        // values.
                        AppConfigHolder.isFromBuyNow = isFromBuyNow
                        appUtils.setCheckoutPayment(
                            sdkUtility!!.checkoutNew.id,
                            selectedPaymentOption
                        )
                        // The cart JSON covers only the buy-now item in buy-now mode, and the
                        // whole cart otherwise.
                        val cartHelper = CartHelper.getInstance(applicationContext)
                        var shoppingCartItems = ArrayList<ShoppingCartItem>()
                        if (isFromBuyNow) {
                            shoppingCartItems.add(cartHelper.buyNowItem)
                        } else {
                            shoppingCartItems = cartHelper.shoppingCartItems
                        }
                        try {
                            elementsJson.put("screen", "checkout")
                            elementsJson.put("event", "onload")

                            // Additionally put Cart items into Cart Json object
                            elementsJson.put(
                                "cart",
                                appConfig.getCartJson(
                                    applicationContext,
                                    shoppingCartItems, integrations, null
                                )
                            )
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        // container_id 4, the feature name and the app details form the request
                        // that the container reads. The enriched hook JSON goes along as
                        // elements_json.
                        val appConfigForDetails = AppConfig()
                        val featureDetails = JSONObject()
                        featureDetails.put("feature_name", getString(R.string.title_checkout))
                        featureDetails.put("container_id", "4")
                        featureDetails.put("app_details", appConfigForDetails.getAppDetails(applicationContext))
                        val finalJson = JSONObject()
                        featureDetails.put("elements_json", elementsJson)
                        val intent = Intent(applicationContext, MainActivityContainer::class.java)
                        intent.putExtra("feature_details", featureDetails.toString())
                        startActivityForResult(intent, 401)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // Do not allow checkout if no address is added
                    if (selectedAddress != null) {

                        // Without a payment option nothing happens and no message is shown.
                        if (selectedPaymentOption != null) {

                            val paymentApi = sdkUtility!!.checkoutNew

                            // A positive payment due goes to card or web payment. Zero or less
                            // only refetches and refreshes the checkout.
                            if (paymentApi.paymentDue.toDouble() > 0.0) {

                                // This is a case-insensitive contains, so any id that includes the
                                // credit_card string takes the card path.
                                if (selectedPaymentOption!!.id.contains(
                                        getString(R.string.credit_card), true
                                    )
                                ) {

                                    // Both card flags must be set; otherwise the card sheet opens
                                    // to collect them.
                                    if (hasCardDetails && cardDetails != null) {

                                        // Each branch needs a billing address: a separate one when
                                        // billing differs, otherwise the shipping address. With
                                        // billing marked different but billingAddress null,
                                        // neither branch matches and the tap does nothing.
                                        when {
                                            !billingSameAsShipping && billingAddress != null -> {
                                                // Allow user to proceed for payment
                                                if (!isCouponApplied) {
                                                    // isCouponApplied is true while a card request runs,
                                                    // so repeated taps during it are ignored.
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
                                        showCardDetailsSheet("")
                                    }
                                } else {
                                    // Every non-card option with money due pays through the
                                    // checkout web view.
                                    openCheckoutWebView(selectedPaymentOption!!)
                                }
                            } else {
                                // Zero-due path: behind the same in-flight flag, it shows a
                                // non-cancelable progress dialog and refetches the checkout by id
                                // before refreshing. Either callback clears the flag again.
                                if (!isCouponApplied) {
                                    isCouponApplied = true
                                    if (alertDialog == null) {
                                        alertDialog = DialogUtils.createProgressDialog(
                                            this,
                                            getString(R.string.payment_under_processing),
                                            layoutInflater
                                        )
                                        alertDialog!!.setCancelable(false)
                                    }
                                    alertDialog!!.show()
                                    // Fetches the current checkout by its id through
                                    // SDKUtility.graphClient().
                                    CheckoutFetcher(
                                        ShopifyClientProvider.getInstance(), SDKUtility.graphClient()
                                    ).fetchCheckout(
                                        ID(sdkUtility!!.checkoutNew.id),
                                        object : Callbacks.ResponseCallback {
                                            override fun onResponse(response: Any?) {
                                                handleCheckout(response as ConfigModel?)
                                            }

                                            // On a fetch error the button returns and the existing
                                            // checkout is refreshed unchanged.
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
                                                    // Only a response carrying a CheckoutApi in object1
                                                    // replaces the shared checkout; otherwise the old
                                                    // one is refreshed.
                                                    if (configModel != null && configModel.object1 != null) {
                                                        val checkout =
                                                            configModel.object1 as CheckoutApi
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
                        // With no address, the message is followed by the address dialog so the
                        // shopper can add one at once.
                        showMessage("${getString(R.string.add)} ${getString(R.string.address)}")
                        showAddressDialog("shipping_address")
                    }
                }
            }

        } else {
            showMessage(getString(R.string.check_internet))
        }
    }

    /**
     * When the setting says login is required, only a logged-in customer may open the dialog, and
     * everyone else gets a login message. Otherwise anyone may open it, with the guest email and
     * the address type forwarded.
     */
    fun showAddressDialog(addressType: String) {
        if (!TextUtils.isEmpty(email) && email!!.contains(getString(R.string.required))) {
            // Both checks must pass; a logged-in flag with no customer object still counts as not
            // logged in.
            if (Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                val addAddressDialog = AddressSelectionDialog()
                val bundle = Bundle()
                if (!TextUtils.isEmpty(guestEmail)) {
                    bundle.putString(getString(R.string.guest_email), guestEmail)
                }
                if (!TextUtils.isEmpty(addressType)) {
                    bundle.putString("address_type", addressType)
                }
                // source_screen tells the dialog which screen opened it; showAddressSheet sends
                // the same value.
                bundle.putString("source_screen", "checkout_single_page")
                addAddressDialog.arguments = bundle
                addAddressDialog.show(supportFragmentManager, addAddressDialog.tag)
            } else {
                showMessage(getString(R.string.please_login_your_account))
            }
        } else {
            val addAddressDialog = AddressSelectionDialog()
            val bundle = Bundle()
            if (!TextUtils.isEmpty(guestEmail)) {
                bundle.putString(getString(R.string.guest_email), guestEmail)
            }
            // Let a guest enter an email in the address dialog
            if (!TextUtils.isEmpty(email)) {
                // add_email is set only when the setting is non-empty and not required, no one is
                // logged in, and there is no customer.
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

        // There are three paths. A guest email fetches that guest's saved addresses. With no
        // customer, the page shows whatever address is already selected and hides the shipping
        // rate row. A logged-in customer takes the default address, or keeps the selected one
        // refreshed from the checkout. Each path ends in showSelectedAddress.
        if (!TextUtils.isEmpty(guestEmail)) {

            val addressModel = AddressModel()
            addressModel.setEmail(guestEmail)

            // The fetch runs asynchronously. A failure is ignored, so the previous selection stays
            // and showSelectedAddress is not called.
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
                        // The first saved address is taken. An empty list keeps the previous
                        // selection, which is then shown.
                        if (savedAddressList.size > 0) {
                            selectedAddress = savedAddressList[0]
                        }

                        showSelectedAddress()
                    }

                    override fun onTaskFailed(response: Any) {}
                }).start()

        } else if (SDKUtility.getCustomer() == null) {

            showSelectedAddress()
            // This is hidden after showSelectedAddress has run, so at this point a shopper with
            // neither a guest email nor a customer account does not see the shipping rate row,
            // even when an address was already selected.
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
                            pincode = sdkUtility!!.checkoutNew.shippingAddress.zip
                            state = sdkUtility!!.checkoutNew.shippingAddress.province
                            mobile = sdkUtility!!.checkoutNew.shippingAddress.phone
                        }
                    }
                } else {
                    // A customer without a default address gets null here, and showSelectedAddress
                    // then shows the no-address state.
                    val defaultAddress = SDKUtility.getCustomer().defaultAddress
                    selectedAddress = defaultAddress
                }
            }

            showSelectedAddress()
        }
    }

    /**
     * A fresh sheet is built on every open and replaces bottomSheet. The field is pre-filled with
     * the shown code, and the apply button hands the sheet's views to applyCoupon so the request
     * can drive their progress and error state.
     */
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
        // Checks run in order: an empty trimmed code shows the empty-coupon error, no network
        // shows the offline error, and only then does the request start. The local couponCode
        // shadows the field of the same name, which this method leaves unchanged.
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivityshowApplyCouponDialog-tv_proceed_button")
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
            } else if (!networkUtil.isConnected()) {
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
                // While the request runs, the button is hidden and the field is disabled.
                // submitCoupon's failure path restores them, and its success path either dismisses
                // the sheet or hands the views to DiscountApplyCallback.
                offerTextInputLayout.error = ""
                offerTextInputLayout.isErrorEnabled = false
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
        // Uses the same layout as the coupon sheet with gift card texts. The views are looked up
        // through the dialog, so a layout missing any of them makes a !! throw.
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
            // Trimming with it <= ' ' removes every leading and trailing character up to and
            // including the space, control characters included.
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
            } else if (!networkUtil.isConnected()) {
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
                progressbarGift.visibility = View.VISIBLE
                btnApplyGift.visibility = View.INVISIBLE
                editTxtOfferGift.isEnabled = false

                // The gift card is applied directly to the shared checkout rather than through a
                // task.
                sdkUtility!!.checkoutNew.applyGiftCoupon(
                    gift_card_code,
                    object :
                        CheckoutApi.GiftCouponCallback {
                        // On success the address and readiness are reset, and loadSavedAddress
                        // picks the address again by its usual rules. The checkout is then synced,
                        // and the totals and shipping reload with the gift card applied.
                        override fun onSuccess() {
                            AnalyticsLogger.log(
                                "SinglePageCheckoutActivityshowGiftCouponDialog-sdkUtility onSuccess-ToastUtils-getResources()"
                            )
                            showMessage(getString(R.string.gift_applied))
                            bottomSheet!!.dismiss()
                            selectedAddress = null
                            isCheckoutReady = false
                            binding!!.taxLayout.visibility = View.GONE
                            loadSavedAddress()
                        }

                        // A failure shows the error on the field and restores the button and field
                        // for another try; the sheet stays open.
                        override fun onError(error: String) {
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

    /**
     * Asks for confirmation before removal. Only the positive button calls removeCoupon, and any
     * exception while building the dialog is swallowed.
     */
    private fun showRemoveCouponWarning(couponCode: String) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivity${"showRemoveCouponWarningPopup"}")
            androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(getString(R.string.msg_are_you_sure_coupon))
                    .setPositiveButton(android.R.string.yes) { _, _ -> removeCoupon(couponCode) }
                    .setNegativeButton(android.R.string.no) { dialog, _ -> dialog.dismiss() }
                    .show()
        } catch (e: Exception) {
        }
    }

    /**
     * With a checkout, removal is remote and the page reloads from the checkout afterwards.
     * Without one, only DiscountManager's discounts are cleared and the local rows are rebuilt.
     */
    private fun removeCoupon(couponCode: String) {
        try {
            if (sdkUtility!!.checkoutNew != null) {
                val requestData = Bundle()
                // Blocks the coupon row until the removal finishes.
                isOrderEditable = true
                requestData.putSerializable("TAG", getString(R.string.remove))
                requestData.putString(getString(R.string.tag_code), couponCode)
                RemoveCouponTask(-1, null, applicationContext, requestData, object : OnTaskCompleteListener {
                    // Success clears the shown code and DiscountManager's discounts and hides the
                    // discount rows before anything reloads.
                    override fun onTaskCompleted(response: Any) {
                        this@SinglePageCheckoutActivity.couponCode = ""
                        DiscountManager.clearDiscounts()
                        binding!!.couponCodeText.visibility = View.VISIBLE
                        binding!!.summaryDiscountLayout.visibility = View.GONE
                        binding!!.llLoyaltyDiscount.visibility = View.GONE
                        val sdkUtility = sdkUtility!!
                        val checkoutNew = sdkUtility.checkoutNew
                        // Read after the removal succeeded, so it is the checkout's shipping line
                        // at that moment, which is then applied again.
                        val selectedShippingRate = checkoutNew.shippingLine
                        // A checkout that needs shipping reloads through ApiTask with the same
                        // bundle and then re-applies the shipping line, whose success reloads
                        // config, summary and checkout. A checkout without shipping reloads them
                        // directly.
                        if (checkoutNew.requiresShipping) {
                            ApiTask(-1, null, applicationContext,
                                    getString(R.string.list), requestData,
                                    object : OnTaskCompleteListener {
                                        override fun onTaskCompleted(response: Any) {
                                            // keep the shipping rate that was chosen before the coupon was removed
                                            applyShippingCharge(selectedShippingRate)
                                        }

                                        override fun onTaskFailed(response: Any) {
                                            hideProgress()
                                            bottomSheet?.dismiss()
                                            isOrderEditable = false
                                        }
                                    })
                                    .execute()
                        } else {
                            loadCheckoutConfig()
                            loadCheckout()
                            bottomSheet?.dismiss()
                            isOrderEditable = false
                        }
                    }

                    // A non-empty failure message is shown and the sheet stays open. An empty one
                    // closes the sheet and unblocks the coupon row.
                    override fun onTaskFailed(response: Any) {
                        hideProgress()
                        if (!TextUtils.isEmpty(response.toString())) {
                            val errorMessage = response.toString()
                            if (!TextUtils.isEmpty(errorMessage)) {
                                showMessage(errorMessage)
                            }
                        } else {
                            bottomSheet?.dismiss()
                            isOrderEditable = false
                        }
                    }
                }).execute()
            } else {
                // Local-only removal: the summary rows are rebuilt from the cart without the
                // discount and drawn when non-empty.
                DiscountManager.clearDiscounts()
                val cartItems = buildOrderSummary(isFromBuyNow, this)
                orderItems = cartItems
                if (cartItems != null && cartItems.size > 0) {
                    populateOrderSummary()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Registers the checkout's web URL and the payment option with appUtils. It then opens
     * MainActivityContainer with container_id 1 and request code 301, and onActivityResult handles
     * that result as a payment result.
     */
    private fun openCheckoutWebView(paymentOption: PaymentOptionsModel) {
        try {
            AppConfigHolder.isFromBuyNow = this.isFromBuyNow
            val checkoutUrl = sdkUtility!!.checkoutNew.webUrl
            this.appUtils.openPaymentWebView(checkoutUrl, paymentOption)
            AnalyticsLogger.log("SinglePageCheckoutActivity${"callWebCheckOut"}")
            val webViewRequest = JSONObject()
            webViewRequest.put("feature_name", getString(R.string.title_checkout))
            webViewRequest.put("container_id", "1")
            val intent = Intent(applicationContext, MainActivityContainer::class.java)
            intent.putExtra("feature_details", webViewRequest.toString())
            // payment_amount is sent as 0 rather than the page total, and orderId as the string 0.
            intent.putExtra("payment_amount", 0)
            intent.putExtra(getString(R.string.tag_payment_model), paymentOption as Parcelable)
            intent.putExtra("orderId", "0")
            intent.putExtra(getString(R.string.tag_is_from_buy_now), this.isFromBuyNow)
            startActivityForResult(intent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (e: Exception) {
        }
    }

    /**
     * Uses the same container and request code 301 as the web payment, but the URL to open is the
     * error's redirectUrl, sent in elements_json. The TAG bundle marks the request as 3d-secure
     * and attaches the error. The error must be Parcelable; otherwise the cast throws, the catch
     * swallows it, and nothing opens.
     */
    private fun openThreeDSecureWebView(checkoutError: CheckoutError) {
        try {
            val webViewRequest = JSONObject()
            webViewRequest.put("feature_name", getString(R.string.title_checkout))
            webViewRequest.put("container_id", "1")
            val intent = Intent(applicationContext, MainActivityContainer::class.java)
            val webViewJson = JSONObject()
            webViewJson.put("webview_url", checkoutError.redirectUrl)
            webViewRequest.put("elements_json", webViewJson)
            intent.putExtra("feature_details", webViewRequest.toString())
            intent.putExtra("payment_amount", 0)
            intent.putExtra(getString(R.string.tag_payment_model), selectedPaymentOption as Parcelable?)
            val tagBundle = Bundle()
            tagBundle.putString("TYPE", "3d-secure")
            tagBundle.putParcelable("extra_details", checkoutError as Parcelable)
            intent.putExtra("TAG", tagBundle)
            intent.putExtra("orderId", "0")
            intent.putExtra(getString(R.string.tag_is_from_buy_now), this.isFromBuyNow)
            startActivityForResult(intent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (e: Exception) {
        }
    }

    /**
     * giftCardResponse is the gift card row's JSON name and is sent as the model JSON of the
     * removal request. Success reloads config and checkout, and a non-empty failure message is
     * shown.
     */
    private fun showRemoveGiftCardWarning(giftCardResponse: String) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivity${"showRemoveGiftCardWarningPopup"}")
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
                                    loadCheckoutConfig()
                                    loadCheckout()
                                    // The AlertDialog closes itself when a button is clicked, so
                                    // these dismiss calls act on a dialog that is already closed.
                                    dialog?.dismiss()
                                }

                                override fun onTaskFailed(response: Any) {
                                    hideProgress()
                                    if (!TextUtils.isEmpty(response.toString())) {
                                        val errorMessage = response.toString()
                                        if (!TextUtils.isEmpty(errorMessage)) {
                                            showMessage(errorMessage)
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
     * Shows a non-cancelable message. OK applies the default shipping rate when rates are ready
     * and non-empty, otherwise refreshes the checkout, and in both cases redraws the order
     * details. isCartRefreshing is set only on the rate path.
     */
    fun showAlert(message: String) {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getString(R.string.Ok)) { _, _ ->
                    if (sdkUtility!!.checkoutNew.availableShippingRates.ready
                            && sdkUtility!!.checkoutNew.availableShippingRates.shippingRates.size > 0) {
                        applyShippingCharge(
                                getDefaultShippingRate(sdkUtility!!.checkoutNew.availableShippingRates.shippingRates))
                        isCartRefreshing = true
                    } else {
                        refreshCheckout()
                    }
                    displayOrderDetails()
                }.create()
                .show()
    }

    /**
     * Fetches the shared instance again. It redraws the item strip, the order rows and the status
     * bar only when a checkout exists; with none it changes nothing.
     */
    fun loadCheckout() {
        sdkUtility = SDKUtility.getInstance(applicationContext)
        if (sdkUtility!!.checkoutNew != null) {
            populateLineItems()
            displayOrderDetails()
            refreshCheckoutSummary()
        }
    }

    /**
     * The title uses the plural text for more than one item and the singular text for one or zero.
     * With the cart feature on, line items become ProductModels for metafield loading and, with
     * currency on, an image reload that sets the adapter. With the feature off, the adapter is set
     * here from the line items.
     */
    private fun populateLineItems() {
        val items = sdkUtility!!.checkoutNew.lineItems
        if (items.size > 1) {
            binding!!.summaryLineItemTitleText.text = String.format(getString(R.string.msg_items_count_normal), items.size)
        } else {
            binding!!.summaryLineItemTitleText.text = String.format(getString(R.string.msg_item_count_normal), items.size)
        }

        // In this branch the method itself sets no adapter when currency is off.
        if (apiHelper.isCartEnabled()) {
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
            binding!!.summaryLineItemList.visibility = View.VISIBLE
            // Without the cart feature, the checkout's line items are shown directly.
            binding!!.summaryLineItemList.adapter = CheckoutItemAdapter(applicationContext, items)
        }
    }

    /**
     * Success and failure both set the same adapter from the line items captured before the fetch,
     * so the list shows even when the fetch fails.
     */
    private fun loadProductImages(cartProducts: ArrayList<ProductModel>) {
        val items = sdkUtility!!.checkoutNew.lineItems
        productLoader!!.fetchProducts(this, cartProducts, "checkout", null, true, true,
                object : OnTaskCompleteListener {
                    override fun onTaskCompleted(response: Any?) {
                        binding!!.summaryLineItemList.visibility = View.VISIBLE
                        binding!!.summaryLineItemList.adapter = CheckoutItemAdapter(applicationContext, items)
                        binding!!.summaryLineItemList.adapter!!.notifyDataSetChanged()
                    }

                    override fun onTaskFailed(errorResponse: Any?) {
                        binding!!.summaryLineItemList.visibility = View.VISIBLE
                        binding!!.summaryLineItemList.adapter = CheckoutItemAdapter(applicationContext, items)
                        binding!!.summaryLineItemList.adapter!!.notifyDataSetChanged()
                    }
                })
    }

    /**
     * Local counterpart of populateLineItems that shows cart data before any checkout exists. An
     * empty list leaves the strip as it was, while the title shows the singular text with 0.
     */
    private fun populateItemList() {
        // Buy-now shows only the current item; otherwise the whole cart is listed
        val itemList = if (isFromBuyNow) {
            arrayListOf(apiHelper!!.getBuyNowItem())
        } else {
            apiHelper!!.getShoppingCartItems()
        }
        if (itemList.size > 0) {
            binding!!.summaryLineItemList.visibility = View.VISIBLE
            binding!!.summaryLineItemList.adapter = CartAdapter(applicationContext, itemList)
        }
        if (itemList.size > 1) {
            binding!!.summaryLineItemTitleText.text =
                String.format(getString(R.string.msg_items_count_normal), itemList.size)
        } else {
            binding!!.summaryLineItemTitleText.text =
                String.format(getString(R.string.msg_item_count_normal), itemList.size)
        }
    }

    /**
     * Draws one view per local summary row and sums the rows into paymentAmount, adding isAdd rows
     * and subtracting the rest; for example subtotal 100, discount 10 and tax 5 give 95. It then
     * shows or clears the applied coupon from DiscountManager and writes the total to both total
     * views.
     */
    private fun populateOrderSummary() {
        if (orderItems == null || orderItems!!.size == 0) {
            return
        }
        // The rows container is cleared first, so repeated calls redraw rather than append.
        binding!!.orderSummaryLayout.visibility = View.VISIBLE
        binding!!.summaryOrderItemsLayout.removeAllViews()
        paymentAmount = 0f;
        var itemCount = 0;
        while (itemCount < orderItems!!.size) {
            val currentItem = orderItems!![itemCount]
            val rowView =
                    layoutInflater.inflate(R.layout.order_details_item, null)
            val rowTextView = rowView.findViewById(R.id.order_details_item_name_textview) as TextView
            val valueTextView =
                    rowView.findViewById(R.id.order_details_item_value_textview) as TextView
            val itemName = currentItem.name
            val itemValue = currentItem.amount
            rowTextView.setText(itemName)
            DebugLogger.log("RowName", itemName + "..." + itemValue)
            // A shipping row at exactly 0 shows the free label in green; other rows show the
            // formatted amount.
            if (itemName.equals(getString(R.string.shipping_charges), true) && itemValue == 0f) {
                valueTextView.setText(getString(R.string.label_free))
                valueTextView.setTextColor(resources.getColor(R.color.green))
            } else {
                valueTextView.setText(
                        appUtils.formatPrice(currentItem.amount.toString(), "checkout.total")
                )
            }
            if (currentItem.isAdd) {
                paymentAmount += currentItem.amount
            } else {
                paymentAmount -= currentItem.amount
            }
            binding!!.summaryOrderItemsLayout.addView(rowView)
            itemCount++;
        }

        val discount = DiscountManager.getDiscount()
        // The coupon block needs an applicable discount with a non-empty code and a positive
        // amount. Anything else clears couponCode and shows the add-coupon text.
        if (discount != null &&
                discount.applicable &&
                discount.code.isNotEmpty() &&
                discount.amount.toDouble() > 0) {
            binding!!.summaryDiscountLayout!!.visibility = View.VISIBLE

            binding!!.couponCodeText.visibility = View.GONE
            binding!!.appliedCouponLayout.visibility = View.VISIBLE
            binding!!.couponSelectImage.visibility = View.VISIBLE

            couponCode = discount.code

            val prefix = sharedPreferences.getString(getString(R.string.tag_mobile_discount),
                    "")!!

            if (!TextUtils.isEmpty(prefix)) {

                // replace removes every occurrence of the prefix; with prefix P and code PSAVE,
                // the shown code is SAVE.
                if (couponCode.contains(prefix)) {
                    couponCode = couponCode.replace(prefix,
                            "")
                }
            }
            // The code is HTML-escaped before it goes into the markup, so a code containing < or &
            // shows as typed.
            binding!!.appliedCouponCodeText.setText(
                    Html.fromHtml(
                            "<font color=\"#0099cc\">${TextUtils.htmlEncode(couponCode)}</font> " +
                                    "${getString(R.string.msg_discount_applied)}</font>"
                    )
            )
            val amount = appUtils.formatPrice(discount.amount, "checkout.total")
            val message = getString(R.string.msg_coupon_code_applied_message)
            // A message text with a format placeholder gets the amount substituted; otherwise the
            // amount is appended after a space.
            if (message.contains('%')) {
                binding!!.appliedCouponSuccessStatusText.text = String.format(
                        getString(R.string.msg_coupon_code_applied_message,
                                amount)
                )
            } else {
                binding!!.appliedCouponSuccessStatusText.text =
                        getString(R.string.msg_coupon_code_applied_message) + " " +
                                amount
            }
            // The tag keeps the unstripped code so that removal can send it.
            binding!!.couponSelectImage.tag = discount.code

        } else {
            couponCode = ""
            binding!!.summaryDiscountLayout!!.visibility = View.GONE

            binding!!.couponCodeText.visibility = View.VISIBLE
            binding!!.appliedCouponLayout.visibility = View.GONE
            binding!!.couponSelectImage.visibility = View.GONE
        }
        DebugLogger.log("OrderItemTotal", paymentAmount.toString() + "...")
        binding!!.summaryOrderTotalValueText.text =
                appUtils.formatPrice(paymentAmount.toString(), "checkout.total")
        binding!!.statusBarTotalText.text =
                appUtils.formatPrice(paymentAmount.toString(), "checkout.total")
    }

    /**
     * Draws the checkout's own order rows in place of the local ones, after updating the status
     * bar. It requires a checkout and an order-details bundle whose cart_order_details list is
     * non-null, or a !! throws. An empty list leaves the page unchanged apart from the status bar.
     */
    private fun displayOrderDetails() {

        updateCheckoutSummary()
        AnalyticsLogger.log("SinglePageCheckoutActivitydisplayOrderDetails")

        val bundle = sdkUtility!!.orderDetailsFromCheckOut
        val orderItems = bundle.getParcelableArrayList<OrderDetailsItemModel>(resources.getString(R.string.cart_order_details))!!

        val discountAllocations = sdkUtility!!.checkoutNew.discountAllocations

        if (orderItems.size != 0) {

            if(sdkUtility!!.checkoutNew != null){

                // The payment row depends on the amount due. A positive amount shows the masked
                // card or an add-payment prompt. Zero with the card option hides every card and
                // billing control and says no payment is needed. Zero with another option shows
                // the free-order layout.
                if(sdkUtility!!.checkoutNew.paymentDue.toDouble() > 0){
                    binding!!.freeOrderRateLayout.visibility = View.GONE
                    if (cardDetails != null && cardDetails!!.has("number")) {
                        val cardNumber = cardDetails!!.getString("number")
                        binding!!.paymentNameTextView.text = appUtils.cardStringStarts(cardNumber)
                    } else {
                        binding!!.paymentCardEditImage.visibility = View.GONE
                        binding!!.paymentAddImage.visibility = View.VISIBLE
                        binding!!.paymentNameTextView.text = getString(R.string.add_payment_info)

                    }
                }else if(selectedPaymentOption != null){
                    if(selectedPaymentOption!!.id.equals(getString(R.string.credit_card), ignoreCase = true)){
                        binding!!.creditCardBillingSameShippingLayout.visibility = View.GONE
                        binding!!.billingAddress.visibility = View.GONE
                        binding!!.paymentCardEditImage.visibility = View.GONE
                        binding!!.paymentAddImage.visibility = View.GONE
                        binding!!.paymentNameTextView.text = getString(R.string.order_free_payment_not_required)
                    }else{
                        binding!!.freeOrderRateLayout.visibility = View.VISIBLE
                    }
                }
            }

            // Both containers are cleared first, so each call redraws the rows and chips from
            // scratch. The shared OrderConfirmationFragment lists are appended to here, not
            // cleared.
            binding!!.summaryOrderItemsLayout.removeAllViews()
            binding!!.giftCardFlowLayout.removeAllViews()
            val gson = Gson()
            // calculatedTotal is only the fallback total; the bundle's total_price string wins
            // when present.
            var calculatedTotal = 0.0f
            var giftCardCount = 0
            // The discount found for one item stays in effect for the items after it
            var discount: LocalDiscount? = null
            for (model in orderItems) {
                DebugLogger.log("OrderItemDetail", model.name)
                val entryItem = layoutInflater.inflate(R.layout.order_details_item, null)
                var giftCard: GiftCardInfo? = null
                var itemName: String? = null
                if (model.id != null) {
                    // Gift card and discount rows carry JSON in model.name. Gift card rows parse
                    // to GiftCardInfo and are added to OrderConfirmationFragment.giftCards;
                    // discount rows parse to LocalDiscount.
                    if (model.id == getString(R.string.tag_gift_card)) {
                        giftCard = gson.fromJson(model.name, GiftCardInfo::class.java)
                        OrderConfirmationFragment.giftCards.add(GiftCard(giftCard.amountUsed.toString(), giftCard.balance.toString(), giftCard.id, giftCard.lastCharacters))
                        itemName = getString(R.string.msg_offer_title_gift) + " : ****" + giftCard.lastCharacters
                    } else if (model.id.equals(getString(R.string.tag_discount_coupon), ignoreCase = true)) {
                        discount = gson.fromJson(model.name, LocalDiscount::class.java)
                        itemName = getString(R.string.discount)
                    } else if (model.id.equals(getString(R.string.tag_shipping_rate), ignoreCase = true)) {
                        itemName = model.getName();
                    }

                    // This runs for every row with a non-null id. With no discount found yet and a
                    // stored local discount, the stored one is taken. Otherwise, when line items
                    // exist, each line item's allocations are appended to
                    // OrderConfirmationFragment.discountAllocations, once per such row, and a line
                    // item with null discountLineItem makes the !! throw.
                    if (discount == null && sdkUtility!!.localDiscount != null) {
                        discount = sdkUtility!!.localDiscount
                    } else if (sdkUtility!!.checkoutNew.lineItems.size > 0) {
                        val lineItemCount = sdkUtility!!.checkoutNew.lineItems.size
                        for (i in 0 until lineItemCount) {
                            OrderConfirmationFragment.discountAllocations.addAll(sdkUtility!!.checkoutNew.lineItems[i].discountLineItem!!)
                        }
                    }

                } else { //Price tax items which does not have any identifier
                    // TextUtils.isEmpty(null) is true, so rows without an id take the model's
                    // name.
                    itemName = if (TextUtils.isEmpty(null)) model.getName() else null
                }


                val title = entryItem.findViewById<TextView>(R.id.order_details_item_name_textview)
                val price = entryItem.findViewById<TextView>(R.id.order_details_item_value_textview)
                val priceValue = model.getAmount()

                var isDiscountAdded = false
                title.text  = itemName
                if (model.id != null && model.id.equals(getString(R.string.tag_shipping_rate), ignoreCase = true) &&
                        priceValue == 0.0f) {
                    price.text = resources.getString(R.string.label_free)
                    price.setTextColor(resources.getColor(R.color.green))
                } else {
                    var priceV = appUtils.formatPrice(model.getAmount().toString(), "checkout.total")
                    // Subtracted rows show a leading minus and green text.
                    if (!model.isAdd) {
                        priceV = "- " + priceV
                        price.setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
                    }
                    price.text = priceV
                }

                // A shipping row is shown net of the first discount allocation, and that net
                // amount enters the total. Shipping 10 with allocation 4 shows 6 and adds 6; with
                // allocation 10 it shows the free label and adds 0. This id test is
                // case-sensitive, unlike the free-shipping test above.
                if (discountAllocations != null && discountAllocations.size > 0) {
                    if (model.id != null && model.id == getString(R.string.tag_shipping_rate)) {
                        val shippingPrice = model.getAmount()
                        val amount = discountAllocations[0].amount
                        val totalPrice = shippingPrice - amount!!.toFloat()
                        price.text = appUtils.formatPrice(totalPrice.toString(), "checkout.total")
                        if(totalPrice <=  0.0f){
                            price.setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
                            price.text = resources.getString(R.string.label_free)
                        }

                        isDiscountAdded = true
                        if (model.isAdd) {
                            calculatedTotal += totalPrice
                        } else {
                            calculatedTotal -= totalPrice
                        }
                    }
                }

                // Rows not netted above add or subtract their full amount.
                if (!isDiscountAdded) {
                    if (model.isAdd) {
                        calculatedTotal += model.getAmount()
                    } else {
                        calculatedTotal -= model.getAmount()
                    }
                }

                // Each gift card row also becomes a removable chip. Tapping its close area while
                // online asks to remove it and passes the row's JSON name.
                if (giftCard != null) {
                    binding!!.giftCardFlowLayout.visibility = View.VISIBLE
                    giftCardCount++
                    val giftCardItem = layoutInflater.inflate(R.layout.payment_options_gift_card_item_flow_layout, null)
                    val giftCardCodeTV = giftCardItem.findViewById<TextView>(R.id.payment_options_gift_name)
                    val closeButton = giftCardItem.findViewById<ImageView>(R.id.payment_options_gift_remove_iv)
                    closeButton.setColorFilter(ContextCompat.getColor(applicationContext, R.color.green))
                    giftCardCodeTV.text = "****" + giftCard.lastCharacters
                    val closeLayout = giftCardItem.findViewById<RelativeLayout>(R.id.payment_options_gift_remove)

                    closeLayout.setOnClickListener { v: View? ->
                        if (networkUtil.isConnected()) {
                            showRemoveGiftCardWarning(model.getName())
                        } else {
                            showMessage(getString(R.string.check_internet))
                        }
                    }


                    val layoutParams = FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val margin = resources.getDimension(R.dimen.top_margin_10).toInt()
                    layoutParams.rightMargin = margin
                    giftCardItem.layoutParams = layoutParams
                    binding!!.giftCardFlowLayout.addView(giftCardItem)
                }

                // This check runs once per row with the running discount, so the last row decides
                // the coupon display. discount is never reset inside the loop, so every row after
                // the one that set it keeps showing it.
                if (discount != null && discount!!.amount.length > 0 && discount!!.amount.toDouble() > 0) {
                    binding!!.couponCodeText.visibility = View.GONE
                    binding!!.appliedCouponLayout.visibility = View.VISIBLE
                    binding!!.couponSelectImage.visibility = View.VISIBLE
                    couponCode = discount!!.code
                    val mobileTag = sharedPreferences.getString(getString(R.string.tag_mobile_discount), "")!!
                    // Same prefix stripping as populateOrderSummary, but here the code goes into
                    // the markup without HTML escaping.
                    if (!TextUtils.isEmpty(mobileTag) && couponCode!!.contains(mobileTag)) {
                        couponCode = couponCode!!.replace(mobileTag, "")
                    }

                    val applyOrRemoveText: Spanned
                    applyOrRemoveText = Html.fromHtml("<font color=\"#0099cc\">" + couponCode + "</font> " + getString(R.string.msg_discount_applied) + "</font>")
                    binding!!.appliedCouponCodeText.text = applyOrRemoveText
                    val amount = appUtils.formatPrice(discount!!.amount, "checkout.total")
                    if (getString(R.string.msg_coupon_code_applied_message).contains('%')) {
                        val message = getString(R.string.msg_coupon_code_applied_message, amount)
                        binding!!.appliedCouponSuccessStatusText.text = String.format(message)
                    } else {
                        binding!!.appliedCouponSuccessStatusText.text = getString(R.string.msg_coupon_code_applied_message) + " " + amount
                    }
                    binding!!.couponSelectImage.tag = discount!!.code
                } else {
                    couponCode = ""
                    binding!!.couponCodeText.visibility = View.VISIBLE
                    binding!!.appliedCouponLayout.visibility = View.GONE
                    binding!!.couponSelectImage.visibility = View.GONE
                }


                binding!!.summaryOrderItemsLayout.addView(entryItem)
            }

            // The add-gift-card tile is appended only when at least one gift card chip exists;
            // with none, the whole chip area is hidden.
            if (giftCardCount == 0) {
                binding!!.giftCardFlowLayout.visibility = View.GONE
            } else {
                val giftView = layoutInflater.inflate(R.layout.payment_options_gift_card_add_sing, null)
                giftView.setOnClickListener {
                    showGiftCouponDialog()
                }
                val blankLL = resources.getDimension(R.dimen.top_margin_26).toInt()
                val giftViewLP = FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, blankLL)
                giftViewLP.rightMargin = 1
                giftView.layoutParams = giftViewLP
                binding!!.giftCardFlowLayout.addView(giftView)
            }

            // A total_price string from the checkout bundle is shown as it is; only without it
            // does the summed calculatedTotal appear.
            if (bundle.containsKey(getString(R.string.total_price))) {
                binding!!.summaryOrderTotalValueText.text = appUtils.formatPrice(bundle.getString(getString(R.string.total_price)), "checkout.total")
            } else {
                binding!!.summaryOrderTotalValueText.text = appUtils.formatPrice(calculatedTotal.toString(), "checkout.total")
            }
        }
    }

    /**
     * Shows the selected address, picks the shipping currency for its country and creates or syncs the checkout.
     */
    private fun showSelectedAddress() {
        if (selectedAddress != null) {

            // Analytics are sent first. showBillingAddress then writes the selected address into
            // the shipping address views.
            AnalyticsTracker.sendSelectAddressAnalytics(applicationContext, selectedAddress, paymentAmount)
            showBillingAddress(selectedAddress!!)
            val response = lastMessage
            // Currency matching needs both the flag and the stored JSON. Each entry's key is
            // compared exactly with the address country. On a match, array index 3 cleaned of HTML
            // becomes shippingCurrency, index 0 the country code, index 2 the currency code and
            // index 4 the decimals.
            if (isCurrencyEnabled && response != null) {
                isAddressSaved = false
                val currencyObject = JSONObject(response)
                val keysItr = currencyObject.keys()
                while (keysItr.hasNext()) {
                    val key = keysItr.next()
                    val currencyArray = currencyObject[key] as JSONArray
                    if (key == selectedAddress!!.country) {
                        AppConfigHolder.appConfig.shippingCurrency =
                            Html.fromHtml(appUtils.cleanText(currencyArray.getString(3)))
                                .toString()
                        AppConfigHolder.appConfig.shippingCountryCode =
                            currencyArray.getString(0)
                        AppConfigHolder.appConfig.shippingCurrencyCode =
                            currencyArray.getString(2)
                        AppConfigHolder.appConfig.shippingCurrencyDecimal =
                            currencyArray.getString(4)
                        isAddressSaved = true
                        break
                    }
                }
                // No entry for the address country: fall back to an entry with the store currency
                if (!isAddressSaved) {
                    // The fallback takes the first entry whose index 2 equals the store currency,
                    // ignoring case, and sets the country code to invalid. If none matches, the
                    // shipping fields keep whatever they held.
                    val keys = currencyObject.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val currencyArray = currencyObject[key] as JSONArray

                        if (currencyArray.getString(2).equals(
                                AppConfigHolder.appConfig.currency,
                                ignoreCase = true
                            )
                        ) {
                            AppConfigHolder.appConfig.shippingCurrency =
                                Html.fromHtml(appUtils.cleanText(currencyArray.getString(3)))
                                    .toString()
                            AppConfigHolder.appConfig.shippingCountryCode = "invalid"
                            AppConfigHolder.appConfig.shippingCurrencyCode =
                                currencyArray.getString(2)
                            AppConfigHolder.appConfig.shippingCurrencyDecimal =
                                currencyArray.getString(4)
                            break
                        }
                    }
                }
            }

            // Without a checkout, one is created with an empty token and mode. An existing one
            // goes through syncCheckout, which chooses between patching, recreating and a plain
            // refresh.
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
            // No address: the confirm button is disabled, the address and billing views switch to
            // the no-address state, and with currency on the shipping currency returns to the
            // store format.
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

            if (isCurrencyEnabled) {
                AppConfigHolder.appConfig.shippingCurrency =
                    AppConfigHolder.appConfig.currency_format
            }
        }
    }


    /**
     * Used to handle updation of checkout.
     */
    private fun syncCheckout() {
        // Four change checks feed the decision below; each compares the shared checkout with local
        // state.
        val hasLineItemsChanged = hasLineItemsChanged()
        val isAddressChanged = isAddressChanged(
            sdkUtility?.checkoutNew?.address,
            selectedAddress
        )
        val attributesChanged = hasMapChanged(
            sdkUtility?.checkoutNew?.attributes, attributes
        )
        val isNoteChanged = isNoteChanged()
        // A positive first discount allocation discards the checkout and creates a fresh one,
        // whatever else changed, so an already discounted checkout is never patched in place;
        // one carrying gift cards is kept, as the fresh one would not have them.
        // Requires checkoutNew to be non-null, as showSelectedAddress ensures before calling.
        val discountAllocations = sdkUtility!!.checkoutNew.discountAllocations
        if (discountAllocations != null && discountAllocations.isNotEmpty()) {
            if (discountAllocations[0].amount.toFloat() > 0 && sdkUtility!!.checkoutNew.appliedGiftCards.isEmpty()) {
                sdkUtility?.checkoutNew = null
                submitCheckout("", "")
                return
            }
        }
        // Any two of line items, address and attributes changed, or a note change together with
        // any other change, discards the checkout and creates a new one. A single change patches
        // the existing checkout by id: line items or address send mode Y or N for whether line
        // items changed, so a quantity change alone sends Y and an address change alone sends N.
        // Attributes alone send orderCustom and the note alone sends note.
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
            // With nothing changed, refreshCheckout(true) redraws from the current checkout and
            // reloads shipping rates when the checkout needs them.
            refreshCheckout(true)
        }
    }

    /**
     * Takes the last non-empty value of any integration of type note, or null, and compares it
     * with the checkout's note. Both null counts as unchanged, but a stored null against a
     * checkout note of an empty string counts as changed.
     */
    private fun isNoteChanged(): Boolean {
        var storedNote: String? = null
        if (integrations != null) {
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
        // A blank code with a stored local discount removes that discount. A blank code with none
        // still goes to submitCoupon with the empty code. No views are passed, so submitCoupon's
        // view updates are skipped.
        var couponCode = if (DiscountManager.appliedCoupon != null) DiscountManager.appliedCoupon.code else ""
        if (couponCode.isNullOrBlank()) {
            if (sdkUtility!!.localDiscount != null) {
                removeCoupon(couponCode)
                return
            }
        }
        submitCoupon(couponCode, null, null, null, null, null)
    }

    /**
     * code1 is the field layout that receives the error span, textView is the apply button, and
     * textInputEditText is the field. Any of these views may be null, and error is not used.
     */
    private fun submitCoupon(
        code: String, code1: TextInputLayout?, error: android.widget.RelativeLayout?,
        textView: TextView?, textInputEditText: EditText?, progressBar: DotProgressBar?
    ) {
        val map = Bundle()
        map.putSerializable("TAG", getString(R.string.tag_apply))
        map.putString(getString(R.string.tag_code), code)
        CouponTask(
            -1,
            null,
            applicationContext,
            map,
            object : OnTaskCompleteListener {
                // For a persisted checkout, applying continues through ApiTask with the same
                // bundle and DiscountApplyCallback, which receives the shipping option selected at
                // this moment. Otherwise config and checkout reload and the sheet closes.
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
                        loadCheckoutConfig()
                        loadCheckout()
                        bottomSheet?.dismiss()
                    }
                }

                // A non-empty failure text goes onto the field as an error span and the sheet
                // stays open; an empty one closes the sheet. The button and field are restored
                // either way.
                override fun onTaskFailed(response: Any) {
                    var response = response
                    if (!TextUtils.isEmpty(response.toString())) {
                        response = response.toString()
                        if (!TextUtils.isEmpty(response)) {
                            val span: Spannable = SpannableString(response)
                            span.setSpan(
                                ErrorSpan(AppConfigHolder.errorTextColor),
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
                        bottomSheet?.dismiss()
                    }
                    if (progressBar != null) progressBar.setVisibility(View.GONE)
                    if (textView != null) textView.setVisibility(View.VISIBLE)
                    if (textInputEditText != null) textInputEditText.setEnabled(true)
                }
            })
            .start()
    }

    /**
     * Shows the shipping rate after discounts and refreshes the order summary.
     */
    fun updateDiscountView() {
        val issue = sdkUtility!!.checkoutNew

        val selectedOption = issue.selectedOption
        val discountAllocations = issue.discountAllocations
        // Without allocations, the selected shipping price shows as free when it is exactly zero
        // and is formatted in black otherwise. A null selected option throws, and the exception is
        // only printed.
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
            // With allocations, the first one is taken off the shipping price: 12 minus 5 shows 7,
            // and 5 minus 5 shows the free label. The stored local discount, if any, is then
            // replaced by one with the allocation amount, the same code and isApplied false,
            // before the items and rows redraw.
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
     * Compares only the sets of values, ignoring keys and repeats, so {a=1, b=2} against {x=1,
     * y=2} counts as unchanged. A null local map is never a change.
     */
    private fun hasMapChanged(tags: HashMap<String, String>?, tags1: HashMap<String, String>?): Boolean {
        if (tags.isNullOrEmpty() && tags1 == null) return false
        return tags1 != null && HashSet(tags?.values) != HashSet(tags1.values)
    }

    /**
     * Returns true when the cart's line items differ from the checkout's line items.
     */
    private fun hasLineItemsChanged(): Boolean {
        // A different count is a change. Otherwise each cart line must find a checkout line with
        // the same id and quantity, and its flag ends as set by the last checkout line with that
        // id; cart [A x2, B x1] against checkout [A x2, B x3] is a change. Any exception, such as
        // a missing checkout, also counts as a change.
        val lineItems = sdkUtility?.checkoutNew?.lineItems
        val lineItemsNew = SDKUtility.CartLineItemList

        return try {
            if (lineItems!!.size != lineItemsNew.size) return true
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

    /**
     * Compares seven fields with null-aware equals, so two missing addresses count as unchanged.
     * Names and company are not compared, so changing only the first name counts as unchanged.
     */
    private fun isAddressChanged(
        currentAddress: CheckoutApi.CheckoutAddress?,
        publicAddress: AddressModel?
    ): Boolean {
        return (!(currentAddress?.address1.equals(publicAddress?.address1)
                && currentAddress?.address2.equals(publicAddress?.address2)
                && currentAddress?.mobile.equals(publicAddress?.mobile)
                && currentAddress?.pincode.equals(publicAddress?.pincode)
                && currentAddress?.country.equals(publicAddress?.country)
                && currentAddress?.state.equals(publicAddress?.state)
                && currentAddress?.city.equals(publicAddress?.city)))
    }

    /**
     * Disabling also lowers the button background alpha to 41 of 255, besides blocking taps.
     */
    private fun setButtonEnabled(enabled: Boolean) {
        if (enabled) {
            binding!!.confirmButton.isEnabled = true
            binding!!.confirmButton.background.alpha = 255
        } else {
            binding!!.confirmButton.isEnabled = false
            binding!!.confirmButton.background.alpha = 41
        }
    }

    /**
     * Requests checkout_summary_page on the io scheduler and handles the result on the main
     * thread. object1 drives isPaymentEditable and the coupon row, and object2 drives
     * isAddressEditable and the gift card row. A missing value keeps the current one, and errors
     * are ignored.
     */
    private fun loadCheckoutConfig() {
        val applicationContext = applicationContext
        GetConfigHandler(
            applicationContext, "checkout_summary_page", JSONObject()
        ).sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : DisposableObserver<ConfigModel>() {
                override fun onNext(configModel: ConfigModel) {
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

    /**
     * token is the checkout id, or empty to create a new checkout. paymentNameSubmitted is the
     * mode from syncCheckout and is passed on unchanged. Success continues in
     * refreshCheckout(false).
     */
    private fun submitCheckout(token: String?, paymentNameSubmitted: String?) {
        try {
            // Hook flow: there is no remote submit. The page is marked ready, shipping is hidden,
            // and whatever checkout exists is drawn.
            if (behaviourMap != null && behaviourMap!!.containsKey("setCheckoutBehaviourWithAddress")) {
                isCheckoutReady = true
                setButtonEnabled(true)
                binding!!.shippingRateLayout!!.visibility = View.GONE
                loadCheckout()
                return
            }
            val login = getString(R.string.login)
            // A guest submits with the guest email; everyone else sends the login string in its
            // place.
            val email = if (!TextUtils.isEmpty(guestEmail)) {
                guestEmail
            } else {
                login
            }
            binding!!.progressBarMain.visibility = View.VISIBLE
            binding!!.shippingMessageText.visibility = View.GONE
            binding!!.shippingRatesList.visibility = View.GONE
            binding!!.selectedShippingLayout.visibility = View.GONE
            // Readiness is dropped before the request, so a tap on confirm while it runs does
            // nothing.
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
                        refreshCheckout(false)
                    }

                    override fun onTaskFailed(response: Any) {
                        isCheckoutReady = false
                        binding!!.progressBarMain.visibility = View.GONE
                        binding!!.shippingRateLayout!!.visibility = View.GONE
                        // Offline failures go through showMessage with the internet message.
                        // Other failures show the response text, if any, and update visibility.
                        if (!networkUtil.isConnected()) {
                            showMessage(getString(R.string.check_internet)
                            )
                        } else {
                            if (!TextUtils.isEmpty(response.toString())) {
                                showMessage(response.toString())
                            }
                            setButtonEnabled(false)
                            isCheckoutReady = false
                        }
                    }
                }).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * shouldRefresh first redraws from the shared checkout, and checkoutNew must be set. A
     * checkout that needs shipping shows the rate spinner and loads rates, leaving readiness to
     * the shipping charge; one without shipping becomes ready at once. The local summary is drawn
     * last in both cases.
     */
    internal fun refreshCheckout(shouldRefresh: Boolean = false) {
        if (shouldRefresh) {
            loadCheckout()
        }
        binding!!.progressBarMain.visibility = View.GONE
        // The discount section hides only when both config flags are false.
        if (!isAddressEditable && !isPaymentEditable) {
            binding!!.discountTitleText.visibility = View.GONE
            binding!!.discountLayout.visibility = View.GONE
        } else {
            binding!!.discountTitleText.visibility = View.VISIBLE
            binding!!.discountLayout.visibility = View.VISIBLE
        }
        requiresShipping = sdkUtility!!.checkoutNew.requiresShipping
        if (requiresShipping) {
            binding!!.shippingRateLayout!!.visibility = View.VISIBLE
            binding!!.shippingRateProgressBar!!.visibility = View.VISIBLE
            binding!!.shippingMessageText.visibility = View.GONE
            binding!!.shippingRatesList.visibility = View.GONE
            loadShippingRates()
        } else {
            binding!!.shippingRateLayout!!.visibility = View.GONE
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
                if (shippingRates[i].handle.equals(checkoutNew.shippingLine!!.handle, true)) {
                    return shippingRates[i]
                }
            }
        }
        // Stored defaults are comma-separated titles, tried in their stored order and compared
        // with rate titles ignoring case. Stored Express,Standard with rates [Standard, Express]
        // returns Express.
        val defaultSelected = preferenceHelper!!.getValue(
            applicationContext, packageName,
            getString(R.string.tag_default_shipping), ""
        )
        if (!TextUtils.isEmpty(defaultSelected)) {
            try {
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
        // The list must be non-empty here; both callers check its size first.
        return shippingRates[0]
    }

    /**
     * applyCharge is passed on as isFromBack, so true skips the shipping analytics event.
     */
    private fun loadShippingRates(applyCharge: Boolean = false) {
        if (networkUtil.isConnected()) {
            // The checkout's order-details bundle is the request payload, and the response must be
            // a list of SelectedOption.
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
                        // A non-empty list applies the default rate. An empty one leaves the page
                        // not ready and shows the no-shipping message.
                        if (list.size > 0) {
                            binding!!.shippingRateLayout!!.visibility = View.VISIBLE
                            // getDefaultShippingRate keeps the shipping line already set on the
                            // checkout when that rate is still offered.
                            applyShippingCharge(getDefaultShippingRate(list), applyCharge)
                        } else {
                            isCheckoutReady = false
                            binding!!.shippingRateProgressBar!!.visibility = View.GONE
                            binding!!.shippingMessageText.visibility = View.VISIBLE
                            binding!!.selectedShippingLayout.visibility = View.GONE
                            binding!!.shippingMessageText.text =
                                getString(R.string.msg_dont_offer_shipping_to_selected_address)
                        }
                    }

                    // A failure shows the same no-shipping message, plus a connection message when
                    // offline.
                    override fun onTaskFailed(response: Any) {
                        isCheckoutReady = false
                        binding!!.shippingRateLayout!!.visibility = View.VISIBLE
                        binding!!.shippingRateProgressBar!!.visibility = View.GONE
                        binding!!.shippingMessageText.visibility = View.VISIBLE
                        binding!!.selectedShippingLayout.visibility = View.GONE
                        binding!!.shippingMessageText.text =
                            getString(R.string.msg_dont_offer_shipping_to_selected_address)
                        if (!networkUtil.isConnected()) {
                            showMessage(getString(R.string.check_internet)
                            )
                        }
                    }
                }).start()
        } else {
            // Offline before the request, the retry dialog opens, and its OK runs
            // showSelectedAddress again once online.
            isCheckoutReady = false
            showErrorDialog(getString(R.string.check_internet))
        }
    }

    /**
     * details, when non-empty, is the earlier card JSON, sent as card_data so the sheet opens
     * pre-filled. The edit icon passes it; the add paths pass an empty string.
     */
    fun showCardDetailsSheet(details: String) {
        val cardDetailsSheet = CardDetailsSheet()
        val cardDetailsSheetArgs = Bundle()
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

    /**
     * The sheet is pre-filled with the billing or the shipping address, chosen by address_type.
     * add_email follows the same guest rule as showAddressDialog, but this sheet opens without the
     * login-required check.
     */
    fun showAddressSheet(address_type: String, addressValidation: Boolean) {
        val addressSelectionDialogFragment = AddressSelectionDialog()
        val addressSheetModel = Bundle()

        if (!TextUtils.isEmpty(guestEmail)) {
            addressSheetModel.putString(getString(R.string.guest_email), guestEmail)
        }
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

    /**
     * Opens CreditCardSheet with source_screen checkout_credit_card_page; the shipping-rate edit
     * icon opens it.
     */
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

    /**
     * Non-cancelable, so the shopper must press OK, which retries. A failure to show the dialog is
     * reported through ErrorReportTask.
     */
    private fun showErrorDialog(message: String) {
        try {
            val builder =
                AlertDialog.Builder(this@SinglePageCheckoutActivity)
            builder.setTitle(getString(R.string.dialog_update_cart_alert))
            builder.setCancelable(false)
            builder.setMessage(message)
            builder.setPositiveButton(
                getString(R.string.Ok)
            ) { dialogInterface, i -> retryAfterError(dialogInterface, i) }
            builder.create().show()
        } catch (e: Exception) {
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
     * Online, it retries the address flow and closes the dialog. Offline, it opens a new dialog,
     * so the cycle ends only once a connection exists.
     */
    private fun retryAfterError(dialogInterface: DialogInterface, i: Int) {
        if (networkUtil.isConnected()) {
            showSelectedAddress()
            dialogInterface.dismiss()
        } else {
            showErrorDialog(getString(R.string.check_internet))
        }
    }

    /**
     * Sets the option as the checkout's shipping line. Success makes the checkout ready, sends
     * analytics unless isFromBack, redraws the shipping row, enables the button and reloads
     * config, summary and checkout. Failure resets the row and reloads the rates, and a successful
     * reload applies the default rate again.
     */
    private fun applyShippingCharge(selectOption: CheckoutApi.SelectedOption, isFromBack: Boolean = false) {
            ApiTask(
                -1,
                null,
                applicationContext,
                getString(R.string.set_shipping_charge),
                selectOption,
                object : OnTaskCompleteListener {
                    override fun onTaskCompleted(response: Any) {
                        // Through setEmailVerified, this is the step that sets isCheckoutReady
                        // when shipping is needed.
                        setEmailVerified(true)

                        // Only disable shipping required if it was enabled
                        if (isShippingRequired) {
                            isShippingRequired = false }

                        if (binding!!.confirmProgressBar.getVisibility() == View.VISIBLE) {

                        }

                        // Send analytics if not from back navigation
                        if (!isFromBack) {
                            AnalyticsTracker.sendSelectedShippingAnalytics(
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
                        // skips the later ones, including loadCheckoutConfig, refreshCheckoutSummary and
                        // loadCheckout.
                        try {
                            binding!!.shippingRateContainer.setVisibility(View.GONE)
                            binding!!.shippingRateLayout!!.setVisibility(View.VISIBLE)
                            binding!!.shippingRateEditImage.setVisibility(View.VISIBLE)
                            binding!!.shippingRateTextView.setVisibility(View.VISIBLE)
                            binding!!.shippingRateTextView.setText(selectOption.title)
                            binding!!.shippingRateValueTextView.setVisibility(View.VISIBLE)
                            // A zero price shows the free label in green; any other price
                            // refreshes the status bar here.
                            if (selectOption.price.compareTo(
                                    BigDecimal(0.0)
                                ) == 0
                            ) {
                                binding!!.shippingRateValueTextView.setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
                                binding!!.shippingRateValueTextView.setText(getString(R.string.label_free))
                            } else {
                                updateCheckoutSummary()
                            }
                            setButtonEnabled(true)
                            loadCheckoutConfig()
                            refreshCheckoutSummary()
                            loadCheckout()
                        } catch (e: Exception) {
                        }
                    }

                    override fun onTaskFailed(response: Any) {
                        binding!!.shippingRateContainer.setVisibility(View.GONE)
                        binding!!.shippingRateProgressBar!!.setVisibility(View.GONE)
                        binding!!.shippingRateTextView.setVisibility(View.VISIBLE)
                        loadShippingRates()
                    }
                }).start()
    }

    /**
     * Writes into the billing address views. The text is the company and a line break when
     * present, then address1, the optional address2, city, the optional state, an optional dash
     * and postcode, the country, and the mobile on its own line. A null address hides the billing
     * section.
     */
    private fun showShippingAddress(selectedAddress: AddressModel?) {
        try {
            if (selectedAddress != null) {
                var address = ""
                if (!TextUtils.isEmpty(selectedAddress.company)) {
                    address = address + selectedAddress.company
                }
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
                    // trimIndent drops the first and last blank lines and the five-space indent,
                    // so the suffix is one line break followed by the mobile number.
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
     * Same format as showShippingAddress, but written into the shipping address views. A null
     * address leaves them unchanged.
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

    /**
     * Routes by request code. 201 is login and 202 is register; both clear the guest email and
     * reload addresses when their int extra equals 10. 0 is the guest email, and 301 is a payment
     * from the web container. Other codes are ignored, and any exception hides the billing title
     * row and is reported.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivityonActivityResult-requestCode-$requestCode")
            var orderId: String? = ""
            // Handling login result
            if (requestCode == 201) {
                if (data?.getIntExtra("login", 0) == 10) {
                    guestEmail = ""
                    updateAccountSection()
                    loadSavedAddress()
                }
            }
            // Handling register result
            else if (requestCode == 202) {
                if (data?.getIntExtra("register", 0) == 10) {
                    guestEmail = ""
                    updateAccountSection()
                    loadSavedAddress()
                }
            }
            else if (requestCode == EMAIL_REQUEST_CODE) {

                // An empty email_id is ignored. A value becomes the guest email, and the account
                // row shows it.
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
                // The result is handled only with data and a connection. A missing orderId, or one
                // starting with 0, is treated as no order and the checkout is refreshed; any other
                // id opens the confirmation screen.
                if (data != null && networkUtil.isConnected() ) {

                    if (data.hasExtra("orderId"))
                        orderId = data.getStringExtra("orderId")
                    if(TextUtils.isEmpty(orderId) || orderId!!.startsWith("0")){
                        isLoading = false
                        // The billing title row is shown while the refresh runs and hidden when it
                        // finishes either way.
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
                                    sdkUtility = SDKUtility.getInstance(applicationContext)
                                    // Without a stored local discount, DiscountManager is reset so
                                    // that no stale coupon shows.
                                    if (sdkUtility?.getLocalDiscount() == null) {
                                        DiscountManager.reset()
                                    }
                                    // With currency on, the page loading view is shown and the
                                    // address is reloaded as well; refreshCheckout hides that view
                                    // later.
                                    if (isCurrencyEnabled) {
                                        setPaymentLoading(true)
                                        loadSavedAddress()
                                        loadCheckout()
                                    } else {
                                        loadCheckout()
                                    }
                                    // A url extra sends the shopper straight to
                                    // OnePageCheckoutActivity with an Other payment model in the
                                    // web checkout mode, and the method returns before the
                                    // shipping spinner below.
                                    if (data != null && data.hasExtra("url")) {
                                        try {
                                            val ref =
                                                Intent(
                                                    applicationContext,
                                                    OnePageCheckoutActivity::class.java
                                                )
                                            // paymentAmount at this moment becomes the
                                            // confirmation total.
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
                                    // isLoading turns true only after loadSavedAddress above has
                                    // run, so the checkout-address copy there applies to later
                                    // calls, not to this one.
                                    binding!!.shippingRateProgressBar.setVisibility(View.VISIBLE)
                                    binding!!.shippingRateTextView.setVisibility(View.GONE)
                                    binding!!.shippingRateValueTextView.setVisibility(View.GONE)
                                    isLoading = true
                                }

                                // A failed refresh still redraws from whatever checkout is shared
                                // and, with a url extra, opens the same confirmation with an Other
                                // payment model. Here the reset happens only when DiscountManager
                                // also has no discount.
                                override fun onTaskFailed(response: Any) {
                                    val sdkUtility = SDKUtility.getInstance(applicationContext)
                                    this@SinglePageCheckoutActivity.sdkUtility = sdkUtility
                                    if (sdkUtility?.getLocalDiscount() == null) {
                                        if (DiscountManager.getDiscount() == null) DiscountManager.reset()

                                    }
                                    loadCheckout()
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
                        // Real order: the confirmation gets the payment model from the result when
                        // present, else the selected option, together with the order id, the
                        // buy-now flag, the total and the integrations.
                        val orderConfirmation = Bundle()
                        val paymentObj =
                            if (data.hasExtra(getString(R.string.tag_payment_model)))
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
            binding!!.billingAddressTitleLayout.setVisibility(View.GONE)
            val errorReportTask = ErrorReportTask(
                applicationContext, e,
                ErrorConstants.CATEGORY,
                ErrorConstants.SUBCATEGORY, javaClass.simpleName
            )
            errorReportTask.execute()
        }
    }

    /**
     * Sets the checkout title on every start.
     */
    override fun onStart() {
        super.onStart()

        this.setToolbarTitle(Html.fromHtml(getString(R.string.title_checkout)))

        if (isCouponApplied2) {
            try {
                toolbar.navigationIcon = null
                toolbarBackIcon.setImageResource(R.drawable.back_arrow)
                toolbarBackIcon.visibility = View.INVISIBLE
            } catch (exception: Exception) {
                exception.localizedMessage
            }
        }
    }

    // ================== Checkout integration ==================

    override fun onFeatureMessage(featureId: String, message: String) {
        // Only the card-details message is handled. Its JSON replaces cardDetails and marks card
        // details present, even without a number, and invalid JSON throws out of this method. With
        // a number, the masked number shows, the edit icon reopens the sheet with this JSON, and
        // the billing toggle and edit icon are wired.
        if (featureId == CHECKOUT_TYPE_CREDIT_CARD_DETAILS && !TextUtils.isEmpty(message)) {
            cardDetails = JSONObject(message)
            hasCardDetails = true
            if (cardDetails!!.has("number")) {
                val cardNumExt = cardDetails!!.getString("number")
                binding!!.paymentNameTextView.text = appUtils.cardStringStarts(cardNumExt)
                binding!!.paymentCardEditImage.visibility = View.VISIBLE
                binding!!.paymentAddImage.visibility = View.GONE
                binding!!.paymentCardEditImage.setOnClickListener { showCardDetailsSheet(message) }

                binding!!.creditCardBillingSameShippingLayout.visibility = View.VISIBLE
                binding!!.creditCardBillingSameShippingLayout.setOnClickListener {
                    // Tapping the billing toggle while billing equals shipping opens the billing
                    // address sheet. Otherwise it restores the same-as-shipping state, moves the
                    // current shipping address to billing, and takes the customer's default
                    // address as shipping, which needs a customer.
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
            // The first card arrival defaults billing to the shipping address.
            if (billingAddress == null) {
                billingAddress = selectedAddress
            }
        }
    }

    /**
     * Results are handled by type. A shipping rate is applied; a shipping address replaces both
     * addresses and restarts the checkout sync; a billing address updates the billing section.
     * Exceptions, such as a billing result with no shipping address, are swallowed.
     */
    override fun onProfileUpdated(type: String, data: Any) {
        try {
            if (type == STATE_SELECTED_SHIPPING_RATE) {
                val selectedOption = data as CheckoutApi.SelectedOption
                val visibility = binding!!.confirmProgressBar.visibility
                applyShippingCharge(selectedOption)
            } else if (type == SHIPPING_ADDRESS) {
                val shippingAddress = data as AddressModel
                // An address with an id replaces both shipping and billing, and one carrying an
                // email also becomes the guest email, which is tracked when non-empty. An address
                // without an id clears both, and showSelectedAddress then shows the no-address
                // state.
                if (shippingAddress.id != null) {
                    this.selectedAddress = shippingAddress
                    this.billingAddress = shippingAddress
                    if (shippingAddress.email != null) {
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
                // Each non-null billing result first flips billingSameAsShipping. An id equal to
                // the shipping address's then forces it back to true and hides the billing
                // section, while a different id shows the billing section with the unchecked
                // image.
                this.billingAddress = data as AddressModel?
                if (this.billingAddress != null) {
                    if (!this.billingSameAsShipping) {
                        this.billingSameAsShipping = true
                        binding!!.creditCardBillingSameShippingImage.setImageResource(R.drawable.selected)
                    } else {
                        this.billingSameAsShipping = false
                        binding!!.creditCardBillingSameShippingImage.setImageResource(R.drawable.select_box)
                    }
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

    /**
     * The shared instance is fetched again on every resume, so the page sees a checkout replaced
     * while it was in the background.
     */
    override fun onResume() {
        super.onResume()
        sdkUtility = SDKUtility.getInstance(applicationContext)
    }

    /**
     * Hides the grid/list and search actions when both are in the menu.
     */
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


    /**
     * Counts 1 in buy-now mode and the cart size otherwise. With a checkout the total becomes its
     * paymentDue; without one, the current paymentAmount is shown as it is. Any exception leaves
     * both views unchanged.
     */
    fun updateCheckoutSummary() {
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
                     apiHelper!!.getBuyNowItem()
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
            binding!!.statusBarTotalText.text = appUtils.formatPrice(paymentAmount.toString(), "checkout.total")
        } catch (e: Exception) {
        }
    }

    /**
     * Recomputes paymentAmount from the cart but writes only the item count. Per item it takes
     * price x quantity, or, with a line_item_discounted_amount attribute, the original total minus
     * quantity x that amount; price 20, original 25, quantity 2 and discounted amount 5 give 50 -
     * 10 = 40.
     */
    fun updateCartSummary() {
        try {

            val cartItemsList: ArrayList<ShoppingCartItem>
            if (isFromBuyNow) {
                cartItemsList = ArrayList<ShoppingCartItem>()
                cartItemsList.add(apiHelper!!.getBuyNowItem())
            } else {
                cartItemsList = apiHelper!!.getShoppingCartItems()
            }

            val utility = Utility.getInstance(applicationContext)
            val totalItemsCount = cartItemsList.size
            paymentAmount = 0f

            if (totalItemsCount > 0) {
                var originalCartPrice = 0f
                var discountedCartPrice = 0f
                var currentCartPrice = 0f
                for (i in 0 until totalItemsCount) {
                    val product = cartItemsList[i].product
                    // Normal variant pricing, unless a typed item has a hidden price (the shop's
                    // products carry their product type): then only a non-empty
                    // hiddenProductPrice with quantity > 0 counts, and it adds to
                    // originalCartPrice instead of replacing it.
                    if (product.product_type == null || product.hiddenProductPrice == null) {
                        val variant = utility.getVariantByVariantId(
                            cartItemsList[i].variant_id, cartItemsList[i].product.variantList
                        )
                        val price = variant.price
                        currentCartPrice = cartItemsList[i].quantity * price

                        val originalPrice = variant.original_price
                        // The compare-at price counts only when it is positive and above the
                        // price; otherwise the price is used.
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
     * Same computation as updateCheckoutSummary. loadCheckout and the shipping charge call it, so
     * the status bar follows paymentDue whenever a checkout exists.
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
                    appUtils.formatPrice(paymentAmount.toString(), "checkout.total")
        } catch (e: Exception) {
        }

    }

    /**
     * Logged-in customers see their display name and no login button. Others get text by the
     * setting: optional shows the login button with an or-guest text, disabled shows only the
     * guest text, and required keeps the text set in onCreate. Tapping the text then acts as
     * tapping login.
     */
    fun updateAccountSection() {
        try {
            if (Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                binding!!.myProfileLogin.visibility = View.GONE
                binding!!.profileLoginText.text = getString(R.string.signed_in_as) + " " + SDKUtility.getCustomer().displayName
                binding!!.profileLoginText.visibility = View.VISIBLE
            } else {
                if (!TextUtils.isEmpty(email)) {
                    if (email!!.contains(getString(R.string.optional))) {
                        binding!!.myProfileLogin.visibility = View.VISIBLE
                        binding!!.profileLoginText.text = getString(R.string.or) + " " + getString(R.string.title_checkout_as_guest)
                    }else if (email!!.contains(getString(R.string.disabled))) {
                        binding!!.profileLoginText.text = getString(R.string.title_checkout_as_guest)
                    }
                }

                binding!!.profileLoginText.setOnClickListener {
                    binding!!.myProfileLogin.performClick()
                }
            }
        } catch (exception: Exception) {
        }

    }

    /**
     * Maps the fields the checkout address shares with the local model; email is not carried, and
     * null gives null.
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

    /**
     * All six card keys must be present; a missing one makes a !! throw inside the try, and
     * cardDetails2 and cardString are then not set by this call. The request still starts, marks
     * itself in flight and hides the confirm button.
     */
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
            cardDetails2 = com.shopify.buy3.CreditCard(number!!, firstName!!, lastName!!, expireMonth!!, expireYear!!, verificationCode!!)
            var gson = Gson();
            // The card is serialised with Gson into cardString, which becomes the model JSON of
            // the request.
            cardString = gson.toJson(cardDetails2)


        } catch (ex: Exception) {

        }
        val bundle = Bundle()
        bundle.putString("TAG", getString(R.string.add))
        bundle.putString(getString(R.string.tag_model_json), cardString)
        isCouponApplied = true
        binding!!.confirmButton.visibility = View.INVISIBLE
        binding!!.confirmProgressBar.visibility = View.VISIBLE


        // The billing address sent is the checkout's shipping address, unless billing differs and
        // a billing address exists.
        var billingAddress: CheckoutApi.CheckoutAddress? = null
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
                        // The flag and button are restored before the confirmation opens, so they recover
                        // even if opening it throws.
                        isCouponApplied = false
                        binding!!.confirmButton.visibility = View.VISIBLE
                        binding!!.confirmProgressBar.visibility = View.INVISIBLE

                        // The order is placed: on to its confirmation.
                        openWebCheckout()
                    } catch (exception: Exception) {
                        isCouponApplied = false
                    }
                }

                // A CheckoutError goes to handleCheckoutError; any other response is shown as a
                // failure through processData.
                override fun onTaskFailed(response: Any) {
                    if (response is CheckoutError) {
                        handleCheckoutError(response)
                    } else {
                        processData(response)
                    }
                }
            }).execute()
    }

    /**
     * Sends the error's paymentData through CreditCardPaymentTask under the credit_card payment
     * name. Both callbacks restore the button. A CheckoutError is handled again, so 3-D Secure can
     * follow, and a String fails the payment; other response types only restore the button.
     */
    private fun submitCreditCardPayment(response: Any) {
        val checkoutError = response as CheckoutError
        val api = CreditCardPaymentTask(
            this@SinglePageCheckoutActivity,
            checkoutError.paymentData,
            getString(R.string.credit_card),
            object : OnTaskCompleteListener {
                override fun onTaskCompleted(response: Any) {
                    isCouponApplied = false
                    binding!!.confirmButton.visibility = View.VISIBLE
                    binding!!.confirmProgressBar.visibility = View.INVISIBLE
                    if (response is CheckoutError) {
                        handleCheckoutError(response)
                    } else if (response is String) {
                        handlePaymentFailure(response)
                    }
                }

                override fun onTaskFailed(response: Any) {
                    isCouponApplied = false
                    binding!!.confirmButton.visibility = View.VISIBLE
                    binding!!.confirmProgressBar.visibility = View.INVISIBLE

                    if (response is CheckoutError) {
                        handleCheckoutError(response)
                    } else if (response is String) {
                        handlePaymentFailure(response)
                    }
                }
            }
        )
        api.start()
    }

    /**
     * Restores the button, shows a dialog for a non-empty message, and logs a Credit Card Payment
     * Failed event with that message, or an empty one when there is none.
     */
    private fun handlePaymentFailure(error: Any?) {

        isCouponApplied = false
        binding!!.confirmButton.visibility = View.VISIBLE
        binding!!.confirmProgressBar.visibility = View.INVISIBLE

        val message = if (error != null && !TextUtils.isEmpty(error.toString())) {

            showMessageDialog(error.toString())

            error.toString()

        } else ""

        val params = mutableMapOf<String, Any?>(
            "Message" to message,
            "Type" to "Shopify Validation"
        )

        AnalyticsTracker.trackEvent("Credit Card Payment Failed", params)
    }

    /**
     * Opens OnePageCheckoutActivity in the web checkout mode with the total, the payment model,
     * the buy-now flag, and the guest email when non-empty. The billing_address extra is
     * billingAddress, or the shipping address when that is null, and FromNativeCheckout is true.
     */
    private fun openWebCheckout() {

        val intent = Intent(this, OnePageCheckoutActivity::class.java)
        intent.putExtra("payment_amount", paymentAmount)
        val b = Bundle()

        AppConfigHolder.isFromBuyNow = isFromBuyNow
        AnalyticsTracker.trackPaymentInfo(
            sdkUtility!!.checkoutNew,
            selectedPaymentOption
        )

        if (guestEmail != null && guestEmail != "") {

            b.putBoolean(getString(R.string.is_guest_login), true)
            b.putString(getString(R.string.guest_email), guestEmail)

        }

        b.putParcelable(getString(R.string.tag_payment_model), selectedPaymentOption as Parcelable?)
        b.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)

        intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        intent.putExtra(getString(R.string.type), "checkout_type_webview")
        intent.putExtra("EXTRA", b)

        // The card_end extra is added only when CreditCard.number is a non-empty string.
        if (cardDetails2 != null && cardDetails2!!.number.length > 0) {

            val cvvText = getString(R.string.card_end)
            intent.putExtra(cvvText, cardDetails2!!.number)
        }

        if (billingAddress != null) {

            intent.putExtra(
                getString(R.string.billing_address),
                billingAddress as Parcelable
            )

        } else {
            intent.putExtra(
                getString(R.string.billing_address),
                selectedAddress as Parcelable?
            )

        }

        intent.putExtra("FromNativeCheckout",true)

        startActivity(intent)
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }
    /**
     * Non-cancelable message with a single OK button; failures to show it are swallowed.
     */
    fun showMessageDialog(message: String) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivityshowDialogWithMessage")

            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.dialog_update_cart_alert))
            builder.setCancelable(false)
            builder.setMessage(message)
            builder.setPositiveButton(
                getString(R.string.Ok)
            ) { dialog, _ -> dialog.dismiss() }
            builder.create().show()
        } catch (t: Exception) {
        }
    }

    /**
     * Builds the local summary rows: subtotal (added), a hidden-price total when positive (added),
     * discount (subtracted), and tax when positive (added). One item at price 8 with compare-at 10
     * and quantity 2 gives subtotal 20 and discount 4, which populateOrderSummary turns into 16.
     * An empty cart gives zero subtotal and discount, and a failure is reported and returns null.
     */
    fun buildOrderSummary(isDBN: Boolean, context: Context): ArrayList<OrderDetailsItemModel>? {
        try {
            var shoppingCartItems: ArrayList<ShoppingCartItem?>? = ArrayList()
            if (isDBN) {
                // In buy-now mode the summary covers only the single buy-now item. A null from
                // getBuyNowItem makes item1!! throw inside the loop, and the per-item catch
                // handles it.
                shoppingCartItems!!.add(apiHelper!!.getBuyNowItem())
            } else {
                shoppingCartItems = apiHelper!!.getShoppingCartItems()
            }

            val item: OrderDetailsItemModel
            val discountItem: OrderDetailsItemModel
            val orderUtility: Utility
            var totalPrice = 0.0f
            var totalOriginalPrice = 0.0f
            var totalDiscount = 0.0f
            var totalHiddenProductPrice = 0.0f
            var taxItem: OrderDetailsItemModel
            val modelArrayList = ArrayList<OrderDetailsItemModel>()
            modelArrayList.clear()
            item = OrderDetailsItemModel()
            discountItem = OrderDetailsItemModel()
            orderUtility = Utility.getInstance(applicationContext)

            taxItem = OrderDetailsItemModel()

            item.name = context.getString(R.string.sub_total_text)
            discountItem.name = context.getString(R.string.discount)
            taxItem.name = context.getString(R.string.tax_title)

            //define Discount item
            discountItem.isAdd = false
            item.isAdd = true
            taxItem.isAdd = true //amount to be added
            if (shoppingCartItems != null && shoppingCartItems.size > 0) {

                val instance = SDKUtility.getInstance(context)
                val checkout = instance.cart

                // Discounts start from the allocations on the shared cart's line items, before any
                // per-item discount is added.
                if (checkout != null && checkout.lineItems.size > 0) {

                    for (aCheckout in checkout.lineItems) {

                        val discountAllocationList = aCheckout.discountLineItem
                        if (discountAllocationList != null) {
                            for (discountAllocation in discountAllocationList) {
                                val amount = discountAllocation.amount
                                totalDiscount += amount.toFloat()
                            }
                        }
                    }
                }

                for (item1 in shoppingCartItems) {
                    try {
                        val product = item1!!.product
                        // Items are priced here unless typed with a hidden price (the shop's
                        // products carry their product type); those add only their hiddenProductPrice.
                        if (product.product_type == null || product.hiddenProductPrice == null) {
                            val variant = orderUtility.getVariantByVariantId(item1.variant_id, product.variantList)
                            var discountAmount = 0.0f
                            val linePrice = item1.quantity * variant.price
                            totalPrice += linePrice
                            val lineOriginalPrice: Float
                            if (variant.original_price > 0 && variant.original_price > variant.price) {
                                lineOriginalPrice = variant.original_price * item1.quantity
                            } else {
                                lineOriginalPrice = variant.price * item1.quantity
                            }
                            totalOriginalPrice += lineOriginalPrice


                            // excludeProperties is a single key name. The matching attribute,
                            // compared ignoring case, is dropped before the linked-product and
                            // discount keys are read.
                            val customProperties: Map<String?, String?>? = item1.customAttributes
                            if (customProperties != null) {
                                //filter custom properties for excluded props
                                val excludedList = product.excludeProperties
                                val filteredProperties: MutableMap<String?, String?> =
                                    LinkedHashMap<String?, String?>()
                                if (excludedList != null && !TextUtils.isEmpty(excludedList)
                                ) {
                                    for ((key, value) in customProperties) {
                                        if (!key.equals(excludedList, ignoreCase = true)) {
                                            filteredProperties.put(key, value)
                                        }
                                    }
                                } else {
                                    filteredProperties.putAll(customProperties)
                                }

                                // Linked products come as a JSON array, and each entry with a
                                // product_id and a non-null price adds price x qty to the
                                // hidden-price total. Bad JSON stops this block for the item
                                // without affecting its own price.
                                try {
                                    //calculate price of linked products
                                    if (filteredProperties.containsKey("pa_linked_products")) {
                                        val linkedProduct = filteredProperties.get("pa_linked_products")
                                        val list = JSONArray(linkedProduct)
                                        val len = list.length()
                                        for (i in 0..<len) {
                                            val data = list.getJSONObject(i)
                                            if (!TextUtils.isEmpty(data.getString("product_id")) && !data.isNull("price")) {
                                                val price = data.getString("price")
                                                val quantity = data.getString("qty")
                                                if (!TextUtils.isEmpty(price)) {
                                                    totalHiddenProductPrice += price.toFloat() * quantity.toFloat()
                                                }
                                            }
                                        }
                                    }

                                    // The discounted amount is per unit, so 3 with quantity 2 adds
                                    // 6 to the discount.
                                    if (filteredProperties.containsKey("line_item_discounted_amount")) {
                                        val lineItemDiscPrice =
                                            filteredProperties.get("line_item_discounted_amount")
                                        if (lineItemDiscPrice != null && !TextUtils.isEmpty(
                                                lineItemDiscPrice
                                            )
                                        ) {
                                            discountAmount =
                                                (lineItemDiscPrice.toFloat() * item1.quantity)
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                            }
                            // a line item discount wins over the compare-at price difference
                            if (discountAmount > 0) {
                                totalDiscount += discountAmount
                            } else {
                                if (lineOriginalPrice > linePrice) {
                                    totalDiscount += lineOriginalPrice - linePrice
                                }
                            }
                        } else if (product.hiddenProductPrice != null && item1.quantity > 0) {
                            //calculate hidden product price
                            val hiddenProductPrice = product.hiddenProductPrice
                            if (!TextUtils.isEmpty(hiddenProductPrice) && item1.quantity > 0) {
                                totalHiddenProductPrice += hiddenProductPrice.toFloat() * item1.quantity
                            }
                        }
                    } catch (e: Exception) {
                        // A failing item is reported and skipped, and the other items still count.
                        val err = ErrorReportTask(
                            context,
                            e,
                            AppConfigHolder.appConfig.app_id,
                            "",
                            javaClass.simpleName
                        )
                        err.execute()
                    }
                }

                // The subtotal is the larger of the compare-at total and the price total, since
                // the discount row subtracts the difference.
                item.amount = if (totalOriginalPrice > totalPrice) totalOriginalPrice else totalPrice
                discountItem.amount = totalDiscount
                modelArrayList.add(item)
                if (totalHiddenProductPrice > 0.0f) {
                    val model = OrderDetailsItemModel()
                    model.name = context.getString(R.string.total_price_cart_item)
                    model.isAdd = true
                    model.amount = totalHiddenProductPrice
                    modelArrayList.add(model)
                }

                modelArrayList.add(discountItem)

                // Tax comes from the shared cart's totalTaxAmount and is added only when positive;
                // failures leave tax out.
                try {
                    val sdkUtility = SDKUtility.getInstance(context)
                    var taxAmount = 0.0f
                    if (sdkUtility.cart != null) {
                        val taxValue = sdkUtility.cart.totalTaxAmount
                        if (taxValue.toFloat() > 0) taxAmount = taxValue.toFloat()
                    }
                    if (taxAmount > 0.0f) {
                        taxItem.amount = taxAmount
                        modelArrayList.add(taxItem)
                    }
                } catch (e: Exception) {
                }
            } else {
                item.amount = 0.0f
                discountItem.amount = 0.0f
                modelArrayList.add(item)
                modelArrayList.add(discountItem)
            }


            return modelArrayList
        } catch (e: Exception) {
            val err = ErrorReportTask(
                context,
                e,
                AppConfigHolder.appConfig.app_id,
                "",
                javaClass.simpleName
            )
            err.execute()
            return null
        }
    }

    //tracking

    fun trackGuestLogin(id: String) {
        try {
            val params = mutableMapOf<String, Any?>(
                "email" to id,
                "Source" to "Addresses"
            )

            AnalyticsTracker.trackEvent("Guest User Login", params)

            verifyUtility(id, "Addresses")
        } catch (e: Exception) {
        }
    }

    /**
     * Only obtains the Utility instance, and a failure doing so is reported. email and source are
     * not used.
     */
    private fun verifyUtility(email: String?, source: String) {
        try {
            Utility.getInstance(this@SinglePageCheckoutActivity)

        } catch (e: Exception) {
            val err = ErrorReportTask(
                this@SinglePageCheckoutActivity,
                e, ErrorConstants.APP_ID,
                ErrorConstants.EXTRA_INFO,
                javaClass.simpleName
            )
            err.execute()
        }
    }

    /**
     * Requests metafields for the given products and passes the checkout's line items, captured
     * now, to ProductListCallback.
     */
    fun addProductsToCart(productModels: ArrayList<ProductModel>) {
        val lineItems = sdkUtility!!.checkoutNew.lineItems
        productLoader!!.loadMetafields(
            this@SinglePageCheckoutActivity,
            productModels,
            null,
            false,
            true,
            null,
            ProductListCallback(lineItems, this@SinglePageCheckoutActivity)
        )
    }

    /**
     * The payment polling broadcast goes out on every destroy, including one caused by a
     * configuration change.
     */
    override fun onDestroy() {
        super.onDestroy()
        // a later shop cart is the app's cart again, not this checkout's buy-now item
        AppConfigHolder.isFromBuyNow = false
        sendBroadcast(Intent("payment_polling_broadcast"))
    }

    override fun onBackPressed() {
        // Back is ignored while the loading view is showing
        if (binding!!.progressBarMain.visibility != View.GONE && binding!!.progressBarMain.visibility != View.INVISIBLE) {
            return
        }
        super.onBackPressed()
    }

    fun onAction(id: String, bundle: Bundle) {
    }

    override fun openFeature(app_feature_id: String, message: String, configModel: ConfigModel) {
    }

    fun onTaskStarted() {
    }

    fun onTaskFinished() {
    }

    // Cart adapter
    class CartAdapter(
        private val mContext: Context,
        private val mShoppingCartItems: ArrayList<ShoppingCartItem>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * There is a single view type, so onBindViewHolder binds every position.
         */
        private val viewType = 1
        private val appFunctions: PlobalFunctions
        private var halfScreenWidth: Int

        /**
         * appFunctions also supplies the screen width that bindItem uses to size each card.
         */
        init {
            val actualContext = mContext.applicationContext
            appFunctions = PlobalFunctions.getInstance(actualContext)
            halfScreenWidth = appFunctions.getScreenWidth() / 2
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Same item layout as CheckoutItemAdapter, inflated against the parent only for its
            // layout params.
            val layout = R.layout.shopping_cart_item_checkout_new
            val mainGroup = LayoutInflater.from(viewGroup.context)
                .inflate(layout, viewGroup, false) as View
            return CartViewHolder(mainGroup)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) == viewType) {
                val holder = viewHolder as CartViewHolder
                val cartItem = mShoppingCartItems.get(position)
                holder.bindItem(cartItem, position, mContext)
            }
        }

        /**
         * Size of the cart list, or 0 when it is empty.
         */
        override fun getItemCount(): Int {
            return if (mShoppingCartItems != null && mShoppingCartItems.size > 0) mShoppingCartItems.size else 0
        }

        override fun getItemViewType(position: Int): Int {
            return viewType
        }

        /**
         * One line per cart line detail: the URL-decoded discount title, then the formatted amount
         * in parentheses after a minus, so a title Summer%20Sale with amount 5 reads Summer Sale
         * followed by (-5 formatted). Lines are joined by line breaks, with none after the last.
         * The one-argument URLDecoder.decode uses the platform default charset.
         */
        private fun buildDiscountText(cartItem: ShoppingCartItem): String {
            var discountText = ""
            for (i in cartItem.getCartLineDetailsModel().indices) {
                //fetch discount tile or title from here.
                discountText += URLDecoder.decode(
                    cartItem.getCartLineDetailsModel().get(i).getDiscountTile()
                ) + " (-" + appFunctions.formatPrice(
                    cartItem.getCartLineDetailsModel().get(i).getDiscountedAmount().toString(),
                    "product.compare_at_price"
                ) + ")"
                if (i < cartItem.getCartLineDetailsModel().size - 1) {
                    discountText += "\n"
                }
            }
            return discountText
        }

        inner class CartViewHolder(private val cartViewHolder: View) :
            RecyclerView.ViewHolder(cartViewHolder) {
            /**
             * Each card takes 70 percent of the screen width. The image is the product image whose
             * id matches the variant's first image, or the product's first image when the variant
             * has none. When no id matches, it is the untyped product image with the same file
             * name; with no image, a grey placeholder shows.
             */
            fun bindItem(cartItem: ShoppingCartItem, position: Int, context: Context) {
                cartViewHolder.layoutParams.width = (appFunctions.getScreenWidth() * 0.7).roundToInt()
                val variantId = cartItem.getVariant_id()
                val product = cartItem.getProduct()
                var imageInfo: ImageInfo? = null
                var varientImageInfo: ImageInfo? = null
                var selectedImageId = ""
                if (product.getImageInfoList() != null && product.getImageInfoList().size > 0) {
                    if (product.getVariantList() != null && product.getVariantList().size > 0) {
                        for (i in product.getVariantList().indices) {
                            // There is no break, so the last matching variant wins.
                            if (product.getVariantList().get(i).getVariants_Id() != null && !product.getVariantList()
                                    .get(i).getVariants_Id().isEmpty() && variantId != null
                                && !variantId.isEmpty() && variantId.equals(
                                    product.getVariantList().get(i).getVariants_Id(),
                                    ignoreCase = true
                                ) && product.getVariantList().get(i).getImageInfoArrayList() != null
                                && product.getVariantList().get(i).getImageInfoArrayList().size > 0
                            ) {
                                selectedImageId =
                                    product.getVariantList().get(i).getImageInfoArrayList()
                                        .get(0).getImageId()
                                varientImageInfo =
                                    product.getVariantList().get(i).getImageInfoArrayList()
                                        .get(0)
                            }
                        }
                    }
                    if (selectedImageId.isNullOrEmpty()) {
                        imageInfo = product.getImageInfoList().get(0)
                    } else {
                        for (i in product.getImageInfoList().indices) {
                            if (product.getImageInfoList().get(i).getImageId() != null
                                && !product.getImageInfoList().get(i).getImageId()
                                    .isEmpty()
                                && product.getImageInfoList().get(i).getImageId()
                                    .equals(selectedImageId, ignoreCase = true)
                            ) {
                                imageInfo = product.getImageInfoList().get(i)
                                break
                            }
                        }
                    }
                    // The file-name match compares last path segments ignoring case and accepts
                    // only product images whose type is null.
                    if (imageInfo == null && varientImageInfo != null) {
                        try {
                            val last =
                                Uri.parse(varientImageInfo.getSrc()).lastPathSegment
                            if (!last.isNullOrEmpty()) {
                                for (i in product.getImageInfoList().indices) {
                                    if (product.getImageInfoList().get(i)
                                            .type == null && last.equals(
                                            Uri.parse(
                                                product.getImageInfoList().get(i).getSrc()
                                            ).lastPathSegment, ignoreCase = true
                                        )
                                    ) {
                                        imageInfo = product.getImageInfoList().get(i)
                                        break
                                    }
                                }
                            }
                        } catch (ex: Exception) {
                        }
                    }
                }
                // A failure loading the image is only printed, and the view keeps its current
                // state.
                if (imageInfo != null && !imageInfo.getSrc().isNullOrEmpty()) {
                    try {
                        ShareHelper.loadImage(
                            mContext,
                            cartViewHolder.findViewById<ImageView>(ViewIds.imgView_product_image),
                            imageInfo.getSrc(),
                            cartViewHolder
                                .findViewById<DotProgressBar>(ViewIds.imgView_product_image_pb)
                        )
                    } catch (e: Exception) {
                        try {
                            e.printStackTrace()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                } else {
                    cartViewHolder.findViewById<ImageView>(ViewIds.imgView_product_image)
                        .setBackgroundColor(
                            mContext.getResources()
                                .getColor(R.color.image_background_gray)
                        )
                    cartViewHolder.findViewById<DotProgressBar>(ViewIds.imgView_product_image_pb)
                        .setVisibility(View.GONE)
                    (cartViewHolder
                        .findViewById<View?>(ViewIds.imgView_product_image) as ImageView).setImageResource(
                        R.drawable.icon_product_no_image
                    )
                }
                var variant: Variant? = null
                if (product.getVariantList() != null && product.getVariantList().size > 0) {
                    for (i in product.getVariantList().indices) {
                        if (product.getVariantList()
                                .get(i).variants_Id != null && !product.getVariantList()
                                .get(i).variants_Id.isEmpty() && variantId != null
                            && !variantId.isEmpty() && variantId.equals(
                                product.getVariantList().get(i).variants_Id, ignoreCase = true
                            )
                        ) {
                            variant = product.getVariantList().get(i)
                        }
                    }
                }
                //set price here
                var totalPrice = if (variant != null) variant.price else 0f
                //show the discount details when the cart line has any.
                if (cartItem.getCartLineDetailsModel() != null && cartItem.getCartLineDetailsModel().size > 0) {
                    var discountText = buildDiscountText(cartItem)
                    cartViewHolder.findViewById<TextView>(ViewIds.discountText).visibility =
                        View.VISIBLE
                    cartViewHolder.findViewById<TextView>(ViewIds.discountText).text =
                        discountText
                } else {
                    cartViewHolder.findViewById<TextView>(ViewIds.discountText).visibility =
                        View.GONE
                }
                // The shown price is the variant price, 0 when no variant matches, multiplied by
                // the quantity when it is above 1; price 4.5 at quantity 3 shows 13.5 formatted.
                if (cartItem.getQuantity() > 1) {
                    totalPrice = totalPrice * cartItem.getQuantity()
                }
                cartViewHolder.findViewById<TextView>(ViewIds.priceText).visibility =
                    View.VISIBLE
                cartViewHolder.findViewById<TextView>(ViewIds.priceText).text =
                    appFunctions.formatPrice(totalPrice.toString())
                if (!product.getTitle().isNullOrEmpty()) {
                    cartViewHolder.findViewById<TextView>(ViewIds.titleText)
                        .setText(Html.fromHtml(product.getTitle()))
                } else {
                    cartViewHolder.findViewById<TextView>(ViewIds.titleText).setText("")
                }
                val variantTitle = variant?.getTitle() ?: ""
                // The variant title hides when it is empty or exactly equal, case-sensitively, to
                // the default title text.
                if (variantTitle.length > 0 && !variantTitle.equals(
                        context.getResources().getString(R.string.default_title_value),
                        ignoreCase = false
                    )
                ) {
                    cartViewHolder.findViewById<TextView>(ViewIds.variantTitle).visibility =
                        View.VISIBLE
                    cartViewHolder.findViewById<TextView>(ViewIds.variantTitle).text =
                        variantTitle
                } else {
                    cartViewHolder.findViewById<TextView>(ViewIds.variantTitle).visibility =
                        View.GONE
                }
            }
        }
    }

    /**
     * Lists the checkout's line items, whereas CartAdapter lists local cart items. Prices and
     * discount details come from the checkout's allocations, and the local discount code labels
     * allocations that have no title.
     */
    class CheckoutItemAdapter (private val mContext: Context, private val product_list: List<CartLineItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Used only for the local discount code in discount labels.
         */
        private var sdkUtility: SDKUtility? = null
        private val itemViewType = 1
        private val functions: PlobalFunctions =
            PlobalFunctions.getInstanceOfPlobalFunctions(mContext.applicationContext)
        private var halfWidth: Int

        init {
            sdkUtility =
                SDKUtility.getInstance(
                    mContext
                )
            halfWidth = functions.getScreenWidth() / 2
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {

            val view = LayoutInflater.from(viewGroup.context).inflate(
                R.layout.shopping_cart_item_checkout_new,
                viewGroup, false
            )

            return CartViewHolder(view)
        }

        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            position: Int
        ) {
            val viewType = getItemViewType(position)

            when (viewType) {
                itemViewType -> {
                    val cartViewHolder = viewHolder as CartViewHolder
                    cartViewHolder.bind(product_list[position], position, mContext)

                }
            }
        }

        override fun getItemCount(): Int {
            return product_list.size
        }

        override fun getItemViewType(position: Int): Int {
            return itemViewType
        }

        /**
         * Every allocation of the line becomes one text line: its label, then the formatted amount
         * in parentheses after a minus, with the lines joined by line breaks.
         */
        private fun buildDiscountText(cartItem: CartLineItem): String {
            var discountText = ""
            var codeName = ""
            if (cartItem.discountLineItem.size > 0) {
                for (j in cartItem.discountLineItem.indices) {
                    val cartLineDetailsModel1: CheckoutApi.DiscountAllocation = cartItem.discountLineItem[j]
                    codeName = sdkUtility?.getLocalDiscount()?.code ?: ""
                    discountText += URLDecoder.decode(pickDiscountLabel(cartLineDetailsModel1, codeName))
                    discountText += " (-" + functions.formatPrice(cartLineDetailsModel1.amount, "product.compare_at_price") + ')'
                    if (j < cartItem.discountLineItem.size - 1) {
                        discountText += "\n"
                    }
                }
            }
            return discountText
        }

        // Title of the first allocation, or the given discount code when there is none
        private fun pickDiscountLabel(discountAllocation: CheckoutApi.DiscountAllocation, code: String): String {
            return if (discountAllocation.discountAllocations != null && discountAllocation.discountAllocations!!.size > 0) {
                discountAllocation.discountAllocations!![0].title
            } else {
                code
            }
        }
        inner class CartViewHolder (private val cartViewHolder: View) : RecyclerView.ViewHolder(cartViewHolder) {
            fun bind(
                cartItem: CartLineItem,
                pos: Int,
                context: Context
            ) {
                // The line price is price x quantity, and price must be non-null or the !! throws.
                // Price 15 at quantity 2 with allocations 5 and 3 shows 30 struck through and 22
                // as the final price.
                cartViewHolder.layoutParams.width = (functions.getScreenWidth() * 0.7).roundToInt()
                val imgInfo: ImageInfo? = cartItem.image
                if (imgInfo != null && !TextUtils.isEmpty(imgInfo.src)) {
                    try {
                        ShareHelper.loadImage(
                            this@CheckoutItemAdapter.mContext,
                            itemView.findViewById(ResourceIds.ViewIds.productImage),
                            imgInfo.src,
                            itemView.findViewById(ResourceIds.ViewIds.productImageProgress)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    cartViewHolder.findViewById<ImageView>(ResourceIds.ViewIds.productImage).setBackgroundColor(
                        this@CheckoutItemAdapter.mContext.resources.getColor(R.color.image_background_gray))
                    cartViewHolder.findViewById<DotProgressBar>(ResourceIds.ViewIds.productImageProgress).visibility = View.GONE
                    cartViewHolder.findViewById<ImageView>(ResourceIds.ViewIds.productImage).setImageResource(R.drawable.icon_product_no_image)
                }

                val titleText: CharSequence = if (!TextUtils.isEmpty(cartItem.title)) {
                    val spanned: Spanned = Html.fromHtml(cartItem.title)
                    spanned
                } else {
                    ""
                }
                cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.productTitle).text = titleText
                var price : Float = cartItem.price!!.toFloat()
                if (cartItem.quantity > 1) {

                    price *= cartItem.quantity.toFloat()
                }
                if (price > 0) {
                    if (cartItem.discountLineItem != null && cartItem.discountLineItem.size > 0) {
                        // Original price is shown struck through next to the discounted one
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.comparePrice).visibility = View.VISIBLE
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.comparePrice).text = functions.formatPrice(price.toString())
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.comparePrice).paintFlags =
                            cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.comparePrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.finalPrice).visibility = View.VISIBLE
                        var discountedAmount = 0f
                        for (discountAllocation in cartItem.discountLineItem){
                            discountedAmount+=discountAllocation.amount.toFloat()
                        }
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.finalPrice).text =
                            functions.formatPrice((price - discountedAmount).toString())
                        // Discount details show only when the first allocation has a titled nested
                        // allocation and a type containing Automatic or Script; any other type
                        // hides them.
                        if (cartItem.discountLineItem[0].discountAllocations != null && cartItem.discountLineItem[0].discountAllocations.size > 0 && cartItem.discountLineItem[0].discountAllocations[0].title != null) {
                            if (cartItem.discountLineItem[0].discountType.contains("Automatic")) {
                                cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.discountDetails).visibility = View.VISIBLE
                                val strname = buildDiscountText(cartItem)
                                cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.discountDetails).text = strname
                            } else if (cartItem.discountLineItem[0].discountType.contains("Script")) {
                                cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.discountDetails).visibility = View.VISIBLE
                                val strname = buildDiscountText(cartItem)
                                cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.discountDetails).text = strname
                            } else {
                                cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.discountDetails).visibility = View.GONE
                            }
                        } else {
                            cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.discountDetails).visibility = View.GONE
                        }
                    } else {
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.finalPrice).visibility = View.VISIBLE
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.finalPrice).text =
                            functions.formatPrice(price.toString())
                    }
                    // When the struck and final texts match, ignoring case, the struck price
                    // hides; allocations summing to 0, for example, give the same text twice.
                    if (cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.comparePrice).text.toString()
                            .equals(
                                cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.finalPrice).text.toString(),
                                ignoreCase = true
                            )
                    ) {
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.comparePrice).visibility = View.GONE
                    } else {
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.comparePrice).visibility = View.VISIBLE
                    }
                } else {
                    // A price of 0 or less shows only the final price.
                    cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.finalPrice).visibility = View.VISIBLE
                    cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.finalPrice).text =
                        functions.formatPrice(price.toString())
                }

                val prodVariantTitle = cartItem.variantTitle
                // Same default-title rule as CartAdapter, applied to the checkout line's variant
                // title.
                if (prodVariantTitle.isNotEmpty() && !prodVariantTitle.equals(
                        context.resources.getString(R.string.default_title_value),
                        ignoreCase = false
                    )
                ) {
                    cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.variantTitle).visibility = View.VISIBLE
                    cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.variantTitle).text = prodVariantTitle
                } else {
                    cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.variantTitle).visibility = View.GONE
                }
            }

        }
    }

    /**
     * Tab switches are handled as feature messages, with the action as the message, so card
     * details can arrive this way too.
     */
    override fun switchTab(featureId: String, action: String) {
        onFeatureMessage(featureId, action)
    }

    /**
     * A refresh request redraws from the shared checkout.
     */
    override fun onRefresh() {
        loadCheckout()
    }

    /**
     * A cart change recomputes the total and the count text.
     */
    override fun notifyCartChanged() {
        updateCartSummary()
    }

    /** Hides the page's loading view once a coupon or gift card request has failed. */
    fun hideProgress() {
        binding!!.progressBarMain.visibility = View.GONE
    }

    /** The shopper's email is known (guest login or a charged shipping rate): the order may be placed. */
    private fun setEmailVerified(verified: Boolean) {
        isCheckoutReady = verified
    }

    /** Shows the page's loading view while the payment's checkout is reloaded; refreshCheckout hides it. */
    private fun setPaymentLoading(loading: Boolean) {
        binding!!.progressBarMain.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * A card payment the shop holds back: 3-D Secure sends the shopper to the bank's page, a
     * payment to resume goes on with its payment data, anything else fails the payment.
     */
    private fun handleCheckoutError(checkoutError: CheckoutError) {
        // redirectUrl is tested first, so an error carrying both a URL and payment data opens the
        // bank page. With neither, the payment fails without a message dialog.
        if (!TextUtils.isEmpty(checkoutError.redirectUrl)) {
            openThreeDSecureWebView(checkoutError)
        } else if (!TextUtils.isEmpty(checkoutError.paymentData)) {
            submitCreditCardPayment(checkoutError)
        } else {
            handlePaymentFailure(null)
        }
    }

    /** A card payment the shop refused: its message is shown and the button comes back. */
    private fun processData(response: Any) {
        // handlePaymentFailure shows response.toString() in a dialog when that text is non-empty.
        handlePaymentFailure(response)
    }
}
