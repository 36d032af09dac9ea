package quadetra.android.app.activities;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import quadetra.android.app.R;
import quadetra.android.app.helpers.AppConfig;
import quadetra.android.app.helpers.ShareHelper;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.api.callbacks.ResponseCallbacks.MultiResultCallback;
import ecommerce.plobalapps.shopify.api.callbacks.ResponseCallbacks.SingleResultCallback;
import ecommerce.plobalapps.shopify.api.requests.CollectionLookupRequest;
import ecommerce.plobalapps.shopify.api.requests.CollectionProductsRequest;
import ecommerce.plobalapps.shopify.api.requests.ConnectivityChecker;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.search.InstantSearchRequest;
import ecommerce.plobalapps.shopify.search.filters.ShopifyFilterBuilder;
import ecommerce.plobalapps.shopify.search.integrations.BoostCommerceSearch;
import ecommerce.plobalapps.shopify.search.integrations.SearchSpringSearch;
import ecommerce.plobalapps.shopify.search.integrations.searchanise.SearchaniseSearch;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.listeners.RecyclerViewClickListener;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;

public class ProductActivity extends BaseActivity
        implements RecyclerViewClickListener {

    public AppConfig appPreferences;
    private LinearLayout headerLayout = null;
    TextView titleView = null;
    TextView subtitleView = null;
    AlertDialog alertDialog = null;
    FilterClickListener detailsHandler = null;
    private ArrayList<ProductModel> products = null;
    private CategoryModel category;
    private String title, searchQuery = "";
    private String sortBy = "";
    private IntegrationsModel integrations, integrations2;
    private ArrayList<FilterModel> filters;
    private boolean isFiltered;
    private boolean filterApplied = false;
    private boolean productsEnd = false;
    private boolean showShopifyCurrency;
    private String categoryId = "";
    private ArrayList<Storefront.ProductFilter> shopifyFilters = null;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ArrayList<MetaFieldModel> metaFields;
    private boolean showOutOfStock = true;

    /**
     * Loads one page of products for the current category, query, sort and filters. A non-empty
     * filter query sends the request to a third-party search integration. Otherwise the Shopify
     * storefront path is used, either with Shopify filters or a lookup by collection id or handle.
     */
    private void requestProducts() {
        String catId = categoryId;
        String sort = sortBy != null ? sortBy : "";
        String query = searchQuery;
        CategoryModel currentCategory = category;
        String filterQuery = "";
        // The list is reset on every call, so Shopify filters from an earlier request never carry
        // over. Only the "shopify_filters" case below fills it again.
        shopifyFilters = new ArrayList<>();
        if (filterApplied && filters != null) {
            // For instantsearchplus and searchtap, and when no integration is set, the generic
            // builder in the else branch builds the filter query. The switch handles every other
            // type.
            if (integrations != null && !integrations.getType().equalsIgnoreCase("instantsearchplus") && !integrations.getType().equalsIgnoreCase("searchtap")) {
                switch (integrations.getType()) {
                    case "algolia":
                        filterQuery = ShareHelper.ImageLoader.buildFilterQuery(filters);
                        break;
                    case "searchanise":
                        filterQuery = SearchaniseSearch.Companion.buildFilterQuery(filters);
                        break;
                    case "searchspring":
                        filterQuery = SearchSpringSearch.getInstance()
                                .buildFilterQuery(filters);
                        break;
                    case "boost_commerce":
                        filterQuery = BoostCommerceSearch.getInstance()
                                .buildFilterQuery(filters);
                        break;
                    // This case leaves filterQuery empty, so the request takes the Shopify branch
                    // below instead of a search integration.
                    case "shopify_filters":
                        ShopifyFilterBuilder gen = new ShopifyFilterBuilder();
                        shopifyFilters = gen.build(filters);

                        break;
                }

            } else {
                filterQuery = ShareHelper.ImageLoader.buildFilterQuery(filters);

            }
        }


        // A non-empty filter query means a search integration serves the request. An empty one
        // falls through to the Shopify storefront requests.
        if (!TextUtils.isEmpty(filterQuery)) {
            try {

                // Algolia, instantsearchplus and searchtap all go to InstantSearchRequest in the
                // else branch. Only searchspring and boost_commerce are fetched here.
                if (integrations != null && !integrations.getType().equals("algolia") &&
                        !integrations.getType().equals("instantsearchplus") &&
                        !integrations.getType().equals("searchtap")
                ) {
                    switch (integrations.getType()) {
                        case "searchspring":


                            // The searchspring response arrives as a ConfigModel: object1 holds
                            // the product list and object2 a status JSONObject.
                            SearchSpringSearch.getInstance().fetchProducts(this.getApplicationContext(), integrations, category, query, filterQuery, sort, showOutOfStock,
                                    getApplicationContext().getString(R.string.source_screen_plp))
                                    .a(AndroidSchedulers.mainThread())
                                    .b(Schedulers.b())
                                    .a(new Observer<ConfigModel>() {
                                        // Unlike the other observers, this subscription is not
                                        // added to disposables.
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }


                                        @Override
                                        public void onNext(ConfigModel configModel) {
                                            handleConfig(configModel);

                                        }

                                        public void handleConfig(ConfigModel configModel) {

                                            if (configModel.object1 != null) {

                                                try {
                                                    // "1" is the tag passed to showProducts when the
                                                    // response JSON carries no "TAG" key.
                                                    String tag = "1";
                                                    ArrayList<ProductModel> productList = (ArrayList<ProductModel>) configModel.object1;
                                                    JSONObject jsonObject = new JSONObject();
                                                    if (configModel.object2 != null) {
                                                        jsonObject = (JSONObject) configModel.object2;
                                                        if (jsonObject != null && jsonObject.length() > 0) {
                                                            // Extra product data, currency reload, the end flag
                                                            // and the tag are applied only when REQUEST_STATUS
                                                            // is true. A missing key throws JSONException, which
                                                            // shows the empty-category message.
                                                            if (jsonObject.getBoolean("REQUEST_STATUS")) {
                                                                // When metafield identifiers are present,
                                                                // loadProducts is used and the extra-data load is
                                                                // skipped.
                                                                if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                                    loadProducts(productList);
                                                                } else {
                                                                    if (sessionHelper.shouldLoadExtraProductData()) {
                                                                        loadFilteredProducts(productList);
                                                                    }
                                                                }
                                                                if (showShopifyCurrency) {
                                                                    reloadProducts(productList);
                                                                }
                                                                if (jsonObject.has("products_end")) {
                                                                    // productsEnd is a field, so a response without
                                                                    // "products_end" keeps the value from the previous
                                                                    // page.
                                                                    productsEnd = jsonObject.getBoolean("products_end");
                                                                }
                                                                if (jsonObject.has("TAG")) {
                                                                    tag = jsonObject.getString("TAG");
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // An empty or null product list shows nothing at all
                                                    // here, not the empty-category message.
                                                    if (productList != null && productList.size() > 0) {
                                                        showProducts(true, "", productList, productsEnd, tag);

                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    try {
                                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                try {
                                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                            break;


                        case "boost_commerce":
                            // Same handling as searchspring, but this subscription is registered
                            // in disposables.
                            BoostCommerceSearch.getInstance().fetchProducts(this.getApplicationContext(), integrations, category, query, filterQuery, sort, showOutOfStock,
                                    getApplicationContext().getString(R.string.source_screen_plp))
                                    .a(AndroidSchedulers.mainThread()).b(Schedulers.b()).a(new Observer<ConfigModel>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.a(d);
                                }

                                @Override
                                public void onNext(ConfigModel configModel) {
                                    handleConfig(configModel);
                                }

                                public void handleConfig(ConfigModel configModel) {

                                    if (configModel.object1 != null) {

                                        try {
                                            // Same default tag as the searchspring branch.
                                            String tag = "1";
                                            ArrayList<ProductModel> productList = (ArrayList<ProductModel>) configModel.object1;
                                            JSONObject jsonObject = new JSONObject();
                                            if (configModel.object2 != null) {
                                                jsonObject = (JSONObject) configModel.object2;
                                                if (jsonObject != null && jsonObject.length() > 0) {
                                                    if (jsonObject.getBoolean("REQUEST_STATUS")) {
                                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                            loadProducts(productList);
                                                        } else {
                                                            if (sessionHelper.shouldLoadExtraProductData()) {
                                                                loadFilteredProducts(productList);
                                                            }
                                                        }
                                                        if (showShopifyCurrency) {
                                                            reloadProducts(productList);
                                                        }
                                                        // This branch also keeps the previous productsEnd
                                                        // value when the key is absent.
                                                        if (jsonObject.has("products_end")) {
                                                            productsEnd = jsonObject.getBoolean("products_end");
                                                        }
                                                        if (jsonObject.has("TAG")) {
                                                            tag = jsonObject.getString("TAG");
                                                        }
                                                    }
                                                }
                                            }
                                            if (productList != null && productList.size() > 0) {
                                                showProducts(true, "", productList, productsEnd, tag);

                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    } else {
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                            });


                            break;

                    }
                }else{
                    //instant search filters
                    String filter = AppPreferences.getString(getString(R.string.filters_collection_key), "");
                    // collectionFilters limits the instant search to the current collection,
                    // unless the integration is searchtap.
                    String collectionFilters;

                    if (integrations != null) {
                        if (!integrations.getType().equals("searchtap")) {
                            // Example: with filterQuery "color:red", a stored key "collections"
                            // and category id "123", this builds "color:red AND (collections
                            // ==123)". An empty stored key still produces " ==123" inside the
                            // parentheses.
                            collectionFilters = filterQuery + " AND (" + (filter + " ==" + currentCategory.getCategory_id()) + ")";
                        } else {
                            // searchtap receives the filter query unchanged, without the
                            // collection clause.
                            collectionFilters = filterQuery;
                        }
                    } else {
                        // With no integration set, the same collection clause is appended as for
                        // non-searchtap types.
                        collectionFilters = filterQuery + " AND (" + (filter + " ==" + currentCategory.getCategory_id()) + ")";

                    }

                    // The stored config is serialised and re-parsed so the request gets its own
                    // JSONObject. A malformed config throws, and the outer catch only logs it.
                    String configObj = appPreferences.getConfig(ProductActivity.this).toString();
                    JSONObject config = new JSONObject(configObj);

                    // Algolia, instantsearchplus and searchtap share this request. The result
                    // arrives as a Bundle instead of a ConfigModel.
                    new InstantSearchRequest(getApplicationContext(), config,
                            getString(R.string.source_screen_plp),
                            query, sort, collectionFilters, category, integrations
                    )
                            .fetchProducts()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.b())
                            .a(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.a(d);
                                }


                                @Override
                                public void onNext(Bundle bundle) {

                                    handleBundle(bundle);

                                }

                                public void handleBundle(Bundle bundle) {

                                    try {


                                        // The product list is read under the key held in
                                        // R.string.product_list. "products_end" and "TAG" are read
                                        // straight from the bundle, so missing values come back as
                                        // false and null.
                                        if (bundle.getBoolean("REQUEST_STATUS")) {
                                            ArrayList<ProductModel> items = bundle.getParcelableArrayList(getResources().getString(R.string.product_list));

                                            // Unlike the searchspring and boost branches, the
                                            // instant search path never calls loadFilteredProducts
                                            // or reloadProducts.
                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                loadProducts(items);
                                            }
                                            showProducts(true, "", items, bundle.getBoolean("products_end"), bundle.getString("TAG"));
                                        } else {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }


                            });

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            // For Shopify Source
            if (shopifyFilters != null && shopifyFilters.size() > 0) {
                // The Shopify filter request is made only for the "shopify_filters" integration
                // type, the same type that filled shopifyFilters.
                if (integrations != null && integrations.getType().equalsIgnoreCase("shopify_filters")) {
                ConfigModel configModel = new ConfigModel();
                // object1 passes the metafield identifiers to the request. It stays null when none
                // are set.
                configModel.object1 = metafieldIdentifiers != null ? metafieldIdentifiers : null;


                // The callback delivers products, tag, last-page flag and a ConfigModel as four
                // untyped objects. They are cast in onResponse.
                new CollectionProductsRequest(SessionStore.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp),
                        isFiltered).fetchFilteredProducts(shopifyFilters, catId, configModel, query, sort, currentCategory.getTagsForCategory(), new MultiResultCallback() {
                    @Override
                    public void onResponse(Object responseObject1, Object responseString2, Object responseObject3, Object responseObject4) {
                        handleResponse((ArrayList<ProductModel>) responseObject1, (String) responseString2, (Boolean) responseObject3, (ConfigModel) responseObject4);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        try {
                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public void handleResponse(ArrayList<ProductModel> data, String tag, Boolean isLast, ConfigModel configModel) {
                        try {
                            String title = "";
                            boolean ok = true;

                            // The activity title is filled from the response only while it is
                            // non-null and blank. The local title stays "" otherwise, so
                            // showProducts does not replace an existing title.
                            if (ProductActivity.this.title != null && TextUtils.isEmpty(ProductActivity.this.title.trim())) {
                                if (configModel.object2 != null) {
                                    ProductActivity.this.title = String.valueOf(configModel.object2);
                                    title = ProductActivity.this.title;
                                }
                            }
                            // Responses for another collection are not shown
                            if (configModel.object1 != null) {
                                // object1 carries the collection id the response belongs to. A
                                // mismatch with categoryId means the user has moved to another
                                // collection, so the stale page is dropped.
                                if (!String.valueOf(configModel.object1).equals(categoryId)) {
                                    ok = false;
                                }
                            }
                            // The handle is taken from the response only when the category has
                            // none yet, so an existing handle is never overwritten.
                            if (configModel != null && configModel.object4 != null && TextUtils.isEmpty(category.getHandle())) {
                                category.setHandle(String.valueOf(configModel.object4));
                            }
                            // metaFields always reflects the latest response, and is cleared when
                            // the response carries none.
                            if (configModel.object3 != null) {
                                ProductActivity.this.metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                            } else {
                                ProductActivity.this.metaFields = null;

                            }
                            if (ok) {
                                // showProducts receives the negation of isLast as its fourth
                                // argument.
                                showProducts(true, title, data, !isLast, tag);
                            }

                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
                }
            } else {

                // The source type comes from integrations2, not integrations. With no second
                // integration it is "", which takes the default case.
                String source = integrations2 != null ? integrations2.getType() : "";
                ConfigModel configMod = new ConfigModel();
                configMod.object1 = metafieldIdentifiers != null ? metafieldIdentifiers : null;

                // A category known only by its handle, with no id, must be resolved by handle
                // before its products can be fetched.
                if (currentCategory != null && TextUtils.isEmpty(currentCategory.getCategory_id()) && !TextUtils.isEmpty(currentCategory.getHandle())) {

                    switch (source) {
                        case "algolia":
                            // This check is always true inside this branch, since the outer
                            // condition already requires an empty id.
                            if(TextUtils.isEmpty(currentCategory.getCategory_id())) {
                                    // For algolia, the handle lookup first fetches collection
                                    // details and metafields, then fetchCategoryProducts loads the
                                    // products.
                                    new CollectionLookupRequest(SessionStore.getInstance(), SDKUtility.graphClient(), getApplicationContext()).lookupByHandle(currentCategory.getHandle(), configMod, new SingleResultCallback() {

                                        @Override
                                        public void onResponse(Object responseObject) {
                                            handleConfig((ConfigModel) responseObject);
                                        }

                                        // Lookup errors are ignored, so no products and no message
                                        // are shown.
                                        @Override
                                        public void onError(Throwable throwable) {

                                        }


                                        public void handleConfig(ConfigModel configModel) {
                                            try {

                                                if (configModel.object4 != null) {
                                                    currentCategory.setHandle(String.valueOf(configModel.object4));
                                                }
                                                if (configModel.object3 != null) {
                                                    metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                                } else {
                                                    metaFields = null;
                                                }

                                                // Exceptions in this handler are swallowed, so a
                                                // failed step leaves the list unchanged.
                                                fetchCategoryProducts(currentCategory, query);

                                            } catch (Exception e) {

                                            }


                                        }
                                    });
                            }else{
                                fetchCategoryProducts(currentCategory,query);
                            }
                            break;
                        default:
                            // Outside algolia, products are fetched directly by handle. The
                            // response also supplies the collection id.
                            new ConnectivityChecker(SessionStore.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp),
                                    isFiltered).fetchProductsByHandle(currentCategory.getHandle(), configMod, query, new MultiResultCallback() {


                                @Override
                                public void onResponse(Object responseObject1, Object responseString2, Object responseObject3, Object responseObject4) {
                                    handleResponse((ArrayList<ProductModel>) responseObject1, (String) responseString2, (Boolean) responseObject3, (ConfigModel) responseObject4);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                                public void handleResponse(ArrayList<ProductModel> data, String tag, Boolean isLast, ConfigModel configModel) {
                                    try {
                                        if (configModel.object1 != null) {
                                            // The resolved id is stored in both the field and the
                                            // category, so later requests go by id and the
                                            // stale-response check at 414/606 has an id to
                                            // compare.
                                            categoryId = String.valueOf(configModel.object1);
                                            currentCategory.setCategory_id(categoryId);
                                        }
                                        if (configModel.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                        } else {
                                            metaFields = null;
                                        }
                                        // The title comes from object2 without a blank check. A
                                        // null object2 becomes the text "null".
                                        showProducts(true, String.valueOf(configModel.object2), data, !isLast, tag);


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;

                    }
                } else {

                    // The category has an id, or neither an id nor a handle is set. A null
                    // currentCategory also lands here.
                    switch (source) {
                        case "algolia":
                            // For algolia, a category with an id but no handle is first looked up
                            // by id to fill the handle and metafields.
                            if (TextUtils.isEmpty(currentCategory.getHandle())) {
                                new CollectionLookupRequest(SessionStore.getInstance(), SDKUtility.graphClient(), getApplicationContext()).lookupById(catId, configMod, new SingleResultCallback() {

                                    @Override
                                    public void onResponse(Object responseObject) {
                                        handleConfig((ConfigModel) responseObject);
                                    }

                                    // Lookup errors are ignored here as well.
                                    @Override
                                    public void onError(Throwable throwable) {

                                    }

                                    public void handleConfig(ConfigModel configModel) {
                                        try {

                                            if (configModel.object4 != null) {
                                                currentCategory.setHandle(String.valueOf(configModel.object4));
                                            }
                                            if (configModel.object3 != null) {
                                                metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                            } else {
                                                metaFields = null;
                                            }
                                            fetchCategoryProducts(currentCategory, query);

                                        } catch (Exception e) {

                                        }


                                    }
                                });
                            }else {
                                // The handle is already known, so products load without a lookup.
                                fetchCategoryProducts(currentCategory,query);
                            }
                            break;
                        default:
                            // Default Shopify path: products are fetched by collection id with
                            // query, sort and category tags.
                            new CollectionProductsRequest(SessionStore.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp),
                                    isFiltered).fetchProducts(catId, configMod, query, sort, currentCategory.getTagsForCategory(), new MultiResultCallback() {


                                @Override
                                public void onResponse(Object responseObject1, Object responseString2, Object responseObject3, Object responseObject4) {
                                    handleResponse((ArrayList<ProductModel>) responseObject1, (String) responseString2, (Boolean) responseObject3, (ConfigModel) responseObject4);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                                // Same handling as the Shopify filter response: conditional title,
                                // stale-collection check, handle fill and metaFields refresh.
                                public void handleResponse(ArrayList<ProductModel> data, String tag, Boolean isLast, ConfigModel configModel) {
                                    try {
                                        String title = "";
                                        boolean ok = true;

                                        if (ProductActivity.this.title != null && TextUtils.isEmpty(ProductActivity.this.title.trim())) {
                                            if (configModel.object2 != null) {
                                                ProductActivity.this.title = String.valueOf(configModel.object2);
                                                title = ProductActivity.this.title;
                                            }
                                        }
                                        // Responses for another collection are not shown
                                        if (configModel.object1 != null) {
                                            // Responses whose collection id differs from the
                                            // current categoryId are discarded.
                                            if (!String.valueOf(configModel.object1).equals(categoryId)) {
                                                ok = false;
                                            }
                                        }
                                        if (configModel != null && configModel.object4 != null && TextUtils.isEmpty(category.getHandle())) {
                                            category.setHandle(String.valueOf(configModel.object4));
                                        }
                                        if (configModel.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                        } else {
                                            metaFields = null;

                                        }
                                        if (ok) {
                                            // As at 428, the negation of isLast is passed on.
                                            showProducts(true, title, data, !isLast, tag);
                                        }

                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            });
                            break;

                    }
                }

            }

        }
    }

}
