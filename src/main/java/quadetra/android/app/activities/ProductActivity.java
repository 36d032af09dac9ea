package quadetra.android.app.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.adapters.CategoryAdapter;
import quadetra.android.app.helpers.AnalyticsLogger;
import quadetra.android.app.helpers.AppConfig;
import quadetra.android.app.helpers.DialogUtils;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.customView.RecyclerViewUtils;
import privaza.android.baselib.helpers.AppConfigHolder;
import privaza.android.baselib.helpers.CartHelper;
import privaza.android.baselib.helpers.ErrorConstants;
import privaza.android.baselib.helpers.ErrorReportTask;
import privaza.android.baselib.listeners.OnScrollCallback;
import privaza.android.baselib.listeners.RecyclerViewClickListener;
import privaza.android.baselib.listeners.ServiceRequestListener;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;

public class ProductActivity extends BaseActivity implements ServiceRequestListener {

    /**
     * Routes replies from the data service to the matching handler by message code; any other code
     * falls through to the base Handler.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 9:
                    onSortResponse(message);
                    break;

                case 10:
                    onFilterResponse(message);
                    break;

                case 12:
                    onProductsResponse(message);
                    break;

                case 33:
                    onReviewResponse(message);
                    break;

                case 34:
                    onSettingsResponse(message);
                    break;

                case 59:
                    onLimeSpotProductsResponse(message);
                    break;

                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    public static boolean isAlive;
    public static ProductActivity instance;
    private CartHelper cartHelper;
    private PAGridLayoutManager gridLayoutManager;
    private PAGridLayoutManager listLayoutManager;
    private RecyclerView productRecyclerView;
    private DotProgressBar footerProgressBar;
    private TextView footerMessage;
    private TextView cartCountTextView;
    private String title;
    private View footerView;
    private LinearLayout bottomBar;
    public AppConfig appPreferences;
    private com.google.android.material.bottomsheet.a_2 sortSheet;
    private AlertDialog progressDialog;
    private RecyclerView categoryRecyclerView;
    private RelativeLayout categoryContainer;
    private boolean isCategoryEnabled;
    private HashMap<Integer, JSONObject> extraItemsMap;
    private JSONObject extraJson;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ArrayList<MetaFieldModel> metaFields;
    private IntegrationsModel integrations;
    private IntegrationsModel integrations2;
    private LayoutInflater inflater;
    private boolean showShopifyCurrency;
    private LinearLayout productsLayout;
    private LinearLayout transparentLayout;
    private LinearLayout topLayout;
    private RelativeLayout buttonsLayout;
    private CategoryModel category;
    private ArrayList<FilterModel> filters;
    private ImageView filterIcon;
    private ImageView sortIcon;
    private RelativeLayout errorLayout;
    private TextView errorTitle;
    private TextView errorDescription;
    private Button retryButton;
    private boolean percentageVisible;
    private boolean isSearchEnabled;
    private ImageConfigModel imageConfig;
    private int gridImageWidth;
    private int screenWidth;
    private View buttonsDivider;
    private LayoutModel layoutModel;
    private boolean hasHeader;
    Utility utility;
    private Messenger serviceMessenger;
    private DotProgressBar progressBar;
    private LinearLayout sortLayout = null;
    private LinearLayout filterLayout = null;
    TextView sortTextView = null;
    TextView filterTextView = null;
    HeaderClickListener sortClickListener = null;
    AlertDialog alertDialog = null;
    ProductActivity.FilterClickListener filterClickListener = null;
    private int selectedIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private boolean isGridView = true;
    private ProductAdapter productAdapter = null;
    private String searchText = "";
    private boolean isLoading = false;
    private boolean productsEnd = false;
    private String categoryId = "";
    private String sortBy = "";
    private boolean showOutOfStock = true;
    private boolean isTransparentBg = false;
    private boolean isLoadedOnce = false;
    private int clickedPosition = -1;
    private boolean isFilterApplied = false;
    boolean hasShownInternetError = false;
    private long lastUpdateTime = 0L;
    private String sourceType = "";
    String sourcePage = "";
    private String currentPage = "1";
    private int adInterval = -1;
    private boolean priceVisible = true;
    private boolean originalPriceVisible = true;
    private boolean ratingVisible = true;
    private int adapterCount = 0;
    private boolean isFirstLoad = true;
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    private int selectedCategoryPosition = 0;
    private boolean isFiltered = false;
    private String layoutVersion = "version_1";
    private ArrayList<Storefront.ProductFilter> shopifyFilters = null;

    /**
     * Fires on the local "init_update_broadcast" event and re-reads config and settings so the
     * open list follows the updated app configuration.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadConfig();
            refreshSettings();
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed here; isAlive is cleared so other code
        // checking the static flag stops treating this screen as live.
        super.onDestroy();
        isAlive = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Grid image width starts at 240 and is replaced only by a positive half_width_px from the
        // image config, so a zero or negative value keeps the default.
        super.onCreate(bundle);
        setContentView(R.layout.activity_product);
        AnalyticsLogger.log("PLPg-onCreate");
        products = new ArrayList<>();
        title = getTitle().toString();
        cartHelper = CartHelper.getInstance(this);
        gridImageWidth = 240;
        // The progress dialog is built once per activity instance and reused.
        if (progressDialog == null) {
            progressDialog = DialogUtils.Companion.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
        }
        // instance and isAlive are static, so they always describe the most recently created
        // product screen.
        instance = this;
        isAlive = true;
        if (AppConfigHolder.appConfigModel.getImageConfigModel() != null) {
            imageConfig = AppConfigHolder.appConfigModel.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                gridImageWidth = imageConfig.getHalf_width_px();
            }
        }
        Intent intent = getIntent();
        // Categories passed in the intent drive the horizontal strip; the strip is shown only when
        // there are at least two, since one category has nothing to switch between.
        if (intent.hasExtra(getString(R.string.horizontal_category_list))) {
            this.categories = intent.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }
        isTransparentBg = preferences.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        screenWidth = appHelper.getScreenWidth();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.home_page_footer, productRecyclerView, false);
        footerProgressBar = (DotProgressBar) footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerMessage = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        categoryRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_category_list);
        categoryContainer = (RelativeLayout) findViewById(R.id.relative_layout_category_list);
        // Brought to the front so the category strip stays above the product list it overlaps.
        categoryContainer.bringToFront();
        if (categories != null && categories.size() > 1) {
            categoryContainer.setVisibility(View.VISIBLE);
            isCategoryEnabled = true;
            setupCategoryList();
        }
        productRecyclerView = (RecyclerView) findViewById(R.id.product_recyclerview);
        gridLayoutManager = new PAGridLayoutManager(this, 2);
        // Header and footer rows take the whole row (span count 2); every other position gets its
        // width from getItemSpan.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return !productAdapter.isFooterPosition(position) && !productAdapter.isHeaderPosition(position)
                        ? getItemSpan(position)
                        : gridLayoutManager.getSpanCount();
            }
        });
        listLayoutManager = new PAGridLayoutManager(this, 1);
        // The grid manager is the starting layout, matching isGridView being true.
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.setHasFixedSize(true);
        utility = Utility.getInstance(getApplicationContext());
        RelativeLayout loaderContainer = (RelativeLayout) footerView.findViewById(R.id.rlLoaderContainer);
        if (isTransparentBg) {
            loaderContainer.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            categoryContainer.setBackgroundColor(getResources().getColor(R.color.plp_background_color));
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("init_update_broadcast"));
        // The scroll listener also shows and hides the category strip while scrolling, and handles
        // paging.
        productRecyclerView.addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(categoryContainer, new OnScrollCallback() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The position is read from whichever layout manager is active, since each tracks
                // its own visible range.
                int lastVisiblePosition;
                if (isGridView) {
                    lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
                } else {
                    lastVisiblePosition = listLayoutManager.findLastVisibleItemPosition();
                }
                // Start loading the next page a few items before the end is reached
                lastVisiblePosition += 3;
                // Loading starts when the last visible item is within three of the end. For
                // example, with 20 products and item 17 visible, 17 + 3 = 20 reaches the end and
                // triggers the next page.
                if (lastVisiblePosition >= products.size()) {
                    try {
                        // isLoading prevents overlapping requests while a page is in flight, and
                        // productsEnd stops requests once the last page has arrived.
                        if (!isLoading && !productsEnd) {
                            if (footerMessage.getVisibility() == View.VISIBLE) {
                                footerMessage.setVisibility(View.GONE);
                            }
                            if (networkUtil.isConnected()) {
                                // The footer spinner is shown only when products are already
                                // listed; the first page uses the main progress bar instead.
                                if (products.size() > 0) {
                                    footerProgressBar.setVisibility(View.VISIBLE);
                                }
                                if (footerMessage.getVisibility() == View.VISIBLE) {
                                    footerMessage.setVisibility(View.GONE);
                                }
                                loadProducts();
                            } else {
                                footerProgressBar.setVisibility(View.GONE);
                                footerMessage.setText(R.string.popular_product_end_error);
                                footerMessage.setVisibility(View.VISIBLE);
                                // The offline toast is shown only once per approach to the end of
                                // the list. The flag is cleared in the else branch once the user
                                // scrolls away, so it can show again later.
                                if (!hasShownInternetError) {
                                    showToast(getString(R.string.check_internet));
                                    hasShownInternetError = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Paging errors are reported and swallowed so that a scroll event cannot
                        // crash the screen.
                        e.printStackTrace();
                        new ErrorReportTask(ProductActivity.this, e, ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                                getClass().getSimpleName()).execute(new String[0]);
                    }
                } else {
                    hasShownInternetError = false;
                    footerProgressBar.setVisibility(View.GONE);
                }
            }
        }));
        progressBar = (DotProgressBar) findViewById(R.id.product_image_progressBar);
        serviceMessenger = new Messenger(new MessageHandler());
        sortItems = new ArrayList<>();
        sortLayout = (LinearLayout) findViewById(R.id.linear_layout_sort);
        filterLayout = (LinearLayout) findViewById(R.id.linear_layout_filter);
        sortTextView = (TextView) findViewById(R.id.textView_sort);
        filterTextView = (TextView) findViewById(R.id.textView_filter);
        filterIcon = (ImageView) findViewById(R.id.imageview_filter_img);
        sortIcon = (ImageView) findViewById(R.id.imageview_sort_img);
        sortClickListener = new HeaderClickListener();
        sortLayout.setOnClickListener(sortClickListener);
        sortTextView.setOnClickListener(sortClickListener);
        filterClickListener = new ProductActivity.FilterClickListener();
        filterLayout.setOnClickListener(filterClickListener);
        filterTextView.setOnClickListener(filterClickListener);
        appPreferences = AppConfig.getInstance();
        errorLayout = (RelativeLayout) findViewById(R.id.error_screen_view);
        errorTitle = (TextView) findViewById(R.id.error_screen_title);
        errorDescription = (TextView) findViewById(R.id.error_screen_description);
        retryButton = (Button) findViewById(R.id.error_screen_retry_btn);
        transparentLayout = (LinearLayout) findViewById(R.id.line_layout_transparent);
        topLayout = (LinearLayout) findViewById(R.id.line_layout_top);
        productsLayout = (LinearLayout) findViewById(R.id.layout_products);
        bottomBar = (LinearLayout) findViewById(R.id.bottomLayout);
        buttonsLayout = (RelativeLayout) findViewById(R.id.linear_layout_buttons);
        buttonsDivider = findViewById(R.id.linear_layout_buttons_divider);
        showShopifyCurrency = preferences.getBoolean(getString(R.string.tag_shopify_currency), false);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.log("PLPg-error_screen_retry_btn");
                // The list is hidden during the retry so the old or empty content does not show
                // behind the progress bar.
                errorLayout.setVisibility(View.GONE);
                productRecyclerView.setVisibility(View.INVISIBLE);
                if (networkUtil.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // LimeSpot-sourced lists are re-requested through their own request code and
                    // need layoutModel for the id and optional type. All other sources repeat the
                    // plain product request.
                    if (sourceType.equals("LIMESPOT")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", "LIMESPOT");
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            bundle.putString(getString(R.string.type), layoutModel.getExtra_details());
                        }
                        bundle.putString("ID", layoutModel.getId());
                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen),
                                getString(R.string.source_screen_plp));
                        sendServiceRequest(59, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        sendServiceRequest(12, bundle);
                    }
                } else {
                    // When still offline, the error screen is shown again with the connection
                    // message.
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                view.startAnimation(clickAnimation);
            }
        });
        // The layout version falls back to "version_1" when none is stored.
        layoutVersion = preferences.getString("layout_id", "version_1");
        // Config is loaded before the service is bound, so settings are in place when the first
        // response arrives.
        loadConfig();
        bindDataService();
        categoryRecyclerView.bringToFront();
    }

    /**
     * Re-applies the settings that can change at runtime without recreating the activity. It also
     * re-claims the static instance and isAlive flag.
     */
    private void refreshSettings() {
        instance = this;
        isAlive = true;

        if (AppConfigHolder.appConfigModel.getImageConfigModel() != null) {
            imageConfig = AppConfigHolder.appConfigModel.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0)
                gridImageWidth = imageConfig.getHalf_width_px();
        }

        updateListVisibility();

        layoutVersion = preferences.getString("layout_id", "version_1");
        isTransparentBg = preferences.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        showOutOfStock = Utility.getInstance(getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
    }

    /**
     * The adapter receives the current categoryId so it can mark the selected entry. The id comes
     * from the intent's "ID" extra when present.
     */
    private void setupCategoryList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecyclerView.setLayoutManager(layoutManager);
        Intent intent = getIntent();
        if (intent.hasExtra("ID")) {
            categoryId = intent.getStringExtra("ID");
        }
        CategoryAdapter categoryAdapter = new CategoryAdapter(this, categories, categoryId, new RecyclerViewClickListener() {
            @Override
            public void onClicked(View view, int position) {
                String clickedCategoryId = categories.get(position).getCategory_id();
                // A tap on the category that is already selected is ignored. Only an empty current
                // id or a different id starts a reload.
                if (TextUtils.isEmpty(categoryId) || !categoryId.equals(clickedCategoryId)) {
                    // Filters, sort choice and the sort selection index are reset before loading,
                    // so the new category's first page is not requested with the previous
                    // category's filter or sort.
                    category = categories.get(position);
                    setToolbarTitle(Html.fromHtml(category.getCategory_name()));
                    categoryId = categories.get(position).getCategory_id();
                    isFiltered = false;
                    if (filters != null) {
                        filters.clear();
                    }
                    isFilterApplied = false;
                    sortBy = "";
                    selectedIndex = -1;
                    resetSortSelection();
                    updateFilterStyle();
                    // The old category's items are cleared only if an adapter exists. Otherwise
                    // there is nothing on screen to remove.
                    if (productAdapter != null) {
                        clearProductList();
                    }
                    // Offline taps still change the selected category and clear its state, but
                    // they show the error screen instead of loading.
                    if (networkUtil.isConnected()) {
                        footerMessage.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        loadProducts();
                        categoryRecyclerView.e(position);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        showErrorMessage(getString(R.string.check_internet));
                    }
                }
            }
        }, isTransparentBg);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(horizontalLayoutManager);
        categoryRecyclerView.setAdapter(categoryAdapter);
        // The id match ignores case. If several entries match, the last one wins; if none match,
        // position 0 is used.
        for (int i = 0; i < categories.size(); i++) {
            if (categoryId.equalsIgnoreCase(categories.get(i).getCategory_id())) {
                selectedCategoryPosition = i;
            }
        }
        categoryRecyclerView.e(selectedCategoryPosition);
    }

    /**
     * Every (adInterval + 1)-th product spans the full row; extra items keep their own span.
     */
    private int getItemSpan(int position) {
        // With no ad interval configured (-1), only extra items widen; every product takes one
        // column.
        if (adInterval == -1) {
            return getExtraItemSpan(position);
        }
        // Item numbering is 1-based normally and 0-based when the category strip is on. For
        // example, with adInterval 4 and no extras, position 4 gives 5, and 5 % 5 == 0 gives a
        // full-width row. With the strip enabled, position 5 is the one that spans, and position 0
        // does as well.
        int itemNumber = position + 1;
        if (isCategoryEnabled) {
            itemNumber = position;
        }
        HashMap<Integer, JSONObject> extraItems = this.extraItemsMap;
        // For positions that are not extra items, the count of all extra items is subtracted. For
        // example, with 2 extras, position 6 becomes 7 - 2 = 5 and spans the full row when
        // adInterval is 4.
        if (extraItems != null && extraItems.size() > 0 && !extraItems.containsKey(position)) {
            itemNumber -= extraItems.size();
        }
        return itemNumber % (adInterval + 1) == 0 ? 2 : getExtraItemSpan(position);
    }

    /**
     * Any position listed in extraItemsMap spans both columns, and all others take one. A null map
     * means no extras.
     */
    private int getExtraItemSpan(int position) {
        HashMap<Integer, JSONObject> extraItems = this.extraItemsMap;
        if (extraItems != null && extraItems.containsKey(position)) {
            return 2;
        }
        return 1;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gridListItem = menu.findItem(R.id.action_product_grid_list_view);
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        // The grid/list toggle is always hidden on this screen, and the cart action is always
        // shown.
        gridListItem.setVisible(false);
        cartItem.setVisible(true);
        View actionView = cartItem.getActionView();
        // The count view is looked up again each time the menu is prepared, because the action
        // view can be recreated. updateCartCount does nothing until this has run once.
        cartCountTextView = (TextView) actionView.findViewById(R.id.cart_custom_menu_textView);
        updateCartCount();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AnalyticsLogger.log("PLPg-cart_custom_menu_textView-setOnClickListener");
                    JSONObject featureDetails = new JSONObject();
                    featureDetails.put("feature_name", appHelper.getFeatureName(getString(R.string.config_shop_cart)));
                    featureDetails.put("container_id", "2");
                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    // Navigation failures are reported instead of thrown, so a tap on the cart
                    // cannot crash the screen.
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                            getClass().getSimpleName()).execute(new String[0]);
                }
            }
        });
        return true;
    }

    private void updateCartCount() {
        if (cartCountTextView != null) {
            ArrayList<ShoppingCartItem> cartItems = getCartItems();
            // An empty or null cart clears the badge text instead of showing zero.
            if (cartItems != null && cartItems.size() > 0) {
                cartCountTextView.setText(String.format(getString(R.string.product_activity_cart_count), cartItems.size()));
            } else {
                cartCountTextView.setText("");
            }
        }
    }
}
