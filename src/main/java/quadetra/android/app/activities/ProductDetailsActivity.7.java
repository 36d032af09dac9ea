/*
 * Runs a product detail screen: it resolves the chosen variant, keeps the bottom add-to-cart,
 * buy-now and variant bar in step with stock and settings, runs checkout actions read from a JSON
 * config, and shows wishlist state. refreshVariant looks up selectedVariant from
 * selectedVariantId, then hands control to setButtonOutOfStock and updateCartButtons.
 * handleActions walks actionsJson and either calls proceedToCheckout or sends the cart to a
 * configured URL. On a response it adds the item to the cart and opens the checkout container. All
 * of these read the same product, selectedVariant, quantity, variantIndex and customAttributes
 * fields, so product and the views must be set before any of them runs.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;

import ecommerce.plobalapps.shopify.network.checkout.CheckoutRequest;
import ecommerce.plobalapps.shopify.network.custom.CustomRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.VariantHelper;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    /**
     * Reveals the description WebView only once a page finishes, and hides the description spinner
     * on both success and error.
     */
    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String str) {
            this.host = str;
        }

        /**
         * Returning false lets this WebView load every URL itself rather than handing it to
         * another app.
         */
        @Override // android.webkit.WebViewClient
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            String host = Uri.parse(str).getHost();
            if (TextUtils.equals(host, this.host)) {
            }
            return false;
        }

        /**
         * The WebView is shown here, not when loading starts, so a half-rendered page is never
         * visible.
         */
        @Override // android.webkit.WebViewClient
        public void onPageFinished(WebView webView, String str) {
            super.onPageFinished(webView, str);
            webView.setVisibility(View.VISIBLE);
            descriptionProgressBar.setVisibility(View.GONE);
        }

        /**
         * Only the spinner is hidden on error; the WebView keeps whatever visibility it had.
         */
        @Override // android.webkit.WebViewClient
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            descriptionProgressBar.setVisibility(View.GONE);
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    }
}
