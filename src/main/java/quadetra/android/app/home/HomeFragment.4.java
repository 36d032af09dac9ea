package quadetra.android.app.home;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.shopify.buy3.Storefront;

import io.a.h_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONObject;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import quadetra.android.app.R;
import quadetra.android.app.common.AnalyticsLogger;
import quadetra.android.app.common.AppConfig;
import quadetra.android.app.common.CartRepository;
import ecommerce.privaza.shopify.related.RelatedProducts;
import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.callback.OnTaskCompleteListener;

public class HomeFragment extends BaseFragment2 {

    boolean isRefreshing2 = false;

    private ProgressDialog progressDialog = null;

    public ArrayList<LayoutModel> layoutModels;
    private AppConfig adapter;

    private CartRepository dataHelper;
    private AlertDialog alertDialog;

    private boolean isProductListEnabled;

    private int nextFailedPosition = 0;

    private int containerHeight;
    public boolean hasNewUpdates = false;
    public boolean hasBanners = false;

    int scrollPosition = 0;
    private String logTag = "HomPgNew-";

    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * Replies sent to this messenger are handled on the thread whose looper was current when the
     * fragment was constructed.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    private com.f.b.t imageLoader;


    /**
     * Dispatches replies that arrive through the messenger by their message code.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Message codes 9, 10, 55 and 59 go to their response handlers. Any other code falls
            // through to the default Handler behaviour.
            switch (message.what) {
                case 9:
                    handleLayoutProductsResponse(message);
                    break;
                case 10:
                    handleLimespotError(message);
                    break;
                case 55:
                    handleLimespotResponse(message);
                    break;
                case 59:
                    handleProductListResponse(message);
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }

    /**
     * Fills the layout with one announcement view per banner up to the model's limit. An empty or
     * null banner list hides the layout instead. Banners with an empty URL are skipped and their
     * slot stays empty.
     */
    private void populateBanners(final LinearLayout layout, final LayoutModel model) {
        ArrayList<BannerModel> models = model.getList();
        if (models != null && models.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            layout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int screenWidth = metrics.widthPixels;
            // Banner images are sized to half the container height, so containerHeight must be set
            // before this runs or every banner gets a height of 0.
            final int screenHeight = containerHeight / 2;

            final com.f.b.t picassoLocal = ImageLoader.getInstance(getContext());

            float weightWidth = 0;
            if (model.getLimit() > 0) {
                // Each banner gets an equal share of the row width. For example, a limit of 4
                // gives a weight of 0.25 each; a limit of zero or less keeps the weight at 0.
                weightWidth = 1.0f / model.getLimit();
            }

            // Loops to getLimit(), not to the list size, so a limit larger than the banner list
            // makes models.get(i) throw. A limit of zero or less adds no views but still leaves
            // the layout visible and empty.
            for (int i = 0; i < model.getLimit(); i++) {
                final BannerModel banner = models.get(i);
                final String url = banner.getBanner_url();
                if (!TextUtils.isEmpty(url)) {
                    final View view;
                    if (model.getLayout_id().equalsIgnoreCase("2")) {
                        view = (View) inflater.inflate(R.layout.home_page_announcement_2_layout, null);
                    } else {
                        view = (View) inflater.inflate(R.layout.home_page_announcement_1_layout, null);
                    }

                    final ImageView imageView = view.findViewById(R.id.popular_offer_1);
                    final TextView textView_inner_day_1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_day_1_textView);
                    final TextView textView_inner_day_2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_day_2_textView);

                    final TextView textView__inner_hr_1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_hr_1_textView);
                    final TextView textView__inner_hr_2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_hr_2_textView);

                    final TextView textView__inner_min_1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_min_1_textView);
                    final TextView textView__inner_min_2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_min_2_textView);

                    final TextView textView__inner_sec_1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_sec_1_textView);
                    final TextView textView__inner_sec_2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_sec_2_textView);
                    final TextView textView_title = (TextView) view.findViewById(R.id.home_page_announcement_inner_title_textView);

                    // Stays empty when extra details are missing, are not valid JSON or have no
                    // alignment key, so the non-fit sizing branch is used.
                    String layoutAlignment = "";
                    if (!TextUtils.isEmpty(model.getExtra_details())) {
                        try {
                            JSONObject extra = new JSONObject(model.getExtra_details());
                            if (extra.has("layout_alignment_type")) {
                                layoutAlignment = extra.getString("layout_alignment_type");
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Screens with density 2 or less get the smaller top_margin_5 inset around the
                    // inner layout. Denser screens get the top_margin_12 inset only for layout "1"
                    // with the "fit" alignment.
                    if (metrics.density <= 2) {
                        final RelativeLayout relativeLayout_inner = (RelativeLayout) view.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                        if (model.getLayout_id().equalsIgnoreCase("2")) {
                            LinearLayout.LayoutParams relativeLayoutInnerLayoutParams = (LinearLayout.LayoutParams) relativeLayout_inner.getLayoutParams();
                            relativeLayoutInnerLayoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
                            relativeLayout_inner.setLayoutParams(relativeLayoutInnerLayoutParams);
                        } else {
                            RelativeLayout.LayoutParams textViewTitleLayoutParams = (RelativeLayout.LayoutParams) textView_title.getLayoutParams();
                            textViewTitleLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_5));
                            textView_title.setLayoutParams(textViewTitleLayoutParams);

                            RelativeLayout.LayoutParams relativeLayoutInnerLayoutParams = (RelativeLayout.LayoutParams) relativeLayout_inner.getLayoutParams();
                            relativeLayoutInnerLayoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
                            relativeLayout_inner.setLayoutParams(relativeLayoutInnerLayoutParams);
                        }

                    } else {
                        if (layoutAlignment.equals("fit")&&model.getLayout_id().equalsIgnoreCase("1")) {
                            final RelativeLayout relativeLayout_inner = (RelativeLayout) view.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                            RelativeLayout.LayoutParams relativeLayoutInnerLayoutParams = (RelativeLayout.LayoutParams) relativeLayout_inner.getLayoutParams();
                            relativeLayoutInnerLayoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12));
                            relativeLayout_inner.setLayoutParams(relativeLayoutInnerLayoutParams);
                        }
                    }

                    // The loop index is stored as the tag, and the click handler reads it back as
                    // the banner position. Parsing falls back to 0 when the tag is missing or not
                    // a number.
                    view.setTag(i);
                    final View clickableView = view;
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((LinearLayout.LayoutParams) params).weight = weightWidth;

                    int squareImageDimension = screenHeight;
                    int innerLayoutDimension = containerHeight;
                    // With the "fit" alignment, the inner layout gets a white background and a
                    // bottom margin. The non-fit branch instead subtracts fixed margins from the
                    // image and container heights.
                    if (layoutAlignment.equals("fit")) {
                        if (model.getLayout_id().equalsIgnoreCase("2")) {
                            final LinearLayout linearlayout_inner = (LinearLayout) view.findViewById(R.id.home_page_announcement_layout);
                            linearlayout_inner.setBackgroundColor(androidx.core.content.a_2.c(cartActivity,R.color.white));

                            RelativeLayout.LayoutParams relativeLayoutInnerLayoutParams = (RelativeLayout.LayoutParams) linearlayout_inner.getLayoutParams();
                            relativeLayoutInnerLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
                            linearlayout_inner.setLayoutParams(relativeLayoutInnerLayoutParams);

                            linearlayout_inner.getLayoutParams().height = squareImageDimension;
                            imageView.getLayoutParams().height = squareImageDimension;
                        } else {
                            imageView.getLayoutParams().height = squareImageDimension;
                            final RelativeLayout linearlayout_inner = (RelativeLayout) view.findViewById(R.id.home_page_announcement_layout);
                            linearlayout_inner.setBackgroundColor(androidx.core.content.a_2.c(cartActivity,R.color.white));

                            RelativeLayout.LayoutParams relativeLayoutInnerLayoutParams = (RelativeLayout.LayoutParams) linearlayout_inner.getLayoutParams();
                            relativeLayoutInnerLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
                            linearlayout_inner.setLayoutParams(relativeLayoutInnerLayoutParams);

                            linearlayout_inner.getLayoutParams().height = innerLayoutDimension;
                        }
                    } else {
                        squareImageDimension = squareImageDimension - (int) cartActivity.getResources().getDimension(R.dimen.top_margin_2);
                        innerLayoutDimension = innerLayoutDimension - (int) cartActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        if (model.getLayout_id().equalsIgnoreCase("2")) {
                            final LinearLayout linearlayout_inner = (LinearLayout) view.findViewById(R.id.home_page_announcement_layout);
                            linearlayout_inner.getLayoutParams().height = squareImageDimension - (int) cartActivity.getResources().getDimension(R.dimen.top_margin_2);
                            imageView.getLayoutParams().height = squareImageDimension - (int) cartActivity.getResources().getDimension(R.dimen.top_margin_2);
                        } else {
                            imageView.getLayoutParams().height = squareImageDimension;
                            final RelativeLayout linearlayout_inner = (RelativeLayout) view.findViewById(R.id.home_page_announcement_layout);
                            linearlayout_inner.getLayoutParams().height = innerLayoutDimension;
                        }
                    }
                    view.setLayoutParams(params);

                    final int innerLayoutDimension_final = innerLayoutDimension;
                    // The first attempt requests the image resized to height innerLayoutDimension
                    // with width 0. If that fails, it retries with ResizeTransformation at full
                    // screen width, and a second failure shows the no-image placeholder.
                    picassoLocal.a(url).a(0, innerLayoutDimension).a(imageView, new com.f.b.e_2() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // The retry runs only while the fragment is still attached, because
                            // the callback can arrive after the fragment has left its activity.
                            if (isAdded()) {
                                picassoLocal.a(url).a(new ResizeTransformation(cartActivity, screenWidth, innerLayoutDimension_final)).a(imageView, new com.f.b.e_2() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        imageView.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                            }
                        }
                    });

                    if (!TextUtils.isEmpty(banner.getStart_time()) && !TextUtils.isEmpty(banner.getEnd_time())) {

                        try {

                            SimpleDateFormat f2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            f2.setTimeZone(TimeZone.getTimeZone("GMT"));
                            // Both timestamps are epoch milliseconds; they are formatted and
                            // parsed back in GMT, so the result drops only the sub-second part. A
                            // value that is not a number throws here and leaves the banner without
                            // a countdown.
                            Date comingDate = f2.parse(f2.format(Long.parseLong(banner.getStart_time())));
                            Date endDate = f2.parse(f2.format(Long.parseLong(banner.getEnd_time())));

                            Date currentDate = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
                            // A banner past its end time is skipped before the click listener and
                            // addView, so it never reaches the layout.
                            if (currentDate.after(endDate)) {
                                // an expired banner is not shown
                                continue;
                            } else if (comingDate.after(currentDate)) {

                                long diff = comingDate.getTime() - currentDate.getTime();
                                // Ticks once per second for the remaining time. When it finishes,
                                // the whole group is rebuilt, so the banner then falls into the
                                // running-sale branch.
                                new CountDownTimer(diff, 1000) {

                                    public void onTick(long millisUntilFinished) {
                                        // Splits the remaining milliseconds into days, hours,
                                        // minutes and seconds. For example, 90061000 ms gives 1
                                        // day, 1 hour, 1 minute and 1 second.
                                        long day = millisUntilFinished / (24 * 60 * 60 * 1000);

                                        long hour = (millisUntilFinished % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);

                                        long min = ((millisUntilFinished % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);

                                        long sec = (((millisUntilFinished % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / 1000;

                                        // Each unit shows as two digits, with a leading "0" when
                                        // the value has one digit. When a unit is zero, only the
                                        // second digit is set to "0" and the first keeps its last
                                        // text. A day count of three or more digits shows only its
                                        // first two characters.
                                        if (day != 0) {
                                            String dayString = String.valueOf(day);
                                            if (dayString.length() > 1) {
                                                textView_inner_day_1.setText(String.valueOf(dayString.charAt(0)));
                                                textView_inner_day_2.setText(String.valueOf(dayString.charAt(1)));
                                            } else {
                                                textView_inner_day_1.setText("0");
                                                textView_inner_day_2.setText(dayString);
                                            }
                                        } else {
                                            textView_inner_day_2.setText("0");
                                        }
                                        if (hour != 0) {
                                            String hourString = String.valueOf(hour);
                                            if (hourString.length() > 1) {
                                                textView__inner_hr_1.setText(String.valueOf(hourString.charAt(0)));
                                                textView__inner_hr_2.setText(String.valueOf(hourString.charAt(1)));
                                            } else {
                                                textView__inner_hr_1.setText("0");
                                                textView__inner_hr_2.setText(hourString);
                                            }
                                        } else {
                                            textView__inner_hr_2.setText("0");
                                        }
                                        if (min != 0) {
                                            String minString = String.valueOf(min);
                                            if (minString.length() > 1) {
                                                textView__inner_min_1.setText(String.valueOf(minString.charAt(0)));
                                                textView__inner_min_2.setText(String.valueOf(minString.charAt(1)));
                                            } else {
                                                textView__inner_min_1.setText("0");
                                                textView__inner_min_2.setText(minString);
                                            }
                                        } else {
                                            textView__inner_min_2.setText("0");
                                        }
                                        if (sec != 0) {
                                            String secString = String.valueOf(sec);
                                            if (secString.length() > 1) {
                                                textView__inner_sec_1.setText(String.valueOf(secString.charAt(0)));
                                                textView__inner_sec_2.setText(String.valueOf(secString.charAt(1)));
                                            } else {
                                                textView__inner_sec_1.setText("0");
                                                textView__inner_sec_2.setText(secString);
                                            }
                                        } else {
                                            textView__inner_sec_2.setText("0");
                                        }
                                    }

                                    public void onFinish() {
                                        // Rebuilding calls removeAllViews on the shared layout, so
                                        // every banner in this group is inflated again, not only
                                        // this one.
                                        populateBanners(layout, model);
                                    }
                                }.start();
                            } else if (endDate.after(currentDate)) {
                                final TextView textView_inner_title = (TextView) view.findViewById(R.id.home_page_announcement_inner_title_textView);
                                textView_inner_title.setText(getString(R.string.sale_ends_in));
                                long diff = endDate.getTime() - currentDate.getTime();
                                new CountDownTimer(diff, 1000) {

                                    public void onTick(long millisUntilFinished) {
                                        long day = millisUntilFinished / (24 * 60 * 60 * 1000);

                                        long hour = (millisUntilFinished % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);

                                        long min = ((millisUntilFinished % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);

                                        long sec = (((millisUntilFinished % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / 1000;

                                        if (day != 0) {
                                            String dayString = String.valueOf(day);
                                            if (dayString.length() > 1) {
                                                textView_inner_day_1.setText(String.valueOf(dayString.charAt(0)));
                                                textView_inner_day_2.setText(String.valueOf(dayString.charAt(1)));
                                            } else {
                                                textView_inner_day_1.setText("0");
                                                textView_inner_day_2.setText(dayString);
                                            }
                                        } else {
                                            textView_inner_day_2.setText("0");
                                        }
                                        if (hour != 0) {
                                            String hourString = String.valueOf(hour);
                                            if (hourString.length() > 1) {
                                                textView__inner_hr_1.setText(String.valueOf(hourString.charAt(0)));
                                                textView__inner_hr_2.setText(String.valueOf(hourString.charAt(1)));
                                            } else {
                                                textView__inner_hr_1.setText("0");
                                                textView__inner_hr_2.setText(hourString);
                                            }
                                        } else {
                                            textView__inner_hr_2.setText("0");
                                        }
                                        if (min != 0) {
                                            String minString = String.valueOf(min);
                                            if (minString.length() > 1) {
                                                textView__inner_min_1.setText(String.valueOf(minString.charAt(0)));
                                                textView__inner_min_2.setText(String.valueOf(minString.charAt(1)));
                                            } else {
                                                textView__inner_min_1.setText("0");
                                                textView__inner_min_2.setText(minString);
                                            }
                                        } else {
                                            textView__inner_min_2.setText("0");
                                        }
                                        if (sec != 0) {
                                            String secString = String.valueOf(sec);
                                            if (secString.length() > 1) {
                                                textView__inner_sec_1.setText(String.valueOf(secString.charAt(0)));
                                                textView__inner_sec_2.setText(String.valueOf(secString.charAt(1)));
                                            } else {
                                                textView__inner_sec_1.setText("0");
                                                textView__inner_sec_2.setText(secString);
                                            }
                                        } else {
                                            textView__inner_sec_2.setText("0");
                                        }
                                    }

                                    public void onFinish() {
                                        //remove the banner
                                        layout.removeView(clickableView);
                                    }
                                }.start();
                            }
                        } catch (Exception e) {
                            String t = e.getMessage();
                        }
                    }

                    clickableView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int currentTag = 0;
                            try {
                                currentTag = Integer.parseInt(v.getTag() + "");
                            } catch (Exception e) {
                            }
                            handleBannerClick(getString(R.string.tag_type_announcement), banner, currentTag);
                        }
                    });
                    layout.addView(clickableView);
                }
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches related products for a product layout and binds them to the holder. Every path where
     * no products can be shown clears the request flags so the layout can be requested again, and
     * hides the holder's content.
     */
    private void loadProducts(LayoutModel model, BannerAdapter.CollectionProductHolder holder) {
        if (networkUtil.isConnected()) {
            RelatedProducts relatedProducts = new RelatedProducts(cartActivity, new Bundle(), "", "", model.getId(), String.valueOf(model.getLimit()));
            // The fetch runs on one scheduler and delivers its result on another; the result
            // handler touches the holder's views.
            relatedProducts.fetchRelatedProducts().b(io.a.i.a_2.b()).a(io.a.a.b.a_2.a()).a(new h_2() {
                @Override
                public void onNext(Object value) {
                    handleProducts((ArrayList<ProductModel>) value);
                }

                public void handleProducts(final ArrayList<ProductModel> productModels) {
                    try {
                        if (productModels.size() > 0) {
                            AnalyticsLogger.log(logTag + "_handleProductResponse");
                            LayoutModel layoutModel = model;
                            layoutModel.setProductModel(productModels);
                            // The limit is set to the number of products actually returned, so the
                            // adapter never indexes past the list.
                            layoutModel.setLimit(productModels.size());
                            holder.adapter.setLayout(layoutModel);
                            holder.adapter.notifyDataSetChanged();
                            if (model.getProductModel() != null && model.getProductModel().size() > 0) {

                                holder.progressBar.setVisibility(View.GONE);
                                boolean canLoadImages = true;
                                // When metafield identifiers exist, metafields are applied once
                                // and the logged-in pass below is skipped, so metafields are never
                                // requested twice for the same products.
                                if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                    adapter.applyMetafields(cartActivity.getApplicationContext(), productModels, null, true, false, metafieldIdentifiers, new OnTaskCompleteListener() {
                                        @Override
                                        public void onTaskCompleted(Object obj) {
                                            if (holder.adapter != null) {
                                                holder.adapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object obj) {
                                        }
                                    });
                                    canLoadImages = false;
                                }
                                if (canLoadImages) {
                                    // Without metafield identifiers, logged-in users still get a
                                    // metafield pass, with its fifth argument set to true. A
                                    // failure there dismisses any open dialogs.
                                    if (userSession.isLoggedIn()) {
                                        adapter.applyMetafields(cartActivity.getApplicationContext(), productModels, null, true, true, metafieldIdentifiers, new OnTaskCompleteListener() {
                                            @Override
                                            public void onTaskCompleted(Object obj) {
                                                if (holder.adapter != null) {
                                                    holder.adapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object obj) {
                                                dismissDialogs();
                                            }
                                        });
                                    }
                                }

                                if (isProductListEnabled) {
                                    fetchProducts(productModels, holder.adapter, true, null, null);
                                }

                            } else {

                                // nextFailedPosition moves forward only when the failing layout is
                                // exactly at the current position, so failures are counted in
                                // layout order.
                                if (model.getPosition() == nextFailedPosition) {
                                    nextFailedPosition++;
                                }
                                holder.contentLayout.setVisibility(View.GONE);
                            }
                            model.setIs_request_sent(false);
                        } else {
                            model.setIs_request_sent(false);
                            model.setIs_api_request_sent(false);
                            if (model.getPosition() == nextFailedPosition) {
                                nextFailedPosition++;
                            }
                            holder.contentLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        model.setIs_request_sent(false);
                        model.setIs_api_request_sent(false);
                        if (model.getPosition() == nextFailedPosition) {
                            nextFailedPosition++;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // An error after the fragment is detached is ignored, and the model's request
                    // flags stay set.
                    if (isAdded()) {
                        model.setIs_request_sent(false);
                        model.setIs_api_request_sent(false);
                        if (model.getPosition() == nextFailedPosition) {
                            nextFailedPosition++;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSubscribe(io.a.b.b_2 disposable) {
                }
            });
        } else {
            model.setIs_request_sent(false);
            model.setIs_api_request_sent(false);
            if (model.getPosition() == nextFailedPosition) {
                nextFailedPosition++;
            }
            holder.contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses only the dialogs that exist and are showing, so it can be called at any time.
     */
    final void dismissDialogs() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


}
