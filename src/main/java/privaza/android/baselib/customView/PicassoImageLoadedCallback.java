package privaza.android.baselib.customView;

import android.view.View;

import com.squareup.picasso.Callback;

/**
 * A Picasso callback that carries the busy indicator shown over the image being loaded, so the
 * callback can hide it once the load ends.
 */
public abstract class PicassoImageLoadedCallback implements Callback {
    public View progressBar;

    public PicassoImageLoadedCallback(View progressBar) {
        this.progressBar = progressBar;
    }
}
