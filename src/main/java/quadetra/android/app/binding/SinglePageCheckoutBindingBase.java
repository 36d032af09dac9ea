/*
 * Declares the public view fields for the single page checkout layout and fills them once, from a
 * constructor that SinglePageCheckoutBinding calls with views taken from its bindings array. Every
 * field is final and assigned only in that constructor, so the set of views never changes for the
 * life of the binding. The class holds no data and evaluates no binding expressions. Because the
 * subclass supplies 84 positional arguments, this parameter order and the subclass's argument
 * order form one contract. Swapping two parameters of the same type compiles without error but
 * silently points each field at the other view.
 */
package quadetra.android.app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

/**
 * Stays abstract because the dirty-flag handling and the other ViewDataBinding overrides are
 * supplied by the subclass.
 */
public abstract class SinglePageCheckoutBindingBase extends ViewDataBinding {
    /**
     * The billing address views come from indexes 30, 32, 33 and 34 of the subclass array. For
     * example, billingAddressEditImage is bindings[33], which maps to
     * R.id.address_billing_selected_address_edit_imageView.
     */
    @NonNull
    public final ImageView billingAddressEditImage;
    @NonNull
    public final TextView billingAddressTextView;
    @NonNull
    public final TextView billingAddressNameTextView;
    @NonNull
    public final RelativeLayout billingAddressTitleLayout;
    /**
     * The shipping address views come from indexes 9, 11 and 13 to 17. shippingAddressTitleLayout
     * is index 11, R.id.address_shipping_selected_address_title_relative, not index 10.
     */
    @NonNull
    public final ImageView shippingAddressAddImage;
    @NonNull
    public final ImageView shippingAddressEditImage;
    @NonNull
    public final RelativeLayout shippingAddressLayout;
    @NonNull
    public final TextView shippingAddressTextView;
    @NonNull
    public final TextView shippingAddressNameTextView;
    @NonNull
    public final RelativeLayout shippingAddressTitleLayout;
    @NonNull
    public final TextView shippingAddressTitleTextView;
    /**
     * The shipping rate views fill indexes 38 to 44. shippingRateProgressBar, index 44, is the
     * only DotProgressBar in this group.
     */
    @NonNull
    public final ImageView shippingRateEditImage;
    @NonNull
    public final DotProgressBar shippingRateProgressBar;
    @NonNull
    public final RelativeLayout shippingRateLayout;
    @NonNull
    public final TextView shippingRateTextView;
    @NonNull
    public final RelativeLayout shippingRateTitleLayout;
    @NonNull
    public final TextView shippingRateTitleTextView;
    @NonNull
    public final TextView shippingRateValueTextView;
    /**
     * billingAddress is the LinearLayout at index 29, R.id.billing_address. myProfileLogin is the
     * TextView at index 6, R.id.btn_myprofile_login, even though that id names a button.
     */
    @NonNull
    public final LinearLayout billingAddress;
    @NonNull
    public final TextView myProfileLogin;
    @NonNull
    public final ImageView cardImage;
    /**
     * confirmButton comes from index 75, R.id.checkout_confirm_button, and confirmProgressBar from
     * index 76, R.id.checkout_confirm_button_progrssBar.
     */
    @NonNull
    public final Button confirmButton;
    @NonNull
    public final DotProgressBar confirmProgressBar;
    /**
     * headerDivider is a plain View filled from index 2, R.id.checkout_header_divider.
     */
    @NonNull
    public final View headerDivider;
    @NonNull
    public final ImageView creditCardBillingSameShippingImage;
    @NonNull
    public final RelativeLayout creditCardBillingSameShippingLayout;
    @NonNull
    public final TextView creditCardBillingSameShippingText;
    /**
     * paymentDivider is typed TextView and filled from index 18, R.id.divder_payment. Each field's
     * type has to match what the layout inflates under its id, because the subclass casts to this
     * type.
     */
    @NonNull
    public final TextView paymentDivider;
    @NonNull
    public final RelativeLayout freeOrderRateLayout;
    @NonNull
    public final TextView freeOrderRateText;
    /**
     * selectedAddressIcon comes from index 31, R.id.icon_address_selected. It belongs to the
     * billing address block but is passed separately from the other billing views.
     */
    @NonNull
    public final ImageView selectedAddressIcon;
    /**
     * The coupon and gift card images come from indexes 51, 55, 60 and 62.
     */
    @NonNull
    public final ImageView couponCodeImage;
    @NonNull
    public final ImageView couponSelectImage;
    @NonNull
    public final ImageView giftCardImage;
    @NonNull
    public final ImageView giftCardSelectImage;
    /**
     * The section containers are addressLayout (index 10), couponCodeLayout (50), giftCardLayout
     * (59), orderSummaryLayout (37), paymentLayout (19), shippingRateContainer (45) and
     * shoppingCartLayout (8).
     */
    @NonNull
    public final LinearLayout addressLayout;
    @NonNull
    public final RelativeLayout couponCodeLayout;
    @NonNull
    public final RelativeLayout giftCardLayout;
    @NonNull
    public final RelativeLayout orderSummaryLayout;
    @NonNull
    public final LinearLayout paymentLayout;
    @NonNull
    public final RelativeLayout shippingRateContainer;
    @NonNull
    public final RelativeLayout shoppingCartLayout;
    /**
     * lineItemDivider is a RelativeLayout from index 71, R.id.line_1. offersDivider is a TextView
     * from index 58, R.id.offers_divider.
     */
    @NonNull
    public final RelativeLayout lineItemDivider;
    @NonNull
    public final TextView offersDivider;
    @NonNull
    public final ImageView paymentAddImage;
    @NonNull
    public final ImageView paymentCardEditImage;
    @NonNull
    public final FlowLayout giftCardFlowLayout;
    @NonNull
    public final TextView paymentNameTextView;
    @NonNull
    public final RelativeLayout paymentTitleLayout;
    @NonNull
    public final TextView paymentTitleTextView;
    @NonNull
    public final ImageView placeImage;
    /**
     * progressBarMain is a RelativeLayout from index 77, R.id.progressBar_main, not a progress bar
     * class.
     */
    @NonNull
    public final RelativeLayout progressBarMain;
    /**
     * shippingRatesList comes from index 46, R.id.shipping_rates_list_recylerView.
     */
    @NonNull
    public final RecyclerView shippingRatesList;
    /**
     * The applied coupon views come from indexes 53, 54, 56 and 57. Index 55 in the same id run
     * goes to couponSelectImage instead.
     */
    @NonNull
    public final TextView appliedCouponSuccessStatusText;
    @NonNull
    public final TextView appliedCouponTitleText;
    @NonNull
    public final TextView appliedCouponCodeText;
    @NonNull
    public final RelativeLayout appliedCouponLayout;
    /**
     * The status bar views come from indexes 3 to 5. statusBarPriceLayout, index 3, is the only
     * ConstraintLayout field.
     */
    @NonNull
    public final TextView statusBarItemCountText;
    @NonNull
    public final TextView statusBarTotalText;
    @NonNull
    public final ConstraintLayout statusBarPriceLayout;
    @NonNull
    public final RelativeLayout summaryDiscountLayout;
    @NonNull
    public final TextView summaryDiscountTitleText;
    /**
     * The summary line item views are indexes 64 to 66. The RecyclerView is index 66.
     */
    @NonNull
    public final RecyclerView summaryLineItemList;
    @NonNull
    public final RelativeLayout summaryLineItemLayout;
    @NonNull
    public final TextView summaryLineItemTitleText;
    /**
     * The order details views come from indexes 67 to 70 and 72 to 74. Index 71 between them goes
     * to lineItemDivider.
     */
    @NonNull
    public final LinearLayout summaryOrderItemsLayout;
    @NonNull
    public final RelativeLayout summaryOrderDetailsLayout;
    @NonNull
    public final RelativeLayout summaryOrderDetailsTitleLayout;
    @NonNull
    public final TextView summaryOrderDetailsTitleText;
    @NonNull
    public final RelativeLayout summaryOrderTotalLayout;
    @NonNull
    public final TextView summaryOrderTotalText;
    @NonNull
    public final TextView summaryOrderTotalValueText;
    /**
     * profileLoginText comes from index 7. toolbarDivider is the plain View at index 1,
     * R.id.toolbar_onepage.
     */
    @NonNull
    public final TextView profileLoginText;
    @NonNull
    public final View toolbarDivider;
    @NonNull
    public final TextView couponCodeText;
    @NonNull
    public final TextView giftCardText;
    /**
     * emptyViewLayout comes from index 47, R.id.view_empty.
     */
    @NonNull
    public final LinearLayout emptyViewLayout;
    /**
     * The offers section icon, the tax and loyalty discount rows, the shipping message with the
     * selected rate row, and the discount section title and row.
     */
    @NonNull
    public final ImageView offerImage;
    @NonNull
    public final RelativeLayout taxLayout;
    @NonNull
    public final LinearLayout llLoyaltyDiscount;
    @NonNull
    public final TextView shippingMessageText;
    @NonNull
    public final RelativeLayout selectedShippingLayout;
    @NonNull
    public final TextView discountTitleText;
    @NonNull
    public final RelativeLayout discountLayout;

    /**
     * Takes 84 views in a fixed order. The subclass passes bindings array slots in this exact
     * order, so adding, removing or reordering a parameter means updating the subclass call to
     * match.
     */
    protected SinglePageCheckoutBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView billingAddressEditImage
        , TextView billingAddressTextView
        , TextView billingAddressNameTextView
        , RelativeLayout billingAddressTitleLayout
        , ImageView shippingAddressAddImage
        , ImageView shippingAddressEditImage
        , RelativeLayout shippingAddressLayout
        , TextView shippingAddressTextView
        , TextView shippingAddressNameTextView
        , RelativeLayout shippingAddressTitleLayout
        , TextView shippingAddressTitleTextView
        , ImageView shippingRateEditImage
        , DotProgressBar shippingRateProgressBar
        , RelativeLayout shippingRateLayout
        , TextView shippingRateTextView
        , RelativeLayout shippingRateTitleLayout
        , TextView shippingRateTitleTextView
        , TextView shippingRateValueTextView
        , LinearLayout billingAddress
        , TextView myProfileLogin
        , ImageView cardImage
        , Button confirmButton
        , DotProgressBar confirmProgressBar
        , View headerDivider
        , ImageView creditCardBillingSameShippingImage
        , RelativeLayout creditCardBillingSameShippingLayout
        , TextView creditCardBillingSameShippingText
        , TextView paymentDivider
        , RelativeLayout freeOrderRateLayout
        , TextView freeOrderRateText
        , ImageView selectedAddressIcon
        , ImageView couponCodeImage
        , ImageView couponSelectImage
        , ImageView giftCardImage
        , ImageView giftCardSelectImage
        , LinearLayout addressLayout
        , RelativeLayout couponCodeLayout
        , RelativeLayout giftCardLayout
        , RelativeLayout orderSummaryLayout
        , LinearLayout paymentLayout
        , RelativeLayout shippingRateContainer
        , RelativeLayout shoppingCartLayout
        , RelativeLayout lineItemDivider
        , TextView offersDivider
        , ImageView paymentAddImage
        , ImageView paymentCardEditImage
        , FlowLayout giftCardFlowLayout
        , TextView paymentNameTextView
        , RelativeLayout paymentTitleLayout
        , TextView paymentTitleTextView
        , ImageView placeImage
        , RelativeLayout progressBarMain
        , RecyclerView shippingRatesList
        , TextView appliedCouponSuccessStatusText
        , TextView appliedCouponTitleText
        , TextView appliedCouponCodeText
        , RelativeLayout appliedCouponLayout
        , TextView statusBarItemCountText
        , TextView statusBarTotalText
        , ConstraintLayout statusBarPriceLayout
        , RelativeLayout summaryDiscountLayout
        , TextView summaryDiscountTitleText
        , RecyclerView summaryLineItemList
        , RelativeLayout summaryLineItemLayout
        , TextView summaryLineItemTitleText
        , LinearLayout summaryOrderItemsLayout
        , RelativeLayout summaryOrderDetailsLayout
        , RelativeLayout summaryOrderDetailsTitleLayout
        , TextView summaryOrderDetailsTitleText
        , RelativeLayout summaryOrderTotalLayout
        , TextView summaryOrderTotalText
        , TextView summaryOrderTotalValueText
        , TextView profileLoginText
        , View toolbarDivider
        , TextView couponCodeText
        , TextView giftCardText
        , LinearLayout emptyViewLayout
        , ImageView offerImage
        , RelativeLayout taxLayout
        , LinearLayout llLoyaltyDiscount
        , TextView shippingMessageText
        , RelativeLayout selectedShippingLayout
        , TextView discountTitleText
        , RelativeLayout discountLayout
    ) {
        // The subclass passes 0 as the local field count, so the base binding tracks no observable
        // fields. That is why onFieldChange in the subclass can always return false.
        super(_bindingComponent, _root, _localFieldCount);
        // Each field takes the parameter of the same name. The order of these lines does not
        // matter, but every final field must be assigned exactly once here, or javac rejects the
        // constructor.
        this.billingAddressEditImage = billingAddressEditImage;
        this.billingAddressTextView = billingAddressTextView;
        this.billingAddressNameTextView = billingAddressNameTextView;
        this.billingAddressTitleLayout = billingAddressTitleLayout;
        this.shippingAddressAddImage = shippingAddressAddImage;
        this.shippingAddressEditImage = shippingAddressEditImage;
        this.shippingAddressLayout = shippingAddressLayout;
        this.shippingAddressTextView = shippingAddressTextView;
        this.shippingAddressNameTextView = shippingAddressNameTextView;
        this.shippingAddressTitleLayout = shippingAddressTitleLayout;
        this.shippingAddressTitleTextView = shippingAddressTitleTextView;
        this.shippingRateEditImage = shippingRateEditImage;
        this.shippingRateProgressBar = shippingRateProgressBar;
        this.shippingRateLayout = shippingRateLayout;
        this.shippingRateTextView = shippingRateTextView;
        this.shippingRateTitleLayout = shippingRateTitleLayout;
        this.shippingRateTitleTextView = shippingRateTitleTextView;
        this.shippingRateValueTextView = shippingRateValueTextView;
        this.billingAddress = billingAddress;
        this.myProfileLogin = myProfileLogin;
        this.cardImage = cardImage;
        this.confirmButton = confirmButton;
        this.confirmProgressBar = confirmProgressBar;
        this.headerDivider = headerDivider;
        this.creditCardBillingSameShippingImage = creditCardBillingSameShippingImage;
        this.creditCardBillingSameShippingLayout = creditCardBillingSameShippingLayout;
        this.creditCardBillingSameShippingText = creditCardBillingSameShippingText;
        this.paymentDivider = paymentDivider;
        this.freeOrderRateLayout = freeOrderRateLayout;
        this.freeOrderRateText = freeOrderRateText;
        this.selectedAddressIcon = selectedAddressIcon;
        this.couponCodeImage = couponCodeImage;
        this.couponSelectImage = couponSelectImage;
        this.giftCardImage = giftCardImage;
        this.giftCardSelectImage = giftCardSelectImage;
        this.addressLayout = addressLayout;
        this.couponCodeLayout = couponCodeLayout;
        this.giftCardLayout = giftCardLayout;
        this.orderSummaryLayout = orderSummaryLayout;
        this.paymentLayout = paymentLayout;
        this.shippingRateContainer = shippingRateContainer;
        this.shoppingCartLayout = shoppingCartLayout;
        this.lineItemDivider = lineItemDivider;
        this.offersDivider = offersDivider;
        this.paymentAddImage = paymentAddImage;
        this.paymentCardEditImage = paymentCardEditImage;
        this.giftCardFlowLayout = giftCardFlowLayout;
        this.paymentNameTextView = paymentNameTextView;
        this.paymentTitleLayout = paymentTitleLayout;
        this.paymentTitleTextView = paymentTitleTextView;
        this.placeImage = placeImage;
        this.progressBarMain = progressBarMain;
        this.shippingRatesList = shippingRatesList;
        this.appliedCouponSuccessStatusText = appliedCouponSuccessStatusText;
        this.appliedCouponTitleText = appliedCouponTitleText;
        this.appliedCouponCodeText = appliedCouponCodeText;
        this.appliedCouponLayout = appliedCouponLayout;
        this.statusBarItemCountText = statusBarItemCountText;
        this.statusBarTotalText = statusBarTotalText;
        this.statusBarPriceLayout = statusBarPriceLayout;
        this.summaryDiscountLayout = summaryDiscountLayout;
        this.summaryDiscountTitleText = summaryDiscountTitleText;
        this.summaryLineItemList = summaryLineItemList;
        this.summaryLineItemLayout = summaryLineItemLayout;
        this.summaryLineItemTitleText = summaryLineItemTitleText;
        this.summaryOrderItemsLayout = summaryOrderItemsLayout;
        this.summaryOrderDetailsLayout = summaryOrderDetailsLayout;
        this.summaryOrderDetailsTitleLayout = summaryOrderDetailsTitleLayout;
        this.summaryOrderDetailsTitleText = summaryOrderDetailsTitleText;
        this.summaryOrderTotalLayout = summaryOrderTotalLayout;
        this.summaryOrderTotalText = summaryOrderTotalText;
        this.summaryOrderTotalValueText = summaryOrderTotalValueText;
        this.profileLoginText = profileLoginText;
        this.toolbarDivider = toolbarDivider;
        this.couponCodeText = couponCodeText;
        this.giftCardText = giftCardText;
        this.emptyViewLayout = emptyViewLayout;
        this.offerImage = offerImage;
        this.taxLayout = taxLayout;
        this.llLoyaltyDiscount = llLoyaltyDiscount;
        this.shippingMessageText = shippingMessageText;
        this.selectedShippingLayout = selectedShippingLayout;
        this.discountTitleText = discountTitleText;
        this.discountLayout = discountLayout;
    }
}
