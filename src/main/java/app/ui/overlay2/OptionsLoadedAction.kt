/*
 * Handles the loaded options: when the dialog still has its overlay views, it hides the spinner
 * and shows a list whose rows are made and bound by a PlaybackOptionAdapter.
 */
package app.ui.overlay2

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.playback2.PlaybackOptionAdapter
import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Action1

/** The options of a [PlaybackOptionsDialog] loaded: the spinner goes, the list shows one row per option. */
class OptionsLoadedAction(val dialog: PlaybackOptionsDialog) : Action1<List<ContentData>> {
    override fun call(options: List<ContentData>) {
        // With no overlay views there is nothing to show the options in, so they are dropped.
        val views = dialog.overlayViews ?: return
        val rows = PlaybackOptionAdapter(dialog.optionsState.enabled)
        views.mSpinner.visibility = View.GONE
        views.mOptionsContainer.layoutManager = LinearLayoutManager(dialog.context)
        // The row count is the size of the list received here; an empty list still makes the list
        // view visible, just with no rows.
        views.mOptionsContainer.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = rows.createViewHolder(parent)

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
                rows.bindViewHolder(options[position], holder, dialog.ownerActivity, null)

            override fun getItemCount() = options.size
        }
        views.mOptionsContainer.visibility = View.VISIBLE
    }
}
