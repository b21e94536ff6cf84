/*
 * Ties the app's foreground and background transitions to a startup task sequence and to the
 * screens the user may see before it finishes. The inner ActivityTracker receives every activity
 * callback. It tracks app activities through weak references and treats the resumed one as
 * current. The first create or resume while in BACKGROUND calls handleForeground, which manages
 * the session, notifies listeners and runs startStartupSequence. That sequence runs ordered tasks
 * off the main thread, marks itself INITIALIZED on success and reports failures through a fatal or
 * network error dialog. Until it completes, newly created activities are swapped for the startup
 * activity, and stopping the current activity marks the app backgrounded and halts the sequence.
 */
package com.symerex.client.connect.core.lifecycle

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.annotation.Nullable
import androidx.annotation.VisibleForTesting
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.playback.resume.StringUtils
import app.tv.client.shared.core.appstate.AppLauncher
import com.symerex.client.connect.core.session.AppStateListener
import app.tv.client.shared.core.appstate.LifecycleLogging
import app.tv.client.shared.core.appstate.SequenceErrorHandler
import com.symerex.client.connect.core.session.SessionManager
import app.tv.client.shared.core.di.providers.ActivityProvider
import com.symerex.client.connect.core.di.schedulers.SchedulerProvider
import app.error.ErrorDialogAction
import app.error.NetworkErrorDialog
import app.content.util.alerts.AlertConfig as ErrorCodeBuilder
import app.tv.client.shared.core.logging.CountlyAnalytics
import app.content.util.logging.Logger
import app.tv.client.shared.core.managers.FilterManager
import app.tv.client.shared.core.managers.ForceUpgradeManager
import app.tv.client.shared.core.managers.RefreshableScreen
import tv.client.app.core.connect.common.SharedPrefsManager
import app.nielsen.NielsenManager as NielsenProxy
import app.client.tv.shared.core.startup.base.BaseStartupTask
import app.tv.client.shared.core.startup.sequence.DefaultTaskSequenceBuilder
import app.tv.client.shared.core.startup.sequence.TaskSequenceBuilder
import app.tv.client.shared.core.startup.tasks.ActivityCloseTask
import app.tv.client.shared.core.startup.tasks.ActivityStartTask
import app.startup.AppLaunchTask
import app.startup.AppVersionCheckTask
import app.tv.client.shared.core.startup.tasks.ClientDictionaryTask
import app.tv.client.shared.core.startup.tasks.DeviceDetailsTask
import app.tv.client.shared.core.startup.tasks.DeviceManagerTask
import app.tv.client.shared.core.startup.tasks.DeviceTask
import app.startup.FilterAndNielsenInitTask
import app.tv.client.shared.core.startup.tasks.IpCheckTask
import app.tv.client.shared.core.startup.tasks.ListenerTask
import app.tv.client.shared.core.startup.tasks.NetworkCheckTask
import app.tv.client.shared.core.startup.tasks.NielsenStartTask
import app.tv.client.shared.core.startup.tasks.ProfileSwitchTask
import app.tv.client.shared.core.startup.tasks.SoundTask
import app.tv.client.shared.core.startup.tasks.VendingDataTask
import app.tv.client.shared.core.startup.tasks.VendingTask
import app.tv.client.shared.core.tracking.ScreenTracker
import e.a.a.a.b.dialog.alert.ErrorDialog
import com.symerex.client.connect.core.vid.VidManager
import app.tv.client.shared.core.vid.VidTask
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.device.DeviceManagerHelper
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.connect.core.login.tasks.ForegroundRestoreLoggedInStateTask
import com.symerex.client.connect.core.login.tasks.LiteUXModeCheckTask
import com.symerex.client.connect.core.login.tasks.OOHModeCheckTask
import com.symerex.client.connect.core.sequencer.tasks.TestIpv6Connectivity
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.NetworkUtil
import com.symerex.client.vending.VendingManager
import dagger.Reusable
import rx.Completable
import rx.Subscription
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue
import javax.inject.Inject

/**
 * This class controls the app lifecycle, including:
 *
 * Startup sequence.
 * Reporting of app lifecycle over countly.
 * Redirecting to the startup activity while the startup sequence has not been completed.
 * Error handling on startup sequence failures.
 */
@Reusable
class AppLifecycle @Inject internal constructor(
        internal val startupSequence: AppStartupSequence,
        private val appLauncher: AppLauncher,
        private val countly: CountlyAnalytics,
        private val sessionManager: SessionManager,
        private val localBroadcastManager: LocalBroadcastManager,
        private val schedulerProvider: SchedulerProvider) {

    /**
     * Describes the app as a whole, not one activity. It is FOREGROUND from handleForeground until
     * the current activity stops or launchStartupActivity resets it.
     */
    enum class State {
        BACKGROUND, FOREGROUND
    }

    /**
     * None of the tracking below happens until this object is passed to
     * Application.registerActivityLifecycleCallbacks, which this class does not do itself.
     */
    internal val activityTracker = ActivityTracker()

    // app state listeners
    private val listeners: ConcurrentLinkedQueue<AppStateListener> = ConcurrentLinkedQueue<AppStateListener>()

    /**
     * Only the first handleForeground call sees true; it starts the first session, registers
     * closeAppReceiver and reports onForeground(true, ...). The flag is never set back, so every
     * later foreground takes the session-expiry branch.
     */
    private var firstForeground = true

    /**
     * Routes errors from the cached sequence to onStartupSequenceError. It is unsubscribed and
     * nulled when the current activity stops, so an error arriving after backgrounding shows no
     * dialog.
     */
    private var startupSubscription: Subscription? = null

    /**
     * Starting as BACKGROUND makes the very first app activity to be created or resumed call
     * handleForeground.
     */
    private var visibilityState = State.BACKGROUND

    /** Whether no activity of the app is visible. */
    fun isInBackground(): Boolean = visibilityState == State.BACKGROUND

    /**
     * Set when any leak activity is created and never cleared. From then on needsSplashRedirect
     * returns false for every activity.
     */
    private var leakActivityLaunched = false

    /**
     * BroadcastReceiver which closes the application
     */
    private val closeAppReceiver = CloseAppReceiver()

    /**
     * Add an app state listener
     *
     * @param listener [AppStateListener]
     */
    fun addListener(listener: AppStateListener): Boolean {
        // Listeners are iterated inside lifecycle callbacks, and the concurrent queue lets adds
        // and removes happen meanwhile without a ConcurrentModificationException. Duplicates are
        // accepted, so a listener added twice is notified twice.
        return listeners.add(listener)
    }

    /**
     * Remove an app state listener
     *
     * @param listener [AppStateListener]
     */
    fun removeListener(listener: AppStateListener): Boolean {
        // Removes a single equal entry and returns false if none was registered.
        return listeners.remove(listener)
    }

    /**
     * Returns the currently active Activity
     */
    val currentActivity: Activity?
        get() = activityTracker.currentActivity?.get()

    /**
     * Matches either by the RefreshableScreen interface or by the exact simple class name. A class
     * of that name in any package therefore counts too.
     */
    fun isLeakActivity(activity: Activity): Boolean {
        return activity is RefreshableScreen || activity.javaClass.simpleName == "LeakActivity"
    }

    /**
     * Only INITIALIZED counts as complete; INITIALIZING and any other state read as false.
     */
    @VisibleForTesting
    internal val isStartupComplete: Boolean
        get() = startupSequence.state == AppStartupSequence.SequenceState.INITIALIZED

    /**
     * All three conditions must hold. Before startup finishes, a deep-linked screen created first
     * returns true, but once any leak activity has been created the result is false for good.
     */
    fun needsSplashRedirect(activity: Activity): Boolean {
        return !leakActivityLaunched && !isStartupComplete && !isLeakActivity(activity)
    }

    /**
     * Registered once, on the first foreground, for the CLOSE_APP local broadcast. It finishes
     * tracked app activities but leaves the visibility state and the startup sequence alone.
     */
    inner class CloseAppReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            activityTracker.finishCreatedActivities()
        }
    }

    /**
     * Runs on every foreground that is not a session expiry. A rerun after completion keeps the
     * INITIALIZED state, so isStartupComplete stays true while the tasks run again.
     */
    fun startStartupSequence(activity: Activity) {
        if (startupSequence.state != AppStartupSequence.SequenceState.INITIALIZED) {
            startupSequence.state = AppStartupSequence.SequenceState.INITIALIZING
        }
        val startChain = Completable.fromAction {
            Logger.getLog().log(LifecycleLogging.TAG, LogLevel.DEBUG, "Startup tasks started: ${activity.localClassName}")
        }
        // Dependencies come from the app component at call time rather than by injection, so that
        // component must be ready before the first app activity is created.
        val component = AppManager.getAppComponent()
        val context = AppManager.getContext()
        val config = component.clientConfig()
        val clientDataManager = component.clientDataManager()
        val controller = component.loginController()
        val authController = controller.authController
        val profileManager = component.profileManager()
        val deviceService = component.deviceService()
        val broadcastManager = LocalBroadcastManager.getInstance(context)
        val coreServices = component.restClient().coreServices
        val taskSequence: TaskSequenceBuilder = DefaultTaskSequenceBuilder()

        // Tasks go to addStartupTasks in index order. filterNotNull drops any slot left unset, so
        // the array size must cover every index that is written.
        val startupTasks = arrayOfNulls<BaseStartupTask>(19)
        startupTasks[0] = NetworkCheckTask(context, component.networkManager())
        startupTasks[1] = TestIpv6Connectivity(context)
        startupTasks[2] = AppLaunchTask(context, authController, Logger.getLog())
        startupTasks[3] = AppVersionCheckTask(context, broadcastManager, ForceUpgradeManager.getInstance(), clientDataManager,
                ActivityProvider(activity), Logger.getLog(),
                AppVersionCheckTask.UpgradeApi(coreServices, AppManager.appInfo, component.deviceService()),
                AppVersionCheckTask.UpgradeLogger(SharedPrefsManager.getInstance(), Logger.getLog(), AppManager.appInfo))
        startupTasks[4] = VidTask(activity, broadcastManager, ActivityProvider(activity), VidManager.getInstance())
        startupTasks[5] = SoundTask(context, config)
        startupTasks[6] = DeviceTask(context, config)
        startupTasks[7] = DeviceDetailsTask(context, RemoteLoggingManager)
        startupTasks[8] = ClientDictionaryTask(clientDataManager, broadcastManager, context)
        startupTasks[9] = DeviceManagerTask(DeviceManagerHelper.SequenceType.FOREGROUND, component.deviceManagerHelper(), context)
        startupTasks[10] = VendingTask(VendingManager.getInstance(), controller, context)
        startupTasks[11] = ProfileSwitchTask(activity, deviceService)
        startupTasks[12] = ForegroundRestoreLoggedInStateTask(context, controller, profileManager)
        startupTasks[13] = LiteUXModeCheckTask(context, profileManager, deviceService)
        startupTasks[14] = OOHModeCheckTask(context, profileManager)
        startupTasks[15] = IpCheckTask(AppManager.getAppComponent().ipChecker(), AppManager.getAppComponent().profileManager(), activity.applicationContext)
        startupTasks[16] = NielsenStartTask(context)
        startupTasks[17] = VendingDataTask(VendingManager.getInstance(), clientDataManager, context)
        startupTasks[18] = ActivityCloseTask(activity.applicationContext)
        taskSequence.addStartupTasks(*startupTasks.filterNotNull().toTypedArray())
        // Final tasks are registered separately from startup tasks. ActivityStartTask receives the
        // activity that triggered this run.
        val finalTasks = arrayOfNulls<BaseStartupTask>(3)
        finalTasks[0] = ListenerTask(context)
        finalTasks[1] = ActivityStartTask(activity)
        finalTasks[2] = FilterAndNielsenInitTask(FilterManager.getInstance(), NielsenProxy.getInstance(), config, context)
        taskSequence.addFinalTasks(*finalTasks.filterNotNull().toTypedArray())
        taskSequence.addDeferredTasks(emptyList())

        // The subscription is stored on startupSequence so that its stop() can reach it. The two
        // log actions bracket the built chain, work runs on the io scheduler, and results come
        // back on the main thread. Failures go to SequenceErrorHandler together with
        // startupSequence.
        startupSequence.sequenceSubscription = startChain
                .andThen(taskSequence.build())
                .andThen(Completable.fromAction {
                    Logger.getLog().log(LifecycleLogging.TAG, LogLevel.DEBUG, "Startup tasks finished: ${activity.localClassName}")
                })
                .subscribeOn(startupSequence.schedulers.ioScheduler())
                .observeOn(startupSequence.schedulers.mainThreadScheduler())
                // The extensions are told of the app's creation once the config (their feature flags) is in.
                .subscribe({ startupSequence.state = AppStartupSequence.SequenceState.INITIALIZED
                            // The state becomes INITIALIZED only here, on the main thread after
                            // every task has succeeded, and before the extensions are notified.
                            com.symerex.client.connect.core.extensions.AppExtensionRegistry.notifyOnCreate(context) },
                        SequenceErrorHandler<Throwable>(startupSequence))
        // This second subscription to cachedSequence does nothing on success. Its only job is to
        // deliver errors to onStartupSequenceError on the main thread.
        startupSubscription = startupSequence.cachedSequence
                .observeOn(startupSequence.schedulers.mainThreadScheduler())
                .observeOn(schedulerProvider.mainThreadScheduler())
                .subscribe({}, { throwable -> onStartupSequenceError(throwable) })
    }

    /**
     * Picks a dialog based on network availability. When online, it shows a fatal ErrorDialog
     * whose code comes from RestUtil.diagnosticCode. When offline, it shows a NetworkErrorDialog
     * with code 1 under the NET prefix, whose action relaunches the startup activity.
     */
    private fun onStartupSequenceError(throwable: Throwable?) {
        // Geo location errors are not reported here
        if (throwable is SimpleException && throwable.errorType == ErrorType.GEO_LOCATION_ERROR) {
            return
        }
        Logger.getLog().log(LifecycleLogging.TAG, LogLevel.ERROR, "Startup sequence error: $throwable")
        if (throwable != null) {
            Logger.getLog().log(LifecycleLogging.TAG, LogLevel.ERROR, StringUtils.stackTraceToString(throwable))
        }
        // The code stays null when there is no throwable or no diagnostic code, so the dialog is
        // built with setCode(null).
        var errorCode: String? = null
        if (NetworkUtil.isNetworkAvailable(currentActivity)) {
            if (throwable != null) {
                val diagnosticCode = RestUtil.diagnosticCode(throwable)
                if (diagnosticCode != null) {
                    val codeBuilder = ErrorCodeBuilder("NET")
                    codeBuilder.code = diagnosticCode.toInt()
                    codeBuilder.setCause(throwable)
                    errorCode = codeBuilder.build()
                }
            }
            val dialog = ErrorDialog.ErrorDialogBuilder(throwable).apply { setCode(errorCode) }
            // Fatal, with only a close button, so the user cannot retry from this dialog.
            dialog.fatal = true
            dialog.setCloseButton()
            dialog.throwable = throwable
            dialog.show(currentActivity)
        } else {
            if (throwable != null) {
                val codeBuilder = ErrorCodeBuilder("NET")
                // Offline failures are always coded 1, whatever the throwable was.
                codeBuilder.code = 1
                codeBuilder.setCause(throwable)
                errorCode = codeBuilder.build()
            }
            val dialog = NetworkErrorDialog.NetworkErrorDialogBuilder("Show network error dialog")
            dialog.titleResId = R.string.no_network_error_title
            dialog.messageResId = R.string.no_network_error_message
            val codedDialog = dialog.apply { setCode(errorCode) }
            // Uses the default arguments: the current activity and no URI, so any deep link is
            // lost on retry.
            codedDialog.actionHandler = ErrorDialogAction { launchStartupActivity() }
            codedDialog.cause = throwable
            codedDialog.show(currentActivity)
        }
    }

    /**
     * Tracks the app's activities and the app visibility.
     */
    internal inner class ActivityTracker : Application.ActivityLifecycleCallbacks {

        /**
         * Weak references let finished activities be collected. Entries are not removed in
         * onActivityDestroyed; the list is emptied only by finishCreatedActivities.
         */
        private val createdActivities = LinkedList<WeakReference<Activity>>()

        @Nullable
        var currentActivity: WeakReference<Activity>? = null
            private set

        /**
         * Close all tracked activities
         */
        internal fun finishCreatedActivities() {
            // Entries whose activity has already been collected are skipped.
            for (activitySoftRef in createdActivities) {
                val activity = activitySoftRef.get()
                if (activity != null) {
                    activity.finish()
                }
            }
            createdActivities.clear()
        }

        /**
         * Setting the leak flag before the redirect check means a leak activity, and every
         * activity after it, is never redirected.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            var redirect = false
            logLifecycleEvent("Activity Created", activity)
            if (isLeakActivity(activity)) {
                leakActivityLaunched = true
            }

            if (needsSplashRedirect(activity)) {
                Logger.getLog().log(LifecycleLogging.TAG, LogLevel.INFO, "Startup Sequence has not been completed. Throwing user to Splash Screen.")
                // The requested activity is finished, and its intent URI is passed on so that a
                // deep link survives the redirect to the startup activity.
                activity.finish()
                var uri: Uri? = null
                val intent = activity.intent
                if (intent != null) {
                    uri = intent.data
                    if (uri != null) {
                        Logger.getLog().log(LifecycleLogging.TAG, LogLevel.DEBUG, "Redirect to Splash Screen. URI = $uri")
                    }
                }
                launchStartupActivity(activity, uri)
                redirect = true
            }

            // Redirected activities are neither tracked nor allowed to trigger a foreground.
            if (!redirect) {
                if (appLauncher.isAppActivity(activity)) {
                    createdActivities.add(WeakReference(activity))
                    // Foregrounding can happen here on create, so the following onActivityResumed
                    // already sees FOREGROUND and skips handleForeground.
                    if (visibilityState == State.BACKGROUND) {
                        handleForeground(activity)
                    }
                } else {
                    logBypassedActivity(activity)
                }
                logState()
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            logLifecycleEvent("Activity Destroyed", activity)
        }

        override fun onActivityPaused(activity: Activity) {
            logLifecycleEvent("Activity Paused", activity)
            if (!appLauncher.isAppActivity(activity)) {
                logBypassedActivity(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            logLifecycleEvent("Activity Resumed", activity)
            if (appLauncher.isAppActivity(activity)) {
                // The current activity is updated before the foreground check and whether or not
                // the app is already foreground.
                currentActivity = WeakReference(activity)
                if (visibilityState == State.BACKGROUND) {
                    handleForeground(activity)
                }
                logState()
            } else {
                logBypassedActivity(activity)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            Logger.getLog().log(LifecycleLogging.TAG, LogLevel.VERBOSE, "Activity SaveInstanceState: " + activity + " " + outState)
        }

        override fun onActivityStarted(activity: Activity) {
            logLifecycleEvent("Activity Started", activity)
            if (appLauncher.isAppActivity(activity)) {
                // Analytics start and stop are paired per app activity, independent of the
                // visibility state.
                countly.start(activity)
            } else {
                logBypassedActivity(activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            logLifecycleEvent("Activity Stopped", activity)
            if (appLauncher.isAppActivity(activity)) {
                countly.stop()
                // Only the current activity's stop means backgrounding. When activity A opens
                // activity B, B resumes and becomes current before A stops, so A's stop leaves the
                // app in FOREGROUND.
                if (currentActivity?.get() == activity) {
                    Logger.getLog().log(LifecycleLogging.TAG, LogLevel.INFO, "App Backgrounded")
                    visibilityState = State.BACKGROUND
                    // Halts the running sequence and drops the error route before listeners learn
                    // whether startup had completed.
                    startupSequence.stop()
                    if (startupSubscription != null) {
                        startupSubscription!!.unsubscribe()
                    }
                    // Reset subscription in case the task is run again (i.e if the user hits cancel).
                    startupSubscription = null
                    ScreenTracker.trackScreen("Background")
                    for (listener in listeners) {
                        listener.onBackground(isStartupComplete)
                    }
                }
                logState()
            } else {
                logBypassedActivity(activity)
            }
        }
    }

    private fun logLifecycleEvent(which: String, activity: Activity) {
        Logger.getLog().log(LifecycleLogging.TAG, LogLevel.INFO,
                "$which activity: ${activity.localClassName} startup state: ${startupSequence.state.name} visibility state: ${visibilityState.name}")
    }

    private fun logState() {
        Logger.getLog().log(LifecycleLogging.TAG, LogLevel.INFO,
                " startup state: ${startupSequence.state.name} visibility state: ${visibilityState.name}")
    }

    private fun logBypassedActivity(activity: Activity) {
        Logger.getLog().log(LifecycleLogging.TAG, LogLevel.INFO, "Activity bypasses lifecycle: ${activity.localClassName}")
    }

    /**
     * The first foreground starts a session and runs startup. A later foreground with startup
     * complete and the session expired restarts through the startup activity. Any other foreground
     * just notifies listeners and runs startup again.
     */
    private fun handleForeground(activity: Activity) {
        Logger.getLog().log(LifecycleLogging.TAG, LogLevel.INFO, "App Foregrounded. Deeplink?: ${activity.intent?.data}")
        visibilityState = State.FOREGROUND
        if (firstForeground) { // startup
            firstForeground = false
            sessionManager.startSession()

            localBroadcastManager.registerReceiver(closeAppReceiver,
                    IntentFilter("com.symerex.mobiconnect.CLOSE_APP"))
            for (listener in listeners) {
                listener.onForeground(true, isStartupComplete)
            }
        } else {
            // This branch resets the sequence and relaunches the startup activity. It returns
            // without calling startStartupSequence here.
            if (isStartupComplete && sessionManager.isSessionExpired) { // Session expired
                Logger.getLog().log(LifecycleLogging.TAG, LogLevel.INFO, "App Ready for new session.")
                sessionManager.startSession()
                startupSequence.reset()
                val uri = activity.intent?.data
                // The default is true, so a URI without an isDeepLink parameter is forwarded. A
                // value of false or 0 drops it.
                if (uri?.getBooleanQueryParameter("isDeepLink", true) == true) {
                    launchStartupActivity(activity, uri)
                } else {
                    launchStartupActivity(activity, null)
                }
                return
            } else {
                for (listener in listeners) {
                    listener.onForeground(false, isStartupComplete)
                }
            }
        }

        // Finally, start the startup sequence.
        startStartupSequence(activity)
    }

    /**
     * Does nothing when there is no activity, for example if the current activity has already been
     * collected.
     */
    fun launchStartupActivity(activity: Activity? = activityTracker.currentActivity?.get(), appUrl: Uri? = null) {
        if (activity == null) {
            return
        }

        // Close all of the other Activities that were up on the stack.
        activityTracker.finishCreatedActivities()

        // The next resumed app activity is handled as a new foreground.
        visibilityState = State.BACKGROUND

        // Create the category list
        val startupIntent = Intent(Intent.ACTION_MAIN)
        // Devices that support Leanback get the Leanback launcher category; all others get the
        // launcher and default categories.
        if (appLauncher.deviceInfo.supportsLeanback()) {
            startupIntent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        } else {
            startupIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            startupIntent.addCategory(Intent.CATEGORY_DEFAULT)
        }
        if (appUrl != null) {
            // On TV the link travels as a string extra named deep_link_url; elsewhere it becomes
            // the intent data.
            if (AppManager.isTvDevice()) {
                startupIntent.putExtra("deep_link_url", appUrl.toString())
            } else {
                startupIntent.data = appUrl
            }

        }
        // CLEAR_TASK together with NEW_TASK replaces the whole task, so the startup activity is
        // left alone on it.
        startupIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        // The target class name is read from a string resource rather than referenced as a class.
        startupIntent.component = ComponentName(activity.packageName, activity.getString(R.string.startup_activity))
        activity.finish()
        activity.startActivity(startupIntent)
        // Stopped after launching, so any sequence in progress does not continue alongside the
        // startup activity.
        startupSequence.stop()
    }
}
