/*
 * Connects this product activity to a private message handler that maps numeric message codes to
 * response and progress callbacks. Each message runs exactly one callback, chosen by its code, and
 * codes the switch does not list go to the base Handler.
 */
package quadetra.android.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.helpers.AnalyticsLogger;
import quadetra.android.app.helpers.AppConfig;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import privaza.android.baselib.listeners.ResultCallback;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

public class ProductActivity extends BaseActivity implements ResultCallback {

    // Dispatches incoming messages by their "what" code
    private class MessageHandler extends Handler {
        /**
         * The class declares no constructor, so it uses Handler's no-argument one, and messages
         * run on the looper of the thread that creates the handler.
         */
        @Override
        public void handleMessage(Message msg) {
            // The codes are not contiguous: a message with what 12 goes to onProductsResponse,
            // while 11 falls through to the default branch.
            switch (msg.what) {
                case 9:
                    onShowProgress(msg);
                    // Each break keeps one message to one callback; without it, code 9 would also
                    // run the hide-progress branch.
                    break;
                case 10:
                    onHideProgress(msg);
                    break;
                case 12:
                    onProductsResponse(msg);
                    break;
                case 33:
                    onFilterResponse(msg);
                    break;
                case 34:
                    onSortResponse(msg);
                    break;
                case 59:
                    onSettingsResponse(msg);
                    break;
                default:
                    // Any unlisted code goes to Handler's own handleMessage, which by default
                    // ignores it.
                    super.handleMessage(msg);
            }
        }

    }
}
