package quadetra.android.app.home;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.activities.ProductDetailsActivity;
import quadetra.android.app.helpers.AppLogger;
import quadetra.android.app.helpers.CartRepository;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.RoundedCornersTransformation;
import privaza.android.baselib.customView.PicassoImageLoadedCallback;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.CartLineDetailsModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AnalyticsHelper;
import privaza.android.baselib.utils.DatabaseHelper;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorProcessor;
import privaza.android.baselib.utils.NumberUtils;

/**
 * Cart screen. It shows one row per ShoppingCartItem held in cartItems and receives cart change
 * callbacks through OnCartUpdateListener.
 */
public class CartFragment extends BaseFragment2
        implements OnCartUpdateListener {
    private  DatabaseHelper cartHelper;
    private CartRepository cartRepository;
    TextView messageView;

    /**
     * The adapter reads this list by adapter position, so it has to stay in step with what the
     * adapter reports as rows.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;
    /**
     * Per-line messages keyed by variant id. Each value is a JSON string holding "message" and,
     * optionally, "color".
     */
    private HashMap<String , String> itemMessages;
    private LinearLayout cartContainer;
    /**
     * cartCurrency is passed to Color.parseColor for the extra message text, so here it holds a
     * colour string, not a currency code.
     */
    private String extraMessage, cartCurrency;
    long lastClickTime;
    float touchStartX;


    /**
     * Both flags start false, so no load or refresh is counted as running before the first
     * request.
     */
    boolean isLoading = false;
    boolean isRefreshing = false;
    float paymentAmount, totalAmount;
    AnalyticsHelper analyticsTracker;
    private boolean showCompareAtPrice, showPercentOff;
    /**
     * Reset to false while binding any row whose available quantity is -1, meaning there is no
     * inventory limit.
     */
    private boolean editable=false;
    /**
     * -1 means no page position has been set yet.
     */
    private int pagePosition = -1;
    BroadcastReceiver broadcastReceiver;

    View.OnClickListener favoriteClickListener;

    /**
     * Adapter for the cart list. onBindViewHolder handles three view types: 1 is a cart item row,
     * 2 is the order details section, and 4 is the extra message row. Any other type is bound with
     * nothing.
     */
    private  class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Picasso picasso;
        /**
         * Starts at 2, presumably the rows counted after the items. Its use is not visible in this
         * adapter's shown methods.
         */
        private int footerCount = 2;

        /**
         * The header holder only wires up views. It stores the favourite layout and the items
         * container in fields outside this class, so the most recently created header owns those
         * references.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View view) {
                super(view);

                favoriteLayout = view.findViewById(R.id.shopping_cart_faviorite_view);
                // The click listener is the fragment's shared favoriteClickListener. If it is null
                // when a header is created, the favourite view does nothing.
                favoriteLayout.setOnClickListener(favoriteClickListener);
                itemsContainer = view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);

            }
        }



        /**
         * Holds the single text view that shows extraMessage.
         */
        public class ExtraMessageHolder extends RecyclerView.ViewHolder {
            TextView messageText;
            public ExtraMessageHolder(View itemView) {
                super(itemView);
                messageText = itemView.findViewById(R.id.shopping_cart_extra_message_textview);

            }
        }

        /**
         * Holds no views. It only takes up a slot in the list.
         */
        public class BlankViewHolder extends RecyclerView.ViewHolder {
            public BlankViewHolder (View itemView) {
                super(itemView);
            }
        }

        /**
         * Binding is driven by holder.getItemViewType(). For type 1, pos is used directly as an
         * index into cartItems. Every listener set here captures this pos, so it refers to the
         * position at bind time.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {

            switch (holder.getItemViewType()) {

                case 1:
                    // Any exception while binding an item row is sent to ErrorProcessor. The row
                    // is then left as far as it got, possibly still showing data from a recycled
                    // row.
                    try{
                        final ItemViewHolder cartViewHolder = (ItemViewHolder) holder;
                        final ShoppingCartItem item = cartItems.get(pos);
                        boolean focusShow = false;
                        // A preference stored under the PDP analytics tag plus "subscription". If
                        // it holds a JSON object with a "show" boolean, that value decides whether
                        // subscription details appear in the cart. A missing key, an empty string
                        // or unparsable JSON all leave focusShow false.
                        String focussub = preferences.getString(getString(R.string.tag_analytics_pdp)+"subscription","");
                        if(!TextUtils.isEmpty(focussub)) {
                            try {
                                JSONObject fsObject = new JSONObject(focussub);
                                if (fsObject.has("show")) {
                                    focusShow = fsObject.getBoolean("show");
                                }
                            } catch (Exception e) {}
                        }

                        //Check Product Subscription Product

                        if(focusShow == true || TextUtils.isEmpty(item.getSelling_plan_id())) {
                            // Subscription text is shown only when the item carries a subscription
                            // JSON string. The keys planName, price, currencyStr and discountStr
                            // must all be present, otherwise getString throws and the outer catch
                            // reports it.
                            if (!TextUtils.isEmpty(item.getSubscriptionString())) {
                                cartViewHolder.subscriptionText.setVisibility(View.VISIBLE);
                                cartViewHolder.subscriptionText.setTextColor(Color.BLACK);
                                String s = item.getSubscriptionString();
                                JSONObject jsonsObject = new JSONObject(s);
                                String pname = jsonsObject.getString("planName");
                                String price = jsonsObject.getString("price");
                                String curstr = jsonsObject.getString("currencyStr");
                                String discStr = jsonsObject.getString("discountStr");
                                String deliveryname = item.getSelling_plan_name();
                                // The discount string has "$" and then "USD" removed before
                                // formatting. For example, "$5.00" becomes "5.00", which
                                // formatPrice then renders. "10%" is kept as it is.
                                String disStr1 = discStr.replace("$", "");
                                String disStr2 = disStr1.replace("USD", "");
                                // The subscription type preference defaults to "native".
                                // "recharge" maps to 0 and "native" to 1. Any other value also
                                // leaves 0.
                                String stS = preferences.getString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native");
                                int rechargeVal = 0;
                                if (stS.equalsIgnoreCase("recharge")) {
                                    rechargeVal = 0;
                                } else if (stS.equalsIgnoreCase("native")) {
                                    rechargeVal = 1;
                                }
                                // The delivery name is dropped when it repeats the plan name, and
                                // for recharge-style subscriptions. This keeps the plan name from
                                // appearing twice in the line.
                                if (pname.equalsIgnoreCase(deliveryname) || rechargeVal == 0) {
                                    deliveryname = "";
                                }
                                // Only amount discounts are run through price formatting.
                                // Percentages such as "15%" are shown unchanged.
                                if (!disStr2.contains("%")) {
                                    disStr2 = appUtils.formatPrice(String.valueOf(disStr2), "product.price");
                                }
                                String cpriderString = "";
                                // A subscription price of "0" is replaced by the price of the
                                // variant at the item's variant index, so the line never shows a
                                // zero price when the variant has one.
                                if (price.equalsIgnoreCase("0")) {
                                    Variant variant = item.getProduct().getVariantList().get(item.getVariantIndex());
                                    price = String.valueOf(variant.getPrice());
                                }
                                cpriderString = appUtils.formatPrice(price, "product.price");
                                String sStr = "";
                                // A zero discount leaves out the "(… Off)" part. For example,
                                // "Monthly  :  $20.00" is shown instead of "Monthly  (0% Off) :
                                // $20.00".
                                if (disStr2.equalsIgnoreCase("0%") || disStr2.equalsIgnoreCase("$0")) {
                                    sStr = pname + " " + deliveryname + " :  " + cpriderString;
                                } else {
                                    sStr = pname + " " + deliveryname + " (" + disStr2 + " Off) : " + cpriderString;
                                }
                                // The result goes through Html.fromHtml, so any markup in the plan
                                // or delivery names is rendered rather than shown as text.
                                cartViewHolder.subscriptionText.setText(Html.fromHtml("" + sStr));

                            } else {
                                cartViewHolder.subscriptionText.setText("");
                                cartViewHolder.subscriptionText.setVisibility(View.GONE);
                            }
                        }else{
                            cartViewHolder.subscriptionText.setVisibility(View.GONE);
                            cartViewHolder.subscriptionText.setText("");
                        }
                        final String variant_id=item.getVariant_id();
                        ProductModel product = item.getProduct();
                        // Image selection runs only when the product has at least one image.
                        // Otherwise the grey placeholder is shown.
                        if(product.getImageInfoList() != null && product.getImageInfoList().size() > 0){

                            ImageInfo imageInfo = null,imageInfo_temp=null;
                            String mainImageId = "";
                            // This finds the variant matching the cart line's variant id, compared
                            // without regard to case. There is no break, so if several variants
                            // share the id, the last match supplies mainImageId.
                            if(product.getVariantList() != null && product.getVariantList().size() > 0) {

                                ArrayList<Variant> variantList = product.getVariantList();
                                for (int i = 0; i < variantList.size(); i++) {
                                    if(!TextUtils.isEmpty(variantList.get(i).getVariants_Id()) && !TextUtils.isEmpty(variant_id)){
                                        if(variant_id.equalsIgnoreCase(variantList.get(i).getVariants_Id())) {
                                            if(variantList.get(i).getImageInfoArrayList()!=null && variantList.get(i).getImageInfoArrayList().size()>0){
                                                ArrayList<ImageInfo> imageInfoArrayList = variantList.get(i).getImageInfoArrayList();
                                                if(imageInfoArrayList.size() > 0){
                                                    mainImageId = imageInfoArrayList.get(0).getImageId();
                                                    imageInfo_temp = imageInfoArrayList.get(0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The hide-quantity rule is applied here, inside the image branch. A
                            // product without images never gets it applied during this bind.
                            applyHideQuantityRule(product,cartViewHolder);

                            // With a variant image id, the product image carrying that same id is
                            // used. Without one, the product's first image is used.
                            if(!TextUtils.isEmpty(mainImageId)){
                                // get the related Image from ImageInfoList
                                ArrayList<ImageInfo> imageInfoArrayList = product.getImageInfoList();
                                for (int i=0; i<imageInfoArrayList.size(); i++) {
                                    String imageId = imageInfoArrayList.get(i).getImageId();
                                    if(!TextUtils.isEmpty(imageId) && imageId.equalsIgnoreCase(mainImageId)) {
                                        imageInfo = product.getImageInfoList().get(i);
                                        break;
                                    }
                                }
                            } else {
                                imageInfo = product.getImageInfoList().get(0);
                            }

                            // Fall back to matching the variant image by its file name
                            if(imageInfo == null && imageInfo_temp != null) {
                                // When no image matched by id, the match falls back to the last
                                // path segment of the variant image URL. Only product images whose
                                // type is null are compared. Any parse error simply leaves
                                // imageInfo null, which leads to the placeholder.
                                try {
                                    String temp_src = imageInfo_temp.getSrc();
                                    ArrayList<ImageInfo> imageInfos = product.getImageInfoList();
                                    String lastPathSegment = Uri.parse(temp_src).getLastPathSegment();
                                    if(!TextUtils.isEmpty(lastPathSegment)) {
                                        for(int i=0; i<imageInfos.size(); i++){
                                            if(imageInfos.get(i).getType()==null){
                                                String lastPathSegment_2 = Uri.parse(imageInfos.get(i).getSrc()).getLastPathSegment();
                                                if(lastPathSegment.equalsIgnoreCase(lastPathSegment_2)){
                                                    imageInfo = imageInfos.get(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {}
                            }

                            // An image is loaded only when one was found and its source URL is not
                            // empty.
                            if(imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())){
                                try{
                                    final String imageUrl = imageInfo.getSrc();
                                    // The item width and height come from dimension resources and
                                    // are truncated to int. The same values are used for the
                                    // rounded-corner transformation and the retry load.
                                    final int width = (int) getResources().
                                            getDimension(R.dimen.product_listitem_width);
                                    final int height = (int) getResources().
                                            getDimension(R.dimen.product_listitem_height);

                                    // The first attempt loads the image with the item width and
                                    // height and rounded corners, and reports progress through the
                                    // row's progress bar.
                                    RequestCreator requestCreator = picasso
                                            .load(imageUrl)
                                            .a(width, height);

                                    requestCreator.transform(new RoundedCornersTransformation(hostActivity, width, height))
                                            .c()
                                            .into(cartViewHolder.productImage, new PicassoImageLoadedCallback(cartViewHolder.progressBar) {
                                                        @Override
                                                        public void onSuccess() {
                                                            // Picasso callbacks can arrive after the fragment
                                                            // has been detached. Touching resources or views
                                                            // then would fail, so every callback checks
                                                            // isAdded() first.
                                                            if(CartFragment.this.isAdded()) {
                                                                if (progressBar != null) {
                                                                    progressBar.setVisibility(View.GONE);
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            // Retry the load without resizing
                                                            if(CartFragment.this.isAdded()) {
                                                                if (progressBar != null) {
                                                                    progressBar.setVisibility(View.GONE);
                                                                }
                                                                picasso
                                                                        .load(imageUrl)
                                                                        .transform(new RoundedCornersTransformation(hostActivity, width, height))
                                                                        .into(cartViewHolder.productImage, new PicassoImageLoadedCallback(cartViewHolder.progressBar) {
                                                                            @Override
                                                                            public void onSuccess() {

                                                                            }

                                                                            @Override
                                                                            public void onError() {

                                                                                if(CartFragment.this.isAdded()) {
                                                                                    cartViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                                                    cartViewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                                                }

                                                                            }
                                                                        });
                                                            }
                                                        }
                                                    }
                                            );

                                }catch (Exception e){
                                    e.printStackTrace();
                                    //process error
                                    new ErrorProcessor(getActivity(), e, ErrorConstants.REPORT_TYPE, ErrorConstants.REPORT_SOURCE, getClass().getSimpleName()).execute();

                                }
                            } else {
                                // An image record with no source URL gets the same grey no-image
                                // state as a product that has no images.
                                cartViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                cartViewHolder.progressBar.setVisibility(View.GONE);
                                cartViewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            }

                        } else {
                            cartViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            cartViewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            cartViewHolder.progressBar.setVisibility(View.GONE);
                        }

                        // The variant is chosen again by id, again with the last match winning. A
                        // null result marks the line as unavailable below and skips the price and
                        // options section.
                        Variant selectedVariant = null;
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            ArrayList<Variant> variantList = product.getVariantList();
                            for (int i = 0; i < variantList.size(); i++) {
                                if(!TextUtils.isEmpty(variantList.get(i).getVariants_Id()) && !TextUtils.isEmpty(variant_id)){
                                    if (variant_id.equalsIgnoreCase(variantList.get(i).getVariants_Id())) {
                                        selectedVariant = variantList.get(i);
                                    }
                                }
                            }
                        }

                        // An empty title clears the text explicitly. Without this, a recycled row
                        // would keep showing the previous item's title.
                        if(!TextUtils.isEmpty(product.getTitle())){
                            String title = product.getTitle();
                            cartViewHolder.titleText.setText(Html.fromHtml(title));
                        } else {
                            cartViewHolder.titleText.setText("");
                        }

                        // updateProductViews receives the title and options views after they have
                        // been filled, so whatever it sets takes precedence over the title above.
                        appUtils.updateProductViews(product, cartViewHolder.titleText,selectedVariant,cartViewHolder.optionsText);

                        boolean hasInventoryLimit = false;
                        // An available quantity of -1 means the stock is not limited. Any other
                        // value, including 0, counts as a limit.
                        if(item.getAvailQuantity() == -1) {
                            hasInventoryLimit = false;
                            editable=false;
                        } else {
                            hasInventoryLimit = true;
                            int noOfProductAvailable = item.getAvailQuantity();
                        }


                        // The order of checks matters. Not being for sale, or having no matching
                        // variant, comes first, then out of stock (0), then limited stock, then
                        // normal. In the first three cases the quantity is struck through.
                        if(!item.isAvailableForSale() || selectedVariant == null) {
                            cartViewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                            cartViewHolder.quantityText.setPaintFlags(cartViewHolder.compareAtPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                            cartViewHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }
                        else if (hasInventoryLimit) {
                            // An available quantity of 0 also flags the item as out of stock on
                            // the model itself, not just in the view.
                            if(item.getAvailQuantity() == 0) {
                                cartViewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                cartViewHolder.quantityText.setPaintFlags(cartViewHolder.compareAtPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                                cartViewHolder.availabilityText.setText(R.string.outOfStock);
                                item.setIsOutOfStock(true);
                                cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            } else {
                                cartViewHolder.quantityText.setText(String.format(hostActivity.getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                cartViewHolder.quantityText.setPaintFlags(cartViewHolder.compareAtPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                                // The format argument is the raw available count. For example, 3
                                // fills the "only … available" message with 3.
                                cartViewHolder.availabilityText.setText(String.format(hostActivity.getString(R.string.msg_only_product_available), item.getAvailQuantity()));
                                cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.orange_color));
                            }
                        }
                        else {
                            cartViewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                            cartViewHolder.availabilityText.setVisibility(View.GONE);
                            // Removing the strike-through is needed because a recycled row may
                            // still carry it from an unavailable item.
                            cartViewHolder.quantityText.setPaintFlags(cartViewHolder.quantityText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        }

                        // Editing the quantity is offered only when stock is not 0 and the item is
                        // for sale. Otherwise the remove and move-to-wishlist actions take the
                        // place of the quantity controls.
                        if(item.getAvailQuantity() != 0 && item.isAvailableForSale()){
                            cartViewHolder.unavailableActionsContainer.setVisibility(View.GONE);
                            cartViewHolder.quantityInput.setText(NumberUtils.formatNumber(String.valueOf(item.getQuantity())));
                            cartViewHolder.quantityInput.setSelection(cartViewHolder.quantityInput.getText().length());
                            cartViewHolder.quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                                @Override
                                public boolean onEditorAction(TextView v, int actionId,
                                                              KeyEvent event) {

                                    // Only the IME Done action is handled. Other editor actions
                                    // return false so the default handling still applies.
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        if(networkHelper.isConnected()){
                                            if(!TextUtils.isEmpty(cartViewHolder.quantityInput.getText().toString())) {
                                                int quantity = Integer.parseInt(cartViewHolder.quantityInput.getText().toString());
                                                AppLogger.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + quantity);
                                                // Entering a quantity below 1 removes the line. An
                                                // unchanged quantity makes no update call. Any other
                                                // value is sent as a user action.
                                                if(quantity < 1) {
                                                    removeCartItem(pos, cartViewHolder.availabilityText);
                                                } else if(quantity != cartItems.get(pos).getQuantity()) {
                                                    updateCartItem(pos, quantity, "FROM_USER_ACTION");
                                                }
                                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                // Hiding the keyboard relies on the activity having
                                                // a focused view at this point.
                                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                            } else {
                                                showMessage(getString(R.string.cart_edit_quantity_empty));
                                            }
                                        } else {
                                            showMessage(getString(R.string.internet_unavailble));
                                        }

                                        // Returning true consumes Done, so the keyboard does not
                                        // run its own action afterwards.
                                        return true;
                                    }
                                    return false;
                                }
                            });

                            // Plus and minus both pass the bind-time position and holder to the
                            // shared increment and decrement helpers.
                            cartViewHolder.plusButton.setOnClickListener(view -> incrementQuantity(cartViewHolder, pos, view));

                            cartViewHolder.minusButton.setOnClickListener(view -> decrementQuantity(cartViewHolder, pos, view));
                        }
                        else {
                            // The quantity controls are hidden here, but the branch above never
                            // sets them back to visible. A recycled row keeps whatever visibility
                            // it had before.
                            cartViewHolder.quantityContainer.setVisibility(View.GONE);
                            cartViewHolder.unavailableActionsContainer.setVisibility(View.VISIBLE);
                            cartViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(networkHelper.isConnected()){
                                        removeCartItem(pos,cartViewHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });
                            cartViewHolder.moveToWishlistButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(networkHelper.isConnected()){
                                        /** Remove Product from Cart and add it to the wish list **/
                                        removeCartItem(pos,cartViewHolder.availabilityText);

                                        // The wishlist entry uses the product's first variant, not
                                        // the variant that was in the cart. If reading it fails,
                                        // the variant id stays empty and no "VARIANT" extra is
                                        // added.
                                        String variant_id = "";
                                        try{
                                            if (!TextUtils.isEmpty(item.getProduct().getVariantList().get(0).getVariants_Id())) {
                                                variant_id = item.getProduct().getVariantList().get(0).getVariants_Id();
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        item.getProduct().selectedVariantId = variant_id;
                                        // The product is sent to the wishlist screen only when
                                        // findProductIndex returns -1, meaning it was not found.
                                        // The cart line is removed in either case.
                                        int result = cartHelper.findProductIndex(item.getProduct());
                                        if(result == -1){

                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG",getString(R.string.add));
                                            try{
                                                if(!TextUtils.isEmpty(variant_id)){
                                                    bundle.putString("VARIANT",variant_id);
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list),item.getProduct());
                                            navigateTo(10,bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });
                        }

                        // This runs after the availability block, so for a selling-plan line that
                        // should not be shown it overrides the earlier availability text and
                        // listeners with the unavailable state.
                        if(!TextUtils.isEmpty(item.getSelling_plan_id()) && focusShow == false) {
                            cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                            cartViewHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            cartViewHolder.unavailableActionsContainer.setVisibility(View.VISIBLE);
                            cartViewHolder.quantityContainer.setVisibility(View.GONE);
                            cartViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(networkHelper.isConnected()){
                                        removeCartItem(pos,cartViewHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });
                            cartViewHolder.moveToWishlistButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(networkHelper.isConnected()){
                                        /** Remove Product from Cart and add it to the wish list **/
                                        removeCartItem(pos,cartViewHolder.availabilityText);

                                        String variant_id = "";
                                        try{
                                            if (!TextUtils.isEmpty(item.getProduct().getVariantList().get(0).getVariants_Id())) {
                                                variant_id = item.getProduct().getVariantList().get(0).getVariants_Id();
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        item.getProduct().selectedVariantId = variant_id;
                                        int result = cartHelper.findProductIndex(item.getProduct());
                                        if(result == -1){

                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG",getString(R.string.add));
                                            try{
                                                if(!TextUtils.isEmpty(variant_id)){
                                                    bundle.putString("VARIANT",variant_id);
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list),item.getProduct());
                                            navigateTo(10,bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });
                        }else{
                            if(TextUtils.isEmpty(item.getSelling_plan_id())){
                                // A "1" marks a product that can only be bought by subscription. A
                                // line without a selling plan is therefore shown as unavailable.
                                if(item.getSubscriptionOnly().equals("1")){
                                    cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                                    cartViewHolder.availabilityText.setText(R.string.product_not_available_onstore_subscription_only);
                                    cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                                    cartViewHolder.unavailableActionsContainer.setVisibility(View.VISIBLE);
                                    cartViewHolder.quantityContainer.setVisibility(View.GONE);
                                    cartViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if(networkHelper.isConnected()){
                                                removeCartItem(pos,cartViewHolder.availabilityText);
                                            } else {
                                                showMessage(getString(R.string.internet_unavailble));
                                            }

                                        }
                                    });
                                    cartViewHolder.moveToWishlistButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if(networkHelper.isConnected()){
                                                /** Remove Product from Cart and add it to the wish list **/
                                                removeCartItem(pos,cartViewHolder.availabilityText);
                                                // Unlike the other two wishlist paths, this one does
                                                // not set selectedVariantId before the lookup. The
                                                // product's existing value is used.
                                                int result = cartHelper.findProductIndex(item.getProduct());
                                                if(result == -1){

                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("TAG",getString(R.string.add));
                                                    bundle.putParcelable(getString(R.string.wish_list),item.getProduct());
                                                    navigateTo(10,bundle);
                                                }
                                            } else {
                                                showMessage(getString(R.string.internet_unavailble));
                                            }

                                        }
                                    });
                                }
                            }

                        }


                        if (selectedVariant != null) {

                            ArrayList<ProductOptions> optionList = selectedVariant.getOptionList();
                            String productOptions = "";
                            if (optionList != null) {
                                for (int i = 0; i < optionList.size(); i++) {

                                    String name = optionList.get(i).getName();
                                    // Options whose name contains the default title value are
                                    // skipped, so single-variant products show no option text.
                                    if (name.contains(getResources().getString(R.string.default_title_value))) {

                                    } else {
                                        productOptions += (productOptions == null) ? name : name;
                                        // The separator is added after each non-default option
                                        // except the last. For example, "Red", "Large" becomes
                                        // "Red / Large".
                                        if (i < optionList.size() - 1) {
                                            productOptions += " / ";
                                        }
                                    }

                                }
                            }


                            String pa_custom_attributes = "";

                            if(item.getCustomAttributes()!=null && item.getCustomAttributes().size()>0){
                                HashMap<String , String> productAttributes = item.getCustomAttributes();

                                ArrayList<String> keysToHide = new ArrayList<String>();
                                // "hide_from_display" holds a JSON array of attribute keys that
                                // must not be shown. Invalid JSON throws and ends the bind through
                                // the outer catch.
                                if(productAttributes.containsKey("hide_from_display")){
                                    String hidable_attributes = productAttributes.get("hide_from_display");
                                    JSONArray hidableAttributeArray = new JSONArray(hidable_attributes);
                                    for(int k=0; k<hidableAttributeArray.length(); k++){
                                        keysToHide.add(hidableAttributeArray.getString(k));
                                    }
                                }

                                for (HashMap.Entry<String, String> entry : productAttributes.entrySet()) {
                                    String keyName = entry.getKey();
                                    String type = entry.getValue();

                                    // The linked-products key, the hide list itself, and every
                                    // listed key are never rendered as attributes.
                                    if(keyName.equals("pa_linked_products") || keyName.equals("hide_from_display") || keysToHide.contains(keyName)) {
                                        continue;
                                    }

                                    // Each attribute is rendered as a bold black name, a line
                                    // break, the value, and another line break. Keys and values
                                    // are inserted into HTML as they are.
                                    pa_custom_attributes += "<font color='#000000'><strong>" + keyName + " : </strong></font>" +
                                            "<br/>" + type + "<br/>";
                                }
                            }

                            if(!TextUtils.isEmpty(productOptions) || !TextUtils.isEmpty(pa_custom_attributes)){
                                cartViewHolder.optionsText.setVisibility(View.VISIBLE);
                                // Options and attributes are always joined with a line break, even
                                // when the options part is empty.
                                cartViewHolder.optionsText.setText(Html.fromHtml(productOptions+"<br/>"+pa_custom_attributes));
                            } else {
                                cartViewHolder.optionsText.setVisibility(View.GONE);
                            }

                            // A message is shown only for a variant id that has an entry. An
                            // invalid colour or invalid JSON is ignored, leaving the view as it
                            // was.
                            if(!TextUtils.isEmpty(item.getVariant_id()) && itemMessages.containsKey(item.getVariant_id())) {
                                try {
                                    String message_obj = itemMessages.get(item.getVariant_id());
                                    JSONObject jsonObject = new JSONObject(message_obj);
                                    if (!jsonObject.isNull("message")) {
                                        String message = jsonObject.getString("message");
                                        if (!jsonObject.isNull("color")) {
                                            String color = jsonObject.getString("color");
                                            int res = Color.parseColor(color);
                                            cartViewHolder.itemMessageText.setTextColor(res);
                                        }
                                        cartViewHolder.itemMessageText.setVisibility(View.VISIBLE);
                                        cartViewHolder.itemMessageText.setText(Html.fromHtml(message));
                                    } else {
                                        cartViewHolder.itemMessageText.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) { }
                            } else {
                                cartViewHolder.itemMessageText.setVisibility(View.GONE);
                            }

                            float compare_at_price = selectedVariant.getOriginal_price();
                            float price = selectedVariant.getPrice();
                            float percentage_off = 0;
                            // Each cart-level discount adds a line "title (-amount)", with the
                            // title URL-decoded. Lines are joined by newlines. The discount view
                            // is never hidden here, so a recycled row may keep an old discount.
                            if(item.getCartLineDetailsModel()!=null && item.getCartLineDetailsModel().size() > 0){
                                ArrayList<CartLineDetailsModel> lineDetailsModels = item.getCartLineDetailsModel();
                                String cartDiscountText = "";
                                for(int d=0; d<lineDetailsModels.size(); d++) {
                                    CartLineDetailsModel detailsModel = lineDetailsModels.get(d);
                                    cartViewHolder.discountText.setVisibility(View.VISIBLE);
                                    cartDiscountText += URLDecoder.decode(detailsModel.getDiscountTile()) + " (-"+appUtils.formatPrice(String.valueOf(detailsModel.getDiscountedAmount()), "product.compare_at_price")+")";
                                    if(d<lineDetailsModels.size()-1){
                                        cartDiscountText += "\n";
                                    }
                                }
                                cartViewHolder.discountText.setText(cartDiscountText);
                                cartViewHolder.discountText.setTextColor(getResources().getColor(R.color.dark_green));
                            }

                            // The compare-at price appears only when the setting allows it and the
                            // price is positive.
                            if(showCompareAtPrice && compare_at_price > 0) {
                                cartViewHolder.compareAtPriceText.setVisibility(View.VISIBLE);
                                cartViewHolder.compareAtPriceText.setText(appUtils.formatPrice(String.valueOf(compare_at_price), "product.compare_at_price"));
                            } else {
                                cartViewHolder.compareAtPriceText.setVisibility(View.GONE);
                            }

                            cartViewHolder.priceText.setText(appUtils.formatPrice(String.valueOf(price), "product.price"));

                            // The percentage comes from the variant's total discount, and only
                            // when a compare-at price exists.
                            if (compare_at_price != 0) {
                                percentage_off = selectedVariant.getTotal_discount();
                            }

                            if (percentage_off > 0) {
                                if(showPercentOff) {
                                    String percent_off = appUtils.formatPercentage(String.valueOf(percentage_off));
                                    cartViewHolder.percentOffText.setVisibility(View.VISIBLE);
                                    cartViewHolder.percentOffText.setText(String.format(getString(R.string.msg_percentage_off), percent_off));
                                } else {
                                    cartViewHolder.percentOffText.setVisibility(View.GONE);
                                }
                            } else {
                                // When there is no positive percentage, the compare-at price is
                                // also hidden, overriding the earlier decision to show it.
                                cartViewHolder.compareAtPriceText.setVisibility(View.GONE);
                                cartViewHolder.percentOffText.setVisibility(View.GONE);
                            }

                            // The strike-through is always applied to the compare-at price so that
                            // it reads as the former price.
                            cartViewHolder.compareAtPriceText.setPaintFlags(cartViewHolder.compareAtPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            // Shipping charges are shown only for variants that require shipping.
                            // A zero or negative charge shows the generic "shipping applicable"
                            // text instead of an amount.
                            if(selectedVariant.isShippingRequires()){
                                cartViewHolder.shippingContainer.setVisibility(View.VISIBLE);
                                if(selectedVariant.getShippingCharges() > 0) {
                                    String shippingPriceString = appUtils.formatPrice(String.valueOf(selectedVariant.getShippingCharges()), "display_price_type_shipping_rate");
                                    cartViewHolder.shippingChargeText.setText(shippingPriceString);
                                } else {
                                    String shipping_charge_message = getResources().getString(R.string.shipping_applicable);
                                    cartViewHolder.shippingChargeText.setText(shipping_charge_message);
                                }
                            } else {
                                cartViewHolder.shippingContainer.setVisibility(View.GONE);
                            }

                        }
                        else {
                            cartViewHolder.shippingContainer.setVisibility(View.GONE);
                        }


                        // Tapping a row opens product details with a minimal model that carries
                        // only the id and title, plus the cart line's variant id as "ID".
                        cartViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AppLogger.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-"+product.getProduct_id());

                                Intent i = new Intent(getActivity(), ProductDetailsActivity.class);
                                ProductModel p= new ProductModel();
                                p.setProduct_id(product.getProduct_id());
                                p.setTitle(product.getTitle());

                                i.putExtra("TAG", p);

                                i.putExtra("ID",item.getVariant_id());
                                startActivity(i);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            }
                        });

                    }catch (Exception e){
                        new ErrorProcessor(getActivity(), e, ErrorConstants.REPORT_TYPE, ErrorConstants.REPORT_SOURCE, getClass().getSimpleName()).execute();
                    }

                    break;

                case 2:
                    // Type 2 delegates all binding to displayOrderDetails(). The holder itself is
                    // not used.
                    displayOrderDetails();

                    break;

                case 4:
                    final ExtraMessageHolder messageHolder = (ExtraMessageHolder) holder;
                    if(!TextUtils.isEmpty(extraMessage)){
                        if(!TextUtils.isEmpty(cartCurrency)){
                            try {
                                // cartCurrency is used as a colour string. If parsing fails, the
                                // previous text colour is kept.
                                int c = Color.parseColor(cartCurrency);
                                messageHolder.messageText.setTextColor(c);
                            } catch (Exception e){

                            }

                        }
                        messageHolder.messageText.setText(extraMessage);
                    } else {
                        // An empty message still binds, clearing the text so that a recycled
                        // holder shows nothing.
                        messageHolder.messageText.setText("");
                    }
                    break;
            }
        }


    }
    /**
     * Opens the cart dialog for the position stored in the clicked view's tag.
     */
    class CartItemClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            Integer position = (Integer) v.getTag();

            // A missing or negative tag does nothing, so views that were never tagged with a
            // position cannot open the dialog.
            if (position != null && position >= 0) {
                CartDialog dialog = new CartDialog(CartFragment.this, position);
                dialog.show();
            }

        }
    }



}
