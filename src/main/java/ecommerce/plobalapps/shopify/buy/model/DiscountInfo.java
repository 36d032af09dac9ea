package ecommerce.plobalapps.shopify.buy.model;

/**
 * A discount the web checkout applied: its amount and whether the taxes are included in it.
 */
public class DiscountInfo {
    private String amount;
    private boolean taxIncluded;

    public String getAmount() {
        return amount;
    }

    public boolean getTaxIncluded() {
        return taxIncluded;
    }
}
