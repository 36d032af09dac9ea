package quadetra.android.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import privaza.android.baselib.utils.AppConfigHolder;

/**
 * Reads the loaded app config for the main menu: its features ("features": every feature of the
 * app; "menu": those the drawer lists, each with "feature_id", "app_feature_id" and
 * "feature_name"), its colours ("primary_color") and the shop's links.
 */
public final class AppHelper {

    private static final int DEFAULT_PRIMARY_COLOR = Color.parseColor("#212121");

    /** Title of the feature the main menu shows now. */
    private static String currentTitle = "";

    private AppHelper() {
    }

    /** The features the drawer lists, in order; empty before the config has loaded. */
    public static JSONArray getMenuFeatures() {
        JSONObject config = AppConfigHolder.appConfigJson;
        JSONArray menu = config == null ? null : config.optJSONArray("menu");
        return menu != null ? menu : new JSONArray();
    }

    /** The feature whose "feature_id" is featureId (e.g. "cart"), or null when the app has none. */
    public static JSONObject getFeature(String featureId) {
        return findFeature("feature_id", featureId);
    }

    /** The feature whose "app_feature_id" is appFeatureId, or null. */
    public static JSONObject getFeatureByAppId(String appFeatureId) {
        return findFeature("app_feature_id", appFeatureId);
    }

    /** True for a feature of the app that the drawer does not list: it opens on its own screen. */
    public static boolean isStandaloneFeature(String appFeatureId) {
        if (getFeatureByAppId(appFeatureId) == null) {
            return false;
        }
        JSONArray menu = getMenuFeatures();
        for (int i = 0; i < menu.length(); i++) {
            JSONObject item = menu.optJSONObject(i);
            if (item != null && appFeatureId.equals(item.optString("app_feature_id"))) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject findFeature(String key, String value) {
        if (TextUtils.isEmpty(value) || AppConfigHolder.appConfigJson == null) {
            return null;
        }
        for (String list : new String[]{"features", "menu"}) {
            JSONArray features = AppConfigHolder.appConfigJson.optJSONArray(list);
            if (features == null) {
                continue;
            }
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.optJSONObject(i);
                if (feature != null && value.equals(feature.optString(key))) {
                    return feature;
                }
            }
        }
        return null;
    }

    /** The app's primary colour from the config, dark grey when it names none. */
    public static int getPrimaryColor() {
        JSONObject config = AppConfigHolder.appConfigJson;
        String color = config == null ? "" : config.optString("primary_color", "");
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException ignored) {
                // Not a colour: the default stands.
            }
        }
        return DEFAULT_PRIMARY_COLOR;
    }

    /** Colour of the texts on the toolbar (the cart count and edit entries): the menu theme's text colour, white when it has none. */
    public static int getCartTextColor() {
        if (AppConfigHolder.appConfig != null && AppConfigHolder.appConfig.getMenuThemeModel() != null
                && !TextUtils.isEmpty(AppConfigHolder.appConfig.getMenuThemeModel().getText_color())) {
            try {
                return Color.parseColor(AppConfigHolder.appConfig.getMenuThemeModel().getText_color());
            } catch (IllegalArgumentException ignored) {
                // Not a colour: white stands.
            }
        }
        return Color.WHITE;
    }

    public static void setCurrentTitle(String title) {
        currentTitle = title;
    }

    public static String getCurrentTitle() {
        return currentTitle;
    }

    /** Width of a side drawer: the screen width less a 56dp strip, at most 320dp. */
    public static int getDrawerWidth() {
        android.util.DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width = metrics.widthPixels - Math.round(56 * metrics.density);
        return Math.min(width, Math.round(320 * metrics.density));
    }

    /**
     * The path segment after segment in url: "/products/blue-shirt" with "products" gives
     * "blue-shirt"; "" when the url has no such segment.
     */
    public static String getIdFromUrl(String url, String segment) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        List<String> segments = Uri.parse(url).getPathSegments();
        int index = segments.indexOf(segment);
        if (index >= 0 && index + 1 < segments.size()) {
            return segments.get(index + 1);
        }
        return "";
    }

    /** The query parameter name of url, or "" when absent. */
    public static String getQueryParameter(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String value = Uri.parse(url).getQueryParameter(name);
        return value != null ? value : "";
    }

    /** True when host is the shop's own (its myshopify domain or the "shop_url" of the config). */
    public static boolean isShopHost(Context context, String host) {
        if (TextUtils.isEmpty(host) || AppConfigHolder.appConfig == null) {
            return false;
        }
        if (host.equalsIgnoreCase(AppConfigHolder.appConfig.getMyshopify_domain())) {
            return true;
        }
        String shopUrl = AppConfigHolder.appConfigJson.optString("shop_url", "");
        return !TextUtils.isEmpty(shopUrl) && host.equalsIgnoreCase(Uri.parse(shopUrl).getHost());
    }

    /** Every feature of the app ("features" of the config); empty before the config has loaded. */
    public static JSONArray getFeatures() {
        JSONObject config = AppConfigHolder.appConfigJson;
        JSONArray features = config == null ? null : config.optJSONArray("features");
        return features != null ? features : new JSONArray();
    }

    /** The config of the feature whose "app_feature_id" is id, as JSON text; "" when the app has none. */
    public static String getFeatureDetails(String id) {
        JSONObject feature = getFeatureByAppId(id);
        return feature == null ? "" : feature.toString();
    }

    /** The icon URL of a feature's config ("icon"), "" when it has none. */
    public static String getFeatureIcon(JSONObject feature) {
        return feature == null ? "" : feature.optString("icon", "");
    }

    /** True when the app has the feature appFeatureId and the config does not switch it off ("enabled"). */
    public static boolean isFeatureEnabled(String appFeatureId) {
        JSONObject feature = getFeatureByAppId(appFeatureId);
        return feature != null && feature.optBoolean("enabled", true);
    }

    /**
     * Colour of the count badge on the row of featureId (the feature's "badge_color"); -1 (white)
     * when the config gives none.
     */
    public static int getBadgeColor(String featureId) {
        return featureColor(featureId, "badge_color", -1);
    }

    /** Colour of the count on the badge of featureId (the feature's "badge_text_color"); white when none. */
    public static int getBadgeTextColor(String featureId) {
        return featureColor(featureId, "badge_text_color", Color.WHITE);
    }

    private static int featureColor(String featureId, String key, int fallback) {
        JSONObject feature = getFeature(featureId);
        String color = feature == null ? "" : feature.optString(key, "");
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException ignored) {
                // Not a colour: the fallback stands.
            }
        }
        return fallback;
    }

    /** True when the config hides the shop policy handle from the More page ("hidden_policies"). */
    public static boolean isHiddenPolicy(String handle) {
        JSONObject config = AppConfigHolder.appConfigJson;
        JSONArray hidden = config == null ? null : config.optJSONArray("hidden_policies");
        if (hidden == null || TextUtils.isEmpty(handle)) {
            return false;
        }
        for (int i = 0; i < hidden.length(); i++) {
            if (handle.equalsIgnoreCase(hidden.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The shop's default language code ("default_language" of the config), "" when none. */
    public static String getDefaultLanguageCode() {
        JSONObject config = AppConfigHolder.appConfigJson;
        return config == null ? "" : config.optString("default_language", "");
    }

    /** url as it is opened: its "{{language}}" placeholder filled with the shopper's language (else the default one). */
    public static String prepareUrl(String url) {
        String language = getDefaultLanguageCode();
        if (AppConfigHolder.appConfig != null && AppConfigHolder.appConfig.getSelectedLanguage() != null
                && !TextUtils.isEmpty(AppConfigHolder.appConfig.getSelectedLanguage().getCountry_code())) {
            language = AppConfigHolder.appConfig.getSelectedLanguage().getCountry_code();
        }
        return url == null ? null : url.replace("{{language}}", language);
    }

    /** Forgets what this run kept of the shopper's session: cached replies, counts and the customer's name. */
    public static void clearSession() {
        AppConfigHolder.dataCache.clear();
        AppConfigHolder.cartCount = 0;
        AppConfigHolder.notificationCount = 0;
        AppConfigHolder.clientBasicInfo = null;
        AppConfigHolder.discountCode = "";
        AppConfigHolder.couponApplied = false;
    }

    /** Points CleverTap at the account accountId (with its token) from now on. */
    public static void initCleverTap(String accountId, String token) {
        com.clevertap.android.sdk.CleverTapAPI.changeCredentials(accountId, token);
    }

    /**
     * Sends the shopper's profile to CleverTap: identity when given, and the customer's name when
     * known. Nothing is sent while CleverTap is not set up.
     */
    public static void updateProfile(String identity) {
        Context context = MyApplication.getInstance();
        com.clevertap.android.sdk.CleverTapAPI cleverTap = context == null ? null
                : com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);
        if (cleverTap == null) {
            return;
        }
        java.util.HashMap<String, Object> profile = new java.util.HashMap<>();
        if (!TextUtils.isEmpty(identity)) {
            profile.put("Identity", identity);
        }
        if (AppConfigHolder.clientBasicInfo != null && !TextUtils.isEmpty(AppConfigHolder.clientBasicInfo.getName())) {
            profile.put("Name", AppConfigHolder.clientBasicInfo.getName());
        }
        cleverTap.pushProfile(profile);
    }

    /** Whether the shopper reads the store's default language: no language chosen, or the chosen one is the default. */
    public static boolean isDefaultLanguage() {
        if (AppConfigHolder.appConfig == null || AppConfigHolder.appConfig.getSelectedLanguage() == null
                || TextUtils.isEmpty(AppConfigHolder.appConfig.getSelectedLanguage().getCountry_code())) {
            return true;
        }
        return AppConfigHolder.appConfig.getSelectedLanguage().getCountry_code().equalsIgnoreCase(getDefaultLanguageCode());
    }
}
