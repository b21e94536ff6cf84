/*
 * Shows the series recording options screen. SeriesOptionsView adapts the inflated layout to
 * SeriesOptionsViewContract, exposing the setting rows and buttons as views and filling in their
 * description texts. Each time the view is created, the fragment's SeriesOptionsPresenter is bound
 * to a new SeriesOptionsView, the recording model and the shared SeriesActionPresenter, then
 * started. Both lateinit fields must be set before the view is created.
 */
package app.ui.seriesrecording.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.analytics.AnalyticsTracker
import app.content.recording.RecordingDetailsModel
import app.content.recording.series.SeriesActionPresenter
import app.content.recording.series.SeriesOptionsPresenter
import app.content.recording.series.SeriesOptionsViewContract
import app.content.util.logging.Logger as MobiLog
import com.amarillo.tv.platform.R

class SeriesOptionsFragment : Fragment() {
    lateinit var seriesRecordingModel: RecordingDetailsModel
    lateinit var seriesRecordingOptionsPresenter: SeriesActionPresenter

    /**
     * Created once per fragment instance and rebound whenever the view is recreated.
     */
    private val optionsPresenter: SeriesOptionsPresenter = SeriesOptionsPresenter()

    class SeriesOptionsView(root: ViewGroup) : SeriesOptionsViewContract {
        // Every lookup runs when the view object is built, so root must contain all of these ids;
        // a missing one fails on assignment to these non-null properties.
        private val title: TextView = root.findViewById(R.id.series_recording_options_title)
        private val episodeSetting: View = root.findViewById(R.id.episode_setting)
        private val episodeSettingDescription: TextView = root.findViewById(R.id.episode_setting_description)
        private val channelSetting: View = root.findViewById(R.id.channel_setting)
        private val channelSettingDescription: TextView = root.findViewById(R.id.channel_setting_description)
        private val extraTimeSetting: View = root.findViewById(R.id.extra_time_setting)
        private val extraTimeSettingDescription: TextView = root.findViewById(R.id.extra_time_setting_description)
        private val okButton: View = root.findViewById(R.id.ok_btn)
        private val cancelButton: View = root.findViewById(R.id.cancel_btn)

        // The accessors return the layout's views themselves, leaving their handling to whoever
        // holds the contract; the setters only change text.
        override fun cancelView(): View {
            return cancelButton
        }

        override fun setTitle(title: String) {
            this.title.text = title
        }

        override fun setChannelPolicy(policy: String, contentDescription: String) {
            channelSettingDescription.text = policy
        }

        override fun channelView(): View {
            return channelSetting
        }

        override fun extraTimeView(): View {
            return extraTimeSetting
        }

        override fun setEpisodePolicy(episodePolicy: String, contentDescription: String) {
            episodeSettingDescription.text = episodePolicy
        }

        override fun episodeView(): View {
            return episodeSetting
        }

        override fun okView(): View {
            return okButton
        }

        override fun setExtraTimePolicy(policy: String, contentDescription: String) {
            extraTimeSettingDescription.text = policy
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.series_recording_options, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Each resume updates the logger's content info with this model's series data before the
        // screen is tracked.
        MobiLog.getLog().contentInfo.updateSeriesData(seriesRecordingModel.seriesData)
        AnalyticsTracker.trackScreen("Series Recording Actions")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        optionsPresenter.bind(SeriesOptionsView(view as ViewGroup), seriesRecordingModel, seriesRecordingOptionsPresenter)
        // start runs after bind, so the presenter already has its view and models.
        optionsPresenter.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
