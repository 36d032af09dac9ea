package ecommerce.plobalapps.shopify.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import ecommerce.plobalapps.shopify.services.products.ProductParser;
import ecommerce.plobalapps.shopify.services.products.ProductQueries;
import ecommerce.plobalapps.shopify.tasks.CartRequests;
import ecommerce.plobalapps.shopify.tasks.CustomerOrdersTask;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;
import quadetra.android.app.R;

/**
 * The background data service that the screens bind (BaseActivity). A request is a Message whose
 * what is the request code and whose data Bundle carries "TAG" and the request's fields; the reply
 * goes to msg.replyTo with the same what and a Bundle holding "REQUEST_STATUS" and the results.
 * The work runs off the main thread; the reply is sent on the main thread.
 */
public class DataService extends Service {

    static final int PAGE_SIZE = 20;

    private final Messenger messenger = new Messenger(new RequestHandler());

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Sends the reply for a request back to the screen that asked.
     */
    static void reply(Messenger replyTo, int what, Bundle data) {
        if (replyTo == null) {
            return;
        }
        Message reply = Message.obtain(null, what);
        reply.setData(data);
        try {
            replyTo.send(reply);
        } catch (RemoteException e) {
            // The screen that asked is gone: nobody is left to read the reply.
        }
    }

    private class RequestHandler extends Handler {
        RequestHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle request = msg.getData();
            Bundle result = new Bundle();
            if (request.containsKey("TAG")) {
                result.putString("TAG", request.getString("TAG"));
            }
            Callable<Bundle> job;
            switch (msg.what) {
                case 8:
                    job = () -> login(request, result);
                    break;
                case 9:
                    job = () -> savedCart(cart(request, result));
                    break;
                case 10:
                    job = () -> wishList(request, result);
                    break;
                case 16:
                    job = () -> viewType(request, result);
                    break;
                case 20:
                    job = () -> register(request, result);
                    break;
                case 23:
                    job = () -> logout(result);
                    break;
                case 31:
                    job = () -> validate(request, result);
                    break;
                case 24:
                    job = () -> clearCaches(result);
                    break;
                case 60:
                    job = () -> changeCurrency(request, result);
                    break;
                case 43:
                    job = () -> webCheckout(request, result);
                    break;
                case 59:
                    job = () -> integrations(request, result);
                    break;
                case 48:
                    job = () -> orderList(result);
                    break;
                case 49:
                    job = () -> customerDetails(result);
                    break;
                case 11:
                    job = () -> infoPages(result);
                    break;
                case 38:
                    job = () -> policies(result);
                    break;
                case 12:
                    job = () -> productList(request, result);
                    break;
                case 14:
                    job = () -> currency(result);
                    break;
                case 34:
                    job = () -> settings(request, result);
                    break;
                case 50:
                    job = () -> description(request, result);
                    break;
                case 55:
                    job = () -> collectionProducts(request, result);
                    break;
                case 56:
                    job = () -> productsByIds(request, result);
                    break;
                case 62:
                    job = () -> deleteAccount(result);
                    break;
                case 15:
                    job = () -> myAccount(result);
                    break;
                case 27:
                    job = () -> orderDetails(request, result);
                    break;
                case 33:
                    job = () -> filters(request, result);
                    break;
                default:
                    job = null;
            }
            if (job == null) {
                // A code this service does not serve: the screen sees a failed request.
                result.putBoolean("REQUEST_STATUS", false);
                reply(msg.replyTo, msg.what, result);
                return;
            }
            // An activity log (59) is an analytics event: no screen waits for its answer (the list's
            // handler would take it for an empty page).
            boolean log = msg.what == 59 && request.containsKey("ACTIVTY_LOG");
            run(msg.what, log ? null : msg.replyTo, job, result);
        }
    }

    /** Runs a job on the io scheduler and replies on the main thread; a failed job replies REQUEST_STATUS false. */
    private void run(final int what, final Messenger replyTo, Callable<Bundle> job, final Bundle result) {
        Observable.fromCallable(job)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> reply(replyTo, what, data), error -> {
                    result.putBoolean("REQUEST_STATUS", false);
                    result.putString("message", getString(R.string.error_msg));
                    reply(replyTo, what, result);
                });
    }

    private ProductQueries queries() {
        SDKUtility.getInstance(this);
        return new ProductQueries(SDKUtility.graphClient());
    }

    /**
     * 8: by TAG: is_user_loged_in (whether a customer is signed in), config (the app config JSON),
     * otherwise signs in with EMAIL and PASSWORD (a Storefront customer access token, then the
     * customer) and replies the shop's message on failure.
     */
    private Bundle login(Bundle request, Bundle result) throws Exception {
        String tag = request.getString("TAG", "");
        SDKUtility.getInstance(this);
        if (tag.equals(getString(R.string.is_user_loged_in))) {
            result.putBoolean(getString(R.string.is_user_loged_in), SDKUtility.getCustomer() != null);
            result.putBoolean("REQUEST_STATUS", true);
            return result;
        }
        if (tag.equals(getString(R.string.config))) {
            result.putString(getString(R.string.config), Utility.getInstance(this).getAppConfig().toString());
            result.putBoolean("REQUEST_STATUS", true);
            return result;
        }
        return signIn(request.getString("EMAIL"), request.getString("PASSWORD"), result);
    }

    /** Signs in (CustomerLoginRequest) and keeps the customer; the shop's message on failure. */
    private Bundle signIn(String email, String password, Bundle result) throws Exception {
        Object signedIn = CustomerLoginRequest.signIn(email, password);
        boolean ok = signedIn instanceof CustomerModel;
        result.putBoolean("REQUEST_STATUS", ok);
        result.putString(getString(R.string.message), ok ? ((CustomerModel) signedIn).displayName
                : ((ResponseModel) signedIn).getResponse());
        return result;
    }

    private static final String CUSTOMER_CREATE = "mutation Register($input: CustomerCreateInput!) {"
            + " customerCreate(input: $input) { customer { id } customerUserErrors { code message } } }";

    /**
     * 20: by TAG: init (the register form JSON under list, its labels left as %s for the screen),
     * register (creates the customer from the list of FormModels: first_name, last_name, email,
     * password, and contact_number, then signs in).
     */
    private Bundle register(Bundle request, Bundle result) throws Exception {
        String tag = String.valueOf(request.getSerializable("TAG"));
        result.putString("TAG", tag);
        if (tag.equals(getString(R.string.init))) {
            Object form = new GetConfigHandler(this, "register_form", null).load().object1;
            result.putString(getString(R.string.list), form.toString());
            result.putBoolean("REQUEST_STATUS", true);
            return result;
        }
        JSONObject input = new JSONObject();
        ArrayList<FormModel> fields = (ArrayList<FormModel>) request.getSerializable(getString(R.string.list));
        for (FormModel field : fields) {
            switch (field.getId()) {
                case "first_name":
                    input.put("firstName", field.getValue());
                    break;
                case "last_name":
                    input.put("lastName", field.getValue());
                    break;
                case "email":
                case "password":
                    input.put(field.getId(), field.getValue());
                    break;
                case "contact_number":
                    if (!TextUtils.isEmpty(field.getValue())) {
                        input.put("phone", field.getValue());
                    }
                    break;
                default:
                    break;
            }
        }
        if (!TextUtils.isEmpty(request.getString("contact_number"))) {
            input.put("phone", request.getString("contact_number"));
        }
        JSONObject variables = new JSONObject();
        variables.put("input", input);
        JSONObject payload = SDKUtility.graphClient().query(CUSTOMER_CREATE, variables).getJSONObject("customerCreate");
        JSONArray errors = payload.optJSONArray("customerUserErrors");
        if (errors != null && errors.length() > 0) {
            result.putBoolean("REQUEST_STATUS", false);
            result.putString(getString(R.string.message), errors.getJSONObject(0).optString("message"));
            return result;
        }
        return signIn(input.optString("email"), input.optString("password"), result);
    }

    /** 23: signs the customer out. */
    private Bundle logout(Bundle result) {
        SDKUtility.getInstance(this);
        SDKUtility.setCustomer(null);
        result.putBoolean(getString(R.string.is_user_loged_in), false);
        result.putBoolean("REQUEST_STATUS", true);
        return result;
    }

    /**
     * 16: with ID get_view_type, how checkout starts: get_view_type (the store checks out in the
     * app), TAG = the customer-accounts setting (required, optional, disabled) and whether a
     * customer is signed in.
     */
    private Bundle viewType(Bundle request, Bundle result) {
        String id = request.getString("ID", "");
        result.putString("ID", id);
        if (!id.equals(getString(R.string.get_view_type))) {
            result.putBoolean("REQUEST_STATUS", false);
            return result;
        }
        SDKUtility.getInstance(this);
        Utility utility = Utility.getInstance(this);
        result.putBoolean(getString(R.string.get_view_type), utility.getAppConfig().optBoolean("native_checkout", true));
        String accounts = utility.getCustomerAccountSettings();
        result.putString("TAG", accounts == null ? getString(R.string.optional) : accounts);
        result.putBoolean(getString(R.string.is_user_loged_in), SDKUtility.getCustomer() != null);
        if (request.containsKey(getString(R.string.tag_is_from_buy_now))) {
            result.putBoolean(getString(R.string.tag_is_from_buy_now), request.getBoolean(getString(R.string.tag_is_from_buy_now)));
        }
        result.putBoolean("REQUEST_STATUS", true);
        return result;
    }

    /**
     * 31: checks the cart (TAG validate) or the buy-now item (TAG tag_buy_now, tag_buy_now_model)
     * against the shop's stock: cartValid "true" or "false", and for "false" the products that
     * can't be had in the asked quantity (validate_list) and a message naming them; a valid cart
     * becomes the shop cart (SDKUtility.getCart()).
     */
    private Bundle validate(Bundle request, Bundle result) throws Exception {
        String tag = request.getString("TAG", "");
        ArrayList<ShoppingCartItem> items;
        if (tag.equals(getString(R.string.tag_buy_now))) {
            items = new ArrayList<>();
            items.add(request.getParcelable(getString(R.string.tag_buy_now_model)));
            // the item a buy-now checkout then holds alone
            CartHelper.getInstance(this).setBuyNowItem(items.get(0));
        } else if (tag.equals(getString(R.string.validate))) {
            items = LocalStore.getInstance(this).getCartItems();
        } else {
            result.putBoolean("REQUEST_STATUS", false);
            return result;
        }
        List<String> ids = new ArrayList<>();
        for (ShoppingCartItem item : items) {
            ids.add(item.getVariant_id());
        }
        JSONArray variants = ids.isEmpty() ? new JSONArray() : queries().variants(ids);
        ArrayList<ProductModel> invalid = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            JSONObject variant = variants.optJSONObject(i);
            boolean ok = variant != null && variant.optBoolean("availableForSale")
                    && variant.optInt("quantityAvailable") >= items.get(i).getQuantity();
            if (!ok) {
                ProductModel product = items.get(i).getProduct();
                invalid.add(product);
                names.append(names.length() == 0 ? "" : ", ").append(product == null ? items.get(i).getVariant_id() : product.getTitle());
            }
        }
        result.putBoolean("REQUEST_STATUS", true);
        result.putString(getString(R.string.cartValid), String.valueOf(invalid.isEmpty() && !items.isEmpty()));
        if (invalid.isEmpty() && !items.isEmpty() && tag.equals(getString(R.string.validate))) {
            // the shop cart of these lines, whose checkout (webUrl) the cart screen goes on to
            SDKUtility.getInstance(this);
            CustomerModel customer = SDKUtility.getCustomer();
            CartRequests.create(this, null, customer == null ? null : customer.accessToken, null);
        }
        if (!invalid.isEmpty()) {
            result.putParcelableArrayList(getString(R.string.validate_list), invalid);
            result.putString(getString(R.string.message), names + ": " + getString(R.string.no_quantity));
        }
        return result;
    }

    /**
     * 59, the LimeSpot / Klaviyo integrations: an activity log (ACTIVTY_LOG), a Klaviyo event or
     * the LimeSpot "Users" call is sent as an analytics event; a LimeSpot list (TAG LIMESPOT, type
     * NewArrival, Popular or YouMayLike) replies its products under product_list and in the
     * layout_model it came with (and under list): newest, best sellers, or the recommendations for
     * the first cart line (best sellers when the cart is empty); a cart's or product page's row
     * (Upsell, CrossSell, BoughtTogether, Related) the recommendations for the first product of its
     * ID; the integrations model a request came with goes back with it; the cart's local delivery
     * (type local_delivery) gets the times of its chosen date.
     */
    private Bundle integrations(Bundle request, Bundle result) throws Exception {
        String tag = request.getString("TAG", "");
        String type = request.getString(getString(R.string.type), "");
        result.putString(getString(R.string.type), type);
        result.putSerializable(getString(R.string.integrations), request.getSerializable(getString(R.string.integrations)));
        if (type.equals("local_delivery")) {
            return localDeliveryTimes(request, result);
        }
        if (request.containsKey("ACTIVTY_LOG") || !tag.equals("LIMESPOT") || type.equals("Users")) {
            String event = request.containsKey("ACTIVTY_LOG") ? request.getString("ACTIVTY_LOG") : tag + ":" + type;
            JSONObject properties = new JSONObject();
            for (String key : request.keySet()) {
                Object value = request.get(key);
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    properties.put(key, value);
                }
            }
            SDKUtility.getInstance(this);
            SDKUtility.graphClient().post(GraphClient.baseUrl(this) + "app/events", new JSONObject()
                    .put("event", event).put("app_id", GraphClient.appId(this)).put("properties", properties));
            result.putBoolean("REQUEST_STATUS", true);
            return result;
        }
        LayoutModel layout = request.getParcelable("layout_model");
        int limit = layout != null && layout.getLimit() > 0 ? layout.getLimit() : 10;
        ArrayList<ProductModel> products;
        ArrayList<ShoppingCartItem> cart = LocalStore.getInstance(this).getCartItems();
        if (type.equals("NewArrival")) {
            products = queries().products(limit, null, null, "created_desc").products;
        } else if (type.equals("YouMayLike") && !cart.isEmpty() && cart.get(0).getProduct() != null) {
            products = queries().recommendations(cart.get(0).getProduct().getProduct_id());
        } else if (type.equals("Popular") || type.equals("YouMayLike")) {
            products = queries().products(limit, null, null, "best_selling_desc").products;
        } else if (java.util.Arrays.asList("Upsell", "CrossSell", "BoughtTogether", "Related").contains(type)) {
            products = queries().recommendations(request.getString("ID", "").split(",")[0]);
        } else {
            result.putBoolean("REQUEST_STATUS", false);
            return result;
        }
        if (products.size() > limit) {
            products = new ArrayList<>(products.subList(0, limit));
        }
        if (layout != null) {
            layout.setProductModel(products);
            result.putParcelable("layout_model", layout);
        }
        result.putParcelableArrayList(getString(R.string.product_list), products);
        result.putParcelableArrayList(getString(R.string.list), products);
        result.putBoolean("products_end", true);
        result.putBoolean("REQUEST_STATUS", true);
        return result;
    }

    /** 48: the signed-in customer's latest orders (Customer.Order) under order_history; access denied when the shop refuses. */
    private Bundle orderList(Bundle result) throws Exception {
        SDKUtility.getInstance(this);
        if (SDKUtility.getCustomer() == null) {
            result.putBoolean("REQUEST_STATUS", false);
            result.putString(getString(R.string.message), getString(R.string.tag_access_denied));
            return result;
        }
        ConfigModel page;
        try {
            page = CustomerOrdersTask.load(this, null);
        } catch (IllegalStateException e) {
            result.putBoolean("REQUEST_STATUS", false);
            result.putString(getString(R.string.message), getString(R.string.tag_access_denied));
            return result;
        }
        result.putSerializable(getString(R.string.order_history), (ArrayList<?>) page.object1);
        result.putBoolean("REQUEST_STATUS", true);
        return result;
    }

    /** 49: the signed-in customer read again from the shop, as JSON under customer_details. */
    private Bundle customerDetails(Bundle result) throws Exception {
        SDKUtility.getInstance(this);
        CustomerModel signedIn = SDKUtility.getCustomer();
        CustomerModel customer = signedIn == null ? null : CustomerLoginRequest.fetchCustomer(signedIn.accessToken, signedIn.expiresAt);
        if (customer == null) {
            result.putBoolean("REQUEST_STATUS", false);
            result.putString(getString(R.string.message), getString(R.string.tag_access_denied));
            return result;
        }
        SDKUtility.setCustomer(customer);
        result.putString(getString(R.string.customer_details), new Gson().toJson(customer));
        result.putBoolean("REQUEST_STATUS", true);
        return result;
    }

    private static final String CART_CREATE = "mutation CartCreate($input: CartInput) { cartCreate(input: $input) {"
            + " cart { id checkoutUrl totalQuantity cost { totalAmount { amount currencyCode } } } userErrors { code message } } }";

    /**
     * 43 (TAG webview): a shop cart of the cart's lines (each with its properties and plan), the
     * order_attributes and the signed-in customer; replies its checkout url, cart_id and total, or
     * the shop's message when it refuses (e.g. not enough in stock).
     */
    private Bundle webCheckout(Bundle request, Bundle result) throws Exception {
        String tag = String.valueOf(request.getSerializable("TAG"));
        result.putString("TAG", tag);
        if (!tag.equals(getString(R.string.webview))) {
            result.putBoolean("REQUEST_STATUS", false);
            return result;
        }
        JSONArray lines = new JSONArray();
        for (ShoppingCartItem item : LocalStore.getInstance(this).getCartItems()) {
            lines.put(new JSONObject().put("merchandiseId", item.getVariant_id()).put("quantity", item.getQuantity())
                    .put("attributes", attributes(item.getCustomAttributes())).put("sellingPlanId", CartRequests.sellingPlanId(item)));
        }
        JSONObject input = new JSONObject().put("lines", lines)
                .put("attributes", attributes((java.util.Map<String, String>) request.getSerializable("order_attributes")));
        SDKUtility.getInstance(this);
        CustomerModel customer = SDKUtility.getCustomer();
        if (customer != null) {
            input.put("buyerIdentity", new JSONObject().put("email", customer.email).put("customerAccessToken", customer.accessToken));
        }
        JSONObject payload = SDKUtility.graphClient().query(CART_CREATE, new JSONObject().put("input", input))
                .getJSONObject("cartCreate");
        JSONObject cart = payload.optJSONObject("cart");
        if (cart == null) {
            JSONArray errors = payload.optJSONArray("userErrors");
            result.putBoolean("REQUEST_STATUS", false);
            result.putString(getString(R.string.message), errors != null && errors.length() > 0
                    ? errors.getJSONObject(0).optString("message") : getString(R.string.error_msg));
            return result;
        }
        result.putBoolean("REQUEST_STATUS", true);
        result.putString("url", cart.getString("checkoutUrl"));
        result.putString("cart_id", cart.getString("id"));
        result.putString("total", cart.getJSONObject("cost").getJSONObject("totalAmount").getString("amount"));
        return result;
    }

    private static JSONArray attributes(java.util.Map<String, String> values) throws Exception {
        JSONArray attributes = new JSONArray();
        if (values != null) {
            for (java.util.Map.Entry<String, String> entry : values.entrySet()) {
                attributes.put(new JSONObject().put("key", entry.getKey()).put("value", entry.getValue()));
            }
        }
        return attributes;
    }

    /** 24: forgets the session's collection lookups; replies whether a customer is signed in. */
    private Bundle clearCaches(Bundle result) {
        SessionStore.getInstance().clear();
        SDKUtility.getInstance(this);
        result.putBoolean(getString(R.string.is_user_loged_in), SDKUtility.getCustomer() != null);
        result.putBoolean("REQUEST_STATUS", true);
        return result;
    }

    /**
     * 60: selects the currency "ID" (a CurrencyModel) when the store offers it (the app config's
     * currencies, or the shop's own) and, other than its own, sells in it to a country (Storefront
     * localization), whose prices the catalogue then asks for; echoes ID and tag_position.
     */
    private Bundle changeCurrency(Bundle request, Bundle result) throws Exception {
        CurrencyModel currency = request.getParcelable("ID");
        result.putParcelable("ID", currency);
        result.putInt(getString(R.string.tag_position), request.getInt(getString(R.string.tag_position)));
        Utility utility = Utility.getInstance(this);
        JSONObject config = utility.getAppConfig();
        JSONArray offered = config.optJSONArray("currencies");
        boolean ok = false;
        for (int i = 0; currency != null && offered != null && i < offered.length(); i++) {
            ok |= offered.getString(i).equalsIgnoreCase(currency.getCurrency_code());
        }
        boolean own = currency != null && currency.getCurrency_code() != null && currency.getCurrency_code().equalsIgnoreCase(config.optString("currency"));
        String country = ok && !own ? sellingCountry(currency.getCurrency_code()) : null;
        ok = own || country != null;
        if (ok) {
            utility.saveSelectedCurrency(currency.getCurrency_code(), country);
        }
        result.putBoolean("REQUEST_STATUS", ok);
        return result;
    }

    /** A country the shop sells to in this currency (its localization's available countries), or null. */
    private String sellingCountry(String currency) throws Exception {
        SDKUtility.getInstance(this);
        JSONArray countries = SDKUtility.graphClient().query("{ localization { availableCountries { isoCode currency { isoCode } } } }", null)
                .getJSONObject("localization").getJSONArray("availableCountries");
        for (int i = 0; i < countries.length(); i++) {
            if (currency.equalsIgnoreCase(countries.getJSONObject(i).getJSONObject("currency").getString("isoCode"))) {
                return countries.getJSONObject(i).getString("isoCode");
            }
        }
        return null;
    }

    /** 14: loads the app config and the shop's currency; the currency is kept in the config. */
    private Bundle currency(Bundle result) throws Exception {
        JSONObject config = (JSONObject) new GetConfigHandler(this, GetConfigHandler.APP_CONFIG, null)
                .sendRequest().blockingFirst().object1;
        JSONObject shop = SDKUtility.graphClient()
                .query("{ shop { name paymentSettings { currencyCode } } }", null).getJSONObject("shop");
        String currency = shop.getJSONObject("paymentSettings").getString("currencyCode");
        config.put("currency", currency);
        Utility.getInstance(this).saveCurrency(currency);
        result.putBoolean("REQUEST_STATUS", true);
        result.putString("currency", currency);
        result.putString("config", config.toString());
        return result;
    }

    /**
     * 12: a page of products (a collection's when "ID" names one, a search for "search_key",
     * otherwise all products), sorted by "sort_order", after the cursor "TAG"; with the list's
     * sort options and out-of-stock setting.
     */
    private Bundle productList(Bundle request, Bundle result) throws Exception {
        String cursor = TextUtils.isEmpty(request.getString("TAG")) ? null : request.getString("TAG");
        String sortOrder = request.getString("sort_order");
        String collectionId = request.getString("ID");
        ProductQueries.Page page;
        if (!TextUtils.isEmpty(collectionId)) {
            page = queries().collectionProducts(collectionId, null, PAGE_SIZE, cursor, sortOrder);
        } else {
            page = queries().products(PAGE_SIZE, cursor, request.getString("search_key"), sortOrder);
        }
        if (page == null) {
            result.putBoolean("REQUEST_STATUS", false);
            return result;
        }
        Utility utility = Utility.getInstance(this);
        result.putBoolean("REQUEST_STATUS", true);
        result.putParcelableArrayList(getString(R.string.product_list), page.products);
        result.putBoolean("products_end", !page.hasNextPage);
        result.putString("TAG", page.endCursor == null ? "" : page.endCursor);
        if (page.title != null) {
            result.putString(getString(R.string.title), page.title);
        }
        result.putSerializable(getString(R.string.avail_soting_type_list), sortItems());
        result.putBoolean(getString(R.string.json_key_show_out_of_stock_products),
                utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp)));
        return result;
    }

    /**
     * 34: settings by TAG: product (the product list's config: filter, show_default_variant_only,
     * and its sort options), more_page (the More page's switches, its currency and language lists), cart_order_details (the cart's price rows under list and
     * cart_order_details).
     */
    private Bundle settings(Bundle request, Bundle result) throws Exception {
        String tag = request.getString("TAG", "");
        if (tag.equals(getString(R.string.product))) {
            JSONObject page = (JSONObject) new GetConfigHandler(this, getString(R.string.product), null).load().object1;
            result.putBoolean(getString(R.string.filter), page.optBoolean(getString(R.string.filter)));
            result.putBoolean("show_default_variant_only", page.optBoolean("show_default_variant_only"));
            result.putSerializable(getString(R.string.avail_soting_type_list), sortItems());
            result.putBoolean("REQUEST_STATUS", true);
        } else if (tag.equals(getString(R.string.more_page))) {
            JSONObject more = Utility.getInstance(this).getAppConfig().optJSONObject("more_page");
            more = more == null ? new JSONObject() : more;
            result.putBoolean(getString(R.string.is_contact_us), more.optBoolean("is_contact_us"));
            result.putBoolean(getString(R.string.is_show_your_love), more.optBoolean("is_show_your_love"));
            result.putBoolean(getString(R.string.tag_multi_currency), more.optBoolean("multi_currency"));
            result.putBoolean(getString(R.string.tag_multi_lang), more.optBoolean("multi_lang"));
            result.putString(getString(R.string.tag_multi_currency_list), String.valueOf(more.optJSONArray("currency_list")));
            result.putString(getString(R.string.tag_multi_lang_list), String.valueOf(more.optJSONArray("language_list")));
            result.putBoolean("REQUEST_STATUS", true);
        } else if (tag.equals(getString(R.string.cart_order_details))) {
            float total = 0;
            Utility utility = Utility.getInstance(this);
            for (ShoppingCartItem item : LocalStore.getInstance(this).getCartItems()) {
                Variant variant = item.getProduct() == null ? null
                        : utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                total += variant == null ? 0 : variant.getPrice() * item.getQuantity();
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", getString(R.string.total_price));
            row.addProperty("name", getString(R.string.total_price_cart_item));
            row.addProperty("amount", total);
            row.addProperty("add", true);
            ArrayList<OrderDetailsItemModel> rows = new ArrayList<>();
            rows.add(new Gson().fromJson(row, OrderDetailsItemModel.class));
            result.putParcelableArrayList(getString(R.string.list), rows);
            result.putParcelableArrayList(getString(R.string.cart_order_details), rows);
            result.putBoolean("REQUEST_STATUS", true);
        } else {
            result.putBoolean("REQUEST_STATUS", false);
        }
        return result;
    }

    private static final String PAGES = "{ pages(first: 50) { nodes { title body onlineStoreUrl } } }";

    private static final String POLICIES = "{ shop { privacyPolicy { title body url } refundPolicy { title body url }"
            + " shippingPolicy { title body url } termsOfService { title body url } } }";

    /** 11: the shop's pages as a JSON array string under TAG ({title, body_html, url}). */
    private Bundle infoPages(Bundle result) throws Exception {
        SDKUtility.getInstance(this);
        JSONArray nodes = SDKUtility.graphClient().query(PAGES, null).getJSONObject("pages").getJSONArray("nodes");
        JSONArray pages = new JSONArray();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            pages.put(new JSONObject().put("title", node.getString("title"))
                    .put("body_html", node.getString("body")).put("url", node.optString("onlineStoreUrl")));
        }
        result.putString("TAG", pages.toString());
        result.putBoolean("REQUEST_STATUS", true);
        return result;
    }

    /** 38: the shop's policies as a JSON array string under TAG ({title, body, url}). */
    private Bundle policies(Bundle result) throws Exception {
        SDKUtility.getInstance(this);
        JSONObject shop = SDKUtility.graphClient().query(POLICIES, null).getJSONObject("shop");
        JSONArray policies = new JSONArray();
        for (String key : new String[]{"privacyPolicy", "refundPolicy", "shippingPolicy", "termsOfService"}) {
            if (shop.optJSONObject(key) != null) {
                policies.put(shop.getJSONObject(key));
            }
        }
        result.putString("TAG", policies.toString());
        result.putBoolean("REQUEST_STATUS", true);
        return result;
    }

    /** The product list's sort options from the app config. */
    private ArrayList<SortItems> sortItems() {
        JSONArray sortTypes = Utility.getInstance(this).getAppConfig().optJSONArray("sort_types");
        return new Gson().fromJson(sortTypes == null ? "[]" : sortTypes.toString(),
                new TypeToken<ArrayList<SortItems>>() { }.getType());
    }

    /** 55: the products of the layout's collection (its CategoryModel id or handle), up to the layout's limit. */
    private Bundle collectionProducts(Bundle request, Bundle result) throws Exception {
        LayoutModel layout = request.getParcelable("layout_model");
        result.putParcelable("layout_model", layout);
        CategoryModel category = layout.getCategoryModel();
        ProductQueries.Page page = category == null ? null : queries().collectionProducts(
                TextUtils.isEmpty(category.getCategory_id()) ? null : category.getCategory_id(),
                category.getHandle(), layout.getLimit() > 0 ? layout.getLimit() : PAGE_SIZE, null, category.getSortOrder());
        if (page == null) {
            result.putBoolean("REQUEST_STATUS", false);
            return result;
        }
        layout.setProductModel(page.products);
        result.putBoolean("REQUEST_STATUS", true);
        return result;
    }

    /** 56: the layout's products, whose ids are the banner ids of its list. */
    private Bundle productsByIds(Bundle request, Bundle result) throws Exception {
        LayoutModel layout = request.getParcelable("layout_model");
        result.putParcelable("layout_model", layout);
        List<String> ids = new ArrayList<>();
        for (BannerModel banner : layout.getList()) {
            if (!TextUtils.isEmpty(banner.getBanner_id())) {
                ids.add(banner.getBanner_id());
            }
        }
        ArrayList<ProductModel> products = ids.isEmpty() ? new ArrayList<>() : queries().productsByIds(ids);
        if (layout.getLimit() > 0 && products.size() > layout.getLimit()) {
            products = new ArrayList<>(products.subList(0, layout.getLimit()));
        }
        layout.setProductModel(products);
        result.putBoolean("REQUEST_STATUS", true);
        return result;
    }

    /** 50: the description HTML of "product". */
    private Bundle description(Bundle request, Bundle result) throws Exception {
        ProductModel product = request.getParcelable("product");
        String description = product == null ? null : queries().description(product.getProduct_id());
        result.putBoolean("REQUEST_STATUS", description != null);
        if (description != null) {
            result.putString(getString(R.string.bundle_pdp_desc), description);
            result.putBoolean(getString(R.string.is_desc_url), false);
            result.putBoolean(getString(R.string.is_desc_with_css), false);
        }
        return result;
    }

    /**
     * 9: the cart by TAG: add (cart_item; its quantity joins a line of the same variant), tag_update
     * (cart_item, "ID" = new quantity; below 1 removes), delete (cart_item), list (refreshes each
     * line's stock and prices, in the chosen currency, from the shop), clear_list. A quantity above the shop's stock is refused.
     */
    private synchronized Bundle cart(Bundle request, Bundle result) throws Exception {
        String tag = request.getString("TAG", "");
        for (String key : new String[]{"product_position", "adapter_position"}) {
            if (request.containsKey(key)) {
                result.putInt(key, request.getInt(key));
            }
        }
        if (request.containsKey("FROM")) {
            result.putString("FROM", request.getString("FROM"));
        }
        LocalStore store = LocalStore.getInstance(this);
        ShoppingCartItem item = request.getParcelable(getString(R.string.cart_item));
        if (tag.equalsIgnoreCase(getString(R.string.list))) {
            refreshCart(store);
            result.putBoolean("REQUEST_STATUS", true);
            result.putParcelableArrayList(getString(R.string.list), store.getCartItems());
            return result;
        }
        if (tag.equalsIgnoreCase(getString(R.string.clear_list))) {
            store.clearCart();
            result.putBoolean("REQUEST_STATUS", true);
            return result;
        }
        if (item == null) {
            result.putBoolean("REQUEST_STATUS", false);
            return result;
        }
        int index = store.findCartItem(item.getVariant_id(), item.getSelling_plan_id());
        if (tag.equalsIgnoreCase(getString(R.string.add))) {
            int quantity = Math.max(1, item.getQuantity()) + (index == -1 ? 0 : store.getCartItem(index).getQuantity());
            int available = available(item.getVariant_id());
            boolean ok = quantity <= available;
            if (ok && index == -1) {
                item.setQuantity(quantity);
                item.setAvailQuantity(available);
                item.setAvailableForSale(true);
                store.addCartItem(item);
            } else if (ok) {
                store.getCartItem(index).setQuantity(quantity);
                store.getCartItem(index).setAvailQuantity(available);
                store.saveCart();
            }
            result.putBoolean("REQUEST_STATUS", ok);
            result.putString(getString(R.string.add), getString(ok ? R.string.added_to_your_bag : R.string.no_quantity));
        } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
            int quantity = request.getInt("ID", item.getQuantity());
            boolean ok = index != -1;
            if (ok && quantity < 1) {
                store.removeCartItem(index);
            } else if (ok) {
                int available = available(item.getVariant_id());
                ok = quantity <= available;
                if (ok) {
                    store.getCartItem(index).setQuantity(quantity);
                    store.getCartItem(index).setAvailQuantity(available);
                    store.saveCart();
                }
            }
            result.putBoolean("REQUEST_STATUS", ok);
            result.putString(getString(R.string.tag_update), getString(ok ? R.string.product_update_to_cart : R.string.no_quantity));
        } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
            if (index != -1) {
                store.removeCartItem(index);
            }
            result.putBoolean("REQUEST_STATUS", index != -1);
            result.putString(getString(R.string.delete), getString(index != -1 ? R.string.product_update_to_cart : R.string.error_msg));
        } else {
            result.putBoolean("REQUEST_STATUS", false);
        }
        result.putInt("cart_count", store.getCartItems().size());
        return result;
    }

    /** The shop's stock of a variant; 0 when the shop does not know it or does not sell it. */
    private int available(String variantId) throws Exception {
        JSONObject variant = queries().variants(Collections.singletonList(variantId)).optJSONObject(0);
        return variant == null || !variant.optBoolean("availableForSale") ? 0 : variant.optInt("quantityAvailable");
    }

    private void refreshCart(LocalStore store) throws Exception {
        ArrayList<ShoppingCartItem> items = store.getCartItems();
        if (items.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (ShoppingCartItem item : items) {
            ids.add(item.getVariant_id());
        }
        JSONArray variants = queries().variants(ids);
        for (int i = 0; i < items.size(); i++) {
            JSONObject variant = variants.optJSONObject(i);
            int available = variant == null ? 0 : variant.optInt("quantityAvailable");
            boolean forSale = variant != null && variant.optBoolean("availableForSale");
            items.get(i).setAvailQuantity(available);
            items.get(i).setAvailableForSale(forSale);
            items.get(i).setIsOutOfStock(!forSale || available < items.get(i).getQuantity());
            Variant line = items.get(i).getProduct() == null ? null
                    : Utility.getInstance(this).getVariantByVariantId(items.get(i).getVariant_id(), items.get(i).getProduct().getVariantList());
            if (variant != null && line != null) {
                Variant priced = ProductParser.variant(variant, 0);
                line.setPrice(priced.getPrice());
                line.setOriginal_price(priced.getOriginal_price());
                line.setTotal_discount(priced.getTotal_discount());
            }
        }
        store.saveCart();
    }

    /**
     * 10: the wishlist by TAG: add toggles wish_list (ProductModel, "VARIANT") in or out and replies
     * "ID" = its former index (-1: it was added); list replies the products under wish_list;
     * clear_list empties it.
     */
    private synchronized Bundle wishList(Bundle request, Bundle result) {
        String tag = request.getString("TAG", "");
        LocalStore store = LocalStore.getInstance(this);
        for (String key : new String[]{"product_position", "adapter_position"}) {
            if (request.containsKey(key)) {
                result.putInt(key, request.getInt(key));
            }
        }
        if (tag.equalsIgnoreCase(getString(R.string.list))) {
            ArrayList<ProductModel> products = new ArrayList<>();
            for (WishListItem item : store.getWishList()) {
                products.add(item.getProduct());
            }
            result.putParcelableArrayList(getString(R.string.wish_list), products);
            result.putBoolean("REQUEST_STATUS", true);
        } else if (tag.equalsIgnoreCase(getString(R.string.clear_list))) {
            store.clearWishList();
            result.putBoolean("REQUEST_STATUS", true);
        } else {
            ProductModel product = request.getParcelable(getString(R.string.wish_list));
            if (product == null) {
                result.putBoolean("REQUEST_STATUS", false);
                return result;
            }
            int index = store.findWishListItem(product.getProduct_id());
            if (index == -1) {
                store.addWishListItem(product, request.getString("VARIANT"));
            } else {
                store.removeWishListItem(index);
                result.putBoolean("deleted", true);
            }
            result.putInt("ID", index);
            result.putBoolean("REQUEST_STATUS", true);
        }
        return result;
    }

    /**
     * 62: deletes the signed-in customer's account (the backend's customer-delete script) and
     * signs out; the message to show.
     */
    private Bundle deleteAccount(Bundle result) throws Exception {
        SDKUtility.getInstance(this);
        CustomerModel customer = SDKUtility.getCustomer();
        if (customer == null) {
            result.putBoolean("REQUEST_STATUS", false);
            result.putString(getString(R.string.message), getString(R.string.tag_access_denied));
            return result;
        }
        SDKUtility.graphClient().post(getString(R.string.shop_scripts_url) + "scripts/customer-delete",
                new JSONObject().put("customer_id", customer.id));
        SDKUtility.setCustomer(null);
        result.putBoolean(getString(R.string.is_user_loged_in), false);
        result.putBoolean("REQUEST_STATUS", true);
        result.putString(getString(R.string.message), getString(R.string.account_deleted));
        return result;
    }

    /** The cart as the data service keeps it becomes the cart the screens read (CartHelper: badges, cells' quantities). */
    private Bundle savedCart(Bundle result) {
        CartHelper.getInstance(this).setShoppingCartItems(LocalStore.getInstance(this).getCartItems());
        return result;
    }

    /**
     * 15: the My Account panel: tag_my_account_show when a customer is signed in, with the shop's
     * account page in "TAG"; fails when the shop denies the signed-in customer's token.
     */
    private Bundle myAccount(Bundle result) throws Exception {
        SDKUtility.getInstance(this);
        CustomerModel signedIn = SDKUtility.getCustomer();
        if (signedIn != null && CustomerLoginRequest.fetchCustomer(signedIn.accessToken, signedIn.expiresAt) == null) {
            result.putBoolean("REQUEST_STATUS", false);
            return result;
        }
        result.putBoolean(getString(R.string.tag_my_account_show), signedIn != null);
        if (signedIn != null) {
            result.putString("TAG", "https://" + Utility.getInstance(this).getShop_url() + "/account");
        }
        result.putBoolean("REQUEST_STATUS", true);
        return result;
    }

    /**
     * 27 (TAG list): the cart's price rows under list: the subtotal of its lines, the discount the
     * shop gives the cart's code (DiscountManager) and what the shop cart's gift cards pay.
     */
    private Bundle orderDetails(Bundle request, Bundle result) {
        if (!request.getString("TAG", "").equals(getString(R.string.list))) {
            result.putBoolean("REQUEST_STATUS", false);
            return result;
        }
        java.math.BigDecimal subtotal = java.math.BigDecimal.ZERO;
        Utility utility = Utility.getInstance(this);
        for (ShoppingCartItem item : LocalStore.getInstance(this).getCartItems()) {
            Variant variant = item.getProduct() == null ? null
                    : utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
            if (variant != null) {
                subtotal = subtotal.add(new java.math.BigDecimal(String.valueOf(variant.getPrice())).multiply(java.math.BigDecimal.valueOf(item.getQuantity())));
            }
        }
        ArrayList<OrderDetailsItemModel> rows = new ArrayList<>();
        rows.add(orderRow(getString(R.string.sub_total_text), subtotal.floatValue(), true));
        ecommerce.plobalapps.shopify.data.discount.LocalDiscount discount =
                ecommerce.plobalapps.shopify.model.discount.DiscountManager.getAppliedDiscount();
        if (discount != null && new java.math.BigDecimal(discount.amount).signum() > 0) {
            rows.add(orderRow(getString(R.string.discount), Float.parseFloat(discount.amount), false));
        }
        ecommerce.plobalapps.shopify.data.model.CartApi cart = SDKUtility.getInstance(this).getCart();
        java.math.BigDecimal giftCards = java.math.BigDecimal.ZERO;
        for (int i = 0; cart != null && i < cart.appliedGiftCards.size(); i++) {
            giftCards = giftCards.add(new java.math.BigDecimal(cart.appliedGiftCards.get(i).getAmountUsed()));
        }
        if (giftCards.signum() > 0) {
            rows.add(orderRow(getString(R.string.msg_offer_title_gift), giftCards.floatValue(), false));
        }
        result.putParcelableArrayList(getString(R.string.list), rows);
        result.putBoolean("REQUEST_STATUS", true);
        return result;
    }

    private static OrderDetailsItemModel orderRow(String name, float amount, boolean add) {
        OrderDetailsItemModel row = new OrderDetailsItemModel();
        row.setName(name);
        row.setAmount(amount);
        row.setAdd(add);
        return row;
    }

    /** 33: the filters of the collection "ID" with their values (the facets of its products) under list. */
    private Bundle filters(Bundle request, Bundle result) throws Exception {
        CategoryModel collection = new CategoryModel();
        collection.setCategory_id(request.getString("ID"));
        ConfigModel facets = ecommerce.plobalapps.shopify.search.SearchBackend.search(this, "instantsearchplus", "", "",
                ecommerce.plobalapps.shopify.search.SearchBackend.inCollection("", collection), "", true);
        result.putSerializable(getString(R.string.list), (ArrayList<?>) facets.object5);
        result.putBoolean("REQUEST_STATUS", true);
        return result;
    }

    /**
     * 59 (type local_delivery): asks the integration's url for the delivery times of its chosen
     * date and puts them in the time list the cart's local delivery form offers.
     */
    private Bundle localDeliveryTimes(Bundle request, Bundle result) throws Exception {
        privaza.android.baselib.model.IntegrationsModel integration =
                (privaza.android.baselib.model.IntegrationsModel) request.getSerializable("local_delivery");
        privaza.android.baselib.model.integrations.CartLocalDeliveryModel details =
                (privaza.android.baselib.model.integrations.CartLocalDeliveryModel) integration.getDetailsObject();
        SDKUtility.getInstance(this);
        JSONArray slots = SDKUtility.graphClient().post(integration.getUrl(),
                new JSONObject().put("date", details.getSelected_date().trim())).getJSONArray("slots");
        details.getTimeListArrayList().clear();
        for (int i = 0; i < slots.length(); i++) {
            details.getTimeListArrayList().add(slots.getString(i));
        }
        result.putBoolean("REQUEST_STATUS", true);
        return result;
    }
}
