package ecommerce.plobalapps.shopify.data.model;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.storefront.model.CheckoutModel;

/** The shop cart the checkout runs on: its web checkout, money, discount codes and gift cards. */
public class CartApi {
    public String id;
    public String webUrl;
    public String currencyCode;
    public String subtotalAmount;
    public String totalAmount;
    public String totalTaxAmount;
    public String discountAmount = "0";
    public List<DiscountCode> discountCodes = new ArrayList<>();
    public List<CheckoutModel.GiftCardInfo> appliedGiftCards = new ArrayList<>();
    /** The cart's lines, each with the discounts the shop put on it. */
    public List<CartLineItem> lineItems = new ArrayList<>();

    public static class DiscountCode {
        public String code;
        public boolean applicable;

        public DiscountCode(String code, boolean applicable) {
            this.code = code;
            this.applicable = applicable;
        }
    }
}
