/*
 * An immutable pair passed to KeyHandler.bind; DefaultKeyHandler uses its navigator to open the
 * guide and search screens.
 */
package app.playback.resume.input;

import app.playback.resume.ScreenController;
import app.tv.ui.fragment.NavigationHost;

/** What the TV shell's default key handler acts on: the navigator and the shell. */
public final class KeyHandlerBinding {
    public final NavigationHost navigator;
    public final ScreenController screenController;

    public KeyHandlerBinding(NavigationHost navigator, ScreenController screenController) {
        this.navigator = navigator;
        this.screenController = screenController;
    }
}
