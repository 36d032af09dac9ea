/*
 * Drives the app's home fragment under Robolectric, from app start to rendered rows and the
 * screens they open. Each test starts an app run on a seed config, takes the fragment tagged "101"
 * from the main menu and advances the main looper one second so the delayed config fetch fires. It
 * then polls through AppRun.waitFor until the needed views are bound, scrolling a list when a
 * position has no view holder yet. The run and home fields are shared between a test and its
 * helpers. seedWith writes a temporary seed with one more home layout, so added row types show up
 * at list position 4 after the four seeded ones.
 */
package quadetra.android.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ecommerce.plobalapps.shopify.services.LocalStore;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;
import quadetra.android.app.AppRun;
import quadetra.android.app.MainMenuTypeSeven;
import quadetra.android.app.R;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.activities.ProductActivity;
import stubs.server.ShopServer;

/** The home screen's jobs, from the app's start against the stand-in shop (seed home_page layouts L1-L4). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The app run of the current test, assigned by whichever starter helper the test calls and
     * closed in stop.
     */
    private AppRun run;
    /**
     * The home fragment of the current run; polling lambdas read its layoutModels to tell when the
     * config has been applied.
     */
    private HomeFragment home;

    @After
    public void stop() {
        // Runs after every test, passing or failing, so each test assigns run before anything can
        // fail.
        run.close();
    }

    /** The home screen once its delayed config fetch has run. */
    private RecyclerView home() throws Exception {
        run = AppRun.start(AppRun.SEED);
        home = (HomeFragment) AppRun.fragment((MainMenuTypeSeven) run.first, "101");
        // Advances the clock so main-looper tasks posted with a delay of up to one second run,
        // which lets the delayed config fetch start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Yields null until layoutModels is set, so waitFor keeps polling until the config is
        // applied and then returns the home list.
        return AppRun.waitFor(() -> home.layoutModels == null ? null
                : home.getView().findViewById(R.id.home_screen_collections_popular_product_gridview));
    }

    /** The product row at position, once its products came back. */
    private RecyclerView row(RecyclerView list, int position) throws Exception {
        return AppRun.waitFor(() -> {
            // A holder exists only for a laid-out position, so a missing one means the row is off
            // screen.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // Scrolls now so a later poll finds the holder.
            if (holder == null) list.scrollToPosition(position);
            RecyclerView row = holder == null ? null : holder.itemView.findViewById(R.id.recyclerView);
            // Nonzero item count means the products came back, and nonzero child count means they
            // are laid out, so texts() can read them.
            return row != null && row.getAdapter().getItemCount() > 0 && row.getChildCount() > 0 ? row : null;
        });
    }

    @Test
    public void homeShowsTheConfigsLayoutsWithTheirProducts() throws Exception {
        RecyclerView list = home();
        // One adapter item per seeded home layout.
        assertEquals(4, list.getAdapter().getItemCount());
        // Position 0 is the banner pager, so the product rows start at position 1.
        String newArrivals = AppRun.texts(row(list, 1));
        assertTrue(newArrivals, newArrivals.contains("Denim Jacket"));
        String picked = AppRun.texts(row(list, 2));
        assertTrue(picked, picked.contains("Leather Belt") && picked.contains("Chino Trousers"));
    }

    @Test
    public void productCellOpensItsDetailsAndViewAllOpensTheCollection() throws Exception {
        RecyclerView row = row(home(), 1);
        // Position 1 of the new arrivals row is the product checked below.
        row.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.product_grid_item_cardview).performClick();
        Intent details = shadowOf(run.first).getNextStartedActivity();
        // The product travels as a parcelable under the "TAG" extra.
        assertEquals("gid://shopify/Product/2", ((ProductModel) details.getParcelableExtra("TAG")).getProduct_id());
        // Position 4 of this row is its View All cell, which viewAll checks before tapping.
        String all = viewAll(row, 4);
        assertTrue(all, all.startsWith("New Arrivals\n") && all.contains("Canvas Sneakers") && all.contains("Rain Coat"));
    }

    /** The title and texts of the list that the view-all cell at position of row opens, once it shows products. */
    private String viewAll(RecyclerView row, int position) throws Exception {
        // Scrolls first so the cell gets a view holder that waitFor can pick up.
        row.scrollToPosition(position);
        View cell = AppRun.waitFor(() -> row.findViewHolderForAdapterPosition(position)).itemView;
        // texts() ends each text with a newline, so a lone label reads "View All\n".
        assertEquals("View All\n", AppRun.texts(cell));
        cell.findViewById(R.id.product_grid_item_LinearLayout).performClick();
        // The product list activity started by the tap.
        ProductActivity all = AppRun.open(run.first);
        RecyclerView grid = all.findViewById(R.id.product_recyclerview);
        // Joins the action bar title and the grid texts with a newline, so callers can check the
        // title with startsWith.
        return AppRun.waitFor(() -> grid.getVisibility() == View.VISIBLE && !AppRun.texts(grid).isEmpty() ? all.getSupportActionBar().getTitle() + "\n" + AppRun.texts(grid) : null);
    }

    @Test
    public void newUpdatesTapSwapsInTheHeldBackLayouts() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(AppRun.SEED), "UTF-8"));
        // Keeps only the first seeded home layout.
        JSONArray shown = new JSONArray().put(seed.getJSONObject("app_config").getJSONObject("pages")
                .getJSONObject("home_page").getJSONArray("layouts").get(0));
        // Stores that one layout as the cached arrangement of fragment "101"; commit writes it
        // synchronously, before the app starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("caching", 0).edit()
                .putString("home_arrangement101", shown.toString()).commit();
        RecyclerView list = home();
        TextView updates = home.getView().findViewById(R.id.home_new_updates_available);
        // The cached arrangement is shown first, so the list has one row while the fetched config
        // has four.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, updates.getVisibility());
        assertEquals("New updates available. Tap to see them.", updates.getText().toString());
        assertTrue(updates.getBackground() != null);
        // Tapping the notice swaps the held-back layouts into the list and hides the notice.
        updates.performClick();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, updates.getVisibility());
    }

    @Test
    public void bannerTapsOpenTheirTargetsByBannerType() throws Exception {
        RecyclerView list = home();
        // Waits for more than one banner page, so the loop below taps several banner types.
        ViewPager pager = AppRun.waitFor(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
            ViewPager found = holder == null ? null : ((AutoScrollViewPager) holder.itemView.findViewById(R.id.pager)).getViewPager();
            return found != null && found.getChildCount() > 1 ? found : null;
        });
        Map<String, Intent> opened = new HashMap<>();
        // getNextStartedActivity consumes each intent, so each pass reads the intent of its own
        // click.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent next = shadowOf(run.first).getNextStartedActivity();
            // Keyed by target class, so two banners that open the same activity keep only the last
            // intent.
            opened.put(next.getComponent().getShortClassName(), next);
        }
        // A category banner opens the product list with its title and category model.
        Intent category = opened.get(".activities.ProductActivity");
        assertEquals("New in", category.getStringExtra("title"));
        assertEquals("new-arrivals", ((CategoryModel) category.getParcelableExtra("categorymodel")).getHandle());
        Intent product = opened.get(".activities.ProductDetailsActivity");
        assertEquals("gid://shopify/Product/2", ((ProductModel) product.getParcelableExtra("TAG")).getProduct_id());
    }

    @Test
    public void backendDownShowsTheErrorViewWithRetry() throws Exception {
        run = AppRun.start(AppRun.SEED);
        home = (HomeFragment) AppRun.fragment((MainMenuTypeSeven) run.first, "101");
        // Stops the shop before the looper advances, so the delayed config fetch fails.
        run.shop.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View error = home.getView().findViewById(R.id.error_HomeScreen);
        AppRun.waitFor(() -> error.getVisibility() == View.VISIBLE ? error : null);
        TextView message = home.getView().findViewById(R.id.error_screen_description);
        assertEquals("Something went wrong. Please try again.", message.getText().toString());
        // With no active network, the retry tap takes the offline branch, which the changed
        // message below shows.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("Retry", AppRun.word(home.getView().findViewById(R.id.error_screen_retry_btn)));
        home.getView().findViewById(R.id.error_screen_retry_btn).performClick();
        assertEquals("Please check your internet connection and try again.", message.getText().toString());
    }

    /** The quantity stepper (cell actions of layout "2"), in place of the seed's wishlist and share icons (layout "1"). */
    private static final String STEPPER = "[{type: product_action_addtocart, layout_id: '2'}]";

    /** The actions of a product of the seed's "Picked for you" row (Leather Belt, Chino Trousers, Running Cap). */
    private ViewGroup pickedActions(Path seed, int product) throws Exception {
        run = AppRun.start(seed);
        home = (HomeFragment) AppRun.fragment((MainMenuTypeSeven) run.first, "101");
        // Same start-up as home(), but the seed is passed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = AppRun.waitFor(() -> home.layoutModels == null ? null
                : home.getView().findViewById(R.id.home_screen_collections_popular_product_gridview));
        // the row is looked up again each time: the home list may scroll or rebind it while it loads
        RecyclerView.ViewHolder cell = AppRun.waitFor(() -> {
            // Looks up the outer row, the inner list and the product cell afresh on each poll.
            RecyclerView.ViewHolder outer = list.findViewHolderForAdapterPosition(2);
            RecyclerView row = outer == null ? null : outer.itemView.findViewById(R.id.recyclerView);
            RecyclerView.ViewHolder holder = row == null ? null : row.findViewHolderForAdapterPosition(product);
            // Scrolls only the level that is missing: the home list when the row has no holder,
            // the row when the product has none.
            if (outer == null) list.scrollToPosition(2);
            if (row != null && holder == null) row.scrollToPosition(product);
            return holder;
        });
        // Children of this container are the cell's actions in layout order, such as wishlist at 0
        // and share at 1 in layout "1".
        return cell.itemView.findViewById(R.id.product_action_linearLayout);
    }

    @Test
    public void stepperPlusAddsTheProductToTheCart() throws Exception {
        // Product 0 of the picked row is Leather Belt, expected here as Product/4.
        AppRun.shown(pickedActions(AppRun.seedWith("product_actions_home", STEPPER), 0).findViewById(R.id.product_item_addtocart_plus)).performClick();
        LocalStore store = LocalStore.getInstance(run.first);
        // The add lands in the store asynchronously, so the test polls until the cart is
        // non-empty.
        AppRun.waitFor(() -> store.getCartItems().isEmpty() ? null : store);
        assertEquals("gid://shopify/Product/4", store.getCartItems().get(0).getProduct().getProduct_id());
        // the main menu stays as it is (it is not created again) and shows the add
        AppRun.waitFor(() -> "Added to your bag".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // Flushes pending main-looper work before checking that the activity was not destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(run.first.isDestroyed());
        // the cart, opened from the drawer, lists it with its price
        AppRun.drawerRow(run.first, 2).performClick();
        View cart = AppRun.fragment((MainMenuTypeSeven) run.first, "103").getView();
        AppRun.waitFor(() -> CartJobsTest.shows(cart, "Leather Belt\n$25.00\n") ? cart : null);
    }

    @Test
    public void addingAProductWithOptionsGoesThroughItsOptionPicker() throws Exception {
        // With layout "1", child 0 of product 1 is the add-to-cart action, which opens the option
        // picker for a product with options.
        pickedActions(AppRun.seedWith("product_actions_home", "[{type: product_action_addtocart, layout_id: '1'}]"), 1).getChildAt(0).performClick();
        VariantChooserFragment picker = AppRun.waitFor(() -> (VariantChooserFragment) ((MainMenuTypeSeven) run.first)
                .getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof VariantChooserFragment).findFirst().orElse(null));
        // Expands the bottom sheet so the add button gets laid out and can be clicked.
        AppRun.expand(picker.getDialog());
        View add = AppRun.waitFor(picker::getView).findViewById(R.id.button_add_to_cart);
        AppRun.waitFor(() -> AppRun.shows(add) ? add : null);
        assertEquals("Add to Cart", AppRun.word(add));
        add.performClick();
        LocalStore store = LocalStore.getInstance(run.first);
        AppRun.waitFor(() -> store.getCartItems().isEmpty() ? null : store);
        // The chosen variant's product, Product/6, ends up in the cart.
        assertEquals("gid://shopify/Product/6", store.getCartItems().get(0).getProduct().getProduct_id());
    }

    @Test
    public void wishlistToggleKeepsTheProductLocally() throws Exception {
        pickedActions(AppRun.SEED, 0).getChildAt(0).performClick();
        // The toast is already shown when the click returns, so no wait is needed before reading
        // it.
        assertEquals("Added to your wishlist", ShadowToast.getTextOfLatestToast());
        LocalStore store = LocalStore.getInstance(run.first);
        // The stored entry may lag behind the toast, so the test polls for it.
        AppRun.waitFor(() -> store.getWishList().isEmpty() ? null : store);
        assertEquals("gid://shopify/Product/4", store.getWishList().get(0).getProduct().getProduct_id());
    }

    @Test
    public void accountWishlistAsksAGuestToLogInFirst() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(AppRun.SEED), "UTF-8"));
        // With account_wishlist on, a guest's wishlist tap starts login instead of storing the
        // product.
        seed.getJSONObject("app_config").put("wishlist", new JSONObject().put("account_wishlist", true));
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes("UTF-8"));
        pickedActions(file, 0).getChildAt(0).performClick();
        Intent login = shadowOf(run.first).getNextStartedActivity();
        assertEquals(".activities.LoginActivity", login.getComponent().getShortClassName());
        // Nothing is kept locally while the guest is not logged in.
        assertTrue(LocalStore.getInstance(run.first).getWishList().isEmpty());
    }

    @Test
    public void shareSendsTheProductsTitleAndLink() throws Exception {
        // Child 1 of product 2 (Running Cap) is share, which starts a chooser.
        pickedActions(AppRun.SEED, 2).getChildAt(1).performClick();
        // The chooser intent wraps the actual send intent in EXTRA_INTENT.
        Intent send = shadowOf(run.first).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Running Cap\nhttps://demo-store.myshopify.com/products/running-cap", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchBarOpensSearch() throws Exception {
        // With barcode_scanner off, the search bar opens the search screen rather than the
        // scanner.
        home(AppRun.seedWith("barcode_scanner", false));
        home.getView().findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout).performClick();
        MainActivityContainer search = AppRun.open(run.first);
        assertTrue(AppRun.fragment(search, "CONTAINER_SEARCH") instanceof SearchProductFragment);
    }

    @Test
    public void searchBarOpensTheScannerWhenTheSettingIsOn() throws Exception {
        home();
        home.getView().findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout).performClick();
        // The default seed has the scanner on, so the same tap starts the barcode capture
        // activity.
        assertEquals(".vision.barcode.BarcodeCaptureActivity", shadowOf(run.first).getNextStartedActivity().getComponent().getShortClassName());
    }

    /** The seed with one more home layout. */
    private Path seedWith(JSONObject layout) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(AppRun.SEED), "UTF-8"));
        // Appends to the layouts array, so the new row comes after the seeded ones, at position 4.
        seed.getJSONObject("app_config").getJSONObject("pages").getJSONObject("home_page").getJSONArray("layouts").put(layout);
        // A fresh temporary file per call, so tests do not share seeds.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes("UTF-8"));
        return file;
    }

    private RecyclerView home(Path seed) throws Exception {
        run = AppRun.start(seed);
        home = (HomeFragment) AppRun.fragment((MainMenuTypeSeven) run.first, "101");
        // Same delayed-fetch wait as in home().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return AppRun.waitFor(() -> home.layoutModels == null ? null
                : home.getView().findViewById(R.id.home_screen_collections_popular_product_gridview));
    }

    /** The banner row at position 4, once it shows text. */
    private View bannerRow(RecyclerView list) throws Exception {
        // Position 4 is where seedWith puts the added layout.
        return AppRun.waitFor(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(4);
            if (holder == null) list.scrollToPosition(4);
            // Waits for text as well as a holder, since the banners fill in after binding.
            return holder == null || AppRun.texts(holder.itemView).isEmpty() ? null : holder.itemView;
        });
    }

    /**
     * Builds a banner layout whose banners use each title as both id and name; limit equals the
     * title count, so a layout without titles has an empty list and limit 0, as the tab banner
     * parent uses.
     */
    private static JSONObject banners(String name, String... titles) throws Exception {
        JSONArray list = new JSONArray();
        for (String title : titles) {
            list.put(new JSONObject().put("banner_id", title).put("banner_name", title).put("type_of_banner", "product"));
        }
        return new JSONObject().put("name", name).put("limit", titles.length).put("list", list);
    }

    @Test
    public void tabBannerShowsItsTabsAndATapShowsThatTabsBanner() throws Exception {
        // A tab banner with two tabs, each holding one banner of its own.
        View row = bannerRow(home(seedWith(banners("Looks").put("type", "tab_banner").put("layouts", new JSONArray()
                .put(banners("Men", "Field Jacket")).put(banners("Women", "Linen Dress"))))));
        // The header and both tab names come first, then only the first tab's banner.
        assertEquals("Looks\nMen\nWomen\nField Jacket\n", AppRun.texts(row));
        ((ViewGroup) row.findViewById(R.id.tab_banner_item_title_linearLayout)).getChildAt(1).performClick();
        assertEquals("Linen Dress", ((TextView) row.findViewById(R.id.tab_banner_selected_banner_title_textView)).getText().toString());
    }

    @Test
    public void bannerGridShowsItsTitlesWhenDisplayTitleIsOn() throws Exception {
        // With display_title on, each banner's title shows in the grid.
        View row = bannerRow(home(seedWith(banners("Grid", "Shirts", "Shoes").put("type", "banner_grid").put("display_title", true))));
        assertEquals("Shirts\nShoes\n", AppRun.texts(row));
    }

    @Test
    public void recommendationRowShowsTheShopsBestSellers() throws Exception {
        // A recommendation row of limit 2 shows exactly two products.
        RecyclerView list = home(seedWith(new JSONObject()
                .put("id", "toplist").put("name", "Best sellers").put("type", "nosto").put("layout_id", "horizontal_scroll").put("limit", 2)));
        RecyclerView row = row(list, 4);
        assertEquals(2, row.getAdapter().getItemCount());
        String texts = AppRun.texts(row);
        assertTrue(texts, texts.startsWith("Running Cap"));
    }

    @Test
    public void limeSpotRowsViewAllListsTheRecommendedProducts() throws Exception {
        RecyclerView row = row(home(seedWith(new JSONObject().put("id", "LS1").put("name", "New for you").put("type", "limespot")
                .put("layout_id", "horizontal_scroll").put("limit", 2).put("extra_details", "NewArrival"))), 4);
        String all = viewAll(row, 2);
        assertTrue(all, all.startsWith("New for you\n20% off\nRain Coat"));
    }

    @Test
    public void webSectionShowsThePostedPageAndItsBridgeOpensTheCart() throws Exception {
        // A separate server that serves the page the web section loads.
        ShopServer web = ShopServer.start(AppRun.SEED, 0);
        try {
            RecyclerView list = home(seedWith(new JSONObject()
                    .put("id", "W1").put("name", "Story").put("type", "webview").put("url", web.baseUrl() + "app/html")));
            WebView section = AppRun.waitFor(() -> {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(4);
                if (holder == null) list.scrollToPosition(4);
                WebView found = holder == null ? null : holder.itemView.findViewById(R.id.webview_1_webview);
                // A non-null last loadDataWithBaseURL means the page was fetched and posted into
                // the WebView.
                return found != null && shadowOf(found).getLastLoadDataWithBaseURL() != null ? found : null;
            });
            assertTrue(shadowOf(section).getLastLoadDataWithBaseURL().data.contains("<p>home_page</p>"));
            ((HomeFragment.HomeJsBridge) shadowOf(section).getJavascriptInterface("AndroidBridge")).openCart();
            MainActivityContainer cart = AppRun.open(run.first);
            // The cart opens in a container activity as the fragment tagged "2".
            assertTrue(AppRun.fragment(cart, "2") instanceof CartFragment);
        } finally {
            // Stops the extra server even when an assertion fails.
            web.stop();
        }
    }

    @Test
    public void dataSourceRowIsReplacedByWhatItsSourceReturns() throws Exception {
        // A separate server answers the data source URL with products of one collection.
        ShopServer source = ShopServer.start(AppRun.SEED, 0);
        try {
            RecyclerView list = home(seedWith(new JSONObject().put("id", "D1").put("name", "Feed").put("type", "data_source_api")
                    .put("url", source.baseUrl() + "app/data-source?collection=accessories&limit=2")));
            String texts = AppRun.texts(row(list, 4));
            // The data source layout is replaced in place by a "products" layout at index 4.
            assertEquals("products", home.layoutModels.get(4).getType());
            assertTrue(texts, texts.contains("Leather Belt") && texts.contains("Wool Scarf"));
        } finally {
            // Stops the source server even when an assertion fails.
            source.stop();
        }
    }

}
