package app.ui.profile

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.content.util.binding.ContentBinder
import app.util.dictionary.ClientDictionary
import app.ui.module.ItemDelegate
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager

/**
 * Binds profile menu entries: icon, localized title and click handling.
 */
class MenuItemAdapter() : ItemDelegate<MenuItem2, MenuItemAdapter.MenuItemViewHolder> {

  val stringResolver: ClientDictionary

  var listener: MenuItemListener? = null


  init {
    this.stringResolver = AppManager.getAppComponent().clientDictionary()
  }


  override fun bind(menuItem: MenuItem2, holder: MenuItemViewHolder, activity: Activity?, binder: ContentBinder?) {
    val res = holder.itemView.resources

    val iconRes = menuItem.iconRes
    // Zero or a negative value means no icon. The icon is hidden with INVISIBLE, not GONE, so it
    // still holds its space and titles stay aligned. A recycled holder that was hidden is made
    // visible again when it gets an icon.
    if (iconRes > 0) {
      holder.icon.setImageDrawable(res.getDrawable(iconRes))
      holder.icon.visibility = View.VISIBLE
    } else {
      holder.icon.visibility = View.INVISIBLE
    }

    holder.title.text = stringResolver.getString(menuItem.titleKey)
    // A new click handler is set on every bind, so a recycled row never keeps the previous item's
    // handler.
    holder.itemView.setOnClickListener(MenuItemDecorator(this, menuItem))
  }


  override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val view = inflater.inflate(R.layout.menu_item, parent, false)

    return MenuItemViewHolder(view)
  }


  override fun onViewAttached(holder: MenuItemViewHolder) {
  }


  override fun onViewDetached(holder: MenuItemViewHolder) {
  }


  interface MenuItemListener

  class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView = itemView.findViewById(R.id.menu_item_icon)
    val title: TextView = itemView.findViewById(R.id.menu_item_name)
  }


}
