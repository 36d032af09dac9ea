/*
 * Builds the binding only through the static bind method, since the constructor is private. bind
 * searches the root for error_message, retry_button and secondary_view in that order. It either
 * returns a binding that holds all three plus the root, or throws an exception naming the first id
 * it could not find.
 */
package quadetra.android.app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import quadetra.android.app.R;

/**
 * Binds the error view that screens include (layout_error_view): its container, message, retry
 * button and secondary view. The including layout gives the root its own id, so the container is
 * taken from the root itself rather than looked up.
 */
public final class LayoutErrorViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout errorContainer;
    @NonNull
    public final TextView errorMessage;
    @NonNull
    public final Button retryButton;
    @NonNull
    public final View secondaryView;

    private LayoutErrorViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout errorContainer,
            @NonNull TextView errorMessage, @NonNull Button retryButton, @NonNull View secondaryView) {
        this.rootView = rootView;
        this.errorContainer = errorContainer;
        this.errorMessage = errorMessage;
        this.retryButton = retryButton;
        this.secondaryView = secondaryView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutErrorViewBinding bind(@NonNull View rootView) {
        // id always holds the id being searched, so a failed lookup still names that view at the
        // throw below. For example, with error_message found but retry_button missing, the message
        // names retry_button.
        int id = R.id.error_message;
        TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
        if (errorMessage != null) {
            id = R.id.retry_button;
            Button retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton != null) {
                id = R.id.secondary_view;
                View secondaryView = ViewBindings.findChildViewById(rootView, id);
                if (secondaryView != null) {
                    // The root itself is cast to LinearLayout, so errorContainer and rootView are
                    // the same object; a root of another type throws ClassCastException here.
                    LinearLayout errorContainer = (LinearLayout) rootView;
                    return new LayoutErrorViewBinding((LinearLayout) rootView, errorContainer, errorMessage, retryButton, secondaryView);
                }
            }
        }
        // getResourceName gives the full resource name of the missing id, in the form
        // package:type/entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
