/*
 * An immutable value passed to playback code; all three fields are final and set once in the
 * constructor.
 */
package app.tv.client.core.platform.playback.request;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * What to play: the content, the position to start at (seconds; -1 for live now), and whether a
 * program on air is played as itself (catch-up, start over) rather than through its channel.
 */
public class PlaybackRequest {
    public final ContentData content;
    public final long position;
    public final boolean ignoreChannel;

    public PlaybackRequest(ContentData content, long position, boolean ignoreChannel) {
        this.content = content;
        this.position = position;
        this.ignoreChannel = ignoreChannel;
    }
}
