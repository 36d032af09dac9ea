/*
 * Walks the confirmation layout once, through the data binding library, into an array of 36 slots,
 * then casts slots 1 to 35 into public final fields and stores this binding on the root. The
 * static table is the only link between a view id and its field, and the private constructor reads
 * the same slot numbers. Adding a view therefore needs a new table entry, a new field, a matching
 * cast and a larger count passed to mapBindings.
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

/**
 * Binds the order confirmation screen: the order summary, history, payment and shipping
 * sections, the buttons and the recommendation container.
 */
public class FragmentOrderConfirmationBinding extends StaticLayoutBinding {

    /**
     * No included layouts: every slot below is filled with a plain view.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots; slot 0 is the root view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 1 to 5 cover the header: thank-you text, order number, email and the my orders and
        // contact us texts.
        sViewsWithIds.put(R.id.txt_thank_you, 1);
        sViewsWithIds.put(R.id.txt_order_number, 2);
        sViewsWithIds.put(R.id.txt_email, 3);
        sViewsWithIds.put(R.id.txt_my_orders, 4);
        sViewsWithIds.put(R.id.txt_contact_us, 5);
        // Slots 6 to 21 hold the order summary: history toggle and arrow, the item list, then the
        // totals rows down to the grand total.
        sViewsWithIds.put(R.id.lnr_order_summary, 6);
        sViewsWithIds.put(R.id.txt_order_history_toggle, 7);
        sViewsWithIds.put(R.id.img_history_arrow, 8);
        sViewsWithIds.put(R.id.lnr_order_history, 9);
        sViewsWithIds.put(R.id.rv_order_items, 10);
        sViewsWithIds.put(R.id.txt_items_total, 11);
        // Each optional amount is a container plus its text: discount at 12 and 13, shipping at 16
        // and 17, tax at 18 and 19; gift cards at 20 has only the container.
        sViewsWithIds.put(R.id.lnr_discount, 12);
        sViewsWithIds.put(R.id.txt_discount, 13);
        sViewsWithIds.put(R.id.txt_subtotal, 14);
        sViewsWithIds.put(R.id.txt_order_subtotal, 15);
        sViewsWithIds.put(R.id.lnr_shipping, 16);
        sViewsWithIds.put(R.id.txt_shipping_charge, 17);
        sViewsWithIds.put(R.id.lnr_tax, 18);
        sViewsWithIds.put(R.id.txt_tax, 19);
        sViewsWithIds.put(R.id.lnr_gift_cards, 20);
        sViewsWithIds.put(R.id.txt_total, 21);
        // Slots 22 to 25 are the payment section; 26 to 32 the shipping info, with title and value
        // for both addresses and for the method.
        sViewsWithIds.put(R.id.txt_payment_method_title, 22);
        sViewsWithIds.put(R.id.txt_card_ending, 23);
        sViewsWithIds.put(R.id.txt_paid_amount_title, 24);
        sViewsWithIds.put(R.id.txt_paid_amount, 25);
        sViewsWithIds.put(R.id.lnr_shipping_info, 26);
        sViewsWithIds.put(R.id.txt_shipping_address_title, 27);
        sViewsWithIds.put(R.id.txt_shipping_address, 28);
        sViewsWithIds.put(R.id.txt_billing_address_title, 29);
        sViewsWithIds.put(R.id.txt_billing_address, 30);
        sViewsWithIds.put(R.id.txt_shipping_method_title, 31);
        sViewsWithIds.put(R.id.txt_shipping_method, 32);
        // The two buttons and the recommendation container close the table at slot 35.
        sViewsWithIds.put(R.id.btn_view_order_details, 33);
        sViewsWithIds.put(R.id.btn_continue_shopping, 34);
        sViewsWithIds.put(R.id.lnr_recommendation, 35);
    }

    @NonNull
    public final TextView txtThankYou;
    @NonNull
    public final TextView txtOrderNumber;
    @NonNull
    public final TextView txtEmail;
    @NonNull
    public final TextView txtMyOrders;
    @NonNull
    public final TextView txtContactUs;
    @NonNull
    public final LinearLayout lnrOrderSummary;
    @NonNull
    public final TextView txtOrderHistoryToggle;
    @NonNull
    public final ImageView imgHistoryArrow;
    @NonNull
    public final LinearLayout lnrOrderHistory;
    /**
     * The ordered items list; no adapter or layout manager is set on it here.
     */
    @NonNull
    public final RecyclerView rvOrderItems;
    @NonNull
    public final TextView txtItemsTotal;
    @NonNull
    public final LinearLayout lnrDiscount;
    @NonNull
    public final TextView txtDiscount;
    @NonNull
    public final TextView txtSubtotal;
    @NonNull
    public final TextView txtOrderSubtotal;
    @NonNull
    public final LinearLayout lnrShipping;
    @NonNull
    public final TextView txtShippingCharge;
    @NonNull
    public final LinearLayout lnrTax;
    @NonNull
    public final TextView txtTax;
    @NonNull
    public final LinearLayout lnrGiftCards;
    @NonNull
    public final TextView txtTotal;
    @NonNull
    public final TextView txtPaymentMethodTitle;
    @NonNull
    public final TextView txtCardEnding;
    @NonNull
    public final TextView txtPaidAmountTitle;
    @NonNull
    public final TextView txtPaidAmount;
    @NonNull
    public final LinearLayout lnrShippingInfo;
    @NonNull
    public final TextView txtShippingAddressTitle;
    @NonNull
    public final TextView txtShippingAddress;
    @NonNull
    public final TextView txtBillingAddressTitle;
    @NonNull
    public final TextView txtBillingAddress;
    @NonNull
    public final TextView txtShippingMethodTitle;
    @NonNull
    public final TextView txtShippingMethod;
    /**
     * Typed Button, so these two casts fail if the layout turns them into plain TextViews.
     */
    @NonNull
    public final Button btnViewOrderDetails;
    @NonNull
    public final Button btnContinueShopping;
    @NonNull
    public final LinearLayout lnrRecommendation;


    public FragmentOrderConfirmationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 36 = root slot 0 plus the 35 table entries; the count must stay one above the highest
        // slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
    }

    private FragmentOrderConfirmationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Casts must match each view's class in the layout; a mismatch throws ClassCastException
        // when the binding is created.
        this.txtThankYou = (TextView) bindings[1];
        this.txtOrderNumber = (TextView) bindings[2];
        this.txtEmail = (TextView) bindings[3];
        this.txtMyOrders = (TextView) bindings[4];
        this.txtContactUs = (TextView) bindings[5];
        this.lnrOrderSummary = (LinearLayout) bindings[6];
        this.txtOrderHistoryToggle = (TextView) bindings[7];
        this.imgHistoryArrow = (ImageView) bindings[8];
        this.lnrOrderHistory = (LinearLayout) bindings[9];
        // Slot 10 is cast to RecyclerView, so that id must stay on a RecyclerView or a subclass of
        // it.
        this.rvOrderItems = (RecyclerView) bindings[10];
        this.txtItemsTotal = (TextView) bindings[11];
        this.lnrDiscount = (LinearLayout) bindings[12];
        this.txtDiscount = (TextView) bindings[13];
        this.txtSubtotal = (TextView) bindings[14];
        this.txtOrderSubtotal = (TextView) bindings[15];
        this.lnrShipping = (LinearLayout) bindings[16];
        this.txtShippingCharge = (TextView) bindings[17];
        this.lnrTax = (LinearLayout) bindings[18];
        this.txtTax = (TextView) bindings[19];
        this.lnrGiftCards = (LinearLayout) bindings[20];
        this.txtTotal = (TextView) bindings[21];
        this.txtPaymentMethodTitle = (TextView) bindings[22];
        this.txtCardEnding = (TextView) bindings[23];
        this.txtPaidAmountTitle = (TextView) bindings[24];
        this.txtPaidAmount = (TextView) bindings[25];
        this.lnrShippingInfo = (LinearLayout) bindings[26];
        this.txtShippingAddressTitle = (TextView) bindings[27];
        this.txtShippingAddress = (TextView) bindings[28];
        this.txtBillingAddressTitle = (TextView) bindings[29];
        this.txtBillingAddress = (TextView) bindings[30];
        this.txtShippingMethodTitle = (TextView) bindings[31];
        this.txtShippingMethod = (TextView) bindings[32];
        this.btnViewOrderDetails = (Button) bindings[33];
        this.btnContinueShopping = (Button) bindings[34];
        this.lnrRecommendation = (LinearLayout) bindings[35];
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root after the root's layout tag is cleared, so the binding
        // can be found from the root view.
        setRootTag(root);
        invalidateAll();
    }
}
