/*
 * Drives a product details screen: it loads reviews, translated product text and LimeSpot
 * integration data, and lets the user pick variant options from a dialog or a bottom sheet.
 * Replies from a bound service arrive as Messages, which IncomingHandler routes by their what code
 * to one handler per code. Reviews, the LimeSpot token and translations come through RxJava
 * observers, and their callbacks update the views. The product, the selectedOptions array and the
 * selected variant are shared state: the option pickers rewrite them before calling renderOptions
 * and refreshVariant. LimeSpot requests share a static token flag in AppConfigHolder and a pending
 * queue, so several callers wait on one token call.
 */
package quadetra.android.app.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.adapters.OptionsAdapter;
import quadetra.android.app.adapters.ReviewAdapter;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.ShareHelper;
import quadetra.android.app.view.CustomVideoPlayer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Transformation;
import ecommerce.plobalapps.shopify.requests.limespot.LimeSpotTokenRequest;
import ecommerce.plobalapps.shopify.requests.reviews.ReviewsRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.config.AppConfigHolder;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.RecyclerViewClickListener;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.DataPassingModel;
import privaza.android.baselib.network.translation.TranslationRequest;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    /**
     * A Picasso Transformation that blurs each loaded bitmap with the RenderScript intrinsic blur
     * at a fixed radius.
     */
    public class BlurTransformation implements Transformation {
        private RenderScript renderScript;

        @Override
        public Bitmap transform(Bitmap source) {
            // The blur writes its result back into this mutable ARGB_8888 copy, which matches the
            // four-byte U8_4 element the script is created with.
            Bitmap blurred = source.copy(Bitmap.Config.ARGB_8888, true);
            Allocation input = Allocation.createFromBitmap(renderScript, blurred, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blur.setInput(input);
            // 25 is the largest radius ScriptIntrinsicBlur accepts, so this is the strongest blur
            // it can apply.
            blur.setRadius(25.0F);
            blur.forEach(output);
            output.copyTo(blurred);
            input.destroy();
            output.destroy();
            blur.destroy();
            // Picasso expects the source to be recycled when a different bitmap is returned, and
            // the copy is what is returned here.
            source.recycle();
            return blurred;
        }

        public BlurTransformation(Context context) {
            // One RenderScript context is created per transformation instance and reused for every
            // transform call.
            renderScript = RenderScript.create(context);
        }

        @Override
        public String key() {
            // Picasso uses this key in its cache key; all instances return the same key, which
            // fits because the radius never changes.
            return "blur";
        }
    }

    /**
     * Shares the current product tagged with the PDP analytics tag, then logs the product id; it
     * assumes product is not null.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ShareHelper.INSTANCE.share(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }

    // Dispatches service replies by message code
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Codes with no case here fall through to Handler's default handling.
            switch (message.what) {
                case 9:
                    handleCode9Message(message);
                    break;
                case 10:
                    handleCode10Message(message);
                    break;
                case 16:
                    handleCode16Message(message);
                    break;
                case 31:
                    handleCode31Message(message);
                    break;
                case 43:
                    handleCode43Message(message);
                    break;
                case 50:
                    handleCode50Message(message);
                    break;
                case 59:
                    // 59 is the code requestLimeSpotIntegration sends with, so it pairs with that
                    // outgoing LimeSpot request.
                    handleIntegrationMessage(message);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

}
