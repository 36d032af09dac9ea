package quadetra.android.app.home;
import android.Manifest;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import privaza.android.baselib.utils.AnalyticsTracker;
import quadetra.android.app.AppHelper;
import quadetra.android.app.activities.BaseActivity;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.activities.LoginRegisterActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.activities.ProductActivity;
import quadetra.android.app.activities.ProductDetailsActivity;
import quadetra.android.app.utils.BaseJsBridge;
import quadetra.android.app.utils.ShareHelper;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.CartRepository;
import quadetra.android.app.utils.DialogUtils;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.UrlHelper;
import quadetra.android.app.vision.barcode.BarcodeCaptureActivity;

import com.google.gson.Gson;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;
import ecommerce.plobalapps.shopify.api.DataSourceApi;
import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.limespot.LimespotFetcher;
import ecommerce.plobalapps.shopify.graph.requests.collection.GetCollectionResource;
import ecommerce.plobalapps.shopify.helper.LayoutDataHelper;
import ecommerce.plobalapps.shopify.network.requests.HtmlPostRequest;
import ecommerce.plobalapps.shopify.related.RelatedProducts;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.RoundedTransformation;
import privaza.android.baselib.customView.CustomMarginDecorationGrid;
import privaza.android.baselib.customView.CustomMarginDecorationList;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.customView.RecyclerViewUtils;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.PlobalFunctions;

/**
 * The fragment also relies on activity, context, preferences, networkUtil, priceFormatter,
 * retryAnimation, showMessage and savePreference, which are not declared in this class and so come
 * from BaseFragment2 or its ancestors.
 */
public class HomeFragment extends BaseFragment2 {
    
    /**
     * Index inside a product row of the product whose wishlist action was tapped last;
     * toggleWishList and WishListClickListener write it before reading the product, and it starts
     * at -1.
     */
    private int selectedIndex = -1;
    
    boolean isRefreshing2 = false;
    private Gson gson = new Gson();
    
    /**
     * Prefix put in front of every AnalyticsLogger and DebugLogger message from this screen so its
     * entries can be told apart.
     */
    private String logTag = "HomPgNew-";
    /**
     * Layouts received in configModel.object3 while the server reports new updates; they are held
     * here, not shown, until the user taps updatesAvailableText, which shows them and sets this
     * back to null.
     */
    private ArrayList<LayoutModel> pendingLayouts;
    /**
     * The rows BannerAdapter shows, in display order; a row's index in this list is its adapter
     * position, which onBindViewHolder copies into the model and loadDataSourceLayout uses to
     * replace or remove the row.
     */
    public ArrayList<LayoutModel> layoutModels;
    /**
     * Copied from "tap_to_refresh" in the config response; only when it is true does handleConfig
     * read "is_new_updates_available" and keep pending layouts.
     */
    public boolean hasBanners = false;
    
    /**
     * Utility singleton, set in onCreateView; supplies the out-of-stock setting, the toolbar
     * feature lookup and the theme color of the search bar.
     */
    private Utility utility;
    
    /**
     * Product row holders keyed by String.valueOf(row position); reply handlers read the position
     * back from the LayoutModel or bundle in the reply and look the holder up here, so a key that
     * is absent gives null and ends the handler in its catch block.
     */
    private LinkedHashMap<String, BannerAdapter.CollectionProductHolder> bannerAdapters;
    /**
     * The adapter of the main home list; populateRecyclerView, loadDataSourceLayout and onResume
     * call notifyDataSetChanged on it to rebind every row.
     */
    private BannerAdapter adapter2;
    
    /**
     * Same CartHelper instance as cartHelper and wishlistHelper, all three assigned in one chained
     * statement in onCreateView.
     */
    private CartHelper cacheManager;
    /**
     * The host activity itself, cast in onCreateView; used for onRefresh after cart changes and
     * for openFeature when the fragment is not launched directly.
     */
    private CartRepository dataHelper;
    
    private View emptyView; // error layout
    private Button actionButton; // Retry button
    private TextView errorDescription; // Error description to be shown
    private RecyclerView recyclerView;
    /**
     * Holds the AppConfig singleton despite its name; used for app details, default request
     * fields, feature and category opening, metafield loading, condition checks and product detail
     * fetches.
     */
    private AppConfig adapter;
    
    private boolean hasHeader = false;
    
    /**
     * Set true right after a wishlist tap has shown its own toast; handleWishlistResponse shows a
     * toast of its own only while this is false.
     */
    private boolean isInitialized = false;
    
    /**
     * While true, sendRequest2 drops requests with id 2 before logging or sending them.
     */
    private boolean isRequestPending = false;
    
    /**
     * Picasso instance from ImageLoader.getInstance, shared by loadImage, the grid and card banner
     * adapters and the product cells.
     */
    private com.squareup.picasso.Picasso imageLoader;
    
    /**
     * "Please wait" dialog from DialogUtils, created once and reused; shown while
     * AddToCartClickListener fetches full product details and dismissed in the fetch callbacks,
     * onRequestResult and dismissDialogs.
     */
    private android.app.AlertDialog alertDialog;
    
    /**
     * Half the screen width in pixels, computed once in onCreateView; despite the name it sizes
     * many row heights, e.g. a 1080 px wide screen gives 540, announcement images of 270 and
     * dynamic shelf images of 135 per limit step.
     */
    private int containerHeight;
    /**
     * Read from the preference keyed by the tag_shopify_currency string; when true, product prices
     * are fetched again through loadProductPrices after a row or cell is filled.
     */
    private boolean isProductListEnabled;
    private CustomMarginDecorationGrid gridDecoration;
    private CustomMarginDecorationList listDecoration;
    /**
     * The top search strip; shown or hidden from the menu theme, and tied to the list's scrolling
     * when search on top is enabled.
     */
    private RelativeLayout searchBar;
    /**
     * Taken from the "is_MainActivityContainer" argument; when true, openFeature starts
     * MainActivityContainer itself and handleConfig leaves the toolbar title alone, otherwise
     * features go through the host.
     */
    private boolean directLaunch;
    
    /**
     * True while the server has reported new layouts that are held in pendingLayouts and not yet
     * shown.
     */
    public boolean hasNewUpdates = false;
    /**
     * Banner that tells the user new updates exist; its click applies pendingLayouts.
     */
    private TextView updatesAvailableText;
    
    /**
     * Position of the first product row not yet known to have failed; every failure path advances
     * it only when the failed row sits exactly at this position. Example: row 1 fails first while
     * it is 0, so nothing changes; row 0 then fails and it becomes 1, and stays there since row 1
     * was already handled.
     */
    private int nextFailedPosition = 0;
    
    /**
     * Holds the show_video preference, loaded by loadShowVideoSetting.
     */
    private boolean isRefreshing;
    
    /**
     * Whether out-of-stock variants are offered; read in onCreateView and passed to
     * VariantChooserFragment under json_key_show_out_of_stock_products.
     */
    private boolean showOutOfStock = true;
    
    /**
     * Feature id from the fragment arguments; sent with every config request and appended to the
     * "home_arrangement" cache key that cacheIfAllEmpty clears.
     */
    private String appFeatureId;
    /**
     * Image configuration from AppConfigHolder; its image view type picks item sizes in
     * ProductGridAdapter.onCreateViewHolder, and when null the default item layouts are used.
     */
    private ImageConfigModel imageConfig;
    
    /**
     * Non-cancelable progress dialog shown while cart quantity changes and direct adds are sent;
     * dismissed in onRequestResult and dismissDialogs.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Limespot rows waiting for the recommendation configuration; queueLimespotRequest adds to it,
     * and onResult or apiCallReceiver sends each queued request and empties it.
     */
    private List<LayoutModel> pendingLayouts2 = new ArrayList<>();
    /**
     * Height given to the footer cell of product rows; ProductViewHolder stores the measured
     * height of a horizontal_scroll item here, and CollectionViewHolder falls back to its own
     * height argument while it is still below 1.
     */
    private int refreshCount = 0;
    /**
     * Set in onCreateView to the home_layout_2_margin_bottom dimension in pixels.
     */
    int scrollPosition = 0;
    /**
     * Event logger for feature-link and banner promo analytics sent from handleBannerClick.
     */
    private PAEventLogger eventLogger;
    private JSONObject responseJson;
    /**
     * Metafield identifiers derived from the reviews configuration in handleConfig; when non-empty
     * they are sent with product requests and used to load metafields after a row fills.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    
    /**
     * Applies the held-back layouts: it resets nextFailedPosition because every row is new, shows
     * pendingLayouts, runs the empty check and clears the pending state; the banner is hidden
     * whether or not updates were pending.
     */
    private View.OnClickListener updatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsLogger.log(logTag + "new_updates_available_click-" + "setOnClickListener");
            if (hasNewUpdates) {
                nextFailedPosition = 0;
                populateRecyclerView(pendingLayouts);
                // With false, product rows whose limit is above zero never count as empty, so only
                // a list made wholly of search bars and zero-limit rows clears the cache here.
                cacheIfAllEmpty(false);
                pendingLayouts = null;
                hasNewUpdates = false;
            }
            updatesAvailableText.setVisibility(View.GONE);
        }
    };
    /**
     * On "home_init_update_broadcast" it requests the home config again with send_list true,
     * adding app_feature_id only when one is known; any JSON failure is dropped silently.
     */
    private BroadcastReceiver initUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject object = new JSONObject();
                if (!TextUtils.isEmpty(appFeatureId)) {
                    object.put("app_feature_id", appFeatureId);
                }
                object.put("send_list", true);
                fetchHomeConfig(object);
            } catch (Exception e) {
            }
        }
    };
    
    /**
     * Shared by every banner pager adapter (banner, banner_dynamic_shelf and tab_banner rows);
     * sends the tapped banner to handleBannerClick tagged with the tag_type_banner source.
     */
    private com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter.OnAutoViewPagerItemClickListener bannerClickListener = new com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter.OnAutoViewPagerItemClickListener() {
        @Override
        public void onItemClick(int adapterPos, BannerModel bannerModel) {
            handleBannerClick(getString(R.string.tag_type_banner), bannerModel, adapterPos);
        }
    };

    /**
     * Creates the views and helpers, starts the config fetch 500 ms later, sends two service
     * requests and registers the two local receivers; every other method expects the fields set
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from a container are applied to the
        // root view.
        View rootView = inflater.inflate(R.layout.home_screen_new, null);
        AnalyticsLogger.log(logTag + "onCreateView");
        
        // Uses the system display metrics, i.e. the physical screen rather than the window, for
        // the half width every row size is derived from.
        containerHeight = calculateHalfScreenWidth();
        DebugLogger.log(logTag, "Half Screen Width : " + containerHeight);
        adapter2 = new BannerAdapter();
        eventLogger = PAEventLogger.getInstance(activity);
        imageLoader = ImageLoader.getInstance(activity);
        // Chained assignment: cacheManager, cartHelper and wishlistHelper all point to the one
        // CartHelper instance.
        cacheManager = cartHelper = wishlistHelper = CartHelper.getInstance(activity);
        adapter = AppConfig.getInstance();
        emptyView = rootView.findViewById(R.id.error_HomeScreen);
        actionButton = rootView.findViewById(R.id.error_screen_retry_btn);
        errorDescription = rootView.findViewById(R.id.error_screen_description);
        searchBar = rootView.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout);
        updatesAvailableText = rootView.findViewById(R.id.home_new_updates_available);
        updatesAvailableText.setOnClickListener(updatesClickListener);
        // The host activity must implement CartRepository, otherwise this cast throws a
        // ClassCastException and the view is never returned.
        dataHelper = (CartRepository) activity;
        recyclerView = rootView.findViewById(R.id.home_screen_collections_popular_product_gridview);
        PALinearLayoutManager gridLayoutManager = new PALinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(gridLayoutManager);
        gridDecoration = new CustomMarginDecorationGrid(activity);
        listDecoration = new CustomMarginDecorationList(activity);
        
        // The boolean preference keyed by the tag_shopify_currency string decides whether prices
        // are fetched again per product.
        isProductListEnabled = preferences.getBoolean(getString(R.string.tag_shopify_currency), false);
        scrollPosition = (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
        // The dialog is built only the first time, so it is reused if the view is created again on
        // the same fragment instance.
        if (alertDialog == null) {
            alertDialog = DialogUtils.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
        }
        // && binds tighter than ||, so the search bar is wired when the menu theme asks for search
        // on top, or when the menu type is "7".
        if (AppConfigHolder.appConfig.getMenuThemeModel() != null &&
                AppConfigHolder.appConfig.getMenuThemeModel().isShow_search_on_top()
                || !TextUtils.isEmpty(AppConfigHolder.appConfig.getMenu_type()) && AppConfigHolder.appConfig.getMenu_type().equalsIgnoreCase("7")) {
            ImageView imageView = rootView.findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);
            // With the barcode scanner enabled the search icon becomes the barcode icon;
            // openSearch then opens the scanner.
            if (preferences.getBoolean(getString(R.string.barcode_scanner), false)) {
                imageView.setImageResource(R.drawable.barcode_search);
            }
            imageView.setColorFilter(getResources().getColor(R.color.button_search_back));
            searchBar.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    openSearch();
                }
            });
            
            // The scroll listener hides and shows searchBar as the home list scrolls.
            recyclerView
                    .addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(searchBar, null));
        }
        bannerAdapters = new LinkedHashMap<>();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        
        // One params object is captured by both the delayed first fetch and the retry button, so a
        // retry sends the same app_feature_id and send_list values.
        final JSONObject params = new JSONObject();
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // A missing argument yields null, and JSONObject.put with a null value removes the
                // key, so no app_feature_id is sent in that case.
                appFeatureId = bundle.containsKey("app_feature_id")
                        ? bundle.getString("app_feature_id") : null;
                params.put("app_feature_id", appFeatureId);
            }
            // send_list is true only when no layouts are held yet; a fragment that already has
            // layouts asks with false.
            if (layoutModels != null && layoutModels.size() > 0) {
                params.put("send_list", false);
            } else {
                params.put("send_list", true);
            }
        } catch (Exception e) {
        }
        // The adapter is attached before any data arrives; getItemCount returns 0 while
        // layoutModels is null, so the list starts empty.
        recyclerView.setAdapter(adapter2);

        // The fetch runs 500 ms after the view is created; the response handler checks isAdded, so
        // a fragment removed in the meantime ignores the result.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchHomeConfig(params);
            }
        }, 500);
        // Request ids 11 and 38 are logged by sendRequest2 as MORE_PAGE_INFO_REQUEST and
        // MORE_PAGE_MORE_REQUEST and go to the host with no bundle.
        sendRequest2(11, null);
        sendRequest2(38, null);

        // Retry refetches the config only when online, hiding the error view first; offline it
        // rewrites the error text, and the button animates in both cases.
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log(logTag + "mBtnRetry-" + "setOnClickListener");
                    if (networkUtil.isConnected()) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        fetchHomeConfig(params);
                    } else {
                        showError(getString(R.string.check_internet));
                    }
                } catch (Exception e) {
                }
                v.startAnimation(retryAnimation);
            }
        });

        // The receivers registered here are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(initUpdateReceiver, new IntentFilter("home_init_update_broadcast"));
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(apiCallReceiver, new IntentFilter("limespot_apicall_broadcast"));
        
        utility = Utility.getInstance(activity);
        // The out-of-stock setting is looked up by the show_out_of_stock_products_home string
        // resource.
        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));
        
        if (AppConfigHolder.appConfig.getImageConfigModel() != null) {
            imageConfig = AppConfigHolder.appConfig.getImageConfigModel();
        }
        
        // Arguments are read a second time to pick up the direct-launch flag that openFeature and
        // handleConfig depend on.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("is_MainActivityContainer")) {
                directLaunch = bundle.getBoolean("is_MainActivityContainer", false);
            }
        }
        
        loadShowVideoSetting();
        
        // This local shadows the activity field; requireNonNull throws a NullPointerException if
        // the fragment is no longer attached.
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_home), activity);
        
        return rootView;
    }
    
    /**
     * Integer division truncates, so a 1081 px wide screen gives 540.
     */
    private int calculateHalfScreenWidth() {
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        return screenWidth / 2;
    }
    
    /**
     * Shows the error view with the given text; callers hide the recycler view themselves where
     * needed.
     */
    private void showError(String message) {
        emptyView.setVisibility(View.VISIBLE);
        errorDescription.setText(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Routes service replies by msg.what: 59 to the Limespot row handler, 55 and 56 to the product
     * list handler, 9 (cart changes) to handleLimespotResponse, which forwards to onRequestResult,
     * and 10 to the wishlist handler; other codes go to the default Handler behaviour. Created by
     * the no-argument constructor, it is bound to the looper of the thread that creates the
     * fragment.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 59:
                    handleLayoutProductsResponse(msg);
                    break;

                case 55:
                case 56:
                    handleProductListResponse(msg);
                    break;

                case 9:
                    handleLimespotResponse(msg);
                    break;

                case 10:
                    handleWishlistResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }
    
    /**
     * Receives "limespot_apicall_broadcast", which onResult in queueLimespotRequest sends after a
     * recommendation config fetch; it sends a request for every row still queued in
     * pendingLayouts2 and then empties the queue.
     */
    private BroadcastReceiver apiCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pendingLayouts2 != null && pendingLayouts2.size() > 0) {
                for (int i = 0; i < pendingLayouts2.size(); i++) {
                    LayoutModel layoutModel = pendingLayouts2.get(i);
                    sendLimespotRequest(layoutModel);
                }
                pendingLayouts2.clear();
            }
        }
    };
    
    /**
     * Reply target passed with every service request in sendRequest2; replies arrive in
     * MessageHandler.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    boolean fromPush = false;
    int counter = 0;

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Acts on a tapped banner by its type_of_banner, compared without case against string
     * resources; types that match nothing do nothing but still log. Unless source is "no_event", a
     * banner promo event is sent after the dispatch, and any exception, including one from a null
     * banner type, is reported through ErrorReportTask.
     */
    private void handleBannerClick(String source, BannerModel bannerData, int position) {
        try {
            if (bannerData.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                // A url that is empty or the literal text "null" makes the webview banner do
                // nothing.
                if (!TextUtils.isEmpty(bannerData.getWeb_url()) && !bannerData.getWeb_url().equalsIgnoreCase("null")) {
                    JSONObject featureJson = new JSONObject();
                    if (!TextUtils.isEmpty(bannerData.getBanner_name())) {
                        featureJson.put("feature_name", bannerData.getBanner_name());
                    } else {
                        featureJson.put("feature_name", " ");
                    }
                    // Container id "4" is also what openURLNew's in_app case uses to show a web
                    // page in MainActivityContainer.
                    featureJson.put("container_id", "4");
                    featureJson.put("app_details", adapter.getAppDetails(activity));
                    JSONObject webviewJson = new JSONObject();
                    webviewJson.put("webview_url", bannerData.getWeb_url());
                    featureJson.put("elements_json", webviewJson);
                    Intent intent;
                    intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", featureJson.toString());
                    startActivity(intent);
                }
            } else if (bannerData.getType_of_banner().equalsIgnoreCase(getString(R.string.external_webview))) {
                if (!TextUtils.isEmpty(bannerData.getWeb_url()) && !bannerData.getWeb_url().equalsIgnoreCase("null")) {
                    Uri uri = Uri.parse(bannerData.getWeb_url());
                    // External webview banners open in a Custom Tab colored with the app's primary
                    // color, with a title, the back arrow as close button and a url bar that hides
                    // on scroll.
                    final androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                    builder.setToolbarColor(AppHelper.getPrimaryColor());
                    builder.setShowTitle(true);
                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                    builder.enableUrlBarHiding();
                    builder.build().launchUrl(getActivity(), uri);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } else if (bannerData.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                Intent intent;
                intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("TAG", adapter.getProductTag(bannerData));
                intent.putExtra("ID", 0);
                startActivity(intent);
            } else if (bannerData.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                Intent intent;
                intent = new Intent(activity, ProductActivity.class);
                intent.putExtra("ID", bannerData.getBanner_id());
                intent.putExtra(getString(R.string.title), bannerData.getBanner_name());
                intent.putExtra(getString(R.string.categorymodel), bannerData.getCategoryModel());
                startActivity(intent);
            } else if (bannerData.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories)) || bannerData.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                Intent intent;
                intent = new Intent(activity, ProductActivity.class);
                intent.putExtra("ID", bannerData.getBanner_id());
                intent.putExtra(getString(R.string.title), bannerData.getBanner_name());
                intent.putExtra(getString(R.string.categorymodel), bannerData.getCategoryModel());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else if (bannerData.getType_of_banner().equalsIgnoreCase("app_feature")) {
                PlobalFunctions cardHelper = PlobalFunctions.getInstance(activity.getApplicationContext());
                String bannerId = bannerData.getBanner_id();
                String[] tokens = bannerId.split("/");
                // Objects.toString maps a null feature to "", so the empty check below also covers
                // features that do not exist.
                String containerJson = Objects.toString(AppHelper.getFeature(tokens[0]), "");
                if (!TextUtils.isEmpty(containerJson)) {
                    JSONObject data = new JSONObject(containerJson);
                    // The layout id is kept only when it equals layout_id_category_3; any other
                    // layout id is passed on as "".
                    String currentlayout_id = "";
                    if (data.has("layout_id")) {
                        String layoutId = data.getString("layout_id");
                        if (layoutId.equalsIgnoreCase(activity.getString(R.string.layout_id_category_3))) {
                            currentlayout_id = layoutId;
                        }
                    }

                    DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                    try {
                        JSONObject jsonObject = data.getJSONObject("elements_json");
                        String featureId = data.getString("feature_id");

                        // Category features default to "local"; a configuration.type of "api"
                        // later forces the opened category to sub_category.
                        String type = "local";

                        if(jsonObject.has("configuration")){
                            JSONObject config = jsonObject.getJSONObject("configuration");
                            if(config.has("type")){
                                type = config.getString("type");
                            }

                        }

                        // Walk the remaining banner id path segments down the elements json
                        Object object1 = jsonObject;
                        // Example for the shop categories feature: id "cat/items/2" takes
                        // jsonObject.get("items"), then element 2 of that array; every JSONObject
                        // passed through merges its "configuration" into categoryConfigModel. For
                        // other features the loop changes nothing and object1 stays the whole
                        // elements_json.
                        CategoryConfigModel categoryConfigModel = null;
                        for (int i = 1; i < tokens.length; i++) {
                            if (featureId.equals(getString(R.string.config_shop_categories)) ) {
                                if (i == 1 && !jsonObject.isNull(tokens[i]) && jsonObject.get(tokens[i]) instanceof JSONObject) {
                                    categoryConfigModel = dynamicLayoutUtility.getCategoryThemeConfig(jsonObject.getJSONObject(tokens[1]), null);
                                }
                                // JSONObject.get throws for a missing key, which lands in the
                                // catch below, so an id naming a missing segment opens nothing.
                                if (object1 instanceof JSONObject) {
                                    JSONObject parent = (JSONObject) object1;
                                    object1 = parent.get(tokens[i]);
                                    if (!parent.isNull("configuration")) {
                                        categoryConfigModel = dynamicLayoutUtility.getCategoryThemeConfig(parent.getJSONObject("configuration"), categoryConfigModel);
                                    }
                                } else if (object1 instanceof JSONArray) {
                                    JSONArray array = ((JSONArray) object1);
                                    // A segment that is not all digits leaves object1 on the
                                    // array, and Integer.parseInt of a digit string beyond the
                                    // array length throws into the catch.
                                    if (tokens[i].matches("[0-9]+") && array != null && array.length() > 0) {
                                        object1 = array.get(Integer.parseInt(tokens[i]));
                                    }
                                }

                            }

                        }

                        // An object becomes a category directly; an array contributes the category
                        // of its first parsed element; anything else leaves the category null.
                        CategoryModel categoryModel;
                        if (object1 instanceof JSONObject) {
                            categoryModel = dynamicLayoutUtility.getCategoryType(activity.getApplicationContext(), 0, (JSONObject) object1, "-1");
                        } else if (object1 instanceof JSONArray && ((JSONArray) object1) != null && ((JSONArray) object1).length() > 0) {
                            JSONArray categories = (JSONArray) object1;
                            categoryModel = ((LayoutModel) dynamicLayoutUtility.getCategoryElementsList(activity, categories, "-1").get(0)).getCategoryModel();
                        } else {
                            categoryModel = null;
                        }

                        // For api-type shop categories a category is always passed, created empty
                        // if needed, and marked sub_category.
                        if(featureId.equals(getString(R.string.config_shop_categories)) && type.equals("api")){
                            if(categoryModel == null){
                                categoryModel = new CategoryModel();
                            }
                            categoryModel.setCategoryType("sub_category");
                        }

                        // The full banner id, not just its first segment, is passed along with the
                        // category and theme configuration.
                        adapter.openCategory(activity, categoryModel, categoryConfigModel, currentlayout_id, bannerData.getBanner_id(), "");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (bannerData.getType_of_banner().equalsIgnoreCase("feature_link")) {
                try {
                    String destname = bannerData.getBanner_id();
                    if (!TextUtils.isEmpty(destname) && destname.contains("/")) {
                        destname = destname.split("/")[0];
                    }
                    String dest = Objects.toString(AppHelper.getFeature(destname), "");
                    if (!TextUtils.isEmpty(dest)) {
                        JSONObject featureDeatilsJson = new JSONObject(dest);
                        String featureId = featureDeatilsJson.getString("app_feature_id");
                        String container_id = featureDeatilsJson.getString("feature_id");
                        // Standalone features are started here directly in MainActivityContainer;
                        // the others go through openFeature.
                        if (AppHelper.isStandaloneFeature(featureId)) {
                            if (!TextUtils.isEmpty(featureId)) {
                                Bundle params = new Bundle();
                                // Maps the feature id to the container id MainActivityContainer
                                // uses; ids that match nothing keep their JSON unchanged.
                                if (getString(R.string.config_shop_more).equalsIgnoreCase(container_id)) {
                                    featureDeatilsJson.put("container_id", "7");
                                } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(container_id)) {
                                    featureDeatilsJson.put("container_id", "5");
                                } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(container_id)) {
                                    featureDeatilsJson.put("container_id", "2");
                                } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(container_id)) {
                                    featureDeatilsJson.put("container_id", "CONTAINER_CATEGORY");
                                } else if (getString(R.string.config_shop_home).equalsIgnoreCase(container_id)) {
                                    featureDeatilsJson.put("container_id", "8");
                                    String default_layout = "";
                                    if (featureDeatilsJson.has("layout_id")) {
                                        default_layout = featureDeatilsJson.getString("layout_id");
                                        // For a home feature on layout_id_home_3, the last segment
                                        // of the banner id becomes _selectedapp_feature_id unless
                                        // it is "configuration" or "arrangement". Example:
                                        // "home/arrangement/abc" sets "abc", while
                                        // "home/abc/arrangement" sets nothing.
                                        if (!TextUtils.isEmpty(default_layout) && default_layout.contains(getString(R.string.layout_id_home_3))) {
                                            String bannerId = bannerData.getBanner_id();
                                            if (!TextUtils.isEmpty(bannerId) && bannerId.contains("/")) {
                                                String[] tokens = bannerId.split("/");
                                                for (int i = 1; i < tokens.length; i++) {
                                                    String token = tokens[i];
                                                    if (!token.equals("configuration") && !token.equals("arrangement")) {
                                                        if (i == tokens.length - 1) {
                                                            params.putString("_selectedapp_feature_id", token);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(container_id)) {
                                    featureDeatilsJson.put("container_id", "CONTAINER_IMAGES_GRID");
                                } else if ("32".equalsIgnoreCase(container_id)) {
                                    featureDeatilsJson.put("container_id", "CONTAINER_SEARCH");
                                }
                                params.putString("app_details", adapter.getAppDetails(activity).toString());
                                params.putString("feature_details", featureDeatilsJson.toString());
                                params.putString("app_feature_id", featureId);
                                Intent feature;
                                feature = new Intent(activity, MainActivityContainer.class);
                                feature.putExtra("feature_details", featureDeatilsJson.toString());
                                feature.putExtra("TAG", params);
                                activity.startActivity(feature);
                                if (!source.equals("no_event")) {
                                    eventLogger.sendFeatureLinkedEvent(activity, featureId, bannerData.getBanner_name(), getString(R.string.source_screen_home));
                                }

                            } else {
                                // A fresh ConfigModel carries no selected-id bundle, so
                                // openFeature builds a new Bundle in the direct-launch path.
                                openFeature(featureDeatilsJson, container_id, featureId, new ConfigModel());
                                if (!source.equals("no_event")) {
                                    eventLogger.sendFeatureLinkedEvent(activity, featureId, bannerData.getBanner_name(), getString(R.string.source_screen_home));
                                }
                            }

                        } else {
                            // The same last-segment rule as above, but the bundle rides in
                            // configModel.object1 so openFeature can reuse it as the TAG extra.
                            ConfigModel configModel = new ConfigModel();
                            if (getString(R.string.config_shop_home).equalsIgnoreCase(container_id)) {
                                featureDeatilsJson.put("container_id", "8");
                                String default_layout = "";
                                if (featureDeatilsJson.has("layout_id")) {
                                    default_layout = featureDeatilsJson.getString("layout_id");
                                    if (!TextUtils.isEmpty(default_layout) && default_layout.contains(getString(R.string.layout_id_home_3))) {
                                        String bannerId = bannerData.getBanner_id();
                                        if (!TextUtils.isEmpty(bannerId) && bannerId.contains("/")) {
                                            String[] tokens = bannerId.split("/");
                                            for (int i = 1; i < tokens.length; i++) {
                                                String token = tokens[i];
                                                if (!token.equals("configuration") && !token.equals("arrangement")) {
                                                    if (i == tokens.length - 1) {
                                                        Bundle params = new Bundle();
                                                        params.putString("_selectedapp_feature_id", token);
                                                        params.putString("app_feature_id", featureId);
                                                        configModel.object1 = params;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            openFeature(featureDeatilsJson, container_id, featureId, configModel);
                            if (!source.equals("no_event")) {
                                eventLogger.sendFeatureLinkedEvent(activity, featureId, bannerData.getBanner_name(), getString(R.string.source_screen_home));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (bannerData.getType_of_banner().equalsIgnoreCase(getString(R.string.browser))) {
                UrlHelper.Companion.openUrl(getActivity(), bannerData.getWeb_url());
            }
            // Runs for every banner type, so a feature_link tap sends both the feature-linked
            // event and this promo event.
            if (!source.equals("no_event")) {
                eventLogger.sendBannerPromoAnalytics(activity, source, bannerData, position);
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_CATEGORY, ErrorConstants.ERROR_SOURCE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Rewrites container_id in the feature JSON with the same table handleBannerClick uses, then
     * starts MainActivityContainer when launched directly or passes the feature id with
     * "home_page" and configModel to the host otherwise; any exception is dropped silently.
     */
    public void openFeature(JSONObject featureDeatilsJson, String container_id, String featureId, ConfigModel configModel) {
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(container_id)) {
                featureDeatilsJson.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(container_id)) {
                featureDeatilsJson.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(container_id)) {
                featureDeatilsJson.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(container_id)) {
                featureDeatilsJson.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(container_id)) {
                featureDeatilsJson.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(container_id)) {
                featureDeatilsJson.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("32".equalsIgnoreCase(container_id)) {
                featureDeatilsJson.put("container_id", "CONTAINER_SEARCH");
            }

            if (directLaunch) {
                Bundle params = new Bundle();
                // A bundle already carried in configModel.object1 is reused so its
                // _selectedapp_feature_id survives; the three keys below are added to it.
                if (configModel != null && configModel.object1 != null) {
                    params = (Bundle) configModel.object1;
                }
                params.putString("app_details", adapter.getAppDetails(activity).toString());
                params.putString("feature_details", featureDeatilsJson.toString());
                params.putString("app_feature_id", featureId);
                Intent feature;
                feature = new Intent(activity, MainActivityContainer.class);
                feature.putExtra("feature_details", featureDeatilsJson.toString());
                // The params Bundle built above travels as the "TAG" extra, next to
                // feature_details.
                feature.putExtra("TAG", params);
                activity.startActivity(feature);
            } else {
                // In this path the host receives only the feature id and configModel, not the
                // rewritten feature JSON.
                dataHelper.openFeature(featureId, "home_page", configModel);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the card for a "webview" row: the page is either posted to (the default, with app and
     * shop data as body) or loaded by GET, as chosen by extra_details; a method other than exactly
     * "POST" or "GET" adds the card without loading anything. fullWidth is not read.
     */
    private void addWebViewCard(final LinearLayout container, final LayoutModel layoutModul, final boolean fullWidth) {

        container.setVisibility(View.VISIBLE);
        final LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int mw = getResources().getDisplayMetrics().widthPixels;
        // An empty url adds nothing to the container, which still stays visible.
        if (!TextUtils.isEmpty(layoutModul.getUrl())) {
            final View view = inflater.inflate(R.layout.webview_1_layout, null);
            final WebView webView = view.findViewById(R.id.webview_1_webview);
            final DotProgressBar progressBar = view.findViewById(R.id.webview_1_progressBar);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(mainLayoutParams);
            webView.setLayoutParams(lp);
            // Appends the app's native_useragent string to the WebView's default user agent for
            // every request this view makes.
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Third-party cookies are turned on only from API 21, where
                // setAcceptThirdPartyCookies exists.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            view.setVisibility(View.VISIBLE);
            // The page's scripts reach HomeJsBridge's @JavascriptInterface methods under the name
            // "AndroidBridge".
            webView.addJavascriptInterface(new HomeJsBridge(activity), "AndroidBridge");

            // The POST body is the default request fields plus the shop domain and screen
            // "home_page", wrapped under "json_data".
            final JSONObject headerParams = adapter.getDefaultRequirements(activity.getApplicationContext(), (AddressModel) null);
            JSONObject body = new JSONObject();
            try {
                headerParams.put("x-plobal-shop-url", AppConfigHolder.appConfig.getMyshopify_domain());
                headerParams.put("screen", "home_page");
                body.put("json_data", headerParams);
            } catch (Exception e) {
            }

            String method = "POST";
            if (!TextUtils.isEmpty(layoutModul.getExtra_details())) {
                method = layoutModul.getExtra_details();
            }

            switch (method) {
                case "POST":
                    JSONObject headers = new JSONObject();
                    try {
                        // The POST carries a single header, Version-No, set to "10".
                        headers.put("Version-No", String.valueOf(10L));
                    } catch (Exception e) {
                    }

                    // The HTML is fetched on a new thread and handled on the main thread, then
                    // loaded with the row url as base so relative links resolve against it and
                    // isSameOrigin compares against it.
                    new HtmlPostRequest(layoutModul.getUrl(), body, headers).getObservable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                            handleHtml((String) o);
                        }

                        public void handleHtml(String html) {
                            // An empty response loads nothing, and the progress bar stays as it
                            // was.
                            if (!TextUtils.isEmpty(html)) {
                                webView.loadDataWithBaseURL(layoutModul.getUrl(), html, "text/html; charset=UTF-8", null, null);
                            }
                        }

                        // A failed POST hides the progress bar and the WebView, but the card stays
                        // in the container.
                        @Override
                        public void onError(Throwable e) {
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                    break;
                // GET loads the url straight into the WebView, with no body or extra headers.
                case "GET":
                    webView.loadUrl(layoutModul.getUrl());
                    break;
            }

            // Navigation to the row url's own scheme, host and port stays in the WebView; any
            // other link is handed to UrlHelper.openUrl and the WebView does not load it.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (isSameOrigin(layoutModul.getUrl(), url)) {
                        return false;
                    }
                    UrlHelper.Companion.openUrl(getActivity(), url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView finishedView, String url) {
                    // Finishing any page, including the first, hides the progress bar and shows
                    // the WebView.
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }

                // This older overload reports any load error and hides the whole card, not just
                // the WebView.
                @Override
                public void onReceivedError(WebView errorView, int errorCode, String description, String failingUrl) {
                    progressBar.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    super.onReceivedError(errorView, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedError(WebView errorView, WebResourceRequest request, WebResourceError error) {
                    // This overload exists only on API 23 and later; the deprecated one above
                    // covers older devices. Only a main-frame failure hides the card.
                    super.onReceivedError(errorView, request, error);
                    if (request.isForMainFrame()) {
                        progressBar.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                    }
                }
            });

            // The card is appended, so callers clear the container first if it was bound before.
            container.addView(view);
        }
    }

    private static boolean isSameOrigin(String baseUrl, String url) {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri target = Uri.parse(url);
        String baseHost = base.getHost();
        String baseScheme = base.getScheme();
        // A url without host or scheme never matches, and a null target host fails
        // equalsIgnoreCase.
        return baseHost != null && baseScheme != null
                && baseHost.equalsIgnoreCase(target.getHost())
                && baseScheme.equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    /**
     * Fills a "dynamic_shelf" row: a model with children is drawn child by child, each as its own
     * row, and a leaf draws its banner images side by side in one weighted row, or straight into
     * the container when isChild is true.
     */
    private void addWebViewLayout(LinearLayout containerLayout, LayoutModel layoutModel, boolean isChild) {
        ArrayList<BannerModel> layoutModelArrayList;
        containerLayout.setVisibility(View.VISIBLE);
        LinearLayout row;
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int dimension = getResources().getDisplayMetrics().widthPixels;
        int reduced_height = 0;
        final com.squareup.picasso.Picasso mPicasso = ImageLoader.getPicasso(getContext());
        if (layoutModel.getLayoutModels() != null && layoutModel.getLayoutModels().size() > 0) {
            for (int i = 0; i < layoutModel.getLayoutModels().size(); i++) {
                addWebViewLayout(containerLayout, layoutModel.getLayoutModels().get(i), false);
            }
        } else {
            // Image height is a quarter of containerHeight, multiplied by the limit when it is
            // positive. Example: a 1080 px screen gives 540 / 4 = 135, and a limit of 2 gives 270.
            reduced_height = containerHeight / 4;
            if (layoutModel.getLimit() > 0) {
                reduced_height = reduced_height * layoutModel.getLimit();
            }

            row = new LinearLayout(context);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            layoutModelArrayList = layoutModel.getList();
            if (layoutModelArrayList != null && layoutModelArrayList.size() > 0) {
                // Every banner gets weight 1 against a weight sum equal to the list size, so the
                // images share the row width evenly.
                row.setWeightSum(layoutModelArrayList.size());
                for (int i = 0; i < layoutModelArrayList.size(); i++) {
                    final BannerModel mBannerMyntra = layoutModelArrayList.get(i);
                    final String imageUrl = mBannerMyntra.getBanner_url();

                    // Banners without an image url are skipped, leaving no placeholder.
                    if (TextUtils.isEmpty(imageUrl)) {
                        continue;
                        //when no image, didn't show blank place holder
                    }

                    View mView;

                    mView = mInflater.inflate(R.layout.shelf_image_layout,
                            null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1.0f;
                    mView.setLayoutParams(layoutParams);
                    final ImageView imageView = (ImageView) mView.findViewById(R.id.popular_offer_1);
                    // The tag holds the banner's index so the click handler can report its
                    // position.
                    mView.setTag(i);
                    imageView.getLayoutParams().height = reduced_height;
                    // GIFs go through Glide with a 30 s timeout and the no-image drawable on
                    // error; other images go through Picasso below.
                    if (!TextUtils.isEmpty(mBannerMyntra.getImage_type()) && mBannerMyntra.getImage_type().equals("gif")) {
                        com.bumptech.glide.Glide.with(this)
                                .load(imageUrl)
                                .timeout(30000)
                                .error(R.drawable.icon_product_no_image)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                .into(imageView);
                    } else {
                        final ImageView finalImageView = imageView;
                        final int finalReduced_height = reduced_height;
                        final int finalDimension = dimension;
                        // Picasso resizes to the target height with width 0 to keep the aspect
                        // ratio; on failure, and only while the fragment is still added, it
                        // retries once through ResizeTransformation at screen width by that
                        // height, then falls back to the no-image drawable.
                        mPicasso
                                .load(imageUrl)
                                .resize(0, reduced_height)
                                .into(imageView, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        //load successfully
                                    }

                                    @Override
                                    public void onError() {
                                        if (isAdded()) {
                                            //load  again with target size
                                            mPicasso
                                                    .load(imageUrl)
                                                    .transform(new ResizeTransformation(context, finalDimension, finalReduced_height))
                                                    .into(finalImageView, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onError() {
                                                            finalImageView.setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                        }
                                    }
                                });
                    }

                    // The position comes from the view tag and falls back to 0 if it cannot be
                    // parsed.
                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = 0;
                            try {
                                position = Integer.parseInt(view.getTag().toString());
                            } catch (Exception e) {
                            }
                            handleBannerClick(getString(R.string.tag_type_promo), mBannerMyntra, position);
                        }
                    });

                    if (isChild) {
                        containerLayout.addView(mView);

                    } else {
                        row.addView(mView);
                    }
                }

                if (!isChild) {
                    containerLayout.addView(row);
                }
            } else {
                // A leaf with no banners hides the whole container, including any rows already
                // added to it.
                containerLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fills "promo" and "animated_promo" rows with up to getLimit() banner images side by side,
     * each weighted 1 / limit; layout id "2" uses the circle item with a title, "1" and "square"
     * fix the image height, and any other id keeps the inflated height.
     */
    private void populateCollectionImages(LinearLayout containerLayout, privaza.android.baselib.model.LayoutModel layoutModel) {
        ArrayList<BannerModel> mBannerMyntraList = layoutModel.getList();
        if (mBannerMyntraList == null || mBannerMyntraList.size() <= 0) {
            containerLayout.setVisibility(View.GONE);
            return;
        }
        containerLayout.setVisibility(View.VISIBLE);
        // Old views are removed first because recycled holders still hold the previous row's
        // images.
        containerLayout.removeAllViews();
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int width = getResources().getDisplayMetrics().widthPixels;

        final com.squareup.picasso.Picasso mPicasso = ImageLoader.getPicasso(getContext());

        // Example: a limit of 4 gives each image weight 0.25; a limit of 0 leaves weight 0, but
        // then the loop adds nothing.
        float weightVal = 0.0f;
        if (layoutModel.getLimit() > 0) {
            weightVal = 1.0f / layoutModel.getLimit();
        }

        // Loops to getLimit(), stopping early at the end of the list; a limit of 0 or less adds
        // no views.
        for (int i = 0; i < layoutModel.getLimit() && i < mBannerMyntraList.size(); i++) {
            final BannerModel mBannerMyntra = mBannerMyntraList.get(i);
            final String imageUrl = mBannerMyntra.getBanner_url();

            if (TextUtils.isEmpty(imageUrl)) {
                continue;
                //when no image, didn't show blank place holder
            }

            View mView;
            if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                mView = mInflater.inflate(R.layout.home_page_new_collection_image_layout_for_circle,
                        null);
            } else {
                mView = mInflater.inflate(R.layout.home_page_new_collection_image_layout,
                        null);
            }
            TextView textView = (TextView) mView.findViewById(R.id.home_page_collection_image_layout_textView);

            if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                textView.setText(mBannerMyntra.getBanner_name());
                textView.setVisibility(View.VISIBLE);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.weight = weightVal;
            mView.setLayoutParams(layoutParams);
            final ImageView imageView = (ImageView) mView.findViewById(R.id.popular_offer_1);
            mView.setTag(i);
            // Default height is containerHeight minus the bottom margin; for "square" it is the
            // full width minus two margins, so a 1080 px screen with a 16 px margin gives 1048.
            int reduced_height = containerHeight - (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
            if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                imageView.getLayoutParams().height = reduced_height;
            } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                reduced_height = width - ((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) + (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                imageView.getLayoutParams().height = reduced_height;
            }

            // Loading follows the same GIF-or-Picasso rule as addWebViewLayout, with the retry
            // sized to the full width by the computed height.
            if (!TextUtils.isEmpty(mBannerMyntra.getImage_type()) && mBannerMyntra.getImage_type().equals("gif")) {
                com.bumptech.glide.Glide.with(this)
                        .load(imageUrl)
                        .timeout(30000)
                        .error(R.drawable.icon_product_no_image)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .into(imageView);
            } else {
                final ImageView finalImageView = imageView;
                final int finalHeight = reduced_height;
                mPicasso
                        .load(imageUrl)
                        .resize(0, reduced_height)
                        .into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                //load successfully
                            }

                            @Override
                            public void onError() {
                                if (isAdded()) {
                                    //load  again with target size
                                    mPicasso
                                            .load(imageUrl)
                                            .transform(new ResizeTransformation(context, width, finalHeight))
                                            .into(finalImageView, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    finalImageView.setImageResource(R.drawable.icon_product_no_image);
                                                }
                                            });
                                }
                            }
                        });
            }

            // The tag holds the loop index, so the reported position counts skipped banners too.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = 0;
                    try {
                        position = Integer.parseInt(view.getTag().toString());
                    } catch (Exception e) {
                    }
                    handleBannerClick(getString(R.string.tag_type_promo), mBannerMyntra, position);
                }
            });


            containerLayout.addView(mView);


        }
    }

    /**
     * Fills an "announcement_promo" row with up to getLimit() banners, each with an optional
     * countdown to its start or end. Timers of this layout are cancelled first, so a rebind or the
     * restart in onFinish never leaves an old countdown writing into views that were removed.
     */
    private void populateBanners(final LinearLayout layout, final LayoutModel model) {
        cancelBannerTimers(layout);
        ArrayList<BannerModel> models = model.getList();
        if (models != null && models.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            // Old banners are removed before new ones are added, and an empty list hides the
            // layout instead.
            layout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int screenWidth = metrics.widthPixels;
            // Despite its name this is half of containerHeight, a quarter of the screen width: 270
            // px on a 1080 px screen.
            final int screenHeight = containerHeight / 2;

            // Picasso instance from ImageLoader.getInstance, which onCreateView also uses for
            // imageLoader.
            final com.squareup.picasso.Picasso picassoLocal = ImageLoader.getInstance(getContext());

            // Each banner gets weight 1 / limit, so a limit of 2 places two banners side by side
            // at half width each.
            float weightWidth = 0;
            if (model.getLimit() > 0) {
                weightWidth = 1.0f / model.getLimit();
            }

            // Loops to getLimit(), stopping early at the end of the banner list. A limit of zero
            // or less adds no views but still leaves the layout visible and empty.
            for (int i = 0; i < model.getLimit() && i < models.size(); i++) {
                final BannerModel banner = models.get(i);
                final String url = banner.getBanner_url();
                if (!TextUtils.isEmpty(url)) {
                    final View view;
                    // Layout id "2" uses the second announcement layout, whose inner container is
                    // a LinearLayout; all other ids use the first, where it is a RelativeLayout,
                    // and the casts below depend on that.
                    if (model.getLayout_id().equalsIgnoreCase("2")) {
                        view = (View) inflater.inflate(R.layout.home_page_announcement_2_layout, null);
                    } else {
                        view = (View) inflater.inflate(R.layout.home_page_announcement_1_layout, null);
                    }

                    final ImageView imageView = view.findViewById(R.id.popular_offer_1);
                    final TextView textView_inner_day_1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_day_1_textView);
                    final TextView textView_inner_day_2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_day_2_textView);

                    final TextView textView__inner_hr_1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_hr_1_textView);
                    final TextView textView__inner_hr_2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_hr_2_textView);

                    final TextView textView__inner_min_1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_min_1_textView);
                    final TextView textView__inner_min_2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_min_2_textView);

                    final TextView textView__inner_sec_1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_sec_1_textView);
                    final TextView textView__inner_sec_2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_sec_2_textView);
                    final TextView textView_title = (TextView) view.findViewById(R.id.home_page_announcement_inner_title_textView);

                    // layout_alignment_type comes from the JSON in extra_details; malformed JSON
                    // leaves it "", which is treated as not "fit".
                    String layoutAlignment = "";
                    if (!TextUtils.isEmpty(model.getExtra_details())) {
                        try {
                            JSONObject extra = new JSONObject(model.getExtra_details());
                            if (extra.has("layout_alignment_type")) {
                                layoutAlignment = extra.getString("layout_alignment_type");
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Screens of density 2 or lower get small top_margin_5 margins around the
                    // inner block; denser screens only change margins for "fit" on layout "1",
                    // using top_margin_12.
                    if (metrics.density <= 2) {
                        final RelativeLayout relativeLayout_inner = (RelativeLayout) view.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                        if (model.getLayout_id().equalsIgnoreCase("2")) {
                            LinearLayout.LayoutParams relativeLayoutInnerLayoutParams = (LinearLayout.LayoutParams) relativeLayout_inner.getLayoutParams();
                            relativeLayoutInnerLayoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
                            relativeLayout_inner.setLayoutParams(relativeLayoutInnerLayoutParams);
                        } else {
                            RelativeLayout.LayoutParams textViewTitleLayoutParams = (RelativeLayout.LayoutParams) textView_title.getLayoutParams();
                            textViewTitleLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_5));
                            textView_title.setLayoutParams(textViewTitleLayoutParams);

                            RelativeLayout.LayoutParams relativeLayoutInnerLayoutParams = (RelativeLayout.LayoutParams) relativeLayout_inner.getLayoutParams();
                            relativeLayoutInnerLayoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
                            relativeLayout_inner.setLayoutParams(relativeLayoutInnerLayoutParams);
                        }

                    } else {
                        if (layoutAlignment.equals("fit")&&model.getLayout_id().equalsIgnoreCase("1")) {
                            final RelativeLayout relativeLayout_inner = (RelativeLayout) view.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                            RelativeLayout.LayoutParams relativeLayoutInnerLayoutParams = (RelativeLayout.LayoutParams) relativeLayout_inner.getLayoutParams();
                            relativeLayoutInnerLayoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12));
                            relativeLayout_inner.setLayoutParams(relativeLayoutInnerLayoutParams);
                        }
                    }

                    view.setTag(i);
                    final View clickableView = view;
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((LinearLayout.LayoutParams) params).weight = weightWidth;

                    // "fit" sets the image to screenHeight and the inner block to the full
                    // containerHeight (or to screenHeight with layout "2"). Otherwise both are
                    // reduced by margins: on a 1080 px screen the image becomes 270 minus
                    // top_margin_2 and the inner block 540 minus the bottom margin.
                    int squareImageDimension = screenHeight;
                    int innerLayoutDimension = containerHeight;
                    if (layoutAlignment.equals("fit")) {
                        if (model.getLayout_id().equalsIgnoreCase("2")) {
                            final LinearLayout linearlayout_inner = (LinearLayout) view.findViewById(R.id.home_page_announcement_layout);
                            linearlayout_inner.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity,R.color.white));

                            RelativeLayout.LayoutParams relativeLayoutInnerLayoutParams = (RelativeLayout.LayoutParams) linearlayout_inner.getLayoutParams();
                            relativeLayoutInnerLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
                            linearlayout_inner.setLayoutParams(relativeLayoutInnerLayoutParams);

                            linearlayout_inner.getLayoutParams().height = squareImageDimension;
                            imageView.getLayoutParams().height = squareImageDimension;
                        } else {
                            imageView.getLayoutParams().height = squareImageDimension;
                            final RelativeLayout linearlayout_inner = (RelativeLayout) view.findViewById(R.id.home_page_announcement_layout);
                            linearlayout_inner.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity,R.color.white));

                            RelativeLayout.LayoutParams relativeLayoutInnerLayoutParams = (RelativeLayout.LayoutParams) linearlayout_inner.getLayoutParams();
                            relativeLayoutInnerLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
                            linearlayout_inner.setLayoutParams(relativeLayoutInnerLayoutParams);

                            linearlayout_inner.getLayoutParams().height = innerLayoutDimension;
                        }
                    } else {
                        squareImageDimension = squareImageDimension - (int) activity.getResources().getDimension(R.dimen.top_margin_2);
                        innerLayoutDimension = innerLayoutDimension - (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        if (model.getLayout_id().equalsIgnoreCase("2")) {
                            final LinearLayout linearlayout_inner = (LinearLayout) view.findViewById(R.id.home_page_announcement_layout);
                            linearlayout_inner.getLayoutParams().height = squareImageDimension - (int) activity.getResources().getDimension(R.dimen.top_margin_2);
                            imageView.getLayoutParams().height = squareImageDimension - (int) activity.getResources().getDimension(R.dimen.top_margin_2);
                        } else {
                            imageView.getLayoutParams().height = squareImageDimension;
                            final RelativeLayout linearlayout_inner = (RelativeLayout) view.findViewById(R.id.home_page_announcement_layout);
                            linearlayout_inner.getLayoutParams().height = innerLayoutDimension;
                        }
                    }
                    // Weighted layout params are set only after the sizes above, so the banner
                    // width follows the limit-based weight.
                    view.setLayoutParams(params);

                    final int innerLayoutDimension_final = innerLayoutDimension;
                    // The image is resized to the inner block height and, on failure, retried once
                    // at screen width by that height before showing the no-image drawable.
                    picassoLocal.load(url).resize(0, innerLayoutDimension).into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            if (isAdded()) {
                                picassoLocal.load(url).transform(new ResizeTransformation(activity, screenWidth, innerLayoutDimension_final)).into(imageView, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        imageView.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                            }
                        }
                    });

                    // Countdowns need both times, given as epoch milliseconds in text; a value
                    // that is not a number throws inside the try, and the banner is then shown
                    // without a countdown.
                    if (!TextUtils.isEmpty(banner.getStart_time()) && !TextUtils.isEmpty(banner.getEnd_time())) {

                        try {

                            SimpleDateFormat f2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            f2.setTimeZone(TimeZone.getTimeZone("GMT"));
                            // Formatting and parsing with a seconds-only GMT pattern drops the
                            // milliseconds, so a time ending in 123 ms is compared as the whole
                            // second before it.
                            Date comingDate = f2.parse(f2.format(Long.parseLong(banner.getStart_time())));
                            Date endDate = f2.parse(f2.format(Long.parseLong(banner.getEnd_time())));

                            // The GMT calendar only supplies the current instant; Date comparisons
                            // below do not depend on its time zone.
                            Date currentDate = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
                            // Three cases follow: past the end, the banner is skipped before it is
                            // added; not yet started, it counts down to the start; running, it
                            // counts down to the end. The view is built either way, but only the
                            // later cases reach addView.
                            if (currentDate.after(endDate)) {
                                // an expired banner is not shown
                                continue;
                            } else if (comingDate.after(currentDate)) {

                                // diff is the milliseconds until start; the timer ticks once a
                                // second and is tracked so cancelBannerTimers and onDestroyView
                                // can stop it.
                                long diff = comingDate.getTime() - currentDate.getTime();
                                trackBannerTimer(layout, new CountDownTimer(diff, 1000) {

                                    public void onTick(long millisUntilFinished) {
                                        // Splits the remaining time into whole days, hours,
                                        // minutes and seconds. Example: 90061000 ms gives 1 day
                                        // (86400000), then 3661000 ms left gives 1 hour, 61000 ms
                                        // gives 1 minute and 1000 ms gives 1 second.
                                        long day = millisUntilFinished / (24 * 60 * 60 * 1000);

                                        long hour = (millisUntilFinished % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);

                                        long min = ((millisUntilFinished % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);

                                        long sec = (((millisUntilFinished % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / 1000;

                                        // Each unit shows as two digits: 12 as "1" and "2", 5 as
                                        // "0" and "5"; zero sets only the second digit to "0",
                                        // leaving the first as it was; 100 days or more show only
                                        // the first two digits.
                                        if (day != 0) {
                                            String dayString = String.valueOf(day);
                                            if (dayString.length() > 1) {
                                                textView_inner_day_1.setText(String.valueOf(dayString.charAt(0)));
                                                textView_inner_day_2.setText(String.valueOf(dayString.charAt(1)));
                                            } else {
                                                textView_inner_day_1.setText("0");
                                                textView_inner_day_2.setText(dayString);
                                            }
                                        } else {
                                            textView_inner_day_2.setText("0");
                                        }
                                        if (hour != 0) {
                                            String hourString = String.valueOf(hour);
                                            if (hourString.length() > 1) {
                                                textView__inner_hr_1.setText(String.valueOf(hourString.charAt(0)));
                                                textView__inner_hr_2.setText(String.valueOf(hourString.charAt(1)));
                                            } else {
                                                textView__inner_hr_1.setText("0");
                                                textView__inner_hr_2.setText(hourString);
                                            }
                                        } else {
                                            textView__inner_hr_2.setText("0");
                                        }
                                        if (min != 0) {
                                            String minString = String.valueOf(min);
                                            if (minString.length() > 1) {
                                                textView__inner_min_1.setText(String.valueOf(minString.charAt(0)));
                                                textView__inner_min_2.setText(String.valueOf(minString.charAt(1)));
                                            } else {
                                                textView__inner_min_1.setText("0");
                                                textView__inner_min_2.setText(minString);
                                            }
                                        } else {
                                            textView__inner_min_2.setText("0");
                                        }
                                        if (sec != 0) {
                                            String secString = String.valueOf(sec);
                                            if (secString.length() > 1) {
                                                textView__inner_sec_1.setText(String.valueOf(secString.charAt(0)));
                                                textView__inner_sec_2.setText(String.valueOf(secString.charAt(1)));
                                            } else {
                                                textView__inner_sec_1.setText("0");
                                                textView__inner_sec_2.setText(secString);
                                            }
                                        } else {
                                            textView__inner_sec_2.setText("0");
                                        }
                                    }

                                    // When the start arrives the whole layout is rebuilt, and each
                                    // banner then falls into the running case with a countdown to
                                    // its end.
                                    public void onFinish() {
                                        populateBanners(layout, model);
                                    }
                                }.start());
                            } else if (endDate.after(currentDate)) {
                                // Running banners change their title to the sale_ends_in text
                                // before counting down.
                                final TextView textView_inner_title = (TextView) view.findViewById(R.id.home_page_announcement_inner_title_textView);
                                textView_inner_title.setText(getString(R.string.sale_ends_in));
                                long diff = endDate.getTime() - currentDate.getTime();
                                trackBannerTimer(layout, new CountDownTimer(diff, 1000) {

                                    public void onTick(long millisUntilFinished) {
                                        long day = millisUntilFinished / (24 * 60 * 60 * 1000);

                                        long hour = (millisUntilFinished % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);

                                        long min = ((millisUntilFinished % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);

                                        long sec = (((millisUntilFinished % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / 1000;

                                        if (day != 0) {
                                            String dayString = String.valueOf(day);
                                            if (dayString.length() > 1) {
                                                textView_inner_day_1.setText(String.valueOf(dayString.charAt(0)));
                                                textView_inner_day_2.setText(String.valueOf(dayString.charAt(1)));
                                            } else {
                                                textView_inner_day_1.setText("0");
                                                textView_inner_day_2.setText(dayString);
                                            }
                                        } else {
                                            textView_inner_day_2.setText("0");
                                        }
                                        if (hour != 0) {
                                            String hourString = String.valueOf(hour);
                                            if (hourString.length() > 1) {
                                                textView__inner_hr_1.setText(String.valueOf(hourString.charAt(0)));
                                                textView__inner_hr_2.setText(String.valueOf(hourString.charAt(1)));
                                            } else {
                                                textView__inner_hr_1.setText("0");
                                                textView__inner_hr_2.setText(hourString);
                                            }
                                        } else {
                                            textView__inner_hr_2.setText("0");
                                        }
                                        if (min != 0) {
                                            String minString = String.valueOf(min);
                                            if (minString.length() > 1) {
                                                textView__inner_min_1.setText(String.valueOf(minString.charAt(0)));
                                                textView__inner_min_2.setText(String.valueOf(minString.charAt(1)));
                                            } else {
                                                textView__inner_min_1.setText("0");
                                                textView__inner_min_2.setText(minString);
                                            }
                                        } else {
                                            textView__inner_min_2.setText("0");
                                        }
                                        if (sec != 0) {
                                            String secString = String.valueOf(sec);
                                            if (secString.length() > 1) {
                                                textView__inner_sec_1.setText(String.valueOf(secString.charAt(0)));
                                                textView__inner_sec_2.setText(String.valueOf(secString.charAt(1)));
                                            } else {
                                                textView__inner_sec_1.setText("0");
                                                textView__inner_sec_2.setText(secString);
                                            }
                                        } else {
                                            textView__inner_sec_2.setText("0");
                                        }
                                    }

                                    // When the end arrives only this banner's view is removed; the
                                    // others keep counting.
                                    public void onFinish() {
                                        //remove the banner
                                        layout.removeView(clickableView);
                                    }
                                }.start());
                            }
                        } catch (Exception e) {
                            // Any parse or timer setup failure is ignored, leaving the banner
                            // without a countdown.
                            String t = e.getMessage();
                        }
                    }

                    // The tag set earlier holds the loop index, which is reported as the banner
                    // position.
                    clickableView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int currentTag = 0;
                            try {
                                currentTag = Integer.parseInt(v.getTag() + "");
                            } catch (Exception e) {
                            }
                            handleBannerClick(getString(R.string.tag_type_announcement), banner, currentTag);
                        }
                    });
                    // The view is added only after the timing checks, so a banner already past its
                    // end never appears.
                    layout.addView(clickableView);
                }
            }
        } else {
            // With no banners the whole layout is hidden.
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the products of a row whose type has no request of its own (any product row type other
     * than productcollection, products and limespot) through RelatedProducts, using the row id and
     * limit. Every failure path clears the request flags, advances nextFailedPosition when this
     * row is the next one, and hides the row.
     */
    private void loadProducts(LayoutModel model, BannerAdapter.CollectionProductHolder holder) {
        if (networkUtil.isConnected()) {
            // The limit is sent as text so the related-products call returns at most that many
            // items.
            RelatedProducts relatedProducts = new RelatedProducts(activity, new Bundle(), "", "", model.getId(), String.valueOf(model.getLimit()));
            relatedProducts.fetchRelatedProducts().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {
                @Override
                public void onNext(Object value) {
                    handleProducts((ArrayList<ProductModel>) value);
                }

                public void handleProducts(final ArrayList<ProductModel> productModels) {
                    try {
                        // An empty result goes to the else branch below and hides the row as a
                        // failure.
                        if (productModels.size() > 0) {
                            AnalyticsLogger.log(logTag + "_handleProductResponse");
                            LayoutModel layoutModel = model;
                            layoutModel.setProductModel(productModels);
                            // The row's limit becomes the number of products returned, so
                            // getItemCount, limit plus the footer column, matches what was loaded.
                            layoutModel.setLimit(productModels.size());
                            holder.adapter.setProducts(layoutModel);
                            holder.adapter.notifyDataSetChanged();
                            if (model.getProductModel() != null && model.getProductModel().size() > 0) {

                                holder.progressBar.setVisibility(View.GONE);
                                boolean canLoadImages = true;
                                // With metafield identifiers the metafields are loaded and the row
                                // redrawn when they arrive; canLoadImages then stays false so the
                                // call below is skipped.
                                if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                    adapter.loadMetafields(activity.getApplicationContext(), productModels, null, true, false, metafieldIdentifiers, new OnTaskCompleteListener() {
                                        @Override
                                        public void onTaskCompleted(Object obj) {
                                            if (holder.adapter != null) {
                                                holder.adapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object obj) {
                                        }
                                    });
                                    canLoadImages = false;
                                }
                                if (canLoadImages) {
                                    // Without identifiers, a signed-in user still gets a metafield
                                    // load with the last flag set to true, and a failure only
                                    // closes any open dialogs.
                                    if (Utility.getInstance(activity).IsUserLoggedIn()) {
                                        adapter.loadMetafields(activity.getApplicationContext(), productModels, null, true, true, metafieldIdentifiers, new OnTaskCompleteListener() {
                                            @Override
                                            public void onTaskCompleted(Object obj) {
                                                if (holder.adapter != null) {
                                                    holder.adapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object obj) {
                                                dismissDialogs();
                                            }
                                        });
                                    }
                                }

                                // When per-product pricing is on, prices are fetched again for the
                                // whole list and the row adapter redrawn afterwards.
                                if (isProductListEnabled) {
                                    loadProductPrices(productModels, holder.adapter, true, null, null);
                                }

                            } else {

                                // A successful reply whose product list on the model is empty
                                // counts as a failure for this row.
                                if (model.getPosition() == nextFailedPosition) {
                                    nextFailedPosition++;
                                }
                                holder.contentLayout.setVisibility(View.GONE);
                            }
                            // Only is_request_sent is cleared on success; is_api_request_sent
                            // stays set, which the request helpers read to avoid asking again
                            // unless cache is disabled.
                            model.setIs_request_sent(false);
                        } else {
                            model.setIs_request_sent(false);
                            model.setIs_api_request_sent(false);
                            if (model.getPosition() == nextFailedPosition) {
                                nextFailedPosition++;
                            }
                            holder.contentLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Any exception while handling the result is treated like a failed load.
                        model.setIs_request_sent(false);
                        model.setIs_api_request_sent(false);
                        if (model.getPosition() == nextFailedPosition) {
                            nextFailedPosition++;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // Errors are ignored once the fragment is detached, since the holder's views
                    // may no longer be shown.
                    if (isAdded()) {
                        model.setIs_request_sent(false);
                        model.setIs_api_request_sent(false);
                        if (model.getPosition() == nextFailedPosition) {
                            nextFailedPosition++;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                }
            });
        } else {
            // Without a connection nothing is requested and the row is hidden as a failure at
            // once.
            model.setIs_request_sent(false);
            model.setIs_api_request_sent(false);
            if (model.getPosition() == nextFailedPosition) {
                nextFailedPosition++;
            }
            holder.contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Closes whichever of the two dialogs is showing; called from failure paths and before the
     * variant chooser opens.
     */
    final void dismissDialogs() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    boolean isLoaded = false;

    public void loadImage(final String url, final ImageView imageView, final DotProgressBar progressBar, final int placeHolderWidth, final int placeHolderHeight) {
        // The first attempt resizes to the placeholder height, with width 0 keeping the aspect
        // ratio. On failure it retries once through ImageResizer at the full placeholder size. The
        // retry runs only if the fragment is still added, because ImageResizer needs activity.
        imageLoader.load(url).resize(0, placeHolderHeight).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    imageLoader.load(url).transform(new ResizeTransformation(activity, placeHolderWidth, placeHolderHeight)).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.INVISIBLE);
                            imageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    });
                }
            }
        });
    }

    /**
     * Redraws every product row known in bannerAdapters, then runs the empty-rows check with
     * product details counted; any exception is reported.
     */
    public void refreshAll() {
        try {
            for (Map.Entry<String, BannerAdapter.CollectionProductHolder> entry : bannerAdapters.entrySet()) {
                entry.getValue().adapter.notifyDataSetChanged();
            }
            cacheIfAllEmpty(true);
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.error_url, ErrorConstants.error_constant, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Draws imageCount round dots, filling the one at position with the primary color and the rest
     * with a fixed gray; a position outside 0..imageCount-1 leaves every dot gray. The 12 px left
     * margin is in raw pixels.
     */
    public void drawIndicators(LinearLayout layout, int imageCount, int position) {
        layout.removeAllViews();
        for (int i = 0; i < imageCount; i++) {
            ImageView dot = new ImageView(activity.getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.banner_circular_indicator), (int) activity.getResources().getDimension(R.dimen.banner_circular_indicator));
            layoutParams.leftMargin = 12;
            dot.setLayoutParams(layoutParams);
            if (i == position) {
                int color = AppHelper.getPrimaryColor();
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(color);
                drawable.setShape(GradientDrawable.OVAL);
                dot.setBackground(drawable);
            } else {
                int color = Color.parseColor("#FFBBBBBB");
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(color);
                drawable.setShape(GradientDrawable.OVAL);
                dot.setBackground(drawable);
            }
            layout.addView(dot);
        }
    }

    /**
     * Draws a "staggered" row as columns, one per child LayoutModel, each half the screen wide.
     * Banners are placed by view_type: "full" is w/2 by w/2 plus an adjustment, "horizantal_large"
     * w/2 by w/4, "normal" w/4 square and "vertical_large" w/4 by w/2, the last two paired with a
     * following banner of the same type in one horizontal row. Example on 1080 px: 540×270,
     * 270×270 and 270×540.
     */
    private void bindStaggeredLayout(BannerAdapter.HorizontalHolder holder, LayoutModel layoutModel) {
        try {
            ArrayList<LayoutModel> models;
            // Uses the physical screen width from the system resources, like containerHeight.
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            models = layoutModel.getLayoutModels();
            holder.horizontalLayout.removeAllViews();
            holder.horizontalLayout.setWeightSum(2);
            for (int position = 0; position < models.size(); position++) {
                ArrayList<BannerModel> list = models.get(position).getList();
                LinearLayout verticalNormalViewLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                // Each column is half the width wide and half the width plus
                // home_staggered_adjust_full tall, whatever its content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, (int) ((screenWidth / 2) + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));
                params.weight = 1;
                verticalNormalViewLayout.setLayoutParams(params);
                for (int j = 0; j < list.size(); j++) {
                    BannerModel model = list.get(j);
                    String viewType = model.getView_type();
                    // Only the four named types are drawn; any other view_type is skipped, and a
                    // null one throws into the catch, which reports it and stops drawing the row.
                    if (viewType.equalsIgnoreCase("full")) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = screenWidth / 2;
                        int height = (int) ((screenWidth / 2) + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full));
                        layoutParams.width = width;
                        layoutParams.height = height;
                        View view = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar dotProgressBar = view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(layoutParams);
                        bindStaggeredClick(imageView, model, j);
                        ShareHelper.prepare(activity, imageView, dotProgressBar);
                        loadImage(model.getBanner_url(), imageView, dotProgressBar, width, height);
                        verticalNormalViewLayout.addView(view);
                    } else if (viewType.equalsIgnoreCase("horizantal_large")) {
                        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = screenWidth / 2;
                        int height = screenWidth / 2 / 2;
                        layParams.width = width;
                        layParams.height = height;
                        View view = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar dotProgressBar = view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(layParams);
                        bindStaggeredClick(imageView, model, j);
                        ShareHelper.prepare(activity, imageView, dotProgressBar);
                        loadImage(model.getBanner_url(), imageView, dotProgressBar, width, height);
                        verticalNormalViewLayout.addView(view);
                    } else if (viewType.equalsIgnoreCase("normal")) {
                        LinearLayout linear = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        linear.setWeightSum(2);
                        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = screenWidth / 2 / 2;
                        int height = (screenWidth / 2 / 2);
                        layParams.width = width;
                        layParams.height = height;
                        View view = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar dotProgressBar = view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(layParams);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.weight = 1;
                        view.setLayoutParams(params1);
                        bindStaggeredClick(imageView, model, j);
                        ShareHelper.prepare(activity, imageView, dotProgressBar);
                        loadImage(model.getBanner_url(), imageView, dotProgressBar, width, height);
                        linear.addView(view);
                        // When the next banner is also "normal" it joins this row and j is
                        // advanced past it; a lone "normal" banner fills just half of the row.
                        int nextIndex = j + 1;
                        if (nextIndex < list.size() && list.get(nextIndex).getView_type().equalsIgnoreCase("normal")) {
                            BannerModel model1 = list.get(nextIndex);
                            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            int width1 = screenWidth / 2 / 2;
                            int height1 = screenWidth / 2 / 2;
                            layoutParams1.width = width1;
                            layoutParams1.height = height1;
                            View view1 = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                            DotProgressBar dotProgressBar1 = view1.findViewById(R.id.home_staggered_normal_ProgressBar);
                            ImageView imageView1 = view1.findViewById(R.id.home_staggered_normal_ImageView);
                            imageView1.setLayoutParams(layoutParams1);
                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params2.weight = 1;
                            view1.setLayoutParams(params2);
                            // The paired banner reports the same position j as its partner.
                            bindStaggeredClick(imageView1, model1, j);
                            ShareHelper.prepare(activity, imageView1, dotProgressBar1);
                            loadImage(model1.getBanner_url(), imageView1, dotProgressBar1, width1, height1);
                            linear.addView(view1);
                            j += 1;
                        }
                        verticalNormalViewLayout.addView(linear);
                    } else if (viewType.equalsIgnoreCase("vertical_large")) {
                        LinearLayout linear = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = screenWidth / 2 / 2;
                        int height = screenWidth / 2;
                        layParams.width = width;
                        layParams.height = height;
                        View view = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar dotProgressBar = view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(layParams);
                        bindStaggeredClick(imageView, model, j);
                        ShareHelper.prepare(activity, imageView, dotProgressBar);
                        loadImage(model.getBanner_url(), imageView, dotProgressBar, width, height);
                        linear.addView(view);
                        int nextIndex = j + 1;
                        if (nextIndex < list.size() && list.get(nextIndex).getView_type().equalsIgnoreCase("vertical_large")) {
                            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            int width1 = screenWidth / 2 / 2;
                            int height1 = screenWidth / 2;
                            BannerModel model1 = list.get(nextIndex);
                            layoutParams1.width = width1;
                            layoutParams1.height = height1;
                            View view1 = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                            DotProgressBar dotProgressBar1 = view1.findViewById(R.id.home_staggered_normal_ProgressBar);
                            ImageView imageView1 = view1.findViewById(R.id.home_staggered_normal_ImageView);
                            imageView1.setLayoutParams(layoutParams1);
                            bindStaggeredClick(imageView1, model1, j);
                            ShareHelper.prepare(activity, imageView1, dotProgressBar1);
                            loadImage(model1.getBanner_url(), imageView1, dotProgressBar1, width1, height1);
                            linear.addView(view1);
                            j += 1;
                        }
                        verticalNormalViewLayout.addView(linear);
                    }
                }
                // Columns are appended after removeAllViews above, so a rebind replaces them.
                holder.horizontalLayout.addView(verticalNormalViewLayout);
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.error_url, ErrorConstants.error_constant, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Draws layout "2" staggered rows as equal-height cells: one half-width column per child, each
     * banner w/2 wide and w/4 tall. Column height is (w/4) times the banner count plus the
     * adjustment, e.g. 270 × 3 = 810 px before the adjustment on a 1080 px screen.
     */
    private void bindGridLayout(BannerAdapter.HorizontalHolder holder, LayoutModel layoutModel) {
        try {
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            ArrayList<LayoutModel> models = layoutModel.getLayoutModels();
            holder.horizontalLayout.removeAllViews();
            holder.horizontalLayout.setWeightSum(2);
            for (int position = 0; position < models.size(); position++) {
                ArrayList<BannerModel> list = models.get(position).getList();
                LinearLayout verticalNormalViewLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                float height = (((screenWidth) / 4) * list.size());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, (int) (height + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));
                params.weight = 1;
                verticalNormalViewLayout.setLayoutParams(params);
                for (int j = 0; j < list.size(); j++) {
                    BannerModel model = list.get(j);
                    String viewType = model.getView_type();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // view_type is read but every banner gets the same size here.
                    int width = screenWidth / 2;
                    int height3 = (screenWidth / 4);
                    layoutParams.width = width;
                    layoutParams.height = height3;
                    View view = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                    DotProgressBar dotProgressBar = view.findViewById(R.id.home_staggered_normal_ProgressBar);
                    ImageView imageView = view.findViewById(R.id.home_staggered_normal_ImageView);
                    imageView.setLayoutParams(layoutParams);
                    bindStaggeredClick(imageView, model, j);
                    ShareHelper.prepare(activity, imageView, dotProgressBar);
                    loadImage(model.getBanner_url(), imageView, dotProgressBar, width, height3);
                    verticalNormalViewLayout.addView(view);
                }
                holder.horizontalLayout.addView(verticalNormalViewLayout);
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.error_url, ErrorConstants.error_constant, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Fills a "card_banner" row with a horizontal list of cards sized by the configured ratio, an
     * optional dot indicator and an optional "view all" link. Any exception hides the list and
     * indicator and is reported.
     */
    private void bindSliderLayout(BannerAdapter.BannerHolder2 holder, LayoutModel layoutModel) {
        String indicatorPositionString = "";
        try {
            ArrayList<BannerModel> list = layoutModel.getList();
            int size = list.size();
            // The list is cut to the first getLimit() banners; an empty result returns before
            // anything else in the holder is touched.
            if (size > layoutModel.getLimit()) {
                ArrayList<BannerModel> tempList = new ArrayList<>();
                for (int i = 0; i < layoutModel.getLimit(); i++) {
                    tempList.add(list.get(i));
                }
                list = tempList;
                size = tempList.size();
            }
            if (size <= 0) return;
            boolean isViewAllShow = false;
            if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                // Malformed extra details are ignored
                try {
                    final JSONObject extraDetails = new JSONObject(layoutModel.getExtra_details());
                    if (extraDetails.has("indicator_position")) {
                        indicatorPositionString = extraDetails.getString("indicator_position");
                    }
                    // "View all" opens the feature_link from extra_details as a feature_link
                    // banner with source "no_event", so no analytics event is sent; the listener
                    // is set even when no link exists.
                    holder.viewAllText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (extraDetails.has("feature_link")) {
                                String feature_link = null;
                                try {
                                    feature_link = extraDetails.getString("feature_link");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(feature_link)) {
                                    BannerModel bannerModel = new BannerModel();
                                    bannerModel.setBanner_id(feature_link);
                                    bannerModel.setType_of_banner("feature_link");
                                    handleBannerClick("no_event", bannerModel, 0);
                                }
                            }

                        }
                    });
                } catch (Exception e) {
                }
            }
            JSONObject configBanner;
            String corner = "";
            String ratio = "";
            // The banner configuration supplies the corner style, the card ratio and whether the
            // view-all block shows.
            if (layoutModel.getConfigurationBanner() != null) {
                configBanner = layoutModel.getConfigurationBanner();
                if (configBanner != null) {
                    if (configBanner.has("corner")) {
                        corner = configBanner.getString("corner");
                    }
                    if (configBanner.has("ratio")) {
                        ratio = configBanner.getString("ratio");
                    }
                    if (configBanner.has("view_all_show")) {
                        isViewAllShow = configBanner.getBoolean("view_all_show");
                    }
                    if (isViewAllShow) {
                        holder.viewAllLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.viewAllLayout.setVisibility(View.GONE);
                    }
                }
            }
            String indicatorPosition = indicatorPositionString;
            final RecyclerView bannerListRecyclerView;
            final BannerListAdapter homeBannerAdapter;
            holder.collectionsLayout.removeAllViews();
            // Base height is half the screen width minus top_margin_9. A "w:h" ratio sets card
            // width to w × base and height to h × base; "2:1" first shrinks the base to 0.75 and
            // uses a smaller start offset. Example: base 500 with "2:1" gives 375, so cards are
            // 750 wide and 375 tall.
            int rowHeight = priceFormatter.getScreenWidth() / 2 - (int) getResources().getDimension(R.dimen.top_margin_9);
            int marginToReduce = (int) getResources().getDimension(R.dimen.top_margin_100);
            float wRatio = 1, hRatio = 1;
            // A ratio that fails to parse keeps whatever was parsed before the failure, 1:1 if
            // nothing.
            if (!TextUtils.isEmpty(ratio)) {
                try {
                    String[] split = ratio.split(":");
                    wRatio = Float.parseFloat(split[0]);
                    hRatio = Float.parseFloat(split[1]);
                    if (ratio.equals("2:1")) {
                        rowHeight = (int) (rowHeight * 0.75);
                        marginToReduce = (int) getResources().getDimension(R.dimen.top_margin_50);
                    }
                } catch (Exception e) {
                }
            }
            float newHeight = (hRatio * rowHeight);
            float newWidth = (wRatio * rowHeight);
            holder.collectionsLayout.getLayoutParams().height = (int) newHeight;
            View recyclerView = getLayoutInflater().inflate(R.layout.recyclerview_1, null);
            bannerListRecyclerView = (RecyclerView) recyclerView.findViewById(R.id.product_recyclerview);
            final int itemCount = size;
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            // The list opens on item 1 placed marginToReduce pixels from the start edge, so part
            // of item 0 shows beside it.
            linearLayoutManager.scrollToPositionWithOffset(1, marginToReduce);
            bannerListRecyclerView.setLayoutManager(linearLayoutManager);
            bannerListRecyclerView.setHasFixedSize(true);
            // Each card image is 30 px shorter than the list height.
            homeBannerAdapter = new BannerListAdapter(list, corner, (int) newHeight - 30, (int) newWidth);
            bannerListRecyclerView.setAdapter(homeBannerAdapter);
            holder.collectionsLayout.addView(recyclerView);
            // "bottom_overlap" places the dots over the bottom of the list, "bottom" just brings
            // them forward; both start with dot 1 selected to match the initial scroll, and any
            // other value shows no indicator.
            if (!TextUtils.isEmpty(indicatorPosition)) {
                switch (indicatorPosition) {
                    case "bottom_overlap": {
                        holder.indicator.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.removeRule(RelativeLayout.BELOW);
                        params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.top_margin_10);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, holder.collectionsLayout.getId());
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        holder.indicator.setLayoutParams(params);
                        drawIndicators(holder.indicator, itemCount, 1);
                        break;
                    }
                    case "bottom": {
                        holder.indicator.setVisibility(View.VISIBLE);
                        drawIndicators(holder.indicator, itemCount, 1);
                        holder.indicator.bringToFront();
                        break;
                    }
                }
                RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams5.setMargins(0, 0, 0, 0);
                holder.bannerLayout.setLayoutParams(layoutParams5);
            }

            // The indicator follows scrolling only if it was made visible above.
            if (holder.indicator.getVisibility() == View.VISIBLE) {
                bannerListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Scrolling has stopped
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // When scrolling stops the last fully visible card is marked; -1, when
                            // no card is fully visible, leaves every dot gray.
                            int position = layoutManager.findLastCompletelyVisibleItemPosition();
                            drawIndicators(holder.indicator, itemCount, position);
                        }

                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
            }
        } catch (Exception e) {
            holder.collectionsLayout.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.GONE);
            new ErrorReportTask(activity, e, ErrorConstants.error_url, ErrorConstants.error_constant, getClass().getSimpleName()).execute();
        }
    }
    /**
     * Second AppConfig reference, used by the reply handlers and by product cell binding.
     */
    private AppConfig appConfig = AppConfig.getInstance();



    /**
     * Builds a "tab_banner" row: a title, one tab per child LayoutModel and a shared
     * auto-scrolling pager that shows the selected child's banners; the first tab starts selected
     * with the start arrow dimmed. A row without children divides by zero and the error is
     * reported.
     */
    private void bindTabBanner(final BannerAdapter.BannerHolder2 holder, LayoutModel model) {
        try {
            ArrayList<LayoutModel> childModels = model.getLayoutModels();

            holder.collectionsLayout.removeAllViews();
            View view = getLayoutInflater().inflate(R.layout.viewtype_tab_banner, null);
            TextView tabBannerTitleTextView = (TextView) view.findViewById(R.id.tab_banner_title_textView);
            final TextView tabBannerSelectedTextView = (TextView) view.findViewById(R.id.tab_banner_selected_banner_title_textView);
            final LinearLayout tabBannerItemTitleLinearLayout = (LinearLayout) view.findViewById(R.id.tab_banner_item_title_linearLayout);
            final AutoScrollViewPager tabBannerItemViewPager = (AutoScrollViewPager) view.findViewById(R.id.tab_banner_item_viewPager);
            // The pager is square, as tall as the screen is wide.
            tabBannerItemViewPager.getLayoutParams().height = priceFormatter.getScreenWidth();
            final ImageView tabBannerItemStartImageView = (ImageView) view.findViewById(R.id.tab_banner_item_start_imageView);
            final ImageView tabBannerItemEndImageView = (ImageView) view.findViewById(R.id.tab_banner_item_end_imageView);
            tabBannerItemStartImageView.bringToFront();
            tabBannerItemEndImageView.bringToFront();
            tabBannerTitleTextView.setText(model.getName());
            // Tab text width is the screen width divided by the tab count minus top_margin_12,
            // e.g. 1080 / 3 minus the margin.
            int viewWidth = (int) ((int) (priceFormatter.getScreenWidth() / childModels.size()) - getResources().getDimension(R.dimen.top_margin_12));
            for (int i = 0; i < childModels.size(); i++) {
                final LayoutModel childModel = childModels.get(i);
                View view2 = getLayoutInflater().inflate(R.layout.text_title, null);
                RelativeLayout textTitleRelativeLaout = (RelativeLayout) view2.findViewById(R.id.text_title_RelativeLayout);
                TextView textTextView = (TextView) view2.findViewById(R.id.text_title_textView);
                textTextView.setMaxWidth(viewWidth);
                final TextView selector = (TextView) view2.findViewById(R.id.text_title_selector_textView);
                textTextView.setText(childModel.getName());
                // The tab's index is its tag; the pager's tag holds the index of the selected tab
                // so the old selector can be found and hidden.
                view2.setTag(i);
                final AutoScrollViewPager tempTabBannerItemViewPager = tabBannerItemViewPager;
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap builds a fresh pager adapter for this tab's banners, hides the
                        // previous tab's selector, shows this one and restarts auto-scroll; the
                        // caption shows this tab's first banner.
                        com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter mAdapter = new com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter(activity, childModel, bannerClickListener) {
                            @Override
                            public void loadImage(ImageView itemView, int position, BannerModel banner) { }
                        };
                        try {
                            if (tempTabBannerItemViewPager.getTag() != null) {
                                int selectedPosition = (int) tempTabBannerItemViewPager.getTag();
                                if (selectedPosition < tabBannerItemTitleLinearLayout.getChildCount()) {
                                    TextView selector = (TextView) tabBannerItemTitleLinearLayout.getChildAt(selectedPosition).findViewById(R.id.text_title_selector_textView);
                                    selector.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception exception) {}
                        tempTabBannerItemViewPager.setAdapter(mAdapter, 0);
                        selector.setVisibility(View.VISIBLE);
                        mAdapter.startAutoScroll();
                        tempTabBannerItemViewPager.setTag(v.getTag());
                        tabBannerSelectedTextView.setText(childModel.getList().get(0).getBanner_name());
                    }
                });
                // The first tab is bound at once, without a tap, so the row never starts empty.
                if (i == 0) {
                    com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter mAdapter = new com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter(activity, childModel, bannerClickListener) {
                        @Override
                        public void loadImage(ImageView itemView, int position, BannerModel banner) { }
                    };
                    tabBannerItemViewPager.setAdapter(mAdapter, 0);
                    selector.setVisibility(View.VISIBLE);
                    mAdapter.startAutoScroll();
                    tabBannerItemViewPager.setTag(view2.getTag());
                    tabBannerItemStartImageView.setAlpha(0.3f);
                    tabBannerItemStartImageView.setEnabled(false);
                    tabBannerSelectedTextView.setText(childModel.getList().get(0).getBanner_name());
                }
                tabBannerItemTitleLinearLayout.addView(view2);
            }
            // On every page change the caption shows the banner at page modulo the selected tab's
            // limit, e.g. limit 3 and page 4 gives banner 1; the start arrow is enabled on every
            // page but 0. A limit of 0 throws and is ignored.
            tabBannerItemViewPager.getViewPager().addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) { }

                @Override
                public void onPageSelected(int i) {
                    try {
                        int selectedPosition;
                        if (tabBannerItemViewPager.getTag() != null) {
                            selectedPosition = (int) tabBannerItemViewPager.getTag();
                            if (selectedPosition < childModels.size()) {
                                LayoutModel selectedModel = childModels.get(selectedPosition);
                                if (i == 0) {
                                    tabBannerItemStartImageView.setAlpha(0.3f);
                                    tabBannerItemStartImageView.setEnabled(false);
                                } else {
                                    tabBannerItemStartImageView.setAlpha(1F);
                                    tabBannerItemStartImageView.setEnabled(true);
                                }
                                int tempPosition = i % (selectedModel.getLimit());
                                tabBannerSelectedTextView.setText(selectedModel.getList().get(tempPosition).getBanner_name());
                            }
                        }
                    } catch (Exception exception) {}
                }

                @Override
                public void onPageScrollStateChanged(int i) { }
            });
            // The arrows move the pager one page back or forward with animation.
            tabBannerItemStartImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabBannerItemViewPager.getViewPager().setCurrentItem(tabBannerItemViewPager.getViewPager().getCurrentItem() - 1, true);
                }
            });
            tabBannerItemEndImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabBannerItemViewPager.getViewPager().setCurrentItem(tabBannerItemViewPager.getViewPager().getCurrentItem() + 1, true);
                }
            });
            holder.collectionsLayout.addView(view);
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.errorCategory, ErrorConstants.errorCode, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends a tap on a staggered or grid image to handleBannerClick with the tag_type_staggered
     * source and the banner's index in its column.
     */
    private void bindStaggeredClick(ImageView imageView, final BannerModel model, final int position) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBannerClick(getString(R.string.tag_type_staggered), model, position);
            }
        });
    }

    /**
     * Requests the products of a "products" row by their ids (service request 56). It asks again
     * whenever cache is disabled, otherwise only if no API request was sent for this model yet;
     * both flags are set before sending.
     */
    private void requestProductsByIds(LayoutModel layoutModel) {
        boolean requestCollectionProduct = false;
        if (layoutModel.isCache_disabled()) {
            requestCollectionProduct = true;
        } else {
            if (!layoutModel.isIs_api_request_sent()) {
                requestCollectionProduct = true;
            }
        }
        if (requestCollectionProduct) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("layout_model", layoutModel);
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            // Metafield identifiers travel as JSON text under "metafields" when any are known.
            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                bundle.putString("metafields", metafieldsToJson(metafieldIdentifiers).toString());
            }
            sendRequest2(56, bundle);
            DebugLogger.log(logTag, "sendProductsIdsRequest : " + layoutModel.getId());
        }
    }

    /**
     * Requests the products of a "productcollection" row (service request 55) with the same
     * send-once rule as requestProductsByIds and TAG "0".
     */
    private void requestCollectionProducts(LayoutModel layoutModel) {
        boolean requestCollectionProduct = false;
        if (layoutModel.isCache_disabled()) {
            requestCollectionProduct = true;
        } else {
            if (!layoutModel.isIs_api_request_sent()) {
                requestCollectionProduct = true;
            }
        }
        if (requestCollectionProduct) {
            Bundle bundle = new Bundle();
            bundle.putString("TAG", "0");
            bundle.putParcelable("layout_model", layoutModel);

            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                bundle.putString("metafields", metafieldsToJson(metafieldIdentifiers).toString());
            }
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            sendRequest2(55, bundle);
            DebugLogger.log(logTag, "sendCollectionProductsRequest : " + layoutModel.getId());
        }
    }

    /**
     * Gets a Limespot row its products: when the service is enabled and its key is known and not
     * expired, the request goes out now; otherwise the row is queued and, if no fetch is running,
     * the recommendation configuration is fetched first. With the service disabled nothing is
     * requested and the row keeps its progress bar.
     */
    private void queueLimespotRequest(LayoutModel layoutModel) {
        if (AppConfigHolder.LimespotConfig.enabled) {
            boolean fetchLimespotData = true;
            long curTime = System.currentTimeMillis();
            // The expiry is stored as epoch milliseconds under "LIMESPOTEXPIRE_DATE"; a missing
            // value reads as 0, so the key counts as expired.
            long limespotExpireTime = preferences.getLong("LIMESPOTEXPIRE_DATE", 0L);
            if (!TextUtils.isEmpty(AppConfigHolder.LimespotConfig.apiKey) && curTime < limespotExpireTime) {
                fetchLimespotData = false;
                sendLimespotRequest(layoutModel);
            }
            // The fetching flag in AppConfigHolder lets only one fetch run at a time; rows queued
            // meanwhile wait in pendingLayouts2.
            if (fetchLimespotData) {
                pendingLayouts2.add(layoutModel);
                if (!AppConfigHolder.LimespotConfig.fetching) {
                    AppConfigHolder.LimespotConfig.fetching = true;
                    (new LimespotFetcher(activity.getApplicationContext())).fetch()
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(io.reactivex.disposables.Disposable d) {}

                                @Override
                                public void onNext(Object o) {
                                    Bundle response = (Bundle) o;
                                    onResult(response);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed fetch only clears the flag; queued rows stay queued
                                    // until a later fetch or broadcast drains them.
                                    AppConfigHolder.LimespotConfig.fetching = false;
                                }

                                @Override
                                public void onComplete() { }

                                public void onResult(Bundle data) {
                                    // On success the flag is cleared, every queued row is
                                    // requested and the queue emptied, then a local broadcast lets
                                    // apiCallReceiver drain queues too.
                                    if (isAdded()) {
                                        AppConfigHolder.LimespotConfig.fetching = false;
                                        for (int i = 0; i < pendingLayouts2.size(); i++) {
                                            LayoutModel layoutModel = pendingLayouts2.get(i);
                                            sendLimespotRequest(layoutModel);
                                        }
                                        pendingLayouts2.clear();
                                        Intent intent = new Intent("limespot_apicall_broadcast");
                                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Sends service request 59 for a Limespot row with the same send-once rule as the other
     * request helpers. extra_details goes under the R.string.type key, which
     * handleLayoutProductsResponse reads back to choose how to handle the reply.
     */
    private void sendLimespotRequest(LayoutModel layoutModel) {
        boolean requestCollectionProduct = false;
        if (layoutModel.isCache_disabled()) {
            requestCollectionProduct = true;
        } else {
            if (!layoutModel.isIs_api_request_sent()) {
                requestCollectionProduct = true;
            }
        }
        if (requestCollectionProduct) {
            Bundle bundle = new Bundle();
            bundle.putString("TAG", "LIMESPOT");
            if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                bundle.putString(getString(R.string.type), layoutModel.getExtra_details());
            }
            bundle.putString("ID", layoutModel.getId());
            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                bundle.putString("metafields", metafieldsToJson(metafieldIdentifiers).toString());
            }
            bundle.putParcelable("layout_model", layoutModel);
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_home));
            // The source screen is sent as the home screen for analytics.
            sendRequest2(59, bundle);
        }
    }

    /**
     * Turns each identifier into a one-entry object mapping namespace to key, e.g. namespace
     * "reviews" and key "rating" give {"reviews":"rating"}, and collects them in order.
     */
    private JSONArray metafieldsToJson(ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers) {
        JSONArray metafields = new JSONArray();
        for (Storefront.HasMetafieldsIdentifier i : metafieldIdentifiers) {
            JSONObject metafield = new JSONObject();
            try {
                metafield.put(i.getNamespace(), i.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("pdpexception7", metafield.toString());
            metafields.put(metafield);
        }
        return metafields;
    }

    /**
     * Lists option name and value pairs, each on a new line, matching the product's options to the
     * variant's by index, e.g. "\nSize : M\nColor : Red". The product must have at least as many
     * options as the variant.
     */
    private String buildVariantOptionsText(ProductModel product, Variant variant) {
        String optionTitle = "";
        ArrayList<ProductOptions> productOptions = product.getOptionList();
        ArrayList<ProductOptions> variantOptions = variant.getOptionList();
        if (variantOptions != null && productOptions != null) {
            if (variantOptions.size() > 0 && productOptions.size() > 0) {
                for (int i = 0; i < variantOptions.size(); i++) {
                    optionTitle += "\n" + productOptions.get(i).getName() + " : " + variantOptions.get(i).getName();
                }
            }
        }
        return optionTitle;
    }

    /**
     * Decides from variant_options_display_type whether a product's variants need a chooser:
     * "hide" never, "hide_single_variant" only with two or more variants, "hide_listed_options"
     * only when some option name is missing from option_list. Other values, missing configuration
     * or any JSON error keep the chooser.
     */
    private boolean shouldShowVariants(ProductModel product) {
        boolean showVariants = true;
        if (AppConfigHolder.variantOptionsConfig != null) {
            try {
                String variantDisplayType = AppConfigHolder.variantOptionsConfig.getString("variant_options_display_type");
                switch (variantDisplayType) {
                    case "hide":
                        showVariants = false;
                        break;

                    case "hide_single_variant":
                        if (product.getVariantList() != null) {
                            if (product.getVariantList().size() < 2) {
                                showVariants = false;
                            }
                        } else {
                            showVariants = false;
                        }
                        break;

                    // Example with option_list ["Title"]: a product with option "Title" hides the
                    // chooser, one with "Title" and "Size" keeps it. A product with no options
                    // also hides it, since nothing is missing.
                    case "hide_listed_options":
                        if (!AppConfigHolder.variantOptionsConfig.isNull("option_list")) {
                            JSONArray optionList = AppConfigHolder.variantOptionsConfig.getJSONArray("option_list");
                            if (optionList.length() > 0) {
                                boolean allOptionsAreAvailable = true;
                                ArrayList<ProductOptions> productOptions = product.getOptionList();
                                if (productOptions != null && productOptions.size() > 0) {
                                    for (int i = 0; i < productOptions.size(); i++) {
                                        boolean isAvailableInTheList = false;
                                        for (int j = 0; j < optionList.length(); j++) {
                                            String option = optionList.getString(j);
                                            if (option.equals(productOptions.get(i).getName())) {
                                                isAvailableInTheList = true;
                                                break;
                                            }
                                        }
                                        if (!isAvailableInTheList) {
                                            allOptionsAreAvailable = false;
                                            break;
                                        }
                                    }
                                }
                                if (allOptionsAreAvailable) {
                                    showVariants = false;
                                }
                            }
                        }
                        break;
                }
            } catch (Exception exception) {

            }
        }
        return showVariants;
    }

    /**
     * Loads a product image square at home_page_item_height, rounded and center-cropped; on
     * failure it retries without resizing, then shows the no-image drawable. placeholderType is
     * the row layout id; only for ids other than "1" is a gray background set behind the
     * placeholder.
     */
    private void loadProductImage(final com.squareup.picasso.Picasso imageRequest, final ImageView imageView,
                                  final DotProgressBar progressBar, final ImageInfo imageInfo,
                                  final String placeholderType) {
        if (imageInfo != null) {
            final int itemSize = (int) activity.getResources().getDimension(R.dimen.home_page_item_height);
            imageRequest.load(imageInfo.getSrc())
                    .resize(itemSize, itemSize)
                    .transform(new RoundedTransformation(activity.getApplicationContext(), itemSize, itemSize))
                    .centerCrop()
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // The retry runs only while the fragment is still added, since it
                            // needs activity for the transformation.
                            if (isAdded()) {
                                // Retry without resizing before falling back to the placeholder
                                imageRequest.load(imageInfo.getSrc())
                                        .transform(new RoundedTransformation(activity.getApplicationContext(), itemSize, itemSize))
                                        .into(imageView, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                if (!placeholderType.equals("1")) {
                                                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                }
                                                progressBar.setVisibility(View.GONE);
                                                imageView.setImageResource(R.drawable.icon_product_no_image);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            // Without image info the placeholder is shown at once, with the same background rule.
            if (!placeholderType.equals("1")) {
                imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            }
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }


    //region LifeCycle Methods

    @Override
    public void onDestroyView() {
        // Every banner countdown is stopped before the views go away, so no tick writes into a
        // destroyed view hierarchy.
        for (List<CountDownTimer> timers : bannerTimers.values()) {
            for (CountDownTimer timer : timers) {
                timer.cancel();
            }
        }
        bannerTimers.clear();
        super.onDestroyView();
    }

    /**
     * Running countdowns keyed by the announcement layout they belong to; populateBanners cancels
     * a layout's timers before drawing it again.
     */
    private final Map<View, List<CountDownTimer>> bannerTimers = new LinkedHashMap<>();

    /**
     * Cancels and forgets all countdowns of one layout; a layout without timers is left alone.
     */
    private void cancelBannerTimers(View layout) {
        List<CountDownTimer> timers = bannerTimers.remove(layout);
        if (timers != null) {
            for (CountDownTimer timer : timers) {
                timer.cancel();
            }
        }
    }

    /**
     * Records a started countdown under its layout, creating that layout's list on first use.
     */
    private void trackBannerTimer(View layout, CountDownTimer timer) {
        List<CountDownTimer> timers = bannerTimers.get(layout);
        if (timers == null) {
            timers = new ArrayList<>();
            bannerTimers.put(layout, timers);
        }
        timers.add(timer);
    }

    @Override
    public void onDestroy() {
        // Stops both local broadcast receivers; failures are ignored.
        try {
            AnalyticsLogger.log(logTag + "onDestroy");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(initUpdateReceiver);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(apiCallReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    //endregion


    //region Handle Responses

    private void handleLayoutProductsResponse(Message msg) {
        // Handles service request 59 replies for Limespot rows. Only the types "NewArrival",
        // "YouMayLike" and "Popular", read from the R.string.type key, update the row; any type
        // still runs the empty-rows check, and any exception ends the handler silently.
        try {
            Bundle data = msg.getData();
            boolean requestSuccess = data.getBoolean("REQUEST_STATUS");
            String tag = data.getString(getString(R.string.type));
            switch (tag) {
                case "NewArrival":
                case "YouMayLike":
                case "Popular":
                    final LayoutModel model = data.getParcelable("layout_model");
                    // The holder is found by the row position the model carried into the request.
                    final BannerAdapter.CollectionProductHolder holder =
                            bannerAdapters.get(String.valueOf(model.getPosition()));
                    // On success the adapter gets the model's products and metafields are loaded
                    // when identifiers exist; an empty product list hides the row as a failure.
                    if (requestSuccess) {
                        AnalyticsLogger.log(logTag + "_handleProductResponse");
                        DebugLogger.log(logTag, "Name : " + model.getName());
                        DebugLogger.log(logTag, "Size : " + model.getProductModel().size());
                        holder.adapter.setProducts(model);
                        holder.adapter.notifyDataSetChanged();
                        if (model.getProductModel() != null && model.getProductModel().size() > 0) {
                            holder.progressBar.setVisibility(View.GONE);
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                appConfig.loadMetafields(activity.getApplicationContext(), model.getProductModel(), null, true, false, metafieldIdentifiers, new OnTaskCompleteListener() {
                                    @Override
                                    public void onTaskCompleted(Object result) {
                                        if (holder.adapter != null) {
                                            holder.adapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object error) {
                                    }
                                });
                            }
                        } else {
                            if (model.getPosition() == nextFailedPosition) {
                                nextFailedPosition++;
                            }
                            holder.contentLayout.setVisibility(View.GONE);
                        }
                        // Only is_request_sent is cleared on success, keeping is_api_request_sent
                        // so the row is not requested again on rebind unless cache is disabled.
                        model.setIs_request_sent(false);
                    } else {
                        // On failure both flags are cleared so the next bind asks again.
                        model.setIs_request_sent(false);
                        model.setIs_api_request_sent(false);
                        if (model.getPosition() == nextFailedPosition) {
                            nextFailedPosition++;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                    break;
            }
            // Every reply re-checks whether all rows are empty.
            cacheIfAllEmpty(true);
        } catch (Exception e) {
        }
    }

    /**
     * Handles replies to service requests 55 and 56, ignoring them once detached; it follows the
     * same success and failure rules as the Limespot handler, without the metafield load, and
     * reports exceptions.
     */
    private void handleProductListResponse(Message msg) {
        DebugLogger.log(logTag, "_handleProductResponse");
        if (isAdded()) {
            try {
                Bundle data = msg.getData();
                final LayoutModel model = data.getParcelable("layout_model");
                // The holder is looked up by the position stored in the returned model.
                final BannerAdapter.CollectionProductHolder holder = bannerAdapters.get(String.valueOf(model.getPosition()));
                boolean requestSuccess = data.getBoolean("REQUEST_STATUS");
                DebugLogger.log(logTag, "didReceiveProductList : " + requestSuccess);
                if (requestSuccess) {
                    AnalyticsLogger.log(logTag + "_handleProductResponse");
                    DebugLogger.log(logTag, "Name : " + model.getName());
                    DebugLogger.log(logTag, "Size : " + model.getProductModel().size());
                    holder.adapter.setProducts(model);
                    holder.adapter.notifyDataSetChanged();
                    if (model.getProductModel() != null && model.getProductModel().size() > 0) {
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        if (model.getPosition() == nextFailedPosition) {
                            nextFailedPosition++;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                    // Success keeps is_api_request_sent set, so cached rows are not requested
                    // again.
                    model.setIs_request_sent(false);
                } else {
                    model.setIs_request_sent(false);
                    model.setIs_api_request_sent(false);
                    if (model.getPosition() == nextFailedPosition) {
                        nextFailedPosition++;
                    }
                    holder.contentLayout.setVisibility(View.GONE);
                }
                cacheIfAllEmpty(true);
            } catch (Exception e) {
                new ErrorReportTask(activity, e, ErrorConstants.errorCategory, ErrorConstants.errorCode, getClass().getSimpleName()).execute();
            }
        }
    }
    /**
     * Reviews configuration from handleConfig; while set, each product cell applies it to its
     * wishlist and cart views.
     */
    private JSONObject configJson;

    // clears the cached home arrangement when no layout has content to show
    private void cacheIfAllEmpty(boolean hasProductDetails){

        // Counts rows with nothing to show: search bars always; banner-like rows and other rows
        // with limit 0; and, only when hasProductDetails is true, product rows with no request
        // pending and an empty or missing product list. When every row counts, including when the
        // list is empty, the cached arrangement is cleared and the error view shown.
        if(layoutModels!=null){
            int count = 0;
            int size = layoutModels.size();
            for(int i=0; i<size; i++){
                boolean countIt = false;
                LayoutModel model = layoutModels.get(i);
                // Example: a search bar, a banner with limit 0 and a collection whose reply was
                // empty make a count of 3 of 3, so the cache is cleared.
                if(model.getType().equalsIgnoreCase("HOME_DUMMY_SEARCH_BAR")) {
                    countIt = true;
                }else if(model.getType().equalsIgnoreCase("card_banner") ||  model.getType().equalsIgnoreCase("banner")
                        || model.getType().equalsIgnoreCase("promo")  || model.getType().equalsIgnoreCase("announcement_promo")
                        || model.getType().equalsIgnoreCase("staggered") || model.getType().equalsIgnoreCase("dynamic_shelf") || model.getType().equalsIgnoreCase("banner_dynamic_shelf")) {
                    //banner layouts count as empty only when their limit is zero
                    if (model.getLimit() == 0) {
                        countIt = true;
                    }
                }else if(model.getLimit()==0){
                    countIt = true;
                }else{
                    // The null check and the request flag are ordered so that a missing product
                    // list is only read after confirming a request is pending, which skips the
                    // size call.
                    if(hasProductDetails){
                        if(model.getProductModel()!=null ||model.isIs_request_sent()){
                            if(!model.isIs_request_sent() && model.getProductModel().size()==0){
                                countIt = true;
                            }
                        }else if(!model.isIs_request_sent()){
                            countIt = true;
                        }
                    }
                }

                if(countIt){
                    count++;
                }

            }
            // The cache key is "home_arrangement" followed by appFeatureId, so each feature
            // instance has its own cached arrangement.
            if(count==size){
                updateCache("caching", "home_arrangement"+appFeatureId, "");
                populateRecyclerView(null);
            }
        }
    }

    /**
     * populate recycler-view with layoutModels
     *
     * @param arrayList layoutModels coming from API
     */
    private void populateRecyclerView(ArrayList<LayoutModel> arrayList) {

        // A null argument keeps the current rows and shows the error view; an empty list replaces
        // the rows and also shows the error view. Only a non-empty list is drawn, with every row
        // rebound.
        if (arrayList != null) {
            layoutModels = arrayList;
        }

        if (arrayList != null && arrayList.size() > 0) {
            // notifyDataSetChanged rebinds every row, so product rows ask for data again where
            // their flags allow.
            adapter2.notifyDataSetChanged();

            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            AnalyticsLogger.log(logTag + "populateRecyclerView-arrayList-size-0");

            recyclerView.setVisibility(View.GONE);
            // The error text depends on whether a connection exists.
            if (networkUtil.isConnected()) {
                showError(getString(R.string.error_msg));
            } else {
                showError(getString(R.string.check_internet));
            }
        }
    }

    /**
     * Handles wishlist replies (message 10): on success, a toast is shown only when the tap did
     * not show one already, then the changed product cell is redrawn using the row and product
     * positions from the reply.
     */
    private void handleWishlistResponse(Message message) {
        try {
            final Bundle resultBundle = message.getData();
            boolean status = resultBundle.getBoolean("REQUEST_STATUS");

            if (status) {

                // An ID other than -1 shows the remove message, -1 the adding message.
                if (!isInitialized) {
                    int id = resultBundle.getInt("ID");
                    if (id != -1) {
                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                    } else {
                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                    }
                    isInitialized = false;
                }

                int adapterPosition = resultBundle.getInt("adapter_position");
                int productPosition = resultBundle.getInt("product_position");
                bannerAdapters.get(String.valueOf(adapterPosition)).adapter
                        .notifyItemChanged(productPosition);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            new ErrorReportTask(activity, exception,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SOURCE,
                    getClass().getSimpleName())
                    .execute();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Offline with any data_source_api row the error view replaces the list; otherwise every
        // row is rebound so cart and wishlist states are redrawn.
        if(isDataSourceUnavailable()){
            populateRecyclerView(null);
        }else {
            adapter2.notifyDataSetChanged();
        }
    }


    /**
     * Sends a request to the service through the host BaseActivity with the fragment's Messenger
     * as reply target; the id also picks the log label. Nothing is sent once the fragment is
     * detached, and the host must be a BaseActivity.
     */
    public void sendRequest2(int requestID, Bundle bundle) {

        // Only request 2 is dropped while a request is pending; every other id is always sent.
        if (requestID == 2) {
            if (isRequestPending) {
                return;
            }
        }

        String logText = "";
        switch (requestID) {
            case 11:
                logText = "sendRequest : " + "MORE_PAGE_INFO_REQUEST";
                break;
            case 38:
                logText = "sendRequest : " + "MORE_PAGE_MORE_REQUEST";
                break;
            case 29:
                logText = "sendRequest : " + "PRODUCT_TITLE_REQUEST";
                break;
            case 2:
                logText = "sendRequest : " + "TOP_BANNER_DATA";
                break;
            case 10:
                logText = "sendRequest : " + "WISHLIST_REQUEST";
                break;
            case 18:
                logText = "sendRequest : " + "HOME_FEATURED_PRODUCT_REQUEST";
                break;
            default:
                logText = "sendRequest : " + "NOT FOUND";
                break;
        }

        DebugLogger.log(logTag, logText);

        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendServiceMessage(requestID,
                    bundle, messenger);
        }
    }

    /**
     * Passes cart replies (message 9) to onRequestResult, ignoring any exception.
     */
    private void handleLimespotResponse(Message msg) {
        try {
            onRequestResult(msg.getData());
        } catch (Exception ignored) {

        }
    }

    /**
     * Handles cart replies: closes both dialogs, then by TAG "add", "update" or "delete" (string
     * resources, without case) refreshes the host and redraws the changed product cell; add also
     * shows any message under the add key, update shows its message only on failure. Missing
     * positions read as 0 from the bundle, and exceptions close the dialogs and are reported.
     */
    public void onRequestResult(Bundle bundle) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            boolean request_ststatus = bundle.getBoolean("REQUEST_STATUS");
            // A reply without TAG is ignored after the dialogs close.
            if (!bundle.containsKey("TAG")) {
                return;
            }
            String tag = bundle.getString("TAG");
            if (tag.equalsIgnoreCase(getString(R.string.add))) {
                if (request_ststatus == true) {

                    // call refresh adapter
                    try{
                        dataHelper.onRefresh();
                        // A missing row holder throws here; in the add branch that is caught
                        // locally so the message below is still shown.
                        bannerAdapters.get(String.valueOf(bundle.getInt("adapter_position"))).adapter
                                .notifyItemChanged(bundle.getInt("product_position"));

                    }catch (Exception ignored){

                    }

                }
                if (bundle.containsKey(getString(R.string.add))) {
                    showMessage(bundle.getString(getString(R.string.add)));
                }

                if (bundle.containsKey("REQUEST_STATUS")) {
                    bundle.getBoolean("REQUEST_STATUS");

                }

            } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                // For updates, the row lookup is not guarded locally, so a missing holder falls to
                // the outer catch, which closes dialogs and reports it.
                if (request_ststatus == true) {

                    // call refresh adapter
                    dataHelper.onRefresh();
                    bannerAdapters.get(String.valueOf(bundle.getInt("adapter_position"))).adapter
                            .notifyItemChanged(bundle.getInt("product_position"));

                } else {
                    // show error
                    if (bundle.containsKey(getString(R.string.tag_update))) {
                        showMessage(bundle.getString(getString(R.string.tag_update)));
                    }

                }
            } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                if (request_ststatus == true) {

                    // call refresh adapter
                    dataHelper.onRefresh();
                    bannerAdapters.get(String.valueOf(bundle.getInt("adapter_position"))).adapter
                            .notifyItemChanged(bundle.getInt("product_position"));

                }
            }

        } catch (Exception e) {
            dismissDialogs();
            new ErrorReportTask(activity, e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SOURCE,
                    getClass().getSimpleName())
                    .execute();
        }


    }


    /**
     * Opens the barcode scanner when the scanner preference is on and camera access counts as
     * allowed, otherwise the search container of MainActivityContainer.
     */
    private void openSearch() {

        boolean barcode = preferences.getBoolean(getString(R.string.barcode_scanner), false);

        // layoutName is read from the search integration preference but not used further.
        String layoutName = preferences.getString(getString(R.string.integrations)+getString(R.string.search)+"layout_id","");


        if (barcode) {


            int permissionCheck = androidx.core.content.PermissionChecker.checkSelfPermission(activity,
                    Manifest.permission.CAMERA);

            // The stored camera flag is brought in line with the real permission only when it
            // exists: stored false but granted becomes true, stored true but denied becomes false.
            // With no stored flag the default true opens the scanner.
            if (preferences.contains(getString(R.string.has_camera_permission))) {

                if (!preferences.getBoolean(getString(R.string.has_camera_permission), true) && permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    savePreference(getString(R.string.has_camera_permission), true);
                } else if (preferences.getBoolean(getString(R.string.has_camera_permission), true) && permissionCheck == PackageManager.PERMISSION_DENIED) {
                    savePreference(getString(R.string.has_camera_permission), false);
                }

            }


            boolean hasCameraPermission = preferences.getBoolean(getString(R.string.has_camera_permission), true);

            if (hasCameraPermission) {

                Intent i = new Intent(activity, BarcodeCaptureActivity.class);
                i.putExtra("AutoFocus", true);
                i.putExtra("UseFlash", false);
                startActivity(i);
            } else {
                // The fallback opens the search container when the stored flag says camera access
                // is off.
                try {
                    JSONObject feature_details = new JSONObject();
                    feature_details.put("container_id", "CONTAINER_SEARCH");
                    feature_details.put("feature_name",
                            getString(R.string.search));
                    Intent i = new Intent(activity, MainActivityContainer.class);
                    i.putExtra("feature_details", feature_details.toString());
                    startActivity(i);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception ignored) {

                }
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            }
        } else {

            try {
                    JSONObject feature_details = new JSONObject();
                    feature_details.put("container_id", "CONTAINER_SEARCH");
                    feature_details.put("feature_name",
                            getString(R.string.search));
                Intent i = new Intent(activity, MainActivityContainer.class);
                i.putExtra("feature_details", feature_details.toString());
                startActivity(i);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception ignored) {

            }
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }

    }


    /**
     * Copies the show_video preference into isRefreshing.
     */
    private void loadShowVideoSetting() {

        isRefreshing = preferences.getBoolean(getString(R.string.show_video), false);


    }


    /**
     * Fetches the "home_page" configuration with the given params on an IO thread and handles it
     * on the main thread: handleConfig sets the title, search bar, layout rows, pending updates
     * and review metafields; onError shows the error view.
     */
    private void fetchHomeConfig(JSONObject params) {

        new GetConfigHandler(activity.getApplicationContext(), "home_page", params)
                .sendRequest()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object data) {
                        handleConfig((ConfigModel) data);

                    }

                    /**
                     * handle API response from config
                     *
                     * @param configModel configModel
                     */
                    public void handleConfig(ConfigModel configModel) {

                        try {
                            // A fragment that was detached while the request ran ignores the
                            // result.
                            if (!isAdded()) {
                                return;
                            }

                            JSONObject appFeatureJson;

                            // Without a direct launch the toolbar title comes from feature "24";
                            // any exception here ends handleConfig through its catch and skips the
                            // rows below.
                            if (!directLaunch) {
                                //get config, title config,
                                appFeatureJson = utility.getFeature("24");
                                ((BaseActivity) activity).setToolbarTitle(appFeatureJson.getString("feature_name"));
                            }

                            // Search on top shows the bar 200 ms later through showSearchBar;
                            // otherwise it is hidden.
                            if (AppConfigHolder.appConfig.getMenuThemeModel() !=
                                    null &&
                                    AppConfigHolder.appConfig.getMenuThemeModel().isShow_search_on_top()) {
                                searchBar.postDelayed(this::showSearchBar, 200);

                            } else {
                                searchBar.setVisibility(View.GONE);
                            }

                            JSONObject response = null;
                            // object4 carries the response flags; only a JSONObject is read.
                            if (configModel.object4 != null && configModel.object4 instanceof JSONObject) {
                                response = (JSONObject) configModel.object4;

                                if(!response.isNull("tap_to_refresh")){
                                    hasBanners = response.getBoolean("tap_to_refresh");
                                }

                            }

                            // Both branches draw object1 and run the empty check without product
                            // details; the hasBanners branch first keeps object3 as pending
                            // layouts when new updates are reported.
                            if (hasBanners) {
                                if(response != null) {
                                    if (!response.isNull("is_new_updates_available")) {
                                        hasNewUpdates = response.getBoolean("is_new_updates_available");

                                        if (hasNewUpdates && configModel.object3 != null) {
                                            pendingLayouts = (ArrayList<LayoutModel>) configModel.object3;
                                        }
                                    }
                                }


                                if (configModel.object1 != null) {
                                    ArrayList<LayoutModel> layoutModels = (ArrayList<LayoutModel>) configModel.object1;
                                    populateRecyclerView(layoutModels);
                                    cacheIfAllEmpty(false);
                                }


                            }
                            else {
                                if (configModel.object1 != null) {
                                    ArrayList<LayoutModel> layoutModels = (ArrayList<LayoutModel>) configModel.object1;
                                    populateRecyclerView(layoutModels);
                                    cacheIfAllEmpty(false);
                                }
                            }


                            // object2 carries metafield data; its "reviews" object becomes
                            // configJson and its metafield identifiers. A value from an earlier
                            // response is kept when this one has no reviews.
                            if (configModel.object2 != null) {
                                //reviews
                                try {
                                    JSONObject metaFieldData = (JSONObject) configModel.object2;

                                    if (!metaFieldData.isNull("reviews")) {
                                        configJson = metaFieldData.getJSONObject("reviews");
                                    }

                                    if (configJson != null) {
                                        ArrayList<JSONObject> configList = new ArrayList<>();
                                        configList.add(configJson);
                                        metafieldIdentifiers =
                                                ShareHelper.getMetafieldIdentifiers(configList);
                                    }
                                } catch (Exception ignored) {

                                }
                            }

                            // The updates banner is brought to the front so it is not hidden by
                            // the list.
                            if(hasNewUpdates){
                                updatesAvailableText.setVisibility(View.VISIBLE);
                                updatesAvailableText.bringToFront();
                            }

                            // Offline with data_source_api rows, the error view replaces what was
                            // just drawn.
                            if(isDataSourceUnavailable()){
                                populateRecyclerView(null);
                            }



                        } catch (Exception ignored) {

                        }

                    }

                    // Shows the search bar in the theme color in front of the list and opens
                    // search on tap.
                    private void showSearchBar() {
                        searchBar.setVisibility(View.VISIBLE);
                        searchBar.setBackgroundColor(utility.getThemeColor());
                        searchBar.bringToFront();

                        searchBar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSearch();

                            }
                        });


                    }

                    @Override
                    public void onError(Throwable throwable) {

                        // The error view with its retry button, in place of the list.
                        if (isAdded()) {
                            populateRecyclerView(null);
                        }
                        // The same condition as in onCreateView, with the grouping written out:
                        // search on top, or menu type "7".
                        if ((AppConfigHolder.appConfig.getMenuThemeModel() !=
                                null &&
                                AppConfigHolder.appConfig.getMenuThemeModel().isShow_search_on_top()) ||
                                (!TextUtils.isEmpty(AppConfigHolder.appConfig.getMenu_type()) &&
                                        AppConfigHolder.appConfig.getMenu_type().equalsIgnoreCase("7"))) {
                            searchBar.setVisibility(View.VISIBLE);
                            searchBar.setBackgroundColor(utility.getThemeColor());
                            searchBar.bringToFront();
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * used for product image sticker: shows the first enabled sticker whose conditions
     * match the given variant and product
     */
    public void applyProductSticker(final LinearLayout rlImageStickerContainer,
                                    final ImageView sticker, final TextView textSticker,
                                    Variant productVariant, final ProductModel product,
                                    ImageView ivAddedToWishlist,
                                    final DotProgressBar progressBar) {

        try {
            // Stickers come as a JSON array stored in the "product_image_sticker" preference; an
            // empty value shows nothing and any parse error is ignored.
            String stickerArrayString =
                    preferences.getString("product_image_sticker",
                            "");

            if (!TextUtils.isEmpty(stickerArrayString)) {
                final JSONArray stickerArray = new JSONArray(stickerArrayString);

                final int count = stickerArray.length();
                // Stickers are tried in order and the first enabled one whose conditions hold is
                // shown, ending the loop. A sticker whose conditions fail hides the container but
                // the loop goes on, so a later one may still show it again.
                for (int i = 0; i < count; i++) {

                    //loop each stickers and find the first sticker for which conditions are true
                    JSONObject stickerObj = stickerArray.getJSONObject(i);
                    // Stickers without "show", disabled, without conditions or with an empty
                    // condition list are skipped and leave the container as it was.
                    if (stickerObj.has("show")) {
                        boolean isEnabled = stickerObj.getBoolean("show");
                        if (isEnabled) {

                            if (!stickerObj.isNull("conditions")) {

                                Boolean shouldShow = null;
                                JSONArray conditionArray = stickerObj.getJSONArray("conditions");
                                // Without a variant the conditions are never checked and the
                                // sticker is skipped.
                                if (conditionArray.length() > 0) {

                                    //if variant is not null then check for sticker condition match
                                    if (productVariant != null) {
                                        //sticker has conditions, now check for condition true or false
                                        ConfigModel configModel = new ConfigModel();
                                        // checkConditions receives the variant as object1 and the
                                        // product as object2.
                                        configModel.object1 = productVariant;
                                        configModel.object2 = product;

                                        shouldShow = adapter.checkConditions(conditionArray,
                                                configModel);
                                        // Unboxing shouldShow throws if checkConditions returns
                                        // null; that is caught by the outer catch and ends the
                                        // loop.
                                        if (shouldShow) {
                                            //that is condition is true, then show sticker
                                            rlImageStickerContainer.setVisibility(View.VISIBLE);
                                            textSticker.setVisibility(View.GONE);

                                            rlImageStickerContainer.bringToFront();
                                            String stickerType = "";
                                            // Image stickers load their url with the progress bar
                                            // shown; the image becomes visible only after a
                                            // successful load while still added.
                                            if (stickerObj.has("type")) {
                                                //check for type value
                                                stickerType =
                                                        stickerObj.getString("type");

                                                if (!TextUtils.isEmpty(stickerType) && stickerType.equalsIgnoreCase("image")) {
                                                    //image sticker case, load image
                                                    String url =
                                                            stickerObj.getString("url");
                                                    ImageView imgSticker = sticker;
                                                    if (!TextUtils.isEmpty(url)) {
                                                        progressBar.setVisibility(View.VISIBLE);
                                                        ImageLoader.with(activity).load(url)
                                                                .into(imgSticker,
                                                                        new com.squareup.picasso.Callback() {
                                                                            @Override
                                                                            public void onSuccess() {

                                                                                //make sticker visible
                                                                                if (isAdded()) {
                                                                                    imgSticker.setVisibility(View.VISIBLE);
                                                                                    progressBar.setVisibility(View.GONE);
                                                                                }

                                                                            }

                                                                            @Override
                                                                            public void onError() {
                                                                                if (isAdded()) {
                                                                                    progressBar.setVisibility(View.GONE);
                                                                                }

                                                                            }
                                                                        });

                                                    }
                                                }

                                            }


                                            //apply sticker's position
                                            if (stickerObj.has("position")) {
                                                // The position string places the container through
                                                // ShareHelper.setStickerPosition, relative to
                                                // ivAddedToWishlist.
                                                try {
                                                    String position = stickerObj.getString("position");

                                                    ShareHelper.setStickerPosition(rlImageStickerContainer,
                                                            position,
                                                            ivAddedToWishlist);
                                                } catch (Exception ignored) {

                                                }
                                            }

                                            try {
                                                if (stickerObj.has("image_layout")) {
                                                    JSONObject imageLayout =
                                                            stickerObj.getJSONObject("image_layout");

                                                    // Sizes are relative to the layout width of
                                                    // ivAddedToWishlist: with width 300, a
                                                    // width_multiplier of 0.3 gives 90 and a
                                                    // height_multiplier of 0.2 gives 60.
                                                    double imageWidth = ivAddedToWishlist.getLayoutParams().width;
                                                    /*get image height/width multiplier if present
                                                     * and set sticker sizes relative to the image width*/
                                                    if (imageLayout.has("width_multiplier")) {
                                                        int width = (int) (imageLayout.getDouble("width_multiplier") * imageWidth);
                                                        sticker.getLayoutParams().width = width;

                                                    }

                                                    if (imageLayout.has("height_multiplier")) {
                                                        int height = (int) (imageWidth * imageLayout.getDouble("height_multiplier"));
                                                        sticker.getLayoutParams().height = height;
                                                    }

                                                }

                                            } catch (Exception e) {
                                                DebugLogger.log("error", e.getMessage());
                                            }


                                            // The first sticker shown ends the search.
                                            break;
                                        } else {

                                            //sticker condition failed, hide sticker container
                                            rlImageStickerContainer.setVisibility(View.GONE);

                                        }


                                    }
                                }


                            }


                        }
                    }

                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills a "banner_grid" row with a two-column grid of square banner cells; any exception hides
     * the container and is reported.
     */
    private void populateBannerGrid(BannerAdapter.BannerHolder2 holder, LayoutModel layout){
        try {
            ArrayList<BannerModel> bannerList = layout.getList();
            int size = bannerList.size();

            // The list cut to getLimit() only decides whether anything is drawn; BannerGridAdapter
            // reads the list from the layout itself.
            if (size > layout.getLimit()) {
                ArrayList<BannerModel> newList = new ArrayList<>();
                for (int i=0; i< layout.getLimit(); i++){
                    newList.add(bannerList.get(i));
                }
                bannerList = newList;
                size = bannerList.size();
            }

            // With no banners left nothing changes, not even the old views.
            if (size > 0) {
                holder.collectionsLayout.removeAllViews();

                View viewRecyclerview = getLayoutInflater().inflate(R.layout.recyclerview, null);

                RecyclerView recyclerViewProduct = viewRecyclerview.findViewById(R.id.product_recyclerview);
                recyclerViewProduct.setLayoutManager(new PAGridLayoutManager(activity, 2));
                recyclerViewProduct.setHasFixedSize(true);

                recyclerViewProduct.setAdapter(new BannerGridAdapter(layout));

                holder.collectionsLayout.addView(viewRecyclerview);

            }
        } catch (Exception exception) {
            holder.collectionsLayout.setVisibility(View.GONE);
            new ErrorReportTask(activity, exception,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SOURCE,
                    getClass().getSimpleName())
                    .execute();
        }
    }

    /**
     * Request codes for the login and register screens opened from the web page bridge.
     */
    private static final int ORDER_FLOW_LOGIN_REDIRECT = 201;
    private static final int REGISTER_REDIRECT = 202;
    /**
     * Third AppConfig reference, used by the bridge and price fetches.
     */
    private AppConfig appUtility = AppConfig.getInstance();

    boolean isLoading = false;
    public boolean needsRefresh = false;
    public boolean isDataLoaded = false;
    int currentPage = 0;

    /**
     * Loads the layout of a "data_source_api" row and puts it in place of the row at the given position.
     */
    private void loadDataSourceLayout(String dataSource, final int position, final BannerAdapter.BannerHolder2 holder) {
        // Replaces a "data_source_api" row with the layout its url returns: the fetched JSON
        // becomes a LayoutModel at the same position, or the row is removed when parsing yields
        // nothing or fails. Without a url or a connection the row is removed at once; an empty
        // response changes nothing.
        if (!TextUtils.isEmpty(dataSource) && networkUtil.isConnected()) {
            holder.collectionsLayout.setVisibility(View.VISIBLE);
            new DataSourceApi().fetch(dataSource).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    // The container shown while loading is hidden again before the row is
                    // replaced.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            holder.collectionsLayout.setVisibility(View.GONE);
                            JSONObject responseJson = new JSONObject(response);
                            DynamicLayoutUtility layoutUtility = DynamicLayoutUtility.getInstance();
                            LayoutDataHelper layoutDataHelper = new LayoutDataHelper(activity.getApplicationContext());
                            LayoutModel model = new LayoutModel();
                            model.setPosition(position);
                            // The new model keeps this row's position so it binds where the old
                            // row was.
                            LayoutModel homeLayoutModel = layoutUtility.getHomeLayoutModel(activity, model, responseJson,
                                    layoutDataHelper);
                            // The old entry is removed and the new one inserted at the same index,
                            // so later rows keep their positions.
                            if (homeLayoutModel != null) {
                                layoutModels.remove(position);
                                if (!TextUtils.isEmpty(AppConfigHolder.appConfig.getMenu_type())
                                        && AppConfigHolder.appConfig.getMenu_type().equalsIgnoreCase("7")) {
                                    layoutModels.add(position, homeLayoutModel);
                                } else {
                                    layoutModels.add(position, homeLayoutModel);
                                }
                            } else {
                                // A response that maps to no layout removes the row, shifting
                                // later rows up by one.
                                layoutModels.remove(position);
                            }
                            adapter2.notifyDataSetChanged();
                        } catch (Exception e) {
                            layoutModels.remove(position);
                            adapter2.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // On error the row is removed only while the fragment is still added.
                    if (HomeFragment.this.isAdded()) {
                        try {
                            layoutModels.remove(position);
                            adapter2.notifyDataSetChanged();
                            holder.collectionsLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                }
            });
        } else {
            // Offline or without a url the row disappears during binding; the full notify redraws
            // the shifted rows.
            try {
                layoutModels.remove(position);
                adapter2.notifyDataSetChanged();
                holder.collectionsLayout.removeAllViews();
                holder.collectionsLayout.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * True when there is no connection and at least one row needs data from the API.
     */
    private boolean isDataSourceUnavailable() {
        if (!networkUtil.isConnected() && layoutModels != null && layoutModels.size() > 0) {
            for (int i = 0; i < layoutModels.size(); i++) {
                if (layoutModels.get(i).getType().equalsIgnoreCase("data_source_api")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fetches current prices for the given products, then redraws the adapter when one is given
     * with refreshAdapter true, or writes the first product's first variant's original and current
     * price into the two text views. It returns the adapter's list right away, before the fetch
     * finishes.
     */
    private ArrayList<ProductModel> loadProductPrices(ArrayList<ProductModel> products, final ProductGridAdapter gridAdapter,
            final boolean refreshAdapter, final TextView priceView, final TextView originalPriceView) {
        appUtility.fetchProducts(activity.getApplicationContext(), products, "", null, true, true, new OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object o) {
                if (gridAdapter != null && refreshAdapter) {
                    gridAdapter.notifyDataSetChanged();
                } else {
                    ArrayList result = (ArrayList) o;
                    originalPriceView.setText(priceFormatter.formatPrice(String.valueOf(
                            ((Variant) ((ProductModel) result.get(0)).getVariantList().get(0)).getOriginal_price())));
                    priceView.setText(priceFormatter.formatPrice(String.valueOf(
                            ((Variant) ((ProductModel) result.get(0)).getVariantList().get(0)).getPrice())));
                }
            }

            @Override
            public void onTaskFailed(Object o) {
            }
        });
        return gridAdapter.products;
    }

    /**
     * Two-column grid of square banner cells, each half the screen wide, with an optional title;
     * taps go to handleBannerClick with the tag_grid_banner source.
     */
    private class BannerGridAdapter extends RecyclerView.Adapter<BannerGridAdapter.BannerPagerViewHolder> {
        private LayoutModel layout;
        private ArrayList<BannerModel> banners;

        /**
         * The banner list is taken from the layout as is; a null list makes getItemCount throw.
         */
        public BannerGridAdapter(LayoutModel layoutModel) {
            this.banners = layoutModel.getList();
            this.layout = layoutModel;
        }

        @Override
        public BannerPagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public BannerPagerViewHolder createItemView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_pager_grid_item, null);
            BannerPagerViewHolder viewHolder = new BannerPagerViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BannerPagerViewHolder holder, int position) {
            bindItemView(holder, position);
        }

        public void bindItemView(final BannerPagerViewHolder holder, final int position) {
            final BannerModel model = this.banners.get(position);

            // The title shows only when the layout enables titles and the banner has a name.
            if (layout.isDisplay_title() && !TextUtils.isEmpty(model.getBanner_name())) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(model.getBanner_name());
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getBanner_url())) {
                // Without resizing, Picasso loads the full image into the fixed-size cell; a
                // failure while added shows the no-image drawable.
                imageLoader.load(model.getBanner_url()).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (!HomeFragment.this.isAdded()) {
                            return;
                        }
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setImageResource(R.drawable.icon_product_no_image);
                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            // The reported position is the cell's adapter position at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBannerClick(getString(R.string.tag_grid_banner), model, position);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        public class BannerPagerViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView titleView;
            private DotProgressBar progressBar;
            private RelativeLayout container;

            public BannerPagerViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.pager_item_imageView);
                titleView = view.findViewById(R.id.pager_item_textView);
                progressBar = view.findViewById(R.id.pager_item_progressBar);
                container = view.findViewById(R.id.layout_item_progressBar);
                // Cell container and image are both set to half the screen width square.
                container.getLayoutParams().height = priceFormatter.getScreenWidth() / 2;
                container.getLayoutParams().width = priceFormatter.getScreenWidth() / 2;
                imageView.getLayoutParams().height = priceFormatter.getScreenWidth() / 2;
                imageView.getLayoutParams().width = priceFormatter.getScreenWidth() / 2;
            }

        }
    }

    /**
     * Horizontal list of card banners of one fixed size; the "rounded" style rounds the card
     * corners by top_margin_10.
     */
    private class BannerListAdapter extends RecyclerView.Adapter<BannerListAdapter.CardBannerViewHolder> {
        private ArrayList<BannerModel> banners;
        private String style;
        int itemHeight, itemWidth;

        /**
         * itemHeight and itemWidth are pixel sizes computed by bindSliderLayout from the card
         * ratio.
         */
        public BannerListAdapter(ArrayList<BannerModel> banners, String style, int itemHeight, int itemWidth) {
            this.banners = banners;
            this.style = style;
            this.itemHeight = itemHeight;
            this.itemWidth = itemWidth;
        }

        @Override
        public CardBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardView(parent, viewType);
        }

        public CardBannerViewHolder createCardView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_banner_image, null);
            CardBannerViewHolder viewHolder = new CardBannerViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CardBannerViewHolder holder, int position) {
            bindCardItem(holder, position);
        }

        public void bindCardItem(final CardBannerViewHolder holder, final int position) {
            final BannerModel model = this.banners.get(position);

            if (!TextUtils.isEmpty(model.getBanner_url())) {
                // Images are resized to exactly the card size, so pictures of another ratio are
                // stretched.
                imageLoader.load(model.getBanner_url()).resize(itemWidth, itemHeight).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (!HomeFragment.this.isAdded()) {
                            return;
                        }
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setImageResource(R.drawable.icon_product_no_image);
                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBannerClick(getString(R.string.tag_type_card_banner), model, position);
                }
            });

        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        /**
         * Card views are sized and styled once when created, since every card in the list shares
         * the same size and style.
         */
        public class CardBannerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            private DotProgressBar progressBar;
            private CardView cardView;

            public CardBannerViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imgView_selected_category);
                progressBar = view.findViewById(R.id.products_progressbar);
                cardView = view.findViewById(R.id.cardView_product);

                if (!TextUtils.isEmpty(style) && style.equalsIgnoreCase("rounded")) {
                    float radius = getResources().getDimensionPixelSize(R.dimen.top_margin_10);
                    cardView.setRadius(radius);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setCornerRadius(radius);
                    imageView.setBackground(gradientDrawable);
                }
                // The progress bar takes the card width so it stays centered over the image.
                progressBar.getLayoutParams().width = itemWidth;
                imageView.getLayoutParams().width = itemWidth;
                imageView.getLayoutParams().height = itemHeight;
            }

        }

    }

    /**
     * Product cells of one home row. The item count is the row limit plus columnCount; with
     * columnCount 1 the cell at position limit is a footer that opens the full list. Example:
     * limit 6 and a footer gives 7 items, products at 0 to 5 and the footer at 6.
     */
    public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The row's products; replaced by setProducts when a reply arrives, and updated in place
         * after the variant chooser fetches details.
         */
        private ArrayList<ProductModel> products;

        /**
         * likeBitmap marks products not in the wishlist; errorBitmap, the hover icon, marks
         * products that are in it.
         */
        private Bitmap likeBitmap = null, errorBitmap = null;
        private View.OnClickListener itemClickListener = null;
        /**
         * Add-to-cart listener for the row with showVariantText true, used by icon and button
         * actions.
         */
        private AddToCartClickListener addToCartListener = null;
        /**
         * Share Product click listener.
         */
        private ShareClickListener shareListener = null;
        /**
         * 1 when the row has a footer cell, 0 otherwise; added to the item count.
         */
        private int columnCount = 0;
        private LayoutModel layout;
        /**
         * Grid style from the product list configuration; "2" selects the second grid item layout
         * and corner placement of badges and actions.
         */
        private String gridLayoutId = "1";
        /**
         * JSON array of product actions from the product_actions_home preference; each entry has a
         * type, a layout id and optional position and theme.
         */
        private String actionsLabel;
        private boolean showPrice = true, showOriginalPrice = true, showDiscount = true;
        private String contentAlignment = "center";


        /**
         * Shares the product whose index is stored in the tapped view's tag; errors are reported.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    int index = (int) view.getTag();
                    ProductModel selectedProduct = products.get(index);
                    AnalyticsLogger.log(logTag + "product_action_LinearLayout-ShareProductClickListener-id-" + selectedProduct.getProduct_id());
                    ShareHelper.shareProduct(activity, selectedProduct,  getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorConstants.ERROR_SOURCE, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
                }

            }
        }
        /**
         * Wishlist listener bound to this row's position.
         */
        private WishListClickListener messageHandler = null;
        

        /**
         * Reads the products, decodes the wishlist icons, creates the listeners and loads the grid
         * and price settings from the product list configuration.
         */
        public ProductGridAdapter(LayoutModel lModel) {
            this.products = lModel.getProductModel();
            layout = lModel;
            likeBitmap = BitmapFactory.decodeResource(context.getResources(),
                   R.drawable.like_icon);
            errorBitmap = BitmapFactory.decodeResource(context.getResources(),
                   R.drawable.like_icon_hover);
            messageHandler = new WishListClickListener(lModel.getPosition());
            addToCartListener = new AddToCartClickListener(lModel, true);
            shareListener = new ShareClickListener();
            actionsLabel = preferences.getString(getString(R.string.product_actions_home), "");


            if(AppConfigHolder.productListConfig != null){
                // Rows with layout "2" skip the grid settings, keeping grid layout "1" and
                // centered content.
                if(!lModel.getLayout_id().equals("2")){
                if(AppConfigHolder.productListConfig.gridConfigJsonObject!= null && !AppConfigHolder.productListConfig.gridConfigJsonObject.isNull("layout_id")){
                    try{
                        gridLayoutId = AppConfigHolder.productListConfig.gridConfigJsonObject.getString("layout_id");
                    }catch (Exception e){}
                }

                if(AppConfigHolder.productListConfig.gridConfigJsonObject!= null && !AppConfigHolder.productListConfig.gridConfigJsonObject.isNull("content_alignment")){
                    try{
                        contentAlignment = AppConfigHolder.productListConfig.gridConfigJsonObject.getString("content_alignment");
                    }catch (Exception e){}
                }
                }

                // Discount, original price and price each default to shown unless the
                // configuration sets "show".
                if(AppConfigHolder.productListConfig.percentageConfigJsonObject != null &&
                        !AppConfigHolder.productListConfig.percentageConfigJsonObject.isNull("show")){
                    try{
                        showDiscount = AppConfigHolder.productListConfig.percentageConfigJsonObject.getBoolean("show");
                    }catch (Exception e){}
                }
                if(AppConfigHolder.productListConfig.originalPriceConfigJsonObject != null &&
                        !AppConfigHolder.productListConfig.originalPriceConfigJsonObject.isNull("show")){
                    try{
                        showOriginalPrice = AppConfigHolder.productListConfig.originalPriceConfigJsonObject.getBoolean("show");
                    }catch (Exception e){}
                }
                if(AppConfigHolder.productListConfig.priceConfigJsonObject!= null &&
                        !AppConfigHolder.productListConfig.priceConfigJsonObject.isNull("show")){
                    try{
                        showPrice = AppConfigHolder.productListConfig.priceConfigJsonObject.getBoolean("show");
                    }catch (Exception e){}
                }

                
            }

        }

        /**
         * Adds the footer column count to the basic constructor; onBindViewHolder passes 1 for
         * rows with a category model or of type limespot.
         */
        public ProductGridAdapter(LayoutModel lModel, int columns) {
            this(lModel);
            columnCount = columns;
        }

        /**
         * The cell at exactly getLimit() is the footer; a limit of 0 never has one.
         */
        public boolean isLimitPosition(int position){
            if(layout.getLimit() > 0 && position == layout.getLimit()){
                return true;
            }
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // 2 is the footer shown at the layout's limit, 1 a product item
            return (isLimitPosition(position) ? 2 : 1);
        }

        /**
         * Picks the item layout and image size from the row layout id and the image view type;
         * sizes stay MATCH_PARENT (-1) when no rule applies, and ProductGridHolder only applies
         * positive sizes. Unlisted view types return null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int itemWidth = FrameLayout.LayoutParams.MATCH_PARENT;
            int itemHeight = FrameLayout.LayoutParams.MATCH_PARENT;
            View view=null;

            switch (viewType){
                case 1:
                    switch (layout.getLayout_id()){

                        case "2":

                            // Layout "2" (list): "square" gives a product_listitem_width square,
                            // "vertical" that height with 1.5 times its width.
                            if(imageConfig != null){
                                switch (imageConfig.getImage_view_type()){
                                    case "square":
                                        itemHeight = (int)getResources().getDimension(R.dimen.product_listitem_width);
                                        view = LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.product_list_item_1, null);
                                        itemWidth = itemHeight;
                                        break;

                                    case "vertical":
                                        itemHeight = (int)getResources().getDimension(R.dimen.product_listitem_width);
                                        itemWidth = (int)(itemHeight * 1.5);
                                        view = LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.product_list_item_1, null);
                                        break;

                                     default:
                                         view = LayoutInflater.from(parent.getContext())
                                                 .inflate(R.layout.product_list_item, null);

                                }
                            }else{
                                view = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.product_list_item, null);
                            }

                            break;

                        // Layout "1": "square" gives height containerHeight minus the bottom
                        // margin and width that height minus 2.5 item margins; "vertical" uses 1.5
                        // times the height before subtracting. Example: height 500 and an 8 px
                        // margin give width 480 or 730.
                        case "1":
                            if(imageConfig!= null){
                                switch (imageConfig.getImage_view_type()){
                                    case "square":
                                        itemHeight = containerHeight - (int)context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                        itemWidth = itemHeight  - (int)(getResources().getDimension(R.dimen.item_margin) * 2.5) ;
                                        view = gridLayoutId.equals("2") ? LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.product_grid_item_2, null) :
                                                LayoutInflater.from(parent.getContext())
                                                        .inflate(R.layout.product_grid_item_1, null);
                                        break;

                                    case "vertical":
                                        itemHeight =  containerHeight - (int)context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                        itemWidth = (int)(itemHeight * 1.5)  - (int)(getResources().getDimension(R.dimen.item_margin) * 2.5) ;
                                        view = gridLayoutId.equals("2") ? LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.product_grid_item_2, null) :
                                                LayoutInflater.from(parent.getContext())
                                                        .inflate(R.layout.product_grid_item_1, null);
                                        break;

                                     default:
                                         view = gridLayoutId.equals("2") ? LayoutInflater.from(parent.getContext())
                                                 .inflate(R.layout.product_grid_item_2, null) :
                                                 LayoutInflater.from(parent.getContext())
                                                         .inflate(R.layout.product_grid_item, null);
                                }
                            }else{
                                view = gridLayoutId.equals("2") ? LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.product_grid_item_2, null) :
                                        LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.product_grid_item, null);
                            }
                            break;

                        // Horizontal layouts start from item_grid_original_height and take the
                        // width from the image type the same way as layout "1".
                        case "horizontal_grid":
                        case "horizontal_scroll":
                        case "horizontal_carousel":
                            itemHeight = (int)getResources().getDimension(R.dimen.item_grid_original_height);
                            if(imageConfig != null) {

                                switch (imageConfig.getImage_view_type()) {

                                    case "square":
                                        itemWidth = itemHeight  - (int)(context.getResources().getDimension(R.dimen.item_margin) * 2.5) ;
                                        break;

                                    case "vertical":
                                        itemWidth = (int)(itemHeight * 1.5)  - (int)(context.getResources().getDimension(R.dimen.item_margin) * 2.5) ;
                                        break;

                                    default:
                                        itemWidth = itemHeight;

                                }
                            }else{
                                itemWidth = itemHeight ;
                            }
                            
                            view = gridLayoutId.equals("2") ? LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.product_grid_item_2, null) :
                                    LayoutInflater.from(parent.getContext())
                                            .inflate(R.layout.product_grid_card_item, null);
                            break;

                        default:
                            break;
                    }

                    ProductGridHolder viewHolder = new ProductGridHolder(view, itemHeight, itemWidth);
                    return viewHolder;


                // The footer gets the same width rule as horizontal items.
                case 2:
                    itemHeight = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                    if(imageConfig!= null){
                        switch (imageConfig.getImage_view_type()){
                            case "square":
                                itemWidth = itemHeight - (int) (context.getResources().
                                        getDimension(R.dimen.item_margin) * 2.5);
                                break;

                            case "vertical":
                                itemWidth =  (int) (itemHeight * 1.5) - (int) (context.getResources().
                                        getDimension(R.dimen.item_margin) * 2.5);
                                break;

                            default:
                                itemWidth = itemHeight;
                        }
                    }else{
                        itemWidth = itemHeight;
                    }

                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.product_grid_footer_card_item, null);
                    // The footer holder's constructor takes the width first, then the height.
                    return new CollectionViewHolder(view, itemWidth, itemHeight);

                default:

            }
            return null;
        }

        /**
         * Footer cell of a product row: an arrow and a tappable block that opens the full category
         * list.
         */
        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            ImageView arrowImage;
            RelativeLayout itemLayout;


            public CollectionViewHolder(View itemView, int width, int height) {
                super(itemView);
                arrowImage = (ImageView) itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(HomeFragment.this.context.getApplicationContext(), R.color.register_button_color));
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
                // Fall back to the given height until a product item has been measured
                if(refreshCount < 1){
                    // The first footer created stores its height in the shared refreshCount, so
                    // later footers of any row reuse it until a measured item height replaces it.
                    refreshCount = height ;
                }
                // One pixel wider than the item width.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width+1, refreshCount);
                itemLayout.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Any exception while binding is printed and leaves the cell as it was.
            try {
                int viewType = holder.getItemViewType();
                boolean showDefaultLayout = true;
                // Product cells first ask the grid configuration whether to show a promo image
                // (object1 set, object4 null) or a shop-the-look layout (object4 "shop_the_look");
                // only grid and horizontal layouts ask, and every other case uses the standard
                // layout.
                if (viewType == 1) {

                    ProductGridHolder itemHolder = (ProductGridHolder) holder;


                    ProductModel model = this.products.get(position);
                    if (layout.getLayout_id().equalsIgnoreCase("1") || layout.getLayout_id().equals("horizontal_scroll") || layout.getLayout_id().equals("horizontal_grid") || layout.getLayout_id().equals("horizontal_carousel")) {
                        ConfigModel configModel = appConfig.getGridConfig(activity, model);
                        if (configModel.object1 != null) {
                            if (configModel.object4 == null) {
                                showDefaultLayout = false;
                                itemHolder.standardLayout.setVisibility(View.GONE);
                                itemHolder.productImageLayout.setVisibility(View.VISIBLE);
                                appConfig.applyGridConfig(activity, configModel, model, itemHolder.productImageLayout, itemHolder.imageContainer, itemHolder.configStickerContainer, containerHeight, imageLoader);
                            } else if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                showDefaultLayout = false;
                                itemHolder.standardLayout.setVisibility(View.GONE);
                                itemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                if (itemHolder.shopTheLookOverlay != null) {
                                    itemHolder.shopTheLookOverlay.setVisibility(View.VISIBLE);
                                }
                                itemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                appConfig.applyShopTheLookConfig(activity, configModel, model, itemHolder.shopTheLookLayout, itemHolder.shopTheLookList, itemHolder.shopTheLookButton, containerHeight, imageLoader);
                            }
                        }
                    }
                    // The standard layout hides the other two first, because recycled holders may
                    // have shown them for another product.
                    if (showDefaultLayout) {
                        try {
                            itemHolder.shopTheLookLayout.setVisibility(View.GONE);
                            itemHolder.productImageLayout.setVisibility(View.GONE);
                            itemHolder.standardLayout.setVisibility(View.VISIBLE);
                            if (itemHolder.shopTheLookOverlay != null) {
                                itemHolder.shopTheLookOverlay.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }
                        if (itemHolder.imageBadge != null) {
                            itemHolder.imageBadge.setVisibility(View.GONE);
                        }
                        // Stickers are loaded into the sticker container for the grid style and
                        // content alignment.
                        appConfig.loadStickers(activity, getString(R.string.tag_analytics_home), itemHolder.stickerContainer, null, model, gridLayoutId, contentAlignment);

                        // Horizontal carousels in grid style "2" shrink the sticker discount
                        // messages to three lines at 9 sp.
                        if (layout.getLayout_id().equals("horizontal_carousel")&&gridLayoutId.equals("2")) {
                            int childCount = itemHolder.stickerContainer.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                TextView discountView = itemHolder.stickerContainer.getChildAt(i).findViewById(R.id.txt_discount_message);
                                discountView.setLines(3);
                                discountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                            }
                        }


                        // Out-of-stock products are drawn at half opacity with the label shown.
                        if (model.isOutOfStock()) {
                            itemHolder.productImage.setAlpha(0.5f);
                            itemHolder.out_of_stock_label.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.productImage.setAlpha(1.0f);
                            itemHolder.out_of_stock_label.setVisibility(View.GONE);
                        }

                        // Titles are parsed as HTML, so entities and tags in product titles render
                        // as formatted text.
                        if (!TextUtils.isEmpty(model.getTitle())) {
                            String title = model.getTitle();
                            itemHolder.title_textView.setText(Html.fromHtml(title));
                        } else {
                            itemHolder.title_textView.setText("");
                        }

                        // With per-product pricing on, each bind fetches prices for this product
                        // and writes them into its own price views.
                        if (isProductListEnabled) {
                            ArrayList<ProductModel> productList = new ArrayList<>();
                            productList.add(model);
                            loadProductPrices(productList, ProductGridAdapter.this, false, itemHolder.priceTextView, itemHolder.originalPriceTextView);
                        }

                        priceFormatter.applyTitleStyle(model, itemHolder.title_textView);

                        // With a reviews configuration, the product id is stored on the wishlist
                        // view and the configuration applied to the wishlist and cart views.
                        if (configJson != null) {
                            try {
                                itemHolder.wishlistView.setTag(model.getProduct_id());
                                ConfigModel config = new ConfigModel();
                                config.object3 = itemHolder.wishlistView;
                                config.object4 = itemHolder.cartView;
                                appConfig.applyProductConfig(activity.getApplicationContext(), model, configJson, config);
                            } catch (Exception e) {
                            }
                        }
                        if (itemHolder.badgeRibbon != null) {
                            itemHolder.badgeRibbon.bringToFront();
                        }
                        // The product image uses the row layout id as placeholder type.
                        loadProductImage(imageLoader, itemHolder.productImage, itemHolder.badgeView, model.getImageInfo(), layout.getLayout_id());
                        // The original price is always drawn struck through.
                        itemHolder.originalPriceTextView.setPaintFlags(itemHolder.originalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        // Corner containers are emptied before badges and actions are added again,
                        // since holders are recycled.
                        if (itemHolder.bottomLeftDiscount != null) {
                            itemHolder.bottomLeftDiscount.removeAllViews();
                            itemHolder.bottomRightDiscount.removeAllViews();
                            itemHolder.topRightDiscount.removeAllViews();
                            itemHolder.topLeftDiscount.removeAllViews();
                        }


                        try {

                            // Stickers and prices come from the first variant only.
                            if (model.getVariantList() != null) {
                                if (model.getVariantList().size() > 0) {
                                    Variant variant = model.getVariantList().get(0);
                                    try {
                                        applyProductSticker(itemHolder.variantLayout, itemHolder.variantImage, itemHolder.variantText, variant, model, itemHolder.productImage, itemHolder.variantLoader);
                                    } catch (Exception e) {

                                    }
                                    try {
                                        float originalPrice = variant.getOriginal_price();
                                        float price = variant.getPrice();
                                        float discount = variant.getTotal_discount();

                                        // The original price shows only when enabled and above
                                        // zero.
                                        if (showOriginalPrice && originalPrice > 0) {
                                            itemHolder.originalPriceTextView.setVisibility(View.VISIBLE);
                                            itemHolder.originalPriceTextView.setText(priceFormatter.formatPrice(String.valueOf(originalPrice), "product.compare_at_price"));
                                        } else {
                                            itemHolder.originalPriceTextView.setVisibility(View.GONE);
                                        }
                                        // With the price hidden, the price view is removed from
                                        // the layout.
                                        if (showPrice) {
                                            appConfig.applyPriceStyle(activity, itemHolder.priceTextView, variant, model);
                                            itemHolder.priceTextView.setText(priceFormatter.formatPrice(String.valueOf(price), "product.price"));
                                        } else {
                                            itemHolder.priceTextView.setVisibility(View.GONE);
                                        }
                                        // Outside grid style "2" a discount above zero shows its
                                        // percentage text; no discount hides the original price
                                        // and keeps the discount view's space. In grid style "2"
                                        // the badge goes into the corner named by the
                                        // configuration.
                                        if (showDiscount && !gridLayoutId.equals("2") && itemHolder.discountTextView != null) {
                                            if (discount > 0) {
                                                String percentage = priceFormatter.formatPercentage(String.valueOf(discount));
                                                itemHolder.discountTextView.setVisibility(View.VISIBLE);
                                                itemHolder.discountTextView.setText(String.format(getString(R.string.msg_percentage_off), percentage));
                                            } else {
                                                itemHolder.originalPriceTextView.setVisibility(View.GONE);
                                                itemHolder.discountTextView.setVisibility(View.INVISIBLE);
                                            }
                                        } else if(gridLayoutId.equals("2")){
                                            // With no discount in grid style "2", the original
                                            // price keeps its space when enabled and is removed
                                            // otherwise.
                                            if(discount>0){
                                                if(showDiscount){
                                                    if(AppConfigHolder.productListConfig.gridConfigJsonObject.has("discount_percentage")){
                                                        JSONObject discountObj = AppConfigHolder.productListConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                                        if(discountObj.has("position")){
                                                            // Discount badge goes into the corner named by the grid config
                                                            View discountView = activity.getLayoutInflater().inflate(R.layout.discount_textview, null);
                                                            TextView discountTextView = discountView.findViewById(R.id.txt_discount_percent);
                                                            String percentage = priceFormatter.formatPercentage(String.valueOf(discount));
                                                            discountTextView.setText(String.format(getString(R.string.msg_percentage_off), percentage));
                                                            String discountPosition = discountObj.getString("position");
                                                            // Any other position value adds no badge.
                                                            switch (discountPosition) {
                                                                case "bottom-left":
                                                                    if (itemHolder.bottomLeftDiscount != null) {
                                                                        itemHolder.bottomLeftDiscount.addView(discountView);
                                                                    }
                                                                    break;
                                                                case "bottom-right":
                                                                    if (itemHolder.bottomRightDiscount != null) {
                                                                        itemHolder.bottomRightDiscount.addView(discountView);
                                                                    }
                                                                    break;
                                                                case "top-left":
                                                                    if (itemHolder.topLeftDiscount != null) {
                                                                        itemHolder.topLeftDiscount.addView(discountView);
                                                                    }
                                                                    break;
                                                                case "top-right":
                                                                    if (itemHolder.topRightDiscount != null) {
                                                                        itemHolder.topRightDiscount.addView(discountView);
                                                                    }
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                if(showOriginalPrice){
                                                    itemHolder.originalPriceTextView.setVisibility(View.INVISIBLE);
                                                }else {
                                                    itemHolder.originalPriceTextView.setVisibility(View.GONE);
                                                }

                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                        // Product actions are rebuilt on every bind. Entries with layout id "1"
                        // add icon actions (wishlist, share, add to cart); in grid style "2" on
                        // grid or horizontal rows they go into the configured corner, otherwise
                        // into the action bar. Other layout ids empty the action bar first, so
                        // each replaces what earlier actions put there.
                        if (!TextUtils.isEmpty(actionsLabel)) {
                            try {
                                itemHolder.actionContainer.removeAllViews();
                                if (!TextUtils.isEmpty(actionsLabel)) {
                                    JSONArray actionJsonArray = new JSONArray(actionsLabel);
                                    LayoutInflater inflater = activity.getLayoutInflater();
                                    JSONObject actionObj;
                                    boolean gridConfig = false;
                                    if (gridLayoutId.equals("2") && (layout.getLayout_id().equals("1") || layout.getLayout_id().equals("horizontal_scroll") || layout.getLayout_id().equals("horizontal_grid") || layout.getLayout_id().equals("horizontal_carousel"))) {
                                        gridConfig = true;
                                    }
                                    for (int i = 0; i < actionJsonArray.length(); i++) {
                                        boolean inflated = false;
                                        actionObj = actionJsonArray.getJSONObject(i);
                                        String actionText = actionObj.getString("type");
                                        String layoutId = actionObj.getString("layout_id");
                                        // Layout "1" shows icon actions (wishlist, share, add to cart)
                                        if (layoutId.equals("1")) {
                                            View actionView = inflater.inflate(R.layout.product_action_item, null);
                                            if (gridConfig) {
                                                actionView = inflater.inflate(R.layout.product_action_item_2, null);
                                            }
                                            final ImageView actionImageView = (ImageView) actionView.findViewById(R.id.product_action_item_imgView);
                                            if (actionText.equals(getString(R.string.product_action_fav))) {
                                                inflated = true;
                                                Bitmap iconBitmap;
                                                int index = -1;
                                                // Account wishlists count a product only for a
                                                // signed-in customer and look it up by its first
                                                // variant id; the local wishlist looks it up by
                                                // product.
                                                if (AppConfigHolder.WishlistSettings.isAccountWishlist) {
                                                    index = -1;
                                                    if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                        index = cartHelper.getWishlistIndex(model, model.getVariantList().get(0).getVariants_Id());
                                                    }
                                                } else {
                                                    index = cartHelper.getWishlistIndex(model);
                                                }
                                                // A product found in the wishlist gets the filled
                                                // icon and tag "like"; otherwise the outline icon
                                                // and "unlike", which toggleWishList reads to flip
                                                // the icon.
                                                if (index != -1) {
                                                    iconBitmap = errorBitmap;
                                                    actionImageView.setTag("like");
                                                } else {
                                                    iconBitmap = likeBitmap;
                                                    actionImageView.setTag("unlike");
                                                }
                                                if (iconBitmap != null){
                                                    actionImageView.setImageBitmap(iconBitmap);
                                                }
                                                else {
                                                    actionImageView.setImageResource(R.drawable.fav);
                                                    actionImageView.setTag("unlike");
                                                }
                                                actionView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The tap toggles this cell's product in the row at
                                                        // the layout's position.
                                                        toggleWishList(position, layout.getPosition(), actionImageView);
                                                    }
                                                });
                                            } else if (actionText.equals(getString(R.string.product_action_share))) {
                                                inflated = true;
                                                actionImageView.setImageResource(R.drawable.share);
                                                actionView.setOnClickListener(ProductGridAdapter.this.shareListener);
                                            } else if (actionText.equals(getString(R.string.product_action_addtocart))) {
                                                inflated = true;
                                                actionImageView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                actionView.setOnClickListener(ProductGridAdapter.this.addToCartListener);
                                            }
                                            // The last action in the list has no divider after it.
                                            if (actionJsonArray.length() - 1 == i) {
                                                TextView divider = (TextView) actionView.findViewById(R.id.product_action_item_divider);
                                                divider.setVisibility(View.GONE);
                                            }
                                            // The view tag holds the cell position, which the
                                            // share and add-to-cart listeners read back.
                                            actionView.setTag(position);
                                            if (inflated) {
                                                if (!gridConfig) {
                                                    itemHolder.actionContainer.addView(actionView);
                                                } else {
                                                    TextView divider = (TextView) actionView.findViewById(R.id.product_action_item_divider);
                                                    divider.setVisibility(View.GONE);
                                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.wish_icon_small_size), (int) activity.getResources().getDimension(R.dimen.wish_icon_small_size));
                                                    layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_3),(int) activity.getResources().getDimension(R.dimen.top_margin_3),(int) activity.getResources().getDimension(R.dimen.top_margin_3),(int) activity.getResources().getDimension(R.dimen.top_margin_3));
                                                    actionImageView.setLayoutParams(layoutParams);
                                                    if (actionObj.has("position")) {
                                                        String actionPosition = actionObj.getString("position");
                                                        switch (actionPosition) {
                                                            case "bottom-left":
                                                                if (itemHolder.bottomLeftDiscount != null) {
                                                                    itemHolder.bottomLeftDiscount.addView(actionView);
                                                                }

                                                                break;
                                                            case "bottom-right":
                                                                if (itemHolder.bottomRightDiscount != null) {
                                                                    itemHolder.bottomRightDiscount.addView(actionView);
                                                                }
                                                                break;
                                                            case "top-left":
                                                                if (itemHolder.topLeftDiscount != null) {
                                                                    itemHolder.topLeftDiscount.addView(actionView);
                                                                }
                                                                break;
                                                            case "top-right":
                                                                if (itemHolder.topRightDiscount != null) {
                                                                    itemHolder.topRightDiscount.addView(actionView);
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            itemHolder.actionContainer.setVisibility(View.VISIBLE);
                                            itemHolder.actionContainer.removeAllViews();
                                            itemHolder.actionContainer.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                                            // Layout "2" shows a quantity stepper, any other an add-to-cart button
                                            if (layoutId.equals("2")) {
                                                // Layout "2" shows a quantity stepper with the
                                                // product's current cart quantity.
                                                int totalCount = cartHelper.getCartQuantity(model, 0);
                                                View actionView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                if (layout.getLayout_id().equalsIgnoreCase("2")) {
                                                    actionView = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                }
                                                final ImageView add = (ImageView) actionView.findViewById(R.id.product_item_addtocart_plus);
                                                final ImageView remove = (ImageView) actionView.findViewById(R.id.product_item_addtocart_minus);
                                                final TextView totalCountView = (TextView) actionView.findViewById(R.id.product_item_addtocart_total_quantity);
                                                // Rows other than layouts "1" and "2" get a fixed
                                                // top_margin_40 width for the quantity text.
                                                if (!layout.getLayout_id().equals("1") && !layout.getLayout_id().equals("2")) {
                                                    totalCountView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                }
                                                add.setTag(position);
                                                remove.setTag(position);


                                                totalCountView.setText(String.valueOf(totalCount));
                                                // The plus button uses a listener created without
                                                // variant text and given the current quantity, so it
                                                // always sends directly: as an update to quantity
                                                // plus one, e.g. 2 to 3, or as a plain add when the
                                                // quantity is 0.
                                                AddToCartClickListener addSubstractClickListener = new AddToCartClickListener(layout, false);
                                                add.setOnClickListener(addSubstractClickListener);
                                                addSubstractClickListener.setQuantity(totalCount);
                                                // A no-op listener makes the action bar consume taps
                                                // so they do not reach the cell.
                                                itemHolder.actionContainer.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                });
                                                // Tapping the quantity opens a dialog to type a new
                                                // quantity, then sends one cart request for it.
                                                totalCountView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        try {
                                                            final Dialog dialog = new Dialog(activity);
                                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            dialog.setContentView(R.layout.dialog_edit_qty);
                                                            dialog.setCancelable(true);
                                                            final EditText text = (EditText) dialog.findViewById(R.id.editText_qty);
                                                            TextView submit = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);
                                                            text.setText(totalCountView.getText().toString());
                                                            submit.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    if (!TextUtils.isEmpty(text.getText().toString())) {
                                                                        Integer productPosition = position;
                                                                        if (productPosition != null) {
                                                                            if (networkUtil.isConnected()) {
                                                                                int quantity = Integer.parseInt(text.getText().toString());
                                                                                dialog.dismiss();
                                                                                if (products != null && products.size() > 0) {
                                                                                    ProductModel productModel = products.get(productPosition);
                                                                                    ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                    cartItem.setProduct(productModel);
                                                                                    cartItem.setQuantity(quantity);
                                                                                    cartItem.setVariantIndex(0);
                                                                                    cartItem.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                                                                    Bundle bundle = new Bundle();
                                                                                    // An item not yet in the cart with a positive
                                                                                    // quantity is added; when the stepper already showed
                                                                                    // a count it is sent as an update carrying that
                                                                                    // count and the new quantity. Example: stepper 2,
                                                                                    // typed 5, gives an update with quantity 2 and ID 5.
                                                                                    if (cartHelper.getCartItemIndex(cartItem) == -1 && quantity > 0) {
                                                                                        if (totalCount > 0) {
                                                                                            cartItem.setQuantity(totalCount);
                                                                                            bundle.putString("TAG", getString(R.string.tag_update));
                                                                                            bundle.putInt("ID", quantity);
                                                                                        } else {
                                                                                            bundle.putString("TAG", getString(R.string.add));
                                                                                        }
                                                                                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                                        bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                                        if (layout != null && layout.getType().equals("limespot") && !TextUtils.isEmpty(layout.getExtra_details())) {
                                                                                            bundle.putString("SOURCE", String.valueOf(layout.getExtra_details()));
                                                                                        }
                                                                                        bundle.putInt("adapter_position", layout.getPosition());
                                                                                        bundle.putInt("product_position", productPosition);
                                                                                        sendRequest2(9, bundle);
                                                                                    } else {
                                                                                        // Items already in the cart, or a typed 0 or less,
                                                                                        // become an update to the typed quantity or a delete
                                                                                        // of the current cart quantity.
                                                                                        if (quantity > 0) {
                                                                                            cartItem.setQuantity(totalCount);
                                                                                            bundle.putString("TAG", getString(R.string.tag_update));
                                                                                            bundle.putInt("ID", quantity);
                                                                                        } else {
                                                                                            bundle.putString("TAG", getString(R.string.delete));
                                                                                            cartItem.setQuantity(cartHelper.getCartQuantity(productModel, 0));
                                                                                        }
                                                                                        bundle.putInt("ID", quantity);
                                                                                        bundle.putBoolean("send_order_details", true);
                                                                                        bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                        bundle.putInt("product_position", productPosition);
                                                                                        bundle.putInt("adapter_position", layout.getPosition());
                                                                                        sendRequest2(9, bundle);
                                                                                    }
                                                                                }

                                                                            } else {
                                                                                showMessage(getResources().getString(R.string.internet_unavailble));
                                                                            }
                                                                        }

                                                                    } else {
                                                                        showMessage(getString(R.string.cart_edit_quantity_empty));
                                                                    }
                                                                }
                                                            });
                                                            dialog.show();
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });
                                                // Minus lowers the shown quantity by one: above zero
                                                // it sends an update with the new quantity, at zero
                                                // a delete, e.g. 1 becomes a delete. Nothing happens
                                                // while the stepper shows "0".
                                                remove.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        try {
                                                            AnalyticsLogger.log(logTag+"product_action_LinearLayout-removeCartLayout");
                                                            if (!totalCountView.getText().toString().equals("0")) {
                                                                Integer position = (Integer) view.getTag();
                                                                if (position != null) {
                                                                    if (networkUtil.isConnected()) {
                                                                        int currentQuantity = Integer.parseInt(totalCountView.getText().toString());
                                                                        int quantity = currentQuantity - 1;
                                                                        if (products != null && products.size() > 0) {
                                                                            ProductModel productModel = products.get(position);
                                                                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                            progressDialog.show();
                                                                            ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                            cartItem.setProduct(productModel);
                                                                            cartItem.setSelling_plan_id("");
                                                                            cartItem.setAvailableForSale(true);
                                                                            cartItem.setQuantity(currentQuantity);
                                                                            cartItem.setVariantIndex(0);
                                                                            cartItem.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                                                            Bundle bundle = new Bundle();
                                                                            if (quantity > 0) {
                                                                                bundle.putString("TAG", getString(R.string.tag_update));
                                                                                bundle.putInt("ID", quantity);
                                                                            } else {
                                                                                bundle.putString("TAG", getString(R.string.delete));
                                                                            }

                                                                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                            bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                                            bundle.putInt("adapter_position", layout.getPosition());
                                                                            bundle.putInt("product_position", position);

                                                                            sendRequest2(9, bundle);
                                                                        }
                                                                    } else {
                                                                        dismissDialogs();
                                                                        showMessage(getResources().getString(R.string.internet_unavailble));
                                                                    }

                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            dismissDialogs();
                                                        }
                                                    }


                                                });
                                                itemHolder.actionContainer.addView(actionView);
                                            } else {
                                                // Any other layout id shows an add-to-cart button,
                                                // colored by the optional theme; an invalid color
                                                // throws and ends the action loop for this cell.
                                                final View actionView = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                if (actionObj.has("theme")) {
                                                    JSONObject jsonTheme = actionObj.getJSONObject("theme");
                                                    RelativeLayout mainLayout = (RelativeLayout) actionView.findViewById(R.id.product_item_main_relative_layout);
                                                    TextView textView = (TextView) actionView.findViewById(R.id.product_item_addtocart_textView);
                                                    mainLayout.setBackgroundColor(Color.parseColor(jsonTheme.getString("bg_color")));
                                                    textView.setTextColor(Color.parseColor(jsonTheme.getString("title_color")));
                                                }
                                                actionView.setTag(position);
                                                actionView.setOnClickListener(addToCartListener);
                                                itemHolder.actionContainer.addView(actionView);
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Tapping a cell opens ProductDetailsActivity with the product, scaling up
                        // from the tapped view; Limespot rows also pass their type and the home
                        // source page.
                        itemHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger.log(logTag+"gridItemHolder-setOnClickListener-id-"+model.getProduct_id());
                                Intent intent = new Intent(activity.getApplicationContext(), ProductDetailsActivity.class);
                                intent.putExtra("TAG", model);
                                if (layout.getType().equals("limespot")) {
                                    if (!TextUtils.isEmpty(layout.getExtra_details())) {
                                        intent.putExtra("TYPE", String.valueOf(layout.getExtra_details()));
                                    }
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                }
                                intent.putExtra("ID", 0);
                                Bundle bundle = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
                                activity.startActivity(intent, bundle);
                            }
                        });
                        // The holder records its position and is stored as the click area's tag.
                        itemHolder.position = position;
                        itemHolder.clickArea.setTag(itemHolder);
                    }

                } else if (viewType == 2) {

                    ((CollectionViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The footer opens the full product list for the row's category; the
                            // ID is the category id when a category model exists, otherwise the
                            // row id.
                            Intent intent = new Intent(activity, ProductActivity.class);
                            intent.putExtra(getString(R.string.categorymodel), layout.getCategoryModel());
                            intent.putExtra(getString(R.string.title), layout.getName());
                            intent.putExtra("ID", layout.getCategoryModel() != null ? layout.getCategoryModel().getCategory_id() : layout.getId());
                            // Limespot rows also pass a copy of the row's list settings so the
                            // list screen can request the same recommendations.
                            if (layout.getType().equals("limespot")) {
                                intent.putExtra("TAG", "LIMESPOT");
                                LayoutModel layoutModel = new LayoutModel();
                                layoutModel.setLimit(layout.getLimit());
                                layoutModel.setType(layout.getType());
                                layoutModel.setOriginalLimit(layout.getOriginalLimit());
                                layoutModel.setId(layout.getId());
                                layoutModel.setLayout_id(layout.getLayout_id());
                                layoutModel.setName(layout.getName());
                                layoutModel.setExtra_details(layout.getExtra_details());
                                layoutModel.setCategoryModel(layout.getCategoryModel());
                                layoutModel.setPosition(layout.getPosition());
                                layoutModel.setTimer(layout.getTimer());
                                intent.putExtra("LIMESPOT", layoutModel);
                                intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));

                            }

                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Only swaps the list reference; callers must notify the adapter afterwards.
         */
        public void setProducts(LayoutModel layoutModel) {
            this.products = layoutModel.getProductModel();
        }

        /**
         * An empty or missing product list shows nothing, not even the footer.
         */
        @Override
        public int getItemCount() {
            if (products == null || products.size() == 0)
                return (0);
            else
                return layout.getLimit() + this.columnCount;
        }

        /**
         * Toggles a product's wishlist state. Account wishlists need a connection and a signed-in
         * customer, opening the login screen otherwise; the request then carries the first variant
         * id and the icon flips at once. Local wishlists choose the toast from the current state
         * and leave the icon to the reply's redraw.
         */
        public void toggleWishList(int productPosition, int adapterPosition, ImageView wishlistImage) {
            selectedIndex = productPosition;
            ProductModel selectedProduct = products.get(selectedIndex);

            AnalyticsLogger.log(logTag + "product_action_LinearLayout-WishListClickListener-id-" + selectedProduct.getProduct_id());

            // When set, the wishlist needs a network connection and a signed-in customer; otherwise it is kept locally.
            if (AppConfigHolder.WishlistSettings.isAccountWishlist) {

                if (networkUtil.isConnected()) {

                    if (!Utility.getInstance(activity).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        // Request code 201 is the same value as ORDER_FLOW_LOGIN_REDIRECT.
                        startActivityForResult(intent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putInt("adapter_position", adapterPosition);
                        bundle.putInt("product_position", selectedIndex);
                        bundle.putParcelable(getString(R.string.wish_list), products.get(selectedIndex));
                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                        bundle.putString("VARIANT", selectedProduct.getVariantList().get(0).getVariants_Id());
                        sendRequest2(10, bundle);
                        // The icon's tag decides the direction: "unlike" becomes "like" with the
                        // filled icon, anything else becomes "unlike".
                        if (wishlistImage.getTag().toString().equalsIgnoreCase("unlike")) {
                            wishlistImage.setTag("like");
                            wishlistImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.like_icon_hover));
                            showMessage(getResources().getString(R.string.adding_to_wishlist));
                            isInitialized = true;
                        } else {
                            wishlistImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.like_icon));
                            wishlistImage.setTag("unlike");
                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                            isInitialized = true;
                        }
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            } else {


                // For the local wishlist, a found product shows the remove toast, otherwise the
                // adding toast, before the request is sent.
                int pos = wishlistHelper.getWishlistIndex(selectedProduct);
                if (pos != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                    isInitialized = true;
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                    isInitialized = true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putInt("adapter_position", adapterPosition);
                bundle.putInt("product_position", selectedIndex);
                bundle.putParcelable(getString(R.string.wish_list), products.get(selectedIndex));
                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                sendRequest2(10, bundle);
            }
        }


        /**
         * Same wishlist flow as toggleWishList, but the product index comes from the tapped view's
         * tag and the account path neither flips the icon nor shows a toast.
         */
        class WishListClickListener implements View.OnClickListener {
            int position;

            public WishListClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                selectedIndex = (int) v.getTag();
                ProductModel selectedProduct = products.get(selectedIndex);
                AnalyticsLogger.log(logTag + "product_action_LinearLayout-WishListClickListener-id-" + selectedProduct.getProduct_id());

                if (AppConfigHolder.WishlistSettings.isAccountWishlist) {

                    if (networkUtil.isConnected()) {

                        if (!Utility.getInstance(activity).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                            startActivityForResult(intent, 201);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        } else {

                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putInt("adapter_position", position);
                            bundle.putInt("product_position", selectedIndex);
                            bundle.putParcelable(getString(R.string.wish_list), products.get(selectedIndex));
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                            bundle.putString("VARIANT", selectedProduct.getVariantList().get(0).getVariants_Id());
                            sendRequest2(10, bundle);
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                } else {


                    int pos = wishlistHelper.getWishlistIndex(selectedProduct);
                    if (pos != -1) {
                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                        isInitialized = true;
                    } else {
                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                        isInitialized = true;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putInt("adapter_position", position);
                    bundle.putInt("product_position", selectedIndex);
                    bundle.putParcelable(getString(R.string.wish_list), products.get(selectedIndex));
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                    sendRequest2(10, bundle);
                }

            }
        }


        /**
         * Adds a product to the cart from a cell action. Products whose first variant is the
         * default one, or whose variants are hidden by configuration, are added directly with
         * quantity 1; otherwise out-of-stock products get a toast, and the rest open the variant
         * chooser, first fetching full details if needed.
         */
        class AddToCartClickListener implements View.OnClickListener {
            private LayoutModel layoutModel;
            boolean showVariantText;
            /**
             * Row position sent as adapter_position with each cart request.
             */
            int position;
            /**
             * Current cart quantity, set only for the stepper's plus button.
             */
            private int quantity;

            public AddToCartClickListener(LayoutModel layoutModel, boolean showVariantText) {
                this.position = layoutModel.getPosition();
                this.layoutModel = layoutModel;
                this.showVariantText = showVariantText;

            }

            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

            @Override
            public void onClick(View view) {


                // The view tag must hold the product index; untagged views are ignored.
                Integer index = (Integer) view.getTag();
                if (index == null) return;

                if (networkUtil.isConnected()) {
                    if (products != null && products.size() > 0) {
                        ProductModel selectedProduct = products.get(index);
                        AnalyticsLogger.log(logTag + "product_action_LinearLayout-AddToCartClickListener-id-" + selectedProduct.getProduct_id());
                        Variant defaultVariant = null;
                        String selectedVariant = "";
                        String variantText = "";
                        // Products without variants get no variant id and no option text, so they
                        // never take the direct-add branch unless variants are hidden.
                        if (selectedProduct.getVariantList() != null && selectedProduct.getVariantList().size() > 0) {
                            defaultVariant = selectedProduct.getVariantList().get(0);
                            if (defaultVariant.getVariants_Id() != null)
                                selectedVariant = defaultVariant.getVariants_Id();
                            variantText = buildVariantOptionsText(selectedProduct, defaultVariant);
                        }
                        // Without variant text the option text becomes the default_title_value
                        // string, so the stepper's plus button always adds directly.
                        if (!showVariantText)
                            variantText = getResources().getString(R.string.default_title_value);


                        // Direct add needs a non-empty first variant id whose option text contains
                        // default_title_value, or a configuration that hides variants.
                        boolean showVariant = shouldShowVariants(selectedProduct);
                        if ((!TextUtils.isEmpty(selectedVariant) && variantText.contains(getResources().getString(R.string.default_title_value)))
                                || !showVariant) {


                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            ShoppingCartItem cartItem = new ShoppingCartItem();
                            cartItem.setProduct(selectedProduct);
                            cartItem.setQuantity(1);
                            cartItem.setAvailableForSale(true);
                            cartItem.setSelling_plan_id("");
                            cartItem.setVariantIndex(0);
                            cartItem.setVariant_id(selectedProduct.getVariantList().get(0).getVariants_Id());
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));

                            // The stepper sends an update to quantity plus one, keeping the
                            // current quantity on the cart item.
                            if (!showVariantText && quantity > 0) {
                                cartItem.setQuantity(quantity);
                                bundle.putString("TAG", getString(R.string.tag_update));
                                bundle.putInt("ID", quantity + 1);
                            }
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                            bundle.putParcelable(getString(R.string.cart_item), cartItem);
                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));

                            if (layoutModel != null && layoutModel.getType().equals("limespot")) {
                                if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                    bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                }
                            }
                            bundle.putInt("adapter_position", position);
                            bundle.putInt("product_position", index);
                            sendRequest2(9, bundle);
                        } else {
                            // A product marked out of stock only shows the no_quantity toast.
                            if(selectedProduct.isOutOfStock) {
                                showMessage(getString(R.string.no_quantity));
                            } else if (!selectedProduct.isAllDetailsAvailable()) {
                                // While full details load, the please-wait dialog is shown if the
                                // activity is not finishing.
                                if (!requireActivity().isFinishing()) {
                                    try {
                                        alertDialog.show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // Metafield identifiers are passed with the detail fetch as
                                // object1.
                                ConfigModel configModel = new ConfigModel();


                                configModel.object1 = metafieldIdentifiers;
                                adapter.fetchProductDetails(activity, selectedProduct, configModel, getString(R.string.tag_analytics_home), new OnTaskCompleteListener() {
                                    @Override
                                    public void onTaskCompleted(Object result) {

                                        if (alertDialog != null || alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }
                                        if (progressDialog != null || progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        if (result != null) {
                                            if (result instanceof ProductModel) {
                                                ProductModel productModel = (ProductModel) result;
                                                // The detailed product replaces the old one at the
                                                // same index before the chooser opens, so later taps
                                                // use the full details.
                                                productModel.setIsAllDetailsAvailable(true);
                                                if (productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                                                    products.remove(selectedProduct);
                                                    products.add(index, productModel);
                                                    if (alertDialog != null || alertDialog.isShowing()) {
                                                        alertDialog.dismiss();
                                                    }

                                                    if (productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                                                        VariantChooserFragment optionChooser = new VariantChooserFragment();
                                                        Bundle newBundle = new Bundle();
                                                        newBundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                        newBundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                        newBundle.putParcelable("TAG", productModel);
                                                        optionChooser.setArguments(newBundle);
                                                        optionChooser.show(activity.getSupportFragmentManager(), optionChooser.getTag());
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object result) {
                                        dismissDialogs();
                                    }
                                });
                            } else {
                                // A product with details already present is marked so, and the
                                // block below opens the chooser at once; after a fetch has just
                                // started that block is skipped until the callback runs.
                                selectedProduct.setIsAllDetailsAvailable(true);
                            }

                            if (selectedProduct != null && selectedProduct.isAllDetailsAvailable()) {
                                dismissDialogs();
                                if (selectedProduct.getOptionList() != null && selectedProduct.getOptionList().size() > 0) {

                                    VariantChooserFragment optionChooser = new VariantChooserFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    bundle.putParcelable("TAG", selectedProduct);
                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    optionChooser.setArguments(bundle);
                                    optionChooser.show(activity.getSupportFragmentManager(), optionChooser.getTag());
                                }

                            }
                        }
                    }
                } else {
                    // Offline, dialogs close and a toast explains the missing connection.
                    dismissDialogs();
                    showMessage(getResources().getString(R.string.internet_unavailble));
                }
            }
        }

        /**
         * A product cell of the home grids (product_grid_card_item / product_grid_item_2). The image
         * takes itemWidth x itemHeight when they are positive. Views a layout lacks stay null.
         */
        public class ProductGridHolder extends RecyclerView.ViewHolder {
            /**
             * Position of the product this holder shows, set on every bind.
             */
            int position;
            View clickArea, standardLayout, badgeRibbon, shopTheLookOverlay, cartView, wishlistView;
            ImageView productImage, imageBadge, imageContainer, shopTheLookList, variantImage;
            DotProgressBar badgeView, configStickerContainer, variantLoader;
            RelativeLayout productImageLayout, shopTheLookLayout;
            TextView shopTheLookButton, title_textView, priceTextView, originalPriceTextView, discountTextView, out_of_stock_label, variantText;
            LinearLayout actionContainer, stickerContainer, variantLayout;
            LinearLayout topLeftDiscount, topRightDiscount, bottomLeftDiscount, bottomRightDiscount;

            public ProductGridHolder(View itemView, int itemHeight, int itemWidth) {
                super(itemView);
                clickArea = itemView.findViewById(R.id.product_grid_item_cardview);
                standardLayout = itemView.findViewById(R.id.product_grid_item_LinearLayout);
                badgeRibbon = itemView.findViewById(R.id.badge_ribbon);
                shopTheLookOverlay = itemView.findViewById(R.id.shop_the_look_overlay);
                cartView = itemView.findViewById(R.id.btn_add_to_cart);
                wishlistView = itemView.findViewById(R.id.imageview_wish_icon);
                productImage = itemView.findViewById(R.id.imageview_product);
                imageBadge = itemView.findViewById(R.id.imageView_video_play);
                badgeView = itemView.findViewById(R.id.product_grid_item_image_progressBar);
                productImageLayout = itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                imageContainer = itemView.findViewById(R.id.imageview_product_promo_banner);
                configStickerContainer = itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                shopTheLookLayout = itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                shopTheLookList = itemView.findViewById(R.id.imageview_product_shop_the_look);
                shopTheLookButton = itemView.findViewById(R.id.btn_shopthelook);
                title_textView = itemView.findViewById(R.id.txt_product_title);
                priceTextView = itemView.findViewById(R.id.txt_price_discounted);
                originalPriceTextView = itemView.findViewById(R.id.txt_price_mrp);
                discountTextView = itemView.findViewById(R.id.txt_discount_percent);
                out_of_stock_label = itemView.findViewById(R.id.out_of_stock);
                actionContainer = itemView.findViewById(R.id.product_action_linearLayout);
                stickerContainer = itemView.findViewById(R.id.layout_addtional_lable);
                variantLayout = itemView.findViewById(R.id.layout_sticker);
                variantImage = itemView.findViewById(R.id.pdp_image_sticker);
                variantText = itemView.findViewById(R.id.txt_sticker_title);
                variantLoader = itemView.findViewById(R.id.progressbar_pdp_image_sticker);
                topLeftDiscount = itemView.findViewById(R.id.product_action_top_left_linearLayout);
                topRightDiscount = itemView.findViewById(R.id.product_action_top_right_linearLayout);
                bottomLeftDiscount = itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                bottomRightDiscount = itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                // Sizes apply only when both are positive, so the MATCH_PARENT defaults from
                // onCreateViewHolder leave the layout's own sizes.
                if (productImage != null && itemWidth > 0 && itemHeight > 0) {
                    productImage.getLayoutParams().width = itemWidth;
                    productImage.getLayoutParams().height = itemHeight;
                }
            }
        }

        /**
         * Holder for product cells that looks up views by row layout: list rows use the list item
         * ids, grid and horizontal rows the grid item ids, plus corner containers in grid style
         * "2". It sizes images from width1 and height1, where -1 means unset.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            DotProgressBar imageProgressBar;
            TextView priceDiscountedText, priceMrpText;
            RelativeLayout promoBannerLayout , shopTheLookLayout;
            ImageView promoBannerImage, shopTheLookImage;
            LinearLayout additionalLabelLayout;
            Button addToCartButton;
            DotProgressBar promoBannerProgress, shopTheLookProgress ,stickerProgress;
            TextView titleText, shopTheLookButton ,stickerTitle;
            ImageView productImage, videoPlayImage,stickerImage;
            ImageView removeImage;
            LinearLayout itemLayout, ratingLayout,stickerLayout;
            int lastPosition;
            TextView reviewText;
            TextView outOfStockText;
            RatingBar ratingBar;
            LinearLayout actionLayout;
            TextView discountPercentText;
            LinearLayout topLeftLayout, topRightLayout, bottomLeftLayout, bottomRightLayout;

            public ProductViewHolder(View itemView, final int width1, final int height1) {
                super(itemView);
                this.itemView = itemView;
                imageProgressBar = itemView.findViewById(R.id.product_grid_item_image_progressBar);
                priceDiscountedText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                priceMrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                ratingLayout = (LinearLayout) itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = itemView.findViewById(R.id.layout_addtional_lable);

                // Non-grid layouts use list item ids for title, image and remove icon; grid and
                // horizontal layouts use the grid item ids, with the wishlist icon in the remove
                // slot.
                if (!layout.getLayout_id().equalsIgnoreCase("1") &&
                        !layout.getLayout_id().equals("horizontal_scroll") &&
                        !layout.getLayout_id().equals("horizontal_grid")
                        && !layout.getLayout_id().equals("horizontal_carousel")) {

                    titleText = (TextView) itemView
                            .findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) itemView
                            .findViewById(R.id.imgView_product_image);
                    removeImage = (ImageView) itemView
                            .findViewById(R.id.imgView_remove_product);


                } else {
                    titleText = (TextView) itemView.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) itemView
                            .findViewById(R.id.imageview_product);
                    removeImage = (ImageView) itemView
                            .findViewById(R.id.imageview_wish_icon);

                    itemLayout = (LinearLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    // Grid style "2" on layout "1" gets corner containers, a card with
                    // top_margin_1 margins and start-aligned title and prices unless the content
                    // alignment is "center".
                    if (gridLayoutId.equals("2") && layout.getLayout_id().equalsIgnoreCase("1")) {
                        topLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);

                        if (layout.getLayout_id().equalsIgnoreCase("1")) {
                            CardView cardView = (CardView) itemView.findViewById(R.id.product_grid_item_cardview);
                            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            relativeParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1));
                            cardView.setLayoutParams(relativeParams);
                        }
                        FlowLayout FlowLayoutPrice = (FlowLayout) itemView.findViewById(R.id.flow_layout_price);
                        if (!contentAlignment.equals("center")) {
                            LinearLayout productTitleLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_price);
                            productTitleLayout.setGravity(Gravity.START);
                            priceLayout.setGravity(Gravity.START);
                            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            FlowLayoutPrice.setGravity(Gravity.START);
                            FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) priceMrpText.getLayoutParams();
                            priceMrpText.setLayoutParams(layoutParams);
                            if(additionalLabelLayout!=null) {
                                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(layoutParams1);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        } else {
                            FlowLayoutPrice.setGravity(Gravity.CENTER);
                        }
                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    promoBannerLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    promoBannerImage = (ImageView) itemView.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = (ImageView) itemView.findViewById(R.id.imageview_product_shop_the_look);
                    shopTheLookButton = (TextView) itemView.findViewById(R.id.btn_shopthelook);
                    promoBannerProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    if (gridLayoutId.equals("2")) {
                        topLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                    }
                    // Promo banners are top_margin_50 taller than the product image height;
                    // shop-the-look views take the image height as is.
                    if (height1 != -1) {
                        //offer banner sizes
                        promoBannerImage.getLayoutParams().height = (int) HomeFragment.this.getResources().getDimension(R.dimen.top_margin_50) + height1;
                        promoBannerLayout.getLayoutParams().height = (int) HomeFragment.this.getResources().getDimension(R.dimen.top_margin_50) + height1;

                        //shop the look sizes
                        shopTheLookProgress.getLayoutParams().height = height1;
                        shopTheLookImage.getLayoutParams().height = height1;

                    }
                    if (width1 != -1) {
                        promoBannerImage.getLayoutParams().width = width1;
                        promoBannerLayout.getLayoutParams().width = width1;
                        shopTheLookLayout.getLayoutParams().width = width1;
                    }
                }
                stickerLayout=(LinearLayout)itemView.findViewById(R.id.layout_sticker);
                stickerImage=(ImageView)itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle=(TextView)itemView.findViewById(R.id.txt_sticker_title);
                stickerProgress=(DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);

                outOfStockText = (TextView) itemView.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);
                ratingBar = (RatingBar) itemView.findViewById(R.id.product_review_ratingbar);
                reviewText = (TextView) itemView.findViewById(R.id.product_review_TextView);
                videoPlayImage = (ImageView) itemView.findViewById(R.id.imageView_video_play);
                discountPercentText = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                // A set width sizes the product image to both values; an unset width falls back to
                // containerHeight for the width only.
                try {
                    if (width1 != -1) {
                        productImage.getLayoutParams().width = width1;
                        productImage.getLayoutParams().height = height1;
                    } else {
                        productImage.getLayoutParams().width = containerHeight;
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                // horizontal_scroll items are one pixel wider than the image and record their
                // measured height for the row footer.
                if (layout.getLayout_id().equals("horizontal_scroll")) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width1 + 1, ViewGroup.LayoutParams.MATCH_PARENT);
                    itemLayout.setLayoutParams(layoutParams);
                    itemLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

                                @SuppressWarnings("deprecation")
                                @Override
                                public void onGlobalLayout() {
                                    // The listener removes itself first, so the height is recorded
                                    // once per item layout.
                                    itemLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    itemLayout.getMeasuredWidth();
                                    // Remember the measured item height for the trailing cell of the row
                                    refreshCount = itemLayout.getMeasuredHeight();
                                }
                            });
                    // Grid style "2" in horizontal rows uses smaller text: 12 sp title and price,
                    // 10 sp original price, 9 sp three-line discount messages.
                    if (gridLayoutId.equals("2")) {
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                        priceMrpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
                        priceDiscountedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                        int childCount = additionalLabelLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            TextView m = (TextView) additionalLabelLayout.getChildAt(i).findViewById(R.id.txt_discount_message);
                            m.setLines(3);
                            m.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0F);
                        }
                    }
                } else if (layout.getLayout_id().equalsIgnoreCase("1")) {
                    // Layout "1" fills the cell: a frame layout fill in grid style "2", a
                    // full-width wrap-height row otherwise.
                    if (gridLayoutId.equals("2")) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                        itemLayout.setLayoutParams(layoutParams);
                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemLayout.setLayoutParams(layoutParams);
                    }
                } else if (layout.getLayout_id().equals("horizontal_carousel") || layout.getLayout_id().equals("horizontal_grid")) {

                    // With the cart enabled, carousel and grid rows fix the label area at
                    // top_margin_26; the rating area is always top_margin_20 there.
                    if(CartHelper.getInstance(activity).isCartEnabled())
                    {
                        if(additionalLabelLayout!=null)
                        {
                            additionalLabelLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_26);
                        }
                    }
                   if(ratingLayout!=null){
                       ratingLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_20);

                   }
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width1 + 1, ViewGroup.LayoutParams.MATCH_PARENT);
                    itemLayout.setLayoutParams(layoutParams);
                    if (gridLayoutId.equals("2")) {
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                        priceMrpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
                        priceDiscountedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                        int childCount = additionalLabelLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            TextView m = (TextView) additionalLabelLayout.getChildAt(i).findViewById(R.id.txt_discount_message);
                            m.setLines(3);
                            m.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0F);
                        }
                    }
                    if(shopTheLookButton != null) {
                        try {
                            shopTheLookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7.0F);
                        } catch (Exception e) {

                        }
                    }
                }
                // ShareHelper.prepare is given the product image and its progress bar once the
                // sizes are set.
                ShareHelper.prepare(context, productImage, imageProgressBar);
            }
        }

    }

    /**
     * Methods the web page in a webview row can call as "AndroidBridge"; as JavaScript interface
     * methods they run on a WebView background thread, not the main thread.
     */
    public class HomeJsBridge extends BaseJsBridge {

        /**
         * Context passed by addWebViewCard; the methods below use the fragment's activity rather
         * than this field.
         */
        private Context context;

        public HomeJsBridge(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Looks up a collection by handle through the Storefront graph client and adds the first
         * variant of each of its products to the cart with quantity 1, one cart request per
         * product; a product that fails is skipped and lookup errors are ignored.
         */
        @JavascriptInterface
        public void addToCart(final String handle) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                GetCollectionResource getCollectionResource = new GetCollectionResource(SDKUtility.graphClient(), activity.getApplicationContext());
                getCollectionResource.withHandle(handle).build().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The collection arrives on the main thread, since the subscription
                        // observes on AndroidSchedulers.mainThread().
                        addItemsToCart((ArrayList) o);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void addItemsToCart(ArrayList<ProductModel> items) {
                        try {
                            for (int j = 0; j < items.size(); j++) {
                                try {
                                    ProductModel addProduct = items.get(j);
                                    ShoppingCartItem itemTobeAdded = new ShoppingCartItem();
                                    itemTobeAdded.setProduct(addProduct);
                                    itemTobeAdded.setQuantity(1); // quantity of 1
                                    itemTobeAdded.setVariantIndex(0);
                                    itemTobeAdded.setVariant_id(((Variant) addProduct.getVariantList().get(0))
                                            .getVariants_Id());

                                    // No row or product position is sent, so onRequestResult reads
                                    // both as 0 from the bundle.
                                    Bundle msgBundle = new Bundle();
                                    msgBundle.putString("TAG", getString(R.string.add));
                                    msgBundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    msgBundle.putParcelable(getString(R.string.cart_item), itemTobeAdded);
                                    sendRequest2(9, msgBundle);
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * Opens the cart container ("2") with its feature name from AnalyticsTracker.
         */
        @JavascriptInterface
        public void openCart() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject details = new JSONObject();
                details.put("feature_name", AnalyticsTracker.getFeatureName(getString(R.string.config_shop_cart)));
                details.put("container_id", "2");
                Intent intent = new Intent(activity.getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("feature_details", details.toString());
                startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {
            }
        }

        /**
         * Takes JSON with type, url and optional title and request_method: "browser" opens a
         * Custom Tab, "in_app" opens the web page container ("4"); "dialog" and other types, or an
         * empty url, do nothing.
         */
        @JavascriptInterface
        public void openURLNew(String dataString) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject data = new JSONObject(dataString);
                String type = data.has("type") ? data.getString("type") : "";
                String url = data.has("url") ? data.getString("url") : "";
                if (!TextUtils.isEmpty(url)) {
                    // A url that is present but empty is ignored before the type is checked.
                    switch (type) {
                        case "browser":
                            Uri uri = Uri.parse(url);
                            CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                            customTabsIntent.setToolbarColor(AppHelper.getPrimaryColor());
                            customTabsIntent.setShowTitle(true);
                            Bitmap backButton = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                            customTabsIntent.setCloseButtonIcon(backButton);
                            customTabsIntent.enableUrlBarHiding();

                            CustomTabsIntent customTabsIntent2 = customTabsIntent.build();
                            customTabsIntent2.launchUrl(activity, uri);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                        case "in_app":
                            JSONObject details = new JSONObject();
                            try {
                                String title = !data.isNull("title") ? data.getString("title") : "";
                                String requestMethod = data.has("request_method") ? data.getString("request_method") : "";
                                if (!TextUtils.isEmpty(title)) {
                                    details.put("feature_name", title);
                                } else {
                                    details.put("feature_name", "");
                                }
                                details.put("container_id", "4");
                                details.put("app_details", appUtility.getAppDetails(activity));
                                JSONObject elementsJson = new JSONObject();
                                // A POST request method adds the default request fields, shop
                                // domain, screen and method to elements_json, which the container
                                // then receives with the url.
                                if (!TextUtils.isEmpty(requestMethod) && requestMethod.equalsIgnoreCase("POST")) {
                                    elementsJson = appUtility.getDefaultRequirements(activity.getApplicationContext(),
                                            (AddressModel) null);
                                    try {
                                        elementsJson.put("x-plobal-shop-url", AppConfigHolder.appConfig.getMyshopify_domain());
                                        elementsJson.put("screen", "home_page");
                                        elementsJson.put("request_method", requestMethod);
                                    } catch (Exception e) {
                                    }
                                }
                                // The url is sent under both "webview_url" and "url".
                                elementsJson.put("webview_url", url);
                                elementsJson.put("url", url);
                                details.put("elements_json", elementsJson);
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", details.toString());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "dialog":
                            break;
                        default:
                            break;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens the login screen for "loginscreen" or the register screen for "registerscreen",
         * read from app_feature_id in the JSON; other values and malformed JSON do nothing.
         */
        @JavascriptInterface
        public void redirectTo(String s) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String appFeatureId = "";
                JSONObject details = new JSONObject(s);
                if (details.has("app_feature_id")) {
                    appFeatureId = details.getString("app_feature_id");
                }
                switch (appFeatureId) {
                    case "loginscreen":
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        startActivityForResult(intent, ORDER_FLOW_LOGIN_REDIRECT);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                    // The register screen clears activities above it in the task before opening.
                    case "registerscreen":
                        intent = new Intent(activity, LoginRegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, REGISTER_REDIRECT);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;

                }
            } catch (Exception e) {
            }

        }
    }
    boolean loading = false;
    public boolean layoutsLoaded = false;
    public boolean productsLoaded = false;
    int requestCount = 0;
    /**
     * Same CartHelper instance as cacheManager and wishlistHelper; used for wishlist indexes and
     * cart quantities in product cells.
     */
    private CartHelper cartHelper;
    private TextView headerText;
    /**
     * Same instance as cartHelper, used for local wishlist lookups.
     */
    private CartHelper wishlistHelper;
    private View rootView;
    public boolean isLayoutLoaded = false;
    public boolean isProductsLoaded = false;


    /**
     * Adapter of the home list: one row per entry of layoutModels, with a view type chosen from
     * the row's type and layout id.
     */
    public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int extraCount = 0;


        /**
         * Holder for banner pager rows ("banner" and "banner_dynamic_shelf") with an
         * auto-scrolling pager and dot indicator.
         */
        public class BannerHolder extends RecyclerView.ViewHolder {
            View itemView;
            AutoScrollViewPager pager;
            LinearLayout indicator;
            RelativeLayout bannerLayout;

            public BannerHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                pager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
                indicator = (LinearLayout) itemView.findViewById(R.id.indicator);
            }
        }

        /**
         * Holder for staggered rows; columns are added to horizontalLayout.
         */
        public class HorizontalHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public HorizontalHolder(View itemView) {
                super(itemView);
                horizontalLayout = (LinearLayout) itemView.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }

        /**
         * Holder shared by most banner rows: a container for drawn views, an indicator, a view-all
         * block and the outer banner layout.
         */
        public class BannerHolder2 extends RecyclerView.ViewHolder {
            RelativeLayout viewAllLayout;
            RelativeLayout bannerLayout;
            LinearLayout indicator;
            TextView viewAllText;
            LinearLayout collectionsLayout;

            public BannerHolder2(View itemView) {
                super(itemView);
                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
                indicator = (LinearLayout) itemView.findViewById(R.id.indicator);
                viewAllLayout = (RelativeLayout) itemView.findViewById(R.id.view_all_layout);
                viewAllText = (TextView) itemView.findViewById(R.id.txt_view_all);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
            }
        }

        /**
         * Holder for the search bar placeholder row; binding gives it a click that opens search.
         */
        public class EmptyHolder extends RecyclerView.ViewHolder {
            public EmptyHolder(View itemView) {
                super(itemView);
            }
        }

        /** A row of products (collection, products by ids, Limespot, recommendations) in its own list. */
        public class CollectionProductHolder extends RecyclerView.ViewHolder {
            View contentLayout;
            DotProgressBar progressBar;
            RecyclerView recyclerView;
            ProductGridAdapter adapter;

            public CollectionProductHolder(View itemView) {
                super(itemView);
                contentLayout = itemView.findViewById(R.id.contentLayout);
                progressBar = itemView.findViewById(R.id.progressBar);
                recyclerView = itemView.findViewById(R.id.recyclerView);
                // Each product row scrolls horizontally in its own list.
                recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            }
        }

        /**
         * Rows are counted only once layouts have arrived; before that the list is empty.
         */
        @Override
        public int getItemCount() {
            return layoutModels == null ? 0 : layoutModels.size();
        }

        /**
         * Binds a home row by its view type: banner rows through the populate and bind methods,
         * product rows through a ProductGridAdapter kept in bannerAdapters under the row position
         * (where the service replies find it) and the request their type needs.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position is copied into the model on every bind, so requests and their replies
            // carry the row's current index.
            LayoutModel model = layoutModels.get(position);
            model.setPosition(position);
            switch (holder.getItemViewType()) {
                case 2:
                case 12:
                    BannerHolder bannerHolder = (BannerHolder) holder;
                    // Banner rows get a new auto-scrolling pager adapter on every bind; dots are
                    // drawn only for two or more banners.
                    com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter pagerAdapter = new com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter(activity, model, bannerClickListener) {
                        @Override
                        public void loadImage(ImageView itemView, int position, BannerModel banner) { }
                    };
                    bannerHolder.pager.setAdapter(pagerAdapter, 0);
                    pagerAdapter.startAutoScroll();
                    if (model.getList() != null && model.getList().size() > 1) {
                        drawIndicators(bannerHolder.indicator, model.getList().size(), 0);
                    }
                    break;
                case 0:
                case 1:
                case 7:
                    // Promo and animated promo rows draw their images into the holder's container.
                    populateCollectionImages(((BannerHolder2) holder).collectionsLayout, model);
                    break;
                case 3:
                case 4:
                case 8:
                case 19:
                    CollectionProductHolder productHolder = (CollectionProductHolder) holder;
                    // Rows with a category model or of type limespot get a footer cell that opens
                    // the full list.
                    productHolder.adapter = new ProductGridAdapter(model, model.getCategoryModel() != null || "limespot".equals(model.getType()) ? 1 : 0);
                    productHolder.recyclerView.setAdapter(productHolder.adapter);
                    // The holder is stored under this position, replacing any holder kept there
                    // before, so replies find the row now at that index.
                    bannerAdapters.put(String.valueOf(position), productHolder);
                    // Each product row type has its own loader; types other than the three named
                    // ones use loadProducts.
                    if ("productcollection".equals(model.getType())) {
                        requestCollectionProducts(model);
                    } else if ("products".equals(model.getType())) {
                        requestProductsByIds(model);
                    } else if ("limespot".equals(model.getType())) {
                        queueLimespotRequest(model);
                    } else {
                        loadProducts(model, productHolder);
                    }
                    break;
                case 5:
                    // Staggered rows with layout "2" are drawn as equal cells, others as mixed
                    // sizes.
                    if ("2".equals(model.getLayout_id())) {
                        bindGridLayout((HorizontalHolder) holder, model);
                    } else {
                        bindStaggeredLayout((HorizontalHolder) holder, model);
                    }
                    break;
                case 6:
                    populateBanners(((BannerHolder2) holder).collectionsLayout, model);
                    break;
                case 9:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSearch();
                        }
                    });
                    break;
                case 10:
                    ((BannerHolder2) holder).collectionsLayout.removeAllViews();
                    // The container is emptied first because addWebViewLayout only appends views.
                    addWebViewLayout(((BannerHolder2) holder).collectionsLayout, model, false);
                    break;
                case 11:
                    ((BannerHolder2) holder).collectionsLayout.removeAllViews();
                    // As above, the old card is removed before a new WebView card is added.
                    addWebViewCard(((BannerHolder2) holder).collectionsLayout, model, true);
                    break;
                case 13:
                    bindTabBanner((BannerHolder2) holder, model);
                    break;
                case 14:
                    bindSliderLayout((BannerHolder2) holder, model);
                    break;
                case 16:
                    populateBannerGrid((BannerHolder2) holder, model);
                    break;
                case 18:
                    // The row's url is fetched and the row replaced by the layout it returns.
                    loadDataSourceLayout(model.getUrl(), position, (BannerHolder2) holder);
                    break;
                default:
                    break;
            }
        }


        /**
         * Maps a row type to its view type: "promo" with layout "1" or "square" draws square
         * images (0) and any other layout circles (1); unknown types fall back to 0. A row without
         * a type throws.
         */
        @Override
        public int getItemViewType(int position) {
            LayoutModel layoutModel = layoutModels.get(position);
            String type = layoutModel.getType();
            switch (type) {
                case "promo":
                    if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        return 0;
                    } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                        return 0;
                    } else {
                        return 1;
                    }
                case "productcollection":
                    return 3;
                case "banner":
                    return 2;
                case "products":
                    return 4;
                case "staggered":
                    return 5;
                case "announcement_promo":
                    return 6;
                case "animated_promo":
                    return 7;
                case "limespot":
                    return 8;
                case "HOME_DUMMY_SEARCH_BAR":
                    return 9;
                case "dynamic_shelf":
                    return 10;
                case "webview":
                    return 11;
                case "banner_dynamic_shelf":
                    return 12;
                case "tab_banner":
                    return 13;
                case "card_banner":
                    return 14;
                case "banner_grid":
                    return 16;
                case "data_source_api":
                    return 18;
                case "nosto":
                    return 19;
                default:
                    return 0;
            }
        }

        /**
         * Inflates the item layout for each view type; types that BannerAdapter never produces,
         * including 15 and 17, return null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 2:
                case 12:
                    View bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_banner, null);
                    return new BannerHolder(bannerView);
                case 0:
                case 6:
                case 10:
                case 7:
                case 11:
                case 13:
                case 16:
                case 14:
                case 18:
                    // Container rows share one promo layout; only circle promos (1) use their own.
                    View promoBannerview1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new BannerHolder2(promoBannerview1);
                case 1:
                    View promoBannerview2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner_circle, null);
                    return new BannerHolder2(promoBannerview2);
                case 3:
                case 4:
                case 19:
                case 8:
                    View productGridView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_collectionproducts, null);
                    return new CollectionProductHolder(productGridView);
                case 5:
                    View horizontalview = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_staggred_view_horizontal_main, null);
                    return new HorizontalHolder(horizontalview);
                case 9:
                    View dummydearchbar = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    return new EmptyHolder(dummydearchbar);
            }

            return null;
        }

    }
}
