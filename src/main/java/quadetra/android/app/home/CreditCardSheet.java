package quadetra.android.app.home;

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
 * The shipping-rate sheet of the single page checkout (argument "source_screen"): shows where it
 * was opened from; Close dismisses it.
 */
public class CreditCardSheet extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sheet_credit_card, container, false);
        TextView titleView = rootView.findViewById(R.id.screen_title_textView);
        titleView.setText(R.string.shipping_rate_title);
        TextView detailsView = rootView.findViewById(R.id.screen_details_textView);
        detailsView.setText(FeatureArgs.describe(getArguments(), "source_screen"));
        Button closeButton = rootView.findViewById(R.id.screen_action_button);
        closeButton.setText(R.string.sheet_close);
        closeButton.setOnClickListener(v -> dismiss());
        return rootView;
    }
}
