package quadetra.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;

import ecommerce.plobalapps.shopify.services.DataService;
import privaza.android.baselib.utils.AppConfigHolder;
import quadetra.android.app.activities.ForceMaintenanceActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.activities.SplashActivity;
import quadetra.android.app.home.HomeFragment;
import quadetra.android.app.home.MoreFragment2;
import stubs.server.ShopServer;

/**
 * The app from its launcher, with the stand-in shop backend on localhost. Run alone
 * (README: `mvn -B test -Dtest=AppStartTest`) it prints what the main menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private ShopServer shop;

    private Activity start(Path seed) throws Exception {
        shop = ShopServer.start(seed, 0);
        System.setProperty("shop.backend.url", shop.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // What the device does for a new process: Firebase's init provider (from the library's
        // manifest), the service binding, an empty fragment stack.
        FirebaseApp.initializeApp(app);
        AppConfigHolder.fragmentStack.clear();
        DataService service = Robolectric.buildService(DataService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataService.class), service.onBind(new Intent()));
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash opened nothing", next);
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static Fragment waitForFragment(MainMenuTypeSeven menu, String tag) throws InterruptedException {
        Fragment shown = null;
        for (int i = 0; i < 300 && shown == null; i++) {
            idle();
            shown = menu.getSupportFragmentManager().findFragmentByTag(tag);
        }
        assertNotNull("feature " + tag + " not shown", shown);
        return shown;
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    @Test
    public void startReachesTheMainMenuWithTheConfigsFeatures() throws Exception {
        Activity menu = start(Paths.get("stubs/server/seed.json"));
        assertTrue(menu instanceof MainMenuTypeSeven);
        assertTrue(waitForFragment((MainMenuTypeSeven) menu, "101") instanceof HomeFragment);
        StringBuilder texts = new StringBuilder();
        collectTexts(menu.getWindow().getDecorView(), texts);
        ((DrawerLayout) menu.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(GravityCompat.START);
        idle();
        texts.append("--- its drawer ---\n");
        collectTexts(menu.findViewById(R.id.menu_layout_7_ListView), texts);
        System.out.println("--- the main menu shows ---\n" + texts);
        assertTrue(texts.toString().endsWith("Home\nCategories\nCart\nProfile\nWishlist\nSearch\nMore\nNotifications\nSettings\n"));
    }

    @Test
    public void drawerTapsOpenEachFeaturesScreen() throws Exception {
        MainMenuTypeSeven menu = (MainMenuTypeSeven) start(Paths.get("stubs/server/seed.json"));
        waitForFragment(menu, "101");
        RecyclerView drawer = menu.findViewById(R.id.menu_layout_7_ListView);
        String[] screens = {"HomeFragment", "CategoryFragment", "CartFragment", "ProfileFragment", "WishListFragment",
                "SearchProductFragment", "MoreFragment2", "PullNotificationsFragment", "SettingsFragment"};
        for (int i = 1; i < screens.length; i++) {
            drawer.scrollToPosition(i);
            idle();
            drawer.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(screens[i], waitForFragment(menu, String.valueOf(101 + i)).getClass().getSimpleName());
        }
    }

    @Test
    public void containerOpensItsFragmentByContainerId() throws Exception {
        start(Paths.get("stubs/server/seed.json"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityContainer.class);
        intent.putExtra("feature_details", new JSONObject().put("container_id", "7").put("feature_name", "More").toString());
        MainActivityContainer container = Robolectric.buildActivity(MainActivityContainer.class, intent).setup().get();
        idle();
        assertTrue(container.getSupportFragmentManager().findFragmentByTag("7") instanceof MoreFragment2);
    }

    @Test
    public void maintenanceShowsTheConfigsMessage() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"));
        seed.getJSONObject("app_config").getJSONObject("maintenance").put("enabled", true).put("message", "Back at noon");
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes("UTF-8"));
        Activity shown = start(file);
        assertTrue(shown instanceof ForceMaintenanceActivity);
        assertEquals("Back at noon", ((TextView) shown.findViewById(R.id.ui_expire_textView)).getText().toString());
    }
}
