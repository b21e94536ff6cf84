/*
 * Takes a snapshot of a session model when it is built: the current item, metadata made from that
 * item with the next episode attached, and a live-channel flag taken from catch-up or a channel
 * recording. Only nextItem can change afterwards. The recording and trick-play checks read the
 * model and the content's program each time they are called.
 */
package app.playback.model;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.rest.data.Recording;

import app.media.metadata.MediaMetadata;
import app.player.model.SessionModel;

/**
 * The item a playback session plays now, as the player screens see it: its content, metadata,
 * the next item to offer at its end, and whether it was reached from a live channel.
 */
public class PlaybackInfo {
    public final SessionModel model;
    public final ContentData content;
    public final MediaMetadata metadata;
    public ContentData nextItem;
    /** A recording or catch-up started from a live channel (its end returns to the channel's program). */
    public final boolean fromLiveChannel;

    public PlaybackInfo(SessionModel model) {
        this.model = model;
        // Content may be null when nothing is loaded; metadata is then null too, and the next
        // episode is not attached.
        this.content = model.currentPlayingItem;
        this.metadata = content != null ? new MediaMetadata(content) : null;
        if (metadata != null) {
            metadata.nextContent = model.nextEpisode;
        }
        // Any catch-up counts as coming from a live channel, even with null content. A recording
        // counts only when its content has a channel id.
        this.fromLiveChannel = model.isCatchup || (content != null && content.getChannelId() != null
                && model.mediaType == MediaConstants.MEDIA_TYPE.RECORDING);
    }

    /** The recording being played, or null. */
    public Recording getRecording() {
        return model.getRecording();
    }

    /** Trick play is refused for the item: its program's "playback_restrictions" metadata holds NO_FF. */
    public boolean isTrickPlayRestricted() {
        com.symerex.client.rest.data.ProgramData program = content != null ? content.program : null;
        if (program == null || program.extended_metadata_attribute == null) {
            return false;
        }
        for (com.symerex.client.rest.data.ExtendedMetaData meta : program.extended_metadata_attribute) {
            // The test is a substring match, so a value that holds NO_FF among other text also
            // matches; the first match ends the loop.
            if ("playback_restrictions".equals(meta.fieldName) && meta.fieldValue != null && meta.fieldValue.contains("NO_FF")) {
                return true;
            }
        }
        return false;
    }
}
