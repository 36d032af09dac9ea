package quadetra.android.app.home;

import java.util.HashMap;

/**
 * What the shop's screens keep in memory while the app runs, by key: whole pages, product lists
 * and product details. Emptied when the caches are cleared (reply 24).
 */
public final class ScreenCache {

    public static final HashMap<String, Object> pageCache = new HashMap<>();
    public static final HashMap<String, Object> listCache = new HashMap<>();
    public static final HashMap<String, Object> detailCache = new HashMap<>();

    private ScreenCache() {
    }
}
