package quadetra.android.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import privaza.android.baselib.listeners.RecyclerViewClickListener;
import quadetra.android.app.R;

/**
 * The values of one product option (option index key) as a single-choice list; the current value is
 * checked and a tap is handed to the listener.
 */
public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder> {

    private final ArrayList<String> options;
    private final String selectedValue;
    private final RecyclerViewClickListener listener;

    /**
     * key (the option's index) stays with the caller, which reads it in its listener. The second
     * argument is passed false by the only caller and its meaning is not evident from it, so the
     * list does not use it.
     */
    public OptionsAdapter(ArrayList<String> options, boolean unused, String selectedValue, int key,
                          RecyclerViewClickListener listener) {
        this.options = options;
        this.selectedValue = selectedValue;
        this.listener = listener;
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.options_list_item, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        String value = options.get(position);
        holder.valueView.setText(value);
        holder.valueView.setChecked(value != null && value.equals(selectedValue));
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView valueView;

        OptionViewHolder(View itemView) {
            super(itemView);
            valueView = itemView.findViewById(R.id.option_item_checkedTextView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClicked(v, getAdapterPosition());
                }
            });
        }
    }
}
