/*
 * Starts the next item from the play-next button. It reads the next item from the fragment's
 * current playback info, hides the button, then plays that item through PostPlaybackNavigator with
 * the fragment's navigator and screen controller.
 */
package app.loading;

import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;

import app.playback.model.PlaybackInfo;

/** The play-next button: plays the next item of what is playing. */
public class PlayNextClickListener implements View.OnClickListener {
    public final BackgroundPlaybackFragment fragment;

    public PlayNextClickListener(BackgroundPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        PlaybackInfo info = fragment.getCurrentPlaybackInfo();
        ContentData next = info != null ? info.nextItem : null;
        // The button is hidden even when there is no next item or no playback info, so a click
        // always removes it.
        fragment.hidePlayNextButton();
        if (next != null) {
            new PostPlaybackNavigator(fragment.navigator, fragment.screenController).playContent(next);
        }
    }
}
