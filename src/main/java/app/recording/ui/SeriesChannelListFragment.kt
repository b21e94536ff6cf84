/*
 * Fragment that shows the series recording actions and channel list. The three lateinit properties
 * must be set before onCreate. onCreate reads seriesRecordingModel to get optionsModel, and
 * onViewCreated binds the view with optionsModel and actionPresenter. The SeriesActionsView exists
 * only between onViewCreated and onDestroyView.
 */
package app.recording.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.content.recording.RecordingDetailsModel
import app.content.recording.series.SeriesActionPresenter
import app.content.recording.series.SeriesActionsView
import app.tv.ui.fragment.BaseScreenFragment
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions
import app.content.util.logging.Logger

class SeriesChannelListFragment : BaseScreenFragment() {

    lateinit var seriesRecordingModel: RecordingDetailsModel
    lateinit var optionsModel: SeriesRecordingOptions
    lateinit var actionPresenter: SeriesActionPresenter

    private var actionView: SeriesActionsView? = null

    override fun getTitle(): String {
        return "Series Recording Actions/Channel List"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

         // Read here so the options are ready before onViewCreated binds them to the view.
         optionsModel = seriesRecordingModel.getSeriesRecordingOptions()
        
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.channel_list_overlay_layout, container, false)
    }

    override fun onDestroyView() {
        // The reference is cleared so the fragment does not hold the destroyed view hierarchy.
        actionView = null
        super.onDestroyView()
    }

    override fun onResume() {
        // Sends the series data to the logger's content info each time the screen resumes.
        Logger.getLog().contentInfo.updateSeriesData(seriesRecordingModel.seriesData)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout root is cast to ViewGroup, and this cast throws if the root is any other kind
        // of view.
        actionView = SeriesActionsView(view as ViewGroup)
        actionView?.bind(optionsModel, actionPresenter)
    }
}
