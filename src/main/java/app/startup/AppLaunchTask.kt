/*
 * Fills the shared logger's event context with app, device, profile and advertising details the
 * first time the task runs. On every run it then records the active account id, posts an app
 * launch event and signals completion to the startup base class. The one-time setup is guarded by
 * the logger's initialized flag, which is set only after all fields are written, so a later run
 * skips straight to the account id step. The anonymous user id in shared preferences is created
 * once and reused on later launches, and the event tracker is attached only when the feature flag
 * allows it.
 */
package app.startup

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import com.amarillo.tv.platform.R
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.log.event.applifecycle.AppLaunchEvent
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.util.NetworkUtil
import tv.client.app.core.connect.common.Host
import tv.client.app.core.connect.common.SharedPrefsManager
import tv.client.app.core.connect.common.locale.LocaleUtil
import app.di.recording.AppComponent as AppComponentImpl
import app.content.util.logging.Logger
import tv.client.app.core.connect.log.tracking.EventTracker
import app.client.tv.shared.core.startup.base.BaseStartupTask
import tv.client.app.core.util.AppUtil
import app.env.ApiEnvironment
import java.io.IOException
import java.util.Locale
import java.util.UUID

/**
 * Holds the auth controller and logger given at construction; mobiLog carries the initialized
 * flag, the event bus and the tracker registry that this task writes to.
 */
class AppLaunchTask(context: Context, val authController: AuthController, val mobiLog: Logger) : BaseStartupTask(context) {

    override fun execute() {

        if (!mobiLog.initialized) {

            val context = context


            val authManager = authController


            if (!mobiLog.initialized) {

                val logger = Logger.getLog()
                val carrier = Host.getCarrier()
                Host.getCarrierCountry()
                var language = "en"
                // Locale("en") displayed in English yields "English", so AppLanguage holds a
                // language name rather than a language code.
                language = Locale(language).getDisplayLanguage(Locale.ENGLISH)
                val appInfo = logger.eventContext.appInfo
                appInfo.AppCarrier = carrier
                appInfo.AppLanguage = language

                // Signed-out users get the placeholder "anonymous" for all three profile fields,
                // so events still carry profile values.
                if (!authManager.isAuthenticated()) {
                    Logger.getLog().eventContext.setProfileInfo("anonymous", "anonymous", "anonymous")
                }

                val eventContext = Logger.getLog().eventContext
                val deviceDetails = (AppManager.appComponent as AppComponentImpl).deviceDetails()
                // TV devices and other devices map to separate string resources, so the reported
                // device type depends on deviceDetails.isTv().
                val deviceTypeStringId = if (deviceDetails.isTv()) R.string.device_type_ga_tv else R.string.device_type_ga
                val deviceType = deviceDetails.context.getString(deviceTypeStringId)
                val dm = DisplayMetrics()
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
                // Width and height in inches come from pixels divided by dots per inch, and the
                // diagonal is their Pythagorean length: 1920 px at 320 xdpi is 6 in and 1080 px at
                // 320 ydpi is 3.375 in, giving about 6.88 in.
                val x = Math.pow(dm.widthPixels.toDouble() / dm.xdpi, 2.0)
                val y = Math.pow(dm.heightPixels.toDouble() / dm.ydpi, 2.0)
                val screendiag = Math.sqrt(x + y)
                val deviceInfo = eventContext.deviceInfo
                deviceInfo.DeviceType = deviceType
                deviceInfo.DeviceScreenSize = screendiag.toString()
                deviceInfo.DeviceMfg = Build.MANUFACTURER
                // The GMT prefix is joined to whatever offset text ApiEnvironment returns.
                deviceInfo.DeviceTimeZone = "GMT" + ApiEnvironment.getGmtOffset()
                deviceInfo.DeviceLanguage = LocaleUtil.getDeviceLanguage()
                deviceInfo.DeviceOS = "Android"


                // "0" stays the reported id whenever ad tracking is limited or the lookup throws.
                var advertisingId: String? = "0"

                // This device type reads the id from secure system settings, where a non-zero
                // limit_ad_tracking value means tracking is limited; all other devices query the
                // Play services advertising client.
                if (AppManager.deviceType == DeviceType.FIRE_TV) {
                    try {
                        val contentResolver = context.contentResolver
                        val limitAdTracking = Settings.Secure.getInt(contentResolver, "limit_ad_tracking") != 0
                        if (!limitAdTracking) {

                            advertisingId = Settings.Secure.getString(contentResolver, "advertising_id")
                        }
                    } catch (settingNotFoundException: Settings.SettingNotFoundException) {
                        // A missing setting is logged and leaves the id at "0".
                        Logger.getLog().log("EventContext", EventConstants.LogLevel.ERROR, "Failed to get Advertising Id with exception:" + settingNotFoundException)
                    }

                } else {
                    try {
                        // Each of the three failures caught below is logged with the same message
                        // and leaves the id at "0".
                        val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                        if (!advertisingIdInfo.isLimitAdTrackingEnabled) {
                            advertisingId = advertisingIdInfo.id
                        }
                    } catch (ioe: IOException) {
                        Logger.getLog().log("EventContext", EventConstants.LogLevel.ERROR, "Failed to get Advertising Id with exception:" + ioe)
                    } catch (repairableException: GooglePlayServicesRepairableException) {
                        Logger.getLog().log("EventContext", EventConstants.LogLevel.ERROR, "Failed to get Advertising Id with exception:" + repairableException)
                    } catch (notAvailableException: GooglePlayServicesNotAvailableException) {
                        Logger.getLog().log("EventContext", EventConstants.LogLevel.ERROR, "Failed to get Advertising Id with exception:" + notAvailableException)
                    }

                }
                deviceInfo.DeviceAdId = advertisingId
                deviceInfo.DeviceNetworkType = NetworkUtil.getNetworkInfo(context).networkType.typeName

                val prefsManager = SharedPrefsManager.getInstance()
                // An absent key also reads as "", so a new random UUID is stored only on first
                // launch or after the value was cleared; later launches keep the stored id.
                if ("" == prefsManager.prefs.getString("anonymous_user_id", "")) {
                    val anonymousUserId = UUID.randomUUID().toString()
                    prefsManager.editor.putString("anonymous_user_id", anonymousUserId)
                    prefsManager.editor.apply()
                }

                // Set only after every field above is written, so a later run skips this whole
                // block.
                mobiLog.initialized = true

                // The tracker is kept on the logger and registered under EventTracker.NAME, so
                // events reach it only when event tracking is enabled.
                if (FeatureFlags.isEventTrackingEnabled()) {
                    val eventTracker = EventTracker()
                    mobiLog.eventTracker = eventTracker
                    mobiLog.addTracker(EventTracker.NAME, eventTracker)
                }
            }
        }
        // Runs on every execute, even when setup was skipped, so the account id reflects the
        // profile active at this launch; an id that AppUtil.isNotEmpty rejects is replaced by
        // "NA".
        var profileId: String? = (AppManager.appComponent as AppComponentImpl).profileManager().activeProfileAccountId
        if (!AppUtil.isNotEmpty(profileId)) {
            profileId = "NA"
        }
        Logger.getLog().eventContext.userInfo.UserAccountID = profileId

        // The launch event is posted after the event context is filled, so subscribers see the
        // device and user details set above.
        mobiLog.eventBus.events.onNext(AppLaunchEvent())
        mobiLog.launchInfo.AppLaunchDurationSecs = ""
        // Notifies the startup base class that this task finished; isCompleted still reports
        // false.
        taskComplete()
    }



    override fun isCompleted(): Boolean = false

}
