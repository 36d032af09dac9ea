package quadetra.android.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.Serializable;

import privaza.android.baselib.listeners.OnCartUpdateListener;
import quadetra.android.app.R;
import quadetra.android.app.activities.GuestLoginActivity;

/**
 * The checkout sheet of the cart and the product screen. Arguments: "payment_amount" (float),
 * "source_screen", R.string.is_user_loged_in (the checkout's login type: required, optional or
 * none), R.string.tag_is_from_buy_now, and "order_attributes", "hooks" and R.string.integrations to
 * pass on. Checkout as guest opens the guest login (request 203), which opens the checkout and
 * hands its result back; a result carrying R.string.tag_checkout_failure is reported to the host
 * activity through {@link OnCartUpdateListener#onProfileUpdated(String, Object)} with that tag.
 */
public class AuthFragment extends BottomSheetDialogFragment {

    static final int REQUEST_GUEST_LOGIN = 203;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auth, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView titleView = rootView.findViewById(R.id.screen_title_textView);
        titleView.setText(R.string.auth_title);
        TextView detailsView = rootView.findViewById(R.id.screen_details_textView);
        String loginType = args.getString(getString(R.string.is_user_loged_in), "");
        detailsView.setText(FeatureArgs.describe(args, "payment_amount", "source_screen"));
        Button guestButton = rootView.findViewById(R.id.screen_action_button);
        guestButton.setText(R.string.auth_checkout_as_guest);
        if (loginType.equalsIgnoreCase(getString(R.string.required))) {
            // a required login offers no guest checkout
            guestButton.setVisibility(View.GONE);
            detailsView.append("\n" + getString(R.string.auth_login_required));
        }
        guestButton.setOnClickListener(v -> {
            Intent intent = checkoutIntent(GuestLoginActivity.class, args);
            intent.putExtra("isFromPlaceOrder", true);
            intent.putExtra("is_guest_login", true);
            startActivityForResult(intent, REQUEST_GUEST_LOGIN);
        });
        return rootView;
    }

    private Intent checkoutIntent(Class<? extends Activity> screen, Bundle args) {
        Intent intent = new Intent(requireContext(), screen);
        intent.putExtra("payment_amount", args.getFloat("payment_amount"));
        intent.putExtra(getString(R.string.tag_is_from_buy_now), args.getBoolean(getString(R.string.tag_is_from_buy_now)));
        for (String key : new String[]{"order_attributes", "hooks", getString(R.string.integrations)}) {
            Serializable value = args.getSerializable(key);
            if (value != null) {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || requestCode != REQUEST_GUEST_LOGIN) {
            return;
        }
        String failureTag = getString(R.string.tag_checkout_failure);
        if (data.hasExtra(failureTag)) {
            if (getActivity() instanceof OnCartUpdateListener) {
                ((OnCartUpdateListener) getActivity()).onProfileUpdated(failureTag, data);
            }
        }
        dismiss();
    }
}
