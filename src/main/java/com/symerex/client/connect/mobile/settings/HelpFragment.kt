/*
 * Static help screen that inflates a layout and fills its title and message from the app's client
 * dictionary, with a fixed screen name.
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

class HelpFragment : BaseFragment() {

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_help, container, false)
        // Both texts are looked up through the client dictionary by resource id and are set only
        // once, when the view is created.
        val clientDictionary = AppManager.getAppComponent().clientDictionary()
        val helpTitle = view.findViewById<TextView>(R.id.help_title)
        helpTitle.text = clientDictionary.getString(R.string.help_title)
        val helpMessage = view.findViewById<TextView>(R.id.help_message)
        helpMessage.text = clientDictionary.getString(R.string.help_message)
        return view
    }

    override fun getScreenName(): String {
        return "Help"
    }

    override fun refreshUI(action: String) {

    }
}
