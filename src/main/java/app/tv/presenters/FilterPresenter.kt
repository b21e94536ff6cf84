/*
 * Binds each entry of a leanback filter row to one of two buttons in a shared row layout. The
 * FilterModel's ratings entry shows the rating button, labelled with the current rating, and every
 * other entry shows a genre button. Focus and click listeners receive this presenter and write
 * back into its focused, ratingFocusable and ratingButton fields. Because of this, bind sets the
 * rating button focusable only after a genre has taken focus. A selected genre is underlined while
 * it does not have focus.
 */
package app.tv.presenters

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.filter.FilterOption as Filter
import app.filter.FilterModel
import app.util.dictionary.ClientDictionary
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.ui.AnimatedButton
import androidx.leanback.widget.Presenter

/**
 * A presenter for a TV row where filters should be displayed.
 */
class FilterPresenter(val filterModel: FilterModel, val dictionary: ClientDictionary) : Presenter() {
    var focused: Boolean = false
    /**
     * Set by GenreFocusListener when a genre gains focus; once it is true, later binds of the
     * ratings entry also make the rating button focusable.
     */
    var ratingFocusable: Boolean = false
    /**
     * Rating button from the latest bind of the ratings entry, kept so that genre focus changes
     * can switch its focusability directly.
     */
    var ratingButton: AnimatedButton? = null

    override fun onCreateViewHolder(group: ViewGroup?): Presenter.ViewHolder {
        val genreRow = LayoutInflater.from(group!!.context).inflate(R.layout.tv_filter_list_row_layout, group, false)
        return FilterListRowVH(genreRow)
    }

    override fun onBindViewHolder(a1: Presenter.ViewHolder?, o: Any?) {
        val filterRowViewHolder = a1 as FilterListRowVH
        val filterType = o as Filter
        // The ratings option is recognised by equality with filterModel.ratings; any other option
        // is treated as a genre.
        if (filterModel.ratings == filterType) {
            ratingButton = filterRowViewHolder.ratingButton
            val ratingsLabel = dictionary.translate("filter_ratings")
            // With no rating selected, the ratings entry's own label is shown.
            val selectedRating = dictionary.translate((filterModel.currentRating ?: filterModel.ratings).label)
            // The text is the translated filter_ratings label, a single space, then the translated
            // rating label.
            filterRowViewHolder.ratingButton.setText(ratingsLabel + " " + selectedRating)
            filterRowViewHolder.ratingButton.visibility = View.VISIBLE
            filterRowViewHolder.ratingButton.setOnClickListener(RatingClickListener(this))
            filterRowViewHolder.ratingButton.setOnFocusChangeListener(RatingFocusListener(this))
            if (ratingFocusable) {
                filterRowViewHolder.ratingButton.isFocusable = true
            }
        } else {
            val genreName = dictionary.translate(filterType.label)
            filterRowViewHolder.genreButton.visibility = View.VISIBLE
            filterRowViewHolder.genreButton.text = genreName
            filterRowViewHolder.genreButton.onFocusChangeListener = GenreFocusListener(this, filterType, filterRowViewHolder)
            val selected = filterModel.isGenreSelected(filterType)
            updateUnderline(filterRowViewHolder, selected)
        }
    }

    /**
     * Both buttons are hidden because one layout serves both kinds of entry and bind shows only
     * the one it uses, so a reused holder never shows the button from its previous entry.
     */
    override fun onUnbindViewHolder(a1: Presenter.ViewHolder?) {
        val filterRowViewHolder = a1 as FilterListRowVH
        filterRowViewHolder.ratingButton.visibility = View.GONE
        filterRowViewHolder.genreButton.visibility = View.GONE
    }

    /**
     * Underlines only a selected, unfocused genre; otherwise the flag is cleared by ANDing with
     * its inverse, which leaves the other paint flags unchanged. Example: a selected genre loses
     * its underline when it gains focus and gets it back when focus leaves.
     */
    fun updateUnderline(holder: FilterListRowVH, isFilterSelected: Boolean) {
        if (isFilterSelected && !holder.genreButton.isFocused) {
            holder.genreButton.paintFlags = holder.genreButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        } else {
            holder.genreButton.paintFlags = holder.genreButton.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        }
    }

    class FilterListRowVH(root: View) : Presenter.ViewHolder(root) {
        val genreButton: AnimatedButton = root.findViewById(R.id.genre_filter)
        val ratingButton: AnimatedButton = root.findViewById(R.id.rating_filter)
    }
}
