package ecommerce.plobalapps.shopify.services;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.Observable;

/**
 * POSTs JSON to a shop script (customer-search, customer-update ...) and emits its JSON answer as
 * text; scripts-host URLs go to the backend (GraphClient.post).
 */
public class ScriptRequest {

    private final GraphClient client;
    private final JSONObject data;
    private final String url;

    public ScriptRequest(Context context, JSONObject data, String url) {
        this.client = new GraphClient(context);
        this.data = data;
        this.url = url;
    }

    public Observable<String> execute() {
        return Observable.fromCallable(() -> client.post(url, data).toString());
    }
}
