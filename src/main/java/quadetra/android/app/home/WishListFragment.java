/*
 * Shows the signed-in user's saved favorites in a RecyclerView beside a My Account tab, and lets
 * each row be opened, shared, removed or added to the cart. All server work goes through numbered
 * service requests sent to the host BaseActivity with responseMessenger; WishListHandler routes
 * the replies by id: 15 for account settings, 10 for wish-list loads and add or delete requests, 9
 * for cart adds. The rows come from CartHelper's stored wish list into wishListItems, which the
 * adapter, click listeners and reply handlers all index by adapter position. A cart add records
 * the clicked position so a successful reply can follow it with a wish-list request for that row.
 */
package quadetra.android.app.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import quadetra.android.app.R;
import quadetra.android.app.AppHelper;
import privaza.android.baselib.utils.AnalyticsTracker;
import quadetra.android.app.activities.BaseActivity;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.activities.ProductDetailsActivity;
import quadetra.android.app.activities.SettingsActivity;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.CartRepository;
import quadetra.android.app.utils.DialogUtils;
import quadetra.android.app.utils.ShareHelper;

import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.helpers.WishListManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.MarginDecoration;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;

public class WishListFragment extends BaseFragment2 {

    /**
     * Static, so all instances share it; each constructor call replaces it with a new empty list.
     */
    public static ArrayList<ProductModel> products;
    private TextView favoriteTab = null;
    private TextView myAccountTab = null;
    private TextView errorDescription = null;
    private Button retryButton = null;
    private ImageView errorImage;
    private RelativeLayout emptyLayout;
    private CartRepository activityListener;
    private DotProgressBar myAccountProgressBar;
    private WebView myAccountWebView;
    private ScrollView profileScrollView;
    private LinearLayout myAccountLayout;
    private RelativeLayout myAccountRelativeLayout;
    private View footerView;
    private DotProgressBar footerProgressBar;
    private TextView footerEndText;
    /**
     * Prepended to the AnalyticsLogger and DebugLogger messages written from this class.
     */
    private String logPrefix = "FavPg-";
    /**
     * Read from the "page_position" argument in onCreateView; -1 until then.
     */
    int pagePosition = -1;
    /**
     * These three display switches are set by the adapter constructor from the product-list
     * config; each stays true when its entry is absent or not a boolean.
     */
    private boolean showDiscountPercent = true;
    private boolean showOriginalPrice = true;
    private boolean showPrice = true;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced as a whole from wishListHelper by loadWishList and refreshWishList; the adapter,
     * the click listeners and the reply handlers all read it by row position, so positions are
     * only valid until the next replacement.
     */
    private ArrayList<WishListItem> wishListItems;
    private CartHelper wishListHelper;
    private RemoveItemClickListener removeClickListener;
    private AddToCartClickListener addToCartClickListener = null;
    private WishListAdapter adapter = null;
    private boolean showMyAccount = true;
    private View rootView = null;
    LayoutInflater layoutInflater = null;
    private String pageNumber = "";
    private boolean endReached = false;
    /**
     * Text colour the favorites tab had before it was highlighted; applied to whichever tab is not
     * selected.
     */
    int defaultTabColor = 0;
    /**
     * Row whose cart add is in flight, or -1. Set by AddToCartClickListener; onAddToCartResult
     * reads it to follow a successful add with a wish-list request and then resets it.
     */
    private int pendingCartPosition = -1;
    private ProgressDialog progressDialog = null;
    /**
     * True while the My Account tab is selected; showEmptyFavorites then keeps the empty-favorites
     * screen hidden so it does not cover the account view.
     */
    private boolean isMyAccountSelected = false;
    private boolean isLoading = false;
    private boolean pendingAddToCart = false;
    private int queuedPosition = -1;
    /**
     * Row passed to addItemToCart; a successful delete reply tells the adapter this row was
     * removed.
     */
    private int selectedPosition;
    /**
     * Package-private so the cart-add listeners can dismiss it; created once per fragment instance
     * in onCreateView.
     */
    AlertDialog loadingDialog;
    /**
     * Loaded by loadAddToCartSetting; when false, in-stock rows hide the Add to Cart button.
     */
    private boolean showAddToCart;
    private PAEventLogger eventLogger;
    /**
     * Updated from service replies; when false, variants with a quantity check are passed over
     * when choosing the variant to price, add or offer in the chooser.
     */
    private boolean showOutOfStock = true;
    /**
     * Overlay shown while the list loads and hidden once rows, an empty screen or an error screen
     * replace it.
     */
    RelativeLayout transparentView;
    private TextView divider;
    private RelativeLayout buttonsLayout;

    /**
     * Passed with every service request so each reply comes back to WishListHandler.
     */
    private Messenger responseMessenger;

    /**
     * Value of the "app_feature_id" argument, or null; applyFeatureVisibility looks it up to
     * decide whether the page shows favorites alone.
     */
    private String featureId;
    private AppConfig productDetailsLoader;
    /**
     * From the "favourite" argument; when true onCreateView hides both tabs, the divider, the
     * button bar and every My Account view.
     */
    private boolean favouriteOnly;
    private ArrayList<WishListItem> cachedItems = new ArrayList<>();

    /**
     * Reloads the rows from stored data when the "update_on_wishlist_api_response" local broadcast
     * arrives; registered only in onActivityResult after a login result, and unregistered in
     * onDestroy.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_on_wishlist_api_response")) {
                refreshWishList();
            }
        }
    };


    public WishListFragment() {
        products = new ArrayList<>();

    }

    /**
     * Builds the page and starts the account request. The adapter field outlives the view, so when
     * the view is rebuilt the adapter kept from before is attached to the new RecyclerView; on
     * first creation it stays null until loadWishList creates it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsLogger.log(logPrefix + "onCreateView");
        progressDialog = new ProgressDialog(getActivity());
        // Non-cancelable, so it stays up until a cart or wish-list reply dismisses it.
        progressDialog.setCancelable(false);
        wishListItems = new ArrayList<>();
        responseMessenger = new Messenger(new WishListHandler());
        // Arguments must already be set; this read has no null guard, unlike the bundle check
        // further down.
        pagePosition = getArguments().getInt("page_position");
        layoutInflater = inflater;
        // The host activity must implement CartRepository; onAddToCartResult calls its onRefresh
        // after each cart reply.
        activityListener = (CartRepository) activity;
        rootView = layoutInflater.inflate(R.layout.profile_page, null);
        wishListHelper = CartHelper.getInstance(activity);
        eventLogger = PAEventLogger.getInstance(activity);
        removeClickListener = new RemoveItemClickListener();
        addToCartClickListener = new AddToCartClickListener();
        profileScrollView = (ScrollView) rootView.findViewById(R.id.profile_page_scrollview);
        productDetailsLoader = AppConfig.getInstance();
        // Created only once, so a rebuilt view reuses the existing dialog.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());

        }
        transparentView = (RelativeLayout) rootView.findViewById(R.id.product_details_transparent_view);
        recyclerView = rootView.findViewById(R.id.recyclelist_layout_favorite);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new MarginDecoration(activity));

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        myAccountLayout = (LinearLayout) rootView.findViewById(R.id.layout_my_account);
        myAccountRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.profile_page_my_account_RelativeLayout);
        buttonsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_buttons);
        divider = (TextView) rootView.findViewById(R.id.txtView_divider);
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.profile_page_fav_empty_RelativeLayout);
        favoriteTab = (TextView) rootView.findViewById(R.id.txtView_Favorite);
        // Read before the highlight on the next line, otherwise the saved default would already be
        // the highlight colour.
        defaultTabColor = favoriteTab.getTextColors().getDefaultColor();
        favoriteTab.setTextColor(getResources().getColor(R.color.title_background_color));
        favoriteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log(logPrefix + "mTxtFavorite-setOnClickListener");
                isMyAccountSelected = false;
                showFavoriteList();
            }
        });

        errorDescription = rootView.findViewById(R.id.error_screen_description);
        retryButton = rootView.findViewById(R.id.error_screen_retry_btn_login);
        errorImage = rootView.findViewById(R.id.error_screen_purpose_image);
        myAccountTab = (TextView) rootView.findViewById(R.id.txtView_My_Account);
        // Inflated against the RecyclerView for its layout params but not attached to it;
        // FooterViewHolder wraps this one view.
        footerView = inflater.inflate(R.layout.home_page_footer, recyclerView, false); // display progress bar while loading data
        footerProgressBar = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerEndText = footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        myAccountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set first so a later showEmptyFavorites call leaves the empty screen hidden
                // while the account view is up.
                isMyAccountSelected = true;
                recyclerView.setVisibility(View.GONE);
                showMyAccountView();
                emptyLayout.setVisibility(View.GONE);
                myAccountTab.setTextColor(getResources().getColor(R.color.title_background_color));
                favoriteTab.setTextColor(defaultTabColor);

            }
        });
        // showMyAccountView, hideMyAccountView and handleAccountResponse test the same config
        // flag, so they only touch the views prepared here: the web view in one mode, the native
        // buttons in the other.
        if(AppConfigHolder.appConfig.is_myaccount_webview()){
            initMyAccountWebView();
        }else{
            setupMyAccountButtons();
        }

        try {
            // Only a MainActivityContainer host, matched by simple class name, records this
            // fragment as current and sends screen analytics; a failure is reported through
            // ErrorReportTask instead of being thrown.
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer) getActivity()).setCurrentFragment(this);
                trackScreenView();
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.APP_ID, ErrorConstants.EXTRA_INFO, getClass().getSimpleName()).execute();

        }


        // Loaded before rows are bound, since onBindViewHolder reads showAddToCart for every row.
        loadAddToCartSetting();
        // Asks for the My Account settings; the reply arrives as message 15 in
        // handleAccountResponse.
        sendServiceRequest(15, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("app_feature_id"))
                featureId = bundle.getString("app_feature_id");
            else
                featureId = null;
            if (bundle.containsKey("favourite")) {
                favouriteOnly = bundle.getBoolean("favourite");
            }
        }
        // Must follow the argument read above, because it depends on featureId.
        applyFeatureVisibility();
        if (favouriteOnly) {
            myAccountTab.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            favoriteTab.setVisibility(View.GONE);
            profileScrollView.setVisibility(View.GONE);
            myAccountLayout.setVisibility(View.GONE);
            myAccountRelativeLayout.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);


        }

        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_favorite), getActivity());
        return rootView;
    }

    /**
     * Called from onCreateView only when the host is MainActivityContainer.
     */
    public void trackScreenView() {

        sendScreenAnalytics();
    }

    /**
     * analytics
     */
    private void sendScreenAnalytics() {
        // Builds a feature object naming the favorite feature with the screens action, plus a
        // platform property map, and hands both to AnalyticsTracker; any failure is reported with
        // the configured app id.
        try {
            JSONObject feature = new JSONObject();
            String tag_analytics_favorite = getString(R.string.tag_analytics_favorite);
            feature.put(getString(R.string.tag_analytics_feature_name), tag_analytics_favorite);
            feature.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> properties = new HashMap<>();
            properties.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            AnalyticsTracker.trackEvent(properties, feature);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfigHolder.appConfig.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Matched case-insensitively; any other feature name leaves the page unchanged.
     */
    public void onFeatureSelected(String feature) {
        if (feature.equalsIgnoreCase("Favorite")) {
            isMyAccountSelected = false;
            showFavoriteList();

        }
    }

    /**
     * Web-view mode shows its container; the native mode shows both the scroll view and the
     * account layout. hideMyAccountView undoes exactly the same pair.
     */
    private void showMyAccountView(){
        if(AppConfigHolder.appConfig.is_myaccount_webview()){
            myAccountRelativeLayout.setVisibility(View.VISIBLE);
        }else{
            profileScrollView.setVisibility(View.VISIBLE);
            myAccountLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideMyAccountView(){
        if(AppConfigHolder.appConfig.is_myaccount_webview()){
            myAccountRelativeLayout.setVisibility(View.GONE);
        }else{
            myAccountLayout.setVisibility(View.GONE);
            profileScrollView.setVisibility(View.GONE);
        }
    }
    /**
     * Restores the list and the tab colours. With no rows it shows the empty screen instead, so
     * callers clear isMyAccountSelected first or that screen stays hidden.
     */
    public void showFavoriteList() {
        recyclerView.setVisibility(View.VISIBLE);
        hideMyAccountView();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (wishListItems.size() == 0)
            showEmptyFavorites();
        favoriteTab.setTextColor(getResources().getColor(R.color.title_background_color));
        myAccountTab.setTextColor(defaultTabColor);

    }


    /**
     * JavaScript is enabled and the native user-agent marker is appended to the default agent
     * string. The progress bar stays until a page finishes loading; the URL itself is loaded later
     * by handleAccountResponse.
     */
    private void initMyAccountWebView() {
        AnalyticsLogger.log(logPrefix + "initMyAccountWebView");
        myAccountProgressBar = (DotProgressBar) rootView.findViewById(R.id.profile_page_my_account_progressBar);
        myAccountWebView = (WebView) rootView.findViewById(R.id.profile_page_my_account_webview);
        myAccountWebView.getSettings().setJavaScriptEnabled(true);
        myAccountWebView.getSettings().setUserAgentString(myAccountWebView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
        myAccountWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                myAccountProgressBar.setVisibility(View.GONE);
                myAccountWebView.setVisibility(View.VISIBLE);

            }
        });
    }
    private void setupMyAccountButtons(){
        RelativeLayout myOrders = rootView.findViewById(R.id.layout_my_orders);
        RelativeLayout myAddresses = rootView.findViewById(R.id.layout_my_addresses);
        RelativeLayout mySettings = rootView.findViewById(R.id.layout_my_settings);
        myOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        myAddresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent profileIntent = new Intent(view.getContext().getApplicationContext(),SettingsActivity.class);

                startActivity(profileIntent);

            }
        });


    }

    /**
     * Loads only when online and the list is empty, so returning to a filled list just rebinds the
     * rows. Offline, the no-internet screen replaces the list whatever is already shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.log(logPrefix + "onResume");
        if (networkUtil.isConnected()) {
            if (wishListItems.size() == 0) {
                transparentView.setVisibility(View.VISIBLE);
                loadWishList();
            }
        } else {
            transparentView.setVisibility(View.GONE);
            showNoInternet();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Skipped when the fragment is not attached, because getString and getResources need a host.
     * The retry button reloads only when online with a logged-in customer; otherwise it shows the
     * login prompt, or a no-internet message when still offline.
     */
    void showNoInternet() {


        if (isAdded()) {


            recyclerView.setVisibility(View.GONE);
            transparentView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            errorDescription.setText(getString(R.string.internet_unavailble));
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.new_error_arrow));
            retryButton.setBackground(getResources().getDrawable(R.drawable.rectangle_corner_radius_blue));
            retryButton.setText(getString(R.string.tryagain));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (networkUtil.isConnected()) {
                        if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            loadWishList();
                        } else {
                            showLoginRequired();
                        }

                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            });
        }

    }

    void showEmptyFavorites() {


        // Skipped when detached. In both tab states the list and overlay are hidden, but the empty
        // message and image appear only on the favorites tab.
        if (isAdded()) {


            transparentView.setVisibility(View.GONE);

            recyclerView.setVisibility(View.GONE);

            errorImage.invalidate();
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.new_error_favorites));
            if (isMyAccountSelected) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                errorDescription.setText(getString(R.string.no_favorite_item_added));
                // Hidden because an empty list has nothing to retry.
                retryButton.setVisibility(View.GONE);
            }

        }
    }

    void showLoginRequired() {


        // Skipped when detached; the retry button becomes a login button that works only while
        // online.
        if (isAdded()) {


            transparentView.setVisibility(View.GONE);

            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            retryButton.invalidate();
            errorDescription.setText(getString(R.string.login_error_message_fav_list));
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.new_error_favorites));
            retryButton.setText(getString(R.string.login));
            retryButton.setBackground(getResources().getDrawable(R.drawable.green_rectangle_1_border_corner_radius));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (networkUtil.isConnected()) {
                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        loginIntent.putExtra("is_guest_login", false);
                        loginIntent.putExtra("isFromPlaceOrder", true);
                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_favorite));
                        // Request code 201 lets onActivityResult register the update receiver and
                        // reload the list once login returns.
                        startActivityForResult(loginIntent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            });
        }
    }

    /**
     * Acts only on request code 201 when the result carries an Intent, whatever the result code;
     * exceptions are swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log(logPrefix + "onActivityResult-requestCode" + requestCode);
            if (data != null) {
                if (requestCode == 201) {
                    // Registered so a later "update_on_wishlist_api_response" broadcast refreshes
                    // the rows without another load.
                    LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, new IntentFilter("update_on_wishlist_api_response"));
                    loadWishList();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills wishListItems from the stored wish list and shows either the rows or the empty screen,
     * then hides the loading overlay.
     */
    void loadWishList() {
        AppConfigHolder.FeatureConfig configModel = null;

        if (configModel != null && configModel.enabled) {
            if (networkUtil.isConnected()) {
                if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    wishListItems = wishListHelper.getWishList();

                    if (wishListItems != null && wishListItems.size() > 0) {
                        if (adapter == null) {
                            adapter = new WishListAdapter(getActivity());
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        showEmptyFavorites();
                    }
                    transparentView.setVisibility(View.GONE);
                    isLoading = true;
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("TAG", getString(R.string.list));
                    pageNumber = "0";
                    transparentView.setVisibility(View.VISIBLE);
                    dataBundle.putString("pageNumber", pageNumber);
                    sendServiceRequest(10, dataBundle);


                } else {
                    showLoginRequired();
                }
            }
        } else {

            wishListItems = wishListHelper.getWishList();

            // A null or empty list shows the empty screen; otherwise the adapter is created on
            // first use and attached, or the existing one is told the data changed.
            if (wishListItems != null && wishListItems.size() > 0) {
                if (adapter == null) {
                    adapter = new WishListAdapter(getActivity());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                showEmptyFavorites();
            }
            transparentView.setVisibility(View.GONE);

        }
    }

    /**
     * Called by the update broadcast and by handleWishListResponse. With no adapter yet it creates
     * one, shows the list above its siblings and hides the overlay; with an adapter it clears the
     * recycled view pool before rebinding, so no holder bound to the old list is reused.
     */
    private void refreshWishList() {

        wishListItems = wishListHelper.getWishList();
        if (wishListItems != null && wishListItems.size() > 0) {

            if (adapter == null) {
                adapter = new WishListAdapter(getActivity());
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                transparentView.setVisibility(View.GONE);
                recyclerView.bringToFront();
            } else {
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }


        } else {
            showEmptyFavorites();
        }
    }

    /**
     * Sends a service 10 request tagged as an add for the row at position, carrying its product,
     * its saved variant id and the two delete flags; the reply reaches handleWishListResponse.
     * skip_cart_analytics goes out inverted as the remove-from-cart analytics flag. Example:
     * confirmRemove passes (pos, false, false, true), so delete_after_message is true,
     * delete_after_addtocart false and remove analytics true.
     */
    private void addItemToCart(int position, boolean skip_cart_analytics, boolean deleteAfterAddToCart, boolean deleteAfterMessage) {

        AppConfigHolder.FeatureConfig configModel = null;
        boolean goNext = false;
        if (configModel != null && configModel.enabled) {
            if (!networkUtil.isConnected()) {
                showMessage(getString(R.string.internet_unavailble));
            } else {
                if (!Utility.getInstance(activity).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.putExtra("is_guest_login", false);
                    loginIntent.putExtra("isFromPlaceOrder", true);
                    loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_favorite));
                    activity.startActivityForResult(loginIntent, 201);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else {
                    goNext = true;
                }
            }
        } else {
            goNext = true;
        }

        if (goNext) {
            if (networkUtil.isConnected()) {
                // Dismissed by handleWishListResponse when the reply arrives while online.
                loadingDialog.show();
                // Remembered so a successful delete reply can notify the adapter which row went
                // away.
                this.selectedPosition = position;
                WishListItem wishListItem = this.wishListItems.get(position);
                Bundle dataBundle = new Bundle();
                dataBundle.putString("TAG", getString(R.string.add));
                // The key is added only when true; its absence stands for false.
                if (deleteAfterMessage) {
                    dataBundle.putBoolean("delete_after_message", true);

                }
                dataBundle.putBoolean("delete_after_addtocart", deleteAfterAddToCart);
                dataBundle.putParcelable(getString(R.string.wish_list), wishListItem.getProduct());
                dataBundle.putBoolean(getString(R.string.send_remove_from_cart_analytics), (!skip_cart_analytics));

                dataBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_favorite));


                dataBundle.putString("VARIANT", wishListItem.getVariant_id());
                sendServiceRequest(10, dataBundle);
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }
    }

    /**
     * Handles the message 15 reply requested in onCreateView, and only while attached. On success
     * the my-account flag, default true, decides whether the button bar and account UI stay; in
     * web-view mode the URL sent under "TAG" is loaded. On failure the stored wish list is
     * cleared, WishListManager is reset and the empty screen is shown.
     */
    private void handleAccountResponse(Message msg) {


        try {

            if (isAdded()) {
                Bundle responseBundle = msg.getData();

                boolean requestStatus = responseBundle.getBoolean("REQUEST_STATUS");
                if (requestStatus) {

                    showMyAccount = responseBundle.getBoolean(getString(R.string.tag_my_account_show), true);
                    if (showMyAccount) {
                        buttonsLayout.setVisibility(View.VISIBLE);
                        if(AppConfigHolder.appConfig.is_myaccount_webview()){
                            // myAccountWebView exists here because onCreateView set it up under
                            // this same flag.
                            String url = responseBundle.getString("TAG");
                            myAccountWebView.loadUrl(url);
                        }else{
                            // The native account views stay hidden until the My Account tab is
                            // clicked; only the button bar is made visible.
                            myAccountLayout.setVisibility(View.GONE);
                            profileScrollView.setVisibility(View.GONE);
                        }

                    }
                    else
                    {
                        myAccountRelativeLayout.setVisibility(View.GONE);
                        myAccountLayout.setVisibility(View.GONE);
                        profileScrollView.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.GONE);
                    }
                } else {
                    wishListHelper.clearWishList();
                    new WishListManager(activity).reset();
                    showEmptyFavorites();
                }


            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.APP_ID, ErrorConstants.EXTRA_INFO, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles message 10 replies: both list loads and the add or delete requests from
     * addItemToCart. After clearing the overlay and dialogs it branches on a "deleted" key: delete
     * replies notify the removed row, other replies update showOutOfStock and reload when products
     * came back. A failed status shows the list-end text in the footer, or the no-internet text
     * when offline. The finally block reloads from stored data and hides the overlay even after an
     * exception.
     */
    private void handleWishListResponse(Message msg) {
        try {

            if (transparentView.getVisibility() == View.VISIBLE) {
                transparentView.setVisibility(View.GONE);
            }
            // Offline, the reply is not read and only the no-internet screen is shown.
            if (networkUtil.isConnected()) {

                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                isLoading = false;
                progressDialog.dismiss();
                Bundle responseBundle = msg.getData();

                boolean isDeleted = false;
                if (responseBundle != null && responseBundle.containsKey("deleted")) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                    isDeleted = true;


                }

                if (isAdded() && isDeleted) {
                    boolean requestStatus = responseBundle.getBoolean("REQUEST_STATUS");
                    if (requestStatus) {
                        showOutOfStock = responseBundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);

                        // wishListItems still holds the list from before this reply here; the
                        // finally block reloads it from storage afterwards.
                        if (wishListItems.size() == 0) {
                            showEmptyFavorites();
                        } else {
                            adapter.notifyItemRemoved(selectedPosition);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        footerProgressBar.setVisibility(View.GONE);
                        footerEndText.setVisibility(View.VISIBLE);
                        if (networkUtil.isConnected()) {
                            footerEndText.setText(getString(R.string.product_list_end));
                            endReached = true;
                        } else footerEndText.setText(getString(R.string.internet_unavailble));
                        if (wishListItems.size() == 0) {
                            showEmptyFavorites();
                        }
                    }

                } else {
                    isLoading = false;
                    boolean requestStatus = responseBundle.getBoolean("REQUEST_STATUS");
                    if (requestStatus) {
                        if (responseBundle.containsKey(getString(R.string.json_key_show_out_of_stock_products))) {
                            showOutOfStock = responseBundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
                        }

                        // When the reply carries a products list, only a non-empty one reloads the
                        // rows here; when it carries none, the rows are rebound from a cleared
                        // view pool.
                        if (responseBundle.containsKey("products")) {
                            ArrayList<ProductModel> productList = responseBundle.getParcelableArrayList("products");

                            if (productList.size() > 0) {
                                refreshWishList();
                            }
                        } else {
                            recyclerView.getRecycledViewPool().clear();
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        footerProgressBar.setVisibility(View.GONE);
                        footerEndText.setVisibility(View.VISIBLE);
                        if (networkUtil.isConnected()) {
                            footerEndText.setText(getString(R.string.product_list_end));
                            endReached = true;
                        } else footerEndText.setText(getString(R.string.internet_unavailble));
                        if (wishListItems.size() == 0) {
                            showEmptyFavorites();
                        }
                    }
                    if (pendingAddToCart) {
                        pendingAddToCart = false;
                        Button addToCartButton = (Button) getActivity().findViewById(R.id.btn_add_to_cart);
                        addToCartButton.performClick();
                    }
                }
            } else {
                showNoInternet();
            }


        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.APP_ID, ErrorConstants.EXTRA_INFO, getClass().getSimpleName()).execute();
        } finally {
            // Runs on every path, so the rows always end up matching the stored wish list.
            refreshWishList();
            transparentView.setVisibility(View.GONE);
        }
    }

    /**
     * Public so the cart-add listeners can send through the same messenger. The host must be a
     * BaseActivity; once the fragment is detached, requests are dropped without notice.
     */
    public void sendServiceRequest(int serviceID, Bundle dataBundle) {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).sendServiceMessage(serviceID, dataBundle, responseMessenger);
    }

    /**
     * Message 9 replies are passed on unchanged; any exception here is swallowed.
     */
    private void handleCartResponse(Message msg) {
        try {
            Bundle responseBundle = msg.getData();
            onAddToCartResult(responseBundle);
        } catch (Exception e) {
        }
    }

    /**
     * Handles a cart reply. It refreshes the host through CartRepository.onRefresh, and for a
     * successful add-tagged reply rebinds the rows or shows the empty screen. Example: clicking
     * Add to Cart on row 2 sets pendingCartPosition to 2; on success addItemToCart(2, true, true,
     * false) sends a wish-list request with delete_after_addtocart true, then the position returns
     * to -1. A message sent under the add key is shown to the user.
     */
    public void onAddToCartResult(Bundle responseBundle) {

        try {
            if (progressDialog != null || progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            boolean requestStatus = responseBundle.getBoolean("REQUEST_STATUS");
            activityListener.onRefresh();
            // A reply counts as an add only when its "TAG" equals the same add string that the
            // requests put there.
            if (responseBundle.containsKey("TAG") && responseBundle.getString("TAG").equalsIgnoreCase(getString(R.string.add))) {
                if (requestStatus) {


                    adapter.notifyDataSetChanged();
                    if (wishListItems.size() == 0) {
                        showEmptyFavorites();
                    }
                    if (pendingCartPosition != -1) {
                        addItemToCart(pendingCartPosition, true, true, false);
                        pendingCartPosition = -1;
                    }
                }
                if (responseBundle.containsKey(getString(R.string.add))) {
                    showMessage(responseBundle.getString(getString(R.string.add)));
                }
                if (responseBundle.containsKey("REQUEST_STATUS") && !responseBundle.getBoolean("REQUEST_STATUS")) {
                    pendingCartPosition = -1;
                }
            }
            // Reset on every path, so each recorded position is followed up at most once.
            pendingCartPosition = -1;
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.APP_ID, ErrorConstants.EXTRA_INFO, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Yes sends the row through addItemToCart with only delete_after_message set, so removal uses
     * the wish-list service; Cancel only closes the dialog.
     */
    private void confirmRemove(final int position) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.should_remove_item_fav)
                .setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        addItemToCart(position, false, false, true);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * The receiver is registered only after a login result, so this can run without a prior
     * registration; an IllegalArgumentException is caught and printed so destruction continues.
     */
    @Override
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Loads a square, centre-cropped image sized from home_page_item_height. If that fails while
     * the fragment is attached, it retries once without the resize and crop; a second failure, or
     * a null image, shows a gray background with the no-image icon. The progress bar is hidden on
     * success, on the second failure and when there is no image.
     */
    private void loadProductImage(final Picasso imageLoader, final ImageView productImageView, final DotProgressBar
            imageProgressBar, ImageInfo imgUrl) {
        if (imgUrl != null) {
            // getDimension returns pixels as a float, truncated here; e.g. 180.6 px gives a 180 by
            // 180 target.
            int width = (int) activity.getResources().getDimension(R.dimen.home_page_item_height);
            imageLoader.load(imgUrl.getSrc()).resize(width, width).transform(new ResizeTransformation(activity, width, width)).centerCrop().into(productImageView, new Callback() {
                @Override
                public void onSuccess() {
                    imageProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    if (isAdded()) {
                        imageLoader.load(imgUrl.getSrc()).transform(new ResizeTransformation(activity, width, width))
                                .into(productImageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        imageProgressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        imageProgressBar.setVisibility(View.GONE);
                                        productImageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                        productImageView.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                    }
                }
            });
        } else // image not available
        {
            productImageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            productImageView.setImageResource(R.drawable.icon_product_no_image);
            imageProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first variant, or the first variant without a quantity check when out of stock products are hidden
     *
     * @param productModel : ProductModel having variant
     * @return : variant
     **/
    private Variant getDisplayVariant(ProductModel productModel) {
        AnalyticsLogger.log(logPrefix + "hideOutOfStockProducts");
        // Example with out-of-stock hidden: variants [checked, unchecked, unchecked] return the
        // one at index 1. If every variant is checked, or the list is null or empty, null is
        // returned.
        if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
            if (showOutOfStock) {
                return productModel.getVariantList().get(0);
            } else {
                ArrayList<Variant> variantArrayList = productModel.getVariantList();
                for (int i = 0; i < variantArrayList.size(); i++) {
                    Variant productVariant = variantArrayList.get(i);
                    if (!productVariant.isQuantityCheck()) {
                        return productVariant;
                    }
                }
            }

        }
        return null;
    }

    /**
     * This will return array list of variant in product suitable for UI according to Show out of stock product value
     *
     * @param productModel : ProductModel having variant
     * @return : array variant
     **/
    private ArrayList<Variant> getVisibleVariants(ProductModel productModel) {
        AnalyticsLogger.log(logPrefix + "hideOutOfStockProducts");
        // When out-of-stock products are shown, the product's variant list is returned as is;
        // otherwise a new list holding only the unchecked variants, which may be empty. Null when
        // there are no variants. Example: three variants, two checked, give a list of one.
        if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
            if (!showOutOfStock) {
                ArrayList<Variant> variantArrayList = productModel.getVariantList();
                ArrayList<Variant> newVariantArryaList = new ArrayList<>();

                for (int i = 0; i < variantArrayList.size(); i++) {
                    Variant productVariant = variantArrayList.get(i);
                    if (!productVariant.isQuantityCheck()) {
                        newVariantArryaList.add(productVariant);
                    }
                }
                return newVariantArryaList;
            } else {
                return productModel.getVariantList();
            }
        }
        return null;
    }

    private void loadAddToCartSetting() {
        // The key is "account" followed by the add-to-cart action string; a missing key means the
        // button is shown.
        showAddToCart = preferences.getBoolean("account" + getString(R.string.product_action_addtocart), true);
    }

    /**
     * OnClickListener for share image button in grid
     */
    private class ShareProductClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // The tag is the row position from onBindViewHolder; a missing or out-of-range tag
                // throws into the catch, which reports it.
                int position = (int) v.getTag();
                ProductModel product = wishListItems.get(position).getProduct();
                AnalyticsLogger.log(logPrefix + "ShareProductClickListener-onClick-id-" + product.getProduct_id());
                ShareHelper.shareProduct(activity, product, getString(R.string.tag_analytics_my_profile));

            } catch (Exception ex) {
                new ErrorReportTask(activity, ex, ErrorConstants.APP_ID, ErrorConstants.EXTRA_INFO, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Created in onCreateView on the main thread, so each handler below may update views directly.
     */
    private class WishListHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {


            // Ids other than these three fall through and are ignored.
            switch (msg.what) {
                case 15:
                    handleAccountResponse(msg);
                    break;
                case 10:
                    handleWishListResponse(msg);
                    break;
                case 9:
                    handleCartResponse(msg);
                    break;
            }
        }
    }

    private class RemoveItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Position tag set in onBindViewHolder; null or negative tags are ignored.
            Integer position = (Integer) v.getTag();
            AnalyticsLogger.log(logPrefix + "RemoveItemClickListener-onClick-position-" + position);
            if (null != position && position >= 0) {
                confirmRemove(position);
            }
        }
    }


    /**
     * Decides how a wish-list row goes into the cart: one unit added directly when there is no
     * real option to choose, otherwise through VariantChooserFragment, fetching full product
     * details first when needed. The clicked position is stored in pendingCartPosition before
     * anything is sent, so the cart reply can act on that row.
     */
    class AddToCartClickListener implements View.OnClickListener {

        private AddToCartClickListener() {

        }

        @Override
        public void onClick(View v) {
            if (networkUtil.isConnected()) {
                Integer position = (Integer) v.getTag();
                pendingCartPosition = position;
                if (queuedPosition != -1) {
                    position = queuedPosition;
                    pendingCartPosition = queuedPosition;
                    queuedPosition = -1;

                }
                if (null != position) {
                    if (wishListItems.size() > position) {
                        final ProductModel product = wishListItems.get(position).getProduct();
                        AnalyticsLogger.log(logPrefix + "AddToCartClickListener-onClick-id-" + product.getProduct_id());
                        boolean showProductOptions = true;
                        String options = "";
                        // Builds lines of "option : value" from the first variant, pairing product
                        // and variant options by index. Example: product options Size and Color
                        // with a first variant of M and Red give "\nSize : M\nColor : Red".
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant variant = product.getVariantList().get(0);
                            ArrayList<ProductOptions> productOptionsArrayList = product.getOptionList();
                            ArrayList<ProductOptions> variantOptionsArrayList = variant.getOptionList();

                            if (variantOptionsArrayList != null && productOptionsArrayList != null &&
                                    variantOptionsArrayList.size() > 0 && productOptionsArrayList.size() > 0) {

                                for (int i = 0; i < variantOptionsArrayList.size(); i++) {
                                    ProductOptions productOptions = productOptionsArrayList.get(i);
                                    ProductOptions variantOptions = variantOptionsArrayList.get(i);
                                    options += "\n" + productOptions.getName() + " : " + variantOptions.getName();


                                }
                            }
                        }
                        // The configured display type can suppress the chooser: "hide" always
                        // does, "hide_single_variant" when fewer than two variants remain after
                        // out-of-stock filtering, and "hide_listed_options" when every product
                        // option name is in option_list. Any JSON error leaves the chooser shown.
                        if (AppConfigHolder.variantOptionsConfig != null) {
                            try {
                                switch (AppConfigHolder.variantOptionsConfig.getString("variant_options_display_type")) {

                                    case "hide_single_variant":
                                        ArrayList<Variant> productVariantList = getVisibleVariants(product);
                                        if (productVariantList == null || productVariantList.size() < 2) {
                                            showProductOptions = false;
                                        }
                                        break;
                                    case "hide":
                                        showProductOptions = false;

                                        break;
                                    case "hide_listed_options":
                                        if (!AppConfigHolder.variantOptionsConfig.isNull("option_list")) {
                                            JSONArray hiddenOptions = AppConfigHolder.variantOptionsConfig.getJSONArray("option_list");
                                            if (hiddenOptions.length() > 0) {
                                                // Example: option_list ["Size"] with product options
                                                // Size and Color keeps the chooser, since Color is
                                                // not listed. A product with no options counts as
                                                // all hidden.
                                                ArrayList<ProductOptions> optionList = product.getOptionList();
                                                boolean allAreHidden = true;
                                                if (optionList != null && optionList.size() > 0) {
                                                    for (int i = 0; i < optionList.size(); i++) {
                                                        boolean isHidden = false;
                                                        for (int j = 0; j < hiddenOptions.length(); j++) {
                                                            if (hiddenOptions.getString(j).equals(optionList.get(i).getName())) {
                                                                isHidden = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!isHidden) {
                                                            allAreHidden = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (allAreHidden) {
                                                    showProductOptions = false;
                                                }
                                            }

                                        }
                                        break;

                                }
                            } catch (Exception e) {
                                showProductOptions = true;
                            }
                        }
                        // A single default variant, or hidden options, mean there is nothing to
                        // choose, so one unit of the saved variant (or the first suitable one) is added.
                        if (options.contains(getResources().getString(R.string.default_title_value)) || !showProductOptions) {
                            // no option choice needed, add to cart directly
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            // Dismissed by onAddToCartResult or handleWishListResponse when the
                            // reply comes in.
                            progressDialog.show();
                            ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                            shoppingCartItem.setProduct(product);
                            shoppingCartItem.setQuantity(1);
                            shoppingCartItem.setAvailableForSale(true);
                            shoppingCartItem.setSelling_plan_id("");
                            shoppingCartItem.setVariantIndex(0);
                            // Variant choice: the first variant when out-of-stock items are shown,
                            // else the first unchecked variant or index 0; a non-empty variant id
                            // saved on the wish-list row overrides both.
                            if (showOutOfStock) {
                                shoppingCartItem.setVariant_id((product.getVariantList().get(0)).getVariants_Id());
                            } else {
                                Variant defaultVariant = getDisplayVariant(product);
                                if (defaultVariant != null) {
                                    shoppingCartItem.setVariant_id(defaultVariant.getVariants_Id());
                                } else {
                                    shoppingCartItem.setVariant_id((product.getVariantList().get(0)).getVariants_Id());
                                }
                            }
                            if (!TextUtils.isEmpty(wishListItems.get(position).getVariant_id())) {
                                shoppingCartItem.setVariant_id(wishListItems.get(position).getVariant_id());
                            }


                            Bundle dataBundle = new Bundle();
                            dataBundle.putString("TAG", getString(R.string.add));
                            dataBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_favorite));
                            dataBundle.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                            // Sent as service 9; onAddToCartResult handles the reply and uses
                            // pendingCartPosition to follow up on this row.
                            sendServiceRequest(9, dataBundle);

                        } else {
                            if (product.isOutOfStock) {
                                showMessage(getString(R.string.no_quantity));
                            } else {
                                // Without full details the product is fetched first and the
                                // chooser opens from the callback when the fetched product has
                                // options; with full details the block below opens it straight
                                // away.
                                if (!product.isAllDetailsAvailable()) {
                                    loadingDialog.show();
                                    ConfigModel configModel = new ConfigModel();
                                    Integer finalPosition = position;
                                    productDetailsLoader.fetchProductDetails(activity, product, configModel, getString(R.string.tag_analytics_favorite), new OnTaskCompleteListener() {
                                        @Override
                                        public void onTaskCompleted(Object data) {
                                            if (loadingDialog != null || loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            if (data != null && data instanceof ProductModel) {
                                                ProductModel product1 = (ProductModel) data;
                                                product1.setIsAllDetailsAvailable(true);
                                                product1.setIsAllDetailsAvailable(true);
                                                if (product1.getOptionList() != null && product1.getOptionList().size() > 0) {
                                                    VariantChooserFragment productOptionsDialog = new VariantChooserFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                    bundle.putParcelable("TAG", product1);
                                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_favorite));
                                                    productOptionsDialog.setArguments(bundle);
                                                    productOptionsDialog.show(activity.getSupportFragmentManager(), productOptionsDialog.getTag());
                                                }
                                                wishListItems.get(finalPosition).setProduct(product);
                                            }

                                        }

                                        @Override
                                        public void onTaskFailed(Object data) {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    });
                                } else {
                                    product.setIsAllDetailsAvailable(true);
                                }
                            }
                            if (product != null && product.isAllDetailsAvailable()) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // A product without options opens no chooser, and the pending
                                // position is cleared so no cart reply follows up on it.
                                if (product.getOptionList() != null && product.getOptionList().size() > 0) {

                                    VariantChooserFragment productOptionsDialog = new VariantChooserFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    bundle.putParcelable("TAG", product);
                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_favorite));

                                    productOptionsDialog.setArguments(bundle);

                                    productOptionsDialog.show(activity.getSupportFragmentManager(), productOptionsDialog.getTag());

                                } else {
                                    pendingCartPosition = -1;
                                }
                            }

                        }
                    }
                } else {
                    // A click without a position tag clears the pending position and shows the
                    // no-internet message.
                    pendingCartPosition = -1;

                    showMessage(getResources().getString(R.string.internet_unavailble));
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }
    }

    /**
     * This inner class is adapter for recycler view
     */
    public class WishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private Picasso imageLoader;
        private AddToCartClickListener addListener = null;
        private ShareProductClickListener shareListener = null;
        private ImageConfigModel imageConfig;

        /**
         * Reads the image and product-list config. The price-display flags it sets belong to the
         * fragment, so they apply to every row and keep their earlier value when an entry is
         * missing or not a boolean.
         */
        public WishListAdapter(Context context) {

            this.context = context;
            imageLoader = ImageLoader.getPicasso(context);
            addListener = new AddToCartClickListener();
            DebugLogger.log(logPrefix, "WishListRecyclerDataAdapter created in constructor");
            shareListener = new ShareProductClickListener();
            if (AppConfigHolder.appConfig.getImageConfigModel() != null)
                imageConfig = AppConfigHolder.appConfig.getImageConfigModel();
            if (AppConfigHolder.productListConfig != null) {
                if (AppConfigHolder.productListConfig.percentageConfigJsonObject != null && !AppConfigHolder.productListConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showDiscountPercent = AppConfigHolder.productListConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception ex) {

                    }
                }
                if (AppConfigHolder.productListConfig.originalPriceConfigJsonObject != null && !AppConfigHolder.productListConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showOriginalPrice = AppConfigHolder.productListConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception ex) {

                    }
                }
                if (AppConfigHolder.productListConfig.priceConfigJsonObject != null && !AppConfigHolder.productListConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppConfigHolder.productListConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception ex) {

                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Type 1 builds a row whose image size follows the image view type: "vertical" uses
            // the item width and 1.5 times that height, e.g. 200 px wide gives 300 px tall;
            // "square" uses the width for both. Any other type, or no image config, passes -1 so
            // the row keeps its layout size.
            switch (viewType) {
                case 1:
                    int wdith = -1;
                    int height = -1;
                    if (imageConfig != null) {
                        String type = imageConfig.getImage_view_type();
                        switch (type) {
                            case "vertical":
                                wdith = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                height = (int) (wdith * 1.5);
                                break;
                            case "square":
                                wdith = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                height = wdith;
                                break;


                        }

                    }
                    View listItemViewHolder = LayoutInflater.from(activity).inflate(
                            R.layout.wishlist_item, null);
                    return new ItemViewHolder(listItemViewHolder, wdith, height);
                case 2:
                    // Type 2 reuses the single footer view inflated in onCreateView.
                    return new FooterViewHolder(footerView);


            }
            return null;
        }


        /**
         * Binds one favorite: image, title, price block, cart button state, option text and click
         * handlers. The position is stored as a tag on the remove and add buttons, so the shared
         * listeners can find the row in wishListItems.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            int type = holder.getItemViewType();
            switch (type) {
                case 1:

                    final ItemViewHolder listItemHolder = (ItemViewHolder) holder;
                    final ProductModel product = wishListItems.get(position).getProduct();
                    boolean isAvailableOnStore = wishListItems.get(position).isAvailable_onStore();
                    listItemHolder.removeButton.setColorFilter(getResources().getColor(R.color.img_remove_color));
                    ImageInfo imageInfo = null;
                    // Image choice: the first image of the saved variant; failing that, the
                    // product image; failing that, the first variant's image when it has exactly
                    // one. Exceptions are printed and fall through to the next choice.
                    try {
                        if (product.getVariantList().size() > 0) {
                            List<Variant> variantList = product.getVariantList();
                            for (int i = 0; i < variantList.size(); i++) {
                                if (wishListItems.get(position).getVariant_id().equalsIgnoreCase(variantList.get(i).getVariants_Id())) {
                                    imageInfo = variantList.get(i).getImageInfoArrayList().get(0);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (imageInfo == null) {
                        imageInfo = product.getImageInfo();
                    }

                    try {
                        if (imageInfo == null) {
                            if (wishListItems.get(position).getProduct().getVariantList().get(0).getImageInfoArrayList().size() == 1) {
                                imageInfo = wishListItems.get(position).getProduct().getVariantList().get(0).getImageInfoArrayList().get(0);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                    loadProductImage(imageLoader, listItemHolder.productImage, listItemHolder.imageProgress, imageInfo);
                    if (!TextUtils.isEmpty(product.getTitle()))
                        listItemHolder.productName.setText(Html.fromHtml(product.getTitle()));
                    else listItemHolder.productName.setText("");
                    priceFormatter.applyTitleStyle(product, listItemHolder.productName);
                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                        // Prices come from the saved variant. Without one, and with out-of-stock
                        // hidden, from the first variant that is unchecked or has quantity ≥ 1.
                        // If none qualifies, index 0 is used.
                        int nextVaritntIndex = 0;
                        if (!showOutOfStock) {
                            try {
                                for (int i = 0; i < product.getVariantList().size(); i++) {
                                    Variant productVariant = product.getVariantList().get(i);
                                    if (!productVariant.isQuantityCheck() || productVariant.getQuantity() >= 1) {
                                        nextVaritntIndex = i;
                                        break;
                                    }
                                }
                            } catch (Exception assd) {
                            }
                        }
                        // The saved variant id overrides the stock-based choice, and since the
                        // loop does not stop, the last match wins. Example with out-of-stock
                        // hidden: variants [checked qty 0, checked qty 3] pick index 1, but a
                        // saved id matching index 0 moves it back to 0.
                        for (int i = 0; i < product.getVariantList().size(); i++) {
                            if (product.getVariantList().get(i).getVariants_Id().equalsIgnoreCase(wishListItems.get(position).getVariant_id()))
                                nextVaritntIndex = i;
                        }


                        Variant variant1 = product.getVariantList().get(nextVaritntIndex);
                        // getPrice feeds the main price line and getOriginal_price the compare-at
                        // line, which gets a strike-through further down.
                        float original_price = variant1.getOriginal_price();
                        float comparePrice = variant1.getPrice();
                        if (showPrice) {
                            listItemHolder.discountedPrice.setText(priceFormatter.formatPrice(String.valueOf(comparePrice), "product.price"));
                        } else {
                            listItemHolder.discountedPrice.setVisibility(View.GONE);
                        }
                        float totalDiscount = variant1.getTotal_discount();
                        if (showOriginalPrice && original_price > 0) {
                            listItemHolder.originalPrice.setVisibility(View.VISIBLE);
                            listItemHolder.originalPrice.setText(priceFormatter.formatPrice(String.valueOf(original_price), "product.compare_at_price"));
                        } else {
                            listItemHolder.originalPrice.setVisibility(View.GONE);
                        }
                        // The compare-at line and the percentage stay only with a positive
                        // discount; the discount is formatted by formatPercentage and placed into
                        // the percentage-off template.
                        if (totalDiscount > 0) {
                            //show discount
                            if (showDiscountPercent) {
                                String discountText = priceFormatter.formatPercentage(String.valueOf(totalDiscount));
                                listItemHolder.discountPercent.setVisibility(View.VISIBLE);
                                listItemHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), discountText));
                            }

                        } else {
                            listItemHolder.originalPrice.setVisibility(View.GONE);
                            listItemHolder.discountPercent.setVisibility(View.GONE);
                        }
                        // Three button states: not on the store gives a disabled not-available
                        // label, out of stock a disabled out-of-stock label, otherwise an enabled
                        // Add to Cart unless the preference hides it. The not-available label is
                        // also what the row click checks before opening details.
                        if (isAvailableOnStore) {
                            if (product.isOutOfStock()) {
                                listItemHolder.addToCartButton.setVisibility(View.VISIBLE);
                                listItemHolder.addToCartButton.setText(R.string.outOfStock);
                                listItemHolder.addToCartButton.setEnabled(false);
                                listItemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                            } else {
                                if (showAddToCart) {
                                    listItemHolder.addToCartButton.setVisibility(View.VISIBLE);
                                    listItemHolder.addToCartButton.setText(R.string.addToCart);
                                    listItemHolder.addToCartButton.setEnabled(true);
                                    listItemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.border_style_text_color));
                                } else {
                                    listItemHolder.addToCartButton.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            listItemHolder.addToCartButton.setVisibility(View.VISIBLE);
                            listItemHolder.addToCartButton.setText(R.string.product_not_available_onstore);
                            listItemHolder.addToCartButton.setEnabled(false);
                            listItemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                        }

                        listItemHolder.originalPrice.setPaintFlags(listItemHolder.originalPrice.getPaintFlags()
                                | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // Joins the saved variant's option names with " / ", skipping names that
                    // contain the default title; e.g. Red and M give "Red / M". No saved id, or an
                    // empty result for a matched variant, hides the line.
                    String optionText = "";
                    String variantId = wishListItems.get(position).getVariant_id();
                    if (!TextUtils.isEmpty(variantId)) {
                        Variant selectedVariant = null;
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            ArrayList<Variant> variantList = product.getVariantList();
                            for (int i = 0; i < variantList.size(); i++) {
                                if (!TextUtils.isEmpty(variantList.get(i).getVariants_Id()) && !TextUtils.isEmpty(variantId)) {
                                    if (variantId.equalsIgnoreCase(variantList.get(i).getVariants_Id())) {
                                        selectedVariant = variantList.get(i);
                                    }
                                }

                            }
                        }
                        if (selectedVariant != null) {
                            ArrayList<ProductOptions> productOptionsArrayList = selectedVariant.getOptionList();
                            if (productOptionsArrayList != null) {
                                for (int i = 0; i < productOptionsArrayList.size(); i++) {
                                    String name = productOptionsArrayList.get(i).getName();
                                    if (!name.contains(getResources().getString(R.string.default_title_value))) {
                                        optionText += name;
                                        if (i < productOptionsArrayList.size() - 1) {
                                            optionText += " / ";
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(optionText)) {
                                listItemHolder.optionText.setVisibility(View.VISIBLE);
                                listItemHolder.optionText.setText(Html.fromHtml(optionText));

                            } else {
                                listItemHolder.optionText.setVisibility(View.GONE);
                            }

                        }
                    } else {
                        listItemHolder.optionText.setVisibility(View.GONE);
                    }

                    listItemHolder.removeButton.setTag(position);
                    listItemHolder.removeButton.setOnClickListener(removeClickListener);
                    listItemHolder.addToCartButton.setTag(position);
                    listItemHolder.addToCartButton.setOnClickListener(addListener);
                    listItemHolder.itemLayout.setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Rows labelled not available on the store do not open; the
                                    // check compares button text, so this string and the label set
                                    // above must stay the same.
                                    if (!listItemHolder.addToCartButton.getText().toString().equalsIgnoreCase(
                                            getString(R.string.product_not_available_onstore))) {
                                        AnalyticsLogger.log(logPrefix + "listItemHolder-mainRelativeLayout-onClick-id-" + product.getProduct_id());

                                        Intent intentWithProduct = new Intent(context, ProductDetailsActivity.class);
                                        intentWithProduct.putExtra("TAG", product);
                                        intentWithProduct.putExtra("SOURCE PAGE", "fav");
                                        intentWithProduct.putExtra("selected_variant", wishListItems.get(position).getVariant_id());
                                        intentWithProduct.putExtra("ID", 0);
                                        context.startActivity(intentWithProduct);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }

                                }

                            });
                    listItemHolder.position = position;
                    listItemHolder.itemView.setTag(holder);

                    break;

                case 2:
                    break;
            }


        }


        @Override
        public int getItemCount() {
            // A null or empty list counts as zero rows.
            return wishListItems != null && wishListItems.size() > 0 ? wishListItems.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        /**
         * This is inner class is to hold list item view
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            int position;
            RelativeLayout itemLayout;  // layout of item
            DotProgressBar imageProgress;  // progressbar of image
            TextView discountedPrice;  // Sold Price
            TextView originalPrice;  // Original price
            TextView discountPercent;  // Discount percent
            Button addToCartButton;  // Add to cart Button
            ImageView productImage;  // Product image
            TextView productName;  // Product Name
            ImageView removeButton;
            View itemView;
            ImageView shareButton;
            RelativeLayout actionLayout;
            TextView optionText;

            /**
             * A width of -1 means no usable image config: the layout size is kept and a grid
             * background colour is shown; the height is used only together with a real width.
             */
            public ItemViewHolder(View itemView, int imgWdith, int imgHeight) {
                super(itemView);
                this.itemView = itemView;
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.layout_favorite_item);
                imageProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);

                discountedPrice = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                originalPrice = itemView.findViewById(R.id.txt_price_mrp);
                discountPercent = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                addToCartButton = itemView.findViewById(R.id.btn_add_to_cart);
                optionText = itemView.findViewById(R.id.shopping_cart_item_variant_option_1);

                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                productName = (TextView) itemView.findViewById(R.id.txtView_product_name);
                removeButton = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                shareButton = itemView.findViewById(R.id.imageview_share_icon);
                actionLayout = itemView.findViewById(R.id.actionLayout);

                if (imgWdith != -1) {
                    productImage.getLayoutParams().width = imgWdith;
                    productImage.getLayoutParams().height = imgHeight;
                } else {
                    productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color));
                }


            }


        }

        /**
         * This class is used to hold footer view used during pagination
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {


            public FooterViewHolder(View itemView) {
                super(itemView);


            }
        }
    }

    /**
     * When featureId names a feature whose feature_id matches the shop-favorites config id, hides
     * the tabs, divider, button bar and every My Account view, the same set favouriteOnly hides.
     * Missing ids, unknown features and JSON errors leave the page as it is.
     */
    private void applyFeatureVisibility() {

        try {
            if (!TextUtils.isEmpty(featureId)) {
                JSONObject feature = AppHelper.getFeatureByAppId(featureId);
                if (feature != null) {
                    if (feature.has("feature_id")) {
                        String feat_id = feature.getString("feature_id");
                        if (feat_id.equalsIgnoreCase(getString(R.string.config_shop_fav))) {
                            RelativeLayout buttonLayout=  ((RelativeLayout) rootView.findViewById(R.id.layout_buttons));
                            buttonLayout.setVisibility(View.GONE);
                            myAccountTab.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            favoriteTab.setVisibility(View.GONE);
                            profileScrollView.setVisibility(View.GONE);
                            myAccountLayout.setVisibility(View.GONE);
                            myAccountRelativeLayout.setVisibility(View.GONE);
                            buttonsLayout.setVisibility(View.GONE);
                        }
                    }

                }
            }

        } catch (Exception e) {
        }
    }


    /** The main menu asks for fresh content (after a login change or a cart update): the list loads again. */
    public void refreshData() {
        loadWishList();
    }
}
