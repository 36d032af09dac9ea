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
 * The editable cart screen: shows the feature, the amount it was opened with and whether the
 * host's edit action has put it in edit mode.
 */
public class CartFragment2 extends Fragment {

    private TextView titleView;
    private TextView detailsView;
    private boolean editMode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart_2, container, false);
        titleView = rootView.findViewById(R.id.screen_title_textView);
        detailsView = rootView.findViewById(R.id.screen_details_textView);
        showArguments();
        return rootView;
    }

    /** Redraws when the host comes back to the cart. */
    public void refreshCart() {
        showArguments();
    }

    /** The host's edit/done action: edit mode on or off. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        showArguments();
    }

    private void showArguments() {
        if (titleView == null) {
            return;
        }
        titleView.setText(FeatureArgs.title(getArguments()));
        detailsView.setText(FeatureArgs.describe(getArguments(), "app_feature_id", "typeOfCart", "payment_amount")
                + "\n" + getString(editMode ? R.string.cart_edit_mode_on : R.string.cart_edit_mode_off));
    }
}
