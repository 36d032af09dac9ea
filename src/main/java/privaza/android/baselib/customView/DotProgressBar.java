/*
 * Drives its own animation. Each onDraw paints the dots, moves the highlight to the next dot and
 * posts another redraw after STEP_MILLIS. This happens only while the view is shown, so a hidden
 * bar stops requesting redraws.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A busy indicator: a row of three dots, one of them highlighted in turn while the view is shown.
 */
public class DotProgressBar extends View {
    private static final int DOT_COUNT = 3;
    private static final long STEP_MILLIS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int activeDot;

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dot = Math.round(8 * getResources().getDisplayMetrics().density);
        // The wanted size is three dots with a dot-wide gap between each, five dot widths in all:
        // 40dp by 8dp. resolveSize fits this to the parent's constraints.
        setMeasuredDimension(resolveSize(dot * (2 * DOT_COUNT - 1), widthMeasureSpec), resolveSize(dot, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot gets a third of the width. The radius is half the height, but at most a quarter
        // of a third, so dots keep a gap. At 40dp by 8dp, width/12 ≈ 3.3dp beats 4dp.
        float radius = Math.min(getHeight() / 2f, getWidth() / (4f * DOT_COUNT));
        float step = getWidth() / (float) DOT_COUNT;
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setColor(i == activeDot ? 0xFF555555 : 0xFFBBBBBB);
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, radius, paint);
        }
        if (isShown()) {
            // The highlight wraps: 0, 1, 2, 0…
            activeDot = (activeDot + 1) % DOT_COUNT;
            postInvalidateDelayed(STEP_MILLIS);
        }
    }
}
