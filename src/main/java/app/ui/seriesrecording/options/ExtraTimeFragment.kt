/*
 * Edits the series' extra recording time on its own screen. An ExtraTimeView built over the
 * inflated overlay shows the ExtraTimeModel; saving copies the chosen minutes into the shared
 * SeriesRecordingOptions settings, and closing asks the navigator for the options screen. All
 * three lateinit fields must be set before the view is created.
 */
package app.ui.seriesrecording.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.analytics.AnalyticsTracker
import app.content.recording.ExtraTimeModel
import app.content.recording.ExtraTimeView
import app.content.recording.ExtraTimeView.ExtraTimeViewListener
import app.content.recording.series.SeriesNavigator
import app.content.util.logging.Logger as MobiLog
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions

class ExtraTimeFragment : Fragment() {

    var presenter: ExtraTimeView? = null
    lateinit var model: ExtraTimeModel
    lateinit var seriesModel: SeriesRecordingOptions
    lateinit var navigator: SeriesNavigator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.post_roll_duration_overlay, container, false) as ViewGroup
        presenter = ExtraTimeView(root, object : ExtraTimeViewListener {
            override fun close() {
                navigator.showOptions()
            }

            override fun onSave() {
                // Writes into the same SeriesRecordingOptions object the dialog keeps, so the new
                // value stays after this screen is replaced.
                seriesModel.settings.extraTimeMinutes = model.extraTime
            }
        })
        presenter?.bind(model)
        return root
    }

    override fun onDestroyView() {
        // Releases the view wrapper so it does not outlive the destroyed view.
        presenter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(String.format("Series Recording Actions/Extra Time", MobiLog.getLog().contentInfo.SeriesName))
    }

}
