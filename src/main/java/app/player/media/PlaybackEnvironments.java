/*
 * A static helper that reads the environment name from the config on every call.
 */
package app.player.media;

import app.content.util.ConfigManager;
import playerkit.config.PlaybackEnvironment;

/** Picks the player SDK environment from the client config key "player_environment". */
public final class PlaybackEnvironments {
    private PlaybackEnvironments() {
    }

    public static PlaybackEnvironment current() {
        String name = ConfigManager.getInstance().getString("player_environment");
        // Only "staging", in any letter case, selects STAGING. A missing, null or other value
        // falls back to PRODUCTION.
        return "staging".equalsIgnoreCase(name) ? PlaybackEnvironment.STAGING : PlaybackEnvironment.PRODUCTION;
    }
}
