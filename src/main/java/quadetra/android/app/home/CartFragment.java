package quadetra.android.app.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.AppHelper;
import quadetra.android.app.MainMenuTypeThree;
import quadetra.android.app.MyApplication;
import quadetra.android.app.R;
import quadetra.android.app.activities.BaseActivity;
import quadetra.android.app.activities.GuestLoginActivity;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.activities.OnePageCheckoutActivity;
import quadetra.android.app.activities.ProductDetailsActivity;
import quadetra.android.app.adapters.ProductAdapter;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.CartRepository;
import quadetra.android.app.utils.BaseJsBridge;
import quadetra.android.app.utils.CheckoutTask;
import quadetra.android.app.utils.ShareHelper;
import quadetra.android.app.view.ErrorSpan;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import ecommerce.plobalapps.shopify.api.callbacks.Callbacks;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.api.requests.ProductRequest;
import ecommerce.plobalapps.shopify.cart.CartHelperKT;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.discount.LocalDiscount;
import ecommerce.plobalapps.shopify.api.products.queries.ProductByVariantFetcher;
import ecommerce.plobalapps.shopify.model.discount.DiscountManager;
import ecommerce.plobalapps.shopify.helpers.ImageUrlResolver;
import ecommerce.plobalapps.shopify.related.RelatedProducts;
import ecommerce.plobalapps.shopify.network.integration.IntegrationRequest;
import ecommerce.plobalapps.shopify.data.limespot.LimespotFetcher;
import ecommerce.plobalapps.shopify.tasks.CartDiscountTask;
import ecommerce.plobalapps.shopify.tasks.CheckoutCreateTask;
import ecommerce.plobalapps.shopify.tasks.CheckoutDiscountTask;
import ecommerce.plobalapps.shopify.tasks.CreateCartCheckoutTask;
import ecommerce.plobalapps.shopify.tasks.CreateCheckoutTask;
import ecommerce.plobalapps.shopify.tasks.OrderDetailsTask;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.RoundedCornersTransformation;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.customView.PicassoImageLoadedCallback;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CartLineDetailsModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.NumberUtils;
import privaza.android.baselib.utils.PreferenceHelper;

/*
 * Shopping cart screen: lists the cart items and shows the coupon, gift card
 * and integration sections of the cart.
 */
public class CartFragment extends BaseFragment2 implements OnCartUpdateListener {

    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag holds the item's position in the cart list. A missing tag or a negative
            // value opens no dialog.
            Integer itemPosition = (Integer) view.getTag();
            if (itemPosition != null && itemPosition >= 0) {
                new CartDialog(CartFragment.this, itemPosition).show();
            }
        }
    }

    /**
     * This is static, so every CartFragment instance and every later instance in the same process
     * shares it.
     */
    private static boolean isFirstLaunch = true;
    /**
     * This is static, so the saved state outlives the fragment instance that stored it.
     */
    private static Bundle sSavedState;
    private boolean isDataLoaded;
    private Messenger messenger;
    private CartHelper cartHelper;
    private ArrayList<OrderDetailsItemModel> orderDetailsItems;
    private LinearLayout itemsContainer;
    private RelativeLayout favoriteLayout;
    private CartRepository cartRepository;
    private Context context;
    private boolean isVisibleToUser;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<String> appliedCodes;
    private boolean finishOnExit;
    private AppConfig cartHelper2;
    private String checkoutId;
    private String checkoutUrl;
    private Utility utility;
    private HashMap<String, String> pendingValues;
    private HashMap<String, String> orderAttributes;
    private boolean isFragmentVisible;
    private Dialog offersDialog;
    private JSONObject cartJson;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private boolean bindAdapterOnLoad;
    private RelativeLayout loadingLayout;
    private Bundle savedArgs;
    private LinearLayout integrationsContainer;
    private LinearLayout crossSellContainer;
    private LinearLayout cartContainer;
    private LinearLayout defaultContainer;
    private LinearLayout aboveItemsIntegrationContainer;
    private ImageConfigModel imageConfig;
    private ArrayList<IntegrationsModel> topIntegrations;
    private ArrayList<IntegrationsModel> crossSellItems;
    private ArrayList<IntegrationsModel> bottomIntegrations;
    private TextView integrationDetailsText;
    private String cartCurrency;
    private String cartType;
    private RelativeLayout couponCodeLayout;
    private RelativeLayout giftCardLayout;
    private RelativeLayout appliedCouponView;
    private TextView couponCodeText;
    private TextView appliedCouponCodeText;
    private TextView couponAppliedText;
    private TextView couponRemovedText;
    private ImageView couponSelectIcon;
    private HashMap<String, String> hooks;
    private HashMap<String, Boolean> integrationLoadStatus;
    private HashMap<String, String> itemMessages;
    private Button checkoutButton;
    SDKUtility sdkUtility;
    private int pagePosition = -1;
    private int scrollOffset = 0;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartItemClickListener itemClickListener = null;
    private ApplyClickListener checkoutClickListener = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView recyclerView = null;
    private View rootView = null;
    private View footerView = null;
    private View integrationsView = null;
    private View topIntegrationBorderView = null;
    private LayoutInflater inflater = null;
    private final int maxQuantity = 10;
    private final int spanCount = 2;
    float touchStartX = 0;
    float paymentAmount = 0;
    float totalAmount = 0;
    private DotProgressBar progressBar = null;
    private String cartCurrencyCode = "";
    private boolean isCartRequestPending = false;
    private final String recyclerStateKey = "recycler_state";
    private boolean isItemsLoaded = false;
    private boolean isCartEmpty = false;
    private boolean showPrice = true;
    private boolean showCompareAtPrice = true;
    private boolean showPercentOff = true;
    private boolean showRemoveCouponDialog = false;
    TextView messageView = null;
    boolean isLoading = false;
    boolean isRefreshing = false;
    private String pendingCouponCode = "";
    private boolean isWebView = false;

    /**
     * On "init_update_broadcast" this reloads the cart and re-reads the price display flags. It is
     * registered at the end of onCreateView.
     */
    BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cart is reloaded before the flags are refreshed, so a render started by
            // loadCartData may still use the old flags.
            loadCartData();
            loadPriceConfig();
        }
    };

    View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // This analytics tag string is logged exactly as written.
                AnalyticsLogger.log("CarPg-add_more_faviourite_listener-OnClickListener");
                JSONObject featureDetails = new JSONObject();
                featureDetails.put("feature_name", getString(R.string.label_favorite));
                // The container id and the favourite flag travel in the feature_details JSON that
                // MainActivityContainer receives.
                featureDetails.put("container_id", "6");
                featureDetails.put("favourite", true);
                Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                // The current payment amount is passed along so the opened screen can use it.
                intent.putExtra("payment_amount", paymentAmount);
                intent.putExtra("feature_details", featureDetails.toString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in,
                        R.anim.shopify_left_out);
            } catch (Exception e) {
                // Failures building the JSON or starting the activity are reported instead of
                // being thrown. getActivity() returning null while detached also ends up here.
                new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.LEVEL, getClass().getSimpleName()).execute();
            }
        }
    };

    private BroadcastReceiver apiCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This runs when a "limespot_apicall_broadcast" local broadcast arrives and re-renders
            // the integration sections.
            renderIntegrations();
        }
    };

    private boolean clearCheckoutPending = false;
    long lastClickTime = 0L;

    private BroadcastReceiver cartEmptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver ignores broadcasts while the fragment is not attached to an activity.
            if (isAdded()) {
                showEmptyCartView();
                try {
                    // cartItems starts as null. Until a cart load fills it, this throws, the
                    // exception is caught, and the adapter is not notified.
                    cartItems.clear();
                    if (cartAdapter != null) {
                        cartAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public CartFragment() {
        isCartRequestPending = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsLogger.log("CarPg-onCreateView");
        // The host activity must implement CartRepository, or this cast throws ClassCastException.
        cartRepository = (CartRepository) getActivity();
        Bundle bundle = getArguments();
        // The cart type defaults to "primary" when the arguments do not name one.
        cartType = "primary";
        // Arguments are required here. A fragment created without them throws on this containsKey
        // call.
        if (bundle.containsKey("typeOfCart")) {
            cartType = bundle.getString("typeOfCart");
        }
        DebugLogger.log("oCreate", "onFragmentVisisble...." + cartType + "..." + isFragmentVisible);
        pendingValues = new HashMap<>();
        if (bundle.containsKey("page_position"))
            pagePosition = bundle.getInt("page_position");
        Bundle bundleExtras = getArguments();
        if (bundleExtras != null && bundleExtras.containsKey("is_MainActivityContainer")) {
            // finishOnExit is only set when the key is present, otherwise it keeps its default of
            // false.
            finishOnExit = bundleExtras.getBoolean("is_MainActivityContainer", false);
        }
        this.inflater = inflater;
        // The root layout is inflated without a parent; the caller of onCreateView attaches it.
        rootView = inflater.inflate(R.layout.shopping_cart_page_36, null);
        utility = Utility.getInstance(activity.getApplicationContext());
        cartHelper2 = AppConfig.getInstance();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
        checkoutButton = (Button) rootView.findViewById(R.id.btn_place_order);
        recyclerView.setLayoutManager(new PAGridLayoutManager(activity, 1));
        // The footer and integration views take their layout params from the RecyclerView but are
        // not attached here. They are presumably added to the list as extra rows.
        footerView = inflater.inflate(R.layout.shopping_cart_footer_36, recyclerView, false);
        integrationsView = inflater.inflate(R.layout.shopping_cart_integrations_36, recyclerView, false);
        integrations = new ArrayList<>();
        couponCodeLayout = (RelativeLayout) footerView.findViewById(R.id.layout_coupon_code);
        appliedCouponView = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_applied_coupon_view);
        couponCodeText = (TextView) footerView.findViewById(R.id.txtview_couponcode);
        appliedCouponCodeText = (TextView) footerView.findViewById(R.id.shopping_cart_applied_coupon_code_tv);
        couponAppliedText = (TextView) footerView.findViewById(R.id.shopping_cart_applied_coupon_code_success_status_tv);
        couponRemovedText = (TextView) footerView.findViewById(R.id.shopping_cart_applied_final_checkout_status_tv);
        couponSelectIcon = (ImageView) footerView.findViewById(R.id.img_coupon_select);
        // The coupon select icon starts out tinted light gray.
        couponSelectIcon.setColorFilter(ContextCompat.getColor(activity, R.color.light_gray_text_color));
        orderAttributes = new HashMap<>();
        giftCardLayout = (RelativeLayout) footerView.findViewById(R.id.layout_gift_card);
        sdkUtility = SDKUtility.getInstance(activity.getApplicationContext());
        // The flag is read from preferences under a key taken from a string resource, and defaults
        // to false.
        bindAdapterOnLoad = preferences.getBoolean(getString(R.string.tag_shopify_currency), false);
        couponCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The apply dialog opens only while the applied-coupon view is hidden. With a
                // coupon applied, the icon's remove action is the only way in.
                if (appliedCouponView.getVisibility() == View.GONE) {
                    showApplyCouponDialog();
                }
            }
        });
        giftCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.log("CarPg-layout_gift_card-setOnClickListener");
                showGiftCardDialog();
            }
        });
        couponSelectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon asks for confirmation before the coupon is removed.
                showRemoveCouponWarning(getString(R.string.msg_are_you_sure_coupon));
            }
        });
        favoriteLayout = footerView.findViewById(R.id.shopping_cart_faviorite_view);
        itemsContainer = footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        crossSellContainer = footerView.findViewById(R.id.shopping_cart_footer_integration_linearlayout);
        favoriteLayout.setOnClickListener(favoriteClickListener);

        integrationsContainer = integrationsView.findViewById(R.id.shopping_cart_integration_linearlayout);
        integrationDetailsText = integrationsView.findViewById(R.id.shopping_cart_integration_details_textview);

        cartContainer = rootView.findViewById(R.id.shopping_cart_top_integration_linearlayout);
        topIntegrationBorderView = rootView.findViewById(R.id.shopping_cart_top_integration_linearlayout_border_view);
        aboveItemsIntegrationContainer = rootView.findViewById(R.id.shopping_cart_above_lineitem_integration_linearlayout);
        defaultContainer = footerView.findViewById(R.id.shopping_cart_middle_integration_linearlayout);
        progressBar = (DotProgressBar) rootView.findViewById(R.id.cart_progressBar);
        progressBar.bringToFront();
        loadingLayout = rootView.findViewById(R.id.product_details_transparent_view);
        // Swallows touches while the overlay is shown
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        integrationLoadStatus = new HashMap<>();
        hooks = new HashMap<>();
        itemMessages = new HashMap<>();
        // loadSyncKey runs before CartHelper and the messenger exist, so it must not depend on
        // them.
        loadSyncKey();
        cartHelper = CartHelper.getInstance(activity);
        // Messages sent to this messenger are handled by CartHandler.
        messenger = new Messenger(new CartHandler());
        orderDetailsItems = new ArrayList<>();
        itemClickListener = new CartItemClickListener();
        checkoutClickListener = new ApplyClickListener();

        try {
            // The class name is checked before the cast, so other host activities skip the
            // listener registration. Any exception here is reported and the view is still built.
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer) getActivity()).setCartUpdateListener(this);
                // The cart count is pushed once right after registering, instead of waiting for
                // the first change.
                onCartChanged();
            }

        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.CATEGORY, ErrorConstants.LEVEL, getClass().getSimpleName()).execute();
        }
        // imageConfig stays null when the store config has no image config.
        if (AppConfigHolder.appConfig.getImageConfigModel() != null) {
            imageConfig = AppConfigHolder.appConfig.getImageConfigModel();
        }
        // apiCallReceiver listens on LocalBroadcastManager, but cartEmptyReceiver is registered on
        // the context. A sender must use Context.sendBroadcast for "cart_empty_broadcast", or the
        // receiver never fires.
        LocalBroadcastManager.getInstance(activity).registerReceiver(apiCallReceiver, new IntentFilter("limespot_apicall_broadcast"));
        activity.registerReceiver(cartEmptyReceiver, new IntentFilter("cart_empty_broadcast"));
        // When a product id is passed, the product is fetched and added to the cart, and that path
        // reloads the cart itself. Otherwise the cart is loaded directly.
        if (getArguments().containsKey("product_id")) {
            String productId = getArguments().getString("product_id");
            String variantId = getArguments().getString("variant_id");
            fetchProductForCart(productId, variantId);
        } else {
            loadCartData();
        }
        if (AppConfigHolder.productListConfig != null) {
            // Each flag is changed only when its config object exists and "show" is present and
            // not null. A value that is not boolean throws, is swallowed, and leaves the default
            // true in place.
            if (AppConfigHolder.productListConfig.percentageConfigJsonObject != null && !AppConfigHolder.productListConfig.percentageConfigJsonObject.isNull("show"))
                try {
                    showPercentOff = AppConfigHolder.productListConfig.percentageConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            if (AppConfigHolder.productListConfig.originalPriceConfigJsonObject != null && !AppConfigHolder.productListConfig.originalPriceConfigJsonObject.isNull("show"))
                try {
                    showCompareAtPrice = AppConfigHolder.productListConfig.originalPriceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            if (AppConfigHolder.productListConfig.priceConfigJsonObject != null && !AppConfigHolder.productListConfig.priceConfigJsonObject.isNull("show"))
                try {
                    showPrice = AppConfigHolder.productListConfig.priceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
        }
        // The screen is tracked under the cart analytics tag.
        analyticsTracker.trackScreen(getString(R.string.tag_analytics_cart), getActivity());
        LocalBroadcastManager.getInstance(activity).registerReceiver(cartReceiver, new IntentFilter("init_update_broadcast"));
        return rootView;
    }

    private void fetchProductForCart(String productId, String variantId) {
        ConfigModel configModel = new ConfigModel();
        // object1 is set to null explicitly before the request is made.
        configModel.object1 = null;
        new ProductRequest(SessionStore.getInstance(), SDKUtility.graphClient(), getActivity(),
                getString(R.string.tag_analytics_pdp)).getProductById(productId,
                new Callbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        // The response is cast to ProductModel, and the loading overlay is hidden
                        // before the item is added.
                        ProductModel productModel = (ProductModel) response;
                        loadingLayout.setVisibility(View.GONE);
                        addProductToCart(variantId, productModel);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    private void addProductToCart(String variantId, ProductModel productModel) {
        // The variant must exist in the product's variant list, because its position is read on
        // the next lines.
        Variant variant = Utility.getInstance(getActivity()).getVariantByVariantId(variantId, productModel.getVariantList());
        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
        shoppingCartItem.setProduct(productModel);
        // A single unit of the chosen variant is added, with no selling plan.
        shoppingCartItem.setQuantity(1);
        shoppingCartItem.setVariantIndex(variant.getPosition());
        shoppingCartItem.setVariant_id(variantId);
        shoppingCartItem.setAvailableForSale(true);
        shoppingCartItem.setSelling_plan_id("");
        // The subscription flag is stored as the string "1" or "0", not as a boolean.
        if (productModel.isSubscriptionOnly()) {
            shoppingCartItem.setSubscriptionOnly("1");
        } else {
            shoppingCartItem.setSubscriptionOnly("0");
        }
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.add));
        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
        // The item travels under the cart_item key with an "add" TAG. The source page is recorded
        // as the cart.
        bundle.putParcelable(getString(R.string.cart_item), shoppingCartItem);
        isWebView = false;
        // isWebView is reset before navigating, and the cart is reloaded right after the add is
        // dispatched.
        navigateTo(9, bundle);
        loadCartData();
    }

    /**
     * Both flags are read inside one try block. If reading the compare-at flag throws, showPrice
     * is not updated either. The percent-off flag is not refreshed here.
     */
    private void loadPriceConfig() {
        try {
            showCompareAtPrice = AppConfigHolder.productListConfig.originalPriceConfigJsonObject.getBoolean("show");
            showPrice = AppConfigHolder.productListConfig.priceConfigJsonObject.getBoolean("show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGiftCardDialog() {
        AnalyticsLogger.log("CarPg-showGiftCouponDialog");
        // Each call creates a new dialog and replaces the one held in offersDialog.
        offersDialog = new BottomSheetDialog(getActivity());
        offersDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        offersDialog.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout progressView = offersDialog.findViewById(R.id.dialog_progressbar_view);
        TextView title = offersDialog.findViewById(R.id.offers_new_title_textView);
        title.setText(getString(R.string.msg_offer_title_gift));
        final EditText offerEditText = offersDialog.findViewById(R.id.editTxt_offer);
        final TextInputLayout offerInputLayout = offersDialog.findViewById(R.id.offer_TextInputLayout);
        offerInputLayout.setHint(getString(R.string.add_gift_card_code));
        final TextView offerButton = offersDialog.findViewById(R.id.btn_offer);
        offerButton.setText(getString(R.string.offer_button_gift));
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("CarPg-showGiftCouponDialog-tv_proceed_button");
                // The code is trimmed, so input made only of whitespace counts as empty.
                String offer = offerEditText.getText().toString().trim();
                // The empty check runs first, then connectivity, and only then is a request sent.
                // Each failed check shows its message in the error span colour.
                if (offer.isEmpty()) {
                    offerInputLayout.setErrorEnabled(true);
                    SpannableString spn = new SpannableString(getString(R.string.offer_empty_gift));
                    spn.setSpan(new ErrorSpan(AppConfigHolder.errorTextColor), 0, spn.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offerInputLayout.setError(spn);
                } else if (!networkUtil.isConnected()) {
                    offerInputLayout.setErrorEnabled(true);
                    SpannableString spn = new SpannableString(getString(R.string.internet_unavailble));
                    spn.setSpan(new ErrorSpan(AppConfigHolder.errorTextColor), 0, spn.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offerInputLayout.setError(spn);
                } else {
                    offerInputLayout.setErrorEnabled(false);
                    offerInputLayout.setError("");
                    // While the request runs, the button is hidden and the field is disabled so
                    // the same code cannot be submitted twice.
                    progressView.setVisibility(View.VISIBLE);
                    offerButton.setVisibility(View.GONE);
                    offerEditText.setEnabled(false);
                    Bundle bundle = new Bundle();
                    // The apply action and the entered code are passed to OrderDetailsTask in the
                    // bundle.
                    bundle.putSerializable("TAG", getString(R.string.tag_apply));
                    bundle.putString(getString(R.string.tag_code), offer);
                    OrderDetailsTask getOrderDetails = new OrderDetailsTask(-1, null,
                            getActivity().getApplicationContext(), bundle,
                            new OnTaskCompleteListener() {
                                @Override
                                public void onTaskCompleted(Object response) {
                                    // On success the order details are asked for again before the
                                    // dialog is dismissed.
                                    openListPage();
                                    if (offersDialog != null) {
                                        offersDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onTaskFailed(Object response) {
                                    // response must not be null, because toString is called on it.
                                    // A non-empty message is shown and the dialog stays open. An
                                    // empty one just closes the dialog.
                                    if (!TextUtils.isEmpty(response.toString())) {
                                        String errorMsg = response.toString();
                                        if (!TextUtils.isEmpty(errorMsg)) {
                                            SpannableString spn = new SpannableString(errorMsg);
                                            spn.setSpan(new ErrorSpan(AppConfigHolder.errorTextColor), 0, spn.length(),
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            offerInputLayout.setError(spn);
                                            offerInputLayout.setErrorEnabled(true);
                                        }
                                    } else {
                                        if (offersDialog != null) {
                                            offersDialog.dismiss();
                                        }
                                    }
                                    // The controls are restored after any failure, so the user can
                                    // correct the code and retry.
                                    progressView.setVisibility(View.GONE);
                                    offerButton.setVisibility(View.VISIBLE);
                                    offerEditText.setEnabled(true);
                                }
                            });
                    getOrderDetails.start();
                }
            }
        });
        offersDialog.show();
    }
    AnalyticsTracker analyticsTracker;


    private void loadCartData() {
        DebugLogger.log("CardRelatedData", "CardRelatedData ");
        new GetConfigHandler(activity, getString(R.string.cart), new JSONObject()).sendRequest()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object o) {
                onConfigLoaded((ConfigModel) o);
            }

            public void onConfigLoaded(ConfigModel configModel) {
                // The callback can arrive after the fragment is detached. getString and the view
                // lookups below need an attached fragment, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                CartFragment.this.displayCart();


                // This stays an empty object when object3 is not a JSONObject. In that case the
                // title lookup for integrations further down never finds a key.
                JSONObject jsonObject = new JSONObject();

                // a non-JSON object3 skips the summary and review setup
                if (configModel.object3 instanceof JSONObject) {
                    jsonObject = (JSONObject) configModel.object3;

                    try {

                        DebugLogger.log("CardRelatedData", "CardRelatedData " + jsonObject);

                        // isRefreshing holds the coupon flag and isLoading holds the gift card
                        // flag. Before parsing, the coupon row defaults to on and the gift card
                        // row to off, so a missing key keeps those defaults.
                        isLoading = false;
                        isRefreshing = true;
                        // A bad flag value is swallowed here. Whichever flags were read before the
                        // failure are kept, and the rest keep their defaults.
                        try {

                            if (jsonObject.has(getString(R.string.has_discount_coupon))) {
                                isRefreshing = jsonObject.getBoolean(getString(R.string.has_discount_coupon));
                            }

                            if (jsonObject.has(getString(R.string.has_gift_card))) {
                                isLoading = jsonObject.getBoolean(getString(R.string.has_gift_card));
                            }

                        } catch (Exception e) {

                        }

                        // When both flags are false the discount section is left as it was.
                        // Turning off either flag also hides the shared divider.
                        if (isRefreshing || isLoading) {
                            RelativeLayout summary_discount_relativeLayout = footerView.findViewById(R.id.summary_discount_relativeLayout);
                            messageView = footerView.findViewById(R.id.offers_divider);
                            summary_discount_relativeLayout.setVisibility(View.VISIBLE);
                            refreshCouponUi();

                            // Gift card and coupon rows are set independently. Both can be
                            // visible, but the divider stays visible only when both are on.
                            if (isLoading) {
                                giftCardLayout.setVisibility(View.VISIBLE);
                            } else {
                                giftCardLayout.setVisibility(View.GONE);
                                messageView.setVisibility(View.GONE);
                            }

                            if (isRefreshing) {
                                couponCodeLayout.setVisibility(View.VISIBLE);
                            } else {
                                couponCodeLayout.setVisibility(View.GONE);
                                messageView.setVisibility(View.GONE);
                            }
                        }

                        if(jsonObject.has("restricted_action_ids")){

                            String  arrayString = jsonObject.getString("restricted_action_ids");

                            // The ids are stored as a string that holds a JSON array, so they are
                            // parsed a second time. An empty array leaves appliedCodes untouched,
                            // including any list from an earlier load.
                            JSONArray jsonArray = new JSONArray(arrayString );

                            if (jsonArray.length() > 0) {
                                appliedCodes = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    appliedCodes.add(jsonArray.getString(i));
                                }
                            }
                        }

                        // isNull is true both for a missing key and for an explicit null, so
                        // either one skips the metafield identifier setup.
                        if (!jsonObject.isNull("reviews")) {
                            cartJson = jsonObject.getJSONObject("reviews");
                            if (cartJson != null) {
                                ArrayList listHorizontal1 = new ArrayList<>();
                                listHorizontal1.add(cartJson);
                                metafieldIdentifiers = ShareHelper.getMetafieldIdentifiers(listHorizontal1);
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                // A null object2 leaves the integrations container in whatever state it already
                // had. Only a present but empty list hides it.
                if (configModel.object2 != null) {
                    integrations2 = (ArrayList<IntegrationsModel>) configModel.object2;

                    if (integrations2 != null && integrations2.size() > 0) {
                        if (jsonObject.has(CartFragment.this.getString(R.string.title))) {
                            try {
                                CartFragment.this.integrationDetailsText.setText(jsonObject.getString(CartFragment.this.getString(R.string.title)));
                            } catch (JSONException jSONException2) {
                                jSONException2.printStackTrace();
                            }
                            CartFragment.this.integrationDetailsText.setVisibility(View.VISIBLE);
                        }
                        CartFragment.this.integrationsContainer.setVisibility(View.VISIBLE);
                        buildIntegrationForms();
                    } else {
                        CartFragment.this.integrationsContainer.setVisibility(View.GONE);
                    }

                }


                if (configModel.object1 != null) {
                    crossSellItems = (ArrayList<IntegrationsModel>) configModel.object1;

                    if (crossSellItems != null && crossSellItems.size() > 0) {
                        CartFragment.this.crossSellContainer.setVisibility(View.VISIBLE);
                        renderIntegrations();

                    } else {
                        CartFragment.this.crossSellContainer.setVisibility(View.GONE);
                    }

                } else if (crossSellItems != null) {
                    crossSellItems.clear();
                    CartFragment.this.crossSellContainer.setVisibility(View.GONE);
                }

                if (configModel.object4 != null) {
                    bottomIntegrations = (ArrayList<IntegrationsModel>) configModel.object4;

                    if (bottomIntegrations != null && bottomIntegrations.size() > 0) {
                        CartFragment.this.cartContainer.setVisibility(View.VISIBLE);
                        buildWebViewIntegrations();

                    } else {
                        CartFragment.this.cartContainer.setVisibility(View.GONE);
                    }

                } else if (bottomIntegrations != null) {
                    bottomIntegrations.clear();
                    CartFragment.this.cartContainer.setVisibility(View.GONE);
                }


            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });

    }


    private void displayCart() {
        cartItems = getCartItems();
        // getCartItems always returns a list, never null, so the clear in the else branch runs on
        // an empty list.
        if (cartItems != null && cartItems.size() > 0) {
            cartAdapter = new CartAdapter();
            recyclerView.setAdapter(cartAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            displayOrderDetails();
            restoreRecyclerState();
        } else {
            showEmptyCartView();

            // Only an empty cart reaches this point. When the discount manager is enabled, the
            // local discount is reapplied with true.
            if (DiscountManager.getInstance() != null && DiscountManager.getInstance().enabled) {
                applyLocalDiscount(true);
            }

            try {
                cartItems.clear();
                if (cartAdapter != null) {
                    cartAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the cart items shown on this page (all but hidden-price items of a script type).
     *
     * @return filtered list of cart items
     */
    public ArrayList<ShoppingCartItem> getCartItems() {
        // Items of a type given by a web integration with a hidden price (priced apart at
        // checkout) are left out of this page; the shop's products carry its product type.
        ArrayList<ShoppingCartItem> shoppingCartItems = cartHelper.getShoppingCartItems();
        ArrayList<ShoppingCartItem> filteredKitList = new ArrayList<>();

        for (int i = 0; i < shoppingCartItems.size(); i++) {
            if (shoppingCartItems.get(i).getProduct().getProduct_type() == null || shoppingCartItems.get(i).getProduct().getHiddenProductPrice() == null) {
                filteredKitList.add(shoppingCartItems.get(i));
            }
        }

        return filteredKitList;
    }

    public void onCartChanged() {
        sendCartAnalytics();
    }


    private void sendCartAnalytics() {
        try {
            JSONObject jsonObject = new JSONObject();
            String featureName = getString(R.string.tag_analytics_cart);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), featureName);
            jsonObject.put(getString(R.string.tag_analytics_action),
                    getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macrosMap = new HashMap<>();
            macrosMap.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            AnalyticsTracker.trackEvent(macrosMap, jsonObject);
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(getActivity(), e,
                    AppConfigHolder.appConfig.getApp_id(), "", getClass().getSimpleName());
            errorReportTask.execute();

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        AnalyticsLogger.log("CarPg-onPause");
        saveRecyclerState();
        isFragmentVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.log("CarPg-onResume");
        // Clears the pending menu selection once the cart feature it pointed to has been shown.
        if (MainMenuTypeThree.menuPositionSet && MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_cart))) {
            MainMenuTypeThree.selectedFeatureId = "";
        }
        isCartEmpty = false;
        DebugLogger.log("onResume", "onFragmentVisisble...1." + cartType + "..." + isFragmentVisible);
        isCartRequestPending = false;
        // cartType must be set before resume. Only the primary cart refreshes here, and it passes
        // true only when bindAdapterOnLoad is set and the stored currency code differs, ignoring
        // case, from the selected currency.
        if (cartType.equals("primary")) {
            if (bindAdapterOnLoad && !preferences.getString(getContext().getString(R.string.tag_earlier_selected_currency), "")
                    .equalsIgnoreCase(AppConfigHolder.appConfig.getSelectedCurrency().getCurrency_code()))
                onFragmentVisible(true);
            else
                onFragmentVisible(false);
        }


        Bundle args = new Bundle();
        args.putString("TAG", getResources().getString(R.string.cart_order_details));
        // Requests the order details on every resume, so the totals are fetched again each time
        // the page returns to the foreground.
        navigateTo(34, args);
    }


    private void displayOrderDetails() {
        AnalyticsLogger.log("CarPg-displayOrderDetails");
        // An empty or null order detail list returns before updateTotals. In that case
        // paymentAmount and the item count keep their earlier values.
        if (this.orderDetailsItems == null || this.orderDetailsItems.size() == 0) {
            return;
        }
        itemsContainer = footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        itemsContainer.removeAllViews();
        paymentAmount = 0;
        for (int i = 0; i < this.orderDetailsItems.size(); i++) {
            OrderDetailsItemModel itemModel = this.orderDetailsItems.get(i);
            View view = this.inflater.inflate(R.layout.order_details_item, null);
            TextView itemTextView = view.findViewById(R.id.order_details_item_name_textview);
            TextView itemValueText = view.findViewById(R.id.order_details_item_value_textview);
            String itemName = itemModel.getName();
            float itemValue = itemModel.getAmount();
            itemTextView.setText(itemName);


            // The free label needs an exact name match, ignoring case, and an amount of exactly
            // zero. Any other shipping amount is formatted as a price.
            if (itemName.equalsIgnoreCase(getString(R.string.shipping_charges)) && itemValue == 0) {
                itemValueText.setText(getString(R.string.label_free));
                itemValueText.setTextColor(getResources().getColor(R.color.green));
            } else {
                if (AppConfigHolder.useCurrencySymbol()) {
                    if (itemName.equals(getString(R.string.discount))) {
                        itemValueText.setText(priceFormatter.formatPrice(String.valueOf(itemModel.getAmount()), "cart.subtotal"));
                    } else {
                        itemValueText.setText(priceFormatter.formatPrice(String.valueOf(itemModel.getAmount()), "cart.subtotal"));
                    }


                } else {
                    itemValueText.setText(priceFormatter.formatPrice(String.valueOf(itemModel.getAmount())));

                }

            }

            // Each row adds or subtracts its amount. For example, a subtotal of 50 with isAdd,
            // shipping of 5 with isAdd and a discount of 10 without isAdd give 50 + 5 - 10 = 45.
            if (itemModel.isAdd()) {
                paymentAmount = paymentAmount + itemModel.getAmount();
            } else {
                paymentAmount = paymentAmount - itemModel.getAmount();
            }

            itemsContainer.addView(view);
        }
        TextView cartTotal = footerView.findViewById(R.id.txt_edit_total_value);
        cartTotal.setText(priceFormatter.formatPrice(String.valueOf(paymentAmount), "cart.total"));
        updateTotals();
    }



    private void openListPage() {
        Bundle intent = new Bundle();
        intent.putString("TAG", getResources().getString(R.string.list));
        navigateTo(27, intent);
    }

    private void updateTotals() {
        // This is recomputed from scratch on every call, so removing the last selling plan item
        // lets the gift card row come back.
        clearCheckoutPending = false;
        TextView itemCountText = this.rootView.findViewById(R.id.txtview_item_count);
        TextView totalText = this.rootView.findViewById(R.id.txtview_total);
        int itemCountVal = 0;
        for (int i = 0; i < this.cartItems.size(); i++) {
            // The count sums quantities, not rows. Two rows with quantities 3 and 1 show 4 items.
            itemCountVal += this.cartItems.get(i).getQuantity();
            // Any one item with a non-empty selling plan id hides the gift card row and divider
            // for the whole cart.
            if ((this.cartItems.get(i).getSelling_plan_id() != null) && !this.cartItems.get(i).getSelling_plan_id().isEmpty()) {
                clearCheckoutPending = true;
            }
        }

        if (clearCheckoutPending) {
            if (this.giftCardLayout != null) {
                giftCardLayout.setVisibility(View.GONE);
            }
            if (messageView != null) {
                messageView.setVisibility(View.GONE);
            }
        } else if(isLoading){
            if (this.giftCardLayout != null) {
                giftCardLayout.setVisibility(View.VISIBLE);
            }
            if (messageView != null) {
                messageView.setVisibility(View.VISIBLE);
            }
        }

        itemCountText.setText(String.format(activity.getString(R.string.msg_items_count), String.valueOf(itemCountVal)));
        totalText.setText(String.format(activity.getString(R.string.msg_total_tems_count), priceFormatter.formatPrice(String.valueOf(paymentAmount), "cart.total")));
        // The listener is attached only once totals exist, so checkout cannot start before the
        // price details are shown.
        checkoutButton.setOnClickListener(checkoutClickListener);
        checkoutButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.solid_style_background_color));
        RelativeLayout layout = rootView.findViewById(R.id.layout_item_rupees);
        layout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        RelativeLayout layoutPriceDetails = footerView.findViewById(R.id.layout_price_details);
        layoutPriceDetails.setVisibility(View.VISIBLE);
        RelativeLayout relativeLayoutRoot = rootView.findViewById(R.id.layout_place_order);
        relativeLayoutRoot.setVisibility(View.VISIBLE);
        RelativeLayout emptyLayout = rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout);
        emptyLayout.setVisibility(View.GONE);
    }

    public void navigateTo(int which, Bundle object) {
        // Navigation is skipped while the fragment has no activity. The messenger is passed along
        // so results come back to this fragment.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendServiceMessage(which, object, messenger);
        }
    }


    private void handleWishlistResult(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status) {
                int id = bundle.getInt("ID");
                // An id of -1 selects the adding message; any other id selects the removal
                // message. A failed request shows nothing.
                if (id != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }
            }

        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(activity, e, ErrorConstants.errorCode, ErrorConstants.errorMessage, cartRepository.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    private void handleRecommendationsResult(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            // A bundle without a type falls back to a plain message, if one is present.
            if (bundle.containsKey(getString(R.string.type))) {
                String type = bundle.getString(getString(R.string.type));
                switch (type) {
                    case "Upsell":
                    case "CrossSell":
                    case "BoughtTogether":
                    case "Related":
                        // The integration carries the view it was rendered into, so the result is
                        // bound straight into that row.
                        View view = (View) ((IntegrationsModel) bundle.getSerializable(getString(R.string.integrations))).getDetailsObject();
                        RelativeLayout progressbar = view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                        progressbar.setVisibility(View.GONE);
                        if (status) {
                            ArrayList listHorizontal = bundle.getParcelableArrayList(getString(R.string.list));
                            RelativeLayout relativeLayout = view.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                            relativeLayout.setVisibility(View.VISIBLE);
                            RecyclerView recyclerView = view.findViewById(R.id.horizontal_scroll_products_recyclerView);
                            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                            recyclerView.setHasFixedSize(true);
                            ProductAdapter productAdapter = new ProductAdapter(activity.getApplicationContext(), listHorizontal, type,
                                    getString(R.string.tag_analytics_cart), cartJson, false);
                            recyclerView.setAdapter(productAdapter);
                            boolean shopifyMeta = true;
                            // Metafields defined by the cart config take priority. The general
                            // metafield load runs only when no such identifiers exist.
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                cartHelper2.loadMetafields(activity.getApplicationContext(), listHorizontal, null, true, false, metafieldIdentifiers, new OnTaskCompleteListener() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        if (productAdapter != null) {
                                            productAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object e) {

                                    }
                                });
                                // This stops the second load from running on the same list.
                                shopifyMeta = false;

                            }


                            if (shopifyMeta && priceFormatter.isMetafieldsEnabled()) {
                                cartHelper2.loadMetafields(activity.getApplicationContext(), listHorizontal, null, true, true, metafieldIdentifiers, new OnTaskCompleteListener() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        if (productAdapter != null) {
                                            productAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object e) {

                                    }
                                });
                            }

                            // Products are loaded into the adapter only when bindAdapterOnLoad is
                            // set.
                            if (bindAdapterOnLoad) {
                                loadProducts(listHorizontal, productAdapter);
                            }
                        } else {
                            // A failed recommendation removes its row instead of leaving an empty
                            // strip.
                            crossSellContainer.removeView(view);
                        }
                        break;
                    case "local_delivery":
                        if (status) {
                            buildIntegrationForms();
                        } else {
                            // A failed delivery lookup still rebuilds the forms while online.
                            // Offline, only the connectivity message is shown.
                            if (networkUtil.isConnected()) {
                                buildIntegrationForms();
                            } else {
                                showMessage(bundle.getString(getString(R.string.check_internet)));
                            }
                        }
                        break;
                }
            } else if (bundle.containsKey(getString(R.string.message))) {
                showMessage(bundle.getString(getString(R.string.message)));

            }

        } catch (Exception e) {

        }
    }

    private void restoreRecyclerState() {
        // The saved state is static, so it outlives this fragment instance and is shared by every
        // instance. Nothing is restored until the first pause has saved a state.
        if (sSavedState != null) {
            Parcelable listState = sSavedState.getParcelable("recycler_state");
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    private void saveRecyclerState() {
        // Each pause replaces the previous state, so only the latest scroll position is kept.
        sSavedState = new Bundle();
        Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
        sSavedState.putParcelable("recycler_state", listState);
    }

    private DotProgressBar _progressBar;

    private ArrayList<IntegrationsModel> integrations2;

    private void handleLoginResult(android.os.Message msg) {
        try {
            Bundle b = msg.getData();

            b.getBoolean("REQUEST_STATUS");
            if (b.containsKey("TAG")
                    && b.getString("TAG")
                    .equalsIgnoreCase(getString(quadetra.android.app.R.string.is_user_loged_in))) {
                boolean isUserLogedIn = b.getBoolean(getString(quadetra.android.app.R.string.is_user_loged_in));

                if (isUserLogedIn) {


                    if (networkUtil.isConnected()) {

                        _progressBar.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);


                    } else {
                        showMessage(getString(quadetra.android.app.R.string.check_internet));
                    }


                } else {


                    if (!MyApplication.getInstance().handleLogin(requireActivity())) {

                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        loginIntent.putExtra("payment_amount", paymentAmount);
                        loginIntent.putExtra(getString(quadetra.android.app.R.string.tag_analytics_macro_source_screen),
                                getString(quadetra.android.app.R.string.tag_source_screen_place_order));


                        startActivityForResult(loginIntent, 303);
                        getActivity().overridePendingTransition(quadetra.android.app.R.anim.shopify_right_in,
                                quadetra.android.app.R.anim.shopify_left_out);
                    }




                }

            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.ERROR_CATEGORY,
                    ErrorConstants.ERROR_SUBCATEGORY, getClass().getSimpleName()).execute();
        }


    }

    private void handleCouponResult(android.os.Message msg) {
        String tag;
        try {
            if (isAdded()) {

                Bundle b = msg.getData();

                boolean connectionSucceeded = b.getBoolean("REQUEST_STATUS");
                b.getBoolean("remove_coupon_code");

                if (b.containsKey("TAG")) {

                    tag = b.getString("TAG");
                    if (tag
                            .equalsIgnoreCase(getString(quadetra.android.app.R.string.coupon))) {


                        _progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);


                        if (!connectionSucceeded) {


                            showMessage(b.getString(getString(quadetra.android.app.R.string.message)));

                        }

                    } else if (tag
                            .equalsIgnoreCase(getString(quadetra.android.app.R.string.tag_details))) {


                    }

                }


            } else {

                _progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);

            }
            ensureSavedBundle();


        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.ERROR_CATEGORY,
                    ErrorConstants.ERROR_SUBCATEGORY, getClass().getSimpleName()).execute();
        }

    }

    private void handleOrderDetailsResult(android.os.Message msg) {
        if (isAdded()) {
            try {

                Bundle b = msg.getData();
                boolean connectionSucceeded = b.getBoolean("REQUEST_STATUS");
                recyclerView.setVisibility(View.VISIBLE);
                if (connectionSucceeded && b.containsKey(getString(quadetra.android.app.R.string.cart_order_details))) {
                    b.getBoolean(getString(quadetra.android.app.R.string.cart_order_details));
                    openListPage();


                }

            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e,
                        ErrorConstants.ERROR_CATEGORY,
                        ErrorConstants.ERROR_SUBCATEGORY, getClass().getSimpleName()).execute();
            }
        }
    }

    public void buildIntegrationForms() {
        integrationsContainer.removeAllViews();
        try {
            for(int i = 0; i < integrations2.size(); i++) {
                try {
                final IntegrationsModel integration = integrations2.get(i);
                String type = integration.getType();
                View view = null;
                switch (type) {
                    case "note":
                        view = inflater.inflate(R.layout.ui_material_midtext, null);
                        final EditText mNoteMidTextEditText = (EditText) view.findViewById(R.id.ui_Material_midText_EditText);
                        final TextInputLayout mNoteMidTextInputLayout = (TextInputLayout) view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        mNoteMidTextEditText.setHint(integration.getLabel());
                        mNoteMidTextEditText.setText(integration.getValue());

                        mNoteMidTextEditText.addTextChangedListener(new TextWatcher() {
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (!TextUtils.isEmpty(mNoteMidTextInputLayout.getError())) {
                                    mNoteMidTextInputLayout.setErrorEnabled(false);
                                    mNoteMidTextInputLayout.setError(null);
                                }
                                integration.setValue(s.toString());
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void afterTextChanged(Editable s) {
                            }
                        });

                        // Let the focused field scroll itself instead of its scrolling parent
                        mNoteMidTextEditText.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent motionEvent) {
                                if (mNoteMidTextEditText.hasFocus()) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                                        case MotionEvent.ACTION_SCROLL:
                                            v.getParent().requestDisallowInterceptTouchEvent(false);
                                            return true;
                                    }
                                }
                                return false;
                            }
                        });
                        break;

                    case "text":
                        view = new TextView(activity);
                        LinearLayout.LayoutParams layoutParamsMidText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParamsMidText.setMargins((int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10));
                        view.setLayoutParams(layoutParamsMidText);

                        ((TextView) view).setText(Html.fromHtml(integration.getLabel()));


                        final int lines = (Integer) integration.getDetailsObject();
                        if(lines > 0) {
                            applyExpandableText(((TextView) view), lines, getString(R.string.view_more), integration.getLabel(), lines);
                        }

                        break;
                    case "checkbox":
                        view = inflater.inflate(R.layout.ui_checkbox, null);

                        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.ui_checkbox);
                        final TextView checkBoxTextView = (TextView) view.findViewById(R.id.ui_checkbox_textView);
                        final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.ui_checkbox_relative);
                        checkBoxTextView.setText(Html.fromHtml(integration.getLabel()));


                        checkBoxTextView.setMovementMethod(LinkMovementMethod.getInstance());

                        if (!TextUtils.isEmpty(integration.getValue())) {
                            checkBox.setChecked(true);
                        }

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                if (isChecked) {

                                    if (!TextUtils.isEmpty(integration.getDefault_values())) {
                                        integration.setValue(integration.getDefault_values());
                                        orderAttributes.put(integration.getId(), integration.getDefault_values());
                                    } else {


                                        if (orderAttributes.containsKey(integration.getId())) {
                                            orderAttributes.remove(integration.getId());
                                        }
                                        integration.setValue("DO_NOT_TRACK");

                                    }


                                } else {

                                    if (orderAttributes.containsKey(integration.getId())) {
                                        orderAttributes.remove(integration.getId());
                                    }

                                    integration.setValue("");

                                }
                            }
                        });


                        checkBoxTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkBox.setChecked(!checkBox.isChecked());
                            }
                        });
                        break;

                    case "local_delivery":
                        view = buildLocalDeliveryView(integration);
                        break;
                } if (view != null) {
                    view.setTag(integration);
                    integrationsContainer.addView(view);
                }
                } catch (Exception e) {
                    String string = e.getMessage();
                }
            }
        } catch (Exception e) {
            String string = e.getMessage();
        }

    }

    public void buildWebViewIntegrations() {
        try {
            if (!isFragmentVisible && bottomIntegrations != null && bottomIntegrations.size() > 0) {
                defaultContainer.removeAllViews();
                cartContainer.removeAllViews();
                aboveItemsIntegrationContainer.removeAllViews();
                isFragmentVisible = true;
                for (int i = 0; i < bottomIntegrations.size(); i++) {
                    final IntegrationsModel integration = bottomIntegrations.get(i);

                    View view = null;
                    String type = integration.getType();
                    switch (type) {
                        case "webview":
                            view = inflater.inflate(R.layout.webview_integrations, null);

                            final DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.webview_1_progressBar);
                            final WebView integrationWebView = view.findViewById(R.id.webview_1_webview);
                            progressBar.setVisibility(View.GONE);
                            integrationWebView.setWebViewClient(new WebViewClient());
                            integrationWebView.getSettings().setJavaScriptEnabled(true);
                            integrationWebView.getSettings().setDomStorageEnabled(true);
                            integrationWebView.addJavascriptInterface(new CartJsBridge(getContext()), "AndroidBridge");
                            // Cached page content is stored per integration id and version
                            final String key = "cart_webviews";
                            final String integrationId = !TextUtils.isEmpty(integration.getIntegration_id()) ? integration.getIntegration_id() : "";
                            final String version = !TextUtils.isEmpty(integration.getVersion()) ? integration.getVersion() : "";
                            final String webViewData = !TextUtils.isEmpty(integration.getIntegration_id()) ? preferences.getString(key + "" + integrationId + version, "") : "";
                            final String url = integration.getValue();
                            if (TextUtils.isEmpty(webViewData)) {
                                integrationWebView.loadUrl(url);
                            } else {
                                integrationWebView.loadDataWithBaseURL(url, webViewData, "text/html; charset=UTF-8", null, null);
                            }

                            final ArrayList<ObserverModel> observerModels = integration.getObserverModelArrayList();
                            JSONObject jsonObject = new JSONObject();

                            integration.setDetailsObject(view);
                            if (observerModels != null && observerModels.size() > 0 && !integrations.contains(integration)) {

                                integrations.add(integration);
                            }
                            if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) &&
                                    appliedCodes.contains(integration.getIntegration_id())) {
                                checkoutButton.setVisibility(View.GONE);
                                integrationLoadStatus.put(integration.getIntegration_id(), false);
                            }
                            integrationWebView.setWebViewClient(new WebViewClient() {

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return false;
                                }

                                @Override
                                public void onPageFinished(WebView view, final String url) {


                                    integrationWebView.setVisibility(View.VISIBLE);


                                    sendEvent("onload");
                                    if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) &&
                                            appliedCodes.contains(integration.getIntegration_id())) {
                                        integrationLoadStatus.put(integration.getIntegration_id(), true);
                                        updateCheckoutButton();
                                    }
                                }
                            });
                            integrationWebView.setWebChromeClient(new WebChromeClient());

                            break;
                    }
                    if (view != null) {
                        if (integration.getPosition().equalsIgnoreCase("above_total_view")) {
                            view.setTag(integration);
                            cartContainer.setVisibility(View.VISIBLE);
                            cartContainer.addView(view);
                        } else if (integration.getPosition().equalsIgnoreCase("above_line_items")) {
                            view.setTag(integration);
                            aboveItemsIntegrationContainer.setVisibility(View.VISIBLE);
                            aboveItemsIntegrationContainer.addView(view);
                        } else {
                            view.setTag(integration);
                            defaultContainer.setVisibility(View.VISIBLE);
                            defaultContainer.addView(view);
                        }
                    }
                }
            }
        } catch (Exception e) {
            String string = e.getMessage();
        }

    }

    private void loadProducts(ArrayList<ProductModel> cartProducts, ProductAdapter productsAdapter) {
        cartHelper2.fetchProducts(activity.getApplicationContext(), cartProducts, "",null ,true, true, new OnTaskCompleteListener() {

            @Override
            public void onTaskCompleted(Object response) {
                if (productsAdapter != null) {
                    productsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object response) {

            }
        });
    }

    public void renderIntegrations() {
        crossSellContainer.removeAllViews();
        String id = "";
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (!TextUtils.isEmpty(id)) {
                    id = id + ",";
                }
                id = id + cartItems.get(i).getProduct().getProduct_id();
            }
        }
        if (!TextUtils.isEmpty(id)) {
            try {
                for (int i = 0; i < crossSellItems.size(); i++) {
                    IntegrationsModel item = crossSellItems.get(i);
                    String type = item.getType();
                    View inflatedLayout = null;
                    int selection = -1;
                    switch (type) {
                        case "Upsell":
                            selection = 0;
                            break;
                        case "CrossSell":
                            selection = 1;
                            break;
                        case "BoughtTogether":
                            selection = 2;
                            break;
                        case "Related":
                            selection = 3;
                            break;
                        case "hooks":
                            selection = 4;
                            break;
                        case "webview":
                            selection = 5;
                            break;
                        case "nosto":
                            selection = 6;
                            break;
                    }
                    switch (selection) {
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            inflatedLayout = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView header = (TextView) inflatedLayout.findViewById(R.id.horizontal_scroll_products_textView);
                            header.setText(item.getLabel());
                            if (AppConfigHolder.LimespotConfig.enabled) {
                                long nowMillSeconds = System.currentTimeMillis();
                                long expireDate = preferences.getLong("LIMESPOTEXPIRE_DATE", 0L);
                                boolean isExpired = nowMillSeconds >= expireDate;
                                if ((TextUtils.isEmpty(AppConfigHolder.LimespotConfig.apiKey)) || isExpired) {
                                    isExpired = true;
                                } else {
                                    isExpired = false;
                                }
                                if (isExpired) {
                                    if (!AppConfigHolder.LimespotConfig.fetching) {
                                        AppConfigHolder.LimespotConfig.fetching = true;
                                        new LimespotFetcher(getContext()).fetch()
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.newThread())
                                                .subscribe(new Observer<Bundle>() {
                                                    @Override
                                                    public void onNext(Bundle data) {
                                                        AppConfigHolder.LimespotConfig.fetching = false;
                                                        Intent myIntent = new Intent("limespot_apicall_broadcast");
                                                        LocalBroadcastManager.getInstance(CartFragment.this.getContext())
                                                                .sendBroadcast(myIntent);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        AppConfigHolder.LimespotConfig.fetching = false;
                                                    }

                                                    @Override
                                                    public void onComplete() {
                                                    }

                                                    @Override
                                                    public void onSubscribe(Disposable disposable) {
                                                    }
                                                });
                                    }
                                } else {
                                    Bundle data = new Bundle();
                                    data.putString("TAG", "LIMESPOT");
                                    data.putString(getString(R.string.type), item.getType());
                                    data.putString("ID", id);
                                    data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                                    data.putSerializable(getResources().getString(R.string.integrations), item);
                                    item.setDetailsObject(inflatedLayout);
                                    navigateTo(59, data);
                                }
                            }
                        }
                        break;
                        case 5: {
                            inflatedLayout = inflater.inflate(R.layout.webview_integrations, null);
                            final DotProgressBar progressBar = (DotProgressBar) inflatedLayout.findViewById(R.id.webview_1_progressBar);
                            WebView webView = (WebView) inflatedLayout.findViewById(R.id.webview_1_webview);
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            webView.setWebViewClient(new WebViewClient());
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            webView.addJavascriptInterface(new CartJsBridge(getContext()), "AndroidBridge");
                            ArrayList<ObserverModel> observerModelArrayList = item.getObserverModelArrayList();
                            webView.loadUrl(item.getValue());
                            item.setDetailsObject(inflatedLayout);
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0 && !integrations.contains(item)) {
                                integrations.add(item);
                            }
                            if (appliedCodes != null && appliedCodes.size() > 0
                                    && !TextUtils.isEmpty(item.getIntegration_id())
                                    && appliedCodes.contains(item.getIntegration_id())) {
                                checkoutButton.setVisibility(View.GONE);
                                integrationLoadStatus.put(item.getIntegration_id(), false);
                            }
                            final IntegrationsModel finalItem = item;
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    //Send webview event
                                    sendEvent("onload");
                                    if (appliedCodes != null && appliedCodes.size() > 0
                                            && !TextUtils.isEmpty(finalItem.getIntegration_id())
                                            && appliedCodes.contains(finalItem.getIntegration_id())) {
                                        integrationLoadStatus.put(finalItem.getIntegration_id(), true);
                                        updateCheckoutButton();
                                    }
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return false;
                                }
                            });
                        }
                        break;
                        case 6: {
                            inflatedLayout = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView header = (TextView) inflatedLayout.findViewById(R.id.horizontal_scroll_products_textView);
                            header.setText(item.getLabel());
                            RelativeLayout logoLayout = (RelativeLayout) inflatedLayout.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            ImageView logo = (ImageView) inflatedLayout.findViewById(R.id.horizontal_scroll_products_imageView);
                            item.setDetailsObject(inflatedLayout);
                            String productId = "";
                            if (cartItems.size() > 0) {
                                productId = cartItems.get(0).getProduct().getProduct_id();
                            }
                            final View finalInflatedLayout = inflatedLayout;
                            new RelatedProducts(activity.getApplicationContext(), new Bundle(), "", productId, item.getExtra_details(), item.getValue())
                                    .fetchRelatedProducts()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<ArrayList<ProductModel>>() {
                                        @Override
                                        public void onNext(ArrayList<ProductModel> relatedProductModels) {
                                            if (isAdded()) {
                                                View inflatedLayout = (View) item.getDetailsObject();
                                                RelativeLayout progressLayout = (RelativeLayout) inflatedLayout.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressLayout.setVisibility(View.GONE);
                                                if (relatedProductModels != null && relatedProductModels.size() > 0) {
                                                    RelativeLayout horizontalScrollProductsRelativeLayout = (RelativeLayout) inflatedLayout.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                                    horizontalScrollProductsRelativeLayout.setVisibility(View.VISIBLE);
                                                    RecyclerView recyclerView = (RecyclerView) inflatedLayout.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                                                    recyclerView.setLayoutManager(linearLayoutManager);
                                                    recyclerView.setHasFixedSize(true);
                                                    final ProductAdapter adapter = new ProductAdapter(activity.getApplicationContext()
                                                            , relatedProductModels
                                                            , type
                                                            , getString(R.string.tag_analytics_pdp)
                                                            , cartJson
                                                            , false);
                                                    recyclerView.setAdapter(adapter);
                                                    boolean shouldCallCacheApi = true;
                                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                        cartHelper2.loadMetafields(activity.getApplicationContext(), relatedProductModels, null, true, false, metafieldIdentifiers, new OnTaskCompleteListener() {
                                                            @Override
                                                            public void onTaskCompleted(Object data) {
                                                                if (adapter != null) {
                                                                    adapter.notifyDataSetChanged();
                                                                }
                                                            }

                                                            @Override
                                                            public void onTaskFailed(Object objectOfFailure) {

                                                            }
                                                        });
                                                        shouldCallCacheApi = false;
                                                    }
                                                    if (shouldCallCacheApi) {
                                                        if (priceFormatter.isMetafieldsEnabled()) {
                                                            cartHelper2.loadMetafields(activity.getApplicationContext(), relatedProductModels, null, true, true, metafieldIdentifiers, new OnTaskCompleteListener() {
                                                                @Override
                                                                public void onTaskCompleted(Object data) {
                                                                    if (adapter != null) {
                                                                        adapter.notifyDataSetChanged();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onTaskFailed(Object objectOfFailure) {

                                                                }
                                                            });
                                                        }
                                                    }
                                                    if (bindAdapterOnLoad) {
                                                        loadProducts(relatedProductModels, adapter);
                                                    }

                                                } else {
                                                    progressLayout.setVisibility(View.GONE);
                                                    crossSellContainer.removeView(inflatedLayout);
                                                }

                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (isAdded()) {
                                                RelativeLayout progressLayout = (RelativeLayout) finalInflatedLayout.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressLayout.setVisibility(View.GONE);
                                                crossSellContainer.removeView(finalInflatedLayout);
                                            }
                                        }

                                        @Override
                                        public void onComplete() {
                                        }

                                        @Override
                                        public void onSubscribe(Disposable disposable) {
                                        }
                                    });
                        }
                        break;
                        case 4: {
                            sendIntegrationEvent(item);
                        }
                        break;
                        default: {

                        }
                    }
                    if (inflatedLayout != null) {
                        inflatedLayout.setTag(item);
                        crossSellContainer.addView(inflatedLayout);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    private void sendIntegrationEvent(final IntegrationsModel item) {
        try {
            JSONObject customerJson = cartHelper2.getDefaultRequirements(activity.getApplicationContext(), (AddressModel) null);
            try {
                customerJson.put("screen", "cart");
                customerJson.put("event", item.getEvent());
                customerJson.put("is_webview", isWebView);
                customerJson.put("cart", cartHelper2.getCartJson(activity.getApplicationContext(), cartItems, integrations2, orderAttributes));
            } catch (Exception e) {
            }
            if (appliedCodes != null && appliedCodes.size() > 0
                    && !TextUtils.isEmpty(item.getIntegration_id())
                    && appliedCodes.contains(item.getIntegration_id())) {
                checkoutButton.setVisibility(View.GONE);
                integrationLoadStatus.put(item.getIntegration_id(), false);
            }
            if (!TextUtils.isEmpty(item.getEvent()) && item.getEvent().equalsIgnoreCase("onload")) {
                if (item.getId().equals("POST")) {
                    new IntegrationRequest(item.getValue(), customerJson).execute()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<JSONObject>() {
                                @Override
                                public void onNext(JSONObject responseJson) {
                                    if (appliedCodes != null && appliedCodes.size() > 0
                                            && !TextUtils.isEmpty(item.getIntegration_id())
                                            && appliedCodes.contains(item.getIntegration_id())) {
                                        integrationLoadStatus.put(item.getIntegration_id(), true);
                                        updateCheckoutButton();
                                    }
                                    boolean shouldAdd = true;
                                    try {
                                        JSONArray actions = responseJson.getJSONArray("actions");
                                        if (actions != null && actions.length() > 0) {
                                            JSONObject action = actions.getJSONObject(0);
                                            String hook_id = action.getString("call");
                                            if (hook_id.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                                JSONObject params = action.getJSONObject("params");
                                                String url = params.getString("url");
                                                if (params != null && !TextUtils.isEmpty(url)) {
                                                    shouldAdd = true;
                                                    hooks.put(hook_id, params.toString());
                                                } else {
                                                    shouldAdd = false;
                                                }
                                                ArrayList<ObserverModel> observerModelArrayList = item.getObserverModelArrayList();
                                                if (shouldAdd) {
                                                    if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                                        if (!integrations.contains(item)) {
                                                            integrations.add(item);
                                                        }
                                                    }
                                                }
                                            } else {
                                                shouldAdd = false;
                                            }
                                        } else {
                                            shouldAdd = false;
                                        }
                                        if (!shouldAdd) {
                                            if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                hooks.remove("setCheckoutBehaviourWithAddress");
                                                integrations.remove(item);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (appliedCodes != null && appliedCodes.size() > 0
                                            && !TextUtils.isEmpty(item.getIntegration_id())) {
                                        if (appliedCodes.contains(item.getIntegration_id()) && !item.isRequired()) {
                                            checkoutButton.setVisibility(View.VISIBLE);
                                        } else {
                                            if (!networkUtil.isConnected()) {
                                                showMessage(getString(R.string.check_internet));
                                            }
                                        }
                                    }
                                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        hooks.remove("setCheckoutBehaviourWithAddress");
                                        integrations.remove(item);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onSubscribe(Disposable disposable) {
                                }
                            });
                }
            }
        } catch (Exception ex) {

        }
    }

    private static final int REQ_CHECKOUT_LOGIN = 201;
    private static final int REQ_PAYMENT_CONTAINER = 301;
    private static final int REQ_BUY_NOW_LOGIN = 304;
    /**
     * Reset to false while binding any row whose available quantity is -1, meaning there is no
     * inventory limit.
     */
    private boolean editable=false;
    private boolean cartValidationFailed;
    private String cartValid;

    private boolean hasQuantityLimit;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            saveStateToBundle();
            ensureSavedBundle();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.DEFAULT_CATEGORY, ErrorConstants.DEFAULT_SEVERITY, getClass().getSimpleName()).execute();
        }
    }

    private void saveStateToBundle() {
        if (savedArgs == null) {
            savedArgs = new Bundle();
        }
        // The save key is "isFromPlaceOrder" even though it holds the editable flag; restore code
        // must read the same key.
        savedArgs.putBoolean("isFromPlaceOrder", editable);
        savedArgs.putSerializable("Synclist", cartItems);
    }

    private void ensureSavedBundle() {
        try {
            if (savedArgs == null) {
                savedArgs = new Bundle();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.DEFAULT_CATEGORY, ErrorConstants.DEFAULT_SEVERITY, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces any args built earlier with the restored state, which may be null on a first
        // launch.
        this.savedArgs = savedInstanceState;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A failed validation should only force quantity-checked items out of stock while the user
        // stays on this screen; leaving the screen clears it.
        cartValidationFailed = false;
    }

    private View buildLocalDeliveryView(final IntegrationsModel integration) {

        View view = inflater.inflate(R.layout.cart_local_delivery, null);
        final CartLocalDeliveryModel details = (CartLocalDeliveryModel) integration.getDetailsObject();
        final EditText deliveryDateEditText = (EditText) view.findViewById(R.id.ui_datepicker_btn);
        final EditText deliveryTimeEditText = (EditText) view.findViewById(R.id.ui_timepicker_btn);
        final TextInputLayout datepickerTextInput = (TextInputLayout) view.findViewById(R.id.ui_datepicker_textinput);
        final TextInputLayout timePickerTextInput = (TextInputLayout) view.findViewById(R.id.ui_timePicker_textinput);
        final DotProgressBar subProgressBar = (DotProgressBar) view.findViewById(R.id.ui_timepicker_btn_progress);

        final String displayDate = details.getSelected_display_date();
        if (!TextUtils.isEmpty(displayDate))
            deliveryDateEditText.setText(displayDate);

        deliveryDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar currentCalendar = Calendar.getInstance();
                int deliveryYear = currentCalendar.get(Calendar.YEAR);
                int deliveryMonth = currentCalendar.get(Calendar.MONTH);
                int deliveryDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

                // Preselect the previously chosen date, stored as year/month/day
                if (!TextUtils.isEmpty(displayDate)) {
                    // A malformed stored date falls back to today instead of failing the click.
                    try {
                        String[] dateSplit = displayDate.split("/");

                        if (dateSplit.length == 3) {
                            deliveryYear = Integer.parseInt(dateSplit[0]);
                            // Stored months are 1-based but the picker's months are 0-based. For
                            // example, "2024/3/9" opens on month index 2.
                            deliveryMonth = Integer.parseInt(dateSplit[1]) - 1;
                            deliveryDay = Integer.parseInt(dateSplit[2]);
                        }

                    } catch (Exception e) {

                    }

                }

                DatePickerDialog mDatePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        Calendar cal = new GregorianCalendar(new Locale("en"));
                        cal.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
                        final String month_name = new SimpleDateFormat("MMM", Locale.ENGLISH).format(cal.getTime()).toString();

                        // Same year/month/day format that the preselect parsing above splits on
                        // "/".
                        String displayDate = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;

                        String deliveryDisplayDate = details.getSelected_display_date();

                        // Picking the same date again is a no-op, so the chosen time and time list
                        // survive.
                        if (TextUtils.isEmpty(deliveryDisplayDate) || !deliveryDisplayDate.equals(displayDate)) {

                            String selectedDate = new SimpleDateFormat("EEE", Locale.ENGLISH).format(cal.getTime()) + " " +
                                           month_name + " " + dayOfMonth + " " + year + " ";
                            deliveryDateEditText.setText(displayDate);
                            details.setSelected_date(selectedDate);
                            details.setSelected_display_date(displayDate);
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.cart));
                            data.putString(getString(R.string.type), "local_delivery");
                            data.putSerializable("local_delivery", integration);
                            // Requests the time slots for the new date; the time field stays
                            // disabled with a spinner until they arrive.
                            navigateTo(59, data);
                            subProgressBar.setVisibility(View.VISIBLE);
                            deliveryTimeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            deliveryTimeEditText.setText(getString(R.string.select_time_text));
                            deliveryTimeEditText.setEnabled(false);
                            // A new date invalidates the old time, so the time, its order
                            // attribute, the integration value and the cached time list are all
                            // cleared. This stops a stale slot from being submitted.
                            details.setSelected_time("");

                            if (orderAttributes.containsKey(integration.getId())) {
                                orderAttributes.remove(integration.getId());
                            }

                            integration.setValue("");
                            ArrayList<String> tempList = details.getTimeListArrayList();

                            if (tempList != null && tempList.size() > 0) {
                                tempList.clear();
                            }

                        }

                    }
                }, deliveryYear, deliveryMonth, deliveryDay);
                // Subtracting a second keeps today selectable; a minimum of exactly now can make
                // the current day fail the picker's bounds check.
                mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                mDatePicker.show();
            }
        });

        final String displayTime = details.getSelected_time();
        if(!TextUtils.isEmpty(displayTime))
            deliveryTimeEditText.setText(displayTime);

        // This list is captured once when the view is built. The date handler clears that same
        // list in place rather than replacing it, so this reference sees the change.
        final ArrayList<String> timeList = details.getTimeListArrayList();

        if (timeList != null && timeList.size() > 0) {
            deliveryTimeEditText.setEnabled(true);
        } else {
            deliveryTimeEditText.setEnabled(false);
        }

        deliveryTimeEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // -1 tells the single-choice dialog that nothing is preselected.
                int selectedIdx = -1;
                if(!TextUtils.isEmpty(details.getSelected_time())) {

                    for (int i = 0; i < timeList.size(); i++) {
                        if (details.getSelected_time().equals(timeList.get(i))) {
                            selectedIdx = i;
                            break;
                        }
                    }
                }

                final CharSequence[] charSequenceTimeList = timeList.toArray(new CharSequence[timeList.size()]);

                AlertDialog.Builder builder ;
                if (Build.VERSION.SDK_INT >= 21) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);       /// apply material theme
                }
                else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setSingleChoiceItems(charSequenceTimeList, selectedIdx, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {

                        // The time shown and stored reads "X and Y", so the value becomes "<date>
                        // between X and Y".
                        String time = timeList.get(position).replace("to", "and");

                        // The stored time has already had "to" replaced, so the comparison must
                        // use the replaced text as well.
                        if(TextUtils.isEmpty(details.getSelected_time())
                                || !time.equals(details.getSelected_time())) {

                            deliveryTimeEditText.setText(time);
                            details.setSelected_time(time);
                            integration.setValue(details.getSelected_date()+" between "+time);
                            // The attribute is keyed by integration id, so there is at most one
                            // local-delivery entry per integration, and a new pick overwrites the
                            // old one.
                            orderAttributes.put(integration.getId(), details.getSelected_date()+" between "+time);

                            if(!TextUtils.isEmpty(timePickerTextInput.getError())) {
                                timePickerTextInput.setErrorEnabled(false) ;
                                timePickerTextInput.setError(null);
                                deliveryTimeEditText.setTextColor(ContextCompat.getColor(activity, R.color.black));
                            }
                        }
                        dialog.dismiss();

                    }
                });

                AlertDialog mAlertDialog = builder.create();
                mAlertDialog.show();
            }
        });

        return view;
    }

    /**
     * The original text is kept in the tag the first time only, so repeated calls never overwrite
     * it with truncated text. A lineLimit of 0 truncates to one line with a label, -1 shows the
     * full text with a "less" label, and a positive value truncates only when the text exceeds it.
     */
    public void applyExpandableText(final TextView textView, final int lineLimit, final String lineEndLabel, final String completeContent, final int defaultLineLimit) {
        if (textView.getTag() == null)
            textView.setTag(textView.getText());
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // The listener removes itself so the truncation runs once per call. Otherwise the
                // setText below would trigger another layout and loop.
                obs.removeGlobalOnLayoutListener(this);
                if (lineLimit == 0) {
                    int lineEndIndex = textView.getLayout().getLineEnd(0);
                    // Cuts enough characters to fit the label on the last line. For example, a
                    // line ending at 80 with a 9-character label keeps 72 characters, then adds a
                    // space and the label. Text shorter than the label would give a negative end.
                    String text = textView.getText().subSequence(0, lineEndIndex - lineEndLabel.length() + 1) + " " + lineEndLabel;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            makeToggleSpan(Html.fromHtml(textView.getText().toString()), textView, lineLimit, lineEndLabel, completeContent, defaultLineLimit), TextView.BufferType.SPANNABLE);

                } else if (lineLimit > 0 && textView.getLineCount() > lineLimit) {
                    int lineEndIndex = textView.getLayout().getLineEnd(lineLimit - 1);
                    String text = textView.getText().subSequence(0, lineEndIndex - lineEndLabel.length() + 1) + " " + lineEndLabel;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            makeToggleSpan(Html.fromHtml(textView.getText().toString()), textView, lineLimit, lineEndLabel, completeContent, defaultLineLimit), TextView.BufferType.SPANNABLE);

                } else {
                    // Text that already fits needs no toggle label.
                    if(lineLimit>0 && textView.getLineCount()<=lineLimit)
                    {
                        textView.setText(completeContent);
                    }
                    else {
                        String text = completeContent + " " + lineEndLabel;
                        textView.setText(text);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setText(
                                makeToggleSpan(Html.fromHtml(textView.getText().toString()), textView, lineLimit, lineEndLabel, completeContent, defaultLineLimit), TextView.BufferType.SPANNABLE);
                    }
                }
            }
        });
    }

    private SpannableStringBuilder makeToggleSpan(Spanned orgText, final TextView textView,
                                                  final int lineLimit, final String lineEndLabel,
                                                  final String completeContent, final int defaultLineLimit) {
        String str = orgText.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(orgText);
        // Only the first occurrence of the label becomes clickable. Clicking flips between
        // collapsed (defaultLineLimit) and expanded (-1) by rerunning the layout pass.
        if (str.contains(lineEndLabel)) {
            ssb.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                textView.setLayoutParams(textView.getLayoutParams());
                                textView.invalidate();
                                if (lineLimit != -1) {
                                    applyExpandableText(textView, -1, getString(R.string.view_less), completeContent, defaultLineLimit);
                                } else {
                                    applyExpandableText(textView, defaultLineLimit, getString(R.string.view_more), completeContent, defaultLineLimit);
                                }

                            }
                        }, str.indexOf(lineEndLabel),
                    str.indexOf(lineEndLabel) + lineEndLabel.length(), 0);
        }
        return ssb;
    }


    private void loadCartList(Bundle response) {
        AnalyticsLogger.log("CarPg-handleProductOutOfStock");
        try {
            if (response.getBoolean("REQUEST_STATUS")) {
                // Only the "list" response rebuilds the adapter. Any other tag, or a failed
                // request, leaves the current list as it is.
                if (response.containsKey("TAG") && response.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                    editable = true;
                    saveStateToBundle();
                    cartAdapter = new CartAdapter(editable);
                    recyclerView.setAdapter(cartAdapter);

                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.DEFAULT_CATEGORY, ErrorConstants.DEFAULT_SEVERITY, getClass().getSimpleName()).execute();

        }
    }


    private void handleCartMessage(Message msg) {
        try {
            SharedPreferences sharedpreferences = activity.getSharedPreferences
                    (activity.getPackageName(), Context.MODE_PRIVATE);
            boolean isWebCheckout = sharedpreferences.getBoolean(getActivity().getString(R.string.tag_isWebCheckout), false);
            if(isWebCheckout && isValidationPassed(msg))
            {
                // Web checkout with accounts required and no customer goes through login first.
                // The result returns under REQ_BUY_NOW_LOGIN.
                if (utility.getCustomerAccountSettings() != null && utility.getCustomerAccountSettings().equalsIgnoreCase(activity.getString(R.string.required)) && (SDKUtility.getCustomer() == null)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("isFromPlaceOrder", true);
                    intent.putExtra("payment_amount", paymentAmount);
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),getString(R.string.tag_source_screen_place_order));

                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                        intent.putExtra("hooks", hooks);
                    }
                    if (orderAttributes.size() != 0) {
                        intent.putExtra("order_attributes", orderAttributes);
                    }

                    if (integrations2 != null && integrations2.size() > 0) {
                        intent.putExtra(getString(R.string.integrations), integrations2);
                    }

                    intent.putExtra("is_guest_login", false);

                    startActivityForResult(intent, REQ_BUY_NOW_LOGIN);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                    // The checkout web URL is kept in this field before checkout starts.
                    cartCurrencyCode = sdkUtility.getCart().webUrl;
                    startCheckout();
                }
            }
            else {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                Bundle response = msg.getData();
                boolean status_response = response.getBoolean("REQUEST_STATUS");
                if (response.getString("TAG").equalsIgnoreCase(getString(R.string.validate))) {

                    if (status_response) {
                        cartValid = response.getString(getString(R.string.cartValid));
                        // The server returns the validity flag as text, so it is compared
                        // case-insensitively against "true".
                        if (cartValid.equalsIgnoreCase("true")) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                            if (!clearCheckoutPending) {
                                cartCurrencyCode = "";
                                Bundle data = new Bundle();
                                data.putString("ID", getString(R.string.get_view_type));
                                navigateTo(16, data);

                            } else {
                                cartCurrencyCode = sdkUtility.getCart().webUrl;
                                if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                    proceedToCheckout(true);
                                } else {
                                    // Falls back to the built-in login screen only when the
                                    // application does not handle the redirect itself.
                                    if (!MyApplication.getInstance().handleLogin(requireActivity())) {

                                        Intent intent = new Intent(getActivity(), LoginActivity.class);

                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", hooks);
                                        }
                                        if (orderAttributes.size() != 0) {
                                            intent.putExtra("order_attributes", orderAttributes);
                                        }

                                        intent.putExtra("isFromPlaceOrder", true);
                                        intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                        intent.putExtra(getString(R.string.tag_is_subscription_checkout), true);
                                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                        startActivityForResult(intent, REQ_CHECKOUT_LOGIN);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            }

                        } else {

                            if (response.containsKey(getString(R.string.message))) {
                                String validationErrorMessage = response.getString(getString(R.string.message));
                                showRetryPopup(validationErrorMessage);
                            }

                        }
                    } else {
                        // With an empty cart, a validation failure just refreshes the screen
                        // instead of showing a retry popup.
                        if (!isCartEmpty) {
                            if (response.containsKey(getString(R.string.message))) {
                                String validationErrorMessage = response.getString(getString(R.string.message));
                                showRetryPopup(validationErrorMessage);
                            }
                        } else{
                            onFragmentVisible(true);

                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.DEFAULT_CATEGORY, ErrorConstants.DEFAULT_SEVERITY, getClass().getSimpleName()).execute();
        }
    }

    private boolean isValidationPassed(Message msg) {
        Bundle response = msg.getData();
        return response.getBoolean("REQUEST_STATUS")
                && "true".equalsIgnoreCase(response.getString(getString(R.string.cartValid)));
    }

    private void startCheckout() {
        // An existing customer token or an existing checkout lets the task reuse the customer.
        // Otherwise an anonymous checkout is created.
        if (SDKUtility.getCustomer() != null && (SDKUtility.getCustomer().accessToken != null || sdkUtility.getCheckoutNew() != null)) {
            // A pending clear discards any existing checkout and goes straight on, without
            // creating a new one here.
            if (clearCheckoutPending) {
                if (sdkUtility.getCheckoutNew() != null)
                    sdkUtility.clearCheckOut();
                proceedToCheckout(false);
            } else {
                CheckoutTask checkoutTask = new CheckoutTask();
                checkoutTask.start(sdkUtility, activity, integrations2, orderAttributes,
                        SDKUtility.getCustomer().accessToken, new OnTaskCompleteListener() {
                            @Override
                            public void onTaskCompleted(Object responseObject) {
                                proceedToCheckout(false);
                            }

                            @Override
                            public void onTaskFailed(Object errorObject) {
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                // If the customer-bound checkout fails, it retries once as a plain
                                // checkout creation.
                                runCheckoutTask(true);
                            }

                        });
            }
        } else {
            if (clearCheckoutPending) {
                if (sdkUtility.getCheckoutNew() != null)
                    sdkUtility.clearCheckOut();
                proceedToCheckout(false);
            } else {
                runCheckoutTask(false);
            }
        }
    }

    private void runCheckoutTask(boolean isUserToken) {
        CheckoutCreateTask mCheckoutTask = new CheckoutCreateTask(
                -1, null, activity.getApplicationContext(), integrations2, orderAttributes, "",
                new OnTaskCompleteListener() {
                    @Override
                    public void onTaskCompleted(Object responseObject) {
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        proceedToCheckout(false);
                    }

                    @Override
                    public void onTaskFailed(Object errorObject) {
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        showRetryPopup(errorObject.toString());

                    }
                });
        mCheckoutTask.start();
    }

    private void openPaymentContainer(boolean isEmpty) {

        try {

            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            PaymentOptionsModel model = new PaymentOptionsModel();
            model.setName("Other");
            model.setId("other");

            if (!isEmpty && sdkUtility.getCheckoutNew() != null) {
                AppConfigHolder.priceUpdateFlag = false;
                priceFormatter.setPrice(sdkUtility.getCheckoutNew(), model);
            }

            JSONObject jo = new JSONObject();
            jo.put("feature_name", getString(R.string.title_checkout));
            jo.put("container_id", "1");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("webview_url", sdkUtility.getCart().webUrl);

            // The web checkout URL is passed only for an empty or cleared checkout; otherwise the
            // container gets priced checkout details.
            if(isEmpty || clearCheckoutPending ) {
                jo.put("elements_json", jsonObject);
            }

            Intent mainAppContainer = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
            mainAppContainer.putExtra("feature_details", jo.toString());
            mainAppContainer.putExtra("payment_amount", paymentAmount);
            mainAppContainer.putExtra("orderId", "0");
            mainAppContainer.putExtra(getString(R.string.tag_payment_model), model);

            mainAppContainer.putExtra(getString(R.string.tag_is_from_buy_now), false);

            startActivityForResult(mainAppContainer, REQ_PAYMENT_CONTAINER);
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns true if any cart item cannot be checked out as it is; also flags
    // items whose quantity exceeds the available stock.
    private boolean checkForOutOfStockItems() {
        try {
            AnalyticsLogger.log("CarPg-checkForOutOfStockItems");
            // Reset on every pass so a quantity limit left over from an earlier cart state does
            // not persist.
            hasQuantityLimit = false;
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem item = cartItems.get(i);
                // The variant lookup is assumed to succeed. A null variant throws below, the error
                // is reported, and the method falls through to false, meaning the cart counts as
                // in stock.
                Variant variant = utility.getVariantByVariantId(item.getVariant_id(),
                        item.getProduct().getVariantList());
                // An item not available for sale blocks checkout at once, before any stock
                // arithmetic; later items are not examined.
                if (!item.isAvailableForSale()) {
                    return true;
                }
                // An available quantity of -1 means no stock limit is tracked. The flag only
                // records that some item asks for more than is in stock; it does not by itself
                // make the method return true.
                if (item.getAvailQuantity() != -1 && item.getAvailQuantity() < item.getQuantity() && !hasQuantityLimit) {
                    hasQuantityLimit = true;
                }
                // The checks below run in order and each can override the previous one, so the
                // last matching rule wins. A tracked quantity starts as out of stock and then gets
                // corrected.
                boolean outOfStock = item.getAvailQuantity() != -1;
                // Variants without quantity checking are never blocked by stock, unless a later
                // rule applies.
                if (!variant.isQuantityCheck()) {
                    outOfStock = false;
                }
                // After a failed server-side validation, every quantity-checked variant is treated
                // as out of stock until onStop resets the flag.
                if (cartValidationFailed && variant.isQuantityCheck()) {
                    outOfStock = true;
                }
                // A concrete stock count wins over the earlier rules: zero blocks the item and any
                // positive count clears it, even after a failed validation. Only -1 leaves the
                // earlier result in place.
                if (item.getAvailQuantity() == 0) {
                    outOfStock = true;
                } else if (item.getAvailQuantity() > 0) {
                    outOfStock = false;
                }
                // A subscription-only product added without a selling plan cannot be bought as a
                // one-off purchase, so it always blocks.
                if (TextUtils.isEmpty(item.getSelling_plan_id()) && item.getSubscriptionOnly().equals("1")) {
                    outOfStock = true;
                }
                if (outOfStock) {
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.DEFAULT_CATEGORY, ErrorConstants.DEFAULT_SEVERITY, getClass().getSimpleName()).execute();
        }
        // Reached when every item passes, when the cart is empty, and also after any exception.
        return false;
    }
    private int actionState = 0;

    public void onFragmentVisible(boolean visible) {
        DebugLogger.log("OnResume", "onFragmentVisisble..." + cartType + "....." + visible);
        // Nothing is requested while the fragment is hidden or shown as a web view.
        if (!visible || isWebView) return;
        if (MainMenuTypeThree.menuPositionSet) {
            MainMenuTypeThree.menuPositionSet = false;
        }

        /* Only send a new cart request if none is pending */
        if (!isCartRequestPending) {
            DebugLogger.log("CarPg-", "Cart Request Sent");
            // This guard stays true until a list result arrives, or until a result comes in while
            // the fragment is not added. Any repeated visibility callbacks in the meantime send no
            // duplicate request.
            isCartRequestPending = true;

            // Show progress bar for loading
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.cart_page_main_background_color));
            // Request the cart list
            Bundle bundle = new Bundle();
            bundle.putBoolean("send_order_details", true);
            bundle.putBoolean("update_cart_discount_ui", false);
            bundle.putString("TAG", getString(R.string.list));
            // A stored coupon code travels with the list request under "sync", so that it can be
            // applied when the cart is reloaded.
            if (!TextUtils.isEmpty(pendingCouponCode)) {
                bundle.putString("sync", pendingCouponCode);
            }
            // The validation flag is reset for each new list request.
            cartValidationFailed = false;
            // Screen id 9 is used to request the cart list. The response arrives with the TAG set
            // to the list string.
            navigateTo(9, bundle);
        } else {
            DebugLogger.log("CarPg-", "Cart Request Ignored");
        }
    }

    /**
     * Handles every cart operation result and picks the branch by the "TAG" string, compared
     * case-insensitively with the add, update, delete, list and add_all resource strings. A tag
     * that matches none of them leaves the loading views as they are. Any exception is sent to
     * ErrorReportTask rather than thrown.
     */
    private void handleCartResult(final Message msg) {
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                if (bundle.containsKey("TAG")) {
                    String tag = bundle.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.add))) {
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        /* Request was successful */
                        if (status) {
                            displayCart();
                            openListPage();
                            refreshCouponUi();
                            String from = "FROM_USER_ACTION";
                            if (bundle.containsKey("FROM")) {
                                from = bundle.getString("FROM");
                            }
                            // Results marked "FROM_CODE" skip the "cart_update" event. Only
                            // updates that come from a user action, which is the default when
                            // "FROM" is absent, are reported.
                            if (!from.equals("FROM_CODE")) {
                                sendEvent("cart_update");
                            }
                            if (getArguments() != null && getArguments().containsKey("product_id")) {
                                String msgStr = getString(R.string.added_to_your_bag);
                                showMessage(msgStr);
                            }
                        } else {
                            if (getArguments() != null && getArguments().containsKey("product_id")) {
                                String msgStr = getString(R.string.no_quantity);
                                showMessage(msgStr);
                            }
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        /* Request was successful */
                        if (status) {
                            if (cartItems.size() == 0) {
                                showEmptyCartView();
                            } else {

                                displayCart();
                            }
                            if (bundle.containsKey(getString(R.string.tag_update))) {
                                String msgStr = getResources().getString(R.string.product_update_to_cart);
                                String from = "FROM_USER_ACTION";
                                if (bundle.containsKey("FROM")) {
                                    from = bundle.getString("FROM");
                                }
                                if (!from.equals("FROM_CODE")) {
                                    sendEvent("cart_update");
                                }
                                // The update message is shown only when this counter equals 1.
                                // Later successful updates still bump the counter, send events and
                                // refresh the UI, but show no message.
                                actionState++;
                                if (actionState == 1) {
                                    showMessage(msgStr);
                                }
                            }
                            openListPage();
                            try {
                                if (bundle.getBoolean("update_cart_discount_ui")) {
                                    refreshCouponUi();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (bundle.containsKey(getString(R.string.tag_update))) {
                                showMessage(bundle.getString(getString(R.string.tag_update)));
                            }
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                        /* Request was successful */
                        if (status) {
                            // The adapter is given the empty list before the empty view is shown,
                            // so no stale rows remain under it.
                            if (cartItems != null && cartItems.size() == 0) {
                                cartAdapter.setItems(cartItems, editable);
                                showEmptyCartView();
                            } else {
                                displayCart();
                            }
                            openListPage();
                            try {
                                // Here the flag is read with an explicit default of false. In the
                                // update and list branches the one-argument getBoolean is used,
                                // which also yields false when the key is missing.
                                if (bundle.getBoolean("update_cart_discount_ui", false)) {
                                    refreshCouponUi();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (bundle.containsKey(getString(R.string.delete))) {
                                showMessage(bundle.getString(getString(R.string.delete)));
                            }
                            // A successful delete is announced in three ways: the analytics event,
                            // a local broadcast with action "cart_update_broadcast", and the
                            // repository change notification.
                            sendEvent("cart_update");
                            Intent cartIntent = new Intent("cart_update_broadcast");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(cartIntent);
                            cartRepository.notifyCartChanged();
                        } else {
                            if (bundle.containsKey(getString(R.string.delete))) {
                                showMessage(bundle.getString(getString(R.string.delete)));
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        openListPage();
                    } else if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        // Clears the guard set in onFragmentVisible, so the next time the fragment
                        // becomes visible it sends a fresh list request. Without this, later
                        // visits would log "Cart Request Ignored" forever.
                        isCartRequestPending = false;
                        // On the "zepo" platform the list bundle is not loaded into the cart here.
                        // Only the page switch and discount sync below still run.
                        if (!AppConfigHolder.appConfig.getPlatform().equalsIgnoreCase("zepo")) {
                            loadCartList(bundle);
                        }
                        openListPage();
                        try {
                            if (bundle.getBoolean("update_cart_discount_ui")) {
                                if (DiscountManager.getAppliedDiscount() != null) {
                                    syncDiscountState();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The spinner is hidden here only when the cart is empty or has no applied
                        // codes. With items and applied codes present, the loading layout stays
                        // visible after this branch.
                        if (cartItems != null && cartItems.size() > 0) {
                            if (appliedCodes != null && appliedCodes.size() > 0) {

                            } else {
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.add_all))) {
                        if (bundle.containsKey(getString(R.string.add_all))) {
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            /* Request was successful */
                            if (status) {
                                if (bundle.containsKey(getString(R.string.cart_item))) {
                                    // The add_all result is processed only when the bundle carries
                                    // both the add_all key and the cart_item key. An empty cart
                                    // only resets the adapter; a non-empty one refreshes the
                                    // coupons first and then the list.
                                    if (cartItems.size() == 0) {
                                        cartAdapter.setItems(cartItems, editable);
                                    } else {
                                        refreshCouponUi();
                                        displayCart();
                                    }
                                }
                                openListPage();
                            }
                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                }
            } else {
                // The fragment is detached, so no UI is updated. The pending flag is still cleared
                // so that a later visit can send a new cart request.
                isCartRequestPending = false;
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
            // This runs after every result, even when the fragment is not added. Cross-sell items
            // only ever turn their container visible here, while the bottom container is also
            // hidden when the list is empty.
            if (crossSellItems != null && crossSellItems.size() > 0) {
                crossSellContainer.setVisibility(View.VISIBLE);
                renderIntegrations();
            }
            if (bottomIntegrations != null && bottomIntegrations.size() > 0) {
                cartContainer.setVisibility(View.VISIBLE);
                buildWebViewIntegrations();
            } else {
                cartContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appName, ErrorConstants.appVersion, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Stores the order detail items from a successful list result and redraws the cart. A failed
     * status, or any tag other than list, changes nothing.
     */
    private void handleItemsLoaded(final Message msg) {
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                String tag = bundle.getString("TAG");
                if (status) {
                    if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        String listKey = getResources().getString(R.string.list);
                        orderDetailsItems = bundle.getParcelableArrayList(listKey);
                        try {
                            displayCart();
                        } catch (Exception ex) {
                            new ErrorReportTask(getActivity(), ex, ErrorConstants.appName, ErrorConstants.appVersion, getClass().getSimpleName()).execute();
                        }
                    }
                }

            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.appName, ErrorConstants.appVersion, getClass().getSimpleName()).execute();
        }

    }

    /**
     * On success this opens the checkout container using a generic "other" payment model, with
     * orderId "0" and request code 301. On failure the retry popup is shown only when the bundle
     * carries a message.
     */
    private void handleCheckoutResult(final Message msg) {
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                loadingLayout.setVisibility(View.GONE);
                if (status) {
                    try {
                        PaymentOptionsModel paymentModel = new PaymentOptionsModel();
                        paymentModel.setName("Other");
                        paymentModel.setId("other");
                        JSONObject featureJsonObj = new JSONObject();
                        featureJsonObj.put("feature_name", getString(R.string.title_checkout));
                        // Together with the checkout title as "feature_name", this identifies
                        // which container screen MainActivityContainer shows.
                        featureJsonObj.put("container_id", "1");
                        Intent intentSlide;
                        intentSlide = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                        intentSlide.putExtra("feature_details", featureJsonObj.toString());
                        intentSlide.putExtra("payment_amount", paymentAmount);
                        intentSlide.putExtra("orderId", "0");
                        intentSlide.putExtra(getString(R.string.tag_payment_model), paymentModel);
                        intentSlide.putExtra(getString(R.string.tag_is_from_buy_now), false);
                        startActivityForResult(intentSlide, 301);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception ex) {
                        new ErrorReportTask(getActivity(), ex, ErrorConstants.appName, ErrorConstants.appVersion, getClass().getSimpleName()).execute();
                    }
                } else {
                    if (bundle.containsKey(getString(R.string.message))) {
                        String message = bundle.getString(getString(R.string.message));
                        showRetryPopup(message);
                    }
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.appName, ErrorConstants.appVersion, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Decides how checkout starts once the view type check has returned. It is acted on only when
     * "ID" equals the get_view_type string.
     */
    private void handleLoginCheck(final Message msg) {
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                loadingLayout.setVisibility(View.GONE);
                if (status) {
                    if (bundle.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
                        if (bundle.getBoolean(getString(R.string.get_view_type))) {
                            if (bundle.containsKey("TAG")) {
                                String tag = bundle.getString("TAG");

                                // With checkoutVersion "version_1", the tag is passed straight to
                                // openCheckout and no login routing is done here.
                                if (!TextUtils.isEmpty(ErrorConstants.checkoutVersion)
                                        && ErrorConstants.checkoutVersion.equalsIgnoreCase("version_1")) {
                                    openCheckout(tag);
                                } else {
                                    // The "required" and "optional" tags both need a logged-in
                                    // user for native checkout. Any other tag goes straight to
                                    // guest login with request code 203.
                                    if (tag.equalsIgnoreCase(getString(R.string.required))
                                            || tag.equalsIgnoreCase(getString(R.string.optional))) {
                                        if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                            Intent checkoutIntent = new Intent(activity, OnePageCheckoutActivity.class);
                                            checkoutIntent.putExtra("payment_amount", paymentAmount);
                                            // Hooks are forwarded only when they contain
                                            // "setCheckoutBehaviourWithAddress". The integrations
                                            // and order attributes are forwarded only when they
                                            // are non-empty.
                                            if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                checkoutIntent.putExtra("hooks", hooks);
                                            }
                                            if (integrations2 != null && integrations2.size() > 0) {
                                                checkoutIntent.putExtra(getString(R.string.integrations), integrations2);
                                            }
                                            if (orderAttributes != null && orderAttributes.size() != 0) {
                                                checkoutIntent.putExtra("order_attributes", orderAttributes);
                                            }
                                            // Request code 300 marks a return from the one-page
                                            // checkout.
                                            startActivityForResult(checkoutIntent, 300);
                                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        } else {
                                            // A login screen is started here only if the
                                            // application has not already handled login itself.
                                            if (!MyApplication.getInstance().handleLogin(requireActivity())) {
                                                Intent loginIntent = new Intent(activity, LoginActivity.class);
                                                loginIntent.putExtra("isFromPlaceOrder", true);
                                                loginIntent.putExtra("payment_amount", paymentAmount);
                                                loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                                if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                    loginIntent.putExtra("hooks", hooks);
                                                }
                                                if (orderAttributes.size() != 0) {
                                                    loginIntent.putExtra("order_attributes", orderAttributes);
                                                }
                                                if (integrations2 != null && integrations2.size() > 0) {
                                                    loginIntent.putExtra(getString(R.string.integrations), integrations2);
                                                }
                                                // An "optional" tag lets the login screen offer
                                                // guest checkout, while "required" does not.
                                                if (tag.equalsIgnoreCase(getString(R.string.optional))) {
                                                    loginIntent.putExtra("is_guest_login", true);
                                                } else {
                                                    loginIntent.putExtra("is_guest_login", false);
                                                }
                                                // Request code 201 marks a return from the login
                                                // screen.
                                                startActivityForResult(loginIntent, 201);
                                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                            }
                                        }
                                    } else {
                                        Intent guestLoginIntent = new Intent(activity, GuestLoginActivity.class);
                                        guestLoginIntent.putExtra("isFromPlaceOrder", true);
                                        guestLoginIntent.putExtra("payment_amount", paymentAmount);
                                        guestLoginIntent.putExtra("is_guest_login", true);
                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            guestLoginIntent.putExtra("hooks", hooks);
                                        }
                                        if (integrations2 != null && integrations2.size() > 0) {
                                            guestLoginIntent.putExtra(getString(R.string.integrations), integrations2);
                                        }
                                        startActivityForResult(guestLoginIntent, 203);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            }
                        } else {
                            try {
                                // When the view type flag is false, native login still routes
                                // through login screens. Without native login, checkout goes to
                                // the web view flow at screen id 43.
                                if (preferences.getBoolean(getString(R.string.tag_isNativeLogin), false)) {
                                    if (bundle.containsKey("TAG")) {
                                        String tag = bundle.getString("TAG");

                                        if (tag.equalsIgnoreCase(getString(R.string.required))
                                                || tag.equalsIgnoreCase(getString(R.string.optional))) {
                                            if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                                Bundle bundleForIntegration = new Bundle();
                                                if (integrations2 != null && integrations2.size() > 0) {
                                                    bundleForIntegration.putSerializable(getString(R.string.integrations), integrations2);
                                                }

                                                if (orderAttributes.size() != 0) {
                                                    bundleForIntegration.putSerializable("order_attributes", orderAttributes);
                                                }
                                                // The TAG is set to the webview string so that
                                                // screen 43 opens the web checkout.
                                                bundleForIntegration.putSerializable("TAG", getResources().getString(R.string.webview));
                                                navigateTo(43, bundleForIntegration);
                                            } else {
                                                if (!MyApplication.getInstance().handleLogin(requireActivity())) {
                                                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                                                    loginIntent.putExtra("isFromPlaceOrder", true);
                                                    loginIntent.putExtra("payment_amount", paymentAmount);
                                                    loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                        loginIntent.putExtra("hooks", hooks);
                                                    }
                                                    if (orderAttributes.size() != 0) {
                                                        loginIntent.putExtra("order_attributes", orderAttributes);
                                                    }
                                                    if (integrations2 != null && integrations2.size() > 0) {
                                                        loginIntent.putExtra(getString(R.string.integrations), integrations2);
                                                    }
                                                    if (tag.equalsIgnoreCase(getString(R.string.optional))) {
                                                        loginIntent.putExtra("is_guest_login", true);
                                                    } else {
                                                        loginIntent.putExtra("is_guest_login", false);
                                                    }
                                                    startActivityForResult(loginIntent, 201);
                                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                }
                                            }
                                        } else {
                                            Intent guestLoginIntent = new Intent(activity, GuestLoginActivity.class);
                                            guestLoginIntent.putExtra("isFromPlaceOrder", true);
                                            guestLoginIntent.putExtra("payment_amount", paymentAmount);
                                            guestLoginIntent.putExtra("is_guest_login", true);
                                            if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                guestLoginIntent.putExtra("hooks", hooks);
                                            }
                                            if (integrations2 != null && integrations2.size() > 0) {
                                                guestLoginIntent.putExtra(getString(R.string.integrations), integrations2);
                                            }
                                            startActivityForResult(guestLoginIntent, 203);
                                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        }
                                    }
                                } else {

                                    Bundle bundleForIntegration = new Bundle();
                                    if (integrations2 != null && integrations2.size() > 0) {
                                        bundleForIntegration.putSerializable(getString(R.string.integrations), integrations2);
                                    }

                                    if (orderAttributes.size() != 0) {
                                        bundleForIntegration.putSerializable("order_attributes", orderAttributes);
                                    }
                                    bundleForIntegration.putSerializable("TAG", getResources().getString(R.string.webview));
                                    navigateTo(43, bundleForIntegration);
                                }
                            } catch (Exception ex) {
                                new ErrorReportTask(getActivity(), ex, ErrorConstants.appName, ErrorConstants.appVersion, getClass().getSimpleName()).execute();
                            }
                        }
                    }
                } else {
                    // A failed check shows the error dialog while a network connection exists.
                    // Otherwise it tells the user to check the internet connection.
                    if (networkUtil.isConnected()) {
                        showRetryDialog();
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.appName, ErrorConstants.appVersion, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds a per-item analytics string and logs the cart totals. The price uses the variant's
     * price, and falls back to the original price when that price is zero or below.
     */
    private void sendCartAnalytics2() {
        String productAnalyticsData = "";
        int totalQuantity = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            String productId = cartItems.get(i).getProduct().getProduct_id();
            Variant variant = utility.getVariantByVariantId(cartItems.get(i).getVariant_id(),
                    cartItems.get(i).getProduct().getVariantList());
            float flastPriceString = variant.getPrice();
            if (flastPriceString <= 0) {
                flastPriceString = variant.getOriginal_price();
            }
            String price = flastPriceString + "";
            String formattedPrice = priceFormatter.formatPrice(price);
            int quantity = cartItems.get(i).getQuantity();
            // Sums the quantities of all lines. For example, 2 + 1 gives 3, which is logged next
            // to the line count of 2.
            totalQuantity = totalQuantity + quantity;

            // The first item has no leading underscore, and every later item is prefixed with "_".
            // For two items this gives "pId_A_p_P1_q_2_pId_B_p_P2_q_1".
            if (i == 0) {
                productAnalyticsData = "pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity;
            } else {
                productAnalyticsData = productAnalyticsData + "_pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity;
            }
        }

        if (!TextUtils.isEmpty(productAnalyticsData)) {

        }
        // The payment amount is rounded to the nearest int before logging. For example, 19.5
        // becomes 20 and 19.4 becomes 19.
        int roundedCartValue = Math.round(paymentAmount);
        priceFormatter.logCartAnalytics(activity, roundedCartValue, totalQuantity, cartItems.size());
    }

    private static final String EXTRA = "EXTRA";
    float discountAmount;
    private boolean placeOrderPending;
    TextView headerTextView;

    private void showRetryDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                getActivity());
        String mFailMessage = getResources().getString(
                quadetra.android.app.R.string.customer_account_detail_fail);
        builder.setMessage(mFailMessage)
                .setPositiveButton(getString(quadetra.android.app.R.string.tryagain),
                        new DialogInterface.OnClickListener() {

                            // Retrying sends the request to destination 16 again, using the
                            // view-type id. The transparent loading layer then covers the screen
                            // until the result comes back.
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ID", getString(R.string.get_view_type));
                                    navigateTo(16, bundle);
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                } catch (Exception e) {
                                    new ErrorReportTask(getActivity(), e,
                                            ErrorConstants.source, ErrorConstants.category,
                                            this.getClass().getSimpleName()).execute();

                                }
                            }
                        }).setNegativeButton(getString(quadetra.android.app.R.string.btn_close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // The dialog is not cancelable, so the user has to pick Try again or Close to dismiss it.
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Every result is logged with its request code before it is handled, including codes
            // that no case below matches.
            AnalyticsLogger.log("CarPg-onActivityResult-requestCode" + requestCode);
            switch (requestCode) {
                // Request 201 is the login return. A login extra of 10 counts as success, and any
                // other value falls through to the cart-validation check.
                case 201:
                    if (data != null) {
                        int loginStatus = data.getIntExtra("login", 0);
                        if (loginStatus == 10) {
                            if (networkUtil.isConnected()) {
                                // Checkout needs the cart currency. If no currency is known yet,
                                // the view type is requested first, behind the loading layer, and
                                // checkout does not start here.
                                if (!TextUtils.isEmpty(cartCurrencyCode)) {
                                    proceedToCheckout(true);
                                } else {
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ID", getString(R.string.get_view_type));
                                    navigateTo(16, bundle);
                                }
                            } else {
                                showMessage(getString(R.string.check_internet));
                            }
                        } else if (data.hasExtra(getString(R.string.cartValid))) {
                            cartValid = data.getStringExtra(getString(R.string.cartValid));
                            // Only the exact string "false" (in any letter case) marks the cart
                            // invalid. Any other value, including an unknown one, leaves the cart
                            // as it is.
                            if (cartValid.equalsIgnoreCase("false")) {
                                ArrayList<ProductModel> items = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));
                                if (items != null) {
                                    // An empty or missing list of invalid items is ignored, so
                                    // cartValidationFailed is set only when at least one product
                                    // came back.
                                    if (items.size() > 0) {
                                        cartValidationFailed = true;
                                        if (cartAdapter != null) {
                                            cartAdapter.setItems(cartItems, editable);
                                            updateTotals();
                                        } else {
                                            // When no adapter exists yet, a new one is created
                                            // without the returned items and totals are not
                                            // recalculated. Only the existing-adapter path shows
                                            // the invalid items.
                                            cartAdapter = new CartAdapter(editable);
                                            recyclerView.setAdapter(cartAdapter);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Request 300 is the return from the webview checkout started further down. It
                // handles validation failures the same way request 201 does.
                case 300:
                    if (data != null) {
                        if (data.hasExtra(getString(R.string.cartValid))) {
                            cartValid = data.getStringExtra(getString(R.string.cartValid));
                            if (cartValid.equalsIgnoreCase("false")) {
                                ArrayList<ProductModel> items = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));
                                if (items != null) {
                                    if (items.size() > 0) {
                                        cartValidationFailed = true;
                                        if (cartAdapter != null) {
                                            cartAdapter.setItems(cartItems, editable);
                                            updateTotals();
                                        } else {
                                            cartAdapter = new CartAdapter(editable);
                                            recyclerView.setAdapter(cartAdapter);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Request 304 runs only on RESULT_OK. It rereads the currency from the current
                // cart before recreating the checkout, so the new checkout uses the updated cart.
                case 304:
                    if (resultCode == Activity.RESULT_OK) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                        cartCurrencyCode = sdkUtility.getCart().currencyCode;
                        startCheckout();
                    }
                    break;
                // Request 301 has three branches. A real order id opens the order flow, a url
                // opens the webview checkout, and neither starts a new checkout.
                case 301:
                    if (data != null) {
                        String orderId = "";
                        if (data.hasExtra("orderId"))
                            orderId = data.getStringExtra("orderId");
                        // An order id of "0" counts the same as no order id.
                        if (!TextUtils.isEmpty(orderId) && !orderId.equals("0")) {
                            PaymentOptionsModel paymentOptionsModel;
                            Bundle bundle = new Bundle();
                            if (data.hasExtra(getString(R.string.tag_payment_model))) {
                                paymentOptionsModel = data.getExtras().getParcelable(getString(R.string.tag_payment_model));
                                bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                            } else {
                                // When the result carries no payment model, a placeholder with id
                                // "other" is used so that OnePageCheckoutActivity always receives
                                // one.
                                paymentOptionsModel = new PaymentOptionsModel();
                                paymentOptionsModel.setName("Other");
                                paymentOptionsModel.setId("other");
                                bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                            }

                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                            bundle.putString("orderId", orderId);
                            Intent intent = new Intent(activity.getApplicationContext(), OnePageCheckoutActivity.class);
                            intent.putExtra("payment_amount", paymentAmount);
                            if (integrations2 != null && integrations2.size() > 0)
                                intent.putExtra(getString(R.string.integrations), integrations2);
                            intent.putExtra(getString(R.string.type), "checkout_type_webview");
                            intent.putExtra(EXTRA, bundle);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                    R.anim.shopify_left_out);
                        } else if (data.hasExtra("url")) {
                            Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
                            intent.putExtra("payment_amount", paymentAmount);
                            if (integrations2 != null && integrations2.size() > 0)
                                intent.putExtra(getString(R.string.integrations), integrations2);
                            if (orderAttributes != null && orderAttributes.size() != 0)
                                intent.putExtra("order_attributes", orderAttributes);
                            Bundle bundle = new Bundle();
                            PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                            paymentOptionsModel.setName("Other");
                            paymentOptionsModel.setId("other");
                            bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                            intent.putExtra(getString(R.string.type), "checkout_type_webview");
                            intent.putExtra(EXTRA, bundle);
                            // The webview is started for result 300, so its validation outcome
                            // comes back to the handler above.
                            startActivityForResult(intent, 300);
                        } else {
                            // While clearCheckoutPending is set, no new checkout is created in
                            // this branch.
                            if (!clearCheckoutPending) {
                                boolean isFromPreviousMenu = data.getBooleanExtra("isFromPreviousMenu", false);
                                // When returning from the previous menu with an existing checkout,
                                // the cart checkout is rebuilt on that checkout id. Both of its
                                // callbacks are empty, so no loader or UI state changes here.
                                if (isFromPreviousMenu && sdkUtility.getCheckoutNew() != null) {
                                    CreateCartCheckoutTask createCartCheckoutTaskNew = new CreateCartCheckoutTask(-1,
                                            null, activity, SDKUtility.getCustomer().id,
                                            "", integrations2, orderAttributes,
                                            sdkUtility.getCheckoutNew().getId(), "Y",
                                            new OnTaskCompleteListener() {
                                                @Override
                                                public void onTaskCompleted(Object response) {
                                                }

                                                @Override
                                                public void onTaskFailed(Object msg) {
                                                }
                                            });
                                    createCartCheckoutTaskNew.start();
                                } else {
                                    new CreateCheckoutTask(-1,
                                            null, activity.getApplicationContext(),
                                            null, false, "",
                                            new OnTaskCompleteListener() {

                                                @Override
                                                public void onTaskCompleted(Object response) {
                                                    //hide loader in on task completed
                                                    boolean loaderVisible = false;
                                                    // The loader is shown first and hidden at the end
                                                    // only when loaderVisible ends up true. A path that
                                                    // calls refreshCart leaves the loader to that
                                                    // refresh.
                                                    progressBar.setVisibility(View.VISIBLE);
                                                    loadingLayout.setVisibility(View.VISIBLE);
                                                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                                    //clear discounts while creating new checkout
                                                    if (sdkUtility.getLocalDiscount() != null) {
                                                        DebugLogger.log("Checkoutcart...2", sdkUtility.getLocalDiscount().code + "...." + sdkUtility.getLocalDiscount().isApplied);
                                                        if (sdkUtility.getLocalDiscount().isApplied) {
                                                            // For an applied local discount, the loader is
                                                            // hidden only when DiscountManager holds the same
                                                            // code, also applied. Letter case is ignored when
                                                            // comparing the codes.
                                                            if (DiscountManager.getDiscount() != null && DiscountManager.getDiscount().isApplied && DiscountManager.getDiscount().code
                                                                    .equalsIgnoreCase(sdkUtility.getLocalDiscount().code)) {

                                                                loaderVisible = true;
                                                            }
                                                        } else {
                                                            loaderVisible = true;
                                                        }
                                                        // A local discount that is not applied is dropped
                                                        // from DiscountManager, and the cart is refreshed
                                                        // against the new checkout.
                                                        if (!sdkUtility.getLocalDiscount().isApplied) {
                                                            DiscountManager.clear();
                                                            onFragmentVisible(true);

                                                        }
                                                    } else {
                                                        // With no local discount, the manager is cleared
                                                        // unless it holds a discount whose code is empty.
                                                        if (DiscountManager.getDiscount() == null || !DiscountManager.getDiscount().code.isEmpty()) {
                                                            DiscountManager.clear();
                                                            onFragmentVisible(true);
                                                        }
                                                    }
                                                    if (loaderVisible) {
                                                        progressBar.setVisibility(View.GONE);
                                                        loadingLayout.setVisibility(View.GONE);
                                                    }

                                                }

                                                @Override
                                                public void onTaskFailed(Object msg) {
                                                    // msg is dereferenced here, so a null failure
                                                    // message throws inside the callback instead of
                                                    // hiding the loader.
                                                    DebugLogger.log("Checkoutcart...fail", msg.toString());
                                                    progressBar.setVisibility(View.GONE);
                                                    loadingLayout.setVisibility(View.GONE);
                                                }
                                            }).start();
                                }

                            } else {
                                if (DiscountManager.getDiscount() != null) {
                                    LocalDiscount localDiscount = DiscountManager.currentDiscount;
                                    DebugLogger.log("Discount", "discount");
                                }
                            }
                        }

                    }

                    break;
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.source, ErrorConstants.category,
                    this.getClass().getSimpleName()).execute();
        }
    }

    private void showValidationFailedPopup(String errorMsg) {
        try {
            AnalyticsLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(getString(quadetra.android.app.R.string.dialog_update_cart_alert));
            alertDialog.setCancelable(false);
            alertDialog.setMessage(errorMsg);
            alertDialog.setPositiveButton(getString(quadetra.android.app.R.string.Ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.create().show();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.source, ErrorConstants.category,
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Despite the name, the Retry button places the order again. Cancel resets placeOrderPending
     * and refreshes the cart.
     */
    private void showRetryPopup(final String errorMsg) {
        try {
            AnalyticsLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(getString(quadetra.android.app.R.string.dialog_update_cart_alert));
            alertDialog.setCancelable(false);
            alertDialog.setMessage(errorMsg);
            alertDialog.setPositiveButton(getString(quadetra.android.app.R.string.btn_retry),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (networkUtil.isConnected()) {
                                boolean validateCart = true;
                                // Items are validated locally only when integrations are
                                // configured. If validation fails, the list is moved to the
                                // position after the last item, and the order is not placed.
                                if (integrations2 != null && integrations2.size() > 0) {
                                    validateCart = isCartValid();
                                    if (!validateCart)
                                        recyclerView.scrollToPosition(cartItems.size() + 1);
                                }
                                if (validateCart) {
                                    // isCartEmpty is raised while the place_order web event is in
                                    // flight and is cleared when it completes. It is not cleared
                                    // on failure.
                                    isCartEmpty = true;
                                    try {
                                        progressBar.setVisibility(View.VISIBLE);
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                        JSONObject message = new JSONObject();
                                        message.put("type", "place_order");
                                        dispatchWebEvent("cta_click", message, new OnTaskCompleteListener() {
                                            @Override
                                            public void onTaskCompleted(Object response) {
                                                isCartEmpty = false;
                                                // A ShoppingCartItem response is validated as that
                                                // item. A null response or any other non-JSONObject
                                                // response is validated with null. A JSONObject
                                                // response does nothing.
                                                if (response != null && response instanceof ShoppingCartItem) {
                                                    ShoppingCartItem cartItem = (ShoppingCartItem) response;
                                                    sendCartAnalytics2();
                                                    requestValidation(cartItem);
                                                } else if (response == null || !(response instanceof JSONObject)) {
                                                    sendCartAnalytics2();
                                                    requestValidation((ShoppingCartItem) null);
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object msg) {
                                                loadingLayout.setVisibility(View.GONE);
                                                // A failure reopens this same popup, so the user can
                                                // keep retrying until they cancel.
                                                showRetryPopup(getString(R.string.cart_valiaton_failed));
                                            }
                                        });
                                    } catch (Exception ee) {
                                    }
                                }
                            } else {
                                showMessage(getString(R.string.internet_unavailble));
                            }
                            dialog.dismiss();
                        }
                    });
            // For the no-internet message, the negative button only dismisses and keeps the
            // pending order. Every other message uses Cancel, which abandons it.
            if (!errorMsg.equalsIgnoreCase(getString(R.string.internet_unavailble)))
                alertDialog.setNegativeButton(getString(quadetra.android.app.R.string.cancel_btn),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                placeOrderPending = false;
                                onFragmentVisible(true);
                                dialog.dismiss();
                            }
                        });
            else
                alertDialog.setNegativeButton(getString(quadetra.android.app.R.string.Ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

            alertDialog.create().show();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.source, ErrorConstants.category,
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Hides the list, price footer, border and place-order bar, and shows the empty-cart panel
     * with a continue-shopping button. Failures here are swallowed.
     */
    void showEmptyCartView() {
        try {
            RelativeLayout layNetworkError = (RelativeLayout) rootView.findViewById(quadetra.android.app.R.id.layout_item_rupees);
            layNetworkError.setVisibility(View.GONE);
            // The list is looked up again only when it is already set. A null recyclerView makes
            // the next line throw, and the catch below stops the rest of the method.
            if (recyclerView!= null)
                recyclerView = (RecyclerView) rootView.findViewById(quadetra.android.app.R.id.layout_shopping_cart_items);
            recyclerView.setVisibility(View.GONE);
            layNetworkError = (RelativeLayout) footerView.findViewById(quadetra.android.app.R.id.layout_price_details);
            layNetworkError.setVisibility(View.GONE);
            View v = (View) rootView.findViewById(quadetra.android.app.R.id.shopping_cart_border_view);
            v.setVisibility(View.GONE);
            if (cartContainer != null)
                cartContainer.setVisibility(View.GONE);
            layNetworkError = (RelativeLayout) rootView.findViewById(quadetra.android.app.R.id.layout_place_order);
            layNetworkError.setVisibility(View.GONE);
            layNetworkError = (RelativeLayout) rootView.findViewById(quadetra.android.app.R.id.shopping_cart_page_empty_RelativeLayout);
            layNetworkError.setVisibility(View.VISIBLE);

            ImageView img = (ImageView) rootView.findViewById(quadetra.android.app.R.id.error_screen_purpose_image);
            Button btnShowNetworkError = (Button) rootView.findViewById(quadetra.android.app.R.id.error_screen_retry_btn);
            btnShowNetworkError.getLayoutParams().width = (int) getResources().getDimension(R.dimen.home_page_item_height);
            btnShowNetworkError.setText(getString(R.string.continue_shopping));
            TextView tvErrorTitle = (TextView) rootView
                    .findViewById(quadetra.android.app.R.id.error_screen_description);

            img.setColorFilter(ContextCompat.getColor(activity,
                    quadetra.android.app.R.color.error_screen_image_color));
            img.setImageResource(quadetra.android.app.R.drawable.new_error_empty_cart);
            tvErrorTitle.setText(getString(quadetra.android.app.R.string.shopping_cart_is_empty));
            btnShowNetworkError.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsLogger.log("CarPg-shopNowButton-setOnClickListener");
                        int i = -1;
                        // switch on a String throws on null, so a null cartType lands in the catch
                        // and nothing navigates.
                        switch (cartType) {
                            case "secondary":
                                i = 0;
                                break;
                            case "drawer":
                                i = 1;
                                break;
                        }
                        switch (i) {
                            // A secondary cart is its own activity and finishes with the reverse
                            // slide animation. The drawer and default cases go to the home tab
                            // unless finishOnExit is set.
                            case 0:
                                activity.finish();
                                activity.overridePendingTransition(R.anim.shopify_left_in,
                                        R.anim.shopify_right_out);
                                break;
                            case 1:
                                if (!finishOnExit)
                                    cartRepository.switchTab(activity.getString(R.string.config_shop_home),
                                            cartType);
                                else
                                    activity.finish();
                                break;
                            default:
                                if (!finishOnExit)
                                    cartRepository.switchTab(activity.getString(R.string.config_shop_home),
                                            "change_tab_to_home");
                                else
                                    activity.finish();
                        }

                    } catch (Exception e) {
                        new ErrorReportTask(activity, e,
                                ErrorConstants.source, ErrorConstants.category, getContext().getClass().getSimpleName()).execute();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * index must be a valid position in cartItems. An index out of range is reported through the
     * catch, and the loader stays visible.
     */
    public void removeCartItem(int index, TextView view) {
        try {
            ShoppingCartItem cartItem = cartItems.get(index);
            progressBar.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
            Bundle bundle = new Bundle();
            bundle.putBoolean("send_order_details", true);
            bundle.putString("TAG", getString(quadetra.android.app.R.string.delete));
            // The visible out-of-stock label marks the item so the removal request can note it as
            // out of stock.
            if (view.getVisibility() == View.VISIBLE)
                bundle.putString(getString(quadetra.android.app.R.string.outOfStock),
                        getString(quadetra.android.app.R.string.outOfStock));
            bundle.putParcelable(getString(quadetra.android.app.R.string.cart_item), cartItem);
            bundle.putString("source_screen", getString(quadetra.android.app.R.string.cart));
            // isWebView is cleared before sending the delete request to destination 9.
            isWebView = false;
            navigateTo(9, bundle);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.source, ErrorConstants.category, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Walks every view in the integrations container and expects each one's tag to be its
     * IntegrationsModel. Only required integrations with an empty value are checked. It returns
     * false on any failure, but keeps looping so that every failing field is marked.
     */
    private boolean isCartValid(){
        boolean isValid = true;
        LinearLayout parentLayout = integrationsContainer;
        for (int i = 0; i < parentLayout.getChildCount() ; i++) {
            View childView = parentLayout.getChildAt(i);
            IntegrationsModel integration_model = (IntegrationsModel) childView.getTag();
            if(integration_model.isRequired() && TextUtils.isEmpty(integration_model.getValue())) {
                switch (integration_model.getType()) {
                    // A checkbox fails the check even with no configured error message; the
                    // message is shown only when one exists.
                    case "checkbox":
                        isValid = false;
                        if(!TextUtils.isEmpty(integration_model.getError_message())){
                            showMessage(integration_model.getError_message());
                        }
                        break;
                    case "note":
                        isValid = false;
                        final TextInputLayout EditTxtTextInputLayout = childView.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        EditTxtTextInputLayout.setErrorEnabled(true);
                        // A blank error string is enough to turn on the error styling; no message
                        // text is shown under the field.
                        EditTxtTextInputLayout.setError("  ");
                        break;
                    case "local_delivery":
                        // Any required local delivery entry with an empty value is invalid, even
                        // when both a date and a time are selected. The date and time checks below
                        // only decide which field is drawn in red.
                        isValid = false;
                        CartLocalDeliveryModel menu = (CartLocalDeliveryModel) integration_model.getDetailsObject();
                        if (TextUtils.isEmpty(menu.getSelected_display_date())) {
                            isValid = false;
                            EditText dateEditText = childView.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout dateTextInputLayout = childView.findViewById(R.id.ui_datepicker_textinput);
                            dateTextInputLayout.setErrorEnabled(true);
                            dateTextInputLayout.setError("  ");
                            dateEditText.setTextColor(Color.RED);
                        }

                        if ( TextUtils.isEmpty(menu.getSelected_time())) {
                            isValid = false;
                            EditText timeEditText = childView.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout timeTextInputLayout = childView.findViewById(R.id.ui_timePicker_textinput);
                            timeTextInputLayout.setErrorEnabled(true);
                            timeTextInputLayout.setError("  ");
                            timeEditText.setTextColor(Color.RED);
                        }
                        break;
                }
            }

        }
        return isValid;
    }

    /**
     * The pending coupon code travels under the "sync" key only when it is non-empty. The buy-now
     * item is attached only when given.
     */
    private void requestValidation(ShoppingCartItem itemToBuyNow) {
        Bundle data = new Bundle();
        data.putString("TAG", getString(R.string.validate));
        data.putBoolean("send_order_details", true);
        if (!TextUtils.isEmpty(pendingCouponCode)) {
            data.putString("sync", pendingCouponCode);
        }
        if (itemToBuyNow != null) {
            data.putParcelable("extra_details", itemToBuyNow);
        }
        navigateTo(31,data);
    }

    /**
     * sends an update request for a cart item
     * @param position position of item in cart
     */
    public void updateCartItem(int position, int updatedQty, String source_screen) {
        // position must be a valid index into cartItems. The overlay is made transparent so the
        // cart stays visible while the update runs.
        ShoppingCartItem item = cartItems.get(position);
        progressBar.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
        Bundle b = new Bundle();
        b.putString("TAG", getString(R.string.tag_update));
        b.putInt("ID", updatedQty);
        b.putString("FROM", source_screen);
        b.putBoolean("send_order_details", true);
        b.putParcelable(getString(R.string.cart_item), item);
        b.putString("source_screen", getString(R.string.cart));
        // Each cart-changing request resets isWebView, so later web events report is_webview as
        // false.
        isWebView = false;
        navigateTo(9, b);
    }

    /**
     * clears the cart
     */
    private void clearCart() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.clear_list));
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        isWebView = false;
        navigateTo(9, bundle);
    }

    // loads the stored sync value, if any
    private void loadSyncKey(){
        // An empty stored value leaves any pending coupon code as it was.
        String code = preferences.getString("sync", "");
        if (!TextUtils.isEmpty(code)) {
            pendingCouponCode = code;
        }
    }

    private void refreshCouponUi() {
        // Skipped while the fragment is not visible, since it touches views and shows messages.
        if (!isVisible()) {
            return;
        }
        // When no code is stored globally but the discount manager reports one as applied, its
        // code is copied over first, so the branches below see that code.
        if (AppConfigHolder.discountCode.isEmpty() && DiscountManager.getInstance() != null && DiscountManager.getInstance().isApplied) {
            AppConfigHolder.discountCode = DiscountManager.getInstance().code;
        }
        if (!TextUtils.isEmpty(AppConfigHolder.discountCode)) {
            // The applied view is visible but the discount is neither held locally nor applied by
            // the manager. This means a previously shown coupon went away, so the UI is reset and
            // the user is told.
            if (appliedCouponView.getVisibility() == View.VISIBLE
                    && sdkUtility.getLocalDiscount() == null
                    && DiscountManager.getInstance() != null
                    && !DiscountManager.getInstance().isApplied) {

                couponCodeText.setVisibility(View.VISIBLE);
                appliedCouponView.setVisibility(View.GONE);
                couponSelectIcon.setVisibility(View.GONE);

                showMessage(getResources().getString(R.string.discount_no_longer_available));
                applyLocalDiscount(false);
            }else if (DiscountManager.getInstance() != null && DiscountManager.getInstance().isApplied) {
                couponCodeText.setVisibility(View.GONE);
                appliedCouponView.setVisibility(View.VISIBLE);
                couponSelectIcon.setVisibility(View.VISIBLE);
                String code = AppConfigHolder.discountCode;
                String tagMobile = preferences.getString(getString(R.string.tag_mobile_discount), "");
                // The stored mobile discount tag is stripped from the code only for display;
                // AppConfigHolder.discountCode keeps the full string.
                if (!TextUtils.isEmpty(tagMobile) && code.contains(tagMobile)) {
                    code = code.replace(tagMobile, "");
                }
                Spanned couponCode = Html.fromHtml("<font color=\"#0099cc\">" + code + "</font> " + getString(R.string.msg_discount_applied) + "</font>");
                appliedCouponCodeText.setText(couponCode);
                String discount = priceFormatter.formatPrice(DiscountManager.getInstance().amount);
                // When the localized message holds a '%' it is treated as a format string and the
                // amount is passed as its argument. Otherwise the amount is appended after a
                // space.
                if (activity.getString(R.string.msg_coupon_code_applied_message).contains(String.valueOf("%".charAt(0)))) {
                    couponAppliedText.setText(activity.getString(R.string.msg_coupon_code_applied_message, discount));
                } else {
                    couponAppliedText.setText(activity.getString(R.string.msg_coupon_code_applied_message) + " " + discount);
                }
                couponAppliedText.setVisibility(View.VISIBLE);

                // A removed discount replaces the applied message with the removed notice.
                if (DiscountManager.getInstance().isRemoved) {
                    couponRemovedText.setVisibility(View.VISIBLE);
                    couponAppliedText.setVisibility(View.GONE);
                } else {
                    couponRemovedText.setVisibility(View.GONE);
                }
            }
        } else {
            // The empty state is shown only when the manager has no code. The cart's first
            // discount code, when applicable, is then applied locally regardless of that check.
            if(DiscountManager.getInstance() == null || DiscountManager.getInstance().code.isEmpty()) {
                couponCodeText.setVisibility(View.VISIBLE);
                appliedCouponView.setVisibility(View.GONE);
                couponSelectIcon.setVisibility(View.GONE);
            }
            if ( sdkUtility.getCart()!= null &&  sdkUtility.getCart().discountCodes.size()>0 && sdkUtility.getCart().discountCodes.get(0).applicable) {
                applyLocalDiscount(false);
            }
        }
    }

    private void showApplyCouponDialog() {
        AnalyticsLogger.log("CarPg-showApplyCouponDialog");
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout parent = dialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar progressBar = dialog.findViewById(R.id.progressbar);
        TextView title = dialog.findViewById(R.id.offers_new_title_textView);
        title.setText(getString(R.string.offer_title_coupon));
        final EditText couponEdit = dialog.findViewById(R.id.editTxt_offer);
        // Prefills the current code and puts the cursor at its end so it can be edited at once.
        if (! TextUtils.isEmpty(AppConfigHolder.discountCode)) {
            couponEdit.setText(AppConfigHolder.discountCode);
            couponEdit.setSelection(couponEdit.getText().length());
        }
        final TextInputLayout couponHolder = dialog.findViewById(R.id.offer_TextInputLayout);
        couponHolder.setHint(getString(R.string.offer_hint_coupon));

        final TextView proceedBtn = dialog.findViewById(R.id.btn_offer);
        proceedBtn.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        proceedBtn.setAllCaps(true);
        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log("CarPg-showApplyCouponDialog-tv_proceed_button");
                    String couponCode = couponEdit.getText().toString();
                    // Empty input and no connectivity are reported inline under the field. Only a
                    // non-empty code with a connection disables the input, hides the button and
                    // starts applyCoupon.
                    if (couponCode.isEmpty()) {
                        couponHolder.setErrorEnabled(true);
                        SpannableString s = new SpannableString(getString(R.string.offer_empty_coupon));
                        s.setSpan(new ErrorSpan(AppConfigHolder.errorTextColor), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        couponHolder.setError(s);
                    } else if (!networkUtil.isConnected()) {
                        couponHolder.setErrorEnabled(true);
                        SpannableString s = new SpannableString(getString(R.string.internet_unavailble));
                        s.setSpan(new ErrorSpan(AppConfigHolder.errorTextColor), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        couponHolder.setError(s);
                    } else {
                        couponHolder.setError("");
                        couponHolder.setErrorEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        proceedBtn.setVisibility(View.INVISIBLE);
                        couponEdit.setEnabled(false);

                        applyCoupon(couponCode, dialog, couponHolder, progressBar, proceedBtn, couponEdit);
                    }
                } catch (Exception e) {
                    // Any exception in the click handler is only logged, so the dialog may stay
                    // open with no feedback.
                    Log.e("Error", e.getMessage());
                }
            }
        });

        dialog.show();
    }

    private void showRemoveCouponWarning(String msg)
    {
        try
        {
            AnalyticsLogger.log("CarPg-showRemoveCouponWarningPopup");
            AlertDialog alert = new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try
                            {
                                // Confirming clears the global coupon flag before
                                // applyLocalDiscount(true); declining leaves everything unchanged.
                                AppConfigHolder.couponApplied = false;
                                applyLocalDiscount(true);
                            }catch (Exception ex){

                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    }).show();

        } catch (Exception ex) {
        }
    }

    private void sendEvent(String event) {
        dispatchWebEvent(event, null, null);
    }

    // passes the cart data to every web integration observing the event; completes with null when none observes it
    private void dispatchWebEvent(final String event, final Object ob, final OnTaskCompleteListener onTaskCompleteListener) {
        boolean hasObservers = false;
        if (integrations.size() > 0) {
            for (int i=0; i<integrations.size(); i++) {
                final IntegrationsModel model = integrations.get(i);
                ArrayList<ObserverModel> observerModels = model.getObserverModelArrayList();
                for (int j=0; j<observerModels.size(); j++) {
                    ObserverModel observerModel = observerModels.get(j);
                    if (event.equals(observerModel.on)) {
                        hasObservers = true;
                        // Only "webview" integrations use this view. The lookup yields null when
                        // the details object is not a View, and the cast inside the conditional
                        // needs the object to be a View.
                        final WebView webView = model.getDetailsObject() instanceof View ? ((View) model.getDetailsObject()).findViewById(R.id.webview_1_webview) : null;
                        switch (model.getType()) {
                            case "webview":
                                try {
                                    // For an integration whose id is in appliedCodes, checkout
                                    // stays hidden and its load status stays false until the
                                    // script returns. The status map is what later lets
                                    // updateCheckoutButton run.
                                    if(appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(model.getIntegration_id()) && appliedCodes.contains(model.getIntegration_id())) {
                                        checkoutButton.setVisibility(View.GONE);
                                        integrationLoadStatus.put(model.getIntegration_id(), false);
                                    }
                                    JSONObject finalObject = new JSONObject();
                                    AppConfig appConfig = AppConfig.getInstance();
                                    JSONObject jsonObject = appConfig.getDefaultRequirements(activity.getApplicationContext(), (AddressModel) null);
                                    jsonObject.put("screen", "cart");
                                    jsonObject.put("is_webview", isWebView);
                                    jsonObject.put("event", model.getEvent());
                                    // Builds the cart from cartHelper's current items, not from
                                    // the cartItems field, and includes integrations2 and
                                    // orderAttributes, so the page sees the live cart.
                                    jsonObject.put("cart", appConfig.getCartJson(activity.getApplicationContext(), cartHelper.getShoppingCartItems(), integrations2, orderAttributes));
                                    finalObject.put("json_data", jsonObject);
                                    final String jsonData = finalObject.toString();
                                    if (!TextUtils.isEmpty(jsonData)) {
                                        final String action = observerModel.action;
                                        if (action.contains("jsonData")) {
                                            progressBar.setVisibility(View.VISIBLE);
                                            loadingLayout.setVisibility(View.VISIBLE);
                                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                            // The "jsonData" placeholder in the observer action is
                                            // swapped for the serialized cart payload and any
                                            // "javascript:" prefix is dropped before evaluation.
                                            // For example, "javascript:onCart(jsonData)" runs as
                                            // onCart({"json_data":{...}}).
                                            webView.evaluateJavascript(action.replace("jsonData", jsonData).replace("javascript:", ""), new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String value) {
                                                    handleResult(value);

                                                }

                                                // Only acts while the fragment is still added,
                                                // because the script result can arrive after the
                                                // fragment is detached; in that case the listener is
                                                // not called at all.
                                                public void handleResult(String value){
                                                    if(isAdded()){
                                                    progressBar.setVisibility(View.GONE);
                                                    loadingLayout.setVisibility(View.GONE);
                                                    if(appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(model.getIntegration_id()) && appliedCodes.contains(model.getIntegration_id())) {
                                                        // Marks this integration as loaded and lets
                                                        // updateCheckoutButton re-check the checkout button,
                                                        // which was hidden when the event was dispatched.
                                                        integrationLoadStatus.put(model.getIntegration_id(), true);
                                                        updateCheckoutButton();
                                                    }
                                                    boolean isItemAdded = false;
                                                    if (!TextUtils.isEmpty(value)) {
                                                        try {
                                                            JSONObject object = new JSONObject(value);
                                                            if(!object.isNull("type")){
                                                            if (object.getString("type").equals("wait_for_bridge")) {
                                                                progressBar.setVisibility(View.VISIBLE);
                                                                loadingLayout.setVisibility(View.VISIBLE);
                                                                loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                                                // A "wait_for_bridge" reply hands the parsed object
                                                                // to the listener and leaves the loading overlay
                                                                // showing, so the integration must answer later. The
                                                                // flag keeps the null completion below from also
                                                                // firing.
                                                                isItemAdded = true;
                                                                if(onTaskCompleteListener != null){
                                                                    onTaskCompleteListener.onTaskCompleted(object);
                                                                }
                                                            } else {

                                                                // Any reply that is not "wait_for_bridge", including
                                                                // one with no "type" key, is treated as a full cart
                                                                // snapshot and replaces the cart. A reply that is
                                                                // not a JSON object throws, is swallowed, and falls
                                                                // through to the null completion.
                                                                addAllItems(object);
                                                            }}else{
                                                                addAllItems(object);
                                                            }
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                    if (!isItemAdded) {
                                                        if (onTaskCompleteListener != null)
                                                            onTaskCompleteListener.onTaskCompleted(null);
                                                    }}
                                                }
                                            });
                                        } else if (action.contains("all_data")) {
                                            webView.evaluateJavascript(action.replace("all_data", jsonData).replace("javascript:", ""), new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String value) {
                                                    if( appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(model.getIntegration_id()) && appliedCodes.contains(model.getIntegration_id())) {
                                                        checkoutButton.setVisibility(View.VISIBLE);
                                                    }
                                                    if (onTaskCompleteListener != null)
                                                        onTaskCompleteListener.onTaskCompleted(null);
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            }
        }
        // Reached only when no integration's observer list holds this event, so a caller passing a
        // listener always gets one completion, null here, even when the integration list is empty.
        if (!hasObservers) {
            if (onTaskCompleteListener != null)
                onTaskCompleteListener.onTaskCompleted(null);
        }
    }
    public void addAllItems(JSONObject object) {
        try {
            ArrayList<ShoppingCartItem> items = new ArrayList<>();
            if (object.has("json_data")) {
                JSONObject jsonObject = object.getJSONObject("json_data");
                if (jsonObject.has("cart")) {
                    JSONObject cart = jsonObject.getJSONObject("cart");
                    if (cart.has("items")) {
                        JSONArray jsonArray = cart.getJSONArray("items");
                        // The clear request goes out as soon as an "items" array is present,
                        // before any item is parsed. So an array whose entries all fail to parse
                        // still empties the cart, and no add request follows.
                        clearCart();
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            final ShoppingCartItem item = parseCartItem(json);
                            if (item != null) {
                                items.add(item);
                            }
                        }
                    }
                }
                // Re-adding runs only when at least one item parsed; a missing "cart" or "items"
                // key sends neither the clear nor the add request.
                if (items.size() > 0) {
                    Bundle args = new Bundle();
                    args.putString("TAG", getString(R.string.add_all));
                    args.putString("source_screen", getString(R.string.cart));
                    args.putParcelableArrayList(getString(R.string.cart_item), items);
                    isWebView = false;
                    navigateTo(9, args);
                }
            }
        } catch (Exception e) {
        }
    }
    float subtotalAmount;
    PreferenceHelper appConfig = PreferenceHelper.getInstance();
    boolean cartLoaded;

    // Parses a cart item from its stored JSON
    public ShoppingCartItem parseCartItem(JSONObject itemObj) {
        ShoppingCartItem currentItem = new ShoppingCartItem();
        ProductModel product = new ProductModel();
        try {

            String productType  = "";
            if (itemObj.has("type")) productType = itemObj.getString("type");

            Gson gson = new Gson();
            if (!TextUtils.isEmpty(productType)) {
                if (itemObj.has("product_id")) product.setProduct_id(itemObj.getString("product_id"));
                if (itemObj.has("type")) product.setProduct_type(itemObj.getString("type"));
                if (itemObj.has("quantity")) currentItem.setQuantity(itemObj.getInt("quantity"));
                if (itemObj.has("variant_id")) {
                    String vid = itemObj.getString("variant_id");
                    currentItem.setVariant_id(vid);
                    ArrayList<Variant> variantList = new ArrayList<>();
                    Variant v = new Variant();
                    v.setVariants_Id(vid);
                    if (itemObj.has("price")) v.setPrice(Float.parseFloat(itemObj.getString("price")));
                    variantList.add(v);
                    product.setVariantList(variantList);
                }

                product.setJsonObject(itemObj.toString());
                currentItem.setProduct(product);
                currentItem.setIsOutOfStock(false);
            } else {
    /*variants*/
                JSONArray variantArray;
                ArrayList<Variant> variantList;

      /*option parsing*/
                ArrayList<ProductOptions> optionList = new ArrayList<>();
                if (itemObj.has("optionList")) {
                    JSONArray jsonArray = itemObj.getJSONArray("optionList");

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject c2 = jsonArray.getJSONObject(j);
                        ProductOptions option = new ProductOptions();
                        if (c2.has("position")) option.setPosition(c2.getInt("position"));
                        if (c2.has("name"))option.setName(c2.getString("name"));
                        optionList.add(option);
                    }
                }

                variantArray = itemObj.getJSONArray("variantList");
                variantList = new ArrayList<Variant>();
                for (int j = 0; j < variantArray.length(); j++) {
                    JSONObject c2 = variantArray.getJSONObject(j);
                    Variant v = new Variant();
                    if (c2.has("title"))v.setTitle(c2.getString("title"));
                    if (c2.has("variants_Id"))v.setVariants_Id(c2.getString("variants_Id"));
                    if (c2.has("price"))v.setPrice(Float.parseFloat(c2.getString("price")));
                    if (c2.has("original_price")) v.setOriginal_price(Float.parseFloat(c2.getString("original_price")));
                    if (c2.has("discounted_price")) v.setTotal_discount(Float.parseFloat(c2.getString("discounted_price")));
          /* variant option starts*/
                    if (!c2.isNull("optionList")) {
                        ArrayList<ProductOptions> optionList1 = new ArrayList<>();
                        JSONArray jArray = c2.getJSONArray("optionList");
                        for (int k = 0; k < jArray.length(); k++) {
                            ProductOptions op = new ProductOptions();
                            JSONObject jo = jArray.getJSONObject(k);
                            if (jo.has("position"))
                                op.setPosition(jo.getInt("position"));
                            else op.setPosition(0);
                            op.setName(jo.getString("name"));
                            optionList1.add(op);
                        }
                        v.setOptionList(optionList1);
                    }
          /*variant option end*/
          /*imageinfo for variant in line item*/
                    if (!c2.isNull("imageInfoArray")) {
                        JSONArray jvArray = c2.getJSONArray("imageInfoArray");
                        ArrayList<ImageInfo> imageInfoArray = new ArrayList<>();
                        for (int k = 0; k < jvArray.length(); k++) {
                            JSONObject jo_ = jvArray.getJSONObject(k);
                            ImageInfo info = new ImageInfo();
                            if (jo_.has("src"))info.setSrc(jo_.getString("src"));
                            if (jo_.has("image_id"))info.setImageId(jo_.getString("image_id"));
                            imageInfoArray.add(info);
                        }
                        v.setImageInfoArrayList(imageInfoArray);
                    }
           /*imageinfo for variant in line item end*/
                    v.setQuantityCheck(false);
                    variantList.add(v);
                }
                if (itemObj.has("excludeProperties")) {
                    product.setExcludeProperties(itemObj.getString("excludeProperties"));
                }

                LinkedHashMap<String, String> customAttributes = new LinkedHashMap<>();
                if (itemObj.has("properties")) {
                    JSONObject obj = itemObj.getJSONObject("properties");
                    Iterator<?> keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        customAttributes.put(key, obj.getString(key));
                    }
                }

                ImageInfo info = new ImageInfo();
                ArrayList<ImageInfo> imageInfoArray = new ArrayList<ImageInfo>();
                if (itemObj.has("imageInfoList")) {
                    JSONArray jArray = itemObj.getJSONArray("imageInfoList");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jo = jArray.getJSONObject(i);
                        ImageInfo info_ = new ImageInfo();

                        if (jo.has("created_at"))info_.setCreated_at(jo.getString("created_at"));
                        if (jo.has("updated_at"))info_.setUpdated_at(jo.getString("updated_at"));
                        if (jo.has("originalSrc"))info_.setOriginalSrc(jo.getString("originalSrc"));
                        if (jo.has("src"))info_.setSrc(jo.getString("src"));
                        if (jo.has("videoUrl"))info_.setVideoUrl(jo.getString("videoUrl"));
                        if (jo.has("id"))info_.setId(jo.getString("id"));
                        if (jo.has("imageId"))info_.setImageId(jo.getString("imageId"));

                        imageInfoArray.add(info_);
                    }
                } else if (itemObj.has("imageInfoArray")){
                    JSONArray jArray = itemObj.getJSONArray("imageInfoArray");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jo = jArray.getJSONObject(i);
                        ImageInfo info_ = new ImageInfo();

                        if (jo.has("src"))info_.setSrc(jo.getString("src"));
                        if (jo.has("image_id"))info_.setImageId(jo.getString("image_id"));

                        imageInfoArray.add(info_);
                    }
                }

                if (itemObj.has("imageInfo")) {
                    JSONObject jo = itemObj.getJSONObject("imageInfo");

                    if (jo.has("created_at"))info.setCreated_at(jo.getString("created_at"));
                    if (jo.has("updated_at"))info.setUpdated_at(jo.getString("updated_at"));
                    if (jo.has("originalSrc"))info.setOriginalSrc(jo.getString("originalSrc"));
                    if (jo.has("src"))info.setSrc(jo.getString("src"));
                    if (jo.has("videoUrl"))info.setVideoUrl(jo.getString("videoUrl"));
                    if (jo.has("id"))info.setId(jo.getString("id"));
                    if (jo.has("imageId"))info.setImageId(jo.getString("imageId"));
                }
                if (itemObj.has("title")) product.setTitle(itemObj.getString("title"));
                if (itemObj.has("id")) product.setProduct_id(itemObj.getString("id"));
                if (itemObj.has("vendor")) product.setVendor(itemObj.getString("vendor"));
                if (itemObj.has("description")) product.setDescription(itemObj.getString("description"));
                if (itemObj.has("created_at")) product.setCreated_at(itemObj.getString("created_at"));
                if (itemObj.has("updated_at")) product.setUpdated_at(itemObj.getString("updated_at"));
                if (itemObj.has("published_at")) product.setPublished_at(itemObj.getString("published_at"));
                if (itemObj.has("tags")) product.setTags(itemObj.getString("tags"));
                if (itemObj.has("productHandle")) product.setProductHandle(itemObj.getString("productHandle"));
                if (itemObj.has("tags")) product.setTags(itemObj.getString("tags"));
                if (itemObj.has("productURL")) product.setProductURL(itemObj.getString("productURL"));
                product.setVariantList(variantList);
                product.setImageInfo(info);
                product.setImageInfoList(imageInfoArray);
                product.setOptionList(optionList);
                product.setJsonObject(gson.toJson(product));
                currentItem.setProduct(product);
    /*product parsing end*/
    /*Shopping item parsing*/
                if (itemObj.has("selected_variant_id"))
                    currentItem.setVariant_id(itemObj.getString("selected_variant_id"));
                if (itemObj.has("quantity")) currentItem.setQuantity(itemObj.getInt("quantity"));
                if (itemObj.has("available_quantity")) currentItem.setAvailQuantity(itemObj.getInt("available_quantity"));
                else
                    currentItem.setAvailQuantity(-1);
                if (itemObj.has("selling_plan_id"))
                    currentItem.setSelling_plan_id(itemObj.getString("selling_plan_id"));
                else
                    currentItem.setSelling_plan_id("");
                if (itemObj.has("selling_plan_name"))
                    currentItem.setSelling_plan_name(itemObj.getString("selling_plan_name"));
                else
                    currentItem.setSelling_plan_name("");
                if (itemObj.has("subscription_string"))
                    currentItem.setSubscriptionString(itemObj.getString("subscription_string"));
                else
                    currentItem.setSubscriptionString("");
                if (itemObj.has("subscription_only"))
                    currentItem.setSubscriptionOnly(itemObj.getString("subscription_only"));
                else
                    currentItem.setSubscriptionOnly("0");
                currentItem.setIsOutOfStock(false);
                currentItem.setCustomAttributes(customAttributes);
            }
            if (itemObj.has("cart_line_item_id")) currentItem.setCartLineItemId(itemObj.getString("cart_line_item_id"));
            if (itemObj.has("is_available_for_sale"))
                currentItem.setAvailableForSale(itemObj.getBoolean("is_available_for_sale"));
            else {
                currentItem.setAvailableForSale(true);
            }
            if (itemObj.has("cart_line_detail_model")) {
                ImageUrlResolver resolver =new ImageUrlResolver(activity.getApplicationContext());
                currentItem.setCartLineDetailsModel(resolver.parseCartLineDetails(new JSONArray(itemObj.getString("cart_line_detail_model"))));
            }
            if (itemObj.has("has_discount_allocation"))
                currentItem.setHas_discount_allocation(itemObj.getInt("has_discount_allocation"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentItem;
    }

    private void showUrlDialog(String appUrl){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView webview = (WebView) dialog.findViewById(R.id.webview_1_webview);
        DotProgressBar progressSpinner = dialog.findViewById(R.id.webview_1_progressBar);
        progressSpinner.setVisibility(View.GONE);
        webview.setVisibility(View.VISIBLE);
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(appUrl);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.addJavascriptInterface(new CartJsBridge( activity, dialog), "AndroidBridge");
        dialog.show();
    }

    public void updateCheckoutButton(){
        boolean loadingComplete = true;
        if(integrationLoadStatus != null && integrationLoadStatus.size() > 0 ){
            for (Map.Entry<String, Boolean> entry : integrationLoadStatus.entrySet()) {
                if(!entry.getValue()){
                    loadingComplete = false;
                    break;
                }
            }
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            if (loadingComplete)
                checkoutButton.setVisibility(View.VISIBLE);
            else
                checkoutButton.setVisibility(View.GONE);

        }else{
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private boolean validateFields(){
        if(pendingValues.size()>0){
            Iterator<String> iterator = pendingValues.keySet().iterator();
            String msg = "";
            ArrayList<String> valueSet =  new ArrayList<>();
            while (iterator.hasNext()){
                String key = iterator.next();

                if (!TextUtils.isEmpty(msg)) {
                    msg += "<br/>";
                }
                msg += pendingValues.get(key);

            }
            if (!TextUtils.isEmpty(msg)) {
                showMessage(msg);
                return false;
            }
        }
        return true;
    }

    public void openCheckout(String isUserLoggedIn){
        AuthFragment auth = new AuthFragment();
        Bundle bundle = new Bundle();
        if(orderAttributes.size() !=0){
            bundle.putSerializable("order_attributes", orderAttributes);
        }
        bundle.putString("source_screen", getString(R.string.tag_analytics_cart));
        if(hooks.containsKey("setCheckoutBehaviourWithAddress")){
            bundle.putSerializable("hooks", hooks);
        }
        if(integrations2 != null && integrations2.size() > 0 ){
            bundle.putSerializable(getString(R.string.integrations), integrations2);
        }
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        bundle.putFloat("payment_amount", paymentAmount);
        bundle.putString(getString(R.string.is_user_loged_in), isUserLoggedIn);
        auth.setArguments(bundle);
        auth.show(activity.getSupportFragmentManager(), auth.getTag());
    }

    private void applyLocalDiscount(Boolean refreshCart){
        int delay = 0;
        if(refreshCart){
            delay = 3000;
            AppConfigHolder.removeDiscountPending = false;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAdded()){
                    String cart_id = appConfig.getValue(activity.getApplicationContext(), activity.getApplicationContext().getPackageName(), activity.getApplicationContext().getResources().getString(R.string.cart_id), "");
                    if(cart_id != null && !cart_id.isEmpty()) {
                        Bundle b = new Bundle();
                        b.putSerializable("TAG", context.getString(R.string.tag_apply));
                        b.putString(context.getString(R.string.tag_code), "");
                        b.putBoolean(context.getString(R.string.need_to_remove_discount), refreshCart);
                        CartDiscountTask dSDKUrlLoader = new CartDiscountTask(-1, null, activity.getApplicationContext(), b, new OnTaskCompleteListener() {
                            @Override
                            public void onTaskCompleted(Object obj) {
                                DebugLogger.log("AppliedCouponCode.R", DiscountManager.getInstance()+"..."+sdkUtility.getLocalDiscount());
                                refreshCouponUi();
                                openListPage();
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                AppConfigHolder.removeDiscountPending = false;
                            }

                            @Override
                            public void onTaskFailed(Object obj) {
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });
                        dSDKUrlLoader.start();
                    }
                }
            }
        }, delay);
    }
    private void applyCoupon(final String couponCode, final BottomSheetDialog dialog, final TextInputLayout truncateButton, final DotProgressBar dotProgressBar, final TextView fialuremsg, final EditText couponenterCode) {
        /** Create handler to run after timeout. */
        int delay = 0;
        if(dialog == null){
            delay = 3000;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAdded()){
                    Bundle b = new Bundle();
                    b.putSerializable("TAG", context.getString(R.string.tag_apply));
                    b.putString(context.getString(R.string.tag_code), couponCode);
                    CartDiscountTask dSDKUrlLoader = new CartDiscountTask(-1, null, activity.getApplicationContext(), b, new OnTaskCompleteListener() {
                        @Override
                        public void onTaskCompleted(Object obj) {
                            AppConfigHolder.appliedCouponResult = (String)obj;
                            DebugLogger.log("Resume.DiscountApplied2", AppConfigHolder.appliedCouponResult);
                            if(dialog != null && !AppConfigHolder.appliedCouponResult.isEmpty()) {
                                dialog.dismiss();
                            }
                            openListPage();
                            refreshCouponUi();
                            sdkUtility.setLocalDiscount(null);
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onTaskFailed(Object obj) {
                            SpannableString str = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                            str.setSpan(new ErrorSpan(AppConfigHolder.errorTextColor), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if(truncateButton != null) {
                                truncateButton.setError(str);
                                truncateButton.setErrorEnabled(true);
                            }
                            if(dotProgressBar != null) {
                                dotProgressBar.setVisibility(View.GONE);
                            }
                            if(fialuremsg != null) {
                                fialuremsg.setVisibility(View.VISIBLE);
                            }
                            if(couponenterCode != null) {
                                couponenterCode.setEnabled(true);
                            }
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
                    dSDKUrlLoader.start();
                }
            }
        }, delay);
    }

    private void syncDiscountState(){
        if(sdkUtility.getCart() != null) {
            if (sdkUtility.getLocalDiscount() != null) {
                if (sdkUtility.getLocalDiscount().isApplied) {
                    if (DiscountManager.getInstance() != null && DiscountManager.getInstance().isApplied && DiscountManager.getInstance().code.equalsIgnoreCase(sdkUtility.getLocalDiscount().code)) {
                        // Reload when the currency changed since the discount was applied
                        if(bindAdapterOnLoad && !preferences.getString(getContext().getString(R.string.tag_earlier_selected_currency), "").equalsIgnoreCase(AppConfigHolder.appConfig.getSelectedCurrency().getCurrency_code())) {
                            loadCartData();
                        }
                    } else {
                        applyCoupon(sdkUtility.getLocalDiscount().code, null, null, null, null, null);
                    }
                }else{
                    if(AppConfigHolder.removeDiscountPending)
                        applyLocalDiscount(true);
                }
            } else {
                if(AppConfigHolder.removeDiscountPending)
                    applyLocalDiscount(true);
                else
                    loadCartData();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unregisterReceiver(cartEmptyReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.cartReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(apiCallReceiver);
    }

    private void proceedToCheckout(boolean openPayment) {
        if(clearCheckoutPending){
            sdkUtility.clearCheckOut();
        }

        String couponToBeApplied = "";
        if(DiscountManager.getInstance() != null){
            couponToBeApplied = DiscountManager.getInstance().code;
        }

        if(!couponToBeApplied.isEmpty()){
            applyCouponCode(couponToBeApplied, openPayment, true);
        }else{
            openPaymentContainer(openPayment);
        }
    }

    private void applyCouponCode(String coupon, boolean openPayment, boolean refreshCart){
        Bundle b = new Bundle();
        b.putSerializable("TAG", getString(R.string.tag_apply));
        b.putString(getString(R.string.tag_code), coupon);
        CheckoutDiscountTask dSDKUrlLoader = new CheckoutDiscountTask(-1, null, activity.getApplicationContext(), b, new OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object obj) {
                if(refreshCart)
                    openPaymentContainer(openPayment);
            }

            @Override
            public void onTaskFailed(Object obj) {
                if(refreshCart)
                    openPaymentContainer(openPayment);
            }
        });
        dSDKUrlLoader.start();
    }
  boolean isCartLoaded;
  float subtotalPrice;
  float discountPrice;
  float totalPrice;
  private String extraMessage;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    context = null;
  }

  @Override
  public void onProfileUpdated(String action, Object response) {
      
  }

  public class CartJsBridge extends BaseJsBridge {

    private Dialog dialog;
    private Context context;

    public CartJsBridge(Context context) {
      super(context);
      this.context = context;
    }

    public CartJsBridge(Context context, Dialog dialog) {
      super(context);
      this.dialog = dialog;
      this.context = context;
    }

    @JavascriptInterface
    public void validateData(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        JSONObject resultObject = new JSONObject(result);
        if (resultObject.has("valid")) {
          boolean isValid = resultObject.getBoolean("valid");
          String selling_plan_id = resultObject.getString("id");
          if (isValid) {
            if (pendingValues.size() > 0) {
              if (pendingValues.containsKey(selling_plan_id)) {
                pendingValues.remove(selling_plan_id);
              }
            }
          } else {
            if (resultObject.has("message")) {
              String message = resultObject.getString("message");
              pendingValues.put(selling_plan_id, message);
            }
          }
        }

      } catch (Exception e) {
      }
    }

    @JavascriptInterface
    public void setMessage(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        JSONObject resultObject = new JSONObject(result);
        String type = resultObject.getString("type");
        String message = resultObject.getString("message");
        if (message == null) {
          message = "";
        }
        if (type.equals("line_item")) {
          final String lineItemId = resultObject.getString("line_item_id");
          if (!TextUtils.isEmpty(lineItemId)) {
            final String finalMsg = message;
            final JSONObject finalResultObject = resultObject;
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                try {
                  if ((cartItems != null) && (cartItems.size() > 0)) {
                    for (int index = 0; index < cartItems.size(); index++) {
                      ShoppingCartItem cartItem = cartItems.get(index);
                      if (cartItem.getLine_item_unique_id().equals(lineItemId)) {
                        JSONObject msgObj = new JSONObject();
                        msgObj.put("message", finalMsg);


                        if (!finalResultObject.isNull("color")) {
                          String color = finalResultObject.getString("color");
                          if (!TextUtils.isEmpty(color)) {
                            msgObj.put("color", color);
                          }
                        }

                        itemMessages.put(cartItem.getVariant_id(), msgObj.toString());
                        cartAdapter.notifyDataSetChanged();
                        break;
                      }
                    }
                  }
                } catch (Exception ignored) {
                }
              }
            });
          }
        } else if (type.equals("cart")) {
          String position = resultObject.getString("position");
          switch (position) {
            case "top": {
              final String topMessage = message;
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  try {
                    RelativeLayout extraLayout = rootView.findViewById(R.id.shopping_cart_extra_message);
                    TextView messageView = rootView.findViewById(R.id.shopping_cart_extra_message_textview);
                    if (!TextUtils.isEmpty(topMessage)) {
                      if (!resultObject.isNull("color")) {
                        String color = resultObject.getString("color");
                        if (!TextUtils.isEmpty(color)) {
                          messageView.setTextColor(Color.parseColor(color));
                        }
                      }
                      extraLayout.setVisibility(View.VISIBLE);
                      messageView.setText(topMessage);
                    } else {
                      extraLayout.setVisibility(View.GONE);
                    }
                  } catch (Exception ignored) {
                  }
                }
              });
              break;
            }
            case "bottom":
              if (!TextUtils.isEmpty(message)) {
                if (!resultObject.isNull("color")) {
                  String color = resultObject.getString("color");
                  if (!TextUtils.isEmpty(color)) {
                    cartCurrency = color;
                  }
                }
                extraMessage = message;
              } else {
                extraMessage = "";
              }
              break;
          }
        }
      } catch (Exception ignored) {
      }
    }

    @JavascriptInterface
    public void setQuantity(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        JSONObject resultObject = new JSONObject(result);
        if (resultObject.has("quantity")) {
          final String qty = resultObject.getString("quantity");
          final String lineItemId = resultObject.getString("line_item_id");

          if (!TextUtils.isEmpty(qty) && !TextUtils.isEmpty(lineItemId)) {
            int currQty = Integer.parseInt(qty);
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                try {
                  if ((cartItems != null) && (cartItems.size() > 0)) {
                    for (int index = 0; index < cartItems.size(); index++) {
                      ShoppingCartItem cartItem = cartItems.get(index);
                      if (cartItem.getLine_item_unique_id().equals(lineItemId)) {
                        updateCartItem(index, currQty, "FROM_CODE");
                        break;
                      }
                    }
                  }

                } catch (Exception ignored) {
                }
              }
            });
          }
        }

      } catch (Exception e) {
      }
    }

    @JavascriptInterface
    public void ctaClick(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        final JSONObject resultObject = new JSONObject(result);
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!TextUtils.isEmpty(result)) {
              try {
                if (!resultObject.isNull("cta_type")) {
                  String cta_type = resultObject.getString("cta_type");
                  if (cta_type.equals("place_order")) {
                    if (!resultObject.isNull("type")) {
                      String click_type = resultObject.getString("type");
                      if (click_type.equals("add_extra_product")) {
                        //add extra product
                        String variant_id = "";
                        String product_id = "";
                        if (!resultObject.isNull("variant_id")) {
                          variant_id = resultObject.getString("variant_id");
                        }
                        if (!resultObject.isNull("product_id")) {
                          product_id = resultObject.getString("product_id");
                        }

                        if (!TextUtils.isEmpty(variant_id)) {
                          ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                          shoppingCartItem.setVariant_id(variant_id);
                          ProductModel product = new ProductModel();
                          product.setProduct_id(product_id);
                          int quantity = 1;
                          if (!resultObject.isNull("quantity")) {
                            quantity = resultObject.getInt("quantity");
                          }
                          shoppingCartItem.setProduct(product);
                          shoppingCartItem.setQuantity(quantity);
                          sendCartAnalytics2();
                          requestValidation(shoppingCartItem);
                        } else {
                          sendCartAnalytics2();
                          requestValidation(null);
                        }

                      } else {
                        sendCartAnalytics2();
                        requestValidation(null);
                      }
                    }
                  }
                }
              } catch (Exception ignored) {
              }
            }
          }
        });

      } catch (Exception ignored) {
      }
    }


    @JavascriptInterface
    public void addOrderAttributeProperty(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        JSONObject resultObject = new JSONObject(result);
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Iterator keys = resultObject.keys();
            while (keys.hasNext()) {
              String currentKey = (String) keys.next();
              try{
                String value  = resultObject.getString(currentKey);
                orderAttributes.put(currentKey,value);
              }catch (Exception ignored){}
            }
            sendEvent("cart_update");
          }
        });
      } catch (Exception ignored) {
      }
    }

    @JavascriptInterface
    public void removeOrderAttributeProperty(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if(orderAttributes.containsKey(result)){
            orderAttributes.remove(result);
            if(orderAttributes.size() == 0){
              orderAttributes = new HashMap<>();
            }
            sendEvent("cart_update");
          }
        }
      });
    }


    @JavascriptInterface
    public void openURLNew(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        JSONObject resultObject = new JSONObject(result);
        String type = "";
        if (resultObject.has("type")) {
          type = resultObject.getString("type");
        }
        String url = "";
        if (resultObject.has("url")) {
          url = resultObject.getString("url");
        }
        
        if (!TextUtils.isEmpty(url)) {
          switch (type) {
            case "in_app": {
                final String finalUrl = url;
                final JSONObject finalResultObject = resultObject;
                String title = finalResultObject.isNull("title") ? "" : finalResultObject.getString("title");
                AppConfig appConfig = new AppConfig();
                JSONObject featureDetails = new JSONObject();
                JSONObject elementsObject = new JSONObject();
                String featureName = "";
                try {
                    if(!TextUtils.isEmpty(title)){
                        featureName = title;
                    }
                    featureDetails.put("feature_name", featureName);
                    featureDetails.put("container_id", "4");
                    featureDetails.put("app_details", appConfig.getAppDetails(activity));
                    elementsObject.put("webview_url", finalUrl);
                    featureDetails.put("elements_json", elementsObject);
                    
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivity(intent);
                  
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case "dialog": {
              final String finalUrl = url;
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  showUrlDialog(finalUrl);
                }
              });

              break;
            }
            case "browser": {
              Uri uri = Uri.parse(url);
              androidx.browser.customtabs.CustomTabsIntent.Builder customTabsIntent = new androidx.browser.customtabs.CustomTabsIntent.Builder();
              customTabsIntent.setToolbarColor(AppHelper.getPrimaryColor());
              customTabsIntent.setShowTitle(true);
              customTabsIntent.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
              customTabsIntent.enableUrlBarHiding();

              androidx.browser.customtabs.CustomTabsIntent customTabsIntent1 = customTabsIntent.build();
              customTabsIntent1.launchUrl(activity, uri);
              activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
              break;
            }
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }


    @JavascriptInterface
    public void redirectTo(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        String feature = "";
        JSONObject resultObject = new JSONObject(result);
        if (resultObject.has("app_feature_id")) {
          feature = resultObject.getString("app_feature_id");
        }
        switch (feature) {
          case "previousmenu":
            if (dialog != null) {
              dialog.dismiss();
            } else {
              activity.finish();
            }
            break;
        }

      } catch (Exception e) {

      }
    }

    @JavascriptInterface
    public void addToCart(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        //message to add cart from script
        DebugLogger.log("CarPg-", "addtocart....." + result);
        JSONObject resultObject = new JSONObject(result);

        if (!resultObject.isNull("variant_id")) {
          final String variant_id = resultObject.getString("variant_id");
          int quantity = 1;
          String product_type = "";
          if (!resultObject.isNull("quantity")) {
            quantity = resultObject.getInt("quantity");
          }

          if (!resultObject.isNull("product_type")) {
            product_type = resultObject.getString("product_type");
          }

          LinkedHashMap<String, String> variantOptions = new LinkedHashMap<>();

          if (!resultObject.isNull("attributes")) {
            JSONObject attributesObject = resultObject.getJSONObject("attributes");
            Iterator keys = attributesObject.keys();
            while (keys.hasNext()) {
              String currentKey = (String) keys.next();
              try {
                String value = attributesObject.getString(currentKey);
                variantOptions.put(currentKey, value);
              } catch (Exception ignored) {
              }
            }
          }


          final String finalProduct_type = product_type;
          final int finalQuantity = quantity;
          
          ProductByVariantFetcher productService =
              new ProductByVariantFetcher(SDKUtility.graphClient(), activity.getApplicationContext());
          productService.fetchByVariantId(variant_id).subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribeWith(new io.reactivex.observers.DisposableObserver<ArrayList<ProductModel>>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(ArrayList<ProductModel> product) {
                  addProducts(product);
                }

                private void addProducts(ArrayList<ProductModel> result) {
                  try {
                    Gson gson = new Gson();
                    for (int i = 0; i < result.size(); i++) {
                      try {
                      progressBar.setVisibility(View.VISIBLE);
                      loadingLayout.setVisibility(View.VISIBLE);
                      loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                      ProductModel product = result.get(i);
                      if (!TextUtils.isEmpty(finalProduct_type)) {
                        product.setProduct_type(finalProduct_type);
                      }
                      product.setJsonObject(gson.toJson(product));


                      ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                      shoppingCartItem.setProduct(product);
                      shoppingCartItem.setQuantity(finalQuantity);
                      shoppingCartItem.setSelling_plan_id("");
                      shoppingCartItem.setSelling_plan_name("");
                      shoppingCartItem.setSubscriptionOnly(product.isSubscriptionOnly() ? "1" : "0");
                      shoppingCartItem.setAvailQuantity(-1);
                      shoppingCartItem.setVariantIndex(0);
                      shoppingCartItem.setAvailableForSale(true);
                      shoppingCartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                      if (variantOptions.size() > 0) {
                        shoppingCartItem.setCustomAttributes(variantOptions);
                      }

                      Bundle bundle = new Bundle();

                      //Update Quantity of Existing Item
                      int position =
                          cartHelper.getCartItemIndex(shoppingCartItem);
                      if (position == -1) {
                        bundle.putString("TAG", getString(R.string.add));
                      } else {
                        bundle.putString("TAG", getString(R.string.tag_update));
                      }
                      bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                      bundle.putBoolean("IS_FROM_SCRIPT", true);
                      bundle.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                      isWebView = true;
                      navigateTo(9, bundle);
                    } catch (Exception ignored){}
                    }

                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              });
        }

      } catch (Exception e) {

      }
    }

    @JavascriptInterface
    public void removeFromCart(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        DebugLogger.log("CarPg-", "addtocartRemove....." + result);
        JSONObject resultObject = new JSONObject(result);
        if (!resultObject.isNull("variant_id")) {
          final String variant_id = resultObject.getString("variant_id");

          LinkedHashMap<String, String> variantOptions = new LinkedHashMap<>();

          if (!resultObject.isNull("attributes")) {
            JSONObject attributesObject = resultObject.getJSONObject("attributes");
            Iterator keys = attributesObject.keys();
            while (keys.hasNext()) {
              String currentKey = (String) keys.next();
              try {
                String value = attributesObject.getString(currentKey);
                variantOptions.put(currentKey, value);
              } catch (Exception ignored) {
              }
            }
          }


          CartHelperKT cartHelperKT = new CartHelperKT(context);
          final ShoppingCartItem item = cartHelperKT.findCartItem(variant_id,variantOptions);
          if (item != null) {

              com.clevertap.android.sdk.Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  progressBar.setVisibility(View.VISIBLE);
                  loadingLayout.setVisibility(View.VISIBLE);
                  loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                  Bundle bundle = new Bundle();
                  bundle.putBoolean("send_order_details", true);
                  bundle.putString("TAG", activity.getString(R.string.delete));
                  bundle.putParcelable(activity.getString(R.string.cart_item), item);
                  bundle.putString("source_screen", activity.getString(R.string.cart));
                  navigateTo(9, bundle);
                }
              });
            }
          }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

	public class CartDialog extends Dialog{

		int position = 0;
		EditText quantityInput = null;
		Variant selectedVariant = null;
		CartFragment cartFragment;
		
		public CartDialog(CartFragment cartFragment, int position) {
			super(getActivity());
			this.cartFragment = cartFragment;
			this.position = position;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.shopping_cart_edit_item);
			populate();
		}

		private void populate(){
			// Any failure while filling the dialog is reported rather than thrown, which can leave
			// the dialog partly populated.
			try {
				ShoppingCartItem item = cartItems.get(position);
				ProductModel product = item.getProduct();
				TextView title = (TextView) findViewById(R.id.txt_product_title);
				if(!TextUtils.isEmpty(product.getTitle())){
					title.setText(Html.fromHtml(product.getTitle()));
				}else{
					title.setText("");
				}

				if (product.getVariantList() != null && product.getVariantList().size() > 0){
					selectedVariant = product.getVariantList().get(0);
					ArrayList<Variant> variants = product.getVariantList();
					// The first variant is the fallback. The last variant whose id matches the
					// cart item's id, ignoring case, wins.
					for (int i = 0; i < variants.size(); i++) {
						if(!TextUtils.isEmpty(variants.get(i).getVariants_Id()) && !TextUtils.isEmpty(item.getVariant_id())){
							String variantId = variants.get(i).getVariants_Id();
							if(item.getVariant_id().equalsIgnoreCase(variantId)){
								selectedVariant = variants.get(i);
							}
						}
					}
				}

				if(product.getOptionList() != null && selectedVariant != null){
					TextView tvOption1 = (TextView) findViewById(R.id.txt_product_variant_option_1);
					TextView tvOption2 = (TextView) findViewById(R.id.txt_product_variant_option_2);
					TextView tvOption3 = (TextView) findViewById(R.id.txt_product_variant_option_3);
					ArrayList<ProductOptions> options = selectedVariant.getOptionList();
					String optionsString = "";
					// The separator is added based on the option's index and not on whether a
					// later option is kept, so the result depends on which names are skipped.
					for (int i = 0; i < options.size(); i++) {
						if(options.get(i).getName() != null && !TextUtils.isEmpty(options.get(i).getName())){
							String optionName = options.get(i).getName();
							// Options whose name contains the default title string are left out of
							// the summary line.
							if(!optionName.contains(getResources().getString(R.string.default_title_value))){
								optionsString += Html.fromHtml(optionName);
								if(i < options.size() - 1){
									optionsString += " / ";
								}
							}
						}
					}

					if(!TextUtils.isEmpty(optionsString)){
						tvOption1.setVisibility(View.VISIBLE);
						tvOption1.setText(optionsString);
					}else{
						tvOption1.setVisibility(View.GONE);
					}
				}else{
					View productInfo = findViewById(R.id.layout_product_info);
					productInfo.setVisibility(View.GONE);
				}

				quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
				quantityInput.setText(String.valueOf(cartItems.get(position).getQuantity()));
				quantityInput.setSelection(quantityInput.getText().length());
				
				Button addItem = (Button) findViewById(R.id.btn_add_edited_item);
				addItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(quantityInput.getText().toString())){
							// Non-numeric or overflowing input throws NumberFormatException here,
							// and the surrounding try does not catch it because the listener runs
							// after populate returns.
							int quantity = Integer.parseInt(quantityInput.getText().toString());
							AnalyticsLogger.log("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + quantity);
							// Zero and negative quantities are rejected and the dialog stays open.
							// An unchanged quantity just closes the dialog without an update.
							if (quantity < 1) {
								showMessage(getString(R.string.cart_edit_quantity));
							}else if(quantity != cartItems.get(position).getQuantity()){
								actionState = 0;
								cartFragment.updateCartItem(position, quantity, "FROM_USER_ACTION");
								dismiss();
							}else{
								dismiss();
							}
						}else{
							showMessage(getString(R.string.cart_edit_quantity_empty));
						}

					}
				});
				
				Button cancel = (Button) findViewById(R.id.btn_cancel_edit_item);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			} catch (Exception e) {
				new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SUBCATEGORY, getClass().getSimpleName()).execute(new String[0]);
			}
		}
	}

	private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Picasso picasso;
		private int footerCount = 2;

		CartAdapter() {
			picasso = Picasso.with(getContext());
		}

        /**
         * The header holder only wires up views. It stores the favourite layout and the items
         * container in fields outside this class, so the most recently created header owns those
         * references.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View view) {
                super(view);

                favoriteLayout = view.findViewById(R.id.shopping_cart_faviorite_view);
                // The click listener is the fragment's shared favoriteClickListener. If it is null
                // when a header is created, the favourite view does nothing.
                favoriteLayout.setOnClickListener(favoriteClickListener);
                itemsContainer = view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);

            }
        }



        /**
         * Holds the single text view that shows extraMessage.
         */
        public class ExtraMessageHolder extends RecyclerView.ViewHolder {
            TextView messageText;
            public ExtraMessageHolder(View itemView) {
                super(itemView);
                messageText = itemView.findViewById(R.id.shopping_cart_extra_message_textview);

            }
        }

        /**
         * Holds no views. It only takes up a slot in the list.
         */
        public class BlankViewHolder extends RecyclerView.ViewHolder {
            public BlankViewHolder (View itemView) {
                super(itemView);
            }
        }

        /**
         * One cart line. A width and height above zero size the product image; -1 keeps the
         * layout's size.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView productImage;
            DotProgressBar progressBar;
            TextView titleText, optionsText, subscriptionText, priceText, compareAtPriceText, percentOffText,
                    discountText, quantityText, shippingChargeText, availabilityText, itemMessageText,
                    removeButton, moveToWishlistButton;
            LinearLayout shippingContainer, quantityContainer, unavailableActionsContainer;
            ImageView minusButton, plusButton;
            EditText quantityInput;
            RelativeLayout mainLayout;

            public ItemViewHolder(View view, int width, int height) {
                super(view);
                productImage = view.findViewById(R.id.productImage);
                progressBar = view.findViewById(R.id.progressBar);
                titleText = view.findViewById(R.id.titleText);
                optionsText = view.findViewById(R.id.optionsText);
                subscriptionText = view.findViewById(R.id.subscriptionText);
                priceText = view.findViewById(R.id.priceText);
                compareAtPriceText = view.findViewById(R.id.compareAtPriceText);
                percentOffText = view.findViewById(R.id.percentOffText);
                discountText = view.findViewById(R.id.discountText);
                quantityText = view.findViewById(R.id.quantityText);
                shippingContainer = view.findViewById(R.id.shippingContainer);
                shippingChargeText = view.findViewById(R.id.shippingChargeText);
                availabilityText = view.findViewById(R.id.availabilityText);
                itemMessageText = view.findViewById(R.id.itemMessageText);
                quantityContainer = view.findViewById(R.id.quantityContainer);
                minusButton = view.findViewById(R.id.minusButton);
                quantityInput = view.findViewById(R.id.quantityInput);
                plusButton = view.findViewById(R.id.plusButton);
                unavailableActionsContainer = view.findViewById(R.id.unavailableActionsContainer);
                removeButton = view.findViewById(R.id.removeButton);
                moveToWishlistButton = view.findViewById(R.id.moveToWishlistButton);
                mainLayout = view.findViewById(R.id.mainLayout);
                if (width > 0 && height > 0) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                }
            }
        }

		public void setItems(ArrayList<ShoppingCartItem> items, boolean editable) {
			cartItems = items;
			// setItems and the boolean constructor both write the fragment's editable flag, so
			// whichever call happens last decides it.
			CartFragment.this.editable=editable;
			this.notifyDataSetChanged();
		}

		public CartAdapter(boolean editable) {
			this();
			CartFragment.this.editable=editable;
		}

		// View types: 1 cart item, 2 order details footer, 3 integrations view, 4 extra message
		@Override
		public int getItemViewType(int position) {
			// Positions are counted from the end of the list, so the cart items always come first
			// and the trailing rows are fixed. Example: 3 items and no extra message give 5 rows,
			// so position 4 is type 3, position 3 is type 2, and positions 0 to 2 are type 1.
			int itemCount = 0;
			if (cartItems != null) {
				// footerCount is only refreshed in getItemCount. This relies on RecyclerView
				// asking for the count before it asks for view types, so changing extraMessage
				// without notifying the adapter leaves the two methods disagreeing.
				itemCount = cartItems.size() + footerCount;
			}

			if(TextUtils.isEmpty(extraMessage)){
				if (position == itemCount - 1) {
					return 3;
				} else if (position == itemCount - 2) {
					return 2;
				} else {
					return 1;
				}
			}else{
				// With a message, the message row becomes the last row and the integrations and
				// footer rows each move up by one.
				if(position == itemCount - 1){
					return 4;
				}else if (position == itemCount - 2) {
					return 3;
				} else if (position == itemCount - 3) {
					return 2;
				} else {
					return 1;
				}
			}

		}

		@Override
		public int getItemCount() {
			int size = 0;
			// An empty or null cart shows no rows at all, not even the footer or integrations
			// views.
			if (cartItems != null && cartItems.size() > 0) {
				if(TextUtils.isEmpty(extraMessage)){
					footerCount = 2;
				}else{
					footerCount = 3;
				}
				size = cartItems.size() + footerCount;
			}
			return size;
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			switch (viewType) {
				case 1:
					int width = -1, height = -1;
					if (imageConfig != null) {
						String imageType = imageConfig.getImage_view_type();

						// imageType must not be null here, because a switch on a null String
						// throws. Any unrecognised type leaves width and height at -1.
						switch (imageType) {
							case "square":
								width = (int) context.getResources().getDimension(R.dimen.product_listitem_width);
								height = width;
								break;
							case "vertical":
								width = (int) context.getResources().getDimension(R.dimen.product_listitem_width);
								// Vertical images are one and a half times as tall as they are
								// wide, e.g. a 100 px width gives a 150 px height.
								height = (int) (width * 1.5);
								break;
							default:
								width = -1;
								height = -1;
								break;
						}
					}
					View productView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item_36, null);
					holder = new ItemViewHolder(productView, width, height);
					break;
				case 2:
					// The same footerView instance backs every type 2 holder, so it must be
					// created before the adapter binds and must not already have a parent.
					holder = new HeaderViewHolder(footerView);
					break;
				case 3:
					holder = new BlankViewHolder(integrationsView);
					break;
				case 4:
					View extraMessageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_footer_message, null);
					holder = new CartAdapter.ExtraMessageHolder(extraMessageView);
			}
			return holder;
		}

        /**
         * Binding is driven by holder.getItemViewType(). For type 1, pos is used directly as an
         * index into cartItems. Every listener set here captures this pos, so it refers to the
         * position at bind time.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {

            switch (holder.getItemViewType()) {

                case 1:
                    // Any exception while binding an item row is sent to ErrorProcessor. The row
                    // is then left as far as it got, possibly still showing data from a recycled
                    // row.
                    try{
                        final ItemViewHolder cartViewHolder = (ItemViewHolder) holder;
                        final ShoppingCartItem item = cartItems.get(pos);
                        boolean focusShow = false;
                        // A preference stored under the PDP analytics tag plus "subscription". If
                        // it holds a JSON object with a "show" boolean, that value decides whether
                        // subscription details appear in the cart. A missing key, an empty string
                        // or unparsable JSON all leave focusShow false.
                        String focussub = preferences.getString(getString(R.string.tag_analytics_pdp)+"subscription","");
                        if(!TextUtils.isEmpty(focussub)) {
                            try {
                                JSONObject fsObject = new JSONObject(focussub);
                                if (fsObject.has("show")) {
                                    focusShow = fsObject.getBoolean("show");
                                }
                            } catch (Exception e) {}
                        }

                        //Check Product Subscription Product

                        if(focusShow == true || TextUtils.isEmpty(item.getSelling_plan_id())) {
                            // Subscription text is shown only when the item carries a subscription
                            // JSON string. The keys planName, price, currencyStr and discountStr
                            // must all be present, otherwise getString throws and the outer catch
                            // reports it.
                            if (!TextUtils.isEmpty(item.getSubscriptionString())) {
                                cartViewHolder.subscriptionText.setVisibility(View.VISIBLE);
                                cartViewHolder.subscriptionText.setTextColor(Color.BLACK);
                                String s = item.getSubscriptionString();
                                JSONObject jsonsObject = new JSONObject(s);
                                String pname = jsonsObject.getString("planName");
                                String price = jsonsObject.getString("price");
                                String curstr = jsonsObject.getString("currencyStr");
                                String discStr = jsonsObject.getString("discountStr");
                                String deliveryname = item.getSelling_plan_name();
                                // The discount string has "$" and then "USD" removed before
                                // formatting. For example, "$5.00" becomes "5.00", which
                                // formatPrice then renders. "10%" is kept as it is.
                                String disStr1 = discStr.replace("$", "");
                                String disStr2 = disStr1.replace("USD", "");
                                // The subscription type preference defaults to "native".
                                // "recharge" maps to 0 and "native" to 1. Any other value also
                                // leaves 0.
                                String stS = preferences.getString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native");
                                int rechargeVal = 0;
                                if (stS.equalsIgnoreCase("recharge")) {
                                    rechargeVal = 0;
                                } else if (stS.equalsIgnoreCase("native")) {
                                    rechargeVal = 1;
                                }
                                // The delivery name is dropped when it repeats the plan name, and
                                // for recharge-style subscriptions. This keeps the plan name from
                                // appearing twice in the line.
                                if (pname.equalsIgnoreCase(deliveryname) || rechargeVal == 0) {
                                    deliveryname = "";
                                }
                                // Only amount discounts are run through price formatting.
                                // Percentages such as "15%" are shown unchanged.
                                if (!disStr2.contains("%")) {
                                    disStr2 = priceFormatter.formatPrice(String.valueOf(disStr2), "product.price");
                                }
                                String cpriderString = "";
                                // A subscription price of "0" is replaced by the price of the
                                // variant at the item's variant index, so the line never shows a
                                // zero price when the variant has one.
                                if (price.equalsIgnoreCase("0")) {
                                    Variant variant = item.getProduct().getVariantList().get(item.getVariantIndex());
                                    price = String.valueOf(variant.getPrice());
                                }
                                cpriderString = priceFormatter.formatPrice(price, "product.price");
                                String sStr = "";
                                // A zero discount leaves out the "(… Off)" part. For example,
                                // "Monthly  :  $20.00" is shown instead of "Monthly  (0% Off) :
                                // $20.00".
                                if (disStr2.equalsIgnoreCase("0%") || disStr2.equalsIgnoreCase("$0")) {
                                    sStr = pname + " " + deliveryname + " :  " + cpriderString;
                                } else {
                                    sStr = pname + " " + deliveryname + " (" + disStr2 + " Off) : " + cpriderString;
                                }
                                // The result goes through Html.fromHtml, so any markup in the plan
                                // or delivery names is rendered rather than shown as text.
                                cartViewHolder.subscriptionText.setText(Html.fromHtml("" + sStr));

                            } else {
                                cartViewHolder.subscriptionText.setText("");
                                cartViewHolder.subscriptionText.setVisibility(View.GONE);
                            }
                        }else{
                            cartViewHolder.subscriptionText.setVisibility(View.GONE);
                            cartViewHolder.subscriptionText.setText("");
                        }
                        final String variant_id=item.getVariant_id();
                        ProductModel product = item.getProduct();
                        // Image selection runs only when the product has at least one image.
                        // Otherwise the grey placeholder is shown.
                        if(product.getImageInfoList() != null && product.getImageInfoList().size() > 0){

                            ImageInfo imageInfo = null,imageInfo_temp=null;
                            String mainImageId = "";
                            // This finds the variant matching the cart line's variant id, compared
                            // without regard to case. There is no break, so if several variants
                            // share the id, the last match supplies mainImageId.
                            if(product.getVariantList() != null && product.getVariantList().size() > 0) {

                                ArrayList<Variant> variantList = product.getVariantList();
                                for (int i = 0; i < variantList.size(); i++) {
                                    if(!TextUtils.isEmpty(variantList.get(i).getVariants_Id()) && !TextUtils.isEmpty(variant_id)){
                                        if(variant_id.equalsIgnoreCase(variantList.get(i).getVariants_Id())) {
                                            if(variantList.get(i).getImageInfoArrayList()!=null && variantList.get(i).getImageInfoArrayList().size()>0){
                                                ArrayList<ImageInfo> imageInfoArrayList = variantList.get(i).getImageInfoArrayList();
                                                if(imageInfoArrayList.size() > 0){
                                                    mainImageId = imageInfoArrayList.get(0).getImageId();
                                                    imageInfo_temp = imageInfoArrayList.get(0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The hide-quantity rule is applied here, inside the image branch. A
                            // product without images never gets it applied during this bind.
                            applyHideQuantityRule(product,cartViewHolder);

                            // With a variant image id, the product image carrying that same id is
                            // used. Without one, the product's first image is used.
                            if(!TextUtils.isEmpty(mainImageId)){
                                // get the related Image from ImageInfoList
                                ArrayList<ImageInfo> imageInfoArrayList = product.getImageInfoList();
                                for (int i=0; i<imageInfoArrayList.size(); i++) {
                                    String imageId = imageInfoArrayList.get(i).getImageId();
                                    if(!TextUtils.isEmpty(imageId) && imageId.equalsIgnoreCase(mainImageId)) {
                                        imageInfo = product.getImageInfoList().get(i);
                                        break;
                                    }
                                }
                            } else {
                                imageInfo = product.getImageInfoList().get(0);
                            }

                            // Fall back to matching the variant image by its file name
                            if(imageInfo == null && imageInfo_temp != null) {
                                // When no image matched by id, the match falls back to the last
                                // path segment of the variant image URL. Only product images whose
                                // type is null are compared. Any parse error simply leaves
                                // imageInfo null, which leads to the placeholder.
                                try {
                                    String temp_src = imageInfo_temp.getSrc();
                                    ArrayList<ImageInfo> imageInfos = product.getImageInfoList();
                                    String lastPathSegment = Uri.parse(temp_src).getLastPathSegment();
                                    if(!TextUtils.isEmpty(lastPathSegment)) {
                                        for(int i=0; i<imageInfos.size(); i++){
                                            if(imageInfos.get(i).getType()==null){
                                                String lastPathSegment_2 = Uri.parse(imageInfos.get(i).getSrc()).getLastPathSegment();
                                                if(lastPathSegment.equalsIgnoreCase(lastPathSegment_2)){
                                                    imageInfo = imageInfos.get(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {}
                            }

                            // An image is loaded only when one was found and its source URL is not
                            // empty.
                            if(imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())){
                                try{
                                    final String imageUrl = imageInfo.getSrc();
                                    // The item width and height come from dimension resources and
                                    // are truncated to int. The same values are used for the
                                    // rounded-corner transformation and the retry load.
                                    final int width = (int) getResources().
                                            getDimension(R.dimen.product_listitem_width);
                                    final int height = (int) getResources().
                                            getDimension(R.dimen.product_listitem_height);

                                    // The first attempt loads the image with the item width and
                                    // height and rounded corners, and reports progress through the
                                    // row's progress bar.
                                    RequestCreator requestCreator = picasso
                                            .load(imageUrl)
                                            .resize(width, height);

                                    requestCreator.transform(new RoundedCornersTransformation(activity, width, height))
                                            .centerCrop()
                                            .into(cartViewHolder.productImage, new PicassoImageLoadedCallback(cartViewHolder.progressBar) {
                                                        @Override
                                                        public void onSuccess() {
                                                            // Picasso callbacks can arrive after the fragment
                                                            // has been detached. Touching resources or views
                                                            // then would fail, so every callback checks
                                                            // isAdded() first.
                                                            if(CartFragment.this.isAdded()) {
                                                                if (progressBar != null) {
                                                                    progressBar.setVisibility(View.GONE);
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            // Retry the load without resizing
                                                            if(CartFragment.this.isAdded()) {
                                                                if (progressBar != null) {
                                                                    progressBar.setVisibility(View.GONE);
                                                                }
                                                                picasso
                                                                        .load(imageUrl)
                                                                        .transform(new RoundedCornersTransformation(activity, width, height))
                                                                        .into(cartViewHolder.productImage, new PicassoImageLoadedCallback(cartViewHolder.progressBar) {
                                                                            @Override
                                                                            public void onSuccess() {

                                                                            }

                                                                            @Override
                                                                            public void onError() {

                                                                                if(CartFragment.this.isAdded()) {
                                                                                    cartViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                                                    cartViewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                                                }

                                                                            }
                                                                        });
                                                            }
                                                        }
                                                    }
                                            );

                                }catch (Exception e){
                                    e.printStackTrace();
                                    //process error
                                    new ErrorReportTask(getActivity(), e, ErrorConstants.REPORT_TYPE, ErrorConstants.REPORT_SOURCE, getClass().getSimpleName()).execute();

                                }
                            } else {
                                // An image record with no source URL gets the same grey no-image
                                // state as a product that has no images.
                                cartViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                cartViewHolder.progressBar.setVisibility(View.GONE);
                                cartViewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            }

                        } else {
                            cartViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            cartViewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            cartViewHolder.progressBar.setVisibility(View.GONE);
                        }

                        // The variant is chosen again by id, again with the last match winning. A
                        // null result marks the line as unavailable below and skips the price and
                        // options section.
                        Variant selectedVariant = null;
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            ArrayList<Variant> variantList = product.getVariantList();
                            for (int i = 0; i < variantList.size(); i++) {
                                if(!TextUtils.isEmpty(variantList.get(i).getVariants_Id()) && !TextUtils.isEmpty(variant_id)){
                                    if (variant_id.equalsIgnoreCase(variantList.get(i).getVariants_Id())) {
                                        selectedVariant = variantList.get(i);
                                    }
                                }
                            }
                        }

                        // An empty title clears the text explicitly. Without this, a recycled row
                        // would keep showing the previous item's title.
                        if(!TextUtils.isEmpty(product.getTitle())){
                            String title = product.getTitle();
                            cartViewHolder.titleText.setText(Html.fromHtml(title));
                        } else {
                            cartViewHolder.titleText.setText("");
                        }

                        // updateProductViews receives the title and options views after they have
                        // been filled, so whatever it sets takes precedence over the title above.
                        priceFormatter.updateProductViews(product, cartViewHolder.titleText,selectedVariant,cartViewHolder.optionsText);

                        boolean hasInventoryLimit = false;
                        // An available quantity of -1 means the stock is not limited. Any other
                        // value, including 0, counts as a limit.
                        if(item.getAvailQuantity() == -1) {
                            hasInventoryLimit = false;
                            editable=false;
                        } else {
                            hasInventoryLimit = true;
                            int noOfProductAvailable = item.getAvailQuantity();
                        }


                        // The order of checks matters. Not being for sale, or having no matching
                        // variant, comes first, then out of stock (0), then limited stock, then
                        // normal. In the first three cases the quantity is struck through.
                        if(!item.isAvailableForSale() || selectedVariant == null) {
                            cartViewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                            cartViewHolder.quantityText.setPaintFlags(cartViewHolder.compareAtPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                            cartViewHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }
                        else if (hasInventoryLimit) {
                            // An available quantity of 0 also flags the item as out of stock on
                            // the model itself, not just in the view.
                            if(item.getAvailQuantity() == 0) {
                                cartViewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                cartViewHolder.quantityText.setPaintFlags(cartViewHolder.compareAtPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                                cartViewHolder.availabilityText.setText(R.string.outOfStock);
                                item.setIsOutOfStock(true);
                                cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            } else {
                                cartViewHolder.quantityText.setText(String.format(activity.getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                cartViewHolder.quantityText.setPaintFlags(cartViewHolder.compareAtPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                                // The format argument is the raw available count. For example, 3
                                // fills the "only … available" message with 3.
                                cartViewHolder.availabilityText.setText(String.format(activity.getString(R.string.msg_only_product_available), item.getAvailQuantity()));
                                cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.orange_color));
                            }
                        }
                        else {
                            cartViewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                            cartViewHolder.availabilityText.setVisibility(View.GONE);
                            // Removing the strike-through is needed because a recycled row may
                            // still carry it from an unavailable item.
                            cartViewHolder.quantityText.setPaintFlags(cartViewHolder.quantityText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        }

                        // Editing the quantity is offered only when stock is not 0 and the item is
                        // for sale. Otherwise the remove and move-to-wishlist actions take the
                        // place of the quantity controls.
                        if(item.getAvailQuantity() != 0 && item.isAvailableForSale()){
                            cartViewHolder.unavailableActionsContainer.setVisibility(View.GONE);
                            cartViewHolder.quantityInput.setText(NumberUtils.formatNumber(String.valueOf(item.getQuantity())));
                            cartViewHolder.quantityInput.setSelection(cartViewHolder.quantityInput.getText().length());
                            cartViewHolder.quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                                @Override
                                public boolean onEditorAction(TextView v, int actionId,
                                                              KeyEvent event) {

                                    // Only the IME Done action is handled. Other editor actions
                                    // return false so the default handling still applies.
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        if(networkUtil.isConnected()){
                                            if(!TextUtils.isEmpty(cartViewHolder.quantityInput.getText().toString())) {
                                                int quantity = Integer.parseInt(cartViewHolder.quantityInput.getText().toString());
                                                AnalyticsLogger.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + quantity);
                                                // Entering a quantity below 1 removes the line. An
                                                // unchanged quantity makes no update call. Any other
                                                // value is sent as a user action.
                                                if(quantity < 1) {
                                                    removeCartItem(pos, cartViewHolder.availabilityText);
                                                } else if(quantity != cartItems.get(pos).getQuantity()) {
                                                    updateCartItem(pos, quantity, "FROM_USER_ACTION");
                                                }
                                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                // Hiding the keyboard relies on the activity having
                                                // a focused view at this point.
                                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                            } else {
                                                showMessage(getString(R.string.cart_edit_quantity_empty));
                                            }
                                        } else {
                                            showMessage(getString(R.string.internet_unavailble));
                                        }

                                        // Returning true consumes Done, so the keyboard does not
                                        // run its own action afterwards.
                                        return true;
                                    }
                                    return false;
                                }
                            });

                            // Plus and minus both pass the bind-time position and holder to the
                            // shared increment and decrement helpers.
                            cartViewHolder.plusButton.setOnClickListener(view -> incrementQuantity(cartViewHolder, pos, view));

                            cartViewHolder.minusButton.setOnClickListener(view -> decrementQuantity(cartViewHolder, pos, view));
                            cartViewHolder.quantityText.setTag(pos);
                            cartViewHolder.quantityText.setOnClickListener(itemClickListener);
                        }
                        else {
                            // The quantity controls are hidden here, but the branch above never
                            // sets them back to visible. A recycled row keeps whatever visibility
                            // it had before.
                            cartViewHolder.quantityContainer.setVisibility(View.GONE);
                            cartViewHolder.unavailableActionsContainer.setVisibility(View.VISIBLE);
                            cartViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(networkUtil.isConnected()){
                                        removeCartItem(pos,cartViewHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });
                            cartViewHolder.moveToWishlistButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(networkUtil.isConnected()){
                                        /** Remove Product from Cart and add it to the wish list **/
                                        removeCartItem(pos,cartViewHolder.availabilityText);

                                        // The wishlist entry uses the variant that was in the cart.
                                        // If reading it fails, the variant id stays empty and no
                                        // "VARIANT" extra is added.
                                        String variant_id = "";
                                        try{
                                            if (!TextUtils.isEmpty(item.getVariant_id())) {
                                                variant_id = item.getVariant_id();
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        item.getProduct().selectedVariantId = variant_id;
                                        // The product is sent to the wishlist screen only when
                                        // getWishlistIndex returns -1, meaning it was not found.
                                        // The cart line is removed in either case.
                                        int result = cartHelper.getWishlistIndex(item.getProduct());
                                        if(result == -1){

                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG",getString(R.string.add));
                                            try{
                                                if(!TextUtils.isEmpty(variant_id)){
                                                    bundle.putString("VARIANT",variant_id);
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list),item.getProduct());
                                            navigateTo(10,bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });
                        }

                        // This runs after the availability block, so for a selling-plan line that
                        // should not be shown it overrides the earlier availability text and
                        // listeners with the unavailable state.
                        if(!TextUtils.isEmpty(item.getSelling_plan_id()) && focusShow == false) {
                            cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                            cartViewHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            cartViewHolder.unavailableActionsContainer.setVisibility(View.VISIBLE);
                            cartViewHolder.quantityContainer.setVisibility(View.GONE);
                            cartViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(networkUtil.isConnected()){
                                        removeCartItem(pos,cartViewHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });
                            cartViewHolder.moveToWishlistButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(networkUtil.isConnected()){
                                        /** Remove Product from Cart and add it to the wish list **/
                                        removeCartItem(pos,cartViewHolder.availabilityText);

                                        String variant_id = "";
                                        try{
                                            if (!TextUtils.isEmpty(item.getVariant_id())) {
                                                variant_id = item.getVariant_id();
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        item.getProduct().selectedVariantId = variant_id;
                                        int result = cartHelper.getWishlistIndex(item.getProduct());
                                        if(result == -1){

                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG",getString(R.string.add));
                                            try{
                                                if(!TextUtils.isEmpty(variant_id)){
                                                    bundle.putString("VARIANT",variant_id);
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list),item.getProduct());
                                            navigateTo(10,bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });
                        }else{
                            if(TextUtils.isEmpty(item.getSelling_plan_id())){
                                // A "1" marks a product that can only be bought by subscription. A
                                // line without a selling plan is therefore shown as unavailable.
                                if(item.getSubscriptionOnly().equals("1")){
                                    cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                                    cartViewHolder.availabilityText.setText(R.string.product_not_available_onstore_subscription_only);
                                    cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                                    cartViewHolder.unavailableActionsContainer.setVisibility(View.VISIBLE);
                                    cartViewHolder.quantityContainer.setVisibility(View.GONE);
                                    cartViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if(networkUtil.isConnected()){
                                                removeCartItem(pos,cartViewHolder.availabilityText);
                                            } else {
                                                showMessage(getString(R.string.internet_unavailble));
                                            }

                                        }
                                    });
                                    cartViewHolder.moveToWishlistButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if(networkUtil.isConnected()){
                                                /** Remove Product from Cart and add it to the wish list **/
                                                removeCartItem(pos,cartViewHolder.availabilityText);
                                                // Unlike the other two wishlist paths, this one does
                                                // not set selectedVariantId before the lookup. The
                                                // product's existing value is used.
                                                int result = cartHelper.getWishlistIndex(item.getProduct());
                                                if(result == -1){

                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("TAG",getString(R.string.add));
                                                    bundle.putParcelable(getString(R.string.wish_list),item.getProduct());
                                                    navigateTo(10,bundle);
                                                }
                                            } else {
                                                showMessage(getString(R.string.internet_unavailble));
                                            }

                                        }
                                    });
                                }
                            }

                        }


                        if (selectedVariant != null) {

                            ArrayList<ProductOptions> optionList = selectedVariant.getOptionList();
                            String productOptions = "";
                            if (optionList != null) {
                                for (int i = 0; i < optionList.size(); i++) {

                                    String name = optionList.get(i).getName();
                                    // Options whose name contains the default title value are
                                    // skipped, so single-variant products show no option text.
                                    if (name.contains(getResources().getString(R.string.default_title_value))) {

                                    } else {
                                        productOptions += (productOptions == null) ? name : name;
                                        // The separator is added after each non-default option
                                        // except the last. For example, "Red", "Large" becomes
                                        // "Red / Large".
                                        if (i < optionList.size() - 1) {
                                            productOptions += " / ";
                                        }
                                    }

                                }
                            }


                            String pa_custom_attributes = "";

                            if(item.getCustomAttributes()!=null && item.getCustomAttributes().size()>0){
                                HashMap<String , String> productAttributes = item.getCustomAttributes();

                                ArrayList<String> keysToHide = new ArrayList<String>();
                                // "hide_from_display" holds a JSON array of attribute keys that
                                // must not be shown. Invalid JSON throws and ends the bind through
                                // the outer catch.
                                if(productAttributes.containsKey("hide_from_display")){
                                    String hidable_attributes = productAttributes.get("hide_from_display");
                                    JSONArray hidableAttributeArray = new JSONArray(hidable_attributes);
                                    for(int k=0; k<hidableAttributeArray.length(); k++){
                                        keysToHide.add(hidableAttributeArray.getString(k));
                                    }
                                }

                                for (HashMap.Entry<String, String> entry : productAttributes.entrySet()) {
                                    String keyName = entry.getKey();
                                    String type = entry.getValue();

                                    // The linked-products key, the hide list itself, and every
                                    // listed key are never rendered as attributes.
                                    if(keyName.equals("pa_linked_products") || keyName.equals("hide_from_display") || keysToHide.contains(keyName)) {
                                        continue;
                                    }

                                    // Each attribute is rendered as a bold black name, a line
                                    // break, the value, and another line break. Keys and values
                                    // are inserted into HTML as they are.
                                    pa_custom_attributes += "<font color='#000000'><strong>" + keyName + " : </strong></font>" +
                                            "<br/>" + type + "<br/>";
                                }
                            }

                            if(!TextUtils.isEmpty(productOptions) || !TextUtils.isEmpty(pa_custom_attributes)){
                                cartViewHolder.optionsText.setVisibility(View.VISIBLE);
                                // Options and attributes are always joined with a line break, even
                                // when the options part is empty.
                                cartViewHolder.optionsText.setText(Html.fromHtml(productOptions+"<br/>"+pa_custom_attributes));
                            } else {
                                cartViewHolder.optionsText.setVisibility(View.GONE);
                            }

                            // A message is shown only for a variant id that has an entry. An
                            // invalid colour or invalid JSON is ignored, leaving the view as it
                            // was.
                            if(!TextUtils.isEmpty(item.getVariant_id()) && itemMessages.containsKey(item.getVariant_id())) {
                                try {
                                    String message_obj = itemMessages.get(item.getVariant_id());
                                    JSONObject jsonObject = new JSONObject(message_obj);
                                    if (!jsonObject.isNull("message")) {
                                        String message = jsonObject.getString("message");
                                        if (!jsonObject.isNull("color")) {
                                            String color = jsonObject.getString("color");
                                            int res = Color.parseColor(color);
                                            cartViewHolder.itemMessageText.setTextColor(res);
                                        }
                                        cartViewHolder.itemMessageText.setVisibility(View.VISIBLE);
                                        cartViewHolder.itemMessageText.setText(Html.fromHtml(message));
                                    } else {
                                        cartViewHolder.itemMessageText.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) { }
                            } else {
                                cartViewHolder.itemMessageText.setVisibility(View.GONE);
                            }

                            float compare_at_price = selectedVariant.getOriginal_price();
                            float price = selectedVariant.getPrice();
                            float percentage_off = 0;
                            // Each cart-level discount adds a line "title (-amount)", with the
                            // title URL-decoded. Lines are joined by newlines. The discount view
                            // is never hidden here, so a recycled row may keep an old discount.
                            if(item.getCartLineDetailsModel()!=null && item.getCartLineDetailsModel().size() > 0){
                                ArrayList<CartLineDetailsModel> lineDetailsModels = item.getCartLineDetailsModel();
                                String cartDiscountText = "";
                                for(int d=0; d<lineDetailsModels.size(); d++) {
                                    CartLineDetailsModel detailsModel = lineDetailsModels.get(d);
                                    cartViewHolder.discountText.setVisibility(View.VISIBLE);
                                    cartDiscountText += URLDecoder.decode(detailsModel.getDiscountTile()) + " (-"+priceFormatter.formatPrice(String.valueOf(detailsModel.getDiscountedAmount()), "product.compare_at_price")+")";
                                    if(d<lineDetailsModels.size()-1){
                                        cartDiscountText += "\n";
                                    }
                                }
                                cartViewHolder.discountText.setText(cartDiscountText);
                                cartViewHolder.discountText.setTextColor(getResources().getColor(R.color.dark_green));
                            }

                            // The compare-at price appears only when the setting allows it and the
                            // price is positive.
                            if(showCompareAtPrice && compare_at_price > 0) {
                                cartViewHolder.compareAtPriceText.setVisibility(View.VISIBLE);
                                cartViewHolder.compareAtPriceText.setText(priceFormatter.formatPrice(String.valueOf(compare_at_price), "product.compare_at_price"));
                            } else {
                                cartViewHolder.compareAtPriceText.setVisibility(View.GONE);
                            }

                            cartViewHolder.priceText.setText(priceFormatter.formatPrice(String.valueOf(price), "product.price"));

                            // The percentage comes from the variant's total discount, and only
                            // when a compare-at price exists.
                            if (compare_at_price != 0) {
                                percentage_off = selectedVariant.getTotal_discount();
                            }

                            if (percentage_off > 0) {
                                if(showPercentOff) {
                                    String percent_off = priceFormatter.formatPercentage(String.valueOf(percentage_off));
                                    cartViewHolder.percentOffText.setVisibility(View.VISIBLE);
                                    cartViewHolder.percentOffText.setText(String.format(getString(R.string.msg_percentage_off), percent_off));
                                } else {
                                    cartViewHolder.percentOffText.setVisibility(View.GONE);
                                }
                            } else {
                                // When there is no positive percentage, the compare-at price is
                                // also hidden, overriding the earlier decision to show it.
                                cartViewHolder.compareAtPriceText.setVisibility(View.GONE);
                                cartViewHolder.percentOffText.setVisibility(View.GONE);
                            }

                            // The strike-through is always applied to the compare-at price so that
                            // it reads as the former price.
                            cartViewHolder.compareAtPriceText.setPaintFlags(cartViewHolder.compareAtPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            // Shipping charges are shown only for variants that require shipping.
                            // A zero or negative charge shows the generic "shipping applicable"
                            // text instead of an amount.
                            if(selectedVariant.isShippingRequires()){
                                cartViewHolder.shippingContainer.setVisibility(View.VISIBLE);
                                if(selectedVariant.getShippingCharges() > 0) {
                                    String shippingPriceString = priceFormatter.formatPrice(String.valueOf(selectedVariant.getShippingCharges()), "display_price_type_shipping_rate");
                                    cartViewHolder.shippingChargeText.setText(shippingPriceString);
                                } else {
                                    String shipping_charge_message = getResources().getString(R.string.shipping_applicable);
                                    cartViewHolder.shippingChargeText.setText(shipping_charge_message);
                                }
                            } else {
                                cartViewHolder.shippingContainer.setVisibility(View.GONE);
                            }

                        }
                        else {
                            cartViewHolder.shippingContainer.setVisibility(View.GONE);
                        }


                        // Tapping a row opens product details with a minimal model that carries
                        // only the id and title, plus the cart line's variant id as "ID".
                        cartViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AnalyticsLogger.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-"+product.getProduct_id());

                                Intent i = new Intent(getActivity(), ProductDetailsActivity.class);
                                ProductModel p= new ProductModel();
                                p.setProduct_id(product.getProduct_id());
                                p.setTitle(product.getTitle());

                                i.putExtra("TAG", p);

                                i.putExtra("ID",item.getVariant_id());
                                startActivity(i);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            }
                        });

                    }catch (Exception e){
                        new ErrorReportTask(getActivity(), e, ErrorConstants.REPORT_TYPE, ErrorConstants.REPORT_SOURCE, getClass().getSimpleName()).execute();
                    }

                    break;

                case 2:
                    // Type 2 delegates all binding to displayOrderDetails(). The holder itself is
                    // not used.
                    displayOrderDetails();

                    break;

                case 4:
                    final ExtraMessageHolder messageHolder = (ExtraMessageHolder) holder;
                    if(!TextUtils.isEmpty(extraMessage)){
                        if(!TextUtils.isEmpty(cartCurrency)){
                            try {
                                // cartCurrency is used as a colour string. If parsing fails, the
                                // previous text colour is kept.
                                int c = Color.parseColor(cartCurrency);
                                messageHolder.messageText.setTextColor(c);
                            } catch (Exception e){

                            }

                        }
                        messageHolder.messageText.setText(extraMessage);
                    } else {
                        // An empty message still binds, clearing the text so that a recycled
                        // holder shows nothing.
                        messageHolder.messageText.setText("");
                    }
                    break;
            }
        }
	}
    BroadcastReceiver broadcastReceiver;

    /**
     * The place-order button: checks the cart and its forms, sends the place_order web event and
     * then asks the service to validate the cart (the reply goes on to checkout).
     */
    private class ApplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AnalyticsLogger.log("CarPg-btn_place_order-setOnClickListener");
            if (!networkUtil.isConnected()) {
                showRetryPopup(getString(R.string.internet_unavailble));
                return;
            }
            if (checkForOutOfStockItems()) {
                showValidationFailedPopup(getString(R.string.cart_valiaton_failed));
                return;
            }
            if (!validateFields()) {
                return;
            }
            if (integrations2 != null && integrations2.size() > 0 && !isCartValid()) {
                recyclerView.scrollToPosition(cartItems.size() + 1);
                return;
            }
            isCartEmpty = true;
            try {
                progressBar.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                JSONObject message = new JSONObject();
                message.put("type", "place_order");
                dispatchWebEvent("cta_click", message, new OnTaskCompleteListener() {
                    @Override
                    public void onTaskCompleted(Object response) {
                        isCartEmpty = false;
                        if (response instanceof ShoppingCartItem) {
                            sendCartAnalytics2();
                            requestValidation((ShoppingCartItem) response);
                        } else if (!(response instanceof JSONObject)) {
                            sendCartAnalytics2();
                            requestValidation((ShoppingCartItem) null);
                        }
                    }

                    @Override
                    public void onTaskFailed(Object msg) {
                        loadingLayout.setVisibility(View.GONE);
                        showRetryPopup(getString(R.string.cart_valiaton_failed));
                    }
                });
            } catch (JSONException e) {
                new ErrorReportTask(activity, e, ErrorConstants.source, ErrorConstants.category,
                        getClass().getSimpleName()).execute();
            }
        }
    }

    private void incrementQuantity(CartAdapter.ItemViewHolder holder, int pos, View view) {
        if (networkUtil.isConnected()) {
            int quantity = cartItems.get(pos).getQuantity() + 1;
            AnalyticsLogger.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + quantity);
            updateCartItem(pos, quantity, "FROM_USER_ACTION");
        } else {
            showMessage(getString(R.string.internet_unavailble));
        }
    }

    private void decrementQuantity(CartAdapter.ItemViewHolder holder, int pos, View view) {
        if (networkUtil.isConnected()) {
            int quantity = cartItems.get(pos).getQuantity() - 1;
            AnalyticsLogger.log("CarPg-minus_ImageView-setOnClickListener-quantity-" + quantity);
            if (quantity < 1) {
                removeCartItem(pos, holder.availabilityText);
            } else {
                updateCartItem(pos, quantity, "FROM_USER_ACTION");
            }
        } else {
            showMessage(getString(R.string.internet_unavailble));
        }
    }

    /** The quantity controls of a row are hidden for a product marked out of stock. */
    private void applyHideQuantityRule(ProductModel product, CartAdapter.ItemViewHolder holder) {
        holder.quantityContainer.setVisibility(product.isOutOfStock() ? View.GONE : View.VISIBLE);
    }

    private class CartHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    handleLoginResult(msg);
                    break;
                case 9:
                    handleCartResult(msg);
                    break;
                case 10:
                    handleWishlistResult(msg);
                    break;
                case 16:
                    handleLoginCheck(msg);
                    break;
                case 27:
                    handleItemsLoaded(msg);
                    break;
                case 31:
                    handleCartMessage(msg);
                    break;
                case 34:
                    handleOrderDetailsResult(msg);
                    break;
                case 43:
                    handleCheckoutResult(msg);
                    break;
                case 59:
                    handleRecommendationsResult(msg);
                    break;
                default:
                    handleCouponResult(msg);
                    break;
            }
        }
    }
}
