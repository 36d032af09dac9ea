// Stand-in for chahinem's PageIndicator (com.github.chahine:pageindicator), which is not served:
// a row of dots, one per page of the attached ViewPager, the current page's dot in the selected colour.
package com.chahinem.pageindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PageIndicator extends View {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float dotSpacing;
    private final int dotColor = Color.LTGRAY;
    private int selectedColor = Color.DKGRAY;
    private int count;
    private int selected;
    private ViewPager pager;
    private PagerAdapter adapter;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            update();
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selected = position;
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            watch(newAdapter);
            update();
        }
    };

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = 6 * density;
        dotSpacing = 4 * density;
    }

    public void attachTo(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
            pager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        pager.addOnAdapterChangeListener(adapterChangeListener);
        watch(pager.getAdapter());
        update();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    private void watch(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
        }
    }

    private void update() {
        count = adapter == null ? 0 : adapter.getCount();
        selected = pager == null ? 0 : pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(count * dotSize + Math.max(0, count - 1) * dotSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }
        float total = count * dotSize + (count - 1) * dotSpacing;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + (contentWidth - total) / 2 + dotSize / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == selected ? selectedColor : dotColor);
            canvas.drawCircle(x, y, dotSize / 2, dotPaint);
            x += dotSize + dotSpacing;
        }
    }
}
