/*
 * Binds the single page checkout screen by locating its views by id and handing them to
 * SinglePageCheckoutBindingBase as public fields; no data expressions are evaluated. Construction
 * runs in a fixed order. First mapBindings walks the inflated tree into an 85-slot array. Then the
 * private constructor passes indexes 1 to 84 to the base constructor and keeps index 0 in its own
 * rootLayout. Finally the root is tagged and invalidateAll() requests the first pass. From then on
 * mDirtyFlags is the only state: invalidateAll() sets it, executeBindings() clears it and
 * hasPendingBindings() reads it, each inside synchronized(this).
 */
package quadetra.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

/**
 * Binds the single page checkout layout: 84 mapped ids plus the root view in slot 0.
 */
public class SinglePageCheckoutBinding extends SinglePageCheckoutBindingBase  {

    /**
     * No included layouts are declared, so mapBindings creates no nested bindings for this screen.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 1 through 84. Slot 0 is reserved for the root view, so the count
     * passed to mapBindings must be 85.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The index given to each id must match the bindings index that the private constructor
        // reads for that view. If an id is renumbered without changing its cast, the wrong view
        // reaches a base field, or construction fails with ClassCastException.
        sViewsWithIds.put(R.id.toolbar_onepage, 1);
        sViewsWithIds.put(R.id.checkout_header_divider, 2);
        // toolbar_onepage and checkout_header_divider fill indexes 1 and 2, which the base stores
        // as the plain View fields toolbarDivider and headerDivider.
        sViewsWithIds.put(R.id.single_page_checkout_statusbar_price_relativeLayout, 3);
        sViewsWithIds.put(R.id.single_checkout_statusbar_item_count_textview, 4);
        sViewsWithIds.put(R.id.single_checkout_statusbar_total_textview, 5);
        sViewsWithIds.put(R.id.btn_myprofile_login, 6);
        sViewsWithIds.put(R.id.textViewProfile_login, 7);
        sViewsWithIds.put(R.id.layout_shopping_cart_RelativeLayout, 8);
        sViewsWithIds.put(R.id.address_shipping_selected_address_relativeLayout, 9);
        sViewsWithIds.put(R.id.layout_address, 10);
        sViewsWithIds.put(R.id.address_shipping_selected_address_title_relative, 11);
        sViewsWithIds.put(R.id.place_imageView, 12);
        sViewsWithIds.put(R.id.address_shipping_selected_address_title_textview, 13);
        sViewsWithIds.put(R.id.address_shipping_selected_address_edit_imageView, 14);
        sViewsWithIds.put(R.id.address_shipping_selected_address_add_imageView, 15);
        sViewsWithIds.put(R.id.address_shipping_selected_address_textview_name, 16);
        sViewsWithIds.put(R.id.address_shipping_selected_address_textview, 17);
        sViewsWithIds.put(R.id.divder_payment, 18);
        sViewsWithIds.put(R.id.layout_payment_view, 19);
        sViewsWithIds.put(R.id.payment_title_relative, 20);
        sViewsWithIds.put(R.id.card_imageView, 21);
        sViewsWithIds.put(R.id.payment_title_textview, 22);
        sViewsWithIds.put(R.id.payment_card_edit_imageView, 23);
        sViewsWithIds.put(R.id.payment_add_imageView, 24);
        sViewsWithIds.put(R.id.payment_textview_name, 25);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_RelativeLayout, 26);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_TextView, 27);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_image, 28);
        sViewsWithIds.put(R.id.billing_address, 29);
        sViewsWithIds.put(R.id.address_billing_selected_address_title_relative, 30);
        sViewsWithIds.put(R.id.icon_address_selected, 31);
        sViewsWithIds.put(R.id.address_billing_selected_address_textview_name, 32);
        sViewsWithIds.put(R.id.address_billing_selected_address_edit_imageView, 33);
        sViewsWithIds.put(R.id.address_billing_selected_address_textview, 34);
        sViewsWithIds.put(R.id.free_order_rate_relativeLayout, 35);
        sViewsWithIds.put(R.id.free_order_rate_txtview, 36);
        sViewsWithIds.put(R.id.layout_order_summary, 37);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_relativeLayout, 38);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_title_relative, 39);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_title_textview, 40);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_edit_imageView, 41);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_textview, 42);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_value_textview, 43);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_progressBar, 44);
        sViewsWithIds.put(R.id.layout_shipping_rate, 45);
        // Indexes 46 and 66 are the only RecyclerViews, stored as shippingRatesList and
        // summaryLineItemList; no adapter is set on either in this class.
        sViewsWithIds.put(R.id.shipping_rates_list_recylerView, 46);
        sViewsWithIds.put(R.id.view_empty, 47);
        sViewsWithIds.put(R.id.summary_discount_relativeLayout, 48);
        sViewsWithIds.put(R.id.summary_discount_title_textview, 49);
        sViewsWithIds.put(R.id.layout_coupon_code, 50);
        sViewsWithIds.put(R.id.img_coupancode, 51);
        sViewsWithIds.put(R.id.txtview_couponcode, 52);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_view, 53);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_tv, 54);
        sViewsWithIds.put(R.id.img_coupon_select, 55);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_success_status_tv, 56);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_title_tv, 57);
        sViewsWithIds.put(R.id.offers_divider, 58);
        sViewsWithIds.put(R.id.layout_gift_card, 59);
        sViewsWithIds.put(R.id.img_giftcard, 60);
        sViewsWithIds.put(R.id.txtview_giftcard, 61);
        sViewsWithIds.put(R.id.img_giftcard_select, 62);
        sViewsWithIds.put(R.id.payment_options_gift_card_flow_layout, 63);
        sViewsWithIds.put(R.id.summary_line_item_relativeLayout, 64);
        sViewsWithIds.put(R.id.summary_line_item_title_textview, 65);
        sViewsWithIds.put(R.id.summary_line_item_recyclerview, 66);
        sViewsWithIds.put(R.id.summary_order_details_relativeLayout, 67);
        sViewsWithIds.put(R.id.summary_order_details_title_relative, 68);
        sViewsWithIds.put(R.id.summary_order_details_title_textview, 69);
        sViewsWithIds.put(R.id.summary_order_details_items_LinearLayout, 70);
        sViewsWithIds.put(R.id.line_1, 71);
        sViewsWithIds.put(R.id.summary_order_details_total_relativeLayout, 72);
        sViewsWithIds.put(R.id.summary_order_details_total_TextView, 73);
        sViewsWithIds.put(R.id.summary_order_details_total_value_TextView, 74);
        // Index 75 is the only view cast to Button. Indexes 44 and 76 are the only ones cast to
        // DotProgressBar.
        sViewsWithIds.put(R.id.checkout_confirm_button, 75);
        sViewsWithIds.put(R.id.checkout_confirm_button_progrssBar, 76);
        sViewsWithIds.put(R.id.progressBar_main, 77);
        sViewsWithIds.put(R.id.img_offer, 78);
        sViewsWithIds.put(R.id.layout_tax, 79);
        sViewsWithIds.put(R.id.ll_loyalty_discount, 80);
        sViewsWithIds.put(R.id.shipping_message_textview, 81);
        sViewsWithIds.put(R.id.selected_shipping_relativeLayout, 82);
        sViewsWithIds.put(R.id.discount_title_textview, 83);
        sViewsWithIds.put(R.id.layout_discount, 84);
    }
    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work before invalidateAll() runs.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * Asks for 85 slots: the root plus 84 ids.
     */
    public SinglePageCheckoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 85, sIncludes, sViewsWithIds));
    }
    private SinglePageCheckoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's parameter order, not index order. For
        // example, R.id.btn_myprofile_login is put at index 6, so bindings[6] is cast to TextView
        // and passed twentieth, landing in myProfileLogin. R.id.checkout_confirm_button at index
        // 75 is cast to Button and lands in confirmButton, the twenty-second parameter. If the
        // layout has a view of another class under one of these ids, construction fails here with
        // ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[33]
            , (TextView) bindings[34]
            , (TextView) bindings[32]
            , (RelativeLayout) bindings[30]
            , (ImageView) bindings[15]
            , (ImageView) bindings[14]
            , (RelativeLayout) bindings[9]
            , (TextView) bindings[17]
            , (TextView) bindings[16]
            , (RelativeLayout) bindings[11]
            , (TextView) bindings[13]
            , (ImageView) bindings[41]
            , (DotProgressBar) bindings[44]
            , (RelativeLayout) bindings[38]
            , (TextView) bindings[42]
            , (RelativeLayout) bindings[39]
            , (TextView) bindings[40]
            , (TextView) bindings[43]
            , (LinearLayout) bindings[29]
            , (TextView) bindings[6]
            , (ImageView) bindings[21]
            , (Button) bindings[75]
            , (DotProgressBar) bindings[76]
            , (View) bindings[2]
            , (ImageView) bindings[28]
            , (RelativeLayout) bindings[26]
            , (TextView) bindings[27]
            , (TextView) bindings[18]
            , (RelativeLayout) bindings[35]
            , (TextView) bindings[36]
            , (ImageView) bindings[31]
            , (ImageView) bindings[51]
            , (ImageView) bindings[55]
            , (ImageView) bindings[60]
            , (ImageView) bindings[62]
            , (LinearLayout) bindings[10]
            , (RelativeLayout) bindings[50]
            , (RelativeLayout) bindings[59]
            , (RelativeLayout) bindings[37]
            , (LinearLayout) bindings[19]
            , (RelativeLayout) bindings[45]
            , (RelativeLayout) bindings[8]
            , (RelativeLayout) bindings[71]
            , (TextView) bindings[58]
            , (ImageView) bindings[24]
            , (ImageView) bindings[23]
            , (FlowLayout) bindings[63]
            , (TextView) bindings[25]
            , (RelativeLayout) bindings[20]
            , (TextView) bindings[22]
            , (ImageView) bindings[12]
            , (RelativeLayout) bindings[77]
            , (RecyclerView) bindings[46]
            , (TextView) bindings[56]
            , (TextView) bindings[57]
            , (TextView) bindings[54]
            , (RelativeLayout) bindings[53]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (ConstraintLayout) bindings[3]
            , (RelativeLayout) bindings[48]
            , (TextView) bindings[49]
            , (RecyclerView) bindings[66]
            , (RelativeLayout) bindings[64]
            , (TextView) bindings[65]
            , (LinearLayout) bindings[70]
            , (RelativeLayout) bindings[67]
            , (RelativeLayout) bindings[68]
            , (TextView) bindings[69]
            , (RelativeLayout) bindings[72]
            , (TextView) bindings[73]
            , (TextView) bindings[74]
            , (TextView) bindings[7]
            , (View) bindings[1]
            , (TextView) bindings[52]
            , (TextView) bindings[61]
            , (LinearLayout) bindings[47]
            , (ImageView) bindings[78]
            , (RelativeLayout) bindings[79]
            , (LinearLayout) bindings[80]
            , (TextView) bindings[81]
            , (RelativeLayout) bindings[82]
            , (TextView) bindings[83]
            , (RelativeLayout) bindings[84]
            );
        // Index 0 is not passed to the base class; it is cast to RelativeLayout and kept in this
        // class's own final field. Java requires super() to run first, so this assignment must
        // come after it. It must also come before the setTag call, which reads the field.
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's tag. setRootTag then stores this binding on the root so the binding
        // can be found from the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last, so the first rebind request is made only after every base field and
        // rootLayout is set.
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
        // Nonzero means pending. Both the initial -1 and the 1 from invalidateAll() give true, and
        // only executeBindings() brings the flag back to 0.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the flag to 0 under the lock, so hasPendingBindings() returns false until invalidateAll() runs again.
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
