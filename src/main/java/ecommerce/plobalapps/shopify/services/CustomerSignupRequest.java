/*
 * Sends a customerCreate mutation built from the sign-up fields on the io scheduler, then signs in
 * with the same email and password through CustomerLoginRequest. If the shop returns user errors,
 * they replace the sign-in. Whatever the callable returns is routed by its type; a thrown
 * exception becomes a failure with code ERROR.
 */
package ecommerce.plobalapps.shopify.services;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.listeners.OnTaskCompleteListener;

/**
 * Creates a Storefront customer and signs it in. The listener gets the CustomerModel, or a
 * ResponseModel with the shop's error code (TAKEN, INVALID, TOO_SHORT ...) and message; it is
 * called on the main thread.
 */
public class CustomerSignupRequest {

    private static final String CUSTOMER_CREATE = "mutation Register($input: CustomerCreateInput!) {"
            + " customerCreate(input: $input) { customer { id } customerUserErrors { code message } } }";

    private final Context context;
    private final OnTaskCompleteListener listener;

    public CustomerSignupRequest(int requestCode, Object tag, Context context, Object extras, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /** phone may be empty. */
    public void register(String firstName, String lastName, String email, String password, String phone) {
        // The return value is discarded; this sets SDKUtility up with the application context
        // before the background call uses graphClient().
        SDKUtility.getInstance(context);
        Observable.fromCallable(() -> {
            // putOpt drops a null first or last name instead of adding the key.
            JSONObject input = new JSONObject().put("email", email).put("password", password)
                    .putOpt("firstName", firstName).putOpt("lastName", lastName);
            // A null or empty phone leaves the key out of the input entirely.
            if (!TextUtils.isEmpty(phone)) {
                input.put("phone", phone);
            }
            JSONObject payload = SDKUtility.graphClient().query(CUSTOMER_CREATE, new JSONObject().put("input", input))
                    .getJSONObject("customerCreate");
            JSONArray errors = payload.optJSONArray("customerUserErrors");
            // Only a non-empty array counts as failure; a missing or empty array goes on to
            // sign-in.
            if (errors != null && errors.length() > 0) {
                return CustomerLoginRequest.error(errors);
            }
            // Sign-in runs in the same callable, so a sign-in failure also reaches onTaskFailed
            // through the type check below.
            return CustomerLoginRequest.signIn(email, password);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result instanceof CustomerModel) {
                        listener.onTaskCompleted(result);
                    } else {
                        // Anything that is not a CustomerModel lands here, whether it came from
                        // the shop's user errors or from a refused sign-in.
                        listener.onTaskFailed(result);
                    }
                }, error -> listener.onTaskFailed(CustomerLoginRequest.failure("ERROR", String.valueOf(error.getMessage()))));
    }
}
