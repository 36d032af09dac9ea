package ecommerce.plobalapps.shopify.storefront.base;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Callable;

import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ResponseModel;

/**
 * A Storefront request: runs its GraphQL call off the main thread and answers its Callback on the
 * main thread; a refusal of the shop (its user errors) comes as a ResponseModel with the shop's code.
 */
public abstract class BaseRequest {

    /** The answer of a Storefront request, on the main thread. */
    public interface Callback<T> {
        void onSuccess(T model);

        void onFailure(Throwable throwable, ResponseModel response);
    }

    /** The shop refused: its first user error (code and message). */
    public static class UserErrorException extends Exception {
        public final String code;

        public UserErrorException(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    protected final SessionStore store;
    protected final GraphClient client;

    protected BaseRequest(SessionStore store, GraphClient client) {
        this.store = store;
        this.client = client;
    }

    /** Throws UserErrorException with the first of errors when there is one. */
    protected static void checkUserErrors(JSONArray errors) throws UserErrorException {
        JSONObject first = errors == null ? null : errors.optJSONObject(0);
        if (first != null) {
            throw new UserErrorException(first.optString("code"), first.optString("message"));
        }
    }

    protected <T> void run(Callable<T> call, Callback<T> callback) {
        Observable.fromCallable(call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, error -> callback.onFailure(error, response(error)));
    }

    /** The ResponseModel of a failure: the shop's code and message, or ERROR and the exception's message. */
    public static ResponseModel response(Throwable error) {
        String code = error instanceof UserErrorException ? ((UserErrorException) error).code : "ERROR";
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("responseCodeString", code);
        json.addProperty("response", String.valueOf(error.getMessage()));
        return new com.google.gson.Gson().fromJson(json, ResponseModel.class);
    }
}
