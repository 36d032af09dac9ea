/*
 * Centre-crop and oval clip happen in one draw. A shader matrix scales the source to cover the
 * target box and centres the overflow. Drawing the oval with that shader leaves the box's corners
 * transparent. A bound of 0 or less falls back to the source's own side.
 */
package privaza.android.baselib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a bitmap to width x height (centred, scaled to fill) and clips it to the oval inscribed in
 * that box: a circle for a square box (the round promo banners).
 */
public class RoundedTransformation implements Transformation {

    private final int width;
    private final int height;

    public RoundedTransformation(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = width > 0 ? width : source.getWidth();
        int h = height > 0 ? height : source.getHeight();
        // The larger ratio makes the source cover the box. For 400x200 into 100x100: max(0.25,
        // 0.5) = 0.5 gives 200x100. The translate below is then (100-200)/2 = -50 on x and 0 on y,
        // so the middle 100px are kept.
        float scale = Math.max((float) w / source.getWidth(), (float) h / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - source.getWidth() * scale) / 2f, (h - source.getHeight() * scale) / 2f);

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawOval(new RectF(0, 0, w, h), paint);
        // The result is always a newly created bitmap, so the source is always recycled.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "rounded(" + width + "," + height + ")";
    }
}
