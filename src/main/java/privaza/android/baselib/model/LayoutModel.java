/*
 * Describes one layout row: its settings, two flags recording whether its data was already
 * requested, and three content lists of banners, nested rows and products. It is Parcelable, and
 * because layoutModels holds LayoutModel itself, writeToParcel and the Parcel constructor recurse
 * through nested rows. A JSONObject cannot go into a Parcel directly, so configurationBanner
 * travels as JSON text and is parsed again on reading. The constructor's reads must match the
 * order of the writes exactly.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One row of a home or category page layout: its type and config, its banners, child rows or products,
 * and whether its data was already requested.
 */
public class LayoutModel implements Parcelable {
    private String id;
    private String name;
    private String type;
    private String layout_id;
    private String url;
    private String extra_details;
    /**
     * position, limit and originalLimit are separate ints; setLimit leaves originalLimit
     * untouched, so the two can differ.
     */
    private int position;
    private int limit;
    private int originalLimit;
    private String timer;
    private boolean cache_disabled;
    private boolean display_title;
    /**
     * Two independent flags, each changed only through its own setter; both are parcelled, so they
     * survive being passed to another screen.
     */
    private boolean is_request_sent;
    private boolean is_api_request_sent;
    private CategoryModel categoryModel;
    /**
     * JSONObject is not Parcelable, so writeToParcel sends its text instead.
     */
    private JSONObject configurationBanner;
    /**
     * Starts empty and has no setter, so banners are added through the list that getList returns.
     */
    private ArrayList<BannerModel> list = new ArrayList<>();
    /**
     * Unlike list, layoutModels and productModel start null and stay null until set.
     */
    private ArrayList<LayoutModel> layoutModels;
    private ArrayList<ProductModel> productModel;

    /**
     * Leaves list empty, every other object field null, the ints 0 and the flags false.
     */
    public LayoutModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLayout_id() {
        return layout_id;
    }

    public void setLayout_id(String layout_id) {
        this.layout_id = layout_id;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public void setExtra_details(String extra_details) {
        this.extra_details = extra_details;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOriginalLimit() {
        return originalLimit;
    }

    public void setOriginalLimit(int originalLimit) {
        this.originalLimit = originalLimit;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public boolean isCache_disabled() {
        return cache_disabled;
    }

    public void setCache_disabled(boolean cache_disabled) {
        this.cache_disabled = cache_disabled;
    }

    public boolean isDisplay_title() {
        return display_title;
    }

    public void setDisplay_title(boolean display_title) {
        this.display_title = display_title;
    }

    public boolean isIs_request_sent() {
        return is_request_sent;
    }

    public void setIs_request_sent(boolean is_request_sent) {
        this.is_request_sent = is_request_sent;
    }

    public boolean isIs_api_request_sent() {
        return is_api_request_sent;
    }

    public void setIs_api_request_sent(boolean is_api_request_sent) {
        this.is_api_request_sent = is_api_request_sent;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public JSONObject getConfigurationBanner() {
        return configurationBanner;
    }

    public void setConfigurationBanner(JSONObject configurationBanner) {
        this.configurationBanner = configurationBanner;
    }

    public ArrayList<BannerModel> getList() {
        return list;
    }

    public ArrayList<LayoutModel> getLayoutModels() {
        return layoutModels;
    }

    public void setLayoutModels(ArrayList<LayoutModel> layoutModels) {
        this.layoutModels = layoutModels;
    }

    public ArrayList<ProductModel> getProductModel() {
        return productModel;
    }

    public void setProductModel(ArrayList<ProductModel> productModel) {
        this.productModel = productModel;
    }

    protected LayoutModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        layout_id = in.readString();
        url = in.readString();
        extra_details = in.readString();
        position = in.readInt();
        limit = in.readInt();
        originalLimit = in.readInt();
        timer = in.readString();
        // Each boolean is read back as a single byte, matching writeToParcel; any non-zero byte
        // counts as true.
        cache_disabled = in.readByte() != 0;
        display_title = in.readByte() != 0;
        is_request_sent = in.readByte() != 0;
        is_api_request_sent = in.readByte() != 0;
        categoryModel = (CategoryModel) in.readValue(LayoutModel.class.getClassLoader());
        // JSON text of the banner configuration, or null if none was written.
        String configurationBannerJson = in.readString();
        // A JSONException is caught and leaves configurationBanner null, so bad text in this field
        // does not stop the row from being rebuilt.
        try {
            configurationBanner = configurationBannerJson == null ? null : new JSONObject(configurationBannerJson);
        } catch (org.json.JSONException e) {
            configurationBanner = null;
        }
        // Unchecked cast: readValue rebuilds an ArrayList whose elements are restored through
        // their own CREATOR or serialization, and the element type is not checked here.
        list = (ArrayList<BannerModel>) in.readValue(LayoutModel.class.getClassLoader());
        // Each nested row is rebuilt by this same constructor, so the whole tree of rows is
        // restored level by level.
        layoutModels = (ArrayList<LayoutModel>) in.readValue(LayoutModel.class.getClassLoader());
        productModel = (ArrayList<ProductModel>) in.readValue(LayoutModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(layout_id);
        dest.writeString(url);
        dest.writeString(extra_details);
        dest.writeInt(position);
        dest.writeInt(limit);
        dest.writeInt(originalLimit);
        dest.writeString(timer);
        // Each boolean goes out as one byte, 1 for true and 0 for false; for example display_title
        // true writes 1, and the constructor's != 0 test turns it back into true.
        dest.writeByte((byte) (cache_disabled ? 1 : 0));
        dest.writeByte((byte) (display_title ? 1 : 0));
        dest.writeByte((byte) (is_request_sent ? 1 : 0));
        dest.writeByte((byte) (is_api_request_sent ? 1 : 0));
        // writeValue records a type tag, so a null category is written and read back as null.
        dest.writeValue(categoryModel);
        // Sends the JSON text of the configuration, or null, for the constructor to parse back
        // into a JSONObject.
        dest.writeString(configurationBanner == null ? null : configurationBanner.toString());
        dest.writeValue(list);
        dest.writeValue(layoutModels);
        // For a list, writeValue writes each element in turn; a nested LayoutModel calls this
        // method again, so the parcel grows with every level of nesting.
        dest.writeValue(productModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LayoutModel> CREATOR = new Creator<LayoutModel>() {
        @Override
        public LayoutModel createFromParcel(Parcel in) {
            return new LayoutModel(in);
        }

        @Override
        public LayoutModel[] newArray(int size) {
            return new LayoutModel[size];
        }
    };

    public void setUrl(String url) {
        this.url = url;
    }
}
