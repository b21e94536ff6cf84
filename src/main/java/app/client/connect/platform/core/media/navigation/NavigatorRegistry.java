/*
 * A static slot that holds null until some code sets it, so readers must check it before use.
 */
package app.client.connect.platform.core.media.navigation;

import app.client.connect.platform.tv.playback.NavigationBinder;

/** The TV screen navigation reachable from outside the TV shell, while the shell exists. */
public final class NavigatorRegistry {
    public static NavigationBinder navigator;

    private NavigatorRegistry() {
    }
}
