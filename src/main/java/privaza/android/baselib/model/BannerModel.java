/*
 * Carries one banner as nine strings plus an optional CategoryModel, and is Parcelable so it can
 * travel in a Bundle or Intent. The Parcel constructor mirrors writeToParcel field by field, so
 * the two must keep the same order. Only the id and the banner type have setters. In the shown
 * code the other fields are filled only when read from a Parcel.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One banner of a home page layout: its image, what a tap opens and when it is shown.
 */
public class BannerModel implements Parcelable {
    private String banner_id;
    private String banner_name;
    private String banner_url;
    private String type_of_banner;
    private String web_url;
    private String image_type;
    private String view_type;
    private String start_time;
    private String end_time;
    /**
     * Nested object written with writeValue, which stores a type tag first, so a null category
     * survives the round trip.
     */
    private CategoryModel categoryModel;

    public BannerModel() {
    }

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

    protected BannerModel(Parcel in) {
        banner_id = in.readString();
        banner_name = in.readString();
        banner_url = in.readString();
        type_of_banner = in.readString();
        web_url = in.readString();
        image_type = in.readString();
        view_type = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        // readValue needs a class loader that can find CategoryModel, and this class's loader is
        // used because both classes share a package; the result is null if null was written.
        categoryModel = (CategoryModel) in.readValue(BannerModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(banner_id);
        dest.writeString(banner_name);
        dest.writeString(banner_url);
        dest.writeString(type_of_banner);
        dest.writeString(web_url);
        dest.writeString(image_type);
        dest.writeString(view_type);
        dest.writeString(start_time);
        dest.writeString(end_time);
        // Must stay the last write, because the constructor's readValue for the category runs
        // after the nine strings.
        dest.writeValue(categoryModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            return new BannerModel(in);
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };
}
