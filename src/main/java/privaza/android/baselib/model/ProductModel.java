/*
 * Holds one shop product, with its variants, options, images and metafields as lists, and passes
 * the whole tree between Android components as a Parcelable. writeToParcel writes the plain fields
 * first and then the five nested values through writeValue, and the protected Parcel constructor,
 * reached through CREATOR, reads them back in the identical order. The list getters hand out the
 * live lists, so callers that add to them change this product directly. The translated title and
 * description sit in their own public fields beside the originals, together with the public flag
 * language_api_called.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * A product of the shop with its variants, options and images, as the data layer builds it; the
 * translated title and description are kept beside the originals when a language is chosen.
 */
public class ProductModel implements Parcelable {
    private String product_id;
    /**
     * Public and also reachable through getProductHandle and setProductHandle; both ways touch the
     * same field.
     */
    public String productHandle;
    /**
     * Public with no accessor; it is parcelled with the rest, so a chosen variant id is kept when
     * the product is passed to another component.
     */
    public String selectedVariantId;
    private String title;
    private String product_type;
    private String vendor;
    private String description;
    private String tags;
    private String productURL;
    private String created_at;
    private String updated_at;
    private String published_at;
    private String size_chart_Json;
    private String excludeProperties;
    private String hiddenProductPrice;
    private String jsonObject;
    private String subscriptionType;
    private boolean subscriptionEnabled;
    private boolean subscriptionOnly;
    private boolean allDetailsAvailable;
    /**
     * Public and also read through isOutOfStock(); Java allows a field and a method to share a
     * name.
     */
    public boolean isOutOfStock;
    public boolean language_api_called;
    /**
     * Kept apart from title and description, which these never overwrite, so the original text is
     * still there when the translated fields are null.
     */
    public String product_selected_lang_title;
    public String product_selected_lang_description;
    private ImageInfo imageInfo;
    /**
     * These lists start empty rather than null, but the setters and the Parcel constructor can put
     * null or a caller's own list in their place.
     */
    private ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
    private ArrayList<Variant> variantList = new ArrayList<>();
    private ArrayList<ProductOptions> optionList = new ArrayList<>();
    private ArrayList<MetaFieldModel> metaFieldModelArrayList = new ArrayList<>();

    public ProductModel() {
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProductHandle() {
        return productHandle;
    }

    public void setProductHandle(String productHandle) {
        this.productHandle = productHandle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getProductURL() {
        return productURL;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getSize_chart_Json() {
        return size_chart_Json;
    }

    public String getExcludeProperties() {
        return excludeProperties;
    }

    public void setExcludeProperties(String excludeProperties) {
        this.excludeProperties = excludeProperties;
    }

    public String getHiddenProductPrice() {
        return hiddenProductPrice;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public boolean isSubscriptionEnabled() {
        return subscriptionEnabled;
    }

    public void setSubscriptionEnabled(boolean subscriptionEnabled) {
        this.subscriptionEnabled = subscriptionEnabled;
    }

    public boolean isSubscriptionOnly() {
        return subscriptionOnly;
    }

    public void setSubscriptionOnly(boolean subscriptionOnly) {
        this.subscriptionOnly = subscriptionOnly;
    }

    public boolean isAllDetailsAvailable() {
        return allDetailsAvailable;
    }

    public void setIsAllDetailsAvailable(boolean allDetailsAvailable) {
        this.allDetailsAvailable = allDetailsAvailable;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    public void setVariantList(ArrayList<Variant> variantList) {
        this.variantList = variantList;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    /**
     * Returns the live list, not a copy, and there is no setter; entries the caller adds become
     * part of this product and are parcelled with it.
     */
    public ArrayList<MetaFieldModel> getMetaFieldModelArrayList() {
        return metaFieldModelArrayList;
    }

    /**
     * The field order here must be exactly that of writeToParcel: seventeen strings, five flag
     * bytes, the two translated strings, then five values. A change to one method needs the same
     * change at the same place in the other, or every later field is read from the wrong bytes.
     */
    protected ProductModel(Parcel in) {
        product_id = in.readString();
        productHandle = in.readString();
        selectedVariantId = in.readString();
        title = in.readString();
        product_type = in.readString();
        vendor = in.readString();
        description = in.readString();
        tags = in.readString();
        productURL = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        published_at = in.readString();
        size_chart_Json = in.readString();
        excludeProperties = in.readString();
        hiddenProductPrice = in.readString();
        jsonObject = in.readString();
        subscriptionType = in.readString();
        // Each flag was written as 1 or 0, so any non-zero byte reads as true.
        subscriptionEnabled = in.readByte() != 0;
        subscriptionOnly = in.readByte() != 0;
        allDetailsAvailable = in.readByte() != 0;
        isOutOfStock = in.readByte() != 0;
        language_api_called = in.readByte() != 0;
        product_selected_lang_title = in.readString();
        product_selected_lang_description = in.readString();
        // readValue is given this class's loader so it can find the app's own model classes when
        // it rebuilds the nested objects.
        imageInfo = (ImageInfo) in.readValue(ProductModel.class.getClassLoader());
        // writeValue stores a list element by element and readValue rebuilds it as an ArrayList,
        // so the unchecked cast holds; a null list is written as a null marker and comes back
        // null, not empty.
        imageInfoList = (ArrayList<ImageInfo>) in.readValue(ProductModel.class.getClassLoader());
        // Variant and ProductOptions are Serializable, not Parcelable, so each variant, with the
        // option and image lists it holds, is written by Java serialization inside the parcel;
        // anything placed in those nested lists must be serializable too, or writing fails.
        variantList = (ArrayList<Variant>) in.readValue(ProductModel.class.getClassLoader());
        optionList = (ArrayList<ProductOptions>) in.readValue(ProductModel.class.getClassLoader());
        // MetaFieldModel is Serializable, so each entry of this list also travels through Java
        // serialization.
        metaFieldModelArrayList = (ArrayList<MetaFieldModel>) in.readValue(ProductModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(product_id);
        dest.writeString(productHandle);
        dest.writeString(selectedVariantId);
        dest.writeString(title);
        dest.writeString(product_type);
        dest.writeString(vendor);
        dest.writeString(description);
        dest.writeString(tags);
        dest.writeString(productURL);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(published_at);
        dest.writeString(size_chart_Json);
        dest.writeString(excludeProperties);
        dest.writeString(hiddenProductPrice);
        dest.writeString(jsonObject);
        dest.writeString(subscriptionType);
        dest.writeByte((byte) (subscriptionEnabled ? 1 : 0));
        dest.writeByte((byte) (subscriptionOnly ? 1 : 0));
        dest.writeByte((byte) (allDetailsAvailable ? 1 : 0));
        dest.writeByte((byte) (isOutOfStock ? 1 : 0));
        dest.writeByte((byte) (language_api_called ? 1 : 0));
        dest.writeString(product_selected_lang_title);
        dest.writeString(product_selected_lang_description);
        // The nested objects go last through writeValue, which tags each value with its type so
        // readValue on the other side can rebuild it.
        dest.writeValue(imageInfo);
        dest.writeValue(imageInfoList);
        dest.writeValue(variantList);
        dest.writeValue(optionList);
        dest.writeValue(metaFieldModelArrayList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild a ProductModel from a parcel,
     * including when it is nested in a ShoppingCartItem and read back through readValue.
     */
    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            return new ProductModel(in);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };
}
