package com.symerex.client.connect.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.content.util.ConfigManager
import app.content.util.PreferenceStore as OverridePreferences
import app.di.recording.AppComponent
import app.di.recording.ComponentHost
import app.di.recording.ComponentModule
import app.di.recording.ConfigStore
import app.di.recording.ServiceLocator
import com.symerex.client.connect.core.extensions.AppExtensionRegistry as ExtensionStore
import app.platform.client.connect.core.info.AppInfo2
import app.platform.client.connect.core.info.AppInfoImpl
import app.content.util.PreferenceStore
import app.content.util.logging.Logger
import app.config.overrides.IdmAccessTokenTtl
import app.config.overrides.IdmRefreshTokenTtl
import app.config.overrides.MobiAccessTokenTtl
import app.config.overrides.MobiRefreshTokenTtl
import app.platform.client.connect.core.overrides.OverrideSettings
import app.platform.client.connect.core.profiler.tracking.ActivityLifecycleTracker
import shared.tv.client.app.core.security.keys.EncodedPair as ProfilerConfig
import app.platform.client.login.AppPlugin
import com.amarillo.tv.platform.R
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.firebase.analytics.FirebaseAnalytics
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.Overrides
import com.symerex.client.connect.core.extensions.AppExtension
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.login.mobiidm.MobiIdmPlugin
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.util.ServerClock
import app.deeplink.DeepLinks
import com.symerex.client.connect.core.di.schedulers.SchedulerProvider
import tv.client.app.core.connect.Models
import rx.Completable

/**
 * Overridable application implementation.
 */
abstract class AppManager : Application() {
    companion object {
        lateinit var appContext: Context
        lateinit var appLifecycle: AppLifecycle
        lateinit var appInfo: AppInfo2
        @JvmField
        var componentHost: ComponentHost? = null
        @JvmField
        var appComponent: AppComponent? = null
        @JvmField
        var configManager: ConfigManager? = null
        @JvmField
        var appKey: String? = null
        @JvmField
        var appName: String = ""

        /**
         * The activity context of the app components, or the application
         * context while no components exist.
         */
        @JvmStatic
        val currentContext: Context
            get() {
                // Read once into a local so a concurrent reset of appComponent cannot turn the
                // null check and the call into a crash.
                val component = appComponent
                return if (component != null) component.activityContext() else appContext
            }

        /**
         * Current activity hosted by this application.
         */
        @JvmStatic
        val currentActivity: Activity?
            get() = appLifecycle.currentActivity

        /**
         * deviceKey may be null, in which case the tag reads "play::null".
         */
        @JvmStatic
        val playTag: String get() = "play::$deviceKey"

        /**
         * Attributes of this app's device
         */
        @JvmStatic
        val deviceType: DeviceType? get() = appComponent!!.deviceInfo().deviceType
        @JvmStatic
        val deviceId: String? get() = appComponent!!.deviceInfo().deviceId
        @JvmStatic
        val deviceKey: String? get() = appComponent!!.deviceInfo().deviceKey
        @JvmStatic
        val isMobile: Boolean get() = appComponent!!.deviceInfo().deviceType == DeviceType.MOBILE
        @JvmStatic
        val isFlagged: Boolean get() = appComponent!!.deviceInfo().isFlagged
        @JvmStatic
        val isTablet: Boolean get() = appComponent!!.deviceInfo().deviceType == DeviceType.TABLET

        /** Whether the device is held in landscape now. */
        @JvmStatic
        fun isLandscape(): Boolean =
            appContext.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

        /** Whether the tablet layouts are shown in landscape (details pages put their background and info panel aside). */
        @JvmStatic
        fun isLandscapeLayout(): Boolean = isTablet &&
            appContext.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

        @JvmStatic
        val startupCompletable: Completable
            get() {
                val sequence = appLifecycle.startupSequence
                // When the sequence is still only initialized, callers get an already-completed
                // completable instead of waiting on the cached sequence; both are delivered on the
                // main-thread scheduler.
                return if (sequence.state == AppStartupSequence.SequenceState.INITIALIZED) {
                    Completable.complete().observeOn(sequence.schedulerProvider.mainThreadScheduler())
                } else {
                    sequence.cachedSequence.observeOn(sequence.schedulerProvider.mainThreadScheduler())
                }
            }

        /** The models (data layer) built from the app component. */
        @JvmField
        var models: Models? = null

        @JvmStatic
        fun getModels(): Models = models!!

        @JvmStatic
        fun getAppComponent(): AppComponent = appComponent!!

        /** The component's providers; the same object as [appComponent]. */
        @JvmStatic
        val appProvider: AppComponent get() = appComponent!!

        @JvmStatic
        fun getContext(): Context = appContext

        /** The DRM rights (entitlements) searches send as "drm_rights": the client config's value, or "". */
        @JvmStatic
        fun getDrmRights(): String = ConfigManager.getInstance().getString("drm_rights", "")

        /** True when the client config turns search suggestions off ("disable_search_suggestions"). */
        @JvmStatic
        fun isSuggestionsDisabled(): Boolean = ConfigManager.getInstance().getBoolean("disable_search_suggestions", false)

        /** The component's services (rest client, accessibility, text to speech ...); the same object as [appComponent]. */
        @JvmField
        var instance: AppComponent? = null

        /** The app is locked while the upgrade check demands a forced upgrade: the upgrade screen cannot be left. */
        @JvmStatic
        fun isLocked(): Boolean = "forced_upgrade".equals(
                app.tv.client.shared.core.managers.ForceUpgradeManager.getInstance().upgradeCheck?.action, ignoreCase = true)

        /** The lifecycle once the startup tasks have created it, else null. */
        @JvmStatic
        fun appLifecycleOrNull(): AppLifecycle? = if (this::appLifecycle.isInitialized) appLifecycle else null

        /** Whether the app runs its leanback (TV) UI. */
        @JvmStatic
        fun isLeanback(): Boolean = isTvDevice()

        /** Text-only search where the device has no speech recognition, else voice and text. */
        @JvmStatic
        fun getSearchMode(): com.symerex.client.connect.core.search.SearchMode =
                if (android.speech.SpeechRecognizer.isRecognitionAvailable(appContext)) com.symerex.client.connect.core.search.SearchMode.VOICE_AND_TEXT
                else com.symerex.client.connect.core.search.SearchMode.TEXT_ONLY

        @JvmStatic
        fun isTvDevice(): Boolean = appComponent!!.deviceInfo().isTv()

        @JvmStatic
        fun isTvMode(): Boolean = isTvDevice()

        /** Whether the video goes out over HDMI as the device's own display (a TV device), not to an external one. */
        @JvmStatic
        fun isHdmiMode(): Boolean = isTvDevice()

        @JvmStatic
        fun isTv(): Boolean = isTvDevice()

        /** True on a phone or tablet (not a TV). */
        @JvmStatic
        fun isPhone(): Boolean = !isTvDevice()

        @JvmStatic
        fun isAndroidTv(): Boolean = deviceType == DeviceType.ANDROID_TV

        @JvmStatic
        fun getDeviceTypeAsString(): String = appComponent!!.deviceInfo().getDeviceTypeString()

        @JvmStatic
        fun getDeviceTypeAsStringForMedia(): String = getDeviceTypeAsString()

        @JvmStatic
        fun getSessionId(): String? = appComponent!!.sessionManager().sessionId

        /** Restricted (lite UX) accounts run without emergency alerts and the playback policy. */
        @JvmStatic
        fun isRestrictedMode(): Boolean = appComponent!!.profileManager().isLiteUXMode

        @JvmField
        val APP_NAME: String = "android"

        /** A provider was chosen: the data layer is rebuilt for it. */
        @JvmStatic
        fun onVidSelected() {
            models = Models(appComponent!!)
        }

        /** Whether pages may be changed by swiping (phones and tablets alike). */
        @JvmStatic
        fun isSwipeEnabled(): Boolean = true

        /** The phone screens are not for a TV device: there they close at once. */
        @JvmField
        val deviceReveal = DeviceReveal()

        @JvmStatic
        fun initComponents() {
            // componentHost must be assigned before this runs; a null host throws here. Each call
            // replaces appComponent and configManager with new instances.
            val component = componentHost!!.createAppComponent(ServiceLocator(appContext), ConfigStore(), ComponentModule())
            appComponent = component
            instance = component
            configManager = ConfigManager(component)
        }
    }

    /** Task run after the built-in startup tasks. */
    abstract val appStartupTask: AppManagerTasks.AppTask

    /** Activity lifecycle tracker of this app. */
    abstract val activityTracker: ActivityLifecycleTracker

    /** Authentication info of this app. */
    abstract val authenticationInfo: AuthenticationInfo

    /** Optional profiler configuration */
    abstract val profilerConfig: ProfilerConfig?

    /** Schedulers of the startup sequence. */
    open fun createStartupSequenceProvider(): SchedulerProvider = SchedulerProvider()

    override fun onCreate() {
        super.onCreate()
        // Touching the offset forces the ServerClock singleton to be created before any startup
        // task reads server time.
        ServerClock.getInstance().offset

        appName = getString(R.string.app_name)
        // appContext must be set before initComponents or currentContext is used, since both read
        // it and it is lateinit.
        appContext = this
        DeepLinks.appContext = this
        appInfo = AppInfoImpl(this)
        // Image views (SimpleDraweeView: avatars, logos, posters) need Fresco before any layout inflates them.
        Fresco.initialize(this)

        val context = applicationContext
        OverrideSettings.context = context
        OverrideSettings.preferences = OverridePreferences(context)
        var overrideAppInstalled = false
        // getPackageInfo throws NameNotFoundException when the package is absent; any exception
        // here is treated as "not installed".
        try {
            OverrideSettings.context.packageManager.getPackageInfo("com.symerex.client.connect.lmao", 1)
            overrideAppInstalled = true
        } catch (e: Exception) {
        }
        val overridesEnabled: Boolean
        if (overrideAppInstalled) {
            val scheme = OverrideSettings.context.getString(R.string.scheme)
            OverrideSettings.preferences.getString(OverrideSettings.context.getString(R.string.pref_config_prepopulated_flavors), "")
            val clearLiteOverrides: Boolean? = false
            OverrideSettings.preferences.getBoolean(OverrideSettings.context.getString(R.string.pref_config_clear_lite_lmao_overrides), clearLiteOverrides)
            val clearEasterEggOverrides: Boolean? = true
            OverrideSettings.preferences.getBoolean(OverrideSettings.context.getString(R.string.pref_config_clear_easter_egg_overrides), clearEasterEggOverrides)
            // scheme is a non-null String, so scheme.equals(null) is always false and
            // overridesEnabled ends up true on this branch as well.
            overridesEnabled = !((clearLiteOverrides != null || clearEasterEggOverrides != null) && scheme.equals(null))
        } else {
            overridesEnabled = true
        }
        OverrideSettings.overridesEnabled = overridesEnabled

        Overrides.mobiAccessTokenTtl = MobiAccessTokenTtl.INSTANCE
        Overrides.mobiRefreshTokenTtl = MobiRefreshTokenTtl.INSTANCE
        Overrides.idmAccessTokenTtl = IdmAccessTokenTtl.INSTANCE
        Overrides.idmRefreshTokenTtl = IdmRefreshTokenTtl.INSTANCE

        FirebaseAnalytics.getInstance(this)

        // Registers the app extensions declared in the manifest meta-data.
        val level = EventConstants.LogLevel.WARN
        // Without PackageManager.GET_META_DATA, applicationInfo.metaData is null
        // and no extensions are registered.
        val metaData: Bundle? = packageManager.getPackageInfo(packageName, android.content.pm.PackageManager.GET_META_DATA).applicationInfo!!.metaData
        // Only keys with exactly one segment after the appextension prefix match; nested keys such
        // as "...appextension.a.b" are ignored.
        val regex = Regex("^com\\.mobitv\\.client\\.connect\\.appextension\\.[^.]+$")
        if (metaData != null) {
            val keys = metaData.keySet()
            if (keys != null) {
                for (key in keys) {
                    if (!regex.matches(key)) {
                        continue
                    }
                    val className = metaData.getString(key)
                    // A meta-data value that is not a string (for example an integer resource)
                    // also reads as null here and is skipped with a warning.
                    if (className == null) {
                        Logger.getInstance().log("ExtensionRegistry", level,
                                "appextension metadata value $key not a class name!")
                        continue
                    }
                    // Only ClassNotFoundException is caught; a class without a public no-arg
                    // constructor makes newInstance throw and aborts onCreate.
                    try {
                        val extensionClass = Class.forName(className)
                        if (AppExtension::class.java.isAssignableFrom(extensionClass)) {
                            val extension = extensionClass.newInstance() as AppExtension
                            ExtensionStore.extensions.add(extension)
                            Logger.getInstance().log("ExtensionRegistry", EventConstants.LogLevel.DEBUG,
                                    "registered extension $className")
                        } else {
                            Logger.getInstance().log("ExtensionRegistry", level,
                                    "class $className not an AppExtension class")
                        }
                    } catch (e: ClassNotFoundException) {
                        Logger.getInstance().log("ExtensionRegistry", EventConstants.LogLevel.ERROR, e.toString())
                    }
                }
            }
        }

        // Order matters: later tasks depend on earlier ones, such as InitAppComponents needing the
        // app key loaded before it and the config tasks needing components. Tasks run one after
        // another on the main thread inside onCreate, so a slow task delays app start.
        val tasks = arrayOf<AppManagerTasks.AppTask>(
                AppManagerTasks.InitLoggingTask(),
                AppManagerTasks.InitCrashReportingTask(),
                AppManagerTasks.LoadAppKeyTask(),
                AppManagerTasks.InitAppComponents(),
                AppManagerTasks.InitAnalyticsTask(),
                AppManagerTasks.ScheduleJobsTask(),
                AppManagerTasks.SequentialTasks(
                        AppManagerTasks.LoadLocaleTask(),
                        AppManagerTasks.LoadConfigTask(),
                        AppManagerTasks.OverrideFeatureFlagsTask()),
                AppManagerTasks.InitProfilerTask(profilerConfig),
                AppManagerTasks.InstallExceptionHandlerTask(),
                AppManagerTasks.InitNetworkTask(),
                AppManagerTasks.InitPlayerTask(),
                AppManagerTasks.SequentialTasks(
                        AppManagerTasks.InitAuthTask(),
                        AppManagerTasks.InitAccountTask(),
                        AppManagerTasks.InitChannelsTask(),
                        AppManagerTasks.InitAdsTask(),
                        AppManagerTasks.ParallelTasks(
                                AppManagerTasks.InitDeviceIdTask(),
                                AppManagerTasks.InitDeviceManager()),
                        AppManagerTasks.InitDownloadsTask(),
                        AppManagerTasks.InitCastTask(),
                        AppManagerTasks.InitPurchasesTask(),
                        AppManagerTasks.InitMessagingTask()),
                AppManagerTasks.InitStartupSequenceTask(),
                appStartupTask,
                AppManagerTasks.AppPreparedTask())
        for (task in tasks) {
            task.execute()
        }
    }

    override fun onTerminate() {
        // The tracker must be the same instance that was registered, or it stays registered.
        // onTerminate is normally not called on real devices, so this cleanup cannot be relied on.
        unregisterActivityLifecycleCallbacks(appLifecycle.activityTracker)
        Fresco.shutDown()
        super.onTerminate()
    }

    /**
     * Subclasses may override this to supply another login plugin; the default needs appComponent
     * to exist already.
     */
    open fun configureIdmPlugin(): AppPlugin = MobiIdmPlugin(PreferenceStore.getInstance(appContext),
            appComponent!!.loginService(), appComponent!!.httpClient())
}
