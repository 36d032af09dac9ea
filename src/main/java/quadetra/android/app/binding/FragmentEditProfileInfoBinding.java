package quadetra.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds the fragment_edit_profile_info layout of the edit profile info screen; no view of it is looked up.
 */
public class FragmentEditProfileInfoBinding extends StaticLayoutBinding {

    public FragmentEditProfileInfoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
