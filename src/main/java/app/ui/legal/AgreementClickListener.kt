/*
 * Two click listeners, each holding its agreement fragment. Each sets isAccepted on the fragment's
 * view model first and then moves on.
 */
package app.ui.legal

import android.view.View
import app.playback.resume.FragmentNavigator

/**
 * The TV agreement's buttons: Allow stores the consent and ends the step; Decline stores the
 * refusal and ends the step as well (a choice was made).
 */
object AgreementClickListener {
    class AcceptListener(private val fragment: AgreementFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            fragment.agreementViewModel.isAccepted = true
            // Runs after the flag is set, so acceptIfRequired already sees it as true.
            fragment.acceptIfRequired()
        }
    }

    class DeclineListener(private val fragment: AgreementFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            fragment.agreementViewModel.isAccepted = false
            (fragment.uiFragmentInterface as FragmentNavigator).finishStep(true)
        }
    }
}
