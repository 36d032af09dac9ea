/*
 * Builds parts of a product details screen: a RenderScript blur for bitmaps, a WebView chrome
 * client that keeps one pending file chooser callback, a share button handler and a strip of
 * related products. showRelatedProducts reads the "related_products" JSON config to get the crop
 * type, the result limit and, for metafield-based collections, a URL taken from the shown
 * product's metafields. It then requests the related products and adds one round or square
 * thumbnail per result to a flow layout. Tapping a thumbnail replaces the shown product with a
 * model that holds only the tapped id, clears the variant selection, calls fetchProduct and moves
 * the selection marker to that thumbnail. The fields context, layoutInflater, loadingLayout and
 * product must be set before the related products response arrives, because its callbacks read
 * them.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Messenger;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.ShareHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.f.b.ae;

import ecommerce.plobalapps.shopify.actions.product.RelatedProductsAction;
import ecommerce.plobalapps.shopify.base.action.BaseAction;
import ecommerce.plobalapps.shopify.base.executor.RequestExecutor;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shares the product currently shown, which replaces itself when a related product is
            // tapped, so product must be set before a click.
            ShareHelper.INSTANCE.shareProduct(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }
}
