/*
 * Shows one product's detail screen and sends the chosen variant either to the cart or to buy-now.
 * Option values picked by the user sit in selectedOptions, and findVariantIndex matches them
 * against the product's variants, storing the match in variantIndex and selectedVariantId.
 * addToCart2 then reads those fields, together with the selling-plan and custom-attribute state,
 * to decide whether to open the cart, ask for confirmation, or build a ShoppingCartItem and pass
 * it to onServiceEvent. setupViewPager binds product and selectedVariant straight into the views,
 * so both must be set before it runs.
 */
package quadetra.android.app.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.ViewPager;

import com.chahinem.pageindicator.PageIndicator;
import com.f.b.ae;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.json.JSONObject;

import quadetra.android.app.R;
import quadetra.android.app.utils.AppConfig;
import privaza.android.baselib.helpers.AppSettings;
import privaza.android.baselib.helpers.CartHelper;
import privaza.android.baselib.helpers.ErrorConstants;
import privaza.android.baselib.helpers.ErrorReportTask;
import privaza.android.baselib.helpers.VariantHelper;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {
    private AppConfig productLoader;
    private RelativeLayout loadingLayout;
    RelativeLayout contentLayout;
    boolean isInitialized;
    int pageIndex = 0;
    /**
     * Index into product.getVariantList() of the variant whose options match selectedOptions.
     * findVariantIndex sets it to -1 when nothing matches, and addToCart2 copies it into the cart
     * item and uses it to resolve an existing cart line id.
     */
    int variantIndex = 0;
    int selectedIndex = -1;
    private DotProgressBar dotProgressBar;
    private LinearLayout additionalLabelLayout;
    private ImagePagerAdapter imagePagerAdapter;
    private int currentImageIndex = 0;
    /**
     * Id of the matched variant, or empty when findVariantIndex found no match. addToCart2 uses it
     * to look the variant up again through variantFinder.
     */
    private String selectedVariantId = "";
    private String sellingPlanId = "";
    private String sellingPlanName = "";
    /**
     * Kept as a string flag ("0" by default) because it is passed unchanged into
     * ShoppingCartItem.setSubscriptionOnly.
     */
    private String subscriptionOnly = "0";
    private String variantSku = "";
    private ProductModel product = null;
    private Variant selectedVariant = null;
    private ViewPager imagePager;
    private PageIndicator pageIndicator;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * One entry per product option, holding the value the user picked. An empty entry means that
     * option is still unchosen, and findVariantIndex stops at the first such entry.
     */
    private String[] selectedOptions;
    private VariantHelper variantFinder;
    /**
     * Optional config whose "hide" key ("single_variant", "always" or "never") decides whether
     * addToCart2 shows its confirmation dialog.
     */
    private JSONObject confirmationPopup;
    /**
     * Optional config whose "variant_options_display_type" key can suppress the confirmation
     * dialog. addToCart2 reads it after confirmationPopup, so it can only turn a shown dialog off,
     * never turn one on.
     */
    private JSONObject displayConfig;
    private boolean hasQuantityInput;
    private CartHelper cartItemIdResolver;
    /**
     * Attached to the cart item only when it has at least one entry, so an empty map leaves the
     * item's attributes untouched.
     */
    private LinkedHashMap<String, String> customAttributes;
    /**
     * When true, setupViewPager fires a delayed onPageSelected(0). ViewPager does not report the
     * page it starts on, so without this the first image would never be handled as selected.
     */
    private boolean autoSelectPage = false;

    /**
     * Forwarded as "SOURCE" only when non-empty. sourcePage falls back to the PDP analytics tag
     * when empty.
     */
    private String source = "";
    private String sourcePage = "";

    public class BlurTransformation implements ae {
        private RenderScript renderScript;

        @Override
        public Bitmap a(Bitmap bitmap) {
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            RenderScript script = renderScript;
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
            blur.setInput(input);
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            blur.setRadius(25.0F);
            blur.forEach(output);
            // The input allocation was built on blurredBitmap, so copying the output back
            // overwrites the unblurred pixels in place.
            output.copyTo(blurredBitmap);
            bitmap.recycle();
            return blurredBitmap;
        }

        /**
         * Creates one RenderScript context per transformation instance, and every call to
         * a(Bitmap) reuses it.
         */
        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public String a() {
            return "blur";
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {
        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                WebChromeClient.FileChooserParams params) {
            // cancel any pending chooser before keeping the new callback
            if (filePathCallback != null) {
                // The WebView will not open another chooser until the earlier callback has been
                // answered, so the old one is resolved with null before the new one replaces it.
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            filePathCallback = callback;
            return true;
        }
    }

    private class DescriptionWebViewClient extends WebViewClient {
        String host;

        DescriptionWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Uri.parse(url).getHost().equals(host)) {
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The view is revealed only once loading finishes, so a half-rendered description is
            // not shown.
            view.setVisibility(View.VISIBLE);
            descriptionProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            descriptionProgressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Builds a string from the chosen option values and compares it, ignoring case, with each
     * variant's concatenated option names. Translated names are used when a language is active and
     * a translation exists. It returns -1 after a match or after checking every option. When it
     * meets an unchosen option, it first tries to match the values before it, then returns that
     * option's index. For example, with {"Red", "", "M"}, "Red" is tried against every variant,
     * and if none has exactly the options "Red", it returns 1. With {"Red", "M"} it looks for a
     * variant whose names join to "RedM".
     */
    private int findVariantIndex() {
        // Reset first so that a failed search leaves no stale variant from an earlier selection.
        variantIndex = -1;
        selectedVariantId = "";
        String optionString = "";
        for (int i = 0; i < selectedOptions.length; i++) {
            if (!TextUtils.isEmpty(selectedOptions[i])) {
                optionString += selectedOptions[i];
            } else {
                for (int j = 0; j < product.getVariantList().size(); j++) {
                    Variant variant = product.getVariantList().get(j);
                    ArrayList<ProductOptions> optionStringArray = variant.getOptionList();
                    String variantString = "";
                    for (int k = 0; k < optionStringArray.size(); k++) {
                        String optionName = optionStringArray.get(k).getName();
                        if (AppSettings.LanguageState.isEnabled &&
                                AppSettings.currencySettings.getSelectedLanguage() != null &&
                                !TextUtils.isEmpty(AppSettings.currencySettings.getSelectedLanguage().getLanguage_namespace())
                                && !TextUtils.isEmpty(optionStringArray.get(k).getTranslated_name())) {
                            optionName = optionStringArray.get(k).getTranslated_name();
                        }
                        variantString += optionName;
                    }
                    if (optionString.equalsIgnoreCase(variantString)) {
                        variantIndex = j;
                        selectedVariantId = variant.getVariants_Id();
                        return -1;
                    }
                }
                // Reached only when no variant matched the partial selection, and points the
                // caller at the first option still to choose.
                return i;
            }
        }
        for (int j = 0; j < product.getVariantList().size(); j++) {
            Variant variant = product.getVariantList().get(j);
            ArrayList<ProductOptions> optionStringArray = variant.getOptionList();
            String variantString = "";
            for (int k = 0; k < optionStringArray.size(); k++) {
                String optionName = optionStringArray.get(k).getName();
                if (AppSettings.LanguageState.isEnabled &&
                        AppSettings.currencySettings.getSelectedLanguage() != null &&
                        !TextUtils.isEmpty(AppSettings.currencySettings.getSelectedLanguage().getLanguage_namespace())
                        && !TextUtils.isEmpty(optionStringArray.get(k).getTranslated_name())) {
                    optionName = optionStringArray.get(k).getTranslated_name();
                }
                variantString += optionName;
            }
            if (optionString.equalsIgnoreCase(variantString)) {
                variantIndex = j;
                selectedVariantId = variant.getVariants_Id();
                return -1;
            }
        }
        // Every option was chosen. The result is -1 whether or not a variant matched, so callers
        // must check variantIndex, which stays -1 on no match.
        return -1;
    }

    private void setupViewPager() {
        // Fills the extra label area for the current variant. The two empty strings are passed as
        // given.
        productLoader.bindProductLayout(this, getString(R.string.tag_analytics_pdp), additionalLabelLayout, selectedVariant, this.product, "", "");
        dotProgressBar.setVisibility(View.GONE);
        // A new adapter is built on each call and replaces any earlier one on the pager.
        imagePagerAdapter = new ImagePagerAdapter(ProductDetailsActivity.this);
        imagePager.setAdapter(imagePagerAdapter);
        pageIndicator.a(imagePager);
        if (autoSelectPage) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Skips the manual callback if the user has already moved off the first
                        // image during the one-second delay.
                        if (currentImageIndex == 0) {
                            // Any exception, including one from a pageChangeListener that was
                            // never set, is swallowed here.
                            pageChangeListener.onPageSelected(0);
                        }
                    } catch (Exception handledException) {
                    }
                }
            }, 1000);
        }
    }

    /**
     * Adds the selected variant to the cart or starts buy-now, possibly after a confirmation
     * dialog. When isCheckAvailWithoutAdding is true, the cart request carries "is_added_to_cart"
     * = false, or buyNow receives false.
     */
    private void addToCart2(final int quantity, final boolean isBuyNow, final boolean isCheckAvailWithoutAdding) {

        String message = "";
        String optionString = "";
        // Cleared only when the variant is already in the cart and the user is not buying now. In
        // that case the cart screen is opened instead.
        boolean shouldContinueProcess = true;
        if (product.getVariantList() != null &&
                product.getVariantList().size() > 0) {
            Variant seletectdVariant = variantFinder.findVariant(product, selectedVariantId);
            // The option summary is built when the variant is unknown, not yet in the cart, or
            // being bought now.
            if (seletectdVariant == null || !seletectdVariant.isAddedToCart() || isBuyNow) {
                if (seletectdVariant != null) {
                    ArrayList<ProductOptions> options = product.getOptionList();
                    ArrayList<ProductOptions> optionStringArray = seletectdVariant.getOptionList();
                    for (int k = 0; k < optionStringArray.size(); k++) {
                        String productStringOption = Html.fromHtml(optionStringArray.get(k).getName()).toString();
                        // Each variant option value is paired by position with the product option
                        // name, so the product's option list must be at least as long as the
                        // variant's. For Color=Red and Size=M, the message becomes "\nColor :
                        // Red\nSize : M". Html.fromHtml turns entities in the names into plain
                        // text.
                        message = message + "\n" + (options.get(k).getName() + " : " + productStringOption);
                        if (AppSettings.LanguageState.isEnabled &&
                                AppSettings.currencySettings.getSelectedLanguage() != null &&
                                !TextUtils.isEmpty(AppSettings.currencySettings.getSelectedLanguage().getLanguage_namespace())
                                && !TextUtils.isEmpty(options.get(k).getTranslated_name())) {
                            String optionString1 = Html.fromHtml(optionStringArray.get(k).getTranslated_name()).toString();
                            // A translated copy of the summary is kept alongside the plain one.
                            // The dialog uses it in place of message whenever it is non-empty.
                            optionString = optionString
                                    + "\n" + (options.get(k).getTranslated_name() + " : " + optionString1)
                            ;
                        }
                    }
                } else {
                    // With no matching variant, the summary is only the default-title text, which
                    // later sends it into the subscription check.
                    message = message + getString(R.string.default_title_value);
                }
            } else {
                try {

                    JSONObject params = new JSONObject();
                    params.put("feature_name", AnalyticsTracker.formatFeatureName(getString(R.string.config_shop_cart)));
                    params.put("container_id", "2");
                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", params.toString());
                    startActivity(intent);
                    // The cart has already been opened. The add still goes ahead only for products
                    // that are subscription-enabled and subscription-only. If opening the cart
                    // throws, the error is reported and shouldContinueProcess stays true.
                    if (this.product.isSubscriptionEnabled() && this.product.isSubscriptionOnly())
                        shouldContinueProcess = true;
                    else
                        shouldContinueProcess = false;
                } catch (Exception exception) {
                    new ErrorReportTask(this, exception, ErrorConstants.ERROR_CATEGORY, ErrorConstants.ERROR_LABEL, getClass().getSimpleName()).execute();
                }
            }
        }
        if (shouldContinueProcess) {

            boolean showPopUp = true;


            // A missing or null "hide" key, or an unknown value, leaves the dialog shown.
            if (this.confirmationPopup != null && !this.confirmationPopup.isNull("hide")) {
                try {
                    String popposValue = this.confirmationPopup.getString("hide");
                    switch (popposValue) {
                        case "single_variant":
                            // Counts only available variants, unlike the display-type check below,
                            // which counts every variant.
                            ArrayList<Variant> variants = getAvailableVariants();
                            if (variants != null && variants.size() > 1)
                                showPopUp = true;
                            else
                                showPopUp = false;
                            break;
                        case "always":
                            showPopUp = false;
                            break;
                        case "never":
                            showPopUp = true;
                            break;
                    }
                } catch (Exception handledException) {
                }


            }

            if (showPopUp && this.displayConfig != null) {
                try {
                    String display_variant_option = this.displayConfig.getString("variant_options_display_type");
                    switch (display_variant_option) {
                        case "hide_single_variant":
                            // A missing key throws inside the try and leaves showPopUp as it was.
                            if (this.product.getVariantList() == null || this.product.getVariantList().size() < 2) {
                                showPopUp = false;
                            }
                            break;
                        case "hide":
                            showPopUp = false;
                            break;
                    }
                } catch (Exception handledException) {
                }
            }

            // Applies when the summary holds the default title, meaning no matching variant or a
            // variant with that name.
            if (showPopUp && message.contains(getResources().getString(R.string.default_title_value))) {
                // The preference key is the PDP analytics tag with "EnabledSubscription" appended.
                // Subscription-only products always confirm, while other products skip the dialog
                // when no selling plan was chosen.
                boolean isSubscriptionIntegrationEnabled = appPreferences.getBoolean(getString(R.string.tag_analytics_pdp) + "EnabledSubscription", false);
                if (isSubscriptionIntegrationEnabled) {
                    if (this.product.isSubscriptionOnly())
                        showPopUp = true;
                    else if (this.sellingPlanId.isEmpty())
                        showPopUp = false;

                }
            }


            if (showPopUp == false) {

                if (!isBuyNow) {
                    // The transparent background keeps the page visible under the loading overlay.
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(0);
                    final ShoppingCartItem cartItem = new ShoppingCartItem();
                    cartItem.setProduct(this.product);
                    cartItem.setQuantity(quantity);
                    cartItem.setVariantIndex(variantIndex);
                    // The variant id comes from the selectedVariant field, not from the variant
                    // looked up above, so that field must be set before this runs.
                    cartItem.setVariant_id(selectedVariant.getVariants_Id());
                    cartItem.setAvailableForSale(true);
                    cartItem.setSelling_plan_id(sellingPlanId);
                    cartItem.setSelling_plan_name(sellingPlanName);
                    cartItem.setSubscriptionOnly(subscriptionOnly);
                    // A positive id is sent as "ID" so the request refers to an existing cart line
                    // for this variant index. Zero or less omits it.
                    int item_id = cartItemIdResolver.getCartItemId(product, variantIndex);

                    if (customAttributes.size() > 0)
                        cartItem.setCustomAttributes(customAttributes);

                    Bundle operationParams = new Bundle();
                    operationParams.putString("TAG", getString(R.string.add));
                    if (item_id > 0)
                        operationParams.putInt("ID", item_id);

                    if (TextUtils.isEmpty(sourcePage))
                        operationParams.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                    else
                        operationParams.putString("SOURCE PAGE", sourcePage);
                    if (!TextUtils.isEmpty(source)) {
                        operationParams.putString("SOURCE", source);
                    }

                    if (isCheckAvailWithoutAdding) {
                        operationParams.putBoolean("is_added_to_cart", false);
                    }
                    operationParams.putParcelable(getString(R.string.cart_item), cartItem);
                    // The flow continues in code outside this method, and the loading overlay
                    // stays visible until that code hides it.
                    onServiceEvent(9, operationParams);
                } else {
                    if (isCheckAvailWithoutAdding) {
                        // buyNow receives the inverse of isCheckAvailWithoutAdding.
                        buyNow(false);
                    } else {
                        buyNow(true);
                    }
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetailsActivity.this);
                // Not cancelable, so the dialog closes only through Confirm or Change, and each
                // path does something defined.
                builder.setCancelable(false);
                if (!TextUtils.isEmpty(optionString))
                    message = optionString;
                // The literal "Default Title" is replaced with the product title. For example,
                // "Add? \nDefault Title" becomes "Add? \nShirt" for a product titled Shirt.
                message = (getResources().getString(R.string.add_to_cart_alert_msg) + " " + message).replace("Default Title", product.getTitle());
                if (hasQuantityInput) {
                    if (!TextUtils.isEmpty(message))
                        message = message + "\n";
                    // The quantity line is added only when the screen has a quantity input, on its
                    // own line after the options.
                    message = message + String.format(getString(R.string.msg_quantity), String.valueOf(quantity));
                }

                if (!TextUtils.isEmpty(this.sellingPlanId)) {
                    if (!TextUtils.isEmpty(message))
                        message = message + "\n";
                    message = message + getString(R.string.txt_subscription) + " : " + sellingPlanName;
                }

                builder.setMessage(message).setPositiveButton(getString(R.string.confirm_first_cap), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Repeats the no-dialog path exactly, so any change to the cart request
                        // has to be made in both places.
                        if (!isBuyNow) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(0);
                            final ShoppingCartItem cartItem = new ShoppingCartItem();
                            cartItem.setProduct(product);
                            cartItem.setQuantity(quantity);
                            cartItem.setVariantIndex(variantIndex);
                            cartItem.setVariant_id(selectedVariant.getVariants_Id());
                            cartItem.setSelling_plan_id(sellingPlanId);
                            cartItem.setAvailableForSale(true);
                            cartItem.setSelling_plan_name(sellingPlanName);
                            cartItem.setSubscriptionOnly(subscriptionOnly);

                            if (customAttributes.size() > 0)
                                cartItem.setCustomAttributes(customAttributes);

                            int item_id = cartItemIdResolver.getCartItemId(product, variantIndex);
                            Bundle operationParams = new Bundle();
                            if (item_id > 0)
                                operationParams.putInt("ID", item_id);
                            operationParams.putString("TAG", getString(R.string.add));

                            if (TextUtils.isEmpty(sourcePage))
                                operationParams.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                            else
                                operationParams.putString("SOURCE PAGE", sourcePage);
                            if (!TextUtils.isEmpty(source)) {
                                operationParams.putString("SOURCE", source);
                            }
                            operationParams.putParcelable(getString(R.string.cart_item), cartItem);
                            if (isCheckAvailWithoutAdding) {
                                operationParams.putBoolean("is_added_to_cart", false);
                            }
                            onServiceEvent(9, operationParams);
                        } else {
                            if (isCheckAvailWithoutAdding) {
                                buyNow(false);
                            } else {
                                buyNow(true);
                            }
                        }
                        dialog.cancel();

                    }
                }).setNegativeButton(getString(R.string.btn_change), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Change only closes the dialog, leaving the selection on screen to be
                        // edited and submitted again.
                        dialog.cancel();
                    }
                });
                AlertDialog alert12 = builder.create();
                alert12.show();


            }
        }
    }


}
