/*
 * Whether the profile list is visible decides which way each tap goes. Taps do nothing until a
 * profile is selected.
 */
package app.mobile.client.core.ui.drawer

import android.view.View
import com.symerex.client.connect.mobile.menu.MenuLayout

/**
 * The profile button at the top of the side menu: with a selected profile it opens the profile
 * list in place of the menu entries, and a second tap goes back to the entries.
 */
class SignInClickListener(private val layout: MenuLayout) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!layout.profileController.isProfileSelected()) {
            return
        }
        if (layout.profileListLayout.visibility == View.VISIBLE) {
            layout.showMenuList()
        } else {
            // Profiles load before the list is shown, and the arrow is updated last to match the
            // new state.
            layout.loadProfiles()
            layout.menuListLayout.visibility = View.GONE
            layout.profileListLayout.visibility = View.VISIBLE
            layout.updateSignInArrow()
        }
    }
}
