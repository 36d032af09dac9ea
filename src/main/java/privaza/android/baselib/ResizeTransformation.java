/*
 * A Picasso transformation that can only shrink an image. The scale is the smallest ratio among
 * the sides that exceed a positive bound. A bound of 0 or less places no limit on its side.
 */
package privaza.android.baselib;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** Shrinks a bitmap, keeping its aspect ratio, until it fits in width x height; smaller ones pass unchanged. */
public class ResizeTransformation implements Transformation {

    private final int width;
    private final int height;

    public ResizeTransformation(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        float scale = 1f;
        if (width > 0 && source.getWidth() > width) {
            scale = Math.min(scale, (float) width / source.getWidth());
        }
        if (height > 0 && source.getHeight() > height) {
            scale = Math.min(scale, (float) height / source.getHeight());
        }
        if (scale >= 1f) {
            return source;
        }
        // For a 2000x1000 source in 500x500, the width gives 0.25 and the height 0.5, so the
        // smaller, 0.25, gives 500x250. max(1, …) keeps each side at least one pixel.
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap result = Bitmap.createScaledBitmap(source, w, h, true);
        // Picasso expects the source to be recycled only when a different bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "resize(" + width + "," + height + ")";
    }
}
