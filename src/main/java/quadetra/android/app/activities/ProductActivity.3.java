/*
 * Declares the product screen activity, whose inner handler receives asynchronous service replies
 * as Android Messages and routes each one to a result callback chosen by its what code. The
 * handler has no explicit constructor, so it binds to the Looper of the thread that creates it,
 * and every callback it reaches runs on that thread rather than on the sending thread.
 */
package quadetra.android.app.activities;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;

import com.f.b.e_2;
import com.f.b.t;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.core.utils.ConnectivityChecker;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.error.ErrorConstants;
import privaza.android.baselib.error.ErrorReportTask;
import privaza.android.baselib.listeners.RecyclerViewClickListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

public class ProductActivity extends BaseActivity implements RecyclerViewClickListener {

    /**
     * Dispatches service responses to their handlers by message code
     */
    private class ResponseHandler extends Handler {

        /**
         * Each message runs exactly one branch, and that branch makes a single callback call
         * before returning.
         */
        @Override
        public void handleMessage(Message message) {
            // Codes are matched exactly. Values that fall between the listed ones, such as 11 or
            // 13 through 32, have no case and go to the default branch.
            switch (message.what) {
                case 9:
                    onRequestResponse(message);
                    break;
                case 10:
                    onReviewResponse(message);
                    break;
                case 12:
                    onSortResponse(message);
                    break;
                case 33:
                    onFilterResponse(message);
                    break;
                case 34:
                    onSettingsResponse(message);
                    break;
                case 59:
                    onProductsResponse(message);
                    break;
                // Any unlisted code reaches Handler's base implementation, which does nothing with
                // it, so an unexpected reply is ignored without throwing.
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }


}
