/*
 * Records the name of each activity class's last lifecycle callback in an insertion-ordered map,
 * and removes the entry when the activity is destroyed; saving instance state records nothing.
 */
package app.platform.client.connect.core.profiler.tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the name of each activity's last lifecycle step, for diagnostics.
 */
open class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    val lastSteps = LinkedHashMap<String, String>()

    private fun step(activity: Activity, name: String) {
        // Keyed by simple class name, so two live instances of one activity class share an entry,
        // and destroying either one removes it for both.
        lastSteps[activity.javaClass.simpleName] = name
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = step(activity, "created")
    override fun onActivityStarted(activity: Activity) = step(activity, "started")
    override fun onActivityResumed(activity: Activity) = step(activity, "resumed")
    override fun onActivityPaused(activity: Activity) = step(activity, "paused")
    override fun onActivityStopped(activity: Activity) = step(activity, "stopped")
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) {
        lastSteps.remove(activity.javaClass.simpleName)
    }
}
