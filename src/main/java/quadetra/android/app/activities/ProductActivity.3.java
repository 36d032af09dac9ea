package quadetra.android.app.activities;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;

import com.f.b.e_2;
import com.f.b.t;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.core.utils.ConnectivityChecker;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.error.ErrorConstants;
import privaza.android.baselib.error.ErrorReportTask;
import privaza.android.baselib.listeners.RecyclerViewClickListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

public class ProductActivity extends BaseActivity implements RecyclerViewClickListener {

    TextView titleView = null;
    TextView subtitleView = null;

    Utility utility;

    HeaderClickListener filterClickListener = null;
    AlertDialog alertDialog = null;
    FilterClickListener detailsHandler = null;
    private int selectedIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private ProductAdapter productAdapter = null;
    private String title;
    private boolean hasHeader;
    private String tag = "";

    private boolean isLoading = false;
    private boolean productsEnd = false;
    private String sortBy = "";
    private boolean showOutOfStock = true;
    private boolean isTransparentBg = false;
    private boolean isSearchEnabled;

    private RecyclerView productRecyclerView;
    private CategoryModel category;
    private DotProgressBar progressBar;
    private View footerView;
    private DotProgressBar footerProgressBar;
    private LinearLayout footerContainer;
    private RelativeLayout emptyLayout;
    private TextView emptyTitle;
    private TextView emptyMessage2;
    private Button retryButton;
    private LinearLayout headerLayout = null;
    private LinearLayout footerLayout = null;
    private TextView emptyMessage;

    private boolean filterApplied = false;
    private boolean isFilterApplied = false;
    private ArrayList<FilterModel> filters;
    private int clickedPosition = -1;
    private int gridImageWidth;
    private int adInterval = -1;
    private JSONObject extraJson;
    private HashMap<Integer, JSONObject> extraItemsMap;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

    private boolean filterEnabled, isFiltered;

    /**
     * Button layout
     */
    private RelativeLayout buttonsLayout;
    /**
     * Bottom bar layout
     */
    private LinearLayout bottomBar;
    private int columnWidth;
    private View buttonsDivider;
    public AppConfig appPreferences;
    private IntegrationsModel integrations, integrations2;

    /**
     * Dispatches service responses to their handlers by message code
     */
    private class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 9:
                    onRequestResponse(message);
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
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * Handles one page of products. Each non-empty page is appended to products, so products holds
     * every page loaded so far. isLoading is cleared before any branch so that a later page
     * request can start.
     */
    private void onProductsResponse(Message msg) {

        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);

        try {
            Bundle data = msg.getData();

            boolean status = data.getBoolean("REQUEST_STATUS");

            // The out-of-stock flag is read on every response, even a failed one, and defaults to
            // true when the bundle lacks it.
            showOutOfStock = data.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);

            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (status) {
                ArrayList<ProductModel> dataList = data.getParcelableArrayList(getResources()
                        .getString(R.string.product_list));
                productsEnd = data.getBoolean("products_end");
                tag = data.getString("TAG");
                if (data.containsKey(getString(R.string.title))) {
                    title = data.getString(getString(R.string.title));
                    if (!TextUtils.isEmpty(title)) {
                        setTitleText(Html.fromHtml(title));
                    }
                }
                // Three cases. A non-empty page is appended and shown. An empty page after earlier
                // pages either ends the list or asks for the next page. An empty page with nothing
                // loaded either shows the empty message or asks again.
                if (dataList != null && dataList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    products.addAll(dataList);
                    refreshProductList(false);

                    if (productsEnd) {
                        emptyMessage.setVisibility(View.GONE);
                    }
                } else if (products != null && products.size() >= 1) {
                    if (productsEnd) {
                        emptyMessage.setVisibility(View.GONE);
                    } else {
                        // An empty page that is not the last triggers another fetch right away.
                        // This repeats until a page brings items or products_end becomes true.
                        fetchProducts();
                        footerProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (productsEnd) {
                        // The wording depends on filterApplied as it stood before this response.
                        // The filter flag from the same bundle is only read further down.
                        showEmptyMessage(filterApplied ? getString(R.string.no_prod_for_filter)
                                : getString(R.string.no_prod_for_category));
                        retryButton.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);

                    } else {
                        fetchProducts();
                        footerProgressBar.setVisibility(View.GONE);
                    }
                }
            } else {


                if (data.containsKey(getString(R.string.message))) {
                    final String msg1 = data.getString(getString(R.string.message));
                    // With products already on screen, a failure keeps the list and shows the
                    // end-of-list error below it. The empty or error layout is used only when
                    // nothing has loaded yet.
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

            // The filter flag is applied after the product handling, so updateFilterStyle sees the
            // state this response reports.
            if (data.containsKey(getString(R.string.filter))) {
                filterApplied = data.getBoolean(getString(R.string.filter));
                updateFilterStyle();
            }
        } catch (Exception e) {

            new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TAG,
                    ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }
        // This runs even when the try block threw, so the bottom views always match the current
        // products and flags.
        updateListVisibility();

    }

    private void onFilterResponse(Message msg) {
        try {
            AnalyticsLogger.log("PLPg-_handleFilterResponse");
            Bundle data = msg.getData();
            String tag1 = data.getString("TAG");
            // The list is stored only while no filter is applied, so the full filter list is not
            // replaced by a narrowed one. An empty list hides the filter footer.
            if (tag1.equalsIgnoreCase(getString(R.string.list)) && !filterApplied) {
                filters = data.getParcelableArrayList(getString(R.string.list));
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

    private void onSettingsResponse(Message msg) {

        try {
            Bundle data = msg.getData();

            boolean status = data.getBoolean("REQUEST_STATUS");
            if (status) {
                // Both flags keep their earlier values when the request failed or the bundle lacks
                // them.
                filterEnabled = data.getBoolean(getString(R.string.filter));
                isFiltered = data.getBoolean("show_default_variant_only");

            }

        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TAG,
                    ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }


    }

    /**
     * Turns the clicked product index into an adapter position. Each leading row adds one. For
     * example, clickedPosition 3 with a header and a promo item gives position 5.
     */
    private void onReviewResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (status) {
                int pos = clickedPosition;
                if (hasHeader) pos = pos + 1;
                // The promo item is counted as one leading row whenever the map has any entry.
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
     * Stores the sort options and marks the one matching the category's current order. It then
     * starts the first product fetch, so products load only after the sort options arrive.
     */
    private void onSortResponse(Message msg) {


        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (status) {
                sortItems = (ArrayList<SortItems>) data.getSerializable(getResources()
                        .getString(R.string.avail_soting_type_list));
                // selectedIndex is changed only on a match. With no match it keeps its previous
                // value, -1 at first.
                sortBy = getSortLabel(category.getSortOrder());
                if (!TextUtils.isEmpty(sortBy)) {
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

                // isLoading is set after fetchProducts so that a second sort response does not
                // start a duplicate load. When offline, the spinner is hidden and the internet
                // message shown instead.
                if (!isLoading && ConnectivityChecker.isConnected()) {
                    fetchProducts();

                    isLoading = true;

                } else {

                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));

                }

                updateSortStyle();
            } else {
                // A failed sort request hides the sort header completely.
                headerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

            new ErrorReportTask(this, e, ErrorConstants.ERROR_TAG,
                    ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Maps a store sort key to its display label by substring. Order matters: "price-desc" and
     * "created-desc" must be tested before their wider matches. For example, "created-desc" would
     * otherwise match "created" and get the ascending label. An unknown or empty key is returned
     * as the category's raw sort order.
     */
    private String getSortLabel(String sortOrder) {
        AnalyticsLogger.log("PLPg-getSortOrder-sortOrder-" + sortOrder);
        if (!TextUtils.isEmpty(sortOrder)) {
            if (sortOrder.contains("price-desc")) {
                return getString(R.string.price_desc);
            } else if (sortOrder.contains("price-asc")) {
                return getString(R.string.price_asc);
            } else if (sortOrder.contains("alpha-desc") || sortOrder.contains("title-descending")) {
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
        // This returns category.getSortOrder() rather than the argument. The two are the same only
        // when the caller passes that value, as onSortResponse does.
        return category.getSortOrder();
    }

    /**
     * Updates visibility of products based on results and loading states
     */
    private void updateListVisibility() {

        // The same zero-margin params are given to footerContainer in every branch that hides or
        // drops the bottom controls.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(

                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.bottomMargin = 0;
        if (products != null && products.size() > 0) {

            boolean isShow = true;

            // A short final list of fewer than 6 items, with no filter applied, needs no sort or
            // filter bar. For example, 5 products with products_end true hides the bar.
            if (productsEnd && products.size() < 6 && !filterApplied) {
                isShow = false;
            } else {
                boolean isSortShown;
                // The sort header needs both sort options and a connection. sortItems must already
                // be set here, which onSortResponse does before any fetch.
                if (sortItems.size() > 0 && ConnectivityChecker.isConnected()) {

                    /***to display normally*/
                    headerLayout.setVisibility(View.VISIBLE);
                    isSortShown = true;
                } else {
                    headerLayout.setVisibility(View.GONE);
                    isSortShown = false;
                }

                if (filterEnabled) {
                    buttonsDivider.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.VISIBLE);
                    // Offline, the bar is shown only if sorting is shown. Online with filtering
                    // enabled, it is always shown.
                    if (!ConnectivityChecker.isConnected()) {
                        isShow = isSortShown;
                    }
                } else {
                    buttonsDivider.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.GONE);

                    footerContainer.setLayoutParams(params);
                    isShow = isSortShown;

                }
            }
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

        // An applied filter always keeps the bottom bar visible, even when it returns no products,
        // so the user can change or clear the filter.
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
        if (products != null && products.size() > 0) {
            // Use the adapter created/set the first time if possible
            if (productAdapter != null && !isFilterApplied) {
                productAdapter.notifyDataSetChanged();
            } else {
                // Create the adapter the first time
                productAdapter = new ProductAdapter(footerView, this);
                productRecyclerView.setAdapter(productAdapter);
            }
            productRecyclerView.setVisibility(View.VISIBLE);
            if (this.isFilterApplied) {
                priceFormatter.setSubtitle(products.size() + " items");
            }

        } else {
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
        buttonsLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message)) {
            emptyMessage2.setText(message);
        }
    }

    /**
     * Loads a product image into an ImageView, retrying without resizing on failure
     */
    private void loadProductImage(final t picasso, final ImageView view, final DotProgressBar progress, final ImageInfo imageObject, final boolean skipBackground) {
        if (imageObject != null) {
            final int width = gridImageWidth;
            final int height = gridImageWidth;
            picasso.a(imageObject.getSrc()).a(width, height).a(new ResizeTransformation(ProductActivity.this, width, height))
                    .c().a(view, new e_2() {
                @Override
                public void onSuccess() {
                    if (progress != null) progress.setVisibility(View.GONE);
                }


                @Override
                public void onError() {
                    picasso.a(imageObject
                            .getSrc()).a(new ResizeTransformation(ProductActivity.this, width, height)).a(view, new e_2() {

                        @Override
                        public void onSuccess() {
                            // progress is not null-checked on this retry success path, unlike the
                            // other callbacks here.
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
            view.setImageResource(R.drawable.icon_product_no_image);
            if (progress != null) progress.setVisibility(View.GONE);
        }
    }

    /**
     * Like loadProductImage, but it uses columnWidth and first asks for a custom-sized URL built
     * from the original source. The retry falls back to getSrc(). This method always dereferences
     * progress, so callers must pass a non-null one.
     */
    private void loadCustomProductImage(final t picasso, final ImageView view, final DotProgressBar progress, final ImageInfo imageObject, final boolean skipBackground) {


        // An empty original source goes straight to the placeholder, even if getSrc() holds a URL.
        if (imageObject != null && !TextUtils.isEmpty(imageObject.getOriginalSrc())) {
            final int width = columnWidth;
            final int height = columnWidth;
            picasso.a(ImageQueryGenerator.INSTANCE.getCustomImageURL(getApplicationContext(), imageObject.getOriginalSrc(), width)).a(width, height).a(new ResizeTransformation(ProductActivity.this, width, height))
                    .c().a(view, new e_2() {
                @Override
                public void onSuccess() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {

                    picasso.a(imageObject
                            .getSrc()).a(new ResizeTransformation(ProductActivity.this, width, height)).a(view, new e_2() {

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
        String json = prefs.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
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
     * Reads cached settings first: ad interval, promo item and review identifiers. It then
     * subscribes to the product config and the integrations config, whose results arrive later and
     * set the filter, review and integration fields.
     */
    private void loadConfig() {
        isSearchEnabled = prefs.getBoolean(getString(R.string.show_video), false);

        String json = prefs.getString(getString(R.string.tag_analytics_plp) + "settings", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.has("grid")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("grid");
                    if (jsonObject1.has("after")) {
                        // adInterval stays -1 when the settings have no grid.after value.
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
        io.a.b.b_2 disposable = configHandler.sendRequest()
                .a(io.a.a.b.a_2.a())
                .b(io.a.i.a_2.b())
                .c(new io.a.f.a_2() {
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
                        // The out-of-stock flag from the stored setting overrides the value set
                        // from earlier product responses.
                        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));

                        if (configModel.object1 != null) {
                            try {
                                JSONObject jsonObject = (JSONObject) configModel.object1;
                                // If "filter" or "show_default_variant_only" is missing,
                                // getBoolean throws. The catch then skips the reviews block as
                                // well.
                                filterEnabled = jsonObject.getBoolean(getString(R.string.filter));
                                isFiltered = jsonObject.getBoolean("show_default_variant_only");

                                if (!jsonObject.isNull("reviews")) {
                                    extraJson = jsonObject.getJSONObject("reviews");
                                }

                                if (extraJson != null) {

                                    ArrayList<JSONObject> jsonObjects = new ArrayList<>();
                                    jsonObjects.add(extraJson);

                                    if (metafieldIdentifiers == null) {
                                        metafieldIdentifiers = new ArrayList<>();
                                    }
                                    // Review identifiers are appended, not replaced, and the
                                    // merged list is sorted again. A second config delivery adds
                                    // the same identifiers again.
                                    metafieldIdentifiers.addAll(ShareHelper.ImageLoader.fromJson(jsonObjects));
                                    metafieldIdentifiers = ShareHelper.ImageLoader.sortReviews(metafieldIdentifiers);
                                }
                            } catch (Exception e) {
                                // Malformed config is ignored
                            }
                        }
                    }
                });


        // Holding the subscription in disposables ties it to the activity's lifetime.
        disposables.a(disposable);

        //for pop up
        json = prefs.getString(getString(R.string.tag_analytics_plp) + "promo", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("data")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Only the first promo entry is read. An empty "data" array throws and is
                    // ignored by the catch.
                    JSONObject promoObject = jsonArray.getJSONObject(0);
                    if (promoObject.getBoolean("show")) {
                        extraItemsMap = new HashMap<>();
                        // The promo sits at index 1 when there is a header, so it comes right
                        // after the header row, and at index 0 otherwise. The map is rebuilt on
                        // each call, so it holds one promo at most.
                        extraItemsMap.put(hasHeader ? 1 : 0, promoObject);
                        if (metafieldIdentifiers == null) {
                            metafieldIdentifiers = new ArrayList<>();
                        }

                        ArrayList<JSONObject> objects = new ArrayList<>();
                        // A promo without an "api" object throws here, after extraItemsMap is
                        // already set. The promo is then kept, but its identifiers are not added.
                        JSONObject jsonObject1 = promoObject.getJSONObject("api");
                        objects.add(jsonObject1);
                        metafieldIdentifiers.addAll(ShareHelper.ImageLoader.fromJson(objects));
                        metafieldIdentifiers = ShareHelper.ImageLoader.sortReviews(metafieldIdentifiers);
                    }
                }
            } catch (Exception e) {
                // To handle config corrupts and continue flow
            }
        }

        GetConfigHandlerNew.INSTANCE.getPLPConfig(getApplicationContext())
                .a(io.a.a.b.a_2.a())
                .b(io.a.i.a_2.b())
                .a(new io.a.f.a_2() {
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
                            // Each integration field is set only when its object has the expected
                            // type. Otherwise the earlier value stays.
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
                });
    }


}
