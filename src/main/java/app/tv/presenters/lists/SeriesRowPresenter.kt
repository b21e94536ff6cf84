/*
 * Binds a SeriesItem into the episode module's InfoViewHolder. The more-info button is always
 * hidden. The record button and the module's key interceptor share the series content and one
 * ButtonCallback, so a record action from either one rebinds the module. Focusability is refreshed
 * before Play and Record are chained.
 */
package app.tv.presenters.lists

import android.app.Activity
import android.view.View
import androidx.leanback.widget.RowPresenter
import app.analytics.AnalyticsTracker
import app.core.buttons.bind
import app.model.SeriesItem
import app.recording.ui.ContentActionHandler
import app.recording.ui.ContentKeyListener
import app.ui.cards.ModulePresenter
import com.amarillo.tv.platform.R
import e.a.a.a.a.browse.ContentActionListener

/**
 * The top row of a series' details: the series' info module (the episode module's layout) with
 * Play (its next episode, when playable) and Record (the series).
 */
class SeriesRowPresenter(
        activity: Activity,
        tvRecordButtonPresenter: ContentActionHandler,
        actionListener: ContentActionListener,
        useInlinePlayer: Boolean)
    : InlineInfoPresenterBase<SeriesItem, EpisodeInlineInfoPresenter.InfoViewHolder>(
        activity, tvRecordButtonPresenter, R.layout.tv_episodes_inline_info_module,
        actionListener, useInlinePlayer) {

    val infoRowPresenter = ModulePresenter()

    override fun onCreateViewHolder(view: View): RowPresenter.ViewHolder = EpisodeInlineInfoPresenter.InfoViewHolder(view)

    override fun onBindViewHolder(vh: EpisodeInlineInfoPresenter.InfoViewHolder, model: SeriesItem) {
        val next = model.nextContent
        vh.playButton.visibility = if (next != null && isPlayable(next)) View.VISIBLE else View.GONE
        // With no next content the click listener is set to null, so a recycled holder keeps no
        // earlier series' listener.
        vh.playButton.setOnClickListener(next?.let { ButtonClickListener(0, this, it, vh) })
        vh.moreInfoButton.visibility = View.GONE
        val callback = ButtonCallback(this, vh, model)
        // The mode passed to bind is 1 while logging is enabled and 2 otherwise.
        tvRecordButtonPresenter.bind(vh.recordingButton, model.content, if (loggingEnabled) 1 else 2, callback)
        vh.infoRowContainer.setKeyEventInterceptor(ContentKeyListener(tvRecordButtonPresenter, model.content, callback))
        refreshButtons(vh.playButton, vh.recordingButton, vh.moreInfoButton)
        // layoutButtons skips GONE buttons, so when Play is hidden, Record points to itself on
        // both sides.
        layoutButtons(vh.playButton, vh.recordingButton)
    }

    override fun bindWithLogging(vh: EpisodeInlineInfoPresenter.InfoViewHolder, model: SeriesItem) {
        if (loggingEnabled) {
            // The display name and id are tracked on every bind while logging is on.
            // infoRowPresenter binds whether or not logging is on.
            AnalyticsTracker.track("Series Inline Details: " + model.content.getDisplayName() + " / " + model.content.id)
        }
        infoRowPresenter.bind(vh, model)
    }
}
