package quadetra.android.app.home;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import quadetra.android.app.R;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.activities.ProductActivity;
import quadetra.android.app.activities.ProductDetailsActivity;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.CartRepository;
import quadetra.android.app.utils.UrlHelper;

import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.network.requests.HtmlPostRequest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.PlobalFunctions;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;

public class HomeFragment extends BaseFragment2 {

    boolean fromPush = false;
    private boolean directLaunch;

    private final Messenger messenger = new Messenger(new MessageHandler());

    private CartRepository dataHelper;
    private AppConfig adapter;
    private PAEventLogger eventLogger;

    public ArrayList<LayoutModel> layoutModels;

    public boolean hasNewUpdates = false;
    public boolean hasBanners = false;
    private ProgressDialog progressDialog = null;
    int counter = 0;

    @Override
    public void onStart() {
        super.onStart();
    }


    private void handleBannerClick(String source, BannerModel bannerData, int position) {
        try {
            if (bannerData.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                // The literal text "null" is treated like a missing URL, as is an empty string.
                if (!TextUtils.isEmpty(bannerData.getWeb_url()) && !bannerData.getWeb_url().equalsIgnoreCase("null")) {
                    JSONObject featureJson = new JSONObject();
                    if (!TextUtils.isEmpty(bannerData.getBanner_name())) {
                        featureJson.put("feature_name", bannerData.getBanner_name());
                    } else {
                        featureJson.put("feature_name", " ");
                    }
                    // Container "4" is what this fragment sends for in-app webview banners.
                    featureJson.put("container_id", "4");
                    featureJson.put("app_details", adapter.getAppDetails(cartActivity));
                    JSONObject webviewJson = new JSONObject();
                    webviewJson.put("webview_url", bannerData.getWeb_url());
                    featureJson.put("elements_json", webviewJson);
                    Intent intent;
                    intent = new Intent(cartActivity, MainActivityContainer.class);
                    intent.putExtra("feature_details", featureJson.toString());
                    startActivity(intent);
                }
            } else if (bannerData.getType_of_banner().equalsIgnoreCase(getString(R.string.external_webview))) {
                if (!TextUtils.isEmpty(bannerData.getWeb_url()) && !bannerData.getWeb_url().equalsIgnoreCase("null")) {
                    Uri uri = Uri.parse(bannerData.getWeb_url());
                    final androidx.browser.a.c_2.a_2 builder = new androidx.browser.a.c_2.a_2();
                    builder.a(PriceFormatter.getPrimaryColor());
                    builder.a(true);
                    builder.a(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                    builder.a();
                    builder.b().a(getActivity(), uri);
                    // This transition runs right after the custom tab launch, so it animates the
                    // tab opening.
                    cartActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } else if (bannerData.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                Intent intent;
                intent = new Intent(cartActivity, ProductDetailsActivity.class);
                intent.putExtra("TAG", adapter.buildProductExtra(bannerData));
                // Product banners always pass ID 0; the product itself travels in the "TAG" extra.
                intent.putExtra("ID", 0);
                startActivity(intent);
            } else if (bannerData.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                Intent intent;
                intent = new Intent(cartActivity, ProductActivity.class);
                intent.putExtra("ID", bannerData.getBanner_id());
                intent.putExtra(getString(R.string.title), bannerData.getBanner_name());
                intent.putExtra(getString(R.string.categorymodel), bannerData.getCategoryModel());
                startActivity(intent);
            } else if (bannerData.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories)) || bannerData.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                Intent intent;
                intent = new Intent(cartActivity, ProductActivity.class);
                intent.putExtra("ID", bannerData.getBanner_id());
                intent.putExtra(getString(R.string.title), bannerData.getBanner_name());
                intent.putExtra(getString(R.string.categorymodel), bannerData.getCategoryModel());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else if (bannerData.getType_of_banner().equalsIgnoreCase("app_feature")) {
                PlobalFunctions cardHelper = PlobalFunctions.getInstance(cartActivity.getApplicationContext());
                String bannerId = bannerData.getBanner_id();
                // The first path segment names the feature passed to getFeatureJson; the remaining
                // segments are walked below. A banner id with no "/" gives a single token and
                // skips the walk.
                String[] tokens = bannerId.split("/");
                String containerJson = cardHelper.getFeatureJson(tokens[0]);
                if (!TextUtils.isEmpty(containerJson)) {
                    JSONObject data = new JSONObject(containerJson);
                    // Stays empty unless the feature's layout_id equals layout_id_category_3, so
                    // openCategory only sees that one layout id.
                    String currentlayout_id = "";
                    if (data.has("layout_id")) {
                        String layoutId = data.getString("layout_id");
                        if (layoutId.equalsIgnoreCase(cartActivity.getString(R.string.layout_id_category_3))) {
                            currentlayout_id = layoutId;
                        }
                    }

                    DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                    try {
                        JSONObject jsonObject = data.getJSONObject("elements_json");
                        String featureId = data.getString("feature_id");

                        String type = "local";

                        if(jsonObject.has("configuration")){
                            JSONObject config = jsonObject.getJSONObject("configuration");
                            if(config.has("type")){
                                type = config.getString("type");
                            }

                        }

                        // Walk the remaining banner id path segments down the elements json
                        Object object1 = jsonObject;
                        CategoryConfigModel categoryConfigModel = null;
                        // Path segments after the first are walked one at a time: object segments
                        // are read as keys, array segments as numeric indexes. For example
                        // "X/cats/2" reads jsonObject "cats" and then element 2. The walk only
                        // runs for the categories feature; for any other feature object1 stays the
                        // whole elements_json.
                        for (int i = 1; i < tokens.length; i++) {
                            if (featureId.equals(getString(R.string.config_shop_categories)) ) {
                                // Only the first segment, when it names an object, seeds the theme
                                // config. Each later parent that has a "configuration" object
                                // passes that config together with the current model to
                                // getCategoryThemeConfig.
                                if (i == 1 && !jsonObject.isNull(tokens[i]) && jsonObject.get(tokens[i]) instanceof JSONObject) {
                                    categoryConfigModel = dynamicLayoutUtility.getCategoryThemeConfig(jsonObject.getJSONObject(tokens[1]), null);
                                }
                                if (object1 instanceof JSONObject) {
                                    JSONObject parent = (JSONObject) object1;
                                    object1 = parent.get(tokens[i]);
                                    if (!parent.isNull("configuration")) {
                                        categoryConfigModel = dynamicLayoutUtility.getCategoryThemeConfig(parent.getJSONObject("configuration"), categoryConfigModel);
                                    }
                                } else if (object1 instanceof JSONArray) {
                                    JSONArray array = ((JSONArray) object1);
                                    // A non-numeric segment, or an empty array, leaves object1
                                    // unchanged, so the walk stops descending there. An index past
                                    // the end makes JSONArray.get throw, which the catch below
                                    // only prints.
                                    if (tokens[i].matches("[0-9]+") && array != null && array.length() > 0) {
                                        object1 = array.get(Integer.parseInt(tokens[i]));
                                    }
                                }

                            }

                        }

                        CategoryModel categoryModel;
                        if (object1 instanceof JSONObject) {
                            categoryModel = dynamicLayoutUtility.getCategoryType(cartActivity.getApplicationContext(), 0, (JSONObject) object1, "-1");
                        } else if (object1 instanceof JSONArray && ((JSONArray) object1) != null && ((JSONArray) object1).length() > 0) {
                            JSONArray categories = (JSONArray) object1;
                            // Only the first element of the built list is used; a shorter path
                            // ending on an array opens its first category.
                            categoryModel = ((LayoutModel) dynamicLayoutUtility.getCategoryElementsList(cartActivity, categories, "-1").get(0)).getCategoryModel();
                        } else {
                            categoryModel = null;
                        }

                        // For the categories feature with configuration type "api", a category
                        // model always exists from here on, creating an empty one when the path
                        // resolved nothing. It is then typed "sub_category".
                        if(featureId.equals(getString(R.string.config_shop_categories)) && type.equals("api")){
                            if(categoryModel == null){
                                categoryModel = new CategoryModel();
                            }
                            categoryModel.setCategoryType("sub_category");
                        }

                        adapter.openCategory(cartActivity, categoryModel, categoryConfigModel, currentlayout_id, bannerData.getBanner_id(), "");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (bannerData.getType_of_banner().equalsIgnoreCase("feature_link")) {
                try {
                    String destname = bannerData.getBanner_id();
                    // Only the part before the first "/" names the feature to look up. For example
                    // "F12/a/b" looks up "F12".
                    if (!TextUtils.isEmpty(destname) && destname.contains("/")) {
                        destname = destname.split("/")[0];
                    }
                    // An empty feature JSON means nothing opens, but the summary banner event at
                    // the end of the method is still sent.
                    String dest = PriceFormatter.getFeatureJson(destname);
                    if (!TextUtils.isEmpty(dest)) {
                        JSONObject featureDeatilsJson = new JSONObject(dest);
                        String featureId = featureDeatilsJson.getString("app_feature_id");
                        String container_id = featureDeatilsJson.getString("feature_id");
                        // Standalone features always start MainActivityContainer directly, with
                        // container_id rewritten to the container codes below. The other branch
                        // goes through openFeature, which only starts an activity when
                        // directLaunch is set.
                        if (PriceFormatter.isStandaloneFeature(featureId)) {
                            if (!TextUtils.isEmpty(featureId)) {
                                Bundle params = new Bundle();
                                if (getString(R.string.config_shop_more).equalsIgnoreCase(container_id)) {
                                    featureDeatilsJson.put("container_id", "7");
                                } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(container_id)) {
                                    featureDeatilsJson.put("container_id", "5");
                                } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(container_id)) {
                                    featureDeatilsJson.put("container_id", "2");
                                } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(container_id)) {
                                    featureDeatilsJson.put("container_id", "CONTAINER_CATEGORY");
                                } else if (getString(R.string.config_shop_home).equalsIgnoreCase(container_id)) {
                                    featureDeatilsJson.put("container_id", "8");
                                    String default_layout = "";
                                    if (featureDeatilsJson.has("layout_id")) {
                                        default_layout = featureDeatilsJson.getString("layout_id");
                                        if (!TextUtils.isEmpty(default_layout) && default_layout.contains(getString(R.string.layout_id_home_3))) {
                                            String bannerId = bannerData.getBanner_id();
                                            if (!TextUtils.isEmpty(bannerId) && bannerId.contains("/")) {
                                                String[] tokens = bannerId.split("/");
                                                // Only the last segment is stored, and only when it
                                                // is not "configuration" or "arrangement". For
                                                // example "H/arrangement/7" selects "7", while
                                                // "H/7/configuration" selects nothing.
                                                for (int i = 1; i < tokens.length; i++) {
                                                    String token = tokens[i];
                                                    if (!token.equals("configuration") && !token.equals("arrangement")) {
                                                        if (i == tokens.length - 1) {
                                                            params.putString("_selectedapp_feature_id", token);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(container_id)) {
                                    featureDeatilsJson.put("container_id", "CONTAINER_IMAGES_GRID");
                                } else if ("32".equalsIgnoreCase(container_id)) {
                                    featureDeatilsJson.put("container_id", "CONTAINER_SEARCH");
                                }
                                params.putString("app_details", adapter.getAppDetails(cartActivity).toString());
                                params.putString("feature_details", featureDeatilsJson.toString());
                                params.putString("app_feature_id", featureId);
                                Intent feature;
                                feature = new Intent(cartActivity, MainActivityContainer.class);
                                feature.putExtra("feature_details", featureDeatilsJson.toString());
                                feature.putExtra("TAG", params);
                                cartActivity.startActivity(feature);
                                // A source of "no_event" suppresses analytics here and in the
                                // summary event at the end of the method.
                                if (!source.equals("no_event")) {
                                    eventLogger.sendFeatureLinkedEvent(cartActivity, featureId, bannerData.getBanner_name(), getString(R.string.source_screen_home));
                                }

                            } else {
                                openFeature(featureDeatilsJson, container_id, featureId, new ConfigModel());
                                if (!source.equals("no_event")) {
                                    eventLogger.sendFeatureLinkedEvent(cartActivity, featureId, bannerData.getBanner_name(), getString(R.string.source_screen_home));
                                }
                            }

                        } else {
                            ConfigModel configModel = new ConfigModel();
                            if (getString(R.string.config_shop_home).equalsIgnoreCase(container_id)) {
                                featureDeatilsJson.put("container_id", "8");
                                String default_layout = "";
                                if (featureDeatilsJson.has("layout_id")) {
                                    default_layout = featureDeatilsJson.getString("layout_id");
                                    if (!TextUtils.isEmpty(default_layout) && default_layout.contains(getString(R.string.layout_id_home_3))) {
                                        String bannerId = bannerData.getBanner_id();
                                        if (!TextUtils.isEmpty(bannerId) && bannerId.contains("/")) {
                                            String[] tokens = bannerId.split("/");
                                            // Same selection rule as the standalone branch, but
                                            // the Bundle travels in configModel.object1.
                                            // openFeature then reuses it as its params when
                                            // directLaunch is set.
                                            for (int i = 1; i < tokens.length; i++) {
                                                String token = tokens[i];
                                                if (!token.equals("configuration") && !token.equals("arrangement")) {
                                                    if (i == tokens.length - 1) {
                                                        Bundle params = new Bundle();
                                                        params.putString("_selectedapp_feature_id", token);
                                                        params.putString("app_feature_id", featureId);
                                                        configModel.object1 = params;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            openFeature(featureDeatilsJson, container_id, featureId, configModel);
                            if (!source.equals("no_event")) {
                                eventLogger.sendFeatureLinkedEvent(cartActivity, featureId, bannerData.getBanner_name(), getString(R.string.source_screen_home));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (bannerData.getType_of_banner().equalsIgnoreCase(getString(R.string.browser))) {
                UrlHelper.Companion.openUrl(getActivity(), bannerData.getWeb_url());
            }
            // This runs after every banner type, including ones no branch matched. Exceptions from
            // any branch outside the inner try blocks are reported through ErrorReportTask instead
            // of being thrown.
            if (!source.equals("no_event")) {
                eventLogger.sendBannerPromoAnalytics(cartActivity, source, bannerData, position);
            }
        } catch (Exception e) {
            new ErrorReportTask(cartActivity, e, ErrorConstants.ERROR_CATEGORY, ErrorConstants.ERROR_SOURCE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Maps the feature id to a container code and either starts MainActivityContainer directly or
     * delegates to dataHelper. Every exception is swallowed, so a failed open does nothing
     * visible.
     */
    public void openFeature(JSONObject featureDeatilsJson, String container_id, String featureId, ConfigModel configModel) {
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(container_id)) {
                featureDeatilsJson.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(container_id)) {
                featureDeatilsJson.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(container_id)) {
                featureDeatilsJson.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(container_id)) {
                featureDeatilsJson.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(container_id)) {
                featureDeatilsJson.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(container_id)) {
                featureDeatilsJson.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("32".equalsIgnoreCase(container_id)) {
                featureDeatilsJson.put("container_id", "CONTAINER_SEARCH");
            }

            if (directLaunch) {
                Bundle params = new Bundle();
                if (configModel != null && configModel.object1 != null) {
                    // When configModel carries a Bundle, that same Bundle is written into, not a
                    // copy. The keys put here therefore also appear on the caller's
                    // configModel.object1.
                    params = (Bundle) configModel.object1;
                }
                params.putString("app_details", adapter.getAppDetails(cartActivity).toString());
                params.putString("feature_details", featureDeatilsJson.toString());
                params.putString("app_feature_id", featureId);
                Intent feature;
                feature = new Intent(cartActivity, MainActivityContainer.class);
                feature.putExtra("feature_details", featureDeatilsJson.toString());
                // The params Bundle built above is not attached to this intent; only
                // feature_details is passed.
                cartActivity.startActivity(feature);
            } else {
                dataHelper.openFeature(featureId, "home_page", configModel);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds a WebView card only when the layout has a URL; otherwise the container is just made
     * visible and left empty.
     */
    private void addWebViewLayout(final LinearLayout container, final LayoutModel layoutModul, final boolean fullWidth) {

        container.setVisibility(View.VISIBLE);
        final LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int mw = getResources().getDisplayMetrics().widthPixels;
        if (!TextUtils.isEmpty(layoutModul.getUrl())) {
            final View view = inflater.inflate(R.layout.webview_1_layout, null);
            final WebView webView = view.findViewById(R.id.webview_1_webview);
            final DotProgressBar progressBar = view.findViewById(R.id.webview_1_progressBar);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(mainLayoutParams);
            webView.setLayoutParams(lp);
            // The native user-agent suffix is appended, not substituted, so the stock WebView
            // agent stays in front.
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            view.setVisibility(View.VISIBLE);
            // JavaScript must be on for pages to reach the "AndroidBridge" interface exposed here.
            webView.addJavascriptInterface(new QuantityClickListener(cartActivity), "AndroidBridge");

            // The request params, shop domain and screen name are sent together as the "json_data"
            // body of a POST. A failure while filling them is swallowed and leaves the body partly
            // filled.
            final JSONObject headerParams = adapter.getRequestParams(cartActivity.getApplicationContext(), (AddressModel) null);
            JSONObject body = new JSONObject();
            try {
                headerParams.put("x-plobal-shop-url", AppConfigHolder.shopDetails.getMyshopify_domain());
                headerParams.put("screen", "home_page");
                body.put("json_data", headerParams);
            } catch (Exception e) {
            }

            // The HTTP method comes from extra_details and defaults to POST. Any value other than
            // "POST" or "GET" loads nothing, yet the empty view is still added to the container.
            String method = "POST";
            if (!TextUtils.isEmpty(layoutModul.getExtra_details())) {
                method = layoutModul.getExtra_details();
            }

            switch (method) {
                case "POST":
                    JSONObject headers = new JSONObject();
                    try {
                        headers.put("Version-No", String.valueOf(10L));
                    } catch (Exception e) {
                    }

                    new HtmlPostRequest(layoutModul.getUrl(), body, headers).getObservable().a(io.a.a.b.a_2.a()).b(io.a.i.a_2.c()).a(new io.a.f.a_2() {
                        @Override
                        public void onNext(Object o) {
                            handleHtml((String) o);
                        }

                        public void handleHtml(String html) {
                            if (!TextUtils.isEmpty(html)) {
                                // The layout URL serves as the base URL, so relative links resolve
                                // against it and the same-origin check in the client applies to
                                // them. An empty response leaves the progress bar showing.
                                webView.loadDataWithBaseURL(layoutModul.getUrl(), html, "text/html; charset=UTF-8", null, null);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a failed POST only the WebView is hidden; the card's outer view
                            // stays in the layout.
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                    break;
                case "GET":
                    webView.loadUrl(layoutModul.getUrl());
                    break;
            }

            // The client is set after loadUrl has been called. This still applies to the GET load,
            // since loading happens asynchronously on the main thread.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView itself follow links on the page's own
                    // origin. Any other URL is handed to UrlHelper and true cancels the in-view
                    // load, so the banner view never leaves the configured origin.
                    if (isSameOrigin(layoutModul.getUrl(), url)) {
                        return false;
                    }
                    UrlHelper.Companion.openUrl(getActivity(), url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView finishedView, String url) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView errorView, int errorCode, String description, String failingUrl) {
                    progressBar.setVisibility(View.GONE);
                    // A load error hides the whole card, not just the WebView, so a broken banner
                    // takes up no space.
                    view.setVisibility(View.GONE);
                    super.onReceivedError(errorView, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedError(WebView errorView, WebResourceRequest request, WebResourceError error) {
                    // This overload exists only on API 23 and later; the deprecated one above
                    // covers older devices. Both hide the card.
                    super.onReceivedError(errorView, request, error);
                    progressBar.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                }
            });

            container.addView(view);
        }
    }

    private static boolean isSameOrigin(String baseUrl, String url) {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri target = Uri.parse(url);
        String baseHost = base.getHost();
        String baseScheme = base.getScheme();
        return baseHost != null && baseScheme != null
                && baseHost.equalsIgnoreCase(target.getHost())
                && baseScheme.equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

}
