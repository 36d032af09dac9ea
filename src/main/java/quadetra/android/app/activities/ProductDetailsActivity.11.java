/*
 * Builds the product page's variant-option area and keeps the chosen value of each option in sync
 * with the user's taps. renderOptions reads JSON display, style and integration settings, may
 * narrow the option list by the current selections, and inflates one header-and-values view per
 * option. Values are drawn as styled buttons, image swatches or drop-down fields, or as plain
 * boxes when there is no style config. Every tap rewrites selectedOptions from the tapped option
 * onward and calls renderOptions again, so the whole area is rebuilt, before refreshVariant,
 * refreshThumbnails and applyImageStickers run. Inner classes add a RenderScript blur, a share
 * click handler, a web view client that clears the description progress bar, and a chrome client
 * that keeps one pending file chooser callback.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import quadetra.android.app.R;
import quadetra.android.app.utils.AppLogger;
import quadetra.android.app.utils.AppUtils;
import quadetra.android.app.utils.ProductOptionsHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.f.a.c_2;
import com.bumptech.glide.request.transition.Transition;
import com.codeforvictory.android.superimageview.SuperImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;
import com.f.b.ae;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.utils.AppData;
import privaza.android.baselib.utils.Utility;

/**
 * Listens for cart updates and holds the product, option and style state that renderOptions reads
 * and rewrites on every rebuild.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

    /**
     * Used as the Glide context for swatch images, as the context for the size-chart icon load,
     * and as the resource source inside the swatch image callbacks.
     */
    private Context context = null;
    int pageIndex = 0;
    int variantIndex = 0;
    private String sellingPlanId = "";
    private String variantTitle = "";
    private ProductModel product = null;
    /**
     * Set to true by the button and plain option clicks before the rebuild. The swatch click
     * leaves it unchanged.
     */
    private boolean isLoading = false;
    /**
     * Passed to productLoader.filterOptions on every filtering call, both while rendering and
     * inside the click handlers.
     */
    private boolean showOutOfStock = true;
    /**
     * Gives "variant_options_display_type", which can hide all options, hide them when there is
     * only one variant, or hide only listed options, plus "option_list", the names of the options
     * to hide.
     */
    private JSONObject displayConfig;
    /**
     * Only its "icon" object is read. When that object's "show" is false, each option's value row
     * loses its start margin.
     */
    private JSONObject iconConfig;
    /**
     * Drives the size-chart link row. It is used only when its position is "variant_option" and
     * its details object is a JSON string holding the optional alignment, icon and macro keys.
     */
    private IntegrationsModel integrationModel;
    /**
     * Receives "selectedOptionName : name" text when the preselected option is met during a
     * render.
     */
    private TextView bottomVariantTextView;
    public static ProductDetailsActivity instance;

    /**
     * Emptied and filled again on every render, and hidden when the product has no options to
     * show.
     */
    private LinearLayout optionsContainer;

    /**
     * Holds the value list of the option whose name equals preselectedOptionName, as recorded by
     * the last render that met it.
     */
    private ArrayList<String> optionNames;
    /**
     * The full, unfiltered option list. renderOptions filters only a local copy, and the click
     * handlers pass this field to filterOptions again so they start from every option.
     */
    private ArrayList<ProductOptions> productOptions;
    /**
     * One slot per option position, holding the chosen value or an empty string. It is indexed by
     * the position in the list being rendered, so it must be at least as long as that list. A tap
     * clears its own slot and every later one, because later choices depend on earlier ones.
     */
    private String[] selectedOptions;
    RelativeLayout container;

    /**
     * When false at the end of a render, findVariantIndex runs. It is always reset to false right
     * after, so setting it true skips that lookup for one render only.
     */
    private boolean hasOptions;
    private LayoutInflater layoutInflater;
    /**
     * Its presence picks the styled path. It needs "styles" (style key to array of style objects),
     * "option_styles" (option name to style), "default" (fallback style key), and optionally
     * "shop_id".
     */
    private JSONObject optionStylesConfig;
    /**
     * Gives the "custom_swatch_image_url" template, whose {store_id}, {option_name_ascii} and
     * {variant_name_ascii} placeholders are filled per swatch value.
     */
    private JSONObject customSwatchConfig;
    /**
     * Filled only under the key "option_styles". Style lookup reads the first entry of this map,
     * which is therefore that array.
     */
    private HashMap<String, JSONArray> optionStyleArrays = new HashMap<>();
    /**
     * Filled only under the key "styles". It maps style keys such as "swatch" to arrays whose
     * element 0 becomes currentStyle.
     */
    private HashMap<String, JSONObject> styleObjects = new HashMap<>();
    /**
     * The style object resolved for the option being built, shared by every style branch. The
     * drop-down click reads this field when tapped, so it sees the style the last render left
     * here, not a copy taken for that option.
     */
    private JSONObject currentStyle = null;
    /**
     * Filters options by selection, applies button styles, builds the variant key that serves as a
     * swatch image URL, and blurs circular swatch bitmaps.
     */
    private ProductOptionsHelper productLoader;
    /**
     * Records the position of the preselected option in the list as last rendered.
     */
    private int selectedOptionIndex = 0;
    /**
     * Text color given to the selected value in the plain, unstyled option layout.
     */
    private int selectedTextColor;
    private String selectedOptionName = "";
    /**
     * An option whose untranslated name equals this is never drawn. Its index, name and values are
     * recorded into the three fields above instead.
     */
    private String preselectedOptionName = "";
    boolean isLoaded;
    int lastPosition = -1;

    /**
     * Blurs a bitmap with the RenderScript intrinsic blur and hands back a new mutable copy. Each
     * instance creates its own RenderScript context in the constructor and reuses it for every
     * bitmap it blurs.
     */
    public class BlurTransformation implements ae {

        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            this.renderScript = RenderScript.create(context);
        }

        @Override
        public String a() {
            return "blur";
        }

        @Override
        public Bitmap a(Bitmap source) {
            // Copies to a mutable ARGB_8888 bitmap. That config matches the four-byte U8_4 element
            // used by the blur, and the copy is read into the input allocation and then
            // overwritten with the blurred pixels.
            Bitmap outputBitmap = source.copy(Bitmap.Config.ARGB_8888, true);

            final Allocation inputAlloc = Allocation.createFromBitmap(renderScript, outputBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            // Shares the input's type, so the output allocation has the same width, height and
            // element.
            Allocation outputAlloc = Allocation.createTyped(renderScript, inputAlloc.getType());
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            theIntrinsic.setInput(inputAlloc);
            // 25 is the largest radius the intrinsic blur accepts, so this blurs as strongly as
            // the intrinsic can.
            theIntrinsic.setRadius(25.f);
            theIntrinsic.forEach(outputAlloc);
            outputAlloc.copyTo(outputBitmap);
            source.recycle();

            return outputBitmap;
        }

    }

    /**
     * Rebuilds the whole option area from the current selections and config, then resolves the
     * selected variant. Click handlers call it again after each change, and it runs the variant
     * and image update steps itself once the views are built.
     */
    private void renderOptions() {
        // The prompt ends with a space and is joined straight to the option name, so "Select" plus
        // "Size" reads "Select Size".
        String no_text = getString(R.string.select_varient) + " ";

        ArrayList<ProductOptions> productOptions;
        // With dependent options on, only values that can still be combined with the current
        // selections are offered. The filtered list is used only for this render.
        if (AppData.currencySettings.is_dependant_product_options()){
            productOptions = productLoader.filterOptions(this.product, this.productOptions, selectedOptions, showOutOfStock);
        }else {
            productOptions = this.productOptions;
        }

        // Works as a show or hide flag. For example, one option whose values include the default
        // title string, such as a product with a single placeholder variant, sets it to 0, and the
        // else branch at the end then hides the container.
        int optionsCount = 1;
        if (productOptions != null && productOptions.size() == 1
                && productOptions.get(0).getValues().contains(getString(R.string.default_title_value))) {
            optionsCount = 0;
        }
        JSONArray optionList = null;
        // A missing "variant_options_display_type" or a malformed "option_list" throws into the
        // empty catch, leaving optionsCount and optionList as they were before the failing call.
        // An unknown display type changes nothing.
        try {
            if (displayConfig != null) {
                String variantOptionsDisplayType = displayConfig.getString("variant_options_display_type");
                switch (variantOptionsDisplayType) {
                    case "hide_single_variant":
                        // A null variant list counts the same as one with fewer than two variants,
                        // so the options are hidden.
                        if (product.getVariantList() == null || product.getVariantList().size() < 2) {
                            optionsCount = 0;
                        }
                        break;
                    case "hide":
                            optionsCount = 0;
                        if (!displayConfig.isNull("option_list")) {
                            optionList = displayConfig.getJSONArray("option_list");
                        }
                        break;
                    // Listed options stay hidden one by one later: each is skipped when drawn and
                    // auto-filled with its first value.
                    case "hide_listed_options":
                        if (!displayConfig.isNull("option_list")) {
                            optionList = displayConfig.getJSONArray("option_list");
                        }
                        break;
                }
            }
        } catch(Exception ignored){
        }
        if (optionsCount != 0
                && productOptions != null
                && productOptions.size() > 0) {
            String align_variant_name = "";
            String icon_path = "";
            String replace_link_macro = "";
            String replace_language_macro = "";
            // Any key missing from the details object leaves that setting empty. A non-String
            // details object or bad JSON is swallowed, and the size-chart row then never appears.
            if (integrationModel != null && integrationModel.getPosition().equals("variant_option") && integrationModel.getDetailsObject() != null) {
                try {
                    JSONObject detailsObject = new JSONObject((String) integrationModel.getDetailsObject());
                    if (detailsObject.has("align_variant_name")) {
                        align_variant_name = detailsObject.getString("align_variant_name");
                    }
                    if (detailsObject.has("icon_path")) {
                        icon_path = detailsObject.getString("icon_path");
                    }
                    if (detailsObject.has("replace_link_macro")) {
                        replace_link_macro = detailsObject.getString("replace_link_macro");
                    }
                    if (detailsObject.has("replace_language_macro")) {
                        replace_language_macro = detailsObject.getString("replace_language_macro");
                    }
                } catch (Exception ignored) {
                }
            }

            // Clearing first means each render shows only the views built now. Without it, every
            // tap would append a second copy of the options.
            optionsContainer.removeAllViews();
            optionsContainer.setVisibility(View.VISIBLE);
            // The styled path needs optionStylesConfig. Without it, the else branch draws every
            // option with the one plain layout.
            if (optionStylesConfig != null) {
                // Any failure here stops building the remaining options.
                try {
                    // If "styles", "option_styles" or "default" is missing, the catch at the end
                    // of this block swallows it. The container is then cleared and visible but
                    // empty, while findVariantIndex and the steps after it still run.
                    JSONObject styles = optionStylesConfig.getJSONObject("styles");
                    JSONArray option_styles = optionStylesConfig.getJSONArray("option_styles");
                    styleObjects.put("styles",styles);
                    optionStyleArrays.put("option_styles",option_styles);
                    String defaultStyleKey = optionStylesConfig.getString("default");
                    String shopId;
                    // Without "shop_id", the {store_id} placeholder of a custom swatch URL is
                    // replaced by an empty string.
                    if (optionStylesConfig.has("shop_id")) {
                        shopId = optionStylesConfig.getString("shop_id");
                    } else {
                        shopId = "";
                    }

                    for (int i = 0; i < productOptions.size(); i++) {
                        ArrayList<ProductOptions> optionList1 = new ArrayList<>();
                        ProductOptions options = productOptions.get(i);
                        // An option with no values gets no view at all and keeps its slot in
                        // selectedOptions unchanged.
                        if (options.getValues().size() > 0) {
                            // Inflating with a null parent ignores the layout root's own params,
                            // which is why each value view below gets FlowLayout params set
                            // explicitly.
                            View view = layoutInflater.inflate(R.layout.product_options_container, null);
                            RelativeLayout relativeLayouts = view.findViewById(R.id.action_product_details_option_1_header_relativeLayout);
                            ImageView imageView = view.findViewById(R.id.action_product_details_option_1_ImageView);
                            applyFooterConfig(relativeLayouts, imageView);
                            FlowLayout flowLayout = view.findViewById(R.id.action_product_details_option_1_FlowLayout);
                            // The cast assumes the FlowLayout sits directly in a RelativeLayout in
                            // this layout. A failure only prints a stack trace and leaves the
                            // margin as it was.
                            if (iconConfig != null && iconConfig.has("icon")) {
                                try {
                                    JSONObject jSONObject2 = this.iconConfig.getJSONObject("icon");
                                    if (!jSONObject2.getBoolean("show")) {
                                        ((RelativeLayout.LayoutParams) flowLayout.getLayoutParams()).setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                            ArrayList<String> values = options.getValues();
                            String name = options.getName();
                            // Matching uses the untranslated name. The continue skips adding the
                            // view, so this option is recorded but never drawn.
                            if (!TextUtils.isEmpty(this.preselectedOptionName) && name.equals(this.preselectedOptionName)) {
                                this.selectedOptionIndex = i;
                                this.selectedOptionName = name;
                                this.optionNames = values;
                                if (!TextUtils.isEmpty(name)) {
                                    this.bottomVariantTextView.setText(this.selectedOptionName + " : " + name);
                                }
                                continue;
                            }
                            // Each listed option is filled with its first value and not drawn. For
                            // example, option_list ["Size"] with Size values ["S","M"] sets this
                            // slot to "S". Matching is exact and case-sensitive on the
                            // untranslated name.
                            if (optionList != null && optionList.length() > 0) {
                                boolean isHidden = false;
                                try {
                                    for (int j = 0; j < optionList.length(); j++) {
                                        String change = optionList.getString(j);
                                        if (name.equals(change)) {
                                            selectedOptions[i] = values.get(0);
                                            isHidden = true;
                                            break;
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                                if (isHidden) {
                                    continue;
                                }
                            }
                            // The size-chart header appears only on the option named by
                            // align_variant_name. That name can be non-empty only when
                            // integrationModel was read above, so integrationModel is not null
                            // inside this block.
                            if (!TextUtils.isEmpty(align_variant_name) && align_variant_name.equals(name)) {
                                RelativeLayout layout = view.findViewById(R.id.action_product_details_size_chart_header_relativeLayout);
                                ImageView imageView2 = view.findViewById(R.id.action_product_details_option_size_chart_ImageView);
                                layout.setVisibility(View.VISIBLE);

                                if (!TextUtils.isEmpty(icon_path)){
                                    AppUtils.instance.loadImage(context, imageView2, icon_path);
                                }
                                if (!TextUtils.isEmpty(integrationModel.getLabel())) {
                                    TextView optionNameTextView2 = view.findViewById(R.id.action_product_details_option_size_chart_TextView);
                                    optionNameTextView2.setText(integrationModel.getLabel());
                                    optionNameTextView2.setPaintFlags(optionNameTextView2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                }

                                // Copied into final locals so the anonymous click listener can
                                // capture them.
                                final String linkMacro = replace_link_macro;
                                final String languageMacro = replace_language_macro;
                                layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The link is built at click time. With the
                                        // "product_handle" macro, the literal text product_handle
                                        // in the link is replaced by the product's handle. Any
                                        // other macro value leaves the link unchanged.
                                        String link = integrationModel.getValue();
                                        if (!TextUtils.isEmpty(linkMacro)) {
                                            switch (linkMacro) {
                                                case "product_handle":
                                                    link = link.replace("product_handle", product.getProductHandle());
                                                    break;
                                                default:
                                            }
                                        }
                                        if (!TextUtils.isEmpty(languageMacro)) {
                                            link = analyticsTracker.applyLanguageMacro(link, languageMacro);
                                        }
                                        showWebViewDialog(link);
                                    }
                                });
                            }

                            optionList1.add(productOptions.get(i));

                            // Finds the option_styles entry whose "name" matches the option name,
                            // ignoring case. Its "style" is a key into styles, and "default" means
                            // the config's default key. For example,
                            // {name:"color",style:"swatch",image_source:"custom_image"} on option
                            // "Color" gives style "swatch", currentStyle = styles.swatch[0], and
                            // variantName "custom_image".
                            JSONObject tempStyle = styleObjects.get("styles");
                            String key = "";
                            String variantName = "";
                            String defaultStyle = "";
                            // variantName and defaultStyle start empty for each option, so
                            // image_source never carries over from an earlier option.
                            if (optionStyleArrays != null && optionStyleArrays.size() > 0) {
                                Map.Entry<String, JSONArray> entry = optionStyleArrays.entrySet().iterator().next();
                                key = entry.getKey().toString();
                                JSONArray styleArray = optionStyleArrays.get(key);
                                for (int j = 0; j < styleArray.length(); j++) {
                                    JSONObject jObject = styleArray.getJSONObject(j);
                                    if (jObject.getString("name").equalsIgnoreCase(name)) {
                                        defaultStyle = styleArray.getJSONObject(j).getString("style");
                                        if (jObject.has("image_source")) {
                                            variantName = jObject.getString("image_source");
                                        }
                                        if (defaultStyle.equals("default")) {
                                            currentStyle = tempStyle.getJSONArray(defaultStyleKey).getJSONObject(0);
                                            defaultStyle = defaultStyleKey;
                                        } else {
                                            currentStyle = tempStyle.getJSONArray(defaultStyle).getJSONObject(0);
                                        }
                                        break;
                                    }
                                }

                                // With no matching entry, the option falls back to the default
                                // style key. If that fails too, defaultStyle stays empty and the
                                // option is drawn with a header but no values.
                                if (TextUtils.isEmpty(defaultStyle)) {
                                    try {
                                        if (styleObjects != null && styleObjects.containsKey("styles")) {
                                            tempStyle = styleObjects.get("styles");
                                            currentStyle = tempStyle.getJSONArray(defaultStyleKey).getJSONObject(0);
                                            defaultStyle = defaultStyleKey;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                            // Translated values are used only when their count matches the
                            // originals, so index j still names the same value. Because the tags
                            // set below come from this list, a tap stores the translated text in
                            // selectedOptions.
                            if (AppData.translationSettings.enabled && AppData.currencySettings.getSelectedLanguage() != null && !TextUtils.isEmpty(AppData.currencySettings.getSelectedLanguage().getLanguage_namespace())) {
                                ArrayList<String>translated_values = options.getTranslated_values();
                                if (translated_values != null && translated_values.size() == values.size()) {
                                    values = translated_values;
                                }
                                // The name is swapped only after all matching is done, so it
                                // affects the display and the custom swatch URL but not the hide
                                // or preselect checks.
                                if (!TextUtils.isEmpty(options.getTranslated_name())) {
                                    name = options.getTranslated_name();
                                }
                            }
                            TextView optionNameTextView = view.findViewById(R.id.action_product_details_option_1_TextView);
                            optionNameTextView.setText(String.format("%s%s", no_text, name));
                            // Empty or null when nothing is chosen for this option yet, in which
                            // case no value matches it and every value is drawn unselected.
                            String selection = selectedOptions[i];
                            // The branch is chosen by the style key name itself, so only styles
                            // keyed "button", "swatch" or "drop_down" draw values. Any other key
                            // leaves the value row empty.
                            switch (defaultStyle) {
                                case "button":
                                    for (int j = 0; j < values.size(); j++) {
                                        View innerView = layoutInflater.inflate(R.layout.product_options_layout, null);
                                        String value = values.get(j);

                                        if (value.equals(selection)) {
                                            productLoader.applyStyle(this.currentStyle, "select", innerView, value,ProductDetailsActivity.this,analyticsTracker);
                                        } else {
                                            productLoader.applyStyle(this.currentStyle, "unselect", innerView, value,ProductDetailsActivity.this,analyticsTracker);
                                        }
                                        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                        params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                        params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                        innerView.setLayoutParams(params);
                                        // The tag carries the raw value to the click handler,
                                        // which reads it back instead of capturing the loop
                                        // variable.
                                        innerView.setTag(value);

                                        final int currentIndex = i;
                                        innerView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view1) {
                                                // Clears this slot and every later one, then sets
                                                // the tapped value. For example,
                                                // ["Red","M","Cotton"] with "Blue" tapped on option
                                                // 0 becomes ["Blue","",""]. The following
                                                // renderOptions refills any cleared hidden listed
                                                // options with their first value before
                                                // refreshVariant runs.
                                                ProductDetailsActivity.this.isLoading = true;
                                                for (int nextVariant = currentIndex; nextVariant < selectedOptions.length; nextVariant++) {
                                                    selectedOptions[nextVariant] = "";
                                                }
                                                selectedOptions[currentIndex] = (String) view1.getTag();
                                                renderOptions();
                                                refreshVariant(true);
                                                refreshThumbnails();

                                                applyImageStickers();
                                            }
                                        });
                                        flowLayout.addView(innerView);
                                    }
                                    break;
                                // Any failure below, such as a missing "radius" or "border" key or
                                // a bad color string, ends the value loop for this option. The
                                // option view is still added, holding only the swatches built
                                // before the failure.
                                case "swatch":
                                    // A failure stops the remaining swatches of this option; the option itself is still shown.
                                    try {
                                        int radius = getResources().getDimensionPixelSize(R.dimen.top_margin_4);
                                        int borderWidth = getResources().getDimensionPixelSize(R.dimen.top_margin_1);
                                        for (int j = 0; j < values.size(); j++) {
                                            View swatchView = layoutInflater.inflate(R.layout.product_options_image_layout, null);
                                            String value = values.get(j);
                                            TextView swatchTextView = swatchView.findViewById(R.id.selected_view);
                                            SuperImageView swatchImageView = swatchView.findViewById(R.id.circular_image);
                                            RelativeLayout swatchLayoutImage = swatchView.findViewById(R.id.layout_image);
                                            CardView swatchCardView = swatchView.findViewById(R.id.layout_image_corner);
                                            DotProgressBar progressBar = swatchView.findViewById(R.id.swatch_progressBar);
                                            // The spinner stays visible until one of the image
                                            // callbacks below hides it.
                                            progressBar.setVisibility(View.VISIBLE);
                                            RelativeLayout layoutImageOuter = swatchView.findViewById(R.id.layout_image_outer);
                                            String borderColor;
                                            if (value.equals(selection)) {
                                                borderColor = this.currentStyle.getString("border_color_selected");
                                            } else {
                                                borderColor = this.currentStyle.getString("border_color_unselected");
                                            }
                                            String shape = "";
                                            String size = "";
                                            int maximumframeHeight = 0;
                                            int maximumFrameWidth = 0;
                                            // Frame size comes from shape and size together. For
                                            // example, landscape with md gives height
                                            // top_margin_40 and width top_margin_80. An unknown
                                            // shape or size, or a missing key, leaves both at 0.
                                            if (this.currentStyle.has("shape") && this.currentStyle.has("size")) {
                                                shape = this.currentStyle.getString("shape");
                                                size = this.currentStyle.getString("size");
                                                switch (shape) {
                                                    case "landscape":

                                                        switch (size) {
                                                            case "sm":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                break;
                                                            case "md":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_80);
                                                                break;
                                                            case "lg":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_50) * 2;
                                                                break;
                                                        }
                                                        break;
                                                    case "portrait":
                                                        switch (size) {
                                                            case "sm":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                break;
                                                            case "lg":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_45) * 2;
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                break;
                                                        }
                                                        break;
                                                    case "square":
                                                        switch (size) {
                                                            case "sm":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                break;
                                                            case "lg":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                break;
                                                        }
                                                        break;
                                                    case "circle":
                                                        switch (size) {
                                                            case "sm":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                break;
                                                            case "lg":
                                                                maximumframeHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                maximumFrameWidth = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                break;
                                                        }
                                                        break;
                                                }
                                            }
                                            // Adds to the current scale. A view at scale 1 becomes
                                            // 2 for "200%" and 3 for "300%". Other values keep it
                                            // unchanged.
                                            if (this.currentStyle.has("scale")) {
                                                String pdpScale = this.currentStyle.getString("scale");
                                                switch (pdpScale) {
                                                    case "200%":
                                                        float scaled_factor = 1.0f;
                                                        float scaleX = swatchImageView.getScaleX();
                                                        float scaleY = swatchImageView.getScaleY();
                                                        swatchImageView.setScaleX(scaleX + scaled_factor);
                                                        swatchImageView.setScaleY(scaleY + scaled_factor);
                                                        break;
                                                    case "300%":
                                                        float scaled_factor2 = 2.0f;
                                                        float scaleX2 = swatchImageView.getScaleX();
                                                        float scaleY2 = swatchImageView.getScaleY();
                                                        swatchImageView.setScaleX(scaleX2 + scaled_factor2);
                                                        swatchImageView.setScaleY(scaleY2 + scaled_factor2);
                                                        break;
                                                }
                                            }
                                            // Circle swatches get oval shapes and an oval fill on
                                            // the card. All other shapes use rectangles, and
                                            // fillShape stays null.
                                            GradientDrawable frameShape = new GradientDrawable();
                                            GradientDrawable innerShape = new GradientDrawable();
                                            GradientDrawable fillShape = null;
                                            if (shape.equals("circle")) {
                                                frameShape.setShape(GradientDrawable.OVAL);
                                                innerShape.setShape(GradientDrawable.OVAL);
                                                fillShape = new GradientDrawable();
                                                fillShape.setShape(GradientDrawable.OVAL);
                                                swatchCardView.setBackground(fillShape);
                                            } else {
                                                frameShape.setShape(GradientDrawable.RECTANGLE);
                                                innerShape.setShape(GradientDrawable.RECTANGLE);
                                            }

                                            if (this.currentStyle.getString("radius").equalsIgnoreCase("rounded")) {
                                                frameShape.setCornerRadius(radius);
                                                innerShape.setCornerRadius(radius);
                                                swatchCardView.setRadius(radius);
                                            }
                                            // "single" strokes only the frame. "double" also
                                            // strokes an inner shape laid behind an outer layout
                                            // padded by twice the border width, which draws two
                                            // rings. Colors are stored without "#", so it is added
                                            // before parsing.
                                            if (this.currentStyle.getString("border").equalsIgnoreCase("single")) {
                                                frameShape.setStroke(borderWidth, Color.parseColor("#" + borderColor));
                                                swatchLayoutImage.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
                                            }
                                            if (this.currentStyle.getString("border").equalsIgnoreCase("double")) {
                                                innerShape.setStroke(borderWidth, Color.parseColor("#" + borderColor));
                                                swatchLayoutImage.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
                                                frameShape.setStroke(borderWidth, Color.parseColor("#" + borderColor));
                                                layoutImageOuter.setPadding(borderWidth * 2, borderWidth * 2, borderWidth * 2, borderWidth * 2);
                                                layoutImageOuter.setBackground(innerShape);
                                            }
                                            swatchLayoutImage.getLayoutParams().height = maximumframeHeight;
                                            swatchLayoutImage.getLayoutParams().width = maximumFrameWidth;
                                            swatchLayoutImage.setBackground(frameShape);

                                            // A custom_image source fills the URL template. For
                                            // example, template
                                            // "{store_id}/{option_name_ascii}/{variant_name_ascii}"
                                            // with shop "42", option "Color" and value "Red" gives
                                            // "42/" plus Utility.toAscii("Color") plus "/" plus
                                            // Utility.toAscii("Red"). The name used is the
                                            // translated one when translation applied.
                                            boolean isSourceEmpty = TextUtils.isEmpty(variantName);
                                            String imageUrl;
                                            if (!isSourceEmpty && variantName.equals("custom_image")) {
                                                String custom_swatch_image_url = customSwatchConfig.getString("custom_swatch_image_url");
                                                custom_swatch_image_url = custom_swatch_image_url.replace("{store_id}", shopId);
                                                custom_swatch_image_url = custom_swatch_image_url.replace("{option_name_ascii}", Utility.toAscii(name));
                                                custom_swatch_image_url = custom_swatch_image_url.replace("{variant_name_ascii}", Utility.toAscii(value));
                                                imageUrl = custom_swatch_image_url;
                                            } else {
                                                // Builds the earlier options' selections plus this
                                                // value. For example, option 2 with selections
                                                // ["Red","M",…] and value "Cotton" gives
                                                // ["Red","M","Cotton"]. For option 0 it is just
                                                // [value]. The variant key built from this serves as
                                                // the image URL, and a null key becomes an empty
                                                // string.
                                                String[] variantCombination = new String[i + 1];
                                                for (int index = 0; index <= i; index++) {
                                                    if (i == 0) {
                                                        variantCombination[index] = value;
                                                    } else {
                                                        if (index != i) {
                                                            variantCombination[index] = selectedOptions[index];
                                                        } else {
                                                            variantCombination[index] = value;
                                                        }
                                                    }
                                                }
                                                imageUrl = productLoader.buildVariantKey(product, variantCombination);
                                                if (TextUtils.isEmpty(imageUrl)) {
                                                    imageUrl = "";
                                                }
                                            }
                                            // Captured as final so the image callback can pick the
                                            // shape. The bitmap is handled only after the view has
                                            // been built and added.
                                            final String swatchShape = shape;
                                            Glide.with(context).
                                                    asBitmap().load(imageUrl).
                                                    a(R.drawable.icon_product_no_image).into(new c_2<Bitmap>() {
                                                @Override
                                                public void a(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                    progressBar.setVisibility(View.GONE);
                                                    swatchImageView.setVisibility(View.VISIBLE);
                                                    if (swatchShape.equals("circle")) {
                                                        if ((bitmap.getWidth() < 150) && (bitmap.getHeight() < 150)) {
                                                            int imageWidth = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                            int imageHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                            bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
                                                        }
                                                        Bitmap blurredBitmap = productLoader.blurBitmap(bitmap);
                                                        swatchImageView.setImageBitmap(blurredBitmap);
                                                        swatchImageView.invalidate();
                                                    } else {
                                                        if ((bitmap.getWidth() < 150) && (bitmap.getHeight() < 150)) {
                                                            if (swatchShape.equalsIgnoreCase("landscape")) {
                                                                int imageWidth = (int) getResources().getDimension(R.dimen.top_margin_50) * 2;
                                                                int imageHeight = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
                                                            } else if (swatchShape.equalsIgnoreCase("portrait")) {
                                                                int imageWidth = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                int imageHeight = (int) getResources().getDimension(R.dimen.top_margin_45) * 2;
                                                                bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
                                                            }
                                                        }
                                                        RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), bitmap);
                                                        swatchImageView.setImageDrawable(roundedBitmap);
                                                        swatchImageView.invalidate();

                                                    }
                                                }

                                                @Override
                                                public void a(Drawable errorDrawable) {
                                                    progressBar.setVisibility(View.GONE);
                                                    swatchImageView.setVisibility(View.VISIBLE);
                                                    Bitmap bitmap = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(), R.drawable.icon_product_no_image);
                                                    RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), bitmap);
                                                    if (swatchShape.equals("circle")) {
                                                        roundedBitmap.setCircular(true);
                                                    }
                                                    swatchImageView.setImageDrawable(roundedBitmap);
                                                }
                                            });
                                            // Crop types apply only to custom swatch images. "top"
                                            // and "center" map to the same crop value. An unknown
                                            // or missing position keeps -1.
                                            if (!TextUtils.isEmpty(variantName) && variantName.equals("custom_image")) {
                                                int cropType = -1;
                                                if (this.currentStyle.has("position")) {
                                                    String pos = this.currentStyle.getString("position");
                                                    switch (pos) {
                                                        case "top":
                                                        case "center":
                                                            cropType = 6;
                                                            break;
                                                        case "bottom":
                                                            cropType = 7;
                                                            break;
                                                        case "left":
                                                            cropType = 1;
                                                            break;
                                                        case "right":
                                                            cropType = 4;
                                                            break;
                                                    }
                                                }
                                                CroppedImage croppedImage = swatchImageView.getFeature(CroppedImage.class);
                                                // Throws if the image view has no CroppedImage
                                                // feature. The swatch try block catches it, which
                                                // ends the remaining swatches of this option.
                                                Objects.requireNonNull(croppedImage);
                                                croppedImage.setCropType(cropType);
                                                swatchImageView.invalidate();
                                            }
                                            if (!TextUtils.isEmpty(value)) {
                                                // Html.fromHtml lets values containing entities or
                                                // markup display as rendered text. An empty value
                                                // shows a single space.
                                                swatchTextView.setText(Html.fromHtml(value));
                                            } else {
                                                swatchTextView.setText(" ");
                                            }
                                            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                                            params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_5);
                                            params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                            swatchView.setLayoutParams(params);
                                            swatchView.setTag(value);
                                            final int currentIndex = i;
                                            final JSONArray finalOptionList = optionList;
                                            swatchView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Clears and sets the selections as the button click
                                                    // does. For each later hidden listed option, it then
                                                    // refilters with the updated array and picks that
                                                    // option's first value, so a value filled earlier
                                                    // narrows the ones filled after it. An index past
                                                    // the end of the filtered list throws, is caught,
                                                    // and leaves that slot empty.
                                                    for (int nextVariant = currentIndex; nextVariant < selectedOptions.length; nextVariant++) {
                                                        selectedOptions[nextVariant] = "";
                                                    }
                                                    selectedOptions[currentIndex] = (String) view.getTag();
                                                    if (finalOptionList != null && finalOptionList.length() > 0) {
                                                        for (int nextVariant = currentIndex; nextVariant < selectedOptions.length; nextVariant++) {
                                                            try {
                                                                ProductOptions option = productLoader.filterOptions(product, ProductDetailsActivity.this.productOptions, selectedOptions, showOutOfStock).get(nextVariant);
                                                                for (int z = 0; z < finalOptionList.length(); z++) {
                                                                    String change = finalOptionList.getString(z);
                                                                    if (option.getName().equals(change)) {
                                                                        ArrayList<String> values = option.getValues();
                                                                        selectedOptions[nextVariant] = values.get(0);
                                                                        break;
                                                                    }
                                                                }
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }
                                                    renderOptions();
                                                    refreshVariant(true);
                                                    refreshThumbnails();
                                                    applyImageStickers();
                                                }
                                            });
                                            flowLayout.addView(swatchView);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    break;
                                case "drop_down":
                                    try {
                                        View dropDownView = layoutInflater.inflate(R.layout.form_item_spinner_view, null);
                                        TextView textviewspinner = dropDownView.findViewById(R.id.spinnerText);
                                        RelativeLayout layoutborder = dropDownView.findViewById(R.id.layout_border);
                                        // "size" is required. Without it the drop-down is skipped,
                                        // though the option header is still added. Size codes xs
                                        // to lg map to the top_margin_5 to top_margin_8
                                        // dimensions, and any other code sets text size 0.
                                        String size1 = this.currentStyle.getString("size");
                                        int radius = this.getResources().getDimensionPixelSize(R.dimen.top_margin_2);
                                        int borderWidth = this.getResources().getDimensionPixelSize(R.dimen.top_margin_1);
                                        switch (size1) {
                                            case "xs":
                                                textviewspinner.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.top_margin_5));
                                                break;
                                            case "sm":
                                                textviewspinner.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.top_margin_6));
                                                break;
                                            case "md":
                                                textviewspinner.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.top_margin_7));
                                                break;
                                            case "lg":
                                                textviewspinner.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.top_margin_8));
                                                break;
                                            default:
                                                textviewspinner.setTextSize(0);
                                                break;
                                        }
                                        String borderColor;
                                        // Shows the chosen value when there is one. Otherwise it
                                        // shows the prompt followed by the option name.
                                        if (!TextUtils.isEmpty(selection)) {
                                            textviewspinner.setText(selection);
                                            borderColor = this.currentStyle.getString("border_color_selected");
                                        } else {
                                            borderColor = this.currentStyle.getString("border_color_unselected");
                                            textviewspinner.setText(String.valueOf(no_text + " " + name));
                                        }
                                        // The unselected font color is optional, but
                                        // "background_color_unselected" and "radius" must be
                                        // present or the whole drop-down is skipped.
                                        if (this.currentStyle.has("font_color_unselected")) {
                                            String font_color = this.currentStyle.getString("font_color_unselected");
                                            textviewspinner.setTextColor(Color.parseColor("#" + font_color));
                                        }
                                        textviewspinner.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_arow, 0);
                                        String background_color = this.currentStyle.getString("background_color_unselected");
                                        GradientDrawable shape1 = new GradientDrawable();
                                        shape1.setColor(Color.parseColor("#" + background_color));
                                        if (this.currentStyle.getString("radius").equalsIgnoreCase("rounded")) {
                                            shape1.setCornerRadius(radius);
                                        }
                                        String text;
                                        // "lowercase" only turns all-caps off. "capitalize"
                                        // rewrites whatever text the field already holds.
                                        if (this.currentStyle.has("text")) {
                                            text = this.currentStyle.getString("text");
                                            switch (text) {
                                                case "lowercase":
                                                    textviewspinner.setAllCaps(false);
                                                    break;
                                                case "uppercase":
                                                    textviewspinner.setAllCaps(true);
                                                    break;
                                                case "capitalize":
                                                    textviewspinner.setText(analyticsTracker.capitalize(textviewspinner.getText().toString()));
                                                    break;
                                            }
                                        }
                                        if (this.currentStyle.has("border")) {
                                            String border = this.currentStyle.getString("border");
                                            // "single" strokes the field's own shape. "double"
                                            // fills the surrounding layout with the border color
                                            // and pads it 1 border width on the left and top and 2
                                            // on the right and bottom. The field background color
                                            // set in that branch is replaced when shape1 is
                                            // applied next.
                                            if (border.equals("single")) {
                                                shape1.setStroke(borderWidth, Color.parseColor("#" + borderColor));
                                            } else if (border.equals("double")) {
                                                textviewspinner.setBackgroundColor(Color.parseColor("#" + borderColor));
                                                layoutborder.setBackgroundColor(Color.parseColor("#" + borderColor));
                                                layoutborder.setPadding(borderWidth, borderWidth, borderWidth * 2, borderWidth * 2);
                                                GradientDrawable layoutborderShape = new GradientDrawable();
                                                layoutborderShape.setColor(Color.parseColor("#" + borderColor));
                                                if (this.currentStyle.getString("radius").equalsIgnoreCase("rounded")) {
                                                    layoutborderShape.setCornerRadius(radius);
                                                }
                                                layoutborder.setBackground(layoutborderShape);
                                            }
                                        }
                                        textviewspinner.setBackground(shape1);
                                        // Final copies let the listener open the list with this
                                        // option's values, display name and position.
                                        final String option_name = name;
                                        final int currentIndex = i;
                                        final ArrayList<String> optionValues = values;
                                        textviewspinner.setOnClickListener(new View.OnClickListener() {


                                            @Override
                                            public void onClick(View view) {
                                                // Without "display_list_type" the values open in a
                                                // dialog. Any other value opens a bottom sheet.
                                                // Failures are swallowed, so a tap can do nothing.
                                                try {
                                                    String displayListType = "dialog";
                                                    if (currentStyle != null && currentStyle.has("display_list_type")) {
                                                        displayListType = currentStyle.getString("display_list_type");
                                                    }
                                                    if (displayListType.equals("dialog")) {
                                                        showOptionsDialog(optionValues, option_name, currentIndex);
                                                    } else {
                                                        showOptionsBottomSheet(optionValues, option_name, currentIndex);
                                                    }
                                                } catch (Exception e) {
                                                }

                                            }
                                        });
                                        flowLayout.addView(dropDownView);
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Added after the style branch even when that branch failed or drew
                            // nothing, so the header always appears for a shown option.
                            optionsContainer.addView(view);
                        }
                    }
                } catch (Exception ignored) {
                }
            } else {
                // Plain path used when there is no style config. It has the same skip, preselect,
                // size-chart and hide rules as the styled path, but every value uses one boxed
                // layout.
                for (int i = 0; i < productOptions.size(); i++) {
                    ProductOptions options = productOptions.get(i);
                    if (options.getValues().size() > 0) {
                        View view = layoutInflater.inflate(R.layout.product_options_container, null);
                        FlowLayout flowLayout = view.findViewById(R.id.action_product_details_option_1_FlowLayout);
                        if (iconConfig != null && iconConfig.has("icon")) {
                            try {
                                JSONObject jSONObject2 = this.iconConfig.getJSONObject("icon");
                                if (!jSONObject2.getBoolean("show")) {
                                    ((RelativeLayout.LayoutParams) flowLayout.getLayoutParams()).setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        ArrayList<String> values = options.getValues();
                        String name = options.getName();
                        // The preselected option is recorded but not added, because the addView
                        // below sits only in the else branch.
                        if (!TextUtils.isEmpty(this.preselectedOptionName) && name.equals(this.preselectedOptionName)) {
                            this.selectedOptionIndex = i;
                            this.selectedOptionName = name;
                            this.optionNames = values;
                            if (!TextUtils.isEmpty(name)) {
                                this.bottomVariantTextView.setText(this.selectedOptionName + " : " + name);
                            }
                        } else {
                            if (!TextUtils.isEmpty(align_variant_name) && align_variant_name.equals(name)) {
                                RelativeLayout layout = view.findViewById(R.id.action_product_details_size_chart_header_relativeLayout);
                                ImageView imageView2 = view.findViewById(R.id.action_product_details_option_size_chart_ImageView);
                                layout.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(icon_path)){
                                    AppUtils.instance.loadImage(context, imageView2, icon_path);
                                }
                                if (!TextUtils.isEmpty(integrationModel.getLabel())) {
                                    TextView optionNameTextView2 = view.findViewById(R.id.action_product_details_option_size_chart_TextView);
                                    optionNameTextView2.setText(integrationModel.getLabel());
                                    optionNameTextView2.setPaintFlags(optionNameTextView2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                }
                                final String linkMacro = replace_link_macro;
                                final String languageMacro = replace_language_macro;
                                layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String link = integrationModel.getValue();
                                        if (!TextUtils.isEmpty(linkMacro)) {
                                            switch (linkMacro) {
                                                case "product_handle":
                                                    link = link.replace("product_handle", product.getProductHandle());
                                                    break;
                                                default:
                                            }
                                        }
                                        if (!TextUtils.isEmpty(languageMacro)) {
                                            link = analyticsTracker.applyLanguageMacro(link, languageMacro);
                                        }
                                        showWebViewDialog(link);
                                    }
                                });
                            }
                            // Applied after the size-chart setup here, while the styled path
                            // applies it before. Both paths apply it to the same header views.
                            applyFooterConfig((RelativeLayout) view.findViewById(R.id.action_product_details_option_1_header_relativeLayout), (ImageView) view.findViewById(R.id.action_product_details_option_1_ImageView));
                            if (optionList != null && optionList.length() > 0) {
                                boolean isHidden = false;
                                try {
                                    for (int j = 0; j < optionList.length(); j++) {
                                        String change = optionList.getString(j);
                                        if (name.equals(change)) {
                                            selectedOptions[i] = values.get(0);
                                            isHidden = true;
                                            break;
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                                if (isHidden) {
                                    continue;
                                }
                            }
                            if (AppData.translationSettings.enabled && AppData.currencySettings.getSelectedLanguage() != null && !TextUtils.isEmpty(AppData.currencySettings.getSelectedLanguage().getLanguage_namespace())) {
                                ArrayList<String>translated_values = options.getTranslated_values();
                                if (translated_values != null && translated_values.size() == values.size()) {
                                    values = translated_values;
                                }
                                if (!TextUtils.isEmpty(options.getTranslated_name())) {
                                    name = options.getTranslated_name();
                                }
                            }
                            TextView optionNameTextView = view.findViewById(R.id.action_product_details_option_1_TextView);
                            optionNameTextView.setText(String.format("%s%s", no_text, name));
                            String selection = selectedOptions[i];
                            for (int j = 0; j < values.size(); j++) {
                                View innerView = layoutInflater.inflate(R.layout.product_options_layout_2, null);
                                TextView optionValueTextView = innerView.findViewById(R.id.product_options_textView);
                                String value = values.get(j);
                                // Only the selected value gets the highlighted border and
                                // selectedTextColor. The others keep the layout's own look.
                                if (value.equals(selection)) {
                                    innerView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                    optionValueTextView.setTextColor(selectedTextColor);
                                }
                                if (!TextUtils.isEmpty(value)) {
                                    optionValueTextView.setText(Html.fromHtml(value));
                                } else {
                                    optionValueTextView.setText(" ");
                                }
                                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                innerView.setLayoutParams(params);
                                innerView.setTag(value);

                                final int currentIndex = i;
                                final JSONArray finalOptionList1 = optionList;
                                innerView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Follows the same sequence as the swatch click, clearing
                                        // from this option on, setting the tapped value and
                                        // auto-filling later hidden listed options, and also sets
                                        // isLoading first.
                                        isLoading = true;
                                        for (int nextVariant = currentIndex; nextVariant < selectedOptions.length; nextVariant++) {
                                            selectedOptions[nextVariant] = "";
                                        }
                                        selectedOptions[currentIndex] = (String) view.getTag();

                                        if (finalOptionList1 != null && finalOptionList1.length() > 0) {
                                            for (int nextVariant = currentIndex; nextVariant < selectedOptions.length; nextVariant++) {
                                                try {
                                                    ProductOptions option = productLoader.filterOptions(product, ProductDetailsActivity.this.productOptions, selectedOptions, showOutOfStock).get(nextVariant);
                                                    for (int z = 0; z < finalOptionList1.length(); z++) {
                                                        String change = finalOptionList1.getString(z);
                                                        if (option.getName().equals(change)) {
                                                            ArrayList<String> values = option.getValues();
                                                            selectedOptions[nextVariant] = values.get(0);
                                                            break;
                                                        }
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                        renderOptions();
                                        refreshVariant(true);
                                        refreshThumbnails();
                                        applyImageStickers();
                                    }
                                });
                                flowLayout.addView(innerView);
                            }
                            optionsContainer.addView(view);
                        }
                    }
                }
            }

            // Runs after the views are built, even when the styled block failed partway. The
            // variant index is found before updateSelectedVariant uses it, and the product codes
            // and image follow the resulting variant.
            if (!hasOptions) {
                findVariantIndex();
            }
            hasOptions = false;

            updateSelectedVariant();

            bindProductCodes();

            changeImageOnVariantSelection();
        } else {
            // Options hidden by config or by the default-title rule still resolve a variant and
            // update the image. A null or empty option list skips both steps, and bindProductCodes
            // is not called on either route.
            if (optionsCount == 0) {
                if (!hasOptions) {
                    findVariantIndex();
                }
                hasOptions = false;
                changeImageOnVariantSelection();
            }
            updateSelectedVariant();
            optionsContainer.removeAllViews();
            optionsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the current product with the page's analytics tag, then logs its id. The product must
     * already be set when tapped.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppUtils.instance.share(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AppLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }

    }


    /**
     * Web view client that compares each link's host with the one given when it was created.
     */
    private class HostWebViewClient extends WebViewClient {

        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }


        /**
         * Always returns false, so the WebView loads every link itself, whatever its host.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Uri uri = Uri.parse(url);
            if (uri.getHost().equals(host)) {

            }
            return false;
        }

        /**
         * Makes the web view visible only once a page has finished, and hides the description
         * progress bar.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
                descriptionProgressBar.setVisibility(View.GONE);

        }

        /**
         * Hides the progress bar on a load error but leaves the web view's visibility unchanged.
         */
        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            descriptionProgressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Chrome client that keeps at most one pending file chooser callback in the activity's
     * filePathCallback field.
     */
    private class FileChooserChromeClient extends WebChromeClient {

        public FileChooserChromeClient() {
        }


        /**
         * An earlier pending callback is answered with null before being replaced, so its chooser
         * request ends instead of staying open. Returning true tells the WebView this request is
         * handled here.
         */
        @Override
        public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
            if (ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }
            ProductDetailsActivity.this.filePathCallback = filePathCallback;
            return true;
        }
    }

}
