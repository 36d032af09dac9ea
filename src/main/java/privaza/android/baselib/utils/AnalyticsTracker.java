package privaza.android.baselib.utils;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import quadetra.android.app.AppHelper;
import quadetra.android.app.utils.AnalyticsLogger;

/**
 * Analytics of the screens: screens viewed and events, each a JSON description whose "{{macro}}"
 * placeholders are filled from the caller's values; plus the small helpers the tracked
 * screens share. Every tracked entry goes to the shopper's step trail (AnalyticsLogger).
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    /** The screen screenName of activity is shown. */
    public static void trackScreen(String screenName, Activity activity) {
        AnalyticsLogger.log("screen " + screenName + " (" + activity.getClass().getSimpleName() + ")");
    }

    /** A screen described by screen was viewed; its macros are filled from macros. */
    public static void trackScreenView(Map<String, Object> macros, JSONObject screen) {
        AnalyticsLogger.log("screen_view " + fillMacros(screen, macros));
    }

    /** An event described by event happened; its macros are filled from macros. */
    public static void trackEvent(Map<String, Object> macros, JSONObject event) {
        AnalyticsLogger.log("event " + fillMacros(event, macros));
    }

    /** A copy of entry whose string values have each "{{key}}" replaced by macros' value for key. */
    static JSONObject fillMacros(JSONObject entry, Map<String, Object> macros) {
        JSONObject filled = new JSONObject();
        if (entry == null) {
            return filled;
        }
        Iterator<String> keys = entry.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = entry.opt(key);
            if (value instanceof String && macros != null) {
                String text = (String) value;
                for (Map.Entry<String, Object> macro : macros.entrySet()) {
                    text = text.replace("{{" + macro.getKey() + "}}", String.valueOf(macro.getValue()));
                }
                value = text;
            }
            try {
                filled.put(key, value);
            } catch (JSONException e) {
                DebugLogger.log("AnalyticsTracker", e.getMessage());
            }
        }
        return filled;
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The app's theme colour (its primary colour). */
    public static int getThemeColor() {
        return AppHelper.getPrimaryColor();
    }

    /** A form label as the config writes it (HTML allowed). */
    public static CharSequence formatLabel(String label) {
        return Html.fromHtml(label == null ? "" : label);
    }

    /** text with its first letter upper case. */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** url with its "{{language}}" placeholder replaced by language. */
    public static String applyLanguageMacro(String url, String language) {
        return url == null ? null : url.replace("{{language}}", language);
    }

    /** The name the config gives the feature featureId, or "" when the app has no such feature. */
    public static String getFeatureName(String featureId) {
        JSONObject feature = AppHelper.getFeature(featureId);
        return feature == null ? "" : feature.optString("feature_name", "");
    }

    /**
     * The customer found by a customer search reply (the config backend's social-login lookup):
     * its "customer" object, or the first of its "customers"; null when the reply names none.
     */
    public static JSONObject parseCustomerSearch(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject reply = new JSONObject(response);
            JSONObject customer = reply.optJSONObject("customer");
            if (customer != null && customer.length() > 0) {
                return customer;
            }
            org.json.JSONArray customers = reply.optJSONArray("customers");
            return customers != null && customers.length() > 0 ? customers.optJSONObject(0) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The event name happened, with its properties (may be null). */
    public static void trackEvent(String name, Map<String, Object> properties) {
        AnalyticsLogger.log("event " + name + (properties == null ? "" : " " + properties));
    }

    /** The event name happened, with its parameters (may be null). */
    public static void trackEvent(String name, android.os.Bundle parameters) {
        AnalyticsLogger.log("event " + name + (parameters == null ? "" : " " + bundleText(parameters)));
    }

    /** The event name with its values (may be null) for the attribution log. */
    public static void logEventValues(String name, Map<String, Object> values) {
        AnalyticsLogger.log("event_values " + name + (values == null ? "" : " " + values));
    }

    /** The event name with its parameters (may be null) for the app-event log. */
    public static void logBundleEvent(String name, android.os.Bundle parameters) {
        AnalyticsLogger.log("bundle_event " + name + (parameters == null ? "" : " " + bundleText(parameters)));
    }

    private static String bundleText(android.os.Bundle parameters) {
        StringBuilder text = new StringBuilder("{");
        for (String key : parameters.keySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(key).append('=').append(parameters.get(key));
        }
        return text.append('}').toString();
    }

    /** Whether the app's analytics are on: the config's "analytics_enabled" (on when not set). */
    public static boolean isEnabled() {
        return AppConfigHolder.appConfigJson == null || AppConfigHolder.appConfigJson.optBoolean("analytics_enabled", true);
    }

    /** An add to cart on activity: the price (whole units), the quantity and the number of lines added. */
    public static void trackEvent(Activity activity, int price, int quantity, int count) {
        AnalyticsLogger.log("add_to_cart price=" + price + " quantity=" + quantity + " lines=" + count
                + " (" + activity.getClass().getSimpleName() + ")");
    }

    /** The checkout's address was chosen (its city and country), for a payment of amount. */
    public static void sendSelectAddressAnalytics(android.content.Context context, privaza.android.baselib.model.AddressModel address, float amount) {
        Map<String, Object> properties = new java.util.LinkedHashMap<>();
        properties.put("City", address == null ? null : address.getCity());
        properties.put("Country", address == null ? null : address.getCountry());
        properties.put("Amount", amount);
        trackEvent("Checkout Address Selected", properties);
    }

    /** The checkout's shipping rate was chosen, for a payment of amount. */
    public static void sendSelectedShippingAnalytics(android.content.Context context,
            ecommerce.plobalapps.shopify.data.model.CheckoutApi.SelectedOption option, float amount) {
        Map<String, Object> properties = new java.util.LinkedHashMap<>();
        properties.put("Shipping", option == null ? null : option.getTitle());
        properties.put("Shipping Price", option == null || option.getPrice() == null ? null : option.getPrice().toPlainString());
        properties.put("Amount", amount);
        trackEvent("Checkout Shipping Selected", properties);
    }

    /** The checkout goes to payment with the payment option chosen. */
    public static void trackPaymentInfo(ecommerce.plobalapps.shopify.data.model.CheckoutApi checkout,
            privaza.android.baselib.model.PaymentOptionsModel payment) {
        Map<String, Object> properties = new java.util.LinkedHashMap<>();
        properties.put("Checkout", checkout == null ? null : checkout.getId());
        properties.put("Amount", checkout == null || checkout.getPaymentDue() == null ? null : checkout.getPaymentDue().toPlainString());
        properties.put("Payment", payment == null ? null : payment.getName());
        trackEvent("Add Payment Info", properties);
    }

    /**
     * An order was paid: the event action with the order's result (order id, amount ...), the
     * payment option, and one item event per line of items (keyed by position).
     */
    public static void sendPaymentSuccessAnalytics(android.content.Context context, JSONObject result,
            privaza.android.baselib.model.PaymentOptionsModel payment, String action, java.util.LinkedHashMap<Integer, android.os.Bundle> items) {
        Map<String, Object> properties = new java.util.LinkedHashMap<>();
        if (result != null) {
            Iterator<String> keys = result.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                properties.put(key, result.opt(key));
            }
        }
        properties.put("Payment", payment == null ? null : payment.getName());
        properties.put("Items", items == null ? 0 : items.size());
        trackEvent(action, properties);
        if (items != null) {
            for (android.os.Bundle item : items.values()) {
                logBundleEvent(action + "_item", item);
            }
        }
    }

    /** A payment of amount with the payment option failed. */
    public static void sendPaymentFailAnalytics(android.content.Context context, String amount,
            privaza.android.baselib.model.PaymentOptionsModel payment) {
        Map<String, Object> properties = new java.util.LinkedHashMap<>();
        properties.put("Amount", amount);
        properties.put("Payment", payment == null ? null : payment.getName());
        trackEvent(context.getString(quadetra.android.app.R.string.action_payment_fail), properties);
    }
}
