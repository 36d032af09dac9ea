package privaza.android.baselib.model.integrations.subscriptions;

/**
 * One subscription (selling) plan of a variant: the option it belongs to, its name and its value.
 */
public class SubscriptionPlanModel {
    private String optionName;
    private String planName;
    private String planValue;

    public String getOptionName() {
        return optionName;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanValue() {
        return planValue;
    }
}
