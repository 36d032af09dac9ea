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
 * The cart screen of the cart layouts other than 2, in the main menu, its cart drawer and the
 * container: shows the feature, where it is shown (typeOfCart) and the amount it was opened with.
 */
public class CartFragment3 extends Fragment {

    private TextView titleView;
    private TextView detailsView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart_3, container, false);
        titleView = rootView.findViewById(R.id.screen_title_textView);
        detailsView = rootView.findViewById(R.id.screen_details_textView);
        showArguments();
        return rootView;
    }

    /** Redraws from the arguments when the menu or content needs a refresh. */
    public void refreshData() {
        showArguments();
    }

    /** Redraws when the host comes back to the cart. */
    public void refreshCart() {
        showArguments();
    }

    /** The cart drawer starts to open: the cart is redrawn before it shows. */
    public void onDrawerDragging() {
        showArguments();
    }

    private void showArguments() {
        if (titleView == null) {
            return;
        }
        titleView.setText(FeatureArgs.title(getArguments()));
        detailsView.setText(FeatureArgs.describe(getArguments(), "app_feature_id", "typeOfCart", "payment_amount"));
    }
}
