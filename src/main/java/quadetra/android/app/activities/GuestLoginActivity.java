package quadetra.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quadetra.android.app.R;

/**
 * Checkout as a guest (request 203 of the login, cart and product screens). Shows the amount it
 * was opened with ("payment_amount"); Continue finishes with RESULT_OK and "guest_login" = 10, the
 * code its callers read as a guest ready to check out.
 */
public class GuestLoginActivity extends AppCompatActivity {

    static final int GUEST_LOGIN_SUCCESS = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_login);
        ((TextView) findViewById(R.id.screen_title_textView)).setText(R.string.guest_login_title);
        ((TextView) findViewById(R.id.screen_details_textView)).setText(
                getString(R.string.payment_amount_label, getIntent().getFloatExtra("payment_amount", 0f)));
        Button continueButton = findViewById(R.id.screen_action_button);
        continueButton.setText(R.string.guest_login_continue);
        continueButton.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("guest_login", GUEST_LOGIN_SUCCESS);
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
