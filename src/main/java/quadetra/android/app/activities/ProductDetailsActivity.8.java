/*
 * Shows a product detail screen and reacts to result messages from background requests, each
 * carrying a Bundle whose "REQUEST_STATUS" boolean picks the success or failure path.
 * loadRelatedProducts fills a horizontal carousel for each product integration, then asks
 * productLoader to enrich the list and refreshes the adapter when that finishes. showDescription
 * renders the description in a WebView, either by loading a URL or by injecting HTML.
 * handleCheckoutLogin routes a buy-now request to login, guest login, one-page checkout or a web
 * checkout message. startCheckout opens the checkout container. The handlers share loadingLayout,
 * orderAttributes, checkoutHooks and transparentBackground, so these must be set up before any
 * message is handled.
 */
package quadetra.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.MyApplication;
import quadetra.android.app.R;
import quadetra.android.app.adapters.ProductAdapter;
import quadetra.android.app.helpers.AppConfig;
import com.shopify.buy3.Storefront;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Listens for cart updates through OnCartUpdateListener; the shown members are the handlers that
 * consume request results and the views they update.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {
    public static ProductDetailsActivity instance;
    /**
     * Used only to resolve the type key in loadRelatedProducts; if it is still null there, the
     * lookup throws, the outer catch swallows it, and the carousel is left in its loading state.
     */
    private Context context = null;
    /**
     * Fetches extra product data for carousel lists and reports back through
     * OnTaskCompleteListener.
     */
    private AppConfig productLoader;
    /**
     * A non-empty list selects the metafield fetch path in loadRelatedProducts; null or empty
     * selects the other path.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ProductModel product = null;
    private LinearLayout bottomLayout, contentLayout;
    RelativeLayout mainLayout;
    private RelativeLayout loadingLayout;
    private JSONObject integrationsConfig;
    /**
     * Gates the view tracking of related products, so a carousel that arrives before this is set
     * is shown but not tracked.
     */
    boolean isLoaded;
    int currentPosition = 0;
    int previousPosition = 0;
    int selectedPosition = -1;

    /**
     * Handles the result of a related-products request for one integration, identified by the type
     * string in the bundle. Only the five listed types do anything; any other type falls through
     * the switch untouched.
     */
    private void loadRelatedProducts(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean success = bundle.getBoolean("REQUEST_STATUS");
            String type = bundle.getString(context.getString(R.string.type));
            // A switch on a null String throws NullPointerException, which the catch below
            // swallows silently.
            switch (type) {
                case "Upsell":
                case "CrossSell":
                case "BoughtTogether":
                case "RecentViews":
                case "Related":
                    IntegrationsModel relatedProductsIntegrationsModel = (IntegrationsModel) bundle.getSerializable(getString(R.string.integrations));
                    // Each integration carries its own carousel view, so all lookups below are
                    // scoped to that view and several carousels can load independently.
                    View detailsView = (View) relatedProductsIntegrationsModel.getDetailsObject();
                    RelativeLayout progressbarLayout = detailsView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                    // Hidden before the success check so the spinner stops on both the success and
                    // the failure path.
                    progressbarLayout.setVisibility(View.GONE);
                    if (success) {
                        ArrayList productList = bundle.getParcelableArrayList(getString(R.string.list));
                        RelativeLayout relativeLayoutProductList = detailsView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                        relativeLayoutProductList.setVisibility(View.VISIBLE);
                        RecyclerView recyclerView = detailsView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                        // Horizontal and not reversed, so the first product sits at the left edge.
                        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        // Tells the RecyclerView that adapter changes do not alter its own size,
                        // so the notifyDataSetChanged calls below rebind rows without relaying out
                        // the parent.
                        recyclerView.setHasFixedSize(true);
                        // The adapter and both fetch calls below receive the same productList
                        // reference; completion only calls notifyDataSetChanged and passes no new
                        // data, so the refresh shows whatever the list holds at that point.
                        final ProductAdapter adapter = new ProductAdapter(getApplicationContext(), productList, type, getString(R.string.tag_analytics_pdp), integrationsConfig, transparentBackground);
                        recyclerView.setAdapter(adapter);
                        // Ensures at most one enrichment fetch runs. With two metafield
                        // identifiers the first call runs (fifth argument false) and the flag
                        // turns false. With a null or empty list the flag stays true, and the
                        // second call (fifth argument true) runs only when
                        // AnalyticsTracker.isEnabled() returns true.
                        boolean fetchFromFirebase = true;
                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                            // Added for metafields
                            fetchFromFirebase = false;
                            // The fourth and fifth booleans are the only differences between this
                            // call and the one below; a failure leaves the list as the adapter
                            // first drew it.
                            productLoader.fetchMetafieldProducts(getApplicationContext(), productList, storefrontClient, true, false, metafieldIdentifiers, new OnTaskCompleteListener() {
                                @Override
                                public void onTaskCompleted(Object result) {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onTaskFailed(Object result) {

                                }
                            });
                        }
                        // Reached when no metafield identifiers exist; still passes
                        // metafieldIdentifiers, which may be null or empty here.
                        if (fetchFromFirebase && AnalyticsTracker.isEnabled()) {
                            productLoader.fetchMetafieldProducts(getApplicationContext(), productList, storefrontClient, true, true, metafieldIdentifiers, new OnTaskCompleteListener() {
                                @Override
                                public void onTaskCompleted(Object result) {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onTaskFailed(Object result) {
                                }
                            });
                        }
                        // Tracking uses the same adapter, so it sees the same list that the
                        // enrichment callbacks refresh.
                        if (isLoaded) {
                            trackRelatedProductViews(productList, adapter);
                        }
                    } else {
                        // On failure the whole carousel view is removed from contentLayout, so no
                        // empty section or spinner stays on screen.
                        contentLayout.removeView(detailsView);
                    }
                    break;

            }
        } catch (Exception e) {

        }
    }

    /**
     * Forwarded to every screen that handleCheckoutLogin opens. That method calls size() and
     * containsKey() on both maps without a null check, so both must exist before it runs;
     * otherwise the exception goes to its catch and is reported.
     */
    private HashMap<String, String> orderAttributes, checkoutHooks;

    /**
     * Handles the reply to a view-type check made when the buyer proceeds to buy now. The
     * view-type flag and whether native login is on choose between a web checkout message, a login
     * screen, a guest login screen, a checkout sheet and the one-page checkout. The "TAG" value
     * (the login type) then chooses between required/optional login and guest login.
     */
    private void handleCheckoutLogin(Message msg) {

        try {

            Bundle bundle = msg.getData();
            boolean success = bundle.getBoolean("REQUEST_STATUS");
            // Hidden first so every path, including the early returns, leaves the full-screen
            // loader off unless a branch shows it again.
            loadingLayout.setVisibility(View.GONE);
            if (!success) {
                // A failed request shows a retry dialog when online, otherwise only an internet
                // message with no retry.
                if (NetworkHelper.isOnline()) {
                    showRetryDialog();
                } else {
                    showMessage(getString(R.string.check_internet));
                }
            } else if (bundle.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
                boolean viewTypeEnabled = bundle.getBoolean(getString(R.string.get_view_type));
                if (!viewTypeEnabled) {
                    if (AppPreferences.getBoolean(getString(R.string.tag_isNativeLogin), false)) {
                        // Without a login type there is nothing to route, so it returns with the
                        // loader already hidden.
                        if (!bundle.containsKey("TAG"))
                            return;
                        String loginType = bundle.getString("TAG");

                        // Only the required and optional login types go through login; any other
                        // value is sent to guest login below.
                        if (loginType.equalsIgnoreCase(getString(R.string.required)) || loginType.equalsIgnoreCase(getString(R.string.optional))) {
                            // An already logged-in user skips login: the loader returns with a
                            // transparent background while message 43 carries the web checkout
                            // request, and order attributes are attached only when there are any.
                            if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                try {
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                    Bundle b = new Bundle();
                                    b.putSerializable("TAG", getResources().getString(R.string.webview));
                                    if (orderAttributes.size() != 0) {
                                        b.putSerializable("order_attributes", orderAttributes);
                                    }
                                    sendMessage(43, b);
                                } catch (Exception e) {
                                }

                            } else if (!MyApplication.getInstance().checkLogin(this)) {

                                // The price of the selected variant goes to the next screen as a
                                // float "payment_amount".
                                float amt = getSelectedVariantPrice();

                                Intent nagigate = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                                // The whole hooks map is forwarded only when it has the
                                // setCheckoutBehaviourWithAddress key; otherwise the next screen
                                // gets no hooks at all.
                                if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                    nagigate.putExtra("hooks", checkoutHooks);
                                }
                                if (orderAttributes.size() != 0) {
                                    nagigate.putExtra("order_attributes", orderAttributes);
                                }
                                nagigate.putExtra("isFromPlaceOrder", true);
                                nagigate.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                nagigate.putExtra("payment_amount", amt);
                                nagigate.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_buy_now));

                                // Optional login lets the login screen offer guest checkout;
                                // required login turns it off.
                                if (loginType.equalsIgnoreCase(getString(R.string.optional))) {
                                    nagigate.putExtra("is_guest_login", true);
                                } else {
                                    nagigate.putExtra("is_guest_login", false);
                                }

                                // Request code 201 marks this login launch when its result
                                // returns; the one-page checkout branch below launches
                                // LoginActivity with the same code.
                                startActivityForResult(nagigate, 201);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        } else {
                            // Login types other than required or optional always go to guest
                            // login, with is_guest_login true and request code 203.
                            Intent nagigate = new Intent(ProductDetailsActivity.this, GuestLoginActivity.class);
                            nagigate.putExtra(getString(R.string.tag_is_from_buy_now), true);
                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                nagigate.putExtra("hooks", checkoutHooks);
                            }
                            if (orderAttributes.size() != 0) {
                                nagigate.putExtra("order_attributes", orderAttributes);
                            }
                            nagigate.putExtra("isFromPlaceOrder", true);
                            nagigate.putExtra("is_guest_login", true);
                            startActivityForResult(nagigate, 203);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        // With native login off, no login screen is shown; message 43 asks for the
                        // web checkout directly.
                        try {
                            Bundle b = new Bundle();
                            b.putSerializable("TAG", getResources().getString(R.string.webview));
                            if (orderAttributes.size() != 0) {
                                b.putSerializable("order_attributes", orderAttributes);
                            }
                            sendMessage(43, b);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // With the view type enabled, a reply without a login type does nothing beyond
                    // hiding the loader.
                    if (bundle.containsKey("TAG")) {
                        String loginType = bundle.getString("TAG");

                        // The "version_1" layout takes precedence over the login type: the
                        // checkout sheet gets the raw login type and decides for itself.
                        if (!TextUtils.isEmpty(ErrorConstants.layoutVersion) && ErrorConstants.layoutVersion.equalsIgnoreCase("version_1")) {
                            showCheckoutSheet(loginType);
                        } else if (loginType.equalsIgnoreCase(getString(R.string.required)) || loginType.equalsIgnoreCase(getString(R.string.optional))) {
                            if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                float amt = getSelectedVariantPrice();
                                // The add-to-cart event is sent only on this path, for a logged-in
                                // user going straight to the one-page checkout, using the same
                                // amount that goes into the intent.
                                sendAddToCartEvent(amt);
                                Intent nagigate = new Intent(ProductDetailsActivity.this, OnePageCheckoutActivity.class);
                                if (orderAttributes.size() != 0) {
                                    nagigate.putExtra("order_attributes", orderAttributes);
                                }
                                if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                    nagigate.putExtra("hooks", checkoutHooks);
                                }
                                nagigate.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                nagigate.putExtra("payment_amount", amt);
                                // Request code 300 tells the one-page checkout result apart from
                                // the login (201) and guest login (203) results.
                                startActivityForResult(nagigate, 300);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            } else if (!MyApplication.getInstance().checkLogin(this)) {
                                float amt = getSelectedVariantPrice();

                                // Same extras as the login launch in the native-login branch
                                // above, so both routes give LoginActivity identical input.
                                Intent nagigate = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                                if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                    nagigate.putExtra("hooks", checkoutHooks);
                                }
                                if (orderAttributes.size() != 0) {
                                    nagigate.putExtra("order_attributes", orderAttributes);
                                }
                                nagigate.putExtra("isFromPlaceOrder", true);
                                nagigate.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                nagigate.putExtra("payment_amount", amt);
                                nagigate.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_buy_now));
                                if (loginType.equalsIgnoreCase(getString(R.string.optional))) {
                                    nagigate.putExtra("is_guest_login", true);
                                } else {
                                    nagigate.putExtra("is_guest_login", false);
                                }
                                startActivityForResult(nagigate, 201);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }

                        } else {
                            // Mirrors the guest login launch above, so both view-type branches
                            // give GuestLoginActivity the same extras and request code.
                            Intent nagigate = new Intent(ProductDetailsActivity.this, GuestLoginActivity.class);
                            nagigate.putExtra(getString(R.string.tag_is_from_buy_now), true);
                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                nagigate.putExtra("hooks", checkoutHooks);
                            }
                            if (orderAttributes.size() != 0) {
                                nagigate.putExtra("order_attributes", orderAttributes);
                            }
                            nagigate.putExtra("isFromPlaceOrder", true);
                            nagigate.putExtra("is_guest_login", true);
                            startActivityForResult(nagigate, 203);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }

                    }
                }
            }

        } catch (Exception e) {
            // Any exception in the routing, such as a null map or a missing key, is reported in
            // the background, and the screen stays as it is with the loader hidden.
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.errorTag, ErrorConstants.errorCode, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles page events for the description WebView while it loads a description URL. It is an
     * inner class, so it toggles the activity's descriptionProgressBar directly.
     */
    private class HostWebViewClient extends WebViewClient {
        String host;

        /**
         * Stores the description URL passed by showDescription in host.
         */
        HostWebViewClient(String httpUrl) {
            host = httpUrl;
        }

        /**
         * Returns false on every path, so every link the description opens loads inside this same
         * WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            final String host = Uri.parse(url).getHost();
            if (host != null && host.equals(this.host)) {
                // Same host: let the WebView load the page itself
                return false;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            descriptionProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            descriptionProgressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    /*------------------- Description related code --------------------------*/
    private RelativeLayout descriptionLayout;
    /**
     * Shown only while a description URL is loading.
     */
    private DotProgressBar descriptionProgressBar;
    private WebView descriptionWebView;
    /**
     * Also passed to each ProductAdapter, so the carousels and the description share one
     * background choice.
     */
    private boolean transparentBackground = false;

    /**
     * Renders the product description from a request result in one of three modes: load a URL,
     * inject plain HTML with width-limiting CSS, or inject HTML that brings its own CSS. Empty
     * text, the text "null", a failed request or any exception hides the whole description
     * section.
     */
    private void showDescription(Message msg) {
        descriptionWebView.getSettings().setUserAgentString(descriptionWebView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
        try {
            if (transparentBackground){
                descriptionWebView.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            }
            Bundle b = msg.getData();
            boolean success = b.getBoolean("REQUEST_STATUS");
            boolean isDescUrl = b.getBoolean(getString(R.string.is_desc_url), false);
            if (success) {
                // Prefer the description in the selected language when it is available
                String originalDesc = product.getDescription();
                // The translated text is used only when the language API is on, has been called
                // for this product, and returned non-empty text; otherwise the original
                // description is used.
                String translatedDesc = (AppConfigHolder.config.languageApiEnabled && product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_description)) ? product.product_selected_lang_description : originalDesc;
                // A description in the bundle wins over both; translatedDesc is used only when
                // that key is absent.
                String pdp_desc = b.getString(getString(R.string.bundle_pdp_desc), translatedDesc);
                descriptionWebView.getSettings().setJavaScriptEnabled(true);
                descriptionWebView.getSettings().setDomStorageEnabled(true);
                if (isDescUrl) {
                    // The literal text "null", in any case, counts as empty, so a serialized null
                    // never shows up as visible text.
                    if (TextUtils.isEmpty(pdp_desc) || pdp_desc.equalsIgnoreCase("null")) {
                        descriptionLayout.setVisibility(View.GONE);
                    } else {

                        // The WebView stays hidden with the dots showing until
                        // HostWebViewClient.onPageFinished reveals it.
                        descriptionWebView.setVisibility(View.GONE);
                        descriptionProgressBar.setVisibility(View.VISIBLE);
                        descriptionWebView.setWebViewClient(new HostWebViewClient(pdp_desc));
                        descriptionWebView.loadUrl(pdp_desc);
                    }
                } else if (b.containsKey(getString(R.string.is_desc_with_css)) ? !b.getBoolean(getString(R.string.is_desc_with_css)) : true) {
                    if (TextUtils.isEmpty(pdp_desc) || pdp_desc.equalsIgnoreCase("null")) {
                        descriptionLayout.setVisibility(View.GONE);
                    } else {
                        // Turns escaped quotes into real quotes and removes the two-character
                        // sequence backslash-n, not real newlines. For example, <p
                        // class=\"a\">x\ny</p> becomes <p class="a">xy</p>.
                        pdp_desc = pdp_desc.replace("\\\"", "\"").replace("\\n", "") ;
                            // The appended style forces the listed elements to 95% width and
                            // automatic height, so wide tables, images or videos fit the screen
                            // width.
                            pdp_desc = pdp_desc + "<style>table, td , tr, img, iframe, video, body, form, label, div, th, canvas, article, section {width:95%!important; height:auto!important;}</style>";
                            // A null encoding makes loadData treat the content as URL-encoded
                            // rather than base64.
                            descriptionWebView.loadData(pdp_desc, "text/html; charset=UTF-8", null);
                            descriptionLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (TextUtils.isEmpty(pdp_desc) || pdp_desc.equalsIgnoreCase("null")) {
                        descriptionLayout.setVisibility(View.GONE);
                    } else {
                        // Also encodes "#" as %23, because loadData treats the content as a data
                        // URL where a bare "#" would start a fragment and cut off the rest of the
                        // HTML. No style is appended, so the description's own CSS applies.
                        pdp_desc = pdp_desc.replace("\\\"", "\"").replace("\\n", "").replace("#","%23");
                        descriptionLayout.setVisibility(View.VISIBLE);
                        descriptionWebView.loadData(pdp_desc, "text/html; charset=UTF-8", null);
                    }
                }
            } else {
                // A failed request hides the whole section rather than showing an empty WebView.
                descriptionLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception, such as a null product or view, hides the section instead of leaving
            // a half-set-up WebView.
            descriptionLayout.setVisibility(View.GONE);
        }

    }

    /*--------------------- Start checkout code ------------------------*/

    /**
     * Navigates to the checkout
     *
     * @param msg bundle containing if the request is success or not
     */
    private void startCheckout(Message msg) {

        try {
            Bundle bundle = msg.getData();
            boolean success = bundle.getBoolean("REQUEST_STATUS");
            // Hidden before branching, so neither the success nor the failure path leaves the
            // loader on screen.
            loadingLayout.setVisibility(View.GONE);
            if (success) {
                try {

                    // The buy-now checkout always uses a single payment option with name "Other"
                    // and id "other".
                    PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                    paymentOptionsModel.setName("Other");
                    paymentOptionsModel.setId("other");

                    // Sent to the container as a string extra naming the checkout feature, with
                    // container id "1".
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("feature_name", getString(R.string.title_checkout));
                    jsonObject1.put("container_id", "1");

                    Intent i = new Intent(ProductDetailsActivity.this, MainActivityContainer.class);
                    i.putExtra("feature_details", jsonObject1.toString());
                    // The amount is the selected variant's price, the same value the login and
                    // one-page routes send as "payment_amount".
                    float totalAmount = getSelectedVariantPrice();
                    i.putExtra("payment_amount", totalAmount);
                    // orderId "0" and the buy-now flag go with the checkout; request code 301
                    // marks its result when it returns.
                    i.putExtra("orderId", "0");
                    i.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);
                    i.putExtra(getString(R.string.tag_is_from_buy_now), true);
                    startActivityForResult(i, 301);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                } catch (Exception e) {
                    new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.errorTag, ErrorConstants.errorCode, this.getClass().getSimpleName());
                }
            } else {
                // The validation popup appears only when the failure carries a message; otherwise
                // the failure has no visible effect beyond hiding the loader.
                if (bundle.containsKey(getString(R.string.message))) {
                    String message = bundle.getString(getString(R.string.message));
                    showValidationFailedPopup(message);
                }
            }
        } catch (Exception e) {
            // Exceptions from reading the bundle or the popup are reported in the background;
            // nothing else changes on screen.
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.errorTag, ErrorConstants.errorCode, this.getClass().getSimpleName()).execute();
        }
    }
    /*--------------------- Start checkout code ------------------------*/

}
