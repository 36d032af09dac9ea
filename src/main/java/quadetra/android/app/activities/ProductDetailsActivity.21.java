/*
 * Shows one product with an image pager and optional thumbnail strip, a row of related-product
 * swatches, and a "shop the look" price total across a list of products. setupRelatedProducts
 * reads the related_products config, turns matching product tags into handles, inflates one swatch
 * per handle and fetches each swatch's first image asynchronously. Tapping a swatch goes to
 * switchProduct, which records the choice in selectedProductHandles, resets the variant and image
 * state and refetches the product. productList, currentIndex, selectedProductHandles, variantByKey
 * and imageAssigned are shared by the swatch callbacks, getSelectedHandle and updateLookTotal, so
 * product and layoutInflater must be set before the swatch row is built.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.f.b.ae;

import ecommerce.plobalapps.shopify.analytics.tracking.AnalyticsTracker;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.services.products.ProductsService;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.ShareHelper;
import io.a.h_2;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ScreenHelper;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

	private class FileChooserChromeClient extends WebChromeClient {

		public FileChooserChromeClient() {
		}

		/**
		 * Returning true tells the WebView that this client handles the chooser; the stored
		 * callback has to be answered later with the picked files or null.
		 */
		@Override
		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
				WebChromeClient.FileChooserParams params) {
			// drop any pending chooser callback before keeping the new one
			if (fileChooserCallback != null) {
				// Passing null tells the WebView the earlier request is cancelled, since every
				// callback needs exactly one answer.
				fileChooserCallback.onReceiveValue(null);
				fileChooserCallback = null;
			}
			fileChooserCallback = callback;
			return true;
		}
	}
}
