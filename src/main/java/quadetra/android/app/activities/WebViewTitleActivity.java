/*
 * Builds a WebView in code as the whole content view, sets the screen title from the intent first
 * and loads the page last.
 */
package quadetra.android.app.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A web page under a title (the PDP's size chart): extras "url" and "title".
 */
public class WebViewTitleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps link navigation inside this WebView instead of handing followed links to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        // With no "url" extra nothing loads and the screen stays blank under its title.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
