/*
 * Maps one order confirmation item layout into typed fields: mapBindings fills eight slots from
 * the root and seven ids, and the private constructor casts every slot, including slot 0, which
 * becomes orderItemContainer. It then clears the root's tag through that field, sets the root tag
 * and invalidates, the same sequence the other static bindings here follow, with no variables
 * bound.
 */
package quadetra.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import quadetra.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;

/**
 * Binds one order confirmation item: its image with progress view, name, variant, attributes,
 * cost and quantity. The root is the item container.
 */
public class OrderConfirmItemBinding extends StaticLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots; slot 0 is the root view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The count 8 passed to mapBindings covers slot 0 plus these seven ids; slot numbers must
        // stay in step with the indexes cast in the private constructor.
        sViewsWithIds.put(R.id.iv_order_item_image, 1);
        sViewsWithIds.put(R.id.image_progress, 2);
        sViewsWithIds.put(R.id.tv_order_item_name, 3);
        sViewsWithIds.put(R.id.tv_order_item_variant, 4);
        sViewsWithIds.put(R.id.tv_order_item_attributes, 5);
        sViewsWithIds.put(R.id.tv_order_item_cost, 6);
        sViewsWithIds.put(R.id.tv_order_item_quantity, 7);
    }

    @NonNull
    public final LinearLayout orderItemContainer;
    @NonNull
    public final ImageView ivOrderItemImage;
    @NonNull
    public final DotProgressBar imageProgress;
    @NonNull
    public final TextView tvOrderItemName;
    @NonNull
    public final TextView tvOrderItemVariant;
    @NonNull
    public final TextView tvOrderItemAttributes;
    @NonNull
    public final TextView tvOrderItemCost;
    @NonNull
    public final TextView tvOrderItemQuantity;


    public OrderConfirmItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private OrderConfirmItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Unlike the sibling bindings, this one keeps slot 0, the root, as a field, so the item's
        // root must be a LinearLayout or this cast throws.
        this.orderItemContainer = (LinearLayout) bindings[0];
        this.ivOrderItemImage = (ImageView) bindings[1];
        this.imageProgress = (DotProgressBar) bindings[2];
        this.tvOrderItemName = (TextView) bindings[3];
        this.tvOrderItemVariant = (TextView) bindings[4];
        this.tvOrderItemAttributes = (TextView) bindings[5];
        this.tvOrderItemCost = (TextView) bindings[6];
        this.tvOrderItemQuantity = (TextView) bindings[7];
        // This is the same view as bindings[0]; its tag is cleared before setRootTag ties this
        // binding to it.
        this.orderItemContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
