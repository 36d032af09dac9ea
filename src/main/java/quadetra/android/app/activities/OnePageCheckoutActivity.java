package quadetra.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import privaza.android.baselib.model.PaymentOptionsModel;
import quadetra.android.app.R;

/**
 * The one-page checkout and order confirmation (request 300 of the cart, product and login flows).
 * Shows "payment_amount", the checkout R.string.type and, from the "EXTRA" bundle, the order id and
 * the payment model's name. Done finishes with RESULT_OK; Cancel finishes with
 * R.string.tag_checkout_failure, which makes its callers reload the cart or product.
 */
public class OnePageCheckoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_page_checkout);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.screen_title_textView)).setText(R.string.one_page_checkout_title);

        StringBuilder details = new StringBuilder(getString(R.string.payment_amount_label, intent.getFloatExtra("payment_amount", 0f)));
        String type = intent.getStringExtra(getString(R.string.type));
        if (!TextUtils.isEmpty(type)) {
            details.append('\n').append(type);
        }
        Bundle extra = intent.getBundleExtra("EXTRA");
        if (extra != null) {
            String orderId = extra.getString("orderId");
            if (!TextUtils.isEmpty(orderId)) {
                details.append('\n').append(getString(R.string.order_id_label, orderId));
            }
            PaymentOptionsModel payment = extra.getParcelable(getString(R.string.tag_payment_model));
            if (payment != null && !TextUtils.isEmpty(payment.getName())) {
                details.append('\n').append(payment.getName());
            }
        }
        ((TextView) findViewById(R.id.screen_details_textView)).setText(details);

        Button doneButton = findViewById(R.id.screen_action_button);
        doneButton.setText(R.string.done);
        doneButton.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent());
            finish();
        });
        Button cancelButton = findViewById(R.id.screen_second_button);
        cancelButton.setText(R.string.cancel_btn);
        cancelButton.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(getString(R.string.tag_checkout_failure), true);
            setResult(RESULT_CANCELED, data);
            finish();
        });
    }
}
