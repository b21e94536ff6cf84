/*
 * Pushes a new Terms of Service screen through the fragment's navigator; the cast throws
 * ClassCastException if the fragment's interface is not a FragmentNavigator.
 */
package app.terms

import android.view.View
import app.playback.resume.FragmentNavigator

/** View on the short terms of use: opens the full Terms of Service. */
class ViewClickListener(private val fragment: ShortTermsOfUseFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        (fragment.uiFragmentInterface as FragmentNavigator).pushFragment(TermsOfServiceFragment(), true)
    }
}
