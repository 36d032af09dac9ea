/*
 * Runs the cart side of a product page: it checks custom-field errors, works out which variant is
 * chosen, asks for confirmation when needed, and passes a filled ShoppingCartItem to
 * onServiceEvent. It also reports a product view to analytics. The selection state (product,
 * selectedVariant, selectedVariantId, quantity, selling plan, customAttributes) lives in fields,
 * and addToCart, buyNow and confirmAddToCart all read it from there. addToCart must pass
 * checkValidationErrors before any variant lookup. Every failure is sent to ErrorReportTask
 * instead of being thrown.
 */
package quadetra.android.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;
import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import com.facebook.q;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.helpers.ImageUrlResolver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.json.JSONObject;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.VariantHelper;

/**
 * The current selection sits in fields so the add-to-cart, buy-now and confirmation paths all read
 * the same values without passing them between each other.
 */
public class ProductDetailsActivity extends BaseActivity
        implements OnCartUpdateListener

{
    /**
     * Used for the string lookups in trackProductView and to build ImageUrlResolver and Utility in
     * addToCart, so it must be set before either runs.
     */
    private Context context = null;

    /**
     * size() is called on this map without a null check, so it must be non-null; an empty map
     * leaves the cart item's attributes unset.
     */
    private LinkedHashMap<String, String> customAttributes;
    /**
     * Any entry with a non-empty message blocks add-to-cart; the messages are joined by
     * checkValidationErrors.
     */
    private HashMap<String, String> validationErrors;
    /**
     * Indexed by the result of findVariantIndex to name the option the user still has to choose.
     */
    private ArrayList<ProductOptions> productOptions;
    /**
     * When true, the confirmation message gets an extra line with the quantity.
     */
    private boolean hasQuantityInput;
    private VariantHelper variantFinder;
    /**
     * Raw product JSON. A non-empty product.selected_variant value sends addToCart down the path
     * that re-parses the product.
     */
    private JSONObject productJson;
    /**
     * Its "hide" key decides whether the add-to-cart confirmation dialog is skipped.
     */
    private JSONObject confirmationPopup;

    int pageIndex = 0;
    /**
     * Copied into the buy-now cart item; addToCart declares a local of the same name, which hides
     * this field there.
     */
    int variantIndex = 0;

    private ImagePagerAdapter imagePagerAdapter;
    /**
     * These default to empty strings so TextUtils.isEmpty treats an unset value as absent;
     * subscriptionOnly defaults to "0".
     */
    private String selectedVariantId = "", sellingPlanId = "", sellingPlanName = "", subscriptionOnly = "0",
            variantTitle = "";
    private ProductModel product = null;
    private Variant selectedVariant = null;
    /**
     * Starts at 1; read by buyNow, addToCart and the confirmation message.
     */
    private int quantity = 1;
    /**
     * While true, getAvailableVariants returns the full variant list without filtering.
     */
    private boolean showQuantityCheckVariants = true;
    /**
     * An empty sourcePage falls back to the PDP analytics tag; an empty source is left out of the
     * bundles.
     */
    private String source = "", sourcePage = "";
    private RelativeLayout loadingLayout;

    /**
     * Builds a cart item from the current selection and dispatches it with code 31 and the buy-now
     * tag. isAdded is passed on as is_added_to_cart. A null selectedVariant or customAttributes
     * throws, and the error goes to the report in the catch.
     */
    private void buyNow(boolean isAdded) {
        try {
            loadingLayout.setVisibility(View.VISIBLE);
            // The overlay becomes visible but transparent, so the page stays in view while the
            // request runs.
            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
            ShoppingCartItem cartItem = new ShoppingCartItem();
            cartItem.setProduct(product);
            cartItem.setQuantity(quantity);
            cartItem.setVariantIndex(variantIndex);
            cartItem.setVariant_id(selectedVariant.getVariants_Id());
            cartItem.setAvailableForSale(true);
            cartItem.setSelling_plan_id(sellingPlanId);
            cartItem.setSelling_plan_name(sellingPlanName);
            cartItem.setSubscriptionOnly(subscriptionOnly);
            // An empty map is not copied, so the item keeps whatever attributes it had by default.
            if (customAttributes.size() > 0)
                cartItem.setCustomAttributes(customAttributes);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.tag_buy_now));
            bundle.putParcelable(getString(R.string.tag_buy_now_model), cartItem);
            bundle.putBoolean("send_order_details", true);
            bundle.putBoolean("is_added_to_cart", isAdded);
            onServiceEvent(31, bundle);
        } catch (Exception e) {
            // Reported in the background with the class's simple name; the user is not told about
            // it.
            new ErrorReportTask(this, e, ErrorConstants.ERROR_CATEGORY, ErrorConstants.ERROR_SUBCATEGORY, getClass().getSimpleName()).execute();
        }
    }

    /**
     * The validation gate runs first. A findVariantIndex result of -1 continues to the add, and
     * any other value is read as the index of an option still to pick and shown in a toast.
     */
    private void addToCart() {
        try {
            if (checkValidationErrors()) {
                int variantIndex = findVariantIndex();
                if (variantIndex == -1) {
                    String selectedVariantString = "";
                    // Both the JSON and its product key are checked before reading
                    // selected_variant, so a missing object leaves the string empty and leads to
                    // addProductToCart.
                    if (this.productJson != null && !this.productJson.isNull("product")) {
                        JSONObject productObject = productJson.getJSONObject("product");
                        if (!productObject.isNull("selected_variant"))
                            selectedVariantString = productObject.getString("selected_variant");
                    }

                    if(!TextUtils.isEmpty(selectedVariantString)){

                        // product data...
                        JSONObject productObject = productJson.getJSONObject("product");
                        ImageUrlResolver imageUrlResolver = new ImageUrlResolver(context);
                        Utility utility = Utility.getInstance(context);
                        // A new ProductModel is parsed from the JSON and hides the product field.
                        // If the id lookup gives null, getPosition throws and the catch reports
                        // it.
                        ProductModel product = imageUrlResolver.parseProduct(productObject, "", false);
                        Variant variant = utility.getVariantByVariantId(selectedVariantString, product.getVariantList());
                        ShoppingCartItem cartItem = new ShoppingCartItem();
                        cartItem.setProduct(product);
                        cartItem.setQuantity(quantity);
                        // The index is the matched variant's position, not the variantIndex field.
                        cartItem.setVariantIndex(variant.getPosition());
                        cartItem.setVariant_id(selectedVariantString);
                        cartItem.setAvailableForSale(true);
                        // Only the plan id and the subscription flag are copied on this path; the
                        // plan name is not set.
                        cartItem.setSelling_plan_id(sellingPlanId);
                        cartItem.setSubscriptionOnly(subscriptionOnly);
                        if (customAttributes.size() > 0)
                            cartItem.setCustomAttributes(customAttributes);
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));

                        // Same rule as in trackProductView: an empty sourcePage becomes the PDP
                        // tag.
                        if (TextUtils.isEmpty(sourcePage))
                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                        else
                            bundle.putString("SOURCE PAGE", sourcePage);

                        if (!TextUtils.isEmpty(source))
                            bundle.putString("SOURCE", source);


                        bundle.putParcelable(getString(R.string.cart_item), cartItem);
                        bundle.putBoolean("is_added_to_cart", false);
                        // Dispatched with code 9, with is_added_to_cart fixed at false.
                        onServiceEvent(9, bundle);


                    }else{
                        // Reached when the JSON names no variant; quantity is passed directly and
                        // the two flags are fixed.
                        addProductToCart(quantity, false, true);
                    }

                } else {
                    String optionName = "Product";
                    // Falls back to "Product" when the index is past the list. Example: options
                    // [Size, Color] with index 1 show the please_select text followed by "Color";
                    // index 5 shows it followed by "Product".
                    if (productOptions.size() > variantIndex) {
                        optionName = productOptions.get(variantIndex).getName();
                    }
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.please_select) + optionName, Toast.LENGTH_SHORT);
                    // Shown at the top, one action-bar height plus 20 pixels down from the top
                    // edge.
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                            getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) + 20);
                    toast.show();
                }
            }
            // Logged on every call, including when validation stopped the add.
            AnalyticsLogger.log("PDPg-AddToCartClickListener-onClick-variant-id-" + selectedVariantId);
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_CATEGORY, ErrorConstants.ERROR_SUBCATEGORY, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds a title of "option : value" lines for the chosen variant and decides whether to ask
     * first; both outcomes end in handleActions. A null or empty variant list makes this do
     * nothing. The parameter hides the quantity field.
     */
    private void confirmAddToCart(int quantity) {
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            Variant variant = variantFinder.getVariant(product, selectedVariantId);
            String variantTitle = "", variantTitleTranslated = "";
            if (variant != null) {
                ArrayList<ProductOptions> productOptions = product.getOptionList();
                ArrayList<ProductOptions> variantOption = variant.getOptionList();
                // Product options are read at the same positions as the variant's options.
                // Example: [Size, Color] with values [M, Red] give "\nSize : M\nColor : Red".
                // Html.fromHtml decodes entities in the values.
                for (int index = 0; index < variantOption.size(); index++) {
                    String value = "" + Html.fromHtml(variantOption.get(index).getName());
                    variantTitle += "\n" + productOptions.get(index).getName() + " : " + value;
                    // A translated title is built only when multi-language is on, a language
                    // namespace is set and the option has a translated name; otherwise it stays
                    // empty and the plain title is used later.
                    if (AppConfigHolder.MultiLanguage.enabled) {
                        if (AppConfigHolder.currencySettings.getSelectedLanguage() != null
                                && !TextUtils.isEmpty(AppConfigHolder.currencySettings.getSelectedLanguage().getLanguage_namespace())
                                && !TextUtils.isEmpty(productOptions.get(index).getTranslated_name())) {
                            value = "" + Html.fromHtml(variantOption.get(index).getTranslated_name());
                            variantTitleTranslated += "\n" + productOptions.get(index).getTranslated_name() + " : " + value;
                        }
                    }
                }
            } else {
                // With no matching variant the default title is used, and that turns the
                // confirmation off in the check below.
                variantTitle = this.getString(R.string.default_title_value);
            }

            boolean showConfirmation = false;

            // checking confirmation pop is required...
            if (!variantTitle.contains(getResources().getString(R.string.default_title_value))) {
                showConfirmation = true;
                // A missing "hide" key, a value not listed below, or an exception while reading it
                // all leave the dialog on.
                if (this.confirmationPopup != null && !this.confirmationPopup.isNull("hide")) {
                    try {
                        String value = this.confirmationPopup.getString("hide");
                        switch (value) {
                            case "never":
                                // if hide = never, the confirmation popup is shown.
                                break;
                            case "single_variant":
                                // if 'single_variant', the confirmation popup is shown only when there are >1 variants.
                                ArrayList<Variant> variants = getAvailableVariants();
                                // Counts only the variants getAvailableVariants returns, so
                                // variants hidden by the quantity-check filter do not count
                                // towards "more than one".
                                if (variants == null || variants.size() <= 1) {
                                    showConfirmation = false;
                                }
                                break;
                            case "always":
                                // if always, the confirmation popup is never shown.
                                showConfirmation = false;
                                break;
                        }
                    } catch (Exception e) {

                    }
                }
            }

            if (showConfirmation) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                // Not cancelable, so the user must press Confirm or Change to close it.
                alert.setCancelable(false);
                if (TextUtils.isEmpty(variantTitleTranslated))
                    variantTitleTranslated = variantTitle;

                String message = getResources().getString(R.string.add_to_cart_alert_msg) + " " + variantTitleTranslated;
                message.replace("Default Title", product.getTitle());

                if (hasQuantityInput) {
                    // Uses the method's quantity parameter, not the field.
                    message += "\n" + String.format(this.getString(R.string.msg_quantity), String.valueOf(quantity));
                }
                // Adds a subscription line with the plan name whenever a selling plan id is set.
                if (!TextUtils.isEmpty(sellingPlanId)) {
                    if (!TextUtils.isEmpty(message))
                        message += "\n";

                    message += this.getString(R.string.txt_subscription) + " : " + sellingPlanName;
                }
                // Confirm runs handleActions and then closes the dialog; Change only closes it and
                // leaves the selection as it was.
                alert.setMessage(message).setPositiveButton(this.getString(R.string.confirm_first_cap), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        handleActions();
                        dialog.cancel();
                    }
                }).setNegativeButton(this.getString(R.string.btn_change), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            } else {
                handleActions();
            }
        }
    }

    /**
     * When showQuantityCheckVariants is false, keeps the variants whose isQuantityCheck() is
     * false. Example: three variants with one flagged give two. Otherwise, or if filtering throws,
     * returns the product's own list, which may be null.
     */
    private ArrayList<Variant> getAvailableVariants() {
        if (!showQuantityCheckVariants) {
            try {
                ArrayList<Variant> fitleredVariantList = new ArrayList<>();
                ArrayList<Variant> variantList = product.getVariantList();
                if (variantList != null && variantList.size() > 0) {
                    for (int index = 0; index < variantList.size(); index++) {
                        Variant v = variantList.get(index);
                        if (!v.isQuantityCheck())
                            fitleredVariantList.add(v);
                    }
                }
                return fitleredVariantList;
            } catch (Exception e) {

            }
        }
        return product.getVariantList();
    }

    RelativeLayout container;
    boolean isLoaded;

    /**
     * Controls how the description WebView loads and hides descriptionProgressBar when loading
     * ends, whether it succeeded or failed.
     */
    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Uri.parse(url).getHost().equals(host))
                // This is my web site, so do not override;
                // let my WebView load the page
                return false;

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView is shown only once the page has finished loading.
            view.setVisibility(View.VISIBLE);
            descriptionProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // On an error only the progress bar is hidden; this callback does not change the
            // WebView's visibility.
            descriptionProgressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }

    }

    int lastPosition = -1;

    /**
     * Joins every error message with "<br/>", shows them, and returns false so the add stops.
     * Example: "A" and "B" become "A<br/>B". The order follows HashMap iteration. If every message
     * is empty it returns true.
     */
    private boolean checkValidationErrors() {
        if (this.validationErrors.size() > 0) {
            Iterator<String> iterator = validationErrors.keySet().iterator();
            ArrayList<String> errors = new ArrayList<>();
            String message = "";
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(message))
                    message += "<br/>";
                message += validationErrors.get(key);
            }
            if (!TextUtils.isEmpty(message)) {
                this.showValidationErrors(message, false, null);
                return false;
            }
        }
        return true;
    }

    /**
     * Sends a product-view event with the first variant's price, then optional integration events
     * with code 59. An empty variant list throws at get(0) and is reported. The URL uses the
     * product field's id, while the other values come from the parameter.
     */
    private void trackProductView(ProductModel product) {
        try {
            Variant variant = product.getVariantList().get(0);

            JSONObject analyticsObjectString = new JSONObject();
            analyticsObjectString.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_pdp));
            analyticsObjectString.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_view));

            HashMap<String, Object> analyticsMap = new HashMap<>();
            analyticsMap.put(getString(R.string.tag_analytics_macro_product_id), product.getProduct_id());
            analyticsMap.put(getString(R.string.tag_analytics_macro_product_title), product.getTitle());
            analyticsMap.put(getString(R.string.tag_analytics_macro_product_price), String.valueOf(variant.getPrice()));

            // Deep-link host, then product sub-path, then product id, joined with no separator
            // added.
            String productUrl = this.context.getString(R.string.deep_link_host) + this.context.getString(R.string.deep_link_product_suburl) + this.product.getProduct_id();
            analyticsMap.put(getString(R.string.tag_analytics_macro_product_url), productUrl);

            String imageUrl = "";
            // An empty string is sent when there is no image info or no src.
            if (product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc())) {
                imageUrl = product.getImageInfo().getSrc();
            }
            analyticsMap.put(getString(R.string.tag_analytics_macro_product_image_url), imageUrl);

            // tracking product view...
            AnalyticsTracker.trackEvent(analyticsMap, analyticsObjectString);
            q.i();


            // The first integration event carries the product id, the ItemView log name and the
            // same source-page fallback as addToCart.
            if (AppConfigHolder.LimeSpot.enabled) {
                Bundle eventsBundle = new Bundle();
                eventsBundle.putString("TAG", "LIMESPOT");
                eventsBundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                eventsBundle.putString("ID", product.getProduct_id());

                if (TextUtils.isEmpty(sourcePage))
                    eventsBundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                else
                    eventsBundle.putString("SOURCE PAGE", sourcePage);

                if (!TextUtils.isEmpty(source))
                    eventsBundle.putString("SOURCE", source);

                eventsBundle.putString("ACTIVTY_LOG", "ItemView");
                onServiceEvent(59, eventsBundle);
            }

            // The second integration event carries the whole product as a parcel, with the source
            // fixed to the PDP tag.
            if (AppConfigHolder.Klaviyo.enabled) {
                Bundle eventsBundle = new Bundle();
                eventsBundle.putString("TAG", "klaviyo");
                eventsBundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                eventsBundle.putParcelable("OBJECT", this.product);
                eventsBundle.putString("SOURCE", getString(R.string.tag_analytics_pdp));
                eventsBundle.putString("ACTIVTY_LOG", "Viewed Product");
                onServiceEvent(59, eventsBundle);
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_CATEGORY, ErrorConstants.ERROR_SUBCATEGORY, getClass().getSimpleName()).execute();
        }
    }

}
