/*
 * Drives a seek-thumbnail bubble with a debounce. attach picks the overlay for a media session.
 * Each updateBubble shows the bubble at the new position and restarts a hide timer on the given
 * handler, while dismiss hides it at once and cancels the timer. When the session has no
 * thumbnails the overlay is null, and updates do nothing.
 */
package app.client.tv.core.seek;

import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;

import com.symerex.visualseek.BubbleOverlay;
import com.symerex.visualseek.MobiVisualSeekProvider;

/**
 * Shows the thumbnail bubble over a seek bar while the user scrubs: the host creates the bubble
 * for the session's media; it is hidden again 2 s after the last move, or on dismiss.
 */
public class BubblePresenter {
    /** The screen that hosts the bubble. */
    public interface Listener {
        BubbleOverlay createBubbleOverlay(MediaSessionCompat.Token session, boolean showPreviewImages);

        boolean isBubbleVisible();
    }

    public static final long HIDE_DELAY_MS = 2000L;

    public final MobiVisualSeekProvider provider;
    public final Handler handler;
    public final Listener listener;
    public BubbleOverlay overlay;
    public MediaSessionCompat.Token token;
    /**
     * A single instance, so removeCallbacks cancels exactly the pending hide and no other posted
     * work.
     */
    private final Runnable hideRunnable = this::dismiss;

    public BubblePresenter(MobiVisualSeekProvider provider, Handler handler, Listener listener) {
        this.provider = provider;
        this.handler = handler;
        this.listener = listener;
    }

    /** Follows the media of the session; the bubble is created when thumbnails exist for it. */
    public void attach(MediaSessionCompat.Token token) {
        this.token = token;
        // Availability is checked per token, so attaching a different session can turn the bubble
        // on or off.
        overlay = MobiVisualSeekProvider.isAvailable(token) ? listener.createBubbleOverlay(token, true) : null;
    }

    public void updateBubble(int progressMs) {
        if (overlay == null) {
            return;
        }
        overlay.show(progressMs);
        handler.removeCallbacks(hideRunnable);
        // For example, moves at 0 ms and 1500 ms hide the bubble at 3500 ms, because each move
        // cancels the timer before reposting it.
        handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    public boolean isVisible() {
        return overlay != null && overlay.visible;
    }

    /**
     * The overlay is kept after dismissing, so a later updateBubble shows it again.
     */
    public void dismiss() {
        handler.removeCallbacks(hideRunnable);
        if (overlay != null) {
            overlay.dismiss();
        }
    }
}
