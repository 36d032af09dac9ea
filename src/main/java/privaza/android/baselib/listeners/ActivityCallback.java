package privaza.android.baselib.listeners;

/**
 * What a hosted screen asks of its activity: show a title in the toolbar, or update itself.
 */
public interface ActivityCallback {
    void setToolbarTitle(String title);

    void onUpdate();
}
