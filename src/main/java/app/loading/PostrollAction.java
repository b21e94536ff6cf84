/*
 * Stores a loaded postroll. The postroll's next content is written onto the playing item, where
 * the play-next button reads it. The model is also handed to TvControllerFragment's static
 * postroll back handler when one exists.
 */
package app.loading;

import app.playback.model.PlaybackInfo;
import app.playback.resume.TvControllerFragment;
import app.client.connect.platform.tv.postroll.PostrollBackHandler;
import app.postroll.PostrollModel;
import rx.functions.Action1;

/** Keeps the loaded postroll of the item playing, and its next item for the play-next button. */
public class PostrollAction implements Action1<PostrollModel> {
    public final PlaybackInfo item;

    public PostrollAction(PlaybackInfo item) {
        this.item = item;
    }

    @Override
    public void call(PostrollModel model) {
        item.nextItem = model.nextContent;
        PostrollBackHandler handler = TvControllerFragment.sPostrollHandler;
        if (handler != null) {
            handler.model = model;
            // The handler gets the new model and has its ended flag reset at the same time.
            handler.ended = false;
        }
    }
}
