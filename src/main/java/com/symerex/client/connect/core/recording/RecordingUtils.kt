package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import rx.Single

/**
 * Helpers for recordings: fetching one from the backend and the SKU that entitles a program.
 */
object RecordingUtils {
    fun fetchRecording(recordingId: String): Single<Recording> =
            AppManager.getModels().restConnector.coreServices.getRecording(recordingId)

    /** The SKU (offer) that carries the program, or null. */
    fun getSkuId(program: ProgramData?): String? = program?.offer_ids?.firstOrNull()

    /** Ids of the scheduled recordings of each program, as the recordings list last reported them. */
    private val scheduledByProgram = java.util.concurrent.ConcurrentHashMap<String, List<String>>()

    fun setScheduledRecordings(programId: String, recordingIds: List<String>) {
        scheduledByProgram[programId] = recordingIds
    }

    /** Recording ids of each content item, and the items recorded as a series, as last reported. */
    private val recordingsByContent = java.util.concurrent.ConcurrentHashMap<String, List<String>>()
    private val seriesRecorded = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

    fun setRecordings(contentId: String, recordingIds: List<String>, series: Boolean = false) {
        recordingsByContent[contentId] = recordingIds
        if (series) seriesRecorded.add(contentId) else seriesRecorded.remove(contentId)
    }

    /** The recording ids of the content item; empty when none. */
    fun getRecordings(contentId: String?): List<String> = contentId?.let { recordingsByContent[it] } ?: emptyList()

    /** Whether the content item (or the given series) is recorded as a series. */
    @JvmOverloads
    fun isSeriesRecording(contentId: String?, seriesId: String? = null): Boolean =
            (contentId != null && seriesRecorded.contains(contentId)) || (seriesId != null && seriesRecorded.contains(seriesId))

    /** The scheduled recording ids of the program, comma separated; empty when none. */
    fun findScheduledRecordings(programId: String?): String =
            programId?.let { scheduledByProgram[it] }?.joinToString(",") ?: ""
}
