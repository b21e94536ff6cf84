/*
 * Params for a recording: the builder takes the channel and the recording, and the catchup flag is
 * set on the builder afterwards. The constructor copies all three, fixes media type and player
 * type to recording, and uses the recording's id as content id.
 */
package app.player.playback.params;

import android.content.Context;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.rest.data.Recording;

import app.channel.model.Channel;
import playerkit.config.PlaybackEnvironment;

/** Params of a recording, or of a catch-up program played from the network recording. */
public class MobiRecordingMediaPlayerParams extends MobiMediaPlayerParams {
    public final Channel channel;
    public final Recording recording;
    public final boolean catchup;

    public MobiRecordingMediaPlayerParams(Builder builder) {
        super(builder);
        channel = builder.channel;
        recording = builder.recording;
        catchup = builder.catchup;
        mediaType = MediaConstants.MEDIA_TYPE.RECORDING;
        playerType = PlayerType.RECORDING;
        // The recording must not be null, since its id is read here; the channel is only copied.
        contentId = recording.id;
    }

    /** Builder of {@link MobiRecordingMediaPlayerParams}. */
    public static class Builder extends MediaPlayerParamsBuilder<Builder> {
        public final Channel channel;
        public final Recording recording;
        /**
         * The constructor does not set this, so it stays false unless the caller assigns it before
         * building the params.
         */
        public boolean catchup;

        public Builder(Context context, Channel channel, Recording recording, PlaybackConfiguration configuration,
                       PlaybackEnvironment environment) {
            super(Builder.class, context, configuration, environment);
            this.channel = channel;
            this.recording = recording;
        }
    }
}
