package quadetra.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import privaza.android.baselib.utils.AnalyticsTracker;
import quadetra.android.app.R;

/**
 * Checkout as a guest (request 203 of the login, cart and product screens). Shows the amount it
 * was opened with ("payment_amount") and asks for the guest's email; Continue, with a valid email,
 * opens the checkout for the guest (is_guest_login, guest_email) with the extras it was given, and
 * the checkout's result goes back to this screen's caller.
 */
public class GuestLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_login);
        ((TextView) findViewById(R.id.screen_title_textView)).setText(R.string.guest_login_title);
        ((TextView) findViewById(R.id.screen_details_textView)).setText(
                getString(R.string.payment_amount_label, getIntent().getFloatExtra("payment_amount", 0f)));
        EditText emailField = findViewById(R.id.screen_input_editText);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.setHint(R.string.address_hint_email);
        Button continueButton = findViewById(R.id.screen_action_button);
        continueButton.setText(R.string.guest_login_continue);
        continueButton.setOnClickListener(v -> {
            String email = emailField.getText().toString().trim();
            if (email.isEmpty()) {
                emailField.setError(getString(R.string.please_enter_email));
            } else if (!AnalyticsTracker.isValidEmail(email)) {
                emailField.setError(getString(R.string.please_enter_valid_email));
            } else {
                startActivity(new Intent(this, OnePageCheckoutActivity.class).putExtras(getIntent())
                        .putExtra(getString(R.string.is_guest_login), true)
                        .putExtra(getString(R.string.guest_email), email)
                        .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                finish();
            }
        });
    }
}
