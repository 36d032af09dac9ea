package quadetra.android.app.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import quadetra.android.app.adapters.ChatAdapter
import quadetra.android.app.R
import quadetra.android.app.utils.LiveStreamUtils
import quadetra.android.app.utils.PrefsHelper
import privaza.android.baselib.model.livestream.ChatInfo
import privaza.android.baselib.model.livestream.LiveStreamInfo

/**
 * Stand-in for the live-stream player (a streaming service can't run here): shows one live stream
 * and its chat. The caller stores the stream as JSON in prefs under "livestreaming" + the
 * integrations string before starting this screen; with nothing stored the screen closes. Chat
 * messages typed here join the chat as the viewer's own ("android-" + the customer's first name,
 * or "Guest").
 */
class LiveStreamingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val json = PrefsHelper.getInstance(this).getString("livestreaming" + getString(R.string.integrations), "")
        if (json.isEmpty()) {
            finish()
            return
        }
        setContentView(R.layout.activity_live_stream)
        val liveStreamInfo = Gson().fromJson(json, LiveStreamInfo::class.java)
        findViewById<TextView>(R.id.tvStreamTitle).text = liveStreamInfo.name
        findViewById<TextView>(R.id.tvStreamTime).text =
            LiveStreamUtils.DateFormatter.formatTime(liveStreamInfo.startTime * 1000)
        val ownerName = findViewById<TextView>(R.id.tvStreamOwnerName)
        val influencers = liveStreamInfo.influencers
        if (influencers != null && influencers.isNotEmpty()) {
            ownerName.text = influencers[0].name
        } else {
            ownerName.visibility = View.GONE
        }
        val customer = SDKUtility.getCustomer()
        val userId = "android-" + if (Utility.getInstance(this).IsUserLoggedIn() && customer != null) customer.firstName else getString(R.string.guest)
        val chat = ChatAdapter(this, ArrayList(), userId)
        findViewById<RecyclerView>(R.id.rvChat).apply { layoutManager = LinearLayoutManager(context); adapter = chat }
        val message = findViewById<EditText>(R.id.etChat)
        findViewById<View>(R.id.btnSend).setOnClickListener {
            if (message.text.isNotBlank()) {
                chat.addMessage(ChatInfo(userId, message.text.toString()))
                message.text.clear()
            }
        }
    }
}
