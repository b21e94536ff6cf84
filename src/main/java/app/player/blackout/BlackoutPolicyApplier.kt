/*
 * Applies one blackout value from the controller's once-a-minute timer chain, which delivers it on
 * the main thread. The value is applied only while the session still requests live playback of the
 * controller's channel. It then updates the controller's active flag and the shared set of
 * blacked-out channel ids, and acts on the type: MEDIA restarts playback with an
 * alternate_media_id, IMAGE or TEXT binds an overlay, and NONE after an active blackout hides the
 * overlay and restarts the plain stream. Afterwards it marks the range checker's pending program
 * and, if media was switched, notifies the session's listener.
 */
package app.player.blackout

import android.net.Uri
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.media.blackout.Blackout
import com.symerex.client.connect.core.media.blackout.BlackoutOverlayView
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.constants.MediaSessionType
import app.content.util.ContentUtils
import app.content.util.ConfigManager
import app.player.playback.MediaPlayerController
import app.player.playback.OverlayHideTask
import app.player.timeshift.PlaybackSession
import app.playback.resume.StringUtils
import app.deeplink.DeepLinks
import app.util.dictionary.ClientDictionary
import app.content.util.logging.Logger
import rx.functions.Action1

/**
 * A class representing the function that will be executed on an [Blackout]
 * that exists after filtering is successful.
 */
class BlackoutPolicyApplier<T>(val blackoutController: BlackoutController) : Action1<T> {

    override fun call(
        blackout: T
    ) {
        // The chain is untyped here, so the cast turns any non-Blackout value into a
        // ClassCastException.
        blackout as Blackout
        // The viewer may have asked for other content since the tick began (the program's
        // catch-up, a recording, another channel): that request stands, the channel left keeps no policy.
        val request = (blackoutController.blackoutCallback as PlaybackSession.BlackoutOverlayBinder).playbackSession.request
        val channel = blackoutController.channel
        // && binds tighter than ||, so a live request passes when its refId matches either the
        // channel's id or its refId; with no channel both sides compare against null.
        if (request == null || request.mediaType != MEDIA_TYPE.LIVE || request.refId != channel?.id && request.refId != channel?.refId) {
            return
        }

        Logger.getInstance().log(
            BlackoutController.CLASS,
            LogLevel.DEBUG,
            "Applying blackout policy: $blackout for channel: " +
                    if (blackoutController.channel == null) null else
                        ContentUtils.toBlackoutString(blackoutController.channel!!)
        )

        val type: MediaSessionType = MediaSessionType.MAIN
        // Read before the flag is overwritten. NONE uses it to tell an ending blackout from a
        // steady clear state; start() seeds the flag from overlay visibility, so a visible overlay
        // followed by a first NONE tick restarts the plain stream.
        val wasActive: Boolean = blackoutController.blackoutActive
        val blackoutType = blackout.type
        blackoutController.blackoutActive = blackoutType != Blackout.Type.NONE
        // Set membership is rewritten on every applied value, keyed by channel id; a repeated add
        // or remove leaves the set unchanged, and nothing happens when the channel or its id is
        // null.
        blackoutController.channel?.id?.let {
            if (blackoutController.blackoutActive) app.util.ChannelBlackoutUtils.blackedOutChannels.add(it) else app.util.ChannelBlackoutUtils.blackedOutChannels.remove(it)
        }

        // Each branch yields a Boolean: the result of authorizeAndStartPlaybackForUri for MEDIA
        // and for an ending blackout, and false otherwise, so only a restarted playback leads to
        // the listener call below.
        val switchMedia = when (blackoutType) {
            Blackout.Type.MEDIA -> {
                if (blackout.type != Blackout.Type.MEDIA) {
                    throw IllegalStateException("Calling getMedia() on non-media type!")
                }
                val media = blackout.value
                val playbackSession =
                    (blackoutController.blackoutCallback as PlaybackSession.BlackoutOverlayBinder).playbackSession
                val mediaStats = Logger.getInstance().mediaStats
                mediaStats.VideoEndReason = MediaStats.EndReason.SYSTEM_INTERRUPT.toString()
                mediaStats.VideoEndReasonDetail = "blackout_restrictions"
                val contentData: ContentData? = playbackSession.contentData
                // mediaId is "" when there is no content data and null when the content has no
                // channel; both fail the non-empty test below, so the request's refId is used
                // instead.
                val mediaId = if (contentData != null) contentData.channel?.id else ""
                // The live link is rebuilt from the channel id and carries the blackout value as
                // alternate_media_id, so the NONE branch can later remove exactly that parameter.
                val uri = DeepLinks.getPlaybackUri(
                    MEDIA_TYPE.LIVE,
                    if (!StringUtils.isNotEmpty(mediaId)) playbackSession.request.refId else mediaId,
                    -1L
                ).buildUpon().appendQueryParameter("alternate_media_id", media).build()
                if (playbackSession.sessionType == type) {
                    playbackSession.authorizeAndStartPlaybackForUri(uri, playbackSession.options)
                } else {
                    playbackSession.authorizeAndStartPlaybackForUri(uri, playbackSession.options)
                }
            }

            Blackout.Type.IMAGE -> {
                if (blackout.type != Blackout.Type.IMAGE) {
                    throw IllegalStateException("Calling getImageUrl() on non-image type!")
                }
                // Fall back to the configured default image when the blackout has none
                val imageUrl = if (blackout.value.isEmpty()) {
                    // An empty image value falls back to the configured blackout_default_image.
                    ConfigManager.getInstance().getString("blackout_default_image")
                } else {
                    if (blackout.type != Blackout.Type.IMAGE) {
                        throw IllegalStateException("Calling getImageUrl() on non-image type!")
                    }
                    blackout.value
                }
                (blackoutController.blackoutCallback as PlaybackSession.BlackoutOverlayBinder).bind(
                    BlackoutOverlayView(blackoutController.context, imageUrl, true)
                )
                // An overlay is not a switch of media.
                false
            }

            Blackout.Type.TEXT -> {
                val text = ClientDictionary.getInstance().getString(
                    R.string.alert_blackout_message
                )
                (blackoutController.blackoutCallback as PlaybackSession.BlackoutOverlayBinder).bind(
                    BlackoutOverlayView(blackoutController.context, text, false)
                )
                // An overlay is not a switch of media.
                false
            }

            // Throws before any policy is applied, but after the active flag and the shared set
            // have already been updated above.
            Blackout.Type.ERROR -> throw IllegalStateException("ERROR state is not allowed in applyPolicy, it is filtered out already")
            Blackout.Type.NONE -> {
                if (wasActive) {
                    val playbackSession =
                        (blackoutController.blackoutCallback as PlaybackSession.BlackoutOverlayBinder).playbackSession
                    val player = playbackSession.player!!
                    Logger.getInstance().log(
                        MediaPlayerController.TAG,
                        LogLevel.DEBUG,
                        "stop black out in " + player.debugName
                    )
                    // Hiding the overlay is posted to the player's own handler rather than run
                    // inline.
                    player.handler.post(OverlayHideTask(player))
                    // Return to the regular media stream once the blackout has ended
                    val alternateMediaId = playbackSession.request.uri.getQueryParameter("alternate_media_id")
                    // The current request uri is reused as it is unless it carries an
                    // alternate_media_id.
                    var uri: Uri = playbackSession.request.uri
                    if (StringUtils.isNotEmpty(alternateMediaId)) {
                        // For example, a=1&alternate_media_id=x&a=2 becomes a=1&a=2.
                        uri = withoutQueryParameter(playbackSession.request.uri, "alternate_media_id")
                    }
                    if (playbackSession.sessionType == type) {
                        playbackSession.authorizeAndStartPlaybackForUri(uri, playbackSession.options)
                    } else {
                        playbackSession.authorizeAndStartPlaybackForUri(uri, playbackSession.options)
                    }
                } else {
                    false
                }
            }
        }

        // pendingPair pairs a program with a flag that records whether it is already marked as
        // blacked out.
        val rangeChecker = blackoutController.rangeChecker
        if (rangeChecker != null) {
            val pendingPair = rangeChecker.pendingPair
            // If blackout is starting, we should mark the program as blacked out until
            // it ends.
            if (blackoutController.blackoutActive && pendingPair != null) {
                Logger.getInstance().log(
                    "BlackoutRangeChecker",
                    LogLevel.DEBUG,
                    "Blackout started! Marking current program" +
                            " as blacked out until it ends! " + rangeChecker.describe(
                            pendingPair.first
                        )
                )
                // Marking keeps the program blacked out until it ends, even if later values
                // change.
                rangeChecker.pendingPair = pendingPair.copy(second = true)
                // The listener fires only when the flag goes from false to true, so the
                // restricted-controls toast in the controller appears once per pending program
                // rather than on every tick.
                if (!pendingPair.second) {
                    rangeChecker.listener.onBlackoutStateChanged(true)
                }
            }

        }

        // Handle switching media once we've done the overlay image work
        if (switchMedia) {
            Logger.getInstance().log(BlackoutController.Companion.CLASS, LogLevel.DEBUG, "Media switched to " + blackout.value)
            blackoutController.channel?.also {
                val playbackSession =
                    (blackoutController.blackoutCallback as PlaybackSession.BlackoutOverlayBinder).playbackSession
                // Skipped when stop() has already cleared the channel.
                playbackSession.listenerProxy.onBlackoutSwitched(
                    it,
                    playbackSession.sessionType,
                    blackoutController.blackoutActive
                )
            }
        }
    }

    /** The uri with one query parameter removed. */
    private fun withoutQueryParameter(uri: Uri, name: String): Uri {
        // The query is cleared and then rebuilt, because Uri.Builder has no way to remove a single
        // parameter.
        val builder = uri.buildUpon().clearQuery()
        for (key in uri.queryParameterNames) {
            if (key != name) {
                // Every value of a repeated key is appended again, so multi-valued parameters
                // other than the removed one are kept.
                for (value in uri.getQueryParameters(key)) {
                    builder.appendQueryParameter(key, value)
                }
            }
        }
        return builder.build()
    }
}
