package ecommerce.plobalapps.shopify.search.algolia;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.search.SearchBackend;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * The Algolia search integration, reached through the backend. Custom facets set with setFacets
 * replace the index's facets in the results' filters (object5).
 */
public class AlgoliaSearch {

    private static AlgoliaSearch instance;

    private JSONObject facets;
    private final CompositeDisposable pending = new CompositeDisposable();

    public static synchronized AlgoliaSearch getInstance() {
        if (instance == null) {
            instance = new AlgoliaSearch();
        }
        return instance;
    }

    public void setFacets(JSONObject facets) {
        this.facets = facets;
    }

    /** One page of the keyword's results restricted by an Algolia filter string ("" for none). */
    public Observable<ConfigModel> search(Context context, String keyword, IntegrationsModel integration, String token,
                                          String sourceScreen, String filters) {
        return Observable.defer(() -> {
            final Disposable[] sub = new Disposable[1];
            return Observable.fromCallable(() -> {
            ConfigModel model = SearchBackend.search(context, "algolia", keyword, token, filters, "", true);
            if (facets != null && facets.has("facets")) {
                model.object5 = SearchBackend.filters(facets.getJSONArray("facets"));
            }
            return model;
            }).doOnSubscribe(d -> {
                sub[0] = d;
                pending.add(d);
            }).doFinally(() -> {
                if (sub[0] != null) {
                    pending.delete(sub[0]);
                }
            });
        });
    }

    /** Disposes the searches still running. */
    public void cancel() {
        pending.clear();
    }
}
