/*
 * Describes one configured integration: ids, type, label, position, triggering event, URL, extra
 * and default values, error message and a required flag. value starts as an empty string and the
 * observer list starts empty, so both can be read without a null check until a setter replaces
 * them. detailsObject holds runtime data and is transient, so Java serialization drops it.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One integration of the app config (reviews, delivery date, promo, search ...): where it shows, what it
 * loads and the view or data it holds while a screen shows it.
 */
public class IntegrationsModel implements Serializable {
    private String id;
    private String integration_id;
    private String type;
    private String label;
    /**
     * Starts as an empty string, but setValue accepts null, so a caller that replaces it can bring
     * null back.
     */
    private String value = "";
    private String version;
    private String position;
    private String event;
    private String url;
    private String extra_details;
    private String default_values;
    private String error_message;
    private boolean required;
    /**
     * Each ObserverModel in the list must itself be Serializable, or serializing an integration
     * that has observers throws NotSerializableException.
     */
    private ArrayList<ObserverModel> observerModelArrayList = new ArrayList<>();
    /**
     * Transient: once this object is serialized and read back, detailsObject is null, and a screen
     * must set it again.
     */
    private transient Object detailsObject;

    public String getId() {
        return id;
    }

    public String getIntegration_id() {
        return integration_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getVersion() {
        return version;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getEvent() {
        return event;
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

    public String getDefault_values() {
        return default_values;
    }

    public String getError_message() {
        return error_message;
    }

    public boolean isRequired() {
        return required;
    }

    public ArrayList<ObserverModel> getObserverModelArrayList() {
        return observerModelArrayList;
    }

    public void setObserverModelArrayList(ArrayList<ObserverModel> observerModelArrayList) {
        this.observerModelArrayList = observerModelArrayList;
    }

    public Object getDetailsObject() {
        return detailsObject;
    }

    public void setDetailsObject(Object detailsObject) {
        this.detailsObject = detailsObject;
    }
}
