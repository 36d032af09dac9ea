/*
 * Shows one product's detail screen. A pager shows the product's media for the selected variant:
 * images, direct or fetched videos and YouTube embeds. A WebView shows the description, and its
 * pages can call back into the activity through a JavaScript bridge. The screen also has a share
 * action, a bitmap blur and a handler that routes message codes to the activity's methods.
 * ImagePagerAdapter reads shared activity state (product, imagesByVariant, selectedVariantId,
 * imageDisplayMode, autoPlay, currentImageIndex), and its constructor and pages touch
 * indicatorLayout, backgroundImage and imagePager, so all of these must be set before the adapter
 * is built. YouTube players collect in youtubePlayers, keyed by page position, and the bridge
 * writes page-supplied values into orderAttributes.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import quadetra.android.app.MyApplication;
import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.BaseJsBridge;
import quadetra.android.app.utils.ShareHelper;
import quadetra.android.app.view.CustomVideoPlayer;
import com.f.b.ae;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.activity.YoutubeFullScreenActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ScaleTransformation;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;

/**
 * Also receives cart updates through OnCartUpdateListener; the nested classes below all reach into
 * this instance's fields instead of keeping their own copies.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    /**
     * Keeps description links on the given host inside the WebView and hands every other URL to
     * the system.
     */
    private class HostWebViewClient extends WebViewClient {
        String host;
        HostWebViewClient(String host){
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Host comparison is exact and case-sensitive through TextUtils.equals; returning
            // false lets the WebView load the URL itself.
            if (TextUtils.equals(Uri.parse(url).getHost(), host)) {
                return false;
            }
            // Links to other hosts go to an ACTION_VIEW intent; if no app can take it the
            // exception is swallowed and nothing opens.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ProductDetailsActivity.this.startActivity(intent);
            } catch (Exception ex) {
            }
            // True is returned even when the external launch failed, so a foreign link never loads
            // inside the WebView.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView is shown only once the page has finished, so a half-rendered description
            // never appears behind the progress bar.
            view.setVisibility(View.VISIBLE);
            descriptionProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This callback can fire for any failed resource, not only the main page, so the
            // progress bar may hide while the page is still loading; the WebView's visibility is
            // left as it was.
            descriptionProgressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Shares the current product and logs its id, so product must be loaded before this listener
     * can fire.
     */
    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ShareHelper.instance.shareProduct(ProductDetailsActivity.this, product,
                    getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }

    // Dispatches service messages to their handlers by message code.
    private class MessageHandler extends Handler {
        /**
         * Created without a Looper argument, so messages are handled on the thread that
         * constructed the handler.
         */
        @Override
        public void handleMessage(Message msg) {
            // Each code goes to exactly one activity method; codes not listed fall through to the
            // default Handler behaviour.
            if (msg.what == 9) {
                handleCartMessage(msg);
            } else if (msg.what == 10) {
                handleRequestStatus(msg);
            } else if (msg.what == 16) {
                handleCheckoutLogin(msg);
            } else if (msg.what == 31) {
                handleValidateResponse(msg);
            } else if (msg.what == 43) {
                startCheckout(msg);
            } else if (msg.what == 50) {
                showDescription(msg);
            } else if (msg.what == 59) {
                loadRelatedProducts(msg);
            } else {
                super.handleMessage(msg);
            }
        }
    }

}
