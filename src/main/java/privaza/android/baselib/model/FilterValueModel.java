package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One value of a product filter.
 */
public class FilterValueModel implements Serializable {
    private String value;

    public String getValue() {
        return value;
    }
}
