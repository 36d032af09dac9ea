/*
 * Lists live streams in a RecyclerView mixed with section header rows. Each LiveStreamInfo carries
 * its own viewType: 0 is a header, and any other value is a stream card. Headers take their title
 * from the status of the item in their slot. Cards show a title, start time, first influencer and
 * a play background colored by status. Tapping a card stores the stream as JSON, plus its
 * lastModified, in preferences, then starts LiveStreamingActivity with an Intent that has no
 * extras.
 */
package quadetra.android.app.adapters

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import quadetra.android.app.R
import quadetra.android.app.activities.LiveStreamingActivity
import quadetra.android.app.utils.LiveStreamUtils
import quadetra.android.app.utils.PrefsHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import privaza.android.baselib.utils.AppConfigHolder
import privaza.android.baselib.model.livestream.LiveStreamInfo

class LiveStreamAdapter(
    private val context: Context,
    private var livestreamList: List<LiveStreamInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // viewType 0 gets the section layout; every other value gets the stream card layout.
        return if (viewType == 0) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.adapter_live_stream_section, parent, false)
            SectionViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(context).inflate(R.layout.adapter_live_stream, parent, false)
            LiveStreamViewHolder(view)
        }
    }

    /**
     * Keeps the given list reference instead of copying it, then redraws every row.
     */
    fun setLiveStreams(templivestreamList: List<LiveStreamInfo>) {
        livestreamList = templivestreamList
        notifyDataSetChanged()
    }

    fun getLiveStreams(): List<LiveStreamInfo> {
        return livestreamList
    }

    /**
     * Header rows also index livestreamList, so each header is itself a LiveStreamInfo whose
     * status picks the title.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val liveStreamInfo = livestreamList[position]
        if (holder is LiveStreamViewHolder) {
            holder.bind(liveStreamInfo)
        } else if(holder is SectionViewHolder) {
            holder.bind(liveStreamInfo)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The type is read straight from the data, so whoever builds the list decides where
        // headers appear.
        return livestreamList[position].viewType
    }

    override fun getItemCount(): Int {
        return livestreamList.size
    }

    class LiveStreamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val viewStreamPlayBg = itemView.findViewById<ImageView>(R.id.viewStreamPlayBg)
        private val ivPlay = itemView.findViewById<ImageView>(R.id.ivPlay)
        private val tvStreamTitle = itemView.findViewById<TextView>(R.id.tvStreamTitle)
        private val tvStreamTime = itemView.findViewById<TextView>(R.id.tvStreamTime)
        private val tvStreamOwnerName = itemView.findViewById<TextView>(R.id.tvStreamOwnerName)
        private val tvStreamOwnerRole = itemView.findViewById<TextView>(R.id.tvStreamOwnerRole)
        private val groupModerate = itemView.findViewById<Group>(R.id.groupModerate)
        val context = itemView.context

        /**
         * The background stays gray unless status equals "in_progress", ignoring case. A null item
         * skips all text setup but still gets the gray background.
         */
        fun bind(liveStreamInfo: LiveStreamInfo?) {
            var color = R.color.gray_color
            liveStreamInfo?.let {
                if(it.status.equals("in_progress",ignoreCase = true)) {
                    ivPlay.visibility = View.VISIBLE
                    color = R.color.red_circle
                } else {
                    ivPlay.visibility = View.GONE
                }
                tvStreamTitle.text = it.name
                // startTime is treated as seconds. The multiply happens after widening to Long, so
                // 1,700,000,000 s becomes 1,700,000,000,000 ms without Int overflow.
                tvStreamTime.text = LiveStreamUtils.DateFormatter.formatTime(it.startTime.toInt().toLong()*1000)
                // Only the first influencer is shown. A null or empty list hides the whole
                // moderator group.
                it.influencers?.let { influencers ->
                    if(influencers.size > 0) {
                        groupModerate.visibility = View.VISIBLE
                        tvStreamOwnerRole.text = influencers[0].designation
                        tvStreamOwnerName.text = influencers[0].name
                    } else {
                        groupModerate.visibility = View.GONE
                    }
                } ?: run {
                    groupModerate.visibility = View.GONE
                }
            }
            // The listener is replaced on every bind and captures this bind's item, so a recycled
            // card opens the stream it currently shows.
            itemView.setOnClickListener {
                // The JSON is stored under "livestreaming" followed by the integrations string
                // resource.
                val uniqueId = "livestreaming" + context.getString(R.string.integrations)
                val intentStore = Gson().toJson(liveStreamInfo).toString()
                PrefsHelper.getInstance(context).putString(
                    uniqueId, intentStore
                )
                // The key is AppConfigHolder.livestreaming_last_modified. The !! throws on tap if
                // the bound item was null.
                PrefsHelper.getInstance(context).putString(
                    AppConfigHolder.livestreaming_last_modified, liveStreamInfo!!.lastModified.toString()
                )
                // The Intent carries no extras, so the stream reaches the activity only through
                // the two stored preference values.
                val intent = Intent(context, LiveStreamingActivity::class.java)
                context.startActivity(intent)
            }
            // Glide draws a solid ColorDrawable, center-cropped with 14 px rounded corners.
            Glide.with(context)
                .load(ColorDrawable(
                    ContextCompat.getColor(context,color)))
                .transform(CenterCrop(), RoundedCorners(14))
                .into(viewStreamPlayBg)
        }
    }

    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvSeparateTitle = itemView.findViewById<TextView>(R.id.tvSeparateTitle)

        fun bind(liveStreamInfo: LiveStreamInfo?) {
            // "in_progress" gives "Live Streams" and "ended" gives "Ended Streams", both ignoring
            // case. Any other status, including an empty one, gives "Upcoming Streams".
            tvSeparateTitle.text = if(liveStreamInfo!!.status.equals("in_progress",ignoreCase = true)) "Live Streams"
            else if(liveStreamInfo.status.equals("ended",ignoreCase = true))
                "Ended Streams"
            else "Upcoming Streams"
        }

    }

}
