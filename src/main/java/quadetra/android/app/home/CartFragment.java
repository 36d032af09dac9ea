package quadetra.android.app.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.helpers.AnalyticsLogger;
import quadetra.android.app.helpers.AppConfig;
import quadetra.android.app.helpers.CartRepository;
import quadetra.android.app.view.ErrorSpan;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.api.base.BaseRequest;
import ecommerce.plobalapps.shopify.api.core.QueryExecutor;
import ecommerce.plobalapps.shopify.api.requests.ProductRequest;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.OrderDetailsTask;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.DataManager;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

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
    DataManager dataManager = DataManager.getInstance();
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
        DebugLogger.debug("oCreate", "onFragmentVisisble...." + cartType + "..." + isFragmentVisible);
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
        utility = Utility.getInstance(activityContext.getApplicationContext());
        cartHelper2 = AppConfig.getInstance();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
        checkoutButton = (Button) rootView.findViewById(R.id.btn_place_order);
        recyclerView.setLayoutManager(new PAGridLayoutManager(activityContext, 1));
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
        couponSelectIcon.setColorFilter(ContextCompat.getColor(activityContext, R.color.light_gray_text_color));
        orderAttributes = new HashMap<>();
        giftCardLayout = (RelativeLayout) footerView.findViewById(R.id.layout_gift_card);
        sdkUtility = SDKUtility.getInstance(activityContext.getApplicationContext());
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
        cartHelper = CartHelper.getInstance(activityContext);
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
            new ErrorReportTask(activityContext, e, ErrorConstants.CATEGORY, ErrorConstants.LEVEL, getClass().getSimpleName()).execute();
        }
        // imageConfig stays null when the store config has no image config.
        if (AppConfigHolder.storeConfig.getImageConfigModel() != null) {
            imageConfig = AppConfigHolder.storeConfig.getImageConfigModel();
        }
        // apiCallReceiver listens on LocalBroadcastManager, but cartEmptyReceiver is registered on
        // the context. A sender must use Context.sendBroadcast for "cart_empty_broadcast", or the
        // receiver never fires.
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(apiCallReceiver, new IntentFilter("limespot_apicall_broadcast"));
        activityContext.registerReceiver(cartEmptyReceiver, new IntentFilter("cart_empty_broadcast"));
        // When a product id is passed, the product is fetched and added to the cart, and that path
        // reloads the cart itself. Otherwise the cart is loaded directly.
        if (getArguments().containsKey("product_id")) {
            String productId = getArguments().getString("product_id");
            String variantId = getArguments().getString("variant_id");
            fetchProductForCart(productId, variantId);
        } else {
            loadCartData();
        }
        if (AppConfigHolder.productConfig != null) {
            // Each flag is changed only when its config object exists and "show" is present and
            // not null. A value that is not boolean throws, is swallowed, and leaves the default
            // true in place.
            if (AppConfigHolder.productConfig.percentageConfigJsonObject != null && !AppConfigHolder.productConfig.percentageConfigJsonObject.isNull("show"))
                try {
                    showPercentOff = AppConfigHolder.productConfig.percentageConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            if (AppConfigHolder.productConfig.originalPriceConfigJsonObject != null && !AppConfigHolder.productConfig.originalPriceConfigJsonObject.isNull("show"))
                try {
                    showCompareAtPrice = AppConfigHolder.productConfig.originalPriceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            if (AppConfigHolder.productConfig.priceConfigJsonObject != null && !AppConfigHolder.productConfig.priceConfigJsonObject.isNull("show"))
                try {
                    showPrice = AppConfigHolder.productConfig.priceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
        }
        // The screen is tracked under the cart analytics tag.
        analyticsTracker.trackScreen(getString(R.string.tag_analytics_cart), getActivity());
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(cartReceiver, new IntentFilter("init_update_broadcast"));
        return rootView;
    }

    private void fetchProductForCart(String productId, String variantId) {
        ConfigModel configModel = new ConfigModel();
        // object1 is set to null explicitly before the request is made.
        configModel.object1 = null;
        new ProductRequest(QueryExecutor.getInstance(), SDKUtility.graphClient(), getActivity(),
                getString(R.string.tag_analytics_pdp)).fetchProduct(productId, configModel, -1,
                new BaseRequest.ResponseListener() {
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
            showCompareAtPrice = AppConfigHolder.productConfig.originalPriceConfigJsonObject.getBoolean("show");
            showPrice = AppConfigHolder.productConfig.priceConfigJsonObject.getBoolean("show");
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
                    spn.setSpan(new ErrorSpan(AppConfigHolder.errorColor), 0, spn.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offerInputLayout.setError(spn);
                } else if (!networkUtil.isConnected()) {
                    offerInputLayout.setErrorEnabled(true);
                    SpannableString spn = new SpannableString(getString(R.string.internet_unavailble));
                    spn.setSpan(new ErrorSpan(AppConfigHolder.errorColor), 0, spn.length(),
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
                                    // On success the order details are redrawn before the dialog
                                    // is dismissed.
                                    displayOrderDetails();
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
                                            spn.setSpan(new ErrorSpan(AppConfigHolder.errorColor), 0, spn.length(),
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
}
