/*
 * Signs a customer in through two Storefront GraphQL calls. execute runs signIn on the io
 * scheduler, which first trades email and password for an access token and then loads the customer
 * with that token. A refused sign-in becomes a ResponseModel built from the first
 * customerUserError, and any exception ends in onTaskFailed with code ERROR. The CustomerModel is
 * stored in SDKUtility before the listener sees it.
 */
package ecommerce.plobalapps.shopify.services;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ResponseModel;

/**
 * Signs a customer in with email and password (a Storefront customer access token, then the
 * customer, kept by SDKUtility). The listener gets the CustomerModel, or a ResponseModel with the
 * shop's error code (e.g. UNIDENTIFIED_CUSTOMER) and message; it is called on the main thread.
 */
public class CustomerLoginRequest {

    /**
     * Asks for the token and its expiry together with customerUserErrors, so signIn can recognise
     * a refusal by the missing customerAccessToken.
     */
    private static final String TOKEN_CREATE = "mutation Login($input: CustomerAccessTokenCreateInput!) {"
            + " customerAccessTokenCreate(input: $input) { customerAccessToken { accessToken expiresAt }"
            + " customerUserErrors { code message } } }";

    /**
     * Requests just the fields that fetchCustomer copies into CustomerModel and AddressModel.
     */
    private static final String CUSTOMER = "query Customer($token: String!) { customer(customerAccessToken: $token) {"
            + " id email firstName lastName displayName phone tags"
            + " defaultAddress { id address1 city country zip firstName lastName } } }";

    private final Context context;
    private final String email;
    private final String password;
    private final OnTaskCompleteListener listener;

    public CustomerLoginRequest(int requestCode, Object tag, Context context, String email, String password,
                                OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.email = email;
        this.password = password;
        this.listener = listener;
    }

    public void execute() {
        // Called with the context before the background work, which reaches the client only
        // through the static SDKUtility.graphClient().
        SDKUtility.getInstance(context);
        Observable.fromCallable(() -> signIn(email, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // If the token is accepted but fetchCustomer answers null, signIn returns
                    // null. fromCallable turns that into an error, so the listener gets ERROR
                    // rather than a result.
                    if (result instanceof CustomerModel) {
                        listener.onTaskCompleted(result);
                    } else {
                        listener.onTaskFailed(result);
                    }
                }, error -> listener.onTaskFailed(failure("ERROR", String.valueOf(error.getMessage()))));
    }

    /** The signed-in CustomerModel, or a ResponseModel with the shop's error. */
    static Object signIn(String email, String password) throws Exception {
        JSONObject variables = new JSONObject()
                .put("input", new JSONObject().put("email", email).put("password", password));
        // A reply without customerAccessTokenCreate throws a JSONException, which ends in the
        // error handler of execute.
        JSONObject payload = SDKUtility.graphClient().query(TOKEN_CREATE, variables).getJSONObject("customerAccessTokenCreate");
        JSONObject token = payload.optJSONObject("customerAccessToken");
        if (token == null) {
            return error(payload.optJSONArray("customerUserErrors"));
        }
        CustomerModel customer = fetchCustomer(token.getString("accessToken"), token.getString("expiresAt"));
        // The customer is stored only after it is loaded, so a refused login never touches
        // SDKUtility.
        SDKUtility.setCustomer(customer);
        return customer;
    }

    /** The customer of a Storefront access token (null when the shop does not know the token). */
    static CustomerModel fetchCustomer(String accessToken, String expiresAt) throws Exception {
        JSONObject query = new JSONObject();
        query.put("token", accessToken);
        JSONObject json = SDKUtility.graphClient().query(CUSTOMER, query).optJSONObject("customer");
        if (json == null) {
            return null;
        }
        CustomerModel customer = new CustomerModel(json.getString("id"), null, json.optString("firstName"),
                json.optString("lastName"), json.optString("email"), json.optString("phone"),
                json.optString("displayName"), accessToken, expiresAt);
        // tags is always a list, and it is empty when the shop sends none.
        customer.tags = new ArrayList<>();
        JSONArray tags = json.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            customer.tags.add(tags.getString(i));
        }
        JSONObject address = json.optJSONObject("defaultAddress");
        if (address != null) {
            // Gson maps these snake_case keys onto AddressModel. The shop's zip goes to pincode,
            // and the email comes from the customer because the address query has none.
            JsonObject a = new JsonObject();
            a.addProperty("id", address.optString("id"));
            a.addProperty("first_name", address.optString("firstName"));
            a.addProperty("last_name", address.optString("lastName"));
            a.addProperty("address1", address.optString("address1"));
            a.addProperty("city", address.optString("city"));
            a.addProperty("country", address.optString("country"));
            a.addProperty("pincode", address.optString("zip"));
            a.addProperty("email", customer.email);
            customer.defaultAddress = new Gson().fromJson(a, AddressModel.class);
        }
        return customer;
    }

    static ResponseModel error(JSONArray errors) {
        // A null or empty error list gives code ERROR with an empty message.
        JSONObject first = errors == null ? null : errors.optJSONObject(0);
        return first == null ? failure("ERROR", "") : failure(first.optString("code"), first.optString("message"));
    }

    static ResponseModel failure(String code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("responseCodeString", code);
        json.addProperty("response", message);
        // Built through Gson from a JsonObject, so the two values land in ResponseModel's
        // responseCodeString and response fields.
        return new Gson().fromJson(json, ResponseModel.class);
    }
}
