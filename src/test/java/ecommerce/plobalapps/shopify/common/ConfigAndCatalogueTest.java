/*
 * Exercises, under Robolectric, collection pages with sort and tag filter, product lookups by
 * handle and by id, a product-to-JSON round trip, search analytics events, customer sign-in and
 * sign-up, deep link resolution and collection lookup by handle. Callback-style requests write
 * their result or Throwable into Object arrays, and await polls slot 0 while draining the main
 * looper. Tests that use SDKUtility.graphClient() first call SDKUtility.getInstance with the
 * application.
 */
package ecommerce.plobalapps.shopify.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ecommerce.plobalapps.shopify.api.callbacks.Callbacks;
import ecommerce.plobalapps.shopify.api.callbacks.ResponseCallbacks.MultiResultCallback;
import ecommerce.plobalapps.shopify.api.callbacks.ResponseCallbacks.SingleResultCallback;
import ecommerce.plobalapps.shopify.api.requests.CollectionLookupRequest;
import ecommerce.plobalapps.shopify.api.queries.ProductByIdQuery;
import ecommerce.plobalapps.shopify.api.requests.CollectionProductsRequest;
import ecommerce.plobalapps.shopify.api.requests.ProductRequest;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.api.json.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.helpers.ImageUrlResolver;
import ecommerce.plobalapps.shopify.services.CustomerLoginRequest;
import ecommerce.plobalapps.shopify.services.CustomerSignupRequest;
import ecommerce.plobalapps.shopify.tasks.DeepLinkTask;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import stubs.server.ShopRule;

/** The config loads of the start, the catalogue requests and deep links, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndCatalogueTest {

    /**
     * One ShopRule shared by every test of the class, as a JUnit class rule; shop.baseUrl() gives
     * the prefix used to read the events list.
     */
    @ClassRule
    public static final ShopRule shop = new ShopRule();

    /**
     * Polls for up to 15 seconds. Each round idles the main looper so callbacks posted there run,
     * then sleeps 5 ms. Only slot 0 is watched, and a timeout fails on the final assertNotNull.
     */
    private static void await(Object[] result) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull(result[0]);
    }

    @Test
    public void collectionPageByIdIsSortedAndFilteredByTag() throws Exception {
        SDKUtility.getInstance(RuntimeEnvironment.getApplication());
        // Four slots: products, tag, isLast and the ConfigModel. The callback writes products last
        // because await watches only slot 0, so the other three are already set once it returns.
        final Object[] result = new Object[4];
        // Collection 1, sorted with price_desc and filtered by the tag jackets, must give two
        // products, Rain Coat first.
        new CollectionProductsRequest(SessionStore.getInstance(), SDKUtility.graphClient(), RuntimeEnvironment.getApplication(),
                "plp", true).fetchProducts("gid://shopify/Collection/1", new ConfigModel(), "", "price_desc", "jackets",
                new MultiResultCallback() {
                    @Override
                    public void onResponse(Object products, Object tag, Object isLast, Object configModel) {
                        result[1] = tag;
                        result[2] = isLast;
                        result[3] = configModel;
                        result[0] = products;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        result[0] = throwable;
                    }
                });
        await(result);
        ArrayList<ProductModel> products = (ArrayList<ProductModel>) result[0];
        assertEquals(2, products.size());
        assertEquals("Rain Coat", products.get(0).getTitle());
        assertEquals(1, products.get(1).getVariantList().size());
        assertEquals(false, result[2]); // no next page
        // The ConfigModel handed back must carry New Arrivals in object2.
        assertEquals("New Arrivals", ((ConfigModel) result[3]).object2);
    }

    @Test
    public void productDetailsByHandleAndById() throws Exception {
        SDKUtility.getInstance(RuntimeEnvironment.getApplication());
        final Object[] byHandle = new Object[1];
        final Object[] byId = new Object[1];
        // Both requests are started before either is awaited, so they run side by side, each
        // writing its own array.
        new ProductRequest(SessionStore.getInstance(), SDKUtility.graphClient(), RuntimeEnvironment.getApplication(), "pdp")
                .getProduct("denim-jacket", new ConfigModel(), -1, callback(byHandle));
        new ProductByIdQuery(SessionStore.getInstance(), SDKUtility.graphClient(), RuntimeEnvironment.getApplication(), "pdp")
                .getProduct("gid://shopify/Product/99", new ConfigModel(), -1, callback(byId));
        await(byHandle);
        await(byId);
        ProductModel jacket = (ProductModel) byHandle[0];
        assertEquals(2, jacket.getOptionList().size());
        // The third variant, L / Blue, stays in the list with quantity 0.
        assertEquals("L / Blue", jacket.getVariantList().get(2).getTitle());
        assertEquals(0, jacket.getVariantList().get(2).getQuantity());
        // An unknown product id arrives through onError as an IllegalArgumentException, not as an
        // empty product.
        assertTrue(byId[0] instanceof IllegalArgumentException);
    }

    @Test
    public void productJsonForWebIntegrationsReadsBack() throws Exception {
        SDKUtility.getInstance(RuntimeEnvironment.getApplication());
        final Object[] result = new Object[1];
        new ProductRequest(SessionStore.getInstance(), SDKUtility.graphClient(), RuntimeEnvironment.getApplication(), "pdp")
                .getProduct("linen-shirt", new ConfigModel(), -1, callback(result));
        await(result);
        // Round trip: the fetched product becomes JSON and is parsed back with a chosen variant
        // id. The variants, option values, price and selected id must survive the trip.
        JSONObject json = ProductJsonBuilder.getInstance(RuntimeEnvironment.getApplication()).toJson((ProductModel) result[0]);
        ProductModel back = new ImageUrlResolver(RuntimeEnvironment.getApplication())
                .parseProduct(json, "gid://shopify/ProductVariant/103", true);
        assertEquals(2, back.getVariantList().size());
        assertEquals("L", back.getVariantList().get(1).getOptionList().get(0).getValues().get(0));
        assertEquals(42f, back.getVariantList().get(1).getPrice(), 0.001f);
        assertEquals("gid://shopify/ProductVariant/103", back.selectedVariantId);
    }

    @Test
    public void searchEventsReachTheBackend() throws Exception {
        // The event is sent without waiting. The loop then rereads the shop's events list every 20
        // ms for up to 10 seconds until the keyword shows up.
        PAEventLogger.getInstance(RuntimeEnvironment.getApplication()).sendSearchAnalytics(RuntimeEnvironment.getApplication(), "scarf");
        String events = "";
        long end = System.currentTimeMillis() + 10000;
        // Because events starts empty, the list is fetched at least once. The final assertion
        // passes the fetched body as its message, so a failure shows what arrived.
        while (!events.contains("scarf") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            events = new String(new java.net.URL(shop.baseUrl() + "app/events").openStream().readAllBytes(), "UTF-8");
        }
        assertTrue(events, events.contains("\"keyword\":\"scarf\""));
    }

    @Test
    public void storefrontSignInAndSignUpReportTheShopsCodes() throws Exception {
        final Object[] login = new Object[1];
        final Object[] signup = new Object[1];
        // Both requests run before either is awaited. The shop must reject them with the codes
        // UNIDENTIFIED_CUSTOMER and TAKEN, read from the ResponseModel in each slot.
        new CustomerLoginRequest(-1, null, RuntimeEnvironment.getApplication(), "nobody@example.com", "x", listener(login)).execute();
        new CustomerSignupRequest(-1, null, RuntimeEnvironment.getApplication(), null, listener(signup))
                .register("Ada", "Lovelace", "ada@example.com", "secret123", "");
        await(login);
        await(signup);
        assertEquals("UNIDENTIFIED_CUSTOMER", ((ResponseModel) login[0]).getResponseCodeString());
        assertEquals("TAKEN", ((ResponseModel) signup[0]).getResponseCodeString());
    }

    /**
     * Success and failure both fill slot 0, so a test reads the ResponseModel whichever way the
     * task ended.
     */
    private static OnTaskCompleteListener listener(final Object[] result) {
        return new OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object response) {
                result[0] = response;
            }

            @Override
            public void onTaskFailed(Object response) {
                result[0] = response;
            }
        };
    }

    @Test
    public void deepLinkResolvesAProductPath() throws Exception {
        JSONObject params = new JSONObject();
        params.put("path", "/products/wool-scarf");
        // The product path posted to the deep link script must resolve to link type product with
        // the product's global id.
        JSONObject link = new DeepLinkTask(RuntimeEnvironment.getApplication(), params,
                "https://scripts.example/Scripts/deeplink?store=demo-store.myshopify.com").getObservable().blockingFirst();
        assertEquals("product", link.getString("link_type"));
        assertEquals("gid://shopify/Product/5", link.getString("id"));
    }

    /**
     * Errors are stored as the Throwable itself, so tests can assert its type.
     */
    private static Callbacks.ResponseCallback callback(final Object[] result) {
        return new Callbacks.ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                result[0] = object;
            }

            @Override
            public void onError(Throwable t) {
                result[0] = t;
            }
        };
    }

    @Test
    public void lookupOfAnUnknownHandleFails() throws Exception {
        SDKUtility.getInstance(RuntimeEnvironment.getApplication());
        final Object[] result = new Object[1];
        new CollectionLookupRequest(SessionStore.getInstance(), SDKUtility.graphClient(), RuntimeEnvironment.getApplication())
                .lookupByHandle("no-such-collection", new ConfigModel(), new SingleResultCallback() {
                    @Override
                    public void onResponse(Object responseObject) {
                        result[0] = responseObject;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        result[0] = throwable;
                    }
                });
        await(result);
        // An unknown collection handle is reported through onError as an IllegalArgumentException.
        assertTrue(result[0] instanceof IllegalArgumentException);
    }
}
