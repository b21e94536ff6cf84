/*
 * Drawer toggle for the main screen that, after the base class handles the opening, asks the
 * MainActivity's menu layout to refresh so the side menu shows current content.
 */
package shared.tv.client.app.mobile

import android.app.Activity
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.symerex.client.connect.mobile.MainActivity

/** The main screen's drawer toggle: opening the side menu refreshes it. */
class DrawerToggle(activity: Activity, private val main: MainActivity, drawerLayout: DrawerLayout,
                   openRes: Int, closeRes: Int) : ActionBarDrawerToggle(activity, drawerLayout, openRes, closeRes) {
    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)
        // menuLayout may be null, and then opening does nothing extra.
        main.menuLayout?.refresh()
    }
}
