package quadetra.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds the fragment_address_shipping_checkout layout of the shipping address checkout screen; no view of it is looked up.
 */
public class FragmentAddressShippingCheckoutBinding extends StaticLayoutBinding {

    public FragmentAddressShippingCheckoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
