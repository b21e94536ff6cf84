/*
 * A stateless singleton. The flag is read from the config on every call and defaults to false when
 * absent, so a changed config applies at the next check.
 */
package app.platform.client.connect.core.config;

import app.content.util.ConfigManager;

/** Developer switches of the player (client config "debug_show_media_stats"). */
public final class DebugConfig {
    public static final DebugConfig INSTANCE = new DebugConfig();

    private DebugConfig() {
    }

    /** Whether the player shows its media statistics overlay. */
    public boolean showMediaStats() {
        return ConfigManager.getInstance().getBoolean("debug_show_media_stats", false);
    }
}
