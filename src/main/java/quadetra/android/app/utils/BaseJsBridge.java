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
}
