package ecommerce.plobalapps.shopify.services;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import io.reactivex.Observable;

/**
 * The app backend's record of a customer who signs in with a social account (Google, Facebook,
 * phone): "GET" answers the record of customer.id (made on first use, with a generated shop
 * password), "UPDATE" stores the customer's details and password. Emits the record as a
 * CustomerModel (id, password, names, email); a refusal is an error.
 */
public class CustomerRequest {

    private final GraphClient client;
    private final String url;
    private final JSONObject appDetails;
    private final CustomerModel customer;
    private final String method;

    public CustomerRequest(Context context, JSONObject appDetails, CustomerModel customer, String method) {
        this.client = new GraphClient(context);
        this.url = GraphClient.baseUrl(context) + "social-login";
        this.appDetails = appDetails;
        this.customer = customer;
        this.method = method;
    }

    public Observable<CustomerModel> execute() {
        return Observable.fromCallable(() -> {
            JSONObject body = new JSONObject(appDetails == null ? "{}" : appDetails.toString());
            body.put("action", method);
            body.put("customer", new JSONObject().put("id", customer.id).putOpt("email", customer.email)
                    .putOpt("first_name", customer.firstName).putOpt("last_name", customer.lastName)
                    .putOpt("password", customer.password));
            JSONObject reply = client.post(url, body);
            if (reply.optInt("error", 1) != 0) {
                throw new IllegalStateException(reply.optString("message"));
            }
            JSONObject data = reply.getJSONObject("data");
            return new CustomerModel(data.getString("id"), data.optString("password"), data.optString("first_name"),
                    data.optString("last_name"), data.optString("email"), null, null, null, null);
        });
    }
}
