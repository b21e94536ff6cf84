/*
 * Wraps the shell's navigator so outside code can open content; openContent only delegates and
 * adds no checks of its own.
 */
package app.client.connect.platform.tv.playback;

import com.symerex.client.connect.core.datasources.ContentData;

import app.tv.ui.fragment.NavigationHost;

/** Lets code outside the TV shell open content through the shell's navigator. */
public class NavigationBinder {
    public final NavigationHost navigator;

    public NavigationBinder(NavigationHost navigator) {
        this.navigator = navigator;
    }

    public void openContent(ContentData content) {
        navigator.openContent(content);
    }
}
