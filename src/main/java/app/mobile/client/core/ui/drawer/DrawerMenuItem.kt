package app.mobile.client.core.ui.drawer

import app.ui.profile.MenuItem2

/** An entry of the side menu: its id (R.id.menu_*), title string and icon drawable. */
class DrawerMenuItem(@JvmField val id: Int, text: Int, icon: Int) : MenuItem2(text, icon)
