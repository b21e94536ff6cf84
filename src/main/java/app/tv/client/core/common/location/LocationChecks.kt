/*
 * A namespace object for location checks; @JvmStatic lets Java callers use Dynamic.apply as a
 * static method.
 */
package app.tv.client.core.common.location

import app.config.overrides.ConfigOverrides
import app.content.util.logging.Logger

/** Location checks run as screens start. */
object LocationChecks {
    /** The dynamic location check: an overridden zip code becomes the one analytics report. */
    object Dynamic {
        @JvmStatic
        fun apply() {
            val zip = ConfigOverrides.Location2.getOverrideZipCode()
            // A null, empty or whitespace-only override leaves the analytics zip code unchanged.
            if (!zip.isNullOrBlank()) {
                Logger.getInstance().analytics.updateZipCode(zip)
            }
        }
    }
}
