/*
 * Reads one boolean from the client config. It defaults to false, so extras load unless the config
 * turns skipping on.
 */
package app.shared.client.lib.core.helpers;

import app.content.util.ConfigManager;

/** What the details pages load besides the item itself, as the client config says. */
public final class LoadPolicy {
    private LoadPolicy() {
    }

    /** Whether a movie page leaves out the movie's extras (config "skip_movie_extras"). */
    public static boolean skipExtras() {
        return ConfigManager.getInstance().getBoolean("skip_movie_extras", false);
    }
}
