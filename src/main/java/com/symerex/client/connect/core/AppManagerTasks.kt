/*
 * Holds the application's startup steps as small AppTask objects, each of whose run() sets up one
 * global service (sessions, logging, crash reporting, networking, lifecycle tracking, vending and
 * more) through shared singletons such as AppManager, SessionManager, ServerClock and MobiLog.
 * SequentialTasks runs its tasks one after another on the calling thread, and ParallelTasks hands
 * them to the shared executor and waits for all of them. Several steps need earlier ones: anything
 * that reads AppManager.getModels() or appProvider needs InitAppComponents first, and the Host
 * keys read by InitCrashReportingTask need InitDeviceIdTask. SessionAwareTask subclasses do
 * nothing while vid selection is enabled and no vid is chosen. VidSelectedTask then repeats their
 * work when a selection arrives.
 */
package com.symerex.client.connect.core

import android.content.Context
import android.content.res.AssetManager

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.amarillo.tv.platform.R
import com.facebook.stetho.Stetho
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.Gson
import com.google.gson.JsonObject
import tv.client.app.core.util.AppUtil
import app.di.recording.ComponentHost
import tv.client.app.core.connect.Models
import com.symerex.client.connect.core.di.schedulers.SchedulerProvider
import com.symerex.client.connect.core.extensions.AppExtensionRegistry
import com.symerex.client.connect.core.featureflags.FeatureFlags
import tv.client.app.core.connect.common.Host
import com.symerex.client.connect.core.helpers.LeakDetector
import com.symerex.client.connect.core.helpers.MemoryInfo
import tv.client.app.core.connect.common.SharedPrefsManager
import com.symerex.client.connect.core.helpers.debug.DebugTool
import com.symerex.client.connect.core.home.HomeState
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import com.symerex.client.connect.core.log.CrashlyticsAppender
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.log.event.browse.VidSelectedEvent
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import app.tv.client.shared.core.logging.CountlyAnalytics as LifecycleLogger
import com.symerex.client.connect.core.logging.LogcatAppender
import app.content.util.logging.Logger as MobiLog
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.login.mobiidm.MobiIdmPlugin
import app.config.overrides.ConfigOverrides as Overrides
import com.symerex.client.connect.core.rest.retry.RetryOptionUIHandler
import app.tv.client.shared.core.appstate.AppLauncher as AppSessionTracker
import com.symerex.client.connect.core.session.AppStateListener
import com.symerex.client.connect.core.session.SessionManager
import com.symerex.client.connect.core.startup.login.LoginStateListener
import com.symerex.client.connect.core.util.BuildKonfig
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.connect.core.vid.VidManager
import shared.tv.client.app.core.security.keys.EncodedPair
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.media.MediaEngine
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.threading.AppThreadFactory
import com.symerex.client.util.ServerClock
import com.symerex.client.vending.VendingManager

import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

import org.apache.log4j.Level
import org.apache.log4j.LogManager
import org.apache.log4j.PatternLayout
import org.apache.log4j.helpers.LogLog
import okhttp3.Cache
import rx.plugins.RxJavaHooks
import rx.plugins.RxJavaSchedulersHook

object AppManagerTasks {
    /**
     * Fixed pool with one thread per available processor, built by AppThreadFactory with the
     * "AppMgr" name. In the code here only ParallelTasks submits work to it.
     */
    val executor = Executors.newFixedThreadPool(
        Runtime.getRuntime().availableProcessors(),
        AppThreadFactory("AppMgr")
    )

    @Suppress("MemberVisibilityCanBePrivate")
    abstract class AppTask {
        val taskName: String = ""
        // Recomputed on each access by casting AppManager.appContext, so it throws
        // ClassCastException if that context is not an AppManager.
        val appManager: AppManager
            get() = AppManager.appContext as AppManager
        abstract fun run()
        fun execute() {
            run()
        }
    }

    /**
     * Hands the core REST services and a VendingDelegate to the VendingManager singleton. It needs
     * the models from InitAppComponents, and both ManagerInitTask and VidSelectedTask call it, so
     * it can run more than once.
     */
    fun initVendingManager(context: Context) {
        val vendingManager = VendingManager.getInstance()
        val coreServices = AppManager.getModels().getRestConnector().getCoreServices()
        vendingManager.init(context, coreServices, VendingDelegate(context))
    }

    class InitAppComponents : AppTask() {
        override fun run() {
            // The component host is stored before initComponents() runs and before appProvider is
            // read on the next lines, matching the order the later steps rely on.
            AppManager.componentHost = ComponentHost()
            AppManager.initComponents()
            val provider = AppManager.appProvider
            // Models is built from the provider just stored. Anything that calls getModels()
            // depends on this line.
            AppManager.models = Models(provider)
        }
    }

    class InitAuthTask : AppTask() {
        override fun run() {
            SessionManager.getInstance().startSession()
        }
    }

    class InitMessagingTask : AppTask() {
        override fun run() {
            AppManager.appProvider.initialize()
        }
    }

    class LoadAppKeyTask : AppTask() {
        override fun run() {
            // The returned build user is discarded here; InitCrashReportingTask asks for it again
            // when it sets the crash key.
            BuildKonfig.getBuildUser()
        }
    }

    class InstallExceptionHandlerTask : AppTask() {
        override fun run() {
            // Touching the config makes sure the remote logging manager is initialized.
            RemoteLoggingManager.config
        }
    }

    class LoadConfigTask : AppTask() {
        override fun run() {
            // The cast in the appManager getter happens here, once, before any asset access.
            val context: Context = appManager
            val json = try {
                // A null asset manager yields "{}" through the elvis operator, and an IOException
                // such as a missing file is caught below, so in both cases featureFlags becomes an
                // empty JsonObject.
                context.assets?.open("feature_flags.json", AssetManager.ACCESS_BUFFER)?.bufferedReader()?.use {
                    it.readText()
                } ?: "{}"
            } catch (exception: IOException) {
                "{}"
            }
            // Only IOException is caught above, so content that is not valid JSON makes Gson throw
            // out of run().
            AppSettings.featureFlags = Gson().fromJson(json, JsonObject::class.java)
        }
    }

    class InitStartupSequenceTask : AppTask() {
        override fun run() {
            // The startup sequence and the event handling each get their own SchedulerProvider
            // instance.
            val appStartupProvider = appManager.createStartupSequenceProvider()
            val startupSchedulers = SchedulerProvider()
            val startupSequence = AppStartupSequence(appStartupProvider, startupSchedulers)
            val tracker = AppSessionTracker(AppManager.appProvider.deviceInfo())
            val logger = LifecycleLogger
            val session = SessionManager.getInstance()
            val broadcaster = LocalBroadcastManager.getInstance(appManager)
            val eventSchedulers = SchedulerProvider()
            // appLifecycle is assigned before the listener and the activity callbacks are
            // attached, because both lines below read it back.
            AppManager.appLifecycle = AppLifecycle(startupSequence, tracker, logger, session, broadcaster, eventSchedulers)
            AppManager.appLifecycle.addListener(object : AppStateListener {
                // Going to background unregisters the network monitor, stops the server clock,
                // disables the foreground monitor, drops the login listener and records the
                // background time in SessionManager.
                override fun onBackground(isDeepSleep: Boolean) {
                    NetworkManager.getInstance().unregister(appManager)
                    ServerClock.getInstance().stop()
                    AppManager.appProvider.foregroundMonitor().disable()
                    val loginStateListener = LoginStateListener.instance
                    // The listener is unregistered and then cleared, so a second background event
                    // with no new instance skips the unregister call.
                    if (loginStateListener != null) {
                        AppManager.appProvider.loginController().unregisterListener(loginStateListener)
                        LoginStateListener.instance = null
                    }
                    SessionManager.getInstance().backgroundTime = ServerClock.getInstance().getCurrentTime()
                }

                // Only the network registration and the server clock are restored here; the
                // foreground monitor and the login listener are not touched.
                override fun onForeground(isDeepSleep: Boolean, isFirstLaunch: Boolean) {
                    NetworkManager.getInstance().register(appManager)
                    ServerClock.getInstance().start()
                }
            })
            // Registering the tracker as activity callbacks is how the lifecycle receives activity
            // events from the application.
            appManager.registerActivityLifecycleCallbacks(AppManager.appLifecycle.activityTracker)
        }
    }

    class InitDeviceIdTask : AppTask() {
        override fun run() {
            // Host keeps this context and configuration; InitCrashReportingTask reads
            // Host.getHost(), getVidAsString() and the carrier through it later.
            Host.context = appManager
            Host.config = HostConfig
        }
    }

    class InitProfilerTask(val secrets: EncodedPair?) : AppTask() {
        override fun run() {
            // The secrets are passed on unchanged, including null.
            VidManager.getInstance()
                .init(appManager, secrets)
        }
    }

    class InitDeviceManager : AppTask() {
        override fun run() {
            val provider = AppManager.appProvider
            val deviceManager = provider.deviceManager()
            val coreServices = provider.secureRestConnector().getCoreServices()
            // The device id is passed as a lambda, so AppUtil.getDeviceId is called each time the
            // device manager asks for it, not once here.
            deviceManager.init(
                coreServices,
                provider.authController(),
                provider.profileManager(),
                provider.loginController(),
                provider::isUkDebug,
                { AppUtil.getDeviceId(appManager) },
                provider::deviceTypeForUrls
            )
        }
    }

    class ScheduleJobsTask : AppTask() {
        override fun run() {
            // Comparing with true treats a null override as disabled, so assembly tracking is
            // cleared unless the option is explicitly on.
            if (Overrides.Developer.isRxDebugEnabled() == true) {
                RxJavaHooks.enableAssemblyTracking()
            } else {
                RxJavaHooks.clearAssemblyTracking()
            }
        }

        /**
         * The scheduler hooks are installed when the task object is built, not when run()
         * executes, so constructing the task already changes the Rx IO and computation schedulers.
         */
        init {
            RxJavaHooks.setOnIOScheduler { RxJavaSchedulersHook.createIoScheduler(NamedThreadFactory("IOScheduler", "RxIoScheduler-")) }
            RxJavaHooks.setOnComputationScheduler { RxJavaSchedulersHook.createComputationScheduler(NamedThreadFactory("ComputationScheduler", "RxComputationScheduler-")) }
        }

        /**
         * Numbers threads from the shared counter: the first thread of the IO hook is named
         * RxIoScheduler-1, the next RxIoScheduler-2, and so on, and every creation is logged under
         * the tag.
         */
        class NamedThreadFactory(val tag: String, val prefix: String) : ThreadFactory {
            val counter = AtomicLong()
            override fun newThread(runnable: Runnable): Thread {
                val name = "$prefix${counter.incrementAndGet()}"
                val thread = NamedThread(tag, runnable, name)
                MobiLog.getLog().log(tag, LogLevel.INFO, "created thread named ${thread.name} with id ${thread.id}")
                return thread
            }

            /**
             * Threads are daemons, so they do not keep the process alive, and each interrupt()
             * call is logged at VERBOSE before the normal interrupt.
             */
            class NamedThread(val tag: String, runnable: Runnable, name: String) : Thread(runnable, name) {
                init {
                    isDaemon = true
                }
                override fun interrupt() {
                    MobiLog.getLog().log(tag, LogLevel.VERBOSE, "interrupt() called on thread $name")
                    super.interrupt()
                }
            }
        }
    }

    class InitLoggingTask : AppTask() {
        override fun run() {
            // Configures the log4j loggers: levels, the Crashlytics appender and the console appender.
            val showLocation = Overrides.Developer.isLogLocationEnabled() == true
            // With locations on the console pattern becomes "(%F:%L) - %m%n", otherwise "- %m%n";
            // the timed variant adds a "%d " date prefix.
            val messagePattern = (if (showLocation) "(%F:%L) " else "") + "- %m%n"
            val timedMessagePattern = "%d $messagePattern"
            LogManager.getLoggerRepository().getLogger("com.symerex.client.connect.core.epg.view.EpgContentView").level = Level.WARN
            LogManager.getLoggerRepository().getLogger("com.symerex.client.connect.core.epg.view.EpgFragment").level = Level.WARN
            val rootLogger = org.apache.log4j.Logger.getRootLogger()
            // Resetting the repository removes the root logger's existing appenders, so each run
            // starts with none and adds both appenders below again.
            LogManager.getLoggerRepository().resetConfiguration()
            LogLog.setInternalDebugging(false)
            rootLogger.level = Level.DEBUG

            // The Crashlytics appender uses the pattern without a date, and it is given the four
            // levels INFO, DEBUG, WARN and ERROR.
            val crashlyticsAppender = CrashlyticsAppender(PatternLayout(messagePattern))
            crashlyticsAppender.addLevel("INFO")
            crashlyticsAppender.addLevel("DEBUG")
            crashlyticsAppender.addLevel("WARN")
            crashlyticsAppender.addLevel("ERROR")
            org.apache.log4j.Logger.getRootLogger().addAppender(crashlyticsAppender)

            // The Logcat appender is looked up by its NAME and added only when the root logger has
            // none with that name.
            if (org.apache.log4j.Logger.getRootLogger().getAppender(LogcatAppender.NAME) == null) {
                org.apache.log4j.Logger.getRootLogger().addAppender(LogcatAppender(PatternLayout(timedMessagePattern)))
            }
        }
    }

    class InitCrashReportingTask : AppTask() {
        override fun run() {
            Crashlytics.setCustomKey("build_user", BuildKonfig.getBuildUser())
            Crashlytics.setCustomKey("device_serial", AppUtil.getDeviceId(appManager))
            Crashlytics.setCustomKey("device_name", Constants.DEVICE_NAME)
            // A build without a git_sha property gets an empty string as the key value.
            Crashlytics.setCustomKey("git_sha", BuildKonfig.properties["git_sha"] ?: "")
            Crashlytics.setCustomKey("server", Host.getHost())
            Crashlytics.setCustomKey("vid", Host.getVidAsString())
            Crashlytics.setCustomKey("media_engine_version", MediaEngine.getVersion())

            // Catching all uncaught exceptions to record current memory usage with thread count to help debug
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                val runtime = Runtime.getRuntime()
                // Sizes are whole megabytes after integer division: a 256 MB heap with 56 MB free
                // gives used 200; with max 512 the computed free is 312, measured against the
                // maximum rather than the current heap.
                val memoryUsed = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)
                val memoryMax = runtime.maxMemory() / (1024 * 1024)
                val memoryFree = memoryMax - memoryUsed
                val monitor = MemoryInfo(memoryUsed, memoryMax, memoryFree, Thread.activeCount())

                val memoryText = "Total/Used/Free Mb: ${monitor.totalMb}/${monitor.usedMb}/${monitor.freeMb}"
                Crashlytics.setCustomKey("memory_usage", memoryText)
                // The low-memory and thread-count checks come from MemoryInfo; each only adds an
                // error banner and does not stop the crash from being passed on.
                if (monitor.isMemoryLow) {
                    logError("POTENTIAL OUT OF MEMORY! MEMORY IS VERY LOW - ONLY ${monitor.freeMb} Mb OUT OF ${monitor.totalMb} Mb IS FREE!")
                }
                Crashlytics.setCustomKey("thread_count", monitor.threadCount.toString())
                if (monitor.hasTooManyThreads) {
                    logError("POTENTIAL THREAD ISSUE! THERE ARE ${monitor.threadCount} ACTIVE THREADS RIGHT NOW!")
                }
                // A null exception message is passed through into the ErrorEvent as it is.
                MobiLog.getLog().logEvent(ErrorEvent("App Crash", throwable.message, "App Crash"))

                // Passing the crash to the earlier handler last keeps the platform's normal crash
                // handling after these keys and logs have been recorded.
                handler.uncaughtException(thread, throwable)
            }
        }

        /**
         * Puts the message between two separator lines at ERROR level under the AppManager tag.
         */
        fun logError(message: String) {
            MobiLog.getLog().log("AppManager", LogLevel.ERROR, "=====================================================")
            MobiLog.getLog().log("AppManager", LogLevel.ERROR, message)
            MobiLog.getLog().log("AppManager", LogLevel.ERROR, "=====================================================")
        }
    }

    class LoadLocaleTask : AppTask() {
        override fun run() {
            // A null override counts as off, giving INFO.
            val level = if (Overrides.Developer.isVerboseLoggingEnabled() == true) LogLevel.VERBOSE else LogLevel.INFO
            MobiLog.getLog().logLevel = level
        }
    }

    class InitAnalyticsTask : AppTask() {
        override fun run() {
            RemoteLoggingManager.init(
                appManager,
                AppManager.getDeviceTypeAsString(),
                SharedPrefsManager.getInstance().preferences.getBoolean("remote_logging_enabled", false)
            )
        }
    }

    class InitNetworkTask : AppTask() {
        override fun run() {
            // Stetho is set up unless the disable option is explicitly true; a null override
            // leaves it enabled.
            if (Overrides.getBoolean(R.string.pref_config_disable_stetho) != true) {
                Stetho.initializeWithDefaults(appManager)
                // Allows us to monitor REST calls.
                MobiRestConnector.setStethoInterceptor(StethoInterceptor())
                MobiLog.getLog().log("AppManager", LogLevel.DEBUG, "Stetho enabled.")
            }

            val enableCurlLog = Overrides.Developer.isVerboseLoggingEnabled() == true
            // The curl log is on only with verbose logging, and its messages go to MobiLog at
            // DEBUG with the arguments spread through.
            MobiRestConnector.setEnableCurlLog(enableCurlLog, { message, args ->
                MobiLog.getLog().log("AppManager", LogLevel.DEBUG, message, *args)
            })
            val mobiLog = MobiLog.getLog()
            MobiRestConnector.setLogger { tag, message -> mobiLog.log(tag, LogLevel.DEBUG, message) }

            MobiRestConnector.setUserAgent(AppManager.appProvider.deviceInfo().getUserAgent())

            // 30 Mb HTTP cache.
            val cacheDirectory = appManager.cacheDir
            // The limit is 30 * 1024 * 1024 = 31,457,280 bytes, kept in a symerex_http_cache
            // folder under the app's cache directory.
            val cache = Cache(
                File(cacheDirectory, "symerex_http_cache"),
                30 * 1024 * 1024
            )
            MobiRestConnector.setDefaultCache(cache)
        }
    }

    class OverrideFeatureFlagsTask : AppTask() {
        override fun run() {
            // Waits so that an inspector can be attached before startup continues.
            if (Overrides.getBoolean(R.string.pref_delay_for_inspect) == true) {
                // This blocks whichever thread runs the task for ten seconds, including a pool
                // thread when it runs inside ParallelTasks.
                Thread.sleep(10000L)
            }

            // LeakWatcher is only present in some builds, so it is loaded by reflection.
            try {
                val clazz = Class.forName("com.symerex.client.connect.mobile.util.LeakWatcher")
                val constructor = clazz.getConstructor()
                // Only the five exceptions listed below are ignored; any other error thrown while
                // starting the watcher propagates out of run().
                val leakWatcher = constructor.newInstance() as LeakDetector
                leakWatcher.start()
            } catch (ignored: ClassNotFoundException) {
            } catch (ignored: NoSuchMethodException) {
            } catch (ignored: InstantiationException) {
            } catch (ignored: IllegalAccessException) {
            } catch (ignored: InvocationTargetException) {
            }

            // Debug tools are installed only on non-TV devices with the developer option set to
            // true.
            if (!AppManager.isTvDevice()) {
                if (Overrides.Developer.isDebugToolsEnabled() == true) {
                    DebugTool().install(appManager)
                }
            }

            if (Overrides.InHome.isEnabled() == true) {
                ProfileManager.sOverriddenInHomeState = Overrides.InHome.getStartupState() == true
                // A missing timeout becomes 0, which leaves the startup state fixed and starts no
                // timer.
                val timeoutSeconds = Overrides.InHome.getRefreshTimeoutInSeconds() ?: 0

                // Periodically toggles the overridden in-home state.
                if (timeoutSeconds > 0) {
                    // The first value arrives one timeout after subscribing; each value is true
                    // for the first half of every 10-second wall-clock window, for example 3,200
                    // ms into it gives true and 7,800 ms gives false.
                    rx.Observable
                        .interval(timeoutSeconds.toLong(), TimeUnit.SECONDS)
                        .map { Date().time % (10 * 1000) <= 5000 }
                        .subscribe { inHome ->
                            ProfileManager.sOverriddenInHomeState = inHome
                        }
                }
            }
        }
    }

    class InitPurchasesTask : AppTask() {
        override fun run() {
            // Both objects are added as observers of the whole-process lifecycle, not of a single
            // activity.
            ProcessLifecycleOwner.get().lifecycle.addObserver(AppManager.appProvider.profileManager())
            ProcessLifecycleOwner.get().lifecycle.addObserver(RetryOptionUIHandler())
        }
    }

    class InitAdsTask : AppTask() {
        override fun run() {
            // The receiver registered here belongs to the server clock that the lifecycle listener
            // above starts and stops.
            ServerClock.getInstance().registerTimeChangeReceiver(appManager)
        }
    }

    class InitDownloadsTask : AppTask() {
        override fun run() {
            // HomeState keeps this application context for its later use.
            HomeState.context = appManager
        }
    }

    class InitCastTask : AppTask() {
        override fun run() {
            // Passes the application to FireTVDependencyUtils.initialize.
            FireTVDependencyUtils.initialize(appManager)
        }
    }

    class InitPlayerTask : AppTask() {
        override fun run() {
            MobiLog.getLog().log("DeviceId", LogLevel.INFO, AppUtil.getDeviceId(appManager))
            MobiLog.getLog().log("AppManager", LogLevel.INFO, "Media engine version ${MediaEngine.getVersion()}")

            val mobiLogInstance = MobiLog.getLog()
            // The start time is taken in wall-clock milliseconds after the two info lines are
            // logged.
            mobiLogInstance.startupInfo.AppStartTime = System.currentTimeMillis()
        }
    }

    abstract class SessionAwareTask : AppTask() {
        /**
         * Subclasses put their work in runForSession(); with the flag off it always runs, with the
         * flag on it runs only once VidManager reports a selection.
         */
        override fun run() {
            // With vid selection enabled, the work waits until a vid has been selected.
            if (FeatureFlags.isVidSelectionEnabled()) {
                if (!VidManager.getInstance().isVidSelected()) {
                    return
                }
            }
            runForSession()
        }

        abstract fun runForSession()
    }

    class InitAccountTask : SessionAwareTask() {
        override fun runForSession() {
            // The models must already exist, so InitAppComponents has to have run.
            val models = AppManager.getModels()
            val sessionId = SessionManager.getInstance().sessionId
            models.setSessionId(sessionId)
        }
    }

    class InitChannelsTask : SessionAwareTask() {
        override fun runForSession() {
            AppSettings.initialize(appManager)
        }
    }

    class ManagerInitTask : SessionAwareTask() {
        override fun runForSession() {
            AppManagerTasks.initVendingManager(appManager)
        }
    }

    class VidSelectedTask : AppTask() {
        override fun run() {
            // Subscribes only when vid selection is enabled and the stored preference says no vid
            // has been selected yet; otherwise run() does nothing.
            if (FeatureFlags.isVidSelectionEnabled()) {
                if (!SharedPrefsManager.getInstance().isVidSelected()) {
                    val vidManager = VidManager.getInstance()
                    // Each true emission repeats the InitAccountTask, InitChannelsTask and
                    // ManagerInitTask work, then resets auth and logs the selection. False
                    // emissions are ignored.
                    vidManager.vidSelections.subscribe { isSelected ->
                        if (isSelected) {
                            // AppManager.onVidSelected() runs first, before the session id and
                            // settings are refreshed.
                            AppManager.onVidSelected()
                            val models = AppManager.getModels()
                            val sessionId = SessionManager.getInstance().sessionId
                            models.setSessionId(sessionId)
                            AppSettings.initialize(appManager)
                            AppManagerTasks.initVendingManager(appManager)
                            // Auth is reset only after the vending manager has been set up again.
                            MobiIdmPlugin.resetAuthAPI()
                            MobiLog.getLog().logContext.appInfo.AppCarrier = Host.getCarrier()
                            MobiLog.getLog().logEvent(VidSelectedEvent())
                        }
                    }
                }
            }
        }
    }

    class AppPreparedTask : AppTask() {
        override fun run() {
            AppExtensionRegistry.notifyOnStart(appManager)
        }
    }

    class ExtensionStopTask : AppTask() {
        override fun run() {
            AppExtensionRegistry.notifyOnStop(appManager)
        }
    }

    /**
     * Runs the tasks in the given order on the caller's thread; an exception stops the remaining
     * tasks, and an empty list does nothing.
     */
    class SequentialTasks(vararg val tasks: AppTask) : AppTask() {
        override fun run() {
            tasks.forEach { it.execute() }
        }
    }

    class ParallelTasks(vararg val tasks: AppTask) : AppTask() {
        override fun run() {
            // invokeAll blocks until every task has finished; an exception thrown by a task is
            // kept in its unread Future, so it does not reach the caller and the other tasks still
            // run.
            AppManagerTasks.executor.invokeAll(tasks.map { task -> Callable { task.execute() } })
        }
    }
}
