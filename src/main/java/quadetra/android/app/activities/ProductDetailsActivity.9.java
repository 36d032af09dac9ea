/*
 * Product-detail screen that runs a buy-now checkout and serves file-chooser requests from an
 * embedded WebView. Service replies reach MessageHandler, which sends each message kind to its
 * handler. A validate reply decides between a login screen, another service request, or
 * startCheckout. startCheckout then builds or reuses a checkout through CheckoutTask or
 * CreateCheckoutTask and opens the checkout container with openCheckoutWebView. Screens started
 * for a result come back through onActivityResult, which can chain into the next step. The state
 * shared along this path is checkoutUrl, sellingPlanId, selectedVariant and the loading overlay,
 * plus one pending file-chooser callback.
 */
package quadetra.android.app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import quadetra.android.app.MyApplication;
import quadetra.android.app.R;
import quadetra.android.app.helpers.AnalyticsLogger;
import quadetra.android.app.helpers.CheckoutTask;
import quadetra.android.app.home.AuthFragment;
import com.f.b.ae;

import ecommerce.plobalapps.shopify.analytics.events.AnalyticsTracker;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.CreateCheckoutTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.helpers.CartHelper;
import privaza.android.baselib.helpers.ErrorConstants;
import privaza.android.baselib.helpers.ErrorReportTask;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Acts as the cart-update listener. It also owns the single pending WebView file callback that
 * FileChooserChromeClient stores and onActivityResult completes.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener{


    /**
     * Starts null. handleValidateResponse reads shared preferences through it, so if it is still
     * null there, the resulting exception falls into that method's catch and is reported.
     */
    private Context context = null;
    private RelativeLayout loadingLayout;


    /**
     * Sent to LoginActivity as "hooks" only when it holds the key
     * "setCheckoutBehaviourWithAddress".
     */
    private HashMap<String, String> checkoutHooks;
    /**
     * Sent to LoginActivity only when it is non-empty, and always passed to CheckoutTask and
     * CreateCheckoutTask.
     */
    private HashMap<String, String> orderAttributes;
    /**
     * Handed unchanged to both checkout tasks.
     */
    private ArrayList<IntegrationsModel> integrations2 ;
    public static ProductDetailsActivity instance;
    public static boolean isActive = false ;

    private ImageView bottomPreOrderIcon ;
    RelativeLayout containerLayout;

    int pageIndex = 0;
    /**
     * Index into the product's variant list that getSelectedVariantPrice reads. An index outside
     * the list makes that method return 0.
     */
    int variantIndex = 0; // to track which variant user has selected
    private AuthFragment authFragment;

    private LinearLayout optionsContainer;
    private LinearLayout bottomLayout;
    SDKUtility sdkUtility;
    private DotProgressBar descriptionProgressBar;
    /**
     * Empty means an ordinary purchase. Any non-empty value switches handleValidateResponse,
     * startCheckout and openCheckoutWebView onto their subscription branches.
     */
    private String sellingPlanId = "";
    /**
     * Filled from the "CheckoutUrl" entry of a validate reply and cleared on the non-subscription
     * cart branch. openCheckoutWebView embeds it only for cart or subscription checkouts, and a
     * login result reuses it when it is non-empty.
     */
    private String checkoutUrl = "";
    private ProductModel product = null;
    /**
     * Its price becomes "payment_amount" both in openCheckoutWebView and when a checkout result is
     * forwarded to OnePageCheckoutActivity.
     */
    private Variant selectedVariant = null;
    /**
     * Holds the reply's cartValid text. Only a case-insensitive "true" lets the non-webview flow
     * continue.
     */
    private String cartValidFlag = "";
    /**
     * Dismissed every time a file or photo result finishes the pending callback.
     */
    private Dialog fileChooserDialog;
    /**
     * At most one callback is pending at a time. It must be answered exactly once, with URIs or
     * null, and then cleared, or the WebView cannot open another chooser.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * The dialog cannot be cancelled, so the user must pick retry or close. Retry shows the
     * overlay with a transparent background and sends event 16 again, but without the buy-now flag
     * that the other event-16 calls add.
     */
    private void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.customer_account_detail_fail))
                .setPositiveButton(R.string.tryagain, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(0);
                            Bundle params = new Bundle();
                            params.putString("ID", getString(R.string.get_view_type));
                            onServiceEvent(16, params);
                        } catch (Exception e) {
                            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
                        }
                    }
                }).setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }


    /**
     * A visible authFragment takes every result first and ends handling here. The other cases run
     * only when an Intent came back, and any exception in them is swallowed by the outer catch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            AnalyticsLogger.log("PDPg-onActivityResult-requestCode" + requestCode);
            if (authFragment != null && authFragment.isVisible()) {
                authFragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
            if (data != null) {
                switch (requestCode) {
                    case 0: {
                        // file chooser closed without a selection
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                        fileChooserDialog.dismiss();
                        break;
                    }
                    case 201: {
                        // A login extra of 10 resumes checkout. A known checkoutUrl reopens the
                        // container directly as a cart checkout; otherwise event 16 is sent again
                        // with the buy-now flag. When offline, only a toast is shown.
                        if (data.getIntExtra("login", 0) == 10) {
                            if (NetworkUtils.isOnline()) {
                                if (!TextUtils.isEmpty(checkoutUrl)) {
                                    openCheckoutWebView(true);
                                } else {
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    loadingLayout.setBackgroundColor(0);
                                    Bundle params = new Bundle();
                                    params.putString("ID", getString(R.string.get_view_type));
                                    params.putBoolean(getString(R.string.tag_is_from_buy_now), true);
                                    onServiceEvent(16, params);
                                }

                            } else showToast(getString(R.string.check_internet));
                        } else if (data.hasExtra(getString(R.string.tag_checkout_failure)) && data.hasExtra(getString(R.string.cartValid)) &&
                                data.getStringExtra(getString(R.string.cartValid)).equalsIgnoreCase("false")) {
                            fetchProduct();
                        }
                        break;
                    }

                    // Result of the login started on the webview-checkout branch. Only RESULT_OK
                    // continues into startCheckout.
                    case 304: {
                        if (resultCode == RESULT_OK) {
                            startCheckout();
                        }
                        break;
                    }

                    case 300: {
                        if (data.hasExtra(getString(R.string.tag_checkout_failure))) {
                            fetchProduct();
                        }
                        break;
                    }
                    // Result of the container that openCheckoutWebView starts. A returned url or
                    // orderId moves the purchase on to OnePageCheckoutActivity, whose own result
                    // comes back as request 300.
                    case 301: {
                        if (data != null && (data.hasExtra("url") || data.hasExtra("orderId"))) {
                            Intent intent = new Intent(ProductDetailsActivity.this, OnePageCheckoutActivity.class);
                            intent.putExtra("payment_amount", selectedVariant.getPrice());
                            Bundle bundle = new Bundle();
                            if (data.hasExtra("orderId")) {
                                String orderNum = data.getStringExtra("orderId");
                                // The container is launched with orderId "0", so "0" and empty
                                // values count as no order and are not forwarded.
                                if (!TextUtils.isEmpty(orderNum) && !orderNum.equals("0")) {
                                    bundle.putSerializable("orderId", orderNum);
                                }
                            }
                            PaymentOptionsModel payment = new PaymentOptionsModel();
                            // Only non-empty fields are copied from the returned model. For
                            // example, id "" with name "Card" gives a payment named Card with no
                            // id. With no model at all, the payment defaults to Other/other.
                            if (data.hasExtra(getString(R.string.tag_payment_model))) {
                                PaymentOptionsModel paymentModel = data.getParcelableExtra(getString(R.string.tag_payment_model));
                                if (!TextUtils.isEmpty(paymentModel.getId())) {
                                    payment.setId(paymentModel.getId());
                                }
                                if (!TextUtils.isEmpty(paymentModel.getName())) {
                                    payment.setName(paymentModel.getName());
                                }
                            } else {
                                payment.setName("Other");
                                payment.setId("other");
                            }
                            bundle.putParcelable(getString(R.string.tag_payment_model), payment);
                            intent.putExtra(getString(R.string.tag_is_from_buy_now), true);

                            intent.putExtra(getString(R.string.type), "checkout_type_webview");
                            intent.putExtra("EXTRA", bundle);
                            startActivityForResult(intent, 300);
                        }

                        break;
                    }
                    case 203: {
                        if (data.hasExtra(getString(R.string.tag_checkout_failure))) {
                            fetchProduct();
                        }
                        break;
                    }

                    // A chooser result with several items fills the array from ClipData. A
                    // non-null data string then replaces it with a single URI, so three clip items
                    // plus a data string give a one-element array.
                    case 402:
                        if (filePathCallback == null) {
                            return;
                        }
                        Uri[] results = null;
                        // Check that the response is a good one
                        if (data != null && resultCode == RESULT_OK) {
                            String dataString = data.getDataString();
                            ClipData clipData = data.getClipData();

                            if (clipData != null) {
                                results = new Uri[clipData.getItemCount()];
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    results[i] = item.getUri();
                                }
                            }

                            if (dataString != null)
                                results = new Uri[]{Uri.parse(dataString)};
                        }

                        // A null array, sent when the result is not OK, tells the WebView that the
                        // choice was cancelled. Clearing the field afterwards lets the next
                        // chooser register.
                        filePathCallback.onReceiveValue(results);
                        filePathCallback = null;
                        fileChooserDialog.dismiss();
                        break;



                    // Camera result: the thumbnail bitmap in the "data" extra is stored as a JPEG
                    // at quality 90, named after the current epoch milliseconds, in the external
                    // storage root.
                    case 403:
                        if (filePathCallback == null) {
                            return;
                        }
                        Uri[] photoResults = null;
                        // Check that the response is a good one
                        if (data != null && resultCode == RESULT_OK) {
                            // save the camera photo to a file and hand back its uri
                            Bitmap photo = (Bitmap) data.getExtras().get("data");

                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                            String path = new Date().getTime() + ".jpg";

                            File destination = new File(Environment.getExternalStorageDirectory(),
                                    path);

                            // A failed write is only printed. The URI of the file is still handed
                            // to the WebView.
                            FileOutputStream fo;
                            try {
                                fo = new FileOutputStream(destination);
                                fo.write(bytes.toByteArray());
                                fo.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            photoResults = new Uri[]{Uri.fromFile(destination)};
                        }
                        filePathCallback.onReceiveValue(photoResults);
                        filePathCallback = null;
                        fileChooserDialog.dismiss();
                        break;
                }
            }
        }catch (Exception ex){}
    }

    /**
     * The price is rounded to the nearest whole unit for the event, so 19.5 becomes 20. The
     * quantity comes from the cart helper's current item.
     */
    private void sendAddToCartEvent(float mPrice) {
        ShoppingCartItem shoppingCartItem = CartHelper.getInstance(this).getShoppingCartItem();
        AnalyticsTracker.trackEvent(this,Math.round(mPrice),shoppingCartItem.getQuantity(),1);
    }

    /**
     * Falls back to the original price when the variant price is zero or negative; for example,
     * price 0 with original 25 gives 25. Any failure, such as a missing variant, is reported and
     * yields 0.
     */
    private float getSelectedVariantPrice() {
        float price = 0.0f;
        try{
            price = product.getVariantList().get(variantIndex).getPrice();

            if(price <= 0) {
                price = product.getVariantList().get(variantIndex).getOriginal_price();
            }
        }catch (Exception e){
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
        }

        return price;
    }

    /**
     * Blurs a mutable ARGB_8888 copy of the image at radius 25, the largest radius
     * ScriptIntrinsicBlur accepts. The copy comes back and the source bitmap is recycled, so
     * callers must not touch the source afterwards. a() returns the fixed key "blur".
     */
    public class BlurTransformation implements ae {

            private RenderScript renderScript;

            public BlurTransformation(Context context) {

                renderScript = RenderScript.create(context);
            }

            @Override
            public Bitmap a(Bitmap source) {

                Bitmap negativeBitmap = source.copy(Bitmap.Config.ARGB_8888, true);

                Allocation allocation = Allocation.createFromBitmap(renderScript, negativeBitmap,
                        Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);

                Allocation output = Allocation.createTyped(renderScript, allocation.getType());

                ScriptIntrinsicBlur intrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                intrinsic.setInput(allocation);
                intrinsic.setRadius(25f);
                intrinsic.forEach(output);

                output.copyTo(negativeBitmap);

                source.recycle();

                return negativeBitmap;
            }

            @Override
            public String a() {
                return "blur";
            }
        }

    /**
     * Routes each reply by its what code to the matching handler. Codes it does not know go to the
     * base Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {

            switch (message.what) {

                case 9: {
                    handleCheckoutLogin(message);
                    break;
                }

                case 10: {
                    handleRequestStatus(message);
                    break;
                }
                case 16: {

                    handleCartMessage(message);
                    break;
                }

                case 31:{
                    handleValidateResponse(message);
                    break;
                }

                case 43: {
                    handleCheckoutResponse(message);
                    break;
                }
                case 50: {
                    showDescription(message);
                    break;
                }
                case 59: {
                    loadRelatedProducts(message);
                    break;
                }

                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * Acts only on replies whose TAG matches the validate string. Web checkout defaults to false
     * when the preference is unset. A failed reply, or a cart that is not valid, shows a popup
     * only when the reply carries a message.
     */
    private void handleValidateResponse(Message message) {
        try {
            loadingLayout.setVisibility(View.GONE);
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
            boolean isWebViewCheckout = sp.getBoolean(context.getString(R.string.tag_isWebCheckout), false);
            Bundle params = message.getData();
            Utility utility = Utility.getInstance(getApplicationContext());
            boolean isSuccess = params.getBoolean("REQUEST_STATUS");
            if (params.getString("TAG").equalsIgnoreCase(getString(R.string.validate))) {
                if (isSuccess) {
                    if (isWebViewCheckout) {
                        checkoutUrl = params.getString("CheckoutUrl");
                        // Customer accounts are required and nobody is signed in, so login runs
                        // first. Its result returns as request 304, which continues into
                        // startCheckout.
                        if (utility.getCustomerAccountSettings() != null && utility.getCustomerAccountSettings().equalsIgnoreCase(getString(R.string.required))
                                && SDKUtility.getCustomer() == null) {
                            Intent intent = new Intent(this, LoginActivity.class);
                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                intent.putExtra("hooks", checkoutHooks);
                            }
                            if (orderAttributes.size() != 0) {
                                intent.putExtra("order_attributes", orderAttributes);
                            }
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_buy_now));
                            intent.putExtra("is_guest_login", false);
                            startActivityForResult(intent, 304);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else {
                            startCheckout();
                        }
                    } else {
                        cartValidFlag = params.getString(getString(R.string.cartValid));
                        if (cartValidFlag.equalsIgnoreCase("true")) {
                            // Without a selling plan, the stale checkoutUrl is dropped and the
                            // cart is requested again with the buy-now flag.
                            if(TextUtils.isEmpty(sellingPlanId)) {
                                checkoutUrl = "";
                                loadingLayout.setVisibility(View.VISIBLE);
                                Bundle b = new Bundle();
                                b.putString("ID", getString(R.string.get_view_type));
                                b.putBoolean(getString(R.string.tag_is_from_buy_now), true);
                                onServiceEvent(16, b);
                            } else {
                                checkoutUrl = params.getString("CheckoutUrl");
                                // A signed-in subscriber goes straight to the container with the
                                // reply's checkoutUrl. Otherwise login runs only when
                                // MyApplication.checkLogin returns false, and its result returns
                                // as request 201.
                                if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                    openCheckoutWebView(true);
                                } else {
                                    if (!MyApplication.getInstance().checkLogin(this)){
                                        Intent intent = new Intent(this, LoginActivity.class);
                                        if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", checkoutHooks);
                                        }
                                        if (orderAttributes.size() != 0) {
                                            intent.putExtra("order_attributes", orderAttributes);
                                        }
                                        intent.putExtra("isFromPlaceOrder", true);
                                        intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                        intent.putExtra(getString(R.string.tag_is_subscription_checkout), true);
                                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_buy_now));
                                        startActivityForResult(intent, 201);
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            }
                        } else {
                            if (params.containsKey(getString(R.string.message))) {
                                String message1 = params.getString(getString(R.string.message));
                                showValidationFailedPopup(message1);
                            }
                        }
                    }
                } else {
                    if (params.containsKey(getString(R.string.message))) {
                        String message1 = params.getString(getString(R.string.message));
                        showValidationFailedPopup(message1);
                    }
                }
            }
        }catch (Exception e){
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * sdkUtility is created lazily on first use. A subscription clears any existing checkout, and
     * openCheckoutWebView still embeds checkoutUrl because sellingPlanId is non-empty. A customer
     * with a default address or an existing checkout goes through CheckoutTask. Every other case
     * creates a new checkout.
     */
    private void startCheckout() {
        if (sdkUtility == null) {
            sdkUtility = SDKUtility.getInstance(this);
        }
        if (SDKUtility.getCustomer() != null) {
            boolean isSubscription = sellingPlanId != null && !sellingPlanId.isEmpty();
            if (isSubscription) {
                if (sdkUtility.getCheckoutNew() != null) {
                    sdkUtility.clearCheckOut();
                }
                openCheckoutWebView(false);
                return;
            } else if (SDKUtility.getCustomer().defaultAddress != null || sdkUtility.getCheckoutNew() != null) {
                CheckoutTask checkoutTask = new CheckoutTask();
                checkoutTask.start(sdkUtility, ProductDetailsActivity.this, integrations2, orderAttributes, SDKUtility.getCustomer().defaultAddress, new OnTaskCompleteListener() {
                    @Override
                    public void onTaskCompleted(Object data) {
                        loadingLayout.setVisibility(View.GONE);
                        openCheckoutWebView(false);
                    }

                    @Override
                    public void onTaskFailed(Object error) {
                        loadingLayout.setVisibility(View.GONE);
                        // When CheckoutTask fails, creating a checkout from scratch is tried
                        // before any error is shown.
                        submitCheckoutRequest(true);
                    }
                });
                return;
            }
        }
        submitCheckoutRequest(false);
    }

    /**
     * Either outcome hides the overlay. Success opens the container without a URL, and failure
     * shows the error's text as a toast.
     */
    private void submitCheckoutRequest(boolean isRetry) {
        new CreateCheckoutTask(-1, null, ProductDetailsActivity.this, integrations2, orderAttributes, "", new OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object data) {
                loadingLayout.setVisibility(View.GONE);
                openCheckoutWebView(false);
            }

            @Override
            public void onTaskFailed(Object error) {
                loadingLayout.setVisibility(View.GONE);
                showToast(error.toString());
            }
        }).start();
    }

    /**
     * Tells the container what to open. The feature JSON holds the checkout title and container
     * "1". webview_url is added only for a cart or subscription checkout; for example, isCart
     * false with an empty sellingPlanId leaves elements_json out. The launch uses request 301, and
     * any exception, such as a null selectedVariant, is only printed.
     */
    private void openCheckoutWebView(boolean isCart) {
        try {

            PaymentOptionsModel payment = new PaymentOptionsModel();
            payment.setName("Other");
            payment.setId("other");

            JSONObject featureDetails = new JSONObject();
            featureDetails.put("feature_name", getString(R.string.title_checkout));
            featureDetails.put("container_id", "1");
            boolean isSubscription = sellingPlanId != null && !sellingPlanId.isEmpty();
            if (isCart || isSubscription) {

                JSONObject elementJson = new JSONObject();
                elementJson.put("webview_url", checkoutUrl);
                featureDetails.put("elements_json", elementJson);
            }

            Intent intent = new Intent(this.getApplicationContext(), MainActivityContainer.class);
            intent.putExtra("feature_details", featureDetails.toString());
            intent.putExtra("payment_amount", selectedVariant.getPrice());
            intent.putExtra("orderId", "0");
            intent.putExtra(getString(R.string.tag_payment_model), payment);
            intent.putExtra(getString(R.string.tag_is_from_buy_now), false);

            startActivityForResult(intent, 301);
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The popup cannot be cancelled and offers only OK, which dismisses it. Building or showing it
     * is guarded so that a failure is reported rather than thrown.
     */
    private void showValidationFailedPopup(String message){

        try {
            AnalyticsLogger.log("PDPg-showValidationFailedPopup");
            AlertDialog.Builder alert = new AlertDialog.Builder(ProductDetailsActivity.this);
            alert.setTitle(getString(R.string.dialog_update_cart_alert));
            alert.setCancelable(false);
            alert.setMessage(message);
            alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();

                }
            });

            final AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }catch (Exception e){
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * The like icon is refreshed only on success. A failed status changes nothing on screen.
     */
    private void handleRequestStatus(Message message) {
        try {
            Bundle params = message.getData();

            if (params.getBoolean("REQUEST_STATUS")) {
                updateLikeIcon();
            }
        }catch (Exception e){
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
        }

    }



    /**
     * A new chooser request first answers any still-pending callback with null, which cancels it,
     * then stores the new one. Returning true tells the WebView that this client will deliver the
     * result later.
     */
    private class FileChooserChromeClient extends WebChromeClient {

        public FileChooserChromeClient() {}

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbackLocal, FileChooserParams fileChooserParams) {

            if(filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            filePathCallback = filePathCallbackLocal;
            return true;
        }
    }

}
