/*
 * Pages notifications into a RecyclerView that ends in a footer row, either a loading indicator or
 * an end-of-list message. Footers live in the same list as placeholder NotificationModels.
 * getItemViewType treats the last row as a footer whenever either footer flag is set.
 * removeLoadingFooter removes whatever row is last, so it has to run before the next page is added
 * with addAll. Clicks on notification rows are passed to the listener along with their position.
 */
package quadetra.android.app.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import quadetra.android.app.R
import quadetra.android.app.ResourceIds
import quadetra.android.app.utils.ShareHelper
import privaza.android.baselib.NotificationModel
import privaza.android.baselib.utils.PlobalFunctions
import privaza.android.baselib.utils.TimeFormatter
import privaza.android.baselib.listeners.RecyclerViewClickListener
import privaza.android.baselib.customView.DotProgressBar

class NotificationAdapter(
    private val mContext: Context,
    private val recyclerViewClickListener: RecyclerViewClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val viewTypeItem = 1
    private val viewTypeFooter = 2
    private val plobalFunctions: PlobalFunctions = PlobalFunctions.getInstance(mContext.applicationContext)
    /**
     * Computed once at construction. A 1080 px wide screen gives 540, and bind then subtracts
     * top_margin_15 from that.
     */
    private var imageMaxHeight: Int = plobalFunctions.getScreenWidth() / 2
    private val notifications : ArrayList<NotificationModel> = ArrayList()
    /**
     * These flags, not the placeholder's type string, decide whether the last row renders as a
     * footer.
     */
    private var loaderFooterShown = false
    private var messageFooterShown = false


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(viewGroup.context)
        val view = inflater.inflate(R.layout.notification_line_item, viewGroup, false)
        // The notification layout is inflated even for footer rows, then replaced by the footer
        // holder.
        var holder: RecyclerView.ViewHolder = NotificationViewHolder(view)
        if (viewType == viewTypeFooter) {
            val viewFooter = inflater.inflate(R.layout.home_page_footer, viewGroup, false)
            holder = FooterViewHolder(viewFooter)
        }
        return holder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed here rather than read from the holder. A mismatch between them
        // makes the cast throw ClassCastException.
        val itemViewType = getItemViewType(position)
        if (itemViewType == viewTypeItem) {
            val bindingHolder = viewHolder as NotificationViewHolder
            val notification = notifications[position]
            bindingHolder.bind(notification,position,mContext)
        } else if (itemViewType == viewTypeFooter) {
            val footerHolder = viewHolder as FooterViewHolder
            // When both flags are set, the end message wins over the loader.
            if(messageFooterShown) {
                footerHolder.showEndMessage(position,mContext)
            } else {
                footerHolder.showLoader(position,mContext)
            }
        }
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with 10 rows and loaderFooterShown true, positions 0 to 8 are items and 9 is
        // the footer. The "footer_loader" and "footer_message" type strings are never consulted.
        return if(position == notifications.size -1 && loaderFooterShown) viewTypeFooter else if (position == notifications.size - 1 && messageFooterShown) viewTypeFooter else viewTypeItem
    }


    /**
     * The notified position is the new last index.
     */
    fun addNotification(mc: NotificationModel) {
        notifications.add(mc)
        // Each insert is announced on its own, so addAll sends one insert per model
        // rather than a single range.
        notifyItemInserted(notifications.size - 1)
    }

    fun addAll(mcList: List<NotificationModel>) {
        for (mc in mcList) {
            addNotification(mc)
        }
    }

    fun addLoadingFooter() {
        loaderFooterShown = true
        val mc = NotificationModel()
        mc.type = "footer_loader"
        addNotification(mc)
    }

    /**
     * Nothing in this class clears messageFooterShown once it is set.
     */
    fun showEndOfList() {
        messageFooterShown = true
        val mc = NotificationModel()
        mc.type = "footer_message"
        addNotification(mc)
    }

    /**
     * Removes whatever sits last and clears only the loader flag. With an empty list,
     * getItem(-1) throws before the null check is reached.
     */
    fun removeLoadingFooter() {
        // Clearing the flag first stops the last row from being treated as a loader. It is still
        // treated as a footer if messageFooterShown is set.
        loaderFooterShown = false
        val position = notifications.size - 1
        val item = getItem(position)
        if (item != null) {
            notifications.removeAt(position)
            notifyItemRemoved(position)
        }
    }


    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to size - 1.
     */
    fun getItem(position: Int): NotificationModel {
        return notifications[position]
    }


    inner class NotificationViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up on every bind rather than cached in the holder.
         */
        fun bind(notificationModel: NotificationModel,position: Int, context: Context) {

            itemView.findViewById<TextView>(ResourceIds.Id.notificationTitle).text = notificationModel.title
            itemView.findViewById<TextView>(ResourceIds.Id.notificationMessage).text = notificationModel.message
            itemView.findViewById<ConstraintLayout>(ResourceIds.Id.notificationContainer).setOnClickListener {
                // Rows are only added or removed at the end, so the position captured here stays
                // valid for every earlier row.
                recyclerViewClickListener.onClicked(it,position)
            }
            if (!TextUtils.isEmpty(notificationModel.image_url)) {
                itemView.findViewById<ImageView>(ResourceIds.Id.notificationImage).visibility = View.VISIBLE
                // Height equals imageMaxHeight minus top_margin_15 in pixels. If that dimension
                // resolves to 45 px, 540 - 45 gives 495.
                itemView.findViewById<ImageView>(ResourceIds.Id.notificationImage).layoutParams.height = imageMaxHeight - context.resources.getDimension(R.dimen.top_margin_15).toInt()
                ShareHelper.loadImage(
                    mContext,
                    itemView.findViewById(ResourceIds.Id.notificationImage),
                    notificationModel.image_url)
            } else {
                itemView.findViewById<ImageView>(ResourceIds.Id.notificationImage).visibility = View.GONE
            }
            // A timestamp of zero or less hides the time. A positive one is passed to the
            // formatter as a string.
            if (notificationModel.timestamp > 0) {
                itemView.findViewById<TextView>(ResourceIds.Id.notificationTime).text = TimeFormatter.getInstance().formatTimestamp(mContext, notificationModel.timestamp.toString())
                itemView.findViewById<TextView>(ResourceIds.Id.notificationTime).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(ResourceIds.Id.notificationTime).visibility = View.GONE
            }
        }

    }

    inner class FooterViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Only shows the progress bar; footerMessage keeps whatever visibility the layout or a
         * previous bind left it with.
         */
        fun showLoader(position: Int, context: Context) {
            itemView.findViewById<DotProgressBar>(ResourceIds.Id.footerProgress).visibility = View.VISIBLE
        }

        fun showEndMessage(position: Int, context: Context) {
            itemView.findViewById<DotProgressBar>(ResourceIds.Id.footerProgress).visibility = View.GONE
            itemView.findViewById<TextView>(ResourceIds.Id.footerMessage).visibility = View.VISIBLE
            // Reads the adapter's mContext, not the context parameter.
            itemView.findViewById<TextView>(ResourceIds.Id.footerMessage).text = mContext.getString(R.string.notifications_list_end)
        }

    }
}
