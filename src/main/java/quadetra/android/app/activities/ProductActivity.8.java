/*
 * Routes replies that arrive as Android Message objects inside the product-list activity. A
 * non-static inner Handler switches on each message's what code and hands the whole Message to one
 * of six response methods of the enclosing ProductActivity. Codes the switch does not list fall
 * through to the base Handler. The activity also holds a sort adapter reference that starts out
 * null.
 */
package quadetra.android.app.activities;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppPreferences;
import quadetra.android.app.utils.ShareHelper;

import com.f.b.t;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

/**
 * Class handles to show list of products with sort option
 */

public class ProductActivity extends BaseActivity implements OnCartUpdateListener {
    /**
     * Starts as null, so any code that reads it must allow for no adapter having been assigned
     * yet.
     */
    SortAdapter sortAdapter = null;

    // Dispatches service replies by message type
    private class IncomingHandler extends Handler {
        /**
         * As an inner class, the handler can call the activity's response methods directly, and it
         * passes the unchanged Message so each method reads its own payload from it.
         */
        @Override
        public void handleMessage(Message message) {
            // Each listed code maps to exactly one method, and every case ends in break so that it
            // never runs the next case's method.
            switch (message.what) {
                case 9:
                    handleCartResponse(message);
                    break;
                case 10:
                    handleProductsResponse(message);
                    break;
                case 12:
                    handleSortResponse(message);
                    break;
                case 59:
                    handleFilterResponse(message);
                    break;
                case 33:
                    handleWishlistAddResponse(message);
                    break;
                case 34:
                    handleWishlistRemoveResponse(message);
                    break;
                default:
                    // Unlisted codes go to Handler's default handleMessage, which does nothing, so
                    // those messages are dropped without any error.
                    super.handleMessage(message);
            }
        }
    }
}
