package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import io.reactivex.Observable;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;

/**
 * Loads a config from the app's config backend and emits it as a ConfigModel:
 * - APP_CONFIG ("app_config"): object1 = the app config JSONObject (menu features, menu_type,
 *   maintenance, currency ...), also kept for Utility.
 * - "home_page": object1 = ArrayList&lt;LayoutModel&gt; (the page's layouts), object2 = JSONObject
 *   holding "reviews", object4 = the page JSONObject (tap_to_refresh, is_new_updates_available).
 * - "cart": object3 = the page JSONObject (has_discount_coupon, has_gift_card ...), object1 /
 *   object2 / object4 = its "recommendations" / "forms" / "integrations" as IntegrationsModel lists.
 * - "search": object1 = the search IntegrationsModel (null: Shopify's search), object2 = the page
 *   JSONObject (app_feature_id, show_default_variant_only, filter), object3 = the filter
 *   IntegrationsModel, object4 = the integrations JSONObject (reviews).
 * - "tag_analytics_pdp" (the product page): object1 = the page JSONObject, object2 = its
 *   "integrations" and object3 its "web_integrations" (ArrayList&lt;IntegrationsModel&gt;, null when
 *   none), object4 = its "variant_option_integration" IntegrationsModel.
 * - any other page ("product", "more_page_configuration" ...): object1 = the page JSONObject.
 *   While the page asks for a tap to refresh and its layouts differ from the arrangement last
 *   shown, object1 keeps that arrangement and object3 holds the new layouts.
 * A failed load is emitted as an error.
 */
public class GetConfigHandler {

    public static final String APP_CONFIG = "app_config";

    private final Context context;
    private final String page;
    private final JSONObject params;

    public GetConfigHandler(Context context, String page, JSONObject params) {
        this.context = context.getApplicationContext();
        this.page = page;
        this.params = params == null ? new JSONObject() : params;
    }

    public Observable<ConfigModel> sendRequest() {
        return Observable.fromCallable(this::load);
    }

    public ConfigModel load() throws Exception {
        SDKUtility.getInstance(context);
        GraphClient client = SDKUtility.graphClient();
        ConfigModel model = new ConfigModel();
        if (APP_CONFIG.equals(page)) {
            JSONObject config = client.get("app/config?app_id=" + Uri.encode(GraphClient.appId(context)));
            // the chosen currency's country stays (the catalogue's prices are in its currency)
            config.putOpt("selected_country", Utility.getInstance(context).getSelectedCountry());
            Utility.getInstance(context).saveAppConfig(config);
            model.object1 = config;
            return model;
        }
        StringBuilder path = new StringBuilder("app/page?page=").append(Uri.encode(page));
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            path.append('&').append(Uri.encode(key)).append('=').append(Uri.encode(params.optString(key)));
        }
        JSONObject pageJson = client.get(path.toString());
        if ("home_page".equals(page)) {
            model.object1 = parseLayouts(pageJson.optJSONArray("layouts"));
            JSONObject reviews = new JSONObject();
            reviews.put("reviews", pageJson.optJSONObject("reviews") == null ? new JSONObject() : pageJson.optJSONObject("reviews"));
            model.object2 = reviews;
            model.object4 = pageJson;
            holdBackNewLayouts(model, pageJson);
        } else if ("cart".equals(page)) {
            model.object3 = pageJson;
            // object1 the recommendation rows, object2 the forms (a text form's detailsObject its
            // line limit, a local delivery's its chosen date and times), object4 the web integrations
            java.lang.reflect.Type integrations = new com.google.gson.reflect.TypeToken<ArrayList<IntegrationsModel>>() { }.getType();
            model.object1 = new Gson().fromJson(String.valueOf(pageJson.optJSONArray("recommendations")), integrations);
            ArrayList<IntegrationsModel> forms = new Gson().fromJson(String.valueOf(pageJson.optJSONArray("forms")), integrations);
            for (int i = 0; forms != null && i < forms.size(); i++) {
                forms.get(i).setDetailsObject("text".equals(forms.get(i).getType()) ? (Object) pageJson.getJSONArray("forms").getJSONObject(i).optInt("lines")
                        : new privaza.android.baselib.model.integrations.CartLocalDeliveryModel());
            }
            model.object2 = forms;
            model.object4 = new Gson().fromJson(String.valueOf(pageJson.optJSONArray("integrations")), integrations);
        } else if ("search".equals(page)) {
            // object1 the search integration (none: Shopify's own search), object2 the page, object3
            // the filter integration, object4 the integrations (reviews)
            model.object1 = pageJson.optJSONObject("integration") == null ? null
                    : new Gson().fromJson(pageJson.optJSONObject("integration").toString(), IntegrationsModel.class);
            model.object2 = pageJson;
            model.object3 = pageJson.optJSONObject("filter_integration") == null ? null
                    : new Gson().fromJson(pageJson.optJSONObject("filter_integration").toString(), IntegrationsModel.class);
            model.object4 = pageJson.optJSONObject("integrations");
        } else if ("tag_analytics_pdp".equals(page)) {
            // object2 the sections' integrations, object3 the web-view integrations, object4 the
            // option header's integration (size chart link)
            model.object1 = pageJson;
            model.object2 = integrations(pageJson.optJSONArray("integrations"));
            model.object3 = integrations(pageJson.optJSONArray("web_integrations"));
            model.object4 = pageJson.optJSONObject("variant_option_integration") == null ? null
                    : new Gson().fromJson(pageJson.optJSONObject("variant_option_integration").toString(), IntegrationsModel.class);
        } else {
            model.object1 = pageJson;
        }
        return model;
    }

    private static ArrayList<LayoutModel> parseLayouts(JSONArray layouts) {
        ArrayList<LayoutModel> out = new ArrayList<>();
        if (layouts == null) {
            return out;
        }
        Gson gson = new Gson();
        for (int i = 0; i < layouts.length(); i++) {
            JSONObject json = layouts.optJSONObject(i);
            LayoutModel layout = new LayoutModel();
            layout.setId(json.optString("id"));
            layout.setName(json.optString("name"));
            layout.setType(json.optString("type"));
            layout.setLayout_id(json.optString("layout_id"));
            layout.setPosition(json.optInt("position", i));
            layout.setLimit(json.optInt("limit"));
            layout.setOriginalLimit(json.optInt("limit"));
            if (json.has("extra_details")) {
                layout.setExtra_details(json.optString("extra_details"));
            }
            if (json.has("url")) {
                layout.setUrl(json.optString("url"));
            }
            if (json.has("timer")) {
                layout.setTimer(json.optString("timer"));
            }
            layout.setDisplay_title(json.optBoolean("display_title"));
            layout.setCache_disabled(json.optBoolean("cache_disabled"));
            layout.setConfigurationBanner(json.optJSONObject("configuration"));
            if (json.has("layouts")) {
                layout.setLayoutModels(parseLayouts(json.optJSONArray("layouts")));
            }
            if (json.optJSONObject("categoryModel") != null) {
                layout.setCategoryModel(gson.fromJson(json.optJSONObject("categoryModel").toString(), CategoryModel.class));
            }
            JSONArray list = json.optJSONArray("list");
            if (list != null) {
                for (int j = 0; j < list.length(); j++) {
                    layout.getList().add(gson.fromJson(list.optJSONObject(j).toString(), BannerModel.class));
                }
            }
            out.add(layout);
        }
        return out;
    }

    /** One home layout of the page config's JSON, at this position. */
    public static LayoutModel parseLayout(JSONObject json, int position) {
        LayoutModel layout = parseLayouts(new JSONArray().put(json)).get(0);
        layout.setPosition(json.optInt("position", position));
        return layout;
    }

    /**
     * The home arrangement last shown is kept in prefs "caching" under "home_arrangement" + the
     * feature id (the key HomeFragment clears when nothing is left to show). With tap_to_refresh on
     * and other layouts now, the kept one stays in object1, the new ones go to object3 and
     * is_new_updates_available is set; the new layouts are kept for the next load.
     */
    private void holdBackNewLayouts(ConfigModel model, JSONObject pageJson) throws Exception {
        SharedPreferences cache = context.getSharedPreferences("caching", Context.MODE_PRIVATE);
        String key = "home_arrangement" + (params.isNull("app_feature_id") ? null : params.optString("app_feature_id"));
        String held = cache.getString(key, "");
        String layouts = String.valueOf(pageJson.optJSONArray("layouts"));
        if (pageJson.optBoolean("tap_to_refresh") && !held.isEmpty() && !"null".equals(held) && !held.equals(layouts)) {
            model.object3 = model.object1;
            model.object1 = parseLayouts(new JSONArray(held));
            pageJson.put("is_new_updates_available", true);
        }
        cache.edit().putString(key, layouts).apply();
    }

    private static ArrayList<IntegrationsModel> integrations(JSONArray json) {
        return json == null ? null : new Gson().fromJson(json.toString(), new TypeToken<ArrayList<IntegrationsModel>>() { }.getType());
    }
}
