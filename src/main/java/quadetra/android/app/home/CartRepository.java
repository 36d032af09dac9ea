package quadetra.android.app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The sheet that shows a link's page as a web integration answered it: the "response" HTML,
 * laid out against its "url" (ProductDetailsActivity.showResponseSheet).
 */
public class CartRepository extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        Bundle args = getArguments();
        if (args != null) {
            webView.loadDataWithBaseURL(args.getString("url"), args.getString("response", ""), "text/html", "UTF-8", null);
        }
        return webView;
    }
}
