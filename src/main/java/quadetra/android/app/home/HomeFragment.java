package quadetra.android.app.home;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.util.AnalyticsLogger;
import quadetra.android.app.util.AppConfig;
import quadetra.android.app.util.CartRepository;
import quadetra.android.app.util.DialogUtils;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.customView.CustomMarginDecorationGrid;
import privaza.android.baselib.customView.CustomMarginDecorationList;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.customView.RecyclerViewUtils;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.util.AppConfigHolder;
import privaza.android.baselib.util.CartHelper;
import privaza.android.baselib.util.DebugLogger;

/**
 * Home screen fragment that loads the home layout config, shows it in one RecyclerView, and holds
 * newer layouts back until the user taps the updates notice.
 */
public class HomeFragment extends BaseFragment2 {
    
    private int selectedIndex = -1;
    
    boolean isRefreshing2 = false;
    private Gson gson = new Gson();
    
    private String logTag = "HomPgNew-";
    private ArrayList<LayoutModel> pendingLayouts;
    public ArrayList<LayoutModel> layoutModels;
    public boolean hasBanners = false;
    
    private Utility utility;
    
    private LinkedHashMap<String, BannerAdapter.CollectionProductHolder> bannerAdapters;
    private BannerAdapter adapter2;
    
    private CartHelper cacheManager;
    private CartRepository dataHelper;
    
    private View emptyView; // error layout
    private Button actionButton; // Retry button
    private TextView errorDescription; // Error description to be shown
    private RecyclerView recyclerView;
    private AppConfig adapter;
    
    private boolean hasHeader = false;
    
    private boolean isInitialized = false;
    
    private boolean isRequestPending = false;
    
    private com.f.b.t imageLoader;
    
    private android.app.AlertDialog alertDialog;
    
    private int containerHeight;
    private boolean isProductListEnabled;
    private CustomMarginDecorationGrid gridDecoration;
    private CustomMarginDecorationList listDecoration;
    private RelativeLayout searchBar;
    private boolean directLaunch;
    
    public boolean hasNewUpdates = false;
    private TextView updatesAvailableText;
    
    private int nextFailedPosition = 0;
    
    private boolean isRefreshing;
    
    private boolean showOutOfStock = true;
    
    private String appFeatureId;
    private ImageConfigModel imageConfig;
    
    private ProgressDialog progressDialog = null;
    private List<LayoutModel> pendingLayouts2 = new ArrayList<>();
    private int refreshCount = 0;
    int scrollPosition = 0;
    private PAEventLogger eventLogger;
    private JSONObject responseJson;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    
    /**
     * Swaps in the held-back layouts only when hasNewUpdates is set; otherwise the tap just hides
     * the notice. The pending list is cleared after use, so a second tap cannot repopulate it.
     */
    private View.OnClickListener updatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsLogger.log(logTag + "new_updates_available_click-" + "setOnClickListener");
            if (hasNewUpdates) {
                // Restarts failure tracking from the top, because the list is rebuilt from
                // scratch.
                nextFailedPosition = 0;
                populateRecyclerView(pendingLayouts);
                cacheIfAllEmpty(false);
                pendingLayouts = null;
                hasNewUpdates = false;
            }
            updatesAvailableText.setVisibility(View.GONE);
        }
    };
    /**
     * A "home_init_update_broadcast" triggers a full reload that always asks for the list
     * ("send_list" true). The feature id is added only when one was passed in arguments. JSON
     * errors are ignored, so a failed build sends no request.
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
     * Forwards banner taps with the banner tag type and the adapter position of the tapped item.
     */
    private com.kcode.autoscrollviewpager.view.b_2.a_2 bannerClickListener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int adapterPos, BannerModel bannerModel) {
            handleBannerClick(getString(R.string.tag_type_banner), bannerModel, adapterPos);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        View rootView = inflater.inflate(R.layout.home_screen_new, null);
        AnalyticsLogger.log(logTag + "onCreateView");
        
        // Half the full device width from the system display metrics, not the window. For example,
        // 1080 px wide gives 540.
        containerHeight = calculateHalfScreenWidth();
        DebugLogger.log(logTag, "Half Screen Width : " + containerHeight);
        adapter2 = new BannerAdapter();
        eventLogger = PAEventLogger.getInstance(cartActivity);
        imageLoader = ImageLoader.getInstance(cartActivity);
        cacheManager = CartHelper.getInstance(cartActivity);
        adapter = AppConfig.getInstance();
        emptyView = rootView.findViewById(R.id.error_HomeScreen);
        actionButton = rootView.findViewById(R.id.error_screen_retry_btn);
        errorDescription = rootView.findViewById(R.id.error_screen_description);
        searchBar = rootView.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout);
        updatesAvailableText = rootView.findViewById(R.id.home_new_updates_available);
        updatesAvailableText.setOnClickListener(updatesClickListener);
        // Cast assumes the hosting activity implements CartRepository; any other host throws
        // ClassCastException here.
        dataHelper = (CartRepository) cartActivity;
        recyclerView = rootView.findViewById(R.id.home_screen_collections_popular_product_gridview);
        PALinearLayoutManager gridLayoutManager = new PALinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(gridLayoutManager);
        gridDecoration = new CustomMarginDecorationGrid(cartActivity);
        listDecoration = new CustomMarginDecorationList(cartActivity);
        
        isProductListEnabled = preferences.getBoolean(getString(R.string.tag_shopify_currency), false);
        scrollPosition = (int) cartActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
        // Created only once, so a recreated view keeps the existing loading dialog.
        if (alertDialog == null) {
            alertDialog = DialogUtils.Companion.createLoadingDialog(cartActivity, getString(R.string.please_wait), getLayoutInflater());
        }
        // The search bar is wired up when the menu theme asks for search on top, or when the menu
        // type is "7". Because && binds tighter than ||, either condition alone is enough.
        if (AppConfigHolder.configModel.getMenuThemeModel() != null &&
                AppConfigHolder.configModel.getMenuThemeModel().isShow_search_on_top()
                || !TextUtils.isEmpty(AppConfigHolder.configModel.getMenu_type()) && AppConfigHolder.configModel.getMenu_type().equalsIgnoreCase("7")) {
            ImageView imageView = rootView.findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);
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
            
            // Hides and shows the search bar while the list scrolls, only in the search-on-top
            // layouts.
            recyclerView
                    .addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(searchBar, null));
        }
        bannerAdapters = new LinkedHashMap<>();

        progressDialog = new ProgressDialog(cartActivity);
        progressDialog.setCancelable(false);
        
        final JSONObject params = new JSONObject();
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // A missing key stores null, and putting null into a JSONObject removes the
                // "app_feature_id" entry instead of adding it.
                appFeatureId = bundle.containsKey("app_feature_id")
                        ? bundle.getString("app_feature_id") : null;
                params.put("app_feature_id", appFeatureId);
            }
            // Layouts already held from an earlier view mean the server need not send the list
            // again.
            if (layoutModels != null && layoutModels.size() > 0) {
                params.put("send_list", false);
            } else {
                params.put("send_list", true);
            }
        } catch (Exception e) {
        }
        recyclerView.setAdapter(adapter2);

        // The config fetch is delayed 500 ms and runs after onCreateView returns, so the adapter
        // and receivers below are already set up when it starts.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchHomeConfig(params);
            }
        }, 500);
        // Request codes 11 and 38 are sent with no payload, before the delayed config fetch runs.
        sendRequest2(11, null);
        sendRequest2(38, null);

        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log(logTag + "mBtnRetry-" + "setOnClickListener");
                    // Retry fetches again only when online and reuses the same params built at
                    // view creation. Offline, it shows the error instead. The button animates in
                    // both cases.
                    if (networkHelper.isConnected()) {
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

        // Both receivers are registered on every onCreateView through the local broadcast manager,
        // which is scoped to this app process.
        LocalBroadcastManager.getInstance(cartActivity)
                .registerReceiver(initUpdateReceiver, new IntentFilter("home_init_update_broadcast"));
        LocalBroadcastManager.getInstance(cartActivity)
                .registerReceiver(apiCallReceiver, new IntentFilter("limespot_apicall_broadcast"));
        
        utility = Utility.getInstance(cartActivity);
        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));
        
        if (AppConfigHolder.configModel.getImageConfigModel() != null) {
            imageConfig = AppConfigHolder.configModel.getImageConfigModel();
        }
        
        // "is_MainActivityContainer" changes directLaunch only when the key is present, so without
        // it the earlier value stays.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("is_MainActivityContainer")) {
                directLaunch = bundle.getBoolean("is_MainActivityContainer", false);
            }
        }
        
        loadShowVideoSetting();
        
        FragmentActivity activity = getActivity();
        // Throws if the fragment is not attached, rather than tracking the screen without an
        // activity.
        Objects.requireNonNull(activity);
        plobalFunctions.trackScreen(getString(R.string.tag_analytics_home), activity);
        
        return rootView;
    }
    
    /**
     * Integer division drops the remainder, so an odd width such as 1081 px gives 540.
     */
    private int calculateHalfScreenWidth() {
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        return screenWidth / 2;
    }
    
    /**
     * Shows the error layout but leaves the list's visibility unchanged; the retry handler shows
     * the list again.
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
     * Routes replies by message code: 9 and 10 are the Limespot result and error, and 55 and 59
     * are product responses. Other codes go to the default Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleLimespotResponse(msg);
                    break;
                case 10:
                    handleLimespotError(msg);
                    break;
                case 55:
                    handleProductListResponse(msg);
                    break;
                case 59:
                    handleLayoutProductsResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    
    /**
     * On "limespot_apicall_broadcast", sends one Limespot request for each layout queued while
     * waiting, then clears the queue so a repeat broadcast does not send them again.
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
     * Replies sent to this messenger are handled by MessageHandler on the thread that built it,
     * here the thread creating the fragment.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
}
