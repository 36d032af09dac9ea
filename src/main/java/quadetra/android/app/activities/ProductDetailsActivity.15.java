package quadetra.android.app.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.adapters.ProductAdapter;
import quadetra.android.app.home.ProductRepository;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;

import com.chahinem.pageindicator.PageIndicator;
import com.f.b.ae;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.api.json.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.api.loaders.AnalyticsTracker;
import ecommerce.plobalapps.shopify.api.loaders.products.ShopLookLoader;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.related.RelatedProducts;
import ecommerce.plobalapps.shopify.integrations.web.LinkFetcher;
import ecommerce.plobalapps.shopify.integrations.web.PostFetcher;

import io.a.h_2;
import java.util.ArrayList;
import org.json.JSONObject;

import privaza.android.baselib.callbacks.OnCartUpdateListener;
import privaza.android.baselib.callbacks.OnTaskCompleteListener;
import privaza.android.baselib.common.AppConfigHolder;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    // context
    private Context context = null;

    private AppConfig productLoader;
    RelativeLayout container;
    private LinearLayout mainContentLayout;
    private LinearLayout belowHeaderLayout;
    private LinearLayout belowImageGalleryLayout;
    private LinearLayout belowImagesLayout;
    private LinearLayout belowOptionsLayout;
    private LinearLayout purchaseOptionsLayout;
    private LinearLayout contentLayout;
    private RecyclerView reviewRecyclerView;
    private RatingBar ratingBar;
    private android.widget.TextView reviewCountText;
    private ConstraintLayout reviewInnerLayout;
    private DotProgressBar reviewProgressBar;
    private View reviewDividerView;
    private RelativeLayout reviewSeeMoreLayout;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private JSONObject integrationsConfig;
    private JSONObject iconConfig;
    private ArrayList<String> integrationIds;

    int pageIndex = 0;
    int variantIndex = 0;
    private View subscriptionOptionsView;
    private String subscriptionOnly = "0";
    private String lastQuery = "";
    private PageIndicator pageIndicator;

    private ProductModel product = null;
    private Variant selectedVariant = null;
    private boolean transparentBackground = false;
    private boolean isLoading = false;
    private boolean hasQuantityInput;
    private int quantity = 1;
    boolean isLoaded;
    int selectedIndex = -1;


    private LayoutInflater layoutInflater;


    //Integrations
    private ArrayList<IntegrationsModel> integrations2;


    private String source = "";

    public static ProductDetailsActivity instance;

    public static boolean isActive;
    private ArrayList<IntegrationsModel> integrations;

    public class BlurTransformation implements ae {
        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap source) {
            Bitmap blurredBitmap = source.copy(Bitmap.Config.ARGB_8888, true);

            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);
            script.setRadius(25f);
            script.forEach(output);

            output.copyTo(blurredBitmap);

            source.recycle();

            return blurredBitmap;
        }


        @Override
        public String a() {
            return "blur";
        }
    }


    private class FileChooserChromeClient extends WebChromeClient {
        public FileChooserChromeClient() {}

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }
            ProductDetailsActivity.this.filePathCallback = filePathCallback;
            return true;
        }
    }

    private class HostWebViewClient extends WebViewClient {

        String host;
        HostWebViewClient(String host) {
            this.host = host;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            if (Uri.parse(url).getHost().equals(host)) {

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

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ShareHelper.instance.share(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick" + "-id-" + product.getProduct_id());
        }
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 9:
                    handleCartMessage(message);
                    break;
                case 10:
                    handleRequestStatus(message);
                    break;
                case 16:
                    handleCheckoutLogin(message);
                    break;
                case 31:
                    startCheckout(message);
                    break;
                case 43:
                    handleValidateResponse(message);
                    break;
                case 50:
                    showDescription(message);
                    break;
                case 59:
                    handleRelatedProductsMessage(message);
                    break;
                default:
                    super.handleMessage(message);
            }
        }

    }


    // Inflates the views of the configured integrations and attaches them at their positions.
    public void populateSections(){
        try {
            View view = null;
            for (int i = 0; i < integrations2.size(); i++) {
                view = null;
                IntegrationsModel integration = integrations2.get(i);
                switch (integration.getType()) {
                    case "CrossSell":
                    case "RecentViews":
                    case "BoughtTogether":
                    case "Related":
                    case "Upsell":

                        view = layoutInflater
                                .inflate(R.layout.horizontal_scroll_products_view, null);
                        TextView txtview = view.findViewById(R.id.horizontal_scroll_products_textView);
                        txtview.setText(integration.getLabel());
                        RelativeLayout headerLayout = view.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                        ImageView imageView = view.findViewById(R.id.horizontal_scroll_products_imageView);
                        applyFooterConfig(headerLayout, imageView);
                        loadIntegration(integration);
                        break;
                    case "reviews":
                        String display = "";
                        if(!TextUtils.isEmpty(integration.getExtra_details())){
                            try {
                                JSONObject detailsJson = new JSONObject(integration.getExtra_details());
                                if(detailsJson.has("display")){
                                    display = detailsJson.getString("display");
                                }
                            } catch (Exception e){

                            }
                        }
                        if(!TextUtils.isEmpty(display) && display.equalsIgnoreCase("dialog")){
                            view = layoutInflater.inflate(R.layout.list_item_more, null);
                            TextView moreText = view.findViewById(R.id.txtListItem);
                            moreText.setText(getString(R.string.reviews));
                            moreText.setAllCaps(true);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (networkMonitor.isOnline()) {
                                        final ProductRepository fragment = new ProductRepository();
                                        final Bundle args = new Bundle();
                                        args.putString("Product_id", product.getProduct_id());
                                        args.putString("type", integration.getId());
                                        args.putParcelable("product", product);
                                        fragment.setArguments(args);
                                        fragment.showDialog(getSupportFragmentManager(), fragment.getTag());
                                    } else {
                                        showMessage(context.getResources().getString(R.string.check_internet));
                                    }
                                }
                            });
                        } else {
                            view = layoutInflater
                                    .inflate(R.layout.product_review, null);
                            ratingBar = view.findViewById(R.id.product_review_rt_review);
                            TextView writeReviewView = view.findViewById(R.id.product_review_tv_write_review);
                            reviewCountText = view.findViewById(R.id.product_review_textView_reviewcount);
                            reviewRecyclerView = view.findViewById(R.id.vertical_scroll_review_recyclerView);
                            TextView seeMoreView = view.findViewById(R.id.product_review_textView_see_more);
                            reviewProgressBar = view.findViewById(R.id.review_progressBar);
                            reviewInnerLayout = view.findViewById(R.id.review_inner_layout);
                            reviewSeeMoreLayout = view.findViewById(R.id.layout_product_review_textView_see_more);
                            if (transparentBackground) {
                                reviewSeeMoreLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                            }
                            reviewDividerView = view.findViewById(R.id.product_review_top_view_divider);
                            writeReviewView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (networkMonitor.isOnline()) {
                                        showWriteReviewDialog(integration.getId());
                                    } else {
                                        showMessage(context.getResources().getString(R.string.check_internet));
                                    }
                                }
                            });
                            seeMoreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ProductDetailsActivity.this, ProductReviewActivity.class);
                                    intent.putExtra("Product_id", product.getProduct_id());
                                    intent.putExtra("type", integration.getId());
                                    startActivity(intent);
                                }
                            });
                            fetchReviews(integration.getId());
                        }
                        break;
                    case "quantity_selector":
                        hasQuantityInput = true;
                        RelativeLayout quantityInputLayout = findViewById(R.id.quantity_selector_RelativeLayout);
                        quantityInputLayout.setVisibility(View.VISIBLE);
                        ImageView minusButton = findViewById(R.id.product_item_addtocart_minus);
                        ImageView plusButton = findViewById(R.id.product_item_addtocart_plus);
                        RelativeLayout headerView = findViewById(R.id.product_item_quantity_header_relativeLayout);
                        RelativeLayout addToCartLayout = findViewById(R.id.product_item_addtocart_RelativeLayout);
                        JSONObject iconJson = this.iconConfig;
                        if (iconJson != null && iconJson.has("icon")) {
                            try {
                                JSONObject iconObj = iconJson.getJSONObject("icon");
                                boolean iconEnabled = iconObj.getBoolean("show");
                                if (!iconEnabled) {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addToCartLayout.getLayoutParams();
                                    params.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        ImageView headerImageView = findViewById(R.id.img_quantity_selector);
                        applyFooterConfig(headerView, headerImageView);
                        EditText text = findViewById(R.id.product_item_addtocart_total_quantity);
                        if (transparentBackground) {
                            minusButton.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                            plusButton.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                            addToCartLayout.setBackground(getResources().getDrawable(R.drawable.rectangle_border_transparent));
                        }
                        plusButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(text.getText().toString())) {
                                    ProductDetailsActivity.this.quantity += 1;
                                    AnalyticsLogger.log("PDPg-plus_ImageView-setOnClickListener" + "-quantity-" + quantity);
                                    text.setText(String.valueOf(quantity));
                                    fetchProduct("quantity_update");
                                } else {
                                    showMessage(getString(R.string.cart_edit_quantity_empty));
                                }
                            }
                        });
                        minusButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(text.getText().toString())) {
                                    if (ProductDetailsActivity.this.quantity > 1) {
                                        ProductDetailsActivity.this.quantity -= 1;
                                        fetchProduct("quantity_update");
                                    } else {
                                        showMessage(getString(R.string.cart_edit_quantity));
                                    }
                                    AnalyticsLogger.log("PDPg-minus_ImageView-setOnClickListener" + "-quantity-" + quantity);
                                    text.setText(String.valueOf(quantity));
                                } else {
                                    showMessage(getString(R.string.cart_edit_quantity_empty));
                                }
                            }
                        });
                        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    if (!TextUtils.isEmpty(text.getText().toString())) {
                                        final int quantity = Integer.parseInt(text.getText().toString());
                                        AnalyticsLogger.log("PDPg-edit_quantity_editText-setOnClickListener" + "-quantity-" + quantity);
                                        if (quantity < 1) {
                                            showMessage(getString(R.string.cart_edit_quantity));
                                        } else {
                                            ProductDetailsActivity.this.quantity = quantity;
                                            InputMethodManager inputManager = (InputMethodManager)
                                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                            fetchProduct("quantity_update");
                                        }
                                    } else {
                                        showMessage(getString(R.string.cart_edit_quantity_empty));
                                    }
                                    return true;
                                }
                                return false;
                            }
                        });
                        text.setText(String.valueOf(quantity));
                        break;
                    case "subscription":
                        subscriptionOnly = product.isSubscriptionOnly()? "1":"0";
                        boolean showSubscriptionOptions = false;
                        if(!TextUtils.isEmpty(integration.getExtra_details())){
                            try {
                                JSONObject detailsJson = new JSONObject(integration.getExtra_details());
                                if(detailsJson.has("show")){
                                    showSubscriptionOptions = detailsJson.getBoolean("show");
                                }
                            } catch (Exception e){

                            }
                        }
                        if(showSubscriptionOptions){
                            if(this.subscriptionOptionsView != null){
                                view = this.subscriptionOptionsView;
                            } else {
                                view = layoutInflater
                                        .inflate(R.layout.subscription_options_layout, null);
                            }
                            this.purchaseOptionsLayout = view.findViewById(R.id.llPurchaseOption);
                        } else {
                            if(purchaseOptionsLayout != null) {
                                purchaseOptionsLayout.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case "shopify_recommendation":
                        view = layoutInflater
                                .inflate(R.layout.horizontal_scroll_products_view, null);
                        txtview = view.findViewById(R.id.horizontal_scroll_products_textView);
                        txtview.setText(integration.getLabel());
                        headerLayout = view.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                        imageView = view.findViewById(R.id.horizontal_scroll_products_imageView);
                        applyFooterConfig(headerLayout, imageView);
                        ConfigModel configModel = new ConfigModel();
                        configModel.object1 = metafieldIdentifiers;
                        ShopLookLoader shopLookLoader = new ShopLookLoader(SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp), true);
                        shopLookLoader.load(product.getProduct_id(), configModel).toObservable()
                                .b(io.a.i.a_2.b())
                                .a(io.a.a.b.a_2.a())
                                .c(new io.a.f.a_2() {
                                    @Override
                                    public void onNext(Object o) {
                                        final ArrayList<ProductModel> products = (ArrayList<ProductModel>) o;
                                        showRelatedProducts(products);
                                    }

                                    public void showRelatedProducts(final ArrayList<ProductModel> products) {
                                        try {
                                            View view = (View) integration.getDetailsObject();
                                            View loadView = view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                            loadView.setVisibility(View.GONE);
                                            if (products != null && products.size() > 0) {
                                                RelativeLayout loadedLayout = view.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                                loadedLayout.setVisibility(View.VISIBLE);
                                                RecyclerView recyclerView = view.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                                recyclerView.setLayoutManager(new LinearLayoutManager(ProductDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                                recyclerView.setHasFixedSize(true);
                                                final ProductAdapter adapter = new ProductAdapter(getApplicationContext(), products, source, getString(R.string.tag_analytics_pdp),integrationsConfig, transparentBackground);
                                                recyclerView.setAdapter(adapter);
                                                if(metafieldIdentifiers != null && metafieldIdentifiers.size() > 0){
                                                    productLoader.loadProductImages(getApplicationContext(), products, anchorView, true, false, metafieldIdentifiers, new OnTaskCompleteListener() {
                                                        @Override
                                                        public void onTaskCompleted(Object result) {
                                                            if(adapter != null){
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        }

                                                        @Override
                                                        public void onTaskFailed(Object object) {

                                                        }
                                                    });
                                                }
                                            } else {
                                                contentLayout.removeView(view);
                                            }
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        try {
                                            View view = (View) integration.getDetailsObject();
                                            View loadView = view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                            loadView.setVisibility(View.GONE);
                                            contentLayout.removeView(view);
                                        } catch (Exception e){}
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                        break;
                    case "nosto":
                        view = layoutInflater
                                .inflate(R.layout.horizontal_scroll_products_view, null);
                        txtview = view.findViewById(R.id.horizontal_scroll_products_textView);
                        txtview.setText(integration.getLabel());
                        headerLayout = view.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                        imageView = view.findViewById(R.id.horizontal_scroll_products_imageView);
                        applyFooterConfig(headerLayout, imageView);
                        View finalView = view;
                        new RelatedProducts(getApplicationContext(), new Bundle() ,"", product.getProduct_id(), integration.getExtra_details(), integration.getValue()).fetchRelatedProducts().b(io.a.i.a_2.b()).a(io.a.a.b.a_2.a()).a(new h_2() {
                            @Override
                            public void onNext(Object o) {
                                final ArrayList<ProductModel> products = (ArrayList<ProductModel>) o;
                                showRelatedProducts(products);
                            }

                            public void showRelatedProducts(final ArrayList<ProductModel> products) {
                                View view = (View) integration.getDetailsObject();
                                View loadView = view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                loadView.setVisibility(View.GONE);
                                if (products != null && products.size() > 0) {
                                    RelativeLayout loadedLayout = view.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                    loadedLayout.setVisibility(View.VISIBLE);
                                    RecyclerView recyclerView = view.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(ProductDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                    recyclerView.setHasFixedSize(true);
                                    final ProductAdapter adapter = new ProductAdapter(getApplicationContext(), products, source, getString(R.string.tag_analytics_pdp),integrationsConfig, transparentBackground);
                                    recyclerView.setAdapter(adapter);
                                    if(isLoaded){
                                        loadRelatedProducts(products, adapter);
                                    }
                                    if(metafieldIdentifiers != null && metafieldIdentifiers.size() > 0){
                                        productLoader.loadProductImages(getApplicationContext(), products, anchorView, true, false, metafieldIdentifiers, new OnTaskCompleteListener() {
                                            @Override
                                            public void onTaskCompleted(Object result) {
                                                if(adapter != null){
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object object) {

                                            }
                                        });
                                    }
                                } else {
                                    contentLayout.removeView(view);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                View loadView = finalView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                loadView.setVisibility(View.GONE);
                                contentLayout.removeView(finalView);
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(io.a.b.b_2 d) {

                            }
                        });
                        break;
                    case "webview":
                        RelativeLayout loadLayout = findViewById(R.id.bottom_progressbar_layout);
                        if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && integrationIds.contains(integration.getIntegration_id())) {
                            mainContentLayout.setVisibility(View.GONE);
                            loadLayout.setVisibility(View.VISIBLE);
                            loadLayout.bringToFront();
                        }
                        view = layoutInflater.inflate(R.layout.webview_integrations, null);
                        DotProgressBar progressBar = view.findViewById(R.id.webview_1_progressBar);
                        final WebView webView = (WebView) view.findViewById(R.id.webview_1_webview);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
                        String renderMode = "";
                        String replacMacro = "";
                        String languageMacro = "";
                        String url = integration.getValue();
                        String title = "";
                        if (!TextUtils.isEmpty(integration.getExtra_details())) {
                            try {
                                JSONObject detailsJson = new JSONObject(integration.getExtra_details());
                                if(detailsJson.has("replace_link_macro")){
                                    replacMacro = detailsJson.getString("replace_link_macro");
                                }
                                if(detailsJson.has("replace_language_macro")){
                                    languageMacro = detailsJson.getString("replace_language_macro");
                                }
                                if(detailsJson.has("display")){
                                    renderMode = detailsJson.getString("display");
                                }
                                if(detailsJson.has("title")){
                                    title = detailsJson.getString("title");
                                }
                            } catch (Exception e){
                            }

                        }
                        if (!TextUtils.isEmpty(replacMacro)) {
                            switch (replacMacro){
                                case "product_handle":
                                    url = url.replace("product_handle", product.getProductHandle());
                                    break;
                            }
                        }
                        if(!TextUtils.isEmpty(languageMacro)){
                            url = AnalyticsTracker.replaceMacro(url, languageMacro);
                        }
                        final String finalUrl = url;
                        final String[] responseData = {""};
                        if(!TextUtils.isEmpty(renderMode) && !renderMode.equalsIgnoreCase("inline")){
                            view = layoutInflater
                                    .inflate(R.layout.list_item_more, null);
                            TextView textView = view.findViewById(R.id.txtListItem);
                            if(!TextUtils.isEmpty(title)){
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(title);
                            } else {
                                textView.setVisibility(View.INVISIBLE);
                            }
                            final String finalTitle = title;
                            final String finalRenderMode = renderMode;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(!TextUtils.isEmpty(responseData[0])){
                                        try {
                                            JSONObject json = new JSONObject();
                                            json.put("url", finalUrl);
                                            json.put("resonse_data", responseData[0]);
                                            json.put("title", finalTitle);
                                            json.put("open_links_in", finalRenderMode);
                                            openLink(json);
                                        } catch (Exception e){

                                        }
                                    }
                                }
                            });
                        }
                        if(TextUtils.isEmpty(integration.getId()) || !integration.getId().equals("GET")){
                            JSONObject params;
                            if(SDKUtility.getCustomer() != null){
                                AddressModel defaultAddress = SDKUtility.getCustomer().defaultAddress;
                                params = productLoader.buildAddressJson(getApplicationContext(), defaultAddress);
                            } else {
                                params = productLoader.buildAddressJson(getApplicationContext(), (AddressModel) null);
                            }
                            JSONObject request = new JSONObject();
                            JSONObject pdpJson = ProductJsonBuilder.from(getApplicationContext()).build(this.product);
                            if(this.selectedVariant != null){
                                pdpJson.put("selected_variant_id", this.selectedVariant.getVariants_Id());
                            }
                            JSONObject headerParams = new JSONObject();
                            long appVersion = 10;
                            try {
                                headerParams.put("Version-No", String.valueOf(appVersion));
                                params.put("x-plobal-shop-url", AppConfigHolder.currencySettings.getMyshopify_domain());
                                params.put("screen", "pdp");
                                params.put("event", "onload");
                                params.put("pdp", pdpJson);
                                if(!TextUtils.isEmpty(integration.getIntegration_id())){
                                    params.put("element_id",integration.getIntegration_id());
                                }
                                request.put("json_data", params);
                            } catch (Exception e){
                            }
                            final String requestRenderMode = renderMode;
                            new PostFetcher(renderMode, request, headerParams).fetch().a(io.a.a.b.a_2.a()).b(io.a.i.a_2.c())
                                    .a(new io.a.f.a_2() {
                                        @Override
                                        public void onNext(Object o) {
                                            String response = (String) o;
                                            if (!TextUtils.isEmpty(response)) {
                                                ArrayList<ObserverModel> models = integration.getObserverModelArrayList();
                                                if(models != null && models.size() > 0){
                                                    integrations.add(integration);
                                                }
                                                if(TextUtils.isEmpty(requestRenderMode) || requestRenderMode.equalsIgnoreCase("inline")){
                                                    webView.loadDataWithBaseURL(integration.getValue(), response, "text/html; charset=UTF-8", null, null);
                                                } else {
                                                    responseData[0] = response;
                                                }
                                            } else {
                                                if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && integrationIds.contains(integration.getIntegration_id())) {
                                                    mainContentLayout.setVisibility(View.VISIBLE);
                                                    loadLayout.setVisibility(View.GONE);
                                                }
                                                progressBar.setVisibility(View.GONE);
                                                webView.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            boolean loadedIntegrations = false;
                                            if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && integrationIds.contains(integration.getIntegration_id())) {
                                                loadedIntegrations = true;
                                                mainContentLayout.setVisibility(View.GONE);
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            if (!loadedIntegrations) {
                                                mainContentLayout.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            loadLayout.setVisibility(View.GONE);
                                            webView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        } else {
                            ArrayList<ObserverModel> models = integration.getObserverModelArrayList();
                            if(models != null && models.size() > 0){
                                if(!integrations.contains(integration)){
                                    integrations.add(integration);
                                }
                            }
                            if(TextUtils.isEmpty(renderMode) || renderMode.equalsIgnoreCase("inline")){
                                webView.loadUrl(url);
                                if (transparentBackground) {
                                    webView.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                                }
                            } else {
                                new LinkFetcher(webView).fetch().a(io.a.a.b.a_2.a())
                                        .b(io.a.i.a_2.c()).a(new io.a.f.a_2() {
                                    @Override
                                    public void onNext(Object o) {
                                        String linkdata = (String) o;
                                        showResponse(linkdata);
                                    }

                                    public void showResponse(String result) {
                                        if (!TextUtils.isEmpty(result)) {
                                            loadLayout.setVisibility(View.GONE);
                                            webView.setVisibility(View.GONE);
                                            responseData[0] = result;
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        boolean loadedIntegrations = false;
                                        if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && integrationIds.contains(integration.getIntegration_id())) {
                                            loadedIntegrations = true;
                                            mainContentLayout.setVisibility(View.GONE);
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        if (!loadedIntegrations) {
                                            mainContentLayout.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.GONE);
                                        }
                                        loadLayout.setVisibility(View.GONE);
                                        webView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            }
                        }

                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && integrationIds.contains(integration.getIntegration_id())) {
                                    mainContentLayout.setVisibility(View.VISIBLE);
                                    loadLayout.setVisibility(View.GONE);
                                }
                                fetchProduct("onload");
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                            }
                        });
                        webView.setWebChromeClient(new FileChooserChromeClient());
                        webView.addJavascriptInterface(new ProductDetailsActivity.ProductDetailsContextHolder(ProductDetailsActivity.this), "AndroidBridge");
                        break;
                    case "promo":
                        if(!TextUtils.isEmpty(integration.getExtra_details())){
                            JSONObject detailsObj = new JSONObject(integration.getExtra_details());
                            view = productLoader.buildSectionView(ProductDetailsActivity.this, detailsObj, product.getMetaFieldModelArrayList());
                        }
                        break;
                    case "hooks":
                        ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();
                        if(!integration.getEvent().equals("onload")){
                            ObserverModel model = new ObserverModel();
                            model.action = "self";
                            model.enabled = true;
                            model.on = integration.getEvent();
                            if(observerModelArrayList != null && observerModelArrayList.size() > 0){
                                observerModelArrayList.add(model);
                            } else {
                                observerModelArrayList = new ArrayList<>();
                                observerModelArrayList.add(model);
                            }
                        }
                        if(observerModelArrayList != null && observerModelArrayList.size() > 0){
                            integrations.add(integration);
                        }
                        evaluateIntegrationActions(integration, "onload", null);
                        break;
                }
                if(view != null) {
                    if(transparentBackground){
                        view.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                    }
                    switch (integration.getPosition()){
                        case "below_header":
                            integration.setDetailsObject(view);
                            belowHeaderLayout.addView(view);
                            break;
                        case "below_image_gallery":
                            integration.setDetailsObject(view);
                            belowImageGalleryLayout.addView(view);
                            break;
                        case "below_images":
                            integration.setDetailsObject(view);
                            belowImagesLayout.addView(view);
                            break;
                        case "below_options":
                            integration.setDetailsObject(view);
                            belowOptionsLayout.addView(view);
                            break;
                        default:
                            integration.setDetailsObject(view);
                            contentLayout.addView(view);
                            break;
                    }
                }
            }
        } catch (Exception e){
            e.getMessage();
        }
    }
}
