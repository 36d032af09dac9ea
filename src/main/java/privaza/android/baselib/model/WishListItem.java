package privaza.android.baselib.model;

/**
 * One wishlist entry: the product, the variant saved and whether the store still sells it.
 */
public class WishListItem {
    private ProductModel product;
    private String variant_id;
    private boolean available_onStore;

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public boolean isAvailable_onStore() {
        return available_onStore;
    }
}
