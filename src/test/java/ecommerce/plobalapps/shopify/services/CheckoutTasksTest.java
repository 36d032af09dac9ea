package ecommerce.plobalapps.shopify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ecommerce.plobalapps.shopify.api.callbacks.Callbacks;
import ecommerce.plobalapps.shopify.buy.service.OrderService;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.model.CartApi;
import ecommerce.plobalapps.shopify.data.model.CheckoutApi;
import ecommerce.plobalapps.shopify.model.discount.DiscountManager;
import ecommerce.plobalapps.shopify.tasks.CartDiscountTask;
import ecommerce.plobalapps.shopify.tasks.CheckoutCreateTask;
import ecommerce.plobalapps.shopify.tasks.CheckoutDiscountTask;
import ecommerce.plobalapps.shopify.tasks.OrderDetailsTask;
import ecommerce.plobalapps.shopify.tasks.RemoveCouponTask;
import ecommerce.plobalapps.shopify.tasks.RemoveGiftCardTask;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import stubs.server.ShopRule;

/** Discount codes, gift cards and the checkout cart, against the stand-in shop on localhost. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTasksTest {

    @ClassRule
    public static final ShopRule shop = new ShopRule();

    /** Runs a task's start and waits for its listener: {succeeded, result}. */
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

    private static Bundle code(Context context, String code) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", "tag_apply");
        bundle.putString("tag_code", code);
        return bundle;
    }

    @Test
    public void discountCodeGiftCardAndCheckout() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(new ProductModel());
        item.setVariant_id("gid://shopify/ProductVariant/101");
        item.setQuantity(2);
        LocalStore.getInstance(context).clearCart();
        LocalStore.getInstance(context).addCartItem(item);

        // 2 x 39.00, SAVE10 takes 10% off, tax 8% on the rest
        Object[] applied = await(l -> new CartDiscountTask(-1, null, context, code(context, "save10"), l).start());
        assertEquals(true, applied[0]);
        assertEquals("save10", applied[1]);
        assertTrue(DiscountManager.getInstance().isApplied);
        assertEquals("7.80", DiscountManager.getInstance().amount);
        CartApi cart = SDKUtility.getInstance(context).getCart();
        assertEquals("75.82", cart.totalAmount);

        Object[] refused = await(l -> new CartDiscountTask(-1, null, context, code(context, "NOPE"), l).start());
        assertEquals(false, refused[0]);
        assertEquals("save10", DiscountManager.getInstance().code);
        assertEquals("75.82", SDKUtility.getInstance(context).getCart().totalAmount);

        Object[] gift = await(l -> new OrderDetailsTask(-1, null, context, code(context, "GIFT00001234"), l).start());
        assertEquals(true, gift[0]);
        cart = (CartApi) gift[1];
        assertEquals("1234", cart.appliedGiftCards.get(0).getLastCharacters());
        assertEquals("25.00", cart.appliedGiftCards.get(0).getAmountUsed());
        assertEquals("50.82", cart.totalAmount);
        assertEquals(false, await(l -> new OrderDetailsTask(-1, null, context, code(context, "GIFT9999"), l).start())[0]);

        // the checkout is a new cart of the same lines carrying the applied code
        Object[] checkout = await(l -> new CheckoutCreateTask(-1, null, context, null, new HashMap<>(), "", l).start());
        assertEquals(true, checkout[0]);
        CartApi made = (CartApi) checkout[1];
        assertNotEquals(cart.id, made.id);
        assertEquals("7.80", made.discountAmount);
        assertEquals("75.82", made.totalAmount);
        assertEquals(made.id, SDKUtility.getInstance(context).getCheckoutNew().getId());
        assertEquals("7.80", SDKUtility.getInstance(context).getCheckoutNew().getDiscountAllocations().get(0).getAmount());

        // a code taken off the checkout changes what it asks to pay
        Bundle fiveOff = code(context, "FIVEOFF");
        assertEquals(true, await(l -> new CheckoutDiscountTask(-1, null, context, fiveOff, l).start())[0]);
        assertEquals("78.84", SDKUtility.getInstance(context).getCheckoutNew().getPaymentDue().toPlainString());

        // a gift card on the checkout, then off it again
        Object[] giftApplied = new Object[1];
        SDKUtility.getInstance(context).getCheckoutNew().applyGiftCoupon("gift 0000 1234", new CheckoutApi.GiftCouponCallback() {
            @Override
            public void onSuccess() {
                giftApplied[0] = "ok";
            }

            @Override
            public void onError(String error) {
                giftApplied[0] = error;
            }
        });
        long end = System.currentTimeMillis() + 15000;
        while (giftApplied[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("ok", giftApplied[0]);
        assertEquals("53.84", SDKUtility.getInstance(context).getCheckoutNew().getPaymentDue().toPlainString());
        Bundle giftCard = new Bundle();
        giftCard.putString("tag_model_json", new com.google.gson.Gson().toJson(
                SDKUtility.getInstance(context).getCheckoutNew().getAppliedGiftCards().get(0)));
        CartApi withoutCard = (CartApi) await(l -> new RemoveGiftCardTask(-1, null, context, giftCard, l).execute())[1];
        assertEquals("78.84", withoutCard.totalAmount);
        assertEquals(true, await(l -> new RemoveCouponTask(-1, null, context, code(context, "fiveoff"), l).execute())[0]);
        assertNull(DiscountManager.getInstance());
        assertEquals("84.24", SDKUtility.getInstance(context).getCheckoutNew().getPaymentDue().toPlainString());

        // the web checkout places the order; the confirmation reads it back by id
        java.net.HttpURLConnection web = (java.net.HttpURLConnection) new java.net.URL(made.webUrl).openConnection();
        assertEquals(200, web.getResponseCode());
        Object[] order = new Object[1];
        new OrderService(null, SDKUtility.graphClient(), context, "checkout").getOrderById("gid://shopify/Order/1001",
                new Callbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object object) {
                        order[0] = object;
                    }

                    @Override
                    public void onError(Throwable t) {
                        order[0] = t;
                    }
                });
        end = System.currentTimeMillis() + 15000;
        while (order[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("#1001", ((Customer.Order) order[0]).getOrderNumber());
        assertEquals("84.24", ((Customer.Order) order[0]).getTotalPrice().toPlainString());

        Bundle remove = code(context, "");
        remove.putBoolean("need_to_remove_discount", true);
        assertEquals("", await(l -> new CartDiscountTask(-1, null, context, remove, l).start())[1]);
        assertNull(DiscountManager.getInstance());
        assertEquals("84.24", SDKUtility.getInstance(context).getCart().totalAmount);
    }
}
