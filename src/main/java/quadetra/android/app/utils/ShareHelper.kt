package quadetra.android.app.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Image and sharing helpers used by many screens.
 */
object ShareHelper {

    /** Loads the image at url into imageView. */
    fun loadImage(context: Context, imageView: ImageView, url: String?) {
        Glide.with(context).load(url).into(imageView)
    }
}
