package quadetra.android.app.home;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.utils.CartRepository;
import quadetra.android.app.utils.ImageLoader;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import java.util.ArrayList;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.LayoutModel;

/**
 * Home screen fragment: maps each entry of layoutModels to a list row type and builds the row and
 * product-cell view holders for it.
 */
public class HomeFragment extends BaseFragment2 {
    public ArrayList<LayoutModel> layoutModels;
    private ArrayList<LayoutModel> pendingLayouts;
    boolean isRefreshing2 = false;
    public boolean hasNewUpdates = false, hasBanners = false;
    private int containerHeight;
    private CartRepository dataHelper;
    private ProgressDialog progressDialog = null;
    private int refreshCount = 0;

    //Creating Messeneger object
    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * Dispatches service replies by message code; codes without a case fall through to the default
     * Handler behaviour.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleProductListResponse(msg);
                    break;
                case 10:
                    handleLimespotError(msg);
                    break;
                case 55:
                    handleLimespotResponse(msg);
                    break;
                case 59:
                    handleLayoutProductsResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }


    public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int extraCount = 0;


        public class BannerHolder extends RecyclerView.ViewHolder {
            View itemView;
            AutoScrollViewPager pager;
            LinearLayout indicator;
            RelativeLayout bannerLayout;

            public BannerHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                pager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
                indicator = (LinearLayout) itemView.findViewById(R.id.indicator);
            }
        }

        public class HorizontalHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public HorizontalHolder(View itemView) {
                super(itemView);
                horizontalLayout = (LinearLayout) itemView.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }

        public class BannerHolder2 extends RecyclerView.ViewHolder {
            RelativeLayout viewAllLayout;
            RelativeLayout bannerLayout;
            LinearLayout indicator;
            TextView viewAllText;
            LinearLayout collectionsLayout;

            public BannerHolder2(View itemView) {
                super(itemView);
                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
                indicator = (LinearLayout) itemView.findViewById(R.id.indicator);
                viewAllLayout = (RelativeLayout) itemView.findViewById(R.id.view_all_layout);
                viewAllText = (TextView) itemView.findViewById(R.id.txt_view_all);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
            }
        }

        public class EmptyHolder extends RecyclerView.ViewHolder {
            public EmptyHolder(View itemView) {
                super(itemView);
            }
        }


        /**
         * Maps a layout type string to a view type number; switching on a null type throws. Plain
         * promos with layout id "1" or "square" (any case) share view type 0 with unknown types;
         * any other promo layout id gets the circular view type 1. Numbers 15 and 17 are unused.
         */
        @Override
        public int getItemViewType(int position) {
            LayoutModel layoutModel = layoutModels.get(position);
            String type = layoutModel.getType();
            switch (type) {
                case "promo":
                    // getLayout_id() must be non-null for promo rows, or this throws.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        return 0;
                    } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                        return 0;
                    } else {
                        return 1;
                    }
                case "productcollection":
                    return 3;
                case "banner":
                    return 2;
                case "products":
                    return 4;
                case "staggered":
                    return 5;
                case "announcement_promo":
                    return 6;
                case "animated_promo":
                    return 7;
                case "limespot":
                    return 8;
                case "HOME_DUMMY_SEARCH_BAR":
                    return 9;
                case "dynamic_shelf":
                    return 10;
                case "webview":
                    return 11;
                case "banner_dynamic_shelf":
                    return 12;
                case "tab_banner":
                    return 13;
                case "card_banner":
                    return 14;
                case "banner_grid":
                    return 16;
                case "data_source_api":
                    return 18;
                case "nosto":
                    return 19;
                default:
                    return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Several view types share one holder class and layout. Rows are inflated with a null
            // parent, so root layout params from the XML are dropped. A view type with no case
            // returns null, which RecyclerView does not accept.
            switch (viewType) {
                case 2:
                case 12:
                    View bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_banner, null);
                    return new BannerHolder(bannerView);
                case 0:
                case 6:
                case 10:
                case 7:
                case 11:
                case 13:
                case 16:
                case 14:
                case 18:
                    View promoBannerview1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new BannerHolder2(promoBannerview1);
                case 1:
                    View promoBannerview2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner_circle, null);
                    return new BannerHolder2(promoBannerview2);
                case 3:
                case 4:
                case 19:
                case 8:
                    View productGridView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_collectionproducts, null);
                    return new CollectionProductsHolder(productGridView);
                case 5:
                    View horizontalview = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_staggred_view_horizontal_main, null);
                    return new HorizontalHolder(horizontalview);
                case 9:
                    View dummydearchbar = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    return new EmptyHolder(dummydearchbar);
            }

            return null;
        }

    }

    /**
     * Builds product cells; which child views are looked up depends on layout.getLayout_id() and
     * gridLayoutId. Views outside the chosen branch stay null.
     */
    public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Bitmap likeBitmap = null;
        private Bitmap errorBitmap = null;
        private String gridLayoutId = "1";
        private boolean showPrice = true;
        private String contentAlignment = "center";
        private LayoutModel layout;

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            DotProgressBar imageProgressBar;
            TextView priceDiscountedText, priceMrpText;
            RelativeLayout promoBannerLayout , shopTheLookLayout;
            ImageView promoBannerImage, shopTheLookImage;
            LinearLayout additionalLabelLayout;
            Button addToCartButton;
            DotProgressBar promoBannerProgress, shopTheLookProgress ,stickerProgress;
            TextView titleText, shopTheLookButton ,stickerTitle;
            ImageView productImage, videoPlayImage,stickerImage;
            ImageView removeImage;
            LinearLayout itemLayout, ratingLayout,stickerLayout;
            int lastPosition;
            TextView reviewText;
            TextView outOfStockText;
            RatingBar ratingBar;
            LinearLayout actionLayout;
            TextView discountPercentText;
            LinearLayout topLeftLayout, topRightLayout, bottomLeftLayout, bottomRightLayout;

            /**
             * width1 and height1 are pixel sizes; -1 means the inflated size is kept.
             */
            public ProductViewHolder(View itemView, final int width1, final int height1) {
                super(itemView);
                this.itemView = itemView;
                imageProgressBar = itemView.findViewById(R.id.product_grid_item_image_progressBar);
                priceDiscountedText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                priceMrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                ratingLayout = (LinearLayout) itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = itemView.findViewById(R.id.layout_addtional_lable);

                // Layout id "1" (any case) and the three horizontal ids use the product-grid item
                // view ids; every other layout id uses the wishlist-style ids, and that path never
                // sets itemLayout or the promo and shop-the-look views.
                if (!layout.getLayout_id().equalsIgnoreCase("1") &&
                        !layout.getLayout_id().equals("horizontal_scroll") &&
                        !layout.getLayout_id().equals("horizontal_grid")
                        && !layout.getLayout_id().equals("horizontal_carousel")) {

                    titleText = (TextView) itemView
                            .findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) itemView
                            .findViewById(R.id.imgView_product_image);
                    removeImage = (ImageView) itemView
                            .findViewById(R.id.imgView_remove_product);


                } else {
                    titleText = (TextView) itemView.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) itemView
                            .findViewById(R.id.imageview_product);
                    removeImage = (ImageView) itemView
                            .findViewById(R.id.imageview_wish_icon);

                    itemLayout = (LinearLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    // Reads the outer adapter's layout field, so layout must be assigned before
                    // any holder is constructed or these checks throw. The inner check for id "1"
                    // repeats a condition already true here.
                    if (gridLayoutId.equals("2") && layout.getLayout_id().equalsIgnoreCase("1")) {
                        topLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);

                        if (layout.getLayout_id().equalsIgnoreCase("1")) {
                            CardView cardView = (CardView) itemView.findViewById(R.id.product_grid_item_cardview);
                            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            relativeParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1));
                            cardView.setLayoutParams(relativeParams);
                        }
                        FlowLayout FlowLayoutPrice = (FlowLayout) itemView.findViewById(R.id.flow_layout_price);
                        // Any alignment other than "center" gives start-aligned title and price,
                        // with the price row laid out horizontally.
                        if (!contentAlignment.equals("center")) {
                            LinearLayout productTitleLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_price);
                            productTitleLayout.setGravity(Gravity.START);
                            priceLayout.setGravity(Gravity.START);
                            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            FlowLayoutPrice.setGravity(Gravity.START);
                            FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) priceMrpText.getLayoutParams();
                            priceMrpText.setLayoutParams(layoutParams);
                            if(additionalLabelLayout!=null) {
                                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(layoutParams1);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        } else {
                            FlowLayoutPrice.setGravity(Gravity.CENTER);
                        }
                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    promoBannerLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    promoBannerImage = (ImageView) itemView.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = (ImageView) itemView.findViewById(R.id.imageview_product_shop_the_look);
                    shopTheLookButton = (TextView) itemView.findViewById(R.id.btn_shopthelook);
                    promoBannerProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    if (gridLayoutId.equals("2")) {
                        topLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                    }
                    // Promo banners are taller than product cells by the top_margin_50 dimension;
                    // shop-the-look views match the cell height exactly. -1 leaves the inflated
                    // sizes in place.
                    if (height1 != -1) {
                        //offer banner sizes
                        promoBannerImage.getLayoutParams().height = (int) HomeFragment.this.getResources().getDimension(R.dimen.top_margin_50) + height1;
                        promoBannerLayout.getLayoutParams().height = (int) HomeFragment.this.getResources().getDimension(R.dimen.top_margin_50) + height1;

                        //shop the look sizes
                        shopTheLookProgress.getLayoutParams().height = height1;
                        shopTheLookImage.getLayoutParams().height = height1;

                    }
                    if (width1 != -1) {
                        promoBannerImage.getLayoutParams().width = width1;
                        promoBannerLayout.getLayoutParams().width = width1;
                        shopTheLookLayout.getLayoutParams().width = width1;
                    }
                }
                stickerLayout=(LinearLayout)itemView.findViewById(R.id.layout_sticker);
                stickerImage=(ImageView)itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle=(TextView)itemView.findViewById(R.id.txt_sticker_title);
                stickerProgress=(DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);

                outOfStockText = (TextView) itemView.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);
                ratingBar = (RatingBar) itemView.findViewById(R.id.product_review_ratingbar);
                reviewText = (TextView) itemView.findViewById(R.id.product_review_TextView);
                videoPlayImage = (ImageView) itemView.findViewById(R.id.imageView_video_play);
                discountPercentText = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                // A width1 of -1 means no size was given; the image width then falls back to
                // containerHeight and its height stays as inflated. Any exception from missing
                // layout params is swallowed, so a failure here leaves the image at its XML size
                // without stopping the holder.
                try {
                    if (width1 != -1) {
                        productImage.getLayoutParams().width = width1;
                        productImage.getLayoutParams().height = height1;
                    } else {
                        productImage.getLayoutParams().width = containerHeight;
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                if (layout.getLayout_id().equals("horizontal_scroll")) {
                    // horizontal_scroll, horizontal_carousel and horizontal_grid cells get a fixed
                    // width of width1 + 1, e.g. 300 gives 301 px, with full parent height. A
                    // width1 of -1 would give a width of 0, which Android reads as MATCH_PARENT.
                    // itemLayout is only looked up in the else branch above, and all horizontal
                    // layout ids take that branch, so it is non-null here.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width1 + 1, ViewGroup.LayoutParams.MATCH_PARENT);
                    itemLayout.setLayoutParams(layoutParams);
                    itemLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

                                @SuppressWarnings("deprecation")
                                @Override
                                public void onGlobalLayout() {
                                    // The listener removes itself on its first call, so the height
                                    // is captured once per holder and later relayouts do not
                                    // overwrite refreshCount.
                                    itemLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    itemLayout.getMeasuredWidth();
                                    // Remember the measured item height for the trailing cell of the row
                                    refreshCount = itemLayout.getMeasuredHeight();
                                }
                            });
                    if (gridLayoutId.equals("2")) {
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                        priceMrpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
                        priceDiscountedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                        // Every child of additionalLabelLayout must contain a TextView with id
                        // txt_discount_message. A missing one gives a null and setLines throws.
                        int childCount = additionalLabelLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            TextView m = (TextView) additionalLabelLayout.getChildAt(i).findViewById(R.id.txt_discount_message);
                            m.setLines(3);
                            m.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0F);
                        }
                    }
                } else if (layout.getLayout_id().equalsIgnoreCase("1")) {
                    if (gridLayoutId.equals("2")) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                        itemLayout.setLayoutParams(layoutParams);
                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemLayout.setLayoutParams(layoutParams);
                    }
                } else if (layout.getLayout_id().equals("horizontal_carousel") || layout.getLayout_id().equals("horizontal_grid")) {

                    // The add-to-cart and rating rows get fixed heights so cells in the same
                    // horizontal row stay aligned.
                    if(appConfig.isAddToCartEnabled())
                    {
                        if(additionalLabelLayout!=null)
                        {
                            additionalLabelLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_26);
                        }
                    }
                   if(ratingLayout!=null){
                       ratingLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_20);

                   }
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width1 + 1, ViewGroup.LayoutParams.MATCH_PARENT);
                    itemLayout.setLayoutParams(layoutParams);
                    if (gridLayoutId.equals("2")) {
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                        priceMrpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
                        priceDiscountedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                        int childCount = additionalLabelLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            TextView m = (TextView) additionalLabelLayout.getChildAt(i).findViewById(R.id.txt_discount_message);
                            m.setLines(3);
                            m.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0F);
                        }
                    }
                    // The button text is shrunk for carousel and grid cells; errors while setting
                    // it are ignored.
                    if(shopTheLookButton != null) {
                        try {
                            shopTheLookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7.0F);
                        } catch (Exception e) {

                        }
                    }
                }
                // The image is loaded after its size is set above, so the loader works with the
                // final layout params.
                ImageLoader.Companion.load(context, productImage, imageProgressBar);
            }
        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            ImageView arrowImage;
            RelativeLayout itemLayout;


            /**
             * The arrow tint is resolved through the application context of the fragment's
             * context.
             */
            public CollectionViewHolder(View itemView, int width, int height) {
                super(itemView);
                arrowImage = (ImageView) itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(HomeFragment.this.context.getApplicationContext(), R.color.register_button_color));
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
                // Fall back to the given height until a product item has been measured
                if(refreshCount < 1){
                    refreshCount = height ;
                }
                // Rows are one pixel wider than the given width, matching the +1 used for
                // horizontal product cells, and take refreshCount as their height. refreshCount is
                // overwritten by a product cell's measured height in a layout callback, so a
                // collection row built after that callback gets the measured height and one built
                // before it gets the height argument.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width+1, refreshCount);
                itemLayout.setLayoutParams(layoutParams);
            }
        }
    }
}
