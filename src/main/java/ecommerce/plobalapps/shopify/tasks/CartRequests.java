/*
 * Wraps the Storefront cart queries and mutations behind the app's cart and checkout. These make a
 * shop cart from the app's cart lines, read it back, change its discount codes and gift cards, and
 * set its delivery address and rate. Mutation answers pass through cart or delivery, which throw
 * the shop's first user error when no cart comes back, and parse turns cart JSON into a CartApi.
 * Changed carts are stored with SDKUtility.setCart. refreshCheckout rereads the checkout when the
 * changed cart is the one behind it. Task classes call these methods inside run, which keeps the
 * network work off the main thread.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import ecommerce.plobalapps.shopify.data.model.CartApi;
import ecommerce.plobalapps.shopify.data.model.CheckoutApi;
import ecommerce.plobalapps.shopify.model.discount.DiscountManager;
import ecommerce.plobalapps.shopify.services.LocalStore;
import ecommerce.plobalapps.shopify.storefront.model.CheckoutModel;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.PreferenceHelper;
import quadetra.android.app.R;

/**
 * The shop cart behind the app's cart and checkout (Storefront cart mutations): made from the
 * app's cart lines, with discount codes and gift cards. The cart's id is kept in the preference
 * cart_id; the last read cart in SDKUtility.getCart().
 */
public final class CartRequests {

    /**
     * Every cart query and mutation shares this selection, so parse can read any of their answers.
     * Lines are limited to the first 250.
     */
    private static final String CART_FIELDS = "id checkoutUrl cost { subtotalAmount { amount currencyCode }"
            + " totalAmount { amount currencyCode } totalTaxAmount { amount } } discountCodes { code applicable }"
            + " discountAllocations { discountedAmount { amount } }"
            + " appliedGiftCards { id lastCharacters amountUsed { amount } balance { amount } }"
            + " lines(first: 250) { nodes { quantity attributes { key value } cost { amountPerQuantity { amount } } merchandise { id title price { amount }"
            + " image { url } product { id title } } } }";
    private static final String CART = "query Cart($id: ID!) { cart(id: $id) { " + CART_FIELDS + " } }";
    private static final String CREATE = "mutation CartCreate($input: CartInput) { cartCreate(input: $input) {"
            + " cart { " + CART_FIELDS + " } userErrors { message } } }";
    /**
     * The list given here replaces the cart's set of codes, and CartDiscountTask sends an empty
     * list to remove them all.
     */
    private static final String DISCOUNT_CODES = "mutation CartDiscountCodesUpdate($cartId: ID!, $codes: [String!]) {"
            + " cartDiscountCodesUpdate(cartId: $cartId, discountCodes: $codes) { cart { " + CART_FIELDS + " }"
            + " userErrors { message } } }";
    private static final String GIFT_CARDS = "mutation CartGiftCardCodesUpdate($cartId: ID!, $codes: [String!]!) {"
            + " cartGiftCardCodesUpdate(cartId: $cartId, giftCardCodes: $codes) { cart { " + CART_FIELDS + " }"
            + " userErrors { message } } }";

    private static final String GIFT_CARDS_REMOVE = "mutation CartGiftCardCodesRemove($cartId: ID!, $ids: [ID!]!) {"
            + " cartGiftCardCodesRemove(cartId: $cartId, appliedGiftCardIds: $ids) { cart { " + CART_FIELDS + " }"
            + " userErrors { message } } }";

    private CartRequests() {
    }

    /** Runs a job off the main thread; the listener gets its result, or the failure's message. */
    static void run(Callable<Object> job, OnTaskCompleteListener listener) {
        // The job runs on the io scheduler and the listener is called on the main thread. A
        // failure with no message falls back to the exception's toString, so the listener gets
        // some text.
        Observable.fromCallable(job)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onTaskCompleted,
                        error -> listener.onTaskFailed(error.getMessage() == null ? error.toString() : error.getMessage()));
    }

    /**
     * An empty string means no cart was saved, and current then makes one.
     */
    static String savedCartId(Context context) {
        return PreferenceHelper.getInstance().getValue(context, context.getPackageName(),
                context.getString(R.string.cart_id), "");
    }

    /**
     * A new shop cart of the app's cart lines (of the buy-now item alone in a buy-now checkout) and
     * the order attributes, for the customer of the access token (none when empty) in the country of
     * the chosen currency (when one is chosen), with the given discount codes; a cart of the app's
     * cart lines becomes the cart_id.
     */
    public static CartApi create(Context context, Map<String, String> attributes, String accessToken, List<String> discountCodes)
            throws Exception {
        // Carts made through this public entry get no note.
        return create(context, attributes, accessToken, discountCodes, null);
    }

    static CartApi create(Context context, Map<String, String> attributes, String accessToken, List<String> discountCodes,
                          String note) throws Exception {
        JSONArray lines = new JSONArray();
        // a buy-now checkout holds the buy-now item alone, and leaves the app's cart its own shop cart
        ShoppingCartItem buyNow = AppConfigHolder.isFromBuyNow ? CartHelper.getInstance(context).getBuyNowItem() : null;
        // With a buy-now item, only that one line is sent; otherwise every line of the local cart
        // store is sent.
        for (ShoppingCartItem item : buyNow != null ? Collections.singletonList(buyNow) : LocalStore.getInstance(context).getCartItems()) {
            JSONArray properties = new JSONArray();
            if (item.getCustomAttributes() != null) {
                for (Map.Entry<String, String> entry : item.getCustomAttributes().entrySet()) {
                    properties.put(new JSONObject().put("key", entry.getKey()).put("value", entry.getValue()));
                }
            }
            // Each line carries its variant as merchandise, its custom attributes as key/value
            // pairs, and its selling plan id, which is null for a one-time purchase.
            lines.put(new JSONObject().put("merchandiseId", item.getVariant_id()).put("quantity", item.getQuantity())
                    .put("attributes", properties).put("sellingPlanId", sellingPlanId(item)));
        }
        JSONArray orderAttributes = new JSONArray();
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                orderAttributes.put(new JSONObject().put("key", entry.getKey()).put("value", entry.getValue()));
            }
        }
        JSONObject input = new JSONObject().put("lines", lines).put("attributes", orderAttributes);
        if (!TextUtils.isEmpty(note)) {
            input.put("note", note);
        }
        SDKUtility sdkUtility = SDKUtility.getInstance(context);
        CustomerModel customer = SDKUtility.getCustomer();
        // Without a token, no customer is named and the cart is made without a signed-in buyer.
        if (!TextUtils.isEmpty(accessToken)) {
            input.put("buyerIdentity", new JSONObject().put("customerAccessToken", accessToken)
                    .put("email", customer == null ? null : customer.email));
        }
        // the buyer's country of the chosen currency: the shop prices the cart in that currency
        String country = Utility.getInstance(context).getSelectedCountry();
        if (country != null) {
            // The country is merged into any buyer identity already built, so a signed-in cart
            // keeps its token and also gets the country.
            input.put("buyerIdentity", (input.has("buyerIdentity") ? input.getJSONObject("buyerIdentity") : new JSONObject())
                    .put("countryCode", country));
        }
        CartApi cart = cart(SDKUtility.graphClient().query(CREATE, new JSONObject().put("input", input))
                .getJSONObject("cartCreate"));
        // Only a cart of the app's own lines becomes cart_id; a buy-now cart leaves the saved cart
        // id as it was.
        if (buyNow == null) {
            PreferenceHelper.getInstance().saveValue(context, context.getPackageName(), context.getString(R.string.cart_id), cart.id);
        }
        // Discount codes go on in a second mutation after the cart exists, and the result of that
        // mutation is the cart that gets stored.
        if (discountCodes != null && !discountCodes.isEmpty()) {
            cart = setDiscountCodes(context, cart.id, discountCodes);
        }
        sdkUtility.setCart(cart);
        return cart;
    }

    /** A shop cart by id, or null when the shop does not know it. */
    static CartApi read(String cartId) throws Exception {
        JSONObject json = SDKUtility.graphClient().query(CART, new JSONObject().put("id", cartId)).optJSONObject("cart");
        return json == null ? null : parse(json);
    }

    /** The saved shop cart read again, or a new one of the app's cart when there is none. */
    static CartApi current(Context context) throws Exception {
        SDKUtility sdkUtility = SDKUtility.getInstance(context);
        String id = savedCartId(context);
        // An empty saved id skips the query, and an id the shop does not know gives a null cart;
        // both cases make a new cart.
        JSONObject json = TextUtils.isEmpty(id) ? null
                : SDKUtility.graphClient().query(CART, new JSONObject().put("id", id)).optJSONObject("cart");
        if (json == null) {
            CustomerModel customer = SDKUtility.getCustomer();
            // The new cart is bought as the stored customer when one is signed in, and it becomes
            // the saved cart_id.
            return create(context, null, customer == null ? null : customer.accessToken, null);
        }
        CartApi cart = parse(json);
        sdkUtility.setCart(cart);
        return cart;
    }

    static CartApi setDiscountCodes(Context context, String cartId, List<String> codes) throws Exception {
        CartApi cart = cart(SDKUtility.graphClient().query(DISCOUNT_CODES,
                new JSONObject().put("cartId", cartId).put("codes", new JSONArray(codes))).getJSONObject("cartDiscountCodesUpdate"));
        SDKUtility.getInstance(context).setCart(cart);
        // The cart is stored first; the checkout is then reread only when this cart is the
        // checkout's.
        return refreshCheckout(context, cart);
    }

    static CartApi addGiftCard(Context context, String cartId, String code) throws Exception {
        CartApi cart = addGiftCard(cartId, code);
        SDKUtility.getInstance(context).setCart(cart);
        return refreshCheckout(context, cart);
    }

    /**
     * The cart becomes the checkout (SDKUtility.getCheckoutNew): its id, web checkout, money, the
     * applied discount and gift cards.
     */
    static CartApi checkout(Context context, CartApi cart) throws Exception {
        SDKUtility.getInstance(context).setCheckoutNew(toCheckout(cart));
        return cart;
    }

    /**
     * Only the first applicable code is listed, and it carries the cart's whole discount. For
     * example, code A (applicable) and code B (not applicable) with allocations 5.00 and 2.50 give
     * one allocation titled A of 7.50. paymentDue is set to the total.
     */
    private static CheckoutApi toCheckout(CartApi cart) throws Exception {
        JSONArray allocations = new JSONArray();
        List<String> codes = applicableCodes(cart);
        if (!codes.isEmpty()) {
            allocations.put(new JSONObject().put("title", codes.get(0)).put("amount", cart.discountAmount)
                    .put("discountType", "discount_code"));
        }
        // Gift cards and the whole checkout go through Gson, so these JSON names must match the
        // fields of GiftCardInfo and CheckoutApi.
        JSONArray giftCards = new JSONArray(new Gson().toJson(cart.appliedGiftCards));
        JSONObject checkout = new JSONObject().put("id", cart.id).put("webUrl", cart.webUrl).put("isPersisted", true)
                .put("currency", cart.currencyCode).put("subtotalPrice", cart.subtotalAmount)
                .put("totalPrice", cart.totalAmount).put("paymentDue", cart.totalAmount).put("totalTax", cart.totalTaxAmount)
                .put("discountAllocations", allocations).put("appliedGiftCards", giftCards);
        return new Gson().fromJson(checkout.toString(), CheckoutApi.class);
    }

    /** A changed cart that is the checkout changes the checkout too, read afresh with its address and rate. */
    private static CartApi refreshCheckout(Context context, CartApi cart) throws Exception {
        CheckoutApi checkout = SDKUtility.getInstance(context).getCheckoutNew();
        // No checkout, or a checkout of another cart, leaves the stored checkout as it is.
        if (checkout != null && cart.id.equals(checkout.getId())) {
            SDKUtility.getInstance(context).setCheckoutNew(readCheckout(cart.id));
        }
        return cart;
    }

    /** Adds a gift card to a shop cart; fails with the shop's message. */
    public static CartApi addGiftCard(String cartId, String code) throws Exception {
        return cart(SDKUtility.graphClient().query(GIFT_CARDS,
                new JSONObject().put("cartId", cartId).put("codes", new JSONArray().put(code))).getJSONObject("cartGiftCardCodesUpdate"));
    }

    static CartApi removeGiftCard(Context context, String cartId, String appliedGiftCardId) throws Exception {
        CartApi cart = cart(SDKUtility.graphClient().query(GIFT_CARDS_REMOVE, new JSONObject().put("cartId", cartId)
                .put("ids", new JSONArray().put(appliedGiftCardId))).getJSONObject("cartGiftCardCodesRemove"));
        SDKUtility.getInstance(context).setCart(cart);
        return refreshCheckout(context, cart);
    }

    /** The shop cart of the checkout (SDKUtility.getCheckoutNew()); fails when there is none. */
    static CartApi checkoutCart(Context context) throws Exception {
        CheckoutApi checkout = SDKUtility.getInstance(context).getCheckoutNew();
        // No checkout, a checkout without an id, and an id the shop no longer knows all end in the
        // same failure.
        CartApi cart = checkout == null || TextUtils.isEmpty(checkout.getId()) ? null : read(checkout.getId());
        if (cart == null) {
            throw new IllegalStateException("There is no checkout");
        }
        return cart;
    }

    /** The discount codes of a cart that the shop applies. */
    static List<String> applicableCodes(CartApi cart) {
        List<String> codes = new ArrayList<>();
        // Codes marked not applicable are left out, so an empty list means no code takes effect;
        // CartDiscountTask reads that as a refused code.
        for (CartApi.DiscountCode code : cart.discountCodes) {
            if (code.applicable) {
                codes.add(code.code);
            }
        }
        return codes;
    }

    /** DiscountManager takes the cart's first discount code (cleared when it has none). */
    static void syncDiscount(CartApi cart) {
        if (cart.discountCodes.isEmpty()) {
            DiscountManager.clear();
        } else {
            // Only the first code is taken, whether applicable or not. A code that does not apply
            // is recorded with amount 0, and one that does gets the cart's summed discount.
            CartApi.DiscountCode code = cart.discountCodes.get(0);
            DiscountManager.update(code.code, code.applicable, code.applicable ? cart.discountAmount : "0");
        }
    }

    /**
     * A payload without a cart is a refusal. The message is the first user error's, or a fixed
     * text when the shop sent none.
     */
    private static CartApi cart(JSONObject payload) throws Exception {
        JSONObject cart = payload.optJSONObject("cart");
        if (cart == null) {
            JSONArray errors = payload.optJSONArray("userErrors");
            throw new IOException(errors != null && errors.length() > 0
                    ? errors.getJSONObject(0).optString("message") : "The shop refused the cart");
        }
        return parse(cart);
    }

    private static CartApi parse(JSONObject json) throws Exception {
        CartApi cart = new CartApi();
        cart.id = json.getString("id");
        cart.webUrl = json.getString("checkoutUrl");
        JSONObject cost = json.getJSONObject("cost");
        cart.subtotalAmount = cost.getJSONObject("subtotalAmount").getString("amount");
        cart.totalAmount = cost.getJSONObject("totalAmount").getString("amount");
        cart.currencyCode = cost.getJSONObject("totalAmount").getString("currencyCode");
        JSONObject tax = cost.optJSONObject("totalTaxAmount");
        // A cart without a tax amount gets "0", so this field is never null.
        cart.totalTaxAmount = tax == null ? "0" : tax.getString("amount");
        JSONArray codes = json.getJSONArray("discountCodes");
        for (int i = 0; i < codes.length(); i++) {
            cart.discountCodes.add(new CartApi.DiscountCode(codes.getJSONObject(i).getString("code"),
                    codes.getJSONObject(i).getBoolean("applicable")));
        }
        // The allocations are summed in BigDecimal so the amounts add exactly: "5.00" and "2.50"
        // give "7.50", and no allocations give "0".
        java.math.BigDecimal discount = java.math.BigDecimal.ZERO;
        JSONArray allocations = json.getJSONArray("discountAllocations");
        for (int i = 0; i < allocations.length(); i++) {
            discount = discount.add(new java.math.BigDecimal(
                    allocations.getJSONObject(i).getJSONObject("discountedAmount").getString("amount")));
        }
        cart.discountAmount = discount.toPlainString();
        JSONArray cards = json.getJSONArray("appliedGiftCards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            JSONObject info = new JSONObject().put("id", card.getString("id"))
                    .put("lastCharacters", card.getString("lastCharacters"))
                    .put("amountUsed", card.getJSONObject("amountUsed").getString("amount"))
                    .put("balance", card.getJSONObject("balance").getString("amount"));
            cart.appliedGiftCards.add(new Gson().fromJson(info.toString(), CheckoutModel.GiftCardInfo.class));
        }
        // A cart JSON without lines parses with no line items.
        JSONObject lines = json.optJSONObject("lines");
        if (lines != null) {
            JSONArray nodes = lines.getJSONArray("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                cart.lineItems.add(CheckoutApi.lineItem(nodes.getJSONObject(i)));
            }
        }
        return cart;
    }

    /**
     * These are the delivery fields that every delivery read and mutation hands to
     * CheckoutApi.applyDelivery. Delivery groups are limited to the first 5.
     */
    private static final String DELIVERY_FIELDS = "id deliveryAddress { firstName lastName company address1 address2 city"
            + " province country zip phone } deliveryGroups(first: 5) { nodes { id deliveryOptions { handle title"
            + " estimatedCost { amount } } selectedDeliveryOption { handle title estimatedCost { amount } } } }"
            + " cost { subtotalAmount { amount } totalAmount { amount } totalTaxAmount { amount } } order { id name } attributes { key value }"
            + " lines(first: 250) { nodes { quantity attributes { key value } cost { amountPerQuantity { amount } } merchandise { id title price { amount }"
            + " image { url } product { id title } } } }";
    private static final String DELIVERY = "query CartDelivery($id: ID!) { cart(id: $id) { " + DELIVERY_FIELDS + " } }";
    private static final String BUYER_IDENTITY = "mutation CartBuyerIdentityUpdate($cartId: ID!,"
            + " $buyerIdentity: CartBuyerIdentityUpdateInput!) { cartBuyerIdentityUpdate(cartId: $cartId,"
            + " buyerIdentity: $buyerIdentity) { cart { " + DELIVERY_FIELDS + " } userErrors { message } } }";
    private static final String SELECT_DELIVERY = "mutation CartSelectedDeliveryOptionsUpdate($cartId: ID!,"
            + " $options: [CartSelectedDeliveryOptionInput!]!) { cartSelectedDeliveryOptionsUpdate(cartId: $cartId,"
            + " selectedDeliveryOptions: $options) { cart { " + DELIVERY_FIELDS + " } userErrors { message } } }";

    /**
     * The checkout's delivery address (an AddressModel) and email go on its cart; the checkout then
     * carries the address and the rates offered for it.
     */
    static CheckoutApi setDeliveryAddress(Context context, privaza.android.baselib.model.AddressModel address, String email)
            throws Exception {
        CartApi cart = checkoutCart(context);
        JSONObject identity = new JSONObject();
        // Email and address are each optional; an empty email is not sent, and a null address
        // sends no delivery preference.
        if (!TextUtils.isEmpty(email)) {
            identity.put("email", email);
        }
        if (address != null) {
            JSONObject delivery = new JSONObject().put("firstName", address.getFirst_name())
                    .put("lastName", address.getLast_name()).put("company", address.getCompany())
                    .put("address1", address.getAddress1()).put("address2", address.getAddress2())
                    .put("city", address.getCity()).put("province", address.getState()).put("country", address.getCountry())
                    .put("zip", address.getPincode()).put("phone", address.getMobile());
            // The address goes as the single delivery address preference of the buyer identity.
            identity.put("deliveryAddressPreferences", new JSONArray().put(new JSONObject().put("deliveryAddress", delivery)));
        }
        return delivery(context, SDKUtility.graphClient().query(BUYER_IDENTITY, new JSONObject().put("cartId", cart.id)
                .put("buyerIdentity", identity)).getJSONObject("cartBuyerIdentityUpdate"));
    }

    /** The checkout read again with the delivery options of its address. */
    static CheckoutApi readDelivery(Context context) throws Exception {
        CartApi cart = checkoutCart(context);
        JSONObject json = SDKUtility.graphClient().query(DELIVERY, new JSONObject().put("id", cart.id)).getJSONObject("cart");
        // The query answer is wrapped under "cart" so it passes through the same check as a
        // mutation payload.
        return delivery(context, new JSONObject().put("cart", json));
    }

    /** Chooses a shipping rate (by handle) of the checkout; the checkout's shipping line and money follow. */
    static CheckoutApi selectDeliveryOption(Context context, String handle) throws Exception {
        // The checkout is read first to learn the delivery group of its current address; a null
        // group fails before any mutation is sent.
        CheckoutApi checkout = readDelivery(context);
        String group = checkout.deliveryGroupId();
        if (group == null) {
            throw new IllegalStateException("The checkout has no delivery address");
        }
        return delivery(context, SDKUtility.graphClient().query(SELECT_DELIVERY, new JSONObject().put("cartId", checkout.getId())
                .put("options", new JSONArray().put(new JSONObject().put("deliveryGroupId", group)
                        .put("deliveryOptionHandle", handle)))).getJSONObject("cartSelectedDeliveryOptionsUpdate"));
    }

    /** A payload's cart (refused: its first userError) brought onto the checkout: address, rates, chosen rate, money. */
    private static CheckoutApi delivery(Context context, JSONObject payload) throws Exception {
        JSONObject cart = payload.optJSONObject("cart");
        if (cart == null) {
            JSONArray errors = payload.optJSONArray("userErrors");
            throw new IOException(errors != null && errors.length() > 0
                    ? errors.getJSONObject(0).optString("message") : "The shop refused the cart");
        }
        // The answer is applied onto the stored checkout object itself, which is also what is
        // returned.
        CheckoutApi checkout = SDKUtility.getInstance(context).getCheckoutNew();
        checkout.applyDelivery(cart);
        return checkout;
    }

    /** The checkout of a shop cart, read afresh: money, discounts, gift cards, address, rates, the order it became. */
    public static CheckoutApi readCheckout(String cartId) throws Exception {
        CartApi cart = read(cartId);
        if (cart == null) {
            throw new IllegalStateException("There is no checkout " + cartId);
        }
        // This makes two reads. The cart query supplies money, codes and gift cards to toCheckout,
        // and the delivery query adds its fields onto that new checkout; the stored checkout is
        // not changed here.
        CheckoutApi checkout = toCheckout(cart);
        checkout.applyDelivery(SDKUtility.graphClient().query(DELIVERY, new JSONObject().put("id", cartId)).getJSONObject("cart"));
        return checkout;
    }

    /**
     * The shop id of a cart line's selling plan (the product page keeps its number only), or null
     * for a one-time purchase.
     */
    public static String sellingPlanId(ShoppingCartItem item) {
        return TextUtils.isEmpty(item.getSelling_plan_id()) ? null : "gid://shopify/SellingPlan/" + item.getSelling_plan_id();
    }
}
