package ecommerce.plobalapps.shopify.config;

import android.content.Context;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import io.reactivex.Observable;
import privaza.android.baselib.model.ConfigModel;

/**
 * Loads the app config again (after an order is placed, from the cart or from buy now): emits the
 * ConfigModel of GetConfigHandler.APP_CONFIG (object1 = the config JSONObject), kept for Utility.
 */
public class ConfigFetcher {

    private final Context context;

    public ConfigFetcher(Context context, boolean isFromBuyNow) {
        this.context = context.getApplicationContext();
    }

    public Observable<ConfigModel> getConfig() {
        return new GetConfigHandler(context, GetConfigHandler.APP_CONFIG, null).sendRequest();
    }
}
