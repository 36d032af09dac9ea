package quadetra.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds the one_page_checkout layout of the one page checkout screen; no view of it is looked up.
 */
public class OnePageCheckoutBinding extends StaticLayoutBinding {

    public OnePageCheckoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
