/*
 * Renders a ContentData item of type ACTION_BUTTON as a single localized button in a horizontal
 * row and forwards its clicks to the ContentActionListener. Any other item is logged as a warning
 * and leaves the holder as it was.
 */
package app.tv.presenters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.content.util.logging.Logger
import app.tv.presenters.lists.ContentActionListener
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.ui.LocalizedButton
import androidx.leanback.widget.Action
import androidx.leanback.widget.Presenter

class TVButtonHorizontalItemPresenter(val actionListener: ContentActionListener) : Presenter() {
    override fun onBindViewHolder(a1: Presenter.ViewHolder?, g: Any?) {
        if (g is ContentData
                        && ContentData.Type.ACTION_BUTTON == g.type) {
            // The cast assumes this presenter created the holder, so it is always a
            // ButtonHorizontalItemVH.
            val viewHolder = a1 as ButtonHorizontalItemVH
            val actionButton = g.actionButton
            // A null actionButton sets both the text and the content description to null.
            viewHolder.button.text = actionButton?.title
            viewHolder.button.contentDescription = actionButton?.title

            // Each click passes a new Action with id 2, together with the bound item, to the
            // listener.
            viewHolder.button.setOnClickListener { v -> actionListener.onAction(Action(2L), g) }
            return
        }
        Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN, "Item is not of ContentData or Action Button type!")
    }

    /**
     * Nothing is cleared on unbind; the next bind of an action item replaces the text and click
     * listener, but a non-action item keeps the old ones.
     */
    override fun onUnbindViewHolder(a1: Presenter.ViewHolder?) {}

    override fun onCreateViewHolder(group: ViewGroup?): Presenter.ViewHolder {
        // Inflates with the application context from AppManager, without attaching to the group.
        val view = LayoutInflater.from(AppManager.getContext()).inflate(R.layout.tv_module_button_horizontal_item, group, false)
        return ButtonHorizontalItemVH(view)
    }

    class ButtonHorizontalItemVH(root: View) : Presenter.ViewHolder(root) {

        val button: LocalizedButton = root.findViewById(R.id.button_horizontal_item_button)
    }

    companion object {
        const val TAG = "b0"
    }
}
