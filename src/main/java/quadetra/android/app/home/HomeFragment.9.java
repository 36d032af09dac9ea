/*
 * Dispatches messages sent to the home screen's handler, choosing a method of the enclosing
 * fragment by the message's what code and leaving any other code to the base Handler.
 */
package quadetra.android.app.home;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.helpers.AnalyticsLogger;
import quadetra.android.app.helpers.AppConfig;
import quadetra.android.app.helpers.CartRepository;
import quadetra.android.app.helpers.ShareHelper;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import privaza.android.baselib.helpers.AppConfigHolder;
import privaza.android.baselib.helpers.ErrorConstants;
import privaza.android.baselib.helpers.ErrorReportTask;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

public class HomeFragment extends BaseFragment2 {

    /**
     * A non-static inner class, so each instance holds a reference to its HomeFragment and can
     * call that fragment's handle methods directly.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every code maps to exactly one method, which receives the whole Message and reads
            // its own payload; for example, what 59 goes to handleLayoutProductsResponse.
            switch (msg.what) {
                case 9:
                    handleProductListResponse(msg);
                    break;
                case 10:
                    handleLimespotResponse(msg);
                    break;
                case 55:
                    handleLimespotError(msg);
                    break;
                case 59:
                    handleLayoutProductsResponse(msg);
                    break;
                default:
                    // Handler's default handleMessage does nothing, so any unlisted code is
                    // dropped without effect.
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
