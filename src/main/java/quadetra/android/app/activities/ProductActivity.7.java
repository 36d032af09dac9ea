package quadetra.android.app.activities;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;

import privaza.android.baselib.callbacks.ActivityCallback;
import privaza.android.baselib.model.ImageConfigModel;

public class ProductActivity extends BaseActivity implements ActivityCallback {
    private LinearLayout headerLayout =null;
    TextView subtitleView=null;

    private boolean isGridView=true;

    private String sortKey = "";
    private String columnCount ="1";

    private ImageConfigModel imageConfig;
    private int gridImageWidth;
    private int columnWidth;


    /**
     * Routes handler messages by their what code to the matching response method; any code not
     * listed falls through to the base Handler.
     */
    private class MessageHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {
                case 9:
                    onProductsResponse(msg);
                    return;
                case 10:
                    handleStatusMessage(msg);
                    return;
                case 12:
                    onFilterResponse(msg);
                    return;
                case 33:
                    onReviewResponse(msg);
                    return;
                case 34:
                    onSortResponse(msg);
                    return;
                case 59:
                    onSettingsResponse(msg);
                    return;
            }

            // Reached only for codes with no case above; every handled code returns before this
            // line.
            super.handleMessage(msg);
        }
    }

    /**
     * Adapter for the product list; the view type picks between a spacer row, a product row, the
     * shared empty view and a promo banner.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

          private final View emptyView;
        private final int columns;

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View view) {
                super(view);
            }
        }

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View view) {
                super(view);
                collectionsLayout = (LinearLayout) view.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View view) {
                super(view);
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.home_dummy_layout);
                // Forces the spacer to full width and a fixed top_margin_60 height, whatever the
                // inflated layout declares.
                layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60)));
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each case assigns and returns its own view holder, so this null is only the starting
            // value.
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    return new DummyViewHolder(view);
                case 1:
                // Types 1 and 3 share a path; type 3 sizes the image from columnWidth for a single
                // column, type 1 from gridImageWidth.
                case 3:

                    // The grid or list choice is read when the holder is created, so holders made
                    // before isGridView changes keep the old layout.
                    if (isGridView) {
                        View gridItem;
                        int width;
                        int height;

                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "square":
                                    if (viewType == 3) {
                                        //this is for single column view
                                        width = columnWidth;
                                        height = width;
                                    } else {
                                        width = gridImageWidth;
                                        // Square grid cells are shortened by 2.5 item margins;
                                        // with gridImageWidth 300 and item_margin 8, the size is
                                        // 300 by 280.
                                        height = width - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    // columnCount is compared as a string, so only the exact value
                                    // "2" selects the two-column layout; any other value uses
                                    // layout 1.
                                    if (columnCount.equals("2")) {
                                        //product_grid_item_2
                                        gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        //otherwise use layout 1
                                        gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }

                                    break;
                                case "vertical":
                                    if (viewType == 3) {
                                        //this is for single column view
                                        width = columnWidth;
                                        // Vertical images are 1.5 times taller than wide; a
                                        // columnWidth of 400 gives a height of 600.
                                        height = (int) (columnWidth * 1.5);
                                    } else {
                                        width = gridImageWidth;
                                        // The margin is subtracted after the 1.5 scaling; with
                                        // gridImageWidth 300 and item_margin 8, the height is 450
                                        // - 20 = 430.
                                        height = (int) (gridImageWidth * 1.5)
                                                - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    if (columnCount.equals("2")) {
                                        //product_grid_item_2
                                        gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        //otherwise use layout 1
                                        gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                default:
                                    //any other image view type
                                    if (columnCount.equals("2")) {
                                        width = gridImageWidth;
                                        height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                        gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                        // -1 for both sizes is passed to ProductViewHolder in
                                        // place of a computed size, for the generic
                                        // product_grid_item layout.
                                        height = -1;
                                        width = -1;
                                    }
                                    break;
                            }
                        } else {
                            //without an image config the type-specific sizes are skipped
                            if (columnCount.equals("2")) {
                                //product_grid_item_2
                                width = gridImageWidth;
                                // Without an image config, two-column cells keep the grid width
                                // but take the fixed item_grid_original_height.
                                height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                            } else {
                                //otherwise use product_grid_item
                                gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                height = -1;
                                width = -1;
                            }
                        }
                        return new ProductViewHolder(gridItem, width, height);
                    } else {
                        //using list view
                        View listItem;
                        int width;
                        int height;

                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "square":

                                    // List rows use a fixed product_listitem_width, independent of
                                    // the grid widths.
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    //square for square image type
                                    height = width;
                                    break;
                                case "vertical":
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);

                                    listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    // Same 1.5 ratio as the grid; a list width of 120 gives a
                                    // height of 180.
                                    height = (int) (width * 1.5);
                                    break;
                                default:
                                    //any other image view type
                                    listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                    // Unknown image types fall back to the generic list layout
                                    // with -1 sizes, matching the null-config branch.
                                    width = -1;
                                    height = -1;
                                    break;
                            }
                        }else {
                            //if image config model is null
                            listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                            height = -1;
                            width = -1;
                        }
                        return new ProductViewHolder(listItem, width, height);
                    }

                case 2:


                    // Returns the same emptyView instance each time, so only one holder of this
                    // type can be attached to a parent at once.
                    view = emptyView;
                    return new EmptyViewHolder(view);
                case 4:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionsViewHolder(view);
            }

            // Reached only for view types outside 0 to 4.
            return null;
        }


        /**
         * column is stored as columns; the sizing above reads the activity's columnCount string,
         * not this value.
         */
        public ProductAdapter(int column, View emptyView) {
            this.emptyView = emptyView;
            this.columns = column;
        }
    }




}
