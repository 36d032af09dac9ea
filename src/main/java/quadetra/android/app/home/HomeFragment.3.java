package quadetra.android.app.home;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import quadetra.android.app.R;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;

public class HomeFragment extends BaseFragment2 {
    private int containerHeight;

    public ArrayList<LayoutModel> layoutModels;
    boolean isRefreshing2 = false;
    public boolean hasNewUpdates = false;

    public boolean hasBanners = false;

    private ProgressDialog progressDialog = null;
    int scrollPosition = 0;

    /**
     * Senders reply through this Messenger, so results arrive on the thread whose looper created
     * the MessageHandler.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    private void addWebViewLayout(LinearLayout containerLayout, LayoutModel layoutModel, boolean isChild) {
        ArrayList<BannerModel> layoutModelArrayList;
        containerLayout.setVisibility(View.VISIBLE);
        LinearLayout row;
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int dimension = getResources().getDisplayMetrics().widthPixels;
        int reduced_height = 0;
        final com.f.b.t mPicasso = privaza.android.baselib.PicassoProvider.getPicasso(getContext());
        // A model with children is handled by recursing once per child with isChild false, so each
        // child builds its own row and the parent's own list is ignored.
        if (layoutModel.getLayoutModels() != null && layoutModel.getLayoutModels().size() > 0) {
            for (int i = 0; i < layoutModel.getLayoutModels().size(); i++) {
                addWebViewLayout(containerLayout, layoutModel.getLayoutModels().get(i), false);
            }
        } else {
            // Each leaf row gets a quarter of containerHeight, multiplied by a positive limit;
            // e.g. containerHeight 800 with limit 2 gives 200 * 2 = 400 px.
            reduced_height = containerHeight / 4;
            if (layoutModel.getLimit() > 0) {
                reduced_height = reduced_height * layoutModel.getLimit();
            }

            row = new LinearLayout(context);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            layoutModelArrayList = layoutModel.getList();
            if (layoutModelArrayList != null && layoutModelArrayList.size() > 0) {
                // Weight sum counts every banner, including those skipped for an empty URL, so the
                // shown views share less than the full row width.
                row.setWeightSum(layoutModelArrayList.size());
                for (int i = 0; i < layoutModelArrayList.size(); i++) {
                    final BannerModel mBannerMyntra = layoutModelArrayList.get(i);
                    final String imageUrl = mBannerMyntra.getBanner_url();

                    // Banners without a URL are skipped instead of showing a blank placeholder;
                    // the index i still advances, so tags keep list positions.
                    if (TextUtils.isEmpty(imageUrl)) {
                        continue;
                        //when no image, didn't show blank place holder
                    }

                    View mView;

                    mView = mInflater.inflate(R.layout.shelf_image_layout,
                            null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1.0f;
                    mView.setLayoutParams(layoutParams);
                    final ImageView imageView = (ImageView) mView.findViewById(R.id.popular_offer_1);
                    // The tag stores the list index, which the click listener parses back as the
                    // position passed to handleBannerClick.
                    mView.setTag(i);
                    imageView.getLayoutParams().height = reduced_height;
                    // Only an image type equal to "gif" (case-sensitive) goes through Glide so it
                    // can animate; everything else loads through Picasso.
                    if (!TextUtils.isEmpty(mBannerMyntra.getImage_type()) && mBannerMyntra.getImage_type().equals("gif")) {
                        com.bumptech.glide.b_2.a(this)
                                .a(imageUrl)
                                .c(30000)
                                .b(R.drawable.icon_product_no_image)
                                .a(com.bumptech.glide.load.b.j.e)
                                .a(imageView);
                    } else {
                        final ImageView finalImageView = imageView;
                        final int finalReduced_height = reduced_height;
                        final int finalDimension = dimension;
                        mPicasso
                                .a(imageUrl)
                                .a(0, reduced_height)
                                .a(imageView, new com.f.b.e_2() {
                                    @Override
                                    public void onSuccess() {
                                        //load successfully
                                    }

                                    @Override
                                    public void onError() {
                                        // The retry only runs while the fragment is still
                                        // attached, because it uses context and resources.
                                        if (isAdded()) {
                                            //load  again with target size
                                            mPicasso
                                                    .a(imageUrl)
                                                    .a(new privaza.android.baselib.ResizeTransformation(context, finalDimension, finalReduced_height))
                                                    .a(finalImageView, new com.f.b.e_2() {
                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onError() {
                                                            finalImageView.setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                        }
                                    }
                                });
                    }

                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = 0;
                            try {
                                // Falls back to position 0 if the tag is missing or not a number.
                                position = Integer.parseInt(view.getTag().toString());
                            } catch (Exception e) {
                            }
                            handleBannerClick(getString(R.string.tag_type_promo), mBannerMyntra, position);
                        }
                    });

                    // A child adds its image views straight to the container; a top-level model
                    // adds them to a horizontal row, and the row is added once after the loop.
                    if (isChild) {
                        containerLayout.addView(mView);

                    } else {
                        row.addView(mView);
                    }
                }

                if (!isChild) {
                    containerLayout.addView(row);
                }
            } else {
                // An empty or null list hides the whole container, including views added earlier
                // by sibling models that share it.
                containerLayout.setVisibility(View.GONE);
            }
        }

    }

    private void populateBanners(LinearLayout containerLayout, privaza.android.baselib.model.LayoutModel layoutModel) {
        ArrayList<BannerModel> mBannerMyntraList = layoutModel.getList();
        // A null or empty list hides the container and stops before removeAllViews, so old views
        // stay in the hidden container.
        if (mBannerMyntraList == null || mBannerMyntraList.size() <= 0) {
            containerLayout.setVisibility(View.GONE);
            return;
        }
        containerLayout.setVisibility(View.VISIBLE);
        // Clears earlier banners so repeated calls do not stack views.
        containerLayout.removeAllViews();
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int width = getResources().getDisplayMetrics().widthPixels;

        final com.f.b.t mPicasso = privaza.android.baselib.PicassoProvider.getPicasso(getContext());

        float weightVal = 0.0f;
        if (layoutModel.getLimit() > 0) {
            // Each view gets an equal share of the row; e.g. limit 4 gives weight 0.25 per view.
            weightVal = 1.0f / layoutModel.getLimit();
        }

        // Loops to getLimit(), not the list size, so a limit larger than the list throws
        // IndexOutOfBoundsException; a limit of 0 or less adds no views.
        for (int i = 0; i < layoutModel.getLimit(); i++) {
            final BannerModel mBannerMyntra = mBannerMyntraList.get(i);
            final String imageUrl = mBannerMyntra.getBanner_url();

            if (TextUtils.isEmpty(imageUrl)) {
                continue;
                //when no image, didn't show blank place holder
            }

            View mView;
            // Layout id "2" uses the circle layout and is the only id that shows the banner name.
            if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                mView = mInflater.inflate(R.layout.home_page_new_collection_image_layout_for_circle,
                        null);
            } else {
                mView = mInflater.inflate(R.layout.home_page_new_collection_image_layout,
                        null);
            }
            TextView textView = (TextView) mView.findViewById(R.id.home_page_collection_image_layout_textView);

            if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                textView.setText(mBannerMyntra.getBanner_name());
                textView.setVisibility(View.VISIBLE);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.weight = weightVal;
            mView.setLayoutParams(layoutParams);
            final ImageView imageView = (ImageView) mView.findViewById(R.id.popular_offer_1);
            mView.setTag(i);
            // Default height is containerHeight minus one bottom margin; only layout id "1"
            // applies it to the image, and other ids other than "square" keep the layout's own
            // height.
            int reduced_height = containerHeight - (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
            if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                imageView.getLayoutParams().height = reduced_height;
            } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                // "square" makes the height equal to the screen width minus two margins; e.g.
                // width 1080 and a 16 px margin give 1048 px.
                reduced_height = width - ((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) + (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                imageView.getLayoutParams().height = reduced_height;
            }

            if (!TextUtils.isEmpty(mBannerMyntra.getImage_type()) && mBannerMyntra.getImage_type().equals("gif")) {
                com.bumptech.glide.b_2.a(this)
                        .a(imageUrl)
                        .c(30000)
                        .b(R.drawable.icon_product_no_image)
                        .a(com.bumptech.glide.load.b.j.e)
                        .a(imageView);
            } else {
                final ImageView finalImageView = imageView;
                // The retry uses the height chosen above, so a "square" banner keeps its square
                // size when it is reloaded.
                final int finalHeight = reduced_height;
                mPicasso
                        .a(imageUrl)
                        .a(0, reduced_height)
                        .a(imageView, new com.f.b.e_2() {
                            @Override
                            public void onSuccess() {
                                //load successfully
                            }

                            @Override
                            public void onError() {
                                if (isAdded()) {
                                    //load  again with target size
                                    mPicasso
                                            .a(imageUrl)
                                            .a(new privaza.android.baselib.ResizeTransformation(context, width, finalHeight))
                                            .a(finalImageView, new com.f.b.e_2() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    finalImageView.setImageResource(R.drawable.icon_product_no_image);
                                                }
                                            });
                                }
                            }
                        });
            }

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = 0;
                    try {
                        position = Integer.parseInt(view.getTag().toString());
                    } catch (Exception e) {
                    }
                    handleBannerClick(getString(R.string.tag_type_promo), mBannerMyntra, position);
                }
            });


            containerLayout.addView(mView);


        }
    }

    // Dispatches loaded results by message code; unknown codes go to the default handler
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Codes 9, 10, 55 and 59 are routed to their response handlers; any other code goes to
            // the base Handler.
            switch (message.what) {
                case 9: {
                    handleProductListResponse(message);
                    break;
                }
                case 10: {
                    handleLimespotResponse(message);
                    break;
                }
                case 55: {
                    handleLimespotError(message);
                    break;
                }
                case 59: {
                    handleLayoutProductsResponse(message);
                    break;
                }
                default: {
                    super.handleMessage(message);
                    break;
                }
            }
        }
    }
}
