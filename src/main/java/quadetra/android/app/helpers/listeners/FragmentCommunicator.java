package quadetra.android.app.helpers.listeners;

import android.os.Bundle;

/**
 * What a screen's fragment hears from the app: the app config (re)loaded, a named event with its
 * data, and that its host is closing.
 */
public interface FragmentCommunicator {

    void onConfigUpdated(boolean loaded);

    void onEvent(String name, Bundle bundle);

    void onClose();
}
