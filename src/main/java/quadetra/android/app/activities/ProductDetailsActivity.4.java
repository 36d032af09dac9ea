/*
 * Loads the product-page configuration, turns it into screen state and integration lists, then
 * either fetches the full product, shows a shop-the-look grid, or shows the product directly.
 * loadProductConfig subscribes to a GetConfigHandler request, and its handleConfig step reads the
 * config model and several shared-preference entries. From these it fills the integration lists
 * and layout flags and builds the metafield identifiers that later product requests carry.
 * showShopTheLookProducts then sends one ProductRequest per mapped handle and builds the grid
 * adapter only after every request has answered, whether it succeeded or failed. The nested
 * classes add a share click handler, a RenderScript bitmap blur, and a WebChromeClient that keeps
 * the WebView's file-chooser callback in the activity's filePathCallback.
 */
package quadetra.android.app.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chahinem.pageindicator.PageIndicator;
import com.f.b.ae;
import com.shopify.buy3.Storefront;

import quadetra.android.app.R;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.ShareHelper;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.operations.callbacks.Callbacks;
import ecommerce.plobalapps.shopify.operations.executors.AppExecutors;
import ecommerce.plobalapps.shopify.operations.products.ProductRequest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;

// This is one section of a much larger activity class. It covers loading the product
// configuration and its integrations, showing the shop-the-look product grid, and the nested
// helpers for blur, file choosing and sharing. Members declared in other sections that this
// section uses:
//   private ValueCallback<Uri[]> filePathCallback
//   private void fetchProduct()
//   public void layoutThumbnails()
//   void applyIndicatorPosition(JSONObject)
//   private void showProduct(boolean, ProductModel)
//   private void showProductFetchError()
//   private void updateShopTheLookPrice(ProductModel)
//   private ArrayList<ProductModel> findProductsByHandle(HashMap<Integer, String>)
//   private class ShopTheLookAdapter
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    /**
     * Shares the current product, then logs an analytics event with its id. product must already
     * be set when the click arrives, since both calls read it.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ShareHelper.INSTANCE.shareProduct(ProductDetailsActivity.this, ProductDetailsActivity.this.product, getResources().getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.logEvent("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }
}
