/*
 * Keeps a playback controls view in step with a MediaControllerCompat and the session model held
 * by MediaSessionHolder. attach() registers a controller callback on the main-looper handler and
 * starts a one-second ticker, and detach() undoes both. Playback state and metadata changes then
 * drive the play, restart, record, live and next-episode buttons, the seek thumb position and the
 * seek range. The seek range is worked out in one of three ways: live or timeshifted programs,
 * recordings, and on-demand items otherwise. A user seek runs beginSeek(), which stops progress
 * updates, then seekToProgress(), which sends seekTo and re-enables progress updates five seconds
 * later.
 */
package app.playback.controls

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.VideoOnDemandData
import app.content.util.ConfigManager
import app.util.ChannelBlackoutUtils
import app.content.util.logging.Logger
import app.config.overrides.ConfigOverrides
import app.playback.policy.MediaSessionHolder
import app.playback.policy.PlaybackClock
import app.playback.policy.PlaybackPolicy
import app.playback.resume.StringUtils
import app.player.model.SessionModel as PlaybackSession
import app.platform.client.connect.core.media.ContentRestrictions
import app.player.timeshift.MediaControlsHelper
import app.player.timeshift.MediaSessionProvider
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Drives transport control UI from the media session.
 */
open class MediaPlaybackPresenter(
  context: Context,
  val playbackControlsView: PlaybackControlsView,
  val mediaController: MediaControllerCompat
) {

  /**
   * Set by attach(). State callbacks return at once while this is false, but metadata callbacks do
   * not check it.
   */
  var attached: Boolean = false
  /**
   * Set by beginSeek() and cleared by startDelayedSeek() and seekContent(). While it is true,
   * state callbacks leave the seek thumb where the user put it.
   */
  var isSeeking: Boolean = false
  /**
   * Zero means no pending position. A non-zero value is pushed to the view on the next attach()
   * and then reset.
   */
  var pendingSeekPosition = 0

  /**
   * lastState holds the last state seen, so a real transition can be told apart from a repeated
   * report of the same state.
   */
  private val mediaControllerCallback = object : MediaControllerCompat.Callback() {
    var lastState: PlaybackStateCompat? = null

    // Refreshes the whole UI whether or not the presenter is attached.
    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
      refreshUi()
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
      if (!attached) {
        return
      }
      val session = this@MediaPlaybackPresenter.currentPlaybackSession
      // Restricted content can hide the live button, so the button is rechecked on every state
      // report.
      if (ContentRestrictions.isRestricted(session?.currentPlayingItem)) {
        updateLiveButton()
      }
      Logger.getInstance().log(
        TAG, EventConstants.LogLevel.DEBUG,
        "onPlaybackStateChanged - LastState: " + (lastState?.state ?: -1) + ", currentState:" + state?.state
      )
      // On the first report or a change of state code, all controls are refreshed and the thumb
      // moves unless the new state is STOPPED. A repeated code moves the thumb only while PLAYING.
      // For example, a second PAUSED report leaves the thumb alone and only updates the range.
      if (lastState == null || lastState?.state != state?.state) {
        lastState = state
        updateControlsVisibility()

        // A null state passes this check too, and applySeekPosition then reads the controller's
        // own state.
        if (state == null || state.state != PlaybackStateCompat.STATE_STOPPED) {
          // don't update seek head while seeking
          if (!isSeeking) {
            applySeekPosition(currentPlaybackSession)
          }
        }
        playbackControlsView.refreshPlaybackState()
      } else if (state != null && state.state == PlaybackStateCompat.STATE_PLAYING) {
        // don't update seek head while seeking
        if (!isSeeking) {
          applySeekPosition(currentPlaybackSession)
        }
      }
      // Runs for every attached callback, whether or not the state changed.
      updateSeekRange(currentPlaybackSession)
    }
  }

  var delayedSeekSubscription: Subscription? = null

  /**
   * Any earlier timer is cancelled first, so only the latest seek's five-second countdown turns
   * progress updates back on. Errors from the timer are ignored.
   */
  fun startDelayedSeek() {
    isSeeking = false
    delayedSeekSubscription?.unsubscribe()
    delayedSeekSubscription = Observable.timer(5, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Action1<Long> { MediaControlsHelper.setProgressUpdatesEnabled(mediaController, true) }, Action1<Throwable> { })
  }

  /**
   * The metadata duration is in milliseconds and is cut to whole seconds, with 0 when there is no
   * metadata. For example, 3,600,500 ms gives 3600.
   */
  fun getDurationSeconds(): Long {
    val metadata = mediaController.metadata
    return (metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L) / 1000
  }

  /**
   * Gives 0, the value of STATE_NONE, when the controller has no playback state.
   */
  val playbackStateCode: Int
    get() {
      val state = mediaController.playbackState
      return state?.state ?: 0
    }

  /**
   * Read from the holder on each access, so two reads within one method may differ.
   */
  val currentPlaybackSession: PlaybackSession?
    get() {
      val holder = MediaSessionHolder.getInstance()
      return holder.getSessionModel()
    }

  fun getPlaybackPositionMs(): Long {
    val state = mediaController.playbackState
    return state.position
  }

  /**
   * Always false when there is no session or the media is not seekable. Live media defers to the
   * session. Recordings may fast-forward unless they are in progress and the channel's restriction
   * list is null or holds "NO_FF". On-demand items are blocked when DAI is on, or the list is null
   * or holds "NO_FF". Any other type may fast-forward.
   */
  fun canFastForward(): Boolean {

    var canFF = false
    val session = currentPlaybackSession
    if (session != null) {
      ConfigOverrides.setFlag(R.string.pref_force_fast_forward)
      when (session.mediaType) {
        MEDIA_TYPE.LIVE -> canFF = session.canFastForwardLive()
        MEDIA_TYPE.RECORDING -> {
          canFF = true
          if (session.isInProgress) {
            val recordingData = session.currentPlayingItem
            if (recordingData?.program != null) {
              val channel = AppManager.getModels().channels().getChannel(recordingData.program.channel_id)
              if (channel != null) {
                val policy = channel.data
                if (policy != null) {
                  // A null restriction list counts as blocked. ["NO_FF"] gives false, and an empty
                  // list gives true.
                  canFF = policy.playback_restrictions != null && !policy.playback_restrictions.contains("NO_FF")
                }
              }
            }
          }
        }
        MEDIA_TYPE.VOD -> {
          canFF = true
          val vodItem = session.currentPlayingItem
          if (vodItem?.vod != null) {
            val policy = vodItem.vod
            val playbackRestrictions = policy.playback_restrictions
            canFF = !PlaybackPolicy.isDaiEnabled(policy) && playbackRestrictions != null && !playbackRestrictions.contains("NO_FF")
          }
        }
        else -> canFF = true
      }
    }

    return isSeekable && canFF
  }

  val isPlaybackActive: Boolean
    get() = PlaybackClock.isActive(mediaController)

  /**
   * Is the media seekable via transport controls.
   */
  val isSeekable: Boolean
    get() {
      val session = currentPlaybackSession
      return session != null && mediaController != null
          && (mediaController.playbackState.actions and PlaybackStateCompat.ACTION_SEEK_TO) == PlaybackStateCompat.ACTION_SEEK_TO
    }

  val isLiveMedia: Boolean
    get() {
      val session = currentPlaybackSession
      return session?.mediaType == MEDIA_TYPE.LIVE
    }

  val isPaused: Boolean
    get() = playbackStateCode == PlaybackStateCompat.STATE_PAUSED

  val isPlaying: Boolean
    get() = playbackStateCode == PlaybackStateCompat.STATE_PLAYING

  val isRecordingMedia: Boolean
    get() {
      val session = currentPlaybackSession
      return session?.mediaType == MEDIA_TYPE.RECORDING
    }

  /**
   * The pending seek position is applied before the refresh so that refreshUi works from it.
   * Callbacks are registered on the shared main-looper handler, so they run on the main thread.
   */
  open fun attach() {
    if (pendingSeekPosition != 0) {
      playbackControlsView.setSeekProgress(pendingSeekPosition)
      pendingSeekPosition = 0
    }
    attached = true
    refreshUi()

    mediaController.registerCallback(mediaControllerCallback, handler)
    // The live point moves on while the controls show (a paused channel falls behind it).
    liveButtonTicker?.unsubscribe()
    // Replaces any earlier ticker. The first tick comes after one second, and every tick runs on
    // the main thread.
    liveButtonTicker = Observable.interval(1, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribe(Action1<Long> {
          updateLiveButton()
          // While paused no state repeats: the range follows the live point here (the thumb stays
          // at the paused point).
          if (isPaused) {
            updateSeekRange(currentPlaybackSession)
          }
        }, Action1<Throwable> { })
  }

  var liveButtonTicker: Subscription? = null

  /**
   * Clearing lastState makes the first report after the next attach() count as a transition. If
   * the delayed seek timer has not fired yet, progress updates are re-enabled here because
   * cancelling the timer would skip that step.
   */
  open fun detach() {
    mediaController.unregisterCallback(mediaControllerCallback)
    liveButtonTicker?.unsubscribe()
    mediaControllerCallback.lastState = null

    if (delayedSeekSubscription != null) {
      if (!delayedSeekSubscription!!.isUnsubscribed) {
        MediaControlsHelper.setProgressUpdatesEnabled(mediaController, true)
      }
      delayedSeekSubscription!!.unsubscribe()
    }
  }

  /**
   * Pause is sent only from PLAYING and play only from PAUSED, so repeated presses send no extra
   * commands.
   */
  fun pausePlayback() {
    if (playbackStateCode == PlaybackStateCompat.STATE_PLAYING) {
      mediaController.transportControls.pause()
    }
  }

  fun resumePlayback() {
    if (isPaused) {
      mediaController.transportControls.play()
    }
  }

  /**
   * For recording content the seek bar's start range is subtracted to get a position in the
   * content. With the thumbnail list on screen, non-VOD seeks go back a further 6000 but never
   * below 0. For example, progress 20000 with start 5000 gives 15000, or 9000 with the list shown
   * on live.
   */
  fun seekToProgress() {
    val session = currentPlaybackSession

    val contentData = session?.currentPlayingItem
    val startTimeSeconds = if (contentData != null && RecordingUtils.TimeRange.isRecordingContent(contentData)) playbackControlsView.seekBarStartRange else 0
    val targetPosition = playbackControlsView.seekBarProgress - startTimeSeconds
    var pos = targetPosition.toLong()
    if (ConfigManager.getInstance().isEnabled("use_thumbnail_list")) {
      if (playbackControlsView.isThumbnailListShown) {
        if (currentPlaybackSession?.mediaType != MEDIA_TYPE.VOD) {
          pos = Math.max(0, pos - 6000)
        }
      }
    }

    mediaController.transportControls.seekTo(pos)
    startDelayedSeek()
  }

  /**
   * STOPPED and BUFFERING leave the thumb alone. Otherwise the state position is used as is, plus
   * the seek bar's start range for recording content, the reverse of seekToProgress.
   */
  fun applySeekPosition(session: PlaybackSession?) {
    val stateCode = mediaController.playbackState.state

    if (stateCode == PlaybackStateCompat.STATE_STOPPED || stateCode == PlaybackStateCompat.STATE_BUFFERING) {
      return
    }

    val positionSeconds = mediaController.playbackState.position.toInt()
    val contentData = session?.currentPlayingItem
    val offset = if (contentData != null && RecordingUtils.TimeRange.isRecordingContent(contentData)) playbackControlsView.seekBarStartRange else 0
    val playbackPosition = positionSeconds + offset
    playbackControlsView.setSeekProgress(playbackPosition)
  }

  /**
   * With no session the button keeps its current visibility.
   */
  fun updateNextEpisodeButton() {
    val session = currentPlaybackSession
    session?.let {
      val videoOnDemandData = it.nextEpisode
      if (videoOnDemandData != null) {
        playbackControlsView.setNextEpisodeBtnVisibility(true)
      } else {
        playbackControlsView.setNextEpisodeBtnVisibility(false)
      }
    }
  }

  /**
   * The play button shows only while playback is active. Its state is true when paused and false
   * when playing, and it is left unchanged for any other state.
   */
  open fun updateControlsVisibility() {
    var shouldShowRestartBtn = true
    if (isPlaybackActive) {
      playbackControlsView.setPlayBtnVisibility(true)
      if (isPaused) {
        playbackControlsView.setPlayBtnState(true)
      } else if (isPlaying) {
        playbackControlsView.setPlayBtnState(false)
      }
    } else {
      playbackControlsView.setPlayBtnVisibility(false)
    }

    var startOverHidden = false
    if (isLiveMedia) {
      val session = currentPlaybackSession
      val caList = if (session != null && session.startOverOptions != null) session.startOverOptions.options else null
      if (caList == null || caList.isEmpty()) {
        startOverHidden = true
      }
    }
    // Restart is hidden only for live media that has no start-over options.
    shouldShowRestartBtn = !(isLiveMedia && startOverHidden)
    playbackControlsView.setRestartBtnVisibility(shouldShowRestartBtn)
    val session = currentPlaybackSession
    if (session != null) {
      playbackControlsView.setupRecordBtn(session.currentPlayingProgram)
    }
    updateLiveButton()
    updateNextEpisodeButton()
    playbackControlsView.setSeekThumbVisibility(isSeekable)

  }


  /**
   * The live button shows only when the viewer is behind live, the content is not restricted, and
   * either no blackout is active or the item is available for playback.
   */
  fun updateLiveButton() {
    val blackout = ChannelBlackoutUtils.isBlackoutActive()
    val enable = !blackout

    val session = currentPlaybackSession
    var behindLive = false
    var ppv = false
    var restricted = false
    if (session != null) {
      // Non-LIVE sessions reach this branch only through a live view with an in-progress session,
      // and they always count as behind live.
      if (session.mediaType == MEDIA_TYPE.LIVE ||
          playbackControlsView.isLive && session.isInProgress) {

        val atLiveEdge: Boolean
        if (session.mediaType == MEDIA_TYPE.LIVE) {
          val channelData = session.currentPlayingItem
          // A channel with no media id is treated as being at the live edge.
          if (StringUtils.isEmpty(channelData?.channel?.mediaId))
            atLiveEdge = true
          else {
            val startTime = mediaController.playbackState.position / 1000
            // at the live edge unless more than 5 seconds behind the live point
            atLiveEdge = session.currentPlayingProgram?.program?.let {
              // For example, program start 1000 and a position of 30000 ms give 1000 + 30 + 5 =
              // 1035. With the clock at 1040 the viewer is behind live and the button can show.
              it.start_time + startTime + 5 >= PlaybackClock.currentPosition(
                  MediaSessionProvider.instance.getSession(mediaController.sessionToken))
            }
                ?: false
          }
        } else {
          atLiveEdge = false
        }
        behindLive = !atLiveEdge
      }
      ppv = PlaybackPolicy.isAvailableForPlayback(session.currentPlayingItem)
      restricted = ContentRestrictions.isRestricted(session.currentPlayingItem)
    }

    playbackControlsView.setLivePlaybackBtnVisibility((enable || ppv) && behindLive && !restricted)
  }

  /**
   * The range is set before the position so that the thumb lands inside the new range. A null
   * session skips the seek bar work, but the controls are still updated.
   */
  fun refreshUi() {
    val session = currentPlaybackSession
    ChannelBlackoutUtils.isBlackoutActive()
        .let { playbackControlsView.setBlackoutState(it) }
    session?.apply {
      updateSeekRange(this)
      applySeekPosition(this)
      playbackControlsView.updateSeekBar()
    }
    updateControlsVisibility()
  }

  /**
   * Turns off progress updates until startDelayedSeek's timer fires or detach() turns them back
   * on.
   */
  fun beginSeek() {
    isSeeking = true
    MediaControlsHelper.setProgressUpdatesEnabled(mediaController, false)
  }

  /** Whether the content may be fast-forwarded, or plays live (restart then offers start-over). */
  fun canFastForwardOrLive(): Boolean = canFastForward() || isLiveMedia

  /** Leaves a pending seek and plays on, as before going back to the live position. */
  fun seekContent() {
    isSeeking = false
    pendingSeekPosition = 0
    resumePlayback()
  }

  fun stopPlayback() {
    if (playbackStateCode != PlaybackStateCompat.STATE_STOPPED) {
      mediaController.transportControls.stop()
    }
  }

  /**
   * Returns the latest of the extras' INITIAL_POSITION_SECS (0 when absent), the program start and
   * the oldest position. For example, 0, 1000 and 1200 give 1200, and -1 never beats a
   * non-negative start.
   */
  fun getMaxStartPosition(extras: Bundle, programData: ProgramData,
                          oldestPosition: Long): Long {
    val params = longArrayOf(extras.getLong("INITIAL_POSITION_SECS"), programData.start_time, oldestPosition)
    return params.maxOrNull() ?: throw IllegalArgumentException("Need to send at least one param")
  }

  fun updateSeekRange(session: PlaybackSession?) {
    // stays null where no seek range is applied
    var seekRangeMin: Long? = null
    // If either bound is still null at the end, the view keeps its old range.
    var seekRangeMax: Long? = null
    if (isLiveMedia || playbackControlsView.isLive) {
      val channelItem = session?.currentPlayingProgram
      if (channelItem?.program != null) {
        val channel = AppManager.getModels().channels().getChannel(channelItem.program.channel_id)
        if (channel != null) {
          val current = channelItem.program
          val recordingData = session?.getRecording()
          val playbackSession = MediaSessionProvider.instance.getSession(mediaController.sessionToken)
          val startOverPlaybackOptionModel =
              playbackSession?.timeshift?.getOldestPosition(channel) ?: -1L
          val currentPlaybackPosition = PlaybackClock.currentPosition(playbackSession)// this is the live time point

          val oneSecond: Long = 1000
          val extras = mediaController.playbackState?.extras
          // With no state extras the range collapses to 0..0.
          if (extras == null) {
            seekRangeMin = oneSecond * 0
            seekRangeMax = oneSecond * (0 - 0)
          } else {
            val min: Long
            val max: Long
            if (!isSeekable) {
              // not seekable: range runs from the program start to the live point
              min = current.start_time
              max = currentPlaybackPosition
            } else if (current.is_catchup_enabled || current.is_startover_enabled) {
              if (recordingData != null && RecordingUtils.TimeRange.isPlayedFromStart(recordingData)) {
                min = current.start_time
                max = Math.min(current.end_time, currentPlaybackPosition)
              } else {
                min = getMaxStartPosition(extras, current, startOverPlaybackOptionModel)
                max = current.end_time.coerceAtMost(currentPlaybackPosition)
              }
            } else if (current.is_timeshift_enabled) {
              min = getMaxStartPosition(extras, current, startOverPlaybackOptionModel)
              max = current.end_time.coerceAtMost(currentPlaybackPosition)
            } else {
              //We don't have timeshift enabled
              val oldestRestartPosition = startOverPlaybackOptionModel
              // For example, start 1000 with an oldest position of 1200 gives 1200, while -1
              // leaves 1000.
              min = current.start_time.coerceAtLeast(oldestRestartPosition)
              max = current.end_time.coerceAtMost(currentPlaybackPosition)
            }
            // Bounds are made relative to the program start and multiplied by 1000. For example,
            // start 1000, min 1200 and max 1800 give 200000..800000.
            seekRangeMin = oneSecond * (min - current.start_time)
            seekRangeMax = oneSecond * (max - current.start_time)
          }
        }

      }
    } else if (isRecordingMedia) {
      val recordingData = session?.getRecording()
      val currentProgram = session?.getCurrentProgram()
      if (recordingData != null) {
        val timeRange = RecordingUtils.TimeRange.of(recordingData)
        var recordingDelay = 0
        // For an ongoing recording, min is the recording's offset from the program start and max
        // adds the time recorded so far, less a configured delay. For example, program start 1000,
        // recording start 1100, clock 1500 and delay 0 give 100000..500000.
        if ("ongoing".equals(recordingData.recording_status, ignoreCase = true) && currentProgram != null) {
          val currentPlaybackPosition = PlaybackClock.currentPosition(MediaSessionProvider.instance.getSession(
              mediaController.sessionToken))// this is the live time point
          val effectivePosition = currentPlaybackPosition - timeRange.start
          if (!currentProgram.is_startover_enabled && !currentProgram.is_catchup_enabled) {
            // The delay applies only when the program allows neither start-over nor catch-up.
            recordingDelay = ConfigManager.getInstance().getInt("recording_delay_sec")
          }
          seekRangeMin = (timeRange.start - currentProgram.start_time) * 1000
          seekRangeMax = seekRangeMin + 1000 * (effectivePosition - recordingDelay)
        } else {
          // fall back to the recording window when the metadata has no duration
          val durationMs = getDurationSeconds()
          // The metadata duration comes from getDurationSeconds. When it is not positive, the
          // recording window's length is used instead.
          val effectiveDuration = if (durationMs <= 0) timeRange.end - timeRange.start else durationMs

          seekRangeMin = 0
          // One second is taken off the end, so 3600 gives 3,599,000.
          seekRangeMax = (effectiveDuration - 1) * 1000
        }
      }
    } else {
      var onDemandItem: VideoOnDemandData? = null
      if (session != null) {
        val contentData = session.currentPlayingItem
        if (contentData != null) {
          onDemandItem = contentData.vod
        }
      }
      if (onDemandItem != null) {
        // Uses the metadata duration, then the item's own duration, and 0 if neither is present.
        var durationRange = getDurationSeconds()
        if (durationRange <= 0) {
          durationRange = onDemandItem.duration ?: 0
        }
        seekRangeMin = 0
        seekRangeMax = durationRange * 1000
      } else {
        // The range is left unchanged in this case.
        Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN, "onDemandItem is null for updateSeekRangeForVodPlaybackMode")
      }
    }
    if (seekRangeMin != null && seekRangeMax != null) {
      playbackControlsView.setSeekRange(seekRangeMin, seekRangeMax)
    }
  }

  companion object {
    val TAG = "a"
    /**
     * A single main-looper handler shared by all presenters, which delivers controller callbacks
     * on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())
  }

}
