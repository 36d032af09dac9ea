package privaza.android.baselib.utils;

import privaza.android.baselib.model.ClientBasicInfo;

/**
 * Holds the app config and the values derived from it for the whole process, set when the config
 * loads and read by every screen.
 */
public final class AppConfigHolder {

    /** The shop owner's details; null until the config has loaded. */
    public static ClientBasicInfo clientBasicInfo;

    /** Preference key under which the lastModified of the opened live stream is kept. */
    public static final String livestreaming_last_modified = "livestreaming_last_modified";

    private AppConfigHolder() {
    }
}
