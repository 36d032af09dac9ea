/*
 * Holds one product variant: its id, title and barcode, prices and discount, stock quantity,
 * shipping needs, cart and default flags, and its own option, image and selling-plan lists. It is
 * Serializable, not Parcelable, so when a ProductModel is parcelled, each variant and everything
 * it holds goes through Java serialization.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import privaza.android.baselib.model.integrations.subscriptions.SellingPlanOptionModel;

/**
 * One variant of a product: its option values, prices, stock and shipping, images and selling plans.
 */
public class Variant implements Serializable {
    private String variants_Id;
    private String title;
    private String barcode;
    private int position;
    /**
     * The prices are floats, so 19.99 is held as about 19.9899998. price, original_price and
     * total_discount are set separately, and nothing here keeps them consistent with one another.
     */
    private float price;
    private float original_price;
    private float total_discount;
    private int quantity;
    private boolean quantityCheck;
    private boolean shippingRequires;
    private float shippingCharges;
    private boolean addedToCart;
    private boolean defaultSelected;
    /**
     * Starts empty; setOptionList replaces the list rather than copying into it, so the caller's
     * list becomes this variant's own.
     */
    private ArrayList<ProductOptions> optionList = new ArrayList<>();
    private ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>();
    /**
     * Unlike the two lists above, this starts null, so code that reads selling plans must handle
     * null. Every plan object put here must be serializable, or writing the parcel that holds this
     * variant fails.
     */
    private List<SellingPlanOptionModel> variantSubscriptionPlanModel;

    public String getVariants_Id() {
        return variants_Id;
    }

    public void setVariants_Id(String variants_Id) {
        this.variants_Id = variants_Id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getPosition() {
        return position;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(float original_price) {
        this.original_price = original_price;
    }

    public float getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(float total_discount) {
        this.total_discount = total_discount;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    public void setQuantityCheck(boolean quantityCheck) {
        this.quantityCheck = quantityCheck;
    }

    public boolean isShippingRequires() {
        return shippingRequires;
    }

    public float getShippingCharges() {
        return shippingCharges;
    }

    public boolean isAddedToCart() {
        return addedToCart;
    }

    public void setAddedToCart(boolean addedToCart) {
        this.addedToCart = addedToCart;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    /**
     * Returns the live list, so callers that add options change this variant directly.
     */
    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public ArrayList<ImageInfo> getImageInfoArrayList() {
        return imageInfoArrayList;
    }

    public void setImageInfoArrayList(ArrayList<ImageInfo> imageInfoArrayList) {
        this.imageInfoArrayList = imageInfoArrayList;
    }

    public List<SellingPlanOptionModel> getVariantSubscriptionPlanModel() {
        return variantSubscriptionPlanModel;
    }

    public void setVariantSubscriptionPlanModel(List<SellingPlanOptionModel> variantSubscriptionPlanModel) {
        this.variantSubscriptionPlanModel = variantSubscriptionPlanModel;
    }
}
