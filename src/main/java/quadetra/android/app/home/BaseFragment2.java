package quadetra.android.app.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import privaza.android.baselib.utils.NetworkUtil;
import privaza.android.baselib.utils.PlobalFunctions;

/**
 * Base of the shop's fragments: once attached it holds the host activity, the app's preferences
 * (the file named after the package), the network check and the price formatter.
 */
public class BaseFragment2 extends Fragment {

    protected FragmentActivity activity;
    protected Context context;
    protected SharedPreferences preferences;
    protected NetworkUtil networkUtil;
    protected PlobalFunctions priceFormatter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = requireActivity();
        this.context = context;
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.networkUtil = new NetworkUtil(context);
        this.priceFormatter = PlobalFunctions.getInstance(context);
        this.prefsEditor = preferences.edit();
    }

    public void showMessage(String message) {
        if (isAdded()) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    public void savePreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getPrefBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getPrefString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putPrefString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Stores value under key in the preferences file named cacheName (a cache of server replies). */
    public void updateCache(String cacheName, String key, String value) {
        activity.getSharedPreferences(cacheName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The turn a retry button makes when tapped. */
    protected Animation retryAnimation = createRetryAnimation();

    private static Animation createRetryAnimation() {
        Animation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        return animation;
    }

    /** The short pulse a tapped button makes. */
    protected Animation clickAnimation = createClickAnimation();

    private static Animation createClickAnimation() {
        Animation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }
    /** Set by a host that shows its own in-app update panel: the fragment then shows none. */
    protected boolean hideInAppUpdate;

    /**
     * Shows message in a dialog with an OK button; pressing it runs listener. With cancelable
     * false the dialog can only be closed with OK.
     */
    public void showAlertDialog(String message, boolean cancelable, privaza.android.baselib.listeners.OnSessionExpiredListener listener) {
        if (!isAdded()) {
            return;
        }
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSessionExpired();
                    }
                })
                .show();
    }

    /** An editor of preferences, ready from onAttach on; what it is given is kept on commit. */
    protected SharedPreferences.Editor prefsEditor;
}
