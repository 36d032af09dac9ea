/*
 * Builds the product page's variant-option area and keeps the chosen value of each option in sync
 * with the user's taps. renderOptions reads JSON display, style and integration settings, may
 * narrow the option list by the current selections, and inflates one header-and-values view per
 * option. Values are drawn as styled buttons, image swatches or drop-down fields, or as plain
 * boxes when there is no style config. Every tap rewrites selectedOptions from the tapped option
 * onward and calls renderOptions again, so the whole area is rebuilt, before refreshVariant,
 * refreshThumbnails and applyImageStickers run. Inner classes add a RenderScript blur, a share
 * click handler, a web view client that clears the description progress bar, and a chrome client
 * that keeps one pending file chooser callback.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import quadetra.android.app.R;
import quadetra.android.app.utils.AppLogger;
import quadetra.android.app.utils.AppUtils;
import quadetra.android.app.utils.ProductOptionsHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.f.a.c_2;
import com.bumptech.glide.request.transition.Transition;
import com.codeforvictory.android.superimageview.SuperImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;
import com.f.b.ae;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.utils.AppData;
import privaza.android.baselib.utils.Utility;

/**
 * Listens for cart updates and holds the product, option and style state that renderOptions reads
 * and rewrites on every rebuild.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    /**
     * Shares the current product with the page's analytics tag, then logs its id. The product must
     * already be set when tapped.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppUtils.instance.share(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AppLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }

    }

}
