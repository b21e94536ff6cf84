/*
 * The abstract handler that each UI subclasses for recording actions. The base class only holds
 * the context and the shared dictionary, and offers two helpers that end a request's dialog. A
 * caller passes its DialogDismissHandler along with each action, and the subclass calls
 * dismissDialog or uses createAlertBuilder so the handler hears once the dialog is gone. activate
 * and deactivate bracket work in progress; SeriesActionPresenter calls them around a save.
 */
package app.content.recording;

import android.content.Context;
import android.os.Bundle;

import com.symerex.client.connect.core.datasources.ContentData;

import app.content.action.ExtendCallback;
import app.content.util.dialog.DialogDismissHandler;
import app.util.dictionary.ClientDictionary;
import e.a.a.a.b.dialog.alert.AlertDialogFragment;

/**
 * The screens a recording action leads to (details, options, alerts, the spinner); each UI (TV,
 * phone) supplies its own. The dialog a recording request came from is told once it is done with.
 */
public abstract class BaseActionHandler {
    public final Context context;
    public final ClientDictionary dictionary;

    public BaseActionHandler(Context context) {
        this.context = context;
        // The dictionary is fetched once here, so strings come from the instance that was current
        // at construction.
        this.dictionary = ClientDictionary.getInstance();
    }

    public abstract void activate();

    public abstract void deactivate();

    public abstract void release();

    public abstract void reload();

    public abstract void openRecordingScreen(ContentData episodeData, DialogDismissHandler recordingHandler);

    public abstract void extendRecording(ContentData content, boolean confirm, ExtraTimeModel extraTime, ExtendCallback callback);

    public abstract void showRecordingDetails(ContentData episodeData, DialogDismissHandler recordingHandler);

    public abstract void showTimeAvailableAlert(rx.functions.Action0 onContinue, DialogDismissHandler recordingHandler);

    public abstract void showLoadingState();

    public abstract void openRecordingModel(RecordingDetailsModel model, DialogDismissHandler recordingHandler);

    public abstract void restoreFromBundle(Bundle savedInstanceState);

    /** Tells the handler (if any) that the request's dialog is done with. */
    public void dismissDialog(DialogDismissHandler recordingHandler) {
        // A null handler is allowed; in that case nobody is told.
        if (recordingHandler != null) {
            recordingHandler.onDialogDismissed();
        }
    }

    /** An alert builder whose dismissal tells the handler. */
    public AlertDialogFragment.AlertDialogBuilder createAlertBuilder(DialogDismissHandler recordingHandler) {
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder();
        // The lambda captures the handler, so every alert built here reports its own dismissal
        // through dismissDialog.
        builder.dismissListener = dialog -> dismissDialog(recordingHandler);
        return builder;
    }
}
