/*
 * Describes one form field together with the value entered in it, and is Serializable so a list of
 * fields can be passed on whole. Every field has a setter. The two range limits have no getters,
 * so in the shown code they are written but never read back.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One field of the sign-up form from the config: its id, label, input type, limits and the value typed.
 */
public class FormModel implements Serializable {
    private String id;
    private String label;
    private String input_type;
    private String value;
    private boolean required;
    /**
     * Both limits are stored as strings, so a check against them has to parse them first.
     */
    private String minimum_range;
    private String maximum_range;
    /**
     * An int, while the field's own id is a string; it is 0 when never set.
     */
    private int dependent_on;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getInput_type() {
        return input_type;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setMinimum_range(String minimum_range) {
        this.minimum_range = minimum_range;
    }

    public void setMaximum_range(String maximum_range) {
        this.maximum_range = maximum_range;
    }

    public int getDependent_on() {
        return dependent_on;
    }

    public void setDependent_on(int dependent_on) {
        this.dependent_on = dependent_on;
    }
}
