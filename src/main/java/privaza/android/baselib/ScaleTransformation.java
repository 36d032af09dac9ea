package privaza.android.baselib;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a bitmap up or down, keeping its aspect ratio, to the largest size that fits in width x
 * height (a side of 0 or less does not limit).
 */
public class ScaleTransformation implements Transformation {

    private final int width;
    private final int height;

    public ScaleTransformation(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        float scale = Float.MAX_VALUE;
        if (width > 0) {
            scale = (float) width / source.getWidth();
        }
        if (height > 0) {
            scale = Math.min(scale, (float) height / source.getHeight());
        }
        if (scale == Float.MAX_VALUE || scale == 1f) {
            return source;
        }
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap result = Bitmap.createScaledBitmap(source, w, h, true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "scale(" + width + "," + height + ")";
    }
}
