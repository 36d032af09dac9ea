/*
 * Routes messages sent to the product screen to the activity's response methods, keyed by the
 * integer in each message's what field. A private Handler subclass in ProductActivity does the
 * routing. Each recognised code calls one method of the enclosing activity with the whole Message,
 * and every other code goes to the default Handler behaviour.
 */
package quadetra.android.app.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.interfaces.ServiceRequestSender;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

/**
 * Product listing screen with sort and filter options.
 * Extends {@link BaseActivity}
 */
public class ProductActivity extends BaseActivity implements ServiceRequestSender {

    /**
     * As an inner class, each instance keeps a reference to the enclosing activity, which is how
     * the cases reach its methods. Messages are handled on the thread of the Looper this handler
     * is bound to.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Each case passes the Message on unchanged, so reading its arg fields, obj or data is
            // left to the called method.
            switch (msg.what) {
                case 9:

                    handleStatusMessage(msg);

                    break;

                case 10:

                    onListResponse(msg);

                    break;

                case 12:

                    onConfigResponse(msg);

                    break;
                case 59:

                    onLimespotResponse(msg);

                    break;
                case 33:

                    onProductsResponse(msg);

                    break;

                case 34:
                    onProductSettingsResponse(msg);
                    break;

                // Handler.handleMessage does nothing by default, so messages with unlisted codes
                // are silently dropped.
                default:
                    super.handleMessage(msg);
            }
        }
    }


}
