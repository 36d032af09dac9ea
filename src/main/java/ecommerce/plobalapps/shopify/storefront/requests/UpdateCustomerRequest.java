/*
 * Sends the Storefront customerUpdate mutation and brings the shop's answer onto the signed-in
 * customer that SDKUtility keeps. updateCustomer runs off the main thread through the base class's
 * run, sends only the input's password and phone, and answers a Customer that carries just the
 * returned email. update is the shared step that any caller can use with its own fields. A refusal
 * stops at checkUserErrors before the stored customer is touched.
 */
package ecommerce.plobalapps.shopify.storefront.requests;

import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import ecommerce.plobalapps.shopify.storefront.base.BaseRequest;

/**
 * Changes the signed-in customer's details on the shop (Storefront customerUpdate). The customer
 * kept by SDKUtility takes the new details, and the new access token when the password changed
 * (the shop then revokes the old ones).
 */
public class UpdateCustomerRequest extends BaseRequest {

    /**
     * The selection asks for the customer's fields and a new access token too, and update reads
     * both from it.
     */
    private static final String CUSTOMER_UPDATE = "mutation Update($token: String!, $customer: CustomerUpdateInput!) {"
            + " customerUpdate(customerAccessToken: $token, customer: $customer) { customer { id email firstName lastName phone }"
            + " customerAccessToken { accessToken expiresAt } customerUserErrors { code message } } }";

    public UpdateCustomerRequest(SessionStore store, GraphClient client) {
        super(store, client);
    }

    public void updateCustomer(String accessToken, Storefront.CustomerUpdateInput input, Callback<Storefront.Customer> callback) {
        run(() -> {
            // putOpt skips a null password or phone, so only the fields the input holds are sent.
            JSONObject customer = new JSONObject()
                    .putOpt("password", input.getPassword())
                    .putOpt("phone", input.getPhone());
            return new Storefront.Customer().setEmail(update(client, accessToken, customer).optString("email"));
        }, callback);
    }

    /**
     * Runs customerUpdate with these fields (firstName, lastName, email, phone, password) and
     * returns the updated customer JSON; a refusal throws UserErrorException.
     */
    public static JSONObject update(GraphClient client, String accessToken, JSONObject fields) throws Exception {
        JSONObject variables = new JSONObject().put("token", accessToken).put("customer", fields);
        JSONObject payload = client.query(CUSTOMER_UPDATE, variables).getJSONObject("customerUpdate");
        checkUserErrors(payload.optJSONArray("customerUserErrors"));
        JSONObject updated = payload.getJSONObject("customer");
        CustomerModel signedIn = SDKUtility.getCustomer();
        // Only the signed-in customer's own record changes; a different id, or nobody signed in,
        // leaves SDKUtility untouched and just returns the JSON.
        if (signedIn != null && updated.optString("id").equals(signedIn.id)) {
            signedIn.email = text(updated, "email");
            signedIn.firstName = text(updated, "firstName");
            signedIn.lastName = text(updated, "lastName");
            signedIn.phone = text(updated, "phone");
            JSONObject token = payload.optJSONObject("customerAccessToken");
            // Without a non-empty new token, the stored token and its expiry stay as they were.
            if (token != null && !TextUtils.isEmpty(token.optString("accessToken"))) {
                signedIn.accessToken = token.getString("accessToken");
                signedIn.expiresAt = token.optString("expiresAt");
            }
            SDKUtility.setCustomer(signedIn);
        }
        return updated;
    }

    private static String text(JSONObject json, String key) {
        // A JSON null becomes a Java null rather than the text "null" that optString gives for it.
        return json.isNull(key) ? null : json.optString(key);
    }
}
