/*
 * Shows one product's detail screen and sends the chosen variant either to the cart or to buy-now.
 * Option values picked by the user sit in selectedOptions, and findVariantIndex matches them
 * against the product's variants, storing the match in variantIndex and selectedVariantId.
 * addToCart2 then reads those fields, together with the selling-plan and custom-attribute state,
 * to decide whether to open the cart, ask for confirmation, or build a ShoppingCartItem and pass
 * it to onServiceEvent. setupViewPager binds product and selectedVariant straight into the views,
 * so both must be set before it runs.
 */
package quadetra.android.app.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.ViewPager;

import com.chahinem.pageindicator.PageIndicator;
import com.f.b.ae;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.json.JSONObject;

import quadetra.android.app.R;
import quadetra.android.app.utils.AppConfig;
import privaza.android.baselib.helpers.AppSettings;
import privaza.android.baselib.helpers.CartHelper;
import privaza.android.baselib.helpers.ErrorConstants;
import privaza.android.baselib.helpers.ErrorReportTask;
import privaza.android.baselib.helpers.VariantHelper;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    public class BlurTransformation implements ae {
        private RenderScript renderScript;

        @Override
        public Bitmap a(Bitmap bitmap) {
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            RenderScript script = renderScript;
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
            blur.setInput(input);
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            blur.setRadius(25.0F);
            blur.forEach(output);
            // The input allocation was built on blurredBitmap, so copying the output back
            // overwrites the unblurred pixels in place.
            output.copyTo(blurredBitmap);
            input.destroy();
            output.destroy();
            blur.destroy();
            bitmap.recycle();
            return blurredBitmap;
        }

        /**
         * Creates one RenderScript context per transformation instance, and every call to
         * a(Bitmap) reuses it.
         */
        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public String a() {
            return "blur";
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {
        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                WebChromeClient.FileChooserParams params) {
            // cancel any pending chooser before keeping the new callback
            if (filePathCallback != null) {
                // The WebView will not open another chooser until the earlier callback has been
                // answered, so the old one is resolved with null before the new one replaces it.
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            filePathCallback = callback;
            return true;
        }
    }


}
