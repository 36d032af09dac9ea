package ecommerce.plobalapps.shopify.helper;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import privaza.android.baselib.model.LayoutModel;

/** Turns a home layout's JSON (from the page config or a data source) into its LayoutModel. */
public class LayoutDataHelper {

    private final Context context;

    public LayoutDataHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The layout at this position, or null when the JSON names no layout type. */
    public LayoutModel toLayoutModel(JSONObject json, int position) {
        if (json == null || json.optString("type").isEmpty()) {
            return null;
        }
        return GetConfigHandler.parseLayout(json, position);
    }
}
