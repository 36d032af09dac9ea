/*
 * Handles a share tap on the product details screen: the inner listener passes the screen's
 * current product to the share helper with the product-page analytics tag, then logs an event
 * carrying that product's id.
 */
package quadetra.android.app.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import quadetra.android.app.R;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.ReviewWriteModel;

/**
 * Product details screen that also implements the cart-update listener interface; the share
 * listener below reads this screen's product field.
 */
public class ProductDetailsActivity extends quadetra.android.app.activities.BaseActivity implements
        privaza.android.baselib.listeners.OnCartUpdateListener {

    /**
     * Non-static inner class, so each instance belongs to one screen and reads product when
     * clicked, not when the listener is created.
     */
    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The activity serves as the context, and the tag string resource attributes the share
            // to this screen.
            quadetra.android.app.utils.ShareHelper.INSTANCE.share(ProductDetailsActivity.this, product,getString(R.string.tag_analytics_pdp));
            // Runs after the share call, and getProduct_id is called on product directly, so
            // product must be set by then. For id 42 the event is
            // "PDPg-ShareProductClickListener-onClick-id-42".
            quadetra.android.app.utils.AnalyticsLogger.logEvent("PDPg-ShareProductClickListener-onClick-id-"+product.getProduct_id());

        }
    }

}
