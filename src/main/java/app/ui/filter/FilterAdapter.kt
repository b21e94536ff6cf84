/*
 * Shows one row per filter option, with the label translated through the client dictionary and
 * selected options drawn bold and white. onCreateViewHolder inflates filter_item rows and creates
 * the shared typefaces on first use. onBindViewHolder asks the shared FilterModel whether each
 * option is selected, and attaches a genre or rating click listener that receives this adapter and
 * the option. The filterType string decides both which selection check runs and which listener is
 * attached.
 */
package app.ui.filter

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.filter.FilterModel
import app.filter.FilterOption
import app.di.recording.AppComponent
import app.util.ChannelBlackoutUtils
import app.util.dictionary.ClientDictionary
import app.util.MessageBuilder
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.TextViewEx

/**
 * The default dictionary comes from AppManager.appComponent cast to AppComponent, so building the
 * adapter without passing one throws ClassCastException if that component is of another type.
 */
class FilterAdapter(private val filterType: String, private val filterList: List<FilterOption>,
                    val filterModel: FilterModel,
                    clientDictionary: ClientDictionary = (AppManager.appComponent as AppComponent).clientDictionary()) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    private var regularTypeface: Typeface? = null
    private var boldTypeface: Typeface? = null
    private val clientDictionary: ClientDictionary

    init {
        this.clientDictionary = clientDictionary
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    override fun onBindViewHolder(holder: FilterViewHolder, i: Int) {
        val genre = filterList[i]
        holder.filterText.text = clientDictionary.translate(genre.label)
        val selected: Boolean
        // Only the exact string "Genre" takes this branch; any other value, such as "Rating", is
        // treated as a rating filter.
        if ("Genre" == filterType) {
            selected = filterModel.isGenreSelected(genre)
            holder.filterText.setOnClickListener(GenreClickListener(this, genre))
        } else {
            selected = filterModel.isRatingSelected(genre)
            holder.filterText.setOnClickListener(RatingClickListener(this, genre))
        }
        if (selected) {
            holder.filterText.setTypeface(boldTypeface)
            holder.filterText.setTextColor(ChannelBlackoutUtils.getColor(holder.filterText.context, R.color.white))
        } else {
            holder.filterText.setTypeface(regularTypeface)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): FilterViewHolder {
        // Both typefaces are created together when the first row is created and reused for every
        // later bind; RecyclerView creates a holder before binding it, so they are set by then.
        if (boldTypeface == null || regularTypeface == null) {
            boldTypeface = Typeface.create("sans-serif-light", Typeface.BOLD)
            regularTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
        }
        return FilterViewHolder(MessageBuilder.inflate(parent, R.layout.filter_item, parent, false))
    }

    class FilterViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val filterText: TextViewEx

        init {
            filterText = itemView.findViewById<View>(R.id.filter) as TextViewEx
        }
    }
}
