/*
 * Read-only display settings for category rows: two strings that describe the thumbnail, a theme,
 * a title line limit and five show/hide flags. There is no setter and no constructor with
 * arguments, so the values come from whatever code builds the object from the config. Unset flags
 * read as false, and an unset line count reads as 0.
 */
package privaza.android.baselib.model;

/**
 * How the categories screen shows its rows: thumbnails, titles and theme, from the app config.
 */
public class CategoryConfigModel {
    private String thumbnail_type;
    private ThemeModel theme_model;
    private String thumbnail_view_type;
    private boolean show_sub_title;
    /**
     * 0 when the config does not set it, which callers must tell apart from a real limit.
     */
    private int title_max_line_count;
    private boolean show_thumbnail_on_root;
    private boolean show_thumbnail_on_children;
    private boolean show_title;
    private boolean is_Subcategories_on_plp;

    public String getThumbnail_type() {
        return thumbnail_type;
    }

    public ThemeModel getTheme_model() {
        return theme_model;
    }

    public String getThumbnail_view_type() {
        return thumbnail_view_type;
    }

    public boolean isShow_sub_title() {
        return show_sub_title;
    }

    public int getTitle_max_line_count() {
        return title_max_line_count;
    }

    public boolean isShow_thumbnail_on_root() {
        return show_thumbnail_on_root;
    }

    public boolean isShow_thumbnail_on_children() {
        return show_thumbnail_on_children;
    }

    public boolean isShow_title() {
        return show_title;
    }

    public boolean isIs_Subcategories_on_plp() {
        return is_Subcategories_on_plp;
    }
}
