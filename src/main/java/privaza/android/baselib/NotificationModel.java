package privaza.android.baselib;

/**
 * One pull notification of the inbox. The list footer is also a NotificationModel, told apart by
 * its type.
 */
public class NotificationModel {
    private String notificationId;
    private String type;
    private String title;
    private String message;
    private String image_url;
    private long timestamp;
    /** What a tap opens: a collection or product id, a web address or a feature link, by type. */
    private String link;

    public String getNotificationId() {
        return notificationId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImage_url() {
        return image_url;
    }

    /** Epoch seconds; 0 when the notification has no time. */
    public long getTimestamp() {
        return timestamp;
    }

    public String getLink() {
        return link;
    }
}
