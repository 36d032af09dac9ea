/*
 * Shows one product's detail page and lets configured integrations react to it. The current
 * product, selected variant, quantity and custom attributes are shared state read by the
 * integration, hook and analytics methods. evaluateIntegrationActions fills the placeholders in
 * each matching observer's script and runs it inside that integration's web view.
 * runHookIntegrations sends the product's cart data to remote hook endpoints through
 * postIntegration, whose reply can record or clear a checkout behaviour in checkoutHooks. Both
 * integration paths report back through an OnTaskCompleteListener, while the config methods
 * restyle the bottom bar, footer and image indicator from JSON.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import quadetra.android.app.R;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.ShareHelper;
import ecommerce.plobalapps.shopify.data.json.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.network.integration.IntegrationRequest;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.config.AppConfigHolder;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Also acts as an OnCartUpdateListener, so cart changes elsewhere can be routed back to this page.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {
    /**
     * Static, so one flag is shared by every instance of the page; it starts false.
     */
    public static boolean isActive = false;
    RelativeLayout container;
    private ViewPager imagePager;
    private RelativeLayout indicatorLayout;
    private Context context = null;
    private ProductModel product = null;
    private Variant selectedVariant = null;
    /**
     * Starts at 1. It fills the "quantity" placeholder, goes into the hook cart payload and is
     * sent with every tracked event.
     */
    private int quantity = 1;
    /**
     * Builds the base and cart JSON for web view scripts; postIntegration instead fetches its own
     * AppConfig instance.
     */
    private AppConfig productLoader;
    private TextView preOrderButton;
    private ImageView bottomPreOrderIcon;
    int pageIndex = 0;
    int variantIndex = 0;
    /**
     * Passed to buildCartForProduct with the hook payload; the linked map keeps the attributes in
     * insertion order.
     */
    private LinkedHashMap<String, String> customAttributes;
    private RelativeLayout bottomBarLayout;
    private RelativeLayout addToCartButton3;

    /**
     * Each entry carries observers (an "on" hook name plus an action script) and an optional
     * details view. postIntegration's callbacks may remove entries, so later hooks no longer reach
     * them.
     */
    private ArrayList<IntegrationsModel> integrations;
    private RelativeLayout bottomBuyNowLayout;
    private RelativeLayout indicatorContainer;
    /**
     * applyButtonConfig reads buttonConfig and applyFooterConfig reads iconConfig; while either is
     * null, its method changes nothing.
     */
    private JSONObject buttonConfig, iconConfig;
    /**
     * A non-empty list gives the bottom bar a layout weight of 1, and null or empty gives 2.
     */
    private ArrayList<String> optionNames;

    // Replaces the placeholders of every matching observer action with live data and runs it in the integration's web view.
    private void evaluateIntegrationActions(String hook, final Object inputObject, final OnTaskCompleteListener listener) {

        // Stays false when no observer matched the hook. The listener is then completed at the
        // end, so a caller waiting on it still gets an answer.
        boolean isFound = false;

        if (integrations.size() > 0)
            for (int i = 0; i < integrations.size(); i++) {
                final IntegrationsModel v = integrations.get(i);
                ArrayList<ObserverModel> observers = v.getObserverModelArrayList();
                for (int j = 0; j < observers.size(); j++) {
                    ObserverModel observer = observers.get(j);
                    // Uses hook.equals, so hook must not be null. Every observer of every
                    // integration is checked, so one hook can run several scripts.
                    if (hook.equals(observer.on)) {
                        // Only integrations whose details object is a View can host a script.
                        // Matched observers of other integrations skip straight to marking
                        // isFound.
                        if (v.getDetailsObject() != null && v.getDetailsObject() instanceof View) {
                            View webViewObject = (View) v.getDetailsObject();
                            WebView webView = webViewObject.findViewById(R.id.webview_1_webview);
                            // A view without the web view ends the whole method at once. No later
                            // integration is run and the fallback listener call is not made.
                            if (webView == null) return;

                            String evaluateJS = observer.action;

                            // The placeholder branches are tried in a fixed order: variant_id,
                            // quantity, cart_data, all_data, action_type. Only the first one found
                            // is filled. With no selected variant, a "variant_id" script falls
                            // through to the later checks. For example,
                            // "javascript:select(variant_id)" with variant id 42 runs as
                            // "select(42)".
                            if (evaluateJS.contains("variant_id") && selectedVariant != null) {
                                evaluateJS = evaluateJS.replace("variant_id", selectedVariant.getVariants_Id());
                                // evaluateJavascript takes bare script, so the URL-style prefix is
                                // dropped. replace removes every occurrence, not only a leading
                                // one.
                                evaluateJS = evaluateJS.replace("javascript:", "");
                                webView.evaluateJavascript(evaluateJS,
                                        new ValueCallback<String>() {

                                            @Override
                                            public void onReceiveValue(String s) {
                                                // The script's return value is passed to an empty
                                                // handler and discarded.
                                                handleResult(s);
                                            }

                                            public void handleResult(String s) {
                                            }
                                        });
                            } else if (evaluateJS.contains("quantity")) {
                                // This is a plain text replace, so every "quantity" substring
                                // changes, including ones inside longer words. With quantity 3,
                                // "setQty(quantity)" becomes "setQty(3)".
                                evaluateJS = evaluateJS.replace("quantity", String.valueOf(quantity));
                                evaluateJS = evaluateJS.replace("javascript:", "");
                                webView.evaluateJavascript(evaluateJS,
                                        new ValueCallback<String>() {

                                            @Override
                                            public void onReceiveValue(String s) {
                                                handleResult(s);
                                            }

                                            public void handleResult(String s) {
                                            }
                                        });

                            } else if (evaluateJS.contains("cart_data")) {
                                try {
                                    // With a null or empty cart no "cart" key is added, and the
                                    // placeholder becomes "{}".
                                    JSONObject jsonData = new JSONObject();
                                    ArrayList<ShoppingCartItem> cartItems = getCartItems();
                                    if (cartItems != null && cartItems.size() > 0) {
                                        jsonData.put("cart", productLoader.buildCartJson(getApplicationContext(), cartItems, null));
                                    }
                                    // Any failure while building the cart JSON is swallowed and
                                    // the script is not run.
                                    evaluateJS = evaluateJS.replace("cart_data", jsonData.toString());

                                    evaluateJS = evaluateJS.replace("javascript:", "");
                                    webView.evaluateJavascript(evaluateJS,
                                            new ValueCallback<String>() {

                                                @Override
                                                public void onReceiveValue(String s) {
                                                    handleResult(s);
                                                }

                                                public void handleResult(String s) {
                                                }
                                            });
                                } catch (Exception e) {
                                }
                            } else if (evaluateJS.contains("all_data")) {
                                try {
                                    JSONObject data = new JSONObject();
                                    // Starts from the app's base JSON with no address; the fields
                                    // below are added to it.
                                    JSONObject json_data = productLoader.buildBaseJson(getApplicationContext(), (AddressModel) null);

                                    // The product JSON gets "selected_variant_id" only once a
                                    // variant is selected.
                                    JSONObject productObject = ProductJsonBuilder.from(getApplicationContext()).build(product);
                                    if (selectedVariant != null) productObject.put("selected_variant_id", selectedVariant.getVariants_Id());

                                    // The version field is always the string "10".
                                    json_data.put("Version-No", String.valueOf(10L));
                                    json_data.put("screen", "pdp");
                                    json_data.put("event", "onload");
                                    json_data.put("pdp", productObject);

                                    ArrayList<ShoppingCartItem> cartItems = getCartItems();
                                    if (cartItems != null && cartItems.size() > 0) {
                                        json_data.put("cart", productLoader.buildCartJson(getApplicationContext(), cartItems, null));
                                    }
                                    // "element_id" is added only when the integration has a
                                    // non-empty id, so the script can tell which element it
                                    // serves.
                                    if (!TextUtils.isEmpty(v.getIntegration_id())) {
                                        json_data.put("element_id", v.getIntegration_id());
                                    }
                                    // The placeholder is filled with a wrapper object,
                                    // {"json_data": {...base fields, screen, event, pdp, cart?,
                                    // element_id?}}.
                                    data.put("json_data", json_data);

                                    evaluateJS = evaluateJS.replace("all_data", data.toString());

                                    evaluateJS = evaluateJS.replace("javascript:", "");
                                    webView.evaluateJavascript(evaluateJS,
                                            new ValueCallback<String>() {

                                                @Override
                                                public void onReceiveValue(String s) {
                                                    handleResult(s);
                                                }

                                                public void handleResult(String s) {
                                                    if (!TextUtils.isEmpty(s)) {
                                                        s.length();
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                }

                            } else if (evaluateJS.contains("action_type")) {
                                // This branch needs input. Without it, isFound is set back to
                                // false, which also drops a match recorded for an earlier
                                // observer, and the loop moves on.
                                if (inputObject == null) {
                                    isFound = false;
                                    continue;
                                }

                                try {
                                    if (inputObject instanceof JSONObject) {
                                        // The JSON input object is written over the placeholder as
                                        // text.
                                        evaluateJS = evaluateJS.replace("action_type", ((JSONObject) inputObject).toString());

                                        evaluateJS = evaluateJS.replace("javascript:", "");

                                        webView.evaluateJavascript(evaluateJS,
                                                new ValueCallback<String>() {

                                                    @Override
                                                    public void onReceiveValue(String s) {
                                                        handleResult(s);
                                                    }

                                                    // The listener hears back only from this callback. A
                                                    // result such as {"proceed":false,"message":"Sold
                                                    // out"} leads to onTaskFailed("Sold out"). "proceed"
                                                    // true leads to onTaskCompleted. A missing message
                                                    // gives an empty string, and an empty or unparseable
                                                    // result counts as completion.
                                                    public void handleResult(String s) {
                                                        if (!TextUtils.isEmpty(s)) {
                                                            try {
                                                                JSONObject obj = new JSONObject(s);
                                                                boolean isProceed = false;
                                                                if (!obj.isNull("proceed")) {
                                                                    isProceed = obj.getBoolean("proceed");
                                                                }
                                                                if (isProceed) {
                                                                    if (listener != null)
                                                                        listener.onTaskCompleted(null);
                                                                } else {
                                                                    String message = "";
                                                                    if (!obj.isNull("message")) {
                                                                        message = obj.getString("message");
                                                                    }
                                                                    if (listener != null)
                                                                        listener.onTaskFailed(message);
                                                                }
                                                            } catch (Exception e) {
                                                                if (listener != null)
                                                                    listener.onTaskCompleted(null);
                                                            }
                                                        } else {
                                                            if (listener != null)
                                                                listener.onTaskCompleted(null);
                                                        }
                                                    }
                                                });
                                        // The reply comes later through the callback, so the match
                                        // is recorded and the fallback completion is skipped.
                                        isFound = true;
                                        continue;
                                    }
                                    // Input that is not a JSONObject runs nothing. It clears
                                    // isFound, so the listener is completed at the end unless a
                                    // later observer matches.
                                    isFound = false;
                                    continue;
                                } catch (Exception e) {
                                }
                            }
                        }
                        // Any matched observer that reaches this line, whichever branch ran,
                        // counts as handled and blocks the fallback completion below.
                        isFound = true;
                    }
                }
            }
        // Fires when nothing matched, or when the last action_type step cleared the flag.
        if (!isFound) {
            if (listener != null)
                listener.onTaskCompleted(null);
        }
    }

    /**
     * Maps an action's call name to its params JSON text. Only "setCheckoutBehaviourWithAddress"
     * is written and cleared here, by postIntegration's callbacks.
     */
    private HashMap<String, String> checkoutHooks;
    /**
     * Only integrations of type "hooks" take part, and each posts at most once per hook. Several
     * matching integrations each post, and each can call the listener, so it may fire more than
     * once. The no-match path calls the listener directly, so it must not be null.
     */
    private void runHookIntegrations(String hook, final OnTaskCompleteListener listener) {
        boolean isFound = false;

        if (integrations.size() > 0)
            for (int i = 0; i < integrations.size(); i++) {
                final IntegrationsModel v = integrations.get(i);
                ArrayList<ObserverModel> observers = v.getObserverModelArrayList();
                for (int j = 0; j < observers.size(); j++) {
                    ObserverModel observer = observers.get(j);
                    // The type check sits inside the observer loop, so an integration of another
                    // type has all its observers skipped.
                    if (TextUtils.isEmpty(v.getType()) || !v.getType().equals("hooks"))
                        continue;
                    if (hook.equals(observer.on)) {
                        isFound = true;
                        postIntegration(v, hook, listener);
                        // Leaves only the observer loop, so the next integration is still checked.
                        break;
                    }
                }
            }
        if (!isFound)
            listener.onTaskCompleted(null);
    }

    /**
     * The payload is the base JSON plus screen, the integration's event and a cart built from the
     * current product, variant, quantity and attributes. If building those fields fails, they are
     * left out and the request still goes ahead.
     */
    private void postIntegration(final IntegrationsModel v, String hook, final OnTaskCompleteListener listener) {
        try {

            AppConfig loader = AppConfig.getInstance();
            JSONObject data = loader.buildBaseJson(getApplicationContext(), (AddressModel) null);
            try {
                data.put("screen", "pdp");
                data.put("event", v.getEvent());
                data.put("cart", loader.buildCartForProduct(getApplicationContext(), product, selectedVariant, quantity, customAttributes));
            } catch (Exception e) {
            }

            // The request is sent only when the event equals the hook, ignoring case, and the id
            // is exactly "POST". Otherwise nothing is sent and the listener is not called.
            if (!TextUtils.isEmpty(v.getEvent()) && v.getEvent().equalsIgnoreCase(hook)) {
                if (v.getId().equals("POST")) {
                    // Sends the payload to the integration's value. The observer below handles a
                    // reply in onNext and a failure in onError.
                    new IntegrationRequest(v.getValue(), data).execute()
                            .a(AndroidSchedulers.mainThread())
                            .b(io.a.i.a_2.c())
                            .a(new Observer() {
                                @Override
                                public void onNext(Object data) {
                                    // The reply is cast to JSONObject before its actions are read.
                                    handleActions((JSONObject) data);
                                }

                                public void handleActions(JSONObject response) {

                                    try {
                                        // Only the first action is used. A reply without an
                                        // "actions" array throws JSONException, which is only
                                        // logged, and the listener is not called.
                                        JSONArray actionArray = response.getJSONArray("actions");
                                        boolean isCheckoutSet = false;
                                        if (actionArray != null && actionArray.length() > 0) {
                                            JSONObject action = actionArray.getJSONObject(0);
                                            String call = action.getString("call");
                                            // For example,
                                            // {"actions":[{"call":"setCheckoutBehaviourWithAddress","params":{"url":"..."}}]}
                                            // with a non-empty url stores the params text under
                                            // that call name.
                                            if (call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                                JSONObject params = action.getJSONObject("params");
                                                String url = params.getString("url");
                                                if (params != null && !TextUtils.isEmpty(url)) {
                                                    checkoutHooks.put(call, params.toString());
                                                    isCheckoutSet = true;
                                                }
                                            }
                                        }
                                        // If the reply set no checkout behaviour, any stored one
                                        // is dropped. The integration is then removed, so it is
                                        // skipped on later hooks.
                                        if (!isCheckoutSet) {


                                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                                integrations.remove(v);
                                            }
                                        }
                                        // Completion is reported whether or not a behaviour was
                                        // stored.
                                        if (listener != null)
                                            listener.onTaskCompleted(null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed request undoes a stored checkout behaviour and
                                    // removes the integration, just as a reply without one would.
                                    // It then reports failure with a null message.
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                        integrations.remove(v);
                                    }

                                    if (listener != null)
                                        listener.onTaskFailed(null);
                                }

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Logs one event three ways. The first uses display-style keys under the source name, the
     * second is a Bundle under the normalized name and the third is a map under the same
     * normalized name. product, selectedVariant and context must already be set, since each is
     * dereferenced without checks.
     */
    public void trackProductEvent(String source, String elementId) {
        LinkedHashMap<String, Object> value = new LinkedHashMap<>();
        value.put("Product Id", product.getProduct_id());
        value.put("Product Title", product.getTitle());
        value.put("Quantity", quantity);
        value.put("Variant Id", selectedVariant.getVariants_Id());
        value.put("Element Id", elementId);
        value.put("Currency", AppConfigHolder.currencySettings.getCurrency());
        value.put("Variant Name", selectedVariant.getTitle());
        value.put("Price", selectedVariant.getPrice());
        // The deep link is the host, then the product sub-path, then the product id, joined with
        // no separators added.
        String productUrl = context.getString(R.string.deep_link_host) + context.getString(R.string.deep_link_product_suburl) + product.getProduct_id();
        value.put("Product URL", productUrl);

        String imageUrl = "";
        // The image falls back from the variant's first image to the product image, then to an
        // empty string.
        if (selectedVariant.getImageInfoArrayList() != null && selectedVariant.getImageInfoArrayList().size() > 0)
            imageUrl = ((ImageInfo) selectedVariant.getImageInfoArrayList().get(0)).getSrc();

        if (TextUtils.isEmpty(imageUrl) && product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc()))
            imageUrl = product.getImageInfo().getSrc();
        value.put("Product Image URL", imageUrl);
        AnalyticsTracker.logEvent(source, value);

        Bundle bundle = new Bundle();
        bundle.putString("item_id", product.getProduct_id());
        bundle.putString("item_name", product.getTitle());
        bundle.putInt("quantity", quantity);
        bundle.putString("item_variant", selectedVariant.getVariants_Id());
        bundle.putString("element_id", elementId);
        bundle.putString("currency", AppConfigHolder.currencySettings.getCurrency());
        bundle.putString("variant_name", selectedVariant.getTitle());
        bundle.putFloat("price", selectedVariant.getPrice());


        // Normalizes the name, so "Add To Cart" becomes "add_to_cart".
        String firebaseEvent = source.toLowerCase().replace(" ", "_");
        AnalyticsTracker.logEvent(firebaseEvent, bundle);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_quantity", quantity);
        eventValue.put("item_variant", selectedVariant.getVariants_Id());
        eventValue.put("element_id", elementId);
        eventValue.put("currency", AppConfigHolder.currencySettings.getCurrency());
        eventValue.put("variant_name", selectedVariant.getTitle());
        eventValue.put("af_content_id", product.getProduct_id());
        eventValue.put("title", product.getTitle());
        eventValue.put("af_price", selectedVariant.getPrice());

        // firebaseEvent is already lower case with underscores, so this yields the same name.
        String events = firebaseEvent.toLowerCase().replace(" ", "_");
        AnalyticsTracker.logEvent(events, eventValue);

    }

    /**
     * Hides the stock add-to-cart and buy-now views and shows one configurable bottom bar. Any
     * JSON error is swallowed and stops the remaining steps, leaving the bar partly styled.
     */
    public void applyButtonConfig() {
        try {
            if (buttonConfig != null) {
                addToCartButton3.setVisibility(View.GONE);
                bottomBuyNowLayout.setVisibility(View.GONE);
                bottomBarLayout.setVisibility(View.VISIBLE);

                // Width 0 with a weight lets the bar share its LinearLayout parent by weight. It
                // takes a smaller share (1) when option selectors are present and a larger one (2)
                // otherwise.
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                if (optionNames != null && optionNames.size()>0) lp3.weight = 1;
                else {
                    lp3.weight = 2;
                }
                bottomBarLayout.setLayoutParams(lp3);
                bottomBarLayout.bringToFront();

                // The analytics "Source" is cleared first, then set to the title unless the
                // behaviour is "add_to_cart". A missing behaviour also sets it. For example, title
                // "Pre-order" with behaviour "pre_order" gives Source "Pre-order".
                if (!buttonConfig.isNull("title")) {
                    preOrderButton.setText(buttonConfig.getString("title"));
                    if(AppConfigHolder.analyticsAttributes.containsKey("Source"))
                        AppConfigHolder.analyticsAttributes.remove("Source");
                    if (buttonConfig.has("behaviour")) {
                        if (!buttonConfig.getString("behaviour").equalsIgnoreCase("add_to_cart")) {
                            AppConfigHolder.analyticsAttributes.put("Source", buttonConfig.getString("title"));
                        }
                    }
                    else
                        AppConfigHolder.analyticsAttributes.put("Source", buttonConfig.getString("title"));
                }
                // "add_to_cart" uses the add-to-cart colours and cart icon. Any other theme value
                // gets the solid style and the bag icon.
                if (!buttonConfig.isNull("theme")) {
                    if (buttonConfig.getString("theme").equalsIgnoreCase("add_to_cart")) {
                        bottomBarLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.pdp_add_to_cart_background_color));
                        preOrderButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.pdp_add_to_cart_text_color));
                        bottomPreOrderIcon.setImageDrawable(getResources().getDrawable(R.drawable.add_to_cart_2x));
                        bottomPreOrderIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.pdp_add_to_cart_text_color));
                    } else {
                        bottomBarLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.solid_style_background_color));
                        preOrderButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_color));
                        bottomPreOrderIcon.setImageDrawable(getResources().getDrawable(R.drawable.bag_2x));
                        bottomPreOrderIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.solid_style_text_color));
                    }
                }

                // "show" false hides the icon. A missing "show" key throws and is swallowed.
                if (!buttonConfig.isNull("icon")) {
                    JSONObject iconJson = buttonConfig.getJSONObject("icon");
                    if (!iconJson.getBoolean("show"))
                        bottomPreOrderIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the position "center" changes the container's gravity; other values leave it as it was.
     * The footer icon is hidden when icon.show is false. Null views are tolerated, but JSON errors
     * are swallowed.
     */
    private void applyFooterConfig(RelativeLayout container, ImageView footerIcon) {
        try {
            if (iconConfig != null) {
                if (iconConfig.has("position")) {
                    String position = iconConfig.getString("position");
                    if (position.equals("center")) {
                        if (container != null) {
                            container.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        }
                    }
                }

                if (iconConfig.has("icon")) {
                    JSONObject iconJson = iconConfig.getJSONObject("icon");
                    if (footerIcon != null)
                        if (!iconJson.getBoolean("show"))
                            footerIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Routes messages by their what code to the matching handler method. Unknown codes go to
     * Handler's default.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleCartMessage(msg);
                    break;
                case 10:
                    showDescription(msg);
                    break;
                case 16:
                    loadRelatedProducts(msg);
                    break;
                case 31:
                    handleRequestStatus(msg);
                    break;
                case 43:
                    handleCheckoutLogin(msg);
                    break;
                case 50:
                    handleValidateResponse(msg);
                    break;
                case 59:
                    startCheckout(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Shares the current product with the product page's analytics tag and logs its id, so product
     * must be set before a click.
     */
    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            ShareHelper.INSTANCE.share(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }

    /**
     * Only "bottom_overlap" is handled, and any other position leaves the layout as it is. The
     * indicator container becomes full width with a bottom margin. The indicator is aligned to the
     * image layout's bottom and centred, so it overlaps the images.
     */
    public void applyIndicatorPosition(JSONObject indicatorBuilderJson) {
        try {
            if (!indicatorBuilderJson.isNull("indicator_position")) {
                String indicatorPosition = indicatorBuilderJson.getString("indicator_position");

                switch (indicatorPosition) {

                    case "bottom_overlap":

                        RelativeLayout.LayoutParams indicatorContainerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        indicatorContainerLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.activity_horizontal_margin));

                        indicatorContainer.setLayoutParams(indicatorContainerLayoutParams);

                        // If this layout is missing, getId throws and is swallowed after the
                        // container has already been changed.
                        RelativeLayout parentLayout = findViewById(R.id.layout_viewpager_inner_product_images);

                        RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        lParams2.removeRule(RelativeLayout.BELOW);
                        lParams2.bottomMargin = (int) getResources().getDimension(R.dimen.top_margin_2);
                        lParams2.addRule(RelativeLayout.ALIGN_BOTTOM, parentLayout.getId());
                        lParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        indicatorLayout.setLayoutParams(lParams2);
                        break;
                }
            }
        } catch (Exception ignored) {

        }
    }
}
