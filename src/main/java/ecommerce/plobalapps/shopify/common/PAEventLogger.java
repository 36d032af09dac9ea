/*
 * Builds each analytics event as a JSON body of event name, app id and a properties object, then
 * posts it to the backend's app/events path on an IO thread, ignoring both answer and error. Each
 * public method only picks the event name and its key/value pairs for send.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Sends the app's analytics events (feature links, banner taps, searches, category views, shares,
 * the notification setting) to the config backend's events endpoint, off the main thread; a failed
 * send is dropped.
 */
public class PAEventLogger {

    private static PAEventLogger instance;

    private final Context context;

    private PAEventLogger(Context context) {
        this.context = context;
    }

    /**
     * Lazily made, with synchronized so that concurrent first calls share one instance; it keeps
     * the application context, so the singleton never holds an Activity.
     */
    public static synchronized PAEventLogger getInstance(Context context) {
        if (instance == null) {
            instance = new PAEventLogger(context.getApplicationContext());
        }
        return instance;
    }

    public void sendFeatureLinkedEvent(Context context, String appFeatureId, String featureName, String sourceScreen) {
        send("feature_linked", "app_feature_id", appFeatureId, "feature_name", featureName, "source_screen", sourceScreen);
    }

    public void sendBannerPromoAnalytics(Context context, String source, BannerModel banner, int position) {
        send("banner_click", "source", source, "banner_id", banner.getBanner_id(), "banner_name", banner.getBanner_name(),
                "position", position);
    }

    public void sendSearchAnalytics(Context context, String keyword) {
        send("search", "keyword", keyword);
    }

    public void sendCategoryAnalytics(Context context, CategoryModel category, String sourceScreen) {
        send("category_view", "category_id", category.getCategory_id(), "category_name", category.getCategory_name(),
                "source_screen", sourceScreen);
    }

    public void logProductShareAnalytics(Context context, ProductModel product, String sourceScreen) {
        send("product_share", "product_id", product.getProduct_id(), "title", product.getTitle(), "source_screen", sourceScreen);
    }

    public void setUsersNotification(Context context, boolean enabled) {
        send("notifications_setting", "enabled", enabled);
    }

    /**
     * properties alternate String key and value, e.g. ("keyword", "shoes") gives
     * {"keyword":"shoes"}; an odd count throws at properties[i + 1]. A null value is stored as
     * JSONObject.NULL, so its key stays in the body.
     */
    private void send(String event, Object... properties) {
        JSONObject body = new JSONObject();
        try {
            body.put("event", event);
            body.put("app_id", GraphClient.appId(context));
            JSONObject props = new JSONObject();
            for (int i = 0; i < properties.length; i += 2) {
                props.put((String) properties[i], properties[i + 1] == null ? JSONObject.NULL : properties[i + 1]);
            }
            body.put("properties", props);
        } catch (JSONException e) {
            return;
        }
        // graphClient() is set only by SDKUtility's constructor, so this call makes sure it exists
        // first.
        SDKUtility.getInstance(context);
        // The empty error handler drops a failed send, so RxJava never reports it as an unhandled
        // error.
        Observable.fromCallable(() -> SDKUtility.graphClient().post(GraphClient.baseUrl(context) + "app/events", body))
                .subscribeOn(Schedulers.io())
                .subscribe(answer -> { }, error -> { });
    }
}
