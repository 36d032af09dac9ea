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
import quadetra.android.app.R;
import quadetra.android.app.home.AuthFragment;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;

import com.chahinem.pageindicator.PageIndicator;
import com.f.b.ae;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.helpers.CartHelper;
import privaza.android.baselib.helpers.ErrorConstants;
import privaza.android.baselib.helpers.ErrorReportTask;
import privaza.android.baselib.helpers.VariantFinder;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    // Image transformation that blurs the bitmap with RenderScript.
    public class BlurTransformation implements ae {

        /**
         * One RenderScript context is created per transformation instance and reused for every
         * bitmap it blurs.
         */
        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap bitmap) {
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

            // The incoming bitmap is recycled here, so the caller must not touch it after this
            // call; only the returned copy holds valid pixels.
            bitmap.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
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
    private boolean hasOptions;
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
    private RelativeLayout loadingOverlay;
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
    private LinkedHashMap<String, String> selectedOptions;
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
    private ViewPager.f_2 pageChangeListener;
    private HashMap<Integer, com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2> youtubePlayers;
    private ConstraintLayout reviewInnerLayout;
    private RatingBar reviewRatingBar;
    private TextView reviewCountText;
    private TextView reviewTextView;
    private RecyclerView reviewRecyclerView;
    RelativeLayout descriptionLayout;
    private boolean isExternal;
    private HashMap<String, HashMap<Variant, String[]>> productVariantMap;
    private ProductMediaAdapter mediaAdapter;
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
    private RecommendationsAdapter recommendationsAdapter;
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
    private boolean showOutOfStock = true;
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
            refreshCart();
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
                String subscriptionJson = preferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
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
                loadingOverlay.setBackgroundColor(0);
                loadingOverlay.setVisibility(View.VISIBLE);
                JSONObject ctaData = new JSONObject();
                ctaData.put("type", "buy_now");
                // The stages run in a fixed order: cta_click with {"type":"buy_now"} first, then
                // buy_now_click only if the first one succeeds. The cart is reached only when both
                // report success.
                evaluateIntegrationActions("cta_click", ctaData, new OnTaskCompleteListener() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        evaluateIntegrationActions("buy_now_click", new OnTaskCompleteListener() {
                            @Override
                            public void onTaskCompleted(Object result) {
                                // The overlay is hidden before any checks, so it never stays up
                                // once the second stage has finished, whether or not the cart add
                                // happens.
                                loadingOverlay.setVisibility(View.GONE);
                                if (canProceedToCart()) {
                                    int unselectedIndex = getUnselectedOptionIndex();
                                    // An index of -1 means every option has a selection. The true
                                    // and false flags sent to addToCart are what separate buy now
                                    // from a plain add to cart.
                                    if (unselectedIndex == -1) {
                                        addToCart(quantity, true, false);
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
                                loadingOverlay.setVisibility(View.GONE);
                                // A failure in the second stage always shows the generic
                                // validation message and ignores whatever result it carried.
                                showErrorMessage(getString(R.string.cart_valiaton_failed));
                            }
                        });
                    }

                    @Override
                    public void onTaskFailed(Object result) {
                        String defaultMessage = getString(R.string.cart_valiaton_failed);
                        loadingOverlay.setVisibility(View.GONE);
                        // A failure in the first stage shows its result when that result is a
                        // String. Any other result, including null, falls back to the generic
                        // validation message.
                        String message = result != null && result instanceof String ? String.valueOf(result) : defaultMessage;
                        showErrorMessage(message);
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
                    sendIntegrationMessage(pendingIntegration);
                }
                // The queue is cleared after the loop, so each queued integration is sent exactly
                // once per broadcast and is not resent by later broadcasts.
                pendingIntegrations.clear();
            }
        }
    };
}
