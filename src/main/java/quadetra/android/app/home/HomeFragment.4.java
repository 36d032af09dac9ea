/*
 * Routes each message delivered to the fragment's handler to one reply method, chosen by the
 * integer message code and given the whole Message. Codes with no matching case fall through to
 * the base Handler.
 */
package quadetra.android.app.home;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.shopify.buy3.Storefront;

import io.a.h_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONObject;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import quadetra.android.app.R;
import quadetra.android.app.common.AnalyticsLogger;
import quadetra.android.app.common.AppConfig;
import quadetra.android.app.common.CartRepository;
import ecommerce.privaza.shopify.related.RelatedProducts;
import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.callback.OnTaskCompleteListener;

/**
 * MessageHandler is a non-static inner class, so each handler instance belongs to an enclosing
 * HomeFragment and calls that fragment's methods directly.
 */
public class HomeFragment extends BaseFragment2 {


    /**
     * Dispatches replies that arrive through the messenger by their message code.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Every case ends in break, so exactly one method runs per message.
            switch (message.what) {
                case 9:
                    // The Message is passed unchanged, so the called method reads its own fields
                    // from it.
                    handleLayoutProductsResponse(message);
                    break;
                case 10:
                    handleLimespotError(message);
                    break;
                case 55:
                    handleLimespotResponse(message);
                    break;
                case 59:
                    handleProductListResponse(message);
                    break;
                default:
                    // Any other code, for example 0, reaches Handler's own handleMessage, which
                    // does nothing by default.
                    super.handleMessage(message);
            }
        }
    }


}
