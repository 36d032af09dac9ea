/*
 * Fills the layout's shared title and detail views: a fixed title, and the version name read from
 * the package manager.
 */
package quadetra.android.app.activities;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quadetra.android.app.R;

/**
 * Settings (from the wishlist screen's settings row); opened with no extras. Shows the app's
 * version.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ((TextView) findViewById(R.id.screen_title_textView)).setText(R.string.settings);
        // If the package info can't be read, the exception is swallowed and the detail view keeps
        // whatever the layout gave it.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.screen_details_textView)).setText(getString(R.string.settings_version, info.versionName));
        } catch (Exception ignored) {
        }
    }
}
