/*
 * Reacts to focus changes on one genre button of a FilterPresenter row. On focus it marks the
 * presenter focused, lets the rating button become focusable, reports the genre to the filter
 * model and applies the highlight background. When focus leaves, it clears that background. In
 * both cases it then recomputes the underline, so a selected genre is underlined only while
 * unfocused.
 */
package app.tv.presenters

import android.view.View
import app.filter.FilterOption as Filter
import app.util.ChannelBlackoutUtils
import com.amarillo.tv.platform.R

class GenreFocusListener(val presenter: FilterPresenter,
                         val genreFilter : Filter,
                         val filterListRowVH : FilterPresenter.FilterListRowVH) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            presenter.focused = true
            presenter.ratingFocusable = true
            presenter.ratingButton?.isFocusable = true
            presenter.filterModel.onGenreFocused(genreFilter)
            filterListRowVH.genreButton.setBackgroundColor(ChannelBlackoutUtils.getColor(view.context, R.color.highlight))
            filterListRowVH.genreButton.background = ChannelBlackoutUtils.getDrawable(filterListRowVH.genreButton.context,
                    R.drawable.background_genre_button)
        } else {
            // Both the colour and the drawable are cleared, so no highlight remains after focus
            // leaves.
            filterListRowVH.genreButton.setBackgroundColor(0)
            filterListRowVH.genreButton.background = null
        }
        val isSelected = presenter.filterModel.isGenreSelected(genreFilter)
        presenter.updateUnderline(filterListRowVH, isSelected)
    }
}
