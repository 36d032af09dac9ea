/*
 * Maps the variant chooser layout into ten typed fields for the sheet's code. The public
 * constructor has mapBindings collect the root and ten views with ids into an eleven-slot array,
 * and the private constructor casts slots 1 to 10 in order. It then clears the root's tag, ties
 * the binding to the root and flags a first rebind through StaticLayoutBinding, which binds no
 * variables.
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

import quadetra.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;

/**
 * Binds the variant chooser sheet: the product image, title and prices, the option rows and
 * the add to cart button.
 */
public class FragmentVariantChooserBinding extends StaticLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots; slot 0 is the root view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot numbers run from 1 to 10 without gaps and match the indexes read below. The count
        // 11 given to mapBindings is slot 10 plus one, so a new id would take slot 11 and the
        // count would become 12.
        sViewsWithIds.put(R.id.image_product, 1);
        sViewsWithIds.put(R.id.progress_image, 2);
        sViewsWithIds.put(R.id.text_title, 3);
        sViewsWithIds.put(R.id.text_variant_title, 4);
        sViewsWithIds.put(R.id.text_price, 5);
        sViewsWithIds.put(R.id.text_compare_price, 6);
        sViewsWithIds.put(R.id.text_discount, 7);
        sViewsWithIds.put(R.id.layout_options, 8);
        sViewsWithIds.put(R.id.text_view_details, 9);
        sViewsWithIds.put(R.id.button_add_to_cart, 10);
    }

    @NonNull
    public final ImageView imageProduct;
    @NonNull
    public final DotProgressBar progressImage;
    @NonNull
    public final TextView textTitle;
    @NonNull
    public final TextView textVariantTitle;
    @NonNull
    public final TextView textPrice;
    @NonNull
    public final TextView textComparePrice;
    @NonNull
    public final TextView textDiscount;
    @NonNull
    public final LinearLayout layoutOptions;
    @NonNull
    public final TextView textViewDetails;
    @NonNull
    public final Button buttonAddToCart;


    public FragmentVariantChooserBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private FragmentVariantChooserBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 as the local field count because there are no observable fields; this
        // constructor does not call mapBindings itself but receives the already filled array.
        super(bindingComponent, root, 0);
        this.imageProduct = (ImageView) bindings[1];
        this.progressImage = (DotProgressBar) bindings[2];
        this.textTitle = (TextView) bindings[3];
        this.textVariantTitle = (TextView) bindings[4];
        this.textPrice = (TextView) bindings[5];
        this.textComparePrice = (TextView) bindings[6];
        // Five of the views with ids are TextViews; a layout change that turns, say, text_discount
        // into another type breaks its cast when the binding is built, not at first use.
        this.textDiscount = (TextView) bindings[7];
        this.layoutOptions = (LinearLayout) bindings[8];
        this.textViewDetails = (TextView) bindings[9];
        this.buttonAddToCart = (Button) bindings[10];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
