/*
 * Defines a product screen activity that extends BaseActivity and acts as a ScreenCallback. Its
 * inner handler receives Message objects and routes each one by its what code to a matching method
 * of the activity.
 */
package quadetra.android.app.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import privaza.android.baselib.callbacks.ScreenCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

public class ProductActivity extends BaseActivity implements ScreenCallback {

    /**
     * As a non-static inner class, each instance keeps a reference to the enclosing activity and
     * can call its methods directly. It is built without a Looper argument, so it is tied to the
     * Looper of the thread that constructs it.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each case passes the whole Message on, leaving field extraction to the target
            // method. Case order has no effect, since codes are matched exactly.
            switch (msg.what) {
                case 9:
                    handleStatusMessage(msg);
                    break;
                case 10:
                    onProductsResponse(msg);
                    break;
                case 12:
                    onSettingsResponse(msg);
                    break;
                case 59:
                    onFilterResponse(msg);
                    break;
                case 33:
                    onSortResponse(msg);
                    break;
                case 34:
                    onReviewResponse(msg);
                    break;
                default:
                    // Codes outside the six listed go to Handler's default handleMessage, which
                    // does nothing, so those messages are dropped silently.
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
