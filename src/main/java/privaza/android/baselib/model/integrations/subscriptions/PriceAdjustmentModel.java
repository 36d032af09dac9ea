package privaza.android.baselib.model.integrations.subscriptions;

import java.io.Serializable;

/**
 * The price adjustment of a subscription plan: discount type and value, the plan price and its currency.
 */
public class PriceAdjustmentModel implements Serializable {
    private String discountType;
    private String discountValue;
    private String price;
    private String currency;

    public String getDiscountType() {
        return discountType;
    }

    public String getDiscountValue() {
        return discountValue;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
