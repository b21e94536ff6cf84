/*
 * Connects recording actions to the TV user interface. Spinner and loading-state calls cast the
 * controller to TvControllerFragment, and screen changes cast the navigator to FragmentNavigator
 * to push details or options fragments. The confirmation and quota dialogs are built with
 * AlertDialogFragment builders, and their buttons are handled by listener objects that hold this
 * instance and the data the chosen action needs. Both references are cleared by release, so
 * release must come after the last action, because any later call would call a method on a null
 * controller or navigator.
 */
package app.recording.ui;

import android.content.Context;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.ImmutableMap;

import app.content.recording.BaseActionHandler;
import app.content.util.dialog.DialogDismissHandler;
import app.content.action.ExtendCallback;
import app.content.recording.ExtraTimeModel;
import app.content.recording.RecordingDetailsModel;
import app.util.dictionary.ClientDictionary;
import e.a.a.a.b.dialog.alert.AlertDialogFragment;
import app.playback.resume.FlowRouter;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.playback.resume.TvControllerFragment;
import app.recordings.details.RecordedDetailsFragment;
import app.recordings.details.RecordingDetailsFragment;
import app.recordings.details.ScheduledDetailsFragment;
import app.tv.ui.fragment.NavigationHost;

/**
 * Helper class to launch the recording action related UIs.
 */
public class RecordingActions extends BaseActionHandler {
    public NavigationHost navigator;
    public FlowRouter controller;

    /**
     * The context goes to the base handler. The navigator and controller are kept for the
     * navigation and spinner calls below.
     */
    public RecordingActions(Context context, NavigationHost navigator, FlowRouter controller) {
        super(context);
        this.navigator = navigator;
        this.controller = controller;
    }

    /**
     * Paired with deactivate. Both act on the same controller spinner.
     */
    @Override
    public void activate() {
        ((TvControllerFragment) controller).showSpinner();
    }

    @Override
    public void deactivate() {
        ((TvControllerFragment) controller).hideSpinner();
    }

    /**
     * Drops both references. From here on, every method that casts them fails.
     */
    @Override
    public void release() {
        if (navigator != null) {
            navigator = null;
        }
        if (controller != null) {
            controller = null;
        }
    }

    @Override
    public void reload() {
        ((TvControllerFragment) controller).hideLoadingState();
    }

    /**
     * The open dialog is dismissed before navigating. A program that already has a recording id
     * gets the recorded details screen; any other program gets the scheduled one. Both share the
     * RecordingDetailsFragment type, so the same episode data loading applies to either.
     */
    @Override
    public void openRecordingScreen(ContentData episodeData, DialogDismissHandler recordingHandler) {
        dismissDialog(recordingHandler);
        RecordingDetailsFragment recordingDetailsFragment;
        if (StringUtils.hasValue(RecordingUtils.INSTANCE.getRecordingId(episodeData.programId))) {
            recordingDetailsFragment = new RecordedDetailsFragment();
        } else {
            recordingDetailsFragment = new ScheduledDetailsFragment();
        }
        recordingDetailsFragment.loadEpisodeData(episodeData);
        ((FragmentNavigator) navigator).pushFragment(recordingDetailsFragment, true);
    }

    /**
     * The confirmation dialog is modal, and ExtendConfirmListener carries the content, extra time
     * and callback so the extension can run after the user answers. Without the flag,
     * RecordingExtender is called at once with this handler's navigator and controller.
     */
    @Override
    public void extendRecording(ContentData content, boolean isDownLoadedContent, ExtraTimeModel extraTime, ExtendCallback callback) {
        // With the flag set, confirm before extending
        if (isDownLoadedContent) {
            AlertDialogFragment.AlertDialogBuilder alertBuilder = new AlertDialogFragment.AlertDialogBuilder();
            alertBuilder.titleResId = R.string.extend_confirmation_title;
            alertBuilder.messageResId = R.string.extend_confirmation_message;
            alertBuilder.setButtons(R.string.yes, -1, R.string.no);
            alertBuilder.isModal = true;
            alertBuilder.actionHandler = new ExtendConfirmListener(this, content, extraTime, callback);
            alertBuilder.showDefault();
        } else {
            RecordingExtender.extend(content, extraTime, navigator, controller, callback);
        }
    }

    /**
     * The dialog is dismissed even when the id is empty. In that case the method returns without
     * opening anything.
     */
    @Override
    public void showRecordingDetails(ContentData episodeData, DialogDismissHandler recordingHandler) {
        dismissDialog(recordingHandler);
        if (StringUtils.isEmpty(episodeData.id)) {
            return;
        }
        ((FragmentNavigator) navigator).openContent(episodeData);
    }

    /**
     * A negative quota is clamped to zero, so a time_available of -5 is shown as "0". The two
     * placeholders in the localized message are replaced with the time and the carrier phone
     * number. TimeAvailableListener gets both the continue action and the dismiss handler so it
     * can act on any of the three buttons.
     */
    @Override
    public void showTimeAvailableAlert(rx.functions.Action0 onContinue, DialogDismissHandler recordingHandler) {
        final long timeAvailable = Math.max(RecordingManager.instance.getQuota().time_available, 0L);
        AlertDialogFragment.AlertDialogBuilder alertBuilder = createAlertBuilder(recordingHandler);
        alertBuilder.titleResId = R.string.are_you_sure_alert_title;
        alertBuilder.message = ClientDictionary.getInstance().getFormatted(R.string.time_available_alert_message,
                ImmutableMap.of(
                        "{TIME_AVAILABLE}", String.valueOf(timeAvailable),
                        "{CARRIER_PHONE_NUMBER}", ClientDictionary.getInstance().getString(R.string.carrier_phone_number)));
        alertBuilder.setButtons(R.string.rec_alert_continue, R.string.rec_alert_cancel, R.string.manage_recording_button_title);
        alertBuilder.isModal = true;
        alertBuilder.actionHandler = new TimeAvailableListener(this, onContinue, recordingHandler);
        alertBuilder.showDefault();
    }

    @Override
    public void showLoadingState() {
        ((TvControllerFragment) controller).showLoadingState();
    }

    /**
     * The null check throws before any field is set, so a pushed options fragment always has a
     * model.
     */
    @Override
    public void openRecordingModel(RecordingDetailsModel model, DialogDismissHandler recordingHandler) {
        RecordOptionsFragment optionsFragment = new RecordOptionsFragment();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(model, "model");
        optionsFragment.model = model;
        optionsFragment.recordingCallback = recordingHandler;
        ((FragmentNavigator) navigator).pushFragment(optionsFragment, true);
    }

    @Override
    public void restoreFromBundle(android.os.Bundle savedInstanceState) {
        throw new UnsupportedOperationException();
    }

    /**
     * Show toast that program is already being recorded
     *
     * @param recordingHandler {@link DialogDismissHandler}
     */
    public void showAlreadyRecordingToast(DialogDismissHandler recordingHandler) {
        // The toast uses the navigator's context, so the navigator must still be set. The dialog
        // is dismissed afterwards.
        String message = ClientDictionary.getInstance().getString(com.amarillo.tv.platform.R.string.program_is_already_being_recorded);
        ToastHelper.show(((FragmentNavigator) navigator).mContext, message);
        dismissDialog(recordingHandler);
    }
}
