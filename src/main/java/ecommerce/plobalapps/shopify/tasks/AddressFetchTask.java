/*
 * Posts the guest's email to the shop script saved-addresses off the main thread through
 * CartRequests.run. Each entry of the answer's addresses array becomes an AddressModel, in the
 * array's order. The listener gets the list, or the failure's message when the post or the parsing
 * fails.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.AddressModel;
import quadetra.android.app.R;

/**
 * The addresses a guest (the AddressModel's email) had orders shipped to, newest first, from the
 * shop script saved-addresses; the listener gets an ArrayList of AddressModel.
 */
public class AddressFetchTask {

    private final Context context;
    private final AddressModel address;
    private final OnTaskCompleteListener listener;

    public AddressFetchTask(int requestCode, Object extra, Context context, AddressModel address, String tag,
                            OnTaskCompleteListener listener) {
        // The application context is kept so the task holds no activity while the request runs.
        this.context = context.getApplicationContext();
        this.address = address;
        this.listener = listener;
    }

    public void start() {
        CartRequests.run(() -> {
            // The URL is the shop_scripts_url resource with the script path appended directly, so
            // that resource has to end with a slash.
            JSONArray found = SDKUtility.graphClient().post(context.getString(R.string.shop_scripts_url) + "scripts/saved-addresses",
                    new JSONObject().put("email", address.getEmail())).getJSONArray("addresses");
            ArrayList<AddressModel> addresses = new ArrayList<>();
            for (int i = 0; i < found.length(); i++) {
                JSONObject json = found.getJSONObject(i);
                AddressModel saved = new AddressModel();
                // The email is copied from the query's AddressModel and is not read from the
                // entry.
                saved.setEmail(address.getEmail());
                saved.setFirst_name(json.optString("firstName"));
                saved.setLast_name(json.optString("lastName"));
                // Optional fields that arrive as JSON null become empty strings instead of the
                // text "null" that optString gives; the other fields are read as they come, or as
                // empty when absent.
                saved.setCompany(json.isNull("company") ? "" : json.optString("company"));
                saved.setAddress1(json.optString("address1"));
                saved.setAddress2(json.isNull("address2") ? "" : json.optString("address2"));
                saved.setCity(json.optString("city"));
                saved.setState(json.optString("province"));
                saved.setCountry(json.optString("country"));
                saved.setPincode(json.optString("zip"));
                saved.setMobile(json.isNull("phone") ? "" : json.optString("phone"));
                addresses.add(saved);
            }
            return addresses;
        }, listener);
    }
}
