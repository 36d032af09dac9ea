/*
 * Describes one collection and makes it Parcelable: its ids, names, parent link, sort setting,
 * tags, image and theme. It can then be passed between screens or nested in BannerModel and
 * LayoutModel. writeToParcel writes eight strings followed by two values, and the Parcel
 * constructor reads them back in the same order. Only the id, handle, name and type can be set
 * after construction.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A collection (category) of the shop: id, handle, name, image and how its products are sorted.
 */
public class CategoryModel implements Parcelable {
    private String category_id;
    private String handle;
    private String category_name;
    private String sub_title;
    private String parent_id;
    private String categoryType;
    private String sortOrder;
    private String tagsForCategory;
    /**
     * ImageInfo is Serializable rather than Parcelable, so writeValue stores it with Java
     * serialization.
     */
    private ImageInfo imageInfo;
    private ThemeModel theme_model;

    public CategoryModel() {
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getTagsForCategory() {
        return tagsForCategory;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public ThemeModel getTheme_model() {
        return theme_model;
    }

    protected CategoryModel(Parcel in) {
        category_id = in.readString();
        handle = in.readString();
        category_name = in.readString();
        sub_title = in.readString();
        parent_id = in.readString();
        categoryType = in.readString();
        sortOrder = in.readString();
        tagsForCategory = in.readString();
        // Casts whatever readValue returns; the cast only holds while this read stays at the same
        // position as the matching writeValue, and the result is null when null was written.
        imageInfo = (ImageInfo) in.readValue(CategoryModel.class.getClassLoader());
        theme_model = (ThemeModel) in.readValue(CategoryModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category_id);
        dest.writeString(handle);
        dest.writeString(category_name);
        dest.writeString(sub_title);
        dest.writeString(parent_id);
        dest.writeString(categoryType);
        dest.writeString(sortOrder);
        dest.writeString(tagsForCategory);
        // Both objects go last and in this order, because the constructor reads imageInfo before
        // theme_model.
        dest.writeValue(imageInfo);
        dest.writeValue(theme_model);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            return new CategoryModel(in);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
