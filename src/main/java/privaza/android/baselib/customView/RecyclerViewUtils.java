package privaza.android.baselib.customView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.listeners.OnScrollCallback;

/**
 * Scroll behaviours shared by the product lists.
 */
public final class RecyclerViewUtils {

    private RecyclerViewUtils() {
    }

    /**
     * Slides a bar (search bar, category strip) out of sight while the list scrolls down and back
     * while it scrolls up; every scroll is also passed on to the callback, when there is one.
     */
    public static class ShowHideToolbarOnScrollingListener extends RecyclerView.OnScrollListener {

        private final View bar;
        private final OnScrollCallback callback;
        private boolean hidden;

        public ShowHideToolbarOnScrollingListener(View bar, OnScrollCallback callback) {
            this.bar = bar;
            this.callback = callback;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (bar != null) {
                if (dy > 0 && !hidden) {
                    hidden = true;
                    bar.animate().translationY(-bar.getHeight()).setDuration(200).start();
                } else if (dy < 0 && hidden) {
                    hidden = false;
                    bar.animate().translationY(0).setDuration(200).start();
                }
            }
            if (callback != null) {
                callback.onScrolled(recyclerView, dx, dy);
            }
        }

        /** Brings the bar back into sight, as at the start of a new list. */
        public void reset() {
            hidden = false;
            if (bar != null) {
                bar.animate().translationY(0).setDuration(200).start();
            }
        }
    }
}
