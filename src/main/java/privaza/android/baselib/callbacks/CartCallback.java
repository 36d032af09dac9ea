package privaza.android.baselib.callbacks;

import android.os.Bundle;

/**
 * Asks the host to add an item to the cart; the bundle holds the cart item and its request data.
 */
public interface CartCallback {
    void onAddToCart(Bundle cartBundle);
}
