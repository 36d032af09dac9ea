package ecommerce.plobalapps.shopify.model.discount;

import ecommerce.plobalapps.shopify.data.discount.LocalDiscount;

/**
 * The discount code on the shop cart: the code sent, whether the shop applies it and the amount it
 * takes off. Null (getInstance) while no code is on the cart.
 */
public class DiscountManager {

    private static DiscountManager instance;
    /** The discount as last applied (code, amount, isApplied), kept for the checkout. */
    public static LocalDiscount currentDiscount;
    /** The coupon last applied, re-applied to a new checkout. */
    public static LocalDiscount appliedCoupon;

    public boolean enabled;
    public boolean isApplied;
    public boolean applicable;
    public boolean isRemoved;
    public String code = "";
    public String amount = "0";

    public static DiscountManager getInstance() {
        return instance;
    }

    public static DiscountManager getDiscount() {
        return instance;
    }

    /** The applied discount, or null when no code is on the cart or the shop does not apply it. */
    public static LocalDiscount getAppliedDiscount() {
        return instance != null && instance.isApplied ? currentDiscount : null;
    }

    /**
     * Records the shop's answer for a code: applied with its amount, or on the cart but not
     * applicable. A code that was applied and no longer is counts as removed.
     */
    public static void update(String code, boolean applicable, String amount) {
        DiscountManager discount = new DiscountManager();
        discount.enabled = true;
        discount.code = code;
        discount.applicable = applicable;
        discount.isApplied = applicable;
        discount.amount = amount;
        discount.isRemoved = !applicable && instance != null && instance.isApplied && instance.code.equalsIgnoreCase(code);
        instance = discount;
        currentDiscount = new LocalDiscount(amount, applicable, code);
        if (applicable) {
            appliedCoupon = currentDiscount;
        }
    }

    public static void clear() {
        instance = null;
        currentDiscount = null;
        appliedCoupon = null;
    }

    public static void clearDiscounts() {
        clear();
    }

    public static void reset() {
        clear();
    }
}
