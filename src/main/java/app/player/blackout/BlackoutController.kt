package app.player.blackout

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import app.content.util.ContentUtils
import app.player.timeshift.PlaybackSession
import app.channel.model.Channel
import app.util.ChannelBlackoutUtils
import app.util.dictionary.ClientDictionary
import app.content.util.logging.Logger
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * The [BlackoutController] class contains the playback blackout state for a channel and
 * updates it based on the current time. Once it starts, it continues to update the state until
 * it gets stopped.
 */
open class BlackoutController(
    val session: BlackoutSession,
    val blackoutCallback: BlackoutCallback,
    val blackoutApi: BlackoutApi,
    val context: Context,
    enabled: Boolean,
) :
    BlackoutRangeChecker.BlackoutStateListener {
    /**
     * Returns `true` if blackout policy is enabled, otherwise `false`.
     */
    val blackoutEnabled: Boolean

    /**
     * Returns the current channel for which we're tracking blackouts.
     */
    var channel: Channel? = null

    /**
     * returns a blackout range checker
     */
    @JvmField
    var rangeChecker: BlackoutRangeChecker? = null

    /**
     * The blackout timer subscription that updates the playback blackout state.
     */
    var timerSubscription: Subscription? = null

    /**
     * Whether or not there is currently a blackout active (full or partial).
     */
    var blackoutActive = false

    /**
     * The [BlackoutCallback] interface is used to push updates to the blackout state.
     */
    interface BlackoutCallback

    /**
     * The playback session whose position and content are checked for blackouts.
     */
    interface BlackoutSession

    val handler = Handler(Looper.getMainLooper())

    /**
     * Shows a toast about restricted media controls when a blackout becomes active while the
     * current playback position is still within the current recording or program.
     */
    override fun onBlackoutStateChanged(blackoutActive: Boolean) {
        // handle partial blackout
        if (blackoutEnabled &&
            blackoutActive && isWithinRecording()
        ) {
            // Toast
            handler.post {
                // Posted to the main looper because this listener may be called off the main
                // thread.
                ToastHelper.show(
                    context,
                    ClientDictionary.getInstance()
                        .getString(R.string.partial_blackout_media_control),
                    ToastHelper.Duration.LONG
                )
            }
        }
    }

    val mediaCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // If playback ran into an error, get rid of everything.
            if (state != null && state.state == PlaybackStateCompat.STATE_ERROR) {
                // Any playback error tears down the timer, range checker and channel state.
                stop()
            }
        }
    }

    /**
     * Starts tracking playback state for blackouts for the given channel and media. If the channel
     * is blackout-enabled, a blackout updater timer is kicked off.
     * @param channel The [Channel] object for which to track blackouts.
     */
    fun start(channel: Channel) {
        Logger.getInstance().log("PLAYBACKSEQUENCE", LogLevel.VERBOSE, "Blackout Check")
        Logger.getInstance().log(
            CLASS,
            LogLevel.DEBUG,
            "Start() called for channel " + ContentUtils.toBlackoutString(
                channel
            )
        )
        // Channels that are not blackout-enabled also stop any tracking left from a previous
        // channel.
        if (!ChannelBlackoutUtils.isBlackoutEnabled(channel)) {
            Logger.getInstance().log(
                CLASS,
                LogLevel.DEBUG,
                "Channel is not blackout-enabled. Stopping any running timer and exiting..."
            )
            stop()
            return
        }
        // If we already know about this channel and tick subscription is running, there's nothing to do
        if (this.channel == channel && timerSubscription != null && !timerSubscription!!.isUnsubscribed) {
            Logger.getInstance().log(
                CLASS,
                LogLevel.DEBUG,
                "Timer is already running for this channel!"
            )
            return
        }
        // Clears any previous timer, range checker and channel before the new channel is tracked,
        // so two timers never run at once.
        stop()

        // Blackout counts as active when the queue has items or the blackout overlay is visible.
        val playbackController = (session as PlaybackSession.PlaybackPositionSource).playbackSession
        // Blackout counts as already active when the overlay is visible, so the first policy
        // applied can tell whether a blackout is ending.
        blackoutActive = playbackController.blackoutOverlay?.visibility == View.VISIBLE

        this.channel = channel
        Logger.getInstance().log(
            CLASS,
            LogLevel.DEBUG,
            "Setting up blackout timer for channel " + if (this.channel != null) ContentUtils.toBlackoutString(
                this.channel!!
            ) else null
        )
        timerSubscription?.unsubscribe()
        // Ticks immediately and then every 60 seconds; the state is mapped and filtered, repeated
        // equal states are dropped by distinctUntilChanged, and the policy is applied on the main
        // thread.
        timerSubscription =
            Observable.interval(0L, 60L, TimeUnit.SECONDS)
                .filter(BlackoutTickMapper(this))
                .map(BlackoutStateMapper(this))
                .filter(BlackoutDistinctFilter)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    BlackoutPolicyApplier(this),
                    BlackoutErrorHandler(this),
                    BlackoutCompletionHandler
                )
        // Start checking for blackout ranges now that we have updater timer
        rangeChecker = BlackoutRangeChecker(blackoutApi, channel, this).also { it.start() }
    }

    /**
     * Stops updating blackouts. This includes unsubscribing the [BlackoutController.timerSubscription],
     * stopping the [BlackoutController.rangeChecker], clearing the current [BlackoutController.channel]
     * value and resetting [BlackoutController.blackoutActive].
     */
    fun stop() {
        Logger.getInstance().log(
            CLASS,
            LogLevel.DEBUG,
            "Stop() called! Current state: $this"
        )

        // Stop ticking time
        if (timerSubscription != null) {
            timerSubscription!!.unsubscribe()
        }
        timerSubscription = null

        // Clears the checker's subscription and pending pair directly, so a checker held elsewhere
        // stops emitting and keeps no stale program.
        rangeChecker?.let {
            it.subscription?.unsubscribe()
            it.subscription = null
            it.pendingPair = null
        }
        rangeChecker = null

        // Clean up everything else
        blackoutActive = false
        channel = null
    }

    override fun toString(): String {
        return "BlackoutController state: (Timer exists=" +
                (timerSubscription != null) + ", Channel=" +
                (if (channel != null) ContentUtils.toBlackoutString(channel!!) else null) + ", " +
                "BlackoutRangeChecker=" + rangeChecker + ", IsBlackoutActive=" + blackoutActive + ')'
    }

    companion object {
        /**
         * The log tag for this class.
         */
        const val CLASS = "BlackoutController"
    }

    init {
        blackoutEnabled = enabled
    }

    /**
     * Returns `true` if the current playback position is before the end of the current recording
     * (including its post roll) or, without a recording, before the end of the current program.
     */
    fun isWithinRecording(): Boolean {
        val sessionAdapter = session as PlaybackSession.PlaybackPositionSource
        val currentTimestamp: Long = sessionAdapter.playbackPosition
        val recording: Recording? = sessionAdapter.playbackSession.timeshift.recording

        // Add post roll to end time if it exists
        val endTimestamp = if (recording != null) {
            // An empty post roll string counts as zero; otherwise it is parsed as a Long and added
            // to the end time.
            recording.recording_end_time + recording.post_roll_duration.let { if (it.isNotEmpty()) it.toLong() else 0L }
        } else {
            val program: ProgramData? = sessionAdapter.playbackSession.timeshift.getProgramData()
            // With neither a recording nor a program end time, the end is Long.MAX_VALUE, so the
            // position always counts as within.
            program?.end_time ?: Long.MAX_VALUE
        }

        return currentTimestamp < endTimestamp
    }

}
