package privaza.android.baselib.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * App-wide helper functions, one instance per process.
 */
public class PlobalFunctions {
    private static PlobalFunctions instance;

    private final Context context;

    private PlobalFunctions(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PlobalFunctions getInstance(Context context) {
        if (instance == null) {
            instance = new PlobalFunctions(context);
        }
        return instance;
    }

    /** The same instance as getInstance. */
    public static PlobalFunctions getInstanceOfPlobalFunctions(Context context) {
        return getInstance(context);
    }

    /** Width of the screen in pixels. */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A price as shown to the shopper: two decimals with digit grouping. Text that is not a
     * number is returned as it is.
     */
    public String formatPrice(String price) {
        try {
            return String.format(Locale.getDefault(), "%,.2f", new BigDecimal(price.trim()));
        } catch (NumberFormatException e) {
            return price;
        }
    }
}
