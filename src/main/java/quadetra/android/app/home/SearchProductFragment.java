/*
 * Runs a product search screen as a fragment. Text typed into the search box is debounced. It is
 * then sent to the search integration named by the remote search config, or to the storefront
 * GraphQL query when none is set, and each page of results is appended to the shared products list
 * that SearchProductAdapter shows. The callbacks share the search state: searchToken carries the
 * paging cursor, isSearching and productsEnd gate the scroll listener that asks for the next page,
 * and disposables holds the running subscriptions so cancelRequests can drop them before each new
 * request. Replies are applied only when their keyword still matches the box, and an empty box
 * shows a category fragment instead. Cart, wishlist and sort-type work goes to the host activity's
 * service as messages, and SearchResponseHandler routes the replies back by message code.
 */
package quadetra.android.app.home;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import privaza.android.baselib.utils.AnalyticsTracker;
import quadetra.android.app.AppHelper;
import quadetra.android.app.activities.BaseActivity;
import quadetra.android.app.activities.FilterActivity3;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.activities.ProductActivity;
import quadetra.android.app.activities.ProductDetailsActivity;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.CartRepository;
import quadetra.android.app.utils.DialogUtils;
import quadetra.android.app.utils.ShareHelper;
import quadetra.android.app.helpers.listeners.ConfigChangeNotifier;
import quadetra.android.app.helpers.listeners.FragmentCommunicator;
import quadetra.android.app.vision.barcode.BarcodeCaptureActivity;

import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.search.algolia.AlgoliaSearch;
import ecommerce.plobalapps.shopify.search.filters.FacetsRequest;
import ecommerce.plobalapps.shopify.search.klevu.KlevuSearch;
import ecommerce.plobalapps.shopify.search.liquid.LiquidSearch;
import ecommerce.plobalapps.shopify.search.providers.BoostCommerceSearch;
import ecommerce.plobalapps.shopify.search.providers.InstantSearchKeywords;
import ecommerce.plobalapps.shopify.search.providers.InstantSearchProducts;
import ecommerce.plobalapps.shopify.search.providers.SearchSpringSearch;
import ecommerce.plobalapps.shopify.search.providers.SearchaniseSearch;
import ecommerce.plobalapps.shopify.search.storefront.ProductSearchQuery;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

public class SearchProductFragment extends BaseFragment2 implements FragmentCommunicator, CartRepository {

    /**
     * Title line above the list. Its text reports the current state: searching for the typed text,
     * search results for a keyword, no result, no internet, or the prompt to pick a category when
     * the box is empty.
     */
    private TextView titleView;
    /**
     * Reply channel passed with every sendRequest call. It wraps the SearchResponseHandler created
     * in onCreateView, so service replies arrive on the looper of the thread that built the view
     * and can touch the views directly.
     */
    private Messenger responseMessenger;
    private ImageView backArrowView;
    private ImageView searchIconView;
    private ImageView clearIconView;
    private EditText searchEditText;
    /**
     * Read from the show_default_variant_only key of the search config. It is passed to the
     * storefront query and to both metafield loaders, so it affects what variant data each product
     * carries.
     */
    private boolean showDefaultVariantOnly;
    /**
     * Holds the CategoryFragment added by loadCategoryFragment. It is VISIBLE while the search box
     * is empty and set to INVISIBLE whenever products are shown, so the two never cover each
     * other.
     */
    private FrameLayout categoryFragmentContainer;

    /**
     * Dot loading indicator shown in the list footer
     */
    private DotProgressBar footerProgressBar;
    /**
     * Created once in onCreateView through DialogUtils. The product-details callbacks in
     * AddToCartClickListener dismiss it when the fetch before the variant chooser finishes or
     * fails.
     */
    private AlertDialog loadingDialog;
    private ImageConfigModel imageConfigModel;
    /**
     * Width in pixels for grid cards with square or vertical images. It starts at 240 and is
     * replaced by the image config's half width only when that value is positive, so a zero or
     * negative config keeps 240.
     */
    private int halfWidthPx;
    private IntegrationsModel integrationsModel;
    /**
     * Integration handed to FilterActivity3. It is taken from the config's third object only when
     * the filter flag is on and that object is an IntegrationsModel, otherwise it keeps its
     * earlier value.
     */
    private IntegrationsModel filterIntegrationsModel;
    private boolean showVideo;
    protected SharedPreferences preferences;
    /**
     * Reviews section of the integrations JSON from the search config. When present,
     * metafieldIdentifiers are built from it and every product card fills its rating bar and
     * review count through applyProductConfig.
     */
    private JSONObject reviewsJson;
    /**
     * Identifiers derived from reviewsJson. When non-empty, each page of results with products
     * triggers loadReviews; they are also sent with the storefront query and the product-details
     * fetch before the variant chooser.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * True while loadReviews runs. handleSearchResult leaves isSearching set during that time, so
     * the scroll listener does not ask for another page until the reviews callback clears both
     * flags.
     */
    private boolean isLoadingReviews;
    private ImageView sortIcon;
    /**
     * Filter groups with their selected values. Results fill it through object5 while the user has
     * no selection, FilterActivity3 replaces it on return, and several integrations turn it into a
     * query string. The text watcher empties it when the box is cleared and the filter flag is on.
     */
    private ArrayList<FilterModel> filterModels;
    /**
     * Filter flag of the search config. When false, clearing the box leaves filters and sort order
     * as they are, and a page with products does not show the sort icon by itself.
     */
    private boolean hasFilters;
    private boolean isLoadingDetails;
    private boolean isCurrencyEnabled;
    /**
     * Owns the subscriptions of running search, review and price requests. cancelRequests clears
     * it, which disposes them, so replies for an earlier text or page cannot reach the list after
     * a new request starts.
     */
    private CompositeDisposable disposables;
    private ArrayList<String> keywordSuggestions;
    private ArrayList<CategoryModel> categorySuggestions;
    private View keywordsSectionView;
    private View categoriesSectionView;
    private View titleSectionView;
    private TextView keywordsTitleView;
    private TextView categoriesTitleView;
    private TextView productsTitleView;
    private RecyclerView keywordsRecyclerView;
    private RecyclerView categoriesRecyclerView;
    private RelativeLayout noRecentSearchLayout;
    private PAEventLogger eventLogger;
    private AppConfig productHelper;
    /**
     * Two-column manager used for every layout except search_v1.1. It is assigned only in that
     * branch, and the scroll listener reads it only when the layout is not search_v1.1.
     */
    private PAGridLayoutManager gridLayoutManager;
    private RelativeLayout headerLayout;
    private RelativeLayout searchLayout;
    public AppConfig productCardHelper;
    private SearchSuggestionAdapter keywordAdapter;
    private SearchSuggestionAdapter categoryAdapter;
    /**
     * CartHelper singleton. Besides wishlist lookups it answers cart quantity and cart item index
     * queries for the stepper and quantity dialog, and its loaded state decides the retry in
     * handleInitResponse.
     */
    private CartHelper wishListManager;

    /**
     * Dot loading indicator shown while a search is running
     */
    private DotProgressBar progressBar;
    private ArrayList<ProductModel> products;
    private RecyclerView productRecyclerView;
    private SearchProductAdapter productAdapter;
    private View footerView;
    private TextView productsEndTextView;
    /**
     * Linear manager set only for the search_v1.1 layout. The scroll listener reads the recycler's
     * manager directly in that case, not this field.
     */
    private LinearLayoutManager linearLayoutManager;

    /**
     * Keeps the "check internet" message from being shown again on every scroll event
     */
    boolean hasShownNetworkError = false;
    private boolean showOutOfStock = true;
    private int selectedPosition = -1;
    private Handler handler = null;
    String logTag = "SrhPg-";
    ProgressDialog progressDialog = null;
    /**
     * Delayed search posted by the text watcher. It is built in onCreateView and run by the
     * main-thread handler 600 ms after the last keystroke.
     */
    private Runnable searchRunnable = null;
    /**
     * Set from the products_end flag of each successful reply. While it is true the scroll
     * listener asks for no further pages; only a later reply that carries products_end can change
     * it.
     */
    private boolean productsEnd = false;

    /**
     * True while a search request is running, so that scrolling does not fire another one
     */
    private boolean isSearching = false;
    private boolean isKeywordSearch = false;

    /**
     * Paging token of the last search response, sent with the next request
     */
    private String searchToken = "";
    private boolean isAdapterEnabled = true;
    /**
     * Number of rows the adapter keeps above the products. It is 3 for search_v1.1 (keyword,
     * category and title rows) and 0 for the grid. It shifts the item count, the footer position
     * and the bound product index, and it adds lookahead to the scroll check. The suggestion
     * handlers lower it by one when a reply has suggestions but no products, and
     * handleSearchResult sets it to 1 for an empty page that brought categories.
     */
    private int preloadOffset = 3;

    /**
     * reference to rootView container
     */
    private View rootView = null;
    /**
     * layout_id from the grid config. The value "2" selects the alternate grid card, which has
     * corner action slots, a positioned discount badge and alignment options; any other value uses
     * the standard grid items.
     */
    private String gridLayoutId = "1";
    /**
     * Any value other than center left-aligns the title, price row and labels of grid layout 2
     * cards in ProductViewHolder.
     */
    private String contentAlignment = "center";
    /**
     * Visibility flags for price, compare-at price and discount percentage, read from the product
     * list config. They decide what grid cards show; search_v1.1 cards always show the price.
     */
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean showDiscountPercentage = true;
    /**
     * Search layout read from preferences. The string search_v1.1, compared ignoring case, gives a
     * linear list with keyword, category and title rows above the products. Any other value,
     * including empty, gives the two-column grid without those rows.
     */
    private String searchLayoutId = "";

    // Pending search from a deep link
    private boolean isDeepLink = false;
    /**
     * Text to search once the config loads. The text watcher clears it on any edit, so a later
     * config reload started by the broadcast does not put it back into the box.
     */
    private String deepLinkSearchKey = "";

    /**
     * Kept in a field so onDestroy can cancel the search started by requestSearch.
     */
    private AlgoliaSearch algoliaSearch = null;
    private SearchSpringSearch searchSpringSearch = null;
    private BoostCommerceSearch boostCommerceSearch = null;

    // filters & sorts
    private ArrayList<SortItems> sortItems = null;
    /**
     * Index in sortItems of the entry whose sort_by equals sortOrder and that has both sort_by and
     * sort_order set. It stays -1 until such an entry is found.
     */
    private int selectedSortIndex = -1;
    /**
     * Sort key returned by FilterActivity3, sent back to that screen and used by the storefront
     * query and the searchanise request. An empty string means no sort was chosen.
     */
    private String sortOrder = "";
    /**
     * True when at least one filter group returned by FilterActivity3 has a selected value. While
     * it is true, filter lists in results do not replace filterModels, and the two integrations
     * that build a filter query keep the user's selection instead of emptying it.
     */
    private boolean hasSelectedFilters = false;
    /**
     * Set once a facets reply has been parsed. From then on onConfigUpdated stops asking for
     * facets again.
     */
    private boolean customFiltersLoaded = false;
    /**
     * Set to shopify when a search goes through the storefront query because no integration is
     * configured.
     */
    private String platform = "";

    /**
     * Reloads the search configuration when the app configuration has been updated
     */
    BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast repeats the full config load. When no deep-link key is pending, that
            // load also calls loadCategoryFragment, which clears the box and adds a
            // CategoryFragment to the container.
            loadSearchConfig();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the screen in order: arguments and preferences first, then views and listeners,
        // then the list layout chosen by searchLayoutId, and last the receiver registration, the
        // config load and the sort-type request. getArguments must not return null, because
        // containsKey is called on it before any null check.
        rootView = inflater.inflate(R.layout.fragment_search_new_product, null);
        AnalyticsLogger.log(logTag + "onCreate");
        categoryFragmentContainer = (FrameLayout) rootView.findViewById(R.id.load_category_fragment);
        productCardHelper = AppConfig.getInstance();
        Bundle args = getArguments();
        productHelper = AppConfig.getInstance();
        // is_deeplink and search_key together carry a search to run once the config arrives. The
        // key is read only when the flag is true, so a key without the flag is ignored.
        if (args.containsKey("is_deeplink")) {
            isDeepLink = args.getBoolean("is_deeplink");
        }
        if (isDeepLink && args.containsKey("search_key")) {
            deepLinkSearchKey = args.getString("search_key");
        }
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        isCurrencyEnabled = preferences.getBoolean(getString(R.string.tag_shopify_currency), false);
        products = new ArrayList<>();
        keywordSuggestions = new ArrayList<>();
        categorySuggestions = new ArrayList<>();
        // Default card width, used when the image config is missing or gives no positive half
        // width.
        halfWidthPx = 240;
        disposables = new CompositeDisposable();
        if (AppConfigHolder.appConfig.getImageConfigModel() != null) {
            imageConfigModel = AppConfigHolder.appConfig.getImageConfigModel();
            if (imageConfigModel.getHalf_width_px() > 0) {
                halfWidthPx = imageConfigModel.getHalf_width_px();
            }
        }
        eventLogger = PAEventLogger.getInstance(activity.getApplicationContext());
        showOutOfStock = Utility.getInstance(activity.getApplicationContext())
                .showOutOfStockProducts(getString(R.string.show_out_of_stock_products_search));
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
        }
        titleView = (TextView) rootView.findViewById(R.id.search_top_title_TextView);
        // The preference key is the integrations string, the search string and layout_id joined
        // together. An absent value gives an empty id and therefore the grid layout.
        searchLayoutId = preferences.getString(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");
        sortItems = new ArrayList<>();
        wishListManager = CartHelper.getInstance(activity);
        productHelper = AppConfig.getInstance();
        // Replies from the service come back through this messenger. Its handler is created here,
        // so it is bound to the looper of the thread running onCreateView.
        responseMessenger = new Messenger(new SearchResponseHandler());
        productHelper = AppConfig.getInstance();

        // back option
        backArrowView = (ImageView) rootView.findViewById(R.id.search_product_backarrow_imageview);
        backArrowView.setColorFilter(AppHelper.getPrimaryColor());
        backArrowView.setVisibility(View.GONE);

        // list sections
        keywordsSectionView = inflater.inflate(R.layout.list_item_search, productRecyclerView, false);
        keywordsTitleView = (TextView) keywordsSectionView.findViewById(R.id.search_top_title);
        keywordsRecyclerView = (RecyclerView) keywordsSectionView.findViewById(R.id.search_listview);
        categoriesSectionView = inflater.inflate(R.layout.list_item_search, productRecyclerView, false);
        categoriesTitleView = (TextView) categoriesSectionView.findViewById(R.id.search_top_title);
        categoriesRecyclerView = (RecyclerView) categoriesSectionView.findViewById(R.id.search_listview);
        noRecentSearchLayout = (RelativeLayout) rootView.findViewById(R.id.search_product_no_recent_search_relativelayout);
        titleSectionView = inflater.inflate(R.layout.list_item_title_product, productRecyclerView, false);
        productsTitleView = (TextView) titleSectionView.findViewById(R.id.search_top_title);

        // A typed search drops any filter selection (hasSelectedFilters false) and recolours the
        // sort icon. It then disposes running requests before searchProducts, so replies for the
        // earlier text cannot append to the new results.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                hasSelectedFilters = false;
                updateSortIconColor();
                cancelRequests();
                searchProducts();
            }
        };

        // The permission banner appears only when the barcode scanner is enabled and the stored
        // permission flag is false. The flag defaults to true, so the banner stays hidden until a
        // denial has been saved by the permission dialog.
        if (preferences.getBoolean(getString(R.string.barcode_scanner), false)
                && !preferences.getBoolean(getString(R.string.has_camera_permission), true)) {
            ((RelativeLayout) rootView.findViewById(R.id.search_enable_permission_relativeLayout)).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.search_enable_permission_clickhere_TextView))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String[] permissions = {"android.permission.CAMERA"};
                            // Request code 2 is the only one onRequestPermissionsResult handles
                            // itself; any other code is logged and passed to the superclass.
                            requestPermissions(permissions, 2);
                        }
                    });
        }

        backArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole host activity rather than popping this fragment, with a
                // slide-out animation.
                activity.finish();
                activity.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        });

        searchIconView = (ImageView) rootView.findViewById(R.id.search_product_searchicon_imageview);
        searchIconView.setColorFilter(getResources().getColor(R.color.black));
        clearIconView = (ImageView) rootView.findViewById(R.id.search_product_closeicon_imageview);
        clearIconView.setColorFilter(getResources().getColor(R.color.black));
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.search_product_header);
        sortIcon = (ImageView) rootView.findViewById(R.id.textView_sort);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.search_layoutView);
        headerLayout.setBackgroundColor(AppHelper.getPrimaryColor());

        // opens the filter & sort screen
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter screen always gets a list, even an empty one, before any results have
                // supplied filters.
                if (filterModels == null) {
                    filterModels = new ArrayList<>();
                }
                try {
                    preferences.getString("filter_version", "");
                    Intent intent = new Intent(activity, FilterActivity3.class);
                    intent.putExtra(getString(R.string.list), filterModels);
                    if (filterIntegrationsModel != null) {
                        intent.putExtra(getString(R.string.integrations), filterIntegrationsModel);
                    }
                    // The current box text goes under both the keywords and the search keys.
                    // sortOrder is added only when one is set.
                    intent.putExtra(getString(R.string.keywords), searchEditText.getText().toString());
                    intent.putExtra(getString(R.string.search), searchEditText.getText().toString());
                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_search));
                    if (!TextUtils.isEmpty(sortOrder)) {
                        intent.putExtra("sort_order", sortOrder);
                    }
                    // The result returns to onActivityResult with request code 101, where the sort
                    // order and filters are applied and the search is rerun.
                    startActivityForResult(intent, 101);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        clearIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Running requests are disposed before the text is cleared. setText("") then fires
                // the text watcher's empty branch, which resets filters and sort when the filter
                // flag is on, hides the list and shows the category fragment.
                cancelRequests();
                searchEditText.setText("");
                clearIconView.setVisibility(View.GONE);
                searchIconView.setVisibility(View.VISIBLE);
                categoriesTitleView.setVisibility(View.GONE);
                keywordsTitleView.setVisibility(View.GONE);
                categoriesRecyclerView.setVisibility(View.GONE);
                keywordsRecyclerView.setVisibility(View.GONE);
                sortIcon.setVisibility(View.GONE);
            }
        });

        // Non-cancelable dialog shown while a cart change is pending. handleCartResult dismisses
        // it when the service replies.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);

        // search key the user has entered
        searchEditText = (EditText) rootView.findViewById(R.id.search_product_search_edittext);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        handler = new Handler();
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setCursorVisible(true);
            }
        });

        // handle search text change
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Dropping the adapters makes the next showProducts build a fresh
                // SearchProductAdapter. That adapter re-reads the product action settings and
                // starts with the new, empty product list.
                productAdapter = null;
                keywordAdapter = null;
                categoryAdapter = null;
                categoryFragmentContainer.setVisibility(View.INVISIBLE);
                // Empty branch. It runs when the box becomes empty, whether the clear icon was
                // pressed, the last character was deleted, or loadCategoryFragment cleared it.
                if (count <= 0 && s.length() <= 0) {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    clearIconView.setVisibility(View.GONE);
                    // Filters and sort are reset only when the search config enables filters;
                    // otherwise they are kept for the next search.
                    if (hasFilters) {
                        if (filterModels != null) {
                            filterModels.clear();
                        }
                        hasSelectedFilters = false;
                        sortOrder = "";
                        updateSortIconColor();
                        sortIcon.setVisibility(View.GONE);
                    }
                    searchIconView.setVisibility(View.VISIBLE);
                    noRecentSearchLayout.setVisibility(View.GONE);
                    titleView.setText(getResources().getString(R.string.select_from_category));
                    deepLinkSearchKey = "";
                    productRecyclerView.setVisibility(View.GONE);
                    categoryFragmentContainer.setVisibility(View.VISIBLE);
                    // Restores the three header rows for search_v1.1, because the suggestion
                    // handlers may have lowered preloadOffset during the last search.
                    if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                        preloadOffset = 3;
                    }
                } else {
                    // Non-empty branch. Each keystroke empties the results and the paging token at
                    // once, so the next request starts from the first page of the new text.
                    clearProducts();
                    clearIconView.setVisibility(View.VISIBLE);
                    searchIconView.setVisibility(View.VISIBLE);
                    sortIcon.setVisibility(View.GONE);
                    noRecentSearchLayout.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.search_product_searching_product_message)
                            + " \"" + searchEditText.getText().toString().trim() + "\"");
                    // search is started after a short delay, so typing does not fire a request per key
                    handler.removeCallbacks(searchRunnable);
                    progressBar.setVisibility(View.VISIBLE);
                    searchToken = "";
                    deepLinkSearchKey = "";
                    // showProducts attaches or refreshes the adapter with the now empty list. The
                    // list is hidden again right after and stays hidden until handleSearchResult
                    // shows it.
                    showProducts();
                    // removeCallbacks followed by postDelayed keeps at most one pending search.
                    // Typing a, ab and abc less than 600 ms apart sends a single request, for abc,
                    // 600 ms after the last key.
                    handler.postDelayed(searchRunnable, 600L);
                    productRecyclerView.setVisibility(View.GONE);
                    categoryFragmentContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // handle search key on the keyboard
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key starts no request, because the debounced text watcher
                // has already started one. It only re-shows existing results, or the category
                // fragment when the box is empty, and then hides the keyboard.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchEditText.getText().length() != 0) {
                        if (products != null && products.size() > 0) {
                            showProducts();
                        }
                    } else {
                        categoryFragmentContainer.setVisibility(View.VISIBLE);
                    }
                    // Returning true only for the search action lets every other editor action
                    // keep its default handling.
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            }
        });

        // footerView
        footerView = inflater.inflate(R.layout.home_page_footer, productRecyclerView, false);
        footerProgressBar = (DotProgressBar) footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        productsEndTextView = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);

        // view to show the products search results
        productRecyclerView = (RecyclerView) rootView.findViewById(R.id.search_product_productlist_listview);
        // The layout choice is made once here. search_v1.1 gets a linear list with header rows;
        // everything else gets a two-column grid with no header rows.
        if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
            linearLayoutManager = new LinearLayoutManager(activity);
            productRecyclerView.setLayoutManager(linearLayoutManager);
        } else {
            // The grid has no header rows, so adapter position 0 is the first product.
            preloadOffset = 0;
            gridLayoutManager = new PAGridLayoutManager(activity, 2);
            // the footer takes the full row
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer spans every column and each product takes one. Example: with 10
                    // products and offset 0, the footer at position 10 takes both columns.
                    return productAdapter != null && productAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            productRecyclerView.setLayoutManager(gridLayoutManager);
            // Grid card settings come from the product list config. A missing key or a parse
            // failure keeps each field's default, so any one setting can be absent without
            // affecting the others.
            if (AppConfigHolder.productListConfig != null) {
                if (AppConfigHolder.productListConfig.gridConfigJsonObject != null
                        && !AppConfigHolder.productListConfig.gridConfigJsonObject.isNull("layout_id")) {
                    try {
                        gridLayoutId = AppConfigHolder.productListConfig.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception ignored) {
                    }
                }
                if (AppConfigHolder.productListConfig.gridConfigJsonObject != null
                        && !AppConfigHolder.productListConfig.gridConfigJsonObject.isNull("content_alignment")) {
                    try {
                        contentAlignment = AppConfigHolder.productListConfig.gridConfigJsonObject.getString("content_alignment");
                    } catch (Exception ignored) {
                    }
                }
                if (AppConfigHolder.productListConfig.percentageConfigJsonObject != null
                        && !AppConfigHolder.productListConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showDiscountPercentage = AppConfigHolder.productListConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception ignored) {
                    }
                }
                if (AppConfigHolder.productListConfig.originalPriceConfigJsonObject != null
                        && !AppConfigHolder.productListConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showOriginalPrice = AppConfigHolder.productListConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception ignored) {
                    }
                }
                if (AppConfigHolder.productListConfig.priceConfigJsonObject != null
                        && !AppConfigHolder.productListConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppConfigHolder.productListConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        keywordsRecyclerView.setHasFixedSize(false);
        keywordsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        categoriesRecyclerView.setHasFixedSize(false);
        categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Only the product list declares a fixed size. The suggestion lists do not, since their
        // height changes with each reply.
        productRecyclerView.setHasFixedSize(true);
        progressBar = (DotProgressBar) rootView.findViewById(R.id.search_product_progressbar);

        // loads the next page when the end of the list is reached
        productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging the list hides the keyboard, except for a deep-linked search.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !isDeepLink && inputMethodManager.isAcceptingText()) {
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The paging check fires when the last visible position plus preloadOffset reaches
                // the product count. Example grid with 20 products and offset 0: position 19 does
                // not trigger it (19 < 20), the footer at 20 does. In search_v1.1 with offset 3
                // and 20 products, position 17 already triggers it (17 + 3 = 20), a few rows
                // before the footer at 23.
                if ((!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")
                        ? ((LinearLayoutManager) productRecyclerView.getLayoutManager()).findLastVisibleItemPosition()
                        : gridLayoutManager.findLastVisibleItemPosition()) + preloadOffset >= products.size()) {
                    try {
                        // productsEnd stops paging after the last page, and isSearching stops a
                        // second request while one is running. Both are updated by the reply
                        // handling, so the listener may fire many times while a page loads and
                        // sends nothing.
                        if (!productsEnd && !isSearching) {
                            if (productsEndTextView.getVisibility() == View.VISIBLE) {
                                productsEndTextView.setVisibility(View.GONE);
                            }
                            if (networkUtil.isConnected()) {
                                footerProgressBar.setVisibility(View.VISIBLE);
                                if (productsEndTextView.getVisibility() == View.VISIBLE) {
                                    productsEndTextView.setVisibility(View.GONE);
                                }
                                // The next page uses the searchToken saved from the last reply.
                                // cancelRequests first disposes anything still running, which also
                                // drops unfinished review or price loads for the earlier page.
                                cancelRequests();
                                searchProducts();
                            } else {
                                // Offline: the footer shows the end or error text. The
                                // check-internet message is shown only once per arrival at the
                                // end; hasShownNetworkError rearms it when the user scrolls back
                                // up.
                                if (productsEndTextView.getVisibility() == View.GONE) {
                                    productsEndTextView.setText(R.string.popular_product_end_error);
                                    productsEndTextView.setVisibility(View.VISIBLE);
                                }
                                if (!hasShownNetworkError) {
                                    showMessage(getString(R.string.check_internet));
                                    footerProgressBar.setVisibility(View.GONE);
                                    hasShownNetworkError = true;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    // Moving away from the end rearms the offline message and hides the footer
                    // loader.
                    hasShownNetworkError = false;
                    footerProgressBar.setVisibility(View.GONE);
                }
            }
        });

        // When the fragment sits in the main container, the back arrow is shown and finishes the
        // activity on tap.
        if (args != null && args.containsKey("is_MainActivityContainer")
                && args.getBoolean("is_MainActivityContainer")) {
            backArrowView.setVisibility(View.VISIBLE);
            backArrowView.setColorFilter(AppHelper.getPrimaryColor());
        }
        // The receiver is registered for init_update_broadcast here and unregistered in onDestroy,
        // which matches this view's lifetime.
        LocalBroadcastManager.getInstance(activity).registerReceiver(searchReceiver, new IntentFilter("init_update_broadcast"));
        loadVideoSetting();
        loadSearchConfig();
        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_search), getActivity());
        // Asks the service for sort types. The reply with what 12 reaches handleSortTypes through
        // responseMessenger.
        sendRequest(12, new Bundle());
        // Registers for config changes. The onConfigUpdated callback retries the facet load until
        // one reply has been parsed.
        ConfigChangeNotifier.INSTANCE.register(getActivity(), this);
        return rootView;
    }

    /**
     * Shows the category fragment matching the layout of the given app feature
     */
    private void loadCategoryFragment(String appFeatureId) {
        searchEditText.setText("");
        categoryFragmentContainer.setVisibility(View.VISIBLE);
        // The layout id comes from the feature config of appFeatureId. It falls back to feature 25
        // when that config is missing or does not parse, and to 28 when neither gives a layout_id.
        // Any failure keeps 28. Clearing the box first fires the text watcher's empty branch, and
        // every call adds another CategoryFragment to the container.
        String layoutId = "28";
        try {
            JSONObject featureConfig = null;
            if (!TextUtils.isEmpty(appFeatureId)) {
                try {
                    String config = java.util.Objects.toString(AppHelper.getFeatureByAppId(appFeatureId), "");
                    if (!TextUtils.isEmpty(appFeatureId)) {
                        featureConfig = new JSONObject(config);
                    }
                } catch (Exception ignored) {
                }
            }
            if (featureConfig == null) {
                featureConfig = AppHelper.getFeature("25");
            }
            if (!featureConfig.isNull("layout_id")) {
                layoutId = featureConfig.getString("layout_id");
            }
        } catch (Exception ignored) {
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Layouts category_4, category_2, category_3 and category_5 pass app_feature_id to the
        // fragment when one is given. Every other layout gets a CategoryFragment without
        // arguments.
        if (layoutId.equals(getString(R.string.layout_id_category_4))) {
            CategoryFragment fragment = new CategoryFragment();
            if (!TextUtils.isEmpty(appFeatureId)) {
                Bundle bundle = new Bundle();
                bundle.putString("app_feature_id", appFeatureId);
                fragment.setArguments(bundle);
            }
            transaction.add(R.id.load_category_fragment, fragment, "");
        } else if (!layoutId.equals(getString(R.string.layout_id_category_2))
                && !layoutId.equals(getString(R.string.layout_id_category_3))
                && !layoutId.equals(getString(R.string.layout_id_category_5))) {
            transaction.add(R.id.load_category_fragment, new CategoryFragment(), "");
        } else {
            CategoryFragment fragment = new CategoryFragment();
            if (!TextUtils.isEmpty(appFeatureId)) {
                Bundle bundle = new Bundle();
                bundle.putString("app_feature_id", appFeatureId);
                fragment.setArguments(bundle);
            }
            transaction.add(R.id.load_category_fragment, fragment, "");
        }
        // The transaction is committed right away, so the fragment appears after the current
        // main-thread work finishes.
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on resume makes the cards read the current cart quantities and wishlist state,
        // which can change while another screen is open.
        SearchProductAdapter adapter = productAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        logScreenAnalytics();
    }

    private void logScreenAnalytics() {
        // Sends one screen event per resume with feature name, action and platform macro. Any
        // failure while building or sending it is ignored.
        try {
            JSONObject event = new JSONObject();
            String featureName = getString(R.string.tag_analytics_search);
            event.put(getString(R.string.tag_analytics_feature_name), featureName);
            event.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            AnalyticsTracker.trackEvent(macros, event);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends a request to the activity's service; the reply comes to {@link SearchResponseHandler}
     */
    public void sendRequest(int what, Bundle bundle) {
        // Does nothing once the fragment is detached, when getActivity returns null. The host must
        // be a BaseActivity, or the cast throws.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendServiceMessage(what, bundle, responseMessenger);
        }
    }

    private void handleCartResponse(Message message) {
        try {
            // Exceptions while applying a cart reply are swallowed here, so a bad reply cannot
            // stop the handler.
            handleCartResult(message.getData());
        } catch (Exception ignored) {
        }
    }

    public void handleCartResult(Bundle bundle) {
        try {
            ProgressDialog dialog = progressDialog;
            if (dialog != null || dialog.isShowing()) {
                progressDialog.dismiss();
            }
            // TAG in the reply says which change was answered: add, update or delete. On success
            // the adapter rebinds so the steppers show the new quantities. An add reply may also
            // carry a message under the add key, which is shown whatever the status. Exceptions
            // are sent to ErrorReportTask.
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey("TAG")) {
                String tag = bundle.getString("TAG");
                if (tag.equalsIgnoreCase(getString(R.string.add))) {
                    if (status) {
                        productAdapter.notifyDataSetChanged();
                    }
                    if (bundle.containsKey(getString(R.string.add))) {
                        showMessage(bundle.getString(getString(R.string.add)));
                    }
                    if (bundle.containsKey("REQUEST_STATUS")) {
                        bundle.getBoolean("REQUEST_STATUS");
                    }
                } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                    if (status) {
                        productAdapter.notifyDataSetChanged();
                    }
                } else if (tag.equalsIgnoreCase(getString(R.string.delete)) && status) {
                    productAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_LEVEL, getClass().getSimpleName()).execute(new String[0]);
        }
    }

    private void handleInitResponse(Message message) {
        progressBar.setVisibility(View.GONE);
        try {
            // Reply to what 4. When the wishlist is not loaded and the request failed, it sends
            // request 39 if online and shows the loader again; offline, the title shows the
            // no-internet text. The loader is hidden first and shown again only for that retry.
            boolean status = message.getData().getBoolean("REQUEST_STATUS");
            if (!wishListManager.isLoaded() && !status) {
                if (networkUtil.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    sendRequest(39, null);
                } else {
                    titleView.setText(getString(R.string.internet_unavailble));
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void handleWishlistResponse(Message message) {
        try {
            // A successful wishlist reply rebinds the cards so the heart icons reflect the new
            // wishlist.
            if (message.getData().getBoolean("REQUEST_STATUS")) {
                productAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the kept search object and unregisters the broadcast receiver before the
        // superclass teardown.
        DebugLogger.log(logTag, "ON DESTROY VIEW 1");
        if (algoliaSearch != null) {
            DebugLogger.log(logTag, "ON DESTROY VIEW 2");
            algoliaSearch.cancel();
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(searchReceiver);
        super.onDestroy();
    }

    /**
     * Searches products for the text in the search box, or shows the no-internet state
     */
    private void searchProducts() {
        try {
            // search_v1.1 restores its three header rows before every request, undoing any
            // lowering by the suggestion handlers.
            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                preloadOffset = 3;
            }
            if (networkUtil.isConnected()) {
                // An empty box sends nothing and leaves isSearching unchanged.
                if (searchEditText.getText().toString().length() != 0) {
                    ArrayList<ProductModel> currentProducts = products;
                    // The large loader shows only while the list is empty; later pages rely on the
                    // footer loader started by the scroll listener.
                    if (currentProducts != null && currentProducts.size() > 0) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    AnalyticsLogger.log(logTag + getResources().getString(R.string.keywords) + "-"
                            + searchEditText.getText().toString());
                    requestSearch();
                    // isSearching is set after requestSearch returns. Replies are delivered
                    // through the main-thread scheduler, which posts them rather than running them
                    // during this call, so the reply handling still runs after this line and can
                    // clear the flag.
                    isSearching = true;
                }
            } else {
                // Offline: paging and the sort icon are reset, and the title shows either the
                // category prompt for an empty box or the check-internet text.
                showMessage(getString(R.string.check_internet));
                isSearching = false;
                footerProgressBar.setVisibility(View.GONE);
                productsEndTextView.setVisibility(View.GONE);
                sortIcon.setVisibility(View.GONE);
                if (searchEditText.getText().toString().length() == 0) {
                    titleView.setText(getString(R.string.select_from_category));
                } else {
                    titleView.setText(getString(R.string.check_internet));
                }
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the search configuration: integration, filters, reviews and the category fragment
     */
    private void loadSearchConfig() {
        // Fetches the search config on an io thread and handles it on the main thread. object1 is
        // the search integration, object2 a JSON of flags, object3 the filter integration and
        // object4 the integrations JSON with reviews. Errors are ignored, so a failed load keeps
        // the settings of the previous load.
        new GetConfigHandler(activity, activity.getString(R.string.search), new JSONObject())
                .sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object o) {
                handleResult((ConfigModel) o);
            }

            public void handleResult(ConfigModel model) {
                try {
                    String appFeatureId = "";
                    // A config without object1 drops an earlier integration, so later searches use
                    // the storefront query. checkCustomFilter runs in both cases; with no
                    // integration it does nothing.
                    if (model.object1 != null) {
                        integrationsModel = (IntegrationsModel) model.object1;
                        checkCustomFilter();
                    } else if (integrationsModel != null) {
                        integrationsModel = null;
                        checkCustomFilter();
                    }
                    // The instanceof test also rules out null, so only a JSON object2 changes the
                    // flags and the feature id.
                    if (model.object2 != null && model.object2 instanceof JSONObject) {
                        JSONObject config = (JSONObject) model.object2;
                        if (config.has("app_feature_id")) {
                            appFeatureId = config.getString("app_feature_id");
                        }
                        if (config.has("show_default_variant_only")) {
                            showDefaultVariantOnly = config.getBoolean("show_default_variant_only");
                        }
                        if (config.has(getString(R.string.filter))) {
                            hasFilters = config.getBoolean(getString(R.string.filter));
                        }
                        // The filter integration is taken only when the filter flag is on, whether
                        // it was set by this config or an earlier one.
                        if (hasFilters && model.object3 != null && model.object3 instanceof IntegrationsModel) {
                            filterIntegrationsModel = (IntegrationsModel) model.object3;
                        }
                    }
                    // A pending deep-link key is searched at once instead of showing categories.
                    // setText also runs the text watcher, which clears deepLinkSearchKey and posts
                    // searchRunnable for the same text.
                    if (isDeepLink && !TextUtils.isEmpty(deepLinkSearchKey)) {
                        searchEditText.setText(deepLinkSearchKey);
                        searchProducts();
                    } else {
                        loadCategoryFragment(appFeatureId);
                    }
                    // object4 is cast to JSONObject without a type check; any cast or parse
                    // failure ends in the catch below.
                    if (model.object4 != null) {
                        JSONObject integrations = (JSONObject) model.object4;
                        if (!integrations.isNull("reviews")) {
                            reviewsJson = integrations.getJSONObject("reviews");
                        }
                        if (reviewsJson != null) {
                            ArrayList list = new ArrayList<>();
                            list.add(reviewsJson);
                            metafieldIdentifiers = ShareHelper.getMetafieldIdentifiers(list);
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void loadProductImage(Picasso picasso, ImageView imageView, DotProgressBar loadingBar, ImageInfo imageInfo) {
        // The image is loaded at a square size of home_page_item_height and center-cropped. On
        // failure it is tried once more without resize and crop; a second failure shows the
        // no-image placeholder. A null imageInfo shows the placeholder at once.
        if (imageInfo != null) {
            int size = (int) getResources().getDimension(R.dimen.home_page_item_height);
            picasso.load(imageInfo.getSrc()).resize(size, size).transform(new ResizeTransformation(activity, size, size)).centerCrop()
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            loadingBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            // retry without resizing
                            picasso.load(imageInfo.getSrc()).transform(new ResizeTransformation(activity, size, size))
                                    .into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            loadingBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            loadingBar.setVisibility(View.GONE);
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                        }
                                    });
                        }
                    });
        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            loadingBar.setVisibility(View.GONE);
        }
    }

    private void showProducts() {
        // Creates the adapter when the text watcher or a new keyword has cleared it, otherwise
        // rebinds the existing one. Appending pages therefore keeps the same adapter and layout
        // manager, and the list keeps its scroll position.
        SearchProductAdapter adapter = productAdapter;
        if (adapter == null) {
            productAdapter = new SearchProductAdapter(footerView, activity);
            productRecyclerView.setAdapter(productAdapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        productRecyclerView.setVisibility(View.VISIBLE);
        categoryFragmentContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2, the one sent from the permission banner, is handled here.
        if (requestCode != 2) {
            DebugLogger.log(logTag, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Granted: the flag is saved as true, this activity finishes and the scanner opens with
        // autofocus on and flash off.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            savePreference(getString(R.string.has_camera_permission), true);
            activity.finish();
            startActivity(intent);
            return;
        }
        DebugLogger.log(logTag,
                new StringBuilder().append("Permission not granted: results len = ").append(grantResults.length)
                        .append(" Result code = ").append(grantResults.length > 0 ? (Object) Integer.valueOf(grantResults[0]) : "(empty)")
                        .toString());
        // Denied: the flag is saved as false only when the dialog's button is pressed. That stored
        // false is what shows the permission banner the next time the screen opens.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                savePreference(getString(R.string.has_camera_permission), false);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.app_name))
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton("Ok", listener).show();
    }

    private void loadVideoSetting() {
        // Read once per view creation from preferences; false when absent.
        showVideo = preferences.getBoolean(getString(R.string.show_video), false);
    }

    /**
     * Sends the search request to the configured search integration, or to the Shopify storefront
     */
    private void requestSearch() {
        // Keyword and token are captured once. Every callback below reports failures and
        // suggestions for this request's keyword and page, even if the box changes before the
        // reply.
        String keyword = searchEditText.getText().toString();
        String token = searchToken;
        IntegrationsModel integration = integrationsModel;
        if (integration != null) {
            String type = integration.getType();
            // Each case subscribes on an io thread, delivers on the main thread and puts its
            // subscription into disposables so cancelRequests can drop it. Replies are ConfigModel
            // objects: object1 products, object2 a status JSON with keyword, TAG token and
            // products_end, object3 category suggestions, object4 keyword suggestions and object5
            // filters, as read by handleSearchResult and the suggestion handlers. An unknown type
            // sends nothing.
            switch (type) {
                case "shopify_liquid": {
                    // This case adds the DisposableObserver that subscribeWith returns, instead of
                    // adding a Disposable in onSubscribe.
                    disposables.add(new LiquidSearch(activity, integrationsModel, keyword, token, logTag, showOutOfStock).request()
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((ConfigModel) o);
                        }

                        public void handleResult(ConfigModel model) {
                            try {
                                // Reviews are fetched only when review identifiers exist and the
                                // page has a product list.
                                if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0 && model.object1 != null) {
                                    ArrayList list = (ArrayList) model.object1;
                                    loadReviews(list);
                                }
                                handleSearchResult(model);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // Errors become a no-result JSON with this request's keyword.
                                // showNoResult ignores it when the box text has changed since the
                                // request was sent.
                                JSONObject result = new JSONObject();
                                result.put(getString(R.string.keywords), keyword);
                                result.put(getString(R.string.status), "no_api_call");
                                showNoResult(result);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
                    break;
                }
                case "boost_commerce": {
                    boostCommerceSearch = BoostCommerceSearch.getInstance();
                    // Without a user selection the filter list from earlier results is emptied, so
                    // the filter query holds only what the user picked.
                    if (!hasSelectedFilters) {
                        ArrayList<FilterModel> filters = this.filterModels;
                        if (filters != null) {
                            filters.clear();
                        }
                    }
                    // The filter query is built from filterModels at request time, so a new
                    // selection from FilterActivity3 applies to the rerun search and to every
                    // later page.
                    String filterQuery = boostCommerceSearch.buildFilterQuery(this.filterModels);
                    boostCommerceSearch.search(getContext(), integrationsModel, keyword, token, filterQuery, showOutOfStock,
                            getString(R.string.source_screen_search))
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((ConfigModel) o);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        public void handleResult(ConfigModel model) {
                            DebugLogger.log("BoostCommerce", model + "...");
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0 && model.object1 != null) {
                                ArrayList list = (ArrayList) model.object1;
                                loadReviews(list);
                            }
                            // When enabled, metafield details and presentment prices are loaded
                            // for each page before it is shown. Their callbacks rebind the cards
                            // later, so prices and details may update after the page appears.
                            if (priceFormatter.isMetafieldsEnabled()) {
                                ArrayList list = (ArrayList) model.object1;
                                loadProductDetails(list);
                            }
                            if (isCurrencyEnabled) {
                                ArrayList list = (ArrayList) model.object1;
                                loadCurrencyPrices(list);
                            }
                            handleSearchResult(model);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject result = new JSONObject();
                                result.put(getString(R.string.keywords), keyword);
                                result.put(getString(R.string.status), "no_api_call");
                                showNoResult(result);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    break;
                }
                case "instantsearchplus":
                    // The details must parse as JSON with enabled true. Then each enabled section
                    // of showing_sections is requested in array order by its type and url, and
                    // without showing_sections nothing is sent. When enabled is false or missing,
                    // the integration URL alone is searched for products. Null details send
                    // nothing.
                    if (integrationsModel.getDetailsObject() != null) {
                        try {
                            String details = String.valueOf(integrationsModel.getDetailsObject());
                            JSONObject detailsJson = new JSONObject(details);
                            if (detailsJson.has("enabled") && detailsJson.getBoolean("enabled")) {
                                if (detailsJson.has("showing_sections")) {
                                    JSONArray sections = detailsJson.getJSONArray("showing_sections");
                                    // includeCategories is set by a categories section and read by
                                    // a later products section. A categories entry must therefore
                                    // come before the products entry in the array to take effect.
                                    boolean includeCategories = false;
                                    for (int i = 0; i < sections.length(); i++) {
                                        if (sections.getJSONObject(i).getBoolean("enabled")) {
                                            String sectionType = sections.getJSONObject(i).getString("type");
                                            String sectionUrl = sections.getJSONObject(i).getString("url");
                                            switch (sectionType) {
                                                case "keywords":
                                                    // Keyword suggestions are requested only for the
                                                    // first page, when the token is empty.
                                                    if (TextUtils.isEmpty(token)) {
                                                        new InstantSearchKeywords(activity, sectionUrl, keyword, token, showOutOfStock).request()
                                                                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                                                            @Override
                                                            public void onNext(Object o) {
                                                                handleResult((ConfigModel) o);
                                                            }

                                                            @Override
                                                            public void onSubscribe(Disposable d) {
                                                                disposables.add(d);
                                                            }

                                                            public void handleResult(ConfigModel model) {
                                                                try {
                                                                    if (model.object4 != null) {
                                                                        showKeywordSuggestions(model, integrationsModel.getType());
                                                                    } else {
                                                                        progressBar.setVisibility(View.GONE);
                                                                        keywordsTitleView.setVisibility(View.GONE);
                                                                        keywordsRecyclerView.setVisibility(View.GONE);
                                                                    }
                                                                } catch (Exception e) {
                                                                    progressBar.setVisibility(View.GONE);
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                try {
                                                                    if (sections.length() == 0) {
                                                                        JSONObject result = new JSONObject();
                                                                        result.put(getString(R.string.keywords), keyword);
                                                                        result.put(getString(R.string.status), "no_api_call");
                                                                        showNoResult(result);
                                                                    }
                                                                } catch (Exception ignored) {
                                                                }
                                                            }

                                                            @Override
                                                            public void onComplete() {
                                                            }
                                                        });
                                                    }
                                                    break;
                                                case "categories":
                                                    if (TextUtils.isEmpty(token)) {
                                                        includeCategories = true;
                                                    }
                                                    break;
                                                case "products":
                                                    new InstantSearchProducts(activity, sectionUrl, keyword, token, showOutOfStock,
                                                            includeCategories).request().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                                            .subscribeWith(new Observer() {
                                                        @Override
                                                        public void onNext(Object o) {
                                                            handleResult((ConfigModel) o);
                                                        }

                                                        @Override
                                                        public void onSubscribe(Disposable d) {
                                                            disposables.add(d);
                                                        }

                                                        public void handleResult(ConfigModel model) {
                                                            try {
                                                                if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0
                                                                        && model.object1 != null) {
                                                                    ArrayList list = (ArrayList) model.object1;
                                                                    loadReviews(list);
                                                                }
                                                                if (priceFormatter.isMetafieldsEnabled()) {
                                                                    ArrayList list = (ArrayList) model.object1;
                                                                    loadProductDetails(list);
                                                                }
                                                                if (isCurrencyEnabled) {
                                                                    ArrayList list = (ArrayList) model.object1;
                                                                    loadCurrencyPrices(list);
                                                                }
                                                                handleSearchResult(model);
                                                                // Category suggestions are refreshed only for the
                                                                // first page, so later pages leave the sections as
                                                                // they are.
                                                                if (TextUtils.isEmpty(token)) {
                                                                    showCategorySuggestions(model);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            try {
                                                                JSONObject result = new JSONObject();
                                                                result.put(getString(R.string.keywords), keyword);
                                                                result.put(getString(R.string.status), "no_api_call");
                                                                showNoResult(result);
                                                            } catch (Exception ignored) {
                                                            }
                                                        }

                                                        @Override
                                                        public void onComplete() {
                                                        }
                                                    });
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Products only: no sections, no review or price loading, and
                                // category suggestions are not included.
                                new InstantSearchProducts(activity, integrationsModel.getUrl(), keyword, token, showOutOfStock, false).request()
                                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                                    @Override
                                    public void onNext(Object o) {
                                        handleResult((ConfigModel) o);
                                    }

                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposables.add(d);
                                    }

                                    public void handleResult(ConfigModel model) {
                                        try {
                                            handleSearchResult(model);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        try {
                                            JSONObject result = new JSONObject();
                                            result.put(getString(R.string.keywords), keyword);
                                            result.put(getString(R.string.status), "no_api_call");
                                            showNoResult(result);
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                case "algolia": {
                    // The filter expression from the current selection is built before the request
                    // and sent with it.
                    String filters = getAlgoliaFilters();
                    algoliaSearch = AlgoliaSearch.getInstance();
                    algoliaSearch.search(activity, keyword, integrationsModel, token,
                            getString(R.string.source_screen_search), filters)
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((ConfigModel) o);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        public void handleResult(ConfigModel model) {
                            try {
                                if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0 && model.object1 != null) {
                                    ArrayList list = (ArrayList) model.object1;
                                    loadReviews(list);
                                }
                                handleSearchResult(model);
                                if (TextUtils.isEmpty(token)) {
                                    showCategorySuggestions(model);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject result = new JSONObject();
                                result.put(getString(R.string.keywords), keyword);
                                result.put(getString(R.string.status), "no_api_call");
                                showNoResult(result);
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
                case "searchanise": {
                    // The search is called with an empty string argument, and sortOrder goes in
                    // through the constructor. This makes it the integration that applies the
                    // user's sort order.
                    new SearchaniseSearch(activity, integrationsModel, keyword, token, sortOrder,
                            getString(R.string.source_screen_search)).search("")
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((ConfigModel) o);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        public void handleResult(ConfigModel model) {
                            try {
                                if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0 && model.object1 != null) {
                                    ArrayList list = (ArrayList) model.object1;
                                    loadReviews(list);
                                }
                                if (priceFormatter.isMetafieldsEnabled()) {
                                    ArrayList list = (ArrayList) model.object1;
                                    loadProductDetails(list);
                                }
                                if (isCurrencyEnabled) {
                                    ArrayList list = (ArrayList) model.object1;
                                    loadCurrencyPrices(list);
                                }
                                handleSearchResult(model);
                                if (TextUtils.isEmpty(token)) {
                                    // Keyword suggestions, then category suggestions, are
                                    // refreshed only for the first page.
                                    showKeywordSuggestions(model, integrationsModel.getType());
                                }
                                if (TextUtils.isEmpty(token)) {
                                    showCategorySuggestions(model);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject result = new JSONObject();
                                result.put(getString(R.string.keywords), keyword);
                                result.put(getString(R.string.status), "no_api_call");
                                showNoResult(result);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                    break;
                }
                case "klevu": {
                    new KlevuSearch(activity, integrationsModel, keyword, token,
                            getString(R.string.source_screen_search)).request()
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((ConfigModel) o);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        public void handleResult(ConfigModel model) {
                            try {
                                if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0 && model.object1 != null) {
                                    ArrayList list = (ArrayList) model.object1;
                                    loadReviews(list);
                                }
                                if (priceFormatter.isMetafieldsEnabled()) {
                                    ArrayList list = (ArrayList) model.object1;
                                    loadProductDetails(list);
                                }
                                if (isCurrencyEnabled) {
                                    ArrayList list = (ArrayList) model.object1;
                                    loadCurrencyPrices(list);
                                }
                                handleSearchResult(model);
                                if (TextUtils.isEmpty(token)) {
                                    showKeywordSuggestions(model, integrationsModel.getType());
                                }
                                if (TextUtils.isEmpty(token)) {
                                    showCategorySuggestions(model);
                                }
                            } catch (Exception e) {
                                // A failure while applying the page is reported as a no-result for
                                // this keyword, the same as a request error.
                                try {
                                    JSONObject result = new JSONObject();
                                    result.put(getString(R.string.keywords), keyword);
                                    result.put(getString(R.string.status), "no_api_call");
                                    showNoResult(result);
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject result = new JSONObject();
                                result.put(getString(R.string.keywords), keyword);
                                result.put(getString(R.string.status), "no_api_call");
                                showNoResult(result);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                    break;
                }
                case "searchspring": {
                    searchSpringSearch = SearchSpringSearch.getInstance();
                    if (!hasSelectedFilters) {
                        ArrayList<FilterModel> filters = this.filterModels;
                        if (filters != null) {
                            filters.clear();
                        }
                    }
                    String filterQuery = searchSpringSearch.buildFilterQuery(this.filterModels);
                    searchSpringSearch.search(getContext(), integrationsModel, keyword, token, filterQuery, showOutOfStock,
                            getString(R.string.source_screen_search))
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((ConfigModel) o);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        public void handleResult(ConfigModel model) {
                            DebugLogger.log("SearchSpring", model + "...");
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0 && model.object1 != null) {
                                ArrayList list = (ArrayList) model.object1;
                                loadReviews(list);
                            }
                            if (priceFormatter.isMetafieldsEnabled()) {
                                ArrayList list = (ArrayList) model.object1;
                                loadProductDetails(list);
                            }
                            if (isCurrencyEnabled) {
                                ArrayList list = (ArrayList) model.object1;
                                loadCurrencyPrices(list);
                            }
                            handleSearchResult(model);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject result = new JSONObject();
                                result.put(getString(R.string.keywords), keyword);
                                result.put(getString(R.string.status), "no_api_call");
                                showNoResult(result);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        } else {
            // With no integration the storefront GraphQL query is used and paged by cursor. Its
            // reply carries products in object1, a has-next-page Boolean in object2 and the cursor
            // in object3. handleResult rewrites them into the status JSON the integrations send.
            platform = "shopify";
            ConfigModel request = new ConfigModel();
            request.object1 = metafieldIdentifiers;
            request.object2 = sortOrder;
            disposables.add(new ProductSearchQuery(SDKUtility.graphClient(), activity.getApplicationContext(), showDefaultVariantOnly)
                    .search(keyword, request, token).request().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                @Override
                public void onNext(Object o) {
                    handleResult((ConfigModel) o);
                }

                public void handleResult(ConfigModel model) {
                    try {
                        JSONObject result = new JSONObject();
                        String cursor = (String) model.object3;
                        Boolean hasNextPage = (Boolean) model.object2;
                        result.put(getString(R.string.keywords), keyword);
                        // A reply without a next page marks products_end, so the scroll listener
                        // stops asking for pages.
                        if (!hasNextPage) {
                            result.put("products_end", true);
                        } else {
                            result.put("products_end", false);
                        }
                        result.put("TAG", cursor);
                        result.put("REQUEST_STATUS", true);
                        model.object2 = result;
                        // object3 and object4 are cleared so handleSearchResult does not treat the
                        // cursor as suggestions. An empty page then takes the no-result or
                        // next-page path.
                        model.object3 = null;
                        model.object4 = null;
                        handleSearchResult(model);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put(getString(R.string.keywords), keyword);
                        result.put(getString(R.string.status), "no_api_call");
                        showNoResult(result);
                        isKeywordSearch = false;
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onComplete() {
                }
            }));
        }
    }

    private void showKeywordSuggestions(ConfigModel model, String integrationType) {
        // Only search_v1.1 shows suggestion sections; other layouts just hide the loader. The list
        // comes from object4. When suggestions arrive without products and the type is not
        // instantsearchplus, one header row is dropped from preloadOffset. Example: an offset of 3
        // becomes 2, which shifts every product row up by one.
        progressBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
            if (model.object4 != null) {
                keywordSuggestions = (ArrayList) model.object4;
                if (keywordSuggestions.size() > 0) {
                    if (model.object1 == null && !integrationType.equals("instantsearchplus")) {
                        productRecyclerView.setVisibility(View.VISIBLE);
                        if (preloadOffset > 0) {
                            preloadOffset--;
                        }
                    }
                    productRecyclerView.setVisibility(View.VISIBLE);
                    keywordsTitleView.setVisibility(View.VISIBLE);
                    keywordsRecyclerView.setVisibility(View.VISIBLE);
                    keywordsTitleView.setText(getString(R.string.product_keyword));
                    keywordAdapter = new SearchSuggestionAdapter(activity, keywordSuggestions, "keywords", null);
                    keywordsRecyclerView.setAdapter(keywordAdapter);
                } else {
                    keywordsTitleView.setVisibility(View.GONE);
                    keywordsRecyclerView.setVisibility(View.GONE);
                }
            } else {
                keywordsTitleView.setVisibility(View.GONE);
                keywordsRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    private void showCategorySuggestions(ConfigModel model) {
        // Category suggestions come from object3 and are shown only for search_v1.1. Suggestions
        // without products lower preloadOffset by one, as for keywords, whatever the integration
        // type. An empty or missing list hides the section.
        progressBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
            if (model.object3 != null) {
                categorySuggestions = (ArrayList) model.object3;
                if (categorySuggestions.size() > 0) {
                    if (model.object1 == null) {
                        productRecyclerView.setVisibility(View.VISIBLE);
                        if (preloadOffset > 0) {
                            preloadOffset--;
                        }
                    }
                    categoriesTitleView.setVisibility(View.VISIBLE);
                    categoriesRecyclerView.setVisibility(View.VISIBLE);
                    categoriesTitleView.setText(getString(R.string.product_category));
                    categoryAdapter = new SearchSuggestionAdapter(activity, null, "categories", categorySuggestions);
                    categoriesRecyclerView.setAdapter(categoryAdapter);
                } else {
                    categoriesTitleView.setVisibility(View.GONE);
                    categoriesRecyclerView.setVisibility(View.GONE);
                }
            } else {
                categoriesRecyclerView.setVisibility(View.GONE);
                categoriesTitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the products of a search response, if it belongs to the text still in the search box
     */
    private void handleSearchResult(ConfigModel model) {
        try {
            progressBar.setVisibility(View.GONE);
            JSONObject result = new JSONObject();
            // object2 is the status JSON. A missing or empty one counts as no result for the text
            // now in the box.
            if (model.object2 != null) {
                result = (JSONObject) model.object2;
            }
            if (result != null && result.length() > 0) {
                // REQUEST_STATUS must be present; otherwise getBoolean throws, the outer catch
                // drops the reply, and isSearching keeps its value.
                boolean status = result.getBoolean("REQUEST_STATUS");
                String keyword = "";
                if (result.has(getString(R.string.keywords))) {
                    keyword = result.getString(getString(R.string.keywords));
                }
                if (status) {
                    footerProgressBar.setVisibility(View.GONE);
                    productRecyclerView.setVisibility(View.VISIBLE);
                    // products_end is taken from any successful reply, before its keyword is
                    // compared with the box.
                    if (result.has("products_end")) {
                        productsEnd = result.getBoolean("products_end");
                    }
                    ArrayList list = null;
                    if (model.object1 != null) {
                        list = (ArrayList) model.object1;
                        productsTitleView.setText(getString(R.string.suggested_products));
                        productsTitleView.setVisibility(View.VISIBLE);
                    }
                    // The paging token from the response is kept for the next request, even when
                    // the reply is late, as long as its keyword still matches the box.
                    if (result.has("TAG")) {
                        if (keyword.equalsIgnoreCase(searchEditText.getText().toString()))
                            searchToken = result.getString("TAG");
                    }
                    // Only replies for the text still in the box change the list; the comparison
                    // ignores case. Example: a late reply for shoe arriving while the box holds
                    // shoes is dropped here.
                    if (keyword.equalsIgnoreCase(searchEditText.getText().toString())) {
                        footerProgressBar.setVisibility(View.GONE);
                        // While reviews are loading, isSearching stays true so paging waits for
                        // the reviews callback to clear it.
                        if (!isLoadingReviews) {
                            isSearching = false;
                        }
                        progressBar.setVisibility(View.GONE);
                        if (list != null && list.size() > 0) {
                            if (hasFilters) {
                                sortIcon.setVisibility(View.VISIBLE);
                            }
                            // The TAG read here becomes the token for the next page request. It is
                            // also the condition for sending search analytics.
                            searchToken = result.getString("TAG");
                            String tag = searchToken;
                            try {
                                if (!TextUtils.isEmpty(tag)) {
                                    eventLogger.sendSearchAnalytics(activity.getApplicationContext(), searchEditText.getText().toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            titleView.setText(String.format("%s \"%s\"", getString(R.string.search_result), keyword.trim()));
                            titleView.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                noRecentSearchLayout.setVisibility(View.GONE);
                            }
                            // Pages are appended, so products grows by each page's size. Only
                            // clearProducts empties it, on new text or after the filter screen.
                            products.addAll(list);
                            if (productsEnd) {
                                productRecyclerView.setVisibility(View.VISIBLE);
                                productsEndTextView.setVisibility(View.GONE);
                            }
                            showProducts();
                            if (products.size() == 0) {
                                productsTitleView.setVisibility(View.GONE);
                            }
                        } else if (model.object3 == null) {
                            // Empty page without category suggestions. With nothing shown yet, the
                            // last page shows the no-result title, otherwise the next page is
                            // requested at once with the saved token. With products already shown,
                            // the end only refreshes the list, and otherwise the footer loader
                            // shows while the next page is fetched.
                            if (products.size() < 1) {
                                if (productsEnd) {
                                    productRecyclerView.setVisibility(View.GONE);
                                    if (!hasSelectedFilters) {
                                        sortIcon.setVisibility(View.GONE);
                                    }
                                    productsEndTextView.setVisibility(View.GONE);
                                    titleView.setText(getString(R.string.no_search_result) + " \"" + keyword + "\"");
                                    titleView.setVisibility(View.VISIBLE);
                                } else {
                                    productRecyclerView.setVisibility(View.VISIBLE);
                                    productsEndTextView.setVisibility(View.GONE);
                                    cancelRequests();
                                    searchProducts();
                                }
                                eventLogger.sendSearchAnalytics(activity.getApplicationContext(), searchEditText.getText().toString());
                            } else if (productsEnd) {
                                productRecyclerView.setVisibility(View.VISIBLE);
                                productsEndTextView.setVisibility(View.GONE);
                                showProducts();
                            } else {
                                footerProgressBar.setVisibility(View.VISIBLE);
                                cancelRequests();
                                searchProducts();
                            }
                        } else {
                            // Empty page that brought category suggestions. search_v1.1 keeps one
                            // header row, and the no-result title shows when no products were
                            // found at all.
                            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                preloadOffset = 1;
                            }
                            if (products.size() < 1) {
                                titleView.setText(getString(R.string.no_search_result) + " \"" + keyword + "\"");
                                titleView.setVisibility(View.VISIBLE);
                                productsEndTextView.setVisibility(View.GONE);
                            }
                            productRecyclerView.setVisibility(View.VISIBLE);
                            showProducts();
                        }
                    }
                } else {
                    // A failed status hides the list and title row and reports no result for the
                    // reply's keyword.
                    try {
                        productRecyclerView.setVisibility(View.GONE);
                        productsTitleView.setVisibility(View.GONE);
                        JSONObject noResult = new JSONObject();
                        noResult.put(getString(R.string.keywords), keyword);
                        noResult.put(getString(R.string.status), "no_api_call");
                        showNoResult(noResult);
                    } catch (Exception ignored) {
                    }
                }
            } else {
                // A missing status JSON is reported against the trimmed box text.
                try {
                    JSONObject noResult = new JSONObject();
                    noResult.put(getString(R.string.keywords), searchEditText.getText().toString().trim());
                    noResult.put(getString(R.string.status), "no_api_call");
                    showNoResult(noResult);
                } catch (Exception ignored) {
                }
            }
            // Filters from results replace filterModels only while the user has no selection, so a
            // chosen set is not overwritten by later pages. A non-empty list shows the sort icon.
            if (model.object5 != null && !hasSelectedFilters) {
                ArrayList filters = (ArrayList) model.object5;
                filterModels = filters;
                if (filters != null && filters.size() > 0) {
                    sortIcon.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNoResult(JSONObject result) {
        // Ignored unless the JSON keyword equals the box text, ignoring case. It clears the
        // loaders and isSearching so paging can try again. The title reads the category prompt
        // when the category fragment is visible and the no-result text otherwise.
        try {
            if (result.getString(getString(R.string.keywords)).equalsIgnoreCase(searchEditText.getText().toString())) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                noRecentSearchLayout.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
                productsEndTextView.setVisibility(View.GONE);
                titleView.setText(String.format("%s \"%s\"", getString(R.string.no_search_result),
                        searchEditText.getText().toString().trim()));
                footerProgressBar.setVisibility(View.GONE);
                isSearching = false;
                if (categoryFragmentContainer.getVisibility() == View.VISIBLE) {
                    noRecentSearchLayout.setVisibility(View.GONE);
                    titleView.setText(getString(R.string.select_from_category));
                } else if (products.size() == 0) {
                    titleView.setText(String.format("%s \"%s\"", getString(R.string.no_search_result),
                            searchEditText.getText().toString().trim()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * clear disposes every added subscription but leaves the container usable for the next
     * request, unlike dispose.
     */
    private void cancelRequests() {
        disposables.clear();
    }

    /**
     * Results and paging token are reset together, so the next request starts from the first page.
     */
    private void clearProducts() {
        products.clear();
        searchToken = "";
    }

    /**
     * Reads the subscription setting stored under the PDP analytics tag plus subscription. It
     * returns true only when that JSON has show set to true, and false for an empty value, a
     * missing key or a parse failure.
     */
    private boolean isSubscriptionEnabled() {
        String subscription = preferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if (!TextUtils.isEmpty(subscription)) {
            try {
                JSONObject config = new JSONObject(subscription);
                if (config.has("show")) {
                    return config.getBoolean("show");
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * On success it stores the list. When a sort order is set, it records the index of the first
     * entry whose sort_by matches and that has both sort_by and sort_order. The loop stops at the
     * first sort_by match either way. A failed reply hides the sort icon.
     */
    private void handleSortTypes(Message message) {
        try {
            Bundle data = message.getData();
            if (data.getBoolean("REQUEST_STATUS")) {
                sortItems = (ArrayList) data.getSerializable(getResources().getString(R.string.avail_soting_type_list));
                if (!TextUtils.isEmpty(sortOrder)) {
                    for (int i = 0; i < sortItems.size(); i++) {
                        SortItems item = sortItems.get(i);
                        if (!TextUtils.isEmpty(item.getSort_by()) && sortOrder.equals(item.getSort_by())) {
                            if (!TextUtils.isEmpty(item.getSort_by()) && !TextUtils.isEmpty(item.getSort_order())) {
                                selectedSortIndex = i;
                            }
                            return;
                        }
                    }
                    return;
                }
            } else {
                sortIcon.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AnalyticsLogger.log(logTag + "onActivityResult-requestCode-" + requestCode);
        // Handles the filter screen's result, request 101. A returned sort_order replaces the
        // current one and an absent one clears it; sortCleared is true only when an order was set
        // before. A null data intent changes nothing.
        if (requestCode == 101 && data != null) {
            boolean hasSortOrder = data.hasExtra("sort_order");
            boolean sortCleared;
            if (hasSortOrder) {
                sortOrder = data.getStringExtra("sort_order");
                sortCleared = false;
            } else {
                sortCleared = !TextUtils.isEmpty(sortOrder);
                sortOrder = "";
            }
            // A returned filter list replaces filterModels and always reruns the search from the
            // first page. hasSelectedFilters is true when any group has a selected value count
            // above zero.
            if (data.hasExtra(getString(R.string.list))) {
                ArrayList selectedFilters = data.getParcelableArrayListExtra(getString(R.string.list));
                this.filterModels = selectedFilters;
                if (selectedFilters != null && selectedFilters.size() > 0) {
                    boolean anySelected = false;
                    for (int i = 0; i < this.filterModels.size(); i++) {
                        if (this.filterModels.get(i).getValues_selected_count() > 0) {
                            anySelected = true;
                            break;
                        }
                    }
                    hasSelectedFilters = anySelected;
                } else {
                    hasSelectedFilters = false;
                }
                // Results are cleared and requests disposed before searchProducts, so old replies
                // and pages cannot mix into the filtered results.
                progressBar.setVisibility(View.VISIBLE);
                productRecyclerView.setVisibility(View.GONE);
                categoryFragmentContainer.setVisibility(View.INVISIBLE);
                clearProducts();
                cancelRequests();
                searchProducts();
                productsEndTextView.setVisibility(View.GONE);
                updateSortIconColor();
            } else {
                // No list returned: the icon turns plain when no filters remain. The search reruns
                // only when a sort order was cleared; a newly returned sort_order without a list
                // does not rerun it here.
                ArrayList<FilterModel> filters = this.filterModels;
                if (filters == null || filters.size() == 0) {
                    hasSelectedFilters = false;
                    updateSortIconColor();
                }
                if (sortCleared) {
                    progressBar.setVisibility(View.VISIBLE);
                    productRecyclerView.setVisibility(View.GONE);
                    categoryFragmentContainer.setVisibility(View.INVISIBLE);
                    clearProducts();
                    cancelRequests();
                    searchProducts();
                    productsEndTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Highlights the sort icon while a sort order or a filter is applied
     */
    private void updateSortIconColor() {
        // Any failure, such as a detached fragment with no activity, leaves the colour as it was.
        try {
            if (!TextUtils.isEmpty(sortOrder) || hasSelectedFilters) {
                sortIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.sort_filter_selected_text_color));
            } else {
                sortIcon.setColorFilter(AppHelper.getPrimaryColor());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the first configured image sticker whose conditions match the product
     */
    public void showImageSticker(LinearLayout stickerLayout, ImageView stickerImage, TextView stickerTitle, Variant variant,
                                 ProductModel product, ImageView productImage, DotProgressBar stickerProgress) {
        // Stickers come from the product_image_sticker preference as a JSON array. The first
        // sticker with show true, non-empty conditions and conditions that checkConditions accepts
        // for the first variant is shown, and the method returns. A sticker whose conditions fail
        // hides the layout and the loop continues, so a later match can show it again.
        try {
            String stickers = preferences.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stickers)) {
                JSONArray array = new JSONArray(stickers);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject sticker = array.getJSONObject(i);
                    if (sticker.has("show") && sticker.getBoolean("show") && !sticker.isNull("conditions")) {
                        JSONArray conditions = sticker.getJSONArray("conditions");
                        if (conditions.length() > 0 && variant != null) {
                            ConfigModel model = new ConfigModel();
                            model.object1 = variant;
                            model.object2 = product;
                            if (productHelper.checkConditions(conditions, model)) {
                                stickerLayout.setVisibility(View.VISIBLE);
                                stickerTitle.setVisibility(View.GONE);
                                stickerLayout.bringToFront();
                                if (sticker.has("type")) {
                                    String type = sticker.getString("type");
                                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                        String url = sticker.getString("url");
                                        if (!TextUtils.isEmpty(url)) {
                                            stickerProgress.setVisibility(View.VISIBLE);
                                            ImageLoader.getPicasso(activity).load(url).into(stickerImage, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    stickerImage.setVisibility(View.VISIBLE);
                                                    stickerProgress.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    stickerProgress.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }
                                }
                                if (sticker.has("position")) {
                                    try {
                                        String position = sticker.getString("position");
                                        ShareHelper.setStickerPosition(stickerLayout, position, productImage);
                                    } catch (Exception ignored) {
                                    }
                                }
                                try {
                                    if (sticker.has("image_layout")) {
                                        JSONObject imageLayout = sticker.getJSONObject("image_layout");
                                        // Both sticker dimensions are multiples of the product
                                        // image's layout width. Example: width 300 with
                                        // width_multiplier 0.25 and height_multiplier 0.2 gives 75
                                        // by 60.
                                        double width = productImage.getLayoutParams().width;
                                        if (imageLayout.has("width_multiplier")) {
                                            int stickerWidth = (int) (imageLayout.getDouble("width_multiplier") * width);
                                            stickerImage.getLayoutParams().width = stickerWidth;
                                        }
                                        if (imageLayout.has("height_multiplier")) {
                                            int stickerHeight = (int) (width * imageLayout.getDouble("height_multiplier"));
                                            stickerImage.getLayoutParams().height = stickerHeight;
                                        }
                                    }
                                } catch (Exception e) {
                                    DebugLogger.log("error", e.getMessage());
                                }
                                return;
                            }
                            stickerLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads metafields for the page with the flag after showDefaultVariantOnly set to false;
     * loadProductDetails passes true. Completion rebinds the cards and clears isLoadingReviews and
     * isSearching, which lets paging continue. The failure callback does nothing.
     */
    public void loadReviews(ArrayList<ProductModel> list) {
        isLoadingReviews = true;
        productHelper.loadMetafields(activity.getApplicationContext(), list, disposables, showDefaultVariantOnly, false,
                metafieldIdentifiers, new OnTaskCompleteListener() {
                    @Override
                    public void onTaskCompleted(Object o) {
                        if (productAdapter != null) {
                            productAdapter.notifyDataSetChanged();
                        }
                        isLoadingReviews = false;
                        isSearching = false;
                    }

                    @Override
                    public void onTaskFailed(Object o) {
                    }
                });
    }

    /**
     * Same metafield loader with that flag true. Completion rebinds the cards so the loaded
     * details show; the failure callback does nothing.
     */
    public void loadProductDetails(ArrayList<ProductModel> list) {
        isLoadingDetails = true;
        productHelper.loadMetafields(activity.getApplicationContext(), list, disposables, showDefaultVariantOnly, true,
                metafieldIdentifiers, new OnTaskCompleteListener() {
                    @Override
                    public void onTaskCompleted(Object o) {
                        if (productAdapter != null) {
                            productAdapter.notifyDataSetChanged();
                        }
                        isLoadingDetails = false;
                        isLoadingDetails = false;
                    }

                    @Override
                    public void onTaskFailed(Object o) {
                    }
                });
    }

    /**
     * Fetches presentment prices for the page and rebinds the cards when they arrive. The failure
     * callback does nothing, so the cards keep the prices they were bound with.
     */
    private void loadCurrencyPrices(ArrayList<ProductModel> list) {
        productCardHelper.fetchPresentmentPrices(activity.getApplicationContext(), list, "", null, true, true,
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

    /**
     * Builds the Algolia filter expression from the selected filter values
     */
    private String getAlgoliaFilters() {
        // Values within one group are joined with OR and wrapped in parentheses; groups are joined
        // with AND. A price value holds min,max and is split at its last comma into a range.
        // Example: price 10,50 and color red plus blue give price:10 TO 50 AND ("color":"red" OR
        // "color":"blue"). No selection gives an empty string.
        StringBuilder builder = new StringBuilder();
        ArrayList<FilterModel> filters = this.filterModels;
        if (filters != null && filters.size() > 0) {
            for (FilterModel filter : this.filterModels) {
                if (filter.getSelectedValues().size() > 0) {
                    String expression = "";
                    for (FilterValueModel value : filter.getSelectedValues()) {
                        String condition;
                        if ("price".equalsIgnoreCase(filter.getName())) {
                            String range = value.getValue();
                            int lastIndexOf = range.lastIndexOf(",");
                            condition = filter.getName() + ":" + range.substring(0, lastIndexOf) + " TO "
                                    + range.substring(lastIndexOf + 1, range.length());
                        } else {
                            condition = "\"" + filter.getName() + "\":\"" + value.getValue() + "\"";
                        }
                        if (TextUtils.isEmpty(expression)) {
                            expression = condition;
                            continue;
                        }
                        expression = expression + " OR " + condition;
                    }
                    if (expression.contains("OR")) {
                        expression = "(" + expression + ")";
                    }
                    if (TextUtils.isEmpty(builder)) {
                        builder.append(expression);
                        continue;
                    }
                    builder.append(" AND ");
                    builder.append(expression);
                }
            }
        }
        DebugLogger.log(logTag, "getAlgoliaFilters string >>> " + builder.toString());
        return builder.toString();
    }

    private void checkCustomFilter() {
        // Reads the filters object from the integration's details JSON. enabled defaults to true,
        // so a filters object without that key still loads facets. No integration, non-JSON
        // details or no filters object means nothing happens.
        try {
            IntegrationsModel integration = integrationsModel;
            if (integration != null && integration.getDetailsObject() instanceof JSONObject) {
                JSONObject detailsObject = (JSONObject) integrationsModel.getDetailsObject();
                if (detailsObject != null) {
                    JSONObject filtersConfig = detailsObject.optJSONObject("filters");
                    if (filtersConfig != null) {
                        if (filtersConfig.optBoolean("enabled", true)) {
                            loadFilterFacets(filtersConfig.optString("filtered_facets_url", ""));
                        } else {
                            DebugLogger.log(logTag, "checkCustomFilter: is disabled");
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void loadFilterFacets(String url) {
        // An empty URL sends nothing. A non-empty reply sets customFiltersLoaded and hands the
        // parsed facets to the AlgoliaSearch singleton, whichever integration is active. Errors
        // are printed and leave customFiltersLoaded false.
        if (!TextUtils.isEmpty(url)) {
            new FacetsRequest(url, getActivity()).request().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onNext(Object o) {
                            handleResponse((String) o);
                        }

                        public void handleResponse(String response) {
                            DebugLogger.log(logTag, "onNext: response >> " + response);
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    customFiltersLoaded = true;
                                    JSONObject facets = new JSONObject(response);
                                    AlgoliaSearch.getInstance().setFacets(facets);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                        }
                    });
        }
    }

    @Override
    public void onConfigUpdated(boolean loaded) {
        if (loaded && !customFiltersLoaded) {
            checkCustomFilter();
        }
    }

    @Override
    public void onEvent(String name, Bundle bundle) {
    }

    @Override
    public void switchTab(String key, String value) {
    }

    @Override
    public void openFeature(String key, String value, ConfigModel model) {
    }

    @Override
    public void notifyCartChanged() {
        // The product cards show the cart quantities.
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClose() {
    }

    /**
     * Adapter for the keyword and category suggestions
     */
    public class SearchSuggestionAdapter extends RecyclerView.Adapter {
        /**
         * The keywords type uses the keyword list and list_item_keyword rows. Any other type uses
         * the category list and list_item_category rows, and the list not used by the type may be
         * null.
         */
        private String type = "";
        private LayoutInflater inflater;
        private List<String> keywords;
        private List<CategoryModel> categories;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSuggestionHolder((SuggestionViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSuggestionHolder(parent, viewType);
        }

        SearchSuggestionAdapter(Context context, List<String> keywords, String type, List<CategoryModel> categories) {
            inflater = LayoutInflater.from(context);
            this.keywords = keywords;
            this.type = type;
            this.categories = categories;
        }

        public SuggestionViewHolder createSuggestionHolder(ViewGroup parent, int viewType) {
            if (type.equals("keywords")) {
                View view = inflater.inflate(R.layout.list_item_keyword, parent, false);
                return new SuggestionViewHolder(view);
            }
            View view = inflater.inflate(R.layout.list_item_category, parent, false);
            return new SuggestionViewHolder(view);
        }

        public void bindSuggestionHolder(SuggestionViewHolder holder, int position) {
            if (type.equals("keywords")) {
                String keyword = keywords.get(position);
                // Keywords may contain HTML markup and are rendered with Html.fromHtml. The click
                // puts the raw string into the box.
                holder.textView.setText(Html.fromHtml(keyword));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Tapping the keyword already in the box does nothing. Otherwise
                            // setText fires the text watcher, which clears results and posts the
                            // delayed search, and a search is also started right here.
                            if (!searchEditText.getText().toString().equalsIgnoreCase(keyword)) {
                                searchEditText.setText(keyword);
                                AnalyticsLogger.log(logTag + "Keyword-setOnClickListener" + keyword);
                                if (networkUtil.isConnected()) {
                                    searchEditText.setSelection(searchEditText.getText().length());
                                    cancelRequests();
                                    isKeywordSearch = true;
                                    searchProducts();
                                } else {
                                    showMessage(getString(R.string.check_internet));
                                }
                            }
                        } catch (Exception e) {
                            isKeywordSearch = false;
                        }
                    }
                });
            } else {
                CategoryModel category = categories.get(position);
                holder.textView.setText(category.getCategory_name());
                holder.arrowView.setVisibility(View.VISIBLE);
                // The divider shows on every row but the last. Example: with 3 categories it shows
                // on rows 0 and 1.
                if (categories.size() - 1 > position) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (networkUtil.isConnected()) {
                            AnalyticsLogger.log(logTag + "Category-setOnClickListener" + category.getCategory_name());
                            eventLogger.sendCategoryAnalytics(activity.getApplicationContext(), category, null);
                            // Category taps open the product list for that category, with its id,
                            // name and model as extras. Offline taps only show the check-internet
                            // message.
                            Intent intent = new Intent(activity.getApplicationContext(), ProductActivity.class);
                            intent.putExtra("ID", category.getCategory_id());
                            intent.putExtra(getString(R.string.title), category.getCategory_name());
                            intent.putExtra(getString(R.string.categorymodel), category);
                            startActivity(intent);
                        } else {
                            showMessage(getString(R.string.check_internet));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (type.equals("keywords")) {
                return keywords.size();
            }
            return categories.size();
        }

        public class SuggestionViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            ImageView arrowView;
            View dividerView;

            SuggestionViewHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(R.id.txtListItem);
                arrowView = (ImageView) view.findViewById(R.id.ic_arrow);
                dividerView = view.findViewById(R.id.list_divder);
            }
        }
    }

    /**
     * Holder types that wrap the single section views inflated in onCreateView; they add no fields
     * of their own.
     */
    public class ProductsTitleViewHolder extends RecyclerView.ViewHolder {
        public ProductsTitleViewHolder(View view) {
            super(view);
        }
    }

    public class CategoriesViewHolder extends RecyclerView.ViewHolder {
        public CategoriesViewHolder(View view) {
            super(view);
        }
    }

    public class KeywordsViewHolder extends RecyclerView.ViewHolder {
        public KeywordsViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Adds the product at the position stored in the clicked view's tag to the cart
     */
    class AddToCartClickListener implements View.OnClickListener {
        /**
         * Cart quantity for stepper listeners (checkVariants false), set by the binding code after
         * construction. It is copied at bind time, so it is the quantity when the card was last
         * bound.
         */
        private int quantity;
        /**
         * True for plain add buttons, where the first variant's option text decides between adding
         * directly and opening the variant chooser. False for the stepper plus, which always takes
         * the direct path.
         */
        boolean checkVariants;

        public AddToCartClickListener(boolean checkVariants) {
            this.checkVariants = checkVariants;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        @Override
        public void onClick(View view) {
            // The tag holds the list index stored during binding, not the adapter position.
            Integer position = (Integer) view.getTag();
            if (position != null) {
                if (networkUtil.isConnected()) {
                    if (products != null && products.size() > 0) {
                        ProductModel product = products.get(position);
                        AnalyticsLogger.log(logTag + "product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                        // options lists "name : value" for each option of the first variant,
                        // pairing product option i with variant option i. Text that contains the
                        // default title value is added directly; anything else goes through a
                        // details fetch and the variant chooser, or an out-of-stock message.
                        String options = "";
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant variant = (Variant) product.getVariantList().get(0);
                            ArrayList productOptions = product.getOptionList();
                            ArrayList variantOptions = variant.getOptionList();
                            if (variantOptions != null && productOptions != null && variantOptions.size() > 0
                                    && productOptions.size() > 0) {
                                for (int i = 0; i < variantOptions.size(); i++) {
                                    options = options + "\n" + ((ProductOptions) productOptions.get(i)).getName() + " : "
                                            + ((ProductOptions) variantOptions.get(i)).getName();
                                }
                            }
                        }
                        // products with only the default variant are added directly
                        if ((!this.checkVariants
                                ? getResources().getString(R.string.default_title_value) : options)
                                .contains(getResources().getString(R.string.default_title_value))) {
                            // When the subscription setting is on, a single-variant, in-stock
                            // product with a subscription plan opens the variant chooser instead
                            // of adding directly.
                            if (isSubscriptionEnabled() && product.getVariantList().size() == 1 && !product.isOutOfStock
                                    && ((Variant) product.getVariantList().get(0)).getVariantSubscriptionPlanModel() != null) {
                                VariantChooserFragment dialog = new VariantChooserFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("TAG", product);
                                bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                dialog.setArguments(bundle);
                                dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
                                return;
                            }
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            ShoppingCartItem item = new ShoppingCartItem();
                            item.setAvailableForSale(true);
                            item.setProduct(product);
                            item.setQuantity(1);
                            item.setSubscriptionOnly(product.isSubscriptionOnly() ? "1" : "0");
                            item.setVariantIndex(0);
                            item.setVariant_id(((Variant) product.getVariantList().get(0)).getVariants_Id());
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            // Stepper plus: when the item is already in the cart, the request
                            // becomes an update to quantity + 1. Example: quantity 2 sends an
                            // update with ID 3 and the item quantity 2.
                            if (!this.checkVariants) {
                                int currentQuantity = quantity;
                                if (currentQuantity > 0) {
                                    item.setQuantity(currentQuantity);
                                    bundle.putString("TAG", getString(R.string.tag_update));
                                    bundle.putInt("ID", quantity + 1);
                                }
                            }
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                            bundle.putParcelable(getString(R.string.cart_item), item);
                            bundle.putInt("product_position", position);
                            // The reply, with what 9, reaches handleCartResult, which dismisses
                            // the progress dialog and rebinds the cards.
                            sendRequest(9, bundle);
                        } else {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Out of stock products get a message and no request.
                            if (product.isOutOfStock) {
                                showMessage(getString(R.string.no_quantity));
                            } else {
                                ConfigModel request = new ConfigModel();
                                request.object1 = metafieldIdentifiers;
                                // Details are fetched so the chooser has every option. When
                                // options exist, the full product replaces the list entry at the
                                // same index before the chooser opens; without options nothing
                                // opens.
                                productHelper.fetchProductDetails(activity.getApplicationContext(), product, request,
                                        getString(R.string.tag_analytics_plp), new OnTaskCompleteListener() {
                                            @Override
                                            public void onTaskCompleted(Object o) {
                                                if (loadingDialog != null || loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                                if (o != null && o instanceof ProductModel) {
                                                    ProductModel details = (ProductModel) o;
                                                    details.setIsAllDetailsAvailable(true);
                                                    if (details.getOptionList() != null && details.getOptionList().size() > 0) {
                                                        products.remove(product);
                                                        products.add(position.intValue(), details);
                                                        VariantChooserFragment dialog = new VariantChooserFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                        bundle.putParcelable("TAG", details);
                                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_search));
                                                        dialog.setArguments(bundle);
                                                        dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object o) {
                                                if (loadingDialog != null || loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                            }
                                        });
                            }
                        }
                    }
                } else {
                    showMessage(getResources().getString(R.string.internet_unavailble));
                }
            }
        }
    }

    /**
     * Adapter for the search results, with the keyword, category and title rows on top
     * for the "search_v1.1" layout and a footer at the end
     */
    public class SearchProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int footerCount;
        /**
         * Wishlist icons are decoded once per adapter. A null decode makes the card use the fav
         * drawable instead.
         */
        private Bitmap likeIcon;
        private Bitmap likedIcon;
        private final Context context;
        private final View footer;
        private Picasso picasso;
        /**
         * JSON array of action configs read once per adapter. A new adapter is built after each
         * text change, so the actions follow the settings at that time.
         */
        private String productActions;

        public SearchProductAdapter(View footer, Context context) {
            footerCount = 1;
            likeIcon = null;
            likedIcon = null;
            this.context = context;
            this.footer = footer;
            picasso = ImageLoader.getPicasso(context);
            likeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            likedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            productActions = preferences.getString(getString(R.string.product_actions_search), "");
        }

        /**
         * The footer is the row after the header rows and the products, at products.size() +
         * preloadOffset. Example: 10 products with offset 3 put it at 13. With no products only
         * position 0 counts as the footer.
         */
        public boolean isFooter(int position) {
            ArrayList list = products;
            boolean result = true;
            if (list != null && products.size() > 0) {
                return position != products.size() + preloadOffset ? false : result;
            }
            return position != 0 ? false : result;
        }

        @Override
        public int getItemViewType(int position) {
            // Types: 1 keywords, 2 categories, 3 title, 4 product card, 5 footer. Only search_v1.1
            // uses 1 to 3, at positions 0, 1 and 2; the grid uses 4 and 5.
            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                if (isKeywordsPosition(position)) {
                    return 1;
                }
                if (isCategoriesPosition(position)) {
                    return 2;
                }
                if (isTitlePosition(position)) {
                    if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                        return 3;
                    }
                    return 4;
                }
            }
            if (isFooter(position)) {
                return 5;
            }
            return 4;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Section types reuse the views inflated in onCreateView. Product cards choose a
            // layout by searchLayoutId, image view type and gridLayoutId, and pass a size to
            // ProductViewHolder where -1 keeps the layout's own size.
            switch (viewType) {
                case 1:
                    return new KeywordsViewHolder(keywordsSectionView);
                case 2:
                    return new CategoriesViewHolder(categoriesSectionView);
                case 3:
                    return new ProductsTitleViewHolder(titleSectionView);
                case 4: {
                    boolean empty = TextUtils.isEmpty(searchLayoutId);
                    int width = -1;
                    View view;
                    int height;
                    if (!empty && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                        if (imageConfigModel == null) {
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null, false);
                            height = -1;
                        } else {
                            String imageViewType = imageConfigModel.getImage_view_type();
                            if (!imageViewType.equals("vertical")) {
                                if (!imageViewType.equals("square")) {
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null, false);
                                    height = -1;
                                } else {
                                    // In the list layout, square and vertical images both get a
                                    // square of product_listitem_width.
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                    height = width;
                                }
                            } else {
                                width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                height = width;
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null, false);
                            }
                        }
                    } else if (imageConfigModel == null) {
                        view = gridLayoutId.equals("2")
                                ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                        height = -1;
                    } else {
                        String imageViewType = imageConfigModel.getImage_view_type();
                        if (!imageViewType.equals("vertical")) {
                            if (!imageViewType.equals("square")) {
                                view = gridLayoutId.equals("2")
                                        ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                height = -1;
                            } else {
                                // Grid square: the width is halfWidthPx and the height is that
                                // width minus 2.5 item margins. Example: 240 px and an 8 px margin
                                // give 240 - 20 = 220.
                                width = halfWidthPx;
                                height = width - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                view = gridLayoutId.equals("2")
                                        ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                            }
                        } else {
                            width = halfWidthPx;
                            // Grid vertical: the height is 1.5 times the width minus the same
                            // margins. Example: 240 px and an 8 px margin give 360 - 20 = 340.
                            height = (int) (halfWidthPx * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                            view = gridLayoutId.equals("2")
                                    ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                        }
                    }
                    return new ProductViewHolder(view, width, height);
                }
                case 5:
                    return new FooterViewHolder(footer);
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only product cards are bound here. Section and footer views keep the state the
            // fragment sets on them.
            if (holder.getItemViewType() == 4) {
                try {
                    if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                        // The adapter position becomes a list index by removing the header rows.
                        // Example: search_v1.1 with offset 3 binds products[2] at adapter position
                        // 5.
                        position -= preloadOffset;
                    }
                    if (!isAdapterEnabled) {
                        return;
                    }
                    ProductViewHolder productHolder = (ProductViewHolder) holder;
                    ProductModel product = products.get(position);
                    boolean empty = TextUtils.isEmpty(searchLayoutId);
                    // When searchLayoutId is set and is not search_v1.1, a card may become a promo
                    // banner or a shop-the-look tile if getGridConfig returns object1. No object4
                    // means banner and object4 shop_the_look means tile. Either returns early, so
                    // no product data is bound to that card.
                    if (!empty && !searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                        ConfigModel promoConfig = productCardHelper.getGridConfig(activity, product);
                        if (promoConfig.object1 != null) {
                            if (promoConfig.object4 == null) {
                                productHolder.productLayout.setVisibility(View.GONE);
                                productHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                                if (productHolder.shopTheLookButton != null) {
                                    productHolder.shopTheLookButton.setVisibility(View.GONE);
                                }
                                productCardHelper.applyGridConfig(activity, promoConfig, product, productHolder.promoBannerLayout,
                                        productHolder.promoBannerImage, productHolder.promoBannerProgress, halfWidthPx, picasso);
                                return;
                            } else if (promoConfig.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                productHolder.productLayout.setVisibility(View.GONE);
                                productHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                if (productHolder.shopTheLookButton != null) {
                                    productHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                }
                                productCardHelper.applyShopTheLookConfig(activity, promoConfig, product, productHolder.shopTheLookLayout,
                                        productHolder.shopTheLookImage, productHolder.shopTheLookProgress, halfWidthPx, picasso);
                                return;
                            }
                        }
                    }
                    // A recycled holder may come from a banner or tile card, so the normal product
                    // layout is restored first. The catch covers list cards, which do not have
                    // these views.
                    try {
                        if (productHolder.shopTheLookButton != null) {
                            productHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                        }
                        productHolder.productLayout.setVisibility(View.VISIBLE);
                        productHolder.shopTheLookLayout.setVisibility(View.GONE);
                        productHolder.promoBannerLayout.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                    // Out of stock cards show a half-transparent image and the out-of-stock label.
                    if (product.isOutOfStock()) {
                        productHolder.productImage.setAlpha(0.5F);
                        productHolder.outOfStockView.setVisibility(View.VISIBLE);
                    } else {
                        productHolder.productImage.setAlpha(1.0F);
                        productHolder.outOfStockView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(product.getTitle())) {
                        productHolder.productTitleView.setText(Html.fromHtml(product.getTitle()));
                    } else {
                        productHolder.productTitleView.setText("");
                    }
                    priceFormatter.applyTitleStyle(product, productHolder.productTitleView);
                    // Rating views are filled from the reviews config. The count view is tagged
                    // with the product id before the call.
                    if (reviewsJson != null) {
                        try {
                            productHolder.reviewCountView.setTag(product.getProduct_id());
                            ConfigModel reviewViews = new ConfigModel();
                            reviewViews.object3 = productHolder.reviewCountView;
                            reviewViews.object4 = productHolder.ratingBar;
                            productHelper.applyProductConfig(activity.getApplicationContext(), product, reviewsJson, reviewViews);
                        } catch (Exception ignored) {
                        }
                    }
                    productHelper.loadStickers(this.context, getString(R.string.tag_analytics_search),
                            productHolder.labelsLayout, null, product, gridLayoutId, contentAlignment);
                    loadProductImage(picasso, productHolder.productImage, productHolder.imageProgress, product.getImageInfo());
                    // The compare-at price is always drawn struck through; whether it shows is
                    // decided below.
                    productHolder.originalPriceView.setPaintFlags(productHolder.originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    try {
                        // Corner slots exist only in grid layout 2 cards. They are emptied because
                        // each bind adds new badge and action views to them.
                        if (productHolder.bottomLeftLayout != null) {
                            productHolder.bottomLeftLayout.removeAllViews();
                            productHolder.bottomRightLayout.removeAllViews();
                            productHolder.topRightLayout.removeAllViews();
                            productHolder.topLeftLayout.removeAllViews();
                        }
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant variant = (Variant) product.getVariantList().get(0);
                            try {
                                showImageSticker(productHolder.stickerLayout, productHolder.stickerImage, productHolder.stickerTitle,
                                        variant, product, productHolder.productImage, productHolder.stickerProgress);
                            } catch (Exception ignored) {
                            }
                            // Prices, discount and sticker all come from the first variant only.
                            float price = variant.getPrice();
                            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                productHolder.priceView.setText(priceFormatter.formatPrice(String.valueOf(price), "product.price"));
                            } else if (showPrice) {
                                if (!TextUtils.isEmpty(platform)) {
                                    platform.equals("shopify");
                                }
                                productHolder.priceView.setText(priceFormatter.formatPrice(String.valueOf(price), "product.price"));
                            } else {
                                productHolder.priceView.setVisibility(View.GONE);
                            }
                            float totalDiscount = variant.getTotal_discount();
                            // With a discount, search_v1.1 shows the percentage and the compare-at
                            // price when showDiscountPercentage is on. Grid cards show the badge
                            // in the card's discount view, or for layout 2 in the corner named by
                            // the config position. They show the compare-at price when
                            // showOriginalPrice is on and it is above zero.
                            if (totalDiscount > 0.0F) {
                                // showDiscountPercentage is read again from the config for each
                                // discounted card and keeps its current value when show is absent.
                                showDiscountPercentage = AppConfigHolder.productListConfig.percentageConfigJsonObject.optBoolean("show", showDiscountPercentage);
                                if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                    productHolder.priceView.setText(priceFormatter.formatPrice(String.valueOf(price), "product.price"));
                                } else if (showPrice) {
                                    productHolder.priceView.setText(priceFormatter.formatPrice(String.valueOf(price), "product.price"));
                                } else {
                                    productHolder.priceView.setVisibility(View.GONE);
                                }
                                if (showDiscountPercentage && (!TextUtils.isEmpty(searchLayoutId)
                                        && searchLayoutId.equalsIgnoreCase("search_v1.1"))) {
                                    productHelper.applyPriceStyle(activity, productHolder.priceView, variant, product);
                                    String discount = priceFormatter.formatPercentage(String.valueOf(totalDiscount));
                                    productHolder.discountView.setVisibility(View.VISIBLE);
                                    productHolder.discountView.setText(String.format(getString(R.string.msg_percentage_off), discount));
                                    float originalPrice = variant.getOriginal_price();
                                    if (originalPrice > 0.0F) {
                                        productHelper.applyPriceStyle(activity, productHolder.priceView, variant, product);
                                        productHolder.originalPriceView.setVisibility(View.VISIBLE);
                                        productHolder.originalPriceView.setText(priceFormatter.formatPrice(String.valueOf(originalPrice),
                                                "product.compare_at_price"));
                                    } else {
                                        productHolder.originalPriceView.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (showDiscountPercentage && (!gridLayoutId.equals("2") && productHolder.discountView != null)) {
                                        String discount = priceFormatter.formatPercentage(String.valueOf(totalDiscount));
                                        productHolder.discountView.setVisibility(View.VISIBLE);
                                        productHolder.discountView.setText(String.format(this.context.getString(R.string.msg_percentage_off), discount));
                                    } else if (gridLayoutId.equals("2") && (showDiscountPercentage
                                            && AppConfigHolder.productListConfig.gridConfigJsonObject.has("discount_percentage"))) {
                                        JSONObject discountConfig = AppConfigHolder.productListConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                        if (discountConfig.has("position")) {
                                            View view = LayoutInflater.from(this.context).inflate(R.layout.discount_textview, null);
                                            TextView discountView = (TextView) view.findViewById(R.id.txt_discount_percent);
                                            String discount = priceFormatter.formatPercentage(String.valueOf(totalDiscount));
                                            discountView.setText(String.format(this.context.getString(R.string.msg_percentage_off), discount));
                                            String discountPosition = discountConfig.getString("position");
                                            switch (discountPosition) {
                                                case "top-right":
                                                    if (productHolder.topRightLayout != null) {
                                                        productHolder.topRightLayout.addView(view);
                                                    }
                                                    break;
                                                case "top-left":
                                                    if (productHolder.topLeftLayout != null) {
                                                        productHolder.topLeftLayout.addView(view);
                                                    }
                                                    break;
                                                case "bottom-left":
                                                    if (productHolder.bottomLeftLayout != null) {
                                                        productHolder.bottomLeftLayout.addView(view);
                                                    }
                                                    break;
                                                case "bottom-right":
                                                    if (productHolder.bottomRightLayout != null) {
                                                        productHolder.bottomRightLayout.addView(view);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                    float originalPrice = variant.getOriginal_price();
                                    if (showOriginalPrice && originalPrice > 0.0F) {
                                        productHelper.applyPriceStyle(activity, productHolder.priceView, variant, product);
                                        productHolder.originalPriceView.setVisibility(View.VISIBLE);
                                        productHolder.originalPriceView.setText(priceFormatter.formatPrice(String.valueOf(originalPrice),
                                                "product.compare_at_price"));
                                    } else {
                                        productHolder.originalPriceView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // No discount: the compare-at price is hidden and the discount
                                // view is made INVISIBLE, which keeps its space in the card.
                                productHolder.originalPriceView.setVisibility(View.GONE);
                                if (productHolder.discountView != null) {
                                    productHolder.discountView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        // Product actions are built only for grid cards, from the productActions
                        // array.
                        if (!(!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1"))) {
                            // product actions: wishlist, share and add to cart
                            try {
                                // Existing action views are removed first, because a recycled card
                                // still holds the previous product's actions.
                                productHolder.actionsLayout.removeAllViews();
                                if (!TextUtils.isEmpty(productActions)) {
                                    boolean isGridLayout2 = gridLayoutId.equals("2");
                                    JSONArray array = new JSONArray(productActions);
                                    LayoutInflater layoutInflater = getLayoutInflater();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject action = array.getJSONObject(i);
                                        String type = action.getString("type");
                                        String layoutId = action.getString("layout_id");
                                        // layout_id 1 builds icon actions (favourite, share, add
                                        // to cart). Any other layout_id replaces the whole actions
                                        // row with a cart control: the quantity stepper for 2 and
                                        // a themed add button otherwise.
                                        if (layoutId.equals("1")) {
                                            View view = layoutInflater.inflate(R.layout.product_action_item, null);
                                            if (isGridLayout2) {
                                                view = layoutInflater.inflate(R.layout.product_action_item_2, null);
                                            }
                                            ImageView actionIcon = (ImageView) view.findViewById(R.id.product_action_item_imgView);
                                            boolean isFavourite = type.equals(getString(R.string.product_action_fav));
                                            boolean added;
                                            // The icon reflects wishlistIndex at bind time. The
                                            // same captured index picks the add or remove message
                                            // when the login-required path is clicked.
                                            if (isFavourite) {
                                                int wishlistIndex = wishListManager.getWishlistIndex(product);
                                                Bitmap icon;
                                                if (wishlistIndex != -1) {
                                                    icon = likedIcon;
                                                } else {
                                                    icon = likeIcon;
                                                }
                                                if (icon != null) {
                                                    actionIcon.setImageBitmap(icon);
                                                } else {
                                                    actionIcon.setImageResource(R.drawable.fav);
                                                }
                                                view.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View clicked) {
                                                        // When login is required, offline users get a
                                                        // message and logged-out users go to the login
                                                        // screen with request 900. Otherwise the wishlist
                                                        // request is sent right away. Both send paths use
                                                        // TAG add with the first variant id, and the reply
                                                        // with what 10 rebinds the cards.
                                                        if (AppConfigHolder.WishlistSettings.loginRequired) {
                                                            if (networkUtil.isConnected()) {
                                                                if (Utility.getInstance(context).IsUserLoggedIn()
                                                                        && SDKUtility.getCustomer() != null) {
                                                                    if (wishlistIndex != -1) {
                                                                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                                                                    } else {
                                                                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                                                                    }
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString(getString(R.string.tag_analytics_feature_name),
                                                                            getString(R.string.tag_analytics_search));
                                                                    bundle.putString("TAG", getString(R.string.add));
                                                                    bundle.putParcelable(getString(R.string.wish_list), product);
                                                                    try {
                                                                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                                                            bundle.putString("VARIANT",
                                                                                    ((Variant) product.getVariantList().get(0)).getVariants_Id());
                                                                        }
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                    sendRequest(10, bundle);
                                                                } else {
                                                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                                    intent.putExtra("is_guest_login", false);
                                                                    intent.putExtra("isFromPlaceOrder", true);
                                                                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                                                            getString(R.string.tag_analytics_pdp));
                                                                    startActivityForResult(intent, 900);
                                                                    getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                                                            R.anim.shopify_left_out);
                                                                }
                                                            } else {
                                                                showMessage(getString(R.string.internet_unavailble));
                                                            }
                                                        } else {
                                                            AnalyticsLogger.log(logTag + "product_action_LinearLayout-WishListClickListener-id-"
                                                                    + product.getProduct_id());
                                                            // Here the index is read again at click time instead
                                                            // of using the bound value.
                                                            int currentIndex = wishListManager.getWishlistIndex(product);
                                                            if (currentIndex != -1) {
                                                                showMessage(getResources().getString(R.string.remove_from_wishlist));
                                                            } else {
                                                                showMessage(getResources().getString(R.string.adding_to_wishlist));
                                                            }
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString(getString(R.string.tag_analytics_feature_name),
                                                                    getString(R.string.tag_analytics_search));
                                                            bundle.putString("TAG", getString(R.string.add));
                                                            bundle.putParcelable(getString(R.string.wish_list), product);
                                                            try {
                                                                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                                                    bundle.putString("VARIANT",
                                                                            ((Variant) product.getVariantList().get(0)).getVariants_Id());
                                                                }
                                                            } catch (Exception ignored) {
                                                            }
                                                            sendRequest(10, bundle);
                                                        }
                                                    }
                                                });
                                                added = true;
                                            } else if (type.equals(getString(R.string.product_action_share))) {
                                                actionIcon.setImageResource(R.drawable.share);
                                                view.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View clicked) {
                                                        AnalyticsLogger.log(logTag + "product_action_LinearLayout-ShareProductClickListener-id-"
                                                                + product.getProduct_id());
                                                        String title = product.getTitle();
                                                        if (AppConfigHolder.languageConfig.enabled
                                                                && !TextUtils.isEmpty(product.product_selected_lang_title)) {
                                                            title = product.product_selected_lang_title;
                                                        }
                                                        Spanned spanned;
                                                        if (!TextUtils.isEmpty(title)) {
                                                            spanned = Html.fromHtml(title);
                                                        } else {
                                                            spanned = Html.fromHtml(" ");
                                                        }
                                                        // The share text is the share message, four line
                                                        // breaks, then a deep link built from the product id
                                                        // when deep linking is enabled, or the product URL
                                                        // otherwise. The title is the selected-language
                                                        // title when language support is on and one is set.
                                                        String shareText = AppConfigHolder.appConfig != null
                                                                && AppConfigHolder.appConfig.is_deep_linking_enable()
                                                                ? String.format(getString(R.string.product_share_message1),
                                                                getString(R.string.app_name), spanned)
                                                                + getString(R.string.nextline)
                                                                + getString(R.string.nextline)
                                                                + getString(R.string.nextline)
                                                                + getString(R.string.nextline)
                                                                + getString(R.string.deep_link_host)
                                                                + getString(R.string.deep_link_product_suburl)
                                                                + product.getProduct_id()
                                                                : String.format(getString(R.string.product_share_message1),
                                                                getString(R.string.app_name), spanned)
                                                                + getString(R.string.nextline)
                                                                + getString(R.string.nextline)
                                                                + getString(R.string.nextline)
                                                                + getString(R.string.nextline)
                                                                + product.getProductURL();
                                                        Intent intent = new Intent("android.intent.action.SEND");
                                                        intent.setType("text/plain");
                                                        intent.putExtra("android.intent.extra.TEXT", shareText);
                                                        startActivity(Intent.createChooser(intent,
                                                                "Sharing " + spanned + " via " + getString(R.string.app_name)));
                                                        eventLogger.logProductShareAnalytics(activity, product,
                                                                getString(R.string.tag_analytics_search));
                                                    }
                                                });
                                                added = true;
                                            } else if (!type.equals(getString(R.string.product_action_addtocart))) {
                                                // Action types other than favourite, share and add
                                                // to cart are inflated but never added.
                                                added = false;
                                            } else {
                                                actionIcon.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                view.setOnClickListener(new AddToCartClickListener(true));
                                                added = true;
                                            }
                                            // The last action in the array hides its divider; in
                                            // layout 2 every action hides it.
                                            if (array.length() - 1 == i) {
                                                ((TextView) view.findViewById(R.id.product_action_item_divider)).setVisibility(View.GONE);
                                            }
                                            // The tag holds the list index that
                                            // AddToCartClickListener reads.
                                            view.setTag(Integer.valueOf(position));
                                            if (added) {
                                                if (!isGridLayout2) {
                                                    productHolder.actionsLayout.addView(view);
                                                } else {
                                                    ((TextView) view.findViewById(R.id.product_action_item_divider)).setVisibility(View.GONE);
                                                    // Layout 2 actions become small icons placed in the
                                                    // corner named by position. An action without a
                                                    // position is not placed anywhere.
                                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                            (int) getResources().getDimension(R.dimen.wish_icon_small_size),
                                                            (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                                    params.setMargins((int) getResources().getDimension(R.dimen.top_margin_3),
                                                            (int) getResources().getDimension(R.dimen.top_margin_3),
                                                            (int) getResources().getDimension(R.dimen.top_margin_3),
                                                            (int) getResources().getDimension(R.dimen.top_margin_3));
                                                    actionIcon.setLayoutParams(params);
                                                    if (action.has("position")) {
                                                        String actionPosition = action.getString("position");
                                                        switch (actionPosition) {
                                                            case "top-right":
                                                                if (productHolder.topRightLayout != null) {
                                                                    productHolder.topRightLayout.addView(view);
                                                                }
                                                                break;
                                                            case "top-left":
                                                                if (productHolder.topLeftLayout != null) {
                                                                    productHolder.topLeftLayout.addView(view);
                                                                }
                                                                break;
                                                            case "bottom-left":
                                                                if (productHolder.bottomLeftLayout != null) {
                                                                    productHolder.bottomLeftLayout.addView(view);
                                                                }
                                                                break;
                                                            case "bottom-right":
                                                                if (productHolder.bottomRightLayout != null) {
                                                                    productHolder.bottomRightLayout.addView(view);
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Each non-icon action clears the row first, so only
                                            // the last such action in the array remains, laid out
                                            // left to right.
                                            productHolder.actionsLayout.removeAllViews();
                                            productHolder.actionsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                            if (layoutId.equals("2")) {
                                                // quantity stepper
                                                int cartQuantity = wishListManager.getCartQuantity(product, 0);
                                                View view = layoutInflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                ImageView plusView = (ImageView) view.findViewById(R.id.product_item_addtocart_plus);
                                                ImageView minusView = (ImageView) view.findViewById(R.id.product_item_addtocart_minus);
                                                TextView quantityView = (TextView) view.findViewById(R.id.product_item_addtocart_total_quantity);
                                                plusView.setTag(Integer.valueOf(position));
                                                minusView.setTag(Integer.valueOf(position));
                                                quantityView.setText(String.valueOf(cartQuantity));
                                                AddToCartClickListener plusListener = new AddToCartClickListener(false);
                                                plusView.setOnClickListener(plusListener);
                                                plusListener.setQuantity(cartQuantity);
                                                // The position is copied so the quantity dialog's
                                                // callbacks use this card's list index.
                                                int itemPosition = position;
                                                // Tapping the number opens a dialog prefilled with
                                                // it. Empty input shows a message and keeps the
                                                // dialog open.
                                                quantityView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View clicked) {
                                                        try {
                                                            Dialog dialog = new Dialog(context);
                                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            dialog.setContentView(R.layout.dialog_edit_qty);
                                                            dialog.setCancelable(true);
                                                            EditText quantityInput = (EditText) dialog.findViewById(R.id.editText_qty);
                                                            TextView submitView = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);
                                                            dialog.show();
                                                            quantityInput.setText(quantityView.getText().toString());
                                                            submitView.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View submit) {
                                                                    if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                                                                        Integer productPosition = itemPosition;
                                                                        if (productPosition != null) {
                                                                            if (networkUtil.isConnected()) {
                                                                                int newQuantity = Integer.parseInt(quantityInput.getText().toString());
                                                                                dialog.dismiss();
                                                                                if (products != null && products.size() > 0) {
                                                                                    ProductModel model = products.get(productPosition);
                                                                                    ShoppingCartItem item = new ShoppingCartItem();
                                                                                    item.setProduct(model);
                                                                                    item.setQuantity(newQuantity);
                                                                                    item.setAvailableForSale(true);
                                                                                    item.setSelling_plan_id("");
                                                                                    item.setVariantIndex(0);
                                                                                    item.setSubscriptionOnly(model.isSubscriptionOnly() ? "1" : "0");
                                                                                    item.setVariant_id(((Variant) model.getVariantList().get(0)).getVariants_Id());
                                                                                    Bundle bundle = new Bundle();
                                                                                    // When the item is not in the cart and the stepper
                                                                                    // showed a quantity, an update from that quantity to
                                                                                    // the typed one is sent, otherwise an add. When it
                                                                                    // is in the cart, a positive number updates and zero
                                                                                    // or less deletes. Example: in the cart with 2,
                                                                                    // typing 5 sends an update with ID 5.
                                                                                    int cartIndex = wishListManager.getCartItemIndex(item);
                                                                                    if (cartIndex == -1) {
                                                                                        if (cartQuantity > 0) {
                                                                                            item.setQuantity(cartQuantity);
                                                                                            bundle.putString("TAG", getString(R.string.tag_update));
                                                                                            bundle.putInt("ID", newQuantity);
                                                                                        } else {
                                                                                            bundle.putString("TAG", getString(R.string.add));
                                                                                        }
                                                                                        bundle.putString(getString(R.string.tag_analytics_feature_name),
                                                                                                getString(R.string.tag_analytics_productlisting));
                                                                                        bundle.putParcelable(getString(R.string.cart_item), item);
                                                                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                                        bundle.putInt("product_position", productPosition);
                                                                                        sendRequest(9, bundle);
                                                                                    } else {
                                                                                        if (newQuantity > 0) {
                                                                                            item.setQuantity(cartQuantity);
                                                                                            bundle.putString("TAG", getString(R.string.tag_update));
                                                                                            bundle.putInt("ID", newQuantity);
                                                                                        } else {
                                                                                            bundle.putString("TAG", getString(R.string.delete));
                                                                                            item.setQuantity(wishListManager.getCartQuantity(model, 0));
                                                                                        }
                                                                                        bundle.putInt("ID", newQuantity);
                                                                                        bundle.putBoolean("send_order_details", true);
                                                                                        bundle.putInt("product_position", productPosition);
                                                                                        bundle.putParcelable(getString(R.string.cart_item), item);
                                                                                        sendRequest(9, bundle);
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
                                                        } catch (Exception e) {
                                                            e.getMessage();
                                                        }
                                                    }
                                                });
                                                minusView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View clicked) {
                                                        try {
                                                            AnalyticsLogger.log(logTag + "product_action_LinearLayout-removeCartLayout");
                                                            // At 0 the minus does nothing. Otherwise one less is
                                                            // sent: an update to the count minus 1, or a delete
                                                            // when that reaches 0. Example: 3 sends an update
                                                            // with ID 2, and 1 sends a delete of the cart's
                                                            // quantity.
                                                            if (!quantityView.getText().toString().equals("0")) {
                                                                Integer tag = (Integer) clicked.getTag();
                                                                if (tag != null) {
                                                                    if (networkUtil.isConnected()) {
                                                                        int currentQuantity = Integer.parseInt(quantityView.getText().toString());
                                                                        int newQuantity = currentQuantity - 1;
                                                                        if (products != null && products.size() > 0) {
                                                                            ProductModel model = products.get(tag);
                                                                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                            progressDialog.show();
                                                                            ShoppingCartItem item = new ShoppingCartItem();
                                                                            item.setProduct(model);
                                                                            item.setQuantity(currentQuantity);
                                                                            item.setAvailableForSale(true);
                                                                            item.setSelling_plan_id("");
                                                                            item.setVariantIndex(0);
                                                                            item.setVariant_id(((Variant) model.getVariantList().get(0)).getVariants_Id());
                                                                            Bundle bundle = new Bundle();
                                                                            if (newQuantity > 0) {
                                                                                bundle.putString("TAG", getString(R.string.tag_update));
                                                                                bundle.putInt("ID", newQuantity);
                                                                            } else {
                                                                                bundle.putString("TAG", getString(R.string.delete));
                                                                                item.setQuantity(wishListManager.getCartQuantity(model, 0));
                                                                            }
                                                                            bundle.putString(getString(R.string.tag_analytics_feature_name),
                                                                                    getString(R.string.tag_analytics_search));
                                                                            bundle.putParcelable(getString(R.string.cart_item), item);
                                                                            bundle.putInt("product_position", tag);
                                                                            sendRequest(9, bundle);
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
                                                productHolder.actionsLayout.addView(view);
                                            } else {
                                                View view = layoutInflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                // Optional theme colours for the button.
                                                // Color.parseColor throws on an invalid string, and
                                                // the surrounding catch then stops building this
                                                // card's actions.
                                                if (action.has("theme")) {
                                                    JSONObject theme = action.getJSONObject("theme");
                                                    RelativeLayout buttonLayout = (RelativeLayout) view.findViewById(R.id.product_item_main_relative_layout);
                                                    TextView buttonText = (TextView) view.findViewById(R.id.product_item_addtocart_textView);
                                                    buttonLayout.setBackgroundColor(Color.parseColor(theme.getString("bg_color")));
                                                    buttonText.setTextColor(Color.parseColor(theme.getString("title_color")));
                                                }
                                                view.setTag(Integer.valueOf(position));
                                                view.setOnClickListener(new AddToCartClickListener(true));
                                                productHolder.actionsLayout.addView(view);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // Opens product details with the product and its first variant id, scaling up
                    // from the tapped card.
                    productHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            AnalyticsLogger.log(logTag + "listItemHolder-setOnClickListener-id-" + product.getProduct_id());
                            Intent intent = new Intent(context, ProductDetailsActivity.class);
                            intent.putExtra("TAG", product);
                            intent.putExtra("ID", ((Variant) product.getVariantList().get(0)).getVariants_Id());
                            Bundle options = ActivityOptions.makeScaleUpAnimation(clicked, 0, 0, clicked.getWidth(),
                                    clicked.getHeight()).toBundle();
                            context.startActivity(intent, options);
                        }
                    });
                    // The holder records the list index and tags itself on the item view.
                    productHolder.position = position;
                    productHolder.itemLayout.setTag(productHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // Products plus header rows plus the footer. Example: 10 products with offset 3 give
            // 14 rows, and an empty list gives offset + 1 rows, so search_v1.1 still shows its
            // sections.
            if (products != null && products.size() > 0) {
                return products.size() + 1 + preloadOffset;
            }
            return preloadOffset + 1;
        }

        /**
         * Fixed header positions, consulted only for search_v1.1.
         */
        public boolean isKeywordsPosition(int position) {
            return position == 0;
        }

        public boolean isCategoriesPosition(int position) {
            return position == 1;
        }

        public boolean isTitlePosition(int position) {
            return position == 2;
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            int position;
            View itemLayout;
            TextView priceView;
            TextView originalPriceView;
            LinearLayout ratingLayout;
            LinearLayout labelsLayout;
            Button addToCartButton;
            TextView productTitleView;
            ImageView productImage;
            RelativeLayout shopTheLookLayout;
            RelativeLayout promoBannerLayout;
            TextView shopTheLookButton;
            ImageView promoBannerImage;
            ImageView shopTheLookImage;
            DotProgressBar promoBannerProgress;
            DotProgressBar shopTheLookProgress;
            LinearLayout productLayout;
            LinearLayout topLeftLayout;
            LinearLayout topRightLayout;
            LinearLayout bottomLeftLayout;
            LinearLayout bottomRightLayout;
            DotProgressBar imageProgress;
            TextView outOfStockView;
            LinearLayout actionsLayout;
            ImageView shareIcon;
            ImageView videoPlayIcon;
            TextView discountView;
            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitle;
            DotProgressBar stickerProgress;
            TextView reviewCountView;
            RatingBar ratingBar;

            /**
             * Views are looked up by layout. List cards hide their add-to-cart button and use
             * their own title and image ids. Grid cards add banner and shop-the-look views, and
             * layout 2 also has corner slots and alignment. Views missing from a layout stay null.
             */
            public ProductViewHolder(View itemLayout, int width, int height) {
                super(itemLayout);
                this.itemLayout = itemLayout;
                priceView = (TextView) itemLayout.findViewById(R.id.txt_price_discounted);
                originalPriceView = (TextView) itemLayout.findViewById(R.id.txt_price_mrp);
                ratingLayout = (LinearLayout) itemLayout.findViewById(R.id.product_review_ratingbar_LinearLayout);
                labelsLayout = (LinearLayout) itemLayout.findViewById(R.id.layout_addtional_lable);
                if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                    addToCartButton = (Button) itemLayout.findViewById(R.id.btn_add_to_cart);
                    addToCartButton.setVisibility(View.GONE);
                    productTitleView = (TextView) itemLayout.findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) itemLayout.findViewById(R.id.imgView_product_image);
                } else {
                    productTitleView = (TextView) itemLayout.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) itemLayout.findViewById(R.id.imageview_product);
                    shopTheLookLayout = (RelativeLayout) itemLayout.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    promoBannerLayout = (RelativeLayout) itemLayout.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookButton = (TextView) itemLayout.findViewById(R.id.btn_shopthelook);
                    promoBannerImage = (ImageView) itemLayout.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = (ImageView) itemLayout.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerProgress = (DotProgressBar) itemLayout.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) itemLayout.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    productLayout = (LinearLayout) itemLayout.findViewById(R.id.product_grid_item_LinearLayout);
                    if (gridLayoutId.equals("2")) {
                        topLeftLayout = (LinearLayout) itemLayout.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightLayout = (LinearLayout) itemLayout.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftLayout = (LinearLayout) itemLayout.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightLayout = (LinearLayout) itemLayout.findViewById(R.id.product_action_bottom_right_linearLayout);
                        FlowLayout priceFlowLayout = (FlowLayout) itemLayout.findViewById(R.id.flow_layout_price);
                        // Non-center alignment moves the title, price and labels to the start
                        // edge.
                        if (!contentAlignment.equals("center")) {
                            LinearLayout titleLayout = (LinearLayout) itemLayout.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLayout = (LinearLayout) itemLayout.findViewById(R.id.linear_layout_price);
                            titleLayout.setGravity(Gravity.START);
                            priceLayout.setGravity(Gravity.START);
                            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            priceFlowLayout.setGravity(Gravity.START);
                            FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) originalPriceView.getLayoutParams();
                            originalPriceView.setLayoutParams(layoutParams);
                            if (labelsLayout != null) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                labelsLayout.setLayoutParams(params);
                                labelsLayout.setGravity(Gravity.START);
                            }
                        } else {
                            priceFlowLayout.setGravity(Gravity.CENTER);
                        }
                        CardView cardView = (CardView) itemLayout.findViewById(R.id.product_grid_item_cardview);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins((int) getResources().getDimension(R.dimen.top_margin_1),
                                (int) getResources().getDimension(R.dimen.top_margin_1),
                                (int) getResources().getDimension(R.dimen.top_margin_1),
                                (int) getResources().getDimension(R.dimen.top_margin_1));
                        cardView.setLayoutParams(params);
                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    // A fixed height also sizes the tile image and loader, and makes the banner
                    // taller by fixed dimensions.
                    if (height != -1) {
                        shopTheLookImage.getLayoutParams().height = height;
                        shopTheLookProgress.getLayoutParams().height = height;
                        promoBannerImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_80) + height;
                        promoBannerLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                    }
                }
                // A fixed width sets both product image dimensions; -1 leaves the inflated size.
                if (width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                }
                imageProgress = (DotProgressBar) itemLayout.findViewById(R.id.product_grid_item_image_progressBar);
                outOfStockView = (TextView) itemLayout.findViewById(R.id.out_of_stock);
                actionsLayout = (LinearLayout) itemLayout.findViewById(R.id.product_action_linearLayout);
                shareIcon = (ImageView) itemLayout.findViewById(R.id.imageview_share_icon);
                videoPlayIcon = (ImageView) itemLayout.findViewById(R.id.imageView_video_play);
                discountView = (TextView) itemLayout.findViewById(R.id.txt_discount_percent);
                ShareHelper.prepare(activity, productImage, imageProgress);
                stickerLayout = (LinearLayout) itemLayout.findViewById(R.id.layout_sticker);
                stickerImage = (ImageView) itemLayout.findViewById(R.id.pdp_image_sticker);
                stickerTitle = (TextView) itemLayout.findViewById(R.id.txt_sticker_title);
                stickerProgress = (DotProgressBar) itemLayout.findViewById(R.id.progressbar_pdp_image_sticker);
                reviewCountView = (TextView) itemLayout.findViewById(R.id.product_review_TextView);
                ratingBar = (RatingBar) itemLayout.findViewById(R.id.product_review_ratingbar);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Handles the replies of the requests sent with {@link #sendRequest(int, Bundle)}
     */
    private class SearchResponseHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Dispatches by what: 4 init, 9 cart, 10 wishlist and 12 sort types. Any other code
            // goes to the default Handler handling.
            switch (message.what) {
                case 4:
                    try {
                        handleInitResponse(message);
                    } catch (Exception ignored) {
                    }
                    break;
                case 9:
                    handleCartResponse(message);
                    break;
                case 10:
                    handleWishlistResponse(message);
                    break;
                case 12:
                    handleSortTypes(message);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }
}
