package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.core.utils.ConnectivityChecker;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import privaza.android.baselib.model.UserBasicInfo;

/**
 * The shop session: the Storefront client and the signed-in customer (kept in the app's
 * preferences so that it outlives the process).
 */
public class SDKUtility {

    private static final String PREFS = "shopify_sdk";
    private static final String KEY_CUSTOMER = "customer";

    private static SDKUtility instance;
    private static GraphClient graphClient;
    private static CustomerModel customer;

    private final SharedPreferences preferences;

    private SDKUtility(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        details = context.getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE);
        graphClient = new GraphClient(context);
        ConnectivityChecker.setContext(context);
        appContext = context;
        String saved = preferences.getString(KEY_CUSTOMER, null);
        setCustomer(saved == null ? null : new Gson().fromJson(saved, CustomerModel.class));
    }

    public static synchronized SDKUtility getInstance(Context context) {
        if (instance == null) {
            instance = new SDKUtility(context.getApplicationContext());
        }
        return instance;
    }

    /** The Storefront client; getInstance(Context) must have run once. */
    public static GraphClient graphClient() {
        return graphClient;
    }

    /** The signed-in customer, or null. */
    public static CustomerModel getCustomer() {
        return customer;
    }

    /** The signed-in customer holds the Storefront customer access token (accessToken, expiresAt). */
    public static CustomerModel getCustomerAccessToken() {
        return customer;
    }

    /** Signs a customer in (or out with null); the app's user details follow. */
    public static void setCustomer(CustomerModel newCustomer) {
        customer = newCustomer;
        if (newCustomer == null) {
            UserBasicInfo.clear();
        } else {
            UserBasicInfo.set(newCustomer.displayName, newCustomer.id);
        }
        if (instance != null) {
            instance.preferences.edit()
                    .putString(KEY_CUSTOMER, newCustomer == null ? null : new Gson().toJson(newCustomer))
                    .apply();
            instance.saveDetails(newCustomer);
        }
    }

    private SharedPreferences details;

    /**
     * Keeps the customer's details (not the password nor the access token) where the profile and
     * the backend calls read them: preferences "user_new_basic_details", key "CUSTOMERNEWOBJECT".
     */
    private void saveDetails(CustomerModel customer) {
        if (customer == null) {
            details.edit().remove("CUSTOMERNEWOBJECT").apply();
            return;
        }
        Gson gson = new Gson();
        CustomerModel copy = gson.fromJson(gson.toJson(customer), CustomerModel.class);
        copy.password = null;
        copy.accessToken = null;
        copy.expiresAt = null;
        details.edit().putString("CUSTOMERNEWOBJECT", gson.toJson(copy)).apply();
    }

    /**
     * Forgets what the shop layer learnt in this session (e.g. for another language): the next
     * getInstance starts afresh; the signed-in customer stays.
     */
    public void clearSDK() {
        ecommerce.plobalapps.shopify.api.store.SessionStore.getInstance().clear();
        synchronized (SDKUtility.class) {
            instance = null;
        }
    }

    private ecommerce.plobalapps.shopify.data.discount.LocalDiscount localDiscount;
    private ecommerce.plobalapps.shopify.data.model.CartApi cart;

    /** The discount code the shopper entered, kept until the checkout has it (or null). */
    public ecommerce.plobalapps.shopify.data.discount.LocalDiscount getLocalDiscount() {
        return localDiscount;
    }

    public void setLocalDiscount(ecommerce.plobalapps.shopify.data.discount.LocalDiscount localDiscount) {
        this.localDiscount = localDiscount;
    }

    /** The shop cart as last read from the shop, or null before the first one is made. */
    public ecommerce.plobalapps.shopify.data.model.CartApi getCart() {
        return cart;
    }

    public void setCart(ecommerce.plobalapps.shopify.data.model.CartApi cart) {
        this.cart = cart;
    }

    private ecommerce.plobalapps.shopify.data.model.CheckoutApi checkoutNew;

    /** The checkout made from the cart (see CheckoutCreateTask), or null. */
    public ecommerce.plobalapps.shopify.data.model.CheckoutApi getCheckoutNew() {
        return checkoutNew;
    }

    public void setCheckoutNew(ecommerce.plobalapps.shopify.data.model.CheckoutApi checkoutNew) {
        this.checkoutNew = checkoutNew;
    }

    /** Drops the checkout, so the next one is made afresh from the cart. */
    public void clearCheckOut() {
        checkoutNew = null;
    }

    private String orderId;
    private String orderName;
    private String cardEnd;
    private String shippingRate;

    /** The id of the order the last checkout placed, or null. */
    public String getOrderId() {
        return orderId;
    }

    /** The name (e.g. #1001) of the order the last checkout placed, or null. */
    public String getOrderName() {
        return orderName;
    }

    /** The last digits of the card the last order was paid with, or null. */
    public String getCardEnd() {
        return cardEnd;
    }

    /** The shipping charged on the last order (amount), or null. */
    public String getShippingRate() {
        return shippingRate;
    }

    /** Keeps what the confirmation shows of an order just placed. */
    public void setPlacedOrder(String orderId, String orderName, String cardEnd, String shippingRate) {
        this.orderId = orderId;
        this.orderName = orderName;
        this.cardEnd = cardEnd;
        this.shippingRate = shippingRate;
    }

    private Context appContext;

    /**
     * The checkout's summary rows (cart_order_details, OrderDetailsItemModel): subtotal, discount
     * (its LocalDiscount as JSON), shipping rate, tax (when not included), each gift card (its
     * GiftCardInfo as JSON); total_price is what the checkout asks to pay.
     */
    public android.os.Bundle getOrderDetailsFromCheckOut() {
        ecommerce.plobalapps.shopify.data.model.CheckoutApi checkout = getCheckoutNew();
        java.util.ArrayList<privaza.android.baselib.model.OrderDetailsItemModel> rows = new java.util.ArrayList<>();
        Gson gson = new Gson();
        rows.add(summaryRow(null, appContext.getString(quadetra.android.app.R.string.sub_total_text),
                checkout.getSubtotalPrice(), true));
        java.util.List<ecommerce.plobalapps.shopify.data.model.CheckoutApi.DiscountAllocation> discounts =
                checkout.getDiscountAllocations();
        if (discounts != null && !discounts.isEmpty()) {
            String amount = discounts.get(0).getAmount();
            rows.add(summaryRow(appContext.getString(quadetra.android.app.R.string.tag_discount_coupon),
                    gson.toJson(new ecommerce.plobalapps.shopify.data.discount.LocalDiscount(amount, true,
                            discounts.get(0).getTitle())), new java.math.BigDecimal(amount), false));
        }
        if (checkout.getShippingLine() != null) {
            rows.add(summaryRow(appContext.getString(quadetra.android.app.R.string.tag_shipping_rate),
                    checkout.getShippingLine().getTitle(), checkout.getShippingLine().getPrice(), true));
        }
        if (!checkout.getTaxesIncluded() && checkout.getTotalTax().signum() > 0) {
            rows.add(summaryRow(null, appContext.getString(quadetra.android.app.R.string.tax_title), checkout.getTotalTax(), true));
        }
        for (Object card : checkout.getAppliedGiftCards()) {
            String json = gson.toJson(card);
            ecommerce.plobalapps.shopify.storefront.model.CheckoutModel.GiftCardInfo info = gson.fromJson(json,
                    ecommerce.plobalapps.shopify.storefront.model.CheckoutModel.GiftCardInfo.class);
            rows.add(summaryRow(appContext.getString(quadetra.android.app.R.string.tag_gift_card), json,
                    new java.math.BigDecimal(info.getAmountUsed()), false));
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putParcelableArrayList(appContext.getString(quadetra.android.app.R.string.cart_order_details), rows);
        bundle.putString(appContext.getString(quadetra.android.app.R.string.total_price), checkout.getPaymentDue().toPlainString());
        return bundle;
    }

    private static privaza.android.baselib.model.OrderDetailsItemModel summaryRow(String id, String name,
                                                                                 java.math.BigDecimal amount, boolean add) {
        privaza.android.baselib.model.OrderDetailsItemModel row = new privaza.android.baselib.model.OrderDetailsItemModel();
        row.setId(id);
        row.setName(name);
        row.setAmount(amount.floatValue());
        row.setAdd(add);
        return row;
    }

    /**
     * The app's cart as checkout lines (id = variant id, quantity), read from LocalStore on each
     * access; getInstance(Context) must have run once.
     */
    public static final java.util.List<ecommerce.plobalapps.shopify.data.model.CartLineItem> CartLineItemList =
            new java.util.AbstractList<ecommerce.plobalapps.shopify.data.model.CartLineItem>() {
                private java.util.List<privaza.android.baselib.model.ShoppingCartItem> items() {
                    return ecommerce.plobalapps.shopify.services.LocalStore.getInstance(instance.appContext).getCartItems();
                }

                @Override
                public ecommerce.plobalapps.shopify.data.model.CartLineItem get(int index) {
                    privaza.android.baselib.model.ShoppingCartItem item = items().get(index);
                    ecommerce.plobalapps.shopify.data.model.CartLineItem line = new ecommerce.plobalapps.shopify.data.model.CartLineItem();
                    line.setId(item.getVariant_id());
                    line.setVariantId(item.getVariant_id());
                    line.setQuantity(item.getQuantity());
                    return line;
                }

                @Override
                public int size() {
                    return items().size();
                }
            };

    private ecommerce.plobalapps.shopify.data.model.CheckoutApi checkoutOld;
    private ecommerce.plobalapps.shopify.buy.model.DiscountInfo discounfFromWeb;
    private String subtotalprice = "0";
    private String totalTax = "0";
    private boolean taxIncluded;
    private String shippingMethod = "";
    private String guestEmail = "";
    private ecommerce.plobalapps.shopify.data.model.CheckoutApi.CheckoutAddress shippingAddress;
    private ecommerce.plobalapps.shopify.data.model.CheckoutApi.CheckoutAddress billingAddress;

    /** The checkout the last order was placed from (kept when the checkout is dropped), or null. */
    public ecommerce.plobalapps.shopify.data.model.CheckoutApi getCheckoutOld() {
        return checkoutOld;
    }

    /** The discount a web checkout reported, or null. */
    public ecommerce.plobalapps.shopify.buy.model.DiscountInfo getDiscounfFromWeb() {
        return discounfFromWeb;
    }

    public void setDiscounfFromWeb(ecommerce.plobalapps.shopify.buy.model.DiscountInfo discounfFromWeb) {
        this.discounfFromWeb = discounfFromWeb;
    }

    /** The subtotal of the last order ("0" when none). */
    public String getSubtotalprice() {
        return subtotalprice;
    }

    public void setSubtotalprice(String subtotalprice) {
        this.subtotalprice = subtotalprice;
    }

    public String getTotalTax() {
        return totalTax;
    }

    public boolean getTaxIncluded() {
        return taxIncluded;
    }

    /** The title of the shipping rate of the last order ("" when none). */
    public String getShippingMethod() {
        return shippingMethod;
    }

    /** The email of a guest who placed the last order ("" when none). */
    public String getGuestEmail() {
        return guestEmail;
    }

    public void setGuestEmail(String guestEmail) {
        this.guestEmail = guestEmail;
    }

    /** Where the last order is shipped, or null. */
    public ecommerce.plobalapps.shopify.data.model.CheckoutApi.CheckoutAddress getShippingAddress() {
        return shippingAddress;
    }

    /** The billing address of the last order, or null. */
    public ecommerce.plobalapps.shopify.data.model.CheckoutApi.CheckoutAddress getBillingAddress() {
        return billingAddress;
    }

    public void setShippingRate(String shippingRate) {
        this.shippingRate = shippingRate;
    }

    /** Keeps the money, shipping and addresses of the checkout an order was just placed from. */
    public void setPlacedCheckout(ecommerce.plobalapps.shopify.data.model.CheckoutApi checkout, ecommerce.plobalapps.shopify.data.model.CheckoutApi.CheckoutAddress billingAddress) {
        checkoutOld = checkout;
        subtotalprice = checkout.getSubtotalPrice().toPlainString();
        totalTax = checkout.getTotalTax().toPlainString();
        taxIncluded = checkout.getTaxesIncluded();
        shippingMethod = checkout.getShippingLine() == null ? "" : checkout.getShippingLine().getTitle();
        shippingAddress = checkout.getShippingAddress();
        this.billingAddress = billingAddress == null ? checkout.getShippingAddress() : billingAddress;
    }

    /** Forgets what the last order (web or native) left for the confirmation. */
    public void clearWebCheckoutdata() {
        discounfFromWeb = null;
        subtotalprice = "0";
        totalTax = "0";
        taxIncluded = false;
        shippingMethod = "";
        shippingAddress = null;
        billingAddress = null;
        orderId = null;
        orderName = null;
        cardEnd = null;
        shippingRate = null;
    }
}
