package ecommerce.plobalapps.shopify.common

import android.content.Context
import com.google.gson.Gson
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel

/**
 * The screen configs that carry integrations, from the config backend's pages:
 * login / register: object1 = show the app name, object2 = show the native form, object3 =
 * ArrayList<IntegrationsModel>; plp: object1 = the filter integration, object2 = the product
 * source integration (each null when the store has none).
 */
object GetConfigHandlerNew {

    fun getLoginConfig(context: Context): Observable<ConfigModel> = formConfig(context, "login", "show_login_details")

    fun getRegisterConfig(context: Context): Observable<ConfigModel> = formConfig(context, "register", "show_native_form")

    fun getPLPConfig(context: Context): Observable<ConfigModel> = Observable.fromCallable {
        val page = GetConfigHandler(context, "plp", null).load().object1 as JSONObject
        val model = ConfigModel()
        model.object1 = integration(page.optJSONObject("filter_integration"))
        model.object2 = integration(page.optJSONObject("source_integration"))
        model
    }

    private fun formConfig(context: Context, name: String, formKey: String): Observable<ConfigModel> = Observable.fromCallable {
        val page = GetConfigHandler(context, name, null).load().object1 as JSONObject
        val model = ConfigModel()
        model.object1 = page.optBoolean("show_app_name", true)
        model.object2 = page.optBoolean(formKey, true)
        model.object3 = integrations(page.optJSONArray("integrations"))
        model
    }

    private fun integration(json: JSONObject?): IntegrationsModel? =
            if (json == null) null else Gson().fromJson(json.toString(), IntegrationsModel::class.java)

    private fun integrations(json: JSONArray?): ArrayList<IntegrationsModel> {
        val list = ArrayList<IntegrationsModel>()
        for (i in 0 until (json?.length() ?: 0)) {
            integration(json!!.optJSONObject(i))?.let { list.add(it) }
        }
        return list
    }
}
