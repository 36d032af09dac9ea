/*
 * Exercises the product page from the app's start. Each test opens a product from a home or
 * collection row, optionally from a seed with one page setting changed, and checks the page's
 * text, dialogs, toasts, started intents, the local cart or web views. find, tapOption and
 * findWebView walk the view tree depth-first. They let tests act on what is on screen without
 * knowing the page's view ids. Most checks wait on the page's joined text, because variants,
 * reviews, rows and integrations load after the page opens.
 */
package quadetra.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.services.LocalStore;

import privaza.android.baselib.model.ShoppingCartItem;
import quadetra.android.app.AppRun;
import quadetra.android.app.R;

/** The product page's jobs from the app's start, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsJobsTest {

    /**
     * Set by every test through AppRun.start and closed after it; a test that never starts the app
     * leaves it null.
     */
    private AppRun run;

    @After
    public void stop() {
        run.close();
    }

    /** The product page as a shopper opens it: the product at position of the collection at row, once shown. */
    private ProductDetailsActivity open(int row, int position) throws Exception {
        // Uses the standard seed; the overload below takes an edited seed file.
        return open(AppRun.SEED, row, position);
    }

    private ProductDetailsActivity open(java.nio.file.Path seed, int row, int position) throws Exception {
        run = AppRun.start(seed);
        // Opens from a collection list, whereas some tests open from the home page's rows with
        // openHomeProduct.
        return AppRun.openCollectionProduct(run.first, row, position);
    }

    /** The Linen Shirt's page (its list cell shows the look, which opens nothing): from the jacket's "You may also like" row. */
    private ProductDetailsActivity shirt() throws Exception {
        ProductDetailsActivity jacket = open(1, 1);
        // The related row loads late, so the test waits until "Linen Shirt" is on screen before
        // tapping it; the decor view is returned as the root to search.
        tapOption(AppRun.waitFor(() -> find(jacket.getWindow().getDecorView(), "Linen Shirt") != null ? (ViewGroup) jacket.getWindow().getDecorView() : null), "Linen Shirt");
        ProductDetailsActivity pdp = AppRun.open(jacket);
        // The shirt's page is returned only once its name shows, so callers can read its reviews
        // or look at once.
        return AppRun.waitFor(() -> texts(pdp).contains("Linen Shirt") ? pdp : null);
    }

    private static String texts(ProductDetailsActivity pdp) {
        return AppRun.texts(pdp.getWindow().getDecorView());
    }

    /** Clicks the option button showing text (or its nearest clickable parent). */
    public static void tapOption(ViewGroup root, String text) {
        // The text must be on screen; otherwise find returns null.
        View found = find(root, text);
        while (!found.isClickable()) found = (View) found.getParent();
        found.performClick();
    }

    private static View find(View view, String text) {
        // Only visible TextViews whose text equals the given string exactly match; contentEquals
        // also compares styled text by its characters.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth-first in child order, so the first match in layout order
                // wins.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // A null result means no shown view carries that text, which the wait lambdas treat as
        // "not yet".
        return null;
    }

    @Test
    public void showsTheProductATapOnItsHomeCellOpens() throws Exception {
        run = AppRun.start(AppRun.SEED);
        // Home row 1, position 1 is the Denim Jacket.
        ProductDetailsActivity pdp = AppRun.openHomeProduct(run.first, 1, 1);
        String texts = texts(pdp);
        assertTrue(texts, texts.contains("Denim Jacket\n"));
        // 89.00 against 110.00 saves 21.00, about 19% of 110.00, shown as "19% off".
        assertTrue(texts, texts.contains("$89.00\n$110.00\n19% off\n"));
        // The first variant's options are shown as the selection.
        assertTrue(texts, texts.contains("Size - M, Color - Blue"));
    }

    @Test
    public void pickingOptionsShowsThatVariantOrThatItIsSoldOut() throws Exception {
        ProductDetailsActivity pdp = open(1, 1);
        ViewGroup root = (ViewGroup) pdp.getWindow().getDecorView();
        // Choosing L, then Black, selects the variant priced at 92.00.
        tapOption(root, "L");
        tapOption(root, "Black");
        AppRun.waitFor(() -> texts(pdp).contains("$92.00") ? pdp : null);
        assertTrue(texts(pdp), texts(pdp).contains("Size - L, Color - Black"));
        tapOption(root, "Blue");
        AppRun.waitFor(() -> texts(pdp).contains("Size - L, Color - Blue") ? pdp : null);
        // The L and Blue combination exists but is shown as out of stock.
        assertTrue(texts(pdp), texts(pdp).contains("Out of Stock"));
    }

    @Test
    public void addToCartPutsTheVariantInTheCart() throws Exception {
        ProductDetailsActivity pdp = open(1, 1);
        assertEquals("Add to Cart", AppRun.word(pdp.findViewById(R.id.btn_bottom_add_to_cart)));
        pdp.findViewById(R.id.rl_bottom_add_to_cart).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) AppRun.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestDialog());
        // The confirmation lists the chosen options and the quantity before anything is added.
        assertEquals("Add to cart: \nSize : M\nColor : Blue\nQty: 1", shadowOf(confirm).getMessage().toString());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> "Added to your bag".equals(ShadowToast.getTextOfLatestToast()) ? pdp : null);
        ArrayList<ShoppingCartItem> cart = LocalStore.getInstance(pdp).getCartItems();
        assertEquals(1, cart.size());
        // The cart holds one line with the id of the selected variant.
        assertEquals("gid://shopify/ProductVariant/104", cart.get(0).getVariant_id());
    }

    @Test
    public void addToCartGoesThroughAHooksIntegrationThatWatchesTheTap() throws Exception {
        org.json.JSONObject seed = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(AppRun.SEED), "UTF-8"));
        seed.getJSONObject("app_config").getJSONObject("pages").getJSONObject("tag_analytics_pdp").getJSONArray("integrations")
                .put(new org.json.JSONObject().put("type", "hooks").put("event", "cta_click").put("position", "below_options"));
        java.nio.file.Path file = java.nio.file.Files.createTempFile("seed", ".json");
        java.nio.file.Files.write(file, seed.toString().getBytes("UTF-8"));
        ProductDetailsActivity pdp = open(file, 1, 1);
        pdp.findViewById(R.id.rl_bottom_add_to_cart).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) AppRun.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestDialog());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast shows that the add completed despite the hook.
        AppRun.waitFor(() -> "Added to your bag".equals(ShadowToast.getTextOfLatestToast()) ? pdp : null);
    }

    @Test
    public void aDescriptionWithAColourCodeIsLoadedWhole() throws Exception {
        org.json.JSONObject seed = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(AppRun.SEED), "UTF-8"));
        org.json.JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if ("denim-jacket".equals(products.getJSONObject(i).getString("handle"))) {
                // The description is given a style with a hex colour.
                products.getJSONObject(i).put("descriptionHtml", "<p style=\"color:#333333\">Classic denim jacket.</p>");
            }
        }
        java.nio.file.Path file = java.nio.file.Files.createTempFile("seed", ".json");
        java.nio.file.Files.write(file, seed.toString().getBytes("UTF-8"));
        ProductDetailsActivity pdp = open(file, 1, 1);
        android.webkit.WebView description = pdp.findViewById(R.id.txt_description_value);
        AppRun.waitFor(() -> shadowOf(description).getLastLoadData() != null ? description : null);
        // WebView.loadData reads its data as URL-encoded, so a bare '#' would start a fragment and
        // cut the text; here it arrives as %23 and the whole paragraph loads.
        assertTrue(shadowOf(description).getLastLoadData().data.startsWith("<p style=\"color:%23333333\">Classic denim jacket.</p>"));
    }

    @Test
    public void wishlistHeartAddsTheProduct() throws Exception {
        ProductDetailsActivity pdp = open(1, 1);
        pdp.findViewById(R.id.imageview_wish_icon).performClick();
        // The heart's only visible result is the toast, which the test waits for.
        AppRun.waitFor(() -> "Added to your wishlist".equals(ShadowToast.getTextOfLatestToast()) ? pdp : null);
    }

    @Test
    public void cartIconOpensTheCart() throws Exception {
        ProductDetailsActivity pdp = open(1, 1);
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) pdp.findViewById(R.id.toolbar)).getMenu();
        menu.findItem(R.id.action_cart).getActionView().performClick();
        MainActivityContainer container = AppRun.open(pdp);
        // The cart icon opens the container on the cart fragment, tagged "2".
        assertEquals("CartFragment", AppRun.fragment(container, "2").getClass().getSimpleName());
    }

    @Test
    public void buyNowGoesOnToCheckout() throws Exception {
        ProductDetailsActivity pdp = open(1, 1);
        assertEquals("Buy Now", AppRun.word(pdp.findViewById(R.id.btn_bottom_buy_now)));
        pdp.findViewById(R.id.rl_bottom_buy_now).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) AppRun.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestDialog());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = AppRun.waitFor(() -> shadowOf(pdp).getNextStartedActivity());
        // validated (31), then the checkout's login step (16: the shopper is not signed in)
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is told the request comes from buy now, so it can go on to checkout.
        assertTrue(next.getBooleanExtra(pdp.getString(R.string.tag_is_from_buy_now), false));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aProductThatLeftTheShopOffersRetryOrClose() throws Exception {
        run = AppRun.start(AppRun.SEED);
        ProductActivity newArrivals = AppRun.openCollection(run.first, 1);
        // the shop drops the sneakers after the list showed them
        java.lang.reflect.Field field = run.shop.getClass().getDeclaredField("state");
        field.setAccessible(true);
        Object state = field.get(run.shop);
        java.lang.reflect.Method products = state.getClass().getDeclaredMethod("products");
        products.setAccessible(true);
        ((java.util.List<java.util.Map<String, Object>>) products.invoke(state)).removeIf(product -> "gid://shopify/Product/3".equals(product.get("id")));
        ((RecyclerView) newArrivals.findViewById(R.id.product_recyclerview)).findViewHolderForAdapterPosition(2).itemView.performClick();
        ProductDetailsActivity pdp = AppRun.open(newArrivals);
        android.app.AlertDialog error = (android.app.AlertDialog) AppRun.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestDialog());
        // The fetch failure shows a dialog with retry and close choices.
        assertEquals(pdp.getString(R.string.product_fetch_fail), shadowOf(error).getMessage().toString());
        // The negative button closes: the page must finish.
        error.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.waitFor(() -> pdp.isFinishing() ? pdp : null);
    }

    @Test
    public void shareOffersTheProductsPage() throws Exception {
        ProductDetailsActivity pdp = open(1, 1);
        AppRun.shown(pdp.findViewById(R.id.pdp_share_like_share_iv)).performClick();
        Intent chooser = AppRun.waitFor(() -> shadowOf(pdp).getNextStartedActivity());
        // Sharing starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the product's name, a newline, then its page URL ending in its
        // handle.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Denim Jacket\nhttps://"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/products/denim-jacket"));
    }
    @Test
    public void galleryPagesThroughTheImagesAndZoomsTheOneTapped() throws Exception {
        // A seed with image_zoom_in set to 50 sets the zoom scale passed to the full-screen view.
        ProductDetailsActivity pdp = open(AppRun.seedWith("image_zoom_in", 50), 1, 1);
        androidx.viewpager.widget.ViewPager pager = pdp.findViewById(R.id.viewpager_product_images);
        // The jacket has two images, so the pager has two pages.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Pages are tagged with their position, and page 1 exists only after the pager lays it
        // out.
        View page = AppRun.waitFor(() -> pager.findViewWithTag(1));
        page.findViewById(R.id.pager_item_imageView).performClick();
        Intent zoom = AppRun.waitFor(() -> shadowOf(pdp).getNextStartedActivity());
        assertEquals(ProductFullScreenActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom view opens on the tapped page, with the scale from the seed and the full list
        // of image URLs.
        assertEquals(1, zoom.getIntExtra("position", -1));
        assertEquals(50, zoom.getIntExtra("scalePer", -1));
        assertEquals("https://cdn.example/denim-jacket-2.jpg", zoom.getStringArrayListExtra("imageUrls").get(1));
    }

    @Test
    public void quantityDoesNotGoBelowOne() throws Exception {
        ProductDetailsActivity pdp = open(1, 1);
        TextView quantity = AppRun.waitFor(() -> pdp.findViewById(R.id.product_item_addtocart_total_quantity).isShown()
                ? (TextView) pdp.findViewById(R.id.product_item_addtocart_total_quantity) : null);
        // At a quantity of 1, minus leaves it at 1 and explains with a toast.
        AppRun.shown(pdp.findViewById(R.id.product_item_addtocart_minus)).performClick();
        assertEquals("1", quantity.getText().toString());
        assertEquals(pdp.getString(R.string.cart_edit_quantity), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewsShowTheLatestThreeWithTheCountAndAverage() throws Exception {
        ProductDetailsActivity pdp = shirt();
        AppRun.waitFor(() -> texts(pdp).contains("4 reviews") ? pdp : null);
        String texts = texts(pdp);
        // Four reviews exist, but only the latest three show, so the oldest, "Great shirt", is
        // left out.
        assertTrue(texts, texts.contains("Good value") && texts.contains("OK") && texts.contains("Nice") && !texts.contains("Great shirt"));
        assertEquals(4.0f, ((android.widget.RatingBar) pdp.findViewById(R.id.product_review_rt_review)).getRating(), 0.01f);
        // "See more" shows because there are more reviews than are listed.
        assertTrue(pdp.findViewById(R.id.layout_product_review_textView_see_more).isShown());
    }

    @Test
    public void relatedAndRecommendedRowsShowOtherProducts() throws Exception {
        ProductDetailsActivity pdp = open(1, 1);
        // Two rows load separately, each listing the Linen Shirt under its own heading.
        AppRun.waitFor(() -> texts(pdp).contains("You may also like\nLinen Shirt\n") ? pdp : null);
        AppRun.waitFor(() -> texts(pdp).contains("Complete the look\nLinen Shirt\n") ? pdp : null);
    }

    @Test
    public void aLimeSpotRowShowsTheRelatedProducts() throws Exception {
        ProductDetailsActivity pdp = open(1, 1);
        AppRun.waitFor(() -> texts(pdp).contains("Related products\nLinen Shirt\n") ? pdp : null);
    }

    @Test
    public void webSectionShowsThePostedPageAndItsBridgeSetsTheQuantity() throws Exception {
        // A second shop server serves the web section's page; it is stopped in finally, so it also
        // stops when an assertion fails.
        stubs.server.ShopServer web = stubs.server.ShopServer.start(AppRun.SEED, 0);
        try {
            org.json.JSONObject seed = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(AppRun.SEED), "UTF-8"));
            seed.getJSONObject("app_config").getJSONObject("pages").getJSONObject("tag_analytics_pdp").getJSONArray("integrations")
                    .put(new org.json.JSONObject().put("type", "webview").put("position", "below_options").put("value", web.baseUrl() + "app/html"));
            java.nio.file.Path file = java.nio.file.Files.createTempFile("seed", ".json");
            java.nio.file.Files.write(file, seed.toString().getBytes("UTF-8"));
            ProductDetailsActivity pdp = open(file, 1, 1);
            android.webkit.WebView section = AppRun.waitFor(() -> {
                android.webkit.WebView found = pdp.findViewById(R.id.webview_1_webview);
                // The section view is added only once the integration loads, and its content
                // arrives later through loadDataWithBaseURL.
                return found != null && shadowOf(found).getLastLoadDataWithBaseURL() != null ? found : null;
            });
            // The page content is loaded as data rather than by URL.
            assertTrue(shadowOf(section).getLastLoadDataWithBaseURL().data.contains("<p>pdp</p>"));
            ((ProductDetailsActivity.ProductDetailsContextHolder) shadowOf(section).getJavascriptInterface("AndroidBridge")).setQuantity("{\"quantity\": \"2\"}");
            TextView quantity = pdp.findViewById(R.id.product_item_addtocart_total_quantity);
            // The bridge call sets the page's quantity to 2.
            AppRun.waitFor(() -> "2".contentEquals(quantity.getText()) ? quantity : null);
        } finally {
            web.stop();
        }
    }
    @Test
    public void aSummerProductShowsItsLookWithTheTotal() throws Exception {
        ProductDetailsActivity pdp = shirt();
        androidx.recyclerview.widget.RecyclerView look = pdp.findViewById(R.id.rv_shop_the_look);
        // The look holds three products.
        AppRun.waitFor(() -> look.getAdapter() != null && look.getAdapter().getItemCount() == 3 ? look : null);
        // the first variant of each: 39 + 59 + 25
        assertEquals("Shop the Look - $123.00", ((TextView) pdp.findViewById(R.id.txt_shop_the_look_price)).getText().toString());
    }
    @Test
    public void sizeChartOnTheSizeOptionOpensTheProductsChart() throws Exception {
        ProductDetailsActivity pdp = open(1, 1);
        // The "Size chart" text sits on the size option's header; its parent takes the tap.
        TextView header = AppRun.waitFor(() -> (TextView) find(pdp.getWindow().getDecorView(), "Size chart"));
        ((View) header.getParent()).performClick();
        android.app.Dialog chart = AppRun.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog());
        android.webkit.WebView page = (android.webkit.WebView) findWebView(chart.getWindow().getDecorView());
        // The chart dialog's web view loads the shop's size-chart page for this product's handle.
        assertEquals("https://demo-store.example/pages/size-chart?product=denim-jacket", shadowOf(page).getLastLoadedUrl());
    }

    private static View findWebView(View view) {
        // Returns the first WebView found depth-first, or null, which keeps the waits polling.
        if (view instanceof android.webkit.WebView) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
    @Test
    public void aWrittenReviewJoinsTheList() throws Exception {
        ProductDetailsActivity pdp = shirt();
        AppRun.waitFor(() -> texts(pdp).contains("4 reviews") ? pdp : null);
        assertEquals("Write a Review", AppRun.word(pdp.findViewById(R.id.product_review_tv_write_review)));
        pdp.findViewById(R.id.product_review_tv_write_review).performClick();
        android.app.Dialog form = AppRun.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertEquals("Submit", AppRun.word(form.findViewById(R.id.rating_dialog_button)));
        // Submitting an empty form is refused with a toast asking for a name.
        form.findViewById(R.id.rating_dialog_button).performClick();
        assertEquals(pdp.getString(R.string.please_enter_valid_name), ShadowToast.getTextOfLatestToast());
        // Each label is checked before its field is filled, so a changed form fails at that field.
        assertEquals("Display name", AppRun.word(form.findViewById(R.id.editText_display_name)));
        ((TextView) form.findViewById(R.id.editText_display_name)).setText("Gus");
        assertEquals("Email", AppRun.word(form.findViewById(R.id.product_editText_email)));
        ((TextView) form.findViewById(R.id.product_editText_email)).setText("gus@example.com");
        ((android.widget.RatingBar) form.findViewById(R.id.dialog_ratingbar)).setRating(5);
        assertEquals("Title", AppRun.word(form.findViewById(R.id.editText_title)));
        ((TextView) form.findViewById(R.id.editText_title)).setText("Perfect");
        assertEquals("Review", AppRun.word(form.findViewById(R.id.editText_review)));
        ((TextView) form.findViewById(R.id.editText_review)).setText("Fits well.");
        form.findViewById(R.id.rating_dialog_button).performClick();
        // The new review raises the count from 4 to 5.
        AppRun.waitFor(() -> texts(pdp).contains("5 reviews") ? pdp : null);
        // The new review shows its title and body one after the other.
        assertTrue(texts(pdp), texts(pdp).contains("Perfect\nFits well."));
    }
    @Test
    public void aChosenSellingPlanGoesWithTheCartLine() throws Exception {
        // Collection row 2, position 2 is opened with subscriptions shown below the options.
        ProductDetailsActivity pdp = open(AppRun.seedWith("tag_analytics_pdpsubscription",
                new org.json.JSONObject().put("show", true).put("position", "below_options")), 2, 2);
        // The first plan takes 10% off 15.00, giving 13.50.
        AppRun.waitFor(() -> texts(pdp).contains("One Time purchase: $15.00\nDelivery every(10% Off): $13.50\n") ? pdp : null);
        pdp.findViewById(R.id.rbSellingPlan).performClick();
        ((android.widget.Spinner) pdp.findViewById(R.id.spinnerFrequencies)).setSelection(1);
        // Choosing the second frequency switches to a plan with 2.00 off: 15.00 − 2.00 = 13.00,
        // every 4 weeks.
        AppRun.waitFor(() -> texts(pdp).contains("Delivery every($2.00 Off): $13.00\nDelivery every 4 weeks\n") ? pdp : null);
        assertEquals("Add to Cart", AppRun.word(pdp.findViewById(R.id.btn_bottom_add_to_cart)));
        pdp.findViewById(R.id.rl_bottom_add_to_cart).performClick();
        AppRun.waitFor(() -> "Added to your bag".equals(ShadowToast.getTextOfLatestToast()) ? pdp : null);
        ShoppingCartItem line = LocalStore.getInstance(pdp).getCartItems().get(0);
        // The cart line keeps the chosen plan's id and name.
        assertEquals("2", line.getSelling_plan_id());
        assertEquals("4 weeks", line.getSelling_plan_name());
        // Ada's checkout from the cart: a cart with a plan goes to the shop's web checkout, whose order prices the line at the plan's 13.00 (+ 8% tax)
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) pdp.findViewById(R.id.toolbar)).getMenu();
        menu.findItem(R.id.action_cart).getActionView().performClick();
        MainActivityContainer container = AppRun.open(pdp);
        View cart = AppRun.fragment(container, "2").getView();
        assertEquals("Place Order", AppRun.word(cart.findViewById(R.id.btn_place_order)));
        // The cart shows the list price of 15.00; the plan price applies only at checkout.
        AppRun.waitFor(() -> AppRun.texts(cart).contains("Total: $15.00") ? cart : null).findViewById(R.id.btn_place_order).performClick();
        CheckoutJobsTest.logInAda(AppRun.open(container), container);
        MainActivityContainer checkout = AppRun.open(container);
        android.webkit.WebView page = AppRun.waitFor(() -> (android.webkit.WebView) findWebView(checkout.getWindow().getDecorView()));
        // The web checkout's URL is read from the page and fetched directly to get the order it
        // produced.
        String url = AppRun.waitFor(() -> shadowOf(page).getLastLoadedUrl());
        String receipt = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
        // 13.00 plus 8% tax (1.04) gives 14.04.
        assertTrue(receipt, receipt.contains("Total 14.04 USD"));
    }
    @Test
    public void aWinterProductShowsItsStickerOverTheImagesAndItsLabel() throws Exception {
        org.json.JSONObject winter = new org.json.JSONObject().put("field", "tag").put("operator", "equals").put("value", "winter");
        // A sticker shown only for products whose tag equals "winter"; row 2, position 1 is such a
        // product.
        ProductDetailsActivity pdp = open(AppRun.seedWith("product_image_sticker", new org.json.JSONArray().put(new org.json.JSONObject()
                .put("show", true).put("type", "image").put("url", "https://cdn.example/winter-sticker.png").put("position", "top_right")
                .put("conditions", new org.json.JSONArray().put(winter)))), 2, 1);
        View sticker = AppRun.waitFor(() -> pdp.findViewById(R.id.layout_sticker).isShown() ? pdp.findViewById(R.id.layout_sticker) : null);
        // The sticker is placed inside the image pager's layout, so it overlays the images.
        assertEquals(R.id.viewpager_product_images_rl, ((View) sticker.getParent()).getId());
        // top_right aligns it to its parent's right edge.
        assertTrue(((android.widget.RelativeLayout.LayoutParams) sticker.getLayoutParams()).getRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT) != 0);
        // the seed's labels: Winter (tag winter), not Sale (no compare-at price)
        assertEquals("Winter\n", AppRun.texts(pdp.findViewById(R.id.layout_addtional_lable)));
    }
    @Test
    public void aPromoShowsTheProductsMetafieldsAtItsPosition() throws Exception {
        // The promo asks the shop for two metafields in the custom namespace and maps each key to
        // a display label.
        org.json.JSONObject promo = new org.json.JSONObject().put("show", true).put("position", "below_options").put("title", "Details")
                .put("api", new org.json.JSONObject().put("namespace", "custom").put("keys", new org.json.JSONArray()
                        .put(new org.json.JSONObject().put("key", "material")).put(new org.json.JSONObject().put("key", "care"))))
                .put("fields", new org.json.JSONArray().put(new org.json.JSONObject().put("key", "material").put("label", "Material"))
                        .put(new org.json.JSONObject().put("key", "care").put("label", "Care")));
        ProductDetailsActivity pdp = open(AppRun.seedWith("tag_analytics_pdppromo",
                new org.json.JSONObject().put("data", new org.json.JSONArray().put(promo))), 1, 1);
        View middle = pdp.findViewById(R.id.activity_product_details_Middle);
        // Each field shows as "Label: value" under the promo's title in the page's middle section.
        AppRun.waitFor(() -> AppRun.texts(middle).contains("Details\nMaterial: 100% cotton denim\nCare: Machine wash cold\n") ? middle : null);
    }




}
