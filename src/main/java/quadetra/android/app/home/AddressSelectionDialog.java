/*
 * Edits one address in a bottom sheet, or manages the signed-in customer's address book when no
 * address type is given. onCreateView fills the form through showForm, then in book mode asks the
 * shop for the list with loadAddresses, which swaps the form for a list of rows. The editing field
 * holds the address the form shows; save copies the fields into that same object and either sends
 * it to the shop and reloads the list, or hands it to the host and closes. Every shop call goes
 * through onShop, and onDestroyView drops the pending ones.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.storefront.requests.CustomerAddressRequest;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.AddressModel;
import quadetra.android.app.R;
import quadetra.android.app.common.AddressFormatter;

/**
 * The address sheet. Arguments: "source_screen", "address_type" (shipping_address or
 * billing_address), the address to edit under R.string.selected_address, "add_email" (ask for the
 * guest's email) and R.string.guest_email. Save hands the address to the host activity through
 * {@link OnCartUpdateListener#onProfileUpdated(String, Object)} with the address type as the tag,
 * and closes. Without an address type (the profile screens) the sheet is the signed-in customer's
 * address book on the shop: its list, add, edit and delete; the shop's refusal shows as a message.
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
    private View addButton;
    private View formLayout;
    private ViewGroup addressList;
    /**
     * The address behind the form: the argument, a list row's own object or a fresh one; save
     * writes the fields into this object itself.
     */
    private AddressModel editing;
    /**
     * Holds each running shop request so onDestroyView can dispose of them together.
     */
    private final CompositeDisposable requests = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_address_selection, container, false);
        // Missing arguments act as an empty bundle, so every lookup below gives null, false or the
        // given default instead of failing.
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
        formLayout = rootView.findViewById(R.id.address_form_layout);
        addressList = rootView.findViewById(R.id.address_list_layout);
        addButton = rootView.findViewById(R.id.address_add_button);
        // Add opens an empty form, since showForm(null) makes a new AddressModel.
        addButton.setOnClickListener(v -> showForm(null));

        AddressModel selected = args.getParcelable(getString(R.string.selected_address));
        // Runs before the guest email fill below, because showForm sets the email field from the
        // address and would otherwise overwrite it; with no selected address the form starts
        // empty.
        showForm(selected);
        if (TextUtils.isEmpty(emailField.getText())) {
            emailField.setText(args.getString(getString(R.string.guest_email)));
        }
        emailField.setVisibility(args.getBoolean("add_email") ? View.VISIBLE : View.GONE);

        Button saveButton = rootView.findViewById(R.id.screen_action_button);
        saveButton.setText(R.string.address_save);
        // The editing field is read when tapped, not now, so Save stores whichever address
        // showForm last put in the form.
        saveButton.setOnClickListener(v -> save(args, editing));
        // Book mode: the form stays visible until the list arrives, when loadAddresses hides it.
        if (TextUtils.isEmpty(args.getString("address_type"))) {
            titleView.setText(R.string.address_title_book);
            loadAddresses();
        }
        return rootView;
    }

    /** The form with this address (a new one when null). */
    private void showForm(AddressModel address) {
        editing = address != null ? address : new AddressModel();
        firstNameField.setText(editing.getFirst_name());
        lastNameField.setText(editing.getLast_name());
        address1Field.setText(editing.getAddress1());
        cityField.setText(editing.getCity());
        countryField.setText(editing.getCountry());
        pincodeField.setText(editing.getPincode());
        mobileField.setText(editing.getMobile());
        emailField.setText(editing.getEmail());
        // Shows the form in place of the list and the add button; loadAddresses switches them
        // back.
        formLayout.setVisibility(View.VISIBLE);
        addressList.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
    }

    /** The customer's addresses from the shop, each with its edit and delete. */
    private void loadAddresses() {
        // The reply is taken as a list of AddressModel, and every call rebuilds all rows from
        // scratch after removeAllViews, so a delete or save shows without leftover rows.
        onShop(() -> CustomerAddressRequest.list(SDKUtility.graphClient(), SDKUtility.getCustomer().accessToken), addresses -> {
            addressList.removeAllViews();
            for (AddressModel address : (ArrayList<AddressModel>) addresses) {
                View row = getLayoutInflater().inflate(R.layout.item_address, addressList, false);
                ((TextView) row.findViewById(R.id.address_textView)).setText(address.getFirst_name() + " " + address.getLast_name()
                        + AddressFormatter.formatLine(address.getAddress1()) + AddressFormatter.formatLine(address.getCity() + " "
                        + address.getPincode()) + AddressFormatter.formatLine(address.getCountry()));
                // Edit passes the row's own object, so a later save changes it in place before the
                // list reloads.
                row.findViewById(R.id.address_edit_button).setOnClickListener(v -> showForm(address));
                // Delete sends the row's id and, once the shop answers, reloads the whole list
                // rather than removing just this row.
                row.findViewById(R.id.address_delete_button).setOnClickListener(v -> onShop(() -> CustomerAddressRequest.delete(
                        SDKUtility.graphClient(), SDKUtility.getCustomer().accessToken, address.getId()), deleted -> loadAddresses()));
                addressList.addView(row);
            }
            formLayout.setVisibility(View.GONE);
            addressList.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        });
    }

    /** Runs a shop request off the main thread; its answer goes to then, the shop's refusal shows as a message. */
    private void onShop(Callable<Object> call, io.reactivex.functions.Consumer<Object> then) {
        // The callable runs on an io thread while both the answer and any error come back on the
        // main thread, so then and the toast may touch views; a failure shows the exception's
        // message in a long toast.
        requests.add(Observable.fromCallable(call).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(then,
                error -> Toast.makeText(requireContext(), error.getMessage(), Toast.LENGTH_LONG).show()));
    }

    @Override
    public void onDestroyView() {
        // Disposing before the view is released stops late answers from writing to removed views;
        // clear also leaves the container usable if the view is made again.
        requests.clear();
        super.onDestroyView();
    }

    private void save(Bundle args, AddressModel address) {
        // Fields are trimmed and written into the given object itself.
        address.setFirst_name(firstNameField.getText().toString().trim());
        address.setLast_name(lastNameField.getText().toString().trim());
        address.setAddress1(address1Field.getText().toString().trim());
        address.setCity(cityField.getText().toString().trim());
        address.setCountry(countryField.getText().toString().trim());
        address.setPincode(pincodeField.getText().toString().trim());
        address.setMobile(mobileField.getText().toString().trim());
        // The email is kept only when the field is shown, so with the field hidden the address
        // keeps the email it had.
        if (emailField.getVisibility() == View.VISIBLE) {
            address.setEmail(emailField.getText().toString().trim());
        }
        // Book mode: the shop stores the address, the list reloads on its answer and the sheet
        // stays open.
        if (TextUtils.isEmpty(args.getString("address_type"))) {
            onShop(() -> CustomerAddressRequest.save(SDKUtility.graphClient(), SDKUtility.getCustomer().accessToken, address),
                    saved -> loadAddresses());
            return;
        }
        if (address.getId() == null) {
            // A new address gets its own id (the checkout takes an address without one as cleared).
            address.setId(java.util.UUID.randomUUID().toString());
        }
        String addressType = args.getString("address_type");
        // The host is told only if it implements OnCartUpdateListener; the sheet closes either
        // way.
        if (!TextUtils.isEmpty(addressType) && getActivity() instanceof OnCartUpdateListener) {
            ((OnCartUpdateListener) getActivity()).onProfileUpdated(addressType, address);
        }
        dismiss();
    }
}
