package quadetra.android.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * The main menu for menu types other than "7". Opened with an optional "feature_json" (the feature
 * to show first); shows that feature and marks it as the menu's selection, which the cart and more
 * screens check on resume ({@link #menuPositionSet}, {@link #selectedFeatureId}).
 */
public class MainMenuTypeThree extends AppCompatActivity {

    /** Set when a menu position was chosen; the screen that handles it clears it. */
    public static boolean menuPositionSet;
    /** The feature_id of the feature chosen in the menu. */
    public static String selectedFeatureId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_type_3);
        TextView titleView = findViewById(R.id.screen_title_textView);
        titleView.setText(R.string.app_name);
        String featureJson = getIntent().getStringExtra("feature_json");
        if (!TextUtils.isEmpty(featureJson)) {
            try {
                JSONObject feature = new JSONObject(featureJson);
                selectedFeatureId = feature.optString("feature_id", "");
                menuPositionSet = true;
                ((TextView) findViewById(R.id.screen_details_textView)).setText(feature.optString("feature_name", ""));
            } catch (Exception ignored) {
            }
        }
    }
}
