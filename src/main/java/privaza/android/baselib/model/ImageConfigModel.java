package privaza.android.baselib.model;

/**
 * Image sizes and view type from the app config.
 */
public class ImageConfigModel {
    private int half_width_px;
    private String image_view_type;

    public int getHalf_width_px() {
        return half_width_px;
    }

    public String getImage_view_type() {
        return image_view_type;
    }
}
