/*
 * Reads a checkout by its id through CartRequests.readCheckout on an IO thread and hands it to the
 * callback on the Android main thread as object1 of a new ConfigModel; a failed read goes to
 * callback.onError instead.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.api.callbacks.Callbacks;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.tasks.CartRequests;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;

/** Reads a checkout (a shop cart) afresh by id; the callback gets a ConfigModel whose object1 is the CheckoutApi. */
public class CheckoutFetcher {

    public CheckoutFetcher(SessionStore sessionStore, GraphClient graphClient) {
    }

    public void fetchCheckout(ID id, Callbacks.ResponseCallback callback) {
        // fromCallable defers the blocking read until subscribe, so it runs on the io scheduler
        // and not on the caller's thread.
        Observable.fromCallable(() -> {
            ConfigModel model = new ConfigModel();
            model.object1 = CartRequests.readCheckout(id.toString());
            return model;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse, callback::onError);
    }
}
