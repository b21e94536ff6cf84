/*
 * content is mutable, so one controller can follow the playing item. An attached recording and a
 * scheduled one both count as recorded.
 */
package app.platform.client.connect.core.dvr

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingUtils

/** Recording state of the item the player shows, for its record button. */
class RecordingController(var content: ContentData?) {
    fun isRecorded(): Boolean = content?.recording != null || RecordingUtils.isRecordingScheduled(content?.program)
}
