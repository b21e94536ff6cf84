/*
 * Builds the option list for the chosen filter kind once in onCreate and hands it to a
 * FilterAdapter that shares this dialog's FilterModel. It then scrolls to the option that is
 * currently selected.
 */
package app.ui.filter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.filter.FilterModel
import app.filter.FilterOption
import app.logo.BaseDialog
import app.playback.resume.StringUtils
import com.amarillo.tv.platform.R

/**
 * Dialog listing filter options; filterType ("Genre" or "Rating") picks which.
 */
class FilterListDialog(private val filterModel: FilterModel, context: Context) : BaseDialog(context) {

    /**
     * Read only in onCreate, so it has to be set before the dialog is first shown; changing it
     * later does not rebuild the list.
     */
    @JvmField var filterType = "Genre"
    private lateinit var filterRecyclerView: RecyclerView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.filter_list_dialog)
        val mCloseTextView = findViewById<TextView>(R.id.tv_close)!!
        mCloseTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })

        filterRecyclerView = findViewById<View>(R.id.filter_list) as RecyclerView

        val filterArrayList: List<FilterOption>
        if ("Genre" == filterType) {
            // Options from filterModel.genres come first, followed by allGenres(); the rating
            // branch appends the rating settings' ratings in the same way.
            filterArrayList = StringUtils.listOf(filterModel.genres).plus(filterModel.allGenres())
        } else {
            filterArrayList = StringUtils.listOf(filterModel.ratings).plus(filterModel.ratingSettings.getRatings())
        }
        val filterAdapter = FilterAdapter(filterType, filterArrayList, filterModel)
        filterRecyclerView.adapter = filterAdapter
        filterRecyclerView.layoutManager = LinearLayoutManager(getContext())
        val selectedOption: FilterOption? = if ("Genre" == filterType) filterModel.currentGenre else filterModel.currentRating
        if (selectedOption != null) {
            val index = filterArrayList.indexOf(selectedOption)
            // indexOf gives -1 when the current option is not in the list, and index 0 is already
            // at the top, so only later rows need a scroll; for example, a selection at index 5
            // scrolls row 5 into view.
            if (index > 0) {
                filterRecyclerView.scrollToPosition(index)
            }
        }
    }
}
