package privaza.android.baselib.utils;

import quadetra.android.app.utils.AnalyticsLogger;

/**
 * Keeps the name of the feature a screen shows now; each change is recorded among the shopper's
 * steps for the error reports.
 */
public class FeatureHelper {

    private String currentFeature = "";

    public void setCurrentFeature(String featureName) {
        currentFeature = featureName;
        AnalyticsLogger.log("feature: " + featureName);
    }

    public String getCurrentFeature() {
        return currentFeature;
    }
}
