package quadetra.android.app.home;
import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.activities.BaseActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.helper.ConditionChecker;
import quadetra.android.app.helper.CrashLogger;
import quadetra.android.app.helper.DataHelper;
import quadetra.android.app.helper.ShareHelper;
import quadetra.android.app.vision.barcode.BarcodeCaptureActivity;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.util.AppConfigHolder;
import privaza.android.baselib.util.CacheManager;
import privaza.android.baselib.util.DebugLogger;
import privaza.android.baselib.util.ErrorReportConstants;
import privaza.android.baselib.util.ErrorReportTask;

/**
 * HomeFragment of application.
 */

public class HomeFragment extends BaseFragment2 {

    boolean isRefreshing2 = false;

    public ArrayList<LayoutModel> layoutModels;

    /**
     * Holders are keyed by adapter position as a string. Responses look them up with
     * String.valueOf of the "adapter_position" int.
     */
    private LinkedHashMap<String, BannerAdapter.CollectionProductHolder> bannerAdapters;

    private BannerAdapter adapter2;
    private RecyclerView recyclerView;
    private View emptyView;
    private String logTag = "HomPgNew-";
    private AlertDialog alertDialog;
    private JSONObject configJson;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private boolean isRequestPending = false;
    private CacheManager cacheManager;
    private boolean isRefreshing;
    private ConditionChecker adapter;
    private RelativeLayout searchBar;
    private DataHelper dataHelper;
    private TextView updatesAvailableText;
    public boolean hasNewUpdates = false;
    public boolean hasBanners = false;
    private ArrayList<LayoutModel> pendingLayouts;
    private ProgressDialog progressDialog = null;
    int scrollPosition = 0;

    //flag for process when user add or remove product from wishlist via product card or product-details-page
    private boolean isInitialized = false;

    private String appFeatureId;
    /**
     * Replies to requests sent with this messenger arrive on MessageHandler and are dispatched by
     * msg.what.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    private boolean directLaunch;

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Switch on message type to give it the correct request
            switch (msg.what) {

                // Unknown message codes fall through to the default Handler behaviour.
                case 59:
                    handleHomeWishlistResponse(msg);
                    break;

                case 55:
                    handleFeaturedProductResponse(msg);
                    break;
                case 9:
                    handleLimespotResponse(msg);
                    break;
                case 10:
                    handleWishlistResponse(msg);

                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    // clears the cached home arrangement when no layout has content to show
    private void cacheIfAllEmpty(boolean hasProductDetails){

        // Counts the layouts that have nothing to show. If every layout counts, the cached
        // arrangement is cleared and the error state is shown. An empty list gives count 0 == size
        // 0, so it also clears the cache.
        if(layoutModels!=null){
            int count = 0;
            int size = layoutModels.size();
            for(int i=0; i<size; i++){
                boolean countIt = false;
                LayoutModel model = layoutModels.get(i);
                // The dummy search bar carries no content of its own, so it always counts as
                // empty.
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
                    // With hasProductDetails false, which both callers pass, a layout with a
                    // positive limit never counts. Only search bars and zero-limit layouts can
                    // then trigger the clear. For example, a search bar, a banner with limit 0 and
                    // a shelf with limit 4 give count 2 of 3, so the cache is kept.
                    if(hasProductDetails){
                        if(model.getProductModel()!=null ||model.isIs_request_sent()){
                            // A layout whose request has already been sent is not treated as
                            // empty, since its products may still arrive.
                            if(model.getProductModel().size()==0 && !model.isIs_request_sent()){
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
            // The cache is cleared only when every single layout counted as empty.
            if(count==size){
                // The key is suffixed with appFeatureId, so each home feature keeps its own cached
                // arrangement. The empty value replaces what was stored.
                updateCache("caching", "home_arrangement"+appFeatureId, "");
                // Passing null keeps the current layoutModels and always takes the error branch.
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

        // A null argument leaves the previous list in place. An empty list replaces it but still
        // shows the error.
        if (arrayList != null) {
            layoutModels = arrayList;
        }

        if (arrayList != null && arrayList.size() > 0) {
            // The adapter reads layoutModels, so the field must be assigned before notifying.
            adapter2.notifyDataSetChanged();

            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            CrashLogger.log(logTag + "populateRecyclerView-arrayList-size-0");

            recyclerView.setVisibility(View.GONE);
            // Picks between the generic error and the connectivity hint.
            if (connectionDetector.isConnected()) {
                showError(getString(R.string.error_msg));
            } else {
                showError(getString(R.string.check_internet));
            }
        }
    }

    /**
     * A response with REQUEST_STATUS false is ignored without any message.
     */
    private void handleWishlistResponse(Message message) {
        try {
            final Bundle resultBundle = message.getData();
            boolean status = resultBundle.getBoolean("REQUEST_STATUS");

            if (status) {

                // While isInitialized is false a toast is shown. An ID other than -1 shows the
                // remove text, and -1 shows the adding text.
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
                // A position with no registered holder throws here. That exception is caught below
                // and reported.
                bannerAdapters.get(String.valueOf(adapterPosition)).adapter
                        .notifyItemChanged(productPosition);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            new ErrorReportTask(cartActivity, exception,
                    ErrorReportConstants.ERROR_TYPE,
                    ErrorReportConstants.ERROR_SOURCE,
                    getClass().getSimpleName())
                    .execute();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if(hasDataSourceApi()){
            populateRecyclerView(null);
        }else {
            adapter2.notifyDataSetChanged();
        }
    }


    /**
     * A banner request (ID 2) is dropped while isRequestPending is true. Other IDs are always
     * sent.
     */
    public void sendRequest2(int requestID, Bundle bundle) {

        if (requestID == 2) {
            if (isRequestPending) {
                return;
            }
        }

        // The request name is used only for the debug log.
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

        DebugLogger.debug(logTag, logText);

        // A detached fragment sends nothing. Replies go to the messenger above.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(requestID,
                    bundle, messenger);
        }
    }

    /**
     * Any exception escaping onRequestResult is swallowed here.
     */
    private void handleLimespotResponse(Message msg) {
        try {
            onRequestResult(msg.getData());
        } catch (Exception ignored) {

        }
    }

    /**
     * Dialogs are dismissed first, so they close even when the bundle has no TAG.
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
            if (!bundle.containsKey("TAG")) {
                return;
            }
            String tag = bundle.getString("TAG");
            // The TAG is compared with localized string resources, so the sender must use the same
            // resource values.
            if (tag.equalsIgnoreCase(getString(R.string.add))) {
                if (request_ststatus == true) {

                    // call refresh adapter
                    try{
                        // This inner try lets the message below still show if the refresh or the
                        // holder lookup fails.
                        dataHelper.refresh();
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
                if (request_ststatus == true) {

                    // call refresh adapter
                    dataHelper.refresh();
                    // Unlike the add branch, a failed lookup here reaches the outer catch. That
                    // calls onRequestFailed and reports the error.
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
                    dataHelper.refresh();
                    bannerAdapters.get(String.valueOf(bundle.getInt("adapter_position"))).adapter
                            .notifyItemChanged(bundle.getInt("product_position"));

                }
            }

        } catch (Exception e) {
            onRequestFailed();
            new ErrorReportTask(cartActivity, e,
                    ErrorReportConstants.ERROR_TYPE,
                    ErrorReportConstants.ERROR_SOURCE,
                    getClass().getSimpleName())
                    .execute();
        }


    }


    /**
     * With the barcode option on, the camera capture screen opens when the permission flag allows
     * it. Otherwise the search container opens.
     */
    private void openSearch() {

        boolean barcode = preferences.getBoolean(getString(R.string.barcode_scanner), false);

        String layoutName = preferences.getString(getString(R.string.integrations)+getString(R.string.search)+"layout_id","");


        if (barcode) {


            int permissionCheck = androidx.core.content.c_2.a(cartActivity,
                    Manifest.permission.CAMERA);

            // The stored flag is synced with the real runtime permission only once the flag
            // exists. Before that, the default of true launches the scanner.
            if (preferences.contains(getString(R.string.has_camera_permission))) {

                if (!preferences.getBoolean(getString(R.string.has_camera_permission), true) && permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    savePreference(getString(R.string.has_camera_permission), true);
                } else if (preferences.getBoolean(getString(R.string.has_camera_permission), true) && permissionCheck == PackageManager.PERMISSION_DENIED) {
                    savePreference(getString(R.string.has_camera_permission), false);
                }

            }


            boolean hasCameraPermission = preferences.getBoolean(getString(R.string.has_camera_permission), true);

            if (hasCameraPermission) {

                Intent i = new Intent(cartActivity, BarcodeCaptureActivity.class);
                i.putExtra("AutoFocus", true);
                i.putExtra("UseFlash", false);
                startActivity(i);
            } else {
                try {
                    // MainActivityContainer receives the container id and feature name as a JSON
                    // string extra.
                    JSONObject feature_details = new JSONObject();
                    feature_details.put("container_id", "CONTAINER_SEARCH");
                    feature_details.put("feature_name",
                            getString(R.string.search));
                    Intent i = new Intent(cartActivity, MainActivityContainer.class);
                    i.putExtra("feature_details", feature_details.toString());
                    startActivity(i);
                    cartActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception ignored) {

                }
                cartActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            }
        } else {

            try {
                    JSONObject feature_details = new JSONObject();
                    feature_details.put("container_id", "CONTAINER_SEARCH");
                    feature_details.put("feature_name",
                            getString(R.string.search));
                Intent i = new Intent(cartActivity, MainActivityContainer.class);
                i.putExtra("feature_details", feature_details.toString());
                startActivity(i);
                cartActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception ignored) {

            }
            cartActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }

    }


    private void loadShowVideoSetting() {

        isRefreshing = preferences.getBoolean(getString(R.string.show_video), false);


    }


    /**
     * Requests the "home_page" config and hands each emitted item to handleConfig.
     */
    private void fetchHomeConfig(JSONObject params) {

        new GetConfigHandler(cartActivity.getApplicationContext(), "home_page", params)
                .sendRequest()
                .a(io.a.a.b.a_2.a())
                .b(io.a.i.a_2.b())
                .a(new io.a.f.a_2() {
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
                            // The response can arrive after the fragment is detached, when its
                            // views and resources must not be touched.
                            if (!isAdded()) {
                                return;
                            }

                            JSONObject appFeatureJson;

                            // The toolbar title is set only when the fragment was not launched
                            // directly.
                            if (!directLaunch) {
                                //get config, title config,
                                appFeatureJson = utility.getFeature("24");
                                ((BaseActivity) cartActivity).setToolbarTitle(appFeatureJson.getString("feature_name"));
                            }

                            if (AppConfigHolder.config.getMenuThemeModel() !=
                                    null &&
                                    AppConfigHolder.config.getMenuThemeModel().isShow_search_on_top()) {
                                // The search bar is shown 200 ms later rather than at once.
                                searchBar.postDelayed(this::showSearchBar, 200);

                            } else {
                                searchBar.setVisibility(View.GONE);
                            }

                            JSONObject response = null;
                            // The instanceof check already rejects null.
                            if (configModel.object4 != null && configModel.object4 instanceof JSONObject) {
                                response = (JSONObject) configModel.object4;

                                // A missing or null tap_to_refresh keeps the previous hasBanners
                                // value.
                                if(!response.isNull("tap_to_refresh")){
                                    hasBanners = response.getBoolean("tap_to_refresh");
                                }

                            }

                            if (hasBanners) {
                                if(response != null) {
                                    if (!response.isNull("is_new_updates_available")) {
                                        hasNewUpdates = response.getBoolean("is_new_updates_available");

                                        // Newer layouts are held back in pendingLayouts while the
                                        // current ones stay on screen. The updates text is shown
                                        // further down.
                                        if (hasNewUpdates && configModel.object3 != null) {
                                            pendingLayouts = (ArrayList<LayoutModel>) configModel.object3;
                                        }
                                    }
                                }


                                // hasBanners only decides whether the update flags are read. Both
                                // branches populate the list the same way.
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


                            if (configModel.object2 != null) {
                                //reviews
                                try {
                                    JSONObject metaFieldData = (JSONObject) configModel.object2;

                                    // Without "reviews", configJson keeps any value from an
                                    // earlier response.
                                    if (!metaFieldData.isNull("reviews")) {
                                        configJson = metaFieldData.getJSONObject("reviews");
                                    }

                                    if (configJson != null) {
                                        ArrayList<JSONObject> configList = new ArrayList<>();
                                        configList.add(configJson);
                                        metafieldIdentifiers =
                                                ShareHelper.INSTANCE.getMetafieldIdentifiers(configList);
                                    }
                                } catch (Exception ignored) {

                                }
                            }

                            if(hasNewUpdates){
                                updatesAvailableText.setVisibility(View.VISIBLE);
                                updatesAvailableText.bringToFront();
                            }

                            // A null argument keeps layoutModels and takes the error branch of
                            // populateRecyclerView.
                            if(hasDataSourceApi()){
                                populateRecyclerView(null);
                            }



                        } catch (Exception ignored) {

                        }

                    }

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

                        // On error the search bar is also shown when the menu type is "7".
                        if ((AppConfigHolder.config.getMenuThemeModel() !=
                                null &&
                                AppConfigHolder.config.getMenuThemeModel().isShow_search_on_top()) ||
                                (!TextUtils.isEmpty(AppConfigHolder.config.getMenu_type()) &&
                                        AppConfigHolder.config.getMenu_type().equalsIgnoreCase("7"))) {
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

        // Only the first enabled sticker whose conditions match is applied, because of the break
        // below. A sticker is skipped without any visibility change if it lacks "show", has no or
        // empty conditions, or the variant is null.
        try {
            String stickerArrayString =
                    preferences.getString("product_image_sticker",
                            "");

            if (!TextUtils.isEmpty(stickerArrayString)) {
                final JSONArray stickerArray = new JSONArray(stickerArrayString);

                final int count = stickerArray.length();
                for (int i = 0; i < count; i++) {

                    //loop each stickers and find the first sticker for which conditions are true
                    JSONObject stickerObj = stickerArray.getJSONObject(i);
                    if (stickerObj.has("show")) {
                        boolean isEnabled = stickerObj.getBoolean("show");
                        if (isEnabled) {

                            if (!stickerObj.isNull("conditions")) {

                                Boolean shouldShow = null;
                                JSONArray conditionArray = stickerObj.getJSONArray("conditions");
                                if (conditionArray.length() > 0) {

                                    //if variant is not null then check for sticker condition match
                                    if (productVariant != null) {
                                        //sticker has conditions, now check for condition true or false
                                        ConfigModel configModel = new ConfigModel();
                                        configModel.object1 = productVariant;
                                        configModel.object2 = product;

                                        shouldShow = adapter.check(conditionArray,
                                                configModel);
                                        // shouldShow is unboxed here; the check result drives
                                        // visibility.
                                        if (shouldShow) {
                                            //that is condition is true, then show sticker
                                            rlImageStickerContainer.setVisibility(View.VISIBLE);
                                            // The text sticker is always hidden; only image
                                            // stickers are loaded.
                                            textSticker.setVisibility(View.GONE);

                                            rlImageStickerContainer.bringToFront();
                                            String stickerType = "";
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
                                                        // The progress bar stays visible until the load
                                                        // finishes. Both callbacks check isAdded, since the
                                                        // load may end after detach.
                                                        ImageLoader.with(cartActivity).a(url)
                                                                .a(imgSticker,
                                                                        new com.f.b.e_2() {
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
                                                try {
                                                    String position = stickerObj.getString("position");

                                                    ShareHelper.INSTANCE.setStickerPosition(rlImageStickerContainer,
                                                            position,
                                                            ivAddedToWishlist);
                                                } catch (Exception ignored) {

                                                }
                                            }

                                            try {
                                                if (stickerObj.has("image_layout")) {
                                                    JSONObject imageLayout =
                                                            stickerObj.getJSONObject("image_layout");

                                                    // Sticker sizes scale with the wishlist icon's
                                                    // layout width. For example, width 300 with
                                                    // width_multiplier 0.3 gives 90, and
                                                    // height_multiplier 0.5 gives 150.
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
                                                DebugLogger.error("error", e.getMessage());
                                            }


                                            // Stops at the first matching sticker.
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
     * Shows the banners as a two-column grid, capped at the layout limit. For example, 7 banners
     * with limit 4 keep the first 4. A limit of 0 adds no grid and leaves the existing views
     * untouched.
     */
    private void populateBannerGrid(BannerAdapter.BannerHolder2 holder, LayoutModel layout){
        try {
            ArrayList<BannerModel> bannerList = layout.getList();
            int size = bannerList.size();

            if (size > layout.getLimit()) {
                ArrayList<BannerModel> newList = new ArrayList<>();
                for (int i=0; i< layout.getLimit(); i++){
                    newList.add(bannerList.get(i));
                }
                bannerList = newList;
                size = bannerList.size();
            }

            if (size > 0) {
                // Old views are cleared first, so rebinding a recycled holder does not stack
                // grids.
                holder.collectionsLayout.removeAllViews();

                View viewRecyclerview = getLayoutInflater().inflate(R.layout.recyclerview, null);

                RecyclerView recyclerViewProduct = viewRecyclerview.findViewById(R.id.product_recyclerview);
                recyclerViewProduct.setLayoutManager(new PAGridLayoutManager(cartActivity, 2));
                recyclerViewProduct.setHasFixedSize(true);

                recyclerViewProduct.setAdapter(new BannerGridAdapter(layout));

                holder.collectionsLayout.addView(viewRecyclerview);

            }
        } catch (Exception exception) {
            // On any failure the whole section is hidden, and the error is reported.
            holder.collectionsLayout.setVisibility(View.GONE);
            new ErrorReportTask(cartActivity, exception,
                    ErrorReportConstants.ERROR_TYPE,
                    ErrorReportConstants.ERROR_SOURCE,
                    getClass().getSimpleName())
                    .execute();
        }
    }

}
