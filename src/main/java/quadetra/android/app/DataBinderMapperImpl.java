/*
 * Maps the app's 18 data-binding layouts to their generated binding classes so the data binding
 * runtime can build a binding for an inflated view. A layout resource id is first turned into a
 * small index by INTERNAL_LAYOUT_ID_LOOKUP, and the switch in getDataBinder then checks the root
 * view's tag before building the binding. getLayoutId runs the other way, from tag to layout id,
 * through InnerLayoutIdLookup. The two tables and the switch must list the same layouts with
 * matching tag strings. collectDependencies adds two more mappers so that layouts outside this
 * module can also be resolved.
 */
package quadetra.android.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import quadetra.android.app.binding.BarcodeScanBinding;
import quadetra.android.app.binding.AddProfileInfoBinding;
import quadetra.android.app.binding.FragmentAddressShippingCheckoutBinding;
import quadetra.android.app.binding.FragmentClevertapNotificationsBinding;
import quadetra.android.app.binding.FragmentCompleteCheckoutBinding;
import quadetra.android.app.binding.FragmentDeleteUserAccountConsentBinding;
import quadetra.android.app.binding.FragmentEditProfileInfoBinding;
import quadetra.android.app.binding.FragmentMyOrdersBinding;
import quadetra.android.app.binding.FragmentOrderConfirmationBinding;
import quadetra.android.app.binding.PaymentOptionsBinding;
import quadetra.android.app.binding.PaymentOptionsCompactBinding;
import quadetra.android.app.binding.FragmentPullNotificationsBinding;
import quadetra.android.app.binding.SinglePageCheckoutBinding;
import quadetra.android.app.binding.FragmentSettingsBinding;
import quadetra.android.app.binding.FragmentSummaryCheckoutBinding;
import quadetra.android.app.binding.FragmentVariantChooserBinding;
import quadetra.android.app.binding.OnePageCheckoutBinding;
import quadetra.android.app.binding.OrderConfirmItemBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keys are layout resource ids and values are the switch indexes 1 to 18. Index 0 is never
     * used because SparseIntArray.get returns 0 for a missing key, and getDataBinder reads 0 as
     * "not my layout".
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

    static {
        // A new layout needs three things: an entry here, a matching case in getDataBinder, and a
        // tag entry in InnerLayoutIdLookup. Leaving any one out makes the binding fail or go
        // unresolved.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_barcode_main, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_single_page, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_profile_info, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_address_shipping_checkout, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_clevertap_notifications, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_complete_checkout, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_delete_user_account_consent, 7);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_edit_profile_info, 8);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_orders, 9);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_order_confirmation, 10);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payment_options_checkout, 11);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payment_options_dialog, 12);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pull_notifications, 13);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings, 14);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_summary_checkout, 15);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_variant_chooser, 16);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.one_page_checkout, 17);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.order_confirm_item, 18);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int i) {
        // For example, R.layout.fragment_settings gives 14 and leads to case 14, while a layout
        // from another module gives 0 and falls through to return null.
        int layoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(i);
        if (layoutId > 0) {
            // The tag is read only after the layout is known to belong to this mapper, so views
            // from other modules never reach the null-tag exception.
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (layoutId) {
                case 1:
                    // The tag must be exactly "layout/<layout name>_0". A view whose tag names a
                    // different layout gets an IllegalArgumentException that shows the tag it
                    // received, not a wrong binding class.
                    if ("layout/activity_barcode_main_0".equals(tag)) {
                        return new BarcodeScanBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_barcode_main is invalid. Received: " + tag);
                case 2:
                    if ("layout/activity_single_page_0".equals(tag)) {
                        return new SinglePageCheckoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_single_page is invalid. Received: " + tag);
                case 3:
                    if ("layout/add_profile_info_0".equals(tag)) {
                        return new AddProfileInfoBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for add_profile_info is invalid. Received: " + tag);
                case 4:
                    if ("layout/fragment_address_shipping_checkout_0".equals(tag)) {
                        return new FragmentAddressShippingCheckoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_address_shipping_checkout is invalid. Received: " + tag);
                case 5:
                    if ("layout/fragment_clevertap_notifications_0".equals(tag)) {
                        return new FragmentClevertapNotificationsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_clevertap_notifications is invalid. Received: " + tag);
                case 6:
                    if ("layout/fragment_complete_checkout_0".equals(tag)) {
                        return new FragmentCompleteCheckoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_complete_checkout is invalid. Received: " + tag);
                case 7:
                    if ("layout/fragment_delete_user_account_consent_0".equals(tag)) {
                        return new FragmentDeleteUserAccountConsentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_delete_user_account_consent is invalid. Received: " + tag);
                case 8:
                    if ("layout/fragment_edit_profile_info_0".equals(tag)) {
                        return new FragmentEditProfileInfoBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_edit_profile_info is invalid. Received: " + tag);
                case 9:
                    if ("layout/fragment_my_orders_0".equals(tag)) {
                        return new FragmentMyOrdersBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_my_orders is invalid. Received: " + tag);
                // Binding class names do not always follow the layout name;
                // fragment_payment_options_checkout maps to PaymentOptionsBinding and
                // fragment_payment_options_dialog to PaymentOptionsCompactBinding.
                case 10:
                    if ("layout/fragment_order_confirmation_0".equals(tag)) {
                        return new FragmentOrderConfirmationBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_order_confirmation is invalid. Received: " + tag);
                case 11:
                    if ("layout/fragment_payment_options_checkout_0".equals(tag)) {
                        return new PaymentOptionsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_payment_options_checkout is invalid. Received: " + tag);
                case 12:
                    if ("layout/fragment_payment_options_dialog_0".equals(tag)) {
                        return new PaymentOptionsCompactBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_payment_options_dialog is invalid. Received: " + tag);
                case 13:
                    if ("layout/fragment_pull_notifications_0".equals(tag)) {
                        return new FragmentPullNotificationsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_pull_notifications is invalid. Received: " + tag);
                case 14:
                    if ("layout/fragment_settings_0".equals(tag)) {
                        return new FragmentSettingsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
                case 15:
                    if ("layout/fragment_summary_checkout_0".equals(tag)) {
                        return new FragmentSummaryCheckoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_summary_checkout is invalid. Received: " + tag);
                case 16:
                    if ("layout/fragment_variant_chooser_0".equals(tag)) {
                        return new FragmentVariantChooserBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_variant_chooser is invalid. Received: " + tag);
                case 17:
                    if ("layout/one_page_checkout_0".equals(tag)) {
                        return new OnePageCheckoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for one_page_checkout is invalid. Received: " + tag);
                case 18:
                    if ("layout/order_confirm_item_0".equals(tag)) {
                        return new OrderConfirmItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for order_confirm_item is invalid. Received: " + tag);
            }
        }
        // Unknown layout ids come back as null rather than an error, so the runtime can try the
        // mappers returned by collectDependencies.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int i) {
        // No binding is ever built here. The method returns null for a null or empty array, for a
        // layout not in the table, or when the first view has a tag. It throws only when the
        // layout is known and the first view is untagged.
        if (views == null || views.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(i) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 2 matches the two mappers added below: the data binding library's base
        // adapters and a second module's mapper.
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new privaza.android.ui.DataBinderMapperImpl());
        return result;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 is stored, so every other id makes SparseArray.get return null.
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * The reverse of the tag check in getDataBinder: "layout/<name>_0" gives the layout id, and
     * an unknown or null tag gives 0.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Tags not in the table, including ones that look valid but name layouts from other
        // modules, give null here.
        Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
        // The null check must come before unboxing, because returning the null Integer as an int
        // would throw a NullPointerException.
        return layoutId == null ? 0 : layoutId;
    }

    /**
     * The app's layouts declare no variables, so only the "_all" id (0) exists.
     */
    private static class InnerBrLookup {
        /**
         * Capacity 1 fits the single "_all" entry.
         */
        static final SparseArray<String> sKeys = new SparseArray<String>(1);

        static {
            sKeys.put(0, "_all");
        }
    }

    /**
     * Maps each "layout/<name>_0" tag to its layout resource id. The keys must stay identical to
     * the strings compared in getDataBinder, or a view could bind but not be found by tag, or the
     * other way round.
     */
    private static class InnerLayoutIdLookup {
        /**
         * The 18 entries match the 18 layouts in INTERNAL_LAYOUT_ID_LOOKUP.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(18);

        static {
            sKeys.put("layout/activity_barcode_main_0", R.layout.activity_barcode_main);
            sKeys.put("layout/activity_single_page_0", R.layout.activity_single_page);
            sKeys.put("layout/add_profile_info_0", R.layout.add_profile_info);
            sKeys.put("layout/fragment_address_shipping_checkout_0", R.layout.fragment_address_shipping_checkout);
            sKeys.put("layout/fragment_clevertap_notifications_0", R.layout.fragment_clevertap_notifications);
            sKeys.put("layout/fragment_complete_checkout_0", R.layout.fragment_complete_checkout);
            sKeys.put("layout/fragment_delete_user_account_consent_0", R.layout.fragment_delete_user_account_consent);
            sKeys.put("layout/fragment_edit_profile_info_0", R.layout.fragment_edit_profile_info);
            sKeys.put("layout/fragment_my_orders_0", R.layout.fragment_my_orders);
            sKeys.put("layout/fragment_order_confirmation_0", R.layout.fragment_order_confirmation);
            sKeys.put("layout/fragment_payment_options_checkout_0", R.layout.fragment_payment_options_checkout);
            sKeys.put("layout/fragment_payment_options_dialog_0", R.layout.fragment_payment_options_dialog);
            sKeys.put("layout/fragment_pull_notifications_0", R.layout.fragment_pull_notifications);
            sKeys.put("layout/fragment_settings_0", R.layout.fragment_settings);
            sKeys.put("layout/fragment_summary_checkout_0", R.layout.fragment_summary_checkout);
            sKeys.put("layout/fragment_variant_chooser_0", R.layout.fragment_variant_chooser);
            sKeys.put("layout/one_page_checkout_0", R.layout.one_page_checkout);
            sKeys.put("layout/order_confirm_item_0", R.layout.order_confirm_item);
        }
    }
}
