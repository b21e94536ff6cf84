/*
 * A map step for a model fetch. When the request asked for catch-up it flags the model as
 * catch-up, changing the model object itself and returning that same object.
 */
package app.player.timeshift;

import app.player.model.SessionModel;
import rx.functions.Func1;

/** Marks a fetched model as catch-up when its request asked for catch-up. */
public class SessionModelMapper implements Func1<SessionModel, SessionModel> {
    public final PlaybackSession.PlaybackRequest request;

    public SessionModelMapper(PlaybackSession.PlaybackRequest request) {
        this.request = request;
    }

    @Override
    public SessionModel call(SessionModel model) {
        if (request.isCatchup) {
            model.isCatchup = true;
            // An existing catchupItem is kept; only a missing one is filled from the item playing
            // now.
            if (model.catchupItem == null) {
                model.catchupItem = model.currentPlayingItem;
            }
        }
        return model;
    }
}
