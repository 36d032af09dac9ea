package privaza.android.baselib.listeners;

/**
 * Called when the shopper confirms the session-expired alert.
 */
public interface OnSessionExpiredListener {
    void onSessionExpired();
}
