/*
 * Renders the series options page from the model's loaded settings and wires its clicks. start
 * must follow bind, and the options must already be loaded. Episode clicks edit the settings in
 * place and call start again to redraw; the other clicks go to the action presenter.
 */
package app.content.recording.series

import app.content.recording.RecordingDetailsModel
import app.util.dictionary.ClientDictionary
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager

/**
 * Fills the series options page from the loaded options: which episodes (a click switches between
 * all and new ones), which channel and how many extra minutes; OK and Cancel go to the action
 * presenter.
 */
class SeriesOptionsPresenter {
    private lateinit var view: SeriesOptionsViewContract
    private lateinit var model: RecordingDetailsModel
    private lateinit var actions: SeriesActionPresenter

    fun bind(view: SeriesOptionsViewContract, model: RecordingDetailsModel, actions: SeriesActionPresenter) {
        this.view = view
        this.model = model
        this.actions = actions
    }

    fun start() {
        val dictionary = ClientDictionary.getInstance()
        val settings = model.seriesRecordingOptions.settings
        // An unknown series name gives an empty title placeholder.
        view.setTitle(dictionary.getFormatted(R.string.series_options_title, mapOf("{SERIES_TITLE}" to (model.seriesData?.name ?: ""))))
        // Only "new" shows new episodes; any other value reads as all episodes.
        val episodes = dictionary.getString(if (settings.episodes == "new") R.string.series_options_new_episodes else R.string.series_options_all_episodes)
        // Each label doubles as its view's content description.
        view.setEpisodePolicy(episodes, episodes)
        val channel = if (settings.channelId == "any") dictionary.getString(R.string.series_options_any_channel)
                else AppManager.getModels().channels().getChannel(settings.channelId)?.name ?: settings.channelId
        view.setChannelPolicy(channel, channel)
        val extra = dictionary.getString(R.string.series_options_extra_minutes, settings.extraTimeMinutes)
        view.setExtraTimePolicy(extra, extra)
        view.episodeView().setOnClickListener {
            // Switches "new" to "all" and any other value to "new", then redraws. start sets the
            // listeners again, replacing the previous ones.
            settings.episodes = if (settings.episodes == "new") "all" else "new"
            start()
        }
        view.channelView().setOnClickListener { actions.showChannels() }
        view.extraTimeView().setOnClickListener { actions.showExtraTime() }
        view.okView().setOnClickListener { actions.save() }
        view.cancelView().setOnClickListener { actions.cancel() }
    }
}
