/*
 * Runs at startup to record whether the app version changed since the last launch, then asks the
 * backend whether this version may run. execute compares the current version with the one saved in
 * shared preferences and logs upgrade timing and first-launch status through UpgradeLogger. It
 * then subscribes to UpgradeApi.checkAppVersion. A "deny" answer shows a blocking error dialog, a
 * non-"allow" answer with a URL opens the upgrade screen and waits for a cancel broadcast, and any
 * other answer or an error ends the task through taskComplete.
 */
package app.startup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.log.event.applifecycle.AppUpgradeFinishedEvent
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.data.UpgradeCheck
import app.playback.resume.StringUtils
import app.content.util.logging.Logger
import app.client.tv.shared.core.startup.base.BaseStartupTask
import app.client.tv.shared.core.app.navigation.AppNavigator
import e.a.a.a.b.dialog.alert.ErrorDialog.ErrorDialogBuilder
import app.deeplink.DeepLinks
import app.platform.client.connect.core.info.AppInfo2 as AppInfo
import app.client.tv.shared.core.util.DeviceInfo
import app.tv.client.shared.core.managers.ForceUpgradeManager
import tv.client.app.core.connect.common.SharedPrefsManager
import app.util.dictionary.ClientDictionary
import java.util.Locale

class AppVersionCheckTask(
        context: Context,
        private val localBroadcastManager: LocalBroadcastManager,
        private val forceUpgradeManager: ForceUpgradeManager,
        private val clientDictionary: ClientDictionary,
        private val appNavigator: AppNavigator,
        private val log : Logger,
        private val upgradeApi: UpgradeApi,
        private val upgradeLogger: UpgradeLogger) : BaseStartupTask(context) {

    /**
     * Reads the version state once, when it is constructed. previousAppVersion is empty when no
     * version was ever saved, and execute treats that as a first launch.
     */
    open class UpgradeLogger(val sharedPrefsManager: SharedPrefsManager,
                             val log : Logger,
                             appInfo: AppInfo) {
        val currentAppVersion = appInfo.getAppVersion()
        /**
         * "UNKNOWN" is the default when the key is absent, so on a fresh install it never equals
         * currentAppVersion.
         */
        val lastLaunchedAppVersion: String? = sharedPrefsManager.prefs.getString("LAST_LAUNCHED_APP_VERSION", "UNKNOWN")
        val previousAppVersion: String? = if (lastLaunchedAppVersion != "UNKNOWN") lastLaunchedAppVersion else ""
        /**
         * Set by execute only when the version changed. Otherwise it stays empty, and the later
         * upgradeState updates in the subscribe callback pass it as it is.
         */
        var upgradeDurationText = ""
    }

    /**
     * Registered only on the forced-upgrade path; the broadcast is what finishes the task after
     * the upgrade screen is cancelled.
     */
    private inner class ForceUpgradeCancelReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            taskComplete()
        }
    }

    override fun execute() {

        val upgradeLog = upgradeLogger
        // True on the first launch after an upgrade, and also on a first install, because the
        // saved value is then "UNKNOWN".
        if (upgradeLog.currentAppVersion != upgradeLog.lastLaunchedAppVersion) {
            // Either timestamp defaults to 0 when missing. For example, finish 125000 and start
            // 5000 give 120000 ms, which becomes "120" below; a start with no finish gives a
            // negative value, which becomes "NA".
            val duration: Long = upgradeLog.run { sharedPrefsManager.prefs.getLong("app_upgrade_finish_timestamp", 0) } - upgradeLog.run { sharedPrefsManager.prefs.getLong("app_upgrade_start_timestamp", 0 ) }
            upgradeLog.upgradeDurationText = if (duration > 0) (duration / 1000).toString() else "NA"
            // The last argument records whether a positive duration was actually measured.
            upgradeLog.log.upgradeState.update(upgradeLog.currentAppVersion, upgradeLog.previousAppVersion, upgradeLog.upgradeDurationText, duration > 0)

            upgradeLog.log.eventBus.events.onNext(AppUpgradeFinishedEvent())

            // Both timestamps are reset to 0, so the next upgrade yields "NA" unless fresh
            // timestamps are written for it.
            upgradeLog.sharedPrefsManager.run {
                editor.putLong("app_upgrade_finish_timestamp", 0)
                editor.apply()
            }

            upgradeLog.sharedPrefsManager.run {
                editor.putLong("app_upgrade_start_timestamp", 0)
                editor.apply()
            }
        }

        //set first launch value
        if (StringUtils.isEmpty(upgradeLog.previousAppVersion)) {
            upgradeLog.log.sessionProperties.FirstLaunch = "yes"
            // commit writes synchronously, unlike the apply calls elsewhere in this method.
            upgradeLog.sharedPrefsManager.editor.remove("app_launch_type").commit()
        } else {
            upgradeLog.log.sessionProperties.FirstLaunch = "no"
        }

        val isEPGOptimizationEnabled = FeatureFlags.isEPGOptimizationEnabled()
        // The feature flag picks which backend endpoint UpgradeApi calls.
        var upgradeCheckObservable = if (isEPGOptimizationEnabled) upgradeApi.checkAppVersion(true) else upgradeApi.checkAppVersion(false)
                
        upgradeCheckObservable.subscribe({ upgradeCheck: UpgradeCheck? ->
                    forceUpgradeManager.upgradeCheck = upgradeCheck

                    upgradeLogger.run {
                        // The version is saved only on a successful response, so after a failed
                        // check the next launch again treats the version as changed.
                        sharedPrefsManager.editor.putString("LAST_LAUNCHED_APP_VERSION", currentAppVersion)
                        sharedPrefsManager.editor.apply()
                    }

                    // The task is not completed on this branch; what happens next depends on the
                    // dialog's listener and action handler.
                    if ("deny" == upgradeCheck?.action) {
                        var message: String? = upgradeCheck?.message

                        // Falls back to the dictionary text when the server sends no message or an
                        // empty one.
                        if (!StringUtils.isNotEmpty(message)) {
                            message = clientDictionary.translate(R.string.device_not_supported)
                        }

                        ErrorDialogBuilder(ErrorType.GENERIC_ERROR).run {
                            titleResId = R.string.error
                            this.message = message
                            analyticsCategory = "NONE"
                            // The dialog cannot be dismissed with back, so only its action handler
                            // can move startup on.
                            setCancelable(false)
                            listener = DenyDialogAnalyticsType(this@AppVersionCheckTask)
                            actionHandler = DenyDialogActionHandler(this@AppVersionCheckTask)
                            showDefault()
                        }
                    } else if (upgradeCheck != null && !StringUtils.isEmpty(upgradeCheck.action)
                            && !StringUtils.isEmpty(upgradeCheck.url) && "allow" != upgradeCheck.action) {
                        // Completes the task when the forced upgrade is cancelled
                        val updateFinishReceiver: BroadcastReceiver = ForceUpgradeCancelReceiver()
                        // The receiver listens on the local broadcast manager only, so the cancel
                        // action must be sent through that same manager.
                        val updateFinishIntentFilter = IntentFilter("com.symerex.mobiconnect.FORCE_UPGRADE_CANCELLED")
                        localBroadcastManager.registerReceiver(updateFinishReceiver, updateFinishIntentFilter)

                        upgradeLogger.run {
                            // true marks this launch as a forced upgrade in the upgrade state.
                            log.upgradeState.update(currentAppVersion, previousAppVersion, upgradeDurationText, true)
                        }

                        // taskComplete is not called here; the task finishes only when
                        // ForceUpgradeCancelReceiver gets the cancel broadcast.
                        appNavigator.navigate(DeepLinks.getBaseUrl() + DeepLinks.appContext.getString(R.string.path_upgrade) + "?" + "isDeepLink=false", null, 1, Intent())
                    } else {
                        upgradeLogger.run {
                            log.upgradeState.update(currentAppVersion, previousAppVersion, upgradeDurationText, false)
                        }
                        taskComplete()
                    }
                },
                        { ex: Throwable ->
                            // Fail open if exception occurs
                            log.log("AppVersionCheck", EventConstants.LogLevel.ERROR, "App check failed with error $ex Failing Open....")
                            // The saved version is not updated on this path, so the next launch
                            // repeats the upgrade logging.
                            taskComplete()
                        })
    }

    /**
     * Returns false unconditionally; completion is signalled only through taskComplete.
     */
    override fun isCompleted(): Boolean {
        return false
    }

    override fun onFinished() {
    }

    open class UpgradeApi(private val coreAPI: CoreAPI,
                          private val appInfo: AppInfo,
                          private val deviceInfo: DeviceInfo) {
        /**
         * Builds a lowercased device description and sends it to one of two CoreAPI calls. With
         * true, the call also carries the product group from resources; with false, it has no
         * product group.
         */
        fun checkAppVersion(isUpgrade: Boolean): rx.Single<out UpgradeCheck> {
            val appVersion = appInfo.getAppVersion()
            val productGroup: String = appInfo.context.getString(R.string.default_config_product_group)
            val device = deviceInfo.getDeviceTypeString()
            val manufacturer: String = Build.MANUFACTURER?.toLowerCase() ?: ""
            val brand: String = Build.BRAND?.toLowerCase() ?: ""
            // Uses the brand when it is non-empty and the manufacturer otherwise, so a BRAND of
            // "Acme" gives "acme".
            val model: String = if (StringUtils.isNotEmpty(brand)) Build.BRAND?.toLowerCase() ?: "" else manufacturer
            val osType = "android"
            val osVersion = Build.VERSION.RELEASE.lowercase(Locale.getDefault())
            val language = appInfo.getLocale().getLanguage()

            val coreApiCall: rx.Single<out UpgradeCheck>
            if (isUpgrade) {
                coreApiCall = coreAPI.checkForAppVersionUpgrade(productGroup, appVersion, appInfo.getAppId(), deviceInfo.getDeviceModel(),
                        osVersion, osType, device, manufacturer, model, language)
            } else {
                coreApiCall = coreAPI.checkForAppUpgrade(appVersion, appInfo.getAppId(), deviceInfo.getDeviceModel(), osVersion, osType, device, manufacturer, model, language)
            }
            return coreApiCall
        }
    }
}
