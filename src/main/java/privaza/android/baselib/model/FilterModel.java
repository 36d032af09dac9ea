/*
 * Holds a filter's name, all of its values, the values the shopper picked and a stored count of
 * picked values. Both lists start empty and are returned directly, so callers change them in
 * place.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product filter (facet): its values and the values the shopper selected.
 */
public class FilterModel implements Serializable {
    private String name;
    /**
     * Kept apart from selectedValues and changed only through its setter, so it does not follow
     * changes to the list.
     */
    private int values_selected_count;
    private ArrayList<FilterValueModel> selectedValues = new ArrayList<>();

    public String getName() {
        return name;
    }

    public int getValues_selected_count() {
        return values_selected_count;
    }

    public ArrayList<FilterValueModel> getSelectedValues() {
        return selectedValues;
    }

    private ArrayList<FilterValueModel> values = new ArrayList<>();

    public ArrayList<FilterValueModel> getValues() {
        return values;
    }

    public void setValues_selected_count(int values_selected_count) {
        this.values_selected_count = values_selected_count;
    }
}
