/*
 * Loads one product's details in the background, by id or by handle, then chooses a starting
 * variant and fills the screen with its title, options, description, codes, images and reviews.
 * fetchProduct sends the query; its callback either switches to the shop-the-look display or
 * passes the result to showProduct. showProduct picks selectedVariantId and calls initBasicInfo.
 * When metafieldsJson is set, it first waits for the variant images and then calls the
 * one-argument showProduct. The fields carry state across these callbacks: the current product,
 * the chosen variant, per-product option selections and the shop-the-look lists. Nested classes
 * share the product on click, blur bitmaps and keep a web view's pending file-chooser callback.
 */
package quadetra.android.app.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.f.b.ae;
import com.shopify.buy3.Storefront;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;
import ecommerce.plobalapps.shopify.api.callbacks.ApiCallbacks;
import ecommerce.plobalapps.shopify.api.client.ApiClient;
import ecommerce.plobalapps.shopify.api.queries.ProductByHandleQuery;
import ecommerce.plobalapps.shopify.api.queries.ProductByIdQuery;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.images.ProductImagesQuery;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.VariantHelper;

//class definition
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    /**
     * Both queries in fetchProduct and the error reports in their failure callbacks receive this
     * context.
     */
    private Context context = null;

    /**
     * showProduct hides this loading indicator however the fetch ends, whether it succeeds or
     * fails.
     */
    private RelativeLayout loadingLayout;

    RelativeLayout rootLayout;

    /**
     * An empty selectedVariantId means no variant is preferred yet. showProduct always replaces an
     * empty value with a real variant id when the product has variants.
     */
    private String selectedVariantId = "", selectedHandle = "";

    /*Declaration of product model object*/
    private ProductModel product = null;

    /**
     * initBasicInfo fills this from product.getOptionList(). Its size sets the length of
     * selectedOptions.
     */
    private ArrayList<ProductOptions> productOptions;
    private Variant selectedVariant = null;
    /**
     * When true, bindDescription gives the description section the transparent background colour.
     */
    private boolean transparentBackground = false;

    /**
     * Supplies the shop-the-look config for a fetched product and loads its reviews into the given
     * views.
     */
    private AppConfig productLoader;
    /**
     * initBasicInfo uses this to turn selectedVariantId into the Variant object stored in
     * selectedVariant.
     */
    private VariantHelper variantFinder;
    public static ProductDetailsActivity instance;

    /**
     * When showOutOfStock is false, showProduct will not start on a variant that tracks quantity
     * and has none left. The last line of every showProduct call sets isSizeChartVisible to true.
     */
    private boolean isSizeChartVisible = false, showOutOfStock = true, hasOptions;

    public static boolean isActive;
    /**
     * findProductsByHandle searches this pool. The handle-path callback clears it when the product
     * has no shop-the-look config to show.
     */
    private ArrayList<ProductModel> productList;
    private HashMap<String,Variant> variantByKey;
    /**
     * Becomes true after the first shop-the-look response. After that, responses skip the
     * shop-the-look check and go to the normal display.
     */
    private boolean shopTheLookLoaded ;

    private boolean descriptionVisible = true;
    private boolean descriptionTitleVisible = true;


    /**
     * When non-null, showProduct runs an image query with this JSON before it displays the
     * product.
     */
    private JSONObject metafieldsJson;
    /**
     * bindTitle reads only the "position" key. The value "center" centres the title and the extra
     * label row.
     */
    private JSONObject layoutJson;
    /**
     * When non-null, showProduct loads reviews into reviewTextView and ratingBar2.
     */
    private JSONObject integrationsConfig;

    private RelativeLayout descriptionLayout;
    private TextView priceView;



    private LinearLayout additionalLabelLayout;


    private RatingBar ratingBar2;
    private TextView reviewTextView;
    /**
     * Keyed by product id, matched without regard to case. Each value maps a variant to the option
     * values picked for it. showProduct takes the id of the first variant found, and initBasicInfo
     * takes the option array of the variant matching selectedVariantId.
     */
    private HashMap<String, HashMap<Variant, String[]>> selectionsByProduct;
    private HashMap<String, String> selectedProductHandles;
    private ArrayList<String> optionNames;
    /**
     * Holds one slot per product option. An empty string marks an option that has no value yet.
     */
    private String[] selectedOptions;
    private int selectedOptionIndex = 0;

    /**
     * Both queries in fetchProduct receive this as object1 of their ConfigModel.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

    private HashMap<String, ArrayList<ImageInfo>> imagesByVariant; // populated in get images query
    /**
     * Set to selectedVariantId once showProduct has finished choosing a variant.
     */
    private String lastVariantId;

    int pageIndex = 0, variantIndex = 0;

    /**
     * Both product queries receive this value unchanged. It starts at -1.
     */
    int lastPosition = -1;

    /**
     * For each non-empty handle in the map's values, this scans productList and adds the first
     * product whose handle matches without regard to case. Handles with no match are skipped. A
     * handle that appears twice is added twice. The result follows HashMap iteration order, not
     * key order. For example, {1:"a", 2:"b"} against a list of [B, A] yields A and B, in whichever
     * order the map gives. Any exception, such as a null productList, is swallowed, and the method
     * returns what it has collected so far.
     */
    private ArrayList<ProductModel> findProductsByHandle(HashMap<Integer, String> metafieldUrlCollection) {
        ArrayList<ProductModel> fetchedShopTheLookProducts = new ArrayList<>();
        try {
            for (Map.Entry<Integer, String> entry : metafieldUrlCollection.entrySet()) {
                String productHandle = entry.getValue();
                if (!TextUtils.isEmpty(productHandle)) {
                    for (int i = 0; i < productList.size(); i++) {
                        if (productHandle.equalsIgnoreCase(productList.get(i).productHandle)) {
                            fetchedShopTheLookProducts.add(productList.get(i));
                            break;
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
        return fetchedShopTheLookProducts;
    }
    /**
     * Adds the first variant's price to the running totalPrice, which is never reset here, so
     * repeated calls add up. For example, products priced 10.0 and 15.5 give 25.5, shown after the
     * shop-the-look label. The label is hidden while the total stays at 0 or below, for instance
     * when none of the products has variants.
     */
    private void updateShopTheLookPrice(ProductModel shopTheLookProduct) {
        if (shopTheLookProduct.getVariantList().size() > 0) {
            Variant firstVariant = shopTheLookProduct.getVariantList().get(0);
            totalPrice += firstVariant.getPrice();
        }
        if (totalPrice > 0) {
            priceView.setText(getString(R.string.shop_the_look) + " - " + PriceFormatter.formatPrice(String.valueOf(totalPrice)));
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.GONE);
        }
    }
    /**
     * Does nothing when no product is set. A non-empty product id takes precedence, so the handle
     * is used only when the id is empty.
     */
    private void fetchProduct() {
        ProductModel productDummy = this.product;
        if (productDummy != null) {

            if (!TextUtils.isEmpty(productDummy.getProduct_id())) { //incoming product contains an id
                ConfigModel configModel2 = new ConfigModel();
                configModel2.object1 = metafieldIdentifiers;
                // The query is tagged with the product-page analytics string and receives
                // lastPosition unchanged.
                ProductByIdQuery getProductIdTask = new ProductByIdQuery(ApiClient.getInstance(), SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp));
                getProductIdTask.getProduct(productDummy.getProduct_id(), configModel2, lastPosition, new ApiCallbacks.ResponseCallback() {

                    @Override
                    public void onResponse(Object object) {
                        // The response is cast straight to ProductModel, so any other type lands
                        // in the caught exception.
                        applyProductResponse((ProductModel) object);
                    }

                    @Override
                    public void onError(Throwable t) {

                        try {
                            // showProduct(false, null) hides the loader and shows the fetch error.
                            // If that call throws, the exception is sent to error reporting
                            // instead.
                            showProduct(false, null);
                        } catch (Exception e) {
                            ErrorReportTask t_a = new ErrorReportTask(context, e, AppConfigHolder.currencySettings.getApp_id(), "", getClass().getSimpleName());
                            t_a.execute();
                        }
                    }

                    public void applyProductResponse(ProductModel actualProduct) {
                        try {
                            // The returned config must have a non-null object1. object4 names the
                            // display type, and object2 maps positions to product handles.
                            ConfigModel configModel1 = productLoader.getShopTheLookConfig(ProductDetailsActivity.this, actualProduct);

                            // Shop-the-look is considered only once per activity. Later responses,
                            // or configs without a type, go straight to showProduct.
                            if (!shopTheLookLoaded && configModel1.object1 != null && !TextUtils.isEmpty((String) configModel1.object4)) {

                                if (configModel1.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                    showShopTheLookProducts((HashMap<Integer, String>) configModel1.object2);
                                    shopTheLookLoaded = true;
                                } else if (configModel1.object4.toString().equalsIgnoreCase("shop_the_look_regular_product") && configModel1.object2 != null) {
                                    showShopTheLookProducts((HashMap<Integer, String>) configModel1.object2);
                                    shopTheLookLoaded = true;
                                }

                            } else {
                                // Any exception in this callback is swallowed, so a failure leaves
                                // the loading state as it was.
                                showProduct(true, actualProduct);
                            }
                        } catch (Exception ex) {
                        }
                    }
                });

            } else {
                ConfigModel configModel1 = new ConfigModel();
                configModel1.object1 = metafieldIdentifiers;

                ProductByHandleQuery getProductTask = new ProductByHandleQuery(ApiClient.getInstance(), SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp));
                getProductTask.getProduct(productDummy.getProductHandle(), configModel1, lastPosition, new ApiCallbacks.ResponseCallback() {

                    @Override
                    public void onResponse(Object object) {
                        applyProductResponse((ProductModel) object);
                    }

                    @Override
                    public void onError(Throwable t) {
                        try {
                            showProduct(false, null);
                        } catch (Exception e) {
                            ErrorReportTask t_a = new ErrorReportTask(context, e, AppConfigHolder.currencySettings.getApp_id(), "", getClass().getSimpleName());
                            t_a.execute();
                        }
                    }

                    public void applyProductResponse(ProductModel actualProduct) {
                        try {
                            ConfigModel configModel1 = productLoader.getShopTheLookConfig(ProductDetailsActivity.this, actualProduct);
                            // On this path the flag is set before the type is checked. A type that
                            // matches neither string therefore still blocks later shop-the-look
                            // attempts.
                            if (!shopTheLookLoaded && configModel1.object1 != null && !TextUtils.isEmpty((String) configModel1.object4)) {
                                shopTheLookLoaded = true;
                                if (configModel1.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                    showShopTheLookProducts((HashMap<Integer, String>) configModel1.object2);
                                } else if (configModel1.object4.toString().equalsIgnoreCase("shop_the_look_regular_product") && configModel1.object2 != null) {
                                    showShopTheLookProducts((HashMap<Integer, String>) configModel1.object2);
                                }

                            } else {
                                ((RelativeLayout) findViewById(R.id.action_product_shop_the_look_RelativeLayout)).setVisibility(View.GONE);
                                // Hiding the price here and clearing the selection maps and
                                // product pool below means the plain product never shows leftover
                                // shop-the-look state.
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

                                // Only this branch gets the cleanup. The id path calls showProduct
                                // without clearing anything.
                                showProduct(true, actualProduct);
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }

        }

    }
    /**
     * When doneFetching is false, this only shows the fetch error. Otherwise it stores the
     * product, picks selectedVariantId, builds the basic info and then displays the product,
     * waiting for images when metafieldsJson is set. Any exception goes to error reporting.
     */
    private void showProduct(boolean doneFetching, ProductModel mProduct) {
        try {
            loadingLayout.setVisibility(View.GONE);
            if (doneFetching) {
                product = mProduct;
                ArrayList<Variant> variants = product.getVariantList();

                try {
                    // Reuses a selection saved for this product. Only the first entry of the inner
                    // HashMap is taken, and which entry comes first is not fixed when there are
                    // several.
                    if (selectionsByProduct != null) {
                        for (Map.Entry<String, HashMap<Variant, String[]>> entry : selectionsByProduct.entrySet()) {
                            if (product.getProduct_id().equalsIgnoreCase(entry.getKey())) {
                                HashMap<Variant, String[]> variantInfo = entry.getValue();
                                for (Map.Entry<Variant, String[]> entry1 : variantInfo.entrySet()) {
                                    selectedVariantId = entry1.getKey().getVariants_Id();
                                    break;
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }


                if (variants != null || variants.size() == 1) {
                    int firstVariantWithStock = 0;

                    // When out-of-stock variants are hidden, a kept id must point to a variant
                    // that does not track quantity.
                    if (!showOutOfStock) {
                        boolean findFirstVariantWithStock = true;
                        if (!TextUtils.isEmpty(selectedVariantId)) {
                            //loop through and if you find a variant which has stock and matches the id we want to show, then skip the search
                            boolean selectedVariantIdBelongsToVariantWithStock = false;
                            l:
                            for (int i = 0; i < variants.size(); i++) {
                                Variant variant = variants.get(i);
                                if (selectedVariantId.equals(variant.getVariants_Id())) {
                                    // A matching variant that does not track quantity is kept. A
                                    // matching one that does track quantity is cleared, leaving
                                    // the stock search below to choose, which may pick it again if
                                    // it is the first one in stock.
                                    if (!variant.isQuantityCheck()) {
                                        findFirstVariantWithStock = false;
                                        selectedVariantIdBelongsToVariantWithStock = true;
                                    } else {
                                        selectedVariantId = "";
                                        selectedVariantIdBelongsToVariantWithStock = true;
                                    }
                                    break l;
                                }
                            }
                            // An id that matches no variant is dropped, so a variant from some
                            // other product is never used.
                            if (!selectedVariantIdBelongsToVariantWithStock) {
                                selectedVariantId = "";
                            }
                        }
                        if (findFirstVariantWithStock) {
                            // set first variant that has stock
                            l:
                            for (firstVariantWithStock = 0; firstVariantWithStock < variants.size(); firstVariantWithStock++) {
                                Variant variant = variants.get(firstVariantWithStock);
                                // A variant is skipped only when it tracks quantity and has fewer
                                // than 1 left. For example, [tracked qty 0, tracked qty 3,
                                // untracked] stops at index 1.
                                if (variant.isQuantityCheck() && variant.getQuantity() < 1) {
                                } else {
                                    break l;
                                }
                            }
                            // none in stock: fall back to the first variant
                            if (firstVariantWithStock == variants.size()) {
                                firstVariantWithStock = 0;
                            }
                        }
                    }
                    // When showOutOfStock is true, firstVariantWithStock stays at 0, so an empty
                    // id falls back to the first variant.
                    if (TextUtils.isEmpty(selectedVariantId)) {
                        selectedVariantId = variants.get(firstVariantWithStock).getVariants_Id();
                    }

                }
                // This last fallback runs whatever path came before, so a product with variants
                // always ends with a non-empty id.
                if (TextUtils.isEmpty(selectedVariantId) && variants != null && variants.size() > 0) {
                    selectedVariantId = variants.get(0).getVariants_Id();
                }
                lastVariantId = selectedVariantId;

                // Runs before the image query so that selectedVariant and the options are ready
                // when the product is drawn.
                initBasicInfo();
                if (metafieldsJson != null) {
                    // Both onNext and onError end in the one-argument showProduct, so the product
                    // still appears when the images fail, just without the image map. onComplete
                    // does nothing.
                    ProductImagesQuery getImages = new ProductImagesQuery(getApplicationContext(), mProduct, metafieldsJson);
                    getImages.fetch()
                            .b(io.a.i.a_2.b())
                            .a(io.a.a.b.a_2.a())
                            .c(new io.a.f.a_2() {
                                @Override
                                public void onNext(Object object) {
                                    onImagesLoaded((HashMap) object);
                                }

                                public void onImagesLoaded(HashMap<String, ArrayList<ImageInfo>> stringArrayListHashMap) {
                                    imagesByVariant = stringArrayListHashMap;
                                    showProduct(mProduct);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    showProduct(mProduct);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } else {
                    showProduct(mProduct);
                }
            } else {
                // The error path leaves product unchanged and only shows the fetch error.
                loadingLayout.setVisibility(View.GONE);
                showProductFetchError();
            }
            // The review views travel as object3 and object4. The text view is tagged with the
            // product id before the reviews are loaded for it.
            if (integrationsConfig != null) {
                ConfigModel configModel = new ConfigModel();
                configModel.object3 = reviewTextView;
                configModel.object4 = ratingBar2;
                reviewTextView.setTag(product.getProduct_id());
                productLoader.loadReviews(getApplicationContext(), product, integrationsConfig, configModel);
            }
        } catch (Exception e) {
            // Reports any failure in this method under the fixed app id and extra-info constants.
            ErrorReportTask task = new ErrorReportTask(this, e, ErrorConstants.APP_ID, ErrorConstants.EXTRA_INFO, getClass().getSimpleName());
            task.execute();
        }
        isSizeChartVisible = true;
    }

    /**
     * A running sum used by updateShopTheLookPrice. It starts at 0, and no shown code resets it.
     */
    private float totalPrice = 0;

    /**
     * Sets the toolbar title from the product title as HTML, or to an empty title when there is
     * none. It then resets the option state, restores any saved options for the chosen variant and
     * resolves selectedVariant. Exceptions are swallowed, so a failure part-way leaves the earlier
     * steps applied.
     */
    private void initBasicInfo() {
        try {
            AnalyticsLogger.log("PDPg-initBasicInfo");

            if (!TextUtils.isEmpty(product.getTitle())) {
                setToolbarTitle(Html.fromHtml(product.getTitle()));
            } else {
                this.setTitle("");
            }
            productOptions = product.getOptionList();
            if (productOptions != null) {
                selectedOptionIndex = 0;
                if (optionNames != null) {
                    optionNames.clear();
                }
                // Creating one empty string per option keeps the indexes in line with
                // productOptions.
                selectedOptions = new String[productOptions.size()];
                Arrays.fill(selectedOptions, "");

            }
            try {
                if (selectionsByProduct != null) {
                    for (Map.Entry<String, HashMap<Variant, String[]>> entry : selectionsByProduct.entrySet()) {
                        if (product.getProduct_id().equalsIgnoreCase(entry.getKey())) {
                            HashMap<Variant, String[]> variantInfo = entry.getValue();
                            for (Map.Entry<Variant, String[]> entry1 : variantInfo.entrySet()) {
                                // Assigns the saved array itself, not a copy, so later writes to
                                // selectedOptions also change the entry in selectionsByProduct.
                                if (selectedVariantId.equalsIgnoreCase(entry1.getKey().getVariants_Id())) {
                                    selectedOptions = entry1.getValue();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // hasOptions is set to true here whether or not the product has any options.
            hasOptions = true;
            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                // The resolved variant is marked as the default selection before the option names
                // are loaded from it.
                selectedVariant = variantFinder.getVariant(product, selectedVariantId);
                selectedVariant.setDefaultSelected(true);
                loadOptionNames();
            }
            
        } catch (Exception e) {
        }
    }

    /**
     * Binds the sections in a fixed order: title, product reload, options, description, codes and
     * stickers. refreshVariant(false) runs last, after everything else is bound.
     */
    private void populateData() {
        AnalyticsLogger.log("PDPg-populateData");

        bindTitle();
        reloadProduct();

        renderOptions();


        bindDescription();
        bindProductCodes();

        applyImageStickers();
        refreshVariant(false);
    }

    /**
     * The code line shows the selected variant's barcode, or the product id when there is no
     * barcode. For example, barcode "123" becomes the product-code label followed by "123". The
     * sold-by line shows the vendor or is hidden, and the supplied-by and tax lines are always
     * hidden.
     */
    private void bindProductCodes() {
        TextView txtProductCode = (TextView) findViewById(R.id.txt_product_code);
        TextView txtProductSoldBy = (TextView) findViewById(R.id.txt_product_sold_by);
        TextView txtProductSuppliedBy = (TextView) findViewById(R.id.txt_supplied_by);
        TextView txtProductTax = (TextView) findViewById(R.id.txt_tax);
        TextView txtPhoneNumber = findViewById(R.id.txt_phone_number);
        applyFooterConfig((RelativeLayout) findViewById(R.id.product_details_more_header_relativeLayout), (ImageView) findViewById(R.id.img_more_info));
        if (selectedVariant != null && !TextUtils.isEmpty(selectedVariant.getBarcode())) {
            txtProductCode.setText(String.format("%s %s", getString(R.string.product_code), selectedVariant.getBarcode()));
        } else {
            txtProductCode.setText(String.format("%s %s", getString(R.string.product_code), product.getProduct_id()));
        }
        if (!TextUtils.isEmpty(product.getVendor())) {
            txtProductSoldBy.setText(String.format("%s %s", getString(R.string.product_sold_by), product.getVendor()));
        } else {
            txtProductSoldBy.setVisibility(View.GONE);
        }
        txtProductSuppliedBy.setVisibility(View.GONE);
        txtProductTax.setVisibility(View.GONE);


    }

    /**
     * When the description is shown, the section is made visible and its header is styled only if
     * the title is visible. The product is then passed under the "product" key to onServiceEvent
     * with event code 50. When hidden, the divider line is hidden as well.
     */
    private void bindDescription() {
        if (descriptionVisible) {
            descriptionLayout.setVisibility(View.VISIBLE);
            if (transparentBackground) {
                descriptionLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            }
            TextView txtDescription = (TextView) findViewById(R.id.txt_description);
            ImageView imgToggleDescription = (ImageView) findViewById(R.id.img_description);


            if (!descriptionTitleVisible) {
                txtDescription.setVisibility(View.GONE);
                imgToggleDescription.setVisibility(View.GONE);
            } else {
                applyFooterConfig((RelativeLayout) findViewById(R.id.product_description_header_relativeLayout), imgToggleDescription);
            }


            Bundle args = new Bundle();
            args.putParcelable("product", product);
            onServiceEvent(50, args);
        } else {
            findViewById(R.id.line_description).setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The translated title is used only when language settings are enabled, the language call has
     * been made for this product and the translated title is non-empty. Any "position" value other
     * than "center" leaves the layout as it is, and JSON errors are ignored.
     */
    private void bindTitle() {
        TextView txtTitle = (TextView) findViewById(R.id.txt_product_title);
        String title = product.getTitle();
        if (AppConfigHolder.LanguageSettings.enabled && product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_title)) {
            title = product.product_selected_lang_title;
        }
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(Html.fromHtml(title));
        } else {
            txtTitle.setText("");
        }

        if (layoutJson != null && layoutJson.has("position")) {
            try {
                String position = layoutJson.getString("position");
                if (position.equals("center")) {
                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
                    // Removes the start alignment before adding the centring rule, so the rules do
                    // not pull the view two ways at once.
                    lp1.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    txtTitle.setLayoutParams(lp1);
                    txtTitle.setGravity(Gravity.CENTER_HORIZONTAL);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) additionalLabelLayout.getLayoutParams();
                    params.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    additionalLabelLayout.setLayoutParams(params);
                    additionalLabelLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                }
            } catch (Exception e) {
            }
        }

    }




    /**
     * Reads product at the moment of the click, so it shares whichever product is loaded at that
     * time.
     */
    class ShareClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ShareHelper.INSTANCE.shareProduct(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick" + "-id-" + product.getProduct_id());
        }
    }

    /**
     * Creates one RenderScript context per instance. a() returns the constant "blur". a(Bitmap)
     * returns a blurred copy and recycles the bitmap it was given, so callers must not use the
     * input afterwards.
     */
    public class BlurTransformation implements ae {


        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }



        @Override
        public String a() {
            return "blur";
        }

        @Override
        public Bitmap a(Bitmap bitmap) {
            // Blurs a mutable ARGB_8888 copy, because the incoming bitmap may not be writable. The
            // result is written back into that copy.
            Bitmap outBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // 25 is the largest radius that ScriptIntrinsicBlur accepts.
            final int radius = 25;
            // Allocate memory for Renderscript
            Allocation input = Allocation.createFromBitmap(renderScript, outBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            // The output allocation has the same type as the input, so copyTo can write its pixels
            // back into outBitmap.
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);
            // Set the blur radius
            script.setRadius(radius);
            // Start the ScriptIntrinsicBlur
            script.forEach(output);
            output.copyTo(outBitmap);
            // Recycling the source is safe only because every pixel now lives in outBitmap.
            bitmap.recycle();
            return outBitmap;

        }


    }


    /**
     * Keeps only one pending file-chooser request. An older callback is completed with null before
     * the new one is stored in the activity's filePathCallback field. Returning true tells the
     * WebView that the app will deliver the result itself.
     */
    private class FileChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }

            ProductDetailsActivity.this.filePathCallback = filePathCallback;
            return true;
        }

        public FileChooserChromeClient() {
        }
    }
}
