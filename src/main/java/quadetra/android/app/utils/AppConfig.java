package quadetra.android.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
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

    /**
     * The shopper has signed in: the menu and the open screens redraw for the signed-in shopper,
     * and the screens listening for "user_update_broadcast" (the main menu) are told.
     */
    public void onLoginCompleted(Activity activity) {
        CartHelper cartHelper = CartHelper.getInstance(activity);
        cartHelper.setMenuRefreshNeeded(true);
        cartHelper.setContentRefreshNeeded(true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("user_update_broadcast"));
    }

    /**
     * Encrypts the customer's data for a Multipass login: AES-128-CBC under aesKey with a random
     * IV; the IV comes first in the result.
     */
    public byte[] encrypt(JSONObject customer, byte[] aesKey) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(customer.toString().getBytes(StandardCharsets.UTF_8));
        byte[] result = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(cipherText, 0, result, iv.length, cipherText.length);
        return result;
    }

    /** The HMAC-SHA256 signature of data under key. */
    public byte[] sign(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    /**
     * What the config backend's calls carry: the app's details (getAppDetails), the signed-in
     * customer's saved details under "customer_details" (preferences "user_new_basic_details",
     * key "CUSTOMERNEWOBJECT") and, when given, address under "address".
     */
    public JSONObject getDefaultRequirements(Context context, privaza.android.baselib.model.AddressModel address) {
        JSONObject requirements = getAppDetails(context);
        try {
            String customer = context.getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE)
                    .getString("CUSTOMERNEWOBJECT", "");
            if (customer != null && !customer.isEmpty()) {
                requirements.put("customer_details", new JSONObject(customer));
            }
            if (address != null) {
                requirements.put("address", new JSONObject(new com.google.gson.Gson().toJson(address)));
            }
        } catch (JSONException e) {
            DebugLogger.log("AppConfig", e.getMessage());
        }
        return requirements;
    }

    /**
     * Lets the shopper pick one of stores by name in a dialog (closable with back when
     * cancelable); the chosen row's position goes to listener.
     */
    public void showStoreDialog(Activity activity, boolean cancelable, java.util.ArrayList<privaza.android.baselib.model.StoreModel> stores,
                                privaza.android.baselib.listeners.RecyclerViewClickListener listener) {
        String[] names = new String[stores.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = stores.get(i).getName();
        }
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setCancelable(cancelable)
                .setItems(names, (dialog, which) -> {
                    android.widget.ListView list = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
                    dialog.dismiss();
                    listener.onClicked(list, which);
                })
                .show();
    }
}
