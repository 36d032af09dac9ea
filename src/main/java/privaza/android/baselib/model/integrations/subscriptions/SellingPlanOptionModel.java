package privaza.android.baselib.model.integrations.subscriptions;

import java.io.Serializable;
import java.util.List;

/**
 * A selling plan of a variant: its id and value, the plan group it belongs to (its frequencies) and its
 * price adjustment.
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

    /** The plan group: its name and options (the Storefront selling-plan options). */
    public static class Frequencies implements Serializable {
        private String name;
        private transient List<Object> options;

        public String getName() {
            return name;
        }

        public List<Object> getOptions() {
            return options;
        }
    }
}
