/*
 * Shows a dialog that lets the shopper pick a product variant one option at a time, then shows
 * that variant's price and image and either adds it to the cart through the host activity or opens
 * the product details screen. onCreateView reads the product from the arguments, wires the two
 * buttons, starts the config request and preselects a default variant. When the config arrives,
 * renderOptions builds one row per option, as styled swatches, chip lists or plain text chips.
 * Each tap rewrites selectedOptions and re-renders the rows, and findMatchingVariant turns
 * selectedOptions into selectedVariantIndex. updatePrice and showImage then read that index, and
 * showImage also refreshes the subscription controls. Most methods share the fields
 * selectedOptions, selectedVariantIndex, selectedVariant, selectedStyle and scrollPosition, so the
 * order of calls matters.
 */
package quadetra.android.app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.activities.ProductDetailsActivity;
import quadetra.android.app.binding.FragmentVariantChooserBinding;
import quadetra.android.app.utils.AppConfig;

import com.codeforvictory.android.superimageview.SuperImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;

import ecommerce.plobalapps.shopify.cart.CartBundleHelper;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.callbacks.CartCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.PlobalFunctions;
import privaza.android.baselib.utils.AnalyticsTracker;

/**
 * The product comes in through the "TAG" argument. The cart item goes out through the activity's
 * CartCallback, and the swatch styling comes from a config request made when the view is created.
 */
public class VariantChooserFragment extends BaseFragment {

    /**
     * Read from the "TAG" argument. onCreateView dereferences it straight away, so the argument
     * must be present.
     */
    private ProductModel product = null;
    /**
     * Quantity placed on every cart item. Nothing in this class changes it from 1.
     */
    private int quantity = 1;
    /**
     * Position in product.getVariantList() of the variant that matches the current selections, or
     * -1 when none matches. findMatchingVariant and loadDefaultVariant write it; updatePrice and
     * the add-to-cart click read it.
     */
    int selectedVariantIndex = 0;
    /**
     * Sent as "product_position" in the cart bundle, but only when sourcePage is empty.
     */
    int productPosition = 0;
    /**
     * Resolved from selectedVariantIndex by updatePrice and loadDefaultVariant. It is null when
     * the index is -1 or out of range, and it keeps its last value between those calls.
     */
    private Variant selectedVariant = null;
    private String sourcePage = "";
    /**
     * First JSON object of the style array chosen for the option row being rendered. The swatch
     * code reads keys such as border_color_selected, shape, size, scale, radius, border and
     * position from it. OptionAdapter reads "text" from it when it binds a chip.
     */
    private JSONObject selectedStyle = null;
    /**
     * Looked up only in setupSubscription when subscriptions are shown, so it may still be null
     * when the hide branch runs.
     */
    private LinearLayout subscriptionLayout;
    /**
     * Taken from the "show" flag of a JSON string kept in prefs. It gates the purchase-option
     * radios and the view-details path of the add-to-cart button.
     */
    boolean subscriptionEnabled = false;

    private FragmentVariantChooserBinding binding;
    /**
     * Gives the id of an existing cart entry for this product and variant, which is then passed to
     * the cart bundle.
     */
    private CartHelper cartStore;
    /**
     * variantHelper and sessionManager hold the same AppConfig singleton. variantHelper filters
     * options, looks up variant images and makes circular bitmaps.
     */
    private AppConfig variantHelper;
    private AppConfig sessionManager;
    /**
     * The host activity cast in onCreateView. Receives the finished cart bundle.
     */
    private CartCallback cartCallback;

    private RadioGroup purchaseOptionGroup;
    private RadioButton oneTimeButton, sellingPlanButton;
    /**
     * Base typeface taken from a hidden radio button. Toggled between BOLD and NORMAL to mark the
     * checked purchase option.
     */
    private Typeface typeface;
    /**
     * Set from the arguments. When false, sold-out values are dropped from the first option and
     * the default variant skips sold-out variants.
     */
    public boolean showOutOfStock;
    /**
     * A non-null swatchConfig makes renderOptions use its styled branch. customSwatchConfig
     * supplies the URL template for custom swatch images.
     */
    private JSONObject swatchConfig, customSwatchConfig;
    /**
     * optionStyles and styles each hold one entry, under "option_styles" and "styles", filled from
     * swatchConfig on each styled render.
     */
    private HashMap<String, JSONArray> optionStyles;
    private HashMap<String, JSONObject> styles;

    /**
     * Text colour for the highlighted option chip, read once in onCreateView.
     */
    private int selectedTextColor;
    private PlobalFunctions formatter;
    /**
     * Position of the last selected or bound chip in a recycler row. It is shared by every row and
     * used to scroll the recycler back to that chip after a re-render.
     */
    private int scrollPosition = 0;

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the dialog view and wires both buttons. It starts the config request before choosing
     * the default variant. The config result is delivered on the main thread after this method
     * returns, so selectedOptions is already filled by the time renderOptions first runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement CartCallback, or this cast throws ClassCastException.
        this.cartCallback = (CartCallback) activity;
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_variant_chooser, container, false);
        this.variantHelper = AppConfig.getInstance();
        this.sessionManager = AppConfig.getInstance();
        this.cartStore = CartHelper.getInstance(activity);
        this.optionStyles = new HashMap<>();
        this.styles = new HashMap<>();
        this.formatter = PlobalFunctions.getInstance((Context) activity);
        // Gives the dialog window its slide animation. This needs the dialog to exist when the
        // view is created.
        dialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        // Adds strike-through to whatever flags are already set, so the compare-at price always
        // draws crossed out.
        binding.textComparePrice.setPaintFlags(binding.textComparePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        Bundle b = getArguments();
        this.selectedTextColor = getResources().getColor(R.color.variant_option_selected_text_color);
        if (b != null) {
            if (b.containsKey("TAG")) {
                this.product = b.getParcelable("TAG");
            }
            if (b.containsKey("SOURCE PAGE")) {
                sourcePage = b.getString("SOURCE PAGE");
            }
            if (b.containsKey(getString(R.string.json_key_show_out_of_stock_products))) {
                showOutOfStock = b.getBoolean(getString(R.string.json_key_show_out_of_stock_products));
            }
        }
        // Titles go through Html.fromHtml so markup and entities in the product title render as
        // text. An empty title clears the field.
        if (!TextUtils.isEmpty(this.product.getTitle())) {
            binding.textTitle.setText(Html.fromHtml(this.product.getTitle()));
        } else {
            binding.textTitle.setText("");
        }
        // Opens the details screen with the product, the selected variant id (0 when there is
        // none) and whether the subscribe radio is checked. The isAllDetailsAvailable flag is
        // cleared on the product before it is passed.
        binding.textViewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                product.setIsAllDetailsAvailable(false);
                Intent productDetailIntent = new Intent(activity, ProductDetailsActivity.class);
                productDetailIntent.putExtra("TAG", product);
                if (selectedVariant != null) {
                    productDetailIntent.putExtra("ID", selectedVariant.getVariants_Id());
                } else {
                    productDetailIntent.putExtra("ID", 0);
                }
                if (sellingPlanButton != null) {
                    productDetailIntent.putExtra("isFromPLPAddToCart", sellingPlanButton.isChecked());
                } else {
                    productDetailIntent.putExtra("isFromPLPAddToCart", false);
                }
                startActivity(productDetailIntent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });
        // The button's current label picks the mode. While it reads the view-details text, the tap
        // goes to the details screen. Otherwise it validates the selection and adds to the cart.
        binding.buttonAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // setupSubscription and its radio listener switch this label, so comparing the
                    // text is how the click knows which mode is active.
                    boolean viewDetailsEnabled = binding.buttonAddToCart.getText().toString()
                            .equals(getString(R.string.txt_view_details));
                    if (!viewDetailsEnabled) {
                        // -1 means every option is chosen and selectedVariantIndex has been
                        // refreshed. Any other value is the position of the first option that
                        // still needs a choice.
                        int requiringIndex = findMatchingVariant();
                        if (requiringIndex == -1) {
                            ShoppingCartItem item = new ShoppingCartItem();
                            item.setProduct(product);
                            item.setQuantity(quantity);
                            // -1 is placed as the available quantity on every item built here.
                            item.setAvailQuantity(-1);
                            // The index comes from the findMatchingVariant call just above. If
                            // nothing matched, it is -1 here, while selectedVariant still holds
                            // the variant last set by updatePrice.
                            int index = selectedVariantIndex;
                            item.setVariantIndex(index);
                            // selectedVariant is dereferenced here. A null value throws, and the
                            // outer catch prints it without adding anything.
                            item.setVariant_id(selectedVariant.getVariants_Id());
                            // Sent as the string "1" when the product can only be bought by
                            // subscription, otherwise as "0".
                            String subscriptionOnly = "0";
                            if (product.isSubscriptionOnly())
                                subscriptionOnly = "1";
                            item.setSubscriptionOnly(subscriptionOnly);
                            String sellingPlanId = "";
                            item.setSelling_plan_id(sellingPlanId);
                            // A result above 0 is treated as an existing cart entry, and its id
                            // goes into the bundle as "ID".
                            int position = cartStore.getCartItemId(product, selectedVariantIndex);
                            Bundle bundle = new Bundle();
                            if (position > 0) {
                                bundle.putInt("ID", position);
                            }
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            bundle.putParcelable(getString(R.string.cart_item), item);
                            bundle.putString("SOURCE PAGE", sourcePage);
                            // The list position is attached only when no source page was passed
                            // in.
                            if (TextUtils.isEmpty(sourcePage)) {
                                bundle.putInt("product_position", productPosition);
                            }
                            // The helper merges the item and the bundle into the final cart
                            // bundle. The dialog closes only after the callback has been handed
                            // that bundle.
                            Bundle cartBundle = CartBundleHelper.getInstance().buildCartBundle(activity, null, item, bundle);
                            cartCallback.onAddToCart(cartBundle);
                            dismissSheet();
                        } else {
                            // Falls back to "Product" when the index is past optionList. For
                            // example, with options [Color, Size] and requiringIndex 1, the
                            // message ends with "Size".
                            String optionName = "Product";
                            if (optionList.size() > requiringIndex) {
                                optionName = optionList.get(requiringIndex).getName();
                            }
                            showMessage(getString(R.string.please_select) + optionName);
                        }
                    } else {
                        // In view-details mode the tap does something only when subscriptions are
                        // enabled and the selling-plan radio is checked. In every other case it is
                        // ignored.
                        if (subscriptionEnabled) {
                            boolean addToCartEnabled = purchaseOptionGroup.getCheckedRadioButtonId() == R.id.rbSellingPlan;
                            if (addToCartEnabled) {
                                product.setIsAllDetailsAvailable(false);
                                Intent productDetailIntent = new Intent(activity, ProductDetailsActivity.class);
                                productDetailIntent.putExtra("TAG", product);
                                if (selectedVariant != null) {
                                    productDetailIntent.putExtra("ID", selectedVariant.getVariants_Id());
                                } else {
                                    productDetailIntent.putExtra("ID", 0);
                                }
                                // This path always passes true for isFromPLPAddToCart and tags the
                                // source page as the product listing before closing the dialog.
                                productDetailIntent.putExtra("isFromPLPAddToCart", true);
                                productDetailIntent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));
                                startActivity(productDetailIntent);
                                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                dismissSheet();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure in either mode, such as a null selectedVariant, is printed here
                    // and the dialog stays open.
                    e.printStackTrace();
                }
            }
        });
        // The response arrives asynchronously on the main thread and triggers the first
        // renderOptions call. loadDefaultVariant below therefore runs before any option row
        // exists.
        fetchConfig();
        loadDefaultVariant();
        return binding.getRoot();
    }

    /**
     * Called at the end of every showImage. It re-reads the subscription flag from prefs and then
     * shows or hides the purchase-option radios. When the flag is on, selectedVariant is
     * dereferenced, so a variant must be selected by then.
     */
    private void setupSubscription() {
        String subStr = prefs.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if (!TextUtils.isEmpty(subStr)) {
            try {
                JSONObject jsonObject = new JSONObject(subStr);
                // A JSON parse failure is swallowed and leaves subscriptionEnabled at its previous
                // value.
                if (jsonObject.has("show")) {
                    subscriptionEnabled = jsonObject.getBoolean("show");
                } else {
                    subscriptionEnabled = false;
                }
            } catch (Exception e) {
            }
        } else {
            subscriptionEnabled = false;
        }
        // The radios appear only when the flag is on and the current variant has a subscription
        // plan model.
        if (subscriptionEnabled && this.selectedVariant.getVariantSubscriptionPlanModel() != null) {
            subscriptionLayout = binding.getRoot().findViewById(R.id.subscriptionLayout);
            subscriptionLayout.findViewById(R.id.llPurchaseOption).setVisibility(View.VISIBLE);
            subscriptionLayout.findViewById(R.id.llSpinner).setVisibility(View.GONE);
            TextView labelOption = subscriptionLayout.findViewById(R.id.tvSellingPlan);
            purchaseOptionGroup = subscriptionLayout.findViewById(R.id.rgPurchaseOption);
            // rbDummy is read only for its typeface, which becomes the base for the bold and
            // normal toggling below.
            RadioButton selectionPlanButton = subscriptionLayout.findViewById(R.id.rbDummy);
            typeface = selectionPlanButton.getTypeface();
            oneTimeButton = subscriptionLayout.findViewById(R.id.rbOneTime);
            sellingPlanButton = subscriptionLayout.findViewById(R.id.rbSellingPlan);
            // One-time purchase is the checked default, which keeps the button in add-to-cart
            // mode.
            oneTimeButton.setChecked(true);
            oneTimeButton.setTypeface(typeface, Typeface.BOLD);
            sellingPlanButton.setText(R.string.label_subscribe);
            // For subscription-only products both radios are hidden and a fixed label is shown.
            // Selling plan is checked and the button switches to view-details mode, so the
            // add-to-cart click routes to the details screen.
            if (product.isSubscriptionOnly()) {
                binding.buttonAddToCart.setText(R.string.txt_view_details);
                oneTimeButton.setVisibility(View.GONE);
                sellingPlanButton.setVisibility(View.GONE);
                labelOption.setVisibility(View.VISIBLE);
                sellingPlanButton.setChecked(true);
                sellingPlanButton.setTypeface(typeface, Typeface.BOLD);
                labelOption.setTypeface(typeface, Typeface.BOLD);
                labelOption.setText(R.string.label_subscribe);
            }
            // Keeps the checked option bold and swaps the button label. The add-to-cart click
            // later compares that label against the view-details text.
            purchaseOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbSellingPlan) {
                        sellingPlanButton.setTypeface(typeface, Typeface.BOLD);
                        oneTimeButton.setTypeface(typeface, Typeface.NORMAL);
                        binding.buttonAddToCart.setText(R.string.txt_view_details);
                    } else if (checkedId == R.id.rbOneTime) {
                        sellingPlanButton.setTypeface(typeface, Typeface.NORMAL);
                        oneTimeButton.setTypeface(typeface, Typeface.BOLD);
                        binding.buttonAddToCart.setText(R.string.addToCart);
                    } else {
                        sellingPlanButton.setTypeface(typeface, Typeface.NORMAL);
                        oneTimeButton.setTypeface(typeface, Typeface.NORMAL);
                        binding.buttonAddToCart.setText(R.string.addToCart);
                    }
                }
            });
        } else {
            // Hides the radios only if an earlier call already looked them up. The button label is
            // reset either way.
            if (subscriptionLayout != null)
                subscriptionLayout.findViewById(R.id.llPurchaseOption).setVisibility(View.GONE);
            binding.buttonAddToCart.setText(R.string.addToCart);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private ArrayList<ProductOptions> optionList;
    private String[] selectedOptions;
    private boolean optionsLoaded;

    /**
     * Keeps a value of the first option only if at least one variant has it as its first option
     * value (compared ignoring case) and is in stock. In the variant models, getName() on each
     * option holds the chosen value. For example, Color [Red, Blue] with Red/S checked at quantity
     * 0 and Blue/S at quantity 3 becomes [Blue]. Only the first option is filtered, and the
     * product's option model is changed in place.
     */
    private void removeUnavailableValues() {
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            // Assumes the option list has at least one entry whenever variants exist.
            ProductOptions productOptions = product.getOptionList().get(0);
            ArrayList<String> values = productOptions.getValues();
            ArrayList<String> finalValues = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                String value = values.get(i);
                ArrayList<Variant> variantList = product.getVariantList();
                ArrayList<Variant> filterList = new ArrayList<>();
                for (int j = 0; j < variantList.size(); j++) {
                    Variant variant = variantList.get(j);
                    ArrayList<ProductOptions> options = variant.getOptionList();
                    if (options.size() > 0) {
                        if (value.equalsIgnoreCase(options.get(0).getName())) {
                            boolean validQty = true;
                            // A variant counts as in stock when quantity checking is off, or when
                            // its quantity is at least 1.
                            if (variant.isQuantityCheck() && variant.getQuantity() < 1) {
                                validQty = false;
                            }
                            if (validQty) {
                                filterList.add(variantList.get(j));
                            }
                        }
                    }
                }
                if (filterList.size() > 0) {
                    finalValues.add(values.get(i));
                }
            }
            // The filtered list replaces the product's own values, so later renders see the
            // trimmed first option.
            productOptions.setValues(finalValues);
        }
    }

    /**
     * Sizes selectedOptions to the option count, filled with "". It marks the next render as the
     * first and picks the default variant: index 0 when out-of-stock products are shown, otherwise
     * the first variant that passes the stock rule. It then copies that variant's values into
     * selectedOptions.
     */
    private void loadDefaultVariant() {
        optionList = product.getOptionList();
        if (optionList != null) {
            selectedOptions = new String[optionList.size()];
            // Empty strings, not nulls, mark unchosen options. findMatchingVariant and the row
            // clicks rely on that.
            Arrays.fill(selectedOptions, "");
        }
        // Tells the next renderOptions to price the default variant before recomputing the index
        // from the rows.
        optionsLoaded = true;
        // Only a previous failed match leaves -1 here. The field starts at 0, so the first call
        // always continues.
        if (selectedVariantIndex == -1) {
            return;
        }
        // The bounds test uses the current index, then the index is reset to 0. If no variant is
        // in stock, the loop below breaks nowhere and variant 0 is kept.
        if (product.getVariantList() != null && product.getVariantList().size() > selectedVariantIndex) {
            selectedVariantIndex = 0;
            if (!showOutOfStock) {
                for (int i = 0; i < product.getVariantList().size(); i++) {
                    Variant variant = product.getVariantList().get(i);
                    if (variant.isQuantityCheck()) {
                        if (variant.getQuantity() < 1) {
                            continue;
                        } else {
                            selectedVariantIndex = i;
                            break;
                        }
                    } else {
                        selectedVariantIndex = i;
                        break;
                    }
                }
            }
            // Fills selectedOptions from this variant so the first render shows its values
            // highlighted.
            this.selectedVariant = product.getVariantList().get(selectedVariantIndex);
            syncSelectedOptions();
        }
    }

    /**
     * Builds the option rows in binding.layoutOptions and then refreshes price and variant index.
     * With a swatch config it clears and rebuilds every row, ignoring startIndex. Without one it
     * appends rows from startIndex onward, relying on the caller to have removed the later rows
     * first. Listed options are hidden and auto-filled with their first value.
     */
    private void renderOptions(int startIndex) {
        String title = getString(R.string.select_varient) + " ";
        ArrayList<ProductOptions> filterOptions = null;
        // With dependent options on, the helper narrows the values of each option to those still
        // possible given selectedOptions. Otherwise every value of every option is offered.
        if (AppConfigHolder.appConfig.is_dependant_product_options()) {
            filterOptions = variantHelper.getAvailableOptions(product, optionList, selectedOptions,
                    showOutOfStock);
        } else {
            filterOptions = optionList;
        }
        boolean isAllDefaultValue = false;
        boolean showOptionValues = true;
        // A product with a single option whose values include the default-title value shows no
        // option rows at all.
        if (filterOptions != null && filterOptions.size() == 1 && filterOptions.get(0).getValues().contains(getString(R.string.default_title_value))) {
            isAllDefaultValue = true;
        }
        if (isAllDefaultValue) {
            showOptionValues = false;
        }
        JSONArray optionArray = null;
        // Only the "hide_listed_options" display type is acted on. Its option_list names the
        // options whose rows are hidden. Any JSON error leaves nothing hidden.
        if (AppConfigHolder.variantOptionsConfig != null) {
            try {
                String option_value = AppConfigHolder.variantOptionsConfig.getString("variant_options_display_type");
                switch (option_value) {
                    case "hide_listed_options":
                        if (!AppConfigHolder.variantOptionsConfig.isNull("option_list")) {
                            optionArray = AppConfigHolder.variantOptionsConfig.getJSONArray("option_list");
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
        // Final copy so the click listeners created below can read the hidden-option names.
        final JSONArray hiddenOptionArray = optionArray;
        // Early exit when nothing should be shown. In the default-title case the price is still
        // updated. On the first render (optionsLoaded true) the index from loadDefaultVariant is
        // priced before findMatchingVariant recomputes it.
        if (!showOptionValues || filterOptions == null || filterOptions.size() <= 0) {
            if (isAllDefaultValue) {
                if (!optionsLoaded) {
                    findMatchingVariant();
                }
                optionsLoaded = false;
                updatePrice();
            }
            binding.layoutOptions.setVisibility(View.GONE);
            findMatchingVariant();
            return;
        }
        binding.layoutOptions.setVisibility(View.VISIBLE);
        LayoutInflater inflater = getLayoutInflater();
        // Collects the indexes of hidden rows in the plain branch. When it is non-empty, the row
        // clicks find rows to remove by their integer tag instead of by child position.
        ArrayList<Integer> valuesId = new ArrayList<>();
        if (swatchConfig != null) {
            try {
                // Clearing every row here is why the styled branch always renders from option 0,
                // whatever startIndex says.
                binding.layoutOptions.removeAllViews();
                // A missing "styles", "option_styles" or "default" key throws into the outer
                // catch, which leaves the option area empty.
                JSONObject style_object = swatchConfig.getJSONObject("styles");
                JSONArray option_styles = swatchConfig.getJSONArray("option_styles");
                styles.put("styles", style_object);
                optionStyles.put("option_styles", option_styles);
                String defStyle = swatchConfig.getString("default");
                // Store id substituted into the custom swatch image URL. It stays empty when the
                // config has no "shop_id".
                String shopId = "";
                if (swatchConfig.has("shop_id")) {
                    shopId = swatchConfig.getString("shop_id");
                }
                for (int i = 0; i < filterOptions.size(); i++) {
                    ProductOptions optionModel = filterOptions.get(i);
                    ArrayList<String> values = optionModel.getValues();
                    // An option with no values (for example, the first option after every value
                    // was sold out) gets no row.
                    if (values.size() <= 0) {
                        continue;
                    } else {
                        View childView = inflater.inflate(R.layout.product_options_container, null);
                        RelativeLayout layout = childView.findViewById(R.id.action_product_details_option_1_header_relativeLayout);
                        ((ImageView) childView.findViewById(R.id.action_product_details_option_1_ImageView)).setVisibility(View.GONE);
                        View line = childView.findViewById(R.id.action_product_details_option_1_line);
                        line.setVisibility(View.GONE);
                        FlowLayout flowLayout = childView.findViewById(R.id.action_product_details_option_1_FlowLayout);
                        RelativeLayout.LayoutParams flowLayoutParam = (RelativeLayout.LayoutParams) flowLayout.getLayoutParams();
                        flowLayoutParam.setMarginStart((int) (getResources().getDimension(R.dimen.top_margin_0)));
                        HorizontalScrollView _scrollView = childView.findViewById(R.id.action_product_details_option_1_HorizontalScrollView);
                        final LinearLayout scrollLinear = childView.findViewById(R.id.action_product_details_option_1_HorizontalScrollView_linear);
                        RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) _scrollView.getLayoutParams();
                        scrollViewParams.setMarginStart((int) (getResources().getDimension(R.dimen.top_margin_0)));
                        RecyclerView recyclerView = childView.findViewById(R.id.recyclerview_item_options);
                        RelativeLayout.LayoutParams recyclerViewParam = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        recyclerViewParam.setMarginStart((int) (getResources().getDimension(R.dimen.top_margin_0)));
                        values = optionModel.getValues();
                        String title_name = optionModel.getName();
                        // A hidden option has its selection forced to its first value, and its row
                        // is skipped. This writes selectedOptions at position i, so the filtered
                        // list is expected to keep the same option order as optionList.
                        if (optionArray != null && optionArray.length() > 0) {
                            boolean hideOptions = false;
                            try {
                                for (int j = 0; j < optionArray.length(); j++) {
                                    if (title_name.equals(optionArray.getString(j))) {
                                        selectedOptions[i] = values.get(0);
                                        hideOptions = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                            if (hideOptions) {
                                continue;
                            }
                        }
                        ProductOptions item = filterOptions.get(i);
                        ArrayList<ProductOptions> dependentOptions = new ArrayList<>();
                        dependentOptions.add(item);
                        String dependentOption = "";
                        String isImageSource = "";
                        // Maps style names to arrays of style objects. The first object of the
                        // chosen array becomes selectedStyle.
                        JSONObject products = styles.get("styles");
                        // Finds this option's entry in option_styles by name, ignoring case. The
                        // entry gives the style name and an optional image_source. A "default"
                        // style resolves to the name given under "default".
                        if (optionStyles != null && optionStyles.size() > 0) {
                            Set<Map.Entry<String, JSONArray>> set = optionStyles.entrySet();
                            String styleKey = set.iterator().next().getKey().toString();
                            JSONArray stylesArray = optionStyles.get(styleKey);
                            for (int k = 0; k < stylesArray.length(); k++) {
                                JSONObject object = stylesArray.getJSONObject(k);
                                String stringbject = object.getString("name");
                                if (stringbject.equalsIgnoreCase(title_name)) {
                                    dependentOption = stylesArray.getJSONObject(k).getString("style");
                                    if (object.has("image_source")) {
                                        isImageSource = object.getString("image_source");
                                    }
                                    if (!dependentOption.equals("default")) {
                                        selectedStyle = products.getJSONArray(dependentOption).getJSONObject(0);
                                    } else {
                                        selectedStyle = products.getJSONArray(defStyle).getJSONObject(0);
                                        dependentOption = defStyle;
                                    }
                                    break;
                                }
                            }
                        }
                        // Options with no entry in option_styles use the default style too. If
                        // that lookup fails, dependentOption stays empty and the row gets no value
                        // views.
                        if (TextUtils.isEmpty(dependentOption)) {
                            try {
                                if (styles != null && styles.containsKey("styles")) {
                                    selectedStyle = styles.get("styles").getJSONArray(defStyle).getJSONObject(0);
                                    dependentOption = defStyle;
                                }
                            } catch (Exception e) {
                            }
                        }
                        // With the language feature on and a language namespace set, translated
                        // values replace the originals only when the counts match, so each
                        // position still refers to the same value. A translated option name
                        // replaces the title when present.
                        if (AppConfigHolder.appConfig.languageApiEnabled) {
                            if (AppConfigHolder.appConfig.getSelectedLanguage() != null &&
                                    !TextUtils.isEmpty(AppConfigHolder.appConfig.getSelectedLanguage().getLanguage_namespace())) {
                                ArrayList<String> translatedItems = optionModel.getTranslated_values();
                                if (translatedItems != null && translatedItems.size() == values.size()) {
                                    values = translatedItems;
                                }
                                if (!TextUtils.isEmpty(optionModel.getTranslated_name())) {
                                    title_name = optionModel.getTranslated_name();
                                }
                            }
                        }
                        ((TextView) childView.findViewById(R.id.action_product_details_option_1_TextView)).setText(String.format("%s%s", title, title_name));
                        // Captured before the switch so every chip or tile in this row is compared
                        // with the same value.
                        final String currentSelectedValue = selectedOptions[i];
                        // "button" and "drop_down" both build a horizontal RecyclerView of chips,
                        // and "swatch" builds image tiles in the FlowLayout. Any other style name
                        // adds the row with only its title.
                        switch (dependentOption) {
                            case "button":
                            case "drop_down":
                                _scrollView.setVisibility(View.GONE);
                                flowLayout.setVisibility(View.GONE);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
                                        LinearLayoutManager.HORIZONTAL, false);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setHasFixedSize(true);
                                OptionAdapter optionAdapter = new OptionAdapter(values, currentSelectedValue, i,
                                        valuesId, optionArray);
                                recyclerView.setAdapter(optionAdapter);
                                try {
                                    // scrollPosition is shared by every row, so each recycler is
                                    // scrolled to the position last recorded for any row. A value
                                    // of 0 leaves it at the start.
                                    if (scrollPosition > 0) {
                                        layoutManager.setSmoothScrollbarEnabled(true);
                                        recyclerView.scrollToPosition(scrollPosition);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            case "swatch":
                                try {
                                    // padding is also used as the corner radius of rounded tiles.
                                    // stroke is the border width and the tile's inner padding.
                                    int padding = getResources().getDimensionPixelSize(R.dimen.top_margin_4);
                                    int stroke = getResources().getDimensionPixelSize(R.dimen.top_margin_1);
                                    for (int value = 0; value < values.size(); value++) {
                                        View swatchValue = inflater.inflate(R.layout.product_options_image_layout, null);
                                        final String str = values.get(value);
                                        TextView swatchTextView = swatchValue.findViewById(R.id.selected_view);
                                        SuperImageView productImage = swatchValue.findViewById(R.id.circular_image);
                                        RelativeLayout swatchLayout = swatchValue.findViewById(R.id.layout_image);
                                        CardView cardView = swatchValue.findViewById(R.id.layout_image_corner);
                                        final DotProgressBar progressBar = swatchValue.findViewById(R.id.swatch_progressBar);
                                        // The spinner stays visible until the Glide target below
                                        // reports a bitmap or a cleared load.
                                        progressBar.setVisibility(View.VISIBLE);
                                        RelativeLayout swatchImageLayout = swatchValue.findViewById(R.id.layout_image_outer);
                                        String borderColor = "";
                                        // Border colours are stored as hex without '#'.
                                        // Color.parseColor later adds it, and a malformed value
                                        // throws IllegalArgumentException, caught below, which
                                        // stops the tiles for this row.
                                        if (str.equals(currentSelectedValue)) {
                                            borderColor = selectedStyle.getString("border_color_selected");
                                        } else {
                                            borderColor = selectedStyle.getString("border_color_unselected");
                                        }
                                        String tag3 = "";
                                        int swatch_width = 0;
                                        int swatch_height = 0;
                                        // Tile size comes from shape and size. For example,
                                        // landscape "md" gives top_margin_80 by top_margin_40, and
                                        // landscape "lg" is twice top_margin_50 wide. An unknown
                                        // shape or size, or a missing key, leaves 0 by 0.
                                        if (selectedStyle.has("shape") && selectedStyle.has("size")) {
                                            tag3 = selectedStyle.getString("shape");
                                            String size = selectedStyle.getString("size");
                                            switch (tag3) {
                                                case "landscape":
                                                    switch (size) {
                                                        case "sm":
                                                            swatch_width = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                            swatch_height = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                            break;
                                                        case "md":
                                                            swatch_width = (int) getResources().getDimension(R.dimen.top_margin_80);
                                                            swatch_height = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                            break;
                                                        case "lg":
                                                            swatch_width = (int) getResources().getDimension(R.dimen.top_margin_50) * 2;
                                                            swatch_height = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                            break;
                                                    }
                                                    break;
                                                case "portrait":
                                                    switch (size) {
                                                        case "sm":
                                                            swatch_width = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                            swatch_height = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                            break;
                                                        case "md":
                                                            swatch_width = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                            swatch_height = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                            break;
                                                        case "lg":
                                                            swatch_width = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                            swatch_height = (int) getResources().getDimension(R.dimen.top_margin_45) * 2;
                                                            break;
                                                    }
                                                    break;
                                                case "square":
                                                case "circle":
                                                    switch (size) {
                                                        case "sm":
                                                            swatch_width = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                            swatch_height = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                            break;
                                                        case "md":
                                                            swatch_width = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                            swatch_height = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                            break;
                                                        case "lg":
                                                            swatch_width = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                            swatch_height = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                            break;
                                                    }
                                                    break;
                                            }
                                        }
                                        // "200%" adds 1 to the image view's current scale and
                                        // "300%" adds 2. For example, a scale of 1 becomes 2 or 3.
                                        // Any other value adds 0. Each tile is freshly inflated,
                                        // so the addition starts from the layout's scale.
                                        if (selectedStyle.has("scale")) {
                                            String scale = selectedStyle.getString("scale");
                                            float scaleFactor = 0f;
                                            switch (scale) {
                                                case "200%":
                                                    scaleFactor = 1f;
                                                    break;
                                                case "300%":
                                                    scaleFactor = 2f;
                                                    break;
                                            }
                                            float scaleX = productImage.getScaleX();
                                            float scaleY = productImage.getScaleY();
                                            productImage.setScaleX(scaleX + scaleFactor);
                                            productImage.setScaleY(scaleY + scaleFactor);
                                        }
                                        String imageSource = "";
                                        // shape is the tile's own background. defaultShape is the
                                        // outer ring used only by the double border.
                                        GradientDrawable shape = new GradientDrawable();
                                        GradientDrawable defaultShape = new GradientDrawable();
                                        // Circle tiles get oval backgrounds and an oval CardView
                                        // background. Every other shape is a rectangle.
                                        if (tag3.equals("circle")) {
                                            shape.setShape(GradientDrawable.OVAL);
                                            defaultShape.setShape(GradientDrawable.OVAL);
                                            GradientDrawable corner = new GradientDrawable();
                                            corner.setShape(GradientDrawable.OVAL);
                                            cardView.setBackground(corner);
                                        } else {
                                            shape.setShape(GradientDrawable.RECTANGLE);
                                            defaultShape.setShape(GradientDrawable.RECTANGLE);
                                        }
                                        // "rounded" gives the tile, the ring and the card the same
                                        // corner radius, equal to padding.
                                        String radius = selectedStyle.getString("radius");
                                        if (radius.equalsIgnoreCase("rounded")) {
                                            shape.setCornerRadius(padding);
                                            defaultShape.setCornerRadius(padding);
                                            cardView.setRadius(padding);
                                        }
                                        // A single border strokes the tile and pads it by the
                                        // stroke width so the image sits inside the line.
                                        if (selectedStyle.getString("border").equalsIgnoreCase("single")) {
                                            shape.setStroke(stroke, Color.parseColor("#" + borderColor));
                                            swatchLayout.setPadding(stroke, stroke, stroke, stroke);
                                        }
                                        // A double border strokes both the tile and the outer ring
                                        // in the same colour. The outer layout is padded by twice
                                        // the stroke, which leaves a gap between the two lines.
                                        if (selectedStyle.getString("border").equalsIgnoreCase("double")) {
                                            defaultShape.setStroke(stroke, Color.parseColor("#" + borderColor));
                                            swatchLayout.setPadding(stroke, stroke, stroke, stroke);
                                            shape.setStroke(stroke, Color.parseColor("#" + borderColor));
                                            swatchImageLayout.setPadding(stroke * 2, stroke * 2, stroke * 2, stroke * 2);
                                            swatchImageLayout.setBackground(defaultShape);
                                        }
                                        swatchLayout.getLayoutParams().height = swatch_height;
                                        swatchLayout.getLayoutParams().width = swatch_width;
                                        swatchLayout.setBackground(shape);
                                        // Final copies for the click listener and the image
                                        // callback. finalX is this option's position in
                                        // selectedOptions.
                                        final int finalX = i;
                                        final String finalStyleName = tag3;
                                        // A custom image URL is built from the template by
                                        // replacing {store_id}, {option_name_ascii} and
                                        // {variant_name_ascii}. For example, with shop id "12",
                                        // option "Color" and value "Red", the placeholders become
                                        // "12" and the ASCII forms of "Color" and "Red". If
                                        // customSwatchConfig is null this throws, and the row
                                        // stops here.
                                        if (!TextUtils.isEmpty(isImageSource) && isImageSource.equals("custom_image")) {
                                            imageSource = customSwatchConfig.getString("custom_swatch_image_url");
                                            imageSource = imageSource
                                                    .replace("{store_id}", shopId)
                                                    .replace("{option_name_ascii}", PlobalFunctions.toAscii(title_name))
                                                    .replace("{variant_name_ascii}", PlobalFunctions.toAscii(str));
                                        } else {
                                            // Builds the option values up to this row: the chosen
                                            // values of earlier options, then this tile's value.
                                            // For example, i = 1 with selectedOptions ["Red", ...]
                                            // and tile "M" gives ["Red", "M"]. For the first row
                                            // the array is just [str]. The helper maps this to a
                                            // variant image URL.
                                            String[] selectedOptionValues = new String[i + 1];
                                            for (int position = 0; position <= i; position++) {
                                                if (i == 0) {
                                                    selectedOptionValues[position] = str;
                                                    continue;
                                                }
                                                if (position != i) {
                                                    selectedOptionValues[position] = selectedOptions[position];
                                                } else {
                                                    selectedOptionValues[position] = str;
                                                }
                                            }
                                            imageSource = variantHelper.getVariantImageUrl(product, selectedOptionValues);
                                            if (!TextUtils.isEmpty(imageSource)) {
                                                if (selectedStyle.has("scale")) {
                                                    String scale = selectedStyle.getString("scale");
                                                    switch (scale) {
                                                        case "200%":
                                                        case "300%":
                                                            break;
                                                    }
                                                }
                                                if (selectedStyle.has("position")) {
                                                    String position = selectedStyle.getString("position");
                                                    switch (position) {
                                                        case "left":
                                                        case "right":
                                                        case "top":
                                                            break;
                                                    }
                                                }
                                            } else {
                                                imageSource = "";
                                            }
                                        }
                                        // The image is fetched as a bitmap, with the no-image
                                        // drawable as placeholder, into a custom target so it can
                                        // be reshaped before display.
                                        final String finalImageSource = imageSource;
                                        ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(activity).asBitmap().load(finalImageSource)
                                                .placeholder(R.drawable.icon_product_no_image))
                                                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap bitmap,
                                                            com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                                        progressBar.setVisibility(View.GONE);
                                                        productImage.setVisibility(View.VISIBLE);
                                                        if (finalStyleName.equals("circle")) {
                                                            // For circle tiles, bitmaps under 150 px on both
                                                            // sides are first scaled up to a top_margin_60
                                                            // square, then passed to the helper's circular crop.
                                                            if (bitmap.getWidth() < 150 && bitmap.getHeight() < 150) {
                                                                int size = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
                                                            }
                                                            Bitmap circularBitmap = variantHelper.getCircularBitmap(bitmap);
                                                            productImage.setImageBitmap(circularBitmap);
                                                            productImage.invalidate();
                                                        } else {
                                                            // Small bitmaps are scaled to the large landscape or
                                                            // portrait tile size. Square tiles are left at their
                                                            // original size.
                                                            if (bitmap.getWidth() < 150 && bitmap.getHeight() < 150) {
                                                                if (finalStyleName.equalsIgnoreCase("landscape")) {
                                                                    bitmap = Bitmap.createScaledBitmap(bitmap,
                                                                            (int) getResources().getDimension(R.dimen.top_margin_50) * 2,
                                                                            (int) getResources().getDimension(R.dimen.top_margin_50),
                                                                            false);
                                                                } else if (finalStyleName.equalsIgnoreCase("portrait")) {
                                                                    bitmap = Bitmap.createScaledBitmap(bitmap,
                                                                            (int) getResources().getDimension(R.dimen.top_margin_70),
                                                                            (int) getResources().getDimension(R.dimen.top_margin_45) * 2,
                                                                            false);
                                                                }
                                                            }
                                                            // Non-circle images are wrapped in a
                                                            // RoundedBitmapDrawable. No corner radius is set on
                                                            // it here.
                                                            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                                                            productImage.setImageDrawable(roundedDrawable);
                                                            productImage.invalidate();
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadCleared(Drawable placeholder) {
                                                        progressBar.setVisibility(View.GONE);
                                                        productImage.setVisibility(View.VISIBLE);
                                                        Bitmap placeholder_bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_product_no_image);
                                                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), placeholder_bitmap);
                                                        if (finalStyleName.equals("circle")) {
                                                            circularBitmapDrawable.setCircular(true);
                                                        }
                                                        productImage.setImageDrawable(circularBitmapDrawable);
                                                    }
                                                });
                                        // Only custom images get a crop anchor. bottom, left and
                                        // right each set their own value, top and center share
                                        // one, and a missing or unknown position leaves -1.
                                        if (!TextUtils.isEmpty(isImageSource)) {
                                            if (isImageSource.equals("custom_image")) {
                                                // crop type values used by CroppedImage
                                                int crop_anchor = -1;
                                                if (selectedStyle.has("position")) {
                                                    String position = selectedStyle.getString("position");
                                                    switch (position) {
                                                        case "bottom":
                                                            crop_anchor = 7;
                                                            break;
                                                        case "left":
                                                            crop_anchor = 1;
                                                            break;
                                                        case "right":
                                                            crop_anchor = 4;
                                                            break;
                                                        case "top":
                                                        case "center":
                                                            crop_anchor = 6;
                                                            break;
                                                    }
                                                }
                                                CroppedImage feature = productImage.getFeature(CroppedImage.class);
                                                feature.setCropType(crop_anchor);
                                                productImage.invalidate();
                                            }
                                        }
                                        // Values may hold markup, so they go through
                                        // Html.fromHtml. An empty value shows a single space.
                                        if (!TextUtils.isEmpty(str)) {
                                            swatchTextView.setText(Html.fromHtml(str));
                                        } else {
                                            swatchTextView.setText(" ");
                                        }
                                        FlowLayout.LayoutParams swatchLayoutParams = new FlowLayout.LayoutParams(
                                                FlowLayout.LayoutParams.WRAP_CONTENT,
                                                FlowLayout.LayoutParams.WRAP_CONTENT);
                                        swatchLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_5);
                                        swatchLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                        swatchValue.setLayoutParams(swatchLayoutParams);
                                        // The raw value string travels in the tag, and the click
                                        // reads it back from there.
                                        swatchValue.setTag(str);
                                        // Clears this option and every later one, then sets this
                                        // one from the tile's tag. Hidden later options are
                                        // auto-filled with their first still-available value, and
                                        // every row is re-rendered. For example, with options
                                        // Color, Size and a hidden Fit, tapping Blue clears Size
                                        // and sets Fit to the first Fit value available with Color
                                        // Blue.
                                        swatchValue.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                for (int j = finalX; j < selectedOptions.length; j++) {
                                                    selectedOptions[j] = "";
                                                }
                                                selectedOptions[finalX] = (String) view.getTag();
                                                if (hiddenOptionArray != null && hiddenOptionArray.length() > 0) {
                                                    for (int j = finalX; j < selectedOptions.length; j++) {
                                                        try {
                                                            // Availability is recomputed for each later position
                                                            // because a value filled at one step can narrow the
                                                            // next. A position beyond the filtered list throws,
                                                            // and that position is skipped.
                                                            ArrayList<ProductOptions> filterOptions = variantHelper.getAvailableOptions(product, optionList,
                                                                    selectedOptions, showOutOfStock);
                                                            ProductOptions fillValues = filterOptions.get(j);
                                                            for (int k = 0; k < hiddenOptionArray.length(); k++) {
                                                                String depOption = hiddenOptionArray.getString(k);
                                                                if (fillValues.getName().equals(depOption)) {
                                                                    ArrayList<String> filterValues = fillValues.getValues();
                                                                    selectedOptions[j] = filterValues.get(0);
                                                                    break;
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                                // startIndex 0 matches the styled branch, which
                                                // rebuilds every row anyway. showImage then follows
                                                // the variant index that the render just updated.
                                                renderOptions(0);
                                                showImage(product);
                                            }
                                        });
                                        flowLayout.addView(swatchValue);
                                    }
                                } catch (Exception e) {
                                    // A failure part way through leaves the tiles built so far.
                                    // The row itself is still added below.
                                    e.printStackTrace();
                                }
                                break;
                        }
                        // The row is added whatever the style was, including styles that built no
                        // value views.
                        if (childView != null) {
                            binding.layoutOptions.addView(childView);
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else {
            // Plain branch: appends text-chip rows starting at startIndex. Earlier rows stay on
            // screen because a chip click removes only the rows after it before calling back in
            // here.
            for (int x = startIndex; x < filterOptions.size(); x++) {
                ProductOptions productOptions = filterOptions.get(x);
                if (productOptions.getValues().size() <= 0) {
                    continue;
                } else {
                    View childView = inflater.inflate(R.layout.product_options_container, null);
                    RelativeLayout layout = childView.findViewById(R.id.action_product_details_option_1_RelativeLayout);
                    View line = childView.findViewById(R.id.action_product_details_option_1_line);
                    line.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams productParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Rows built here replace the container's layout params so each row gets a top
                    // gap.
                    productParams.setMargins(0, (int) getResources().getDimension(R.dimen.top_margin_26), 0, 0);
                    layout.setLayoutParams(productParams);
                    final FlowLayout flowLayout = childView.findViewById(R.id.action_product_details_option_1_FlowLayout);
                    HorizontalScrollView scrollView = childView.findViewById(R.id.action_product_details_option_1_HorizontalScrollView);
                    final LinearLayout scrollLinear = childView.findViewById(R.id.action_product_details_option_1_HorizontalScrollView_linear);
                    scrollView.setVisibility(View.VISIBLE);
                    flowLayout.setVisibility(View.GONE);
                    ((ImageView) childView.findViewById(R.id.action_product_details_option_1_ImageView)).setVisibility(View.GONE);
                    final ArrayList<String> values = productOptions.getValues();
                    String name = productOptions.getName();
                    final int optionPosition = x;
                    // A hidden option gets its first value and its index recorded in valuesId, and
                    // no row is added for it. After that, child positions no longer equal option
                    // positions.
                    if (optionArray != null && optionArray.length() > 0) {
                        boolean isNot = false;
                        try {
                            for (int j = 0; j < optionArray.length(); j++) {
                                if (name.equals(optionArray.getString(j))) {
                                    selectedOptions[x] = values.get(0);
                                    isNot = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                        if (isNot) {
                            valuesId.add(x);
                            continue;
                        }
                    }
                    TextView option_textView = childView.findViewById(R.id.action_product_details_option_1_TextView);
                    option_textView.setText(String.format("%s%s", title, productOptions.getName()));
                    final String currentSelectedValue = selectedOptions[x];
                    for (int y = 0; y < values.size(); y++) {
                        final View view = inflater.inflate(R.layout.product_options_layout_2, null);
                        final TextView txtView = view.findViewById(R.id.product_options_textView);
                        String str = values.get(y);
                        // The preselected chip is highlighted and kept as the row's tag, so a
                        // later tap in the same row can un-highlight it.
                        if (str.equals(currentSelectedValue)) {
                            scrollLinear.setTag(view);
                            view.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                            txtView.setTextColor(selectedTextColor);
                        }
                        if (!TextUtils.isEmpty(str)) {
                            txtView.setText(Html.fromHtml(str));
                        } else {
                            txtView.setText(" ");
                        }
                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                                FlowLayout.LayoutParams.WRAP_CONTENT,
                                FlowLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                        view.setLayoutParams(layoutParams);
                        // The raw value string is stored as the chip's tag, and the click reads
                        // the new selection from it.
                        view.setTag(str);
                        // Clears this option and every later one, removes the later rows from the
                        // layout, records the tapped value and auto-fills hidden options. It then
                        // moves the highlight and rebuilds the rows after this one. For example,
                        // with three visible options, tapping option 0 removes children 2 and then
                        // 1, and renderOptions(1) rebuilds them.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                for (int j = optionPosition; j < selectedOptions.length; j++) {
                                    selectedOptions[j] = "";
                                }
                                // Removes from the last position downward so removeViewAt indexes
                                // stay valid. Without hidden rows, child j is option j; with
                                // hidden rows, children are matched by the integer tag set on each
                                // row. A missing child throws and is skipped.
                                for (int j = selectedOptions.length - 1; j > optionPosition; j--) {
                                    try {
                                        if (valuesId.size() > 0) {
                                            for (int k = 0; k < binding.layoutOptions.getChildCount(); k++) {
                                                View v1 = binding.layoutOptions.getChildAt(k);
                                                int w = (int) v1.getTag();
                                                if (w == j) {
                                                    binding.layoutOptions.removeView(v1);
                                                }
                                            }
                                        } else {
                                            binding.layoutOptions.removeViewAt(j);
                                        }
                                    } catch (Exception skip) {
                                    }
                                }
                                // Set after the clearing loop above, which also blanked this
                                // position.
                                selectedOptions[optionPosition] = (String) view.getTag();
                                // Auto-fills hidden later options with the first value still
                                // available, recomputing availability at each step.
                                if (hiddenOptionArray != null && hiddenOptionArray.length() > 0) {
                                    for (int j = optionPosition; j < selectedOptions.length; j++) {
                                        try {
                                            ArrayList<ProductOptions> filterOptions = variantHelper.getAvailableOptions(product, optionList,
                                                    selectedOptions, showOutOfStock);
                                            ProductOptions fillValues = filterOptions.get(j);
                                            for (int k = 0; k < hiddenOptionArray.length(); k++) {
                                                String depOption = hiddenOptionArray.getString(k);
                                                if (fillValues.getName().equals(depOption)) {
                                                    ArrayList<String> filterValues = fillValues.getValues();
                                                    selectedOptions[j] = filterValues.get(0);
                                                    break;
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                // The tag is null when no value in this row was pre-selected.
                                View previousSelected = (View) scrollLinear.getTag();
                                // The old chip gets the unselected border and text colour back.
                                if (previousSelected != null) {
                                    previousSelected.setBackground(getResources().getDrawable(R.drawable.rectangle_border_variant));
                                    TextView previousTextView = previousSelected.findViewById(R.id.product_options_textView);
                                    previousTextView.setTextColor(getResources().getColor(R.color.variant_option_text_and_border_color));
                                }
                                // The tapped chip is highlighted and stored as the new tag, so the
                                // next tap in this row can reset it.
                                view.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                txtView.setTextColor(selectedTextColor);
                                scrollLinear.setTag(view);
                                // Only the rows after this option are rebuilt. showImage then
                                // refreshes the picture and the subscription controls for the new
                                // variant.
                                renderOptions(optionPosition + 1);
                                showImage(product);
                            }
                        });
                        scrollLinear.addView(view);
                    }
                    // The integer tag lets the tag-based removal find this row, which it reads
                    // back with an int cast.
                    childView.setTag(x);
                    binding.layoutOptions.addView(childView);
                }
            }
        }
        // On the first render the price shown belongs to the default variant chosen by
        // loadDefaultVariant. On later renders the index is recomputed from the rows first.
        if (!optionsLoaded) {
            findMatchingVariant();
        }
        optionsLoaded = false;
        updatePrice();
        // Leaves selectedVariantIndex matching the final selections, which is the index the
        // add-to-cart click starts from.
        findMatchingVariant();
    }

    /**
     * Resolves selectedVariant from selectedVariantIndex and fills the price views. The sale price
     * always shows. The compare-at price shows only when it is above 0 and the discount is above
     * 0. Option values are joined with " | ", skipping any containing the default-title value; for
     * example, Red and M give "Red | M". When no variant resolves, the views keep their previous
     * contents.
     */
    private void updatePrice() {
        if (selectedVariantIndex == -1) {
            selectedVariant = null;
        } else if (product.getVariantList() != null && product.getVariantList().size() > selectedVariantIndex) {
            selectedVariant = product.getVariantList().get(selectedVariantIndex);
        } else {
            selectedVariant = null;
        }
        if (selectedVariant != null) {
            float comparePrice = selectedVariant.getOriginal_price();
            float salePrice = selectedVariant.getPrice();
            // Prices are formatted as strings of the float value, under the "product.price" format
            // key.
            binding.textPrice.setText(formatter.formatPrice(String.valueOf(salePrice), "product.price"));
            ArrayList<ProductOptions> options = selectedVariant.getOptionList();
            String optionTitle = "";
            if (options != null) {
                for (int i = 0; i < options.size(); i++) {
                    String displayName = options.get(i).getName();
                    if (!displayName.contains(getResources().getString(R.string.default_title_value))) {
                        optionTitle += displayName;
                        if (i < (options.size() - 1))
                            optionTitle += " | ";
                    }
                }
            }
            float percentageOff = selectedVariant.getTotal_discount();
            // A compare-at price of 0 hides the struck-through text.
            if (comparePrice > 0) {
                binding.textComparePrice.setText(formatter.formatPrice(String.valueOf(comparePrice), "product.compare_at_price"));
                binding.textComparePrice.setVisibility(View.VISIBLE);
            } else {
                binding.textComparePrice.setVisibility(View.GONE);
            }
            if (percentageOff > 0) {
                String strPercentageOff = formatter.formatPercentage(String.valueOf(percentageOff));
                binding.textDiscount.setVisibility(View.VISIBLE);
                binding.textDiscount.setText(String.format(getString(R.string.msg_percentage_off), strPercentageOff));
            } else {
                binding.textDiscount.setVisibility(View.GONE);
                binding.textComparePrice.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(optionTitle)) {
                binding.textVariantTitle.setVisibility(View.VISIBLE);
                binding.textVariantTitle.setText(Html.fromHtml(optionTitle));
            } else {
                binding.textVariantTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Concatenates the chosen values in order. At the first empty slot, it looks for a variant
     * whose own values concatenate to that prefix, ignoring case: a match sets the index and
     * returns -1, otherwise it returns the slot's position. If every slot is filled, it matches
     * the full string and returns -1 even when nothing matched. For example, ["Red", ""] with
     * variants RedS and RedM returns 1, and ["Red", "M"] selects RedM.
     */
    private int findMatchingVariant() {
        // Starts at -1 so a failed search leaves "no variant" for updatePrice and the add-to-cart
        // click.
        selectedVariantIndex = -1;
        String selectedOption = "";
        for (int i = 0; i < selectedOptions.length; i++) {
            String str = selectedOptions[i];
            if (TextUtils.isEmpty(str)) {
                ArrayList<Variant> list = product.getVariantList();
                int index = -1;
                String titleStr = "";
                for (int j = 0; j < list.size(); j++) {
                    ArrayList<ProductOptions> options = list.get(j).getOptionList();
                    titleStr = "";
                    for (int k = 0; k < options.size(); k++) {
                        ProductOptions opt = options.get(k);
                        titleStr += opt.getName();
                    }
                    if (selectedOption.equalsIgnoreCase(titleStr)) {
                        index = j;
                        selectedVariantIndex = index;
                        return -1;
                    }
                }
                if (index == -1) {
                    return i;
                }
            } else {
                selectedOption += selectedOptions[i];
            }
        }
        ArrayList<Variant> list = product.getVariantList();
        String titleStr = "";
        for (int j = 0; j < list.size(); j++) {
            ArrayList<ProductOptions> options = list.get(j).getOptionList();
            titleStr = "";
            for (int k = 0; k < options.size(); k++) {
                ProductOptions opt = options.get(k);
                titleStr += opt.getName();
            }
            if (selectedOption.equalsIgnoreCase(titleStr)) {
                selectedVariantIndex = j;
                return -1;
            }
        }
        return -1;
    }

    /**
     * Copies the selected variant's values into selectedOptions by position. Values past the
     * array's length are ignored, and any exception, such as a null array, is swallowed.
     */
    private void syncSelectedOptions() {
        try {
            if (selectedVariant != null) {
                ArrayList<ProductOptions> result = selectedVariant.getOptionList();
                for (int i = 0; i < result.size(); i++) {
                    ProductOptions option = result.get(i);
                    String name = option.getName();
                    if (selectedOptions.length > i) {
                        selectedOptions[i] = name;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the image into a square of half the screen width; for example, a 1080 px screen gives
     * 540 by 540, center-cropped. On failure, while the fragment is still attached, it retries
     * once without resize and crop. A second failure shows the no-image drawable. A null image
     * shows that drawable at once.
     */
    private void setupImageLoad(com.squareup.picasso.Picasso requestCreator, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo) {
        if (imageInfo != null) {
            int width, height;
            width = height = (formatter.getScreenWidth() / 2);
            requestCreator
                    .load(imageInfo.getSrc())
                    .resize(width, height)
                    .transform(new ResizeTransformation(activity, width, height))
                    .centerCrop()
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // The retry runs only while the fragment is attached, because it uses
                            // the activity and the view.
                            if (isAdded()) {
                                requestCreator.load(imageInfo.getSrc())
                                        .transform(new ResizeTransformation(activity, width, height))
                                        .into(imageView, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                progressBar.setVisibility(View.GONE);
                                                imageView.setImageResource(R.drawable.icon_product_no_image);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the product-page config on the io scheduler and handles it on the main thread. The
     * swatch configs are stored, out-of-stock first-option values are removed unless shown, all
     * rows are rendered from 0 and the image is loaded. onError does nothing, so a failed request
     * leaves the option area and image as inflated.
     */
    private void fetchConfig() {
        new GetConfigHandler(activity, getString(R.string.tag_analytics_pdp), new JSONObject())
                .sendRequest()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    public void handleConfig(ConfigModel model) {
                        if (model.object1 != null) {
                            try {
                                // The config payload arrives in object1 and is expected to be a
                                // JSONObject.
                                JSONObject config = (JSONObject) model.object1;
                                if (config.has("variant_swatch_king_config")) {
                                    swatchConfig = config.getJSONObject("variant_swatch_king_config");
                                }
                                if (config.has("variant_swatch_king")) {
                                    JSONObject custom_config = config.getJSONObject("variant_swatch_king");
                                    customSwatchConfig = custom_config.getJSONObject("custom_swatch_config");
                                }
                            } catch (Exception e) {
                                // Errors are swallowed. A swatch config parsed before the failure
                                // stays set and is still used by the render below.
                                e.getMessage();
                            }
                        }
                        // Must run before the first render so sold-out first-option values never
                        // get chips.
                        if (!showOutOfStock) {
                            removeUnavailableValues();
                        }
                        renderOptions(0);
                        showImage(product);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Finds the product image whose id matches the selected variant's first image. Failing that,
     * it compares the last path segment of the URLs among product images with no type; for
     * example, both ending in "red.jpg". If neither matches, the current image is left as it is. A
     * variant without images, or no variant, loads the product's main image. Every path then
     * refreshes the subscription controls.
     */
    private void showImage(ProductModel product) {
        if (selectedVariant != null) {
            ArrayList<ImageInfo> variants = selectedVariant.getImageInfoArrayList();
            if (variants != null && variants.size() > 0) {
                String first_image_id = variants.get(0).getImageId();
                ArrayList<ImageInfo> images = product.getImageInfoList();
                int variantIndex = -1;
                for (int i = 0; i < images.size(); i++) {
                    String tmp_id = images.get(i).getImageId();
                    if (first_image_id.equalsIgnoreCase(tmp_id)) {
                        variantIndex = i;
                        break;
                    }
                }
                if (variantIndex == -1) {
                    try {
                        String fileName = Uri.parse(variants.get(0).getSrc()).getLastPathSegment();
                        if (!TextUtils.isEmpty(fileName)) {
                            for (int p = 0; p < images.size(); p++) {
                                if (images.get(p).getType() == null) {
                                    String name = Uri.parse(images.get(p).getSrc()).getLastPathSegment();
                                    if (fileName.equalsIgnoreCase(name)) {
                                        variantIndex = p;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // The matched index is read from the product's image list, but only when the
                // product also has a main image.
                if (variantIndex != -1
                        && product.getImageInfo() != null) {
                    ImageInfo info = product.getImageInfoList().get(variantIndex);
                    setupImageLoad(ImageLoader.getInstance(activity), binding.imageProduct, binding.progressImage, info);
                }
            } else {
                setupImageLoad(ImageLoader.getInstance(activity), binding.imageProduct, binding.progressImage, product.getImageInfo());
            }
        } else {
            setupImageLoad(ImageLoader.getInstance(activity), binding.imageProduct, binding.progressImage, product.getImageInfo());
        }
        setupSubscription();
    }

    /**
     * Adapter for "button" and "drop_down" rows: one chip per value. It shares selectedOptions,
     * scrollPosition and the layout with the fragment. selectedStyle is read when each chip is
     * bound, not when the adapter is created.
     */
    private class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {
        private ArrayList<String> values;
        private String selectedValue;
        private int optionIndex;
        /**
         * valuesId from the render that created this adapter: positions of hidden options.
         * Non-empty means rows are removed by tag.
         */
        private ArrayList<Integer> selectedPositions;
        /**
         * Names of hidden options, auto-filled after a tap.
         */
        private JSONArray dependentOptions;

        public OptionAdapter(ArrayList<String> values, String selected, int index
                , ArrayList<Integer> selectedPositions, JSONArray dependentOptions) {
            this.values = values;
            selectedValue = selected;
            optionIndex = index;
            this.selectedPositions = selectedPositions;
            this.dependentOptions = dependentOptions;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            bindOption(holder, position);
        }

        @Override
        public int getItemCount() {
            return values.size();
        }

        public OptionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent. The holder then sets its own layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_options_layout_2, null);
            OptionViewHolder holder = new OptionViewHolder(view);
            return holder;
        }

        /**
         * Applies the style's text case, highlights the chip equal to the row's selected value and
         * sets the label. The click handler mirrors the plain-row click, but it reads the new
         * value from the label text.
         */
        public void bindOption(OptionViewHolder viewHolder, int position) {
            String value = values.get(position);
            try {
                if (selectedStyle.has("text")) {
                    String textStyle = selectedStyle.getString("text");
                    int case_ = -1;
                    // Maps the text style to a case number. lowercase turns all caps off,
                    // uppercase turns it on, capitalize sets capitalized text, and any other value
                    // changes nothing.
                    switch (textStyle) {
                        case "lowercase":
                            case_ = 0;
                            break;
                        case "uppercase":
                            case_ = 1;
                            break;
                        case "capitalize":
                            case_ = 2;
                            break;
                    }
                    switch (case_) {
                        case 0:
                            viewHolder.label.setAllCaps(false);
                            break;
                        case 1:
                            viewHolder.label.setAllCaps(true);
                            break;
                        case 2:
                            viewHolder.label.setText(AnalyticsTracker.capitalize(value));
                            break;
                    }
                }
                // Binding the selected chip also records its position, so the next render scrolls
                // the row to it.
                if (value.equals(selectedValue)) {
                    viewHolder.itemView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                    viewHolder.label.setTextColor(selectedTextColor);
                    scrollPosition = position;
                } else {
                    viewHolder.itemView.setBackground(getResources().getDrawable(R.drawable.rectangle_border_variant));
                    viewHolder.label.setTextColor(getResources().getColor(R.color.variant_option_text_and_border_color));
                }
                if (!TextUtils.isEmpty(value)) {
                    viewHolder.label.setText(Html.fromHtml(value));
                } else {
                    viewHolder.label.setText(" ");
                }
            } catch (Exception e) {
            }
            // Records the position for scrolling and clears this option and every later one. It
            // then removes later rows, sets this option from the label text and auto-fills hidden
            // options before re-rendering. renderOptions' swatch-config branch then clears and
            // rebuilds every row anyway.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollPosition = position;
                    for (int j = optionIndex; j < selectedOptions.length; j++) {
                        selectedOptions[j] = "";
                    }
                    // Removes from the last position downward so removeViewAt stays valid. A
                    // missing child or a missing integer tag throws and is skipped.
                    for (int j = selectedOptions.length - 1; j > optionIndex; j--) {
                        try {
                            if (selectedPositions.size() > 0) {
                                for (int k = 0; k < binding.layoutOptions.getChildCount(); k++) {
                                    View v1 = binding.layoutOptions.getChildAt(k);
                                    int w = (int) v1.getTag();
                                    if (w == j) {
                                        binding.layoutOptions.removeView(v1);
                                    }
                                }
                            } else {
                                binding.layoutOptions.removeViewAt(j);
                            }
                        } catch (Exception skip) {
                        }
                    }
                    // The value comes from the label's displayed text after Html.fromHtml, not
                    // from the values list.
                    selectedOptions[optionIndex] = viewHolder.label.getText().toString();
                    if (dependentOptions != null && dependentOptions.length() > 0) {
                        for (int j = optionIndex; j < selectedOptions.length; j++) {
                            try {
                                ArrayList<ProductOptions> filterOptions = variantHelper.getAvailableOptions(product, optionList,
                                        selectedOptions, showOutOfStock);
                                ProductOptions fillValues = filterOptions.get(j);
                                for (int k = 0; k < dependentOptions.length(); k++) {
                                    String depOption = dependentOptions.getString(k);
                                    if (fillValues.getName().equals(depOption)) {
                                        ArrayList<String> filterValues = fillValues.getValues();
                                        selectedOptions[j] = filterValues.get(0);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Rebuilds the rows after this option, then refreshes the image and
                    // subscription controls for the newly matched variant.
                    renderOptions(optionIndex + 1);
                    showImage(product);
                }
            });
        }

        /**
         * Holds the chip's label and gives every chip a right margin of top_margin_10.
         */
        public class OptionViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            public OptionViewHolder(View view) {
                super(view);
                label = view.findViewById(R.id.product_options_textView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.top_margin_10), 0);
                view.setLayoutParams(params);
            }
        }

        /**
         * Every chip uses the same single view type.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }
}
