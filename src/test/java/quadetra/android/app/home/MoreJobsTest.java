/*
 * Robolectric tests that boot the whole app from a JSON seed, open screens through the main menu's
 * drawer, and check what the More page, the notifications inbox and the live streams list show and
 * start. Each test builds its seed through start, which reads AppRun.SEED, lets a lambda edit it,
 * writes it to a temp file and starts the app from that file. start keeps the AppRun in run, for
 * the @After close, and keeps the first activity in menu. Helpers open a drawer row, wait for a
 * text, tap a row found by its label and pop the next started intent, polling through
 * AppRun.waitFor. Tests that change language or store call restart, which replaces menu, so later
 * helpers act on the new main menu.
 */
package quadetra.android.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.PlobalFunctions;
import quadetra.android.app.AppRun;
import quadetra.android.app.MainMenuTypeSeven;
import quadetra.android.app.R;
import quadetra.android.app.activities.AccountJobsTest;
import quadetra.android.app.activities.ContactUsActivity;
import quadetra.android.app.activities.LiveStreamingActivity;
import quadetra.android.app.activities.LiveStreamingListActivity;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.activities.ProductActivity;
import quadetra.android.app.activities.ProductDetailsActivity;
import quadetra.android.app.activities.SplashActivity;

/** The More page, the notifications inbox and the live streams list, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    /**
     * Set by start, or replaced inside a test; stop closes whichever run is held last.
     */
    private AppRun run;
    private MainMenuTypeSeven menu;

    @After
    public void stop() {
        // A test that fails before start leaves run null, so the close is guarded.
        if (run != null) run.close();
    }

    /**
     * A functional type of its own, so seed edits written as lambdas may throw the checked JSON
     * exceptions that a plain Consumer would not allow.
     */
    private interface SeedChange {
        void apply(JSONObject seed) throws Exception;
    }

    /** Starts the app on the seed as change leaves it. */
    private void start(SeedChange change) throws Exception {
        // The base seed is read again on every call, so one test's edits never reach the next
        // test's seed.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(AppRun.SEED), "UTF-8"));
        change.apply(seed);
        // AppRun.start takes a Path, so the edited seed goes through a temp file.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes("UTF-8"));
        run = AppRun.start(file);
        // Every test here relies on the first activity being this menu type; any other type fails
        // the cast.
        menu = (MainMenuTypeSeven) run.first;
    }

    private static JSONObject morePage(JSONObject seed) throws Exception {
        // Throws JSONException if the seed lacks app_config or its more_page object.
        return seed.getJSONObject("app_config").getJSONObject("more_page");
    }

    /** Opens drawer row position: the fragment it shows. */
    private Fragment openDrawer(int position) throws Exception {
        // Waits for the fragment tagged "101" before tapping, so the drawer has rows to click.
        AppRun.fragment(menu, "101");
        AppRun.drawerRow(menu, position).performClick();
        // Fragment tags are 101 plus the drawer position: position 6 gives "107", the More
        // fragment looked up by tag in contactRateAndShare, and 7 gives "108".
        return AppRun.fragment(menu, String.valueOf(101 + position));
    }

    /** The More page once it shows text. */
    private View more(String text) throws Exception {
        // requireView throws if the fragment has no view yet.
        View page = openDrawer(6).requireView();
        // waitFor polls until the lambda gives non-null, so this returns the page only once text
        // is among its texts.
        return AppRun.waitFor(() -> AppRun.texts(page).contains(text) ? page : null);
    }

    private Intent next() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity and a second call waits for a new one.
        return AppRun.waitFor(() -> shadowOf(menu).getNextStartedActivity());
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals text
     * exactly, or null. So "Contact" does not match a row reading "Contact Us".
     */
    private static View rowWithText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = rowWithText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row that shows text (the clickable parent of the text). */
    private static void tap(View root, String text) {
        // The label itself is usually not clickable, so the loop climbs parents until it reaches
        // one that has a click listener.
        View view = rowWithText(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** The restart the main menu asked for: the splash, then its main menu (the finished one destroyed first). */
    private void restart() throws Exception {
        // The activity the main menu started must be the splash, and it is checked as such before
        // the old menu is torn down.
        Activity splash = AppRun.open(menu);
        assertTrue(splash instanceof SplashActivity);
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pause, stop, destroy follow the lifecycle order, so the finished menu is gone before the
        // splash opens its successor.
        system.callActivityOnPause(menu);
        system.callActivityOnStop(menu);
        system.callActivityOnDestroy(menu);
        // menu now points at the new main menu, so more, openDrawer and next act on it.
        menu = AppRun.open(splash);
    }

    private static void choose(int item) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both the framework and the AppCompat AlertDialog; any other dialog type fails
        // the cast.
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        // getChildAt(item) needs that row to be laid out; item is passed both as the position and
        // as the id.
        list.performItemClick(list.getChildAt(item), item, item);
    }

    @Test
    public void infoPagesAndArrangedRowsOpen() throws Exception {
        start(seed -> { });
        // The trailing newline makes the match a whole line, so "Contact Us\n" does not satisfy
        // it.
        View page = more("Contact\n");
        tap(page, "Contact");
        assertEquals("https://demo-store.example/pages/contact", next().getDataString());

        // The arranged rows can show after the info pages, so the test waits again before tapping
        // them.
        AppRun.waitFor(() -> AppRun.texts(page).contains("My wishlist") ? page : null);
        tap(page, "My wishlist");
        Intent wishlist = next();
        assertEquals(MainActivityContainer.class.getName(), wishlist.getComponent().getClassName());
        // The feature_details extra is a JSON string, parsed here to read its container_id.
        assertEquals("CONTAINER_WISHLIST", new JSONObject(wishlist.getStringExtra("feature_details")).getString("container_id"));

        tap(page, "Size guide");
        assertEquals("https://demo-store.example/pages/size-guide", next().getDataString());
    }

    @Test
    public void policiesShowWhenTheMorePrefIsOn() throws Exception {
        start(seed -> { });
        View page = more("Refund policy");
        tap(page, "Refund policy");
        assertEquals("https://demo-store.example/policies/refund-policy", next().getDataString());
    }

    @Test
    public void contactRateAndShare() throws Exception {
        // is_show_your_love is turned on so that the rate and share rows show.
        start(seed -> morePage(seed).put("is_show_your_love", true));
        View page = more("Contact\n");
        // The texts are passed as the failure message, so a mismatch prints what the page showed.
        assertTrue(AppRun.texts(page), AppRun.texts(page).contains("Contact Us\nShow Your Love\nRate Us\nShare App\n"));
        page.findViewById(R.id.layout_contact_us).performClick();
        assertEquals(ContactUsActivity.class.getName(), next().getComponent().getClassName());
        page.findViewById(R.id.layout_rate_us).performClick();
        Intent rate = next();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate intent's data must end with the app's package name.
        assertTrue(rate.getDataString(), rate.getDataString().endsWith(menu.getPackageName()));
        // the app config's reply (request 8), which holds the words the share row sends, not only the info pages
        Fragment more = AppRun.fragment(menu, "107");
        // Polls the private field shareText by reflection, so the share row is tapped only after
        // the config reply has set it.
        AppRun.waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(more, "shareText"));
        page.findViewById(R.id.layout_share_app).performClick();
        // The started intent is a wrapper that carries the actual send intent in EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Shop the Demo Store app: https://demo-store.example/app"));
    }

    @Test
    public void currencyChoiceBecomesTheAppsCurrency() throws Exception {
        start(seed -> morePage(seed).put("multi_currency", true));
        View page = more("US Dollar");
        page.findViewById(R.id.layout_currency).performClick();
        // Item 1 is the currency that then shows as Euro; the page must show it before the config
        // is checked.
        choose(1);
        AppRun.waitFor(() -> AppRun.texts(page).contains("Euro") ? page : null);
        assertEquals("EUR", AppConfigHolder.appConfig.getCurrency());
        // 12.5 formats as €12.50 once EUR is the app's currency.
        assertEquals("\u20ac12.50", PlobalFunctions.getInstance(menu).formatPrice("12.5", "product.price"));
    }

    @Test
    public void currencySwitchPricesAListAndTheCartAtTheShopsRate() throws Exception {
        start(seed -> {
            morePage(seed).put("multi_currency", true);
            // The settings flag is turned on along with the currency picker, so the shop's rates
            // apply to list and cart.
            seed.getJSONObject("app_config").getJSONObject("settings").put("tag_shopify_currency", true);
        });
        // the cart opens before a currency is chosen (the shop's own is the selected one)
        openDrawer(2).requireView();
        View page = more("US Dollar");
        page.findViewById(R.id.layout_currency).performClick();
        // Item 3 is the currency that then shows as Swiss Franc.
        choose(3);
        AppRun.waitFor(() -> AppRun.texts(page).contains("Swiss Franc") ? page : null);

        // the belt (25.00, compare at 30.00 USD) at the seed's CHF rate 0.9, in the list's format "CHF {{amount}}"
        View search = openDrawer(5).requireView();
        // The search screen has its config once the category container has a child, so the wait
        // comes before typing.
        AppRun.waitFor(() -> ((android.view.ViewGroup) search.findViewById(R.id.load_category_fragment)).getChildCount() > 0 ? true : null);
        assertEquals("Search products", AppRun.word(search.findViewById(R.id.search_product_search_edittext)));
        ((android.widget.EditText) search.findViewById(R.id.search_product_search_edittext)).setText("belt");
        // Advances the main looper by 600 ms, so any search posted with a delay after typing runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView title = search.findViewById(R.id.search_top_title_TextView);
        AppRun.waitFor(() -> title.getText().toString().contains("esults for") ? title : null);
        RecyclerView results = search.findViewById(R.id.search_product_productlist_listview);
        // Measuring and laying out the list binds its view holders; without layout,
        // findViewHolderForAdapterPosition gives null.
        results.measure(1080, 1920);
        results.layout(0, 0, 1080, 1920);
        View card = AppRun.waitFor(() -> results.findViewHolderForAdapterPosition(0)).itemView;
        // 25.00 × 0.9 = 22.50, printed in the list's format "CHF {{amount}}".
        assertTrue(AppRun.texts(card), AppRun.texts(card).contains("CHF 22.50"));
        ((android.view.ViewGroup) card.findViewById(R.id.product_action_linearLayout)).getChildAt(2).performClick();
        // The static cart count reaching 1 shows that the add finished.
        AppRun.waitFor(() -> AppConfigHolder.cartCount == 1 ? true : null);

        // the cart's line, total and price rows in CHF
        View cart = openDrawer(2).requireView();
        // Compare-at 30.00 × 0.9 = 27.00; (30 − 25) / 30 ≈ 16.7%, shown as 17% off.
        cartShows(cart, "1 Items\nTotal: CHF 22.50\nLeather Belt\nCHF 22.50\nCHF 27.00\n17% off\n", "Subtotal\nCHF 22.50\nTotal\nCHF 22.50\n");

        // Place order, signed in as Ada: the shop's cart, its line, shipping and tax, in CHF at the rate
        assertEquals("Place Order", AppRun.word(cart.findViewById(R.id.btn_place_order)));
        // Placing the order starts sign-in; the checkout test's login helper signs in on the
        // activity the menu opened.
        cart.findViewById(R.id.btn_place_order).performClick();
        quadetra.android.app.activities.CheckoutJobsTest.logInAda(AppRun.open(menu), menu);
        Activity checkout = AppRun.open(AppRun.open(menu));
        // Subtotal 22.50 + shipping 4.49 + tax 1.80 = 28.79 CHF.
        AppRun.waitFor(() -> AppRun.texts(checkout.getWindow().getDecorView())
                .contains("Leather Belt\n22.50\nOrder Summary\nSubtotal\nCHF 22.50\nStandard\nCHF 4.49\nTax\nCHF 1.80\nTotal\nCHF 28.79") ? true : null);

        // back in US Dollar, the line added in CHF shows the shop's own prices
        View again = more("Swiss Franc");
        again.findViewById(R.id.layout_currency).performClick();
        // Item 0 brings back US Dollar.
        choose(0);
        AppRun.waitFor(() -> AppRun.texts(again).contains("US Dollar") ? again : null);
        // The same line now shows the shop's own $25.00 and $30.00, not CHF amounts converted
        // back.
        cartShows(openDrawer(2).requireView(), "1 Items\nTotal: $25.00\nLeather Belt\n$25.00\n$30.00\n17% off\n", "Subtotal\n$25.00\nTotal\n$25.00\n");
    }

    /** Waits for the cart page to start with top (its list scrolled to the top), then to show prices (scrolled to its price rows, above the integrations). */
    private static void cartShows(View cart, String top, String prices) throws InterruptedException {
        RecyclerView lines = cart.findViewById(R.id.layout_shopping_cart_items);
        AppRun.waitFor(() -> {
            // Scrolling inside the poll brings the list back to the top on every try, even if a
            // rebind moved it.
            lines.scrollToPosition(0);
            return AppRun.texts(cart).startsWith(top) ? cart : null;
        });
        AppRun.waitFor(() -> {
            // Scrolls to the second-to-last adapter row, where the price rows sit above the
            // integrations; the cart needs at least two adapter items for this index.
            lines.scrollToPosition(lines.getAdapter().getItemCount() - 2);
            return AppRun.texts(cart).contains(prices) ? cart : null;
        });
    }

    @Test
    public void currencyChoiceStaysForTheNextStart() throws Exception {
        start(seed -> morePage(seed).put("multi_currency", true));
        View page = more("US Dollar");
        page.findViewById(R.id.layout_currency).performClick();
        choose(3);
        AppRun.waitFor(() -> AppRun.texts(page).contains("Swiss Franc") ? page : null);
        // the app started again, its preferences kept: a product's price in CHF at the seed's rate
        run.close();
        run = AppRun.start(AppRun.SEED);
        TextView price = AppRun.openHomeProduct(run.first, 2, 0).findViewById(R.id.txt_price_discounted);
        // The product's 25.00 × 0.9 = CHF 22.50.
        assertEquals("CHF 22.50", price.getText().toString());
    }

    @Test
    public void currencyTapOfflineKeepsTheCurrency() throws Exception {
        start(seed -> morePage(seed).put("multi_currency", true));
        View page = more("US Dollar");
        // A null active network makes the app see itself offline.
        shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.findViewById(R.id.layout_currency).performClick();
        choose(1);
        // Offline, the tap yields the check-internet toast and the currency stays USD.
        assertEquals(menu.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertEquals("USD", AppConfigHolder.appConfig.getCurrency());
    }

    @Test
    public void languageChoiceRestartsTheApp() throws Exception {
        start(seed -> {
            morePage(seed).put("multi_lang", true);
            // English is set as the selected language, so the row starts on it.
            seed.getJSONObject("app_config").put("selected_language", new JSONObject().put("country_code", "en").put("name", "English"));
        });
        View page = more("English");
        page.findViewById(R.id.layout_multi_lang).performClick();
        choose(1);
        // The row shows the new language right after the choice, before the restart.
        assertTrue(AppRun.texts(page).contains("Fran\u00e7ais"));
        restart();
        // After the restart, the new main menu's More page shows the chosen language.
        more("Fran\u00e7ais");
    }

    @Test
    public void storeChoiceRestartsTheAppOnIt() throws Exception {
        start(seed -> { });
        View page = more("Contact\n");
        page.findViewById(R.id.layout_store).performClick();
        // Item 1 is the store that later reads as "Demo Outlet".
        choose(1);
        restart();
        // After the restart, the app config holds the chosen store's id and name.
        assertEquals("demo-outlet", AppConfigHolder.appConfig.getApp_id());
        assertEquals("Demo Outlet", AppConfigHolder.appConfig.getName());
        assertEquals("Demo Outlet", ((TextView) more("Contact\n").findViewById(R.id.txtview_store_selected_name)).getText().toString());
    }

    @Test
    public void loginRowOpensLoginWhenLoggedOut() throws Exception {
        start(seed -> { });
        View page = more("Login");
        // The same row is the login row while nobody is signed in.
        page.findViewById(R.id.layout_logout).performClick();
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default passed is true, so a false result means the extra was set to false.
        assertEquals(false, login.getBooleanExtra("is_guest_login", true));
    }

    @Test
    public void logoutRowLogsOut() throws Exception {
        start(seed -> { });
        // Ada logs in from the drawer's login item
        AppRun.fragment(menu, "101");
        // Drawer row 9 is the login item.
        AppRun.drawerRow(menu, 9).performClick();
        LoginActivity login = AccountJobsTest.typeIn(AppRun.open(menu), "ada@example.com", "secret123");
        // The login activity finishing marks the sign-in as done.
        AppRun.waitFor(() -> login.isFinishing() ? true : null);
        View page = more("Logout");
        page.findViewById(R.id.layout_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The page is returned once the SDK's customer is cleared.
        AppRun.waitFor(() -> SDKUtility.getCustomer() == null ? page : null);
        TextView row = page.findViewById(R.id.txtview_logout);
        AppRun.waitFor(() -> row.getText().toString().equals("Login") ? true : null);
    }

    private RecyclerView inbox() throws Exception {
        RecyclerView list = openDrawer(7).requireView().findViewById(R.id.recycler_view);
        // Waiting for position 1 to bind means the inbox has at least two rows.
        AppRun.waitFor(() -> list.findViewHolderForAdapterPosition(1));
        return list;
    }

    @Test
    public void notificationsListNewestFirstAndTapsOpenTheirLinks() throws Exception {
        start(seed -> { });
        RecyclerView list = inbox();
        // The welcome notice comes first, as the newest.
        assertTrue(AppRun.texts(list).startsWith("Welcome\nThanks for installing the Demo Store app\n"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent collection = next();
        assertEquals(ProductActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals("gid://shopify/Collection/2", collection.getStringExtra("ID"));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("https://demo-store.example/pages/shipping", next().getDataString());
        // Row 3 may be off screen, so the list scrolls before its holder is looked up.
        list.scrollToPosition(3);
        AppRun.waitFor(() -> list.findViewHolderForAdapterPosition(3)).itemView.performClick();
        Intent product = next();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        list.scrollToPosition(0);
        AppRun.waitFor(() -> list.findViewHolderForAdapterPosition(0)).itemView.performClick();
        // Row 0's link opens the fragment tagged "105" (drawer position 4), which must be the
        // wishlist.
        assertTrue(AppRun.fragment(menu, "105") instanceof WishListFragment);
    }

    @Test
    public void inboxPagesOnScrollToItsEnd() throws Exception {
        start(seed -> {
            // Adds seven notices, n6 to n12. Their timestamps fall as i grows, so "Old news 12" is
            // the oldest and sorts last.
            for (int i = 6; i <= 12; i++) {
                seed.getJSONArray("notifications").put(new JSONObject().put("notificationId", "n" + i).put("type", "info")
                        .put("title", "Old news " + i).put("message", "-").put("timestamp", 1700000000 - i));
            }
        });
        RecyclerView list = inbox();
        String end = menu.getString(R.string.notifications_list_end);
        AppRun.waitFor(() -> {
            // Each poll scrolls 2000 px further, reaching the list's end so the next page loads,
            // until the end-of-list text shows.
            list.scrollBy(0, 2000);
            return AppRun.texts(list).contains(end) ? list : null;
        });
        assertTrue(AppRun.texts(list).contains("Old news 12\n-\n"));
    }

    @Test
    public void emptyInboxOffersContinueShopping() throws Exception {
        // An empty notifications array gives the inbox no rows.
        start(seed -> seed.put("notifications", new JSONArray()));
        View page = openDrawer(7).requireView();
        TextView message = page.findViewById(R.id.error_message);
        AppRun.waitFor(() -> message.getText().toString().equals(menu.getString(R.string.no_notifications)) ? message : null);
        assertEquals(menu.getString(R.string.continue_shopping), ((TextView) page.findViewById(R.id.retry_button)).getText().toString());
    }

    @Test
    public void inboxServerErrorAndOffline() throws Exception {
        start(seed -> { });
        // The home fragment is awaited before the shop server stops, so only the inbox request
        // fails.
        AppRun.fragment(menu, "101");
        run.shop.stop();
        View page = openDrawer(7).requireView();
        TextView message = page.findViewById(R.id.error_message);
        AppRun.waitFor(() -> message.getText().toString().equals(menu.getString(R.string.base_url_failure)) ? message : null);
        shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.findViewById(R.id.retry_button).performClick();
        // No wait: offline, the retry sets the message right away.
        assertEquals(menu.getString(R.string.check_internet), message.getText().toString());
    }

    @Test
    public void liveStreamsGroupedByStatusAndATapOpensTheStream() throws Exception {
        start(seed -> { });
        // a live-streaming notification tapped while the app runs: its intent reaches the main menu
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu, new Intent().putExtra("live_streaming_redirect", true));
        // Gives the menu 200 ms on the main looper to act on the intent and start the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        LiveStreamingListActivity list = AppRun.open(menu);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        AppRun.waitFor(() -> rows.findViewHolderForAdapterPosition(2));
        // The regex deletes every line not starting with one of the three labels, leaving the live
        // stream, then the ended header, then the ended stream.
        assertEquals("Spring drop\nEnded Streams\nWinter recap\n", AppRun.texts(rows).replaceAll("(?m)^(?!Spring drop|Ended Streams|Winter recap).*\n", ""));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity stream = AppRun.open(list);
        assertTrue(stream instanceof LiveStreamingActivity);
        assertEquals("Spring drop", ((TextView) stream.findViewById(R.id.tvStreamTitle)).getText().toString());
        assertEquals("Type a message", AppRun.word(stream.findViewById(R.id.etChat)));
        ((android.widget.EditText) stream.findViewById(R.id.etChat)).setText("Hello there");
        stream.findViewById(R.id.btnSend).performClick();
        RecyclerView chat = stream.findViewById(R.id.rvChat);
        AppRun.waitFor(() -> chat.findViewHolderForAdapterPosition(0));
        // With nobody signed in, the chat labels the sender Guest.
        assertEquals("Guest\nHello there\n", AppRun.texts(chat));
    }
}
