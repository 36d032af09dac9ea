/*
 * An activity that also serves as a RecyclerView click listener, with a nested Handler subclass
 * that takes incoming Message objects and passes each one, chosen by its what code, to a response
 * method of the enclosing activity. Codes outside the handled set go to the base Handler
 * behaviour.
 */
package quadetra.android.app.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.b.AnalyticsLogger;
import quadetra.android.app.b.AppConfig;
import quadetra.android.app.b.ShareHelper;
import quadetra.android.app.home.VariantChooserFragment;

import com.f.b.t;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.b.AppConfigHolder;
import privaza.android.baselib.b.ErrorConstants;
import privaza.android.baselib.b.ErrorReportTask;
import privaza.android.baselib.c.OnTaskCompleteListener;
import privaza.android.baselib.c.RecyclerViewClickListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class ProductActivity extends BaseActivity implements RecyclerViewClickListener {

    /**
     * Being a non-static inner class, it keeps a reference to the enclosing activity, so it can
     * call that activity's instance methods directly. With no explicit constructor, Handler's
     * no-argument constructor binds it to the Looper of the thread that creates it.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Each case ends in break, so exactly one method receives a given message. For
            // example, what equal to 10 reaches only onProductsResponse.
            switch (msg.what) {
                case 9:
                    onAddProductResponse(msg);
                    break;
                case 10:
                    onProductsResponse(msg);
                    break;
                case 12:
                    onSettingsResponse(msg);
                    break;
                case 33:
                    onFilterResponse(msg);
                    break;
                case 34:
                    onSortResponse(msg);
                    break;
                case 59:
                    handleStatusMessage(msg);
                    break;

                // Any unlisted code falls back to Handler.handleMessage, which does nothing by
                // default, so such messages are silently ignored.
                default:
                    super.handleMessage(msg);

            }
        }
    }

}
