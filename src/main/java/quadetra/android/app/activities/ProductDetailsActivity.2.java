/*
 * Declares an activity that takes cart-update callbacks, with a nested bitmap blur step inside it.
 * The constructor builds one RenderScript context. Each call to the bitmap method copies its
 * input, runs the platform's built-in Gaussian blur over that copy, recycles the source bitmap and
 * returns the blurred copy.
 */
package quadetra.android.app.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.LayoutPositionHelper;
import quadetra.android.app.view.CustomVideoPlayer;

import com.chahinem.pageindicator.PageIndicator;
import com.f.b.ae;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.helpers.AppConfigHolder;
import privaza.android.baselib.helpers.CartHelper;
import privaza.android.baselib.helpers.VariantFinder;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

	// Blurs a bitmap with RenderScript; the key identifies this transformation.
	public class BlurTransformation implements ae {
		/**
		 * Created once per instance in the constructor and reused by every blur call, so each call
		 * only allocates per-bitmap buffers.
		 */
		private RenderScript renderScript;

		@Override
		public Bitmap a(Bitmap bitmap) {
			// The copy must be mutable ARGB_8888 because the blurred pixels are written back into
			// it, and its four 8-bit channels match the U8_4 element used by the script.
			Bitmap blurred = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Allocation input = Allocation.createFromBitmap(renderScript, blurred, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
			// Built from the input's type so the output buffer has the same width, height and
			// element.
			Allocation output = Allocation.createTyped(renderScript, input.getType());
			ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
			blur.setInput(input);
			// 25 is the largest radius this intrinsic accepts, so this gives the strongest blur it
			// can produce.
			blur.setRadius(25.0F);
			blur.forEach(output);
			output.copyTo(blurred);
			// Frees the per-call native buffers and script so repeated blurs don't pile up
			// RenderScript memory.
			input.destroy();
			output.destroy();
			blur.destroy();
			// The caller's bitmap is unusable after this returns; only the returned copy may be
			// drawn.
			bitmap.recycle();
			return blurred;
		}

		public BlurTransformation(Context context) {
			renderScript = RenderScript.create(context);
		}

		@Override
		public String a() {
			// The key is a constant because the radius is fixed, so every instance gives the same
			// output for the same bitmap.
			return "blur";
		}
	}

}
