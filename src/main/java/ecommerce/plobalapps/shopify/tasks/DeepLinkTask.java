package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.Observable;

/**
 * Resolves a shop link (params: path, query, and the customer's data when signed in) with the
 * scripts backend at url; emits its answer: link_type and id of the screen to open, and data
 * (referrals) when there are any.
 */
public class DeepLinkTask {

    private final GraphClient client;
    private final JSONObject params;
    private final String url;

    public DeepLinkTask(Context context, JSONObject params, String url) {
        this.client = new GraphClient(context);
        this.params = params;
        this.url = url;
    }

    public Observable<JSONObject> getObservable() {
        return Observable.fromCallable(() -> client.post(url, params));
    }
}
