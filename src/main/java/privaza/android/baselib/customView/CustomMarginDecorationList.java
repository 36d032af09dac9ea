package privaza.android.baselib.customView;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a one-column list: a margin on both sides of each row and between rows.
 */
public class CustomMarginDecorationList extends RecyclerView.ItemDecoration {

    private final int margin;

    public CustomMarginDecorationList(Context context) {
        margin = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(margin, position == 0 ? margin : 0, margin, margin);
    }
}
