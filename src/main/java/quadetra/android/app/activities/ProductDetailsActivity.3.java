/*
 * Shows one product's details screen. When the base service connects, it reads the product, the
 * selected variant and source extras from the launching Intent and starts config loading.
 * loadProduct then fetches full details by handle and, depending on the config from productLoader,
 * either shows the product plainly or routes into the shop-the-look display. onResume and onPause
 * bracket a viewing session: resume clears per-variant added-to-cart flags, refreshes the views
 * and, when tracking is enabled, stamps a start time; pause blanks the description WebView,
 * reports a stay longer than three seconds and resets any video on the current pager page. Nested
 * classes hold WebView file-chooser callbacks and blur bitmaps with RenderScript.
 */
package quadetra.android.app.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import quadetra.android.app.R;
import quadetra.android.app.helpers.AnalyticsLogger;
import quadetra.android.app.helpers.AppConfig;
import quadetra.android.app.view.CustomVideoPlayer;
import com.f.b.ae;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.api.callbacks.Callbacks;
import ecommerce.plobalapps.shopify.api.core.ShopifyStore;
import ecommerce.plobalapps.shopify.api.requests.ProductRequest;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    public static ProductDetailsActivity instance;
    public static boolean isActive = false;

    private Context context = null;
    RelativeLayout container;
    private ViewPager imagePager;
    private LinearLayout contentLayout;
    private TextView priceView;
    private WebView descriptionWebView;
    private RelativeLayout loadingLayout;
    int pageIndex = 0;
    int variantIndex = 0;
    /**
     * Index into the product's image list that onPause and onResume use to find the pager page
     * whose video player gets reset.
     */
    private int currentImageIndex = 0;
    /**
     * Filled from the "ID" extra, but replaced by the "selected_variant" extra when the source
     * page is "fav"; stays empty when neither is present.
     */
    private String selectedVariantId = "";
    private String variantLabel = "";
    private ProductModel product = null;
    private boolean showOutOfStock = true;
    private boolean autoSelectPage = false;
    private TextView cartCountView;
    /**
     * Wall-clock milliseconds taken in onResume when the tracking flag is on; onPause subtracts it
     * to get the time spent on screen.
     */
    private long viewStartTime = 0;
    private String source = "";
    /**
     * When left empty, the time-spent report falls back to the PDP analytics tag as its source
     * page.
     */
    private String sourcePage = "";   //SOURCE PAGE
    private boolean isFromPlpAddToCart = false;
    int lastPosition = -1;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * These four shop-the-look collections are cleared whenever a fetched product has no
     * shop-the-look config, so selections from an earlier product never leak into a plain product
     * view.
     */
    private HashMap<String, HashMap<Variant, String[]>> selectionsByProduct;
    private HashMap<String, Variant> variantByKey;
    private HashMap<String, String> selectedProductHandles;
    private ArrayList<ProductModel> productList;
    private AppConfig productLoader;

    /**
     * Fetches full product details by handle, passing the metafield identifiers through
     * ConfigModel.object1 and lastPosition along with the request; the result arrives later
     * through the callback, not as a return value.
     */
    private void loadProduct(String handle) {
        ConfigModel conf = new ConfigModel();
        conf.object1 = metafieldIdentifiers;
        ProductRequest request = new ProductRequest(ShopifyStore.getInstance(),
                SDKUtility.graphClient(),
                context, getString(R.string.tag_analytics_pdp));

        request.getProductDetails(handle, conf, lastPosition, new Callbacks.ResponseCallback() {
            @Override
            public void onResponse(Object obj) {
                handleProduct((ProductModel) obj);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the screen is still told to show its not-found state with a null
                // product; if even that throws, the exception is sent as an error report instead
                // of crashing.
                try {
                    showProduct(false, null);
                } catch (Exception ex) {
                    new ErrorReportTask(context, ex, AppConfigHolder.currencySettings.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            }

            // Stores the fetched product first so every later step, including onPause and
            // onResume, reads the new one.
            public void handleProduct(ProductModel obj) {
                product = obj;
                try {
                    ConfigModel mod = productLoader.getShopTheLookConfig(ProductDetailsActivity.this, product);
                    // A missing object1 or an empty object4 means no shop-the-look setup, so the
                    // sticky bar and price view are hidden and the plain product is shown.
                    if (mod.object1 == null || TextUtils.isEmpty((String) mod.object4)) {
                        RelativeLayout stickyRelativeLayout = (RelativeLayout) findViewById(R.id.action_product_shop_the_look_RelativeLayout);
                        stickyRelativeLayout.setVisibility(View.GONE);
                        priceView.setVisibility(View.GONE);
                        if (selectionsByProduct != null && selectionsByProduct.size() > 0) {
                            selectionsByProduct.clear();
                        }
                        if (variantByKey != null && variantByKey.size() > 0) {
                            variantByKey.clear();
                        }
                        if (selectedProductHandles != null && selectedProductHandles.size() > 0) {
                            selectedProductHandles.clear();
                        }
                        if (productList != null && productList.size() > 0) {
                            productList.clear();
                        }
                        showProduct(true, product);
                    } else {
                        // object4 picks the mode. "shop_the_look" always passes object2, even when
                        // null, while "shop_the_look_regular_product" does so only when object2 is
                        // non-null; any other value leaves the screen unchanged.
                        if (mod.object4.toString().equalsIgnoreCase("shop_the_look")) {

                            showShopTheLookProducts((HashMap<Integer, String>) mod.object2);

                        } else if (mod.object4.toString().equalsIgnoreCase("shop_the_look_regular_product")) {

                            if (mod.object2 != null) {
                                showShopTheLookProducts((HashMap<Integer, String>) mod.object2);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Cast failures on object2 or object4 also land here and are only printed,
                    // leaving the screen as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lets the description WebView open a file picker by parking the WebView's callback in the
     * activity's filePathCallback field for later delivery.
     */
    private class FileChooserChromeClient extends android.webkit.WebChromeClient {

        public FileChooserChromeClient() {}

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // An older pending request is answered with null before being replaced, so the WebView
            // never waits on two callbacks at once.
            if (ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }

            ProductDetailsActivity.this.filePathCallback = filePathCallback;

            // Returning true tells the WebView the app owns this request and will eventually
            // invoke the callback.
            return true;
        }

    }

    /**
     * Blur transformation for images, built on a RenderScript context created once per instance.
     */
    public class BlurTransformation implements ae {

        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            super();
            renderScript = RenderScript.create(context);
        }

        @Override
        public String a() {
            // Returns the fixed string "blur"; it has the same value for every instance.
            return "blur";
        }

        /**
         * Works on a mutable ARGB_8888 copy. The input allocation shares memory with that copy,
         * the output has the same type, and the result is copied back into the copy.
         */
        @Override
        public Bitmap a(Bitmap bitmap) {
            // Create another bitmap that will hold the results of the filter.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED);

            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);

            // Set the blur radius
            script.setRadius(25f);

            // Start the ScriptIntrinisicBlur
            script.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            // The source bitmap is recycled here, so callers must not touch it afterwards; only
            // the returned copy is valid.
            bitmap.recycle();

            return blurredBitmap;
        }
    }

    private void showProductContent() {
        contentLayout.setVisibility(View.VISIBLE);
        // The out-of-stock setting is read before refreshContent so the refresh already uses the
        // current value.
        showOutOfStock = Utility.getInstance(context)
                .showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_pdp));
        refreshContent();
    }

    // Pager pages are tagged with their position
    public View findPageView(int pageIndex) {
        // Only pages the ViewPager currently holds as children are searched, so a page far from
        // the visible one yields null. A non-numeric tag makes parseInt throw, which is swallowed
        // and also ends in null; for example, a child tagged "3" matches pageIndex 3.
        try {
            for (int i = 0; i < imagePager.getChildCount(); i++) {
                View v = imagePager.getChildAt(i);
                if (v.getTag() != null && pageIndex == Integer.parseInt(v.getTag().toString())) {
                    return v;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            AnalyticsLogger.log("PDPg-onPause");
            // Loading a blank page stops whatever the description WebView was rendering or playing
            // while the screen is paused.
            descriptionWebView.loadUrl("about:blank");

            if (AppConfigHolder.Limespot.enabled) {
                long diff = System.currentTimeMillis() - viewStartTime;
                // Integer division truncates: 4500 ms gives 4 seconds and is reported, while 3999
                // ms gives 3 and is skipped because the check is strictly greater than 3.
                long totalTimeinSeconds = diff / 1000;
                if(totalTimeinSeconds>3) //only if the user has spent more than 3 seconds on PDP we will consider time spent on PDP
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", "LIMESPOT");
                    bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                    bundle.putString("ID", product.getProduct_id());
                    bundle.putString("ItemTimeSpend", String.valueOf(totalTimeinSeconds));

                    if(TextUtils.isEmpty(sourcePage)) {
                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                    }
                    else {
                        bundle.putString("SOURCE PAGE", sourcePage);
                    }

                    if(!TextUtils.isEmpty(source)) {
                        bundle.putString("SOURCE", source);
                    }
                    bundle.putString("ACTIVTY_LOG", "ItemTimeSpend");
                    // The time-spent bundle is handed to the base class's service event handler
                    // under code 59.
                    onServiceEvent(59, bundle);
                }
            }
            // Video and vimeo pages get the same handling; their player is reset so playback does
            // not carry across pause and resume. An index past the list end or a null page lookup
            // throws into the outer catch.
            if (autoSelectPage) {
                ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                if (imageInfoList != null && imageInfoList.size() > 0) {
                    ImageInfo imageInfo = imageInfoList.get(currentImageIndex);
                    if (!TextUtils.isEmpty(imageInfo.getType()) && (imageInfo.getType().equals("video"))) {
                        CustomVideoPlayer customVideoPlayer = findPageView(currentImageIndex).findViewById(R.id.customVideoPlayer);
                        customVideoPlayer.reset();

                    } else if (!TextUtils.isEmpty(imageInfo.getType()) && (imageInfo.getType().equals("vimeo"))) {
                        CustomVideoPlayer customVideoPlayer = findPageView(currentImageIndex).findViewById(R.id.customVideoPlayer);
                        customVideoPlayer.reset();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used when opening the cart, so leaving the screen slides
        // back the other way.
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.log("PDPg-onResume");
        try {
            sendScreenAnalytics();
            if (product != null) {
                ArrayList<Variant> variantList = product.getVariantList();
                // Clears every variant's added-to-cart flag so the button and variant views,
                // refreshed right after in that order, start from a fresh state after returning
                // from elsewhere.
                for (int i = 0; i < variantList.size(); i++) {
                    variantList.get(i).setAddedToCart(false);
                }
                updateAddToCartButton();
                updateVariantViews();
                updatePriceViews();
            }
            if (AppConfigHolder.Limespot.enabled) {
                // Restarts the time-spent clock on every resume, so each pause reports only the
                // most recent visible stretch.
                viewStartTime = System.currentTimeMillis();
            }
            // Runs on every resume, after the cached product has already been redrawn, so the
            // screen reflects any product change made while it was hidden.
            fetchProduct("onresume");
            refreshState();
            if (autoSelectPage) {
                ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                if (imageInfoList != null && imageInfoList.size() > 0) {
                    ImageInfo imageInfo = imageInfoList.get(currentImageIndex);
                    if (!TextUtils.isEmpty(imageInfo.getType()) && (imageInfo.getType().equals("video"))) {
                        CustomVideoPlayer customVideoPlayer = findPageView(currentImageIndex).findViewById(R.id.customVideoPlayer);
                        customVideoPlayer.reset();

                    } else if (!TextUtils.isEmpty(imageInfo.getType()) && (imageInfo.getType().equals("vimeo"))) {
                        CustomVideoPlayer customVideoPlayer = findPageView(currentImageIndex).findViewById(R.id.customVideoPlayer);
                        customVideoPlayer.reset();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendScreenAnalytics() {
        try {
            JSONObject trackAction = new JSONObject();
            String screenName = getString(R.string.tag_analytics_pdp);
            trackAction.put(getString(R.string.tag_analytics_feature_name), screenName);
            trackAction.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroSet = new HashMap<>();
            macroSet.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            analyticsTracker.track(macroSet, trackAction);
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfigHolder.currencySettings.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            if (menu.findItem(R.id.action_cart) != null) {
                MenuItem item = menu.findItem(R.id.action_cart);
                item.setVisible(true);
                View actionView = item.getActionView();
                // The badge view is only bound here, so updateCartBadge does nothing until the
                // options menu has been prepared once.
                cartCountView = actionView.findViewById(R.id.cart_custom_menu_textView);
                updateCartBadge();
                actionView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject details = new JSONObject();
                            details.put("feature_name", analyticsTracker.getFeatureName(getString(R.string.config_shop_cart)));
                            details.put("container_id", "2");
                            // The cart opens inside MainActivityContainer, with the feature
                            // details passed as a JSON string extra.
                            Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                            intent.putExtra("feature_details", details.toString());
                            startActivity(intent);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } catch (Exception e) {
                            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.appId, ErrorConstants.details,
                                    ProductDetailsActivity.this.getClass().getSimpleName()).execute();
                        }
                    }
                });
            }
        }
        return true;
    }

    private void updateCartBadge() {
        if (cartCountView != null) {
            ArrayList<ShoppingCartItem> cartItems = getCartItems();
            // An empty or null cart leaves the badge text as it was rather than clearing it.
            if (cartItems != null && cartItems.size() > 0) {
                cartCountView.setText(String.valueOf(cartItems.size()));
            }
        }
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        try {
            Intent i = getIntent();
            if (i != null) {
                loadingLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color));
                // The product parcel passed under "TAG" may be only partial; full details come
                // later from the fetch.
                product = i.getParcelableExtra("TAG");

                // Each extra is read only when present, so missing ones keep their empty-string or
                // false defaults.
                if(i.hasExtra("ID")){
                    selectedVariantId = i.getStringExtra("ID");
                }
                if(i.hasExtra("TYPE")){
                    source = i.getStringExtra("TYPE");
                }
                if(i.hasExtra("SOURCE PAGE")){
                    sourcePage = i.getStringExtra("SOURCE PAGE");
                }
                if(i.hasExtra("isFromPLPAddToCart")){
                    isFromPlpAddToCart = i.getBooleanExtra("isFromPLPAddToCart", false);
                }
                // For launches from favourites, the "selected_variant" extra wins over any "ID"
                // extra read just above.
                if (sourcePage.equalsIgnoreCase("fav") && i.hasExtra("selected_variant")) {
                    selectedVariantId = i.getStringExtra("selected_variant");
                }
            }
            // Called only after all extras are stored, so config loading sees the final variant
            // and source values.
            loadProductConfig();
            analyticsTracker.registerScreen(getString(R.string.tag_analytics_pdp), this);

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.details, getClass().getSimpleName()).execute();
        }
    }
}
