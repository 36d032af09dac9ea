package quadetra.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds the fragment_delete_user_account_consent layout of the delete account consent screen; no view of it is looked up.
 */
public class FragmentDeleteUserAccountConsentBinding extends StaticLayoutBinding {

    public FragmentDeleteUserAccountConsentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
