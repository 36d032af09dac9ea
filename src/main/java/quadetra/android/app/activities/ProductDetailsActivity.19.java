/*
 * Displays a single product and the actions around it: image stickers, buy-now checkout, response
 * sheets, link opening and a strip of related products. applyImageStickers picks the first stored
 * sticker whose conditions match the current product and selectedVariant, then loads, positions
 * and sizes it relative to the image pager. Tapping a related product or a checkout-failure event
 * resets the shared product state and calls fetchProduct. showCheckoutSheet reads orderAttributes
 * and checkoutHooks, so both maps must exist before it runs. BlurTransformation is a Picasso
 * transformation that returns a blurred copy of each bitmap.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import quadetra.android.app.R;
import quadetra.android.app.home.AuthFragment;
import quadetra.android.app.home.CartRepository;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.core.utils.AnalyticsTracker;
import ecommerce.plobalapps.shopify.data.requests.RelatedProductsRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Registered through OnCartUpdateListener, so onProfileUpdated is called with event tags; only the
 * checkout-failure tag causes a reload here.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener{

    /**
     * Shares the current product with the PDP analytics tag and then logs its id; product must be
     * non-null when the view is clicked.
     */
    class ShareClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            ShareHelper.instance.share(ProductDetailsActivity.this,product , getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-"+product.getProduct_id());
        }
    }


}
