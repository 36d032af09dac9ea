/*
 * Loads one product's details in the background, by id or by handle, then chooses a starting
 * variant and fills the screen with its title, options, description, codes, images and reviews.
 * fetchProduct sends the query; its callback either switches to the shop-the-look display or
 * passes the result to showProduct. showProduct picks selectedVariantId and calls initBasicInfo.
 * When metafieldsJson is set, it first waits for the variant images and then calls the
 * one-argument showProduct. The fields carry state across these callbacks: the current product,
 * the chosen variant, per-product option selections and the shop-the-look lists. Nested classes
 * share the product on click, blur bitmaps and keep a web view's pending file-chooser callback.
 */
package quadetra.android.app.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.f.b.ae;
import com.shopify.buy3.Storefront;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;
import ecommerce.plobalapps.shopify.api.callbacks.ApiCallbacks;
import ecommerce.plobalapps.shopify.api.client.ApiClient;
import ecommerce.plobalapps.shopify.api.queries.ProductByHandleQuery;
import ecommerce.plobalapps.shopify.api.queries.ProductByIdQuery;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.images.ProductImagesQuery;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.VariantHelper;

//class definition
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {




    /**
     * Reads product at the moment of the click, so it shares whichever product is loaded at that
     * time.
     */
    class ShareClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ShareHelper.INSTANCE.shareProduct(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick" + "-id-" + product.getProduct_id());
        }
    }
}
