package ecommerce.plobalapps.shopify.common

import android.content.Context

/**
 * Shop image URLs at a given width: the shop's CDN serves "name_<width>x.ext" for "name.ext".
 */
object ImageQueryGenerator {

    fun getCustomImageURL(context: Context, url: String?, width: Int): String? {
        if (url.isNullOrEmpty() || width <= 0) {
            return url
        }
        val query = url.indexOf('?').let { if (it < 0) url.length else it }
        val dot = url.lastIndexOf('.', query)
        val slash = url.lastIndexOf('/', query)
        if (dot <= slash) {
            return url
        }
        return url.substring(0, dot) + "_" + width + "x" + url.substring(dot)
    }
}
