package privaza.android.baselib.customView;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list layout for lists whose data is replaced while they scroll: without predictive
 * animations, so a list that changed under a pending layout does not fail on stale positions.
 */
public class PALinearLayoutManager extends LinearLayoutManager {

    public PALinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The adapter changed between notify and layout; the next layout pass shows the new data.
            privaza.android.baselib.utils.DebugLogger.log("PALinearLayoutManager", String.valueOf(e.getMessage()));
        }
    }
}
