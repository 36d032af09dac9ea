/*
 * Shows chat messages in a RecyclerView, using a sender bubble layout for messages whose id suffix
 * matches the current user and a plain bubble for all others. getItemViewType returns 1 or 0,
 * onCreateViewHolder turns that into a layout, and onBindViewHolder passes the message to
 * ChatViewHolder.bind. bind fills in the name, the text, a round letter avatar and an optional
 * reply block. addMessage appends to the caller's own list and refreshes every row.
 */
package quadetra.android.app.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quadetra.android.app.R
import quadetra.android.app.view.avatar.TextAvatarDrawable
import quadetra.android.app.view.avatar.TextAvatarFactory
import privaza.android.baselib.utils.AppConfigHolder
import privaza.android.baselib.model.livestream.ChatInfo

class ChatAdapter(
    private val context: Context,
    private val chatList: MutableList<ChatInfo>,
    private val userId: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Both layouts go to the same holder class, so each layout needs every id that
        // ChatViewHolder reads; its fields are used without null checks.
        val view = if (viewType == 1) {
            LayoutInflater.from(context).inflate(R.layout.item_chat_bubble_sender, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_chat_bubble, parent, false)
        }
        return ChatViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chatInfo = chatList[position]
        // onCreateViewHolder only ever creates ChatViewHolder, so this check always passes.
        if(holder is ChatViewHolder) {
            holder.bind(chatInfo)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Ids are compared only after the first "-", so "abc-42" and "xyz-42" count as the same
        // user. If there is no "-" and TextUtils.indexOf returns -1, the whole id is compared.
        val chatUserId = chatList[position].userId.substring(TextUtils.indexOf(chatList[position].userId, "-") + 1)
        // Example: a current user "room-7" and a message from "7" both reduce to "7", so that
        // message gets type 1.
        val currentUserId = userId.substring(TextUtils.indexOf(userId, "-") + 1)
        // Type 1 selects item_chat_bubble_sender in onCreateViewHolder.
        if (chatUserId == currentUserId) return 1
        return 0
    }

    override fun getItemCount(): Int {
        return chatList.size
    }

    /**
     * notifyDataSetChanged rebinds all rows, not only the new last one.
     */
    fun addMessage(chatInfo: ChatInfo) {
        chatList.add(chatInfo)
        notifyDataSetChanged()
    }

    /**
     * Each view is looked up once per holder and reused on every later bind.
     */
    class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivPic = itemView.findViewById<ImageView>(R.id.ivPic)
        private val tvName = itemView.findViewById<TextView>(R.id.tvName)
        private val tvMsg = itemView.findViewById<TextView>(R.id.tvMsg)
        private val ivReplyPic = itemView.findViewById<ImageView>(R.id.ivReplyPic)
        private val tvReplyName = itemView.findViewById<TextView>(R.id.tvReplyName)
        private val tvReplyMsg = itemView.findViewById<TextView>(R.id.tvReplyMsg)
        private val clReply = itemView.findViewById<RelativeLayout>(R.id.clReply)
        private val context = itemView.context

        /**
         * The reply block is set to GONE when replyInfo is null, so a recycled holder does not
         * keep a previous message's reply.
         */
        fun bind(chatInfo: ChatInfo?) {
            ivPic.setImageDrawable(createAvatar(chatInfo!!.userId))
            tvMsg.text = chatInfo.text
            tvName.text = shortName(chatInfo.userId)
            chatInfo.replyInfo?.let {
                clReply.visibility = View.VISIBLE
                // A non-empty clientBasicInfo.name takes priority over the reply's own userId.
                // Without client info, or with an empty name, it.userId is used, and the !! throws
                // if that is null.
                val name = if (AppConfigHolder.clientBasicInfo != null) {
                    if (AppConfigHolder.clientBasicInfo.name.isNotEmpty())
                        AppConfigHolder.clientBasicInfo.name else it.userId!!} else it.userId!!
                // The reply avatar's letter and color both come from the chosen name.
                ivReplyPic.setImageDrawable(createAvatar(name))
                tvReplyMsg.text = chatInfo.replyInfo?.text
                tvReplyName.text = name
            } ?: run {
                clReply.visibility = View.GONE
            }
        }

        /**
         * Drops everything up to and including the first "-": "abc-Sam" becomes "Sam", "a-b-c"
         * becomes "b-c", and a name with no "-" is returned unchanged.
         */
        private fun shortName(name: String): String {
            var returnName = name
            if (name.contains("-")) {
                returnName = name.substring(name.indexOf("-") + 1, name.length)
            }
            return returnName
        }

        /**
         * The letter comes from the short name but the color comes from the full name, so
         * "abc-sam" and "xyz-sam" share the letter "S" while their colors are keyed on different
         * strings. An empty name shows "NA".
         */
        private fun createAvatar(name: String): TextAvatarDrawable {
            val nameStr =
                if (!TextUtils.isEmpty(name)) shortName(name).substring(0, 1) else "NA"
            val color = TextAvatarFactory.ColorGenerator.getColor(name)
            return TextAvatarDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .fontSize(30)
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound(nameStr, color)
        }
    }

}
