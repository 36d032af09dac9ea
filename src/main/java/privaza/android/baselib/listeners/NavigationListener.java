package privaza.android.baselib.listeners;

/**
 * Drawer navigation of the main menu: open or close the drawer, and open a feature of the menu.
 */
public interface NavigationListener {
    void setDrawerOpen(boolean isOpen);

    void closeDrawers();

    void onFeatureSelected(String featureId, String type);
}
