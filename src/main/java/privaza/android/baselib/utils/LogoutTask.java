package privaza.android.baselib.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.model.UserBasicInfo;

/**
 * Signs out the signed-in user (the main menu's logout item): the Facebook session, the user's
 * basic details and the shop's customer go, the menu and the open screens redraw for a guest, and
 * the screens listening for "user_update_broadcast" (the main menu's header) are told.
 */
public class LogoutTask {

    private final Context context;
    private final String appId;
    private final String apiKey;

    public LogoutTask(Context context, String appId, String apiKey) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.apiKey = apiKey;
    }

    public void execute() {
        DebugLogger.log("LogoutTask", "logout " + appId);
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        UserBasicInfo.clear();
        SDKUtility.getInstance(context);
        SDKUtility.setCustomer(null);
        CartHelper cartHelper = CartHelper.getInstance(context);
        cartHelper.setMenuRefreshNeeded(true);
        cartHelper.setContentRefreshNeeded(true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("user_update_broadcast"));
    }
}
