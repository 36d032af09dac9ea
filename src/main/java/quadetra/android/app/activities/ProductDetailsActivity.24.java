/*
 * Shows one product's detail screen. A pager shows the product's media for the selected variant:
 * images, direct or fetched videos and YouTube embeds. A WebView shows the description, and its
 * pages can call back into the activity through a JavaScript bridge. The screen also has a share
 * action, a bitmap blur and a handler that routes message codes to the activity's methods.
 * ImagePagerAdapter reads shared activity state (product, imagesByVariant, selectedVariantId,
 * imageDisplayMode, autoPlay, currentImageIndex), and its constructor and pages touch
 * indicatorLayout, backgroundImage and imagePager, so all of these must be set before the adapter
 * is built. YouTube players collect in youtubePlayers, keyed by page position, and the bridge
 * writes page-supplied values into orderAttributes.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import quadetra.android.app.MyApplication;
import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.BaseJsBridge;
import quadetra.android.app.utils.ShareHelper;
import quadetra.android.app.view.CustomVideoPlayer;
import com.f.b.ae;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.activity.YoutubeFullScreenActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ScaleTransformation;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;

/**
 * Also receives cart updates through OnCartUpdateListener; the nested classes below all reach into
 * this instance's fields instead of keeping their own copies.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    /**
     * Static, so one flag is shared by every instance in the process rather than tracked per
     * screen.
     */
    public static boolean isActive = false;
    /**
     * Must be non-null before the pager adapter or share listener runs, since both dereference it
     * without a check.
     */
    private ProductModel product = null;
    /**
     * Key used to pick this variant's media list out of imagesByVariant when the adapter is built.
     */
    private String selectedVariantId = "";
    private String selectedOption = "";
    RelativeLayout container;
    private RelativeLayout indicatorLayout;
    private ViewPager imagePager;
    private ImageView backgroundImage;

    /**
     * Variant id to media list; when null or empty the adapter falls back to the product's own
     * image list.
     */
    private HashMap<String, ArrayList<ImageInfo>> imagesByVariant;
    private HashMap<String, String> orderAttributes;
    private DotProgressBar descriptionProgressBar;
    int pageIndex = 0;
    int variantIndex = 0;
    /**
     * Compared against each YouTube page's position to decide which player gets the URL passed on
     * readiness and which ones get b() called when they report PLAYING.
     */
    private int currentImageIndex = 0;
    /**
     * The value "image_thumbnails", in any letter case, always hides the dot indicator and hides
     * the background image whenever an image page is built.
     */
    private String imageDisplayMode = "";
    private boolean autoPlay;
    boolean isLoaded;
    /**
     * Created lazily by the first YouTube page that reports a player, so it stays null while no
     * such page has been built.
     */
    private java.util.HashMap<Integer, com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2> youtubePlayers;
    int lastPosition = -1;


    /**
     * Static reference, shared across the process rather than scoped to one screen.
     */
    public static ProductDetailsActivity instance;

    /**
     * Keeps description links on the given host inside the WebView and hands every other URL to
     * the system.
     */
    private class HostWebViewClient extends WebViewClient {
        String host;
        HostWebViewClient(String host){
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Host comparison is exact and case-sensitive through TextUtils.equals; returning
            // false lets the WebView load the URL itself.
            if (TextUtils.equals(Uri.parse(url).getHost(), host)) {
                return false;
            }
            // Links to other hosts go to an ACTION_VIEW intent; if no app can take it the
            // exception is swallowed and nothing opens.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ProductDetailsActivity.this.startActivity(intent);
            } catch (Exception ex) {
            }
            // True is returned even when the external launch failed, so a foreign link never loads
            // inside the WebView.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView is shown only once the page has finished, so a half-rendered description
            // never appears behind the progress bar.
            view.setVisibility(View.VISIBLE);
            descriptionProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This callback can fire for any failed resource, not only the main page, so the
            // progress bar may hide while the page is still loading; the WebView's visibility is
            // left as it was.
            descriptionProgressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Builds one pager page per media item, picking a video, YouTube or image layout from the
     * item's type; each page view is also the key returned to the pager.
     */
    class ImagePagerAdapter extends PagerAdapter {

        ArrayList<ImageInfo> images = null;
        Context context;
        LayoutInflater inflater;
        private com.f.b.t picasso;

        /**
         * Chooses the media list once, at construction: the selected variant's list first, then
         * the product's list, then a one-item placeholder. For example, if imagesByVariant has
         * entries but the selected variant maps to an empty list, the product list is used
         * instead. The placeholder guarantees getCount never returns zero.
         */
        public ImagePagerAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.picasso = ImageLoader.get(context);

            //if images for multiple variants is available, use images for current variant
            if (imagesByVariant != null && imagesByVariant.size() > 0) {
                images = imagesByVariant.get(selectedVariantId);
            } else {
                images = product.getImageInfoList();
            }

            if (images == null || images.size() == 0) {
                images = product.getImageInfoList();
            }
            if (images == null || images.size() == 0) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setSrc("");
                images = new ArrayList<ImageInfo>();
                images.add(imageInfo);
            }


            // With no display mode, a single page hides the dot indicator and several pages show
            // it; "image_thumbnails" always hides it, and any other mode leaves it as the layout
            // set it.
            if (TextUtils.isEmpty(imageDisplayMode)) {
                if (images.size() == 1) {
                    indicatorLayout.setVisibility(View.INVISIBLE);
                } else {
                    indicatorLayout.setVisibility(View.VISIBLE);
                }
            } else if (!TextUtils.isEmpty(imageDisplayMode)
                    && imageDisplayMode.equalsIgnoreCase("image_thumbnails")) {
                indicatorLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return (view == (View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageInfo item = images.get(position);
            View itemView;
            // Vimeo type matching ignores case; the playable path is not the stored URL but the
            // result handed to fetchImage's completion callback.
            if (!TextUtils.isEmpty(item.getType()) && item.getType().equalsIgnoreCase("vimeo")
                    && !TextUtils.isEmpty(item.getVideoUrl())) {
                itemView = inflater.inflate(R.layout.exo_player_item, container, false);
                itemView.setBackgroundColor(Color.BLACK);
                fetchImage(item.getVideoUrl(), new OnTaskCompleteListener() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        try {
                            // Player setup is posted to the UI thread because the callback's
                            // thread is not guaranteed; the resolved path is also stored on the
                            // item through setId.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String path = result.toString();
                                        item.setId(path);
                                        CustomVideoPlayer playerView = (CustomVideoPlayer) itemView.findViewById(R.id.customVideoPlayer);
                                        playerView.setVideoSource(path).setShowController(true).setAutoPlay(autoPlay).setMute(false).prepare();
                                        playerView.setRepeatMode(true);

                                    } catch (Exception ex) {
                                    }
                                }
                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed fetch is ignored, so the page stays a black, empty player layout.
                    @Override
                    public void onTaskFailed(Object result) {
                    }
                });
            } else if (!TextUtils.isEmpty(item.getType()) && item.getType()
                    .equals("video") && !TextUtils.isEmpty(item.getVideoUrl())) {
                // Unlike the vimeo check, "video" and "youtube" match case-sensitively; any other
                // type, or a missing video URL, falls through to the image page.
                itemView = inflater.inflate(R.layout.exo_player_item, container, false);

                CustomVideoPlayer playerView = (CustomVideoPlayer) itemView.findViewById(R.id.customVideoPlayer);
                playerView.setVideoSource(item.getVideoUrl()).setShowController(true).setAutoPlay(autoPlay).setMute(false).prepare();
                playerView.setRepeatMode(true);


            } else if (!TextUtils.isEmpty(item.getType()) && item.getType()
                    .equals("youtube") && !TextUtils.isEmpty(item.getVideoUrl())) {
                itemView = inflater.inflate(R.layout.youtube_item, container, false);
                YouTubePlayerView youTubePlayerView = (YouTubePlayerView) itemView.findViewById(R.id.youtube_player_view);

                getLifecycle().a(youTubePlayerView);
                // Holder shared by both listeners below: its a field keeps the player, and its b
                // field keeps the last reported second, which is reused as the start second and
                // passed to full screen.
                com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2 holder = new com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2();
                youTubePlayerView.a(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a.a_2() {


                    @Override
                    public void a(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer) {
                        if (youtubePlayers == null) {
                            youtubePlayers = new HashMap<>();
                        }
                        holder.a = youTubePlayer;
                        // A later player for the same position replaces the earlier entry, so each
                        // position maps to at most one holder.
                        youtubePlayers.put(position, holder);
                        if (currentImageIndex == position) {

                            if (autoPlay) {
                                com.pierfrancescosoffritti.androidyoutubeplayer.core.player.c.e_2.a(youTubePlayer, getLifecycle(), item.getVideoUrl(), holder.b);
                            } else {
                                com.pierfrancescosoffritti.androidyoutubeplayer.core.player.c.e_2.a(youTubePlayer, autoPlay, item.getVideoUrl(), holder.b);
                            }
                        }
                        // Every YouTube page is set to volume 0, while the direct video pages
                        // above call setMute(false).
                        youTubePlayer.setVolume(0);
                        if (autoPlay) {
                            youTubePlayer.a();
                        } else {
                            youTubePlayer.b();
                        }
                    }

                    @Override
                    public void a(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer, float second) {
                        super.a(youTubePlayer, second);
                        // Keeps the latest second reported, so a later cue, a restart after ENDED
                        // in the state callback, or the full-screen intent all see current
                        // progress.
                        holder.b = second;

                    }

                    @Override
                    public void b(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer, float second) {
                        super.b(youTubePlayer, second);
                    }

                    @Override
                    public void a(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer, com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a_2.d_2 state) {
                        super.a(youTubePlayer, state);
                        if (state.equals(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a_2.d_2.ENDED)) {
                            com.pierfrancescosoffritti.androidyoutubeplayer.core.player.c.e_2.a(youTubePlayer, getLifecycle(), item.getVideoUrl(), 0.0F);
                        }
                        if (state.equals(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a_2.d_2.PLAYING)) {
                            if (currentImageIndex != position) {
                                youTubePlayer.b();
                            }
                        }
                    }
                });

                youTubePlayerView.a(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a.c_2() {
                    @Override
                    public void a() {
                        // Full-screen view gets the video URL and holder.b under "position", so it
                        // depends on the second-reporting callback having run at least once to
                        // carry progress.
                        Intent i = new Intent(ProductDetailsActivity.this, YoutubeFullScreenActivity.class);
                        i.putExtra("url", item.getVideoUrl());
                        i.putExtra("position", holder.b);
                        startActivity(i);
                    }
                });

            } else {
                itemView = inflater.inflate(R.layout.pager_item, container, false);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.pager_item_imageView);
                DotProgressBar progressBar = (DotProgressBar) itemView.findViewById(R.id.pager_item_progressBar);
                // ShareHelper prepares the image view and its progress bar before either loader
                // writes into it.
                ShareHelper.instance.setupImageView(ProductDetailsActivity.this, imageView, progressBar);
                // The type branches above already called methods on item, so this check only
                // guards the image path's own reads.
                if (null != item) {
                    if (!TextUtils.isEmpty(item.getSrc())) {
                        final String src = item.getSrc();
                        // Any src containing ".gif" anywhere, including in a query string, goes
                        // through this separate loader chain; its progress bar is hidden at once
                        // rather than when loading ends.
                        if (!TextUtils.isEmpty(src) && src.contains(".gif")) {
                            com.bumptech.glide.b_2.b(context)
                                    .a(src).c(30000)
                                    .b(R.drawable.icon_product_no_image)
                                    .a(com.bumptech.glide.load.b.j.e)
                                    .a(imageView);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            // Clears whatever the recycled view last showed, so a stale image
                            // never flashes before the new one arrives.
                            imageView.setImageResource(0);
                            DisplayMetrics metrics = ProductDetailsActivity.this.getResources().getDisplayMetrics();
                            final int width = metrics.widthPixels;
                            final int height =
                                    (int) ProductDetailsActivity.this.getResources().getDimension(R.dimen.pdp_img_height);

                            // A single square size is taken from the screen width and the image
                            // height dimension: width 1080 and height 900 give sqrt(972000) ≈
                            // 985.9, rounded up to 986 for both sides.
                            final int picassoTargetSize = (int) Math.ceil(Math.sqrt(width * height));

                            if (!TextUtils.isEmpty(imageDisplayMode)
                                    && imageDisplayMode.equalsIgnoreCase("image_thumbnails")) {
                                backgroundImage.setVisibility(View.GONE);
                            }
                            // The first attempt applies the square size and ScaleTransformation;
                            // on error a second attempt drops the size call, and if that also
                            // fails the no-image drawable is shown. Every outcome hides the
                            // progress bar.
                            picasso.a(src).a(picassoTargetSize, picassoTargetSize)
                                    .a(new ScaleTransformation(context, width, height)).c()
                                    .a(imageView, new com.f.b.e_2() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            picasso.a(src).a(new ScaleTransformation(context, width, height))
                                                    .a(imageView, new com.f.b.e_2() {
                                                        @Override
                                                        public void onSuccess() {
                                                            progressBar.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            progressBar.setVisibility(View.GONE);
                                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                        }
                                    });
                        }
                    } else {
                        // Items with an empty src skip loading entirely and show the no-image
                        // drawable straight away.
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.icon_product_no_image);
                    }
                }

                imageView.setTag(position);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Full-screen list takes only items whose type is null, so videos and
                        // YouTube entries are left out. originalSrc is preferred over src, and
                        // items with neither are skipped.
                        ArrayList<String> imageList = new ArrayList<>();
                        for (int i = 0; i < images.size(); i++) {
                            if (images.get(i).getType() == null) {
                                String originalSrc = images.get(i).getOriginalSrc();
                                if (!TextUtils.isEmpty(originalSrc)) {
                                    imageList.add(originalSrc);
                                } else {
                                    String src = images.get(i).getSrc();
                                    if (!TextUtils.isEmpty(src)) {
                                        imageList.add(src);
                                    }
                                }
                            }
                        }
                        AnalyticsLogger.log("PDPg-ViewPagerAdapter-onClick-image-position-" + position);
                        // If no image-only items exist, a click just logs and opens nothing.
                        if (imageList.size() > 0) {
                            int selectedImageIndex = 0;
                            // Because typed items were filtered out, pager indexes don't line up
                            // with the list, so the current page's URL is matched
                            // case-insensitively instead. For pages [youtube, imgA, imgB] on page
                            // 2, imgB matches list index 1. The last match wins, and no match
                            // keeps 0.
                            String src = images.get(imagePager.getCurrentItem()).getOriginalSrc();
                            if (TextUtils.isEmpty(src)) {
                                src = images.get(imagePager.getCurrentItem()).getSrc();
                            }
                            if (!TextUtils.isEmpty(src)) {
                                for (int i = 0; i < imageList.size(); i++) {
                                    if (!TextUtils.isEmpty(imageList.get(i))) {
                                        if (imageList.get(i).equalsIgnoreCase(src)) {
                                            selectedImageIndex = i;
                                        }
                                    }
                                }
                            }
                            // Zoom setting from preferences, defaulting to 0 when unset, passed
                            // through unchanged.
                            int scalePer = sharedPreferences.getInt("image_zoom_in", 0);
                            Intent newIntent = new Intent(ProductDetailsActivity.this, ProductFullScreenActivity.class);
                            newIntent.putExtra("position", selectedImageIndex);
                            newIntent.putStringArrayListExtra("imageUrls", imageList);
                            newIntent.putExtra("scalePer", scalePer);
                            startActivity(newIntent);
                            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                        }
                    }
                });
            }

            // The page view carries its position as a tag, the same value the image view carries
            // for click handling.
            itemView.setTag(position);
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the view; entries added to youtubePlayers for that position are left as
            // they were.
            container.removeView((View) object);
        }
    }

    /**
     * Shares the current product and logs its id, so product must be loaded before this listener
     * can fire.
     */
    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ShareHelper.instance.shareProduct(ProductDetailsActivity.this, product,
                    getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }

    /**
     * Blurs bitmaps through RenderScript; a(Bitmap) returns a new blurred copy and a() returns a
     * fixed string.
     */
    public class BlurTransformation implements ae {
        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            super();
            // One RenderScript context is created per transformation instance and reused for every
            // bitmap it blurs.
            this.renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap bitmap) {
            // Create another bitmap that will hold the results of the filter.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED);
            // Output allocation takes the input's type, so both cover the same dimensions and
            // format.
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // 25 is the largest radius ScriptIntrinsicBlur accepts, so this is the strongest blur
            // it offers.
            scriptIntrinsicBlur.setInput(input);

            // Set the blur radius
            scriptIntrinsicBlur.setRadius(25);

            // Start the ScriptIntrisicBlur
            scriptIntrinsicBlur.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            // The input bitmap is recycled here, so callers must not touch it after passing it in.
            bitmap.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            // Returns the same string for every instance, whatever blur settings it uses.
            return "blur";
        }
    }


    public class ProductDetailsContextHolder extends BaseJsBridge {

        private Context context;

        @JavascriptInterface()
        public void openAR(String src3dModel) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                // Empty input does nothing; the model source is appended to the viewer query as
                // given, and the intent is limited to one package, so a missing app leads to a
                // swallowed exception.
                if (!TextUtils.isEmpty(src3dModel)) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://arvr.google.com/scene-viewer/1.0?file="
                            + src3dModel));
                    intent.setPackage("com.google.android.googlequicksearchbox");
                    ProductDetailsActivity.this.startActivity(intent);
                }
            } catch (Exception ex) {
            }
        }


        @JavascriptInterface()
        public void addOrderAttributeProperty(String data) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                // Each top-level key is copied as a string and overwrites any earlier value. For
                // example, {"gift":"yes","n":2} stores "yes" and "2", since getString coerces
                // numbers. Invalid JSON is ignored, and a key whose value can't be read is skipped
                // alone.
                JSONObject jsonObject = new JSONObject(data);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        String value = jsonObject.getString(key);
                        orderAttributes.put(key, value);
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex) {
            }

        }

        @JavascriptInterface()
        public void removeOrderAttributeProperty(String key) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            // Removing a key that isn't present is a no-op.
            if (orderAttributes.containsKey(key)) {
                orderAttributes.remove(key);
                if (orderAttributes.size() == 0) {
                    // Once the map empties it is replaced by a LinkedHashMap, so entries added
                    // after that keep insertion order.
                    orderAttributes = new LinkedHashMap<>();
                }
            }

        }

        @android.webkit.JavascriptInterface
        public void redirectTo(String navData) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            // Reads app_feature_id from the JSON; a missing key, an unrecognised id or invalid
            // JSON does nothing.
            try {
                String appFeatureId = "";
                JSONObject jsonObject = new JSONObject(navData);
                if (jsonObject.has("app_feature_id")) {
                    appFeatureId = jsonObject.getString("app_feature_id");
                }
                switch (appFeatureId) {
                    case "loginscreen":
                        // The login screen opens only for a user not already logged in, flagged as
                        // coming from placing an order and with the profile screen as analytics
                        // source.
                        if (!MyApplication.getInstance().isLoggedIn(ProductDetailsActivity.this)) {
                            Intent accountActivity = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                            accountActivity.putExtra("is_guest_login", false);
                            accountActivity.putExtra("isFromPlaceOrder", true);
                            accountActivity.putExtra(ProductDetailsActivity.this.getString(R.string.tag_analytics_macro_source_screen),
                                    ProductDetailsActivity.this.getString(R.string.tag_source_screen_my_profile));
                            ProductDetailsActivity.this.startActivity(accountActivity);
                            ProductDetailsActivity.this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                        break;
                    case "registerscreen":
                        Intent accountActivity = new Intent(ProductDetailsActivity.this, LoginRegisterActivity.class);
                        // CLEAR_TOP means that if the register screen is already in the task, the
                        // screens above it are cleared rather than a second copy being stacked.
                        accountActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ProductDetailsActivity.this.startActivity(accountActivity);
                        ProductDetailsActivity.this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                    case "previousmenu":
                        // Closing this activity returns the user to whatever screen launched it.
                        ProductDetailsActivity.this.finish();
                        break;
                }
            } catch (Exception ex) {
            }

        }
    }

    // Dispatches service messages to their handlers by message code.
    private class MessageHandler extends Handler {
        /**
         * Created without a Looper argument, so messages are handled on the thread that
         * constructed the handler.
         */
        @Override
        public void handleMessage(Message msg) {
            // Each code goes to exactly one activity method; codes not listed fall through to the
            // default Handler behaviour.
            if (msg.what == 9) {
                handleCartMessage(msg);
            } else if (msg.what == 10) {
                handleRequestStatus(msg);
            } else if (msg.what == 16) {
                handleCheckoutLogin(msg);
            } else if (msg.what == 31) {
                handleValidateResponse(msg);
            } else if (msg.what == 43) {
                startCheckout(msg);
            } else if (msg.what == 50) {
                showDescription(msg);
            } else if (msg.what == 59) {
                loadRelatedProducts(msg);
            } else {
                super.handleMessage(msg);
            }
        }
    }

}
