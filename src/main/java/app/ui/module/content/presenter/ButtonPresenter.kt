/*
 * Replaces the base bind, so no image is loaded. The button shows the title as both its text and
 * its content description, and the tap comes from bindContent.
 */
package app.ui.module.content.presenter

import android.app.Activity
import app.content.util.binding.ContentBinder
import app.ui.module.content.grid.delegate.ButtonModuleAdapter
import com.symerex.client.connect.core.datasources.ContentData

/** Binds a content item (a service, a sub-navigation) to a button cell: its title and its tap. */
class ButtonPresenter<T : ButtonModuleAdapter.ButtonViewHolder> : BaseCardPresenter<T>() {

    override fun bind(content: ContentData?, cardView: T, activity: Activity?, binder: ContentBinder?) {
        // A null item or a null title gives an empty string, so the button never keeps an earlier
        // item's text.
        val title = content?.title ?: ""
        cardView.button.text = title
        cardView.button.contentDescription = title
        // A null item or activity leaves the button with no click listener.
        bindContent(content, cardView, activity, binder)
    }
}
