package quadetra.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds the fragment_payment_options_checkout layout of the checkout payment options screen; no view of it is looked up.
 */
public class PaymentOptionsBinding extends StaticLayoutBinding {

    public PaymentOptionsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
