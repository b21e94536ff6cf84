/*
 * Shows content items as image cards in a grid whose column count comes from an integer resource.
 * createViewHolder inflates the card layout into a CardViewHolder. Its overrides point the image
 * and focus lookups at the thumbnail and the title lookup at the title text. bind writes the title
 * itself, then passes the item to a shared ImageCardPresenter, which loads the picture into that
 * thumbnail.
 */
package app.ui.module.content.grid.delegate

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.content.util.binding.ContentBinder
import app.ui.module.BaseModuleDelegate
import app.ui.module.content.grid.ModuleViewHolder
import app.ui.module.content.presenter.ImageCardPresenter
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData

open class CardGridAdapter : BaseModuleDelegate<ContentData, CardGridAdapter.CardViewHolder>() {

  val imagePresenter: ImageCardPresenter<CardViewHolder>


  init {
    imagePresenter = ImageCardPresenter()
  }


  /**
   * Sets the title and image. An empty title clears the text and content description,
   * so a recycled holder does not show the previous item's title.
   */
  override fun bind(module: ContentData, holder: CardViewHolder, activity: Activity, d1: ContentBinder?) {
    val title = module.title

    if (title.isNotEmpty()) {
      // The title also becomes the card's content description, so accessibility services announce
      // the card by it.
      holder.root.contentDescription = title
      holder.title.text = title
    } else {
      holder.root.contentDescription = null
      holder.title.text = ""
    }

    imagePresenter.bind(module, holder, activity, d1)
  }


  override fun createViewHolder(parent: ViewGroup): CardViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val view = inflater.inflate(R.layout.module_card_grid_item, parent, false)

    return CardViewHolder(view)
  }


  override fun spanCountRes(): Int {
    // Returns a resource id rather than a count, so the span count can differ between resource
    // configurations.
    return R.integer.module_item_card_spancount
  }


  class CardViewHolder(itemView: View) : ModuleViewHolder(itemView) {
    override val imageView: ImageView?
      get() = thumbnail

    override val focusView: View?
      get() = thumbnail

    override val titleView: TextView?
      get() = title

    val root: View = itemView.findViewById(R.id.root)
    var title: TextView = itemView.findViewById(R.id.cell_txt_title)
    var thumbnail: ImageView = itemView.findViewById(R.id.cell_thumb)
  }

}
