/*
 * A success action for a recording model fetch. It only logs the fetched model together with the
 * time the fetch took, and stores nothing. The elapsed time comes from the ModelFetchContext it
 * was built with and is read when this action runs.
 */
package app.player.timeshift;

import android.content.Context;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import app.player.model.SessionModel;
import rx.functions.Action1;

/** Logs a fetched recording session model and how long the fetch took. */
public class RecordingFetchSuccess implements Action1<SessionModel> {
    public final ModelFetchContext fetchContext;
    public final Context context;

    public RecordingFetchSuccess(ModelFetchContext fetchContext, Context context) {
        this.fetchContext = fetchContext;
        this.context = context;
    }

    @Override
    public void call(SessionModel model) {
        Logger.getInstance().log("MediaSession", EventConstants.LogLevel.DEBUG, "recording model {} fetched in {} ms", model,
                fetchContext.elapsedMs());
    }
}
