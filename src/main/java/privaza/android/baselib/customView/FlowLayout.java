/*
 * Measuring and layout walk the visible children with the same wrapping rule, so the rows placed
 * by onLayout match the size onMeasure reported. Each child's width and height include its
 * margins. A child is wrapped only when its row already holds something, so a child wider than the
 * space sits alone on its row. After placing, alignRows shifts rows for centre or end gravity. The
 * LayoutParams overrides make every child carry margin-aware params.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified width there is no limit, and all children stay on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The parent's padding and the child's margins are taken off the child's available
            // space here.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // For example, with 300px free and children 120px wide, the third child would end at
            // 360 > 300, so it opens a new row.
            if (x > 0 && x + childWidth > maxWidth) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += childWidth;
            // The width is that of the widest row, not the sum of all children.
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // The last row never meets a wrap, so its height is added here.
        height += rowHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit is in this view's own coordinates, because child positions are relative
        // to it.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // Same rule as in onMeasure, with x counted from the left padding instead of 0.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // The child's bounds start inside its left and top margins; the margins are still
            // counted in the row's advance.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += childWidth;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        alignRows(maxRight);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params are converted through generateLayoutParams, so the casts to
        // LayoutParams in measure and layout hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the given params already carry them.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
    private int gravity = Gravity.START;

    /** How each row sits across the width: Gravity.START (the default), CENTER_HORIZONTAL/CENTER or END. */
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            // Alignment is applied only during layout, so a change must request a new one.
            requestLayout();
        }
    }

    /** Moves the laid-out rows right by their free space (END) or half of it (centred). */
    private void alignRows(int maxRight) {
        // Resolves START and END by layout direction. In a right-to-left layout START becomes
        // RIGHT, so rows move to the right edge, while END becomes LEFT and rows stay put. CENTER
        // masks to CENTER_HORIZONTAL.
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal != Gravity.CENTER_HORIZONTAL && horizontal != Gravity.RIGHT) {
            return;
        }
        int rowStart = 0;
        // Rows are found again from the placed children: the children of one row share the same
        // top once their margin is removed.
        while (rowStart < getChildCount()) {
            int rowTop = -1, rowRight = 0, rowEnd = rowStart;
            for (; rowEnd < getChildCount(); rowEnd++) {
                View child = getChildAt(rowEnd);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int top = child.getTop() - lp.topMargin;
                if (rowTop == -1) {
                    rowTop = top;
                } else if (top != rowTop) {
                    // The first visible child with a different top begins the next row. rowEnd
                    // stops on it, so it is not shifted with this row.
                    break;
                }
                rowRight = Math.max(rowRight, child.getRight() + lp.rightMargin);
            }
            // With maxRight 300 and a row ending at 240, END shifts the row by 60 and centre by
            // 30.
            int free = maxRight - rowRight;
            int shift = horizontal == Gravity.RIGHT ? free : free / 2;
            // A row that fills or overflows the width is not moved left.
            if (shift > 0) {
                for (int i = rowStart; i < rowEnd; i++) {
                    getChildAt(i).offsetLeftAndRight(shift);
                }
            }
            // Each pass passes over at least one child, so the loop always ends, even when every
            // remaining child is GONE.
            rowStart = rowEnd;
        }
    }
}
