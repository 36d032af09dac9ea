package quadetra.android.app.activities;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppPreferences;
import quadetra.android.app.utils.ShareHelper;

import com.f.b.t;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

/**
 * Class handles to show list of products with sort option
 */

public class ProductActivity extends BaseActivity implements OnCartUpdateListener {

    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private int clickedPosition = -1;
    private Messenger serviceMessanger;
    private JSONObject extraJson;
    /**
     * Column count is kept as a string and compared with "1" and "2" throughout the binding code.
     */
    private String columnCount = "1", filterType = "";
    private DotProgressBar progressBar;
    private int selectedIndex = -1;
    private int gridImageWidth;
    private LayoutModel layoutModel;
    private CartHelper cartHelper;
    private LinearLayout headerLayout = null, footerLayout = null;
    private HashMap<Integer, JSONObject> extraItemsMap;
    private boolean isGridView = true;
    private boolean hasHeader;
    public AppPreferences appPreferences;
    TextView titleTextView = null;
    TextView subtitleTextView = null;
    HeaderClickListener headerClickListener = null;
    AlertDialog alertDialog = null;
    SortAdapter sortAdapter = null;

    private String search_key_value = "";
    String sourcePage = "";
    private boolean priceVisible = true, originalPriceVisible = true, percentageVisible = true;

    /**
     * On the broadcast, config is reloaded before settings are refreshed, so the refresh reads the
     * new config.
     */
    BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadConfig();
            refreshSettings();
        }
    };

    // Dispatches service replies by message type
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // The message codes must match the ones the service sends back; unknown codes go to
            // the default Handler.
            switch (message.what) {
                case 9:
                    handleCartResponse(message);
                    break;
                case 10:
                    handleProductsResponse(message);
                    break;
                case 12:
                    handleSortResponse(message);
                    break;
                case 59:
                    handleFilterResponse(message);
                    break;
                case 33:
                    handleWishlistAddResponse(message);
                    break;
                case 34:
                    handleWishlistRemoveResponse(message);
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private final View emptyView;
        private final int columnCount;
        private int headerCount;
        private int extraCount;
        private ProductActivity.AddToCartClickListener addToCartListener;
        private ShareClickListener shareClickListener;
        private HeaderClickListener productListener;
        private String layoutsJson, contentAlignment;
        private Bitmap likeBitmap, likeBitmap2;
        private t picasso;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 1:
                case 3:
                    // Rows of type 1 and 3 are products; the adapter position is shifted back by
                    // one when a header row exists and by extraCount for inserted extra rows, so
                    // products.get() indexes the product list itself. With a header and two extra
                    // rows, adapter position 5 maps to product index 2.
                    int adapterPosition = position;
                    if (hasHeader) {
                        adapterPosition = position - 1;
                    }
                    adapterPosition = adapterPosition - extraCount;
                    if (holder instanceof ProductViewHolder) {
                        final ProductViewHolder itemHolder = (ProductViewHolder) holder;
                        // Throws if the header or extra counts are out of step with the rows the
                        // adapter reports, since adapterPosition would then fall outside products.
                        final ProductModel model = products.get(adapterPosition);

                        DebugLogger.log("Product list size..", String.valueOf(products.size()));

                        // Stays true unless a grid config picks the custom layout or the
                        // "shop_the_look" layout; every other case, including list mode, falls
                        // through to the default binding below.
                        boolean default_design = true;
                        if (isGridView) {
                            ConfigModel configModel = appPreferences.getProductLayoutConfig(ProductActivity.this, model);
                            // A config with object1 set and no object4 selects the custom layout;
                            // with object4 set, only the value "shop_the_look" (case-insensitive)
                            // changes the design, and any other value keeps the default design.
                            if (configModel.object1 != null) {
                                if (configModel.object4 == null) {
                                    default_design = false;
                                    itemHolder.defaultLayout.setVisibility(View.GONE);
                                    itemHolder.customLayout.setVisibility(View.VISIBLE);
                                    appPreferences.bindCustomLayout(ProductActivity.this, configModel, model, itemHolder.customLayout, itemHolder.customImage, itemHolder.customProgress, gridImageWidth, picasso);
                                } else {
                                    if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                        itemHolder.defaultLayout.setVisibility(View.GONE);
                                        itemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                        if (itemHolder.shopTheLookHeader != null) {
                                            itemHolder.shopTheLookHeader.setVisibility(View.VISIBLE);
                                        }
                                        appPreferences.bindShopTheLook(ProductActivity.this, configModel, model, itemHolder.shopTheLookLayout, itemHolder.shopTheLookImage, itemHolder.shopTheLookProgress, gridImageWidth, picasso);
                                        default_design = false;
                                    }
                                }
                            }
                        }
                        // Recycled holders may still show the custom or shop-the-look layout from
                        // an earlier row, so both are hidden again and the default layout is made
                        // visible before binding.
                        if (default_design) {
                            try {
                                if (itemHolder.shopTheLookHeader != null) {
                                    itemHolder.shopTheLookHeader.setVisibility(View.GONE);
                                }
                                itemHolder.customLayout.setVisibility(View.GONE);
                                itemHolder.shopTheLookLayout.setVisibility(View.GONE);
                                itemHolder.defaultLayout.setVisibility(View.VISIBLE);
                            } catch (Exception ignored) {
                            }
                            if (itemHolder.secondaryLayout != null) {
                                itemHolder.secondaryLayout.setVisibility(View.GONE);
                            }

                            appPreferences.bindProductTags(ProductActivity.this, getString(R.string.tag_analytics_plp), itemHolder.tagsLayout, null, model, ProductActivity.this.columnCount, contentAlignment);

                            // Out-of-stock rows dim the image to half opacity. For in-stock rows
                            // the label is INVISIBLE in grid mode, so grid cells keep equal
                            // heights, and GONE in list mode, where the space is collapsed.
                            if (model.isOutOfStock()) {
                                itemHolder.productImage.setAlpha(0.5f);
                                itemHolder.outOfStockText.setVisibility(View.VISIBLE);
                            } else {
                                itemHolder.productImage.setAlpha(1.0f);
                                if (isGridView) {
                                    itemHolder.outOfStockText.setVisibility(View.INVISIBLE);
                                } else {
                                    itemHolder.outOfStockText.setVisibility(View.GONE);
                                }
                            }
                            // An empty or null title is set to "" explicitly so a recycled row
                            // never keeps the previous product's title.
                            if (!TextUtils.isEmpty(model.getTitle())) {
                                itemHolder.titleText.setText(Html.fromHtml(model.getTitle()));
                            } else {
                                itemHolder.titleText.setText("");
                            }
                            if (itemHolder.imageOverlay != null) {
                                itemHolder.imageOverlay.bringToFront();
                            }

                            // The product id is put on the meta field view as a tag for
                            // bindExtraFields to read; failures here are swallowed so the rest of
                            // the row still binds.
                            if (extraJson != null) {
                                try {
                                    itemHolder.metaFieldView.setTag(model.getProduct_id());
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object3 = itemHolder.metaFieldView;
                                    configModel.object4 = itemHolder.metaFieldLayout;
                                    appPreferences.bindExtraFields(getApplicationContext(), model, extraJson, configModel);
                                } catch (Exception ignored) {
                                }
                            }
                            priceFormatter.applyTitleStyle(model, itemHolder.titleText);
                            // View type 3 loads its image through the custom image loader; every
                            // other product type uses the standard one.
                            if (holder.getItemViewType() != 3) {
                                loadProductImage(picasso, itemHolder.productImage, itemHolder.imageProgress, model.getImageInfo(), isGridView);
                            } else {
                                loadCustomProductImage(picasso, itemHolder.productImage, itemHolder.imageProgress, model.getImageInfo(), isGridView);
                            }
                            // The compare-at price is always drawn struck through; the flag is
                            // OR-ed in, so binding the same view twice is harmless.
                            itemHolder.comparePriceText.setPaintFlags(itemHolder.comparePriceText.getPaintFlags() | Paint.STRIKE_THRU_FLAG);
                            try {
                                /*REMOVE ANY DYNAMICALLY APPLIED STICKERS, TAGS*/
                                if (itemHolder.bottomLeftLayout != null) {
                                    // Badges and action icons are added to these four corner
                                    // layouts on every bind, so they are cleared first or they
                                    // would pile up on recycled rows. Only bottomLeftLayout is
                                    // checked; the other three are assumed present when it is.
                                    itemHolder.bottomLeftLayout.removeAllViews();
                                    itemHolder.bottomRightLayout.removeAllViews();
                                    itemHolder.topRightLayout.removeAllViews();
                                    itemHolder.topLeftLayout.removeAllViews();
                                }
                                // Only the first variant is used for stickers, price and discount;
                                // a product with no variants skips all price binding, and its
                                // price views keep whatever a recycled row left in them.
                                if (model.getVariantList() != null &&
                                        model.getVariantList().size() > 0) {
                                    Variant variant = model.getVariantList().get(0);
                                    // The price is read before the null check on the variant
                                    // below, so a null first variant throws here and is passed to
                                    // the error report in the catch.
                                    float price = variant.getPrice();
                                    if (variant != null) {
                                        applyStickers(itemHolder.stickerLayout, itemHolder.stickerText, itemHolder.bannerLayout, variant, model, itemHolder.productImage, itemHolder.productLayout);
                                    }
                                    //Show Price
                                    if (priceVisible) {
                                        appPreferences.applyPriceStyle(ProductActivity.this, itemHolder.priceText, variant, model);
                                        itemHolder.priceText.setText(priceFormatter.formatPrice(String.valueOf(price), "product.price"));
                                    } else {
                                        itemHolder.priceText.setVisibility(View.GONE);
                                    }
                                    float discount = variant.getTotal_discount();
                                    //Check if any discounts available on the product
                                    if (discount > 0) {
                                        String gridCount = ProductActivity.this.columnCount;
                                        float comparePrice = variant.getOriginal_price();
                                        //Show Compare Price
                                        if (originalPriceVisible) {
                                            // Even when a discount exists, the compare price is
                                            // shown only when it is positive, so a zero original
                                            // price never prints a struck-out zero.
                                            if (comparePrice > 0) {
                                                itemHolder.comparePriceText.setVisibility(View.VISIBLE);
                                                itemHolder.comparePriceText.setText(priceFormatter.formatPrice(String.valueOf(comparePrice), "product.compare_at_price"));
                                            } else {
                                                itemHolder.comparePriceText.setVisibility(View.GONE);
                                            }
                                        } else {
                                            itemHolder.comparePriceText.setVisibility(View.GONE);
                                        }
                                        // In list mode the row counts as a single column, so the
                                        // inline percentage text can still show even when the grid
                                        // is set to two columns.
                                        if (!isGridView) {
                                            gridCount = "1";
                                        }
                                        //Show Percentage Price
                                        if (percentageVisible && (!gridCount.equals("2") && (itemHolder.percentageText != null))) {
                                            String perent = priceFormatter.formatPercentage(String.valueOf(discount));
                                            itemHolder.percentageText.setVisibility(View.VISIBLE);
                                            itemHolder.percentageText.setText(String.format(context.getString(R.string.msg_percentage_off), perent));
                                        } else {
                                            // This reads the activity-wide column count, not the
                                            // local gridCount, so it only fires in an actual
                                            // two-column grid.
                                            if (isGridView && (ProductActivity.this.columnCount.equals("2") && (percentageVisible && AppConfigHolder.settings.gridConfigJsonObject.has("discount_percentage")))) {
                                                JSONObject object = AppConfigHolder.settings.gridConfigJsonObject.getJSONObject("discount_percentage");
                                                if (object.has("position")) {
                                                    final LayoutInflater inflater = LayoutInflater.from(context);
                                                    // A new badge view is inflated on every bind; the
                                                    // corner layouts were cleared above, so only one
                                                    // badge shows per row.
                                                    final View discountLayout = inflater.inflate(R.layout.discount_textview, null);
                                                    //Get the text view and set the value
                                                    final TextView discountText = discountLayout.findViewById(R.id.txt_discount_percent);
                                                    String discountPercent = priceFormatter.formatPercentage(String.valueOf(discount));

                                                    discountText.setText(String.format(context.getString(R.string.msg_percentage_off), discountPercent));
                                                    String badgePosition = object.getString("position");

                                                    // Unknown position strings and missing corner
                                                    // layouts drop the badge without raising an error.
                                                    switch (badgePosition) {
                                                        case "bottom-left":
                                                            if (itemHolder.bottomLeftLayout != null) {
                                                                itemHolder.bottomLeftLayout.addView(discountLayout);
                                                            }
                                                            break;
                                                        case "bottom-right":
                                                            if (itemHolder.bottomRightLayout != null) {
                                                                itemHolder.bottomRightLayout.addView(discountLayout);
                                                            }
                                                            break;
                                                        case "top-left":
                                                            if (itemHolder.topLeftLayout != null) {
                                                                itemHolder.topLeftLayout.addView(discountLayout);
                                                            }
                                                            break;
                                                        case "top-right":
                                                            if (itemHolder.topRightLayout != null) {
                                                                itemHolder.topRightLayout.addView(discountLayout);
                                                            }
                                                            break;
                                                        default:
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        itemHolder.comparePriceText.setVisibility(View.GONE);
                                        if (itemHolder.percentageText != null) {
                                            itemHolder.percentageText.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure in sticker or price binding is reported and binding
                                // carries on with the action buttons.
                                new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, this.getClass().getSimpleName()).execute();
                            }

                            try {
                                // The action row is cleared first so recycled rows do not keep
                                // buttons from an earlier bind.
                                itemHolder.actionLayout.removeAllViews();
                                if (!TextUtils.isEmpty(layoutsJson)) {
                                    // this flag is used to identify whether we to load append layout or replace for add to cart button
                                    int layoutTypeForAddtoCart = 0;
                                    if (ProductActivity.this.columnCount.equals("2") && isGridView) {
                                        layoutTypeForAddtoCart = 1;
                                    }
                                    JSONArray array = new JSONArray(layoutsJson);
                                    LayoutInflater mInflater = getLayoutInflater();
                                    for (int i = 0; i < array.length(); i++) {
                                        boolean isAddActionView = false;
                                        View layout = null;
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        String type = jsonObject.getString("type");
                                        String layout_id = jsonObject.getString("layout_id");

                                        // Any layout_id other than "1" replaces the whole action
                                        // row. Because each such entry clears the row again, only
                                        // the last one of them in the array stays visible.
                                        if (!layout_id.equals("1")) {
                                            itemHolder.actionLayout.setVisibility(View.VISIBLE);
                                            itemHolder.actionLayout.removeAllViews();
                                            itemHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                            // Layout "2" is the inline quantity stepper. The grid
                                            // variant is inflated first and then replaced in list
                                            // mode, so list mode inflates twice.
                                            if (layout_id.equals("2")) {
                                                // The current cart quantity is read once at bind
                                                // time. The click handlers below capture this value,
                                                // so it stays stale until the row is rebound after
                                                // the cart response.
                                                int total_currentQty = cartHelper.getCartQuantity(model, 0);
                                                View inflatedLayout = mInflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                if (!isGridView) {
                                                    inflatedLayout = mInflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                }
                                                ImageView addBtn = inflatedLayout.findViewById(R.id.product_item_addtocart_plus);
                                                ImageView removeBtn = inflatedLayout.findViewById(R.id.product_item_addtocart_minus);
                                                TextView total_qtyTxt = inflatedLayout.findViewById(R.id.product_item_addtocart_total_quantity);
                                                addBtn.setTag(adapterPosition);
                                                removeBtn.setTag(adapterPosition);
                                                total_qtyTxt.setText(String.valueOf(total_currentQty));
                                                // This listener is only attached to the plus button;
                                                // the minus and quantity handlers are built inline
                                                // and read the position from the view tag or the
                                                // captured finalPosition.
                                                AddToCartClickListener listener = new AddToCartClickListener(false);

                                                addBtn.setOnClickListener(listener);
                                                listener.setQuantity(total_currentQty);
                                                // An empty click handler consumes taps on the
                                                // stepper area so they do not fall through to the
                                                // item click that opens the details screen.
                                                itemHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                    }
                                                });
                                                int finalPosition = adapterPosition;
                                                //ADD TO CART QUANTITY SETTER FUNCTION
                                                total_qtyTxt.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            /*OPEN DIALOG BOX AND EDIT AND GET QTY AND SET IN CART */
                                                            //Open dialog to add quantity
                                                            final Dialog dialog = new Dialog(context);
                                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            dialog.setContentView(R.layout.dialog_edit_qty);
                                                            dialog.setCancelable(true);
                                                            final EditText qtyEditText = (EditText) dialog.findViewById(R.id.editText_qty);
                                                            TextView dialog_btn_cancel = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);
                                                            qtyEditText.setText(total_qtyTxt.getText().toString());
                                                            dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {

                                                                    // An empty entry shows a toast and leaves the dialog
                                                                    // open; text that is not a number throws in parseInt
                                                                    // and is silently swallowed, with the dialog still
                                                                    // open.
                                                                    if (!TextUtils.isEmpty(qtyEditText.getText().toString())) {

                                                                        //Check for null value for position
                                                                        if (finalPosition != -1) {
                                                                            // The dialog is dismissed only after the
                                                                            // connectivity check passes, so while offline it
                                                                            // stays open behind the toast.
                                                                            if (connectivityChecker.isConnected()) {
                                                                                int edited_qty = Integer.parseInt(qtyEditText.getText().toString());
                                                                                dialog.dismiss();

                                                                                //Null value check for products object and size
                                                                                if (products != null &&
                                                                                        products.size() > 0) {

                                                                                    //Retrieve the product model object
                                                                                    ProductModel model = products.get(finalPosition);

                                                                                    //Initialize the cart item object
                                                                                    ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                    cartItem.setProduct(model);
                                                                                    cartItem.setQuantity(edited_qty);
                                                                                    // Edits from the list always target the first
                                                                                    // variant at variant index 0, with no selling plan,
                                                                                    // and mark the item as available.
                                                                                    cartItem.setAvailableForSale(true);
                                                                                    cartItem.setSelling_plan_id("");
                                                                                    cartItem.setVariantIndex(0);
                                                                                    cartItem.setVariant_id(model.getVariantList().get(0).getVariants_Id());

                                                                                    //Initialize the bundle object
                                                                                    Bundle b = new Bundle();

                                                                                    //Compare the cart item in the cart object and decide whether to add, update or delete
                                                                                    if (cartHelper.getCartItemIndex(cartItem) == -1 && edited_qty > 0) {
                                                                                        // The cart item carries the old quantity while "ID"
                                                                                        // carries the target; for example, bound quantity 2
                                                                                        // and entered 5 sends quantity 2 with ID 5.
                                                                                        if (total_currentQty > 0) {

                                                                                            cartItem.setQuantity(total_currentQty);
                                                                                            b.putString("TAG", getString(R.string.tag_update));
                                                                                            b.putInt("ID", edited_qty);
                                                                                        } else {
                                                                                            //Update the bundle object
                                                                                            b.putString("TAG", getString(R.string.add));
                                                                                        }

                                                                                        b.putString(getString(R.string.tag_analytics_feature_name),
                                                                                                getString(R.string.tag_analytics_productlisting));
                                                                                        b.putParcelable(getString(R.string.cart_item), cartItem);

                                                                                        if (TextUtils.isEmpty(sourcePage)) {
                                                                                            b.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                                                                        } else {
                                                                                            b.putString("SOURCE PAGE", sourcePage);
                                                                                        }
                                                                                        // The "SOURCE" extra is added only for "limespot"
                                                                                        // layouts that have extra details; getType() must
                                                                                        // not be null when layoutModel is set.
                                                                                        if (layoutModel != null &&
                                                                                                layoutModel.getType().equals("limespot") &&
                                                                                                !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                                                            b.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                                                        }
                                                                                        //Send the position for product list
                                                                                        b.putInt("product_position", finalPosition);
                                                                                        // Message 9 is the cart request; its reply comes
                                                                                        // back through IncomingHandler as case 9.
                                                                                        sendRequest(9, b);
                                                                                    } else {
                                                                                        // When the item is already in the cart, or the new
                                                                                        // quantity is 0 or negative: a positive quantity
                                                                                        // sends an update, and anything else sends a delete
                                                                                        // with the quantity the cart currently holds.
                                                                                        if (edited_qty > 0) {
                                                                                            cartItem.setQuantity(total_currentQty);
                                                                                            b.putString("TAG", getString(R.string.tag_update));
                                                                                            b.putInt("ID", edited_qty);
                                                                                        } else {
                                                                                            b.putString("TAG", getString(R.string.delete));
                                                                                            cartItem.setQuantity(cartHelper.getCartQuantity(model, 0));
                                                                                        }

                                                                                        if (TextUtils.isEmpty(sourcePage)) {
                                                                                            b.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                                                                        } else {
                                                                                            b.putString("SOURCE PAGE", sourcePage);
                                                                                        }
                                                                                        if (layoutModel != null &&
                                                                                                layoutModel.getType().equals("limespot") &&
                                                                                                !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                                                            b.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                                                        }

                                                                                        //Send the position for product list
                                                                                        b.putInt("product_position", finalPosition);
                                                                                        // "ID" is written again here, so a delete also
                                                                                        // carries the entered quantity; this branch also
                                                                                        // asks for order details, which the add branch does
                                                                                        // not.
                                                                                        b.putInt("ID", edited_qty);
                                                                                        b.putBoolean("send_order_details", true);
                                                                                        b.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                        sendRequest(9, b);
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                showToast(getResources().getString(R.string.internet_unavailble));
                                                                            }
                                                                        }
                                                                    } else {
                                                                        showToast(getString(R.string.cart_edit_quantity_empty));
                                                                    }
                                                                }
                                                            });
                                                            dialog.show();
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                });
                                                removeBtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        AnalyticsLogger.log("PLPg-product_action_LinearLayout-removeCartLayout");
                                                        try {
                                                            // At a displayed quantity of "0" the minus button
                                                            // does nothing, so the count never goes below zero.
                                                            if (!total_qtyTxt.getText().toString().equals("0")) {

                                                                // The position comes from the tag set on the minus
                                                                // button at bind time, not from a value captured in
                                                                // the closure.
                                                                Integer position = (Integer) view.getTag();

                                                                //Check for null value for position
                                                                if (position != null) {
                                                                    if (connectivityChecker.isConnected()) {
                                                                        int qty = Integer.parseInt(total_qtyTxt.getText().toString());
                                                                        // A minus tap takes one off the displayed count:
                                                                        // from 3 this sends an update with ID 2, and from 1
                                                                        // it sends a delete instead.
                                                                        int updatedQty = qty - 1;
                                                                        //Null value check for products object and size
                                                                        if (products != null && products.size() > 0) {
                                                                            //Retrieve the product model object
                                                                            ProductModel model = products.get(position);
                                                                            //Initialize the cart item object

                                                                            ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                            cartItem.setProduct(model);
                                                                            cartItem.setAvailableForSale(true);
                                                                            cartItem.setSelling_plan_id("");
                                                                            // The cart item keeps the quantity from before the
                                                                            // tap; the target quantity travels only in "ID".
                                                                            cartItem.setQuantity(qty);
                                                                            cartItem.setVariantIndex(0);
                                                                            cartItem.setVariant_id(model.getVariantList().get(0).getVariants_Id());

                                                                            //Initialize the bundle object
                                                                            Bundle b = new Bundle();

                                                                            //Compare the cart item in the cart object and decide whether to add, update or delete
                                                                            if (updatedQty > 0) {
                                                                                //Update the bundle object
                                                                                b.putString("TAG", getString(R.string.tag_update));
                                                                                b.putInt("ID", updatedQty);
                                                                            } else {
                                                                                //Update the bundle object
                                                                                b.putString("TAG", getString(R.string.delete));

                                                                            }

                                                                            b.putString(getString(R.string.tag_analytics_feature_name),
                                                                                    getString(R.string.tag_analytics_productlisting));
                                                                            b.putParcelable(getString(R.string.cart_item), cartItem);
                                                                            b.putInt("product_position", position);
                                                                            sendRequest(9, b);
                                                                        }

                                                                    } else {
                                                                        showToast(getResources().getString(R.string.internet_unavailble));
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                });

                                                itemHolder.actionLayout.addView(inflatedLayout);

                                            } else {


                                                 /*ADD TO CART Buttton Initialisation*/
                                                View addtoCartButton = mInflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                // Theme colours are optional; a malformed colour
                                                // string makes Color.parseColor throw, which the
                                                // outer catch only prints, and the rest of the
                                                // actions for the row are skipped.
                                                if (jsonObject.has("theme")) {
                                                    JSONObject themeObject = jsonObject.getJSONObject("theme");
                                                    RelativeLayout relativeLayout = (RelativeLayout) addtoCartButton.findViewById(R.id.product_item_main_relative_layout);
                                                    TextView cartTextView = addtoCartButton.findViewById(R.id.product_item_addtocart_textView);
                                                    relativeLayout.setBackgroundColor(Color.parseColor(themeObject.getString("bg_color")));
                                                    cartTextView.setTextColor(Color.parseColor(themeObject.getString("title_color")));
                                                }
                                                // The shared addToCartListener finds the product
                                                // through this position tag.
                                                addtoCartButton.setTag(adapterPosition);
                                                addtoCartButton.setOnClickListener(addToCartListener);
                                                itemHolder.actionLayout.addView(addtoCartButton);
                                            }

                                        } else {

                                            // Layout "1" entries are icon actions. The two-column
                                            // grid uses the alternative item layout, and the
                                            // choice is made before any child view is looked up.
                                            layout = mInflater.inflate(R.layout.product_action_item, null);
                                            if (layoutTypeForAddtoCart != 0) {
                                                layout = mInflater.inflate(R.layout.product_action_item_2, null);
                                            }
                                            ImageView imgView = layout.findViewById(R.id.product_action_item_imgView);
                                            // For the favourite action the icon starts as
                                            // "unlike"; the tag is the state that toggleWishList
                                            // reads, so it must agree with the bitmap shown.
                                            if (type.equals(getString(R.string.product_action_fav))) {
                                                isAddActionView = true;
                                                imgView.setTag("unlike");
                                                // This loop only reads the colour option name of the
                                                // first variant and throws the result away; it has
                                                // no effect on binding.
                                                for (int ii = 0; ii < model.getOptionList().size(); ii++) {
                                                    if (model.getOptionList().get(ii).getName().equalsIgnoreCase("Color")) {
                                                        model.getVariantList().get(0).getOptionList().get(ii).getName();
                                                        break;
                                                    }
                                                }
                                                int exist;

                                                // With account wishlists, a user who is not logged
                                                // in always sees the item as not liked; otherwise
                                                // the local wishlist is checked by product alone,
                                                // without a variant.
                                                if (AppConfigHolder.WishlistSettings.isAccountWishlist) {
                                                    if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                        exist = cartHelper.getWishlistIndex(model, model.getVariantList().get(0).getVariants_Id());
                                                    } else {
                                                        exist = -1;
                                                    }
                                                } else {
                                                    exist = cartHelper.getLocalWishlistIndex(model);
                                                }

                                                Bitmap favBitmap;
                                                if (exist != -1) {
                                                    favBitmap = likeBitmap2;
                                                    imgView.setTag("like");
                                                } else {
                                                    favBitmap = likeBitmap;
                                                    imgView.setTag("unlike");
                                                }
                                                // If the like bitmaps are not loaded yet, the
                                                // default icon is used and the state is forced to
                                                // "unlike", even for items already in the wishlist.
                                                if (favBitmap != null) {
                                                    imgView.setImageBitmap(favBitmap);
                                                } else {
                                                    imgView.setImageResource(R.drawable.fav);
                                                    imgView.setTag("unlike");
                                                }

                                                int finalAdapterPosition = adapterPosition;
                                                layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // The clicked position is stored so the wishlist
                                                        // response handler can find which row to refresh.
                                                        clickedPosition = finalAdapterPosition;
                                                        ProductAdapter.this.toggleWishList(products.get(finalAdapterPosition), imgView);
                                                    }
                                                });

                                            } else if (type.equals(getString(R.string.product_action_share))) {
                                                isAddActionView = true;
                                                imgView.setImageResource(R.drawable.share);
                                                layout.setOnClickListener(shareClickListener);
                                            } else if (type.equals(getString(R.string.product_action_addtocart))) {
                                                isAddActionView = true;

                                                imgView.setImageResource(R.drawable.add_to_cart_icon_listing);


                                                layout.setOnClickListener(addToCartListener);
                                            }

                                            // The last entry hides its trailing divider; the check
                                            // uses the index in the whole array, so if the last
                                            // entry is not an icon action the divider before it
                                            // stays.
                                            if (array.length() - 1 == i) {
                                                TextView textview = layout.findViewById(R.id.product_action_item_divider);
                                                textview.setVisibility(View.GONE);
                                            }
                                            // Share and add-to-cart both find the product through
                                            // this tag, so it has to be set for every action view.
                                            layout.setTag(adapterPosition);
                                            // Types that match no known action are inflated but
                                            // never added.
                                            if (isAddActionView) {
                                                // In the single-column layout, icons go into the
                                                // action row. In the two-column grid they lose their
                                                // divider, are sized as small wish icons, and go to
                                                // the corner named by "position"; with no position,
                                                // or an unknown one, they are not shown at all.
                                                if (layoutTypeForAddtoCart == 0) {
                                                    itemHolder.actionLayout.addView(layout);
                                                } else {
                                                    TextView textview = layout.findViewById(R.id.product_action_item_divider);
                                                    textview.setVisibility(View.GONE);
                                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.wish_icon_small_size), (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                                    layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3));
                                                    imgView.setLayoutParams(layoutParams);
                                                    if (jsonObject.has("position")) {
                                                        String actionPosition = jsonObject.getString("position");
                                                        switch (actionPosition) {
                                                            case "bottom-left":
                                                                if (itemHolder.bottomLeftLayout != null) {
                                                                    itemHolder.bottomLeftLayout.addView(layout);
                                                                }
                                                                break;
                                                            case "bottom-right":
                                                                if (itemHolder.bottomRightLayout != null) {
                                                                    itemHolder.bottomRightLayout.addView(layout);
                                                                }
                                                                break;
                                                            case "top-left":
                                                                if (itemHolder.topLeftLayout != null) {
                                                                    itemHolder.topLeftLayout.addView(layout);
                                                                }
                                                                break;
                                                            case "top-right":
                                                                if (itemHolder.topRightLayout != null) {
                                                                    itemHolder.topRightLayout.addView(layout);
                                                                }
                                                                break;
                                                            default:
                                                        }
                                                    }
                                                }
                                            }

                                        }

                                    }
                                }

                            } catch (Exception e) {
                                // A malformed layoutsJson stops action binding partway, and the
                                // row keeps whatever actions were added before the failure.
                                e.printStackTrace();
                            }
                            itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AnalyticsLogger.log("PLPg-gridItemHolder-setOnClickListener-id-" + model.getProduct_id());

                                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                                    intent.putExtra("TAG", model);
                                    // The "TYPE" extra is passed only when a filter type is set
                                    // and the layout is a "limespot" layout with extra details.
                                    if (!TextUtils.isEmpty(filterType) &&
                                            layoutModel != null &&
                                            layoutModel.getType().equals("limespot") &&
                                            !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                        intent.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                                    }
                                    intent.putExtra("ID", ProductAdapter.this.getVariantId(model));
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));
                                    // The scale-up animation starts from the tapped cell's bounds.
                                    Bundle bundle = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                                    context.startActivity(intent, bundle);
                                }
                            });

                            // The holder is stored on its own layout tag along with the product
                            // index, so other code can map a view back to its product.
                            itemHolder.itemPosition = adapterPosition;
                            itemHolder.itemLayout.setTag(itemHolder);

                        }


                    }
                    break;
                case 4:
                    // Type 4 rows are extra items keyed by the raw adapter position in
                    // extraItemsMap, not by product index; a missing key passes null to
                    // showMetaFields.
                    CollectionsViewHolder collectionsViewHolder = (CollectionsViewHolder) holder;
                    JSONObject jsonObject = extraItemsMap.get(position);
                    showMetaFields(collectionsViewHolder.collectionsLayout, jsonObject);
            }

        }

        /**
         * Shares the product whose index is in the clicked view's tag; a missing or non-integer
         * tag throws and is sent to the error report instead of crashing.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    int position = (int) view.getTag();
                    final ProductModel model = products.get(position);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + model.getProduct_id());
                    ShareHelper.Companion.shareProduct(ProductActivity.this, model, getString(R.string.tag_analytics_productlisting));

                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, this.getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * Placeholder row whose root layout height is fixed to the top_margin_60 dimension.
         */
        public class DummyViewHolder extends RecyclerView.ViewHolder {

            public DummyViewHolder(View itemView) {
                super(itemView);
                ((RelativeLayout) itemView.findViewById(R.id.home_dummy_layout)).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60)));
            }
        }


        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                this.collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }

        }


    }
}
