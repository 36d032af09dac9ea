/*
 * Routes asynchronous results, delivered as Android Message objects, to the fragment's own handle
 * methods through an inner Handler that chooses the method by each message's what code. Each
 * handle method receives the whole Message and reads its fields itself.
 */
package quadetra.android.app.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.shopify.buy3.Storefront;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import ecommerce.plobalapps.shopify.data.limespot.LimespotFetcher;
import io.a.h_2;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.RoundedTransformation;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

public class HomeFragment extends BaseFragment2 {
    /**
     * As a non-static inner class, each MessageHandler holds its HomeFragment, which lets it call
     * the fragment's methods; its implicit constructor calls Handler(), binding it to the creating
     * thread's Looper.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes 59, 55, 9 and 10 each reach exactly one method, and the break after each stops
            // a match falling through to the next case.
            switch (msg.what) {
                case 59:
                    handleLayoutProductsResponse(msg);
                    break;

                case 55:
                    handleProductListResponse(msg);
                    break;

                case 9:
                    handleLimespotResponse(msg);
                    break;

                case 10:
                    handleLimespotError(msg);
                    break;

                // Any other code goes to Handler's own handleMessage, which does nothing, so
                // unrecognised messages are dropped.
                default:
                    super.handleMessage(msg);
            }
        }
    }

    //endregion

}
