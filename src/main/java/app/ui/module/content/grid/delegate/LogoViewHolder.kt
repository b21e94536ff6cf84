/*
 * Holds the views of one logo grid cell. It exposes the thumbnail as both the image view and the
 * focus view, and the primary metadata text as the metadata view.
 */
package app.ui.module.content.grid.delegate

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.module.content.grid.ModuleViewHolder
import com.amarillo.tv.platform.R

class LogoViewHolder(itemView: View) : ModuleViewHolder(itemView) {
  val logoParent: View?
  val thumbnail: ImageView?
  val primaryMetadata: TextView?

  override val imageView: ImageView?
    get() = thumbnail

  override val focusView get() = this.thumbnail

  override val metadataView: TextView?
    get() = primaryMetadata


  init {
    var logoParent: View? = itemView.findViewById(R.id.logo_horizontal_parent)

    // Falls back to the root view when the layout has no horizontal parent. logoParent stays null
    // only if neither id is present.
    if (logoParent == null) {
      logoParent = itemView.findViewById(R.id.root)
    }

    this.logoParent = logoParent
    thumbnail = itemView.findViewById(R.id.cell_thumb)
    primaryMetadata = itemView.findViewById(R.id.primary_metadata)
  }
}
