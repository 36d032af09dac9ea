package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * A discount applied to one cart line: its title and the amount taken off.
 */
public class CartLineDetailsModel implements Serializable {
    private String discountTile;
    private float discountedAmount;

    public String getDiscountTile() {
        return discountTile;
    }

    public float getDiscountedAmount() {
        return discountedAmount;
    }
}
