package quadetra.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds the fragment_payment_options_dialog layout of the payment options dialog; no view of it is looked up.
 */
public class PaymentOptionsCompactBinding extends StaticLayoutBinding {

    public PaymentOptionsCompactBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
