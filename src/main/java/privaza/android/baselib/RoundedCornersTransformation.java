/*
 * Paints the source through a clamped BitmapShader into a new ARGB_8888 bitmap of the same size,
 * filling a rounded rectangle. Pixels outside each corner's arc stay transparent. The radius is
 * worked out once, from the screen density.
 */
package privaza.android.baselib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of an image shown in a width x height slot.
 * The corner radius is a fixed 6dp.
 */
public class RoundedCornersTransformation implements Transformation {
    private final float radius;
    private final int width;
    private final int height;

    public RoundedCornersTransformation(Context context, int width, int height) {
        // 6dp in pixels: on a density-3 screen this is 18px.
        this.radius = 6 * context.getResources().getDisplayMetrics().density;
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // createBitmap returns a new bitmap, so the source is recycled as Picasso requires when a
        // different bitmap is returned.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Radius and slot size are both in the cache key, so a copy made for another density or
        // slot size is not reused.
        return "rounded_corners(" + radius + "," + width + "x" + height + ")";
    }
}
