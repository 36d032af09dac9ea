package quadetra.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.CartHelper;
import quadetra.android.app.AppRun;
import quadetra.android.app.R;
import quadetra.android.app.home.AddressSelectionDialog;
import quadetra.android.app.home.CardDetailsSheet;
import quadetra.android.app.home.CreditCardSheet;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.model.discount.DiscountManager;

/** The checkout's jobs from the app's start, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

    private AppRun run;

    @After
    public void stop() {
        run.close();
    }

    /** The app's start, then the seed's Linen Shirt (variant 101, 39.00) and Leather Belt (111, 25.00) put in the cart through the cart request (9, add). */
    private void startWithCart() throws Exception {
        run = AppRun.start(AppRun.SEED);
        BaseActivity menu = (BaseActivity) run.first;
        if (SDKUtility.getCustomer() != null) {
            menu.sendMessage(23, new Bundle());
            AppRun.waitFor(() -> SDKUtility.getCustomer() == null ? true : null);
        }
        Bundle clear = new Bundle();
        clear.putString("TAG", "clear_list");
        menu.sendMessage(9, clear);
        AppRun.waitFor(() -> CartHelper.getInstance(menu).getShoppingCartItems().isEmpty() ? true : null);
        String[][] lines = {{"1", "Linen Shirt", "101", "39"}, {"4", "Leather Belt", "111", "25"}};
        for (String[] line : lines) {
            ProductModel product = new ProductModel();
            product.setProduct_id("gid://shopify/Product/" + line[0]);
            product.setTitle(line[1]);
            Variant variant = new Variant();
            variant.setVariants_Id("gid://shopify/ProductVariant/" + line[2]);
            variant.setTitle("Default");
            variant.setPrice(Float.parseFloat(line[3]));
            product.setVariantList(new ArrayList<>(Collections.singletonList(variant)));
            ShoppingCartItem item = new ShoppingCartItem();
            item.setProduct(product);
            item.setVariant_id(variant.getVariants_Id());
            item.setQuantity(1);
            Bundle request = new Bundle();
            request.putString("TAG", "add");
            request.putParcelable("cart_item", item);
            int before = CartHelper.getInstance(menu).getShoppingCartItems().size();
            menu.sendMessage(9, request);
            AppRun.waitFor(() -> CartHelper.getInstance(menu).getShoppingCartItems().size() > before ? true : null);
        }
        // What a new process starts without: a checkout and a discount code of an earlier run.
        SDKUtility.getInstance(menu).clearCheckOut();
        DiscountManager.clear();
    }

    /** The checkout as the cart opens it. */
    private SinglePageCheckoutActivity openCheckout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePageCheckoutActivity.class);
        intent.putExtra("payment_amount", 78f);
        intent.putExtra("is_guest_login", false);
        return Robolectric.buildActivity(SinglePageCheckoutActivity.class, intent).setup().get();
    }

    /** Signs Ada in through the login request (8). */
    private void signIn() throws Exception {
        Bundle request = new Bundle();
        request.putString("EMAIL", "ada@example.com");
        request.putString("PASSWORD", "secret123");
        ((BaseActivity) run.first).sendMessage(8, request);
        AppRun.waitFor(() -> SDKUtility.getCustomer());
    }

    /** Types an address into the checkout's address sheet and saves it. */
    private static void enterAddress(SinglePageCheckoutActivity checkout, String street, String country) throws Exception {
        checkout.getBinding().shippingAddressAddImage.performClick();
        AddressSelectionDialog sheet = AppRun.waitFor(() -> (AddressSelectionDialog) checkout.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof AddressSelectionDialog).findFirst().orElse(null));
        View view = AppRun.waitFor(sheet::getView);
        ((EditText) view.findViewById(R.id.address_first_name_editText)).setText("Grace");
        ((EditText) view.findViewById(R.id.address_last_name_editText)).setText("Hopper");
        ((EditText) view.findViewById(R.id.address_address1_editText)).setText(street);
        ((EditText) view.findViewById(R.id.address_city_editText)).setText("Arlington");
        ((EditText) view.findViewById(R.id.address_country_editText)).setText(country);
        ((EditText) view.findViewById(R.id.address_pincode_editText)).setText("22201");
        view.findViewById(R.id.screen_action_button).performClick();
    }

    private static String screen(SinglePageCheckoutActivity checkout) {
        return AppRun.texts(checkout.getWindow().getDecorView());
    }

    @Test
    public void opensWithTheCartsItemsAndTotals() throws Exception {
        startWithCart();
        SinglePageCheckoutActivity checkout = openCheckout();
        String screen = screen(checkout);
        assertTrue(screen, screen.startsWith("2 items\n"));
        assertTrue(screen, screen.contains("Linen Shirt\nDefault\n39.00\nLeather Belt\nDefault\n25.00"));
        assertTrue(screen, screen.contains("Subtotal\n$64.00"));
    }

    @Test
    public void guestIsOfferedTheLoginAndACustomerIsSignedIn() throws Exception {
        startWithCart();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePageCheckoutActivity.class);
        intent.putExtra("is_user_loged_in", "optional");
        SinglePageCheckoutActivity guest = Robolectric.buildActivity(SinglePageCheckoutActivity.class, intent).setup().get();
        assertEquals("or Checkout as Guest", guest.getBinding().profileLoginText.getText().toString());
        guest.getBinding().myProfileLogin.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        signIn();
        SinglePageCheckoutActivity customer = openCheckout();
        assertEquals("Signed in as Ada Lovelace", customer.getBinding().profileLoginText.getText().toString());
    }

    @Test
    public void anAddressTypedInGoesOnTheCheckout() throws Exception {
        startWithCart();
        SinglePageCheckoutActivity checkout = openCheckout();
        enterAddress(checkout, "1 Navy Way", "United States");
        AppRun.waitFor(() -> checkout.getBinding().shippingRateTextView.getText().length() > 0 ? true : null);
        assertTrue(screen(checkout).contains("Grace Hopper\n1 Navy Way, Arlington - 22201, United States\nStandard\nFREE"));
        assertEquals("1 Navy Way", SDKUtility.getInstance(checkout).getCheckoutNew().getShippingAddress().getAddress1());
    }

    @Test
    public void anAddressWithoutStreetIsRefusedByTheShop() throws Exception {
        startWithCart();
        SinglePageCheckoutActivity checkout = openCheckout();
        enterAddress(checkout, "", "United States");
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("address"));
        assertFalse(checkout.getBinding().confirmButton.isEnabled());
    }

    @Test
    public void shippingRatesForTheAddressAndTheChosenOneInTheTotal() throws Exception {
        startWithCart();
        signIn();
        SinglePageCheckoutActivity checkout = openCheckout();
        AppRun.waitFor(() -> checkout.getBinding().shippingRateTextView.getText().length() > 0 ? true : null);
        assertTrue(screen(checkout).contains("Ada Lovelace\n1 Main St, Springfield - 12345, United States\nStandard\nFREE"));
        assertTrue(screen(checkout).contains("Subtotal\n$64.00\nStandard\nFREE\nTax\n$5.12\n$69.12"));
        checkout.getBinding().shippingRateEditImage.performClick();
        CreditCardSheet sheet = AppRun.waitFor(() -> (CreditCardSheet) checkout.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof CreditCardSheet).findFirst().orElse(null));
        assertTrue(AppRun.texts(AppRun.waitFor(sheet::getView)).contains("Standard  0.00\nExpress  11.49\n"));
        ((ViewGroup) sheet.getView()).getChildAt(3).performClick();
        AppRun.waitFor(() -> screen(checkout).contains("Express\n$11.49\nTax\n$5.12\n$80.61") ? true : null);
        assertEquals("80.61", SDKUtility.getInstance(checkout).getCheckoutNew().getPaymentDue().toPlainString());
    }

    /** Types code into the offer sheet that tapping layout opened, and applies it. */
    private static TextInputLayout applyOffer(SinglePageCheckoutActivity checkout, View layout, String code) throws Exception {
        layout.performClick();
        Dialog sheet = AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        ((EditText) sheet.findViewById(R.id.editTxt_offer)).setText(code);
        sheet.findViewById(R.id.btn_offer).performClick();
        return sheet.findViewById(R.id.offer_TextInputLayout);
    }

    @Test
    public void giftCardAndDiscountCodeTakeOffTheTotal() throws Exception {
        startWithCart();
        signIn();
        SinglePageCheckoutActivity checkout = openCheckout();
        AppRun.waitFor(() -> screen(checkout).contains("Tax\n$5.12\n$69.12") ? true : null);
        applyOffer(checkout, checkout.getBinding().giftCardLayout, "GIFT 0000 1234");
        AppRun.waitFor(() -> screen(checkout).contains("Gift Card : ****1234\n- $25.00\n$44.12") ? true : null);
        assertEquals("Gift card applied", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(checkout), screen(checkout).contains("****1234\n2 items"));
        applyOffer(checkout, checkout.getBinding().couponCodeLayout, "SAVE10");
        AppRun.waitFor(() -> checkout.getBinding().statusBarTotalText.getText().toString().equals("$37.21") ? true : null);
        assertEquals("37.21", SDKUtility.getInstance(checkout).getCheckoutNew().getPaymentDue().toPlainString());
    }

    @Test
    public void aWrongDiscountCodeShowsItsError() throws Exception {
        startWithCart();
        signIn();
        SinglePageCheckoutActivity checkout = openCheckout();
        AppRun.waitFor(() -> screen(checkout).contains("Tax\n$5.12\n$69.12") ? true : null);
        TextInputLayout field = applyOffer(checkout, checkout.getBinding().couponCodeLayout, "NOPE");
        AppRun.waitFor(() -> field.getError());
        assertEquals(checkout.getString(R.string.msg_apply_coupon_failure), field.getError().toString());
        assertEquals("$69.12", checkout.getBinding().statusBarTotalText.getText().toString());
    }

    /** The checkout as the cart opens it (for a guest when guestEmail is given), with card payment chosen. */
    private SinglePageCheckoutActivity openCardCheckout(String guestEmail) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePageCheckoutActivity.class);
        intent.putExtra("payment_amount", 69.12f);
        intent.putExtra("guest_email", guestEmail);
        PaymentOptionsModel card = new PaymentOptionsModel();
        card.setId("credit_card");
        card.setName("Credit Card");
        intent.putExtra("payment_option_selected", card);
        return Robolectric.buildActivity(SinglePageCheckoutActivity.class, intent).setup().get();
    }

    /** Types a card into the card sheet and saves it. */
    private static void enterCard(SinglePageCheckoutActivity checkout, String number) throws Exception {
        checkout.getBinding().paymentAddImage.performClick();
        CardDetailsSheet sheet = AppRun.waitFor(() -> (CardDetailsSheet) checkout.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof CardDetailsSheet).findFirst().orElse(null));
        View view = AppRun.waitFor(sheet::getView);
        String[] values = {number, "Ada", "Lovelace", "12", "2030", "123"};
        int[] ids = {R.id.card_number_editText, R.id.card_first_name_editText, R.id.card_last_name_editText,
                R.id.card_expire_month_editText, R.id.card_expire_year_editText, R.id.card_verification_code_editText};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) view.findViewById(ids[i])).setText(values[i]);
        }
        view.findViewById(R.id.screen_action_button).performClick();
    }

    private static void confirm(SinglePageCheckoutActivity checkout) {
        checkout.getBinding().confirmButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void cardDetailsEnteredThenPaidThroughTheShop() throws Exception {
        startWithCart();
        signIn();
        SinglePageCheckoutActivity checkout = openCardCheckout(null);
        AppRun.waitFor(() -> screen(checkout).contains("Tax\n$5.12\n$69.12") ? true : null);
        enterCard(checkout, "4242 4242 4242 4242");
        assertTrue(screen(checkout).contains("**** **** **** 4242"));
        confirm(checkout);
        Intent next = AppRun.waitFor(() -> shadowOf(checkout).getNextStartedActivity());
        assertEquals(OnePageCheckoutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("#1001", SDKUtility.getInstance(checkout).getOrderName());
        assertEquals("4242", SDKUtility.getInstance(checkout).getCardEnd());
    }

    @Test
    public void offlineTheOrderIsNotPlaced() throws Exception {
        startWithCart();
        signIn();
        SinglePageCheckoutActivity checkout = openCardCheckout(null);
        AppRun.waitFor(() -> screen(checkout).contains("Tax\n$5.12\n$69.12") ? true : null);
        enterCard(checkout, "4242 4242 4242 4242");
        shadowOf((ConnectivityManager) checkout.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        confirm(checkout);
        assertEquals(checkout.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }

    /** An order paid by card from the app's start (by Ada, or by a guest with guestEmail and a typed address); the confirmation it goes on to, once it shows the order. */
    private OnePageCheckoutActivity placeOrder(String guestEmail) throws Exception {
        startWithCart();
        if (guestEmail == null) {
            signIn();
        }
        SinglePageCheckoutActivity checkout = openCardCheckout(guestEmail);
        if (guestEmail != null) {
            enterAddress(checkout, "1 Navy Way", "United States");
        }
        AppRun.waitFor(() -> screen(checkout).contains("Tax\n$5.12\n$69.12") ? true : null);
        enterCard(checkout, "4242 4242 4242 4242");
        confirm(checkout);
        Object config = privaza.android.baselib.utils.AppConfigHolder.appConfigJson;
        OnePageCheckoutActivity confirmation = AppRun.open(checkout);
        AppRun.waitFor(() -> AppRun.texts(confirmation.getWindow().getDecorView()).contains("#1001") ? true : null);
        // The confirmation fetches the config again; it lands before the test goes on.
        AppRun.waitFor(() -> privaza.android.baselib.utils.AppConfigHolder.appConfigJson != config ? true : null);
        return confirmation;
    }

    private static String screen(OnePageCheckoutActivity confirmation) {
        return AppRun.texts(confirmation.getWindow().getDecorView());
    }

    @Test
    public void thePlacedOrderShowsItsConfirmation() throws Exception {
        String screen = screen(placeOrder(null));
        assertTrue(screen, screen.startsWith("Thank you Ada Lovelace!\nOrder number #1001\nada@example.com\nLinen Shirt\n"));
        assertTrue(screen, screen.contains("Leather Belt\nDefault Title  |  Qty:1\n25.00\n$64.00\n$64.00\n$64.00\nFREE\n$5.12\n$69.12\n"));
        assertTrue(screen, screen.contains("Card ending with **** **** **** 4242\n"));
    }

    @Test
    public void continueShoppingGoesBackToTheMainMenu() throws Exception {
        OnePageCheckoutActivity confirmation = placeOrder(null);
        confirmation.findViewById(R.id.btn_continue_shopping).performClick();
        assertEquals(quadetra.android.app.MainMenuTypeSeven.class.getName(),
                shadowOf(confirmation).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", SDKUtility.getInstance(confirmation).getSubtotalprice());
    }

    @Test
    public void viewOrderOpensThePlacedOrder() throws Exception {
        OnePageCheckoutActivity confirmation = placeOrder(null);
        confirmation.findViewById(R.id.btn_view_order_details).performClick();
        MyOrdersDetailsActivity details = AppRun.open(confirmation);
        assertTrue(AppRun.texts(details.getWindow().getDecorView()).contains("#1001"));
    }

    @Test
    public void aGuestsOrderShowsTheGuestsEmail() throws Exception {
        OnePageCheckoutActivity confirmation = placeOrder("grace@example.com");
        assertTrue(screen(confirmation), screen(confirmation).contains("Grace Hopper!\nOrder number #1001\ngrace@example.com\nLinen Shirt\n"));
        assertEquals(View.GONE, confirmation.findViewById(R.id.btn_view_order_details).getVisibility());
    }

    @Test
    public void aFailedOrderLookupClosesTheConfirmation() throws Exception {
        OnePageCheckoutActivity confirmation = placeOrder(null);
        run.shop.stop();
        confirmation.findViewById(R.id.btn_view_order_details).performClick();
        AppRun.waitFor(() -> confirmation.isFinishing() ? true : null);
        assertNull(shadowOf(confirmation).getNextStartedActivity());
    }

    @Test
    public void offlineTheOrderIsNotLookedUp() throws Exception {
        OnePageCheckoutActivity confirmation = placeOrder(null);
        shadowOf((ConnectivityManager) confirmation.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        confirmation.findViewById(R.id.btn_view_order_details).performClick();
        assertEquals(confirmation.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirmation).getNextStartedActivity());
    }
}
