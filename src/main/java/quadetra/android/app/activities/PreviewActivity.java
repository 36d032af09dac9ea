package quadetra.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quadetra.android.app.R;

/**
 * The preview app's start screen, to which the more screen returns after a logout or a language
 * change in preview mode. Open app starts the app again from its launcher screen.
 */
public class PreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ((TextView) findViewById(R.id.screen_title_textView)).setText(R.string.preview_title);
        Button openButton = findViewById(R.id.screen_action_button);
        openButton.setText(R.string.preview_open_app);
        openButton.setOnClickListener(v -> {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                startActivity(launch);
                finish();
            }
        });
    }
}
