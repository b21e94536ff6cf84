package app.client.core.common.content.media.log;

/**
 * The log of one playback's media events, handed to listeners together with the player's
 * quality-of-service figures ({@code PlaybackListener.onStatsUpdated}).
 */
public class MediaLog {
}
