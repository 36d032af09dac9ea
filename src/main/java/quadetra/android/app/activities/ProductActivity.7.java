/*
 * Routes messages posted to the product screen's handler to one of the activity's response
 * methods, chosen by the message's integer code.
 */
package quadetra.android.app.activities;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;

import privaza.android.baselib.callbacks.ActivityCallback;
import privaza.android.baselib.model.ImageConfigModel;

public class ProductActivity extends BaseActivity implements ActivityCallback {


    /**
     * As a non-static inner class, it calls the enclosing activity's methods directly and holds a
     * reference to that activity.
     */
    private class MessageHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {


            // Each listed code passes the whole message to a single method and returns at once, so
            // one method runs per message.
            switch (msg.what) {
                case 9:
                    onProductsResponse(msg);
                    return;
                case 10:
                    handleStatusMessage(msg);
                    return;
                case 12:
                    onFilterResponse(msg);
                    return;
                case 33:
                    onReviewResponse(msg);
                    return;
                case 34:
                    onSortResponse(msg);
                    return;
                case 59:
                    onSettingsResponse(msg);
                    return;
            }

            // Reached only for codes not listed above, which go to the base Handler's default
            // handling.
            super.handleMessage(msg);
        }
    }




}
