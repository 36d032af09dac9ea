/*
 * Robolectric tests that start the app from a seed, open the search or wishlist screen from the
 * drawer, and check results, paging, sorting, filtering, the card actions and the wishlist's moves
 * into the cart. Saved items and cart lines are read back from LocalStore, so the asserts check
 * stored state as well as views. Tests that need other config write an edited seed to a temp file,
 * inline or through searchSeed, before opening. Each test assigns run, so the @After can close
 * that run.
 */
package quadetra.android.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

import ecommerce.plobalapps.shopify.services.LocalStore;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.WishListItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.content.DialogInterface;
import quadetra.android.app.activities.FilterActivity3;
import quadetra.android.app.activities.ProductDetailsActivity;
import quadetra.android.app.vision.barcode.BarcodeCaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quadetra.android.app.AppRun;
import quadetra.android.app.MainMenuTypeSeven;
import quadetra.android.app.R;

/** Search and wishlist jobs from the app's start, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class SearchWishlistJobsTest {

    /**
     * Assigned by open or inside a test; stop closes it.
     */
    private AppRun run;

    @After
    public void stop() {
        // Guarded because a test may fail before run is set.
        if (run != null) run.close();
    }

    /** Opens drawer position (4 wishlist, 5 search) from the app's start; the screen's fragment. */
    private Fragment open(int position) throws Exception {
        return open(position, AppRun.SEED);
    }

    private Fragment open(int position, java.nio.file.Path seed) throws Exception {
        run = AppRun.start(seed);
        MainMenuTypeSeven menu = (MainMenuTypeSeven) run.first;
        // Waits for the home fragment, so the drawer rows are ready.
        AppRun.fragment(menu, "101");
        AppRun.drawerRow(menu, position).performClick();
        // Tags are 101 plus the position: 4 gives "105", 5 gives "106".
        Fragment screen = AppRun.fragment(menu, String.valueOf(101 + position));
        // Only the search screen has this extra wait for its categories.
        if (position == 5) {
            // the search screen has its config once it shows the categories
            ViewGroup categories = screen.getView().findViewById(R.id.load_category_fragment);
            AppRun.waitFor(() -> categories.getChildCount() > 0 ? true : null);
        }
        return screen;
    }

    private static String type(Fragment search, String keywords) throws Exception {
        // The placeholder check confirms that the field is the search box before typing into it.
        assertEquals("Search products", AppRun.word(search.getView().findViewById(R.id.search_product_search_edittext)));
        ((EditText) search.getView().findViewById(R.id.search_product_search_edittext)).setText(keywords);
        // Advances the main looper 600 ms, so any search posted with a delay after typing runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView title = search.getView().findViewById(R.id.search_top_title_TextView);
        // "esults for" matches both "Results for" and "No results for", so this returns on a hit
        // or on a miss.
        return AppRun.waitFor(() -> title.getText().toString().contains("esults for") ? title.getText().toString() : null);
    }

    /** Sets a preference of the app that the seed's settings do not give (the camera grant). */
    private static void prefs(String key, Object value) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes to the preferences file named after the package, the file in which this test sets
        // the camera grant.
        SharedPreferences.Editor editor = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit();
        // Only Boolean and String are handled; any other value fails the String cast.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value); else editor.putString(key, (String) value);
        // commit writes at once, so the value is stored before the app starts.
        editor.commit();
    }


    /** The first product card of the search results. */
    private static View firstCard(Fragment search) throws Exception {
        RecyclerView list = search.getView().findViewById(R.id.search_product_productlist_listview);
        // Layout to 1080×1920 makes the list bind its holders, so position 0 can be found.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return AppRun.waitFor(() -> list.findViewHolderForAdapterPosition(0)).itemView;
    }

    private static ArrayList<WishListItem> wishlist() {
        return LocalStore.getInstance(RuntimeEnvironment.getApplication()).getWishList();
    }

    @Test
    public void keywordSearchListsTheMatchingProducts() throws Exception {
        Fragment search = open(5);
        String title = type(search, "jacket");
        RecyclerView list = search.getView().findViewById(R.id.search_product_productlist_listview);
        assertEquals("Results for \"jacket\"", title);
        assertTrue(AppRun.texts(list).contains("Denim Jacket"));
    }

    @Test
    public void scrollingToTheEndOfTheResultsLoadsTheNextPage() throws Exception {
        Fragment search = open(5);
        // With the 25 tees in pages of 20, the first page holds 20.
        type(search, "tee"); // the 25 basic tees, pages of 20
        RecyclerView list = search.getView().findViewById(R.id.search_product_productlist_listview);
        // Waits for the adapter and at least 20 items, and keeps the count as first.
        int first = AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 20 ? list.getAdapter().getItemCount() : null);
        // Showing the last row asks for the next page.
        list.scrollToPosition(first - 1);
        // The second page brings 5 more: 20 + 5 = 25.
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == first + 5 ? list : null);
        // Row 24 is the last; since that page held fewer than 20, the count stays at 25.
        list.scrollToPosition(first + 4); // the last page came: nothing further is asked for
        AppRun.waitFor(() -> AppRun.texts(list).contains("Basic Tee 25") ? list : null);
        assertEquals(first + 5, list.getAdapter().getItemCount());
    }

    @Test
    public void noMatchShowsItsMessageAndAnEmptyQueryShowsNothing() throws Exception {
        Fragment search = open(5);
        assertEquals("No results for \"zzzz\"", type(search, "zzzz"));
        ((EditText) search.getView().findViewById(R.id.search_product_search_edittext)).setText("");
        assertEquals(View.GONE, search.getView().findViewById(R.id.search_product_productlist_listview).getVisibility());
        assertEquals("Select from categories", ((TextView) search.getView().findViewById(R.id.search_top_title_TextView)).getText().toString());
    }

    @Test
    public void offlineSearchAsksToCheckTheConnection() throws Exception {
        Fragment search = open(5);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the search see itself offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Search products", AppRun.word(search.getView().findViewById(R.id.search_product_search_edittext)));
        ((EditText) search.getView().findViewById(R.id.search_product_search_edittext)).setText("belt");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The title carries the connection message in place of results.
        assertEquals("Please check your internet connection and try again.",
                ((TextView) search.getView().findViewById(R.id.search_top_title_TextView)).getText().toString());
    }

    @Test
    public void resultActionsWishlistCartShareAndOpen() throws Exception {
        Fragment search = open(5);
        type(search, "belt");
        View card = firstCard(search);
        ViewGroup actions = card.findViewById(R.id.product_action_linearLayout);
        // Three actions: 0 wishlist, 1 share, 2 cart.
        assertEquals(3, actions.getChildCount());
        actions.getChildAt(0).performClick();
        AppRun.waitFor(() -> wishlist().size() == 1 ? true : null);
        assertEquals("gid://shopify/ProductVariant/111", wishlist().get(0).getVariant_id());
        // The cart quantity is read before the tap, so the check works whatever the cart held.
        int before = cartQuantity("gid://shopify/ProductVariant/111");
        actions.getChildAt(2).performClick();
        AppRun.waitFor(() -> cartQuantity("gid://shopify/ProductVariant/111") == before + 1 ? true : null);
        actions.getChildAt(1).performClick();
        // The share intent is read from the application's started activities; its extras must name
        // the product.
        Intent share = AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(share.toString(), String.valueOf(share.getExtras()).contains("Leather Belt"));
        card.performClick();
        Intent details = AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Opening the card passes the variant id in the ID extra.
        assertEquals("gid://shopify/ProductVariant/111", details.getStringExtra("ID"));
    }

    /**
     * Sums quantities over all cart lines with this variant id; 0 when none match.
     */
    private static int cartQuantity(String variantId) {
        int quantity = 0;
        for (ShoppingCartItem item : LocalStore.getInstance(RuntimeEnvironment.getApplication()).getCartItems()) {
            if (variantId.equals(item.getVariant_id())) quantity += item.getQuantity();
        }
        return quantity;
    }

    /** Saves the belt from the search results and opens the wishlist; its first row. */
    private View savedRow() throws Exception {
        Fragment search = open(5);
        type(search, "belt");
        ((ViewGroup) firstCard(search).findViewById(R.id.product_action_linearLayout)).getChildAt(0).performClick();
        AppRun.waitFor(() -> wishlist().size() == 1 ? true : null);
        // The wishlist is opened only once the save is stored.
        return wishlistRow();
    }

    /** Opens the wishlist from the drawer; its first row. */
    private View wishlistRow() throws Exception {
        MainMenuTypeSeven menu = (MainMenuTypeSeven) run.first;
        // Row 4 opens the wishlist; the home fragment was already awaited when the run started.
        AppRun.drawerRow(menu, 4).performClick();
        RecyclerView rows = AppRun.fragment(menu, "105").getView().findViewById(R.id.recyclelist_layout_favorite);
        // Layout binds the rows, so position 0 can be found.
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        return AppRun.waitFor(() -> rows.findViewHolderForAdapterPosition(0)).itemView;
    }

    @Test
    public void wishlistShowsTheSavedProductAndRemovesIt() throws Exception {
        View row = savedRow();
        assertTrue(AppRun.texts(row).contains("Leather Belt"));
        // AppRun.shown is applied to the remove button before the tap, and the tap opens an
        // AppCompat confirm dialog.
        AppRun.shown(row.findViewById(R.id.imgView_remove_product)).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored wishlist empties first, then the removal toast and the empty-list text
        // follow.
        AppRun.waitFor(() -> wishlist().isEmpty() ? true : null);
        // the removal's own toast, not the search's "Added to your wishlist" before it
        AppRun.waitFor(() -> "Removed from your wishlist".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        Fragment wishlist = AppRun.fragment((MainMenuTypeSeven) run.first, "105");
        assertTrue(AppRun.waitFor(() -> AppRun.texts(wishlist.getView()).contains("You have not added any items") ? true : null));
    }

    @Test
    public void wishlistMovesTheSavedVariantToTheCart() throws Exception {
        View row = savedRow();
        int before = cartQuantity("gid://shopify/ProductVariant/111");
        // The row's button must read "Add to Cart" before it is tapped.
        assertEquals("Add to Cart", AppRun.word(row.findViewById(R.id.btn_add_to_cart)));
        row.findViewById(R.id.btn_add_to_cart).performClick();
        // A move takes the item off the wishlist and adds one to the cart.
        AppRun.waitFor(() -> wishlist().isEmpty() ? true : null);
        assertEquals(before + 1, cartQuantity("gid://shopify/ProductVariant/111"));
    }

    @Test
    public void wishlistRowShowsTheSavedVariantAndMovesItThroughTheOptionPicker() throws Exception {
        org.json.JSONObject seed = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(AppRun.SEED), "UTF-8"));
        // login_required makes the wishlist ask for sign-in.
        seed.getJSONObject("app_config").put("wishlist", new org.json.JSONObject().put("login_required", true));
        java.nio.file.Path file = java.nio.file.Files.createTempFile("seed", ".json");
        java.nio.file.Files.write(file, seed.toString().getBytes("UTF-8"));
        run = AppRun.start(file);
        ProductDetailsActivity pdp = AppRun.openHomeProduct(run.first, 1, 1); // Denim Jacket
        // Tapping the heart before sign-in starts the login, which the helper then completes.
        pdp.findViewById(R.id.imageview_wish_icon).performClick(); // the wishlist of a signed-in shopper keeps the variant
        quadetra.android.app.activities.CheckoutJobsTest.logInAda(AppRun.open(pdp), pdp);
        // Options L and Black are picked before the second heart tap, so that variant is the one
        // saved.
        quadetra.android.app.activities.ProductDetailsJobsTest.tapOption((ViewGroup) pdp.getWindow().getDecorView(), "L");
        quadetra.android.app.activities.ProductDetailsJobsTest.tapOption((ViewGroup) pdp.getWindow().getDecorView(), "Black");
        pdp.findViewById(R.id.imageview_wish_icon).performClick();
        AppRun.waitFor(() -> wishlist().size() == 1 ? true : null);
        View row = wishlistRow();
        // The row shows $92.00 for the saved variant.
        assertTrue(AppRun.texts(row), AppRun.texts(row).contains("$92.00"));
        assertEquals("Add to Cart", AppRun.word(row.findViewById(R.id.btn_add_to_cart)));
        row.findViewById(R.id.btn_add_to_cart).performClick();
        MainMenuTypeSeven menu = (MainMenuTypeSeven) run.first;
        // Polls the menu's fragments until the option picker shows up.
        VariantChooserFragment picker = AppRun.waitFor(() -> (VariantChooserFragment) menu.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof VariantChooserFragment).findFirst().orElse(null));
        // The picker's dialog is expanded before the test waits for its add button to show.
        AppRun.expand(picker.getDialog());
        View add = AppRun.waitFor(picker::getView).findViewById(R.id.button_add_to_cart);
        AppRun.waitFor(() -> AppRun.shows(add) ? add : null);
        assertEquals("Add to Cart", AppRun.word(add));
        add.performClick();
        AppRun.waitFor(() -> wishlist().isEmpty() ? true : null);
        // The picker puts variant 104 in the cart.
        assertEquals(1, cartQuantity("gid://shopify/ProductVariant/104"));
    }

    @Test
    public void wishlistOfflineThenLoginRequired() throws Exception {
        Fragment wishlist = open(4);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the online network info, to give it back later.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // onResume is called directly, so the screen runs its connection check again.
        wishlist.onResume();
        TextView message = wishlist.getView().findViewById(R.id.error_screen_description);
        assertEquals("No internet connection", message.getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, the retry shows the login-required message, since nobody is signed in.
        wishlist.getView().findViewById(R.id.error_screen_retry_btn_login).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error_message_fav_list), message.getText().toString());
    }

    @Test
    public void sortPickedOnTheFilterScreenReordersTheResults() throws Exception {
        Fragment search = open(5);
        type(search, "jacket");
        assertTrue(AppRun.texts(firstCard(search)).contains("Denim Jacket"));
        View sort = search.getView().findViewById(R.id.textView_sort);
        AppRun.shown(sort).performClick();
        // The sort opens the filter screen for a result, with the keyword passed in its search
        // extra.
        Intent filter = shadowOf(search.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(FilterActivity3.class.getName(), filter.getComponent().getClassName());
        assertEquals("jacket", filter.getStringExtra("search"));
        // Feeds the filter screen's reply as built by AppRun.filterResult.
        shadowOf(search.getActivity()).receiveResult(filter, Activity.RESULT_OK, AppRun.filterResult(filter, "Price, high to low"));
        View progress = search.getView().findViewById(R.id.search_product_progressbar);
        // The results are reloaded once the progress bar is gone.
        AppRun.waitFor(() -> progress.getVisibility() == View.GONE ? true : null);
        // With price high to low, Rain Coat comes first.
        assertTrue(AppRun.texts(firstCard(search)).contains("Rain Coat"));
    }

    @Test
    public void filterValuePickedOnTheFilterScreenNarrowsTheResults() throws Exception {
        // A seed whose search integration is the facet-giving service.
        java.nio.file.Path file = searchSeed(AppRun.SEED, "algolia");
        Fragment search = open(5, file);
        type(search, "northwind"); // shirt, jacket, scarf, trousers, coat
        AppRun.shown(search.getView().findViewById(R.id.textView_sort)).performClick();
        Intent filter = shadowOf(search.getActivity()).getNextStartedActivityForResult().intent;
        // the search service's facets of these results: product_type Jackets
        shadowOf(search.getActivity()).receiveResult(filter, Activity.RESULT_OK, AppRun.filterResult(filter, "Jackets"));
        View progress = search.getView().findViewById(R.id.search_product_progressbar);
        AppRun.waitFor(() -> progress.getVisibility() == View.GONE ? true : null);
        RecyclerView list = search.getView().findViewById(R.id.search_product_productlist_listview);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        String shown = AppRun.texts(list);
        // The Jackets facet keeps the jacket and the coat and drops the shirt and the scarf.
        assertTrue(shown, shown.contains("Denim Jacket") && shown.contains("Rain Coat") && !shown.contains("Linen Shirt") && !shown.contains("Wool Scarf"));
    }

    @Test
    public void barcodeScannerOpensOnceTheCameraIsGranted() throws Exception {
        // The grant is set to false before the app starts, so the permission banner shows.
        prefs("has_camera_permission", false);
        Fragment search = open(5);
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.search_enable_permission_relativeLayout).getVisibility());
        search.getView().findViewById(R.id.search_enable_permission_clickhere_TextView).performClick();
        // the shopper allows the camera
        search.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scanner = shadowOf(search.getActivity()).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertTrue(scanner.getBooleanExtra("AutoFocus", false));
        // Starting the scanner finishes the hosting activity.
        assertTrue(search.getActivity().isFinishing());
        // Builds the scanner from the started intent to check its title.
        Activity shown = org.robolectric.Robolectric.buildActivity(BarcodeCaptureActivity.class, scanner).setup().get();
        assertTrue(AppRun.texts(shown.getWindow().getDecorView()).contains(shown.getString(R.string.barcode_search_title)));
    }

    @Test
    public void suggestionsOfTheSearchServiceShowAboveTheResults() throws Exception {
        // The seed uses layout search_v1.1 plus the suggestions service as the search integration.
        java.nio.file.Path file = searchSeed(AppRun.seedWith("integrationssearchlayout_id", "search_v1.1"), "searchanise");
        Fragment search = open(5, file);
        type(search, "jacket");
        RecyclerView list = search.getView().findViewById(R.id.search_product_productlist_listview);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        String shown = AppRun.texts(list);
        // Keyword, category and suggested-product blocks come before the matching products.
        assertTrue(shown, shown.startsWith("Keywords\njackets\nwinter\nCategories\nNew Arrivals\nSale\nSuggested Products\n"));
        assertTrue(shown, shown.contains("Denim Jacket"));
    }

    @Test
    public void wishlistMovesTheSavedVariantWhenOptionsAreHidden() throws Exception {
        org.json.JSONObject seed = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(AppRun.SEED), "UTF-8"));
        // Variant options are hidden on product pages, and the wishlist needs sign-in.
        seed.getJSONObject("app_config").put("variant_options_config", new org.json.JSONObject().put("variant_options_display_type", "hide"))
                .put("wishlist", new org.json.JSONObject().put("login_required", true));
        java.nio.file.Path file = java.nio.file.Files.createTempFile("seed", ".json");
        java.nio.file.Files.write(file, seed.toString().getBytes("UTF-8"));
        run = AppRun.start(file);
        // the shopper saves the rain coat (New Arrivals) in L from its page, signing in as the heart asks
        ProductDetailsActivity coat = AppRun.openCollectionProduct(run.first, 1, 3);
        quadetra.android.app.activities.ProductDetailsJobsTest.tapOption((ViewGroup) coat.getWindow().getDecorView(), "L");
        // This first heart tap starts the sign-in that the helper completes.
        coat.findViewById(R.id.imageview_wish_icon).performClick();
        quadetra.android.app.activities.CheckoutJobsTest.logInAda(AppRun.open(coat), coat);
        // After sign-in, the heart saves the coat in L.
        coat.findViewById(R.id.imageview_wish_icon).performClick();
        AppRun.waitFor(() -> wishlist().size() == 1 ? true : null);
        assertEquals("Add to Cart", AppRun.word(wishlistRow().findViewById(R.id.btn_add_to_cart)));
        // wishlistRow reopens the wishlist, and the move goes straight to the cart with no picker.
        wishlistRow().findViewById(R.id.btn_add_to_cart).performClick();
        AppRun.waitFor(() -> wishlist().isEmpty() ? true : null);
        // Variant 118 (the L picked) lands in the cart, and 117 does not.
        assertEquals(1, cartQuantity("gid://shopify/ProductVariant/118"));
        assertEquals(0, cartQuantity("gid://shopify/ProductVariant/117"));
    }

    /** The seed base with a search integration of that type. */
    private static java.nio.file.Path searchSeed(java.nio.file.Path base, String type) throws Exception {
        org.json.JSONObject seed = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(base), "UTF-8"));
        seed.getJSONObject("app_config").getJSONObject("pages").getJSONObject("search")
                .put("integration", new org.json.JSONObject().put("type", type));
        java.nio.file.Path file = java.nio.file.Files.createTempFile("seed", ".json");
        java.nio.file.Files.write(file, seed.toString().getBytes("UTF-8"));
        return file;
    }
}
