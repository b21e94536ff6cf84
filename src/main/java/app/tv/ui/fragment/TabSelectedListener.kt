/*
 * Maps a selected tab's view id to a category, then opens search, starts login, or pushes a new
 * fragment through the presenter's NavigationHost. Focus changes are written back to the presenter
 * so new rows restore them.
 */
package app.tv.ui.fragment

import app.tv.ui.fragment.tabs.MenuTab
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.tv.menu.tabs.LinearTabLayout

class TabSelectedListener(val presenter: TabRowPresenter) : LinearTabLayout.TabListener {

    override fun onTabSelected(tab: MenuTab) {
        val viewId = tab.id
        // The category names differ from the menu ids: the shows tab maps to "tv_all", movies to
        // "movies_all", guide to "live" and dvr to "profile". Any other view id throws.
        val id = when (viewId) {
            R.id.tv_home_menu_tab -> "home"
            R.id.tv_shows_menu_tab -> "tv_all"
            R.id.tv_movie_menu_tab -> "movies_all"
            R.id.tv_live_menu_tab -> "live"
            R.id.tv_search_menu_tab -> "search"
            R.id.tv_settings_menu_tab -> "settings"
            R.id.tv_signin_menu_tab -> "signin"
            R.id.tv_dvr_menu_tab -> "profile"
            else -> throw IllegalArgumentException("Unknown menu tab id: $viewId")
        }
        var f: BaseTvFragment? = null
        if ("search".equals(id, ignoreCase = true)) {
            presenter.uiFragmentInterface.showSearch(null)
        }  else if ("profile".equals(id, ignoreCase = true)) {
            // With the profile feature flag off, the dvr tab opens the settings category.
            val cat = if (FeatureFlags.isProfileEnabled()) {
                id
            } else {
                "settings"
            }
            f = BaseTvFragment.createForCategory(cat)
        } else if ("signin".equals(id, ignoreCase = true)) {
            // The UI is hidden before login starts, and StartLoginCallback receives the presenter.
            presenter.uiFragmentInterface.hideUi()
            presenter.loginController.tryToLogin(StartLoginCallback(presenter))
        } else {
            f = BaseTvFragment.createForCategory(id)
        }
        // f is set only in the profile and default branches, so search and sign-in push no
        // fragment.
        f?.apply { presenter.uiFragmentInterface.pushFragment(this, true) }
    }

    override fun onTabFocused(tab: MenuTab) {
        presenter.mFocusedTabId = tab.id
    }
}
