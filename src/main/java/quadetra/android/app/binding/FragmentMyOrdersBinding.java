/*
 * Maps the screen's three views into slots through the data binding library and stores them in
 * final fields, turning the error slot into a binding of its own.
 */
package quadetra.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;

/**
 * Binds the my orders screen: the order list, its progress view and the included error view.
 */
public class FragmentMyOrdersBinding extends StaticLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots; slot 0 is the root view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Three slots after the root: list, progress view and error layout, read back by index
        // below.
        sViewsWithIds.put(R.id.recycler_view, 1);
        sViewsWithIds.put(R.id.progress_view, 2);
        sViewsWithIds.put(R.id.error_layout, 3);
    }

    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final DotProgressBar progressView;
    @NonNull
    public final LayoutErrorViewBinding errorLayout;


    public FragmentMyOrdersBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root at 0 plus slots 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentMyOrdersBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.recyclerView = (RecyclerView) bindings[1];
        this.progressView = (DotProgressBar) bindings[2];
        // With no included layouts declared, slot 3 holds the error layout's root view, which
        // LayoutErrorViewBinding.bind wraps in its own binding.
        this.errorLayout = LayoutErrorViewBinding.bind((View) bindings[3]);
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root once all fields are set.
        setRootTag(root);
        invalidateAll();
    }
}
