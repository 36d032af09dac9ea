package quadetra.android.app.activities

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quadetra.android.app.R
import quadetra.android.app.ResourceIds.ViewIds
import quadetra.android.app.helpers.CartRepository
import quadetra.android.app.helpers.ShareHelper
import quadetra.android.app.binding.SinglePageCheckoutBindingBase
import java.net.URLDecoder
import kotlin.math.roundToInt
import privaza.android.baselib.utils.AppFunctions
import privaza.android.baselib.callbacks.OnCartUpdateListener
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant

class SinglePageCheckoutActivity : BaseActivity(), CartRepository, OnCartUpdateListener {

    // UI references
    private var binding: SinglePageCheckoutBindingBase? = null

    // Data
    private var couponCode: String? = null
    private var lastMessage: String? = null
    private var isCouponApplied2 = false

    companion object

    override fun onBackPressed() {
        // Back is ignored while the loading view is showing
        if (binding!!.loadingView.visibility != View.GONE && binding!!.loadingView.visibility != View.INVISIBLE) {
            return
        }
        super.onBackPressed()
    }

    override fun onAction(id: String, bundle: Bundle) {
    }

    override fun onFeatureMessage(app_feature_id: String, message: String, configModel: ConfigModel) {
    }

    override fun onTaskStarted() {
    }

    override fun onTaskFinished() {
    }

    // Cart adapter
    class CartAdapter(
        private val mContext: Context,
        private val mShoppingCartItems: ArrayList<ShoppingCartItem>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val viewType = 1
        private val appFunctions: AppFunctions
        private var halfScreenWidth: Int

        init {
            // AppFunctions is obtained from the application context, not from mContext.
            val actualContext = mContext.applicationContext
            appFunctions = AppFunctions.getInstance(actualContext)
            halfScreenWidth = appFunctions.getScreenWidth() / 2
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val layout = R.layout.shopping_cart_item_checkout_new
            val mainGroup = LayoutInflater.from(viewGroup.context)
                .inflate(layout, viewGroup, false) as View
            return CartViewHolder(mainGroup)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // There is only one view type, so every position binds as a CartViewHolder.
            if (getItemViewType(position) == viewType) {
                val holder = viewHolder as CartViewHolder
                val cartItem = mShoppingCartItems.get(position)
                holder.bindItem(cartItem, position, mContext)
            }
        }

        override fun getItemCount(): Int {
            // An empty list yields 0 rows.
            return if (mShoppingCartItems != null && mShoppingCartItems.size > 0) mShoppingCartItems.size else 0
        }

        override fun getItemViewType(position: Int): Int {
            return viewType
        }

        /**
         * Builds one line per discount as "decoded title (-amount)", separated by newlines with no
         * trailing newline. With two discounts, A and B, the result is "A (-x)\nB (-y)". An empty
         * list gives "".
         */
        private fun buildDiscountText(cartItem: ShoppingCartItem): String {
            var discountText = ""
            for (i in cartItem.getCartLineDetailsModel().indices) {
                //fetch discount tile or title from here.
                discountText += URLDecoder.decode(
                    cartItem.getCartLineDetailsModel().get(i).getDiscountTile()
                ) + " (-" + appFunctions.formatPrice(
                    cartItem.getCartLineDetailsModel().get(i).getDiscountedAmount().toString(),
                    "product.compare_at_price"
                ) + ")"
                // Only lines before the last one get a newline.
                if (i < cartItem.getCartLineDetailsModel().size - 1) {
                    discountText += "\n"
                }
            }
            return discountText
        }

        inner class CartViewHolder(private val cartViewHolder: View) :
            RecyclerView.ViewHolder(cartViewHolder) {
            fun bindItem(cartItem: ShoppingCartItem, position: Int, context: Context) {
                // Each row is 70% of the screen width, e.g. 1080 px → 756 px.
                cartViewHolder.layoutParams.width = (appFunctions.getScreenWidth() * 0.7).roundToInt()
                val variantId = cartItem.getVariant_id()
                val product = cartItem.getProduct()
                var imageInfo: ImageInfo? = null
                var varientImageInfo: ImageInfo? = null
                var selectedImageId = ""
                // Image lookup runs only when the product has at least one image. Otherwise
                // imageInfo stays null and the placeholder is used.
                if (product.getImageInfoList() != null && product.getImageInfoList().size > 0) {
                    if (product.getVariantList() != null && product.getVariantList().size > 0) {
                        // The loop never breaks, so if several variants match the id, the first
                        // image of the last matching variant wins.
                        for (i in product.getVariantList().indices) {
                            if (product.getVariantList().get(i).getVariants_Id() != null && !product.getVariantList()
                                    .get(i).getVariants_Id().isEmpty() && variantId != null
                                && !variantId.isEmpty() && variantId.equals(
                                    product.getVariantList().get(i).getVariants_Id(),
                                    ignoreCase = true
                                ) && product.getVariantList().get(i).getImageInfoArrayList() != null
                                && product.getVariantList().get(i).getImageInfoArrayList().size > 0
                            ) {
                                selectedImageId =
                                    product.getVariantList().get(i).getImageInfoArrayList()
                                        .get(0).getImageId()
                                varientImageInfo =
                                    product.getVariantList().get(i).getImageInfoArrayList()
                                        .get(0)
                            }
                        }
                    }
                    // With no variant-specific image, the product's first image is used.
                    if (selectedImageId.isNullOrEmpty()) {
                        imageInfo = product.getImageInfoList().get(0)
                    } else {
                        // Finds the product image whose id equals the variant's image id, ignoring
                        // case. The first hit is used.
                        for (i in product.getImageInfoList().indices) {
                            if (product.getImageInfoList().get(i).getImageId() != null
                                && !product.getImageInfoList().get(i).getImageId()
                                    .isEmpty()
                                && product.getImageInfoList().get(i).getImageId()
                                    .equals(selectedImageId, ignoreCase = true)
                            ) {
                                imageInfo = product.getImageInfoList().get(i)
                                break
                            }
                        }
                    }
                    // Fallback when no image id matched: compare the last path segment of the
                    // variant image URL with each product image URL, ignoring case, and only for
                    // product images whose type is null. A parse failure is swallowed and leaves
                    // imageInfo null, so the placeholder is shown.
                    if (imageInfo == null && varientImageInfo != null) {
                        try {
                            val last =
                                Uri.parse(varientImageInfo.getSrc()).lastPathSegment
                            if (!last.isNullOrEmpty()) {
                                for (i in product.getImageInfoList().indices) {
                                    if (product.getImageInfoList().get(i)
                                            .type == null && last.equals(
                                            Uri.parse(
                                                product.getImageInfoList().get(i).getSrc()
                                            ).lastPathSegment, ignoreCase = true
                                        )
                                    ) {
                                        imageInfo = product.getImageInfoList().get(i)
                                        break
                                    }
                                }
                            }
                        } catch (ex: Exception) {
                        }
                    }
                }
                if (imageInfo != null && !imageInfo.getSrc().isNullOrEmpty()) {
                    try {
                        // If loading throws, the error is only printed and the row keeps whatever
                        // the image view already shows.
                        ShareHelper.loadImage(
                            mContext,
                            cartViewHolder.findViewById<ImageView>(ViewIds.imgView_product_image),
                            imageInfo.getSrc(),
                            cartViewHolder
                                .findViewById<DotProgressBar>(ViewIds.imgView_product_image_pb)
                        )
                    } catch (e: Exception) {
                        try {
                            e.printStackTrace()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                } else {
                    // Placeholder path: gray background, progress bar hidden, and the no-image
                    // drawable set.
                    cartViewHolder.findViewById<ImageView>(ViewIds.imgView_product_image)
                        .setBackgroundColor(
                            mContext.getResources()
                                .getColor(R.color.image_background_gray)
                        )
                    cartViewHolder.findViewById<DotProgressBar>(ViewIds.imgView_product_image_pb)
                        .setVisibility(View.GONE)
                    (cartViewHolder
                        .findViewById<View?>(ViewIds.imgView_product_image) as ImageView).setImageResource(
                        R.drawable.icon_product_no_image
                    )
                }
                // Same case-insensitive id match as above. The last match is kept, and the price
                // and variant title come from it.
                var variant: Variant? = null
                if (product.getVariantList() != null && product.getVariantList().size > 0) {
                    for (i in product.getVariantList().indices) {
                        if (product.getVariantList()
                                .get(i).variants_Id != null && !product.getVariantList()
                                .get(i).variants_Id.isEmpty() && variantId != null
                            && !variantId.isEmpty() && variantId.equals(
                                product.getVariantList().get(i).variants_Id, ignoreCase = true
                            )
                        ) {
                            variant = product.getVariantList().get(i)
                        }
                    }
                }
                //set price here
                var totalPrice = if (variant != null) variant.price else 0f
                //show the discount details when the cart line has any.
                if (cartItem.getCartLineDetailsModel() != null && cartItem.getCartLineDetailsModel().size > 0) {
                    var discountText = buildDiscountText(cartItem)
                    // Rows are recycled, so every branch sets visibility explicitly. Otherwise a
                    // previous item's discount, variant title or text would remain visible.
                    cartViewHolder.findViewById<TextView>(ViewIds.discountText).visibility =
                        View.VISIBLE
                    cartViewHolder.findViewById<TextView>(ViewIds.discountText).text =
                        discountText
                } else {
                    cartViewHolder.findViewById<TextView>(ViewIds.discountText).visibility =
                        View.GONE
                }
                // The line price is the unit price times the quantity, e.g. 12.5 × 3 = 37.5. A
                // quantity of 1 or less leaves the unit price unchanged, and an unmatched variant
                // gives 0.
                if (cartItem.getQuantity() > 1) {
                    totalPrice = totalPrice * cartItem.getQuantity()
                }
                cartViewHolder.findViewById<TextView>(ViewIds.priceText).visibility =
                    View.VISIBLE
                cartViewHolder.findViewById<TextView>(ViewIds.priceText).text =
                    appFunctions.formatAmount(totalPrice.toString())
                if (!product.getTitle().isNullOrEmpty()) {
                    // The title is rendered as HTML, so markup in it is interpreted rather than
                    // shown literally.
                    cartViewHolder.findViewById<TextView>(ViewIds.titleText)
                        .setText(Html.fromHtml(product.getTitle()))
                } else {
                    // Clears the title so a recycled row does not keep the previous product's
                    // title.
                    cartViewHolder.findViewById<TextView>(ViewIds.titleText).setText("")
                }
                val variantTitle = variant?.getTitle() ?: ""
                // The variant title is hidden when it is empty or exactly equals the default title
                // string, compared case-sensitively.
                if (variantTitle.length > 0 && !variantTitle.equals(
                        context.getResources().getString(R.string.default_title_value),
                        ignoreCase = false
                    )
                ) {
                    cartViewHolder.findViewById<TextView>(ViewIds.variantTitle).visibility =
                        View.VISIBLE
                    cartViewHolder.findViewById<TextView>(ViewIds.variantTitle).text =
                        variantTitle
                } else {
                    cartViewHolder.findViewById<TextView>(ViewIds.variantTitle).visibility =
                        View.GONE
                }
            }
        }
    }
}
