/*
 * Binds content items as horizontal buttons in a module grid. createViewHolder inflates the button
 * layout into a ButtonViewHolder, whose focus view is its button. bind records the holder's first
 * adapter position, then hands the item to one ButtonPresenter that this adapter shares across all
 * its holders.
 */
package app.ui.module.content.grid.delegate

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.content.util.binding.ContentBinder
import app.ui.module.BaseModuleDelegate
import app.ui.module.content.grid.ModuleViewHolder
import app.ui.module.content.presenter.ButtonPresenter
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.LocalizedButton

open class ButtonModuleAdapter : BaseModuleDelegate<ContentData, ButtonModuleAdapter.ButtonViewHolder>() {

  val cardPresenter: ButtonPresenter<ButtonViewHolder>


  init {
    cardPresenter = ButtonPresenter()
  }


  override fun bind(module: ContentData, holder: ButtonViewHolder, activity: Activity, d: ContentBinder?) {
    // only set once per holder
    if (holder.initialPosition == -1) {
      // -1 means unset. If adapterPosition is itself RecyclerView.NO_POSITION (-1), the field
      // stays unset and is tried again on the next bind.
      holder.initialPosition = holder.adapterPosition
    }


    cardPresenter.bind(module, holder, activity, d)
  }


  override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    // attachToRoot is false because RecyclerView adds the view itself. The parent is passed only
    // so the layout params are resolved against it.
    val view = inflater.inflate(R.layout.module_button_horizontal_item, parent, false)

    return ButtonViewHolder(view)
  }


  class ButtonViewHolder(itemView: View) : ModuleViewHolder(itemView) {
    override val focusView: View?
      get() = button

    val button: LocalizedButton = itemView.findViewById(R.id.button_horizontal_item_button)
  }

}
