/*
 * Builds a plain RecyclerView in code and fills it from one reviews request, run on the io
 * scheduler with its result delivered on the main thread. The adapter wraps the same list that the
 * subscriber appends to, so notifyDataSetChanged is enough to show the new rows. The subscription
 * is kept in a CompositeDisposable that is cleared in onDestroy, so a response arriving after the
 * screen is gone is dropped.
 */
package quadetra.android.app.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.requests.reviews.ReviewsRequest;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.integrations.ReviewlistModel;
import quadetra.android.app.R;
import quadetra.android.app.adapters.ReviewAdapter;

/**
 * All the reviews of a product (the PDP's "see more"): extras "Product_id" and "type" (the review
 * integration); the first page of the product's reviews.
 */
public class ProductReviewActivity extends AppCompatActivity {

    /**
     * The request asks for page 1 with this many items; no further page is requested.
     */
    private static final int PAGE_SIZE = 20;

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reviews);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        setContentView(list);
        ArrayList<ReviewlistModel> reviews = new ArrayList<>();
        ReviewAdapter adapter = new ReviewAdapter(new View(this), this, reviews, 0, false);
        list.setAdapter(adapter);
        disposables.add(new ReviewsRequest(getIntent().getStringExtra("Product_id"), 1, PAGE_SIZE, this, getIntent().getStringExtra("type"))
                .getObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // A response without a review list leaves the list empty, while any request
                    // error closes the screen.
                    if (model.getReviewlistModels() != null) {
                        reviews.addAll(model.getReviewlistModels());
                        adapter.notifyDataSetChanged();
                    }
                }, error -> finish()));
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
