/*
 * Dispatches messages posted to a Handler into the home fragment's response methods, chosen by
 * each Message's what code. The inner handler class holds no state of its own, and any code not
 * listed goes to the base Handler method.
 */
package quadetra.android.app.home;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.utils.CartRepository;
import quadetra.android.app.utils.ImageLoader;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import java.util.ArrayList;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.LayoutModel;

public class HomeFragment extends BaseFragment2 {

    /**
     * Being a non-static inner class, it can call the enclosing fragment's methods directly, and
     * it runs them on the thread of the Looper it is bound to.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each branch passes on the whole Message unchanged.
            switch (msg.what) {
                case 9:
                    handleProductListResponse(msg);
                    break;
                // The break after each call stops, for example, a code 9 message from falling
                // through into the error branch here.
                case 10:
                    handleLimespotError(msg);
                    break;
                case 55:
                    handleLimespotResponse(msg);
                    break;
                case 59:
                    handleLayoutProductsResponse(msg);
                    break;
                // Base Handler.handleMessage does nothing by default, so unlisted codes are
                // silently dropped.
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
