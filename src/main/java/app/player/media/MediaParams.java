/*
 * A mutable holder that callers fill field by field before a MediaPlayerController uses it.
 * Nothing here checks the values.
 */
package app.player.media;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.mediaengine.PlayerType;

import playerkit.config.PlaybackEnvironment;

/** What a player is asked to play: the content, where to start and the entitlement to use. */
public class MediaParams {
    public MediaConstants.MEDIA_TYPE mediaType;
    /**
     * MediaPlayerController puts this into its debug name.
     */
    public PlayerType playerType;
    /** Id of the stream: channel media id, VOD id or recording id. */
    public String contentId;
    /** Start position in seconds: relative for VOD, absolute (epoch seconds) for live and recordings. */
    public long startPosition;
    /**
     * Seconds. The player gets a VOD end position only when this is set, so null means no end.
     */
    public Long duration;
    public String sku;
    public String zoneId;
    public PlaybackEnvironment environment;
}
