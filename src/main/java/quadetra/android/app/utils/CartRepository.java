package quadetra.android.app.utils;

import privaza.android.baselib.model.ConfigModel;

/**
 * What a screen hosting the shop's fragments does for them: open another feature, switch the
 * visible tab, redraw after a change and tell others that the cart changed.
 */
public interface CartRepository {

    /** Opens the feature appFeatureId, asked from the screen named by source. */
    void openFeature(String appFeatureId, String source, ConfigModel configModel);

    /** Shows the tab of featureId; action tells what the tab should do once shown. */
    void switchTab(String featureId, String action);

    /** Reloads what the host shows after the shopper's state changed (login, logout, cart). */
    void onRefresh();

    /** The cart changed: badges and cart screens redraw. */
    void notifyCartChanged();
}
