package quadetra.android.app.d.a;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import quadetra.android.app.R;
import quadetra.android.app.home.FeatureArgs;

/**
 * The generic web-view screen (container 4): loads "elements_json.webview_url" of its feature.
 * Back goes back in the web view's history while it can.
 */
public class BackPressFragment extends Fragment {

    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_back_press, container, false);
        webView = rootView.findViewById(R.id.screen_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = FeatureArgs.elements(getArguments()).optString("webview_url", "");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return rootView;
    }

    /** True when the press went back a page in the web view; false lets the host close. */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
