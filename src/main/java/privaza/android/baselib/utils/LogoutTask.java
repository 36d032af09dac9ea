package privaza.android.baselib.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import privaza.android.baselib.model.UserBasicInfo;

/**
 * Signs out the user who signed in with Facebook (the main menu's logout item): the Facebook
 * session and the user's basic details go, the menu and the open screens redraw for a guest, and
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
        CartHelper cartHelper = CartHelper.getInstance(context);
        cartHelper.setMenuRefreshNeeded(true);
        cartHelper.setContentRefreshNeeded(true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("user_update_broadcast"));
    }
}
