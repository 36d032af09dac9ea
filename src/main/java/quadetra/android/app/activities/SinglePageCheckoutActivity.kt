package quadetra.android.app.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import quadetra.android.app.R
import quadetra.android.app.binding.SinglePageCheckoutBindingBase
import quadetra.android.app.utils.AnalyticsLogger
import quadetra.android.app.utils.AppConfig
import quadetra.android.app.utils.CartRepository
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import privaza.android.baselib.helpers.AppConfigHolder
import privaza.android.baselib.helpers.CartHelper
import privaza.android.baselib.helpers.DataLoader
import privaza.android.baselib.interfaces.OnCartUpdateListener
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.PaymentOptionsModel

/**
 * Checkout screen on one page: reads launch extras, sets which sections show, wires the section
 * buttons, then builds the order summary and loads the saved address.
 */
class SinglePageCheckoutActivity : BaseActivity(), CartRepository, OnCartUpdateListener {
    companion object

    private var couponChecked: Boolean = true
    var binding: SinglePageCheckoutBindingBase? = null
        private set

    private lateinit var productLoader: AppConfig

    private lateinit var dataLoader: DataLoader
    private var listener: CartRepository? = null

    private var lastMessage: String? = null
    private var cardDetails: JSONObject? = null
    private var inflater: LayoutInflater? = null

    private lateinit var apiHelper: CartHelper

    private var guestEmail: String = ""

    private var isLoading = false

    private var isPendingUpdate = false

    private val emailRequestCode = 203

    private var isCreditCard = false
    private var isCheckoutNewEnabled = false

    private var selectedAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null

    private var selectedPaymentOption: PaymentOptionsModel? = null

    private var email: String? = null

    private var attributes: HashMap<String, String>? = null

    private var behaviourMap: HashMap<String, String>? = null

    private var integrations: ArrayList<IntegrationsModel>? = null

    private var isAddressSaved = false
    private var orderItems: ArrayList<OrderDetailsItemModel>? = null
    var isAddressEditable = true
    var isPaymentEditable = true
    var isOrderEditable = false

    private var sdkUtility: SDKUtility? = null

    private var isCouponApplied = false

    private var couponCode: String? = null

    private var isCheckoutReady = false

    private var isFromBuyNow = false
    private var isCartRefreshing = false
    private var isUpdateInProgress = false
    private var isDataLoaded = false
    private var paymentAmount = 0.0f
    private var alertDialog: AlertDialog? = null
    private var isCurrencyEnabled: Boolean = false

    private var bottomSheet: com.google.android.material.bottomsheet.a_2? = null

    private var shopifyCall: com.shopify.buy3.d_2? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<SinglePageCheckoutBindingBase>(this, R.layout.activity_single_page)
        apiHelper = CartHelper.getInstance(this)
        val extras = intent
        if (extras != null) {
            isFromBuyNow = extras.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false)
            // A missing payment amount reads as 0.
            paymentAmount = extras.getFloatExtra("payment_amount", 0f);
            val bundle = extras.extras
            if (bundle != null) {
                // The guest-login flag from the launch bundle decides isCheckoutReady. A missing
                // bundle leaves it false and guestEmail empty.
                isCheckoutReady = bundle.getBoolean(getString(R.string.is_guest_login), false);
                guestEmail = bundle.getString(getString(R.string.guest_email), "");
            }
            if (extras.hasExtra("hooks")) {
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
                // Only a credit-card option marks the checkout as card-based, which in turn shows
                // the payment section further down.
                if (selectedPaymentOption!!.id.equals(getString(R.string.credit_card))) {
                    isCreditCard = true
                }
            }
            inflater = getLayoutInflater()
        }


        binding!!.myProfileLogin.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitybtn_myprofile_login-setOnClickListener")
            val intent = Intent(getApplicationContext(), LoginActivity::class.java)
            intent.putExtra("isFromPlaceOrder", true)
            intent.putExtra(
                getApplicationContext().getString(R.string.tag_analytics_macro_source_screen),
                getString(R.string.title_checkout)
            )
            intent.putExtra("is_guest_login", false)
            // Request code 201 marks the login result when it returns to this activity.
            startActivityForResult(intent, 201)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        }


        sdkUtility = SDKUtility.getInstance(getApplicationContext())
        dataLoader = DataLoader.getInstance()
        productLoader = AppConfig.getInstance()


        // The card payment section and its divider show only when the preselected payment option
        // is a credit card.
        if (isCreditCard) {
            binding!!.paymentLayout.setVisibility(View.VISIBLE)
            binding!!.paymentDivider.setVisibility(View.VISIBLE)
        } else {
            binding!!.paymentLayout.setVisibility(View.GONE)
            binding!!.paymentDivider.setVisibility(View.GONE)
        }

        // The login-mode string can hold required, optional or disabled. Required shows only the
        // login button, optional shows the button and its hint text, and disabled hides the
        // button. Any other value keeps the layout's default visibility.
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
        // The stored country list string stays null when nothing has been saved under that key.
        lastMessage = AppPreferences.getString(getString(R.string.tag_shopify_country_list), null)
        isCurrencyEnabled = AppPreferences.getBoolean(getString(R.string.tag_shopify_currency), false)

        // Line items scroll horizontally, and the list's size does not change with its content.
        binding!!.summaryLineItemList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding!!.summaryLineItemList.setHasFixedSize(true)

        // Starts the checkout on press and still lets the button handle the touch itself.
        binding!!.confirmButton.setOnTouchListener { view, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                proceedToCheckout()
            }
            view?.onTouchEvent(event) ?: true
        }


        binding!!.shippingAddressAddImage.setOnClickListener { showAddressDialog("shipping_address") }
        binding!!.shippingAddressEditImage.setOnClickListener { showAddressSheet("shipping_address", false) }
        // Card details can be entered only after a shipping address is selected. Otherwise the
        // screen asks for an address first.
        binding!!.paymentAddImage.setOnClickListener { if (selectedAddress != null) {showCardDetailsSheet("") } else {
            showMessage(getString(R.string.add) + " " + getString(R.string.address))
        }
        }
        // The shipping-rate sheet opens only when the current checkout has at least one shipping
        // rate.
        binding!!.shippingRateEditImage.setOnClickListener { if (sdkUtility!!.checkoutNew.shippingDetails.shippingRates.size > 0) showCreditCardSheet() }
        binding!!.couponCodeLayout.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitylayout_coupon_code-setOnClickListener")
            // The coupon dialog opens only when no coupon code is held and isOrderEditable is
            // false.
            if (TextUtils.isEmpty(couponCode) && !isOrderEditable) showApplyCouponDialog()
        }
        binding!!.giftCardLayout.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitylayout_gift_card-setOnClickListener")
            showGiftCouponDialog()
        }
        binding!!.couponSelectImage.setOnClickListener {
            if (connectionDetector.isConnected()) {
                // A tag set on the remove-coupon icon takes precedence over the stored couponCode.
                // A tag that cannot be read is ignored, and the stored code is used.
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

        // A failure while building the order summary is swallowed so the screen still opens. The
        // summary is filled here only when at least one item exists.
        try {
            orderItems = buildOrderSummary(isFromBuyNow, this);
            if (orderItems != null && orderItems!!.size > 0) {
                populateOrderSummary()
            }
        } catch (e: Exception) {
        }

        // A guest with currency support enabled gets the shipping currency set to the configured
        // currency format before the checkout config loads.
        if (SDKUtility.getCustomer() == null && isCurrencyEnabled) {
            AppConfigHolder.currencySettings
                .setShippingCurrency(AppConfigHolder.currencySettings.currency_format)
        }
        loadCheckoutConfig()
        updateCartSummary()
        populateOrderSummary()
        populateItemList()
        updateAccountSection()

        loadSavedAddress()
        AnalyticsTracker.trackEvent(getString(R.string.tag_analytics_checkout), this);
    }

}
