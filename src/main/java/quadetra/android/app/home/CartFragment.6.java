/*
 * A cart fragment that takes cart update callbacks and opens a dialog when a cart row is tapped.
 * Its click listener reads a row index from the tapped view's tag, and for a usable index builds a
 * CartDialog tied to this fragment and shows it.
 */
package quadetra.android.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.MainMenuTypeThree;
import quadetra.android.app.MyApplication;
import quadetra.android.app.R;
import quadetra.android.app.activities.GuestLoginActivity;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.activities.OnePageCheckoutActivity;
import quadetra.android.app.data.CartRepository;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.modules.discount.DiscountManager;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.BaseLibHelper;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

public class CartFragment extends BaseFragment2 implements OnCartUpdateListener {
    BaseLibHelper baseLibHelper;

    /**
     * Opens the item dialog for the position stored in the clicked view's tag
     */
    class CartItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // The tag must be an Integer or null, because any other tag type makes this cast throw
            // a ClassCastException.
            Integer i = (Integer) v.getTag();
            // A view with no tag gives null here, and then nothing opens.
            if (i != null) {
                // Negative indexes are skipped, so a tag of -1 opens nothing while a tag of 3
                // opens the dialog for index 3.
                if (i >= 0) {
                    // The qualified creation supplies this fragment as the dialog's enclosing
                    // instance, and the fragment is also passed as an argument.
                    CartDialog integrations = CartFragment.this.new CartDialog(CartFragment.this, i);
                    integrations.show();
                }
            }
        }


    }

}
