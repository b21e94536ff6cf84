/*
 * Binds an episode's inline info module to its content data. The view holder looks up its widgets
 * once, and onBindViewHolder wires the play, series info and recording buttons to the episode.
 * Play-only content gets just a play button and returns early. All other content also gets
 * recording binding, a key interceptor on the info row, button layout and spoken descriptions.
 * bindWithLogging optionally reports the episode to analytics, then binds the shared info row
 * presenter. Button refreshing is handed to the base class's refreshButtons.
 */
package app.tv.presenters.lists

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.analytics.AnalyticsTracker
import app.core.buttons.bind
import app.util.dictionary.ClientDictionary
import app.content.util.logging.Logger as MobiLog
import app.tv.presenters.EpisodeItem
import app.loading.EpisodeInfoView
import app.loading.InlinePlayerController
import app.playback.resume.StringUtils
import app.recording.ui.ContentActionHandler
import app.recording.ui.ContentKeyListener
import app.ui.cards.InfoModule
import app.ui.cards.ModulePresenter
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.connect.tv.presenters.details.InfoRowContainerView
import androidx.leanback.widget.RowPresenter
import e.a.a.a.a.browse.ContentActionListener as PresenterActionListener

/**
 * Presenter for the inline info module of an episode.
 */
class EpisodeInlineInfoPresenter(
        activity: Activity,
        tvRecordButtonPresenter: ContentActionHandler,
        actionListener: PresenterActionListener,
        useInlinePlayer: Boolean)
    : InlineInfoPresenterBase<EpisodeItem, EpisodeInlineInfoPresenter.InfoViewHolder>(
        activity, tvRecordButtonPresenter, R.layout.tv_episodes_inline_info_module,
        actionListener, useInlinePlayer) {

    /**
     * One ModulePresenter is shared by every holder of this presenter. It binds the info row in
     * bindWithLogging.
     */
    val infoRowPresenter = ModulePresenter()

    /**
     * Caches the module's views once per inflated layout so binds need no view lookups. It exposes
     * them through InfoModule and EpisodeInfoView so shared loading and player code can drive the
     * row.
     */
    class InfoViewHolder(root: View) : RowPresenter.ViewHolder(root), InfoModule, EpisodeInfoView {
        val infoRowContainer: InfoRowContainerView

        override val networkLogo: ImageView
        override var episodeTitle: TextView
        override var episodeMetadata: TextView
        override var moduleTitle: TextView
        override var moduleDescription: TextView
        override var descriptionArea: View
        // Both subtitle and caption always return null, so anything reading them through
        // EpisodeInfoView gets no view from this holder.
        override val subtitle: TextView?
            get() = null
        override val caption: TextView?
            get() = null
        override var landscapeImage: ImageView
        var poster: ImageView
        var playButton: AnimatedButton
        var recordingButton: AnimatedButton
        var moreInfoButton: AnimatedButton
        override var progressBar: ProgressBar

        override var inlinePlayer: ViewGroup
        override val imageContainer: ViewGroup
        // Each holder creates its own InlinePlayerController, so inline player interaction state
        // is kept per row view.
        override val interactionState = InlinePlayerController()

        init {

            this.infoRowContainer = root.findViewById(R.id.info_row_container)
            this.moduleTitle = root.findViewById(R.id.info_module_title)
            this.networkLogo = root.findViewById(R.id.img_network_logo)
            this.episodeMetadata = root.findViewById(R.id.episode_metadata)

            this.moduleDescription = root.findViewById(R.id.info_module_description)
            this.landscapeImage = root.findViewById(R.id.info_module_landscape_image)
            this.poster = root.findViewById(R.id.info_module_poster_image)
            this.descriptionArea = root.findViewById(R.id.info_module_description_area)
            this.episodeTitle = root.findViewById(R.id.episode_title)
            root.resources.getInteger(R.integer.tv_poster_image_width)
            root.resources.getInteger(R.integer.tv_poster_image_height)

            this.playButton = root.findViewById(R.id.info_module_btnplay)
            this.recordingButton = root.findViewById(R.id.info_module_btnrecording)
            this.moreInfoButton = root.findViewById(R.id.info_module_btnmoreinfo)
            this.progressBar = root.findViewById(R.id.tv_info_module_prgbar)

            this.inlinePlayer = root.findViewById(R.id.inline_player)
            this.imageContainer = root.findViewById(R.id.image_container)
        }
    }

    override fun onCreateViewHolder(view: View): RowPresenter.ViewHolder {
        return InfoViewHolder(view)
    }

    override fun onBindViewHolder(vh: InfoViewHolder, model: EpisodeItem) {
        // The model must carry content data; the !! throws a NullPointerException when it is null.
        val cd = model.contentData!!
        // Play-only content shows just the play button with a PlayClickListener and returns early.
        // The recording binding, the key interceptor, layoutButtons and describeButtons are not
        // applied on this path.
        if (cd.isPlayOnly()) {
            vh.playButton.visibility = View.VISIBLE
            vh.playButton.setOnClickListener(PlayClickListener(this, cd))
            vh.moreInfoButton.visibility = View.GONE
            updateButtons(vh)
            return
        }
        // The listener is attached even when isPlayable is false and the button is hidden.
        vh.playButton.visibility = if (isPlayable(cd)) View.VISIBLE else View.GONE
        // 0: play action
        vh.playButton.setOnClickListener(ButtonClickListener(0, this, cd, vh))
        vh.moreInfoButton.visibility = View.VISIBLE
        // The label is set before describeButtons runs, because describeButtons reads button.text
        // into the spoken description.
        vh.moreInfoButton.text = ClientDictionary.getInstance().getString(R.string.series_info_button_title)
        // 1: series info action
        vh.moreInfoButton.setOnClickListener(ButtonClickListener(1, this, model, vh))

        val content = model.contentData!!
        // One ButtonCallback is shared by the record button binding and the key listener.
        // Recording actions from a click and from a key press on the info row therefore report to
        // the same callback.
        val callback = ButtonCallback(this, vh, model)
        tvRecordButtonPresenter.bind(vh.recordingButton, content, if (loggingEnabled) 1 else 2, callback)
        // Key presses on the info row container are passed to the recording handler for this
        // content, not only clicks on the record button.
        vh.infoRowContainer.setKeyEventInterceptor(ContentKeyListener(tvRecordButtonPresenter, content, callback))
        updateButtons(vh)

        // Layout and descriptions run after updateButtons, once visibility and labels are final
        // for this bind.
        layoutButtons(vh.playButton, vh.moreInfoButton, vh.recordingButton)
        describeButtons(vh.playButton, cd)
        describeButtons(vh.recordingButton, cd)
        describeButtons(vh.moreInfoButton, cd)
    }

    /**
     * Builds the accessibility description from the button label, the content name and the
     * resolved metadata. If season and episode both resolve, the order is label, name, lowercased
     * season word plus number, episode word plus number, title. For example, season "2" and
     * episode "5" give the label, the name, the season word with "2", the episode word with "5",
     * and the title.
     */
    fun describeButtons(button: AnimatedButton, data: ContentData) {
        val seasonNum = TokenTranslationMaps.resolve("season_num", data)
        val episodeNum = TokenTranslationMaps.resolve("episode_num", data)
        if (StringUtils.isNotEmpty(seasonNum) && StringUtils.isNotEmpty(episodeNum)) {
            button.contentDescription = StringUtils.concatAll(
                    button.text,
                    data.getName(),
                    ClientDictionary.getInstance().getString(R.string.season_full_text).toLowerCase() + seasonNum,
                    ClientDictionary.getInstance().getString(R.string.episode_text) + episodeNum,
                    TokenTranslationMaps.resolve("title", data)
            )
        } else if (data.getName() == TokenTranslationMaps.resolve("title", data)) {
            // The resolved title equals the name, so it is left out to avoid speaking the same
            // text twice.
            button.contentDescription = StringUtils.concatAll(
                    button.text,
                    data.getName()
            )
        } else {
            // Without season and episode numbers, a title that differs from the name follows the
            // name.
            button.contentDescription = StringUtils.concatAll(
                    button.text,
                    data.getName(),
                    TokenTranslationMaps.resolve("title", data)
            )
        }
    }

    /**
     * When logging is enabled, this updates the logger's content info and tracks one analytics
     * string. The string is "name / season_and_episode / id", or "name / id" if season_and_episode
     * is blank. For example, name Pilot, S1 E1 and id 42 give "Episode Inline Details: Pilot / S1
     * E1 / 42". The info row is bound whether or not logging is enabled.
     */
    override fun bindWithLogging(vh: InfoViewHolder, model: EpisodeItem) {
        if (loggingEnabled) {
            val cd = model.contentData
            MobiLog.getLog().contentInfo.update(cd, "")
            val seasonAndEpisode = TokenTranslationMaps.resolve("season_and_episode", cd)
            val r = "Episode Inline Details: " + if (seasonAndEpisode.isBlank())
                "${cd?.getName()} / ${cd?.id}"
            else
                StringBuilder().append(cd?.getName())
                        .append(" / ")
                        .append(seasonAndEpisode)
                        .append(" / ")
                        .append(cd?.id)
                        .toString()
            AnalyticsTracker.track(r)
        }

        infoRowPresenter.bind(vh, model)
    }

    /**
     * Passes the three buttons to the base class in a fixed order: play, recording, more info.
     */
    fun updateButtons(vh: InfoViewHolder) {
        refreshButtons(vh.playButton, vh.recordingButton, vh.moreInfoButton)
    }
}
