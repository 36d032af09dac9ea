package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * A product metafield: namespace, key and value.
 */
public class MetaFieldModel implements Serializable {
    public String namespace;
    public String key;
    public String value;
}
