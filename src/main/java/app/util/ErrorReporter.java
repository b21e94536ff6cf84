/*
 * Turns empty searches and failures into user-facing text, dialogs and log entries. All text comes
 * through ClientDictionary, so a backend dictionary entry overrides the app's string of the same
 * resource name. Dialogs are built by setting fields on an AlertDialogFragment.AlertDialogBuilder
 * and then calling showDefault, and nothing is returned to the caller.
 */
package app.util;

import com.amarillo.tv.platform.R;

import app.util.dictionary.ClientDictionary;

/** Builds the messages the screens show when something finds nothing or fails. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** The "no results" message of a search, naming what was searched for. */
    public static String formatNoResults(String keyword) {
        // A null keyword is passed as an empty string, so the placeholder is filled with nothing
        // instead of the word null that String.format would write.
        return ClientDictionary.getInstance().getString(R.string.search_no_results, keyword == null ? "" : keyword);
    }

    /**
     * A "Do Not Sell" call failed: logs the failure with the choices the screen now holds and
     * shows the message of {@code messageResId} over the current screen.
     */
    public static void showError(int messageResId, Throwable error, app.content.util.DnsSettings settings) {
        // Both flags are logged as false when settings is null, and the error fills the first
        // placeholder.
        app.content.util.logging.Logger.getInstance().log("DNS", com.symerex.client.connect.core.log.event.EventConstants.LogLevel.ERROR,
                "Do Not Sell call failed: {} (device {}, account {})", error,
                settings != null && settings.isLocalDnsEnabled(), settings != null && settings.isGlobalDnsEnabled());
        e.a.a.a.b.dialog.alert.AlertDialogFragment.AlertDialogBuilder builder = new e.a.a.a.b.dialog.alert.AlertDialogFragment.AlertDialogBuilder();
        builder.titleResId = R.string.dns_personal_text;
        // The message is set as resolved text, not as a resource id, so it already carries any
        // dictionary override.
        builder.message = ClientDictionary.getInstance().getString(messageResId);
        builder.showDefault();
    }

    /** A playback of the content failed for another reason (resolution code 9): logged with what was asked for. */
    public static void report(com.symerex.client.connect.core.datasources.ContentData content, android.content.Context context, Throwable cause) {
        // This only logs and shows nothing; without content, the id and type are logged as null.
        app.content.util.logging.Logger.getInstance().log("ErrorReporter", com.symerex.client.connect.core.log.event.EventConstants.LogLevel.ERROR,
                "Playback of {} ({}) failed: {}", content != null ? content.id : null, content != null ? content.type : null, cause);
    }

    /** A recording asked for while the channel is blacked out: says it is not available now. */
    public static void showBlackoutError() {
        e.a.a.a.b.dialog.alert.AlertDialogFragment.AlertDialogBuilder builder = new e.a.a.a.b.dialog.alert.AlertDialogFragment.AlertDialogBuilder();
        builder.titleResId = R.string.blackout_recording_error_title;
        builder.messageResId = R.string.blackout_recording_error_message;
        builder.showDefault();
    }

    /** The "no results" message of a search (the TV search's name for {@link #formatNoResults}). */
    public static String formatMessage(String query) {
        return formatNoResults(query);
    }
}
