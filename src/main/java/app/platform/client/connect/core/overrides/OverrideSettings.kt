/*
 * Forwards every property to ConfigOverrides, so this object holds no state of its own, and a read
 * always reflects the latest write made through either side. overridesEnabled inverts the stored
 * overridesDisabled flag on both get and set, so setting it to true stores false there. load
 * simply returns the same store as preferences.
 */
package app.platform.client.connect.core.overrides

import android.content.Context
import app.config.overrides.ConfigOverrides
import app.content.util.PreferenceStore

/**
 * Where the developer overrides live: the context, the override store and whether overrides are
 * in force. The values are those ConfigOverrides reads.
 */
object OverrideSettings {
    var context: Context
        get() = ConfigOverrides.context
        set(value) {
            ConfigOverrides.context = value
        }

    var preferences: PreferenceStore
        get() = ConfigOverrides.preferenceStore
        set(value) {
            ConfigOverrides.preferenceStore = value
        }

    var overridesEnabled: Boolean
        get() = !ConfigOverrides.overridesDisabled
        set(value) {
            ConfigOverrides.overridesDisabled = !value
        }

    /** The override store. */
    @JvmStatic
    fun load(): PreferenceStore = preferences
}
