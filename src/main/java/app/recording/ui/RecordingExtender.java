/*
 * Runs a recording extension. It finds the content's recording, shows the TV controller's spinner,
 * sends the extend request with the model's extra time on the IO scheduler, and reports the
 * outcome to the callback on the main thread. The flow router is cast to TvControllerFragment, so
 * it must be one.
 */
package app.recording.ui;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.Recording;

import app.content.action.ExtendCallback;
import app.content.recording.ExtraTimeModel;
import app.playback.resume.FlowRouter;
import app.playback.resume.TvControllerFragment;
import app.recording.actions.ErrorDialog;
import app.tv.ui.fragment.NavigationHost;
import app.util.dictionary.ClientDictionary;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** Extends a recording by the model's extra minutes, with the spinner; a failure shows the recording error. */
public final class RecordingExtender {
    private RecordingExtender() {
    }

    public static void extend(ContentData content, ExtraTimeModel extraTime, NavigationHost navigator, FlowRouter controller, ExtendCallback callback) {
        // The content's own recording is used first; otherwise it is looked up by program id.
        Recording recording = content.recording != null ? content.recording : RecordingUtils.INSTANCE.getRecordingForProgram(content.programId);
        // Without a recording the callback gets false at once, and no spinner or request is
        // started.
        if (recording == null) {
            callback.onExtendResult(false);
            return;
        }
        TvControllerFragment shell = (TvControllerFragment) controller;
        shell.showSpinner();
        RecordingManager.instance.extend(recording.id, extraTime.getExtraTime())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // On both paths the spinner is hidden before the callback runs.
                    shell.hideSpinner();
                    callback.onExtendResult(true);
                }, e -> {
                    shell.hideSpinner();
                    callback.onExtendResult(false);
                    // The error dialog opens after the callback and has no retry or dismiss
                    // action.
                    new ErrorDialog(e, null, null, ClientDictionary.getInstance()).handleError();
                });
    }
}
