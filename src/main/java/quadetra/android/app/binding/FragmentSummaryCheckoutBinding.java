package quadetra.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds the fragment_summary_checkout layout of the checkout summary screen; no view of it is looked up.
 */
public class FragmentSummaryCheckoutBinding extends StaticLayoutBinding {

    public FragmentSummaryCheckoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
