/*
 * Checks five list adapters by creating and binding single rows directly, without laying out a
 * RecyclerView, and then reading the resulting views. Models are built from JSON through Gson, so
 * each case sets only the fields it needs. One activity and one FrameLayout parent are shared by
 * every helper. The parent supplies layout params for inflation, and the activity's shadow records
 * any screen a row starts.
 */
package quadetra.android.app.adapters

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import privaza.android.baselib.NotificationModel
import privaza.android.baselib.model.ClientBasicInfo
import privaza.android.baselib.model.integrations.ReviewlistModel
import privaza.android.baselib.model.integrations.subscriptions.SubscriptionPlanModel
import privaza.android.baselib.model.livestream.ChatInfo
import privaza.android.baselib.model.livestream.LiveStreamInfo
import privaza.android.baselib.utils.AppConfigHolder
import quadetra.android.app.R
import quadetra.android.app.ResourceIds
import quadetra.android.app.activities.LiveStreamingActivity

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val parent = FrameLayout(activity)

    /**
     * The reified type lets each call name its model class in angle brackets; fields absent from
     * the text are not set by Gson.
     */
    private inline fun <reified T> json(text: String): T = Gson().fromJson(text, T::class.java)

    /**
     * Does for one row what RecyclerView does: asks the adapter for the view type at the position,
     * creates a holder of that type and binds it, so header, item and footer rows each get their
     * own layout.
     */
    private fun bind(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, position: Int): View {
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun chatShowsOwnMessagesWithTheSenderBubbleAndLabelsRepliesWithTheShopName() {
        // The reply label reads the shop name from this holder, so it is set before the adapter
        // binds.
        AppConfigHolder.clientBasicInfo = ClientBasicInfo("Corner Shop")
        val chats = mutableListOf(
            json<ChatInfo>("""{"userId":"web-42","text":"Is it in stock?"}"""),
            json<ChatInfo>("""{"userId":"host-Anna","text":"Yes!","replyInfo":{"userId":"web-42","text":"Is it in stock?"}}"""))
        val adapter = ChatAdapter(activity, chats, "app-42")

        // With the viewer given as app-42, the message from web-42 takes type 1 and the host's
        // reply takes type 0.
        assertEquals(1, adapter.getItemViewType(0))
        assertEquals(0, adapter.getItemViewType(1))
        // The bound name drops the host- prefix, leaving Anna, and the quoted message's block is
        // shown.
        val reply = bind(adapter, 1)
        assertEquals("Anna", reply.text(R.id.tvName))
        assertEquals("Yes!", reply.text(R.id.tvMsg))
        assertEquals(View.VISIBLE, reply.findViewById<View>(R.id.clReply).visibility)
        assertEquals("Corner Shop", reply.text(R.id.tvReplyName))
    }

    @Test
    fun liveStreamRowsShowSectionsAndOpenTheStream() {
        // viewType in the JSON picks the row: 0 is a section header worded from its status, ended
        // giving Ended Streams, and 1 is a stream row.
        val header = json<LiveStreamInfo>("""{"viewType":0,"status":"ended"}""")
        val stream = json<LiveStreamInfo>("""{"viewType":1,"status":"in_progress","name":"Spring drop","startTime":1700000000,
            "lastModified":17,"influencers":[{"name":"Mia","designation":"Stylist"}]}""")
        val adapter = LiveStreamAdapter(activity, listOf(header, stream))

        assertEquals("Ended Streams", bind(adapter, 0).text(R.id.tvSeparateTitle))
        val row = bind(adapter, 1)
        assertEquals("Spring drop", row.text(R.id.tvStreamTitle))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ivPlay).visibility)
        assertEquals("Mia", row.text(R.id.tvStreamOwnerName))

        // A tap starts the stream screen from the adapter's activity; building that screen from
        // the captured intent checks that its extras carry the title and the first influencer
        // through.
        row.performClick()
        val started: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(LiveStreamingActivity::class.java.name, started.component!!.className)
        val screen = Robolectric.buildActivity(LiveStreamingActivity::class.java, started).setup().get()
        assertEquals("Spring drop", screen.findViewById<TextView>(R.id.tvStreamTitle).text.toString())
        assertEquals("Mia", screen.findViewById<TextView>(R.id.tvStreamOwnerName).text.toString())
    }

    @Test
    fun notificationRowsBindAndReportClicksThenEndWithTheEndMessage() {
        var clicked = -1
        // The click callback only records the position it receives.
        val adapter = NotificationAdapter(activity) { _, position -> clicked = position }
        adapter.addAll(listOf(
            json<NotificationModel>("""{"title":"Sale","message":"20% off today","timestamp":1700000000}"""),
            json<NotificationModel>("""{"title":"New in","message":"Fresh arrivals"}""")))

        val row = bind(adapter, 0)
        assertEquals("Sale", row.text(R.id.notificationTitle))
        assertEquals("20% off today", row.text(R.id.notificationMessage))
        // A row with a timestamp shows its time; the second model has none, so its time view is
        // GONE.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.notificationTime).visibility)
        assertEquals(View.GONE, bind(adapter, 1).findViewById<View>(R.id.notificationTime).visibility)
        row.findViewById<View>(R.id.notificationContainer).performClick()
        assertEquals(0, clicked)

        // The loading footer, added and then removed, must not stay behind: after showEndOfList
        // the count is the two notifications plus one end row, 3, and that row at index 2 holds
        // the end message.
        adapter.addLoadingFooter()
        adapter.removeLoadingFooter()
        adapter.showEndOfList()
        assertEquals(3, adapter.itemCount)
        assertEquals("No more notifications", bind(adapter, 2).text(ResourceIds.Id.footerMessage))
    }

    @Test
    fun reviewRowsShowTheReviewThenTheFooter() {
        val footer = View(activity)
        val review = json<ReviewlistModel>("""{"display_name":"ana","created_at":"2020-05-01T14:30:00","score":4,
            "title":"<b>Great</b>","content":"Fits well","votes_up":3,"votes_down":1}""")
        // The list holds one review and the footer view passed in is appended after it, giving 2
        // items.
        val adapter = ReviewAdapter(footer, activity, listOf(review), 1, false)

        assertEquals(2, adapter.itemCount)
        val row = bind(adapter, 0)
        // The initial is the display name's first letter upper-cased, so ana gives A;
        // 2020-05-01T14:30:00 shows as day, month and two-digit year, 01/05/20; score 4 fills the
        // rating bar and the HTML title shows without its tags.
        assertEquals("A", row.text(R.id.reviewerInitial))
        assertEquals("01/05/20", row.text(R.id.reviewDate))
        assertEquals(4f, row.findViewById<RatingBar>(R.id.reviewRating).rating)
        assertEquals("Great", row.text(R.id.reviewTitle))
        assertEquals("3", row.text(R.id.reviewVotesUp))
        // The footer position returns the very view given to the constructor.
        assertEquals(footer, bind(adapter, 1))
    }

    @Test
    fun subscriptionSpinnerPutsTheOptionNameBeforeTheValueOnlyForNativePlans() {
        val plan = json<SubscriptionPlanModel>("""{"optionName":"Delivery","planName":"Monthly plan","planValue":"1 month"}""")

        // With type native the option name and the plan value are joined by a space; with recharge
        // only the value shows.
        assertEquals("Delivery 1 month", SubscriptionSpinnerAdapter(activity, listOf(plan), "native")
            .getView(0, null, parent).findViewById<TextView>(R.id.tvSpinnerTitle).text.toString())
        assertEquals("1 month", SubscriptionSpinnerAdapter(activity, listOf(plan), "recharge")
            .getView(0, null, parent).findViewById<TextView>(R.id.tvSpinnerTitle).text.toString())
    }
}
