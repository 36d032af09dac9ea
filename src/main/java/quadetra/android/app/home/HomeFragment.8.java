package quadetra.android.app.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.R;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.activities.LoginRegisterActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.helper.AnalyticsLogger;
import quadetra.android.app.helper.AppUtility;
import quadetra.android.app.helper.BaseJsBridge;
import quadetra.android.app.helper.DataHelper;
import quadetra.android.app.helper.ShareHelper;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.api.DataSourceApi;
import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.graph.requests.collection.GetCollectionResource;
import ecommerce.plobalapps.shopify.helper.LayoutDataHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

public class HomeFragment extends BaseFragment2 {

    private static final int ORDER_FLOW_LOGIN_REDIRECT = 201;
    private static final int REGISTER_REDIRECT = 202;

    private Utility utility;
    public ArrayList<LayoutModel> layoutModels;
    private AppUtility appUtility;
    private Picasso imageLoader;

    private DataHelper dataHelper;
    private HomeAdapter homeAdapter;

    boolean isLoading = false;
    public boolean needsRefresh = false;
    public boolean isDataLoaded = false;
    private ProgressDialog progressDialog = null;
    int currentPage = 0;

    private com.kcode.autoscrollviewpager.view.b_2.a_2 bannerClickListener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int position, BannerModel model) {
            handleBannerClick(getString(R.string.tag_type_banner), model, position);
        }
    };

    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * Loads the layout of a "data_source_api" row and puts it in place of the row at the given position.
     */
    private void loadDataSourceLayout(String dataSource, final int position, final HomeAdapter.DataSourceViewHolder holder) {
        if (!TextUtils.isEmpty(dataSource) && connectionDetector.isConnected()) {
            holder.layoutContainer.setVisibility(View.VISIBLE);
            new DataSourceApi().fetch(dataSource).b(Schedulers.b()).a(AndroidSchedulers.mainThread()).a(new Observer() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            holder.layoutContainer.setVisibility(View.GONE);
                            JSONObject responseJson = new JSONObject(response);
                            DynamicLayoutUtility layoutUtility = DynamicLayoutUtility.getInstance();
                            LayoutDataHelper layoutDataHelper = new LayoutDataHelper(activity.getApplicationContext());
                            LayoutModel model = new LayoutModel();
                            model.setPosition(position);
                            LayoutModel homeLayoutModel = layoutUtility.getHomeLayoutModel(activity, model, responseJson,
                                    layoutDataHelper);
                            if (homeLayoutModel != null) {
                                layoutModels.remove(position);
                                if (!TextUtils.isEmpty(AppConfigHolder.config.getMenu_type())
                                        && AppConfigHolder.config.getMenu_type().equalsIgnoreCase("7")) {
                                    layoutModels.add(position, homeLayoutModel);
                                } else {
                                    layoutModels.add(position, homeLayoutModel);
                                }
                            } else {
                                layoutModels.remove(position);
                            }
                            homeAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            layoutModels.remove(position);
                            homeAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    if (HomeFragment.this.isAdded()) {
                        try {
                            layoutModels.remove(position);
                            homeAdapter.notifyDataSetChanged();
                            holder.layoutContainer.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                }
            });
        } else {
            try {
                layoutModels.remove(position);
                homeAdapter.notifyDataSetChanged();
                holder.layoutContainer.removeAllViews();
                holder.layoutContainer.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * True when there is no connection and at least one row needs data from the API.
     */
    private boolean isDataSourceUnavailable() {
        if (!connectionDetector.isConnected() && layoutModels != null && layoutModels.size() > 0) {
            for (int i = 0; i < layoutModels.size(); i++) {
                if (layoutModels.get(i).getType().equalsIgnoreCase("data_source_api")) {
                    return true;
                }
            }
        }
        return false;
    }

    private ArrayList<ProductModel> loadProductPrices(ArrayList<ProductModel> products, final ProductGridAdapter gridAdapter,
            final boolean refreshAdapter, final TextView priceView, final TextView originalPriceView) {
        appUtility.fetchProducts(activity.getApplicationContext(), products, "", null, true, true, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object o) {
                if (gridAdapter != null && refreshAdapter) {
                    gridAdapter.notifyDataSetChanged();
                } else {
                    ArrayList result = (ArrayList) o;
                    originalPriceView.setText(functions.formatPrice(String.valueOf(
                            ((Variant) ((ProductModel) result.get(0)).getVariantList().get(0)).getOriginal_price())));
                    priceView.setText(functions.formatPrice(String.valueOf(
                            ((Variant) ((ProductModel) result.get(0)).getVariantList().get(0)).getPrice())));
                }
            }

            @Override
            public void onTaskFailed(Object o) {
            }
        });
        return gridAdapter.products;
    }

    private class BannerGridAdapter extends RecyclerView.Adapter<BannerGridAdapter.BannerPagerViewHolder> {
        private LayoutModel layout;
        private ArrayList<BannerModel> banners;

        public BannerGridAdapter(LayoutModel layoutModel) {
            this.banners = layoutModel.getList();
            this.layout = layoutModel;
        }

        @Override
        public BannerPagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public BannerPagerViewHolder createItemView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_pager_grid_item, null);
            BannerPagerViewHolder viewHolder = new BannerPagerViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BannerPagerViewHolder holder, int position) {
            bindItemView(holder, position);
        }

        public void bindItemView(final BannerPagerViewHolder holder, final int position) {
            final BannerModel model = this.banners.get(position);

            if (layout.isDisplay_title() && !TextUtils.isEmpty(model.getBanner_name())) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(model.getBanner_name());
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getBanner_url())) {
                imageLoader.load(model.getBanner_url()).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (!HomeFragment.this.isAdded()) {
                            return;
                        }
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setImageResource(R.drawable.icon_product_no_image);
                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBannerClick(getString(R.string.tag_grid_banner), model, position);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        public class BannerPagerViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView titleView;
            private DotProgressBar progressBar;
            private RelativeLayout container;

            public BannerPagerViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.pager_item_imageView);
                titleView = view.findViewById(R.id.pager_item_textView);
                progressBar = view.findViewById(R.id.pager_item_progressBar);
                container = view.findViewById(R.id.layout_item_progressBar);
                container.getLayoutParams().height = functions.getScreenWidth() / 2;
                container.getLayoutParams().width = functions.getScreenWidth() / 2;
                imageView.getLayoutParams().height = functions.getScreenWidth() / 2;
                imageView.getLayoutParams().width = functions.getScreenWidth() / 2;
            }

        }
    }

    private class BannerListAdapter extends RecyclerView.Adapter<BannerListAdapter.CardBannerViewHolder> {
        private ArrayList<BannerModel> banners;
        private String style;
        int itemHeight, itemWidth;

        public BannerListAdapter(ArrayList<BannerModel> banners, String style, int itemHeight, int itemWidth) {
            this.banners = banners;
            this.style = style;
            this.itemHeight = itemHeight;
            this.itemWidth = itemWidth;
        }

        @Override
        public CardBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardView(parent, viewType);
        }

        public CardBannerViewHolder createCardView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_banner_image, null);
            CardBannerViewHolder viewHolder = new CardBannerViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CardBannerViewHolder holder, int position) {
            bindCardItem(holder, position);
        }

        public void bindCardItem(final CardBannerViewHolder holder, final int position) {
            final BannerModel model = this.banners.get(position);

            if (!TextUtils.isEmpty(model.getBanner_url())) {
                imageLoader.load(model.getBanner_url()).a(itemWidth, itemHeight).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (!HomeFragment.this.isAdded()) {
                            return;
                        }
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setImageResource(R.drawable.icon_product_no_image);
                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBannerClick(getString(R.string.tag_type_card_banner), model, position);
                }
            });

        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        public class CardBannerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            private DotProgressBar progressBar;
            private CardView cardView;

            public CardBannerViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imgView_selected_category);
                progressBar = view.findViewById(R.id.products_progressbar);
                cardView = view.findViewById(R.id.cardView_product);

                if (!TextUtils.isEmpty(style) && style.equalsIgnoreCase("rounded")) {
                    float radius = getResources().getDimensionPixelSize(R.dimen.top_margin_10);
                    cardView.setRadius(radius);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setCornerRadius(radius);
                    imageView.setBackground(gradientDrawable);
                }
                progressBar.getLayoutParams().width = itemWidth;
                imageView.getLayoutParams().width = itemWidth;
                imageView.getLayoutParams().height = itemHeight;
            }

        }

    }

    public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<ProductModel> products;

        private Bitmap likeBitmap = null, errorBitmap = null;
        private ItemClickListener itemClickListener = null;
        private QuantityClickListener addToCartListener = null;
        /**
         * Share Product click listener.
         */
        private ShareClickListener shareListener = null;
        private int columnCount = 0;
        private LayoutModel layout;
        private String gridLayoutId = "1";
        private String actionsLabel;
        private boolean showPrice = true, showOriginalPrice = true, showDiscount = true;
        private String contentAlignment = "center";

        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    int index = (int) v.getTag();
                    ProductModel product = products.get(index);
                    AnalyticsLogger.log(logTag + "product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                    // share product with other apps.
                    ShareHelper.instance.shareProduct(activity, product, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorConstants.errorTitle, ErrorConstants.errorMessage, getClass().getSimpleName()).execute();
                }
            }

        }

    }

    private class MessageHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 59:
                    handleLayoutProductsResponse(msg);
                    break;
                case 55:
                    handleProductListResponse(msg);
                    break;
                case 9:
                    handleLimespotResponse(msg);
                    break;
                case 10:
                    handleLimespotError(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    }

    public class HomeJsBridge extends BaseJsBridge {

        private Context context;

        public HomeJsBridge(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void addToCart(final String handle) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                GetCollectionResource getCollectionResource = new GetCollectionResource(SDKUtility.graphClient(), activity.getApplicationContext());
                getCollectionResource.withHandle(handle).build().b(Schedulers.b())
                        .a(AndroidSchedulers.mainThread()).c(new io.a.f.a_2() {
                    @Override
                    public void onNext(Object o) {
                        addItemsToCart((ArrayList) o);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void addItemsToCart(ArrayList<ProductModel> items) {
                        try {
                            for (int j = 0; j < items.size(); j++) {
                                try {
                                    ProductModel addProduct = items.get(j);
                                    ShoppingCartItem itemTobeAdded = new ShoppingCartItem();
                                    itemTobeAdded.setProduct(addProduct);
                                    itemTobeAdded.setQuantity(1); // quantity of 1
                                    itemTobeAdded.setVariantIndex(0);
                                    itemTobeAdded.setVariant_id(((Variant) addProduct.getVariantList().get(0))
                                            .getVariants_Id());

                                    Bundle msgBundle = new Bundle();
                                    msgBundle.putString("TAG", getString(R.string.add));
                                    msgBundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                                    msgBundle.putParcelable(getString(R.string.cart_item), itemTobeAdded);
                                    sendRequest2(9, msgBundle);
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void openCart() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject details = new JSONObject();
                details.put("feature_name", functions.getFeatureName(getString(R.string.config_shop_cart)));
                details.put("container_id", "2");
                Intent intent = new Intent(activity.getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("feature_details", details.toString());
                startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void openURLNew(String dataString) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject data = new JSONObject(dataString);
                String type = data.has("type") ? data.getString("type") : "";
                String url = data.has("url") ? data.getString("url") : "";
                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        case "browser":
                            Uri uri = Uri.parse(url);
                            CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                            customTabsIntent.a(functions.getThemeColor());
                            customTabsIntent.a(true);
                            Bitmap backButton = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                            customTabsIntent.setCloseButtonIcon(backButton);
                            customTabsIntent.a();

                            CustomTabsIntent customTabsIntent2 = customTabsIntent.build();
                            customTabsIntent2.launchUrl(activity, uri);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                        case "in_app":
                            JSONObject details = new JSONObject();
                            try {
                                String title = !data.isNull("title") ? data.getString("title") : "";
                                String requestMethod = data.has("request_method") ? data.getString("request_method") : "";
                                if (!TextUtils.isEmpty(title)) {
                                    details.put("feature_name", title);
                                } else {
                                    details.put("feature_name", "");
                                }
                                details.put("container_id", "4");
                                details.put("app_details", appUtility.getAppDetails(activity));
                                JSONObject elementsJson = new JSONObject();
                                if (!TextUtils.isEmpty(requestMethod) && requestMethod.equalsIgnoreCase("POST")) {
                                    elementsJson = appUtility.getRequestHeaders(activity.getApplicationContext(),
                                            (AddressModel) null);
                                    try {
                                        elementsJson.put("x-plobal-shop-url", AppConfigHolder.config.getMyshopify_domain());
                                        elementsJson.put("screen", "home_page");
                                        elementsJson.put("request_method", requestMethod);
                                    } catch (Exception e) {
                                    }
                                }
                                elementsJson.put("webview_url", url);
                                elementsJson.put("url", url);
                                details.put("elements_json", elementsJson);
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", details.toString());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "dialog":
                            break;
                        default:
                            break;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void redirectTo(String s) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String appFeatureId = "";
                JSONObject details = new JSONObject(s);
                if (details.has("app_feature_id")) {
                    appFeatureId = details.getString("app_feature_id");
                }
                switch (appFeatureId) {
                    case "loginscreen":
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        startActivityForResult(intent, ORDER_FLOW_LOGIN_REDIRECT);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                    case "registerscreen":
                        intent = new Intent(activity, LoginRegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, REGISTER_REDIRECT);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;

                }
            } catch (Exception e) {
            }

        }
    }
}
