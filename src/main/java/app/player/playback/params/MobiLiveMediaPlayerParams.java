/*
 * Params for a live channel: the builder takes the channel, program, an optional alternate media
 * id and the timeshift flag. The constructor copies the common fields through the base class, then
 * fixes media type and player type to live and chooses the content id.
 */
package app.player.playback.params;

import android.content.Context;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.rest.data.ProgramData;

import app.channel.model.Channel;
import playerkit.config.PlaybackEnvironment;

/** Params of a live channel stream; an alternate media id (blackout switch) replaces the channel's. */
public class MobiLiveMediaPlayerParams extends MobiMediaPlayerParams {
    public final Channel channel;
    public final ProgramData program;
    public final boolean noTimeshift;

    public MobiLiveMediaPlayerParams(Builder builder) {
        super(builder);
        channel = builder.channel;
        program = builder.program;
        noTimeshift = builder.noTimeshift;
        mediaType = MediaConstants.MEDIA_TYPE.LIVE;
        playerType = PlayerType.LIVE;
        String alternate = builder.alternateMediaId;
        // A null or empty alternate id falls back to the channel's media id, so alternate null
        // with channel mediaId X gives X, while alternate Y gives Y. The channel must not be null
        // when no alternate id is given.
        contentId = alternate != null && !alternate.isEmpty() ? alternate : channel.mediaId;
    }

    /** Builder of {@link MobiLiveMediaPlayerParams}. */
    public static class Builder extends MediaPlayerParamsBuilder<Builder> {
        public final Channel channel;
        public final ProgramData program;
        public final String alternateMediaId;
        public final boolean noTimeshift;

        public Builder(Context context, Channel channel, ProgramData program, String alternateMediaId,
                       PlaybackEnvironment environment, PlaybackConfiguration configuration, boolean noTimeshift) {
            // Passing Builder.class lets the inherited setters return this builder type.
            super(Builder.class, context, configuration, environment);
            this.channel = channel;
            this.program = program;
            this.alternateMediaId = alternateMediaId;
            this.noTimeshift = noTimeshift;
        }
    }
}
