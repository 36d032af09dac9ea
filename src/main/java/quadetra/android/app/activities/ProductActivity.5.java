package quadetra.android.app.activities;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shopify.buy3.Storefront;

import io.a.h_2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.listeners.BundleListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;

public class ProductActivity extends BaseActivity implements BundleListener {

    public static ProductActivity instance;
    private LinearLayout headerLayout = null;
    private LinearLayout footerLayout = null;
    private DotProgressBar progressBar, footerProgressBar;
    TextView titleView = null, subtitleView = null;
    private RecyclerView productRecyclerView;
    AlertDialog alertDialog = null;
    FilterClickListener detailsHandler = null;
    private String title;
    private int selectedIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<MetaFieldModel> metaFields;
    private ArrayList<SortItems> sortItems = null;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ProductAdapter productAdapter = null;
    private String searchTag = "", sortBy = "";
    private Button retryButton;
    private RelativeLayout emptyLayout, buttonsLayout;
    private TextView emptyMessage;
    private boolean isLoading = false, isFiltered, productsEnd = false;
    private LinearLayout bottomBar, bottomIndicator, topIndicator, footerContainer;
    public AppConfig appPreferences;
    private boolean filterApplied = false;
    private ImageView sortIcon;
    private ImageView filterIcon;
    private View buttonsDivider;
    private IntegrationsModel integrations2;
    private String layoutVersion = "version_1";
    private BottomSheetDialog sortSheet;

    public static ProductActivity getInstance() {
        return instance;
    }

    private void requestProducts(CategoryModel model, String cursor) {
        // Requests one page of six products for the category, starting after the cursor. Results
        // are delivered through handleResponse, and the subscription is added to
        // compositeDisposable so it can be disposed with the activity.
        ecommerce.privaza.shopify.service.products.ProductListService.getInstance()
                .getProducts(getApplicationContext(), model.getCategory_id(), model.getHandle(), sortBy, integrations2, cursor,
                        getString(R.string.source_screen_search), 6).a(io.a.a.b.a_2.a())
                .b(io.a.i.a_2.b()).c(new h_2() {
            @Override
            public void onNext(Object o) {
                handleResponse((ConfigModel) o);
            }

            @Override
            public void onSubscribe(io.a.b.b_2 disposable) {
                compositeDisposable.a(disposable);
            }

            // The response carries a JSONObject in object2 with the status flags and an ArrayList
            // of products in object1. A cast failure or a missing REQUEST_STATUS key is swallowed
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
                                // products_end is kept only when the key is present. Otherwise the
                                // value from the previous page stays, so paging continues or stops
                                // as it did before.
                                productsEnd = responseJson.getBoolean("products_end");
                            }
                            if (response.object1 != null) {
                                list = (ArrayList) response.object1;
                            }
                            String tag = "";
                            if (responseJson.has("TAG")) {
                                tag = responseJson.getString("TAG");
                            }
                            // Metafields are fetched only when identifiers are configured. The
                            // fetch runs alongside showProducts, so the adapter is refreshed again
                            // when it completes, after the first batch has already been drawn.
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                appPreferences.fetchMetafields(getApplicationContext(), list,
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
                            // response, or any parsing exception shows nothing and leaves the
                            // progress bar as it was.
                            showProducts(true, title, list, productsEnd, tag);
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onComplete() {
            }

            // Errors are dropped, so isLoading is never reset on this path.
            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Appends a page of results and decides whether to show the list, keep paging, or show an
     * empty or error state. Pages accumulate in this.products, so the field must not be null when
     * a non-empty page arrives.
     */
    private void showProducts(boolean rStatus, String description, ArrayList<ProductModel> products, boolean productsEnd, String tag) {
        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);

        String message = description;
        try {
            // isLoading is cleared before anything else so a later scroll can trigger another
            // fetch, even if an exception is thrown below.
            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (rStatus) {
                this.productsEnd = productsEnd;
                this.searchTag = tag;

                if (!TextUtils.isEmpty(message)) {
                    showSubtitle(Html.fromHtml(message));
                }

                if (products != null && products.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    this.products.addAll(products);
                    refreshProductList(false);
                    if (productsEnd) {
                        emptyMessage.setVisibility(View.GONE);
                    }
                } else if (this.products != null && this.products.size() >= 1) {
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
        // Runs even when an exception was reported above, so visibility always reflects the final
        // state.
        updateListVisibility();

    }

    private void showMetaFields(LinearLayout container, JSONObject jsonObject) {
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        View metaFieldsView = appPreferences.createMetaFieldView(this, jsonObject, metaFields);
        container.addView(metaFieldsView);

    }

    /**
     * Shows the first matching product sticker from the JSON array stored under
     * product_image_sticker. A sticker needs "show" set to true and a non-empty "conditions" array
     * that evaluates true for the variant. When no variant is given, the product's first variant
     * is used, which throws if the variant list is empty. That exception, like any malformed JSON,
     * is swallowed by the outer catch.
     */
    public void applyStickers(LinearLayout stickerContainer, ImageView stickerImage, TextView osStbickerText, Variant variant, ProductModel productItem, ImageView productImage, DotProgressBar stickerProgressBar) {
        try {

            String prodStickers = AppPreferences.getString("product_image_sticker", "");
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
                                    if (variantItem == null) {
                                        variantItem = productItem.getVariantList().get(0);
                                    }
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1 = variantItem;
                                    configModel.object2 = productItem;
                                    boolean conditionMet = appPreferences.checkConditions(conditions, configModel);
                                    if (conditionMet) {
                                        stickerContainer.setVisibility(View.VISIBLE);
                                        osStbickerText.setVisibility(View.GONE);
                                        stickerContainer.bringToFront();
                                        // check for type
                                        if (stickerObj.has("type")) {

                                            String type = stickerObj.getString("type");
                                            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {

                                                String url = stickerObj.getString("url");
                                                if (!TextUtils.isEmpty(url)) {

                                                    stickerProgressBar.setVisibility(View.VISIBLE);

                                                    // The progress bar stays visible until the image
                                                    // load succeeds or fails.
                                                    ImageLoader.getInstance(getApplicationContext())
                                                            .a(url)
                                                            .a(stickerImage, new com.f.b.e_2() {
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
                                            ShareHelper.Companion.setStickerPosition(stickerContainer, position, productImage);

                                        }

                                        //set dimen
                                        if (stickerObj.has("image_layout")) {
                                            try {
                                                JSONObject layout = stickerObj.getJSONObject("image_layout");

                                                // Both sticker dimensions scale from the product
                                                // image width, not its height. For example, a width
                                                // of 300 px with height_multiplier 0.2 gives a 60 px
                                                // high sticker. A width of MATCH_PARENT (-1) or
                                                // WRAP_CONTENT (-2) yields a negative or tiny size.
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
                                        // A later sticker whose conditions fail hides the
                                        // container even if an earlier one had shown it.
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
     * Sizes the sort/filter bar and places it at the top or bottom from the stored position
     * setting, which defaults to bottom. The footer is offset by the bar height so the bar does
     * not cover it.
     */
    public void applyPositionLayout() {


        int bottomMargin = (int) getResources().getDimension(R.dimen.top_margin_60);
        int deviderWith = (int) getResources().getDimension(R.dimen.top_margin_1);


        // In version_1 the bar is 45 dp instead of 60 dp, and the divider is set to 1 dp wide and
        // the full bar height.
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


            // This replaces the bar's layout params. The position rules below are then added to
            // this new object, which is why they must run after it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.height = bottomMargin;
            bottomBar.setLayoutParams(params);

            buttonsDivider.setBackgroundColor(getResources().getColor(R.color.underline_grey));
            headerLayout.setBackgroundColor(getResources().getColor(R.color.white));
            footerLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }

        String position = AppPreferences.getString("position", "bottom");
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


                // When the bar is on top, the empty layout is placed below the bar
                // (R.id.bottomLayout), otherwise the bar would overlap it. Positions other than
                // "top" and "bottom" change nothing.
                RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                param2.addRule(RelativeLayout.BELOW, R.id.bottomLayout);

                emptyLayout.setLayoutParams(param2);


                break;

        }
    }

    /**
     * Shows the indicator for the configured bar position. Any value other than "top" or "bottom"
     * leaves both indicators as they are.
     */
    public void showPositionViews() {
        String position = AppPreferences.getString("position", "bottom");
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
     * Fetches metafields with the boolean set to false. reloadProductMetafields differs only by
     * passing true.
     */
    public void loadProductMetafields(ArrayList<ProductModel> list) {
        appPreferences.fetchMetafields(getApplicationContext(), list, compositeDisposable, isFiltered, false, metafieldIdentifiers, new OnTaskCompleteListener() {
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

    private void loadProductDetails(ArrayList<ProductModel> list) {
        appPreferences.fetchProductInfo(this, list, "", compositeDisposable, true, true, new OnTaskCompleteListener() {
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

    public void reloadProductMetafields(ArrayList<ProductModel> list) {
        appPreferences.fetchMetafields(getApplicationContext(), list, compositeDisposable, isFiltered, true, metafieldIdentifiers, new OnTaskCompleteListener() {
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
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_text, null);
            SortViewHolder viewHolder = new SortViewHolder(itemView);
            return viewHolder;
        }

        public void bindSortItem(SortViewHolder holder, int position) {

            holder.label.setText(items.get(position));


            // The check icon is only ever set visible here. A recycled holder keeps the icon from
            // a previous binding unless the layout hides it by default.
            if (selectedIndex != -1 && selectedIndex == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
            }

            // The position captured by this listener is the bind-time index, and it is used
            // directly to index sortItems. The items list and sortItems must therefore stay in the
            // same order and length.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (connectivityChecker.isConnected()) {

                            // oldSortBy comes from the item's id, while sortBy comes from its
                            // sort_by value. A second tap clears the sort only when those two
                            // match ignoring case.
                            String oldSortBy = "";
                            if (selectedIndex != -1) {
                                oldSortBy = sortItems.get(selectedIndex).getId().toString();
                                selectedIndex = position;
                            } else {
                                selectedIndex = position;
                            }

                            sortBy = sortItems.get(selectedIndex).getSort_by();
                            if (!TextUtils.isEmpty(oldSortBy) && oldSortBy.equalsIgnoreCase(sortBy)) {
                                sortBy = "";
                                selectedIndex = -1;
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            productRecyclerView.setVisibility(View.GONE);
                            footerProgressBar.setVisibility(View.GONE);
                            // The list is reset before fetching so the new sort order does not
                            // append to products loaded under the old order.
                            resetProductList();
                            fetchProducts();


                            if (!TextUtils.isEmpty(sortBy)) {
                                // This message is shown only when a sort is active, since a
                                // toggled-off selection leaves sortBy empty and selectedIndex at
                                // -1.
                                showMessage(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedIndex).getName());
                            }

                            trackSortAction(items.get(position).toString());
                            if (sortSheet != null && sortSheet.isShowing()) {
                                sortSheet.dismiss();
                            }

                        } else {
                            showMessage(getString(R.string.internet_unavailble));
                        }
                        // Runs after both the online and offline branches so the sort button style
                        // matches the current selection.
                        updateSortStyle();

                    } catch (Exception ignored) {
                    }
                }
            });


        }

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

}
