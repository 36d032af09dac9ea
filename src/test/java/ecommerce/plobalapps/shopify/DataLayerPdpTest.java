package ecommerce.plobalapps.shopify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ecommerce.plobalapps.shopify.api.products.queries.ProductByVariantFetcher;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.data.limespot.LimespotFetcher;
import ecommerce.plobalapps.shopify.data.requests.RelatedProductsRequest;
import ecommerce.plobalapps.shopify.network.integration.IntegrationRequest;
import ecommerce.plobalapps.shopify.network.notifications.ShopifyCommonApiService;
import privaza.android.baselib.NotificationModel;
import privaza.android.baselib.model.ProductModel;
import stubs.server.ShopServer;

/** The product page's, home's and notifications' requests against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerPdpTest {

    private static ShopServer shop;

    @BeforeClass
    public static void startShop() throws Exception {
        shop = ShopServer.start();
        System.setProperty("shop.backend.url", shop.baseUrl());
    }

    @AfterClass
    public static void stopShop() {
        shop.stop();
    }

    @Test
    public void notificationsPageNewestFirstAfterTheCursor() {
        Context context = RuntimeEnvironment.getApplication();
        ShopifyCommonApiService service = new ShopifyCommonApiService(context, "");
        ArrayList<NotificationModel> first = service.fetchNotifications("").blockingFirst();
        assertEquals(5, first.size());
        assertEquals("n5", first.get(0).getNotificationId());
        ArrayList<NotificationModel> rest = service.fetchNotifications("n4").blockingFirst();
        assertEquals(3, rest.size());
        assertEquals("n3", rest.get(0).getNotificationId());
        assertTrue(service.fetchNotifications("n1").blockingFirst().isEmpty());
    }

    @Test
    public void productOfAVariantAndTitleBasedRelatedProducts() {
        Context context = RuntimeEnvironment.getApplication();
        GraphClient client = new GraphClient(context);
        ArrayList<ProductModel> byVariant = new ProductByVariantFetcher(client, context).fetchByVariantId("105").blockingFirst();
        assertEquals(1, byVariant.size());
        assertEquals("denim-jacket", byVariant.get(0).getProductHandle());
        ArrayList<ProductModel> related = new RelatedProductsRequest(client, context).fetchRelatedProducts("Linen Shirt- ").blockingFirst();
        assertEquals("Linen Shirt", related.get(0).getTitle());
        assertTrue(new ProductByVariantFetcher(client, context).fetchByVariantId("999999").blockingFirst().isEmpty());
    }

    @Test
    public void integrationRequestPostsJsonAndReadsTheAnswer() throws Exception {
        JSONObject answer = new IntegrationRequest(shop.baseUrl() + "scripts/deeplink",
                new JSONObject().put("path", "/products/linen-shirt")).execute().blockingFirst();
        assertEquals("linen-shirt", answer.getString("handle"));
    }

    @Test
    public void limespotSessionIsKeptWithItsExpiry() {
        Context context = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        android.os.Bundle session = new LimespotFetcher(context).fetch().blockingFirst();
        assertEquals("ls-demo-store", privaza.android.baselib.utils.AppConfigHolder.LimespotConfig.apiKey);
        assertEquals(session.getString("session_token"), privaza.android.baselib.utils.AppConfigHolder.LimespotConfig.sessionToken);
        long expires = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getLong("LIMESPOTEXPIRE_DATE", 0L);
        assertTrue(expires >= before + 3600_000L);
    }
}
