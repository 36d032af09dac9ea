/*
 * Shows one product's detail screen and keeps its state in fields: the loaded product, the
 * selected variant and options, the quantity, integration and display configs, and many view
 * references. Nested helpers work on that shared state. A blur transformation copies and blurs
 * bitmaps, and a WebView chrome client keeps only the newest file-chooser callback in
 * filePathCallback. A share listener shares the current product, and a Handler routes messages by
 * their what code to cart, checkout, description and related-product handlers. The buy-now
 * listener runs two integration action stages in a fixed order before it adds to the cart. Two
 * broadcast receivers either refresh the cart and config or flush queued integration messages.
 */
package quadetra.android.app.activities;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import quadetra.android.app.AppHelper;
import quadetra.android.app.R;
import quadetra.android.app.home.AuthFragment;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;
import com.chahinem.pageindicator.PageIndicator;
import com.squareup.picasso.Transformation;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.helpers.VariantFinder;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import android.animation.AnimatorInflater;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import quadetra.android.app.view.CustomVideoPlayer;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.Calendar;
import android.content.ComponentName;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import ecommerce.plobalapps.shopify.api.callbacks.Callbacks;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.api.requests.ProductRequest;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.PlobalFunctions;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import android.graphics.Color;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;

import java.util.Map;
import java.util.TreeMap;
import org.json.JSONException;
import privaza.android.baselib.customView.PAGridLayoutManager;
import android.text.Html;



import ecommerce.plobalapps.shopify.api.queries.ProductByIdQuery;
import ecommerce.plobalapps.shopify.images.ProductImagesQuery;
import java.util.Arrays;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.AddressModel;

import ecommerce.plobalapps.shopify.network.requests.HtmlPostRequest;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.Iterator;
import androidx.recyclerview.widget.LinearLayoutManager;
import quadetra.android.app.MyApplication;
import quadetra.android.app.adapters.ProductAdapter;
import privaza.android.baselib.model.PaymentOptionsModel;
import android.content.ClipData;
import android.content.SharedPreferences;
import android.os.Environment;
import quadetra.android.app.utils.CheckoutTask;
import ecommerce.plobalapps.shopify.tasks.CheckoutCreateTask;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Set;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.codeforvictory.android.superimageview.SuperImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;
import java.util.Objects;
import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import quadetra.android.app.adapters.SubscriptionSpinnerAdapter;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.model.integrations.subscriptions.PriceAdjustmentModel;
import privaza.android.baselib.model.integrations.subscriptions.SellingPlanOptionModel;
import privaza.android.baselib.model.integrations.subscriptions.SubscriptionPlanModel;
import com.facebook.FacebookSdk;
import ecommerce.plobalapps.shopify.helpers.ImageUrlResolver;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import quadetra.android.app.home.ProductRepository;
import ecommerce.plobalapps.shopify.api.json.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.api.loaders.products.ShopLookLoader;
import ecommerce.plobalapps.shopify.related.RelatedProducts;
import ecommerce.plobalapps.shopify.integrations.web.LinkFetcher;

import privaza.android.baselib.model.ObserverModel;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Window;
import android.webkit.CookieManager;
import androidx.core.app.ActivityCompat;
import com.google.android.material.textfield.TextInputLayout;
import privaza.android.baselib.model.integrations.ReviewWriteModel;
import quadetra.android.app.adapters.OptionsAdapter;
import quadetra.android.app.adapters.ReviewAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import ecommerce.plobalapps.shopify.data.limespot.LimespotFetcher;
import ecommerce.plobalapps.shopify.requests.reviews.ReviewsRequest;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.listeners.RecyclerViewClickListener;
import privaza.android.baselib.model.integrations.DataPassingModel;
import privaza.android.baselib.network.translation.TranslationRequest;
import ecommerce.plobalapps.shopify.network.integration.IntegrationRequest;
import quadetra.android.app.home.CartRepository;
import com.squareup.picasso.Callback;
import ecommerce.plobalapps.shopify.data.requests.RelatedProductsRequest;
import privaza.android.baselib.ImageLoader;
import com.bumptech.glide.request.target.CustomTarget;
import ecommerce.plobalapps.shopify.actions.product.RelatedProductsAction;


import privaza.android.baselib.model.MetaFieldModel;
import android.content.res.Resources;
import ecommerce.plobalapps.shopify.services.products.ProductsService;
import java.net.URI;
import java.net.URISyntaxException;
import com.squareup.picasso.Callback;
import quadetra.android.app.utils.BaseJsBridge;
import android.webkit.JavascriptInterface;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.api.products.queries.ProductByVariantFetcher;
import android.util.DisplayMetrics;
import androidx.viewpager.widget.PagerAdapter;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.activity.YoutubeFullScreenActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import privaza.android.baselib.ScaleTransformation;
import privaza.android.baselib.utils.AnalyticsTracker;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    private final io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();

    // Image transformation that blurs the bitmap with RenderScript.
    public class BlurTransformation implements Transformation {

        /**
         * One RenderScript context is created per transformation instance and reused for every
         * bitmap it blurs.
         */
        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap transform(Bitmap bitmap) {
            // The blur works on a mutable ARGB_8888 copy because the U8_4 element used below
            // expects four bytes per pixel, and the result is written back into this same copy.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED
            );
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);

            // Set the blur radius
            script.setRadius(25f);

            // Start the ScriptIntrinisicBlur
            script.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);
            input.destroy();
            output.destroy();
            script.destroy();

            // The incoming bitmap is recycled here, so the caller must not touch it after this
            // call; only the returned copy holds valid pixels.
            bitmap.recycle();

            return blurredBitmap;
        }

        @Override
        public String key() {
            // Every instance returns the same fixed string, whatever context it was built with.
            return "blur";
        }
    }

    /**
     * Only the most recent file-chooser callback is kept, and it is stored on the activity in
     * filePathCallback.
     */
    private class FileChooserChromeClient extends WebChromeClient {
        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Cancel any pending request before keeping the new callback
            if (ProductDetailsActivity.this.filePathCallback != null) {
                // Any earlier callback gets null, so its chooser request ends as cancelled instead
                // of staying open when a new one replaces it.
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }
            ProductDetailsActivity.this.filePathCallback = filePathCallback;
            // Returning true tells the WebView that the result will be delivered later through the
            // stored callback.
            return true;
        }

    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ShareHelper shareHelper = ShareHelper.INSTANCE;
            ProductDetailsActivity activity = ProductDetailsActivity.this;
            // Reads the activity's product field at click time, so a product must already be
            // loaded before this listener can fire without a NullPointerException.
            shareHelper.shareProduct(activity, activity.product,
                    ProductDetailsActivity.this.getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-"
                    + ProductDetailsActivity.this.product.getProduct_id());
        }
    }

    /**
     * Built with the default Handler constructor, it runs handleMessage on the looper of the
     * thread that created it.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {

            // Each known what code goes to one handler method that receives the whole Message. Any
            // other code falls through to the default Handler behaviour.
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
                    handleValidateResponse(message);
                    break;
                case 43:
                    startCheckout(message);
                    break;
                case 50:
                    showDescription(message);
                    break;
                case 59:
                    loadRelatedProducts(message);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * Both fields are static, so other classes can read them without holding a reference to an
     * activity object.
     */
    public static boolean isActive;
    public static ProductDetailsActivity instance;
    private ImagePagerAdapter imagePagerAdapter;
    private LinearLayout mainContentLayout;
    private LinearLayout contentLayout;
    private DotProgressBar progressBar;
    private DotProgressBar bottomLoadingIndicator;
    private String[] bundleComponents;
    private ArrayList<ProductOptions> productOptions;
    private LinearLayout optionsContainer;
    private DotProgressBar indicatorProgressBar;
    private TextView priceView;
    private TextView comparePriceView;
    private View sizeChartLine;
    private View reviewDividerView;
    private TextView discountPercentTextView;
    private TextView discountedPriceTextView;
    private TextView shippingChargesTextView;
    private TextView addToCartButton;
    private TextView bottomBuyNowButton;
    private RelativeLayout bottomBarLayout;
    private RelativeLayout bottomBuyNowLayout;
    private RelativeLayout bottomVariantLayout;
    private RelativeLayout shippingChargesLayout;
    private AnimatorSet cartAnimatorSet;
    private VariantFinder variantFinder;
    private AppConfig appConfig;
    private ImageView addToCartIcon;
    private ImageView bottomAddToCartIcon;
    private CartHelper cartHelper;
    private TextView cartCountView;
    private int imageSize;
    private ScrollView scrollView;
    private LinearLayout belowOptionsLayout;
    private TextView preOrderButton;
    private TextView sizeChartTextView;
    private TextView variantDetailsTextView;
    private TextView placeholderText;
    private TextView bottomVariantTextView;
    private RelativeLayout loadingLayout;
    private RelativeLayout indicatorLayout;
    private RelativeLayout container;
    private LinearLayout purchaseOptionsLayout;
    private LinearLayout bottomLayout;
    private LinearLayout stickerContainer;
    private LinearLayout additionalLabelLayout;
    private LinearLayout belowImageGalleryLayout;
    private LinearLayout ratingLayout;
    private LinearLayout belowImagesLayout;
    private View subscriptionOptionsView;
    private DotProgressBar bottomIndicatorProgressBar;
    /**
     * A LinkedHashMap keeps option selections in the order they were first put in.
     */
    private String[] selectedOptions;
    private HashMap<String, String> orderAttributes;
    private HashMap<String, String> checkoutHooks;
    private ArrayList<IntegrationsModel> pendingCartCallbacks;
    private ArrayList<String> integrationIds;
    private JSONObject metafieldsJson;
    private Dialog fileChooserDialog;
    /**
     * Holds at most one pending WebView file-chooser callback; FileChooserChromeClient cancels and
     * replaces it whenever a new chooser request arrives.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private IntegrationsModel integrationModel;
    private HashMap<String, ArrayList<ImageInfo>> variantImagesMap;
    private JSONObject optionStylesConfig;
    private JSONObject iconConfig;
    private JSONObject customSwatchConfig;
    private JSONObject layoutJson;
    private JSONObject actionsJson;
    private Dialog optionsDialog;
    private long startTimeSeconds;
    private HashMap<String, String> thirdPartyAttributes;
    private ImageView arrowIcon;
    private ImageView bottomArrowIcon;
    private ImageView bottomPreOrderIcon;
    private WebView descriptionWebView;
    private String inputFilePathType;
    private LayoutInflater layoutInflater;
    private ArrayList<IntegrationsModel> pendingEditorActionCallbacks;
    private ArrayList<IntegrationsModel> pendingAnalyticsCallbacks;
    private boolean isBundle;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private HashMap<Integer, com.pierfrancescosoffritti.androidyoutubeplayer.core.YouTubePlayerHolder> youtubePlayers;
    private ConstraintLayout reviewInnerLayout;
    private RatingBar reviewRatingBar;
    private TextView reviewCountText;
    private TextView reviewTextView;
    private RecyclerView reviewRecyclerView;
    RelativeLayout descriptionLayout;
    private boolean isExternal;
    private HashMap<String, HashMap<Variant, String[]>> productVariantMap;
    private int currentIndexCount;
    private ArrayList<ProductModel> productList;
    private HashMap<String, String> swatchImages;
    private HashMap<String, Variant> variantsByTitle;
    private boolean isVariantBundle;
    private AuthFragment authFragment;
    private boolean imageAssigned;
    private RelativeLayout shopTheLookLayout;
    private JSONObject integrationsConfig;
    private JSONObject displayConfig;
    private JSONObject productJson;
    private JSONObject buttonConfig;
    private RelativeLayout reviewSeeMoreLayout;
    private JSONObject iconActionConfig;
    private RatingBar selectedRatingBar;
    private LinearLayout selectByRatingLayout;
    private TextView reviewTitleText;
    private ArrayList<String> imageUrls;
    private int containerLayoutId;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ImageView stickerImageView;
    private RecyclerView recommendationsRecyclerView;
    boolean isActivityVisible;
    SDKUtility sdkUtility;
    private ViewPager imagePager;
    private PageIndicator pageIndicator;
    private Messenger serviceMessenger;
    private Context context = null;
    /**
     * Both image positions start at the first page, index 0.
     */
    int selectedImagePosition = 0;
    int previousImagePosition = 0;
    private int variantImageIndex = 0;
    /**
     * Starts empty and is appended as-is to the buy-now analytics log line.
     */
    private String selectedVariantId = "";
    private String selectedVariantTitle = "";
    private String selectedHandle = "";
    private String subscriptionOnly = "0";
    private String cartValidFlag = "";
    private ProductModel product = null;
    private Variant selectedVariant = null;
    private Bitmap productBitmap = null;
    private Bitmap blurredBitmap = null;
    private OptionClickListener optionClickListener = null;
    private CartClickListener cartClickListener = null;
    private ShareClickListener shareClickListener = null;
    private ImageView wishlistIcon = null;
    private ImageView shareIcon = null;
    private ImageView cartIcon = null;
    private ImageView backIcon = null;
    private boolean isLoading = false;
    private boolean isInWishList = false;
    /**
     * Starts at 1 and is the count the buy-now path passes to addToCart.
     */
    private int quantity = 1;
    private boolean finishedLoading = false;
    private boolean isDescriptionLoaded = false;
    private boolean isBundleProduct = false;
    private boolean autoSelectPage = false;
    private String selectedVariantType = "";
    private String importantCompId = "";
    private boolean buyNowVisible = true;
    private boolean isAddToCartVisible = true;
    private boolean showSwatches = false;
    private long lastClickTime = 0L;
    private String descriptionHtml = "";
    private String productUrl = "";
    private boolean autoClose = false;
    /**
     * Created up front so integrationsReceiver can test and clear the list even before anything
     * has been queued.
     */
    private List<IntegrationsModel> pendingIntegrations = new ArrayList<>();
    private ProgressDialog progressDialog = null;
    private HashMap<String, JSONArray> optionSwatches = new HashMap<>();
    private HashMap<String, JSONObject> optionConfigs = new HashMap<>();
    private JSONObject confirmationPopup = null;
    private boolean showQuantitySelector = true;
    private boolean showVariantImages = true;
    private boolean showReviews = true;
    private boolean descriptionVisible = true;
    private boolean relatedProductsVisible = true;
    private int selectedOptionCount = 0;
    private String currencySymbol = "";
    private String productType = "";
    private boolean isVideoPlaying = false;
    private String imagePaddingStyle = "no_padding";
    private String collectionId = "";
    private String collectionTitle = "";
    int lastPosition = -1;
    private float imageAspectRatio = 0.0F;
    private int retryCount = 0;
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cart is refreshed before the product config is reloaded, in that order on every
            // broadcast.
            updateCartBadge();
            loadProductConfig();
        }
    };
    View.OnClickListener sizeChartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                AnalyticsLogger.log("PDPg-size_chart_click_listener");
                // A null or empty size-chart string makes the click do nothing apart from the log
                // line above.
                String sizeChartJson = product.getSize_chart_Json();
                if (!TextUtils.isEmpty(sizeChartJson)) {
                    JSONObject sizeChart = new JSONObject(sizeChartJson);
                    // optString yields an empty string for a missing key, so an absent
                    // content_type simply skips the branch. Any type other than html also does
                    // nothing.
                    if (sizeChart.optString("content_type").equals("html")) {
                        // Expects a shape like {"content_type":"html","data":[{"url":"..."}]}, and
                        // only the first data entry is used. An empty array or a missing url
                        // throws a JSONException, which the catch below reports.
                        String url = sizeChart.getJSONArray("data").getJSONObject(0).getString("url");
                        Intent intent = new Intent(ProductDetailsActivity.this, WebViewTitleActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", product.getTitle());
                        startActivity(intent);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing or launching is reported through ErrorReportTask
                // instead of crashing the click.
                new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_CATEGORY,
                        ErrorConstants.ERROR_SUBCATEGORY, ProductDetailsActivity.this.getClass().getSimpleName())
                        .execute(new String[0]);
            }
        }
    };
    View.OnClickListener buyNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The preference key is the analytics PDP tag string followed by "subscription",
                // and an empty default means nothing is stored.
                String subscriptionJson = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
                boolean showSubscription;
                // showSubscription ends up false when the stored JSON is empty, unparseable or has
                // no "show" key; only an explicit "show" value can make it true.
                if (!TextUtils.isEmpty(subscriptionJson)) {
                    try {
                        JSONObject subscription = new JSONObject(subscriptionJson);
                        if (subscription.has("show")) {
                            showSubscription = subscription.getBoolean("show");
                        } else {
                            showSubscription = false;
                        }
                    } catch (Exception e) {
                        showSubscription = false;
                    }
                } else {
                    showSubscription = false;
                }
                // A subscription-only product is blocked when subscriptions are not shown, or when
                // the selected variant has no subscription plan. For example, with show true but
                // no plan on the variant, the dialog still appears and nothing is added.
                if (product.isSubscriptionOnly() && !showSubscription
                        || product.isSubscriptionOnly() && selectedVariant.getVariantSubscriptionPlanModel() == null) {
                    String message = getString(R.string.txt_product_is_unavailable);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetailsActivity.this);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setCancelable(false);
                    builder.setMessage(message);
                    builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    // The dialog stops the flow here, so no integration actions run and no
                    // analytics line is logged.
                    return;
                }
                // Colour 0 is fully transparent, so the page stays visible behind the overlay
                // while the integration actions run.
                loadingLayout.setBackgroundColor(0);
                loadingLayout.setVisibility(View.VISIBLE);
                JSONObject ctaData = new JSONObject();
                ctaData.put("type", "buy_now");
                // The stages run in a fixed order: cta_click with {"type":"buy_now"} first, then
                // buy_now_click only if the first one succeeds. The cart is reached only when both
                // report success.
                evaluateIntegrationActions("cta_click", ctaData, new OnTaskCompleteListener() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        evaluateIntegrationActions("buy_now_click", null, new OnTaskCompleteListener() {
                            @Override
                            public void onTaskCompleted(Object result) {
                                // The overlay is hidden before any checks, so it never stays up
                                // once the second stage has finished, whether or not the cart add
                                // happens.
                                loadingLayout.setVisibility(View.GONE);
                                if (checkValidationErrors()) {
                                    int unselectedIndex = findVariantIndex();
                                    // An index of -1 means every option has a selection. The true
                                    // and false flags sent to addToCart are what separate buy now
                                    // from a plain add to cart.
                                    if (unselectedIndex == -1) {
                                        addToCart2(quantity, true, false);
                                    } else {
                                        // Ask the user to pick the first option that is still unselected
                                        String optionName = productOptions.size() > unselectedIndex
                                                ? productOptions.get(unselectedIndex).getName()
                                                : "Product";
                                        Toast toast = Toast.makeText(getApplicationContext(),
                                                getString(R.string.please_select) + optionName, Toast.LENGTH_SHORT);
                                        // The toast is placed at the top, pushed down by the
                                        // action bar's default height plus 20 pixels so the bar
                                        // does not cover it.
                                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                                                getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) + 20);
                                        toast.show();
                                    }
                                }
                            }

                            @Override
                            public void onTaskFailed(Object result) {
                                loadingLayout.setVisibility(View.GONE);
                                // A failure in the second stage always shows the generic
                                // validation message and ignores whatever result it carried.
                                showMessage(getString(R.string.cart_valiaton_failed));
                            }
                        });
                    }

                    @Override
                    public void onTaskFailed(Object result) {
                        String defaultMessage = getString(R.string.cart_valiaton_failed);
                        loadingLayout.setVisibility(View.GONE);
                        // A failure in the first stage shows its result when that result is a
                        // String. Any other result, including null, falls back to the generic
                        // validation message.
                        String message = result != null && result instanceof String ? String.valueOf(result) : defaultMessage;
                        showMessage(message);
                    }
                });
                // Logged as soon as the action chain has been started, whatever the chain's
                // outcome turns out to be.
                AnalyticsLogger.log("PDPg-buy_now_click_listener-onClick-variant-id-" + selectedVariantId);
            } catch (Exception e) {
                // Exceptions thrown while the chain is being set up, such as JSON or preference
                // errors, are reported here. A failure inside a callback is not caught by this
                // block unless the callback runs synchronously.
                new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_CATEGORY,
                        ErrorConstants.ERROR_SUBCATEGORY, ProductDetailsActivity.this.getClass().getSimpleName())
                        .execute(new String[0]);
            }
        }
    };
    private BroadcastReceiver integrationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null or empty queue is ignored, so a broadcast with nothing queued has no effect.
            if (pendingIntegrations != null && pendingIntegrations.size() > 0) {
                for (int i = 0; i < pendingIntegrations.size(); i++) {
                    IntegrationsModel pendingIntegration = pendingIntegrations.get(i);
                    // Queued integrations are sent in the order they were added.
                    requestLimeSpotIntegration(pendingIntegration);
                }
                // The queue is cleared after the loop, so each queued integration is sent exactly
                // once per broadcast and is not resent by later broadcasts.
                pendingIntegrations.clear();
            }
        }
    };

    /**
     * When showOutOfStock is false, showProduct will not start on a variant that tracks quantity
     * and has none left. The last line of every showProduct call sets isSizeChartVisible to true.
     */
    private boolean isSizeChartVisible = false, showOutOfStock = true, hasOptions;
	private String productHandle = "";
	boolean isLoaded;
	int pageIndex = 0;
	int variantIndex = 0;
	private Bitmap bitmap = null;
	private Bitmap likeBitmap = null;
	private OptionClickListener clickHandler = null;
	private CartClickListener addToCartListener = null;
	private ShareClickListener shareListener = null;
	private ImageView likeImageView = null;
	private ImageView stickerImage = null;
	private boolean transparentBackground = false;
	private String addToCartLabel = "";
	private int currentImageIndex = 0;
	private CartHelper cartItemIdResolver;
	private ArrayList<IntegrationsModel> integrations;
	private LinearLayout belowHeaderLayout;
	private RatingBar ratingBar2;
	private ImageView shareLikeImage = null;
	private ScrollView productScrollView;
	private HashMap<String, HashMap<Variant, String[]>> selectionsByProduct;
	private HashMap<String, String> selectedProductHandles;
	private HashMap<String, Variant> variantByKey;
	private LinkedHashMap<String, String> customAttributes;
	private HashMap<String, String> validationErrors;
	private ImageView backgroundImage;
	private boolean priceVisible = true;
	private boolean autoPlay;
	private boolean originalPriceVisible = true;
	private boolean percentageVisible = true;
	private DotProgressBar dotProgressBar;
	private ArrayList<String> optionNames;
	private int selectedOptionIndex = 0;
	private String selectedOptionName = "";
	private String preselectedOptionName = "";
	private String addToCartLayoutMode = "no_padding";
	private String imageDisplayMode = "";
	private TextView addToCartButton2;
	private RelativeLayout addToCartButton3;
	private AppConfig productLoader;
	private int selectedTextColor;
	private AnimatorSet flipAnimator;
	private RecyclerView thumbnailList;
	private ProductImagesAdapter thumbnailAdapter;
	private RelativeLayout indicatorContainer;
    private String variantLabel = "";

    /**
     * Wall-clock milliseconds taken in onResume when the tracking flag is on; onPause subtracts it
     * to get the time spent on screen.
     */
    private long viewStartTime = 0;
    private String source = "";

    /**
     * When left empty, the time-spent report falls back to the PDP analytics tag as its source
     * page.
     */
    private String sourcePage = "";   //SOURCE PAGE
    private boolean isFromPlpAddToCart = false;
    int firstPosition = 0;
    int secondPosition = 0;

    /**
     * Holds config.object2 as received; handleConfig puts promo entries in front of it and adds a
     * subscription entry at its end.
     */
    private ArrayList<IntegrationsModel> integrations2;

    /**
     * Taken as-is from config.object3 when present.
     */
    private ArrayList<IntegrationsModel> integrations3;
    private String selectedOption = "";
    private ShopTheLookAdapter shopTheLookAdapter;

    /**
     * Counts shop-the-look answers, successes and failures alike. The grid is built when the count
     * equals the number of requested handles.
     */
    private int loadedProductCount;

    /**
     * Set once a grid load has started, so a later handleConfig run on the same activity shows the
     * product instead of requesting the grid again.
     */
    private boolean shopTheLookLoaded;
    private boolean descriptionTitleVisible = true;
    private String thumbnailPosition = "";

    /**
     * Reset to zero before each shop-the-look load sends its requests.
     */
    private float totalPrice = 0.0F;
    RelativeLayout rootLayout;
    private HashMap<String, ArrayList<ImageInfo>> imagesByVariant; // populated in get images query

    /**
     * Set to selectedVariantId once showProduct has finished choosing a variant.
     */
    private String lastVariantId;
    private String selectedVariantKey = "";

    /**
     * These flags gate which rows updateSelectedVariant shows; shippingChargeEnabled and
     * moreSectionEnabled hide their sections even when the variant has data for them.
     */
    private boolean shippingChargeEnabled = false;
    private boolean moreSectionEnabled = false;

    /**
     * Index into productList whose product id is the key used when variantByKey is updated.
     */
    private int currentIndex = 0;
    public static boolean isRunning;

    RelativeLayout topLayout;
    boolean isDataLoaded;
    int currentPosition = 0;
    private String sellingPlanId = "";
    private String currentValue = "";
    RelativeLayout mainLayout;
    int previousPosition = 0;
    int selectedPosition = -1;

    /**
     * Shown only while a description URL is loading.
     */
    private DotProgressBar descriptionProgressBar;
    RelativeLayout containerLayout;

    /**
     * Filled from the "CheckoutUrl" entry of a validate reply and cleared on the non-subscription
     * cart branch. openCheckoutWebView embeds it only for cart or subscription checkouts, and a
     * login result reuses it when it is non-empty.
     */
    private String checkoutUrl = "";
    private String sellingPlanName = "";
    private String variantTitle = "";

    /**
     * Filled only under the key "option_styles". Style lookup reads the first entry of this map,
     * which is therefore that array.
     */
    private HashMap<String, JSONArray> optionStyleArrays = new HashMap<>();

    /**
     * Filled only under the key "styles". It maps style keys such as "swatch" to arrays whose
     * element 0 becomes currentStyle.
     */
    private HashMap<String, JSONObject> styleObjects = new HashMap<>();

    /**
     * The style object resolved for the option being built, shared by every style branch. The
     * drop-down click reads this field when tapped, so it sees the style the last render left
     * here, not a copy taken for that option.
     */
    private JSONObject currentStyle = null;
    boolean isInitialized;
    int selectedIndex = -1;
    private String variantSku = "";
    private boolean hasQuantityInput;

    /**
     * While true, getAvailableVariants returns the full variant list without filtering.
     */
    private boolean showQuantityCheckVariants = true;
    private RatingBar ratingBar;
    private DotProgressBar reviewProgressBar;
    private String lastQuery = "";
    private static final int PERMISSION_CAPTURE_IMAGE=2;
    private static final int PERMISSION_SELECT_FILE=4;
    private final  static  int RESULT_FOR_FILE_CHOOSER=402;
    private final  static  int RESULT_FOR_CAMERA=403;
    private Messenger messenger;
    int firstCount = 0;
    int secondCount = 0;
    int pageOffset = 0;

    /**
     * Index into the product's image list that onDestroy uses to find the page whose video player
     * it releases, so it must stay below the list size.
     */
    private int currentImagePosition = 0;

    /**
     * onDestroy looks for a video player to release only when this is true.
     */
    private boolean hasVideoPlayer = false;

    /**
     * Reset to 0 at the start of every loadRelatedProducts call and raised by one for each error
     * the related-products request reports.
     */
    private int failureCount;
	int primaryCount = 0;
	int secondaryCount = 0;
	private String selectedProductKey = "";
	boolean flagged;
    private String selectedVariantName = "";

    /**
     * Set just before the login screen is launched from the wish list click, so later code can
     * tell that a login was started from here.
     */
    private boolean isLoginRequested = false;
    private PlobalFunctions priceFormatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);
		AnalyticsLogger.log("PDPg-onCreate");
		context = getApplicationContext();
		cartItemIdResolver = CartHelper.getInstance(context);
		priceFormatter = PlobalFunctions.getInstance(context);
		instance = this;
		isActive = true;
		serviceMessenger = new Messenger(new MessageHandler());
		variantFinder = VariantFinder.getInstance();
		loadingLayout = findViewById(R.id.product_details_transparent_view);
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Swallow clicks so they don't reach the views below
			}
		});
		layoutInflater = getLayoutInflater();
		checkoutHooks = new HashMap<>();
		selectionsByProduct = new HashMap<>();
		selectedProductHandles = new HashMap<>();
		variantByKey = new HashMap<>();
		startTimeSeconds = Calendar.getInstance().getTimeInMillis() / 1000L;
		descriptionProgressBar = (DotProgressBar) findViewById(R.id.progressbar_description_webview);
		bottomBuyNowButton = (TextView) findViewById(R.id.btn_bottom_buy_now);
		preOrderButton = (TextView) findViewById(R.id.btn_pre_order);
		priceView = (TextView) findViewById(R.id.txt_shop_the_look_price);
		isLoaded = sharedPreferences.getBoolean(getString(R.string.tag_shopify_currency), false);
		transparentBackground = sharedPreferences.getBoolean(getString(R.string.tag_analytics_pdp) + "is_transparent_bg", false);
		addToCartLabel = getString(R.string.addToCart);
		productScrollView = (ScrollView) findViewById(R.id.scrollview_product_details);
		displayConfig = AppConfigHolder.productDetailsConfig;
		descriptionLayout = (RelativeLayout) findViewById(R.id.layout_description);
		descriptionWebView = (WebView) findViewById(R.id.txt_description_value);
		ProductDetailsContextHolder contextHolder = new ProductDetailsContextHolder(this);
		descriptionWebView.addJavascriptInterface(contextHolder, "AndroidBridge");
		mainContentLayout = (LinearLayout) findViewById(R.id.layout_wishlist_bottom_share_addtocart);
		reviewTextView = (TextView) findViewById(R.id.product_review_TextView);
		ratingBar2 = (RatingBar) findViewById(R.id.product_review_ratingbar);
		ratingLayout = (LinearLayout) findViewById(R.id.layout_ratingPDP);
		contentLayout = (LinearLayout) findViewById(R.id.activity_product_details_integrations);
		variantDetailsTextView = (TextView) findViewById(R.id.product_details_variant_details_textview);
		belowOptionsLayout = (LinearLayout) findViewById(R.id.activity_product_details_Middle);
		belowImagesLayout = (LinearLayout) findViewById(R.id.activity_product_details_Top);
		belowHeaderLayout = (LinearLayout) findViewById(R.id.activity_product_details_below_header);
		belowImageGalleryLayout = (LinearLayout) findViewById(R.id.activity_product_details_BelowImageGallery);
		stickerContainer = (LinearLayout) findViewById(R.id.layout_sticker);
		integrations = new ArrayList<>();
		showOutOfStock = Utility.getInstance(context).showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_pdp));
		productLoader = AppConfig.getInstance();
		selectedTextColor = getResources().getColor(R.color.variant_option_selected_text_color);
		imagePager = (ViewPager) findViewById(R.id.viewpager_product_images);
		container = (RelativeLayout) findViewById(R.id.viewpager_product_images_rl);
		pageIndicator = (PageIndicator) findViewById(R.id.viewpager_product_indicator);
		indicatorLayout = (RelativeLayout) findViewById(R.id.linearlayout_indicator);
		optionsContainer = (LinearLayout) findViewById(R.id.activity_product_options_LinearLayout);
		bottomLayout = (LinearLayout) findViewById(R.id.layout_share_like_share);
		placeholderText = (TextView) findViewById(R.id.txt_sticker_title);
		sizeChartTextView = (TextView) findViewById(R.id.product_details_size_char_tv);
		sizeChartTextView.setOnClickListener(sizeChartClickListener);
		sizeChartLine = (View) findViewById(R.id.line_size_chart);
		shippingChargesTextView = (TextView) findViewById(R.id.shipping_charges_product_details_value_textview);
		shippingChargesLayout = (RelativeLayout) findViewById(R.id.shipping_charges_product_details_relative_layout);
		bottomVariantTextView = (TextView) findViewById(R.id.txt_bottom_variant);
		discountedPriceTextView = (TextView) findViewById(R.id.txt_price_discounted);
		additionalLabelLayout = (LinearLayout) findViewById(R.id.layout_addtional_lable);
		comparePriceView = (TextView) findViewById(R.id.txt_price_mrp);
		discountPercentTextView = (TextView) findViewById(R.id.txt_discount_percent);
		customAttributes = new LinkedHashMap<>();
		orderAttributes = new HashMap<>();
		validationErrors = new HashMap<>();
		dotProgressBar = (DotProgressBar) findViewById(R.id.progressbar_viewpager_product_images);
		thumbnailList = findViewById(R.id.vartical_scroll_products_recyclerView);
		pageIndicator.setSelectedColor(AnalyticsTracker.getThemeColor());
		comparePriceView.setPaintFlags(comparePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.like_icon);
		likeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
		clickHandler = new OptionClickListener();
		likeImageView = (ImageView) findViewById(R.id.imageview_wish_icon);
		backgroundImage = (ImageView) findViewById(R.id.product_background_image);
		shareLikeImage = findViewById(R.id.pdp_share_like_share_iv);
		indicatorContainer = (RelativeLayout) findViewById(R.id.layout_viewpager_product_images);
		stickerImage = (ImageView) findViewById(R.id.pdp_image_sticker);
		progressBar = (DotProgressBar) findViewById(R.id.progressbar_pdp_image_sticker);

		if (getIntent().hasExtra("product_id")) {
			loadProduct(getIntent().getStringExtra("product_id"));
		}

		likeImageView.setTag("unlike");
		flipAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this.getApplicationContext(), R.animator.flip);
		addToCartListener = new CartClickListener();
		shareListener = new ShareClickListener();
		shareLikeImage.setOnClickListener(shareListener);
		bottomBarLayout = (RelativeLayout) findViewById(R.id.rl_bottom_pre_order);
		bottomPreOrderIcon = (ImageView) findViewById(R.id.iv_bottom_pre_order_icon);
		bottomBuyNowLayout = (RelativeLayout) findViewById(R.id.rl_bottom_buy_now);
		bottomBuyNowLayout.setOnClickListener(buyNowClickListener);
		ImageView bottomBuyNowIcon = findViewById(R.id.iv_bottom_buy_now_icon);
		bottomBuyNowIcon.setColorFilter(ContextCompat.getColor(this, R.color.solid_style_text_color));
		likeImageView = (ImageView) findViewById(R.id.imageview_wish_icon);
		likeImageView.setOnClickListener(clickHandler);
		bottomBarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleButtonClick();
			}
		});
		addToCartButton2 = (TextView) findViewById(R.id.btn_add_to_cart);
		addToCartButton = (TextView) findViewById(R.id.btn_bottom_add_to_cart);
		addToCartButton3 = (RelativeLayout) findViewById(R.id.rl_bottom_add_to_cart);
		bottomVariantLayout = (RelativeLayout) findViewById(R.id.rl_bottom_variant);
		bottomAddToCartIcon = (ImageView) findViewById(R.id.iv_bottom_add_to_cart_icon);
		bottomAddToCartIcon.setColorFilter(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
		addToCartIcon = (ImageView) findViewById(R.id.iv_add_to_cart_icon);
		arrowIcon = findViewById(R.id.iv_arrow);
		bottomArrowIcon = (ImageView) findViewById(R.id.iv_bottom_arrow);
		bottomArrowIcon.setColorFilter(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
		addToCartButton3.setOnClickListener(addToCartListener);
		bottomVariantLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showOptionsBottomSheet(optionNames, selectedOptionName, selectedOptionIndex);
			}
		});
		LocalBroadcastManager.getInstance(this).registerReceiver(integrationsReceiver, new IntentFilter("limespot_apicall_broadcast"));
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("pdp_update_broadcast"));
		String layoutConfig = "YOUR_PRODUCT_DETAILS_ACTIONS_HERE";

		try {
			if (!TextUtils.isEmpty(layoutConfig)) {
				JSONObject json = new JSONObject(layoutConfig);
				String orientation = "";

				if (json.has("orientation")) {
					orientation = json.getString("orientation");

					switch (orientation) {
						case "horizontal":
							bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

							break;
						case "vertical":
							bottomLayout.setOrientation(LinearLayout.VERTICAL);

							break;
						case "none":
							bottomLayout.setVisibility(View.GONE);
							break;
					}
				}


				if (!TextUtils.isEmpty(orientation) && !orientation.equals("none")) {
					if (json.has("position")) {
						String position = json.getString("position");
						ShareHelper.setStickerPosition(bottomLayout, position, null);
					}

				}
			}
		} catch (Exception e) {

			e.getMessage();
		}
		pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				try {
					if (autoSelectPage) {
						final ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
						if (imageInfoList != null && imageInfoList.size() > 0) {

							ImageInfo currentInfo = imageInfoList.get(currentImageIndex);
							if (!TextUtils.isEmpty(currentInfo.getType()) && currentInfo.getType().equals("video")) {
								View currentView = findPageView(currentImageIndex);
								CustomVideoPlayer videoPlayer = currentView.findViewById(R.id.customVideoPlayer);
								videoPlayer.pause();
							} else if (!TextUtils.isEmpty(currentInfo.getType()) && currentInfo.getType().equals("youtube")) {
								if (youtubePlayers != null && youtubePlayers.containsKey(currentImageIndex)) {
									com.pierfrancescosoffritti.androidyoutubeplayer.core.YouTubePlayerHolder youtubeHolder = youtubePlayers.get(currentImageIndex);
									com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youtubePlayer = youtubeHolder.player;
									if (youtubePlayer != null) {
										youtubePlayer.pause();
									}
								}
							} else if (!TextUtils.isEmpty(currentInfo.getType()) && currentInfo.getType().equals("vimeo")) {
								View currentView = findPageView(currentImageIndex);
								CustomVideoPlayer videoPlayer = currentView.findViewById(R.id.customVideoPlayer);
								videoPlayer.pause();
							}
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										ImageInfo info = imageInfoList.get(position);
										if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("video")) {
											View targetView = findPageView(position);
											CustomVideoPlayer videoPlayer = targetView.findViewById(R.id.customVideoPlayer);
											if (autoPlay) {
												videoPlayer.prepare();
												videoPlayer.play();
											} else {
												videoPlayer.pause();
											}
										} else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube")) {
											if (youtubePlayers != null && youtubePlayers.containsKey(position)) {
												com.pierfrancescosoffritti.androidyoutubeplayer.core.YouTubePlayerHolder youtubeHolder = youtubePlayers.get(position);
												com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youtubePlayer = youtubeHolder.player;
												if (youtubePlayer != null) {
													if (autoPlay) {
														com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils.loadOrCueVideo(youtubePlayer, getLifecycle(), info.getVideoUrl(), youtubeHolder.second);
													} else {
														if (autoPlay) youtubePlayer.loadVideo(info.getVideoUrl(), youtubeHolder.second); else youtubePlayer.cueVideo(info.getVideoUrl(), youtubeHolder.second);
													}
												}
											}
										}
										if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("vimeo")) {
											View targetView = findPageView(position);
											CustomVideoPlayer videoPlayer = targetView.findViewById(R.id.customVideoPlayer);
											if (autoPlay) {
												videoPlayer.prepare();
												videoPlayer.play();
											} else {
												videoPlayer.pause();
											}
										}
									} catch (Exception e) {
									}
								}
							}, 1000);
						}
					}
				} catch (Exception e) {
				}
				currentImageIndex = position;
				if (!TextUtils.isEmpty(imageDisplayMode) && imageDisplayMode.equalsIgnoreCase("image_thumbnails")) {
					if (thumbnailAdapter != null) {
						thumbnailList.scrollToPosition(currentImageIndex);
						thumbnailAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
		if (AppConfigHolder.productListConfig != null) {
			if (AppConfigHolder.productListConfig.percentageConfigJsonObject != null && !AppConfigHolder.productListConfig.percentageConfigJsonObject.isNull("show")) {
				try {
					percentageVisible = AppConfigHolder.productListConfig.percentageConfigJsonObject.getBoolean("show");
				} catch (Exception ignore) {
				}
			}
			if (AppConfigHolder.productListConfig.originalPriceConfigJsonObject != null && !AppConfigHolder.productListConfig.originalPriceConfigJsonObject.isNull("show")) {
				try {
					originalPriceVisible = AppConfigHolder.productListConfig.originalPriceConfigJsonObject.getBoolean("show");
				} catch (Exception ignore) {
				}
			}
			if (AppConfigHolder.productListConfig.priceConfigJsonObject != null && !AppConfigHolder.productListConfig.priceConfigJsonObject.isNull("show")) {
				try {
					priceVisible = AppConfigHolder.productListConfig.priceConfigJsonObject.getBoolean("show");
				} catch (Exception ignore) {
				}
			}
		}
		imagePager.addOnPageChangeListener(pageChangeListener);
		try {
			String ctaTypeConfig = sharedPreferences.getString("cta_type", "");
			if (!TextUtils.isEmpty(ctaTypeConfig)) {

				JSONObject json = new JSONObject(ctaTypeConfig);
				if (json.has("type")) {
					addToCartLayoutMode = json.getString("type");

				}
				if (json.has("variants_option")) {
					preselectedOptionName = json.getString("variants_option");
				}
			}
			if (!TextUtils.isEmpty(addToCartLayoutMode)) {
				if (addToCartLayoutMode.equalsIgnoreCase("padding")) {
					mainContentLayout.setPadding((int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10));
				}
				setButtonOutOfStock(false);
			}

			autoPlay = sharedPreferences.getBoolean("video_config", false);
		} catch (Exception e) {
		}
		productScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {

				try {
					int scrollY = productScrollView.getScrollY();
					final ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();

					// Pause the current media once the gallery scrolls out of view, resume it near the top
					if (scrollY > (priceFormatter.getScreenHeight() / 3)) {
						if (imageInfoList != null && imageInfoList.size() > 0) {

							ImageInfo currentInfo = imageInfoList.get(currentImageIndex);
							if (!TextUtils.isEmpty(currentInfo.getType()) && currentInfo.getType().equals("video")) {
								View currentView = findPageView(currentImageIndex);
								CustomVideoPlayer videoPlayer = currentView.findViewById(R.id.customVideoPlayer);
								videoPlayer.pause();
							} else if (!TextUtils.isEmpty(currentInfo.getType()) && currentInfo.getType().equals("youtube")) {
								if (youtubePlayers != null && youtubePlayers.containsKey(currentImageIndex)) {
									com.pierfrancescosoffritti.androidyoutubeplayer.core.YouTubePlayerHolder youtubeHolder = youtubePlayers.get(currentImageIndex);
									com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youtubePlayer = youtubeHolder.player;
									if (youtubePlayer != null) {
										youtubePlayer.pause();
									}
								}
							} else if (!TextUtils.isEmpty(currentInfo.getType()) && currentInfo.getType().equals("vimeo")) {
								View currentView = findPageView(currentImageIndex);
								CustomVideoPlayer videoPlayer = currentView.findViewById(R.id.customVideoPlayer);
								videoPlayer.pause();
							}
						}
					} else {
						if (scrollY < 500 && scrollY > 100) {
							if (imageInfoList != null && imageInfoList.size() > 0) {
								ImageInfo info = imageInfoList.get(currentImageIndex);
								if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("video")) {
									View targetView = findPageView(currentImageIndex);
									CustomVideoPlayer videoPlayer = targetView.findViewById(R.id.customVideoPlayer);
									if (autoPlay) {

										if (!videoPlayer.isPrepared()) {
											videoPlayer.prepare();
										}
										videoPlayer.play();
									} else {

										videoPlayer.pause();
									}
								} else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube")) {
									if (youtubePlayers != null && youtubePlayers.containsKey(currentImageIndex)) {
										com.pierfrancescosoffritti.androidyoutubeplayer.core.YouTubePlayerHolder youtubeHolder = youtubePlayers.get(currentImageIndex);
										com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youtubePlayer = youtubeHolder.player;
										if (youtubePlayer != null) {
											if (autoPlay) {
												youtubePlayer.play();
											} else {
												youtubePlayer.pause();
											}
										}
									}
								} else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("vimeo")) {
									View targetView = findPageView(currentImageIndex);
									CustomVideoPlayer videoPlayer = targetView.findViewById(R.id.customVideoPlayer);
									if (autoPlay) {

										if (!videoPlayer.isPrepared()) {
											videoPlayer.prepare();
										}
										videoPlayer.play();
									} else {
										videoPlayer.pause();
									}
								}
							}
						}
					}


				} catch (Exception e) {
				}
			}
		});


	}

    /**
     * Fetches full product details by handle, passing the metafield identifiers through
     * ConfigModel.object1 and lastPosition along with the request; the result arrives later
     * through the callback, not as a return value.
     */
    private void loadProduct(String handle) {
        ConfigModel conf = new ConfigModel();
        conf.object1 = metafieldIdentifiers;
        ProductRequest request = new ProductRequest(SessionStore.getInstance(),
                SDKUtility.graphClient(),
                context, getString(R.string.tag_analytics_pdp));

        request.getProduct(handle, conf, lastPosition, new Callbacks.ResponseCallback() {
            @Override
            public void onResponse(Object obj) {
                handleProduct((ProductModel) obj);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the screen is still told to show its not-found state with a null
                // product; if even that throws, the exception is sent as an error report instead
                // of crashing.
                try {
                    showProduct(false, null);
                } catch (Exception ex) {
                    new ErrorReportTask(context, ex, AppConfigHolder.appConfig.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            }

            // Stores the fetched product first so every later step, including onPause and
            // onResume, reads the new one.
            public void handleProduct(ProductModel obj) {
                product = obj;
                try {
                    ConfigModel mod = productLoader.getGridConfig(ProductDetailsActivity.this, product);
                    // A missing object1 or an empty object4 means no shop-the-look setup, so the
                    // sticky bar and price view are hidden and the plain product is shown.
                    if (mod.object1 == null || TextUtils.isEmpty((String) mod.object4)) {
                        RelativeLayout stickyRelativeLayout = (RelativeLayout) findViewById(R.id.action_product_shop_the_look_RelativeLayout);
                        stickyRelativeLayout.setVisibility(View.GONE);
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
                        showProduct(true, product);
                    } else {
                        // object4 picks the mode. "shop_the_look" always passes object2, even when
                        // null, while "shop_the_look_regular_product" does so only when object2 is
                        // non-null; any other value leaves the screen unchanged.
                        if (mod.object4.toString().equalsIgnoreCase("shop_the_look")) {

                            showShopTheLookProducts((HashMap<Integer, String>) mod.object2);

                        } else if (mod.object4.toString().equalsIgnoreCase("shop_the_look_regular_product")) {

                            if (mod.object2 != null) {
                                showShopTheLookProducts((HashMap<Integer, String>) mod.object2);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Cast failures on object2 or object4 also land here and are only printed,
                    // leaving the screen as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    private void showProductContent() {
        contentLayout.setVisibility(View.VISIBLE);
        // The out-of-stock setting is read before refreshContent so the refresh already uses the
        // current value.
        showOutOfStock = Utility.getInstance(context)
                .showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_pdp));
        refreshContent();
    }

    // Pager pages are tagged with their position
    public View findPageView(int pageIndex) {
        // Only pages the ViewPager currently holds as children are searched, so a page far from
        // the visible one yields null. A non-numeric tag makes parseInt throw, which is swallowed
        // and also ends in null; for example, a child tagged "3" matches pageIndex 3.
        try {
            for (int i = 0; i < imagePager.getChildCount(); i++) {
                View v = imagePager.getChildAt(i);
                if (v.getTag() != null && pageIndex == Integer.parseInt(v.getTag().toString())) {
                    return v;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            AnalyticsLogger.log("PDPg-onPause");
            // Loading a blank page stops whatever the description WebView was rendering or playing
            // while the screen is paused.
            descriptionWebView.loadUrl("about:blank");

            if (AppConfigHolder.LimespotConfig.enabled) {
                long diff = System.currentTimeMillis() - viewStartTime;
                // Integer division truncates: 4500 ms gives 4 seconds and is reported, while 3999
                // ms gives 3 and is skipped because the check is strictly greater than 3.
                long totalTimeinSeconds = diff / 1000;
                if(totalTimeinSeconds>3) //only if the user has spent more than 3 seconds on PDP we will consider time spent on PDP
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", "LIMESPOT");
                    bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                    bundle.putString("ID", product.getProduct_id());
                    bundle.putString("ItemTimeSpend", String.valueOf(totalTimeinSeconds));

                    if(TextUtils.isEmpty(sourcePage)) {
                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                    }
                    else {
                        bundle.putString("SOURCE PAGE", sourcePage);
                    }

                    if(!TextUtils.isEmpty(source)) {
                        bundle.putString("SOURCE", source);
                    }
                    bundle.putString("ACTIVTY_LOG", "ItemTimeSpend");
                    // The time-spent bundle is handed to the base class's service event handler
                    // under code 59.
                    sendMessage(59, bundle);
                }
            }
            // Video and vimeo pages get the same handling; their player is reset so playback does
            // not carry across pause and resume. An index past the list end or a null page lookup
            // throws into the outer catch.
            if (autoSelectPage) {
                ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                if (imageInfoList != null && imageInfoList.size() > 0) {
                    ImageInfo imageInfo = imageInfoList.get(currentImageIndex);
                    if (!TextUtils.isEmpty(imageInfo.getType()) && (imageInfo.getType().equals("video"))) {
                        CustomVideoPlayer customVideoPlayer = findPageView(currentImageIndex).findViewById(R.id.customVideoPlayer);
                        customVideoPlayer.reset();

                    } else if (!TextUtils.isEmpty(imageInfo.getType()) && (imageInfo.getType().equals("vimeo"))) {
                        CustomVideoPlayer customVideoPlayer = findPageView(currentImageIndex).findViewById(R.id.customVideoPlayer);
                        customVideoPlayer.reset();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used when opening the cart, so leaving the screen slides
        // back the other way.
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.log("PDPg-onResume");
        try {
            sendScreenAnalytics();
            if (product != null) {
                ArrayList<Variant> variantList = product.getVariantList();
                // Clears every variant's added-to-cart flag so the button and variant views,
                // refreshed right after in that order, start from a fresh state after returning
                // from elsewhere.
                for (int i = 0; i < variantList.size(); i++) {
                    variantList.get(i).setAddedToCart(false);
                }
                updateCartButtons(selectedVariant);
                refreshVariant(false);
                updateSelectedVariant();
            }
            if (AppConfigHolder.LimespotConfig.enabled) {
                // Restarts the time-spent clock on every resume, so each pause reports only the
                // most recent visible stretch.
                viewStartTime = System.currentTimeMillis();
            }
            // Runs on every resume, after the cached product has already been redrawn, so the
            // screen reflects any product change made while it was hidden.
            fetchProduct("onresume");
            refreshState();
            if (autoSelectPage) {
                ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                if (imageInfoList != null && imageInfoList.size() > 0) {
                    ImageInfo imageInfo = imageInfoList.get(currentImageIndex);
                    if (!TextUtils.isEmpty(imageInfo.getType()) && (imageInfo.getType().equals("video"))) {
                        CustomVideoPlayer customVideoPlayer = findPageView(currentImageIndex).findViewById(R.id.customVideoPlayer);
                        customVideoPlayer.reset();

                    } else if (!TextUtils.isEmpty(imageInfo.getType()) && (imageInfo.getType().equals("vimeo"))) {
                        CustomVideoPlayer customVideoPlayer = findPageView(currentImageIndex).findViewById(R.id.customVideoPlayer);
                        customVideoPlayer.reset();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendScreenAnalytics() {
        try {
            JSONObject trackAction = new JSONObject();
            String screenName = getString(R.string.tag_analytics_pdp);
            trackAction.put(getString(R.string.tag_analytics_feature_name), screenName);
            trackAction.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroSet = new HashMap<>();
            macroSet.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            AnalyticsTracker.trackEvent(macroSet, trackAction);
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfigHolder.appConfig.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            if (menu.findItem(R.id.action_cart) != null) {
                MenuItem item = menu.findItem(R.id.action_cart);
                item.setVisible(true);
                View actionView = item.getActionView();
                // The badge view is only bound here, so updateCartBadge does nothing until the
                // options menu has been prepared once.
                cartCountView = actionView.findViewById(R.id.cart_custom_menu_textView);
                updateCartBadge();
                actionView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject details = new JSONObject();
                            details.put("feature_name", AnalyticsTracker.getFeatureName(getString(R.string.config_shop_cart)));
                            details.put("container_id", "2");
                            // The cart opens inside MainActivityContainer, with the feature
                            // details passed as a JSON string extra.
                            Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                            intent.putExtra("feature_details", details.toString());
                            startActivity(intent);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } catch (Exception e) {
                            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.appId, ErrorConstants.details,
                                    ProductDetailsActivity.this.getClass().getSimpleName()).execute();
                        }
                    }
                });
            }
        }
        return true;
    }

    private void updateCartBadge() {
        if (cartCountView != null) {
            ArrayList<ShoppingCartItem> cartItems = getCartItems();
            // An empty or null cart leaves the badge text as it was rather than clearing it.
            if (cartItems != null && cartItems.size() > 0) {
                cartCountView.setText(String.valueOf(cartItems.size()));
            }
        }
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        try {
            Intent i = getIntent();
            if (i != null) {
                loadingLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color));
                // The product parcel passed under "TAG" may be only partial; full details come
                // later from the fetch.
                product = i.getParcelableExtra("TAG");

                // Each extra is read only when present, so missing ones keep their empty-string or
                // false defaults.
                if(i.hasExtra("ID")){
                    selectedVariantId = i.getStringExtra("ID");
                }
                if(i.hasExtra("TYPE")){
                    source = i.getStringExtra("TYPE");
                }
                if(i.hasExtra("SOURCE PAGE")){
                    sourcePage = i.getStringExtra("SOURCE PAGE");
                }
                if(i.hasExtra("isFromPLPAddToCart")){
                    isFromPlpAddToCart = i.getBooleanExtra("isFromPLPAddToCart", false);
                }
                // For launches from favourites, the "selected_variant" extra wins over any "ID"
                // extra read just above.
                if (sourcePage.equalsIgnoreCase("fav") && i.hasExtra("selected_variant")) {
                    selectedVariantId = i.getStringExtra("selected_variant");
                }
            }
            // Called only after all extras are stored, so config loading sees the final variant
            // and source values.
            loadProductConfig();
            AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_pdp), this);

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.details, getClass().getSimpleName()).execute();
        }
    }

    private void loadProductConfig() {
        // The request is sent with an empty JSON body. Each emitted item is a ConfigModel passed
        // to handleConfig, while completion and errors leave the screen as it is.
        new GetConfigHandler(getApplicationContext(), getResources().getString(R.string.tag_analytics_pdp), new JSONObject()).sendRequest().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object object) {
                handleConfig((ConfigModel) object);

            }

            // Order matters here: integrations2 is first replaced by config.object2 and only then
            // extended, and the product-loading step at the end relies on the flags and
            // identifiers set above it.
            public void handleConfig(ConfigModel config) {
                // Collects JSON configs whose metafields the product queries need, in this order:
                // promo api objects, the reviews config, and a related-products metafield entry.
                ArrayList<JSONObject> metafieldConfigs = new ArrayList<>();

                if (config.object2 != null) {
                    integrations2 = (ArrayList<IntegrationsModel>) config.object2;
                }

                // Promo settings are stored under the analytics tag followed by "promo"; an empty
                // value skips the promo step.
                String integraions = sharedPreferences.getString(context.getResources().getString(R.string.tag_analytics_pdp).toString() + "promo", "");

                try {
                    // Rating visibility comes from the ratings object inside the stored PDPreviews
                    // JSON. If that value is missing or cannot be parsed, the JSONException is
                    // caught and the layout keeps its current visibility.
                    JSONObject jsonObject = new JSONObject(new JSONObject(sharedPreferences.getString("PDPreviews", "")).getString("ratings"));
                    if (jsonObject.getBoolean("show")) {
                        ratingLayout.setVisibility(View.VISIBLE);
                    } else {
                        ratingLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(integraions)) {
                    try {
                        JSONObject jsonObject = new JSONObject(integraions);
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                // Only entries with show true become integrations, and each of
                                // them also adds its api object to metafieldConfigs.
                                if (jsonObject1.getBoolean("show")) {
                                    IntegrationsModel integrationsModel = new IntegrationsModel();
                                    integrationsModel.setType("promo");
                                    integrationsModel.setPosition(jsonObject1.getString("position"));
                                    metafieldConfigs.add(jsonObject1.getJSONObject("api"));
                                    integrationsModel.setExtra_details(jsonObject1.toString());
                                    if (integrations2 == null) {
                                        integrations2 = new ArrayList<>();
                                    }
                                    // Each promo goes in at index 0, so promos end up ahead of the
                                    // config integrations in reverse data order: entries A then B
                                    // give [B, A, ...]. A missing field on any entry throws and
                                    // ends the loop, keeping the promos already added.
                                    integrations2.add(0, integrationsModel);

                                }
                            }
                        }
                    } catch (Exception exception) {

                    }
                }

                if (config.object3 != null) {
                    integrations3 = (ArrayList<IntegrationsModel>) config.object3;

                }
                if (config.object4 != null) {
                    // object4 is used only when it is an IntegrationsModel; any other type leaves
                    // integrationModel unchanged.
                    if (config.object4 instanceof IntegrationsModel) {
                        integrationModel = (IntegrationsModel) config.object4;
                    }
                }
                if (config.object1 != null) {
                    try {
                        JSONObject json = (JSONObject) config.object1;
                        // getBoolean throws when a key is absent. Every exception in this block
                        // jumps to the catch at its end, so a missing key here leaves all later
                        // settings in the block at their previous values.
                        shippingChargeEnabled = json.getBoolean(getString(R.string.shipping_charge));
                        moreSectionEnabled = json.getBoolean(getString(R.string.is_more_section));
                        buyNowVisible = json.getBoolean(getString(R.string.show_buy_now));
                        autoSelectPage = json.getBoolean(getString(R.string.show_video));

                        if (json.has("restricted_action_ids")) {
                            String string = json.getString("restricted_action_ids");
                            // restricted_action_ids holds a JSON array encoded as a string, which
                            // is why it is parsed a second time.
                            JSONArray jsonArray = new JSONArray(string);
                            if (jsonArray.length() > 0) {
                                integrationIds = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    integrationIds.add(jsonArray.getString(i));
                                }
                            }
                        }
                        if (json.has("theme")) {
                            String string = json.getString("theme");
                            if (!TextUtils.isEmpty(string)) {
                                // theme is also stored as a string and parsed again. An empty
                                // string skips all theme handling, including the image display
                                // switch below.
                                JSONObject theme = new JSONObject(string);
                                if (!theme.isNull("product_basic_info")) {
                                    layoutJson = theme.getJSONObject("product_basic_info");
                                }
                                if (!theme.isNull("section_header")) {
                                    iconConfig = theme.getJSONObject("section_header");
                                }
                                if (!theme.isNull("image")) {
                                    JSONObject imageConfig = theme.getJSONObject("image");
                                    if (imageConfig != null) {
                                        applyIndicatorPosition(imageConfig);
                                    }
                                }
                                if (theme.has("image_indicator")) {
                                    JSONObject indicatorObj = theme.getJSONObject("image_indicator");
                                    if (indicatorObj.has("layout_id")) {
                                        imageDisplayMode = indicatorObj.getString("layout_id");
                                        // In thumbnail mode the indicator layout is made INVISIBLE
                                        // rather than GONE, so it keeps its space. Any other
                                        // layout_id falls through to the pager with dots, and an
                                        // image_indicator without layout_id changes no visibility
                                        // at all.
                                        if (imageDisplayMode.equalsIgnoreCase("image_thumbnails")) {
                                            thumbnailPosition = indicatorObj.optString("indicator_position", "left");
                                            dotProgressBar.setVisibility(View.GONE);
                                            thumbnailList.setVisibility(View.VISIBLE);
                                            indicatorLayout.setVisibility(View.INVISIBLE);
                                            layoutThumbnails();
                                        } else {
                                            imagePager.setVisibility(View.VISIBLE);
                                            dotProgressBar.setVisibility(View.VISIBLE);
                                            thumbnailList.setVisibility(View.GONE);
                                            indicatorLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    imagePager.setVisibility(View.VISIBLE);
                                    dotProgressBar.setVisibility(View.VISIBLE);
                                    thumbnailList.setVisibility(View.GONE);
                                    indicatorLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // Both description flags keep their default of true unless the description
                        // object sets them.
                        if (json.has(getString(R.string.tag_description))) {
                            JSONObject desc = json.getJSONObject(getString(R.string.tag_description));
                            if (desc.has("show")) {
                                descriptionVisible = desc.getBoolean("show");
                            }
                            if (desc.has("show_title")) {
                                descriptionTitleVisible = desc.getBoolean("show_title");
                            }
                        }

                        String color = sharedPreferences.getString(getString(R.string.pdp_page_indicator_color), "");
                        if (!TextUtils.isEmpty(color)) {
                            try {
                                // Color.parseColor throws IllegalArgumentException for strings it
                                // cannot read, and the catch then leaves the indicator's selected
                                // color unchanged.
                                int realColor = Color.parseColor(color);
                                pageIndicator.setSelectedColor(realColor);
                            } catch (Exception e) {
                            }
                        }
                        if (json.has("variant_image_automator")) {
                            metafieldsJson = json.getJSONObject("variant_image_automator");
                        }

                        if (json.has("confirmation_popup")) {
                            confirmationPopup = json.getJSONObject("confirmation_popup");
                        }
                        if (json.has("variant_swatch_king_config")) {
                            optionStylesConfig = json.getJSONObject("variant_swatch_king_config");
                        }

                        if (json.has("variant_swatch_king")) {
                            JSONObject json1 = json.getJSONObject("variant_swatch_king");
                            // custom_swatch_config must be present whenever variant_swatch_king
                            // is. If it is missing, getJSONObject throws and the rest of this
                            // block, including reviews and metafields, is skipped.
                            customSwatchConfig = json1.getJSONObject("custom_swatch_config");
                        }

                        if (!json.isNull("reviews")) {
                            integrationsConfig = json.getJSONObject("reviews");
                        }
                        // integrationsConfig is checked instead of the JSON, so a reviews config
                        // set by an earlier handleConfig run is still added here.
                        if (integrationsConfig != null)
                            metafieldConfigs.add(integrationsConfig);

                        // Identifiers are built from the whole list collected so far and rebuilt
                        // below if a related-products entry is added.
                        metafieldIdentifiers = ShareHelper.getMetafieldIdentifiers(metafieldConfigs);

                        String relatedProducts = sharedPreferences.getString("related_products", "");

                        if (!relatedProducts.isEmpty()) {
                            JSONObject relatedProductJson = new JSONObject(relatedProducts);
                            if (relatedProductJson.has("type")) {
                                if (relatedProductJson.getString("type").equalsIgnoreCase("metafields_based")) {
                                    if (relatedProductJson.has("metafields")) {
                                        JSONObject metafields = relatedProductJson.getJSONObject("metafields");
                                        // Builds an object with the metafield namespace and a keys
                                        // array holding one key/type pair, then appends it so the
                                        // identifiers can be rebuilt from a single list.
                                        JSONObject metafiledJson = new JSONObject();
                                        JSONObject metafiledJson1 = new JSONObject();
                                        JSONArray constrainsArray = new JSONArray();
                                        metafiledJson.put("namespace", metafields.getString("namespace"));
                                        metafiledJson1.put("key", metafields.getString("key"));
                                        metafiledJson1.put("type", metafields.getString("type"));
                                        constrainsArray.put(metafiledJson1);
                                        metafiledJson.put("keys", constrainsArray);
                                        metafieldConfigs.add(metafiledJson);
                                        metafieldIdentifiers = ShareHelper.getMetafieldIdentifiers(metafieldConfigs);

                                    }
                                }
                            }

                        }

                        if (json.has("metafields")) {
                            if (json.getBoolean("metafields")) {
                                // Identifiers from the metafieldIdentifiers key are appended to
                                // those built above rather than replacing them; that key also
                                // holds a JSON array as a string.
                                if (metafieldIdentifiers == null) {
                                    metafieldIdentifiers = new ArrayList<>();
                                }
                                if (json.has("metafieldIdentifiers")) {
                                    String metafieldIdentifiers1 = json.getString("metafieldIdentifiers");
                                    JSONArray jsonArray = new JSONArray(metafieldIdentifiers1);
                                    ArrayList<JSONObject> jsonValues = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonValues.add(jsonArray.getJSONObject(i));
                                    }

                                    metafieldIdentifiers.addAll(ShareHelper.getMetafieldIdentifiers(jsonValues));
                                }

                            }

                        }


                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }


                // Subscription settings come from the analytics tag plus "subscription". The
                // resolved type and enabled flag are set on product and also written to shared
                // preferences under the tag plus "SubscriptionType" and "EnabledSubscription".
                String subscriptionString = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
                if (!TextUtils.isEmpty(subscriptionString)) {
                    try {
                        JSONObject subscriptionObj = new JSONObject(subscriptionString);
                        if (subscriptionObj.has("integration_type")) {
                            // A missing integration_type falls back to "native".
                            product.setSubscriptionType(subscriptionObj.getString("integration_type"));
                            sharedPreferences.edit().putString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", subscriptionObj.getString("integration_type")).apply();
                        } else {
                            product.setSubscriptionType("native");
                            sharedPreferences.edit().putString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native").apply();
                        }
                        // show is used only when present and non-null; otherwise the subscription
                        // is marked disabled.
                        if (subscriptionObj.has("show") && !subscriptionObj.isNull("show")) {
                            product.setSubscriptionEnabled(subscriptionObj.getBoolean("show"));
                            sharedPreferences.edit().putBoolean(getString(R.string.tag_analytics_pdp) + "EnabledSubscription", subscriptionObj.getBoolean("show")).apply();
                        } else {
                            product.setSubscriptionEnabled(false);
                            sharedPreferences.edit().putBoolean(getString(R.string.tag_analytics_pdp) + "EnabledSubscription", false).apply();
                        }
                        IntegrationsModel integrationsModel = new IntegrationsModel();
                        integrationsModel.setType("subscription");
                        // getString throws if position is missing. The catch then skips adding the
                        // subscription integration, although the preferences above have already
                        // been written.
                        integrationsModel.setPosition(subscriptionObj.getString("position"));
                        integrationsModel.setExtra_details(subscriptionString);
                        if (integrations2 == null) {
                            integrations2 = new ArrayList<>();
                        }
                        // Unlike the promos, the subscription entry is added at the end of
                        // integrations2.
                        integrations2.add(integrationsModel);
                    } catch (Exception ex) {
                    }
                } else {
                    // With no subscription setting, the enabled flag is stored as false, and
                    // product is updated only when it is set.
                    if (product != null) {
                        product.setSubscriptionEnabled(false);
                    }
                    sharedPreferences.edit().putBoolean(getString(R.string.tag_analytics_pdp) + "EnabledSubscription", false).apply();
                }

                try {
                    // A product without all details is fetched in full first. Otherwise
                    // resolveConfig decides between the shop-the-look grid and the normal product
                    // view.
                    if (!product.isAllDetailsAvailable()) {
                        fetchProduct();
                    } else {
                        ConfigModel configModel = productLoader.getGridConfig(ProductDetailsActivity.this, product);
                        // The grid starts at most once per activity, and only when the resolved
                        // config has object1 set and a non-empty string in object4.
                        // "shop_the_look" starts it from object2's position-to-handle map, while
                        // "shop_the_look_regular_product" also requires object2 to be non-null.
                        if (!shopTheLookLoaded && configModel.object1 != null && !TextUtils.isEmpty((String) configModel.object4)) {
                            if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                shopTheLookLoaded = true;
                                HashMap<Integer, String> map = (HashMap<Integer, String>) configModel.object2;
                                showShopTheLookProducts(map);

                            } else if (configModel.object4.toString().equalsIgnoreCase("shop_the_look_regular_product") && configModel.object2 != null) {
                                shopTheLookLoaded = true;
                                HashMap<Integer, String> map = (HashMap<Integer, String>) configModel.object2;
                                showShopTheLookProducts(map);
                            }
                        } else {
                            showProduct(true, product);
                        }
                    }
                } catch (Exception exception) {
                    // Any failure in this step goes to ErrorReportTask with the activity's simple
                    // class name, rather than reaching the subscriber.
                    new ErrorReportTask(ProductDetailsActivity.this, exception, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, ProductDetailsActivity.this.getClass().getSimpleName()).execute();

                }


            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    /**
     * Does nothing while the network is unavailable. Otherwise the counter, selected variant and
     * product list are reset before any request is sent, so this load starts from a clean state.
     */
    private void showShopTheLookProducts(HashMap<Integer, String> map) {
        if (networkUtil.isConnected()) {
            loadedProductCount = 0;
            selectedVariantId = "";
            productList = new ArrayList<>();
            // Products are requested in the order of their position keys
            Map<Integer, String> sortedMap = new TreeMap<>(map);
            // An empty map shows the product fetch error instead of the grid.
            if (sortedMap.size() > 0) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.action_product_shop_the_look_RelativeLayout);
                layout.setVisibility(View.VISIBLE);
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_shop_the_look);
                // The grid uses four columns.
                recyclerView.setLayoutManager(new PAGridLayoutManager(this, 4));
                recyclerView.setHasFixedSize(true);
                totalPrice = 0.0f;
                // Each request carries the shared metafield identifiers in ConfigModel.object1.
                // Answers are added as they arrive, and the display order comes from
                // findProductsByHandle once all of them are in.
                for (Map.Entry<Integer, String> e : sortedMap.entrySet()) {
                    ConfigModel configModel = new ConfigModel();
                    configModel.object1 = metafieldIdentifiers;
                    new ProductRequest(
                            SessionStore.getInstance(), SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp))
                            .getProduct(e.getValue(),
                                    configModel,
                                    lastPosition, new Callbacks.ResponseCallback() {
                                        @Override
                                        public void onResponse(Object model) {
                                            handleLoadedProduct((ProductModel) model);
                                        }

                                        public void handleLoadedProduct(ProductModel product) {
                                            // Counts before the check below. With three handles,
                                            // the third answer, success or failure, triggers the
                                            // adapter build.
                                            loadedProductCount++;
                                            productList.add(product);

                                            updateShopTheLookPrice(product);

                                            // map.size() equals the number of requests, because
                                            // each map key becomes one TreeMap entry.
                                            if (loadedProductCount == map.size()) {
                                                ArrayList<ProductModel> list = findProductsByHandle(map);
                                                // productList is replaced by the list from
                                                // findProductsByHandle, which also becomes the
                                                // adapter's data.
                                                productList = list;
                                                shopTheLookAdapter = new ShopTheLookAdapter(list);
                                                recyclerView.setAdapter(shopTheLookAdapter);

                                            }
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            // Failures count too, so one failed handle does not
                                            // keep the grid from appearing; failed products are
                                            // never added to productList.
                                            loadedProductCount++;

                                            if (loadedProductCount == map.size()) {
                                                ArrayList<ProductModel> list = findProductsByHandle(map);
                                                productList = list;
                                                shopTheLookAdapter = new ShopTheLookAdapter(list);
                                                recyclerView.setAdapter(shopTheLookAdapter);
                                            }
                                        }
                                    });
                }
            } else {
                showProductFetchError();
            }

        }
    }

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
            priceView.setText(getString(R.string.shop_the_look) + " - " + priceFormatter.formatPrice(String.valueOf(totalPrice), "product.price"));
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no product is set. A non-empty product id takes precedence, so the handle
     * is used only when the id is empty.
     */
    /**
     * The reason is logged (onload, onresume, variant_change, quantity_update, cart_update). Only
     * onresume and cart_update refetch: the others come from showing the product itself (options,
     * integration web views), and a refetch there would show it again, without end.
     */
    private void fetchProduct(String reason) {
        AnalyticsLogger.log("PDPg-fetchProduct-" + reason);
        if (reason.equals("onresume") || reason.equals("cart_update")) {
            fetchProduct();
        }
    }

    private void fetchProduct() {
        ProductModel productDummy = this.product;
        if (productDummy != null) {

            if (!TextUtils.isEmpty(productDummy.getProduct_id())) { //incoming product contains an id
                ConfigModel configModel2 = new ConfigModel();
                configModel2.object1 = metafieldIdentifiers;
                // The query is tagged with the product-page analytics string and receives
                // lastPosition unchanged.
                ProductByIdQuery getProductIdTask = new ProductByIdQuery(SessionStore.getInstance(), SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp));
                getProductIdTask.getProduct(productDummy.getProduct_id(), configModel2, lastPosition, new Callbacks.ResponseCallback() {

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
                            new ErrorReportTask(context, e, AppConfigHolder.appConfig.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                    }

                    public void applyProductResponse(ProductModel actualProduct) {
                        try {
                            // The returned config must have a non-null object1. object4 names the
                            // display type, and object2 maps positions to product handles.
                            ConfigModel configModel1 = productLoader.getGridConfig(ProductDetailsActivity.this, actualProduct);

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

                ProductRequest getProductTask = new ProductRequest(SessionStore.getInstance(), SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp));
                getProductTask.getProduct(productDummy.getProductHandle(), configModel1, lastPosition, new Callbacks.ResponseCallback() {

                    @Override
                    public void onResponse(Object object) {
                        applyProductResponse((ProductModel) object);
                    }

                    @Override
                    public void onError(Throwable t) {
                        try {
                            showProduct(false, null);
                        } catch (Exception e) {
                            new ErrorReportTask(context, e, AppConfigHolder.appConfig.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                    }

                    public void applyProductResponse(ProductModel actualProduct) {
                        try {
                            ConfigModel configModel1 = productLoader.getGridConfig(ProductDetailsActivity.this, actualProduct);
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
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeWith(new io.reactivex.observers.DisposableObserver() {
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
                productLoader.applyProductConfig(getApplicationContext(), product, integrationsConfig, configModel);
            }
        } catch (Exception e) {
            // Reports any failure in this method under the fixed app id and extra-info constants.
            ErrorReportTask task = new ErrorReportTask(this, e, ErrorConstants.APP_ID, ErrorConstants.EXTRA_INFO, getClass().getSimpleName());
            task.execute();
        }
        isSizeChartVisible = true;
    }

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
            sendMessage(50, args);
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
        if (AppConfigHolder.languageConfig.enabled && product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_title)) {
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
     * Every branch ends in updateLookTotal, including the one where no variant is found and all
     * price rows are hidden.
     */
    private void updateSelectedVariant() {
        // A product with no variants is treated as having no selection, which sends control to the
        // else branch that hides all price and shipping views.
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            selectedVariant = variantFinder.getVariant(product, selectedVariantId);
        } else {
            selectedVariant = null;
        }
        if (selectedVariant != null) {
            if (productList != null && productList.size() > 0) {
                variantByKey.put(productList.get(currentIndex).getProduct_id(), selectedVariant);
            }

            boolean isCenter = false;
            // When position is "center", the price block is re-laid out; a missing view or a
            // non-string value throws, is swallowed, and leaves the default layout in place.
            if (layoutJson != null && layoutJson.has("position")) {
                try {
                    isCenter = layoutJson.getString("position").equals("center");
                    if (isCenter) {
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_layout_price);
                        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                        // Dropping the start alignment lets the horizontal gravity actually center
                        // the block inside its parent.
                        params.removeRule(RelativeLayout.ALIGN_START);
                        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        linearLayout.setLayoutParams(params);
                        FlowLayout flowLayout = (FlowLayout) findViewById(R.id.flow_layout_price);
                        flowLayout.setGravity(Gravity.CENTER);
                    }
                } catch (Exception ignored) {
                }
            }
            String optionInformation = "";
            if (displayConfig != null) {
                try {
                    // The isNull check keeps getBoolean from throwing on an explicit JSON null.
                    if (!displayConfig.isNull("display_selected_variant_details") && displayConfig.getBoolean("display_selected_variant_details")) {
                        ArrayList<ProductOptions> optionArray = product.getOptionList();
                        ArrayList<ProductOptions> optionArray1 = selectedVariant.getOptionList();
                        String mOptionInformation = "";
                        String mOptionInformation1 = "";
                        // Variant and product options are paired by index, so the product list
                        // must be at least as long. For example, Size/Color with M/Red gives "Size
                        // - <b>M</b>, Color - <b>Red</b>". A shorter product list throws, is
                        // caught, and leaves the details view unchanged.
                        for (int i = 0; i < optionArray1.size(); i++) {
                            mOptionInformation += (TextUtils.isEmpty(mOptionInformation) ? "" : ", ") + optionArray.get(i).getName() + " - <b>" + optionArray1.get(i).getName() + "</b>";
                            if (AppConfigHolder.appConfig.languageApiEnabled && AppConfigHolder.appConfig.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfigHolder.appConfig.getSelectedLanguage().getLanguage_namespace())) {
                                if (!TextUtils.isEmpty(optionArray.get(i).getTranslated_name())) {
                                    // The translated value is converted through Html.fromHtml to
                                    // plain text before it is wrapped in bold tags again.
                                    String mTransName = "" + Html.fromHtml(optionArray1.get(i).getTranslated_name());
                                    mOptionInformation1 += (TextUtils.isEmpty(mOptionInformation1) ? "" : ", ") + optionArray.get(i).getTranslated_name() + " - <b>" + mTransName + "</b>";
                                }
                            }
                        }
                        // Translated details win unless the variant only has the default title
                        if (mOptionInformation.contains(getResources().getString(R.string.default_title_value))) {
                            // With the default title present, optionInformation stays empty, so
                            // the details view is hidden below.
                            mOptionInformation = "";
                        } else {
                            // Translated text is used when present; if no option had a translated
                            // name it is empty and the untranslated text is used instead.
                            optionInformation = mOptionInformation1;
                        }
                        if (TextUtils.isEmpty(optionInformation)) {
                            optionInformation = mOptionInformation;
                        }
                        // An empty result hides the row rather than showing a blank label.
                        if (!TextUtils.isEmpty(optionInformation)) {
                            variantDetailsTextView.setVisibility(View.VISIBLE);
                            variantDetailsTextView.setText(Html.fromHtml(optionInformation));
                        } else {
                            variantDetailsTextView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            float originalPrice = selectedVariant.getOriginal_price();
            float price = selectedVariant.getPrice();
            if (priceVisible) {
                // Styling is applied before the text is set, so the formatted price is drawn with
                // the configured style.
                productLoader.applyPriceStyle(this, discountedPriceTextView, selectedVariant, product);
                discountedPriceTextView.setText(priceFormatter.formatPrice(String.valueOf(price), "product.price"));
                discountedPriceTextView.setVisibility(View.VISIBLE);
            } else {
                discountedPriceTextView.setVisibility(View.GONE);
            }
            // Despite its name this holds the variant's total discount; it decides whether the
            // discount percentage and compare price may appear.
            float comparePrice = selectedVariant.getTotal_discount();
            // The compare-at price needs both its visibility flag and a positive value.
            if (originalPriceVisible && originalPrice > 0) {
                comparePriceView.setText(priceFormatter.formatPrice(String.valueOf(originalPrice), "product.compare_at_price"));
                comparePriceView.setVisibility(View.VISIBLE);
            } else {
                comparePriceView.setVisibility(View.GONE);
            }
            // A zero or negative discount hides the compare price even if the earlier check showed
            // it. When the discount is positive but percentageVisible is false, the percentage
            // view's visibility is not touched here.
            if (comparePrice > 0) {
                if (percentageVisible) {
                    String total_discount = priceFormatter.formatPercentage(String.valueOf(comparePrice));
                    discountPercentTextView.setVisibility(View.VISIBLE);
                    discountPercentTextView.setText(String.format(getString(R.string.msg_percentage_off), total_discount));
                }
            } else {
                comparePriceView.setVisibility(View.GONE);
                discountPercentTextView.setVisibility(View.GONE);
            }

            // The shipping row appears only for variants needing shipping; a positive charge is
            // formatted as a price, otherwise a generic applicable message is shown.
            if (selectedVariant.isShippingRequires()) {
                shippingChargesLayout.setVisibility(View.VISIBLE);
                if (selectedVariant.getShippingCharges() > 0.00) {
                    shippingChargesTextView.setText(priceFormatter.formatPrice(String.valueOf(selectedVariant.getShippingCharges()), "display_price_type_shipping_rate"));
                } else {
                    shippingChargesTextView.setText(getResources().getString(R.string.shipping_applicable));
                }
            } else {
                shippingChargesLayout.setVisibility(View.GONE);
            }

            // With the more section disabled, its divider lines and info layout are hidden on each
            // refresh.
            if (!moreSectionEnabled) {
                View lineViewDescription = findViewById(R.id.line_description);
                View lineMoreDescription = findViewById(R.id.line_more_description);
                lineViewDescription.setVisibility(View.GONE);
                lineMoreDescription.setVisibility(View.GONE);
                RelativeLayout layout_more_info = (RelativeLayout) findViewById(R.id.layout_more_info);
                layout_more_info.setVisibility(View.GONE);
            }

            // Checked last, so it overrides the visibility set by the shipping branch above.
            if (!shippingChargeEnabled) {
                shippingChargesLayout.setVisibility(View.GONE);
            }
        } else {
            // No variant means nothing to price, so every price and shipping view is hidden.
            shippingChargesLayout.setVisibility(View.GONE);
            discountedPriceTextView.setVisibility(View.GONE);
            comparePriceView.setVisibility(View.GONE);
            discountPercentTextView.setVisibility(View.GONE);
        }
        updateLookTotal();
    }

    /**
     * Copies each option name of selectedVariant into selectedOptions by position. The translated
     * name is used only when translation is enabled, a language namespace is set, and that option
     * has a non-empty translation. With no variant the array is left as it was. Exceptions are
     * sent to ErrorReportTask.
     */
    private void loadOptionNames() {
        try {
            String name;
            if (selectedVariant != null) {
                ArrayList<ProductOptions> optionList = selectedVariant.getOptionList();
                for (int i = 0; i < optionList.size(); i++) {
                    name = optionList.get(i).getName();
                    if (AppConfigHolder.appConfig.languageApiEnabled && AppConfigHolder.appConfig.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfigHolder.appConfig.getSelectedLanguage().getLanguage_namespace())) {
                        if (!TextUtils.isEmpty(optionList.get(i).getTranslated_name())) {
                            name = optionList.get(i).getTranslated_name();

                        }
                    }
                    // Options beyond the array's length are dropped rather than overflowing it.
                    if (selectedOptions.length > i)
                        selectedOptions[i] = name;
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUBTYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Refreshes the variant with a false argument, then the like icon, in that order; any failure
     * is reported rather than thrown.
     */
    private void reloadProduct() {
        try {
            refreshVariant(false);
            updateLikeIcon();
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUBTYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * behaviour and id come from buttonConfig. Each JSON access and the whole body are wrapped, so
     * a malformed config ends in a printed stack trace rather than a crash.
     */
    private void handleButtonClick() {
        try {
            String behaviour = "", elementId = "";
            if (buttonConfig != null) {
                behaviour = buttonConfig.has("behaviour") ? buttonConfig.getString("behaviour") : "";
                elementId = buttonConfig.has("id") ? buttonConfig.getString("id") : "";
            }
            // A missing config or missing behaviour key leaves behaviour empty, which routes to
            // confirmAddToCart.
            if (TextUtils.isEmpty(behaviour)) {//Add to Cart
                confirmAddToCart(quantity);
            } else if (behaviour.equalsIgnoreCase("buy_now")) {//Buy Now
                addToCart2(quantity, true, true);
            } else if (behaviour.equalsIgnoreCase("add_to_cart")) {//Add to Cart
                addToCart();
            } else if (behaviour.equalsIgnoreCase("call_js_function")) {//Call Java Script Function
                // Acts only with at least one integration and a non-empty id. Integrations are
                // matched to the id case-insensitively, so several can match.
                if (integrations.size() > 0 && !TextUtils.isEmpty(elementId)) {
                    for (int index = 0; index < integrations.size(); index++) {
                        IntegrationsModel integrationsModel = integrations.get(index);
                        if (elementId.equalsIgnoreCase(integrationsModel.getIntegration_id())) {
                            try {
                                AppConfig appConfig = AppConfig.getInstance();
                                JSONObject jsonObjectForRequestBody;
                                // The payload carries the signed-in customer's default address, or
                                // a null address when there is no customer.
                                if (SDKUtility.getCustomer() != null) {
                                    AddressModel address = SDKUtility.getCustomer().defaultAddress;
                                    jsonObjectForRequestBody = appConfig.getDefaultRequirements(getApplicationContext(), address);
                                } else {
                                    jsonObjectForRequestBody = appConfig.getDefaultRequirements(getApplicationContext(), (AddressModel) null);
                                }
                                AppConfig builderInstance = AppConfig.getInstance();
                                jsonObjectForRequestBody.put("x-plobal-shop-url", AppConfigHolder.appConfig.getMyshopify_domain());
                                jsonObjectForRequestBody.put("screen", "pdp");
                                jsonObjectForRequestBody.put("event", "onload");
                                jsonObjectForRequestBody.put("pdp", builderInstance.buildPdpData(getApplicationContext(), product, selectedVariant, quantity, customAttributes));
                                // Cart data is optional; if it fails the payload is sent without a
                                // "cart" key.
                                try {
                                    ArrayList<ShoppingCartItem> cartItems = getCartItems();
                                    jsonObjectForRequestBody.put("cart", builderInstance.getCartJson(getApplicationContext(), cartItems, integrations2, null));
                                } catch (Exception e) {
                                }//End of CartObject
                                if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                    jsonObjectForRequestBody.put("element_id", integrationsModel.getIntegration_id());
                                }

                                // The full payload is nested under "json_data" and serialized into
                                // the script.
                                final JSONObject newData = new JSONObject();
                                newData.put("json_data", jsonObjectForRequestBody);

                                if (actionsJson != null) {
                                    // Only the first action's "call" is used; a missing "actions"
                                    // array throws and is caught by the surrounding handler.
                                    final JSONArray actions = actionsJson.getJSONArray("actions");
                                    if (actions != null && actions.length() > 0) {
                                        final String call = actions.getJSONObject(0).getString("call");
                                        if (!TextUtils.isEmpty(call)) {
                                            final Object detailsObject = integrationsModel.getDetailsObject();
                                            if (detailsObject instanceof View) {
                                                WebView webview_WebView = ((View) detailsObject).findViewById(R.id.webview_1_webview);
                                                // Every "all_data" token in the call is replaced by
                                                // the serialized payload, and the "javascript:"
                                                // prefix is removed for evaluateJavascript. For
                                                // example, "javascript:run(all_data)" becomes
                                                // "run({\"json_data\":{...}})".
                                                String javascript = call.replace("all_data", newData.toString()).replace("javascript:", "");
                                                // The script result reaches handleResult, which
                                                // ignores it.
                                                webview_WebView.evaluateJavascript(javascript, new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String s) {
                                                        handleResult(s);
                                                    }

                                                    public void handleResult(String s) {
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs after every integration in the loop, matched or not, so the loading
                        // overlay is hidden once any integration is checked.
                        loadingLayout.setVisibility(View.GONE);
                    }
                } //End of Call JavaScript function
            }
            // Tracking is independent of the behaviour branch: any button with a title logs an
            // event, with element_id sent when present or empty otherwise.
            if (buttonConfig != null && !buttonConfig.isNull("title")) {
                try {
                    String mElementId = "";
                    if (!buttonConfig.isNull("element_id")) {
                        mElementId = buttonConfig.getString("element_id");
                    }
                    trackProductEvent(buttonConfig.getString("title"), mElementId);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each action is chosen by two flags in its params: with_customer_details true goes to
     * startCheckout, merging cart item properties first when with_cart_details is false;
     * with_customer_details false posts to params.url, with the app's cart when with_cart_details
     * is true or with the action's own data when false. Actions without params or without
     * with_customer_details are skipped, and several matching actions each run in turn.
     */
    private void handleActions() {
        JSONObject object;
        // One outer catch covers the whole loop, so a JSONException in any action, such as a
        // non-boolean flag or a missing url, silently stops the remaining actions too.
        try {
            if (this.actionsJson == null || !this.actionsJson.has("actions")) {
                return;
            }
            JSONArray jSONArray = this.actionsJson.getJSONArray("actions");
            for (int i = 0; i < jSONArray.length(); i++) {
                object = jSONArray.getJSONObject(i);
                if (object.has("params")) {
                    JSONObject params = object.getJSONObject("params");
                    // When with_customer_details is true but with_cart_details is absent, nothing
                    // happens for this action.
                    if (!params.has("with_customer_details")) {
                        continue;
                    } else if (params.getBoolean("with_customer_details")) {
                        if (params.has("with_cart_details")) {
                            if (params.getBoolean("with_cart_details")) {
                                startCheckout();
                            } else {
                                // Copy the line item properties of the action's cart into the custom attributes
                                if (params.has("data")) {
                                    // Each level is tested with has() before it is read, except
                                    // the items array, whose absence ends the whole method via the
                                    // outer catch.
                                    JSONObject dataJSON = params.getJSONObject("data");
                                    if (dataJSON.has("json_data")) {
                                        JSONObject dataJSON1 = dataJSON.getJSONObject("json_data");
                                        if (dataJSON1.has("cart")) {
                                            JSONObject cartObject = dataJSON1.getJSONObject("cart");
                                            JSONArray itemsArray = cartObject.getJSONArray("items");
                                            for (int k = 0; k < itemsArray.length(); k++) {
                                                JSONObject items = itemsArray.getJSONObject(k);
                                                if (items.has("properties")) {
                                                    JSONObject propObject = items.getJSONObject("properties");
                                                    Iterator<String> iterator = propObject.keys();
                                                    while (iterator.hasNext()) {
                                                        String key = iterator.next();
                                                        // The per-key try means one value that can't be read
                                                        // as a string drops only that key, and the other
                                                        // properties are still copied.
                                                        try {
                                                            String value = propObject.getString(key);
                                                            this.customAttributes.put(key, value);
                                                        } catch (Exception ignore) {
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Runs even when no properties were found, so checkout goes ahead
                                // with whatever attributes were already present.
                                startCheckout();
                            }
                        }
                    } else if (params.has("with_cart_details")) {
                        if (params.getBoolean("with_cart_details")) {
                            AppConfig appConfig = AppConfig.getInstance();
                            // A failure while adding screen or cart is swallowed, so the request
                            // can still go out missing those fields.
                            JSONObject requestJson = appConfig.getDefaultRequirements(getApplicationContext(), (AddressModel) null);
                            try {
                                requestJson.put("screen", "pdp");
                                requestJson.put("cart", appConfig.buildCartForProduct(getApplicationContext(), this.product, this.selectedVariant, this.quantity, this.customAttributes));
                            } catch (Exception unused) {
                            }
                            // Colour 0 is fully transparent ARGB, so the overlay blocks touches
                            // while the page stays visible behind it.
                            this.loadingLayout.setVisibility(View.VISIBLE);
                            this.loadingLayout.setBackgroundColor(0);
                            new IntegrationRequest(params.getString("url"), requestJson).execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Observer() {
                                @Override
                                public void onNext(Object obj) {
                                    onResponse((JSONObject) obj);
                                }

                                public void onResponse(JSONObject response) {
                                    try {
                                        loadingLayout.setVisibility(View.GONE);
                                        // The cart item is added locally only after the server
                                        // answers, so a failed request leaves the cart unchanged.
                                        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                                        shoppingCartItem.setProduct(product);
                                        shoppingCartItem.setQuantity(quantity);
                                        shoppingCartItem.setAvailableForSale(true);
                                        shoppingCartItem.setVariantIndex(variantIndex);
                                        // selectedVariant must be non-null here; a null one throws
                                        // outside the JSONException catch.
                                        shoppingCartItem.setVariant_id(selectedVariant.getVariants_Id());
                                        shoppingCartItem.setSelling_plan_id(sellingPlanId);
                                        shoppingCartItem.setSubscriptionOnly(subscriptionOnly);
                                        if (customAttributes.size() > 0) {
                                            shoppingCartItem.setCustomAttributes(customAttributes);
                                        }
                                        cartItemIdResolver.addToCart(shoppingCartItem);
                                        JSONObject jSONObject3 = new JSONObject();
                                        jSONObject3.put("feature_name", getString(R.string.title_checkout));
                                        jSONObject3.put("container_id", "4");
                                        jSONObject3.put("elements_json", response);
                                        Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                        intent.putExtra("feature_details", jSONObject3.toString());
                                        // Request code 301 lets onActivityResult tell this
                                        // checkout launch apart from other results.
                                        startActivityForResult(intent, 301);
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable th) {
                                    // On failure only the overlay is removed; nothing is added to
                                    // the cart and no screen opens.
                                    loadingLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onSubscribe(Disposable disposable) {
                                }
                            });
                        } else {
                            // The action's own data is sent as the body, with a header object
                            // instead of the app-built cart JSON.
                            JSONObject dataJSON = params.getJSONObject("data");
                            this.loadingLayout.setVisibility(View.VISIBLE);
                            this.loadingLayout.setBackgroundColor(0);
                            JSONObject jSONObject = new JSONObject();
                            try {
                                // A failed put is ignored and the request is sent with an empty
                                // header object.
                                jSONObject.put("Version-No", String.valueOf(10L));
                            } catch (Exception unused) {
                            }
                            new HtmlPostRequest(params.getString("url"), dataJSON, jSONObject).getObservable().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
                                @Override
                                public void onNext(Object obj) {
                                    onResponse((String) obj);
                                }

                                // Unlike the CheckoutRequest path, this item gets no
                                // availableForSale, selling plan or subscription values, and the
                                // response text is parsed as a JSON object for the checkout
                                // screen.
                                public void onResponse(String str) {
                                    if (!TextUtils.isEmpty(str)) {
                                        loadingLayout.setVisibility(View.GONE);
                                        try {
                                            ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                                            shoppingCartItem.setProduct(product);
                                            shoppingCartItem.setQuantity(quantity);
                                            shoppingCartItem.setVariantIndex(variantIndex);
                                            shoppingCartItem.setVariant_id(selectedVariant.getVariants_Id());
                                            if (customAttributes.size() > 0) {
                                                shoppingCartItem.setCustomAttributes(customAttributes);
                                            }
                                            cartItemIdResolver.addToCart(shoppingCartItem);
                                            JSONObject jSONObject2 = new JSONObject(str);
                                            JSONObject jSONObject3 = new JSONObject();
                                            jSONObject3.put("feature_name", getString(R.string.title_checkout));
                                            jSONObject3.put("container_id", "4");
                                            jSONObject3.put("elements_json", jSONObject2);
                                            Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                            intent.putExtra("feature_details", jSONObject3.toString());
                                            startActivityForResult(intent, 301);
                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable th) {
                                    loadingLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * The argument is not read. Re-resolves the selected variant, updates the "Name : value"
     * label, and chooses the stock state: in stock when quantity checking is off, or the quantity
     * is above 0, or the platform is zepo with quantity -1. An empty or null variant list leaves
     * everything as it was.
     */
    private void refreshVariant(boolean z) {
        if (this.product.getVariantList() != null && this.product.getVariantList().size() > 0) {
            // Lookup is by selectedVariantId, so that id must be updated before this call for a
            // new choice to show.
            this.selectedVariant = this.variantFinder.getVariant(this.product, this.selectedVariantId);
            // selectedOptionIndex must be a valid index into selectedOptions, which must be non-null.
            String str = this.selectedOptions[this.selectedOptionIndex];
            if (!TextUtils.isEmpty(this.selectedOptionName)) {
                // Example: option name "Size" and value "M" gives "Size : M"; with an empty name
                // the label keeps its old text.
                this.bottomVariantTextView.setText(this.selectedOptionName + " : " + str);
            }
            if (this.selectedVariant != null && this.selectedVariant.isQuantityCheck()) {
                // Only the in-stock branch refreshes the cart buttons from the variant;
                // out-of-stock states leave that to setButtonOutOfStock.
                if (this.selectedVariant.getQuantity() > 0) {
                    setButtonOutOfStock(false);
                    updateCartButtons(this.selectedVariant);
                } else if (AppConfigHolder.appConfig.getPlatform().equalsIgnoreCase("zepo")) {
                    // On this platform a quantity of -1 counts as available, while 0 or any other
                    // value at or below zero is out of stock.
                    if (this.selectedVariant.getQuantity() == -1) {
                        setButtonOutOfStock(false);
                    } else {
                        setButtonOutOfStock(true);
                    }
                } else {
                    setButtonOutOfStock(true);
                }
            } else {
                // With no quantity check the item is always sellable, even if no variant matched
                // the id.
                setButtonOutOfStock(false);
                if (this.selectedVariant != null) {
                    updateCartButtons(this.selectedVariant);
                }
            }
        }
    }

    /**
     * true greys the bar and disables add-to-cart; false restores labels and colours and then lays
     * out the row from buyNowVisible and isAddToCartVisible. Widths come from LinearLayout weights
     * over a zero width (-1 is MATCH_PARENT height): two views at weight 1 split the row in half,
     * and one view at weight 2 fills it alone.
     */
    public void setButtonOutOfStock(boolean z) {
        AnalyticsLogger.log("PDPg-setButtonOutOFStock-isOutOFStock-" + z);
        if (!z) {
            boolean z2 = true;
            this.addToCartButton3.setEnabled(true);
            this.addToCartButton.setText(this.addToCartLabel);
            this.addToCartButton3.setBackgroundColor(ContextCompat.getColor(this, R.color.pdp_add_to_cart_background_color));
            this.addToCartButton.setTextColor(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
            this.addToCartButton2.setTextColor(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
            this.addToCartIcon.setVisibility(View.VISIBLE);
            this.bottomAddToCartIcon.setVisibility(View.GONE);
            this.arrowIcon.setVisibility(View.GONE);
            this.bottomArrowIcon.setVisibility(View.GONE);
            // With both buttons turned off, the whole bottom bar is hidden and no layout work is
            // done.
            if (!this.buyNowVisible && !this.isAddToCartVisible) {
                this.mainContentLayout.setVisibility(View.GONE);
                return;
            }
            this.mainContentLayout.setVisibility(View.VISIBLE);
            if (this.buyNowVisible && this.isAddToCartVisible) {
                // Both visible: add-to-cart and buy-now each get weight 1, so each takes half the
                // row.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1);
                layoutParams.weight = 1.0f;
                if (!TextUtils.isEmpty(this.addToCartLayoutMode) && this.addToCartLayoutMode.equalsIgnoreCase("padding")) {
                    layoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.top_margin_10));
                }
                this.addToCartButton3.setLayoutParams(layoutParams);
                this.addToCartButton3.setVisibility(View.VISIBLE);
                this.bottomBuyNowLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -1);
                layoutParams2.weight = 1.0f;
                this.bottomBuyNowLayout.setLayoutParams(layoutParams2);
                this.bottomVariantLayout.setVisibility(View.GONE);
                // In this mode the variant picker may replace buy-now. It stays hidden when the
                // only option offered holds the default title value or is not the currently
                // selected option.
                if (!TextUtils.isEmpty(this.addToCartLayoutMode) && this.addToCartLayoutMode.equalsIgnoreCase("addtocart_variant_option")) {
                    ArrayList<ProductOptions> list;
                    if (AppConfigHolder.appConfig.is_dependant_product_options()) {
                        list = this.productLoader.getAvailableOptions(this.product, this.productOptions, this.selectedOptions, this.showOutOfStock);
                    } else {
                        list = this.productOptions;
                    }
                    if (list != null && list.size() == 1) {
                        // Example: a single option whose values include the default title value
                        // gives false, so buy-now stays; any other single option keeps true unless
                        // its name differs from selectedOptionName.
                        z2 = true ^ list.get(0).getValues().contains(getString(R.string.default_title_value));
                        if (!this.selectedOptionName.equalsIgnoreCase(list.get(0).getName())) {
                            z2 = false;
                        }
                    }
                    // The variant picker takes buy-now's half of the row, or add-to-cart widens to
                    // the full row when there are no option names to pick from.
                    if (z2) {
                        this.bottomBuyNowLayout.setVisibility(8);
                        this.bottomVariantLayout.setVisibility(0);
                        if (this.optionNames == null || this.optionNames.size() <= 0) {
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, -1);
                            layoutParams3.weight = 2.0f;
                            this.addToCartButton3.setLayoutParams(layoutParams3);
                            this.addToCartButton3.setVisibility(View.VISIBLE);
                            this.bottomBuyNowLayout.setVisibility(View.GONE);
                            this.bottomVariantLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (!this.buyNowVisible && this.isAddToCartVisible) {
                // Only add-to-cart: it takes weight 2 and buy-now is removed, so it fills the row.
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, -1);
                layoutParams4.weight = 2.0f;
                this.addToCartButton3.setLayoutParams(layoutParams4);
                this.addToCartButton3.setVisibility(View.VISIBLE);
                this.bottomBuyNowLayout.setVisibility(View.GONE);
            } else if (this.buyNowVisible && !this.isAddToCartVisible) {
                // Only buy-now: it takes weight 2 and the add-to-cart button is removed.
                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(0, -1);
                layoutParams5.weight = 2.0f;
                this.bottomBuyNowLayout.setLayoutParams(layoutParams5);
                this.bottomBuyNowLayout.setVisibility(View.VISIBLE);
                this.addToCartButton3.setVisibility(View.GONE);
            }
        } else {
            // Both button labels change to the out-of-stock text, while only the container is
            // disabled and greyed.
            this.addToCartButton.setText(getString(R.string.outOfStock));
            this.addToCartButton.setTextColor(ContextCompat.getColor(this, R.color.text_new_gray_color));
            this.addToCartButton3.setEnabled(false);
            this.addToCartButton2.setText(getString(R.string.outOfStock));
            this.addToCartButton2.setTextColor(ContextCompat.getColor(this, R.color.text_new_gray_color));
            this.addToCartButton3.setBackgroundColor(ContextCompat.getColor(this, R.color.divider_gray_color));
            this.addToCartIcon.setVisibility(View.GONE);
            this.bottomAddToCartIcon.setVisibility(View.GONE);
            this.arrowIcon.setVisibility(View.GONE);
            this.bottomArrowIcon.setVisibility(View.GONE);
            this.mainContentLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams6;
            // With options, the disabled button takes half the row and the variant picker stays
            // visible so the shopper can switch to a variant in stock.
            if (this.optionNames != null && this.optionNames.size() > 0) {
                LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(0, -1);
                layoutParams7.weight = 1.0f;
                this.bottomVariantLayout.setVisibility(View.VISIBLE);
                layoutParams6 = layoutParams7;
            } else {
                // Without options, the disabled button fills the row at MATCH_PARENT width, and
                // buy-now is always hidden below.
                layoutParams6 = new LinearLayout.LayoutParams(-1, -1);
                layoutParams6.weight = 2.0f;
            }
            this.addToCartButton3.setLayoutParams(layoutParams6);
            this.addToCartButton3.setVisibility(View.VISIBLE);
            this.bottomBuyNowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the heart image from wishlist membership, checked per variant or per product; any
     * exception is swallowed so a failure leaves the icon unchanged.
     */
    private void updateLikeIcon() {
        try {
            if (((AppConfigHolder.WishlistSettings) null).isVariantWishlist) {
                if (this.selectedVariant != null && !TextUtils.isEmpty(this.selectedVariantId)) {
                    // An index of -1 means the variant is not in the wishlist; the tag "like" or
                    // "unlike" records which image is shown.
                    if (CartHelper.getInstance(this).getWishlistIndex(this.product, this.selectedVariantId) != -1) {
                        Bitmap bmp_Hover = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.like_icon_hover);
                        this.likeImageView.setImageBitmap(bmp_Hover);
                        this.likeImageView.setTag("like");
                    } else {
                        Bitmap bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.like_icon);
                        this.likeImageView.setImageBitmap(bmp);
                        this.likeImageView.setTag("unlike");
                    }
                }
            } else if (this.cartItemIdResolver.getWishlistIndex(this.product) != -1) {
                // isInWishList follows the product-level lookup so later taps can read it without
                // searching again.
                this.isInWishList = true;
                this.likeImageView.setImageBitmap(this.likeBitmap);
            } else {
                this.isInWishList = false;
                this.likeImageView.setImageBitmap(this.bitmap);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Service events go straight to handleServiceEvent together with this activity's
     * serviceMessenger.
     */
    @Override
    public void sendMessage(int eventId, Bundle bundle) {
        sendServiceMessage(eventId, bundle, serviceMessenger);
    }

    /**
     * Handles the result of a related-products request for one integration, identified by the type
     * string in the bundle. Only the five listed types do anything; any other type falls through
     * the switch untouched.
     */
    private void loadRelatedProducts(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean success = bundle.getBoolean("REQUEST_STATUS");
            String type = bundle.getString(context.getString(R.string.type));
            // A switch on a null String throws NullPointerException, which the catch below
            // swallows silently.
            switch (type) {
                case "Upsell":
                case "CrossSell":
                case "BoughtTogether":
                case "RecentViews":
                case "Related":
                    IntegrationsModel relatedProductsIntegrationsModel = (IntegrationsModel) bundle.getSerializable(getString(R.string.integrations));
                    // Each integration carries its own carousel view, so all lookups below are
                    // scoped to that view and several carousels can load independently.
                    View detailsView = (View) relatedProductsIntegrationsModel.getDetailsObject();
                    RelativeLayout progressbarLayout = detailsView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                    // Hidden before the success check so the spinner stops on both the success and
                    // the failure path.
                    progressbarLayout.setVisibility(View.GONE);
                    if (success) {
                        ArrayList productList = bundle.getParcelableArrayList(getString(R.string.list));
                        RelativeLayout relativeLayoutProductList = detailsView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                        relativeLayoutProductList.setVisibility(View.VISIBLE);
                        RecyclerView recyclerView = detailsView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                        // Horizontal and not reversed, so the first product sits at the left edge.
                        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        // Tells the RecyclerView that adapter changes do not alter its own size,
                        // so the notifyDataSetChanged calls below rebind rows without relaying out
                        // the parent.
                        recyclerView.setHasFixedSize(true);
                        // The adapter and both fetch calls below receive the same productList
                        // reference; completion only calls notifyDataSetChanged and passes no new
                        // data, so the refresh shows whatever the list holds at that point.
                        final ProductAdapter adapter = new ProductAdapter(getApplicationContext(), productList, type, getString(R.string.tag_analytics_pdp), integrationsConfig, transparentBackground);
                        recyclerView.setAdapter(adapter);
                        // Ensures at most one enrichment fetch runs. With two metafield
                        // identifiers the first call runs (fifth argument false) and the flag
                        // turns false. With a null or empty list the flag stays true, and the
                        // second call (fifth argument true) runs only when
                        // AnalyticsTracker.isEnabled() returns true.
                        boolean fetchFromFirebase = true;
                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                            // Added for metafields
                            fetchFromFirebase = false;
                            // The fourth and fifth booleans are the only differences between this
                            // call and the one below; a failure leaves the list as the adapter
                            // first drew it.
                            productLoader.loadMetafields(getApplicationContext(), productList, compositeDisposable, true, false, metafieldIdentifiers, new OnTaskCompleteListener() {
                                @Override
                                public void onTaskCompleted(Object result) {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onTaskFailed(Object result) {

                                }
                            });
                        }
                        // Reached when no metafield identifiers exist; still passes
                        // metafieldIdentifiers, which may be null or empty here.
                        if (fetchFromFirebase && AnalyticsTracker.isEnabled()) {
                            productLoader.loadMetafields(getApplicationContext(), productList, compositeDisposable, true, true, metafieldIdentifiers, new OnTaskCompleteListener() {
                                @Override
                                public void onTaskCompleted(Object result) {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onTaskFailed(Object result) {
                                }
                            });
                        }
                        // With the shop currency loaded, the products are fetched in full and
                        // the same adapter is refreshed.
                        if (isLoaded) {
                            loadRelatedProducts(productList, adapter);
                        }
                    } else {
                        // On failure the whole carousel view is removed from contentLayout, so no
                        // empty section or spinner stays on screen.
                        contentLayout.removeView(detailsView);
                    }
                    break;

            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles the reply to a view-type check made when the buyer proceeds to buy now. The
     * view-type flag and whether native login is on choose between a web checkout message, a login
     * screen, a guest login screen, a checkout sheet and the one-page checkout. The "TAG" value
     * (the login type) then chooses between required/optional login and guest login.
     */
    private void handleCheckoutLogin(Message msg) {

        try {

            Bundle bundle = msg.getData();
            boolean success = bundle.getBoolean("REQUEST_STATUS");
            // Hidden first so every path, including the early returns, leaves the full-screen
            // loader off unless a branch shows it again.
            loadingLayout.setVisibility(View.GONE);
            if (!success) {
                // A failed request shows a retry dialog when online, otherwise only an internet
                // message with no retry.
                if (networkUtil.isConnected()) {
                    showRetryDialog();
                } else {
                    showMessage(getString(R.string.check_internet));
                }
            } else if (bundle.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
                boolean viewTypeEnabled = bundle.getBoolean(getString(R.string.get_view_type));
                if (!viewTypeEnabled) {
                    if (sharedPreferences.getBoolean(getString(R.string.tag_isNativeLogin), false)) {
                        // Without a login type there is nothing to route, so it returns with the
                        // loader already hidden.
                        if (!bundle.containsKey("TAG"))
                            return;
                        String loginType = bundle.getString("TAG");

                        // Only the required and optional login types go through login; any other
                        // value is sent to guest login below.
                        if (loginType.equalsIgnoreCase(getString(R.string.required)) || loginType.equalsIgnoreCase(getString(R.string.optional))) {
                            // An already logged-in user skips login: the loader returns with a
                            // transparent background while message 43 carries the web checkout
                            // request, and order attributes are attached only when there are any.
                            if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                try {
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                    Bundle b = new Bundle();
                                    b.putSerializable("TAG", getResources().getString(R.string.webview));
                                    if (orderAttributes.size() != 0) {
                                        b.putSerializable("order_attributes", orderAttributes);
                                    }
                                    sendMessage(43, b);
                                } catch (Exception e) {
                                }

                            } else if (!MyApplication.getInstance().handleLogin(this)) {

                                // The price of the selected variant goes to the next screen as a
                                // float "payment_amount".
                                float amt = getSelectedVariantPrice();

                                Intent nagigate = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                                // The whole hooks map is forwarded only when it has the
                                // setCheckoutBehaviourWithAddress key; otherwise the next screen
                                // gets no hooks at all.
                                if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                    nagigate.putExtra("hooks", checkoutHooks);
                                }
                                if (orderAttributes.size() != 0) {
                                    nagigate.putExtra("order_attributes", orderAttributes);
                                }
                                nagigate.putExtra("isFromPlaceOrder", true);
                                nagigate.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                nagigate.putExtra("payment_amount", amt);
                                nagigate.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_buy_now));

                                // Optional login lets the login screen offer guest checkout;
                                // required login turns it off.
                                if (loginType.equalsIgnoreCase(getString(R.string.optional))) {
                                    nagigate.putExtra("is_guest_login", true);
                                } else {
                                    nagigate.putExtra("is_guest_login", false);
                                }

                                // Request code 201 marks this login launch when its result
                                // returns; the one-page checkout branch below launches
                                // LoginActivity with the same code.
                                startActivityForResult(nagigate, 201);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        } else {
                            // Login types other than required or optional always go to guest
                            // login, with is_guest_login true and request code 203.
                            Intent nagigate = new Intent(ProductDetailsActivity.this, GuestLoginActivity.class);
                            nagigate.putExtra(getString(R.string.tag_is_from_buy_now), true);
                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                nagigate.putExtra("hooks", checkoutHooks);
                            }
                            if (orderAttributes.size() != 0) {
                                nagigate.putExtra("order_attributes", orderAttributes);
                            }
                            nagigate.putExtra("isFromPlaceOrder", true);
                            nagigate.putExtra("is_guest_login", true);
                            startActivityForResult(nagigate, 203);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        // With native login off, no login screen is shown; message 43 asks for the
                        // web checkout directly.
                        try {
                            Bundle b = new Bundle();
                            b.putSerializable("TAG", getResources().getString(R.string.webview));
                            if (orderAttributes.size() != 0) {
                                b.putSerializable("order_attributes", orderAttributes);
                            }
                            sendMessage(43, b);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // With the view type enabled, a reply without a login type does nothing beyond
                    // hiding the loader.
                    if (bundle.containsKey("TAG")) {
                        String loginType = bundle.getString("TAG");

                        // The "version_1" layout takes precedence over the login type: the
                        // checkout sheet gets the raw login type and decides for itself.
                        if (!TextUtils.isEmpty(ErrorConstants.layoutVersion) && ErrorConstants.layoutVersion.equalsIgnoreCase("version_1")) {
                            showCheckoutSheet(loginType);
                        } else if (loginType.equalsIgnoreCase(getString(R.string.required)) || loginType.equalsIgnoreCase(getString(R.string.optional))) {
                            if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                float amt = getSelectedVariantPrice();
                                // The add-to-cart event is sent only on this path, for a logged-in
                                // user going straight to the one-page checkout, using the same
                                // amount that goes into the intent.
                                sendAddToCartEvent(amt);
                                Intent nagigate = new Intent(ProductDetailsActivity.this, OnePageCheckoutActivity.class);
                                if (orderAttributes.size() != 0) {
                                    nagigate.putExtra("order_attributes", orderAttributes);
                                }
                                if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                    nagigate.putExtra("hooks", checkoutHooks);
                                }
                                nagigate.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                nagigate.putExtra("payment_amount", amt);
                                // Request code 300 tells the one-page checkout result apart from
                                // the login (201) and guest login (203) results.
                                startActivityForResult(nagigate, 300);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            } else if (!MyApplication.getInstance().handleLogin(this)) {
                                float amt = getSelectedVariantPrice();

                                // Same extras as the login launch in the native-login branch
                                // above, so both routes give LoginActivity identical input.
                                Intent nagigate = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                                if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                    nagigate.putExtra("hooks", checkoutHooks);
                                }
                                if (orderAttributes.size() != 0) {
                                    nagigate.putExtra("order_attributes", orderAttributes);
                                }
                                nagigate.putExtra("isFromPlaceOrder", true);
                                nagigate.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                nagigate.putExtra("payment_amount", amt);
                                nagigate.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_buy_now));
                                if (loginType.equalsIgnoreCase(getString(R.string.optional))) {
                                    nagigate.putExtra("is_guest_login", true);
                                } else {
                                    nagigate.putExtra("is_guest_login", false);
                                }
                                startActivityForResult(nagigate, 201);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }

                        } else {
                            // Mirrors the guest login launch above, so both view-type branches
                            // give GuestLoginActivity the same extras and request code.
                            Intent nagigate = new Intent(ProductDetailsActivity.this, GuestLoginActivity.class);
                            nagigate.putExtra(getString(R.string.tag_is_from_buy_now), true);
                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                nagigate.putExtra("hooks", checkoutHooks);
                            }
                            if (orderAttributes.size() != 0) {
                                nagigate.putExtra("order_attributes", orderAttributes);
                            }
                            nagigate.putExtra("isFromPlaceOrder", true);
                            nagigate.putExtra("is_guest_login", true);
                            startActivityForResult(nagigate, 203);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }

                    }
                }
            }

        } catch (Exception e) {
            // Any exception in the routing, such as a null map or a missing key, is reported in
            // the background, and the screen stays as it is with the loader hidden.
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.errorTag, ErrorConstants.errorCode, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Renders the product description from a request result in one of three modes: load a URL,
     * inject plain HTML with width-limiting CSS, or inject HTML that brings its own CSS. Empty
     * text, the text "null", a failed request or any exception hides the whole description
     * section.
     */
    private void showDescription(Message msg) {
        descriptionWebView.getSettings().setUserAgentString(descriptionWebView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
        try {
            if (transparentBackground){
                descriptionWebView.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            }
            Bundle b = msg.getData();
            boolean success = b.getBoolean("REQUEST_STATUS");
            boolean isDescUrl = b.getBoolean(getString(R.string.is_desc_url), false);
            if (success) {
                // Prefer the description in the selected language when it is available
                String originalDesc = product.getDescription();
                // The translated text is used only when the language API is on, has been called
                // for this product, and returned non-empty text; otherwise the original
                // description is used.
                String translatedDesc = (AppConfigHolder.appConfig.languageApiEnabled && product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_description)) ? product.product_selected_lang_description : originalDesc;
                // A description in the bundle wins over both; translatedDesc is used only when
                // that key is absent.
                String pdp_desc = b.getString(getString(R.string.bundle_pdp_desc), translatedDesc);
                descriptionWebView.getSettings().setJavaScriptEnabled(true);
                descriptionWebView.getSettings().setDomStorageEnabled(true);
                if (isDescUrl) {
                    // The literal text "null", in any case, counts as empty, so a serialized null
                    // never shows up as visible text.
                    if (TextUtils.isEmpty(pdp_desc) || pdp_desc.equalsIgnoreCase("null")) {
                        descriptionLayout.setVisibility(View.GONE);
                    } else {

                        // The WebView stays hidden with the dots showing until
                        // HostWebViewClient.onPageFinished reveals it.
                        descriptionWebView.setVisibility(View.GONE);
                        descriptionProgressBar.setVisibility(View.VISIBLE);
                        descriptionWebView.setWebViewClient(new HostWebViewClient(pdp_desc));
                        descriptionWebView.loadUrl(pdp_desc);
                    }
                } else if (b.containsKey(getString(R.string.is_desc_with_css)) ? !b.getBoolean(getString(R.string.is_desc_with_css)) : true) {
                    if (TextUtils.isEmpty(pdp_desc) || pdp_desc.equalsIgnoreCase("null")) {
                        descriptionLayout.setVisibility(View.GONE);
                    } else {
                        // Turns escaped quotes into real quotes and removes the two-character
                        // sequence backslash-n, not real newlines. For example, <p
                        // class=\"a\">x\ny</p> becomes <p class="a">xy</p>.
                        pdp_desc = pdp_desc.replace("\\\"", "\"").replace("\\n", "") ;
                        // "#" as %23 too, as below, so a colour code does not cut the HTML off
                        pdp_desc = pdp_desc.replace("#", "%23");
                            // The appended style forces the listed elements to 95% width and
                            // automatic height, so wide tables, images or videos fit the screen
                            // width.
                            pdp_desc = pdp_desc + "<style>table, td , tr, img, iframe, video, body, form, label, div, th, canvas, article, section {width:95%!important; height:auto!important;}</style>";
                            // A null encoding makes loadData treat the content as URL-encoded
                            // rather than base64.
                            descriptionWebView.loadData(pdp_desc, "text/html; charset=UTF-8", null);
                            descriptionLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (TextUtils.isEmpty(pdp_desc) || pdp_desc.equalsIgnoreCase("null")) {
                        descriptionLayout.setVisibility(View.GONE);
                    } else {
                        // Also encodes "#" as %23, because loadData treats the content as a data
                        // URL where a bare "#" would start a fragment and cut off the rest of the
                        // HTML. No style is appended, so the description's own CSS applies.
                        pdp_desc = pdp_desc.replace("\\\"", "\"").replace("\\n", "").replace("#","%23");
                        descriptionLayout.setVisibility(View.VISIBLE);
                        descriptionWebView.loadData(pdp_desc, "text/html; charset=UTF-8", null);
                    }
                }
            } else {
                // A failed request hides the whole section rather than showing an empty WebView.
                descriptionLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception, such as a null product or view, hides the section instead of leaving
            // a half-set-up WebView.
            descriptionLayout.setVisibility(View.GONE);
        }

    }

    /*--------------------- Start checkout code ------------------------*/

    /**
     * Navigates to the checkout
     *
     * @param msg bundle containing if the request is success or not
     */
    private void startCheckout(Message msg) {

        try {
            Bundle bundle = msg.getData();
            boolean success = bundle.getBoolean("REQUEST_STATUS");
            // Hidden before branching, so neither the success nor the failure path leaves the
            // loader on screen.
            loadingLayout.setVisibility(View.GONE);
            if (success) {
                try {

                    // The buy-now checkout always uses a single payment option with name "Other"
                    // and id "other".
                    PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                    paymentOptionsModel.setName("Other");
                    paymentOptionsModel.setId("other");

                    // Sent to the container as a string extra naming the checkout feature, with
                    // container id "1".
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("feature_name", getString(R.string.title_checkout));
                    jsonObject1.put("container_id", "1");

                    Intent i = new Intent(ProductDetailsActivity.this, MainActivityContainer.class);
                    i.putExtra("feature_details", jsonObject1.toString());
                    // The amount is the selected variant's price, the same value the login and
                    // one-page routes send as "payment_amount".
                    float totalAmount = getSelectedVariantPrice();
                    i.putExtra("payment_amount", totalAmount);
                    // orderId "0" and the buy-now flag go with the checkout; request code 301
                    // marks its result when it returns.
                    i.putExtra("orderId", "0");
                    i.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);
                    i.putExtra(getString(R.string.tag_is_from_buy_now), true);
                    startActivityForResult(i, 301);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                } catch (Exception e) {
                    new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.errorTag, ErrorConstants.errorCode, this.getClass().getSimpleName()).execute();
                }
            } else {
                // The validation popup appears only when the failure carries a message; otherwise
                // the failure has no visible effect beyond hiding the loader.
                if (bundle.containsKey(getString(R.string.message))) {
                    String message = bundle.getString(getString(R.string.message));
                    showValidationFailedPopup(message);
                }
            }
        } catch (Exception e) {
            // Exceptions from reading the bundle or the popup are reported in the background;
            // nothing else changes on screen.
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.errorTag, ErrorConstants.errorCode, this.getClass().getSimpleName()).execute();
        }
    }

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
                            sendMessage(16, params);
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
                            if (networkUtil.isConnected()) {
                                if (!TextUtils.isEmpty(checkoutUrl)) {
                                    openCheckoutWebView(true);
                                } else {
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    loadingLayout.setBackgroundColor(0);
                                    Bundle params = new Bundle();
                                    params.putString("ID", getString(R.string.get_view_type));
                                    params.putBoolean(getString(R.string.tag_is_from_buy_now), true);
                                    sendMessage(16, params);
                                }

                            } else showMessage(getString(R.string.check_internet));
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
     * Acts only on replies whose TAG matches the buy-now tag. Web checkout defaults to false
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
            if (params.getString("TAG").equalsIgnoreCase(getString(R.string.tag_buy_now))) {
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
                                sendMessage(16, b);
                            } else {
                                checkoutUrl = params.getString("CheckoutUrl");
                                // A signed-in subscriber goes straight to the container with the
                                // reply's checkoutUrl. Otherwise login runs only when
                                // MyApplication.checkLogin returns false, and its result returns
                                // as request 201.
                                if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                    openCheckoutWebView(true);
                                } else {
                                    if (!MyApplication.getInstance().handleLogin(this)){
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
                checkoutTask.start(sdkUtility, ProductDetailsActivity.this, integrations2, orderAttributes, SDKUtility.getCustomer().accessToken, new OnTaskCompleteListener() {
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
        new CheckoutCreateTask(-1, null, ProductDetailsActivity.this, integrations2, orderAttributes, "", new OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object data) {
                loadingLayout.setVisibility(View.GONE);
                openCheckoutWebView(false);
            }

            @Override
            public void onTaskFailed(Object error) {
                loadingLayout.setVisibility(View.GONE);
                showMessage(error.toString());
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
     * Handles a cart reply Bundle; the loading overlay is hidden and its background reset for
     * every reply, before any key is checked.
     */
    private void handleCartMessage(Message msg) {
        try {
            Bundle dataBundle = msg.getData();
            loadingLayout.setVisibility(View.GONE);
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color));
            boolean requestStatus = dataBundle.getBoolean("REQUEST_STATUS");
            // Only replies tagged with the add string that also carry a status text under that
            // same key are processed; containsKey guards the TAG lookup against null.
            if (dataBundle.containsKey("TAG") && dataBundle.getString("TAG").equalsIgnoreCase(getString(R.string.add)) && dataBundle.containsKey(getString(R.string.add))) {
                String statusMessage = dataBundle.getString(getString(R.string.add));
                showMessage(statusMessage);
                if (statusMessage.contains(context.getString(R.string.no_quantity))) {
                }
                // A failed request still shows its message and refreshes the badge, but marks no
                // variant as added.
                if (requestStatus) {
                    if (dataBundle.containsKey(getString(R.string.cart_item))) {
                        ShoppingCartItem addedItem = dataBundle.getParcelable(getString(R.string.cart_item));
                        // The matched index is also checked against the list size, since the list
                        // may be null or shorter.
                        int index = variantFinder.getVariantIndex(product, addedItem.getVariant_id());
                        if (index != -1) {
                            if (product.getVariantList() != null && product.getVariantList().size() > index) {
                                Variant currentVariant = product.getVariantList().get(index);
                                // A missing is_added_to_cart key counts as true, so only an
                                // explicit false leaves the variant unmarked.
                                boolean isAddedToCart = dataBundle.containsKey("is_added_to_cart") ? dataBundle.getBoolean("is_added_to_cart") : true;
                                if (isAddedToCart)
                                    currentVariant.setAddedToCart(true);


                                // Update UI
                                if (selectedVariant != null && selectedVariant.getVariants_Id().equalsIgnoreCase(currentVariant.getVariants_Id())) {


                                    updateCartButtons(currentVariant);
                                    fetchProduct("cart_update");

                                }


                            }
                        }
                    }
                }

            }
            // Runs for every reply that gets this far, whatever its tag or status; an exception
            // earlier, for example from a null cart item, skips it and goes to the error report.
            updateCartBadge();


        } catch (Exception exp) {
            new ErrorReportTask(this, exp, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Both buttons always get the same label, and the bottom icons are always hidden: an added
     * variant shows only the top arrow, and a variant not yet added shows only the top cart icon.
     */
    private void updateCartButtons(Variant currentVariant) {
        // Update UI

            if (currentVariant.isAddedToCart()) {
                addToCartButton2.setText(getString(R.string.go_to_cart));
                addToCartButton.setText(getString(R.string.go_to_cart));
                addToCartIcon.setVisibility(View.GONE);
                bottomAddToCartIcon.setVisibility(View.GONE);
                bottomArrowIcon.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.VISIBLE);
            } else {
                addToCartButton2.setText(getString(R.string.addToCart));
                addToCartButton.setText(getString(R.string.addToCart));
                addToCartIcon.setVisibility(View.VISIBLE);
                bottomAddToCartIcon.setVisibility(View.GONE);
                bottomArrowIcon.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.GONE);

            }

    }

    /**
     * The parameter shadows the product field, so trackProductView receives the argument while the
     * pruning and population steps read the field.
     */
    private void showProduct(ProductModel product) {
        if (!showOutOfStock) {
            hideOutOfStockProducts();
        }
          setupViewPager();
        populateData();
        refreshThumbnails();
        loadTranslatedContent();
        trackProductView(product);
        // The five layouts are emptied before integration views are added, so calling showProduct
        // again replaces earlier views instead of stacking duplicates.
        contentLayout.removeAllViews();
        belowImageGalleryLayout.removeAllViews();
        belowImagesLayout.removeAllViews();
        belowOptionsLayout.removeAllViews();
        belowHeaderLayout.removeAllViews();
        if (integrations3 != null && integrations3.size() > 0) {
            addIntegrationViews();
        }
        // contentLayout is made visible only when integrations2 has entries; it is never hidden
        // again here.
        if (integrations2 != null && integrations2.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            populateSections();
        }
        SharedPreferences sharedPreferences = this.sharedPreferences;
        boolean enabled = false;
        String type = "";
        // The stored related_products setting is JSON; an empty string or unparseable JSON leaves
        // enabled false, so no related products are shown.
        String related_products = sharedPreferences.getString("related_products", "");
            if (!related_products.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(related_products);
                    if (jsonObject.has("enabled")) {
                        enabled = jsonObject.getBoolean("enabled");
                    }
                    if (jsonObject.has("type")) {
                        type = jsonObject.getString("type");
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            if (enabled) {
                if (!type.isEmpty()) {
                    // For example {"enabled":true,"type":"title_based"} calls loadRelatedProducts,
                    // while a missing, empty or unknown type falls back to setupRelatedProducts.
                    switch (type) {
                        case "metafields_based":
                            showRelatedProducts();
                            break;
                        case "title_based":
                            loadRelatedProducts();
                            break;
                        default:
                            setupRelatedProducts();
                            break;
                    }
                } else {
                    setupRelatedProducts();
                }
            }

        loadingLayout.setVisibility(View.GONE);

    }

    /**
     * Works only on the first product option: a value is kept if at least one variant whose first
     * option name matches it (case-insensitively) is displayable, where quantity-checked variants
     * with quantity below 1 are not. Only the option values and image list are rewritten; the
     * variant list itself is not filtered. Any exception is printed and swallowed.
     */
    private void hideOutOfStockProducts() {
        AnalyticsLogger.log("PDPg-hideOutOfStockProducts");
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {

            try {
                HashMap<String, Integer> imagesIdsVisibilityMap = new HashMap<>();//-1 remove, 0 neutral, 1 used by a displayable variant
                ProductOptions currentProductOption = product.getOptionList().get(0);
                ArrayList<String> optionsList = currentProductOption.getValues();
                ArrayList<String> new_optionsList = new ArrayList<>();//holds the option that can be displayed
                // Example: values [Red, Blue] where every Red variant is quantity-checked with
                // quantity 0 gives new_optionsList [Blue].
                for (int h = 0; h < optionsList.size(); h++) {

                    String currentOption = optionsList.get(h);
                    ArrayList<Variant> allValidVariants = product.getVariantList();
                    ArrayList<Variant> variantArrayList = new ArrayList<>();
                    for (int i = 0; i < allValidVariants.size(); i++) {
                        Variant currentVariant = allValidVariants.get(i);
                        ArrayList<ProductOptions> productOptions = currentVariant.getOptionList();
                        if (productOptions.size() > 0) {
                            String option = productOptions.get(0).getName();
                            if (currentOption.equalsIgnoreCase(option)) {
                                boolean is_displayable = true;
                                if (currentVariant.isQuantityCheck() && currentVariant.getQuantity() < 1) {
                                    is_displayable = false;
                                }

                                // Only a variant's first image id is tracked; every tracked id
                                // starts at 0 before its variant is judged.
                                String imageId = "";//for tagging images in the special no quantity cases
                                if (currentVariant.getImageInfoArrayList() != null && currentVariant.getImageInfoArrayList().size() > 0) {
                                    if (!TextUtils.isEmpty(currentVariant.getImageInfoArrayList().get(0).getImageId())) {
                                        imageId = currentVariant.getImageInfoArrayList().get(0).getImageId();
                                        if (!imagesIdsVisibilityMap.containsKey(imageId))
                                            imagesIdsVisibilityMap.put(imageId, 0);
                                        //for marking the image
                                    }
                                }
                                if (is_displayable) {
                                    if (!TextUtils.isEmpty(imageId)) {
                                        // Setting 1 also overrides an earlier -1, so an image
                                        // shared with any displayable variant survives whatever
                                        // order the variants are scanned in.
                                        imagesIdsVisibilityMap.put(imageId, 1);//run only if image id exists
                                    }
                                    variantArrayList.add(product.getVariantList().get(i));//add to final variants list
                                } else {
                                    // mark the image of an out of stock variant for removal, unless a displayable variant already uses it
                                    ArrayList<ImageInfo> productImages = product.getImageInfoList();
                                    for (int p = 0; p < productImages.size(); p++) {
                                        // An id is marked -1 only if it also appears among the
                                        // product images and no displayable variant has claimed it
                                        // yet.
                                        if (!TextUtils.isEmpty(imageId) && imageId.equalsIgnoreCase(productImages.get(p).getImageId())) {
                                            boolean markForRemoval = true;
                                            if (!imagesIdsVisibilityMap.containsKey(imageId) || imagesIdsVisibilityMap.get(imageId) == 1) {
                                                markForRemoval = false;
                                            }
                                            // Example: sold-out variant B uses image Y and no
                                            // other variant does, so Y ends at -1 and is removed;
                                            // if in-stock A also used Y, it would end at 1 and
                                            // stay.
                                            if (markForRemoval) {
                                                imagesIdsVisibilityMap.put(imageId, -1);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    }

                    // variantArrayList is used only for this count, to decide whether the option
                    // value survives.
                    if (variantArrayList.size() > 0) {
                        new_optionsList.add(optionsList.get(h));
                    }

                }

                //now remove the unnecesary Images

                Set<String> keys = imagesIdsVisibilityMap.keySet();

                for (String id : keys) {
                    int status = imagesIdsVisibilityMap.get(id);

                    if (status == -1) {
                        ArrayList<ImageInfo> totalImages = product.getImageInfoList();
                        int imgIndex = -1;
                        // Only the first product image with a matching id (case-insensitive) is
                        // removed for each marked id.
                        for (int p = 0; p < totalImages.size(); p++) {

                            if (id.equalsIgnoreCase(totalImages.get(p).getImageId())) {

                                imgIndex = p;
                                break;
                            }
                        }

                        if (imgIndex != -1) {
                            product.getImageInfoList().remove(imgIndex);
                        }
                    }
                }
                // Replaces the option's values only after all images are handled; an exception
                // earlier leaves the original values in place.
                currentProductOption.setValues(new_optionsList);

            } catch (Exception ex) {
                ex.printStackTrace();


            }

        }

    }

    /**
     * Rebuilds the whole option area from the current selections and config, then resolves the
     * selected variant. Click handlers call it again after each change, and it runs the variant
     * and image update steps itself once the views are built.
     */
    private void renderOptions() {
        // The prompt ends with a space and is joined straight to the option name, so "Select" plus
        // "Size" reads "Select Size".
        String no_text = getString(R.string.select_varient) + " ";

        ArrayList<ProductOptions> productOptions;
        // With dependent options on, only values that can still be combined with the current
        // selections are offered. The filtered list is used only for this render.
        if (AppConfigHolder.appConfig.is_dependant_product_options()){
            productOptions = productLoader.getAvailableOptions(this.product, this.productOptions, selectedOptions, showOutOfStock);
        }else {
            productOptions = this.productOptions;
        }

        // Works as a show or hide flag. For example, one option whose values include the default
        // title string, such as a product with a single placeholder variant, sets it to 0, and the
        // else branch at the end then hides the container.
        int optionsCount = 1;
        if (productOptions != null && productOptions.size() == 1
                && productOptions.get(0).getValues().contains(getString(R.string.default_title_value))) {
            optionsCount = 0;
        }
        JSONArray optionList = null;
        // A missing "variant_options_display_type" or a malformed "option_list" throws into the
        // empty catch, leaving optionsCount and optionList as they were before the failing call.
        // An unknown display type changes nothing.
        try {
            if (displayConfig != null) {
                String variantOptionsDisplayType = displayConfig.getString("variant_options_display_type");
                switch (variantOptionsDisplayType) {
                    case "hide_single_variant":
                        // A null variant list counts the same as one with fewer than two variants,
                        // so the options are hidden.
                        if (product.getVariantList() == null || product.getVariantList().size() < 2) {
                            optionsCount = 0;
                        }
                        break;
                    case "hide":
                            optionsCount = 0;
                        if (!displayConfig.isNull("option_list")) {
                            optionList = displayConfig.getJSONArray("option_list");
                        }
                        break;
                    // Listed options stay hidden one by one later: each is skipped when drawn and
                    // auto-filled with its first value.
                    case "hide_listed_options":
                        if (!displayConfig.isNull("option_list")) {
                            optionList = displayConfig.getJSONArray("option_list");
                        }
                        break;
                }
            }
        } catch(Exception ignored){
        }
        if (optionsCount != 0
                && productOptions != null
                && productOptions.size() > 0) {
            String align_variant_name = "";
            String icon_path = "";
            String replace_link_macro = "";
            String replace_language_macro = "";
            // Any key missing from the details (extra_details) leaves that setting empty. Bad JSON
            // is swallowed, and the size-chart row then never appears.
            if (integrationModel != null && integrationModel.getPosition().equals("variant_option") && integrationModel.getExtra_details() != null) {
                try {
                    JSONObject detailsObject = new JSONObject(integrationModel.getExtra_details());
                    if (detailsObject.has("align_variant_name")) {
                        align_variant_name = detailsObject.getString("align_variant_name");
                    }
                    if (detailsObject.has("icon_path")) {
                        icon_path = detailsObject.getString("icon_path");
                    }
                    if (detailsObject.has("replace_link_macro")) {
                        replace_link_macro = detailsObject.getString("replace_link_macro");
                    }
                    if (detailsObject.has("replace_language_macro")) {
                        replace_language_macro = detailsObject.getString("replace_language_macro");
                    }
                } catch (Exception ignored) {
                }
            }

            // Clearing first means each render shows only the views built now. Without it, every
            // tap would append a second copy of the options.
            optionsContainer.removeAllViews();
            optionsContainer.setVisibility(View.VISIBLE);
            // The styled path needs optionStylesConfig. Without it, the else branch draws every
            // option with the one plain layout.
            if (optionStylesConfig != null) {
                // Any failure here stops building the remaining options.
                try {
                    // If "styles", "option_styles" or "default" is missing, the catch at the end
                    // of this block swallows it. The container is then cleared and visible but
                    // empty, while findVariantIndex and the steps after it still run.
                    JSONObject styles = optionStylesConfig.getJSONObject("styles");
                    JSONArray option_styles = optionStylesConfig.getJSONArray("option_styles");
                    styleObjects.put("styles",styles);
                    optionStyleArrays.put("option_styles",option_styles);
                    String defaultStyleKey = optionStylesConfig.getString("default");
                    String shopId;
                    // Without "shop_id", the {store_id} placeholder of a custom swatch URL is
                    // replaced by an empty string.
                    if (optionStylesConfig.has("shop_id")) {
                        shopId = optionStylesConfig.getString("shop_id");
                    } else {
                        shopId = "";
                    }

                    for (int i = 0; i < productOptions.size(); i++) {
                        ArrayList<ProductOptions> optionList1 = new ArrayList<>();
                        ProductOptions options = productOptions.get(i);
                        // An option with no values gets no view at all and keeps its slot in
                        // selectedOptions unchanged.
                        if (options.getValues().size() > 0) {
                            // Inflating with a null parent ignores the layout root's own params,
                            // which is why each value view below gets FlowLayout params set
                            // explicitly.
                            View view = layoutInflater.inflate(R.layout.product_options_container, null);
                            RelativeLayout relativeLayouts = view.findViewById(R.id.action_product_details_option_1_header_relativeLayout);
                            ImageView imageView = view.findViewById(R.id.action_product_details_option_1_ImageView);
                            applyFooterConfig(relativeLayouts, imageView);
                            FlowLayout flowLayout = view.findViewById(R.id.action_product_details_option_1_FlowLayout);
                            // The cast assumes the FlowLayout sits directly in a RelativeLayout in
                            // this layout. A failure only prints a stack trace and leaves the
                            // margin as it was.
                            if (iconConfig != null && iconConfig.has("icon")) {
                                try {
                                    JSONObject jSONObject2 = this.iconConfig.getJSONObject("icon");
                                    if (!jSONObject2.getBoolean("show")) {
                                        ((RelativeLayout.LayoutParams) flowLayout.getLayoutParams()).setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                            ArrayList<String> values = options.getValues();
                            String name = options.getName();
                            // Matching uses the untranslated name. The continue skips adding the
                            // view, so this option is recorded but never drawn.
                            if (!TextUtils.isEmpty(this.preselectedOptionName) && name.equals(this.preselectedOptionName)) {
                                this.selectedOptionIndex = i;
                                this.selectedOptionName = name;
                                this.optionNames = values;
                                if (!TextUtils.isEmpty(name)) {
                                    this.bottomVariantTextView.setText(this.selectedOptionName + " : " + name);
                                }
                                continue;
                            }
                            // Each listed option is filled with its first value and not drawn. For
                            // example, option_list ["Size"] with Size values ["S","M"] sets this
                            // slot to "S". Matching is exact and case-sensitive on the
                            // untranslated name.
                            if (optionList != null && optionList.length() > 0) {
                                boolean isHidden = false;
                                try {
                                    for (int j = 0; j < optionList.length(); j++) {
                                        String change = optionList.getString(j);
                                        if (name.equals(change)) {
                                            selectedOptions[i] = values.get(0);
                                            isHidden = true;
                                            break;
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                                if (isHidden) {
                                    continue;
                                }
                            }
                            // The size-chart header appears only on the option named by
                            // align_variant_name. That name can be non-empty only when
                            // integrationModel was read above, so integrationModel is not null
                            // inside this block.
                            if (!TextUtils.isEmpty(align_variant_name) && align_variant_name.equals(name)) {
                                RelativeLayout layout = view.findViewById(R.id.action_product_details_size_chart_header_relativeLayout);
                                ImageView imageView2 = view.findViewById(R.id.action_product_details_option_size_chart_ImageView);
                                layout.setVisibility(View.VISIBLE);

                                if (!TextUtils.isEmpty(icon_path)){
                                    ShareHelper.loadImage(context, imageView2, icon_path);
                                }
                                if (!TextUtils.isEmpty(integrationModel.getLabel())) {
                                    TextView optionNameTextView2 = view.findViewById(R.id.action_product_details_option_size_chart_TextView);
                                    optionNameTextView2.setText(integrationModel.getLabel());
                                    optionNameTextView2.setPaintFlags(optionNameTextView2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                }

                                // Copied into final locals so the anonymous click listener can
                                // capture them.
                                final String linkMacro = replace_link_macro;
                                final String languageMacro = replace_language_macro;
                                layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The link is built at click time. With the
                                        // "product_handle" macro, the literal text product_handle
                                        // in the link is replaced by the product's handle. Any
                                        // other macro value leaves the link unchanged.
                                        String link = integrationModel.getValue();
                                        if (!TextUtils.isEmpty(linkMacro)) {
                                            switch (linkMacro) {
                                                case "product_handle":
                                                    link = link.replace("product_handle", product.getProductHandle());
                                                    break;
                                                default:
                                            }
                                        }
                                        if (!TextUtils.isEmpty(languageMacro)) {
                                            link = AnalyticsTracker.applyLanguageMacro(link, languageMacro);
                                        }
                                        showWebViewDialog(link);
                                    }
                                });
                            }

                            optionList1.add(productOptions.get(i));

                            // Finds the option_styles entry whose "name" matches the option name,
                            // ignoring case. Its "style" is a key into styles, and "default" means
                            // the config's default key. For example,
                            // {name:"color",style:"swatch",image_source:"custom_image"} on option
                            // "Color" gives style "swatch", currentStyle = styles.swatch[0], and
                            // variantName "custom_image".
                            JSONObject tempStyle = styleObjects.get("styles");
                            String key = "";
                            String variantName = "";
                            String defaultStyle = "";
                            // variantName and defaultStyle start empty for each option, so
                            // image_source never carries over from an earlier option.
                            if (optionStyleArrays != null && optionStyleArrays.size() > 0) {
                                Map.Entry<String, JSONArray> entry = optionStyleArrays.entrySet().iterator().next();
                                key = entry.getKey().toString();
                                JSONArray styleArray = optionStyleArrays.get(key);
                                for (int j = 0; j < styleArray.length(); j++) {
                                    JSONObject jObject = styleArray.getJSONObject(j);
                                    if (jObject.getString("name").equalsIgnoreCase(name)) {
                                        defaultStyle = styleArray.getJSONObject(j).getString("style");
                                        if (jObject.has("image_source")) {
                                            variantName = jObject.getString("image_source");
                                        }
                                        if (defaultStyle.equals("default")) {
                                            currentStyle = tempStyle.getJSONArray(defaultStyleKey).getJSONObject(0);
                                            defaultStyle = defaultStyleKey;
                                        } else {
                                            currentStyle = tempStyle.getJSONArray(defaultStyle).getJSONObject(0);
                                        }
                                        break;
                                    }
                                }

                                // With no matching entry, the option falls back to the default
                                // style key. If that fails too, defaultStyle stays empty and the
                                // option is drawn with a header but no values.
                                if (TextUtils.isEmpty(defaultStyle)) {
                                    try {
                                        if (styleObjects != null && styleObjects.containsKey("styles")) {
                                            tempStyle = styleObjects.get("styles");
                                            currentStyle = tempStyle.getJSONArray(defaultStyleKey).getJSONObject(0);
                                            defaultStyle = defaultStyleKey;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                            // Translated values are used only when their count matches the
                            // originals, so index j still names the same value. Because the tags
                            // set below come from this list, a tap stores the translated text in
                            // selectedOptions.
                            if (AppConfigHolder.appConfig.languageApiEnabled && AppConfigHolder.appConfig.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfigHolder.appConfig.getSelectedLanguage().getLanguage_namespace())) {
                                ArrayList<String>translated_values = options.getTranslated_values();
                                if (translated_values != null && translated_values.size() == values.size()) {
                                    values = translated_values;
                                }
                                // The name is swapped only after all matching is done, so it
                                // affects the display and the custom swatch URL but not the hide
                                // or preselect checks.
                                if (!TextUtils.isEmpty(options.getTranslated_name())) {
                                    name = options.getTranslated_name();
                                }
                            }
                            TextView optionNameTextView = view.findViewById(R.id.action_product_details_option_1_TextView);
                            optionNameTextView.setText(String.format("%s%s", no_text, name));
                            // Empty or null when nothing is chosen for this option yet, in which
                            // case no value matches it and every value is drawn unselected.
                            String selection = selectedOptions[i];
                            // The branch is chosen by the style key name itself, so only styles
                            // keyed "button", "swatch" or "drop_down" draw values. Any other key
                            // leaves the value row empty.
                            switch (defaultStyle) {
                                case "button":
                                    for (int j = 0; j < values.size(); j++) {
                                        View innerView = layoutInflater.inflate(R.layout.product_options_layout, null);
                                        String value = values.get(j);

                                        if (value.equals(selection)) {
                                            productLoader.applyStyle(this.currentStyle, "select", innerView, value,ProductDetailsActivity.this);
                                        } else {
                                            productLoader.applyStyle(this.currentStyle, "unselect", innerView, value,ProductDetailsActivity.this);
                                        }
                                        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                        params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                        params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                        innerView.setLayoutParams(params);
                                        // The tag carries the raw value to the click handler,
                                        // which reads it back instead of capturing the loop
                                        // variable.
                                        innerView.setTag(value);

                                        final int currentIndex = i;
                                        innerView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view1) {
                                                // Clears this slot and every later one, then sets
                                                // the tapped value. For example,
                                                // ["Red","M","Cotton"] with "Blue" tapped on option
                                                // 0 becomes ["Blue","",""]. The following
                                                // renderOptions refills any cleared hidden listed
                                                // options with their first value before
                                                // refreshVariant runs.
                                                ProductDetailsActivity.this.isLoading = true;
                                                for (int nextVariant = currentIndex; nextVariant < selectedOptions.length; nextVariant++) {
                                                    selectedOptions[nextVariant] = "";
                                                }
                                                selectedOptions[currentIndex] = (String) view1.getTag();
                                                renderOptions();
                                                refreshVariant(true);
                                                refreshThumbnails();

                                                applyImageStickers();
                                            }
                                        });
                                        flowLayout.addView(innerView);
                                    }
                                    break;
                                // Any failure below, such as a missing "radius" or "border" key or
                                // a bad color string, ends the value loop for this option. The
                                // option view is still added, holding only the swatches built
                                // before the failure.
                                case "swatch":
                                    // A failure stops the remaining swatches of this option; the option itself is still shown.
                                    try {
                                        int radius = getResources().getDimensionPixelSize(R.dimen.top_margin_4);
                                        int borderWidth = getResources().getDimensionPixelSize(R.dimen.top_margin_1);
                                        for (int j = 0; j < values.size(); j++) {
                                            View swatchView = layoutInflater.inflate(R.layout.product_options_image_layout, null);
                                            String value = values.get(j);
                                            TextView swatchTextView = swatchView.findViewById(R.id.selected_view);
                                            SuperImageView swatchImageView = swatchView.findViewById(R.id.circular_image);
                                            RelativeLayout swatchLayoutImage = swatchView.findViewById(R.id.layout_image);
                                            CardView swatchCardView = swatchView.findViewById(R.id.layout_image_corner);
                                            DotProgressBar progressBar = swatchView.findViewById(R.id.swatch_progressBar);
                                            // The spinner stays visible until one of the image
                                            // callbacks below hides it.
                                            progressBar.setVisibility(View.VISIBLE);
                                            RelativeLayout layoutImageOuter = swatchView.findViewById(R.id.layout_image_outer);
                                            String borderColor;
                                            if (value.equals(selection)) {
                                                borderColor = this.currentStyle.getString("border_color_selected");
                                            } else {
                                                borderColor = this.currentStyle.getString("border_color_unselected");
                                            }
                                            String shape = "";
                                            String size = "";
                                            int maximumframeHeight = 0;
                                            int maximumFrameWidth = 0;
                                            // Frame size comes from shape and size together. For
                                            // example, landscape with md gives height
                                            // top_margin_40 and width top_margin_80. An unknown
                                            // shape or size, or a missing key, leaves both at 0.
                                            if (this.currentStyle.has("shape") && this.currentStyle.has("size")) {
                                                shape = this.currentStyle.getString("shape");
                                                size = this.currentStyle.getString("size");
                                                switch (shape) {
                                                    case "landscape":

                                                        switch (size) {
                                                            case "sm":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                break;
                                                            case "md":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_80);
                                                                break;
                                                            case "lg":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_50) * 2;
                                                                break;
                                                        }
                                                        break;
                                                    case "portrait":
                                                        switch (size) {
                                                            case "sm":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                break;
                                                            case "lg":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_45) * 2;
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                break;
                                                        }
                                                        break;
                                                    case "square":
                                                        switch (size) {
                                                            case "sm":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                break;
                                                            case "lg":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                break;
                                                        }
                                                        break;
                                                    case "circle":
                                                        switch (size) {
                                                            case "sm":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                break;
                                                            case "lg":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                break;
                                                        }
                                                        break;
                                                }
                                            }
                                            // Adds to the current scale. A view at scale 1 becomes
                                            // 2 for "200%" and 3 for "300%". Other values keep it
                                            // unchanged.
                                            if (this.currentStyle.has("scale")) {
                                                String pdpScale = this.currentStyle.getString("scale");
                                                switch (pdpScale) {
                                                    case "200%":
                                                        float scaled_factor = 1.0f;
                                                        float scaleX = swatchImageView.getScaleX();
                                                        float scaleY = swatchImageView.getScaleY();
                                                        swatchImageView.setScaleX(scaleX + scaled_factor);
                                                        swatchImageView.setScaleY(scaleY + scaled_factor);
                                                        break;
                                                    case "300%":
                                                        float scaled_factor2 = 2.0f;
                                                        float scaleX2 = swatchImageView.getScaleX();
                                                        float scaleY2 = swatchImageView.getScaleY();
                                                        swatchImageView.setScaleX(scaleX2 + scaled_factor2);
                                                        swatchImageView.setScaleY(scaleY2 + scaled_factor2);
                                                        break;
                                                }
                                            }
                                            // Circle swatches get oval shapes and an oval fill on
                                            // the card. All other shapes use rectangles, and
                                            // fillShape stays null.
                                            GradientDrawable frameShape = new GradientDrawable();
                                            GradientDrawable innerShape = new GradientDrawable();
                                            GradientDrawable fillShape = null;
                                            if (shape.equals("circle")) {
                                                frameShape.setShape(GradientDrawable.OVAL);
                                                innerShape.setShape(GradientDrawable.OVAL);
                                                fillShape = new GradientDrawable();
                                                fillShape.setShape(GradientDrawable.OVAL);
                                                swatchCardView.setBackground(fillShape);
                                            } else {
                                                frameShape.setShape(GradientDrawable.RECTANGLE);
                                                innerShape.setShape(GradientDrawable.RECTANGLE);
                                            }

                                            if (this.currentStyle.getString("radius").equalsIgnoreCase("rounded")) {
                                                frameShape.setCornerRadius(radius);
                                                innerShape.setCornerRadius(radius);
                                                swatchCardView.setRadius(radius);
                                            }
                                            // "single" strokes only the frame. "double" also
                                            // strokes an inner shape laid behind an outer layout
                                            // padded by twice the border width, which draws two
                                            // rings. Colors are stored without "#", so it is added
                                            // before parsing.
                                            if (this.currentStyle.getString("border").equalsIgnoreCase("single")) {
                                                frameShape.setStroke(borderWidth, Color.parseColor("#" + borderColor));
                                                swatchLayoutImage.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
                                            }
                                            if (this.currentStyle.getString("border").equalsIgnoreCase("double")) {
                                                innerShape.setStroke(borderWidth, Color.parseColor("#" + borderColor));
                                                swatchLayoutImage.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
                                                frameShape.setStroke(borderWidth, Color.parseColor("#" + borderColor));
                                                layoutImageOuter.setPadding(borderWidth * 2, borderWidth * 2, borderWidth * 2, borderWidth * 2);
                                                layoutImageOuter.setBackground(innerShape);
                                            }
                                            swatchLayoutImage.getLayoutParams().height = maximumframeHeight;
                                            swatchLayoutImage.getLayoutParams().width = maximumFrameWidth;
                                            swatchLayoutImage.setBackground(frameShape);

                                            // A custom_image source fills the URL template. For
                                            // example, template
                                            // "{store_id}/{option_name_ascii}/{variant_name_ascii}"
                                            // with shop "42", option "Color" and value "Red" gives
                                            // "42/" plus Utility.toAscii("Color") plus "/" plus
                                            // Utility.toAscii("Red"). The name used is the
                                            // translated one when translation applied.
                                            boolean isSourceEmpty = TextUtils.isEmpty(variantName);
                                            String imageUrl;
                                            if (!isSourceEmpty && variantName.equals("custom_image")) {
                                                String custom_swatch_image_url = customSwatchConfig.getString("custom_swatch_image_url");
                                                custom_swatch_image_url = custom_swatch_image_url.replace("{store_id}", shopId);
                                                custom_swatch_image_url = custom_swatch_image_url.replace("{option_name_ascii}", PlobalFunctions.toAscii(name));
                                                custom_swatch_image_url = custom_swatch_image_url.replace("{variant_name_ascii}", PlobalFunctions.toAscii(value));
                                                imageUrl = custom_swatch_image_url;
                                            } else {
                                                // Builds the earlier options' selections plus this
                                                // value. For example, option 2 with selections
                                                // ["Red","M",…] and value "Cotton" gives
                                                // ["Red","M","Cotton"]. For option 0 it is just
                                                // [value]. The variant key built from this serves as
                                                // the image URL, and a null key becomes an empty
                                                // string.
                                                String[] variantCombination = new String[i + 1];
                                                for (int index = 0; index <= i; index++) {
                                                    if (i == 0) {
                                                        variantCombination[index] = value;
                                                    } else {
                                                        if (index != i) {
                                                            variantCombination[index] = selectedOptions[index];
                                                        } else {
                                                            variantCombination[index] = value;
                                                        }
                                                    }
                                                }
                                                imageUrl = productLoader.getVariantImageUrl(product, variantCombination);
                                                if (TextUtils.isEmpty(imageUrl)) {
                                                    imageUrl = "";
                                                }
                                            }
                                            // Captured as final so the image callback can pick the
                                            // shape. The bitmap is handled only after the view has
                                            // been built and added.
                                            final String swatchShape = shape;
                                            Glide.with(context).
                                                    asBitmap().load(imageUrl).
                                                    placeholder(R.drawable.icon_product_no_image).into(new CustomTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                    progressBar.setVisibility(View.GONE);
                                                    swatchImageView.setVisibility(View.VISIBLE);
                                                    if (swatchShape.equals("circle")) {
                                                        if ((bitmap.getWidth() < 150) && (bitmap.getHeight() < 150)) {
                                                            int imageWidth = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                            int imageHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                            bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
                                                        }
                                                        Bitmap blurredBitmap = productLoader.getCircularBitmap(bitmap);
                                                        swatchImageView.setImageBitmap(blurredBitmap);
                                                        swatchImageView.invalidate();
                                                    } else {
                                                        if ((bitmap.getWidth() < 150) && (bitmap.getHeight() < 150)) {
                                                            if (swatchShape.equalsIgnoreCase("landscape")) {
                                                                int imageWidth = (int) getResources().getDimension(R.dimen.top_margin_50) * 2;
                                                                int imageHeight = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
                                                            } else if (swatchShape.equalsIgnoreCase("portrait")) {
                                                                int imageWidth = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                int imageHeight = (int) getResources().getDimension(R.dimen.top_margin_45) * 2;
                                                                bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
                                                            }
                                                        }
                                                        RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), bitmap);
                                                        swatchImageView.setImageDrawable(roundedBitmap);
                                                        swatchImageView.invalidate();

                                                    }
                                                }

                                                @Override
                                                public void onLoadCleared(Drawable errorDrawable) {
                                                    progressBar.setVisibility(View.GONE);
                                                    swatchImageView.setVisibility(View.VISIBLE);
                                                    Bitmap bitmap = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(), R.drawable.icon_product_no_image);
                                                    RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), bitmap);
                                                    if (swatchShape.equals("circle")) {
                                                        roundedBitmap.setCircular(true);
                                                    }
                                                    swatchImageView.setImageDrawable(roundedBitmap);
                                                }
                                            });
                                            // Crop types apply only to custom swatch images. "top"
                                            // and "center" map to the same crop value. An unknown
                                            // or missing position keeps -1.
                                            if (!TextUtils.isEmpty(variantName) && variantName.equals("custom_image")) {
                                                int cropType = -1;
                                                if (this.currentStyle.has("position")) {
                                                    String pos = this.currentStyle.getString("position");
                                                    switch (pos) {
                                                        case "top":
                                                        case "center":
                                                            cropType = 6;
                                                            break;
                                                        case "bottom":
                                                            cropType = 7;
                                                            break;
                                                        case "left":
                                                            cropType = 1;
                                                            break;
                                                        case "right":
                                                            cropType = 4;
                                                            break;
                                                    }
                                                }
                                                CroppedImage croppedImage = swatchImageView.getFeature(CroppedImage.class);
                                                // Throws if the image view has no CroppedImage
                                                // feature. The swatch try block catches it, which
                                                // ends the remaining swatches of this option.
                                                Objects.requireNonNull(croppedImage);
                                                croppedImage.setCropType(cropType);
                                                swatchImageView.invalidate();
                                            }
                                            if (!TextUtils.isEmpty(value)) {
                                                // Html.fromHtml lets values containing entities or
                                                // markup display as rendered text. An empty value
                                                // shows a single space.
                                                swatchTextView.setText(Html.fromHtml(value));
                                            } else {
                                                swatchTextView.setText(" ");
                                            }
                                            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                                            params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_5);
                                            params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                            swatchView.setLayoutParams(params);
                                            swatchView.setTag(value);
                                            final int currentIndex = i;
                                            final JSONArray finalOptionList = optionList;
                                            swatchView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Clears and sets the selections as the button click
                                                    // does. For each later hidden listed option, it then
                                                    // refilters with the updated array and picks that
                                                    // option's first value, so a value filled earlier
                                                    // narrows the ones filled after it. An index past
                                                    // the end of the filtered list throws, is caught,
                                                    // and leaves that slot empty.
                                                    for (int nextVariant = currentIndex; nextVariant < selectedOptions.length; nextVariant++) {
                                                        selectedOptions[nextVariant] = "";
                                                    }
                                                    selectedOptions[currentIndex] = (String) view.getTag();
                                                    if (finalOptionList != null && finalOptionList.length() > 0) {
                                                        for (int nextVariant = currentIndex; nextVariant < selectedOptions.length; nextVariant++) {
                                                            try {
                                                                ProductOptions option = productLoader.getAvailableOptions(product, ProductDetailsActivity.this.productOptions, selectedOptions, showOutOfStock).get(nextVariant);
                                                                for (int z = 0; z < finalOptionList.length(); z++) {
                                                                    String change = finalOptionList.getString(z);
                                                                    if (option.getName().equals(change)) {
                                                                        ArrayList<String> values = option.getValues();
                                                                        selectedOptions[nextVariant] = values.get(0);
                                                                        break;
                                                                    }
                                                                }
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }
                                                    renderOptions();
                                                    refreshVariant(true);
                                                    refreshThumbnails();
                                                    applyImageStickers();
                                                }
                                            });
                                            flowLayout.addView(swatchView);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    break;
                                case "drop_down":
                                    try {
                                        View dropDownView = layoutInflater.inflate(R.layout.form_item_spinner_view, null);
                                        TextView textviewspinner = dropDownView.findViewById(R.id.spinnerText);
                                        RelativeLayout layoutborder = dropDownView.findViewById(R.id.layout_border);
                                        // "size" is required. Without it the drop-down is skipped,
                                        // though the option header is still added. Size codes xs
                                        // to lg map to the top_margin_5 to top_margin_8
                                        // dimensions, and any other code sets text size 0.
                                        String size1 = this.currentStyle.getString("size");
                                        int radius = this.getResources().getDimensionPixelSize(R.dimen.top_margin_2);
                                        int borderWidth = this.getResources().getDimensionPixelSize(R.dimen.top_margin_1);
                                        switch (size1) {
                                            case "xs":
                                                textviewspinner.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.top_margin_5));
                                                break;
                                            case "sm":
                                                textviewspinner.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.top_margin_6));
                                                break;
                                            case "md":
                                                textviewspinner.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.top_margin_7));
                                                break;
                                            case "lg":
                                                textviewspinner.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.top_margin_8));
                                                break;
                                            default:
                                                textviewspinner.setTextSize(0);
                                                break;
                                        }
                                        String borderColor;
                                        // Shows the chosen value when there is one. Otherwise it
                                        // shows the prompt followed by the option name.
                                        if (!TextUtils.isEmpty(selection)) {
                                            textviewspinner.setText(selection);
                                            borderColor = this.currentStyle.getString("border_color_selected");
                                        } else {
                                            borderColor = this.currentStyle.getString("border_color_unselected");
                                            textviewspinner.setText(String.valueOf(no_text + " " + name));
                                        }
                                        // The unselected font color is optional, but
                                        // "background_color_unselected" and "radius" must be
                                        // present or the whole drop-down is skipped.
                                        if (this.currentStyle.has("font_color_unselected")) {
                                            String font_color = this.currentStyle.getString("font_color_unselected");
                                            textviewspinner.setTextColor(Color.parseColor("#" + font_color));
                                        }
                                        textviewspinner.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_arow, 0);
                                        String background_color = this.currentStyle.getString("background_color_unselected");
                                        GradientDrawable shape1 = new GradientDrawable();
                                        shape1.setColor(Color.parseColor("#" + background_color));
                                        if (this.currentStyle.getString("radius").equalsIgnoreCase("rounded")) {
                                            shape1.setCornerRadius(radius);
                                        }
                                        String text;
                                        // "lowercase" only turns all-caps off. "capitalize"
                                        // rewrites whatever text the field already holds.
                                        if (this.currentStyle.has("text")) {
                                            text = this.currentStyle.getString("text");
                                            switch (text) {
                                                case "lowercase":
                                                    textviewspinner.setAllCaps(false);
                                                    break;
                                                case "uppercase":
                                                    textviewspinner.setAllCaps(true);
                                                    break;
                                                case "capitalize":
                                                    textviewspinner.setText(AnalyticsTracker.capitalize(textviewspinner.getText().toString()));
                                                    break;
                                            }
                                        }
                                        if (this.currentStyle.has("border")) {
                                            String border = this.currentStyle.getString("border");
                                            // "single" strokes the field's own shape. "double"
                                            // fills the surrounding layout with the border color
                                            // and pads it 1 border width on the left and top and 2
                                            // on the right and bottom. The field background color
                                            // set in that branch is replaced when shape1 is
                                            // applied next.
                                            if (border.equals("single")) {
                                                shape1.setStroke(borderWidth, Color.parseColor("#" + borderColor));
                                            } else if (border.equals("double")) {
                                                textviewspinner.setBackgroundColor(Color.parseColor("#" + borderColor));
                                                layoutborder.setBackgroundColor(Color.parseColor("#" + borderColor));
                                                layoutborder.setPadding(borderWidth, borderWidth, borderWidth * 2, borderWidth * 2);
                                                GradientDrawable layoutborderShape = new GradientDrawable();
                                                layoutborderShape.setColor(Color.parseColor("#" + borderColor));
                                                if (this.currentStyle.getString("radius").equalsIgnoreCase("rounded")) {
                                                    layoutborderShape.setCornerRadius(radius);
                                                }
                                                layoutborder.setBackground(layoutborderShape);
                                            }
                                        }
                                        textviewspinner.setBackground(shape1);
                                        // Final copies let the listener open the list with this
                                        // option's values, display name and position.
                                        final String option_name = name;
                                        final int currentIndex = i;
                                        final ArrayList<String> optionValues = values;
                                        textviewspinner.setOnClickListener(new View.OnClickListener() {


                                            @Override
                                            public void onClick(View view) {
                                                // Without "display_list_type" the values open in a
                                                // dialog. Any other value opens a bottom sheet.
                                                // Failures are swallowed, so a tap can do nothing.
                                                try {
                                                    String displayListType = "dialog";
                                                    if (currentStyle != null && currentStyle.has("display_list_type")) {
                                                        displayListType = currentStyle.getString("display_list_type");
                                                    }
                                                    if (displayListType.equals("dialog")) {
                                                        showOptionsDialog(optionValues, option_name, currentIndex);
                                                    } else {
                                                        showOptionsBottomSheet(optionValues, option_name, currentIndex);
                                                    }
                                                } catch (Exception e) {
                                                }

                                            }
                                        });
                                        flowLayout.addView(dropDownView);
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Added after the style branch even when that branch failed or drew
                            // nothing, so the header always appears for a shown option.
                            optionsContainer.addView(view);
                        }
                    }
                } catch (Exception ignored) {
                }
            } else {
                // Plain path used when there is no style config. It has the same skip, preselect,
                // size-chart and hide rules as the styled path, but every value uses one boxed
                // layout.
                for (int i = 0; i < productOptions.size(); i++) {
                    ProductOptions options = productOptions.get(i);
                    if (options.getValues().size() > 0) {
                        View view = layoutInflater.inflate(R.layout.product_options_container, null);
                        FlowLayout flowLayout = view.findViewById(R.id.action_product_details_option_1_FlowLayout);
                        if (iconConfig != null && iconConfig.has("icon")) {
                            try {
                                JSONObject jSONObject2 = this.iconConfig.getJSONObject("icon");
                                if (!jSONObject2.getBoolean("show")) {
                                    ((RelativeLayout.LayoutParams) flowLayout.getLayoutParams()).setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        ArrayList<String> values = options.getValues();
                        String name = options.getName();
                        // The preselected option is recorded but not added, because the addView
                        // below sits only in the else branch.
                        if (!TextUtils.isEmpty(this.preselectedOptionName) && name.equals(this.preselectedOptionName)) {
                            this.selectedOptionIndex = i;
                            this.selectedOptionName = name;
                            this.optionNames = values;
                            if (!TextUtils.isEmpty(name)) {
                                this.bottomVariantTextView.setText(this.selectedOptionName + " : " + name);
                            }
                        } else {
                            if (!TextUtils.isEmpty(align_variant_name) && align_variant_name.equals(name)) {
                                RelativeLayout layout = view.findViewById(R.id.action_product_details_size_chart_header_relativeLayout);
                                ImageView imageView2 = view.findViewById(R.id.action_product_details_option_size_chart_ImageView);
                                layout.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(icon_path)){
                                    ShareHelper.loadImage(context, imageView2, icon_path);
                                }
                                if (!TextUtils.isEmpty(integrationModel.getLabel())) {
                                    TextView optionNameTextView2 = view.findViewById(R.id.action_product_details_option_size_chart_TextView);
                                    optionNameTextView2.setText(integrationModel.getLabel());
                                    optionNameTextView2.setPaintFlags(optionNameTextView2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                }
                                final String linkMacro = replace_link_macro;
                                final String languageMacro = replace_language_macro;
                                layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String link = integrationModel.getValue();
                                        if (!TextUtils.isEmpty(linkMacro)) {
                                            switch (linkMacro) {
                                                case "product_handle":
                                                    link = link.replace("product_handle", product.getProductHandle());
                                                    break;
                                                default:
                                            }
                                        }
                                        if (!TextUtils.isEmpty(languageMacro)) {
                                            link = AnalyticsTracker.applyLanguageMacro(link, languageMacro);
                                        }
                                        showWebViewDialog(link);
                                    }
                                });
                            }
                            // Applied after the size-chart setup here, while the styled path
                            // applies it before. Both paths apply it to the same header views.
                            applyFooterConfig((RelativeLayout) view.findViewById(R.id.action_product_details_option_1_header_relativeLayout), (ImageView) view.findViewById(R.id.action_product_details_option_1_ImageView));
                            if (optionList != null && optionList.length() > 0) {
                                boolean isHidden = false;
                                try {
                                    for (int j = 0; j < optionList.length(); j++) {
                                        String change = optionList.getString(j);
                                        if (name.equals(change)) {
                                            selectedOptions[i] = values.get(0);
                                            isHidden = true;
                                            break;
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                                if (isHidden) {
                                    continue;
                                }
                            }
                            if (AppConfigHolder.appConfig.languageApiEnabled && AppConfigHolder.appConfig.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfigHolder.appConfig.getSelectedLanguage().getLanguage_namespace())) {
                                ArrayList<String>translated_values = options.getTranslated_values();
                                if (translated_values != null && translated_values.size() == values.size()) {
                                    values = translated_values;
                                }
                                if (!TextUtils.isEmpty(options.getTranslated_name())) {
                                    name = options.getTranslated_name();
                                }
                            }
                            TextView optionNameTextView = view.findViewById(R.id.action_product_details_option_1_TextView);
                            optionNameTextView.setText(String.format("%s%s", no_text, name));
                            String selection = selectedOptions[i];
                            for (int j = 0; j < values.size(); j++) {
                                View innerView = layoutInflater.inflate(R.layout.product_options_layout_2, null);
                                TextView optionValueTextView = innerView.findViewById(R.id.product_options_textView);
                                String value = values.get(j);
                                // Only the selected value gets the highlighted border and
                                // selectedTextColor. The others keep the layout's own look.
                                if (value.equals(selection)) {
                                    innerView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                    optionValueTextView.setTextColor(selectedTextColor);
                                }
                                if (!TextUtils.isEmpty(value)) {
                                    optionValueTextView.setText(Html.fromHtml(value));
                                } else {
                                    optionValueTextView.setText(" ");
                                }
                                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                innerView.setLayoutParams(params);
                                innerView.setTag(value);

                                final int currentIndex = i;
                                final JSONArray finalOptionList1 = optionList;
                                innerView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Follows the same sequence as the swatch click, clearing
                                        // from this option on, setting the tapped value and
                                        // auto-filling later hidden listed options, and also sets
                                        // isLoading first.
                                        isLoading = true;
                                        for (int nextVariant = currentIndex; nextVariant < selectedOptions.length; nextVariant++) {
                                            selectedOptions[nextVariant] = "";
                                        }
                                        selectedOptions[currentIndex] = (String) view.getTag();

                                        if (finalOptionList1 != null && finalOptionList1.length() > 0) {
                                            for (int nextVariant = currentIndex; nextVariant < selectedOptions.length; nextVariant++) {
                                                try {
                                                    ProductOptions option = productLoader.getAvailableOptions(product, ProductDetailsActivity.this.productOptions, selectedOptions, showOutOfStock).get(nextVariant);
                                                    for (int z = 0; z < finalOptionList1.length(); z++) {
                                                        String change = finalOptionList1.getString(z);
                                                        if (option.getName().equals(change)) {
                                                            ArrayList<String> values = option.getValues();
                                                            selectedOptions[nextVariant] = values.get(0);
                                                            break;
                                                        }
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                        renderOptions();
                                        refreshVariant(true);
                                        refreshThumbnails();
                                        applyImageStickers();
                                    }
                                });
                                flowLayout.addView(innerView);
                            }
                            optionsContainer.addView(view);
                        }
                    }
                }
            }

            // Runs after the views are built, even when the styled block failed partway. The
            // variant index is found before updateSelectedVariant uses it, and the product codes
            // and image follow the resulting variant.
            if (!hasOptions) {
                findVariantIndex();
            }
            hasOptions = false;

            updateSelectedVariant();

            bindProductCodes();

            changeImageOnVariantSelection();
        } else {
            // Options hidden by config or by the default-title rule still resolve a variant and
            // update the image. A null or empty option list skips both steps, and bindProductCodes
            // is not called on either route.
            if (optionsCount == 0) {
                if (!hasOptions) {
                    findVariantIndex();
                }
                hasOptions = false;
                changeImageOnVariantSelection();
            }
            updateSelectedVariant();
            optionsContainer.removeAllViews();
            optionsContainer.setVisibility(View.GONE);
        }
    }

	/**
	 * Does nothing when the product has no variants or the id matches none, because
	 * selectedVariant is then null. Otherwise it positions the pager, refreshes labels, and always
	 * ends with updateSubscriptionOptions followed by fetchProduct("variant_change").
	 */
	@SuppressLint("NewApi")
	private void changeImageOnVariantSelection() {

		AnalyticsLogger.log("PDPg-changeImageOnVarientSelection");

		boolean pageAutoSet = false;

		if (product.getVariantList() != null && product.getVariantList().size() > 0) {
			selectedVariant = variantFinder.getVariant(product, selectedVariantId);
		} else {
			selectedVariant = null;
		}

		if (selectedVariant != null) {

			updateLikeIcon();

			if (autoSelectPage && metafieldsJson==null) {
				int pageSet = -1;
				ArrayList<ImageInfo> allImages = product.getImageInfoList();

				if (allImages != null) {
					// First pass: media pages are keyed by variant id. For example, with variant
					// "123" and pages [image, video with id "123"], pageSet becomes 1.
					for (int pos = 0; pos < allImages.size(); pos++) {

						ImageInfo imageInfo = allImages.get(pos);

						if (!TextUtils.isEmpty(imageInfo.getType()) &&
							(imageInfo.getType().equals("video") || imageInfo.getType().equals("youtube") || imageInfo.getType()
								.equals("vimeo"))) {
							if (selectedVariantId.equalsIgnoreCase(imageInfo.getImageId())) {
								pageSet = pos;
								break;
							}

						}
					}

					// Second pass runs only if nothing matched and the variant id equals
					// lastVariantId; it takes the first media entry with image id "0".
					if (pageSet == -1 && selectedVariant.getVariants_Id().equals(lastVariantId)) {
						for (int pos = 0; pos < allImages.size(); pos++) {

							ImageInfo imageInfo = allImages.get(pos);

							if (!TextUtils.isEmpty(imageInfo.getType()) &&
								(imageInfo.getType().equals("video") || imageInfo.getType().equals("youtube") || imageInfo.getType()
									.equals("vimeo")) &&
								imageInfo.getImageId()
									.equals("0")) {
								pageSet = pos;
								break;
							}
						}
					}
				}
				// A media page found here sets pageAutoSet, which skips the image matching below.
				if (pageSet != -1) {
					imagePager.setCurrentItem(pageSet);
					pageAutoSet = true;
				}
			}

			if (!pageAutoSet) {
				// first check if image id saved as part of variant is present or not
				// if present then get the position of that image id
				// if not present then check for the file name in actual image info list
				// and get the position
				// if positin value is not -1 set it to imagePager
				if (metafieldsJson == null) {
					// Only the variant's first image is used, and it is matched to the product
					// images by image id, ignoring case.
					ArrayList<ImageInfo> variantImageInfoList = selectedVariant.getImageInfoArrayList();
					if (variantImageInfoList != null && variantImageInfoList.size() > 0) {
						String varImgId = variantImageInfoList.get(0)
							.getImageId();
						ArrayList<ImageInfo> allImageInfo = product.getImageInfoList();
						int position = -1;
						for (int i = 0; i < allImageInfo.size(); i++) {
							if (varImgId.equalsIgnoreCase(allImageInfo.get(i)
								.getImageId())) {
								position = i;
								break;
							}
						}
						// in some cases, variant specific image will not be present in the image list
						if (position == -1) {
							// Fallback match by file name, limited to entries with a null type so
							// media pages are never chosen. getLastPathSegment drops any query, so
							// ".../shirt_blue.jpg?v=1" matches another URL ending in
							// "shirt_blue.jpg". If parsing throws, the exception is swallowed and
							// position stays -1.
							try {
								String varFileName = Uri.parse(variantImageInfoList.get(0)
									.getSrc())
									.getLastPathSegment();
								if (!TextUtils.isEmpty(varFileName)) {
									for (int i = 0; i < allImageInfo.size(); i++) {
										if ((allImageInfo.get(i)
											.getType() == null) &&
											varFileName.equalsIgnoreCase(Uri.parse(allImageInfo.get(i)
												.getSrc())
												.getLastPathSegment())) {
											position = i;
											break;
										}
									}
								}
							} catch (Exception e) {
							}
						}
						// When position is -1 the pager stays on its current page.
						if (position != -1) {
							imagePager.setCurrentItem(position);
						}
					}

					// Labels are reloaded on every variant change in this branch, even when no
					// image matched.
					productLoader.loadStickers(this,
						getString(R.string.tag_analytics_pdp),
						additionalLabelLayout, selectedVariant, product, "","");

				} else {
					// This path runs once per load because isLoading is cleared here; it repeats
					// the id match and then the file-name match.
					if (metafieldsJson != null && isLoading){
						isLoading=false;
						ArrayList<ImageInfo> variantImageInfoList = selectedVariant.getImageInfoArrayList();
						if (variantImageInfoList != null && variantImageInfoList.size() > 0) {
							String varImgId = variantImageInfoList.get(0)
								.getImageId();
							ArrayList<ImageInfo> allImageInfo = product.getImageInfoList();
							int position = -1;
							for (int i = 0; i < allImageInfo.size(); i++) {
								if (varImgId.equalsIgnoreCase(allImageInfo.get(i)
									.getImageId())) {
									position = i;
									break;
								}
							}
							// in some cases, variant specific image will not be present in the image list
							if (position == -1) {
								try {
									String varFileName = Uri.parse(variantImageInfoList.get(0)
										.getSrc())
										.getLastPathSegment();
									if (!TextUtils.isEmpty(varFileName)) {
										for (int i = 0; i < allImageInfo.size(); i++) {
											if ((allImageInfo.get(i)
												.getType() == null) &&
												varFileName.equalsIgnoreCase(Uri.parse(allImageInfo.get(i)
													.getSrc())
													.getLastPathSegment())) {
												position = i;
												break;
											}
										}
									}
								} catch (Exception e) {
								}
							}
							if (position != -1) {
								imagePager.setCurrentItem(position);
							}
							// The adapter is notified after positioning so its pages redraw for
							// the new variant.
							imagePager.getAdapter().notifyDataSetChanged();

						}
						productLoader.loadStickers(this,
							getString(R.string.tag_analytics_pdp),
							additionalLabelLayout, selectedVariant, product, "","");

					} else {
						// When metafields exist and isLoading is false, setupViewPager and
						// refreshThumbnails are called instead of positioning, and labels are not
						// reloaded on this path.
						setupViewPager();
						refreshThumbnails();
					}


				}


			}
			// Runs for every resolved variant, including the case where a media page was
			// auto-selected.
			updateSubscriptionOptions();
				fetchProduct("variant_change");



		}
	}

	/**
	 * Rebuilds the purchase options from the selected variant's plans, which must be non-null when
	 * this is called. The label for each plan is its name plus a discount suffix. Any exception is
	 * printed and swallowed, so the UI and the plan fields may be left partly updated.
	 */
	private void updateSubscriptionOptions() {
		try {
			if (subscriptionOptionsView==null) {
                subscriptionOptionsView = layoutInflater.inflate(R.layout.subscription_options_layout, null);
            }
			purchaseOptionsLayout=subscriptionOptionsView.findViewById(R.id.llPurchaseOption);
			TextView tvPurchaseOption=subscriptionOptionsView.findViewById(R.id.tvPurchaseOption);
			RadioGroup rgPurchaseOption=purchaseOptionsLayout.findViewById(R.id.rgPurchaseOption);
			RadioButton rbDummy=purchaseOptionsLayout.findViewById(R.id.rbDummy);
			RadioButton rbOneTime=purchaseOptionsLayout.findViewById(R.id.rbOneTime);
			RadioButton rbSellingPlan=purchaseOptionsLayout.findViewById(R.id.rbSellingPlan);
			TextView tvSellingPlan=purchaseOptionsLayout.findViewById(R.id.tvSellingPlan);

			Spinner spinnerFrequencies=purchaseOptionsLayout.findViewById(R.id.spinnerFrequencies);
			LinearLayout llSpinner=purchaseOptionsLayout.findViewById(R.id.llSpinner);
			List<SellingPlanOptionModel> list=null;
			// With no plan list the whole option block is hidden and both plan fields are cleared
			// (see the else branch).
			if(selectedVariant.getVariantSubscriptionPlanModel()!=null){
				list=selectedVariant.getVariantSubscriptionPlanModel();
				ArrayList<SubscriptionPlanModel> variantSubscriptionPlanModelList=new ArrayList<>();
				String frequency="";
				for(SellingPlanOptionModel model:list){
					frequency=model.getFrequencies().getName();
					// The interval is the name of the first option of each plan's frequency, cast
					// to the Storefront selling-plan option type.
					String interval=((Storefront.SellingPlanOption) model.getFrequencies().getOptions().get(0)).getName();
					String currecny="";
					if (model.getPriceAdjustment()!=null) {
                        currecny=model.getPriceAdjustment().getCurrency();
                    }
					// Strips the selling-plan global-id prefix so only the numeric tail is kept;
					// an id ending in /SellingPlan/42 becomes "42".
					String plandId = model.getId().toString().replace("gid://shopify/SellingPlan/","");
					variantSubscriptionPlanModelList.add(new SubscriptionPlanModel(plandId, frequency, interval, model.getValue(), model.getPriceAdjustment()));

				}

				Typeface typeface = rbDummy.getTypeface();
				// Enabled only if the plan radio was already checked; the branches below then set
				// it again after clearCheck.
				spinnerFrequencies.setEnabled(rgPurchaseOption.getCheckedRadioButtonId() == rbSellingPlan.getId());
				// The default labels are built from the first plan's price adjustment.
				PriceAdjustmentModel priceAdjustmentModel= variantSubscriptionPlanModelList.get(0).getPriceAdjustmentModel();
				String currency = "",priceAdjustment="";
				if (priceAdjustmentModel!=null) {
						currency = priceAdjustmentModel.getCurrency();
						if (!currency.equalsIgnoreCase("USD")) {
							currency = priceAdjustmentModel.getCurrency();
						}

						String discountUnit = "";
						// Fixed prices and fixed amounts are shown as currency; every other
						// discount type is shown as a percentage.
						if (priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedPrice")
								|| priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedAmount")) {
							discountUnit = "$";
						} else {
							discountUnit = "%";
						}

						String price = priceAdjustmentModel.getDiscountValue();
						String amt, prc;
						// A currency discount goes through priceFormatter, while a percentage is
						// appended as it is. For example, a value of "10" with a percentage type
						// gives "(10% Off): " plus the formatted plan price, and a value of "0"
						// gives ": " plus the formatted price.
						if (!discountUnit.equalsIgnoreCase("%")) {
							amt = priceFormatter.formatPrice(String.valueOf(price), "product.price");
						} else {
							amt = price + discountUnit;
						}

						prc = priceFormatter.formatPrice(String.valueOf(priceAdjustmentModel.getPrice()), "product.price");

						if (price.equalsIgnoreCase("0")) {
							priceAdjustment =  ": " + prc;
						} else {
							priceAdjustment =  "(" + amt + " Off): " + prc;
						}

				}
				rbSellingPlan.setText(variantSubscriptionPlanModelList.get(0).getPlanName() +priceAdjustment );
				tvSellingPlan.setText(variantSubscriptionPlanModelList.get(0).getPlanName() +priceAdjustment );

				rbOneTime.setText("One Time purchase: " + priceFormatter.formatPrice(String.valueOf(selectedVariant.getPrice()), "product.price"));

				rbSellingPlan.setTypeface(typeface, Typeface.NORMAL);
				tvSellingPlan.setTypeface(typeface, Typeface.NORMAL);
				rbOneTime.setTypeface(typeface, Typeface.NORMAL);
				// The listener is removed before clearCheck and setChecked, so these changes made
				// in code do not fire addToCart3; it is attached again below only when the list is
				// non-empty.
				rgPurchaseOption.setOnCheckedChangeListener(null);
				rgPurchaseOption.clearCheck();
				// For a subscription-only product, only the plan text view is shown, the plan
				// radio stays checked, and the spinner row is shown with no start margin.
				// sellingPlanId is not assigned in this branch; it is set by the spinner listener.
				if (product.isSubscriptionOnly()) {
					rbOneTime.setVisibility(View.GONE);
					rbSellingPlan.setVisibility(View.GONE);
					tvSellingPlan.setVisibility(View.VISIBLE);
					rbSellingPlan.setChecked(true);
					spinnerFrequencies.setEnabled(true);
					llSpinner.setVisibility(View.VISIBLE);
					rbSellingPlan.setTypeface(typeface, Typeface.BOLD);
					tvSellingPlan.setTypeface(typeface, Typeface.BOLD);

					LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)llSpinner.getLayoutParams();
					layoutParams.setMarginStart(0);//in pixcels
					llSpinner.setLayoutParams(layoutParams);
					subscriptionOnly="1";
				} else {
					// Coming from a listing add-to-cart, the first plan is preselected and its id
					// is stored at once.
					if (isFromPlpAddToCart){
						tvPurchaseOption.setVisibility(View.VISIBLE);
						rbOneTime.setVisibility(View.VISIBLE);
						rbSellingPlan.setVisibility(View.VISIBLE);
						tvSellingPlan.setVisibility(View.GONE);
						llSpinner.setVisibility(View.VISIBLE);
						rbSellingPlan.setChecked(true);
						spinnerFrequencies.setEnabled(true);
						rbSellingPlan.setTypeface(typeface, Typeface.BOLD);
						sellingPlanId=variantSubscriptionPlanModelList.get(0).getPlanId();
						subscriptionOnly="0";
						isFromPlpAddToCart = false;
					} else {
						// Default state: one-time purchase is checked, the spinner is hidden and
						// the plan id is cleared.
						llSpinner.setVisibility(View.GONE);
						tvPurchaseOption.setVisibility(View.VISIBLE);
						rbOneTime.setVisibility(View.VISIBLE);
						rbSellingPlan.setVisibility(View.VISIBLE);
						tvSellingPlan.setVisibility(View.GONE);
						rbOneTime.setChecked(true);
						spinnerFrequencies.setEnabled(false);
						rbOneTime.setTypeface(typeface, Typeface.BOLD);
						sellingPlanId="";
						subscriptionOnly="0";
					}
				}
				if (!variantSubscriptionPlanModelList.isEmpty()) {
					purchaseOptionsLayout.setVisibility(View.VISIBLE);
					ArrayList<SubscriptionPlanModel> variantSubscriptionPlanModel1 = variantSubscriptionPlanModelList;
					// The preference key is the PDP analytics tag with "SubscriptionType"
					// appended, and it defaults to "native".
					String subscriptionType = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native");
					SubscriptionSpinnerAdapter spinnerAdapter=new SubscriptionSpinnerAdapter(context,variantSubscriptionPlanModel1, subscriptionType);

					spinnerFrequencies.setAdapter(spinnerAdapter);
					// An effectively final copy so the listener can use the first plan's suffix.
					String finalPriceAdjustment = priceAdjustment;

					rgPurchaseOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// Checking the plan radio always takes the first plan's id and value,
							// not the spinner's current item.
							if(checkedId == rbSellingPlan.getId()){
								spinnerFrequencies.setEnabled(true);
								llSpinner.setVisibility(View.VISIBLE);
								rbSellingPlan.setTypeface(typeface, Typeface.BOLD);
								rbOneTime.setTypeface(typeface, Typeface.NORMAL);
								sellingPlanId=variantSubscriptionPlanModelList.get(0).getPlanId();
								sellingPlanName=variantSubscriptionPlanModelList.get(0).getPlanValue();
								addToCart3();
							}else if(checkedId == rbOneTime.getId()){
								spinnerFrequencies.setEnabled(false);
								llSpinner.setVisibility(View.GONE);
								rbSellingPlan.setText(variantSubscriptionPlanModelList.get(0).getPlanName() + finalPriceAdjustment);
								tvSellingPlan.setText(variantSubscriptionPlanModelList.get(0).getPlanName() + finalPriceAdjustment);
								rbSellingPlan.setTypeface(typeface, Typeface.NORMAL);
								rbOneTime.setTypeface(typeface, Typeface.BOLD);
								spinnerFrequencies.setSelection(0);
								sellingPlanId="";
								sellingPlanName="";
								addToCart3();
							}else{
								spinnerFrequencies.setEnabled(false);
								llSpinner.setVisibility(View.GONE);
								rbSellingPlan.setTypeface(typeface, Typeface.NORMAL);
								rbOneTime.setTypeface(typeface, Typeface.NORMAL);
								sellingPlanId="";
								sellingPlanName="";
							}
						}
					});
					spinnerFrequencies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Recomputes the discount suffix for the plan at this spinner
							// position. The position indexes the same list the adapter was built
							// from.
							PriceAdjustmentModel priceAdjustmentModel=variantSubscriptionPlanModelList.get(position).getPriceAdjustmentModel();
							String currency = "",priceAdjustment="";
							if (priceAdjustmentModel!=null) {
								currency = priceAdjustmentModel.getCurrency();
								if (!currency.equalsIgnoreCase("USD")) {
									currency = priceAdjustmentModel.getCurrency();

								}

								String discountUnit = "";		
								if (priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedPrice") ||
									priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedAmount")) {
									discountUnit = "$";
								} else {
									discountUnit = "%";
								}
								String price = priceAdjustmentModel.getDiscountValue();
								String amt, prc;
								if (discountUnit.equalsIgnoreCase("$")) {
									amt = priceFormatter.formatPrice(
										priceAdjustmentModel.getPrice(),
										"product.price");
								} else {
									amt = priceFormatter.formatPrice(priceAdjustmentModel.getPrice(),
										"product.price");
								}

								if (!discountUnit.equalsIgnoreCase("%")) {
									prc = priceFormatter.formatPrice(String.valueOf(price), "product.price");

								} else {
									prc = price + discountUnit;
								}

								if (price.equalsIgnoreCase("0")) {
									priceAdjustment =  ": " + amt;
								} else {
									priceAdjustment =  "(" + prc + " Off): " + amt;
								}

							}

							rbSellingPlan.setText(variantSubscriptionPlanModelList.get(position).getPlanName()+priceAdjustment);
							tvSellingPlan.setText(variantSubscriptionPlanModelList.get(position).getPlanName()+priceAdjustment);
							// Plan fields are taken from this position only while the plan radio
							// is checked; otherwise they are cleared.
							if (rgPurchaseOption.getCheckedRadioButtonId()==R.id.rbSellingPlan){
								sellingPlanId=variantSubscriptionPlanModelList.get(position).getPlanId();

								sellingPlanName=variantSubscriptionPlanModelList.get(position).getPlanValue();

							}else {
								sellingPlanId="";
								sellingPlanName="";

							}

							// Runs on every selection, so the cart button is refreshed whenever
							// the frequency changes.
							addToCart3();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							sellingPlanId="";
							sellingPlanName="";

						}
					});

				}else{
					// Only the spinner is hidden; the option block keeps its earlier visibility.
					spinnerFrequencies.setVisibility(View.GONE);
					sellingPlanId = "";
					sellingPlanName = "";
					DebugLogger.log("PDPg-", "No frequencies found!");
				}

			}else{
				sellingPlanId = "";
				sellingPlanName = "";
				// The reference is nulled so the next call looks it up again from the cached view.
				if(purchaseOptionsLayout != null) {
					purchaseOptionsLayout.setVisibility(View.GONE);
					purchaseOptionsLayout = null;
				}
				DebugLogger.log("PDPg-", "No Plan associated with this variant");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unless the button shows the out-of-stock text, the variant is marked as not added and the
	 * cart buttons are redrawn, so a changed plan can be added again.
	 */
	private void addToCart3() {
		if(!addToCartButton2.getText().toString().equalsIgnoreCase(getString(R.string.outOfStock))) {
			selectedVariant.setAddedToCart(false);
			updateCartButtons(selectedVariant);
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must either retry or close the screen.
	 */
	private void showProductFetchError() {

		AnalyticsLogger.log("PDPg-productDetailsFetchFails");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.product_fetch_fail))
			.setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						loadingLayout.setVisibility(View.VISIBLE);
						// The loading layer is shown with a transparent background while
						// loadProductConfig retries; a failure there is reported through
						// ErrorReportTask.
						loadingLayout.setBackgroundColor(Color.TRANSPARENT);
						loadProductConfig();
					} catch (Exception e) {
						new ErrorReportTask(ProductDetailsActivity.this, e,
							ErrorConstants.errorTypeExcpetion, ErrorConstants.errorTag,
							getClass().getSimpleName()).execute();
					}
				}
			})
			.setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					ProductDetailsActivity.this.finish();
				}
			});

		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();

	}

    private class DescriptionWebViewClient extends WebViewClient {
        String host;

        DescriptionWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Uri.parse(url).getHost().equals(host)) {
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The view is revealed only once loading finishes, so a half-rendered description is
            // not shown.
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
     * Builds a string from the chosen option values and compares it, ignoring case, with each
     * variant's concatenated option names. Translated names are used when a language is active and
     * a translation exists. It returns -1 after a match or after checking every option. When it
     * meets an unchosen option, it first tries to match the values before it, then returns that
     * option's index. For example, with {"Red", "", "M"}, "Red" is tried against every variant,
     * and if none has exactly the options "Red", it returns 1. With {"Red", "M"} it looks for a
     * variant whose names join to "RedM".
     */
    private int findVariantIndex() {
        // Reset first so that a failed search leaves no stale variant from an earlier selection.
        variantIndex = -1;
        selectedVariantId = "";
        String optionString = "";
        for (int i = 0; i < selectedOptions.length; i++) {
            if (!TextUtils.isEmpty(selectedOptions[i])) {
                optionString += selectedOptions[i];
            } else {
                for (int j = 0; j < product.getVariantList().size(); j++) {
                    Variant variant = product.getVariantList().get(j);
                    ArrayList<ProductOptions> optionStringArray = variant.getOptionList();
                    String variantString = "";
                    for (int k = 0; k < optionStringArray.size(); k++) {
                        String optionName = optionStringArray.get(k).getName();
                        if (AppConfigHolder.languageConfig.enabled &&
                                AppConfigHolder.appConfig.getSelectedLanguage() != null &&
                                !TextUtils.isEmpty(AppConfigHolder.appConfig.getSelectedLanguage().getLanguage_namespace())
                                && !TextUtils.isEmpty(optionStringArray.get(k).getTranslated_name())) {
                            optionName = optionStringArray.get(k).getTranslated_name();
                        }
                        variantString += optionName;
                    }
                    if (optionString.equalsIgnoreCase(variantString)) {
                        variantIndex = j;
                        selectedVariantId = variant.getVariants_Id();
                        return -1;
                    }
                }
                // Reached only when no variant matched the partial selection, and points the
                // caller at the first option still to choose.
                return i;
            }
        }
        for (int j = 0; j < product.getVariantList().size(); j++) {
            Variant variant = product.getVariantList().get(j);
            ArrayList<ProductOptions> optionStringArray = variant.getOptionList();
            String variantString = "";
            for (int k = 0; k < optionStringArray.size(); k++) {
                String optionName = optionStringArray.get(k).getName();
                if (AppConfigHolder.languageConfig.enabled &&
                        AppConfigHolder.appConfig.getSelectedLanguage() != null &&
                        !TextUtils.isEmpty(AppConfigHolder.appConfig.getSelectedLanguage().getLanguage_namespace())
                        && !TextUtils.isEmpty(optionStringArray.get(k).getTranslated_name())) {
                    optionName = optionStringArray.get(k).getTranslated_name();
                }
                variantString += optionName;
            }
            if (optionString.equalsIgnoreCase(variantString)) {
                variantIndex = j;
                selectedVariantId = variant.getVariants_Id();
                return -1;
            }
        }
        // Every option was chosen. The result is -1 whether or not a variant matched, so callers
        // must check variantIndex, which stays -1 on no match.
        return -1;
    }

    private void setupViewPager() {
        // Fills the extra label area for the current variant. The two empty strings are passed as
        // given.
        productLoader.loadStickers(this, getString(R.string.tag_analytics_pdp), additionalLabelLayout, selectedVariant, this.product, "", "");
        dotProgressBar.setVisibility(View.GONE);
        // A new adapter is built on each call and replaces any earlier one on the pager.
        imagePagerAdapter = new ImagePagerAdapter(ProductDetailsActivity.this);
        imagePager.setAdapter(imagePagerAdapter);
        pageIndicator.attachTo(imagePager);
        if (autoSelectPage) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Skips the manual callback if the user has already moved off the first
                        // image during the one-second delay.
                        if (currentImageIndex == 0) {
                            // Any exception, including one from a pageChangeListener that was
                            // never set, is swallowed here.
                            pageChangeListener.onPageSelected(0);
                        }
                    } catch (Exception handledException) {
                    }
                }
            }, 1000);
        }
    }

    /**
     * Adds the selected variant to the cart or starts buy-now, possibly after a confirmation
     * dialog. When isCheckAvailWithoutAdding is true, the cart request carries "is_added_to_cart"
     * = false, or buyNow receives false.
     */
    private void addToCart2(final int quantity, final boolean isBuyNow, final boolean isCheckAvailWithoutAdding) {

        String message = "";
        String optionString = "";
        // Cleared only when the variant is already in the cart and the user is not buying now. In
        // that case the cart screen is opened instead.
        boolean shouldContinueProcess = true;
        if (product.getVariantList() != null &&
                product.getVariantList().size() > 0) {
            Variant seletectdVariant = variantFinder.getVariant(product, selectedVariantId);
            // The option summary is built when the variant is unknown, not yet in the cart, or
            // being bought now.
            if (seletectdVariant == null || !seletectdVariant.isAddedToCart() || isBuyNow) {
                if (seletectdVariant != null) {
                    ArrayList<ProductOptions> options = product.getOptionList();
                    ArrayList<ProductOptions> optionStringArray = seletectdVariant.getOptionList();
                    for (int k = 0; k < optionStringArray.size(); k++) {
                        String productStringOption = Html.fromHtml(optionStringArray.get(k).getName()).toString();
                        // Each variant option value is paired by position with the product option
                        // name, so the product's option list must be at least as long as the
                        // variant's. For Color=Red and Size=M, the message becomes "\nColor :
                        // Red\nSize : M". Html.fromHtml turns entities in the names into plain
                        // text.
                        message = message + "\n" + (options.get(k).getName() + " : " + productStringOption);
                        if (AppConfigHolder.languageConfig.enabled &&
                                AppConfigHolder.appConfig.getSelectedLanguage() != null &&
                                !TextUtils.isEmpty(AppConfigHolder.appConfig.getSelectedLanguage().getLanguage_namespace())
                                && !TextUtils.isEmpty(options.get(k).getTranslated_name())) {
                            String optionString1 = Html.fromHtml(optionStringArray.get(k).getTranslated_name()).toString();
                            // A translated copy of the summary is kept alongside the plain one.
                            // The dialog uses it in place of message whenever it is non-empty.
                            optionString = optionString
                                    + "\n" + (options.get(k).getTranslated_name() + " : " + optionString1)
                            ;
                        }
                    }
                } else {
                    // With no matching variant, the summary is only the default-title text, which
                    // later sends it into the subscription check.
                    message = message + getString(R.string.default_title_value);
                }
            } else {
                try {

                    JSONObject params = new JSONObject();
                    params.put("feature_name", AnalyticsTracker.getFeatureName(getString(R.string.config_shop_cart)));
                    params.put("container_id", "2");
                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", params.toString());
                    startActivity(intent);
                    // The cart has already been opened. The add still goes ahead only for products
                    // that are subscription-enabled and subscription-only. If opening the cart
                    // throws, the error is reported and shouldContinueProcess stays true.
                    if (this.product.isSubscriptionEnabled() && this.product.isSubscriptionOnly())
                        shouldContinueProcess = true;
                    else
                        shouldContinueProcess = false;
                } catch (Exception exception) {
                    new ErrorReportTask(this, exception, ErrorConstants.ERROR_CATEGORY, ErrorConstants.ERROR_LABEL, getClass().getSimpleName()).execute();
                }
            }
        }
        if (shouldContinueProcess) {

            boolean showPopUp = true;


            // A missing or null "hide" key, or an unknown value, leaves the dialog shown.
            if (this.confirmationPopup != null && !this.confirmationPopup.isNull("hide")) {
                try {
                    String popposValue = this.confirmationPopup.getString("hide");
                    switch (popposValue) {
                        case "single_variant":
                            // Counts only available variants, unlike the display-type check below,
                            // which counts every variant.
                            ArrayList<Variant> variants = getAvailableVariants();
                            if (variants != null && variants.size() > 1)
                                showPopUp = true;
                            else
                                showPopUp = false;
                            break;
                        case "always":
                            showPopUp = false;
                            break;
                        case "never":
                            showPopUp = true;
                            break;
                    }
                } catch (Exception handledException) {
                }


            }

            if (showPopUp && this.displayConfig != null) {
                try {
                    String display_variant_option = this.displayConfig.getString("variant_options_display_type");
                    switch (display_variant_option) {
                        case "hide_single_variant":
                            // A missing key throws inside the try and leaves showPopUp as it was.
                            if (this.product.getVariantList() == null || this.product.getVariantList().size() < 2) {
                                showPopUp = false;
                            }
                            break;
                        case "hide":
                            showPopUp = false;
                            break;
                    }
                } catch (Exception handledException) {
                }
            }

            // Applies when the summary holds the default title, meaning no matching variant or a
            // variant with that name.
            if (showPopUp && message.contains(getResources().getString(R.string.default_title_value))) {
                // The preference key is the PDP analytics tag with "EnabledSubscription" appended.
                // Subscription-only products always confirm, while other products skip the dialog
                // when no selling plan was chosen.
                boolean isSubscriptionIntegrationEnabled = sharedPreferences.getBoolean(getString(R.string.tag_analytics_pdp) + "EnabledSubscription", false);
                if (isSubscriptionIntegrationEnabled) {
                    if (this.product.isSubscriptionOnly())
                        showPopUp = true;
                    else if (this.sellingPlanId.isEmpty())
                        showPopUp = false;

                }
            }


            if (showPopUp == false) {

                if (!isBuyNow) {
                    // The transparent background keeps the page visible under the loading overlay.
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(0);
                    final ShoppingCartItem cartItem = new ShoppingCartItem();
                    cartItem.setProduct(this.product);
                    cartItem.setQuantity(quantity);
                    cartItem.setVariantIndex(variantIndex);
                    // The variant id comes from the selectedVariant field, not from the variant
                    // looked up above, so that field must be set before this runs.
                    cartItem.setVariant_id(selectedVariant.getVariants_Id());
                    cartItem.setAvailableForSale(true);
                    cartItem.setSelling_plan_id(sellingPlanId);
                    cartItem.setSelling_plan_name(sellingPlanName);
                    cartItem.setSubscriptionOnly(subscriptionOnly);
                    // A positive id is sent as "ID" so the request refers to an existing cart line
                    // for this variant index. Zero or less omits it.
                    int item_id = cartItemIdResolver.getCartItemId(product, variantIndex);

                    if (customAttributes.size() > 0)
                        cartItem.setCustomAttributes(customAttributes);

                    Bundle operationParams = new Bundle();
                    operationParams.putString("TAG", getString(R.string.add));
                    if (item_id > 0)
                        operationParams.putInt("ID", item_id);

                    if (TextUtils.isEmpty(sourcePage))
                        operationParams.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                    else
                        operationParams.putString("SOURCE PAGE", sourcePage);
                    if (!TextUtils.isEmpty(source)) {
                        operationParams.putString("SOURCE", source);
                    }

                    if (isCheckAvailWithoutAdding) {
                        operationParams.putBoolean("is_added_to_cart", false);
                    }
                    operationParams.putParcelable(getString(R.string.cart_item), cartItem);
                    // The flow continues in code outside this method, and the loading overlay
                    // stays visible until that code hides it.
                    sendMessage(9, operationParams);
                } else {
                    if (isCheckAvailWithoutAdding) {
                        // buyNow receives the inverse of isCheckAvailWithoutAdding.
                        buyNow(false);
                    } else {
                        buyNow(true);
                    }
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetailsActivity.this);
                // Not cancelable, so the dialog closes only through Confirm or Change, and each
                // path does something defined.
                builder.setCancelable(false);
                if (!TextUtils.isEmpty(optionString))
                    message = optionString;
                // The literal "Default Title" is replaced with the product title. For example,
                // "Add? \nDefault Title" becomes "Add? \nShirt" for a product titled Shirt.
                message = (getResources().getString(R.string.add_to_cart_alert_msg) + " " + message).replace("Default Title", product.getTitle());
                if (hasQuantityInput) {
                    if (!TextUtils.isEmpty(message))
                        message = message + "\n";
                    // The quantity line is added only when the screen has a quantity input, on its
                    // own line after the options.
                    message = message + String.format(getString(R.string.msg_quantity), String.valueOf(quantity));
                }

                if (!TextUtils.isEmpty(this.sellingPlanId)) {
                    if (!TextUtils.isEmpty(message))
                        message = message + "\n";
                    message = message + getString(R.string.txt_subscription) + " : " + sellingPlanName;
                }

                builder.setMessage(message).setPositiveButton(getString(R.string.confirm_first_cap), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Repeats the no-dialog path exactly, so any change to the cart request
                        // has to be made in both places.
                        if (!isBuyNow) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(0);
                            final ShoppingCartItem cartItem = new ShoppingCartItem();
                            cartItem.setProduct(product);
                            cartItem.setQuantity(quantity);
                            cartItem.setVariantIndex(variantIndex);
                            cartItem.setVariant_id(selectedVariant.getVariants_Id());
                            cartItem.setSelling_plan_id(sellingPlanId);
                            cartItem.setAvailableForSale(true);
                            cartItem.setSelling_plan_name(sellingPlanName);
                            cartItem.setSubscriptionOnly(subscriptionOnly);

                            if (customAttributes.size() > 0)
                                cartItem.setCustomAttributes(customAttributes);

                            int item_id = cartItemIdResolver.getCartItemId(product, variantIndex);
                            Bundle operationParams = new Bundle();
                            if (item_id > 0)
                                operationParams.putInt("ID", item_id);
                            operationParams.putString("TAG", getString(R.string.add));

                            if (TextUtils.isEmpty(sourcePage))
                                operationParams.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                            else
                                operationParams.putString("SOURCE PAGE", sourcePage);
                            if (!TextUtils.isEmpty(source)) {
                                operationParams.putString("SOURCE", source);
                            }
                            operationParams.putParcelable(getString(R.string.cart_item), cartItem);
                            if (isCheckAvailWithoutAdding) {
                                operationParams.putBoolean("is_added_to_cart", false);
                            }
                            sendMessage(9, operationParams);
                        } else {
                            if (isCheckAvailWithoutAdding) {
                                buyNow(false);
                            } else {
                                buyNow(true);
                            }
                        }
                        dialog.cancel();

                    }
                }).setNegativeButton(getString(R.string.btn_change), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Change only closes the dialog, leaving the selection on screen to be
                        // edited and submitted again.
                        dialog.cancel();
                    }
                });
                AlertDialog alert12 = builder.create();
                alert12.show();


            }
        }
    }

    /**
     * Builds a cart item from the current selection and dispatches it with code 31 and the buy-now
     * tag. isAdded is passed on as is_added_to_cart. A null selectedVariant or customAttributes
     * throws, and the error goes to the report in the catch.
     */
    private void buyNow(boolean isAdded) {
        try {
            loadingLayout.setVisibility(View.VISIBLE);
            // The overlay becomes visible but transparent, so the page stays in view while the
            // request runs.
            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
            ShoppingCartItem cartItem = new ShoppingCartItem();
            cartItem.setProduct(product);
            cartItem.setQuantity(quantity);
            cartItem.setVariantIndex(variantIndex);
            cartItem.setVariant_id(selectedVariant.getVariants_Id());
            cartItem.setAvailableForSale(true);
            cartItem.setSelling_plan_id(sellingPlanId);
            cartItem.setSelling_plan_name(sellingPlanName);
            cartItem.setSubscriptionOnly(subscriptionOnly);
            // An empty map is not copied, so the item keeps whatever attributes it had by default.
            if (customAttributes.size() > 0)
                cartItem.setCustomAttributes(customAttributes);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.tag_buy_now));
            bundle.putParcelable(getString(R.string.tag_buy_now_model), cartItem);
            bundle.putBoolean("send_order_details", true);
            bundle.putBoolean("is_added_to_cart", isAdded);
            sendMessage(31, bundle);
        } catch (Exception e) {
            // Reported in the background with the class's simple name; the user is not told about
            // it.
            new ErrorReportTask(this, e, ErrorConstants.ERROR_CATEGORY, ErrorConstants.ERROR_SUBCATEGORY, getClass().getSimpleName()).execute();
        }
    }

    /**
     * The validation gate runs first. A findVariantIndex result of -1 continues to the add, and
     * any other value is read as the index of an option still to pick and shown in a toast.
     */
    private void addToCart() {
        try {
            if (checkValidationErrors()) {
                int variantIndex = findVariantIndex();
                if (variantIndex == -1) {
                    String selectedVariantString = "";
                    // Both the JSON and its product key are checked before reading
                    // selected_variant, so a missing object leaves the string empty and leads to
                    // addProductToCart.
                    if (this.productJson != null && !this.productJson.isNull("product")) {
                        JSONObject productObject = productJson.getJSONObject("product");
                        if (!productObject.isNull("selected_variant"))
                            selectedVariantString = productObject.getString("selected_variant");
                    }

                    if(!TextUtils.isEmpty(selectedVariantString)){

                        // product data...
                        JSONObject productObject = productJson.getJSONObject("product");
                        ImageUrlResolver imageUrlResolver = new ImageUrlResolver(context);
                        Utility utility = Utility.getInstance(context);
                        // A new ProductModel is parsed from the JSON and hides the product field.
                        // If the id lookup gives null, getPosition throws and the catch reports
                        // it.
                        ProductModel product = imageUrlResolver.parseProduct(productObject, "", false);
                        Variant variant = utility.getVariantByVariantId(selectedVariantString, product.getVariantList());
                        ShoppingCartItem cartItem = new ShoppingCartItem();
                        cartItem.setProduct(product);
                        cartItem.setQuantity(quantity);
                        // The index is the matched variant's position, not the variantIndex field.
                        cartItem.setVariantIndex(variant.getPosition());
                        cartItem.setVariant_id(selectedVariantString);
                        cartItem.setAvailableForSale(true);
                        // Only the plan id and the subscription flag are copied on this path; the
                        // plan name is not set.
                        cartItem.setSelling_plan_id(sellingPlanId);
                        cartItem.setSubscriptionOnly(subscriptionOnly);
                        if (customAttributes.size() > 0)
                            cartItem.setCustomAttributes(customAttributes);
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));

                        // Same rule as in trackProductView: an empty sourcePage becomes the PDP
                        // tag.
                        if (TextUtils.isEmpty(sourcePage))
                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                        else
                            bundle.putString("SOURCE PAGE", sourcePage);

                        if (!TextUtils.isEmpty(source))
                            bundle.putString("SOURCE", source);


                        bundle.putParcelable(getString(R.string.cart_item), cartItem);
                        bundle.putBoolean("is_added_to_cart", false);
                        // Dispatched with code 9, with is_added_to_cart fixed at false.
                        sendMessage(9, bundle);


                    }else{
                        // Reached when the JSON names no variant; quantity is passed directly and
                        // the two flags are fixed.
                        addToCart2(quantity, false, true);
                    }

                } else {
                    String optionName = "Product";
                    // Falls back to "Product" when the index is past the list. Example: options
                    // [Size, Color] with index 1 show the please_select text followed by "Color";
                    // index 5 shows it followed by "Product".
                    if (productOptions.size() > variantIndex) {
                        optionName = productOptions.get(variantIndex).getName();
                    }
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.please_select) + optionName, Toast.LENGTH_SHORT);
                    // Shown at the top, one action-bar height plus 20 pixels down from the top
                    // edge.
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                            getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) + 20);
                    toast.show();
                }
            }
            // Logged on every call, including when validation stopped the add.
            AnalyticsLogger.log("PDPg-AddToCartClickListener-onClick-variant-id-" + selectedVariantId);
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_CATEGORY, ErrorConstants.ERROR_SUBCATEGORY, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds a title of "option : value" lines for the chosen variant and decides whether to ask
     * first; both outcomes end in handleActions. A null or empty variant list makes this do
     * nothing. The parameter hides the quantity field.
     */
    private void confirmAddToCart(int quantity) {
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            Variant variant = variantFinder.getVariant(product, selectedVariantId);
            String variantTitle = "", variantTitleTranslated = "";
            if (variant != null) {
                ArrayList<ProductOptions> productOptions = product.getOptionList();
                ArrayList<ProductOptions> variantOption = variant.getOptionList();
                // Product options are read at the same positions as the variant's options.
                // Example: [Size, Color] with values [M, Red] give "\nSize : M\nColor : Red".
                // Html.fromHtml decodes entities in the values.
                for (int index = 0; index < variantOption.size(); index++) {
                    String value = "" + Html.fromHtml(variantOption.get(index).getName());
                    variantTitle += "\n" + productOptions.get(index).getName() + " : " + value;
                    // A translated title is built only when multi-language is on, a language
                    // namespace is set and the option has a translated name; otherwise it stays
                    // empty and the plain title is used later.
                    if (AppConfigHolder.languageConfig.enabled) {
                        if (AppConfigHolder.appConfig.getSelectedLanguage() != null
                                && !TextUtils.isEmpty(AppConfigHolder.appConfig.getSelectedLanguage().getLanguage_namespace())
                                && !TextUtils.isEmpty(productOptions.get(index).getTranslated_name())) {
                            value = "" + Html.fromHtml(variantOption.get(index).getTranslated_name());
                            variantTitleTranslated += "\n" + productOptions.get(index).getTranslated_name() + " : " + value;
                        }
                    }
                }
            } else {
                // With no matching variant the default title is used, and that turns the
                // confirmation off in the check below.
                variantTitle = this.getString(R.string.default_title_value);
            }

            boolean showConfirmation = false;

            // checking confirmation pop is required...
            if (!variantTitle.contains(getResources().getString(R.string.default_title_value))) {
                showConfirmation = true;
                // A missing "hide" key, a value not listed below, or an exception while reading it
                // all leave the dialog on.
                if (this.confirmationPopup != null && !this.confirmationPopup.isNull("hide")) {
                    try {
                        String value = this.confirmationPopup.getString("hide");
                        switch (value) {
                            case "never":
                                // if hide = never, the confirmation popup is shown.
                                break;
                            case "single_variant":
                                // if 'single_variant', the confirmation popup is shown only when there are >1 variants.
                                ArrayList<Variant> variants = getAvailableVariants();
                                // Counts only the variants getAvailableVariants returns, so
                                // variants hidden by the quantity-check filter do not count
                                // towards "more than one".
                                if (variants == null || variants.size() <= 1) {
                                    showConfirmation = false;
                                }
                                break;
                            case "always":
                                // if always, the confirmation popup is never shown.
                                showConfirmation = false;
                                break;
                        }
                    } catch (Exception e) {

                    }
                }
            }

            if (showConfirmation) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                // Not cancelable, so the user must press Confirm or Change to close it.
                alert.setCancelable(false);
                if (TextUtils.isEmpty(variantTitleTranslated))
                    variantTitleTranslated = variantTitle;

                String message = getResources().getString(R.string.add_to_cart_alert_msg) + " " + variantTitleTranslated;
                message.replace("Default Title", product.getTitle());

                if (hasQuantityInput) {
                    // Uses the method's quantity parameter, not the field.
                    message += "\n" + String.format(this.getString(R.string.msg_quantity), String.valueOf(quantity));
                }
                // Adds a subscription line with the plan name whenever a selling plan id is set.
                if (!TextUtils.isEmpty(sellingPlanId)) {
                    if (!TextUtils.isEmpty(message))
                        message += "\n";

                    message += this.getString(R.string.txt_subscription) + " : " + sellingPlanName;
                }
                // Confirm runs handleActions and then closes the dialog; Change only closes it and
                // leaves the selection as it was.
                alert.setMessage(message).setPositiveButton(this.getString(R.string.confirm_first_cap), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        handleActions();
                        dialog.cancel();
                    }
                }).setNegativeButton(this.getString(R.string.btn_change), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            } else {
                handleActions();
            }
        }
    }

    /**
     * When showQuantityCheckVariants is false, keeps the variants whose isQuantityCheck() is
     * false. Example: three variants with one flagged give two. Otherwise, or if filtering throws,
     * returns the product's own list, which may be null.
     */
    private ArrayList<Variant> getAvailableVariants() {
        if (!showQuantityCheckVariants) {
            try {
                ArrayList<Variant> fitleredVariantList = new ArrayList<>();
                ArrayList<Variant> variantList = product.getVariantList();
                if (variantList != null && variantList.size() > 0) {
                    for (int index = 0; index < variantList.size(); index++) {
                        Variant v = variantList.get(index);
                        if (!v.isQuantityCheck())
                            fitleredVariantList.add(v);
                    }
                }
                return fitleredVariantList;
            } catch (Exception e) {

            }
        }
        return product.getVariantList();
    }

    /**
     * Joins every error message with "<br/>", shows them, and returns false so the add stops.
     * Example: "A" and "B" become "A<br/>B". The order follows HashMap iteration. If every message
     * is empty it returns true.
     */
    private boolean checkValidationErrors() {
        if (this.validationErrors.size() > 0) {
            Iterator<String> iterator = validationErrors.keySet().iterator();
            ArrayList<String> errors = new ArrayList<>();
            String message = "";
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(message))
                    message += "<br/>";
                message += validationErrors.get(key);
            }
            if (!TextUtils.isEmpty(message)) {
                this.showAlertDialog(message, false, null);
                return false;
            }
        }
        return true;
    }

    /**
     * Sends a product-view event with the first variant's price, then optional integration events
     * with code 59. An empty variant list throws at get(0) and is reported. The URL uses the
     * product field's id, while the other values come from the parameter.
     */
    private void trackProductView(ProductModel product) {
        try {
            Variant variant = product.getVariantList().get(0);

            JSONObject analyticsObjectString = new JSONObject();
            analyticsObjectString.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_pdp));
            analyticsObjectString.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_view));

            HashMap<String, Object> analyticsMap = new HashMap<>();
            analyticsMap.put(getString(R.string.tag_analytics_macro_product_id), product.getProduct_id());
            analyticsMap.put(getString(R.string.tag_analytics_macro_product_title), product.getTitle());
            analyticsMap.put(getString(R.string.tag_analytics_macro_product_price), String.valueOf(variant.getPrice()));

            // Deep-link host, then product sub-path, then product id, joined with no separator
            // added.
            String productUrl = this.context.getString(R.string.deep_link_host) + this.context.getString(R.string.deep_link_product_suburl) + this.product.getProduct_id();
            analyticsMap.put(getString(R.string.tag_analytics_macro_product_url), productUrl);

            String imageUrl = "";
            // An empty string is sent when there is no image info or no src.
            if (product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc())) {
                imageUrl = product.getImageInfo().getSrc();
            }
            analyticsMap.put(getString(R.string.tag_analytics_macro_product_image_url), imageUrl);

            // tracking product view...
            AnalyticsTracker.trackEvent(analyticsMap, analyticsObjectString);
            FacebookSdk.isInitialized();


            // The first integration event carries the product id, the ItemView log name and the
            // same source-page fallback as addToCart.
            if (AppConfigHolder.LimespotConfig.enabled) {
                Bundle eventsBundle = new Bundle();
                eventsBundle.putString("TAG", "LIMESPOT");
                eventsBundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                eventsBundle.putString("ID", product.getProduct_id());

                if (TextUtils.isEmpty(sourcePage))
                    eventsBundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                else
                    eventsBundle.putString("SOURCE PAGE", sourcePage);

                if (!TextUtils.isEmpty(source))
                    eventsBundle.putString("SOURCE", source);

                eventsBundle.putString("ACTIVTY_LOG", "ItemView");
                sendMessage(59, eventsBundle);
            }

            // The second integration event carries the whole product as a parcel, with the source
            // fixed to the PDP tag.
            if (AppConfigHolder.KlaviyoConfig.enabled) {
                Bundle eventsBundle = new Bundle();
                eventsBundle.putString("TAG", "klaviyo");
                eventsBundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                eventsBundle.putParcelable("OBJECT", this.product);
                eventsBundle.putString("SOURCE", getString(R.string.tag_analytics_pdp));
                eventsBundle.putString("ACTIVTY_LOG", "Viewed Product");
                sendMessage(59, eventsBundle);
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_CATEGORY, ErrorConstants.ERROR_SUBCATEGORY, getClass().getSimpleName()).execute();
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
                        loadLimeSpotIntegration(integration);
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
                                    if (networkUtil.isConnected()) {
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
                                    if (networkUtil.isConnected()) {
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
                            loadReviews(integration.getId());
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
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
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
                                                    productLoader.loadMetafields(getApplicationContext(), products, compositeDisposable, true, false, metafieldIdentifiers, new OnTaskCompleteListener() {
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
                        new RelatedProducts(getApplicationContext(), new Bundle() ,"", product.getProduct_id(), integration.getExtra_details(), integration.getValue()).fetchRelatedProducts().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {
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
                                        productLoader.loadMetafields(getApplicationContext(), products, compositeDisposable, true, false, metafieldIdentifiers, new OnTaskCompleteListener() {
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
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {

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
                            url = AnalyticsTracker.applyLanguageMacro(url, languageMacro);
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
                                params = productLoader.getDefaultRequirements(getApplicationContext(), defaultAddress);
                            } else {
                                params = productLoader.getDefaultRequirements(getApplicationContext(), (AddressModel) null);
                            }
                            JSONObject request = new JSONObject();
                            JSONObject pdpJson = ProductJsonBuilder.getInstance(getApplicationContext()).toJson(this.product);
                            if(this.selectedVariant != null){
                                pdpJson.put("selected_variant_id", this.selectedVariant.getVariants_Id());
                            }
                            JSONObject headerParams = new JSONObject();
                            long appVersion = 10;
                            try {
                                headerParams.put("Version-No", String.valueOf(appVersion));
                                params.put("x-plobal-shop-url", AppConfigHolder.appConfig.getMyshopify_domain());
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
                            new HtmlPostRequest(finalUrl, request, headerParams).getObservable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                                    .subscribe(new io.reactivex.observers.DisposableObserver() {
                                        @Override
                                        public void onNext(Object o) {
                                            String response = (String) o;
                                            if (!TextUtils.isEmpty(response)) {
                                                ArrayList<ObserverModel> models = integration.getObserverModelArrayList();
                                                if(models != null && models.size() > 0){
                                                    if(!integrations.contains(integration)){
                                                        integrations.add(integration);
                                                    }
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
                                new LinkFetcher(webView, finalUrl).fetch().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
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
                            view = productLoader.createMetaFieldView(ProductDetailsActivity.this, detailsObj, product.getMetaFieldModelArrayList());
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
                                integration.setObserverModelArrayList(observerModelArrayList);
                            }
                        }
                        if(observerModelArrayList != null && observerModelArrayList.size() > 0){
                            if(!integrations.contains(integration)){
                                integrations.add(integration);
                            }
                        }
                        evaluateIntegrationActions("onload", integration, null);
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
            privaza.android.baselib.utils.DebugLogger.log("","Permission: "+permissions[0]+ "was "+grantResults[0]);

            if(requestCode == PERMISSION_CAPTURE_IMAGE){
                saveBooleanPreference(getString(quadetra.android.app.R.string.has_camera_permission),true);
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
            saveBooleanPreference(getString(quadetra.android.app.R.string.has_camera_permission),false);
            //dismiss the dialog
            fileChooserDialog.dismiss();
            showAlertDialog(getString(quadetra.android.app.R.string.no_file_browser_permission),false, null);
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
                    } else if (!TextUtils.isEmpty(display_nameid) && !AnalyticsTracker.isValidEmail(emailid)) {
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
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Observer(){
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
                                loadReviews(type);
                                showAlertDialog(getString(quadetra.android.app.R.string.review_success_message),false, null);
                                dp.setVisibility(View.GONE);
                                dialog.dismiss();

                                LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
                                properties.put("Type", type);
                                properties.put("Product Id", product.getProduct_id());
                                properties.put("Product Title", product.getTitle());
                                properties.put("Rating", reviewWriteModel.getReview_score());
                                AnalyticsTracker.trackEvent("Review Added", properties);

                                Bundle bundle = new Bundle();
                                bundle.putString("type", type);
                                bundle.putString("item_id", product.getProduct_id());
                                bundle.putString("item_name", product.getTitle());
                                bundle.putInt("rating", reviewWriteModel.getReview_score());
                                AnalyticsTracker.trackEvent("review_added",bundle);

                                Map<String, Object> eventValues = new HashMap<String, Object>();
                                eventValues.put("af_content_type",type);
                                eventValues.put("af_content_id",product.getProduct_id());
                                eventValues.put("title",product.getTitle());
                                eventValues.put("rating",reviewWriteModel.getReview_score());
                                AnalyticsTracker.trackEvent("review_added",eventValues);
                            }
                        }
                    });
                } else {
                    showMessage(errorMessage);
                }
            }
        });
        dialog.show();
    }

    private void loadRelatedProducts(final ArrayList<ProductModel> models, final quadetra.android.app.adapters.ProductAdapter adapter){
        productLoader.fetchProducts(ProductDetailsActivity.this, models, "", compositeDisposable,true , true,new privaza.android.baselib.listeners.OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object result) {
                if (adapter != null) adapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskFailed(Object result) {
            }
        });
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
                            loadHtml = sharedPreferences.getString("pdp_webviews" + integration_id + version, "");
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

    /**
     * Requests reviews for the current product with the given source, fills the rating, the count
     * and the list, and shows a see-more row when more reviews exist than the 3 requested.
     */
    private void loadReviews(String source) {
        // A fresh list for each call, so reviews from an earlier call are never mixed in.
        List reviews = new ArrayList<>();
        new ReviewsRequest(product.getProduct_id(), 1, 3, context, source).getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<DataPassingModel>() {
                    @Override
                    public void onNext(DataPassingModel model) {
                        try {
                            // The review layout is revealed and the progress bar hidden on any
                            // reply, even one with no reviews.
                            reviewInnerLayout.setVisibility(View.VISIBLE);
                            reviewProgressBar.setVisibility(View.GONE);
                            // With an empty list the rating bar, the count text and the list keep
                            // their previous state.
                            if (model.getReviewlistModels().size() > 0) {
                                ratingBar.setVisibility(View.VISIBLE);
                                reviews.addAll(model.getReviewlistModels());
                                // The average goes through its string form into a float, e.g. 4.5
                                // becomes "4.5" and then 4.5f.
                                ratingBar.setRating(Float.parseFloat(String.valueOf(model.getAvgreview())));
                                // Only a total of exactly 1 is singular: 1 gives "1 review", 5
                                // gives "5 reviews".
                                if (model.getTotalreview() == 1) {
                                    reviewCountText.setText(model.getTotalreview() + " review");
                                } else {
                                    reviewCountText.setText(model.getTotalreview() + " reviews");
                                }
                                reviewRecyclerView.setHasFixedSize(true);
                                reviewRecyclerView.setLayoutManager(new PALinearLayoutManager(getApplicationContext()));
                                ReviewAdapter reviewAdapter = new ReviewAdapter(new View(ProductDetailsActivity.this),
                                        getApplication(), reviews, 0, transparentBackground);
                                reviewRecyclerView.setAdapter(reviewAdapter);
                                // With a total of 7 and 3 shown, the see-more row appears; with a
                                // total of 3 it stays hidden.
                                if (model.getTotalreview() > 3) {
                                    reviewSeeMoreLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request hides the whole review section, its divider included.
                        reviewInnerLayout.setVisibility(View.GONE);
                        reviewProgressBar.setVisibility(View.GONE);
                        reviewDividerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    /**
     * Does nothing unless LimeSpot is enabled; it sends at once when a cached session token exists
     * and has not expired, and otherwise queues the model behind a token request.
     */
    private void loadLimeSpotIntegration(IntegrationsModel model) {
        if (AppConfigHolder.LimespotConfig.enabled) {
            long currentTimeMillis = System.currentTimeMillis();
            // A missing preference reads as 0, which is never later than the current time, so the
            // token path is taken.
            long expireDate = sharedPreferences.getLong("LIMESPOTEXPIRE_DATE", 0L);
            boolean needsToken;
            // With an expiry of 1000 and a current time of 999 the request goes out now; at 1000
            // it waits for a new token.
            if (!TextUtils.isEmpty(AppConfigHolder.LimespotConfig.sessionToken) && currentTimeMillis < expireDate) {
                needsToken = false;
                requestLimeSpotIntegration(model);
            } else {
                needsToken = true;
            }
            if (needsToken) {
                // Queue the request until a fresh token arrives; only one token call runs at a time
                pendingIntegrations.add(model);
                // The flag is static, so a token call started by any caller makes this model wait
                // in the queue instead of starting a second call.
                if (!AppConfigHolder.LimespotConfig.fetching) {
                    AppConfigHolder.LimespotConfig.fetching = true;
                    new LimespotFetcher(context).fetch()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
                                @Override
                                public void onNext(Bundle bundle) {
                                    // The flag is reset before the queue is replayed, so a later
                                    // call can start a new token request.
                                    AppConfigHolder.LimespotConfig.fetching = false;
                                    // Each queued model is sent with the same product id, in the
                                    // order it was queued.
                                    for (int i = 0; i < pendingIntegrations.size(); i++) {
                                        IntegrationsModel pending = pendingIntegrations.get(i);
                                        requestLimeSpotIntegration(pending);
                                    }
                                    pendingIntegrations.clear();
                                    // Other listeners learn through this local broadcast that a
                                    // token call has finished.
                                    Intent intent = new Intent("limespot_apicall_broadcast");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The queue is not cleared here; queued models stay until a
                                    // later successful token call replays them.
                                    AppConfigHolder.LimespotConfig.fetching = false;
                                }

                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                }
                            });
                }
            }
        }
    }

    /**
     * Packs the LIMESPOT tag, the model's type, the product id, the PDP source screen and the
     * model itself, and sends them to the service under code 59; product must be non-null.
     */
    private void requestLimeSpotIntegration(IntegrationsModel model) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "LIMESPOT");
        bundle.putString(getString(R.string.type), model.getType());
        bundle.putString("ID", product.getProduct_id());
        bundle.putString(context.getString(R.string.tag_analytics_macro_source_screen),
                context.getString(R.string.tag_analytics_pdp));
        bundle.putSerializable(context.getResources().getString(R.string.integrations), model);
        sendMessage(59, bundle);
    }

    @Override
    public void onDestroy() {
        // All cleanup runs in one try block, so a failure in any step skips the steps after it but
        // still reaches super.onDestroy.
        try {
            AnalyticsLogger.log("PDPg-onDestroy");
            compositeDisposable.clear();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(integrationsReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
            // Removes the Source entry from the static extraData map, which is shared beyond this
            // activity, when the screen ends.
            if (AppConfigHolder.analyticsAttributes.containsKey("Source")) {
                AppConfigHolder.analyticsAttributes.remove("Source");
            }
            if (hasVideoPlayer) {
                ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                if (imageInfoList != null && imageInfoList.size() > 0) {
                    // Only the page at currentImagePosition has its player released; with pages 0
                    // to 2 and position 1, only page 1.
                    ImageInfo info = imageInfoList.get(currentImagePosition);
                    // Video and vimeo items are treated the same: both hold a CustomVideoPlayer
                    // under the same id.
                    if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("video")) {
                        ((CustomVideoPlayer) findPageView(currentImagePosition)
                                .findViewById(R.id.customVideoPlayer)).release();
                    } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("vimeo")) {
                        ((CustomVideoPlayer) findPageView(currentImagePosition)
                                .findViewById(R.id.customVideoPlayer)).release();
                    }
                }
            }
            isActive = false;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Runs only for a non-default language with multi-language enabled and a selected language
     * namespace, and applies each part of the reply as it arrives.
     */
    private void loadTranslatedContent() {
        if (!AppHelper.isDefaultLanguage() && AppConfigHolder.languageConfig.enabled
                && AppConfigHolder.appConfig.getSelectedLanguage() != null
                && !TextUtils.isEmpty(AppConfigHolder.appConfig.getSelectedLanguage().getLanguage_namespace())) {
            // Set before the request, so the title logic below prefers the translated title once
            // one exists.
            product.language_api_called = true;
            Bundle bundle = new Bundle();
            bundle.putString("ID", product.getProduct_id());
            bundle.putString("TYPE", "MEAT_TYPE_ALL");
            bundle.putParcelable("OBJECT", product);
            // The reply can hold any mix of Description, OBJECT and Title keys, and each one is
            // handled on its own.
            new TranslationRequest(this, bundle).getObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bundle>() {
                        @Override
                        public void onNext(Bundle bundle) {
                            if (bundle.containsKey("Description")) {
                                product.product_selected_lang_description = bundle.getString("Description");
                                bindDescription();
                            }
                            // An OBJECT key triggers a full redraw of product views, options and
                            // variant views, in that order.
                            if (bundle.containsKey("OBJECT")) {
                                populateData();
                                renderOptions();
                                refreshVariant(false);
                            }
                            if (bundle.containsKey("Title")) {
                                product.product_selected_lang_title = bundle.getString("Title");
                                bindTitle();
                                String title = product.getTitle();
                                // Falls back to the untranslated title when the translated one is
                                // empty, e.g. a translated "" leaves the original title.
                                if (AppConfigHolder.languageConfig.enabled && product.language_api_called
                                        && !TextUtils.isEmpty(product.product_selected_lang_title)) {
                                    title = product.product_selected_lang_title;
                                }
                                if (!TextUtils.isEmpty(title)) {
                                    // Html.fromHtml turns any markup in the title into styled text
                                    // for the toolbar.
                                    setToolbarTitle(Html.fromHtml(title));
                                } else {
                                    setTitle("");
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                        }
                    });
        }
    }

    /**
     * Shows the option values for index key in a plain Dialog through a SpinnerAdapter; what
     * happens on a pick is left to that adapter.
     */
    private void showOptionsDialog(ArrayList<String> options, String optionName, int key) {
        try {
            optionsDialog = new Dialog(this);
            optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionsDialog.setContentView(R.layout.form_item_recyclerview_view);

            final RecyclerView options_listview = (RecyclerView) optionsDialog.findViewById(R.id.option_listview);
            final TextView screen_title = (TextView) optionsDialog.findViewById(R.id.title_textView);

            if (!TextUtils.isEmpty(optionName))
                screen_title.setText(optionName);
            options_listview.setHasFixedSize(true);
            SpinnerAdapter _spinnerAdapter = new SpinnerAdapter(getApplicationContext(), options, key);
            options_listview.setLayoutManager(new LinearLayoutManager(this));
            options_listview.setAdapter(_spinnerAdapter);
            optionsDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Shows the option values for index key in a bottom sheet; a pick updates the shared selection
     * state and closes the sheet.
     */
    private void showOptionsBottomSheet(ArrayList<String> options, String optionName, int key) {
        try {
            BottomSheetDialog dialog = new BottomSheetDialog(this);
            dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
            View modalbottomsheet = getLayoutInflater().inflate(R.layout.item_recyclerview_view, null);
            final RecyclerView options_listview = (RecyclerView) modalbottomsheet.findViewById(R.id.option_listview);
            final TextView screen_title = (TextView) modalbottomsheet.findViewById(R.id.title_textView);
            final ImageView close_option_popup = (ImageView) modalbottomsheet.findViewById(R.id.iv_close_option_list);
            close_option_popup.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(optionName))
                screen_title.setText(optionName);
            options_listview.setHasFixedSize(true);
            dialog.setContentView(modalbottomsheet);
            // The adapter receives the current value for key so it can mark it; key must be a
            // valid index into selectedOptions.
            OptionsAdapter _spinnerAdapter = new OptionsAdapter(options, false, selectedOptions[key], key,
                    new RecyclerViewClickListener() {
                        @Override
                        public void onClicked(View view, int position) {
                            // With 3 options and key 1, entries 1 and 2 are blanked, then entry 1
                            // receives the picked value, so option 2 must be chosen again.
                            for (int i = key; i < selectedOptions.length; i++) {
                                selectedOptions[i] = "";
                            }
                            // Runs only when the product has at least one variant, and refreshes
                            // the like icon for the new variant id.
                            if (product != null && product.getVariantList().size() > 0) {
                                selectedVariant = product.getVariantList().get(key);
                                selectedVariantId = selectedVariant.getVariants_Id();
                                updateLikeIcon();
                            }

                            // This is set after the clearing loop, so the new value is not blanked
                            // by it.
                            selectedOptions[key] = options.get(position);
                            // Options are redrawn from the updated array before the variant is
                            // refreshed.
                            renderOptions();
                            refreshVariant(true);
                            if (dialog.isShowing())
                                dialog.dismiss();

                        }
                    });
            options_listview.setLayoutManager(new LinearLayoutManager(this));
            options_listview.setAdapter(_spinnerAdapter);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                    // The sheet container is found by the Material library's design_bottom_sheet
                    // id, so its behavior can be reached once the dialog is shown.
                    View bottomSheetInternal = d.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior.from(bottomSheetInternal).setState(3);
                }
            });

            // The close icon dismisses the sheet only while it is showing.
            close_option_popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {

                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Shows an alert with only a message, passing null for the other two arguments.
     */
    private void showAlert(String message) {
        showAlertDialog(message, null, null);
    }

    // Replaces the placeholders of every matching observer action with live data and runs it in the integration's web view.
    private void evaluateIntegrationActions(String hook, final Object inputObject, final OnTaskCompleteListener listener) {

        // Stays false when no observer matched the hook. The listener is then completed at the
        // end, so a caller waiting on it still gets an answer.
        boolean isFound = false;

        if (integrations.size() > 0)
            for (int i = 0; i < integrations.size(); i++) {
                final IntegrationsModel v = integrations.get(i);
                ArrayList<ObserverModel> observers = v.getObserverModelArrayList();
                for (int j = 0; j < observers.size(); j++) {
                    ObserverModel observer = observers.get(j);
                    // Uses hook.equals, so hook must not be null. Every observer of every
                    // integration is checked, so one hook can run several scripts.
                    if (hook.equals(observer.on)) {
                        // Only integrations whose details object is a View can host a script.
                        // Matched observers of other integrations run nothing and leave
                        // isFound as it was.
                        if (v.getDetailsObject() != null && v.getDetailsObject() instanceof View) {
                            View webViewObject = (View) v.getDetailsObject();
                            WebView webView = webViewObject.findViewById(R.id.webview_1_webview);
                            // A view without the web view ends the whole method at once. No later
                            // integration is run and the fallback listener call is not made.
                            if (webView == null) return;

                            String evaluateJS = observer.action;

                            // The placeholder branches are tried in a fixed order: variant_id,
                            // quantity, cart_data, all_data, action_type. Only the first one found
                            // is filled. With no selected variant, a "variant_id" script falls
                            // through to the later checks. For example,
                            // "javascript:select(variant_id)" with variant id 42 runs as
                            // "select(42)".
                            if (evaluateJS.contains("variant_id") && selectedVariant != null) {
                                evaluateJS = evaluateJS.replace("variant_id", selectedVariant.getVariants_Id());
                                // evaluateJavascript takes bare script, so the URL-style prefix is
                                // dropped. replace removes every occurrence, not only a leading
                                // one.
                                evaluateJS = evaluateJS.replace("javascript:", "");
                                webView.evaluateJavascript(evaluateJS,
                                        new ValueCallback<String>() {

                                            @Override
                                            public void onReceiveValue(String s) {
                                                // The script's return value is passed to an empty
                                                // handler and discarded.
                                                handleResult(s);
                                            }

                                            public void handleResult(String s) {
                                            }
                                        });
                            } else if (evaluateJS.contains("quantity")) {
                                // This is a plain text replace, so every "quantity" substring
                                // changes, including ones inside longer words. With quantity 3,
                                // "setQty(quantity)" becomes "setQty(3)".
                                evaluateJS = evaluateJS.replace("quantity", String.valueOf(quantity));
                                evaluateJS = evaluateJS.replace("javascript:", "");
                                webView.evaluateJavascript(evaluateJS,
                                        new ValueCallback<String>() {

                                            @Override
                                            public void onReceiveValue(String s) {
                                                handleResult(s);
                                            }

                                            public void handleResult(String s) {
                                            }
                                        });

                            } else if (evaluateJS.contains("cart_data")) {
                                try {
                                    // With a null or empty cart no "cart" key is added, and the
                                    // placeholder becomes "{}".
                                    JSONObject jsonData = new JSONObject();
                                    ArrayList<ShoppingCartItem> cartItems = getCartItems();
                                    if (cartItems != null && cartItems.size() > 0) {
                                        jsonData.put("cart", productLoader.getCartJson(getApplicationContext(), cartItems, null, null));
                                    }
                                    // Any failure while building the cart JSON is swallowed and
                                    // the script is not run.
                                    evaluateJS = evaluateJS.replace("cart_data", jsonData.toString());

                                    evaluateJS = evaluateJS.replace("javascript:", "");
                                    webView.evaluateJavascript(evaluateJS,
                                            new ValueCallback<String>() {

                                                @Override
                                                public void onReceiveValue(String s) {
                                                    handleResult(s);
                                                }

                                                public void handleResult(String s) {
                                                }
                                            });
                                } catch (Exception e) {
                                }
                            } else if (evaluateJS.contains("all_data")) {
                                try {
                                    JSONObject data = new JSONObject();
                                    // Starts from the app's base JSON with no address; the fields
                                    // below are added to it.
                                    JSONObject json_data = productLoader.getDefaultRequirements(getApplicationContext(), (AddressModel) null);

                                    // The product JSON gets "selected_variant_id" only once a
                                    // variant is selected.
                                    JSONObject productObject = ProductJsonBuilder.getInstance(getApplicationContext()).toJson(product);
                                    if (selectedVariant != null) productObject.put("selected_variant_id", selectedVariant.getVariants_Id());

                                    // The version field is always the string "10".
                                    json_data.put("Version-No", String.valueOf(10L));
                                    json_data.put("screen", "pdp");
                                    json_data.put("event", "onload");
                                    json_data.put("pdp", productObject);

                                    ArrayList<ShoppingCartItem> cartItems = getCartItems();
                                    if (cartItems != null && cartItems.size() > 0) {
                                        json_data.put("cart", productLoader.getCartJson(getApplicationContext(), cartItems, null, null));
                                    }
                                    // "element_id" is added only when the integration has a
                                    // non-empty id, so the script can tell which element it
                                    // serves.
                                    if (!TextUtils.isEmpty(v.getIntegration_id())) {
                                        json_data.put("element_id", v.getIntegration_id());
                                    }
                                    // The placeholder is filled with a wrapper object,
                                    // {"json_data": {...base fields, screen, event, pdp, cart?,
                                    // element_id?}}.
                                    data.put("json_data", json_data);

                                    evaluateJS = evaluateJS.replace("all_data", data.toString());

                                    evaluateJS = evaluateJS.replace("javascript:", "");
                                    webView.evaluateJavascript(evaluateJS,
                                            new ValueCallback<String>() {

                                                @Override
                                                public void onReceiveValue(String s) {
                                                    handleResult(s);
                                                }

                                                public void handleResult(String s) {
                                                    if (!TextUtils.isEmpty(s)) {
                                                        s.length();
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                }

                            } else if (evaluateJS.contains("action_type")) {
                                // This branch needs input. Without it, isFound is set back to
                                // false, which also drops a match recorded for an earlier
                                // observer, and the loop moves on.
                                if (inputObject == null) {
                                    isFound = false;
                                    continue;
                                }

                                try {
                                    if (inputObject instanceof JSONObject) {
                                        // The JSON input object is written over the placeholder as
                                        // text.
                                        evaluateJS = evaluateJS.replace("action_type", ((JSONObject) inputObject).toString());

                                        evaluateJS = evaluateJS.replace("javascript:", "");

                                        webView.evaluateJavascript(evaluateJS,
                                                new ValueCallback<String>() {

                                                    @Override
                                                    public void onReceiveValue(String s) {
                                                        handleResult(s);
                                                    }

                                                    // The listener hears back only from this callback. A
                                                    // result such as {"proceed":false,"message":"Sold
                                                    // out"} leads to onTaskFailed("Sold out"). "proceed"
                                                    // true leads to onTaskCompleted. A missing message
                                                    // gives an empty string, and an empty or unparseable
                                                    // result counts as completion.
                                                    public void handleResult(String s) {
                                                        if (!TextUtils.isEmpty(s)) {
                                                            try {
                                                                JSONObject obj = new JSONObject(s);
                                                                boolean isProceed = false;
                                                                if (!obj.isNull("proceed")) {
                                                                    isProceed = obj.getBoolean("proceed");
                                                                }
                                                                if (isProceed) {
                                                                    if (listener != null)
                                                                        listener.onTaskCompleted(null);
                                                                } else {
                                                                    String message = "";
                                                                    if (!obj.isNull("message")) {
                                                                        message = obj.getString("message");
                                                                    }
                                                                    if (listener != null)
                                                                        listener.onTaskFailed(message);
                                                                }
                                                            } catch (Exception e) {
                                                                if (listener != null)
                                                                    listener.onTaskCompleted(null);
                                                            }
                                                        } else {
                                                            if (listener != null)
                                                                listener.onTaskCompleted(null);
                                                        }
                                                    }
                                                });
                                        // The reply comes later through the callback, so the match
                                        // is recorded and the fallback completion is skipped.
                                        isFound = true;
                                        continue;
                                    }
                                    // Input that is not a JSONObject runs nothing. It clears
                                    // isFound, so the listener is completed at the end unless a
                                    // later observer matches.
                                    isFound = false;
                                    continue;
                                } catch (Exception e) {
                                }
                            }
                        }
                        // Any matched observer that reaches this line, whichever branch ran,
                        // counts as handled when its integration has a view to run it in, and
                        // then blocks the fallback completion below.
                        if (v.getDetailsObject() instanceof View)
                            isFound = true;
                    }
                }
            }
        // Fires when nothing matched, or when the last action_type step cleared the flag.
        if (!isFound) {
            if (listener != null)
                listener.onTaskCompleted(null);
        }
    }

    /**
     * Only integrations of type "hooks" take part, and each posts at most once per hook. Several
     * matching integrations each post, and each can call the listener, so it may fire more than
     * once. The no-match path calls the listener directly, so it must not be null.
     */
    private void runHookIntegrations(String hook, final OnTaskCompleteListener listener) {
        boolean isFound = false;

        if (integrations.size() > 0)
            for (int i = 0; i < integrations.size(); i++) {
                final IntegrationsModel v = integrations.get(i);
                ArrayList<ObserverModel> observers = v.getObserverModelArrayList();
                for (int j = 0; j < observers.size(); j++) {
                    ObserverModel observer = observers.get(j);
                    // The type check sits inside the observer loop, so an integration of another
                    // type has all its observers skipped.
                    if (TextUtils.isEmpty(v.getType()) || !v.getType().equals("hooks"))
                        continue;
                    if (hook.equals(observer.on)) {
                        isFound = true;
                        postIntegration(v, hook, listener);
                        // Leaves only the observer loop, so the next integration is still checked.
                        break;
                    }
                }
            }
        if (!isFound)
            listener.onTaskCompleted(null);
    }

    /**
     * The payload is the base JSON plus screen, the integration's event and a cart built from the
     * current product, variant, quantity and attributes. If building those fields fails, they are
     * left out and the request still goes ahead.
     */
    private void postIntegration(final IntegrationsModel v, String hook, final OnTaskCompleteListener listener) {
        try {

            AppConfig loader = AppConfig.getInstance();
            JSONObject data = loader.getDefaultRequirements(getApplicationContext(), (AddressModel) null);
            try {
                data.put("screen", "pdp");
                data.put("event", v.getEvent());
                data.put("cart", loader.buildCartForProduct(getApplicationContext(), product, selectedVariant, quantity, customAttributes));
            } catch (Exception e) {
            }

            // The request is sent only when the event equals the hook, ignoring case, and the id
            // is exactly "POST". Otherwise nothing is sent and the listener is not called.
            if (!TextUtils.isEmpty(v.getEvent()) && v.getEvent().equalsIgnoreCase(hook)) {
                if (v.getId().equals("POST")) {
                    // Sends the payload to the integration's value. The observer below handles a
                    // reply in onNext and a failure in onError.
                    new IntegrationRequest(v.getValue(), data).execute()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                            .subscribe(new Observer() {
                                @Override
                                public void onNext(Object data) {
                                    // The reply is cast to JSONObject before its actions are read.
                                    handleActions((JSONObject) data);
                                }

                                public void handleActions(JSONObject response) {

                                    try {
                                        // Only the first action is used. A reply without an
                                        // "actions" array throws JSONException, which is only
                                        // logged, and the listener is not called.
                                        JSONArray actionArray = response.getJSONArray("actions");
                                        boolean isCheckoutSet = false;
                                        if (actionArray != null && actionArray.length() > 0) {
                                            JSONObject action = actionArray.getJSONObject(0);
                                            String call = action.getString("call");
                                            // For example,
                                            // {"actions":[{"call":"setCheckoutBehaviourWithAddress","params":{"url":"..."}}]}
                                            // with a non-empty url stores the params text under
                                            // that call name.
                                            if (call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                                JSONObject params = action.getJSONObject("params");
                                                String url = params.getString("url");
                                                if (params != null && !TextUtils.isEmpty(url)) {
                                                    checkoutHooks.put(call, params.toString());
                                                    isCheckoutSet = true;
                                                }
                                            }
                                        }
                                        // If the reply set no checkout behaviour, any stored one
                                        // is dropped. The integration is then removed, so it is
                                        // skipped on later hooks.
                                        if (!isCheckoutSet) {


                                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                                integrations.remove(v);
                                            }
                                        }
                                        // Completion is reported whether or not a behaviour was
                                        // stored.
                                        if (listener != null)
                                            listener.onTaskCompleted(null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed request undoes a stored checkout behaviour and
                                    // removes the integration, just as a reply without one would.
                                    // It then reports failure with a null message.
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                        integrations.remove(v);
                                    }

                                    if (listener != null)
                                        listener.onTaskFailed(null);
                                }

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Logs one event three ways. The first uses display-style keys under the source name, the
     * second is a Bundle under the normalized name and the third is a map under the same
     * normalized name. product, selectedVariant and context must already be set, since each is
     * dereferenced without checks.
     */
    public void trackProductEvent(String source, String elementId) {
        LinkedHashMap<String, Object> value = new LinkedHashMap<>();
        value.put("Product Id", product.getProduct_id());
        value.put("Product Title", product.getTitle());
        value.put("Quantity", quantity);
        value.put("Variant Id", selectedVariant.getVariants_Id());
        value.put("Element Id", elementId);
        value.put("Currency", AppConfigHolder.appConfig.getCurrency());
        value.put("Variant Name", selectedVariant.getTitle());
        value.put("Price", selectedVariant.getPrice());
        // The deep link is the host, then the product sub-path, then the product id, joined with
        // no separators added.
        String productUrl = context.getString(R.string.deep_link_host) + context.getString(R.string.deep_link_product_suburl) + product.getProduct_id();
        value.put("Product URL", productUrl);

        String imageUrl = "";
        // The image falls back from the variant's first image to the product image, then to an
        // empty string.
        if (selectedVariant.getImageInfoArrayList() != null && selectedVariant.getImageInfoArrayList().size() > 0)
            imageUrl = ((ImageInfo) selectedVariant.getImageInfoArrayList().get(0)).getSrc();

        if (TextUtils.isEmpty(imageUrl) && product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc()))
            imageUrl = product.getImageInfo().getSrc();
        value.put("Product Image URL", imageUrl);
        AnalyticsTracker.logEventValues(source, value);

        Bundle bundle = new Bundle();
        bundle.putString("item_id", product.getProduct_id());
        bundle.putString("item_name", product.getTitle());
        bundle.putInt("quantity", quantity);
        bundle.putString("item_variant", selectedVariant.getVariants_Id());
        bundle.putString("element_id", elementId);
        bundle.putString("currency", AppConfigHolder.appConfig.getCurrency());
        bundle.putString("variant_name", selectedVariant.getTitle());
        bundle.putFloat("price", selectedVariant.getPrice());


        // Normalizes the name, so "Add To Cart" becomes "add_to_cart".
        String firebaseEvent = source.toLowerCase().replace(" ", "_");
        AnalyticsTracker.logBundleEvent(firebaseEvent, bundle);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_quantity", quantity);
        eventValue.put("item_variant", selectedVariant.getVariants_Id());
        eventValue.put("element_id", elementId);
        eventValue.put("currency", AppConfigHolder.appConfig.getCurrency());
        eventValue.put("variant_name", selectedVariant.getTitle());
        eventValue.put("af_content_id", product.getProduct_id());
        eventValue.put("title", product.getTitle());
        eventValue.put("af_price", selectedVariant.getPrice());

        // firebaseEvent is already lower case with underscores, so this yields the same name.
        String events = firebaseEvent.toLowerCase().replace(" ", "_");
        AnalyticsTracker.logEventValues(events, eventValue);

    }

    /**
     * Hides the stock add-to-cart and buy-now views and shows one configurable bottom bar. Any
     * JSON error is swallowed and stops the remaining steps, leaving the bar partly styled.
     */
    public void applyButtonConfig() {
        try {
            if (buttonConfig != null) {
                addToCartButton3.setVisibility(View.GONE);
                bottomBuyNowLayout.setVisibility(View.GONE);
                bottomBarLayout.setVisibility(View.VISIBLE);

                // Width 0 with a weight lets the bar share its LinearLayout parent by weight. It
                // takes a smaller share (1) when option selectors are present and a larger one (2)
                // otherwise.
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                if (optionNames != null && optionNames.size()>0) lp3.weight = 1;
                else {
                    lp3.weight = 2;
                }
                bottomBarLayout.setLayoutParams(lp3);
                bottomBarLayout.bringToFront();

                // The analytics "Source" is cleared first, then set to the title unless the
                // behaviour is "add_to_cart". A missing behaviour also sets it. For example, title
                // "Pre-order" with behaviour "pre_order" gives Source "Pre-order".
                if (!buttonConfig.isNull("title")) {
                    preOrderButton.setText(buttonConfig.getString("title"));
                    if(AppConfigHolder.analyticsAttributes.containsKey("Source"))
                        AppConfigHolder.analyticsAttributes.remove("Source");
                    if (buttonConfig.has("behaviour")) {
                        if (!buttonConfig.getString("behaviour").equalsIgnoreCase("add_to_cart")) {
                            AppConfigHolder.analyticsAttributes.put("Source", buttonConfig.getString("title"));
                        }
                    }
                    else
                        AppConfigHolder.analyticsAttributes.put("Source", buttonConfig.getString("title"));
                }
                // "add_to_cart" uses the add-to-cart colours and cart icon. Any other theme value
                // gets the solid style and the bag icon.
                if (!buttonConfig.isNull("theme")) {
                    if (buttonConfig.getString("theme").equalsIgnoreCase("add_to_cart")) {
                        bottomBarLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.pdp_add_to_cart_background_color));
                        preOrderButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.pdp_add_to_cart_text_color));
                        bottomPreOrderIcon.setImageDrawable(getResources().getDrawable(R.drawable.add_to_cart_2x));
                        bottomPreOrderIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.pdp_add_to_cart_text_color));
                    } else {
                        bottomBarLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.solid_style_background_color));
                        preOrderButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_color));
                        bottomPreOrderIcon.setImageDrawable(getResources().getDrawable(R.drawable.bag_2x));
                        bottomPreOrderIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.solid_style_text_color));
                    }
                }

                // "show" false hides the icon. A missing "show" key throws and is swallowed.
                if (!buttonConfig.isNull("icon")) {
                    JSONObject iconJson = buttonConfig.getJSONObject("icon");
                    if (!iconJson.getBoolean("show"))
                        bottomPreOrderIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the position "center" changes the container's gravity; other values leave it as it was.
     * The footer icon is hidden when icon.show is false. Null views are tolerated, but JSON errors
     * are swallowed.
     */
    private void applyFooterConfig(RelativeLayout container, ImageView footerIcon) {
        try {
            if (iconConfig != null) {
                if (iconConfig.has("position")) {
                    String position = iconConfig.getString("position");
                    if (position.equals("center")) {
                        if (container != null) {
                            container.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        }
                    }
                }

                if (iconConfig.has("icon")) {
                    JSONObject iconJson = iconConfig.getJSONObject("icon");
                    if (footerIcon != null)
                        if (!iconJson.getBoolean("show"))
                            footerIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only "bottom_overlap" is handled, and any other position leaves the layout as it is. The
     * indicator container becomes full width with a bottom margin. The indicator is aligned to the
     * image layout's bottom and centred, so it overlaps the images.
     */
    public void applyIndicatorPosition(JSONObject indicatorBuilderJson) {
        try {
            if (!indicatorBuilderJson.isNull("indicator_position")) {
                String indicatorPosition = indicatorBuilderJson.getString("indicator_position");

                switch (indicatorPosition) {

                    case "bottom_overlap":

                        RelativeLayout.LayoutParams indicatorContainerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        indicatorContainerLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.activity_horizontal_margin));

                        indicatorContainer.setLayoutParams(indicatorContainerLayoutParams);

                        // If this layout is missing, getId throws and is swallowed after the
                        // container has already been changed.
                        RelativeLayout parentLayout = findViewById(R.id.layout_viewpager_inner_product_images);

                        RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        lParams2.removeRule(RelativeLayout.BELOW);
                        lParams2.bottomMargin = (int) getResources().getDimension(R.dimen.top_margin_2);
                        lParams2.addRule(RelativeLayout.ALIGN_BOTTOM, parentLayout.getId());
                        lParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        indicatorLayout.setLayoutParams(lParams2);
                        break;
                }
            }
        } catch (Exception ignored) {

        }
    }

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
            String stickers_json = sharedPreferences.getString("product_image_sticker", "");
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
                        ShareHelper.setStickerPosition(stickerContainer, position, null);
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
        authFragment.show(getSupportFragmentManager(), authFragment.getTag());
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
            cartRepository.show(getSupportFragmentManager(),cartRepository.getTag());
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
                            androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                            builder.setToolbarColor(AnalyticsTracker.getThemeColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                            builder.enableUrlBarHiding();
                            builder.build().launchUrl(this, webpage);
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
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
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
                                String design_format = sharedPreferences.getString("related_products_design_format","circle");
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
                                        // round with setCircular(true); the second does the same with the
                                        // new_no_img resource.
                                        com.bumptech.glide.Glide.with(context)
                                                .asBitmap()
                                                .load(imageInfo.getSrc())
                                                .placeholder(R.drawable.icon_product_no_image)
                                                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                                        androidx.core.graphics.drawable.RoundedBitmapDrawable roundedBitmapDrawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                                        roundedBitmapDrawable.setCircular(true);
                                                        circularImage.setImageDrawable(roundedBitmapDrawable);
                                                    }
                                                       @Override
                                                       public void onLoadCleared(Drawable drawable) {
                                                           Bitmap btmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                                           androidx.core.graphics.drawable.RoundedBitmapDrawable roundedImage = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), btmp);
                                                           roundedImage.setCircular(true);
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
        String configValue = sharedPreferences.getString("related_products", "");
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
        RelatedProductsAction productMetafieldCollectionAction = new RelatedProductsAction(SDKUtility.graphClient(), getApplicationContext(), SessionStore.getInstance(), getString(R.string.source_screen_pdp),false,limitValue);
        productMetafieldCollectionAction.fetchProducts(url, crop_type, new Callbacks.ResponseCallback() {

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
                        final String designFormat = sharedPreferences.getString("related_products_design_format", "circle");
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

	private class ProductWebViewClient extends WebViewClient {

		String host;

		ProductWebViewClient(String host) {
			this.host = host;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The method returns false for every URL, so the WebView always loads links itself
			// whatever the host is.
			if (TextUtils.equals(Uri.parse(url).getHost(), host)) {
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The page view is shown, and the progress bar hidden, only once loading finishes.
			view.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// On an error only the progress bar is hidden; the view's visibility is left as it
			// was.
			progressBar.setVisibility(View.GONE);
			super.onReceivedError(view, request, error);
		}
	}

	/**
	 * for setting up related products
	 */
	private void setupRelatedProducts() {
		// Any exception is swallowed here, which leaves the row hidden as set just below.
		try {
			failureCount = 0;
			final RelativeLayout relOptionRl = (RelativeLayout) findViewById(R.id.action_product_related_option_RelativeLayout);
			final FlowLayout flowLayout = (FlowLayout) findViewById(R.id.action_product_related_option_FlowLayout);
			// Clears the swatches of the previous product and hides the row; only a successful
			// image result in showRelatedProducts shows it again.
			flowLayout.removeAllViews();
			relOptionRl.setVisibility(View.GONE);
			if (transparentBackground) {
				relOptionRl.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
			}
			String productTags = product.getTags();
			if (!TextUtils.isEmpty(productTags)) {
				String prodTagPrefix = "";
				int limit = -1;
				String related_products = sharedPreferences.getString("related_products", "");
				boolean showRelProducts = true;
				String design_format = "";
				String bottom_configuration = "";
				JSONObject jsonRequest = null;
				JSONObject imageObject = null;
				try {
					// Reads tag_format, limit, enabled, design_format and image_config.crop_type
					// from the config. If the config cannot be parsed, the prefix stays "" and no
					// tag is picked. If limit is missing, optInt gives 0, so every tag hits the
					// limit branch.
					jsonRequest = new JSONObject(related_products);
					prodTagPrefix = jsonRequest.optString("tag_format");
					limit = jsonRequest.optInt("limit");
					showRelProducts = jsonRequest.optBoolean("enabled");
					design_format = jsonRequest.optString("design_format");
					imageObject = jsonRequest.optJSONObject("image_config");
					bottom_configuration = imageObject.optString("crop_type", "center");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final String bottomConfig = bottom_configuration;

				// Example: tags "rel-red,sale,rel-blue" with tag_format "rel-" and limit 5 give
				// the handles "red" and "blue"; the prefix test ignores case.
				String[] tagsArray = productTags.split(",");
				ArrayList<String> selectTagsNew = new ArrayList<String>();

				for (String tags : tagsArray) {
					if (limit != -1 && selectTagsNew.size() >= limit) {
						DebugLogger.log("PDPg-", "related product limit restricted " + limit);
					} else if (!prodTagPrefix.isEmpty() && showRelProducts) {
						if (tags.toLowerCase().startsWith(prodTagPrefix.toLowerCase())) {
							tags = tags.replaceFirst(prodTagPrefix, "");
							selectTagsNew.add(tags);
						}
					} else {
						DebugLogger.log("PDPg-", "showRelProducts >> " + showRelProducts + " prodTagPrefix >> " + prodTagPrefix);
					}
				}
				// A one-element array, so the asynchronous callbacks below can read and update
				// whether a swatch already matched the stored selection.
				final boolean[] isSelected = {false};
				if (selectTagsNew.size() > 0) {
					for (int i = 0; i < selectTagsNew.size(); i++) {
						final String handle = selectTagsNew.get(i);
						// Inflated without a parent, which is why layout params are set by hand
						// before the view is added.
						final View v = layoutInflater.inflate(R.layout.circular_xml, null);
						String related_products_design_format = sharedPreferences.getString("related_products_design_format", "circle");
						final ImageView circularImage = v.findViewById(R.id.circular_image);
						final RelativeLayout rlImageBorder = v.findViewById(R.id.rlImageBorder);

						FlowLayout.LayoutParams llp = new FlowLayout.LayoutParams(
								FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
						v.setLayoutParams(llp);
						v.setTag(handle);
						flowLayout.addView(v);

						// The handle stored for the current look entry is marked as selected. If
						// it is the product being shown, that product's image is copied into the
						// look entry once.
						if (!TextUtils.isEmpty(getSelectedHandle()) && getSelectedHandle().equalsIgnoreCase(handle)) {
							final TextView selectedView = v.findViewById(R.id.selected_view);
							selectedView.setVisibility(View.VISIBLE);
							isSelected[0] = true;
							try {
								if (handle.equalsIgnoreCase(product.getProductHandle()) && productList != null && !imageAssigned) {
									imageAssigned = true;
									productList.get(currentIndex).setImageInfo(this.product.getImageInfo());
									shopTheLookAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Each swatch captures its own handle; tapping the swatch of the product
						// already shown does nothing (see switchProduct).
						v.setOnClickListener(view -> switchProduct(handle, view));

						// getInstance is called, and its result thrown away, before graphClient()
						// is read.
						SDKUtility.getInstance(this);
						ProductsService service = new ProductsService(SDKUtility.graphClient(),
								getApplicationContext());
						// One request per swatch, passing the out-of-stock setting and the crop
						// type from the config (default "center").
						service.fetchImageForRelatedProduct(handle, showOutOfStock, bottomConfig)
								.subscribeOn(io.reactivex.schedulers.Schedulers.io())
								.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
								.subscribe(new Observer() {
									@Override
									public void onNext(Object o_) {
										showRelatedProducts((ArrayList<ImageInfo>) o_);
									}

									@Override
									public void onError(Throwable e) {
										// A failed fetch removes its swatch, so handles whose
										// image cannot be loaded leave no empty placeholder.
										flowLayout.removeView(v);
									}

									@Override
									public void onComplete() {
									}

									@Override
									public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
									}

									public void showRelatedProducts(ArrayList<ImageInfo> imageList) {

										// A null list removes the swatch, an empty list shows the
										// no-image drawable, and otherwise only the first image is
										// used.
										if (imageList == null) {
											flowLayout.removeView(v);
											return;
										}

										if (imageList == null || imageList.size() <= 0) {
											((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context)
													.load(Integer.valueOf(R.drawable.new_no_img))
													.circleCrop()).into(circularImage);
										} else {
											ImageInfo image = imageList.get(0);
											if (image != null && !TextUtils.isEmpty(image.getSrc())) {

												// Fallback when no stored selection matched: the
												// swatch of the product being shown is marked,
												// recorded for the current look entry, and its image
												// copied into that entry once.
												if (!isSelected[0] && handle.equalsIgnoreCase(product.productHandle)) {
													final TextView selectedView = v.findViewById(R.id.selected_view);
													selectedView.setVisibility(View.VISIBLE);
													if (!(productList == null) && (productList.size() > 0)) {
														selectedProductHandles.put(productList.get(currentIndex).getProduct_id(), handle);
														try {
															if (!imageAssigned) {
																imageAssigned = true;
																productList.get(currentIndex).setImageInfo(image);
																shopTheLookAdapter.notifyDataSetChanged();
															}
														} catch (Exception exception) {
														}
													}
												}

												((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context).asBitmap()
														.load(image.getSrc()).placeholder(R.drawable.new_no_img))
														.into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
															@Override
															public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
																// The loaded bitmap is wrapped in a rounded drawable
																// that is made circular only when
																// related_products_design_format is "circle".
																androidx.core.graphics.drawable.RoundedBitmapDrawable roundedBitmapDrawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
																		.create(context.getResources(), bitmap);
																roundedBitmapDrawable.setCircular(related_products_design_format.equalsIgnoreCase("circle"));
																circularImage.setImageDrawable(roundedBitmapDrawable);
															}

															@Override
															public void onLoadFailed(Drawable errorDrawable) {
																super.onLoadFailed(errorDrawable);
																// On load failure the no-image resource is decoded
																// and given the same rounding, so failed swatches
																// keep the shape of the others.
																Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
																androidx.core.graphics.drawable.RoundedBitmapDrawable roundedBitmapDrawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
																		.create(context.getResources(), bitmap);
																roundedBitmapDrawable.setCircular(related_products_design_format.equalsIgnoreCase("circle"));
																circularImage.setImageDrawable(roundedBitmapDrawable);

															}

															@Override
															public void onLoadCleared(Drawable placeholder) {

															}
														});
											}
										}
										// The row becomes visible as soon as any swatch gets a
										// non-null image list.
										relOptionRl.setVisibility(View.VISIBLE);
									}
								});

						// The swatch shape comes from the separate related_products_design_format
						// key (default "circle"), not from design_format in the JSON, and square
						// or circle border drawables are chosen to match.
						if (!related_products_design_format.equalsIgnoreCase("circle")) {

							TextView selectedView = v.findViewById(R.id.selected_view);
							rlImageBorder.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_square));
							selectedView.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_square_black_border));

						} else {

							TextView selectedView = v.findViewById(R.id.selected_view);
							rlImageBorder.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_circle));
							selectedView.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_circle_black_border));
						}
					}
				} else {
					relOptionRl.setVisibility(View.GONE);
				}
			} else {
				DebugLogger.log("PDPg-", "productTags IS EMPTY OR NULL <<");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void switchProduct(String handle, View view) {
		// Records the choice before product is replaced so getSelectedHandle finds it when the
		// swatches are rebuilt. The new model holds only the handle until fetchProduct fills it
		// in.
		if (!handle.equals(product.productHandle)) {
			loadingLayout.setVisibility(View.VISIBLE);
			if (!(productList == null) && (productList.size() > 0)) {
				selectedProductHandles.put(productList.get(currentIndex).getProduct_id(), handle);
			}

			imageAssigned = false;
			selectedVariant = null;
			selectedVariantId = "";
			product = new ProductModel();
			product.setProductHandle(handle);
			fetchProduct();
		}
	}

	public void refreshThumbnails() {
		// A new adapter is made on every call, and c(0) is posted 50 ms later with any exception
		// ignored.
		if (!TextUtils.isEmpty(imageDisplayMode) && imageDisplayMode.equalsIgnoreCase("image_thumbnails")) {
			if (product != null) {
				layoutThumbnails();
				thumbnailList.setHasFixedSize(true);
				thumbnailAdapter = new ProductImagesAdapter(getApplicationContext());
				thumbnailList.setAdapter(thumbnailAdapter);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							thumbnailList.scrollToPosition(0);
						} catch (Exception exception) {
						}
					}
				}, 50);
			}
		}

		// This runs at once, so its c(currentItem) call happens before the delayed c(0) posted
		// above.
		if (!TextUtils.isEmpty(imageDisplayMode) && imageDisplayMode.equalsIgnoreCase("image_thumbnails")) {
			if (thumbnailAdapter != null) {
				thumbnailList.scrollToPosition(imagePager.getCurrentItem());
				thumbnailAdapter.notifyDataSetChanged();
			}
		}
	}

	public void layoutThumbnails() {
		// Both casts need RelativeLayout params, so thumbnailList and container must sit in a
		// RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbnailList.getLayoutParams();
		RelativeLayout.LayoutParams viewPagerLayoutParam = (RelativeLayout.LayoutParams) container.getLayoutParams();
		Resources resources = context.getResources();
		Float top_margin_60 = resources.getDimension(R.dimen.top_margin_60);
		Float top_margin_5 = resources.getDimension(R.dimen.top_margin_5) * 2;
		Float top_margin_10 = resources.getDimension(R.dimen.top_margin_10) * 2;
		// Example: dimens of 60, 5 and 10 px give 60 + 10 + 20 = 90, so a 1080 px screen gives
		// lastPosition 990 for left or right strips.
		Float totalMargin = (top_margin_60 + top_margin_5 + top_margin_10);

		if (thumbnailPosition.equalsIgnoreCase("left")) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
					LinearLayoutManager.VERTICAL, false);
			thumbnailList.setLayoutManager(layoutManager);
			lastPosition = PlobalFunctions.getInstance(getApplicationContext()).getScreenWidth() - totalMargin.intValue();
		} else if (thumbnailPosition.equalsIgnoreCase("right")) {
			// For the right side the pager is pinned to the left edge and placed left of the
			// strip, and the strip moves to the right edge.
			viewPagerLayoutParam.removeRule(RelativeLayout.RIGHT_OF);
			viewPagerLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			viewPagerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			viewPagerLayoutParam.addRule(RelativeLayout.LEFT_OF, thumbnailList.getId());
			layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			container.setLayoutParams(viewPagerLayoutParam);
			thumbnailList.setLayoutParams(layoutParams);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,
					false);
			thumbnailList.setLayoutManager(layoutManager);
			lastPosition = PlobalFunctions.getInstance(getApplicationContext()).getScreenWidth() - totalMargin.intValue();
		} else if (thumbnailPosition.equalsIgnoreCase("bottom")) {
			// For the bottom the strip spans the full width below container and scrolls
			// horizontally; lastPosition -1 marks this case.
			viewPagerLayoutParam.removeRule(RelativeLayout.RIGHT_OF);
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.BELOW, container.getId());
			thumbnailList.setLayoutParams(layoutParams);
			container.setLayoutParams(viewPagerLayoutParam);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL,
					false);
			thumbnailList.setLayoutManager(layoutManager);
			lastPosition = -1;
		}
	}

	private void fetchImage(String imageUrl, final OnTaskCompleteListener listener) {
		URI uri = null;
		try {
			uri = new URI(imageUrl);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		String path = uri.getPath();
		final String fileName = path.substring(path.lastIndexOf('/') + 1);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(fileName)) {
					uk.breedrapps.vimeoextractor.VimeoExtractor.getInstance().fetchVideoWithIdentifier(fileName, null, new uk.breedrapps.vimeoextractor.OnVimeoExtractionListener() {
						@Override
						public void onSuccess(uk.breedrapps.vimeoextractor.VimeoVideo generatedImageResponse) {
							// Only the "540p" entry of the response is passed on; any failure
							// reports "" to the listener.
							String url = (String) generatedImageResponse.getStreams().get("540p");
							listener.onTaskCompleted(url);
						}

						@Override
						public void onFailure(Throwable throwable) {
							listener.onTaskFailed("");
						}
					});
				} else if (!TextUtils.isEmpty(imageUrl)) {
					uk.breedrapps.vimeoextractor.VimeoExtractor.getInstance().fetchVideoWithURL(imageUrl, null, new uk.breedrapps.vimeoextractor.OnVimeoExtractionListener() {
						@Override
						public void onSuccess(uk.breedrapps.vimeoextractor.VimeoVideo generatedImageResponse) {

							String url = (String) generatedImageResponse.getStreams().get("540p");
							listener.onTaskCompleted(url);
						}

						@Override
						public void onFailure(Throwable throwable) {
							listener.onTaskFailed("");
						}
					});
				}
			}
		});

	}

	private void updateLookTotal() {
		// Each look item adds the price of its chosen variant from variantByKey, or else of its
		// first variant. Example: A chosen at 20.0 and B unchosen with first variant 15.0 give
		// 35.0.
		totalPrice = 0.0f;
		int checkCounter = 0;
		try {
			for (int i = 0; i < productList.size(); i++) {
				if (variantByKey != null && variantByKey.size() > 0 && variantByKey.containsKey(productList.get(i).getProduct_id())) {
					for (HashMap.Entry<String, Variant> entry : variantByKey.entrySet()) {
						if (productList.get(i).getProduct_id().equalsIgnoreCase(entry.getKey())) {
							checkCounter++;
							totalPrice += entry.getValue().getPrice();
							break;
						} else {
							if (productList.get(i).getVariantList().size() > 0) {
								for (int j = 0; j < productList.get(i).getVariantList().size(); j++) {
									if (entry.getValue().getVariants_Id().equalsIgnoreCase(((Variant) productList.get(i).getVariantList().get(j)).getVariants_Id())) {
										checkCounter++;
										totalPrice += ((Variant) productList.get(i).getVariantList().get(j)).getPrice();
										break;
									}
								}
							}
						}
					}
				} else {
					checkCounter++;
					totalPrice += ((Variant) productList.get(i).getVariantList().get(0)).getPrice();
				}

				// The check runs inside the loop, so the last iteration decides visibility; the
				// price shows only when every item was counted and the total is above zero.
				if (checkCounter == productList.size()) {
					if (totalPrice > 0) {
						priceView.setText(getString(R.string.shop_the_look) + " - " + (priceFormatter.formatPrice(String.valueOf(totalPrice), "product.price")));
						priceView.setVisibility(View.VISIBLE);
					} else {
						priceView.setVisibility(View.GONE);
					}
				} else {
					priceView.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns the handle stored for the product id at currentIndex (compared without case), or ""
	 * when none is stored; a null productList or an index out of range also gives "" because the
	 * exception is swallowed.
	 */
	private String getSelectedHandle() {
		String mSelectedProductHandle = "";
		try {
			if (!(selectedProductHandles == null) && (selectedProductHandles.size() > 0)) {
				for (HashMap.Entry<String, String> entry : selectedProductHandles
						.entrySet()) {
					if (productList.get(currentIndex).getProduct_id().equalsIgnoreCase(entry.getKey())) {
						mSelectedProductHandle = entry.getValue();
						break;
					}
				}
			}
		} catch (Exception ex) {

		}
		return mSelectedProductHandle;
	}

	public static ProductDetailsActivity getInstance() {
		return instance;
	}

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
                   ShareHelper.loadImage(ProductDetailsActivity.this, holder.productImage, product.getImageInfo().getSrc());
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
                                    JSONObject appJson = AppConfig.getInstance().getDefaultRequirements(getApplicationContext(), (AddressModel) null);
                                    JSONObject jsonData = new JSONObject();
                                    ProductJsonBuilder jsonBuilder = ProductJsonBuilder.getInstance(getApplicationContext());
                                    JSONObject pdpJson = jsonBuilder.toJson(product);
                                    if (selectedVariant != null) {
                                        pdpJson.put("selected_variant_id", selectedVariant.getVariants_Id());
                                    }
                                    try {
                                        appJson.put("x-plobal-shop-url", AppConfigHolder.appConfig.getMyshopify_domain());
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
                                            // a web view takes scripts on the thread it was made on, not this bridge thread
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    webView.evaluateJavascript(callback + "(" + JSONObject.quote(type) + "," + jsonData.toString() + ")", new ValueCallback() {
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
                            if (AppConfigHolder.analyticsAttributes.containsKey("Source")) {
                                AppConfigHolder.analyticsAttributes.remove("Source");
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
                            androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                            builder.setToolbarColor(AppHelper.getPrimaryColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                            builder.enableUrlBarHiding();
                            androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(ProductDetailsActivity.this, urlParsed);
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
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<ArrayList<ProductModel>>() {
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
                                        sendMessage(9, data);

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
            runOnUiThread(ProductDetailsActivity.this::showFileBrowserDialog);
        }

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
                        if (!MyApplication.getInstance().handleLogin(ProductDetailsActivity.this)) {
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
                                ImageLoader.with(ProductDetailsActivity.this).load(image.getSrc()).transform(new BlurTransformation(ProductDetailsActivity.this)).into(backgroundImage, new Callback() {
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

                            ImageLoader.with(ProductDetailsActivity.this).load(image.getOriginalSrc()).into(holder.image, new Callback() {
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

                            ImageLoader.with(ProductDetailsActivity.this).load(image.getOriginalSrc()).into(holder.image, new Callback() {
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
                            ImageLoader.with(ProductDetailsActivity.this).load(image.getOriginalSrc()).into(holder.image, new Callback() {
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
                        ImageLoader.with(ProductDetailsActivity.this).load(image.getSrc()).into(holder.image, new Callback() {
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
            if (TextUtils.equals(uri.getHost(), Uri.parse(this.host).getHost())) {
                return false;
            }
            // a link to another host opens outside the app, away from this page's bridge
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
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

    private static boolean isFunctionName(String name) {
        return name != null
                && name.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    }

    /**
     * Builds one pager page per media item, picking a video, YouTube or image layout from the
     * item's type; each page view is also the key returned to the pager.
     */
    class ImagePagerAdapter extends PagerAdapter {

        ArrayList<ImageInfo> images = null;
        Context context;
        LayoutInflater inflater;
        private com.squareup.picasso.Picasso picasso;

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

                getLifecycle().addObserver(youTubePlayerView);
                // Holder shared by both listeners below: its player field keeps the player, and its second
                // field keeps the last reported second, which is reused as the start second and
                // passed to full screen.
                com.pierfrancescosoffritti.androidyoutubeplayer.core.YouTubePlayerHolder holder = new com.pierfrancescosoffritti.androidyoutubeplayer.core.YouTubePlayerHolder();
                youTubePlayerView.addYouTubePlayerListener(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener() {


                    @Override
                    public void onReady(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {
                        if (youtubePlayers == null) {
                            youtubePlayers = new HashMap<>();
                        }
                        holder.player = youTubePlayer;
                        // A later player for the same position replaces the earlier entry, so each
                        // position maps to at most one holder.
                        youtubePlayers.put(position, holder);
                        if (currentImageIndex == position) {

                            if (autoPlay) {
                                com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils.loadOrCueVideo(youTubePlayer, getLifecycle(), item.getVideoUrl(), holder.second);
                            } else {
                                if (autoPlay) youTubePlayer.loadVideo(item.getVideoUrl(), holder.second); else youTubePlayer.cueVideo(item.getVideoUrl(), holder.second);
                            }
                        }
                        // Every YouTube page is set to volume 0, while the direct video pages
                        // above call setMute(false).
                        youTubePlayer.setVolume(0);
                        if (autoPlay) {
                            youTubePlayer.play();
                        } else {
                            youTubePlayer.pause();
                        }
                    }

                    @Override
                    public void onCurrentSecond(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, float second) {
                        super.onCurrentSecond(youTubePlayer, second);
                        // Keeps the latest second reported, so a later cue, a restart after ENDED
                        // in the state callback, or the full-screen intent all see current
                        // progress.
                        holder.second = second;

                    }

                    @Override
                    public void onVideoDuration(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, float second) {
                        super.onVideoDuration(youTubePlayer, second);
                    }

                    @Override
                    public void onStateChange(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState state) {
                        super.onStateChange(youTubePlayer, state);
                        if (state.equals(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.ENDED)) {
                            com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils.loadOrCueVideo(youTubePlayer, getLifecycle(), item.getVideoUrl(), 0.0F);
                        }
                        if (state.equals(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.PLAYING)) {
                            if (currentImageIndex != position) {
                                youTubePlayer.pause();
                            }
                        }
                    }
                });

                youTubePlayerView.addFullScreenListener(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener() {
                    @Override
                    public void onYouTubePlayerEnterFullScreen() {
                        // Full-screen view gets the video URL and holder.second under "position", so it
                        // depends on the second-reporting callback having run at least once to
                        // carry progress.
                        Intent i = new Intent(ProductDetailsActivity.this, YoutubeFullScreenActivity.class);
                        i.putExtra("url", item.getVideoUrl());
                        i.putExtra("position", holder.second);
                        startActivity(i);
                    }

                    @Override
                    public void onYouTubePlayerExitFullScreen() {
                        // Full screen runs in its own activity, so this page has nothing to undo.
                    }
                });

            } else {
                itemView = inflater.inflate(R.layout.pager_item, container, false);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.pager_item_imageView);
                DotProgressBar progressBar = (DotProgressBar) itemView.findViewById(R.id.pager_item_progressBar);
                // ShareHelper prepares the image view and its progress bar before either loader
                // writes into it.
                ShareHelper.prepare(ProductDetailsActivity.this, imageView, progressBar);
                // The type branches above already called methods on item, so this check only
                // guards the image path's own reads.
                if (null != item) {
                    if (!TextUtils.isEmpty(item.getSrc())) {
                        final String src = item.getSrc();
                        // Any src containing ".gif" anywhere, including in a query string, goes
                        // through this separate loader chain; its progress bar is hidden at once
                        // rather than when loading ends.
                        if (!TextUtils.isEmpty(src) && src.contains(".gif")) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(src).timeout(30000)
                                    .error(R.drawable.icon_product_no_image)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                    .into(imageView);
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
                            picasso.load(src).resize(picassoTargetSize, picassoTargetSize)
                                    .transform(new ScaleTransformation(context, width, height)).centerCrop()
                                    .into(imageView, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            picasso.load(src).transform(new ScaleTransformation(context, width, height))
                                                    .into(imageView, new com.squareup.picasso.Callback() {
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
                    Variant selectedVariant = variantFinder.getVariant(product, selectedVariantId);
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
            if (AppConfigHolder.WishlistSettings.loginRequired) {
                boolean shouldUpdateWishList = true;
                if(networkUtil.isConnected()){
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

    /** What may have changed while the screen was hidden: the cart badge and the wishlist heart. */
    private void refreshState() {
        updateCartBadge();
        updateLikeIcon();
    }
}
