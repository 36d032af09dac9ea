/*
 * Checks the typed email on the main thread, then runs one GraphQL mutation on the io scheduler
 * and handles the outcome back on the main thread. The background callable reduces the mutation's
 * error list to one string, empty for success or the first error's message, so the subscriber only
 * has to test for emptiness. A network or parsing failure reaches the second subscriber callback
 * instead and shows a generic toast, leaving the screen open for another try.
 */
package quadetra.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import quadetra.android.app.R;

/**
 * Forgot password (from the login screen): takes the account's email; Reset checks it, asks the
 * shop to send the password-reset email (customerRecover) and finishes with RESULT_OK and the email
 * under "email"; the shop's error (an unknown customer) shows on the field.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    /**
     * Asks only for the user errors' code and message; the callable reads just the message of the
     * first entry.
     */
    private static final String RECOVER = "mutation Recover($email: String!) { customerRecover(email: $email) {"
            + " customerUserErrors { code message } } }";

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
            // The email is trimmed before the pattern check, and the same trimmed text is sent and
            // returned, so surrounding spaces never reach the shop.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailField.setError(getString(R.string.forgot_password_invalid_email));
                return;
            }
            Observable.fromCallable(() -> {
                SDKUtility.getInstance(this);
                JSONArray errors = SDKUtility.graphClient().query(RECOVER, new JSONObject().put("email", email))
                        .getJSONObject("customerRecover").getJSONArray("customerUserErrors");
                // An empty string stands for no errors; with two or more errors only the first
                // message is shown.
                return errors.length() == 0 ? "" : errors.getJSONObject(0).optString("message");
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(error -> {
                if (!error.isEmpty()) {
                    emailField.setError(error);
                    return;
                }
                Toast.makeText(this, R.string.forgot_password_sent, Toast.LENGTH_LONG).show();
                Intent data = new Intent();
                data.putExtra("email", email);
                setResult(RESULT_OK, data);
                // The screen finishes only on success; on a shop error it stays open with the
                // message on the field.
                finish();
            }, failure -> Toast.makeText(this, R.string.error_msg, Toast.LENGTH_LONG).show());
        });
    }
}
