/*
 * Presents the main navigation tab row and restores which tab had focus. createRowViewHolder
 * inflates the tab layout and applies mFocusedTabId, which TabSelectedListener updates on every
 * focus change. onBindRowViewHolder rebuilds the tabs from a MenuItemsRow, choosing lite or
 * standard labels for each item id. It loads the active profile's avatar into the dvr tab's icon
 * and moves desired focus to the sign-in tab whenever the user is not logged in. Selection is
 * handled by a TabSelectedListener, which reads this presenter's NavigationHost and
 * LoginController.
 */
package app.tv.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import e.a.a.a.b.avatars.AvatarLoader
import app.tv.ui.fragment.tabs.MenuTab
import com.amarillo.tv.platform.R
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.tv.menu.tabs.LinearTabLayout
import androidx.leanback.widget.RowPresenter

/**
 * Constructs nav tab bar presenter.
 *
 * @param uiFragmentInterface [NavigationHost] used to show the screen of the selected tab
 * @param loginController    login controller used to start the login and check the login status
 */
class TabRowPresenter(val uiFragmentInterface: NavigationHost, val loginController: LoginController) : RowPresenter() {
    /**
     * Holds -1 until a tab gains focus. It is read only in createRowViewHolder, so a focus change
     * affects view holders created afterwards.
     */
    var mFocusedTabId = -1

    /**
     * Turns off the row header and the row select effect, so the tab bar is drawn without a title
     * or selection styling.
     */
    init {
        headerPresenter = null
        selectEffectEnabled = false
    }

    class TabRowViewHolder(view: View) : RowPresenter.ViewHolder(view) {

        val tabLayout: LinearTabLayout = view.findViewById(R.id.tv_main_tabs)
    }

    override fun createRowViewHolder(viewGroup: ViewGroup): RowPresenter.ViewHolder {
        // Inflated with attachToRoot false, because the row container attaches the view itself.
        val viewHolder = TabRowViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.tv_nav_tab_layout, viewGroup, false))
        viewHolder.tabLayout.setDesiredFocusViewId(mFocusedTabId)
        return viewHolder
    }

    override fun onBindRowViewHolder(vh: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(vh, item)
        val tabRowViewHolder = vh as TabRowViewHolder
        val tabLayout = tabRowViewHolder.tabLayout
        // Clears any tab views left from an earlier bind of this holder before the tabs are
        // rebuilt.
        tabLayout.removeAllViews()
        val linearTabLayout = tabRowViewHolder.tabLayout
        // The row item must be a MenuItemsRow; any other item makes this cast throw a
        // ClassCastException.
        val menu = item as MenuItemsRow
        linearTabLayout.setTabListener(TabSelectedListener(this))
        val menuTabs = ArrayList<MenuTab>()
        for (mi in menu.items) {
            val session = AppManager.getAppComponent().profileManager()
            // Lite labels are used only when lite UX mode is on and the "main_nav" config string
            // contains "tv_lite". A missing setting defaults to an empty string, which selects the
            // standard labels.
            val tab: MenuTab = if (session.isLiteUXMode() && AppManager.getAppComponent().clientConfig().getString("main_nav", "").contains("tv_lite")) {
            // Both branches map the same eight ids to the same view ids and icons; only the text
            // and accessibility strings differ. An unknown id throws and aborts the whole bind.
            when (mi.id) {
                "movies" -> MenuTab(mi, R.id.tv_movie_menu_tab, R.drawable.movies_icon, R.string.movies_menu_lite, R.string.accessibility_movies_menu_lite)
                "shows" -> MenuTab(mi, R.id.tv_shows_menu_tab, R.drawable.shows_icon, R.string.shows_menu_lite, R.string.accessibility_shows_menu_lite)
                "guide" -> MenuTab(mi, R.id.tv_live_menu_tab, R.drawable.guide_icon, R.string.guide_menu_lite, R.string.accessibility_guide_menu_lite)
                "search" -> MenuTab(mi, R.id.tv_search_menu_tab, R.drawable.search_icon, R.string.search_menu_lite, R.string.accessibility_search_menu_lite)
                "dvr" -> MenuTab(mi, R.id.tv_dvr_menu_tab, R.drawable.default_avatar, R.string.dvr_menu_lite, R.string.accessibility_dvr_menu_lite)
                "signin" -> MenuTab(mi, R.id.tv_signin_menu_tab, R.drawable.signin_icon, R.string.signin_menu_lite, R.string.accessibility_signin_menu_lite)
                "settings" -> MenuTab(mi, R.id.tv_settings_menu_tab, R.drawable.settings_icon, R.string.settings_menu_lite, R.string.accessibility_settings_menu_lite)
                "home" -> MenuTab(mi, R.id.tv_home_menu_tab, R.drawable.home_icon, R.string.home_menu_lite, R.string.accessibility_home_menu_lite)
                else -> throw IllegalArgumentException(
                        StringBuilder().append("No menu item found with menuId: ").append(mi.id).toString())
            }
        } else {
            when (mi.id) {
                "movies" -> MenuTab(mi, R.id.tv_movie_menu_tab, R.drawable.movies_icon, R.string.movies_menu, R.string.accessibility_movies_menu)
                "shows" -> MenuTab(mi, R.id.tv_shows_menu_tab, R.drawable.shows_icon, R.string.shows_menu, R.string.accessibility_shows_menu)
                "guide" -> MenuTab(mi, R.id.tv_live_menu_tab, R.drawable.guide_icon, R.string.guide_menu, R.string.accessibility_guide_menu)
                "search" -> MenuTab(mi, R.id.tv_search_menu_tab, R.drawable.search_icon, R.string.search_menu, R.string.accessibility_search_menu)
                "dvr" -> MenuTab(mi, R.id.tv_dvr_menu_tab, R.drawable.default_avatar, R.string.dvr_menu, R.string.accessibility_dvr_menu)
                "signin" -> MenuTab(mi, R.id.tv_signin_menu_tab, R.drawable.signin_icon, R.string.signin_menu, R.string.accessibility_signin_menu)
                "settings" -> MenuTab(mi, R.id.tv_settings_menu_tab, R.drawable.settings_icon, R.string.settings_menu, R.string.accessibility_settings_menu)
                "home" -> MenuTab(mi, R.id.tv_home_menu_tab, R.drawable.home_icon, R.string.home_menu, R.string.accessibility_home_menu)
                else -> throw IllegalArgumentException(
                        StringBuilder().append("No menu item found with menuId: ").append(mi.id).toString())
            }
        }
            // Tabs are added in the order of menu.items.
            menuTabs.add(tab)
        }
        linearTabLayout.setTabs(menuTabs)

        //update the profile tab to be the image profile is present, otherwise placeholder
        val dvrTab = linearTabLayout.findViewById<View>(R.id.tv_dvr_menu_tab)?.let { LinearTabLayout.TabViewHolder(it) }
        // The dvr tab exists only if the menu contains "dvr". Its icon gets the default avatar as
        // a placeholder before the active profile's avatar is requested.
        if (dvrTab != null) {
            val avatar: SimpleDraweeView = dvrTab.icon
            avatar.hierarchy.setPlaceholderImage(R.drawable.default_avatar)
            val acct = (AppManager.getAppComponent().profileManager()).getActiveProfile()
            AvatarLoader.loadAvatarImage(acct, avatar, true, null)
        }

        // When not logged in, desired focus switches to the sign-in tab, overriding the id applied
        // when the holder was created.
        if (loginController.getLoginStatus() != LoginStatus.LoggedIn) {
            tabLayout.setDesiredFocusViewId(R.id.tv_signin_menu_tab)
        }
    }

}
