/*
 * Runs the startup sequence: it builds the media session parameters, loads URL templates and then
 * fetches templates for each media type, moving through StartupStep objects as stages finish. The
 * first StartupStep runs at once on the main thread with its errors ignored. The second runs only
 * after URL loading and all template fetches complete. SessionParams is built once per execute,
 * stored on MediaPlayerController and passed to the URL manager. If any stage of the chain fails,
 * an error dialog is shown whose action calls execute again and repeats the whole sequence from
 * the first step.
 */
package app.startup

import TemplateFetcher
import android.content.Context
import android.os.Build
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.constants.SupportedMediaType
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.NetworkUtil
import rx.Completable
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import tv.client.app.core.connect.Models
import app.content.util.alerts.AlertConfig
import app.platform.client.connect.core.info.AppInfo2
import app.client.tv.shared.core.util.DeviceInfo as DeviceDetails
import tv.client.app.core.connect.common.Host
import tv.client.app.core.connect.common.SharedPrefsManager
import app.di.recording.AppComponent as AppComponentImpl
import app.error.ErrorDialogAction
import app.error.ServerUnavailableError
import app.content.util.logging.Logger
import app.client.tv.shared.core.startup.base.BaseStartupTask
import tv.client.app.core.connect.urls.UrlManager
import app.player.playback.MediaPlayerController
import tv.client.app.core.connect.urls.session.SessionParams
import tv.client.app.core.util.AppUtil

/**
 * Dependencies are supplied by the caller; profileManager, deviceInfo and appInfo feed the session
 * parameters and the template requests.
 */
class StartupSequenceTask(context: Context,
                          val profileManager: ProfileManager,
                          val sharedPrefsManager: SharedPrefsManager,
                          val urlManager: UrlManager,
                          val deviceInfo: DeviceDetails,
                          val appInfo: AppInfo2) : BaseStartupTask(context) {

    override fun execute() {

        // onErrorComplete turns any failure of this step into completion, so the rest of execute
        // proceeds either way.
        Completable.fromAction(StartupStep(0, this)).subscribeOn(AndroidSchedulers.mainThread()).onErrorComplete().subscribe()

        // These three media types feed the session parameters and drive one template request each
        // in every fetch group below.
        val mediaTypes = listOf(SupportedMediaType.LIVE, SupportedMediaType.VOD, SupportedMediaType.RECORDING)
        val restURL = AppManager.getModels().restURL
        val secureRestURL = (AppManager.getModels().component as AppComponentImpl).secureRestURLProvider.get()
        val restConnector = AppManager.getModels().restConnector

        // Arguments are positional. The notable derived ones are the in-home flag mapped to "in"
        // or "out", the manufacturer lowercased or empty when null, and the screen size written as
        // width x height, such as "1920x1080".
        val params = SessionParams(
                AppManager.getSessionId(),
                AppManager.getDeviceTypeAsStringForMedia(), Host.getCarrier(), Host.getProduct(),
                Host.getVersion(), mediaTypes,
                restConnector.coreServices,
                "cellcap", profileManager.activeProfileId, context.getString(R.string.applicationid),
                profileManager.getExtendedProperty("access_network_type"),
                if (profileManager.isUserInHome) "in" else "out",
                true,
                secureRestURL.drmLMServerURL31.toExternalForm(),
                restURL.drmRMServerURL.toExternalForm(), true,
                Host.getSecureHost(), AppUtil.getDeviceId(context),
                AppManager.APP_NAME,
                deviceInfo.deviceName(), Build.MANUFACTURER?.toLowerCase() ?: "", deviceInfo.deviceVersion(), "timeline",
                appInfo.version(), NetworkUtil.getNetworkInfo(context).gaNetworkType.value, MediaSessionType.MAIN.toString(),
                "${context.resources.displayMetrics.widthPixels}x${context.resources.displayMetrics.heightPixels}")
        // Stored before the URL templates load, so the player can read the same parameters used
        // for this startup.
        MediaPlayerController.sessionParams = params

        // URL templates load on the IO scheduler, and andThen starts the template fetches only
        // after that loading succeeds.
        urlManager.loadUrlTemplates(params)
                .subscribeOn(Schedulers.io())
                .andThen(Completable.defer {
                    val restConnector = AppManager.getModels().restConnector
                    val coreServices = restConnector.coreServices
                    val deviceType = AppManager.getDeviceTypeAsString()
                    val version = appInfo.version()
                    val build = appInfo.build()
                    val osVersion = Build.VERSION.RELEASE
                    val model = Build.MODEL
                    // Thumbnail templates are only fetched when the configuration enables them
                    Observable.merge(
                            if (Models.configManager().getBoolean("use_thumbnail_list")) Observable.from(mediaTypes).flatMap(TemplateFetcher(0, this,
                                    coreServices, deviceType, version, build, model, osVersion, "android"))
                            else Observable.empty<Any>(),
                            Observable.from(mediaTypes).flatMap(TemplateFetcher(1, this,
                                    coreServices, deviceType, version, build, model, osVersion, "android")))
                            .subscribeOn(Schedulers.io())
                            .toCompletable()
                })
                .subscribe(StartupStep(1, this), object : Action1<Throwable> {
                    // Any failure from URL loading or a template fetch ends here; it is logged and
                    // shown as a server-unavailable dialog.
                    override fun call(throwable: Throwable) {
                        Logger.getLog().logFormat("Startup Sequence", EventConstants.LogLevel.ERROR, "Error while fetching url templates " + throwable)
                        val diagnosticCode = RestUtil.diagnosticCode(throwable)
                        // With no diagnostic code the message text stays null; with one, a NET
                        // alert config is built with the code as an integer and the throwable as
                        // its cause.
                        val messageText = diagnosticCode?.let {
                            val alertConfig = AlertConfig("NET")
                            alertConfig.code = it.toInt()
                            alertConfig.setCause(throwable)
                            alertConfig.build()
                        }
                        val dialog = ServerUnavailableError(throwable).setMessageText(messageText)
                        // Choosing the dialog action reruns execute, which repeats the first
                        // StartupStep, rebuilds the session parameters and reloads everything.
                        dialog.actionHandler = ErrorDialogAction { execute() }
                        dialog.showDefault()
                    }
                })

    }

    override fun isCompleted(): Boolean = false

    /**
     * Requests one template for the given media type, tagged with the launch_sequence source and a
     * fixed "false" flag. TemplateResponseHandler sees each successful response, and
     * onErrorComplete makes a failed request complete quietly instead of failing the caller.
     */
    fun fetchTemplate(sessionId: String?, api: CoreAPI, template_type: SupportedMediaType,
                      provider: String?, user_subscription: String?, account_subscription: String?,
                      os: String?, osVersion: String?, app_id: String?): Completable {
        return api.getTemplate(template_type.toString(), sessionId, provider, user_subscription,
                null, account_subscription, os, osVersion, app_id, false.toString(),
                "launch_sequence")
                .doOnSuccess(TemplateResponseHandler(this, sessionId, template_type))
                .toCompletable()
                .onErrorComplete()
    }

}
