/*
 * Hosts a product screen as an activity that also acts as an OnCartUpdateListener. Two inner
 * classes work through the outer instance and not through state of their own. A click listener
 * passes the activity's current product to the shared ShareHelper instance and then logs an
 * analytics event. A Handler subclass takes Message objects and routes each one, by its what code,
 * to one method of the activity.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.adapters.ProductAdapter;
import quadetra.android.app.home.ProductRepository;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;

import com.chahinem.pageindicator.PageIndicator;
import com.f.b.ae;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.api.json.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.api.loaders.AnalyticsTracker;
import ecommerce.plobalapps.shopify.api.loaders.products.ShopLookLoader;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.related.RelatedProducts;
import ecommerce.plobalapps.shopify.integrations.web.LinkFetcher;
import ecommerce.plobalapps.shopify.integrations.web.PostFetcher;

import io.a.h_2;
import java.util.ArrayList;
import org.json.JSONObject;

import privaza.android.baselib.callbacks.OnCartUpdateListener;
import privaza.android.baselib.callbacks.OnTaskCompleteListener;
import privaza.android.baselib.common.AppConfigHolder;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    /**
     * As a non-static inner class, the listener reads the activity's product field when the click
     * happens, not when the listener is created.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The product must be set before any click reaches this point, because the next line
            // calls getProduct_id on it. The share is started first and logged second.
            ShareHelper.instance.share(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            // The event name is built by concatenation, so a product id of 42 gives
            // PDPg-ShareProductClickListener-onClick-id-42.
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick" + "-id-" + product.getProduct_id());
        }
    }

    /**
     * No constructor is declared, so the implicit no-argument Handler constructor binds it to the
     * looper of the thread that creates it, and messages run there.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            // Each what code maps to exactly one activity method, which gets the whole Message so
            // it can read its payload. The break after each case stops execution from falling into
            // the next handler.
            switch (message.what) {
                case 9:
                    handleCartMessage(message);
                    break;
                case 10:
                    handleRequestStatus(message);
                    break;
                case 16:
                    handleCheckoutLogin(message);
                    break;
                case 31:
                    startCheckout(message);
                    break;
                case 43:
                    handleValidateResponse(message);
                    break;
                case 50:
                    showDescription(message);
                    break;
                case 59:
                    handleRelatedProductsMessage(message);
                    break;
                default:
                    // Unknown codes go to the base Handler implementation, which does nothing, so
                    // stray messages are dropped.
                    super.handleMessage(message);
            }
        }

    }
}
