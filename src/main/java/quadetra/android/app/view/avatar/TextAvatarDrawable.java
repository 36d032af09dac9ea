/*
 * Builds an oval ShapeDrawable in one fill colour with a line of text centred over it. Builder
 * holds the text's colour, typeface, pixel size, fake-bold and upper-case settings. buildRound
 * copies them into this drawable's own text Paint, so later builder calls do not change drawables
 * already built. beginConfig and endConfig only return the same builder. draw() paints the oval
 * first and the text second.
 */
package quadetra.android.app.view.avatar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A round avatar: a filled circle with a short text (usually an initial) drawn in its centre.
 */
public class TextAvatarDrawable extends ShapeDrawable {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    private TextAvatarDrawable(Builder builder, String text, int color) {
        super(new OvalShape());
        getPaint().setColor(color);
        // String.toUpperCase() without an argument uses the default locale; a null text throws
        // NullPointerException here when upper-casing is on.
        this.text = builder.toUpperCase ? text.toUpperCase() : text;
        textPaint.setColor(builder.textColor);
        textPaint.setTypeface(builder.font);
        textPaint.setFakeBoldText(builder.bold);
        // With CENTER alignment the x given to drawText is the middle of the text, so passing the
        // bounds' centre x centres it horizontally.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(builder.fontSize);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        // The oval is painted first with getPaint()'s colour, so the text lands on top of it.
        super.draw(canvas);
        Rect r = getBounds();
        // The ascent is negative and the descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs' vertical middle sits on the centre. With ascent -28,
        // descent 7 and centre 50, y = 50 - (-21 / 2) = 60.5.
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }

    /**
     * Set the look between beginConfig() and endConfig(), then build the shape.
     */
    public static class Builder {
        /**
         * Opaque white.
         */
        private int textColor = 0xFFFFFFFF;
        private Typeface font = Typeface.DEFAULT;
        private int fontSize = 30;
        /**
         * Applied with setFakeBoldText, which thickens the strokes of the chosen typeface rather
         * than switching to a bold one.
         */
        private boolean bold;
        private boolean toUpperCase;

        public Builder beginConfig() {
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        /** Text size in pixels. */
        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder toUpperCase() {
            toUpperCase = true;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextAvatarDrawable buildRound(String text, int color) {
            return new TextAvatarDrawable(this, text, color);
        }
    }
}
