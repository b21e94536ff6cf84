/*
 * Shows a single localized description chosen by a screen key from the fragment arguments. Only
 * the accessibility statement key has a message and a named screen, and any other key leaves the
 * text empty and reports the class name.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.screen.BaseFragment
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager

class GenericTitleDescriptionFragment : BaseFragment() {
    /**
     * Set only in onViewCreated and only when arguments exist, so getScreenName relies on that
     * having happened first.
     */
    private lateinit var screenNameKey: String

    override fun getScreenName(): String {
        return when (screenNameKey) {
            "screen_accessibility_statement" -> {
                "Settings/Legal/Accessibility Statement"
            }
            else -> this.javaClass.simpleName
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_title_description, container, false)
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val descriptionText = view.findViewById<TextView>(R.id.description_text)
        val clientDictionary = AppManager.getAppComponent().clientDictionary()
        var message: String? = null
        val args: Bundle? = arguments
        if (args != null) {
            // A missing key becomes "", which matches no case below.
            screenNameKey = args.getString("screen_name_argument_key") ?: ""
            when (screenNameKey) {
                "screen_accessibility_statement" -> {
                    message = clientDictionary.getString(R.string.accessibility_statement_message)
                }
            }
        }

        // When no key matches, message stays null and the TextView shows nothing.
        descriptionText.text = message
    }

    override fun refreshUI(action: String) {

    }
}
