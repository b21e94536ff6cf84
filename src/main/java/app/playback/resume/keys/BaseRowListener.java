/*
 * Maps a released digit key to a position and leaves every other key unhandled. Subclasses
 * override onItemSelected to act on the position; the default returns false, so no key is
 * consumed.
 */
package app.playback.resume.keys;

import android.view.KeyEvent;

import app.client.connect.platform.tv.keys.KeyListener;
import app.playback.resume.FlowRouter;
import app.tv.ui.fragment.NavigationHost;

/**
 * Keys of a screen of rows that handles BACK itself: a released number key (0-9) goes to
 * {@link #onItemSelected}; the key press itself is left to the focused view.
 */
public class BaseRowListener extends KeyListener {
  public BaseRowListener(NavigationHost navigator, FlowRouter flowRouter) {
    super(navigator, flowRouter);
  }

  /** The number key released; true when handled. */
  public boolean onItemSelected(int position) {
    return false;
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Override
  public boolean onKey(KeyEvent event) {
    int key = event.getKeyCode();
    // Example: releasing KEYCODE_7 calls onItemSelected(7), while pressing the same key returns
    // false without calling it.
    return event.getAction() == KeyEvent.ACTION_UP && key >= KeyEvent.KEYCODE_0 && key <= KeyEvent.KEYCODE_9
        && onItemSelected(key - KeyEvent.KEYCODE_0);
  }
}
