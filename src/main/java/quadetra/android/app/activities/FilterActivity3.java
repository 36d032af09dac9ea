/*
 * Builds the sort and filter controls in code inside one layout and keeps them in three lists that
 * must stay aligned. sortButtons and sortKeys share an index, and valueBoxes holds one list of
 * checkboxes per filter, in the order of the filters list and of each filter's values. onCreate
 * fills those lists once. Both buttons then call finishWith, which reads the boxes back by the
 * same indices and writes the picks into the very FilterModel objects it received before returning
 * them.
 */
package quadetra.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import quadetra.android.app.R;

/**
 * The filter and sort screen of the product list and the search (request 101). Extras: the filters
 * with their values under R.string.list, the collection under R.string.categorymodel or the search
 * text under R.string.search, "SOURCE PAGE" and "sort_order". Offers the app config's sort types
 * (one pick) and each filter's values (any number). Apply finishes with RESULT_OK, the filters with
 * the picked values selected under R.string.list and the picked "sort_order"; Clear finishes with
 * the filters with nothing selected and no "sort_order", which its callers read as no filter and no
 * sort.
 */
public class FilterActivity3 extends AppCompatActivity {

    /**
     * One inner list per filter, in the filters' order; box j of an inner list belongs to the
     * filter's value j, which finishWith relies on to map a checked box back to
     * getValues().get(j).
     */
    private final ArrayList<ArrayList<CheckBox>> valueBoxes = new ArrayList<>();
    /**
     * Button i here and key i in sortKeys describe the same sort type; pickedSort returns the key
     * at the checked button's index.
     */
    private final ArrayList<RadioButton> sortButtons = new ArrayList<>();
    private final ArrayList<String> sortKeys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Intent intent = getIntent();
        // filtersOf casts the raw list extra; a missing extra or one that is not an ArrayList
        // gives an empty list, so no filter section is drawn.
        ArrayList<FilterModel> filters = filtersOf(intent.getExtras() != null ? intent.getExtras().get(getString(R.string.list)) : null);
        String sortOrder = intent.getStringExtra("sort_order");

        TextView titleView = findViewById(R.id.screen_title_textView);
        // Title precedence is the collection name, then the search text, then the generic title; a
        // collection with an empty name falls through to the search text.
        CategoryModel category = intent.getParcelableExtra(getString(R.string.categorymodel));
        if (category != null && !TextUtils.isEmpty(category.getCategory_name())) {
            titleView.setText(category.getCategory_name());
        } else if (!TextUtils.isEmpty(intent.getStringExtra(getString(R.string.search)))) {
            titleView.setText(intent.getStringExtra(getString(R.string.search)));
        } else {
            titleView.setText(R.string.filter_title);
        }

        LinearLayout valuesLayout = findViewById(R.id.filter_values_layout);
        // The sort section is skipped when the config has no sort_types or an empty array, leaving
        // sortButtons empty so pickedSort keeps the incoming order.
        JSONArray sortTypes = Utility.getInstance(this).getAppConfig().optJSONArray("sort_types");
        if (sortTypes != null && sortTypes.length() > 0) {
            addHeader(valuesLayout, getString(R.string.sort));
            RadioGroup sortGroup = new RadioGroup(this);
            for (int i = 0; i < sortTypes.length(); i++) {
                RadioButton button = new RadioButton(this);
                button.setText(sortTypes.optJSONObject(i).optString("name"));
                sortGroup.addView(button);
                sortKeys.add(sortTypes.optJSONObject(i).optString("sort_by"));
                // A button starts checked when its key equals the incoming sort_order; a null
                // sort_order leaves every button unchecked.
                button.setChecked(sortKeys.get(i).equals(sortOrder));
                sortButtons.add(button);
            }
            valuesLayout.addView(sortGroup);
        }
        for (FilterModel filter : filters) {
            addHeader(valuesLayout, filter.getName());
            ArrayList<CheckBox> boxes = new ArrayList<>();
            for (FilterValueModel value : filter.getValues()) {
                CheckBox box = new CheckBox(this);
                box.setText(value.getValue());
                for (FilterValueModel selected : filter.getSelectedValues()) {
                    // The OR keeps an earlier match from being undone by a later non-match, so the
                    // box ends checked if any selected value has the same text.
                    box.setChecked(box.isChecked() || selected.getValue().equals(value.getValue()));
                }
                valuesLayout.addView(box);
                boxes.add(box);
            }
            valueBoxes.add(boxes);
        }

        Button applyButton = findViewById(R.id.screen_action_button);
        applyButton.setText(R.string.filter_apply);
        // pickedSort runs at click time, so it reads the buttons as the shopper left them.
        applyButton.setOnClickListener(v -> finishWith(filters, pickedSort(sortOrder), true));
        Button clearButton = findViewById(R.id.screen_second_button);
        clearButton.setText(R.string.filter_clear);
        // Clear passes a null sort, so no sort_order extra is written, and keepPicked false, so
        // every filter's selection ends empty; it still finishes with RESULT_OK.
        clearButton.setOnClickListener(v -> finishWith(filters, null, false));
    }

    private void addHeader(LinearLayout layout, String text) {
        TextView header = new TextView(this);
        header.setText(text);
        layout.addView(header);
    }

    /**
     * Returns the key of the first checked button, e.g. with keys [a, b] and the second one
     * checked it returns b; with none checked, the order the screen was opened with is kept.
     */
    private String pickedSort(String sortOrder) {
        for (int i = 0; i < sortButtons.size(); i++) {
            if (sortButtons.get(i).isChecked()) {
                return sortKeys.get(i);
            }
        }
        return sortOrder;
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<FilterModel> filtersOf(Object extra) {
        // Only the container type is checked here; the elements are assumed to be FilterModel.
        return extra instanceof ArrayList ? (ArrayList<FilterModel>) extra : new ArrayList<>();
    }

    /** Selects the checked values of each filter (none when keepPicked is false) and finishes. */
    private void finishWith(ArrayList<FilterModel> filters, String sortOrder, boolean keepPicked) {
        for (int i = 0; i < filters.size(); i++) {
            FilterModel filter = filters.get(i);
            // Selections are rebuilt from scratch, so values unchecked on screen drop out, and the
            // count set below always matches the list size.
            filter.getSelectedValues().clear();
            // With keepPicked false the loop condition fails at once, leaving each selection
            // empty.
            for (int j = 0; keepPicked && j < valueBoxes.get(i).size(); j++) {
                if (valueBoxes.get(i).get(j).isChecked()) {
                    filter.getSelectedValues().add(filter.getValues().get(j));
                }
            }
            filter.setValues_selected_count(filter.getSelectedValues().size());
        }
        Intent data = new Intent();
        data.putExtra(getString(R.string.list), filters);
        // A null or empty sort adds no extra, which callers read as no sort.
        if (!TextUtils.isEmpty(sortOrder)) {
            data.putExtra("sort_order", sortOrder);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
