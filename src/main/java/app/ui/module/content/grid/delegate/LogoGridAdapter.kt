/*
 * Shows content logos in a grid whose column count comes from an integer resource.
 * createViewHolder inflates the logo layout into a LogoViewHolder. bind labels the logo container,
 * records the holder's first adapter position and lets a shared LogoCardPresenter draw the logo.
 */
package app.ui.module.content.grid.delegate

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.content.util.binding.ContentBinder
import app.ui.module.BaseModuleDelegate
import app.ui.module.content.presenter.LogoCardPresenter
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Module delegate that shows content logos in a grid.
 */
class LogoGridAdapter : BaseModuleDelegate<ContentData, LogoViewHolder>() {

  val logoPresenter: LogoCardPresenter<LogoViewHolder>


  init {
    logoPresenter = LogoCardPresenter()
  }


  override fun bind(module: ContentData, holder: LogoViewHolder, activity: Activity, d: ContentBinder?) {
    // The first entry of names labels the logo for accessibility, so names needs at least one
    // element. The safe call skips holders that found no logo container.
    holder.logoParent?.contentDescription = module.names[0]

    // only set once per holder
    if (holder.initialPosition == -1) {
      holder.initialPosition = holder.adapterPosition
    }

    logoPresenter.bind(module, holder, activity, d)
  }


  override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val view = inflater.inflate(R.layout.module_logo_grid_item, parent, false)

    return LogoViewHolder(view)
  }


  override fun spanCountRes(): Int {
    return R.integer.module_item_logo_grid_spancount
  }


}
