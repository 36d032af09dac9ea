// The stand-in shop backend: the store's state in memory (shop, products with variants, collections,
// customers and their access tokens, orders, app config), loaded from stubs/server/seed.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class ShopState {

    private final Map<String, Object> seed;
    private final List<Map<String, Object>> products;
    private final List<Map<String, Object>> collections;
    private final List<Map<String, Object>> customers;
    /** Ordered quantity per product id (the toplist sorts by it). */
    private final Map<String, Integer> sold = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> tokens = new LinkedHashMap<>();
    private final Random random = new Random();
    private final List<Map<String, Object>> events = new ArrayList<>();
    private final Map<String, Map<String, Object>> carts = new LinkedHashMap<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();

    ShopState(Path seedFile) throws IOException {
        String json = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        seed = new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        products = list(seed.get("products"));
        collections = list(seed.get("collections"));
        customers = list(seed.get("customers"));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object value) {
        return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
    }

    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> appConfig() {
        return (Map<String, Object>) seed.get("app_config");
    }

    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> pageConfig(String page) {
        Map<String, Object> pages = (Map<String, Object>) appConfig().get("pages");
        return pages == null ? null : (Map<String, Object>) pages.get(page);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> shop() {
        return (Map<String, Object>) seed.get("shop");
    }

    /** The shop policy with this handle, or null. */
    Map<String, Object> policy(String handle) {
        for (Map<String, Object> policy : list(shop().get("policies"))) {
            if (handle.equals(policy.get("handle"))) {
                return policy;
            }
        }
        return null;
    }

    String currency() {
        return (String) shop().get("currencyCode");
    }

    List<Map<String, Object>> products() {
        return products;
    }

    List<Map<String, Object>> collections() {
        return collections;
    }

    /** Products matching a Storefront search query: words, or field:value terms (tag, product_type, vendor, title, id). */
    List<Map<String, Object>> search(String query) {
        if (query == null || query.trim().isEmpty()) {
            return products;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> product : products) {
            boolean all = true;
            for (String term : query.trim().split("\\s+(AND\\s+)?")) {
                if (!matches(product, term)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                out.add(product);
            }
        }
        return out;
    }

    private static boolean matches(Map<String, Object> product, String term) {
        String t = term.replace("\"", "").replace("'", "").toLowerCase(Locale.ROOT);
        int colon = t.indexOf(':');
        if (colon > 0) {
            String field = t.substring(0, colon);
            String value = t.substring(colon + 1);
            switch (field) {
                case "tag":
                    for (Object tag : (List<?>) product.get("tags")) {
                        if (tag.toString().equalsIgnoreCase(value)) {
                            return true;
                        }
                    }
                    return false;
                case "product_type":
                    return value.equalsIgnoreCase((String) product.get("productType"));
                case "vendor":
                    return value.equalsIgnoreCase((String) product.get("vendor"));
                case "id":
                    return ((String) product.get("id")).endsWith("/" + value);
                default:
                    return lower(product.get("title")).contains(value);
            }
        }
        return lower(product.get("title")).contains(t) || lower(product.get("descriptionHtml")).contains(t)
                || lower(product.get("productType")).contains(t) || product.get("tags").toString().toLowerCase(Locale.ROOT).contains(t);
    }

    private static String lower(Object value) {
        return value == null ? "" : value.toString().toLowerCase(Locale.ROOT);
    }

    List<Map<String, Object>> productsOf(Map<String, Object> collection) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : (List<?>) collection.get("products")) {
            Map<String, Object> product = node(id.toString());
            if (product != null) {
                out.add(product);
            }
        }
        return out;
    }

    /** Any product, variant or collection by its global id. */
    Map<String, Object> node(String id) {
        for (Map<String, Object> product : products) {
            if (product.get("id").equals(id)) {
                return product;
            }
            for (Map<String, Object> variant : list(product.get("variants"))) {
                if (variant.get("id").equals(id)) {
                    return variant;
                }
            }
        }
        for (Map<String, Object> collection : collections) {
            if (collection.get("id").equals(id)) {
                return collection;
            }
        }
        for (Map<String, Object> order : orders) {
            if (order.get("id").equals(id)) {
                return order;
            }
        }
        return null;
    }

    Map<String, Object> productOfVariant(String variantId) {
        for (Map<String, Object> product : products) {
            for (Map<String, Object> variant : list(product.get("variants"))) {
                if (variant.get("id").equals(variantId)) {
                    return product;
                }
            }
        }
        return null;
    }

    static int stock(Map<String, Object> variant) {
        Object quantity = variant.get("quantityAvailable");
        return quantity == null ? 0 : ((Number) quantity).intValue();
    }

    static int totalInventory(Map<String, Object> product) {
        int total = 0;
        for (Map<String, Object> variant : list(product.get("variants"))) {
            total += stock(variant);
        }
        return total;
    }

    static double minPrice(Map<String, Object> product) {
        double min = Double.MAX_VALUE;
        for (Map<String, Object> variant : list(product.get("variants"))) {
            min = Math.min(min, ((Number) variant.get("price")).doubleValue());
        }
        return min;
    }

    Map<String, Object> money(Object amount) {
        return money(amount, null);
    }

    /**
     * An amount in the currency of the buyer's country (a query's @inContext country): the shop's
     * market of that country converts it at its rate; a country of no market (or none) keeps the
     * shop's currency.
     */
    Map<String, Object> money(Object amount, String country) {
        if (amount == null) {
            return null;
        }
        Map<String, Object> market = market(country);
        double rate = market == null ? 1 : ((Number) market.get("rate")).doubleValue();
        Map<String, Object> money = new LinkedHashMap<>();
        money.put("amount", String.format(Locale.ROOT, "%.2f", ((Number) amount).doubleValue() * rate));
        money.put("currencyCode", market == null ? currency() : market.get("currency"));
        return money;
    }

    /** The shop's market (country, currency, rate) of a country, or null. */
    Map<String, Object> market(String country) {
        for (Map<String, Object> market : list(shop().get("markets"))) {
            if (market.get("country").equals(country)) {
                return market;
            }
        }
        return null;
    }

    /** The lowest value of a variant price field, or null when no variant has one. */
    Double lowest(Map<String, Object> product, String field) {
        Double min = null;
        for (Map<String, Object> variant : list(product.get("variants"))) {
            Object value = variant.get(field);
            if (value != null && (min == null || ((Number) value).doubleValue() < min)) {
                min = ((Number) value).doubleValue();
            }
        }
        return min;
    }

    Map<String, Object> priceRange(Map<String, Object> product, String field, String country) {
        Double min = null;
        Double max = null;
        for (Map<String, Object> variant : list(product.get("variants"))) {
            Object value = variant.get(field);
            if (value != null) {
                double v = ((Number) value).doubleValue();
                min = min == null ? v : Math.min(min, v);
                max = max == null ? v : Math.max(max, v);
            }
        }
        Map<String, Object> range = new LinkedHashMap<>();
        range.put("minVariantPrice", money(min == null ? 0.0 : min, country));
        range.put("maxVariantPrice", money(max == null ? 0.0 : max, country));
        return range;
    }

    /** Products sharing a collection with the given product (most shared collections first), itself left out. */
    List<Map<String, Object>> related(String productId, int max) {
        Map<Map<String, Object>, Integer> shared = new LinkedHashMap<>();
        for (Map<String, Object> collection : collections) {
            List<?> ids = (List<?>) collection.get("products");
            if (ids.contains(productId)) {
                for (Object id : ids) {
                    if (!id.equals(productId)) {
                        shared.merge(node(id.toString()), 1, Integer::sum);
                    }
                }
            }
        }
        List<Map<String, Object>> out = new ArrayList<>(shared.keySet());
        out.sort(Comparator.comparing(p -> -shared.get(p)));
        return out.subList(0, Math.min(max, out.size()));
    }

    /** Keeps an analytics event; answers how many are kept. */
    synchronized int recordEvent(Map<String, Object> event) {
        events.add(event);
        return events.size();
    }

    synchronized List<Map<String, Object>> events() {
        return new ArrayList<>(events);
    }

    synchronized Map<String, Object> cart(String id) {
        return carts.get(id);
    }

    /**
     * A cart of the given lines (merchandiseId, quantity, attributes, sellingPlanId): refused, with
     * userErrors, for an unknown variant, more than its stock or a plan it does not have. Its cost is
     * the lines' prices (a plan line's at the plan's price) plus the shop's tax rate, in the currency of
     * the buyer's countryCode (its market's, at its rate; the shop's otherwise); its checkoutUrl
     * is on this backend.
     */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> createCart(Map<String, Object> input, String baseUrl) {
        Map<String, Object> payload = new LinkedHashMap<>();
        List<Map<String, Object>> errors = new ArrayList<>();
        List<Map<String, Object>> lines = new ArrayList<>();
        double subtotal = 0;
        int quantity = 0;
        List<Map<String, Object>> inputLines = input == null ? new ArrayList<>() : list(input.get("lines"));
        Map<String, Object> buyer = input == null ? null : (Map<String, Object>) input.get("buyerIdentity");
        String country = buyer == null ? null : (String) buyer.get("countryCode");
        for (Map<String, Object> line : inputLines) {
            String variantId = (String) line.get("merchandiseId");
            int qty = line.get("quantity") == null ? 1 : ((Number) line.get("quantity")).intValue();
            Map<String, Object> variant = node(variantId);
            if (variant == null || !variant.containsKey("selectedOptions")) {
                errors.add(error("INVALID", "Merchandise " + variantId + " does not exist"));
                continue;
            }
            if (qty > stock(variant)) {
                errors.add(error("NOT_ENOUGH_IN_STOCK", "Only " + stock(variant) + " of " + variant.get("title") + " available"));
                continue;
            }
            Map<String, Object> plan = null;
            for (Map<String, Object> allocation : sellingPlanAllocations(variant)) {
                if (((Map<String, Object>) allocation.get("sellingPlan")).get("id").equals(line.get("sellingPlanId"))) plan = allocation;
            }
            if (line.get("sellingPlanId") != null && plan == null) {
                errors.add(error("INVALID", "Selling plan " + line.get("sellingPlanId") + " is not available for " + variant.get("title")));
                continue;
            }
            double lineTotal = unitPrice(variant, plan) * qty;
            subtotal += lineTotal;
            quantity += qty;
            Map<String, Object> cartLine = new LinkedHashMap<>();
            cartLine.put("id", "gid://shopify/CartLine/" + UUID.randomUUID());
            cartLine.put("quantity", qty);
            cartLine.put("merchandise", variant);
            cartLine.put("cost", ShopSchema.map("totalAmount", money(lineTotal, country),
                    "amountPerQuantity", money(unitPrice(variant, plan), country)));
            cartLine.put("attributes", line.get("attributes") == null ? new ArrayList<>() : line.get("attributes"));
            cartLine.put("sellingPlanAllocation", plan);
            lines.add(cartLine);
        }
        if (!errors.isEmpty() || lines.isEmpty()) {
            if (errors.isEmpty()) {
                errors.add(error("INVALID", "The cart has no lines"));
            }
            payload.put("cart", null);
            payload.put("userErrors", errors);
            return payload;
        }
        double rate = shop().get("taxRate") == null ? 0 : ((Number) shop().get("taxRate")).doubleValue();
        double tax = Math.round(subtotal * rate * 100) / 100.0;
        String token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> cart = new LinkedHashMap<>();
        cart.put("id", "gid://shopify/Cart/" + token);
        cart.put("checkoutUrl", baseUrl + "checkouts/" + token);
        cart.put("totalQuantity", quantity);
        cart.put("lines", lines);
        cart.put("country", country);
        cart.put("cost", ShopSchema.map("subtotalAmount", money(subtotal, country), "totalAmount", money(subtotal + tax, country),
                "totalTaxAmount", money(tax, country)));
        cart.put("attributes", input.get("attributes") == null ? new ArrayList<>() : input.get("attributes"));
        cart.put("note", input.get("note"));
        cart.put("discountCodes", new ArrayList<>());
        cart.put("giftCardCodes", new ArrayList<>());
        reprice(cart);
        if (buyer != null) {
            cart.put("buyerIdentity", ShopSchema.map("email", buyer.get("email"),
                    "customer", buyer.get("customerAccessToken") == null ? null : tokens.get(buyer.get("customerAccessToken"))));
        }
        carts.put((String) cart.get("id"), cart);
        payload.put("cart", cart);
        payload.put("userErrors", errors);
        return payload;
    }

    /**
     * Completes the checkout of a cart: the first call places the order (stock goes down, the
     * products count as sold, the buyer's orders list it); later calls give the same order. Null
     * for an unknown cart; an error message (String) when the stock no longer covers a line.
     */
    @SuppressWarnings("unchecked")
    synchronized Object completeCheckout(String cartId) {
        Map<String, Object> cart = carts.get(cartId);
        if (cart == null) {
            return null;
        }
        if (cart.get("order") != null) {
            return cart.get("order");
        }
        List<Map<String, Object>> cartLines = list(cart.get("lines"));
        for (Map<String, Object> line : cartLines) {
            Map<String, Object> variant = (Map<String, Object>) line.get("merchandise");
            if (stock(variant) < ((Number) line.get("quantity")).intValue()) {
                return "Only " + stock(variant) + " of " + variant.get("title") + " left";
            }
        }
        List<Map<String, Object>> lines = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> line : cartLines) {
            Map<String, Object> variant = (Map<String, Object>) line.get("merchandise");
            int qty = ((Number) line.get("quantity")).intValue();
            variant.put("quantityAvailable", stock(variant) - qty);
            Map<String, Object> product = productOfVariant((String) variant.get("id"));
            sold.merge((String) product.get("id"), qty, Integer::sum);
            double lineTotal = unitPrice(variant, line.get("sellingPlanAllocation")) * qty;
            total += lineTotal;
            lines.add(ShopSchema.map("title", product.get("title"), "quantity", qty, "variant", variant, "total", lineTotal));
        }
        total = ((Number) cart.get("orderTotal")).doubleValue();
        for (Map<String, Object> used : list(cart.get("appliedGiftCards"))) {
            Map<String, Object> card = giftCard((String) used.get("code"));
            card.put("balance", ((Number) card.get("balance")).doubleValue() - ((Number) used.get("used")).doubleValue());
        }
        int number = 1001 + orders.size();
        Map<String, Object> buyer = (Map<String, Object>) cart.get("buyerIdentity");
        Map<String, Object> customer = buyer == null ? null : (Map<String, Object>) buyer.get("customer");
        Map<String, Object> order = ShopSchema.map("id", "gid://shopify/Order/" + number, "name", "#" + number,
                "orderNumber", number, "processedAt", java.time.Instant.now().toString(), "currencyCode", currency(),
                "total", total, "financialStatus", "PAID", "fulfillmentStatus", "UNFULFILLED", "lines", lines,
                "customerId", customer == null ? null : customer.get("id"));
        orders.add(order);
        cart.put("order", order);
        return order;
    }

    synchronized List<Map<String, Object>> ordersOf(String customerId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            if (customerId.equals(order.get("customerId"))) {
                out.add(order);
            }
        }
        return out;
    }

    synchronized int soldCount(String productId) {
        return sold.getOrDefault(productId, 0);
    }

    /** Best sellers: by ordered quantity, then by stock on hand. */
    synchronized List<Map<String, Object>> toplist(int max) {
        List<Map<String, Object>> out = new ArrayList<>(products);
        out.sort(Comparator.comparing((Map<String, Object> p) -> -sold.getOrDefault((String) p.get("id"), 0))
                .thenComparing(p -> -totalInventory(p)));
        return out.subList(0, Math.min(max, out.size()));
    }

    synchronized List<Map<String, Object>> random(int max) {
        List<Map<String, Object>> out = new ArrayList<>(products);
        Collections.shuffle(out, random);
        return out.subList(0, Math.min(max, out.size()));
    }

    synchronized Map<String, Object> createAccessToken(String email, String password) {
        Map<String, Object> payload = new LinkedHashMap<>();
        List<Map<String, Object>> errors = new ArrayList<>();
        Map<String, Object> customer = customerByEmail(email);
        if (customer == null || !customer.get("password").equals(password)) {
            errors.add(error("UNIDENTIFIED_CUSTOMER", "Unidentified customer"));
            payload.put("customerAccessToken", null);
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, customer);
            payload.put("customerAccessToken", ShopSchema.map("accessToken", token, "expiresAt", "2099-01-01T00:00:00Z"));
        }
        payload.put("customerUserErrors", errors);
        return payload;
    }

    synchronized Map<String, Object> createCustomer(Map<String, Object> input) {
        Map<String, Object> payload = new LinkedHashMap<>();
        List<Map<String, Object>> errors = new ArrayList<>();
        String email = (String) input.get("email");
        if (customerByEmail(email) != null) {
            errors.add(error("TAKEN", "Email has already been taken"));
            payload.put("customer", null);
        } else if (((String) input.get("password")).length() < 5) {
            errors.add(error("TOO_SHORT", "Password is too short (minimum is 5 characters)"));
            payload.put("customer", null);
        } else {
            Map<String, Object> customer = new LinkedHashMap<>(input);
            customer.put("id", "gid://shopify/Customer/" + (customers.size() + 1));
            customer.put("tags", new ArrayList<>());
            customers.add(customer);
            payload.put("customer", customer);
        }
        payload.put("customerUserErrors", errors);
        return payload;
    }

    /** Customers whose email or phone equals the query (ignoring case). */
    synchronized List<Map<String, Object>> findCustomers(String query) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> customer : customers) {
            if (query.equalsIgnoreCase((String) customer.get("email")) || query.equals(customer.get("phone"))) {
                out.add(customer);
            }
        }
        return out;
    }

    /** Replaces a customer's tags; null for an unknown customer. */
    synchronized Map<String, Object> setCustomerTags(String customerId, List<String> tags) {
        for (Map<String, Object> customer : customers) {
            if (customerId.equals(customer.get("id"))) {
                customer.put("tags", tags);
                return customer;
            }
        }
        return null;
    }

    synchronized Map<String, Object> customerByToken(String token) {
        return tokens.get(token);
    }

    private Map<String, Object> customerByEmail(String email) {
        for (Map<String, Object> customer : customers) {
            if (((String) customer.get("email")).equalsIgnoreCase(email)) {
                return customer;
            }
        }
        return null;
    }

    /**
     * Sets a cart's discount codes (replacing the earlier ones; none removes them). A code the shop
     * does not know stays on the cart as not applicable; null for an unknown cart.
     */
    synchronized Map<String, Object> updateDiscountCodes(String cartId, List<String> codes) {
        Map<String, Object> cart = carts.get(cartId);
        List<Map<String, Object>> errors = new ArrayList<>();
        if (cart == null) {
            errors.add(error("INVALID", "The cart does not exist"));
            return ShopSchema.map("cart", null, "userErrors", errors);
        }
        List<Map<String, Object>> discountCodes = new ArrayList<>();
        for (String code : codes == null ? new ArrayList<String>() : codes) {
            discountCodes.add(ShopSchema.map("code", code, "applicable", discount(code) != null));
        }
        cart.put("discountCodes", discountCodes);
        reprice(cart);
        return ShopSchema.map("cart", cart, "userErrors", errors);
    }

    /** Adds gift cards to a cart by code; an unknown or empty card is refused with a userError. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> updateGiftCards(String cartId, List<String> codes) {
        Map<String, Object> cart = carts.get(cartId);
        List<Map<String, Object>> errors = new ArrayList<>();
        if (cart == null) {
            errors.add(error("INVALID", "The cart does not exist"));
            return ShopSchema.map("cart", null, "userErrors", errors);
        }
        List<String> applied = new ArrayList<>();
        for (Object code : (List<Object>) cart.get("giftCardCodes")) {
            applied.add(String.valueOf(code));
        }
        for (String code : codes) {
            Map<String, Object> card = giftCard(code);
            if (card == null || ((Number) card.get("balance")).doubleValue() <= 0) {
                errors.add(error("GIFT_CARD_CODE_INVALID", "Gift card code is invalid"));
            } else if (!applied.contains(card.get("code"))) {
                applied.add((String) card.get("code"));
            }
        }
        if (errors.isEmpty()) {
            cart.put("giftCardCodes", applied);
            reprice(cart);
        }
        return ShopSchema.map("cart", errors.isEmpty() ? cart : null, "userErrors", errors);
    }

    /** Takes gift cards off a cart by their applied ids; an id not on the cart is a userError. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> removeGiftCards(String cartId, List<String> appliedIds) {
        Map<String, Object> cart = carts.get(cartId);
        List<Map<String, Object>> errors = new ArrayList<>();
        if (cart == null) {
            errors.add(error("INVALID", "The cart does not exist"));
            return ShopSchema.map("cart", null, "userErrors", errors);
        }
        List<Object> codes = new ArrayList<>((List<Object>) cart.get("giftCardCodes"));
        for (String appliedId : appliedIds) {
            boolean found = false;
            for (Map<String, Object> applied : list(cart.get("appliedGiftCards"))) {
                if (applied.get("id").equals(appliedId)) {
                    codes.remove(applied.get("code"));
                    found = true;
                }
            }
            if (!found) {
                errors.add(error("GIFT_CARD_NOT_FOUND", "The gift card is not on the cart"));
            }
        }
        if (errors.isEmpty()) {
            cart.put("giftCardCodes", codes);
            reprice(cart);
        }
        return ShopSchema.map("cart", errors.isEmpty() ? cart : null, "userErrors", errors);
    }

    /** The seed's discount code (percentage or fixed amount), case ignored, or null. */
    private Map<String, Object> discount(String code) {
        for (Map<String, Object> discount : list(shop().get("discountCodes"))) {
            if (((String) discount.get("code")).equalsIgnoreCase(code)) {
                return discount;
            }
        }
        return null;
    }

    private Map<String, Object> giftCard(String code) {
        for (Map<String, Object> card : list(shop().get("giftCards"))) {
            if (((String) card.get("code")).replace(" ", "").equalsIgnoreCase(code.replace(" ", ""))) {
                return card;
            }
        }
        return null;
    }

    /**
     * A cart's cost from its lines: the applicable discount codes come off the subtotal, tax is on
     * what is left, and the gift cards pay what they can of the total; the amounts are in the
     * currency of the cart's country (see createCart).
     */
    @SuppressWarnings("unchecked")
    private void reprice(Map<String, Object> cart) {
        String country = (String) cart.get("country");
        double subtotal = 0;
        for (Map<String, Object> line : list(cart.get("lines"))) {
            Map<String, Object> variant = (Map<String, Object>) line.get("merchandise");
            subtotal += unitPrice(variant, line.get("sellingPlanAllocation")) * ((Number) line.get("quantity")).intValue();
        }
        List<Map<String, Object>> allocations = new ArrayList<>();
        double discounted = 0;
        for (Map<String, Object> code : list(cart.get("discountCodes"))) {
            Map<String, Object> discount = discount((String) code.get("code"));
            if (discount == null) {
                continue;
            }
            double amount = discount.get("percentage") != null
                    ? Math.round((subtotal - discounted) * ((Number) discount.get("percentage")).doubleValue()) / 100.0
                    : Math.min(subtotal - discounted, ((Number) discount.get("amount")).doubleValue());
            discounted += amount;
            allocations.add(ShopSchema.map("code", code.get("code"), "discountedAmount", money(amount, country)));
        }
        double rate = shop().get("taxRate") == null ? 0 : ((Number) shop().get("taxRate")).doubleValue();
        double tax = Math.round((subtotal - discounted) * rate * 100) / 100.0;
        double total = Math.round((subtotal - discounted + tax + shippingCost(cart)) * 100) / 100.0;
        double due = total;
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Object code : (List<Object>) cart.get("giftCardCodes")) {
            Map<String, Object> card = giftCard(String.valueOf(code));
            double balance = ((Number) card.get("balance")).doubleValue();
            double used = Math.min(balance, due);
            due -= used;
            String plain = ((String) card.get("code")).replace(" ", "");
            cards.add(ShopSchema.map("id", "gid://shopify/AppliedGiftCard/" + card.get("id"), "code", card.get("code"),
                    "lastCharacters", plain.substring(plain.length() - 4), "used", used,
                    "amountUsed", money(used, country), "balance", money(balance - used, country)));
        }
        cart.put("discountAllocations", allocations);
        cart.put("appliedGiftCards", cards);
        cart.put("orderTotal", total);
        cart.put("cost", ShopSchema.map("subtotalAmount", money(subtotal, country), "totalAmount", money(Math.round(due * 100) / 100.0, country),
                "totalTaxAmount", money(tax, country)));
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        return error;
    }

    // ---- customer accounts: customerUpdate, Multipass sign-in, the app backend's social-login records

    /** The app backend's records of social-login customers by their social id: id, email, first_name, last_name, password. */
    private final Map<String, Map<String, Object>> socialLogins = new LinkedHashMap<>();

    synchronized Map<String, Object> updateCustomer(String token, Map<String, Object> input) {
        Map<String, Object> payload = new LinkedHashMap<>();
        List<Map<String, Object>> errors = new ArrayList<>();
        payload.put("customer", null);
        payload.put("customerAccessToken", null);
        payload.put("customerUserErrors", errors);
        Map<String, Object> customer = tokens.get(token);
        String email = (String) input.get("email");
        String password = (String) input.get("password");
        if (customer == null) {
            errors.add(error("TOKEN_INVALID", "Customer access token is invalid"));
        } else if (email != null && customerByEmail(email) != null && customerByEmail(email) != customer) {
            errors.add(error("TAKEN", "Email has already been taken"));
        } else if (password != null && password.length() < 5) {
            errors.add(error("TOO_SHORT", "Password is too short (minimum is 5 characters)"));
        } else {
            for (String key : new String[]{"firstName", "lastName", "email", "phone", "password"}) {
                if (input.get(key) != null) {
                    customer.put(key, input.get(key));
                }
            }
            if (password != null) {
                // a new password ends the customer's other sessions
                tokens.values().removeIf(c -> c == customer);
                payload.put("customerAccessToken", newToken(customer));
            }
            payload.put("customer", customer);
        }
        return payload;
    }

    private Map<String, Object> newToken(Map<String, Object> customer) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, customer);
        return ShopSchema.map("accessToken", token, "expiresAt", "2099-01-01T00:00:00Z");
    }

    /**
     * Shopify Multipass: the token is base64url(IV + AES-128-CBC(customer JSON) + HMAC-SHA256), keys
     * the two halves of SHA-256(shop multipassSecret). The customer of its email signs in; an
     * unknown email becomes a new customer.
     */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> createAccessTokenWithMultipass(String multipassToken) {
        Map<String, Object> payload = new LinkedHashMap<>();
        List<Map<String, Object>> errors = new ArrayList<>();
        payload.put("customerAccessToken", null);
        payload.put("customerUserErrors", errors);
        Map<String, Object> data;
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(shop().get("multipassSecret")).getBytes(StandardCharsets.UTF_8));
            byte[] token = java.util.Base64.getUrlDecoder().decode(multipassToken);
            byte[] signed = java.util.Arrays.copyOfRange(token, 0, token.length - 32);
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOfRange(digest, 16, 32), "HmacSHA256"));
            if (shop().get("multipassSecret") == null || !java.security.MessageDigest.isEqual(mac.doFinal(signed),
                    java.util.Arrays.copyOfRange(token, token.length - 32, token.length))) {
                throw new IllegalArgumentException("signature");
            }
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOfRange(digest, 0, 16), "AES"),
                    new javax.crypto.spec.IvParameterSpec(java.util.Arrays.copyOfRange(signed, 0, 16)));
            String json = new String(cipher.doFinal(java.util.Arrays.copyOfRange(signed, 16, signed.length)), StandardCharsets.UTF_8);
            data = new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        } catch (Exception e) {
            errors.add(error("INVALID_MULTIPASS_REQUEST", "Multipass token is not valid"));
            return payload;
        }
        String email = (String) data.get("email");
        if (email == null || email.isEmpty()) {
            errors.add(error("INVALID_MULTIPASS_REQUEST", "Multipass token has no email"));
            return payload;
        }
        Map<String, Object> customer = customerByEmail(email);
        if (customer == null) {
            customer = new LinkedHashMap<>();
            customer.put("id", "gid://shopify/Customer/" + (customers.size() + 1));
            customer.put("email", email);
            customer.put("password", UUID.randomUUID().toString());
            customer.put("firstName", data.get("first_name"));
            customer.put("lastName", data.get("last_name"));
            customer.put("tags", new ArrayList<>());
            customers.add(customer);
        }
        payload.put("customerAccessToken", newToken(customer));
        return payload;
    }

    /** The app's key (the config backend's calls carry it). */
    String appKey() {
        return (String) appConfig().get("app_key");
    }

    /**
     * action GET: the record of customer.id (made on first use with a generated password); UPDATE:
     * stores the given email, names and password in it.
     */
    synchronized Map<String, Object> socialLogin(String action, Map<String, Object> customer) {
        String id = String.valueOf(customer.get("id"));
        Map<String, Object> record = socialLogins.get(id);
        if (record == null) {
            record = new LinkedHashMap<>();
            record.put("id", id);
            record.put("password", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            socialLogins.put(id, record);
        }
        for (String key : new String[]{"email", "first_name", "last_name"}) {
            if (customer.get(key) != null && ("UPDATE".equals(action) || record.get(key) == null)) {
                record.put(key, customer.get(key));
            }
        }
        if ("UPDATE".equals(action) && customer.get("password") != null) {
            record.put("password", customer.get("password"));
        }
        return new LinkedHashMap<>(record);
    }

    /** The social-login record with this email, or null. */
    synchronized Map<String, Object> socialLoginByEmail(String email) {
        for (Map<String, Object> record : socialLogins.values()) {
            if (email != null && email.equalsIgnoreCase((String) record.get("email"))) {
                return new LinkedHashMap<>(record);
            }
        }
        return null;
    }

    private final Map<String, List<Object>> referrals = new LinkedHashMap<>();

    /** Records the referrals a signed-up customer came with; returns how many that customer has. */
    synchronized int recordReferrals(String email, List<Object> entries) {
        List<Object> list = referrals.computeIfAbsent(email.toLowerCase(Locale.ROOT), k -> new ArrayList<>());
        list.addAll(entries);
        return list.size();
    }

    /** Whether a customer with this email exists. */
    synchronized boolean hasCustomer(String email) {
        return email != null && customerByEmail(email) != null;
    }

    /**
     * The app's push notifications, newest first, after the one with id {@code after} (from the
     * start when empty or unknown), at most {@code limit}.
     */
    synchronized List<Map<String, Object>> notifications(String after, int limit) {
        List<Map<String, Object>> all = new ArrayList<>(list(seed.get("notifications")));
        all.sort((a, b) -> Double.compare(((Number) b.get("timestamp")).doubleValue(), ((Number) a.get("timestamp")).doubleValue()));
        int from = 0;
        for (int i = 0; after != null && !after.isEmpty() && i < all.size(); i++) {
            if (after.equals(String.valueOf(all.get(i).get("notificationId")))) {
                from = i + 1;
            }
        }
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size())));
    }

    /**
     * One page (from 1) of a product's reviews, newest first, with the product's review count and
     * average score: {reviewlistModels, totalreview, avgreview}.
     */
    synchronized Map<String, Object> reviews(String productId, int page, int size) {
        List<Map<String, Object>> all = new ArrayList<>();
        double sum = 0;
        for (Map<String, Object> review : list(seed.get("reviews"))) {
            if (review.get("product_id").equals(productId)) {
                all.add(review);
                sum += ((Number) review.get("score")).doubleValue();
            }
        }
        all.sort((a, b) -> ((String) b.get("created_at")).compareTo((String) a.get("created_at")));
        int from = Math.min(Math.max(page - 1, 0) * size, all.size());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("reviewlistModels", new ArrayList<>(all.subList(from, Math.min(from + size, all.size()))));
        out.put("totalreview", all.size());
        out.put("avgreview", all.isEmpty() ? 0 : sum / all.size());
        return out;
    }

    /** The seed translation of a product in a language namespace ({title, description, options}), or null. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> translation(String namespace, String productId) {
        Map<String, Object> translations = (Map<String, Object>) seed.get("translations");
        Map<String, Object> language = translations == null ? null : (Map<String, Object>) translations.get(namespace);
        return language == null ? null : (Map<String, Object>) language.get(productId);
    }

    /**
     * A review written in the app ({sku: product id, display_name, email, review_title, review_content,
     * review_score 1-5}), dated today; the reason when it is refused, else null.
     */
    synchronized String addReview(Map<String, Object> review) {
        Object productId = review.get("sku");
        Object score = review.get("review_score");
        if (productId == null || node(String.valueOf(productId)) == null || !String.valueOf(productId).contains("/Product/")) {
            return "Unknown product";
        }
        if (!(score instanceof Number) || ((Number) score).intValue() < 1 || ((Number) score).intValue() > 5) {
            return "The score must be 1 to 5";
        }
        if (review.get("display_name") == null || review.get("review_title") == null || review.get("review_content") == null) {
            return "A name, a title and a review are required";
        }
        Map<String, Object> saved = new LinkedHashMap<>();
        saved.put("product_id", productId);
        saved.put("display_name", review.get("display_name"));
        saved.put("created_at", java.time.LocalDateTime.now().withNano(0).format(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        saved.put("score", ((Number) score).intValue());
        saved.put("title", review.get("review_title"));
        saved.put("content", review.get("review_content"));
        saved.put("votes_up", 0);
        saved.put("votes_down", 0);
        List<Map<String, Object>> reviews = list(seed.get("reviews"));
        reviews.add(saved);
        seed.put("reviews", reviews);
        return null;
    }

    /**
     * The buyer of a cart: email, customer (by access token) and the delivery address (the first of
     * deliveryAddressPreferences). A new address drops the chosen delivery option.
     */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> updateBuyerIdentity(String cartId, Map<String, Object> buyer) {
        Map<String, Object> cart = carts.get(cartId);
        List<Map<String, Object>> errors = new ArrayList<>();
        if (cart == null) {
            errors.add(error("INVALID", "The cart does not exist"));
            return ShopSchema.map("cart", null, "userErrors", errors);
        }
        Map<String, Object> identity = cart.get("buyerIdentity") == null ? new LinkedHashMap<>()
                : new LinkedHashMap<>((Map<String, Object>) cart.get("buyerIdentity"));
        if (buyer.get("email") != null) {
            identity.put("email", buyer.get("email"));
        }
        if (buyer.get("customerAccessToken") != null) {
            identity.put("customer", tokens.get(buyer.get("customerAccessToken")));
        }
        List<Map<String, Object>> preferences = list(buyer.get("deliveryAddressPreferences"));
        if (!preferences.isEmpty()) {
            Map<String, Object> address = (Map<String, Object>) preferences.get(0).get("deliveryAddress");
            if (address == null || blank(address.get("country")) || blank(address.get("address1"))) {
                errors.add(error("INVALID_DELIVERY_ADDRESS", "The delivery address needs a street and a country"));
                return ShopSchema.map("cart", null, "userErrors", errors);
            }
            cart.put("deliveryAddress", new LinkedHashMap<>(address));
            cart.remove("selectedDeliveryOption");
        }
        cart.put("buyerIdentity", identity);
        reprice(cart);
        return ShopSchema.map("cart", cart, "userErrors", errors);
    }

    /**
     * The delivery options of a cart, from its address and lines: none without an address; at home
     * (the shop's shipsFrom country) Standard (free from freeShippingOver) and Express, abroad
     * International; the paid ones grow with the quantity.
     */
    @SuppressWarnings("unchecked")
    synchronized List<Map<String, Object>> deliveryOptions(Map<String, Object> cart) {
        List<Map<String, Object>> options = new ArrayList<>();
        Map<String, Object> address = (Map<String, Object>) cart.get("deliveryAddress");
        if (address == null) {
            return options;
        }
        double subtotal = 0;
        int quantity = 0;
        for (Map<String, Object> line : list(cart.get("lines"))) {
            Map<String, Object> variant = (Map<String, Object>) line.get("merchandise");
            int qty = ((Number) line.get("quantity")).intValue();
            subtotal += unitPrice(variant, line.get("sellingPlanAllocation")) * qty;
            quantity += qty;
        }
        String home = shop().get("shipsFrom") == null ? "United States" : (String) shop().get("shipsFrom");
        String country = String.valueOf(address.get("country"));
        double freeOver = shop().get("freeShippingOver") == null ? 50 : ((Number) shop().get("freeShippingOver")).doubleValue();
        if (country.equalsIgnoreCase(home) || country.equalsIgnoreCase((String) shop().get("shipsFromCode"))) {
            options.add(deliveryOption("standard", "Standard", subtotal >= freeOver ? 0 : 4.99, country(cart)));
            options.add(deliveryOption("express", "Express", 9.99 + 1.5 * (quantity - 1), country(cart)));
        } else {
            options.add(deliveryOption("international", "International", 19.99 + 3 * (quantity - 1), country(cart)));
        }
        return options;
    }

    private Map<String, Object> deliveryOption(String handle, String title, double cost, String country) {
        return ShopSchema.map("handle", handle, "title", title, "cost", Math.round(cost * 100) / 100.0,
                "estimatedCost", money(Math.round(cost * 100) / 100.0, country));
    }

    /** The buyer's country of a cart (its buyerIdentity countryCode at creation), whose currency prices it; or null. */
    private static String country(Map<String, Object> cart) {
        return (String) cart.get("country");
    }

    /** The one delivery group of a cart (none without an address), with its options and the chosen one. */
    synchronized List<Map<String, Object>> deliveryGroups(Map<String, Object> cart) {
        List<Map<String, Object>> groups = new ArrayList<>();
        List<Map<String, Object>> options = deliveryOptions(cart);
        if (options.isEmpty()) {
            return groups;
        }
        Map<String, Object> selected = null;
        for (Map<String, Object> option : options) {
            if (option.get("handle").equals(cart.get("selectedDeliveryOption"))) {
                selected = option;
            }
        }
        String id = (String) cart.get("id");
        groups.add(ShopSchema.map("id", "gid://shopify/CartDeliveryGroup/" + id.substring(id.lastIndexOf('/') + 1),
                "deliveryOptions", options, "selectedDeliveryOption", selected));
        return groups;
    }

    /** Chooses a delivery option of the cart by handle; an option the address does not offer is refused. */
    synchronized Map<String, Object> selectDeliveryOptions(String cartId, List<Map<String, Object>> selections) {
        Map<String, Object> cart = carts.get(cartId);
        List<Map<String, Object>> errors = new ArrayList<>();
        if (cart == null) {
            errors.add(error("INVALID", "The cart does not exist"));
            return ShopSchema.map("cart", null, "userErrors", errors);
        }
        for (Map<String, Object> selection : selections) {
            Object handle = selection.get("deliveryOptionHandle");
            boolean offered = false;
            for (Map<String, Object> option : deliveryOptions(cart)) {
                offered |= option.get("handle").equals(handle);
            }
            if (!offered) {
                errors.add(error("INVALID_DELIVERY_OPTION", "The delivery option " + handle + " is not offered"));
                return ShopSchema.map("cart", null, "userErrors", errors);
            }
            cart.put("selectedDeliveryOption", handle);
        }
        reprice(cart);
        return ShopSchema.map("cart", cart, "userErrors", errors);
    }

    /** What the chosen delivery option of a cart costs (0 when none is chosen). */
    private double shippingCost(Map<String, Object> cart) {
        for (Map<String, Object> option : deliveryOptions(cart)) {
            if (option.get("handle").equals(cart.get("selectedDeliveryOption"))) {
                return ((Number) option.get("cost")).doubleValue();
            }
        }
        return 0;
    }

    /**
     * Pays a cart by card and places its order: the amount must be what the cart still costs, a cart
     * with a delivery address needs a chosen delivery option. The payment is recorded on the order
     * (no processor: the card is taken as it is); the same idempotency key gives the same order.
     */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> completeWithCreditCard(String cartId, Map<String, Object> payment) {
        Map<String, Object> cart = carts.get(cartId);
        List<Map<String, Object>> errors = new ArrayList<>();
        if (cart == null) {
            errors.add(error("INVALID", "The cart does not exist"));
        } else if (cart.get("order") != null) {
            Map<String, Object> order = (Map<String, Object>) cart.get("order");
            Map<String, Object> paid = (Map<String, Object>) order.get("payment");
            if (paid != null && paid.get("idempotencyKey").equals(payment.get("idempotencyKey"))) {
                return ShopSchema.map("order", order, "payment", paid, "userErrors", errors);
            }
            errors.add(error("ALREADY_COMPLETED", "The checkout is already completed"));
        } else if (cart.get("deliveryAddress") != null && cart.get("selectedDeliveryOption") == null) {
            errors.add(error("DELIVERY_OPTION_REQUIRED", "Choose a shipping rate first"));
        } else {
            Map<String, Object> cost = (Map<String, Object>) cart.get("cost");
            double due = Double.parseDouble((String) ((Map<String, Object>) cost.get("totalAmount")).get("amount"));
            double amount = Double.parseDouble(String.valueOf(payment.get("amount")));
            if (Math.abs(due - amount) > 0.001) {
                errors.add(error("PAYMENT_AMOUNT_MISMATCH", "The payment of " + amount + " does not match " + due + " due"));
            } else {
                Object result = completeCheckout(cartId);
                if (result instanceof String) {
                    errors.add(error("NOT_ENOUGH_IN_STOCK", (String) result));
                } else {
                    Map<String, Object> order = (Map<String, Object>) result;
                    String vault = String.valueOf(payment.get("vaultId"));
                    Map<String, Object> paid = ShopSchema.map("id", "gid://shopify/Payment/" + order.get("orderNumber"),
                            "amount", amount, "amountV2", money(amount), "idempotencyKey", payment.get("idempotencyKey"),
                            "lastDigits", vault.length() > 4 ? vault.substring(vault.length() - 4) : vault,
                            "ready", true, "errorMessage", null);
                    order.put("payment", paid);
                    order.put("shippingAddress", cart.get("deliveryAddress"));
                    order.put("email", cart.get("buyerIdentity") == null ? null
                            : ((Map<String, Object>) cart.get("buyerIdentity")).get("email"));
                    return ShopSchema.map("order", order, "payment", paid, "userErrors", errors);
                }
            }
        }
        return ShopSchema.map("order", null, "payment", null, "userErrors", errors);
    }

    /** The delivery addresses the orders of an email were shipped to, newest first, each once. */
    @SuppressWarnings("unchecked")
    synchronized List<Map<String, Object>> savedAddresses(String email) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Map<String, Object> order = orders.get(i);
            Object address = order.get("shippingAddress");
            if (address != null && email != null && email.equalsIgnoreCase((String) order.get("email")) && !out.contains(address)) {
                out.add((Map<String, Object>) address);
            }
        }
        return out;
    }

    /** Deletes a customer and revokes their access tokens; false for an unknown customer. */
    synchronized boolean deleteCustomer(String customerId) {
        for (Map<String, Object> customer : customers) {
            if (customerId.equals(customer.get("id"))) {
                customers.remove(customer);
                tokens.values().removeIf(c -> c == customer);
                return true;
            }
        }
        return false;
    }

    private final List<String> recoveries = new ArrayList<>();

    /** customerRecover: a password-reset email to a known customer (recorded); UNIDENTIFIED_CUSTOMER otherwise. */
    synchronized Map<String, Object> recoverCustomer(String email) {
        List<Map<String, Object>> errors = new ArrayList<>();
        if (customerByEmail(email) == null) {
            errors.add(error("UNIDENTIFIED_CUSTOMER", "Could not find customer"));
        } else {
            recoveries.add(email);
        }
        return ShopSchema.map("customerUserErrors", errors);
    }

    /** A missing or blank field of a request. */
    private static boolean blank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    // ---- a customer's address book: customerAddressCreate / Update / Delete

    private int addressCount;

    /** A customer's addresses; the seed's default address is the first. Each address gets its id on first use. */
    @SuppressWarnings("unchecked")
    synchronized List<Map<String, Object>> addressesOf(Map<String, Object> customer) {
        List<Map<String, Object>> addresses = (List<Map<String, Object>>) customer.get("addresses");
        if (addresses == null) {
            addresses = new ArrayList<>();
            Map<String, Object> address = (Map<String, Object>) customer.get("defaultAddress");
            if (address != null) {
                address.put("id", "gid://shopify/MailingAddress/" + (++addressCount));
                addresses.add(address);
            }
            customer.put("addresses", addresses);
        }
        return addresses;
    }

    synchronized Object defaultAddress(Map<String, Object> customer) {
        addressesOf(customer);
        return customer.get("defaultAddress");
    }

    private Map<String, Object> addressById(Map<String, Object> customer, String id) {
        for (Map<String, Object> address : addressesOf(customer)) {
            if (address.get("id").equals(id)) {
                return address;
            }
        }
        return null;
    }

    /**
     * Creates (id null) or updates an address of the token's customer from the given fields; an
     * address needs a street and a country (BLANK). A customer's first address becomes the default.
     */
    synchronized Map<String, Object> saveAddress(String token, String id, Map<String, Object> input) {
        List<Map<String, Object>> errors = new ArrayList<>();
        Map<String, Object> customer = tokens.get(token);
        Map<String, Object> address = customer == null ? null : id == null ? new LinkedHashMap<>() : addressById(customer, id);
        Map<String, Object> merged = address == null ? null : new LinkedHashMap<>(address);
        if (merged != null) {
            input.forEach((key, value) -> {
                if (value != null) {
                    merged.put(key, value);
                }
            });
        }
        if (customer == null) {
            errors.add(error("TOKEN_INVALID", "Customer access token is invalid"));
        } else if (address == null) {
            errors.add(error("NOT_FOUND", "Address does not exist"));
        } else if (blank(merged.get("address1"))) {
            errors.add(error("BLANK", "Address1 can't be blank"));
        } else if (blank(merged.get("country"))) {
            errors.add(error("BLANK", "Country can't be blank"));
        } else {
            address.putAll(merged);
            if (id == null) {
                address.put("id", "gid://shopify/MailingAddress/" + (++addressCount));
                addressesOf(customer).add(address);
                customer.putIfAbsent("defaultAddress", address);
            }
        }
        return ShopSchema.map("customerAddress", errors.isEmpty() ? address : null, "customerUserErrors", errors);
    }

    /** Deletes an address of the token's customer; when it was the default, the next one left becomes the default. */
    synchronized Map<String, Object> deleteAddress(String token, String id) {
        List<Map<String, Object>> errors = new ArrayList<>();
        Map<String, Object> customer = tokens.get(token);
        Map<String, Object> address = customer == null ? null : addressById(customer, id);
        if (customer == null) {
            errors.add(error("TOKEN_INVALID", "Customer access token is invalid"));
        } else if (address == null) {
            errors.add(error("NOT_FOUND", "Address does not exist"));
        } else {
            List<Map<String, Object>> addresses = addressesOf(customer);
            addresses.remove(address);
            if (customer.get("defaultAddress") == address) {
                customer.put("defaultAddress", addresses.isEmpty() ? null : addresses.get(0));
            }
        }
        return ShopSchema.map("deletedCustomerAddressId", errors.isEmpty() ? id : null, "customerUserErrors", errors);
    }

    /** A store of the multi-store app by its app id (the config setting multi_store_list); null when none. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> store(String appId) {
        Map<String, Object> settings = (Map<String, Object>) appConfig().get("settings");
        List<Map<String, Object>> stores = settings == null ? null : (List<Map<String, Object>>) settings.get("multi_store_list");
        for (int i = 0; stores != null && i < stores.size(); i++) {
            if (stores.get(i).get("app_id").equals(appId)) return stores.get(i);
        }
        return null;
    }

    /** A variant's selling plans: every plan of its product's selling plan groups, each with the variant. */
    List<Map<String, Object>> sellingPlanAllocations(Map<String, Object> variant) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> group : list(productOfVariant((String) variant.get("id")).get("sellingPlanGroups"))) {
            for (Map<String, Object> plan : list(group.get("sellingPlans"))) {
                out.add(ShopSchema.map("sellingPlan", plan, "variant", variant));
            }
        }
        return out;
    }

    /** The variant's price on the plan (its first adjustment: a percentage, an amount off or a fixed price). */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> sellingPlanPrices(Map<String, Object> allocation) {
        Map<String, Object> variant = (Map<String, Object>) allocation.get("variant");
        double price = ((Number) variant.get("price")).doubleValue();
        double planPrice = price;
        List<Map<String, Object>> adjustments = list(((Map<String, Object>) allocation.get("sellingPlan")).get("priceAdjustments"));
        if (!adjustments.isEmpty()) {
            Map<String, Object> value = (Map<String, Object>) adjustments.get(0).get("adjustmentValue");
            if (value.containsKey("adjustmentPercentage")) {
                planPrice = price * (100 - ((Number) value.get("adjustmentPercentage")).doubleValue()) / 100;
            } else if (value.containsKey("adjustmentAmount")) {
                planPrice = Math.max(0, price - ((Number) value.get("adjustmentAmount")).doubleValue());
            } else {
                planPrice = ((Number) value.get("price")).doubleValue();
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(ShopSchema.map("price", money(planPrice), "compareAtPrice", money(price)));
        return out;
    }

    /** A cart line's unit price: its selling plan's price (sellingPlanPrices) when it has one, else the variant's. */
    @SuppressWarnings("unchecked")
    double unitPrice(Map<String, Object> variant, Object allocation) {
        return allocation == null ? ((Number) variant.get("price")).doubleValue() : Double.parseDouble((String)
                ((Map<String, Object>) sellingPlanPrices((Map<String, Object>) allocation).get(0).get("price")).get("amount"));
    }
}
