package privaza.android.baselib.utils;

import android.content.Context;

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

    /** Width of the screen in pixels. */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
