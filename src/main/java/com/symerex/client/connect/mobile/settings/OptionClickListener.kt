/*
 * Handles both buttons of the agreement screen with one listener, choosing the action by the
 * clicked view's id.
 */
package com.symerex.client.connect.mobile.settings

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import app.content.util.agreement.AgreementState
import app.deeplink.ActivityNavigator
import app.deeplink.DeepLinks
import com.amarillo.tv.platform.R

/**
 * The Terms of Service agreement's buttons: Accept stores the agreement and closes the screen;
 * View opens the full Terms of Service.
 */
class OptionClickListener(private val agreementState: AgreementState) : View.OnClickListener {

    override fun onClick(v: View) {
        var context = v.context
        // A view's context may be a wrapper around the activity, so wrappers are unwrapped until
        // an Activity appears; if none does, the click is ignored.
        while (context !is Activity && context is ContextWrapper) {
            context = context.baseContext
        }
        val activity = context as? Activity ?: return
        // Clicks on views with any other id do nothing.
        when (v.id) {
            R.id.terms_select_option_accept -> {
                agreementState.setAgreed(true)
                activity.finish()
            }
            R.id.terms_select_option_view -> ActivityNavigator.openDeepLink(activity, DeepLinks.getTermsOfServiceUrl())
        }
    }
}
