package privaza.android.baselib.listeners;

/**
 * Tells the host that the cart, profile or checkout changed: the tag of what changed and its data.
 */
public interface OnCartUpdateListener {
    void onProfileUpdated(String tag, Object data);
}
