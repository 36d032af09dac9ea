/*
 * Checks the generated data binding classes. Each listed layout must inflate to its own binding
 * class and be registered on its root view. An included error layout must expose nested bindings
 * that point at the same views found by id. A second test binds one order row through
 * OrderItemAdapter and reads the formatted texts, visibilities and width it sets on the binding.
 */
package quadetra.android.app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import ecommerce.plobalapps.shopify.data.model.CartLineItem;
import quadetra.android.app.R;
import quadetra.android.app.adapters.OrderItemAdapter;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {
    /**
     * Wrapping the application in AppTheme lets layouts resolve theme attributes while they
     * inflate.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final FrameLayout parent = new FrameLayout(context);

    private ViewDataBinding inflate(int layout) {
        // Not attached to the parent, which only supplies layout params for the root.
        return DataBindingUtil.inflate(LayoutInflater.from(context), layout, parent, false);
    }

    @Test
    public void everyMappedLayoutInflatesToItsBinding() {
        // Each entry pairs a layout with the binding class its inflation must produce; several
        // class names differ from their layout names, so the pairing is spelled out rather than
        // derived.
        Object[][] mapped = {
                {R.layout.activity_barcode_main, BarcodeScanBinding.class},
                {R.layout.activity_single_page, SinglePageCheckoutBinding.class},
                {R.layout.add_profile_info, AddProfileInfoBinding.class},
                {R.layout.fragment_address_shipping_checkout, FragmentAddressShippingCheckoutBinding.class},
                {R.layout.fragment_clevertap_notifications, FragmentClevertapNotificationsBinding.class},
                {R.layout.fragment_complete_checkout, FragmentCompleteCheckoutBinding.class},
                {R.layout.fragment_delete_user_account_consent, FragmentDeleteUserAccountConsentBinding.class},
                {R.layout.fragment_edit_profile_info, FragmentEditProfileInfoBinding.class},
                {R.layout.fragment_my_orders, FragmentMyOrdersBinding.class},
                {R.layout.fragment_order_confirmation, FragmentOrderConfirmationBinding.class},
                {R.layout.fragment_payment_options_checkout, PaymentOptionsBinding.class},
                {R.layout.fragment_payment_options_dialog, PaymentOptionsCompactBinding.class},
                {R.layout.fragment_pull_notifications, FragmentPullNotificationsBinding.class},
                {R.layout.fragment_settings, FragmentSettingsBinding.class},
                {R.layout.fragment_summary_checkout, FragmentSummaryCheckoutBinding.class},
                {R.layout.fragment_variant_chooser, FragmentVariantChooserBinding.class},
                {R.layout.one_page_checkout, OnePageCheckoutBinding.class},
                {R.layout.order_confirm_item, OrderConfirmItemBinding.class},
        };
        for (Object[] entry : mapped) {
            ViewDataBinding binding = inflate((Integer) entry[0]);
            // findBinding returning the same object confirms that the binding is stored on its
            // root view, where later lookups find it.
            assertEquals(entry[1], binding.getClass());
            assertSame(binding, DataBindingUtil.findBinding(binding.getRoot()));
        }
        FragmentMyOrdersBinding orders = (FragmentMyOrdersBinding) inflate(R.layout.fragment_my_orders);
        // The error layout is included with its own binding; its root and message view must be the
        // very views the outer root holds under those ids.
        assertSame(orders.errorLayout.getRoot(), orders.getRoot().findViewById(R.id.error_layout));
        assertSame(orders.errorLayout.errorMessage, orders.getRoot().findViewById(R.id.error_message));
    }

    @Test
    public void orderItemAdapterBindsARow() {
        CartLineItem item = new CartLineItem();
        item.setTitle("Linen shirt");
        item.setVariantTitle("Blue / M");
        item.setQuantity(2);
        item.setPrice(new BigDecimal("1234.5"));
        item.setAttributes(java.util.Collections.singletonMap("Gift wrap", "yes"));
        // One line item priced in USD.
        OrderItemAdapter adapter = new OrderItemAdapter(new ArrayList<>(Arrays.asList(item)), context, "USD");

        OrderItemAdapter.OrderItemViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);

        OrderConfirmItemBinding row = holder.getBinding();
        assertEquals("Linen shirt", row.tvOrderItemName.getText().toString());
        // Variant and quantity share one line, separated by a bar with two spaces each side, so
        // quantity 2 shows as Qty:2 and the separate quantity view stays GONE.
        assertEquals("Blue / M  |  Qty:2", row.tvOrderItemVariant.getText().toString());
        // Attributes show as the map's toString, braces and equals sign included, and the view is
        // shown.
        assertEquals("{Gift wrap=yes}", row.tvOrderItemAttributes.getText().toString());
        assertEquals(View.VISIBLE, row.tvOrderItemAttributes.getVisibility());
        // Price 1234.5 gets a thousands separator and two decimals, 1,234.50, with no currency
        // sign in this view.
        assertEquals("1,234.50", row.tvOrderItemCost.getText().toString());
        assertEquals(View.GONE, row.tvOrderItemQuantity.getVisibility());
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The row container is sized to 70 percent of the screen width, rounded: a 1080-pixel
        // screen gives 756. Math.round of a double yields a long, to which the int width is
        // widened for the comparison.
        assertEquals(Math.round(screenWidth * 0.7), row.orderItemContainer.getLayoutParams().width);
    }
}
