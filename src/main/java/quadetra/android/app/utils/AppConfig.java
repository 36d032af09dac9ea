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
        // Named by its class name while ProductActivity is out of the build (see sources.out).
        Intent intent = new Intent().setClassName(context, "quadetra.android.app.activities.ProductActivity");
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
}
