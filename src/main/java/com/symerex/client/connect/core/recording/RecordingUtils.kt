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

    /** The scheduled recording ids of the program, comma separated; empty when none. */
    fun findScheduledRecordings(programId: String?): String =
            programId?.let { scheduledByProgram[it] }?.joinToString(",") ?: ""
}
