/*
 * Only createViewHolder must be implemented. bind and the attach and detach hooks default to doing
 * nothing, and stable ids to false.
 */
package app.ui.module

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.content.util.binding.ContentBinder

/**
 * Creates and binds the rows of one kind of item of a RecyclerView list (the list's adapter
 * delegates to it).
 */
interface ItemDelegate<T, VH : RecyclerView.ViewHolder> {
    /** Binds the item to its row. */
    fun bind(item: T, holder: VH, activity: Activity?, binder: ContentBinder?) {}

    /** The untyped entry point the list's adapter calls; binds through [bind]. */
    @Suppress("UNCHECKED_CAST")
    fun bindViewHolder(item: Any?, holder: RecyclerView.ViewHolder, activity: Activity?, binder: ContentBinder?) {
        // The casts are unchecked, so a wrong item or holder type fails only when the
        // implementation's bind uses it.
        bind(item as T, holder as VH, activity, binder)
    }

    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    fun onViewAttached(holder: VH) {}

    fun onViewDetached(holder: VH) {}

    /**
     * The view type is the hash of the implementing class's name, so all instances of one class
     * share one type.
     */
    fun hasStableIds(): Boolean = false

    /** The RecyclerView view type of this delegate's rows. */
    fun getViewType(): Int = javaClass.name.hashCode()
}
