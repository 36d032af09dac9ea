package quadetra.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds the fragment_clevertap_notifications layout of the CleverTap notifications screen; no view of it is looked up.
 */
public class FragmentClevertapNotificationsBinding extends StaticLayoutBinding {

    public FragmentClevertapNotificationsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
