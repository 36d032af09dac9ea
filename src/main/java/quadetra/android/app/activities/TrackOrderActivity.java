package quadetra.android.app.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quadetra.android.app.R;

/**
 * Order tracking (from the profile screen and the orders deep link of the main menu); opened with
 * no extras.
 */
public class TrackOrderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_order);
        ((TextView) findViewById(R.id.screen_title_textView)).setText(R.string.track_order_title);
        ((TextView) findViewById(R.id.screen_details_textView)).setText(R.string.track_order_message);
    }
}
