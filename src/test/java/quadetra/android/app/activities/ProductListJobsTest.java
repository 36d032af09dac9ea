/*
 * Robolectric tests that start the app through AppRun, reach the categories screen and the product
 * list, and check what the list shows and what its taps lead to: activities started, dialogs,
 * toasts and cart or wishlist state. Most tests go through collection(), which uses categories()
 * to start a run and open the drawer's categories feature, then taps a row and waits for
 * ProductActivity's grid to fill. openFromMenu and openCategory instead reach ProductActivity
 * without the categories screen. Each of these helpers assigns the shared run field, which stop()
 * closes after every test. Waiting goes through AppRun.waitFor, given lambdas that return null
 * until the wanted state is there.
 */
package quadetra.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quadetra.android.app.AppRun;
import quadetra.android.app.MainMenuTypeSeven;
import quadetra.android.app.R;

/** The product list and the categories screen, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductListJobsTest {

    /**
     * Set by categories, openFromMenu or openCategory; stop() calls close on it after each test,
     * so a test must start a run through one of them.
     */
    private AppRun run;

    @After
    public void stop() {
        run.close();
    }

    /** The categories feature (drawer row 1), its list drawn. */
    private RecyclerView categories() throws Exception {
        // Uses the unchanged seed.
        return categories(AppRun.SEED);
    }

    private RecyclerView categories(java.nio.file.Path seed) throws Exception {
        // Starts a fresh run on the given seed; its first activity is the main menu cast below.
        run = AppRun.start(seed);
        MainMenuTypeSeven menu = (MainMenuTypeSeven) run.first;
        // Calls AppRun.fragment for "101" before the drawer click; the list is then read from the
        // fragment AppRun.fragment gives for "102".
        AppRun.fragment(menu, "101");
        AppRun.drawerRow(menu, 1).performClick();
        RecyclerView list = AppRun.fragment(menu, "102").getView().findViewById(R.id.category_recyclerview);
        // findViewHolderForAdapterPosition returns null until that row is laid out, so this waits
        // for row 2; the tests that tap row 2 rely on it.
        AppRun.waitFor(() -> list.findViewHolderForAdapterPosition(2));
        return list;
    }

    /**
     * The seed with New Arrivals and Accessories six products long (trousers and scarf, trousers,
     * jacket and coat added): a shorter last page shows no sort and filter bar.
     */
    private static java.nio.file.Path longerLists() throws Exception {
        // Reads the default seed as UTF-8 JSON and appends product ids to the ends of the first
        // two collections' product arrays, leaving the listed products in their seed order.
        org.json.JSONObject seed = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(AppRun.SEED), "UTF-8"));
        org.json.JSONArray collections = seed.getJSONArray("collections");
        collections.getJSONObject(0).getJSONArray("products").put("gid://shopify/Product/6").put("gid://shopify/Product/5");
        collections.getJSONObject(1).getJSONArray("products").put("gid://shopify/Product/6").put("gid://shopify/Product/2").put("gid://shopify/Product/8");
        // A new temp file on each call, so tests never share a changed seed.
        java.nio.file.Path file = java.nio.file.Files.createTempFile("seed", ".json");
        java.nio.file.Files.write(file, seed.toString().getBytes("UTF-8"));
        return file;
    }

    /** The product list of the category in row (1 the first collection) of the categories screen, its first page shown. */
    private ProductActivity collection(int row) throws Exception {
        // Uses the unchanged seed; per the tests, row 1 opens New Arrivals and row 2 opens
        // Accessories.
        return collection(row, AppRun.SEED);
    }

    private ProductActivity collection(int row, java.nio.file.Path seed) throws Exception {
        RecyclerView list = categories(seed);
        // row is the adapter position on the categories screen; categories() has only waited for
        // position 2 to be bound.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // AppRun.open hands back the ProductActivity that the main menu started on the tap.
        ProductActivity products = AppRun.open(run.first);
        RecyclerView grid = products.findViewById(R.id.product_recyclerview);
        // The && keeps getItemCount off a null adapter, and the ternary gives null while the grid
        // is empty so waitFor keeps polling.
        AppRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0 ? grid : null);
        return products;
    }

    @Test
    public void categoriesShowTheCollectionsAndBannersAndATapOpensItsList() throws Exception {
        RecyclerView list = categories();
        String texts = AppRun.texts(list);
        // texts is passed as the assertion message, so a failure prints what the screen showed.
        assertTrue(texts, texts.startsWith("New Arrivals\nFresh in this season\nAccessories\n"));
        assertEquals(4, list.getAdapter().getItemCount());
        // Position 2 is Accessories, whose collection id must arrive in the "ID" extra.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ProductActivity products = AppRun.open(run.first);
        assertEquals("gid://shopify/Collection/2", products.getIntent().getStringExtra("ID"));
    }

    @Test
    public void collectionListShowsItsProducts() throws Exception {
        ProductActivity products = collection(2);
        String texts = AppRun.texts(products.findViewById(R.id.product_recyclerview));
        // Linen Shirt belongs to another collection, so its absence shows only the tapped
        // collection is listed.
        assertTrue(texts, texts.contains("Leather Belt") && texts.contains("Running Cap") && !texts.contains("Linen Shirt"));
        // one page, the last: listed once, and no further page is asked for at its end
        assertEquals(texts, texts.indexOf("Leather Belt"), texts.lastIndexOf("Leather Belt"));
    }

    /** The list's texts once its first row shows text (after a reload). */
    private static String listTexts(ProductActivity products) throws Exception {
        RecyclerView grid = products.findViewById(R.id.product_recyclerview);
        // Checking visibility as well as child count keeps it from reading rows while the grid is
        // hidden.
        return AppRun.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0 ? AppRun.texts(grid) : null);
    }

    @Test
    public void categoryStripTapReloadsTheListForThatCategory() throws Exception {
        // Accessories in the longer seed, so the sort and filter bar shows.
        ProductActivity products = collection(2, longerLists());
        RecyclerView strip = products.findViewById(R.id.recyclerview_category_list);
        // The strip offers three categories.
        assertEquals(3, strip.getAdapter().getItemCount());
        filterBy(products, "Stride");
        // the Stride list is back before the strip's tap, so it can't land in the new category's list
        AppRun.waitFor(() -> inOrder(products, "Leather Belt", "Running Cap"));
        // Strip position 0 is New Arrivals, as the title check below confirms.
        AppRun.waitFor(() -> strip.findViewHolderForAdapterPosition(0)).itemView.performClick();
        // New Arrivals products in that collection's order replace the Stride-filtered list.
        AppRun.waitFor(() -> inOrder(products, "Denim Jacket", "Rain Coat"));
        // Leather Belt is an Accessories product; its absence shows neither the old list nor the
        // old filter carried over.
        assertTrue(!AppRun.texts(products.findViewById(R.id.product_recyclerview)).contains("Leather Belt"));
        assertEquals("New Arrivals", products.getSupportActionBar().getTitle().toString());
        filterBy(products, "Jackets"); // the filter screen offers the new category's values
    }

    @Test
    public void sortReloadsInThatOrderAndPickingItAgainClearsIt() throws Exception {
        ProductActivity products = collection(2, longerLists());
        // Before any sort, the collection's own order.
        assertTrue(inOrder(listTexts(products), "Leather Belt", "Running Cap"));
        assertEquals("Sort By", AppRun.word(products.findViewById(R.id.textView_sort)));
        // Opens the sort sheet; sortOption then finds it as the latest dialog.
        AppRun.shown(products.findViewById(R.id.linear_layout_sort)).performClick();
        sortOption(1).performClick(); // Price, low to high
        // Price order, low to high: Running Cap is the cheapest of the three.
        AppRun.waitFor(() -> inOrder(products, "Running Cap", "Leather Belt", "Wool Scarf"));
        products.findViewById(R.id.linear_layout_sort).performClick();
        sortOption(1).performClick(); // again: the collection's own order
        AppRun.waitFor(() -> inOrder(products, "Leather Belt", "Wool Scarf", "Running Cap"));
    }

    /** Whether the titles come in this order in texts. */
    private static boolean inOrder(String texts, String... titles) {
        // Starting at -1 lets the first title sit at index 0.
        int at = -1;
        for (String title : titles) {
            // indexOf finds only the first occurrence, so a title shown twice is judged by its
            // first place.
            int next = texts.indexOf(title);
            // A missing title gives -1 and a repeated title gives the same index as before, so
            // both fail; for texts "A\nB" and titles B, A, B is at 2 and A at 0, and 0 <= 2
            // returns false.
            if (next <= at) return false;
            at = next;
        }
        // With no titles at all the answer is true.
        return true;
    }

    /** True when the list shows the titles in this order, else null (for waitFor). */
    private static Boolean inOrder(ProductActivity products, String... titles) {
        RecyclerView grid = products.findViewById(R.id.product_recyclerview);
        // Only a visible grid counts, so rows read during a reload with the grid hidden can't
        // match.
        return grid.getVisibility() == View.VISIBLE && inOrder(AppRun.texts(grid), titles) ? true : null;
    }

    /** Row position of the sort sheet that is showing. */
    private static View sortOption(int position) throws Exception {
        // ShadowDialog keeps the newest dialog, which is the sort sheet just opened, also on the
        // second opening.
        android.app.Dialog sheet = AppRun.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog());
        RecyclerView options = sheet.findViewById(R.id.option_listview);
        // Returns the row's inner sort_list_item_main view rather than itemView; the tests click
        // that view.
        return AppRun.waitFor(() -> options.findViewHolderForAdapterPosition(position)).itemView.findViewById(R.id.sort_list_item_main);
    }

    @Test
    public void cellTapOpensProductDetails() throws Exception {
        ProductActivity products = collection(2);
        RecyclerView grid = products.findViewById(R.id.product_recyclerview);
        // Cell 0 of Accessories is Leather Belt, product 4.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity takes the intent out of the shadow's queue, so it can be read
        // only once.
        android.content.Intent details = org.robolectric.Shadows.shadowOf(products).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The tapped product travels as a parcelable ProductModel under "TAG".
        assertEquals("gid://shopify/Product/4", ((privaza.android.baselib.model.ProductModel) details.getParcelableExtra("TAG")).getProduct_id());
    }

    private static View action(ProductActivity products, int index) throws Exception {
        RecyclerView grid = products.findViewById(R.id.product_recyclerview);
        // Child index follows the configured product actions: the tests use 0 for add to cart, 1
        // for wishlist and 2 for share on the first cell.
        android.view.ViewGroup actions = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.product_action_linearLayout);
        return actions.getChildAt(index);
    }

    @Test
    public void quantityStepperPlusAddsTheProductAndTheBadgeCountsIt() throws Exception {
        // The seed's list actions are replaced by one add-to-cart action with layout_id '2', which
        // shows the stepper with a plus button as child 0.
        ProductActivity products = collection(2, AppRun.seedWith("product_actions_plp", "[{type: product_action_addtocart, layout_id: '2'}]"));
        AppRun.shown(action(products, 0).findViewById(R.id.product_item_addtocart_plus)).performClick();
        TextView badge = products.findViewById(R.id.cart_custom_menu_textView);
        java.util.ArrayList<privaza.android.baselib.model.ShoppingCartItem> cart = AppRun.waitFor(() -> {
            java.util.ArrayList<privaza.android.baselib.model.ShoppingCartItem> items = privaza.android.baselib.utils.CartHelper.getInstance(products).getShoppingCartItems();
            // Cart and badge are checked together, so the wait ends only when the badge shows the
            // cart's item count, not just when the cart is written.
            return !items.isEmpty() && String.valueOf(items.size()).equals(badge.getText().toString()) ? items : null;
        });
        assertTrue(cart.stream().anyMatch(item -> "gid://shopify/Product/4".equals(item.getProduct().getProduct_id())));
    }

    @Test
    public void addToCartIconOfAProductWithOptionsAddsTheVariantPickedInItsOptionPicker() throws Exception {
        // New Arrivals; cell 1 is Denim Jacket, a product with options.
        ProductActivity products = collection(1);
        RecyclerView grid = products.findViewById(R.id.product_recyclerview);
        ((android.view.ViewGroup) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.product_action_linearLayout)).getChildAt(0).performClick();
        // the picker, not the progress dialog of the product's fetch that comes before it
        quadetra.android.app.home.VariantChooserFragment picker = AppRun.waitFor(() -> (quadetra.android.app.home.VariantChooserFragment) products.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof quadetra.android.app.home.VariantChooserFragment && f.getView() != null).findFirst().orElse(null));
        // The picker's root view holds the option rows, price and button.
        android.view.ViewGroup sheet = (android.view.ViewGroup) picker.getView();
        // Expanding the bottom sheet dialog lets its lower views, such as the add button, be
        // shown.
        AppRun.expand(picker.getDialog());
        // Waits for both option rows to be built before any tap.
        AppRun.waitFor(() -> sheet.<android.view.ViewGroup>findViewById(R.id.layout_options).getChildCount() == 2 ? sheet : null);
        ProductDetailsJobsTest.tapOption(sheet, "L"); // Denim Jacket: the Color row comes back with nothing chosen
        ProductDetailsJobsTest.tapOption(sheet, "Black");
        // The price shown is that of the L and Black variant.
        assertEquals("$92.00", ((TextView) sheet.findViewById(R.id.text_price)).getText().toString());
        assertEquals("Add to Cart", AppRun.word(sheet.findViewById(R.id.button_add_to_cart)));
        View add = sheet.findViewById(R.id.button_add_to_cart);
        // The button is clicked only once AppRun.shows reports it visible.
        AppRun.waitFor(() -> AppRun.shows(add) ? add : null).performClick();
        privaza.android.baselib.utils.CartHelper cart = privaza.android.baselib.utils.CartHelper.getInstance(products);
        AppRun.waitFor(() -> cart.getShoppingCartItems().isEmpty() ? null : cart);
        // Variant 107 is the one picked, not the product's first variant.
        assertEquals("gid://shopify/ProductVariant/107", cart.getShoppingCartItems().get(0).getVariant_id());
    }

    @Test
    public void cartBadgeTapOpensTheCart() throws Exception {
        ProductActivity products = collection(2);
        // The badge itself takes the click.
        products.findViewById(R.id.cart_custom_menu_textView).performClick();
        android.content.Intent cart = org.robolectric.Shadows.shadowOf(products).getNextStartedActivity();
        assertEquals(MainActivityContainer.class.getName(), cart.getComponent().getClassName());
        // The cart screen is opened as a container feature whose JSON details carry container_id
        // "2".
        assertTrue(cart.getStringExtra("feature_details").contains("\"container_id\":\"2\""));
    }

    @Test
    public void wishlistToggleFromACellAddsTheProduct() throws Exception {
        ProductActivity products = collection(2);
        action(products, 1).performClick();
        privaza.android.baselib.utils.CartHelper cart = privaza.android.baselib.utils.CartHelper.getInstance(products);
        // getWishlistIndex gives -1 while the product is not in the wishlist; belt() supplies only
        // the id.
        AppRun.waitFor(() -> cart.getWishlistIndex(belt()) != -1 ? true : null);
    }

    /** Leather Belt (product 4), known by its id. */
    private static privaza.android.baselib.model.ProductModel belt() {
        privaza.android.baselib.model.ProductModel p = new privaza.android.baselib.model.ProductModel();
        p.setProduct_id("gid://shopify/Product/4");
        return p;
    }

    @Test
    public void shareFromACellOpensTheSystemShare() throws Exception {
        ProductActivity products = collection(2);
        action(products, 2).performClick();
        // Waited for because the share intent is started after the click returns.
        android.content.Intent share = AppRun.waitFor(() -> org.robolectric.Shadows.shadowOf(products).getNextStartedActivity());
        assertEquals(android.content.Intent.ACTION_CHOOSER, share.getAction());
    }

    /** ProductActivity opened from the main menu with intent, its list given to the adapter. */
    private ProductActivity openFromMenu(android.content.Intent intent, int rows) throws Exception {
        // Starts a run as well, so run is set for stop() and the main menu is up before
        // ProductActivity opens.
        run = AppRun.start(AppRun.SEED);
        AppRun.fragment((MainMenuTypeSeven) run.first, "101");
        // setup() takes the activity through create, start and resume with the given intent.
        ProductActivity products = org.robolectric.Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        RecyclerView grid = products.findViewById(R.id.product_recyclerview);
        // Waits for at least rows adapter items, not for rows to be drawn.
        AppRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= rows ? grid : null);
        return products;
    }

    @Test
    public void searchIntentShowsTheResultsItCarries() throws Exception {
        java.util.ArrayList<privaza.android.baselib.model.ProductModel> found = new java.util.ArrayList<>();
        found.add(belt());
        found.get(0).setTitle("Leather Belt");
        java.util.ArrayList<privaza.android.baselib.model.Variant> variants = new java.util.ArrayList<>();
        // One variant with two prices and a stock count, enough for the list cell to bind.
        variants.add(ecommerce.plobalapps.shopify.services.products.ProductParser.variant("gid://shopify/ProductVariant/41",
                "Default Title", "", 0, 25f, 30f, 10, new java.util.ArrayList<String[]>(), null));
        found.get(0).setVariantList(variants);
        // An ACTION_SEARCH intent carrying the results in "product_list" and the query text in
        // "title".
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .setAction(android.content.Intent.ACTION_SEARCH)
                .putExtra("title", "belt")
                .putParcelableArrayListExtra("product_list", found);
        // 2: the single result and a footer row, as the paging test counts the footer too.
        ProductActivity products = openFromMenu(intent, 2);
        View list = products.findViewById(R.id.product_recyclerview);
        AppRun.waitFor(() -> AppRun.texts(list).contains("Leather Belt") ? list : null); // the result shows
        // The activity stays open on a search intent that carries its own results.
        assertTrue(!products.isFinishing());
        // The action bar title comes from the "title" extra.
        assertEquals("belt", products.getSupportActionBar().getTitle().toString());
    }

    /** The error screen's message once it shows. */
    private static String errorMessage(ProductActivity products) throws Exception {
        View error = products.findViewById(R.id.error_screen_view);
        TextView message = products.findViewById(R.id.error_screen_description);
        // Waits until the error view is visible and its description has text, since the message
        // may be set after the view shows.
        return AppRun.waitFor(() -> error.getVisibility() == View.VISIBLE && message.length() > 0 ? message.getText().toString() : null);
    }

    @Test
    public void offlineTheListShowsTheConnectionMessage() throws Exception {
        RecyclerView list = categories();
        // With no active network info the shadow reports the device offline before the tap, so
        // ProductActivity opens offline.
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ProductActivity products = AppRun.open(run.first);
        // The offline case gives the check_internet message on the error screen.
        assertEquals(products.getString(R.string.check_internet), errorMessage(products));
    }

    /** The product list of the collection id opened from the main menu as a banner opens it. */
    private ProductActivity openCategory(String id, String name) throws Exception {
        run = AppRun.start(AppRun.SEED);
        AppRun.fragment((MainMenuTypeSeven) run.first, "101");
        // Only id and name are set, as a banner's category carries.
        privaza.android.baselib.model.CategoryModel category = new privaza.android.baselib.model.CategoryModel();
        category.setCategory_id(id);
        category.setCategory_name(name);
        // The empty strings fill the remaining arguments; the started activity is then picked up
        // by AppRun.open.
        quadetra.android.app.utils.AppConfig.getInstance().openCategory(run.first, category, null, "", "", "");
        return AppRun.open(run.first);
    }

    @Test
    public void aCollectionTheShopDoesNotKnowShowsTheNoProductsMessage() throws Exception {
        // Collection 99 is not in the seed.
        ProductActivity products = openCategory("gid://shopify/Collection/99", "Gone");
        assertEquals(products.getString(R.string.no_prod_for_category), errorMessage(products));
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        ProductActivity products = openCategory("gid://shopify/Collection/4", "Basics"); // 25 tees, pages of 20
        RecyclerView grid = products.findViewById(R.id.product_recyclerview);
        // 20 products of the first page plus the footer row make 21.
        AppRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 21 ? grid : null); // and the footer
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored below.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        grid.scrollToPosition(20); // offline at the end: the footer tells, no page is asked for
        TextView footer = AppRun.waitFor(() -> {
            TextView message = grid.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
            return message != null && message.getVisibility() == View.VISIBLE ? message : null;
        });
        // The footer shows the end error text while offline.
        assertEquals(products.getString(R.string.popular_product_end_error), footer.getText().toString());
        shadowOf(network).setActiveNetworkInfo(online);
        // Going back to the top and then to position 20 again makes a fresh move to the end, now
        // online.
        grid.scrollToPosition(0);
        AppRun.waitFor(() -> grid.findViewHolderForAdapterPosition(0));
        grid.scrollToPosition(20);
        // 25 products plus the footer make 26 once the second page of 5 arrives.
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() == 26 ? grid : null);
        grid.scrollToPosition(25); // the last page came: nothing further is asked for
        AppRun.waitFor(() -> AppRun.texts(grid).contains("Basic Tee 25") ? grid : null);
        // Still 26 after scrolling to the end of the last page, so no further page was added.
        assertEquals(26, grid.getAdapter().getItemCount());
        // The footer's end message is hidden once online paging completes.
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void filterValuePickedOnTheFilterScreenReloadsTheListWithIt() throws Exception {
        ProductActivity products = collection(1, longerLists()); // New Arrivals: shirt, jacket, sneakers (Stride), coat, trousers, scarf
        filterBy(products, "Stride");
        RecyclerView grid = products.findViewById(R.id.product_recyclerview);
        // Both checks are needed: right after the pick the old list may still show Canvas Sneakers
        // alongside Linen Shirt.
        String texts = AppRun.waitFor(() -> AppRun.texts(grid).contains("Canvas Sneakers") && !AppRun.texts(grid).contains("Linen Shirt") ? AppRun.texts(grid) : null);
        // Jacket and coat are not Stride products, so the filter removed them.
        assertTrue(texts, !texts.contains("Denim Jacket") && !texts.contains("Rain Coat"));
    }

    /** The filter bar's screen, once it offers value (the collection's filters, request 33), with value picked and applied. */
    private static void filterBy(ProductActivity products, String value) throws Exception {
        // A one-element array because the lambda can't assign a local variable.
        android.content.Intent[] request = new android.content.Intent[1];
        // The bar is clicked again on each poll until AppRun.filterResult gives a result, since
        // the screen may not offer value yet.
        android.content.Intent picked = AppRun.waitFor(() -> {
            assertEquals("Filter", AppRun.word(products.findViewById(R.id.textView_filter)));
            AppRun.shown(products.findViewById(R.id.linear_layout_filter)).performClick();
            request[0] = shadowOf(products).getNextStartedActivity();
            return AppRun.filterResult(request[0], value);
        });
        // The same request intent is passed back, so Robolectric can match the result to its
        // request code.
        shadowOf(products).receiveResult(request[0], android.app.Activity.RESULT_OK, picked);
    }

    @Test
    public void offlineTheFilterBarShowsTheInternetMessageInsteadOfTheScreen() throws Exception {
        ProductActivity products = collection(1, longerLists());
        // The network is cut only after the list loaded, so only the filter bar's tap is offline.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Filter", AppRun.word(products.findViewById(R.id.textView_filter)));
        AppRun.shown(products.findViewById(R.id.linear_layout_filter)).performClick();
        // The bar answers offline with the internet_unavailble toast.
        assertEquals(products.getString(R.string.internet_unavailble), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No filter screen was started.
        assertEquals(null, shadowOf(products).getNextStartedActivity());
    }
}
