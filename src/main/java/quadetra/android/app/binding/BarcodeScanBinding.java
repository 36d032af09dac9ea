/*
 * Binds the barcode scan screen layout by looking up its views by id; no data values are set on
 * them. The public constructor has mapBindings walk the inflated tree into a 12-slot array. The
 * private constructor casts those slots to the types the base class expects, tags the root and
 * calls invalidateAll(). After that, mDirtyFlags is the only state: invalidateAll() sets it,
 * executeBindings() clears it and hasPendingBindings() reads it, each inside synchronized(this).
 */
package quadetra.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import quadetra.android.app.R;
import quadetra.android.app.view.camera.CameraSourcePreview;
import quadetra.android.app.view.camera.GraphicOverlay;

public class BarcodeScanBinding extends BarcodeScanBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its index in the bindings array. Index 0 is left for the root, so the
     * ids use 1 to 11. A second put with the same id would overwrite the earlier index.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.barcode_textsearch_relativeLayout, 1);
        sViewsWithIds.put(R.id.barcode_backarrow_imageview, 2);
        sViewsWithIds.put(R.id.barcode_search_textView, 3);
        sViewsWithIds.put(R.id.barcode_searchbox_relativeLayout, 4);
        sViewsWithIds.put(R.id.barcode_search_editText, 5);
        sViewsWithIds.put(R.id.barcode_search_imageView, 6);
        sViewsWithIds.put(R.id.barcode_or_textView, 7);
        sViewsWithIds.put(R.id.barcode_overlay_imageView, 8);
        sViewsWithIds.put(R.id.barcode_scan_textView, 9);
        sViewsWithIds.put(R.id.barcode_preview, 10);
        sViewsWithIds.put(R.id.barcode_graphicOverlay, 11);
    }
    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work before invalidateAll() runs.
     */
    private long mDirtyFlags = -1L;

    public BarcodeScanBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 12 covers the root plus the 11 ids above, and it must stay one more than
        // the highest index, 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private BarcodeScanBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's parameter order, not index order. For
        // example, R.id.barcode_preview is put at index 10, so bindings[10] is cast to
        // CameraSourcePreview and passed fifth. If the layout has a view of another class under
        // that id, construction fails here with ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (GraphicOverlay) bindings[11]
            , (TextView) bindings[7]
            , (ImageView) bindings[8]
            , (CameraSourcePreview) bindings[10]
            , (TextView) bindings[9]
            , (TextView) bindings[5]
            , (ImageView) bindings[6]
            , (TextView) bindings[3]
            , (RelativeLayout) bindings[4]
            , (RelativeLayout) bindings[1]
            , (RelativeLayout) bindings[0]
            );
        // Clears the root's existing tag so that setRootTag can then store this binding on the
        // root view, where it can be looked up from the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Sets the dirty flag to 1 under the lock, then calls requestRebind() outside it.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The layout has no variables to push into views, so clearing the flag is the whole
        // binding pass.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * The layout declares no variables, so no variable id is taken.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    /**
     * Nothing is observed (0 local fields), so no field change needs a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
