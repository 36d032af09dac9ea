package quadetra.android.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.MainMenuTypeThree;
import quadetra.android.app.MyApplication;
import quadetra.android.app.R;
import quadetra.android.app.activities.GuestLoginActivity;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.activities.OnePageCheckoutActivity;
import quadetra.android.app.data.CartRepository;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.modules.discount.DiscountManager;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.BaseLibHelper;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

public class CartFragment extends BaseFragment2 implements OnCartUpdateListener {

    private CartRepository cartRepository;
    long lastClickTime;
    private Utility utility;

    private String cartType;
    boolean isLoading;
    boolean isRefreshing;
    private boolean isWebView;
    private DotProgressBar progressBar;
    private boolean cartValidationFailed;
    private boolean isCartRequestPending;
    private int pagePosition = -1;
    private int actionState = 0;

    private ArrayList<OrderDetailsItemModel> orderDetailsItems;
    /*Variable to hold the cart items*/
    private ArrayList<ShoppingCartItem> cartItems = null;

    /*Click listener for the cart items*/
    private CartItemClickListener itemClickListener = null;
    /*List Adapter to display the cart items*/
    private CartAdapter cartAdapter = null;
    private RecyclerView recyclerView = null;
    /*Layout shown while loading*/
    private RelativeLayout loadingLayout;

    private LinearLayout crossSellContainer;
    private LinearLayout cartContainer;
    TextView messageView;

    float totalAmount, paymentAmount, touchStartX;

    private ArrayList<String> appliedCodes;
    private HashMap<String, String> orderAttributes;
    private HashMap<String, String> hooks;
    private ArrayList<IntegrationsModel> integrations2;
    private ArrayList<IntegrationsModel> crossSellItems;
    private ArrayList<IntegrationsModel> bottomIntegrations;
    private String pendingCouponCode;
    private boolean editable;        // flag to track editable state of Items
    BaseLibHelper baseLibHelper;

    public void onFragmentVisible(boolean visible) {
        DebugLogger.logInfo("OnResume", "onFragmentVisisble..." + cartType + "....." + visible);
        // Nothing is requested while the fragment is hidden or shown as a web view.
        if (!visible || isWebView) return;
        if (MainMenuTypeThree.menuPositionSet) {
            MainMenuTypeThree.menuPositionSet = false;
        }

        /* Only send a new cart request if none is pending */
        if (!isCartRequestPending) {
            DebugLogger.logDebug("CarPg-", "Cart Request Sent");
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
            DebugLogger.logDebug("CarPg-", "Cart Request Ignored");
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
                                cartAdapter.setCartItems(cartItems, editable);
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
                            LocalBroadcastManager.getInstance(cartActivity).sendBroadcast(cartIntent);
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
                        if (!AppConfigHolder.config.getPlatform().equalsIgnoreCase("zepo")) {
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
                                        cartAdapter.setCartItems(cartItems, editable);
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
     * Opens the item dialog for the position stored in the clicked view's tag
     */
    class CartItemClickListener implements View.OnClickListener {

        /**
         * The item's position is stored in the view's tag. A missing or negative tag opens no
         * dialog.
         */
        @Override
        public void onClick(final View v) {
            Integer i = (Integer) v.getTag();
            if (i != null) {
                if (i >= 0) {
                    CartDialog integrations = CartFragment.this.new CartDialog(CartFragment.this, i);
                    integrations.show();
                }
            }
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
                        cartActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception ex) {
                        new ErrorReportTask(getActivity(), ex, ErrorConstants.appName, ErrorConstants.appVersion, getClass().getSimpleName());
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
                                            Intent checkoutIntent = new Intent(cartActivity, OnePageCheckoutActivity.class);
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
                                            cartActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        } else {
                                            // A login screen is started here only if the
                                            // application has not already handled login itself.
                                            if (!MyApplication.getInstance().isLoginHandled(requireActivity())) {
                                                Intent loginIntent = new Intent(cartActivity, LoginActivity.class);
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
                                        Intent guestLoginIntent = new Intent(cartActivity, GuestLoginActivity.class);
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
                                                if (!MyApplication.getInstance().isLoginHandled(requireActivity())) {
                                                    Intent loginIntent = new Intent(cartActivity, LoginActivity.class);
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
                                            Intent guestLoginIntent = new Intent(cartActivity, GuestLoginActivity.class);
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
                                new ErrorReportTask(getActivity(), ex, ErrorConstants.appName, ErrorConstants.appVersion, getClass().getSimpleName());
                            }
                        }
                    }
                } else {
                    // A failed check shows the error dialog while a network connection exists.
                    // Otherwise it tells the user to check the internet connection.
                    if (networkMonitor.isConnected()) {
                        showErrorDialog();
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
        priceFormatter.logCartAnalytics(cartActivity, roundedCartValue, totalQuantity, cartItems.size());
    }

}
