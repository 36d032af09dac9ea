/*
 * Holds a language's name, country code, namespace and source type, and turns it into JSON through
 * Gson in toString.
 */
package privaza.android.baselib.model;

/**
 * A language the shopper can choose.
 */
public class LanguageModel {
    private String name;
    private String country_code;
    private String language_namespace;
    /**
     * Has only a setter, but Gson reads fields directly, so it still appears in the JSON whenever
     * it is not null.
     */
    private String source_type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getLanguage_namespace() {
        return language_namespace;
    }

    public void setLanguage_namespace(String language_namespace) {
        this.language_namespace = language_namespace;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    /** The language as JSON, the form in which the chosen language is kept. */
    @Override
    public String toString() {
        // Creates a new Gson on each call; with Gson's defaults, any field that is null is left
        // out of the output.
        return new com.google.gson.Gson().toJson(this);
    }
}
