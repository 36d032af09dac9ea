package quadetra.android.app.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A transparent view drawn over the camera preview of the barcode screen.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
