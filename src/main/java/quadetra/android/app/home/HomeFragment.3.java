/*
 * Routes results that arrive as Android Messages to the fragment's handler methods, picking one by
 * the message's what code. The nested Handler has only the implicit constructor, so it binds to
 * the Looper of the thread that creates it, and the fragment methods it calls run on that thread.
 */
package quadetra.android.app.home;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import quadetra.android.app.R;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;

public class HomeFragment extends BaseFragment2 {

    // Dispatches loaded results by message code; unknown codes go to the default handler
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Codes 9, 10, 55 and 59 must match exactly, and the whole Message is passed on
            // unchanged, so each handler method decides which fields to read.
            switch (message.what) {
                case 9: {
                    handleProductListResponse(message);
                    break;
                }
                case 10: {
                    handleLimespotResponse(message);
                    break;
                }
                case 55: {
                    handleLimespotError(message);
                    break;
                }
                case 59: {
                    handleLayoutProductsResponse(message);
                    break;
                }
                default: {
                    // Handler's base implementation does nothing, so a message with any other code
                    // is dropped silently.
                    super.handleMessage(message);
                    break;
                }
            }
        }
    }
}
