package ecommerce.plobalapps.shopify.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ecommerce.plobalapps.shopify.helper.LayoutDataHelper;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.LayoutModel;

/** Builds category and home layout models from the JSON of the app config's features and rows. */
public class DynamicLayoutUtility {

    private static DynamicLayoutUtility instance;

    private final Gson gson = new Gson();

    public static synchronized DynamicLayoutUtility getInstance() {
        if (instance == null) {
            instance = new DynamicLayoutUtility();
        }
        return instance;
    }

    /** The theme settings of config laid over those of parent (null for none): a key config names wins. */
    public CategoryConfigModel getCategoryThemeConfig(JSONObject config, CategoryConfigModel parent) {
        JsonObject merged = parent == null ? new JsonObject() : gson.toJsonTree(parent).getAsJsonObject();
        for (Map.Entry<String, com.google.gson.JsonElement> e : JsonParser.parseString(config.toString()).getAsJsonObject().entrySet()) {
            merged.add(e.getKey(), e.getValue());
        }
        return gson.fromJson(merged, CategoryConfigModel.class);
    }

    /** The category of one category JSON; parentId ("-1" at the root) when the JSON names no parent. */
    public CategoryModel getCategoryType(Context context, int position, JSONObject json, String parentId) {
        JsonObject category = JsonParser.parseString(json.toString()).getAsJsonObject();
        if (!category.has("parent_id") || category.get("parent_id").isJsonNull() || TextUtils.isEmpty(category.get("parent_id").getAsString())) {
            category.addProperty("parent_id", parentId);
        }
        return gson.fromJson(category, CategoryModel.class);
    }

    /** One layout of type "category" per category JSON of the array, in order. */
    public List<LayoutModel> getCategoryElementsList(Context context, JSONArray categories, String parentId) {
        List<LayoutModel> list = new ArrayList<>();
        for (int i = 0; i < categories.length(); i++) {
            CategoryModel category = getCategoryType(context, i, categories.optJSONObject(i), parentId);
            LayoutModel layout = new LayoutModel();
            layout.setId(category.getCategory_id());
            layout.setName(category.getCategory_name());
            layout.setType("category");
            layout.setPosition(i);
            layout.setCategoryModel(category);
            list.add(layout);
        }
        return list;
    }

    /**
     * The home row that a data source answered (the layout JSON itself, or under "layout"), at the
     * position of model; null when the answer holds no layout.
     */
    public LayoutModel getHomeLayoutModel(Activity activity, LayoutModel model, JSONObject json, LayoutDataHelper helper) {
        JSONObject layout = json.optJSONObject("layout") != null ? json.optJSONObject("layout") : json;
        return helper.toLayoutModel(layout, model.getPosition());
    }
}
