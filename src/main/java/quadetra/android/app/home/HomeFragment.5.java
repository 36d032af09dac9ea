/*
 * Dispatches Android Handler messages for HomeFragment by their numeric what code to fragment
 * methods that handle responses and errors, and hands any other code to the base Handler.
 */
package quadetra.android.app.home;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.common.AppConfig;
import quadetra.android.app.common.ShareHelper;
import com.f.b.e_2;
import com.f.b.t;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.ImageResizer;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

public class HomeFragment extends BaseFragment2 {

    /**
     * As a non-static inner class it keeps a reference to its enclosing HomeFragment and calls
     * that instance's methods; built with Handler's implicit no-argument constructor, it runs
     * handleMessage on the Looper of the thread that created it.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Each recognised code passes the whole Message, with its obj and arg fields, to one
            // fragment method; a message with what 59, for example, reaches
            // handleLayoutProductsResponse.
            switch (msg.what) {
                case 9: {
                    handleLimespotResponse(msg);
                    break;
                }

                case 10: {
                    handleLimespotError(msg);
                    break;
                }

                case 55: {
                    handleProductListResponse(msg);
                    break;
                }

                case 59: {
                    handleLayoutProductsResponse(msg);
                    break;
                }

                // Any other code, such as 11, goes to Handler.handleMessage, which does nothing
                // unless a subclass overrides it.
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

}
