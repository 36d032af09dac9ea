/*
 * Maps the pull notifications layout's views into typed final fields once, when the binding is
 * built. The public constructor has mapBindings walk the root into an array of seven slots. The
 * private constructor casts each slot to its field, then ties the binding to the root and marks it
 * for a first rebind through StaticLayoutBinding. No variable logic runs, so the fields only give
 * the fragment's code handles to the views.
 */
package quadetra.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;

/**
 * Binds the pull notifications screen: the list, its progress view and the error view.
 */
public class FragmentPullNotificationsBinding extends StaticLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots; slot 0 is the root view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Each slot number here must match the index read in the private constructor. The count 7
        // passed to mapBindings is the highest slot plus one, so adding an id means raising that
        // count.
        sViewsWithIds.put(R.id.recycler_view, 1);
        sViewsWithIds.put(R.id.progress_bar, 2);
        sViewsWithIds.put(R.id.error_layout, 3);
        sViewsWithIds.put(R.id.error_image, 4);
        sViewsWithIds.put(R.id.error_message, 5);
        sViewsWithIds.put(R.id.retry_button, 6);
    }

    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final DotProgressBar progressBar;
    @NonNull
    public final LinearLayout errorLayout;
    @NonNull
    public final ImageView errorImage;
    @NonNull
    public final TextView errorMessage;
    @NonNull
    public final Button retryButton;


    public FragmentPullNotificationsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private FragmentPullNotificationsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each cast assumes the layout's view with that id has this type; for example,
        // recycler_view must be a RecyclerView, or construction throws ClassCastException.
        this.recyclerView = (RecyclerView) bindings[1];
        this.progressBar = (DotProgressBar) bindings[2];
        this.errorLayout = (LinearLayout) bindings[3];
        this.errorImage = (ImageView) bindings[4];
        this.errorMessage = (TextView) bindings[5];
        this.retryButton = (Button) bindings[6];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
