/*
 * Maps the settings layout into one typed field: mapBindings fills a two-slot array (the root and
 * notification_switch), and the private constructor casts slot 1 to SwitchCompat. It then clears
 * the root's tag, ties the binding to the root and flags a rebind that only clears the dirty flag.
 */
package quadetra.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import quadetra.android.app.R;

/**
 * Binds the settings screen: the notification switch.
 */
public class FragmentSettingsBinding extends StaticLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots; slot 0 is the root view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.notification_switch, 1);
    }

    @NonNull
    public final SwitchCompat notificationSwitch;


    public FragmentSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private FragmentSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.notificationSwitch = (SwitchCompat) bindings[1];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Sets the dirty flag and requests a rebind; executeBindings only clears the flag, so
        // nothing on screen changes.
        invalidateAll();
    }
}
