package quadetra.android.app.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.interfaces.ServiceRequestSender;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

/**
 * Product listing screen with sort and filter options.
 * Extends {@link BaseActivity}
 */
public class ProductActivity extends BaseActivity implements ServiceRequestSender {

    private RecyclerView productRecyclerView;
    private ArrayList<SortItems> sortItems =null;
    private ArrayList<FilterModel> filters;
    private boolean isLoading = false;
    private String pageNumber = "";
    private boolean isFilterApplied = false;
    private boolean hasHeader ;
    private HashMap<Integer, JSONObject> extraItemsMap ;
    private ArrayList<ProductModel> products=null;
    private DotProgressBar progressBar,footerProgressBar;
    private TextView emptyMessage;
    private ImageView filterIcon,sortIcon;
    private String categoryId = "";
    private RelativeLayout emptyLayout;
    TextView titleView=null;
    TextView subtitleView=null;
    HeaderClickListener filterClickListener =null;
    AlertDialog alertDialog=null;
    FilterClickListener detailsHandler=null;
    private int selectedIndex=-1;
    private ProductAdapter productAdapter = null;
    private CategoryModel category ;
    private String title;
    private String sortBy = "";
    private boolean filterApplied=false;
    public AppConfig appPreferences;

    private Messenger serviceMessenger;
    private LayoutModel layoutModel;
    private String filterType = "";
    private long lastUpdateTime=0;
    String sourcePage="";
    private String layoutVersion="version_1";

    /**
     * Reloads configuration and settings whenever the registered broadcast arrives.
     */
    BroadcastReceiver refreshReceiver=new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            loadConfig();
            refreshSettings();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AnalyticsLogger.log("PLPg-onActivityResult-requestCode-"+requestCode);
        if (requestCode == 101){

            if(data!=null){
                if(data.hasExtra("sort_order")){

                    sortBy= data.getStringExtra("sort_order");
                }
                if(data.hasExtra(getString(R.string.list))){
                    filters = data.getParcelableArrayListExtra(getString(R.string.list));
                    if(filters!=null && filters.size()>0){
                        // A filter list counts as applied only if at least one filter has a
                        // selected value. A non-empty list with nothing selected leaves
                        // filterApplied false.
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
                    // Any returned filter list, even an empty one, restarts the listing from an
                    // empty product list. The footer and empty-state views are hidden while the
                    // new first page loads.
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

        // Request code 201 triggers a fresh request of type 10 with the list tag. Its reply is
        // handled in onListResponse.
        if(requestCode ==201){
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.list));
            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            sendMessage(10, bundle);
        }
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Dispatches service replies by message code: 9 cart status, 10 list, 12 config, 59
            // LIMESPOT data, 33 products, 34 product settings. Codes must match those passed to
            // sendMessage.
            switch (msg.what) {
                case 9:

                    handleStatusMessage(msg);

                    break;

                case 10:

                    onListResponse(msg);

                    break;

                case 12:

                    onConfigResponse(msg);

                    break;
                case 59:

                    onLimespotResponse(msg);

                    break;
                case 33:

                    onProductsResponse(msg);

                    break;

                case 34:
                    onProductSettingsResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * version_1 layouts mark an active sort by colour; version_2 layouts mark it by a bold title.
     * Any other layoutVersion changes nothing.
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
     * Same scheme as the sort styling, driven by filterApplied and applied to the subtitle and
     * filter icon.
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
        // Redraws the existing rows on return, without refetching.
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        AnalyticsLogger.log("PLPg-onResume");
        // Starts the time-on-screen clock that onPause reads. It is only set when the LIMESPOT
        // config is enabled, matching the check in onPause.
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
            // Seconds spent on the screen, wrapped modulo 60, so only the 0–59 part of the elapsed
            // time is kept. For example, 75 s gives 15 and 62 s gives 2. The event is sent only
            // when this remainder is above 5.
            long logTime = (time-lastUpdateTime) / 1000 % 60;
            if(logTime>5) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", categoryId);
                bundle.putString("CollectionTimeSpend", String.valueOf(logTime));
                if(TextUtils.isEmpty(sourcePage)){
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                }else{
                    bundle.putString("SOURCE PAGE",sourcePage);
                }

                // Adds the source only for a layout of type "limespot" with non-empty extra
                // details.
                if(layoutModel!=null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                    bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                }
                bundle.putString("ACTIVTY_LOG", "CollectionTimeSpend");
                sendMessage(59, bundle);
            }
        }
    }




    private void trackPageView(){
        try {

            JSONObject eventProperty = new JSONObject();
            String feature =  getString(R.string.tag_analytics_productlisting);
            eventProperty.put(getString(R.string.tag_analytics_feature_name), feature);
            eventProperty.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String,Object> optionalDetails= new HashMap<>();
            optionalDetails.put(getString(R.string.tag_analytics_macro_platform),getString(R.string.tag_analytics_macro_value_platform));

            AnalyticsTracker.trackScreenEvent(optionalDetails,eventProperty);
        }catch (Exception e){
            new ErrorReportTask(this, e, AppConfigHolder.appSettings.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void showSortDialog(){
        ArrayList<String> names = new ArrayList<String>();
        // Dialog labels are built in sortItems order, so a dialog position equals an index into
        // sortItems. Passing selectedIndex -1 shows no item pre-checked.
        for(int i=0;i<sortItems.size();i++ ) names.add(sortItems.get(i).getName());
        final CharSequence[] items =  names.toArray(new CharSequence[names.size()]);

        AlertDialog.Builder sortDialogBuilder;
        // API 21 and above use the Material light alert theme; older devices use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= 21) {
            sortDialogBuilder= new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        }else
        {
            sortDialogBuilder = new AlertDialog.Builder(this);
        }
        sortDialogBuilder.setTitle(getString(R.string.sort));
        sortDialogBuilder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int itemPosition) {
                AnalyticsLogger.log("PLPg-createSortOptionDialog-setSingleChoiceItems-itemPosition-"+itemPosition);
                if(connectivityChecker.isConnected()) {
                    String sortedOption="";
                    // Remember the previously chosen sort id before overwriting selectedIndex. If
                    // nothing was chosen yet (-1), sortedOption stays empty and the toggle-off
                    // check below cannot fire.
                    if(selectedIndex!=-1){
                        sortedOption = sortItems.get(selectedIndex).getId().toString();
                        selectedIndex=itemPosition;
                    }else{
                        selectedIndex=itemPosition;
                    }
                    // sortBy always takes the tapped item's value first. The check below may then
                    // clear it back to "" with selectedIndex -1.
                    sortBy = sortItems.get(selectedIndex).getSort_by();
                    // choosing the already selected option clears the sort
                    if (!TextUtils.isEmpty(sortedOption) && sortedOption.equalsIgnoreCase(sortBy)) {
                        sortBy="";
                        selectedIndex=-1;
                    }

                    progressBar.setVisibility(View.VISIBLE);
                    productRecyclerView.setVisibility(View.GONE);
                    footerProgressBar.setVisibility(View.GONE);
                    resetProductList();
                    fetchProducts();
                    if(!TextUtils.isEmpty(sortBy))
                        showMessage(getString(R.string.sort_select_message)+"  "+sortItems.get(selectedIndex).getName());

                    // Tracks the tapped label even when the tap cleared the sort.
                    trackSortAction(items[itemPosition].toString());
                }else{
                    showMessage(getString(R.string.internet_unavailble));
                }
                // The dialog is closed whether or not the device was online. The sort/filter
                // styling is then refreshed from selectedIndex.
                alertDialog.dismiss();
                updateSortStyle();
            }
        });

        alertDialog = sortDialogBuilder.create();
        // The window exists only after create(), so the animation is set between create() and
        // show().
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.sortDialogAnimation;
        alertDialog.show();
    }

    /**
     * Clears the list state before a new fetch. The scroll listener is reset so paging restarts,
     * products are emptied and the page number is blanked, then the adapter is notified. Any
     * exception here is ignored, so a failed reset still lets the following fetch run.
     */
    private void resetProductList() {
        try {
            if(productRecyclerView!=null){
                productRecyclerView.f();
            }

            scrollListener.reset();
            products.clear();
            pageNumber="";
            if(productAdapter!=null){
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
     * A title extra, when present, replaces the current title. The title is then applied even if
     * no extra came.
     */
    private void handleSearchIntent(Intent i) {
        try {
            if (i.hasExtra(getString(R.string.title))) {
                title = i.getStringExtra(getString(R.string.title));
            }
            setToolbarTitle(title);
            // The product list from the search intent replaces the current list. If it is null or
            // empty, the screen closes with the back transition instead of showing an empty list.
            products = (ArrayList<ProductModel>) i.getExtras().getParcelable(getResources().getString(R.string.product_list));
            if (products != null && products.size() > 0) {

                refreshProductList(false);

                // Always true here because of the enclosing check, so the else branch is not
                // reached.
                if (products.size() > 0) {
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

    /**
     * Requests are sent only once the service is bound, because sendMessage goes through
     * serviceMessenger.
     */
    @Override
    protected void onServiceBound(ComponentName className, IBinder serviceBinder) {
        Intent i;
        i = getIntent();
        if (Intent.ACTION_SEARCH.equals(i.getAction())) {
            handleSearchIntent(i);
        } else {
            categoryId = i.getStringExtra("ID");
            if (i.hasExtra(getString(R.string.categorymodel))) {
                category = i.getParcelableExtra(getString(R.string.categorymodel));
                // When the category carries an id, its handle is cleared so only the id identifies
                // it.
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


            // The title may contain HTML markup, so it is rendered through Html.fromHtml; an empty
            // title blanks the toolbar title.
            if(!TextUtils.isEmpty(title))
            {
                setHtmlTitle(Html.fromHtml(title));
            }
            else
                setTitle("");

            if (i.hasExtra("TAG")) {
                filterType = i.getStringExtra("TAG");
            }

            progressBar.setVisibility(View.VISIBLE);

            // A "LIMESPOT" tag loads products from the layout model passed in the intent (request
            // 59). Otherwise, product settings (34) and config (12) are requested.
            if (filterType.equals("LIMESPOT")) {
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
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.product));
                sendMessage(34, bundle);
                loadConfig();
                Bundle data = new Bundle();
                sendMessage(12, data);
            }


            // Logs a collection view event on open. It carries the same ID, source page and source
            // fields as the time-spent event sent from onPause.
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
        AnalyticsTracker.trackScreenName(getString(R.string.tag_analytics_plp), this);
    }

    /**
     * isLoading is set before the load starts and cleared here only when offline. The main
     * progress bar is shown only when no products are displayed yet, so later pages rely on the
     * footer bar.
     */
    private void fetchProducts() {
        try {

            if (connectivityChecker.isConnected()) {
                AnalyticsLogger.log("PLPg-callProductList-popular_products_page_number-"+pageNumber);
                isLoading = true;
                if (products == null || products.size() <= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                loadProductList();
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
        sendMessage(what, data, serviceMessenger);
    }

    private void handleStatusMessage(Message msg) {
        try {

            Bundle bundle = msg.getData();
            handleRequestResult(bundle);
        } catch (Exception e) {

        }
    }

    private void handleRequestResult(Bundle bundle) {
        try {

            // A missing REQUEST_STATUS reads as false, so the cart count is not refreshed.
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey("TAG")) {
                String tag = bundle.getString("TAG");
                // Stays -1 when no position was sent. In that case the adapter is not redrawn
                // after a cart change.
                int productPosition=-1;

                // The service reports a position in the product list. It is shifted to an adapter
                // row: +1 when a header row sits on top, then +1 more if an extra (non-product)
                // item occupies that shifted row. For example, 3 with a header becomes 4, and
                // becomes 5 if extraItemsMap has key 4. Only one extra item is skipped this way.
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

                // Tags are compared case-insensitively against the add, update and delete string
                // resources. For add, the service message is shown whatever the status; for
                // update, only on failure.
                if (tag.equalsIgnoreCase(getString(R.string.add))) {
                    if (requestStatus) {
                        updateCartCount();
                        if(productPosition!=-1){
                            productAdapter.notifyDataSetChanged();
                        }
                    }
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


}
