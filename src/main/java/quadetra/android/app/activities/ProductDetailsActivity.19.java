/*
 * Displays a single product and the actions around it: image stickers, buy-now checkout, response
 * sheets, link opening and a strip of related products. applyImageStickers picks the first stored
 * sticker whose conditions match the current product and selectedVariant, then loads, positions
 * and sizes it relative to the image pager. Tapping a related product or a checkout-failure event
 * resets the shared product state and calls fetchProduct. showCheckoutSheet reads orderAttributes
 * and checkoutHooks, so both maps must exist before it runs. BlurTransformation is a Picasso
 * transformation that returns a blurred copy of each bitmap.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import quadetra.android.app.R;
import quadetra.android.app.home.AuthFragment;
import quadetra.android.app.home.CartRepository;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.core.utils.AnalyticsTracker;
import ecommerce.plobalapps.shopify.data.requests.RelatedProductsRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Registered through OnCartUpdateListener, so onProfileUpdated is called with event tags; only the
 * checkout-failure tag causes a reload here.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener{
    private TextView placeholderText;
    private LinearLayout stickerContainer;
    private String productHandle = "";
    /**
     * Cleared together with selectedVariant when a different related product is tapped, so no
     * stale variant carries over to the next fetch.
     */
    private String selectedVariantId = "";
    /**
     * Read by sharing, sticker conditions and the related-product strip; a tap on a related
     * product replaces it with a model that carries only the new product id.
     */
    private ProductModel product = null;
    /**
     * applyImageStickers skips every sticker while this is null, so no sticker shows until a
     * variant is selected.
     */
    private Variant selectedVariant = null;
    private Bitmap likeBitmap = null;
    private ImageView stickerImage = null;
    private RelativeLayout loadingLayout;
    private DotProgressBar progressBar;
    private AuthFragment authFragment;
    public static ProductDetailsActivity instance;
    /**
     * Must be non-null before showCheckoutSheet, which calls size() on it; it is passed on only
     * when it has at least one entry.
     */
    private HashMap<String,String> orderAttributes;
    /**
     * Must be non-null before showCheckoutSheet; it is passed on only when it holds the key
     * setCheckoutBehaviourWithAddress.
     */
    private HashMap<String,String> checkoutHooks;
    /**
     * Reset to 0 at the start of every loadRelatedProducts call and raised by one for each error
     * the related-products request reports.
     */
    private int failureCount;
    /**
     * Used to inflate each related-product item, so it must be set before loadRelatedProducts
     * delivers results.
     */
    private LayoutInflater layoutInflater;
    /**
     * Handed to the sticker and related-product image loaders and used for their resources, so it
     * must be set before either runs.
     */
    private Context context = null;
    RelativeLayout container;
    /**
     * When true, loadRelatedProducts gives the related-products row the transparent PDP background
     * colour.
     */
    private boolean transparentBackground = false;
    private boolean isInWishList = false;
    int pageIndex=0;
    int variantIndex=0;
    /**
     * Its current width is the base for the sticker width and height multipliers in
     * applyImageStickers.
     */
    private ViewPager imagePager;

    /**
     * Shares the current product with the PDP analytics tag and then logs its id; product must be
     * non-null when the view is clicked.
     */
    class ShareClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            ShareHelper.instance.share(ProductDetailsActivity.this,product , getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-"+product.getProduct_id());
        }
    }

    int lastPosition = -1;


    /**
     * Reads the sticker list saved under product_image_sticker and walks it in order. A sticker
     * counts only if show is true, conditions is a non-empty array and selectedVariant is set. A
     * missing or unparsable preference returns at once and leaves the sticker views as they were.
     * For each candidate, a failed check hides the container and moves on. The first match shows
     * the container, hides the placeholder text, loads its image, applies its position and size,
     * and then returns.
     */
    public void applyImageStickers() {
        JSONArray stickers_array;
        try {
            String stickers_json = AppPreferences.getString("product_image_sticker", "");
            if (TextUtils.isEmpty(stickers_json)) {
                return;
            }
            stickers_array = new JSONArray(stickers_json);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            for (int i = 0; i < stickers_array.length(); i++) {
                final JSONObject sticker_object = stickers_array.getJSONObject(i);
                // A missing show key, a false value or a null conditions entry skips the sticker
                // without touching the container's visibility.
                if (sticker_object.has("show") && sticker_object.getBoolean("show") && !sticker_object.isNull("conditions")) {
                    JSONArray conditions_array = sticker_object.getJSONArray("conditions");
                    if (conditions_array.length() <= 0) {
                        continue;
                    }
                    AppConfig appConfig = new AppConfig();
                    if (selectedVariant == null) {
                        continue;
                    }
                    // The condition checker gets both the selected variant and the product, so a
                    // condition can test fields of either.
                    ConfigModel configModel = new ConfigModel();
                    configModel.object1 = selectedVariant;
                    configModel.object2 = product;

                    // Visibility ends up following the last check made. If stickers 0 and 1 fail
                    // and 2 matches, the container is hidden twice and then shown. If none match,
                    // it stays hidden.
                    if (!appConfig.checkConditions(conditions_array, configModel)) {
                        stickerContainer.setVisibility(View.GONE);
                        continue;
                    } else {
                        stickerContainer.setVisibility(View.VISIBLE);
                        placeholderText.setVisibility(View.GONE);
                    }
                    if (sticker_object.has("type")) {
                        String type = sticker_object.getString("type");
                        // Only the type image loads anything. Any other type still gets position
                        // and sizing but no image.
                        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                            String imageUrl = sticker_object.getString("url");
                            if (!TextUtils.isEmpty(imageUrl)) {
                                // The progress bar is shown before the asynchronous load, and both
                                // callbacks hide it. The sticker image becomes visible only when
                                // the load succeeds.
                                progressBar.setVisibility(View.VISIBLE);
                                ImageLoader.with(context).load( imageUrl).into(stickerImage, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                stickerImage.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                              progressBar.setVisibility(View.GONE);
                                            }
                                        }
                                );
                            }
                        }
                    }
                    if (sticker_object.has("position")) {
                        String position = sticker_object.getString("position");
                        // Placement is left entirely to ShareHelper.setPosition with the raw
                        // position string.
                        ShareHelper.instance.setPosition(stickerContainer, position);
                    }

                    // Only the first matching sticker is applied; if sizing it fails, the next one is tried.
                    try {
                        // Both sides scale from the pager width. With a 1080 px pager,
                        // width_multiplier 0.25 gives 270 and height_multiplier 0.1 gives 108,
                        // with the int cast dropping any fraction. A missing multiplier leaves
                        // MATCH_PARENT width or WRAP_CONTENT height. Before the pager is laid out
                        // its width is 0, which makes both computed sizes 0.
                        if (sticker_object.has("image_layout")) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            JSONObject layout_details = sticker_object.getJSONObject("image_layout");
                            double view_width = imagePager.getWidth();
                            if (layout_details.has("width_multiplier")) {
                                params.width = ((int) (view_width * layout_details.getDouble("width_multiplier")));
                                stickerImage.getLayoutParams().width = params.width;
                            }
                            if (layout_details.has("height_multiplier")) {
                                params.height = (int) (view_width * layout_details.getDouble("height_multiplier"));
                            }
                            stickerImage.setLayoutParams(params);
                        }
                        // Reached when sizing succeeds or when there is no image_layout at all.
                        // The image load and positioning for a sticker that then throws here have
                        // already run before the loop moves on.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the buy-now arguments for AuthFragment: the selected variant price as a float, the
     * PDP source tag, the buy-now flag set to true and the caller's login string passed through
     * unchanged. Order attributes and hooks are added only under the conditions noted on their
     * fields. The fragment then goes to its a method together with the support fragment manager
     * and its tag.
     */
    public void showCheckoutSheet(String isUserLoggedIn){
       float paymentAmount=getSelectedVariantPrice();
        authFragment = new AuthFragment();
        Bundle args = new Bundle();
        if (orderAttributes.size() != 0)
            args.putSerializable("order_attributes", orderAttributes);
        args.putString("source_screen", getString(R.string.tag_analytics_pdp));
        if(checkoutHooks.containsKey("setCheckoutBehaviourWithAddress"))
            args.putSerializable("hooks", checkoutHooks);
        args.putBoolean(getString(R.string.tag_is_from_buy_now), true);
        args.putFloat("payment_amount",paymentAmount);
        args.putString(getString(R.string.is_user_loged_in),isUserLoggedIn);
        authFragment.setArguments(args);
        authFragment.a(getSupportFragmentManager(), authFragment.getTag());
    }

    /**
     * Compares the event tag without regard to case and ignores null, empty and every other tag.
     * On checkout failure it reloads the current product through fetchProduct.
     */
    @Override
    public void onProfileUpdated(String s, Object o) {
        if (!TextUtils.isEmpty(s) && s.equalsIgnoreCase(getString(R.string.tag_checkout_failure))) {
            fetchProduct();
        }
    }

    /**
     * Does nothing unless both url and response are non-empty. Otherwise it hands both strings as
     * arguments to a CartRepository and passes it to its a method with the support fragment
     * manager.
     */
    public void showResponseSheet(String url,String response){
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(response)) {
            CartRepository cartRepository = new CartRepository();
            Bundle args = new Bundle();
            args.putString("url",url);
            args.putString("response",response);
            cartRepository.setArguments(args);
            cartRepository.a(getSupportFragmentManager(),cartRepository.getTag());
        }

    }


    /**
     * Keeps one file-chooser callback at a time in the activity's filePathCallback field.
     */
    private class FileChooserChromeClient extends WebChromeClient {



        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // A callback still pending from an earlier request gets null and is cleared before the
            // new one is stored, so the earlier WebView request is not left waiting.
            if (ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }

            ProductDetailsActivity.this.filePathCallback = filePathCallback;


            // Returning true tells the WebView that this client has taken the callback and is
            // responsible for answering it.
            return true;

        }
    }

    /**
     * Reads resonse_data, url, title and open_links_in, using empty strings as defaults and dialog
     * as the default mode. Nothing happens when url is empty or the mode is not one of the three
     * cases. Any exception from parsing or launching is caught and dropped, so a malformed payload
     * opens nothing.
     */
    private void  openLink(JSONObject jsonObject){
        if (jsonObject != null){
            try {
                final String resonse_data = jsonObject.has("resonse_data")?jsonObject.getString("resonse_data"):"";
                final String url = jsonObject.has("url")?jsonObject.getString("url"):"";
                final String title = jsonObject.has("title")?jsonObject.getString("title"):"";
                final String open_links_in = jsonObject.has("open_links_in")?jsonObject.getString("open_links_in"):"dialog";
                if (!TextUtils.isEmpty(url)){
                    switch (open_links_in) {
                        case "dialog":
                            // Posted through runOnUiThread so the sheet is created on the UI
                            // thread, whichever thread calls openLink.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showResponseSheet(url,resonse_data);
                                }
                            });
                            break;
                        case "in_app":
                            AppConfig appConfig = new AppConfig();
                            JSONObject launchJsonObject = new JSONObject();
                            try {
                                // When title is empty, the fallback reads the same key again
                                // unless it is JSON null, so feature_name always ends up as the
                                // title text or an empty string.
                                launchJsonObject.put("feature_name", TextUtils.isEmpty(title) ? jsonObject.isNull("title") ? "" : jsonObject.getString("title") : title);
                                launchJsonObject.put("container_id", "4");
                                launchJsonObject.put("app_details", appConfig.getAppDetails(this));
                                JSONObject elementsObject = new JSONObject();
                                elementsObject.put("webview_url", url);
                                launchJsonObject.put("elements_json", elementsObject);
                                // The target URL travels nested as elements_json.webview_url
                                // inside the feature_details JSON string given to
                                // MainActivityContainer.
                                Intent activityIntent = new Intent(this, MainActivityContainer.class); //Load MainActivityContainer.
                                activityIntent.putExtra("feature_details", launchJsonObject.toString()); //Pass JSON String Object
                                startActivity(activityIntent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                        case "browser":

                            // The parsed URL is opened through the builder, which is given the
                            // tracker's toolbar colour, true and the back_arrow bitmap. The
                            // activity's custom slide transition is applied afterwards.
                            Uri webpage = Uri.parse(url);
                            androidx.browser.a.c_2.a_2 builder = new androidx.browser.a.c_2.a_2();
                            builder.a(AnalyticsTracker.getToolbarColor());
                            builder.a(true);
                            builder.a(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                            builder.a();
                            builder.b().a(this, webpage);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Clears and hides the related-products row, then searches by a title prefix. The title Silk
     * Scarf - Blue splits at hyphens to Silk Scarf and is rebuilt as Silk Scarf - . A title
     * without a hyphen is sent whole. While the request runs, the row is visible but its divider
     * line is hidden. Results are observed on the Android main thread, where the views are
     * changed.
     */
    private void loadRelatedProducts() {
        failureCount = 0;
        final RelativeLayout relatedOptionsLayout = (RelativeLayout) findViewById(R.id.action_product_related_option_RelativeLayout);
        final View line = (View) findViewById(R.id.line_product_related_option_FlowLayout);
        final FlowLayout actionProductRelatedOptionsFlowLayout = (FlowLayout) findViewById(R.id.action_product_related_option_FlowLayout);
        actionProductRelatedOptionsFlowLayout.removeAllViews();
        relatedOptionsLayout.setVisibility(View.GONE);
        if (transparentBackground)
            relatedOptionsLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
        SDKUtility.getInstance(this);
        RelatedProductsRequest relatedProductsRequest = new RelatedProductsRequest(SDKUtility.graphClient(), getApplicationContext());
        String product_title = product.getTitle();
        String splitedTitle = product_title;
        // Only the text before the first hyphen is kept. A title that starts with a hyphen yields
        // just the hyphen and a space.
        if (product.getTitle().contains("-")) {
            String[] title = product.getTitle().split("-");
            splitedTitle = title[0] + "- ";
        }
        relatedOptionsLayout.setVisibility(View.VISIBLE);
        line.setVisibility(View.GONE);

        relatedProductsRequest.fetchRelatedProducts(splitedTitle)
                .b().b(io.a.i.a_2.b())
                .a(AndroidSchedulers.mainThread())
                .a(new Observer() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // An error counts toward failureCount and hides the whole row, including
                        // any spinner-free empty strip.
                        failureCount += 1;
                        relatedOptionsLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Object o) {
                        // Results arrive as a raw list that showRelatedProducts casts element by
                        // element to ProductModel.
                        showRelatedProducts((ArrayList) o);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    // Inflates one circular_xml item per product, tags it with the product id and
                    // adds it to the flow layout. The divider line is shown only after a non-empty
                    // list; a null or empty list hides the row.
                    public void showRelatedProducts(ArrayList prods) {
                        if (null != prods && prods.size() > 0) {
                            for (int i = 0; i < prods.size(); i++) {
                                final ProductModel product_model = (ProductModel) prods.get(i);
                                final String product_id = product_model.getProduct_id();
                                final View view = layoutInflater.inflate(R.layout.circular_xml, null);
                                // The related_products_design_format config defaults to circle.
                                // Any other value switches both the border and the selected marker
                                // to the square drawables.
                                String design_format = getConfigValue("related_products_design_format","circle");
                                final RelativeLayout rlImageBorder = (RelativeLayout)view.findViewById(R.id.rlImageBorder);
                                final ImageView circularImage = (ImageView) view.findViewById(R.id.circular_image);
                                FlowLayout.LayoutParams flp = new FlowLayout.LayoutParams(
                                        FlowLayout.LayoutParams.WRAP_CONTENT,
                                        FlowLayout.LayoutParams.WRAP_CONTENT);
                                view.setLayoutParams(flp);
                                view.setTag(product_id);
                                actionProductRelatedOptionsFlowLayout.addView(view);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Compares against product at the moment of the tap, so
                                        // tapping the item of the product already shown does
                                        // nothing.
                                        if (!product_id.equals(product.getProduct_id())) {
                                            loadingLayout.setVisibility(View.VISIBLE);
                                            selectedVariant = null;
                                            selectedVariantId = "";
                                            // fetchProduct then runs with a product that has only
                                            // its id set, while the loading layout covers the
                                            // page.
                                            product = new ProductModel();
                                            product.setProduct_id(product_id);
                                            fetchProduct();
                                        }
                                    }
                                });
                                ArrayList<ImageInfo> imageInfoList = product_model.getImageInfoList();
                                if (null != imageInfoList && imageInfoList.size() > 0) {
                                    final ImageInfo imageInfo = (ImageInfo) imageInfoList.get(0);
                                    if (null != imageInfo && !TextUtils.isEmpty(imageInfo.getSrc())) {
                                        // The selected marker appears only for the item matching
                                        // the current product, and only when that item has a first
                                        // image with a non-empty src.
                                        if (product_id.equals(product.getProduct_id())) {
                                            TextView view_imge = (TextView) view.findViewById(R.id.selected_view);
                                            view_imge.setVisibility(View.VISIBLE);
                                        }
                                        // Loads the first image's src as a bitmap with
                                        // icon_product_no_image as a placeholder. The first
                                        // override wraps the loaded bitmap in a drawable made
                                        // round with a(true); the second does the same with the
                                        // new_no_img resource.
                                        com.bumptech.glide.b_2.b(context)
                                                .h()
                                                .a(imageInfo.getSrc())
                                                .a(R.drawable.icon_product_no_image)
                                                .a(new com.bumptech.glide.f.a.c_2<Bitmap>() {
                                                    @Override
                                                    public void a(Bitmap resource, com.bumptech.glide.f.b.b_2<? super Bitmap> transition) {
                                                        androidx.core.graphics.drawable.b_2 roundedBitmapDrawable = androidx.core.graphics.drawable.d_2.a(context.getResources(), resource);
                                                        roundedBitmapDrawable.a(true);
                                                        circularImage.setImageDrawable(roundedBitmapDrawable);
                                                    }
                                                       @Override
                                                       public void a(Drawable drawable) {
                                                           Bitmap btmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                                           androidx.core.graphics.drawable.b_2 roundedImage = androidx.core.graphics.drawable.d_2.a(context.getResources(), btmp);
                                                           roundedImage.a(true);
                                                           circularImage.setImageDrawable(roundedImage);
                                                       }
                                                   }
                                                );
                                    }
                                }

                                if(!design_format.equalsIgnoreCase("circle")){
                                    TextView view_imge = (TextView) view.findViewById(R.id.selected_view);
                                    rlImageBorder.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.related_swatch_square));
                                    view_imge.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.related_swatch_square_black_border));
                                }else{
                                    TextView view_imge = (TextView) view.findViewById(R.id.selected_view);
                                    rlImageBorder.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.related_swatch_circle));
                                    view_imge.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.related_swatch_circle_black_border));
                                }
                            }
                            line.setVisibility(View.VISIBLE);
                        } else {
                            relatedOptionsLayout.setVisibility(View.GONE);
                        }
                    }
                });

    }

   /**
    * Creates its own RenderScript from the given context when constructed, and every instance
    * returns the same cache key.
    */
   public class BlurTransformation implements Transformation {

        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap transform(Bitmap bitmap) {
            // Blurs a mutable ARGB_8888 copy so the input bitmap is never written. Input and
            // output allocations share one type, and the result is copied back into the copy. A
            // radius of 25 is the largest that ScriptIntrinsicBlur accepts.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Allocation blurInput = Allocation.createFromBitmap(renderScript, blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation blurOutput = Allocation.createTyped(renderScript, blurInput.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blur.setInput(blurInput);
            blur.setRadius(25f);
            blur.forEach(blurOutput);
            blurOutput.copyTo(blurredBitmap);
            // Picasso requires the input to be recycled when a different bitmap is returned, so
            // the original must not be used after this.
            bitmap.recycle();
            return blurredBitmap;
        }

        @Override
        public String key() {
            // All instances share this key, so Picasso's cache sees every blur as the same
            // transformation.
            return "blur";
        }
    }


}
