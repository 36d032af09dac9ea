/*
 * Binds the caller's category list to inflated rows and keeps the selected id inside the adapter.
 * Each row's click handler rewrites that id, redraws every row and then calls the listener with
 * the tapped position, so the selection moves without help from the caller. A null list shows no
 * rows.
 */
package quadetra.android.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import privaza.android.baselib.listeners.RecyclerViewClickListener;
import privaza.android.baselib.model.CategoryModel;
import quadetra.android.app.R;

/**
 * The horizontal category strip above a product list. The category whose id matches the selected id
 * (ignoring case) is marked; a tap marks the tapped category and hands it to the listener.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final Context context;
    private final ArrayList<CategoryModel> categories;
    private final RecyclerViewClickListener listener;
    private final boolean transparentBackground;
    /**
     * Not final: it starts as the constructor's id and is replaced on each tap; null marks no row.
     */
    private String selectedId;

    public CategoryAdapter(Context context, ArrayList<CategoryModel> categories, String selectedId,
                           RecyclerViewClickListener listener, boolean transparentBackground) {
        this.context = context;
        this.categories = categories;
        this.selectedId = selectedId;
        this.listener = listener;
        this.transparentBackground = transparentBackground;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.category_list_item, parent, false);
        // The background is chosen once per holder at creation, so a holder reused later keeps the
        // colour picked here.
        view.setBackgroundColor(transparentBackground ? Color.TRANSPARENT : ContextCompat.getColor(context, R.color.views_item_background));
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        CategoryModel category = categories.get(position);
        // Category names may carry HTML; a null name shows as empty text and never reaches
        // Html.fromHtml.
        holder.nameView.setText(category.getCategory_name() == null ? "" : Html.fromHtml(category.getCategory_name()));
        // Example: a selected id "Shoes" matches a category id "shoes"; a null category id never
        // matches, because equalsIgnoreCase(null) is false.
        boolean selected = selectedId != null && selectedId.equalsIgnoreCase(category.getCategory_id());
        holder.nameView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // INVISIBLE rather than GONE keeps the selector's space, so a row keeps one size whether
        // it is marked or not.
        holder.selectorView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final View selectorView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.category_item_name_textView);
            selectorView = itemView.findViewById(R.id.category_item_selector_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the row is no longer bound to an item, so the tap is
                    // dropped.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedId = categories.get(position).getCategory_id();
                    // The previously marked position is not tracked, so every row is redrawn to
                    // clear the old mark before the listener runs.
                    notifyDataSetChanged();
                    listener.onClicked(v, position);
                }
            });
        }
    }
}
