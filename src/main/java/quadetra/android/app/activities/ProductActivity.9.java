package quadetra.android.app.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.ShareHelper;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import privaza.android.baselib.callbacks.ScreenCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

public class ProductActivity extends BaseActivity implements ScreenCallback {

    public AppConfig appPreferences;
    TextView titleView = null;
    TextView subtitleView = null;
    HeaderClickListener filterClickListener = null;
    AlertDialog alertDialog = null;
    ProductActivity.FilterClickListener detailsHandler = null;
    private ArrayList<ProductModel> products = null;
    private int gridImageWidth;
    private CartHelper cartHelper;
    private boolean isGridView = true;
    private DotProgressBar progressBar;
    private String sortKey = "";
    private boolean isTransparentBg = false;
    private int clickedPosition = -1;
    private String columnCount = "1";


    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final int spanCount;
        private int headerCount;
        private int extraCount;
        private String contentAlignment;

        private String getVariantId(ProductModel product) {
            // "0" is returned when a product has no variants, so callers always get a non-null
            // string unless the first variant's own id is null.
            String variantId = "0";
            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                variantId = product.getVariantList().get(0).getVariants_Id();
            }
            return variantId;
        }

        @Override
        public int getItemCount() {
            // With no products loaded the list still reports one row, so a placeholder or empty
            // row is shown; headerCount and extraCount are only added when at least one product
            // exists.
            int count = 1;
            if (products != null && products.size() > 0) {
                // The extra 1 is one row beyond the products and header and extra rows; for 10
                // products, 1 header and 0 extras the adapter reports 12 rows.
                count = products.size() + 1 + headerCount + extraCount;
            }
            return count;
        }

        public void toggleWishList(ProductModel product, ImageView view) {
            AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
            // The server-side wish list needs a connection and a logged-in customer
            if (AppConfigHolder.Flags.wishListNeedsLogin) {
                if (connectivityChecker.isConnected()) {
                    if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle data = new Bundle();
                        data.putString("TAG", getString(R.string.add));
                        data.putParcelable(getString(R.string.wish_list), product);
                        // Unlike getVariantId, this reads the first variant directly and throws if
                        // the product's variant list is null or empty.
                        data.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                        data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                        // Message code 10 carries the add or remove request; the icon and tag
                        // below are flipped immediately, without waiting for a server response.
                        sendMessage(10, data);
                        // The view tag holds the icon's current like state; it must be set to
                        // "like" or "unlike" when the row is bound, or getTag() returns null here
                        // and toString() throws.
                        if(view.getTag().toString().equalsIgnoreCase("unlike")) {
                            view.setTag("like");
                            view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover));
                            showMessage(getResources().getString(R.string.adding_to_wishlist));
                        }
                        else {
                            view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon));
                            view.setTag("unlike");
                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                        }
                    } else {
                        Intent intent = new Intent(ProductActivity.this, LoginActivity.class);
                        // These extras mark a full, non-guest login; the same set is sent from
                        // WishListClickListener, so both paths should change together.
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                        // Request code 201 identifies the return from login; this screen's result
                        // handling must match it to continue after the customer signs in.
                        startActivityForResult(intent, 201);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            } else {
                // In local mode the message is chosen before sending, from whether the product is
                // already in the stored wish list, so it describes the toggle about to happen.
                if (cartHelper.getWishListIndex(product) != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }
                Bundle data = new Bundle();
                data.putString("TAG", getString(R.string.add));
                data.putParcelable(getString(R.string.wish_list), product);
                data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                sendMessage(10, data);
            }
        }

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    // The clicked view's tag must be the Integer index of the product in products;
                    // a missing or non-Integer tag throws ClassCastException or
                    // NullPointerException, which the catch below reports.
                    int position = ((Integer) v.getTag());
                    final ProductModel product = products.get(position);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                    ShareHelper.ImageLoader.shareProduct(ProductActivity.this, product, getString(R.string.tag_analytics_productlisting));

                } catch (Exception e) {
                    // Failures are reported instead of rethrown, so a bad share tap does not end
                    // the activity.
                    new ErrorReportTask(ProductActivity.this, e,
                            ErrorConstants.REPORT_TAG,
                            ErrorConstants.REPORT_TYPE,
                            getClass().getSimpleName()).execute().execute();
                }
            }
        }

        class WishListClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // clickedPosition keeps the tapped index after the click so later handling can
                // find the row again; unlike ShareClickListener, a bad tag here is not caught.
                clickedPosition = ((Integer) v.getTag()).intValue();
                ProductModel product = products.get(clickedPosition);
                AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
                // This path sends the same message code 10 as toggleWishList but never updates the
                // icon or shows a toast, so icon state has to be refreshed elsewhere.
                if (AppConfigHolder.Flags.wishListNeedsLogin) {
                    if (connectivityChecker.isConnected()) {
                        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.add));
                            data.putParcelable(getString(R.string.wish_list), product);
                            data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            sendMessage(10, data);
                        } else {
                            Intent intent = new Intent(ProductActivity.this, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                            startActivityForResult(intent, 201);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                } else {
                    Bundle data = new Bundle();
                    data.putString("TAG", getString(R.string.add));
                    data.putParcelable(getString(R.string.wish_list), product);
                    data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    sendMessage(10, data);
                }
            }
        }

        /**
         * Holds one product row in either the grid or the list layout; which views are looked up
         * depends on isGridView when the holder is created, so a holder from one mode must not be
         * bound in the other.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            DotProgressBar imageProgress, shopTheLookProgress, promoBannerProgress, stickerProgress;
            ImageView productImage, wishIcon, shareIcon, stickerImage, shopTheLookImage, promoBannerImage, videoPlayIcon;
            RatingBar ratingBar;
            TextView titleView, mrpPriceView, discountedPriceView, reviewCountView, stickerTitleView, outOfStockView, shopTheLookButton, discountPercentView;
            Button addToCartButton;
            LinearLayout ratingContainer, actionLayout, gridItemLayout, stickerLayout, additionalLabelLayout;
            RelativeLayout promoBannerLayout, shopTheLookLayout;
            LinearLayout topLeftActionLayout, topRightActionLayout, bottomLeftActionLayout, bottomRightActionLayout;
            View rootView;
            int position;

            /**
             * width and height use -1 for "not given"; with width -1 the grid image falls back to
             * gridImageWidth, and with height -1 the layouts keep their own heights.
             */
            public ProductViewHolder(View itemView, int width, int height) {
                super(itemView);
                this.rootView = itemView;
                this.discountedPriceView = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                this.mrpPriceView = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                this.ratingContainer = (LinearLayout) itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                this.additionalLabelLayout = itemView.findViewById(R.id.layout_addtional_lable);
                // Grid-only views stay null in list mode, and addToCartButton stays null in grid
                // mode; binding code must check isGridView before touching them.
                if (isGridView) {
                    this.promoBannerProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    this.shopTheLookProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    this.promoBannerLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    this.shopTheLookLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    this.shopTheLookImage = (ImageView) itemView.findViewById(R.id.imageview_product_shop_the_look);
                    this.promoBannerImage = (ImageView) itemView.findViewById(R.id.imageview_product_promo_banner);
                    if (isTransparentBg) {
                        this.shopTheLookImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                        this.promoBannerImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    this.shopTheLookButton = (TextView) itemView.findViewById(R.id.btn_shopthelook);
                    this.gridItemLayout = (LinearLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    this.titleView = (TextView) itemView.findViewById(R.id.txt_product_title);
                    this.productImage = (ImageView) itemView.findViewById(R.id.imageview_product);
                    if (isTransparentBg) {
                        this.productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    this.wishIcon = (ImageView) itemView.findViewById(R.id.imageview_wish_icon);

                    // Only the banner and shop-the-look images get the given width here; the
                    // product image gets it after the branch, which sets both width and height, so
                    // a width other than -1 with height -1 sets the product image height to -1.
                    if (width != -1) {
                        this.promoBannerImage.getLayoutParams().width = width;
                        this.shopTheLookImage.getLayoutParams().width = width;
                    } else {
                        this.productImage.getLayoutParams().width = gridImageWidth;
                        this.shopTheLookImage.getLayoutParams().width = gridImageWidth;
                    }
                    if (height != -1) {
                        this.shopTheLookImage.getLayoutParams().height = height;
                        this.shopTheLookProgress.getLayoutParams().height = height;
                        // The promo banner is taller than the product image by the top_margin_60
                        // dimension, for example 300 px plus that margin, and its layout and
                        // progress bar get the same height.
                        this.promoBannerImage.getLayoutParams().height = height + (int) getResources().getDimension((R.dimen.top_margin_60));
                        this.promoBannerLayout.getLayoutParams().height = height + (int) getResources().getDimension((R.dimen.top_margin_60));
                        this.promoBannerProgress.getLayoutParams().height = height + (int) getResources().getDimension((R.dimen.top_margin_60));
                    }

                    // The two-column layout is chosen only by the exact string "2"; any other
                    // value, including "02" or "3", skips the corner action layouts and alignment
                    // changes.
                    if (columnCount.equals("2")) {
                        topLeftActionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                        FlowLayout flowLayout = (FlowLayout) itemView.findViewById(R.id.flow_layout_price);

                        // contentAlignment must be set before any grid holder is created, or this
                        // equals call throws NullPointerException.
                        if (!contentAlignment.equals("center")) {
                            LinearLayout titleLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_price);

                            titleLayout.setGravity(Gravity.START);
                            priceLayout.setGravity(Gravity.START);
                            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            flowLayout.setGravity(Gravity.START);

                            // The cast requires txt_price_mrp to sit directly inside a FlowLayout;
                            // otherwise it throws ClassCastException.
                            FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) mrpPriceView.getLayoutParams();

                            mrpPriceView.setLayoutParams(layoutParams);

                            // The additional label layout is optional in the grid item layout, so
                            // it is null-checked while the other lookups are not.
                            if (additionalLabelLayout != null){
                                LinearLayout.LayoutParams additionalLabelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                additionalLabelLayout.setLayoutParams(additionalLabelLayoutParams);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        } else
                            flowLayout.setGravity(Gravity.CENTER);

                        CardView cardView = (CardView) itemView.findViewById(R.id.product_grid_item_cardview);
                        cardView.setBackgroundColor(getResources().getColor(isTransparentBg ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));

                        gridItemLayout.setBackgroundColor(getResources().getColor(isTransparentBg ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));

                        RelativeLayout.LayoutParams cardLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The same top_margin_1 dimension is used for all four card margins.
                        cardLayoutParam.setMargins((int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1));
                        cardView.setLayoutParams(cardLayoutParam);
                        ratingContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                } else {
                    this.titleView = (TextView) itemView.findViewById(R.id.txtView_product_name);
                    this.productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                    if (isTransparentBg) {
                        this.productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    this.wishIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                    this.addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                }
                this.stickerLayout = (LinearLayout) itemView.findViewById(R.id.layout_sticker);
                this.stickerImage = (ImageView) itemView.findViewById(R.id.pdp_image_sticker);
                this.stickerTitleView = (TextView) itemView.findViewById(R.id.txt_sticker_title);
                if (width != -1) {
                    this.productImage.getLayoutParams().width = width;
                    this.productImage.getLayoutParams().height = height;
                }
                this.imageProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                this.stickerProgress = (DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);
                this.ratingBar = (RatingBar) itemView.findViewById(R.id.product_review_ratingbar);
                this.reviewCountView = (TextView) itemView.findViewById(R.id.product_review_TextView);
                this.outOfStockView = (TextView) itemView.findViewById(R.id.out_of_stock);
                this.actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);
                this.shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                this.videoPlayIcon = (ImageView) itemView.findViewById(R.id.imageView_video_play);
                this.discountPercentView = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                // Called last, because productImage is only set inside the grid or list branch
                // above.
                ShareHelper.ImageLoader.bindImageProgress(context, productImage, imageProgress);
            }

        }

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                this.collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Gives a fixed-height row, the size of top_margin_60, for the extra spacing slot.
         */
        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View itemView) {
                super(itemView);
                RelativeLayout dummyLayout = (RelativeLayout) itemView.findViewById(R.id.home_dummy_layout);
                dummyLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.top_margin_60)));
            }
        }
    }

    /**
     * Routes replies by message code: 9 status, 10 products, 12 settings, 59 filter, 33 sort, 34
     * reviews; other codes go to the default Handler behaviour.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleStatusMessage(msg);
                    break;
                case 10:
                    onProductsResponse(msg);
                    break;
                case 12:
                    onSettingsResponse(msg);
                    break;
                case 59:
                    onFilterResponse(msg);
                    break;
                case 33:
                    onSortResponse(msg);
                    break;
                case 34:
                    onReviewResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
