/*
 * Runs under Robolectric with a local backend that the ShopRule class rule starts once for the
 * whole class. The test shows the settings fragment, clicks its notification switch, and shows a
 * fresh fragment to read the stored state back. It then polls the backend's event log until the
 * report appears.
 */
package quadetra.android.app.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quadetra.android.app.R;
import quadetra.android.app.activities.ForceMaintenanceActivity;
import stubs.server.ShopRule;

/** The notification switch of the settings screen: kept on the device and reported to the backend. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @ClassRule
    public static final ShopRule shop = new ShopRule();

    /**
     * Uses commitNow so the fragment's view exists when this returns. Calling it again replaces
     * the old fragment, so the switch it returns is built afresh from stored state, not the one
     * that was clicked.
     */
    private static SwitchCompat showSettings(FragmentActivity host) {
        SettingsFragment fragment = new SettingsFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment.requireView().findViewById(R.id.notification_switch);
    }

    @Test
    public void notificationSwitchIsKeptAndReported() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(ForceMaintenanceActivity.class);
        SwitchCompat notifications = showSettings(host);
        assertTrue(notifications.isChecked());

        notifications.performClick();
        assertFalse(showSettings(host).isChecked());

        String events = "";
        // Polls up to 50 times, 100 ms apart (about five seconds in all), and stops early once the
        // event name appears in the body.
        for (int i = 0; i < 50 && !events.contains("notifications_setting"); i++) {
            Thread.sleep(100);
            try (InputStream in = new URL(shop.baseUrl() + "app/events").openStream()) {
                events = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        assertTrue(events, events.contains("notifications_setting"));
    }
}
