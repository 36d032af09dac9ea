package quadetra.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds the fragment_complete_checkout layout of the complete checkout screen; no view of it is looked up.
 */
public class FragmentCompleteCheckoutBinding extends StaticLayoutBinding {

    public FragmentCompleteCheckoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
