package privaza.android.baselib.utils;

import java.text.NumberFormat;

/**
 * Numbers as the shopper reads them.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /** A whole number in the shopper's locale (its digits and grouping); other text as it is. */
    public static String formatNumber(String number) {
        try {
            return NumberFormat.getIntegerInstance().format(Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
