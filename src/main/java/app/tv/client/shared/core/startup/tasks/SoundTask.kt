/*
 * Copies one config flag into shared preferences under the same key name; a config without the key
 * gives true.
 */
package app.tv.client.shared.core.startup.tasks

import android.content.Context
import app.client.tv.shared.core.startup.base.BaseStartupTask
import app.content.util.ConfigManager
import tv.client.app.core.connect.common.SharedPrefsManager

/** Startup step: keeps the client config's choice of UI sounds for the screens to read. */
class SoundTask(context: Context, private val config: ConfigManager) : BaseStartupTask(context) {
    override fun execute() {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        SharedPrefsManager.getInstance().editor.putBoolean(KEY, config.getBoolean("ui_sounds_enabled", true)).apply()
        taskComplete()
    }

    companion object {
        const val KEY = "ui_sounds_enabled"
    }
}
