package quadetra.android.app.home;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.shopify.buy3.Storefront;

import quadetra.android.app.R;
import quadetra.android.app.adapters.ProductAdapter;
import quadetra.android.app.helpers.AppConfig;
import quadetra.android.app.helpers.CartRepository;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.services.integrations.IntegrationRequest;
import ecommerce.plobalapps.shopify.services.limespot.LimespotCall;
import ecommerce.plobalapps.shopify.related.RelatedProducts;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppConfigHolder;

public class CartFragment extends BaseFragment2
        implements OnCartUpdateListener {

    TextView messageView;
    private Button checkoutButton;
    private LinearLayout cartContainer;
    private LinearLayout crossSellContainer;
    private JSONObject cartJson;
    private ArrayList<IntegrationsModel> crossSellItems;
    private HashMap<String, Boolean> integrationLoadStatus;
    private boolean bindAdapterOnLoad;

    private CartRepository cartRepository;
    private AppConfig cartHelper2;
    private HashMap<String, String> hooks;
    private ArrayList<IntegrationsModel> integrations2;
    private ArrayList<IntegrationsModel> integrations;

    private ArrayList<ShoppingCartItem> cartItems = null;
    private View rootView = null;
    private LayoutInflater inflater = null;
    float touchStartX;
    float paymentAmount;
    float totalAmount;
    AnalyticsTracker analyticsTracker;
    private HashMap<String, String> orderAttributes;
    private ArrayList<String> appliedCodes;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    boolean isRefreshing;
    private boolean isWebView;

    boolean isLoading;

    class CartItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            if (position != null) {
                if (position >= 0) {
                    new CartDialog(CartFragment.this, position).show();
                }
            }
        }
    }

    public void renderIntegrations() {
        crossSellContainer.removeAllViews();
        String id = "";
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (!TextUtils.isEmpty(id)) {
                    id = id + ",";
                }
                id = id + cartItems.get(i).getProduct().getProduct_id();
            }
        }
        if (!TextUtils.isEmpty(id)) {
            try {
                for (int i = 0; i < crossSellItems.size(); i++) {
                    IntegrationsModel item = crossSellItems.get(i);
                    String type = item.getType();
                    View inflatedLayout = null;
                    int selection = -1;
                    switch (type) {
                        case "Upsell":
                            selection = 0;
                            break;
                        case "CrossSell":
                            selection = 1;
                            break;
                        case "BoughtTogether":
                            selection = 2;
                            break;
                        case "Related":
                            selection = 3;
                            break;
                        case "hooks":
                            selection = 4;
                            break;
                        case "webview":
                            selection = 5;
                            break;
                        case "nosto":
                            selection = 6;
                            break;
                    }
                    switch (selection) {
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            inflatedLayout = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView header = (TextView) inflatedLayout.findViewById(R.id.horizontal_scroll_products_textView);
                            header.setText(item.getLabel());
                            if (AppConfigHolder.LimespotConfig.enabled) {
                                long nowMillSeconds = System.currentTimeMillis();
                                long expireDate = sharedPreferences.getLong("LIMESPOTEXPIRE_DATE", 0L);
                                boolean isExpired = nowMillSeconds >= expireDate;
                                if ((TextUtils.isEmpty(AppConfigHolder.LimespotConfig.apiKey)) || isExpired) {
                                    isExpired = true;
                                } else {
                                    isExpired = false;
                                }
                                if (isExpired) {
                                    if (!AppConfigHolder.LimespotConfig.fetching) {
                                        AppConfigHolder.LimespotConfig.fetching = true;
                                        new LimespotCall(getContext()).request()
                                                .a(AndroidSchedulers.mainThread())
                                                .b(Schedulers.c())
                                                .a(new Observer<Bundle>() {
                                                    @Override
                                                    public void onNext(Bundle data) {
                                                        AppConfigHolder.LimespotConfig.fetching = false;
                                                        Intent myIntent = new Intent("limespot_apicall_broadcast");
                                                        LocalBroadcastManager.getInstance(CartFragment.this.getContext())
                                                                .a(myIntent);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        AppConfigHolder.LimespotConfig.fetching = false;
                                                    }

                                                    @Override
                                                    public void onComplete() {
                                                    }

                                                    @Override
                                                    public void onSubscribe(Disposable disposable) {
                                                    }
                                                });
                                    }
                                } else {
                                    Bundle data = new Bundle();
                                    data.putString("TAG", "LIMESPOT");
                                    data.putString(getString(R.string.type), item.getType());
                                    data.putString("ID", id);
                                    data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                                    data.putSerializable(getResources().getString(R.string.integrations), item);
                                    item.setDetailsObject(inflatedLayout);
                                    navigateTo(59, data);
                                }
                            }
                        }
                        break;
                        case 5: {
                            inflatedLayout = inflater.inflate(R.layout.webview_integrations, null);
                            final DotProgressBar progressBar = (DotProgressBar) inflatedLayout.findViewById(R.id.webview_1_progressBar);
                            WebView webView = (WebView) inflatedLayout.findViewById(R.id.webview_1_webview);
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            webView.setWebViewClient(new WebViewClient());
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            webView.addJavascriptInterface(new CartJsBridge(getContext()), "AndroidBridge");
                            ArrayList<ObserverModel> observerModelArrayList = item.getObserverModelArrayList();
                            webView.loadUrl(item.getValue());
                            item.setDetailsObject(inflatedLayout);
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                integrations.add(item);
                            }
                            if (appliedCodes != null && appliedCodes.size() > 0
                                    && !TextUtils.isEmpty(item.getIntegration_id())
                                    && appliedCodes.contains(item.getIntegration_id())) {
                                checkoutButton.setVisibility(View.GONE);
                                integrationLoadStatus.put(item.getIntegration_id(), false);
                            }
                            final IntegrationsModel finalItem = item;
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    //Send webview event
                                    sendEvent("onload");
                                    if (appliedCodes != null && appliedCodes.size() > 0
                                            && !TextUtils.isEmpty(finalItem.getIntegration_id())
                                            && appliedCodes.contains(finalItem.getIntegration_id())) {
                                        integrationLoadStatus.put(finalItem.getIntegration_id(), true);
                                        updateCheckoutButton();
                                    }
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return false;
                                }
                            });
                        }
                        break;
                        case 6: {
                            inflatedLayout = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView header = (TextView) inflatedLayout.findViewById(R.id.horizontal_scroll_products_textView);
                            header.setText(item.getLabel());
                            RelativeLayout logoLayout = (RelativeLayout) inflatedLayout.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            ImageView logo = (ImageView) inflatedLayout.findViewById(R.id.horizontal_scroll_products_imageView);
                            item.setDetailsObject(inflatedLayout);
                            String productId = "";
                            if (cartItems.size() > 0) {
                                productId = cartItems.get(0).getProduct().getProduct_id();
                            }
                            final View finalInflatedLayout = inflatedLayout;
                            new RelatedProducts(activity.getApplicationContext(), new Bundle(), "", productId, item.getExtra_details(), item.getValue())
                                    .fetchRelatedProducts()
                                    .b(Schedulers.b())
                                    .a(AndroidSchedulers.mainThread())
                                    .a(new Observer<ArrayList<ProductModel>>() {
                                        @Override
                                        public void onNext(ArrayList<ProductModel> relatedProductModels) {
                                            if (isAdded()) {
                                                View inflatedLayout = (View) item.getDetailsObject();
                                                RelativeLayout progressLayout = (RelativeLayout) inflatedLayout.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressLayout.setVisibility(View.GONE);
                                                if (relatedProductModels != null && relatedProductModels.size() > 0) {
                                                    RelativeLayout horizontalScrollProductsRelativeLayout = (RelativeLayout) inflatedLayout.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                                    horizontalScrollProductsRelativeLayout.setVisibility(View.VISIBLE);
                                                    RecyclerView recyclerView = (RecyclerView) inflatedLayout.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                                                    recyclerView.setLayoutManager(linearLayoutManager);
                                                    recyclerView.setHasFixedSize(true);
                                                    final ProductAdapter adapter = new ProductAdapter(activity.getApplicationContext()
                                                            , relatedProductModels
                                                            , type
                                                            , getString(R.string.tag_analytics_pdp)
                                                            , cartJson
                                                            , false);
                                                    recyclerView.setAdapter(adapter);
                                                    boolean shouldCallCacheApi = true;
                                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                        cartHelper2.fetchProductDetails(activity.getApplicationContext(), relatedProductModels, null, true, false, metafieldIdentifiers, new OnTaskCompleteListener() {
                                                            @Override
                                                            public void onTaskCompleted(Object data) {
                                                                if (adapter != null) {
                                                                    adapter.notifyDataSetChanged();
                                                                }
                                                            }

                                                            @Override
                                                            public void onTaskFailed(Object objectOfFailure) {

                                                            }
                                                        });
                                                        shouldCallCacheApi = false;
                                                    }
                                                    if (shouldCallCacheApi) {
                                                        if (CartFragment.this.session.isCacheEnabled()) {
                                                            cartHelper2.fetchProductDetails(activity.getApplicationContext(), relatedProductModels, null, true, true, metafieldIdentifiers, new OnTaskCompleteListener() {
                                                                @Override
                                                                public void onTaskCompleted(Object data) {
                                                                    if (adapter != null) {
                                                                        adapter.notifyDataSetChanged();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onTaskFailed(Object objectOfFailure) {

                                                                }
                                                            });
                                                        }
                                                    }
                                                    if (bindAdapterOnLoad) {
                                                        loadProducts(relatedProductModels, adapter);
                                                    }

                                                } else {
                                                    progressLayout.setVisibility(View.GONE);
                                                    crossSellContainer.removeView(inflatedLayout);
                                                }

                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (isAdded()) {
                                                RelativeLayout progressLayout = (RelativeLayout) finalInflatedLayout.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressLayout.setVisibility(View.GONE);
                                                crossSellContainer.removeView(finalInflatedLayout);
                                            }
                                        }

                                        @Override
                                        public void onComplete() {
                                        }

                                        @Override
                                        public void onSubscribe(Disposable disposable) {
                                        }
                                    });
                        }
                        break;
                        case 4: {
                            sendIntegrationEvent(item);
                        }
                        break;
                        default: {

                        }
                    }
                    if (inflatedLayout != null) {
                        inflatedLayout.setTag(item);
                        crossSellContainer.addView(inflatedLayout);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    private void sendIntegrationEvent(final IntegrationsModel item) {
        try {
            JSONObject customerJson = cartHelper2.getCustomerJson(activity.getApplicationContext(), (AddressModel) null);
            try {
                customerJson.put("screen", "cart");
                customerJson.put("event", item.getEvent());
                customerJson.put("is_webview", isWebView);
                customerJson.put("cart", cartHelper2.getCartJson(activity.getApplicationContext(), cartItems, integrations2, orderAttributes));
            } catch (Exception e) {
            }
            if (appliedCodes != null && appliedCodes.size() > 0
                    && !TextUtils.isEmpty(item.getIntegration_id())
                    && appliedCodes.contains(item.getIntegration_id())) {
                checkoutButton.setVisibility(View.GONE);
                integrationLoadStatus.put(item.getIntegration_id(), false);
            }
            if (!TextUtils.isEmpty(item.getEvent()) && item.getEvent().equalsIgnoreCase("onload")) {
                if (item.getId().equals("POST")) {
                    new IntegrationRequest(item.getValue(), customerJson).send()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<JSONObject>() {
                                @Override
                                public void onNext(JSONObject responseJson) {
                                    if (appliedCodes != null && appliedCodes.size() > 0
                                            && !TextUtils.isEmpty(item.getIntegration_id())
                                            && appliedCodes.contains(item.getIntegration_id())) {
                                        integrationLoadStatus.put(item.getIntegration_id(), true);
                                        updateCheckoutButton();
                                    }
                                    boolean shouldAdd = true;
                                    try {
                                        JSONArray actions = responseJson.getJSONArray("actions");
                                        if (actions != null && actions.length() > 0) {
                                            JSONObject action = actions.getJSONObject(0);
                                            String hook_id = action.getString("call");
                                            if (hook_id.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                                JSONObject params = action.getJSONObject("params");
                                                String url = params.getString("url");
                                                if (params != null && !TextUtils.isEmpty(url)) {
                                                    shouldAdd = true;
                                                    hooks.put(hook_id, params.toString());
                                                } else {
                                                    shouldAdd = false;
                                                }
                                                ArrayList<ObserverModel> observerModelArrayList = item.getObserverModelArrayList();
                                                if (shouldAdd) {
                                                    if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                                        integrations.add(item);
                                                    }
                                                }
                                            } else {
                                                shouldAdd = false;
                                            }
                                        } else {
                                            shouldAdd = false;
                                        }
                                        if (!shouldAdd) {
                                            if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                hooks.remove("setCheckoutBehaviourWithAddress");
                                                integrations.remove(item);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (appliedCodes != null && appliedCodes.size() > 0
                                            && !TextUtils.isEmpty(item.getIntegration_id())) {
                                        if (appliedCodes.contains(item.getIntegration_id()) && !item.isRequired()) {
                                            checkoutButton.setVisibility(View.VISIBLE);
                                        } else {
                                            if (!network.isConnected()) {
                                                showMessage(getString(R.string.check_internet));
                                            }
                                        }
                                    }
                                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        hooks.remove("setCheckoutBehaviourWithAddress");
                                        integrations.remove(item);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onSubscribe(Disposable disposable) {
                                }
                            });
                }
            }
        } catch (Exception ex) {

        }
    }
}
