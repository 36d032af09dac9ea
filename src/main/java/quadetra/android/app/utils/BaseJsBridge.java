package quadetra.android.app.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

import privaza.android.baselib.utils.DebugLogger;

/**
 * Base of the objects a screen adds to its WebView for the page's script; the subclasses add the
 * page's calls. Every bridge lets the page write to the app's debug log.
 */
public class BaseJsBridge {

    protected final Context bridgeContext;

    public BaseJsBridge(Context context) {
        this.bridgeContext = context;
    }

    @JavascriptInterface
    public void log(String message) {
        DebugLogger.log(getClass().getSimpleName(), message);
    }

    /** The page shares text: the system share sheet opens with it. */
    @JavascriptInterface
    public void shareData(String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND)
                .putExtra(android.content.Intent.EXTRA_TEXT, text)
                .setType("text/plain");
        android.content.Intent chooser = android.content.Intent.createChooser(send, null);
        if (!(bridgeContext instanceof android.app.Activity)) {
            chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        bridgeContext.startActivity(chooser);
    }
}
