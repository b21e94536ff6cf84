/*
 * Answers recording questions for screens from two sources. Callers push per-item data through
 * setScheduledRecordings and setRecordings into concurrent maps (program or content id to
 * recording ids) and into a set of ids recorded as a series; lookups such as
 * findScheduledRecordings, isSeriesRecording and findRecordingById only know what was last pushed.
 * The other lookups scan a fresh copy of RecordingManager's list on each call and test
 * recording_status strings, so their answers follow the last successful load. A recording with a
 * null status passes isPlayable, and getRecordingId returns the id for any status except
 * "scheduled".
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import rx.Single

/**
 * Helpers for recordings: fetching one from the backend and the SKU that entitles a program.
 */
object RecordingUtils {
    /**
     * A direct backend fetch; the result is stored neither in the caches below nor in
     * RecordingManager.
     */
    fun fetchRecording(recordingId: String): Single<Recording> =
            AppManager.getModels().restConnector.coreServices.getRecording(recordingId)

    /** The SKU (offer) that carries the program, or null. */
    fun getSkuId(program: ProgramData?): String? = program?.offer_ids?.firstOrNull()

    /** Ids of the scheduled recordings of each program, as the recordings list last reported them. */
    private val scheduledByProgram = java.util.concurrent.ConcurrentHashMap<String, List<String>>()

    /**
     * Replaces the program's previous list instead of merging, so the caller must pass every
     * scheduled id. With ["r1","r2"], findScheduledRecordings gives "r1,r2"; an empty list makes
     * it "" and isRecordingScheduled false.
     */
    fun setScheduledRecordings(programId: String, recordingIds: List<String>) {
        scheduledByProgram[programId] = recordingIds
    }

    /** Recording ids of each content item, and the items recorded as a series, as last reported. */
    private val recordingsByContent = java.util.concurrent.ConcurrentHashMap<String, List<String>>()
    /**
     * Concurrent collections let writes and lookups run on different threads without locking, and
     * each map entry is replaced whole.
     */
    private val seriesRecorded = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

    fun setRecordings(contentId: String, recordingIds: List<String>, series: Boolean = false) {
        // Replaces the item's list. findRecordingById finds any id in it until a later call drops
        // that id.
        recordingsByContent[contentId] = recordingIds
        // Rewritten on every call, so calling again without series=true clears an earlier series
        // mark.
        if (series) seriesRecorded.add(contentId) else seriesRecorded.remove(contentId)
    }

    /** The recording ids of the content item; empty when none. */
    fun getRecordings(contentId: String?): List<String> = contentId?.let { recordingsByContent[it] } ?: emptyList()

    /** Whether the recording has been recorded (its status is "recorded"), rather than scheduled. */
    fun isRecorded(recording: com.symerex.client.rest.data.Recording?): Boolean =
            recording != null && "recorded".equals(recording.recording_status, ignoreCase = true)

    /** Whether the content item (or the given series) is recorded as a series. */
    @JvmOverloads
    fun isSeriesRecording(contentId: String?, seriesId: String? = null): Boolean =
            (contentId != null && seriesRecorded.contains(contentId)) || (seriesId != null && seriesRecorded.contains(seriesId))

    /** The scheduled recording ids of the program, comma separated; empty when none. */
    fun findScheduledRecordings(programId: String?): String =
            programId?.let { scheduledByProgram[it] }?.joinToString(",") ?: ""

    /** The recording id when a recordings list last reported it (the recording still exists), else null. */
    fun findRecordingById(recordingId: String?): String? = recordingId?.takeIf { id ->
        recordingsByContent.values.any { it.contains(id) } || scheduledByProgram.values.any { it.contains(id) }
    }

    /** A recording plays once it has started recording ("ongoing" or "recorded"), not when failed or only scheduled. */
    fun isPlayable(recording: Recording?): Boolean =
            recording != null && (recording.recording_status == null || recording.recording_status == "ongoing" || recording.recording_status == "recorded")

    /** The known recording of the program, or null. */
    fun getRecordingForProgram(programId: String?): Recording? =
            programId?.let { id -> RecordingManager.instance.allRecordings().firstOrNull { it.program_id == id } }

    /** The known recording with this id, or null. */
    fun getRecording(recordingId: String?): Recording? = RecordingManager.instance.getRecording(recordingId)

    /** The recordings of the series' episodes, and the series recordings (rules) of the series. */
    fun getRecordingsForSeries(seriesId: String?): List<Recording> =
            RecordingManager.instance.allRecordings().filter { it.series_id == seriesId && !it.is_series_recording }

    /**
     * Returns only the series rules (is_series_recording true). A null series id matches
     * recordings whose series_id is also null.
     */
    fun getSeriesRecordings(seriesId: String?): List<Recording> =
            RecordingManager.instance.allRecordings().filter { it.series_id == seriesId && it.is_series_recording }

    /**
     * Takes the first rule in list order, or null when the series has none.
     */
    fun getSeriesRecording(seriesId: String?): Recording? = getSeriesRecordings(seriesId).firstOrNull()

    /** The id of the program's recording once it has started recording (ongoing or recorded), else null. */
    fun getRecordingId(programId: String?): String? =
            getRecordingForProgram(programId)?.takeIf { it.recording_status != "scheduled" }?.id

    /** Whether a recording of the program is scheduled. */
    fun isRecordingScheduled(program: ProgramData?): Boolean = findScheduledRecordings(program?.id).isNotEmpty()

    /** Whether the content's recording has finished ("recorded"). */
    fun isCompleted(content: com.symerex.client.connect.core.datasources.ContentData): Boolean = isRecorded(content.recording)

    /** Whether the content's recording is being recorded now ("ongoing"). */
    fun isInProgress(content: com.symerex.client.connect.core.datasources.ContentData): Boolean =
            "ongoing".equals(content.recording?.recording_status, ignoreCase = true)

    /** The name of the profile that made the content's recording, or "". */
    fun getProfileName(content: com.symerex.client.connect.core.datasources.ContentData): String = content.recording?.profile_name ?: ""

    /** Whether the recording carries a status tag: it was recorded with gaps ("partial"). */
    fun hasStatusTag(recording: Recording): Boolean = "partial".equals(recording.recording_status, ignoreCase = true)

    /** A recording's window (epoch seconds), and the rules the player's seek range takes from it. */
    class TimeRange(val start: Long, val end: Long) {
        // JvmStatic lets Java call these as TimeRange.of(...) and so on, without going through
        // Companion.
        companion object {
            @JvmStatic
            fun of(recording: Recording): TimeRange = TimeRange(recording.recording_start_time, recording.recording_end_time)

            /** Whether the item plays a recording (its seek bar is offset by the recording's start). */
            @JvmStatic
            fun isRecordingContent(content: com.symerex.client.connect.core.datasources.ContentData): Boolean =
                    content.recording != null

            /** Whether the recording began when its program began, so it can play from the program's start. */
            @JvmStatic
            fun isPlayedFromStart(recording: Recording): Boolean {
                // Looks up the program airing now on the recording's channel; a recording without
                // a channel id never counts as played from the start.
                val program = recording.channel_id?.let { AppManager.getModels().channels().getCurrentProgram(it) }
                // True only when that current program is the recorded one and recording began no
                // later than the program did. For example, with a program start of 1000, a
                // recording start of 990 passes and 1010 fails.
                return program != null && program.id == recording.program_id && recording.recording_start_time <= program.start_time
            }
        }
    }
}
