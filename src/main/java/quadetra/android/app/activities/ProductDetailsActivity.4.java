/*
 * Loads the product-page configuration, turns it into screen state and integration lists, then
 * either fetches the full product, shows a shop-the-look grid, or shows the product directly.
 * loadProductConfig subscribes to a GetConfigHandler request, and its handleConfig step reads the
 * config model and several shared-preference entries. From these it fills the integration lists
 * and layout flags and builds the metafield identifiers that later product requests carry.
 * showShopTheLookProducts then sends one ProductRequest per mapped handle and builds the grid
 * adapter only after every request has answered, whether it succeeded or failed. The nested
 * classes add a share click handler, a RenderScript bitmap blur, and a WebChromeClient that keeps
 * the WebView's file-chooser callback in the activity's filePathCallback.
 */
package quadetra.android.app.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chahinem.pageindicator.PageIndicator;
import com.f.b.ae;
import com.shopify.buy3.Storefront;

import quadetra.android.app.R;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.ShareHelper;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.operations.callbacks.Callbacks;
import ecommerce.plobalapps.shopify.operations.executors.AppExecutors;
import ecommerce.plobalapps.shopify.operations.products.ProductRequest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;

// This is one section of a much larger activity class. It covers loading the product
// configuration and its integrations, showing the shop-the-look product grid, and the nested
// helpers for blur, file choosing and sharing. Members declared in other sections that this
// section uses:
//   private ValueCallback<Uri[]> filePathCallback
//   private void fetchProduct()
//   public void layoutThumbnails()
//   void applyIndicatorPosition(JSONObject)
//   private void showProduct(boolean, ProductModel)
//   private void showProductFetchError()
//   private void updateShopTheLookPrice(ProductModel)
//   private ArrayList<ProductModel> findProductsByHandle(HashMap<Integer, String>)
//   private class ShopTheLookAdapter
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {
    public static ProductDetailsActivity instance;
    /**
     * Used at the end of handleConfig to resolve a per-product ConfigModel that chooses between
     * the shop-the-look grid and the plain product view.
     */
    private AppConfig productLoader;

    private RecyclerView thumbnailList;
    /**
     * Starts null and must be assigned before loadProductConfig runs, because handleConfig and the
     * shop-the-look requests both call through it.
     */
    private Context context = null;

    int firstPosition = 0;
    int secondPosition = 0;
    /**
     * Passed unchanged as the position argument of every shop-the-look ProductRequest.
     */
    int lastPosition = -1;

    private IntegrationsModel integrationModel;
    private ArrayList<ProductModel> productList;
    private JSONObject iconConfig;
    private LinearLayout ratingLayout;
    private JSONObject integrationsConfig;
    /**
     * Holds config.object2 as received; handleConfig puts promo entries in front of it and adds a
     * subscription entry at its end.
     */
    private ArrayList<IntegrationsModel> integrations2;
    /**
     * Taken as-is from config.object3 when present.
     */
    private ArrayList<IntegrationsModel> integrations3;
    private RelativeLayout indicatorLayout;
    RelativeLayout container;



    private ViewPager imagePager;
    private PageIndicator pageIndicator;
    private DotProgressBar dotProgressBar;
    private JSONObject layoutJson;

    private String selectedOption = "";
    private String selectedVariantId = "";
    private ProductModel product = null;
    private JSONObject metafieldsJson;
    /**
     * Raw JSON kept from the variant_swatch_king_config key, next to the metafield, popup and
     * custom swatch settings read in the same block.
     */
    private JSONObject optionStylesConfig;
    private JSONObject customSwatchConfig;
    private JSONObject confirmationPopup;
    private ShopTheLookAdapter shopTheLookAdapter;
    /**
     * Filled from restricted_action_ids only when that array is non-empty; otherwise it keeps its
     * earlier value, which may be null.
     */
    private ArrayList<String> integrationIds;
    /**
     * Counts shop-the-look answers, successes and failures alike. The grid is built when the count
     * equals the number of requested handles.
     */
    private int loadedProductCount;
    /**
     * Set once a grid load has started, so a later handleConfig run on the same activity shows the
     * product instead of requesting the grid again.
     */
    private boolean shopTheLookLoaded;
    /**
     * Built in handleConfig and handed to each shop-the-look product request through
     * ConfigModel.object1.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

    /**
     * These defaults stay in effect when config.object1 is absent or when parsing stops before
     * these keys are read.
     */
    private boolean shippingChargeEnabled = false, moreSectionEnabled = false, buyNowVisible = true;
    /**
     * Read from the show_video config key.
     */
    private boolean autoSelectPage = false;
    private boolean descriptionVisible = true;
    private boolean descriptionTitleVisible = true;
    /**
     * Holds the theme's image_indicator layout_id; only "image_thumbnails" switches the screen to
     * the thumbnail list.
     */
    private String imageDisplayMode = "";
    private String thumbnailPosition = "";

    /**
     * Reset to zero before each shop-the-look load sends its requests.
     */
    private float totalPrice = 0.0F;

    /**
     * Shares the current product, then logs an analytics event with its id. product must already
     * be set when the click arrives, since both calls read it.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ShareHelper.INSTANCE.shareProduct(ProductDetailsActivity.this, ProductDetailsActivity.this.product, getResources().getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.logEvent("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }




    private void loadProductConfig() {
        // The request is sent with an empty JSON body. Each emitted item is a ConfigModel passed
        // to handleConfig, while completion and errors leave the screen as it is.
        new GetConfigHandler(getApplicationContext(), getResources().getString(R.string.tag_analytics_pdp), new JSONObject()).sendRequest().a(io.a.a.b.a_2.a()).b(io.a.i.a_2.b()).a(new io.a.f.a_2() {
            @Override
            public void onNext(Object object) {
                handleConfig((ConfigModel) object);

            }

            // Order matters here: integrations2 is first replaced by config.object2 and only then
            // extended, and the product-loading step at the end relies on the flags and
            // identifiers set above it.
            public void handleConfig(ConfigModel config) {
                // Collects JSON configs whose metafields the product queries need, in this order:
                // promo api objects, the reviews config, and a related-products metafield entry.
                ArrayList<JSONObject> metafieldConfigs = new ArrayList<>();

                if (config.object2 != null) {
                    integrations2 = (ArrayList<IntegrationsModel>) config.object2;
                }

                // Promo settings are stored under the analytics tag followed by "promo"; an empty
                // value skips the promo step.
                String integraions = sharedPreferences.getString(context.getResources().getString(R.string.tag_analytics_pdp).toString() + "promo", "");

                try {
                    // Rating visibility comes from the ratings object inside the stored PDPreviews
                    // JSON. If that value is missing or cannot be parsed, the JSONException is
                    // caught and the layout keeps its current visibility.
                    JSONObject jsonObject = new JSONObject(new JSONObject(sharedPreferences.getString("PDPreviews", "")).getString("ratings"));
                    if (jsonObject.getBoolean("show")) {
                        ratingLayout.setVisibility(View.VISIBLE);
                    } else {
                        ratingLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(integraions)) {
                    try {
                        JSONObject jsonObject = new JSONObject(integraions);
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                // Only entries with show true become integrations, and each of
                                // them also adds its api object to metafieldConfigs.
                                if (jsonObject1.getBoolean("show")) {
                                    IntegrationsModel integrationsModel = new IntegrationsModel();
                                    integrationsModel.setType("promo");
                                    integrationsModel.setPosition(jsonObject1.getString("position"));
                                    metafieldConfigs.add(jsonObject1.getJSONObject("api"));
                                    integrationsModel.setExtra_details(jsonObject1.toString());
                                    if (integrations2 == null) {
                                        integrations2 = new ArrayList<>();
                                    }
                                    // Each promo goes in at index 0, so promos end up ahead of the
                                    // config integrations in reverse data order: entries A then B
                                    // give [B, A, ...]. A missing field on any entry throws and
                                    // ends the loop, keeping the promos already added.
                                    integrations2.add(0, integrationsModel);

                                }
                            }
                        }
                    } catch (Exception exception) {

                    }
                }

                if (config.object3 != null) {
                    integrations3 = (ArrayList<IntegrationsModel>) config.object3;

                }
                if (config.object4 != null) {
                    // object4 is used only when it is an IntegrationsModel; any other type leaves
                    // integrationModel unchanged.
                    if (config.object4 instanceof IntegrationsModel) {
                        integrationModel = (IntegrationsModel) config.object4;
                    }
                }
                if (config.object1 != null) {
                    try {
                        JSONObject json = (JSONObject) config.object1;
                        // getBoolean throws when a key is absent. Every exception in this block
                        // jumps to the catch at its end, so a missing key here leaves all later
                        // settings in the block at their previous values.
                        shippingChargeEnabled = json.getBoolean(getString(R.string.shipping_charge));
                        moreSectionEnabled = json.getBoolean(getString(R.string.is_more_section));
                        buyNowVisible = json.getBoolean(getString(R.string.show_buy_now));
                        autoSelectPage = json.getBoolean(getString(R.string.show_video));

                        if (json.has("restricted_action_ids")) {
                            String string = json.getString("restricted_action_ids");
                            // restricted_action_ids holds a JSON array encoded as a string, which
                            // is why it is parsed a second time.
                            JSONArray jsonArray = new JSONArray(string);
                            if (jsonArray.length() > 0) {
                                integrationIds = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    integrationIds.add(jsonArray.getString(i));
                                }
                            }
                        }
                        if (json.has("theme")) {
                            String string = json.getString("theme");
                            if (!TextUtils.isEmpty(string)) {
                                // theme is also stored as a string and parsed again. An empty
                                // string skips all theme handling, including the image display
                                // switch below.
                                JSONObject theme = new JSONObject(string);
                                if (!theme.isNull("product_basic_info")) {
                                    layoutJson = theme.getJSONObject("product_basic_info");
                                }
                                if (!theme.isNull("section_header")) {
                                    iconConfig = theme.getJSONObject("section_header");
                                }
                                if (!theme.isNull("image")) {
                                    JSONObject imageConfig = theme.getJSONObject("image");
                                    if (imageConfig != null) {
                                        applyIndicatorPosition(imageConfig);
                                    }
                                }
                                if (theme.has("image_indicator")) {
                                    JSONObject indicatorObj = theme.getJSONObject("image_indicator");
                                    if (indicatorObj.has("layout_id")) {
                                        imageDisplayMode = indicatorObj.getString("layout_id");
                                        // In thumbnail mode the indicator layout is made INVISIBLE
                                        // rather than GONE, so it keeps its space. Any other
                                        // layout_id falls through to the pager with dots, and an
                                        // image_indicator without layout_id changes no visibility
                                        // at all.
                                        if (imageDisplayMode.equalsIgnoreCase("image_thumbnails")) {
                                            thumbnailPosition = indicatorObj.optString("indicator_position", "left");
                                            dotProgressBar.setVisibility(View.GONE);
                                            thumbnailList.setVisibility(View.VISIBLE);
                                            indicatorLayout.setVisibility(View.INVISIBLE);
                                            layoutThumbnails();
                                        } else {
                                            imagePager.setVisibility(View.VISIBLE);
                                            dotProgressBar.setVisibility(View.VISIBLE);
                                            thumbnailList.setVisibility(View.GONE);
                                            indicatorLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    imagePager.setVisibility(View.VISIBLE);
                                    dotProgressBar.setVisibility(View.VISIBLE);
                                    thumbnailList.setVisibility(View.GONE);
                                    indicatorLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // Both description flags keep their default of true unless the description
                        // object sets them.
                        if (json.has(getString(R.string.tag_description))) {
                            JSONObject desc = json.getJSONObject(getString(R.string.tag_description));
                            if (desc.has("show")) {
                                descriptionVisible = desc.getBoolean("show");
                            }
                            if (desc.has("show_title")) {
                                descriptionTitleVisible = desc.getBoolean("show_title");
                            }
                        }

                        String color = sharedPreferences.getString(getString(R.string.pdp_page_indicator_color), "");
                        if (!TextUtils.isEmpty(color)) {
                            try {
                                // Color.parseColor throws IllegalArgumentException for strings it
                                // cannot read, and the catch then leaves the indicator's selected
                                // color unchanged.
                                int realColor = Color.parseColor(color);
                                pageIndicator.setSelectedColor(realColor);
                            } catch (Exception e) {
                            }
                        }
                        if (json.has("variant_image_automator")) {
                            metafieldsJson = json.getJSONObject("variant_image_automator");
                        }

                        if (json.has("confirmation_popup")) {
                            confirmationPopup = json.getJSONObject("confirmation_popup");
                        }
                        if (json.has("variant_swatch_king_config")) {
                            optionStylesConfig = json.getJSONObject("variant_swatch_king_config");
                        }

                        if (json.has("variant_swatch_king")) {
                            JSONObject json1 = json.getJSONObject("variant_swatch_king");
                            // custom_swatch_config must be present whenever variant_swatch_king
                            // is. If it is missing, getJSONObject throws and the rest of this
                            // block, including reviews and metafields, is skipped.
                            customSwatchConfig = json1.getJSONObject("custom_swatch_config");
                        }

                        if (!json.isNull("reviews")) {
                            integrationsConfig = json.getJSONObject("reviews");
                        }
                        // integrationsConfig is checked instead of the JSON, so a reviews config
                        // set by an earlier handleConfig run is still added here.
                        if (integrationsConfig != null)
                            metafieldConfigs.add(integrationsConfig);

                        // Identifiers are built from the whole list collected so far and rebuilt
                        // below if a related-products entry is added.
                        metafieldIdentifiers = ShareHelper.INSTANCE.buildMetafieldIdentifiers(metafieldConfigs);

                        String relatedProducts = getStoredValue("related_products", "");

                        if (!relatedProducts.isEmpty()) {
                            JSONObject relatedProductJson = new JSONObject(relatedProducts);
                            if (relatedProductJson.has("type")) {
                                if (relatedProductJson.getString("type").equalsIgnoreCase("metafields_based")) {
                                    if (relatedProductJson.has("metafields")) {
                                        JSONObject metafields = relatedProductJson.getJSONObject("metafields");
                                        // Builds an object with the metafield namespace and a keys
                                        // array holding one key/type pair, then appends it so the
                                        // identifiers can be rebuilt from a single list.
                                        JSONObject metafiledJson = new JSONObject();
                                        JSONObject metafiledJson1 = new JSONObject();
                                        JSONArray constrainsArray = new JSONArray();
                                        metafiledJson.put("namespace", metafields.getString("namespace"));
                                        metafiledJson1.put("key", metafields.getString("key"));
                                        metafiledJson1.put("type", metafields.getString("type"));
                                        constrainsArray.put(metafiledJson1);
                                        metafiledJson.put("keys", constrainsArray);
                                        metafieldConfigs.add(metafiledJson);
                                        metafieldIdentifiers = ShareHelper.INSTANCE.buildMetafieldIdentifiers(metafieldConfigs);

                                    }
                                }
                            }

                        }

                        if (json.has("metafields")) {
                            if (json.getBoolean("metafields")) {
                                // Identifiers from the metafieldIdentifiers key are appended to
                                // those built above rather than replacing them; that key also
                                // holds a JSON array as a string.
                                if (metafieldIdentifiers == null) {
                                    metafieldIdentifiers = new ArrayList<>();
                                }
                                if (json.has("metafieldIdentifiers")) {
                                    String metafieldIdentifiers1 = json.getString("metafieldIdentifiers");
                                    JSONArray jsonArray = new JSONArray(metafieldIdentifiers1);
                                    ArrayList<JSONObject> jsonValues = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonValues.add(jsonArray.getJSONObject(i));
                                    }

                                    metafieldIdentifiers.addAll(ShareHelper.INSTANCE.buildMetafieldIdentifiers(jsonValues));
                                }

                            }

                        }


                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }


                // Subscription settings come from the analytics tag plus "subscription". The
                // resolved type and enabled flag are set on product and also written to shared
                // preferences under the tag plus "SubscriptionType" and "EnabledSubscription".
                String subscriptionString = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
                if (!TextUtils.isEmpty(subscriptionString)) {
                    try {
                        JSONObject subscriptionObj = new JSONObject(subscriptionString);
                        if (subscriptionObj.has("integration_type")) {
                            // A missing integration_type falls back to "native".
                            product.setSubscriptionType(subscriptionObj.getString("integration_type"));
                            sharedPreferences.edit().putString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", subscriptionObj.getString("integration_type")).apply();
                        } else {
                            product.setSubscriptionType("native");
                            sharedPreferences.edit().putString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native").apply();
                        }
                        // show is used only when present and non-null; otherwise the subscription
                        // is marked disabled.
                        if (subscriptionObj.has("show") && !subscriptionObj.isNull("show")) {
                            product.setSubscriptionEnabled(subscriptionObj.getBoolean("show"));
                            sharedPreferences.edit().putBoolean(getString(R.string.tag_analytics_pdp) + "EnabledSubscription", subscriptionObj.getBoolean("show")).apply();
                        } else {
                            product.setSubscriptionEnabled(false);
                            sharedPreferences.edit().putBoolean(getString(R.string.tag_analytics_pdp) + "EnabledSubscription", false).apply();
                        }
                        IntegrationsModel integrationsModel = new IntegrationsModel();
                        integrationsModel.setType("subscription");
                        // getString throws if position is missing. The catch then skips adding the
                        // subscription integration, although the preferences above have already
                        // been written.
                        integrationsModel.setPosition(subscriptionObj.getString("position"));
                        integrationsModel.setExtra_details(subscriptionString);
                        if (integrations2 == null) {
                            integrations2 = new ArrayList<>();
                        }
                        // Unlike the promos, the subscription entry is added at the end of
                        // integrations2.
                        integrations2.add(integrationsModel);
                    } catch (Exception ex) {
                    }
                } else {
                    // With no subscription setting, the enabled flag is stored as false, and
                    // product is updated only when it is set.
                    if (product != null) {
                        product.setSubscriptionEnabled(false);
                    }
                    sharedPreferences.edit().putBoolean(getString(R.string.tag_analytics_pdp) + "EnabledSubscription", false).apply();
                }

                try {
                    // A product without all details is fetched in full first. Otherwise
                    // resolveConfig decides between the shop-the-look grid and the normal product
                    // view.
                    if (!product.isAllDetailsAvailable()) {
                        fetchProduct();
                    } else {
                        ConfigModel configModel = productLoader.resolveConfig(ProductDetailsActivity.this, product);
                        // The grid starts at most once per activity, and only when the resolved
                        // config has object1 set and a non-empty string in object4.
                        // "shop_the_look" starts it from object2's position-to-handle map, while
                        // "shop_the_look_regular_product" also requires object2 to be non-null.
                        if (!shopTheLookLoaded && configModel.object1 != null && !TextUtils.isEmpty((String) configModel.object4)) {
                            if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                shopTheLookLoaded = true;
                                HashMap<Integer, String> map = (HashMap<Integer, String>) configModel.object2;
                                showShopTheLookProducts(map);

                            } else if (configModel.object4.toString().equalsIgnoreCase("shop_the_look_regular_product") && configModel.object2 != null) {
                                shopTheLookLoaded = true;
                                HashMap<Integer, String> map = (HashMap<Integer, String>) configModel.object2;
                                showShopTheLookProducts(map);
                            }
                        } else {
                            showProduct(true, product);
                        }
                    }
                } catch (Exception exception) {
                    // Any failure in this step goes to ErrorReportTask with the activity's simple
                    // class name, rather than reaching the subscriber.
                    new ErrorReportTask(ProductDetailsActivity.this, exception, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, ProductDetailsActivity.this.getClass().getSimpleName()).execute();

                }


            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    /**
     * Does nothing while the network is unavailable. Otherwise the counter, selected variant and
     * product list are reset before any request is sent, so this load starts from a clean state.
     */
    private void showShopTheLookProducts(HashMap<Integer, String> map) {
        if (networkHelper.isNetworkAvailable()) {
            loadedProductCount = 0;
            selectedVariantId = "";
            productList = new ArrayList<>();
            // Products are requested in the order of their position keys
            Map<Integer, String> sortedMap = new TreeMap<>(map);
            // An empty map shows the product fetch error instead of the grid.
            if (sortedMap.size() > 0) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.action_product_shop_the_look_RelativeLayout);
                layout.setVisibility(View.VISIBLE);
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_shop_the_look);
                // The grid uses four columns.
                recyclerView.setLayoutManager(new PAGridLayoutManager(this, 4));
                recyclerView.setHasFixedSize(true);
                totalPrice = 0.0f;
                // Each request carries the shared metafield identifiers in ConfigModel.object1.
                // Answers are added as they arrive, and the display order comes from
                // findProductsByHandle once all of them are in.
                for (Map.Entry<Integer, String> e : sortedMap.entrySet()) {
                    ConfigModel configModel = new ConfigModel();
                    configModel.object1 = metafieldIdentifiers;
                    new ProductRequest(
                            AppExecutors.getInstance(), SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp))
                            .getProduct(e.getValue(),
                                    configModel,
                                    lastPosition, new Callbacks.ResponseCallback() {
                                        @Override
                                        public void onResponse(Object model) {
                                            handleLoadedProduct((ProductModel) model);
                                        }

                                        public void handleLoadedProduct(ProductModel product) {
                                            // Counts before the check below. With three handles,
                                            // the third answer, success or failure, triggers the
                                            // adapter build.
                                            loadedProductCount++;
                                            productList.add(product);

                                            updateShopTheLookPrice(product);

                                            // map.size() equals the number of requests, because
                                            // each map key becomes one TreeMap entry.
                                            if (loadedProductCount == map.size()) {
                                                ArrayList<ProductModel> list = findProductsByHandle(map);
                                                // productList is replaced by the list from
                                                // findProductsByHandle, which also becomes the
                                                // adapter's data.
                                                productList = list;
                                                shopTheLookAdapter = new ShopTheLookAdapter(list);
                                                recyclerView.setAdapter(shopTheLookAdapter);

                                            }
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            // Failures count too, so one failed handle does not
                                            // keep the grid from appearing; failed products are
                                            // never added to productList.
                                            loadedProductCount++;

                                            if (loadedProductCount == map.size()) {
                                                ArrayList<ProductModel> list = findProductsByHandle(map);
                                                productList = list;
                                                shopTheLookAdapter = new ShopTheLookAdapter(list);
                                                recyclerView.setAdapter(shopTheLookAdapter);
                                            }
                                        }
                                    });
                }
            } else {
                showProductFetchError();
            }

        }
    }


    /**
     * Blurs a bitmap with RenderScript's intrinsic blur and returns a new mutable ARGB_8888 copy.
     * Each instance creates its own RenderScript context in the constructor.
     */
    public class BlurTransformation implements ae {


        /**
         * Retrieve the transformation key
         *
         * @return The transformation key
         */
        @Override
        public String a() {
            // The same constant string is returned for every instance.
            return "blur";
        }

        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap source) {
            // Works on a mutable ARGB_8888 copy, which matches the U8_4 element the blur script is
            // created with.
            Bitmap blurredBitmap = source.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED
            );
            // The output allocation has the same type and size as the input.
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // The input is bound before the blur runs with a fixed radius of 25, the largest
            // radius ScriptIntrinsicBlur accepts.
            script.setInput(input);

            // Set the blur radius
            script.setRadius(25f);

            // Start the ScriptIntrinisicBlur
            script.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);
            // The source bitmap is recycled once its pixels have been copied, so callers must not
            // use it after this returns; only the returned bitmap is valid.
            source.recycle();
            return blurredBitmap;
        }
    }

    /**
     * Stores the WebView's file-chooser callback in the activity's filePathCallback instead of
     * opening a chooser here.
     */
    private class FileChooserChromeClient extends WebChromeClient {
        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Double check that we don't have any existing callbacks
            if (ProductDetailsActivity.this.filePathCallback != null) {
                // Passing null to the pending callback cancels that earlier request, so only one
                // callback is held at a time.
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }
            ProductDetailsActivity.this.filePathCallback = filePathCallback;
            // Returning true tells the WebView that the request is handled, so whatever later uses
            // filePathCallback must give it a result or null.
            return true;
        }
    }
}
