package ecommerce.plobalapps.shopify.search.storefront;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.services.products.ProductQueries;
import io.reactivex.Observable;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Storefront product search for a keyword, one page after a cursor. The reply: object1 = products,
 * object2 = hasNextPage (Boolean), object3 = the end cursor. With showDefaultVariantOnly each product
 * keeps only its first variant.
 */
public class ProductSearchQuery {

    static final int PAGE_SIZE = 20;

    private final ProductQueries queries;
    private final boolean showDefaultVariantOnly;
    private String keyword;
    private String cursor;
    private String sortOrder;

    public ProductSearchQuery(GraphClient client, Context context, boolean showDefaultVariantOnly) {
        this.queries = new ProductQueries(client);
        this.showDefaultVariantOnly = showDefaultVariantOnly;
    }

    /**
     * Sets the keyword and the cursor ("" or null for the first page); configModel.object1 holds
     * metafield ids, object2 the sort order (a list sort key such as price_asc, or empty).
     */
    public ProductSearchQuery search(String keyword, ConfigModel configModel, String cursor) {
        this.keyword = keyword;
        this.cursor = cursor;
        this.sortOrder = configModel == null || TextUtils.isEmpty((String) configModel.object2) ? null : (String) configModel.object2;
        return this;
    }

    public Observable<ConfigModel> request() {
        return Observable.fromCallable(() -> {
            ProductQueries.Page page = queries.products(PAGE_SIZE, TextUtils.isEmpty(cursor) ? null : cursor, keyword, sortOrder);
            ArrayList<ProductModel> products = page.products;
            if (showDefaultVariantOnly) {
                for (ProductModel product : products) {
                    if (product.getVariantList().size() > 1) {
                        product.setVariantList(new ArrayList<Variant>(product.getVariantList().subList(0, 1)));
                    }
                }
            }
            ConfigModel model = new ConfigModel();
            model.object1 = products;
            model.object2 = page.hasNextPage;
            model.object3 = page.endCursor;
            return model;
        });
    }
}
