/*
 * Issues one backend GET for each subscription and binds the whole JSON reply onto
 * DataPassingModel with Gson.
 */
package ecommerce.plobalapps.shopify.requests.reviews;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.Observable;
import privaza.android.baselib.model.integrations.DataPassingModel;

/** One page (from 1) of a product's reviews, with its review count and average score. */
public class ReviewsRequest {

    private final String productId;
    private final int page;
    private final int size;
    private final GraphClient client;

    /**
     * page and size go into the query exactly as given; only the product id is URL-encoded, so
     * "gid/1" is sent as "gid%2F1".
     */
    public ReviewsRequest(String productId, int page, int size, Context context, String source) {
        this.productId = productId;
        this.page = page;
        this.size = size;
        this.client = new GraphClient(context);
    }

    public Observable<DataPassingModel> getObservable() {
        // The JSONObject is turned back into text so Gson can bind its fields. For example,
        // product 42, page 2 and size 5 request app/reviews?product_id=42&page=2&size=5.
        return Observable.fromCallable(() -> new Gson().fromJson(client.get("app/reviews?product_id=" + Uri.encode(productId)
                + "&page=" + page + "&size=" + size).toString(), DataPassingModel.class));
    }
}
