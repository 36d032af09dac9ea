// The stand-in for the third-party search services (Algolia, Boost Commerce, SearchSpring,
// Searchanise, Klevu, InstantSearch+, the Liquid search page): one search over the seed products,
// computed from the request.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SearchIndex {

    private static final Pattern CONDITION = Pattern.compile("^\\s*\"?([^\":=]*?)\"?\\s*(==|:)\\s*\"?(.*?)\"?\\s*$");
    private static final double[][] PRICE_BUCKETS = {{0, 25}, {25, 50}, {50, 100}, {100, 1000000}};

    private final ShopState state;

    SearchIndex(ShopState state) {
        this.state = state;
    }

    /**
     * {q, page (from 1), per_page, filters ("(a:"x" OR a:"y") AND price:10 TO 50", "collections ==id"),
     * sort (price_asc, title_desc, created_desc...), show_out_of_stock} to {ids, total, page,
     * has_next, keywords, categories [{id, handle, title}], facets [{name, values [{value, count}]}]}.
     */
    Map<String, Object> search(JsonObject body) {
        String q = str(body, "q").trim().toLowerCase(Locale.ROOT);
        int page = body.has("page") ? Math.max(1, body.get("page").getAsInt()) : 1;
        int perPage = body.has("per_page") ? Math.max(1, body.get("per_page").getAsInt()) : 20;
        boolean showOutOfStock = !body.has("show_out_of_stock") || body.get("show_out_of_stock").getAsBoolean();
        List<List<String[]>> filters = parseFilters(str(body, "filters"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> product : state.products()) {
            if (matchesWords(product, q) && (showOutOfStock || inStock(product)) && matchesFilters(product, filters)) {
                found.add(product);
            }
        }
        sort(found, str(body, "sort"));
        List<String> ids = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            ids.add(String.valueOf(found.get(i).get("id")));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ids", ids);
        out.put("total", found.size());
        out.put("page", page);
        out.put("has_next", page * perPage < found.size());
        out.put("keywords", keywords(found, q));
        out.put("categories", categories(found));
        out.put("facets", facets(found));
        return out;
    }

    /** The facets over all products, as {facets: [...]}. */
    Map<String, Object> facets() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("facets", facets(state.products()));
        return out;
    }

    private static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static boolean matchesWords(Map<String, Object> product, String q) {
        String text = (product.get("title") + " " + product.get("vendor") + " " + product.get("productType") + " "
                + product.get("tags")).toLowerCase(Locale.ROOT);
        for (String word : q.split("\\s+")) {
            if (!word.isEmpty() && !text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean inStock(Map<String, Object> product) {
        for (Map<String, Object> variant : maps(product.get("variants"))) {
            if (variant.get("quantityAvailable") instanceof Number && ((Number) variant.get("quantityAvailable")).intValue() > 0) {
                return true;
            }
        }
        return false;
    }

    /** AND groups of OR conditions, each {name, value} (price: "min TO max"). */
    static List<List<String[]>> parseFilters(String filters) {
        List<List<String[]>> groups = new ArrayList<>();
        if (filters == null || filters.trim().isEmpty()) {
            return groups;
        }
        for (String group : filters.split("\\s+AND\\s+")) {
            List<String[]> any = new ArrayList<>();
            for (String condition : group.trim().replaceAll("^\\(|\\)$", "").split("\\s+OR\\s+")) {
                Matcher m = CONDITION.matcher(condition.trim());
                if (m.matches() && !m.group(3).isEmpty()) {
                    any.add(new String[]{m.group(1).trim().toLowerCase(Locale.ROOT), m.group(3).trim()});
                }
            }
            if (!any.isEmpty()) {
                groups.add(any);
            }
        }
        return groups;
    }

    private boolean matchesFilters(Map<String, Object> product, List<List<String[]>> groups) {
        for (List<String[]> any : groups) {
            boolean one = false;
            for (String[] c : any) {
                if (matches(product, c[0], c[1])) {
                    one = true;
                    break;
                }
            }
            if (!one) {
                return false;
            }
        }
        return true;
    }

    private boolean matches(Map<String, Object> product, String name, String value) {
        switch (name) {
            case "":
            case "collection":
            case "collections":
                for (Map<String, Object> collection : state.collections()) {
                    String id = String.valueOf(collection.get("id"));
                    if ((id.equals(value) || id.endsWith("/" + value) || value.equals(collection.get("handle")))
                            && ((List<?>) collection.get("products")).contains(product.get("id"))) {
                        return true;
                    }
                }
                return false;
            case "vendor":
                return value.equalsIgnoreCase(String.valueOf(product.get("vendor")));
            case "product_type":
            case "producttype":
                return value.equalsIgnoreCase(String.valueOf(product.get("productType")));
            case "tag":
            case "tags":
                return ((List<?>) product.get("tags")).contains(value);
            case "price": {
                String[] range = value.split("\\s+TO\\s+|,");
                double min = Double.parseDouble(range[0].trim());
                double max = range.length > 1 ? Double.parseDouble(range[1].trim()) : Double.MAX_VALUE;
                for (Map<String, Object> variant : maps(product.get("variants"))) {
                    double price = ((Number) variant.get("price")).doubleValue();
                    if (price >= min && price <= max) {
                        return true;
                    }
                }
                return false;
            }
            default:
                for (Map<String, Object> variant : maps(product.get("variants"))) {
                    for (Map<String, Object> option : maps(variant.get("selectedOptions"))) {
                        if (name.equalsIgnoreCase(String.valueOf(option.get("name"))) && value.equalsIgnoreCase(String.valueOf(option.get("value")))) {
                            return true;
                        }
                    }
                }
                return false;
        }
    }

    private static void sort(List<Map<String, Object>> found, String sort) {
        String key = sort.toLowerCase(Locale.ROOT);
        java.util.Comparator<Map<String, Object>> order;
        if (key.startsWith("price")) {
            order = java.util.Comparator.comparingDouble(SearchIndex::minPrice);
        } else if (key.startsWith("title")) {
            order = java.util.Comparator.comparing(p -> String.valueOf(p.get("title")));
        } else if (key.startsWith("created")) {
            order = java.util.Comparator.comparing(p -> String.valueOf(p.get("createdAt")));
        } else {
            return;
        }
        found.sort(key.endsWith("desc") ? order.reversed() : order);
    }

    private static double minPrice(Map<String, Object> product) {
        double min = Double.MAX_VALUE;
        for (Map<String, Object> variant : maps(product.get("variants"))) {
            min = Math.min(min, ((Number) variant.get("price")).doubleValue());
        }
        return min;
    }

    private static List<String> keywords(List<Map<String, Object>> found, String q) {
        Set<String> out = new LinkedHashSet<>();
        for (Map<String, Object> product : found) {
            for (Object tag : (List<?>) product.get("tags")) {
                out.add(String.valueOf(tag));
            }
            out.add(String.valueOf(product.get("productType")).toLowerCase(Locale.ROOT));
        }
        List<String> list = new ArrayList<>();
        for (String word : out) {
            if (q.isEmpty() || word.contains(q.split("\\s+")[0]) || list.size() < 5) {
                list.add(word);
            }
        }
        return list.subList(0, Math.min(list.size(), 10));
    }

    private List<Map<String, Object>> categories(List<Map<String, Object>> found) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> collection : state.collections()) {
            for (Map<String, Object> product : found) {
                if (((List<?>) collection.get("products")).contains(product.get("id"))) {
                    out.add(ShopSchema.map("id", collection.get("id"), "handle", collection.get("handle"), "title", collection.get("title")));
                    break;
                }
            }
        }
        return out;
    }

    private static List<Map<String, Object>> facets(List<Map<String, Object>> found) {
        Map<String, Map<String, Integer>> counts = new LinkedHashMap<>();
        for (Map<String, Object> product : found) {
            Set<String> seen = new LinkedHashSet<>();
            count(counts, seen, "vendor", String.valueOf(product.get("vendor")));
            count(counts, seen, "product_type", String.valueOf(product.get("productType")));
            for (Map<String, Object> variant : maps(product.get("variants"))) {
                for (Map<String, Object> option : maps(variant.get("selectedOptions"))) {
                    count(counts, seen, String.valueOf(option.get("name")), String.valueOf(option.get("value")));
                }
                double price = ((Number) variant.get("price")).doubleValue();
                for (double[] bucket : PRICE_BUCKETS) {
                    if (price >= bucket[0] && price < bucket[1]) {
                        count(counts, seen, "price", (int) bucket[0] + "," + (int) bucket[1]);
                    }
                }
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> facet : counts.entrySet()) {
            List<Map<String, Object>> values = new ArrayList<>();
            for (Map.Entry<String, Integer> value : facet.getValue().entrySet()) {
                values.add(ShopSchema.map("value", value.getKey(), "count", value.getValue()));
            }
            out.add(ShopSchema.map("name", facet.getKey(), "values", values));
        }
        return out;
    }

    private static void count(Map<String, Map<String, Integer>> counts, Set<String> seen, String name, String value) {
        if (seen.add(name + "\u0000" + value)) {
            counts.computeIfAbsent(name, k -> new LinkedHashMap<>()).merge(value, 1, Integer::sum);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item instanceof Map) {
                    out.add((Map<String, Object>) item);
                }
            }
        }
        return out;
    }
}
