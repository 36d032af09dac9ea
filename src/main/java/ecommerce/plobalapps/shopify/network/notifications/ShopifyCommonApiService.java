package ecommerce.plobalapps.shopify.network.notifications;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.Observable;
import privaza.android.baselib.NotificationModel;

/** The app backend's common calls: the pull notifications list, one page at a time. */
public class ShopifyCommonApiService {

    private static final int PAGE_SIZE = 10;

    private final Context context;
    private final GraphClient client;

    public ShopifyCommonApiService(Context context, String tag) {
        this.context = context.getApplicationContext();
        this.client = new GraphClient(context);
    }

    /**
     * The notifications after the one with id {@code lastNotificationId}, newest first; an empty
     * or null id gives the first page, an empty list the end.
     */
    public Observable<ArrayList<NotificationModel>> fetchNotifications(String lastNotificationId) {
        return Observable.fromCallable(() -> {
            String path = "app/notifications?app_id=" + Uri.encode(GraphClient.appId(context)) + "&limit=" + PAGE_SIZE
                    + (TextUtils.isEmpty(lastNotificationId) ? "" : "&after=" + Uri.encode(lastNotificationId));
            JSONObject reply = client.get(path);
            ArrayList<NotificationModel> list = new Gson().fromJson(reply.getJSONArray("notifications").toString(),
                    new TypeToken<ArrayList<NotificationModel>>() { }.getType());
            return list;
        });
    }
}
