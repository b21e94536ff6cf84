/*
 * An alert button listener for the extend prompt. It hands a confirmed extension to the recording
 * extender, along with the recording actions' navigator and controller.
 */
package app.recording.ui;

import com.symerex.client.connect.core.datasources.ContentData;

import app.content.action.ExtendCallback;
import app.content.recording.ExtraTimeModel;
import e.a.a.a.b.dialog.alert.Alert;

/** The extend confirmation's buttons: yes extends the recording, no leaves it. */
public class ExtendConfirmListener implements Alert.ButtonListener {
    public final RecordingActions actions;
    public final ContentData content;
    public final ExtraTimeModel extraTime;
    public final ExtendCallback callback;

    public ExtendConfirmListener(RecordingActions actions, ContentData content, ExtraTimeModel extraTime, ExtendCallback callback) {
        this.actions = actions;
        this.content = content;
        this.extraTime = extraTime;
        this.callback = callback;
    }

    @Override
    public void onDialogButtonClicked(int which) {
        // Any other button does nothing here, and the callback is not told.
        if (which == Alert.BUTTON_ACTION) {
            RecordingExtender.extend(content, extraTime, actions.navigator, actions.controller, callback);
        }
    }
}
