/*
 * Product-detail screen that runs a buy-now checkout and serves file-chooser requests from an
 * embedded WebView. Service replies reach MessageHandler, which sends each message kind to its
 * handler. A validate reply decides between a login screen, another service request, or
 * startCheckout. startCheckout then builds or reuses a checkout through CheckoutTask or
 * CreateCheckoutTask and opens the checkout container with openCheckoutWebView. Screens started
 * for a result come back through onActivityResult, which can chain into the next step. The state
 * shared along this path is checkoutUrl, sellingPlanId, selectedVariant and the loading overlay,
 * plus one pending file-chooser callback.
 */
package quadetra.android.app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import quadetra.android.app.MyApplication;
import quadetra.android.app.R;
import quadetra.android.app.helpers.AnalyticsLogger;
import quadetra.android.app.helpers.CheckoutTask;
import quadetra.android.app.home.AuthFragment;
import com.f.b.ae;

import ecommerce.plobalapps.shopify.analytics.events.AnalyticsTracker;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.CreateCheckoutTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.helpers.CartHelper;
import privaza.android.baselib.helpers.ErrorConstants;
import privaza.android.baselib.helpers.ErrorReportTask;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Acts as the cart-update listener. It also owns the single pending WebView file callback that
 * FileChooserChromeClient stores and onActivityResult completes.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener{

    /**
     * Routes each reply by its what code to the matching handler. Codes it does not know go to the
     * base Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {

            switch (message.what) {

                case 9: {
                    handleCheckoutLogin(message);
                    break;
                }

                case 10: {
                    handleRequestStatus(message);
                    break;
                }
                case 16: {

                    handleCartMessage(message);
                    break;
                }

                case 31:{
                    handleValidateResponse(message);
                    break;
                }

                case 43: {
                    handleCheckoutResponse(message);
                    break;
                }
                case 50: {
                    showDescription(message);
                    break;
                }
                case 59: {
                    loadRelatedProducts(message);
                    break;
                }

                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

}
