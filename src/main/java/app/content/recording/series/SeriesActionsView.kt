/*
 * Rebuilds the channel page from the options each time bind runs. It clears the old buttons first,
 * so rebinding does not duplicate them.
 */
package app.content.recording.series

import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import app.util.dictionary.ClientDictionary
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions

/** The channel list page: "any channel" and each channel of the series; a click picks it. */
class SeriesActionsView(private val root: ViewGroup) {
    fun bind(options: SeriesRecordingOptions, presenter: SeriesActionPresenter) {
        val list = root.findViewById<LinearLayout>(R.id.series_channel_list)
        list.removeAllViews()
        // "any" leads the list. Each other button shows the channel's lineup name, or its raw id
        // when the lineup has no such channel. The current setting is marked selected, and a click
        // hands the id to the presenter.
        for (channelId in listOf("any") + options.channelIds) {
            val button = Button(root.context)
            button.text = if (channelId == "any") ClientDictionary.getInstance().getString(R.string.series_options_any_channel)
                    else AppManager.getModels().channels().getChannel(channelId)?.name ?: channelId
            button.isSelected = channelId == options.settings.channelId
            button.setOnClickListener { presenter.onChannelSelected(channelId) }
            list.addView(button)
        }
    }
}
