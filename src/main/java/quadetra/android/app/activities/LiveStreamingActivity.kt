package quadetra.android.app.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import quadetra.android.app.R
import quadetra.android.app.utils.LiveStreamUtils
import quadetra.android.app.utils.PrefsHelper
import privaza.android.baselib.model.livestream.LiveStreamInfo

/**
 * Shows one live stream. The caller stores the stream as JSON in prefs under "livestreaming" +
 * the integrations string before starting this screen; with nothing stored the screen closes.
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
    }
}
