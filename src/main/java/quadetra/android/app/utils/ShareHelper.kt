package quadetra.android.app.utils

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.shopify.buy3.Storefront
import org.json.JSONObject
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.utils.AppConfigHolder

/**
 * Image and sharing helpers used by many screens.
 */
object ShareHelper {

    /** Loads the image at url into imageView. */
    @JvmStatic
    fun loadImage(context: Context, imageView: ImageView, url: String?) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Readies an image cell before its image loads: the old image is cleared and the progress
     * bar shows until the loader hides it.
     */
    @JvmStatic
    fun prepare(context: Context, imageView: ImageView, progressBar: DotProgressBar?) {
        Glide.with(context).clear(imageView)
        imageView.setImageDrawable(null)
        progressBar?.visibility = View.VISIBLE
    }

    /**
     * Places a sticker over its product image (or, without an image, a view in its parent) at
     * position: "top", "bottom", "top_left", "top_right", "bottom_left", "bottom_right" or
     * "center".
     */
    @JvmStatic
    fun setStickerPosition(sticker: View, position: String, image: ImageView?) {
        val top = position.startsWith("top")
        val bottom = position.startsWith("bottom")
        val left = position.endsWith("left")
        val right = position.endsWith("right")
        val center = position == "center"
        when (val params = sticker.layoutParams) {
            is RelativeLayout.LayoutParams -> {
                if (image != null && image.id != View.NO_ID) {
                    if (top) params.addRule(RelativeLayout.ALIGN_TOP, image.id)
                    if (bottom) params.addRule(RelativeLayout.ALIGN_BOTTOM, image.id)
                    if (left) params.addRule(RelativeLayout.ALIGN_LEFT, image.id)
                    if (right) params.addRule(RelativeLayout.ALIGN_RIGHT, image.id)
                } else {
                    if (top) params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    if (bottom) params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    if (left) params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    if (right) params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
                if (center) params.addRule(RelativeLayout.CENTER_IN_PARENT)
                sticker.layoutParams = params
            }
            is FrameLayout.LayoutParams -> {
                params.gravity = when {
                    center -> Gravity.CENTER
                    else -> (if (bottom) Gravity.BOTTOM else Gravity.TOP) or (if (right) Gravity.END else Gravity.START)
                }
                sticker.layoutParams = params
            }
        }
    }

    /**
     * Opens the share sheet with the product's title and its page on the shop
     * (https://<myshopify domain>/products/<handle>); source names the screen it was shared from.
     */
    @JvmStatic
    fun shareProduct(context: Context, product: ProductModel, source: String) {
        val domain = AppConfigHolder.appConfig?.myshopify_domain ?: ""
        val url = "https://$domain/products/${product.productHandle}"
        AnalyticsLogger.log("share product ${product.product_id} from $source")
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, product.title)
            .putExtra(Intent.EXTRA_TEXT, "${product.title}\n$url")
        val chooser = Intent.createChooser(send, product.title)
        if (context !is android.app.Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }

    /** Sets up the image loader for the screen about to show images (the login screen's logo). */
    @JvmStatic
    fun init(activity: android.app.Activity) {
        Glide.get(activity)
    }

    /**
     * True when the signed-in customer's saved details (preferences "user_new_basic_details",
     * key "CUSTOMERNEWOBJECT") hold a first name, a last name and a phone number.
     */
    @JvmStatic
    fun isProfileComplete(context: Context): Boolean {
        val saved = context.getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE)
            .getString("CUSTOMERNEWOBJECT", "")
        if (saved.isNullOrEmpty()) {
            return false
        }
        return try {
            val customer = org.json.JSONObject(saved)
            listOf("firstName", "lastName", "phone").all { customer.optString(it, "").isNotEmpty() }
        } catch (e: org.json.JSONException) {
            false
        }
    }

    /** The layout to show: layoutId when it is a known one ("1" or "2"), else fallbackLayoutId. */
    @JvmStatic
    fun resolveLayoutId(layoutId: String, fallbackLayoutId: String): String {
        return if (layoutId == "1" || layoutId == "2") layoutId else fallbackLayoutId
    }

    /** Opens the app's notification inbox (container "31") under the title title. */
    @JvmStatic
    fun openAppInbox(activity: android.app.Activity, title: String) {
        val feature = org.json.JSONObject()
        feature.put("feature_name", title)
        feature.put("container_id", "31")
        val intent = Intent(activity, quadetra.android.app.activities.MainActivityContainer::class.java)
        intent.putExtra("feature_details", feature.toString())
        activity.startActivity(intent)
    }

    /**
     * The metafield identifiers named by configs: each entry gives a "namespace" and a "keys"
     * array of {"key": ...} objects (a plain "key" names one).
     */
    @JvmStatic
    fun getMetafieldIdentifiers(configs: ArrayList<org.json.JSONObject>): ArrayList<com.shopify.buy3.Storefront.HasMetafieldsIdentifier> {
        val identifiers = ArrayList<com.shopify.buy3.Storefront.HasMetafieldsIdentifier>()
        for (config in configs) {
            val namespace = config.optString("namespace", "")
            val keys = config.optJSONArray("keys")
            if (keys != null) {
                for (i in 0 until keys.length()) {
                    val key = keys.optJSONObject(i)?.optString("key", "") ?: ""
                    if (key.isNotEmpty()) identifiers.add(com.shopify.buy3.Storefront.HasMetafieldsIdentifier(namespace, key))
                }
            } else if (config.optString("key", "").isNotEmpty()) {
                identifiers.add(com.shopify.buy3.Storefront.HasMetafieldsIdentifier(namespace, config.optString("key")))
            }
        }
        return identifiers
    }

    /** The identifiers ordered by namespace, then key (a merged list keeps each namespace together). */
    @JvmStatic
    fun sortReviews(identifiers: ArrayList<Storefront.HasMetafieldsIdentifier>): ArrayList<Storefront.HasMetafieldsIdentifier> {
        return ArrayList(identifiers.sortedWith(compareBy({ it.namespace }, { it.key })))
    }

    /** Loads the image at url into imageView; progressBar shows until the load ends either way. */
    @JvmStatic
    fun loadImage(context: Context, imageView: ImageView, url: String?, progressBar: DotProgressBar?) {
        progressBar?.visibility = View.VISIBLE
        com.squareup.picasso.Picasso.with(context).load(url).into(imageView, object : com.squareup.picasso.Callback {
            override fun onSuccess() {
                progressBar?.visibility = View.GONE
            }

            override fun onError() {
                progressBar?.visibility = View.GONE
            }
        })
    }

    /** The selected filter values as one filter query: a filter's values ORed, the filters ANDed. */
    @JvmStatic
    fun buildFilterQuery(filters: ArrayList<privaza.android.baselib.model.FilterModel>?): String =
        ecommerce.plobalapps.shopify.search.SearchBackend.filterQuery(filters)
}
