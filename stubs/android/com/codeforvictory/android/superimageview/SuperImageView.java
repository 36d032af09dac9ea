// Stand-in for SuperImageView (com.codeforvictory.android:superimageview), which is not served:
// an ImageView carrying the CroppedImage feature, which lays its image out per the crop type.
package com.codeforvictory.android.superimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.codeforvictory.android.superimageview.crop.CroppedImage;

public class SuperImageView extends AppCompatImageView {
    private final CroppedImage croppedImage;

    public SuperImageView(Context context) {
        this(context, null);
    }

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        croppedImage = new CroppedImage(this);
    }

    public <T> T getFeature(Class<T> feature) {
        return feature.isInstance(croppedImage) ? feature.cast(croppedImage) : null;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (croppedImage != null) {
            croppedImage.apply();
        }
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (croppedImage != null) {
            croppedImage.apply();
        }
    }
}
