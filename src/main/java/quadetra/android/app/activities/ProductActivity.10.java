package quadetra.android.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.helpers.AnalyticsLogger;
import quadetra.android.app.helpers.AppConfig;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import privaza.android.baselib.listeners.ResultCallback;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

public class ProductActivity extends BaseActivity implements ResultCallback {

    private CategoryModel category;
    TextView titleView = null;
    TextView subtitleView = null;
    AlertDialog alertDialog = null;
    private LayoutInflater inflater;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private ArrayList<FilterModel> filters;
    private String searchText = "";
    private String sortBy = "";
    private IntegrationsModel integrations;
    private BottomSheetDialog sortSheet;
    public AppConfig appPreferences;

    // Dispatches incoming messages by their "what" code
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The codes route results back to this screen: 9 and 10 toggle progress, 12 delivers
            // products, 33 filters, 34 sort options and 59 settings; any other code goes to the
            // default Handler handling.
            switch (msg.what) {
                case 9:
                    onShowProgress(msg);
                    break;
                case 10:
                    onHideProgress(msg);
                    break;
                case 12:
                    onProductsResponse(msg);
                    break;
                case 33:
                    onFilterResponse(msg);
                    break;
                case 34:
                    onSortResponse(msg);
                    break;
                case 59:
                    onSettingsResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    }

    private class FilterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsLogger.logEvent("PLPg-FilterOnClickListener-onClick");
            // Without a connection the filter screen is never opened; the user gets the
            // unavailable-internet message instead.
            if (connectivityChecker.isConnected()) {
                try {
                    if (filters == null)
                        filters = new ArrayList<FilterModel>();
                    try {
                        // The intent is always built here because the "filter_version" preference
                        // picks the screen: only the exact value "filter_v1.0" (any case) opens
                        // FilterActivity2; an empty or any other value falls through to
                        // FilterActivity3.
                        Intent filterIntent = null;

                        String version=sharedPreferences.getString("filter_version","");
                        if(!TextUtils.isEmpty(version) && version.equalsIgnoreCase("filter_v1.0")){
                            filterIntent = new Intent(v.getContext(), FilterActivity2.class);
                        }else{
                            filterIntent = new Intent(v.getContext(), FilterActivity3.class);
                        }

                        // The filters list is made non-null just above, so the filter screen
                        // always receives a list, empty on the first open.
                        filterIntent.putExtra(getString(R.string.list), filters);
                        if (null != integrations) {
                            filterIntent.putExtra(getString(R.string.integrations), integrations);
                        }
                        filterIntent.putExtra(getString(R.string.categorymodel), category);
                        filterIntent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                        // The current sort order is passed only once one is set, so an empty
                        // sortBy sends no "sort_order" extra at all.
                        if (!TextUtils.isEmpty(sortBy)) {
                            filterIntent.putExtra("sort_order", sortBy);
                        }
                        // Request code 101 is what the result for this filter screen comes back
                        // under; the result handling must check the same number.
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

    private class HeaderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsLogger.logEvent("PLPg-SortOnClickListener-onClick");
            // sortItems is dereferenced without a null check, so the header must not be clicked
            // before sort items have been assigned; with no sort items or no products the click
            // does nothing.
            if (sortItems.size() > 0 && products != null && products.size() > 0) {
                String version=sharedPreferences.getString("sorting_layout_id","");
                // Only a "sorting_layout_id" of "version_1" (any case) uses the dialog; an empty
                // or other value uses the bottom sheet below.
                if(!TextUtils.isEmpty(version) && version.equalsIgnoreCase("version_1")) {
                    showSortDialog();
                }else {
                    // A new sheet is built on every click, replacing the previous reference in
                    // sortSheet.
                    sortSheet = new BottomSheetDialog(ProductActivity.this);
                    sortSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
                    View view = inflater.inflate(R.layout.item_recyclerview_view, null);
                    RecyclerView optionListView = (RecyclerView) view.findViewById(R.id.option_listview);
                    sortSheet.setContentView(view);
                    // The sheet is expanded on show so every sort option is visible at once, not
                    // only the collapsed peek height.
                    sortSheet.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            BottomSheetDialog d = (BottomSheetDialog) dialog;
                            View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                            behavior.e(BottomSheetBehavior.STATE_EXPANDED);

                        }
                    });
                    // The adapter gets only the display names, in the same order as sortItems, so
                    // a position in the list maps back to the same index in sortItems.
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
