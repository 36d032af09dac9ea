package privaza.android.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Objects;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * The shopper's saved cart and the app-wide flags that tell screens to redraw, kept in the app's
 * shared preferences.
 */
public class CartHelper {

    private static final String PREFS = "cart_helper";
    private static final String KEY_CART = "shopping_cart_items";
    private static final String KEY_MENU_REFRESH = "menu_refresh_needed";
    private static final String KEY_CONTENT_REFRESH = "content_refresh_needed";
    private static final String KEY_UNREAD = "unread_notification_count";

    /** Policy pages and other pages of the More screen loaded before it opened; null when none are waiting. */
    public static JSONArray pendingPolicies;
    public static JSONArray pendingPages;

    private static CartHelper instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private CartHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        appContext = context.getApplicationContext();
    }

    public static synchronized CartHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CartHelper(context);
        }
        return instance;
    }

    /** The items in the cart, in the order they were added. */
    public ArrayList<ShoppingCartItem> getShoppingCartItems() {
        String json = preferences.getString(KEY_CART, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        ArrayList<ShoppingCartItem> items = gson.fromJson(json, new TypeToken<ArrayList<ShoppingCartItem>>() {
        }.getType());
        return items != null ? items : new ArrayList<>();
    }

    /** Saves the cart as the data service last returned it, and asks the menus to redraw their badges. */
    public void setShoppingCartItems(ArrayList<ShoppingCartItem> items) {
        preferences.edit().putString(KEY_CART, gson.toJson(items != null ? items : new ArrayList<>())).apply();
        AppConfigHolder.cartCount = items != null ? items.size() : 0;
        setMenuRefreshNeeded(true);
    }

    /** Position in the cart of the line with the same variant and attributes as item, or -1. */
    public int getCartItemIndex(ShoppingCartItem item) {
        ArrayList<ShoppingCartItem> items = getShoppingCartItems();
        for (int i = 0; i < items.size(); i++) {
            ShoppingCartItem line = items.get(i);
            if (Objects.equals(line.getVariant_id(), item.getVariant_id())
                    && Objects.equals(line.getCustomAttributes(), item.getCustomAttributes())) {
                return i;
            }
        }
        return -1;
    }

    /** How many of the product's variant at variantIndex the cart holds, over all its lines. */
    public int getCartQuantity(ProductModel product, int variantIndex) {
        if (product == null || variantIndex < 0 || variantIndex >= product.getVariantList().size()) {
            return 0;
        }
        String variantId = product.getVariantList().get(variantIndex).getVariants_Id();
        int quantity = 0;
        for (ShoppingCartItem line : getShoppingCartItems()) {
            if (Objects.equals(variantId, line.getVariant_id())) {
                quantity += line.getQuantity();
            }
        }
        return quantity;
    }

    /** Whether the app config has the cart on ("cart_enabled", on when the config does not say). */
    public boolean isCartEnabled() {
        return AppConfigHolder.appConfigJson == null || AppConfigHolder.appConfigJson.optBoolean("cart_enabled", true);
    }

    public boolean isMenuRefreshNeeded() {
        return preferences.getBoolean(KEY_MENU_REFRESH, false);
    }

    public void setMenuRefreshNeeded(boolean needed) {
        preferences.edit().putBoolean(KEY_MENU_REFRESH, needed).apply();
    }

    public boolean isContentRefreshNeeded() {
        return preferences.getBoolean(KEY_CONTENT_REFRESH, false);
    }

    public void setContentRefreshNeeded(boolean needed) {
        preferences.edit().putBoolean(KEY_CONTENT_REFRESH, needed).apply();
    }

    public int getUnreadNotificationCount() {
        return preferences.getInt(KEY_UNREAD, 0);
    }

    public void setUnreadNotificationCount(int count) {
        preferences.edit().putInt(KEY_UNREAD, count).apply();
        AppConfigHolder.notificationCount = count;
    }

    /** Forgets the cart saved on the device (after a logout or a deleted account). */
    public void clearData() {
        preferences.edit().remove(KEY_CART).apply();
    }

    /**
     * The shopper moved to the store store: the cart saved for the previous store is dropped and
     * the store's app id is kept as the current one.
     */
    public static void initStore(android.app.Activity activity, privaza.android.baselib.model.StoreModel store) {
        CartHelper helper = getInstance(activity);
        helper.preferences.edit()
                .remove(KEY_CART)
                .putString("current_store_app_id", store.getApp_id())
                .apply();
    }

    /**
     * The cart line holding the product's variant at variantIndex, counted from 1 (the "ID" that a
     * cart add request refers to), or 0 when the cart has no line for it.
     */
    public int getCartItemId(ProductModel product, int variantIndex) {
        if (product == null || variantIndex < 0 || variantIndex >= product.getVariantList().size()) {
            return 0;
        }
        String variantId = product.getVariantList().get(variantIndex).getVariants_Id();
        ArrayList<ShoppingCartItem> items = getShoppingCartItems();
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(variantId, items.get(i).getVariant_id())) {
                return i + 1;
            }
        }
        return 0;
    }
    /**
     * Adds the item to the saved cart: a line with the same variant and attributes gets the item's
     * quantity added, otherwise the item becomes a new line.
     */
    public void addToCart(ShoppingCartItem item) {
        ArrayList<ShoppingCartItem> items = getShoppingCartItems();
        int index = getCartItemIndex(item);
        if (index != -1) {
            ShoppingCartItem line = items.get(index);
            line.setQuantity(line.getQuantity() + item.getQuantity());
        } else {
            items.add(item);
        }
        setShoppingCartItems(items);
    }

    /** The item of a buy-now checkout (bought alone, outside the cart), or null when none is held. */
    public ShoppingCartItem getBuyNowItem() {
        String json = preferences.getString("buy_now_item", "");
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, ShoppingCartItem.class);
    }

    /** Holds item as the buy-now item; null clears it. */
    public void setBuyNowItem(ShoppingCartItem item) {
        preferences.edit().putString("buy_now_item", item != null ? gson.toJson(item) : "").apply();
    }

    private final Context appContext;

    /** The shopper's wishlist as the data service keeps it on the device. */
    public ArrayList<privaza.android.baselib.model.WishListItem> getWishList() {
        return ecommerce.plobalapps.shopify.services.LocalStore.getInstance(appContext).getWishList();
    }

    /** Empties the wishlist on the device. */
    public void clearWishList() {
        ecommerce.plobalapps.shopify.services.LocalStore.getInstance(appContext).clearWishList();
    }

    /** Position of the product in the wishlist, or -1. */
    public int getWishlistIndex(ProductModel product) {
        return ecommerce.plobalapps.shopify.services.LocalStore.getInstance(appContext).findWishListItem(product.getProduct_id());
    }

    /** Position of the product's variant variantId in the wishlist (a variant wishlist), or -1. */
    public int getWishlistIndex(ProductModel product, String variantId) {
        ArrayList<privaza.android.baselib.model.WishListItem> items = getWishList();
        for (int i = 0; i < items.size(); i++) {
            ProductModel saved = items.get(i).getProduct();
            if (saved != null && Objects.equals(saved.getProduct_id(), product.getProduct_id())
                    && Objects.equals(items.get(i).getVariant_id(), variantId)) {
                return i;
            }
        }
        return -1;
    }

    /** The item being bought now: the buy-now item (see getBuyNowItem). */
    public ShoppingCartItem getShoppingCartItem() {
        return getBuyNowItem();
    }

    /** Whether the data service has delivered the cart at least once (it is saved on the device). */
    public boolean isLoaded() {
        return preferences.contains(KEY_CART);
    }
}
