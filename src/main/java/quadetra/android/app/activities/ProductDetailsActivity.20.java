/*
 * Builds parts of a product details screen: a RenderScript blur for bitmaps, a WebView chrome
 * client that keeps one pending file chooser callback, a share button handler and a strip of
 * related products. showRelatedProducts reads the "related_products" JSON config to get the crop
 * type, the result limit and, for metafield-based collections, a URL taken from the shown
 * product's metafields. It then requests the related products and adds one round or square
 * thumbnail per result to a flow layout. Tapping a thumbnail replaces the shown product with a
 * model that holds only the tapped id, clears the variant selection, calls fetchProduct and moves
 * the selection marker to that thumbnail. The fields context, layoutInflater, loadingLayout and
 * product must be set before the related products response arrives, because its callbacks read
 * them.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Messenger;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.ShareHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.f.b.ae;

import ecommerce.plobalapps.shopify.actions.product.RelatedProductsAction;
import ecommerce.plobalapps.shopify.base.action.BaseAction;
import ecommerce.plobalapps.shopify.base.executor.RequestExecutor;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {
    /**
     * Used by Glide and for decoding fallback images inside the related products callbacks, so it
     * must not be null when results arrive.
     */
    private Context context = null;

    int pageIndex = 0;
    int variantIndex = 0;

    /**
     * Reset to an empty string, together with selectedVariant, whenever a related product is
     * tapped.
     */
    private String selectedVariantId = "";
    private String selectedOption = "";

    /*  Product model which maintains the details of the shown product.  */
    private ProductModel product = null;

    /*  Selected variant of the product.  */
    private Variant selectedVariant = null;

    private OptionClickListener clickHandler = null;

    /**
     * Made visible when a related product is tapped, so loading shows while fetchProduct runs.
     */
    private RelativeLayout loadingLayout;

    /**
     * Reset to zero at the start of every showRelatedProducts call.
     */
    private int failureCount;
    /**
     * Inflates each related product thumbnail; it must be set before showRelatedProducts gets a
     * response.
     */
    private LayoutInflater layoutInflater;

    public static ProductDetailsActivity instance;
    public static boolean isActive;

    RelativeLayout container;
    private Messenger serviceMessenger;
    /**
     * When true, the related products strip gets the transparent background colour instead of its
     * layout default.
     */
    private boolean transparentBackground = false;

//  Blur transformation.
public class BlurTransformation implements ae {
    /**
     * ScriptIntrinsicBlur accepts radii above 0 and up to 25, so this is the strongest blur it
     * allows.
     */
    private static final int MAX_BLUR_RADIUS = 25;

    /**
     * Created once in the constructor and reused for every bitmap this instance blurs.
     */
    private RenderScript renderScript;

    public BlurTransformation(Context context) {
        this.renderScript = RenderScript.create(context);
    }

    @Override
    public String a() {
        return "blur";
    }

    /**
     * Blurs a mutable ARGB_8888 copy of source, recycles source and returns the copy, so callers
     * must not use source after this call.
     */
    @Override
    public Bitmap a(Bitmap source) {
        // The copy gives a mutable 8-bit-per-channel buffer that matches Element.U8_4, whatever
        // config source uses.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);

        // Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(
                renderScript,
                bitmap,
                Allocation.MipmapControl.MIPMAP_FULL,
                Allocation.USAGE_SHARED
        );
        // Output has the same type as input, meaning the same size and element, so copyTo fills
        // the bitmap exactly.
        Allocation output = Allocation.createTyped(renderScript, input.getType());

        // Load up an instance of the specific script that we want to use.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setInput(input);

        // Set the blur radius
        script.setRadius(MAX_BLUR_RADIUS);

        // Start the ScriptIntrinisicBlur
        script.forEach(output);

        // Copy the output to the blurred bitmap
        output.copyTo(bitmap);

        // Safe to recycle here because only the blurred copy is returned.
        source.recycle();

        return bitmap;
    }

}

    /**
     * Keeps at most one pending chooser callback, stored in the activity's filePathCallback field.
     */
    private class FileChooserChromeClient extends WebChromeClient {
        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // An older chooser callback still waiting is answered with null before it is replaced,
            // so each callback gets one answer.
            if (ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }

            // Returning true below tells the WebView the chooser is handled here, so this stored
            // callback must later get the chosen Uris or null.
            ProductDetailsActivity.this.filePathCallback = filePathCallback;

            return true;
        }
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shares the product currently shown, which replaces itself when a related product is
            // tapped, so product must be set before a click.
            ShareHelper.INSTANCE.shareProduct(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }

    //**************************************** related product Options****************************//
    private void showRelatedProducts() {
        failureCount = 0;
        // The whole strip is hidden again if the request returns no products.
        final RelativeLayout relatedOptionLayout = (RelativeLayout) findViewById(R.id.action_product_related_option_RelativeLayout);
        if(transparentBackground){
            relatedOptionLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
        }
        final View lineView = findViewById(R.id.line_product_related_option_FlowLayout);
        final FlowLayout flowLayout = (FlowLayout) findViewById(R.id.action_product_related_option_FlowLayout);
        // A null metafield list is swapped for an empty one so the lookup below simply finds
        // nothing.
        ArrayList<MetaFieldModel> metaFieldModelsFromWebList = product.getMetaFieldModelArrayList();
        if (metaFieldModelsFromWebList == null) {
            metaFieldModelsFromWebList = new ArrayList<>();
        }
        // These defaults are used when the config is empty or lacks a key; url stays empty unless
        // a matching metafield is found.
        String url = "";
        String crop_type = "";
        String type = "";
        int limit = -1;
        // Expected shape: {"type", "limit", "image_config": {"crop_type"}, "metafields":
        // {"namespace", "key", "type"}}.
        String configValue = getConfigValue("related_products", "");
        if (!configValue.isEmpty()) {
            try {
                JSONObject configJSONObject = new JSONObject(configValue);
                if (configJSONObject.has("image_config")) {
                    JSONObject image_config = configJSONObject.getJSONObject("image_config");
                    if (image_config.has("crop_type")) {
                        crop_type = image_config.getString("crop_type");
                    }
                }
                if (configJSONObject.has("type")) {
                    type = configJSONObject.getString("type");
                    // The limit is read only when "type" is present, so with no "type" it stays
                    // -1.
                    limit  = configJSONObject.optInt("limit");
                }
                // The outer type is matched ignoring case, but the metafield type below must equal
                // "collection_based" exactly.
                if (type.equalsIgnoreCase("metafields_based") && configJSONObject.has("metafields")) {
                    JSONObject metafieldsObject = configJSONObject.getJSONObject("metafields");
                    if (metafieldsObject.has("namespace")) {
                        // Only "namespace" is checked first; a missing "type" or "key" makes
                        // getString throw, which skips to the catch with url still empty.
                        String metafield_type = metafieldsObject.getString("type");
                        if (metafield_type.equals("collection_based")) {
                            String namespace = metafieldsObject.getString("namespace");
                            String key = metafieldsObject.getString("key");
                            if (metaFieldModelsFromWebList != null) {
                                for (MetaFieldModel metaFieldModel : metaFieldModelsFromWebList) {
                                    // The first metafield whose namespace and key both match
                                    // supplies the collection URL, and the loop stops there.
                                    if (metaFieldModel.namespace.equals(namespace) && metaFieldModel.key.equals(key)) {
                                        url = metaFieldModel.value;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Values read before a parse error are kept; for example, a crop_type read before
                // a bad "metafields" entry is still used.
                e.printStackTrace();
            }

        }
        // The strip shows at once, while its divider stays hidden until at least one thumbnail is
        // added.
        relatedOptionLayout.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.GONE);
        // Caps the request at 250: a limit of 40 gives 40, 500 gives 250 and -1 (no type) gives
        // 250.
        int limitValue = 250;
        if(limit != -1){
            limitValue = Math.min(limitValue, limit);
        }
        RelatedProductsAction productMetafieldCollectionAction = new RelatedProductsAction(SDKUtility.graphClient(), getApplicationContext(), RequestExecutor.getInstance(), getString(R.string.source_screen_pdp),false,limitValue);
        productMetafieldCollectionAction.fetchProducts(url, crop_type, new BaseAction.ResponseCallback() {

            @Override
            public void onResponse(Object result) {
                // The result is cast without a check and is expected to be a list of ProductModel.
                showRelatedProducts((ArrayList<ProductModel>) result);
            }

            @Override
            public void onError(Throwable t) {
            }


            public void showRelatedProducts(ArrayList<ProductModel> products) {
                if (products != null && (products.size() > 0)) {
                    // Old thumbnails are removed first, so calling this again does not duplicate
                    // them.
                    flowLayout.removeAllViews();
                    for (int i = 0; i < products.size(); i++) {
                        /* products */
                        ProductModel productModel = products.get(i);
                        final String productId = productModel.getProduct_id();

                        // Inflated without a parent, so the wrap-content layout params are set on
                        // the view by hand.
                        View view = layoutInflater.inflate(R.layout.circular_xml, null);
                        // Any value other than "circle", in any case, gives square thumbnails and
                        // square borders.
                        final String designFormat = getConfigValue("related_products_design_format", "circle");
                        final RelativeLayout rlImageBorder = view.findViewById(R.id.rlImageBorder);
                        final ImageView imageView = view.findViewById(R.id.circular_image);

                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                                FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(layoutParams);
                        // The product id tag is how the click handler finds which thumbnail to
                        // mark as selected.
                        view.setTag(productId);

                        flowLayout.addView(view);

                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadingLayout.setVisibility(View.VISIBLE);
                                selectedVariant = null;
                                selectedVariantId = "";

                                // The new model holds only the id, so anything that reads product
                                // before fetchProduct fills it sees empty details.
                                product = new ProductModel();
                                product.setProduct_id(productId);

                                fetchProduct();
                                try {
                                    if (flowLayout != null) {
                                        for (int i = 0; i < flowLayout.getChildCount(); i++) {
                                            // Exactly one marker is shown, on the child whose tag
                                            // equals the new id; any exception while looping is
                                            // only printed.
                                            if (flowLayout.getChildAt(i).getTag().equals(product.getProduct_id())) {
                                                ((TextView) flowLayout.getChildAt(i).findViewById(R.id.selected_view)).setVisibility(View.VISIBLE);
                                            } else {
                                                ((TextView) flowLayout.getChildAt(i).findViewById(R.id.selected_view)).setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {
                                    ignored.printStackTrace();
                                }
                            }
                        });
                        ArrayList<ImageInfo> imageInfos = productModel.getImageInfoList();
                        if (imageInfos != null && imageInfos.size() > 0) {
                            ImageInfo imageInfo = imageInfos.get(0);
                            if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                                String src = imageInfo.getSrc();
                                // Only thumbnails with an image source get the initial marker when
                                // they match the product shown now.
                                if(productId.equals(product.getProduct_id())){
                                    ((TextView) view.findViewById(R.id.selected_view)).setVisibility(View.VISIBLE);
                                }
                                // Loads in the background; the placeholder shows until
                                // onResourceReady swaps in the rounded bitmap.
                                Glide.with(context)
                                        .asBitmap()
                                        .load(src)
                                        .placeholder(R.drawable.icon_product_no_image).into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                        // When not circular, the drawable keeps its default corner
                                        // radius of zero, so the image stays square.
                                        final boolean isCircle = designFormat.equalsIgnoreCase("circle");
                                        roundedBitmapDrawable.setCircular(isCircle);
                                        imageView.setImageDrawable(roundedBitmapDrawable);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                        // When Glide clears the target, the view shows the
                                        // new_no_img fallback instead of the placeholder it passes
                                        // in.
                                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                        final boolean isCircle = designFormat.equalsIgnoreCase("circle");
                                        roundedBitmapDrawable.setCircular(isCircle);
                                        imageView.setImageDrawable(roundedBitmapDrawable);
                                    }
                                });
                            } else {
                                // With no usable source, the fallback image is set right away and
                                // Glide is not called.
                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                final boolean isCircle = designFormat.equalsIgnoreCase("circle");
                                roundedBitmapDrawable.setCircular(isCircle);
                                imageView.setImageDrawable(roundedBitmapDrawable);
                            }
                        }
                        // The border and the selection marker drawables follow the same circle or
                        // square choice as the image.
                        if (!designFormat.equalsIgnoreCase("circle")) {
                            TextView selectedView =  view.findViewById(R.id.selected_view);
                            rlImageBorder.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_square));
                            selectedView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_square_black_border));
                        }else{
                            TextView selectedView =  view.findViewById(R.id.selected_view);
                            rlImageBorder.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_circle));
                            selectedView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_circle_black_border));
                        }

                    }

                    // Reached only when at least one thumbnail was added; a null or empty result
                    // hides the whole strip instead.
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    //no related products found
                    relatedOptionLayout.setVisibility(View.GONE);
                }

            }
        });

    }
}
