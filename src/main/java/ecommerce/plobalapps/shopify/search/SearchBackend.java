package ecommerce.plobalapps.shopify.search;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.services.products.ProductQueries;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.ProductModel;

/**
 * The search integrations' common call: the search services are reached through the backend's
 * "search/<provider>" endpoint, which answers product ids, paging, keyword and category suggestions
 * and facets. The paging token is the next page number ("" on the first page and after the last).
 */
public final class SearchBackend {

    static final int PAGE_SIZE = 20;

    private SearchBackend() {
    }

    /**
     * One page of results as the search screens read them: object1 = products, object2 = JSON
     * {REQUEST_STATUS, keywords, products_end, TAG}, object3 = category suggestions, object4 =
     * keyword suggestions, object5 = the facets as filters.
     */
    public static ConfigModel search(Context context, String provider, String keyword, String token, String filters,
                                     String sort, boolean showOutOfStock) throws IOException {
        try {
            int page = TextUtils.isEmpty(token) ? 1 : Integer.parseInt(token);
            JSONObject body = new JSONObject();
            body.put("q", keyword == null ? "" : keyword);
            body.put("page", page);
            body.put("per_page", PAGE_SIZE);
            body.put("filters", filters == null ? "" : filters);
            body.put("sort", sort == null ? "" : sort);
            body.put("show_out_of_stock", showOutOfStock);
            GraphClient client = new GraphClient(context);
            JSONObject reply = client.post(GraphClient.baseUrl(context) + "search/" + provider, body);
            JSONArray ids = reply.getJSONArray("ids");
            ArrayList<String> idList = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                idList.add(ids.getString(i));
            }
            ConfigModel model = new ConfigModel();
            model.object1 = idList.isEmpty() ? new ArrayList<ProductModel>() : new ProductQueries(client).productsByIds(idList);
            boolean hasNext = reply.optBoolean("has_next");
            JSONObject result = new JSONObject();
            result.put("REQUEST_STATUS", true);
            result.put("keywords", keyword);
            result.put("products_end", !hasNext);
            result.put("TAG", hasNext ? String.valueOf(page + 1) : "");
            model.object2 = result;
            model.object3 = categories(reply.optJSONArray("categories"));
            model.object4 = strings(reply.optJSONArray("keywords"));
            model.object5 = filters(reply.optJSONArray("facets"));
            return model;
        } catch (JSONException | NumberFormatException e) {
            throw new IOException(e);
        }
    }

    /**
     * The selected filter values as one query: the values of a filter ORed, the filters ANDed,
     * price ranges ("min,max") as price:min TO max, e.g. (Size:"S" OR Size:"M") AND price:10 TO 50.
     */
    public static String filterQuery(ArrayList<FilterModel> filters) {
        StringBuilder builder = new StringBuilder();
        if (filters == null) {
            return "";
        }
        for (FilterModel filter : filters) {
            StringBuilder any = new StringBuilder();
            for (FilterValueModel value : filter.getSelectedValues()) {
                if (any.length() > 0) {
                    any.append(" OR ");
                }
                if ("price".equalsIgnoreCase(filter.getName())) {
                    any.append("price:").append(value.getValue().replace(",", " TO "));
                } else {
                    any.append(filter.getName()).append(":\"").append(value.getValue()).append("\"");
                }
            }
            if (any.length() == 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(" AND ");
            }
            builder.append(filter.getSelectedValues().size() > 1 ? "(" + any + ")" : any);
        }
        return builder.toString();
    }

    /** A filter query limited to one collection. */
    public static String inCollection(String filterQuery, CategoryModel category) {
        if (category == null || TextUtils.isEmpty(category.getCategory_id())) {
            return filterQuery;
        }
        String clause = "collections:\"" + category.getCategory_id() + "\"";
        return TextUtils.isEmpty(filterQuery) ? clause : filterQuery + " AND " + clause;
    }

    static ArrayList<CategoryModel> categories(JSONArray array) throws JSONException {
        ArrayList<CategoryModel> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            CategoryModel category = new CategoryModel();
            category.setCategory_id(json.getString("id"));
            category.setHandle(json.optString("handle"));
            category.setCategory_name(json.optString("title"));
            out.add(category);
        }
        return out;
    }

    static ArrayList<String> strings(JSONArray array) throws JSONException {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.getString(i));
        }
        return out;
    }

    /** Facets {name, values [{value, count}]} as filters with their values and nothing selected. */
    public static ArrayList<FilterModel> filters(JSONArray facets) throws JSONException {
        ArrayList<FilterModel> out = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; facets != null && i < facets.length(); i++) {
            out.add(gson.fromJson(facets.getJSONObject(i).toString(), FilterModel.class));
        }
        return out;
    }
}
