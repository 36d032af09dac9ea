package quadetra.android.app.view;

import android.text.style.ForegroundColorSpan;

/**
 * Colours a text as an error (a form field's error, a stock or coupon message).
 */
public class ErrorSpan extends ForegroundColorSpan {

    public ErrorSpan(int color) {
        super(color);
    }
}
