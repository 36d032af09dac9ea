/*
 * Binds a JSONArray of feature objects to menu rows and tracks one selected position. A tap does
 * not move the selection: the listener gets the position and must call setSelectedPosition, which
 * rebinds just the old and the new row. A null array shows no rows.
 */
package quadetra.android.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

import privaza.android.baselib.listeners.RecyclerViewClickListener;
import quadetra.android.app.R;

/**
 * The drawer menu: one row per app feature, titled by its "feature_name". The selected feature's row
 * is drawn in the primary colour; a tap is handed to the listener, which decides what to select.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private final Context context;
    private final JSONArray items;
    private final int primaryColor;
    private final RecyclerViewClickListener listener;
    /**
     * Row index into items; a value that matches no row, such as -1, marks none.
     */
    private int selectedPosition;

    public MenuAdapter(Context context, JSONArray items, int primaryColor, int selectedPosition, RecyclerViewClickListener listener) {
        this.context = context;
        this.items = items;
        this.primaryColor = primaryColor;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    /**
     * Example: moving from 2 to 5 rebinds rows 2 and 5 only; passing the current position rebinds
     * that one row twice.
     */
    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.menu_list_item, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        // optString yields an empty title when "feature_name" is missing from the object.
        holder.titleView.setText(items.optJSONObject(position).optString("feature_name"));
        boolean selected = position == selectedPosition;
        holder.titleView.setTextColor(selected ? primaryColor : ContextCompat.getColor(context, R.color.views_item_text));
        holder.titleView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // Sets the view's selected state as well, so a state-list background on the row can follow
        // the selection.
        holder.itemView.setSelected(selected);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        MenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.menu_item_title_textView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw adapter position is passed on unchecked; it is NO_POSITION (-1) when
                    // the row is no longer bound.
                    listener.onClicked(v, getAdapterPosition());
                }
            });
        }
    }
}
