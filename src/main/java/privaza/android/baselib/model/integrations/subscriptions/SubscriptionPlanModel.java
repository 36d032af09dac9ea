package privaza.android.baselib.model.integrations.subscriptions;

/**
 * One subscription (selling) plan of a variant: its id, the option it belongs to, its name and value, and
 * its price adjustment.
 */
public class SubscriptionPlanModel {
    private String planId;
    private String optionName;
    private String planName;
    private String planValue;
    private PriceAdjustmentModel priceAdjustmentModel;

    public SubscriptionPlanModel(String planId, String optionName, String planName, String planValue, PriceAdjustmentModel priceAdjustmentModel) {
        this.planId = planId;
        this.optionName = optionName;
        this.planName = planName;
        this.planValue = planValue;
        this.priceAdjustmentModel = priceAdjustmentModel;
    }

    public String getPlanId() {
        return planId;
    }

    public String getOptionName() {
        return optionName;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanValue() {
        return planValue;
    }

    public PriceAdjustmentModel getPriceAdjustmentModel() {
        return priceAdjustmentModel;
    }
}
