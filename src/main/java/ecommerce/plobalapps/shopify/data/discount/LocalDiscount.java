package ecommerce.plobalapps.shopify.data.discount;

/**
 * A discount code the shopper entered in the app, with the amount it takes off and whether the
 * checkout has it applied.
 */
public class LocalDiscount {
    public String amount;
    public boolean isApplied;
    public String code;

    public LocalDiscount(String amount, boolean isApplied, String code) {
        this.amount = amount;
        this.isApplied = isApplied;
        this.code = code;
    }
}
