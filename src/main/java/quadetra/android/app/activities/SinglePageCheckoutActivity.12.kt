package quadetra.android.app.activities

import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quadetra.android.app.R
import quadetra.android.app.ResourceIds
import quadetra.android.app.helpers.CartRepository
import quadetra.android.app.helpers.ShareHelper
import quadetra.android.app.binding.SinglePageCheckoutBindingBase
import ecommerce.plobalapps.shopify.data.model.CartLineItem
import ecommerce.plobalapps.shopify.data.model.CheckoutApi
import ecommerce.plobalapps.shopify.common.SDKUtility
import java.net.URLDecoder
import kotlin.math.roundToInt
import org.json.JSONObject
import privaza.android.baselib.utils.PlobalFunctions
import privaza.android.baselib.listeners.OnCartUpdateListener
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.PaymentOptionsModel

class SinglePageCheckoutActivity : BaseActivity(), CartRepository, OnCartUpdateListener {
    class CheckoutItemAdapter (private val mContext: Context, private val product_list: List<CartLineItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var sdkUtility: SDKUtility? = null
        private val itemViewType = 1
        private val functions: PlobalFunctions =
            PlobalFunctions.getInstanceOfPlobalFunctions(mContext.applicationContext)
        private var halfWidth: Int

        init {
            sdkUtility =
                SDKUtility.getInstance(
                    mContext
                )
            halfWidth = functions.getScreenWidth() / 2
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {

            val view = LayoutInflater.from(viewGroup.context).inflate(
                R.layout.shopping_cart_item_checkout_new,
                viewGroup, false
            )

            return CartViewHolder(view)
        }

        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            position: Int
        ) {
            val viewType = getItemViewType(position)

            when (viewType) {
                itemViewType -> {
                    // This cast is sound because getItemViewType always returns the single row
                    // type that onCreateViewHolder builds.
                    val cartViewHolder = viewHolder as CartViewHolder
                    cartViewHolder.bind(product_list[position], position, mContext)

                }
            }
        }

        override fun getItemCount(): Int {
            // The row count is read from the list passed at construction, so the list and the
            // adapter's notifications must change together.
            return product_list.size
        }

        /**
         * Every position uses the same row type, so onBindViewHolder's `when` always reaches the
         * cart-item branch.
         */
        override fun getItemViewType(position: Int): Int {
            return itemViewType
        }

        /**
         * Builds one line per allocation, in the form "label (-amount)", joined by newlines with
         * no trailing newline. An item with no allocations gives "".
         */
        private fun buildDiscountText(cartItem: CartLineItem): String {
            var discountText = ""
            var codeName = ""
            if (cartItem.discountLineItem.size > 0) {
                for (j in cartItem.discountLineItem.indices) {
                    val cartLineDetailsModel1: CheckoutApi.DiscountAllocation = cartItem.discountLineItem[j]
                    // Falls back to "" when SDKUtility or its local discount is null. The code is
                    // only used as the label when the allocation has no nested title.
                    codeName = sdkUtility?.getLocalDiscount()?.code ?: ""
                    // The label is URL-decoded, so "SUMMER+SALE" is shown as "SUMMER SALE".
                    discountText += URLDecoder.decode(pickDiscountLabel(cartLineDetailsModel1, codeName))
                    discountText += " (-" + functions.formatPriceWithKey(cartLineDetailsModel1.amount, "product.compare_at_price") + ')'
                    if (j < cartItem.discountLineItem.size - 1) {
                        discountText += "\n"
                    }
                }
            }
            return discountText
        }

        // Title of the first allocation, or the given discount code when there is none
        private fun pickDiscountLabel(discountAllocation: CheckoutApi.DiscountAllocation, code: String): String {
            return if (discountAllocation.discountAllocations != null && discountAllocation.discountAllocations!!.size > 0) {
                discountAllocation.discountAllocations!![0].title
            } else {
                code
            }
        }
        inner class CartViewHolder (private val cartViewHolder: View) : RecyclerView.ViewHolder(cartViewHolder) {
            fun bind(
                cartItem: CartLineItem,
                pos: Int,
                context: Context
            ) {
                // Each row is 70% of the screen width, rounded; on a 1080 px wide screen that is
                // 756 px.
                cartViewHolder.layoutParams.width = (functions.getScreenWidth() * 0.7).roundToInt()
                val imgInfo: ImageInfo? = cartItem.image
                // An image is requested only when the source is non-empty. If loading throws, the
                // error is printed and the rest of the row still binds.
                if (imgInfo != null && !TextUtils.isEmpty(imgInfo.src)) {
                    try {
                        ShareHelper.loadImage(
                            this@CheckoutItemAdapter.mContext,
                            itemView.findViewById(ResourceIds.ViewIds.productImage),
                            imgInfo.src,
                            itemView.findViewById(ResourceIds.ViewIds.productImageProgress)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // With no image, the row shows a gray background, the placeholder icon and no
                    // progress indicator.
                    cartViewHolder.findViewById<ImageView>(ResourceIds.ViewIds.productImage).setBackgroundColor(
                        this@CheckoutItemAdapter.mContext.resources.getColor(R.color.image_background_gray))
                    cartViewHolder.findViewById<DotProgressBar>(ResourceIds.ViewIds.productImageProgress).visibility = View.GONE
                    cartViewHolder.findViewById<ImageView>(ResourceIds.ViewIds.productImage).setImageResource(R.drawable.icon_product_no_image)
                }

                // Titles may contain HTML markup and are rendered as styled text. An empty title
                // shows as blank.
                val titleText: CharSequence = if (!TextUtils.isEmpty(cartItem.title)) {
                    val spanned: Spanned = Html.fromHtml(cartItem.title)
                    spanned
                } else {
                    ""
                }
                cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.productTitle).text = titleText
                // The shown price is the line total: a unit price of 12.50 with quantity 3 gives
                // 37.5. A quantity of 1 or less keeps the unit price.
                var price : Float = cartItem.price.toFloat()
                if (cartItem.quantity > 1) {

                    price *= cartItem.quantity.toFloat()
                }
                // A zero or negative total skips the struck-through price and the discount
                // details, and only the final price is set.
                if (price > 0) {
                    if (cartItem.discountLineItem != null && cartItem.discountLineItem.size > 0) {
                        // Original price is shown struck through next to the discounted one
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.comparePrice).visibility = View.VISIBLE
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.comparePrice).text = functions.formatPrice(price.toString())
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.comparePrice).paintFlags =
                            cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.comparePrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.finalPrice).visibility = View.VISIBLE
                        // Every allocation is subtracted from the line total. For example, 37.5
                        // with allocations of 5 and 2.5 shows 30 as the final price.
                        var discountedAmount = 0f
                        for (discountAllocation in cartItem.discountLineItem){
                            discountedAmount+=discountAllocation.amount.toFloat()
                        }
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.finalPrice).text =
                            functions.formatPrice((price - discountedAmount).toString())
                        // Details are shown only when the first allocation carries a titled nested
                        // allocation and its type contains "Automatic" or "Script". In every other
                        // case the details view is hidden.
                        if (cartItem.discountLineItem[0].discountAllocations != null && cartItem.discountLineItem[0].discountAllocations.size > 0 && cartItem.discountLineItem[0].discountAllocations[0].title != null) {
                            if (cartItem.discountLineItem[0].discountType.contains("Automatic")) {
                                cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.discountDetails).visibility = View.VISIBLE
                                val strname = buildDiscountText(cartItem)
                                cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.discountDetails).text = strname
                            } else if (cartItem.discountLineItem[0].discountType.contains("Script")) {
                                cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.discountDetails).visibility = View.VISIBLE
                                val strname = buildDiscountText(cartItem)
                                cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.discountDetails).text = strname
                            } else {
                                cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.discountDetails).visibility = View.GONE
                            }
                        } else {
                            cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.discountDetails).visibility = View.GONE
                        }
                    } else {
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.finalPrice).visibility = View.VISIBLE
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.finalPrice).text =
                            functions.formatPrice(price.toString())
                    }
                    // The formatted strings are compared, ignoring case. When they match, for
                    // example when the allocations add up to zero, the struck-through price is
                    // hidden.
                    if (cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.comparePrice).text.toString()
                            .equals(
                                cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.finalPrice).text.toString(),
                                ignoreCase = true
                            )
                    ) {
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.comparePrice).visibility = View.GONE
                    } else {
                        cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.comparePrice).visibility = View.VISIBLE
                    }
                } else {
                    cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.finalPrice).visibility = View.VISIBLE
                    cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.finalPrice).text =
                        functions.formatPrice(price.toString())
                }

                val prodVariantTitle = cartItem.variantTitle
                // The variant line is hidden when the variant title is empty or exactly matches
                // default_title_value. That comparison is case-sensitive.
                if (prodVariantTitle.isNotEmpty() && !prodVariantTitle.equals(
                        context.resources.getString(R.string.default_title_value),
                        ignoreCase = false
                    )
                ) {
                    cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.variantTitle).visibility = View.VISIBLE
                    cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.variantTitle).text = prodVariantTitle
                } else {
                    cartViewHolder.findViewById<TextView>(ResourceIds.ViewIds.variantTitle).visibility = View.GONE
                }
            }

        }
    }

    companion object

    private var selectedAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var selectedPaymentOption: PaymentOptionsModel? = null
    private var cardDetails: JSONObject? = null
    private var isOrderChanged = false
    private var lastMessage: String? = null
    private var isLoading = false
    private var isCurrencyEnabled = false
    private var binding: SinglePageCheckoutBindingBase? = null
    private var isCouponApplied2 = false
    private var guestEmail = ""
}
