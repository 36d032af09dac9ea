package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * An image of a product or line item: where it is loaded from.
 */
public class ImageInfo implements Serializable {
    private String src;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
