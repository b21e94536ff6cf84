/*
 * Reacts to a change in the account's recordings by flagging the screen's model. The screen
 * refreshes at once only if it is in the foreground.
 */
package app.recordings.details;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/** The account's recordings changed: the details screen marks its model changed and refreshes. */
public class RecordingsChangedAction implements Action1<Object> {
    public final RecordingDetailsFragment fragment;

    public RecordingsChangedAction(RecordingDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Object recordings) {
        // The change is announced on the thread that loaded the recordings; the screen is updated on the main thread.
        AndroidSchedulers.mainThread().createWorker().schedule(() -> {
            // The model can be null before the screen has one; the flag is then skipped.
            if (fragment.recordingModel != null) {
                fragment.recordingModel.changed = true;
            }
            // A screen that is not resumed keeps only the changed flag.
            if (fragment.isResumed()) {
                fragment.onRecordingsRefresh();
            }
        });
    }
}
