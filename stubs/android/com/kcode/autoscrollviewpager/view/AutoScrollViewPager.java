// Stand-in for the app's fork of kcode's AutoScrollViewPager (com.kcode.autoscrollviewpager), which is not served:
// a RelativeLayout holding one ViewPager that moves on to the next page on a timer while the view is attached.
package com.kcode.autoscrollviewpager.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class AutoScrollViewPager extends android.widget.RelativeLayout {
    static final long INTERVAL_MS = 3000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean attached;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            showNextPage();
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Shows the adapter's pages from startPage on; the adapter's startAutoScroll() starts the timer afresh. */
    public void setAdapter(BaseViewPagerAdapter adapter, int startPage) {
        adapter.attachTo(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPage, false);
    }

    /** Restarts the countdown to the next page, so the page now shown stays a full interval. */
    void startAutoScroll() {
        handler.removeCallbacks(scrollTask);
        schedule();
    }

    /** Moves to the next page, back to the first after the last one. */
    void showNextPage() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        int next = viewPager.getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            viewPager.setCurrentItem(0, false);
        } else {
            viewPager.setCurrentItem(next, true);
        }
    }

    private void schedule() {
        if (attached) {
            handler.postDelayed(scrollTask, INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
