/*
 * listener is assigned after construction. Until then, and for rows that are not DrawerMenuItem,
 * taps are dropped.
 */
package app.mobile.client.core.ui.drawer

import app.ui.profile.MenuItem2
import app.ui.profile.MenuItemAdapter

/**
 * The click listener of the side menu's entry rows (MenuItemAdapter): passes a tapped entry on to
 * [listener].
 */
class ProfileSelectionListener : MenuItemAdapter.MenuItemListener {
    @JvmField
    var listener: MenuItemListener? = null

    fun onItemSelected(item: MenuItem2) {
        if (item is DrawerMenuItem) {
            listener?.onMenuItemSelected(item)
        }
    }
}
