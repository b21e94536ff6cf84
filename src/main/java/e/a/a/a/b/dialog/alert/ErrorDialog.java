/*
 * Error alert whose title, message and analytics fields are first chosen from an ErrorType and
 * then overridden by values set on ErrorDialogBuilder. The builder gets the type from a Throwable,
 * from an explicit ErrorType, or by copying an existing dialog. When shown with an activity,
 * showWithListener writes a detailed log dump and publishes an ErrorEvent chosen by
 * analyticsCategory. For a network error on a non-TV device with no connectivity, it hands off to
 * the network error handler instead of showing. Otherwise it attaches a dismiss listener when one
 * is known and runs the superclass show.
 */
package e.a.a.a.b.dialog.alert;

import android.app.Activity;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.util.NetworkUtil;

import app.content.util.ContentUtils;
import app.di.recording.AppComponent;
import app.content.util.logging.Logger;
import app.playback.resume.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import retrofit2.HttpException;

/**
 * Alert Dialog for error cases, such as service error, network error.
 */
public class ErrorDialog extends Alert {

    public ErrorType errorType;
    /**
     * Called back on user dismissal through DismissErrorListener. It comes from the builder or, if
     * the builder had none, from the listener passed to showWithListener.
     */
    public ErrorDismissListener errorCause;
    public Throwable throwable;
    /**
     * Selects the analytics branch in showWithListener. "NONE" sends nothing, and unknown values
     * go to the default branch.
     */
    public String analyticsCategory;
    public String analyticsType;
    public String analyticsMessage;

    public ErrorDialog(ErrorDialogBuilder builder) {
        super(builder);
    }

    @Override
    public boolean isClosable() {
        // Closable only when the error is fatal, as setCloseButton makes it, or when it is a
        // deep-link error.
        return fatal || errorType == ErrorType.DEEPLINK_ERROR;
    }

    @Override
    public void initTag() {
        logTag = ErrorDialog.class.getSimpleName();
    }

    /**
     * Turns dismissOnCloseButton off after the superclass checks, whatever the builder asked for.
     * Builders start with R.string.ok as the close text, so the throw catches a value cleared to
     * -1.
     */
    @Override
    public void validate() {
        super.validate();

        dismissOnCloseButton = false;

        if (closeButtonTextResId == -1) {
            throw new IllegalStateException("Button not set, Error Dialog should have a button!");
        }
    }

    /**
     * Works in passes. It copies the builder fields, sets defaults per ErrorType, and lets
     * explicit builder ids and analytics strings override those defaults. Finally, non-empty
     * message or title text clears the matching resource id.
     */
    @Override
    public void applyBuilder(DialogBuilder builder) {
        super.applyBuilder(builder);

        ErrorDialogBuilder edb = (ErrorDialogBuilder) builder;
        errorCause = edb.errorListener;
        errorType = edb.errorType;
        analyticsMessage = edb.analyticsMessage;
        throwable = edb.throwable;

        // set defaults
        switch (errorType) {
            case AUTH_FAILURE:
                titleResId = R.string.auth_failure_header;
                messageResId = R.string.error_mag_auth_fail;
                analyticsType = "Auth error";
                analyticsCategory = "error_auth";
                break;
            case MEDIA_ERROR:
                titleResId = R.string.media_error_title;
                messageResId = R.string.media_error_message;
                break;
            case NETWORK_ERROR:
                titleResId = R.string.no_network_error_title;
                messageResId = R.string.no_network_error_message;
                analyticsType = "Generic network error";
                analyticsCategory = "error_network";
                break;
            case DATA_ERROR:
                titleResId = R.string.server_error_alert_title;
                messageResId = R.string.no_data_error_alert_message;
                analyticsType = "No data";
                analyticsCategory = "error_network";
                break;
            case SERVER_ERROR:
                titleResId = R.string.server_error_alert_title;
                messageResId = R.string.server_error_alert_message;
                analyticsType = "Generic server error";
                analyticsCategory = "error_network";
                break;
            case DEEPLINK_ERROR:
                titleResId = R.string.deeplink_error_title;
                messageResId = R.string.deeplink_error_message;
                analyticsType = "Generic data error";
                analyticsCategory = "error_network";
                break;
            // Keeps whatever title the copied builder had, forces an OK button and opts out of
            // analytics with "NONE".
            case ALERT_LOCATION_INVALID_COUNTRY:
                messageResId = R.string.alert_location_invalid_country_message;
                closeButtonTextResId = R.string.ok;
                analyticsCategory = "NONE";
                break;
            // Also taken by any type not listed above.
            case GENERIC_ERROR:
            default:
                titleResId = R.string.server_error_title;
                messageResId = R.string.generic_server_error;
                analyticsType = "Generic data error";
                analyticsCategory = "error_network";
                break;
        }

        // override defaults with values set on the builder
        if (edb.messageResId != -1) {
            messageResId = edb.messageResId;
        }

        if (edb.titleResId != -1) {
            titleResId = edb.titleResId;
        }

        if (StringUtils.hasText(edb.analyticsType)) {
            analyticsType = edb.analyticsType;
        }

        if (StringUtils.hasText(edb.analyticsCategory)) {
            analyticsCategory = edb.analyticsCategory;
        }

        // configure dialog
        if (StringUtils.hasText(message)) {
            messageResId = -1;
        }

        if (StringUtils.hasText(title)) {
            titleResId = -1;
        }
    }

    @Override
    public void show(Activity activity) {
        showWithListener(activity, null);
    }

    /**
     * Everything up to the connectivity check runs only with a non-null activity. showDefault
     * therefore shows the dialog with no logging, no analytics and no hand-off.
     */
    public void showWithListener(Activity activity, ErrorDismissListener listener) {
        if (activity != null) {
            Logger.getInstance().log(logTag, EventConstants.LogLevel.INFO, "ErrorAlert, Handled error. " + describeError());

            // collect information for logging error completely
            StringBuilder dump = new StringBuilder(150);

            dump.append("\n================================================\n");
            dump.append("Error Alert dialog was shown. Here are dialog details:\n");
            dump.append(describeError());

            String triageDaisy = null;
            dump.append("\n\nFollowing is stack trace of moment when Error Alert was created and queued.");
            dump.append("\n================================================\n");
            dump.append(triageDaisy);

            // print full stack-trace of inner throwable
            if (throwable != null) {
                StringWriter sw = new StringWriter();
                throwable.printStackTrace(new PrintWriter(sw));

                dump.append("\n================================================\n");
                dump.append("Error Alert was caused by particular exception. Following is stack trace of that exception.");
                dump.append("\n================================================\n");
                dump.append(sw.toString());
                dump.append("\n================================================\n");
            }
            Logger.getInstance().log(logTag, EventConstants.LogLevel.ERROR, dump.toString());

            // analytics tracking...
            EventConstants.LogLevel ae = EventConstants.LogLevel.DEBUG; // Analytic Errors

            // use message for event analytics if not set by creator
            if (StringUtils.isEmpty(analyticsMessage)) {
                analyticsMessage = resolveText(message, messageResId);
            }

            // A null category matches no case; every error type except
            // MEDIA_ERROR sets one.
            switch (String.valueOf(analyticsCategory)) {
                // Each branch other than "NONE" publishes one ErrorEvent and writes a debug log.
                // For example, "error_network" with type "No data" gives an event with "Network
                // Error". Only a category set on a builder can reach "error_subscription", since
                // no ErrorType default uses it.
                case "error_network":
                    Logger.getInstance().analytics.errorEvents.onNext(new ErrorEvent(analyticsType, analyticsMessage, "Network Error"));
                    Logger.getInstance().log(logTag, ae, "NETWORK ERROR: {}", analyticsMessage);
                    break;
                case "error_auth":
                    Logger.getInstance().analytics.errorEvents.onNext(new ErrorEvent(analyticsType, analyticsMessage, "Authentication Error"));
                    Logger.getInstance().log(logTag, ae, "AUTH ERROR: {}", analyticsMessage);
                    break;
                case "error_subscription":
                    Logger.getInstance().analytics.errorEvents.onNext(new ErrorEvent(analyticsType, analyticsMessage, "System Error"));
                    Logger.getInstance().log(logTag, ae, "PURCHASE ERROR: {}", analyticsMessage);
                    break;
                case "NONE":
                    // do nothing
                    break;
                default:
                    Logger.getInstance().analytics.errorEvents.onNext(new ErrorEvent(analyticsType, analyticsMessage, "System Error"));
                    Logger.getInstance().log(logTag, ae, "GENERIC ERROR: {}", analyticsMessage);
                    break;
            }

            // On a non-TV device with no connection, network errors go to the shared network error
            // handler. The method returns before a listener is attached or the alert is shown, but
            // the event above has already been sent.
            if (errorType == ErrorType.NETWORK_ERROR && !AppManager.isTvDevice()
                    && !NetworkUtil.isNetworkAvailable(activity)) {
                AppManager.getAppComponent().getNetworkErrorHandler().handleNetworkError(activity);
                return; // do not display error alert
            }
        }

        // attach listener for dismiss event, if there is any
        this.errorCause = errorCause != null ? errorCause : listener;
        if (errorCause != null) {
            dismissListener = new DismissErrorListener(this);
        }

        // show error alert
        super.show(activity);
    }

    /**
     * Unlike toString, this resolves the title, message and close button through resolveText
     * instead of printing raw fields. showWithListener uses it for both of its log lines.
     */
    public String describeError() {
        StringBuilder description = new StringBuilder(100);

        description.append("Error Alert: ").append("ErrorType='").append(errorType);
        description.append("', Title='").append(resolveText(title, titleResId));
        description.append("', Message='").append(resolveText(message, messageResId));
        description.append("',").append("\n").append("Code='").append(code);
        description.append("',").append("\n").append("IsCancelable='").append(cancelable);
        description.append("', IsFatalError='").append(fatal);
        description.append("', CloseButtonText='").append(resolveText("", closeButtonTextResId));
        description.append("',").append("\n").append("Analytics.Category='").append(analyticsCategory);
        description.append("', Analytics.Type='").append(analyticsType);
        description.append("', Analytics.Message='");

        return description.append(analyticsMessage).append("'").toString();
    }

    /**
     * Prints raw fields, so the close button appears as its numeric resource id and an unresolved
     * title or message as null.
     */
    @Override
    public String toString() {
        StringBuilder description = new StringBuilder(50);

        description.append("Error Alert: ").append("ErrorType='").append(errorType);
        description.append("', Title='").append(title);
        description.append("', Message='").append(message);
        description.append("', Code='").append(code);
        description.append("', IsCancelable='").append(cancelable);
        description.append("', IsFatalError='").append(fatal);
        description.append("', CloseButtonText='").append(closeButtonTextResId);
        description.append("', Analytics.Category='").append(analyticsCategory);
        description.append("', Analytics.Type='").append(analyticsType);
        description.append("', Analytics.Message='");

        return description.append(analyticsMessage).append("'").toString();
    }

    public interface ErrorDismissListener {
        void onUserDismissedError(ErrorType errorType);
    }

    /**
     * Builder for ErrorDialog.
     * Title, message and analytics values default by ErrorType unless they are set explicitly on the builder.
     */
    public static class ErrorDialogBuilder extends DialogBuilder {

        public ErrorType errorType;
        public String analyticsType;
        public String analyticsCategory;
        public String analyticsMessage;
        public ErrorDismissListener errorListener;
        public Throwable throwable;

        // CONSTRUCTORS

        public ErrorDialogBuilder(Throwable throwable) {
            super();

            ErrorType errorType = ErrorType.SERVER_ERROR;

            if (throwable instanceof IOException) {
                errorType = ErrorType.NETWORK_ERROR;
            } else if (throwable instanceof HttpException) {
                errorType = ErrorType.SERVER_ERROR;
            } else if (throwable instanceof SimpleException) {
                SimpleException element = (SimpleException) throwable;
                errorType = element.getErrorType();

                // A SimpleException's message becomes the dialog text, except for network and
                // server types, which keep their standard resources.
                if (errorType != ErrorType.NETWORK_ERROR
                        && errorType != ErrorType.SERVER_ERROR) {
                    message = element.getLocalizedMessage();
                }
            } else {
                errorType = ErrorType.GENERIC_ERROR;
            }

            // finish initialization
            this.errorType = errorType;
            this.throwable = throwable;
        }

        /**
         * Leaves throwable null and uses the type as given; a null type fails later in
         * applyBuilder's switch.
         */
        public ErrorDialogBuilder(ErrorType errorType) {
            this.errorType = errorType;
        }

        // re-create builder from current ErrorDialog
        public ErrorDialogBuilder(ErrorDialog errorDialog) {
            super();

            errorType = errorDialog.errorType;

            closeButtonTextResId = errorDialog.closeButtonTextResId;
            messageResId = errorDialog.messageResId;
            titleResId = errorDialog.titleResId;

            message = errorDialog.message;
            title = errorDialog.title;
            code = errorDialog.code;

            analyticsType = errorDialog.analyticsType;
            analyticsCategory = errorDialog.analyticsCategory;
            analyticsMessage = errorDialog.analyticsMessage;

            errorListener = errorDialog.errorCause;

            dialogListener = errorDialog.dialogListener;
            fatal = errorDialog.fatal;
            cancelable = errorDialog.cancelable;
        }

        @Override
        public Alert createDialog() {
            return new ErrorDialog(this);
        }

        /**
         * Turning cancelable off also turns off dismissOnCloseButton; turning it back on does not
         * restore that flag.
         */
        public ErrorDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;

            if (!cancelable) {
                dismissOnCloseButton = false;
            }

            return this;
        }

        public ErrorDialogBuilder setMessageText(String message) {
            return (ErrorDialogBuilder) setCode(message);
        }

        /**
         * The code comes from ContentUtils.getDiagnosticCode for the given domain and operation
         * id, replacing any earlier code.
         */
        public ErrorDialogBuilder setCodeFromThrowable(String domain, int operationId, Throwable throwable) {
            code = ContentUtils.getDiagnosticCode(throwable, domain, operationId);
            return this;
        }

        /**
         * Marks the error fatal and non-cancelable with a Close button, which also makes
         * isClosable return true.
         */
        public ErrorDialogBuilder setCloseButton() {
            fatal = true;
            cancelable = false;
            closeButtonTextResId = R.string.close;
            return this;
        }
    }
}
