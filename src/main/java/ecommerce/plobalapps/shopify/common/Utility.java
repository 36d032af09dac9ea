package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import privaza.android.baselib.model.Variant;

/**
 * Reads the shop's app config (as GetConfigHandler last loaded it) and the signed-in customer for
 * the screens.
 */
public class Utility {

    static final String PREFS = "shopify_config";
    static final String KEY_APP_CONFIG = "app_config";

    private final Context context;
    private final SharedPreferences preferences;

    private Utility(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The app's preferences hold all its state, so each caller gets its own. */
    public static Utility getInstance(Context context) {
        return new Utility(context.getApplicationContext());
    }

    /** The app config last loaded from the config backend (empty before the first load). */
    public JSONObject getAppConfig() {
        try {
            return new JSONObject(preferences.getString(KEY_APP_CONFIG, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    void saveAppConfig(JSONObject config) {
        preferences.edit().putString(KEY_APP_CONFIG, config.toString()).apply();
    }

    /** Keeps the shop's currency code in the app config. */
    public void saveCurrency(String currency) {
        JSONObject config = getAppConfig();
        try {
            config.put("currency", currency);
        } catch (JSONException e) {
            return;
        }
        saveAppConfig(config);
    }

    /**
     * Keeps the currency the shopper chose in the app config (selected_currency) with the country
     * whose prices are in it (selected_country; null for the shop's own currency).
     */
    public void saveSelectedCurrency(String currency, String country) {
        JSONObject config = getAppConfig();
        try {
            config.put("selected_currency", currency);
            config.put("selected_country", country);
        } catch (JSONException e) {
            return;
        }
        saveAppConfig(config);
    }

    /** The country of the chosen currency's prices (the catalogue's @inContext country), or null. */
    public String getSelectedCountry() {
        return getAppConfig().optString("selected_country", null);
    }

    public boolean IsUserLoggedIn() {
        SDKUtility.getInstance(context);
        return SDKUtility.getCustomer() != null;
    }

    /** A detail of the signed-in customer by key: ID, EMAIL, FIRSTNAME, LASTNAME, PHONE ("" when signed out). */
    public String getKeyValuePair(String key) {
        SDKUtility.getInstance(context);
        CustomerModel customer = SDKUtility.getCustomer();
        if (customer == null) {
            return "";
        }
        String value;
        switch (key) {
            case "ID":
                value = customer.id;
                break;
            case "EMAIL":
                value = customer.email;
                break;
            case "FIRSTNAME":
                value = customer.firstName;
                break;
            case "LASTNAME":
                value = customer.lastName;
                break;
            case "PHONE":
                value = customer.phone;
                break;
            default:
                value = null;
        }
        return value == null ? "" : value;
    }

    /** The store's customer-accounts setting: "required", "optional" or "disabled" (null when unknown). */
    public String getCustomerAccountSettings() {
        JSONObject config = getAppConfig();
        return config.has("customer_accounts") ? config.optString("customer_accounts") : null;
    }

    /** The store's domain, without scheme. */
    public String getShop_url() {
        return getAppConfig().optString("shop_url");
    }

    /**
     * Whether a screen lists out-of-stock products; key is e.g. "show_out_of_stock_products_plp"
     * (the screen is the part after the last "_"). Shown unless the config says otherwise.
     */
    public boolean showOutOfStockProducts(String key) {
        JSONObject settings = getAppConfig().optJSONObject("show_out_of_stock_products");
        String screen = key.substring(key.lastIndexOf('_') + 1);
        return settings == null || settings.optBoolean(screen, true);
    }

    /** The menu feature whose feature_id (or else app_feature_id) is the given id, or null. */
    public JSONObject getFeature(String featureId) {
        JSONArray features = getAppConfig().optJSONArray("features");
        if (features == null) {
            return null;
        }
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (featureId.equals(feature.optString("feature_id")) || featureId.equals(feature.optString("app_feature_id"))) {
                return feature;
            }
        }
        return null;
    }

    /** The menu theme's colour (white when the config has none). */
    public int getThemeColor() {
        JSONObject theme = getAppConfig().optJSONObject("menu_theme");
        try {
            return Color.parseColor(theme == null ? "#FFFFFF" : theme.optString("bg_color", "#FFFFFF"));
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }

    /** The variant with this id, or null. */
    public Variant getVariantByVariantId(String variantId, ArrayList<Variant> variants) {
        if (variantId == null || variants == null) {
            return null;
        }
        for (Variant variant : variants) {
            if (variantId.equals(variant.getVariants_Id())) {
                return variant;
            }
        }
        return null;
    }

    /** Forgets the app config loaded from the config backend; the next start loads it again. */
    public void clearEcomData() {
        preferences.edit().clear().apply();
    }
}
