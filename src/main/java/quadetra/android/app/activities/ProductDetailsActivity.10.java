/*
 * Drives a product details screen: showProduct rebuilds the page from the product field, and
 * handleCartMessage reacts to add-to-cart replies by marking variants and relabelling the cart
 * buttons. When showOutOfStock is false, showProduct first calls hideOutOfStockProducts, which
 * edits the shared product in place by pruning first-option values and images that belong only to
 * unavailable variants. The pages that follow, such as option views and thumbnails, therefore see
 * the filtered data. HostWebViewClient shows a description WebView and hides its progress bar once
 * loading ends.
 */
package quadetra.android.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.listeners.BadgeUpdateListener;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.VariantHelper;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements BadgeUpdateListener {

    private Context context = null;

    int pageIndex = 0;
    int variantIndex = 0;
    private String sellingPlanName = "";

    /**
     * Shared model that hideOutOfStockProducts edits in place and handleCartMessage updates with
     * cart flags.
     */
    private ProductModel product = null;
    /**
     * Compared by id in handleCartMessage, so the buttons are relabelled only when the reply
     * concerns the variant the user is looking at.
     */
    private Variant selectedVariant = null;
    private Bitmap bitmap = null;
    private Bitmap likeBitmap = null;
    private OptionClickListener clickHandler = null;
    private CartClickListener addToCartListener = null;
    /**
     * Maps a cart item's variant id to an index in the product's variant list; an index of -1
     * means no match.
     */
    private VariantHelper variantFinder;
    /**
     * Defaults to true, so showProduct skips the out-of-stock pruning unless this is cleared.
     */
    private boolean showOutOfStock = true;

    private TextView addToCartButton, addToCartButton2;
    private RelativeLayout loadingLayout;
    private DotProgressBar dotProgressBar;
    boolean isLoaded;
    private ImageView arrowIcon;
    private ImageView bottomArrowIcon;
    private ImageView addToCartIcon;
    private ImageView bottomAddToCartIcon;
    RelativeLayout container;
    private LinearLayout contentLayout;
    private LinearLayout belowOptionsLayout;
    private LinearLayout belowImagesLayout;
    private LinearLayout belowImageGalleryLayout;
    private LinearLayout belowHeaderLayout;
    private ArrayList<IntegrationsModel> integrations2, integrations3;

    /**
     * Handles a cart reply Bundle; the loading overlay is hidden and its background reset for
     * every reply, before any key is checked.
     */
    private void handleCartMessage(Message msg) {
        try {
            Bundle dataBundle = msg.getData();
            loadingLayout.setVisibility(View.GONE);
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color));
            boolean requestStatus = dataBundle.getBoolean("REQUEST_STATUS");
            // Only replies tagged with the add string that also carry a status text under that
            // same key are processed; containsKey guards the TAG lookup against null.
            if (dataBundle.containsKey("TAG") && dataBundle.getString("TAG").equalsIgnoreCase(getString(R.string.add)) && dataBundle.containsKey(getString(R.string.add))) {
                String statusMessage = dataBundle.getString(getString(R.string.add));
                showMessage(statusMessage);
                if (statusMessage.contains(context.getString(R.string.no_quantity))) {
                }
                // A failed request still shows its message and refreshes the badge, but marks no
                // variant as added.
                if (requestStatus) {
                    if (dataBundle.containsKey(getString(R.string.cart_item))) {
                        ShoppingCartItem addedItem = dataBundle.getParcelable(getString(R.string.cart_item));
                        // The matched index is also checked against the list size, since the list
                        // may be null or shorter.
                        int index = variantFinder.getVariantIndex(product, addedItem.getVariant_id());
                        if (index != -1) {
                            if (product.getVariantList() != null && product.getVariantList().size() > index) {
                                Variant currentVariant = product.getVariantList().get(index);
                                // A missing is_added_to_cart key counts as true, so only an
                                // explicit false leaves the variant unmarked.
                                boolean isAddedToCart = dataBundle.containsKey("is_added_to_cart") ? dataBundle.getBoolean("is_added_to_cart") : true;
                                if (isAddedToCart)
                                    currentVariant.setAddedToCart(true);


                                // Update UI
                                if (selectedVariant != null && selectedVariant.getVariants_Id().equalsIgnoreCase(currentVariant.getVariants_Id())) {


                                    updateCartButtons(currentVariant);
                                    fetchProduct("cart_update");

                                }


                            }
                        }
                    }
                }

            }
            // Runs for every reply that gets this far, whatever its tag or status; an exception
            // earlier, for example from a null cart item, skips it and goes to the error report.
            updateCartBadge();


        } catch (Exception exp) {
            new ErrorReportTask(this, exp, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Both buttons always get the same label, and the bottom icons are always hidden: an added
     * variant shows only the top arrow, and a variant not yet added shows only the top cart icon.
     */
    private void updateCartButtons(Variant currentVariant) {
        // Update UI

            if (currentVariant.isAddedToCart()) {
                addToCartButton2.setText(getString(R.string.go_to_cart));
                addToCartButton.setText(getString(R.string.go_to_cart));
                addToCartIcon.setVisibility(View.GONE);
                bottomAddToCartIcon.setVisibility(View.GONE);
                bottomArrowIcon.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.VISIBLE);
            } else {
                addToCartButton2.setText(getString(R.string.addToCart));
                addToCartButton.setText(getString(R.string.addToCart));
                addToCartIcon.setVisibility(View.VISIBLE);
                bottomAddToCartIcon.setVisibility(View.GONE);
                bottomArrowIcon.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.GONE);

            }

    }

    /**
     * The parameter shadows the product field, so trackProductView receives the argument while the
     * pruning and population steps read the field.
     */
    private void showProduct(ProductModel product) {
        if (!showOutOfStock) {
            hideOutOfStockProducts();
        }
          setupViewPager();
        populateData();
        refreshThumbnails();
        loadLocalizedProduct();
        trackProductView(product);
        // The five layouts are emptied before integration views are added, so calling showProduct
        // again replaces earlier views instead of stacking duplicates.
        contentLayout.removeAllViews();
        belowImageGalleryLayout.removeAllViews();
        belowImagesLayout.removeAllViews();
        belowOptionsLayout.removeAllViews();
        belowHeaderLayout.removeAllViews();
        if (integrations3 != null && integrations3.size() > 0) {
            addIntegrationViews();
        }
        // contentLayout is made visible only when integrations2 has entries; it is never hidden
        // again here.
        if (integrations2 != null && integrations2.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            populateSections();
        }
        SharedPreferences prefs = this.prefs;
        boolean enabled = false;
        String type = "";
        // The stored related_products setting is JSON; an empty string or unparseable JSON leaves
        // enabled false, so no related products are shown.
        String related_products = prefs.getString("related_products", "");
            if (!related_products.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(related_products);
                    if (jsonObject.has("enabled")) {
                        enabled = jsonObject.getBoolean("enabled");
                    }
                    if (jsonObject.has("type")) {
                        type = jsonObject.getString("type");
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            if (enabled) {
                if (!type.isEmpty()) {
                    // For example {"enabled":true,"type":"title_based"} calls loadRelatedProducts,
                    // while a missing, empty or unknown type falls back to setupRelatedProducts.
                    switch (type) {
                        case "metafields_based":
                            showRelatedProducts();
                            break;
                        case "title_based":
                            loadRelatedProducts();
                            break;
                        default:
                            setupRelatedProducts();
                            break;
                    }
                } else {
                    setupRelatedProducts();
                }
            }

        loadingLayout.setVisibility(View.GONE);

    }

    /**
     * Works only on the first product option: a value is kept if at least one variant whose first
     * option name matches it (case-insensitively) is displayable, where quantity-checked variants
     * with quantity below 1 are not. Only the option values and image list are rewritten; the
     * variant list itself is not filtered. Any exception is printed and swallowed.
     */
    private void hideOutOfStockProducts() {
        AnalyticsLogger.log("PDPg-hideOutOfStockProducts");
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {

            try {
                HashMap<String, Integer> imagesIdsVisibilityMap = new HashMap<>();//-1 remove, 0 neutral, 1 used by a displayable variant
                ProductOptions currentProductOption = product.getOptionList().get(0);
                ArrayList<String> optionsList = currentProductOption.getValues();
                ArrayList<String> new_optionsList = new ArrayList<>();//holds the option that can be displayed
                // Example: values [Red, Blue] where every Red variant is quantity-checked with
                // quantity 0 gives new_optionsList [Blue].
                for (int h = 0; h < optionsList.size(); h++) {

                    String currentOption = optionsList.get(h);
                    ArrayList<Variant> allValidVariants = product.getVariantList();
                    ArrayList<Variant> variantArrayList = new ArrayList<>();
                    for (int i = 0; i < allValidVariants.size(); i++) {
                        Variant currentVariant = allValidVariants.get(i);
                        ArrayList<ProductOptions> productOptions = currentVariant.getOptionList();
                        if (productOptions.size() > 0) {
                            String option = productOptions.get(0).getName();
                            if (currentOption.equalsIgnoreCase(option)) {
                                boolean is_displayable = true;
                                if (currentVariant.isQuantityCheck() && currentVariant.getQuantity() < 1) {
                                    is_displayable = false;
                                }

                                // Only a variant's first image id is tracked; every tracked id
                                // starts at 0 before its variant is judged.
                                String imageId = "";//for tagging images in the special no quantity cases
                                if (currentVariant.getImageInfoArrayList() != null && currentVariant.getImageInfoArrayList().size() > 0) {
                                    if (!TextUtils.isEmpty(currentVariant.getImageInfoArrayList().get(0).getImageId())) {
                                        imageId = currentVariant.getImageInfoArrayList().get(0).getImageId();
                                        if (!imagesIdsVisibilityMap.containsKey(imageId))
                                            imagesIdsVisibilityMap.put(imageId, 0);
                                        //for marking the image
                                    }
                                }
                                if (is_displayable) {
                                    if (!TextUtils.isEmpty(imageId)) {
                                        // Setting 1 also overrides an earlier -1, so an image
                                        // shared with any displayable variant survives whatever
                                        // order the variants are scanned in.
                                        imagesIdsVisibilityMap.put(imageId, 1);//run only if image id exists
                                    }
                                    variantArrayList.add(product.getVariantList().get(i));//add to final variants list
                                } else {
                                    // mark the image of an out of stock variant for removal, unless a displayable variant already uses it
                                    ArrayList<ImageInfo> productImages = product.getImageInfoList();
                                    for (int p = 0; p < productImages.size(); p++) {
                                        // An id is marked -1 only if it also appears among the
                                        // product images and no displayable variant has claimed it
                                        // yet.
                                        if (!TextUtils.isEmpty(imageId) && imageId.equalsIgnoreCase(productImages.get(p).getImageId())) {
                                            boolean markForRemoval = true;
                                            if (!imagesIdsVisibilityMap.containsKey(imageId) || imagesIdsVisibilityMap.get(imageId) == 1) {
                                                markForRemoval = false;
                                            }
                                            // Example: sold-out variant B uses image Y and no
                                            // other variant does, so Y ends at -1 and is removed;
                                            // if in-stock A also used Y, it would end at 1 and
                                            // stay.
                                            if (markForRemoval) {
                                                imagesIdsVisibilityMap.put(imageId, -1);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    }

                    // variantArrayList is used only for this count, to decide whether the option
                    // value survives.
                    if (variantArrayList.size() > 0) {
                        new_optionsList.add(optionsList.get(h));
                    }

                }

                //now remove the unnecesary Images

                Set<String> keys = imagesIdsVisibilityMap.keySet();

                for (String id : keys) {
                    int status = imagesIdsVisibilityMap.get(id);

                    if (status == -1) {
                        ArrayList<ImageInfo> totalImages = product.getImageInfoList();
                        int imgIndex = -1;
                        // Only the first product image with a matching id (case-insensitive) is
                        // removed for each marked id.
                        for (int p = 0; p < totalImages.size(); p++) {

                            if (id.equalsIgnoreCase(totalImages.get(p).getImageId())) {

                                imgIndex = p;
                                break;
                            }
                        }

                        if (imgIndex != -1) {
                            product.getImageInfoList().remove(imgIndex);
                        }
                    }
                }
                // Replaces the option's values only after all images are handled; an exception
                // earlier leaves the original values in place.
                currentProductOption.setValues(new_optionsList);

            } catch (Exception ex) {
                ex.printStackTrace();


            }

        }

    }

    /**
     * Remembers a host string and, once loading ends, reveals the WebView and hides
     * descriptionProgressBar.
     */
    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String host2) {
            this.host = host2;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (this.host.equals(Uri.parse(url).getHost())) {
            }
            // Always returns false, so the WebView loads every URL itself whatever its host.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            descriptionProgressBar.setVisibility(View.GONE);
        }

        /**
         * Hides the progress bar but leaves the WebView's visibility unchanged; only
         * onPageFinished makes it visible.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            descriptionProgressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

}
