/*
 * Shows one product's detail page and lets configured integrations react to it. The current
 * product, selected variant, quantity and custom attributes are shared state read by the
 * integration, hook and analytics methods. evaluateIntegrationActions fills the placeholders in
 * each matching observer's script and runs it inside that integration's web view.
 * runHookIntegrations sends the product's cart data to remote hook endpoints through
 * postIntegration, whose reply can record or clear a checkout behaviour in checkoutHooks. Both
 * integration paths report back through an OnTaskCompleteListener, while the config methods
 * restyle the bottom bar, footer and image indicator from JSON.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import quadetra.android.app.R;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.ShareHelper;
import ecommerce.plobalapps.shopify.data.json.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.network.integration.IntegrationRequest;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.config.AppConfigHolder;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Also acts as an OnCartUpdateListener, so cart changes elsewhere can be routed back to this page.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    /**
     * Routes messages by their what code to the matching handler method. Unknown codes go to
     * Handler's default.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleCartMessage(msg);
                    break;
                case 10:
                    showDescription(msg);
                    break;
                case 16:
                    loadRelatedProducts(msg);
                    break;
                case 31:
                    handleRequestStatus(msg);
                    break;
                case 43:
                    handleCheckoutLogin(msg);
                    break;
                case 50:
                    handleValidateResponse(msg);
                    break;
                case 59:
                    startCheckout(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Shares the current product with the product page's analytics tag and logs its id, so product
     * must be set before a click.
     */
    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            ShareHelper.INSTANCE.share(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }
}
