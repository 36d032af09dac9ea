package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import ecommerce.plobalapps.shopify.storefront.base.BaseRequest;
import ecommerce.plobalapps.shopify.storefront.requests.UpdateCustomerRequest;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.listeners.OnTaskCompleteListener;

/**
 * Changes the signed-in customer's details on the shop; only the non-empty ones are sent (the
 * profile's password change gives just the password). The listener gets the updated CustomerModel,
 * or a ResponseModel with the shop's code and message; it is called on the main thread.
 */
public class PasswordUpdateTask {

    private final Context context;
    private final JSONObject fields = new JSONObject();
    private final OnTaskCompleteListener listener;

    public PasswordUpdateTask(int requestCode, Object tag, Context context, String firstName, String lastName,
                              String email, String phone, String password, OnTaskCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        put("firstName", firstName);
        put("lastName", lastName);
        put("email", email);
        put("phone", phone);
        put("password", password);
    }

    private void put(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                fields.put(key, value);
            } catch (org.json.JSONException e) {
                // a String under a String key is always accepted
            }
        }
    }

    public void start() {
        SDKUtility.getInstance(context);
        Observable.fromCallable(() -> {
            CustomerModel customer = SDKUtility.getCustomer();
            if (customer == null) {
                throw new BaseRequest.UserErrorException("UNIDENTIFIED_CUSTOMER", "No customer is signed in");
            }
            UpdateCustomerRequest.update(SDKUtility.graphClient(), customer.accessToken, fields);
            return SDKUtility.getCustomer();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onTaskCompleted, error -> listener.onTaskFailed(BaseRequest.response(error)));
    }
}
