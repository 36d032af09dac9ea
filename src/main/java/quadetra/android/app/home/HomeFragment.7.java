/*
 * Declares the home fragment's inner Handler, which takes each delivered Message and routes it by
 * its what code to a response method of the enclosing fragment. Codes it does not match go to the
 * base Handler behaviour.
 */
package quadetra.android.app.home;
import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.activities.BaseActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.helper.ConditionChecker;
import quadetra.android.app.helper.CrashLogger;
import quadetra.android.app.helper.DataHelper;
import quadetra.android.app.helper.ShareHelper;
import quadetra.android.app.vision.barcode.BarcodeCaptureActivity;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.util.AppConfigHolder;
import privaza.android.baselib.util.CacheManager;
import privaza.android.baselib.util.DebugLogger;
import privaza.android.baselib.util.ErrorReportConstants;
import privaza.android.baselib.util.ErrorReportTask;

/**
 * HomeFragment of application.
 */

public class HomeFragment extends BaseFragment2 {

    /**
     * As a non-static inner class, each instance keeps a reference to its HomeFragment, so it can
     * call that fragment's instance methods directly. With the implicit no-argument Handler
     * constructor, it runs on the Looper of the thread that creates it.
     */
    private class MessageHandler extends Handler {

        /**
         * Each method below receives the whole Message, so any payload it carries is read there,
         * not here.
         */
        @Override
        public void handleMessage(Message msg) {

            // Switch on message type to give it the correct request
            switch (msg.what) {

                case 59:
                    handleHomeWishlistResponse(msg);
                    break;

                case 55:
                    handleFeaturedProductResponse(msg);
                    break;
                // Each case ends in break; without it, code 9 would also fall into the wishlist
                // handler under code 10.
                case 9:
                    handleLimespotResponse(msg);
                    break;
                case 10:
                    handleWishlistResponse(msg);

                    break;
                // Handler.handleMessage does nothing by default, so any other code is dropped with
                // no error.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

}
