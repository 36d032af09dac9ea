/*
 * Binds a list of cart line items into a RecyclerView, with each row inflated from
 * order_confirm_item and sized to a share of the screen width. onCreateViewHolder sets up the
 * plobalFunctions helper, which onBindViewHolder then uses for the row width and price formatting.
 * Each bind fills the name, variant and quantity, attributes and price, then starts a Glide image
 * load whose ImageLoadListener hides the row's progress view.
 */
package quadetra.android.app.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import quadetra.android.app.R
import quadetra.android.app.binding.OrderConfirmItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import ecommerce.plobalapps.shopify.data.model.CartLineItem
import kotlin.math.roundToInt
import privaza.android.baselib.utils.PlobalFunctions

class OrderItemAdapter(private val orderItemList: ArrayList<CartLineItem>, private val activity: Context, private var currency: String) : RecyclerView.Adapter<OrderItemAdapter.OrderItemViewHolder>() {


   private  var activityContext: Context? = null
    private var displayContext: Context? = null
    private var selectedPosition = -1


    /**
     * Assigned in onCreateViewHolder; RecyclerView creates a holder before it binds one, so
     * onBindViewHolder always sees this initialized.
     */
    lateinit var plobalFunctions: PlobalFunctions

    class OrderItemViewHolder(var binding: OrderConfirmItemBinding) : RecyclerView.ViewHolder(binding.root)


    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): OrderItemViewHolder {
        activityContext = activity
        displayContext = activity
        plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(activity.applicationContext)

        /**
         * The row is inflated without attaching it to the parent, because RecyclerView attaches
         * rows itself; the cast requires the layout to be bound to OrderConfirmItemBinding.
         */
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(p0.context), R.layout.order_confirm_item, p0, false) as OrderConfirmItemBinding

        return OrderItemViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return orderItemList.size
    }

    override fun onBindViewHolder(holder: OrderItemViewHolder, p1: Int) {
        // Each item takes 70% of the screen width
        holder.binding.orderItemContainer.layoutParams.width =   (plobalFunctions.getScreenWidth() * 0.7).roundToInt()
        // The width set above is 0.7 of the screen width, rounded: a 1080-pixel screen gives 756
        // pixels.
        val item = orderItemList[p1]
        holder.binding.tvOrderItemName.text = item.title
        // A variant "Blue" with quantity 2 reads "Blue  |  Qty:2"; the separate quantity view
        // below stays hidden in both branches.
        holder.binding.tvOrderItemVariant.text = item.variantTitle + "  |  Qty:" + item.quantity

        // The attribute row is shown, as the collection's toString text, only when there is at
        // least one attribute; otherwise it is removed from the layout.
        if (item.attributes.size > 0) {
            holder.binding.tvOrderItemAttributes.visibility = View.VISIBLE
            holder.binding.tvOrderItemAttributes.text = item.attributes.toString()
        } else {
            holder.binding.tvOrderItemAttributes.visibility = View.GONE
        }
        // A null price clears the cost text, so a recycled holder does not show the previous
        // item's price.
        if (item.price != null) {
            holder.binding.tvOrderItemCost.text = plobalFunctions.formatPrice(item.price.toString())
        } else {
            holder.binding.tvOrderItemCost.text = ""
        }
        if (item.quantity > 1) {
            holder.binding.tvOrderItemQuantity.visibility = View.GONE// GONE
            holder.binding.tvOrderItemQuantity.text = item.quantity.toString()
        } else {
            holder.binding.tvOrderItemQuantity.visibility = View.GONE
        }
        // When the source is null no Glide request is made; the recycled image is cleared and
        // the progress view is hidden.
        if (item.image.getSrc() != null) {
            // Loading into the image view replaces any earlier request on that view, and the
            // listener hides imageProgress whether the load succeeds or fails.
            Glide.with(activity).load(item.image.getSrc()).listener(ImageLoadListener(holder)).into(holder.binding.ivOrderItemImage)
        } else {
            Glide.with(activity).clear(holder.binding.ivOrderItemImage)
            holder.binding.ivOrderItemImage.setImageDrawable(null)
            holder.binding.imageProgress.visibility = View.GONE
        }
    }

    /**
     * Both callbacks return false, so Glide still applies its own handling and sets the loaded or
     * failure result on the target.
     */
    class ImageLoadListener internal constructor(private val holder: OrderItemViewHolder) : RequestListener<Drawable> {

        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            holder.binding.imageProgress.visibility = View.GONE
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            holder.binding.imageProgress.visibility = View.GONE
            return false
        }

    }

}
