/*
 * Routes a screen's key events to a listener that can be swapped.
 */
package app.client.connect.platform.tv.keys;

import android.view.KeyEvent;

import app.playback.resume.input.KeyHandler;

/** A TV screen's key handler: passes BACK (on release) and the other keys to its listener. */
public class KeyHandlerImpl implements KeyHandler {
    public KeyListener listener;

    public void setListener(KeyListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Without a listener, every key is reported unhandled.
        if (listener == null) {
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // BACK down is reported unhandled without calling the listener; only the release
            // reaches onBackPressed.
            return event.getAction() == KeyEvent.ACTION_UP && listener.onBackPressed();
        }
        return listener.onKey(event);
    }
}
