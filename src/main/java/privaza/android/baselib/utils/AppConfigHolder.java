package privaza.android.baselib.utils;

import android.graphics.Color;
import android.graphics.Typeface;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Stack;

import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.LanguageModel;
import privaza.android.baselib.model.ThemeModel;

/**
 * Holds the app config and the values derived from it for the whole process, set when the config
 * loads and read by every screen.
 */
public final class AppConfigHolder {

    /** The shop owner's details; null until the config has loaded. */
    public static ClientBasicInfo clientBasicInfo;

    /** Preference key under which the lastModified of the opened live stream is kept. */
    public static final String livestreaming_last_modified = "livestreaming_last_modified";

    /** The loaded app config (the app, its shop and its settings); null until loaded. */
    public static AppConfig appConfig;

    /** The loaded app config as it came (features, menu, layouts); null until loaded. */
    public static JSONObject appConfigJson;

    /** The display configs of the product cells (grid, price, compare-at price, percentage off). */
    public static final ProductListConfig productListConfig = new ProductListConfig();

    /** How variant options show ("variant_options_display_type", "option_list"); null when the config has none. */
    public static JSONObject variantOptionsConfig;

    /** The app's font; null for the system font. */
    public static Typeface fontTypeface;

    /** Attribution the screens add to analytics and checkout (e.g. "Source": the button that led there). */
    public static final HashMap<String, String> analyticsAttributes = new HashMap<>();

    /** Whether the checkout under way was started with "buy now" (one product) rather than from the cart. */
    public static boolean isFromBuyNow;

    /** Fragments opened on top of the main screen, newest last. */
    public static final Stack<Fragment> fragmentStack = new Stack<>();

    /** Colour of error texts (form errors, stock and coupon messages). */
    public static int errorTextColor = Color.parseColor("#D32F2F");

    /** A deep link that arrived before the main menu could open it. */
    public static String pendingDeepLink;
    /** The last dynamic link opened, so that the same link is not opened twice. */
    public static String lastDynamicLink;
    /** Whether the notifications inbox is on. */
    public static boolean pullNotificationsEnabled;

    /** The discount code entered in the cart, its result and the pending cart changes it causes. */
    public static String discountCode = "";
    public static String appliedCouponResult = "";
    public static boolean couponApplied;
    public static boolean removeDiscountPending;
    public static boolean priceUpdateFlag;

    /** Whether the menus show the cart's item count ("cart_count_enabled"). */
    public static boolean cartCountEnabled;

    /** Replies kept in memory by request key for this run; cleared when the store or language changes. */
    public static final HashMap<String, String> dataCache = new HashMap<>();

    /** Items in the cart and unread notifications, as the badges show them. */
    public static int cartCount;
    public static int notificationCount;

    public static final LanguageConfig languageConfig = new LanguageConfig();

    private AppConfigHolder() {
    }

    /**
     * Takes the loaded app config. Keys read: those of {@link AppConfig}, "checkout_version",
     * "layout_version", "grid_config", "price_config", "original_price_config",
     * "percentage_config", "multi_language" (bool), "pull_notifications" (bool),
     * "error_color" ("#rrggbb"), "cart_count_enabled", "localize_urls", "variant_options_config", "font_family", "wishlist"
     * ({"account_wishlist", "variant_wishlist", "login_required"}) and "limespot_api_key" (LimeSpot is on with a key).
     */
    public static synchronized void load(JSONObject config) {
        appConfigJson = config;
        appConfig = new Gson().fromJson(config.toString(), AppConfig.class);
        // until the shopper chooses one, the selected currency is the shop's own
        if (appConfig.getSelectedCurrency() == null) {
            CurrencyModel shopCurrency = new CurrencyModel();
            shopCurrency.setCurrency_code(appConfig.getCurrency());
            appConfig.setSelectedCurrency(shopCurrency);
        }
        clientBasicInfo = new ClientBasicInfo(appConfig.getName());
        ErrorConstants.checkoutVersion = config.optString("checkout_version", "");
        ErrorConstants.layoutVersion = config.optString("layout_version", "");
        productListConfig.gridConfigJsonObject = objectOrEmpty(config, "grid_config");
        productListConfig.priceConfigJsonObject = objectOrEmpty(config, "price_config");
        productListConfig.originalPriceConfigJsonObject = objectOrEmpty(config, "original_price_config");
        productListConfig.percentageConfigJsonObject = objectOrEmpty(config, "percentage_config");
        languageConfig.enabled = config.optBoolean("multi_language", false);
        pullNotificationsEnabled = config.optBoolean("pull_notifications", false);
        cartCountEnabled = config.optBoolean("cart_count_enabled", false);
        Flags.localizeUrls = config.optBoolean("localize_urls", false);
        LimespotConfig.enabled = !config.optString("limespot_api_key", "").isEmpty();
        variantOptionsConfig = config.optJSONObject("variant_options_config");
        productDetailsConfig = config.optJSONObject("product_details");
        String font = config.optString("font_family", "");
        fontTypeface = font.isEmpty() ? null : Typeface.create(font, Typeface.NORMAL);
        JSONObject wishlist = objectOrEmpty(config, "wishlist");
        WishlistSettings.isAccountWishlist = wishlist.optBoolean("account_wishlist", false);
        WishlistSettings.isVariantWishlist = wishlist.optBoolean("variant_wishlist", false);
        WishlistSettings.loginRequired = wishlist.optBoolean("login_required", false);
        String errorColor = config.optString("error_color", "");
        if (!errorColor.isEmpty()) {
            errorTextColor = Color.parseColor(errorColor);
        }
        readLaunchScreens(config);
    }

    private static JSONObject objectOrEmpty(JSONObject config, String key) {
        JSONObject value = config.optJSONObject(key);
        return value != null ? value : new JSONObject();
    }

    /** The app config: the app, its shop, its menu and the shopper's choices. */
    public static class AppConfig {
        private String app_id;
        private String name;
        private String app_key;
        private String myshopify_domain;
        private String menu_type;
        private String platform;
        private String currency;
        private String currency_format;
        private boolean is_preview_app;
        private boolean is_myaccount_webview;
        private boolean is_deep_linking_enable;
        private boolean is_dependant_product_options;
        @SerializedName("menu_theme")
        private ThemeModel menuThemeModel;
        @SerializedName("image_config")
        private ImageConfigModel imageConfigModel;
        @SerializedName("selected_language")
        private LanguageModel selectedLanguage;
        @SerializedName("selected_currency")
        private CurrencyModel selectedCurrency;
        /** The shipping country's currency chosen at checkout, as the checkout screen sets it. */
        public String shippingCurrency;
        public String shippingCountryCode;
        public String shippingCurrencyCode;
        public String shippingCurrencyDecimal;
        /** Whether texts are translated through the language API. */
        @SerializedName("language_api_enabled")
        public boolean languageApiEnabled;

        public String getApp_id() {
            return app_id;
        }

        public String getName() {
            return name;
        }

        public String getApp_key() {
            return app_key;
        }

        public String getMyshopify_domain() {
            return myshopify_domain;
        }

        public String getMenu_type() {
            return menu_type;
        }

        public String getPlatform() {
            return platform;
        }

        public String getCurrency() {
            return currency;
        }

        /** The shop's money format, with "{{amount}}" for the amount. */
        public String getCurrency_format() {
            return currency_format;
        }

        public boolean is_preview_app() {
            return is_preview_app;
        }

        public boolean is_myaccount_webview() {
            return is_myaccount_webview;
        }

        public boolean is_deep_linking_enable() {
            return is_deep_linking_enable;
        }

        /** Whether a product's option values depend on the values chosen before them. */
        public boolean is_dependant_product_options() {
            return is_dependant_product_options;
        }

        public ThemeModel getMenuThemeModel() {
            return menuThemeModel;
        }

        public ImageConfigModel getImageConfigModel() {
            return imageConfigModel;
        }

        public LanguageModel getSelectedLanguage() {
            return selectedLanguage;
        }

        public CurrencyModel getSelectedCurrency() {
            return selectedCurrency;
        }

        public void setSelectedCurrency(CurrencyModel selectedCurrency) {
            this.selectedCurrency = selectedCurrency;
            if (selectedCurrency != null) {
                this.currency = selectedCurrency.getCurrency_code();
            }
        }
    }

    /** Display configs of the product cells, as JSON objects of style keys. */
    public static class ProductListConfig {
        public JSONObject gridConfigJsonObject = new JSONObject();
        public JSONObject priceConfigJsonObject = new JSONObject();
        public JSONObject originalPriceConfigJsonObject = new JSONObject();
        public JSONObject percentageConfigJsonObject = new JSONObject();
    }

    /** The LimeSpot recommendations integration. */
    public static final class LimespotConfig {
        public static boolean enabled;
        public static String apiKey = "";
        public static String sessionToken = "";
        /** True while a LimeSpot request is under way, so that no second one starts. */
        public static boolean fetching;

        private LimespotConfig() {
        }
    }

    /** Switches of the app. */
    public static final class Flags {
        /** Preference key that, when true, makes the next start load the config afresh. */
        public static final String reloadKey = "reload_config";
        /** Whether web links get the shopper's language. */
        public static boolean localizeUrls;

        private Flags() {
        }
    }

    /** The wishlist: kept with the shopper's account, per variant, and whether it needs a login. */
    public static final class WishlistSettings {
        public static boolean isAccountWishlist;
        public static boolean isVariantWishlist;
        public static boolean loginRequired;

        private WishlistSettings() {
        }
    }

    /** The Klaviyo integration. */
    public static final class KlaviyoConfig {
        public static boolean enabled;

        private KlaviyoConfig() {
        }
    }

    /** Whether the shopper can switch the app's language. */
    public static class LanguageConfig {
        public boolean enabled;
    }

    /** A feature's switch as the config gives it (the wishlist screen reads whether its feature is on). */
    public static class FeatureConfig {
        public boolean enabled;
    }

    /** The screens the app opens with, in order ("launch_screens" of the config, e.g. "loginscreen" first). */
    public static final java.util.ArrayList<LaunchScreen> launchScreens = new java.util.ArrayList<>();

    /** One of the app's launch screens, named by its "id". */
    public static class LaunchScreen {
        private final String id;

        public LaunchScreen(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private static void readLaunchScreens(JSONObject config) {
        launchScreens.clear();
        org.json.JSONArray screens = config.optJSONArray("launch_screens");
        for (int i = 0; screens != null && i < screens.length(); i++) {
            JSONObject screen = screens.optJSONObject(i);
            launchScreens.add(new LaunchScreen(screen != null ? screen.optString("id", "") : screens.optString(i)));
        }
    }

    /** Whether order amounts are shown with the currency symbol ("use_currency_symbol", on by default). */
    public static boolean useCurrencySymbol() {
        return appConfigJson == null || appConfigJson.optBoolean("use_currency_symbol", true);
    }

    /** The config's "product_details" section (how the product page shows variants and options), or null. */
    public static JSONObject productDetailsConfig;

    /** Keys of the outside APIs the data layer calls. */
    public static final class ApiKeys {
        /** The Authorization header of the recommendations API (RelatedProducts). */
        public static final String TOKEN_PARAM = "Bearer recommendations";
    }
}
