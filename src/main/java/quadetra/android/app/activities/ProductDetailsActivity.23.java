package quadetra.android.app.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.BaseJsBridge;
import quadetra.android.app.utils.ShareHelper;
import com.f.b.ae;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.api.converters.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.api.products.queries.ProductByVariantFetcher;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.DebugLogger;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    int pageIndex = 0, variantIndex = 0;
    int lastPosition =-1;
    private ViewPager imagePager;
    private String productHandle = "";
    private ProductModel product = null;
    private Variant selectedVariant = null;
    private int quantity =1;

    private TextView addToCartButton,
            addToCartButton2;

    private TextView
            bottomBuyNowButton;


    private RelativeLayout addToCartButton3;
    public static boolean isActive;
    public static ProductDetailsActivity instance;
    private ArrayList<IntegrationsModel> integrations3;
    private HashMap<String, String> validationErrors;
    private RelativeLayout bottomBarLayout;
    private RelativeLayout bottomBuyNowLayout;
    private JSONObject buttonConfig, actionsJson, productJson;
    boolean isLoaded;
    private boolean hasQuantityInput;
    private String addToCartLabel = "";
    private boolean buyNowVisible = true;
    private LinkedHashMap<String, String> customAttributes;
    private boolean isAddToCartVisible = true;
    private HashMap<String, String> checkoutHooks;

    RelativeLayout container;

    public class BlurTransformation implements ae {
        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            super();
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap src) {
            Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
            Allocation input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            float radius = 25f;
            script.setRadius(radius);
            script.setInput(input);

            script.forEach(output);
            output.copyTo(bitmap);
            src.recycle();

            return bitmap;
        }

        @Override
        public String a() {
            return "blur";
        }
    }

    public class ProductDetailsContextHolder extends BaseJsBridge {
        private Context context;

        @JavascriptInterface
        public void setQuantity(final String quantity3)
                throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                final JSONObject dataJson = new JSONObject(quantity3);
                if (dataJson.has("quantity")) {
                    String quant = dataJson.getString("quantity");
                    if (!TextUtils.isEmpty(quant)) {
                        quantity = Integer.parseInt(quant);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (hasQuantityInput) {
                                        EditText quant2 = (EditText) ProductDetailsActivity.this
                                                .findViewById(R.id.product_item_addtocart_total_quantity);
                                        quant2.setText(quant);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                    }
                }
            } catch (Exception e) {
            }

        }


        @JavascriptInterface
        public void getData(String data)
                throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject json = new JSONObject(data);
                if (!json.isNull("type")) {
                    String type = json.getString("type");
                    if (type.equals("init")) {
                        if (integrations3 != null && integrations3.size() > 0) {
                            // Only the first "quantity_limit" integration is initialised
                            for (int i=0;i < integrations3.size(); i++) {
                                IntegrationsModel integrationsModel = integrations3.get(i);
                                if (!TextUtils.isEmpty(integrationsModel.getIntegration_id()) && integrationsModel.getIntegration_id().equals("quantity_limit")) {
                                    JSONObject appJson = AppConfig.getInstance().buildRequestJson(getApplicationContext(), (AddressModel) null);
                                    JSONObject jsonData = new JSONObject();
                                    ProductJsonBuilder jsonBuilder = ProductJsonBuilder.getInstance(getApplicationContext());
                                    JSONObject pdpJson = jsonBuilder.toJson(product);
                                    if (selectedVariant != null) {
                                        pdpJson.put("selected_variant_id", selectedVariant.getVariants_Id());
                                    }
                                    try {
                                        appJson.put("x-plobal-shop-url", AppConfigHolder.currencySettings.getMyshopify_domain());
                                        appJson.put("screen", "pdp");
                                        appJson.put("event", "onload");
                                        appJson.put("pdp", pdpJson);
                                        if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                            appJson.put("element_id", integrationsModel.getIntegration_id());
                                        }
                                        jsonData.put("json_data", appJson);
                                    } catch (Exception e) {

                                    }

                                    if (! json.isNull("callback")) {
                                        String callback = json.getString("callback");
                                        if (isFunctionName(callback) && integrationsModel.getDetailsObject() != null && integrationsModel.getDetailsObject() instanceof View) {
                                            WebView webView = ((View) integrationsModel.getDetailsObject()).findViewById(R.id.webview_1_webview);
                                            webView.evaluateJavascript(callback + "(" + type + "," + jsonData.toString() + ")", new ValueCallback() {
                                                @Override
                                                public void onReceiveValue(Object data) {
                                                    handleResult((String) data);
                                                }

                                                public void handleResult(String value) {
                                                    if (!TextUtils.isEmpty(value)) {
                                                        value.length();
                                                    }
                                                }
                                            });
                                            break;
                                        }
                                    }
                                    break;
                                }

                            }
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void validateData(String data)
                throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject augerResult = new JSONObject(data);
                if (augerResult.has("valid")) {
                    boolean isValid = augerResult.getBoolean("valid");
                    String instanceId = augerResult.getString("id");
                    if (isValid) {
                        if (validationErrors.size() > 0 && validationErrors.containsKey(instanceId)) {
                            validationErrors.remove(instanceId);
                        }
                    } else {
                        if (augerResult.has("message")) {
                            String message = augerResult.getString("message");
                            validationErrors.put(instanceId, message);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setAddToCartBehaviour(String data) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                if (!TextUtils.isEmpty(data)) {
                    final JSONObject cartJson = new JSONObject(data);
                    productJson = cartJson;

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (productJson != null) {
                                    if (!productJson.isNull("label")) {
                                        addToCartLabel = productJson.getString("label");
                                        addToCartButton.setText(addToCartLabel);
                                    }
                                    if (!productJson.isNull("visible")) {
                                        isAddToCartVisible = productJson.getBoolean("visible");
                                        refreshVariant(false);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setBuyNowBehaviour(String data) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                final JSONObject buyNow = new JSONObject(data);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (buyNow != null) {
                                if (!buyNow.isNull("label")) {
                                    bottomBuyNowButton.setText(buyNow.getString("label"));
                                }
                                if (!buyNow.isNull("visible")) {
                                    buyNowVisible = buyNow.getBoolean("visible");
                                    refreshVariant(false);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void resetCTA(String data) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            addToCartButton3.setVisibility(View.VISIBLE);
                            bottomBuyNowLayout.setVisibility(View.VISIBLE);
                            bottomBarLayout.setVisibility(View.GONE);
                            if (AppConfigHolder.checkoutExtras.containsKey("Source")) {
                                AppConfigHolder.checkoutExtras.remove("Source");
                            }

                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setCustomCTABehaviour(String data) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jso = new JSONObject(data);
                JSONArray actionsData = jso.getJSONArray("actions");
                if (actionsData != null) {
                    if (actionsData.length() > 0) {
                        JSONObject action = actionsData.getJSONObject(0);
                        String call = action.getString("call");
                        if (call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                            JSONObject params = action.getJSONObject("params");
                            String url = params.getString("url");
                            if (params != null && !TextUtils.isEmpty(url)) {
                                checkoutHooks.put(call, params.toString());
                            }
                        }
                    }
                }
                actionsJson = new JSONObject(data);
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setCustomCTA(String data) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject obj = new JSONObject(data);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            buttonConfig = new JSONObject();
                            if (obj != null) {
                                buttonConfig = obj;
                                applyButtonConfig();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        // Opens the url in a custom tab ("browser"), an in-app web container ("in_app") or a dialog ("dialog")
        @JavascriptInterface
        public void openURLNew(String augPref) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {

            try {
                JSONObject jso = new JSONObject(augPref);
                String type = "";
                if (jso.has("type")) {
                    type = jso.getString("type");
                }
                String url = "";
                if (jso.has("url")) {
                    url = jso.getString("url");
                }
                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        case "browser":
                            Uri urlParsed = Uri.parse(url);
                            androidx.browser.a.c_2.a_2 builder = new androidx.browser.a.c_2.a_2();
                            builder.a(appTheme.getPrimaryColor());
                            builder.a(true);
                            builder.a(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                            builder.a();
                            androidx.browser.a.c_2 customTabsIntent = builder.b();
                            customTabsIntent.a(ProductDetailsActivity.this, urlParsed);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                        case "in_app":
                            AppConfig appConfig = new AppConfig();
                            JSONObject featureDetails = new JSONObject();
                            try {

                                String title ="";
                                if (!jso.isNull("title")) {
                                    title = jso.getString("title");
                                }
                                if (!TextUtils.isEmpty(title)) {
                                    featureDetails.put("feature_name", title);
                                } else {
                                    featureDetails.put("feature_name", "");
                                }
                                featureDetails.put("container_id", "4");
                                featureDetails.put("app_details", appConfig.getAppDetails(ProductDetailsActivity.this));
                                JSONObject elements_json = new JSONObject();
                                elements_json.put("webview_url", url);
                                featureDetails.put("elements_json", elements_json);
                                Intent i = new Intent(ProductDetailsActivity.this, MainActivityContainer.class);
                                i.putExtra("feature_details", featureDetails.toString());
                                startActivity(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                        case "dialog":
                            final String dialogUrl = url;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showWebViewDialog(dialogUrl);
                                }
                            });
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void addToCart(String data) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException
        {
            try {

                DebugLogger.log(
                        "PDPg-",
                        "addtocart....." + data);
                JSONObject obj = new JSONObject(data);
                if (!obj.isNull("variant_id")) {
                    String variantId = obj.getString("variant_id");
                    int quantity = 1;
                    String productType= "";
                    if (!obj.isNull("quantity")) {
                        quantity = obj.getInt("quantity");
                    }
                    if (!obj.isNull("product_type")) {
                        productType = obj.getString("product_type");
                    }
                    LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
                    if (!obj.isNull("attributes")) {
                        JSONObject attributesJson = obj.getJSONObject("attributes");
                        Iterator<String> keys = attributesJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {
                                String value = attributesJson.getString(key);
                                attributes.put(key, value);
                            } catch (Exception e) {

                            }
                        }
                    }

                    final String finalProductType = productType;

                    final int finalQuantity = quantity;
                    // Loads the product for the variant in the background and adds it to the cart on the main thread
                    new ProductByVariantFetcher(SDKUtility.graphClient(), getApplicationContext()).fetchByVariantId(variantId)
                            .b().b(io.a.i.a_2.b()).a(io.a.a.b.a_2.a()).c(new io.a.f.a_2<ArrayList<ProductModel>>() {
                        @Override
                        public void onNext(ArrayList<ProductModel> list) {
                            addProductsToCart(list);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }

                        public void addProductsToCart(ArrayList<ProductModel> productsList) {
                            try {
                                Gson gson = new Gson();
                                for (int i = 0; i < productsList.size(); i++) {
                                    try {
                                        ProductModel productModel = productsList.get(i);
                                        if (!TextUtils.isEmpty(finalProductType)) {
                                            productModel.setProduct_type(finalProductType);
                                        }
                                        productModel.setJsonObject(gson.toJson(productModel));

                                        ShoppingCartItem scartItemRef = new ShoppingCartItem();
                                        scartItemRef.setProduct(productModel);
                                        scartItemRef.setQuantity(finalQuantity);
                                        scartItemRef.setSelling_plan_id("");
                                        scartItemRef.setSelling_plan_name("");
                                        scartItemRef.setAvailQuantity(-1);
                                        scartItemRef.setVariantIndex(0);
                                        scartItemRef.setAvailableForSale(true);
                                        scartItemRef.setVariant_id(((Variant) productModel.getVariantList().get(0)).getVariants_Id());
                                        if (attributes.size() > 0) {
                                            scartItemRef.setCustomAttributes(attributes);
                                        }
                                        Bundle data = new Bundle();
                                        data.putString("TAG", getString(R.string.add));
                                        data.putString("SOURCE PAGE",
                                                getString(R.string.tag_analytics_cart));
                                        data.putParcelable(getString(R.string.cart_item), scartItemRef);
                                        onServiceEvent(9, data);

                                    } catch (Exception e) {

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void addLineItemProperty(String data) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject attributesJson = new JSONObject(data);
                Iterator<String> keys = attributesJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        String value = attributesJson.getString(key);
                        customAttributes.put(key, value);
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void removeLineItemProperty(String key) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            if (customAttributes.containsKey(key)) {
                customAttributes.remove(key);
                if (customAttributes.size() == 0) {
                    customAttributes = new LinkedHashMap<>();
                }
            }

            if (addToCartButton2.getText().toString()
                    .equalsIgnoreCase(getString(R.string.go_to_cart)
                    ) || addToCartButton.getText().toString()
                    .equals(getString(R.string.go_to_cart))) {
                try {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (selectedVariant != null) {
                                selectedVariant.setAddedToCart(false);
                                updateCartButtons(selectedVariant);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }

        @JavascriptInterface
        public void openFileChooser()
                throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            showFileBrowserDialog();
        }


    }

    private static boolean isFunctionName(String name) {
        return name != null
                && name.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    }

    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            ShareHelper.INSTANCE.shareProduct(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-"
                    + product.getProduct_id());
        }
    }

    private class HostWebViewClient extends WebViewClient {

        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (TextUtils.equals(Uri.parse(url).getHost(), host)) {
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            descriptionProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            descriptionProgressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }
}
