/*
 * Shows the live guide either as an EpgFragment timeline or as a LiveFragment grid in one
 * container. A stored EPG-mode preference decides which one appears. The options menu toggles the
 * view and writes the new mode back to that preference. Tabs switch EpgDmaManager between the
 * local and home lineups, and each switch refreshes whichever child is present. Picking a program
 * in the timeline either plays its channel or opens its content, and then fills in referrer data
 * for logging.
 */
package com.symerex.client.connect.mobile.epg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.amarillo.tv.platform.R
import com.google.android.material.tabs.TabLayout
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgContentView
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import app.channel.model.Channel
import app.channel.model.EpgFragment
import app.channel.model.EpgSelection
import app.content.util.ContentUtils
import app.content.util.logging.Logger as MobiLog
import app.deeplink.DeepLinks
import app.di.recording.AppComponent as AppComponent2
import app.client.common.lib.ui.playback.PlaybackHelper
import app.ui.screen.BaseFragment

/**
 * This fragment is the container for the instance of the LiveFragment (Thumbnails) grid view or
 * the EpgFragment timeline view.
 */
class LiveContainerFragment : BaseFragment() {
    /**
     * After switchEpgView, at most one of these two is non-null, so code that uses them relies on
     * null-safe calls.
     */
    private var epgFragment: EpgFragment? = null
    private var thumbnailFragment: LiveFragment? = null

    /**
     * The inflated view is kept and returned again the next time onCreateView runs.
     */
    private var containerView: View? = null
    private var tabLayout: TabLayout? = null
    /**
     * This is assigned in onCreate and used by the tab listener and by resetEpgMode.
     */
    private lateinit var epgDmaManager: EpgDmaManager

    private val epgListener: EpgFragment.EpgFragmentListener = object : EpgFragment.EpgFragmentListener {
        override fun onDataRefreshed() {
        }

        override fun onProgramSelected(program: EpgSelection) {
            val contentData = ContentUtils.fromProgram(program.program)
            val channel = AppManager.getModels().channelRepository.getChannel(program.program.channel_id)

            // Playback starts only when the selection asks for channel playback and the repository
            // finds the channel. Otherwise the content opens unless it is blocked. The referrer
            // fields are set afterward in every case, and the source title is set only when the
            // channel was found.
            if (program.isChannelPlayback && channel != null) {
                PlaybackHelper.play(activity, ContentUtils.fromChannel(channel), true)
            } else if (!contentData.isBlocked) {
                DeepLinks.navigateToContent(activity, contentData, null, null, null)
            }
            val referrerInfo = MobiLog.getLog().referrerInfo
            referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.mValue
            referrerInfo.ReferrerSourceTemplateId = ContentInfo.ReferrerCategoryType.LIVE_EPG.mValue
            channel?.let {referrerInfo.ReferrerSourceTitle = channel.name }

        }

        override fun onChannelSelected(channel: Channel) {
        }

        override fun isSelectionLocked(): Boolean {
            return false
        }

        override fun onChannelsUpdated(channels: List<Channel>) {
        }
    }

    private val thumbnailListener: LiveFragment.ThumbnailListener = object : LiveFragment.ThumbnailListener {
    }

    private val tabSelectedListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // The tab is matched by comparing its label with the localized string. The mode
            // switches only when it differs from the current one. For example, in HomeLineUp,
            // choosing the local tab switches to LocalLineUp, marks the timeline for refresh and
            // refreshes the guide, while choosing the home tab does nothing.
            if (epgDmaManager.getMode() != EpgDmaManager.EpgDmaMode.LocalLineUp && tab?.text == getStringResources().getString(R.string.local_lineup_tab)) {
                epgDmaManager.switchMode(EpgDmaManager.EpgDmaMode.LocalLineUp)
                epgFragment?.setNeedsRefresh(true)
                refreshGuide()
            } else if (epgDmaManager.getMode() != EpgDmaManager.EpgDmaMode.HomeLineUp && tab?.text == getStringResources().getString(R.string.home_lineup_tab)) {
                epgDmaManager.switchMode(EpgDmaManager.EpgDmaMode.HomeLineUp)
                epgFragment?.setNeedsRefresh(true)
                refreshGuide()
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }

    override fun getScreenName(): String? {
        return screenTitle
    }

    /**
     * Each call commits a new child instance and clears the reference to the other child. The
     * title set here is what getScreenName returns.
     */
    private fun switchEpgView(showEpgView: Boolean) {
        if (showEpgView) {
            setScreenTitle("Guide")
            epgFragment = EpgFragment()
            thumbnailFragment = null
            epgFragment!!.setListener(epgListener)

            // If fragmentManager is null, no transaction runs, but the fields above are already
            // updated.
            fragmentManager
                ?.beginTransaction()
                ?.replace(R.id.live_fragment_container, epgFragment!!, "EPG_VIEW_TAG")
                ?.commit()
        } else {
            setScreenTitle("Thumbnail Guide")
            thumbnailFragment = LiveFragment()
            epgFragment = null
            thumbnailFragment!!.setListener(thumbnailListener)

            fragmentManager?.beginTransaction()
                ?.replace(R.id.live_fragment_container, thumbnailFragment!!, "LANDSCAPE_GRID_VIEW_TAG")
                ?.commit()
        }
    }

    private fun refreshGuide() {
        // At most one of these two branches does anything, since only one child reference is set.
        epgFragment?.refresh()

        thumbnailFragment?.let {
            // The grid is reset to the first position and refreshed only once its gridView exists.
            if (it.gridView != null) {
                it.setCurrentPosition(0)
                it.refreshGrid()
            }
        }

    }

    private fun resetEpgMode() {
        // The listener is removed first, so the add in onViewCreated does not register it twice
        // when the view is created again.
        tabLayout?.removeOnTabSelectedListener(tabSelectedListener)
        epgDmaManager.release()
        tabLayout?.visibility = View.GONE
        epgDmaManager.switchMode(EpgDmaManager.EpgDmaMode.Default)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This throws ClassCastException if the app component is not AppComponent2.
        epgDmaManager = (AppManager.getAppComponent() as AppComponent2).provideEpgDmaManager()
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        val menuId = R.menu.menu_live_tab
        inflater.inflate(menuId, menu)

        val item = menu.findItem(R.id.action_epg_view_toggle)

        // In EPG mode, the toggle shows the landscape icon; otherwise it shows the EPG icon.
        if (mSharedPreferenceManger.isEpgMode()) {
            item.setIcon(R.drawable.btn_toggle_landscape_view)
        } else {
            item.setIcon(R.drawable.btn_toggle_epg)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        containerView = if (containerView != null) {
            containerView
        } else inflater.inflate(R.layout.live_fragment_container_layout, container, false)
        return containerView!!
    }

    override fun onDestroy() {
        tabLayout?.removeOnTabSelectedListener(tabSelectedListener)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.action_epg_view_toggle) {
            // The new view is the opposite of the stored mode. The icon follows the same rule as
            // in onCreateOptionsMenu.
            val isEpgView = mSharedPreferenceManger.isEpgMode()
            val showEpgView = !isEpgView
            if (showEpgView) {
                item.setIcon(R.drawable.btn_toggle_landscape_view)
            } else {
                item.setIcon(R.drawable.btn_toggle_epg)
            }

            switchEpgView(showEpgView)
            refreshGuide()
            // The screen view is logged after switchEpgView has set the new title.
            analyticsTracker?.logScreenView()

            val editor = mSharedPreferenceManger.getEditor()
            // The new mode is written with apply, which saves it asynchronously.
            editor.putBoolean("pref_epg_mode_enabled", !isEpgView)
            editor.apply()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view.findViewById(R.id.guide_tab_layout)

        // Each new view starts in Default mode with the tabs hidden, and then the listener is
        // attached.
        resetEpgMode()
        tabLayout?.addOnTabSelectedListener(tabSelectedListener)

        // make sure the fragment matches what is in the shared preferences
        switchEpgView(mSharedPreferenceManger.isEpgMode())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This only runs once the lifecycle is at least CREATED. Becoming visible starts periodic
        // timeline updates, and becoming hidden removes the pending update runnable from the
        // timeline's handler.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            epgFragment?.let {
                if (isVisibleToUser) {
                    it.startPeriodicUpdate()
                } else {
                    it.handler.removeCallbacks(it.updateRunnable)
                }
            }
        }
    }

    override fun refreshUI(action: String?) {
        // A null action does not match, so nothing happens. A match rebuilds the options menu,
        // scrolls the timeline to the top and rebinds the grid adapter.
        if (action.equals("com.symerex.mobiconnect.REFRESH_UI", false)) {
            activity?.invalidateOptionsMenu()
            epgFragment?.let { (it.getContentView() as EpgContentView?)?.scrollToPosition(0) }
            thumbnailFragment?.getAdapter()?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
