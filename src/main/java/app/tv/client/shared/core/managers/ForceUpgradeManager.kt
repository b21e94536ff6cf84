package app.tv.client.shared.core.managers

import com.symerex.client.rest.data.UpgradeCheck

/** The last answer of the app-version check, which the upgrade screen shows. */
class ForceUpgradeManager private constructor() {
    @Volatile
    var upgradeCheck: UpgradeCheck? = null

    companion object {
        private val INSTANCE = ForceUpgradeManager()

        @JvmStatic
        fun getInstance(): ForceUpgradeManager = INSTANCE
    }
}
