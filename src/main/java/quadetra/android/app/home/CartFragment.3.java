package quadetra.android.app.home;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.MyApplication;
import quadetra.android.app.R;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.adapters.ProductAdapter;
import quadetra.android.app.helpers.AppConfig;
import quadetra.android.app.helpers.CartRepository;

import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.ResponseListener;
import privaza.android.baselib.listeners.TaskListener;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.Constants;
import privaza.android.baselib.utils.ErrorReporter;

public class CartFragment extends BaseFragment2 implements ResponseListener {
    private CartRepository cartRepository;
    TextView messageView;

    boolean isLoading;

    private RecyclerView recyclerView   = null;
    private LayoutInflater inflater     = null;
    private RelativeLayout loadingLayout;
    AnalyticsTracker analyticsTracker;

    private DotProgressBar _progressBar;


    private LinearLayout cartContainer;
    private LinearLayout defaultContainer;
    private LinearLayout aboveItemsIntegrationContainer;

    float totalAmount       ;
    float touchStartX   ;
    BroadcastReceiver cartReceiver;

    private AppConfig cartHelper2   ;

    private ArrayList<IntegrationsModel> integrations2;

    private ArrayList<IntegrationsModel> bottomIntegrations;
    float paymentAmount;



    private boolean isFragmentVisible                   ;
    private LinearLayout integrationsContainer          ;
    private HashMap<String, String> orderAttributes     ;
    private ArrayList<IntegrationsModel> integrations   ;
    private ArrayList<String> appliedCodes              ;
    private HashMap<String, Boolean> integrationLoadStatus;
    private Button checkoutButton                       ;


    class CartItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Integer itemPosition = (Integer) view.getTag();

            if (itemPosition != null && itemPosition >= 0) {
                CartDialog dialog = new CartDialog(CartFragment.this, itemPosition);
                dialog.show();
            }
        }
    }

    private void handleLoginResult(android.os.Message msg) {
        try {
            Bundle b = msg.getData();

            b.getBoolean("REQUEST_STATUS");
            if (b.containsKey("TAG")
                    && b.getString("TAG")
                    .equalsIgnoreCase(getString(quadetra.android.app.R.string.is_user_loged_in))) {
                boolean isUserLogedIn = b.getBoolean(getString(quadetra.android.app.R.string.is_user_loged_in));

                if (isUserLogedIn) {


                    if (networkChecker.isConnected()) {

                        _progressBar.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);


                    } else {
                        showMessage(getString(quadetra.android.app.R.string.check_internet));
                    }


                } else {


                    if (!MyApplication.getInstance().shouldSkipLogin(requireActivity())) {

                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        loginIntent.putExtra("payment_amount", paymentAmount);
                        loginIntent.putExtra(getString(quadetra.android.app.R.string.tag_analytics_macro_source_screen),
                                getString(quadetra.android.app.R.string.tag_source_screen_place_order));


                        startActivityForResult(loginIntent, 303);
                        getActivity().overridePendingTransition(quadetra.android.app.R.anim.shopify_right_in,
                                quadetra.android.app.R.anim.shopify_left_out);
                    }




                }

            }

        } catch (Exception e) {
            new ErrorReporter(getActivity(), e,
                    Constants.ERROR_CATEGORY,
                    Constants.ERROR_SUBCATEGORY, getClass().getSimpleName()).execute();
        }


    }

    private void handleCouponResult(android.os.Message msg) {
        String tag;
        try {
            if (isAdded()) {

                Bundle b = msg.getData();

                boolean connectionSucceeded = b.getBoolean("REQUEST_STATUS");
                b.getBoolean("remove_coupon_code");

                if (b.containsKey("TAG")) {

                    tag = b.getString("TAG");
                    if (tag
                            .equalsIgnoreCase(getString(quadetra.android.app.R.string.coupon))) {


                        _progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);


                        if (!connectionSucceeded) {


                            showMessage(b.getString(getString(quadetra.android.app.R.string.message)));

                        }

                    } else if (tag
                            .equalsIgnoreCase(getString(quadetra.android.app.R.string.tag_details))) {


                    }

                }


            } else {

                _progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);

            }
            ensureSavedBundle();


        } catch (Exception e) {
            new ErrorReporter(getActivity(), e,
                    Constants.ERROR_CATEGORY,
                    Constants.ERROR_SUBCATEGORY, getClass().getSimpleName()).execute();
        }

    }

    private void handleOrderDetailsResult(android.os.Message msg) {
        if (isAdded()) {
            try {

                Bundle b = msg.getData();
                boolean connectionSucceeded = b.getBoolean("REQUEST_STATUS");
                recyclerView.setVisibility(View.VISIBLE);
                if (connectionSucceeded && b.containsKey(getString(quadetra.android.app.R.string.cart_order_details))) {
                    b.getBoolean(getString(quadetra.android.app.R.string.cart_order_details));
                    openListPage();


                }

            } catch (Exception e) {
                new ErrorReporter(getActivity(), e,
                        Constants.ERROR_CATEGORY,
                        Constants.ERROR_SUBCATEGORY, getClass().getSimpleName()).execute();
            }
        }
    }

    public void buildIntegrationForms() {
        integrationsContainer.removeAllViews();
        try {
            for(int i = 0; i < integrations2.size(); i++) {
                final IntegrationsModel integration = integrations2.get(i);
                String type = integration.getType();
                View view = null;
                switch (type) {
                    case "note":
                        view = inflater.inflate(R.layout.ui_material_midtext, null);
                        final EditText mNoteMidTextEditText = (EditText) view.findViewById(R.id.ui_Material_midText_EditText);
                        final TextInputLayout mNoteMidTextInputLayout = (TextInputLayout) view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        mNoteMidTextEditText.setHint(integration.getLabel());
                        mNoteMidTextEditText.setText(integration.getValue());

                        mNoteMidTextEditText.addTextChangedListener(new TextWatcher() {
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (!TextUtils.isEmpty(mNoteMidTextInputLayout.getError())) {
                                    mNoteMidTextInputLayout.setErrorEnabled(false);
                                    mNoteMidTextInputLayout.setError(null);
                                }
                                integration.setValue(s.toString());
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void afterTextChanged(Editable s) {
                            }
                        });

                        // Let the focused field scroll itself instead of its scrolling parent
                        mNoteMidTextEditText.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent motionEvent) {
                                if (mNoteMidTextEditText.hasFocus()) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                                        case MotionEvent.ACTION_SCROLL:
                                            v.getParent().requestDisallowInterceptTouchEvent(false);
                                            return true;
                                    }
                                }
                                return false;
                            }
                        });
                        break;

                    case "text":
                        view = new TextView(activity);
                        LinearLayout.LayoutParams layoutParamsMidText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParamsMidText.setMargins((int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10));
                        view.setLayoutParams(layoutParamsMidText);

                        ((TextView) view).setText(Html.fromHtml(integration.getLabel()));


                        final int lines = (Integer) integration.getDetailsObject();
                        if(lines > 0) {
                            applyExpandableText(((TextView) view), lines, getString(R.string.view_more), integration.getLabel(), lines);
                        }

                        break;
                    case "checkbox":
                        view = inflater.inflate(R.layout.ui_checkbox, null);

                        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.ui_checkbox);
                        final TextView checkBoxTextView = (TextView) view.findViewById(R.id.ui_checkbox_textView);
                        final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.ui_checkbox_relative);
                        checkBoxTextView.setText(Html.fromHtml(integration.getLabel()));


                        checkBoxTextView.setMovementMethod(LinkMovementMethod.getInstance());

                        if (!TextUtils.isEmpty(integration.getValue())) {
                            checkBox.setChecked(true);
                        }

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                if (isChecked) {

                                    if (!TextUtils.isEmpty(integration.getDefault_values())) {
                                        integration.setValue(integration.getDefault_values());
                                        orderAttributes.put(integration.getId(), integration.getDefault_values());
                                    } else {


                                        if (orderAttributes.containsKey(integration.getId())) {
                                            orderAttributes.remove(integration.getId());
                                        }
                                        integration.setValue("DO_NOT_TRACK");

                                    }


                                } else {

                                    if (orderAttributes.containsKey(integration.getId())) {
                                        orderAttributes.remove(integration.getId());
                                    }

                                    integration.setValue("");

                                }
                            }
                        });


                        checkBoxTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkBox.setChecked(!checkBox.isChecked());
                            }
                        });
                        break;

                    case "local_delivery":
                        view = buildLocalDeliveryView(integration);
                        break;
                } if (view != null) {
                    view.setTag(integration);
                    integrationsContainer.addView(view);
                }
            }
        } catch (Exception e) {
            String string = e.getMessage();
        }

    }

    public void buildWebViewIntegrations() {
        try {
            if (!isFragmentVisible && bottomIntegrations != null && bottomIntegrations.size() > 0) {
                defaultContainer.removeAllViews();
                cartContainer.removeAllViews();
                aboveItemsIntegrationContainer.removeAllViews();
                isFragmentVisible = true;
                for (int i = 0; i < bottomIntegrations.size(); i++) {
                    final IntegrationsModel integration = bottomIntegrations.get(i);

                    View view = null;
                    String type = integration.getType();
                    switch (type) {
                        case "webview":
                            view = inflater.inflate(R.layout.webview_integrations, null);

                            final DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.webview_1_progressBar);
                            final WebView integrationWebView = view.findViewById(R.id.webview_1_webview);
                            progressBar.setVisibility(View.GONE);
                            integrationWebView.setWebViewClient(new WebViewClient());
                            integrationWebView.getSettings().setJavaScriptEnabled(true);
                            integrationWebView.getSettings().setDomStorageEnabled(true);
                            integrationWebView.addJavascriptInterface(new CartJsBridge(getContext()), "AndroidBridge");
                            // Cached page content is stored per integration id and version
                            final String key = "cart_webviews";
                            final String integrationId = !TextUtils.isEmpty(integration.getIntegration_id()) ? integration.getIntegration_id() : "";
                            final String version = !TextUtils.isEmpty(integration.getVersion()) ? integration.getVersion() : "";
                            final String webViewData = !TextUtils.isEmpty(integration.getIntegration_id()) ? preferences.getString(key + "" + integrationId + version, "") : "";
                            final String url = integration.getValue();
                            if (TextUtils.isEmpty(webViewData)) {
                                integrationWebView.loadUrl(url);
                            } else {
                                integrationWebView.loadDataWithBaseURL(url, webViewData, "text/html; charset=UTF-8", null, null);
                            }

                            final ArrayList<ObserverModel> observerModels = integration.getObserverModelArrayList();
                            JSONObject jsonObject = new JSONObject();

                            integration.setDetailsObject(view);
                            if (observerModels != null && observerModels.size() > 0 && !integrations.contains(integration)) {

                                integrations.add(integration);
                            }
                            if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) &&
                                    appliedCodes.contains(integration.getIntegration_id())) {
                                checkoutButton.setVisibility(View.GONE);
                                integrationLoadStatus.put(integration.getIntegration_id(), false);
                            }
                            integrationWebView.setWebViewClient(new WebViewClient() {

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return false;
                                }

                                @Override
                                public void onPageFinished(WebView view, final String url) {


                                    integrationWebView.setVisibility(View.VISIBLE);


                                    sendEvent("onload");
                                    if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) &&
                                            appliedCodes.contains(integration.getIntegration_id())) {
                                        integrationLoadStatus.put(integration.getIntegration_id(), true);
                                        updateCheckoutButton();
                                    }
                                }
                            });
                            integrationWebView.setWebChromeClient(new WebChromeClient());

                            break;
                    }
                    if (view != null) {
                        if (integration.getPosition().equalsIgnoreCase("above_total_view")) {
                            view.setTag(integration);
                            cartContainer.setVisibility(View.VISIBLE);
                            cartContainer.addView(view);
                        } else if (integration.getPosition().equalsIgnoreCase("above_line_items")) {
                            view.setTag(integration);
                            aboveItemsIntegrationContainer.setVisibility(View.VISIBLE);
                            aboveItemsIntegrationContainer.addView(view);
                        } else {
                            view.setTag(integration);
                            defaultContainer.setVisibility(View.VISIBLE);
                            defaultContainer.addView(view);
                        }
                    }
                }
            }
        } catch (Exception e) {
            String string = e.getMessage();
        }

    }

    private void loadProducts(ArrayList<ProductModel> cartProducts, ProductAdapter productsAdapter) {
        cartHelper2.fetchProducts(activity.getApplicationContext(), cartProducts, "",null ,true, true, new TaskListener() {

            @Override
            public void onTaskCompleted(Object response) {
                if (productsAdapter != null) {
                    productsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object response) {

            }
        });
    }

}
