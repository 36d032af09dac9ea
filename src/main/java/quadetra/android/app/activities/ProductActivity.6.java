package quadetra.android.app.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.b.AnalyticsLogger;
import quadetra.android.app.b.AppConfig;
import quadetra.android.app.b.ShareHelper;
import quadetra.android.app.home.VariantChooserFragment;

import com.f.b.t;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.b.AppConfigHolder;
import privaza.android.baselib.b.ErrorConstants;
import privaza.android.baselib.b.ErrorReportTask;
import privaza.android.baselib.c.OnTaskCompleteListener;
import privaza.android.baselib.c.RecyclerViewClickListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class ProductActivity extends BaseActivity implements RecyclerViewClickListener {

    private LinearLayout headerLayout = null;
    TextView titleView = null;
    TextView subtitleView = null;
    HeaderClickListener filterClickListener = null;
    AlertDialog alertDialog = null;
    FilterClickListener detailsHandler = null;
    private boolean hasHeader;
    private int adInterval = -1;
    private HashMap<Integer, JSONObject> extraItemsMap;
    private AlertDialog progressDialog;
    private boolean priceVisible = true;
    private boolean originalPriceVisible = true;
    private boolean percentageVisible = true;

    /**
     * A broadcast rebuilds the views before reloading data.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshViews();
            refreshData();
        }
    };

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Each what code is a request code sent to the service; replies that are not listed
            // fall through to the default handler.
            switch (msg.what) {
                case 9:
                    onAddProductResponse(msg);
                    break;
                case 10:
                    onProductsResponse(msg);
                    break;
                case 12:
                    onSettingsResponse(msg);
                    break;
                case 33:
                    onFilterResponse(msg);
                    break;
                case 34:
                    onSortResponse(msg);
                    break;
                case 59:
                    handleStatusMessage(msg);
                    break;

                default:
                    super.handleMessage(msg);

            }
        }
    }

    private ArrayList<ProductModel> products = null;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ImageConfigModel imageConfig;
    private String searchQuery = "";
    private Messenger serviceMessenger;
    private boolean showOutOfStock = true;
    String sourcePage = "";
    private LayoutModel layoutModel;

    private String columnCount = "1";
    private DotProgressBar progressBar;

    //App prefrences
    public AppConfig appPreferences;

    class AddToCartClickListener implements View.OnClickListener {

        boolean addToCart;

        public AddToCartClickListener(boolean addToCart) {

            this.addToCart = addToCart;
        }

        private int quantity;

        @Override
        public void onClick(View view) {
            // The view's tag carries the product index; an untagged view does nothing.
            final Integer position = (Integer) view.getTag();
            if (position != null) {
                if (connectivityChecker.isConnected()) {
                    // products.get(position) assumes the tag is a valid product index, not an
                    // adapter position.
                    if (products != null && products.size() > 0) {
                        final ProductModel product = products.get(position);


                        AnalyticsLogger.log("PLPg-product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());

                        String addText = "";
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant variant = product.getVariantList().get(0);
                            ArrayList<ProductOptions> prodOptionList = product.getOptionList();
                            ArrayList<ProductOptions> variantOptionList = variant.getOptionList();
                            if (variantOptionList != null && prodOptionList != null) {
                                if (variantOptionList.size() > 0 && prodOptionList.size() > 0) {
                                    // Pairs each variant option with the product option at the
                                    // same index; the loop runs over the variant list, so it
                                    // relies on the product option list being at least as long.
                                    for (int q = 0; q < variantOptionList.size(); q++) {
                                        addText += "\n" + prodOptionList.get(q).getName() + " : " + variantOptionList.get(q).getName();
                                    }
                                }
                            }
                        }
                        // When updating instead of adding, the option text is replaced by the
                        // default title, which sends the flow into the direct cart request branch
                        // below.
                        if (!addToCart) {
                            addText = getResources().getString(R.string.default_title_value);
                        }


                        // The buy button stays shown unless the variant options config says
                        // otherwise; any error reading that config also leaves it shown.
                        boolean showBuyButtonByConfig = true;
                        if (AppConfigHolder.variantOptionsConfig!=null) {
                            try {
                                String showDisplayTypeMode=AppConfigHolder.variantOptionsConfig.getString("variant_options_display_type");
                                switch (showDisplayTypeMode) {
                                    case "hide_listed_options":
                                        if (!AppConfigHolder.variantOptionsConfig.isNull("option_list")) {
                                            JSONArray array = AppConfigHolder.variantOptionsConfig.getJSONArray("option_list");
                                            if(array.length()>0) {
                                                boolean optionMatched=true;
                                                ArrayList<ProductOptions> prodOptionList = product.getOptionList();
                                                if (prodOptionList != null && prodOptionList.size() > 0) {
                                                    // optionMatched ends true only when every product
                                                    // option name is in option_list; the first unlisted
                                                    // name stops the scan.
                                                    for (int j = 0; j < prodOptionList.size(); j++) {
                                                        optionMatched=false;
                                                        for (int i = 0; i < array.length(); i++) {
                                                            if (array.getString(i).equals(prodOptionList.get(j).getName())) {
                                                                optionMatched = true;
                                                                break;
                                                            }
                                                        }
                                                        if(!optionMatched){
                                                            break;
                                                        }
                                                    }




                                                }
                                                // With hide_listed_options, the button is hidden
                                                // only when all product options are listed. An empty
                                                // product option list leaves optionMatched true, so
                                                // the button is hidden then as well.
                                                showBuyButtonByConfig=!optionMatched;
                                            }
                                        }
                                        break;
                                    case "hide_single_variant":
                                        // With hide_single_variant, products with fewer than two
                                        // variants, or none, hide the button.
                                        if (product.getVariantList() != null && product.getVariantList().size() >= 2) {
                                            showBuyButtonByConfig = true;
                                        } else {
                                            showBuyButtonByConfig = false;
                                        }
                                        break;
                                    case "hide":
                                        showBuyButtonByConfig = false;

                                }
                            }catch (Exception e){
                                showBuyButtonByConfig=true;
                            }
                        }
                        // Products whose first variant reads as the default title, or whose button
                        // is hidden by config, skip the variant chooser and go straight to the
                        // cart or subscription flow.
                        if (addText.contains(getResources().getString(R.string.default_title_value)) || !showBuyButtonByConfig) {
                            // A single in-stock variant with a subscription plan still opens the
                            // chooser, so a plan can be picked.
                            if(isSubscriptionShown() && product.getVariantList().size() == 1 && !product.isOutOfStock && product.getVariantList().get(0).getVariantSubscriptionPlanModel() != null ) {
                                VariantChooserFragment fragment = new VariantChooserFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("TAG", product);
                                bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                fragment.setArguments(bundle);
                                fragment.show(getSupportFragmentManager(), fragment.getTag());
                            } else {
                                final ShoppingCartItem item = new ShoppingCartItem();
                                item.setProduct(product);
                                item.setSelling_plan_id("");
                                item.setAvailableForSale(true);
                                item.setQuantity(1);
                                // The direct cart request always uses the first variant with
                                // quantity 1 unless an update quantity was set.
                                item.setVariantIndex(0);
                                item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                Bundle b = new Bundle();
                                b.putString("TAG", getString(R.string.add));
                                if (!addToCart) {
                                    // When a positive quantity is set, the item is sent as an
                                    // update with that quantity, and ID carries quantity + 1.
                                    if (quantity > 0) {
                                        item.setQuantity(quantity);
                                        b.putString("TAG", getString(R.string.tag_update));
                                        b.putInt("ID", quantity + 1);
                                    }
                                }
                                b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                b.putParcelable(getString(R.string.cart_item), item);
                                // An empty sourcePage falls back to the category analytics tag.
                                if (TextUtils.isEmpty(sourcePage)) {
                                    b.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                } else {
                                    b.putString("SOURCE PAGE", sourcePage);
                                }
                                if (layoutModel != null && layoutModel.getType().equals("limespot")) {
                                    if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                        b.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                    }
                                }
                                b.putInt("product_position", position);
                                // Request code 9 matches the case in MessageHandler that routes
                                // the reply to onAddProductResponse.
                                sendServiceRequest(9, b);

                            }
                        } else {
                            if(product.isOutOfStock){
                                showMessage(getString(R.string.no_quantity));
                            }else {
                                // Products loaded without full details are fetched first; the
                                // chooser opens from the callback only when the fetched model has
                                // options.
                                if(!product.isAllDetailsAvailable()){
                                    progressDialog.show();
                                    ConfigModel model = new ConfigModel();
                                    model.object1 = metafieldIdentifiers;
                                    appPreferences.fetchProductDetails(getApplicationContext(), product, model, getString(R.string.tag_analytics_plp), new OnTaskCompleteListener() {
                                        @Override
                                        public void onTaskCompleted(Object object) {
                                            if (progressDialog != null || progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if(object!=null && object instanceof ProductModel) {
                                                ProductModel model = (ProductModel) object;
                                                model.setIsAllDetailsAvailable(true);
                                                if (model.getOptionList() != null && model.getOptionList().size() > 0) {
                                                    // Replaces the list entry at the same position with
                                                    // the fully loaded model, so later taps use it
                                                    // without refetching.
                                                    products.remove(product);
                                                    products.add(position, model);
                                                    VariantChooserFragment fragment = new VariantChooserFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                                                    bundle.putParcelable("TAG", model);
                                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                    fragment.setArguments(bundle);
                                                    fragment.show(getSupportFragmentManager(), fragment.getTag());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object object) {
                                            if (progressDialog != null || progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });
                                }else {
                                    product.setIsAllDetailsAvailable(true);
                                }
                            }
                            // Runs right after an async fetch is started; for such products
                            // isAllDetailsAvailable is still false here, so this opens the chooser
                            // only for products that already had details.
                            if(product!=null && product.isAllDetailsAvailable()){
                                if (product.getOptionList()!=null && product.getOptionList().size() > 0) {
                                    VariantChooserFragment fragment = new VariantChooserFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    bundle.putParcelable("TAG", product);
                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                                    fragment.setArguments(bundle);
                                    fragment.show(getSupportFragmentManager(), fragment.getTag());
                                }
                            }

                        }

                    }
                } else {
                    showMessage(getResources().getString(R.string.internet_unavailble));
                }
            }
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }


    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int defaultColumnCount = 1;
        private final Context context;
        private final View emptyView;
        private int headerCount = 0, extraCount = 0;


        private t imageLoader;
        private Bitmap likeBitmap = null;
        private Bitmap likeBitmap2 = null;
        private AddToCartClickListener addToCartListener = null;
        private WishListClickListener productListener = null;
        private ShareClickListener shareClickListener = null;
        private String contentAlignment = "center";
        private String layoutsJson;

        public class EmptyViewHolder extends RecyclerView.ViewHolder {


            public EmptyViewHolder(View view) {
                super(view);
            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {


            public DummyViewHolder(View view) {
                super(view);
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.home_dummy_layout);
                layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60)));
            }
        }

        public ProductAdapter(View emptyView, Context context) {
            super();

            this.context = context;
            this.emptyView = emptyView;

            imageLoader = ImageLoaderProvider.get
                    (context);
            likeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            likeBitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            productListener = new WishListClickListener();
            addToCartListener = new AddToCartClickListener(true);
            shareClickListener = new ShareClickListener();
            // An empty string stands for no stored product actions layout.
            layoutsJson = sharedPreferences.getString(getString(R.string.product_actions_plp), "");
            // Each setting is read only when its JSON object exists and the key is not null; a bad
            // value is swallowed and the field keeps its default.
            if (AppConfigHolder.productListConfig != null) {

                if (AppConfigHolder.productListConfig.gridConfigJsonObject != null && !AppConfigHolder.productListConfig.gridConfigJsonObject.isNull("layout_id")) {
                    try {
                        // Writes the activity's columnCount, not an adapter field, so this
                        // adapter's constructor changes the activity state.
                        ProductActivity.this.columnCount = AppConfigHolder.productListConfig.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception e) {
                    }
                }
                if (AppConfigHolder.productListConfig.gridConfigJsonObject != null && !AppConfigHolder.productListConfig.gridConfigJsonObject.isNull("content_alignment")) {
                    try {
                        contentAlignment = AppConfigHolder.productListConfig.gridConfigJsonObject.getString("content_alignment");
                    } catch (Exception e) {
                    }
                }
                if (AppConfigHolder.productListConfig.percentageConfigJsonObject != null && !AppConfigHolder.productListConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        percentageVisible = AppConfigHolder.productListConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
                if (AppConfigHolder.productListConfig.originalPriceConfigJsonObject != null && !AppConfigHolder.productListConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        originalPriceVisible = AppConfigHolder.productListConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
                if (AppConfigHolder.productListConfig.priceConfigJsonObject != null && !AppConfigHolder.productListConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        priceVisible = AppConfigHolder.productListConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }


            }
            // headerCount and extraCount are fixed when the adapter is built; later changes to
            // hasHeader or extraItemsMap are not reflected in footer placement.
            if (hasHeader) {
                headerCount = 1;
            }

            if (extraItemsMap != null && extraItemsMap.size() > 0) {
                extraCount = extraItemsMap.size();
            }

        }

        /**
         * A header, when present, always occupies position 0.
         */
        public boolean isHeaderPosition(int position) {
            return hasHeader && position == 0;
        }

        public boolean isFooterPosition(int position) {
            if (products == null || products.size() <= 0) {
                // With no products the only slot that counts as footer is position 0, even when a
                // header exists, since the header check runs first in getItemViewType.
                return position == 0;
            } else {
                // Footer sits after every product, the header row and every extra item, so it is
                // the last slot in the list.
                return position == products.size() + headerCount + extraCount;
            }
        }




        // View types: 0 header, 1 product, 2 footer, 3 every (adInterval + 1)-th slot, 4 extra item
        @Override
        public int getItemViewType(int position) {

            if (isHeaderPosition(position)) {
                return 0;
            }
            // The footer check comes before the interval math so the trailing slot is never typed
            // 3 or 4.
            if (isFooterPosition(position)) {
                return 2;
            }
            // An adInterval of -1 means no interleaved slots, so only extra items and products are
            // told apart.
            if (adInterval == -1) {
                return getExtraViewType(position);
            }
            // Counts slots from 1 when there is no header, so with adInterval 4 and a header,
            // positions 5, 10, 15 return 3. When extra items exist and this position is not one of
            // them, extraCount is subtracted first, which shifts which slots land on a multiple of
            // adInterval + 1.
            return (((hasHeader ? position : position + 1) - (extraItemsMap != null && extraItemsMap.size() > 0 ? !extraItemsMap.containsKey(position) ? extraCount : 0 : 0)) % (adInterval + 1) != 0) ? getExtraViewType(position) : 3;
        }

        /**
         * Extra items are keyed by adapter position, not product index, so 4 is returned only for
         * exact position matches.
         */
        private int getExtraViewType(int position) {
            return extraItemsMap != null && extraItemsMap.containsKey(position) ? 4 : 1;
        }



        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                try {
                    // Any failure, including a missing tag or a stale position, is caught and
                    // reported instead of crashing the click.
                    int position = (Integer) view.getTag();
                    ProductModel product = products.get(position);

                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-"+product.getProduct_id());
                    ShareHelper.ImageLoader.shareProduct(ProductActivity.this, product, getString(R.string.tag_analytics_productlisting));
                }catch (Exception e){
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.errorSource, ErrorConstants.errorCategory, getClass().getSimpleName()).execute().execute();
                }
            }
        }


    }

}
