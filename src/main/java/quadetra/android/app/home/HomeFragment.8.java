/*
 * Routes messages posted to a Handler into the home fragment's response methods, picking the
 * method by the message's what code. The handler is an inner class, so each instance is bound to
 * one fragment and calls its methods directly, on the thread whose Looper the handler was created
 * on.
 */
package quadetra.android.app.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.activities.LoginRegisterActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.helper.AnalyticsLogger;
import quadetra.android.app.helper.AppUtility;
import quadetra.android.app.helper.BaseJsBridge;
import quadetra.android.app.helper.DataHelper;
import quadetra.android.app.helper.ShareHelper;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.api.DataSourceApi;
import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.graph.requests.collection.GetCollectionResource;
import ecommerce.plobalapps.shopify.helper.LayoutDataHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

/**
 * Extends BaseFragment2 and nests the handler that passes message results back into this fragment.
 */
public class HomeFragment extends BaseFragment2 {

    /**
     * With no constructor of its own it uses Handler's no-argument constructor, so handleMessage
     * runs on the Looper of the thread that creates it; as a non-static inner class it keeps a
     * reference to its fragment.
     */
    private class MessageHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            // Dispatch looks only at msg.what and passes the whole Message on, so each method
            // reads its own fields; a message with what 55, for example, reaches
            // handleProductListResponse alone.
            switch (msg.what) {
                case 59:
                    handleLayoutProductsResponse(msg);
                    break;
                case 55:
                    handleProductListResponse(msg);
                    break;
                // Codes 9 and 10 split Limespot results into a response path and an error path.
                case 9:
                    handleLimespotResponse(msg);
                    break;
                case 10:
                    handleLimespotError(msg);
                    break;
                // Any other code goes to Handler's own handleMessage, which does nothing by
                // default, so such messages are dropped.
                default:
                    super.handleMessage(msg);
            }
        }

    }
}
