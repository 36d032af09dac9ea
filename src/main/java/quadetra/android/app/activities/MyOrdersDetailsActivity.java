package quadetra.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import quadetra.android.app.R;

/**
 * One order of the customer (from the orders list, request 302, and the order confirmation). Shows
 * the order given as "extra_details": number, date, status, fulfilment and total. Leaving gives
 * back RESULT_OK with the order ("extra_details") and the list "Position" it was opened with, so
 * the orders list can redraw that row.
 */
public class MyOrdersDetailsActivity extends AppCompatActivity {

    private Customer.Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders_details);
        order = getIntent().getParcelableExtra("extra_details");
        TextView titleView = findViewById(R.id.screen_title_textView);
        TextView detailsView = findViewById(R.id.screen_details_textView);
        if (order != null) {
            titleView.setText(getString(R.string.order_id_label, order.getOrderNumber()));
            StringBuilder details = new StringBuilder();
            if (order.getCreatedAt() != null) {
                details.append(new SimpleDateFormat("dd MMM yyyy").format(order.getCreatedAt()));
            }
            appendLine(details, order.getStatus());
            appendLine(details, order.getFulfillmentStatus());
            if (order.getTotalPrice() != null) {
                appendLine(details, order.getTotalPrice().toPlainString() + " " + (order.getCurrencyCode() != null ? order.getCurrencyCode() : ""));
            }
            detailsView.setText(details.toString().trim());
        }
        Button backButton = findViewById(R.id.screen_action_button);
        backButton.setText(R.string.done);
        backButton.setOnClickListener(v -> onBackPressed());
    }

    private static void appendLine(StringBuilder text, String line) {
        if (!TextUtils.isEmpty(line)) {
            text.append('\n').append(line);
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        if (getIntent().hasExtra("Position")) {
            data.putExtra("Position", getIntent().getIntExtra("Position", -1));
        }
        if (order != null) {
            data.putExtra("extra_details", order);
        }
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
