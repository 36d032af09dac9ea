/*
 * Lists product reviews in a RecyclerView, followed by footer rows that reuse one footer view
 * supplied by the caller. getItemCount adds footerCount to the number of reviews, and
 * getItemViewType marks as the footer the position just past the last review, or position 0 when
 * there are no reviews. Review rows inflate product_review_item, and ReviewViewHolder.bindReview
 * fills the initial, name, date, rating, HTML title and body, and vote counts. When the
 * transparent flag is set, bindReview switches the row background to a transparent colour.
 */
package quadetra.android.app.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import quadetra.android.app.R
import quadetra.android.app.ResourceIds
import java.text.SimpleDateFormat
import privaza.android.baselib.model.integrations.ReviewlistModel

class ReviewAdapter//Constructor
    (private val footerview: View, private val mContext: Context, private val reviewlistModel: List<ReviewlistModel>, private val footerCount: Int, private val isTransparent: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val itemType = 1
    private val footerType = 2
    private val transparentFlag: Boolean

    init {
        transparentFlag = isTransparent
    }


    // Footer rows wrap the supplied footerview instead of inflating a layout; any type other than
    // footerType gets a review row.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return if (viewType == footerType) {
            FooterViewHolder(footerview)
        } else if (viewType == itemType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.product_review_item, parent, false)
            ReviewViewHolder(view, transparentFlag)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.product_review_item, parent, false)
            ReviewViewHolder(view, transparentFlag)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {

        // Store the item clicklisteners inside the view holder.
        when (viewHolder.itemViewType) {
            itemType -> {
                (viewHolder as ReviewViewHolder).getPrimaryImage().setOnClickListener { }
                viewHolder.getSecondaryImage().setOnClickListener { }
                // The adapter position indexes the review list directly, because review rows come
                // before the footer.
                viewHolder.bindReview(reviewlistModel[i], i, mContext)
            }
            footerType -> {
            }
        }
    }

    // With 5 reviews the footer is at position 5; with no reviews it is at position 0.
    fun isFooterPosition(position: Int): Boolean {
        return if (reviewlistModel.size > 0) {
            position == reviewlistModel.size
        } else {
            position == 0
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isFooterPosition(position)) footerType else itemType
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        // For example, 5 reviews and a footerCount of 1 give 6 rows, and an empty list with a
        // footerCount of 1 gives only the footer row.
        return if (reviewlistModel.size > 0) reviewlistModel.size + footerCount else footerCount
    }

    /**
     * ViewHolder to hold a reference to each item view for efficient access.
     */
    class ReviewViewHolder(view: View, isTransparent: Boolean) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        /**
         * Copy of the constructor flag, checked on each bind to decide whether to set the
         * transparent background.
         */
        private val transparent: Boolean
        private val primaryImage: ImageView
        private val secondaryImage: ImageView
        private val container: ConstraintLayout

        /** Getters
         *
         */
        fun getPrimaryImage(): ImageView {
            return primaryImage
        }

        fun getSecondaryImage(): ImageView {
            return secondaryImage
        }

        init {

            transparent = isTransparent
            primaryImage = view.findViewById<View>(ResourceIds.ViewIds.reviewPrimaryImage) as ImageView
            secondaryImage = view.findViewById<View>(ResourceIds.ViewIds.reviewSecondaryImage) as ImageView
            container = view.findViewById<View>(ResourceIds.ViewIds.reviewContainer) as ConstraintLayout
        }

        /**
         * Bind reviewer info, review text, rating and helpful vote counts
         *
         * @param reviewinfo Reviewinfo contains all the details of reviews.
         */
        fun bindReview(reviewinfo: ReviewlistModel, i: Int, context: Context) {
            // Uses the first character of the display name, or nothing when the name is empty.
            val firstletterchar = reviewinfo.getDisplay_name().take(1).capitalize()
            // The letter is capitalized, so a name beginning with a lowercase "k" shows "K".
            itemView.findViewById<TextView>(ResourceIds.ViewIds.reviewerInitial).text = firstletterchar.capitalize()
            itemView.findViewById<TextView>(ResourceIds.ViewIds.reviewerName).text = reviewinfo.getDisplay_name()
            val rawValue = reviewinfo.getCreated_at()

            // created_at must match yyyy-MM-dd'T'HH:mm:ss and is shown again as
            // day/month/two-digit year; both formats use the default time zone, so the clock
            // fields carry over unshifted.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val date = sdf.parse(rawValue)
            val formatedDate = SimpleDateFormat("dd/MM/yy").format(date)
            itemView.findViewById<TextView>(ResourceIds.ViewIds.reviewDate).text = formatedDate

            val scores = reviewinfo.getScore()
            // The score must be non-null; it is handed to the RatingBar as a float.
            val valusFloat = scores!!.toFloat()
            itemView.findViewById<RatingBar>(ResourceIds.ViewIds.reviewRating).rating = valusFloat
            // Title and content are rendered as HTML, so tags in the review text turn into
            // formatting.
            itemView.findViewById<TextView>(ResourceIds.ViewIds.reviewTitle).text = Html.fromHtml(reviewinfo.getTitle())
            itemView.findViewById<TextView>(ResourceIds.ViewIds.reviewContent).text = Html.fromHtml(reviewinfo.getContent())
            itemView.findViewById<TextView>(ResourceIds.ViewIds.reviewVotesDown).text = reviewinfo.getVotes_down().toString()
            itemView.findViewById<TextView>(ResourceIds.ViewIds.reviewVotesUp).text = reviewinfo.getVotes_up().toString()
            // Only the transparent case sets a colour, so other rows keep the background from the
            // layout.
            if (transparent) {
                container.setBackgroundColor(context.getResources().getColor(R.color.pdp_background_color_transparent))
            }
        }
    }

    class FooterViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

}
