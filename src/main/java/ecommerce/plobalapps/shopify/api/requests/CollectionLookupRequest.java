/*
 * Resolves a collection to its id, title and handle. It tries the session's SessionStore first and
 * otherwise sends one Storefront GraphQL query, storing the answer there under both keys. Each
 * public entry point passes only one of id or handle to lookup. lookup runs find on the io
 * scheduler and calls back on the main thread, and any exception thrown in find reaches
 * callback.onError.
 */
package ecommerce.plobalapps.shopify.api.requests;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.callbacks.ResponseCallbacks.SingleResultCallback;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;

/**
 * Looks a collection up by id or by handle. The callback gets a ConfigModel: object1 = the
 * collection id, object2 = its title, object3 = its metafields (none in this store: null),
 * object4 = its handle. An unknown collection is an error.
 */
public class CollectionLookupRequest {

    private static final String QUERY = "query Collection($id: ID, $handle: String) {"
            + " collection(id: $id, handle: $handle) { id handle title } }";

    private final SessionStore store;
    private final GraphClient client;

    public CollectionLookupRequest(SessionStore store, GraphClient client, Context context) {
        this.store = store;
        this.client = client;
    }

    /**
     * configModel is not read on this path or by lookupByHandle.
     */
    public void lookupById(String id, ConfigModel configModel, SingleResultCallback callback) {
        lookup(id, null, callback);
    }

    public void lookupByHandle(String handle, ConfigModel configModel, SingleResultCallback callback) {
        lookup(null, handle, callback);
    }

    private void lookup(String id, String handle, SingleResultCallback callback) {
        Observable.fromCallable(() -> find(id, handle))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse, callback::onError);
    }

    private ConfigModel find(String id, String handle) throws Exception {
        String[] known = store.getCollection(id, handle);
        if (known == null) {
            JSONObject variables = new JSONObject();
            // putOpt skips null values, so the query carries only the key the caller gave and the
            // other GraphQL variable stays unset.
            variables.putOpt("id", id);
            variables.putOpt("handle", handle);
            JSONObject collection = client.query(QUERY, variables).optJSONObject("collection");
            if (collection == null) {
                throw new IllegalArgumentException("No collection " + (id != null ? id : handle));
            }
            // The order {id, handle, title} matches what SessionStore.getCollection returns, so
            // cached and freshly fetched results are read the same way below.
            known = new String[]{collection.getString("id"), collection.getString("handle"), collection.getString("title")};
            store.putCollection(known[0], known[1], known[2]);
        }
        ConfigModel model = new ConfigModel();
        // Index 0 (id) goes to object1, index 2 (title) to object2 and index 1 (handle) to
        // object4; object3 stays null.
        model.object1 = known[0];
        model.object2 = known[2];
        model.object4 = known[1];
        return model;
    }
}
