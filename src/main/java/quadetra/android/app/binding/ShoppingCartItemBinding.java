/*
 * Binds one shopping cart item row, whose 25 views are looked up by id and exposed through the
 * base class, with no data expressions evaluated. mapBindings fills a 26-slot array, and the
 * private constructor casts each slot to the type of the matching base parameter. It then tags the
 * root and calls invalidateAll() to request the first pass. After construction the only state is
 * mDirtyFlags: invalidateAll() sets it, executeBindings() clears it and hasPendingBindings() reads
 * it, each inside synchronized(this).
 */
package quadetra.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import quadetra.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

public class ShoppingCartItemBinding extends ShoppingCartItemBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Indexes run from 1 to 25, with 0 kept for the root. The count passed to mapBindings must
     * therefore be 26 so that index 25 fits.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.layout_user_image, 1);
        sViewsWithIds.put(R.id.imgView_product_image, 2);
        sViewsWithIds.put(R.id.txt_qty, 3);
        sViewsWithIds.put(R.id.imgView_product_image_pb, 4);
        sViewsWithIds.put(R.id.txtview_product_name, 5);
        sViewsWithIds.put(R.id.linear_size_qty, 6);
        sViewsWithIds.put(R.id.txtview_name, 7);
        sViewsWithIds.put(R.id.txtview_no, 8);
        sViewsWithIds.put(R.id.txt_price_discounted_new, 9);
        sViewsWithIds.put(R.id.shopping_cart_item_variant_option_1, 10);
        sViewsWithIds.put(R.id.shopping_cart_item_variant_option_2, 11);
        sViewsWithIds.put(R.id.shopping_cart_item_variant_option_3, 12);
        sViewsWithIds.put(R.id.txt_item_qty_value, 13);
        sViewsWithIds.put(R.id.linear_layout_price, 14);
        sViewsWithIds.put(R.id.flow_layout_price, 15);
        sViewsWithIds.put(R.id.txt_price_discounted, 16);
        sViewsWithIds.put(R.id.txt_price_mrp, 17);
        sViewsWithIds.put(R.id.txt_discount_percent, 18);
        sViewsWithIds.put(R.id.tvSubscriptionString, 19);
        sViewsWithIds.put(R.id.shipping_charges_shopping_cart_relative_layout, 20);
        sViewsWithIds.put(R.id.shipping_charges_shopping_cart_name_textview, 21);
        sViewsWithIds.put(R.id.shipping_charges_shopping_cart_value_textview, 22);
        sViewsWithIds.put(R.id.item_availability_textview, 23);
        sViewsWithIds.put(R.id.item_discount_lable_textview, 24);
        sViewsWithIds.put(R.id.shopping_cart_border_view, 25);
    }
    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work even before invalidateAll() runs.
     */
    private long mDirtyFlags = -1L;

    public ShoppingCartItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 26 slots: the root at index 0 plus the 25 mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private ShoppingCartItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's parameter order, not index order. The first
        // view passed is bindings[15], R.id.flow_layout_price, cast to FlowLayout. Index 4 is cast
        // to DotProgressBar, and index 25, R.id.shopping_cart_border_view, is passed as a plain
        // View. The layout must put views of those classes under those ids, or this cast throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (FlowLayout) bindings[15]
            , (ImageView) bindings[2]
            , (DotProgressBar) bindings[4]
            , (TextView) bindings[23]
            , (TextView) bindings[24]
            , (RelativeLayout) bindings[1]
            , (LinearLayout) bindings[14]
            , (LinearLayout) bindings[6]
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[21]
            , (RelativeLayout) bindings[20]
            , (TextView) bindings[22]
            , (View) bindings[25]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[19]
            , (TextView) bindings[18]
            , (TextView) bindings[13]
            , (TextView) bindings[16]
            , (TextView) bindings[9]
            , (TextView) bindings[17]
            , (TextView) bindings[3]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[5]
            );
        // Drops the root's existing tag. setRootTag then records this binding on the root so the
        // view can later be mapped back to its binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, which later leads to executeBindings().
        // Calling it last means every view field is already assigned when the request is made.
        invalidateAll();
    }
    /**
     * Sets the dirty flag to 1 under the lock, then calls requestRebind() outside the lock.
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
        // Any nonzero value counts as pending, so both the initial -1 and the 1 set by
        // invalidateAll() give true. Only executeBindings() returns the flag to 0.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the flag to 0 under the lock. Afterwards hasPendingBindings() returns false until invalidateAll() sets the flag
     * again.
     */
    @Override
    protected void executeBindings() {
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
