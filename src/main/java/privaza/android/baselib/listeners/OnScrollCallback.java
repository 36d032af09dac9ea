package privaza.android.baselib.listeners;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells a screen that its list scrolled, e.g. to load the next page.
 */
public interface OnScrollCallback {
    void onScrolled(RecyclerView view, int dx, int dy);
}
