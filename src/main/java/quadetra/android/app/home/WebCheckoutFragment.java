package quadetra.android.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
 * The web checkout (container 1): loads "elements_json.webview_url". When the checkout reaches the
 * shop's thank-you or order page, the container finishes with RESULT_OK and the extras its callers
 * read for request 301: "url" (that page), "orderId" and the payment model it was opened with.
 */
public class WebCheckoutFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_checkout, container, false);
        TextView titleView = rootView.findViewById(R.id.screen_title_textView);
        titleView.setText(FeatureArgs.title(getArguments()));
        WebView webView = rootView.findViewById(R.id.screen_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isCheckoutComplete(url)) {
                    finishCheckout(url);
                }
            }
        });
        String url = FeatureArgs.elements(getArguments()).optString("webview_url", "");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return rootView;
    }

    /** The shop shows a finished checkout on its thank-you page or the order's status page. */
    static boolean isCheckoutComplete(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("/thank_you") || url.contains("/orders/"));
    }

    private void finishCheckout(String url) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("url", url);
        Bundle args = getArguments();
        if (args != null) {
            if (!TextUtils.isEmpty(args.getString("orderId"))) {
                data.putExtra("orderId", args.getString("orderId"));
            }
            Parcelable paymentModel = args.getParcelable(getString(R.string.tag_payment_model));
            if (paymentModel != null) {
                data.putExtra(getString(R.string.tag_payment_model), paymentModel);
            }
        }
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
