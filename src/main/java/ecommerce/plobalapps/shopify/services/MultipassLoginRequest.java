/*
 * Runs the Multipass token mutation on an io thread. On success it fetches the customer with the
 * returned access token and expiry, then stores that customer in SDKUtility before the listener
 * gets it on the main thread. Errors reported by the shop are returned as a value and sent to
 * onTaskFailed. A thrown exception, such as a network failure or a missing field, also reaches
 * onTaskFailed, as a failure with code "ERROR".
 */
package ecommerce.plobalapps.shopify.services;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.listeners.OnTaskCompleteListener;

/**
 * Signs a customer in with a Shopify Multipass token (Storefront
 * customerAccessTokenCreateWithMultipass; the shop makes the customer on first use), then keeps the
 * customer in SDKUtility. The listener gets the CustomerModel, or a ResponseModel with the shop's
 * code (e.g. INVALID_MULTIPASS_REQUEST) and message; it is called on the main thread.
 */
public class MultipassLoginRequest {

    private static final String TOKEN_CREATE = "mutation Multipass($token: String!) {"
            + " customerAccessTokenCreateWithMultipass(multipassToken: $token) {"
            + " customerAccessToken { accessToken expiresAt } customerUserErrors { code message } } }";

    private final Context context;
    private final String multipassToken;
    private final OnTaskCompleteListener listener;

    public MultipassLoginRequest(Context context, String multipassToken, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.multipassToken = multipassToken;
        this.listener = listener;
    }

    public void execute() {
        // Called for its effect before the static SDKUtility calls below; the returned instance is
        // unused.
        SDKUtility.getInstance(context);
        Observable.fromCallable(() -> {
            // getJSONObject throws if the payload field is absent, which lands in the error branch
            // instead of returning an error.
            JSONObject payload = SDKUtility.graphClient().query(TOKEN_CREATE, new JSONObject().put("token", multipassToken))
                    .getJSONObject("customerAccessTokenCreateWithMultipass");
            JSONObject token = payload.optJSONObject("customerAccessToken");
            if (token == null) {
                // A null token means the shop refused the Multipass token; the error is returned,
                // not thrown, and the Object cast gives both returns one type.
                return (Object) CustomerLoginRequest.error(payload.optJSONArray("customerUserErrors"));
            }
            CustomerModel customer = CustomerLoginRequest.fetchCustomer(token.getString("accessToken"), token.getString("expiresAt"));
            // Stored before returning, so the customer is already saved when the listener runs.
            SDKUtility.setCustomer(customer);
            return customer;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Only a CustomerModel counts as success; any other returned value is an error
                    // model.
                    if (result instanceof CustomerModel) {
                        listener.onTaskCompleted(result);
                    } else {
                        listener.onTaskFailed(result);
                    }
                }, error -> listener.onTaskFailed(CustomerLoginRequest.failure("ERROR", String.valueOf(error.getMessage()))));
    }
}
