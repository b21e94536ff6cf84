/*
 * Runs video playback in a fragment that moves its video between an inline player and a
 * full-screen overlay owned by the host layout. onStart leases a session from the shared holder
 * and wires a MediaControllerCompat whose state callback drives the buffering timers, the spinner
 * and error dialogs. It also registers session listeners whose start and completion callbacks
 * build the controls presenter and choose between following a recording, a post roll screen or
 * closing. Controls visibility is tracked in controlsVisible and applied through runnables posted
 * on the main-thread handler, with a delayed hide that each interaction reschedules. onStop
 * detaches listeners and stops playback, saving a seek position into playbackUri for the next
 * onStart, and onDestroyView releases the lease and the controller callback.
 */
package com.symerex.client.connect.mobile.playback

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.media.playback.ui.InterceptableFrameLayout
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.visualseek.BubbleOverlay
import com.symerex.visualseek.MobiVisualSeekProvider

import app.playback.resume.StringUtils
import app.content.util.ContentUtils
import app.platform.client.connect.core.dvr.RecordingController
import app.platform.client.connect.core.visualseek.VisualSeekManager
import app.platform.client.connect.core.media.ContentRestrictions
import app.playback.policy.MediaSessionHolder as PlaybackSessionManager
import app.platform.client.connect.core.media.PlaybackUtils
import app.platform.client.connect.core.media.audio.AudioModel
import app.playback.policy.MediaSessionHolder
import app.platform.client.connect.core.media.controls.presenter.MediaControls
import app.player.model.SessionModel as PlaybackSessionData
import app.platform.client.connect.core.media.postroll.PostRollChecker
import app.platform.client.connect.core.media.seek.SeekTimeline
import app.platform.client.connect.core.media.seek.VisualSeekBubble
import app.player.timeshift.MediaSessionProvider
import app.player.timeshift.PlaybackSession
import app.player.timeshift.PlaybackHost as PlaybackSessionClient
import app.platform.client.connect.core.config.DebugConfig
import app.platform.client.connect.core.helpers.NextEpisodeTracker
import app.platform.client.connect.core.helpers.UiUtils
import app.util.dictionary.ClientDictionary as StringResolver
import app.content.util.logging.Logger as EventLogger
import app.platform.client.connect.core.postroll.PostRollModel
import app.platform.client.connect.core.resolver.ContentPlaybackResolver
import app.platform.client.connect.core.state.PlayerStatus
import app.platform.client.connect.core.voice.VoiceControlAgent
import app.platform.client.connect.mobile.overlay.OverlayManager
import app.platform.client.connect.mobile.playback.BufferTimerErrorAction
import app.platform.client.connect.mobile.playback.BufferingTimeoutAction
import app.platform.client.connect.mobile.playback.CloseAction
import app.platform.client.connect.mobile.playback.ContentResolveErrorAction
import app.platform.client.connect.mobile.playback.ContentResolvedAction
import app.platform.client.connect.mobile.playback.ControlsAnimationListener
import app.platform.client.connect.mobile.playback.ControlsVisibilityRunnable
import app.platform.client.connect.mobile.playback.ErrorDialogDismissListener
import app.platform.client.connect.mobile.playback.FadeOutAnimatorListener
import app.platform.client.connect.mobile.playback.FastForwardTouchListener
import app.platform.client.connect.mobile.playback.GestureTouchListener
import app.platform.client.connect.mobile.playback.InlineControlsClickListener
import app.platform.client.connect.mobile.playback.LiveBackPressRunnable
import app.platform.client.connect.mobile.playback.MobileResolverCallbacks
import app.platform.client.connect.mobile.playback.NextEpisodeClickListener
import app.platform.client.connect.mobile.playback.OpenContentRunnable
import app.platform.client.connect.mobile.playback.PlaybackControlsPresenter
import app.platform.client.connect.mobile.playback.PlaybackHideRunnable
import app.ui.playback2.InlinePlayerLayout as PlaybackHostImpl
import app.platform.client.connect.mobile.playback.PlaybackLauncher
import app.platform.client.connect.mobile.playback.PlaybackViewModel
import app.platform.client.connect.mobile.playback.PostRollAction
import app.platform.client.connect.mobile.playback.PostRollActionHandler
import app.platform.client.connect.mobile.playback.PostRollErrorAction
import app.platform.client.connect.mobile.playback.RecordingStatusAction
import app.platform.client.connect.mobile.playback.RecordingStatusErrorAction
import app.platform.client.connect.mobile.playback.ResumeErrorAction
import app.platform.client.connect.mobile.playback.ResumeUriAction
import app.platform.client.connect.mobile.playback.RewindTouchListener
import app.platform.client.connect.mobile.playback.SeekTimerErrorAction
import app.platform.client.connect.mobile.playback.SessionPrepareAction
import app.platform.client.connect.mobile.playback.ShowBufferingAction
import app.platform.client.connect.mobile.playback.SystemUiVisibilityListener
import app.platform.client.connect.mobile.playback.ThumbnailsObserver
import app.platform.client.connect.mobile.playback.TrickPlayStreamsObserver
import app.platform.client.connect.mobile.postroll.PostRollFragment
import app.playback.policy.PlaybackClock
import app.ui.playback2.EpgDmaSwitchListener
import app.ui.playback2.OutOfHomeListener
import app.ui.playback2.StartOverAction
import com.symerex.client.connect.core.media.data.ResumableContent
import app.playback.controls.MediaPlaybackPresenter
import app.platform.client.connect.mobile.presenter.PlaybackProgressRunnable
import app.platform.client.connect.mobile.record.RecordButtonPresenter
import app.platform.client.rest.rating.ChannelRating
import app.platform.visualseek.SeekBubbleOverlay
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import rx.schedulers.Schedulers

/**
 * Playback fragment for the mobile and tablet app. Uses MediaController to control media playback.
 */
open class MobilePlaybackFragment : Fragment(),
    MobilePlaybackControlsView.PlaybackControlsFragment,
    PlaybackSessionClient,
    MobilePlaybackControlsView.MobilePlaybackControlsInterface,
    VisualSeekManager.BubbleProvider {

    companion object {

        @JvmField
        val TAG: String = MobilePlaybackFragment::class.java.simpleName

        /**
         * Picks the rewind message when isRewind is true and the fast-forward message otherwise,
         * and shows it as a short toast on the fragment's activity.
         */
        @JvmStatic
        fun showSeekNotAllowedToast(fragment: MobilePlaybackFragment, isRewind: Boolean) {
            val message = if (isRewind)
                StringResolver.getInstance().getString(R.string.playback_control_rw_not_allowed_msg)
            else
                StringResolver.getInstance().getString(R.string.playback_control_ff_not_allowed_msg)
            ToastHelper.show(fragment.activity, message, ToastHelper.Duration.SHORT)
        }

        // Shows only the forward or the rewind button while seeking by tap.
        @JvmStatic
        fun showSeekOnlyControls(fragment: MobilePlaybackFragment, isRewind: Boolean) {
            // Nothing changes during an ad break. Otherwise the seekbar, header and play/pause
            // button are hidden and only the button for the seek direction stays visible, so the
            // controls show just the arrow being tapped.
            if (!fragment.isInAdBreak()) {
                val controls = fragment.activeControls!!
                controls.setSeekBarVisibility(false)
                controls.playBackHeaderView.visibility = View.GONE
                controls.playPauseBtn.visibility = View.INVISIBLE
                controls.forwardBtn.visibility = if (isRewind) View.INVISIBLE else View.VISIBLE
                controls.rewindBtn.visibility = if (isRewind) View.VISIBLE else View.INVISIBLE
                // The flag is set and the visibility runnable posted directly, without animation,
                // instead of going through setControlsVisible, which would schedule the usual 8 s
                // hide; the 2 s hide below replaces it.
                if (!fragment.controlsVisible) {
                    fragment.controlsVisible = true
                    fragment.handler.post(ControlsVisibilityRunnable(fragment, false, true))
                }
                fragment.scheduleControlsHide(2000)
            }
        }
    }

    // regular profile manager object
    @JvmField var profileManager: ProfileManager =
        ProfileManager.getInstance()

    enum class PlaybackMode {
        IDLE,       //No playback
        INLINE,     //In a portrait player (smaller than full screen)
        FULL_SCREEN //Takes up the whole screen
    }

    //State variables
    var playbackMode = PlaybackMode.IDLE //Set playback mode as idle.

    //Variables for attached actions
    var handler = Handler(Looper.getMainLooper())
    /**
     * Stream uri of the current item. stopPlayback may rewrite its seekPosition query value, and
     * onStart replays it, so it outlives a stop of the player.
     */
    @JvmField var playbackUri: Uri? = null
    @JvmField var playbackConfiguration: PlaybackConfiguration? = null

    //Signals if playback should be paused as soon as the controls presenter exists.
    var pendingControlsHide = false

    /**
     * Set by playStream from the uri's mediaType; onPlaybackCompleted uses it to decide whether a
     * recording of the live program is followed.
     */
    var isLiveStream: Boolean = false

    //Other objects
    var playbackHost: PlaybackHost? = null
    /**
     * Created in onStart from the session token, with mediaCallbackImpl registered on the
     * fragment's handler; the callback is unregistered in onDestroyView. isPauseAllowed and the
     * resume path in onStart use it with !!.
     */
    var mediaController: MediaControllerCompat? = null
    lateinit var window: Window

    /**
     * Rebuilt by each showControls call after the previous one is released; null until
     * showControls first runs and again after onDestroyView. pausePlayback defers the pause while
     * it is null.
     */
    @JvmField var controlsPresenter: PlaybackControlsPresenter? = null

    //UI objects
    lateinit var bufferingSpinner: ProgressBar
    lateinit var loadingSpinner: ProgressBar
    lateinit var videoContainer: FrameLayout
    lateinit var inlineControls: InlinePlaybackControlsView
    lateinit var fullScreenControls: FullScreenPlaybackControlsView
    /**
     * Points at inlineControls or fullScreenControls depending on playbackMode when showControls
     * last ran; most control calls go through it with !!.
     */
    @JvmField var activeControls: MobilePlaybackControlsView? = null
    /**
     * The layout's root view; in full screen showControls sets its touch listener to a tap
     * detector.
     */
    lateinit var touchInterceptor: InterceptableFrameLayout // used on full screen
    lateinit var rewindTapArea: View
    lateinit var fastForwardTapArea: View
    var fadeInAnimation: Animation? = null
    var fadeOutAnimation: Animation? = null
    /**
     * The intended visibility. setControlsVisible changes it at once while the view change happens
     * later in a posted ControlsVisibilityRunnable, and scheduleControlsHide posts a hide only
     * while it is true.
     */
    var controlsVisible: Boolean = false
    lateinit var mediaStatsView: TextView
    lateinit var nextEpisodeButton: AnimatedButton
    /**
     * Last result of audioTrackTracker.updateButton, passed back into it on each position update.
     */
    var nextEpisodeShown: Boolean = false
    lateinit var gestureDetector: GestureDetector //Touch gesture detector
    lateinit var seekGestureDetector: GestureDetector //Touch gesture detector for rewind/ff seek
    //Current content, useful for finding playback type (vod/live)
    var currentContent: ContentData? = null

    var audioModel: AudioModel? = null
    lateinit var viewModel: PlaybackViewModel
    var recordPresenter: RecordingController? = null
    /**
     * Post roll model for the current item. It is reset to null at each playback start, and
     * onPlaybackCompleted opens the post roll screen only when it is non-null.
     */
    var recordModel: PostRollModel? = null
    /**
     * Pending post roll load; cancelled before a new load starts and in onDestroy.
     */
    var mPostRollSubscription: Subscription? = null
    /**
     * A NextEpisodeTracker created in onStart from the media controller; onPlaybackPositionUpdate
     * asks it whether the up-next button is shown.
     */
    lateinit var audioTrackTracker: NextEpisodeTracker
    lateinit var visualSeekBubble: VisualSeekBubble
    /**
     * The SeekBubbleOverlay last built by createBubbleOverlay; while its bubble container is
     * visible the up-next button is left as it is.
     */
    var sessionListener: SeekBubbleOverlay? = null
    var visualSeekManager: VisualSeekManager? = null

    //Out-of-home and market (DMA) changes while playing
    var outOfHomeSubscription: Subscription? = null
    var dmaSwitchSubscription: Subscription? = null

    /**
     * One-second delay before the buffering spinner appears. Any non-buffering state cancels it,
     * so buffering shorter than a second shows no spinner.
     */
    var seekTimer: Subscription? = null
    /**
     * Fifteen-second buffering timeout that runs BufferingTimeoutAction. It is cleared when
     * another state arrives and when the view is destroyed.
     */
    var bufferTimer: Subscription? = null

    //Holds and retains player session between activity recreation.
    var playbackSession: MediaSessionProvider.SessionLease? = null

    /**
     * Added to the shared session in onStart and removed in onStop. playbackListenerImpl, by
     * contrast, is added only when onStart creates a new lease and is removed in onDestroyView.
     */
    var playbackListener: PlaybackSession.PlaybackListener = MobilePlaybackListener(this)

    /**
     * playbackListener allows for us to handle complex media interactions.
     */
    var playbackListenerImpl: PlaybackSession.PlaybackListener = object : PlaybackSession.PlaybackListener {

        // Hides the loading spinner and builds the controls, then applies a deferred pause, stops
        // at once if the app is in the background, restarts the post roll check for the session's
        // channel content and refreshes the host's UI.
        override fun onPlaybackStarted() {
            loadingSpinner.visibility = View.GONE
            showControls()
            // pausePlayback sets this flag when no presenter exists; showControls has just built
            // one, so the pause happens now and clears the flag.
            if (pendingControlsHide) {
                pausePlayback()
            }
            // If the app is in the background do not keep the player running
            if (AppManager.appLifecycle.isInBackground()) {
                stopPlayback()
                return
            }
            // Cleared so a model from the previous item cannot make onPlaybackCompleted show a
            // post roll for this one.
            recordModel = null
            val session = getSessionData()
            // An earlier post roll load is cancelled first, so only the load for the current item
            // reports back.
            if (mPostRollSubscription != null) {
                mPostRollSubscription!!.unsubscribe()
                mPostRollSubscription = null
            }
            val postRollChecker = PostRollChecker()
            if (session != null) {
                val content = session.channelContent
                if (content != null) {
                    // A load starts only when the session has channel content and the checker
                    // finds it eligible; otherwise nothing is loaded and recordModel stays null.
                    if (!postRollChecker.isEligible(content)) {
                        EventLogger.getInstance().log(TAG, LogLevel.DEBUG, "Current playing content is ineligible for post roll.")
                    } else {
                        mPostRollSubscription = PostRollChecker().loadPostRoll(content)
                            .subscribe(PostRollAction(this@MobilePlaybackFragment, session), PostRollErrorAction.INSTANCE)
                    }
                }
            }
            // The host is cast to InlinePlayerLayout; its presenter, when present, redraws its UI
            // for the started item.
            val host = playbackHost
            if (host != null) {
                (host as PlaybackHostImpl).presenter?.refreshUi()
            }
        }

        // Chooses one of three endings. A live stream whose session holds a recording fetches that
        // recording's status on the main thread. Otherwise a post roll model opens
        // PostRollFragment in the post roll container, with a RecordButtonPresenter and an action
        // handler for the session. Otherwise the player closes.
        override fun onPlaybackCompleted() {
            clearInlineUpNextButton()
            val sessionData = PlaybackSessionManager.getInstance().getSessionModel()
            if (isLiveStream && sessionData != null && sessionData.getRecording() != null) {
                // The live program was recorded, continue with the recording
                val recording: Recording = sessionData.getRecording()
                RecordingUtils.fetchRecording(recording.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        RecordingStatusAction(this@MobilePlaybackFragment, recording),
                        RecordingStatusErrorAction(this@MobilePlaybackFragment)
                    )
            } else if (recordModel != null) {
                val session = getSessionData()
                val actionHandler = PostRollActionHandler(this@MobilePlaybackFragment, session)
                val postRollFragment = PostRollFragment()
                val model = recordModel
                val recordButtonPresenter = RecordButtonPresenter(recordPresenter, activity)
                postRollFragment.model = model
                postRollFragment.recordButtonPresenter = recordButtonPresenter
                postRollFragment.postRollActionHandler = actionHandler
                childFragmentManager.beginTransaction()
                    .replace(R.id.post_roll_container, postRollFragment, null)
                    .commit()
            } else {
                closePlayer()
            }
        }

        /** The end of media as the session reports it: handled as the completion above. */
        override fun onPlaybackError() {
            onPlaybackCompleted()
        }

        override fun onSeekTimelineChanged(timeline: SeekTimeline) {
            visualSeekBubble.timeline = timeline
        }

        // Any ratings change hides the controls at once, without animation; the list and rating
        // are not read here.
        override fun onRatingsChanged(list: List<ChannelRating>, rating: ChannelRating) {
            setControlsVisible(false, false)
        }

        // Applies the controls to the new program, which may restart playback through
        // updateMediaControlsUI, clears the progress, and zeroes the bubble end time.
        // getSessionData and activeControls are used with !!.
        override fun onLiveProgramChanged() {
            EventLogger.getInstance().log(TAG, LogLevel.DEBUG, "onLiveProgramChanged")
            updateMediaControlsUI(getSessionData()!!.currentContent)
            activeControls!!.resetProgress()
            visualSeekBubble.endTimeMS = 0L
        }

        /**
         * update the position of the nextep button whenever the playbackposition is updated
         */
        override fun onPlaybackPositionUpdate(playbackPosition: Long) {
            val bubble = sessionListener
            run {
                val bubbleContainer = bubble?.bubbleContainer
                // Keep the up-next button untouched while the visual seek bubble is shown
                if (!(bubbleContainer != null && bubbleContainer.visibility == View.VISIBLE)) {
                    // updateButton receives the current shown state and returns the new one. The
                    // click listener is attached only when the button is shown and the session
                    // knows a next episode.
                    nextEpisodeShown = audioTrackTracker.updateButton(
                        playbackPosition,
                        nextEpisodeButton,
                        nextEpisodeShown,
                        getSessionData()
                    )
                    if (nextEpisodeShown && getSessionData()!!.nextEpisode != null) {
                        nextEpisodeButton.setOnClickListener(NextEpisodeClickListener(this@MobilePlaybackFragment))
                    }
                }
            }
        }

        // Zeroes the bubble's time window so the next item starts with a fresh one.
        override fun onStopped() {
            visualSeekBubble.startTimeMs = 0L
            visualSeekBubble.endTimeMS = 0L
        }
    } // end playbacklistener

    /**
     * MediaController callbacks that we register on the media controller
     */
    var mediaCallbackImpl: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        // Last state handled. It is reset to null after an error, so the next ERROR report is
        // handled again even though the state is unchanged.
        var lastState: PlaybackStateCompat? = null

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {

            // Ignored while the fragment is not added to an activity, because the handling touches
            // views and shows dialogs.
            if (!isAdded) {
                return
            }

            val previous = lastState
            EventLogger.getInstance().log(
                TAG, LogLevel.DEBUG, "onPlaybackStateChanged - LastState:{}, currentState:{}",
                if (previous != null) previous.state else -1,
                state.state
            )

            // It is possible for the state to be reported multiple times without it changing
            val last = lastState
            if (last == null || last.state != state.state) {
                lastState = state
                val currentState = lastState!!.state
                // Only STATE_PLAYING counts as playing; every other state, buffering included,
                // sets isPlaying to false.
                PlayerStatus.getInstance().isPlaying = currentState == PlaybackStateCompat.STATE_PLAYING

                // Example: buffering at t=0 arms the spinner for t=1 s and the timeout for t=15 s.
                // A PLAYING state at t=0.6 s cancels both, so no spinner appears.
                if (currentState == PlaybackStateCompat.STATE_BUFFERING) {
                    cancelSeekTimer()
                    val unit = TimeUnit.SECONDS
                    seekTimer = Observable.timer(1L, unit).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ShowBufferingAction(this@MobilePlaybackFragment), SeekTimerErrorAction.INSTANCE)
                    // A timeout that is already running is kept, so its 15 s count is not
                    // restarted.
                    if (bufferTimer == null) {
                        bufferTimer = Observable.timer(15L, unit).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(BufferingTimeoutAction(this@MobilePlaybackFragment), BufferTimerErrorAction.INSTANCE)
                    }
                } else {
                    // Any other state ends buffering. Both timers are cancelled and the spinner is
                    // hidden, and setBufferingVisible(false) also re-enables the seek taps and
                    // controls.
                    cancelSeekTimer()
                    val timer = bufferTimer
                    if (timer != null) {
                        timer.unsubscribe()
                    }
                    bufferTimer = null
                    setBufferingVisible(false)
                    val newState = lastState!!.state
                    // On error the playback is paused. A dialog follows only when the state
                    // carries a non-empty error message.
                    if (newState == PlaybackStateCompat.STATE_ERROR) {
                        pausePlayback()
                        if (!StringUtils.isEmpty(state.errorMessage)) {
                            val error = state.errorMessage.toString()
                            EventLogger.getInstance().log(TAG, LogLevel.ERROR, "could not play content due to error: {}", error)
                            // The dialog appears only while the fragment is not detached, and only
                            // when custom error handling is off or the player configuration does
                            // not handle errors itself. Missing extras give error code 0 and an
                            // empty diagnostic code.
                            if (!isDetached && (!FeatureFlags.isCustomErrorHandling() ||
                                    !AppManager.getAppComponent().getPlayerConfig().handlesErrors())
                            ) {
                                val extras = state.extras
                                val mediaPlayerError = PlaybackUtils.createErrorDialog(
                                    if (extras != null) extras.getLong("ERRORCODE") else 0L,
                                    if (extras != null) extras.getString("DIAGNOSTIC_CODE") else "",
                                    false
                                )
                                mediaPlayerError.onDismissListener = ErrorDialogDismissListener(this@MobilePlaybackFragment)
                                mediaPlayerError.show()
                            }
                        }
                        // Forgetting the error state lets a repeated ERROR report pass the
                        // duplicate check above.
                        lastState = null
                    } else if (newState == PlaybackStateCompat.STATE_STOPPED) {
                        // A stopped player leaves no video view in the container.
                        videoContainer.removeAllViews()
                    }
                }
            }
        }// end of onPlaybackStateChanged
    }// end mediaCallback

    /**
     * Runnables
     */
    var hideControlsHandler: Runnable = PlaybackHideRunnable(this)

    /**
     * Posted with a delay by scheduleControlsHide and removed by cancelControlsHider. It hides the
     * controls with animation, and only if the active controls are still visible.
     */
    var controlsHideRunnable: Runnable = object : Runnable {
        override fun run() {
            if (activeControls!!.visibility == View.VISIBLE) {
                setControlsVisible(false, true)
            }
        }
    }

    /**
     * Shared close flow: clears the started content, pauses and leaves the player.
     */
    open fun exitPlayback() {
        // Clearing startedContentId lets updateMediaControlsUI adopt the next pending content id
        // as the started one.
        val session = getSessionData()
        if (session != null) {
            session.startedContentId = ""
        }
        pausePlayback()
        closePlayer()
    }

    //Get the active playback session data
    fun getSessionData(): PlaybackSessionData? {
        // Throws when there is no lease, which is the case before onStart and after onDestroyView.
        // getPlaybackState is the variant that tolerates a missing lease.
        return playbackSession!!.session.sessionModel
    }

    /** The session's state for the out-of-home and market checks; null without a session. */
    fun getPlaybackState(): PlaybackSessionData? = playbackSession?.session?.sessionModel

    /** Whether the item is one the checks stop (an episode with a post roll). */
    fun isPostRollEligible(content: ContentData?): Boolean = PostRollChecker().isEligible(content)

    /** Plays the next episode when the given program has ended and one is known; true when it starts. */
    fun startNextEpisodeIfNeeded(content: ContentData?): Boolean {
        // Returns false without playing when the content is null, has not ended, or the session
        // has no next episode.
        val session = getPlaybackState()
        if (content == null || !content.hasEnded() || session?.nextEpisode == null) {
            return false
        }
        startNextEpisode(session)
        return true
    }

    /**
     * Restart on a live program whose start is out of the timeshift window: [StartOverAction]
     * decides (next episode, or the "start over expired" alert). False when a seek can restart it.
     */
    fun startOver(): Boolean {
        // Returns false when there is no current content, when it is not live or has no program,
        // or when PlaybackClock does not report start-over as locked for the shared session.
        val content = getPlaybackState()?.currentContent ?: return false
        if (!content.isLive || content.program == null ||
            !PlaybackClock.isStartOverLocked(content.program, PlaybackSessionManager.getInstance().session)) {
            return false
        }
        StartOverAction(this, content).call(ResumableContent(false, content.hasEnded(), ResumableContent.Type.STARTOVER))
        return true
    }

    /**
     * Also drops the click listener, so a hidden button cannot start the next episode.
     */
    fun clearInlineUpNextButton() {
        nextEpisodeButton.visibility = View.GONE
        nextEpisodeButton.setOnClickListener(null)
    }

    /**
     * Hides the status and navigation bars in IMMERSIVE mode, so a swipe reveals them and they
     * stay until this runs again. The LAYOUT flags keep the content laid out as if the bars were
     * absent.
     */
    fun hideSystemUiTheater() {
        val window = window
        UiUtils.TAG
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    //Turn on and off touch for rewinding and fast forwarding
    fun setSeekControlsTouchConsumption(enableTouchControls: Boolean) {
        // Both tap areas get listeners only when touch is enabled and a controls presenter exists.
        // In every other case both listeners are removed, so calling with true before showControls
        // leaves the areas inert.
        if (enableTouchControls && controlsPresenter != null) {
            rewindTapArea.setOnTouchListener(RewindTouchListener(this))
            fastForwardTapArea.setOnTouchListener(FastForwardTouchListener(this))
        } else {
            fastForwardTapArea.setOnTouchListener(null)
            rewindTapArea.setOnTouchListener(null)
        }
    }

    /**
     * Example: content that requires entitlement but is not entitled returns false even in full
     * screen. Restricted channel content also returns false, and the check throws without a lease
     * because it uses getSessionData with !!.
     */
    fun canShowControls(data: ContentData?): Boolean {
        return playbackMode != PlaybackMode.IDLE && data != null &&
            (!data.requiresEntitlement() || data.isEntitled) &&
            !ContentRestrictions.isRestricted(getSessionData()!!.channelContent)
    }

    // Pause is not offered while stopped or buffering
    fun isPauseAllowed(): Boolean {
        // Reads the controller's current state directly; throws when mediaController is null.
        val state = mediaController!!.playbackState.state
        return state != PlaybackStateCompat.STATE_STOPPED && state != PlaybackStateCompat.STATE_BUFFERING
    }

    /**
     * Verify if the media that is playing is live.
     * @return true if the playback uri has the mediaType parameter set to LIVE.
     */
    fun isPlayingLiveStream(): Boolean {
        // Throws when playbackUri is null, which isPlayingLive guards against, or when mediaType
        // names no MEDIA_TYPE constant. A uri without mediaType counts as not live.
        val queryParameter = playbackUri!!.getQueryParameter("mediaType")
        return (if (queryParameter != null) MEDIA_TYPE.valueOf(queryParameter) else null) == MEDIA_TYPE.LIVE
    }

    /** Whether the player plays a live stream now (the session stops following a catch-up item then). */
    override fun isPlayingLive(): Boolean = playbackUri != null && isPlayingLiveStream()

    /**
     * False when the shared holder has no session.
     */
    fun isInAdBreak(): Boolean {
        val session = PlaybackSessionManager.getInstance().session
        return session != null && session.isInAdBreak()
    }

    /**
     * Stop the playback session, remembering the seek position for non-live content.
     */
    fun stopPlayback() {
        // Keeps the session's current content in currentContent, which onStart checks before
        // resuming.
        if (getSessionData() != null) {
            currentContent = getSessionData()!!.currentContent
        }
        val presenter = controlsPresenter
        if (presenter != null) {
            var liveWithoutTimeShift = false
            if (isPlayingLiveStream()) {
                val session = getSessionData()
                val content = session?.currentContent
                if (content != null) {
                    val program: ProgramData? = content.program
                    // True only for a live program that has neither catch-up nor start-over
                    // enabled.
                    liveWithoutTimeShift = program != null && !program.is_catchup_enabled && !program.is_startover_enabled
                }
            }
            // There are three exits. Live content without timeshift only pauses. A presenter
            // reporting live streaming stops. Anything else still playing saves its position, if
            // not live, and pauses. An item that is already paused stays as it is, and the
            // presenter is released in every case.
            if (liveWithoutTimeShift) {
                presenter.pause()
            } else if (presenter.isLiveStreaming()) {
                presenter.stop()
            } else if (!presenter.isPaused()) {
                if (!isPlayingLiveStream()) {
                    val seconds = activeControls!!.seekBarProgress / 1000L
                    val uri = playbackUri!!
                    val position = seconds.toString()
                    val queryParameterNames = uri.queryParameterNames
                    val builder = uri.buildUpon().clearQuery()
                    // Parameter order is kept and only seekPosition gets the new value; a uri
                    // without seekPosition gains none. Example: progress 125400 ms gives 125, so
                    // seekPosition=30 becomes seekPosition=125.
                    for (name in queryParameterNames) {
                        builder.appendQueryParameter(name, if (name == "seekPosition") position else uri.getQueryParameter(name))
                    }
                    playbackUri = builder.build()
                }
                presenter.pause()
            }
            presenter.release()
        }
        // Afterwards the controls are hidden without animation, all overlays are dismissed and
        // reset, and any pending PlaybackHideRunnable is removed.
        setControlsVisible(false, false)
        OverlayManager.INSTANCE.dismissAll()
        OverlayManager.INSTANCE.reset()
        handler.removeCallbacks(hideControlsHandler)
    }

    /**
     * Returns true only when the data is live content other than the started item. In that case
     * the current playback stops and the content is resolved on the io scheduler, with the session
     * prepared and the result handled on the main thread. It returns false for null data and in
     * every other case.
     */
    fun updateMediaControlsUI(data: ContentData?): Boolean {
        if (data == null) {
            return false
        }
        // The first update after a launch adopts PlaybackLauncher's pending id as the started id
        // and consumes it, so the launched item itself does not trigger a new resolve.
        if (getSessionData()!!.startedContentId.isEmpty() && !PlaybackLauncher.pendingContentId.isEmpty()) {
            getSessionData()!!.startedContentId = PlaybackLauncher.pendingContentId
            PlaybackLauncher.pendingContentId = ""
        }
        // Ids compare without case, so a started id "ABC" matches data id "abc" and nothing is
        // resolved. The check throws without a lease.
        if (!data.id.equals(getSessionData()!!.startedContentId, ignoreCase = true) && ContentUtils.isLiveContent(data)) {
            controlsPresenter!!.stop()
            val session = PlaybackSessionManager.getInstance().session
            ContentPlaybackResolver(MobileResolverCallbacks(), activity, data).resolve()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(SessionPrepareAction(session))
                .subscribe(ContentResolvedAction(this, session, data), ContentResolveErrorAction(this))
            return true
        }
        return false
    }

    override fun onNextEpisodeClicked() {
        startNextEpisode(getSessionData()!!)
    }

    /**
     * Does nothing when the post roll container holds no fragment.
     */
    fun removePostRollFragment() {
        val fragment = childFragmentManager.findFragmentById(R.id.post_roll_container)
        if (fragment != null) {
            childFragmentManager.beginTransaction()
                .remove(fragment)
                .commit()
        }
    }

    /**
     * Always cancels a pending hide first. A new one is posted only while controls exist and are
     * marked visible, so a call while hidden only cancels.
     */
    fun scheduleControlsHide(duration: Int) {
        cancelControlsHider()
        if (activeControls != null && controlsVisible) {
            handler.postDelayed(controlsHideRunnable, duration.toLong())
        }
    }

    /**
     * The runnable is posted only when visibility actually changes, and the flag is updated at
     * once so repeated calls do not post twice. Showing always restarts the 8 s hide, even when
     * the controls were already visible.
     */
    fun setControlsVisible(shouldShow: Boolean, mayAnimate: Boolean) {
        if (shouldShow != controlsVisible) {
            controlsVisible = shouldShow
            handler.post(ControlsVisibilityRunnable(this, mayAnimate, shouldShow))
        }
        if (shouldShow) {
            //Schedule the fading out
            scheduleControlsHide(8000)
        }
    }

    /**
     * Shows or hides the buffering spinner and disables the controls while buffering.
     */
    fun setBufferingVisible(visible: Boolean) {
        // While buffering, the seek tap areas lose their listeners, the play button is hidden,
        // rewind and forward are disabled, and the visual seek bubble is told buffering started;
        // the reverse happens when it ends.
        bufferingSpinner.visibility = if (visible) View.VISIBLE else View.GONE
        setSeekControlsTouchConsumption(!visible)
        val controls = activeControls
        if (controls != null) {
            controls.setPlayBtnVisibility(!visible)
            activeControls!!.setRewindEnabled(!visible)
            activeControls!!.setForwardEnabled(!visible)
        }
        if (visible) {
            visualSeekBubble.onBufferingStarted()
        } else {
            visualSeekBubble.onBufferingEnded()
        }
    }

    /**
     * Moves the video into the full-screen container.
     */
    fun enterFullScreen() {
        // Moves the host's inline player container out of its parent container into the cleared
        // overlay container, locks orientation with the tablet flag and hides the system bars
        // before switching playbackMode to FULL_SCREEN.
        val host = playbackHost as PlaybackHostImpl
        host.parentContainer.removeView(host.inlinePlayerContainer)
        val fullScreenContainer = host.overlayContainer
        fullScreenContainer.visibility = View.VISIBLE
        host.overlayContainer.removeAllViews()
        val parent: ViewParent? = host.inlinePlayerContainer.parent
        val container = host.overlayContainer
        // The container is added only when it is not already a child of the overlay, since addView
        // throws for a view that still has a parent.
        if (parent !== container) {
            container.addView(host.inlinePlayerContainer)
        }
        host.mainLayout.setPadding(0, 0, 0, 0)
        val isTablet = AppManager.isTablet
        (playbackHost as PlaybackHostImpl).lockOrientation(isTablet)
        //hide the system bars
        hideSystemUiTheater()
        playbackMode = PlaybackMode.FULL_SCREEN
        val hostImpl = playbackHost as PlaybackHostImpl
        // On tablets the inline area is hidden. When the display is at rotation 0 or 2
        // (Surface.ROTATION_0 or ROTATION_180), landscape is requested.
        if (AppManager.isTablet) {
            hostImpl.setInlineVisible(false)
            val rotation = hostImpl.activity.windowManager.defaultDisplay.rotation
            if (rotation == 0 || rotation == 2) {
                hostImpl.requestLandscape()
            }
        }
        // The inline header fades out over 250 ms on tablets and is removed at once on phones.
        val header = hostImpl.inlineHeader
        if (header != null) {
            if (AppManager.isTablet) {
                val animator: ValueAnimator = ObjectAnimator.ofFloat(header, "alpha", 1.0f, 0.0f)
                animator.duration = 250L
                animator.addListener(FadeOutAnimatorListener(hostImpl))
                animator.start()
            } else {
                header.visibility = View.GONE
            }
        }
    }

    /**
     * Keeps the video in the inline player.
     */
    fun enterInlineMode() {
        // Restores the host layout and shows the inline area, animated in with a slide on tablets
        // and a fade on phones, then unlocks orientation. Unlike enterFullScreen, it leaves the
        // system bar flags alone.
        val host = playbackHost as PlaybackHostImpl
        host.restoreLayout()
        host.setInlineVisible(true)
        if (AppManager.isTablet) {
            host.animateSlideIn()
        } else {
            host.createFadeInAnimator().start()
        }
        (playbackHost as PlaybackHostImpl).lockOrientation(false)
        playbackMode = PlaybackMode.INLINE
    }

    /**
     * Does nothing when the session has no next episode; otherwise it hides the up-next button and
     * hands the episode to PlaybackLauncher.
     */
    fun startNextEpisode(sessionData: PlaybackSessionData) {
        val nextEpisode = sessionData.nextEpisode
        if (nextEpisode != null) {
            EventLogger.getInstance().log(TAG, LogLevel.DEBUG, "Starting playback for next episode: $nextEpisode")
            clearInlineUpNextButton()
            PlaybackLauncher.play(activity, nextEpisode)
        }
    }

    /**
     * Starts playback of the given uri in inline or full screen mode.
     *
     * @param uri - stream uri of the content item.
     * @param config - PlaybackConfiguration.
     */
    open fun playStream(uri: Uri?, config: PlaybackConfiguration?) {
        val queryParameter = uri?.getQueryParameter("mediaType")
        // An unknown mediaType throws here, before anything is played. A non-live URI sets
        // isLiveStream back to false.
        if ((if (queryParameter != null) MEDIA_TYPE.valueOf(queryParameter) else null) == MEDIA_TYPE.LIVE) {
            this.isLiveStream = true
        } else {
            this.isLiveStream = false
        }
        EventLogger.getInstance().log(TAG, LogLevel.INFO, "play URI == {}", uri)
        // In track-guide mode playback starts inline. Otherwise the controls are hidden first and
        // the video moves to full screen.
        if (FeatureFlags.trackGuideMode) {
            enterInlineMode()
        } else {
            setControlsVisible(false, false)
            //Move to full screen playback
            enterFullScreen()
        }
        // The uri and configuration are stored before the session starts, so onStart can replay
        // the same request.
        this.playbackUri = uri
        this.playbackConfiguration = config

        // Throws when there is no lease; onStart creates one.
        playbackSession!!.session.authorizeAndStartPlaybackForUri(uri, config)

        VoiceControlAgent.setScreen("Media Player")
    }

    /**
     * With a presenter, the pause happens now and any deferred pause is dropped. Without one,
     * onPlaybackStarted performs the pause after showControls has built the presenter.
     */
    open fun pausePlayback() {
        val presenter: MediaControls? = controlsPresenter
        if (presenter != null) {
            presenter.pause()
            pendingControlsHide = false
        } else {
            // No controls presenter yet, pause once it exists
            pendingControlsHide = true
        }
    }

    /**
     * Load controls UI after playback has been started.
     */
    fun showControls() {
        // Does nothing while the shared holder has no session model.
        if (PlaybackSessionManager.getInstance().getSessionModel() != null) {
            // Inline mode uses the inline controls and starts the equalizer drawable, which the
            // layout resource must provide as an AnimationDrawable for the cast to succeed.
            if (playbackMode == PlaybackMode.INLINE) {
                activeControls = inlineControls
                inlineControls.visibility = View.VISIBLE
                fullScreenControls.visibility = View.GONE
                val inline = inlineControls
                inline.equalizerView.visibility = View.VISIBLE
                inline.equalizerView.setBackgroundResource(R.drawable.equalizer)
                val background: Drawable = inline.equalizerView.background
                val animation = background as AnimationDrawable
                inline.equalizerAnimation = animation
                animation.start()
            } else {
                activeControls = fullScreenControls
                inlineControls.visibility = View.GONE
                inlineControls.stopEqualizerAnimation()
                // The full-screen detector uses TapGestureListener's single-tap handling with an
                // empty double-tap action.
                val inlineTapDetector = GestureDetector(activity, object : TapGestureListener() {
                    override fun onDoubleTapped() {}
                })
                touchInterceptor.setOnTouchListener(GestureTouchListener(inlineTapDetector))
            }

            // The previous presenter is released before a new one is built, so only one presenter
            // is attached to the controls at a time.
            val previous: MediaControls? = controlsPresenter
            if (previous != null) {
                previous.release()
                controlsPresenter = null
            }

            val controller = PlaybackSessionManager.getInstance().mediaController
            // Built on the shared holder's media controller, not on the fragment's own
            // mediaController field.
            controlsPresenter = PlaybackControlsPresenter(activity, activeControls, controller)
            activeControls!!.setPlaybackControlsListener(this)
            activeControls!!.setVisualSeekControlListener(this)
            activeControls!!.setRecordButtonPresenter(RecordButtonPresenter(recordPresenter, activity))
            activeControls!!.setMediaController(controlsPresenter)
            activeControls!!.setAudioModel(audioModel)
            activeControls!!.setAudioTrackPresenter(
                AudioTrackPresenter(
                    AppManager.getAppComponent().getAudioPreferences(),
                    StringResolver.getInstance()
                )
            )

            val listener = ControlsAnimationListener(this)

            fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
            fadeInAnimation!!.setAnimationListener(listener)
            fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
            fadeOutAnimation!!.setAnimationListener(listener)

            // Attached last, after every listener, presenter and animation has been wired into the
            // controls.
            controlsPresenter!!.attach()
        }
    }

    /**
     * Records a user close as the media end reason whether or not the press is consumed.
     */
    override fun onBackPressed(): Boolean {
        // End media reason USER because either closed or back pressed from player
        val mediaStats = EventLogger.getInstance().mediaStats
        mediaStats.VideoEndReason = MediaStats.EndReason.USER.toString()
        mediaStats.VideoEndReasonDetail = "player_closed"
        // Only full screen consumes the press. Live content in track-guide mode runs
        // LiveBackPressRunnable on the UI thread, and anything else exits playback. In other modes
        // false lets the activity handle the press.
        if (playbackMode == PlaybackMode.FULL_SCREEN) {
            if (FeatureFlags.trackGuideMode && getSessionData() != null && getSessionData()!!.mediaType == MEDIA_TYPE.LIVE) {
                activity!!.runOnUiThread(LiveBackPressRunnable(this))
            } else {
                exitPlayback()
            }
            return true
        }
        return false
    }

    /**
     * Let user interact with the playback controls.
     */
    override fun onControlsInteraction() {
        // Reset the hide timer.
        scheduleControlsHide(if (activeControls!!.hasFocusedButton()) 2000 else 8000)
    }

    /**
     * Passes pausePlayback, a CloseAction and the leased session, or null without a lease, to the
     * shared holder, which returns whether the close was handled.
     */
    override fun onCloseRequested(): Boolean {
        val lease = playbackSession
        val session = if (lease != null) lease.session else null
        return MediaSessionHolder.instance.handleCloseEvent(this::pausePlayback, CloseAction(this), session)
    }

    /**
     * Stop playback and open the content item that was playing.
     */
    override fun doneWithPlayback() {
        // The item to open is looked up after exitPlayback, which only clears startedContentId and
        // leaves the rest of the session data in place.
        exitPlayback()
        val data = getSessionData()
        if (data != null) {
            val mediaType = data.mediaType
            // A recording reopens its current content; other types reopen the channel content.
            // Either falls back to originalContent, and nothing opens when that is null too.
            var contentData: ContentData? = if (mediaType == MEDIA_TYPE.RECORDING) data.currentContent else data.channelContent
            if (contentData == null) {
                contentData = data.originalContent
            }
            if (contentData == null) {
                return
            }
            // Recordings also broadcast a local intent so any open series recording list closes.
            if (mediaType == MEDIA_TYPE.RECORDING) {
                //Close the series recording list (if it's present)
                val closeSeriesIntent = Intent("com.symerex.mobiconnect.CLOSE_SERIES_RECORDING_LIST")
                LocalBroadcastManager.getInstance(context!!).sendBroadcast(closeSeriesIntent)
            }
            // Opening the content is posted to the main looper, so it runs after the current close
            // work.
            Handler(Looper.getMainLooper()).post(OpenContentRunnable(contentData))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Thumbnail and trick-play stream updates are observed with the fragment as lifecycle
        // owner.
        viewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(PlaybackViewModel::class.java)
        viewModel.thumbnails.observe(this, ThumbnailsObserver(this))
        viewModel.trickPlayStreams.observe(this, TrickPlayStreamsObserver(this))
        // The visual seek manager runs on the fragment's handler and asks this fragment, as
        // BubbleProvider, for bubble overlays.
        visualSeekManager = VisualSeekManager(
            MobiVisualSeekProvider.getInstance(),
            handler,
            this
        )
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_playback, parent, false)

        window = activity!!.window
        // The layout's root must be an InterceptableFrameLayout, or this cast throws.
        touchInterceptor = view as InterceptableFrameLayout

        //Set up UI references
        bufferingSpinner = view.findViewById(R.id.media_buffering_spinner) as ProgressBar
        loadingSpinner = view.findViewById(R.id.playback_spinner) as ProgressBar
        videoContainer = view.findViewById(R.id.playback_video_view) as FrameLayout
        inlineControls = view.findViewById(R.id.inline_playback_controls) as InlinePlaybackControlsView
        fullScreenControls = view.findViewById(R.id.full_screen_playback_controls) as FullScreenPlaybackControlsView

        rewindTapArea = view.findViewById(R.id.rewind_tap_area)
        fastForwardTapArea = view.findViewById(R.id.fastforward_tap_area)
        mediaStatsView = view.findViewById(R.id.textviewmediastats) as TextView
        nextEpisodeButton = view.findViewById(R.id.float_next_episode_button) as AnimatedButton

        //Constrain the tap area for rewinding and fast forwarding
        val displayHeight: Int = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            resources.displayMetrics.heightPixels
        } else {
            resources.displayMetrics.widthPixels
        }
        val playbackControlsMargin = resources.getDimensionPixelSize(R.dimen.playback_controls_margin)
        //Seek controls take up the area from the edge of the screen to the edge of the play button
        val seekControlsWidth = (displayHeight - resources.getDimensionPixelSize(R.dimen.playback_control_pause_button_width)) / 2 - playbackControlsMargin
        rewindTapArea.layoutParams.width = seekControlsWidth
        fastForwardTapArea.layoutParams.width = seekControlsWidth

        //Click listener to show portrait controls
        inlineControls.setOnClickListener(InlineControlsClickListener(this))

        //Gesture detector to tell if a single tap has occurred
        gestureDetector = GestureDetector(activity, ControlsGestureListener(this))

        //Gesture detector for rewinding and fast forwarding
        seekGestureDetector = GestureDetector(activity, SeekGestureListener(this))

        // Until a controls presenter exists, this call leaves both tap areas without listeners.
        setSeekControlsTouchConsumption(true)

        //A listener on the visibility of the system UI
        window.decorView.setOnSystemUiVisibilityChangeListener(SystemUiVisibilityListener(this))

        visualSeekBubble = VisualSeekBubble()
        val statsView = mediaStatsView
        DebugConfig.INSTANCE.showMediaStats()
        statsView.visibility = if (!java.lang.Boolean.TRUE.equals(null)) View.GONE else View.VISIBLE

        return view
    }

    override fun onDestroy() {
        // Detaches the system UI listener set in onCreateView and drops the visual seek manager.
        window.decorView.setOnSystemUiVisibilityChangeListener(null)
        visualSeekManager = null
        activity!!.applicationContext
        UiUtils.TAG
        // The audio model's listener is removed from its session and its controller reference
        // cleared, so the session does not keep calling into this model.
        val model = audioModel
        if (model != null) {
            val session = model.session
            if (session != null) {
                session.listeners.remove(model.listener)
            }
            model.controller = null
        }
        // A pending post roll load is cancelled so it cannot report to a destroyed fragment.
        if (mPostRollSubscription != null) {
            mPostRollSubscription!!.unsubscribe()
            mPostRollSubscription = null
        }

        super.onDestroy()
    }

    override fun onDestroyView() {
        // Order matters: the pause runs while the presenter still exists, then animations and the
        // pending hide stop before the presenter reference is dropped.
        if (controlsPresenter != null) {
            pausePlayback()
            activeControls!!.clearAnimation()
            cancelControlsHider()
            controlsPresenter = null
        }
        //Stop the buffering timers
        PlayerStatus.getInstance().isPlaying = false
        // Both buffering timers are cancelled so neither fires against a destroyed view.
        cancelSeekTimer()
        val timer = bufferTimer
        if (timer != null) {
            timer.unsubscribe()
        }
        bufferTimer = null

        playbackHost = null

        // The lease's listener is removed before the lease is released, and the field is nulled,
        // so the next onStart creates a new session.
        playbackSession!!.session.listeners.remove(playbackListenerImpl)
        playbackSession!!.release()
        playbackSession = null

        // Unregisters the state callback registered in onStart and detaches the fragment as the
        // controls' listener.
        mediaController!!.unregisterCallback(mediaCallbackImpl)
        val controls = activeControls
        if (controls != null) {
            controls.listener = null
        }

        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // If we dont have a playback session or there is no current session, create one here.
        if (playbackSession == null || PlaybackSessionManager.getInstance().session == null) {

            //If there is an existing session, release it.
            if (playbackSession != null) {
                EventLogger.getInstance().log(
                    TAG, LogLevel.DEBUG, "release existing session: {}  and creating a new one",
                    playbackSession!!.session.toString()
                )
                // A lease whose session no longer matches the shared holder is released before it
                // is replaced.
                playbackSession!!.release()
            }
            // The new session renders into videoContainer, which onCreateView must have set up,
            // and reports back to this fragment as its host.
            val lease = PlaybackSessionManager.getInstance()
                .createSession(activity, videoContainer, "MobilePlaybackFragment", this)
            playbackSession = lease
            val session = lease.session
            session.listeners.add(playbackListenerImpl)

            // On RemoteException only a log entry is written, and the code continues with whatever
            // mediaController holds.
            try {
                mediaController = MediaControllerCompat(activity, playbackSession!!.session.getMediaSessionToken())
                mediaController!!.registerCallback(mediaCallbackImpl, handler)
            } catch (e: RemoteException) {
                EventLogger.getInstance().log(TAG, LogLevel.ERROR, "Failed to create MediaControllerCompat with exception {}", e.message)
            }

            // The audio model and the up-next tracker share the controller and session created
            // above.
            audioModel = AudioModel(mediaController, playbackSession!!.session)

            audioTrackTracker = NextEpisodeTracker(mediaController)
        }

        // Register a listener on the current session so we can respond to media events
        val psession = PlaybackSessionManager.getInstance().session
        // Added on each onStart, including when the lease was kept, and removed in onStop.
        psession!!.listeners.add(playbackListener)

        // Leaving home, or a change of market, can stop what plays (changes only, not the current state)
        outOfHomeSubscription = profileManager.inHomeStatusChangedPublisher.skip(1)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(OutOfHomeListener(this)::onChanged)
        dmaSwitchSubscription = AppManager.getAppComponent().epgDmaManager().dmaSwitches
            .observeOn(AndroidSchedulers.mainThread()).subscribe(EpgDmaSwitchListener(this)::onChanged)

        // Resuming needs a presenter from an earlier start. It is reattached with the controls
        // hidden and no hide pending, and playback restarts only for a stored uri and
        // configuration in a non-idle mode.
        val presenter = controlsPresenter
        if (presenter != null) {
            presenter.attach()
            setControlsVisible(false, false)
            cancelControlsHider()
            // If the video URI has been set then let's start the video player session
            if (playbackUri != null && playbackConfiguration != null && playbackMode != PlaybackMode.IDLE) {
                hideSystemUiTheater()

                // live streams are always restarted, other streams only when not paused
                if (isPlayingLiveStream() || !controlsPresenter!!.isPaused()) {
                    // Without session data the stored request is replayed as it is.
                    val sessionData = getSessionData()
                    if (sessionData == null) {
                        playStream(playbackUri, playbackConfiguration)
                    } else {
                        val content = sessionData.currentContent
                        if (content != null && currentContent != null) {
                            val latestContent = getSessionData()!!.currentContent
                            val session = MediaSessionProvider.registry.findByToken(mediaController!!.sessionToken)
                            // The resume request uses the presenter position in whole seconds,
                            // e.g. 95400 ms gives 95. Without a session found by the controller
                            // token, resumePosition is −1 and endOffset stays −1.
                            val currentSeekPosition = controlsPresenter!!.getPosition().toInt() / 1000
                            var endOffset = -1L
                            val resumePosition: Long
                            if (session != null) {
                                resumePosition = PlaybackUtils.getResumePosition(session)
                                val program = session.sessionModel?.getCurrentProgram()
                                // endOffset is the larger of the current program's start and end
                                // times, or −1 when neither is known.
                                endOffset = Math.max(program?.start_time ?: -1L, program?.end_time ?: -1L)
                            } else {
                                resumePosition = -1L
                            }
                            // buildPlaybackRequest builds a new request from the current content,
                            // and ResumeUriAction handles it together with the latest session
                            // content.
                            PlaybackUtils.buildPlaybackRequest(content, currentSeekPosition, endOffset, resumePosition)
                                .subscribe(ResumeUriAction(this, latestContent), ResumeErrorAction(this))
                        } else {
                            playStream(playbackUri, playbackConfiguration)
                        }
                    }
                }
            }
        }
    } // end onStart

    /**
     * Mirrors onStart: removes the shared listener, ends the out-of-home and market subscriptions,
     * stops visual seek and stops playback, which can save the seek position into playbackUri.
     */
    override fun onStop() {
        super.onStop()
        EventLogger.getInstance().log(TAG, LogLevel.DEBUG, "onStop")

        val psession = PlaybackSessionManager.getInstance().session
        if (psession != null) {
            psession.listeners.remove(playbackListener)
        }
        outOfHomeSubscription?.unsubscribe()
        dmaSwitchSubscription?.unsubscribe()

        visualSeekManager!!.stop()
        stopPlayback()
    }

    /**
     * Builds an overlay only when the provider has data for the token and the fragment has both an
     * activity and a view. The map binds each bubble keyword to its view id in the layout.
     * Otherwise the previously stored overlay, possibly null, is returned.
     */
    override fun createBubbleOverlay(token: MediaSessionCompat.Token, isLive: Boolean): SeekBubbleOverlay? {
        if (MobiVisualSeekProvider.isAvailable(token) && activity != null && view != null) {
            val dataKeyMap = HashMap<BubbleOverlay.BUBBLE_RESID_KEYWORD, Int>()
            dataKeyMap[BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_fade_in_img] = R.id.bubble_thumbnail_in
            dataKeyMap[BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_fade_out_img] = R.id.bubble_thumbnail_out
            dataKeyMap[BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_time_text] = R.id.bubble_textview
            dataKeyMap[BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_cell_root] = R.id.bubble_thumbnail_root
            dataKeyMap[BubbleOverlay.BUBBLE_RESID_KEYWORD.seekbar] = R.id.playback_seekbar

            this.sessionListener = SeekBubbleOverlay(
                activity,
                MobiVisualSeekProvider.getInstance().sessionData[token],
                dataKeyMap,
                isLive
            )
        }
        return sessionListener
    }

    // Cancels the hide runnable task.
    override fun cancelControlsHider() {
        handler.removeCallbacks(controlsHideRunnable)
    }

    /**
     * Leaves the player: removes the post roll, restores the inline layout and resets the mode.
     */
    fun closePlayer() {
        // All work is skipped when the activity is missing, finishing or destroyed, and
        // playbackMode then keeps its value.
        val idle = PlaybackMode.IDLE
        if (activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
            removePostRollFragment()
            if (this.playbackMode == PlaybackMode.INLINE) {
                inlineControls.stopEqualizerAnimation()
            }
            val controls = activeControls
            if (controls != null) {
                controls.visibility = View.GONE
            }
            val window = window
            UiUtils.TAG
            // Only the layout flags remain, so the system bars show again while the layout keeps
            // its size.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            (playbackHost as PlaybackHostImpl).lockOrientation(false)
            val positionPresenter: MediaControls? = controlsPresenter
            // The position passes to the host presenter in seconds, e.g. 90000 ms gives 90; the
            // duration passes as the presenter reports it. Both are −1 without a presenter.
            val position = if (positionPresenter != null) positionPresenter.getPosition() / 1000 else -1L
            val durationPresenter: MediaControls? = controlsPresenter
            val duration = if (durationPresenter != null) durationPresenter.getDuration() else -1L
            val host = playbackHost as PlaybackHostImpl
            val hostFragment = host.fragment
            // The host layout is restored and animated back in only when the host's fragment is in
            // full screen; a missing host fragment counts as idle.
            if ((if (hostFragment != null) hostFragment.playbackMode else idle) == PlaybackMode.FULL_SCREEN) {
                host.restoreLayout()
                if (AppManager.isTablet) {
                    host.animateSlideIn()
                } else if (host.inlineHeader != null) {
                    host.createFadeInAnimator().start()
                }
            }
            // The progress update is posted to the main looper, while refreshUi runs at once.
            val presenter = host.presenter
            if (presenter != null) {
                Handler(Looper.getMainLooper()).post(PlaybackProgressRunnable(presenter, position, duration))
                presenter.refreshUi()
            }
            this.playbackMode = idle
        }
    }

    /**
     * Unsubscribes only a timer that is still active, and always clears the field.
     */
    fun cancelSeekTimer() {
        val timer = this.seekTimer
        if (timer != null && !timer.isUnsubscribed) {
            this.seekTimer!!.unsubscribe()
        }
        this.seekTimer = null
    }

    /**
     * Single taps toggle the controls and double taps go to onDoubleTapped, which each subclass
     * supplies.
     */
    abstract inner class TapGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleTapped()
            return true
        }

        /**
         * Hidden controls are shown only in full screen when isPauseAllowed is true, with a toast
         * when the presenter cannot pause. Visible controls hide with animation. The tap is always
         * consumed.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val controls: FrameLayout? = activeControls
            val areControlsVisible = controls != null && controls.visibility == View.VISIBLE

            val isFullScreenPlayback = playbackMode == PlaybackMode.FULL_SCREEN

            if (!areControlsVisible && isPauseAllowed() && isFullScreenPlayback) {
                setControlsVisible(true, false)
                if (!controlsPresenter!!.canPause()) {
                    ToastHelper.show(
                        activity!!.applicationContext,
                        StringResolver.getInstance().getString(R.string.playback_control_pause_not_allowed_msg),
                        ToastHelper.Duration.SHORT
                    )
                }
            } else if (areControlsVisible) {
                setControlsVisible(false, true)
            }

            return true
        }

        abstract fun onDoubleTapped()

        // handle the whole gesture
        override fun onDown(e: MotionEvent): Boolean {
            // Claiming ACTION_DOWN lets GestureDetector go on to report taps and double taps for
            // this gesture.
            return true
        }
    }

    /**
     * Interface onto a hosting activity, so the fragment can communicate
     * with its parent activity.
     */
    interface PlaybackHost

}
