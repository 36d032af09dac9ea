package quadetra.android.app.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import quadetra.android.app.R;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.ReviewWriteModel;

public class ProductDetailsActivity extends quadetra.android.app.activities.BaseActivity implements
        privaza.android.baselib.listeners.OnCartUpdateListener {


    private static final int PERMISSION_CAPTURE_IMAGE=2;
    private static final int PERMISSION_SELECT_FILE=4;

    private final  static  int RESULT_FOR_FILE_CHOOSER=402;
    private final  static  int RESULT_FOR_CAMERA=403;
    public static boolean isActive;
    private String productHandle = "";
    private ProductModel product = null;
    private Variant selectedVariant = null;
    private Context context = null;
    private Messenger messenger;
    RelativeLayout rootLayout;
    boolean isLoaded;
    int firstCount = 0;
    int secondCount = 0;
    int selectedPosition = -1;

    private quadetra.android.app.utils.AppConfig productLoader;


    //Integration Section

    private LinearLayout mainContentLayout,belowHeaderLayout,belowImageGalleryLayout,belowImagesLayout,belowOptionsLayout,contentLayout;

    /**
     * This variable is used when dealing with a dialog that
     * comes up on choosing the input as file
     */
    private Dialog fileChooserDialog;

    private ValueCallback<Uri[]> filePathCallback;

    private LayoutInflater layoutInflater;

    private  ArrayList<String> integrationIds;
    private ArrayList<IntegrationsModel> integrations;

    private ArrayList<IntegrationsModel> integrations3;


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean permStatus = false;

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0) {
            for(int i=0;i<grantResults.length;i++) {

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permStatus = true;
                } else {
                    permStatus = false;
                    break;
                }
            }
        }

        if (permStatus) {
            privaza.android.baselib.utils.DebugLogger.debug("","Permission: "+permissions[0]+ "was "+grantResults[0]);

            if(requestCode == PERMISSION_CAPTURE_IMAGE){
                showMessage(getString(quadetra.android.app.R.string.has_camera_permission),true);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, RESULT_FOR_CAMERA);

                //dismiss the dialog
                fileChooserDialog.dismiss();

            }
            if(requestCode == PERMISSION_SELECT_FILE){


                final String[] mimeTypes=new String[]{"image/*","application/pdf","application/msword","application/vnd.ms-powerpoint","application/vnd.ms-excel","text/plain"};

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                if (Build.VERSION.SDK_INT >= 19) {
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                } else {
                    String mimeType = "";
                    for (int i = 0; i < 6; i++) {
                        mimeType = mimeType + mimeTypes[i]+"|";
                    }
                    mimeType = mimeType.substring(0,mimeType.length()-1);
                    intent.setType(mimeType); //'image/*|application/pdf|application/msword|application/vnd.ms-
                    // powerpoint|application/vnd.ms-excel|text/plain'
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, "File Browser"),RESULT_FOR_FILE_CHOOSER);

                //dismiss the dialog
                fileChooserDialog.dismiss();
            }
        } else {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
            showMessage(getString(quadetra.android.app.R.string.has_camera_permission),false);
            //dismiss the dialog
            fileChooserDialog.dismiss();
            showMessage(getString(quadetra.android.app.R.string.no_file_browser_permission),false, null);
        }
    }


    private class HostWebViewClient extends WebViewClient {

        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }


        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            Uri uri = Uri.parse(url);

            // The host comparison has no effect; the web view always loads the URL itself.
            if (uri.getHost().equals(this.host)) {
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

    private class FileChooserChromeClient extends WebChromeClient{

        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            if(ProductDetailsActivity.this.filePathCallback !=null){

                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback =null;
            }

            ProductDetailsActivity.this.filePathCallback =filePathCallback;



            return true;
        }
    }

    private void showWriteReviewDialog(final String type) {
        final Dialog dialog = new Dialog(ProductDetailsActivity.this);

        final Utility utility = Utility.getInstance(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(quadetra.android.app.R.layout.dialog_rating);
        dialog.setTitle(getString(quadetra.android.app.R.string.writeareview));

        dialog.setCancelable(true);

        //get Rating Bar
        final RatingBar reviewRatingBar = (RatingBar) dialog.findViewById(quadetra.android.app.R.id.dialog_ratingbar);

        //get Title EditText
        final EditText title = (EditText) dialog.findViewById(quadetra.android.app.R.id.editText_title);

        //Get Email edit text
        final EditText email = (EditText) dialog.findViewById(quadetra.android.app.R.id.product_editText_email);

        //Get display name edit text
        final EditText display_name = (EditText) dialog.findViewById(quadetra.android.app.R.id.editText_display_name);

        //Get Review Progress dialog
        final DotProgressBar dp = (DotProgressBar) dialog.findViewById(quadetra.android.app.R.id.review_progressBar);

        //get Review edit text
        final EditText review = (EditText) dialog.findViewById(quadetra.android.app.R.id.editText_review);

        final TextInputLayout inputLayoutEmail = (TextInputLayout) dialog.findViewById(quadetra.android.app.R.id.inputLayout_email);

        final TextInputLayout inputLayoutName = (TextInputLayout) dialog.findViewById(quadetra.android.app.R.id.inputLayout_display_name);

        reviewRatingBar.setRating(0);

        final TextView rating_dialog_button = (TextView) dialog.findViewById(quadetra.android.app.R.id.rating_dialog_button);

        if(utility.IsUserLoggedIn() && SDKUtility.getCustomer()!=null){
            inputLayoutEmail.setVisibility(View.GONE);
            inputLayoutName.setVisibility(View.GONE);
        }

        rating_dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String errorMessage = "";

                final ReviewWriteModel reviewWriteModel = new ReviewWriteModel();

                boolean isValid = true;
                if(utility.IsUserLoggedIn() && SDKUtility.getCustomer()!=null){
                    reviewWriteModel.setEmail(SDKUtility.getCustomer().email);
                    reviewWriteModel.setDisplay_name(SDKUtility.getCustomer().firstName+" "+SDKUtility.getCustomer().lastName);
                }else{
                    //validate email and display name
                    String emailid = email.getText().toString();
                    String display_nameid = display_name.getText().toString();

                    if (TextUtils.isEmpty(display_nameid)) {
                        isValid = false;
                        errorMessage =getString(quadetra.android.app.R.string.please_enter_valid_name);
                    } else if (!TextUtils.isEmpty(display_nameid) && !analytics.isValidEmail(emailid)) {
                        isValid = false;
                        errorMessage =getString(quadetra.android.app.R.string.please_enter_valid_email);
                    }
                    reviewWriteModel.setEmail(email.getText().toString());
                    reviewWriteModel.setDisplay_name(display_name.getText().toString());
                }


                if (isValid) {
                    float rating = reviewRatingBar.getProgress();
                    if (rating > 0) {
                        if (!TextUtils.isEmpty(title.getText().toString())) {
                            if (TextUtils.isEmpty(review.getText().toString())) {
                                isValid = false;
                                errorMessage = getString(quadetra.android.app.R.string.enter_review);
                            }
                        } else {
                            isValid = false;
                            errorMessage = getString(quadetra.android.app.R.string.enter_title);
                        }
                    } else {
                        isValid = false;
                        errorMessage = getString(quadetra.android.app.R.string.rate_product);
                    }
                }

                if (isValid) {
                    rating_dialog_button.setEnabled(false);
                    dp.setVisibility(View.VISIBLE);

                    reviewWriteModel.setAppkey("");
                    reviewWriteModel.setDomain("");
                    reviewWriteModel.setSku(product.getProduct_id());
                    reviewWriteModel.setProduct_title(product.getTitle());
                    reviewWriteModel.setProduct_description(product.getDescription());
                    reviewWriteModel.setProduct_url(product.getProductURL());
                    if(product.getImageInfoList()!=null && product.getImageInfoList().size()>0)
                        reviewWriteModel.setProduct_image_url(((ImageInfo) product.getImageInfoList().get(0)).getOriginalSrc());
                    reviewWriteModel.setReview_content(review.getText().toString());
                    reviewWriteModel.setReview_title(title.getText().toString());
                    reviewWriteModel.setReview_score((int) reviewRatingBar.getProgress());

                    new ecommerce.plobalapps.shopify.usecases.reviews.WriteReviewUseCase(reviewWriteModel,getApplication(),type).execute()
                            .a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer(){
                        @Override
                        public void onError(Throwable ex) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onComplete() {
                            dialog.dismiss();
                            dp.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(Object aBoolean) {
                            handleReviewResult((Boolean) aBoolean);
                        }

                        public void handleReviewResult(Boolean result) {
                            if (result) {
                                fetchReviews(type);
                                showMessage(getString(quadetra.android.app.R.string.review_success_message),false, null);
                                dp.setVisibility(View.GONE);
                                dialog.dismiss();

                                LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
                                properties.put("Type", type);
                                properties.put("Product Id", product.getProduct_id());
                                properties.put("Product Title", product.getTitle());
                                properties.put("Rating", reviewWriteModel.getReview_score());
                                analytics.trackEvent("Review Added", properties);

                                Bundle bundle = new Bundle();
                                bundle.putString("type", type);
                                bundle.putString("item_id", product.getProduct_id());
                                bundle.putString("item_name", product.getTitle());
                                bundle.putInt("rating", reviewWriteModel.getReview_score());
                                analytics.trackEvent("review_added",bundle);

                                Map<String, Object> eventValues = new HashMap<String, Object>();
                                eventValues.put("af_content_type",type);
                                eventValues.put("af_content_id",product.getProduct_id());
                                eventValues.put("title",product.getTitle());
                                eventValues.put("rating",reviewWriteModel.getReview_score());
                                analytics.trackEvent("review_added",eventValues);
                            }
                        }
                    });
                } else {
                    showError(errorMessage);
                }
            }
        });
        dialog.show();
    }

    private void loadRelatedProducts(final ArrayList<ProductModel> models, final quadetra.android.app.adapters.ProductAdapter adapter){
        productLoader.fetchProducts(ProductDetailsActivity.this, models, "", pageType,true , true,new privaza.android.baselib.listeners.OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object result) {
                if (adapter != null) adapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskFailed(Object result) {
            }
        });
    }

    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            quadetra.android.app.utils.ShareHelper.INSTANCE.share(ProductDetailsActivity.this, product,getString(R.string.tag_analytics_pdp));
            quadetra.android.app.utils.AnalyticsLogger.logEvent("PDPg-ShareProductClickListener-onClick-id-"+product.getProduct_id());

        }
    }

    private void showFileBrowserDialog() {
        try{
            fileChooserDialog=new Dialog(ProductDetailsActivity.this);
            fileChooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fileChooserDialog.setContentView(quadetra.android.app.R.layout.browse_camera_or_gallery_image);

            RelativeLayout btnPost_camera=(RelativeLayout)fileChooserDialog.findViewById(quadetra.android.app.R.id.browse_btnPost_camera_relativeLayout);
            RelativeLayout btnPost_gallery=(RelativeLayout)fileChooserDialog.findViewById(quadetra.android.app.R.id.browse_btnPost_gallery_RelativeLayout);
            TextView gallery_text = (TextView) fileChooserDialog.findViewById(R.id.browse_btnPost_gallery_textView);
            gallery_text.setText(getString(R.string.file_browser));


            btnPost_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String []permission={Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    ActivityCompat.requestPermissions(ProductDetailsActivity.this,permission,PERMISSION_CAPTURE_IMAGE);

                }
            });


            btnPost_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String []permission={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    ActivityCompat.requestPermissions(ProductDetailsActivity.this,permission,PERMISSION_SELECT_FILE);

                }
            });


            fileChooserDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    try {
                        ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                        ProductDetailsActivity.this.filePathCallback=null;
                    }catch (Exception ex){
                        //Do Nothing
                    }

                }
            });

            fileChooserDialog.show();

        }catch (Exception ex){
            ex.getMessage();
        }

    }


    private void showWebViewDialog(final String url){
        final Dialog dialog = new Dialog(ProductDetailsActivity.this, R.style.PA_Theme_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);

        final WebView webView = (WebView) dialog.findViewById(R.id.webview_1_webview);
        RelativeLayout layout_parent = (RelativeLayout) dialog.findViewById(R.id.rlWebView);
        final DotProgressBar progressBar = (DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar);

        int height = (int) getResources().getDimension(R.dimen.scroll_margin_top);
        layout_parent.getLayoutParams().height = height;
        layout_parent.setBackgroundColor(getResources().getColor(R.color.white));
        webView.setVisibility(View.VISIBLE);



        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ProductDetailsContextHolder(this),"AndroidBridge");

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // load and display the web URL
                webView.loadUrl(url);

                // indicate the web view has handled the URL
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        dialog.show();


    }

    public void addIntegrationViews(){

        try{
            for(int trackerId=0;trackerId<integrations3.size();trackerId++){
                final IntegrationsModel model=integrations3.get(trackerId);
                View view = null;

                switch (model.getType()) {
                    case "webview":

                        final RelativeLayout loadingLayout=(RelativeLayout) findViewById(quadetra.android.app.R.id.bottom_progressbar_layout);

                        if(this.integrationIds !=null && this.integrationIds.size()>0 && !TextUtils.isEmpty(model.getIntegration_id()) && this.integrationIds.contains(model.getIntegration_id())){
                            mainContentLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.bringToFront();
                        }

                        view = layoutInflater.inflate(quadetra.android.app.R.layout.webview_integrations, null);
                        final DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.webview_1_progressBar);
                        final WebView webView = (WebView) view.findViewById(R.id.webview_1_webview);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        String userAgent = webView.getSettings().getUserAgentString();
                        webView.getSettings().setUserAgentString(userAgent+" "+getString(quadetra.android.app.R.string.native_useragent));

                        String version = !TextUtils.isEmpty(model.getVersion())? model.getVersion() :"";
                        String loadHtml = "";
                        if(!TextUtils.isEmpty(model.getIntegration_id())) {
                            String integration_id = model.getIntegration_id();
                            loadHtml = preferences.getString("pdp_webviews" + integration_id + version, "");
                        }

                        if(TextUtils.isEmpty(loadHtml)){
                            webView.loadUrl(model.getValue());
                        }else{
                            webView.loadDataWithBaseURL(model.getValue(),loadHtml,"text/html; charset=UTF-8",null,null);
                        }

                        ArrayList<ObserverModel> list = model.getObserverModelArrayList();
                        JSONObject migaModel = new JSONObject();
                        if(list!=null && list.size()>0 && !integrations.contains(model)){
                            integrations.add(model);
                        }
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                if (!request.isForMainFrame()) {
                                    return false;
                                }
                                return shouldOverrideUrlLoading(view, request.getUrl().toString());
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                String host = Uri.parse(url).getHost();
                                String integrationHost = model.getValue() != null ? Uri.parse(model.getValue()).getHost() : null;
                                if (host != null && host.equalsIgnoreCase(integrationHost)) {
                                    view.addJavascriptInterface(new ProductDetailsContextHolder(ProductDetailsActivity.this),"AndroidBridge");
                                } else {
                                    view.removeJavascriptInterface("AndroidBridge");
                                }
                                return false;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                if(integrationIds!=null && integrationIds.size()>0 && !TextUtils.isEmpty(model.getIntegration_id()) && integrationIds.contains(model.getIntegration_id())) {
                                    mainContentLayout.setVisibility(View.VISIBLE);
                                    loadingLayout.setVisibility(View.GONE);
                                }
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                                fetchProduct("onload");
                            }
                        });
                        webView.setWebChromeClient(new FileChooserChromeClient());
                        webView.addJavascriptInterface(new ProductDetailsContextHolder(this),"AndroidBridge");

                        break;
                }

                if(view!=null){

                    switch (model.getPosition()){
                        case "below_header":
                            model.setDetailsObject(view);
                            belowHeaderLayout.addView(view);
                            break;
                        case "below_image_gallery":
                            model.setDetailsObject(view);
                            belowImageGalleryLayout.addView(view);
                            break;
                        case "below_images":
                            model.setDetailsObject(view);
                            belowImagesLayout.addView(view);
                            break;

                        case "below_options":
                            model.setDetailsObject(view);
                            belowOptionsLayout.addView(view);
                            break;

                        default:
                            model.setDetailsObject(view);
                            contentLayout.addView(view);
                    }

                }

            }
        }catch (Exception ex){
            ex.getMessage();
        }
    }

}
