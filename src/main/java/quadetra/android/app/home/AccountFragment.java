package quadetra.android.app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import quadetra.android.app.R;

/**
 * The account screen of the profile feature: shows the feature and the last reply the host passed on
 * (its "TAG" and "message").
 */
public class AccountFragment extends Fragment {

    private TextView titleView;
    private TextView detailsView;
    private Bundle lastResult;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        titleView = rootView.findViewById(R.id.screen_title_textView);
        detailsView = rootView.findViewById(R.id.screen_details_textView);
        showArguments();
        return rootView;
    }

    /** Redraws when the host comes back to the screen. */
    public void refreshData() {
        showArguments();
    }

    /** The profile changed (event user_profile_page): redraws. */
    public void updateProfile() {
        showArguments();
    }

    /** The address changed (event user_profile_page_update_address): redraws. */
    public void updateAddress() {
        showArguments();
    }

    /** A service reply the container passes on: shown with the arguments. */
    public void onRequestResult(Bundle bundle) {
        lastResult = bundle;
        showArguments();
    }

    /** A service reply the main menu passes on; the same as {@link #onRequestResult(Bundle)}. */
    public void onBundleReceived(Bundle bundle) {
        onRequestResult(bundle);
    }

    private void showArguments() {
        if (titleView == null) {
            return;
        }
        titleView.setText(FeatureArgs.title(getArguments()));
        String details = FeatureArgs.describe(getArguments(), "app_feature_id");
        if (lastResult != null) {
            details += "\n" + FeatureArgs.describe(lastResult, "TAG", "message");
        }
        detailsView.setText(details);
    }
}
