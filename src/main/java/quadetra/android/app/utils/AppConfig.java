package quadetra.android.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import quadetra.android.app.R;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.DebugLogger;

/**
 * The loaded app config as the screens pass it on: the app's details that go with every feature
 * opened and every request to the backends.
 */
public class AppConfig {

    private static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * The app's details: "app_id", "app_key", "name", "myshopify_domain", "platform",
     * "currency", "menu_type" and, when chosen, "language" (its country code). Empty before the
     * config has loaded.
     */
    public JSONObject getAppDetails(Context context) {
        JSONObject details = new JSONObject();
        AppConfigHolder.AppConfig config = AppConfigHolder.appConfig;
        if (config == null) {
            return details;
        }
        try {
            details.put("app_id", config.getApp_id());
            details.put("app_key", config.getApp_key());
            details.put("name", config.getName());
            details.put("myshopify_domain", config.getMyshopify_domain());
            details.put("platform", config.getPlatform());
            details.put("currency", config.getCurrency());
            details.put("menu_type", config.getMenu_type());
            if (config.getSelectedLanguage() != null) {
                details.put("language", config.getSelectedLanguage().getCountry_code());
            }
        } catch (JSONException e) {
            DebugLogger.log("AppConfig", e.getMessage());
        }
        return details;
    }

    public String getAppId() {
        return AppConfigHolder.appConfig == null ? "" : AppConfigHolder.appConfig.getApp_id();
    }

    /** The app's key, with which it signs in to the config backend. */
    public String getAppSecret() {
        return AppConfigHolder.appConfig == null ? "" : AppConfigHolder.appConfig.getApp_key();
    }

    /**
     * The shopper has signed in: the menu and the open screens redraw for the signed-in shopper,
     * and the screens listening for "user_update_broadcast" (the main menu) are told.
     */
    public void onLoginCompleted(Activity activity) {
        CartHelper cartHelper = CartHelper.getInstance(activity);
        cartHelper.setMenuRefreshNeeded(true);
        cartHelper.setContentRefreshNeeded(true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("user_update_broadcast"));
    }

    /**
     * Encrypts the customer's data for a Multipass login: AES-128-CBC under aesKey with a random
     * IV; the IV comes first in the result.
     */
    public byte[] encrypt(JSONObject customer, byte[] aesKey) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(customer.toString().getBytes(StandardCharsets.UTF_8));
        byte[] result = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(cipherText, 0, result, iv.length, cipherText.length);
        return result;
    }

    /** The HMAC-SHA256 signature of data under key. */
    public byte[] sign(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    /**
     * What the config backend's calls carry: the app's details (getAppDetails), the signed-in
     * customer's saved details under "customer_details" (preferences "user_new_basic_details",
     * key "CUSTOMERNEWOBJECT") and, when given, address under "address".
     */
    public JSONObject getDefaultRequirements(Context context, privaza.android.baselib.model.AddressModel address) {
        JSONObject requirements = getAppDetails(context);
        try {
            String customer = context.getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE)
                    .getString("CUSTOMERNEWOBJECT", "");
            if (customer != null && !customer.isEmpty()) {
                requirements.put("customer_details", new JSONObject(customer));
            }
            if (address != null) {
                requirements.put("address", new JSONObject(new com.google.gson.Gson().toJson(address)));
            }
        } catch (JSONException e) {
            DebugLogger.log("AppConfig", e.getMessage());
        }
        return requirements;
    }

    /**
     * Lets the shopper pick one of stores by name in a dialog (closable with back when
     * cancelable); the chosen row's position goes to listener.
     */
    public void showStoreDialog(Activity activity, boolean cancelable, java.util.ArrayList<privaza.android.baselib.model.StoreModel> stores,
                                privaza.android.baselib.listeners.RecyclerViewClickListener listener) {
        String[] names = new String[stores.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = stores.get(i).getName();
        }
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setCancelable(cancelable)
                .setItems(names, (dialog, which) -> {
                    android.widget.ListView list = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
                    dialog.dismiss();
                    listener.onClicked(list, which);
                })
                .show();
    }

    /**
     * Opens the category's product list (ProductActivity with its id, title and model). The layout
     * id and the screen name come from the list that was tapped; the second string is the source.
     */
    public void openCategory(Context context, CategoryModel category, CategoryConfigModel categoryConfig, String layoutId, String source, String screenName) {
        openCategoryWithList(context, category, categoryConfig, layoutId, source, screenName, null);
    }

    /** As openCategory; the sibling categories, when two or more, make the list's category strip. */
    public void openCategoryWithList(Context context, CategoryModel category, CategoryConfigModel categoryConfig, String layoutId, String source, String screenName, ArrayList<CategoryModel> categories) {
        Intent intent = new Intent(context, quadetra.android.app.activities.ProductActivity.class);
        intent.putExtra("ID", category.getCategory_id());
        intent.putExtra(context.getString(R.string.title), category.getCategory_name());
        intent.putExtra(context.getString(R.string.categorymodel), category);
        intent.putExtra("SOURCE PAGE", TextUtils.isEmpty(source) ? screenName : source);
        if (categories != null && categories.size() > 1) {
            intent.putParcelableArrayListExtra(context.getString(R.string.horizontal_category_list), categories);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The product extra ("TAG") for a product banner: a ProductModel known only by the banner's product id. */
    public ProductModel getProductTag(BannerModel banner) {
        ProductModel product = new ProductModel();
        product.setProduct_id(banner.getBanner_id());
        product.setIsAllDetailsAvailable(false);
        return product;
    }
    /**
     * The product's options with only the values still reachable: option i keeps the values of the
     * variants that match the values selected for the options before it (blank ones match all) and,
     * unless out-of-stock variants are shown, that are in stock. A variant's option "name" is its value.
     */
    public ArrayList<ProductOptions> getAvailableOptions(ProductModel product, ArrayList<ProductOptions> options, String[] selected, boolean showOutOfStock) {
        ArrayList<ProductOptions> available = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            ProductOptions option = options.get(i);
            ArrayList<String> values = new ArrayList<>();
            for (String value : option.getValues()) {
                for (Variant variant : product.getVariantList()) {
                    if (!showOutOfStock && variant.getQuantity() < 1) {
                        continue;
                    }
                    ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                    if (variantOptions.size() <= i || !value.equalsIgnoreCase(variantOptions.get(i).getName())) {
                        continue;
                    }
                    boolean matches = true;
                    for (int j = 0; j < i && selected != null && j < selected.length; j++) {
                        if (!TextUtils.isEmpty(selected[j]) && !selected[j].equalsIgnoreCase(variantOptions.get(j).getName())) {
                            matches = false;
                            break;
                        }
                    }
                    if (matches) {
                        values.add(value);
                        break;
                    }
                }
            }
            ProductOptions filtered = new ProductOptions();
            filtered.setName(option.getName());
            filtered.setPosition(i);
            filtered.setValues(values);
            available.add(filtered);
        }
        return available;
    }

    /** The image of the first variant whose leading option values are the given ones, or "" when it has none. */
    public String getVariantImageUrl(ProductModel product, String[] optionValues) {
        for (Variant variant : product.getVariantList()) {
            ArrayList<ProductOptions> variantOptions = variant.getOptionList();
            if (variantOptions.size() < optionValues.length) {
                continue;
            }
            boolean matches = true;
            for (int i = 0; i < optionValues.length; i++) {
                if (optionValues[i] == null || !optionValues[i].equalsIgnoreCase(variantOptions.get(i).getName())) {
                    matches = false;
                    break;
                }
            }
            if (matches && variant.getImageInfoArrayList() != null && !variant.getImageInfoArrayList().isEmpty()) {
                return variant.getImageInfoArrayList().get(0).getSrc();
            }
        }
        return "";
    }

    /** The bitmap cropped to the largest centred circle (a swatch drawn round). */
    public Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * Loads the product with all its details (options, variants, stock) from the shop; the
     * listener gets the ProductModel, or the error. configModel.object1 may carry the metafield
     * identifiers the product query is to ask for; source names the asking screen.
     */
    public void fetchProductDetails(Context context, ProductModel product, privaza.android.baselib.model.ConfigModel configModel, String source,
                                    final privaza.android.baselib.listeners.OnTaskCompleteListener listener) {
        new ecommerce.plobalapps.shopify.api.requests.ProductRequest(ecommerce.plobalapps.shopify.api.store.SessionStore.getInstance(),
                ecommerce.plobalapps.shopify.common.SDKUtility.graphClient(), context, source)
                .getProductById(product.getProduct_id(), new ecommerce.plobalapps.shopify.api.callbacks.Callbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object object) {
                        listener.onTaskCompleted(object);
                    }

                    @Override
                    public void onError(Throwable t) {
                        listener.onTaskFailed(t);
                    }
                });
    }

    /**
     * Completes the products of a list. With details, every product not yet loaded in full is
     * fetched (fetchProductDetails) and put in its place in products; the listener gets the list
     * when all have come back, or the first error. Without details only the metafields named by
     * identifiers are wanted; the data layer's product queries have none to add (ProductRequest),
     * so the list is complete as it is.
     */
    public void loadMetafields(Context context, final ArrayList<ProductModel> products, io.reactivex.disposables.CompositeDisposable disposables,
                               boolean defaultVariantOnly, boolean details, java.util.ArrayList<com.shopify.buy3.Storefront.HasMetafieldsIdentifier> identifiers,
                               final privaza.android.baselib.listeners.OnTaskCompleteListener listener) {
        final ArrayList<Integer> pending = new ArrayList<>();
        if (details && products != null) {
            for (int i = 0; i < products.size(); i++) {
                if (!products.get(i).isAllDetailsAvailable()) {
                    pending.add(i);
                }
            }
        }
        if (pending.isEmpty()) {
            listener.onTaskCompleted(products);
            return;
        }
        final int[] left = {pending.size()};
        final boolean[] failed = {false};
        privaza.android.baselib.model.ConfigModel request = new privaza.android.baselib.model.ConfigModel();
        request.object1 = identifiers;
        for (final int index : pending) {
            fetchProductDetails(context, products.get(index), request, "", new privaza.android.baselib.listeners.OnTaskCompleteListener() {
                @Override
                public void onTaskCompleted(Object result) {
                    if (result instanceof ProductModel && index < products.size()) {
                        products.set(index, (ProductModel) result);
                    }
                    if (--left[0] == 0 && !failed[0]) {
                        listener.onTaskCompleted(products);
                    }
                }

                @Override
                public void onTaskFailed(Object error) {
                    if (!failed[0]) {
                        failed[0] = true;
                        listener.onTaskFailed(error);
                    }
                }
            });
        }
    }

    /**
     * How a product's cell is laid out: the first entry of the config's "product_layouts" whose
     * "conditions" (checkConditions; none = all products) hold for the product. object1 is that
     * entry (null: the standard cell), object4 its "type" ("shop_the_look",
     * "shop_the_look_regular_product"; null for "image", a cell showing one product image), object2
     * for shop-the-look the entry's "products" (handles) by position. Format of an entry:
     * {"type": "image", "image_position": 0, "button_text": "Shop the look",
     *  "products": ["handle", ...], "conditions": [...]}
     */
    public privaza.android.baselib.model.ConfigModel getGridConfig(Activity activity, ProductModel product) {
        privaza.android.baselib.model.ConfigModel configModel = new privaza.android.baselib.model.ConfigModel();
        org.json.JSONArray layouts = AppConfigHolder.appConfigJson == null ? null : AppConfigHolder.appConfigJson.optJSONArray("product_layouts");
        if (layouts == null || product == null) {
            return configModel;
        }
        privaza.android.baselib.model.ConfigModel fields = new privaza.android.baselib.model.ConfigModel();
        fields.object2 = product;
        for (int i = 0; i < layouts.length(); i++) {
            JSONObject layout = layouts.optJSONObject(i);
            if (layout == null) {
                continue;
            }
            org.json.JSONArray conditions = layout.optJSONArray("conditions");
            if (conditions != null && conditions.length() > 0 && !checkConditions(conditions, fields)) {
                continue;
            }
            configModel.object1 = layout;
            String type = layout.optString("type", "image");
            if (type.startsWith("shop_the_look")) {
                configModel.object4 = type;
                java.util.HashMap<Integer, String> handles = new java.util.HashMap<>();
                org.json.JSONArray products = layout.optJSONArray("products");
                for (int j = 0; products != null && j < products.length(); j++) {
                    handles.put(j, products.optString(j));
                }
                configModel.object2 = handles;
            }
            break;
        }
        return configModel;
    }

    /**
     * The "image" cell of getGridConfig: the product's image at the entry's "image_position"
     * (the first when it has fewer), height px high, with the progress view shown while it loads.
     */
    public void applyGridConfig(Activity activity, privaza.android.baselib.model.ConfigModel configModel, ProductModel product,
                                android.widget.RelativeLayout layout, android.widget.ImageView imageView,
                                android.view.View progressView, int height, com.squareup.picasso.Picasso picasso) {
        JSONObject config = (JSONObject) configModel.object1;
        if (height > 0) {
            layout.getLayoutParams().height = height;
        }
        String src = "";
        ArrayList<privaza.android.baselib.model.ImageInfo> images = product.getImageInfoList();
        int position = config == null ? 0 : config.optInt("image_position", 0);
        if (images != null && !images.isEmpty()) {
            src = images.get(position < images.size() ? position : 0).getSrc();
        } else if (product.getImageInfo() != null) {
            src = product.getImageInfo().getSrc();
        }
        if (TextUtils.isEmpty(src)) {
            imageView.setImageDrawable(null);
            if (progressView != null) {
                progressView.setVisibility(android.view.View.GONE);
            }
            return;
        }
        if (progressView != null) {
            progressView.setVisibility(android.view.View.VISIBLE);
        }
        picasso.load(src).into(imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                if (progressView != null) {
                    progressView.setVisibility(android.view.View.GONE);
                }
            }

            @Override
            public void onError() {
                if (progressView != null) {
                    progressView.setVisibility(android.view.View.GONE);
                }
            }
        });
    }

    /**
     * The shop-the-look cell of getGridConfig: the look's image as in applyGridConfig; the third
     * view, when a text, shows the entry's "button_text" (else it is the image's progress view).
     */
    public void applyShopTheLookConfig(Activity activity, privaza.android.baselib.model.ConfigModel configModel, ProductModel product,
                                       android.widget.RelativeLayout layout, android.widget.ImageView imageView,
                                       android.view.View view, int height, com.squareup.picasso.Picasso picasso) {
        if (view instanceof android.widget.TextView) {
            JSONObject config = (JSONObject) configModel.object1;
            ((android.widget.TextView) view).setText(config == null ? "" : config.optString("button_text"));
            applyGridConfig(activity, configModel, product, layout, imageView, null, height, picasso);
        } else {
            applyGridConfig(activity, configModel, product, layout, imageView, view, height, picasso);
        }
    }

    /**
     * Whether every condition holds for the product (configModel.object2) and its variant
     * (object1; the product's first variant when null). A condition:
     * {"field": f, "operator": op, "value": v} with f one of "price", "compare_at_price" (0 when none),
     * "discount", "quantity" (numbers), "in_stock" ("true"/"false"), "tag", "product_type",
     * "vendor", "title" (texts) and op one of "equals", "not_equals", "greater_than", "less_than",
     * "contains" (texts compared ignoring case; "tag" equals/contains any one of the tags).
     */
    public boolean checkConditions(org.json.JSONArray conditions, privaza.android.baselib.model.ConfigModel configModel) {
        ProductModel product = (ProductModel) configModel.object2;
        Variant variant = (Variant) configModel.object1;
        if (variant == null && product != null && product.getVariantList() != null && !product.getVariantList().isEmpty()) {
            variant = product.getVariantList().get(0);
        }
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject condition = conditions.optJSONObject(i);
            if (condition == null) {
                return false;
            }
            String field = condition.optString("field");
            String operator = condition.optString("operator", "equals");
            String value = condition.optString("value");
            boolean holds;
            switch (field) {
                case "price":
                case "compare_at_price":
                case "discount":
                case "quantity":
                    if (variant == null) {
                        return false;
                    }
                    double actual = field.equals("price") ? variant.getPrice()
                            : field.equals("compare_at_price") ? (variant.getOriginal_price() > variant.getPrice() ? variant.getOriginal_price() : 0)
                            : field.equals("discount") ? variant.getTotal_discount() : variant.getQuantity();
                    double expected;
                    try {
                        expected = Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    holds = compare(Double.compare(actual, expected), operator);
                    break;
                case "in_stock":
                    if (product == null) {
                        return false;
                    }
                    holds = compare(String.valueOf(!product.isOutOfStock()).equalsIgnoreCase(value) ? 0 : 1, operator);
                    break;
                case "tag":
                    boolean found = false;
                    String tags = product == null ? null : product.getTags();
                    if (tags != null) {
                        for (String tag : tags.split(",")) {
                            tag = tag.trim();
                            if (operator.equals("contains") ? tag.toLowerCase().contains(value.toLowerCase()) : tag.equalsIgnoreCase(value)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    holds = operator.equals("not_equals") ? !found : found;
                    break;
                case "product_type":
                case "vendor":
                case "title":
                    if (product == null) {
                        return false;
                    }
                    String text = field.equals("product_type") ? product.getProduct_type()
                            : field.equals("vendor") ? product.getVendor() : product.getTitle();
                    text = text == null ? "" : text;
                    holds = operator.equals("contains") ? text.toLowerCase().contains(value.toLowerCase())
                            : compare(text.equalsIgnoreCase(value) ? 0 : text.compareToIgnoreCase(value), operator);
                    break;
                default:
                    return false;
            }
            if (!holds) {
                return false;
            }
        }
        return true;
    }

    private static boolean compare(int order, String operator) {
        switch (operator) {
            case "not_equals":
                return order != 0;
            case "greater_than":
                return order > 0;
            case "less_than":
                return order < 0;
            default:
                return order == 0;
        }
    }

    /**
     * Fills container with the product's labels: each entry of the config's "product_labels"
     * with "show" true whose "conditions" hold (checkConditions; none = always), as a
     * product_label_view row whose txt_discount_message shows "text" in "text_color" on
     * "background_color". alignment ("left", "center", "right") places the rows; the screen
     * and the grid layout are those of the asking list.
     */
    public void loadStickers(Context context, String screenName, android.widget.LinearLayout container, Variant variant,
                             ProductModel product, String gridLayoutId, String alignment) {
        container.removeAllViews();
        org.json.JSONArray labels = AppConfigHolder.appConfigJson == null ? null : AppConfigHolder.appConfigJson.optJSONArray("product_labels");
        if (labels == null) {
            return;
        }
        privaza.android.baselib.model.ConfigModel fields = new privaza.android.baselib.model.ConfigModel();
        fields.object1 = variant;
        fields.object2 = product;
        if ("center".equalsIgnoreCase(alignment)) {
            container.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        } else if ("right".equalsIgnoreCase(alignment)) {
            container.setGravity(android.view.Gravity.END);
        } else {
            container.setGravity(android.view.Gravity.START);
        }
        android.view.LayoutInflater inflater = android.view.LayoutInflater.from(container.getContext());
        for (int i = 0; i < labels.length(); i++) {
            JSONObject label = labels.optJSONObject(i);
            if (label == null || !label.optBoolean("show")) {
                continue;
            }
            org.json.JSONArray conditions = label.optJSONArray("conditions");
            if (conditions != null && conditions.length() > 0 && !checkConditions(conditions, fields)) {
                continue;
            }
            android.view.View row = inflater.inflate(R.layout.product_label_view, container, false);
            android.widget.TextView text = row.findViewById(R.id.txt_discount_message);
            text.setText(label.optString("text"));
            try {
                if (!TextUtils.isEmpty(label.optString("text_color"))) {
                    text.setTextColor(android.graphics.Color.parseColor(label.optString("text_color")));
                }
                if (!TextUtils.isEmpty(label.optString("background_color"))) {
                    text.setBackgroundColor(android.graphics.Color.parseColor(label.optString("background_color")));
                }
            } catch (IllegalArgumentException e) {
                DebugLogger.log("AppConfig", e.getMessage());
            }
            container.addView(row);
        }
        container.setVisibility(container.getChildCount() > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /**
     * Styles a price after the config's "price_config" (AppConfigHolder.productListConfig):
     * {"show": true, "color": "#212121", "sale_color": "#D32F2F", "bold": true}; "sale_color"
     * when the variant sells below its compare-at price.
     */
    public void applyPriceStyle(Activity activity, android.widget.TextView priceView, Variant variant, ProductModel product) {
        priceView.setVisibility(android.view.View.VISIBLE);
        JSONObject style = AppConfigHolder.productListConfig.priceConfigJsonObject;
        if (style == null) {
            return;
        }
        boolean onSale = variant != null && variant.getOriginal_price() > variant.getPrice();
        String color = onSale && style.has("sale_color") ? style.optString("sale_color") : style.optString("color");
        try {
            if (!TextUtils.isEmpty(color)) {
                priceView.setTextColor(android.graphics.Color.parseColor(color));
            }
        } catch (IllegalArgumentException e) {
            DebugLogger.log("AppConfig", e.getMessage());
        }
        priceView.setTypeface(priceView.getTypeface(), style.optBoolean("bold") ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }

    /**
     * Completes the products of a list (as loadMetafields with no metafield identifiers): with
     * details, the products not yet loaded in full are fetched; the listener gets the list.
     */
    public void fetchProducts(Context context, ArrayList<ProductModel> products, String source, io.reactivex.disposables.CompositeDisposable disposables,
                              boolean defaultVariantOnly, boolean details, privaza.android.baselib.listeners.OnTaskCompleteListener listener) {
        loadMetafields(context, products, disposables, defaultVariantOnly, details, null, listener);
    }

    /**
     * Prices the products of a list in the currency the shopper chose: the shop answers the
     * products again in that currency's country (ProductQueries, @inContext), and each variant
     * takes the price and compare-at price of the same variant there. The listener gets the list,
     * or the error.
     */
    public void fetchPresentmentPrices(Context context, final ArrayList<ProductModel> products, String source, io.reactivex.disposables.CompositeDisposable disposables,
                                       boolean defaultVariantOnly, boolean details, final privaza.android.baselib.listeners.OnTaskCompleteListener listener) {
        final ArrayList<String> ids = new ArrayList<>();
        for (ProductModel product : products) {
            ids.add(product.getProduct_id());
        }
        io.reactivex.disposables.Disposable request = io.reactivex.Observable
                .fromCallable(() -> new ecommerce.plobalapps.shopify.services.products.ProductQueries(
                        ecommerce.plobalapps.shopify.common.SDKUtility.graphClient()).productsByIds(ids))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(priced -> {
                    for (ProductModel answer : priced) {
                        for (ProductModel product : products) {
                            if (!answer.getProduct_id().equals(product.getProduct_id()) || product.getVariantList() == null) {
                                continue;
                            }
                            for (Variant variant : product.getVariantList()) {
                                for (Variant price : answer.getVariantList()) {
                                    if (price.getVariants_Id().equals(variant.getVariants_Id())) {
                                        variant.setPrice(price.getPrice());
                                        variant.setOriginal_price(price.getOriginal_price());
                                    }
                                }
                            }
                        }
                    }
                    listener.onTaskCompleted(products);
                }, listener::onTaskFailed);
        if (disposables != null) {
            disposables.add(request);
        }
    }

    /**
     * Shows the product's reviews in a cell: the reviews config names the product metafields
     * holding the average rating ("rating_key", default "rating") and the number of reviews
     * ("count_key", default "rating_count"). configModel.object3 is the count view (a text shows
     * "(n)"), object4 the rating bar; both are hidden when the product has no rating.
     */
    public void applyProductConfig(Context context, ProductModel product, JSONObject reviewsConfig, privaza.android.baselib.model.ConfigModel configModel) {
        String ratingKey = reviewsConfig.optString("rating_key", "rating");
        String countKey = reviewsConfig.optString("count_key", "rating_count");
        String rating = null;
        String count = null;
        if (product.getMetaFieldModelArrayList() != null) {
            for (privaza.android.baselib.model.MetaFieldModel field : product.getMetaFieldModelArrayList()) {
                if (ratingKey.equals(field.key)) {
                    rating = field.value;
                } else if (countKey.equals(field.key)) {
                    count = field.value;
                }
            }
        }
        android.view.View countView = (android.view.View) configModel.object3;
        android.view.View ratingView = (android.view.View) configModel.object4;
        float stars = 0;
        try {
            stars = rating == null ? 0 : Float.parseFloat(rating);
        } catch (NumberFormatException e) {
            DebugLogger.log("AppConfig", e.getMessage());
        }
        int visibility = stars > 0 ? android.view.View.VISIBLE : android.view.View.GONE;
        if (ratingView != null) {
            ratingView.setVisibility(visibility);
            if (ratingView instanceof android.widget.RatingBar) {
                ((android.widget.RatingBar) ratingView).setRating(stars);
            }
        }
        if (countView != null) {
            countView.setVisibility(visibility);
            if (countView instanceof android.widget.TextView) {
                ((android.widget.TextView) countView).setText(TextUtils.isEmpty(count) ? "" : "(" + count + ")");
            }
        }
    }

    /**
     * The cart as the web integrations get it ("cart"): "items" [{product_id, variant_id, title,
     * variant_title, quantity, price, line_price, properties}], "item_count", "total_price",
     * "attributes" (the order attributes, when given) and "integrations" (the ids of the cart's
     * integrations, when given).
     */
    public JSONObject getCartJson(Context context, ArrayList<privaza.android.baselib.model.ShoppingCartItem> cartItems,
                                  ArrayList<privaza.android.baselib.model.IntegrationsModel> integrations, java.util.HashMap<String, String> attributes) {
        JSONObject cart = new JSONObject();
        try {
            org.json.JSONArray items = new org.json.JSONArray();
            int count = 0;
            double total = 0;
            if (cartItems != null) {
                for (privaza.android.baselib.model.ShoppingCartItem item : cartItems) {
                    ProductModel product = item.getProduct();
                    Variant variant = null;
                    if (product != null && product.getVariantList() != null) {
                        for (Variant candidate : product.getVariantList()) {
                            if (candidate.getVariants_Id() != null && candidate.getVariants_Id().equals(item.getVariant_id())) {
                                variant = candidate;
                            }
                        }
                    }
                    double price = variant == null ? 0 : variant.getPrice();
                    JSONObject line = new JSONObject();
                    line.put("product_id", product == null ? null : product.getProduct_id());
                    line.put("variant_id", item.getVariant_id());
                    line.put("title", product == null ? null : product.getTitle());
                    line.put("variant_title", variant == null ? null : variant.getTitle());
                    line.put("quantity", item.getQuantity());
                    line.put("price", price);
                    line.put("line_price", price * item.getQuantity());
                    line.put("properties", item.getCustomAttributes() == null ? new JSONObject() : new JSONObject(item.getCustomAttributes()));
                    items.put(line);
                    count += item.getQuantity();
                    total += price * item.getQuantity();
                }
            }
            cart.put("items", items);
            cart.put("item_count", count);
            cart.put("total_price", total);
            if (attributes != null) {
                cart.put("attributes", new JSONObject(attributes));
            }
            if (integrations != null) {
                org.json.JSONArray ids = new org.json.JSONArray();
                for (privaza.android.baselib.model.IntegrationsModel integration : integrations) {
                    ids.put(integration.getIntegration_id());
                }
                cart.put("integrations", ids);
            }
        } catch (JSONException e) {
            DebugLogger.log("AppConfig", e.getMessage());
        }
        return cart;
    }

    /**
     * The product page as the web integrations get it ("pdp"): the product (ProductJsonBuilder)
     * with "selected_variant_id", "quantity" and "properties" (the line's custom attributes).
     */
    public JSONObject buildPdpData(Context context, ProductModel product, Variant variant, int quantity, java.util.LinkedHashMap<String, String> attributes) {
        JSONObject pdp = new JSONObject();
        try {
            pdp = ecommerce.plobalapps.shopify.api.json.ProductJsonBuilder.getInstance(context).toJson(product);
            pdp.put("selected_variant_id", variant == null ? null : variant.getVariants_Id());
            pdp.put("quantity", quantity);
            pdp.put("properties", attributes == null ? new JSONObject() : new JSONObject(attributes));
        } catch (JSONException e) {
            DebugLogger.log("AppConfig", e.getMessage());
        }
        return pdp;
    }

    /** The cart (getCartJson) that buying quantity of the product's variant would make on its own. */
    public JSONObject buildCartForProduct(Context context, ProductModel product, Variant variant, int quantity, java.util.LinkedHashMap<String, String> attributes) {
        privaza.android.baselib.model.ShoppingCartItem item = new privaza.android.baselib.model.ShoppingCartItem();
        item.setProduct(product);
        item.setVariant_id(variant == null ? null : variant.getVariants_Id());
        item.setQuantity(quantity);
        item.setCustomAttributes(attributes);
        ArrayList<privaza.android.baselib.model.ShoppingCartItem> items = new ArrayList<>();
        items.add(item);
        return getCartJson(context, items, null, null);
    }

    /** The config backend's details (getDefaultRequirements) with the guest's "email" when given. */
    public JSONObject getAccountDetails(Context context, privaza.android.baselib.model.AddressModel address, String guestEmail) {
        JSONObject details = getDefaultRequirements(context, address);
        if (!TextUtils.isEmpty(guestEmail)) {
            try {
                details.put("email", guestEmail);
            } catch (JSONException e) {
                DebugLogger.log("AppConfig", e.getMessage());
            }
        }
        return details;
    }

    /**
     * The product's metafields as rows "label: value": config {"title": "...", "fields":
     * [{"key": k, "label": l}]} names the metafields shown, in order; a field the product lacks is
     * left out. The title, when set, heads the rows.
     */
    public android.view.View createMetaFieldView(Activity activity, JSONObject config, ArrayList<privaza.android.baselib.model.MetaFieldModel> metaFields) {
        android.widget.LinearLayout layout = new android.widget.LinearLayout(activity);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(config.optString("title"))) {
            android.widget.TextView title = new android.widget.TextView(activity);
            title.setText(config.optString("title"));
            title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);
            layout.addView(title);
        }
        org.json.JSONArray fields = config.optJSONArray("fields");
        for (int i = 0; fields != null && metaFields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            if (field == null) {
                continue;
            }
            for (privaza.android.baselib.model.MetaFieldModel metaField : metaFields) {
                if (field.optString("key").equals(metaField.key) && !TextUtils.isEmpty(metaField.value)) {
                    android.widget.TextView row = new android.widget.TextView(activity);
                    row.setText(field.optString("label", metaField.key) + ": " + metaField.value);
                    layout.addView(row);
                    break;
                }
            }
        }
        return layout;
    }

    /**
     * Draws an option value as a button of the option's style in state "select" or "unselect":
     * the value as text in "text_color_selected"/"text_color_unselected" on
     * "background_color_selected"/"background_color_unselected", a 1dp border of
     * "border_color_selected"/"border_color_unselected" when "border" is "single", and round
     * corners when "radius" is "rounded". Colours not set are left as they are.
     */
    public void applyStyle(JSONObject style, String state, android.view.View view, String value, Activity activity) {
        String suffix = "select".equals(state) ? "_selected" : "_unselected";
        if (view instanceof android.widget.TextView) {
            ((android.widget.TextView) view).setText(value);
        }
        if (style == null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        try {
            String textColor = style.optString("text_color" + suffix);
            if (!TextUtils.isEmpty(textColor) && view instanceof android.widget.TextView) {
                ((android.widget.TextView) view).setTextColor(android.graphics.Color.parseColor(textColor));
            }
            String backgroundColor = style.optString("background_color" + suffix);
            background.setColor(TextUtils.isEmpty(backgroundColor) ? android.graphics.Color.TRANSPARENT : android.graphics.Color.parseColor(backgroundColor));
            String borderColor = style.optString("border_color" + suffix);
            if ("single".equalsIgnoreCase(style.optString("border")) && !TextUtils.isEmpty(borderColor)) {
                background.setStroke(Math.round(density), android.graphics.Color.parseColor(borderColor));
            }
        } catch (IllegalArgumentException e) {
            DebugLogger.log("AppConfig", e.getMessage());
        }
        if ("rounded".equalsIgnoreCase(style.optString("radius"))) {
            background.setCornerRadius(8 * density);
        }
        view.setBackground(background);
    }

    /**
     * The fragment that shows a feature of the menu: by its "feature_id" and, for home, cart,
     * categories and profile, its "layout_id". A feature that carries a "webview_url" in its
     * "elements_json" shows that page. Null for a feature the app does not know.
     */
    public androidx.fragment.app.Fragment createFragment(Context context, JSONObject featureJson) {
        String featureId = featureJson.optString("feature_id");
        String layoutId = featureJson.optString("layout_id");
        JSONObject elements = featureJson.optJSONObject("elements_json");
        if (elements != null && !TextUtils.isEmpty(elements.optString("webview_url"))) {
            return new quadetra.android.app.d.a.BackPressFragment();
        }
        if (featureId.equals(context.getString(R.string.config_shop_home))) {
            if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_home_3)))
                return new quadetra.android.app.home.HomeTabFragment();
            if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_home_2)))
                return new quadetra.android.app.home.HomeFragment();
            return new quadetra.android.app.home.WelcomeFragment();
        }
        if (featureId.equals(context.getString(R.string.config_shop_cart))) {
            if (layoutId.equals(context.getString(R.string.layout_id_cart_2)))
                return new quadetra.android.app.home.CartFragment();
            return new quadetra.android.app.home.CartFragment3();
        }
        if (featureId.equals(context.getString(R.string.config_shop_categories))) {
            if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_4)))
                return new quadetra.android.app.home.CartHandler();
            if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_2)) || layoutId.equals(context.getString(R.string.layout_id_category_3)))
                return new quadetra.android.app.home.CartAdapter();
            return new quadetra.android.app.home.CategoryFragment();
        }
        if (featureId.equals(context.getString(R.string.config_shop_profile))) {
            if (layoutId.equals(context.getString(R.string.layout_id_profile_35)))
                return new quadetra.android.app.home.ProfileFragment();
            return new quadetra.android.app.home.AccountFragment();
        }
        if (featureId.equals(context.getString(R.string.config_shop_fav)))
            return new quadetra.android.app.home.WishListFragment();
        if (featureId.equals(context.getString(R.string.config_shop_search)))
            return new quadetra.android.app.home.SearchProductFragment();
        if (featureId.equals(context.getString(R.string.config_shop_more)))
            return new quadetra.android.app.home.MoreFragment2();
        if (featureId.equals(context.getString(R.string.config_shop_settings)))
            return new quadetra.android.app.home.SettingsFragment();
        if ("31".equals(featureId))
            return new quadetra.android.app.home.PullNotificationsFragment();
        if (featureId.equals(context.getString(R.string.config_shop_image_gallery)))
            return new quadetra.android.app.home.NotificationFragment();
        if (featureId.equals(context.getString(R.string.config_gallery)))
            return new quadetra.android.app.home.ImagesListFragment();
        return null;
    }
}
