/*
 * Feeds a RecyclerView on a category screen from a list of LayoutModel rows. getItemViewType maps
 * each row's type and layout id, plus the screen-wide layoutId, to one of four view types;
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. Category rows get
 * theme colors, an optional subtitle and a Glide thumbnail sized from half the screen width or
 * from fixed dimensions. Promo rows are expanded into a strip of banner views whose images load
 * through Glide for gifs or Picasso otherwise. Taps reach AppConfig navigation through each
 * holder's ItemClickListener, or go to handleBannerClick, which picks a destination by banner type
 * and then logs promo analytics.
 */
package quadetra.android.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.AppHelper;
import quadetra.android.app.R;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.activities.ProductActivity;
import quadetra.android.app.activities.ProductDetailsActivity;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.UrlHelper;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.common.PAEventLogger;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.PlobalFunctions;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ThemeModel;

/**
 * Screen-wide settings (config, layoutId, screenName, thumbnail shape, column width) are fixed at
 * construction and shared by every row; only layoutModels varies per position.
 */
public class CategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating, resources, Glide and Picasso requests, and for starting activities from
     * the click handlers.
     */
    private Context context;
    /**
     * Backing list read by index in every callback and scanned in full on a category tap when
     * subcategories go to the product list, so any change to it must be followed by the usual
     * RecyclerView notify calls.
     */
    private ArrayList<LayoutModel> layoutModels;
    private CategoryConfigModel categoryConfig;
    /**
     * Screen-level layout id, compared case-insensitively with the layout_id_category_3 and
     * layout_id_category_4 strings to pick view types 2 and 3 and the white banner style in
     * populateBannerLayout.
     */
    private String layoutId;
    private String screenName;
    /**
     * Starts as "square" and is replaced by the config's thumbnail_type when that is non-empty;
     * only the value "circle" changes rendering, turning thumbnails and placeholders into circular
     * drawables.
     */
    private String thumbnailType;
    private PAEventLogger eventLogger;
    private PlobalFunctions screenHelper;
    /**
     * Chooses between the root and children show-thumbnail flags and the thumbnail sizes in list
     * (non-grid) layouts.
     */
    private boolean isRootLevel;
    /**
     * Shared Picasso instance from ImageLoader, used for every banner image that is not a gif.
     */
    private Picasso picasso;
    /**
     * Half the screen width in pixels, used as the grid column width and as the base banner image
     * height; for example a 1080 px screen gives 540.
     */
    private int itemWidth;

    /**
     * Reads categoryConfig right away (thumbnail type), so a config object is required before the
     * first bind.
     */
    public CategoryRecyclerAdapter(Context context, ArrayList<LayoutModel> layoutModels, boolean isRootLevel,
                                   CategoryConfigModel categoryConfig, String layoutId, String screenName) {
        this.context = context;
        this.layoutModels = layoutModels;
        this.categoryConfig = categoryConfig;
        this.isRootLevel = isRootLevel;
        this.layoutId = layoutId;
        this.screenName = screenName;
        eventLogger=PAEventLogger.getInstance(context);
        picasso= ImageLoader.getPicasso(context);
        thumbnailType = "square";
        if (!TextUtils.isEmpty(categoryConfig.getThumbnail_type())) {
            thumbnailType = categoryConfig.getThumbnail_type();
        }
        screenHelper = PlobalFunctions.getInstance(context.getApplicationContext());
        // Integer division drops an odd pixel, so a 1081 px wide screen also gives 540.
        itemWidth = screenHelper.getScreenWidth() / 2;
    }

    /**
     * View types come from getItemViewType: 1 is a promo banner strip, 2 a list header, 3 the
     * category_viewtype_item_44 layout, and anything else a category cell whose layout depends on
     * the config.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder rcyclerViewHolder;

        switch (viewType) {
            case 1:
                // Inflated with no parent, so the root's layout_ attributes from XML are not
                // applied and the RecyclerView supplies default layout params; the header on type
                // 2 is inflated the same way.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                rcyclerViewHolder = new BannerViewHolder(v);
                break;
            case 2:
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_group_recycle, null);
                rcyclerViewHolder = new ListHeaderViewHolder(header);
                break;
            case 3:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_viewtype_item_44, parent, false);

                rcyclerViewHolder = new CategoryViewHolder(v3);
                break;
            default:
                View grid = null;
                // A theme layout_type of "grid" takes priority; the "no_padding" thumbnail variant
                // is only used for list layouts, and plain category_viewtype_category is the
                // fallback.
                if (categoryConfig.getTheme_model().getLayout_type().equals("grid")) {
                    grid = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_item, parent, false);

                } else if (!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type()) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
                    grid = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_viewtype_category_no_padding_image, parent, false);

                }else
                {
                    grid = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_viewtype_category, parent, false);

                }
                rcyclerViewHolder = new CategoryViewHolder(grid);
                break;
        }

        return rcyclerViewHolder;
    }

    /**
     * Must agree with onCreateViewHolder and onBindViewHolder, since the holder is cast to the
     * class implied by the number returned here.
     */
    @Override
    public int getItemViewType(int position) {
        LayoutModel layoutItem = layoutModels.get(position);
        String type = layoutItem.getType();
        // Promo rows with layout id "1", "2" or "square" become banners (type 1). Any other promo row
        // falls through and is typed by the screen's layoutId like a category row. Types other
        // than "promo" and "category" always get type 0.
        switch (type) {
            case "promo":
                if (layoutItem.getLayout_id().equalsIgnoreCase("1"))
                    return 1;
                if (layoutItem.getLayout_id().equalsIgnoreCase("2"))
                    return 1;
                if (layoutItem.getLayout_id().equalsIgnoreCase("square"))
                    return 1;
                break;
            case "category":break;
            default:
                return 0;
        }
        // With a layoutId equal to the layout_id_category_3 string, every category row (and every
        // promo row not caught above) becomes a type 2 header; with layout_id_category_4 it
        // becomes type 3; any other id gives type 0.
        if (TextUtils.isEmpty(layoutId)) {// default views
            return 0;
        }else if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_3))) {
            return 2;
        }else if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_4))) {
            return 3;
        }
       return  0;

    }

    /**
     * The row's CategoryModel is fetched for every view type, but only types 0, 2 and 3 use it;
     * banner rows read the LayoutModel directly.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            LayoutModel layoutItem = layoutModels.get(position);
            final CategoryModel category = layoutItem.getCategoryModel();

            // The holder's own view type equals what getItemViewType returned for this position,
            // so the casts below match the classes built in onCreateViewHolder.
            switch (holder.getItemViewType()) {
                case 0:
                case 3:// category layout
                    String title = category.getCategory_name();
                    String subTitle = category.getSub_title();
                    category.getParent_id();
                    final AppConfig appConfig = AppConfig.getInstance();
                    final CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
                    // Both branches set the subtitle visibility explicitly so a recycled holder
                    // that showed a subtitle for an earlier row does not keep it.
                    if (categoryConfig.isShow_sub_title()) {
                        if (!TextUtils.isEmpty(subTitle)) {
                            categoryHolder.subTitleView.setVisibility(View.VISIBLE);
                            categoryHolder.subTitleView.setText(subTitle);
                        } else {
                            categoryHolder.subTitleView.setVisibility(View.GONE);
                        }
                    } else {
                        categoryHolder.subTitleView.setVisibility(View.GONE);
                    }

                    // Thumbnail stays hidden with size 0 unless one of the branches below turns it
                    // on and sizes it.
                    boolean showImage = false;
                    int size = 0;
                    if (categoryConfig != null) {

                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse; the empty catch swallows it, so a bad color leaves that color and
                        // any later ones in this block unapplied while binding continues.
                        try {
                            final ThemeModel categoryThemeModel = categoryConfig.getTheme_model();
                            if (!TextUtils.isEmpty(categoryThemeModel.getBg_color())) {
                                int color = Color.parseColor(categoryThemeModel.getBg_color());
                                categoryHolder.mainLayout.setBackgroundColor(color);
                            }
                            if (!TextUtils.isEmpty(categoryThemeModel.getText_color())) {
                                int textColor = Color.parseColor(categoryThemeModel.getText_color());
                                categoryHolder.titleView.setTextColor(textColor);
                            }
                            if (!TextUtils.isEmpty(categoryThemeModel.getSecondary_text_color())) {
                                int SubTitleColor = Color.parseColor(categoryThemeModel.getSecondary_text_color());
                                categoryHolder.subTitleView.setTextColor(SubTitleColor);
                            }
                            if (!TextUtils.isEmpty(categoryThemeModel.getIcon_color())) {
                                int ImageColor = Color.parseColor(categoryThemeModel.getIcon_color());
                                categoryHolder.groupImageView.setColorFilter(ImageColor);
                            }
                        } catch (Exception ex) {

                        }

                        // Grid sizing applies only to types other than 3; the thumbnail becomes a
                        // square of the column width minus top_margin_15, e.g. 540 minus a 15 px
                        // dimension gives 525.
                        if (categoryConfig.getTheme_model().getLayout_type().equals("grid") && holder.getItemViewType() != 3) {
                            size = itemWidth - (int) context.getResources().getDimension(R.dimen.top_margin_15);
                            // Alternates margins by position parity: position 0 gets left
                            // top_margin_10 and right top_margin_5, position 1 gets left
                            // top_margin_5 and right top_margin_10, so the wider gap lands on the
                            // outer edge of each pair.
                            if ((position + 1) % 2 == 0) {

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);

                                params.setMargins(
                                        (int) context.getResources().getDimension(R.dimen.top_margin_5),
                                        (int) context.getResources().getDimension(R.dimen.top_margin_5),
                                        (int) context.getResources().getDimension(R.dimen.top_margin_10),
                                        (int) context.getResources().getDimension(R.dimen.top_margin_5));

                                categoryHolder.mainLayout.setLayoutParams(params);

                            } else {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);

                                params.setMargins(
                                        (int) context.getResources().getDimension(R.dimen.top_margin_10),
                                        (int) context.getResources().getDimension(R.dimen.top_margin_5),
                                        (int) context.getResources().getDimension(R.dimen.top_margin_5),
                                        (int) context.getResources().getDimension(R.dimen.top_margin_5));

                                categoryHolder.mainLayout.setLayoutParams(params);

                            }
                            // Line count is forced only for values above 1; otherwise the layout's
                            // own title line setting stays.
                            if (categoryConfig.getTitle_max_line_count() > 1) {
                                categoryHolder.titleView.setLines(categoryConfig.getTitle_max_line_count());
                            }
                            showImage = true;
                        } else {
                            // List layouts use fixed dimensions: root rows are top_margin_60
                            // (top_margin_80 with "no_padding"), child rows top_margin_50
                            // (top_margin_70), and the matching root or children flag decides
                            // whether the image shows.
                            size = (int) context.getResources().getDimension(R.dimen.top_margin_60);
                            if (!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type()) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
                                size = (int) context.getResources().getDimension(R.dimen.top_margin_80);
                            }

                            if (isRootLevel) {
                                showImage = categoryConfig.isShow_thumbnail_on_root();
                            } else {
                                showImage = categoryConfig.isShow_thumbnail_on_children();
                                size = (int) context.getResources().getDimension(R.dimen.top_margin_50);
                                if (!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type()) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
                                    size = (int) context.getResources().getDimension(R.dimen.top_margin_70);
                                }
                            }
                        }
                        if (holder.getItemViewType() == 3)// category layout view type
                        {
                            categoryHolder.subTitleView.setVisibility(View.GONE);
                            showImage = false;
                        }
                        // Clearing the earlier target stops a request started for a previous row
                        // from finishing later and writing its bitmap into this recycled holder.
                        Glide.with(context).clear(categoryHolder.thumbnailTarget);
                        categoryHolder.thumbnailTarget = null;
                        if (showImage) {

                            // The square size is written straight into the ImageView's existing
                            // layout params, so the XML layout must give it params to modify.
                            categoryHolder.imageView.getLayoutParams().width = size;
                            categoryHolder.imageView.getLayoutParams().height = size;

                            ImageInfo imageInfo = category.getImageInfo();
                            if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {

                                // Loaded as a bitmap into a CustomTarget so the circle option can
                                // wrap it in a RoundedBitmapDrawable; the target is kept on the
                                // holder so the next bind can clear it.
                                categoryHolder.thumbnailTarget =
                                        Glide.with(context).asBitmap()
                                        .load(imageInfo.getSrc())
                                        .placeholder(R.drawable.new_no_img)
                                        .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                                // Only "circle" gets a circular drawable; every
                                                // other thumbnail type shows the bitmap unchanged.
                                                if (thumbnailType.equals("circle")) {
                                                    RoundedBitmapDrawable circularBitmapDrawable =
                                                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                                    circularBitmapDrawable.setCircular(true);
                                                    categoryHolder.imageView.setImageDrawable(circularBitmapDrawable);
                                                } else
                                                    categoryHolder.imageView.setImageBitmap(resource);
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                // On failure the no-image drawable is shown in the
                                                // same shape a successful load would have, circular
                                                // when thumbnailType is "circle".
                                                super.onLoadFailed(errorDrawable);
                                                if (thumbnailType.equals("circle"))
                                                {
                                                    Bitmap noImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                                    RoundedBitmapDrawable errorBitmapDrawable =
                                                            RoundedBitmapDrawableFactory.create(context.getResources(), noImg);
                                                    errorBitmapDrawable.setCircular(true);
                                                    categoryHolder.imageView.setImageDrawable(errorBitmapDrawable);

                                                }else {
                                                    categoryHolder.imageView.setImageResource(R.drawable.new_no_img);
                                                }
                                            }
                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }

                                        });
                            } else {
                                // With no image source no request is started; the no-image
                                // drawable is set at once, using the same circle rule as the load
                                // callbacks.
                                if (thumbnailType.equals("circle"))
                                {
                                    Bitmap noImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                    RoundedBitmapDrawable placeholderBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(context.getResources(), noImg);
                                    placeholderBitmapDrawable.setCircular(true);
                                    categoryHolder.imageView.setImageDrawable(placeholderBitmapDrawable);
                                }else {
                                    categoryHolder.imageView.setImageResource(R.drawable.new_no_img);
                                }
                            }
                        }else {
                            // Reached whenever showImage is false, which includes every type 3
                            // row.
                            categoryHolder.imageView.setVisibility(View.GONE);
                        }

                    }
                    // Category names are parsed as HTML, so markup and entities in the name render
                    // as styled text.
                    if (categoryConfig.isShow_title()) {
                        categoryHolder.titleView.setText(Html.fromHtml(title));
                    }else {
                        categoryHolder.titleView.setVisibility(View.GONE);
                    }

                    // The category's own text color is applied after the config theme color, so it
                    // overrides it for this row only.
                    ThemeModel themeModel = category.getTheme_model();
                    if (themeModel != null) {
                        if (!TextUtils.isEmpty(themeModel.getText_color())) {
                            int textColor = Color.parseColor(themeModel.getText_color());
                            categoryHolder.titleView.setTextColor(textColor);

                        }
                    }
                    // A new listener is set on each bind and captures this bind's category, so a
                    // tap always opens the row currently shown, whatever position value arrives.
                    categoryHolder.setClickListener(new ItemClickListener() {

                        @Override
                        public void onItemClick(View v, int pos, boolean isLongClick) {

                            AnalyticsLogger.log("CtgPg-RecyclerviewAdapterCategory-setClickListener-name-" + category.getCategory_name());
                            // With subcategories on the product list, the tapped category is
                            // opened together with every "category" row whose category type
                            // matches the category string, in list order; promo rows are skipped
                            // by the switch. Otherwise only the tapped category is passed to
                            // openCategory.
                            if (categoryConfig.isIs_Subcategories_on_plp()) {
                                ArrayList<CategoryModel> categoryModels = new ArrayList<>();
                                for (int c = 0; c < layoutModels.size(); c++)
                                {
                                    LayoutModel layoutModel = layoutModels.get(c);
                                    switch (layoutModel.getType()) {
                                        case "category":
                                            CategoryModel categoryModel = layoutModel.getCategoryModel();
                                            if (categoryModel.getCategoryType().equalsIgnoreCase(context.getString(R.string.category)))
                                                categoryModels.add(categoryModel);
                                            break;
                                    }
                                }
                                appConfig.openCategoryWithList(context, category, categoryConfig, layoutId, "", screenName, categoryModels);


                            } else {
                                appConfig.openCategory(context, category, categoryConfig, layoutId, "", screenName);
                            }
                        }
                    });
                    break;
                case 1:
                    //promo banner layout1(1st & 2nd)
                    BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                    /*if get count is zero then hide layouts*/

                    if (layoutItem.getLimit() == 0) {
                        bannerHolder.collectionsLayout.setVisibility(View.GONE);
                        return;
                    }
                    // Layout "2" lays banners side by side; "1", "square" and any other id stack
                    // them vertically.
                    if (layoutItem.getLayout_id().equalsIgnoreCase("2")) { /*if current layout is 2nd*/
                        bannerHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    } else { /*if current layout is 1st*/
                        bannerHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    }
                    populateBannerLayout(bannerHolder.collectionsLayout, layoutItem);
                    break;
                case 2:// list header layout
                    // Header rows show only the category name, parsed as HTML, and open that
                    // category with openCategory; they never use the subcategory list path.
                    final ListHeaderViewHolder listHeaderViewHolder = (ListHeaderViewHolder) holder;
                    String title_List = category.getCategory_name();
                    final AppConfig headerAppConfig = AppConfig.getInstance();
                    listHeaderViewHolder.headerView.setText(Html.fromHtml(title_List));
                    listHeaderViewHolder.setClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(View v, int pos, boolean isLongClick) {

                            AnalyticsLogger.log("CtgPg-RecyclerviewAdapterCategory-setClickListener-name-" + category.getCategory_name());
                            headerAppConfig.openCategory(context, category, categoryConfig, layoutId, "", screenName);
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            // Any exception during binding is reported through ErrorReportTask and the row keeps
            // whatever was bound before the failure.
            new ErrorReportTask(context, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public int getItemCount() {
        return layoutModels.size();
    }

    /**
     * Rebuilds the banner strip from scratch on each bind; removeAllViews first keeps a recycled
     * holder from accumulating banner views from earlier rows.
     */
    private void populateBannerLayout(LinearLayout banner_linear, LayoutModel layoutModel) {
        ArrayList<BannerModel> bannerModels = layoutModel.getList();
         if (bannerModels !=null && bannerModels.size()>0) {
            /*if the bannerModels has elements*/
            banner_linear.setVisibility(View.VISIBLE);
            banner_linear.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final int screenWidth=context.getResources().getDisplayMetrics().widthPixels;
            // Each banner gets weight 1/limit, e.g. limit 3 gives about 0.333 each; the guard
            // avoids dividing by zero when limit is 0, in which case the loop does not run.
            float initWeight = (layoutModel.getLimit() > 0) ? ((float) 1 / layoutModel.getLimit()) : 0;
            // The loop runs to the layout's limit or the list size, whichever is smaller.
            for (int i = 0; i < layoutModel.getLimit(); i++) {
                // With limit 4 and only 2 banners, two views are built and each still gets weight
                // 0.25.
                if (i >= bannerModels.size()) break;
                final BannerModel bannerModel = bannerModels.get(i);
                final String bannerUrl=bannerModel.getBanner_url();
                // Banners with an empty URL are skipped, but the tag below keeps the original
                // index i, so positions sent to analytics can have gaps.
                if (!TextUtils.isEmpty(bannerUrl)) {
                    View bulkLayout;
                    // Layout "2" uses the circle item layout and shows banner_name in its caption;
                    // other layouts use the plain image layout with no caption.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        bulkLayout = inflater.inflate(R.layout.home_page_new_collection_image_layout_for_circle, null);
                        TextView home_bannName_tv = bulkLayout.findViewById(R.id.home_page_collection_image_layout_textView);
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            home_bannName_tv.setText(bannerModel.getBanner_name());
                            home_bannName_tv.setVisibility(View.VISIBLE);
                        }
                    } else
                        bulkLayout = inflater.inflate(R.layout.home_page_new_collection_image_layout, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = initWeight;
                    bulkLayout.setLayoutParams(params);
                    final ImageView imageView = bulkLayout.findViewById(R.id.popular_offer_1);
                    bulkLayout.setTag(i);
                    // Default image height is the column width minus home_layout_2_margin_bottom,
                    // e.g. 540 minus 16 gives 524; on a layout_id_category_4 screen the item gets
                    // a white background, that margin moves to the bottom of the top layout, and
                    // the height becomes the full column width.
                    int imgHeight = itemWidth - (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                    if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_4))) {
                        RelativeLayout topLayout = bulkLayout.findViewById(R.id.home_page_collection_image_RelativeLayout);
                        topLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
                        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                        imgParams.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        imgHeight = itemWidth;
                    }

                    // Only layouts "1" and "square" have their image height set; "square" uses the
                    // screen width minus twice the margin, e.g. 1080 minus 32 gives 1048. Layout
                    // "2" keeps its XML height, though finalHeight is still used to size the
                    // Picasso request.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        imageView.getLayoutParams().height = imgHeight;
                    } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                        imgHeight = screenWidth - ((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) + (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        imageView.getLayoutParams().height = imgHeight;
                    }
                    final int finalHeight = imgHeight;
                    // Gif banners go through Glide with a 30 second timeout, automatic disk
                    // caching and a no-image error drawable; all other banners go through Picasso
                    // resized to finalHeight with width 0, which keeps the aspect ratio.
                    if (!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
                        Glide.with(context)
                                .load(bannerUrl).timeout(30 * 1000)
                                .error(R.drawable.icon_product_no_image)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).into(imageView);
                    } else {
                        picasso.load(bannerUrl).resize(0, finalHeight).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // On a failed first load, Picasso retries with a
                                // ResizeTransformation to screenWidth by finalHeight; if that also
                                // fails the no-image icon is shown, and exceptions thrown while
                                // starting the retry are swallowed.
                                try {
                                    picasso.load(bannerUrl)
                                            .transform(new ResizeTransformation(context, screenWidth, finalHeight))
                                            .into(imageView, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    imageView.setImageResource(R.drawable.icon_product_no_image);
                                                }
                                            });
                                } catch (Exception ignored) {

                                }
                            }
                        });
                    }

                    // The tag set above holds the banner's index i; if it is missing or not a
                    // number the position falls back to 0 before the promo tag type, banner and
                    // position are passed on.
                    bulkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int positionWeight= 0;
                            try {
                                positionWeight= Integer.parseInt(v.getTag().toString());
                            }catch (Exception ignored)
                            {}
                            handleBannerClick(context.getString(R.string.tag_type_promo),bannerModel, positionWeight);
                        }
                    });
                    banner_linear.addView(bulkLayout);
                }
            }
        } else {
            /*if the bannerModels has no elements*/
            banner_linear.setVisibility(View.GONE);
        }
    }

    /**
     * Compares type_of_banner case-insensitively with string resources to pick a destination;
     * analytics are sent after the chain for every outcome, including an unmatched type or a
     * skipped URL. Any exception, including one from a missing banner type, is reported and
     * nothing further runs.
     */
    private void handleBannerClick(String tagType, BannerModel bean, int pos) {
        try {
            AppConfig appConfig = AppConfig.getInstance();
            if (bean.getType_of_banner().equalsIgnoreCase(context.getString(R.string.webview))) {
                // Empty URLs and the literal text "null" are ignored; a valid URL is sent to
                // MainActivityContainer as a feature_details JSON string with container_id "4",
                // the app details and elements_json.webview_url.
                if (!TextUtils.isEmpty(bean.getWeb_url()) && !bean.getWeb_url().equalsIgnoreCase("null")) {

                    JSONObject featureDetails = new JSONObject();
                    if (!TextUtils.isEmpty(bean.getBanner_name())) {
                        featureDetails.put("feature_name", bean.getBanner_name());
                    } else {
                        // feature_name falls back to a single space when the banner has no name.
                        featureDetails.put("feature_name", " ");
                    }
                    featureDetails.put("container_id", "4");
                    featureDetails.put("app_details", appConfig.getAppDetails(context));
                    JSONObject elements_json = new JSONObject();
                    elements_json.put("webview_url", bean.getWeb_url());
                    featureDetails.put("elements_json", elements_json);
                    Intent slider_web_view = new Intent(context, MainActivityContainer.class);
                    slider_web_view.putExtra("feature_details", featureDetails.toString());
                    context.startActivity(slider_web_view);
                }

            } else if (bean.getType_of_banner().equalsIgnoreCase(context.getString(R.string.external_webview))) {
                // External pages open in a Custom Tab tinted with the app's primary color, showing
                // the page title, a back-arrow close icon and a URL bar that hides on scroll.
                if (!TextUtils.isEmpty(bean.getWeb_url()) && !bean.getWeb_url().equalsIgnoreCase("null")) {
                    Uri uri = Uri.parse(bean.getWeb_url());
                    CustomTabsIntent.Builder intentC2DBuilder = new CustomTabsIntent.Builder();
                    intentC2DBuilder.setToolbarColor(AppHelper.getPrimaryColor());
                    intentC2DBuilder.setShowTitle(true);
                    intentC2DBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.back_arrow));
                    intentC2DBuilder.enableUrlBarHiding();
                    intentC2DBuilder.build().launchUrl(context, uri);
                }

            } else if (bean.getType_of_banner().equalsIgnoreCase(context.getString(R.string.product))) {
                // Product banners open ProductDetailsActivity with the tag built by
                // AppConfig.getProductTag and ID fixed at 0.
                Intent product_webView = new Intent(context, ProductDetailsActivity.class);
                product_webView.putExtra("TAG", appConfig.getProductTag(bean));
                product_webView.putExtra("ID", 0);
                context.startActivity(product_webView);

            } else if (bean.getType_of_banner().equalsIgnoreCase(context.getString(R.string.category))) {
                // Category, sub_categories and all_products banners all open ProductActivity with
                // the same extras: banner_id as ID, plus the banner name and category model under
                // keys taken from string resources.
                Intent product_webView = new Intent(context, ProductActivity.class);
                product_webView.putExtra("ID", bean.getBanner_id());
                product_webView.putExtra(context.getString(R.string.title), bean.getBanner_name());
                product_webView.putExtra(context.getString(R.string.categorymodel), bean.getCategoryModel());
                context.startActivity(product_webView);

            } else if (bean.getType_of_banner().equalsIgnoreCase(context.getString(R.string.sub_categories))
                    ||bean.getType_of_banner().equalsIgnoreCase(context.getString(R.string.all_products))) {
                Intent product_webView = new Intent(context, ProductActivity.class);
                product_webView.putExtra("ID", bean.getBanner_id());
                product_webView.putExtra(context.getString(R.string.title), bean.getBanner_name());
                product_webView.putExtra(context.getString(R.string.categorymodel), bean.getCategoryModel());
                context.startActivity(product_webView);
            } else if (bean.getType_of_banner().equalsIgnoreCase(context.getString(R.string.browser))) {
                // Browser banners pass the URL to UrlHelper.openUrl without the empty or "null"
                // check the webview branches use.
                UrlHelper.openUrl(context, bean.getWeb_url());
            }
            eventLogger.sendBannerPromoAnalytics(context,tagType,bean,pos);
        } catch (Exception e) {
            new ErrorReportTask(context, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Callback that both clickable holders forward taps to; both pass false for isLongClick, and
     * the listeners set in onBindViewHolder ignore the position and use the category they
     * captured.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int pos, boolean isLongClick);
    }

     /**
      * Caches the category cell's views by id; every layout inflated for types 0 and 3 has to
      * provide these ids for binding to find them.
      */
     public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView subTitleView;
        private ConstraintLayout mainLayout;
        private ImageView groupImageView;
        private ImageView imageView;
        private ItemClickListener clickListener;
        /**
         * Glide target of the current bind, cleared and replaced at the start of the next bind so
         * old requests cannot update this holder.
         */
        private com.bumptech.glide.request.target.CustomTarget<Bitmap> thumbnailTarget;

         public CategoryViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.viewtype_category_title_textview);
            subTitleView = (TextView) v.findViewById(R.id.viewtype_category_sub_title_textview);
            mainLayout = (ConstraintLayout) v.findViewById(R.id.viewtype_category_main_relativeLayout);
            groupImageView = (ImageView) v.findViewById(R.id.viewtype_category_title_group_imageView);
            imageView = (ImageView) v.findViewById(R.id.viewtype_category_imageView);
            // The whole item view is the touch target; onClick forwards only when a listener has
            // been set.
            v.setOnClickListener(this);


        }


         public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // Passes the holder's position at tap time; nothing happens if no listener was set.
            if (clickListener != null) clickListener.onItemClick(view, getPosition(), false);

        }
    }

    /**
     * Holder for type 2 rows; only headerView is written by this adapter, and taps on the whole
     * row go to the listener set during binding.
     */
    public class ListHeaderViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private TextView headerView, shadowView;
        private ItemClickListener clickListener;

         public ListHeaderViewHolder(View v) {
            super(v);
            this.headerView = v.findViewById(R.id.txtListHeader);
            this.shadowView = v.findViewById(R.id.textview_shadow);
            v.setOnClickListener(this);
        }

         /**
          * Replaced on every bind so the header always opens the category currently shown.
          */
         public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) clickListener.onItemClick(view, getPosition(), false);

        }
    }

     /**
      * Holds only the strip container; its banner children are removed and rebuilt on each bind by
      * populateBannerLayout.
      */
     public class BannerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout collectionsLayout;

         public BannerViewHolder(View itemView) {
            super(itemView);
            collectionsLayout = itemView.findViewById(R.id.home_screen_collections_LinearLayout);
        }

    }


}
