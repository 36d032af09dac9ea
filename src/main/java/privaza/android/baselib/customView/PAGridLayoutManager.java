package privaza.android.baselib.customView;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout (spanCount columns) for lists whose data is replaced while they scroll: without predictive
 * animations, so a list that changed under a pending layout does not fail on stale positions.
 */
public class PAGridLayoutManager extends GridLayoutManager {

    public PAGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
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
            privaza.android.baselib.utils.DebugLogger.log("PAGridLayoutManager", String.valueOf(e.getMessage()));
        }
    }
}
