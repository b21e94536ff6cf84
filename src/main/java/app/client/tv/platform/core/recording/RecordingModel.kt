/*
 * Builds a series' episode lists from two backend calls zipped together: all recordings and a week
 * of schedule. Each fetch also refreshes content. On success it clears changed and fetchFailed; on
 * error it sets fetchFailed. Only the recorded fetch updates the list behind getHourTitle, so that
 * title reads zero until it succeeds. Results arrive on the io scheduler.
 */
package app.client.tv.platform.core.recording

import app.channel.model.ChannelRepository
import app.content.util.ContentUtils
import app.recording.RecordingDurations
import app.util.dictionary.ClientDictionary
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SeriesData
import rx.Single
import rx.schedulers.Schedulers

/**
 * The recordings of one series: its recorded and its scheduled episodes from the backend, whether
 * a series recording is set, the hours recorded, and the series' next airing in the schedule
 * (content), which the record actions record. The backend calls run on the io scheduler.
 */
class RecordingModel(val seriesId: String?, val recordingService: RecordingManager, val epgLoader: ChannelRepository,
                     val scheduleHelper: CoreAPI, val dictionary: ClientDictionary) {
    /** The series' next airing (to record), or null when none is in the schedule. */
    @JvmField var content: ContentData? = null
    /** Set when a recording of the series changed since the last fetch. */
    @JvmField var changed = false
    /** Set when the last fetch failed. */
    @JvmField var fetchFailed = false
    /**
     * The recordings behind the last successful recorded-episodes fetch; empty until then.
     */
    private var recorded: List<Recording> = emptyList()
    /** The one recording shown when it is not part of a series (seriesId null), else null. */
    @JvmField var recordingId: String? = null

    /**
     * Answers from the recordings the manager already holds, without a fetch. It is true when any
     * of them is a series recording of this series.
     */
    fun isRecording(): Boolean = recordingService.allRecordings().any { it.series_id == seriesId && it.is_series_recording }

    /** "N hours recorded" of the recorded episodes fetched last. */
    fun getHourTitle(): String = dictionary.getString(R.string.recorded_hours_title, recorded.sumOf { RecordingDurations.getDuration(it) } / 3600)

    /**
     * Recorded means done or still ongoing. The stored list is set after the flags reset, taken
     * from each episode's Recording.
     */
    fun getRecordedEpisodes(): Single<List<ContentData>> = fetch { RecordingUtils.isRecorded(it) || it.recording_status == "ongoing" }
            .doOnSuccess { episodes -> recorded = episodes.map { it.recording } }

    /**
     * Keeps only the "scheduled" status and leaves the recorded list and hour title unchanged.
     */
    fun getScheduledEpisodes(): Single<List<ContentData>> = fetch { it.recording_status == "scheduled" }

    /**
     * Both requests must succeed, since zipWith fails the fetch if either one fails. now is in
     * seconds, and the schedule runs to now + 604800 (7 days). content becomes the
     * earliest-starting program of the series that has not ended, so one already on air beats a
     * later one. content is null when no such program exists.
     */
    private fun fetch(filter: (Recording) -> Boolean): Single<List<ContentData>> {
        val now = System.currentTimeMillis() / 1000
        return recordingService.loadRecordings()
                .zipWith(scheduleHelper.getSchedule(now, now + 7 * 24 * 3600, null)) { recordings, schedule ->
                    content = schedule.programs.orEmpty().filter { it.series_id == seriesId && it.end_time > now }
                            .minByOrNull { it.start_time }?.let { ContentUtils.fromProgram(it) }
                    // With recordingId set, only that recording passes. With seriesId null, the
                    // match is on recordings that have no series. Results are ordered newest start
                    // first.
                    recordings.filter { it.series_id == seriesId && (recordingId == null || it.id == recordingId) && filter(it) }.sortedByDescending { it.recording_start_time }.map { episode(it) }
                }
                .doOnSuccess { fetchFailed = false; changed = false }
                .doOnError { fetchFailed = true }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Wraps a recording as an INDIVIDUAL_RECORDING content item. Name and title both take the
     * recording's name, and the channel is looked up by id.
     */
    private fun episode(recording: Recording): ContentData {
        val episode = ContentData()
        episode.id = recording.id
        episode.type = ContentData.Type.INDIVIDUAL_RECORDING
        episode.recording = recording
        episode.programId = recording.program_id
        episode.name = recording.name
        episode.title = recording.name
        episode.series = SeriesData().apply { id = recording.series_id; name = recording.series_name }
        episode.channel = epgLoader.getChannel(recording.channel_id, null)
        return episode
    }
}
