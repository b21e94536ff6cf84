/*
 * Params for video on demand: the builder holds the VOD item. The constructor copies the common
 * fields, fixes media type and player type to VOD, and takes the item's id as content id.
 */
package app.player.playback.params;

import android.content.Context;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.rest.data.VideoOnDemandData;

import playerkit.config.PlaybackEnvironment;

/** Params of a video-on-demand stream. */
public class MobiVodMediaPlayerParams extends MobiMediaPlayerParams {
    public final VideoOnDemandData vod;

    public MobiVodMediaPlayerParams(Builder builder) {
        super(builder);
        vod = builder.vod;
        mediaType = MediaConstants.MEDIA_TYPE.VOD;
        playerType = PlayerType.VOD;
        // The VOD item must not be null, since its id is read during construction.
        contentId = vod.id;
    }

    /** Builder of {@link MobiVodMediaPlayerParams}. */
    public static class Builder extends MediaPlayerParamsBuilder<Builder> {
        public final VideoOnDemandData vod;

        public Builder(Context context, VideoOnDemandData vod, PlaybackEnvironment environment,
                       PlaybackConfiguration configuration) {
            super(Builder.class, context, configuration, environment);
            this.vod = vod;
        }
    }
}
