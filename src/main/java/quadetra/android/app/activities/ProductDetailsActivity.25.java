/*
 * Shows a single product, lets the shopper add the chosen variant to the cart or toggle it in a
 * wish list, and supplies the helpers the screen's views use. Both click listeners read the shared
 * screen state (product, selected variant and selling plan, quantity, custom attributes, product
 * JSON) and end by posting a Bundle through sendMessage with a numeric code. MessageHandler routes
 * those codes back to the matching handler method. The cart path runs only after
 * evaluateIntegrationActions reports success, and validation and variant checks then decide
 * whether anything is sent. The nested web clients keep the description view and its progress bar
 * in step, and BlurTransformation blurs a bitmap with RenderScript.
 */
package quadetra.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import quadetra.android.app.utils.AnalyticsLogger;
import com.f.b.ae;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.helpers.ImageUrlResolver;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.json.JSONObject;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.VariantHelper;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    RelativeLayout container;
    private Context context = null;
    boolean isLoaded;
    public static boolean isActive;
    public static ProductDetailsActivity instance;
    private ViewPager imagePager;
    private String selectedVariantId = "";
    /**
     * Selling plan id and name are copied unchanged onto the cart item built from the predictive
     * variant; empty means none was chosen.
     */
    private String sellingPlanId ="";
    private String sellingPlanName ="";
    private String selectedVariantName ="";
    private ProductModel product = null;
    private ImageView likeImageView = null;
    /**
     * Defaults to 1 and is overwritten from the quantity field on each cart click when
     * hasQuantityInput is true.
     */
    private int quantity = 1;
    private boolean isInWishList = false;
    private String source = "";
    private String sourcePage = "";
    /**
     * Set just before the login screen is launched from the wish list click, so later code can
     * tell that a login was started from here.
     */
    private boolean isLoginRequested = false;
    int pageIndex = 0;
    int variantIndex = 0;
    /**
     * Starts at -1, the same value findVariantIndex returns when nothing is left to select.
     */
    int selectedPosition = -1;
    private ArrayList<ProductOptions> productOptions;
    /**
     * Attached to a cart item only when it holds at least one entry, so an empty map never reaches
     * the cart message.
     */
    private LinkedHashMap<String, String> customAttributes;
    private RelativeLayout loadingLayout;
    private VariantHelper variantFinder;
    /**
     * Read only for its "product" object; a non-null "selected_variant" there switches the cart
     * click from addToCart2 to building the cart item directly.
     */
    private JSONObject productJson;
    /**
     * When true, the cart click parses the quantity field, so empty or non-numeric text throws
     * before any cart event is built and goes to the error report instead.
     */
    private boolean hasQuantityInput;



    public class BlurTransformation implements ae {
        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap bitmap) {
            // Blurs a mutable ARGB_8888 copy and recycles the bitmap passed in, so a caller must
            // use only the returned bitmap afterwards.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // The allocation is backed by the copy itself, so output.copyTo below writes the
            // blurred pixels straight back into the bitmap that is returned.
            Allocation input = Allocation.createFromBitmap(
                    renderScript, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED);
            // The output allocation takes the input's type, so both have the same size and pixel
            // format for the intrinsic.
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            ScriptIntrinsicBlur scriptIntrinsicBlur =
                    ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            scriptIntrinsicBlur.setInput(input);
            // 25 is the largest radius ScriptIntrinsicBlur accepts, so this is the strongest blur
            // it can apply.
            scriptIntrinsicBlur.setRadius(25f);
            scriptIntrinsicBlur.forEach(output);

            output.copyTo(blurredBitmap);

            bitmap.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            // Always returns this same fixed string, whatever bitmap was blurred.
            return "blur" ;
        }
    }
    /**
     * Keeps the description WebView hidden until its page has loaded and removes the progress bar
     * on both success and error.
     */
    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (TextUtils.equals(uri.getHost(), this.host)) {
            }
            // Returning false makes the WebView load every URL itself, whatever its host.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The view is shown only here, so a page that never finishes leaves it in whatever
            // visibility it had before.
            view.setVisibility(View.VISIBLE);
            descriptionProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // On error only the progress bar is hidden; the WebView's visibility is not changed.
            descriptionProgressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }

    }
    private class FileChooserChromeClient extends WebChromeClient{
        @Override
        public  boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // A chooser request still pending is answered with null first, which ends it before
            // the new callback replaces it, so only one callback is held at a time.
            if(ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }
            ProductDetailsActivity.this.filePathCallback = filePathCallback;
            // Returning true tells the WebView that the activity now owns the callback and will
            // deliver the result through it later.
            return true;
        }

    }

    /**
     * Handles the add-to-cart button: it builds an integration event, waits for the integration
     * result, then validates the selection and posts a cart message.
     */
    class CartClickListener implements View.OnClickListener {

        public void onClick(View v) {
            try {
                // With a quantity field present, its text replaces the default quantity of 1
                // before anything else runs.
                if (hasQuantityInput) {
                    EditText editText = (EditText) findViewById(quadetra.android.app.R.id.product_item_addtocart_total_quantity);
                    quantity = Integer.parseInt(editText.getText().toString());
                }

                JSONObject eventPayload = new JSONObject();
                // The event type starts as add_to_cart and becomes go_to_cart only when the
                // selected variant is found and already marked as added to the cart.
                eventPayload.put("type", "add_to_cart");
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    Variant selectedVariant = variantFinder.findVariant(product, selectedVariantId);
                    if ((selectedVariant != null) && selectedVariant.isAddedToCart()) {
                        eventPayload.put("type", "go_to_cart");
                    }
                }

                // All cart work waits for this callback: onTaskCompleted continues to validation,
                // and onTaskFailed shows a popup and adds nothing.
                evaluateIntegrationActions("cta_click", eventPayload, new OnTaskCompleteListener() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        try {
                            boolean allValuesSelected = checkValidationErrors();
                            if (allValuesSelected) {
                                // A result of -1 means every option has a value; any other number
                                // is the index of an option still to choose and is used below to
                                // name it in a toast.
                                int position = findVariantIndex();
                                if (position == -1) {
                                    String predictiveVariantId = "";
                                    if (productJson != null && !productJson.isNull("product")) {
                                        JSONObject productObject = productJson.getJSONObject("product");
                                        if (!productObject.isNull("selected_variant")) {
                                            predictiveVariantId = productObject.getString("selected_variant");
                                        }
                                    }
                                    // Without a predictive variant id the cart is handled by
                                    // addToCart2; otherwise the product JSON is parsed again and a
                                    // cart item is built for that variant.
                                    if (TextUtils.isEmpty(predictiveVariantId)) {
                                        addToCart2(quantity, false,false);
                                    } else {
                                        JSONObject productObject = productJson.getJSONObject("product");
                                        ImageUrlResolver converter = new ImageUrlResolver(context);
                                        Utility utility = Utility.getInstance(context);
                                        ProductModel productModel = converter.parseProduct(productObject,"",false);
                                        // For example, a selected_variant of "123" picks the
                                        // variant with that id from the parsed product's list, and
                                        // its position becomes the cart item's variant index.
                                        Variant variant_product = utility.getVariantByVariantId(predictiveVariantId, productModel.getVariantList());
                                        ShoppingCartItem cartItem = new ShoppingCartItem();
                                        cartItem.setProduct(productModel);
                                        cartItem.setQuantity(quantity);
                                        cartItem.setVariantIndex(variant_product.getPosition());
                                        cartItem.setVariant_id(predictiveVariantId);
                                        // The item is always marked available for sale here, and
                                        // no stock check is made on this path.
                                        cartItem.setAvailableForSale(true);
                                        cartItem.setSelling_plan_id(sellingPlanId);
                                        cartItem.setSelling_plan_name(sellingPlanName);

                                        if(customAttributes.size()>0) {
                                            cartItem.setCustomAttributes(customAttributes);
                                        }

                                        Bundle bundle = new Bundle();
                                        bundle.putString("TAG", getString(quadetra.android.app.R.string.add));


                                        // An empty source page falls back to the analytics tag for
                                        // this details screen, so the cart message always carries
                                        // a SOURCE PAGE value.
                                        if (TextUtils.isEmpty(sourcePage)) {
                                            bundle.putString("SOURCE PAGE", getString(quadetra.android.app.R.string.tag_analytics_pdp));
                                        } else {
                                            bundle.putString("SOURCE PAGE", sourcePage);
                                        }

                                        if (!TextUtils.isEmpty(source)) {
                                            bundle.putString("SOURCE", source);
                                        }

                                        bundle.putParcelable(getString(quadetra.android.app.R.string.cart_item), cartItem);
                                        sendMessage(9, bundle); // 9 for cart action
                                    }
                                } else {
                                    String productType = "Product";
                                    // The option name is used only when the index lies inside
                                    // productOptions; otherwise the toast falls back to the word
                                    // "Product".
                                    if (productOptions.size() > position) {
                                        productType = productOptions.get(position).getName();
                                    }
                                    Toast toast = Toast.makeText(getApplicationContext(), getString(quadetra.android.app.R.string.please_select) + productType, Toast.LENGTH_SHORT);
                                    // The toast sits near the top, offset by the action bar height
                                    // plus 20 pixels so it appears just below the bar.
                                    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, getResources().getDimensionPixelSize(quadetra.android.app.R.dimen.abc_action_bar_default_height_material) + 20);
                                    toast.show();
                                }
                            }
                        } catch (Exception ex) {}
                    }

                    @Override
                    public void onTaskFailed(Object result) {
                        // A String result from the integration replaces the default validation
                        // message; any other result keeps the resource text.
                        String validationFailed = getString(quadetra.android.app.R.string.cart_valiaton_failed);
                        loadingLayout.setVisibility(View.GONE);
                        if(result!=null&&result instanceof String){
                            validationFailed = String.valueOf(result);
                        }
                        showValidationFailedPopup(validationFailed);

                    }
                });

                // Reached only when building the payload and calling evaluateIntegrationActions
                // both complete without throwing.
                AnalyticsLogger.log("PDPg-AddToCartClickListener-onClick-variant-id-" + selectedVariantId);
            } catch (Exception ex) {
                // Any exception thrown in this method is sent as an error report instead of
                // reaching the click dispatcher.
                new ErrorReportTask(ProductDetailsActivity.this, ex, ErrorConstants.TYPE, ErrorConstants.SUBTYPE, ProductDetailsActivity.this.getClass().getSimpleName()).execute();
            }
        }

    }


    /**
     * Handles the wish list icon: when the config requires login it first checks connectivity and
     * the signed-in customer, and otherwise it posts the wish list message at once.
     */
    private class OptionClickListener implements View.OnClickListener {

        public void onClick(View v) {
            if (AppConfig.Wishlist.requiresLogin) {
                boolean shouldUpdateWishList = true;
                if(connectivity.isConnected()){
                    Utility utility = Utility.getInstance(context);
                    // A user counts as signed in only when Utility says so and SDKUtility also has
                    // a customer, and failing either check opens the login screen.
                    if(!utility.IsUserLoggedIn() || SDKUtility.getCustomer()==null)
                    {
                        isLoginRequested = true;
                        Intent i = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                        i.putExtra("is_guest_login", false);
                        i.putExtra("isFromPlaceOrder", true);
                        i.putExtra(getString(quadetra.android.app.R.string.tag_analytics_macro_source_screen), getString(quadetra.android.app.R.string.tag_analytics_pdp));

                        // Request code 900 identifies this login launch when its result returns to
                        // the activity.
                        ProductDetailsActivity.this.startActivityForResult(i, 900);

                        overridePendingTransition(quadetra.android.app.R.anim.shopify_right_in, quadetra.android.app.R.anim.shopify_left_out);
                        shouldUpdateWishList = false;
                    }
                }
                else{
                    showMessage(getString(quadetra.android.app.R.string.internet_unavailble));
                    shouldUpdateWishList = false;
                }
                // Stays true only when the device is online and a customer is signed in, so going
                // offline or opening the login screen sends nothing.
                if(shouldUpdateWishList) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(quadetra.android.app.R.string.add));
                    bundle.putParcelable(getString(quadetra.android.app.R.string.wish_list), product);

                    int position = findVariantIndex();

                    if (position == -1) {
                        if (!TextUtils.isEmpty(selectedVariantId)) {
                            bundle.putString("VARIANT", selectedVariantId);
                        }
                        // The tag sent here is the value from before the toggle below, so the
                        // handler sees the icon's old state.
                        bundle.putString("imageTag",likeImageView.getTag().toString());
                        sendMessage(10, bundle);
                        // The tag flips between "unlike" and "like", and the icon and message
                        // change with it, so each tap reverses the previous one.
                        if (likeImageView.getTag().toString().equalsIgnoreCase("unlike")) {
                            likeImageView.setTag("like");
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), quadetra.android.app.R.drawable.like_icon_hover);
                            likeImageView.setImageBitmap(bitmap);
                            showMessage(getResources().getString(quadetra.android.app.R.string.adding_to_wishlist));
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), quadetra.android.app.R.drawable.like_icon);
                            likeImageView.setImageBitmap(bitmap);
                            likeImageView.setTag("unlike");
                            showMessage(getResources().getString(quadetra.android.app.R.string.remove_from_wishlist));
                        }

                    } else {
                        String productType = "Product";
                        if (productOptions.size() > position) {
                            productType = productOptions.get(position).getName();
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), getString(quadetra.android.app.R.string.please_select) + " " + productType, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, getResources().getDimensionPixelSize(quadetra.android.app.R.dimen.abc_action_bar_default_height_material) + 20);
                        toast.show();
                    }
                }

            } else {
                // The message depends on isInWishList, which this branch never changes, and the
                // bundle carries no variant or image tag.
                if(isInWishList){
                    showMessage(getResources().getString(quadetra.android.app.R.string.remove_from_wishlist));
                }
                else{
                    showMessage(getResources().getString(quadetra.android.app.R.string.adding_to_wishlist));
                }
                AnalyticsLogger.log("PDPg-WishListClickListener-onClick");
                Bundle bundle = new Bundle();
                bundle.putString("TAG",getString(quadetra.android.app.R.string.add));
                bundle.putParcelable(getString(quadetra.android.app.R.string.wish_list),product);
                sendMessage(10,bundle);
            }

        }
    }


    /**
     * Each message code goes to one handler; code 9 matches the cart messages and code 10 the wish
     * list messages posted above, and unknown codes fall through to Handler's default handling.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9: {
                    handleCartMessage(msg);
                    break;
                }

                case 10: {
                    handleRequestStatus(msg);
                    break;
                }
                case 16: {
                    handleCheckoutLogin(msg);
                    break;
                }
                case 31: {
                    handleValidateResponse(msg);
                    break;
                }

                case 43: {
                    startCheckout(msg);
                    break;
                }

                case 50: {
                    showDescription(msg);
                    break;
                }

                case 59: {
                    loadRelatedProducts(msg);
                    break;
                }

                default:
                    super.handleMessage(msg);
            }
        }

    }

}
