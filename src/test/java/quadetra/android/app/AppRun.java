package quadetra.android.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.model.discount.DiscountManager;
import ecommerce.plobalapps.shopify.services.DataService;
import ecommerce.plobalapps.shopify.services.LocalStore;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import quadetra.android.app.activities.SplashActivity;
import stubs.server.ShopServer;

/**
 * Test helper: the app from its launcher under Robolectric, with the stand-in shop backend on a
 * free localhost port. Close it after the test (stops the backend).
 */
public final class AppRun implements AutoCloseable {

    public static final Path SEED = Paths.get("stubs/server/seed.json");

    public final ShopServer shop;
    /** The activity the splash opened (the main menu, or the maintenance screen). */
    public Activity first;

    private AppRun(ShopServer shop) {
        this.shop = shop;
    }

    /** Starts the backend on seed and the app from SplashActivity. */
    public static AppRun start(Path seed) throws Exception {
        AppRun run = new AppRun(ShopServer.start(seed, 0));
        System.setProperty("shop.backend.url", run.shop.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // What the device does for a new process: Firebase's init provider (from the library's
        // manifest), the service binding, an empty fragment stack, no data-layer singletons yet
        // (they are read afresh from this test's preferences), no signed-in customer, no discount, no
        // LimeSpot session under way.
        FirebaseApp.initializeApp(app);
        AppConfigHolder.fragmentStack.clear();
        for (Class<?> type : new Class<?>[]{LocalStore.class, CartHelper.class, SDKUtility.class, SessionStore.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field customer = SDKUtility.class.getDeclaredField("customer");
        customer.setAccessible(true);
        customer.set(null, null);
        privaza.android.baselib.model.UserBasicInfo.clear();
        DiscountManager.clear();
        AppConfigHolder.discountCode = "";
        AppConfigHolder.appliedCouponResult = "";
        AppConfigHolder.couponApplied = false;
        AppConfigHolder.removeDiscountPending = false;
        AppConfigHolder.LimespotConfig.fetching = false;
        DataService service = Robolectric.buildService(DataService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataService.class), service.onBind(new Intent()));
        run.first = open(Robolectric.setupActivity(SplashActivity.class));
        return run;
    }

    /** The seed with another value of the config setting key (app_config.settings, stored by the start). */
    public static Path seedWith(String key, Object value) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(SEED), "UTF-8"));
        seed.getJSONObject("app_config").getJSONObject("settings").put(key, value);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes("UTF-8"));
        return file;
    }

    /** The activity that from started last, created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from) throws Exception {
        Intent next = waitFor(() -> shadowOf(from).getNextStartedActivity());
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    /** Runs the main looper until value gives non-null (30 s at most). */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        T found = null;
        for (int i = 0; i < 1500 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            found = value.get();
        }
        assertNotNull("waited in vain", found);
        return found;
    }

    /** The fragment shown under tag (a feature's app_feature_id in the main menu). */
    public static Fragment fragment(FragmentActivity host, String tag) throws InterruptedException {
        return waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** The drawer's row at position, once the drawer is open and the row shows. */
    public static View drawerRow(Activity menu, int position) throws InterruptedException {
        ((androidx.drawerlayout.widget.DrawerLayout) menu.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
        RecyclerView drawer = menu.findViewById(R.id.menu_layout_7_ListView);
        drawer.scrollToPosition(position);
        return waitFor(() -> {
            RecyclerView.ViewHolder row = drawer.findViewHolderForAdapterPosition(position);
            return row != null && shows(row.itemView) ? row.itemView : null;
        });
    }

    /** Drawer → categories → the collection at row (1 New Arrivals: shirt, jacket, sneakers, rain coat; 2 Accessories: belt, scarf, cap), its list shown. */
    public static quadetra.android.app.activities.ProductActivity openCollection(Activity menu, int row) throws Exception {
        fragment((FragmentActivity) menu, "101");
        drawerRow(menu, 1).performClick();
        RecyclerView categories = fragment((FragmentActivity) menu, "102").getView().findViewById(R.id.category_recyclerview);
        waitFor(() -> categories.findViewHolderForAdapterPosition(row)).itemView.performClick();
        quadetra.android.app.activities.ProductActivity products = open(menu);
        RecyclerView grid = products.findViewById(R.id.product_recyclerview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0 ? grid : null);
        return products;
    }

    /** The product page that a tap on the product at position of the collection at row opens, once it shows its price. */
    public static quadetra.android.app.activities.ProductDetailsActivity openCollectionProduct(Activity menu, int row, int position) throws Exception {
        quadetra.android.app.activities.ProductActivity products = openCollection(menu, row);
        RecyclerView grid = products.findViewById(R.id.product_recyclerview);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position)).itemView.performClick();
        quadetra.android.app.activities.ProductDetailsActivity pdp = open(products);
        return waitFor(() -> ((TextView) pdp.findViewById(R.id.txt_price_discounted)).getText().length() > 0 ? pdp : null);
    }

    /**
     * The product page that a tap on the product at position of the home page's product row at row
     * opens from the main menu, once it shows its price.
     */
    public static quadetra.android.app.activities.ProductDetailsActivity openHomeProduct(Activity menu, int row, int position) throws Exception {
        quadetra.android.app.home.HomeFragment home = (quadetra.android.app.home.HomeFragment) fragment((FragmentActivity) menu, "101");
        // the home page's delayed config fetch
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        RecyclerView list = waitFor(() -> home.layoutModels == null ? null
                : home.getView().findViewById(R.id.home_screen_collections_popular_product_gridview));
        RecyclerView.ViewHolder cell = waitFor(() -> {
            RecyclerView.ViewHolder outer = list.findViewHolderForAdapterPosition(row);
            RecyclerView products = outer == null ? null : outer.itemView.findViewById(R.id.recyclerView);
            RecyclerView.ViewHolder holder = products == null ? null : products.findViewHolderForAdapterPosition(position);
            if (outer == null) list.scrollToPosition(row);
            if (products != null && holder == null) products.scrollToPosition(position);
            return holder;
        });
        cell.itemView.findViewById(R.id.product_grid_item_cardview).performClick();
        quadetra.android.app.activities.ProductDetailsActivity pdp = open(menu);
        return waitFor(() -> ((TextView) pdp.findViewById(R.id.txt_price_discounted)).getText().length() > 0 ? pdp : null);
    }

    /** The visible texts under view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    /** The word a shopper reads on a button or label; on a field, its hint or that of the TextInputLayout around it. */
    public static String word(View view) {
        if (!(view instanceof EditText)) return ((TextView) view).getText().toString();
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof TextInputLayout) return String.valueOf(((TextInputLayout) v).getHint());
        }
        return String.valueOf(((TextView) view).getHint());
    }

    /**
     * Whether a shopper sees view: visible, laid out wider and taller than 0, and inside the window
     * or inside a part that scrolls (a scroll view, a list, a pager), which it can be brought into;
     * an image view also holds a drawable.
     */
    public static boolean shows(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return false;
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() == null) return false;
        android.graphics.Rect rect = new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight());
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return false;
            View parent = (View) v.getParent();
            rect.offset(v.getLeft() - parent.getScrollX(), v.getTop() - parent.getScrollY());
            if (parent instanceof android.widget.ScrollView || parent instanceof android.widget.HorizontalScrollView
                    || parent instanceof androidx.core.widget.NestedScrollView || parent instanceof RecyclerView
                    || parent instanceof android.widget.AbsListView || parent instanceof androidx.viewpager.widget.ViewPager) {
                rect.set(0, 0, parent.getWidth(), parent.getHeight());
            } else if (!rect.intersect(0, 0, parent.getWidth(), parent.getHeight())) {
                return false;
            }
        }
        return true;
    }

    /** Drags the bottom sheet of dialog fully up, as a shopper does to reach what lies below its first part. */
    public static void expand(android.app.Dialog dialog) {
        ((com.google.android.material.bottomsheet.BottomSheetDialog) dialog).getBehavior()
                .setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
    }

    /** view, once it shows (asserts it). */
    public static <T extends View> T shown(T view) {
        org.junit.Assert.assertTrue("does not show: " + view, shows(view));
        return view;
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && shows(view)) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Override
    public void close() {
        // Replies still on their way (and what they start) land in this test, not in the next one.
        try {
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shop.stop();
        // screens of this test that were never destroyed must not hear the next test's broadcasts
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * The filter screen started for request with the rows labelled picks tapped and Apply pressed:
     * its result; null (nothing pressed) when the screen lacks one of them.
     */
    public static Intent filterResult(Intent request, String... picks) {
        Activity screen = Robolectric.buildActivity(quadetra.android.app.activities.FilterActivity3.class, request).setup().get();
        for (String pick : picks) {
            if (!tap(screen.findViewById(R.id.filter_values_layout), pick)) return null;
        }
        screen.findViewById(R.id.screen_action_button).performClick();
        return shadowOf(screen).getResultIntent();
    }

    /** Taps the check box or radio button labelled label under view; whether there was one. */
    private static boolean tap(View view, String label) {
        if (view instanceof android.widget.CompoundButton && label.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), label)) return true;
        }
        return false;
    }
}
