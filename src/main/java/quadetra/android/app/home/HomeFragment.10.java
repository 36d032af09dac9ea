package quadetra.android.app.home;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.activities.ProductActivity;
import quadetra.android.app.activities.ProductDetailsActivity;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.CartRepository;
import quadetra.android.app.utils.ShareHelper;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * The type Home fragment.
 */
public class HomeFragment extends BaseFragment2 {

    private com.f.b.t imageLoader;
    private AppConfig appConfig;
    private boolean isProductListEnabled;
    private CartRepository dataHelper;
    private int containerHeight;
    private JSONObject configJson;
    private Utility utility;
    private boolean isRequestPending = false;
    private int selectedIndex = -1;
    private View emptyView;
    private Button actionButton;
    private RecyclerView recyclerView;
    public ArrayList<LayoutModel> layoutModels;
    private BannerAdapter adapter2;
    private CartHelper cartHelper;
    private boolean hasHeader = false;

    /**
     * The Refresh count.
     */
    int refreshCount = 0;
    /**
     * The Is refreshing 2.
     */
    boolean isRefreshing2 = false;
    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * The Has new updates.
     */
    public boolean hasNewUpdates = false;
    /**
     * The Has banners.
     */
    public boolean hasBanners = false;
    private ProgressDialog progressDialog=null;
    private String logTag="HomPgNew-";
    private TextView headerText;


    /**
     * The type Product grid adapter.
     */
    public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ProductModel> products;
        private LayoutModel layout;
        private Bitmap likeBitmap = null, errorBitmap = null;
        private MessageHandler messageHandler = null;
        private QuantityClickListener addToCartListener = null;
        private ShareClickListener shareListener = null;
        private int columnCount = 0;
        private String actionsLabel, gridLayoutId = "1";
        private String contentAlignment = "center";
        private boolean showPrice = true, showOriginalPrice = true, showDiscount = true;

        public class CollectionViewHolder extends RecyclerView.ViewHolder {

            /**
             * The Item layout.
             */
            RelativeLayout itemLayout;
            /**
             * The Arrow image.
             */
            ImageView arrowImage;


            /**
             * Instantiates a new Collection view holder.
             *
             * @param view        the view
             * @param containerW  the container w
             * @param containerH3 the container h 3
             */
            public CollectionViewHolder(View view, int containerW, int containerH3) {
                super(view);
                arrowImage = (ImageView) view.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.register_button_color));
                itemLayout = (RelativeLayout) view.findViewById(R.id.product_grid_item_LinearLayout);
                // The first holder fixes the item height used by all later ones
                if (collectionItemHeight < 1) {
                    collectionItemHeight = containerH3;
                }
                // The width is the container width plus one pixel.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(containerW + 1, collectionItemHeight);
                itemLayout.setLayoutParams(params);
            }
        }

        /**
         * Binds one grid cell, reached through the adapter's item view type. Type 1 is a product
         * cell and type 2 is a collection cell that opens the whole collection. Any exception
         * thrown while binding is printed and swallowed, so a failing cell is left partly bound
         * instead of crashing the list.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                // The view type comes from the holder, not from the position, so the cast further
                // down must agree with the holder class created for that type. Type 1 is cast to
                // ProductHolder and type 2 to CollectionViewHolder.
                int viewType = holder.getItemViewType();
                // This starts true and is cleared only when a grid config or shop-the-look config
                // takes over the cell. When it stays true, the standard product layout below is
                // bound instead.
                boolean showDefaultLayout = true;
                if (viewType == 1) {

                    ProductHolder itemHolder = (ProductHolder) holder;


                    ProductModel model = this.products.get(position);
                    // Grid config only applies to layout "1" and the three horizontal layouts. For
                    // every other layout the cell always falls through to the standard layout.
                    if (layout.getLayout_id().equalsIgnoreCase("1") || layout.getLayout_id().equals("horizontal_scroll") || layout.getLayout_id().equals("horizontal_grid") || layout.getLayout_id().equals("horizontal_carousel")) {
                        ConfigModel configModel = appConfig.getGridConfig(activity, model);
                        if (configModel.object1 != null) {
                            // When object1 is set and object4 is null, the cell uses the plain
                            // config image layout. When object4 reads "shop_the_look", it uses the
                            // shop-the-look layout. Any other object4 value leaves
                            // showDefaultLayout true.
                            if (configModel.object4 == null) {
                                showDefaultLayout = false;
                                itemHolder.standardLayout.setVisibility(View.GONE);
                                itemHolder.productImageLayout.setVisibility(View.VISIBLE);
                                appConfig.applyGridConfig(activity, configModel, model, itemHolder.productImageLayout, itemHolder.imageContainer, itemHolder.configStickerContainer, containerHeight, imageLoader);
                            } else if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                showDefaultLayout = false;
                                itemHolder.standardLayout.setVisibility(View.GONE);
                                itemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                if (itemHolder.shopTheLookOverlay != null) {
                                    itemHolder.shopTheLookOverlay.setVisibility(View.VISIBLE);
                                }
                                itemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                appConfig.applyShopTheLookConfig(activity, configModel, model, itemHolder.shopTheLookLayout, itemHolder.shopTheLookList, itemHolder.shopTheLookButton, containerHeight, imageLoader);
                            }
                        }
                    }
                    // Holders are recycled, so the standard branch first hides the config layouts
                    // a previous bind may have shown. Otherwise a reused cell could show two
                    // layouts stacked on each other.
                    if (showDefaultLayout) {
                        try {
                            itemHolder.shopTheLookLayout.setVisibility(View.GONE);
                            itemHolder.productImageLayout.setVisibility(View.GONE);
                            itemHolder.standardLayout.setVisibility(View.VISIBLE);
                            if (itemHolder.shopTheLookOverlay != null) {
                                itemHolder.shopTheLookOverlay.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }
                        if (itemHolder.imageBadge != null) {
                            itemHolder.imageBadge.setVisibility(View.GONE);
                        }
                        appConfig.loadStickers(activity, getString(R.string.tag_analytics_home), itemHolder.stickerContainer, null, model, gridLayoutId, contentAlignment);

                        // In the carousel layout with grid layout "2", discount messages are
                        // squeezed to 3 lines at 9sp. This runs for every child of
                        // stickerContainer, and each child is expected to contain
                        // txt_discount_message.
                        if (layout.getLayout_id().equals("horizontal_carousel")&&gridLayoutId.equals("2")) {
                            int childCount = itemHolder.stickerContainer.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                TextView discountView = itemHolder.stickerContainer.getChildAt(i).findViewById(R.id.txt_discount_message);
                                discountView.setLines(3);
                                discountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                            }
                        }


                        // Out-of-stock products are dimmed to half opacity and show the label.
                        // Both values are set in each branch so a recycled cell never keeps the
                        // previous product's state.
                        if (model.isOutOfStock()) {
                            itemHolder.productImage.setAlpha(0.5f);
                            itemHolder.out_of_stock_label.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.productImage.setAlpha(1.0f);
                            itemHolder.out_of_stock_label.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(model.getTitle())) {
                            String title = model.getTitle();
                            itemHolder.title_textView.setText(Html.fromHtml(title));
                        } else {
                            itemHolder.title_textView.setText("");
                        }

                        // When the product list feature is on, each bound cell requests data for
                        // its own single product. The price views are passed along so the result
                        // can be written into them.
                        if (isProductListEnabled) {
                            ArrayList<ProductModel> productList = new ArrayList<>();
                            productList.add(model);
                            fetchProducts(productList, ProductGridAdapter.this, false, itemHolder.priceTextView, itemHolder.originalPriceTextView);
                        }

                        priceFormatter.applyTitleStyle(model, itemHolder.title_textView);

                        // Wishlist and cart views are handed to applyProductConfig through a
                        // ConfigModel, in object3 and object4. The product id is set as the
                        // wishlist view's tag first. Failures in this step are ignored.
                        if (configJson != null) {
                            try {
                                itemHolder.wishlistView.setTag(model.getProduct_id());
                                ConfigModel config = new ConfigModel();
                                config.object3 = itemHolder.wishlistView;
                                config.object4 = itemHolder.cartView;
                                appConfig.applyProductConfig(activity.getApplicationContext(), model, configJson, config);
                            } catch (Exception e) {
                            }
                        }
                        if (itemHolder.badgeRibbon != null) {
                            itemHolder.badgeRibbon.bringToFront();
                        }
                        loadProductImage(imageLoader, itemHolder.productImage, itemHolder.badgeView, model.getImageInfo(), layout.getLayout_id());
                        // The strike-through flag is OR-ed into the existing paint flags, so other
                        // flags already set on the view are kept. Setting it again on a recycled
                        // holder has no further effect.
                        itemHolder.originalPriceTextView.setPaintFlags(itemHolder.originalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_FLAG);
                        // The four corner containers are emptied on every bind, since badges and
                        // actions are added to them again further down. Only bottomLeftDiscount is
                        // null-checked, so all four are expected to exist together.
                        if (itemHolder.bottomLeftDiscount != null) {
                            itemHolder.bottomLeftDiscount.removeAllViews();
                            itemHolder.bottomRightDiscount.removeAllViews();
                            itemHolder.topRightDiscount.removeAllViews();
                            itemHolder.topLeftDiscount.removeAllViews();
                        }


                        try {

                            // Prices, discount and stickers are always taken from the first
                            // variant. A product with a null or empty variant list shows none of
                            // them.
                            if (model.getVariantList() != null) {
                                if (model.getVariantList().size() > 0) {
                                    Variant variant = model.getVariantList().get(0);
                                    try {
                                        applyProductSticker(itemHolder.variantLayout, itemHolder.variantImage, itemHolder.variantText, variant, model, itemHolder.productImage, itemHolder.variantLoader);
                                    } catch (Exception e) {

                                    }
                                    try {
                                        float originalPrice = variant.getOriginal_price();
                                        float price = variant.getPrice();
                                        float discount = variant.getTotal_discount();

                                        // The original price is shown only when it is enabled and
                                        // greater than zero. For example, an original price of 0.0
                                        // hides the struck-through view.
                                        if (showOriginalPrice && originalPrice > 0) {
                                            itemHolder.originalPriceTextView.setVisibility(View.VISIBLE);
                                            itemHolder.originalPriceTextView.setText(priceFormatter.formatOriginalPrice(String.valueOf(originalPrice)));
                                        } else {
                                            itemHolder.originalPriceTextView.setVisibility(View.GONE);
                                        }
                                        if (showPrice) {
                                            appConfig.applyPriceStyle(activity, itemHolder.priceTextView, variant, model);
                                            itemHolder.priceTextView.setText(priceFormatter.formatPrice(String.valueOf(price), "product.price"));
                                        } else {
                                            itemHolder.priceTextView.setVisibility(View.GONE);
                                        }
                                        // With any grid layout other than "2", the discount goes
                                        // into discountTextView. When the discount is zero, the
                                        // discount view becomes INVISIBLE, which keeps its space,
                                        // and the original price is hidden.
                                        if (showDiscount && !gridLayoutId.equals("2") && itemHolder.discountTextView != null) {
                                            if (discount > 0) {
                                                String percentage = priceFormatter.formatDiscount(String.valueOf(discount));
                                                itemHolder.discountTextView.setVisibility(View.VISIBLE);
                                                itemHolder.discountTextView.setText(String.format(getString(R.string.msg_percentage_off), percentage));
                                            } else {
                                                itemHolder.originalPriceTextView.setVisibility(View.GONE);
                                                itemHolder.discountTextView.setVisibility(View.INVISIBLE);
                                            }
                                        } else if(gridLayoutId.equals("2")){
                                            if(discount>0){
                                                if(showDiscount){
                                                    if(AppConfigHolder.gridConfig.gridConfigJsonObject.has("discount_percentage")){
                                                        JSONObject discountObj = AppConfigHolder.gridConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                                        if(discountObj.has("position")){
                                                            // Discount badge goes into the corner named by the grid config
                                                            View discountView = activity.getLayoutInflater().inflate(R.layout.discount_textview, null);
                                                            TextView discountTextView = discountView.findViewById(R.id.txt_discount_percent);
                                                            String percentage = priceFormatter.formatDiscount(String.valueOf(discount));
                                                            discountTextView.setText(String.format(getString(R.string.msg_percentage_off), percentage));
                                                            String discountPosition = discountObj.getString("position");
                                                            // An unknown position string, or a missing corner
                                                            // container, means the inflated badge is simply not
                                                            // added.
                                                            switch (discountPosition) {
                                                                case "bottom-left":
                                                                    if (itemHolder.bottomLeftDiscount != null) {
                                                                        itemHolder.bottomLeftDiscount.addView(discountView);
                                                                    }
                                                                    break;
                                                                case "bottom-right":
                                                                    if (itemHolder.bottomRightDiscount != null) {
                                                                        itemHolder.bottomRightDiscount.addView(discountView);
                                                                    }
                                                                    break;
                                                                case "top-left":
                                                                    if (itemHolder.topLeftDiscount != null) {
                                                                        itemHolder.topLeftDiscount.addView(discountView);
                                                                    }
                                                                    break;
                                                                case "top-right":
                                                                    if (itemHolder.topRightDiscount != null) {
                                                                        itemHolder.topRightDiscount.addView(discountView);
                                                                    }
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                if(showOriginalPrice){
                                                    itemHolder.originalPriceTextView.setVisibility(View.INVISIBLE);
                                                }else {
                                                    itemHolder.originalPriceTextView.setVisibility(View.GONE);
                                                }

                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                        // actionsLabel is a JSON array of actions. Each entry needs "type" and
                        // "layout_id", and "position" and "theme" are optional. Invalid JSON drops
                        // all actions for the cell, and the exception is printed.
                        if (!TextUtils.isEmpty(actionsLabel)) {
                            try {
                                // The action container is cleared first, so a recycled holder does
                                // not pile up action views from earlier binds.
                                itemHolder.actionContainer.removeAllViews();
                                if (!TextUtils.isEmpty(actionsLabel)) {
                                    JSONArray actionJsonArray = new JSONArray(actionsLabel);
                                    LayoutInflater inflater = activity.getLayoutInflater();
                                    JSONObject actionObj;
                                    boolean gridConfig = false;
                                    // The compact icon layout is used only with grid layout "2" on
                                    // layout "1" or the horizontal layouts. In that case icons go
                                    // to the corner containers instead of the action row.
                                    if (gridLayoutId.equals("2") && (layout.getLayout_id().equals("1") || layout.getLayout_id().equals("horizontal_scroll") || layout.getLayout_id().equals("horizontal_grid") || layout.getLayout_id().equals("horizontal_carousel"))) {
                                        gridConfig = true;
                                    }
                                    for (int i = 0; i < actionJsonArray.length(); i++) {
                                        boolean inflated = false;
                                        actionObj = actionJsonArray.getJSONObject(i);
                                        String actionText = actionObj.getString("type");
                                        String layoutId = actionObj.getString("layout_id");
                                        // Layout "1" shows icon actions (wishlist, share, add to cart)
                                        if (layoutId.equals("1")) {
                                            View actionView = inflater.inflate(R.layout.product_action_item, null);
                                            if (gridConfig) {
                                                actionView = inflater.inflate(R.layout.product_action_item_2, null);
                                            }
                                            final ImageView actionImageView = (ImageView) actionView.findViewById(R.id.product_action_item_imgView);
                                            // The action type is matched against string resources,
                                            // so the config values must equal the localized
                                            // strings product_action_fav, product_action_share and
                                            // product_action_addtocart.
                                            if (actionText.equals(getString(R.string.product_action_fav))) {
                                                inflated = true;
                                                Bitmap iconBitmap;
                                                int index = -1;
                                                // With a custom wishlist, the lookup uses the first
                                                // variant and runs only for a logged-in customer.
                                                // Otherwise index stays -1 and the icon shows as not
                                                // liked.
                                                if (AppConfigHolder.Features.USER_CUSTOM_WISHLIST) {
                                                    index = -1;
                                                    if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                        index = cartHelper.getWishlistIndex(model, model.getVariantList().get(0).getVariants_Id());
                                                    }
                                                } else {
                                                    index = cartHelper.getWishlistIndex(model);
                                                }
                                                // A found wishlist entry shows errorBitmap and tags
                                                // the view "like". Otherwise likeBitmap is shown
                                                // with the tag "unlike". If the chosen bitmap is
                                                // null, the fav drawable is used and the tag is
                                                // forced to "unlike".
                                                if (index != -1) {
                                                    iconBitmap = errorBitmap;
                                                    actionImageView.setTag("like");
                                                } else {
                                                    iconBitmap = likeBitmap;
                                                    actionImageView.setTag("unlike");
                                                }
                                                if (iconBitmap != null){
                                                    actionImageView.setImageBitmap(iconBitmap);
                                                }
                                                else {
                                                    actionImageView.setImageResource(R.drawable.fav);
                                                    actionImageView.setTag("unlike");
                                                }
                                                actionView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        toggleFavorite(position, layout.getPosition(), actionImageView);
                                                    }
                                                });
                                            } else if (actionText.equals(getString(R.string.product_action_share))) {
                                                inflated = true;
                                                actionImageView.setImageResource(R.drawable.share);
                                                actionView.setOnClickListener(ProductGridAdapter.this.shareListener);
                                            } else if (actionText.equals(getString(R.string.product_action_addtocart))) {
                                                inflated = true;
                                                actionImageView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                actionView.setOnClickListener(ProductGridAdapter.this.addToCartListener);
                                            }
                                            // The divider is hidden only on the last configured
                                            // action, even if that action had an unknown type and
                                            // was never added.
                                            if (actionJsonArray.length() - 1 == i) {
                                                TextView divider = (TextView) actionView.findViewById(R.id.product_action_item_divider);
                                                divider.setVisibility(View.GONE);
                                            }
                                            // The adapter position is stored as the view's tag.
                                            // The share and add-to-cart listeners read it back as
                                            // an Integer to find the product.
                                            actionView.setTag(position);
                                            // Action types that match none of the known strings
                                            // leave inflated false, so their view is dropped.
                                            if (inflated) {
                                                if (!gridConfig) {
                                                    itemHolder.actionContainer.addView(actionView);
                                                } else {
                                                    TextView divider = (TextView) actionView.findViewById(R.id.product_action_item_divider);
                                                    divider.setVisibility(View.GONE);
                                                    // In corner mode, the icon is resized to
                                                    // wish_icon_small_size and given top_margin_3 on
                                                    // every side. An action with no "position" key is
                                                    // not added anywhere.
                                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.wish_icon_small_size), (int) activity.getResources().getDimension(R.dimen.wish_icon_small_size));
                                                    layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_3),(int) activity.getResources().getDimension(R.dimen.top_margin_3),(int) activity.getResources().getDimension(R.dimen.top_margin_3),(int) activity.getResources().getDimension(R.dimen.top_margin_3));
                                                    actionImageView.setLayoutParams(layoutParams);
                                                    if (actionObj.has("position")) {
                                                        String actionPosition = actionObj.getString("position");
                                                        switch (actionPosition) {
                                                            case "bottom-left":
                                                                if (itemHolder.bottomLeftDiscount != null) {
                                                                    itemHolder.bottomLeftDiscount.addView(actionView);
                                                                }

                                                                break;
                                                            case "bottom-right":
                                                                if (itemHolder.bottomRightDiscount != null) {
                                                                    itemHolder.bottomRightDiscount.addView(actionView);
                                                                }
                                                                break;
                                                            case "top-left":
                                                                if (itemHolder.topLeftDiscount != null) {
                                                                    itemHolder.topLeftDiscount.addView(actionView);
                                                                }
                                                                break;
                                                            case "top-right":
                                                                if (itemHolder.topRightDiscount != null) {
                                                                    itemHolder.topRightDiscount.addView(actionView);
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Any layout_id other than "1" clears the container
                                            // again and forces left-to-right layout. As a result,
                                            // only the last such action in the array remains
                                            // visible.
                                            itemHolder.actionContainer.setVisibility(View.VISIBLE);
                                            itemHolder.actionContainer.removeAllViews();
                                            itemHolder.actionContainer.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                                            // Layout "2" shows a quantity stepper, any other an add-to-cart button
                                            if (layoutId.equals("2")) {
                                                // The quantity shown is the cart quantity of variant
                                                // index 0. That same number is captured by the
                                                // listeners below as totalCount.
                                                int totalCount = cartHelper.getVariantQuantity(model, 0);
                                                View actionView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                // Page layout "2" uses a different stepper layout
                                                // than the grid one. The count view is widened to
                                                // top_margin_40 for all page layouts other than "1"
                                                // and "2".
                                                if (layout.getLayout_id().equalsIgnoreCase("2")) {
                                                    actionView = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                }
                                                final ImageView add = (ImageView) actionView.findViewById(R.id.product_item_addtocart_plus);
                                                final ImageView remove = (ImageView) actionView.findViewById(R.id.product_item_addtocart_minus);
                                                final TextView totalCountView = (TextView) actionView.findViewById(R.id.product_item_addtocart_total_quantity);
                                                if (!layout.getLayout_id().equals("1") && !layout.getLayout_id().equals("2")) {
                                                    totalCountView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                }
                                                add.setTag(position);
                                                remove.setTag(position);


                                                totalCountView.setText(String.valueOf(totalCount));
                                                QuantityClickListener addSubstractClickListener = new QuantityClickListener(layout, false);
                                                add.setOnClickListener(addSubstractClickListener);
                                                addSubstractClickListener.setQuantity(totalCount);
                                                // This empty click listener makes the container
                                                // consume taps, so taps on the stepper area do not
                                                // fall through to the views beneath it.
                                                itemHolder.actionContainer.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                });
                                                // Tapping the count opens a dialog to type a
                                                // quantity directly. An empty entry shows a message.
                                                // Non-numeric text throws, and the outer catch
                                                // ignores it.
                                                totalCountView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        try {
                                                            final Dialog dialog = new Dialog(activity);
                                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            dialog.setContentView(R.layout.dialog_edit_qty);
                                                            dialog.setCancelable(true);
                                                            final EditText text = (EditText) dialog.findViewById(R.id.editText_qty);
                                                            TextView submit = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);
                                                            text.setText(totalCountView.getText().toString());
                                                            submit.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    if (!TextUtils.isEmpty(text.getText().toString())) {
                                                                        Integer productPosition = position;
                                                                        if (productPosition != null) {
                                                                            if (networkChecker.isConnected()) {
                                                                                int quantity = Integer.parseInt(text.getText().toString());
                                                                                dialog.dismiss();
                                                                                if (products != null && products.size() > 0) {
                                                                                    ProductModel productModel = products.get(productPosition);
                                                                                    ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                    cartItem.setProduct(productModel);
                                                                                    cartItem.setQuantity(quantity);
                                                                                    cartItem.setVariantIndex(0);
                                                                                    cartItem.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                                                                    Bundle bundle = new Bundle();
                                                                                    // When the variant is not in the cart and the
                                                                                    // quantity is positive, an add request is sent. If
                                                                                    // totalCount is already above zero, it is sent as an
                                                                                    // update instead, with the item carrying the old
                                                                                    // count and "ID" holding the new one.
                                                                                    if (cartHelper.findCartItemIndex(cartItem) == -1 && quantity > 0) {
                                                                                        if (totalCount > 0) {
                                                                                            cartItem.setQuantity(totalCount);
                                                                                            bundle.putString("TAG", getString(R.string.tag_update));
                                                                                            bundle.putInt("ID", quantity);
                                                                                        } else {
                                                                                            bundle.putString("TAG", getString(R.string.add));
                                                                                        }
                                                                                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                                        bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                                        if (layout != null && layout.getType().equals("limespot") && !TextUtils.isEmpty(layout.getExtra_details())) {
                                                                                            bundle.putString("SOURCE", String.valueOf(layout.getExtra_details()));
                                                                                        }
                                                                                        bundle.putInt("adapter_position", layout.getPosition());
                                                                                        bundle.putInt("product_position", productPosition);
                                                                                        // Request code 9 is used for every cart change from
                                                                                        // this cell. The adapter and product positions
                                                                                        // travel in the bundle so the reply can find the
                                                                                        // cell again.
                                                                                        sendRequest2(9, bundle);
                                                                                    } else {
                                                                                        if (quantity > 0) {
                                                                                            cartItem.setQuantity(totalCount);
                                                                                            bundle.putString("TAG", getString(R.string.tag_update));
                                                                                            bundle.putInt("ID", quantity);
                                                                                        } else {
                                                                                            bundle.putString("TAG", getString(R.string.delete));
                                                                                            cartItem.setQuantity(cartHelper.getVariantQuantity(productModel, 0));
                                                                                        }
                                                                                        bundle.putInt("ID", quantity);
                                                                                        bundle.putBoolean("send_order_details", true);
                                                                                        bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                        bundle.putInt("product_position", productPosition);
                                                                                        bundle.putInt("adapter_position", layout.getPosition());
                                                                                        sendRequest2(9, bundle);
                                                                                    }
                                                                                }

                                                                            } else {
                                                                                showMessage(getResources().getString(R.string.internet_unavailble));
                                                                            }
                                                                        }

                                                                    } else {
                                                                        showMessage(getString(R.string.cart_edit_quantity_empty));
                                                                    }
                                                                }
                                                            });
                                                            dialog.show();
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });
                                                remove.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        try {
                                                            AnalyticsLogger.logEvent(logTag+"product_action_LinearLayout-removeCartLayout");
                                                            // The minus button does nothing at "0". Otherwise it
                                                            // sends the shown count minus one. For example, 1
                                                            // becomes 0, which is sent as a delete instead of an
                                                            // update.
                                                            if (!totalCountView.getText().toString().equals("0")) {
                                                                // This position comes from the button's tag and
                                                                // shadows the bound position captured by the
                                                                // enclosing method.
                                                                Integer position = (Integer) view.getTag();
                                                                if (position != null) {
                                                                    if (networkChecker.isConnected()) {
                                                                        int currentQuantity = Integer.parseInt(totalCountView.getText().toString());
                                                                        int quantity = currentQuantity - 1;
                                                                        if (products != null && products.size() > 0) {
                                                                            ProductModel productModel = products.get(position);
                                                                            // progressDialog must already be set up here. If it
                                                                            // is null, the exception lands in the catch, which
                                                                            // calls dismissDialogs.
                                                                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                            progressDialog.show();
                                                                            ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                            cartItem.setProduct(productModel);
                                                                            cartItem.setSelling_plan_id("");
                                                                            cartItem.setAvailableForSale(true);
                                                                            cartItem.setQuantity(currentQuantity);
                                                                            cartItem.setVariantIndex(0);
                                                                            cartItem.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                                                            Bundle bundle = new Bundle();
                                                                            if (quantity > 0) {
                                                                                bundle.putString("TAG", getString(R.string.tag_update));
                                                                                bundle.putInt("ID", quantity);
                                                                            } else {
                                                                                bundle.putString("TAG", getString(R.string.delete));
                                                                            }

                                                                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                            bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                                            bundle.putInt("adapter_position", layout.getPosition());
                                                                            bundle.putInt("product_position", position);

                                                                            sendRequest2(9, bundle);
                                                                        }
                                                                    } else {
                                                                        dismissDialogs();
                                                                        showMessage(getResources().getString(R.string.internet_unavailble));
                                                                    }

                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            dismissDialogs();
                                                        }
                                                    }


                                                });
                                                itemHolder.actionContainer.addView(actionView);
                                            } else {
                                                // Any other layout_id inflates an add-to-cart
                                                // button. An optional "theme" object supplies
                                                // bg_color and title_color. A colour that cannot be
                                                // parsed throws, and that drops the remaining
                                                // actions.
                                                final View actionView = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                if (actionObj.has("theme")) {
                                                    JSONObject jsonTheme = actionObj.getJSONObject("theme");
                                                    RelativeLayout mainLayout = (RelativeLayout) actionView.findViewById(R.id.product_item_main_relative_layout);
                                                    TextView textView = (TextView) actionView.findViewById(R.id.product_item_addtocart_textView);
                                                    mainLayout.setBackgroundColor(Color.parseColor(jsonTheme.getString("bg_color")));
                                                    textView.setTextColor(Color.parseColor(jsonTheme.getString("title_color")));
                                                }
                                                actionView.setTag(position);
                                                actionView.setOnClickListener(addToCartListener);
                                                itemHolder.actionContainer.addView(actionView);
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Tapping the cell opens the product details with a scale-up animation
                        // from the tapped view. For "limespot" layouts, the extra details and
                        // source page are also passed along.
                        itemHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger.logEvent(logTag+"gridItemHolder-setOnClickListener-id-"+model.getProduct_id());
                                Intent intent = new Intent(activity.getApplicationContext(), ProductDetailsActivity.class);
                                intent.putExtra("TAG", model);
                                if (layout.getType().equals("limespot")) {
                                    if (!TextUtils.isEmpty(layout.getExtra_details())) {
                                        intent.putExtra("TYPE", String.valueOf(layout.getExtra_details()));
                                    }
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                }
                                intent.putExtra("ID", 0);
                                Bundle bundle = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
                                activity.startActivity(intent, bundle);
                            }
                        });
                        // The holder stores its position and tags itself on the click area so
                        // other code can get back from the view to the bound cell.
                        itemHolder.position = position;
                        itemHolder.clickArea.setTag(itemHolder);
                    }

                } else if (viewType == 2) {

                    ((CollectionViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A collection cell opens the product list for the layout's category.
                            // For "limespot" layouts, a copy of the layout fields is passed under
                            // "LIMESPOT".
                            Intent intent = new Intent(activity, ProductActivity.class);
                            intent.putExtra(getString(R.string.categorymodel), layout.getCategoryModel());
                            intent.putExtra(getString(R.string.title), layout.getName());
                            intent.putExtra("ID", layout.getId());
                            if (layout.getType().equals("limespot")) {
                                intent.putExtra("TAG", "LIMESPOT");
                                LayoutModel layoutModel = new LayoutModel();
                                layoutModel.setLimit(layout.getLimit());
                                layoutModel.setType(layout.getType());
                                layoutModel.setOriginalLimit(layout.getOriginalLimit());
                                layoutModel.setId(layout.getId());
                                layoutModel.setLayout_id(layout.getLayout_id());
                                layoutModel.setName(layout.getName());
                                layoutModel.setExtra_details(layout.getExtra_details());
                                layoutModel.setCategoryModel(layout.getCategoryModel());
                                layoutModel.setPosition(layout.getPosition());
                                layoutModel.setTimer(layout.getTimer());
                                intent.putExtra("LIMESPOT", layoutModel);
                                intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));

                            }

                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shares the product whose position is stored as the clicked view's tag. A missing tag or
         * a bad index is passed to ErrorReportTask instead of crashing.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try{
                    int position = (Integer) v.getTag();
                    ProductModel product = products.get(position);
                    AnalyticsLogger.logEvent(logTag+"product_action_LinearLayout-ShareProductClickListener-id-"+product.getProduct_id());
                    ShareHelper.ImageLoader.shareProduct(activity, product, getString(R.string.tag_analytics_home));
                } catch(Exception e){
                    new ErrorReportTask(activity, e, ErrorConstants.errorTitle, ErrorConstants.errorMessage, getClass().getSimpleName()).execute();
                }

            }


        }

    }

}
