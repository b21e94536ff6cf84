package app.platform.client.connect.core.config

import app.content.util.ConfigManager

/** Player settings from the app config. */
object PlayerConfig {
    /** The player handles its own errors ("player_handles_errors"); then no error dialog shows. */
    @JvmStatic
    fun handlesErrors(): Boolean = ConfigManager.getInstance()?.isEnabled("player_handles_errors") == true
}
