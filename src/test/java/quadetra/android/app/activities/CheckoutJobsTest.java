/*
 * Drives the checkout end to end on the real screens. Each test starts the app from a seed and
 * adds the seeded Leather Belt to the cart, or buys it now. It then reaches the single-page
 * checkout as the signed-in shopper or as a guest. Tests check both what the screens show and what
 * the SDK's checkout object holds. The private helpers build on one another: placeOrderFromTheCart
 * sets run and container, the login or guest steps continue from them, and placeOrder adds
 * address, card and confirm. Waits poll the screen text, so each assertion runs after the app's
 * asynchronous loads have settled.
 */
package quadetra.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quadetra.android.app.AppRun;
import quadetra.android.app.R;
import quadetra.android.app.home.AddressSelectionDialog;
import quadetra.android.app.home.CardDetailsSheet;
import quadetra.android.app.home.CreditCardSheet;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.services.LocalStore;

/** The checkout's jobs from the app's start through the cart (or buy now), against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

    /**
     * Each test assigns it through AppRun.start, and stop() closes it after every test.
     */
    private AppRun run;
    /**
     * Set by placeOrderFromTheCart; checkoutAsAda later passes it as the screen that receives the
     * login result and that starts the next step.
     */
    private MainActivityContainer container;
    /**
     * Read by placeOrderFromTheCart when it starts the app, so a test that swaps in its own seed
     * file must do so before calling placeOrder.
     */
    private java.nio.file.Path seed = AppRun.SEED;

    @After
    public void stop() {
        run.close();
    }

    /**
     * The app's start, the seed's Leather Belt (variant 111: 25.00, was 30.00) put in the cart from
     * its page (opened from the home page's "Picked for you" row), the cart opened from the page's
     * cart icon, and Place order pressed: the screen it opens (the login screen for a guest).
     */
    private android.app.Activity placeOrderFromTheCart() throws Exception {
        run = AppRun.start(seed);
        ProductDetailsActivity pdp = AppRun.openHomeProduct(run.first, 2, 0);
        assertEquals("Add to Cart", AppRun.word(pdp.findViewById(R.id.btn_bottom_add_to_cart)));
        pdp.findViewById(R.id.rl_bottom_add_to_cart).performClick();
        // waitFor repeats the lambda until it gives a non-null value and returns that value, so
        // null here means keep waiting for the toast.
        AppRun.waitFor(() -> "Added to your bag".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        ((androidx.appcompat.widget.Toolbar) pdp.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart).getActionView().performClick();
        // AppRun.open returns the activity that the given screen started, typed by the variable it
        // is assigned to.
        container = AppRun.open(pdp);
        // The cart lives in the container's fragment tagged "2".
        View cart = AppRun.fragment(container, "2").getView();
        // The cart's total loads asynchronously; Place Order is pressed only once it shows the
        // belt's 25.00.
        AppRun.waitFor(() -> AppRun.texts(cart).contains("Total: $25.00") ? true : null);
        assertEquals("Place Order", AppRun.word(cart.findViewById(R.id.btn_place_order)));
        cart.findViewById(R.id.btn_place_order).performClick();
        return AppRun.open(container);
    }

    /** Ada logs in on the login screen that caller opened, and its result goes back to caller. */
    public static void logInAda(LoginActivity login, android.app.Activity caller) throws Exception {
        // Each label is checked before typing, so a field moved to another view fails here instead
        // of typing into the wrong one.
        assertEquals("Email", AppRun.word(login.findViewById(R.id.editTxt_edit_username)));
        ((EditText) login.findViewById(R.id.editTxt_edit_username)).setText("ada@example.com");
        assertEquals("Password", AppRun.word(login.findViewById(R.id.editTxt_password)));
        ((EditText) login.findViewById(R.id.editTxt_password)).setText("secret123");
        assertEquals("Login", AppRun.word(login.findViewById(R.id.btn_login)));
        login.findViewById(R.id.btn_login).performClick();
        // The result intent is complete only after the login screen finishes.
        AppRun.waitFor(() -> login.isFinishing() ? true : null);
        // Robolectric does not hand results back by itself, so the login's result is passed to the
        // caller's onActivityResult here.
        shadowOf(caller).receiveResult(login.getIntent(), android.app.Activity.RESULT_OK, shadowOf(login).getResultIntent());
    }

    /** The checkout that Ada reaches from the cart: Place order, then her login. */
    private SinglePageCheckoutActivity checkoutAsAda() throws Exception {
        logInAda((LoginActivity) placeOrderFromTheCart(), container);
        // Each open follows one started screen: the container starts the next step after the login
        // result, and that step starts the checkout.
        return AppRun.open(AppRun.open(container));
    }

    /** The guest screen that a guest reaches from the cart (Place order, then checkout as guest on the login screen). */
    private GuestLoginActivity guestScreen() throws Exception {
        LoginActivity login = (LoginActivity) placeOrderFromTheCart();
        // Checking the button's label keeps the click from hitting a renamed or reused view.
        assertEquals("Checkout as Guest", AppRun.word(login.findViewById(R.id.checkoutAsGuestButton)));
        login.findViewById(R.id.checkoutAsGuestButton).performClick();
        return AppRun.open(login);
    }

    /** The checkout that a guest with email reaches from the cart. */
    private SinglePageCheckoutActivity checkoutAsGuest(String email) throws Exception {
        GuestLoginActivity guest = guestScreen();
        ((EditText) guest.findViewById(R.id.screen_input_editText)).setText(email);
        guest.findViewById(R.id.screen_action_button).performClick();
        // As after a login, two started screens lie between the guest screen and the checkout.
        return AppRun.open(AppRun.open(guest));
    }

    /** Types an address into the checkout's address sheet and saves it. */
    private static void enterAddress(SinglePageCheckoutActivity checkout, String street, String country) throws Exception {
        // shown returns the view it is given, so the add-address button can be clicked once it is
        // on screen.
        AppRun.shown(checkout.getBinding().shippingAddressAddImage).performClick();
        // The address sheet is a dialog fragment that is added asynchronously, so the fragment
        // manager is polled until one of that type appears.
        AddressSelectionDialog sheet = AppRun.waitFor(() -> (AddressSelectionDialog) checkout.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof AddressSelectionDialog).findFirst().orElse(null));
        // The fragment's view exists only after it is created, which can come later than adding
        // it.
        View view = AppRun.waitFor(sheet::getView);
        ((EditText) view.findViewById(R.id.address_first_name_editText)).setText("Grace");
        ((EditText) view.findViewById(R.id.address_last_name_editText)).setText("Hopper");
        ((EditText) view.findViewById(R.id.address_address1_editText)).setText(street);
        ((EditText) view.findViewById(R.id.address_city_editText)).setText("Arlington");
        ((EditText) view.findViewById(R.id.address_country_editText)).setText(country);
        ((EditText) view.findViewById(R.id.address_pincode_editText)).setText("22201");
        view.findViewById(R.id.screen_action_button).performClick();
    }

    /**
     * Screen texts are joined with newlines in layout order, so the asserts below match runs of
     * consecutive labels.
     */
    private static String screen(SinglePageCheckoutActivity checkout) {
        return AppRun.texts(checkout.getWindow().getDecorView());
    }

    @Test
    public void aSignedInShopperReachesTheCheckoutWithTheCartAndCardPayment() throws Exception {
        SinglePageCheckoutActivity checkout = adasCheckoutWithItsTotal();
        String screen = screen(checkout);
        // The signed-in shopper's saved address is prefilled, and no card has been added yet.
        assertTrue(screen, screen.contains("Signed in as Ada Lovelace\nShipping address\nAda Lovelace\n1 Main St, Springfield - 12345, United States\n"
                + "Payment Method\nAdd payment information\n"));
        // Subtotal 25.00 plus Standard shipping 4.99 plus tax 2.00 gives the 31.99 total.
        assertTrue(screen, screen.contains("1 item\nLeather Belt\n25.00\nOrder Summary\nSubtotal\n$25.00\nStandard\n$4.99\nTax\n$2.00\nTotal\n$31.99"));
    }

    @Test
    public void aGuestReachesTheCheckoutWithTheirEmail() throws Exception {
        SinglePageCheckoutActivity checkout = checkoutAsGuest("grace@example.com");
        assertTrue(screen(checkout), screen(checkout).contains("1 item\nLeather Belt\n25.00\n"));
        AppRun.shown(checkout.getBinding().shippingAddressAddImage).performClick();
        AddressSelectionDialog sheet = AppRun.waitFor(() -> (AddressSelectionDialog) checkout.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof AddressSelectionDialog).findFirst().orElse(null));
        EditText email = AppRun.waitFor(sheet::getView).findViewById(R.id.address_email_editText);
        // The email typed on the guest screen is carried into the address sheet.
        assertEquals("grace@example.com", email.getText().toString());
    }

    @Test
    public void theGuestScreenRefusesAnEmptyOrMalformedEmail() throws Exception {
        GuestLoginActivity guest = guestScreen();
        EditText email = guest.findViewById(R.id.screen_input_editText);
        // Pressing with an empty field gives the "enter email" error; a value with no domain, such
        // as "grace@", gives the "valid email" error.
        guest.findViewById(R.id.screen_action_button).performClick();
        assertEquals(guest.getString(R.string.please_enter_email), String.valueOf(email.getError()));
        email.setText("grace@");
        guest.findViewById(R.id.screen_action_button).performClick();
        assertEquals(guest.getString(R.string.please_enter_valid_email), String.valueOf(email.getError()));
        // No activity was started, so neither bad email got past the guest screen.
        assertNull(shadowOf(guest).getNextStartedActivity());
    }

    @Test
    public void aGuestsTypedAddressGoesOnTheCheckout() throws Exception {
        SinglePageCheckoutActivity checkout = checkoutAsGuest("grace@example.com");
        enterAddress(checkout, "1 Navy Way", "United States");
        // Rates and taxes are fetched again after the address is saved, so the test waits for the
        // recomputed total before checking.
        AppRun.waitFor(() -> screen(checkout).contains("Tax\n$2.00\nTotal\n$31.99") ? true : null);
        assertTrue(screen(checkout).contains("Grace Hopper\n1 Navy Way, Arlington - 22201, United States\nPayment Method\nAdd payment information\nShipping rate\nStandard\n"));
        // The typed street must reach the SDK's checkout object as well as the screen.
        assertEquals("1 Navy Way", SDKUtility.getInstance(checkout).getCheckoutNew().getShippingAddress().getAddress1());
    }

    @Test
    public void anAddressWithoutStreetIsRefusedByTheShop() throws Exception {
        SinglePageCheckoutActivity checkout = checkoutAsGuest("grace@example.com");
        enterAddress(checkout, "", "United States");
        // The shop's refusal arrives as a toast mentioning the address, and confirming stays
        // disabled.
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast().toLowerCase().contains("address") ? true : null);
        assertFalse(checkout.getBinding().confirmButton.isEnabled());
    }

    @Test
    public void shippingRatesForTheAddressAndTheChosenOneInTheTotal() throws Exception {
        SinglePageCheckoutActivity checkout = adasCheckoutWithItsTotal();
        AppRun.shown(checkout.getBinding().shippingRateEditImage).performClick();
        CreditCardSheet sheet = AppRun.waitFor(() -> (CreditCardSheet) checkout.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof CreditCardSheet).findFirst().orElse(null));
        ViewGroup rates = (ViewGroup) AppRun.waitFor(sheet::getView);
        AppRun.expand(sheet.getDialog()); // its Close button lies below its first part
        assertEquals("Shipping rate\nStandard  4.99\nExpress  9.99\nClose\n", AppRun.texts(rates));
        // Child 0 is the sheet's title and child 1 is Standard, so child 2 is Express.
        rates.getChildAt(2).performClick();
        // Switching to Express: 25.00 + 9.99 + 2.00 = 36.99.
        AppRun.waitFor(() -> screen(checkout).contains("Express\n$9.99\nTax\n$2.00\nTotal\n$36.99") ? true : null);
        // The chosen rate must also change the payment due that the SDK holds.
        assertEquals("36.99", SDKUtility.getInstance(checkout).getCheckoutNew().getPaymentDue().toPlainString());
    }

    /** Types code into the offer sheet that tapping layout opened, and applies it. */
    private static TextInputLayout applyOffer(SinglePageCheckoutActivity checkout, View layout, String code) throws Exception {
        layout.performClick();
        // The offer sheet is a plain dialog, so the latest dialog is polled until it is showing.
        Dialog sheet = AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        ((EditText) sheet.findViewById(R.id.editTxt_offer)).setText(code);
        sheet.findViewById(R.id.btn_offer).performClick();
        // The input layout is returned so that callers can read the error shown on it.
        return sheet.findViewById(R.id.offer_TextInputLayout);
    }

    /** Ada's checkout from the cart, once its total shows. */
    private SinglePageCheckoutActivity adasCheckoutWithItsTotal() throws Exception {
        SinglePageCheckoutActivity checkout = checkoutAsAda();
        AppRun.waitFor(() -> screen(checkout).contains("Tax\n$2.00\nTotal\n$31.99") ? true : null);
        return checkout;
    }

    @Test
    public void aDiscountCodeThenAGiftCardTakeOffTheTotal() throws Exception {
        SinglePageCheckoutActivity checkout = adasCheckoutWithItsTotal();
        applyOffer(checkout, checkout.getBinding().couponCodeLayout, "SAVE10");
        // SAVE10 takes 2.50 (10% of 25.00), tax falls from 2.00 to 1.80 (8% of 22.50), and 22.50 +
        // 4.99 + 1.80 = 29.29.
        AppRun.waitFor(() -> screen(checkout).contains("Tax\n$1.80\nTotal\n$29.29") ? true : null);
        assertTrue(screen(checkout), screen(checkout).contains("SAVE10 applied\nYou saved $2.50\n"));
        assertTrue(screen(checkout), screen(checkout).contains("Subtotal\n$25.00\nDiscount\n- $2.50\n"));
        applyOffer(checkout, checkout.getBinding().giftCardLayout, "GIFT 0000 1234");
        // The gift card takes a further 25.00, leaving 29.29 − 25.00 = 4.29, and only its last
        // four digits are shown.
        AppRun.waitFor(() -> screen(checkout).contains("Tax\n$1.80\nGift Card : ****1234\n- $25.00\nTotal\n$4.29") ? true : null);
        android.view.ViewGroup gifts = checkout.getBinding().giftCardFlowLayout;
        AppRun.shown(gifts.getChildAt(gifts.getChildCount() - 1)); // the add-gift-card tile
        // The bar total and the SDK's payment due both follow the gift card.
        assertEquals("$4.29", checkout.getBinding().statusBarTotalText.getText().toString());
        assertEquals("4.29", SDKUtility.getInstance(checkout).getCheckoutNew().getPaymentDue().toPlainString());
    }

    @Test
    public void aWrongDiscountCodeShowsItsError() throws Exception {
        SinglePageCheckoutActivity checkout = adasCheckoutWithItsTotal();
        TextInputLayout field = applyOffer(checkout, checkout.getBinding().couponCodeLayout, "NOPE");
        // The field's error is set asynchronously when the shop refuses the code.
        AppRun.waitFor(() -> field.getError());
        assertEquals(checkout.getString(R.string.msg_apply_coupon_failure), field.getError().toString());
        // A refused code leaves the total at 31.99.
        assertEquals("$31.99", checkout.getBinding().statusBarTotalText.getText().toString());
    }

    /** Types a card into the card sheet and saves it. */
    private static void enterCard(SinglePageCheckoutActivity checkout, String number) throws Exception {
        AppRun.shown(checkout.getBinding().paymentAddImage).performClick();
        CardDetailsSheet sheet = AppRun.waitFor(() -> (CardDetailsSheet) checkout.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof CardDetailsSheet).findFirst().orElse(null));
        View view = AppRun.waitFor(sheet::getView);
        // Values and ids are paired by index, so both arrays must keep the same order and length.
        String[] values = {number, "Ada", "Lovelace", "12", "2030", "123"};
        int[] ids = {R.id.card_number_editText, R.id.card_first_name_editText, R.id.card_last_name_editText,
                R.id.card_expire_month_editText, R.id.card_expire_year_editText, R.id.card_verification_code_editText};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) view.findViewById(ids[i])).setText(values[i]);
        }
        view.findViewById(R.id.screen_action_button).performClick();
    }

    private static void confirm(SinglePageCheckoutActivity checkout) {
        assertEquals("Confirm", AppRun.word(checkout.getBinding().confirmButton));
        // Only a touch-down event is sent, with no up event, so this relies on the button acting
        // on that touch rather than on a click.
        checkout.getBinding().confirmButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void offlineTheOrderIsNotPlaced() throws Exception {
        SinglePageCheckoutActivity checkout = adasCheckoutWithItsTotal();
        enterCard(checkout, "4242 4242 4242 4242");
        // After saving, only the card's last four digits appear.
        assertTrue(screen(checkout).contains("**** **** **** 4242"));
        // With no active network, the app's connectivity check reports offline.
        shadowOf((ConnectivityManager) checkout.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        confirm(checkout);
        assertEquals(checkout.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        // No confirmation screen was started, so the order was not placed.
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }

    /**
     * An order paid by card from the cart (by Ada, or by a guest with guestEmail and a typed
     * address); the confirmation it goes on to, once it shows the order.
     */
    private OnePageCheckoutActivity placeOrder(String guestEmail) throws Exception {
        // A null guestEmail means the signed-in shopper; otherwise a guest who must first type an
        // address before the total appears.
        SinglePageCheckoutActivity checkout;
        if (guestEmail == null) {
            checkout = adasCheckoutWithItsTotal();
        } else {
            checkout = checkoutAsGuest(guestEmail);
            enterAddress(checkout, "1 Navy Way", "United States");
            AppRun.waitFor(() -> screen(checkout).contains("Tax\n$2.00\nTotal\n$31.99") ? true : null);
        }
        enterCard(checkout, "4242 4242 4242 4242");
        confirm(checkout);
        // The config reference is captured before confirming, so the wait below can detect its
        // replacement by identity.
        Object config = privaza.android.baselib.utils.AppConfigHolder.appConfigJson;
        OnePageCheckoutActivity confirmation = AppRun.open(checkout);
        // The confirmation screen is usable only once it shows the order number.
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
        OnePageCheckoutActivity confirmation = placeOrder(null);
        String screen = screen(confirmation);
        // The opening lines must appear in this exact order, starting from the very first text.
        assertTrue(screen, screen.startsWith("Thank you Ada Lovelace!\nOrder number #1001\nada@example.com\nMy Orders\nContact Us\nHide order history\nLeather Belt\n"
                + "Default Title  |  Qty:1\n25.00\nItems total\n$25.00\nSubtotal\n$25.00\nSubtotal\n$25.00\nShipping Charges\n$4.99\nTax\n$2.00\nTotal\n$31.99\n"));
        assertTrue(screen, screen.contains("Card ending with **** **** **** 4242\n"));
        // The SDK keeps the last four digits of the card used.
        assertEquals("4242", SDKUtility.getInstance(confirmation).getCardEnd());
    }

    @Test
    public void aRecommendationRowWithNoTypeShowsProductsUnderTheConfirmation() throws Exception {
        org.json.JSONObject json = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(AppRun.SEED), "UTF-8"));
        // Adds to the seed's checkout-complete page one recommendation row with an empty type and
        // a limit of 2.
        json.getJSONObject("app_config").getJSONObject("pages").put("checkout_complete_page", new org.json.JSONObject()
                .put("recommendations", new org.json.JSONArray().put(new org.json.JSONObject().put("label", "More to love").put("type", "").put("limit", "2"))));
        seed = java.nio.file.Files.createTempFile("seed", ".json");
        // Assigning the field before placeOrder makes the app start from this edited seed.
        java.nio.file.Files.write(seed, json.toString().getBytes("UTF-8"));
        OnePageCheckoutActivity confirmation = placeOrder(null);
        ViewGroup rows = confirmation.findViewById(R.id.lnr_recommendation);
        // Exactly one row is added, and its product list is looked up inside it.
        androidx.recyclerview.widget.RecyclerView products = AppRun.waitFor(() -> rows.getChildCount() == 1
                ? (androidx.recyclerview.widget.RecyclerView) rows.findViewById(R.id.horizontal_scroll_products_recyclerView) : null);
        // The limit of 2 caps the products in the row.
        AppRun.waitFor(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 2 ? products : null);
        assertTrue(AppRun.texts(rows), AppRun.texts(rows).startsWith("More to love\n"));
    }

    @Test
    public void continueShoppingGoesBackToTheMainMenu() throws Exception {
        OnePageCheckoutActivity confirmation = placeOrder(null);
        assertEquals("Continue Shopping", AppRun.word(confirmation.findViewById(R.id.btn_continue_shopping)));
        confirmation.findViewById(R.id.btn_continue_shopping).performClick();
        assertEquals(quadetra.android.app.MainMenuTypeSeven.class.getName(),
                shadowOf(confirmation).getNextStartedActivity().getComponent().getClassName());
        // A subtotal of "0" shows that the cart was emptied once the order was placed.
        assertEquals("0", SDKUtility.getInstance(confirmation).getSubtotalprice());
    }

    @Test
    public void viewOrderOpensThePlacedOrder() throws Exception {
        OnePageCheckoutActivity confirmation = placeOrder(null);
        assertEquals("View Order Details", AppRun.word(confirmation.findViewById(R.id.btn_view_order_details)));
        confirmation.findViewById(R.id.btn_view_order_details).performClick();
        MyOrdersDetailsActivity details = AppRun.open(confirmation);
        assertTrue(AppRun.texts(details.getWindow().getDecorView()).contains("#1001"));
    }

    @Test
    public void aGuestsOrderShowsTheGuestsEmail() throws Exception {
        OnePageCheckoutActivity confirmation = placeOrder("grace@example.com");
        assertTrue(screen(confirmation), screen(confirmation).contains("Grace Hopper!\nOrder number #1001\ngrace@example.com\nMy Orders\nContact Us\nHide order history\nLeather Belt\n"));
        // A guest's confirmation hides the order-details button.
        assertEquals(View.GONE, confirmation.findViewById(R.id.btn_view_order_details).getVisibility());
    }

    @Test
    public void aFailedOrderLookupClosesTheConfirmation() throws Exception {
        OnePageCheckoutActivity confirmation = placeOrder(null);
        // With the shop stopped, the order lookup fails.
        run.shop.stop();
        assertEquals("View Order Details", AppRun.word(confirmation.findViewById(R.id.btn_view_order_details)));
        confirmation.findViewById(R.id.btn_view_order_details).performClick();
        AppRun.waitFor(() -> confirmation.isFinishing() ? true : null);
        // The failed lookup closes the confirmation without opening the details screen.
        assertNull(shadowOf(confirmation).getNextStartedActivity());
    }

    @Test
    public void offlineTheOrderIsNotLookedUp() throws Exception {
        OnePageCheckoutActivity confirmation = placeOrder(null);
        shadowOf((ConnectivityManager) confirmation.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        confirmation.findViewById(R.id.btn_view_order_details).performClick();
        // The offline check comes before any lookup, so only the toast appears and nothing is
        // started.
        assertEquals(confirmation.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirmation).getNextStartedActivity());
    }

    @Test
    public void buyNowTakesASignedInShopperToTheCheckoutWithThatItemAlone() throws Exception {
        run = AppRun.start(AppRun.SEED);
        ProductDetailsActivity pdp = AppRun.openHomeProduct(run.first, 2, 0);
        AppRun.waitFor(() -> pdp.findViewById(R.id.product_item_addtocart_total_quantity).isShown() ? true : null);
        // One tap on plus raises the quantity from 1 to 2.
        AppRun.shown(pdp.findViewById(R.id.product_item_addtocart_plus)).performClick();
        assertEquals("Buy Now", AppRun.word(pdp.findViewById(R.id.btn_bottom_buy_now)));
        pdp.findViewById(R.id.rl_bottom_buy_now).performClick();
        // Buy now opens the login screen, and its result goes back to the product page.
        logInAda(AppRun.open(pdp), pdp);
        SinglePageCheckoutActivity checkout = AppRun.open(AppRun.open(pdp));
        // Two belts at 25.00 make 50.00, tax is 4.00 (8%), and 50.00 + 4.00 = 54.00.
        AppRun.waitFor(() -> screen(checkout).contains("Tax\n$4.00\nTotal\n$54.00") ? true : null);
        assertTrue(screen(checkout), screen(checkout).contains("1 item\nLeather Belt\n50.00\nOrder Summary\nSubtotal\n$50.00\n"));
        assertEquals(2, SDKUtility.getInstance(checkout).getCheckoutNew().getLineItems().get(0).getQuantity());
        // Buy now checks out the item alone and leaves the cart empty.
        assertTrue(LocalStore.getInstance(checkout).getCartItems().isEmpty());
    }
}
