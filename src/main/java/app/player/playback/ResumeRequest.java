/*
 * A mutable request: the content is fixed at construction and every other option is a public field
 * that the caller sets before use. getUriPosition folds the mode flags into one start value.
 */
package app.player.playback;

import android.os.Bundle;
import android.util.TimingLogger;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * One request to play content on TV: the content, where to start (seconds; resume, catch-up,
 * start over or live), and how the TV shows it (loading screen, player, live mode).
 */
public class ResumeRequest {
    public final ContentData content;
    /** Start position in seconds from the start of the item, for a resume. */
    public long startPositionSec;
    public boolean resume;
    public boolean catchup;
    public boolean live;
    public boolean startOver;
    /** Whether the player UI shows once playing (the menu stays otherwise). */
    public boolean showPlayer = true;
    /** Whether the loading screen shows while the item loads. */
    public boolean showLoading = true;
    /** Whether the item plays in live mode whatever its type. */
    public boolean forceLiveMode;
    /** Whether the user asked for this playback (rather than a resume after an interruption). */
    public boolean playbackRequested = true;
    public TimingLogger timingLogger;
    public Object startOptions;
    public Bundle playbackExtras;

    public ResumeRequest(ContentData content) {
        this.content = content;
    }

    /** The start position the playback URI carries: -1 (live now), 0 (from the start) or the resume point. */
    public long getUriPosition() {
        // Start over takes precedence over resume and catch-up: with startOver and resume both set
        // and startPositionSec 300, the result is 0.
        if (startOver) {
            return 0L;
        }
        if (resume || catchup) {
            // A negative stored position is clamped to 0, so -5 gives 0 and 300 gives 300. With
            // none of startOver, resume or catchup set, the result is -1 whether or not live is
            // set.
            return Math.max(0L, startPositionSec);
        }
        return -1L;
    }
}
