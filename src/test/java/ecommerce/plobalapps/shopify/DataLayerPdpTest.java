/*
 * Exercises, under Robolectric, the notification pages, product-by-variant lookups, title-based
 * related products, JSON integration posts, product recommendations, per-variant image galleries
 * and review pages against the shop provided by the class rule. Each test builds its objects from
 * the Robolectric application context. Results from Rx streams are read by blocking on the first
 * emission. The one callback API is awaited by polling a one-slot array while draining the main
 * looper.
 */
package ecommerce.plobalapps.shopify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ecommerce.plobalapps.shopify.actions.product.RelatedProductsAction;
import ecommerce.plobalapps.shopify.api.callbacks.Callbacks;
import ecommerce.plobalapps.shopify.api.loaders.products.ShopLookLoader;
import ecommerce.plobalapps.shopify.api.products.queries.ProductByVariantFetcher;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.services.products.ProductsService;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.images.ProductImagesQuery;
import ecommerce.plobalapps.shopify.requests.reviews.ReviewsRequest;
import ecommerce.plobalapps.shopify.data.requests.RelatedProductsRequest;
import ecommerce.plobalapps.shopify.network.integration.IntegrationRequest;
import ecommerce.plobalapps.shopify.network.notifications.ShopifyCommonApiService;
import privaza.android.baselib.NotificationModel;
import privaza.android.baselib.model.ProductModel;
import stubs.server.ShopRule;

/** The product page's, home's and notifications' requests against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerPdpTest {

    /**
     * As a JUnit class rule, one ShopRule is set up once for the whole class and shared by every
     * test; its baseUrl() serves as the prefix of request URLs.
     */
    @ClassRule
    public static final ShopRule shop = new ShopRule();

    @Test
    public void notificationsPageNewestFirstAfterTheCursor() {
        Context context = RuntimeEnvironment.getApplication();
        ShopifyCommonApiService service = new ShopifyCommonApiService(context, "");
        // An empty cursor asks for the first page, which must hold five notifications, newest (n5)
        // first.
        ArrayList<NotificationModel> first = service.fetchNotifications("").blockingFirst();
        assertEquals(5, first.size());
        assertEquals("n5", first.get(0).getNotificationId());
        // Passing an id as the cursor returns the older ones. After n4 three remain, starting at
        // n3, and after n1 none are left, so the result is an empty list rather than an error.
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
        // The title passed ends in a hyphen and a space, yet the first related product must be
        // titled exactly Linen Shirt.
        ArrayList<ProductModel> related = new RelatedProductsRequest(client, context).fetchRelatedProducts("Linen Shirt- ").blockingFirst();
        assertEquals("Linen Shirt", related.get(0).getTitle());
        // An unknown variant id yields an empty list, not an error.
        assertTrue(new ProductByVariantFetcher(client, context).fetchByVariantId("999999").blockingFirst().isEmpty());
    }

    @Test
    public void integrationRequestPostsJsonAndReadsTheAnswer() throws Exception {
        // The JSON body carries a product path, and the parsed JSON answer must name its handle.
        JSONObject answer = new IntegrationRequest(shop.baseUrl() + "scripts/deeplink",
                new JSONObject().put("path", "/products/linen-shirt")).execute().blockingFirst();
        assertEquals("linen-shirt", answer.getString("handle"));
    }

    @Test
    public void shopRecommendationsCollectionRelatedAndSwatchImages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GraphClient client = new GraphClient(context);
        ArrayList<ProductModel> recommended = new ShopLookLoader(client, context, "pdp", true)
                .load("gid://shopify/Product/1", new privaza.android.baselib.model.ConfigModel()).blockingGet();
        // Besides being non-empty, the recommendations must not contain the product with handle
        // linen-shirt.
        assertTrue(!recommended.isEmpty());
        for (ProductModel p : recommended) {
            assertTrue(!"linen-shirt".equals(p.getProductHandle()));
        }
        // The callback fills this single slot with either the product list or the Throwable. The
        // loop below waits up to 15 seconds, idling the main looper on each round so callbacks
        // posted to the main thread get to run.
        Object[] result = new Object[1];
        new RelatedProductsAction(client, context, SessionStore.getInstance(), "pdp", false, 2).fetchProducts("accessories", "",
                new Callbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object object) {
                        result[0] = object;
                    }

                    @Override
                    public void onError(Throwable t) {
                        result[0] = t;
                    }
                });
        long end = System.currentTimeMillis() + 15000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A timeout leaves null here and fails with NullPointerException; an error callback fails
        // with ClassCastException.
        assertEquals(2, ((ArrayList<?>) result[0]).size());
        // A known handle must yield at least one swatch image; the unknown handle on the next line
        // yields an empty list.
        assertTrue(!new ProductsService(client, context).fetchImageForRelatedProduct("denim-jacket", true, "").blockingFirst().isEmpty());
        assertTrue(new ProductsService(client, context).fetchImageForRelatedProduct("no-such-product", true, "").blockingFirst().isEmpty());
    }

    @Test
    public void galleryOfEachVariantStartsWithItsOwnImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProductModel product = new ecommerce.plobalapps.shopify.services.products.ProductQueries(new GraphClient(context))
                .product(null, "denim-jacket");
        java.util.HashMap<String, ArrayList<privaza.android.baselib.model.ImageInfo>> byVariant =
                new ProductImagesQuery(context, product, new JSONObject()).fetch().blockingFirst();
        assertEquals(product.getVariantList().size(), byVariant.size());
        for (privaza.android.baselib.model.Variant variant : product.getVariantList()) {
            ArrayList<privaza.android.baselib.model.ImageInfo> images = byVariant.get(variant.getVariants_Id());
            // Expected length: the product's images, plus one when the variant has its own images
            // and its first image's src is not among them. With four product images, a variant
            // whose first image is new gets five; a variant without images, or whose image is
            // already in the product list, gets four.
            assertEquals(product.getImageInfoList().size() + (variant.getImageInfoArrayList() == null
                    || product.getImageInfoList().stream().anyMatch(i -> i.getSrc().equals(variant.getImageInfoArrayList().get(0).getSrc())) ? 0 : 1), images.size());
            if (variant.getImageInfoArrayList() != null) {
                // A variant's own first image must lead its gallery.
                assertEquals(variant.getImageInfoArrayList().get(0).getSrc(), images.get(0).getSrc());
            }
        }
    }

    @Test
    public void reviewsPageWithCountAndAverage() {
        Context context = RuntimeEnvironment.getApplication();
        privaza.android.baselib.model.integrations.DataPassingModel reviews =
                new ReviewsRequest("gid://shopify/Product/1", 1, 3, context, "pdp").getObservable().blockingFirst();
        assertEquals(3, reviews.getReviewlistModels().size());
        assertEquals(4, reviews.getTotalreview());
        assertEquals(4.0f, reviews.getAvgreview(), 0.001f);
        // Page 2 holds only the one review left of the four.
        assertEquals(1, new ReviewsRequest("gid://shopify/Product/1", 2, 3, context, "pdp").getObservable().blockingFirst()
                .getReviewlistModels().size());
    }
}
