/*
 * update returns the new visibility; passing that back as shown on the next call makes it touch
 * the button and its focus only when the state flips.
 */
package app.core.util;

import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import com.symerex.client.connect.core.ui.AnimatedButton;

import app.content.util.ConfigManager;
import app.playback.model.PlaybackInfo;

/**
 * Shows the play-next button near the end of an item that has a next item: from
 * {@code play_next_offset_secs} (default 30) seconds before its end.
 */
public class PlayNextHelper {
    public final MediaControllerCompat mediaController;

    public PlayNextHelper(MediaControllerCompat mediaController) {
        this.mediaController = mediaController;
    }

    /**
     * Updates the button for the position (ms, relative for VOD) and returns whether it shows now.
     */
    public boolean update(long positionMs, AnimatedButton button, boolean shown, PlaybackInfo info) {
        // Without a next item or a known duration nothing can be timed, so the button is hidden if
        // it was shown and false is returned.
        if (info == null || info.nextItem == null || info.content == null || info.content.duration == null) {
            if (shown) {
                button.setVisibility(View.GONE);
            }
            return false;
        }
        long offsetMs = ConfigManager.getInstance().getLong("play_next_offset_secs", 30L) * 1000L;
        // duration is in seconds: with 1800 and the default offset, 1_800_000 − 30_000 = 1_770_000
        // ms, so the button shows from 29:30 on.
        boolean show = positionMs >= info.content.duration * 1000L - offsetMs;
        if (show != shown) {
            button.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                // Focus moves only on the hidden-to-shown change, so later ticks do not pull focus
                // back to the button.
                button.requestFocus();
            }
        }
        return show;
    }
}
