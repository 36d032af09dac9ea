/*
 * Copies view ids from R.id into named constants for the row adapters, with one nested class for
 * each group of layouts. Each constant only points at an R.id value and holds no logic of its own.
 * Some ids appear twice under different names, so renaming a view in its layout means updating
 * every constant that names it.
 */
package quadetra.android.app;

/**
 * View ids of the row layouts, grouped by the adapters that look them up.
 */
public final class ResourceIds {

    /** product_review_item. */
    public static final class ViewIds {
        /**
         * The views of one product review row; the review adapter finds each view by these ids.
         */
        public static final int reviewPrimaryImage = R.id.reviewPrimaryImage;
        public static final int reviewSecondaryImage = R.id.reviewSecondaryImage;
        public static final int reviewContainer = R.id.reviewContainer;
        public static final int reviewerInitial = R.id.reviewerInitial;
        public static final int reviewerName = R.id.reviewerName;
        public static final int reviewDate = R.id.reviewDate;
        public static final int reviewRating = R.id.reviewRating;
        public static final int reviewTitle = R.id.reviewTitle;
        public static final int reviewContent = R.id.reviewContent;
        public static final int reviewVotesDown = R.id.reviewVotesDown;
        public static final int reviewVotesUp = R.id.reviewVotesUp;

        // shopping_cart_item_checkout_new (the checkout's two item adapters name its views two ways)
        public static final int imgView_product_image = R.id.imgView_product_image;
        public static final int imgView_product_image_pb = R.id.imgView_product_image_pb;
        public static final int titleText = R.id.titleText;
        public static final int variantTitle = R.id.variantTitle;
        public static final int comparePrice = R.id.comparePrice;
        public static final int priceText = R.id.priceText;
        public static final int discountText = R.id.discountText;
        /**
         * These five reuse the ids above under a second set of names, so productImage and
         * imgView_product_image find the same view. Whichever name an adapter uses, the layout
         * needs only one view with that id.
         */
        public static final int productImage = R.id.imgView_product_image;
        public static final int productImageProgress = R.id.imgView_product_image_pb;
        public static final int productTitle = R.id.titleText;
        public static final int finalPrice = R.id.priceText;
        public static final int discountDetails = R.id.discountText;

        // layout_gift_card
        public static final int txtGiftCardAmount = R.id.txtGiftCardAmount;
    }

    /** notification_line_item and home_page_footer. */
    public static final class Id {
        public static final int notificationTitle = R.id.notificationTitle;
        public static final int notificationMessage = R.id.notificationMessage;
        public static final int notificationContainer = R.id.notificationContainer;
        public static final int notificationImage = R.id.notificationImage;
        public static final int notificationTime = R.id.notificationTime;
        /**
         * The footer uses ids named after the home screen's popular products list, so the footer
         * layout has to keep those two view ids.
         */
        public static final int footerProgress = R.id.home_screen_collections_popular_product_progress;
        public static final int footerMessage = R.id.home_screen_collections_popular_product_ends_textview;
    }
}
