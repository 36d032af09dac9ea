package privaza.android.baselib.model.integrations.subscriptions;

import com.shopify.buy3.Storefront;

import java.io.Serializable;
import java.util.List;

/**
 * A selling plan of a variant: its id, the value of its option (the frequency, e.g. "2 weeks"), the
 * option's name with the plan's options (its frequencies) and its price adjustment.
 */
public class SellingPlanOptionModel implements Serializable {
    private Object id;
    private String value;
    private Frequencies frequencies;
    private PriceAdjustmentModel priceAdjustment;

    public Object getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public Frequencies getFrequencies() {
        return frequencies;
    }

    public PriceAdjustmentModel getPriceAdjustment() {
        return priceAdjustment;
    }

    /** The plan's option name (e.g. "Delivery every") and its options (the Storefront selling-plan options). */
    public static class Frequencies implements Serializable {
        private String name;
        private List<Storefront.SellingPlanOption> options;

        public String getName() {
            return name;
        }

        public List<Storefront.SellingPlanOption> getOptions() {
            return options;
        }
    }
}
