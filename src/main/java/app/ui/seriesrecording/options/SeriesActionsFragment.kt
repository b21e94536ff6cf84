/*
 * Shows the series actions over the inflated channel_list_overlay_layout. Once the view exists, it
 * wraps the root in a SeriesActionsView and binds it to the options model and the shared
 * SeriesActionPresenter. That view is kept in presenter until the view is destroyed. Both lateinit
 * fields must be set before the view is created.
 */
package app.ui.seriesrecording.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.analytics.AnalyticsTracker
import app.content.recording.series.SeriesActionPresenter
import app.content.recording.series.SeriesActionsView
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions

class SeriesActionsFragment : Fragment() {
    lateinit var model: SeriesRecordingOptions
    lateinit var actionPresenter: SeriesActionPresenter
    var presenter: SeriesActionsView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.channel_list_overlay_layout, container, false)
    }

    override fun onDestroyView() {
        presenter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("Series Recording Actions/Channel List")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root must be a ViewGroup, or this cast throws.
        val actionsView = SeriesActionsView(view as ViewGroup)
        presenter = actionsView
        actionsView.bind(model, actionPresenter)
    }
}
