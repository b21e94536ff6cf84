/*
 * Acts only after bind has supplied the navigator; before that, every key passes through
 * unhandled. GUIDE and SEARCH are consumed on both press and release but act only on release, so
 * one press opens one screen and neither event reaches other handlers.
 */
package app.playback.resume.input;

import android.view.KeyEvent;

import app.tv.ui.fragment.BaseTvFragment;

/**
 * The TV shell's handler for the remote's shortcut keys, which no screen handles itself: GUIDE
 * opens the live guide and SEARCH opens search (on key up).
 */
public class DefaultKeyHandler implements KeyHandler {
    public KeyHandlerBinding binding;

    @Override
    public void bind(KeyHandlerBinding binding) {
        this.binding = binding;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        if (binding == null) {
            return false;
        }
        boolean up = event.getAction() == KeyEvent.ACTION_UP;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_GUIDE:
                if (up) {
                    binding.navigator.pushFragment(BaseTvFragment.createForCategory("live"), true);
                }
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                if (up) {
                    binding.navigator.showSearch(null);
                }
                return true;
            default:
                return false;
        }
    }
}
