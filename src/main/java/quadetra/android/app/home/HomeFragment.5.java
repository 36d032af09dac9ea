package quadetra.android.app.home;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.common.AppConfig;
import quadetra.android.app.common.ShareHelper;
import com.f.b.e_2;
import com.f.b.t;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.ImageResizer;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

public class HomeFragment extends BaseFragment2 {
    boolean isLoaded = false;
    public boolean hasNewUpdates = false;
    public boolean hasBanners = false;
    public ArrayList<LayoutModel> layoutModels;
    private LinkedHashMap<String, BannerAdapter.CollectionProductHolder> bannerAdapters;
    /**
     * Replies are delivered through this Messenger to MessageHandler on the thread that created
     * the fragment.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    private AppConfig adapter;
    private ProgressDialog progressDialog = null;
    int counter = 0;
    private t imageLoader;

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Message codes 9, 10, 55 and 59 carry service replies. Any other code is passed to
            // the default Handler.
            switch (msg.what) {
                case 9: {
                    handleLimespotResponse(msg);
                    break;
                }

                case 10: {
                    handleLimespotError(msg);
                    break;
                }

                case 55: {
                    handleProductListResponse(msg);
                    break;
                }

                case 59: {
                    handleLayoutProductsResponse(msg);
                    break;
                }

                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

    public void loadImage(final String url, final ImageView imageView, final DotProgressBar progressBar, final int placeHolderWidth, final int placeHolderHeight) {
        // The first attempt resizes to the placeholder height, with width 0 keeping the aspect
        // ratio. On failure it retries once through ImageResizer at the full placeholder size. The
        // retry runs only if the fragment is still added, because ImageResizer needs cartActivity.
        imageLoader.a(url).a(0, placeHolderHeight).a(imageView, new e_2() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    imageLoader.a(url).a(new ImageResizer(cartActivity, placeHolderWidth, placeHolderHeight)).a(imageView, new e_2() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.INVISIBLE);
                            // If both attempts fail, the product-missing image is shown and the
                            // spinner is hidden.
                            imageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    });
                }
            }
        });
    }

    public void refreshAll() {
        try {
            // This throws if bannerAdapters has not been set yet. The catch reports the error, and
            // cacheIfAllEmpty is then skipped.
            for (Map.Entry<String, BannerAdapter.CollectionProductHolder> entry : bannerAdapters.entrySet()) {
                entry.getValue().adapter.notifyDataSetChanged();
            }
            // Runs only after every adapter has been notified.
            cacheIfAllEmpty(true);
        } catch (Exception e) {
            new ErrorReportTask(cartActivity, e, ErrorConstants.error_url, ErrorConstants.error_constant, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Rebuilds every dot on each call rather than recolouring, so imageCount and position may
     * change between calls. A position outside 0..imageCount-1 leaves all dots grey.
     */
    public void drawIndicators(LinearLayout layout, int imageCount, int position) {
        layout.removeAllViews();
        for (int i = 0; i < imageCount; i++) {
            ImageView dot = new ImageView(cartActivity.getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) cartActivity.getResources().getDimension(R.dimen.banner_circular_indicator), (int) cartActivity.getResources().getDimension(R.dimen.banner_circular_indicator));
            // A fixed 12-pixel gap, in raw pixels rather than dp.
            layoutParams.leftMargin = 12;
            dot.setLayoutParams(layoutParams);
            if (i == position) {
                int color = globalData.getThemeColor();
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(color);
                drawable.setShape(GradientDrawable.OVAL);
                dot.setBackground(drawable);
            } else {
                int color = Color.parseColor("#FFBBBBBB");
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(color);
                drawable.setShape(GradientDrawable.OVAL);
                dot.setBackground(drawable);
            }
            layout.addView(dot);
        }
    }

    /**
     * Lays out two half-screen columns, one per child LayoutModel. Each banner's view_type decides
     * its tile size and whether it pairs with the next banner.
     */
    private void bindStaggeredLayout(BannerAdapter.HorizontalHolder holder, LayoutModel layoutModel) {
        try {
            ArrayList<LayoutModel> models;
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            models = layoutModel.getLayoutModels();
            holder.horizontalLayout.removeAllViews();
            holder.horizontalLayout.setWeightSum(2);
            for (int position = 0; position < models.size(); position++) {
                ArrayList<BannerModel> list = models.get(position).getList();
                LinearLayout verticalNormalViewLayout = (LinearLayout) cartActivity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                // Each column is half the screen wide and square plus the
                // home_staggered_adjust_full extra height. With a 1080-pixel screen the width is
                // 540 and the height is 540 plus the adjustment.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, (int) ((screenWidth / 2) + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));
                params.weight = 1;
                verticalNormalViewLayout.setLayoutParams(params);
                for (int j = 0; j < list.size(); j++) {
                    BannerModel model = list.get(j);
                    String viewType = model.getView_type();
                    // A view type matching none of the four names is skipped silently. A null view
                    // type throws, and the catch below abandons the rest of the layout.
                    if (viewType.equalsIgnoreCase("full")) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = screenWidth / 2;
                        int height = (int) ((screenWidth / 2) + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full));
                        layoutParams.width = width;
                        layoutParams.height = height;
                        View view = cartActivity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar dotProgressBar = view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(layoutParams);
                        bindStaggeredClick(imageView, model, j);
                        ShareHelper.ImageLoader.prepare(cartActivity, imageView, dotProgressBar);
                        loadImage(model.getBanner_url(), imageView, dotProgressBar, width, height);
                        verticalNormalViewLayout.addView(view);
                    } else if (viewType.equalsIgnoreCase("horizantal_large")) {
                        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = screenWidth / 2;
                        // "horizantal_large" must match the spelling sent in the layout data. The
                        // banner is half a column tall, for example 1080 / 2 / 2 = 270.
                        int height = screenWidth / 2 / 2;
                        layParams.width = width;
                        layParams.height = height;
                        View view = cartActivity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar dotProgressBar = view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(layParams);
                        bindStaggeredClick(imageView, model, j);
                        ShareHelper.ImageLoader.prepare(cartActivity, imageView, dotProgressBar);
                        loadImage(model.getBanner_url(), imageView, dotProgressBar, width, height);
                        verticalNormalViewLayout.addView(view);
                    } else if (viewType.equalsIgnoreCase("normal")) {
                        LinearLayout linear = (LinearLayout) cartActivity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        linear.setWeightSum(2);
                        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = screenWidth / 2 / 2;
                        int height = (screenWidth / 2 / 2);
                        layParams.width = width;
                        layParams.height = height;
                        View view = cartActivity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar dotProgressBar = view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(layParams);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.weight = 1;
                        view.setLayoutParams(params1);
                        bindStaggeredClick(imageView, model, j);
                        ShareHelper.ImageLoader.prepare(cartActivity, imageView, dotProgressBar);
                        loadImage(model.getBanner_url(), imageView, dotProgressBar, width, height);
                        linear.addView(view);
                        int nextIndex = j + 1;
                        // Two consecutive "normal" banners share one horizontal row at a quarter
                        // screen wide each. The second is consumed here and j is advanced past it.
                        // A lone "normal" fills only half of the row.
                        if (nextIndex < list.size() && list.get(nextIndex).getView_type().equalsIgnoreCase("normal")) {
                            BannerModel model1 = list.get(nextIndex);
                            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            int width1 = screenWidth / 2 / 2;
                            int height1 = screenWidth / 2 / 2;
                            layoutParams1.width = width1;
                            layoutParams1.height = height1;
                            View view1 = cartActivity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                            DotProgressBar dotProgressBar1 = view1.findViewById(R.id.home_staggered_normal_ProgressBar);
                            ImageView imageView1 = view1.findViewById(R.id.home_staggered_normal_ImageView);
                            imageView1.setLayoutParams(layoutParams1);
                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params2.weight = 1;
                            view1.setLayoutParams(params2);
                            // Both banners of the pair get the index j of the first one, so the
                            // click handler sees the same position for either.
                            bindStaggeredClick(imageView1, model1, j);
                            ShareHelper.ImageLoader.prepare(cartActivity, imageView1, dotProgressBar1);
                            loadImage(model1.getBanner_url(), imageView1, dotProgressBar1, width1, height1);
                            linear.addView(view1);
                            j += 1;
                        }
                        verticalNormalViewLayout.addView(linear);
                    } else if (viewType.equalsIgnoreCase("vertical_large")) {
                        LinearLayout linear = (LinearLayout) cartActivity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = screenWidth / 2 / 2;
                        int height = screenWidth / 2;
                        layParams.width = width;
                        layParams.height = height;
                        View view = cartActivity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar dotProgressBar = view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(layParams);
                        bindStaggeredClick(imageView, model, j);
                        ShareHelper.ImageLoader.prepare(cartActivity, imageView, dotProgressBar);
                        loadImage(model.getBanner_url(), imageView, dotProgressBar, width, height);
                        linear.addView(view);
                        int nextIndex = j + 1;
                        // Same pairing as for "normal": a following "vertical_large" shares the
                        // row and is skipped by the outer loop.
                        if (nextIndex < list.size() && list.get(nextIndex).getView_type().equalsIgnoreCase("vertical_large")) {
                            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            int width1 = screenWidth / 2 / 2;
                            int height1 = screenWidth / 2;
                            BannerModel model1 = list.get(nextIndex);
                            layoutParams1.width = width1;
                            layoutParams1.height = height1;
                            View view1 = cartActivity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                            DotProgressBar dotProgressBar1 = view1.findViewById(R.id.home_staggered_normal_ProgressBar);
                            ImageView imageView1 = view1.findViewById(R.id.home_staggered_normal_ImageView);
                            imageView1.setLayoutParams(layoutParams1);
                            bindStaggeredClick(imageView1, model1, j);
                            ShareHelper.ImageLoader.prepare(cartActivity, imageView1, dotProgressBar1);
                            loadImage(model1.getBanner_url(), imageView1, dotProgressBar1, width1, height1);
                            linear.addView(view1);
                            j += 1;
                        }
                        verticalNormalViewLayout.addView(linear);
                    }
                }
                holder.horizontalLayout.addView(verticalNormalViewLayout);
            }
        } catch (Exception e) {
            new ErrorReportTask(cartActivity, e, ErrorConstants.error_url, ErrorConstants.error_constant, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Grid variant: every banner is a half-width, quarter-screen-tall tile stacked in its column.
     * view_type is ignored here.
     */
    private void bindGridLayout(BannerAdapter.HorizontalHolder holder, LayoutModel layoutModel) {
        try {
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            ArrayList<LayoutModel> models = layoutModel.getLayoutModels();
            holder.horizontalLayout.removeAllViews();
            holder.horizontalLayout.setWeightSum(2);
            for (int position = 0; position < models.size(); position++) {
                ArrayList<BannerModel> list = models.get(position).getList();
                LinearLayout verticalNormalViewLayout = (LinearLayout) cartActivity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                // Column height grows with the number of banners, one quarter-screen row each. For
                // example, 3 banners on a 1080-pixel screen gives 270 * 3 = 810 plus the
                // adjustment.
                float height = (((screenWidth) / 4) * list.size());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, (int) (height + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));
                params.weight = 1;
                verticalNormalViewLayout.setLayoutParams(params);
                for (int j = 0; j < list.size(); j++) {
                    BannerModel model = list.get(j);
                    String viewType = model.getView_type();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int width = screenWidth / 2;
                    int height3 = (screenWidth / 4);
                    layoutParams.width = width;
                    layoutParams.height = height3;
                    View view = cartActivity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                    DotProgressBar dotProgressBar = view.findViewById(R.id.home_staggered_normal_ProgressBar);
                    ImageView imageView = view.findViewById(R.id.home_staggered_normal_ImageView);
                    imageView.setLayoutParams(layoutParams);
                    bindStaggeredClick(imageView, model, j);
                    ShareHelper.ImageLoader.prepare(cartActivity, imageView, dotProgressBar);
                    loadImage(model.getBanner_url(), imageView, dotProgressBar, width, height3);
                    verticalNormalViewLayout.addView(view);
                }
                holder.horizontalLayout.addView(verticalNormalViewLayout);
            }
        } catch (Exception e) {
            new ErrorReportTask(cartActivity, e, ErrorConstants.error_url, ErrorConstants.error_constant, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Binds a horizontal banner carousel. It trims to the limit, applies the corner, ratio and
     * view-all settings, and sets up optional indicator dots.
     */
    private void bindSliderLayout(BannerAdapter.BannerHolder2 holder, LayoutModel layoutModel) {
        String indicatorPositionString = "";
        try {
            ArrayList<BannerModel> list = layoutModel.getList();
            int size = list.size();
            // Keeps only the first getLimit() banners. If the limit is zero or negative, nothing
            // is copied and size stays as it was, since the loop never runs while the outer check
            // still passes. A limit of 0 therefore leaves size at 0 only when the list is already
            // empty.
            if (size > layoutModel.getLimit()) {
                ArrayList<BannerModel> tempList = new ArrayList<>();
                for (int i = 0; i < layoutModel.getLimit(); i++) {
                    tempList.add(list.get(i));
                }
                list = tempList;
                size = tempList.size();
            }
            // Returns before any view is touched, so an empty slider keeps whatever visibility and
            // children the holder had from earlier binding.
            if (size <= 0) return;
            boolean isViewAllShow = false;
            if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                // Malformed extra details are ignored
                try {
                    final JSONObject extraDetails = new JSONObject(layoutModel.getExtra_details());
                    if (extraDetails.has("indicator_position")) {
                        indicatorPositionString = extraDetails.getString("indicator_position");
                    }
                    // The listener keeps the parsed JSON object and rereads "feature_link" on each
                    // click. A missing or empty link makes the click do nothing.
                    holder.viewAllText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (extraDetails.has("feature_link")) {
                                String feature_link = null;
                                try {
                                    feature_link = extraDetails.getString("feature_link");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(feature_link)) {
                                    BannerModel bannerModel = new BannerModel();
                                    bannerModel.setBanner_id(feature_link);
                                    bannerModel.setType_of_banner("feature_link");
                                    // A view-all click is sent as a banner of type "feature_link"
                                    // at position 0, so it goes through the same click routing as
                                    // real banners.
                                    handleBannerClick("no_event", bannerModel, 0);
                                }
                            }

                        }
                    });
                } catch (Exception e) {
                }
            }
            JSONObject configBanner;
            String corner = "";
            String ratio = "";
            // The corner and ratio strings stay empty when no configuration banner is given. The
            // adapter then gets an empty corner, and the ratio defaults to 1:1.
            if (layoutModel.getConfigurationBanner() != null) {
                configBanner = layoutModel.getConfigurationBanner();
                if (configBanner != null) {
                    if (configBanner.has("corner")) {
                        corner = configBanner.getString("corner");
                    }
                    if (configBanner.has("ratio")) {
                        ratio = configBanner.getString("ratio");
                    }
                    // View-all visibility is set only when a configuration banner exists.
                    // Otherwise the holder keeps its previous state.
                    if (configBanner.has("view_all_show")) {
                        isViewAllShow = configBanner.getBoolean("view_all_show");
                    }
                    if (isViewAllShow) {
                        holder.viewAllLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.viewAllLayout.setVisibility(View.GONE);
                    }
                }
            }
            // This is empty unless extra details gave an "indicator_position". An empty value
            // skips the indicator setup and the bannerLayout margin reset below.
            String indicatorPosition = indicatorPositionString;
            final RecyclerView bannerListRecyclerView;
            final BannerListAdapter homeBannerAdapter;
            holder.collectionsLayout.removeAllViews();
            int rowHeight = globalData.getScreenWidth() / 2 - (int) getResources().getDimension(R.dimen.top_margin_9);
            int marginToReduce = (int) getResources().getDimension(R.dimen.top_margin_100);
            float wRatio = 1, hRatio = 1;
            if (!TextUtils.isEmpty(ratio)) {
                try {
                    // The ratio is read as "w:h" and both sides scale rowHeight. For "4:3" with
                    // rowHeight 400 this gives a width of 1600 and a height of 1200. If the text
                    // has no ':' or a side is not a number, the exception is swallowed. wRatio
                    // then keeps whatever value was parsed before the failure, and hRatio keeps
                    // its value as well.
                    String[] split = ratio.split(":");
                    wRatio = Float.parseFloat(split[0]);
                    hRatio = Float.parseFloat(split[1]);
                    if (ratio.equals("2:1")) {
                        // A "2:1" ratio shrinks the base row height to three quarters and uses a
                        // smaller peek margin. For example, a rowHeight of 500 becomes 375, so
                        // newHeight = 1 * 375 and newWidth = 2 * 375 = 750.
                        rowHeight = (int) (rowHeight * 0.75);
                        marginToReduce = (int) getResources().getDimension(R.dimen.top_margin_50);
                    }
                } catch (Exception e) {
                }
            }
            float newHeight = (hRatio * rowHeight);
            float newWidth = (wRatio * rowHeight);
            holder.collectionsLayout.getLayoutParams().height = (int) newHeight;
            View recyclerView = getLayoutInflater().inflate(R.layout.recyclerview_1, null);
            bannerListRecyclerView = (RecyclerView) recyclerView.findViewById(R.id.product_recyclerview);
            final int itemCount = size;
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(cartActivity, LinearLayoutManager.HORIZONTAL, false);
            // Starts the slider on item 1, not item 0, pulled back by marginToReduce pixels so the
            // edge of the neighbouring banner peeks in. The indicator branches below mark dot 1 as
            // current to match this start.
            linearLayoutManager.scrollToPositionWithOffset(1, marginToReduce);
            bannerListRecyclerView.setLayoutManager(linearLayoutManager);
            bannerListRecyclerView.setHasFixedSize(true);
            // Items are 30 pixels shorter than the container height set above, which leaves room
            // inside the row.
            homeBannerAdapter = new BannerListAdapter(list, corner, (int) newHeight - 30, (int) newWidth);
            bannerListRecyclerView.setAdapter(homeBannerAdapter);
            holder.collectionsLayout.addView(recyclerView);
            if (!TextUtils.isEmpty(indicatorPosition)) {
                switch (indicatorPosition) {
                    case "bottom_overlap": {
                        holder.indicator.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Drops any BELOW rule and pins the dots to the bottom edge of the banner
                        // list, centred and lifted by top_margin_10, so they overlap the images.
                        params.removeRule(RelativeLayout.BELOW);
                        params.bottomMargin = (int) cartActivity.getResources().getDimension(R.dimen.top_margin_10);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, holder.collectionsLayout.getId());
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        holder.indicator.setLayoutParams(params);
                        drawIndicators(holder.indicator, itemCount, 1);
                        break;
                    }
                    case "bottom": {
                        holder.indicator.setVisibility(View.VISIBLE);
                        drawIndicators(holder.indicator, itemCount, 1);
                        holder.indicator.bringToFront();
                        break;
                    }
                }
                // With any indicator position set, the banner layout is reset to full width with
                // no margins. This happens even when the position matches neither case.
                RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams5.setMargins(0, 0, 0, 0);
                holder.bannerLayout.setLayoutParams(layoutParams5);
            }

            // Indicator dots track scrolling only when one of the indicator cases above made the
            // indicator visible. A holder whose indicator was left visible from an earlier bind
            // also gets the listener.
            if (holder.indicator.getVisibility() == View.VISIBLE) {
                bannerListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Scrolling has stopped
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // When scrolling settles, the last fully visible item becomes the
                            // highlighted dot. This can be -1 if no item is fully visible, and
                            // then no dot is highlighted.
                            int position = layoutManager.findLastCompletelyVisibleItemPosition();
                            drawIndicators(holder.indicator, itemCount, position);
                        }

                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while binding hides the whole slider and its dots rather than showing a
            // half-built row, then reports the error.
            holder.collectionsLayout.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.GONE);
            new ErrorReportTask(cartActivity, e, ErrorConstants.error_url, ErrorConstants.error_constant, getClass().getSimpleName()).execute();
        }
    }

}
