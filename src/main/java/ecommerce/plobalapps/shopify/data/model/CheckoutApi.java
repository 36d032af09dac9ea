package ecommerce.plobalapps.shopify.data.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A checkout of the shop: its line items and money, the address and shipping rate chosen, discounts,
 * gift cards and the order it became.
 */
public class CheckoutApi {
    private String id;
    private String webUrl;
    private String note;
    private boolean isPersisted;
    private boolean requiresShipping;
    private String currency;
    private List<CartLineItem> lineItems = new ArrayList<>();
    private HashMap<String, String> attributes;
    private CheckoutAddress shippingAddress;
    private SelectedOption selectedOption;
    private SelectedOption shippingLine;
    private ShippingRates availableShippingRates = new ShippingRates();
    private BigDecimal subtotalPrice = BigDecimal.ZERO;
    private BigDecimal totalPrice = BigDecimal.ZERO;
    private BigDecimal totalTax = BigDecimal.ZERO;
    private BigDecimal paymentDue = BigDecimal.ZERO;
    private boolean taxesIncluded;
    private List<Object> appliedGiftCards = new ArrayList<>();
    private List<DiscountAllocation> discountAllocations;
    private List<DiscountAllocation> discountAllocationShipping;
    private Order order;

    public String getId() {
        return id;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getNote() {
        return note;
    }

    public boolean isPersisted() {
        return isPersisted;
    }

    public boolean getRequiresShipping() {
        return requiresShipping;
    }

    public String getCurrency() {
        return currency;
    }

    public List<CartLineItem> getLineItems() {
        return lineItems;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    /** The checkout's address: its shipping address. */
    public CheckoutAddress getAddress() {
        return shippingAddress;
    }

    public CheckoutAddress getShippingAddress() {
        return shippingAddress;
    }

    public SelectedOption getSelectedOption() {
        return selectedOption;
    }

    public SelectedOption getShippingLine() {
        return shippingLine;
    }

    public ShippingRates getAvailableShippingRates() {
        return availableShippingRates;
    }

    public BigDecimal getSubtotalPrice() {
        return subtotalPrice;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public BigDecimal getPaymentDue() {
        return paymentDue;
    }

    public boolean getTaxesIncluded() {
        return taxesIncluded;
    }

    public List<Object> getAppliedGiftCards() {
        return appliedGiftCards;
    }

    public List<DiscountAllocation> getDiscountAllocations() {
        return discountAllocations;
    }

    public List<DiscountAllocation> getDiscountAllocationShipping() {
        return discountAllocationShipping;
    }

    public Order getOrder() {
        return order;
    }

    /** A shipping rate of the checkout, or the one chosen (its shipping line). */
    public static class SelectedOption implements Serializable {
        private String handle;
        private String title;
        private String value;
        private BigDecimal price;

        public String getHandle() {
            return handle;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public BigDecimal getPrice() {
            return price;
        }
    }

    /** The shipping rates offered for the checkout's address, once they are ready. */
    public static class ShippingRates implements Serializable {
        private boolean ready;
        private List<SelectedOption> shippingRates = new ArrayList<>();

        public boolean getReady() {
            return ready;
        }

        public List<SelectedOption> getShippingRates() {
            return shippingRates;
        }
    }

    /**
     * An address of the checkout (shipping or billing) as the shop returns it; made from the app's
     * address form (see AddressModel) with the constructor, whose names mobile, pincode and state
     * are the shop's phone, zip and province.
     */
    public static class CheckoutAddress implements Serializable {
        private String id;
        private String firstName;
        private String lastName;
        private String company;
        private String address1;
        private String address2;
        private String city;
        private String province;
        private String country;
        private String zip;
        private String phone;

        public CheckoutAddress(String id, String address1, String address2, String mobile, String company,
                String first_name, String last_name, String pincode, String country, String city, String state) {
            this.id = id;
            this.address1 = address1;
            this.address2 = address2;
            this.phone = mobile;
            this.company = company;
            this.firstName = first_name;
            this.lastName = last_name;
            this.zip = pincode;
            this.country = country;
            this.city = city;
            this.province = state;
        }

        public String getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getCompany() {
            return company;
        }

        public String getAddress1() {
            return address1;
        }

        public String getAddress2() {
            return address2;
        }

        public String getCity() {
            return city;
        }

        public String getProvince() {
            return province;
        }

        public String getCountry() {
            return country;
        }

        public String getZip() {
            return zip;
        }

        public String getPhone() {
            return phone;
        }

        /** The phone, as AddressModel names it. */
        public String getMobile() {
            return phone;
        }

        /** The zip, as AddressModel names it. */
        public String getPincode() {
            return zip;
        }

        /** The province, as AddressModel names it. */
        public String getState() {
            return province;
        }
    }

    /**
     * A discount on a line or on shipping: its amount and type, and the allocations it is made of
     * (each with the title of its discount).
     */
    public static class DiscountAllocation implements Serializable {
        private String title;
        private String amount;
        private String discountType;
        private List<DiscountAllocation> discountAllocations;

        public String getTitle() {
            return title;
        }

        public String getAmount() {
            return amount;
        }

        public String getDiscountType() {
            return discountType;
        }

        public List<DiscountAllocation> getDiscountAllocations() {
            return discountAllocations;
        }
    }

    /** The order a completed checkout became. */
    public static class Order implements Serializable {
        private Object orderId;
        private String name;

        public Object getOrderId() {
            return orderId;
        }

        public String getName() {
            return name;
        }
    }

    /** Tells the caller whether a gift card was applied to the checkout. */
    public interface GiftCouponCallback {
        void onSuccess();

        void onError(String error);
    }

    /**
     * Applies a gift card to this checkout (a shop cart): the card joins appliedGiftCards and the
     * payment due drops by what it pays. The callback answers on the main thread.
     */
    public void applyGiftCoupon(String code, GiftCouponCallback callback) {
        io.reactivex.Observable.fromCallable(() -> ecommerce.plobalapps.shopify.tasks.CartRequests.addGiftCard(id, code))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(cart -> {
                    appliedGiftCards = new ArrayList<>(cart.appliedGiftCards);
                    paymentDue = new BigDecimal(cart.totalAmount);
                    callback.onSuccess();
                }, error -> callback.onError(error.getMessage()));
    }

    private String deliveryGroupId;

    /** The cart's delivery group the rates belong to (null without a delivery address). */
    public String deliveryGroupId() {
        return deliveryGroupId;
    }

    /**
     * Takes a shop cart's delivery side (deliveryAddress, deliveryGroups, cost, attributes): the
     * shipping address, the rates offered (value = the rate's price), the rate chosen, the money
     * and the order attributes.
     */
    public void applyDelivery(org.json.JSONObject cart) throws org.json.JSONException {
        org.json.JSONObject address = cart.optJSONObject("deliveryAddress");
        requiresShipping = true;
        if (address != null) {
            shippingAddress = new com.google.gson.Gson().fromJson(address.toString(), CheckoutAddress.class);
        }
        availableShippingRates = new ShippingRates();
        availableShippingRates.ready = true;
        shippingLine = null;
        selectedOption = null;
        deliveryGroupId = null;
        org.json.JSONArray groups = cart.getJSONObject("deliveryGroups").getJSONArray("nodes");
        for (int i = 0; i < groups.length(); i++) {
            org.json.JSONObject group = groups.getJSONObject(i);
            deliveryGroupId = group.getString("id");
            org.json.JSONArray options = group.getJSONArray("deliveryOptions");
            for (int j = 0; j < options.length(); j++) {
                availableShippingRates.shippingRates.add(option(options.getJSONObject(j)));
            }
            if (!group.isNull("selectedDeliveryOption")) {
                shippingLine = option(group.getJSONObject("selectedDeliveryOption"));
                selectedOption = shippingLine;
            }
        }
        org.json.JSONObject cost = cart.getJSONObject("cost");
        subtotalPrice = new BigDecimal(cost.getJSONObject("subtotalAmount").getString("amount"));
        totalTax = new BigDecimal(cost.getJSONObject("totalTaxAmount").getString("amount"));
        paymentDue = new BigDecimal(cost.getJSONObject("totalAmount").getString("amount"));
        totalPrice = paymentDue;
        org.json.JSONObject lines = cart.optJSONObject("lines");
        if (lines != null) {
            lineItems = new ArrayList<>();
            org.json.JSONArray nodes = lines.getJSONArray("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                lineItems.add(lineItem(nodes.getJSONObject(i)));
            }
        }
        org.json.JSONArray orderAttributes = cart.optJSONArray("attributes");
        if (orderAttributes != null) {
            attributes = new HashMap<>();
            for (int i = 0; i < orderAttributes.length(); i++) {
                attributes.put(orderAttributes.getJSONObject(i).getString("key"), orderAttributes.getJSONObject(i).optString("value"));
            }
        }
        org.json.JSONObject placed = cart.optJSONObject("order");
        if (placed != null) {
            setOrder(placed.getString("id"), placed.getString("name"));
        }
    }

    /** A cart line as a checkout line item: its id is the variant's, as in the app's cart. */
    public static CartLineItem lineItem(org.json.JSONObject line) throws org.json.JSONException {
        org.json.JSONObject variant = line.getJSONObject("merchandise");
        CartLineItem item = new CartLineItem();
        item.setId(variant.getString("id"));
        item.setVariantId(variant.getString("id"));
        item.setProductId(variant.getJSONObject("product").getString("id"));
        item.setTitle(variant.getJSONObject("product").getString("title"));
        item.setVariantTitle(variant.getString("title"));
        item.setQuantity(line.getInt("quantity"));
        // the line's unit price in the cart's currency (the chosen currency's country), plan price included
        item.setPrice(new BigDecimal(line.getJSONObject("cost").getJSONObject("amountPerQuantity").getString("amount")));
        java.util.Map<String, String> attributes = new java.util.LinkedHashMap<>();
        org.json.JSONArray properties = line.getJSONArray("attributes");
        for (int j = 0; j < properties.length(); j++) {
            attributes.put(properties.getJSONObject(j).getString("key"), properties.getJSONObject(j).optString("value"));
        }
        item.setAttributes(attributes);
        if (!variant.isNull("image")) {
            item.getImage().setSrc(variant.getJSONObject("image").getString("url"));
        }
        return item;
    }

    private static SelectedOption option(org.json.JSONObject json) throws org.json.JSONException {
        SelectedOption option = new SelectedOption();
        option.handle = json.getString("handle");
        option.title = json.optString("title");
        option.price = new BigDecimal(json.getJSONObject("estimatedCost").getString("amount"));
        option.value = option.price.toPlainString();
        return option;
    }

    /** The checkout became the given order. */
    public void setOrder(String orderId, String name) {
        order = new Order();
        order.orderId = orderId;
        order.name = name;
    }
}
