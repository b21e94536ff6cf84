/*
 * Turns dialog button clicks into calls. Built with a plain action, it runs that action for every
 * button. Built with a retry listener, it sends the close button to onCancel and all other buttons
 * to onRetry.
 */
package app.error;

import e.a.a.a.b.dialog.alert.Alert;
import rx.functions.Action0;

/**
 * Button listener of an error dialog that runs the given action (retry or restart) when a button
 * reported to it is clicked; a null action does nothing.
 */
public class ErrorDialogAction implements Alert.ButtonListener {
    private final Action0 action;
    /**
     * Set only by the listener constructor; while it is null, every button, close included, runs
     * the action.
     */
    private NetworkErrorDialog.RetryListener retryListener;

    public ErrorDialogAction(Action0 action) {
        this.action = action;
    }

    /** Reports the retry button to the listener's onRetry and the close button to its onCancel. */
    public ErrorDialogAction(NetworkErrorDialog.RetryListener retryListener) {
        // The method reference is bound to this listener right away, so a null listener throws
        // here rather than on click.
        this(retryListener::onRetry);
        this.retryListener = retryListener;
    }

    @Override
    public void onDialogButtonClicked(int which) {
        // Close is checked first, so with a listener it cancels instead of retrying.
        if (retryListener != null && which == Alert.BUTTON_CLOSE) {
            retryListener.onCancel();
        } else if (action != null) {
            action.call();
        }
    }
}
