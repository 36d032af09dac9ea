/*
 * Feeds a spinner with subscription plans, showing one text row per plan and recycling row views
 * through an ItemHolder stored in each view's tag. The label depends on subscriptionType: "native"
 * plans show optionName and planValue joined by a space, and any other type shows planValue alone.
 */
package quadetra.android.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import quadetra.android.app.R
import privaza.android.baselib.model.integrations.subscriptions.SubscriptionPlanModel

class SubscriptionSpinnerAdapter(private val context: Context, private var dataSource: List<SubscriptionPlanModel>, private val subscriptionType: String) : BaseAdapter() {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return dataSource.size
    }

    /**
     * Returns the plan name, which can differ from the planValue-based label that getView draws.
     */
    override fun getItem(position: Int): Any? {
        return dataSource[position].planName
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ItemHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_spinner, parent, false)
            holder = ItemHolder(view)
            // The holder is kept in the tag, so a recycled convertView reuses its TextView without
            // another lookup.
            view.tag = holder

        } else {
            view = convertView
            holder = convertView.tag as ItemHolder
        }
        // The comparison ignores case, so "Native" and "NATIVE" both take the joined label.
        val name = if (subscriptionType.equals("recharge", ignoreCase = true)) {
            dataSource[position].planValue
        } else if (subscriptionType.equals("native", ignoreCase = true)) {
            dataSource[position].optionName + " " + dataSource[position].planValue
        } else {
            dataSource[position].planValue
        }

        // Populate it with data from this row
        holder.titleView.text = name
        return view
    }

    private class ItemHolder(view: View?) {
        val titleView = view?.findViewById<TextView>(R.id.tvSpinnerTitle) as TextView
    }

}
