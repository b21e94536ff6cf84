/*
 * Fires when the buffering delay ends. It starts a buffering measurement with the stored cause in
 * the fragment's playback stats and shows the spinner. The emitted value is ignored.
 */
package app.loading;

import android.view.View;

import com.symerex.client.mediaengine.PlayerBufferingCause;

import rx.functions.Action1;

/** Shows the buffering spinner once buffering has lasted its delay, and starts timing it. */
public class ShowBufferingAction implements Action1<Object> {
    public final BackgroundPlaybackFragment fragment;
    public final PlayerBufferingCause cause;

    public ShowBufferingAction(BackgroundPlaybackFragment fragment, PlayerBufferingCause cause) {
        this.fragment = fragment;
        this.cause = cause;
    }

    @Override
    public void call(Object ignored) {
        // With no spinner view neither the stats nor the view change, so buffering is timed only
        // while the spinner can be shown.
        if (fragment.bufferingSpinner != null) {
            fragment.playbackStats.startBuffering(cause);
            fragment.bufferingSpinner.setVisibility(View.VISIBLE);
        }
    }
}
