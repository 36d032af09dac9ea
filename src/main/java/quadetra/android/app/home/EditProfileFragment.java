/*
 * Edits the signed-in customer's profile: onCreateView fills four text fields from the SDK's
 * customer and wires Done. Done builds a JSON object of the non-blank trimmed fields and sends it
 * with the customer's access token through UpdateCustomerRequest on an io thread, handling the
 * result on the main thread. Success sends "user_update_broadcast", shows a toast and finishes the
 * activity with RESULT_OK; an error shows its message and leaves the screen open. With no
 * customer, Done finishes at once without a request.
 */
package quadetra.android.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import ecommerce.plobalapps.shopify.storefront.requests.UpdateCustomerRequest;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import quadetra.android.app.R;

/**
 * The edit-profile screen (container edit_profile_info): the signed-in customer's first and last
 * name, email and phone; Done saves the changes on the shop (customerUpdate), tells the screens
 * showing the customer ("user_update_broadcast") and closes the container with RESULT_OK; the
 * shop's refusal (e.g. an email already taken) shows as a message.
 */
public class EditProfileFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        TextView titleView = rootView.findViewById(R.id.screen_title_textView);
        titleView.setText(FeatureArgs.title(getArguments()));
        TextView detailsView = rootView.findViewById(R.id.screen_details_textView);
        // Shows "app_feature_id: <value>" when that argument is set, otherwise an empty line.
        detailsView.setText(FeatureArgs.describe(getArguments(), "app_feature_id"));
        Button doneButton = rootView.findViewById(R.id.screen_action_button);
        doneButton.setText(R.string.done);
        // Field order matters: index i pairs with keys[i] in the click handler, so first name,
        // last name, email and phone must stay in this order in both arrays.
        EditText[] fields = {rootView.findViewById(R.id.edit_profile_first_name_editText),
                rootView.findViewById(R.id.edit_profile_last_name_editText),
                rootView.findViewById(R.id.edit_profile_email_editText),
                rootView.findViewById(R.id.edit_profile_phone_editText)};
        // The returned instance is unused; the call is made before the static getCustomer reads
        // the customer.
        SDKUtility.getInstance(requireContext());
        CustomerModel customer = SDKUtility.getCustomer();
        // With no signed-in customer the fields stay empty.
        if (customer != null) {
            fields[0].setText(customer.firstName);
            fields[1].setText(customer.lastName);
            fields[2].setText(customer.email);
            fields[3].setText(customer.phone);
        }
        doneButton.setOnClickListener(v -> {
            Activity activity = requireActivity();
            // No customer means nothing to update, so the screen closes with RESULT_OK as if
            // saved.
            if (customer == null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
            }
            String[] keys = {"firstName", "lastName", "email", "phone"};
            Observable.fromCallable(() -> {
                JSONObject changes = new JSONObject();
                for (int i = 0; i < keys.length; i++) {
                    // Values are trimmed and blank ones are left out, so a phone field of "  "
                    // sends only the other three keys and a cleared field sends nothing for its
                    // key.
                    String value = fields[i].getText().toString().trim();
                    if (!TextUtils.isEmpty(value)) {
                        changes.put(keys[i], value);
                    }
                }
                // Runs inside fromCallable, so both the field reads above and this request happen
                // on the io scheduler chosen next.
                return UpdateCustomerRequest.update(SDKUtility.graphClient(), customer.accessToken, changes);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(updated -> {
                // The broadcast and toast use the activity captured at the tap, and go out before
                // that activity finishes.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("user_update_broadcast"));
                Toast.makeText(activity, R.string.profile_updated, Toast.LENGTH_LONG).show();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }, error -> Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show());
        });
        return rootView;
    }
}
