package quadetra.android.app.activities;

/**
 * The filter screen of "filter_version" filter_v1.0; it takes the same extras and gives back the
 * same result as {@link FilterActivity3}.
 */
public class FilterActivity2 extends FilterActivity3 {
}
