/*
 * Displays one of four fixed policy texts chosen by a screen key from the
 * "screen_name_argument_key" argument. In onViewCreated the key picks both the title and the body
 * strings from the app dictionary. The same key also picks a fixed English string in getTitle. An
 * unknown or missing key leaves both texts null and makes the class's simple name the title. Key
 * events are disabled when the view is created, left and right D-pad presses are consumed, and on
 * resume the title takes focus when accessibility is enabled.
 */
package app.ui.legal

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.content.util.ContentUtils
import app.di.recording.AppComponent
import app.tv.ui.fragment.BaseTvFragment
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.LocalizedTextView

/**
 * Contains content for viewing the terms and policies including:
 * Privacy Center, Privacy Policy, Accessibility Statement and
 * About Nielsen Measurements.
 */
class PolicyFragment : BaseTvFragment() {
    lateinit var screenNameKey: String
    lateinit var titleText: LocalizedTextView

    /**
     * Returns fixed English strings, not dictionary lookups. For example, "screen_privacy_policy"
     * gives "Privacy Policy", while an empty or unknown key gives "PolicyFragment". screenNameKey
     * is lateinit, so calling this before onViewCreated throws.
     */
    override fun getTitle(): String = when (screenNameKey) {
        "screen_privacy_center" -> "Privacy Center"
        "screen_privacy_policy" -> "Privacy Policy"
        "screen_accessibility_statement" -> "Accessibility Statement"
        "screen_about_nielsen_measurement" -> "About Nielsen Measurements"
        else -> this.javaClass.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Set before the layout is inflated, so key events are already off when the view first
        // exists.
        keyEventsEnabled = false
        return inflater.inflate(R.layout.generic_title_description_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Requests both normal view focus and accessibility focus on the title, but only when the
        // accessibility helper reports it is enabled. This relies on titleText having been
        // assigned in onViewCreated.
        AppManager.getAppComponent().getAccessibilityHelper().run {
            if (isEnabled()) {
                titleText.requestFocus()
                ContentUtils.requestAccessibilityFocus(titleText)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // retrieve screen key from params
        screenNameKey = arguments?.getString("screen_name_argument_key") ?: ""
        titleText = view.findViewById(R.id.title_txt)
        // Casts the shared component to AppComponent to reach its dictionary, and the cast throws
        // if it is another type.
        titleText.text = (AppManager.appComponent as AppComponent).dictionary.run {
            when (screenNameKey) {
                "screen_privacy_center" -> getString(R.string.privacy_center)
                "screen_privacy_policy" -> getString(R.string.privacy_policy)
                "screen_accessibility_statement" -> getString(R.string.accessibility_statement)
                "screen_about_nielsen_measurement" -> getString(R.string.about_nielsen)
                else -> null
            }
        }

        view.findViewById<TextView>(R.id.description_text).run {
            text = (AppManager.appComponent as AppComponent).dictionary.run {
                when (screenNameKey) {
                    "screen_privacy_center" -> getString(R.string.privacy_center_message)
                    "screen_privacy_policy" -> getString(R.string.privacy_policy_message)
                    "screen_accessibility_statement" -> getString(R.string.accessibility_statement_message)
                    "screen_about_nielsen_measurement" -> getString(R.string.about_nielsen_text)
                    else -> null
                }
            }
        }
    }

    /**
     * Left and right return true and never reach the base handler. Every other key still goes to
     * the base handler, but its result is discarded and false is returned.
     */
    override fun handleSeekKey(event: KeyEvent): Boolean = when (event.keyCode) {
        KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> true
        else -> {
            super.handleSeekKey(event)
            false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
