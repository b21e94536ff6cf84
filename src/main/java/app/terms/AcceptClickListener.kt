/*
 * Handles a tap on Accept: records the agreement, locks the button, restores key and back
 * navigation on the fragment, then finishes the step.
 */
package app.terms

import android.view.View
import app.content.util.agreement.AgreementState
import app.playback.resume.FragmentNavigator

/**
 * Accept on the short terms of use: stores the agreement, gives the screen its navigation back and
 * ends the step.
 */
class AcceptClickListener(private val fragment: ShortTermsOfUseFragment, private val button: View) : View.OnClickListener {
    override fun onClick(v: View) {
        AgreementState().setAgreed(true)
        // The button is disabled so a second tap cannot finish the step twice.
        button.isEnabled = false
        fragment.keyNavigationEnabled = true
        fragment.backNavigationEnabled = true
        (fragment.uiFragmentInterface as FragmentNavigator).finishStep(true)
    }
}
