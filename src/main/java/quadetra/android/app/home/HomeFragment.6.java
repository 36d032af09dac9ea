package quadetra.android.app.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.shopify.buy3.Storefront;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import ecommerce.plobalapps.shopify.data.limespot.LimespotFetcher;
import io.a.h_2;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.RoundedTransformation;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

/**
 * Home screen fragment that binds layout sections (tab banners, staggered banners, product
 * carousels) and fills them from async requests whose replies arrive through the messenger's
 * handler.
 */
public class HomeFragment extends BaseFragment2 {
    public ArrayList<LayoutModel> layoutModels;
    private AppConfig appConfig;
    boolean isRefreshing2 = false;
    private String logTag = "HomPgNew-";
    /**
     * Keyed by String.valueOf(layout position); the response handlers look holders up with that
     * key, so a missing entry makes them fail with a NullPointerException that is swallowed or
     * reported.
     */
    private LinkedHashMap<String, BannerAdapter.CollectionProductHolder> bannerAdapters;
    private View emptyView;
    public boolean hasNewUpdates = false;
    public boolean hasBanners = false;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * Advances only when the failing section's position equals the current value, so it counts
     * failures at the front of the list in order; a failure further down leaves it unchanged.
     */
    private int nextFailedPosition = 0;
    private ProgressDialog progressDialog = null;

    // Limespot layouts waiting for the Limespot configuration to be fetched
    private List<LayoutModel> pendingLayouts2 = new ArrayList<>();
    int scrollPosition = 0;
    private com.kcode.autoscrollviewpager.view.b_2.a_2 bannerClickListener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int position, BannerModel banner) {
            handleBannerClick(getString(R.string.tag_type_banner), banner, position);
        }
    };
    /**
     * Replies to sendRequest2 come back here by msg.what code: 59 for Limespot layout products, 55
     * for collection products, 9 and 10 for Limespot success and error. Any other code goes to
     * Handler's default handling.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 59:
                    handleLayoutProductsResponse(msg);
                    break;

                case 55:
                    handleProductListResponse(msg);
                    break;

                case 9:
                    handleLimespotResponse(msg);
                    break;

                case 10:
                    handleLimespotError(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }



    /**
     * Builds a tab strip of child layouts above one auto-scrolling pager. Choosing a tab swaps the
     * pager's adapter to that child's banners. The pager's view tag holds the selected tab index,
     * which both the tab clicks and the page listener read.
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
            tabBannerItemViewPager.getLayoutParams().height = PriceFormatter.getScreenWidth();
            final ImageView tabBannerItemStartImageView = (ImageView) view.findViewById(R.id.tab_banner_item_start_imageView);
            final ImageView tabBannerItemEndImageView = (ImageView) view.findViewById(R.id.tab_banner_item_end_imageView);
            tabBannerItemStartImageView.bringToFront();
            tabBannerItemEndImageView.bringToFront();
            tabBannerTitleTextView.setText(model.getName());
            // Tabs share the screen width equally, minus one margin each. For example, a 1080 px
            // screen with 4 children and a 24 px margin gives 1080/4 - 24 = 246 px maximum text
            // width. With no children this divides by zero, and the outer catch reports it.
            int viewWidth = (int) ((int) (PriceFormatter.getScreenWidth() / childModels.size()) - getResources().getDimension(R.dimen.top_margin_12));
            for (int i = 0; i < childModels.size(); i++) {
                final LayoutModel childModel = childModels.get(i);
                View view2 = getLayoutInflater().inflate(R.layout.text_title, null);
                RelativeLayout textTitleRelativeLaout = (RelativeLayout) view2.findViewById(R.id.text_title_RelativeLayout);
                TextView textTextView = (TextView) view2.findViewById(R.id.text_title_textView);
                textTextView.setMaxWidth(viewWidth);
                final TextView selector = (TextView) view2.findViewById(R.id.text_title_selector_textView);
                textTextView.setText(childModel.getName());
                // The tab index stored here is copied onto the pager when the tab is chosen, and
                // later used to find and hide the previous tab's selector.
                view2.setTag(i);
                final AutoScrollViewPager tempTabBannerItemViewPager = tabBannerItemViewPager;
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.kcode.autoscrollviewpager.view.b_2 mAdapter = new com.kcode.autoscrollviewpager.view.b_2(activity, childModel, bannerClickListener) {
                            @Override
                            public void a(ImageView itemView, int position, BannerModel banner) { }
                        };
                        // Hides the underline of the tab selected before; a failure here is
                        // ignored so the new tab still gets selected.
                        try {
                            if (tempTabBannerItemViewPager.getTag() != null) {
                                int selectedPosition = (int) tempTabBannerItemViewPager.getTag();
                                if (selectedPosition < tabBannerItemTitleLinearLayout.getChildCount()) {
                                    TextView selector = (TextView) tabBannerItemTitleLinearLayout.getChildAt(selectedPosition).findViewById(R.id.text_title_selector_textView);
                                    selector.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception exception) {}
                        tempTabBannerItemViewPager.a(mAdapter, 0);
                        selector.setVisibility(View.VISIBLE);
                        mAdapter.a();
                        tempTabBannerItemViewPager.setTag(v.getTag());
                        // Assumes the child has at least one banner; an empty list throws out of
                        // the click handler.
                        tabBannerSelectedTextView.setText(childModel.getList().get(0).getBanner_name());
                    }
                });
                // The first tab is selected on bind, so the pager never starts empty. The back
                // arrow starts dimmed and disabled because page 0 has nothing before it.
                if (i == 0) {
                    com.kcode.autoscrollviewpager.view.b_2 mAdapter = new com.kcode.autoscrollviewpager.view.b_2(activity, childModel, bannerClickListener) {
                        @Override
                        public void a(ImageView itemView, int position, BannerModel banner) { }
                    };
                    tabBannerItemViewPager.a(mAdapter, 0);
                    selector.setVisibility(View.VISIBLE);
                    mAdapter.a();
                    tabBannerItemViewPager.setTag(view2.getTag());
                    tabBannerItemStartImageView.setAlpha(0.3f);
                    tabBannerItemStartImageView.setEnabled(false);
                    tabBannerSelectedTextView.setText(childModel.getList().get(0).getBanner_name());
                }
                tabBannerItemTitleLinearLayout.addView(view2);
            }
            tabBannerItemViewPager.getViewPager().addOnPageChangeListener(new com.viewpagerindicator.a_2() {
                @Override
                public void onPageScrolled(int i, float v, int i2) { }

                @Override
                public void onPageSelected(int i) {
                    try {
                        int selectedPosition;
                        if (tabBannerItemViewPager.getTag() != null) {
                            selectedPosition = (int) tabBannerItemViewPager.getTag();
                            // Guards against a stored tab index left over from a larger set of
                            // children.
                            if (selectedPosition < childModels.size()) {
                                LayoutModel selectedModel = childModels.get(selectedPosition);
                                if (i == 0) {
                                    tabBannerItemStartImageView.setAlpha(0.3f);
                                    tabBannerItemStartImageView.setEnabled(false);
                                } else {
                                    tabBannerItemStartImageView.setAlpha(1F);
                                    tabBannerItemStartImageView.setEnabled(true);
                                }
                                // Page indexes can go past the banner count, so they are reduced
                                // modulo the layout's limit. For example, page 7 with a limit of 3
                                // shows banner 1. A limit of 0 throws, and the catch leaves the
                                // title unchanged.
                                int tempPosition = i % (selectedModel.getLimit());
                                tabBannerSelectedTextView.setText(selectedModel.getList().get(tempPosition).getBanner_name());
                            }
                        }
                    } catch (Exception exception) {}
                }

                @Override
                public void onPageScrollStateChanged(int i) { }
            });
            // The arrows move one page in either direction with animation; the page listener then
            // updates the title and the back-arrow state.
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

    private void bindStaggeredClick(ImageView imageView, final BannerModel model, final int position) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBannerClick(getString(R.string.tag_type_staggered), model, position);
            }
        });
    }

    /**
     * Requests products for a layout by product ids (code 56). The request is sent when the layout
     * has cache disabled, or when no API request has been sent for it yet. Both flags are set
     * before sending so repeated binds don't send again.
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
            // Metafield identifiers are sent only when some exist, as a JSON array of one-key
            // objects.
            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                bundle.putString("metafields", metafieldsToJson(metafieldIdentifiers).toString());
            }
            sendRequest2(56, bundle);
            DebugLogger.log(logTag, "sendProductsIdsRequest : " + layoutModel.getId());
        }
    }

    /**
     * Same send-once rule as requestProductsByIds, for collection products (code 55); the reply is
     * handled by handleProductListResponse.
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
     * Sends the Limespot request at once while the cached Limespot configuration holds an API key
     * and has not expired. Otherwise the layout is queued, and one shared configuration fetch runs
     * no matter how many layouts are waiting.
     */
    private void queueLimespotRequest(LayoutModel layoutModel) {
        if (AppConfigHolder.LimespotConfig.enabled) {
            boolean fetchLimespotData = true;
            long curTime = System.currentTimeMillis();
            long limespotExpireTime = preferences.getLong("LIMESPOTEXPIRE_DATE", 0L);
            if (!TextUtils.isEmpty(AppConfigHolder.LimespotConfig.apiKey) && curTime < limespotExpireTime) {
                fetchLimespotData = false;
                sendLimespotRequest(layoutModel);
            }
            if (fetchLimespotData) {
                pendingLayouts2.add(layoutModel);
                // fetchInProgress is static, so only one fetch runs per process. It is cleared on
                // error so a later layout can try again, but the layouts already queued stay
                // pending until the next successful fetch.
                if (!AppConfigHolder.LimespotConfig.fetchInProgress) {
                    AppConfigHolder.LimespotConfig.fetchInProgress = true;
                    (new LimespotFetcher(activity.getApplicationContext())).fetch()
                            .a(io.a.a.b.a_2.a())
                            .b(io.a.i.a_2.c())
                            .a(new h_2() {
                                @Override
                                public void onSubscribe(io.a.b.b_2 d) {}

                                @Override
                                public void onNext(Object o) {
                                    Bundle response = (Bundle) o;
                                    onResult(response);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    AppConfigHolder.LimespotConfig.fetchInProgress = false;
                                }

                                @Override
                                public void onComplete() { }

                                public void onResult(Bundle data) {
                                    // If the fragment is no longer attached, the flag and the
                                    // queue are left unchanged.
                                    if (isAdded()) {
                                        AppConfigHolder.LimespotConfig.fetchInProgress = false;
                                        for (int i = 0; i < pendingLayouts2.size(); i++) {
                                            LayoutModel layoutModel = pendingLayouts2.get(i);
                                            sendLimespotRequest(layoutModel);
                                        }
                                        pendingLayouts2.clear();
                                        Intent intent = new Intent("limespot_apicall_broadcast");
                                        // Tells other listeners that the Limespot configuration is
                                        // now available.
                                        androidx.i.a.a_2.a(activity).a(intent);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Same send-once rule as the other requests. The layout's extra details, when present, go
     * under the type key, which handleLayoutProductsResponse reads back to pick the section kind.
     * The request uses code 59.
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
            sendRequest2(59, bundle);
        }
    }

    /**
     * Each identifier becomes a JSON object mapping its namespace to its key, for example
     * {"ns":"key"}.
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
     * Pairs options by index, so the product is expected to have at least as many options as the
     * variant. For example, Size/Color with M/Red gives "\nSize : M\nColor : Red". Returns "" when
     * either list is null or empty.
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
     * Variants are shown by default. "hide" always hides them. "hide_single_variant" hides them
     * when there are fewer than 2 variants or no list. "hide_listed_options" hides them only when
     * every product option name is in option_list, and a product with no options counts as all
     * listed. Any error in the configuration keeps the default.
     */
    private boolean shouldShowVariants(ProductModel product) {
        boolean showVariants = true;
        if (AppConfigHolder.variantConfig != null) {
            try {
                String variantDisplayType = AppConfigHolder.variantConfig.getString("variant_options_display_type");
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

                    case "hide_listed_options":
                        if (!AppConfigHolder.variantConfig.isNull("option_list")) {
                            JSONArray optionList = AppConfigHolder.variantConfig.getJSONArray("option_list");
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
     * Loads the image at the item size with rounded corners. On failure it tries once more without
     * resizing, then falls back to the no-image icon. Placeholder type "1" skips the gray
     * background.
     */
    private void loadProductImage(final com.f.b.t imageRequest, final ImageView imageView,
                                  final DotProgressBar progressBar, final ImageInfo imageInfo,
                                  final String placeholderType) {
        if (imageInfo != null) {
            final int itemSize = (int) activity.getResources().getDimension(R.dimen.home_page_item_height);
            imageRequest.a(imageInfo.getSrc())
                    .a(itemSize, itemSize)
                    .a(new RoundedTransformation(activity.getApplicationContext(), itemSize, itemSize))
                    .c()
                    .a(imageView, new com.f.b.e_2() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // Skips the retry when the fragment is detached, because activity
                            // resources and getResources() would no longer be usable.
                            if (isAdded()) {
                                // Retry without resizing before falling back to the placeholder
                                imageRequest.a(imageInfo.getSrc())
                                        .a(new RoundedTransformation(activity.getApplicationContext(), itemSize, itemSize))
                                        .a(imageView, new com.f.b.e_2() {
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
        super.onDestroyView();
    }

    /**
     * Unregisters both local broadcast receivers; a failure here, such as a receiver that was
     * never registered, must not stop super.onDestroy().
     */
    @Override
    public void onDestroy() {
        try {
            AnalyticsLogger.logEvent(logTag + "onDestroy");
            androidx.i.a.a_2.a(activity).a(initUpdateReceiver);
            androidx.i.a.a_2.a(activity).a(apiCallReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    //endregion


    //region Handle Responses

    private void handleLayoutProductsResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean requestSuccess = data.getBoolean("REQUEST_STATUS");
            String tag = data.getString(getString(R.string.type));
            // Only these Limespot section kinds are handled; other tags fall through, but
            // cacheIfAllEmpty still runs.
            switch (tag) {
                case "NewArrival":
                case "YouMayLike":
                case "Popular":
                    final LayoutModel model = data.getParcelable("layout_model");
                    final BannerAdapter.CollectionProductHolder holder =
                            bannerAdapters.get(String.valueOf(model.getPosition()));
                    if (requestSuccess) {
                        AnalyticsLogger.logEvent(logTag + "_handleProductResponse");
                        DebugLogger.log(logTag, "Name : " + model.getName());
                        DebugLogger.log(logTag, "Size : " + model.getProductModel().size());
                        holder.adapter.setLayoutModel(model);
                        holder.adapter.notifyDataSetChanged();
                        // Metafields are loaded for the received products after the list is shown,
                        // and the list refreshes again when that finishes.
                        if (model.getProductModel() != null && model.getProductModel().size() > 0) {
                            holder.progressBar.setVisibility(View.GONE);
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                appConfig.loadProducts(activity.getApplicationContext(), model.getProductModel(), null, true, false, metafieldIdentifiers, new OnTaskCompleteListener() {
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
                            // An empty result hides the section in the same way as a failed
                            // request.
                            if (model.getPosition() == nextFailedPosition) {
                                nextFailedPosition++;
                            }
                            holder.contentLayout.setVisibility(View.GONE);
                        }
                        // On success, only the in-flight flag is cleared, so the send-once rule
                        // stops a refetch. On failure, both flags are cleared so the section can
                        // be requested again.
                        model.setIs_request_sent(false);
                    } else {
                        model.setIs_request_sent(false);
                        model.setIs_api_request_sent(false);
                        if (model.getPosition() == nextFailedPosition) {
                            nextFailedPosition++;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                    break;
            }
            cacheIfAllEmpty(true);
        } catch (Exception e) {
        }
    }

    private void handleProductListResponse(Message msg) {
        DebugLogger.log(logTag, "_handleProductResponse");
        // Replies that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            try {
                Bundle data = msg.getData();
                final LayoutModel model = data.getParcelable("layout_model");
                final BannerAdapter.CollectionProductHolder holder = bannerAdapters.get(String.valueOf(model.getPosition()));
                boolean requestSuccess = data.getBoolean("REQUEST_STATUS");
                DebugLogger.log(logTag, "didReceiveProductList : " + requestSuccess);
                if (requestSuccess) {
                    AnalyticsLogger.logEvent(logTag + "_handleProductResponse");
                    DebugLogger.log(logTag, "Name : " + model.getName());
                    DebugLogger.log(logTag, "Size : " + model.getProductModel().size());
                    holder.adapter.setLayoutModel(model);
                    holder.adapter.notifyDataSetChanged();
                    if (model.getProductModel() != null && model.getProductModel().size() > 0) {
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        if (model.getPosition() == nextFailedPosition) {
                            nextFailedPosition++;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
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

    //endregion

}
