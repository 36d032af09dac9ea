package privaza.android.baselib;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The app's one image loader: Picasso's shared instance, bound to the application context. The
 * screens reach it under the names getInstance, getPicasso, get and with.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static Picasso getInstance(Context context) {
        return Picasso.with(context.getApplicationContext());
    }

    public static Picasso getPicasso(Context context) {
        return getInstance(context);
    }

    public static Picasso get(Context context) {
        return getInstance(context);
    }

    public static Picasso with(Context context) {
        return getInstance(context);
    }
}
