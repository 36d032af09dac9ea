/*
 * Receives asynchronous results as Android messages and routes each one to the matching response
 * method of this fragment. The inner handler reads the integer code in each message's what field
 * and picks one of four methods: cart, wishlist, Limespot or layout products. Codes it does not
 * recognise go to the base Handler.
 */
package quadetra.android.app.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.ProductDetailsAdapter;
import quadetra.android.app.utils.ShareHelper;
import quadetra.android.app.utils.UiHelper;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import privaza.android.baselib.helpers.AppSettings;
import privaza.android.baselib.helpers.ErrorConstants;
import privaza.android.baselib.helpers.ErrorReportTask;
import privaza.android.baselib.helpers.WishlistHelper;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class HomeFragment extends BaseFragment2 {
    private UiHelper uiHelper;


    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it, so
     * handleMessage runs on that thread.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // For example, a message with what equal to 59 reaches only
            // handleLayoutProductsResponse.
            switch (msg.what) {
                case 9: {
                    handleCartResponse(msg);
                }
                // Each break stops fall-through, so a cart message is never also treated as a
                // wishlist message.
                break;
                case 10: {
                    handleWishlistResponse(msg);
                }
                break;
                case 55: {
                    handleLimespotResponse(msg);
                }
                break;
                case 59: {
                    handleLayoutProductsResponse(msg);
                }
                break;

                // The base Handler.handleMessage does nothing, so unmatched codes are dropped.
                default: {
                    super.handleMessage(msg);
                }
            }
        }
    }

}
