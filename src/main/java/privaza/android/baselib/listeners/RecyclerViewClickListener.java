package privaza.android.baselib.listeners;

import android.view.View;

/**
 * Tells a screen that a list row was clicked: the clicked view and the row's adapter position.
 */
public interface RecyclerViewClickListener {
    void onClicked(View view, int position);
}
