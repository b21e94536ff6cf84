/*
 * Terms-of-use agreement screen that shows the terms text, wires the accept and view buttons, and
 * keeps focus on the select-option button. Key navigation, back navigation and key events are
 * switched off in onCreate. isKeyNavEnabled also returns false, and handleSeekKey consumes left
 * and right D-pad presses. Focus is set when the view is created and again on every resume, with
 * accessibility focus added when accessibility is on.
 */
package app.terms

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.LocalizedTextView
import app.content.util.ContentUtils
import app.util.dictionary.ClientDictionary
import app.content.util.agreement.AgreementState
import app.logo.AutoMaxLinesListener
import app.tv.ui.fragment.BaseTvFragment

class ShortTermsOfUseFragment : BaseTvFragment() {

    /**
     * Resolved when the fragment is constructed.
     */
    private val dictionary :ClientDictionary = AppManager.getAppComponent().getDictionary()

    lateinit var navigator: AgreementState

    /**
     * This field holds the same view as acceptButton in onViewCreated, since both look up
     * terms_select_option_btn; it is kept so onResume can focus it again.
     */
    private lateinit var focusDownToAcceptBtn: AnimatedButton

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun getTitle(): String {
        return "Short Terms of Use"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyNavigationEnabled = false
        backNavigationEnabled = false
        keyEventsEnabled = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        keyEventsEnabled = false
        val view = inflater.inflate(R.layout.tos_agreement_fragment, container, false)
        focusDownToAcceptBtn = view.findViewById<View>(R.id.terms_select_option_btn) as AnimatedButton
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val termsOfUseTextView = view.findViewById<View>(R.id.terms_of_use_txt) as LocalizedTextView
        // The text is looked up by string key, not by resource id.
        termsOfUseTextView.text = dictionary.getString("terms_of_service_text")
        termsOfUseTextView.viewTreeObserver.addOnGlobalLayoutListener(AutoMaxLinesListener(termsOfUseTextView))

        val acceptButton = view.findViewById<View>(R.id.terms_select_option_btn) as AnimatedButton
        val iAcceptedButton = view.findViewById<View>(R.id.terms_select_option_accept) as AnimatedButton
        val viewButton = view.findViewById<View>(R.id.terms_select_option_view) as AnimatedButton

        // The select-option button gets initial focus but no click listener here; only the
        // accepted and view buttons are wired.
        acceptButton.requestFocus()

        iAcceptedButton.setOnClickListener(AcceptClickListener(this, iAcceptedButton))
        viewButton.setOnClickListener(ViewClickListener(this))
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to the screen puts focus back on the select-option
        // button.
        focusDownToAcceptBtn.requestFocus()

        val AccessibilityServiceEnabled = AppManager.getAppComponent().getAccessibilityHelper().isEnabled()
        // Accessibility focus is requested only when the accessibility helper reports that it is
        // enabled.
        if (AccessibilityServiceEnabled) {
            ContentUtils.requestAccessibilityFocus(focusDownToAcceptBtn)
        }
    }

    override fun isKeyNavEnabled(): Boolean {
        return false
    }

    override fun handleSeekKey(keyEvent: KeyEvent): Boolean {
        var retVal = false
        // For example, DPAD_LEFT returns true, while DPAD_UP returns false whatever the base class
        // decides.
        if (keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            retVal = true
        } else {
            // the base result is not used; other keys are reported as unhandled
            super.handleSeekKey(keyEvent)
        }
        return retVal
    }
}
