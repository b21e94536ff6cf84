package app.tv.presenters

import app.recording.ui.ContentActionHandler
import com.amarillo.tv.platform.R

/**
 * The style defaults to the main image card style, and styleRes is stored apart from it.
 */
open class CardViewBuilder(val styleRes: Int) {
    var recordButtonPresenter: ContentActionHandler? = null
    var style = R.style.MainImageCardView
    var visible = false
    var showDetails = true
    var focusable = false

    fun setRecordButtonPresenter(tvRecordButtonPresenter: ContentActionHandler): CardViewBuilder {
        recordButtonPresenter = tvRecordButtonPresenter
        return this
    }
}
