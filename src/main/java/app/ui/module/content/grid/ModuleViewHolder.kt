/*
 * Implements both holder interfaces with all three content views null, so subclasses override only
 * the views their layouts have. BaseCardPresenter reads focusView to find where the click goes,
 * and initialPosition starts at -1.
 */
package app.ui.module.content.grid

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.module.content.ImageHolder
import app.ui.module.content.presenter.MetadataHolder

/**
 * Base of the module cells: the views a presenter may fill (none by default), the view that
 * takes focus and clicks, and the position the cell was first bound at.
 */
open class ModuleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ImageHolder, MetadataHolder {
    /** The view that takes focus and clicks; the whole cell by default. */
    open val focusView: View?
        get() = itemView

    override val imageView: ImageView?
        get() = null

    override val titleView: TextView?
        get() = null

    override val metadataView: TextView?
        get() = null

    /** The adapter position of the first bind, -1 before it. */
    var initialPosition = -1
}
