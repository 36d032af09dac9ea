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

import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.AddressModel;
import quadetra.android.app.R;

/**
 * The address sheet. Arguments: "source_screen", "address_type" (shipping_address or
 * billing_address), the address to edit under R.string.selected_address, "add_email" (ask for the
 * guest's email) and R.string.guest_email. Save hands the address to the host activity through
 * {@link OnCartUpdateListener#onProfileUpdated(String, Object)} with the address type as the tag,
 * and closes. Without an address type (the profile screens) the sheet only closes.
 */
public class AddressSelectionDialog extends BottomSheetDialogFragment {

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText address1Field;
    private EditText cityField;
    private EditText countryField;
    private EditText pincodeField;
    private EditText mobileField;
    private EditText emailField;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_address_selection, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView titleView = rootView.findViewById(R.id.screen_title_textView);
        titleView.setText("billing_address".equals(args.getString("address_type"))
                ? R.string.address_title_billing : R.string.address_title_shipping);
        firstNameField = rootView.findViewById(R.id.address_first_name_editText);
        lastNameField = rootView.findViewById(R.id.address_last_name_editText);
        address1Field = rootView.findViewById(R.id.address_address1_editText);
        cityField = rootView.findViewById(R.id.address_city_editText);
        countryField = rootView.findViewById(R.id.address_country_editText);
        pincodeField = rootView.findViewById(R.id.address_pincode_editText);
        mobileField = rootView.findViewById(R.id.address_mobile_editText);
        emailField = rootView.findViewById(R.id.address_email_editText);

        AddressModel selected = args.getParcelable(getString(R.string.selected_address));
        if (selected != null) {
            firstNameField.setText(selected.getFirst_name());
            lastNameField.setText(selected.getLast_name());
            address1Field.setText(selected.getAddress1());
            cityField.setText(selected.getCity());
            countryField.setText(selected.getCountry());
            pincodeField.setText(selected.getPincode());
            mobileField.setText(selected.getMobile());
            emailField.setText(selected.getEmail());
        }
        if (TextUtils.isEmpty(emailField.getText())) {
            emailField.setText(args.getString(getString(R.string.guest_email)));
        }
        emailField.setVisibility(args.getBoolean("add_email") ? View.VISIBLE : View.GONE);

        Button saveButton = rootView.findViewById(R.id.screen_action_button);
        saveButton.setText(R.string.address_save);
        saveButton.setOnClickListener(v -> save(args, selected != null ? selected : new AddressModel()));
        return rootView;
    }

    private void save(Bundle args, AddressModel address) {
        address.setFirst_name(firstNameField.getText().toString().trim());
        address.setLast_name(lastNameField.getText().toString().trim());
        address.setAddress1(address1Field.getText().toString().trim());
        address.setCity(cityField.getText().toString().trim());
        address.setCountry(countryField.getText().toString().trim());
        address.setPincode(pincodeField.getText().toString().trim());
        address.setMobile(mobileField.getText().toString().trim());
        if (emailField.getVisibility() == View.VISIBLE) {
            address.setEmail(emailField.getText().toString().trim());
        }
        if (address.getId() == null) {
            // A new address gets its own id (the checkout takes an address without one as cleared).
            address.setId(java.util.UUID.randomUUID().toString());
        }
        String addressType = args.getString("address_type");
        if (!TextUtils.isEmpty(addressType) && getActivity() instanceof OnCartUpdateListener) {
            ((OnCartUpdateListener) getActivity()).onProfileUpdated(addressType, address);
        }
        dismiss();
    }
}
