/*
 * Handles a tap in the profile list: an out-of-range position is ignored, the active profile
 * returns to the menu list, and any other profile shows progress before the profile controller is
 * asked to switch.
 */
package app.ui.profile

import android.view.View
import android.widget.AdapterView
import com.amarillo.tv.platform.R
import com.symerex.client.connect.mobile.menu.MenuLayout

/**
 * A tap on a profile of the side menu's profile list: the active profile just closes the list,
 * another one is switched to (with a progress dialog until the switch is done).
 */
class ProfileItemClickListener(private val layout: MenuLayout) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val profile = layout.loadedProfiles.getOrNull(position) ?: return
        val active = layout.profileManager.activeProfile
        // IDs are compared ignoring case, so an active "ABC" and a tapped "abc" count as the same;
        // with no active profile, every tap switches.
        if (active != null && active.profile_id.equals(profile.profile_id, ignoreCase = true)) {
            layout.showMenuList()
            return
        }
        layout.showProgress(layout.dictionary.getString(R.string.profile_switch_message))
        layout.profileController.switchProfile(profile.profile_id)
    }
}
