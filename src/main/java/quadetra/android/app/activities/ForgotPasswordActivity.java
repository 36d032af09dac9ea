package quadetra.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quadetra.android.app.R;

/**
 * Forgot password (from the login screen): takes the account's email; Reset checks it and
 * finishes with RESULT_OK and the email under "email".
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ((TextView) findViewById(R.id.screen_title_textView)).setText(R.string.forgot_password_title);
        EditText emailField = findViewById(R.id.screen_input_editText);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.setHint(R.string.address_hint_email);
        Button resetButton = findViewById(R.id.screen_action_button);
        resetButton.setText(R.string.forgot_password_reset);
        resetButton.setOnClickListener(v -> {
            String email = emailField.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailField.setError(getString(R.string.forgot_password_invalid_email));
                return;
            }
            Intent data = new Intent();
            data.putExtra("email", email);
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
