package quadetra.android.app.home;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the fragments shown as a bottom sheet: once attached it holds the host activity and the
 * app's preferences (the file named after the package).
 */
public class BaseFragment extends BottomSheetDialogFragment {

    protected FragmentActivity activity;
    protected SharedPreferences prefs;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = requireActivity();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The sheet's dialog; null until the fragment is shown as a dialog. */
    protected Dialog dialog() {
        return getDialog();
    }
    /** Closes the sheet (the fragment's dialog), allowing state loss once the host is stopping. */
    protected void dismissSheet() {
        dismissAllowingStateLoss();
    }

    /** A short toast with the message, on the host activity. */
    protected void showMessage(String message) {
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
