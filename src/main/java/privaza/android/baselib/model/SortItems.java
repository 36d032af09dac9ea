/*
 * Holds one sort choice of the product list (an id, a name, a sort field and an order), readable
 * only through getters.
 */
package privaza.android.baselib.model;

/**
 * One sort option of the product list.
 */
public class SortItems {
    private Integer id;
    private String name;
    private String sort_by;
    private String sort_order;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSort_by() {
        return sort_by;
    }

    public String getSort_order() {
        return sort_order;
    }
}
