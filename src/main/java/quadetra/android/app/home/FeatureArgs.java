package quadetra.android.app.home;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Reads what the container activities put in a feature screen's arguments: "feature_details" (the
 * feature JSON with "feature_name" and "elements_json") and the plain keys beside it.
 */
public final class FeatureArgs {

    private FeatureArgs() {
    }

    /** The feature JSON of the arguments; empty when absent or not JSON. */
    public static JSONObject feature(Bundle args) {
        if (args != null && !TextUtils.isEmpty(args.getString("feature_details"))) {
            try {
                return new JSONObject(args.getString("feature_details"));
            } catch (Exception ignored) {
            }
        }
        return new JSONObject();
    }

    /** The feature's title; "null" counts as no title, as the containers treat it. */
    public static String title(Bundle args) {
        String title = feature(args).optString("feature_name", "").trim();
        return title.equals("null") ? "" : title;
    }

    /** The feature's "elements_json"; empty when absent. */
    public static JSONObject elements(Bundle args) {
        JSONObject elements = feature(args).optJSONObject("elements_json");
        return elements != null ? elements : new JSONObject();
    }

    /** One line "key: value" for each argument that is set, in key order, for screens that show them. */
    public static String describe(Bundle args, String... keys) {
        StringBuilder text = new StringBuilder();
        if (args == null) {
            return "";
        }
        for (String key : keys) {
            Object value = args.get(key);
            if (value != null && !TextUtils.isEmpty(String.valueOf(value))) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(key).append(": ").append(value);
            }
        }
        return text.toString();
    }
}
