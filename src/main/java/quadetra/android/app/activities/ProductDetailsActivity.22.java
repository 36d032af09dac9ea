/*
 * Runs a product details screen built from several adapters and web clients that share the
 * activity's selection state. A "shop the look" strip lists related products: the row at
 * currentIndex gets a black border and calls showProduct on every bind, and tapping another row
 * first saves the current variant and options under the shown product's id, then moves
 * currentIndex and rebinds the strip. Option rows write into selectedOptions, then run the refresh
 * calls and close the dialog. ProductImagesAdapter takes its image list from imagesByVariant,
 * keyed by selectedVariantId, when it is built, and marks the pager's current page. The web
 * clients hide a progress bar when loading ends and keep at most one pending file-chooser
 * callback.
 */
package quadetra.android.app.activities;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.f.b.ae;
import com.f.b.e_2;
import java.util.ArrayList;
import java.util.HashMap;

import quadetra.android.app.R;
import quadetra.android.app.utils.BaseJsBridge;
import quadetra.android.app.utils.ImageUtils;
import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity  implements OnCartUpdateListener {

    public static ProductDetailsActivity instance;

    /**
     * Made visible when the user taps a different shop-the-look product, before the switch begins.
     */
    private RelativeLayout loadingLayout;
    private TextView cartCountView;
    /**
     * Its current item decides which thumbnail gets the black border in bindImage, and tapping a
     * thumbnail moves the pager to that thumbnail's position.
     */
    private ViewPager imagePager;

    /**
     * Dismissed as the last step after an option row is chosen, once all refresh calls have run.
     */
    private Dialog optionsDialog;

    /**
     * Maps a variant id to that variant's images; when this map is non-empty, ProductImagesAdapter
     * reads the entry for selectedVariantId instead of the product's own list.
     */
    private HashMap<String, ArrayList<ImageInfo>> imagesByVariant;

    /**
     * One entry per option column; picking a value in column c clears column c and every later
     * column first, so with three columns a pick in column 1 resets entries 1 and 2 and then sets
     * entry 1.
     */
    private String[] selectedOptions;

    /**
     * Keyed by product id; each value is a one-entry map from the variant selected when the user
     * left that product to the options array of that moment, and the array itself is stored, not a
     * copy.
     */
    private HashMap<String, HashMap<Variant, String[]>> selectionsByProduct;
    /**
     * Selections are only saved on a product switch when this list is non-null and non-empty.
     */
    private ArrayList<ProductModel> productList;
    private ShopTheLookAdapter shopTheLookAdapter;
    RelativeLayout container;
    /**
     * Target of the blurred copy of the selected image when imageDisplayMode is
     * "image_thumbnails".
     */
    private ImageView backgroundImage;
    boolean isLoaded;
    /**
     * bindImage reads this context's resources to decode the play icon for video entries without
     * an original source, so it must be assigned before such rows bind.
     */
    private Context context = null;

    int pageIndex = 0;
    /**
     * Reset to -1 when the user switches to another shop-the-look product.
     */
    int variantIndex = 0;
    /**
     * Key into imagesByVariant for the images adapter; cleared together with selectedVariant on a
     * product switch.
     */
    private String selectedVariantId ="";
    private String selectedVariantName = "";
    private ProductModel product = null;
    private Variant selectedVariant = null ;
    /**
     * Holds at most one pending file-chooser callback; a new request cancels the old one with null
     * before replacing it.
     */
    private ValueCallback<Uri[]> filePathCallback ;
    /**
     * Only "image_thumbnails", compared without case, turns on the blurred background for the
     * selected image.
     */
    private String imageDisplayMode = "";
    /**
     * Compared with equalsIgnoreCase without a null check, so it must never be set to null;
     * "left", "right" and "bottom" select thumbnail margins.
     */
    private String thumbnailPosition = "";

    int lastPosition = -1;


    /**
     * Position of the shown product in the shop-the-look list; the row at this position is
     * bordered and calls showProduct each time it is bound.
     */
    private int currentIndex = 0;

    /**
     * Shows related products as thumbnails and keeps a reference to the list it is given, so
     * changes to that list appear only after a notify call.
     */
    private class ShopTheLookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        private ArrayList<ProductModel> products;

        public ShopTheLookAdapter(ArrayList<ProductModel> products)
        {
            this.products = products;
        }
        @Override
        public int getItemCount() {
            return products.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateShopTheLookViewHolder(viewGroup, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            bindShopLook((ShopTheLookViewHolder) holder, position);

        }

        /**
         * Inflating with a null parent drops the layout root's XML layout params; the view holder
         * sets its own LinearLayout params to make up for this.
         */
        public ShopTheLookViewHolder inflateShopTheLookViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_shop_the_look, null);
            return new ShopTheLookViewHolder(itemView);
        }


        /**
         * Tags the item view with its product id, which the click handler compares against the
         * shown product; any exception while binding is swallowed and leaves the row partly bound.
         */
        public void bindShopLook(final ShopTheLookViewHolder holder, final int position)
        {
            final ProductModel product = products.get(position);
            try {
                if (product.getImageInfo() != null && product.getImageInfo().getSrc() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc())) {
                   ImageUtils.instance.loadImage(ProductDetailsActivity.this, holder.productImage, product.getImageInfo().getSrc());
                }
                holder.itemView.setTag(product.getProduct_id());
                // With currentIndex 2 and five rows, only row 2 gets the 3-pixel black stroke and
                // calls showProduct(true, product), so every rebind of that row, including the one
                // after a tap, shows that product again.
                if(currentIndex == position)
                {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setStroke(3,  Color.parseColor("#000000"));
                    holder.shopLookLayout.setBackground(drawable);
                    showProduct(true, product);
                }
                else
                {
                    // Recycled holders may still carry the border from an earlier position, so
                    // rows that are not current must clear it.
                    holder.shopLookLayout.setBackground(null);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // nothing to do when the shown product is clicked again
                        if(holder.itemView.getTag().equals(ProductDetailsActivity.this.product.getProduct_id()))
                        {
                            return;
                        }
                        loadingLayout.setVisibility(View.VISIBLE);


                        // Saves the outgoing product's variant and options before they are cleared
                        // below, so they can be looked up later by product id.
                        if(productList != null && productList.size() > 0) {
                            HashMap<Variant, String[]> selections = new HashMap<>();
                            selections.put(selectedVariant, selectedOptions);
                            selectionsByProduct.put(ProductDetailsActivity.this.product.getProduct_id(), selections);

                        }

                        // Clears the variant state so the next product starts with no chosen
                        // variant.
                        variantIndex = -1;

                        selectedVariantId = "";
                        selectedVariant = null ;

                        // notifyDataSetChanged rebinds every row, and the bind at the new position
                        // calls showProduct, which is what actually loads the tapped product.
                        currentIndex = position;
                        shopTheLookAdapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
            }

        }
        public class ShopTheLookViewHolder extends RecyclerView.ViewHolder {

            ImageView productImage;
            LinearLayout shopLookLayout;

            public ShopTheLookViewHolder(View itemView) {

                super(itemView);
                productImage = itemView.findViewById(R.id.circular_image);
                shopLookLayout = itemView.findViewById(R.id.shop_the_look_layout);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // getDimension returns pixels as a float, and the cast truncates any fraction.
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                shopLookLayout.setLayoutParams(layoutParams);
            }
        }
    }
    /**
     * Lists the values of one option column in the options dialog; column is the index this
     * adapter writes into selectedOptions.
     */
    private class SpinnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        int column = 0;
        Context context;
        ArrayList<String> values;

        public SpinnerAdapter(Context context, ArrayList<String> values, int column) {
            this.context = context;
            this.values = values;
            this.column = column;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateSpinnerRow(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindSpinnerRow((SpinnerViewHolder) viewHolder, position);
        }

        @Override
        public int getItemCount() {
            return values.size();
        }

        public SpinnerViewHolder inflateSpinnerRow(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_row, parent, false);
            return new SpinnerViewHolder(itemView);
        }

        /**
         * column must be less than selectedOptions.length, or the assignment after the clearing
         * loop throws.
         */
        public void bindSpinnerRow(SpinnerViewHolder viewHolder, final int position) {

            viewHolder.label.setText(values.get(position));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // clear this option and every option after it before setting the new value
                    for (int i = column; i < selectedOptions.length; i++)
                    {
                        selectedOptions[i] = "";
                    }
                    // The four refresh calls run only after selectedOptions holds the new value,
                    // so each sees the updated choice; the dialog is dismissed last.
                    selectedOptions[column] = values.get(position);
                    renderOptions();
                    refreshVariant(true);
                    refreshThumbnails();
                    applyImageStickers();
                    optionsDialog.dismiss();

                }
            });

        }

        public class SpinnerViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            SpinnerViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.spinnerText);
            }
        }


    }


    /**
     * Passes its context to BaseJsBridge and keeps its own reference to it, adding no behaviour of
     * its own.
     */
    public class ProductDetailsContextHolder extends BaseJsBridge {

        private Context context;

        public ProductDetailsContextHolder(Context context) {

            super(context);
            this.context = context;
        }


    }
    /**
     * Creates a new RenderScript context in its constructor, and bindImage builds a new instance
     * each time the selected thumbnail is bound in thumbnail mode.
     */
    public class BlurTransformation implements ae {

        private RenderScript renderScript;

        /**
         * Blurs a mutable ARGB_8888 copy of the input so the result can be written back into a
         * bitmap; Element.U8_4 matches that format's four bytes per pixel.
         */
        @Override
        public Bitmap a(Bitmap bitmap) {

            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur scriptIntrinsicBlur  = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // The input allocation shares the copy's memory, and the output allocation has the
            // same type, so copyTo fills the copy in place.
            scriptIntrinsicBlur.setInput(input);

            // Set the blur radius
            scriptIntrinsicBlur.setRadius(25f);

            // Start the ScriptIntrinisicBlur
            scriptIntrinsicBlur.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            // The input bitmap is recycled here, so the caller must not draw or reuse it after
            // this method returns.
            bitmap.recycle();

            return blurredBitmap;
        }



        /**
         * Returns the constant string "blur" for every instance.
         */
        @Override
        public String a() {
            return "blur";
        }

        public BlurTransformation (Context context)
        {
            renderScript = RenderScript.create(context);
        }
    }

    /**
     * Chooses its image list once, in the constructor, so a later change to selectedVariantId only
     * shows up in a newly built adapter.
     */
    private class ProductImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        Context context;
        ArrayList<ImageInfo> images;

        public ProductImagesAdapter(Context context)
        {
            this.context = context;
            // For example, if imagesByVariant has entries but none for selectedVariantId, get
            // returns null and the next check falls back to the product's list; product must be
            // non-null whenever that fallback is reached.
            if(imagesByVariant != null && imagesByVariant.size() > 0)
            {
                images = imagesByVariant.get(selectedVariantId);

            }
            else
            {
                images = product.getImageInfoList();
            }


           if(images == null || images.size() == 0)
           {
               images = product.getImageInfoList();

           }


           // fall back to a single empty image
           if(images == null || images.size() == 0)
           {
               ImageInfo imageInfo = new ImageInfo();

               imageInfo.setSrc("");

               images = new ArrayList<>();
               images.add(imageInfo);

           }
        }
        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateImageViewHolder(viewGroup, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            bindImage((ProductImageViewHolder) holder, position);

        }

        public ProductImageViewHolder inflateImageViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_images, null);
            return new ProductImageViewHolder(itemView);
        }


        /**
         * Sets the selected thumbnail's border and optional blurred background, loads the
         * thumbnail by media type, and then sets the click handling and margins; any exception is
         * printed and leaves the row partly bound.
         */
        public void bindImage(final ProductImageViewHolder holder, final int position)
        {

            try {
                ImageInfo image = images.get(position);
                // The border follows imagePager's current item only when rows are rebound, so the
                // adapter must be notified after the page changes.
                if(position == imagePager.getCurrentItem()) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);

                    int borderSize = getResources().getDimensionPixelSize(R.dimen.top_margin_1) ;
                    drawable.setStroke(borderSize,  Color.parseColor("#000000"));

                    drawable.setColor(Color.parseColor("#FFFFFF"));
                    // Padding equal to the stroke width keeps the image from covering the border.
                    holder.image.setPadding(borderSize,borderSize, borderSize, borderSize);

                    holder.image.setBackground(drawable);

                    if( !TextUtils.isEmpty(imageDisplayMode)  && imageDisplayMode.equalsIgnoreCase("image_thumbnails"))
                    {

                        if(image.getSrc() != null && !TextUtils.isEmpty(image.getSrc()))
                        {

                            try
                            {
                                // blurred copy of the selected image as background
                                ImageLoader.with(ProductDetailsActivity.this).a(image.getSrc()).a(new BlurTransformation(ProductDetailsActivity.this)).a(backgroundImage, new e_2() {
                                    @Override
                                    public void onError() {

                                    }

                                    @Override
                                    public void onSuccess() {

                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }


                        }


                        else
                        {
                            // Replaces the bordered background set just above, so a selected
                            // thumbnail with an empty source ends up with a plain white background
                            // and no border.
                            GradientDrawable drawable1= new GradientDrawable();
                            drawable1.setShape(GradientDrawable.RECTANGLE);

                            int borderSize1 = getResources().getDimensionPixelSize(R.dimen.top_margin_0) ;


                            drawable1.setColor(Color.parseColor("#FFFFFF"));
                            holder.image.setPadding(borderSize1,borderSize1, borderSize1, borderSize1);

                            holder.image.setBackground(drawable1);

                        }



                    }

                }
                else
                {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);

                    int borderSize = getResources().getDimensionPixelSize(R.dimen.top_margin_0) ;

                    drawable.setColor(Color.parseColor("#FFFFFF"));
                    holder.image.setPadding(borderSize,borderSize, borderSize, borderSize);

                    holder.image.setBackground(drawable);
                }

                // The vimeo, video and youtube branches act the same, and type names match with
                // case. With a video URL and an original source, the thumbnail loads and the play
                // icon appears on success. With a video URL but no original source, a rounded play
                // icon is drawn. Without a video URL, the no-image icon is shown.
                if(image.getType() != null && image.getType().equals("vimeo"))
                {
                    if(image.getVideoUrl() != null)
                    {
                        if(image.getOriginalSrc() != null)
                        {
                            // The tag is set before loading starts because the click handler reads
                            // the position from it.
                            holder.image.setTag(position);

                            ImageLoader.with(ProductDetailsActivity.this).a(image.getOriginalSrc()).a(holder.image, new e_2() {
                                @Override
                                public void onSuccess() {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.playIcon.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {

                                    holder.image.setImageResource(R.drawable.icon_product_no_image);
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                        else
                        {
                            holder.progressBar.setVisibility(View.GONE);
                            Bitmap icon = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(),
                                    R.drawable.play_video_icon);
                            RoundedBitmapDrawable scaledBitmapDrawable = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), icon);
                            holder.image.setImageDrawable(scaledBitmapDrawable);
                            holder.image.setTag(position);

                        }

                    }
                    else
                    {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.image.setImageResource(R.drawable.icon_product_no_image);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.image.setTag(position);
                    }
                }
                else if(image.getType() != null && image.getType().equals("video"))
                {
                    if(image.getVideoUrl() != null)
                    {
                        if(image.getOriginalSrc() != null)
                        {
                            holder.image.setTag(position);

                            ImageLoader.with(ProductDetailsActivity.this).a(image.getOriginalSrc()).a(holder.image, new e_2() {
                                @Override
                                public void onSuccess() {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.playIcon.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {

                                    holder.image.setImageResource(R.drawable.icon_product_no_image);
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                        else
                        {
                            holder.progressBar.setVisibility(View.GONE);
                            Bitmap icon = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(),
                                    R.drawable.play_video_icon);
                            RoundedBitmapDrawable scaledBitmapDrawable = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), icon);
                            holder.image.setImageDrawable(scaledBitmapDrawable);
                            holder.image.setTag(position);

                        }

                    }
                    else
                    {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.image.setImageResource(R.drawable.icon_product_no_image);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.image.setTag(position);
                    }
                }

                else if(image.getType() != null && image.getType().equals("youtube"))
                {
                    if(image.getVideoUrl() != null)
                    {
                        if(image.getOriginalSrc() != null)
                        {
                            holder.image.setTag(position);
                            ImageLoader.with(ProductDetailsActivity.this).a(image.getOriginalSrc()).a(holder.image, new e_2() {
                                @Override
                                public void onSuccess() {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.playIcon.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {

                                    holder.image.setImageResource(R.drawable.icon_product_no_image);
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                        else
                        {
                            holder.progressBar.setVisibility(View.GONE);
                            Bitmap icon = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(),
                                    R.drawable.play_video_icon);
                            RoundedBitmapDrawable scaledBitmapDrawable = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), icon);
                            holder.image.setImageDrawable(scaledBitmapDrawable);
                            holder.image.setTag(position);

                        }

                    }
                    else
                    {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.image.setImageResource(R.drawable.icon_product_no_image);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.image.setTag(position);
                    }
                }
                else
                {
                    // For any other type, the src is loaded as a plain image; the play icon is
                    // hidden because a recycled holder may have shown it for a video.
                    if (image.getSrc() != null && !TextUtils.isEmpty(image.getSrc())) {


                        holder.playIcon.setVisibility(View.GONE);
                        ImageLoader.with(ProductDetailsActivity.this).a(image.getSrc()).a(holder.image, new e_2() {
                            @Override
                            public void onSuccess() {
                                holder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {

                                    holder.image.setImageResource(R.drawable.icon_product_no_image);
                                    holder.progressBar.setVisibility(View.GONE);
                            }
                        });
                    }

                    else
                    {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.image.setImageResource(R.drawable.icon_product_no_image);
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    holder.image.setTag(position);
                }

                // Every branch above tags the image with its position, so a tap moves the pager
                // there; setCurrentItem is skipped when the pager is already on that page.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try
                        {
                            Integer imagePostion = (Integer)view.getTag();
                            if(imagePager.getCurrentItem() != imagePostion)
                            {
                                imagePager.setCurrentItem(imagePostion);
                            }


                        }
                        catch (Exception e)
                        {

                        }
                    }
                });
                // For "left" or "right", top_margin_2 goes on the right and top_margin_8 on top;
                // for "bottom" the two are swapped; any other value leaves both margins at zero.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if(thumbnailPosition.equalsIgnoreCase("left") || thumbnailPosition.equalsIgnoreCase("right"))
                {
                    layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_2);

                    layoutParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin_8);
                }
                else if(thumbnailPosition.equalsIgnoreCase("bottom"))
                {
                    layoutParams.topMargin = (int)getResources().getDimension(R.dimen.top_margin_2);

                    layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.top_margin_8);
                }

                holder.itemView.setLayoutParams(layoutParams);

            }
            catch (Exception e)
            {

                e.printStackTrace();
            }
        }
        public class ProductImageViewHolder extends RecyclerView.ViewHolder {

            ImageView image;
            ImageView playIcon;
            RelativeLayout border;
            DotProgressBar progressBar;

            public ProductImageViewHolder(View itemView) {

                super(itemView);
                image = itemView.findViewById(R.id.product_image);
                playIcon = itemView.findViewById(R.id.product_image_player);
                border = itemView.findViewById(R.id.relativeLayout_border);
                progressBar = (DotProgressBar) itemView.findViewById(R.id.product_item_image_progressBar);
            }
        }
    }

    /**
     * Reveals the WebView and hides descriptionProgressBar when a page finishes; on an error it
     * only hides the progress bar and leaves the WebView's visibility as it was.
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
            // every link is loaded in this WebView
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

    /**
     * Takes over WebView's file-chooser requests and keeps the callback on the activity; no
     * chooser screen is started in this class.
     */
    private class FileChooserChromeClient  extends WebChromeClient
    {

        public FileChooserChromeClient()
        {

        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            // cancel a pending request before keeping the new callback
            if (ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }

            // Returning true tells WebView that the result will be delivered through this stored
            // callback, which must later receive either the chosen URIs or null.
            ProductDetailsActivity.this.filePathCallback = filePathCallback;

            return true;
        }
    }
}
