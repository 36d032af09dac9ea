package quadetra.android.app.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.DebugLogger;

/**
 * The loaded app config as the screens pass it on: the app's details that go with every feature
 * opened and every request to the backends.
 */
public class AppConfig {

    private static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * The app's details: "app_id", "app_key", "name", "myshopify_domain", "platform",
     * "currency", "menu_type" and, when chosen, "language" (its country code). Empty before the
     * config has loaded.
     */
    public JSONObject getAppDetails(Context context) {
        JSONObject details = new JSONObject();
        AppConfigHolder.AppConfig config = AppConfigHolder.appConfig;
        if (config == null) {
            return details;
        }
        try {
            details.put("app_id", config.getApp_id());
            details.put("app_key", config.getApp_key());
            details.put("name", config.getName());
            details.put("myshopify_domain", config.getMyshopify_domain());
            details.put("platform", config.getPlatform());
            details.put("currency", config.getCurrency());
            details.put("menu_type", config.getMenu_type());
            if (config.getSelectedLanguage() != null) {
                details.put("language", config.getSelectedLanguage().getCountry_code());
            }
        } catch (JSONException e) {
            DebugLogger.log("AppConfig", e.getMessage());
        }
        return details;
    }

    public String getAppId() {
        return AppConfigHolder.appConfig == null ? "" : AppConfigHolder.appConfig.getApp_id();
    }

    /** The app's key, with which it signs in to the config backend. */
    public String getAppSecret() {
        return AppConfigHolder.appConfig == null ? "" : AppConfigHolder.appConfig.getApp_key();
    }
}
