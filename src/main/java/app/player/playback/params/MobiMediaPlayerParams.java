/*
 * Base of the live, recording and VOD params: its constructor copies the shared builder fields.
 * Media type, player type and content id are left for each subclass constructor to set after super
 * returns.
 */
package app.player.playback.params;

import com.symerex.client.connect.core.media.params.PlaybackConfiguration;

import app.player.media.MediaParams;

/** Player params built by one of the builders, with the request options they were made for. */
public abstract class MobiMediaPlayerParams extends MediaParams {
    public final PlaybackConfiguration configuration;

    protected MobiMediaPlayerParams(MediaPlayerParamsBuilder<?> builder) {
        configuration = builder.configuration;
        environment = builder.environment;
        startPosition = builder.startPosition;
        duration = builder.duration;
        sku = builder.sku;
        zoneId = builder.zoneId;
    }
}
