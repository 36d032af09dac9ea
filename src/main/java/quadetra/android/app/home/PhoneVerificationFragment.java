package quadetra.android.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import quadetra.android.app.R;

/**
 * Sign-in with a phone number (container phone_number_verification, opened by the login screen for
 * request 1008): the number entered goes back as "login" = 11 with "mobile_number", which makes the
 * login screen ask for the profile of a new customer.
 */
public class PhoneVerificationFragment extends Fragment {

    /** The login screen's code for a number with no customer yet. */
    static final int NEW_CUSTOMER_CODE = 11;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_verification, container, false);
        TextView titleView = rootView.findViewById(R.id.screen_title_textView);
        titleView.setText(FeatureArgs.title(getArguments()));
        EditText phoneField = rootView.findViewById(R.id.screen_input_editText);
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneField.setHint(R.string.phone_verification_hint);
        Button continueButton = rootView.findViewById(R.id.screen_action_button);
        continueButton.setText(R.string.phone_verification_continue);
        continueButton.setOnClickListener(v -> {
            String phone = phoneField.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                phoneField.setError(getString(R.string.phone_verification_empty));
                return;
            }
            Activity activity = requireActivity();
            Intent data = new Intent();
            data.putExtra("login", NEW_CUSTOMER_CODE);
            data.putExtra("mobile_number", phone);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        });
        return rootView;
    }
}
