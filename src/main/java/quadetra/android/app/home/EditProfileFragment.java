package quadetra.android.app.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import quadetra.android.app.R;

/**
 * The edit-profile screen (container edit_profile_info): shows the feature it was opened for; Done
 * closes the container with RESULT_OK.
 */
public class EditProfileFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        TextView titleView = rootView.findViewById(R.id.screen_title_textView);
        titleView.setText(FeatureArgs.title(getArguments()));
        TextView detailsView = rootView.findViewById(R.id.screen_details_textView);
        detailsView.setText(FeatureArgs.describe(getArguments(), "app_feature_id"));
        Button doneButton = rootView.findViewById(R.id.screen_action_button);
        doneButton.setText(R.string.done);
        doneButton.setOnClickListener(v -> {
            Activity activity = requireActivity();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        });
        return rootView;
    }
}
