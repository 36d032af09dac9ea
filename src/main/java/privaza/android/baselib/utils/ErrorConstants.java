/*
 * Holds the string keys under which error report fields are stored in JSON, and two static
 * config-version strings that are set at run time. ErrorReportTask.buildReport uses nine of these
 * keys: appId, appName, APP_VERSION, CATEGORY, SUBCATEGORY, source, MESSAGE, DETAILS and
 * extraInfo. Every member is static, and the class cannot be instantiated.
 */
package privaza.android.baselib.utils;

/**
 * Labels under which ErrorReportTask files a report (its category, subcategory and details), and
 * the config versions some screens branch on.
 */
public final class ErrorConstants {

    /**
     * appId and APP_ID hold the same value, so both names write the same JSON key. If a report
     * puts both, only the last value stays, because JSONObject.put replaces an existing key.
     */
    public static final String appId = "app_id";
    public static final String APP_ID = "app_id";
    public static final String apiKey = "api_key";
    public static final String appSecret = "app_secret";
    public static final String appName = "app_name";
    public static final String appVersion = "app_version";
    public static final String APP_VERSION = "app_version";
    public static final String DEVICE_ID = "device_id";
    public static final String sToken = "token";
    public static final String sAccId = "account_id";
    public static final String extraInfo = "extra_info";
    public static final String EXTRA_INFO = "extra_info";
    public static final String details = "details";
    /**
     * details and DETAILS share "details". buildReport stores the full stack trace under it.
     */
    public static final String DETAILS = "details";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String TYPE = "type";
    public static final String SUBTYPE = "subtype";
    public static final String CATEGORY = "category";
    public static final String SUBCATEGORY = "subcategory";
    public static final String LEVEL = "level";
    /**
     * Same value as CATEGORY. Changing the text of one leaves the other pointing at the old key.
     */
    public static final String category = "category";
    public static final String source = "source";
    public static final String errorCode = "error_code";
    public static final String errorMessage = "error_message";
    public static final String errorCategory = "error_category";
    public static final String errorTag = "error_tag";
    public static final String errorTypeExcpetion = "exception";
    public static final String error_url = "error_url";
    public static final String error_constant = "error_constant";
    public static final String ERROR_TYPE = "error_type";
    public static final String ERROR_SUBTYPE = "error_subtype";
    /**
     * ERROR_SUBTYPE and ERROR_SUB_TYPE both map to "error_subtype".
     */
    public static final String ERROR_SUB_TYPE = "error_subtype";
    public static final String ERROR_SOURCE = "error_source";
    public static final String ERROR_MODULE = "error_module";
    /**
     * Equal to errorCategory. ERROR_TAG and ERROR_MESSAGE likewise match errorTag and
     * errorMessage.
     */
    public static final String ERROR_CATEGORY = "error_category";
    public static final String ERROR_SUBCATEGORY = "error_subcategory";
    public static final String ERROR_TAG = "error_tag";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String ERROR_LEVEL = "error_level";
    public static final String ERROR_LABEL = "error_label";
    public static final String DEFAULT_CATEGORY = "general";
    public static final String DEFAULT_SEVERITY = "error";
    public static final String REPORT_SOURCE = "app";
    public static final String REPORT_TYPE = "crash";
    public static final String REPORT_CATEGORY = "report_category";

    /** Checkout flow version of the loaded config ("version_1" is the web checkout); set when the config loads. */
    public static String checkoutVersion = "";
    /** Layout version of the loaded config ("version_1" is the first product page layout); set when the config loads. */
    public static String layoutVersion = "";

    /**
     * The private constructor keeps this a holder of constants only.
     */
    private ErrorConstants() {
    }
}
