package privaza.android.baselib.listeners;

import android.os.Bundle;

/**
 * Receives data passed on by the host, such as a service reply.
 */
public interface BundleListener {
    void onBundleReceived(Bundle bundle);
}
