/*
 * Holds the colours, layout type and search-bar flag of one themed section, readable only through
 * getters; it is Serializable, so it can be passed whole.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * Colours and layout of a themed section (menu, category screen).
 */
public class ThemeModel implements Serializable {
    /**
     * Colours are kept as plain strings; nothing here parses or checks them.
     */
    private String bg_color;
    private String text_color;
    private String secondary_text_color;
    private String icon_color;
    private String layout_type;
    private boolean show_search_on_top;

    public String getBg_color() {
        return bg_color;
    }

    public String getText_color() {
        return text_color;
    }

    public String getSecondary_text_color() {
        return secondary_text_color;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public String getLayout_type() {
        return layout_type;
    }

    public boolean isShow_search_on_top() {
        return show_search_on_top;
    }
}
