/*
 * Exercises DataService through its message protocol. Each test binds a fresh service instance and
 * sends a Message whose what is a request code and whose data Bundle carries the inputs, then
 * reads the Bundle the service sends back to replyTo. send idles the main looper until that reply
 * arrives, so every call blocks the test for up to 15 seconds. Most codes pick a sub-action by the
 * TAG string, and most replies report success under REQUEST_STATUS. Tests that need the config or
 * currencies send code 14 first, and cart tests send code 9 with clear_list first so quantities
 * start from an empty cart.
 */
package ecommerce.plobalapps.shopify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import stubs.server.ShopRule;

/** The data service's request codes, answered from the stand-in shop backend on localhost. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    /**
     * Started once for the class, so every test talks to the same server.
     */
    @ClassRule
    public static final ShopRule shop = new ShopRule();
    /**
     * Reset before each test by bind, so no Messenger carries over from an earlier test.
     */
    private Messenger service;

    @Before
    public void bind() {
        // setupService creates a new DataService each time, and onBind's binder is wrapped in a
        // Messenger so requests travel as Messages, as a bound client's would.
        service = new Messenger(Robolectric.setupService(DataService.class).onBind(new Intent()));
    }

    private Bundle send(int what, Bundle data) throws Exception {
        // A one-element array so the anonymous handler can write the reply that the loop below
        // reads.
        final Bundle[] reply = new Bundle[1];
        // The reply handler runs on the main looper, which Robolectric only runs when idled, so
        // the loop below must idle it or no reply is seen.
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.getData();
            }
        });
        // The what field is the request code; code 99, for example, is one the service does not
        // serve.
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        msg.replyTo = replyTo;
        service.send(msg);
        long end = System.currentTimeMillis() + 15000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Fails with the request code in the message if nothing came back within 15 seconds.
        assertNotNull("no reply to " + what, reply[0]);
        return reply[0];
    }

    /**
     * The TAG value picks the sub-action within a code, such as Add, clear_list or tag_update
     * under code 9.
     */
    private static Bundle tag(String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", tag);
        return bundle;
    }

    /**
     * Only the variant id and quantity vary between items; the product is always Product/1 with
     * nothing but its id set. Where the price matters, the settings test swaps in a fully loaded
     * product.
     */
    private static ShoppingCartItem cartItem(String variantId, int quantity) {
        ShoppingCartItem item = new ShoppingCartItem();
        ProductModel product = new ProductModel();
        product.setProduct_id("gid://shopify/Product/1");
        item.setProduct(product);
        item.setVariant_id(variantId);
        item.setQuantity(quantity);
        return item;
    }

    @Test
    public void currencyLoadsTheConfigAndTheShopCurrency() throws Exception {
        // Code 14 answers the shop currency and the app config as a JSON string, from which
        // menu_type is read.
        Bundle reply = send(14, new Bundle());
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("USD", reply.getString("currency"));
        assertEquals("7", new JSONObject(reply.getString("config")).getString("menu_type"));
    }

    @Test
    public void productListPagesACollectionSortedByPrice() throws Exception {
        // Loads the config first, which the sort options below appear to depend on.
        send(14, new Bundle());
        Bundle request = new Bundle();
        request.putString("ID", "gid://shopify/Collection/3");
        request.putString("sort_order", "PRICE_DESC");
        Bundle reply = send(12, request);
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        ArrayList<ProductModel> products = reply.getParcelableArrayList("product_list");
        // All five products of collection 3 arrive on one page, so products_end is true. With
        // PRICE_DESC the first is Rain Coat and the last is Leather Belt.
        assertEquals(5, products.size());
        assertEquals("Rain Coat", products.get(0).getTitle());
        assertEquals("Leather Belt", products.get(4).getTitle());
        assertEquals("Sale", reply.getString("title"));
        assertTrue(reply.getBoolean("products_end"));
        // The key is read as spelled, avail_soting_type_list; a corrected spelling would find
        // nothing.
        assertEquals(5, ((ArrayList<SortItems>) reply.getSerializable("avail_soting_type_list")).size());
    }

    @Test
    public void productListOfAnUnknownCollectionFails() throws Exception {
        Bundle request = new Bundle();
        request.putString("ID", "gid://shopify/Collection/99");
        // A collection id the shop does not have gives REQUEST_STATUS false rather than an empty
        // list.
        assertFalse(send(12, request).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void collectionProductsFillTheLayoutUpToItsLimit() throws Exception {
        LayoutModel layout = new LayoutModel();
        CategoryModel category = new CategoryModel();
        category.setHandle("accessories");
        layout.setCategoryModel(category);
        // With limit 2, only the first two products of the accessories collection fill the layout,
        // the first being leather-belt.
        layout.setLimit(2);
        // Code 55 is sent with TAG "0".
        Bundle request = tag("0");
        request.putParcelable("layout_model", layout);
        Bundle reply = send(55, request);
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        LayoutModel filled = reply.getParcelable("layout_model");
        assertEquals(2, filled.getProductModel().size());
        assertEquals("leather-belt", filled.getProductModel().get(0).getProductHandle());
    }

    @Test
    public void productsByIdsKeepTheLayoutsOrder() throws Exception {
        LayoutModel layout = new LayoutModel();
        // Product 7 is added before product 2, and the reply keeps that order: Running Cap first,
        // then the jacket.
        for (String id : new String[]{"gid://shopify/Product/7", "gid://shopify/Product/2"}) {
            BannerModel banner = new BannerModel();
            banner.setBanner_id(id);
            layout.getList().add(banner);
        }
        Bundle request = new Bundle();
        request.putParcelable("layout_model", layout);
        LayoutModel filled = send(56, request).getParcelable("layout_model");
        assertEquals("Running Cap", filled.getProductModel().get(0).getTitle());
        ProductModel jacket = filled.getProductModel().get(1);
        assertEquals(4, jacket.getVariantList().size());
        // The jacket's first variant has an original price of 110, compared within 0.001.
        assertEquals(110f, jacket.getVariantList().get(0).getOriginal_price(), 0.001f);
    }

    @Test
    public void descriptionIsTheProductsHtml() throws Exception {
        ProductModel product = new ProductModel();
        product.setProduct_id("gid://shopify/Product/3");
        Bundle request = new Bundle();
        request.putParcelable("product", product);
        // Code 50 takes only a product id and answers its description HTML under bundle_pdp_desc.
        Bundle reply = send(50, request);
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("<p>Everyday canvas sneakers.</p>", reply.getString("bundle_pdp_desc"));
    }

    @Test
    public void cartRefusesMoreThanTheShopHas() throws Exception {
        // Empties the cart, so only the lines added here count toward the checks.
        send(9, tag("clear_list"));
        Bundle add = tag("Add");
        add.putParcelable("cart_item", cartItem("gid://shopify/ProductVariant/102", 1));
        Bundle reply = send(9, add);
        assertFalse(reply.getBoolean("REQUEST_STATUS"));
        // Variant 102 is refused even at quantity 1, and the message comes back under the key
        // named by the tag, Add.
        assertEquals("The requested quantity is not available", reply.getString("Add"));

        Bundle update = tag("tag_update");
        // The add bundle is reused with variant 103 replacing the item, so this sends an Add, not
        // the update.
        add.putParcelable("cart_item", cartItem("gid://shopify/ProductVariant/103", 1));
        assertTrue(send(9, add).getBoolean("REQUEST_STATUS"));
        update.putParcelable("cart_item", cartItem("gid://shopify/ProductVariant/103", 1));
        // ID carries 4 on the update of variant 103, which the shop refuses with REQUEST_STATUS
        // false.
        update.putInt("ID", 4);
        assertFalse(send(9, update).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void settingsGiveTheListsSortOptionsAndTheCartTotal() throws Exception {
        send(14, new Bundle());
        Bundle product = send(34, tag("product"));
        assertTrue(product.getBoolean("REQUEST_STATUS"));
        // Code 34 with tag product lists the sort options, the third of which sorts by price_desc.
        assertEquals("price_desc", ((ArrayList<SortItems>) product.getSerializable("avail_soting_type_list")).get(2).getSort_by());

        send(9, tag("clear_list"));
        LayoutModel layout = new LayoutModel();
        BannerModel banner = new BannerModel();
        banner.setBanner_id("gid://shopify/Product/4");
        layout.getList().add(banner);
        Bundle byIds = new Bundle();
        byIds.putParcelable("layout_model", layout);
        // Fetches product 4 by id through code 56, so the cart line carries a full product model
        // rather than the bare one from cartItem.
        ProductModel belt = ((LayoutModel) send(56, byIds).getParcelable("layout_model")).getProductModel().get(0);
        ShoppingCartItem item = cartItem("gid://shopify/ProductVariant/111", 2);
        item.setProduct(belt);
        Bundle add = tag("Add");
        add.putParcelable("cart_item", item);
        send(9, add);
        ArrayList<privaza.android.baselib.model.OrderDetailsItemModel> rows =
                send(34, tag("cart_order_details")).getParcelableArrayList("list");
        // Two of variant 111 of that product make a first row of 50 in the cart's order details.
        assertEquals(50f, rows.get(0).getAmount(), 0.001f);
    }

    @Test
    public void registerGivesTheFormAndCreatesTheCustomer() throws Exception {
        Bundle init = new Bundle();
        // The TAG is put as a Serializable here; the String value reads back the same way.
        init.putSerializable("TAG", "init");
        Bundle form = send(20, init);
        // Code 20 with init returns the form as a JSON string whose form array has five fields.
        assertEquals(5, new JSONObject(form.getString("list")).getJSONArray("form").length());

        ArrayList<privaza.android.baselib.model.FormModel> fields = new ArrayList<>();
        // Only three of the five fields are filled, and the register still goes through once the
        // email is new.
        for (String[] pair : new String[][]{{"first_name", "Grace"}, {"email", "ada@example.com"}, {"password", "hopper1"}}) {
            privaza.android.baselib.model.FormModel field = new privaza.android.baselib.model.FormModel();
            field.setId(pair[0]);
            field.setValue(pair[1]);
            fields.add(field);
        }
        Bundle register = new Bundle();
        register.putSerializable("TAG", "register");
        register.putSerializable("list", fields);
        Bundle taken = send(20, register);
        assertFalse(taken.getBoolean("REQUEST_STATUS"));
        // The server's refusal message for an email already in use is passed through under
        // message.
        assertEquals("Email has already been taken", taken.getString("message"));

        fields.get(1).setValue("grace@example.com");
        // The same field list, now with a new email, creates the customer and signs them in, as
        // getCustomer() shows.
        assertTrue(send(20, register).getBoolean("REQUEST_STATUS"));
        assertEquals("grace@example.com", ecommerce.plobalapps.shopify.common.SDKUtility.getCustomer().email);
        // Code 23 signs the customer out; later in the file it makes the order list fail, so this
        // call leaves no customer signed in.
        send(23, new Bundle());
    }

    @Test
    public void validationNamesTheLinesTheShopCannotFill() throws Exception {
        send(9, tag("clear_list"));
        Bundle add = tag("Add");
        // Three of variant 103 pass validation, which answers "true" as a string under cartValid.
        add.putParcelable("cart_item", cartItem("gid://shopify/ProductVariant/103", 3));
        send(9, add);
        assertEquals("true", send(31, tag("validate")).getString("cartValid"));

        Bundle buyNow = tag("tag_buy_now");
        // Buy now validates only its own item: four of the same variant fail, and validate_list
        // names that one line.
        buyNow.putParcelable("tag_buy_now_model", cartItem("gid://shopify/ProductVariant/103", 4));
        Bundle reply = send(31, buyNow);
        assertEquals("false", reply.getString("cartValid"));
        assertEquals(1, reply.getParcelableArrayList("validate_list").size());
    }

    @Test
    public void webCheckoutCreatesAShopCartWithTax() throws Exception {
        send(9, tag("clear_list"));
        Bundle add = tag("Add");
        add.putParcelable("cart_item", cartItem("gid://shopify/ProductVariant/101", 2));
        send(9, add);
        Bundle checkout = new Bundle();
        checkout.putSerializable("TAG", "webview");
        java.util.HashMap<String, String> attributes = new java.util.HashMap<>();
        attributes.put("gift", "yes");
        // The order attributes travel as a serializable HashMap under order_attributes.
        checkout.putSerializable("order_attributes", attributes);
        Bundle reply = send(43, checkout);
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        // The total of two of variant 101 comes back as the string "84.24", tax included, and the
        // url points to a shop checkout.
        assertEquals("84.24", reply.getString("total"));
        assertTrue(reply.getString("url").contains("/checkouts/"));
    }

    @Test
    public void aCompletedWebCheckoutBecomesTheCustomersOrder() throws Exception {
        Bundle login = new Bundle();
        login.putString("EMAIL", "ada@example.com");
        login.putString("PASSWORD", "secret123");
        // Code 8 signs in the customer from EMAIL and PASSWORD, so the checkout and the order list
        // below belong to that customer.
        send(8, login);
        send(9, tag("clear_list"));
        Bundle add = tag("Add");
        add.putParcelable("cart_item", cartItem("gid://shopify/ProductVariant/116", 3));
        send(9, add);
        Bundle checkout = new Bundle();
        checkout.putSerializable("TAG", "webview");
        String url = send(43, checkout).getString("url");
        // Opening the checkout url from the test completes the purchase, and the returned page
        // shows the new order number.
        String receipt = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(receipt, receipt.contains("Order #1001"));

        ArrayList<ecommerce.plobalapps.shopify.buy3.model.Customer.Order> orders =
                (ArrayList<ecommerce.plobalapps.shopify.buy3.model.Customer.Order>) send(48, tag("order_list")).getSerializable("order_history");
        assertEquals("1001", orders.get(0).getOrderNumber());
        // BigDecimal.equals also compares scale, so the total must come back as 48.60, not 48.6.
        assertEquals(new java.math.BigDecimal("48.60"), orders.get(0).getTotalPrice());
        send(23, new Bundle());
        // After sign-out, code 48 reports failure rather than an empty order history.
        assertFalse(send(48, tag("order_list")).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void infoPagesAndPoliciesComeFromTheShop() throws Exception {
        // Code 11 returns the shop's pages as a JSON array under the TAG key, not under a
        // dedicated key.
        org.json.JSONArray pages = new org.json.JSONArray(send(11, new Bundle()).getString("TAG"));
        assertEquals("About us", pages.getJSONObject(0).getString("title"));
        org.json.JSONArray policies = new org.json.JSONArray(send(38, new Bundle()).getString("TAG"));
        assertEquals(3, policies.length());
        assertTrue(policies.getJSONObject(0).getString("url").endsWith("/policies/privacy-policy"));
    }

    @Test
    public void currencyChangeTakesOnlyTheStoresCurrencies() throws Exception {
        send(14, new Bundle());
        privaza.android.baselib.model.CurrencyModel euro = new privaza.android.baselib.model.CurrencyModel();
        euro.setCurrency_code("EUR");
        Bundle change = new Bundle();
        change.putParcelable("ID", euro);
        // tag_position is sent back unchanged, so the caller can tell which row of its list the
        // reply is for.
        change.putInt("tag_position", 1);
        Bundle reply = send(60, change);
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals(1, reply.getInt("tag_position"));
        // The bundle holds the same CurrencyModel object, so the next send asks for JPY, which the
        // store does not offer, and fails.
        euro.setCurrency_code("JPY");
        assertFalse(send(60, change).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void anUnservedCodeFails() throws Exception {
        // A request code the service does not handle still gets a reply, with REQUEST_STATUS
        // false.
        assertFalse(send(99, tag("x")).getBoolean("REQUEST_STATUS"));
    }

    private static android.content.Context shadowContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
