package app.ui.profile

/** A menu row: its title (a string resource, read through the dictionary) and icon (0: none). */
open class MenuItem2(@JvmField val titleKey: Int, @JvmField val iconRes: Int)
