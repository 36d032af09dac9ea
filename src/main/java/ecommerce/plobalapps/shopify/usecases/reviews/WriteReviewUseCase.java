/*
 * Turns a review into a deferred network call. Nothing is sent until the Observable is subscribed.
 * On subscription the review is serialised with Gson and posted as JSON to the reviews endpoint
 * under the app's base URL. The reply's status flag is then emitted.
 */
package ecommerce.plobalapps.shopify.usecases.reviews;

import android.app.Application;

import com.google.gson.Gson;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.Observable;
import privaza.android.baselib.model.integrations.ReviewWriteModel;

/** Sends a review written in the app to the reviews backend; emits whether it was accepted. */
public class WriteReviewUseCase {

    private final ReviewWriteModel review;
    private final Application application;

    public WriteReviewUseCase(ReviewWriteModel review, Application application, String source) {
        this.review = review;
        this.application = application;
    }

    public Observable<Boolean> execute() {
        return Observable.fromCallable(() -> {
            GraphClient client = new GraphClient(application);
            JSONObject reply = client.post(GraphClient.baseUrl(application) + "app/reviews", new JSONObject(new Gson().toJson(review)));
            // optBoolean gives false when the reply has no status key or one that cannot be read
            // as a boolean, so an unexpected reply counts as not accepted.
            return reply.optBoolean("status");
        });
    }
}
