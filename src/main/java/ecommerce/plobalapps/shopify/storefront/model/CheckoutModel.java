package ecommerce.plobalapps.shopify.storefront.model;

/**
 * The checkout as the storefront layer describes it; holds the gift card details of an order summary.
 */
public class CheckoutModel {

    /** A gift card applied to the checkout, as stored (JSON) in the order summary row. */
    public static class GiftCardInfo {
        private String amountUsed;
        private String balance;
        private String id;
        private String lastCharacters;

        public String getAmountUsed() {
            return amountUsed;
        }

        public String getBalance() {
            return balance;
        }

        public String getId() {
            return id;
        }

        public String getLastCharacters() {
            return lastCharacters;
        }
    }
}
