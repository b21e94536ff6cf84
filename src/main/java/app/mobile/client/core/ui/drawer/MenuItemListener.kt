/*
 * Forwards each selection to MenuLayout's static handler, together with the layout this listener
 * was built for.
 */
package app.mobile.client.core.ui.drawer

import com.symerex.client.connect.mobile.menu.MenuLayout

/** Hands a tapped side-menu entry to the menu, which opens its screen. */
class MenuItemListener(private val layout: MenuLayout) {
    fun onMenuItemSelected(item: DrawerMenuItem) {
        MenuLayout.onMenuItemSelected(layout, item)
    }
}
