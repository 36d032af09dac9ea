/*
 * Loads recommendations into the given container in two stages. load fetches the page config and
 * adds one row per recommendation entry; each row then starts its own product request, and
 * showProducts turns that result into a horizontal list or removes the row. The container,
 * inflater and disposables are shared by every stage, and each request joins the same
 * CompositeDisposable, so disposing it stops any pending work. load appends rows without clearing
 * the container, so calling it twice adds a second set.
 */
package quadetra.android.app.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.related.RelatedProducts;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.PlobalFunctions;
import quadetra.android.app.R;
import quadetra.android.app.adapters.ProductAdapter;

/**
 * The product recommendations of a page, shown under it: the page config (pageKey) lists them in
 * "recommendations" [{"label", "type" (the related type: related, bestsellers ...), "limit"}]. Each
 * becomes a horizontal row of the products recommended for productId; a row with no products is
 * removed. The requests end with the screen's disposables.
 */
public class RecommendationSection {

    private final Context context;
    private final String pageKey;
    private final PlobalFunctions plobalFunctions;
    private final ViewGroup container;
    private final LayoutInflater inflater;
    private final String productId;
    private final CompositeDisposable disposables;

    public RecommendationSection(Context context, String pageKey, PlobalFunctions plobalFunctions, ViewGroup container,
                                 LayoutInflater inflater, String productId, CompositeDisposable disposables) {
        // The application context, not the one passed in, goes to every request and to
        // ProductAdapter.
        this.context = context.getApplicationContext();
        this.pageKey = pageKey;
        this.plobalFunctions = plobalFunctions;
        this.container = container;
        this.inflater = inflater;
        this.productId = productId;
        this.disposables = disposables;
    }

    public void load() {
        // Requests run on the io scheduler and results arrive on the main thread, which the
        // subscribers' view changes need.
        disposables.add(new GetConfigHandler(context, pageKey, new JSONObject()).sendRequest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    JSONArray recommendations = config.object1 instanceof JSONObject
                            ? ((JSONObject) config.object1).optJSONArray("recommendations") : null;
                    // A missing array, a config that is not a JSONObject, or an empty productId
                    // each leave the container as it was.
                    if (recommendations == null || TextUtils.isEmpty(productId)) {
                        return;
                    }
                    // The container turns visible before any row loads, so an empty array still
                    // shows it with no rows.
                    container.setVisibility(View.VISIBLE);
                    for (int i = 0; i < recommendations.length(); i++) {
                        addRow(recommendations.getJSONObject(i));
                    }
                }, error -> DebugLogger.log("RecommendationSection", pageKey + ": " + error.getMessage())));
    }

    private void addRow(JSONObject recommendation) {
        // Each row is added right away, so rows appear in config order whatever order their
        // product requests finish in; the label is set before the products load.
        View row = inflater.inflate(R.layout.horizontal_scroll_products_view, container, false);
        ((TextView) row.findViewById(R.id.horizontal_scroll_products_textView)).setText(recommendation.optString("label"));
        container.addView(row);
        // A missing type means related, and a missing limit means "10", which is passed on as a
        // string.
        String type = recommendation.optString("type", "related");
        disposables.add(new RelatedProducts(context, new Bundle(), "", productId, type, recommendation.optString("limit", "10"))
                .fetchRelatedProducts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(products -> showProducts(row, type, products), error -> container.removeView(row)));
    }

    private void showProducts(View row, String type, ArrayList<ProductModel> products) {
        // The progress view is hidden first, so it disappears for both an empty and a filled
        // result.
        row.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout).setVisibility(View.GONE);
        if (products == null || products.isEmpty()) {
            container.removeView(row);
            return;
        }
        row.findViewById(R.id.horizontal_scroll_products_relativeLayout).setVisibility(View.VISIBLE);
        RecyclerView recyclerView = row.findViewById(R.id.horizontal_scroll_products_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        ProductAdapter adapter = new ProductAdapter(context, products, type, pageKey, null, false);
        recyclerView.setAdapter(adapter);
        // Metafields load only after the products are shown. On success every item of the row is
        // rebound; on failure the error is only logged and the list stays as it is.
        if (plobalFunctions.isMetafieldsEnabled()) {
            quadetra.android.app.utils.AppConfig.getInstance().loadMetafields(context, products, disposables, true, true, null,
                    new privaza.android.baselib.listeners.OnTaskCompleteListener() {
                        @Override
                        public void onTaskCompleted(Object result) {
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onTaskFailed(Object error) {
                            DebugLogger.log("RecommendationSection", String.valueOf(error));
                        }
                    });
        }
    }
}
