/*
 * Collects payment card fields in a bottom sheet and returns them to the host as one JSON string.
 * KEYS and FIELD_IDS pair up by index: the same index fills a field from the earlier card JSON and
 * later reads it back under the same key.
 */
package quadetra.android.app.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONObject;

import quadetra.android.app.R;

/**
 * The card sheet of the single page checkout. Argument "card_data" (the card JSON given back
 * earlier) fills the fields. Save hands the card JSON (number, firstName, lastName, expireMonth,
 * expireYear, verificationCode) to the host activity as the "credit_card_details" message, and
 * closes.
 */
public class CardDetailsSheet extends BottomSheetDialogFragment {

    /** The host that takes the card: the checkout's onFeatureMessage. */
    public interface CardDetailsListener {
        void onFeatureMessage(String featureId, String message);
    }

    static final String CREDIT_CARD_DETAILS = "credit_card_details";

    /**
     * Must keep the same length and order as FIELD_IDS, since both loops index the two arrays with
     * one counter.
     */
    private static final String[] KEYS = {"number", "firstName", "lastName", "expireMonth", "expireYear", "verificationCode"};
    private static final int[] FIELD_IDS = {R.id.card_number_editText, R.id.card_first_name_editText, R.id.card_last_name_editText,
            R.id.card_expire_month_editText, R.id.card_expire_year_editText, R.id.card_verification_code_editText};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sheet_card_details, container, false);
        TextView titleView = rootView.findViewById(R.id.screen_title_textView);
        titleView.setText(R.string.card_details_title);
        EditText[] fields = new EditText[KEYS.length];
        JSONObject cardData = new JSONObject();
        // Unparseable card_data is ignored and leaves the empty object, so every field starts
        // blank.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("card_data"))) {
            try {
                cardData = new JSONObject(getArguments().getString("card_data"));
            } catch (Exception ignored) {
            }
        }
        for (int i = 0; i < KEYS.length; i++) {
            fields[i] = rootView.findViewById(FIELD_IDS[i]);
            // With an empty default, a key missing from the JSON gives a blank field.
            fields[i].setText(cardData.optString(KEYS[i], ""));
        }
        Button saveButton = rootView.findViewById(R.id.screen_action_button);
        saveButton.setText(R.string.card_details_save);
        saveButton.setOnClickListener(v -> {
            JSONObject card = new JSONObject();
            try {
                for (int i = 0; i < KEYS.length; i++) {
                    String value = fields[i].getText().toString().trim();
                    // Checks in KEYS order and stops at the first blank field: with only
                    // expireMonth blank, number and both names are put, the month field shows the
                    // error, and nothing is sent or closed.
                    if (TextUtils.isEmpty(value)) {
                        fields[i].setError(getString(R.string.card_details_required));
                        return;
                    }
                    card.put(KEYS[i], value);
                }
            } catch (Exception e) {
                // A JSON failure also ends the tap silently with the sheet still open.
                return;
            }
            // The card reaches the host only if it implements CardDetailsListener; the sheet
            // closes either way.
            if (getActivity() instanceof CardDetailsListener) {
                ((CardDetailsListener) getActivity()).onFeatureMessage(CREDIT_CARD_DETAILS, card.toString());
            }
            dismiss();
        });
        return rootView;
    }
}
