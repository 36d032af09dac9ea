package quadetra.android.app;

import android.app.Activity;
import android.app.Application;

import io.intercom.android.sdk.Intercom;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import privaza.android.baselib.utils.AppConfigHolder;

/**
 * The app's Application: one per process, reached from anywhere through getInstance().
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Intercom.initialize(this, getString(R.string.intercom_api_key), getString(R.string.intercom_app_id));
    }

    /**
     * Signs the shopper in outside the app's own login screen when the config asks for it: with
     * "is_myaccount_webview" the shop's account login page opens in the browser. Returns true when
     * it did so, false when the caller is to open the app's login screen.
     */
    public boolean handleLogin(Activity activity) {
        AppConfigHolder.AppConfig config = AppConfigHolder.appConfig;
        if (config == null || !config.is_myaccount_webview() || TextUtils.isEmpty(config.getMyshopify_domain())) {
            return false;
        }
        Uri loginPage = Uri.parse("https://" + config.getMyshopify_domain() + "/account/login");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, loginPage));
        return true;
    }
}
