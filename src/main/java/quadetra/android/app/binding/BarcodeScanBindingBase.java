/*
 * Declares the views of the barcode scan screen as public final fields and leaves finding them to
 * a subclass, which passes each view into the protected constructor. The constructor hands the
 * binding component, root and local field count to ViewDataBinding and only stores the views; it
 * does no lookup, casting or tagging of its own.
 */
package quadetra.android.app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import quadetra.android.app.view.camera.CameraSourcePreview;
import quadetra.android.app.view.camera.GraphicOverlay;

/**
 * Holds one final field per view of the barcode scan layout, in the order of its ids.
 */
public abstract class BarcodeScanBindingBase extends ViewDataBinding {
    @NonNull
    public final ImageView barcodeBackarrowImageview;
    @NonNull
    public final GraphicOverlay barcodeGraphicOverlay;
    @NonNull
    public final TextView barcodeOrTextView;
    @NonNull
    public final ImageView barcodeOverlayImageView;
    @NonNull
    public final CameraSourcePreview barcodePreview;
    @NonNull
    public final TextView barcodeScanTextView;
    /**
     * Typed TextView despite its name, so callers use it through TextView methods without a cast.
     */
    @NonNull
    public final TextView barcodeSearchEditText;
    @NonNull
    public final ImageView barcodeSearchImageView;
    @NonNull
    public final TextView barcodeSearchTextView;
    @NonNull
    public final RelativeLayout barcodeSearchboxRelativeLayout;
    @NonNull
    public final RelativeLayout barcodeTextsearchRelativeLayout;
    @NonNull
    public final RelativeLayout rootLayout;

    /**
     * Views arrive by position and most share a type with another parameter, so a subclass passing
     * two ImageViews or TextViews swapped still compiles but wires the wrong fields.
     */
    protected BarcodeScanBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView barcodeBackarrowImageview
        , GraphicOverlay barcodeGraphicOverlay
        , TextView barcodeOrTextView
        , ImageView barcodeOverlayImageView
        , CameraSourcePreview barcodePreview
        , TextView barcodeScanTextView
        , TextView barcodeSearchEditText
        , ImageView barcodeSearchImageView
        , TextView barcodeSearchTextView
        , RelativeLayout barcodeSearchboxRelativeLayout
        , RelativeLayout barcodeTextsearchRelativeLayout
        , RelativeLayout rootLayout
    ) {
        // ViewDataBinding keeps the binding component, the root and the count of observed local
        // fields; this class adds only the stored views.
        super(_bindingComponent, _root, _localFieldCount);
        this.barcodeBackarrowImageview = barcodeBackarrowImageview;
        this.barcodeGraphicOverlay = barcodeGraphicOverlay;
        this.barcodeOrTextView = barcodeOrTextView;
        this.barcodeOverlayImageView = barcodeOverlayImageView;
        this.barcodePreview = barcodePreview;
        this.barcodeScanTextView = barcodeScanTextView;
        this.barcodeSearchEditText = barcodeSearchEditText;
        this.barcodeSearchImageView = barcodeSearchImageView;
        this.barcodeSearchTextView = barcodeSearchTextView;
        this.barcodeSearchboxRelativeLayout = barcodeSearchboxRelativeLayout;
        this.barcodeTextsearchRelativeLayout = barcodeTextsearchRelativeLayout;
        this.rootLayout = rootLayout;
    }
}
