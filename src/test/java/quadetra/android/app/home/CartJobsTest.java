/*
 * Runs the cart screen end to end from the app's start. Each test starts an AppRun from its seed,
 * opens the cart container with a product's ids and waits until its subtotal shows. It then taps
 * rows, dialogs and buttons and checks the page texts, the LocalStore cart and wishlist, toasts
 * and the next started intent. The fields run and container are set by cartWith and read by later
 * helpers, so those helpers work only after it, and stop() closes the run after each test. Page
 * checks compare runs of consecutive texts, each followed by a newline.
 */
package quadetra.android.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ecommerce.plobalapps.shopify.services.LocalStore;
import quadetra.android.app.AppRun;
import quadetra.android.app.R;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.activities.ProductDetailsActivity;

/** The cart's jobs from the app's start, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    /**
     * Variant id of the belt line that most tests put in the cart; it shows at $25.00, with $30.00
     * beside it.
     */
    private static final String BELT = "gid://shopify/ProductVariant/111";

    private AppRun run;
    private MainActivityContainer container;

    @After
    public void stop() {
        // run stays null when a test fails before starting the app, leaving nothing to close.
        if (run != null) {
            run.close();
        }
    }

    private View cartWith(String productId, String variantId) throws Exception {
        // Default expected subtotal for a cart holding one belt.
        return cartWith(productId, variantId, "$25.00");
    }

    /** The app started, then the cart container "2" with a product's ids, as a link opens it; waits for its line (its price). */
    private View cartWith(String productId, String variantId, String price) throws Exception {
        run = AppRun.start(AppRun.SEED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityContainer.class);
        // The feature JSON travels as a string extra; container_id 2 matches the tag under which
        // AppRun.fragment then finds the cart page.
        intent.putExtra("feature_details", new JSONObject().put("container_id", "2").put("app_feature_id", "103").put("feature_name", "Cart").toString());
        intent.putExtra("product_id", productId);
        intent.putExtra("variant_id", variantId);
        container = Robolectric.buildActivity(MainActivityContainer.class, intent).setup().get();
        View cart = AppRun.fragment(container, "2").getView();
        // Returns once the subtotal line reads the expected price: the lambda yields null until
        // then and the cart view after.
        return AppRun.waitFor(() -> shows(cart, "Subtotal\n" + price + "\n") ? cart : null);
    }

    /** Lays the cart list out and tells whether the page shows text. */
    static boolean shows(View cart, String text) {
        RecyclerView list = cart.findViewById(R.id.layout_shopping_cart_items);
        // A fixed 1080 by 6000 pass makes the RecyclerView bind every row that fits in that tall
        // area, so texts() also sees rows below the first screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return AppRun.texts(cart).contains(text);
    }

    private static View waitShows(View cart, String text) throws InterruptedException {
        return AppRun.waitFor(() -> shows(cart, text) ? cart : null);
    }

    @Test
    public void opensTheEmptyCartFromTheDrawer() throws Exception {
        run = AppRun.start(AppRun.SEED);
        quadetra.android.app.MainMenuTypeSeven menu = (quadetra.android.app.MainMenuTypeSeven) run.first;
        AppRun.fragment(menu, "101");
        // Drawer row 2 opens the page that is then read as the cart under tag 103.
        AppRun.drawerRow(menu, 2).performClick();
        View cart = AppRun.fragment(menu, "103").getView();
        waitShows(cart, "Your cart is empty");
        // An empty cart hides the place-order bar.
        assertEquals(View.GONE, cart.findViewById(R.id.layout_place_order).getVisibility());
    }

    @Test
    public void addsAProductPassedByItsIdsAndListsItWithItsPrices() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        String page = AppRun.texts(cart);
        // The line shows its price, the higher $30.00, and the saving rounded: (30 - 25) / 30 is
        // 16.7 percent, shown as 17% off.
        assertTrue(page, page.contains("Leather Belt\n") && page.contains("$25.00\n$30.00\n17% off\nQty: 1\n"));
        assertTrue(page, page.contains("1 Items\nTotal: $25.00\n") && page.contains("Subtotal\n$25.00\n"));
        // Exactly one line was stored locally, and adding it raised a toast.
        assertEquals(1, LocalStore.getInstance(container).getCartItems().size());
        assertEquals("Added to your bag", ShadowToast.getTextOfLatestToast());
    }

    /** Taps a view of the first cart line. */
    private static void tapInLine(View cart, int id) {
        RecyclerView list = cart.findViewById(R.id.layout_shopping_cart_items);
        // Needs an earlier shows() layout, since a list that is not laid out has no holder at
        // position 0.
        AppRun.shown(list.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).performClick();
    }

    @Test
    public void plusAndMinusChangeTheQuantityAndBelowOneRemovesTheLine() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        // Each tap changes both the stored quantity and the totals: 2 x $25.00 = $50.00, and a
        // minus at quantity 1 removes the line instead of reaching 0.
        tapInLine(cart, R.id.plusButton);
        waitShows(cart, "2 Items\nTotal: $50.00\n");
        assertEquals(2, LocalStore.getInstance(container).getCartItems().get(0).getQuantity());
        tapInLine(cart, R.id.minusButton);
        waitShows(cart, "1 Items\nTotal: $25.00\n");
        tapInLine(cart, R.id.minusButton);
        waitShows(cart, "Your cart is empty");
        assertTrue(LocalStore.getInstance(container).getCartItems().isEmpty());
    }

    @Test
    public void theEditDialogChangesTheLinesQuantity() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        tapInLine(cart, R.id.quantityText);
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Leather Belt", ((TextView) edit.findViewById(R.id.txt_product_title)).getText().toString());
        ((TextView) edit.findViewById(R.id.spinner_product_quantity)).setText("3");
        // The edited quantity 3 gives 3 x $25.00 = $75.00 once Update is tapped.
        assertEquals("Update", AppRun.word(edit.findViewById(R.id.btn_add_edited_item)));
        edit.findViewById(R.id.btn_add_edited_item).performClick();
        waitShows(cart, "3 Items\nTotal: $75.00\n");
        assertEquals(3, LocalStore.getInstance(container).getCartItems().get(0).getQuantity());
    }

    @Test
    public void openingALineShowsItsProduct() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        tapInLine(cart, R.id.mainLayout);
        Intent next = shadowOf(container).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The product screen gets the line's variant id under ID, not the product id the cart was
        // opened with.
        assertEquals(BELT, next.getStringExtra("ID"));
    }

    /** Enters code in the offer sheet that tapping the footer row opened, and applies it. */
    private static android.app.Dialog offer(View cart, int row, String code) {
        cart.findViewById(row).performClick();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.editTxt_offer)).setText(code);
        sheet.findViewById(R.id.btn_offer).performClick();
        // The sheet is returned so callers can read its error or whether it stays open.
        return sheet;
    }

    @Test
    public void aCouponTakesItsDiscountOffAndComesOffAgain() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        // $2.50 comes off the $25.00 subtotal, leaving $22.50, shown both in the header total and
        // in the summary rows.
        offer(cart, R.id.layout_coupon_code, "SAVE10");
        waitShows(cart, "Discount\n$2.50\n");
        String page = AppRun.texts(cart);
        assertTrue(page, page.contains("SAVE10 applied\nYou saved 2.50\n") && page.contains("Total: $22.50") && page.contains("Discount\n$2.50\nTotal\n$22.50\n"));
        // Removing the coupon asks for confirmation, which the positive button gives.
        AppRun.shown(cart.findViewById(R.id.img_coupon_select)).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The clock is moved on before waiting, so the cart's delayed work runs and the totals can
        // return to $25.00 with no Discount row.
        passSeconds(3);
        AppRun.waitFor(() -> shows(cart, "Subtotal\n$25.00\nTotal\n$25.00\n") && !shows(cart, "Discount") ? cart : null);
        assertTrue(AppRun.texts(cart), !AppRun.texts(cart).contains("SAVE10 applied"));
    }

    @Test
    public void aWrongCouponShowsItsError() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        android.app.Dialog sheet = offer(cart, R.id.layout_coupon_code, "NOPE");
        com.google.android.material.textfield.TextInputLayout field = sheet.findViewById(R.id.offer_TextInputLayout);
        // waitFor yields the error once getError is non-null.
        assertEquals("The coupon could not be applied", String.valueOf(AppRun.waitFor(field::getError)));
        // The sheet stays open on failure and no discount is added.
        assertTrue(sheet.isShowing() && !shows(cart, "Discount"));
    }

    /** Lets the clock run on (the cart's delayed work); the main menu's home page under it is closed first. */
    private void passSeconds(int seconds) {
        androidx.fragment.app.FragmentManager menu = ((androidx.fragment.app.FragmentActivity) run.first).getSupportFragmentManager();
        // commitNow removes the fragment synchronously, before the looper runs.
        menu.beginTransaction().remove(menu.findFragmentByTag("101")).commitNow();
        // idle runs what is already queued; idleFor then moves the clock on by the given seconds
        // and runs posts that fall due.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    @Test
    public void aGiftCardPaysWhatItCan() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        // The card covers the whole $25.00, so the total drops to $0.00.
        offer(cart, R.id.layout_gift_card, "GIFT 0000 1234");
        waitShows(cart, "Gift Card\n$25.00\n");
        assertTrue(AppRun.texts(cart).contains("Total: $0.00"));
    }

    @Test
    public void favouritesOpenFromTheCartAndTheEmptyCartGoesBackShopping() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        cart.findViewById(R.id.shopping_cart_faviorite_view).performClick();
        Intent next = shadowOf(container).getNextStartedActivity();
        // The favourites button opens another container, 6, passed in the same feature_details
        // JSON form.
        assertEquals("6", new JSONObject(next.getStringExtra("feature_details")).getString("container_id"));
        // Removing the only line leaves the empty page, whose retry button finishes the container.
        tapInLine(cart, R.id.minusButton);
        waitShows(cart, "Continue Shopping");
        cart.findViewById(R.id.error_screen_retry_btn).performClick();
        assertTrue(container.isFinishing());
    }

    @Test
    public void placingTheOrderValidatesTheCartThenOpensCheckout() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        assertEquals("Place Order", AppRun.word(cart.findViewById(R.id.btn_place_order)));
        cart.findViewById(R.id.btn_place_order).performClick();
        // Validation passes and the next screen is login, flagged as a guest login.
        Intent next = AppRun.waitFor(() -> shadowOf(container).getNextStartedActivity());
        assertEquals(quadetra.android.app.activities.LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_guest_login", false));
    }

    /** The shop's stock of a variant runs out (another shopper bought it). */
    @SuppressWarnings("unchecked")
    private void sellOut(String variantId) throws Exception {
        // Reaches the shop's private state field and its products() method by reflection; products
        // are maps whose variants list holds maps keyed by id.
        java.lang.reflect.Field field = run.shop.getClass().getDeclaredField("state");
        field.setAccessible(true);
        Object state = field.get(run.shop);
        java.lang.reflect.Method products = state.getClass().getDeclaredMethod("products");
        products.setAccessible(true);
        for (java.util.Map<String, Object> product : (java.util.List<java.util.Map<String, Object>>) products.invoke(state)) {
            for (java.util.Map<String, Object> variant : (java.util.List<java.util.Map<String, Object>>) product.get("variants")) {
                if (variantId.equals(variant.get("id"))) {
                    // Every variant with a matching id is set to zero available, and an id with no
                    // match leaves the shop unchanged.
                    variant.put("quantityAvailable", 0);
                }
            }
        }
    }

    @Test
    public void placingTheOrderMarksWhatSoldOutAndItMovesToTheWishlist() throws Exception {
        View cart = cartWith("gid://shopify/Product/1", "gid://shopify/ProductVariant/103", "$42.00");
        // Sold out only after the line is in the cart, so only placing the order finds the
        // shortage.
        sellOut("gid://shopify/ProductVariant/103");
        assertEquals("Place Order", AppRun.word(cart.findViewById(R.id.btn_place_order)));
        cart.findViewById(R.id.btn_place_order).performClick();
        android.app.AlertDialog popup = (android.app.AlertDialog) AppRun.waitFor(org.robolectric.shadows.ShadowDialog::getLatestDialog);
        assertEquals("Linen Shirt: The requested quantity is not available", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        // After the negative button the line is marked Not available.
        popup.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        waitShows(cart, "Not available");
        // the line's own variant (L, not the product's first) goes to the wishlist
        assertTrue(AppRun.texts(cart), AppRun.texts(cart).contains("Remove\nMove to Wishlist\n"));
        tapInLine(cart, R.id.moveToWishlistButton);
        waitShows(cart, "Your cart is empty");
        // The wishlist is waited on separately, yielding the first entry's variant id once the
        // list is non-empty.
        assertEquals("gid://shopify/ProductVariant/103", AppRun.waitFor(() -> LocalStore.getInstance(container).getWishList().isEmpty() ? null
                : LocalStore.getInstance(container).getWishList().get(0).getVariant_id()));
    }

    @Test
    public void anEmptyCouponIsAskedForAndOfflineTheOrderWaits() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        android.app.Dialog sheet = offer(cart, R.id.layout_coupon_code, "");
        // The empty code is rejected at once, with no waiting.
        assertEquals("Please enter a coupon code", String.valueOf(((com.google.android.material.textfield.TextInputLayout) sheet.findViewById(R.id.offer_TextInputLayout)).getError()));
        sheet.dismiss();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) container.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, placing the order shows an alert and starts nothing.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("Place Order", AppRun.word(cart.findViewById(R.id.btn_place_order)));
        cart.findViewById(R.id.btn_place_order).performClick();
        android.app.AlertDialog popup = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("No internet connection", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(container).getNextStartedActivity());
    }

    @Test
    public void theFormsNoteAndGiftWrapGoWithTheOrder() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        // The form rows appear later, so the test waits for the gift wrap label before typing the
        // note and ticking the box.
        waitShows(cart, "Gift wrap my order");
        ((TextView) cart.findViewById(R.id.ui_Material_midText_EditText)).setText("Leave at the door");
        cart.findViewById(R.id.ui_checkbox_textView).performClick();
        assertEquals("Place Order", AppRun.word(cart.findViewById(R.id.btn_place_order)));
        cart.findViewById(R.id.btn_place_order).performClick();
        Intent next = AppRun.waitFor(() -> shadowOf(container).getNextStartedActivity());
        // The ticked box arrives as gift_wrap Yes in the order attributes, and the note arrives as
        // the first integration's value.
        assertEquals("Yes", ((java.util.Map<?, ?>) next.getSerializableExtra("order_attributes")).get("gift_wrap"));
        java.util.List<?> forms = (java.util.List<?>) next.getSerializableExtra("integrations");
        assertEquals("Leave at the door", ((privaza.android.baselib.model.IntegrationsModel) forms.get(0)).getValue());
    }

    @Test
    public void aRecommendationRowListsTheProductsRelatedToTheCart() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        // Passes once the row and its first product appear.
        waitShows(cart, "You may also like\nWool Scarf\n");
    }

    @Test
    public void aLimeSpotRowListsTheProductsBoughtWithTheCart() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        // The same wait, for the frequently bought together row.
        AppRun.waitFor(() -> shows(cart, "Frequently bought together\nWool Scarf\n") ? cart : null);
    }

    @Test
    public void theWebIntegrationLoadsAndItsBridgeAddsToTheCart() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        // The web view exists only once its row is bound, hence the wait.
        android.webkit.WebView page = AppRun.waitFor(() -> cart.findViewById(R.id.webview_1_webview));
        assertEquals("https://widgets.example/cart-offers", shadowOf(page).getLastLoadedUrl());
        // The object registered under AndroidBridge is called directly, as a page script would
        // call it.
        CartFragment.CartJsBridge bridge = (CartFragment.CartJsBridge) shadowOf(page).getJavascriptInterface("AndroidBridge");
        bridge.addToCart("{\"variant_id\": \"gid://shopify/ProductVariant/108\", \"quantity\": 2}");
        // A second line, variant 108 at quantity 2, joins the belt, and the page is told of the
        // change through onCartUpdate.
        waitShows(cart, "$55.00\nQty: 2\n");
        assertEquals(2, LocalStore.getInstance(container).getCartItems().size());
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("onCartUpdate({\"json_data\""));
    }

    /** Once the cart's config shows its local delivery form, picks the next such day of the week in it; waits for its times. */
    private static View deliveryOn(View cart, int dayOfWeek) throws InterruptedException {
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Moves at least one day ahead, so today is never picked: on a Monday, asking for MONDAY
        // gives next week's Monday.
        do {
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        } while (day.get(java.util.Calendar.DAY_OF_WEEK) != dayOfWeek);
        RecyclerView list = cart.findViewById(R.id.layout_shopping_cart_items);
        // Scrolling makes the list bind its last row, where the date button is looked for.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the form stands in the list's last row
        View dateField = AppRun.waitFor(() -> cart.findViewById(R.id.ui_datepicker_btn));
        dateField.performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as DatePickerDialog expects, so MONTH passes straight
        // through.
        picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Picking a date rebinds the form, so the date button found afterwards is a new view; once
        // it differs, the time button is returned.
        return AppRun.waitFor(() -> cart.findViewById(R.id.ui_datepicker_btn) != dateField ? cart.findViewById(R.id.ui_timepicker_btn) : null);
    }

    @Test
    public void aLocalDeliveryDateAndTimeSlotGoWithTheOrder() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        View timeField = deliveryOn(cart, java.util.Calendar.MONDAY);
        timeField.performClick();
        // Item 1 is the second slot in the list, 14:00 and 16:00.
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("14:00 and 16:00", ((TextView) timeField).getText().toString());
        assertEquals("Place Order", AppRun.word(cart.findViewById(R.id.btn_place_order)));
        cart.findViewById(R.id.btn_place_order).performClick();
        Intent next = AppRun.waitFor(() -> shadowOf(container).getNextStartedActivity());
        String slot = (String) ((java.util.Map<?, ?>) next.getSerializableExtra("order_attributes")).get("Delivery Date");
        // The slot goes as one Delivery Date attribute: the weekday abbreviation first, then the
        // range after between.
        assertTrue(slot, slot.startsWith("Mon ") && slot.endsWith(" between 14:00 and 16:00"));
    }

    @Test
    public void noDeliveryTimesOnAClosedDay() throws Exception {
        View cart = cartWith("gid://shopify/Product/4", BELT);
        View timeField = deliveryOn(cart, java.util.Calendar.SUNDAY);
        // On a Sunday the time button stays disabled.
        assertTrue(!timeField.isEnabled());
    }
}
