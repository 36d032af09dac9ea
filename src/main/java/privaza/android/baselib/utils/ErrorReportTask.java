/*
 * Builds a JSON error report and writes it to logcat through DebugLogger. execute reads
 * AnalyticsLogger's trail on the calling thread, then passes the building and logging to one
 * background thread shared by every instance. AppConfigHolder and Build are read when the report
 * is built, not when execute is called.
 */
package privaza.android.baselib.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import quadetra.android.app.utils.AnalyticsLogger;

/**
 * Files an error report for a caught exception: the app, the device, the labels the caller gives,
 * the stack trace and the recent steps that AnalyticsLogger kept. The report is built off the main
 * thread and written out through DebugLogger.
 */
public class ErrorReportTask {

    private static final String TAG = "ErrorReportTask";
    /**
     * One thread serves all tasks, so reports are built and logged one at a time, in the order
     * execute was called. A slow report delays the ones behind it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Throwable throwable;
    private final String category;
    private final String subcategory;
    private final String source;

    public ErrorReportTask(Context context, Throwable throwable, String category, String subcategory, String source) {
        // Only the application context is kept, so a queued report does not hold on to an
        // activity. A null context leaves out the app version.
        this.context = context == null ? null : context.getApplicationContext();
        this.throwable = throwable;
        this.category = category;
        this.subcategory = subcategory;
        this.source = source;
    }

    /** Builds and writes the report in the background; the extra values are added as its details. */
    public void execute(String... details) {
        // getTrail runs here on the caller's thread rather than inside the background task.
        final List<String> trail = AnalyticsLogger.getTrail();
        EXECUTOR.execute(() -> DebugLogger.log(TAG, buildReport(trail, details).toString()));
    }

    /**
     * Package-private, so it can run directly without the executor. Android's JSONObject.put with
     * a null value removes the key, so a null category, subcategory or source is simply absent.
     */
    JSONObject buildReport(List<String> trail, String... details) {
        JSONObject report = new JSONObject();
        try {
            if (AppConfigHolder.appConfig != null) {
                report.put(ErrorConstants.appId, AppConfigHolder.appConfig.getApp_id());
                report.put(ErrorConstants.appName, AppConfigHolder.appConfig.getName());
            }
            if (context != null) {
                report.put(ErrorConstants.APP_VERSION, appVersion());
            }
            report.put("device", Build.MANUFACTURER + " " + Build.MODEL);
            report.put("os_version", Build.VERSION.RELEASE);
            report.put(ErrorConstants.CATEGORY, category);
            report.put(ErrorConstants.SUBCATEGORY, subcategory);
            report.put(ErrorConstants.source, source);
            if (throwable != null) {
                // String.valueOf turns a missing message into the text "null".
                report.put(ErrorConstants.MESSAGE, String.valueOf(throwable.getMessage()));
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                report.put(ErrorConstants.DETAILS, trace.toString());
            }
            // For example, execute("a", "b") stores "a, b". A call with no extra arguments passes
            // an empty array, so the key is left out.
            if (details != null && details.length > 0) {
                report.put(ErrorConstants.extraInfo, TextUtils.join(", ", details));
            }
            report.put("trail", TextUtils.join("\n", trail));
        } catch (JSONException e) {
            Log.w(TAG, "report field dropped", e);
        }
        return report;
    }

    /**
     * Any failure gives an empty version, so the report is still written.
     */
    private String appVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
