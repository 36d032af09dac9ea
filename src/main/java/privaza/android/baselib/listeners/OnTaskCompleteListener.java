package privaza.android.baselib.listeners;

/**
 * Tells the caller how a background task ended: with its result, or with the error or message it
 * failed with.
 */
public interface OnTaskCompleteListener {
    void onTaskCompleted(Object result);

    void onTaskFailed(Object error);
}
