/*
 * The base RowPresenter for an info module, plus its button listeners. createRowViewHolder
 * inflates layoutRes and hands the view to the subclass's onCreateViewHolder. Every bind then runs
 * onBindViewHolder and bindWithLogging, in that order, with the same holder and item. Button
 * clicks go to the handler's play or to the action listener. ButtonCallback rebinds the module and
 * refreshes the rows.
 */
package app.tv.presenters.lists

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.RowPresenter
import app.content.util.dialog.DialogDismissHandler
import app.recording.ui.ContentActionHandler
import app.tv.presenters.EpisodeItem
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.AnimatedButton
import e.a.a.a.a.browse.ContentActionListener

/**
 * The top row of a details screen: an info module (layoutRes) for one item (M) with its buttons.
 * Subclasses make the view holder and bind the item; the item's view is also reported
 * (bindWithLogging) while loggingEnabled.
 */
abstract class InlineInfoPresenterBase<M, VH : RowPresenter.ViewHolder>(
        val activity: Activity,
        val tvRecordButtonPresenter: ContentActionHandler,
        val layoutRes: Int,
        val actionListener: ContentActionListener,
        val useInlinePlayer: Boolean) : RowPresenter() {

    /**
     * This flag is public and mutable. Subclasses read it during binding, so changing it affects
     * the next bind.
     */
    var loggingEnabled = true

    init {
        headerPresenter = null
        selectEffectEnabled = false
    }

    abstract fun onCreateViewHolder(view: View): RowPresenter.ViewHolder

    abstract fun onBindViewHolder(vh: VH, model: M)

    abstract fun bindWithLogging(vh: VH, model: M)

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder =
            onCreateViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

    @Suppress("UNCHECKED_CAST")
    override fun onBindRowViewHolder(vh: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(vh, item)
        // These casts are unchecked: an item of the wrong type fails later, inside the subclass,
        // with ClassCastException.
        onBindViewHolder(vh as VH, item as M)
        bindWithLogging(vh, item)
    }

    fun isPlayable(content: ContentData) = content.isPlayable()

    /** Chains the visible buttons left to right for the remote's LEFT/RIGHT keys. */
    fun layoutButtons(vararg buttons: AnimatedButton) {
        // Only VISIBLE buttons are chained, and each end button points to itself, so LEFT or RIGHT
        // stops there instead of leaving the row. Example: with Play and Record visible, Play left
        // goes to Play, Play right to Record, Record left to Play, and Record right to Record.
        val visible = buttons.filter { it.visibility == View.VISIBLE }
        visible.forEachIndexed { i, button ->
            button.nextFocusLeftId = if (i > 0) visible[i - 1].id else button.id
            button.nextFocusRightId = if (i < visible.size - 1) visible[i + 1].id else button.id
        }
    }

    /** Only the shown buttons take focus. */
    fun refreshButtons(vararg buttons: AnimatedButton) {
        // INVISIBLE and GONE buttons lose focusability, so a hidden button is never focused.
        buttons.forEach { it.isFocusable = it.visibility == View.VISIBLE }
    }
}

/** Play on a play-only item's info module. */
class PlayClickListener(val presenter: InlineInfoPresenterBase<*, *>, val content: ContentData) : View.OnClickListener {
    override fun onClick(v: View) = presenter.tvRecordButtonPresenter.play(content)
}

/** An info module button: action 0 plays the content, action 1 opens the details of the episode's series. */
class ButtonClickListener(val action: Int, val presenter: InlineInfoPresenterBase<*, *>, val item: Any, val vh: RowPresenter.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        // Action 0 expects the item to be a ContentData, and action 1 expects an EpisodeItem; any
        // other action does nothing. An episode without a series also does nothing.
        if (action == 0) {
            presenter.tvRecordButtonPresenter.play(item as ContentData)
        } else if (action == 1) {
            val series = (item as EpisodeItem).contentData.series ?: return
            // Builds a minimal series ContentData in which the series id doubles as refId and
            // refType is "series", so the action listener receives a series item rather than the
            // episode.
            val content = ContentData()
            content.id = series.id
            content.refId = series.id
            content.refType = "series"
            content.name = series.name
            content.type = ContentData.Type.SERIES
            content.series = series
            presenter.actionListener.onContentClicked(content)
        }
    }
}

/** After a record action (a dialog closed, or a key on the module): the module and the card rows are redrawn. */
class ButtonCallback<M, VH : RowPresenter.ViewHolder>(val presenter: InlineInfoPresenterBase<M, VH>, val vh: VH, val model: M) : DialogDismissHandler, Runnable {
    override fun onDialogDismissed() = run()

    override fun run() {
        // Only onBindViewHolder runs, not bindWithLogging, so a redraw is not tracked again; the
        // card rows are refreshed afterwards.
        presenter.onBindViewHolder(vh, model)
        presenter.actionListener.refreshRows()
    }
}
