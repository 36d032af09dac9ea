package privaza.android.baselib.listeners;

import android.os.Bundle;

import privaza.android.baselib.model.ConfigModel;

/**
 * What a fragment asks of the container activity that hosts it: its title, going back, passing data on,
 * and the config, refresh and payment events.
 */
public interface FragmentCallbacks {
    void setHeaderTitle(String tag, String title);

    void onBackRequested();

    void passBundleToFragment(Bundle bundle);

    void onConfigLoaded(String tag, String type, ConfigModel configModel);

    void onRefresh();

    void onPaymentDone();

    void onBundleResult(String tag, Bundle bundle);
}
