package quadetra.android.app.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import privaza.android.baselib.utils.AppConfigHolder;
import quadetra.android.app.R;

/**
 * Contact us (from the more screen and the order confirmation): names the shop to contact, once
 * the config has loaded.
 */
public class ContactUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        ((TextView) findViewById(R.id.screen_title_textView)).setText(R.string.contact_us);
        if (AppConfigHolder.clientBasicInfo != null) {
            ((TextView) findViewById(R.id.screen_details_textView)).setText(AppConfigHolder.clientBasicInfo.getName());
        }
    }
}
