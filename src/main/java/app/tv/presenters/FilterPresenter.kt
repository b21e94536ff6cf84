package app.tv.presenters

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.filters.Filter
import app.filter.FilterModel
import app.util.dictionary.ClientDictionary
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.ui.AnimatedButton
import w.n.h.n0

/**
 * A presenter for a TV row where filters should be displayed.
 */
class FilterPresenter(val filterModel: FilterModel, val dictionary: ClientDictionary) : n0() {
    /**
     * Shared state across all rows bound by this presenter: a genre gaining focus sets both flags,
     * enabling the rating button.
     */
    var focused: Boolean = false
    var ratingFocusable: Boolean = false
    var ratingButton: AnimatedButton? = null

    override fun c(group: ViewGroup?): n0.a {
        val genreRow = LayoutInflater.from(group!!.context).inflate(R.layout.tv_filter_list_row_layout, group, false)
        return FilterListRowVH(genreRow)
    }

    override fun b(a1: n0.a?, o: Any?) {
        val filterRowViewHolder = a1 as FilterListRowVH
        val filterType = o as Filter
        // The ratings entry shows the rating button; every other filter shows the genre button in
        // the same row layout.
        if ("filter_ratings_all" == filterType.key) {
            ratingButton = filterRowViewHolder.ratingButton
            val ratingsLabel = dictionary.translate("filter_ratings")
            // Requires a selected genre whenever the ratings entry is bound; a null selection
            // throws here.
            val selectedRating = dictionary.translate(filterModel.selectedGenre!!.key)
            filterRowViewHolder.ratingButton.setText(ratingsLabel + " " + selectedRating)
            filterRowViewHolder.ratingButton.visibility = View.VISIBLE
            filterRowViewHolder.ratingButton.setOnClickListener(RatingClickListener(this))
            filterRowViewHolder.ratingButton.setOnFocusChangeListener(RatingFocusListener(this))
            if (ratingFocusable) {
                filterRowViewHolder.ratingButton.isFocusable = true
            }
        } else {
            val genreName = dictionary.translate(filterType.key)
            filterRowViewHolder.genreButton.visibility = View.VISIBLE
            filterRowViewHolder.genreButton.text = genreName
            filterRowViewHolder.genreButton.onFocusChangeListener = GenreFocusListener(this, filterType, filterRowViewHolder)
            val selected = filterModel.isSelected(filterType)
            updateUnderline(filterRowViewHolder, selected)
        }
    }

    /**
     * Hiding both buttons on unbind keeps a recycled row from showing the wrong one when rebound.
     */
    override fun d(a1: n0.a?) {
        val filterRowViewHolder = a1 as FilterListRowVH
        filterRowViewHolder.ratingButton.visibility = View.GONE
        filterRowViewHolder.genreButton.visibility = View.GONE
    }

    /**
     * The underline marks the selected filter only while it is unfocused, since focus has its own
     * highlight.
     */
    fun updateUnderline(holder: FilterListRowVH, isFilterSelected: Boolean) {
        if (isFilterSelected && !holder.genreButton.isFocused) {
            holder.genreButton.paintFlags = holder.genreButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        } else {
            holder.genreButton.paintFlags = holder.genreButton.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        }
    }

    class FilterListRowVH(root: View) : n0.a(root) {
        val genreButton: AnimatedButton = root.findViewById(R.id.genre_filter)
        val ratingButton: AnimatedButton = root.findViewById(R.id.rating_filter)
    }
}
