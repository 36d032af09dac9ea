/*
 * Builds a bottom sheet of shipping rates read from the SDK's current checkout. onCreateView adds
 * one clickable text row per rate to the inflated layout, then wires the close button. A row tap
 * reports the chosen rate to the host activity, when it implements OnCartUpdateListener, and then
 * dismisses the sheet. With no checkout or no available rates the sheet shows only its title and
 * close button.
 */
package quadetra.android.app.home;

import android.widget.LinearLayout;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.model.CheckoutApi;
import privaza.android.baselib.listeners.OnCartUpdateListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import quadetra.android.app.R;

/**
 * The shipping-rate sheet of the single page checkout: shows the checkout's rates; a tap hands the
 * rate to the host as onProfileUpdated("selected_shipping_rate", rate). Close dismisses it.
 */
public class CreditCardSheet extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sheet_credit_card, container, false);
        TextView titleView = rootView.findViewById(R.id.screen_title_textView);
        titleView.setText(R.string.shipping_rate_title);
        // The checkout's shipping rates, one a row: a tap hands the rate to the checkout and closes.
        CheckoutApi checkout = SDKUtility.getInstance(inflater.getContext()).getCheckoutNew();
        // Either a null checkout or null available rates skips the rows entirely.
        if (checkout != null && checkout.getAvailableShippingRates() != null) {
            // The layout's root must be a LinearLayout for rows to be added to it directly.
            LinearLayout rows = (LinearLayout) rootView;
            for (CheckoutApi.SelectedOption rate : checkout.getAvailableShippingRates().getShippingRates()) {
                TextView row = new TextView(inflater.getContext());
                // Row text is the rate's title, two spaces, then the price's plain string.
                row.setText(rate.getTitle() + "  " + rate.getPrice().toPlainString());
                // Pads each row 24 pixels above and below.
                row.setPadding(0, 24, 0, 24);
                row.setOnClickListener(v -> {
                    // A host that is not an OnCartUpdateListener gets nothing, but the sheet still
                    // closes.
                    if (getActivity() instanceof OnCartUpdateListener) {
                        ((OnCartUpdateListener) getActivity()).onProfileUpdated("selected_shipping_rate", rate);
                    }
                    dismiss();
                });
                // Inserting at childCount - 1 puts each row just before the layout's current last
                // child; with one child, the first rate goes at index 0, the next at index 1, so
                // rows keep rate order and all sit above that last view.
                rows.addView(row, rows.getChildCount() - 1);
            }
        }
        Button closeButton = rootView.findViewById(R.id.screen_action_button);
        closeButton.setText(R.string.sheet_close);
        // Close only dismisses; no rate is reported.
        closeButton.setOnClickListener(v -> dismiss());
        return rootView;
    }
}
