/*
 * Nothing runs until the Observable is subscribed, and the work then happens on the subscriber's
 * scheduler. A reply missing api_key, session_token or expires_in ends the Observable with an
 * error instead of a Bundle.
 */
package ecommerce.plobalapps.shopify.data.limespot;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.Observable;
import privaza.android.baselib.utils.AppConfigHolder;

/**
 * Opens a LimeSpot session: keeps its API key and token in AppConfigHolder.LimespotConfig and its
 * expiry time under "LIMESPOTEXPIRE_DATE" in the app's preferences, and emits them in a Bundle.
 */
public class LimespotFetcher {

    private final Context context;

    public LimespotFetcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public Observable<Bundle> fetch() {
        return Observable.fromCallable(() -> {
            // The app id is URL-encoded so that it stays a single query value.
            JSONObject reply = new GraphClient(context).get("app/limespot/session?app_id=" + Uri.encode(GraphClient.appId(context)));
            AppConfigHolder.LimespotConfig.apiKey = reply.getString("api_key");
            AppConfigHolder.LimespotConfig.sessionToken = reply.getString("session_token");
            // expires_in counts seconds. For example, 3600 becomes now plus 3,600,000 ms, an
            // absolute epoch-millisecond deadline.
            long expires = System.currentTimeMillis() + reply.getLong("expires_in") * 1000L;
            // This package-named preferences file is separate from Utility's, so clearEcomData
            // leaves the expiry in place.
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putLong("LIMESPOTEXPIRE_DATE", expires).apply();
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("api_key", AppConfigHolder.LimespotConfig.apiKey);
            bundle.putString("session_token", AppConfigHolder.LimespotConfig.sessionToken);
            bundle.putLong("LIMESPOTEXPIRE_DATE", expires);
            return bundle;
        });
    }
}
