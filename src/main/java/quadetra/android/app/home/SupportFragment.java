/*
 * Shows an info page: the feature title above a web view that loads the "url" read from the
 * feature's elements_json. No load happens when that value is missing or empty, leaving the web
 * view blank.
 */
package quadetra.android.app.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import quadetra.android.app.R;

/**
 * An info page of the more screen (container 3): its title, and its "url" (from the page item in
 * "elements_json") in a web view.
 */
public class SupportFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_support, container, false);
        TextView titleView = rootView.findViewById(R.id.screen_title_textView);
        titleView.setText(FeatureArgs.title(getArguments()));
        WebView webView = rootView.findViewById(R.id.screen_webView);
        // With a plain WebViewClient set, links followed inside the page load in this web view
        // instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = FeatureArgs.elements(getArguments()).optString("url", "");
        // optString returns "" for a missing key, so this single check covers both an absent and
        // an empty url.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return rootView;
    }
}
