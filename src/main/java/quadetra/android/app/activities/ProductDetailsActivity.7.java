/*
 * Runs a product detail screen: it resolves the chosen variant, keeps the bottom add-to-cart,
 * buy-now and variant bar in step with stock and settings, runs checkout actions read from a JSON
 * config, and shows wishlist state. refreshVariant looks up selectedVariant from
 * selectedVariantId, then hands control to setButtonOutOfStock and updateCartButtons.
 * handleActions walks actionsJson and either calls proceedToCheckout or sends the cart to a
 * configured URL. On a response it adds the item to the cart and opens the checkout container. All
 * of these read the same product, selectedVariant, quantity, variantIndex and customAttributes
 * fields, so product and the views must be set before any of them runs.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;

import ecommerce.plobalapps.shopify.network.checkout.CheckoutRequest;
import ecommerce.plobalapps.shopify.network.custom.CustomRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.VariantHelper;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {
    public static boolean isRunning;
    public static ProductDetailsActivity instance;
    private ImagePagerAdapter imagePagerAdapter;
    private LinearLayout contentLayout;
    /**
     * Selected value per option; refreshVariant reads the entry at selectedOptionIndex for the
     * bottom label, and getAvailableOptions receives the whole array.
     */
    private String[] optionValue;
    private ArrayList<ProductOptions> productOptions;
    private TextView addToCartButton;
    private TextView addToCartButton2;
    private RelativeLayout addToCartButton3;
    private RelativeLayout bottomVariantLayout;
    private RelativeLayout bottomBuyNowLayout;
    private VariantHelper variantFinder;
    /**
     * Used only for getAvailableOptions when option availability depends on other selections;
     * handleActions reaches the same type through AppConfig.getInstance instead.
     */
    private AppConfig productLoader;
    private RelativeLayout loadingLayout;
    private ImageView addToCartIcon;
    private ImageView bottomAddToCartIcon;
    private ImageView arrowIcon;
    private ImageView bottomArrowIcon;
    /**
     * Shared CartHelper that both checkout response paths add the item through and that
     * updateLikeIcon asks for the product's wishlist position.
     */
    private CartHelper cartItemIdResolver;
    private LinearLayout mainContentLayout;
    private TextView bottomVariantTextView;
    /**
     * Line item properties sent with the cart; LinkedHashMap keeps insertion order, and a repeated
     * key replaces the value but keeps its first position. Example: items with size "M" then size
     * "L" leave one entry, size=L.
     */
    private LinkedHashMap<String, String> customAttributes;
    RelativeLayout topLayout;
    /**
     * Holds the "actions" array that handleActions walks; a null value or a missing key makes
     * handleActions a no-op.
     */
    private JSONObject actionsJson;
    private ArrayList<String> optionNames;
    boolean isDataLoaded;
    private Messenger serviceMessenger;
    private Context context = null;
    int currentPosition = 0;
    int variantIndex = 0;
    private String selectedVariantId = "";
    private String sellingPlanId = "";
    /**
     * Passed as a string, not a boolean, to ShoppingCartItem.setSubscriptionOnly on the
     * CheckoutRequest path only.
     */
    private String subscriptionOnly = "0";
    private String currentValue = "";
    private ProductModel product = null;
    private Variant selectedVariant = null;
    private Bitmap bitmap = null;
    private Bitmap likeBitmap = null;
    private ImageView likeImageView = null;
    /**
     * Starts at 1; both checkout paths put this count on the cart item and into the request cart
     * JSON.
     */
    private int quantity = 1;
    private boolean isInWishList = false;
    private String addToCartLabel = "";
    private boolean showOutOfStock = true;
    private boolean buyNowVisible = true;
    private boolean isAddToCartVisible = true;
    private int selectedOptionIndex = 0;
    private String selectedOptionName = "";
    /**
     * Values checked here are "padding" (margin after the add-to-cart button) and
     * "addtocart_variant_option" (variant picker may replace buy-now); any other value, such as
     * the default, gets neither.
     */
    private String addToCartLayoutMode = "no_padding";
    int lastPosition = -1;

    /**
     * Reveals the description WebView only once a page finishes, and hides the description spinner
     * on both success and error.
     */
    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String str) {
            this.host = str;
        }

        /**
         * Returning false lets this WebView load every URL itself rather than handing it to
         * another app.
         */
        @Override // android.webkit.WebViewClient
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            String host = Uri.parse(str).getHost();
            if (host.equals(this.host)) {
            }
            return false;
        }

        /**
         * The WebView is shown here, not when loading starts, so a half-rendered page is never
         * visible.
         */
        @Override // android.webkit.WebViewClient
        public void onPageFinished(WebView webView, String str) {
            super.onPageFinished(webView, str);
            webView.setVisibility(View.VISIBLE);
            descriptionProgressBar.setVisibility(View.GONE);
        }

        /**
         * Only the spinner is hidden on error; the WebView keeps whatever visibility it had.
         */
        @Override // android.webkit.WebViewClient
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            descriptionProgressBar.setVisibility(View.GONE);
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    }

    /**
     * Shares the current product with the pdp analytics tag, then logs its id; product must be
     * non-null when the button is tapped.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ShareHelper.INSTANCE.shareProduct(ProductDetailsActivity.this, ProductDetailsActivity.this.product, ProductDetailsActivity.this.getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + ProductDetailsActivity.this.product.getProduct_id());
        }
    }

    /**
     * Each action is chosen by two flags in its params: with_customer_details true goes to
     * proceedToCheckout, merging cart item properties first when with_cart_details is false;
     * with_customer_details false posts to params.url, with the app's cart when with_cart_details
     * is true or with the action's own data when false. Actions without params or without
     * with_customer_details are skipped, and several matching actions each run in turn.
     */
    private void handleActions() {
        JSONObject object;
        // One outer catch covers the whole loop, so a JSONException in any action, such as a
        // non-boolean flag or a missing url, silently stops the remaining actions too.
        try {
            if (this.actionsJson == null || !this.actionsJson.has("actions")) {
                return;
            }
            JSONArray jSONArray = this.actionsJson.getJSONArray("actions");
            for (int i = 0; i < jSONArray.length(); i++) {
                object = jSONArray.getJSONObject(i);
                if (object.has("params")) {
                    JSONObject params = object.getJSONObject("params");
                    // When with_customer_details is true but with_cart_details is absent, nothing
                    // happens for this action.
                    if (!params.has("with_customer_details")) {
                        continue;
                    } else if (params.getBoolean("with_customer_details")) {
                        if (params.has("with_cart_details")) {
                            if (params.getBoolean("with_cart_details")) {
                                proceedToCheckout(false);
                            } else {
                                // Copy the line item properties of the action's cart into the custom attributes
                                if (params.has("data")) {
                                    // Each level is tested with has() before it is read, except
                                    // the items array, whose absence ends the whole method via the
                                    // outer catch.
                                    JSONObject dataJSON = params.getJSONObject("data");
                                    if (dataJSON.has("json_data")) {
                                        JSONObject dataJSON1 = dataJSON.getJSONObject("json_data");
                                        if (dataJSON1.has("cart")) {
                                            JSONObject cartObject = dataJSON1.getJSONObject("cart");
                                            JSONArray itemsArray = cartObject.getJSONArray("items");
                                            for (int k = 0; k < itemsArray.length(); k++) {
                                                JSONObject items = itemsArray.getJSONObject(k);
                                                if (items.has("properties")) {
                                                    JSONObject propObject = items.getJSONObject("properties");
                                                    Iterator<String> iterator = propObject.keys();
                                                    while (iterator.hasNext()) {
                                                        String key = iterator.next();
                                                        // The per-key try means one value that can't be read
                                                        // as a string drops only that key, and the other
                                                        // properties are still copied.
                                                        try {
                                                            String value = propObject.getString(key);
                                                            this.customAttributes.put(key, value);
                                                        } catch (Exception ignore) {
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Runs even when no properties were found, so checkout goes ahead
                                // with whatever attributes were already present.
                                proceedToCheckout(false);
                            }
                        }
                    } else if (params.has("with_cart_details")) {
                        if (params.getBoolean("with_cart_details")) {
                            AppConfig appConfig = AppConfig.getInstance();
                            // A failure while adding screen or cart is swallowed, so the request
                            // can still go out missing those fields.
                            JSONObject requestJson = appConfig.buildRequestJson(getApplicationContext(), (AddressModel) null);
                            try {
                                requestJson.put("screen", "pdp");
                                requestJson.put("cart", appConfig.buildCartJson(getApplicationContext(), this.product, this.selectedVariant, this.quantity, this.customAttributes));
                            } catch (Exception unused) {
                            }
                            // Colour 0 is fully transparent ARGB, so the overlay blocks touches
                            // while the page stays visible behind it.
                            this.loadingLayout.setVisibility(View.VISIBLE);
                            this.loadingLayout.setBackgroundColor(0);
                            new CheckoutRequest(params.getString("url"), requestJson).getObservable().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer() {
                                @Override
                                public void onNext(Object obj) {
                                    onResponse((JSONObject) obj);
                                }

                                public void onResponse(JSONObject response) {
                                    try {
                                        loadingLayout.setVisibility(View.GONE);
                                        // The cart item is added locally only after the server
                                        // answers, so a failed request leaves the cart unchanged.
                                        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                                        shoppingCartItem.setProduct(product);
                                        shoppingCartItem.setQuantity(quantity);
                                        shoppingCartItem.setAvailableForSale(true);
                                        shoppingCartItem.setVariantIndex(variantIndex);
                                        // selectedVariant must be non-null here; a null one throws
                                        // outside the JSONException catch.
                                        shoppingCartItem.setVariant_id(selectedVariant.getVariants_Id());
                                        shoppingCartItem.setSelling_plan_id(sellingPlanId);
                                        shoppingCartItem.setSubscriptionOnly(subscriptionOnly);
                                        if (customAttributes.size() > 0) {
                                            shoppingCartItem.setCustomAttributes(customAttributes);
                                        }
                                        cartItemIdResolver.addToCart(shoppingCartItem);
                                        JSONObject jSONObject3 = new JSONObject();
                                        jSONObject3.put("feature_name", getString(R.string.title_checkout));
                                        jSONObject3.put("container_id", "4");
                                        jSONObject3.put("elements_json", response);
                                        Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                        intent.putExtra("feature_details", jSONObject3.toString());
                                        // Request code 301 lets onActivityResult tell this
                                        // checkout launch apart from other results.
                                        startActivityForResult(intent, 301);
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable th) {
                                    // On failure only the overlay is removed; nothing is added to
                                    // the cart and no screen opens.
                                    loadingLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onSubscribe(Disposable disposable) {
                                }
                            });
                        } else {
                            // The action's own data is sent as the body, with a header object
                            // instead of the app-built cart JSON.
                            JSONObject dataJSON = params.getJSONObject("data");
                            this.loadingLayout.setVisibility(View.VISIBLE);
                            this.loadingLayout.setBackgroundColor(0);
                            JSONObject jSONObject = new JSONObject();
                            try {
                                // A failed put is ignored and the request is sent with an empty
                                // header object.
                                jSONObject.put("Version-No", String.valueOf(10L));
                            } catch (Exception unused) {
                            }
                            new CustomRequest(params.getString("url"), dataJSON, jSONObject).getObservable().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new io.a.f.a_2() {
                                @Override
                                public void onNext(Object obj) {
                                    onResponse((String) obj);
                                }

                                // Unlike the CheckoutRequest path, this item gets no
                                // availableForSale, selling plan or subscription values, and the
                                // response text is parsed as a JSON object for the checkout
                                // screen.
                                public void onResponse(String str) {
                                    if (!TextUtils.isEmpty(str)) {
                                        loadingLayout.setVisibility(View.GONE);
                                        try {
                                            ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                                            shoppingCartItem.setProduct(product);
                                            shoppingCartItem.setQuantity(quantity);
                                            shoppingCartItem.setVariantIndex(variantIndex);
                                            shoppingCartItem.setVariant_id(selectedVariant.getVariants_Id());
                                            if (customAttributes.size() > 0) {
                                                shoppingCartItem.setCustomAttributes(customAttributes);
                                            }
                                            cartItemIdResolver.addToCart(shoppingCartItem);
                                            JSONObject jSONObject2 = new JSONObject(str);
                                            JSONObject jSONObject3 = new JSONObject();
                                            jSONObject3.put("feature_name", getString(R.string.title_checkout));
                                            jSONObject3.put("container_id", "4");
                                            jSONObject3.put("elements_json", jSONObject2);
                                            Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                            intent.putExtra("feature_details", jSONObject3.toString());
                                            startActivityForResult(intent, 301);
                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable th) {
                                    loadingLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * The argument is not read. Re-resolves the selected variant, updates the "Name : value"
     * label, and chooses the stock state: in stock when quantity checking is off, or the quantity
     * is above 0, or the platform is zepo with quantity -1. An empty or null variant list leaves
     * everything as it was.
     */
    private void refreshVariant(boolean z) {
        if (this.product.getVariantList() != null && this.product.getVariantList().size() > 0) {
            // Lookup is by selectedVariantId, so that id must be updated before this call for a
            // new choice to show.
            this.selectedVariant = this.variantFinder.findVariant(this.product, this.selectedVariantId);
            // selectedOptionIndex must be a valid index into optionValue, which must be non-null.
            String str = this.optionValue[this.selectedOptionIndex];
            if (!TextUtils.isEmpty(this.selectedOptionName)) {
                // Example: option name "Size" and value "M" gives "Size : M"; with an empty name
                // the label keeps its old text.
                this.bottomVariantTextView.setText(this.selectedOptionName + " : " + str);
            }
            if (this.selectedVariant != null && this.selectedVariant.isQuantityCheck()) {
                // Only the in-stock branch refreshes the cart buttons from the variant;
                // out-of-stock states leave that to setButtonOutOfStock.
                if (this.selectedVariant.getQuantity() > 0) {
                    setButtonOutOfStock(false);
                    updateCartButtons(this.selectedVariant);
                } else if (AppConfigHolder.currencySettings.getPlatform().equalsIgnoreCase("zepo")) {
                    // On this platform a quantity of -1 counts as available, while 0 or any other
                    // value at or below zero is out of stock.
                    if (this.selectedVariant.getQuantity() == -1) {
                        setButtonOutOfStock(false);
                    } else {
                        setButtonOutOfStock(true);
                    }
                } else {
                    setButtonOutOfStock(true);
                }
            } else {
                // With no quantity check the item is always sellable, even if no variant matched
                // the id.
                setButtonOutOfStock(false);
                if (this.selectedVariant != null) {
                    updateCartButtons(this.selectedVariant);
                }
            }
        }
    }

    /**
     * true greys the bar and disables add-to-cart; false restores labels and colours and then lays
     * out the row from buyNowVisible and isAddToCartVisible. Widths come from LinearLayout weights
     * over a zero width (-1 is MATCH_PARENT height): two views at weight 1 split the row in half,
     * and one view at weight 2 fills it alone.
     */
    public void setButtonOutOfStock(boolean z) {
        AnalyticsLogger.log("PDPg-setButtonOutOFStock-isOutOFStock-" + z);
        if (!z) {
            boolean z2 = true;
            this.addToCartButton3.setEnabled(true);
            this.addToCartButton.setText(this.addToCartLabel);
            this.addToCartButton3.setBackgroundColor(ContextCompat.getColor(this, R.color.pdp_add_to_cart_background_color));
            this.addToCartButton.setTextColor(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
            this.addToCartButton2.setTextColor(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
            this.addToCartIcon.setVisibility(View.VISIBLE);
            this.bottomAddToCartIcon.setVisibility(View.GONE);
            this.arrowIcon.setVisibility(View.GONE);
            this.bottomArrowIcon.setVisibility(View.GONE);
            // With both buttons turned off, the whole bottom bar is hidden and no layout work is
            // done.
            if (!this.buyNowVisible && !this.isAddToCartVisible) {
                this.mainContentLayout.setVisibility(View.GONE);
                return;
            }
            this.mainContentLayout.setVisibility(View.VISIBLE);
            if (this.buyNowVisible && this.isAddToCartVisible) {
                // Both visible: add-to-cart and buy-now each get weight 1, so each takes half the
                // row.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1);
                layoutParams.weight = 1.0f;
                if (!TextUtils.isEmpty(this.addToCartLayoutMode) && this.addToCartLayoutMode.equalsIgnoreCase("padding")) {
                    layoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.top_margin_10));
                }
                this.addToCartButton3.setLayoutParams(layoutParams);
                this.addToCartButton3.setVisibility(View.VISIBLE);
                this.bottomBuyNowLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -1);
                layoutParams2.weight = 1.0f;
                this.bottomBuyNowLayout.setLayoutParams(layoutParams2);
                this.bottomVariantLayout.setVisibility(View.GONE);
                // In this mode the variant picker may replace buy-now. It stays hidden when the
                // only option offered holds the default title value or is not the currently
                // selected option.
                if (!TextUtils.isEmpty(this.addToCartLayoutMode) && this.addToCartLayoutMode.equalsIgnoreCase("addtocart_variant_option")) {
                    ArrayList<ProductOptions> list;
                    if (AppConfigHolder.currencySettings.is_dependant_product_options()) {
                        list = this.productLoader.getAvailableOptions(this.product, this.productOptions, this.optionValue, this.showOutOfStock);
                    } else {
                        list = this.productOptions;
                    }
                    if (list != null && list.size() == 1) {
                        // Example: a single option whose values include the default title value
                        // gives false, so buy-now stays; any other single option keeps true unless
                        // its name differs from selectedOptionName.
                        z2 = true ^ list.get(0).getValues().contains(getString(R.string.default_title_value));
                        if (!this.selectedOptionName.equalsIgnoreCase(list.get(0).getName())) {
                            z2 = false;
                        }
                    }
                    // The variant picker takes buy-now's half of the row, or add-to-cart widens to
                    // the full row when there are no option names to pick from.
                    if (z2) {
                        this.bottomBuyNowLayout.setVisibility(8);
                        this.bottomVariantLayout.setVisibility(0);
                        if (this.optionNames == null || this.optionNames.size() <= 0) {
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, -1);
                            layoutParams3.weight = 2.0f;
                            this.addToCartButton3.setLayoutParams(layoutParams3);
                            this.addToCartButton3.setVisibility(View.VISIBLE);
                            this.bottomBuyNowLayout.setVisibility(View.GONE);
                            this.bottomVariantLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (!this.buyNowVisible && this.isAddToCartVisible) {
                // Only add-to-cart: it takes weight 2 and buy-now is removed, so it fills the row.
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, -1);
                layoutParams4.weight = 2.0f;
                this.addToCartButton3.setLayoutParams(layoutParams4);
                this.addToCartButton3.setVisibility(View.VISIBLE);
                this.bottomBuyNowLayout.setVisibility(View.GONE);
            } else if (this.buyNowVisible && !this.isAddToCartVisible) {
                // Only buy-now: it takes weight 2 and the add-to-cart button is removed.
                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(0, -1);
                layoutParams5.weight = 2.0f;
                this.bottomBuyNowLayout.setLayoutParams(layoutParams5);
                this.bottomBuyNowLayout.setVisibility(View.VISIBLE);
                this.addToCartButton3.setVisibility(View.GONE);
            }
        } else {
            // Both button labels change to the out-of-stock text, while only the container is
            // disabled and greyed.
            this.addToCartButton.setText(getString(R.string.outOfStock));
            this.addToCartButton.setTextColor(ContextCompat.getColor(this, R.color.text_new_gray_color));
            this.addToCartButton3.setEnabled(false);
            this.addToCartButton2.setText(getString(R.string.outOfStock));
            this.addToCartButton2.setTextColor(ContextCompat.getColor(this, R.color.text_new_gray_color));
            this.addToCartButton3.setBackgroundColor(ContextCompat.getColor(this, R.color.divider_gray_color));
            this.addToCartIcon.setVisibility(View.GONE);
            this.bottomAddToCartIcon.setVisibility(View.GONE);
            this.arrowIcon.setVisibility(View.GONE);
            this.bottomArrowIcon.setVisibility(View.GONE);
            this.mainContentLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams6;
            // With options, the disabled button takes half the row and the variant picker stays
            // visible so the shopper can switch to a variant in stock.
            if (this.optionNames != null && this.optionNames.size() > 0) {
                LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(0, -1);
                layoutParams7.weight = 1.0f;
                this.bottomVariantLayout.setVisibility(View.VISIBLE);
                layoutParams6 = layoutParams7;
            } else {
                // Without options, the disabled button fills the row at MATCH_PARENT width, and
                // buy-now is always hidden below.
                layoutParams6 = new LinearLayout.LayoutParams(-1, -1);
                layoutParams6.weight = 2.0f;
            }
            this.addToCartButton3.setLayoutParams(layoutParams6);
            this.addToCartButton3.setVisibility(View.VISIBLE);
            this.bottomBuyNowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the heart image from wishlist membership, checked per variant or per product; any
     * exception is swallowed so a failure leaves the icon unchanged.
     */
    private void updateLikeIcon() {
        try {
            if (((AppConfigHolder.WishlistSettings) null).isVariantWishlist) {
                if (this.selectedVariant != null && !TextUtils.isEmpty(this.selectedVariantId)) {
                    // An index of -1 means the variant is not in the wishlist; the tag "like" or
                    // "unlike" records which image is shown.
                    if (new CartHelper().getVariantWishlistIndex(this.product, this.selectedVariantId) != -1) {
                        Bitmap bmp_Hover = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.like_icon_hover);
                        this.likeImageView.setImageBitmap(bmp_Hover);
                        this.likeImageView.setTag("like");
                    } else {
                        Bitmap bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.like_icon);
                        this.likeImageView.setImageBitmap(bmp);
                        this.likeImageView.setTag("unlike");
                    }
                }
            } else if (this.cartItemIdResolver.getWishlistIndex(this.product) != -1) {
                // isInWishList follows the product-level lookup so later taps can read it without
                // searching again.
                this.isInWishList = true;
                this.likeImageView.setImageBitmap(this.likeBitmap);
            } else {
                this.isInWishList = false;
                this.likeImageView.setImageBitmap(this.bitmap);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Service events go straight to handleServiceEvent together with this activity's
     * serviceMessenger.
     */
    @Override
    public void onServiceEvent(int eventId, Bundle bundle) {
        handleServiceEvent(eventId, bundle, serviceMessenger);
    }
}
