package privaza.android.baselib.model;

/**
 * An image of the customer images gallery.
 */
public class CustomerImageModel extends ImageInfo {
}
