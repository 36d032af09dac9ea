/*
 * Holds the cart's local delivery choice (a date in two forms and a time) plus the list of times
 * offered; it is Serializable, so it can be passed whole.
 */
package privaza.android.baselib.model.integrations;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The local delivery integration of the cart: the chosen date and time, and the times offered for a date.
 */
public class CartLocalDeliveryModel implements Serializable {
    private String selected_date;
    private String selected_display_date;
    private String selected_time;
    /**
     * Has no setter and starts empty; callers fill it in place through the live list that
     * getTimeListArrayList returns.
     */
    private ArrayList<String> timeListArrayList = new ArrayList<>();

    public String getSelected_date() {
        return selected_date;
    }

    public void setSelected_date(String selected_date) {
        this.selected_date = selected_date;
    }

    public String getSelected_display_date() {
        return selected_display_date;
    }

    public void setSelected_display_date(String selected_display_date) {
        this.selected_display_date = selected_display_date;
    }

    public String getSelected_time() {
        return selected_time;
    }

    public void setSelected_time(String selected_time) {
        this.selected_time = selected_time;
    }

    public ArrayList<String> getTimeListArrayList() {
        return timeListArrayList;
    }
}
