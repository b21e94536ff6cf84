/*
 * ResumeRequest subtype for next-episode playback. It adds only the autoPlay flag, which is false
 * unless set, and launches through ResumePlaybackTask like any other request.
 */
package app.loading.dialog;

import com.symerex.client.connect.core.datasources.ContentData;

import app.player.playback.ResumeRequest;

/** A request to play the next episode; {@code autoPlay} when it starts without the user choosing it. */
public class NextEpisodeRequest extends ResumeRequest {
    public boolean autoPlay;

    public NextEpisodeRequest(ContentData content) {
        super(content);
    }
}
