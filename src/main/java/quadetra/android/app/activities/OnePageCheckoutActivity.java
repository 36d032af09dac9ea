package quadetra.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import privaza.android.baselib.model.ConfigModel;
import quadetra.android.app.MainMenuTypeSeven;
import quadetra.android.app.R;
import quadetra.android.app.home.OrderConfirmationFragment;
import quadetra.android.app.utils.CartRepository;

/**
 * The one-page checkout and order confirmation (request 300 of the cart, product and login flows).
 * With an "EXTRA" bundle (an order placed) it shows OrderConfirmationFragment, given the intent's
 * extras and that bundle as arguments. Otherwise it shows "payment_amount" and the checkout
 * R.string.type; Done finishes with RESULT_OK; Cancel finishes with R.string.tag_checkout_failure,
 * which makes its callers reload the cart or product.
 */
public class OnePageCheckoutActivity extends AppCompatActivity implements CartRepository {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extra = intent.getBundleExtra("EXTRA");
        if (extra != null) {
            View container = DataBindingUtil.setContentView(this, R.layout.one_page_checkout).getRoot();
            if (savedInstanceState == null) {
                Bundle args = new Bundle(intent.getExtras());
                args.putAll(extra);
                OrderConfirmationFragment confirmation = new OrderConfirmationFragment();
                confirmation.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(container.getId(), confirmation).commit();
            }
            return;
        }
        setContentView(R.layout.activity_one_page_checkout);
        ((TextView) findViewById(R.id.screen_title_textView)).setText(R.string.one_page_checkout_title);

        StringBuilder details = new StringBuilder(getString(R.string.payment_amount_label, intent.getFloatExtra("payment_amount", 0f)));
        String type = intent.getStringExtra(getString(R.string.type));
        if (!TextUtils.isEmpty(type)) {
            details.append('\n').append(type);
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

    /** The main menu opens the feature the confirmation asks for. */
    @Override
    public void openFeature(String appFeatureId, String source, ConfigModel configModel) {
        if (MainMenuTypeSeven.instance != null) {
            MainMenuTypeSeven.instance.openFeature(appFeatureId, source, configModel);
        }
    }

    /** Tabs live in the main menu: this screen closes and the main menu shows the feature's tab. */
    @Override
    public void switchTab(String featureId, String action) {
        if (MainMenuTypeSeven.instance != null) {
            MainMenuTypeSeven.instance.switchTab(featureId, action);
        }
        finish();
    }

    /**
     * The config was fetched again after the order: continue shopping opens the main menu afresh
     * on it; until then the main menu's cart badge follows the cart the order emptied.
     */
    @Override
    public void onRefresh() {
        notifyCartChanged();
    }

    /** The cart changed: the main menu's cart badge follows. */
    @Override
    public void notifyCartChanged() {
        if (MainMenuTypeSeven.instance != null) {
            MainMenuTypeSeven.instance.notifyCartChanged();
        }
    }
}
