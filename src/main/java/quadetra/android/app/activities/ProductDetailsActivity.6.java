/*
 * Shows the chosen variant of a product on a details screen and runs the screen's main button.
 * updateSelectedVariant resolves the variant from product and selectedVariantId, then fills the
 * option text, price, discount and shipping views according to the JSON config objects and
 * visibility flags. It stores the result in selectedVariant, which loadOptionNames and
 * handleButtonClick both read, so it has to run before them whenever the product or selection
 * changes. handleButtonClick picks an add-to-cart, buy-now or JavaScript-integration path from
 * buttonConfig. It then records a tracking event whenever the button config carries a title.
 */
package quadetra.android.app.activities;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import quadetra.android.app.R;
import quadetra.android.app.utils.AppConfig;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.VariantFinder;
import privaza.android.baselib.interfaces.OnCartUpdateListener;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Screen state lives in these fields and is shared across the methods below; as an
 * OnCartUpdateListener the activity can also be notified of cart changes.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {
    int pageIndex = 0;
    int variantIndex = 0;
    /**
     * Id handed to variantFinder when resolving selectedVariant; it starts empty until a selection
     * is made.
     */
    private String selectedVariantId = "";
    private String selectedVariantKey = "";
    private ProductModel product = null;
    private VariantFinder variantFinder;
    private ArrayList<ProductModel> productList;
    private Variant selectedVariant = null;
    private ShareClickListener shareListener = null;
    /**
     * Quantity sent to every cart call and to the JavaScript payload built in handleButtonClick.
     */
    private int quantity = 1; // by default one quantity
    /**
     * These flags gate which rows updateSelectedVariant shows; shippingChargeEnabled and
     * moreSectionEnabled hide their sections even when the variant has data for them.
     */
    private boolean shippingChargeEnabled = false;
    private boolean moreSectionEnabled = false;
    private boolean priceVisible = true;
    private boolean originalPriceVisible = true;
    private boolean percentageVisible = true;
    private AppConfig productLoader;
    int lastPosition = -1;
    /**
     * Index into productList whose product id is the key used when variantByKey is updated.
     */
    private int currentIndex = 0;
    private LinearLayout optionsContainer;
    /**
     * Filled by position in loadOptionNames; its length caps how many option names are kept.
     */
    private String[] selectedOptions;
    private TextView comparePriceView, discountedPriceTextView,discountPercentTextView, shippingChargesTextView;
    private RelativeLayout shippingChargesLayout;
    private ViewPager imagePager;
    private RelativeLayout loadingLayout;
    /**
     * Remembers the last selected variant per product id; a repeat selection for the same product
     * overwrites the earlier entry.
     */
    private HashMap<String, Variant> variantByKey;
    RelativeLayout container;
    private LinkedHashMap<String, String> customAttributes;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> integrations2;
    /**
     * Screen config: layoutJson gives price alignment, actionsJson holds JavaScript calls,
     * buttonConfig the button behaviour, displayConfig the variant-details switch.
     */
    private JSONObject layoutJson, actionsJson, buttonConfig, displayConfig;
    private TextView variantDetailsTextView;

    /**
     * Every branch ends in updateLookTotal, including the one where no variant is found and all
     * price rows are hidden.
     */
    private void updateSelectedVariant() {
        // A product with no variants is treated as having no selection, which sends control to the
        // else branch that hides all price and shipping views.
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            selectedVariant = variantFinder.findVariant(product, selectedVariantId);
        } else {
            selectedVariant = null;
        }
        if (selectedVariant != null) {
            if (productList != null && productList.size() > 0) {
                variantByKey.put(productList.get(currentIndex).getProduct_id(), selectedVariant);
            }

            boolean isCenter = false;
            // When position is "center", the price block is re-laid out; a missing view or a
            // non-string value throws, is swallowed, and leaves the default layout in place.
            if (layoutJson != null && layoutJson.has("position")) {
                try {
                    isCenter = layoutJson.getString("position").equals("center");
                    if (isCenter) {
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_layout_price);
                        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                        // Dropping the start alignment lets the horizontal gravity actually center
                        // the block inside its parent.
                        params.removeRule(RelativeLayout.ALIGN_START);
                        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        linearLayout.setLayoutParams(params);
                        FlowLayout flowLayout = (FlowLayout) findViewById(R.id.flow_layout_price);
                        flowLayout.setGravity(Gravity.CENTER);
                    }
                } catch (Exception ignored) {
                }
            }
            String optionInformation = "";
            if (displayConfig != null) {
                try {
                    // The isNull check keeps getBoolean from throwing on an explicit JSON null.
                    if (!displayConfig.isNull("display_selected_variant_details") && displayConfig.getBoolean("display_selected_variant_details")) {
                        ArrayList<ProductOptions> optionArray = product.getOptionList();
                        ArrayList<ProductOptions> optionArray1 = selectedVariant.getOptionList();
                        String mOptionInformation = "";
                        String mOptionInformation1 = "";
                        // Variant and product options are paired by index, so the product list
                        // must be at least as long. For example, Size/Color with M/Red gives "Size
                        // - <b>M</b>, Color - <b>Red</b>". A shorter product list throws, is
                        // caught, and leaves the details view unchanged.
                        for (int i = 0; i < optionArray1.size(); i++) {
                            mOptionInformation += (TextUtils.isEmpty(mOptionInformation) ? "" : ", ") + optionArray.get(i).getName() + " - <b>" + optionArray1.get(i).getName() + "</b>";
                            if (AppConfigHolder.Flags.translationEnabled && AppConfigHolder.currencySettings.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfigHolder.currencySettings.getSelectedLanguage().getLanguage_namespace())) {
                                if (!TextUtils.isEmpty(optionArray.get(i).getTranslated_name())) {
                                    // The translated value is converted through Html.fromHtml to
                                    // plain text before it is wrapped in bold tags again.
                                    String mTransName = "" + Html.fromHtml(optionArray1.get(i).getTranslated_name());
                                    mOptionInformation1 += (TextUtils.isEmpty(mOptionInformation1) ? "" : ", ") + optionArray.get(i).getTranslated_name() + " - <b>" + mTransName + "</b>";
                                }
                            }
                        }
                        // Translated details win unless the variant only has the default title
                        if (mOptionInformation.contains(getResources().getString(R.string.default_title_value))) {
                            // With the default title present, optionInformation stays empty, so
                            // the details view is hidden below.
                            mOptionInformation = "";
                        } else {
                            // Translated text is used when present; if no option had a translated
                            // name it is empty and the untranslated text is used instead.
                            optionInformation = mOptionInformation1;
                        }
                        if (TextUtils.isEmpty(optionInformation)) {
                            optionInformation = mOptionInformation;
                        }
                        // An empty result hides the row rather than showing a blank label.
                        if (!TextUtils.isEmpty(optionInformation)) {
                            variantDetailsTextView.setVisibility(View.VISIBLE);
                            variantDetailsTextView.setText(Html.fromHtml(optionInformation));
                        } else {
                            variantDetailsTextView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            float originalPrice = selectedVariant.getOriginal_price();
            float price = selectedVariant.getPrice();
            if (priceVisible) {
                // Styling is applied before the text is set, so the formatted price is drawn with
                // the configured style.
                productLoader.applyPriceStyle(this, discountedPriceTextView, selectedVariant, product);
                discountedPriceTextView.setText(AnalyticsTracker.formatPrice(String.valueOf(price), "product.price"));
                discountedPriceTextView.setVisibility(View.VISIBLE);
            } else {
                discountedPriceTextView.setVisibility(View.GONE);
            }
            // Despite its name this holds the variant's total discount; it decides whether the
            // discount percentage and compare price may appear.
            float comparePrice = selectedVariant.getTotal_discount();
            // The compare-at price needs both its visibility flag and a positive value.
            if (originalPriceVisible && originalPrice > 0) {
                comparePriceView.setText(AnalyticsTracker.formatPrice(String.valueOf(originalPrice), "product.compare_at_price"));
                comparePriceView.setVisibility(View.VISIBLE);
            } else {
                comparePriceView.setVisibility(View.GONE);
            }
            // A zero or negative discount hides the compare price even if the earlier check showed
            // it. When the discount is positive but percentageVisible is false, the percentage
            // view's visibility is not touched here.
            if (comparePrice > 0) {
                if (percentageVisible) {
                    String total_discount = AnalyticsTracker.formatPercentage(String.valueOf(comparePrice));
                    discountPercentTextView.setVisibility(View.VISIBLE);
                    discountPercentTextView.setText(String.format(getString(R.string.msg_percentage_off), total_discount));
                }
            } else {
                comparePriceView.setVisibility(View.GONE);
                discountPercentTextView.setVisibility(View.GONE);
            }

            // The shipping row appears only for variants needing shipping; a positive charge is
            // formatted as a price, otherwise a generic applicable message is shown.
            if (selectedVariant.isShippingRequires()) {
                shippingChargesLayout.setVisibility(View.VISIBLE);
                if (selectedVariant.getShippingCharges() > 0.00) {
                    shippingChargesTextView.setText(AnalyticsTracker.formatPrice(String.valueOf(selectedVariant.getShippingCharges()), "display_price_type_shipping_rate"));
                } else {
                    shippingChargesTextView.setText(getResources().getString(R.string.shipping_applicable));
                }
            } else {
                shippingChargesLayout.setVisibility(View.GONE);
            }

            // With the more section disabled, its divider lines and info layout are hidden on each
            // refresh.
            if (!moreSectionEnabled) {
                View lineViewDescription = findViewById(R.id.line_description);
                View lineMoreDescription = findViewById(R.id.line_more_description);
                lineViewDescription.setVisibility(View.GONE);
                lineMoreDescription.setVisibility(View.GONE);
                RelativeLayout layout_more_info = (RelativeLayout) findViewById(R.id.layout_more_info);
                layout_more_info.setVisibility(View.GONE);
            }

            // Checked last, so it overrides the visibility set by the shipping branch above.
            if (!shippingChargeEnabled) {
                shippingChargesLayout.setVisibility(View.GONE);
            }
        } else {
            // No variant means nothing to price, so every price and shipping view is hidden.
            shippingChargesLayout.setVisibility(View.GONE);
            discountedPriceTextView.setVisibility(View.GONE);
            comparePriceView.setVisibility(View.GONE);
            discountPercentTextView.setVisibility(View.GONE);
        }
        updateLookTotal();
    }

    /**
     * Copies each option name of selectedVariant into selectedOptions by position. The translated
     * name is used only when translation is enabled, a language namespace is set, and that option
     * has a non-empty translation. With no variant the array is left as it was. Exceptions are
     * sent to ErrorReportTask.
     */
    private void loadOptionNames() {
        try {
            String name;
            if (selectedVariant != null) {
                ArrayList<ProductOptions> optionList = selectedVariant.getOptionList();
                for (int i = 0; i < optionList.size(); i++) {
                    name = optionList.get(i).getName();
                    if (AppConfigHolder.Flags.translationEnabled && AppConfigHolder.currencySettings.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfigHolder.currencySettings.getSelectedLanguage().getLanguage_namespace())) {
                        if (!TextUtils.isEmpty(optionList.get(i).getTranslated_name())) {
                            name = optionList.get(i).getTranslated_name();

                        }
                    }
                    // Options beyond the array's length are dropped rather than overflowing it.
                    if (selectedOptions.length > i)
                        selectedOptions[i] = name;
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUBTYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Refreshes the variant with a false argument, then the like icon, in that order; any failure
     * is reported rather than thrown.
     */
    private void reloadProduct() {
        try {
            refreshVariant(false);
            updateLikeIcon();
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUBTYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * behaviour and id come from buttonConfig. Each JSON access and the whole body are wrapped, so
     * a malformed config ends in a printed stack trace rather than a crash.
     */
    private void handleButtonClick() {
        try {
            String behaviour = "", elementId = "";
            if (buttonConfig != null) {
                behaviour = buttonConfig.has("behaviour") ? buttonConfig.getString("behaviour") : "";
                elementId = buttonConfig.has("id") ? buttonConfig.getString("id") : "";
            }
            // A missing config or missing behaviour key leaves behaviour empty, which routes to
            // confirmAddToCart.
            if (TextUtils.isEmpty(behaviour)) {//Add to Cart
                confirmAddToCart(quantity);
            } else if (behaviour.equalsIgnoreCase("buy_now")) {//Buy Now
                addToCart2(quantity, true, true);
            } else if (behaviour.equalsIgnoreCase("add_to_cart")) {//Add to Cart
                addToCart();
            } else if (behaviour.equalsIgnoreCase("call_js_function")) {//Call Java Script Function
                // Acts only with at least one integration and a non-empty id. Integrations are
                // matched to the id case-insensitively, so several can match.
                if (integrations.size() > 0 && !TextUtils.isEmpty(elementId)) {
                    for (int index = 0; index < integrations.size(); index++) {
                        IntegrationsModel integrationsModel = integrations.get(index);
                        if (elementId.equalsIgnoreCase(integrationsModel.getIntegration_id())) {
                            try {
                                AppConfig appConfig = AppConfig.getInstance();
                                JSONObject jsonObjectForRequestBody;
                                // The payload carries the signed-in customer's default address, or
                                // a null address when there is no customer.
                                if (SDKUtility.getCustomer() != null) {
                                    AddressModel address = SDKUtility.getCustomer().defaultAddress;
                                    jsonObjectForRequestBody = appConfig.buildJsonData(getApplicationContext(), address);
                                } else {
                                    jsonObjectForRequestBody = appConfig.buildJsonData(getApplicationContext(), (AddressModel) null);
                                }
                                AppConfig builderInstance = AppConfig.getInstance();
                                jsonObjectForRequestBody.put("x-plobal-shop-url", AppConfigHolder.currencySettings.getMyshopify_domain());
                                jsonObjectForRequestBody.put("screen", "pdp");
                                jsonObjectForRequestBody.put("event", "onload");
                                jsonObjectForRequestBody.put("pdp", builderInstance.buildPdpData(getApplicationContext(), product, selectedVariant, quantity, customAttributes));
                                // Cart data is optional; if it fails the payload is sent without a
                                // "cart" key.
                                try {
                                    ArrayList<ShoppingCartItem> cartItems = getCartItems();
                                    jsonObjectForRequestBody.put("cart", builderInstance.buildCartData(getApplicationContext(), cartItems, integrations2));
                                } catch (Exception e) {
                                }//End of CartObject
                                if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                    jsonObjectForRequestBody.put("element_id", integrationsModel.getIntegration_id());
                                }

                                // The full payload is nested under "json_data" and serialized into
                                // the script.
                                final JSONObject newData = new JSONObject();
                                newData.put("json_data", jsonObjectForRequestBody);

                                if (actionsJson != null) {
                                    // Only the first action's "call" is used; a missing "actions"
                                    // array throws and is caught by the surrounding handler.
                                    final JSONArray actions = actionsJson.getJSONArray("actions");
                                    if (actions != null && actions.length() > 0) {
                                        final String call = actions.getJSONObject(0).getString("call");
                                        if (!TextUtils.isEmpty(call)) {
                                            final Object detailsObject = integrationsModel.getDetailsObject();
                                            if (detailsObject instanceof View) {
                                                WebView webview_WebView = ((View) detailsObject).findViewById(R.id.webview_1_webview);
                                                // Every "all_data" token in the call is replaced by
                                                // the serialized payload, and the "javascript:"
                                                // prefix is removed for evaluateJavascript. For
                                                // example, "javascript:run(all_data)" becomes
                                                // "run({\"json_data\":{...}})".
                                                String javascript = call.replace("all_data", newData.toString()).replace("javascript:", "");
                                                // The script result reaches handleResult, which
                                                // ignores it.
                                                webview_WebView.evaluateJavascript(javascript, new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String s) {
                                                        handleResult(s);
                                                    }

                                                    public void handleResult(String s) {
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs after every integration in the loop, matched or not, so the loading
                        // overlay is hidden once any integration is checked.
                        loadingLayout.setVisibility(View.GONE);
                    }
                } //End of Call JavaScript function
            }
            // Tracking is independent of the behaviour branch: any button with a title logs an
            // event, with element_id sent when present or empty otherwise.
            if (buttonConfig != null && !buttonConfig.isNull("title")) {
                try {
                    String mElementId = "";
                    if (!buttonConfig.isNull("element_id")) {
                        mElementId = buttonConfig.getString("element_id");
                    }
                    trackProductEvent(buttonConfig.getString("title"), mElementId);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
