/*
 * Keeps the cart and wishlist as in-memory lists in one process-wide instance. They are loaded
 * once from private preferences when the instance is built, and each list is written back whole,
 * as JSON, after every change. All methods but the private save are synchronized on the instance.
 * Getters return copies, but getCartItem returns the stored item itself, so edits to it are
 * persisted only by the next saveCart.
 */
package ecommerce.plobalapps.shopify.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.WishListItem;

/**
 * The shopper's cart and wishlist on the device (the app's preferences, as JSON), kept by the
 * DataService and read by the screens through the cart helpers.
 */
public class LocalStore {

    private static final String PREFS = "shopify_local_store";
    private static final String KEY_CART = "cart";
    private static final String KEY_WISHLIST = "wishlist";

    private static LocalStore instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private final ArrayList<ShoppingCartItem> cart;
    private final ArrayList<WishListItem> wishList;

    private LocalStore(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The "[]" default gives an empty list on first run, and the TypeToken keeps the element
        // type so Gson builds ShoppingCartItem objects rather than maps.
        ArrayList<ShoppingCartItem> savedCart = gson.fromJson(preferences.getString(KEY_CART, "[]"),
                new TypeToken<ArrayList<ShoppingCartItem>>() { }.getType());
        ArrayList<WishListItem> savedWishList = gson.fromJson(preferences.getString(KEY_WISHLIST, "[]"),
                new TypeToken<ArrayList<WishListItem>>() { }.getType());
        cart = savedCart;
        wishList = savedWishList;
    }

    public static synchronized LocalStore getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the instance holds no activity; a Context
            // passed after the first call is ignored.
            instance = new LocalStore(context.getApplicationContext());
        }
        return instance;
    }

    /** A copy of the cart lines. */
    public synchronized ArrayList<ShoppingCartItem> getCartItems() {
        // A shallow copy: callers may add or drop lines freely, but the items inside are shared
        // with the store.
        return new ArrayList<>(cart);
    }

    /** The cart line of this variant (and selling plan), or -1. */
    public synchronized int findCartItem(String variantId, String sellingPlanId) {
        for (int i = 0; i < cart.size(); i++) {
            ShoppingCartItem item = cart.get(i);
            // Variant and selling plan must both match. For variant "A" with a null plan, a line
            // (A, no plan) matches but (A, plan "P") does not, so one variant can fill two lines.
            if (item.getVariant_id() != null && item.getVariant_id().equals(variantId)
                    && (sellingPlanId == null ? item.getSelling_plan_id() == null : sellingPlanId.equals(item.getSelling_plan_id()))) {
                return i;
            }
        }
        return -1;
    }

    synchronized ShoppingCartItem getCartItem(int index) {
        return cart.get(index);
    }

    synchronized void addCartItem(ShoppingCartItem item) {
        cart.add(item);
        saveCart();
    }

    synchronized void removeCartItem(int index) {
        // The index comes from findCartItem; -1 or an index past the end makes ArrayList throw
        // IndexOutOfBoundsException.
        cart.remove(index);
        saveCart();
    }

    synchronized void clearCart() {
        cart.clear();
        saveCart();
    }

    synchronized void saveCart() {
        preferences.edit().putString(KEY_CART, gson.toJson(cart)).apply();
    }

    /** A copy of the wishlist. */
    public synchronized ArrayList<WishListItem> getWishList() {
        return new ArrayList<>(wishList);
    }

    /** The wishlist index of this product, or -1. */
    public synchronized int findWishListItem(String productId) {
        for (int i = 0; i < wishList.size(); i++) {
            ProductModel product = wishList.get(i).getProduct();
            // Only the product id is compared, so when one product has several entries the first
            // index is returned.
            if (product != null && product.getProduct_id() != null && product.getProduct_id().equals(productId)) {
                return i;
            }
        }
        return -1;
    }

    synchronized void addWishListItem(ProductModel product, String variantId) {
        JsonObject item = new JsonObject();
        item.addProperty("variant_id", variantId);
        item.addProperty("available_onStore", true);
        // Gson maps these two properties onto the new item by their JSON names; the product is set
        // afterwards.
        WishListItem wishListItem = gson.fromJson(item, WishListItem.class);
        wishListItem.setProduct(product);
        wishList.add(wishListItem);
        saveWishList();
    }

    synchronized void removeWishListItem(int index) {
        wishList.remove(index);
        saveWishList();
    }

    public synchronized void clearWishList() {
        wishList.clear();
        saveWishList();
    }

    private void saveWishList() {
        preferences.edit().putString(KEY_WISHLIST, gson.toJson(wishList)).apply();
    }
}
