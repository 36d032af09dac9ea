/*
 * Holds one product option as a name, a position and a list of values, with the translated name
 * and values in separate fields. It is Serializable, so it travels inside a Variant or
 * ProductModel parcel by Java serialization.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product option (Size, Colour ...) with its values, and their translations when a language is chosen.
 */
public class ProductOptions implements Serializable {
    private String name;
    private String translated_name;
    private int position;
    private ArrayList<String> values = new ArrayList<>();
    /**
     * Unlike values, this starts as null, so code that shows translations must handle null until
     * setTranslated_values is called.
     */
    private ArrayList<String> translated_values;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTranslated_name() {
        return translated_name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public ArrayList<String> getTranslated_values() {
        return translated_values;
    }

    public void setTranslated_name(String translated_name) {
        this.translated_name = translated_name;
    }

    public void setTranslated_values(ArrayList<String> translated_values) {
        this.translated_values = translated_values;
    }
}
