/*
 * Application subclass of AppManager that supplies the tree of startup tasks run when the app
 * starts, plus the activity tracker, profiler configuration and credential prompting. The tree
 * first creates the shared MessageWarden and runs a video-selection step. It then runs a parallel
 * group that sets up analytics, REST logging headers, manager init, Firebase token logging,
 * broadcast receivers and the playback policy, and ends by wiring emergency alerts. The receivers
 * stored by the registration task and the policy set by the policy task are both undone in
 * onTerminate.
 */
package com.symerex.client.connect.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amarillo.tv.platform.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.AppManagerTasks;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.mobile.eas.MobileEASController;
import com.symerex.client.connect.mobile.login.LoginActivityCredentialsPrompterKt;
import com.symerex.client.rest.MobiRestConnector;

import app.client.tv.shared.core.util.DeviceInfo;
import app.config.overrides.ConfigOverrides;
import shared.tv.client.app.core.logging.CountlyLock;
import shared.tv.client.app.core.logging.CountlyLogs;
import app.content.util.logging.Logger;
import shared.tv.client.app.core.playback.policy.PolicyHolder;
import shared.tv.client.app.core.prefs.OperatorInfo;
import shared.tv.client.app.core.security.keys.EncodedPair;
import app.platform.client.connect.core.profiler.tracking.ActivityLifecycleTracker;
import shared.tv.client.app.mobile.eas.MobileEasListener;
import shared.tv.client.app.mobile.playback.PlaybackPolicyImpl;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.CountlyConfig;

public class MobileAppManager extends AppManager {

    public static final String logTag = MobileAppManager.class.getSimpleName();

    /**
     * Inner task that registers three logging headers on MobiRestConnector: the device id from
     * DeviceInfo, the operator from OperatorInfo and a fixed app version string.
     */
    public class RestHeadersTask extends AppManagerTasks.AppTask {
        @Override
        public void run() {
            MobiRestConnector.setLoggingHeader("x-symerex-device-id", DeviceInfo.getDeviceId(getAppManager()));
            MobiRestConnector.setLoggingHeader("x-symerex-operator", OperatorInfo.getOperator());
            MobiRestConnector.setLoggingHeader("x-symerex-app-version", "2.13.0.20");
        }
    }

    /**
     * Builds a Countly configuration from the app key resource and a server URL, and initializes
     * the shared Countly instance only when the analytics feature flag is on.
     */
    public static class CountlyInitTask extends AppManagerTasks.AppTask {
        @Override
        public void run() {
            String countlyAppKey = getAppManager().getString(R.string.countly_app_key);
            Boolean overridesEnabled = Boolean.TRUE;
            // The staging override checks below never succeed
            ConfigOverrides.settings.load();
            if (overridesEnabled.equals(null)) {
                ConfigOverrides.getValue(R.string.pref_config_prepopulated_environments);
            }
            if ("staging".equalsIgnoreCase(null)) {
                ConfigOverrides.settings.load();
                if (overridesEnabled.equals(null)) {
                    ConfigOverrides.getValue(R.string.pref_config_countly_app_key);
                }
                countlyAppKey = null;
            }
            AppManager appManager = getAppManager();
            // The server URL setting (pref "countly_server_url") wins over the built-in one.
            String serverUrl = android.preference.PreferenceManager.getDefaultSharedPreferences(appManager)
                    .getString("countly_server_url", getAppManager().getString(R.string.countly_server_url));
            // The device id comes from the static application context, while the key and URL
            // lookups go through getAppManager().
            String deviceId = DeviceInfo.getDeviceId(AppManager.appContext);
            // Holding the CountlyLock class monitor keeps the flag check and init atomic against
            // any other code that locks the same class.
            synchronized (CountlyLock.class) {
                if (FeatureFlags.isAnalyticsEnabled()) {
                    // Requests are forced to HTTP POST and view tracking is on; SDK logging is
                    // off, but SDK log output is still routed to CountlyLogs.
                    CountlyConfig config = new CountlyConfig((Context) appManager, countlyAppKey, serverUrl)
                            .setDeviceId(deviceId)
                            .setHttpPostForced(true).setViewTracking(true).setLoggingEnabled(false)
                            .setLogListener(CountlyLogs.INSTANCE);
                    Countly.sharedInstance().init(config);
                }
            }
        }
    }

    /**
     * Logs the Firebase registration token at debug level, only once a FirebaseApp exists.
     */
    public static class FirebaseTokenLogTask extends AppManagerTasks.AppTask {
        @Override
        public void run() {
            ArrayList firebaseApps;
            synchronized (FirebaseApp.class) {
                // The list of apps is copied while holding the FirebaseApp class lock, so the
                // emptiness check below works on a stable snapshot.
                firebaseApps = new ArrayList<>(FirebaseApp.getApps(getAppManager()));
            }
            // Only log the token when Firebase is initialized
            if (!firebaseApps.isEmpty()) {
                StringBuilder builder = new StringBuilder("Firebase device registration token: ");
                FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
                String token = instanceId.getToken();
                // If getToken returns null, StringBuilder appends the text "null" and the message
                // is still logged.
                String logMessage = builder.append(token).toString();
                Logger.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, logMessage, new Object[0]);
            }
        }
    }

    /**
     * Creates and registers two application-wide receivers, one that restarts the app and one for
     * locale changes, and keeps both in fields so onTerminate can unregister them.
     */
    public static class ReceiverRegistrationTask extends AppManagerTasks.AppTask {
        @Override
        public void run() {
            MobileAppManager mobileAppManager = (MobileAppManager) getAppManager();
            // The restart action name is read from a string resource instead of being fixed in
            // code.
            IntentFilter intentFilter = new IntentFilter(getAppManager().getString(R.string.lmao_launch_target_app));
            // A broadcast with this action, from an app that holds the launch permission, relaunches
            // the app, then kills the current process.
            mobileAppManager.restartReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Logger.getInstance().log(logTag, EventConstants.LogLevel.DEBUG,
                            "#### Restarting application as launched from LMAO ####", new Object[0]);
                    Activity currentActivity = AppManager.getCurrentActivity();
                    // The startup activity is launched before the process is killed; killProcess
                    // ends the process at once, so anything placed after it would never run.
                    AppManager.appLifecycle.launchStartupActivity(currentActivity, null);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            };

            IntentFilter localeChange = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            mobileAppManager.localeReceiver = new LocaleChangeReceiver();

            // The permission resource is passed as broadcastPermission, so only senders holding it
            // reach this receiver; the null handler makes onReceive run on the main thread.
            mobileAppManager.registerReceiver(mobileAppManager.restartReceiver, intentFilter,
                    getAppManager().getString(R.string.lmao_launch_permission), null);
            // The locale receiver is registered with no permission, since the system sends
            // ACTION_LOCALE_CHANGED.
            mobileAppManager.registerReceiver(mobileAppManager.localeReceiver, localeChange);
        }
    }

    /**
     * Inner task that, outside restricted mode, creates an EAS controller and attaches it to the
     * app lifecycle through a MobileEasListener.
     */
    public class MobileEasTask extends AppManagerTasks.AppTask {
        @Override
        public void run() {
            if (!AppManager.isRestrictedMode()) {
                MobileEASController eas = new MobileEASController();
                AppManager.appLifecycle.addListener(new MobileEasListener(eas));
            }
        }
    }

    /**
     * Assigns the static messageWarden; it is the first entry in the sequence returned by
     * getAppStartupTask.
     */
    public static class MessageWardenInitTask extends AppManagerTasks.AppTask {
        @Override
        public void run() {
            messageWarden = new MessageWarden();
        }
    }

    /**
     * Outside restricted mode, installs PlaybackPolicyImpl as the global playback policy;
     * onTerminate resets it to null.
     */
    public static class LogSinkSetupTask extends AppManagerTasks.AppTask {
        @Override
        public void run() {
            if (!AppManager.isRestrictedMode()) {
                PolicyHolder.current = new PlaybackPolicyImpl();
            }
        }
    }

    public BroadcastReceiver restartReceiver;
    public BroadcastReceiver localeReceiver;
    /**
     * Static, so it is shared across the process and set by MessageWardenInitTask.
     */
    public static MessageWarden messageWarden;

    @Override
    public AppManagerTasks.AppTask getAppStartupTask() {
        // Three sequential steps frame the parallel group: MessageWardenInitTask and
        // VidSelectedTask come before it and MobileEasTask after it.
        return new AppManagerTasks.SequentialTasks(new AppManagerTasks.AppTask[]{
                new MessageWardenInitTask(),
                new AppManagerTasks.VidSelectedTask(),
                new AppManagerTasks.ParallelTasks(new AppManagerTasks.AppTask[]{
                        new CountlyInitTask(),
                        new RestHeadersTask(),
                        new AppManagerTasks.ManagerInitTask(),
                        new FirebaseTokenLogTask(),
                        new ReceiverRegistrationTask(),
                        new LogSinkSetupTask()
                }),
                new MobileEasTask()
        });
    }

    @Override
    public ActivityLifecycleTracker getActivityTracker() {
        // A new tracker is created on every call; no instance is cached here.
        return new ActivityLifecycleTracker();
    }

    @Override
    public EncodedPair getProfilerConfig() {
        // A new pair is built on each call from two fixed encoded strings.
        return new EncodedPair("r8z5wbSFg+FJK+TV59dPe6iFh+RMfd+66NB9UAYyaV+5iAJm/9LLqQJj0uv5yRM+MwEqTG1ddBBpCwQykPYKa1Fj2Ov2la/M",
                "r8z4wbCF0OFJK+fVtdcfe6iFgeRJfYm659B9UAYya1/piANm/9KRqVtj2ev8yRM+MQF9TGVdcRBvCwoykPYJa1Nj2+unlf/M");
    }

    @Override
    public void onTerminate() {
        // Both receivers are unregistered and the global policy is cleared before the superclass
        // terminates.
        unregisterReceiver(restartReceiver);
        unregisterReceiver(localeReceiver);
        PolicyHolder.current = null;
        super.onTerminate();
    }

    @Override
    public AuthenticationInfo getAuthenticationInfo() {
        // Returns null when no activity is current; otherwise it prompts for credentials through
        // that activity.
        Activity activity = AppManager.getCurrentActivity();
        return activity == null ? null : LoginActivityCredentialsPrompterKt.promptForUserCredentials(this, activity);
    }
}
