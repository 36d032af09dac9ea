package quadetra.android.app.common;

/**
 * Builds an address block for display: the name first, then each further part on a line of its
 * own.
 */
public final class AddressFormatter {

    private AddressFormatter() {
    }

    /** part as the next line of the address block. */
    public static String formatLine(String part) {
        return "\n" + part.trim();
    }
}
