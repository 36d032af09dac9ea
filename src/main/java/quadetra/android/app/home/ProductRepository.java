/*
 * Shows a product's reviews in a dialog whose content is a bare RecyclerView. onCreateView creates
 * the list and its adapter over an empty ArrayList, then starts one ReviewsRequest for page 1 of
 * up to PAGE_SIZE reviews. The result arrives on the main thread and is appended to that same list
 * before the adapter is notified. A failed request dismisses the dialog, and onDestroyView clears
 * the subscription so a late response no longer touches the list.
 */
package quadetra.android.app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.requests.reviews.ReviewsRequest;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.integrations.ReviewlistModel;
import quadetra.android.app.adapters.ReviewAdapter;

/**
 * The reviews of a product in a dialog (the PDP's reviews row in dialog mode): arguments
 * "Product_id" and "type" (the review integration), the first page of the product's reviews.
 */
public class ProductRepository extends DialogFragment {

    /**
     * Size of the single page this dialog loads; no later page is requested here.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Holds the review request's subscription; cleared in onDestroyView.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Delegates straight to show with the given manager and tag.
     */
    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // The adapter keeps this list, so the later addAll becomes visible once
        // notifyDataSetChanged runs.
        ArrayList<ReviewlistModel> reviews = new ArrayList<>();
        ReviewAdapter adapter = new ReviewAdapter(new View(inflater.getContext()), inflater.getContext(), reviews, 0, false);
        list.setAdapter(adapter);
        Bundle args = getArguments();
        // Without arguments no request is made and the dialog shows an empty list.
        if (args != null) {
            // Failure dismisses allowing state loss, because the error can arrive after the host's
            // state has been saved, when a plain dismiss would throw.
            disposables.add(new ReviewsRequest(args.getString("Product_id"), 1, PAGE_SIZE, inflater.getContext(), args.getString("type"))
                    .getObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model -> {
                        // A null review list leaves the dialog unchanged.
                        if (model.getReviewlistModels() != null) {
                            reviews.addAll(model.getReviewlistModels());
                            adapter.notifyDataSetChanged();
                        }
                    }, error -> dismissAllowingStateLoss()));
        }
        return list;
    }

    @Override
    public void onDestroyView() {
        // Clearing before super stops the pending request's callbacks from reaching the list and
        // adapter of a view that is gone.
        disposables.clear();
        super.onDestroyView();
    }
}
