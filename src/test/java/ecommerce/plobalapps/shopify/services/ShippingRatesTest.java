package ecommerce.plobalapps.shopify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.model.CheckoutApi;
import ecommerce.plobalapps.shopify.tasks.AddressFetchTask;
import ecommerce.plobalapps.shopify.tasks.ApiTask;
import ecommerce.plobalapps.shopify.tasks.ApiTask2;
import ecommerce.plobalapps.shopify.tasks.CheckoutRefreshTask;
import ecommerce.plobalapps.shopify.tasks.CheckoutStatusTask;
import ecommerce.plobalapps.shopify.tasks.CheckoutCreateTask;
import ecommerce.plobalapps.shopify.tasks.SubmitCheckoutTask;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import stubs.server.ShopRule;

/** The checkout's address, the shipping rates offered for it and the rate chosen, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class ShippingRatesTest {

    @ClassRule
    public static final ShopRule shop = new ShopRule();

    private static Object[] await(java.util.function.Consumer<OnTaskCompleteListener> task) throws Exception {
        Object[] outcome = new Object[2];
        task.accept(new OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object result) {
                outcome[0] = true;
                outcome[1] = result;
            }

            @Override
            public void onTaskFailed(Object error) {
                outcome[0] = false;
                outcome[1] = error;
            }
        });
        long end = System.currentTimeMillis() + 15000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("the task did not answer", outcome[0]);
        return outcome;
    }

    private static AddressModel address(String country) {
        AddressModel address = new AddressModel();
        address.setFirst_name("Ada");
        address.setAddress1("1 Main St");
        address.setCountry(country);
        return address;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void ratesForTheAddressAndTheChosenRate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(new ProductModel());
        item.setVariant_id("gid://shopify/ProductVariant/101");
        item.setQuantity(2);
        LocalStore.getInstance(context).clearCart();
        LocalStore.getInstance(context).addCartItem(item);
        assertEquals(true, await(l -> new CheckoutCreateTask(-1, null, context, null, new HashMap<>(), "", l).start())[0]);

        // 2 x 39.00 + 8% tax; at home Standard is free from 50.00, Express grows with the quantity
        assertEquals(true, await(l -> new SubmitCheckoutTask(-1, null, context, address("United States"), "ada@example.com",
                null, null, null, null, l).start())[0]);
        List<CheckoutApi.SelectedOption> rates = (List<CheckoutApi.SelectedOption>)
                await(l -> new ApiTask(-1, null, context, "list", null, l).start())[1];
        assertEquals(2, rates.size());
        assertEquals("0.00", rates.get(0).getValue());
        assertEquals("Express", rates.get(1).getTitle());
        assertEquals("11.49", rates.get(1).getValue());

        CheckoutApi checkout = (CheckoutApi) await(l -> new ApiTask(-1, null, context, "set_shipping_charge", rates.get(1), l)
                .execute())[1];
        assertEquals("express", checkout.getShippingLine().getHandle());
        assertEquals("95.73", checkout.getPaymentDue().toPlainString());
        assertEquals("1 Main St", SDKUtility.getInstance(context).getCheckoutNew().getShippingAddress().getAddress1());
        android.os.Bundle summary = SDKUtility.getInstance(context).getOrderDetailsFromCheckOut();
        java.util.ArrayList<privaza.android.baselib.model.OrderDetailsItemModel> rows =
                summary.getParcelableArrayList("cart_order_details");
        assertEquals(3, rows.size());
        assertEquals("tag_shipping_rate", rows.get(1).getId());
        assertEquals(11.49f, rows.get(1).getAmount(), 0.001f);
        assertEquals("95.73", summary.getString("total_price"));
        assertEquals(SDKUtility.CartLineItemList.get(0).getId(),
                SDKUtility.getInstance(context).getCheckoutNew().getLineItems().get(0).getId());
        assertEquals(2, SDKUtility.getInstance(context).getCheckoutNew().getLineItems().get(0).getQuantity());

        // abroad only International is offered; the rate chosen before is gone
        assertEquals(true, await(l -> new SubmitCheckoutTask(-1, null, context, address("France"), "ada@example.com",
                null, null, null, null, l).start())[0]);
        assertNull(SDKUtility.getInstance(context).getCheckoutNew().getShippingLine());
        assertEquals("84.24", SDKUtility.getInstance(context).getCheckoutNew().getPaymentDue().toPlainString());
        List<CheckoutApi.SelectedOption> abroad = (List<CheckoutApi.SelectedOption>)
                await(l -> new ApiTask(-1, null, context, "list", null, l).start())[1];
        assertEquals(1, abroad.size());
        assertEquals("22.99", abroad.get(0).getValue());
        assertEquals(false, await(l -> new ApiTask(-1, null, context, "set_shipping_charge", rates.get(1), l).execute())[0]);

        // the order is placed by card once a rate is chosen, for what the checkout asks
        android.os.Bundle card = new android.os.Bundle();
        card.putString("tag_model_json", new com.google.gson.Gson().toJson(
                new com.shopify.buy3.CreditCard("4242 4242 4242 4242", "Ada", "L", "12", "2030", "123")));
        assertEquals("Choose a shipping rate first",
                await(l -> new ApiTask2(-1, null, context, card, null, l).execute())[1]);
        assertEquals(true, await(l -> new ApiTask(-1, null, context, "set_shipping_charge", abroad.get(0), l).execute())[0]);
        CheckoutApi placed = (CheckoutApi) await(l -> new ApiTask2(-1, null, context, card, null, l).execute())[1];
        assertEquals("#1001", placed.getOrder().getName());
        assertEquals("4242", SDKUtility.getInstance(context).getCardEnd());
        assertEquals("22.99", SDKUtility.getInstance(context).getShippingRate());
        assertEquals("International", SDKUtility.getInstance(context).getShippingMethod());
        assertEquals("France", SDKUtility.getInstance(context).getShippingAddress().getCountry());

        // the confirmation asks whether the checkout became an order; a refresh keeps what was placed
        org.json.JSONObject status = (org.json.JSONObject) await(l -> new CheckoutStatusTask(-1, null, context,
                new org.json.JSONObject(), true, "", l).execute())[1];
        assertEquals("Thank you", status.getString("title"));
        assertEquals("1001", status.getString("order_id"));
        CheckoutApi refreshed = (CheckoutApi) await(l -> new CheckoutRefreshTask(-1, null, context, null, false, "", l).start())[1];
        assertEquals("#1001", refreshed.getOrder().getName());
        assertEquals("international", refreshed.getShippingLine().getHandle());

        // the guest's next checkout offers the address the order went to
        AddressModel guest = new AddressModel();
        guest.setEmail("ada@example.com");
        List<AddressModel> saved = (List<AddressModel>) await(l -> new AddressFetchTask(-1, null, context, guest, "list", l).start())[1];
        assertEquals(1, saved.size());
        assertEquals("France", saved.get(0).getCountry());
    }
}
