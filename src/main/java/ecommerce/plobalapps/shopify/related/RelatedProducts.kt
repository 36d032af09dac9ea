/*
 * Asks a GraphQL recommendations endpoint for products, either a toplist or random list or the
 * products viewed together with one product, and turns the reply into ProductModel objects sent
 * through an RxJava Observable. fetchRelatedProducts builds the query and the OkHttp request, but
 * nothing is sent until the Observable is subscribed. On subscription, executeRequest makes a
 * blocking call on the subscribing thread and passes the body to parseProducts. The related_type
 * field links the two halves: it names the query field and is also the key that parsing reads the
 * reply under.
 */
package ecommerce.plobalapps.shopify.related

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import ecommerce.plobalapps.shopify.AppConstants
import ecommerce.plobalapps.shopify.helpers.ImageUrlResolver
import ecommerce.plobalapps.shopify.common.GraphClient
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.utils.AppConfigHolder
import privaza.android.baselib.utils.ErrorReportTask
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.Variant

/**
 * mContext must be non-null when the object is built, because init dereferences it with !!; an
 * empty limit falls back to "10" later in fetchRelatedProducts.
 */
class RelatedProducts (private var mContext: Context?,
                       private val bundle: Bundle,
                       private val endpoint: String,
                       private val product_id: String,
                       related_type: String,
                       private val limit: String) {
    // An empty type asks for the random list, so the query names a field and the reply is read under it.
    private val related_type = if (TextUtils.isEmpty(related_type)) "random" else related_type
    private var sourceId: String?
    private val utility: Utility
    /**
     * Used only in parseProducts, to turn each stripped image URL into the src stored on the
     * product's ImageInfo.
     */
    private val imageUrlResolver: ImageUrlResolver

    companion object {

        private val TAG = RelatedProducts::class.java.simpleName

        /**
         * Emits either one list followed by onComplete, or a single onError. A non-2xx status, a
         * null parse result and any thrown exception all end in onError.
         */
        private fun executeRequest(client: OkHttpClient,
                                   request: Request.Builder,
                                   relatedProducts: RelatedProducts,
                                   subscriber: ObservableEmitter<ArrayList<ProductModel>>) {
            try {
                val response = client.newCall(request.build()).execute()
                var successful = response.isSuccessful
                if (successful) {
                    var productModels: ArrayList<ProductModel>? = null
                    val body = response.body
                    // parseProducts returns null for an empty body or for any parsing exception,
                    // so both of these cases take the error branch below.
                    productModels = relatedProducts.parseProducts(body!!.string())
                    if (null != productModels) {
                        subscriber.onNext(productModels);
                        subscriber.onComplete()
                    } else {
                        successful = false
                    }
                }
                if (!successful) {
                    response.close()
                    // The failure path closes the response here; on success, reading body.string()
                    // has already consumed and closed the body.
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                // This catches network failures and timeouts from execute(), and also the body!!
                // dereference.
                e.printStackTrace()
                subscriber.onError(e)
            }

        }
    }

    fun fetchRelatedProducts(): Observable<ArrayList<ProductModel>> {

        val JSON = "application/graphql; charset=utf-8".toMediaTypeOrNull()

        // Each timeout is two minutes, so one stalled phase can hold the subscribing thread for
        // that long.
        val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()
        val builder = Request.Builder()

        builder.addHeader("Authorization", AppConfigHolder.ApiKeys.TOKEN_PARAM)
                .addHeader("Content-Type", "application/graphql")

        var quuery: String

        // Example: a limit of "" becomes "10", so the query says maxProducts: 10.
        var limit = if (!TextUtils.isEmpty(this.limit)) this.limit else "10"

        // Because related_type has already been normalized, it is never empty here; "toplist" and
        // "random" pick this template, and any other value, such as "related", picks the
        // viewed-together query.
        val useToplist = TextUtils.isEmpty(related_type) || related_type == "toplist" || related_type == "random"

        if (useToplist) {
            quuery = "{\n" +
                    " recos (preview: false, image: VERSION_7_200_200) {\n" +
                    "  random_toplist_replace(hours: 168, sort: BUYS, params: {\n" +
                    "   minProducts: 1\n" +
                    "   maxProducts: product_limit_replace\n" +
                    "  }) {\n" +
                    "   primary {\n" +
                    "    name \n" +
                    "    productId\n" +
                    "    price\n" +
                    "    listPrice\n" +
                    "     imageUrl\n" +
                    "   }\n" +
                    "  }\n" +
                    " }\n" +
                    "}"
            // anything other than "toplist" asks for a random list in preview mode
            if (related_type != "toplist")
                // For "random", this removes the hours and sort arguments and changes preview to
                // true. It relies on "false" appearing only once in the template.
                quuery = quuery.replace("hours: 168, sort: BUYS,", "").replace("false", "true")
        } else
            quuery = "{\n" +
                    "  recos (preview: true, image: VERSION_7_200_200) {\n" +
                    "    related(relationship: VIEWED_TOGETHER, productIds: [\n" +
                    "        \"product_id_replace\"  \n" +
                    "    ],\n" +
                    "    params: {\n" +
                    "      minProducts: 1\n" +
                    "      maxProducts: product_limit_replace\n" +
                    "    }) {\n" +
                    "      primary {\n" +
                    "        name \n" +
                    "        productId\n" +
                    "    price\n" +
                    "    listPrice\n" +
                    "     imageUrl\n" +
                    "      }\n" +
                    "    }\n" +
                    "  }\n" +
                    "}"


        // All replacements are plain text substitution with no escaping. Example: limit "5" and
        // type "toplist" give toplist(hours: 168, sort: BUYS, params: {... maxProducts: 5 }).
        var  query = quuery.replace("product_limit_replace", limit)
        if (useToplist)
            query = query.replace("random_toplist_replace", related_type)
        else
            query = query.replace("product_id_replace", product_id)
        val body = RequestBody.create(JSON, query)
        // The URL is GraphClient's base URL followed by "v1/graphql", and the raw query text is
        // the POST body.
        builder.url(GraphClient.baseUrl(mContext) + "v1/graphql").method("POST", body)

        // The request is deferred. Each subscription runs executeRequest again, building a new
        // call from the same builder.
        return Observable.create(ObservableOnSubscribe<ArrayList<ProductModel>> { e -> RelatedProducts.executeRequest(client, builder, this,  e) })

    }

    /**
     * Returns null for empty input or on any exception. Returns an empty list when recos, the type
     * key or primary is missing, or when primary is empty.
     */
    fun parseProducts(response: String?): ArrayList<ProductModel>? {

        var products: ArrayList<ProductModel>? = null
        try {
            if (!TextUtils.isEmpty(response)) {
                val jsonObject = JSONObject(response)
                products = ArrayList<ProductModel>()
                // A reply without "data" throws here; the catch then reports it and returns null.
                val dataObject = jsonObject.getJSONObject("data")
                if (dataObject.has("recos")) {
                    val recosObject = dataObject.getJSONObject("recos")

                    // The response object is keyed by the field name used in the query, which is
                    // related_type itself ("related", "toplist" or "random", which an empty
                    // type became above).
                    if (recosObject.has(related_type)) {
                        val relatedTypeObject = recosObject.getJSONObject(related_type)

                        if (relatedTypeObject.has("primary")) {
                            val productsArray = relatedTypeObject.getJSONArray("primary")
                            val total = productsArray.length()

                            if (total > 0) {

                                for (i in 0 until total) {

                                    val productObject = productsArray.getJSONObject(i)
                                    val productModel = ProductModel()


                                    if (productObject.has("name")) {
                                        // Entries whose name contains "Mock Product" are dropped
                                        // entirely, so the list can hold fewer items than primary.
                                        if(productObject.getString("name").contains("Mock Product")) {
                                            continue
                                        }
                                    }

                                    if (productObject.has("productId")) {
                                        productModel.setProduct_id(productObject.getString("productId"))
                                    }

                                    if (productObject.has("name")) {
                                        productModel.setTitle(productObject.getString("name"))
                                    }


                                    if (productObject.has("imageUrl")) {
                                        var imageInfo = ImageInfo()
                                        // Removing this size suffix asks for the full image.
                                        // Example: ".../shirt_200x200_crop_center.jpg" becomes
                                        // ".../shirt.jpg" before it is resolved.
                                        var imageUrl = productObject.getString("imageUrl").replace("_200x200_crop_center", "")

                                        imageInfo.setSrc(imageUrlResolver.resolveImageUrl(mContext, imageUrl))
                                        productModel.setImageInfo(imageInfo)
                                    }

                                    // A single variant is created only when both prices exist;
                                    // otherwise the product has no variant list.
                                    if (productObject.has("price") && productObject.has("listPrice")) {
                                        var variant = Variant()
                                        var variantList = ArrayList<Variant>()
                                        var orginalPrice = productObject.getDouble("listPrice").toFloat()
                                        var SP = productObject.getDouble("price").toFloat()
                                        variant.setPrice(SP)
                                        variant.setOriginal_price(orginalPrice)
                                        variantList.add(variant)

                                        if(orginalPrice != 0f) {
                                            // Discount percent is (list - price) * 100 / list.
                                            // Example: list 50 and price 40 give 20. A zero list
                                            // price skips this line to avoid dividing by zero.
                                            variant.setTotal_discount(((orginalPrice - SP) * 100) / orginalPrice)
                                        }
                                        productModel.setVariantList(variantList)
                                    }


                                    // products was set to a new list before the loop, so the !!
                                    // cannot fail at this point.
                                    products!!.add(productModel)
                                }
                            }
                        }
                    }

                }

            }
        } catch (e: Exception) {
            e.printStackTrace()

            // The exception is reported with the app id before null is returned, and
            // executeRequest then turns that null into onError.
            ErrorReportTask(mContext, e, AppConfigHolder.appConfig.getApp_id(), "", javaClass.simpleName)
                    .execute()

            return null
        }

        return products

    }

    init {
        // The bundle key is the string resource named by sourceIdKey. If the bundle lacks that
        // key, sourceId is "". A null context throws here.
        sourceId = if (bundle.containsKey(mContext!!.getString(AppConstants.Keys.sourceIdKey))) bundle.getString(mContext!!.getString(AppConstants.Keys.sourceIdKey)) else ""
        utility = Utility.getInstance(mContext)
        imageUrlResolver = ImageUrlResolver(mContext)
    }
}
