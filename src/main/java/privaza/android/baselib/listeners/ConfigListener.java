package privaza.android.baselib.listeners;

import android.os.Bundle;

import privaza.android.baselib.model.ConfigModel;

/**
 * Config and data events that the main menu's screens send to it: a config chosen, a refresh, data for
 * the current fragment, and whether the data loaded.
 */
public interface ConfigListener {
    void onConfigSelected(String config, String type, ConfigModel configModel);

    void onRefresh();

    void passBundleToFragment(Bundle bundle);

    void onEvent(String eventName, Bundle data);

    void onDataLoaded();

    void onDataError();
}
