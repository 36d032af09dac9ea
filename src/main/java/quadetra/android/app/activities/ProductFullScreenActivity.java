/*
 * Builds a horizontal RecyclerView in code, with a PagerSnapHelper so each swipe settles on one
 * full-screen image, and makes it the whole content view. An anonymous adapter creates one
 * ImageView per page, each scaled by the same factor, and loads that page's URL into it with
 * Picasso when the page is bound.
 */
package quadetra.android.app.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The product's images full screen, one a page (the PDP's image tap): extras "imageUrls",
 * "position" (the page shown first) and "scalePer" (the zoom in percent, 0 for none).
 */
public class ProductFullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing imageUrls extra gives an empty list, so the pager shows no pages instead of
        // failing.
        final ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("imageUrls") != null
                ? getIntent().getStringArrayListExtra("imageUrls") : new ArrayList<>();
        // scalePer is a percentage added to 1, e.g. 25 gives 1.25 and the default 0 gives 1,
        // meaning no zoom.
        final float scale = 1f + getIntent().getIntExtra("scalePer", 0) / 100f;
        RecyclerView pager = new RecyclerView(this);
        pager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The view is scaled rather than the bitmap, so each page grows around its centre
                // and its edges can run past the screen.
                image.setScaleX(scale);
                image.setScaleY(scale);
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Picasso.with(holder.itemView.getContext()).load(imageUrls.get(position)).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return imageUrls.size();
            }
        });
        setContentView(pager);
        // Jumps to the requested page without animation, after the adapter and content view are in
        // place; with no position extra the first image is shown.
        pager.scrollToPosition(getIntent().getIntExtra("position", 0));
    }
}
