/*
 * Holds one cart line: the product and chosen variant, quantities and stock flags, the selling
 * plan, custom attributes and the cart line details. It passes between Android components as a
 * Parcelable: writeToParcel writes each field in a fixed order, nesting the whole ProductModel
 * through writeValue, and the protected Parcel constructor, reached through CREATOR, reads them
 * back in that order. The getters for the product, the attributes and the line details return the
 * live objects, so changes made through them alter this item.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One line of the shopping cart: the product and variant, quantity and stock, selling plan and custom
 * attributes, and the cart line it became.
 */
public class ShoppingCartItem implements Parcelable {
    /**
     * Parcelled as a full ProductModel with all its variants and lists, so each cart item carries
     * its product's whole tree when it is passed on.
     */
    private ProductModel product;
    private String variant_id;
    /**
     * Set separately from variant_id; changing one does not update the other.
     */
    private int variantIndex;
    private int quantity;
    /**
     * quantity and availQuantity are independent ints; nothing here limits quantity to
     * availQuantity, so any comparison is up to the caller.
     */
    private int availQuantity;
    private boolean availableForSale;
    private boolean isOutOfStock;
    private String selling_plan_id;
    private String selling_plan_name;
    private String subscriptionOnly = "0"; // "1" when the product is sold by subscription only
    private String subscriptionString;
    private String cartLineItemId;
    private String line_item_unique_id;
    private int has_discount_allocation;
    /**
     * Starts null. A LinkedHashMap keeps attributes in the order they were put, and that order
     * survives parcelling because the map goes through Java serialization.
     */
    private LinkedHashMap<String,String> customAttributes;
    /**
     * Also starts null; setCartLineDetailsModel replaces it whole.
     */
    private ArrayList<CartLineDetailsModel> cartLineDetailsModel;

    public ShoppingCartItem() {
    }

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getAvailQuantity() {
        return availQuantity;
    }

    public void setAvailQuantity(int availQuantity) {
        this.availQuantity = availQuantity;
    }

    public boolean isAvailableForSale() {
        return availableForSale;
    }

    public void setAvailableForSale(boolean availableForSale) {
        this.availableForSale = availableForSale;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public String getSelling_plan_id() {
        return selling_plan_id;
    }

    public void setSelling_plan_id(String selling_plan_id) {
        this.selling_plan_id = selling_plan_id;
    }

    public String getSelling_plan_name() {
        return selling_plan_name;
    }

    public void setSelling_plan_name(String selling_plan_name) {
        this.selling_plan_name = selling_plan_name;
    }

    public String getSubscriptionOnly() {
        return subscriptionOnly;
    }

    public void setSubscriptionOnly(String subscriptionOnly) {
        this.subscriptionOnly = subscriptionOnly;
    }

    public String getSubscriptionString() {
        return subscriptionString;
    }

    public void setSubscriptionString(String subscriptionString) {
        this.subscriptionString = subscriptionString;
    }

    public void setCartLineItemId(String cartLineItemId) {
        this.cartLineItemId = cartLineItemId;
    }

    public String getLine_item_unique_id() {
        return line_item_unique_id;
    }

    public void setHas_discount_allocation(int has_discount_allocation) {
        this.has_discount_allocation = has_discount_allocation;
    }

    public LinkedHashMap<String,String> getCustomAttributes() {
        return customAttributes;
    }

    public void setCustomAttributes(LinkedHashMap<String,String> customAttributes) {
        this.customAttributes = customAttributes;
    }

    public ArrayList<CartLineDetailsModel> getCartLineDetailsModel() {
        return cartLineDetailsModel;
    }

    /**
     * Reads in exactly the order writeToParcel writes: the product, the variant id, three ints,
     * two flag bytes, six strings, the discount int, the attribute map, then the line details. A
     * change to one method needs the same change in the other.
     */
    protected ShoppingCartItem(Parcel in) {
        // readValue finds ProductModel.CREATOR by the class name written with the product, using
        // this class's loader to see the app's classes.
        product = (ProductModel) in.readValue(ShoppingCartItem.class.getClassLoader());
        variant_id = in.readString();
        variantIndex = in.readInt();
        quantity = in.readInt();
        availQuantity = in.readInt();
        availableForSale = in.readByte() != 0;
        isOutOfStock = in.readByte() != 0;
        selling_plan_id = in.readString();
        selling_plan_name = in.readString();
        // Replaces the "0" default with the written value, so an item that held null here comes
        // back null, not "0".
        subscriptionOnly = in.readString();
        subscriptionString = in.readString();
        cartLineItemId = in.readString();
        line_item_unique_id = in.readString();
        has_discount_allocation = in.readInt();
        // readSerializable returns the deserialized LinkedHashMap, or null if null was written;
        // the cast is unchecked.
        customAttributes = (LinkedHashMap<String,String>) in.readSerializable();
        // readValue rebuilds the list as an ArrayList, and a null list stays null.
        cartLineDetailsModel = (ArrayList<CartLineDetailsModel>) in.readValue(ShoppingCartItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(product);
        dest.writeString(variant_id);
        dest.writeInt(variantIndex);
        dest.writeInt(quantity);
        dest.writeInt(availQuantity);
        dest.writeByte((byte) (availableForSale ? 1 : 0));
        dest.writeByte((byte) (isOutOfStock ? 1 : 0));
        dest.writeString(selling_plan_id);
        dest.writeString(selling_plan_name);
        dest.writeString(subscriptionOnly);
        dest.writeString(subscriptionString);
        dest.writeString(cartLineItemId);
        dest.writeString(line_item_unique_id);
        dest.writeInt(has_discount_allocation);
        // Written with writeSerializable rather than writeValue, so the reading side must use
        // readSerializable at the same position.
        dest.writeSerializable(customAttributes);
        dest.writeValue(cartLineDetailsModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShoppingCartItem> CREATOR = new Creator<ShoppingCartItem>() {
        @Override
        public ShoppingCartItem createFromParcel(Parcel in) {
            return new ShoppingCartItem(in);
        }

        @Override
        public ShoppingCartItem[] newArray(int size) {
            return new ShoppingCartItem[size];
        }
    };

    public void setCartLineDetailsModel(ArrayList<CartLineDetailsModel> cartLineDetailsModel) {
        this.cartLineDetailsModel = cartLineDetailsModel;
    }
}
