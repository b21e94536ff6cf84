/*
 * Holds changeable display options for a card, starting from a style resource.
 * setRecordButtonPresenter returns this builder, so it can be chained with other setup.
 */
package app.tv.presenters

import app.recording.ui.ContentActionHandler
import com.amarillo.tv.platform.R

open class CardViewBuilder(val styleRes: Int) {
    @JvmField
    var recordButtonPresenter: ContentActionHandler? = null
    /**
     * style defaults to MainImageCardView on its own and is not derived from styleRes.
     */
    var style = R.style.MainImageCardView
    @JvmField
    var visible = false
    var showDetails = true
    @JvmField
    var focusable = false
    /** Cards of programs still to come (search's upcoming row). */
    @JvmField var upcoming = false

    fun setRecordButtonPresenter(tvRecordButtonPresenter: ContentActionHandler): CardViewBuilder {
        recordButtonPresenter = tvRecordButtonPresenter
        return this
    }
}
