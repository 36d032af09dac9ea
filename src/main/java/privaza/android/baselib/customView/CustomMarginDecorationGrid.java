/*
 * Splits one 8dp margin between neighbouring columns, so gaps between cells equal the outer edges.
 * Each cell's column comes from its adapter position, which assumes every item spans one column.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a grid: the same gap between cells as at the edges, whatever the column count.
 */
public class CustomMarginDecorationGrid extends RecyclerView.ItemDecoration {

    private final int margin;

    public CustomMarginDecorationGrid(Context context) {
        margin = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no offsets set.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // With 3 columns and a 24px margin: column 0 gets 24 left and 8 right, column 1 gets 16
        // and 16, column 2 gets 8 and 24. Each inner gap is 8+16 = 24, the same as the edges.
        outRect.left = margin - column * margin / spanCount;
        outRect.right = (column + 1) * margin / spanCount;
        // Only the first row gets a top margin; every row gets a bottom one, so rows are one
        // margin apart.
        outRect.top = position < spanCount ? margin : 0;
        outRect.bottom = margin;
    }
}
