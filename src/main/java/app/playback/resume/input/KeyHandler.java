/*
 * The default methods all lead into handleKeyEvent(KeyEvent). The key code argument is ignored,
 * handleKeyUp passes on only ACTION_UP events, and bind does nothing unless an implementation
 * needs the binding.
 */
package app.playback.resume.input;

import android.view.KeyEvent;

/**
 * A screen's own remote-key handling, asked before the screen's defaults (true = consumed); the
 * TV shell's handler is bound to its navigator.
 */
public interface KeyHandler {
    boolean handleKeyEvent(KeyEvent event);

    default boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return handleKeyEvent(event);
    }

    default boolean handleKeyUp(int keyCode, KeyEvent event) {
        return event.getAction() == KeyEvent.ACTION_UP && handleKeyEvent(keyCode, event);
    }

    default void bind(KeyHandlerBinding binding) {
    }
}
