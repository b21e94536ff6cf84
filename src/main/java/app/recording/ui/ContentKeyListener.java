/*
 * Maps remote keys on a content card to the card's actions and tells the view system whether the
 * key was consumed.
 */
package app.recording.ui;

import android.view.KeyEvent;
import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * Remote keys on a content card: PLAY plays the item, INFO opens its details; the optional
 * callback runs after either.
 */
public class ContentKeyListener implements View.OnKeyListener {
    public final ContentActionHandler actionHandler;
    public final ContentData content;
    public final Runnable onHandled;

    public ContentKeyListener(ContentActionHandler actionHandler, ContentData content, Runnable onHandled) {
        this.actionHandler = actionHandler;
        this.content = content;
        this.onHandled = onHandled;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only key-up acts. Key-down returns false, so the down event passes on and each press
        // fires the action once.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            actionHandler.play(content);
        } else if (keyCode == KeyEvent.KEYCODE_INFO) {
            actionHandler.openDetails(content);
        } else {
            // Any other key is not consumed and skips the callback.
            return false;
        }
        if (onHandled != null) {
            onHandled.run();
        }
        // Returning true marks the PLAY or INFO press as handled.
        return true;
    }
}
