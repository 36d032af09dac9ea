/*
 * Starts the app through AppRun from the seed file and checks what its first screens show: the
 * main menu's home page and drawer, the screen each drawer row opens, a container activity chosen
 * by container id, and the maintenance screen. Each test stores its run in one field so that the
 * @After method can close it. Menu fragments are looked up by tag. The home feature is "101", and
 * drawer row i opens tag 101 + i. The maintenance test starts from an edited copy of the seed
 * rather than the seed itself.
 */
package quadetra.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;


import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import quadetra.android.app.activities.ForceMaintenanceActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.home.HomeFragment;
import quadetra.android.app.home.MoreFragment2;

/**
 * The app from its launcher, with the stand-in shop backend on localhost. The first test, run alone
 * (README), prints what the main menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Assigned by each test's AppRun.start call. stop() reads it after every test.
     */
    private AppRun run;

    @After
    public void stop() {
        // Closes the run after every test, so each test starts from its own AppRun.start.
        run.close();
    }

    @Test
    public void startReachesTheMainMenuWithTheConfigsFeatures() throws Exception {
        run = AppRun.start(AppRun.SEED);
        MainMenuTypeSeven menu = (MainMenuTypeSeven) run.first;
        // The first activity is the main menu, and its home feature sits under tag "101".
        assertTrue(AppRun.fragment(menu, "101") instanceof HomeFragment);
        // the home page's rows, once its delayed config fetch has run and their products came
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The supplier answers null until the screen text contains a seeded product name. waitFor
        // hands back that text once it does.
        String screen = AppRun.waitFor(() -> {
            String shown = AppRun.texts(menu.getWindow().getDecorView());
            return shown.contains("Denim Jacket") ? shown : null;
        });
        AppRun.drawerRow(menu, 8);
        String drawer = AppRun.texts(menu.findViewById(R.id.menu_layout_7_ListView));
        System.out.println("--- the main menu shows ---\n" + screen + "--- its drawer ---\n" + drawer);
        // There are nine rows, at indices 0 to 8. Their order is the order the test expects the
        // config's features to appear in.
        assertEquals("Home\nCategories\nCart\nProfile\nWishlist\nSearch\nMore\nNotifications\nSettings\n", drawer);
    }

    @Test
    public void configSettingsReachTheScreensPreferences() throws Exception {
        run = AppRun.start(AppRun.SEED);
        HomeFragment home = (HomeFragment) AppRun.fragment((MainMenuTypeSeven) run.first, "101");
        ImageView searchIcon = home.getView().findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);
        assertEquals(R.drawable.barcode_search, Shadows.shadowOf(searchIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drawerTapsOpenEachFeaturesScreen() throws Exception {
        run = AppRun.start(AppRun.SEED);
        MainMenuTypeSeven menu = (MainMenuTypeSeven) run.first;
        AppRun.fragment(menu, "101");
        String[] screens = {"HomeFragment", "CategoryFragment", "CartFragment", "ProfileFragment", "WishListFragment",
                "SearchProductFragment", "MoreFragment2", "PullNotificationsFragment", "SettingsFragment"};
        // The loop starts at 1 because Home, at index 0, is already open as "101". For example, i
        // = 2 taps Cart and expects tag "103" to hold CartFragment.
        for (int i = 1; i < screens.length; i++) {
            AppRun.drawerRow(menu, i).performClick();
            assertEquals(screens[i], AppRun.fragment(menu, String.valueOf(101 + i)).getClass().getSimpleName());
        }
    }

    @Test
    public void containerOpensItsFragmentByContainerId() throws Exception {
        run = AppRun.start(AppRun.SEED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityContainer.class);
        // The extra is a JSON string, and its container_id "7" becomes the tag of the fragment the
        // container opens.
        intent.putExtra("feature_details", new JSONObject().put("container_id", "7").put("feature_name", "More").toString());
        MainActivityContainer container = Robolectric.buildActivity(MainActivityContainer.class, intent).setup().get();
        assertTrue(AppRun.fragment(container, "7") instanceof MoreFragment2);
    }

    @Test
    public void maintenanceShowsTheConfigsMessage() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(AppRun.SEED), "UTF-8"));
        // Only the maintenance block changes. It is switched on with a message that the screen
        // must show word for word.
        seed.getJSONObject("app_config").getJSONObject("maintenance").put("enabled", true).put("message", "Back at noon");
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes("UTF-8"));
        run = AppRun.start(file);
        // With maintenance enabled, the first activity is the maintenance screen rather than the
        // main menu.
        assertTrue(run.first instanceof ForceMaintenanceActivity);
        assertEquals("Back at noon", ((TextView) run.first.findViewById(R.id.ui_expire_textView)).getText().toString());
    }
}
