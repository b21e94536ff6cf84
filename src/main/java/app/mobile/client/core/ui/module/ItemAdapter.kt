/*
 * All rows share one view type, and the delegate both creates and binds them. items is read on
 * every call, so an edit to the shared list shows only after its owner notifies this adapter.
 */
package app.mobile.client.core.ui.module

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.mobile.client.core.ui.drawer.DrawerMenuItem
import app.mobile.client.core.ui.drawer.ProfileSelectionListener
import app.ui.profile.MenuItemAdapter

/**
 * The side menu's entry list: shows the given (shared, changed in place) list of entries through
 * a [MenuItemAdapter] row delegate, whose taps go to the listener.
 */
class ItemAdapter(
    private val items: List<DrawerMenuItem>,
    private val activity: Activity?,
    listener: ProfileSelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One delegate per adapter, wired to the listener once when the adapter is built.
     */
    private val delegate = MenuItemAdapter().also { it.listener = listener }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegate.createViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegate.bindViewHolder(items[position], holder, activity, null)
    }
}
