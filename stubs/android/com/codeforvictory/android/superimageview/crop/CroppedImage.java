// Stand-in for SuperImageView's image-crop feature (com.codeforvictory.android:superimageview-imagecrop),
// which is not served: scales the image to fill the view and keeps the side named by the crop type.
package com.codeforvictory.android.superimageview.crop;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CroppedImage {
    public static final int NONE = -1;
    public static final int LEFT_TOP = 0;
    public static final int LEFT_CENTER = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_TOP = 3;
    public static final int RIGHT_CENTER = 4;
    public static final int RIGHT_BOTTOM = 5;
    public static final int CENTER_TOP = 6;
    public static final int CENTER_BOTTOM = 7;

    private final ImageView view;
    private final ImageView.ScaleType originalScaleType;
    private int cropType = NONE;

    public CroppedImage(ImageView view) {
        this.view = view;
        this.originalScaleType = view.getScaleType();
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
        if (cropType == NONE) {
            view.setScaleType(originalScaleType);
        } else {
            view.setScaleType(ImageView.ScaleType.MATRIX);
            apply();
        }
    }

    /** Recomputes the image matrix; the view calls it when its size or drawable changes. */
    public void apply() {
        Drawable drawable = view.getDrawable();
        if (cropType == NONE || drawable == null) {
            return;
        }
        float viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        float scale = Math.max(viewWidth / imageWidth, viewHeight / imageHeight);
        float extraX = viewWidth - imageWidth * scale;
        float extraY = viewHeight - imageHeight * scale;
        float dx;
        switch (cropType) {
            case LEFT_TOP:
            case LEFT_CENTER:
            case LEFT_BOTTOM:
                dx = 0;
                break;
            case RIGHT_TOP:
            case RIGHT_CENTER:
            case RIGHT_BOTTOM:
                dx = extraX;
                break;
            default:
                dx = extraX / 2;
        }
        float dy;
        switch (cropType) {
            case LEFT_TOP:
            case RIGHT_TOP:
            case CENTER_TOP:
                dy = 0;
                break;
            case LEFT_BOTTOM:
            case RIGHT_BOTTOM:
            case CENTER_BOTTOM:
                dy = extraY;
                break;
            default:
                dy = extraY / 2;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        view.setImageMatrix(matrix);
    }
}
