package app.platform.client.connect.core.media

import android.net.Uri
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.constants.MediaConstants
import e.a.a.a.b.dialog.alert.ErrorDialog
import com.symerex.client.connect.core.ui.alert.ErrorType
import app.deeplink.DeepLinks
import app.player.timeshift.PlaybackSession
import app.playback.policy.PlaybackPolicy
import app.tv.client.core.platform.playback.request.PlaybackRequest
import rx.Observable

/** Player helpers of the phone: the playback error dialog, and the URI that resumes an item. */
object PlaybackUtils {
    /** The error dialog of a player error, with its error code and diagnostic code. */
    @JvmStatic
    fun createErrorDialog(errorCode: Long, diagnosticCode: String?, closable: Boolean): PlaybackErrorDialog =
            PlaybackErrorDialog(errorCode, diagnosticCode ?: "", closable)

    /** Where the session's item resumes (seconds): its last seek position, or -1 when none. */
    @JvmStatic
    fun getResumePosition(session: PlaybackSession): Long =
            if (session.lastSeekPosition > 0) session.lastSeekPosition else -1L

    /**
     * The playback URI of the item from its start: its recording, a program that ended in its
     * catch-up (the network's recording of it), its VOD (an episode that no channel airs plays on
     * demand), else its channel live.
     */
    @JvmStatic
    fun getPlaybackUri(content: ContentData): Uri = when {
        content.recording != null -> DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.RECORDING, content.recording.id, 0)
        content.isCatchup() && content.hasEnded() -> PlaybackPolicy.getPlaybackUri(PlaybackRequest(content, 0, true))
        content.vod != null || (content.program != null && content.program.channel_id == null) ->
            DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.VOD, content.refId ?: content.id, 0)
        else -> DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.LIVE, content.channelId ?: content.refId, 0)
    }

    /**
     * The playback URI that resumes the item: at the resume position when known, else at the
     * player's position (seconds); a live item, even one whose program has ended since, plays at
     * its channel's live point.
     */
    @JvmStatic
    fun buildPlaybackRequest(content: ContentData, seekPosition: Int, endOffset: Long, resumePosition: Long): Observable<Uri> {
        val type = when {
            content.recording != null -> MediaConstants.MEDIA_TYPE.RECORDING
            content.vod != null || (content.program != null && content.program.channel_id == null) -> MediaConstants.MEDIA_TYPE.VOD
            else -> MediaConstants.MEDIA_TYPE.LIVE
        }
        val id = when (type) {
            MediaConstants.MEDIA_TYPE.RECORDING -> content.recording.id
            MediaConstants.MEDIA_TYPE.LIVE -> content.channelId ?: content.refId
            else -> content.refId ?: content.id
        }
        val position = if (type == MediaConstants.MEDIA_TYPE.LIVE) 0L else if (resumePosition >= 0) resumePosition else seekPosition.toLong()
        return Observable.just(DeepLinks.getPlaybackUri(type, id, position))
    }

    /** The player's error dialog: its code line holds the error and diagnostic codes. */
    class PlaybackErrorDialog(val errorCode: Long, val diagnosticCode: String, val closable: Boolean) {
        var onDismissListener: ErrorDialog.ErrorDismissListener? = null

        fun show() {
            val builder = ErrorDialog.ErrorDialogBuilder(ErrorType.MEDIA_ERROR)
            builder.setCode(if (diagnosticCode.isEmpty()) errorCode.toString() else "$errorCode-$diagnosticCode")
            builder.errorListener = onDismissListener
            (builder.createDialog() as ErrorDialog).showWithListener(AppManager.currentActivity, onDismissListener)
        }
    }
}
