package quadetra.android.app.activities;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.adapters.CategoryAdapter;
import quadetra.android.app.utils.DialogUtils;
import quadetra.android.app.home.VariantChooserFragment;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.api.callbacks.ResponseCallbacks.MultiResultCallback;
import ecommerce.plobalapps.shopify.api.callbacks.ResponseCallbacks.SingleResultCallback;
import ecommerce.plobalapps.shopify.api.requests.CollectionLookupRequest;
import ecommerce.plobalapps.shopify.api.requests.CollectionProductsRequest;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.search.InstantSearchRequest;
import ecommerce.plobalapps.shopify.search.filters.ShopifyFilterBuilder;
import ecommerce.plobalapps.shopify.search.providers.BoostCommerceSearch;
import ecommerce.plobalapps.shopify.search.providers.SearchSpringSearch;
import ecommerce.plobalapps.shopify.search.providers.SearchaniseSearch;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.customView.RecyclerViewUtils;
import privaza.android.baselib.interfaces.ServiceRequestSender;
import privaza.android.baselib.listeners.BundleListener;
import privaza.android.baselib.listeners.OnScrollCallback;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.listeners.RecyclerViewClickListener;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.PlobalFunctions;

/**
 * Implements ServiceRequestSender through sendMessage, which every request in this class goes
 * through, and BundleListener through onBundleReceived, which hands cart results arriving as a
 * plain Bundle to the same handleRequestResult used for service replies. The static instance field
 * lets other screens reach the screen through getInstance.
 */
public class ProductActivity extends BaseActivity implements ServiceRequestSender, BundleListener {

    /**
     * Dispatches replies by their what code. The codes handled here are the same numbers this
     * class passes to sendMessage: 9 for cart changes, 10 for wish-list requests, 12 for sort
     * options, 33 for filters, 34 for product settings and 59 for the LIMESPOT-tagged product and
     * activity requests.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            // The handler is created with the no-argument Handler constructor inside onCreate, so
            // it runs on the main thread's looper and every response method below may update views
            // directly.
            switch (message.what) {
                case 9:
                    handleStatusMessage(message);
                    break;

                case 10:
                    onReviewResponse(message);
                    break;

                case 12:
                    onSortResponse(message);
                    break;

                case 33:
                    onFilterResponse(message);
                    break;

                case 34:
                    onSettingsResponse(message);
                    break;

                case 59:
                    onProductsResponse(message);
                    break;

                default:
                    // Any other code falls through to Handler's own handleMessage, which does
                    // nothing, so unknown replies are dropped without effect.
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * Set true in onCreate and refreshSettings and false in onDestroy. Being static, it is shared
     * by all instances of this screen and reflects only the most recent of those calls across
     * them.
     */
    public static boolean isAlive;
    /**
     * Assigned in onCreate and refreshSettings and returned by getInstance; with several listing
     * screens open it points at whichever one ran those methods last.
     */
    public static ProductActivity instance;
    /**
     * Source of the per-product cart quantities and wish-list indexes that the adapter reads each
     * time a row is bound, which is why a full rebind refreshes them.
     */
    private CartHelper cartHelper;
    /**
     * Two-column manager attached in onCreate; its span lookup lets header, footer, promo and
     * interval rows take both columns while ordinary product cards take one.
     */
    private PAGridLayoutManager gridLayoutManager;
    /**
     * One-column manager; the scroll listener reads its last visible position instead of the grid
     * manager's whenever isGridView is false.
     */
    private PAGridLayoutManager listLayoutManager;
    private RecyclerView productRecyclerView;
    /**
     * Spinner inside footerView, the adapter's last row, shown while a further page loads below
     * products already on screen.
     */
    private DotProgressBar footerProgressBar;
    /**
     * Text in the footer row. It is also reached as emptyMessage, and shows the end-of-list error
     * when a later page fails or the device is offline at the list end.
     */
    private TextView footerMessage;
    /**
     * Count badge inside the cart menu item. It stays null until onPrepareOptionsMenu runs, which
     * is why updateCartCount checks it before writing.
     */
    private TextView cartCountTextView;
    private String title;
    /**
     * Inflated once in onCreate and handed to ProductAdapter, which returns it as the single
     * footer row; it holds the footer spinner and footer message.
     */
    private View footerView;
    private LinearLayout bottomBar;
    public AppConfig appPreferences;
    /**
     * Bottom sheet used for the sort options when the sorting layout is not version_1; kept in a
     * field so a tap inside PromoAdapter can dismiss it.
     */
    private BottomSheetDialog sortSheet;
    /**
     * Progress dialog shown while AddToCartClickListener fetches a product's full details before
     * opening the variant chooser.
     */
    private AlertDialog progressDialog;
    private RecyclerView categoryRecyclerView;
    private RelativeLayout categoryContainer;
    /**
     * Becomes true once the category strip is shown, which needs more than one category in the
     * intent.
     */
    private boolean isCategoryEnabled;
    /**
     * Maps adapter positions to promo JSON objects. loadConfig puts at most one entry, at position
     * 0, or at 1 when a header exists. Positions in this map span both columns, bind as view type
     * 4, and shift every later product index by the map's size.
     */
    private HashMap<Integer, JSONObject> extraItemsMap;
    /**
     * The reviews block from the product config. When it is set, each default product card passes
     * it to applyProductConfig together with its review count view and rating bar.
     */
    private JSONObject extraJson;
    /**
     * Metafield identifiers gathered from the reviews block and from the promo's api block. When
     * the list is non-empty, each fetched page also gets its metafields loaded, and the adapter is
     * redrawn once they arrive.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * Metafield values from the latest collection response, passed to createMetaFieldView when the
     * promo row is bound; reset to null whenever a response carries none.
     */
    private ArrayList<MetaFieldModel> metaFields;
    /**
     * Integration from the PLP config's first object. Its type picks the filter query builder and
     * the provider that serves filtered pages, and it is passed on to the filter screen.
     */
    private IntegrationsModel integrations;
    /**
     * Integration from the PLP config's second object. Its type picks how unfiltered pages load,
     * with the "algolia" type going through ProductListService, and it is passed to that service.
     */
    private IntegrationsModel integrations2;
    private LayoutInflater inflater;
    /**
     * Read from preferences in onCreate; when true, pages from the searchspring and boost_commerce
     * providers also go through reloadProductMetafields.
     */
    private boolean showShopifyCurrency;
    /**
     * Layout holding the product list; applyPositionLayout and updateListVisibility replace its
     * layout params to add or remove the margin kept for the sort and filter bar.
     */
    private LinearLayout productsLayout;
    private LinearLayout transparentLayout;
    private LinearLayout topLayout;
    private RelativeLayout buttonsLayout;
    /**
     * The category being listed, from the intent or from a tap in the category strip. Its id,
     * handle, tags and default sort order feed the product requests, and onSortResponse and
     * requestProducts dereference it.
     */
    private CategoryModel category;
    /**
     * Filter definitions from the request 33 reply or from the filter screen's result; they are
     * sent back to the filter screen and turned into query strings or filter objects in
     * requestProducts.
     */
    private ArrayList<FilterModel> filters;
    private ImageView filterIcon;
    private ImageView sortIcon;
    private RelativeLayout errorLayout;
    private TextView errorTitle;
    private TextView errorDescription;
    private Button retryButton;
    /**
     * Read from productListConfig when ProductAdapter is built; when true, a discount shows as a
     * percentage, either in the card's text view or as a corner badge on two-column grid cards.
     */
    private boolean percentageVisible = true;
    private boolean isSearchEnabled;
    /**
     * Image settings from the global app config. Its image_view_type chooses the card layouts and
     * image sizes in onCreateViewHolder; with a null config the plain layouts are used.
     */
    private ImageConfigModel imageConfig;
    /**
     * Pixel width of requested product images and, in loadProductImage, their height too; it stays
     * 240 unless the image config gives a positive half_width_px.
     */
    private int gridImageWidth;
    private int screenWidth;
    /**
     * Divider between the sort and filter buttons, shown only when filtering is offered.
     */
    private View buttonsDivider;
    /**
     * Set from the intent's LIMESPOT extra when the listing comes from that layout. Its id and
     * extra details go into request 59, cart bundles and the details intent; it is null on the
     * other paths.
     */
    private LayoutModel layoutModel;
    /**
     * When true, adapter position 0 is a header row, so product indexes, promo placement and span
     * arithmetic all shift by one; loadConfig also reads it to place the promo.
     */
    private boolean hasHeader;
    Utility utility;
    /**
     * Messenger wrapping MessageHandler, passed with every request to sendServiceMessage.
     */
    private Messenger serviceMessenger;
    /**
     * Centre progress shown while the list is empty and a request is pending; each response
     * handler hides it.
     */
    private DotProgressBar progressBar;
    /**
     * The sort button area, also reached as headerLayout in the visibility code.
     */
    private LinearLayout sortLayout = null;
    /**
     * The filter button area, also reached as footerLayout in the visibility code.
     */
    private LinearLayout filterLayout = null;
    TextView sortTextView = null;
    TextView filterTextView = null;
    /**
     * Opens the sort choices; attached to both the sort layout and its label so either tap works.
     */
    HeaderClickListener sortClickListener = null;
    /**
     * The sort dialog built by showSortDialog, dismissed from inside its own item listener after a
     * tap.
     */
    AlertDialog alertDialog = null;
    /**
     * Opens the filter screen; attached to both the filter layout and its label.
     */
    ProductActivity.FilterClickListener filterClickListener = null;
    /**
     * Index in sortItems of the active sort, or -1 for none. It drives the checked item in both
     * sort pickers and the selected style of the sort button.
     */
    private int selectedIndex = -1;
    /**
     * All products loaded so far across pages, in display order. The adapter, the click listeners
     * and the paging checks read it directly; showProducts and onProductsResponse append to it,
     * and resetProductList empties it.
     */
    private ArrayList<ProductModel> products = null;
    /**
     * Sort options from the request 12 reply; the sort button does nothing and the sort area stays
     * hidden while this list is empty.
     */
    private ArrayList<SortItems> sortItems = null;
    /**
     * Chooses grid or list layouts, the holder views found, and which layout manager the scroll
     * listener reads.
     */
    private boolean isGridView = true;
    /**
     * Created the first time products arrive, in refreshProductList, and reused afterwards; it is
     * null before that, so callers check it first.
     */
    private ProductAdapter productAdapter = null;
    private String searchText = "";
    /**
     * True from the start of a page request until a response handler runs. The scroll listener and
     * onSortResponse skip new requests while it is set, so pages are requested one at a time.
     */
    private boolean isLoading = false;
    /**
     * Set from each page response; once true, the scroll listener stops asking for more pages and
     * the empty-page handling stops refetching.
     */
    private boolean productsEnd = false;
    /**
     * Id of the listed collection. It may be empty when only a handle is known, in which case the
     * handle request stores the id it learns here for later pages.
     */
    private String categoryId = "";
    /**
     * Sort key sent with product requests, empty for the collection's own order; set from the sort
     * pickers, the filter screen's result or the category's default order.
     */
    private String sortBy = "";
    /**
     * Whether out-of-stock products are requested; refreshed from config and from request 59
     * replies, and passed to provider searches and the variant chooser.
     */
    private boolean showOutOfStock = true;
    /**
     * Read from preferences; switches several image, card and loader backgrounds to their
     * transparent colours.
     */
    private boolean isTransparentBg = false;
    private boolean isLoadedOnce = false;
    /**
     * Product index of the last wish-list tap; onReviewResponse redraws that row when the request
     * 10 reply succeeds.
     */
    private int clickedPosition = -1;
    /**
     * Distinct from filterApplied: refreshProductList and handleSearchIntent show the item count
     * as toolbar subtitle only when this field is true.
     */
    private boolean isFilterApplied = false;
    /**
     * Keeps the offline toast to one per approach to the list end; cleared when the user scrolls
     * back from the end.
     */
    boolean hasShownInternetError = false;
    /**
     * Time the screen last resumed, in milliseconds; onPause subtracts it to log the time spent on
     * the collection.
     */
    private long lastUpdateTime = 0L;
    private String sourceType = "";
    /**
     * Analytics source page from the intent's SOURCE PAGE extra; the category tag string is sent
     * instead when it is empty.
     */
    String sourcePage = "";
    private String currentPage = "1";
    /**
     * From the stored PLP settings' grid.after value; -1 turns interval rows off, otherwise every
     * (adInterval + 1)-th product row spans both columns, so 4 widens every fifth.
     */
    private int adInterval = -1;
    /**
     * When false, the discounted price view is hidden on every card.
     */
    private boolean priceVisible = true;
    /**
     * When false, the struck-through compare-at price is hidden even for discounted products.
     */
    private boolean originalPriceVisible = true;
    private boolean ratingVisible = true;
    private int adapterCount = 0;
    private boolean isFirstLoad = true;
    /**
     * Categories for the horizontal strip, taken from the intent; setupCategoryList binds them.
     */
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    /**
     * Index in categories of the current category, scrolled into view when the strip is built;
     * stays 0 when no id matches.
     */
    private int selectedCategoryPosition = 0;
    /**
     * The show_default_variant_only flag from the product settings or config; passed to the
     * collection requests and to metafield loading.
     */
    private boolean isFiltered = false;
    /**
     * The layout_id preference: version_1 marks the active sort or filter with a colour and sizes
     * the bar, version_2 uses a bold label, other values leave the styles as they are.
     */
    private String layoutVersion = "version_1";
    /**
     * Storefront filter objects built from filters for the shopify_filters integration; recreated
     * empty at the start of every requestProducts call.
     */
    private ArrayList<Storefront.ProductFilter> shopifyFilters = null;
    /**
     * Cleared together with the list on reset; otherwise only written to the log when a page is
     * requested.
     */
    private String pageNumber = "";
    private RelativeLayout emptyLayout;
    private TextView emptyMessage;
    TextView titleView = null;
    TextView subtitleView = null;
    FilterClickListener detailsHandler = null;
    /**
     * True when the active filters have at least one selected value; set from the filter screen's
     * result and from replies carrying the filter key. It picks the empty-state text, forces the
     * sort and filter bar visible, and makes requestProducts build a filter query.
     */
    private boolean filterApplied = false;
    /**
     * The intent's TAG extra; the value LIMESPOT sends the first request as 59 instead of the
     * settings, filter and sort requests.
     */
    private String filterType = "";
    private String tag = "";
    private LinearLayout footerContainer;
    private TextView emptyTitle;
    private TextView emptyMessage2;
    private LinearLayout headerLayout = null;
    private LinearLayout footerLayout = null;
    /**
     * Whether the filter button is offered, from request 34 or from the product config.
     */
    private boolean filterEnabled;
    /**
     * Width used for interval-row images; it sizes type 3 cards and the loadCustomProductImage
     * requests.
     */
    private int columnWidth;
    private String searchQuery = "";
    /**
     * Paging value from the last successful page, its TAG. requestProducts sends it as the query
     * so the next page follows on, and resetProductList clears it so a new request starts at the
     * first page.
     */
    private String searchTag = "";
    private LinearLayout bottomIndicator, topIndicator;
    /**
     * Grid layout id from productListConfig, "1" by default; "2" selects the product_grid_item_2
     * cards, the corner action slots and the corner discount badge.
     */
    private String columnCount = "1";
    private String sortKey = "";
    private Messenger serviceMessanger;
    TextView titleTextView = null;
    TextView subtitleTextView = null;
    HeaderClickListener headerClickListener = null;
    /**
     * Kept in a field so resetProductList can reset its state together with the list.
     */
    private RecyclerViewUtils.ShowHideToolbarOnScrollingListener scrollListener;
    /**
     * Fade-in animation played on the tapped retry button.
     */
    private Animation clickAnimation;
    /**
     * Holds the Rx subscriptions for config, provider searches and product lists, and is handed to
     * the metafield and detail loaders; onDestroy clears it so those streams stop calling back.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private String search_key_value = "";

    /**
     * Registered in onCreate for the local init_update_broadcast and unregistered in onDestroy; it
     * re-reads stored settings but does not refetch products.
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
        super.onDestroy();
        isAlive = false;
        // Disposes the pending Rx subscriptions so their callbacks do not reach the views of a
        // destroyed screen.
        compositeDisposable.clear();
        // Matches the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Order matters in this method: the footer and category views exist before the scroll
        // listener that reads them, the Messenger exists before any request can be sent, and
        // loadConfig runs before bindDataService so the interval and promo settings are read
        // before a first page can arrive.
        super.onCreate(bundle);
        setContentView(R.layout.activity_product);
        clickAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        AnalyticsLogger.log("PLPg-onCreate");
        products = new ArrayList<>();
        title = getTitle().toString();
        cartHelper = CartHelper.getInstance(this);
        gridImageWidth = 240;
        if (progressDialog == null) {
            progressDialog = DialogUtils.Companion.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
        }
        instance = this;
        isAlive = true;
        // The same image width logic runs again in refreshSettings when the config broadcast
        // arrives.
        if (AppConfigHolder.appConfig.getImageConfigModel() != null) {
            imageConfig = AppConfigHolder.appConfig.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                gridImageWidth = imageConfig.getHalf_width_px();
            }
        }
        Intent intent = getIntent();
        // Categories passed by the opening screen for the horizontal strip; without this extra the
        // list stays empty and the strip hidden.
        if (intent.hasExtra(getString(R.string.horizontal_category_list))) {
            this.categories = intent.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }
        // The key joins the PLP analytics tag string with is_transparent_bg, the same key
        // refreshSettings reads.
        isTransparentBg = sharedPreferences.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        screenWidth = PlobalFunctions.getInstance(this).getScreenWidth();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once and reused as the adapter's only footer row, holding the
        // paging spinner and the end message.
        footerView = inflater.inflate(R.layout.home_page_footer, productRecyclerView, false);
        footerProgressBar = (DotProgressBar) footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerMessage = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        categoryRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_category_list);
        categoryContainer = (RelativeLayout) findViewById(R.id.relative_layout_category_list);
        categoryContainer.bringToFront();
        // One category gives nothing to switch to, so the strip appears only for two or more.
        if (categories != null && categories.size() > 1) {
            categoryContainer.setVisibility(View.VISIBLE);
            isCategoryEnabled = true;
            setupCategoryList();
        }
        productRecyclerView = (RecyclerView) findViewById(R.id.product_recyclerview);
        gridLayoutManager = new PAGridLayoutManager(this, 2);
        // Footer and header rows take every column; other rows get 1 or 2 from getItemSpan.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Span lookups happen only while laying out with an adapter attached, and the
                // adapter is set in refreshProductList, so productAdapter is non-null when this
                // runs.
                return !productAdapter.isFooterPosition(position) && !productAdapter.isHeaderPosition(position)
                        ? getItemSpan(position)
                        : gridLayoutManager.getSpanCount();
            }
        });
        listLayoutManager = new PAGridLayoutManager(this, 1);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        // Item changes do not alter the RecyclerView's own size, so layout passes skip remeasuring
        // it.
        productRecyclerView.setHasFixedSize(true);
        utility = Utility.getInstance(getApplicationContext());
        RelativeLayout loaderContainer = (RelativeLayout) footerView.findViewById(R.id.rlLoaderContainer);
        if (isTransparentBg) {
            loaderContainer.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            categoryContainer.setBackgroundColor(getResources().getColor(R.color.plp_background_color));
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("init_update_broadcast"));
        // Infinite scrolling: each scroll event checks whether the last visible row is near the
        // end of products and, if no request is running and more pages exist, asks for the next
        // page.
        productRecyclerView.addOnScrollListener(scrollListener = new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(categoryContainer, new OnScrollCallback() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                int lastVisiblePosition;
                if (isGridView) {
                    lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
                } else {
                    lastVisiblePosition = listLayoutManager.findLastVisibleItemPosition();
                }
                // Start loading the next page a few items before the end is reached
                lastVisiblePosition += 3;
                // For example, with 20 products and row 17 last visible, 17 + 3 = 20 reaches the
                // size and a page is requested; with row 16 the sum 19 does not.
                if (lastVisiblePosition >= products.size()) {
                    try {
                        // isLoading stops repeated requests while one is in flight, and
                        // productsEnd stops them after the last page.
                        if (!isLoading && !productsEnd) {
                            if (footerMessage.getVisibility() == View.VISIBLE) {
                                footerMessage.setVisibility(View.GONE);
                            }
                            if (networkUtil.isConnected()) {
                                // With no products the centre progress shown by fetchProducts is
                                // used instead of the footer spinner.
                                if (products.size() > 0) {
                                    footerProgressBar.setVisibility(View.VISIBLE);
                                }
                                if (footerMessage.getVisibility() == View.VISIBLE) {
                                    footerMessage.setVisibility(View.GONE);
                                }
                                fetchProducts();
                            } else {
                                // Offline at the list end, the footer shows the end error text,
                                // and the toast appears once until the user scrolls away from the
                                // end.
                                footerProgressBar.setVisibility(View.GONE);
                                footerMessage.setText(R.string.popular_product_end_error);
                                footerMessage.setVisibility(View.VISIBLE);
                                if (!hasShownInternetError) {
                                    showMessage(getString(R.string.check_internet));
                                    hasShownInternetError = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Failures inside the listener are printed and reported rather than thrown
                        // out of the scroll callback.
                        e.printStackTrace();
                        new ErrorReportTask(ProductActivity.this, e, ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                                getClass().getSimpleName()).execute(new String[0]);
                    }
                } else {
                    // Scrolling away from the end re-arms the offline toast and hides the footer
                    // spinner.
                    hasShownInternetError = false;
                    footerProgressBar.setVisibility(View.GONE);
                }
            }
        }));
        progressBar = (DotProgressBar) findViewById(R.id.product_image_progressBar);
        serviceMessenger = new Messenger(new MessageHandler());
        // Starts empty, so the sort button and updateListVisibility see no options until request
        // 12 answers.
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
        // The same views under the other names the list code uses.
        emptyLayout = errorLayout;
        emptyTitle = errorTitle;
        emptyMessage2 = errorDescription;
        // emptyMessage is the footer text, so end-of-list errors appear at the bottom of the list
        // rather than in the error layout.
        emptyMessage = footerMessage;
        // headerLayout is the sort button and footerLayout the filter button, so hiding either
        // removes that button from the bar.
        headerLayout = sortLayout;
        footerLayout = filterLayout;
        // footerContainer is the product layout, whose margins the bar position code replaces.
        footerContainer = productsLayout;
        // topIndicator and bottomIndicator are the top and transparent layouts that
        // showPositionViews toggles by bar position.
        topIndicator = topLayout;
        bottomIndicator = transparentLayout;
        // titleView styles the sort label and subtitleView the filter label in updateSortStyle and
        // updateFilterStyle.
        titleView = sortTextView;
        subtitleView = filterTextView;
        showShopifyCurrency = sharedPreferences.getBoolean(getString(R.string.tag_shopify_currency), false);
        // Retry hides the error and repeats the first request: 59 for the LIMESPOT source,
        // otherwise 12, whose reply in onSortResponse starts the product fetch.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.log("PLPg-error_screen_retry_btn");
                errorLayout.setVisibility(View.GONE);
                // INVISIBLE keeps the list's space while the centre progress shows.
                productRecyclerView.setVisibility(View.INVISIBLE);
                if (networkUtil.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    if (sourceType.equals("LIMESPOT")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", "LIMESPOT");
                        // layoutModel is dereferenced here, so this branch needs the LIMESPOT
                        // extra that onServiceConnected reads into it.
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            bundle.putString(getString(R.string.type), layoutModel.getExtra_details());
                        }
                        bundle.putString("ID", layoutModel.getId());
                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen),
                                getString(R.string.source_screen_plp));
                        sendMessage(59, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        sendMessage(12, bundle);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                view.startAnimation(clickAnimation);
            }
        });
        layoutVersion = sharedPreferences.getString("layout_id", "version_1");
        // Reads the stored grid and promo settings and starts the async config requests; the same
        // method runs again from onServiceConnected and from the refresh broadcast.
        loadConfig();
        // No product request is sent from onCreate; onServiceConnected reads the intent and sends
        // the first requests.
        bindDataService();
        // bringToFront moves the strip's list to the end of its parent's child order so it draws
        // above its siblings.
        categoryRecyclerView.bringToFront();
    }

    /**
     * Re-reads instance state and stored settings after the init_update_broadcast; products
     * already loaded are kept and only the bar visibility is recomputed.
     */
    private void refreshSettings() {
        instance = this;
        isAlive = true;

        if (AppConfigHolder.appConfig.getImageConfigModel() != null) {
            imageConfig = AppConfigHolder.appConfig.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0)
                gridImageWidth = imageConfig.getHalf_width_px();
        }

        updateListVisibility();

        layoutVersion = sharedPreferences.getString("layout_id", "version_1");
        isTransparentBg = sharedPreferences.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        showOutOfStock = Utility.getInstance(getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
    }

    private void setupCategoryList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecyclerView.setLayoutManager(layoutManager);
        // The current category id comes from the intent so the strip can mark and scroll to it
        // before onServiceConnected reads the same extra.
        Intent intent = getIntent();
        if (intent.hasExtra("ID")) {
            categoryId = intent.getStringExtra("ID");
        }
        CategoryAdapter categoryAdapter = new CategoryAdapter(this, categories, categoryId, new RecyclerViewClickListener() {
            @Override
            public void onClicked(View view, int position) {
                String clickedCategoryId = categories.get(position).getCategory_id();
                // Tapping the category that is already selected does nothing.
                if (TextUtils.isEmpty(categoryId) || !categoryId.equals(clickedCategoryId)) {
                    // Filters, sort choice and the sort selection index are reset before loading,
                    // so the new category's first page is not requested with the previous
                    // category's filter or sort; the new category's filters are asked for (33).
                    category = categories.get(position);
                    // The name is rendered through Html.fromHtml, as the other titles on this
                    // screen are.
                    setToolbarTitle(Html.fromHtml(category.getCategory_name()));
                    categoryId = categories.get(position).getCategory_id();
                    isFiltered = false;
                    if (filters != null) {
                        filters.clear();
                    }
                    filterApplied = false;
                    Bundle filterData = new Bundle();
                    filterData.putString("TAG", getString(R.string.list));
                    filterData.putString("ID", categoryId);
                    sendMessage(33, filterData);
                    sortBy = "";
                    selectedIndex = -1;
                    // Both style updates run after the reset so the sort and filter buttons show
                    // their unselected look.
                    updateSortStyle();
                    updateFilterStyle();
                    if (productAdapter != null) {
                        resetProductList();
                    }
                    if (networkUtil.isConnected()) {
                        footerMessage.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        // The fetch follows resetProductList, so searchTag is empty and the new
                        // category starts at its first page.
                        fetchProducts();
                        categoryRecyclerView.smoothScrollToPosition(position);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        showErrorMessage(getString(R.string.check_internet));
                    }
                }
            }
        }, isTransparentBg);
        // The strip scrolls horizontally; this manager replaces the vertical one set at the top of
        // the method.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(horizontalLayoutManager);
        categoryRecyclerView.setAdapter(categoryAdapter);
        // Ids are compared ignoring case, and when several categories share the id the last match
        // wins.
        for (int i = 0; i < categories.size(); i++) {
            if (categoryId.equalsIgnoreCase(categories.get(i).getCategory_id())) {
                selectedCategoryPosition = i;
            }
        }
        categoryRecyclerView.smoothScrollToPosition(selectedCategoryPosition);
    }

    /**
     * Every (adInterval + 1)-th product spans the full row; extra items keep their own span.
     */
    private int getItemSpan(int position) {
        // With no interval configured, only promo positions span the full row.
        if (adInterval == -1) {
            return getExtraItemSpan(position);
        }
        // Item numbering is 1-based normally and 0-based when a header row is present. For
        // example, with adInterval 4 and no extras, position 4 gives 5, and 5 % 5 == 0 gives a
        // full-width row. With a header, position 5 is the one that spans, and position 0
        // does as well.
        int itemNumber = position + 1;
        if (hasHeader) {
            itemNumber = position;
        }
        // Promo positions are taken out of the count so the interval follows products. For
        // example, with a promo at 0, adInterval 4 and no header, position 5 gives 6 - 1 = 5 and
        // spans both columns, while the promo's own position keeps its count and spans through
        // getExtraItemSpan.
        HashMap<Integer, JSONObject> extraItems = this.extraItemsMap;
        if (extraItems != null && extraItems.size() > 0 && !extraItems.containsKey(position)) {
            itemNumber -= extraItems.size();
        }
        // 2 is the grid's full span count, so a matching item fills its row alone.
        return itemNumber % (adInterval + 1) == 0 ? 2 : getExtraItemSpan(position);
    }

    /**
     * Promo rows always span both columns; every other row takes one.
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
        gridListItem.setVisible(false);
        cartItem.setVisible(true);
        View actionView = cartItem.getActionView();
        cartCountTextView = (TextView) actionView.findViewById(R.id.cart_custom_menu_textView);
        updateCartCount();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AnalyticsLogger.log("PLPg-cart_custom_menu_textView-setOnClickListener");
                    JSONObject featureDetails = new JSONObject();
                    // The cart opens inside MainActivityContainer, described by a JSON
                    // feature_details extra holding the cart feature name and container id "2".
                    featureDetails.put("feature_name", AnalyticsTracker.getFeatureName(getString(R.string.config_shop_cart)));
                    featureDetails.put("container_id", "2");
                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                            getClass().getSimpleName()).execute(new String[0]);
                }
            }
        });
        // Returning true makes the menu display.
        return true;
    }

    /**
     * Shows the number of cart lines, not the summed quantities, through the
     * product_activity_cart_count format; an empty or missing cart clears the badge.
     */
    private void updateCartCount() {
        if (cartCountTextView != null) {
            ArrayList<ShoppingCartItem> cartItems = getCartItems();
            if (cartItems != null && cartItems.size() > 0) {
                cartCountTextView.setText(String.format(getString(R.string.product_activity_cart_count), cartItems.size()));
            } else {
                cartCountTextView.setText("");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AnalyticsLogger.log("PLPg-onActivityResult-requestCode-"+requestCode);
        if (requestCode == 101){

            if(data!=null){
                // The filter screen can return a sort order, which replaces sortBy before the
                // refetch below.
                if(data.hasExtra("sort_order")){

                    sortBy= data.getStringExtra("sort_order");
                }
                if(data.hasExtra(getString(R.string.list))){
                    // Any filter with at least one selected value marks filterApplied. For
                    // example, three filters where only one has two values selected still give
                    // true, and a list whose counts are all zero gives false.
                    filters = (ArrayList<FilterModel>) data.getSerializableExtra(getString(R.string.list));
                    if(filters!=null && filters.size()>0){
                        boolean flag=false;
                        for(int i=0;i<filters.size();i++){
                            if(filters.get(i).getValues_selected_count()>0){
                                flag=true;
                                break;
                            }
                        }
                        filterApplied =flag;
                    }else{
                        filterApplied =false;
                    }
                    // The list is cleared and refetched, so the first page arrives with the new
                    // filters and sort.
                    resetProductList();
                    fetchProducts();
                    footerProgressBar.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    emptyMessage.setVisibility(View.GONE);
                    updateFilterStyle();
                }else if(filters==null || filters.size()==0){
                    filterApplied =false;
                    updateFilterStyle();
                }
            }
        }

        // After the login screen closes, request 10 is sent with the add tag and feature name but
        // no product; its reply is handled by onReviewResponse.
        if(requestCode ==201){
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.list));
            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            sendMessage(10, bundle);
        }
    }

    /**
     * Marks the sort button as active when selectedIndex is not -1: version_1 recolours the label
     * and icon, version_2 switches the label between bold and normal, and other layout versions
     * keep the current style. Errors are reported rather than thrown.
     */
    private void updateSortStyle(){
        try {
            if(!TextUtils.isEmpty(layoutVersion)){
                if(layoutVersion.equalsIgnoreCase("version_1")) {
                    if (selectedIndex != -1) {
                        titleView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        sortIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        titleView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        sortIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if(layoutVersion.equalsIgnoreCase("version_2")) {
                    if (selectedIndex != -1) {
                        titleView.setTypeface(AppConfigHolder.fontTypeface, Typeface.BOLD);

                    } else {
                        titleView.setTypeface(AppConfigHolder.fontTypeface, Typeface.NORMAL);
                    }
                }
            }
        }catch (Exception e){
            new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.extraInfo, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Same two styles as updateSortStyle, driven by filterApplied and applied to the filter label
     * and icon.
     */
    private void updateFilterStyle(){
        try {
            if(!TextUtils.isEmpty(layoutVersion)){
                if(layoutVersion.equalsIgnoreCase("version_1")) {
                    if (filterApplied) {
                        subtitleView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        subtitleView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }

                if(layoutVersion.equalsIgnoreCase("version_2")) {
                    if (filterApplied) {
                        subtitleView.setTypeface(AppConfigHolder.fontTypeface, Typeface.BOLD);
                    } else {
                        subtitleView.setTypeface(AppConfigHolder.fontTypeface, Typeface.NORMAL);
                    }
                }
            }
        }catch (Exception e){
            new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.extraInfo, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        AnalyticsLogger.log("PLPg-onResume");
        // Starts the time-on-screen measure that onPause reports when the LIMESPOT config is
        // enabled.
        if(AppConfigHolder.LimespotConfig.enabled){
            lastUpdateTime=System.currentTimeMillis();
        }
        trackPageView();
    }

    @Override
    protected void onPause() {
        super.onPause();


        if(AppConfigHolder.LimespotConfig.enabled){
            long time = System.currentTimeMillis();
            // Seconds spent on the screen. The event is sent only when this is above 5.
            long logTime = (time-lastUpdateTime) / 1000;
            // For example, 12,400 ms after resume gives 12 and an event is sent; 5,999 ms gives 5
            // and nothing is sent.
            if(logTime>5) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                // The event carries categoryId at pause time, so after a strip switch the time is
                // reported for the newly selected collection.
                bundle.putString("ID", categoryId);
                bundle.putString("CollectionTimeSpend", String.valueOf(logTime));
                if(TextUtils.isEmpty(sourcePage)){
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                }else{
                    bundle.putString("SOURCE PAGE",sourcePage);
                }

                // The layout's extra details are sent as SOURCE only for a limespot layout that
                // has them.
                if(layoutModel!=null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                    bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                }
                bundle.putString("ACTIVTY_LOG", "CollectionTimeSpend");
                sendMessage(59, bundle);
            }
        }
    }

    /**
     * Sends a screen-view event with the product-listing feature name and the platform macro;
     * failures are reported, not thrown.
     */
    private void trackPageView(){
        try {

            JSONObject eventProperty = new JSONObject();
            String feature =  getString(R.string.tag_analytics_productlisting);
            eventProperty.put(getString(R.string.tag_analytics_feature_name), feature);
            eventProperty.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String,Object> optionalDetails= new HashMap<>();
            optionalDetails.put(getString(R.string.tag_analytics_macro_platform),getString(R.string.tag_analytics_macro_value_platform));

            AnalyticsTracker.trackScreenView(optionalDetails,eventProperty);
        }catch (Exception e){
            new ErrorReportTask(this, e, AppConfigHolder.appConfig.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows the sort options in a single-choice AlertDialog with the active option checked. A tap
     * applies the option, or clears the sort when it was already active, then clears and refetches
     * the list.
     */
    private void showSortDialog(){
        ArrayList<String> names = new ArrayList<String>();
        // Names are copied in sortItems order, so the dialog's item positions are valid sortItems
        // indexes.
        for(int i=0;i<sortItems.size();i++ ) names.add(sortItems.get(i).getName());
        final CharSequence[] items =  names.toArray(new CharSequence[names.size()]);

        AlertDialog.Builder sortDialogBuilder;
        // API 21 and newer get the light Material alert theme; older versions use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= 21) {
            sortDialogBuilder= new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        }else
        {
            sortDialogBuilder = new AlertDialog.Builder(this);
        }
        sortDialogBuilder.setTitle(getString(R.string.sort));
        // A selectedIndex of -1 shows no item checked.
        sortDialogBuilder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int itemPosition) {
                AnalyticsLogger.log("PLPg-createSortOptionDialog-setSingleChoiceItems-itemPosition-"+itemPosition);
                if(networkUtil.isConnected()) {
                    String sortedOption="";
                    // Remember the previously chosen sort_by before overwriting selectedIndex. If
                    // nothing was chosen yet (-1), sortedOption stays empty and the toggle-off
                    // check below cannot fire.
                    if(selectedIndex!=-1){
                        sortedOption = sortItems.get(selectedIndex).getSort_by();
                        selectedIndex=itemPosition;
                    }else{
                        selectedIndex=itemPosition;
                    }
                    // For example, with option 0 active and a second tap on 0, sortedOption and
                    // sortBy are equal and the sort is cleared below; a tap on option 1 replaces
                    // it instead.
                    sortBy = sortItems.get(selectedIndex).getSort_by();
                    // choosing the already selected option clears the sort
                    if (!TextUtils.isEmpty(sortedOption) && sortedOption.equalsIgnoreCase(sortBy)) {
                        sortBy="";
                        selectedIndex=-1;
                    }

                    // The list stays hidden behind the centre progress until showProducts makes it
                    // visible with the new first page.
                    progressBar.setVisibility(View.VISIBLE);
                    productRecyclerView.setVisibility(View.GONE);
                    footerProgressBar.setVisibility(View.GONE);
                    // Reset runs before fetch, so the request carries no paging value and starts
                    // at the first page.
                    resetProductList();
                    fetchProducts();
                    if(!TextUtils.isEmpty(sortBy))
                        showMessage(getString(R.string.sort_select_message)+"  "+sortItems.get(selectedIndex).getName());

                    // The tapped item's name is tracked even when the tap cleared the sort.
                    trackSortAction(items[itemPosition].toString());
                }else{
                    showMessage(getString(R.string.internet_unavailble));
                }
                // The dialog closes after any tap, including offline ones where nothing changed.
                alertDialog.dismiss();
                updateSortStyle();
            }
        });

        alertDialog = sortDialogBuilder.create();
        // The window animations come from the sortDialogAnimation style.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.sortDialogAnimation;
        alertDialog.show();
    }

    /**
     * Clears the loaded products and paging state so the next fetchProducts starts at the first
     * page; callers follow it with fetchProducts.
     */
    private void resetProductList() {
        try {
            if(productRecyclerView!=null){
                // Stops any ongoing fling before the rows are removed.
                productRecyclerView.stopScroll();
            }

            // The scroll listener is reset together with the list.
            scrollListener.reset();
            products.clear();
            pageNumber="";
            searchTag="";
            if(productAdapter!=null){
                // Notifying after the clear leaves only the footer row, since getItemCount returns
                // 1 for an empty list.
                productAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    /**
     * method to Track the selected Sorting option
     */
    private void trackSortAction(String sortingValue){
        try {
            JSONObject eventProperty = new JSONObject();

            String feature =  getString(R.string.tag_analytics_productlisting);
            eventProperty.put(getString(R.string.tag_analytics_feature_name), feature);
            eventProperty.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_sort));


            HashMap<String,Object> optionalDetails= new HashMap<>();

            // The event carries the sorting option name together with the send-nothing, platform
            // and ecommerce platform macros.
            optionalDetails.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            optionalDetails.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            optionalDetails.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            optionalDetails.put(getString(R.string.tag_analytics_macro_sorting_option),sortingValue);
            AnalyticsTracker.trackEvent(optionalDetails,eventProperty);
        }catch (Exception e){
            new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.extraInfo, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AnalyticsLogger.log("PLPg-onNewIntent");
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        }
    }

    /**
     * Shows a ready-made product list passed in the intent, with its title, and makes no request.
     * A missing or empty list finishes the screen with the back animation.
     */
    private void handleSearchIntent(Intent i) {
        try {
            if (i.hasExtra(getString(R.string.title))) {
                title = i.getStringExtra(getString(R.string.title));
            }
            setToolbarTitle(title);
            // products is replaced by the intent's list, dropping any pages loaded earlier.
            products = i.getExtras().getParcelableArrayList(getResources().getString(R.string.product_list));
            if (products != null && products.size() > 0) {

                // refreshProductList(false) reuses the adapter when it exists and creates it
                // otherwise, so productAdapter is non-null below.
                refreshProductList(false);

                if (products.size() > 0) {
                    // The item count shows as subtitle only when the isFilterApplied field is set.
                    if (isFilterApplied) {
                        toolbar.setSubtitle(products.size() + " items");
                    }
                    productAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

            } else {
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e,ErrorConstants.appId, ErrorConstants.extraInfo, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        Intent i;
        i = getIntent();
        if (Intent.ACTION_SEARCH.equals(i.getAction())) {
            handleSearchIntent(i);
        } else {
            // categoryId comes from the intent's ID extra and is null when that extra is missing.
            categoryId = i.getStringExtra("ID");
            if (i.getParcelableExtra(getString(R.string.categorymodel)) != null) {
                category = i.getParcelableExtra(getString(R.string.categorymodel));
                // When an id is known the handle is cleared, so requestProducts takes the id path
                // rather than the handle path.
                if (!TextUtils.isEmpty(category.getCategory_id())) {
                    category.setHandle("");
                }
            }
            if (i.hasExtra(getString(R.string.title))) {
                title = i.getStringExtra(getString(R.string.title));
            }

            if(i.hasExtra("SOURCE PAGE")) {
                sourcePage = i.getStringExtra("SOURCE PAGE");
            }


            // Titles pass through Html.fromHtml; an empty title clears the activity title.
            if(!TextUtils.isEmpty(title))
            {
                setToolbarTitle(Html.fromHtml(title));
            }
            else
                setTitle("");

            if (i.hasExtra("TAG")) {
                filterType = i.getStringExtra("TAG");
            }

            progressBar.setVisibility(View.VISIBLE);

            // A "LIMESPOT" tag loads products from the layout model passed in the intent (request
            // 59). Otherwise, product settings (34), the collection's filters (33) and config (12)
            // are requested.
            if (filterType.equals("LIMESPOT")) {
                // The LIMESPOT extra must be present, since its layout model is dereferenced right
                // away.
                layoutModel = i.getParcelableExtra("LIMESPOT");
                Bundle data = new Bundle();
                data.putString("TAG", "LIMESPOT");
                if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                    data.putString(getString(R.string.type), layoutModel.getExtra_details());
                }
                data.putString("ID", layoutModel.getId());
                data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                sendMessage(59, data);

            } else {
                // The non-LIMESPOT start sends 34 for product settings, 33 for this collection's
                // filters, reloads config, then sends 12 for sort options; the product fetch
                // itself starts in onSortResponse when that reply arrives.
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.product));
                sendMessage(34, bundle);
                Bundle filterData = new Bundle();
                filterData.putString("TAG", getString(R.string.list));
                filterData.putString("ID", categoryId);
                sendMessage(33, filterData);
                loadConfig();
                Bundle data = new Bundle();
                sendMessage(12, data);
            }


            // With the LIMESPOT config enabled, a collection-view activity log goes out as request
            // 59 on both paths; any reply with that code reaches onProductsResponse.
            if(AppConfigHolder.LimespotConfig.enabled){
                Bundle limeSpotData = new Bundle();
                limeSpotData.putString("TAG", "LIMESPOT");
                limeSpotData.putString(getString(R.string.type), "ACTIVTY_LOG");
                limeSpotData.putString("ID", categoryId);
                if(TextUtils.isEmpty(sourcePage)){
                    limeSpotData.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                }else{
                    limeSpotData.putString("SOURCE PAGE",sourcePage);
                }

                if(layoutModel!=null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                    limeSpotData.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                }
                limeSpotData.putString("ACTIVTY_LOG", "CollectionView");
                sendMessage(59, limeSpotData);
            }

        }
        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_plp), this);
    }

    /**
     * Starts one page request: marks isLoading, shows the centre progress only for an empty list
     * and calls requestProducts. Offline it clears isLoading and the footer state and shows a
     * toast, so the scroll listener can try again later.
     */
    private void fetchProducts() {
        try {

            if (networkUtil.isConnected()) {
                AnalyticsLogger.log("PLPg-callProductList-popular_products_page_number-"+pageNumber);
                isLoading = true;
                if (products == null || products.size() <= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                requestProducts();
            } else {
                showMessage(getString(R.string.check_internet));
                isLoading = false;
                footerProgressBar.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e,ErrorConstants.appId, ErrorConstants.extraInfo, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void sendMessage(int what, Bundle data) {
        sendServiceMessage(what, data, serviceMessenger);
    }

    /**
     * Reply to request 9; exceptions here are dropped without a report.
     */
    private void handleStatusMessage(Message msg) {
        try {

            Bundle bundle = msg.getData();
            handleRequestResult(bundle);
        } catch (Exception e) {

        }
    }

    /**
     * Handles cart results tagged add, update or delete, from request 9 replies or from
     * onBundleReceived: on success the cart badge and the list are refreshed, and messages carried
     * in the bundle are shown as toasts.
     */
    private void handleRequestResult(Bundle bundle) {
        try {

            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey("TAG")) {
                String tag = bundle.getString("TAG");
                int productPosition=-1;

                // product_position is a product index; it becomes an adapter position by adding
                // one for a header and one more when that slot holds a promo. For example, product
                // 0 with a promo at 0 becomes 1.
                if(bundle.containsKey("product_position")){
                    productPosition = bundle.getInt("product_position");
                    if(hasHeader){
                        productPosition+=1;
                    }

                    if(extraItemsMap!=null && extraItemsMap.size()>0){
                        if(extraItemsMap.containsKey(productPosition)){
                            productPosition+=1;
                        }
                    }
                }

                // Tags are compared ignoring case with the same resource strings the senders put
                // in the bundle.
                if (tag.equalsIgnoreCase(getString(R.string.add))) {
                    if (requestStatus) {
                        updateCartCount();
                        if(productPosition!=-1){
                            // The whole list is redrawn; the computed position is only compared
                            // with -1.
                            productAdapter.notifyDataSetChanged();
                        }
                    }
                    // The add message is shown whatever the request status.
                    if (bundle.containsKey(getString(R.string.add))) {
                        String messageText = bundle.getString(getString(R.string.add));
                        showMessage(messageText);
                    }
                    if (bundle.containsKey("REQUEST_STATUS")) {

                        bundle.getBoolean("REQUEST_STATUS");
                    }

                } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                    if (requestStatus) {
                        updateCartCount();
                        if(productPosition!=-1){
                            productAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An update message is shown only when the update failed.
                        if (bundle.containsKey(getString(R.string.tag_update))) {
                            String messageText = bundle.getString(getString(R.string.tag_update));
                            showMessage(messageText);
                        }
                    }
                } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                    if (requestStatus) {
                        updateCartCount();
                        if(productPosition!=-1){
                            productAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e,ErrorConstants.appId, ErrorConstants.extraInfo, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Reply to request 59: handles LIMESPOT product pages with the same append, refetch and
     * empty-state rules as showProducts, and always ends with updateListVisibility, even after an
     * exception.
     */
    private void onProductsResponse(Message msg) {

        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);

        try {
            Bundle data = msg.getData();

            boolean status = data.getBoolean("REQUEST_STATUS");

            // The reply may change showOutOfStock; without the key it becomes true.
            showOutOfStock = data.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);

            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (status) {
                ArrayList<ProductModel> dataList = data.getParcelableArrayList(getResources()
                        .getString(R.string.product_list));
                // productsEnd is taken from the reply before the branches below read it.
                productsEnd = data.getBoolean("products_end");
                tag = data.getString("TAG");
                if (data.containsKey(getString(R.string.title))) {
                    title = data.getString(getString(R.string.title));
                    if (!TextUtils.isEmpty(title)) {
                        setToolbarTitle(Html.fromHtml(title));
                    }
                }
                if (dataList != null && dataList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    // New products are appended after the existing ones, and refreshProductList
                    // rebinds the adapter.
                    products.addAll(dataList);
                    refreshProductList(false);

                    if (productsEnd) {
                        emptyMessage.setVisibility(View.GONE);
                    }
                } else if (products != null && products.size() >= 1) {
                    // An empty page with products already shown either ends paging or asks for the
                    // next page at once, with the footer spinner visible.
                    if (productsEnd) {
                        emptyMessage.setVisibility(View.GONE);
                    } else {
                        fetchProducts();
                        footerProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty page on an empty list that is also the last shows the empty state,
                    // worded for filters when filterApplied is set, and hides the bar and the
                    // retry button.
                    if (productsEnd) {
                        showEmptyMessage(filterApplied ? getString(R.string.no_prod_for_filter)
                                : getString(R.string.no_prod_for_category));
                        retryButton.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);

                    } else {
                        // An empty first page that is not the last asks for the next one at once.
                        fetchProducts();
                        footerProgressBar.setVisibility(View.GONE);
                    }
                }
            } else {


                // On failure, loaded products stay and the footer shows the end error; with
                // nothing loaded the message fills the empty layout when filtered, or the error
                // layout otherwise. Without a message key nothing on screen changes.
                if (data.containsKey(getString(R.string.message))) {
                    final String msg1 = data.getString(getString(R.string.message));
                    if (products != null && products.size() >= 1) {
                        footerProgressBar.setVisibility(View.GONE);
                        emptyMessage.setVisibility(View.VISIBLE);
                        emptyMessage.setText(R.string.popular_product_end_error);
                    } else {
                        if (filterApplied) {
                            showEmptyMessage(msg1);
                        } else {
                            showErrorMessage(msg1);
                        }
                        retryButton.setVisibility(View.GONE);
                    }
                }
            }

            // A filter key in the reply overrides filterApplied and restyles the filter button.
            if (data.containsKey(getString(R.string.filter))) {
                filterApplied = data.getBoolean(getString(R.string.filter));
                updateFilterStyle();
            }
        } catch (Exception e) {

            new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TAG,
                    ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }
        updateListVisibility();

    }

    /**
     * Reply to request 33: stores the collection's filter definitions unless filters are applied,
     * so selections returned by the filter screen are not replaced; an empty list hides the filter
     * button.
     */
    private void onFilterResponse(Message msg) {
        try {
            AnalyticsLogger.log("PLPg-_handleFilterResponse");
            Bundle data = msg.getData();
            String tag1 = data.getString("TAG");
            if (tag1.equalsIgnoreCase(getString(R.string.list)) && !filterApplied) {
                filters = (ArrayList<FilterModel>) data.getSerializable(getString(R.string.list));
                if (filters != null) {
                    if (filters.size() == 0) {
                        footerLayout.setVisibility(View.GONE);
                    }

                }

            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TAG,
                    ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Reply to request 34: on success stores whether filtering is offered and the default-variant
     * flag used by the collection requests.
     */
    private void onSettingsResponse(Message msg) {

        try {
            Bundle data = msg.getData();

            boolean status = data.getBoolean("REQUEST_STATUS");
            if (status) {
                filterEnabled = data.getBoolean(getString(R.string.filter));
                isFiltered = data.getBoolean("show_default_variant_only");

            }

        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TAG,
                    ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }


    }

    /**
     * Reply to request 10: on success redraws the row of the last wish-list tap.
     */
    private void onReviewResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (status) {
                int pos = clickedPosition;
                // clickedPosition is a product index; one is added for a header and one when any
                // promo exists. For example, product 3 with a promo becomes position 4.
                if (hasHeader) pos = pos + 1;
                if (extraItemsMap != null && extraItemsMap.size() > 0) {
                    pos = pos + 1;
                }
                productAdapter.notifyItemChanged(pos);
            }

        } catch (Exception e) {

            new ErrorReportTask(this, e, ErrorConstants.ERROR_TAG,
                    ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }


    }

    /**
     * Reply to request 12: stores the sort options, preselects the one matching the category's
     * default order, starts the first product fetch and restyles the sort button; a failed reply
     * hides the sort button.
     */
    private void onSortResponse(Message msg) {


        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (status) {
                sortItems = (ArrayList<SortItems>) data.getSerializable(getResources()
                        .getString(R.string.avail_soting_type_list));
                // category must be set from the intent before this reply arrives, since its sort
                // order is read here.
                sortBy = getSortLabel(category.getSortOrder());
                if (!TextUtils.isEmpty(sortBy)) {
                    // The first option whose sort_by equals the mapped label becomes
                    // selectedIndex; with no match it stays -1.
                    for (int i = 0; i < sortItems.size(); i++) {
                        SortItems item = sortItems.get(i);
                        if (!TextUtils.isEmpty(item.getSort_by())) {
                            if (sortBy.equals(item.getSort_by())) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    }
                }

                // The fetch starts only when no page is loading and the device is online;
                // otherwise the progress is hidden and the offline error shown.
                if (!isLoading && networkUtil.isConnected()) {
                    fetchProducts();

                    isLoading = true;

                } else {

                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));

                }

                updateSortStyle();
            } else {
                headerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

            new ErrorReportTask(this, e, ErrorConstants.ERROR_TAG,
                    ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Maps a collection sort order string to the resource label the sort options use, by substring
     * tests in a fixed order: "price-desc" before "price-asc", and "created-desc" before plain
     * "created", so "created-desc" is not read as ascending. Anything else, an empty value
     * included, returns the category's own sort order unchanged.
     */
    private String getSortLabel(String sortOrder) {
        AnalyticsLogger.log("PLPg-getSortOrder-sortOrder-" + sortOrder);
        if (!TextUtils.isEmpty(sortOrder)) {
            if (sortOrder.contains("price-desc")) {
                return getString(R.string.price_desc);
            } else if (sortOrder.contains("price-asc")) {
                return getString(R.string.price_asc);
            } else if (sortOrder.contains("alpha-desc") || sortOrder.contains("title-descending")) {
                // The alpha and title spellings map to the same labels.
                return getString(R.string.title_desc);
            } else if (sortOrder.contains("alpha-asc") || sortOrder.contains("title-ascending")) {
                return getString(R.string.title_asc);
            } else if (sortOrder.contains("created-desc")) {
                return getString(R.string.created_desc);
            } else if (sortOrder.contains("created")) {
                return getString(R.string.created_asc);
            } else if (sortOrder.contains("manual")) {
                return getString(R.string.manual_asc);
            } else if (sortOrder.contains("best-selling")) {
                return getString(R.string.best_selling_desc);
            }
        }
        return category.getSortOrder();
    }

    /**
     * Updates visibility of products based on results and loading states
     */
    private void updateListVisibility() {

        // Zero-margin params that let the product layout fill the space when the bar is hidden.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(

                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.bottomMargin = 0;
        if (products != null && products.size() > 0) {

            boolean isShow = true;

            // A short final result hides the bar: for example 4 products with productsEnd true and
            // no filter.
            if (productsEnd && products.size() < 6 && !filterApplied) {
                isShow = false;
            } else {
                boolean isSortShown;
                // The sort button shows only with options and a connection.
                if (sortItems.size() > 0 && networkUtil.isConnected()) {

                    /***to display normally*/
                    headerLayout.setVisibility(View.VISIBLE);
                    isSortShown = true;
                } else {
                    headerLayout.setVisibility(View.GONE);
                    isSortShown = false;
                }

                // With filtering offered the bar shows, except offline where it follows the sort
                // button; without filtering it follows the sort button and the product layout
                // loses its margin.
                if (filterEnabled) {
                    buttonsDivider.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.VISIBLE);
                    if (!networkUtil.isConnected()) {
                        isShow = isSortShown;
                    }
                } else {
                    buttonsDivider.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.GONE);

                    footerContainer.setLayoutParams(params);
                    isShow = isSortShown;

                }
            }
            // Showing the bar also picks the indicator and applies the bar's size and position.
            if (isShow) {
                /**Showing bottom view*/
                buttonsLayout.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                showPositionViews();
                applyPositionLayout();
            } else {
                buttonsLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                footerContainer.setLayoutParams(params);

            }
        } else {

            buttonsLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);

            footerContainer.setLayoutParams(params);

        }

        // With a filter applied the bar is shown regardless of the checks above, but only the
        // indicators are set here; its position is not reapplied.
        if (filterApplied) {
            /**Show bottom view*/
            buttonsLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            showPositionViews();
        }

    }

    /**
     * Refreshes this Activity's product list.
     */
    private void refreshProductList(boolean isFilterApplied) {
        AnalyticsLogger.log("PLPg-invalidateProductList");
        // The boolean parameter shadows the isFilterApplied field: the parameter forces a new
        // adapter, while the field controls the item-count subtitle.
        if (products != null && products.size() > 0) {
            // Use the adapter created/set the first time if possible
            if (productAdapter != null && !isFilterApplied) {
                productAdapter.notifyDataSetChanged();
            } else {
                // Create the adapter the first time
                productAdapter = new ProductAdapter(footerView, this);
                // Setting a new adapter rebinds every row; the adapter's constructor has already
                // fixed its header and promo counts and read the list config.
                productRecyclerView.setAdapter(productAdapter);
            }
            productRecyclerView.setVisibility(View.VISIBLE);
            if (this.isFilterApplied) {
                setToolbarSubtitle(products.size() + " items");
            }

        } else {
            // An empty list hides the RecyclerView, footer row included.
            productRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows an empty message for this Activity
     */
    private void showEmptyMessage(String message) {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage2.setVisibility(View.VISIBLE);
        // An empty message keeps the previous text in the description view.
        if (!TextUtils.isEmpty(message)) {
            emptyMessage2.setText(message);
        }
    }

    /**
     * Shows a error message for this Activity
     */
    private void showErrorMessage(String message) {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage2.setVisibility(View.VISIBLE);
        // Unlike showEmptyMessage, the error state also hides the sort and filter bar.
        buttonsLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message)) {
            emptyMessage2.setText(message);
        }
    }

    /**
     * Loads a product image into an ImageView, retrying without resizing on failure
     */
    private void loadProductImage(final Picasso picasso, final ImageView view, final DotProgressBar progress, final ImageInfo imageObject, final boolean skipBackground) {
        // First try: the image resized and centre-cropped to a gridImageWidth square; on error the
        // same URL loads unresized through the transformation only; a second error shows the
        // no-image drawable. Callers pass isGridView as skipBackground, so the grey or transparent
        // fallback background is set only in list view.
        if (imageObject != null) {
            final int width = gridImageWidth;
            final int height = gridImageWidth;
            picasso.load(imageObject.getSrc()).resize(width, height).transform(new ResizeTransformation(ProductActivity.this, width, height))
                    .centerCrop().into(view, new Callback() {
                @Override
                public void onSuccess() {
                    if (progress != null) progress.setVisibility(View.GONE);
                }


                @Override
                public void onError() {
                    picasso.load(imageObject
                            .getSrc()).transform(new ResizeTransformation(ProductActivity.this, width, height)).into(view, new Callback() {

                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                            if (!skipBackground) {
                                if (isTransparentBg) {
                                    view.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                                } else {
                                    view.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                }
                            }
                            if (progress != null) progress.setVisibility(View.GONE);
                            view.setImageResource(R.drawable.icon_product_no_image);

                        }
                    });

                }
            });
        } else {
            if (!skipBackground) {
                if (isTransparentBg) {
                    view.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                }
            }
            // A missing image object goes straight to the no-image drawable.
            view.setImageResource(R.drawable.icon_product_no_image);
            if (progress != null) progress.setVisibility(View.GONE);
        }
    }

    /**
     * Used for interval rows, view type 3: requests a custom-sized URL built from the original
     * source and columnWidth, falls back to the plain source URL, then to the no-image drawable. A
     * missing image object or empty original source goes straight to the drawable.
     */
    private void loadCustomProductImage(final Picasso picasso, final ImageView view, final DotProgressBar progress, final ImageInfo imageObject, final boolean skipBackground) {


        if (imageObject != null && !TextUtils.isEmpty(imageObject.getOriginalSrc())) {
            final int width = columnWidth;
            final int height = columnWidth;
            picasso.load(ImageQueryGenerator.INSTANCE.getCustomImageURL(getApplicationContext(), imageObject.getOriginalSrc(), width)).resize(width, height).transform(new ResizeTransformation(ProductActivity.this, width, height))
                    .centerCrop().into(view, new Callback() {
                @Override
                public void onSuccess() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {

                    picasso.load(imageObject
                            .getSrc()).transform(new ResizeTransformation(ProductActivity.this, width, height)).into(view, new Callback() {

                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                            if (!skipBackground) {
                                if (isTransparentBg) {
                                    view.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                                } else {
                                    view.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                }
                            }
                            progress.setVisibility(View.GONE);
                            view.setImageResource(R.drawable.icon_product_no_image);

                        }
                    });
                }
            });
        } else {
            if (!skipBackground) {
                if (isTransparentBg) {
                    view.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                }
            }
            view.setImageResource(R.drawable.icon_product_no_image);
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored subscription settings and tells whether they should be shown
     */
    private boolean isSubscriptionVisible() {
        // Read from the PDP-prefixed subscription preference; a missing show key, an empty value
        // or unreadable JSON means hidden.
        String json = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("show")) {
                    return jsonObject.getBoolean("show");
                }
            } catch (Exception e) {
                // A corrupt config falls back to hidden
            }
        }
        return false;
    }

    /**
     * Reads the stored PLP settings synchronously for the interval and promo row, then starts two
     * async config requests whose results set the filter and review settings and the integrations.
     * It runs from onCreate, onServiceConnected and the refresh broadcast, so async results may
     * land after the first page is shown.
     */
    private void loadConfig() {
        isSearchEnabled = sharedPreferences.getBoolean(getString(R.string.show_video), false);

        // For example, a stored value {"grid":{"after":4}} sets adInterval to 4, making every
        // fifth product row full width; unreadable JSON leaves adInterval unchanged.
        String json = sharedPreferences.getString(getString(R.string.tag_analytics_plp) + "settings", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.has("grid")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("grid");
                    if (jsonObject1.has("after")) {
                        adInterval = jsonObject1.getInt("after");
                    }
                }
            } catch (Exception e) {
                //To handle config corrupts and continue flow
            }
        }

        GetConfigHandler configHandler = new GetConfigHandler(getApplicationContext(),
                getString(R.string.product),
                new JSONObject());
        // Work runs on the io scheduler and results arrive on the main thread; errors are ignored,
        // leaving the previous settings in place.
        io.reactivex.disposables.Disposable disposable = configHandler.sendRequest()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleConfig(ConfigModel configModel) {
                        // showOutOfStock is refreshed from the PLP preference each time product
                        // config arrives.
                        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));

                        if (configModel.object1 != null) {
                            try {
                                JSONObject jsonObject = (JSONObject) configModel.object1;
                                // getBoolean throws when a key is missing, and the catch then
                                // skips the rest of this block, reviews included.
                                filterEnabled = jsonObject.getBoolean(getString(R.string.filter));
                                isFiltered = jsonObject.getBoolean("show_default_variant_only");

                                if (!jsonObject.isNull("reviews")) {
                                    extraJson = jsonObject.getJSONObject("reviews");
                                }

                                if (extraJson != null) {

                                    ArrayList<JSONObject> jsonObjects = new ArrayList<>();
                                    jsonObjects.add(extraJson);

                                    // Identifiers are appended on every run, and loadConfig runs
                                    // several times per screen.
                                    if (metafieldIdentifiers == null) {
                                        metafieldIdentifiers = new ArrayList<>();
                                    }
                                    metafieldIdentifiers.addAll(ShareHelper.getMetafieldIdentifiers(jsonObjects));
                                    metafieldIdentifiers = ShareHelper.sortReviews(metafieldIdentifiers);
                                }
                            } catch (Exception e) {
                                // Malformed config is ignored
                            }
                        }
                    }
                });


        compositeDisposable.add(disposable);

        //for pop up
        json = sharedPreferences.getString(getString(R.string.tag_analytics_plp) + "promo", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Only the first entry of the promo data array is used; when its show flag is true
                // it becomes the single promo row and its api block adds metafield identifiers.
                if (jsonObject.has("data")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject promoObject = jsonArray.getJSONObject(0);
                    if (promoObject.getBoolean("show")) {
                        extraItemsMap = new HashMap<>();
                        // The promo goes right after the header when there is one, else at the top
                        // of the list.
                        extraItemsMap.put(hasHeader ? 1 : 0, promoObject);
                        if (metafieldIdentifiers == null) {
                            metafieldIdentifiers = new ArrayList<>();
                        }

                        ArrayList<JSONObject> objects = new ArrayList<>();
                        JSONObject jsonObject1 = promoObject.getJSONObject("api");
                        objects.add(jsonObject1);
                        metafieldIdentifiers.addAll(ShareHelper.getMetafieldIdentifiers(objects));
                        metafieldIdentifiers = ShareHelper.sortReviews(metafieldIdentifiers);
                    }
                }
            } catch (Exception e) {
                // To handle config corrupts and continue flow
            }
        }

        // The PLP config supplies both integrations: the first decides filtered requests and the
        // filter screen, the second the unfiltered source.
        compositeDisposable.add(
                GetConfigHandlerNew.INSTANCE.getPLPConfig(getApplicationContext())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleConfig(ConfigModel configModel) {
                        try {
                            if (configModel.object1 != null && configModel.object1 instanceof IntegrationsModel) {
                                integrations = (IntegrationsModel) configModel.object1;
                            }
                            if (configModel.object2 != null && configModel.object2 instanceof IntegrationsModel) {
                                integrations2 = (IntegrationsModel) configModel.object2;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }));
    }

    /**
     * Requests the next page for the current category, sort and paging value in three steps: build
     * a filter query when filters are applied, send a non-empty query to the matching search
     * provider or to instant search, and otherwise use Storefront collection requests by filter
     * list, handle or id. The branches report their pages through showProducts.
     */
    private void requestProducts() {
        // Locals capture the request's id, sort and paging value for the callbacks below; some
        // callbacks still read the category field when they run.
        String catId = categoryId;
        String sort = sortBy != null ? sortBy : "";
        String query = searchTag;
        CategoryModel currentCategory = category;
        String filterQuery = "";
        // Reset on each call, so a filter list exists only when the shopify_filters integration
        // and applied filters produce one.
        shopifyFilters = new ArrayList<>();
        if (filterApplied && filters != null) {
            // instantsearchplus, searchtap and a missing integration share ShareHelper's query
            // builder with the "algolia" case; shopify_filters builds filter objects instead and
            // leaves filterQuery empty.
            if (integrations != null && !integrations.getType().equalsIgnoreCase("instantsearchplus") && !integrations.getType().equalsIgnoreCase("searchtap")) {
                switch (integrations.getType()) {
                    case "algolia":
                        filterQuery = ShareHelper.buildFilterQuery(filters);
                        break;
                    case "searchanise":
                        filterQuery = SearchaniseSearch.Companion.buildFilterQuery(filters);
                        break;
                    case "searchspring":
                        filterQuery = SearchSpringSearch.getInstance()
                                .buildFilterQuery(filters);
                        break;
                    case "boost_commerce":
                        filterQuery = BoostCommerceSearch.getInstance()
                                .buildFilterQuery(filters);
                        break;
                    case "shopify_filters":
                        ShopifyFilterBuilder gen = new ShopifyFilterBuilder();
                        shopifyFilters = gen.build(filters);

                        break;
                }

            } else {
                filterQuery = ShareHelper.buildFilterQuery(filters);

            }
        }


        // A non-empty query means a provider search; an empty one, the shopify_filters case
        // included, falls through to the Storefront requests below.
        if (!TextUtils.isEmpty(filterQuery)) {
            try {

                // searchspring and boost_commerce have their own fetches here; algolia,
                // instantsearchplus, searchtap and a missing integration go to instant search in
                // the else branch.
                if (integrations != null && !integrations.getType().equals("algolia") &&
                        !integrations.getType().equals("instantsearchplus") &&
                        !integrations.getType().equals("searchtap")
                ) {
                    switch (integrations.getType()) {
                        case "searchspring":


                            // The provider gets the category, paging value, filter query, sort and
                            // stock setting, and answers with products in object1 and a status
                            // JSON in object2.
                            SearchSpringSearch.getInstance().fetchProducts(this.getApplicationContext(), integrations, category, query, filterQuery, sort, showOutOfStock,
                                    getApplicationContext().getString(R.string.source_screen_plp))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Observer<ConfigModel>() {
                                        // Like the other observers, this subscription is
                                        // added to disposables.
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                            compositeDisposable.add(d);
                                        }


                                        @Override
                                        public void onNext(ConfigModel configModel) {
                                            handleConfig(configModel);

                                        }

                                        public void handleConfig(ConfigModel configModel) {

                                            if (configModel.object1 != null) {

                                                try {
                                                    // TAG defaults to "1" when the status JSON has none;
                                                    // it becomes the next paging value.
                                                    String tag = "1";
                                                    ArrayList<ProductModel> productList = (ArrayList<ProductModel>) configModel.object1;
                                                    JSONObject jsonObject = new JSONObject();
                                                    if (configModel.object2 != null) {
                                                        jsonObject = (JSONObject) configModel.object2;
                                                        if (jsonObject != null && jsonObject.length() > 0) {
                                                            if (jsonObject.getBoolean("REQUEST_STATUS")) {
                                                                // Metafields load when identifiers exist; otherwise
                                                                // full details load when metafields are enabled
                                                                // app-wide. Either loader redraws the list when it
                                                                // finishes.
                                                                if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                                    loadProductMetafields(productList);
                                                                } else {
                                                                    if (PlobalFunctions.getInstance(getApplicationContext()).isMetafieldsEnabled()) {
                                                                        loadProductDetails(productList);
                                                                    }
                                                                }
                                                                if (showShopifyCurrency) {
                                                                    reloadProductMetafields(productList);
                                                                }
                                                                // When products_end is absent the previous
                                                                // productsEnd is passed on.
                                                                if (jsonObject.has("products_end")) {
                                                                    productsEnd = jsonObject.getBoolean("products_end");
                                                                }
                                                                if (jsonObject.has("TAG")) {
                                                                    tag = jsonObject.getString("TAG");
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Products are appended only when the page is
                                                    // non-empty.
                                                    if (productList != null && productList.size() > 0) {
                                                        showProducts(true, "", productList, productsEnd, tag);

                                                    }

                                                } catch (JSONException e) {
                                                    // An unreadable status JSON shows the no-products
                                                    // error state.
                                                    e.printStackTrace();
                                                    try {
                                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                try {
                                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Stream errors show the same error state, which also
                                            // clears isLoading.
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                            break;


                        case "boost_commerce":
                            // Same handling as searchspring; this subscription is also registered
                            // in disposables.
                            BoostCommerceSearch.getInstance().fetchProducts(this.getApplicationContext(), integrations, category, query, filterQuery, sort, showOutOfStock,
                                    getApplicationContext().getString(R.string.source_screen_plp))
                                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<ConfigModel>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    compositeDisposable.add(d);
                                }

                                @Override
                                public void onNext(ConfigModel configModel) {
                                    handleConfig(configModel);
                                }

                                public void handleConfig(ConfigModel configModel) {

                                    if (configModel.object1 != null) {

                                        try {
                                            String tag = "1";
                                            ArrayList<ProductModel> productList = (ArrayList<ProductModel>) configModel.object1;
                                            JSONObject jsonObject = new JSONObject();
                                            if (configModel.object2 != null) {
                                                jsonObject = (JSONObject) configModel.object2;
                                                if (jsonObject != null && jsonObject.length() > 0) {
                                                    if (jsonObject.getBoolean("REQUEST_STATUS")) {
                                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                            loadProductMetafields(productList);
                                                        } else {
                                                            if (PlobalFunctions.getInstance(getApplicationContext()).isMetafieldsEnabled()) {
                                                                loadProductDetails(productList);
                                                            }
                                                        }
                                                        if (showShopifyCurrency) {
                                                            reloadProductMetafields(productList);
                                                        }
                                                        if (jsonObject.has("products_end")) {
                                                            productsEnd = jsonObject.getBoolean("products_end");
                                                        }
                                                        if (jsonObject.has("TAG")) {
                                                            tag = jsonObject.getString("TAG");
                                                        }
                                                    }
                                                }
                                            }
                                            if (productList != null && productList.size() > 0) {
                                                showProducts(true, "", productList, productsEnd, tag);

                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    } else {
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                            });


                            break;

                    }
                }else{
                    //instant search filters
                    String filter = sharedPreferences.getString(getString(R.string.filters_collection_key), "");
                    // Instant search needs the collection as a filter clause: for example,
                    // filterQuery "color:red", a stored key "collections" and id "123" give
                    // "color:red AND (collections ==123)". searchtap gets the filter query alone.
                    String collectionFilters;

                    if (integrations != null) {
                        if (!integrations.getType().equals("searchtap")) {
                            // currentCategory must be non-null here, since its id is read.
                            collectionFilters = filterQuery + " AND (" + (filter + " ==" + currentCategory.getCategory_id()) + ")";
                        } else {
                            collectionFilters = filterQuery;
                        }
                    } else {
                        collectionFilters = filterQuery + " AND (" + (filter + " ==" + currentCategory.getCategory_id()) + ")";

                    }

                    // The stored app details are re-parsed as the JSON config the instant search
                    // request needs.
                    String configObj = appPreferences.getAppDetails(ProductActivity.this).toString();
                    JSONObject config = new JSONObject(configObj);

                    new InstantSearchRequest(getApplicationContext(), config,
                            getString(R.string.source_screen_plp),
                            query, sort, collectionFilters, category, integrations
                    )
                            .fetchProducts()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    compositeDisposable.add(d);
                                }


                                @Override
                                public void onNext(Bundle bundle) {

                                    handleBundle(bundle);

                                }

                                public void handleBundle(Bundle bundle) {

                                    try {


                                        // A false status shows the error state; a true one appends
                                        // the page, with products_end and TAG taken from the
                                        // bundle.
                                        if (bundle.getBoolean("REQUEST_STATUS")) {
                                            ArrayList<ProductModel> items = bundle.getParcelableArrayList(getResources().getString(R.string.product_list));

                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                loadProductMetafields(items);
                                            }
                                            showProducts(true, "", items, bundle.getBoolean("products_end"), bundle.getString("TAG"));
                                        } else {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }


                            });

                }

            } catch (Exception e) {
                // Exceptions while building or starting these requests are printed.
                e.printStackTrace();
            }


        } else {
            // For Shopify Source
            if (shopifyFilters != null && shopifyFilters.size() > 0) {
                // A built filter list goes to the filtered collection request, which runs only for
                // the shopify_filters integration.
                if (integrations != null && integrations.getType().equalsIgnoreCase("shopify_filters")) {
                ConfigModel configModel = new ConfigModel();
                configModel.object1 = metafieldIdentifiers != null ? metafieldIdentifiers : null;


                // The request gets the filter objects, id, metafield identifiers, paging value,
                // sort and the category's tags.
                new CollectionProductsRequest(SessionStore.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp),
                        isFiltered).fetchFilteredProducts(shopifyFilters, catId, configModel, query, sort, currentCategory.getTagsForCategory(), new MultiResultCallback() {
                    @Override
                    public void onResponse(Object responseObject1, Object responseString2, Object responseObject3, Object responseObject4) {
                        handleResponse((ArrayList<ProductModel>) responseObject1, (String) responseString2, (Boolean) responseObject3, (ConfigModel) responseObject4);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        try {
                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public void handleResponse(ArrayList<ProductModel> data, String tag, Boolean isLast, ConfigModel configModel) {
                        try {
                            // title stays empty unless the screen title was blank and the response
                            // names the collection; a non-empty title becomes the toolbar subtitle
                            // in showProducts.
                            String title = "";
                            boolean ok = true;

                            if (ProductActivity.this.title != null && TextUtils.isEmpty(ProductActivity.this.title.trim())) {
                                if (configModel.object2 != null) {
                                    ProductActivity.this.title = String.valueOf(configModel.object2);
                                    title = ProductActivity.this.title;
                                }
                            }
                            // Responses for another collection are not shown
                            if (configModel.object1 != null) {
                                if (!String.valueOf(configModel.object1).equals(categoryId)) {
                                    ok = false;
                                }
                            }
                            // A handle learned from the response fills an empty category handle.
                            if (configModel != null && configModel.object4 != null && TextUtils.isEmpty(category.getHandle())) {
                                category.setHandle(String.valueOf(configModel.object4));
                            }
                            if (configModel.object3 != null) {
                                ProductActivity.this.metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                            } else {
                                ProductActivity.this.metaFields = null;

                            }
                            if (ok) {
                                // The request's third value is negated into productsEnd, so true
                                // from the request means more pages remain.
                                showProducts(true, title, data, !isLast, tag);
                            }

                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
                }
            } else {

                // The second integration's type picks the unfiltered source; without one the
                // default Storefront request is used.
                String source = integrations2 != null ? integrations2.getType() : "";
                ConfigModel configMod = new ConfigModel();
                configMod.object1 = metafieldIdentifiers != null ? metafieldIdentifiers : null;

                // Handle path: used when the category has a handle but no id.
                if (currentCategory != null && TextUtils.isEmpty(currentCategory.getCategory_id()) && !TextUtils.isEmpty(currentCategory.getHandle())) {

                    switch (source) {
                        case "algolia":
                            if(TextUtils.isEmpty(currentCategory.getCategory_id())) {
                                    // For the "algolia" source the collection is first looked up
                                    // by handle, then the page comes from ProductListService
                                    // through the two-argument requestProducts; lookup errors are
                                    // ignored.
                                    new CollectionLookupRequest(SessionStore.getInstance(), SDKUtility.graphClient(), getApplicationContext()).lookupByHandle(currentCategory.getHandle(), configMod, new SingleResultCallback() {

                                        @Override
                                        public void onResponse(Object responseObject) {
                                            handleConfig((ConfigModel) responseObject);
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {

                                        }


                                        public void handleConfig(ConfigModel configModel) {
                                            try {

                                                if (configModel.object4 != null) {
                                                    currentCategory.setHandle(String.valueOf(configModel.object4));
                                                }
                                                if (configModel.object3 != null) {
                                                    metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                                } else {
                                                    metaFields = null;
                                                }

                                                requestProducts(currentCategory, query);

                                            } catch (Exception e) {

                                            }


                                        }
                                    });
                            }else{
                                requestProducts(currentCategory, query);
                            }
                            break;
                        default:
                            // Other sources fetch by handle directly; the response's id is stored
                            // in categoryId and in the category, so later pages take the id path.
                            new CollectionProductsRequest(SessionStore.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp),
                                    isFiltered).fetchProductsByHandle(currentCategory.getHandle(), configMod, query, new MultiResultCallback() {


                                @Override
                                public void onResponse(Object responseObject1, Object responseString2, Object responseObject3, Object responseObject4) {
                                    handleResponse((ArrayList<ProductModel>) responseObject1, (String) responseString2, (Boolean) responseObject3, (ConfigModel) responseObject4);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                                public void handleResponse(ArrayList<ProductModel> data, String tag, Boolean isLast, ConfigModel configModel) {
                                    try {
                                        if (configModel.object1 != null) {
                                            categoryId = String.valueOf(configModel.object1);
                                            currentCategory.setCategory_id(categoryId);
                                        }
                                        if (configModel.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                        } else {
                                            metaFields = null;
                                        }
                                        // object2 is passed on and shown as the toolbar subtitle.
                                        showProducts(true, String.valueOf(configModel.object2), data, !isLast, tag);


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;

                    }
                } else {

                    // Id path, used when the category has an id or has no handle.
                    switch (source) {
                        case "algolia":
                            // When the handle is unknown, the "algolia" source looks the
                            // collection up by id first, since ProductListService is given both id
                            // and handle.
                            if (TextUtils.isEmpty(currentCategory.getHandle())) {
                                new CollectionLookupRequest(SessionStore.getInstance(), SDKUtility.graphClient(), getApplicationContext()).lookupById(catId, configMod, new SingleResultCallback() {

                                    @Override
                                    public void onResponse(Object responseObject) {
                                        handleConfig((ConfigModel) responseObject);
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {

                                    }

                                    public void handleConfig(ConfigModel configModel) {
                                        try {

                                            if (configModel.object4 != null) {
                                                currentCategory.setHandle(String.valueOf(configModel.object4));
                                            }
                                            if (configModel.object3 != null) {
                                                metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                            } else {
                                                metaFields = null;
                                            }
                                            requestProducts(currentCategory, query);

                                        } catch (Exception e) {

                                        }


                                    }
                                });
                            }else {
                                requestProducts(currentCategory, query);
                            }
                            break;
                        default:
                            // The default request fetches by id with sort and category tags; its
                            // response is dropped when the returned id differs from categoryId.
                            new CollectionProductsRequest(SessionStore.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp),
                                    isFiltered).fetchProducts(catId, configMod, query, sort, currentCategory.getTagsForCategory(), new MultiResultCallback() {


                                @Override
                                public void onResponse(Object responseObject1, Object responseString2, Object responseObject3, Object responseObject4) {
                                    handleResponse((ArrayList<ProductModel>) responseObject1, (String) responseString2, (Boolean) responseObject3, (ConfigModel) responseObject4);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                                public void handleResponse(ArrayList<ProductModel> data, String tag, Boolean isLast, ConfigModel configModel) {
                                    try {
                                        String title = "";
                                        boolean ok = true;

                                        if (ProductActivity.this.title != null && TextUtils.isEmpty(ProductActivity.this.title.trim())) {
                                            if (configModel.object2 != null) {
                                                ProductActivity.this.title = String.valueOf(configModel.object2);
                                                title = ProductActivity.this.title;
                                            }
                                        }
                                        // Responses for another collection are not shown
                                        if (configModel.object1 != null) {
                                            if (!String.valueOf(configModel.object1).equals(categoryId)) {
                                                ok = false;
                                            }
                                        }
                                        if (configModel != null && configModel.object4 != null && TextUtils.isEmpty(category.getHandle())) {
                                            category.setHandle(String.valueOf(configModel.object4));
                                        }
                                        if (configModel.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                        } else {
                                            metaFields = null;

                                        }
                                        if (ok) {
                                            showProducts(true, title, data, !isLast, tag);
                                        }

                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            });
                            break;

                    }
                }

            }

        }
    }

    /**
     * Returns the static instance set in onCreate and refreshSettings.
     */
    public static ProductActivity getInstance() {
        return instance;
    }

    /**
     * Fetches one page from ProductListService with the category id and handle, the current sort,
     * the second integration and the paging value, and passes it to showProducts; it is called
     * from the "algolia" branches of requestProducts.
     */
    private void requestProducts(CategoryModel model, String cursor) {
        ecommerce.plobalapps.shopify.services.products.ProductListService.getInstance()
                .getProducts(getApplicationContext(), model.getCategory_id(), model.getHandle(), sortBy, integrations2, cursor,
                        getString(R.string.source_screen_search), 6).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new Observer() {
            @Override
            public void onNext(Object o) {
                handleResponse((ConfigModel) o);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            // The response carries a JSONObject in object2 with the status flags and an ArrayList
            // of products in object1. A cast failure or a missing REQUEST_STATUS key is turned into the error state
            // by the catch below.
            public void handleResponse(ConfigModel response) {
                try {
                    Object result = response.object2;
                    ArrayList list = null;
                    JSONObject responseJson;
                    if (result != null) {
                        responseJson = (JSONObject) response.object2;
                    } else {
                        responseJson = null;
                    }
                    if (responseJson != null && responseJson.length() > 0) {
                        boolean requestStatus = responseJson.getBoolean("REQUEST_STATUS");
                        // the keywords value is read but not used
                        if (responseJson.has(getString(R.string.keywords))) {
                            responseJson.getString(getString(R.string.keywords));
                        }
                        if (requestStatus) {
                            if (responseJson.has("products_end")) {
                                productsEnd = responseJson.getBoolean("products_end");
                            }
                            if (response.object1 != null) {
                                list = (ArrayList) response.object1;
                            }
                            String tag = "";
                            if (responseJson.has("TAG")) {
                                tag = responseJson.getString("TAG");
                            }
                            // Metafields for the page load in the background and redraw the list
                            // when they arrive; the page itself is shown at once.
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                appPreferences.loadMetafields(getApplicationContext(), list,
                                        compositeDisposable, isFiltered, false, metafieldIdentifiers,
                                        new OnTaskCompleteListener() {
                                    @Override
                                    public void onTaskCompleted(Object o) {
                                        if (productAdapter != null) {
                                            productAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object o) {
                                    }
                                });
                            }
                            // The first argument is always true here because this point is reached
                            // only when REQUEST_STATUS is true. A false status, a null or empty
                            // response shows nothing and leaves the
                            // progress bar as it was.
                            showProducts(true, title, list, productsEnd, tag);
                        }
                    }
                } catch (Exception e) {
                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                }
            }

            @Override
            public void onComplete() {
            }

            // Errors show the error state, which also resets isLoading.
            @Override
            public void onError(Throwable error) {
                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
            }
        });
    }

    /**
     * Central handler for the non-service page requests: hides the centre progress, clears
     * isLoading, and either appends a page, requests the next one, shows the empty state or shows
     * an error, then restyles the filter button and recomputes the bar.
     */
    private void showProducts(boolean rStatus, String description, ArrayList<ProductModel> products, boolean productsEnd, String tag) {
        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);

        String message = description;
        try {
            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (rStatus) {
                // The products parameter is the new page and this.products the accumulated list;
                // on success the page's end flag and TAG become the paging state, so the scroll
                // listener's next fetch continues after this page.
                this.productsEnd = productsEnd;
                this.searchTag = tag;

                // A non-empty description is the collection title, shown as the toolbar subtitle.
                if (!TextUtils.isEmpty(message)) {
                    setToolbarSubtitle(Html.fromHtml(message));
                }

                // For example, with 20 products loaded and a page of 10, the list grows to 30 and
                // the adapter rebinds.
                if (products != null && products.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    this.products.addAll(products);
                    refreshProductList(false);
                    if (productsEnd) {
                        emptyMessage.setVisibility(View.GONE);
                    }
                } else if (this.products != null && this.products.size() >= 1) {
                    // An empty page after earlier pages asks for the next page at once unless this
                    // was the last; an empty first page does the same, or shows the empty state
                    // when it was also the last.
                    if (productsEnd) {
                        emptyMessage.setVisibility(View.GONE);
                    } else {
                        fetchProducts();
                        footerProgressBar.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (productsEnd) {
                        showEmptyMessage(filterApplied ? getString(R.string.no_prod_for_filter) : getString(R.string.no_prod_for_category));
                        retryButton.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    } else {
                        fetchProducts();
                        footerProgressBar.setVisibility(View.GONE);
                    }
                }

            } else {
                // Failures keep loaded products and show the end error in the footer; with none
                // loaded the description fills the empty layout when filtered, or the error layout
                // otherwise, and retry is hidden.
                if (this.products != null && this.products.size() >= 1) {
                    footerProgressBar.setVisibility(View.GONE);
                    emptyMessage.setVisibility(View.VISIBLE);
                    emptyMessage.setText(R.string.popular_product_end_error);
                } else {
                    if (filterApplied) {
                        showEmptyMessage(message);
                    } else {
                        showErrorMessage(message);
                    }
                    retryButton.setVisibility(View.GONE);
                }

            }

            updateFilterStyle();


        } catch (Exception ex) {
            new ErrorReportTask(this, ex, ErrorConstants.sToken, ErrorConstants.sAccId, getClass().getSimpleName()).execute();
        }
        updateListVisibility();

    }

    /**
     * Rebuilds the promo row on every bind: the container is emptied and a view made from the
     * promo JSON and the current metaFields is added.
     */
    private void showMetaFields(LinearLayout container, JSONObject jsonObject) {
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        View metaFieldsView = appPreferences.createMetaFieldView(this, jsonObject, metaFields);
        container.addView(metaFieldsView);

    }

    /**
     * Walks the stored product_image_sticker array; for each sticker whose show flag is true and
     * whose non-empty conditions match, it shows the sticker container, loads its image, positions
     * it over the product image and sizes it. The first match with an image_layout block ends the
     * walk, later matches otherwise overwrite earlier ones, a failed condition hides the
     * container, and stickers without conditions are skipped. Errors are swallowed.
     */
    public void applyStickers(LinearLayout stickerContainer, ImageView stickerImage, TextView osStbickerText, Variant variant, ProductModel productItem, ImageView productImage, DotProgressBar stickerProgressBar) {
        try {

            String prodStickers = sharedPreferences.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(prodStickers)) {

                JSONArray stickers = new JSONArray(prodStickers);
                Variant variantItem = null;
                variantItem = variant;
                for (int i = 0; i < stickers.length(); i++) {

                    JSONObject stickerObj = stickers.getJSONObject(i);

                    //check for show
                    if (stickerObj.has("show")) {

                        if (stickerObj.getBoolean("show")) {
                            //check for conditions
                            if (!stickerObj.isNull("conditions")) { // then continue for conditions
                                JSONArray conditions = stickerObj.getJSONArray("conditions");
                                if (conditions.length() > 0) {
                                    // The first variant stands in when no variant is passed; a
                                    // product with no variants throws here and the outer catch
                                    // ends the walk.
                                    if (variantItem == null) {
                                        variantItem = productItem.getVariantList().get(0);
                                    }
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1 = variantItem;
                                    configModel.object2 = productItem;
                                    boolean conditionMet = appPreferences.checkConditions(conditions, configModel);
                                    if (conditionMet) {
                                        stickerContainer.setVisibility(View.VISIBLE);
                                        // The text sticker view is hidden whenever a sticker
                                        // matches.
                                        osStbickerText.setVisibility(View.GONE);
                                        stickerContainer.bringToFront();
                                        // check for type
                                        if (stickerObj.has("type")) {

                                            String type = stickerObj.getString("type");
                                            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {

                                                String url = stickerObj.getString("url");
                                                if (!TextUtils.isEmpty(url)) {

                                                    stickerProgressBar.setVisibility(View.VISIBLE);

                                                    ImageLoader.getInstance(getApplicationContext())
                                                            .load(url)
                                                            .into(stickerImage, new com.squareup.picasso.Callback() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    stickerImage.setVisibility(View.VISIBLE);
                                                                    stickerProgressBar.setVisibility(View.GONE);
                                                                }

                                                                @Override
                                                                public void onError() {
                                                                    stickerProgressBar.setVisibility(View.GONE);
                                                                }
                                                            });
                                                }
                                            }
                                        }

                                        //set position
                                        if (stickerObj.has("position")) {
                                            String position = stickerObj.getString("position");
                                            ShareHelper.setStickerPosition(stickerContainer, position, productImage);

                                        }

                                        //set dimen
                                        if (stickerObj.has("image_layout")) {
                                            try {
                                                JSONObject layout = stickerObj.getJSONObject("image_layout");

                                                // Both multipliers scale the product image's layout
                                                // width, so height follows width too: with a 300 px
                                                // image, width_multiplier 0.25 gives 75 px and
                                                // height_multiplier 0.2 gives 60 px.
                                                double parentWidth = productImage.getLayoutParams().width;


                                                if (layout.has("width_multiplier")) {
                                                    stickerImage.getLayoutParams().width = (int) (parentWidth * layout.getDouble("width_multiplier"));
                                                }
                                                if (layout.has("height_multiplier")) {
                                                    stickerImage.getLayoutParams().height = (int) (parentWidth * layout.getDouble("height_multiplier"));
                                                }
                                                // stop after the first sticker whose image layout was applied
                                                return;

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        }


                                    } else {
                                        stickerContainer.setVisibility(View.GONE); // if conditions not met
                                    }

                                }


                            }

                        } // end check for show;
                    }

                }

            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sizes and places the sort and filter bar. Its height is the top_margin_60 dimension, or
     * top_margin_45 with layout version_1, which also shows both icons and sets the divider and
     * white backgrounds. The position preference then anchors the bar to the bottom or top and
     * gives the product layout an equal bottom or top margin; other position values change
     * nothing.
     */
    public void applyPositionLayout() {


        int bottomMargin = (int) getResources().getDimension(R.dimen.top_margin_60);
        int deviderWith = (int) getResources().getDimension(R.dimen.top_margin_1);


        if (!TextUtils.isEmpty(layoutVersion) && layoutVersion.equalsIgnoreCase("version_1")) {

            bottomMargin = (int) getResources().getDimension(R.dimen.top_margin_45);


            filterIcon.setVisibility(View.VISIBLE);
            sortIcon.setVisibility(View.VISIBLE);

            buttonsLayout.setPadding(0, 0, 0, 0);

            ViewGroup.LayoutParams param1 = buttonsDivider.getLayoutParams();
            param1.width = deviderWith;
            param1.height = bottomMargin;
            buttonsDivider.setLayoutParams(param1);

            buttonsLayout.getLayoutParams().height = bottomMargin;


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.height = bottomMargin;
            bottomBar.setLayoutParams(params);

            buttonsDivider.setBackgroundColor(getResources().getColor(R.color.underline_grey));
            headerLayout.setBackgroundColor(getResources().getColor(R.color.white));
            footerLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }

        String position = sharedPreferences.getString("position", "bottom");
        switch (position) {
            case "bottom":
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomBar.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.bottomMargin = bottomMargin;
                footerContainer.setLayoutParams(param);
                break;
            // At the top, the empty and error layout is also placed below the bar.
            case "top":
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                layoutParams2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomBar.setLayoutParams(layoutParams2);

                RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                param1.topMargin = bottomMargin;
                footerContainer.setLayoutParams(param1);


                RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                param2.addRule(RelativeLayout.BELOW, R.id.bottomLayout);

                emptyLayout.setLayoutParams(param2);


                break;

        }
    }

    /**
     * Shows the indicator layout that matches the position preference and hides the other; other
     * values leave both unchanged.
     */
    public void showPositionViews() {
        String position = sharedPreferences.getString("position", "bottom");
        switch (position) {
            case "bottom":
                bottomIndicator.setVisibility(View.VISIBLE);
                topIndicator.setVisibility(View.GONE);
                break;
            case "top":
                topIndicator.setVisibility(View.VISIBLE);
                bottomIndicator.setVisibility(View.GONE);
                break;
        }


    }

    @Override
    public void onBundleReceived(Bundle bundle) {
        handleRequestResult(bundle);
    }

    /**
     * Loads metafields for the given page with the collected identifiers and the default-variant
     * flag; the adapter is redrawn when loading completes and failures are ignored. It differs
     * from reloadProductMetafields only in the fifth argument, false here.
     */
    public void loadProductMetafields(ArrayList<ProductModel> list) {
        appPreferences.loadMetafields(getApplicationContext(), list, compositeDisposable, isFiltered, false, metafieldIdentifiers, new OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object o) {
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object o) {
            }
        });
    }

    /**
     * Fetches full details for the page's products through appPreferences and redraws the list
     * when done; used when metafields are enabled but no identifiers were collected.
     */
    private void loadProductDetails(ArrayList<ProductModel> list) {
        appPreferences.fetchProducts(this, list, "", compositeDisposable, true, true, new OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object o) {
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object o) {
            }
        });
    }

    /**
     * Same as loadProductMetafields with the fifth argument true; called for provider pages when
     * showShopifyCurrency is on.
     */
    public void reloadProductMetafields(ArrayList<ProductModel> list) {
        appPreferences.loadMetafields(getApplicationContext(), list, compositeDisposable, isFiltered, true, metafieldIdentifiers, new OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object o) {
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object o) {
            }
        });
    }

    /**
     * Lists the sort option names in the sort bottom sheet; positions match sortItems, since
     * HeaderClickListener builds the names in that order. A tap applies or clears the sort as the
     * dialog in showSortDialog does.
     */
    private class PromoAdapter extends RecyclerView.Adapter {

        private ArrayList<String> items;

        public PromoAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSortViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSortItem((SortViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public SortViewHolder createSortViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so layout parameters from the item XML root are not
            // applied.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_text, null);
            SortViewHolder viewHolder = new SortViewHolder(itemView);
            return viewHolder;
        }

        public void bindSortItem(SortViewHolder holder, int position) {

            holder.label.setText(items.get(position));


            // The check icon is shown only for the active option.
            if (selectedIndex != -1 && selectedIndex == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
            }

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (networkUtil.isConnected()) {

                            // A second tap on the selected item clears the sort: the previous
                            // item's sort_by matches the tapped one's, ignoring case.
                            String oldSortBy = "";
                            if (selectedIndex != -1) {
                                oldSortBy = sortItems.get(selectedIndex).getSort_by();
                                selectedIndex = position;
                            } else {
                                selectedIndex = position;
                            }

                            // For example, tapping the active option again makes oldSortBy equal
                            // sortBy, so sortBy is cleared and selectedIndex returns to -1.
                            sortBy = sortItems.get(selectedIndex).getSort_by();
                            if (!TextUtils.isEmpty(oldSortBy) && oldSortBy.equalsIgnoreCase(sortBy)) {
                                sortBy = "";
                                selectedIndex = -1;
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            productRecyclerView.setVisibility(View.GONE);
                            footerProgressBar.setVisibility(View.GONE);
                            // Reset runs before fetch so the new sort starts at the first page.
                            resetProductList();
                            fetchProducts();


                            if (!TextUtils.isEmpty(sortBy)) {
                                showMessage(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedIndex).getName());
                            }

                            trackSortAction(items.get(position).toString());
                            // The sheet closes only after an online tap; offline it stays open
                            // with a toast.
                            if (sortSheet != null && sortSheet.isShowing()) {
                                sortSheet.dismiss();
                            }

                        } else {
                            showMessage(getString(R.string.internet_unavailble));
                        }
                        // Exceptions during a tap are ignored.
                        updateSortStyle();

                    } catch (Exception ignored) {
                    }
                }
            });


        }

        /**
         * Holds the row's root, label and check icon; the root carries the tap listener.
         */
        public class SortViewHolder extends RecyclerView.ViewHolder {
            TextView label;
            ImageView checkIcon;
            ConstraintLayout rootLayout;

            public SortViewHolder(View itemView) {
                super(itemView);
                rootLayout = (ConstraintLayout) itemView.findViewById(R.id.sort_list_item_main);
                label = (TextView) itemView.findViewById(R.id.txtListItem);
                checkIcon = (ImageView) itemView.findViewById(R.id.imgview_selected);
            }
        }

    }

    /**
     * Handles add-to-cart taps from cards and quantity-stepper plus taps; the tapped view's tag is
     * the product index. Products that need no option choice go straight to the cart through
     * request 9, others open VariantChooserFragment, fetching full details first when needed.
     */
    class AddToCartClickListener implements View.OnClickListener {

        /**
         * True for the card's add button or icon, false for the stepper's plus button.
         */
        boolean addToCart;

        public AddToCartClickListener(boolean addToCart) {

            this.addToCart = addToCart;
        }

        /**
         * Cart quantity at bind time, set by the stepper through setQuantity; 0 for the shared
         * listener.
         */
        private int quantity;

        @Override
        public void onClick(View view) {
            final Integer position = (Integer) view.getTag();
            if (position != null) {
                if (networkUtil.isConnected()) {
                    if (products != null && products.size() > 0) {
                        // The index is read against the current products list at tap time.
                        final ProductModel product = products.get(position);


                        AnalyticsLogger.log("PLPg-product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());

                        String addText = "";
                        // addText lists the first variant's options as lines of "option : value",
                        // pairing product and variant options by index.
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant variant = product.getVariantList().get(0);
                            ArrayList<ProductOptions> prodOptionList = product.getOptionList();
                            ArrayList<ProductOptions> variantOptionList = variant.getOptionList();
                            if (variantOptionList != null && prodOptionList != null) {
                                if (variantOptionList.size() > 0 && prodOptionList.size() > 0) {
                                    for (int q = 0; q < variantOptionList.size(); q++) {
                                        addText += "\n" + prodOptionList.get(q).getName() + " : " + variantOptionList.get(q).getName();
                                    }
                                }
                            }
                        }
                        // The stepper always takes the direct cart path, since its text is
                        // replaced by the default title value.
                        if (!addToCart) {
                            addText = getResources().getString(R.string.default_title_value);
                        }


                        // variant_options_display_type can force the direct path:
                        // hide_listed_options when every product option name appears in
                        // option_list, hide_single_variant for products with fewer than two
                        // variants, and hide always. A config error keeps the button decision as
                        // it was.
                        boolean showBuyButtonByConfig = true;
                        if (AppConfigHolder.variantOptionsConfig!=null) {
                            try {
                                String showDisplayTypeMode=AppConfigHolder.variantOptionsConfig.getString("variant_options_display_type");
                                switch (showDisplayTypeMode) {
                                    case "hide_listed_options":
                                        if (!AppConfigHolder.variantOptionsConfig.isNull("option_list")) {
                                            JSONArray array = AppConfigHolder.variantOptionsConfig.getJSONArray("option_list");
                                            if(array.length()>0) {
                                                // optionMatched ends true only when each product
                                                // option is found: option_list ["Size"] with a Size
                                                // option matches, while Size and Color stop at Color
                                                // and keep the chooser path. A product with no
                                                // options also ends true.
                                                boolean optionMatched=true;
                                                ArrayList<ProductOptions> prodOptionList = product.getOptionList();
                                                if (prodOptionList != null && prodOptionList.size() > 0) {
                                                    for (int j = 0; j < prodOptionList.size(); j++) {
                                                        optionMatched=false;
                                                        for (int i = 0; i < array.length(); i++) {
                                                            if (array.getString(i).equals(prodOptionList.get(j).getName())) {
                                                                optionMatched = true;
                                                                break;
                                                            }
                                                        }
                                                        if(!optionMatched){
                                                            break;
                                                        }
                                                    }




                                                }
                                                showBuyButtonByConfig=!optionMatched;
                                            }
                                        }
                                        break;
                                    case "hide_single_variant":
                                        if (product.getVariantList() != null && product.getVariantList().size() >= 2) {
                                            showBuyButtonByConfig = true;
                                        } else {
                                            showBuyButtonByConfig = false;
                                        }
                                        break;
                                    case "hide":
                                        showBuyButtonByConfig = false;

                                }
                            }catch (Exception e){
                                showBuyButtonByConfig=true;
                            }
                        }
                        // The direct path: a product whose option text contains the default title
                        // value, or one the config sends there.
                        if (addText.contains(getResources().getString(R.string.default_title_value)) || !showBuyButtonByConfig) {
                            // When subscriptions are shown, a single in-stock variant with a
                            // subscription plan opens the chooser instead.
                            if(isSubscriptionVisible() && product.getVariantList().size() == 1 && !product.isOutOfStock && product.getVariantList().get(0).getVariantSubscriptionPlanModel() != null ) {
                                VariantChooserFragment fragment = new VariantChooserFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("TAG", product);
                                bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                fragment.setArguments(bundle);
                                fragment.show(getSupportFragmentManager(), fragment.getTag());
                            } else {
                                // The cart item uses the first variant, quantity 1 and no selling
                                // plan.
                                final ShoppingCartItem item = new ShoppingCartItem();
                                item.setProduct(product);
                                item.setSelling_plan_id("");
                                item.setAvailableForSale(true);
                                item.setQuantity(1);
                                item.setVariantIndex(0);
                                item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                Bundle b = new Bundle();
                                b.putString("TAG", getString(R.string.add));
                                if (!addToCart) {
                                    // From the stepper with items already in the cart the request
                                    // becomes an update: quantity holds the current count and ID
                                    // the new one, so 2 in the cart sends quantity 2 and ID 3.
                                    if (quantity > 0) {
                                        item.setQuantity(quantity);
                                        b.putString("TAG", getString(R.string.tag_update));
                                        b.putInt("ID", quantity + 1);
                                    }
                                }
                                b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                b.putParcelable(getString(R.string.cart_item), item);
                                if (TextUtils.isEmpty(sourcePage)) {
                                    b.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                } else {
                                    b.putString("SOURCE PAGE", sourcePage);
                                }
                                if (layoutModel != null && layoutModel.getType().equals("limespot")) {
                                    if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                        b.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                    }
                                }
                                // The product index lets handleRequestResult refresh the list when
                                // the reply arrives.
                                b.putInt("product_position", position);
                                sendMessage(9, b);

                            }
                        } else {
                            // Chooser path: out-of-stock products only get a toast.
                            if(product.isOutOfStock){
                                showMessage(getString(R.string.no_quantity));
                            }else {
                                // Without full details they are fetched behind the progress
                                // dialog; on success the fetched model replaces the product at the
                                // same index and the chooser opens with it when it has options.
                                if(!product.isAllDetailsAvailable()){
                                    progressDialog.show();
                                    ConfigModel model = new ConfigModel();
                                    model.object1 = metafieldIdentifiers;
                                    appPreferences.fetchProductDetails(getApplicationContext(), product, model, getString(R.string.tag_analytics_plp), new OnTaskCompleteListener() {
                                        @Override
                                        public void onTaskCompleted(Object object) {
                                            if (progressDialog != null || progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if(object!=null && object instanceof ProductModel) {
                                                ProductModel model = (ProductModel) object;
                                                model.setIsAllDetailsAvailable(true);
                                                if (model.getOptionList() != null && model.getOptionList().size() > 0) {
                                                    // Removing then inserting at position keeps the
                                                    // product's index.
                                                    products.remove(product);
                                                    products.add(position, model);
                                                    VariantChooserFragment fragment = new VariantChooserFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                                                    bundle.putParcelable("TAG", model);
                                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                    fragment.setArguments(bundle);
                                                    fragment.show(getSupportFragmentManager(), fragment.getTag());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object object) {
                                            if (progressDialog != null || progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });
                                }else {
                                    product.setIsAllDetailsAvailable(true);
                                }
                            }
                            // Opens the chooser right away only when details were already
                            // available; after an async fetch the original product's flag is still
                            // false here, so the chooser opens once, from the callback.
                            if(product!=null && product.isAllDetailsAvailable()){
                                if (product.getOptionList()!=null && product.getOptionList().size() > 0) {
                                    VariantChooserFragment fragment = new VariantChooserFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    bundle.putParcelable("TAG", product);
                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                                    fragment.setArguments(bundle);
                                    fragment.show(getSupportFragmentManager(), fragment.getTag());
                                }
                            }

                        }

                    }
                } else {
                    showMessage(getResources().getString(R.string.internet_unavailble));
                }
            }
        }

        /**
         * Called while binding the stepper with that row's cart quantity.
         */
        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * Adapter for the product list. Rows run: optional header at 0, promo rows at their mapped
     * positions, products, and one footer row holding footerView. Card layouts depend on
     * isGridView, columnCount and the image config, and each bind reads cart and wish-list state,
     * so notifyDataSetChanged refreshes both.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int defaultColumnCount = 1;
        private Context context;
        private final View emptyView;
        /**
         * Fixed when the adapter is built, from hasHeader and extraItemsMap; later changes to
         * either need a new adapter to be counted.
         */
        private int headerCount = 0, extraCount = 0;
        private int columns;

        private Picasso imageLoader;
        private Picasso picasso;
        private PlobalFunctions priceFormatter;
        /**
         * Wish icon bitmaps decoded once per adapter: the plain one for not wished, the hover one
         * for wished.
         */
        private Bitmap likeBitmap = null;
        private Bitmap likeBitmap2 = null;
        /**
         * One listener serves all add buttons and icons; it reads the product index from the view
         * tag.
         */
        private AddToCartClickListener addToCartListener = null;
        private WishListClickListener productListener = null;
        private ShareClickListener shareClickListener = null;
        /**
         * content_alignment from the grid config; any value other than center left-aligns
         * two-column cards.
         */
        private String contentAlignment = "center";
        /**
         * The product_actions_plp preference: a JSON array of actions, each with type and
         * layout_id and optionally theme and position.
         */
        private String layoutsJson;

        /**
         * Holder for the footer row.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {


            public EmptyViewHolder(View view) {
                super(view);
            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {


            public DummyViewHolder(View view) {
                super(view);
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.home_dummy_layout);
                // The header gets a fixed height from the top_margin_60 dimension.
                layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60)));
            }
        }

        /**
         * Reads the grid layout, alignment and price display settings from productListConfig,
         * keeping defaults for missing keys, then fixes the header and promo counts.
         */
        public ProductAdapter(View emptyView, Context context) {
            super();

            this.context = context;
            this.emptyView = emptyView;
            this.priceFormatter = PlobalFunctions.getInstance(context);

            picasso = ImageLoader.get
                    (context);
            likeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            likeBitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            productListener = new WishListClickListener();
            addToCartListener = new AddToCartClickListener(true);
            shareClickListener = new ShareClickListener();
            layoutsJson = sharedPreferences.getString(getString(R.string.product_actions_plp), "");
            if (AppConfigHolder.productListConfig != null) {

                if (AppConfigHolder.productListConfig.gridConfigJsonObject != null && !AppConfigHolder.productListConfig.gridConfigJsonObject.isNull("layout_id")) {
                    try {
                        ProductActivity.this.columnCount = AppConfigHolder.productListConfig.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception e) {
                    }
                }
                if (AppConfigHolder.productListConfig.gridConfigJsonObject != null && !AppConfigHolder.productListConfig.gridConfigJsonObject.isNull("content_alignment")) {
                    try {
                        contentAlignment = AppConfigHolder.productListConfig.gridConfigJsonObject.getString("content_alignment");
                    } catch (Exception e) {
                    }
                }
                if (AppConfigHolder.productListConfig.percentageConfigJsonObject != null && !AppConfigHolder.productListConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        percentageVisible = AppConfigHolder.productListConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
                if (AppConfigHolder.productListConfig.originalPriceConfigJsonObject != null && !AppConfigHolder.productListConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        originalPriceVisible = AppConfigHolder.productListConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
                if (AppConfigHolder.productListConfig.priceConfigJsonObject != null && !AppConfigHolder.productListConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        priceVisible = AppConfigHolder.productListConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }


            }
            if (hasHeader) {
                headerCount = 1;
            }

            if (extraItemsMap != null && extraItemsMap.size() > 0) {
                extraCount = extraItemsMap.size();
            }

        }

        public boolean isHeaderPosition(int position) {
            return hasHeader && position == 0;
        }

        /**
         * With no products the only row is the footer at 0; otherwise it follows the last product.
         * For example, 10 products, no header and one promo put the footer at 11.
         */
        public boolean isFooterPosition(int position) {
            if (products == null || products.size() <= 0) {
                return position == 0;
            } else {
                return position == products.size() + headerCount + extraCount;
            }
        }

        // View types: 0 header, 1 product, 2 footer, 3 every (adInterval + 1)-th slot, 4 extra item
        @Override
        public int getItemViewType(int position) {

            if (isHeaderPosition(position)) {
                return 0;
            }
            if (isFooterPosition(position)) {
                return 2;
            }
            if (adInterval == -1) {
                return getExtraViewType(position);
            }
            // Same counting as getItemSpan: a product row whose adjusted number is a multiple of
            // adInterval + 1 is type 3, other rows 1 or 4. For example, adInterval 4 with no
            // header or promo makes position 4 type 3.
            return (((hasHeader ? position : position + 1) - (extraItemsMap != null && extraItemsMap.size() > 0 ? !extraItemsMap.containsKey(position) ? extraCount : 0 : 0)) % (adInterval + 1) != 0) ? getExtraViewType(position) : 3;
        }

        private int getExtraViewType(int position) {
            return extraItemsMap != null && extraItemsMap.containsKey(position) ? 4 : 1;
        }

        /**
         * Holds the promo row's container, filled by showMetaFields.
         */
        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                this.collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        /**
         * Builds header, product, footer or promo holders by view type. Product cards pick their
         * layout and image size from isGridView, the image config's image_view_type and
         * columnCount; -1 sizes mean the holder sets no image height and, in the grid, uses
         * gridImageWidth for the width.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    return new DummyViewHolder(view);
                case 1:
                case 3:

                    if (isGridView) {
                        View gridItem;
                        int width;
                        int height;

                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                // Square: interval rows use columnWidth for both sides; normal
                                // cards use gridImageWidth and a height trimmed by 2.5 item
                                // margins, so 240 px with an 8 px margin gives 220 px.
                                case "square":
                                    if (viewType == 3) {
                                        //this is for single column view
                                        width = columnWidth;
                                        height = width;
                                    } else {
                                        width = gridImageWidth;
                                        height = width - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    if (columnCount.equals("2")) {
                                        //product_grid_item_2
                                        gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        //otherwise use layout 1
                                        gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }

                                    break;
                                // Vertical: height is 1.5 times the width, trimmed the same way
                                // for normal cards, so 240 px gives 360 - 20 = 340 px with an 8 px
                                // margin.
                                case "vertical":
                                    if (viewType == 3) {
                                        //this is for single column view
                                        width = columnWidth;
                                        height = (int) (columnWidth * 1.5);
                                    } else {
                                        width = gridImageWidth;
                                        height = (int) (gridImageWidth * 1.5)
                                                - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    if (columnCount.equals("2")) {
                                        //product_grid_item_2
                                        gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        //otherwise use layout 1
                                        gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                // Other image types keep the layout's sizes unless two columns are
                                // set, which use gridImageWidth and the item_grid_original_height
                                // dimension.
                                default:
                                    //any other image view type
                                    if (columnCount.equals("2")) {
                                        width = gridImageWidth;
                                        height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                        gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                        height = -1;
                                        width = -1;
                                    }
                                    break;
                            }
                        } else {
                            //without an image config the type-specific sizes are skipped
                            if (columnCount.equals("2")) {
                                //product_grid_item_2
                                width = gridImageWidth;
                                height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                            } else {
                                //otherwise use product_grid_item
                                gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                height = -1;
                                width = -1;
                            }
                        }
                        return new ProductViewHolder(gridItem, width, height);
                    } else {
                        //using list view
                        View listItem;
                        int width;
                        int height;

                        // List cards: square and vertical use the product_listitem_width dimension
                        // with an equal or 1.5 times height; other types keep the plain list
                        // layout's sizes.
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "square":

                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    //square for square image type
                                    height = width;
                                    break;
                                case "vertical":
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);

                                    listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    height = (int) (width * 1.5);
                                    break;
                                default:
                                    //any other image view type
                                    listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                    width = -1;
                                    height = -1;
                                    break;
                            }
                        }else {
                            //if image config model is null
                            listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                            height = -1;
                            width = -1;
                        }
                        return new ProductViewHolder(listItem, width, height);
                    }

                case 2:


                    // The footer reuses the single footerView, so only one footer row can exist.
                    view = emptyView;
                    return new EmptyViewHolder(view);
                case 4:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionsViewHolder(view);
            }

            return null;
        }

        public ProductAdapter(int column, View emptyView) {
            this.emptyView = emptyView;
            this.columns = column;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 1:
                case 3:
                    int adapterPosition = position;
                    if (hasHeader) {
                        adapterPosition = position - 1;
                    }
                    // Adapter position to product index: minus one for a header, minus every
                    // promo. For example, a promo at 0 and position 3 give product 2.
                    adapterPosition = adapterPosition - extraCount;
                    if (holder instanceof ProductViewHolder) {
                        final ProductViewHolder itemHolder = (ProductViewHolder) holder;
                        final ProductModel model = products.get(adapterPosition);

                        DebugLogger.log("Product list size..", String.valueOf(products.size()));

                        boolean default_design = true;
                        // Grid config per product can replace the card: object1 with no object4
                        // shows a promo banner, object4 "shop_the_look" shows that layout,
                        // anything else keeps the default card.
                        if (isGridView) {
                            ConfigModel configModel = appPreferences.getGridConfig(ProductActivity.this, model);
                            if (configModel.object1 != null) {
                                if (configModel.object4 == null) {
                                    default_design = false;
                                    itemHolder.gridItemLayout.setVisibility(View.GONE);
                                    itemHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                                    appPreferences.applyGridConfig(ProductActivity.this, configModel, model, itemHolder.promoBannerLayout, itemHolder.promoBannerImage, itemHolder.promoBannerProgress, gridImageWidth, picasso);
                                } else {
                                    if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                        itemHolder.gridItemLayout.setVisibility(View.GONE);
                                        itemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                        if (itemHolder.shopTheLookButton != null) {
                                            itemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                        }
                                        appPreferences.applyShopTheLookConfig(ProductActivity.this, configModel, model, itemHolder.shopTheLookLayout, itemHolder.shopTheLookImage, itemHolder.shopTheLookProgress, gridImageWidth, picasso);
                                        default_design = false;
                                    }
                                }
                            }
                        }
                        if (default_design) {
                            // Holders are reused, so the default card hides the banner and
                            // shop-the-look views a previous bind may have shown.
                            try {
                                if (itemHolder.shopTheLookButton != null) {
                                    itemHolder.shopTheLookButton.setVisibility(View.GONE);
                                }
                                itemHolder.promoBannerLayout.setVisibility(View.GONE);
                                itemHolder.shopTheLookLayout.setVisibility(View.GONE);
                                itemHolder.gridItemLayout.setVisibility(View.VISIBLE);
                            } catch (Exception ignored) {
                            }
                            if (itemHolder.promoBannerLayout != null) {
                                itemHolder.promoBannerLayout.setVisibility(View.GONE);
                            }

                            appPreferences.loadStickers(ProductActivity.this, getString(R.string.tag_analytics_plp), itemHolder.additionalLabelLayout, null, model, ProductActivity.this.columnCount, contentAlignment);

                            // Out-of-stock images are half transparent; the label is INVISIBLE in
                            // grid view, so it still takes space, and GONE in list view.
                            if (model.isOutOfStock()) {
                                itemHolder.productImage.setAlpha(0.5f);
                                itemHolder.outOfStockView.setVisibility(View.VISIBLE);
                            } else {
                                itemHolder.productImage.setAlpha(1.0f);
                                if (isGridView) {
                                    itemHolder.outOfStockView.setVisibility(View.INVISIBLE);
                                } else {
                                    itemHolder.outOfStockView.setVisibility(View.GONE);
                                }
                            }
                            if (!TextUtils.isEmpty(model.getTitle())) {
                                itemHolder.titleView.setText(Html.fromHtml(model.getTitle()));
                            } else {
                                itemHolder.titleView.setText("");
                            }
                            if (itemHolder.videoPlayIcon != null) {
                                itemHolder.videoPlayIcon.bringToFront();
                            }

                            // The review views are tagged with the product id and passed with the
                            // rating bar to applyProductConfig.
                            if (extraJson != null) {
                                try {
                                    itemHolder.reviewCountView.setTag(model.getProduct_id());
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object3 = itemHolder.reviewCountView;
                                    configModel.object4 = itemHolder.ratingBar;
                                    appPreferences.applyProductConfig(getApplicationContext(), model, extraJson, configModel);
                                } catch (Exception ignored) {
                                }
                            }
                            priceFormatter.applyTitleStyle(model, itemHolder.titleView);
                            // Interval rows, type 3, use the custom-width image request; other
                            // cards use the grid width request.
                            if (holder.getItemViewType() != 3) {
                                loadProductImage(picasso, itemHolder.productImage, itemHolder.imageProgress, model.getImageInfo(), isGridView);
                            } else {
                                loadCustomProductImage(picasso, itemHolder.productImage, itemHolder.imageProgress, model.getImageInfo(), isGridView);
                            }
                            // The compare-at price is struck through.
                            itemHolder.mrpPriceView.setPaintFlags(itemHolder.mrpPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            // Corner slots are emptied first because discount badges and action
                            // icons are added with addView on each bind and the holder may be
                            // reused.
                            try {
                                /*REMOVE ANY DYNAMICALLY APPLIED STICKERS, TAGS*/
                                if (itemHolder.bottomLeftActionLayout != null) {
                                    itemHolder.bottomLeftActionLayout.removeAllViews();
                                    itemHolder.bottomRightActionLayout.removeAllViews();
                                    itemHolder.topRightActionLayout.removeAllViews();
                                    itemHolder.topLeftActionLayout.removeAllViews();
                                }
                                if (model.getVariantList() != null &&
                                        model.getVariantList().size() > 0) {
                                    Variant variant = model.getVariantList().get(0);
                                    // Prices and discounts come from the first variant.
                                    float price = variant.getPrice();
                                    if (variant != null) {
                                        applyStickers(itemHolder.stickerLayout, itemHolder.stickerImage, itemHolder.stickerTitleView, variant, model, itemHolder.productImage, itemHolder.stickerProgress);
                                    }
                                    //Show Price
                                    if (priceVisible) {
                                        appPreferences.applyPriceStyle(ProductActivity.this, itemHolder.discountedPriceView, variant, model);
                                        itemHolder.discountedPriceView.setText(priceFormatter.formatPrice(String.valueOf(price), "product.price"));
                                    } else {
                                        itemHolder.discountedPriceView.setVisibility(View.GONE);
                                    }
                                    float discount = variant.getTotal_discount();
                                    //Check if any discounts available on the product
                                    if (discount > 0) {
                                        String gridCount = ProductActivity.this.columnCount;
                                        float comparePrice = variant.getOriginal_price();
                                        //Show Compare Price
                                        if (originalPriceVisible) {
                                            if (comparePrice > 0) {
                                                itemHolder.mrpPriceView.setVisibility(View.VISIBLE);
                                                itemHolder.mrpPriceView.setText(priceFormatter.formatPrice(String.valueOf(comparePrice), "product.compare_at_price"));
                                            } else {
                                                itemHolder.mrpPriceView.setVisibility(View.GONE);
                                            }
                                        } else {
                                            itemHolder.mrpPriceView.setVisibility(View.GONE);
                                        }
                                        // List view counts as one column for the percentage
                                        // placement.
                                        if (!isGridView) {
                                            gridCount = "1";
                                        }
                                        //Show Percentage Price
                                        if (percentageVisible && (!gridCount.equals("2") && (itemHolder.discountPercentView != null))) {
                                            // For example, a total discount of 25 is formatted by
                                            // formatPercentage and placed in the
                                            // msg_percentage_off text.
                                            String perent = priceFormatter.formatPercentage(String.valueOf(discount));
                                            itemHolder.discountPercentView.setVisibility(View.VISIBLE);
                                            itemHolder.discountPercentView.setText(String.format(context.getString(R.string.msg_percentage_off), perent));
                                        } else {
                                            // In a two-column grid the grid config's
                                            // discount_percentage position places a badge in one
                                            // of the four corner slots instead of the text view.
                                            if (isGridView && (ProductActivity.this.columnCount.equals("2") && (percentageVisible && AppConfigHolder.productListConfig.gridConfigJsonObject.has("discount_percentage")))) {
                                                JSONObject object = AppConfigHolder.productListConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                                if (object.has("position")) {
                                                    final LayoutInflater inflater = LayoutInflater.from(context);
                                                    final View discountLayout = inflater.inflate(R.layout.discount_textview, null);
                                                    //Get the text view and set the value
                                                    final TextView discountText = discountLayout.findViewById(R.id.txt_discount_percent);
                                                    String discountPercent = priceFormatter.formatPercentage(String.valueOf(discount));

                                                    discountText.setText(String.format(context.getString(R.string.msg_percentage_off), discountPercent));
                                                    String badgePosition = object.getString("position");

                                                    switch (badgePosition) {
                                                        case "bottom-left":
                                                            if (itemHolder.bottomLeftActionLayout != null) {
                                                                itemHolder.bottomLeftActionLayout.addView(discountLayout);
                                                            }
                                                            break;
                                                        case "bottom-right":
                                                            if (itemHolder.bottomRightActionLayout != null) {
                                                                itemHolder.bottomRightActionLayout.addView(discountLayout);
                                                            }
                                                            break;
                                                        case "top-left":
                                                            if (itemHolder.topLeftActionLayout != null) {
                                                                itemHolder.topLeftActionLayout.addView(discountLayout);
                                                            }
                                                            break;
                                                        case "top-right":
                                                            if (itemHolder.topRightActionLayout != null) {
                                                                itemHolder.topRightActionLayout.addView(discountLayout);
                                                            }
                                                            break;
                                                        default:
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Without a discount the compare price hides and the
                                        // percentage view turns INVISIBLE.
                                        itemHolder.mrpPriceView.setVisibility(View.GONE);
                                        if (itemHolder.discountPercentView != null) {
                                            itemHolder.discountPercentView.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, this.getClass().getSimpleName()).execute();
                            }

                            try {
                                itemHolder.actionLayout.removeAllViews();
                                // Each action entry adds a control: layout_id "1" adds an icon for
                                // favourite, share or add to cart, "2" adds a quantity stepper,
                                // and any other id adds a full add-to-cart button. Each non-"1"
                                // entry empties actionLayout first, so the last such entry is the
                                // one shown.
                                if (!TextUtils.isEmpty(layoutsJson)) {
                                    // this flag is used to identify whether we to load append layout or replace for add to cart button
                                    int layoutTypeForAddtoCart = 0;
                                    // In a two-column grid, icons go to corner slots at a small
                                    // size instead of actionLayout.
                                    if (ProductActivity.this.columnCount.equals("2") && isGridView) {
                                        layoutTypeForAddtoCart = 1;
                                    }
                                    JSONArray array = new JSONArray(layoutsJson);
                                    LayoutInflater mInflater = getLayoutInflater();
                                    for (int i = 0; i < array.length(); i++) {
                                        boolean isAddActionView = false;
                                        View layout = null;
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        String type = jsonObject.getString("type");
                                        String layout_id = jsonObject.getString("layout_id");

                                        if (!layout_id.equals("1")) {
                                            itemHolder.actionLayout.setVisibility(View.VISIBLE);
                                            itemHolder.actionLayout.removeAllViews();
                                            itemHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                            if (layout_id.equals("2")) {
                                                // Current cart quantity for this product, shown
                                                // between the stepper buttons.
                                                int total_currentQty = cartHelper.getCartQuantity(model, 0);
                                                View inflatedLayout = mInflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                if (!isGridView) {
                                                    inflatedLayout = mInflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                }
                                                ImageView addBtn = inflatedLayout.findViewById(R.id.product_item_addtocart_plus);
                                                ImageView removeBtn = inflatedLayout.findViewById(R.id.product_item_addtocart_minus);
                                                TextView total_qtyTxt = inflatedLayout.findViewById(R.id.product_item_addtocart_total_quantity);
                                                addBtn.setTag(adapterPosition);
                                                removeBtn.setTag(adapterPosition);
                                                total_qtyTxt.setText(String.valueOf(total_currentQty));
                                                // A new stepper listener per bind carries this row's
                                                // quantity; plus taps go through the direct cart
                                                // path as an update or add.
                                                AddToCartClickListener listener = new AddToCartClickListener(false);

                                                addBtn.setOnClickListener(listener);
                                                listener.setQuantity(total_currentQty);
                                                // The empty listener makes actionLayout clickable,
                                                // so taps on it are consumed and do not reach the
                                                // row's listener that opens the product.
                                                itemHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                    }
                                                });
                                                // The index is copied for the dialog callbacks;
                                                // tapping the quantity opens a dialog where a new
                                                // quantity can be typed.
                                                int finalPosition = adapterPosition;
                                                //ADD TO CART QUANTITY SETTER FUNCTION
                                                total_qtyTxt.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            /*OPEN DIALOG BOX AND EDIT AND GET QTY AND SET IN CART */
                                                            //Open dialog to add quantity
                                                            final Dialog dialog = new Dialog(context);
                                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            dialog.setContentView(R.layout.dialog_edit_qty);
                                                            dialog.setCancelable(true);
                                                            final EditText qtyEditText = (EditText) dialog.findViewById(R.id.editText_qty);
                                                            TextView dialog_btn_cancel = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);
                                                            qtyEditText.setText(total_qtyTxt.getText().toString());
                                                            dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {

                                                                    if (!TextUtils.isEmpty(qtyEditText.getText().toString())) {

                                                                        //Check for null value for position
                                                                        if (finalPosition != -1) {
                                                                            if (networkUtil.isConnected()) {
                                                                                // The typed quantity decides the request. Not yet in
                                                                                // the cart: add it, or update when the row still
                                                                                // shows a count. In the cart: update to it, or
                                                                                // delete when it is 0. For example, 2 in the cart
                                                                                // and 5 typed sends an update with quantity 2 and ID
                                                                                // 5.
                                                                                int edited_qty = Integer.parseInt(qtyEditText.getText().toString());
                                                                                dialog.dismiss();

                                                                                //Null value check for products object and size
                                                                                if (products != null &&
                                                                                        products.size() > 0) {

                                                                                    //Retrieve the product model object
                                                                                    ProductModel model = products.get(finalPosition);

                                                                                    //Initialize the cart item object
                                                                                    ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                    cartItem.setProduct(model);
                                                                                    cartItem.setQuantity(edited_qty);
                                                                                    cartItem.setAvailableForSale(true);
                                                                                    cartItem.setSelling_plan_id("");
                                                                                    cartItem.setVariantIndex(0);
                                                                                    cartItem.setVariant_id(model.getVariantList().get(0).getVariants_Id());

                                                                                    //Initialize the bundle object
                                                                                    Bundle b = new Bundle();

                                                                                    //Compare the cart item in the cart object and decide whether to add, update or delete
                                                                                    if (cartHelper.getCartItemIndex(cartItem) == -1 && edited_qty > 0) {
                                                                                        if (total_currentQty > 0) {

                                                                                            cartItem.setQuantity(total_currentQty);
                                                                                            b.putString("TAG", getString(R.string.tag_update));
                                                                                            b.putInt("ID", edited_qty);
                                                                                        } else {
                                                                                            //Update the bundle object
                                                                                            b.putString("TAG", getString(R.string.add));
                                                                                        }

                                                                                        b.putString(getString(R.string.tag_analytics_feature_name),
                                                                                                getString(R.string.tag_analytics_productlisting));
                                                                                        b.putParcelable(getString(R.string.cart_item), cartItem);

                                                                                        if (TextUtils.isEmpty(sourcePage)) {
                                                                                            b.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                                                                        } else {
                                                                                            b.putString("SOURCE PAGE", sourcePage);
                                                                                        }
                                                                                        if (layoutModel != null &&
                                                                                                layoutModel.getType().equals("limespot") &&
                                                                                                !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                                                            b.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                                                        }
                                                                                        //Send the position for product list
                                                                                        b.putInt("product_position", finalPosition);
                                                                                        sendMessage(9, b);
                                                                                    } else {
                                                                                        if (edited_qty > 0) {
                                                                                            cartItem.setQuantity(total_currentQty);
                                                                                            b.putString("TAG", getString(R.string.tag_update));
                                                                                            b.putInt("ID", edited_qty);
                                                                                        } else {
                                                                                            b.putString("TAG", getString(R.string.delete));
                                                                                            cartItem.setQuantity(cartHelper.getCartQuantity(model, 0));
                                                                                        }

                                                                                        if (TextUtils.isEmpty(sourcePage)) {
                                                                                            b.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                                                                        } else {
                                                                                            b.putString("SOURCE PAGE", sourcePage);
                                                                                        }
                                                                                        if (layoutModel != null &&
                                                                                                layoutModel.getType().equals("limespot") &&
                                                                                                !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                                                            b.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                                                        }

                                                                                        //Send the position for product list
                                                                                        b.putInt("product_position", finalPosition);
                                                                                        b.putInt("ID", edited_qty);
                                                                                        b.putBoolean("send_order_details", true);
                                                                                        b.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                        sendMessage(9, b);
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
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                });
                                                removeBtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        AnalyticsLogger.log("PLPg-product_action_LinearLayout-removeCartLayout");
                                                        try {
                                                            // The minus button does nothing at 0; at 1 it sends
                                                            // a delete, above 1 an update to one less, so 3
                                                            // sends ID 2.
                                                            if (!total_qtyTxt.getText().toString().equals("0")) {

                                                                Integer position = (Integer) view.getTag();

                                                                //Check for null value for position
                                                                if (position != null) {
                                                                    if (networkUtil.isConnected()) {
                                                                        int qty = Integer.parseInt(total_qtyTxt.getText().toString());
                                                                        int updatedQty = qty - 1;
                                                                        //Null value check for products object and size
                                                                        if (products != null && products.size() > 0) {
                                                                            //Retrieve the product model object
                                                                            ProductModel model = products.get(position);
                                                                            //Initialize the cart item object

                                                                            ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                            cartItem.setProduct(model);
                                                                            cartItem.setAvailableForSale(true);
                                                                            cartItem.setSelling_plan_id("");
                                                                            cartItem.setQuantity(qty);
                                                                            cartItem.setVariantIndex(0);
                                                                            cartItem.setVariant_id(model.getVariantList().get(0).getVariants_Id());

                                                                            //Initialize the bundle object
                                                                            Bundle b = new Bundle();

                                                                            //Compare the cart item in the cart object and decide whether to add, update or delete
                                                                            if (updatedQty > 0) {
                                                                                //Update the bundle object
                                                                                b.putString("TAG", getString(R.string.tag_update));
                                                                                b.putInt("ID", updatedQty);
                                                                            } else {
                                                                                //Update the bundle object
                                                                                b.putString("TAG", getString(R.string.delete));

                                                                            }

                                                                            b.putString(getString(R.string.tag_analytics_feature_name),
                                                                                    getString(R.string.tag_analytics_productlisting));
                                                                            b.putParcelable(getString(R.string.cart_item), cartItem);
                                                                            b.putInt("product_position", position);
                                                                            sendMessage(9, b);
                                                                        }

                                                                    } else {
                                                                        showMessage(getResources().getString(R.string.internet_unavailble));
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                });

                                                itemHolder.actionLayout.addView(inflatedLayout);

                                            } else {


                                                 /*ADD TO CART Buttton Initialisation*/
                                                View addtoCartButton = mInflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                // Theme colours go through Color.parseColor; an
                                                // unparsable colour throws, and the catch below
                                                // skips the remaining actions for this card.
                                                if (jsonObject.has("theme")) {
                                                    JSONObject themeObject = jsonObject.getJSONObject("theme");
                                                    RelativeLayout relativeLayout = (RelativeLayout) addtoCartButton.findViewById(R.id.product_item_main_relative_layout);
                                                    TextView cartTextView = addtoCartButton.findViewById(R.id.product_item_addtocart_textView);
                                                    relativeLayout.setBackgroundColor(Color.parseColor(themeObject.getString("bg_color")));
                                                    cartTextView.setTextColor(Color.parseColor(themeObject.getString("title_color")));
                                                }
                                                addtoCartButton.setTag(adapterPosition);
                                                addtoCartButton.setOnClickListener(addToCartListener);
                                                itemHolder.actionLayout.addView(addtoCartButton);
                                            }

                                        } else {

                                            layout = mInflater.inflate(R.layout.product_action_item, null);
                                            if (layoutTypeForAddtoCart != 0) {
                                                layout = mInflater.inflate(R.layout.product_action_item_2, null);
                                            }
                                            ImageView imgView = layout.findViewById(R.id.product_action_item_imgView);
                                            // Favourite icon state: with account wish lists, a
                                            // logged-in customer's entry for the first variant;
                                            // without them, the local wish list; otherwise not
                                            // wished.
                                            if (type.equals(getString(R.string.product_action_fav))) {
                                                isAddActionView = true;
                                                imgView.setTag("unlike");
                                                for (int ii = 0; ii < model.getOptionList().size(); ii++) {
                                                    if (model.getOptionList().get(ii).getName().equalsIgnoreCase("Color")) {
                                                        model.getVariantList().get(0).getOptionList().get(ii).getName();
                                                        break;
                                                    }
                                                }
                                                int exist;

                                                if (AppConfigHolder.WishlistSettings.isAccountWishlist) {
                                                    if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                        exist = cartHelper.getWishlistIndex(model, model.getVariantList().get(0).getVariants_Id());
                                                    } else {
                                                        exist = -1;
                                                    }
                                                } else {
                                                    exist = cartHelper.getWishlistIndex(model);
                                                }

                                                Bitmap favBitmap;
                                                // The image tag "like" or "unlike" records the shown
                                                // state, and toggleWishList flips it.
                                                if (exist != -1) {
                                                    favBitmap = likeBitmap2;
                                                    imgView.setTag("like");
                                                } else {
                                                    favBitmap = likeBitmap;
                                                    imgView.setTag("unlike");
                                                }
                                                if (favBitmap != null) {
                                                    imgView.setImageBitmap(favBitmap);
                                                } else {
                                                    imgView.setImageResource(R.drawable.fav);
                                                    imgView.setTag("unlike");
                                                }

                                                // The tap records clickedPosition so the wish-list
                                                // reply redraws this row.
                                                int finalAdapterPosition = adapterPosition;
                                                layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        clickedPosition = finalAdapterPosition;
                                                        ProductAdapter.this.toggleWishList(products.get(finalAdapterPosition), imgView);
                                                    }
                                                });

                                            } else if (type.equals(getString(R.string.product_action_share))) {
                                                isAddActionView = true;
                                                imgView.setImageResource(R.drawable.share);
                                                layout.setOnClickListener(shareClickListener);
                                            } else if (type.equals(getString(R.string.product_action_addtocart))) {
                                                isAddActionView = true;

                                                imgView.setImageResource(R.drawable.add_to_cart_icon_listing);


                                                layout.setOnClickListener(addToCartListener);
                                            }

                                            // The last action hides its trailing divider.
                                            if (array.length() - 1 == i) {
                                                TextView textview = layout.findViewById(R.id.product_action_item_divider);
                                                textview.setVisibility(View.GONE);
                                            }
                                            // The tag is the product index read by the shared
                                            // listeners.
                                            layout.setTag(adapterPosition);
                                            if (isAddActionView) {
                                                if (layoutTypeForAddtoCart == 0) {
                                                    itemHolder.actionLayout.addView(layout);
                                                } else {
                                                    TextView textview = layout.findViewById(R.id.product_action_item_divider);
                                                    textview.setVisibility(View.GONE);
                                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.wish_icon_small_size), (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                                    layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3));
                                                    imgView.setLayoutParams(layoutParams);
                                                    // In corner mode an icon without a position is not
                                                    // added.
                                                    if (jsonObject.has("position")) {
                                                        String actionPosition = jsonObject.getString("position");
                                                        switch (actionPosition) {
                                                            case "bottom-left":
                                                                if (itemHolder.bottomLeftActionLayout != null) {
                                                                    itemHolder.bottomLeftActionLayout.addView(layout);
                                                                }
                                                                break;
                                                            case "bottom-right":
                                                                if (itemHolder.bottomRightActionLayout != null) {
                                                                    itemHolder.bottomRightActionLayout.addView(layout);
                                                                }
                                                                break;
                                                            case "top-left":
                                                                if (itemHolder.topLeftActionLayout != null) {
                                                                    itemHolder.topLeftActionLayout.addView(layout);
                                                                }
                                                                break;
                                                            case "top-right":
                                                                if (itemHolder.topRightActionLayout != null) {
                                                                    itemHolder.topRightActionLayout.addView(layout);
                                                                }
                                                                break;
                                                            default:
                                                        }
                                                    }
                                                }
                                            }

                                        }

                                    }
                                }

                            } catch (Exception e) {
                                // Failures building actions are printed, and the rest of the bind
                                // continues.
                                e.printStackTrace();
                            }
                            // A card tap opens the product details with the product, its first
                            // variant id and the listing as source page, using a scale-up
                            // animation from the card.
                            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AnalyticsLogger.log("PLPg-gridItemHolder-setOnClickListener-id-" + model.getProduct_id());

                                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                                    intent.putExtra("TAG", model);
                                    // The TYPE extra is added only for a LIMESPOT listing with
                                    // extra details.
                                    if (!TextUtils.isEmpty(filterType) &&
                                            layoutModel != null &&
                                            layoutModel.getType().equals("limespot") &&
                                            !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                        intent.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                                    }
                                    intent.putExtra("ID", ProductAdapter.this.getVariantId(model));
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));
                                    Bundle bundle = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                                    context.startActivity(intent, bundle);
                                }
                            });

                            // The holder remembers its product index and is stored as the row's
                            // tag.
                            itemHolder.position = adapterPosition;
                            itemHolder.rootView.setTag(itemHolder);

                        }


                    }
                    break;
                case 4:
                    CollectionsViewHolder collectionsViewHolder = (CollectionsViewHolder) holder;
                    // The promo JSON is looked up by adapter position, the key used by
                    // extraItemsMap.
                    JSONObject jsonObject = extraItemsMap.get(position);
                    showMetaFields(collectionsViewHolder.collectionsLayout, jsonObject);
            }

        }

        /**
         * Shares the product whose index is the view tag; failures are reported.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    int position = (int) view.getTag();
                    final ProductModel model = products.get(position);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + model.getProduct_id());
                    ShareHelper.shareProduct(ProductActivity.this, model, getString(R.string.tag_analytics_productlisting));

                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, this.getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * First variant id, or "0" when the product has no variants.
         */
        private String getVariantId(ProductModel product) {
            String variantId = "0";
            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                variantId = product.getVariantList().get(0).getVariants_Id();
            }
            return variantId;
        }

        /**
         * For example, 10 products with one promo and no header give 12 rows: 10 products, the
         * promo and the footer.
         */
        @Override
        public int getItemCount() {
            int count = 1;
            if (products != null && products.size() > 0) {
                count = products.size() + 1 + headerCount + extraCount;
            }
            return count;
        }

        public void toggleWishList(ProductModel product, ImageView view) {
            // Sends request 10 to add or remove the product; the reply goes to onReviewResponse.
            AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
            // The server-side wish list needs a connection and a logged-in customer
            if (AppConfigHolder.WishlistSettings.loginRequired) {
                if (networkUtil.isConnected()) {
                    if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle data = new Bundle();
                        data.putString("TAG", getString(R.string.add));
                        data.putParcelable(getString(R.string.wish_list), product);
                        data.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                        data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                        sendMessage(10, data);
                        // The icon flips before the reply arrives, based on its current tag.
                        if(view.getTag().toString().equalsIgnoreCase("unlike")) {
                            view.setTag("like");
                            view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover));
                            showMessage(getResources().getString(R.string.adding_to_wishlist));
                        }
                        else {
                            view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon));
                            view.setTag("unlike");
                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                        }
                    } else {
                        // Without a login the login screen opens for result 201, which
                        // onActivityResult answers with another request 10.
                        Intent intent = new Intent(ProductActivity.this, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                        startActivityForResult(intent, 201);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            } else {
                // When login is not required, the toast reflects the current local wish-list state
                // and the request carries no variant.
                if (cartHelper.getWishlistIndex(product) != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }
                Bundle data = new Bundle();
                data.putString("TAG", getString(R.string.add));
                data.putParcelable(getString(R.string.wish_list), product);
                data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                sendMessage(10, data);
            }
        }

        /**
         * Reads the product index from the view tag into clickedPosition and sends the same
         * request 10 as toggleWishList, without changing any icon.
         */
        class WishListClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                clickedPosition = ((Integer) v.getTag()).intValue();
                ProductModel product = products.get(clickedPosition);
                AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
                if (AppConfigHolder.WishlistSettings.loginRequired) {
                    if (networkUtil.isConnected()) {
                        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.add));
                            data.putParcelable(getString(R.string.wish_list), product);
                            data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            sendMessage(10, data);
                        } else {
                            Intent intent = new Intent(ProductActivity.this, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                            startActivityForResult(intent, 201);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                } else {
                    Bundle data = new Bundle();
                    data.putString("TAG", getString(R.string.add));
                    data.putParcelable(getString(R.string.wish_list), product);
                    data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    sendMessage(10, data);
                }
            }
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            DotProgressBar imageProgress, shopTheLookProgress, promoBannerProgress, stickerProgress;
            ImageView productImage, wishIcon, shareIcon, stickerImage, shopTheLookImage, promoBannerImage, videoPlayIcon;
            RatingBar ratingBar;
            TextView titleView, mrpPriceView, discountedPriceView, reviewCountView, stickerTitleView, outOfStockView, shopTheLookButton, discountPercentView;
            Button addToCartButton;
            LinearLayout ratingContainer, actionLayout, gridItemLayout, stickerLayout, additionalLabelLayout;
            RelativeLayout promoBannerLayout, shopTheLookLayout;
            LinearLayout topLeftActionLayout, topRightActionLayout, bottomLeftActionLayout, bottomRightActionLayout;
            View rootView;
            int position;

            /**
             * Finds the card's views. Grid cards also get promo banner and shop-the-look views
             * sized from width and height, and two-column grid cards get corner action slots,
             * alignment, card colours and margins. A width of -1 leaves the list image as laid out
             * and gives grid images gridImageWidth.
             */
            public ProductViewHolder(View itemView, int width, int height) {
                super(itemView);
                this.rootView = itemView;
                this.discountedPriceView = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                this.mrpPriceView = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                this.ratingContainer = (LinearLayout) itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                this.additionalLabelLayout = itemView.findViewById(R.id.layout_addtional_lable);
                if (isGridView) {
                    this.promoBannerProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    this.shopTheLookProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    this.promoBannerLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    this.shopTheLookLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    this.shopTheLookImage = (ImageView) itemView.findViewById(R.id.imageview_product_shop_the_look);
                    this.promoBannerImage = (ImageView) itemView.findViewById(R.id.imageview_product_promo_banner);
                    if (isTransparentBg) {
                        this.shopTheLookImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                        this.promoBannerImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    this.shopTheLookButton = (TextView) itemView.findViewById(R.id.btn_shopthelook);
                    this.gridItemLayout = (LinearLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    this.titleView = (TextView) itemView.findViewById(R.id.txt_product_title);
                    this.productImage = (ImageView) itemView.findViewById(R.id.imageview_product);
                    if (isTransparentBg) {
                        this.productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    this.wishIcon = (ImageView) itemView.findViewById(R.id.imageview_wish_icon);

                    if (width != -1) {
                        this.promoBannerImage.getLayoutParams().width = width;
                        this.shopTheLookImage.getLayoutParams().width = width;
                    } else {
                        this.productImage.getLayoutParams().width = gridImageWidth;
                        this.shopTheLookImage.getLayoutParams().width = gridImageWidth;
                    }
                    if (height != -1) {
                        this.shopTheLookImage.getLayoutParams().height = height;
                        this.shopTheLookProgress.getLayoutParams().height = height;
                        // Promo banner views add the top_margin_60 dimension to the image height.
                        this.promoBannerImage.getLayoutParams().height = height + (int) getResources().getDimension((R.dimen.top_margin_60));
                        this.promoBannerLayout.getLayoutParams().height = height + (int) getResources().getDimension((R.dimen.top_margin_60));
                        this.promoBannerProgress.getLayoutParams().height = height + (int) getResources().getDimension((R.dimen.top_margin_60));
                    }

                    // Two-column cards get four corner slots for badges and icons.
                    if (columnCount.equals("2")) {
                        topLeftActionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                        FlowLayout flowLayout = (FlowLayout) itemView.findViewById(R.id.flow_layout_price);

                        // Non-centred alignment left-aligns title, price, price flow and labels;
                        // centred alignment only centres the price flow.
                        if (!contentAlignment.equals("center")) {
                            LinearLayout titleLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_price);

                            titleLayout.setGravity(Gravity.START);
                            priceLayout.setGravity(Gravity.START);
                            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            flowLayout.setGravity(Gravity.START);

                            FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) mrpPriceView.getLayoutParams();

                            mrpPriceView.setLayoutParams(layoutParams);

                            if (additionalLabelLayout != null){
                                LinearLayout.LayoutParams additionalLabelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                additionalLabelLayout.setLayoutParams(additionalLabelLayoutParams);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        } else
                            flowLayout.setGravity(Gravity.CENTER);

                        CardView cardView = (CardView) itemView.findViewById(R.id.product_grid_item_cardview);
                        cardView.setBackgroundColor(getResources().getColor(isTransparentBg ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));

                        gridItemLayout.setBackgroundColor(getResources().getColor(isTransparentBg ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));

                        RelativeLayout.LayoutParams cardLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        cardLayoutParam.setMargins((int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1));
                        cardView.setLayoutParams(cardLayoutParam);
                        ratingContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                } else {
                    this.titleView = (TextView) itemView.findViewById(R.id.txtView_product_name);
                    this.productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                    if (isTransparentBg) {
                        this.productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    this.wishIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                    this.addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                }
                this.stickerLayout = (LinearLayout) itemView.findViewById(R.id.layout_sticker);
                this.stickerImage = (ImageView) itemView.findViewById(R.id.pdp_image_sticker);
                this.stickerTitleView = (TextView) itemView.findViewById(R.id.txt_sticker_title);
                // Explicit sizes override the product image's width and height in both modes.
                if (width != -1) {
                    this.productImage.getLayoutParams().width = width;
                    this.productImage.getLayoutParams().height = height;
                }
                this.imageProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                this.stickerProgress = (DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);
                this.ratingBar = (RatingBar) itemView.findViewById(R.id.product_review_ratingbar);
                this.reviewCountView = (TextView) itemView.findViewById(R.id.product_review_TextView);
                this.outOfStockView = (TextView) itemView.findViewById(R.id.out_of_stock);
                this.actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);
                this.shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                this.videoPlayIcon = (ImageView) itemView.findViewById(R.id.imageView_video_play);
                this.discountPercentView = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                ShareHelper.prepare(context, productImage, imageProgress);
            }

        }
    }

    /**
     * Opens the filter screen when online: FilterActivity2 when filter_version is filter_v1.0,
     * FilterActivity3 otherwise, passing the filters, integration, category and current sort. The
     * result arrives in onActivityResult as request 101.
     */
    private class FilterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsLogger.log("PLPg-FilterOnClickListener-onClick");
            if (networkUtil.isConnected()) {
                try {
                    // An empty list is created first, so the filter screen always receives a list.
                    if (filters == null)
                        filters = new ArrayList<FilterModel>();
                    try {
                        Intent filterIntent = null;

                        String version=sharedPreferences.getString("filter_version","");
                        if(!TextUtils.isEmpty(version) && version.equalsIgnoreCase("filter_v1.0")){
                            filterIntent = new Intent(v.getContext(), FilterActivity2.class);
                        }else{
                            filterIntent = new Intent(v.getContext(), FilterActivity3.class);
                        }

                        filterIntent.putExtra(getString(R.string.list), filters);
                        if (null != integrations) {
                            filterIntent.putExtra(getString(R.string.integrations), integrations);
                        }
                        filterIntent.putExtra(getString(R.string.categorymodel), category);
                        filterIntent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                        if (!TextUtils.isEmpty(sortBy)) {
                            filterIntent.putExtra("sort_order", sortBy);
                        }
                        startActivityForResult(filterIntent, 101);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                    } catch (Exception e) {
                        new ErrorReportTask(ProductActivity.this, e, ErrorConstants.REPORT_SOURCE, ErrorConstants.REPORT_CATEGORY, getClass()
                                .getSimpleName()).execute();
                    }
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.REPORT_SOURCE, ErrorConstants.REPORT_CATEGORY, getClass()
                            .getSimpleName()).execute();
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }

    }

    /**
     * Opens the sort choices once options and products exist: the AlertDialog of showSortDialog
     * when sorting_layout_id is version_1, otherwise a bottom sheet listing the names through
     * PromoAdapter.
     */
    private class HeaderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsLogger.log("PLPg-SortOnClickListener-onClick");
            if (sortItems.size() > 0 && products != null && products.size() > 0) {
                String version=sharedPreferences.getString("sorting_layout_id","");
                if(!TextUtils.isEmpty(version) && version.equalsIgnoreCase("version_1")) {
                    showSortDialog();
                }else {
                    // A new sheet is built on every tap and stored in sortSheet for PromoAdapter
                    // to dismiss.
                    sortSheet = new BottomSheetDialog(ProductActivity.this);
                    sortSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
                    View view = inflater.inflate(R.layout.item_recyclerview_view, null);
                    RecyclerView optionListView = (RecyclerView) view.findViewById(R.id.option_listview);
                    sortSheet.setContentView(view);
                    // The sheet opens fully expanded.
                    sortSheet.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            BottomSheetDialog d = (BottomSheetDialog) dialog;
                            View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                        }
                    });
                    ArrayList<String> sortItemList = new ArrayList<>();
                    for (int i = 0; i < sortItems.size(); i++) {
                        sortItemList.add(sortItems.get(i).getName());
                    }
                    optionListView.setLayoutManager(new LinearLayoutManager(ProductActivity.this, LinearLayoutManager.VERTICAL, false));
                    optionListView.setHasFixedSize(true);
                    PromoAdapter promoAdapter = new PromoAdapter(sortItemList);
                    optionListView.setAdapter(promoAdapter);
                    sortSheet.show();
                }
            }
        }
    }
}
