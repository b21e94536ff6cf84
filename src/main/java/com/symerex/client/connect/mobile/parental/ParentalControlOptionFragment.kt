/*
 * Fills a single status line in onResume from the profile manager, so returning from another
 * screen shows the current setting. The text is the dictionary's on or off string, formatted with
 * the active profile's nickname.
 */
package com.symerex.client.connect.mobile.parental

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.screen.BaseFragment
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager

/**
 * The parental controls entry of the settings: whether the active profile's parental controls
 * (rating limit behind the account PIN) are on.
 */
class ParentalControlOptionFragment : BaseFragment() {

    override fun getScreenName(): String = "Parental Controls"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_parental_control, container, false)

    override fun onResume() {
        super.onResume()
        // Before a view exists there is nothing to update.
        val status = view?.findViewById<TextView>(R.id.parental_control_status) ?: return
        val profileManager = AppManager.getAppComponent().profileManager()
        // No active profile, or one without a nickname, gives an empty name.
        val name = profileManager.activeProfile?.user_nick_name ?: ""
        status.text = dictionary.getString(
            if (profileManager.isParentalControlsEnabled) R.string.parental_controls_status_on
            else R.string.parental_controls_status_off, name)
    }
}
