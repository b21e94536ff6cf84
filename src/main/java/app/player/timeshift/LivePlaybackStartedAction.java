/*
 * A completion callback that copies the session's current item into the media session's metadata.
 * The request's ref id becomes the media id, the channel number and name become the subtitle, and
 * the program name becomes the title.
 */
package app.player.timeshift;

import android.support.v4.media.MediaMetadataCompat;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ProgramData;

import app.channel.model.Channel;

/** After a live channel started on the phone: the media session shows the channel and its program. */
public class LivePlaybackStartedAction implements rx.functions.Action0 {
    public final PlaybackSession session;
    public final PlaybackSession.PlaybackRequest request;

    public LivePlaybackStartedAction(PlaybackSession session, PlaybackSession.PlaybackRequest request) {
        this.session = session;
        this.request = request;
    }

    @Override
    public void call() {
        // With no model or no current item nothing is set, so the previous metadata stays in
        // place.
        if (session.sessionModel == null || session.sessionModel.currentPlayingItem == null) {
            return;
        }
        ContentData item = session.sessionModel.currentPlayingItem;
        Channel channel = item.channel;
        ProgramData program = item.program;
        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, request.refId);
        // Channel and program are each optional, and a missing one leaves its key unset; for
        // example, channel 7 named News gives the subtitle 7 News.
        if (channel != null) {
            metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, channel.number + " " + channel.name);
        }
        if (program != null) {
            metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, program.name);
        }
        session.mediaSession.setMetadata(metadata.build());
    }
}
