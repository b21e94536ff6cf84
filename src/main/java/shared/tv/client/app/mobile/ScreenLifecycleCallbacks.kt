/*
 * Reports the main screen's view again after the user comes back from another activity. The start
 * of any other activity sets a flag; the next resume of the main activity clears it and logs
 * main.screenName, so a plain pause and resume of the main screen, with no other activity started,
 * logs nothing.
 */
package shared.tv.client.app.mobile

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.symerex.client.connect.mobile.MainActivity

/** When the user comes back to the main screen from another screen, its tab's view is reported again. */
class ScreenLifecycleCallbacks(private val main: MainActivity) : Application.ActivityLifecycleCallbacks {
    /**
     * Set when any other activity starts, cleared only when main resumes.
     */
    private var leftForAnother = false

    override fun onActivityResumed(activity: Activity) {
        if (activity === main && leftForAnother) {
            leftForAnother = false
            main.logScreenView(main.screenName)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity !== main) {
            leftForAnother = true
        }
    }

    /**
     * The remaining callbacks play no part in the flag.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
