/*
 * Gathers one review for the reviews integration: an app key and domain; the product's url, sku,
 * title, description and image url; the writer's name and email; and the review's title, text and
 * score. It is filled through setters, and review_score is the only value that can be read back.
 */
package privaza.android.baselib.model.integrations;

/**
 * A review the shopper writes for the reviews integration.
 */
public class ReviewWriteModel {
    /**
     * Nothing here checks the values; a field that is never set stays null.
     */
    private String appkey;
    private String domain;
    private String product_url;
    private String sku;
    private String product_title;
    private String product_description;
    private String product_image_url;
    private String display_name;
    private String email;
    private String review_title;
    private String review_content;
    /**
     * An int, so an unset score is 0, not null, and the setter accepts any int without limiting
     * the range.
     */
    private int review_score;

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setProduct_title(String product_title) {
        this.product_title = product_title;
    }

    public void setProduct_description(String product_description) {
        this.product_description = product_description;
    }

    public void setProduct_image_url(String product_image_url) {
        this.product_image_url = product_image_url;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setReview_title(String review_title) {
        this.review_title = review_title;
    }

    public void setReview_content(String review_content) {
        this.review_content = review_content;
    }

    public int getReview_score() {
        return review_score;
    }

    public void setReview_score(int review_score) {
        this.review_score = review_score;
    }
}
