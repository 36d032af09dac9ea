package quadetra.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import quadetra.android.app.MainMenuTypeSeven;
import quadetra.android.app.R;
import quadetra.android.app.home.OrderConfirmationFragment;
import quadetra.android.app.utils.CartRepository;

/**
 * The one-page checkout and order confirmation (request 300 of the cart, product and login flows).
 * With an "EXTRA" bundle (an order placed) it shows OrderConfirmationFragment, given the intent's
 * extras and that bundle as arguments. Otherwise it hands the same extras on to
 * SinglePageCheckoutActivity, with card payment chosen, forwarding the caller's request so the
 * checkout's result reaches it.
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
        // no order yet: the checkout screen takes the request over and answers the caller itself;
        // the shopper pays there by card
        PaymentOptionsModel card = new PaymentOptionsModel();
        card.setId(getString(R.string.credit_card));
        card.setName("Credit Card");
        startActivity(new Intent(intent).setClass(this, SinglePageCheckoutActivity.class)
                .putExtra("payment_option_selected", card)
                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        finish();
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
