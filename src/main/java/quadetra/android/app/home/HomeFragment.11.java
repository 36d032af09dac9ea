package quadetra.android.app.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.ProductDetailsAdapter;
import quadetra.android.app.utils.ShareHelper;
import quadetra.android.app.utils.UiHelper;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import privaza.android.baselib.helpers.AppSettings;
import privaza.android.baselib.helpers.ErrorConstants;
import privaza.android.baselib.helpers.ErrorReportTask;
import privaza.android.baselib.helpers.WishlistHelper;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class HomeFragment extends BaseFragment2 {

    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private AlertDialog alertDialog;
    private ProductDetailsAdapter adapter;
    private Utility utility;
    private WishlistHelper wishlistHelper;
    private UiHelper uiHelper;
    private View rootView;
    private int selectedIndex = -1;
    boolean isRefreshing2 = false;
    private String logTag = "HomPgNew-";
    public boolean isLayoutLoaded = false;
    public boolean isProductsLoaded = false;
    private boolean showOutOfStock = true;
    private ProgressDialog progressDialog = null;
    private boolean isInitialized = false;
    /**
     * Requests sent with sendRequest2 carry this Messenger so their replies come back to
     * MessageHandler on the thread that built it.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());


    /**
     * Routes replies that arrive through the fragment's Messenger by their what code: 9 is the
     * cart reply, 10 wishlist, 55 limespot and 59 layout products, matching the codes passed to
     * sendRequest2 below. Any other code falls through to the base Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9: {
                    handleCartResponse(msg);
                }
                break;
                case 10: {
                    handleWishlistResponse(msg);
                }
                break;
                case 55: {
                    handleLimespotResponse(msg);
                }
                break;
                case 59: {
                    handleLayoutProductsResponse(msg);
                }
                break;

                default: {
                    super.handleMessage(msg);
                }
            }
        }
    }

    public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<ProductModel> products;
        private LayoutModel layout;
        private Bitmap likeBitmap = null, errorBitmap = null;
        private ShareClickListener shareListener = null;

        private int columnCount = 0;
        private String contentAlignment = "center";


        /**
         * Keeps the list object returned by the layout model, so later remove and add calls on
         * products act on that same list.
         */
        public void setProducts(LayoutModel layoutModel) {
            this.products = layoutModel.getProductModel();
        }

        @Override
        public int getItemCount() {
            // An empty or null product list yields no rows at all. Otherwise the count comes from
            // the layout limit, not from the list size, plus columnCount extra rows; with a limit
            // of 6 and 2 columns that is 8 rows even if fewer products are held.
            if (products == null || products.size() == 0)
                return (0);
            else
                return layout.getLimit() + this.columnCount;
        }

        /**
         * productPosition indexes into products and is also stored in the fragment-wide
         * selectedIndex, so the reply handled under code 10 can find the product again.
         * adapterPosition is passed through only so the reply can refresh that row.
         */
        public void toggleWishList(int productPosition, int adapterPosition, ImageView wishlistImage) {
            selectedIndex = productPosition;
            ProductModel selectedProduct = products.get(selectedIndex);

            AnalyticsLogger.log(logTag + "product_action_LinearLayout-WishListClickListener-id-" + selectedProduct.getProduct_id());

            // When set, the wishlist needs a network connection and a signed-in customer; otherwise it is kept locally.
            if (AppSettings.Features.wishlistSync) {

                if (networkUtil.isConnected()) {

                    // A missing login or a null SDK customer both send the user to LoginActivity
                    // with request code 201 instead of changing the wishlist.
                    if (!Utility.getInstance(activity).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        startActivityForResult(intent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putInt("adapter_position", adapterPosition);
                        bundle.putInt("product_position", selectedIndex);
                        bundle.putParcelable(getString(R.string.wish_list), products.get(selectedIndex));
                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                        // Only the first variant's id is sent, so a product with an empty variant
                        // list fails here.
                        bundle.putString("VARIANT", selectedProduct.getVariantList().get(0).getVariants_Id());
                        sendRequest2(10, bundle);
                        // The icon's tag, "like" or "unlike", is the only record of the current
                        // state on screen. The icon flips right away, before the reply comes back,
                        // and any tag other than "unlike" counts as liked.
                        if (wishlistImage.getTag().toString().equalsIgnoreCase("unlike")) {
                            wishlistImage.setTag("like");
                            wishlistImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.like_icon_hover));
                            showMessage(getResources().getString(R.string.adding_to_wishlist));
                            isInitialized = true;
                        } else {
                            wishlistImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.like_icon));
                            wishlistImage.setTag("unlike");
                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                            isInitialized = true;
                        }
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            } else {


                // A position of -1 from the helper means the product is not yet in the local
                // wishlist, so the message says it is being added. Both branches then send the
                // same "add" request, and the helper decides the toggle.
                int pos = wishlistHelper.getProductPosition(selectedProduct);
                if (pos != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                    isInitialized = true;
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                    isInitialized = true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putInt("adapter_position", adapterPosition);
                bundle.putInt("product_position", selectedIndex);
                bundle.putParcelable(getString(R.string.wish_list), products.get(selectedIndex));
                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                sendRequest2(10, bundle);
            }
        }


        /**
         * The product index comes from the clicked view's tag, not from the constructor's
         * position. position is sent only as adapter_position. The tag must hold an Integer, or
         * the cast fails.
         */
        class WishListClickListener implements View.OnClickListener {
            int position;

            public WishListClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                selectedIndex = (int) v.getTag();
                ProductModel selectedProduct = products.get(selectedIndex);
                AnalyticsLogger.log(logTag + "product_action_LinearLayout-WishListClickListener-id-" + selectedProduct.getProduct_id());

                if (AppSettings.Features.wishlistSync) {

                    if (networkUtil.isConnected()) {

                        if (!Utility.getInstance(activity).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                            startActivityForResult(intent, 201);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        } else {

                            // Unlike toggleWishList, this path leaves the icon and its message to
                            // the reply handler.
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putInt("adapter_position", position);
                            bundle.putInt("product_position", selectedIndex);
                            bundle.putParcelable(getString(R.string.wish_list), products.get(selectedIndex));
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                            bundle.putString("VARIANT", selectedProduct.getVariantList().get(0).getVariants_Id());
                            sendRequest2(10, bundle);
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                } else {


                    int pos = wishlistHelper.getProductPosition(selectedProduct);
                    if (pos != -1) {
                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                        isInitialized = true;
                    } else {
                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                        isInitialized = true;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putInt("adapter_position", position);
                    bundle.putInt("product_position", selectedIndex);
                    bundle.putParcelable(getString(R.string.wish_list), products.get(selectedIndex));
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                    sendRequest2(10, bundle);
                }

            }
        }


        /**
         * position is taken from the layout model when the listener is built, so all products in
         * one layout share it as adapter_position. The product itself comes from the view's tag.
         */
        class AddToCartClickListener implements View.OnClickListener {
            private LayoutModel layoutModel;
            boolean showVariantText;
            int position;
            private int quantity;

            public AddToCartClickListener(LayoutModel layoutModel, boolean showVariantText) {
                this.position = layoutModel.getPosition();
                this.layoutModel = layoutModel;
                this.showVariantText = showVariantText;

            }

            /**
             * A quantity above 0 is used only when showVariantText is false. It turns the request
             * into an update and sets the cart quantity to this value.
             */
            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

            @Override
            public void onClick(View view) {


                // A view with no Integer tag is ignored, so untagged buttons do nothing.
                Integer index = (Integer) view.getTag();
                if (index == null) return;

                if (networkUtil.isConnected()) {
                    if (products != null && products.size() > 0) {
                        ProductModel selectedProduct = products.get(index);
                        AnalyticsLogger.log(logTag + "product_action_LinearLayout-AddToCartClickListener-id-" + selectedProduct.getProduct_id());
                        Variant defaultVariant = null;
                        String selectedVariant = "";
                        String variantText = "";
                        if (selectedProduct.getVariantList() != null && selectedProduct.getVariantList().size() > 0) {
                            defaultVariant = selectedProduct.getVariantList().get(0);
                            if (defaultVariant.getVariants_Id() != null)
                                selectedVariant = defaultVariant.getVariants_Id();
                            variantText = buildVariantOptionsText(selectedProduct, defaultVariant);
                        }
                        // When variant text is hidden, the text is forced to the default title.
                        // Then any product with a non-empty first variant id takes the direct add
                        // path.
                        if (!showVariantText)
                            variantText = getResources().getString(R.string.default_title_value);


                        boolean showVariant = shouldShowVariants(selectedProduct);
                        // Adds directly when there is a first variant id and its text holds the
                        // default title, or when shouldShowVariants says no choice is needed.
                        // Otherwise the user must pick options first.
                        if ((!TextUtils.isEmpty(selectedVariant) && variantText.contains(getResources().getString(R.string.default_title_value)))
                                || !showVariant) {


                            // progressDialog must already be built before this point, because it
                            // starts as null.
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            ShoppingCartItem cartItem = new ShoppingCartItem();
                            cartItem.setProduct(selectedProduct);
                            cartItem.setQuantity(1);
                            cartItem.setAvailableForSale(true);
                            cartItem.setSelling_plan_id("");
                            cartItem.setVariantIndex(0);
                            // The first variant is read with no check here, so when showVariant is
                            // false and the variant list is empty this line throws.
                            cartItem.setVariant_id(selectedProduct.getVariantList().get(0).getVariants_Id());
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));

                            if (!showVariantText && quantity > 0) {
                                cartItem.setQuantity(quantity);
                                bundle.putString("TAG", getString(R.string.tag_update));
                                // For an update the ID is quantity + 1. With a quantity of 3 that
                                // gives an ID of 4 and a cart quantity of 3.
                                bundle.putInt("ID", quantity + 1);
                            }
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                            bundle.putParcelable(getString(R.string.cart_item), cartItem);
                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));

                            // Only limespot layouts add a SOURCE, taken from their extra details
                            // when those are not empty.
                            if (layoutModel != null && layoutModel.getType().equals("limespot")) {
                                if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                    bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                }
                            }
                            bundle.putInt("adapter_position", position);
                            bundle.putInt("product_position", index);
                            sendRequest2(9, bundle);
                        } else {
                            // An out-of-stock product only shows a message; no request or dialog
                            // follows.
                            if(selectedProduct.isOutOfStock) {
                                showMessage(getString(R.string.no_quantity));
                            } else if (!selectedProduct.isAllDetailsAvailable()) {
                                if (!requireActivity().isFinishing()) {
                                    try {
                                        alertDialog.show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                ConfigModel configModel = new ConfigModel();


                                // The metafield identifiers go to fetchProductDetails inside the
                                // config model's object1.
                                configModel.object1 = metafieldIdentifiers;
                                adapter.fetchProductDetails(activity, selectedProduct, configModel, getString(R.string.tag_analytics_home), new OnTaskCompleteListener() {
                                    @Override
                                    public void onTaskCompleted(Object result) {

                                        if (alertDialog != null || alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }
                                        if (progressDialog != null || progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        if (result != null) {
                                            if (result instanceof ProductModel) {
                                                ProductModel productModel = (ProductModel) result;
                                                productModel.setIsAllDetailsAvailable(true);
                                                if (productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                                                    // The fetched model takes the old product's slot at
                                                    // the same index. This keeps the view tags, which
                                                    // hold indexes, pointing at the right product.
                                                    products.remove(selectedProduct);
                                                    products.add(index, productModel);
                                                    if (alertDialog != null || alertDialog.isShowing()) {
                                                        alertDialog.dismiss();
                                                    }

                                                    if (productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                                                        ProductOptionsDialog optionChooser = new ProductOptionsDialog();
                                                        Bundle newBundle = new Bundle();
                                                        newBundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                        newBundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                        newBundle.putParcelable("TAG", productModel);
                                                        optionChooser.setArguments(newBundle);
                                                        optionChooser.show(activity.getSupportFragmentManager(), optionChooser.getTag());
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object result) {
                                        // On failure both dialogs close and nothing else happens.
                                        dismissDialogs();
                                    }
                                });
                            } else {
                                // The details are marked as complete without a fetch, so the block
                                // below opens the options dialog at once.
                                selectedProduct.setIsAllDetailsAvailable(true);
                            }

                            // After an async fetch starts, the flag is still false, so this block
                            // is skipped and the callback opens the dialog instead. Only the
                            // synchronous branch reaches it.
                            if (selectedProduct != null && selectedProduct.isAllDetailsAvailable()) {
                                dismissDialogs();
                                if (selectedProduct.getOptionList() != null && selectedProduct.getOptionList().size() > 0) {

                                    ProductOptionsDialog optionChooser = new ProductOptionsDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    bundle.putParcelable("TAG", selectedProduct);
                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    optionChooser.setArguments(bundle);
                                    optionChooser.show(activity.getSupportFragmentManager(), optionChooser.getTag());
                                }

                            }
                        }
                    }
                } else {
                    // With no network, open dialogs are closed before the message is shown.
                    dismissDialogs();
                    showMessage(getResources().getString(R.string.internet_unavailble));
                }
            }
        }


        /**
         * Any failure, such as a bad tag or an index out of range, is caught and passed to
         * ErrorReportTask instead of crashing the click.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    int index = (int) view.getTag();
                    ProductModel selectedProduct = products.get(index);
                    AnalyticsLogger.log(logTag + "product_action_LinearLayout-ShareProductClickListener-id-" + selectedProduct.getProduct_id());
                    ShareHelper.ImageLoader.shareProduct(activity, selectedProduct,  getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorConstants.ERROR_SOURCE, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
                }

            }
        }
    }

}
