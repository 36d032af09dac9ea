package privaza.android.baselib.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Normalizer;
import java.util.Currency;
import java.util.Locale;

/**
 * App-wide helper functions, one instance per process.
 */
public class PlobalFunctions {
    private static PlobalFunctions instance;

    private final Context context;

    private PlobalFunctions(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PlobalFunctions getInstance(Context context) {
        if (instance == null) {
            instance = new PlobalFunctions(context);
        }
        return instance;
    }

    /** The same instance as getInstance. */
    public static PlobalFunctions getInstanceOfPlobalFunctions(Context context) {
        return getInstance(context);
    }

    /** Width of the screen in pixels. */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A price as shown to the shopper: two decimals with digit grouping. Text that is not a
     * number is returned as it is.
     */
    public String formatPrice(String price) {
        try {
            return String.format(Locale.getDefault(), "%,.2f", new BigDecimal(price.trim()));
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /**
     * A price in the shopper's currency, for the place named by key ("product.price",
     * "product.compare_at_price", "cart.subtotal", "cart.total"...). The format of the currency the
     * shopper chose (the More page's list) comes first, then the config's "money_formats", which
     * may give a place its own format, with "{{amount}}" for the amount; otherwise the currency's
     * symbol goes before the amount.
     */
    public String formatPrice(String price, String key) {
        JSONObject formats = AppConfigHolder.appConfigJson == null ? null
                : AppConfigHolder.appConfigJson.optJSONObject("money_formats");
        privaza.android.baselib.model.CurrencyModel selected = AppConfigHolder.appConfig == null ? null
                : AppConfigHolder.appConfig.getSelectedCurrency();
        String format = selected != null && selected.getCurrency_format() != null ? selected.getCurrency_format()
                : formats == null ? "" : formats.optString(key, "");
        if (format.contains("{{amount}}")) {
            return format.replace("{{amount}}", formatPrice(price));
        }
        String code = AppConfigHolder.appConfig == null ? null : AppConfigHolder.appConfig.getCurrency();
        return formatPriceWithCurrency(code, price);
    }

    /** The amount with the symbol of the currency code before it (the code itself when it has no symbol). */
    public String formatPriceWithCurrency(String currencyCode, String price) {
        String amount = formatPrice(price);
        if (TextUtils.isEmpty(currencyCode)) {
            return amount;
        }
        try {
            return Currency.getInstance(currencyCode).getSymbol() + amount;
        } catch (IllegalArgumentException e) {
            return currencyCode + " " + amount;
        }
    }

    /** A percentage rounded to a whole number, with its sign: "19.6" gives "20%". */
    public String formatPercentage(String percentage) {
        try {
            return new BigDecimal(percentage.trim()).setScale(0, RoundingMode.HALF_UP).toPlainString() + "%";
        } catch (NumberFormatException e) {
            return percentage;
        }
    }

    /** Whether the config has product metafields on ("metafields_enabled"). */
    public boolean isMetafieldsEnabled() {
        return AppConfigHolder.appConfigJson != null && AppConfigHolder.appConfigJson.optBoolean("metafields_enabled", false);
    }

    /** A card number as shown once entered: its last four digits after masked groups. */
    public String cardStringStarts(String cardNumber) {
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("\\s", "");
        String last = digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
        return "**** **** **** " + last;
    }

    /** An order status as the shopper reads it: "partially_fulfilled" gives "Partially fulfilled". */
    public String formatStatus(String status) {
        if (TextUtils.isEmpty(status)) {
            return "";
        }
        String words = status.replace('_', ' ').toLowerCase(Locale.getDefault());
        return words.substring(0, 1).toUpperCase(Locale.getDefault()) + words.substring(1);
    }

    /** text with its accents dropped and any other non-ASCII character removed, for image URL templates. */
    public static String toAscii(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("[^\\x00-\\x7F]", "");
    }

    /** Whether the order list shows each order's fulfillment status: the config's "show_fulfillment_status" (off when absent). */
    public boolean isFulfillmentStatusEnabled() {
        return AppConfigHolder.appConfigJson != null && AppConfigHolder.appConfigJson.optBoolean("show_fulfillment_status", false);
    }

    /** Styles a product title in a list cell: the app's font when the config sets one, at most two lines ending in an ellipsis. */
    public void applyTitleStyle(privaza.android.baselib.model.ProductModel product, android.widget.TextView titleView) {
        if (titleView == null) {
            return;
        }
        if (AppConfigHolder.fontTypeface != null) {
            titleView.setTypeface(AppConfigHolder.fontTypeface);
        }
        titleView.setMaxLines(2);
        titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
    }

    /** Sets up the process-wide instance from the screen that starts the app's main menu. */
    public static void init(Context context, android.app.Activity activity) {
        getInstance(activity != null ? activity : context);
    }

    /**
     * A link as the config or a deep link gives it, made openable: "//host/..." and "host/..."
     * get the https scheme; a link with a scheme is returned as it is.
     */
    public String getFormattedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String link = url.trim();
        if (link.startsWith("//")) {
            return "https:" + link;
        }
        if (!link.contains("://")) {
            return "https://" + link;
        }
        return link;
    }

    /**
     * The shopper's push notification setting, kept in the app's preferences (on by default). With
     * save the setting becomes value; the setting as it then stands is returned.
     */
    public boolean notificationSetting(boolean save, boolean value) {
        android.content.SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (save) {
            preferences.edit().putBoolean("notification_setting", value).apply();
        }
        return preferences.getBoolean("notification_setting", true);
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Logs the cart totals: its value (rounded), the quantity of all lines and the line count. */
    public void logCartAnalytics(android.app.Activity activity, int cartValue, int totalQuantity, int lineCount) {
        quadetra.android.app.utils.AnalyticsLogger.log("cart_" + activity.getClass().getSimpleName() + "_value_" + cartValue
                + "_quantity_" + totalQuantity + "_lines_" + lineCount);
    }

    /** Shows the product title, and the variant title (its options, "Red / M") unless it is the default one. */
    public void updateProductViews(privaza.android.baselib.model.ProductModel product, android.widget.TextView titleView,
                                   privaza.android.baselib.model.Variant variant, android.widget.TextView optionsView) {
        titleView.setText(product.getTitle());
        if (variant == null || TextUtils.isEmpty(variant.getTitle()) || variant.getTitle().equalsIgnoreCase("Default Title")) {
            optionsView.setVisibility(android.view.View.GONE);
        } else {
            optionsView.setText(variant.getTitle());
            optionsView.setVisibility(android.view.View.VISIBLE);
        }
    }

    /** text as the config stores it made plain: JSON escape backslashes removed, trimmed; "" for null. */
    public String cleanText(String text) {
        return text == null ? "" : text.replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\").trim();
    }

    /**
     * Keeps the payment option the checkout checkoutId is paid with ("checkout_payment_model":
     * name, id, checkout_id), for the order confirmation's analytics, which clear it.
     */
    public void setCheckoutPayment(String checkoutId, privaza.android.baselib.model.PaymentOptionsModel option) {
        savePaymentModel(checkoutId, null, option);
    }

    /** As setCheckoutPayment, for a payment made on the shop's web page url. */
    public void openPaymentWebView(String url, privaza.android.baselib.model.PaymentOptionsModel option) {
        savePaymentModel(null, url, option);
    }

    private void savePaymentModel(String checkoutId, String url, privaza.android.baselib.model.PaymentOptionsModel option) {
        JSONObject model = new JSONObject();
        try {
            if (option != null) {
                model.put("name", option.getName());
                model.put("id", option.getId());
            }
            model.putOpt("checkout_id", checkoutId);
            model.putOpt("url", url);
        } catch (org.json.JSONException e) {
            return;
        }
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("checkout_payment_model", model.toString()).apply();
    }

    /** Logs the payment info of a checkout about to be paid: its total and currency, and the payment option chosen. */
    public void setPrice(ecommerce.plobalapps.shopify.data.model.CheckoutApi checkout,
                         privaza.android.baselib.model.PaymentOptionsModel paymentOption) {
        java.util.LinkedHashMap<String, Object> properties = new java.util.LinkedHashMap<>();
        properties.put("value", checkout.getTotalPrice().toPlainString());
        properties.put("currency", checkout.getCurrency());
        properties.put("payment_type", paymentOption.getName());
        properties.put("line_items", checkout.getLineItems().size());
        AnalyticsTracker.trackEvent("add_payment_info", properties);
    }
}
