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
            return Color.parseColor(AppConfigHolder.appConfig.getMenuThemeModel().getText_color());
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
}
