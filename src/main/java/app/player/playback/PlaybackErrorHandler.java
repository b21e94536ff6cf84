/*
 * Maps a numeric resolution error code to the response the user sees for playback: a dialog built
 * with AlertDialogFragment or NetworkErrorDialog, a toast, the subclass's play-options display, or
 * an error report. Subclasses supply the Context and the play-options display. The code 7 dialog
 * passes this handler and the failing ContentData to its delete and dismiss listeners.
 * refreshAfterDelete runs a recording deletion and keeps its Subscription in the shared field, so
 * a repeated request is ignored while one is still pending. Its success callback,
 * RecordingDeletedAction, reads getContext from this handler after the asynchronous delete
 * finishes.
 */
package app.player.playback;

import android.content.Context;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.ui.ToastHelper;

import app.content.util.alerts.AlertConfig;
import app.config.overrides.ConfigOverrides;
import e.a.a.a.b.dialog.alert.AlertDialogFragment;
import app.error.NetworkErrorDialog;
import app.content.util.logging.Logger;
import app.util.ErrorReporter;
import app.util.dictionary.ClientDictionary;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public abstract class PlaybackErrorHandler {

    public abstract Context getContext();

    /**
     * Used as the log tag only for error codes that match no case in showResolutionError.
     */
    public static final String TAG = "i0";

    /**
     * Holds the deletion started by refreshAfterDelete; when it is null or unsubscribed, a new
     * deletion may start.
     */
    public Subscription subscription;

    public abstract void showPlayOptions(ContentData contentData);

    /**
     * Each case shows its response and returns. An unknown code falls to default and is only
     * logged, so the user sees nothing. Each dialog case attaches an AlertConfig with level "MED"
     * and its own code through setCodeFrom, so every alert carries a distinct code.
     */
    public void showResolutionError(Context context, int errorCode, ContentData contentData) {
        switch (errorCode) {
            case 6:
                // The blackout alert is cancelable with a single OK button, and no action handler
                // is attached.
                AlertDialogFragment.AlertDialogBuilder alertDialogBuilder2 = new AlertDialogFragment.AlertDialogBuilder();
                alertDialogBuilder2.titleResId = R.string.alert_blackout_title;
                alertDialogBuilder2.messageResId = R.string.alert_blackout_message;
                AlertConfig blackoutAlertConfig = new AlertConfig("MED");
                blackoutAlertConfig.code = 33;
                alertDialogBuilder2.setCodeFrom(blackoutAlertConfig);
                alertDialogBuilder2.closeButtonTextResId = R.string.ok;
                alertDialogBuilder2.cancelable = true;
                alertDialogBuilder2.showDefault();
                return;
            case 7:
                Logger.getInstance().log("PLAYBACKSEQUENCE", EventConstants.LogLevel.VERBOSE, "Delete recording overlay for blackout content");
                AppManager.appComponent.getLocationProvider();
                ConfigOverrides.Location2.applyDynamicLocationCheck();
                AlertDialogFragment.AlertDialogBuilder alertDialogBuilder = new AlertDialogFragment.AlertDialogBuilder();
                alertDialogBuilder.titleResId = R.string.recording_not_available;
                alertDialogBuilder.messageResId = R.string.recording_not_available_text;
                AlertConfig deleteAlertConfig = new AlertConfig("MED");
                deleteAlertConfig.code = 34;
                alertDialogBuilder.setCodeFrom(deleteAlertConfig);
                alertDialogBuilder.setButtons(R.string.recording_not_available_delete_button, -1, -1);
                alertDialogBuilder.cancelable = true;
                // Both listeners receive this handler and the same ContentData that failed to
                // resolve; the false flag is passed to the dismiss listener as given.
                alertDialogBuilder.actionHandler = new DeleteRecordingListener(this, contentData);
                alertDialogBuilder.dismissListener = new RecordingDismissListener(this, false, contentData);
                alertDialogBuilder.showDefault();
                return;
            case 1:
                // Codes 1 and 4 use a long toast instead of a dialog, with the text looked up in
                // ClientDictionary.
                ToastHelper.show(context, ClientDictionary.getInstance().getString(R.string.play_action_not_playable), ToastHelper.Duration.LONG);
                return;
            case 4:
                Logger.getInstance().log("PLAYBACKSEQUENCE", EventConstants.LogLevel.VERBOSE, "Asset not available");
                ToastHelper.show(context, ClientDictionary.getInstance().getString(R.string.asset_not_available), ToastHelper.Duration.LONG);
                return;
            case 8:
                Logger.getInstance().log("PLAYBACKSEQUENCE", EventConstants.LogLevel.VERBOSE, "Disaster recovery is active");
                AlertDialogFragment.AlertDialogBuilder alertDialogBuilder3 = new AlertDialogFragment.AlertDialogBuilder();
                alertDialogBuilder3.messageResId = R.string.disaster_recovery_play;
                AlertConfig recoveryAlertConfig = new AlertConfig("MED");
                recoveryAlertConfig.code = 35;
                alertDialogBuilder3.setCodeFrom(recoveryAlertConfig);
                alertDialogBuilder3.cancelable = true;
                alertDialogBuilder3.showDefault();
                return;
            case 2:
                Logger.getInstance().log("PLAYBACKSEQUENCE", EventConstants.LogLevel.VERBOSE, "Play options overlay");
                // Delegates to the subclass, which decides how play options are shown for this
                // content.
                showPlayOptions(contentData);
                return;
            case 3:
                Logger.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, "onResolutionError, PROGRAM_NO_LONGER_AIRING");
                // Reuses the same alert that any other caller of showProgramNoLongerAiring gets.
                showProgramNoLongerAiring();
                return;
            case 5:
                Logger.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, "onResolutionError, INVALID_RECORDING");
                Logger.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, "Showing invalid recording alert");
                // Invalid recordings use NetworkErrorDialog with the server-not-available message
                // and a plain OK button, unlike the other dialog cases.
                NetworkErrorDialog.NetworkErrorDialogBuilder networkErrorDialogBuilder = new NetworkErrorDialog.NetworkErrorDialogBuilder("Invalid Recording");
                networkErrorDialogBuilder.messageResId = R.string.server_not_available_message;
                AlertConfig alertConfig = new AlertConfig("MED");
                alertConfig.code = 32;
                networkErrorDialogBuilder.setCodeFrom(alertConfig);
                networkErrorDialogBuilder.setOkButton();
                networkErrorDialogBuilder.showDefault();
                return;
            case 9:
                // The null third argument is passed to ErrorReporter as is.
                ErrorReporter.report(contentData, context, null);
                return;
            default:
                Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "onResolutionError::" + errorCode);
        }
    }

    /**
     * Builds an alert with a title and no message. ProgramAlertListener.INSTANCE is a shared
     * handler, so every such alert uses the same listener object.
     */
    public void showProgramNoLongerAiring() {
        Logger.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, "Showing program no longer airing alert");
        AlertDialogFragment.AlertDialogBuilder alertDialogBuilder = new AlertDialogFragment.AlertDialogBuilder();
        alertDialogBuilder.titleResId = R.string.program_not_airing_alert_tile;
        AlertConfig alertConfig = new AlertConfig("MED");
        alertConfig.code = 29;
        alertDialogBuilder.setCodeFrom(alertConfig);
        alertDialogBuilder.closeButtonTextResId = R.string.playback_options_alert_ok_btn;
        alertDialogBuilder.cancelable = true;
        alertDialogBuilder.actionHandler = ProgramAlertListener.INSTANCE;
        alertDialogBuilder.showDefault();
    }

    /**
     * Requires contentData.recording to be non-null, since its id is read directly. The
     * null-or-unsubscribed check drops repeated calls while a deletion is pending; once the
     * deletion completes or fails, the Subscription reports unsubscribed and the next call goes
     * through. Results are delivered on the Android main thread because the success action shows a
     * toast and sends a broadcast.
     */
    public final void refreshAfterDelete(final ContentData contentData) {
        if ((subscription == null || subscription.isUnsubscribed())) {
            subscription =
                    RecordingManager.instance.delete(contentData.recording.id).observeOn(AndroidSchedulers.mainThread()).subscribe(new RecordingDeletedAction(this), RecordingDeleteErrorAction.INSTANCE);
        }
    }
}
