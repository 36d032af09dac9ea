package quadetra.android.app.home;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.helpers.AnalyticsLogger;
import quadetra.android.app.helpers.AppConfig;
import quadetra.android.app.helpers.CartRepository;
import quadetra.android.app.helpers.ShareHelper;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import privaza.android.baselib.helpers.AppConfigHolder;
import privaza.android.baselib.helpers.ErrorConstants;
import privaza.android.baselib.helpers.ErrorReportTask;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

public class HomeFragment extends BaseFragment2 {

    /**
     * Replies from the background service are delivered through this messenger to MessageHandler.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    private CartRepository dataHelper;
    public ArrayList<LayoutModel> layoutModels;
    private int containerHeight;
    private ImageConfigModel imageConfig;
    private AppConfig appConfig;
    private Utility utility;
    boolean loading = false;
    public boolean layoutsLoaded = false;
    public boolean productsLoaded = false;
    private ProgressDialog progressDialog = null;
    int requestCount = 0;

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message codes from the service: 9 is a product list, 10 and 55 are Limespot success
            // and error, and 59 is the products for a layout. Any other code goes to the default
            // Handler.
            switch (msg.what) {
                case 9:
                    handleProductListResponse(msg);
                    break;
                case 10:
                    handleLimespotResponse(msg);
                    break;
                case 55:
                    handleLimespotError(msg);
                    break;
                case 59:
                    handleLayoutProductsResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }


    public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ProductModel> products;
        private LayoutModel layout;

        private Bitmap likeBitmap = null, errorBitmap = null;
        private PositionClickListener messageHandler = null;
        private QuantityClickListener addToCartListener = null;
        private ShareClickListener shareListener = null;
        private String actionsLabel;
        private int columnCount = 0;
        private String gridLayoutId = "1";
        private boolean showPrice = true;
        private boolean showOriginalPrice = true;
        private boolean showDiscount = true;
        private String contentAlignment = "center";
        

        /**
         * Builds an adapter for one home layout. It reads the products, the shared click listeners
         * and the display options from the layout model and global config once, so config changes
         * need a new adapter.
         */
        public ProductGridAdapter(LayoutModel lModel) {
            this.products = lModel.getProductModel();
            layout = lModel;
            likeBitmap = BitmapFactory.decodeResource(context.getResources(),
                   R.drawable.like_icon);
            errorBitmap = BitmapFactory.decodeResource(context.getResources(),
                   R.drawable.like_icon_hover);
            // One position listener serves the whole layout, keyed by the layout's position on the
            // home screen, not by item.
            messageHandler = new PositionClickListener(lModel.getPosition());
            addToCartListener = new QuantityClickListener(lModel, true);
            shareListener = new ShareClickListener();
            // An empty string is the fallback when no label has been stored for the home product
            // actions.
            actionsLabel = preferences.getString(getString(R.string.product_actions_home), "");


            // When no config model is loaded, every display option keeps its field default.
            if(AppConfigHolder.configModel != null){
                // Layout "2" keeps the default grid layout id "1" and "center" alignment whatever
                // the grid config says. The price and discount flags below still apply to every
                // layout.
                if(!lModel.getLayout_id().equals("2")){
                // A missing, null or wrongly typed key leaves the field default in place. The
                // empty catch makes a bad config value act as if absent.
                if(AppConfigHolder.configModel.gridConfigJsonObject!= null && !AppConfigHolder.configModel.gridConfigJsonObject.isNull("layout_id")){
                    try{
                        gridLayoutId = AppConfigHolder.configModel.gridConfigJsonObject.getString("layout_id");
                    }catch (Exception e){}
                }

                if(AppConfigHolder.configModel.gridConfigJsonObject!= null && !AppConfigHolder.configModel.gridConfigJsonObject.isNull("content_alignment")){
                    try{
                        contentAlignment = AppConfigHolder.configModel.gridConfigJsonObject.getString("content_alignment");
                    }catch (Exception e){}
                }
                }

                // Each flag defaults to true, so an item hides price, original price or discount
                // only when the config explicitly says "show": false.
                if(AppConfigHolder.configModel.percentageConfigJsonObject != null &&
                        !AppConfigHolder.configModel.percentageConfigJsonObject.isNull("show")){
                    try{
                        showDiscount = AppConfigHolder.configModel.percentageConfigJsonObject.getBoolean("show");
                    }catch (Exception e){}
                }
                if(AppConfigHolder.configModel.originalPriceConfigJsonObject != null &&
                        !AppConfigHolder.configModel.originalPriceConfigJsonObject.isNull("show")){
                    try{
                        showOriginalPrice = AppConfigHolder.configModel.originalPriceConfigJsonObject.getBoolean("show");
                    }catch (Exception e){}
                }
                if(AppConfigHolder.configModel.priceConfigJsonObject!= null &&
                        !AppConfigHolder.configModel.priceConfigJsonObject.isNull("show")){
                    try{
                        showPrice = AppConfigHolder.configModel.priceConfigJsonObject.getBoolean("show");
                    }catch (Exception e){}
                }

                
            }

        }

        /**
         * Same as the single-argument constructor, but also records a column count. With the other
         * constructor it stays 0.
         */
        public ProductGridAdapter(LayoutModel lModel, int columns) {
            this(lModel);
            columnCount = columns;
        }

        public boolean isLimitPosition(int position){
            // A limit of zero or less turns the footer off. Otherwise exactly one position, the
            // one equal to the limit, is the footer, so positions 0 to limit-1 are products.
            if(layout.getLimit() > 0 && position == layout.getLimit()){
                return true;
            }
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // 2 is the footer shown at the layout's limit, 1 a product item
            return (isLimitPosition(position) ? 2 : 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // MATCH_PARENT is only the fallback. A branch that knows the image shape replaces one
            // or both values with pixel sizes.
            int itemWidth = FrameLayout.LayoutParams.MATCH_PARENT;
            int itemHeight = FrameLayout.LayoutParams.MATCH_PARENT;
            View view=null;

            switch (viewType){
                case 1:
                    // Unknown layout ids leave view null, and the holder is then built around that
                    // null view.
                    switch (layout.getLayout_id()){

                        case "2":

                            if(imageConfig != null){
                                // Only "square" and "vertical" set explicit sizes. Any other image
                                // type keeps MATCH_PARENT and inflates the plain list item.
                                switch (imageConfig.getImage_view_type()){
                                    case "square":
                                        itemHeight = (int)getResources().getDimension(R.dimen.product_listitem_width);
                                        view = LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.product_list_item_1, null);
                                        // A square item uses the same dimension on both sides.
                                        itemWidth = itemHeight;
                                        break;

                                    case "vertical":
                                        itemHeight = (int)getResources().getDimension(R.dimen.product_listitem_width);
                                        // A vertical image makes the item half again as wide as it
                                        // is tall. For example, a height of 100 gives a width of
                                        // 150.
                                        itemWidth = (int)(itemHeight * 1.5);
                                        view = LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.product_list_item_1, null);
                                        break;

                                     default:
                                         view = LayoutInflater.from(parent.getContext())
                                                 .inflate(R.layout.product_list_item, null);

                                }
                            }else{
                                view = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.product_list_item, null);
                            }

                            break;

                        case "1":
                            if(imageConfig!= null){
                                switch (imageConfig.getImage_view_type()){
                                    case "square":
                                        // The item fills the container height measured elsewhere,
                                        // minus the layout's bottom margin. If containerHeight is
                                        // still 0, the result is negative.
                                        itemHeight = containerHeight - (int)context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                        // The margin is scaled by 2.5 and truncated. For example,
                                        // a margin of 8 takes 20 pixels off the width.
                                        itemWidth = itemHeight  - (int)(getResources().getDimension(R.dimen.item_margin) * 2.5) ;
                                        // Grid layout id "2" always uses the second grid item
                                        // layout. Only the other ids switch layouts by image
                                        // shape.
                                        view = gridLayoutId.equals("2") ? LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.product_grid_item_2, null) :
                                                LayoutInflater.from(parent.getContext())
                                                        .inflate(R.layout.product_grid_item_1, null);
                                        break;

                                    case "vertical":
                                        itemHeight =  containerHeight - (int)context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                        // The vertical ratio widens by half, and both products are
                                        // truncated to int before subtracting. For example, a
                                        // height of 200 with a margin of 8 gives 300 - 20 = 280.
                                        itemWidth = (int)(itemHeight * 1.5)  - (int)(getResources().getDimension(R.dimen.item_margin) * 2.5) ;
                                        view = gridLayoutId.equals("2") ? LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.product_grid_item_2, null) :
                                                LayoutInflater.from(parent.getContext())
                                                        .inflate(R.layout.product_grid_item_1, null);
                                        break;

                                     default:
                                         view = gridLayoutId.equals("2") ? LayoutInflater.from(parent.getContext())
                                                 .inflate(R.layout.product_grid_item_2, null) :
                                                 LayoutInflater.from(parent.getContext())
                                                         .inflate(R.layout.product_grid_item, null);
                                }
                            }else{
                                view = gridLayoutId.equals("2") ? LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.product_grid_item_2, null) :
                                        LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.product_grid_item, null);
                            }
                            break;

                        case "horizontal_grid":
                        case "horizontal_scroll":
                        case "horizontal_carousel":
                            // Horizontal layouts all share the fixed original grid height. Only
                            // the width follows the image shape.
                            itemHeight = (int)getResources().getDimension(R.dimen.item_grid_original_height);
                            if(imageConfig != null) {

                                switch (imageConfig.getImage_view_type()) {

                                    case "square":
                                        itemWidth = itemHeight  - (int)(context.getResources().getDimension(R.dimen.item_margin) * 2.5) ;
                                        break;

                                    case "vertical":
                                        itemWidth = (int)(itemHeight * 1.5)  - (int)(context.getResources().getDimension(R.dimen.item_margin) * 2.5) ;
                                        break;

                                    default:
                                        itemWidth = itemHeight;

                                }
                            }else{
                                itemWidth = itemHeight ;
                            }
                            
                            // These horizontal layouts use a card item unless grid layout id "2"
                            // is set.
                            view = gridLayoutId.equals("2") ? LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.product_grid_item_2, null) :
                                    LayoutInflater.from(parent.getContext())
                                            .inflate(R.layout.product_grid_card_item, null);
                            break;

                        default:
                            break;
                    }

                    ProductGridHolder viewHolder = new ProductGridHolder(view, itemHeight, itemWidth);
                    return viewHolder;


                case 2:
                    // The footer is sized by the same rules as the horizontal items, so it lines
                    // up with the cards beside it.
                    itemHeight = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                    if(imageConfig!= null){
                        switch (imageConfig.getImage_view_type()){
                            case "square":
                                itemWidth = itemHeight - (int) (context.getResources().
                                        getDimension(R.dimen.item_margin) * 2.5);
                                break;

                            case "vertical":
                                itemWidth =  (int) (itemHeight * 1.5) - (int) (context.getResources().
                                        getDimension(R.dimen.item_margin) * 2.5);
                                break;

                            default:
                                itemWidth = itemHeight;
                        }
                    }else{
                        itemWidth = itemHeight;
                    }

                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.product_grid_footer_card_item, null);
                    // The footer holder's constructor names its parameters width and height, so
                    // here itemHeight arrives as width and itemWidth as height.
                    return new CollectionViewHolder(view, itemHeight, itemWidth);

                default:

            }
            // This is reached only for a view type other than 1 or 2, which getItemViewType never
            // returns.
            return null;
        }

        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try{
                    // The tag must hold the item's adapter position as an Integer. A missing tag
                    // or a stale position ends in the catch and is reported, not thrown.
                    int position = (int) v.getTag();
                    ProductModel p = products.get(position);
                    String logText = logTag + "product_action_LinearLayout-ShareProductClickListener-id-" + p.getProduct_id();

                    AnalyticsLogger.log(logText);
                    ShareHelper.ImageLoader.shareProduct(context, p, getString(R.string.tag_analytics_home));

                }catch (Exception e){
                    // A share failure is sent to the error report task instead of reaching the
                    // click handler's caller.
                    new ErrorReportTask(context, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUBTYPE, getClass().getSimpleName()).execute();
                }
            }
        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            ImageView arrowImageView;
            RelativeLayout itemLayout;

            public CollectionViewHolder(View itemView, int width, int height) {
                super(itemView);
                arrowImageView = itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                // The arrow tint comes from the application context, so it does not depend on the
                // activity theme.
                arrowImageView.setColorFilter(ContextCompat.getColor(context.getApplicationContext(),
                        R.color.register_button_color));

                itemLayout = itemView.findViewById(R.id.product_grid_item_LinearLayout);
                // The first footer's height is kept for all later ones
                if(refreshCount < 1){ refreshCount = height; }
                // The layout width is one pixel wider than the second constructor argument, and
                // the height is the shared refreshCount rather than the third argument once a
                // footer has set it.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width + 1, refreshCount);

                itemLayout.setLayoutParams(params);
            }
        }
    }
}
