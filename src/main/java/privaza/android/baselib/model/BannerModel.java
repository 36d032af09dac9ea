package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One banner of a home page layout: its image, what a tap opens and when it is shown.
 */
public class BannerModel implements Serializable {
    private String banner_id;
    private String banner_name;
    private String banner_url;
    private String type_of_banner;
    private String web_url;
    private String image_type;
    private String view_type;
    private String start_time;
    private String end_time;
    private CategoryModel categoryModel;

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getBanner_name() {
        return banner_name;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public String getType_of_banner() {
        return type_of_banner;
    }

    public void setType_of_banner(String type_of_banner) {
        this.type_of_banner = type_of_banner;
    }

    public String getWeb_url() {
        return web_url;
    }

    public String getImage_type() {
        return image_type;
    }

    public String getView_type() {
        return view_type;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }
}
