/*
 * Shows a two-button confirmation dialog. The Delete button looks for a DeleteAccountListener,
 * preferring the parent fragment over the activity, dismisses the dialog and then calls
 * refreshProfile on what it found. When neither implements the interface, Delete only closes the
 * dialog.
 */
package quadetra.android.app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import quadetra.android.app.R;

/**
 * Asks the customer to confirm deleting the account. Delete calls
 * {@link DeleteAccountListener#refreshProfile()} on the fragment that showed the dialog (or its
 * activity), which logs the customer out; Cancel only closes.
 */
public class DeleteAccountDialog extends DialogFragment {

    /** The screen that deletes the account once the customer confirms. */
    public interface DeleteAccountListener {
        /**
         * Called once per Delete tap, after the dialog's dismiss call.
         */
        void refreshProfile();
    }

    /**
     * Returns a dialog with no arguments; the dialog reads none.
     */
    public static class DeleteAccountDialogFactory {
        public static DeleteAccountDialog newInstance() {
            return new DeleteAccountDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_delete_account, container, false);
        TextView titleView = rootView.findViewById(R.id.screen_title_textView);
        titleView.setText(R.string.delete_account_message);
        Button deleteButton = rootView.findViewById(R.id.screen_action_button);
        deleteButton.setText(R.string.delete_account_confirm);
        deleteButton.setOnClickListener(v -> {
            DeleteAccountListener listener = null;
            // The parent fragment is checked first, so a fragment host takes precedence even when
            // its activity also implements the interface.
            if (getParentFragment() instanceof DeleteAccountListener) {
                listener = (DeleteAccountListener) getParentFragment();
            } else if (getActivity() instanceof DeleteAccountListener) {
                listener = (DeleteAccountListener) getActivity();
            }
            // The listener is resolved before dismiss and called only after it, so refreshProfile
            // runs with the dialog already closing.
            dismiss();
            if (listener != null) {
                listener.refreshProfile();
            }
        });
        Button cancelButton = rootView.findViewById(R.id.screen_second_button);
        cancelButton.setText(R.string.cancel_btn);
        // Cancel dismisses without looking up any listener.
        cancelButton.setOnClickListener(v -> dismiss());
        return rootView;
    }
}
