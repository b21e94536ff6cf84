/*
 * Each resume, not only the first show, reports the concrete subclass's simple name as the screen
 * name.
 */
package app.logo

import androidx.fragment.app.DialogFragment
import app.analytics.AnalyticsTracker

/** A full-screen dialog fragment of the TV app; reports its screen name when shown. */
open class BaseDialogFragment : DialogFragment() {
    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(javaClass.simpleName)
    }
}
