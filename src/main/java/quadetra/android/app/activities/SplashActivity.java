/*
 * Starts one config request in onCreate. On success, openApp merges the saved language and
 * currency into the config, loads it into AppConfigHolder, copies its settings into shared
 * preferences, and then picks the next screen. On failure the splash stays up showing the
 * check-internet message. The static instance and isAlive flag expose the live splash to other
 * classes and are cleared in onDestroy.
 */
package quadetra.android.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.util.Iterator;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.utils.AppConfigHolder;
import quadetra.android.app.MainMenuTypeSeven;
import quadetra.android.app.MainMenuTypeThree;
import quadetra.android.app.R;

/**
 * The launcher: loads the app config into {@link AppConfigHolder} and opens the main menu of the
 * config's "menu_type" ({@link MainMenuTypeSeven} for "7"), or {@link ForceMaintenanceActivity}
 * with the config's message while the store is in maintenance. The main menu finishes it.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isAlive;
    private static SplashActivity instance;
    private Disposable configRequest;

    public static SplashActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        instance = this;
        isAlive = true;
        configRequest = new GetConfigHandler(this, GetConfigHandler.APP_CONFIG, null).sendRequest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> openApp((JSONObject) model.object1),
                        error -> ((TextView) findViewById(R.id.splash_message_textView)).setText(R.string.check_internet));
    }

    /**
     * The saved choices are merged in before AppConfigHolder.load, so the loaded config already
     * carries them.
     */
    private void openApp(JSONObject config) throws org.json.JSONException {
        // the language chosen on the More page, kept under "multi_language"
        String language = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("multi_language", "");
        // The saved value must parse as a JSON object; an empty string means nothing was chosen,
        // and the fetched value is kept.
        if (!language.isEmpty()) config.put("selected_language", new JSONObject(language));
        // the currency chosen on the More page, kept under tag_selected_currency
        String currency = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(getString(R.string.tag_selected_currency), "");
        if (!currency.isEmpty()) config.put("selected_currency", new JSONObject(currency));
        AppConfigHolder.load(config);
        // The screens read the config's settings from the app's preferences, one entry a key.
        JSONObject settings = config.optJSONObject("settings") != null ? config.optJSONObject("settings") : new JSONObject();
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
        // Each setting's type picks the editor call: booleans stay booleans, whole numbers become
        // ints (e.g. 3.0 is stored as 3), and 2.5, strings and nested values are stored in their
        // string form.
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = settings.opt(key);
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Number && ((Number) value).doubleValue() % 1 == 0) editor.putInt(key, ((Number) value).intValue());
            else editor.putString(key, String.valueOf(value));
        }
        // commit writes synchronously, so the settings are saved before the next screen starts and
        // reads them.
        editor.commit();
        JSONObject maintenance = config.optJSONObject("maintenance");
        Intent intent;
        // Maintenance takes precedence over the menu: the splash finishes itself, and no main menu
        // is opened.
        if (maintenance != null && maintenance.optBoolean("enabled")) {
            intent = new Intent(this, ForceMaintenanceActivity.class);
            intent.putExtra("extra_details", maintenance.optString("message"));
            startActivity(intent);
            finish();
            return;
        }
        // Any menu_type other than "7", including none, opens MainMenuTypeThree.
        intent = new Intent(this, "7".equals(AppConfigHolder.appConfig.getMenu_type()) ? MainMenuTypeSeven.class : MainMenuTypeThree.class);
        // A deep link the splash was opened with is handed on to the main menu.
        if (getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        // Unlike the maintenance path, this path does not finish the splash.
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps a response still in flight from calling openApp after the screen is
        // gone.
        configRequest.dispose();
        isAlive = false;
        instance = null;
    }
}
