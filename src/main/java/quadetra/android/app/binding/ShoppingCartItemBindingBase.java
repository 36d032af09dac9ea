/*
 * Gives the shopping cart item's binding a base that only stores views. A subclass finds the views
 * and passes each one to the protected constructor. The constructor hands the binding component,
 * root and local field count on to ViewDataBinding, then assigns every view argument to its
 * matching final field. The class binds no data itself; because it is abstract and overrides
 * nothing, the subclass must supply ViewDataBinding's binding methods.
 */
package quadetra.android.app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

/**
 * Holds one final field per view of the shopping cart item layout, in the order of its ids.
 */
public abstract class ShoppingCartItemBindingBase extends ViewDataBinding {
    @NonNull
    public final FlowLayout flowLayoutPrice;
    @NonNull
    public final ImageView imgViewProductImage;
    @NonNull
    public final DotProgressBar imgViewProductImagePb;
    @NonNull
    public final TextView itemAvailabilityTextview;
    @NonNull
    public final TextView itemDiscountLableTextview;
    @NonNull
    public final RelativeLayout layoutUserImage;
    @NonNull
    public final LinearLayout linearLayoutPrice;
    @NonNull
    public final LinearLayout linearSizeQty;
    /**
     * rootLayout is a separate field from the root passed to the constructor; nothing here checks
     * whether the two are the same view.
     */
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final TextView shippingChargesShoppingCartNameTextview;
    @NonNull
    public final RelativeLayout shippingChargesShoppingCartRelativeLayout;
    @NonNull
    public final TextView shippingChargesShoppingCartValueTextview;
    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View shoppingCartBorderView;
    /**
     * The three variant option views are separate fields, so there is a view for at most three
     * options here.
     */
    @NonNull
    public final TextView shoppingCartItemVariantOption1;
    @NonNull
    public final TextView shoppingCartItemVariantOption2;
    @NonNull
    public final TextView shoppingCartItemVariantOption3;
    @NonNull
    public final TextView tvSubscriptionString;
    @NonNull
    public final TextView txtDiscountPercent;
    @NonNull
    public final TextView txtItemQtyValue;
    @NonNull
    public final TextView txtPriceDiscounted;
    @NonNull
    public final TextView txtPriceDiscountedNew;
    @NonNull
    public final TextView txtPriceMrp;
    @NonNull
    public final TextView txtQty;
    @NonNull
    public final TextView txtviewName;
    @NonNull
    public final TextView txtviewNo;
    @NonNull
    public final TextView txtviewProductName;

    /**
     * Parameters come in the same order as the fields. Many share the type TextView, so swapping
     * two of them compiles and silently binds the wrong views. None is checked for null here, so
     * the caller must pass real views.
     */
    protected ShoppingCartItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , FlowLayout flowLayoutPrice
        , ImageView imgViewProductImage
        , DotProgressBar imgViewProductImagePb
        , TextView itemAvailabilityTextview
        , TextView itemDiscountLableTextview
        , RelativeLayout layoutUserImage
        , LinearLayout linearLayoutPrice
        , LinearLayout linearSizeQty
        , RelativeLayout rootLayout
        , TextView shippingChargesShoppingCartNameTextview
        , RelativeLayout shippingChargesShoppingCartRelativeLayout
        , TextView shippingChargesShoppingCartValueTextview
        , View shoppingCartBorderView
        , TextView shoppingCartItemVariantOption1
        , TextView shoppingCartItemVariantOption2
        , TextView shoppingCartItemVariantOption3
        , TextView tvSubscriptionString
        , TextView txtDiscountPercent
        , TextView txtItemQtyValue
        , TextView txtPriceDiscounted
        , TextView txtPriceDiscountedNew
        , TextView txtPriceMrp
        , TextView txtQty
        , TextView txtviewName
        , TextView txtviewNo
        , TextView txtviewProductName
    ) {
        // The ViewDataBinding constructor runs first, as Java requires; each final field must then
        // be assigned exactly once in this body or the class does not compile.
        super(_bindingComponent, _root, _localFieldCount);
        this.flowLayoutPrice = flowLayoutPrice;
        this.imgViewProductImage = imgViewProductImage;
        this.imgViewProductImagePb = imgViewProductImagePb;
        this.itemAvailabilityTextview = itemAvailabilityTextview;
        this.itemDiscountLableTextview = itemDiscountLableTextview;
        this.layoutUserImage = layoutUserImage;
        this.linearLayoutPrice = linearLayoutPrice;
        this.linearSizeQty = linearSizeQty;
        this.rootLayout = rootLayout;
        this.shippingChargesShoppingCartNameTextview = shippingChargesShoppingCartNameTextview;
        this.shippingChargesShoppingCartRelativeLayout = shippingChargesShoppingCartRelativeLayout;
        this.shippingChargesShoppingCartValueTextview = shippingChargesShoppingCartValueTextview;
        this.shoppingCartBorderView = shoppingCartBorderView;
        this.shoppingCartItemVariantOption1 = shoppingCartItemVariantOption1;
        this.shoppingCartItemVariantOption2 = shoppingCartItemVariantOption2;
        this.shoppingCartItemVariantOption3 = shoppingCartItemVariantOption3;
        this.tvSubscriptionString = tvSubscriptionString;
        this.txtDiscountPercent = txtDiscountPercent;
        this.txtItemQtyValue = txtItemQtyValue;
        this.txtPriceDiscounted = txtPriceDiscounted;
        this.txtPriceDiscountedNew = txtPriceDiscountedNew;
        this.txtPriceMrp = txtPriceMrp;
        this.txtQty = txtQty;
        this.txtviewName = txtviewName;
        this.txtviewNo = txtviewNo;
        // Adding a view means adding a field, a parameter in the matching position and an
        // assignment here, and every subclass call must change with it.
        this.txtviewProductName = txtviewProductName;
    }
}
