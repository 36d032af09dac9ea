package privaza.android.baselib.model;

/**
 * A config or task result passed between screens and the data layer: up to five values whose meaning
 * depends on the request.
 */
public class ConfigModel {
    public Object object1;
    public Object object2;
    public Object object3;
    public Object object4;
    public Object object5;
}
