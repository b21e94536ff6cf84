/*
 * Gates playback on a PIN check after a seek. Creating the callback pauses the given media
 * controller straight away. When the PIN result arrives, true marks the content unlocked and plays
 * again. False or null leaves playback paused and the content locked.
 */
package app.loading;

import android.support.v4.media.session.MediaControllerCompat;

import com.symerex.client.connect.core.datasources.ContentData;

import rx.functions.Action1;

/** The PIN asked for after a seek: a right PIN plays on, anything else keeps playback paused. */
public class SeekCompletionCallback implements Action1<Boolean> {
    public final Object navigator;
    public final ContentData content;
    public final MediaControllerCompat mediaController;
    public final Object screenController;

    public SeekCompletionCallback(Object navigator, ContentData content, MediaControllerCompat mediaController, Object screenController) {
        this.navigator = navigator;
        this.content = content;
        this.mediaController = mediaController;
        this.screenController = screenController;
        // The pause happens in the constructor, so playback stops as soon as the callback exists,
        // before any PIN result arrives.
        if (mediaController != null) {
            mediaController.getTransportControls().pause();
        }
    }

    @Override
    public void call(Boolean pinAccepted) {
        if (Boolean.TRUE.equals(pinAccepted)) {
            // The unlock is set on the content object itself, so later checks on that same object
            // see it as unlocked.
            content.unlocked = true;
            if (mediaController != null) {
                mediaController.getTransportControls().play();
            }
        }
    }
}
