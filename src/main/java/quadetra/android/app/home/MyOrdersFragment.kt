/*
 * Shows the signed-in customer's orders as a paged list. Each page is loaded through
 * CustomerOrdersTask and added to OrdersAdapter. onCreateView either starts the first fetch or
 * opens the login screen, whose answer returns through onActivityResult. The scroll listener asks
 * for further pages through the loading, endReached and pageCursor fields, which fetchOrders
 * updates as each page returns. The adapter draws one of two row layouts, chosen by the id kept in
 * OrderLayoutState, plus a footer row. Opening a row starts the details screen for a result, and
 * the order it returns replaces that row in place.
 */
package quadetra.android.app.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quadetra.android.app.MyApplication
import quadetra.android.app.R
import privaza.android.baselib.utils.AnalyticsTracker
import quadetra.android.app.ResourceIds.Id
import quadetra.android.app.activities.LoginActivity
import quadetra.android.app.activities.MyOrdersDetailsActivity
import quadetra.android.app.binding.FragmentMyOrdersBinding
import quadetra.android.app.utils.AnalyticsLogger
import quadetra.android.app.utils.EndlessScrollListener
import quadetra.android.app.utils.ShareHelper

import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.tasks.CustomerOrdersTask

import java.text.SimpleDateFormat

import privaza.android.baselib.ImageLoader
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.listeners.OnTaskCompleteListener
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ImageConfigModel
import privaza.android.baselib.utils.AppConfigHolder

class MyOrdersFragment() : BaseFragment2() {
    companion object {
        private val LOG_TAG = "Settings-"
    }

    /**
     * Read once in onCreateView from preferences. Only the TYPE_ORDER rows use it, to decide
     * whether the total carries a currency code.
     */
    private var showCurrency = false
    var adapter: OrdersAdapter? = null
    /**
     * Set true when fetchOrders starts and false in either task callback. While it is true, the
     * scroll listener asks for no further page, so the same cursor is not fetched twice at once.
     */
    private var loading = false
    /**
     * Set from the task's has-more flag after each page. It stops the scroll listener from paging
     * and makes the footer show the end message instead of progress.
     */
    private var endReached = false
    /**
     * Set by a TYPE_ORDER_1 row click on a fulfilled or partly fulfilled order. onResume reads it
     * and clears it through refreshOrders, so the list reloads when the user comes back.
     */
    var refreshNeeded = false
    private var image_config: ImageConfigModel? = null
    private var binding: FragmentMyOrdersBinding? = null

    private var half_width_px = 0
    /**
     * An empty string asks the task for the first page. After each page it becomes the cursor the
     * task returned, but only when that cursor is non-null. refreshOrders sets it back to empty.
     */
    private var pageCursor = ""

    override fun onCreateView(mInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AnalyticsLogger.log(LOG_TAG + "onCreateView")
        binding = DataBindingUtil.inflate<FragmentMyOrdersBinding>(mInflater, R.layout.fragment_my_orders, container, false)
        val layoutManager = LinearLayoutManager(activity)

        // The cast needs layout_id to be a String. The value goes into the shared
        // OrderLayoutState, so every adapter reads the layout of the last fragment created.
        if (requireArguments() != null) {
            OrderLayoutState.layoutId = requireArguments().get("layout_id") as String
        }

        val mRecyclerView: RecyclerView = binding!!.recyclerView
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.setHasFixedSize(true)

        // The preference key comes from a string resource, and the value is false when the key is
        // missing.
        showCurrency = preferences
            .getBoolean(getString(R.string.tag_shopify_currency), false)

        // Starts at 240 and is replaced only by a positive value from the image config, so a zero
        // or negative config value keeps 240.
        half_width_px = 240
        // image_config stays null when the app config has none. In that case the TYPE_ORDER_1 rows
        // leave the image height at its layout default.
        if (AppConfigHolder.appConfig.getImageConfigModel() != null) {
            image_config = AppConfigHolder.appConfig.getImageConfigModel()
            if (image_config!!.getHalf_width_px() > 0)
                half_width_px = image_config!!.getHalf_width_px()
        }

        // Orders load only when both the login flag and a cached customer are present. Either one
        // missing sends the user down the login path.
        if (Utility.getInstance(activity.applicationContext).IsUserLoggedIn() &&
            SDKUtility.getCustomer() != null
        ) {
            fetchOrders()
        } else {
            // When handleLogin returns true the fragment does nothing more, and nothing is fetched
            // here.
            if (!MyApplication.getInstance().handleLogin(requireActivity())) {
                val intent = Intent(activity, LoginActivity::class.java)
                intent.putExtra(
                    getString(R.string.tag_analytics_macro_source_screen),
                    getString(R.string.tag_source_screen_my_orders)
                )
                intent.putExtra("is_guest_login", false)
                // Request code 201 is matched in onActivityResult, which starts loading after a
                // successful login or closes the activity when no result data comes back.
                startActivityForResult(intent, 201)
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
            }
        }

        // The listener reads the loading and endReached fields through its callbacks, so
        // fetchOrders must keep both up to date.
        binding!!.recyclerView.addOnScrollListener(
            object : EndlessScrollListener(layoutManager) {
                 override fun isLastPage(): Boolean {
                    return endReached
                }

                 override fun isLoading(): Boolean {
                    return loading
                }

                 override fun loadMoreItems() {
                    // When offline, no request is made. Rebinding the list lets the footer move to
                    // showEnd, which shows the check-internet message.
                    if (networkUtil.isConnected()) fetchOrders() else adapter!!.notifyDataSetChanged()
                }
            }
        )

        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_my_order_details), activity)
        return binding!!.root
    }

    override fun onResume() {
        AnalyticsLogger.log(LOG_TAG + "onResume")
        super.onResume()
        // This is where refreshNeeded is acted on once the details screen closes.
        if (refreshNeeded) refreshOrders()
    }


    /**
     * Clearing refreshNeeded first means a reload happens once per flag, even if the fetch later
     * fails.
     */
    fun refreshOrders() {
        refreshNeeded = false
        if (networkUtil.isConnected()) {
            // With the adapter set to null, the first page that comes back builds a new adapter
            // and puts it on the RecyclerView, replacing the old rows instead of adding to them.
            // If that page is empty, the empty-list error view is shown instead.
            adapter = null
            pageCursor = ""
            loading = false
            endReached = false
            fetchOrders()
        } else {
            // When offline, only a rebind is done. The paging state and the current rows stay as
            // they were.
            adapter!!.notifyDataSetChanged()
        }
    }

    /* Logic pagination starts here  */
    private fun fetchOrders() {
        // The flag is set before the task runs. Each callback must clear it, or the scroll
        // listener would never ask for another page.
        loading = true
        CustomerOrdersTask(
            activity,
            pageCursor,
            object : OnTaskCompleteListener {
                override fun onTaskCompleted(response: Any) {
                    loading = false
                    // The ConfigModel holds the orders in object1, the next cursor in object2 and
                    // the has-more Boolean in object3.
                    val model = response as ConfigModel
                    if (model.object2 != null) pageCursor = model.object2 as String
                    // The flag is inverted, so a has-more value of false marks the end of the
                    // list. For example, a last page with object3 = false gives endReached = true.
                    endReached = !(model.object3 as Boolean)
                    val orders = model.object1 as ArrayList<Customer.Order>
                    binding!!.progressView.visibility = View.GONE
                    binding!!.recyclerView.visibility = View.VISIBLE

                    binding!!.errorLayout.errorContainer.visibility = View.GONE
                    // The first non-empty page creates the adapter, and later pages are appended.
                    // An empty page never creates an adapter.
                    if (orders.size > 0) {
                        if (adapter == null) {
                            adapter = OrdersAdapter(activity, orders)
                            binding!!.recyclerView.adapter = adapter
                        } else {
                            adapter!!.addOrders(orders)
                        }
                    } else {
                        // The empty-state view appears only when nothing has been loaded yet. An
                        // empty later page leaves the existing rows on screen.
                        if (adapter == null || (adapter!!.orderList == null || adapter!!.orderList!!.size <= 0)) {
                            this@MyOrdersFragment.showErrorView(false)
                        }

                    }
                }

                override fun onTaskFailed(response: Any) {
                    loading = false
                    // Offline failures show the check-internet view with retry, others the error
                    // view when no orders were loaded yet; other failures
                    // only hide the progress, and show the list again if some orders were loaded
                    // before.
                    if (!networkUtil.isConnected())
                        this@MyOrdersFragment.showErrorView(false)
                    else {
                        binding!!.progressView.visibility = View.GONE
                        if (adapter != null)
                            binding!!.recyclerView.visibility = View.VISIBLE
                        else
                            this@MyOrdersFragment.showErrorView(true)
                    }
                }
            }).execute()
    }

    /**
     * Hides both the progress view and the list, and shows the error container. With true it shows
     * only the retry button and leaves the message text as it was. With false it shows the
     * no-orders message when online, or the check-internet message with a retry button when
     * offline.
     */
    private fun showErrorView(isShowretryView: Boolean) {
        AnalyticsLogger.log(LOG_TAG + "showErrorView" + "-isShowretryView" + isShowretryView)
        binding!!.progressView.visibility = View.GONE
        binding!!.recyclerView.visibility = View.GONE
        binding!!.errorLayout.errorContainer.visibility = View.VISIBLE
        if (isShowretryView) {
            binding!!.errorLayout.retryButton.visibility = View.VISIBLE
            binding!!.errorLayout.secondaryView.visibility = View.GONE
        } else {
            binding!!.errorLayout.retryButton.visibility = View.GONE
            binding!!.errorLayout.secondaryView.visibility = View.GONE
            if (networkUtil.isConnected()) {
                binding!!.errorLayout.errorMessage.text =
                    getString(R.string.no_track_order)
            } else {
                binding!!.errorLayout.retryButton.visibility = View.VISIBLE
                binding!!.errorLayout.errorMessage.text =
                    getString(R.string.check_internet)
            }
        }
        // The listener is set again on every call, so only the latest one is attached. A tap when
        // offline only rewrites the message and makes no request.
        binding!!.errorLayout.retryButton.setOnClickListener { v ->
            if (networkUtil.isConnected()) {
                binding!!.progressView.visibility = View.VISIBLE
                binding!!.errorLayout.errorContainer.visibility = View.GONE
                // fetchOrders reuses the current cursor and adapter, so a retry carries on from
                // the page where paging stopped.
                this@MyOrdersFragment.fetchOrders()
            } else {
                binding!!.errorLayout.errorMessage.text =
                    getString(R.string.check_internet)
            }
            v.startAnimation(clickAnimation)
        }
    }


    // 201: result of the login screen, 302: result of the order details screen
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Exceptions in both branches are caught and ignored, so a malformed result leaves the
        // list as it is.
        when (requestCode) {
            201 -> {
                try {
                    if (data != null) {
                        val value = data.getIntExtra("login", 0)
                        // Only a login extra of exactly 10 starts loading. Any other value,
                        // including the default 0, leaves the screen unchanged.
                        if (value == 10) {
                            // The load runs on the UI thread because it touches views directly
                            // when it shows the error view.
                            activity.runOnUiThread {
                                if (networkUtil.isConnected()) {
                                    this@MyOrdersFragment.fetchOrders()
                                } else {
                                    this@MyOrdersFragment.showErrorView(false)
                                }
                            }
                        }
                    } else {
                        // With no result data from the login screen, the host activity is closed
                        // instead of showing an empty orders screen.
                        activity.finish()
                    }
                } catch (e: Exception) {
                    // ignored
                }
            }
            302 -> if (data != null) {
                try {
                    // The index is -1 when the Position extra is missing. The returned order is
                    // read only when the index is valid and the extra_details extra is present.
                    val index = if (data.hasExtra("Position")) data.getIntExtra("Position", -1) else -1
                    val order =
                        if (index != -1 && data.hasExtra("extra_details")) data.getParcelableExtra<Customer.Order>("extra_details") else null
                    if (order != null) {
                        // Removing and inserting at the same index swaps one order in place. For
                        // example, the order at position 3 is replaced by the one the details
                        // screen returned, and only row 3 is redrawn.
                        adapter!!.orderList!!.removeAt(index)
                        adapter!!.orderList!!.add(index, order)
                        adapter!!.notifyItemChanged(index)
                    }
                } catch (e: Exception) {
                    // ignored
                }
            }
        }
    }

    /**
     * This is the value that onBindViewHolder checks for TYPE_ORDER rows.
     */
    val isShowCurrency: Boolean
        get() = showCurrency

    /****************************************************OrdersAdapter Class***************************************************************************************/
    inner class OrdersAdapter(
        private val mContext: Context,
        val orderList: ArrayList<Customer.Order>?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        /**
         * Nothing happens when the list is null. Otherwise the new page is added at the end and
         * the whole list is redrawn, which also rebinds the footer.
         */
        fun addOrders(orderArrayList: ArrayList<Customer.Order>) {
            if (orderList != null) {
                orderList.addAll(orderArrayList)
                notifyDataSetChanged()
            }
        }

        /**
         * The view type numbers are used only inside this adapter. TYPE_ORDER_1 is chosen when the
         * layout id is "2".
         */
        private val TYPE_ORDER = 1
        private val TYPE_FOOTER = 2
        private val TYPE_ORDER_1 = 3
        /**
         * This counts the single footer row added after the orders.
         */
        private val EXTRA_ITEM = 1


        /*************Orders View**************************/
        inner class OrderViewHolder(view: View, private val viewType: Int) : RecyclerView.ViewHolder(view) {
            val rowView: View = view
            private val productDetailsLayout: RelativeLayout = view
                .findViewById<View>(R.id.my_orders_product_details_RelativeLayout) as RelativeLayout
            val rowLayout: RelativeLayout = view
                .findViewById<View>(R.id.relative_myorder_cell) as RelativeLayout
            val orderIdText: TextView = view.findViewById<View>(R.id.textview_orderId) as TextView
            val dateText: TextView = view.findViewById<View>(R.id.textview_order_date) as TextView
            val totalText: TextView = view.findViewById<View>(R.id.textview_order_total) as TextView
            val itemCountText: TextView = view.findViewById<View>(R.id.textview_order_item) as TextView
            private val financialStatusText: TextView = view
                .findViewById<View>(R.id.textView_financialStatus) as TextView
            val fulfillmentText: TextView = view.findViewById<View>(R.id.textView_fulfillmentStatus) as TextView
            private val lineItemsLayout: LinearLayout = view
                .findViewById<View>(R.id.linearLayout_order_list) as LinearLayout
            private val progressLayout: RelativeLayout = view
                .findViewById<View>(R.id.layout_order_progress_bar) as RelativeLayout
            val imageView: ImageView = view.findViewById<View>(R.id.my_order_next_item_imageView) as ImageView

            /**
             * The fulfillment text is shown only when the formatter enables it. The TYPE_ORDER_1
             * binding then hides it again for every row.
             */
            init {
                if (priceFormatter.isFulfillmentStatusEnabled()) {
                    fulfillmentText.visibility = View.VISIBLE
                }
            }
        }

        /*************Orders View**************************/

        /*************Footer View**************************/
        inner class LoadingFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Shows the dot progress bar and hides the message. The adapter calls this while more
             * pages may come and the device is online.
             */
            fun showLoading(position: Int, context: Context) {
                itemView.findViewById<DotProgressBar>(Id.footerProgress).visibility = View.VISIBLE
                itemView.findViewById<TextView>(Id.footerMessage).visibility = View.GONE
            }

            /**
             * Called both at the end of the list and when offline. The network check decides
             * whether the text is the no-more-orders message on a white background or the
             * check-internet message.
             */
            fun showEnd(position: Int, context: Context) {
                itemView.findViewById<DotProgressBar>(Id.footerProgress).visibility = View.GONE
                itemView.findViewById<TextView>(Id.footerMessage).visibility = View.VISIBLE
                if (networkUtil.isConnected()) {
                    itemView.findViewById<TextView>(Id.footerMessage)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.white_color))
                    itemView.findViewById<TextView>(Id.footerMessage)
                        .text = this@OrdersAdapter.mContext.getString(R.string.no_more_order)
                } else {
                    itemView.findViewById<TextView>(Id.footerMessage)
                        .text = this@OrdersAdapter.mContext.getString(R.string.check_internet)
                }
            }
        }

        /*************Footer View**************************/
        private val glide = ImageLoader.with(mContext)

        /**
         * When there are orders, the footer sits just past the last one. For example, 5 orders put
         * the footer at position 5. With no orders it is position 0, though getItemCount is then
         * 0.
         */
        fun isFooterPosition(position: Int): Boolean =
            if (orderList != null && orderList.size > 0) position == orderList.size else position == 0

        /**
         * The footer check comes first, so the layout id affects only the order rows. Any id other
         * than "2", including an empty one, gives TYPE_ORDER.
         */
        override fun getItemViewType(position: Int): Int {
            if (isFooterPosition(position)) {
                return TYPE_FOOTER
            } else if (OrderLayoutState.layoutId == "1") {
                return TYPE_ORDER
            } else if (OrderLayoutState.layoutId == "2") {
                return TYPE_ORDER_1
            } else {
                return TYPE_ORDER
            }
        }

        override fun getItemCount(): Int {
        // An empty or null list gives 0 rows, so no footer is drawn. For example, 5 orders give 6
        // rows.
        return if (orderList != null && orderList.size > 0) orderList.size + EXTRA_ITEM else 0
        }

        /**
         * Any unknown view type falls back to the TYPE_ORDER layout. Each order holder records the
         * type it was built for.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_FOOTER) {
                val view = activity.layoutInflater.inflate(R.layout.home_page_footer, null)
                LoadingFooterViewHolder(view)
            } else if (viewType == TYPE_ORDER) {
                val view = activity.layoutInflater
                    .inflate(R.layout.my_orders_new_layout, null)
                OrderViewHolder(view, TYPE_ORDER)
            } else if (viewType == TYPE_ORDER_1) {
                val view = activity.layoutInflater
                    .inflate(R.layout.my_orders_item_new1_layout, null)
                OrderViewHolder(view, TYPE_ORDER_1)
            } else {
                val view = activity.layoutInflater.inflate(R.layout.my_orders_new_layout, null)
                OrderViewHolder(view, TYPE_ORDER)
            }
        }

        override fun onBindViewHolder(v: RecyclerView.ViewHolder, position: Int) {
            val type = getItemViewType(position)
            val fulfillment_status: String
            // The TYPE_ORDER rows show the order number, date, line count, total and fulfillment
            // status. Tapping one opens the details screen.
            if (type == TYPE_ORDER) {
                val holder = v as OrderViewHolder
                holder.rowLayout.visibility = View.VISIBLE
                val orderItem = orderList!![position]
                holder.orderIdText
                    .text = String.format(getString(R.string.myorders_tab_order_no), orderItem.orderNumber)
                val created_date_obj = orderItem.getCreatedAt()
                // Dates are formatted in the device's default locale and time zone, for example
                // "05 Mar 2024".
                val sdf = SimpleDateFormat("dd MMM yyyy")
                val created_date = sdf.format(created_date_obj)
                holder.dateText.text = " | $created_date"
                val line_items = orderItem.getLineItems()
                // This counts the order's line items, not the quantities in them, and it requires
                // getLineItems to be non-null.
                holder.itemCountText.text = getString(R.string.item) + " " + line_items!!.size
                // The currency code is added only when the preference read in onCreateView is
                // true. The TYPE_ORDER_1 rows never add it.
                if (isShowCurrency) {
                    holder.totalText
                        .setText(
                            priceFormatter.formatPriceWithCurrency(
                                orderItem.getCurrencyCode(),
                                orderItem.getTotalPrice().toString()
                            )
                        )
                } else {
                    holder.totalText.text =
                        priceFormatter.formatPrice(orderItem.getTotalPrice().toString())
                }

                // The status text is set only when a status exists. The formatted status is
                // wrapped in black bold HTML, and every underscore in the final string becomes a
                // space. For example, a formatted "partially_fulfilled" shows as "partially
                // fulfilled".
                if (orderItem.getFulfillmentStatus() != null) {
                    fulfillment_status = orderItem.getFulfillmentStatus()
                    holder.fulfillmentText.text =
                        Html.fromHtml(
                            (getString(R.string.fulfillment_status) + " : " + "<font color='#000000'>" + "<strong> " + priceFormatter.formatStatus(
                                fulfillment_status.lowercase()
                            )
                                    + "</strong>" + "</font>").replace("_".toRegex(), " ")
                        )
                }

                // The adapter position goes into the Position extra. onActivityResult then puts
                // the returned order back at that same index under request code 302.
                holder.rowLayout.setOnClickListener(View.OnClickListener {

                    val intent = Intent(activity, MyOrdersDetailsActivity::class.java)
                    intent.putExtra("extra_details", orderItem)
                    intent.putExtra("source_screen", requireContext().getString(R.string.tag_source_screen_my_orders))
                    intent.putExtra("Position", position)
                    this@MyOrdersFragment
                        .startActivityForResult(intent, 302)
                    activity
                        .overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                })
                holder.rowView.tag = holder
            } else if (type == TYPE_ORDER_1) {
                // The TYPE_ORDER_1 rows show the date after a grey separator, an order ID label,
                // the line count and a total without currency. They also load the image of the
                // first line item.
                val holder = v as OrderViewHolder
                holder.rowLayout.visibility = View.VISIBLE
                val orderItem = orderList!![position]
                val line_items = orderItem.getLineItems()
                val created_date_obj = orderItem.getCreatedAt()
                val sdf = SimpleDateFormat("dd MMM yyyy")
                val created_date = sdf.format(created_date_obj)
                holder.dateText
                    .setText(
                        Html.fromHtml(
                            " " + "<font color='#BEBEBE'>" + "<light>" +
                                    "   |   " + "</light>" + "</font>" + "<font color='#000000'>" + " " + created_date + "</font>"
                        )
                    )

                holder.orderIdText.text = getString(R.string.order_ID) + ":" + orderItem.orderNumber
                holder.itemCountText.text =
                    getString(R.string.item) + " " + line_items!!.size + " "
                // The total always uses formatPrice here, so the showCurrency setting does not
                // apply to this layout.
                holder.totalText.text =
                    priceFormatter.formatPrice(orderItem.getTotalPrice().toString())
                val relativeLayout: RelativeLayout = holder.rowLayout

                // A "square" image gets a height equal to the cell width, and "vertical" gets the
                // product item height. Any other view type keeps the height from the layout.
                if (image_config != null) {
                    val height_cell_px = this@MyOrdersFragment.resources.getDimension(
                        R.dimen.product_listitem_height
                    )
                    val width_cell_px = this@MyOrdersFragment.resources.getDimension(
                        R.dimen.orderlist_listitem_width
                    )
                    var view_height_px: Int

                    when {
                        image_config!!.getImage_view_type() == "square" -> {
                            view_height_px = this@MyOrdersFragment.resources.getDimension(
                                R.dimen.orderlist_listitem_width
                            ).toInt()
                            holder.imageView.layoutParams.height = view_height_px
                        }
                        image_config!!.getImage_view_type() == "vertical" -> {
                            view_height_px = this@MyOrdersFragment.resources.getDimension(
                                R.dimen.orderlist_listitem_width
                            ).toInt()
                            view_height_px = this@MyOrdersFragment.resources.getDimension(
                                R.dimen.product_listitem_height
                            ).toInt()
                            holder.imageView.layoutParams.height = view_height_px
                        }
                    }

                }

                // Any exception while loading falls back to ShareHelper.prepare with a null
                // source. This includes an order with no line items, where get(0) throws.
                try {
                    ShareHelper.loadImage(
                        mContext, holder.imageView, orderItem.lineItems.get(0).imageInfo
                            .src
                    )
                } catch (e: Exception) {
                    ShareHelper.prepare(mContext, holder.imageView, null)
                    try {
                        e.printStackTrace()
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }

                }


                // This hides the fulfillment text even when the holder's init showed it, so this
                // layout never shows a status.
                holder.fulfillmentText.visibility = View.GONE

                relativeLayout.setOnClickListener {

                    // The status is checked when the row is tapped, not when it is bound. Only
                    // these two statuses set refreshNeeded, so the whole list reloads on return.
                    // Other orders are updated through the 302 result alone.
                    if (orderList!![position].status.equals("PARTIALLY_FULFILLED") || orderList!![position].status.equals("FULFILLED")) {
                        this@MyOrdersFragment.refreshNeeded = true
                    }
                    val intent = Intent(activity, MyOrdersDetailsActivity::class.java)
                    intent.putExtra("extra_details", orderItem)
                    intent.putExtra("source_screen", requireContext().getString(R.string.tag_source_screen_my_orders))
                    intent.putExtra("Position", position)
                    this@MyOrdersFragment.startActivityForResult(intent, 302)
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                }


            } else if (type == TYPE_FOOTER) {
                // The end of the list and being offline both lead to showEnd, which picks its
                // message from the current connection. Progress is shown only while more pages are
                // expected and the device is online.
                val footerViewHolder = v as LoadingFooterViewHolder
                if (endReached) {
                    footerViewHolder.showEnd(position, mContext)
                } else if (networkUtil.isConnected()) {
                    footerViewHolder.showLoading(position, mContext)
                } else {
                    footerViewHolder.showEnd(position, mContext)
                }
            }
        }
    }

    /**
     * This is a single object shared by every fragment and adapter. It is written in onCreateView
     * and read in getItemViewType, so its value lasts beyond one fragment instance.
     */
    object OrderLayoutState {
        var layoutId = ""
    }
}
