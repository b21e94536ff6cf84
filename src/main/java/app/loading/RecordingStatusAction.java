/*
 * Decides what follows a recording that played to its end, using a freshly fetched copy of it. If
 * the copy's status is "ongoing" and its channel is in the channel model, that channel's live
 * content plays through PostPlaybackNavigator. In every other case the player is left without
 * stopping the session.
 */
package app.loading;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.Recording;

import app.ContentDataFactory;
import app.channel.model.Channel;
import com.symerex.client.connect.core.AppManager;
import rx.functions.Action1;

/**
 * A recording played to its end, fetched again: one still recording continues live on its
 * channel; otherwise the player is left.
 */
public class RecordingStatusAction implements Action1<Recording> {
    public final Object controller;
    public final ContentData content;
    public final Object navigator;
    public final Recording recording;

    public RecordingStatusAction(Object controller, ContentData content, Object navigator, Recording recording) {
        this.controller = controller;
        this.content = content;
        this.navigator = navigator;
        this.recording = recording;
    }

    @Override
    public void call(Recording fetched) {
        PostPlaybackNavigator next = new PostPlaybackNavigator(navigator, controller);
        // Several cases fall through to exit(false): a null fetch, any status other than
        // "ongoing", and an ongoing recording whose channel id is not found.
        if (fetched != null && "ongoing".equals(fetched.recording_status)) {
            Channel channel = AppManager.getModels().channels().getChannel(fetched.channel_id);
            if (channel != null) {
                next.playContent(ContentDataFactory.fromChannel(channel));
                return;
            }
        }
        next.exit(false);
    }
}
