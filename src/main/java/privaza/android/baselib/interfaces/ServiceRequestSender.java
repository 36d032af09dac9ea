package privaza.android.baselib.interfaces;

import android.os.Bundle;

/**
 * Sends a request to the background data service: the request code and its data.
 */
public interface ServiceRequestSender {
    void sendMessage(int what, Bundle data);
}
