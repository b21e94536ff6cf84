/*
 * Provides the guide's transition overlay, a frame that holds either a column of action buttons
 * (replay, local channels, filter, DMA) or a list of EPG filters from EpgFilterStore. The init
 * block reads the catch-up and local-channels settings. If either is on, setupButtons sets
 * visibility, hint styling, D-pad focus links and click actions, and the filter list is reached
 * through the filter button; otherwise showFilters shows the list straight away. The availability
 * checks feed the focus links and depend on the current visibility of buttonsOverlay.
 * pendingFilterPosition carries the active filter from showFilters to the adapter so a bound row
 * can take focus, and hideOverlay returns button mode to its button view.
 */
package com.symerex.client.connect.tv.live

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.channel.model.EpgFilterStore
import app.content.util.ConfigManager
import app.content.util.ContentUtils
import app.di.recording.AppComponent
import app.playback.resume.FragmentNavigator
import app.tv.ui.fragment.NavigationHost
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent
import e.a.a.a.a.guide.FilterFragment
import e.a.a.a.a.guide.SlideAnimationListener
import app.content.util.logging.Logger
import app.util.ChannelBlackoutUtils
import app.util.dictionary.ClientDictionary

class TransitionOverlayLayout(context: Context, attrs: AttributeSet?) 
    : FrameLayout(context, attrs) {

    /**
     * This is read once from the show_catchup setting. Together with localChannelsEnabled it
     * decides between button mode and filter-only mode.
     */
    private val catchupEnabled: Boolean
    /**
     * After init this is read only by setupButtons and hideOverlay at the moment they run, so
     * changing it has no effect until one of them is called again.
     */
    @JvmField var localChannelsEnabled: Boolean
    /** The filter list is a step behind the buttons (catch-up or local channels on), not the whole overlay. */
    @JvmField var filtersEnabled: Boolean
    private lateinit var buttonDma: Button
    lateinit var buttonReplay: Button
    private lateinit var replayButtonHint: TextView
    private lateinit var filterButtonHint: TextView
    private lateinit var localChannelsButtonHint: TextView
    lateinit var buttonFilter: Button
    lateinit var buttonLocalChannels: Button
    lateinit var filtersOverlay: LinearLayout
    lateinit var buttonsOverlay: LinearLayout
    private lateinit var filterListView: RecyclerView
    lateinit var filterSlideAnimation: Animation
    @JvmField val dmaManager: EpgDmaManager
    /**
     * A value of -1 means no row takes focus on bind. showFilters sets it to the active filter's
     * index, and the next row that is bound resets it.
     */
    private var pendingFilterPosition = -1
    /**
     * This must be assigned before any local-channels or filter-row click, because those handlers
     * cast it to FragmentNavigator to push a fragment.
     */
    lateinit var uiFragmentInterface: NavigationHost

    /** Returns the position of the active filter,
     *  or -1 if no filter is active
     */
    private val activeFilterPosition: Int
        get() {
            // The result stays -1 when no filter is active or when the active one is not in the
            // list. Example: for filters [A, B, C] with B active, the result is 1.
            var activeFilterLocation = -1
            val filterSettings = EpgFilterStore.getInstance()
            filterSettings.activeFilter ?: return activeFilterLocation
            for (filter in filterSettings.getFilters()) {
                if (filter == filterSettings.activeFilter) {
                    // indexOf returns the first element equal to the match. Since the loop stops
                    // at its first equal element, this is the same index.
                    activeFilterLocation = filterSettings.getFilters().indexOf(filter)
                    break
                }
            }
            return activeFilterLocation
        }

    /**
     * disables and enables buttons based on policy
     */
    fun setupButtons() {
        // Out of home, replay is disabled and its hint shows the out-of-home text. In home, the
        // in-home text is set but kept INVISIBLE, so it still takes its space.
        val outOfHome = ChannelBlackoutUtils.isOutOfHome()
        buttonReplay.isEnabled = !outOfHome
        replayButtonHint.text = context.resources.getText(if (outOfHome) R.string.out_of_home_replay_transition_overlay_text else R.string.in_home_replay_transition_overlay_text)
        replayButtonHint.visibility = if (outOfHome) android.view.View.VISIBLE else android.view.View.INVISIBLE

        // This runs after the home check, so turning off catch-up removes both the button and its
        // hint whatever the home state.
        if (!catchupEnabled) {
            buttonReplay.visibility = GONE
            replayButtonHint.visibility = GONE
        }

        if(localChannelsEnabled){
            buttonLocalChannels.visibility = VISIBLE
            // The hint is laid out but INVISIBLE. The focus listener below only changes its style,
            // never its visibility.
            localChannelsButtonHint.visibility = android.view.View.INVISIBLE
        }else{
            buttonLocalChannels.visibility = GONE
            localChannelsButtonHint.visibility = GONE
        }

        dmaManager.isDmaEnabled()
        // The DMA button is always hidden here, so isDmaButtonAvailable returns false afterwards
        // and the DMA branches of the focus links below are not taken.
        buttonDma.visibility = GONE

        // Each button's focus listener switches only its own hint between the selected and normal
        // text appearance, so the hint styling follows D-pad focus.
        buttonReplay.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                when (hasFocus) {
                    true -> {
                        // Select the button hint
                        replayButtonHint.setTextAppearance(context, R.style.EpgSidebarItem_Selected_TextAppearance)
                    }
                    false -> {
                        // Unselect the button hint
                        replayButtonHint.setTextAppearance(context, R.style.EpgSidebarItem_TextAppearance)
                    }
                }
            }
        }

        buttonLocalChannels.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                when (hasFocus) {
                    true -> {
                        // Select the button hint
                        localChannelsButtonHint.setTextAppearance(context, R.style.EpgSidebarItem_Selected_TextAppearance)
                    }
                    false -> {
                        // Unselect the button hint
                        localChannelsButtonHint.setTextAppearance(context, R.style.EpgSidebarItem_TextAppearance)
                    }
                }
            }
        }

        buttonFilter.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                when (hasFocus) {
                    true -> {
                        filterButtonHint.setTextAppearance(context, R.style.EpgSidebarItem_Selected_TextAppearance)
                    }
                    false -> {
                        filterButtonHint.setTextAppearance(context, R.style.EpgSidebarItem_TextAppearance)
                    }
                }
            }
        }

        // Set up navigation
        // Focus up
        buttonFilter.nextFocusUpId = when {
            // Up from filter goes to the nearest available button above it, and a button's own id
            // keeps focus in place when none is available. Example: with catch-up on, out of home
            // and local channels on, replay is disabled and DMA is gone, so up goes to local
            // channels.
            isReplayAvailable() -> buttonReplay.id
            isDmaButtonAvailable() -> buttonDma.id
            isLocalChannelsAvailable() -> buttonLocalChannels.id
            else -> buttonFilter.id
        }
        // These checks read visibility and enabled state at this moment only. Later changes to
        // buttonsOverlay or the buttons do not update the links until setupButtons runs again.
        buttonReplay.nextFocusUpId = when{
            isDmaButtonAvailable() -> buttonDma.id
            isLocalChannelsAvailable() -> buttonLocalChannels.id
            else -> buttonReplay.id
        }
        // Focus down
        buttonReplay.nextFocusDownId = buttonFilter.id
        dmaManager.isDmaEnabled()
        // Down from local channels skips a disabled or hidden replay button and goes straight to
        // filter.
        buttonLocalChannels.nextFocusDownId = when{
            isReplayAvailable() -> buttonReplay.id
            else -> buttonFilter.id
        }
        buttonDma.nextFocusUpId = when{
            isLocalChannelsAvailable() -> buttonLocalChannels.id
            else -> buttonDma.id
        }
        buttonDma.nextFocusDownId = when{
            isReplayAvailable() -> buttonReplay.id
            else -> buttonFilter.id
        }

        buttonLocalChannels.setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                // The button and the whole button column are hidden before the fragment is pushed.
                // hideOverlay later restores buttonsOverlay but not this button, which
                // setupButtons shows again when local channels are enabled.
                buttonLocalChannels.setVisibility(View.GONE)
                buttonsOverlay.setVisibility(View.GONE)
                (uiFragmentInterface as FragmentNavigator).pushFragment(LocalChannelsTvFragment.newInstance(),true)
                val nav = Logger.getLog().navigationInfo
                nav.resetNavigationInfo()
                nav.CatalogSection = "Local Channels"
            }
        })

        buttonFilter.setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                // The overlay switches to the filter list, then the navigation info is reset and
                // its section set to NA.
                showFilters()
                val nav = Logger.getLog().navigationInfo
                nav.resetNavigationInfo()
                nav.CatalogSection = "NA"
            }
        })
    }

    /**
     * Replay counts as available only when the button column is visible and replay is both visible
     * and enabled. The DMA and local-channels checks below follow the same pattern.
     */
    fun isReplayAvailable(): Boolean = when (buttonsOverlay.visibility) {
        View.VISIBLE -> when {
            buttonReplay.visibility == View.VISIBLE -> buttonReplay.isEnabled
            else -> false
        }
        else -> false
    }

    fun isDmaButtonAvailable(): Boolean{
        return when(buttonsOverlay.visibility){
            View.VISIBLE -> when {
                buttonDma.visibility == View.VISIBLE -> buttonDma.isEnabled
                else -> false
            }
            else -> false
        }
    }

    fun isLocalChannelsAvailable(): Boolean{
        return when(buttonsOverlay.visibility){
            View.VISIBLE -> when {
                buttonLocalChannels.visibility == View.VISIBLE -> buttonLocalChannels.isEnabled
                else -> false
            }
            else -> false
        }
    }

    fun isFilterOverlayShown(): Boolean{
        return filtersOverlay.visibility == View.VISIBLE
    }

    fun hideOverlay() {
        // This hides the whole overlay. In button mode it also switches from the filter list back
        // to the buttons, so the next show starts at the buttons; in filter-only mode the list
        // stays current.
        visibility = View.GONE
        if (catchupEnabled || localChannelsEnabled) {
            // go back to initial button layout
            filtersOverlay.visibility = View.GONE
            buttonsOverlay.visibility = View.VISIBLE
        } else {
            dmaManager.isDmaEnabled()
        }
    }

    fun showFilters() {
        buttonsOverlay.visibility = View.GONE
        filtersOverlay.visibility = View.VISIBLE

        val filterSettings = EpgFilterStore.getInstance()
        val filters = filterSettings.getFilters()

        // A new adapter replaces the old one on every call and holds the list reference that
        // getFilters returned at this time.
        filterListView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int {
                return filters.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val itemView = LayoutInflater.from(context).inflate(R.layout.epg_filter_item, parent, false)
                val filterHolder = object : RecyclerView.ViewHolder(itemView) {}
                itemView.setOnClickListener {
                    // The position is read at click time, so it matches the current row even after
                    // the holder has been reused for another filter.
                    val position = filterHolder.adapterPosition
                    val filter = filters[position]
                    // The filter is selected by display_name. A FilterFragment is pushed only when
                    // the filter has a non-empty genre list or category.
                    filterSettings.selectFilter(filter.display_name)

                    // push the filter fragment if applicable
                    if (!filter.genre_list.isNullOrEmpty() || !filter.category.isNullOrEmpty()) {
                        (uiFragmentInterface as FragmentNavigator)
                            .pushFragment(FilterFragment(), true)
                    }
                    //Analytics call to log Filters
                    Logger.getLog().navigationInfo.resetNavigationInfo()
                    Logger.getLog().navigationInfo.Filters = filter.display_name
                    Logger.getLog().navigationInfo.CatalogSection = "NA"
                    // After the navigation fields are set, a ContentFilterSetEvent is sent on the
                    // logger's event bus.
                    Logger.getLog().eventBus.events.onNext(ContentFilterSetEvent())
                }
                return filterHolder
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = filters[position].display_name
                (holder.itemView as TextView).contentDescription = ClientDictionary.getInstance().getString(R.string.accessibility_filter, filters[position].display_name)
                // The first row points up to itself and the last row down to itself, so D-pad
                // focus stops at the ends. Other rows get -1 (View.NO_ID) for normal focus search,
                // which is needed because reused holders would otherwise keep a stale self link.
                // With one filter, that row links to itself in both directions.
                if (position == 0) {
                    holder.itemView.nextFocusUpId = holder.itemView.id
                } else {
                    holder.itemView.nextFocusUpId = -1
                }

                if (position == itemCount - 1) {
                    holder.itemView.nextFocusDownId = holder.itemView.id
                } else {
                    holder.itemView.nextFocusDownId = -1
                }

                // Whichever row is bound next while this is set takes view and accessibility
                // focus, and the value is reset at once so only one row does. The row's position
                // is not compared with the stored value.
                if (pendingFilterPosition >= 0) {
                    pendingFilterPosition = -1
                    holder.itemView.requestFocus()
                    ContentUtils.requestAccessibilityFocus(holder.itemView)
                }
            }
        }

        filterListView.layoutManager = LinearLayoutManager(context)
        val filterPosition = activeFilterPosition
        // With no active filter, the list scrolls to the top and takes focus itself. With the
        // active filter at index 3, it scrolls there and stores 3 so a row takes focus on bind. If
        // the active filter is missing from the list, the index is -1, so there is no scroll and
        // no row focus.
        if (filterSettings.activeFilter == null) {
            filterListView.scrollToPosition(0)
            filterListView.requestFocus()
        } else {
            if (filterPosition >= 0) {
                filterListView.scrollToPosition(filterPosition)
            }
            pendingFilterPosition = filterPosition
        }
    }

    init {
        // The settings are read before inflation because setupButtons and the branch at the end of
        // init both depend on them.
        catchupEnabled = ConfigManager.getInstance().getBoolean("show_catchup")
        localChannelsEnabled = ChannelBlackoutUtils.isLocalChannelsEnabled(ConfigManager.getInstance())
        dmaManager = (AppManager.appComponent as AppComponent).epgDmaManager()
        filtersEnabled = catchupEnabled || localChannelsEnabled

        // Lookups follow inflation directly, so every lateinit view field is set before
        // setupButtons or showFilters can run.
        View.inflate(context, R.layout.transition_overlay_layout, this)

        buttonDma = findViewById(R.id.button_dma) as Button
        buttonReplay = findViewById(R.id.button_replay) as Button
        buttonFilter = findViewById(R.id.button_filter) as Button
        buttonLocalChannels = findViewById(R.id.button_local_channels) as Button

        replayButtonHint = findViewById(R.id.button_replay_hint) as TextView
        filterButtonHint = findViewById(R.id.button_filter_hint) as TextView
        localChannelsButtonHint = findViewById(R.id.button_local_channels_hint) as TextView

        filtersOverlay = findViewById(R.id.filter_layout) as LinearLayout
        buttonsOverlay = findViewById(R.id.overlay_layout) as LinearLayout
        filterListView = findViewById(R.id.filter_list) as RecyclerView

        // The descriptions combine button and hint text as they stand just after inflation.
        // setupButtons later changes the replay hint text without updating them.
        buttonReplay.contentDescription =  buttonReplay.text.toString()+ " "+ replayButtonHint.text.toString()
        buttonFilter.contentDescription =  buttonFilter.text.toString()+ " "+filterButtonHint.text.toString()
        buttonLocalChannels.contentDescription =  buttonLocalChannels.text.toString() + " "+ localChannelsButtonHint.text.toString()

        // The animation is loaded and given a listener here but is not started in this class.
        filterSlideAnimation = AnimationUtils.loadAnimation(context, R.anim.tv_filter_slide_right)
        filterSlideAnimation.setAnimationListener(SlideAnimationListener(this))

        if (catchupEnabled|| localChannelsEnabled) {
            // show buttons
            setupButtons()
        } else {
            // show filters
            dmaManager.isDmaEnabled()
            showFilters()
        }
    }

}
