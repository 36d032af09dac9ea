/*
 * Shows the feature's title and a details line built from the "app_feature_id" and "page_position"
 * arguments, filled through showArguments from onCreateView.
 */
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
 * The tabbed home screen (home layout 3): shows the feature it was opened for.
 */
public class HomeTabFragment extends Fragment {

    /**
     * Null until onCreateView finds it; showArguments checks it before drawing.
     */
    private TextView titleView;
    private TextView detailsView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_tab, container, false);
        titleView = rootView.findViewById(R.id.screen_title_textView);
        detailsView = rootView.findViewById(R.id.screen_details_textView);
        showArguments();
        return rootView;
    }

    private void showArguments() {
        // Returns early when the title view has not been found, so the setText calls below never
        // run on a null view.
        if (titleView == null) {
            return;
        }
        titleView.setText(FeatureArgs.title(getArguments()));
        // Only set arguments appear, one per line in this key order; app_feature_id 7 with no
        // page_position gives the single line "app_feature_id: 7".
        detailsView.setText(FeatureArgs.describe(getArguments(), "app_feature_id", "page_position"));
    }
}
