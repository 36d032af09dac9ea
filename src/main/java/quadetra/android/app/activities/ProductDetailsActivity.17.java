/*
 * Drives a product details screen: it loads reviews, translated product text and LimeSpot
 * integration data, and lets the user pick variant options from a dialog or a bottom sheet.
 * Replies from a bound service arrive as Messages, which IncomingHandler routes by their what code
 * to one handler per code. Reviews, the LimeSpot token and translations come through RxJava
 * observers, and their callbacks update the views. The product, the selectedOptions array and the
 * selected variant are shared state: the option pickers rewrite them before calling renderOptions
 * and refreshVariant. LimeSpot requests share a static token flag in AppConfigHolder and a pending
 * queue, so several callers wait on one token call.
 */
package quadetra.android.app.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.adapters.OptionsAdapter;
import quadetra.android.app.adapters.ReviewAdapter;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.ShareHelper;
import quadetra.android.app.view.CustomVideoPlayer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Transformation;
import ecommerce.plobalapps.shopify.requests.limespot.LimeSpotTokenRequest;
import ecommerce.plobalapps.shopify.requests.reviews.ReviewsRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.config.AppConfigHolder;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.RecyclerViewClickListener;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.DataPassingModel;
import privaza.android.baselib.network.translation.TranslationRequest;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    /**
     * Static flag, so other code can read it without holding this activity; onDestroy sets it to
     * false.
     */
    public static boolean isActive;
    public static ProductDetailsActivity instance;
    private LinearLayout optionsContainer;
    /**
     * Holds one chosen value per option index; picking the option at index key blanks that entry
     * and every later one before storing the new value.
     */
    private String[] selectedOptions;
    private View reviewDividerView;
    private RelativeLayout reviewSeeMoreLayout;
    private DotProgressBar reviewProgressBar;
    private Dialog optionsDialog;
    private ConstraintLayout reviewInnerLayout;
    private RatingBar ratingBar;
    private TextView reviewCountText;
    private RecyclerView reviewRecyclerView;
    RelativeLayout container;
    boolean autoSelectPage;
    private Messenger serviceMessenger;
    private Context context = null;
    int pageIndex = 0;
    int pageOffset = 0;
    /**
     * Index into the product's image list that onDestroy uses to find the page whose video player
     * it releases, so it must stay below the list size.
     */
    private int currentImagePosition = 0;
    private String selectedVariantId = "";
    private String variantTitle = "";
    private ProductModel product = null;
    private Variant selectedVariant = null;
    private Bitmap bitmap = null;
    private boolean transparentBackground = false;
    /**
     * onDestroy looks for a video player to release only when this is true.
     */
    private boolean hasVideoPlayer = false;
    /**
     * LimeSpot requests that wait for a session token; the token call's onNext drains and clears
     * the list, and onError leaves it as it is.
     */
    private List<IntegrationsModel> pendingIntegrations = new ArrayList<>();
    int selectedOptionIndex = -1;

    /**
     * On any broadcast it reloads data before refreshing views, so the views draw from the
     * reloaded data; onDestroy unregisters it.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
            refreshViews();
        }
    };

    /**
     * A Picasso Transformation that blurs each loaded bitmap with the RenderScript intrinsic blur
     * at a fixed radius.
     */
    public class BlurTransformation implements Transformation {
        private RenderScript renderScript;

        @Override
        public Bitmap transform(Bitmap source) {
            // The blur writes its result back into this mutable ARGB_8888 copy, which matches the
            // four-byte U8_4 element the script is created with.
            Bitmap blurred = source.copy(Bitmap.Config.ARGB_8888, true);
            Allocation input = Allocation.createFromBitmap(renderScript, blurred, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blur.setInput(input);
            // 25 is the largest radius ScriptIntrinsicBlur accepts, so this is the strongest blur
            // it can apply.
            blur.setRadius(25.0F);
            blur.forEach(output);
            output.copyTo(blurred);
            // Picasso expects the source to be recycled when a different bitmap is returned, and
            // the copy is what is returned here.
            source.recycle();
            return blurred;
        }

        public BlurTransformation(Context context) {
            // One RenderScript context is created per transformation instance and reused for every
            // transform call.
            renderScript = RenderScript.create(context);
        }

        @Override
        public String key() {
            // Picasso uses this key in its cache key; all instances return the same key, which
            // fits because the radius never changes.
            return "blur";
        }
    }

    /**
     * Reveals the description WebView only once its page has loaded, and hides the description
     * progress bar on both success and error.
     */
    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (TextUtils.equals(uri.getHost(), host)) {
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The view is made visible only after loading finishes, so the user never sees a
            // half-drawn page.
            view.setVisibility(View.VISIBLE);
            descriptionProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // On error only the progress bar is hidden; the WebView keeps whatever visibility it
            // had.
            descriptionProgressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Shares the current product tagged with the PDP analytics tag, then logs the product id; it
     * assumes product is not null.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ShareHelper.INSTANCE.share(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }

    // Dispatches service replies by message code
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Codes with no case here fall through to Handler's default handling.
            switch (message.what) {
                case 9:
                    handleCode9Message(message);
                    break;
                case 10:
                    handleCode10Message(message);
                    break;
                case 16:
                    handleCode16Message(message);
                    break;
                case 31:
                    handleCode31Message(message);
                    break;
                case 43:
                    handleCode43Message(message);
                    break;
                case 50:
                    handleCode50Message(message);
                    break;
                case 59:
                    // 59 is the code requestLimeSpotIntegration sends with, so it pairs with that
                    // outgoing LimeSpot request.
                    handleIntegrationMessage(message);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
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
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.c())
                .a(new Observer<DataPassingModel>() {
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
        if (AppConfigHolder.LimeSpotConfig.isEnabled) {
            long currentTimeMillis = System.currentTimeMillis();
            // A missing preference reads as 0, which is never later than the current time, so the
            // token path is taken.
            long expireDate = sharedPreferences.getLong("LIMESPOTEXPIRE_DATE", 0L);
            boolean needsToken;
            // With an expiry of 1000 and a current time of 999 the request goes out now; at 1000
            // it waits for a new token.
            if (!TextUtils.isEmpty(AppConfigHolder.LimeSpotConfig.sessionToken) && currentTimeMillis < expireDate) {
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
                if (!AppConfigHolder.LimeSpotConfig.isTokenRequestRunning) {
                    AppConfigHolder.LimeSpotConfig.isTokenRequestRunning = true;
                    new LimeSpotTokenRequest(context).getObservable()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<Bundle>() {
                                @Override
                                public void onNext(Bundle bundle) {
                                    // The flag is reset before the queue is replayed, so a later
                                    // call can start a new token request.
                                    AppConfigHolder.LimeSpotConfig.isTokenRequestRunning = false;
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
                                    LocalBroadcastManager.getInstance(context).a(intent);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The queue is not cleared here; queued models stay until a
                                    // later successful token call replays them.
                                    AppConfigHolder.LimeSpotConfig.isTokenRequestRunning = false;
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
        sendServiceMessage(59, bundle);
    }

    @Override
    public void onDestroy() {
        // All cleanup runs in one try block, so a failure in any step skips the steps after it but
        // still reaches super.onDestroy.
        try {
            AnalyticsLogger.log("PDPg-onDestroy");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
            // Removes the Source entry from the static extraData map, which is shared beyond this
            // activity, when the screen ends.
            if (AppConfigHolder.extraData.containsKey("Source")) {
                AppConfigHolder.extraData.remove("Source");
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
        if (!languageHelper.isDefaultLanguage() && AppConfigHolder.MultiLanguageConfig.isEnabled
                && AppConfigHolder.appSettings.getSelectedLanguage() != null
                && !TextUtils.isEmpty(AppConfigHolder.appSettings.getSelectedLanguage().getLanguage_namespace())) {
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
                    .b(Schedulers.b())
                    .a(AndroidSchedulers.mainThread())
                    .a(new Observer<Bundle>() {
                        @Override
                        public void onNext(Bundle bundle) {
                            if (bundle.containsKey("Description")) {
                                product.product_selected_lang_description = bundle.getString("Description");
                                updateDescription();
                            }
                            // An OBJECT key triggers a full redraw of product views, options and
                            // variant views, in that order.
                            if (bundle.containsKey("OBJECT")) {
                                updateProductViews();
                                renderOptions();
                                refreshVariantViews();
                            }
                            if (bundle.containsKey("Title")) {
                                product.product_selected_lang_title = bundle.getString("Title");
                                updateTitle();
                                String title = product.getTitle();
                                // Falls back to the untranslated title when the translated one is
                                // empty, e.g. a translated "" leaves the original title.
                                if (AppConfigHolder.MultiLanguageConfig.isEnabled && product.language_api_called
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
                    BottomSheetBehavior.from(bottomSheetInternal).e(3);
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

}
