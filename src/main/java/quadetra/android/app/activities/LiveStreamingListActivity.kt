/*
 * Lists live streams read from a saved JSON response in shared preferences and groups them under
 * status headers. It can also open one requested stream straight away. loadSavedResponse parses
 * the string with Gson into displayedItems and adds a header row (viewType 0) each time the status
 * changes, except for "in_progress". setupAdapter creates the adapter once. After that it swaps
 * the adapter's data only when the row count or the highest lastModified differs from the snapshot
 * taken before the reload. A stream_id extra from the intent is matched once and then cleared.
 */
package quadetra.android.app.activities

import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import quadetra.android.app.R
import quadetra.android.app.adapters.LiveStreamAdapter
import quadetra.android.app.utils.PrefsHelper
import com.google.gson.Gson
import privaza.android.baselib.utils.DebugLogger
import privaza.android.baselib.model.livestream.LiveStreamInfo
import privaza.android.baselib.model.livestream.LiveStreamResponse

class LiveStreamingListActivity : BaseActivity() {

    private val TAG = LiveStreamingListActivity::class.java.simpleName
    private var adapter: LiveStreamAdapter? = null
    private var liveStreams: MutableList<LiveStreamInfo> = mutableListOf()
    lateinit var liveStreamResponse: LiveStreamResponse
    lateinit var selectedStreamId: String
    /**
     * These are the rows shown in the list, with header rows and stream rows interleaved; the list
     * is cleared and rebuilt on every apply.
     */
    val displayedItems = mutableListOf<LiveStreamInfo>()
    /**
     * Holds a copy of the adapter's rows from before the last reload, which setupAdapter compares
     * against to decide whether to refresh.
     */
    private var previousItems = mutableListOf<LiveStreamInfo>()
    lateinit var handler: Handler
    lateinit var runnable: Runnable
    /**
     * Holds the id of a stream to open once the list loads. Empty means none, and it is reset to
     * empty once a stream matches.
     */
    var streamId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_stream_list)

        if(intent.hasExtra("stream_id")) {
            // toString on a null String? gives the text "null".
            streamId = intent.getStringExtra("stream_id").toString()
        }

        val backButton = findViewById<ImageView>(R.id.back_button)
        backButton.setOnClickListener { onBackPressed() }

    }

    override fun loadSavedResponse() {
        val response = sharedPreferences.getString("livestreamingresponse", "")
        DebugLogger.log(TAG, "response >> $response")
        // A missing key returns the default empty string, which shows the empty-state text instead
        // of the list.
        if (response!!.isNotEmpty()) {
            if (adapter != null) {
                // toMutableList copies the rows, so this snapshot survives when displayedItems is
                // cleared in applyResponse.
                previousItems = adapter!!.getLiveStreams().toMutableList()
            }
            applyResponse(response)
        } else {
            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            findViewById<TextView>(R.id.empty_textView).visibility = View.VISIBLE
        }
    }

    private fun applyResponse(response: String) {
        val gson = Gson()
        liveStreamResponse = gson.fromJson(response, LiveStreamResponse::class.java)
        liveStreams = liveStreamResponse.liveStreamList
        DebugLogger.log(TAG, "setButtonLiveStream size >> " + liveStreams.size)
        if (liveStreams.size > 0) {
            findViewById<TextView>(R.id.empty_textView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            displayedItems.clear()
            var streamInfoToOpen: LiveStreamInfo? = null
            var headerStatusPrevious = ""
            for (i in liveStreams.indices) {
                val liveStream = liveStreams[i]
                if(!TextUtils.isEmpty(streamId) && liveStream.id.toString().equals(streamId)){ // Open the requested stream directly.
                    streamId = ""
                    streamInfoToOpen = liveStream
                }
                // A status header starts each group of streams, except for in-progress ones.
                if (headerStatusPrevious.isEmpty() || !headerStatusPrevious.equals(liveStream.status, true)) {
                    // Example: statuses upcoming, upcoming, in_progress, completed give
                    // header(upcoming), s1, s2, s3, header(completed), s4. Grouping ignores case,
                    // but the in_progress test is case-sensitive, so only the exact lowercase
                    // value skips its header.
                    headerStatusPrevious = liveStream.status
                    if(!headerStatusPrevious.equals("in_progress", ignoreCase = false)) {
                        val liveStreamInfoHeader = LiveStreamInfo()
                        liveStreamInfoHeader.viewType = 0
                        liveStreamInfoHeader.status = headerStatusPrevious
                        displayedItems.add(liveStreamInfoHeader)
                    }
                }
                displayedItems.add(liveStream)
            }
            // setupAdapter compares against the previousItems captured in loadSavedResponse, so it
            // must run after displayedItems is rebuilt.
            setupAdapter()
            selectedStreamId = response
            if(streamInfoToOpen != null){
                // The chosen stream reaches LiveStreamingActivity as JSON stored through
                // PrefsHelper, not as an intent extra. The key is "livestreaming" followed by the
                // integrations string.
                val name = "livestreaming" + getString(R.string.integrations)
                val liveStreamInfo = Gson().toJson(streamInfoToOpen).toString()
                PrefsHelper.getInstance(applicationContext).putString(name, liveStreamInfo)
                startActivity(Intent(this, LiveStreamingActivity::class.java))
            }
        } else {
            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            findViewById<TextView>(R.id.empty_textView).visibility = View.VISIBLE
        }
        // The isInitialized check avoids the exception that Kotlin throws when an unassigned
        // lateinit property is read; if handler is set, its pending runnable is removed.
        if (::handler.isInitialized) {
            handler.removeCallbacks(runnable)
        }
    }

    private fun setupAdapter() {
        // The first load builds the adapter over displayedItems itself. On later loads, a change
        // in size always resets the data, while an equal size resets it only when the newest
        // lastModified differs.
        if (adapter == null) {
            DebugLogger.log(TAG, "setAdapter")
            adapter = LiveStreamAdapter(this, displayedItems)
            findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        } else if (previousItems.size != displayedItems.size) {
            DebugLogger.log(TAG, "setAdapter: not same size reset")
            adapter!!.setLiveStreams(displayedItems)
        } else {
            if (maxLastModified(displayedItems) != maxLastModified(previousItems)) {
                DebugLogger.log(TAG, "setAdapter: adapter data modified")
                adapter!!.setLiveStreams(displayedItems)
            }
        }
    }


    // Latest lastModified among stream rows, status headers skipped.
    private fun maxLastModified(infoList: List<LiveStreamInfo>): Int {
        // Starting at 0 means an empty list, or one holding only headers, returns 0. For example,
        // lastModified values 5, 12 and 9 give 12.
        var maxLastModified = 0
        for (info in infoList) {
            if (info.viewType != 0) {
                if (info.lastModified!!.toInt() > maxLastModified) {
                    maxLastModified = info.lastModified!!.toInt()
                }
            }
        }
        return maxLastModified
    }
}
