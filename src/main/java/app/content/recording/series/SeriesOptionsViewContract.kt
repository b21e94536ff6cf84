/*
 * The view side of the page. Three setters take a visible label and its accessibility description,
 * and five getters hand out the views whose clicks the presenter sets.
 */
package app.content.recording.series

import android.view.View

/** The views of the series options page that SeriesOptionsPresenter fills and listens to. */
interface SeriesOptionsViewContract {
    fun setTitle(title: String)
    fun setEpisodePolicy(episodePolicy: String, contentDescription: String)
    fun setChannelPolicy(policy: String, contentDescription: String)
    fun setExtraTimePolicy(policy: String, contentDescription: String)
    fun episodeView(): View
    fun channelView(): View
    fun extraTimeView(): View
    fun okView(): View
    fun cancelView(): View
}
