package privaza.android.baselib;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.FeatureHelper;
import quadetra.android.app.R;

/**
 * Base of the screens that host one feature of the menu after another (MainMenuContainerActivity).
 * It is the app's BaseActivity (bound data service, toolbar, preferences) with the feature being
 * shown and the menu theme applied to the toolbar.
 */
public class BaseActivity extends quadetra.android.app.activities.BaseActivity {

    /** The feature this screen shows now. */
    protected final FeatureHelper featureHelper = new FeatureHelper();

    /** Sets the layout's toolbar (R.id.toolbar) as the action bar, with the title shown. */
    protected void initToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    /** Once the first feature is open: the toolbar takes the colours of the config's menu theme. */
    protected void completeSetup() {
        ThemeModel theme = AppConfigHolder.appConfig != null ? AppConfigHolder.appConfig.getMenuThemeModel() : null;
        if (toolbar == null || theme == null) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(theme.getBg_color())) {
                toolbar.setBackgroundColor(Color.parseColor(theme.getBg_color()));
            }
            if (!TextUtils.isEmpty(theme.getText_color())) {
                toolbar.setTitleTextColor(Color.parseColor(theme.getText_color()));
            }
        } catch (IllegalArgumentException ignored) {
            // Not a colour: the toolbar keeps its own.
        }
    }
}
