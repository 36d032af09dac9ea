/*
 * Exercises, under Robolectric, the storefront product search, the instant search request with its
 * query string and bundle result, and collection pages narrowed by filters built with
 * ShopifyFilterBuilder. filter builds FilterModel lists from JSON text. The callback-based
 * collection request is awaited by polling a one-slot array while idling the main looper, the
 * Rx-based searches by blocking on the first emission.
 */
package ecommerce.plobalapps.shopify.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.api.callbacks.ResponseCallbacks.MultiResultCallback;
import ecommerce.plobalapps.shopify.api.requests.CollectionProductsRequest;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.search.filters.ShopifyFilterBuilder;
import ecommerce.plobalapps.shopify.search.storefront.ProductSearchQuery;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ProductModel;
import stubs.server.ShopRule;

/** The search integrations, the storefront search and the filtered collection pages, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * A JUnit class rule: one ShopRule is set up once and shared by every test of the class.
     */
    @ClassRule
    public static final ShopRule shop = new ShopRule();

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the JSON text by concatenation and parses it with Gson into one FilterModel. Values
     * are inserted unescaped, so they must not contain quotes or backslashes. filter("price",
     * "80,130") gives {"name":"price","selectedValues":[{"value":"80,130"}]}.
     */
    private static ArrayList<FilterModel> filter(String name, String... values) {
        StringBuilder json = new StringBuilder("{\"name\":\"" + name + "\",\"selectedValues\":[");
        for (int i = 0; i < values.length; i++) {
            // A comma goes before every value but the first.
            json.append(i > 0 ? "," : "").append("{\"value\":\"").append(values[i]).append("\"}");
        }
        ArrayList<FilterModel> filters = new ArrayList<>();
        filters.add(new Gson().fromJson(json + "]}", FilterModel.class));
        return filters;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void storefrontSearchAndInstantSearchRequest() throws Exception {
        // Searching for jacket must return products in object1, the first with a single variant,
        // and false in object2.
        ConfigModel model = new ProductSearchQuery(new GraphClient(context()), context(), true)
                .search("jacket", new ConfigModel(), "").request().blockingFirst();
        ArrayList<ProductModel> products = (ArrayList<ProductModel>) model.object1;
        assertFalse(products.isEmpty());
        assertEquals(1, products.get(0).getVariantList().size());
        assertFalse((Boolean) model.object2);

        // The query combines a Size option with a collection id. The bundle reports success under
        // REQUEST_STATUS, the items under product_list and the end of results under products_end;
        // three items are expected, Denim Jacket first.
        Bundle bundle = new InstantSearchRequest(context(), new JSONObject(), "plp", "", "title_asc",
                "Size:\"L\" AND (collections ==gid://shopify/Collection/1)", null, null).fetchProducts().blockingFirst();
        assertTrue(bundle.getBoolean("REQUEST_STATUS"));
        ArrayList<ProductModel> items = bundle.getParcelableArrayList("product_list");
        assertEquals("Denim Jacket", items.get(0).getTitle());
        assertEquals(3, items.size());
        assertTrue(bundle.getBoolean("products_end"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void collectionPageKeepsProductsPassingShopifyFilters() throws Exception {
        Object[] result = new Object[1];
        // A price filter of 80,130 on collection 1 must leave two products, Denim Jacket first.
        new CollectionProductsRequest(SessionStore.getInstance(), new GraphClient(context()), context(), "plp", false)
                .fetchFilteredProducts(new ShopifyFilterBuilder().build(filter("price", "80,130")), "gid://shopify/Collection/1",
                        new ConfigModel(), "", "", "", new MultiResultCallback() {
                            @Override
                            public void onResponse(Object products, Object cursor, Object last, Object model) {
                                result[0] = products;
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                result[0] = throwable;
                            }
                        });
        // Waits up to 15 seconds, idling the main looper each round so the callback can run;
        // errors also land in the slot and then fail the cast below.
        long end = System.currentTimeMillis() + 15000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull(result[0]);
        ArrayList<ProductModel> products = (ArrayList<ProductModel>) result[0];
        assertEquals(2, products.size());
        assertEquals("Denim Jacket", products.get(0).getTitle());
    }
}
