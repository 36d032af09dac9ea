package ecommerce.plobalapps.shopify.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection. It reads the application context that the data
 * layer keeps once SDKUtility.getInstance has run; before that it answers true (the request
 * itself then reports a failure).
 */
public final class ConnectivityChecker {

    private static Context context;

    private ConnectivityChecker() {
    }

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static boolean isConnected() {
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
