/*
 * Shows a product-details screen whose share control passes the current product to a share helper,
 * then logs an analytics event carrying that product's id. The listener is an inner class, so it
 * reads the activity's product at click time.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.BaseJsBridge;
import quadetra.android.app.utils.ShareHelper;
import com.f.b.ae;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.api.converters.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.api.products.queries.ProductByVariantFetcher;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.DebugLogger;

/**
 * Also receives cart updates through OnCartUpdateListener, and supplies the context and tag string
 * used when sharing.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    /**
     * Non-static so it can read the enclosing activity's product and string resources on each
     * click.
     */
    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The activity is the share context, and the tag comes from resources, tying the share
            // to this screen's analytics label.
            ShareHelper.INSTANCE.shareProduct(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            // Logged only after the share call returns; product must be non-null here since its id
            // is read into the event name.
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-"
                    + product.getProduct_id());
        }
    }
}
