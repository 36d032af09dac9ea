/*
 * Holds where an image is loaded from, its ids, its type and an optional video URL, with
 * timestamps kept as strings. It is Serializable, so a Parcelable such as CategoryModel can nest
 * it through writeValue. Subclasses such as CustomerImageModel inherit every field. id, created_at
 * and updated_at have setters but no getters.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * An image of a product, variant or line item: where it is loaded from, or the video it stands for.
 */
public class ImageInfo implements Serializable {
    private String id;
    private String imageId;
    private String src;
    private String originalSrc;
    private String type;
    private String videoUrl;
    private String created_at;
    private String updated_at;

    public void setId(String id) {
        this.id = id;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getOriginalSrc() {
        return originalSrc;
    }

    public void setOriginalSrc(String originalSrc) {
        this.originalSrc = originalSrc;
    }

    public String getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
