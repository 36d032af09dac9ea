package quadetra.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import quadetra.android.app.R;

/**
 * The filter and sort screen of the product list and the search (request 101). Extras: the filters
 * under R.string.list, the collection under R.string.categorymodel or the search text under
 * R.string.search, "SOURCE PAGE" and "sort_order". Shows them. Apply finishes with RESULT_OK, the
 * filters under R.string.list and the "sort_order" it was given; Clear finishes with an empty filter
 * list and no "sort_order", which its callers read as no filter and no sort.
 */
public class FilterActivity3 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Intent intent = getIntent();
        ArrayList<FilterModel> filters = filtersOf(intent.getExtras() != null ? intent.getExtras().get(getString(R.string.list)) : null);
        String sortOrder = intent.getStringExtra("sort_order");

        TextView titleView = findViewById(R.id.screen_title_textView);
        CategoryModel category = intent.getParcelableExtra(getString(R.string.categorymodel));
        if (category != null && !TextUtils.isEmpty(category.getCategory_name())) {
            titleView.setText(category.getCategory_name());
        } else if (!TextUtils.isEmpty(intent.getStringExtra(getString(R.string.search)))) {
            titleView.setText(intent.getStringExtra(getString(R.string.search)));
        } else {
            titleView.setText(R.string.filter_title);
        }

        StringBuilder details = new StringBuilder();
        if (!TextUtils.isEmpty(sortOrder)) {
            details.append(getString(R.string.filter_sort_label, sortOrder));
        }
        for (FilterModel filter : filters) {
            if (details.length() > 0) {
                details.append('\n');
            }
            details.append(filter.getName()).append(" (").append(filter.getValues_selected_count()).append(')');
            for (FilterValueModel value : filter.getSelectedValues()) {
                details.append("\n  ").append(value.getValue());
            }
        }
        ((TextView) findViewById(R.id.screen_details_textView)).setText(details);

        Button applyButton = findViewById(R.id.screen_action_button);
        applyButton.setText(R.string.filter_apply);
        applyButton.setOnClickListener(v -> finishWith(filters, sortOrder));
        Button clearButton = findViewById(R.id.screen_second_button);
        clearButton.setText(R.string.filter_clear);
        clearButton.setOnClickListener(v -> finishWith(new ArrayList<>(), null));
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<FilterModel> filtersOf(Object extra) {
        return extra instanceof ArrayList ? (ArrayList<FilterModel>) extra : new ArrayList<>();
    }

    private void finishWith(ArrayList<FilterModel> filters, String sortOrder) {
        Intent data = new Intent();
        data.putExtra(getString(R.string.list), filters);
        if (!TextUtils.isEmpty(sortOrder)) {
            data.putExtra("sort_order", sortOrder);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
