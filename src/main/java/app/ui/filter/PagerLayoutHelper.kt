/*
 * Fixed tabs share the row's width and switch to scrolling above the limit. For example, with a
 * limit of 4, five tabs scroll and four stay fixed.
 */
package app.ui.filter

import com.google.android.material.tabs.TabLayout

/** Lays out a pager screen's tab row: scrollable tabs when they do not fit. */
class PagerLayoutHelper(private val tabLayout: TabLayout) {
    fun fitTabs(tabCount: Int, maxFixedTabs: Int) {
        tabLayout.tabMode = if (tabCount > maxFixedTabs) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED
    }
}
