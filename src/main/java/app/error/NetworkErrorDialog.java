/*
 * Builds and shows a modal network-error alert. NetworkErrorDialogBuilder starts from a
 * server-unavailable title and message with cancel and try-again buttons, and may flag a timeout
 * after a connectivity check. createDialog builds the dialog, which keeps the builder's analytics
 * category and, in applyBuilder, switches to the timeout title and message when the flag is set.
 * show logs the error only when an activity is given, reads the timeout case back from the message
 * resource, publishes an ErrorEvent to the analytics error stream, and then hands off to the
 * superclass show.
 */
package app.error;

import android.app.Activity;
import android.content.Context;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.util.NetworkUtil;

import e.a.a.a.b.dialog.alert.Alert;
import e.a.a.a.b.dialog.alert.DialogBuilder;
import app.content.util.logging.Logger;

public class NetworkErrorDialog extends Alert {
    /**
     * Copied from the builder in the constructor; within this class it is read only by the timeout
     * debug log in show.
     */
    public final String analyticsCategory;

    public NetworkErrorDialog(NetworkErrorDialogBuilder builder) {
        super(builder);
        analyticsCategory = builder.analyticsCategory;
    }

    /**
     * The superclass copy runs first so the timeout resources below win over it. The cast needs a
     * NetworkErrorDialogBuilder, which createDialog always passes.
     */
    @Override
    public void applyBuilder(DialogBuilder builder) {
        super.applyBuilder(builder);

        NetworkErrorDialogBuilder nedb = (NetworkErrorDialogBuilder) builder;

        if (nedb.timeoutOccurred) {
            titleResId = R.string.network_timeout_error_title;
            messageResId = R.string.network_timeout_error_message;
        }
    }

    @Override
    public void initTag() {
        logTag = NetworkErrorDialog.class.getSimpleName();
    }

    @Override
    public void show(Activity activity) {
        // Only the handled-error log line needs an activity; the analytics event below is sent
        // even when the activity is null.
        if (activity != null) {
            Logger.getInstance().log(logTag, EventConstants.LogLevel.ERROR, "ErrorAlert, Handled error. " + toString());
        }

        // Timeout is read back from messageResId, which applyBuilder sets to the timeout message
        // when the builder's flag was set.
        boolean timeoutOccurred = messageResId == R.string.network_timeout_error_message;
        if (timeoutOccurred) {
            Logger.getInstance().log(
                    "NET008DEBUG",
                    EventConstants.LogLevel.DEBUG,
                    "Showing (modal) network timeout error due to {}", analyticsCategory);
        }

        String message = resolveText(NetworkErrorDialog.this.message, messageResId);

        // A timeout gives the pair "Generic server error" and "Network Error"; any other case
        // gives "Generic error" and "System Error".
        ErrorEvent event = new ErrorEvent(
                timeoutOccurred ? "Generic server error" : "Generic error",
                message,
                timeoutOccurred ? "Network Error" : "System Error");
        Logger.getInstance().analytics.errorEvents.onNext(event);

        super.show(activity);
    }

    /**
     * Always closable, unlike ErrorDialog, which is closable only when the error is fatal or a
     * deep-link error.
     */
    @Override
    public boolean isClosable() {
        return true;
    }

    public interface RetryListener {
        void onCancel();

        void onRetry();
    }

    /**
     * Defaults describe a modal server-unavailable error with cancel and try-again buttons.
     * Callers change fields before createDialog or show read them.
     */
    public static class NetworkErrorDialogBuilder extends DialogBuilder {

        public boolean timeoutOccurred;
        public Throwable cause;
        public String analyticsCategory;

        public NetworkErrorDialogBuilder(String analyticsCategory) {
            super();

            closeButtonTextResId = R.string.cancel;
            retryButtonTextResId = R.string.try_again;
            messageResId = R.string.server_not_available_message;
            titleResId = R.string.server_not_available_title;
            isModal = true;

            this.analyticsCategory = analyticsCategory;
        }

        @Override
        public Alert createDialog() {
            return new NetworkErrorDialog(this);
        }

        /**
         * Wraps the retry action in an ErrorDialogAction and stores it as the button handler,
         * replacing any earlier handler.
         */
        public NetworkErrorDialogBuilder setActionHandler(final rx.functions.Action0 retryAction) {
            this.actionHandler = new ErrorDialogAction(retryAction);
            return this;
        }

        /**
         * The text goes to setCode, so it fills code, not message. Text that StringUtils.hasText
         * rejects leaves code unchanged. The cast holds because setCode returns this.
         */
        public NetworkErrorDialogBuilder setMessageText(String message) {
            return (NetworkErrorDialogBuilder) setCode(message);
        }

        /**
         * Stores the text as the message and sets messageResId to -1, the unset value used across
         * DialogBuilder.
         */
        public NetworkErrorDialogBuilder setCodeText(String text) {
            messageResId = -1;
            message = text;
            return this;
        }

        /**
         * A null context leaves the flag as it was. Otherwise the flag becomes true when no
         * network is available, and applyBuilder then picks the timeout texts.
         */
        public NetworkErrorDialogBuilder setNetworkCheck(Context contextApplication) {
            NetworkErrorDialogBuilder retval = this;

            // without a working connection the error is shown as a timeout
            if (contextApplication != null)
                timeoutOccurred = !NetworkUtil.isNetworkAvailable(contextApplication);

            return retval;
        }

        /**
         * Makes the dialog show a single OK button; -1 marks the retry button text as unset.
         */
        public NetworkErrorDialogBuilder setOkButton() {
            closeButtonTextResId = R.string.ok;
            retryButtonTextResId = -1;
            return this;
        }
    }
}
