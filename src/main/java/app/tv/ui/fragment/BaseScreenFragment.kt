/*
 * A Fragment base that reports getTitle() to analytics as a screen view on every resume, so
 * returning to a page counts again.
 */
package app.tv.ui.fragment

import androidx.fragment.app.Fragment
import app.analytics.AnalyticsTracker

/** A page (child fragment) with a screen name, reported each time it is shown. */
abstract class BaseScreenFragment : Fragment() {
    abstract fun getTitle(): String

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(getTitle())
    }
}
