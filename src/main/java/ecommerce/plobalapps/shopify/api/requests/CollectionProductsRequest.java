/*
 * Fetches one page of a collection through ProductQueries on the io scheduler and trims it by tags
 * and by the variant setting. It then records the collection in SessionStore and, on the main
 * thread, reads that record back to build the ConfigModel passed to the callback.
 * fetchFilteredProducts wraps the same path with a callback that drops products failing the
 * Storefront filters. Trimming happens after a page of PAGE_SIZE has been fetched, so a delivered
 * page can hold fewer products, even none, while a next page still follows.
 */
package ecommerce.plobalapps.shopify.api.requests;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.api.callbacks.ResponseCallbacks.MultiResultCallback;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.services.products.ProductQueries;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * One page of a collection's products for the product list. The callback gets the products, the
 * next page's cursor ("" on the last page), whether a next page follows, and a ConfigModel:
 * object1 = the collection id, object2 = its title, object3 = metafields (none: null), object4 =
 * its handle. With showDefaultVariantOnly each product keeps only its first variant.
 */
public class CollectionProductsRequest {

    /**
     * The number of products requested per page, before any tag or filter trimming.
     */
    static final int PAGE_SIZE = 20;

    private final SessionStore store;
    private final ProductQueries queries;
    private final boolean showDefaultVariantOnly;

    public CollectionProductsRequest(SessionStore store, GraphClient client, Context context, String sourceScreen,
                                     boolean showDefaultVariantOnly) {
        this.store = store;
        this.queries = new ProductQueries(client);
        this.showDefaultVariantOnly = showDefaultVariantOnly;
    }

    /**
     * The page after the cursor `after` ("" for the first) of collection `collectionId`, sorted by
     * the list sort key `sort`; with `tags` (comma-separated) only products carrying one of them.
     */
    public void fetchProducts(String collectionId, ConfigModel configModel, String after, String sort, String tags,
                              MultiResultCallback callback) {
        // configModel is not read here, nor in the other two entry points.
        fetch(collectionId, null, after, sort, tags, callback);
    }

    /** As fetchProducts, for a collection known by its handle. */
    public void fetchProductsByHandle(String handle, ConfigModel configModel, String after, MultiResultCallback callback) {
        fetch(null, handle, after, null, null, callback);
    }

    private void fetch(String id, String handle, String after, String sort, String tags, MultiResultCallback callback) {
        Observable.fromCallable(() -> load(id, handle, after, sort, tags))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> {
                    ConfigModel model = new ConfigModel();
                    // Relies on load having stored this collection before emitting. The entry is
                    // found by id when one was given, and otherwise by handle.
                    String[] collection = store.getCollection(id, handle);
                    model.object1 = collection[0];
                    model.object2 = collection[2];
                    model.object4 = collection[1];
                    // The cursor is "" whenever no next page follows or the answer has no cursor.
                    // For example, hasNextPage false with endCursor "abc" still gives "".
                    callback.onResponse(page.products, page.endCursor == null || !page.hasNextPage ? "" : page.endCursor,
                            page.hasNextPage, model);
                }, callback::onError);
    }

    private Page load(String id, String handle, String after, String sort, String tags) throws Exception {
        // An empty id or cursor becomes null. So "" asks for the first page, and the handle
        // decides the collection when no id is given.
        ProductQueries.Page page = queries.collectionProducts(TextUtils.isEmpty(id) ? null : id, handle, PAGE_SIZE,
                TextUtils.isEmpty(after) ? null : after, sort);
        if (page == null) {
            // A null page means the shop knows no such collection; the exception reaches onError.
            throw new IllegalArgumentException("No collection " + (id != null ? id : handle));
        }
        ArrayList<ProductModel> products = new ArrayList<>();
        for (ProductModel product : page.products) {
            if (hasTag(product, tags)) {
                if (showDefaultVariantOnly && product.getVariantList().size() > 1) {
                    // Copies the first variant into a new list, so the product no longer refers to
                    // a view of its old variant list.
                    ArrayList<Variant> first = new ArrayList<>(product.getVariantList().subList(0, 1));
                    product.setVariantList(first);
                }
                products.add(product);
            }
        }
        // Stored under the id and handle the shop answered with, which the main-thread step then
        // reads back.
        store.putCollection(page.collectionId, page.collectionHandle, page.title);
        return new Page(products, page.hasNextPage, page.endCursor);
    }

    /**
     * Empty tags accept every product. Otherwise at least one requested tag, trimmed, must appear
     * among the product's comma-separated tags: tags "new, summer" accept a product tagged
     * "sale,new", while a product with null tags is rejected.
     */
    private static boolean hasTag(ProductModel product, String tags) {
        if (TextUtils.isEmpty(tags)) {
            return true;
        }
        java.util.List<String> own = Arrays.asList(product.getTags() == null ? new String[0] : product.getTags().split(","));
        for (String tag : tags.split(",")) {
            if (own.contains(tag.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result of load: the kept products together with the paging state of the unfiltered page.
     */
    private static final class Page {
        final ArrayList<ProductModel> products;
        final boolean hasNextPage;
        final String endCursor;

        Page(ArrayList<ProductModel> products, boolean hasNextPage, String endCursor) {
            this.products = products;
            this.hasNextPage = hasNextPage;
            this.endCursor = endCursor;
        }
    }

    /**
     * As fetchProducts, keeping only the products that pass the Storefront product filters: filters
     * of one kind (the same option name, vendor, type, tag, price) are ORed, the kinds ANDed.
     */
    public void fetchFilteredProducts(ArrayList<Storefront.ProductFilter> filters, String collectionId,
                                      ConfigModel configModel, String after, String sort, String tags,
                                      MultiResultCallback callback) {
        fetch(collectionId, null, after, sort, tags, new MultiResultCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Object products, Object cursor, Object last, Object model) {
                // Runs on the main thread after fetch. The cursor and the next-page flag pass
                // through unchanged, so paging continues from the unfiltered page.
                ArrayList<ProductModel> kept = new ArrayList<>();
                for (ProductModel product : (ArrayList<ProductModel>) products) {
                    if (passes(product, filters)) {
                        kept.add(product);
                    }
                }
                callback.onResponse(kept, cursor, last, model);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    private static boolean passes(ProductModel product, ArrayList<Storefront.ProductFilter> filters) {
        // Records, for each filter kind, whether any filter of that kind matched. A product passes
        // when no kind is left at false, so an empty or null filter list passes every product.
        java.util.Map<String, Boolean> kinds = new java.util.HashMap<>();
        for (Storefront.ProductFilter filter : filters == null ? new ArrayList<Storefront.ProductFilter>() : filters) {
            String kind;
            boolean match = false;
            if (filter.getVariantOption() != null) {
                // Option names are lowercased, so Color and color count as one kind.
                kind = "option:" + filter.getVariantOption().getName().toLowerCase(java.util.Locale.ROOT);
                for (Variant variant : product.getVariantList()) {
                    // Pairs product option i with variant option i by position, stopping at the
                    // shorter list. A Color=Red filter matches when some variant's option at
                    // Color's index holds Red.
                    for (int i = 0; i < variant.getOptionList().size() && i < product.getOptionList().size(); i++) {
                        match |= product.getOptionList().get(i).getName().equalsIgnoreCase(filter.getVariantOption().getName())
                                && variant.getOptionList().get(i).getValues().contains(filter.getVariantOption().getValue());
                    }
                }
            } else if (filter.getPrice() != null) {
                kind = "price";
                for (Variant variant : product.getVariantList()) {
                    // A missing bound is open. The filter matches when any variant's price lies in
                    // [min, max]: min 10 and max 20 accept a product whose variants cost 25 and
                    // 15.
                    match |= (filter.getPrice().getMin() == null || variant.getPrice() >= filter.getPrice().getMin())
                            && (filter.getPrice().getMax() == null || variant.getPrice() <= filter.getPrice().getMax());
                }
            } else if (filter.getProductVendor() != null) {
                kind = "vendor";
                match = filter.getProductVendor().equalsIgnoreCase(product.getVendor());
            } else if (filter.getProductType() != null) {
                kind = "type";
                match = filter.getProductType().equalsIgnoreCase(product.getProduct_type());
            } else if (filter.getTag() != null) {
                kind = "tag";
                match = hasTag(product, filter.getTag());
            } else {
                // A filter of any other kind is ignored and cannot reject a product.
                continue;
            }
            // ORs this match into its kind. Vendor A or vendor B passes, while a vendor filter and
            // a price filter must both match.
            kinds.put(kind, kinds.getOrDefault(kind, false) || match);
        }
        return !kinds.containsValue(false);
    }
}
